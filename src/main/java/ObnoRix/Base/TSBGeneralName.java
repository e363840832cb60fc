package ObnoRix.Base;

/**
 * Kind of a general name; the ordinals are the order TElGeneralName's switches use.
 */
public enum TSBGeneralName
{
    gnRFC822Name, gnDNSName, gnDirectoryName, gnEdiPartyName, gnUniformResourceIdentifier, gnIPAddress, gnRegisteredID, gnOtherName, gnUnknown, gnPermanentIdentifier;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
