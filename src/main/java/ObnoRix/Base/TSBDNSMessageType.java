package ObnoRix.Base;

/**
 * Whether a DNS message is a query or a response.
 */
public enum TSBDNSMessageType
{
    dnsQuery, dnsResponse;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
