/*
 * Relays bytes in both directions between a TCP socket and an SSH tunnel channel, running as its
 * own thread. Channel data arrives through the OnConnectionData callback and is queued in a
 * lock-guarded socket buffer. The Execute loop moves socket input into a channel buffer, sends the
 * socket buffer out through a send spool, and passes the channel buffer to the tunnel connection
 * while holding the owner session's lock. Socket and channel each carry an
 * establishing/active/closing/closed state, and the loop closes one side once the other side is
 * closing or closed and the pending data has been flushed. Before the loop starts, the thread can
 * open its own outgoing socket with the owner's DNS and proxy settings, or it can act as a SOCKS
 * server for dynamic forwarding. DNS and SOCKS callbacks are handed to the owner session, and it
 * finishes by detaching its data handler and removing itself from the owner's connection list.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCriticalSection;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBSocksAuthMethodChooseEvent;
import ObnoRix.Base.TSBSocksAuthPasswordEvent;
import ObnoRix.Base.TSBSocksConnectEvent;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHForwardedConnection extends TElThread
{
	/**
	 * Local TCP end of the pair. When FEstablishSocketConnection is set and FHost is non-empty,
	 * _Execute creates this socket; otherwise SetSocket supplies it. Destroy frees it.
	 */
	TElSocket FSocket;
	/**
	 * Tunnel channel. SetConnection assigns it and hooks its OnData; ConnClosed sets it back to
	 * null, so every use in the loop checks it for null first.
	 */
	TElSSHTunnelConnection FConnection;
	/**
	 * Owning session. Its FOwner component supplies the settings, the intercept and the priority.
	 * Its FCS is held around every use of FConnection in the loop, and its FGuiCS plus its FLast*
	 * fields carry the DNS events.
	 */
	TElSSHForwardingSession FOwner;
	TElSSHForwardingTunnel FTunnel;
	/**
	 * Guards FSocketBuffer, which OnConnectionData fills from the channel side while the Execute
	 * loop drains it.
	 */
	TElSharedResource FSharedResource;

	/**
	 Channel buffer. 
	*/
	byte[] FChannelBuffer;

	/**
	 Channel buffer length. 
	*/
	int FChannelBufferLen;

	/**
	 Socket buffer. 
	*/
	byte[] FSocketBuffer;

	/**
	 Indicates if Socket buffer is empty. 
	*/
	boolean FSocketBufferEmpty;

	/**
	 Number of bytes received from the socket. 
	*/
	long FReceivedFromSocket;

	/**
	 Number of bytes sent to the socket. 
	*/
	long FSentToSocket;

	/**
	 Number of bytes received from the channel. 
	*/
	long FReceivedFromChannel;

	/**
	 Number of bytes sent to the channel. 
	*/
	long FSentToChannel;

	/**
	 Socket state. 
	*/
	TSBSSHForwardingSocketState FSocketState;

	/**
	 Channel state. 
	*/
	TSBSSHForwardingChannelState FChannelState;
	/**
	 * Caller-owned object; nothing in this class reads it.
	 */
	TObject FData;
	/**
	 * Per-connection lock. It covers the termination flags, the assignment of FSocket and
	 * FConnection, and the whole of OnConnectionData.
	 */
	TElCriticalSection FCS;
	/**
	 * Together with a non-empty FHost, this makes the thread connect FSocket to FHost:FPort itself
	 * before entering the loop.
	 */
	boolean FEstablishSocketConnection;
	String FHost;
	int FPort;
	/**
	 * When true, ConnectViaSocket copies the owner's SOCKS and web-tunnel settings onto the socket
	 * before connecting.
	 */
	boolean FUseOwnerProxySettings;
	String FForwardedHost;
	int FForwardedPort;
	/**
	 * Set from the socket after a successful connect and copied into FTunnel.FUsingIPv6 when a
	 * tunnel is present.
	 */
	boolean FDestUsingIPv6;
	boolean FForwardedUsingIPv6;
	String FDestHost;
	int FDestPort;
	int FBoundPort;
	/**
	 * Defaults to true and turns on the idle-time sleep tiers in the loop.
	 */
	boolean FAutoAdjustPriority;
	/**
	 * Compared against differences of GetTickCount values; 0, the default, disables keep-alives.
	 */
	int FKeepAlivePeriod;
	/**
	 * Read together with FTerminating under FCS in each loop pass. When terminating without a
	 * flush, the socket is closed even though the socket buffer still holds data.
	 */
	boolean FFlushCachedData;
	boolean FTerminating;
	/**
	 * When set, the accepted socket first goes through a SOCKS handshake, and FDynForwardingTunnel
	 * is then opened to the requested destination.
	 */
	boolean FUseDynamicForwarding;
	/**
	 * Passed as the last argument of SocksAccept.
	 */
	boolean FResolveDynamicForwardingAddresses;
	TElLocalPortForwardSSHTunnel FDynForwardingTunnel;
	/**
	 * Destination recorded by SocksConnect during the handshake and applied to
	 * FDynForwardingTunnel by ConnectLocalTunnel.
	 */
	String FDynDestHost;
	int FDynDestPort;
	boolean FDisposed;

	/**
	 * Only requests termination. The loop sees Terminated at the top of its next pass, and the
	 * code after the loop closes whichever side is still active.
	 */
	public final void Close()
	{
		Terminate();
	}

	/**
	 * Does not stop the loop. It only changes the socket close rule in _Execute: with
	 * FlushCachedData false, the socket closes as soon as the channel is closing or closed,
	 * whatever is still in the socket buffer.
	 */
	final void StartTermination(boolean FlushCachedData)
	{
		FCS.Acquire();
		try
		{
			this.FFlushCachedData = FlushCachedData;
			this.FTerminating = true;
		}
		finally
		{
			FCS.Release();
		}
	}

	/**
	 Tells whether to slow down polling automatically depending 
	 on the connection's activity level. 
	*/
	public final boolean TElSSHForwardedConnection$AutoAdjustPriority$public$getter$1287()
	{
		return FAutoAdjustPriority;
	}

	/**
	 Tells whether to slow down polling automatically depending 
	 on the connection's activity level. 
	*/
	public final void TElSSHForwardedConnection$AutoAdjustPriority$public$setter$1288(boolean __fpc_newval__)
	{
		FAutoAdjustPriority = __fpc_newval__;
	}

	/**
	 TCP socket. 
	*/
	public final TElSocket TElSSHForwardedConnection$Socket$public$getter$1291()
	{
		return FSocket;
	}

	/**
	 Number of bytes received from the socket. 
	*/
	public final long TElSSHForwardedConnection$ReceivedFromSocket$public$getter$1294()
	{
		return FReceivedFromSocket;
	}

	/**
	 Number of bytes sent to the socket. 
	*/
	public final long TElSSHForwardedConnection$SentToSocket$public$getter$1297()
	{
		return FSentToSocket;
	}

	/**
	 Number of bytes received from the channel. 
	*/
	public final long TElSSHForwardedConnection$ReceivedFromChannel$public$getter$1300()
	{
		return FReceivedFromChannel;
	}

	/**
	 Number of bytes sent to the channel. 
	*/
	public final long TElSSHForwardedConnection$SentToChannel$public$getter$1303()
	{
		return FSentToChannel;
	}

	/**
	 Socket state. 
	*/
	public final TSBSSHForwardingSocketState TElSSHForwardedConnection$SocketState$public$getter$1306()
	{
		return FSocketState;
	}

	/**
	 Channel state. 
	*/
	public final TSBSSHForwardingChannelState TElSSHForwardedConnection$ChannelState$public$getter$1309()
	{
		return FChannelState;
	}

	/**
	 User data attached to the socket-channel pair. 
	*/
	public final TObject TElSSHForwardedConnection$Data$public$getter$1312()
	{
		return FData;
	}

	/**
	 User data attached to the socket-channel pair. 
	*/
	public final void TElSSHForwardedConnection$Data$public$setter$1313(TObject __fpc_newval__)
	{
		FData = __fpc_newval__;
	}

	/**
	 The host that receives the forwarded connection. 
	*/
	public final String TElSSHForwardedConnection$ForwardedHost$public$getter$1316()
	{
		String result = "";
		result = FForwardedHost;
		return result;
	}

	/**
	 The port that receives the forwarded connection. 
	*/
	public final int TElSSHForwardedConnection$ForwardedPort$public$getter$1319()
	{
		return FForwardedPort;
	}

	/**
	 The destination host. 
	*/
	public final String TElSSHForwardedConnection$DestHost$public$getter$1322()
	{
		String result = "";
		result = FDestHost;
		return result;
	}

	/**
	 The destination port. 
	*/
	public final int TElSSHForwardedConnection$DestPort$public$getter$1325()
	{
		return FDestPort;
	}

	/**
	 Bound port. 
	*/
	public final int TElSSHForwardedConnection$BoundPort$public$getter$1328()
	{
		return FBoundPort;
	}

	/**
	 Period for sending keep-alive messages to the server. 
	*/
	public final int TElSSHForwardedConnection$KeepAlivePeriod$public$getter$1331()
	{
		return FKeepAlivePeriod;
	}

	/**
	 Period for sending keep-alive messages to the server. 
	*/
	public final void TElSSHForwardedConnection$KeepAlivePeriod$public$setter$1332(int __fpc_newval__)
	{
		FKeepAlivePeriod = __fpc_newval__;
	}

	/**
	 Tells whether the IPv6 addressing is used for the destination host. 
	*/
	public final boolean TElSSHForwardedConnection$DestUsingIPv6$public$getter$1335()
	{
		return FDestUsingIPv6;
	}

	/**
	 Tells whether the IPv6 addressing is used for the forwarded host. 
	*/
	public final boolean TElSSHForwardedConnection$ForwardedUsingIPv6$public$getter$1338()
	{
		return FForwardedUsingIPv6;
	}

	/**
	 Tells whether to slow down polling automatically depending 
	 on the connection's activity level. 
	*/
	public final boolean GetAutoAdjustPriority()
	{
		return FAutoAdjustPriority;
	}

	/**
	 Tells whether to slow down polling automatically depending 
	 on the connection's activity level. 
	*/
	public final void SetAutoAdjustPriority(boolean Value)
	{
		FAutoAdjustPriority = Value;
	}

	/**
	 TCP socket. 
	*/
	public final TElSocket GetSocket()
	{
		return FSocket;
	}

	/**
	 Number of bytes received from the socket. 
	*/
	public final long GetReceivedFromSocket()
	{
		return FReceivedFromSocket;
	}

	/**
	 Number of bytes sent to the socket. 
	*/
	public final long GetSentToSocket()
	{
		return FSentToSocket;
	}

	/**
	 Number of bytes received from the channel. 
	*/
	public final long GetReceivedFromChannel()
	{
		return FReceivedFromChannel;
	}

	/**
	 Number of bytes sent to the channel. 
	*/
	public final long GetSentToChannel()
	{
		return FSentToChannel;
	}

	/**
	 Socket state. 
	*/
	public final TSBSSHForwardingSocketState GetSocketState()
	{
		return FSocketState;
	}

	/**
	 Channel state. 
	*/
	public final TSBSSHForwardingChannelState GetChannelState()
	{
		return FChannelState;
	}

	/**
	 User data attached to the socket-channel pair. 
	*/
	public final TObject GetData()
	{
		return FData;
	}

	/**
	 User data attached to the socket-channel pair. 
	*/
	public final void SetData(TObject Value)
	{
		FData = Value;
	}

	/**
	 The host that receives the forwarded connection. 
	*/
	public final String GetForwardedHost()
	{
		String result = "";
		result = FForwardedHost;
		return result;
	}

	/**
	 The port that receives the forwarded connection. 
	*/
	public final int GetForwardedPort()
	{
		return FForwardedPort;
	}

	/**
	 The destination host. 
	*/
	public final String GetDestHost()
	{
		String result = "";
		result = FDestHost;
		return result;
	}

	/**
	 The destination port. 
	*/
	public final int GetDestPort()
	{
		return FDestPort;
	}

	/**
	 Bound port. 
	*/
	public final int GetBoundPort()
	{
		return FBoundPort;
	}

	/**
	 Period for sending keep-alive messages to the server. 
	*/
	public final int GetKeepAlivePeriod()
	{
		return FKeepAlivePeriod;
	}

	/**
	 Period for sending keep-alive messages to the server. 
	*/
	public final void SetKeepAlivePeriod(int Value)
	{
		FKeepAlivePeriod = Value;
	}

	/**
	 Tells whether the IPv6 addressing is used for the destination host. 
	*/
	public final boolean GetDestUsingIPv6()
	{
		return FDestUsingIPv6;
	}

	/**
	 Tells whether the IPv6 addressing is used for the forwarded host. 
	*/
	public final boolean GetForwardedUsingIPv6()
	{
		return FForwardedUsingIPv6;
	}

	/**
	 * Takes bytes from the front of FSocketBuffer, between WaitToRead and Done on FSharedResource.
	 * Example: with 200000 bytes buffered and MaxSize 128000, it copies 128000 bytes, moves the
	 * other 72000 to index 0 and shrinks the array to 72000.
	 */
	final int ReadFromSocketBuffer(byte[] Buffer, int StartIndex, int MaxSize)
	{
		int result;
		FSharedResource.WaitToRead();
		try
		{
			// A null or empty buffer gives 0 here, and both moves below then copy nothing.
			result = (int)SBUtils.Min(MaxSize, FSocketBuffer != null ? FSocketBuffer.length : 0);
			SBUtils.Move(FSocketBuffer, 0, Buffer, StartIndex, result);
			// Moving the unread tail to index 0 before truncating keeps the bytes in FIFO order
			// for the next call.
			SBUtils.Move(FSocketBuffer, result, FSocketBuffer, 0, (FSocketBuffer != null ? FSocketBuffer.length : 0) - result);
			FSocketBuffer = (byte[])system.fpc_setlength_dynarr_generic(FSocketBuffer, new byte[(FSocketBuffer != null ? FSocketBuffer.length : 0) - result], false, true);
			// The flag is recomputed so the loop can test FSocketBufferEmpty without taking the
			// shared lock.
			if ((FSocketBuffer != null ? FSocketBuffer.length : 0) != 0)
				FSocketBufferEmpty = false;
			else
				FSocketBufferEmpty = true;
		}
		finally
		{
			FSharedResource.Done();
		}
		return result;
	}

	/**
	 * Takes no lock. In this class both this method and WriteToChannelBuffer are called only from
	 * _Execute. The array keeps its capacity and only FChannelBufferLen shrinks. Example: capacity
	 * 200 and length 150, read with MaxSize 100, gives 100 bytes and leaves a length of 50 at the
	 * front.
	 */
	final int ReadFromChannelBuffer(byte[] Buffer, int StartIndex, int MaxSize)
	{
		int result;
		result = (int)SBUtils.Min(MaxSize, FChannelBufferLen);
		SBUtils.Move(FChannelBuffer, 0, Buffer, StartIndex, result);
		SBUtils.Move(FChannelBuffer, result, FChannelBuffer, 0, (FChannelBuffer != null ? FChannelBuffer.length : 0) - result);
		FChannelBufferLen -= result;
		return result;
	}

	/**
	 * Appends under the write side of FSharedResource, growing the array by exactly Size on each
	 * call; OnConnectionData is the caller here.
	 */
	final void WriteToSocketBuffer(byte[] Buffer, int StartIndex, int Size)
	{
		FSharedResource.WaitToWrite();
		try
		{
			int OldLen = FSocketBuffer != null ? FSocketBuffer.length : 0;
			FSocketBuffer = (byte[])system.fpc_setlength_dynarr_generic(FSocketBuffer, new byte[OldLen + Size], false, true);
			SBUtils.Move(Buffer, StartIndex, FSocketBuffer, OldLen, Size);
			FSocketBufferEmpty = false;
		}
		finally
		{
			FSharedResource.Done();
		}
	}

	/**
	 * Grows only when the used length plus Size exceeds the capacity. Because reads never shrink
	 * the array, space is reused: capacity 1000 with length 0 takes a 500-byte write with no
	 * resize.
	 */
	final void WriteToChannelBuffer(byte[] Buffer, int StartIndex, int Size)
	{
		int OldLen = FChannelBufferLen;
		if (OldLen + Size > (FChannelBuffer != null ? FChannelBuffer.length : 0))
			FChannelBuffer = (byte[])system.fpc_setlength_dynarr_generic(FChannelBuffer, new byte[OldLen + Size], false, true);
		SBUtils.Move(Buffer, StartIndex, FChannelBuffer, OldLen, Size);
		FChannelBufferLen += Size;
	}

	/**
	 * Installed as FConnection's OnData handler by SetConnection and runs entirely under FCS. With
	 * an intercept, bytes go to ChannelRead instead and Size stays 0, so FReceivedFromChannel
	 * counts only the bytes queued for the socket.
	 */
	final void OnConnectionData(TObject Sender, byte[] Buffer)
	{
		int Size = 0;
		FCS.Acquire();
		try
		{
			TElSSHForwardingIntercept Intercept = GetIntercept();
			if (Intercept != null)
				Intercept.ChannelRead(this, Buffer);
			else
			{
				Size = Buffer != null ? Buffer.length : 0;
				WriteToSocketBuffer(Buffer, 0, Size);
			}
			FReceivedFromChannel += Size;
		}
		finally
		{
			FCS.Release();
		}
	}

	/**
	 * Acts only when the owning component has an OnDNSError handler assigned. The code goes
	 * through the owner's shared FLastInt, with FGuiCS held so connections on other threads cannot
	 * overwrite that field before DoDNSError has run.
	 */
	final void OnDNSError(int ErrorCode)
	{
		if (((TSSHErrorEvent)FOwner.FOwner.TElSSHCustomForwarding$OnDNSError$public$getter$693()).method.code != null)
		{
			FOwner.FGuiCS.Acquire();
			try
			{
				FOwner.FLastInt = ErrorCode;
				FOwner.DoSynchronize(new TThreadMethod(FOwner, "DoDNSError", new Class[0]));
			}
			finally
			{
				FOwner.FGuiCS.Release();
			}
		}
	}

	/**
	 * Widens the signed Java values to unsigned: a KeyTag of (short)-1 becomes 65535 and an
	 * Algorithm byte of 0xFD becomes 253.
	 */
	final void OnDNSKeyNeeded(TObject Sender, String Owner, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
	{
		int actKeyTag;
		short actAlc;
		actKeyTag = KeyTag & 0xFFFF;
		actAlc = (short)(Algorithm & 0xFF);
		if (((TSBDNSKeyNeededEvent)FOwner.FOwner.TElSSHCustomForwarding$OnDNSKeyNeeded$public$getter$697()).method.code != null)
		{
			FOwner.FGuiCS.Acquire();
			try
			{
				FOwner.FLastStr1 = Owner;
				FOwner.FLastInt = actKeyTag;
				FOwner.FLastInt2 = actAlc;
				// Key and ReleaseKey are in/out. They are placed in the owner's FLast* fields, the
				// handler may replace them during DoSynchronize, and they are copied back into the
				// arrays afterwards. Without a handler, both arrays are left as passed.
				FOwner.FLastObj = Key[0];
				FOwner.FLastBool = ReleaseKey[0];
				FOwner.DoSynchronize(new TThreadMethod(FOwner, "DoDNSKeyNeeded", new Class[0]));
				Key[0] = (TElDNSPublicKeyRecord)FOwner.FLastObj;
				ReleaseKey[0] = FOwner.FLastBool;
			}
			finally
			{
				FOwner.FGuiCS.Release();
			}
		}
	}

	/**
	 * Valid makes the round trip through FOwner.FLastBool. With no handler assigned, the value the
	 * socket passed in stays as it was.
	 */
	final void OnDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)
	{
		if (((TSBDNSKeyValidateEvent)FOwner.FOwner.TElSSHCustomForwarding$OnDNSKeyValidate$public$getter$701()).method.code != null)
		{
			FOwner.FGuiCS.Acquire();
			try
			{
				FOwner.FLastObj = Key;
				FOwner.FLastBool = Valid[0];
				FOwner.DoSynchronize(new TThreadMethod(FOwner, "DoDNSKeyValidate", new Class[0]));
				Valid[0] = FOwner.FLastBool;
			}
			finally
			{
				FOwner.FGuiCS.Release();
			}
		}
	}

	/**
	 * Notification only: nothing is read back after DoSynchronize. SecurityStatus is widened to
	 * unsigned, for example 0xFF becomes 255.
	 */
	final void OnDNSResolve(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte SecurityStatus)
	{
		short actSS;
		actSS = (short)(SecurityStatus & 0xFF);
		if (((TSBDNSResolveEvent)FOwner.FOwner.TElSSHCustomForwarding$OnDNSResolve$public$getter$705()).method.code != null)
		{
			FOwner.FGuiCS.Acquire();
			try
			{
				FOwner.FLastStr1 = HostName;
				FOwner.FLastObj = Response;
				FOwner.FLastInt = ResolveResult;
				FOwner.FLastInt2 = actSS;
				FOwner.DoSynchronize(new TThreadMethod(FOwner, "DoDNSResolve", new Class[0]));
			}
			finally
			{
				FOwner.FGuiCS.Release();
			}
		}
	}

	/**
	 * Configures FSocket from FHost/FPort and the owner component, then connects with the owner's
	 * SocketTimeout. A non-zero result becomes an EElSSHForwardingError carrying the code. Every
	 * Throwable leaves unchanged through sneakyThrow, so the catch in _Execute sees the original
	 * exception, including EElDNSSECError.
	 */
	final void ConnectViaSocket()
	{
		try
		{
			int err;
			FSocket.SetAddress(FHost);
			FSocket.SetPort(FPort);
			FSocket.TElSocket$UseIPv6$public$setter$323(FOwner.FOwner.GetDestUseIPv6());
			// DNS settings are copied, and the DNS option forced on, only when the owner's
			// FDestUseDNS is set.
			if (FOwner.FOwner.FDestUseDNS)
			{
				FSocket.TElSocket$DNS$public$getter$360().Assign(FOwner.FOwner.TElSSHCustomForwarding$DNS$public$getter$486());
				FSocket.TElSocket$DNS$public$getter$360().FEnabled = true;
			}
			if (FUseOwnerProxySettings)
			{
				FSocket.SetUseSocks(FOwner.FOwner.TElSSHCustomForwarding$UseSocks$public$getter$521());
				FSocket.TElSocket$SocksAuthentication$public$setter$288(FOwner.FOwner.TElSSHCustomForwarding$SocksAuthentication$public$getter$489());
				FSocket.TElSocket$SocksPassword$public$setter$292(FOwner.FOwner.TElSSHCustomForwarding$SocksPassword$public$getter$493());
				FSocket.TElSocket$SocksUserCode$public$setter$312(FOwner.FOwner.TElSSHCustomForwarding$SocksUserCode$public$getter$513());
				FSocket.TElSocket$SocksPort$public$setter$296(FOwner.FOwner.TElSSHCustomForwarding$SocksPort$public$getter$497());
				FSocket.TElSocket$SocksResolveAddress$public$setter$300(FOwner.FOwner.TElSSHCustomForwarding$SocksResolveAddress$public$getter$501());
				FSocket.TElSocket$SocksServer$public$setter$304(FOwner.FOwner.TElSSHCustomForwarding$SocksServer$public$getter$505());
				FSocket.TElSocket$SocksPort$public$setter$296(FOwner.FOwner.TElSSHCustomForwarding$SocksPort$public$getter$497());
				FSocket.TElSocket$SocksVersion$public$setter$316(FOwner.FOwner.TElSSHCustomForwarding$SocksVersion$public$getter$517());
				FSocket.TElSocket$SocksUseIPv6$public$setter$308(FOwner.FOwner.TElSSHCustomForwarding$SocksUseIPv6$public$getter$509());
				FSocket.SetUseWebTunneling(FOwner.FOwner.TElSSHCustomForwarding$UseWebTunneling$public$getter$525());
				FSocket.SetWebTunnelAddress(FOwner.FOwner.TElSSHCustomForwarding$WebTunnelAddress$public$getter$529());
				FSocket.TElSocket$WebTunnelPort$public$setter$344(FOwner.FOwner.TElSSHCustomForwarding$WebTunnelPort$public$getter$541());
				FSocket.TElSocket$WebTunnelAuthentication$public$setter$336(FOwner.FOwner.TElSSHCustomForwarding$WebTunnelAuthentication$public$getter$533());
				FSocket.TElSocket$WebTunnelUserId$public$setter$348(FOwner.FOwner.TElSSHCustomForwarding$WebTunnelUserId$public$getter$545());
				FSocket.TElSocket$WebTunnelPassword$public$setter$340(FOwner.FOwner.TElSSHCustomForwarding$WebTunnelPassword$public$getter$537());
				FSocket.TElSocket$WebTunnelRequestHeaders$public$getter$351().Assign(FOwner.FOwner.TElSSHCustomForwarding$WebTunnelRequestHeaders$public$getter$549());
			}

			err = FSocket.Connect(FOwner.FOwner.TElSSHCustomForwarding$SocketTimeout$public$getter$474());
			// On success the socket becomes active, the IPv6 flag the socket actually used is
			// recorded and pushed into FTunnel, and the intercept, if any, is told the socket
			// opened.
			if (err == 0)
			{
				FSocketState = TSBSSHForwardingSocketState.fssActive;
				FDestUsingIPv6 = FSocket.TElSocket$UsingIPv6$public$getter$242();
				if (FTunnel != null)
					FTunnel.FUsingIPv6 = FDestUsingIPv6;
				TElSSHForwardingIntercept Intercept = GetIntercept();
				if (Intercept != null)
					Intercept.SocketOpen(this);
			}
			else
			{
				throw new EElSSHForwardingError(SBStrUtils.Format("SSH connection error (%d)", new Object[]{(Object)(err)}));
			}
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * Runs the SOCKS server side on the accepted socket. The three callbacks are bound to this
	 * class's methods by name and parameter types, so renaming them or changing their signatures
	 * breaks the binding at run time.
	 */
	final void PerformSocksNegotiation() throws ClassNotFoundException
	{
		FSocket.SocksAccept(FOwner.FOwner.TElSSHCustomForwarding$SocketTimeout$public$getter$474(), new TSBSocksAuthMethodChooseEvent(this, "SocksAuthMethodChoose", new Class[]{TObject.class, int[].class, TSBInteger.class}), new TSBSocksAuthPasswordEvent(this, "SocksAuthPassword", new Class[]{TObject.class, String.class, String.class}), new TSBSocksConnectEvent(this, "SocksConnect", new Class[]{TObject.class, String.class, int.class}), true, FResolveDynamicForwardingAddresses);
	}

	/**
	 * Returns without doing anything unless the session is a local-port-forwarding session, its
	 * component is a TElSSHLocalPortForwarding, and FDynForwardingTunnel is set. It must run after
	 * the SOCKS handshake, because it uses the FDynDestHost and FDynDestPort recorded by
	 * SocksConnect.
	 */
	final void ConnectLocalTunnel()
	{
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
			return;
		if (!(FOwner.FOwner instanceof TElSSHLocalPortForwarding))
			return;
		if (FDynForwardingTunnel == null)
			return;
		FOwner.FCS.Acquire();
		try
		{
			String RemoteHost = "";
			FDynForwardingTunnel.SetToHost(FDynDestHost);
			FDynForwardingTunnel.TElLocalPortForwardSSHTunnel$ToPort$public$setter$673(FDynDestPort);
			// When the component asks to report the client location, the socket's remote address
			// and Port value are passed to Open; otherwise the tunnel opens without them.
			if (!((TElSSHLocalPortForwarding)FOwner.FOwner).TElSSHLocalPortForwarding$ReportRealClientLocationToServer$public$getter$870())
				FDynForwardingTunnel.Open(this);
			else
			{
				RemoteHost = FSocket.GetRemoteAddress();
				int RemotePort = FSocket.TElSocket$Port$public$getter$262();
				FDynForwardingTunnel.Open(this, RemoteHost, RemotePort);
			}
		}
		finally
		{
			FOwner.FCS.Release();
		}
	}

	/**
	 * Sessions that are not for local port forwarding accept every request and leave AuthMethod
	 * unchanged. Otherwise the session's handler decides, starting from method 0 and not valid, so
	 * if the handler sets nothing the handshake is refused.
	 */
	final boolean SocksAuthMethodChoose(TObject Sender, int[] AuthMethods, TSBInteger AuthMethod)
	{
		boolean result;
		TElSSHLocalPortForwardingSession Session;
		int[] AMethod;
		boolean[] AValid;
		// work on a copy so the handler cannot alter the caller's array
		int[] methodsCopy = new int[AuthMethods != null ? AuthMethods.length : 0];
		system.fpc_copy_shallow_array(AuthMethods, methodsCopy, -1, -1);
		AuthMethods = methodsCopy;
		result = false;
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
		{
			result = true;
			return result;
		}
		Session = (TElSSHLocalPortForwardingSession)FOwner;
		AMethod = new int[]{0};
		AValid = new boolean[]{result};
		Session.DoConnectionSocksAuthMethodChoose(this, AuthMethods, AMethod, AValid);
		result = AValid[0];
		AuthMethod.Value = AMethod[0];
		return result;
	}

	/**
	 * Refuses unless a local-port-forwarding session's handler sets AValid to true.
	 */
	final boolean SocksAuthPassword(TObject Sender, String Username, String Password)
	{
		boolean result;
		TElSSHLocalPortForwardingSession Session;
		boolean[] AValid;
		result = false;
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
		{
			result = false;
			return result;
		}
		Session = (TElSSHLocalPortForwardingSession)FOwner;
		AValid = new boolean[]{result};
		Session.DoConnectionSocksAuthPassword(this, Username, Password, AValid);
		result = AValid[0];
		return result;
	}

	/**
	 * The destination is stored before the session type is checked, so FDynDestHost and
	 * FDynDestPort hold the last request even when it is refused. The answer defaults to false
	 * unless the session's handler approves.
	 */
	final boolean SocksConnect(TObject Sender, String DestHost, int DestPort)
	{
		boolean result;
		TElSSHLocalPortForwardingSession Session;
		boolean[] AValid;
		result = false;
		FDynDestHost = DestHost;
		FDynDestPort = DestPort;
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
		{
			result = false;
			return result;
		}
		Session = (TElSSHLocalPortForwardingSession)FOwner;
		AValid = new boolean[]{result};
		Session.DoConnectionSocksConnect(this, DestHost, DestPort, AValid);
		result = AValid[0];
		return result;
	}

	/**
	 * Value must not be null, because its state is read at once. The mapping below decides whether
	 * the loop starts with the socket active, establishing or closed.
	 */
	public final void SetSocket(TElSocket Value)
	{
		FCS.Acquire();
		try
		{
			FSocket = Value;
			// map the TElSocket state onto the forwarding socket state
			if (FSocket.TElSocket$State$public$getter$239() == 4)
				FSocketState = TSBSSHForwardingSocketState.fssActive;
			else if (FSocket.TElSocket$State$public$getter$239() == 6)
				FSocketState = TSBSSHForwardingSocketState.fssEstablishing;
			else
				FSocketState = TSBSSHForwardingSocketState.fssClosed;
		}
		finally
		{
			FCS.Release();
		}
	}

	protected final TElSSHTunnelConnection TElSSHForwardedConnection$Connection$protected$getter$1272()
	{
		return FConnection;
	}

	/**
	 * Value must not be null. The OnData handler is bound by method name to OnConnectionData, and
	 * the channel is then marked active so the loop starts sending channel data.
	 */
	protected final void SetConnection(TElSSHTunnelConnection Value) throws ClassNotFoundException
	{
		FCS.Acquire();
		try
		{
			FConnection = Value;
			FConnection.TElSSHTunnelConnection$OnData$public$setter$386(new TSSHDataEvent(this, "OnConnectionData", new Class[]{TObject.class, byte[].class}));
			FChannelState = TSBSSHForwardingChannelState.fcsActive;
		}
		finally
		{
			FCS.Release();
		}
	}

	/**
	 * Looked up afresh on each call, so a change of the component's FIntercept applies to the next
	 * event. It returns null when the session or its component is missing.
	 */
	protected final TElSSHForwardingIntercept GetIntercept()
	{
		TElSSHForwardingIntercept result;
		if ((FOwner == null) || (FOwner.FOwner == null))
			result = null;
		else
			result = FOwner.FOwner.FIntercept;
		return result;
	}

	/**
	 * Static so the loop can call it through the frame. It also leaves the intercept it fetched in
	 * frame.intercept.
	 */
	public static final void socketClose(ExecuteFrame frame)
	{
		frame.intercept = frame.conn.GetIntercept();
		if (frame.intercept != null)
			frame.intercept.SocketClose(frame.conn);
	}

	/**
	 * Holds the running connection and the last intercept fetched for the duration of one _Execute
	 * call.
	 */
	public static class ExecuteFrame
	{
		TElSSHForwardedConnection conn;
		TElSSHForwardingIntercept intercept;
	}

	protected void Execute()
	{
		ExecuteFrame newFrame = new ExecuteFrame();
		_Execute(newFrame);
	}
	/**
	 * Body of the forwarding thread: optional setup, the relay loop, shutdown of whichever side is
	 * still active, then cleanup.
	 */
	private void _Execute(ExecuteFrame frame)
	{
		byte[] buffer;
		byte[] sendSpool;
		int sendSpoolOffset;
		int sendSpoolSize;
		int read;
		int sent;
		int lastActivityTick;
		int lastKeepAliveTick;
		int currTick;
		boolean changed;
		boolean sendDone;
		int sleepDelay;
		int waitDelay;
		int counterThreshold;
		int counter;
		boolean forcedTerminating;
		frame.conn = this;
		frame.intercept = null;
		buffer = new byte[0];
		sendSpool = new byte[0];
		read = 0;
		sent = 0;
		sleepDelay = 0;
		waitDelay = 0;
		counterThreshold = 0;
		counter = 0;
		// If this connect fails, both states are set to closed. The while condition is then false
		// at once, and the thread goes straight to cleanup. A DNSSEC error is first reported
		// through OnDNSError.
		if (frame.conn.FEstablishSocketConnection && (frame.conn.FHost != null && frame.conn.FHost.length() > 0))
		{
			frame.conn.FSocket = new TElSocket();
			try
			{
				frame.conn.FSocket.SetSocketType(0);
				frame.conn.FSocket.TElSocket$OnDNSKeyNeeded$public$setter$364(new TSBDNSKeyNeededEvent(frame.conn, "OnDNSKeyNeeded", new Class[]{TObject.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class, boolean[].class}));
				frame.conn.FSocket.TElSocket$OnDNSKeyValidate$public$setter$368(new TSBDNSKeyValidateEvent(frame.conn, "OnDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, boolean[].class}));
				frame.conn.FSocket.TElSocket$OnDNSResolve$public$setter$372(new TSBDNSResolveEvent(frame.conn, "OnDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
				frame.conn.ConnectViaSocket();
			}
			catch (Throwable e)
			{
				if (e instanceof EElDNSSECError)
					frame.conn.OnDNSError(((EElDNSSECError)e).EObnoRixError$ErrorCode$public$getter$110());
				frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosed;
				frame.conn.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
			}
		}
		// A failed SOCKS handshake or tunnel open likewise marks both sides closed and skips the
		// loop.
		if (frame.conn.FUseDynamicForwarding)
		{
			try
			{
				frame.conn.PerformSocksNegotiation();
				frame.conn.ConnectLocalTunnel();
			}
			catch (Throwable e)
			{
				frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosed;
				frame.conn.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
			}
		}
		// Priority ordinals 0 and 1 give a 10 sleep and a 0 receive wait, with thresholds of 1000
		// and 2000 passes. Any other ordinal leaves all three at 0, so the loop calls Sleep(0) on
		// every pass.
		switch (frame.conn.FOwner.FOwner.FPriority.fpcOrdinal())
		{
			case 0:
				sleepDelay = 10;
				waitDelay = 0;
				counterThreshold = 1000;
				break;
			case 1:
				sleepDelay = 10;
				waitDelay = 0;
				counterThreshold = 2000;
				break;
		}
		// 128000-byte work buffers cap each socket receive and each channel send chunk.
		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[128000], false, true);
		sendSpool = (byte[])system.fpc_setlength_dynarr_generic(sendSpool, new byte[128000], false, true);
		sendSpoolOffset = 0;
		sendSpoolSize = 0;
		counter = 0;
		// Ticks are cut to int. The idle test below masks them back to unsigned 32-bit values
		// before subtracting.
		lastKeepAliveTick = (int)SBUtils.GetTickCount();
		lastActivityTick = lastKeepAliveTick;
		// Runs until the thread is terminated or both sides are closed, so one open side keeps the
		// loop alive to flush or close it.
		while ((!frame.conn.TElThread$Terminated$public$getter$39()) && ((frame.conn.FSocketState != TSBSSHForwardingSocketState.fssClosed) || (frame.conn.FChannelState != TSBSSHForwardingChannelState.fcsClosed)))
		{
			changed = false;
			// exchange data with the socket
			if (frame.conn.FSocketState == TSBSSHForwardingSocketState.fssActive)
			{
				if (frame.conn.FSocket.TElSocket$State$public$getter$239() == 4)
					try
					{
						// Back-pressure: no socket reads while MAX_CACHE_SIZE (262144) bytes or
						// more wait for the channel. Sending to the socket below still goes on.
						if (frame.conn.FChannelBufferLen < MAX_CACHE_SIZE)
						{
							if (frame.conn.FSocket.CanReceive(waitDelay))
							{
								byte[][] bufferRef = new byte[][]{buffer};
								int[] readRef = new int[]{read};
								frame.conn.FSocket.Receive(bufferRef, buffer != null ? buffer.length : 0, readRef);
								buffer = bufferRef[0];
								read = readRef[0];
								// A receive of 0 or fewer bytes ends the socket side: the state
								// becomes closed, the socket is closed and the intercept is
								// notified.
								if (read <= 0)
								{
									frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosed;
									frame.conn.FSocket.Close(true);
									socketClose(frame);
								}
								else
								{
									// An intercept gets a copy of exactly the bytes read; without
									// one, they are queued for the channel.
									frame.intercept = frame.conn.GetIntercept();
									if (frame.intercept != null)
										frame.intercept.SocketRead(frame.conn, SBUtils.CloneBuffer(buffer, 0, read));
									else
										frame.conn.WriteToChannelBuffer(buffer, 0, read);
								}
								frame.conn.FReceivedFromSocket += read;
								changed = true;
							}
						}
						// The spool holds bytes already taken from FSocketBuffer but not yet sent.
						// It is refilled only once it is used up, so a partial send resumes at
						// sendSpoolOffset and the order is kept.
						if ((sendSpoolOffset < sendSpoolSize) || (!frame.conn.FSocketBufferEmpty))
						{
							// Repeats until the socket is no longer active, the socket's state is
							// no longer 4, a refill returns 0 bytes, or channel data is waiting to
							// go out.
							do
							{
								if (sendSpoolSize <= sendSpoolOffset)
								{
									read = frame.conn.ReadFromSocketBuffer(sendSpool, 0, sendSpool != null ? sendSpool.length : 0);
									sendSpoolOffset = 0;
									sendSpoolSize = read;
								}
								if (sendSpoolSize > sendSpoolOffset)
								{
									int left;
									int ptr;
									int sendCounter;

									sendCounter = 0;
									left = sendSpoolSize - sendSpoolOffset;
									ptr = sendSpoolOffset;
									read = left;
									// Each attempt waits on CanSend(100). When the socket is not
									// ready, the loop sleeps 100 and counts a miss, and after 11
									// misses it stops with the unsent rest still in the spool.
									while (left > 0)
									{
										if (frame.conn.FSocket.CanSend(100))
										{
											int[] sentRef = new int[]{sent};
											frame.conn.FSocket.Send(sendSpool, ptr, left, sentRef);
											sent = sentRef[0];
											if (sent <= 0)
											{
												frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosed;
												frame.conn.FSocket.Close(true);
												socketClose(frame);
												break;
											}
											ptr += sent;
											left -= sent;
											frame.conn.FSentToSocket += sent;
											sendSpoolOffset += sent;
										}
										else
										{
											SBThreading.Sleep(100);
											sendCounter++;
										}
										if (sendCounter > 10)
											break;
									}
									changed = true;
								}
							}
							while (!((frame.conn.FSocketState != TSBSSHForwardingSocketState.fssActive) || (frame.conn.FSocket.TElSocket$State$public$getter$239() != 4) || (read == 0) || (frame.conn.FChannelBufferLen > 0)));
						}
					}
					catch (Throwable e)
					{
						frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosed;
						changed = true;
						socketClose(frame);
					}
			}
			if (frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsActive)
			{
				if (frame.conn.FChannelBufferLen > 0)
				{
					boolean canSend;
					// CanSend is checked under the owner's lock because FConnection can be
					// replaced or cleared from outside this thread.
					frame.conn.FOwner.FCS.Acquire();
					try
					{
						canSend = (frame.conn.FConnection != null) && frame.conn.FConnection.CanSend();
					}
					finally
					{
						frame.conn.FOwner.FCS.Release();
					}
					if (canSend)
					{
						while (true)
						{
							// Drains the channel buffer in chunks of up to 128000 bytes until
							// ReadFromChannelBuffer returns 0.
							read = frame.conn.ReadFromChannelBuffer(buffer, 0, buffer != null ? buffer.length : 0);
							if (read > 0)
							{
								sendDone = false;
								// Retries a chunk every sleepDelay until it is sent, the thread is
								// terminated or the channel leaves the active state. Only a chunk
								// that was actually sent is added to FSentToChannel.
								while ((!sendDone) && (!frame.conn.TElThread$Terminated$public$getter$39()) && (frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsActive))
								{
									frame.conn.FOwner.FCS.Acquire();
									try
									{
										if ((frame.conn.FConnection != null) && (frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsActive))
										{
											frame.conn.FConnection.SendData(buffer, 0, read);
											sendDone = true;
										}
									}
									finally
									{
										frame.conn.FOwner.FCS.Release();
									}
									if (!sendDone)
										SBThreading.Sleep(sleepDelay);
								}
								if (sendDone)
									frame.conn.FSentToChannel += read;
								changed = true;
							}
							if (read == 0)
								break;
						}
					}
				}
			}
			frame.conn.FCS.Acquire();
			try
			{
				// Read under FCS because StartTermination sets these flags from another thread.
				forcedTerminating = frame.conn.FTerminating && (!frame.conn.FFlushCachedData);
			}
			finally
			{
				frame.conn.FCS.Release();
			}
			// Closes the socket once the channel is closing or closed and nothing is left to write
			// to the socket, or at once when a forced termination is under way.
			if ((frame.conn.FSocketState == TSBSSHForwardingSocketState.fssActive) && (frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsClosing || frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsClosed) && ((frame.conn.FSocketBuffer != null ? frame.conn.FSocketBuffer.length : 0) == 0 || forcedTerminating))
			{
				changed = true;
				frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosing;
				frame.conn.FSocket.Close(true);
				socketClose(frame);
			}
			else if ((frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsActive) && (frame.conn.FSocketState == TSBSSHForwardingSocketState.fssClosing || frame.conn.FSocketState == TSBSSHForwardingSocketState.fssClosed) && (frame.conn.FChannelBufferLen == 0))
			{
				frame.conn.FOwner.FCS.Acquire();
				try
				{
					changed = true;
					if (frame.conn.FConnection != null)
					{
						frame.conn.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
						frame.conn.FConnection.Close(true);
					}
				}
				finally
				{
					frame.conn.FOwner.FCS.Release();
				}
			}
			else if (frame.conn.FSocketState == TSBSSHForwardingSocketState.fssClosing)
			{
				// A closing socket counts as closed once its own state is no longer 4.
				if (frame.conn.FSocket.TElSocket$State$public$getter$239() != 4)
				{
					changed = true;
					frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosed;
					socketClose(frame);
				}
			}
			currTick = (int)SBUtils.GetTickCount();
			// Activity resets both the keep-alive timer and the idle timer, and tells the session
			// to refresh this connection.
			if (changed)
			{
				frame.conn.FOwner.RefreshConnection(frame.conn);
				lastKeepAliveTick = currTick;
				lastActivityTick = currTick;
			}
			else
				{
				// Example: a period of 30000, a last keep-alive at tick 1000 and a current tick of
				// 31500 give 30500 > 30000, so a keep-alive goes out on the still-active channel.
				if (frame.conn.TElSSHForwardedConnection$KeepAlivePeriod$public$getter$1331() > 0)
					if (currTick - lastKeepAliveTick > frame.conn.TElSSHForwardedConnection$KeepAlivePeriod$public$getter$1331())
						if (frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsActive)
						{
							frame.conn.FOwner.FCS.Acquire();
							try
							{
								frame.conn.FOwner.FClient.SendKeepAlive(frame.conn.FConnection);
							}
							finally
							{
								frame.conn.FOwner.FCS.Release();
							}
							lastKeepAliveTick = (int)SBUtils.GetTickCount();
						}
				if (frame.conn.FAutoAdjustPriority)
				{
					// the longer the connection has been idle, the longer the sleep
					int level;
					level = 3 + 1;
					do
					{
						level--;
						// Scans from level 3 down and uses the first threshold below the idle
						// time. Idle 2000 skips 6400 and 3200, matches 1600 and sleeps 200. Idle
						// 500 matches nothing and does not sleep.
						if (INACTIVITY_THRESHOLDS[level] < (currTick & 0xFFFFFFFFL) - (lastActivityTick & 0xFFFFFFFFL))
						{
							SBThreading.Sleep(INACTIVITY_SLEEP_PERIODS[level]);
							break;
						}
					}
					while (!(level <= 0));
				}
			}
			// Called on every pass, whether or not anything moved.
			frame.conn.FOwner.DoConnectionWork(frame.conn);
			counter++;
			// Sleeps sleepDelay once every counterThreshold + 1 passes: with a threshold of 1000,
			// on the 1001st pass. A threshold of 0 sleeps on every pass.
			if (counterThreshold == 0 || counterThreshold < counter)
			{
				counter = 0;
				SBThreading.Sleep(sleepDelay);
			}
		}
		// After termination, an active socket is closed and an active channel is closed with
		// false, not the true used inside the loop.
		if (frame.conn.TElThread$Terminated$public$getter$39())
		{
			if (frame.conn.FSocketState == TSBSSHForwardingSocketState.fssActive)
			{
				frame.conn.FSocketState = TSBSSHForwardingSocketState.fssClosing;
				frame.conn.FSocket.Close(true);
				socketClose(frame);
			}
			if (frame.conn.FChannelState == TSBSSHForwardingChannelState.fcsActive)
			{
				frame.conn.FOwner.FCS.Acquire();
				try
				{
					if (frame.conn.FConnection != null)
					{
						frame.conn.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
						frame.conn.FConnection.Close(false);
					}
				}
				finally
				{
					frame.conn.FOwner.FCS.Release();
				}
			}
		}
		buffer = new byte[0];
		// Replacing OnData with an empty event stops later channel data from reaching this object.
		// Removal from the session list is the last step.
		frame.conn.FCS.Acquire();
		try
		{
			if (frame.conn.FConnection != null)
				frame.conn.FConnection.TElSSHTunnelConnection$OnData$public$setter$386(new TSSHDataEvent());
		}
		finally
		{
			frame.conn.FCS.Release();
		}
		frame.conn.FOwner.RemoveConnectionFromList(frame.conn);
	}

	/**
	 * Marks the channel closed and detaches its handler. The loop then closes the socket once the
	 * socket buffer has drained, or at once on a forced termination.
	 */
	protected final void ConnClosed()
	{
		FCS.Acquire();
		try
		{
			FChannelState = TSBSSHForwardingChannelState.fcsClosed;
			if (FConnection != null)
				FConnection.TElSSHTunnelConnection$OnData$public$setter$386(new TSSHDataEvent());
			FConnection = null;
			TElSSHForwardingIntercept Intercept = GetIntercept();
			if (Intercept != null)
				Intercept.ChannelClose(this);
		}
		finally
		{
			FCS.Release();
		}
	}

	protected final boolean TElSSHForwardedConnection$EstablishSocketConnection$protected$getter$1256()
	{
		return FEstablishSocketConnection;
	}

	protected final void TElSSHForwardedConnection$EstablishSocketConnection$protected$setter$1257(boolean __fpc_newval__)
	{
		FEstablishSocketConnection = __fpc_newval__;
	}

	protected final String TElSSHForwardedConnection$Host$protected$getter$1260()
	{
		String result = "";
		result = FHost;
		return result;
	}

	protected final void TElSSHForwardedConnection$Host$protected$setter$1261(String __fpc_newval__)
	{
		FHost = __fpc_newval__;
	}

	protected final int TElSSHForwardedConnection$Port$protected$getter$1264()
	{
		return FPort;
	}

	protected final void TElSSHForwardedConnection$Port$protected$setter$1265(int __fpc_newval__)
	{
		FPort = __fpc_newval__;
	}

	protected final boolean TElSSHForwardedConnection$UseOwnerProxySettings$protected$getter$1268()
	{
		return FUseOwnerProxySettings;
	}

	protected final void TElSSHForwardedConnection$UseOwnerProxySettings$protected$setter$1269(boolean __fpc_newval__)
	{
		FUseOwnerProxySettings = __fpc_newval__;
	}

	protected final boolean GetEstablishSocketConnection()
	{
		return FEstablishSocketConnection;
	}

	protected final void SetEstablishSocketConnection(boolean Value)
	{
		FEstablishSocketConnection = Value;
	}

	protected final String GetHost()
	{
		String result = "";
		result = FHost;
		return result;
	}

	protected final void SetHost(String Value)
	{
		FHost = Value;
	}

	protected final int GetPort()
	{
		return FPort;
	}

	protected final void SetPort(int Value)
	{
		FPort = Value;
	}

	protected final boolean GetUseOwnerProxySettings()
	{
		return FUseOwnerProxySettings;
	}

	protected final void SetUseOwnerProxySettings(boolean Value)
	{
		FUseOwnerProxySettings = Value;
	}

	protected final TElSSHTunnelConnection GetConnection()
	{
		return FConnection;
	}

	/**
	 * Passes true to the TElThread constructor, the argument the other constructor forwards as
	 * CreateSuspended. Both states start as establishing, auto-adjust and cache flushing are on,
	 * and keep-alives are off.
	 */
	public TElSSHForwardedConnection(TElSSHForwardingSession Owner)
	{
		super(true);
		this.FOwner = Owner;
		this.FSharedResource = new TElSharedResource();
		FChannelBuffer = new byte[0];
		this.FChannelBufferLen = 0;
		FSocketBuffer = new byte[0];
		this.FSocketBufferEmpty = true;
		this.FReceivedFromSocket = 0;
		this.FReceivedFromChannel = 0;
		this.FSentToSocket = 0;
		this.FSentToChannel = 0;
		this.FSocketState = TSBSSHForwardingSocketState.fssEstablishing;
		this.FChannelState = TSBSSHForwardingChannelState.fcsEstablishing;
		this.FCS = new TElCriticalSection();
		this.FEstablishSocketConnection = false;
		this.FHost = "";
		this.FPort = 0;
		this.FUseOwnerProxySettings = false;
		this.FAutoAdjustPriority = true;
		this.FKeepAlivePeriod = 0;
		this.FFlushCachedData = true;
		this.FTerminating = false;
		this.FUseDynamicForwarding = false;
		this.FDynForwardingTunnel = null;
	}

	/**
	 * Frees the socket, the lock and the shared resource and leaves the fields null. Any later
	 * call that takes FCS or FSharedResource would then fail, so destroy only after _Execute has
	 * returned.
	 */
	public void Destroy()
	{
		if (FSocket != null)
		{
			Object[] socketRef = new Object[]{FSocket};
			SBUtils.FreeAndNil(socketRef);
			FSocket = (TElSocket)socketRef[0];
		}
		Object[] csRef = new Object[]{FCS};
		SBUtils.FreeAndNil(csRef);
		FCS = (TElCriticalSection)csRef[0];
		Object[] sharedResourceRef = new Object[]{FSharedResource};
		SBUtils.FreeAndNil(sharedResourceRef);
		FSharedResource = (TElSharedResource)sharedResourceRef[0];
		super.Destroy();
	}

	// idle time after which the loop sleeps for the matching period
	private static final int[] INACTIVITY_THRESHOLDS = new int[4];
	/**
	 * Sleep periods of 10, 200, 400 and 500, chosen by the same index as the matching inactivity
	 * threshold.
	 */
	private static final int[] INACTIVITY_SLEEP_PERIODS = new int[4];
	// receiving from the socket pauses while this much channel data is pending
	private static int MAX_CACHE_SIZE;

	private static void initTypedConsts()
	{
		// 64 * 1024 * 4 = 262144 bytes of pending channel data before socket reads pause.
		MAX_CACHE_SIZE = 64 * 1024 * 4;
		INACTIVITY_THRESHOLDS[0] = 800;
		INACTIVITY_THRESHOLDS[1] = 1600;
		INACTIVITY_THRESHOLDS[2] = 3200;
		INACTIVITY_THRESHOLDS[3] = 6400;
		INACTIVITY_SLEEP_PERIODS[0] = 10;
		INACTIVITY_SLEEP_PERIODS[1] = 2000 / 10;
		INACTIVITY_SLEEP_PERIODS[2] = 4000 / 10;
		INACTIVITY_SLEEP_PERIODS[3] = 5000 / 10;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		initTypedConsts();
		fpc_init_typed_consts_helper();
	}

	/**
	 * Unlike the Owner constructor, this creates no lock, shared resource or buffers, and sets no
	 * owner.
	 */
	public TElSSHForwardedConnection() 
	{
	}

	public TElSSHForwardedConnection(boolean CreateSuspended) 
	{
		super(CreateSuspended);
	}

	public static TElSSHForwardedConnection Create__fpcvirtualclassmethod__(Class cls, boolean CreateSuspended)
	{
		return new TElSSHForwardedConnection(CreateSuspended);
	}
	/**
	 * Reaches Create__fpcvirtualclassmethod__ by name through CreatePv, using classHandle as the
	 * target the method is looked up on.
	 */
	public static TElSSHForwardedConnection Create(final Class classHandle, final boolean CreateSuspended)
	{
		return new CreatePv(classHandle, "Create__fpcvirtualclassmethod__").invoke(CreateSuspended);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast makes the compiler treat any Throwable as unchecked. The method
		// always throws, and its return type lets callers write throw sneakyThrow(e).
		throw (T)thrown;
	}

	/**
	 * Wraps a method found by name with the parameter types (Class, boolean). invoke casts
	 * whatever the call returns to this class.
	 */
	private static final class CreatePv extends FpcBaseProcVarType
	{
		public CreatePv(Object inst, String methodName)
		{
			super(inst, methodName, new Class[]{Class.class, boolean.class});
		}

		public CreatePv(TMethod meth)
		{
			super(meth);
		}

		public CreatePv() {}

		public final TElSSHForwardedConnection invoke(boolean CreateSuspended)
		{
			return (TElSSHForwardedConnection)invokeObjectFunc(new Object[]{CreateSuspended});
		}
	}
}
