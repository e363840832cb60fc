/*
 * Keeps SSH tunnel objects in an ordered ArrayList so callers can count them, fetch one by
 * position, or find one by request kind. Add gives each newly stored tunnel a back-reference to
 * this list and declines tunnels already present. Destroy frees the backing list, so no other
 * member should be called afterwards.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHTunnelList extends TObject
{
	/**
	 * Holds TElCustomSSHTunnel entries in insertion order and is released by Destroy.
	 */
	protected ArrayList FList;
	protected TElSSHClass FSSHClass;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHTunnelList()
	{
		FList = new ArrayList();
	}

	public final int GetCount()
	{
		int result;
		result = FList.GetCount();

		return result;
	}

	protected final int Add(TElCustomSSHTunnel Tunnel)
	{
		int result;

		// A tunnel already in the list returns -1 and adds nothing; otherwise the result is the
		// index FList.Add gives the new entry.
		if (FList.indexOf(Tunnel) < 0)
		{
			if (Tunnel != null)
				Tunnel.FTunnelList = this;

			result = FList.Add(Tunnel);
		}
		else
		{
			result = -1;
		}

		return result;
	}

	protected final void Remove(int Index)
	{
		FList.RemoveAt(Index);
	}

	protected final void Remove(TElCustomSSHTunnel Tunnel)
	{
		FList.remove(Tunnel);
	}

	public final TElCustomSSHTunnel GetTunnels(int Index)
	{
		TElCustomSSHTunnel result;

		// Only the upper bound is checked: with 3 tunnels, index 3 gives null, while a negative
		// index goes straight to GetElementByIndex.
		if (FList.GetCount() > Index)
		{
			result = (TElCustomSSHTunnel)FList.GetElementByIndex(Index);
		}
		else
		{
			result = null;
		}

		return result;
	}

	public void Destroy()
	{
		super.Destroy();

		// FreeAndNil takes its target through a one-element array, so slot 0 is copied back into
		// FList afterwards.
		Object[] fobjtmp_FList = new Object[]{FList};
		SBUtils.FreeAndNil(fobjtmp_FList);
		FList = (ArrayList)fobjtmp_FList[0];
	}

	/// This method seeks the tunnel with a specified SubSystemType and SubSystemName. 
	public final TElCustomSSHTunnel FindTunnel(String SubSystemType, String SubSystemName)
	{
		String ss = "";
		String sn = "";

		TElCustomSSHTunnel result;

		result = null;
		// Both inputs are lowercased, so the type matches case-insensitively. The subsystem name
		// is compared with GetSubsystem, lowercased as well. The first match wins, and
		// an unknown type gives null.
		ss = SBStrUtils.LowerCase(SubSystemType);
		sn = SBStrUtils.LowerCase(SubSystemName);

		for (int _i_ = 0, _stop_i_ = FList.GetCount() - 1; _i_ <= _stop_i_; _i_++)
		{
			int i = _i_;

			// A result of 0 from the comparison means equal; "shell" and "command" match on tunnel
			// class alone, ignoring SubSystemName.
			if ((system.fpc_unicodestr_compare_equal(ss, "shell") == 0 && (TElCustomSSHTunnel)FList.GetElementByIndex(i) instanceof TElShellSSHTunnel) ||
				(system.fpc_unicodestr_compare_equal(ss, "command") == 0 && (TElCustomSSHTunnel)FList.GetElementByIndex(i) instanceof TElCommandSSHTunnel) ||
				(system.fpc_unicodestr_compare_equal(ss, "subsystem") == 0 && (TElCustomSSHTunnel)FList.GetElementByIndex(i) instanceof TElSubsystemSSHTunnel &&
				system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(((TElSubsystemSSHTunnel)FList.GetElementByIndex(i)).GetSubsystem()), sn) == 0))
			{
				result = (TElCustomSSHTunnel)FList.GetElementByIndex(i);
				return result;
			}
		}

		return result;
	}

	/**
	 * Returns the same field as GetSSHClass.
	 */
	public final TElSSHClass TElSSHTunnelList$SSHClass$public$getter$504()
	{
		TElSSHClass result = null;
		result = FSSHClass;
		return result;
	}

	public final TElSSHClass GetSSHClass()
	{
		TElSSHClass result;
		result = FSSHClass;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
