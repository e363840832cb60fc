package ObnoRix.Base;

/**
 * Boolean text of distributed cryptography nodes, and the default node encoding.
 */
public final class SBDCEnc
{
    private static TElDCEncoding DefaultEncoding;

    public static synchronized TElDCEncoding GetDefaultDCEncoding()
    {
        if (DefaultEncoding == null)
        {
            DefaultEncoding = new TElDCEncoding();
        }
        return DefaultEncoding;
    }

    public static String BooleanToStr(boolean Value)
    {
        return Value ? "true" : "false";
    }

    /** "true", "yes" and "1" (case ignored) are true; anything else is false. */
    public static boolean StrToBoolean(String S)
    {
        String Text = S == null ? "" : S.trim();
        return Text.equalsIgnoreCase("true") || Text.equalsIgnoreCase("yes") || Text.equals("1");
    }
}
