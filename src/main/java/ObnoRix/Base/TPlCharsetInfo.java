/*
 * Holds the descriptive data for one charset entry as plain fields: its name, aliases, category,
 * description, implementing class and creation procedure. Each field is read and written through a
 * paired getter and setter.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

class TPlCharsetInfo extends TObject {
    String fAliases;
    String fCategory;
    TCharsetCreateProc fCreateProc;
    String fDescription;
    /**
     * Bounded to subclasses of TPlCharset, so only a charset implementation class can be stored
     * here.
     */
    Class<? extends TPlCharset> fHandle;
    
    /**
     * Each string getter starts its result at an empty string and then overwrites it with the
     * field, so an unset field yields null, not an empty string.
     */
    public final String TPlCharsetInfo$Aliases$public$getter$467() {
        String result = "";
        result = fAliases;
        return result;
    }
    
    public final void TPlCharsetInfo$Aliases$public$setter$468(String newValue) {
        fAliases = newValue;
    }
    
    public final String TPlCharsetInfo$Category$public$getter$471() {
        String result = "";
        result = fCategory;
        return result;
    }
    
    public final void TPlCharsetInfo$Category$public$setter$472(String newValue) {
        fCategory = newValue;
    }
    
    public final TCharsetCreateProc TPlCharsetInfo$CreateProc$public$getter$475() {
        TCharsetCreateProc result = fCreateProc;
        return result;
    }
    
    public final void TPlCharsetInfo$CreateProc$public$setter$476(TCharsetCreateProc newValue) {
        fCreateProc = newValue;
    }
    
    public final String TPlCharsetInfo$Description$public$getter$479() {
        String result = "";
        result = fDescription;
        return result;
    }
    
    public final void TPlCharsetInfo$Description$public$setter$480(String newValue) {
        fDescription = newValue;
    }
    
    /**
     * Declared with a raw Class return type, although the field itself keeps the TPlCharset bound.
     */
    public final Class TPlCharsetInfo$Handle$public$getter$483() {
        Class<? extends TPlCharset> result = fHandle;
        return result;
    }
    
    public final void TPlCharsetInfo$Handle$public$setter$484(Class<? extends TPlCharset> newValue) {
        fHandle = newValue;
    }
    
    String fName;
    
    public final String TPlCharsetInfo$Name$public$getter$487() {
        String result = "";
        result = fName;
        return result;
    }
    
    public final void TPlCharsetInfo$Name$public$setter$488(String newValue) {
        fName = newValue;
    }
    
    public TPlCharsetInfo() {
        super();
    }
    
    static {
        // Runs the empty helper once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
