/*
 * Runs one SSH client session on its own thread. It opens a socket to the server the owner is
 * configured for, drives the SSH handshake over it, and then pumps incoming data and keep-alives
 * until the client goes inactive, an error flag is raised or the thread is terminated. The
 * client's callbacks are bound to the OnClient* methods, which push bytes through the socket or
 * relay notifications to the owner's event handlers. A relay stores its arguments in the FLast*
 * fields while holding FGuiCS, runs the matching Do* method, and reads any answer back from those
 * same fields. Settings flow from the owner into the client and socket before connecting, and
 * negotiated details flow back to the owner once the handshake ends.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCriticalSection;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBString;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The owner-taking constructor passes true to the thread base constructor, so Execute does not run
 * until the thread is started separately.
 */
public class TElSSHForwardingSession extends TElThread
{
    TSSHReceiveEvent FOnReceive;
    TSSHSendEvent FOnSend;
    /**
     * FLastKey through FLastByteArr2 are scratch slots shared by the relays and the Do* methods.
     * The relays write them only while holding FGuiCS, and the Do* methods read them inside that
     * same hold, so two relays cannot overwrite each other's arguments.
     */
    TElSSHKey FLastKey;
    /**
     * Its meaning depends on the relay that wrote it: an auth type, an error code, the value
     * passed to auth start, a DNS key tag or a resolve result.
     */
    int FLastInt;
    /**
     * Second integer slot, used for the DNS key algorithm or the DNS security status after
     * widening to an unsigned value.
     */
    int FLastInt2;
    TElStringList FLastStrList1;
    TElStringList FLastStrList2;
    boolean[] FLastBits;
    /**
     * Carries a boolean answer back from a handler, for example key accepted, private key
     * supplied, key valid or release key.
     */
    boolean FLastBool;
    String FLastStr1;
    String FLastStr2;
    TObject FLastObj;
    byte[] FLastByteArr1;
    byte[] FLastByteArr2;
    /**
     * Forwarded connections of this session, changed only while FConnListCS is held; Destroy waits
     * until it is empty.
     */
    ArrayList FConnections;
    TElSSHForwardedConnection FLastConn;
    TElSSHForwardingTunnel FLastFwdTunnel;
    /**
     * TElSSHTunnelState entries guarded by FStatesCS; CloseTunnel removes them and
     * ActiveTunnelsExist scans their FActive flags.
     */
    ArrayList FStates;
    TElCriticalSection FStatesCS;
    /**
     * Source of every setting copied in SetupSSHClient and ConnectViaSocket, and holder of the
     * event handlers the relays invoke.
     */
    protected TElSSHCustomForwarding FOwner;
    protected TElSSHClient FClient;
    /**
     * Transport for the SSH byte stream: OnClientSend writes to it and OnClientReceive reads from
     * it.
     */
    protected TElSocket FSocket;
    protected TElSSHTunnelList FTunnelList;
    protected String FUsername;
    protected String FPassword;
    protected int FForwardedPort;
    protected String FDestHost;
    protected int FDestPort;
    /**
     * Raised by send or receive failures, a client close, a fatal client error, a handshake
     * timeout, or the last active tunnel closing; both loops in Execute stop once it is set.
     */
    protected boolean FError;
    protected boolean FNonFatalError;
    protected int FLastNonFatalError;
    protected TSBSSHConnectionEvent FOnConnectionOpen;
    protected TSBSSHConnectionEvent FOnConnectionChange;
    protected TSBSSHConnectionEvent FOnConnectionRemove;
    /**
     * Held around every handler invocation, so at most one relay's handler runs at a time and its
     * FLast* slots stay intact.
     */
    protected TElCriticalSection FGuiCS;
    protected int FChannelCount;
    /**
     * Serializes the FClient calls in Execute's main loop (DataAvailable, SendIgnore) with
     * RenegotiateCiphers.
     */
    protected TElCriticalSection FCS;
    protected TElCriticalSection FConnListCS;
    protected String FKbdIntName;
    protected String FKbdIntInstruction;
    protected boolean FFlushCachedData;
    /**
     * Tick of the last successful send or receive; the keep-alive check in Execute measures idle
     * time from here.
     */
    protected int FLastActivityTick;
    /**
     * Copies the method reference and hands it to the thread base class's Synchronize, so the
     * caller's TThreadMethod object is not the one passed on.
     */
    protected final void MySynchronize(TThreadMethod Method)
    {
        TThreadMethod TempMethod = new TThreadMethod();
        Method.fpcDeepCopy(TempMethod);
        Synchronize(TempMethod);
    }

    /**
     * Invokes the copied method directly on the calling thread; ordering between handlers comes
     * only from the FGuiCS hold the callers take.
     */
    protected final void DoSynchronize(TThreadMethod Method)
    {
        TThreadMethod TempMethod = new TThreadMethod();
        Method.fpcDeepCopy(TempMethod);
        TempMethod.invoke();
    }

    /**
     * Host key check. It returns the handler's verdict, and false when no key-validate handler is
     * assigned, so the key is not accepted by default.
     */
    protected final boolean OnClientKeyValidate(TObject Sender, TElSSHKey ServerKey)
    {
        boolean Result = false;
        String ServerSoft;
        // The server software name is stored on the owner first, so a handler can already read it
        // there when it judges the key.
        if (FOwner != null)
        {
            ServerSoft = FClient.GetServerSoftwareName();
            FOwner.FServerSoftwareName = ServerSoft;
        }

        // A handler counts as assigned when its method.code is non-null; the relays below use the
        // same test before taking FGuiCS.
        if ((((TSSHKeyValidateEvent)FOwner.FOnKeyValidate).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastKey = ServerKey;
                // FLastBool starts as false for this call; DoKeyValidate then replaces it with the
                // handler's return value.
                FLastBool = false;
                DoSynchronize(new TThreadMethod(this, "DoKeyValidate", new Class[0]));
                Result = FLastBool;
            }
            finally
            {
                FGuiCS.Release();
            }

        }

        return Result;
    }

    protected final void OnClientAuthSuccess(TObject Sender)
    {
        if ((((TNotifyEvent)FOwner.FOnAuthenticationSuccess).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                DoSynchronize(new TThreadMethod(this, "DoAuthSuccess", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnClientAuthFailed(TObject Sender, int AuthType)
    {
        if ((((TSSHAuthenticationFailedEvent)FOwner.FOnAuthenticationFailed).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastInt = AuthType;
                DoSynchronize(new TThreadMethod(this, "DoAuthFailed", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    /**
     * Writes the whole buffer, looping on partial sends. For example, a 1000-byte buffer sent as
     * 600 then 400 moves Ptr 0 to 600 to 1000 while Size goes 1000 to 400 to 0.
     */
    protected final void OnClientSend(TObject Sender, byte[] Buffer)
    {
        int Sent = 0;
        int Ptr;
        int Size;
        try
        {
            // Data is written only while the socket state equals 4, the same state Execute's main
            // loop requires; in any other state the buffer is not sent.
            if (FSocket.TElSocket$State$public$getter$239() == 4)
            {
                Size = (Buffer != null) ? Buffer.length : 0;
                Ptr = 0;
                while (Size > 0)
                {
                    // When the socket is not writable within the CanSend wait, the loop yields and
                    // retries without consuming any bytes.
                    if (!FSocket.CanSend(200))
                    {
                        SBThreading.Sleep(0);
                        continue;
                    }

                    // The one-element array acts as an out parameter so Send can report the number
                    // of bytes it wrote.
                    int[] SentRef = new int[] {Sent};
                    FSocket.Send(Buffer, Ptr, Size, SentRef);
                    Sent = SentRef[0];
                    // A send that wrote nothing flags the session as failed and abandons the
                    // remaining bytes.
                    if (Sent == 0)
                    {
                        FError = true;
                        break;
                    }

                    Ptr += Sent;
                    Size -= Sent;
                }

                // The activity tick is refreshed after the loop, which also pushes the next
                // keep-alive further away.
                FLastActivityTick = (int)(SBUtils.GetTickCount());
            }

        }
        catch (java.lang.Throwable _ex)
        {
            // Exceptions are not passed back into the client; they only raise FError, which
            // Execute checks.
            FError = true;
        }

    }

    /**
     * Reads at most MaxSize bytes and returns the count. A nonzero error code, or a read of zero
     * bytes, raises FError, and the count is still returned.
     */
    protected final int OnClientReceive(TObject Sender, byte[] Buffer, int MaxSize)
    {
        int Result = 0;
        int Err;
        try
        {
            byte[][] BufferRef = new byte[][] {Buffer};
            int[] ResultRef = new int[] {Result};
            Err = FSocket.Receive(BufferRef, MaxSize, ResultRef);
            Buffer = BufferRef[0];
            Result = ResultRef[0];
            if (Err != 0)
            {
                FError = true;
            }
            else
            {
                if (Result == 0)
                {
                    FError = true;
                }

                // The tick is refreshed whenever Receive reports no error, even for a zero-byte
                // read.
                FLastActivityTick = (int)(SBUtils.GetTickCount());
            }

        }
        catch (java.lang.Throwable _ex)
        {
            FError = true;
        }

        return Result;
    }

    /**
     * A close from the client side needs no handler; raising FError is enough to end Execute's
     * loops.
     */
    protected final void OnClientClose(TObject Sender)
    {
        FError = true;
    }

    /**
     * The handler, when assigned, runs first; FError is raised afterwards whether or not a handler
     * exists, so a fatal error always ends the session.
     */
    protected final void OnClientError(TObject Sender, int ErrorCode)
    {
        if ((((TSSHErrorEvent)FOwner.FOnError).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastInt = ErrorCode;
                DoSynchronize(new TThreadMethod(this, "DoError", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

        FError = true;
    }

    /**
     * Reports the error through the same OnError handler as fatal errors, but does not raise
     * FError. FNonFatalError is set only when a handler is assigned.
     */
    protected final void OnClientNonFatalError(TObject Sender, int ErrorCode)
    {
        if ((((TSSHErrorEvent)FOwner.FOnError).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastInt = ErrorCode;
                DoSynchronize(new TThreadMethod(this, "DoError", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

            FNonFatalError = true;
        }

    }

    /**
     * Keyboard-interactive prompt. The handler receives the Prompts and Responses lists themselves
     * and can fill Responses in place, while Echo reaches it only as the private copy.
     */
    protected final void OnClientAuthKeyboard(TObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses)
    {
        // Echo is a value parameter: work on a private copy
        boolean[] EchoCopy = new boolean[Echo != null ? Echo.length : 0];
        system.fpc_copy_shallow_array(Echo, EchoCopy, -1, -1);
        Echo = EchoCopy;
        if ((((TSSHAuthenticationKeyboardEvent)FOwner.FOnAuthenticationKeyboard).method.code != null))
        {
            // The client's current name and instruction are cached on the session before the
            // handler runs.
            FKbdIntName = FClient.TElSSHClient$KbdIntName$public$getter$386();
            FKbdIntInstruction = FClient.TElSSHClient$KbdIntInstruction$public$getter$389();
            FGuiCS.Acquire();
            try
            {
                FLastStrList1 = Prompts;
                FLastStrList2 = Responses;
                FLastBits = Echo;
                DoSynchronize(new TThreadMethod(this, "DoAuthKeyboard", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnClientAuthStart(TObject Sender, int SupportedAuths)
    {
        if ((((TSSHAuthenticationStartEvent)FOwner.FOnAuthenticationStart).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastInt = SupportedAuths;
                DoSynchronize(new TThreadMethod(this, "DoAuthStart", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnClientAuthAttempt(TObject Sender, int AuthType, TObject AuthParam)
    {
        if ((((TSSHAuthenticationAttemptEvent)FOwner.FOnAuthenticationAttempt).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastInt = AuthType;
                FLastObj = AuthParam;
                DoSynchronize(new TThreadMethod(this, "DoAuthAttempt", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnClientBanner(TObject Sender, byte[] Text, byte[] Language)
    {
        if ((((TSSHBannerEvent)FOwner.FOnBanner).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastByteArr1 = Text;
                FLastByteArr2 = Language;
                DoSynchronize(new TThreadMethod(this, "DoBanner", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnClientDebugData(TObject Sender, byte[] Buffer)
    {
        if ((((TSSHDataEvent)FOwner.FOnDebugData).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastByteArr1 = Buffer;
                DoSynchronize(new TThreadMethod(this, "DoDebugData", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    /**
     * Returns the handler's answer about the private key, or false when no handler is assigned.
     */
    protected final boolean OnClientPrivateKeyNeeded(TObject Sender, TElSSHKey Key)
    {
        boolean Result = false;
        if ((((TSSHPrivateKeyNeededEvent)FOwner.FOnPrivateKeyNeeded).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastKey = Key;
                FLastBool = false;
                DoSynchronize(new TThreadMethod(this, "DoPrivateKeyNeeded", new Class[0]));
                Result = FLastBool;
            }
            finally
            {
                FGuiCS.Release();
            }

        }

        return Result;
    }

    protected final void OnClientCiphersNegotiated(TObject Sender)
    {
        if ((((TNotifyEvent)FOwner.FOnCiphersNegotiated).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                DoSynchronize(new TThreadMethod(this, "DoCiphersNegotiated", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    /**
     * Password change. The handler writes the new password into a fresh TSBString in
     * DoPasswordChangeRequest, and that value is copied back into NewPassword. With no handler,
     * NewPassword is left untouched and the result is false.
     */
    protected final boolean OnClientPasswordChangeRequest(TObject Sender, String Prompt, TSBString NewPassword)
    {
        boolean Result = false;
        if ((((TSSHPasswordChangeRequestEvent)FOwner.FOnPasswordChangeRequest).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastStr1 = Prompt;
                // FLastStr2 is filled from NewPassword here, but DoPasswordChangeRequest
                // overwrites it before it is copied back.
                FLastStr2 = TSBString.assign(NewPassword);
                FLastBool = false;
                DoSynchronize(new TThreadMethod(this, "DoPasswordChangeRequest", new Class[0]));
                TSBString.assign(FLastStr2).fpcDeepCopy(NewPassword);
                Result = FLastBool;
            }
            finally
            {
                FGuiCS.Release();
            }

        }

        return Result;
    }

    /**
     * The handler check reads the event through the owner's property getter. DoConnectionError
     * then passes the session, not the owner, as the sender.
     */
    protected final void OnConnectionError(TElSSHForwardedConnection Conn, int ErrorCode)
    {
        if ((((TSBSSHConnectionErrorEvent)FOwner.TElSSHCustomForwarding$OnConnectionError$public$getter$669()).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastConn = Conn;
                FLastInt = ErrorCode;
                DoSynchronize(new TThreadMethod(this, "DoConnectionError", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnDNSError(int ErrorCode)
    {
        if ((((TSSHErrorEvent)FOwner.FOnDNSError).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastInt = ErrorCode;
                DoSynchronize(new TThreadMethod(this, "DoDNSError", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    /**
     * Key tag and algorithm arrive as signed Java short and byte values and are widened to their
     * unsigned values. For example, a short of -1 becomes 65535 and a byte of -1 becomes 255;
     * DoDNSKeyNeeded narrows them back to the same bits.
     */
    protected final void OnDNSKeyNeeded(TObject Sender, String Owner, short _KeyTag, byte _Algorithm, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
    {
        int KeyTag = _KeyTag & 0xffff;
        short Algorithm = (short)(_Algorithm & 0xff);
        if ((((TSBDNSKeyNeededEvent)FOwner.TElSSHCustomForwarding$OnDNSKeyNeeded$public$getter$697()).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastStr1 = Owner;
                FLastInt = KeyTag;
                FLastInt2 = Algorithm;
                // Key and ReleaseKey are one-element in/out arrays: their current values go to the
                // handler, and whatever it leaves in FLastObj and FLastBool is written back.
                FLastObj = Key[0];
                FLastBool = ReleaseKey[0];
                DoSynchronize(new TThreadMethod(this, "DoDNSKeyNeeded", new Class[0]));
                Key[0] = (TElDNSPublicKeyRecord)(FLastObj);
                ReleaseKey[0] = FLastBool;
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    /**
     * Valid is an in/out array: the handler sees its current value and may change it, and the
     * change is written back.
     */
    protected final void OnDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)
    {
        if ((((TSBDNSKeyValidateEvent)FOwner.FOnDNSKeyValidate).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastObj = Key;
                FLastBool = Valid[0];
                DoSynchronize(new TThreadMethod(this, "DoDNSKeyValidate", new Class[0]));
                Valid[0] = FLastBool;
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void OnDNSResolve(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte _SecurityStatus)
    {
        // Security status is widened the same way as the algorithm above and narrowed back in
        // DoDNSResolve.
        short SecurityStatus = (short)(_SecurityStatus & 0xff);
        if ((((TSBDNSResolveEvent)FOwner.FOnDNSResolve).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastStr1 = HostName;
                FLastObj = Response;
                FLastInt = ResolveResult;
                FLastInt2 = SecurityStatus;
                DoSynchronize(new TThreadMethod(this, "DoDNSResolve", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    /**
     * DoOpen through DoConnectionError run inside DoSynchronize while FGuiCS is held. They invoke
     * the handler unconditionally, because their callers have already checked that it is assigned.
     */
    protected final void DoOpen()
    {
        ((TNotifyEvent)FOwner.FOnOpen).invoke(FOwner);
    }

    protected final void DoClose()
    {
        ((TNotifyEvent)FOwner.FOnClose).invoke(FOwner);
    }

    protected final void DoKeyValidate()
    {
        // The return value goes into FLastBool, where OnClientKeyValidate reads it once this
        // method returns.
        FLastBool = ((TSSHKeyValidateEvent)FOwner.FOnKeyValidate).invoke(FOwner, FLastKey);
    }

    protected final void DoAuthSuccess()
    {
        ((TNotifyEvent)FOwner.FOnAuthenticationSuccess).invoke(FOwner);
    }

    protected final void DoAuthFailed()
    {
        ((TSSHAuthenticationFailedEvent)FOwner.FOnAuthenticationFailed).invoke(FOwner, FLastInt);
    }

    protected final void DoAuthKeyboard()
    {
        ((TSSHAuthenticationKeyboardEvent)FOwner.FOnAuthenticationKeyboard).invoke(FOwner, FLastStrList1, FLastBits, FLastStrList2);
    }

    protected final void DoAuthStart()
    {
        ((TSSHAuthenticationStartEvent)FOwner.FOnAuthenticationStart).invoke(FOwner, FLastInt);
    }

    protected final void DoAuthAttempt()
    {
        ((TSSHAuthenticationAttemptEvent)FOwner.FOnAuthenticationAttempt).invoke(FOwner, FLastInt, FLastObj);
    }

    protected final void DoBanner()
    {
        ((TSSHBannerEvent)FOwner.FOnBanner).invoke(FOwner, FLastByteArr1, FLastByteArr2);
    }

    protected final void DoDebugData()
    {
        ((TSSHDataEvent)FOwner.FOnDebugData).invoke(FOwner, FLastByteArr1);
    }

    protected final void DoPrivateKeyNeeded()
    {
        FLastBool = ((TSSHPrivateKeyNeededEvent)FOwner.FOnPrivateKeyNeeded).invoke(FOwner, FLastKey);
    }

    protected final void DoCiphersNegotiated()
    {
        ((TNotifyEvent)FOwner.FOnCiphersNegotiated).invoke(FOwner);
    }

    /**
     * The handler fills a fresh TSBString. Its result and the text it left are passed back through
     * FLastBool and FLastStr2.
     */
    protected final void DoPasswordChangeRequest()
    {
        boolean R;
        TSBString PS = new TSBString();
        R = ((TSSHPasswordChangeRequestEvent)FOwner.FOnPasswordChangeRequest).invoke(FOwner, FLastStr1, PS);
        FLastStr2 = TSBString.assign(PS);
        FLastBool = R;
    }

    protected final void DoError()
    {
        ((TSSHErrorEvent)FOwner.FOnError).invoke(FOwner, FLastInt);
    }

    /**
     * Unlike the other handler calls, this one checks the handler itself, passes the session as
     * sender and takes no FGuiCS.
     */
    protected final void DoConnectionWork(TElSSHForwardedConnection Conn)
    {
        if ((((TSBSSHConnectionEvent)FOwner.FOnConnectionWork).method.code != null))
        {
            ((TSBSSHConnectionEvent)FOwner.FOnConnectionWork).invoke(this, Conn);
        }

    }

    /**
     * Runs before ConnectViaSocket, so any socket property this handler sets that ConnectViaSocket
     * also assigns is overwritten by the owner's value.
     */
    protected final void DoBeforeConnecting()
    {
        ((TSBSSHBeforeConnectingEvent)FOwner.FOnBeforeConnecting).invoke(FOwner, FClient, FSocket);
    }

    /**
     * FConnListCS stays held while the open handler runs, so adding a connection and announcing it
     * happen as one step with respect to removals. Locks are taken in the order FConnListCS, then
     * FGuiCS.
     */
    protected final void AddConnectionToList(TElSSHForwardedConnection Conn)
    {
        FConnListCS.Acquire();
        try
        {
            FConnections.Add(Conn);
            if ((((TSBSSHConnectionEvent)FOwner.FOnConnectionOpen).method.code != null))
            {
                FGuiCS.Acquire();
                try
                {
                    FLastConn = Conn;
                    DoSynchronize(new TThreadMethod(this, "DoConnectionOpenSync", new Class[0]));
                }
                finally
                {
                    FGuiCS.Release();
                }

            }

        }
        finally
        {
            FConnListCS.Release();
        }

    }

    protected final void RemoveConnectionFromList(TElSSHForwardedConnection Conn)
    {
        FConnListCS.Acquire();
        try
        {
            // The close handler runs before the connection leaves the list, so the handler still
            // finds it in FConnections.
            if ((((TSBSSHConnectionEvent)FOwner.FOnConnectionClose).method.code != null))
            {
                FGuiCS.Acquire();
                try
                {
                    FLastConn = Conn;
                    DoSynchronize(new TThreadMethod(this, "DoConnectionCloseSync", new Class[0]));
                }
                finally
                {
                    FGuiCS.Release();
                }

            }

            FConnections.remove(Conn);
        }
        finally
        {
            FConnListCS.Release();
        }

    }

    /**
     * Reports a change in a connection without touching FConnListCS or the list itself.
     */
    protected final void RefreshConnection(TElSSHForwardedConnection Conn)
    {
        if ((((TSBSSHConnectionEvent)FOwner.FOnConnectionChange).method.code != null))
        {
            FGuiCS.Acquire();
            try
            {
                FLastConn = Conn;
                DoSynchronize(new TThreadMethod(this, "DoConnectionChangeSync", new Class[0]));
            }
            finally
            {
                FGuiCS.Release();
            }

        }

    }

    protected final void RefreshConnectionList()
    {
    }

    protected final void DoConnectionOpenSync()
    {
        ((TSBSSHConnectionEvent)FOwner.FOnConnectionOpen).invoke(FOwner, FLastConn);
    }

    protected final void DoConnectionChangeSync()
    {
        ((TSBSSHConnectionEvent)FOwner.FOnConnectionChange).invoke(FOwner, FLastConn);
    }

    protected final void DoConnectionCloseSync()
    {
        ((TSBSSHConnectionEvent)FOwner.FOnConnectionClose).invoke(FOwner, FLastConn);
    }

    protected final void DoConnectionsRefreshSync()
    {
        ((TNotifyEvent)FOwner.FOnConnectionsRefresh).invoke(FOwner);
    }

    protected final void DoTunnelOpenSync()
    {
        ((TSBSSHTunnelEvent)FOwner.FOnTunnelOpen).invoke(FOwner, FLastFwdTunnel);
    }

    protected final void DoTunnelCloseSync()
    {
        ((TSBSSHTunnelEvent)FOwner.FOnTunnelClose).invoke(FOwner, FLastFwdTunnel);
    }

    protected final void DoConnectionError()
    {
        ((TSBSSHConnectionErrorEvent)FOwner.FOnConnectionError).invoke(this, FLastConn, FLastInt);
    }

    /**
     * Copies each algorithm slot's enabled flag and priority from the owner to the client. The
     * loops cover encryption indices 0 to 30 (31 slots), compression 0 to 2, public key 0 to 7,
     * key exchange 1 to 6 and MAC 0 to 15.
     */
    protected final void SetupSSHClient()
    {
        int I;
        I = -1;
        do
        {
            I++;
            FClient.SetEncryptionAlgorithms((short)(I), FOwner.GetEncryptionAlgorithms((short)(I)));
            FClient.SetEncryptionAlgorithmPriority((short)(I), FOwner.GetEncryptionAlgorithmPriority((short)(I)));
        }
        while (!(I == 30));
        I = -1;
        do
        {
            I++;
            FClient.SetCompressionAlgorithms((short)(I), FOwner.GetCompressionAlgorithms((short)(I)));
            FClient.SetCompressionAlgorithmPriority((short)(I), FOwner.GetCompressionAlgorithmPriority((short)(I)));
        }
        while (!(I == 2));
        I = -1;
        do
        {
            I++;
            FClient.SetPublicKeyAlgorithms((short)(I), FOwner.GetPublicKeyAlgorithms((short)(I)));
            FClient.SetPublicKeyAlgorithmPriority((short)(I), FOwner.GetPublicKeyAlgorithmPriority((short)(I)));
        }
        while (!(I == 7));
        I = 1 - 1;
        do
        {
            I++;
            FClient.SetKexAlgorithms((short)(I), FOwner.GetKexAlgorithms((short)(I)));
            FClient.SetKexAlgorithmPriority((short)(I), FOwner.GetKexAlgorithmPriority((short)(I)));
        }
        while (!(I == 6));
        I = -1;
        do
        {
            I++;
            FClient.SetMACAlgorithms((short)(I), FOwner.GetMACAlgorithms((short)(I)));
            FClient.SetMACAlgorithmPriority((short)(I), FOwner.GetMACAlgorithmPriority((short)(I)));
        }
        while (!(I == 15));
        FClient.SetKeyStorage(FOwner.SBSSHForwarding$$448GetKeyStorage$public());
        FClient.TElSSHClass$AuthenticationTypes$public$setter$971(FOwner.TElSSHCustomForwarding$AuthenticationTypes$public$getter$408());
        FClient.TElSSHClient$Versions$public$setter$401(FOwner.TElSSHCustomForwarding$Versions$public$getter$470());
        FClient.TElSSHClient$ClientUserName$public$setter$405(FOwner.TElSSHCustomForwarding$ClientUsername$public$getter$420());
        FClient.TElSSHClient$ClientHostName$public$setter$409(FOwner.TElSSHCustomForwarding$ClientHostname$public$getter$416());
        FClient.TElSSHClass$UserName$public$setter$836(FOwner.TElSSHCustomForwarding$Username$public$getter$467());
        FClient.TElSSHClass$Password$public$setter$840(FOwner.TElSSHCustomForwarding$Password$public$getter$452());
        FClient.TElSSHClass$SoftwareName$public$setter$957(FOwner.TElSSHCustomForwarding$SoftwareName$public$getter$459());
        FClient.TElSSHClass$ForceCompression$public$setter$963(FOwner.TElSSHCustomForwarding$ForceCompression$public$getter$432());
        FClient.TElSSHClass$CompressionLevel$public$setter$967(FOwner.TElSSHCustomForwarding$CompressionLevel$public$getter$424());
        FClient.TElSSHClient$AutoAdjustCiphers$public$setter$465(FOwner.TElSSHCustomForwarding$AutoAdjustCiphers$public$getter$412());
        // The client does not close itself when no tunnels are active; CloseTunnel makes that
        // decision from the owner's FCloseIfNoActiveTunnels instead.
        FClient.TElSSHClass$CloseIfNoActiveTunnels$public$setter$975(false);
        FClient.TElSSHClass$UseUTF8$public$setter$979(FOwner.TElSSHCustomForwarding$UseUTF8$public$getter$563());
        FClient.TElSSHClient$RequestPasswordChange$public$setter$469(FOwner.TElSSHCustomForwarding$RequestPasswordChange$public$getter$567());
        FClient.TElSSHClient$AuthAttempts$public$setter$473(FOwner.TElSSHCustomForwarding$AuthAttempts$public$getter$577());
        FClient.TElSSHClient$SSHAuthOrder$public$setter$397(FOwner.FSSHAuthOrder);
        FClient.SetTrustedKeys(FOwner.FTrustedKeys);
        FClient.SetCryptoProviderManager(FOwner.FCryptoProviderManager);
        FClient.TElSSHClient$DefaultWindowSize$public$setter$413(FOwner.FDefaultWindowSize);
        FClient.TElSSHClient$MinWindowSize$public$setter$417(FOwner.FMinWindowSize);
        FClient.TElSSHClient$MaxSSHPacketSize$public$setter$421(FOwner.FMaxSSHPacketSize);
        FClient.TElSSHClient$CertAuthMode$public$setter$461(FOwner.FCertAuthMode);
        // Copies the priorities for the four auth type codes in authTypeConsts, indices 0 to 3.
        I = -1;
        do
        {
            I++;
            FClient.SetAuthTypePriorities(authTypeConsts[I], FOwner.GetAuthTypePrioritiesInt(authTypeConsts[I]));
        }
        while (!(I == 3));
    }

    /**
     * FCS keeps a renegotiation from interleaving with the DataAvailable and SendIgnore calls made
     * by Execute's main loop.
     */
    protected final void RenegotiateCiphers()
    {
        FCS.Acquire();
        try
        {
            FClient.RenegotiateCiphers();
        }
        finally
        {
            FCS.Release();
        }

    }

    /**
     * Copies the negotiated algorithms and protocol version to the owner. Execute calls this only
     * after the client has become active.
     */
    protected final void CopySessionInfo()
    {
        short b;
        if (FOwner != null)
        {
            b = FClient.TElSSHClass$KexAlgorithm$public$getter$944();
            FOwner.FKexAlgorithm = b;
            b = FClient.TElSSHClass$CompressionAlgorithmClientToServer$public$getter$935();
            FOwner.FCompressionAlgorithmCS = b;
            b = FClient.TElSSHClass$CompressionAlgorithmServerToClient$public$getter$932();
            FOwner.FCompressionAlgorithmSC = b;
            b = FClient.TElSSHClass$EncryptionAlgorithmClientToServer$public$getter$929();
            FOwner.FEncryptionAlgorithmCS = b;
            b = FClient.TElSSHClass$EncryptionAlgorithmServerToClient$public$getter$926();
            FOwner.FEncryptionAlgorithmSC = b;
            b = FClient.TElSSHClass$MacAlgorithmClientToServer$public$getter$941();
            FOwner.FMacAlgorithmCS = b;
            b = FClient.TElSSHClass$MacAlgorithmServerToClient$public$getter$938();
            FOwner.FMacAlgorithmSC = b;
            b = FClient.TElSSHClass$PublicKeyAlgorithm$public$getter$947();
            FOwner.FPublicKeyAlgorithm = b;
            b = FClient.TElSSHClient$Version$public$getter$375();
            FOwner.FVersion = b;
        }

    }

    /**
     * Execute calls this before checking whether the handshake succeeded, so the server key and
     * software name reach the owner even for a failed connection.
     */
    protected final void CopyNegotiationInfo()
    {
        TSBObject Ref = new TSBObject();
        String ServerSoft;
        if (FOwner != null)
        {
            // Ref holds the owner's existing FServerKey object, which is passed to Copy on the
            // client's server key.
            TSBObject.assign((Object)FOwner.FServerKey).fpcDeepCopy(Ref);
            FClient.TElSSHClass$ServerKey$public$getter$848().Copy(Ref);
            ServerSoft = FClient.GetServerSoftwareName();
            FOwner.FServerSoftwareName = ServerSoft;
        }

    }

    /**
     * Does nothing in this class; it is an overridable hook.
     */
    protected void OpenTunnel(TElSSHForwardingTunnel Tunnel)
    {
    }

    /**
     * Closes the first tunnel state that matches Tunnel. With no match, nothing happens.
     */
    protected void CloseTunnel(TElSSHForwardingTunnel Tunnel)
    {
        TElSSHTunnelState State;
        int Index;
        int I;
        State = null;
        Index = -1;
        FStatesCS.Acquire();
        try
        {
            for (I = 0; I <= FStates.GetCount() - 1; I++)
            {
                if (((TElSSHTunnelState)FStates.GetElementByIndex(I)).Matches(Tunnel))
                {
                    // Index is assigned inside the call, so the match's position is recorded for
                    // the RemoveAt below.
                    State = (TElSSHTunnelState)FStates.GetElementByIndex((Index = I));
                    break;
                }

            }

            if (Index >= 0)
            {
                // The state leaves FStates while the lock is held, so ActiveTunnelsExist no longer
                // counts it.
                FStates.RemoveAt(Index);
            }

        }
        finally
        {
            FStatesCS.Release();
        }

        // Teardown runs after FStatesCS is released, so InternalCloseTunnel and ActiveTunnelsExist
        // do not run inside that hold.
        if (State != null)
        {
            InternalCloseTunnel(State);
            // The tunnel reference is cleared before the state is freed.
            State.FFwdTunnel = null;
            Object[] StateRef = new Object[] {State};
            SBUtils.FreeAndNil(StateRef);
            State = (TElSSHTunnelState)StateRef[0];
            // Closing the last active tunnel ends the whole session only when the owner's
            // FCloseIfNoActiveTunnels is set.
            if (!ActiveTunnelsExist() && FOwner.FCloseIfNoActiveTunnels)
            {
                FError = true;
            }

        }

    }

    protected void InternalCloseTunnel(TElSSHTunnelState State)
    {
    }

    /**
     * These three setters write straight to the client; they do not change FUsername or FPassword.
     */
    protected final void SetAuthAttempts(int Value)
    {
        FClient.TElSSHClient$AuthAttempts$public$setter$473(Value);
    }

    protected final void SetUsername(String Value)
    {
        FClient.TElSSHClass$UserName$public$setter$836(Value);
    }

    protected final void SetPassword(String Value)
    {
        FClient.TElSSHClass$Password$public$setter$840(Value);
    }

    protected final void DoDNSError()
    {
        ((TSSHErrorEvent)FOwner.FOnDNSError).invoke(FOwner, FLastInt);
    }

    /**
     * Narrows the widened values back. For example, a key tag of 65535 becomes the short -1 and an
     * algorithm of 255 becomes the byte -1, matching what OnDNSKeyNeeded received.
     */
    protected final void DoDNSKeyNeeded()
    {
        TElDNSPublicKeyRecord[] Key;
        byte Algorithm;
        boolean[] ReleaseKey;
        short KeyTag;
        String Owner;
        Key = new TElDNSPublicKeyRecord[] {(TElDNSPublicKeyRecord)(FLastObj)};
        Algorithm = (byte)(FLastInt2);
        ReleaseKey = new boolean[] {FLastBool};
        KeyTag = (short)(FLastInt);
        Owner = FLastStr1;
        ((TSBDNSKeyNeededEvent)FOwner.FOnDNSKeyNeeded).invoke(FOwner, Owner, KeyTag, Algorithm, Key, ReleaseKey);
        FLastBool = ReleaseKey[0];
        FLastObj = Key[0];
    }

    protected final void DoDNSKeyValidate()
    {
        boolean[] Result;
        Result = new boolean[] {FLastBool};
        ((TSBDNSKeyValidateEvent)FOwner.FOnDNSKeyValidate).invoke(FOwner, (TElDNSPublicKeyRecord)(FLastObj), Result);
        FLastBool = Result[0];
    }

    protected final void DoDNSResolve()
    {
        TElDNSResourceRecordSet Response;
        byte SecurityStatus;
        String HostName;
        int ResolveResult;
        SecurityStatus = (byte)(FLastInt2);
        ResolveResult = FLastInt;
        Response = (TElDNSResourceRecordSet)(FLastObj);
        HostName = FLastStr1;
        ((TSBDNSResolveEvent)FOwner.FOnDNSResolve).invoke(FOwner, HostName, Response, ResolveResult, SecurityStatus);
    }

    /**
     * Copies the owner's address, port, DNS, SOCKS and web-tunnel settings onto the socket, then
     * connects using the owner's SocketTimeout.
     */
    protected final void ConnectViaSocket()
    {
        int Err;
        try
        {
            FSocket.SetAddress(FOwner.TElSSHCustomForwarding$Address$public$getter$404());
            FSocket.SetPort(FOwner.TElSSHCustomForwarding$Port$public$getter$455());
            FSocket.TElSocket$UseIPv6$public$setter$323(FOwner.TElSSHCustomForwarding$UseIPv6$public$getter$482());
            FSocket.TElSocket$DNS$public$getter$360().Assign(FOwner.TElSSHCustomForwarding$DNS$public$getter$486());
            FSocket.SetUseSocks(FOwner.TElSSHCustomForwarding$UseSocks$public$getter$521());
            FSocket.TElSocket$SocksAuthentication$public$setter$288(FOwner.TElSSHCustomForwarding$SocksAuthentication$public$getter$489());
            FSocket.TElSocket$SocksPassword$public$setter$292(FOwner.TElSSHCustomForwarding$SocksPassword$public$getter$493());
            FSocket.TElSocket$SocksUserCode$public$setter$312(FOwner.TElSSHCustomForwarding$SocksUserCode$public$getter$513());
            FSocket.TElSocket$SocksPort$public$setter$296(FOwner.TElSSHCustomForwarding$SocksPort$public$getter$497());
            FSocket.TElSocket$SocksResolveAddress$public$setter$300(FOwner.TElSSHCustomForwarding$SocksResolveAddress$public$getter$501());
            FSocket.TElSocket$SocksServer$public$setter$304(FOwner.TElSSHCustomForwarding$SocksServer$public$getter$505());
            FSocket.TElSocket$SocksPort$public$setter$296(FOwner.TElSSHCustomForwarding$SocksPort$public$getter$497());
            FSocket.TElSocket$SocksVersion$public$setter$316(FOwner.TElSSHCustomForwarding$SocksVersion$public$getter$517());
            FSocket.TElSocket$SocksUseIPv6$public$setter$308(FOwner.TElSSHCustomForwarding$SocksUseIPv6$public$getter$509());
            FSocket.SetUseWebTunneling(FOwner.TElSSHCustomForwarding$UseWebTunneling$public$getter$525());
            FSocket.SetWebTunnelAddress(FOwner.TElSSHCustomForwarding$WebTunnelAddress$public$getter$529());
            FSocket.TElSocket$WebTunnelPort$public$setter$344(FOwner.TElSSHCustomForwarding$WebTunnelPort$public$getter$541());
            FSocket.TElSocket$WebTunnelAuthentication$public$setter$336(FOwner.TElSSHCustomForwarding$WebTunnelAuthentication$public$getter$533());
            FSocket.TElSocket$WebTunnelUserId$public$setter$348(FOwner.TElSSHCustomForwarding$WebTunnelUserId$public$getter$545());
            FSocket.TElSocket$WebTunnelPassword$public$setter$340(FOwner.TElSSHCustomForwarding$WebTunnelPassword$public$getter$537());
            FSocket.TElSocket$WebTunnelRequestHeaders$public$getter$351().Assign(FOwner.TElSSHCustomForwarding$WebTunnelRequestHeaders$public$getter$549());
            Err = FSocket.Connect(FOwner.TElSSHCustomForwarding$SocketTimeout$public$getter$474());
            // A nonzero connect result becomes an EElSSHForwardingError whose message carries the
            // numeric code.
            if (Err != 0)
            {
                throw new EElSSHForwardingError(SBStrUtils.Format("SSH connection error (%d)", new Object[] {Err}));
            }

        }
        catch (java.lang.Throwable Ex)
        {
            // The caught throwable is rethrown unchanged, so Execute can still tell a DNSSEC error
            // apart from others.
            throw rethrow(Ex);
        }

    }

    @Override
    protected void Execute()
    {
        int ConnStart;
        int Curr;
        // The outer catch below swallows everything, so the thread ends quietly. Failures reach
        // the application only through the error handlers invoked earlier.
        try
        {
            try
            {
                // The before-connecting handler runs first; the flags and the channel count are
                // reset after it and before the socket opens.
                BeforeConnecting();
                FError = false;
                FNonFatalError = false;
                FChannelCount = 0;
                try
                {
                    ConnectViaSocket();
                }
                catch (java.lang.Throwable T)
                {
                    // DNSSEC failures are reported as DNS errors, anything else as a connection error
                    if (T instanceof EElDNSSECError)
                    {
                        // The DNSSEC error's own code goes to the DNS error handler, and FError is
                        // not raised on this path.
                        OnDNSError(((EElDNSSECError)T).EObnoRixError$ErrorCode$public$getter$110());
                    }
                    else
                    {
                        // 0x6001 is reported through OnClientError, which also raises FError.
                        OnClientError(this, (int)(0x6001));
                    }

                    // Rethrowing skips the handshake and the connected phase and goes straight to
                    // the outer finally.
                    throw T;
                }

                // Start tick of the handshake, used to enforce FSessionTimeout.
                ConnStart = (int)(SBUtils.GetTickCount());
                FClient.Open();
                // Handshake loop: it feeds incoming data to the client until it becomes active,
                // FError is raised or the thread is terminated.
                while (!(FClient.TElSSHClass$Active$public$getter$903() || FError || TElThread$Terminated$public$getter$39()))
                {
                    if (FSocket.CanReceive(FOwner.TElSSHCustomForwarding$SocketTimeout$public$getter$474()))
                    {
                        FClient.DataAvailable();
                    }

                    // A FSessionTimeout of 0 means no handshake time limit.
                    if (FOwner.FSessionTimeout == 0)
                    {
                        continue;
                    }

                    // With a limit of 30000, a TickDiff of 31000 compares as negative and FError
                    // is raised, while 30000 or less keeps waiting.
                    Curr = (int)(SBUtils.GetTickCount());
                    // tick values are compared as unsigned numbers
                    if (Integer.compareUnsigned(FOwner.FSessionTimeout, SBUtils.TickDiff(ConnStart, Curr)) >= 0)
                    {
                        continue;
                    }

                    FError = true;
                }

                // This runs before the success check on purpose, so the owner gets the server key
                // and software name even for a failed handshake.
                CopyNegotiationInfo();
                // A client that is still inactive here means timeout, error or termination. The
                // throw still runs the cleanup finally blocks.
                if (FError || !FClient.TElSSHClass$Active$public$getter$903())
                {
                    throw new EElSSHForwardingError("SSH connection failed");
                }

                CopySessionInfo();
                try
                {
                    // The subclass hook runs before the OnOpen handler is notified.
                    SessionConnected();
                    if ((((TNotifyEvent)FOwner.FOnOpen).method.code != null))
                    {
                        FGuiCS.Acquire();
                        try
                        {
                            DoSynchronize(new TThreadMethod(this, "DoOpen", new Class[0]));
                        }
                        finally
                        {
                            FGuiCS.Release();
                        }

                    }

                    try
                    {
                        // The main loop requires an active client, a socket in state 4, no error
                        // and no termination. Clearing any one of these ends the session.
                        while (FClient.TElSSHClass$Active$public$getter$903() && FSocket.TElSocket$State$public$getter$239() == 4 && !FError && !TElThread$Terminated$public$getter$39())
                        {
                            // The bounded CanReceive wait lets the loop regularly reach the
                            // keep-alive and termination checks even when no data arrives.
                            if (FSocket.CanReceive(500))
                            {
                                FCS.Acquire();
                                try
                                {
                                    FClient.DataAvailable();
                                }
                                finally
                                {
                                    FCS.Release();
                                }

                            }

                            // keep-alive once the idle time exceeds the period (unsigned comparison)
                            if (FOwner.FGlobalKeepAlivePeriod > 0 && Integer.compareUnsigned(FOwner.FGlobalKeepAlivePeriod, SBUtils.TickDiff(FLastActivityTick, (int)(SBUtils.GetTickCount()))) < 0)
                            {
                                // Example: with a period of 60000 and 61000 ticks idle, SendIgnore
                                // is sent. It goes out through OnClientSend, which refreshes
                                // FLastActivityTick, so the next keep-alive waits a full period
                                // again.
                                FCS.Acquire();
                                try
                                {
                                    FClient.SendIgnore();
                                }
                                finally
                                {
                                    FCS.Release();
                                }

                            }

                        }

                    }
                    finally
                    {
                        // SessionDisconnected runs however the main loop ended, including on an
                        // exception.
                        SessionDisconnected();
                    }

                }
                finally
                {
                    // The client is closed before the socket, each only if still active or
                    // connected, and then the SocketDisconnected hook runs.
                    if (FClient.TElSSHClass$Active$public$getter$903())
                    {
                        FClient.Close(true);
                    }

                    if (FSocket.TElSocket$State$public$getter$239() == 4)
                    {
                        FSocket.Close(true);
                    }

                    SocketDisconnected();
                }

            }
            finally
            {
                // The owner is told the session terminated before the OnClose handler runs. Both
                // happen even when connecting failed.
                if (FOwner != null)
                {
                    FOwner.OnSessionTerminate(this);
                    if ((((TNotifyEvent)FOwner.FOnClose).method.code != null))
                    {
                        FGuiCS.Acquire();
                        try
                        {
                            DoSynchronize(new TThreadMethod(this, "DoClose", new Class[0]));
                        }
                        finally
                        {
                            FGuiCS.Release();
                        }

                    }

                }

            }

        }
        catch (java.lang.Throwable Ex)
        {

        }

    }

    /**
     * Hook called last in the owner-taking constructor, after the client has been configured.
     */
    protected void Initialize()
    {
    }

    /**
     * Hook called by Destroy before the lists, client, socket and locks are freed.
     */
    protected void FinalizeSession()
    {
    }

    /**
     * Invokes the before-connecting handler, if the owner and the handler exist, while FGuiCS is
     * held.
     */
    protected void BeforeConnecting()
    {
        if (FOwner != null)
        {
            if ((((TSBSSHBeforeConnectingEvent)FOwner.FOnBeforeConnecting).method.code != null))
            {
                FGuiCS.Acquire();
                try
                {
                    DoSynchronize(new TThreadMethod(this, "DoBeforeConnecting", new Class[0]));
                }
                finally
                {
                    FGuiCS.Release();
                }

            }

        }

    }

    /**
     * Empty hooks: SessionConnected and SessionDisconnected bracket the main loop, and
     * SocketDisconnected follows socket cleanup.
     */
    protected void SessionConnected()
    {
    }

    protected void SessionDisconnected()
    {
    }

    protected void SocketDisconnected()
    {
    }

    /**
     * Returns true at the first state whose FActive is set; the finally block releases FStatesCS
     * on that early return too.
     */
    protected final boolean ActiveTunnelsExist()
    {
        boolean Result = false;
        int I;
        FStatesCS.Acquire();
        try
        {
            for (I = 0; I <= FStates.GetCount() - 1; I++)
            {
                if (((TElSSHTunnelState)FStates.GetElementByIndex(I)).FActive)
                {
                    Result = true;
                    return Result;
                }

            }

        }
        finally
        {
            FStatesCS.Release();
        }

        return Result;
    }

    /**
     * Builds the client, tunnel list, socket and locks, and binds the client and socket callbacks
     * to this session's methods by name and parameter types. Owner must not be null, because its
     * speed limits are read before FOwner is set.
     */
    public TElSSHForwardingSession(TElSSHCustomForwarding Owner)
    {
        super(true);
        try
        {
            FOnReceive = new TSSHReceiveEvent();
            FOnSend = new TSSHSendEvent();
            FOnConnectionOpen = new TSBSSHConnectionEvent();
            FOnConnectionChange = new TSBSSHConnectionEvent();
            FOnConnectionRemove = new TSBSSHConnectionEvent();
            FTunnelList = new TElSSHTunnelList();
            FClient = new TElSSHClient();
            FClient.SetTunnelList(FTunnelList);
            FClient.TElSSHClass$OnKeyValidate$public$setter$852(new TSSHKeyValidateEvent(this, "OnClientKeyValidate", new Class[]{TObject.class, TElSSHKey.class}));
            FClient.TElSSHClass$OnAuthenticationSuccess$public$setter$856(new TNotifyEvent(this, "OnClientAuthSuccess", new Class[]{TObject.class}));
            // The class names "[Z" and "[B" are Java's names for boolean[] and byte[], matching
            // the relay signatures.
            FClient.TElSSHClass$OnAuthenticationKeyboard$public$setter$864(new TSSHAuthenticationKeyboardEvent(this, "OnClientAuthKeyboard", new Class[]{TObject.class, TElStringList.class, Class.forName("[Z"), TElStringList.class}));
            FClient.TElSSHClass$OnAuthenticationFailed$public$setter$860(new TSSHAuthenticationFailedEvent(this, "OnClientAuthFailed", new Class[]{TObject.class, int.class}));
            FClient.TElSSHClass$OnAuthenticationStart$public$setter$868(new TSSHAuthenticationStartEvent(this, "OnClientAuthStart", new Class[]{TObject.class, int.class}));
            FClient.TElSSHClass$OnAuthenticationAttempt$public$setter$872(new TSSHAuthenticationAttemptEvent(this, "OnClientAuthAttempt", new Class[]{TObject.class, int.class, TObject.class}));
            FClient.TElSSHClass$OnBanner$public$setter$876(new TSSHBannerEvent(this, "OnClientBanner", new Class[]{TObject.class, Class.forName("[B"), Class.forName("[B")}));
            FClient.TElSSHClass$OnSend$public$setter$989(new TSSHSendEvent(this, "OnClientSend", new Class[]{TObject.class, Class.forName("[B")}));
            FClient.TElSSHClass$OnReceive$public$setter$993(new TSSHReceiveEvent(this, "OnClientReceive", new Class[]{TObject.class, Class.forName("[B"), int.class}));
            FClient.TElSSHClass$OnCloseConnection$public$setter$1001(new TSSHCloseConnectionEvent(this, "OnClientClose", new Class[]{TObject.class}));
            FClient.TElSSHClass$OnError$public$setter$1009(new TSSHErrorEvent(this, "OnClientError", new Class[]{TObject.class, int.class}));
            FClient.TElSSHClass$OnDebugData$public$setter$1005(new TSSHDataEvent(this, "OnClientDebugData", new Class[]{TObject.class, Class.forName("[B")}));
            FClient.TElSSHClient$OnPrivateKeyNeeded$public$setter$447(new TSSHPrivateKeyNeededEvent(this, "OnClientPrivateKeyNeeded", new Class[]{TObject.class, TElSSHKey.class}));
            FClient.TElSSHClass$OnCiphersNegotiated$public$setter$1013(new TNotifyEvent(this, "OnClientCiphersNegotiated", new Class[]{TObject.class}));
            FClient.TElSSHClient$OnPasswordChangeRequest$public$setter$455(new TSSHPasswordChangeRequestEvent(this, "OnClientPasswordChangeRequest", new Class[]{TObject.class, String.class, TSBString.class}));
            FClient.TElSSHClass$CloseIfNoActiveTunnels$public$setter$975(false);
            // The client is configured as not thread-safe; within this file, FCS is what
            // serializes DataAvailable, SendIgnore and RenegotiateCiphers.
            FClient.SetThreadSafe(false);
            FSocket = new TElSocket();
            FSocket.SetSocketType(0);
            FSocket.TElSocket$IncomingSpeedLimit$public$setter$280(Owner.FIncomingSpeedLimit);
            FSocket.TElSocket$OutgoingSpeedLimit$public$setter$284(Owner.FOutgoingSpeedLimit);
            // DNS callbacks from the socket go to the OnDNS* relays, which forward them to the
            // owner's handlers.
            FSocket.TElSocket$OnDNSKeyNeeded$public$setter$364(new TSBDNSKeyNeededEvent(this, "OnDNSKeyNeeded", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), Class.forName("[Z")}));
            FSocket.TElSocket$OnDNSKeyValidate$public$setter$368(new TSBDNSKeyValidateEvent(this, "OnDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, Class.forName("[Z")}));
            FSocket.TElSocket$OnDNSResolve$public$setter$372(new TSBDNSResolveEvent(this, "OnDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
            // Starting the activity tick at creation means the keep-alive period counts from
            // construction until the first transfer.
            FLastActivityTick = (int)(SBUtils.GetTickCount());
            FGuiCS = new TElCriticalSection();
            FCS = new TElCriticalSection();
            FConnListCS = new TElCriticalSection();
            // FOwner must be set before SetupSSHClient, which reads every setting from it.
            FOwner = Owner;
            FConnections = new ArrayList();
            FStates = new ArrayList();
            FStatesCS = new TElCriticalSection();
            FKbdIntName = "";
            FKbdIntInstruction = "";
            FFlushCachedData = true;
            SetupSSHClient();
            Initialize();
        }
        catch (java.lang.Throwable Ex)
        {
            throw rethrow(Ex);
        }

    }

    /**
     * Yields until FConnections is empty, so every connection must be removed through
     * RemoveConnectionFromList before the session is destroyed.
     */
    @Override
    public void Destroy()
    {
        Object[] Ref;
        while (FConnections.GetCount() > 0)
        {
            SBThreading.Sleep(0);
        }

        // FinalizeSession runs while the lists, client, socket and locks still exist; they are
        // freed after it, with the locks last.
        FinalizeSession();
        Ref = new Object[] {FConnections};
        SBUtils.FreeAndNil(Ref);
        FConnections = (ArrayList)Ref[0];
        Ref = new Object[] {FStates};
        SBUtils.FreeAndNil(Ref);
        FStates = (ArrayList)Ref[0];
        Ref = new Object[] {FStatesCS};
        SBUtils.FreeAndNil(Ref);
        FStatesCS = (TElCriticalSection)Ref[0];
        Ref = new Object[] {FTunnelList};
        SBUtils.FreeAndNil(Ref);
        FTunnelList = (TElSSHTunnelList)Ref[0];
        Ref = new Object[] {FClient};
        SBUtils.FreeAndNil(Ref);
        FClient = (TElSSHClient)Ref[0];
        Ref = new Object[] {FSocket};
        SBUtils.FreeAndNil(Ref);
        FSocket = (TElSocket)Ref[0];
        Ref = new Object[] {FConnListCS};
        SBUtils.FreeAndNil(Ref);
        FConnListCS = (TElCriticalSection)Ref[0];
        Ref = new Object[] {FGuiCS};
        SBUtils.FreeAndNil(Ref);
        FGuiCS = (TElCriticalSection)Ref[0];
        Ref = new Object[] {FCS};
        SBUtils.FreeAndNil(Ref);
        FCS = (TElCriticalSection)Ref[0];
        super.Destroy();
    }

    /**
     * The property getters and setters below read and write only the session's own fields; none of
     * them touches the client.
     */
    public final String TElSSHForwardingSession$Username$public$getter$1014()
    {
        String result = "";
        result = FUsername;
        return result;
    }

    public final void TElSSHForwardingSession$Username$public$setter$1015(String __fpc_newval__)
    {
        FUsername = __fpc_newval__;
    }

    public final String TElSSHForwardingSession$Password$public$getter$1018()
    {
        String result = "";
        result = FPassword;
        return result;
    }

    public final void TElSSHForwardingSession$Password$public$setter$1019(String __fpc_newval__)
    {
        FPassword = __fpc_newval__;
    }

    public final int TElSSHForwardingSession$ForwardedPort$public$getter$1022()
    {
        int result = 0;
        result = FForwardedPort;
        return result;
    }

    public final void TElSSHForwardingSession$ForwardedPort$public$setter$1023(int __fpc_newval__)
    {
        FForwardedPort = __fpc_newval__;
    }

    public final String TElSSHForwardingSession$DestHost$public$getter$1026()
    {
        String result = "";
        result = FDestHost;
        return result;
    }

    public final void TElSSHForwardingSession$DestHost$public$setter$1027(String __fpc_newval__)
    {
        FDestHost = __fpc_newval__;
    }

    public final int TElSSHForwardingSession$DestPort$public$getter$1030()
    {
        int result = 0;
        result = FDestPort;
        return result;
    }

    public final void TElSSHForwardingSession$DestPort$public$setter$1031(int __fpc_newval__)
    {
        FDestPort = __fpc_newval__;
    }

    /**
     * The event getters return a copy, and the setters copy into the existing field object, so
     * later changes to either object are not shared.
     */
    public final TSBSSHConnectionEvent TElSSHForwardingSession$OnConnectionOpen$public$getter$1034()
    {
        TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
        FOnConnectionOpen.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHForwardingSession$OnConnectionOpen$public$setter$1035(TSBSSHConnectionEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnConnectionOpen);
    }

    public final TSBSSHConnectionEvent TElSSHForwardingSession$OnConnectionChange$public$getter$1038()
    {
        TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
        FOnConnectionChange.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHForwardingSession$OnConnectionChange$public$setter$1039(TSBSSHConnectionEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnConnectionChange);
    }

    public final TSBSSHConnectionEvent TElSSHForwardingSession$OnConnectionRemove$public$getter$1042()
    {
        TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
        FOnConnectionRemove.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHForwardingSession$OnConnectionRemove$public$setter$1043(TSBSSHConnectionEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnConnectionRemove);
    }

    public final TSSHReceiveEvent TElSSHForwardingSession$OnReceive$public$getter$1046()
    {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHForwardingSession$OnReceive$public$setter$1047(TSSHReceiveEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnReceive);
    }

    public final TSSHSendEvent TElSSHForwardingSession$OnSend$public$getter$1050()
    {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHForwardingSession$OnSend$public$setter$1051(TSSHSendEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnSend);
    }

    /**
     * Plain Get and Set methods over the same fields as the property accessors above.
     */
    public final String GetUsername()
    {
        String result = "";
        result = FUsername;
        return result;
    }

    public final String GetPassword()
    {
        String result = "";
        result = FPassword;
        return result;
    }

    public final int GetForwardedPort()
    {
        int result = 0;
        result = FForwardedPort;
        return result;
    }

    public final void SetForwardedPort(int Value)
    {
        FForwardedPort = Value;
    }

    public final String GetDestHost()
    {
        String result = "";
        result = FDestHost;
        return result;
    }

    public final void SetDestHost(String Value)
    {
        FDestHost = Value;
    }

    public final int GetDestPort()
    {
        int result = 0;
        result = FDestPort;
        return result;
    }

    public final void SetDestPort(int Value)
    {
        FDestPort = Value;
    }

    public final TSBSSHConnectionEvent GetOnConnectionOpen()
    {
        TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
        FOnConnectionOpen.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnConnectionOpen(TSBSSHConnectionEvent Value)
    {
        Value.fpcDeepCopy(FOnConnectionOpen);
    }

    public final TSBSSHConnectionEvent GetOnConnectionChange()
    {
        TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
        FOnConnectionChange.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnConnectionChange(TSBSSHConnectionEvent Value)
    {
        Value.fpcDeepCopy(FOnConnectionChange);
    }

    public final TSBSSHConnectionEvent GetOnConnectionRemove()
    {
        TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
        FOnConnectionRemove.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnConnectionRemove(TSBSSHConnectionEvent Value)
    {
        Value.fpcDeepCopy(FOnConnectionRemove);
    }

    public final TSSHReceiveEvent GetOnReceive()
    {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnReceive(TSSHReceiveEvent Value)
    {
        Value.fpcDeepCopy(FOnReceive);
    }

    public final TSSHSendEvent GetOnSend()
    {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnSend(TSSHSendEvent Value)
    {
        Value.fpcDeepCopy(FOnSend);
    }

    /**
     * Creates only the event holders and leaves FClient, FSocket, FOwner, the lists and the locks
     * null.
     */
    public TElSSHForwardingSession()
    {
        FOnReceive = new TSSHReceiveEvent();
        FOnSend = new TSSHSendEvent();
        FOnConnectionOpen = new TSBSSHConnectionEvent();
        FOnConnectionChange = new TSBSSHConnectionEvent();
        FOnConnectionRemove = new TSBSSHConnectionEvent();
    }

    /**
     * Same as the parameterless constructor, but passes CreateSuspended to the thread base class.
     */
    public TElSSHForwardingSession(boolean CreateSuspended)
    {
        super(CreateSuspended);
        FOnReceive = new TSSHReceiveEvent();
        FOnSend = new TSSHSendEvent();
        FOnConnectionOpen = new TSBSSHConnectionEvent();
        FOnConnectionChange = new TSBSSHConnectionEvent();
        FOnConnectionRemove = new TSBSSHConnectionEvent();
    }

    /**
     * Builds an instance of this class through the CreateSuspended constructor; _Self is not used.
     */
    public static TElSSHForwardingSession Create__fpcvirtualclassmethod__(Class _Self, boolean CreateSuspended)
    {
        TElSSHForwardingSession result = new TElSSHForwardingSession(CreateSuspended);
        return result;
    }

    public static TElSSHForwardingSession Create(Class _Self, boolean CreateSuspended)
    {
        // dispatches to the virtual class constructor of the given class by name
        final class CreateProcVar extends FpcBaseProcVarType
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
                super();
            }

            public final TElSSHForwardingSession invoke(boolean CreateSuspended)
            {
                // The boolean is boxed into the argument array for the reflective call.
                Object[] params=new Object[1]; params[0] = Boolean.valueOf(CreateSuspended);
                return (TElSSHForwardingSession)invokeObjectFunc(params);
            }
        }

        CreateProcVar method = new CreateProcVar();
        // The method reference is bound to _Self and looked up by name with a (Class, boolean)
        // parameter list.
        method.fpcDeepCopy((new CreateProcVar(_Self, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class})));
        return method.invoke(CreateSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The unchecked generic cast lets any Throwable, checked or not, be thrown without declaring
     * it. The RuntimeException return type lets callers write throw rethrow(Ex).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }

    /**
     * The four auth type codes whose priorities SetupSSHClient copies, at indices 0 to 3.
     */
    static int[] authTypeConsts = new int [] {0x10, 0x2, 0x4, 0x8};

    static
    {
        fpc_init_typed_consts_helper();
    }

}
