package ObnoRix.Base;

/**
 * Protection a SASL mechanism gives after authentication.
 */
public enum TSBSASLSecurityLevel
{
    saslAuthOnly;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
