/*
 * Implements the client side of an SSH session: it holds per-connection SSH1 and SSH2 state, reads
 * raw bytes into a growing input buffer, and exposes settings and event handlers through
 * getter/setter pairs. Open resets all session state for a fresh handshake, DataAvailable is then
 * called whenever transport data arrives and hands full chunks to AnalyseBuffer, and Close or
 * Destroy end the session. Every public operation that touches session state first takes the
 * shared resource as a writer and releases it in a finally block, so calls from different threads
 * are serialised.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TZlibContext;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TRSAParams;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSH1Params;
import ObnoRix.SSHCommon.TSSH1State;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{
	protected String									FServerCloseReason;
	protected byte[]									FServerSoftwareName;
	protected TSSHClientState							FClientState;
	protected TSBSSHAuthOrder							FAuthOrder;
	protected TRSAParams								FSSH1ServerRSAParams;
	protected TRSAParams								FSSH1HostRSAParams;

	protected TSSH1Params							FSSH1Params;
	protected TSSH1State							FSSH1State;

	/**
	 * Separate cipher objects and key material for each direction, three of each, for SSH1. They
	 * start as null and are created elsewhere; Destroy frees only the ones that are non-null.
	 */
	protected TElSymmetricCrypto						FSSH1InputCrypto;
	protected TElSymmetricCrypto						FSSH1InputCrypto2;
	protected TElSymmetricCrypto						FSSH1InputCrypto3;
	protected TElSymmetricCrypto						FSSH1OutputCrypto;
	protected TElSymmetricCrypto						FSSH1OutputCrypto2;
	protected TElSymmetricCrypto						FSSH1OutputCrypto3;
	protected TElSymmetricKeyMaterial					FSSH1InputKey;
	protected TElSymmetricKeyMaterial					FSSH1InputKey2;
	protected TElSymmetricKeyMaterial					FSSH1InputKey3;
	protected TElSymmetricKeyMaterial					FSSH1OutputKey;
	protected TElSymmetricKeyMaterial					FSSH1OutputKey2;
	protected TElSymmetricKeyMaterial					FSSH1OutputKey3;
	/**
	 * Both start at -1 in the constructor and are reset to -1 by every Open, so no SSH1 message
	 * has been recorded yet at the start of a session.
	 */
	protected int										FSSH1ClientLastMessage;
	protected int										FSSH1ServerLastMessage;
	protected TZlibContext								FSSH1CompressionCtx;
	protected TZlibContext								FSSH1DecompressionCtx;
	protected String									FErrorString;
	protected TSBSSHCertAuthMode						FCertAuthMode;
	/**
	 * Flags set while the server is analysed. Open clears every one of them, so one server's
	 * settings never carry over to the next connection.
	 */
	protected boolean									FIsTectia;
	protected boolean									FIsFreeSSHD;
	protected boolean									FIsFreSSH;
	protected boolean									FIsTectiaExtremeSwitch;
	protected boolean									FIsOpenSSH;
	protected boolean									FIsPMPServer;
	protected boolean									FIsZServer;
	protected boolean									FWrkArdCerts;
	/**
	 * Set to 262144 by the constructor and changed only through its setter.
	 */
	protected int										FMaxSSHPacketSize;

	//handlers
	protected TSSHPrivateKeyNeededEvent				FOnPrivateKeyNeeded;
	protected TSSHCommandExecutionEvent				FOnSendCommandRequest;
	protected TSSHPasswordChangeRequestEvent			FOnPasswordChangeRequest;

	protected ArrayList									FRequestedRemoteForwardings;
	protected boolean									FAutoAdjustCiphers;
	/**
	 * Either flag being true means zlib contexts are live. Open and Destroy both call FinalizeZlib
	 * in that case before the contexts are dropped or reused.
	 */
	protected boolean										FSSH1ZlibInitialized, FSSH2ZlibInitialized;
	protected boolean									FRenegotiating;
	protected boolean									FKexInitSent;

	protected String										FKbdIntName;									//During keyboard interactive authentication
	protected String										FKbdIntInstruction;							//During keyboard interactive authentication
	protected boolean										FRequestPasswordChange;
	protected boolean										FPasswordChangeRequested;
	/**
	 * Starts at 1 in the constructor and is not changed by Open.
	 */
	protected int												FAuthAttempts;
	//array of authentication types and their priorities
	protected int[]										FAuthPriorities;

	protected int										FDefaultWindowSize;						//default window size

	protected int										FMinWindowSize;                         //minimal window size
	protected boolean									FForwardKexinit;
/**
 * Allocates the parameter and event holders first, because the lines after it write into
 * FSSH1ServerRSAParams and FSSH1HostRSAParams and would fail on null.
 */
public TElSSHClient()
{
	FSSH1ServerRSAParams = new TRSAParams();
	FSSH1HostRSAParams = new TRSAParams();
	FSSH1Params = new TSSH1Params();
	FSSH1CompressionCtx = new TZlibContext();
	FSSH1DecompressionCtx = new TZlibContext();

	FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
	FOnSendCommandRequest = new TSSHCommandExecutionEvent();
	FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();

	FAuthenticationTypes = 22;
	// SBMath.LCreate returns the new big integer through a one-element array, so each modulus and
	// exponent gets its own array and its own instance.
	TLInt[] lintRef = new TLInt[1];
	SBMath.LCreate(lintRef);
	FSSH1ServerRSAParams.Modulus = lintRef[0];
	lintRef = new TLInt[1];
	SBMath.LCreate(lintRef);
	FSSH1ServerRSAParams.PublicExponent = lintRef[0];

	lintRef = new TLInt[1];
	SBMath.LCreate(lintRef);
	FSSH1HostRSAParams.Modulus = lintRef[0];
	lintRef = new TLInt[1];
	SBMath.LCreate(lintRef);
	FSSH1HostRSAParams.PublicExponent = lintRef[0];

	FCloseIfNoActiveTunnels = false;
	FCertAuthMode = TSBSSHCertAuthMode.camAuto;
	FMaxSSHPacketSize = 262144;
	FRequestedRemoteForwardings = new ArrayList();
	FAutoAdjustCiphers = true;
	FSSH1ZlibInitialized = false;
	FSSH2ZlibInitialized = false;
	FRenegotiating = false;
	FRequestPasswordChange = false;
	FPasswordChangeRequested = false;
	FAuthAttempts = 1;
	// Resizes the priority table to five entries, indices 0 to 4, and the loop zeroes each of
	// them.
	FAuthPriorities = (int[]) system.fpc_setlength_dynarr_generic(FAuthPriorities, new int[4+1], false, true);
	for (var i = 0; i <= 4; i++)
	{
		FAuthPriorities[i] = 0;
	}
	FAuthOrder = TSBSSHAuthOrder.aoDefault;
	FMinWindowSize = 2048;
	FDefaultWindowSize = 2048000;
	FKexActive = false;
	FForwardKexinit = false;
	FSSH1InputCrypto = null;
	FSSH1InputCrypto2 = null;
	FSSH1InputCrypto3 = null;

	FSSH1InputKey = null;
	FSSH1InputKey2 = null;
	FSSH1InputKey3 = null;

	FSSH1OutputCrypto = null;
	FSSH1OutputCrypto2 = null;
	FSSH1OutputCrypto3 = null;

	FSSH1OutputKey = null;
	FSSH1OutputKey2 = null;
	FSSH1OutputKey3 = null;
}
/**
 * Releases owned objects through FreeAndNil, which takes a one-element array and writes the
 * cleared reference back into the field. super.Destroy runs last, after this class has released
 * its own resources.
 */
@Override
public void Destroy()
{
	Object[] objRef = {FRequestedRemoteForwardings};
	SBUtils.FreeAndNil(objRef);
	FRequestedRemoteForwardings = (ArrayList) objRef[0];

	if (FSSH1InputCrypto != null)
	{
		objRef = new Object[] {FSSH1InputCrypto};
		SBUtils.FreeAndNil(objRef);
		FSSH1InputCrypto = (TElSymmetricCrypto) objRef[0];
	}
	if (FSSH1InputCrypto2 != null)
	{
		objRef = new Object[] {FSSH1InputCrypto2};
		SBUtils.FreeAndNil(objRef);
		FSSH1InputCrypto2 = (TElSymmetricCrypto) objRef[0];
	}
	if (FSSH1InputCrypto3 != null)
	{
		objRef = new Object[] {FSSH1InputCrypto3};
		SBUtils.FreeAndNil(objRef);
		FSSH1InputCrypto3 = (TElSymmetricCrypto) objRef[0];
	}

	if (FSSH1InputKey != null)
	{
		objRef = new Object[] {FSSH1InputKey};
		SBUtils.FreeAndNil(objRef);
		FSSH1InputKey = (TElSymmetricKeyMaterial) objRef[0];
	}
	if (FSSH1InputKey2 != null)
	{
		objRef = new Object[] {FSSH1InputKey2};
		SBUtils.FreeAndNil(objRef);
		FSSH1InputKey2 = (TElSymmetricKeyMaterial) objRef[0];
	}
	if (FSSH1InputKey3 != null)
	{
		objRef = new Object[] {FSSH1InputKey3};
		SBUtils.FreeAndNil(objRef);
		FSSH1InputKey3 = (TElSymmetricKeyMaterial) objRef[0];
	}

	if (FSSH1OutputCrypto != null)
	{
		objRef = new Object[] {FSSH1OutputCrypto};
		SBUtils.FreeAndNil(objRef);
		FSSH1OutputCrypto = (TElSymmetricCrypto) objRef[0];
	}
	if (FSSH1OutputCrypto2 != null)
	{
		objRef = new Object[] {FSSH1OutputCrypto2};
		SBUtils.FreeAndNil(objRef);
		FSSH1OutputCrypto2 = (TElSymmetricCrypto) objRef[0];
	}
	if (FSSH1OutputCrypto3 != null)
	{
		objRef = new Object[] {FSSH1OutputCrypto3};
		SBUtils.FreeAndNil(objRef);
		FSSH1OutputCrypto3 = (TElSymmetricCrypto) objRef[0];
	}

	if (FSSH1OutputKey2 != null)
	{
		objRef = new Object[] {FSSH1OutputKey2};
		SBUtils.FreeAndNil(objRef);
		FSSH1OutputKey2 = (TElSymmetricKeyMaterial) objRef[0];
	}
	if (FSSH1OutputKey3 != null)
	{
		objRef = new Object[] {FSSH1OutputKey3};
		SBUtils.FreeAndNil(objRef);
		FSSH1OutputKey3 = (TElSymmetricKeyMaterial) objRef[0];
	}

	// Zlib struct finalization

	if (FSSH1ZlibInitialized || FSSH2ZlibInitialized)
	{
		// Zlib contexts are finalised only when one of the init flags shows they were set up.
		FinalizeZlib();
	}
	super.Destroy();
}

/**
 * Resets the client so a new handshake can start, whether the instance is new or was used for an
 * earlier connection. The outer catch hands any Throwable to rethrow$, so the method needs no
 * throws clause for the checked InterruptedException from Thread.sleep.
 */
public final void Open()
{
	try
	{
	// An EElLicenseError is thrown unless the license holds at least one of ltSSHC, ltSSHS or
	// ltSFTP.
	if (!SBUtils.GetLicense().contains(TSBLicenseType.ltSSHC) && 
		!SBUtils.GetLicense().contains(TSBLicenseType.ltSSHS) && 
		!SBUtils.GetLicense().contains(TSBLicenseType.ltSFTP))
	{
		throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	}
	if (SBUtils.GetVersion() != 0 ||
		system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
	{
	    	Thread.sleep(1000L);
	}

	// The whole reset runs under the write lock, so DataAvailable or a send can never see a
	// half-cleared session.
	GetSharedResource() .WaitToWrite();
	try
	{
		
		SBUtils.CheckLicenseKey();
		// Zlib from an earlier session is finalised before the flags and buffers are cleared.
		if (FSSH1ZlibInitialized || FSSH2ZlibInitialized)
		{
			FinalizeZlib();
		}
		FInBufferIndex = 0;
		// The first read asks for up to 255 bytes, with FInBufferIndex at 0.
		FInBufferNeeded = 255;
		FClientState = TSSHClientState.csBefore;
		FServerSoftwareName = new byte[0];
		FServerCloseReason = "";
		FLastError = 0;
		FSSH1State = TSSH1State.stNotEncrypted;
		FSSH2State = TSSH1State.stNotEncrypted;
		FLastChannelIndex = 0;
		ClearChannels();
		FSSH1ClientLastMessage = -1;
		FSSH1ServerLastMessage = -1;
		FSSH2ClientSequenceNumber = 0;
		FSSH2ServerSequenceNumber = 0;
		FSSH2Params.EncCSBlockSize = 0;
		FSSH2Params.EncSCBlockSize = 0;
		FSSH2AuthenticationPassed = false;
		FInSpool = new byte[0];
		FErrorString = "";
		FIsTectia = false;
		FIsFreeSSHD = false;
		FIsFreSSH = false;
		FIsTectiaExtremeSwitch = false;
		FIsOpenSSH = false;
		FIsPMPServer = false;
		FIsZServer = false;
		FWrkArdCerts = false;
		FKexInitSent = false;
		FRenegotiating = false;
		// Runs after the server flags are cleared, so the cipher setup never uses a flag left from
		// a previous server.
		ArrangeSymmetricCiphers();
		FKbdIntName = "";
		FKbdIntInstruction = "";
		FPasswordChangeRequested = false;
		FServerKey.Clear();
		FTotalBytesSent = 0L;
		FTotalBytesReceived = 0L;
		FKexActive = false;
	}
	finally
	{
	GetSharedResource() .Done();
	}
	}
	catch (Throwable e)
	{
		throw rethrow$(e);
	}
}
/**
 * PerformClose runs under the write lock and always gets the reason "Connection closed".
 */
@Override
public void Close(boolean Forced)
{
	GetSharedResource() .WaitToWrite();
	try
	{
		PerformClose(Forced, "Connection closed");
	}
	finally
	{
	GetSharedResource() .Done();
	}
}

/**
 * Called when the transport has data. It reads at most FInBufferNeeded bytes and appends them at
 * FInBufferIndex. AnalyseBuffer, which is expected to set the next FInBufferNeeded, runs once the
 * requested count is complete, or after any read while the client state has ordinal 0.
 */
public final void DataAvailable()
{
	byte[] tmpBuf= new byte[0];

	GetSharedResource() .WaitToWrite();
	try
	{
		// When FInBufferNeeded is 0 nothing is read and the call does nothing.
		if (FInBufferNeeded != 0)
		{
			if ((FInBuffer != null ? FInBuffer.length : 0) < FInBufferIndex + FInBufferNeeded)
			{
				// The buffer grows only to exactly FInBufferIndex + FInBufferNeeded, for example
				// index 100 and needed 155 give 255 bytes. A required total of 295936 or more
				// raises error 105 and closes the session instead of allocating.
				if (FInBufferIndex + FInBufferNeeded >= 295936)
				{
					DoError(105);
					CloseByError("Invalid MAC");
					return;
				}
				else
				{
					FInBuffer= (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[0+FInBufferIndex+FInBufferNeeded], false, true);					
				}
			}
			tmpBuf= (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[0+FInBufferNeeded], false, true);						
			byte[][] tmpBufRef = {tmpBuf};			
	int res;
			res = 0;
			int[] resRef = {res};
			// DoReceive fills tmpBuf through the array reference and reports the number of bytes
			// read in resRef, which may be less than requested.
			DoReceive(tmpBufRef, FInBufferNeeded, resRef);
			tmpBuf = tmpBufRef[0];
			res = resRef[0];
			SBUtils.Move(tmpBuf, 0, FInBuffer, FInBufferIndex, res);
			// A result of 0 or less leaves the index and the needed count unchanged, so the next
			// call asks for the same remainder again.
			if (res > 0)
			{
				FInBufferIndex += res;
				FInBufferNeeded -= res;
				// For example, 255 needed and 40 received leave 215 needed. AnalyseBuffer is not
				// called then unless the state ordinal is 0.
				if (FInBufferNeeded <= 0 || FClientState.fpcOrdinal() == 0)
				{
					AnalyseBuffer();
				}
			}
		}
	}
	finally
	{
	GetSharedResource() .Done();
	}
}
/**
 * Does nothing when the session is not active. Otherwise it starts a new key exchange by sending
 * KEXINIT under the write lock.
 */
@Override
public void RenegotiateCiphers()
{
	if (TElSSHClass$Active$public$getter$903())
	{
		GetSharedResource() .WaitToWrite();
		try
		{
			// FRenegotiating is set before the send, and FKexInitSent only after SSH2SendKexInit
			// returns, so an exception during the send leaves FKexInitSent unchanged.
			FRenegotiating = true;
			SSH2SendKexInit();
			FKexInitSent = true;
		}
		finally
		{
		GetSharedResource() .Done();
		}
	}
}
/**
 * Only for protocol version 2 on an active session. It sends a keep-alive channel request on the
 * remote channel of the given connection.
 */
public final void SendKeepAlive(TElSSHTunnelConnection Connection)
{
	if (TElSSHClient$Version$public$getter$375() == 2)
	{
		if (TElSSHClass$Active$public$getter$903())
		{
			int RemCh;
			TElSSHTunnelConnection Conn;
			GetSharedResource() .WaitToWrite();
			try
			{
				Conn = null;
				// With no connection given, the first channel whose local and remote numbers are
				// both not -1 is used. If there is none, nothing is sent.
				if (Connection == null)
				{
					// pick the first channel that is open on both sides
					for (var i = 0; i <= FChannels.GetCount() - 1; i++)
					{
						if (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetLocalChannel() != -1 && 
							((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetRemoteChannel() != -1)
						{
							Conn = (TElSSHTunnelConnection) (FChannels.GetElementByIndex(i));
							break;
						}
					}
				}
				else
				{
					Conn = Connection;
				}
				if (Conn != null)
				{
					RemCh = ((TElSSHClientTunnelConnection) Conn).GetRemoteChannel();
					SSH2SendChannelRequestKeepAlive(RemCh);
				}
			}
			finally
			{
			GetSharedResource() .Done();
			}
		}
	}
}
/**
 * Sends an SSH2 ignore message with an empty buffer, only when the version is 2 and the session is
 * active.
 */
public final void SendIgnore()
{
	if (TElSSHClient$Version$public$getter$375() == 2)
	{
		if (TElSSHClass$Active$public$getter$903())
		{
			GetSharedResource() .WaitToWrite();
			try
			{
				SSH2SendIgnore(SBUtils.EmptyBuffer());
			}
			finally
			{
			GetSharedResource() .Done();
			}
		}
	}
}
/**
 * Each getter below returns its field as it is, and each setter stores the value without any
 * check.
 */
public final short TElSSHClient$Version$public$getter$375(){ 
	short result = 0;
	result = FVersion;
return result;
 }
public final String TElSSHClient$ServerCloseReason$public$getter$378(){ 
	String result = "";
	result = FServerCloseReason;
return result;
 }
public final String TElSSHClient$ErrorString$public$getter$383(){ 
	String result = "";
	result = FErrorString;
return result;
 }
public final String TElSSHClient$KbdIntName$public$getter$386(){ 
	String result = "";
	result = FKbdIntName;
return result;
 }
public final String TElSSHClient$KbdIntInstruction$public$getter$389(){ 
	String result = "";
	result = FKbdIntInstruction;
return result;
 }
public final TSBSSHAuthOrder TElSSHClient$SSHAuthOrder$public$getter$396(){ 
	TSBSSHAuthOrder result;
	result = FAuthOrder;
return result;
 }
public final void TElSSHClient$SSHAuthOrder$public$setter$397(TSBSSHAuthOrder value){ 
	FAuthOrder = value;
 }
public final short TElSSHClient$Versions$public$getter$400(){ 
	short result = 0;
	result = FVersions;
return result;
 }
public final void TElSSHClient$Versions$public$setter$401(short value){ 
	FVersions = value;
 }
public final String TElSSHClient$ClientUserName$public$getter$404(){ 
	String result = "";
	result = FClientUserName;
return result;
 }
public final void TElSSHClient$ClientUserName$public$setter$405(String value){ 
	FClientUserName = value;
 }
public final String TElSSHClient$ClientHostName$public$getter$408(){ 
	String result = "";
	result = FClientHostName;
return result;
 }
public final void TElSSHClient$ClientHostName$public$setter$409(String value){ 
	FClientHostName = value;
 }
public final int TElSSHClient$DefaultWindowSize$public$getter$412(){ 
	int result = 0;
	result = FDefaultWindowSize;
return result;
 }
public final void TElSSHClient$DefaultWindowSize$public$setter$413(int value){ 
	FDefaultWindowSize = value;
 }
public final int TElSSHClient$MinWindowSize$public$getter$416(){ 
	int result = 0;
	result = FMinWindowSize;
return result;
 }
public final void TElSSHClient$MinWindowSize$public$setter$417(int value){ 
	FMinWindowSize = value;
 }
public final int TElSSHClient$MaxSSHPacketSize$public$getter$420(){ 
	int result = 0;
	result = FMaxSSHPacketSize;
return result;
 }
public final void TElSSHClient$MaxSSHPacketSize$public$setter$421(int value){ 
	FMaxSSHPacketSize = value;
 }
/**
 * Returns a new event object filled by fpcDeepCopy, so changing the returned object does not
 * change the handler stored in the client.
 */
public final TSSHPrivateKeyNeededEvent TElSSHClient$OnPrivateKeyNeeded$public$getter$446(){ 
	TSSHPrivateKeyNeededEvent result = null;
	result = new TSSHPrivateKeyNeededEvent();
	FOnPrivateKeyNeeded.fpcDeepCopy(result);
return result;
 }
/**
 * Copies into the existing handler object instead of replacing it, so the field is never null.
 * Passing null throws NullPointerException.
 */
public final void TElSSHClient$OnPrivateKeyNeeded$public$setter$447(TSSHPrivateKeyNeededEvent value){ 
	value.fpcDeepCopy(FOnPrivateKeyNeeded);
 }
public final TSSHCommandExecutionEvent TElSSHClient$OnSendCommandRequest$public$getter$450(){ 
	TSSHCommandExecutionEvent result = null;
	result = new TSSHCommandExecutionEvent();
	FOnSendCommandRequest.fpcDeepCopy(result);
return result;
 }
public final void TElSSHClient$OnSendCommandRequest$public$setter$451(TSSHCommandExecutionEvent value){ 
	value.fpcDeepCopy(FOnSendCommandRequest);
 }
public final TSSHPasswordChangeRequestEvent TElSSHClient$OnPasswordChangeRequest$public$getter$454(){ 
	TSSHPasswordChangeRequestEvent result = null;
	result = new TSSHPasswordChangeRequestEvent();
	FOnPasswordChangeRequest.fpcDeepCopy(result);
return result;
 }
public final void TElSSHClient$OnPasswordChangeRequest$public$setter$455(TSSHPasswordChangeRequestEvent value){ 
	value.fpcDeepCopy(FOnPasswordChangeRequest);
 }
public final TSBSSHCertAuthMode TElSSHClient$CertAuthMode$public$getter$460(){ 
	TSBSSHCertAuthMode result;
	result = FCertAuthMode;
return result;
 }
public final void TElSSHClient$CertAuthMode$public$setter$461(TSBSSHCertAuthMode value){ 
	FCertAuthMode = value;
 }
public final boolean TElSSHClient$AutoAdjustCiphers$public$getter$464(){ 
	boolean result = false;
	result = FAutoAdjustCiphers;
return result;
 }
}
