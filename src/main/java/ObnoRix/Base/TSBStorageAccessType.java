package ObnoRix.Base;

/**
 * Windows certificate store location; the ordinals map to the store-open flags in TElWinCertStorage.SetupAccessRights.
 */
public enum TSBStorageAccessType
{
    atCurrentService, atCurrentUser, atCurrentUserGroupPolicy, atLocalMachine, atLocalMachineEnterprise, atLocalMachineGroupPolicy, atServices, atUsers;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
