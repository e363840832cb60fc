package ObnoRix.Base;

/**
 * Names of the distributed cryptography operations as they travel in messages.
 */
public final class SBDC
{
    public static String OperationTypeToStr(TSBDCOperation Operation)
    {
        return Operation == TSBDCOperation.dcRawSign ? "rawsign" : "unknown";
    }

    /** The operation a name stands for (case ignored); dcUnknown for any other name. */
    public static TSBDCOperation StrToOperationType(String S)
    {
        return "rawsign".equalsIgnoreCase(S == null ? "" : S.trim()) ? TSBDCOperation.dcRawSign : TSBDCOperation.dcUnknown;
    }
}
