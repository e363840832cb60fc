package ObnoRix.Base;

/**
 * Kind of Windows certificate store: system (0), registry (1), LDAP (2) or memory (3).
 */
public enum TSBStorageType
{
    stSystem, stRegistry, stLDAP, stMemory;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
