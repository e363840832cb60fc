/*
 * Holds the settings for one SSH remote port forward: the remote host and port, the target host
 * (kept as bytes) and port, the bound port and a default-bind-address flag. It also holds two
 * notification handlers, one for setup success and one for setup failure. Each property is
 * reachable through two equivalent accessor pairs that read or write the same field. Close hands
 * the tunnel to the owning SSH class for cancellation, holding that class's shared write lock for
 * the call.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;

public class TElRemotePortForwardSSHTunnel extends TElCustomSSHTunnel
{
	String FHost;
	int FRemotePort;
	/**
	 * Target host is stored as raw bytes; GetToHost and SetToHost convert through SBUtils on every
	 * call, and the constructor starts it as an empty array rather than null.
	 */
	byte[] FToHost;
	int FToPort;
	int FBoundPort;
	boolean FUseDefaultBindAddress;

	/**
	 * Handlers are stored by value: every getter and setter deep-copies into or out of these
	 * objects, so the constructor must create them before any accessor or Do method runs.
	 */
	TNotifyEvent FOnSetupSucceeded;
	TNotifyEvent FOnSetupFailed;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void DoSetupSucceeded()
	{
		// A handler counts as assigned only when its method code is non-null; otherwise the
		// notification is silently skipped.
		if (FOnSetupSucceeded.method.code != null)
			FOnSetupSucceeded.invoke(this);
	}

	public final void DoSetupFailed()
	{
		if (FOnSetupFailed.method.code != null)
			FOnSetupFailed.invoke(this);
	}

	public final String GetToHost()
	{
		String result = "";
		result = SBUtils.StringOfBytes(FToHost);
		return result;
	}

	public final void SetToHost(String AValue)
	{
		FToHost = SBUtils.BytesOfString(AValue);
	}

	public TElRemotePortForwardSSHTunnel()
	{
		FOnSetupSucceeded = new TNotifyEvent();
		FOnSetupFailed = new TNotifyEvent();
		FToHost = new byte[0];
		FBoundPort = 0;
		// A new tunnel binds to the default address unless this flag is cleared, and reports no
		// bound port until one is set.
		FUseDefaultBindAddress = true;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Reports error 701 when no tunnel list or SSH class is attached, and 702 when the SSH class
	 * is attached but inactive; only after both checks pass is cancellation requested.
	 */
	public final void Close()
	{
		if (FTunnelList == null || FTunnelList.FSSHClass == null)
		{
			DoError(701, null);
			return;
		}
		if (FTunnelList != null && FTunnelList.FSSHClass != null && !FTunnelList.FSSHClass.FActive)
		{
			DoError(702, null);
			return;
		}

		// The write lock is held across CancelTunnel and released in finally, so an exception from
		// the cancel still frees the shared resource for other users.
		FTunnelList.FSSHClass.FSharedResource.WaitToWrite();
		try
		{
			FTunnelList.FSSHClass.CancelTunnel(this);
		}
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.Done();
		}
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that changes its bytes changes the
	 * tunnel's target host.
	 */
	public final byte[] TElRemotePortForwardSSHTunnel$ToHostB$public$getter$598()
	{
		byte[] result = new byte[0];
		result = FToHost;
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$ToHostB$public$setter$599(byte[] newValue)
	{
		FToHost = newValue;
	}

	public final String TElRemotePortForwardSSHTunnel$Host$public$getter$602()
	{
		String result = "";
		result = FHost;
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$Host$public$setter$603(String newValue)
	{
		FHost = newValue;
	}

	public final int TElRemotePortForwardSSHTunnel$Port$public$getter$606()
	{
		int result = 0;
		result = FRemotePort;
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$Port$public$setter$607(int newValue)
	{
		FRemotePort = newValue;
	}

	public final int TElRemotePortForwardSSHTunnel$ToPort$public$getter$612()
	{
		int result = 0;
		result = FToPort;
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$ToPort$public$setter$613(int newValue)
	{
		FToPort = newValue;
	}

	public final int TElRemotePortForwardSSHTunnel$BoundPort$public$getter$616()
	{
		int result = 0;
		result = FBoundPort;
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(int newValue)
	{
		FBoundPort = newValue;
	}

	public final boolean TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$getter$620()
	{
		boolean result = false;
		result = FUseDefaultBindAddress;
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$setter$621(boolean newValue)
	{
		FUseDefaultBindAddress = newValue;
	}

	/**
	 * The caller gets a fresh copy of the handler; assigning into the returned object does not
	 * change the tunnel.
	 */
	public final TNotifyEvent TElRemotePortForwardSSHTunnel$OnSetupSucceeded$public$getter$624()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnSetupSucceeded.fpcDeepCopy(result);
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$OnSetupSucceeded$public$setter$625(TNotifyEvent newValue)
	{
		newValue.fpcDeepCopy(FOnSetupSucceeded);
	}

	public final TNotifyEvent TElRemotePortForwardSSHTunnel$OnSetupFailed$public$getter$628()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnSetupFailed.fpcDeepCopy(result);
		return result;
	}

	public final void TElRemotePortForwardSSHTunnel$OnSetupFailed$public$setter$629(TNotifyEvent newValue)
	{
		newValue.fpcDeepCopy(FOnSetupFailed);
	}

	public final byte[] GetToHostB()
	{
		byte[] result = new byte[0];
		result = FToHost;
		return result;
	}

	public final void SetToHostB(byte[] Value)
	{
		FToHost = Value;
	}

	public final String GetHost()
	{
		String result = "";
		result = FHost;
		return result;
	}

	public final void SetHost(String Value)
	{
		FHost = Value;
	}

	public final int GetPort()
	{
		int result = 0;
		result = FRemotePort;
		return result;
	}

	public final void SetPort(int Value)
	{
		FRemotePort = Value;
	}

	public final int GetToPort()
	{
		int result = 0;
		result = FToPort;
		return result;
	}

	public final void SetToPort(int Value)
	{
		FToPort = Value;
	}

	public final int GetBoundPort()
	{
		int result = 0;
		result = FBoundPort;
		return result;
	}

	public final void SetBoundPort(int Value)
	{
		FBoundPort = Value;
	}

	public final boolean GetUseDefaultBindAddress()
	{
		boolean result = false;
		result = FUseDefaultBindAddress;
		return result;
	}

	public final void SetUseDefaultBindAddress(boolean Value)
	{
		FUseDefaultBindAddress = Value;
	}

	public final TNotifyEvent GetOnSetupSucceeded()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnSetupSucceeded.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnSetupSucceeded(TNotifyEvent event)
	{
		// The incoming event is copied into a temporary first, then into the stored field, so the
		// stored handler never shares the caller's object.
		TNotifyEvent Value = new TNotifyEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnSetupSucceeded);
	}

	public final TNotifyEvent GetOnSetupFailed()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnSetupFailed.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnSetupFailed(TNotifyEvent event)
	{
		TNotifyEvent Value = new TNotifyEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnSetupFailed);
	}

	/**
	 * Empty initializer, invoked once from the static block.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
