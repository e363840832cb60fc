package ObnoRix.SSHCommon;

import org.freepascal.rtl.TObject;

/**
 * One enabled algorithm (its index in an SSH2*Strings table) with its priority, sorted by
 * TSSHCipherSortFuncClass when TElSSHClass builds its preference lists.
 */
public class TElSSHCipherSortHelper extends TObject
{
	public int FIndex;
	public int FPriority;

	public TElSSHCipherSortHelper(int Index, int Priority)
	{
		FIndex = Index;
		FPriority = Priority;
	}
}
