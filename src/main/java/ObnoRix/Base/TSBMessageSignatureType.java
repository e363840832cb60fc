package ObnoRix.Base;

/**
 * Kind of a message signature: public key signature or MAC.
 */
public enum TSBMessageSignatureType
{
    mstPublicKey, mstMAC;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
