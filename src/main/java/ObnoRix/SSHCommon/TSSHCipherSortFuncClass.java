package ObnoRix.SSHCommon;

import java.util.Comparator;

/**
 * Orders TElSSHCipherSortHelper entries for the preference lists: the higher priority first, and
 * at equal priority the lower table index first.
 */
public class TSSHCipherSortFuncClass implements Comparator<Object>
{
	public int compare(Object Item1, Object Item2)
	{
		TElSSHCipherSortHelper Helper1 = (TElSSHCipherSortHelper)Item1;
		TElSSHCipherSortHelper Helper2 = (TElSSHCipherSortHelper)Item2;
		if (Helper1.FPriority != Helper2.FPriority)
			return Helper1.FPriority > Helper2.FPriority ? -1 : 1;
		return Integer.compare(Helper1.FIndex, Helper2.FIndex);
	}
}
