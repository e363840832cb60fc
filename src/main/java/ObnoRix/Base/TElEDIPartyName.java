/*
 * Plain holder for two strings with a get and set pair for each, plus duplicate getters that
 * return the same fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Holds the name assigner and party name of an EDI party name.
 */
public class TElEDIPartyName extends TObject {
    String FNameAssigner;
    String FPartyName;

    public final String getNameAssignerValue() {
        // The empty-string start is overwritten at once, so an unset field comes back as null.
        String Result = "";
        Result = FNameAssigner;
        return Result;
    }

    public final void setNameAssignerValue(String value) {
        FNameAssigner = value;
    }

    public final String getPartyNameValue() {
        String Result = "";
        Result = FPartyName;
        return Result;
    }

    public final void setPartyNameValue(String value) {
        FPartyName = value;
    }

    /**
     * Returns the same field as getNameAssignerValue; the two can be used interchangeably.
     */
    public final String GetNameAssigner() {
        String Result = "";
        Result = FNameAssigner;
        return Result;
    }

    public final String GetPartyName() {
        String Result = "";
        Result = FPartyName;
        return Result;
    }

    public static void initTypedConstants() {
    }

    static {
        initTypedConstants();
    }

}
