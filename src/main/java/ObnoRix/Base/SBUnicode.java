/*
 * Installs a TElUnicodeConverter as the SBStrUtils global converter when the class loads;
 * Initialize swaps in a new one and finalizeSBUnicode sets it to null.
 */
package ObnoRix.Base;

public final class SBUnicode
{
    //Export methods
    public static final void Initialize()
    {
        TElUnicodeConverter UnicodeConverter = new TElUnicodeConverter();
        SBStrUtils.SetGlobalConverter(UnicodeConverter);
    }
    
    //Initialization & finalization
    private static void finalizeSBUnicode()
    {
        SBStrUtils.SetGlobalConverter(null);
    }

    static
    {
        SBStrUtils.SetGlobalConverter(new TElUnicodeConverter());
    }

}
