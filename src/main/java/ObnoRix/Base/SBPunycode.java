package ObnoRix.Base;

import java.net.IDN;

/**
 * Conversion of internationalised host names to and from their ASCII (Punycode) form.
 */
public final class SBPunycode
{
    private SBPunycode()
    {
    }

    /** The ASCII form of a host name; names already in ASCII are returned as they are. */
    public static String ToASCII(String Name)
    {
        return Name == null ? "" : IDN.toASCII(Name, IDN.ALLOW_UNASSIGNED);
    }

    /** The Unicode form of a host name written in ASCII. */
    public static String ToUnicode(String Name)
    {
        return Name == null ? "" : IDN.toUnicode(Name, IDN.ALLOW_UNASSIGNED);
    }
}
