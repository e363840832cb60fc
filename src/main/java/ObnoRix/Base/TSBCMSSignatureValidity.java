package ObnoRix.Base;

/**
 * Outcome of checking a CMS signature.
 */
public enum TSBCMSSignatureValidity
{
    csvValid, csvInvalid, csvSignerNotFound, csvGeneralFailure;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
