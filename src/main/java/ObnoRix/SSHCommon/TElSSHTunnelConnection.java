/*
 * Models one SSH channel carried over a parent TElSSHClass: it holds the local and remote channel
 * numbers, closed flags, exit details, window sizes and two byte buffers of pending outgoing data.
 * Subclasses supply the SendData and SendExtendedData overloads. The Do* methods pass incoming
 * events to user handlers, and DoClose also notifies the owning tunnel. SendSignal, Close and
 * CloseLocal each hold the parent's shared-resource write lock while they talk to the parent. The
 * parent must be set through SetParent before any of these three is called, because each one calls
 * into FParent.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElSSHTunnelConnection extends TObject
{
	/**
	 * Owning session. Close, CloseLocal, SendSignal and Destroy all call into it.
	 */
	TElSSHClass FParent;
	int FLocalChannel;
	int FRemoteChannel;
	boolean FLocalChannelClosed;
	boolean FRemoteChannelClosed;

	int FInternalType;
	int FInternalState;
	int FExitStatus;
	String FExitSignal;
	String FExitMessage;
	TSSHCloseType FCloseType;
	int FWindowSize;
	int FMaxPacketSize;
	/**
	 * Outgoing data still waiting to be sent. A non-zero length makes Close skip DoClose and makes
	 * CloseLocal put off the EOF.
	 */
	byte[]/*array of byte*/ FWindowBuffer;
	/**
	 * Extended-data counterpart of FWindowBuffer. Close checks its length, but CloseLocal does
	 * not.
	 */
	byte[]/*array of byte*/ FExtWindowBuffer;
	int FLocalWindowSize;
	TObject FData;

	/**
	 * The code here only reads and writes this flag through its accessors. CloseLocal uses the
	 * companion flag FSendEOFWhenDataIsSent.
	 */
	boolean FCloseWhenDataIsSent;
	/**
	 * CloseLocal sets this when it has to put off the EOF because FWindowBuffer still holds data.
	 */
	boolean FSendEOFWhenDataIsSent;

	boolean FUseUTF8;

	/**
	 * Set by Close(int, boolean) to show that FExitStatus carries a value to report.
	 */
	protected boolean FReturnExitStatus;
	/**
	 * Set by Close(String, String, boolean) to show that FExitSignal and FExitMessage carry values
	 * to report.
	 */
	protected boolean FReturnExitSignal;

	/**
	 * Becomes true only after CloseLocal has sent the EOF through the parent.
	 */
	protected boolean FEOFSent;

	protected TElCustomSSHTunnel FTunnel;

	/**
	 * The event fields are created once in the constructor and are never replaced. Setters copy
	 * into them, so each field stays non-null.
	 */
	protected TSSHDataEvent FOnData;

	protected TSSHErrorEvent FOnError;

	protected TSSHChannelCloseEvent FOnClose;

	protected TSSHDataEvent FOnExtendedData;

	protected TSSHWindowChangedEvent FOnWindowChanged;

	public boolean FLockFlag;

	public boolean FDirtyFlag;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHClass GetParent()
	{
		TElSSHClass result;

		result = FParent;
		return result;
	}

	/**
	 * Value must not be null, because the parent's UseUTF8 setting is read from it straight away.
	 * The setting is copied once here, so a later change on the parent does not reach this
	 * connection.
	 */
	public void SetParent(TElSSHClass Value)
	{
		FParent = Value;
		FUseUTF8 = FParent.TElSSHClass$UseUTF8$public$getter$978();
	}

	public int GetLocalChannel()
	{
		int result;
		result = FLocalChannel;
		return result;
	}

	public void SetLocalChannel(int Value)
	{
		FLocalChannel = Value;
	}

	public int GetRemoteChannel()
	{
		int result;
		result = FRemoteChannel;
		return result;
	}

	public void SetRemoteChannel(int Value)
	{
		FRemoteChannel = Value;
	}

	public boolean GetLocalChannelClosed()
	{
		boolean result;
		result = FLocalChannelClosed;
		return result;
	}

	public void SetLocalChannelClosed(boolean Value)
	{
		FLocalChannelClosed = Value;
	}

	public boolean GetRemoteChannelClosed()
	{
		boolean result;
		result = FRemoteChannelClosed;
		return result;
	}

	public void SetRemoteChannelClosed(boolean Value)
	{
		FRemoteChannelClosed = Value;
	}

	public int GetInternalType()
	{
		int result;
		result = FInternalType;
		return result;
	}

	public void SetInternalType(int Value)
	{
		FInternalType = Value;
	}

	public int GetInternalState()
	{
		int result;
		result = FInternalState;
		return result;
	}

	public void SetInternalState(int Value)
	{
		FInternalState = Value;
	}

	public void SetExitStatus(int Value)
	{
		FExitStatus = Value;
	}

	public void SetExitSignal(String Value)
	{
		FExitSignal = Value;
	}

	public void SetExitMessage(String Value)
	{
		FExitMessage = Value;
	}

	public TSSHCloseType GetCloseType()
	{
		TSSHCloseType result;
		result = FCloseType;
		return result;
	}

	public void SetCloseType(TSSHCloseType Value)
	{
		FCloseType = Value;
	}

	public int GetWindowSize()
	{
		int result;
		result = FWindowSize;
		return result;
	}

	public void SetWindowSize(int Value)
	{
		FWindowSize = Value;
	}

	public int GetMaxPacketSize()
	{
		int result;
		result = FMaxPacketSize;
		return result;
	}

	public void SetMaxPacketSize(int Value)
	{
		FMaxPacketSize = Value;
	}

	public byte[]/*array of byte*/ GetWindowBuffer()
	{
		byte[]/*array of byte*/ result = new byte[0];
		result = FWindowBuffer;
		return result;
	}

	public void SetWindowBuffer(byte[]/*array of byte*/ Value)
	{
		FWindowBuffer = Value;
	}

	public byte[]/*array of byte*/ GetExtWindowBuffer()
	{
		byte[]/*array of byte*/ result = new byte[0];
		result = FExtWindowBuffer;
		return result;
	}

	public void SetExtWindowBuffer(byte[]/*array of byte*/ Value)
	{
		FExtWindowBuffer = Value;
	}

	public void SetWindowBufferLength(int NewLength)
	{
		// Swaps FWindowBuffer for the array that the runtime's set-length helper returns for
		// NewLength bytes. A length of 0 therefore makes Close treat this buffer as empty.
		FWindowBuffer = (byte[]/*array of byte*/)system.fpc_setlength_dynarr_generic(FWindowBuffer, new byte[NewLength], false, true);
	}

	public void SetExtWindowBufferLength(int NewLength)
	{
		FExtWindowBuffer = (byte[]/*array of byte*/)system.fpc_setlength_dynarr_generic(FExtWindowBuffer, new byte[NewLength], false, true);
	}

	public int GetLocalWindowSize()
	{
		int result;
		result = FLocalWindowSize;
		return result;
	}

	public void SetLocalWindowSize(int Value)
	{
		FLocalWindowSize = Value;
	}

	public boolean GetCloseWhenDataIsSent()
	{
		boolean result;
		result = FCloseWhenDataIsSent;
		return result;
	}

	public void SetCloseWhenDataIsSent(boolean Value)
	{
		FCloseWhenDataIsSent = Value;
	}

	public boolean GetSendEOFWhenDataIsSent()
	{
		boolean result;
		result = FSendEOFWhenDataIsSent;
		return result;
	}

	public void SetSendEOFWhenDataIsSent(boolean Value)
	{
		FSendEOFWhenDataIsSent = Value;
	}

	/**
	 * In this class the answer is always false, whatever the buffers hold.
	 */
	public boolean GetHasUnsentData()
	{
		boolean result;
		result = false;
		return result;
	}

	public TElCustomSSHTunnel GetTunnel()
	{
		TElCustomSSHTunnel result;
		result = FTunnel;
		return result;
	}

	protected void DoData(byte[]/*array of byte*/ Buffer)
	{
		// An event whose method code is null has no handler, so the call does nothing.
		// DoExtendedData and DoWindowChanged use the same check.
		if (((TSSHDataEvent)FOnData).method.code != null)
		{
			((TSSHDataEvent)FOnData).invoke(this, Buffer);
		}
	}

	protected void DoExtendedData(byte[]/*array of byte*/ Buffer)
	{
		if (((TSSHDataEvent)FOnExtendedData).method.code != null)
		{
			((TSSHDataEvent)FOnExtendedData).invoke(this, Buffer);
		}
	}

	/**
	 * The tunnel hears about the close before the user's OnClose handler runs. The tunnel call is
	 * skipped when no tunnel is attached.
	 */
	protected void DoClose(TSSHCloseType CloseType)
	{
		if (FTunnel != null)
		{
			FTunnel.DoClose(this);
		}
		if (((TSSHChannelCloseEvent)FOnClose).method.code != null)
		{
			((TSSHChannelCloseEvent)FOnClose).invoke(this, CloseType);
		}
	}

	protected void DoWindowChanged(int Cols, int Rows, int Width, int Height)
	{
		if (((TSSHWindowChangedEvent)FOnWindowChanged).method.code != null)
		{
			((TSSHWindowChangedEvent)FOnWindowChanged).invoke(this, Cols, Rows, Width, Height);
		}
	}

	/**
	 * Starts with empty handlers, zero window sizes and zero-length buffers. A Close made right
	 * after construction therefore sees no cached data.
	 */
	public TElSSHTunnelConnection()
	{
		FOnData = new TSSHDataEvent();
		FOnError = new TSSHErrorEvent();
		FOnClose = new TSSHChannelCloseEvent();
		FOnExtendedData = new TSSHDataEvent();
		FOnWindowChanged = new TSSHWindowChangedEvent();

		FLocalChannelClosed = false;
		FRemoteChannelClosed = false;
		FCloseWhenDataIsSent = false;
		FSendEOFWhenDataIsSent = false;
		FCloseType = TSSHCloseType.ctReturn;
		FParent = null;
		FWindowSize = 0;
		FLocalWindowSize = 0;
		FWindowBuffer = new byte[0];
		FExtWindowBuffer = new byte[0];
		FData = null;

		FUseUTF8 = false;

		FReturnExitStatus = false;
		FReturnExitSignal = false;

		FEOFSent = false;
	}


	/**
	 * Takes itself out of the parent's channel list before the base teardown runs, so the parent
	 * does not keep a destroyed channel.
	 */
	public void Destroy()
	{
		if (FParent != null)
		{
			FParent.FChannels.remove(this);
		}
		super.Destroy();
	}

	public abstract void SendData(byte[]/*array of byte*/ data);
	public abstract void SendData(byte[]/*array of byte*/ data, int offset, int length);

	public abstract void SendExtendedData(byte[]/*array of byte*/ data);
	public abstract void SendExtendedData(byte[]/*array of byte*/ data, int offset, int length); 

	public final void SendSignal(byte[]/*array of byte*/ Signal)
	{
		// The lock is released in finally, so it is freed even when sending the signal throws.
		FParent.FSharedResource.WaitToWrite();
		try
		{
			FParent.SendTunnelSignal(FRemoteChannel, Signal);
		}
		finally
		{
			FParent.FSharedResource.Done();
		}
	}

	public final void Close(boolean FlushCachedData)
	{
		FParent.FSharedResource.WaitToWrite();
		try
		{
			if (FlushCachedData)
			{
				// A null buffer counts as length 0. For example, FWindowBuffer with 10 bytes and
				// flushing on means DoClose is not called here, while empty buffers mean it is.
				if (((FWindowBuffer != null) ? FWindowBuffer.length : 0) == 0 && 
					((FExtWindowBuffer != null) ? FExtWindowBuffer.length : 0) == 0)
				{
					DoClose(TSSHCloseType.ctReturn);
				}
			}
			else
			{
				DoClose(TSSHCloseType.ctReturn);
			}
			// The parent is asked to close the tunnel whichever branch was taken, and it is given
			// the flush choice.
			FParent.CloseTunnel(this, FlushCachedData);
		}
		finally
		{
			FParent.FSharedResource.Done();
		}
	}

	public final void Close(int ExitStatus, boolean FlushCachedData)
	{
		// The status and its flag are set before delegating, so they are already in place when the
		// parent's CloseTunnel runs.
		FExitStatus = ExitStatus;
		FReturnExitStatus = true;
		Close(FlushCachedData);
	}

	public final void Close(String ExitSignal, String ExitMessage, boolean FlushCachedData)
	{
		FExitSignal = ExitSignal;
		FExitMessage = ExitMessage;
		FReturnExitSignal = true;
		Close(FlushCachedData);
	}

	public final void CloseLocal(boolean FlushCachedData)
	{
		FParent.FSharedResource.WaitToWrite();
		try
		{
			if (FlushCachedData)
			{
				// Only the normal window buffer is checked here. Pending extended data does not
				// put off the EOF.
				if (((FWindowBuffer != null) ? FWindowBuffer.length : 0) > 0)
				{
					FSendEOFWhenDataIsSent = true; 
					// Leaves early without sending anything; the finally block still releases the
					// lock. The EOF is marked to be sent once the data has gone out.
					return;
				}
			}
			FParent.SendTunnelEOF(FRemoteChannel);
			// Set only after the parent's send call returns, so an exception leaves FEOFSent
			// false.
			FEOFSent = true;
		}
		finally
		{
			FParent.FSharedResource.Done();
		}
	}

	public final TElCustomSSHTunnel TElSSHTunnelConnection$Tunnel$public$getter$350()
	{
		TElCustomSSHTunnel result = null;
		result = FTunnel;
		return result;
	}

	public final void TElSSHTunnelConnection$Tunnel$public$setter$351(TElCustomSSHTunnel newValue)
	{
		FTunnel = newValue;
	}

	public final TObject TElSSHTunnelConnection$Data$public$getter$354()
	{
		TObject result = null;
		result = FData;
		return result;
	}

	public final void TElSSHTunnelConnection$Data$public$setter$355(TObject newValue)
	{
		FData = newValue;
	}

	public final boolean TElSSHTunnelConnection$UseUTF8$public$getter$358()
	{
		boolean result = false;
		result = FUseUTF8;
		return result;
	}

	public final void TElSSHTunnelConnection$UseUTF8$public$setter$359(boolean newValue)
	{
		FUseUTF8 = newValue;
	}

	/**
	 * Always true in this class. A subclass may override it.
	 */
	public boolean CanSend()
	{
		boolean result = false;
		result = true;
		return result;
	}

	public final boolean TElSSHTunnelConnection$EOFSent$public$getter$365()
	{
		boolean result = false;
		result = FEOFSent;
		return result;
	}

	public final int TElSSHTunnelConnection$ExitStatus$public$getter$368()
	{
		int result = 0;
		result = FExitStatus;
		return result;
	}

	public final String TElSSHTunnelConnection$ExitSignal$public$getter$371()
	{
		String result = "";
		result = FExitSignal;
		return result;
	}

	public final String TElSSHTunnelConnection$ExitMessage$public$getter$374()
	{
		String result = "";
		result = FExitMessage;
		return result;
	}

	public final boolean TElSSHTunnelConnection$ReturnExitStatus$public$getter$377()
	{
		boolean result = false;
		result = FReturnExitStatus;
		return result;
	}

	public final void TElSSHTunnelConnection$ReturnExitStatus$public$setter$378(boolean newValue)
	{
		FReturnExitStatus = newValue;
	}

	public final boolean TElSSHTunnelConnection$ReturnExitSignal$public$getter$381()
	{
		boolean result = false;
		result = FReturnExitSignal;
		return result;
	}

	public final void TElSSHTunnelConnection$ReturnExitSignal$public$setter$382(boolean newValue)
	{
		FReturnExitSignal = newValue;
	}

	public final TSSHDataEvent TElSSHTunnelConnection$OnData$public$getter$385()
	{
		// The getter returns a copy, so changing the returned object does not change the stored
		// handler.
		TSSHDataEvent result = new TSSHDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}

	public final void TElSSHTunnelConnection$OnData$public$setter$386(TSSHDataEvent newValue)
	{
		// The setter copies newValue into the existing holder rather than storing the caller's
		// object.
		newValue.fpcDeepCopy(FOnData);
	}

	public final TSSHDataEvent TElSSHTunnelConnection$OnExtendedData$public$getter$389()
	{
		TSSHDataEvent result = new TSSHDataEvent();
		FOnExtendedData.fpcDeepCopy(result);
		return result;
	}

	public final void TElSSHTunnelConnection$OnExtendedData$public$setter$390(TSSHDataEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtendedData);
	}

	public final TSSHErrorEvent TElSSHTunnelConnection$OnError$public$getter$393()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public final void TElSSHTunnelConnection$OnError$public$setter$394(TSSHErrorEvent newValue)
	{
		newValue.fpcDeepCopy(FOnError);
	}

	public final TSSHChannelCloseEvent TElSSHTunnelConnection$OnClose$public$getter$397()
	{
		TSSHChannelCloseEvent result = new TSSHChannelCloseEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}

	public final void TElSSHTunnelConnection$OnClose$public$setter$398(TSSHChannelCloseEvent newValue)
	{
		newValue.fpcDeepCopy(FOnClose);
	}

	public final TSSHWindowChangedEvent TElSSHTunnelConnection$OnWindowChanged$public$getter$401()
	{
		TSSHWindowChangedEvent result = new TSSHWindowChangedEvent();
		FOnWindowChanged.fpcDeepCopy(result);
		return result;
	}

	public final void TElSSHTunnelConnection$OnWindowChanged$public$setter$402(TSSHWindowChangedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnWindowChanged);
	}

	public final void SetTunnel(TElCustomSSHTunnel Value)
	{
		FTunnel = Value;
	}

	public final TObject GetData()
	{
		TObject result;
		result = FData;
		return result;
	}

	public final void SetData(TObject Value)
	{
		FData = Value;
	}

	public final boolean GetUseUTF8()
	{
		boolean result;
		result = FUseUTF8;
		return result;
	}

	public final void SetUseUTF8(boolean Value)
	{
		FUseUTF8 = Value;
	}

	public final boolean GetEOFSent()
	{
		boolean result;
		result = FEOFSent;
		return result;
	}

	public final int GetExitStatus()
	{
		int result;
		result = FExitStatus;
		return result;
	}

	public final String GetExitSignal()
	{
		String result = "";
		result = FExitSignal;
		return result;
	}

	public final String GetExitMessage()
	{
		String result = "";
		result = FExitMessage;
		return result;
	}

	public final boolean GetReturnExitStatus()
	{
		boolean result;
		result = FReturnExitStatus;
		return result;
	}

	public final void SetReturnExitStatus(boolean Value)
	{
		FReturnExitStatus = Value;
	}

	public final boolean GetReturnExitSignal()
	{
		boolean result;
		result = FReturnExitSignal;
		return result;
	}

	public final void SetReturnExitSignal(boolean Value)
	{
		FReturnExitSignal = Value;
	}

	public final TSSHDataEvent GetOnData()
	{
		TSSHDataEvent result = new TSSHDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}

	/**
	 * The event is copied into a temporary first, and that temporary is copied into FOnData. Later
	 * changes to the caller's object are not seen.
	 */
	public final void SetOnData(TSSHDataEvent event)
	{
		TSSHDataEvent Value = new TSSHDataEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnData);
	}

	public final TSSHDataEvent GetOnExtendedData()
	{
		TSSHDataEvent result = new TSSHDataEvent();
		FOnExtendedData.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnExtendedData(TSSHDataEvent event)
	{
		TSSHDataEvent Value = new TSSHDataEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnExtendedData);
	}

	public final TSSHErrorEvent GetOnError()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnError(TSSHErrorEvent event)
	{
		TSSHErrorEvent Value = new TSSHErrorEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnError);
	}

	public final TSSHChannelCloseEvent GetOnClose()
	{
		TSSHChannelCloseEvent result = new TSSHChannelCloseEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnClose(TSSHChannelCloseEvent event)
	{
		TSSHChannelCloseEvent Value = new TSSHChannelCloseEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnClose);
	}

	public final TSSHWindowChangedEvent GetOnWindowChanged()
	{
		TSSHWindowChangedEvent result = new TSSHWindowChangedEvent();
		FOnWindowChanged.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnWindowChanged(TSSHWindowChangedEvent event)
	{
		TSSHWindowChangedEvent Value = new TSSHWindowChangedEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnWindowChanged);
	}

	/**
	 * Wraps a method found by name on a target and calls it with no arguments, casting the result
	 * to a connection.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateProcVar()
		{
		}

		public final TElSSHTunnelConnection invoke()
		{
			TElSSHTunnelConnection result;
			Object[] args = new Object[0];
			Object obtmp_result;
			Object[] argsCopy = args;
			obtmp_result = invokeObjectFunc(args);
			result = (TElSSHTunnelConnection)obtmp_result;
			return result;
		}
	}

	/**
	 * This class's version returns null, so Create gives back a connection only when cClassType
	 * supplies its own static of this name.
	 */
	public static /*virtual */ TElSSHTunnelConnection Create__fpcvirtualclassmethod__(Class<? extends TElSSHTunnelConnection> cClassType) {
		return null;
	}

	// Dispatches to the class's virtual constructor, resolved by name at run time
	public static TElSSHTunnelConnection Create(Class<? extends TElSSHTunnelConnection> cClassType) {
		CreateProcVar v = new CreateProcVar();
		CreateProcVar _v_tmpvar_ = v;
		// The method is looked up on cClassType with one Class parameter, and the result is copied
		// into the holder v before it is invoked.
		new CreateProcVar(cClassType, "Create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(_v_tmpvar_);
		v = _v_tmpvar_;
		TElSSHTunnelConnection result = v.invoke();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
