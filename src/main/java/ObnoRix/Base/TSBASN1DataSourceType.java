package ObnoRix.Base;

/**
 * Where an ASN.1 simple tag's content lives: in a buffer (0) or in a stream region (1).
 */
public enum TSBASN1DataSourceType
{
    dstBuffer, dstStream;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
