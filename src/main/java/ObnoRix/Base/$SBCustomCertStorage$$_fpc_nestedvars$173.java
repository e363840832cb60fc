package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared by TElCustomCertStorage.SaveToBufferJKSEx and its alias helper: the alias handler and the next alias number.
 */
public final class $SBCustomCertStorage$$_fpc_nestedvars$173 extends FpcBaseRecordType
{
    public TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
    public int CurrAliasIndex;
}
