/*
 * Wraps an SSH client engine (FClient) in a blocking, call-and-wait API. Open connects FSocket
 * (optionally through SOCKS or a web tunnel) or relies on the OnSend/OnReceive events. It then
 * starts the session and pumps DoMessageLoop until the session is active and a channel
 * (FConnection) is open. The engine calls back into the Do* handlers: DoSend and DoReceive move
 * raw bytes, OnTunnelData and OnTunnelExtData append channel output to FDataBuf and FExtDataBuf,
 * and ReceiveData drains those buffers from the front. Errors are recorded in FErrorCode, which
 * ends the wait loops, so callers must go Open, then SendData/ReceiveData, then Close. Most other
 * members only store a setting or pass it to FClient or FSocket.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElClientSocketBinding;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElDNSSettings;
import ObnoRix.Base.TElMessageLoopEvent;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSimpleSSHClient extends TObject implements IElSSHAuthHandlerContainer {
    boolean FDisposed;

    /**
     * Cached copy of the value last passed to FSocket by SetIncomingSpeedLimit; the getter returns
     * this copy, not the socket's value.
     */
    int FIncomingSpeedLimit;

    int FOutgoingSpeedLimit;

    /**
     * Socket timeout, 60000 by default and never negative because SetSocketTimeout ignores
     * negatives; it is the connect wait, the per-read wait in DoReceive, the write wait in DoSend
     * and the idle limit in DoMessageLoop, and 0 turns off the idle and write checks.
     */
    int FSocketTimeout;

    /**
     * SOCKS settings from here to FUseSocks are only stored; Open copies them into FSocket just
     * before connecting, so changes made while connected take effect at the next Open.
     */
    int FSocksAuthentication;

    String FSocksPassword;

    int FSocksPort;

    boolean FSocksResolveAddress;

    String FSocksServer;

    String FSocksUserCode;

    int FSocksVersion;

    /**
     * Kept mutually exclusive with FUseWebTunneling by SetUseSocks and SetUseWebTunneling, though
     * direct field writes bypass that.
     */
    boolean FUseSocks;

    boolean FSocksUseIPv6;

    /**
     * Time budget for InternalExecuteCommand, 60000 by default, compared unsigned against elapsed
     * GetTickCount differences, so a negative value behaves as a very large budget.
     */
    int FCommandTimeout;

    /**
     * Web-tunnel settings up to FWebTunnelRequestHeaders are, like the SOCKS ones, copied into
     * FSocket only when Open connects.
     */
    boolean FUseWebTunneling;

    String FWebTunnelAddress;

    int FWebTunnelAuthentication;

    String FWebTunnelPassword;

    int FWebTunnelPort;

    String FWebTunnelUserId;

    TElStringList FWebTunnelRequestHeaders;

    /**
     * Filled from the socket after each connect attempt, including failed ones, so a rejected
     * proxy handshake can still be inspected.
     */
    TElStringList FWebTunnelResponseHeaders;

    String FWebTunnelResponseBody;

    /**
     * Reset to 0 at the start of Open and set from FSocket right after Connect returns or throws.
     */
    int FProxyResult;

    /**
     * Keyboard-interactive name and instruction are captured from FClient before each
     * OnAuthenticationKeyboard call and cleared by Open.
     */
    String FKbdIntName;

    String FKbdIntInstruction;

    /**
     * The engine this class drives; created and wired in the constructor, freed in Destroy, and
     * most property accessors read or write it directly.
     */
    protected TElSSHClient FClient;

    /**
     * Tunnel list handed to FClient once; every tunnel built by Open joins it and ReleaseTunnel
     * detaches it again.
     */
    protected TElSSHTunnelList FTunnelList;

    /**
     * Tunnel built by each Open according to FSubsystem and FCommands; ReleaseTunnel frees it and
     * sets it to null.
     */
    protected TElCustomSSHTunnel FTunnel;

    /**
     * Open channel, set by OnTunnelOpen and cleared by OnTunnelClose and at the start of Open;
     * SendData, SendEOF and SendKeepAlive silently do nothing while it is null.
     */
    protected TElSSHTunnelConnection FConnection;

    /**
     * Zero means no error; DoError, DoReceive and failed message loops set it, and the wait loops
     * in Open, Close and RenegotiateCiphers stop as soon as it is non-zero.
     */
    protected int FErrorCode;

    /**
     * Cleared by RenegotiateCiphers and set by DoCiphersNegotiated; the renegotiation wait loop
     * polls it.
     */
    protected boolean FRenegDone;

    /**
     * Stored for the next Open and pushed into a live shell or command tunnel by SetTerminalInfo;
     * this class never frees it.
     */
    protected TElTerminalInfo FTerminalInfo;

    protected TElStringList FEnvironment;

    /**
     * Standard-output bytes waiting to be read; only the first FDataLen bytes are valid and the
     * array may be longer.
     */
    protected byte[] FDataBuf;

    protected int FDataLen;

    /**
     * Extended (standard-error) bytes, kept with the same FExtDataLen rule as FDataBuf.
     */
    protected byte[] FExtDataBuf;

    protected int FExtDataLen;

    /**
     * Type reported by the connection for the most recent extended data, 1 until the first such
     * block arrives; one value covers everything buffered.
     */
    protected int FExtDataType;

    /**
     * Set true by ReceiveData before it waits and cleared by DoReceive when a read yields no
     * bytes, which ends the ReceiveData wait loop.
     */
    protected boolean FDataReceived;

    /**
     * Owned local binding, given to FSocket before each connect; SetSocketBinding copies into it
     * rather than replacing it.
     */
    protected TElClientSocketBinding FSocketBinding;

    /**
     * Commands copied into a command tunnel by Open; SetCommand manages only entry 0 of this list.
     */
    protected TElStringList FCommands;

    /**
     * A non-empty value makes Open build a subsystem tunnel and ignore FCommands.
     */
    protected String FSubsystem;

    protected TElSocket FSocket;

    /**
     * Requested transport; FDoUseInternalSocket below is what the current session actually uses,
     * because Open also requires a non-empty address.
     */
    protected boolean FUseInternalSocket;

    /**
     * When false, all engine I/O goes through the OnSend and OnReceive events and the socket-only
     * checks are skipped.
     */
    protected boolean FDoUseInternalSocket;

    protected TSSHCloseConnectionEvent FOnCloseConnection;

    protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed;

    protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard;

    protected TNotifyEvent FOnAuthenticationSuccess;

    protected TSSHAuthenticationStartEvent FOnAuthenticationStart;

    protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt;

    protected TSSHBannerEvent FOnBanner;

    protected TSSHErrorEvent FOnError;

    protected TSSHKeyValidateEvent FOnKeyValidate;

    protected TSSHReceiveEvent FOnReceive;

    protected TSSHSendEvent FOnSend;

    protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded;

    protected TSSHCommandExecutionEvent FOnSendCommandRequest;

    protected TNotifyEvent FOnCiphersNegotiated;

    protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;

    /**
     * Optional user callback called at the end of each DoMessageLoop pass; a false result makes
     * the waiting caller record error 501.
     */
    protected TElMessageLoopEvent FMessageLoop;

    /**
     * Tick of the last send, receive or connect; DoMessageLoop measures idle time from it.
     */
    protected int FLastOpTick;

    /**
     * True by default; Open applies it only to command tunnels.
     */
    protected boolean FRequestTerminal;

    /**
     * Exit status, signal and message of the last command, reset by Open and DoSendCommandRequest
     * and filled by CopyExitInfo.
     */
    protected int FExitStatus;

    protected String FExitSignal;

    protected String FExitMessage;

    /**
     * When true, OnTunnelOpen closes the local side of a command or subsystem channel as soon as
     * it opens.
     */
    protected boolean FSendCommandEOF;

    /**
     * Enables the growing sleeps between empty reads in InternalExecuteCommand; true by default.
     */
    protected boolean FThrottleControl;

    /**
     * DNS events forwarded from FSocket by the Handle* methods, with this object as sender.
     */
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded;

    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate;

    protected TSBDNSResolveEvent FOnDNSResolve;

    static {
        // Calls the static helper at the end of the class, whose body is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * Polls for input once unless NoPeek is set, and always returns true; ReceiveData passes true
     * because it calls FClient.DataAvailable itself after the idle check.
     */
    protected final boolean IntMessageLoop(boolean NoPeek) {
        boolean result;
        if (!NoPeek) {
            DataAvailable();
        }
        result = true;
        return result;
    }

    /**
     * With external transport the engine is told at once and reads through the OnReceive event.
     * With the internal socket it first waits for readability: 200 when a socket timeout is set,
     * otherwise -1 is passed to CanReceive. It calls the engine only if data is ready, and the
     * engine's read then arrives at DoReceive.
     */
    protected final void DataAvailable() {
        if (!FDoUseInternalSocket) {
            FClient.DataAvailable();
        } else {
            int Time;
            if (TElSimpleSSHClient$SocketTimeout$public$getter$382() != 0) {
                Time = 200;
            } else {
                Time = -1;
            }
            if (FSocket.CanReceive(Time)) {
                FClient.DataAvailable();
            }
        }
    }

    /**
     * Like the other Do* forwarders, it runs only when a handler is assigned (method.code not
     * null) and passes this object as sender instead of the engine.
     */
    protected final void DoAuthenticationFailed(TObject Sender, int AuthenticationType) {
        if (((TSSHAuthenticationFailedEvent) FOnAuthenticationFailed).method.code != null) {
            ((TSSHAuthenticationFailedEvent) FOnAuthenticationFailed).invoke(this, AuthenticationType);
        }
    }

    /**
     * Echo is copied into a fresh array before the handler sees it, so changes the handler makes
     * to Echo elements do not reach the engine's array. Prompts and Responses are passed through
     * unchanged. The keyboard-interactive name and instruction are stored first, so the handler
     * can read them through the getters.
     */
    protected final void DoAuthenticationKeyboard(TObject Sender, TElStringList Prompts,
            boolean[] Echo, TElStringList Responses) {
        boolean[] zs = new boolean[(Echo != null) ? (Echo.length) : 0];
        system.fpc_copy_shallow_array(Echo, zs, -1, -1);
        Echo = zs;
        FKbdIntName = FClient.TElSSHClient$KbdIntName$public$getter$386();
        FKbdIntInstruction = FClient.TElSSHClient$KbdIntInstruction$public$getter$389();
        if (((TSSHAuthenticationKeyboardEvent) FOnAuthenticationKeyboard).method.code != null) {
            ((TSSHAuthenticationKeyboardEvent) FOnAuthenticationKeyboard).invoke(this,
                    Prompts, Echo, Responses);
        }
    }

    /**
     * Forwards authentication success with this object as sender; nothing happens without a
     * handler.
     */
    protected final void DoAuthenticationSuccess(TObject Sender) {
        if (((TNotifyEvent) FOnAuthenticationSuccess).method.code != null) {
            ((TNotifyEvent) FOnAuthenticationSuccess).invoke(this);
        }
    }

    /**
     * Forwards the bit set of authentication types the engine reports; nothing happens without a
     * handler.
     */
    protected final void DoAuthenticationStart(TObject Sender, int SupportedAuths) {
        if (((TSSHAuthenticationStartEvent) FOnAuthenticationStart).method.code != null) {
            ((TSSHAuthenticationStartEvent) FOnAuthenticationStart).invoke(this,
                    SupportedAuths);
        }
    }

    /**
     * Forwards each attempt with its type and parameter object untouched.
     */
    protected final void DoAuthenticationAttempt(TObject Sender, int AuthType, TObject AuthParam) {
        if (((TSSHAuthenticationAttemptEvent) FOnAuthenticationAttempt).method.code != null) {
            ((TSSHAuthenticationAttemptEvent) FOnAuthenticationAttempt).invoke(this,
                    AuthType, AuthParam);
        }
    }

    /**
     * Closes the internal socket gracefully (Close(false)) and discards any exception from that
     * close so the user's OnCloseConnection still runs.
     */
    protected final void DoCloseConnection(TObject Sender) {
        if (FDoUseInternalSocket) {
            try {
                FSocket.Close(false);
            } catch (Throwable e) {
            }
        }
        if (((TSSHCloseConnectionEvent) FOnCloseConnection).method.code != null) {
            ((TSSHCloseConnectionEvent) FOnCloseConnection).invoke(this);
        }
    }

    /**
     * Bound to each channel's OnClose in OnTunnelOpen, so exit information is saved even when the
     * channel closes before OnTunnelClose clears FConnection.
     */
    protected final void DoConnClosed(TObject Sender, TSSHCloseType CloseType) {
        CopyExitInfo((TElSSHTunnelConnection) Sender);
    }

    /**
     * Stores the code before anything else so the wait loops see it, then closes the internal
     * socket abortively (Close(true)), ignoring failures, and finally raises OnError.
     */
    protected final void DoError(TObject Sender, int ErrorCode) {
        FErrorCode = ErrorCode;
        if (FDoUseInternalSocket) {
            try {
                FSocket.Close(true);
            } catch (Throwable e) {
            }
        }
        if (((TSSHErrorEvent) FOnError).method.code != null) {
            ((TSSHErrorEvent) FOnError).invoke(this, ErrorCode);
        }
    }

    /**
     * With a handler, its answer is returned. Without a handler, a TrustedKeys storage on the
     * engine makes it return false, and with neither it throws. Exceptions pass through rethrow
     * unchanged.
     */
    protected final boolean DoKeyValidate(TObject Sender, TElSSHKey ServerKey) {
        try {
            boolean result = false;
            if (((TSSHKeyValidateEvent) FOnKeyValidate).method.code == null) {
                if (GetTrustedKeys() == null) {
                    throw new EElSimpleSSHClientError(
                            "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
                }
            } else {
                result = ((TSSHKeyValidateEvent) FOnKeyValidate).invoke(this, ServerKey);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Passes the raw banner text and language bytes on without decoding them.
     */
    protected final void DoBanner(TObject Sender, byte[] Text, byte[] Language) {
        if (((TSSHBannerEvent) FOnBanner).method.code != null) {
            ((TSSHBannerEvent) FOnBanner).invoke(this, Text, Language);
        }
    }

    /**
     * Closes the engine first, then the socket abortively, but only while the socket state is 4 or
     * 6; exceptions from the socket close are ignored.
     */
    protected final void DoClose(boolean Force) {
        FClient.Close(Force);
        if (FDoUseInternalSocket) {
            try {
                int i = FSocket.TElSocket$State$public$getter$239();
                if ((i == 4) || (i == 6)) {
                    FSocket.Close(true);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reads at most MaxSize bytes for the engine and returns how many arrived. External transport
     * asks OnReceive and gives 0 without a handler. The internal socket waits up to the socket
     * timeout and returns 0 if nothing is readable. A failed or empty read throws "Connection
     * lost", which the outer catch converts.
     */
    protected final int DoReceive(TObject Sender, byte[] Buffer, int MaxSize) {
        try {
            int result = 0;
            if (!FDoUseInternalSocket) {
                if (((TSSHReceiveEvent) FOnReceive).method.code == null) {
                    result = 0;
                } else {
                    result = ((TSSHReceiveEvent) FOnReceive).invoke(this, Buffer, MaxSize);
                }
            } else {
                try {
                    if (false) {
                        throw (EElSocketError) null;
                    }
                    // A readability timeout is not an error: the method returns 0, and
                    // FDataReceived is then cleared below so ReceiveData stops waiting.
                    if (!FSocket.CanReceive(TElSimpleSSHClient$SocketTimeout$public$getter$382())) {
                        result = 0;
                    } else {
                        TElSocket socket = FSocket;
                        // One-element arrays carry the buffer and the received count out of
                        // socket.Receive.
                        byte[][] aBuffer = new byte[1][];
                        system.fpc_initialize_array_dynarr(aBuffer, 0);
                        byte[][] holder = aBuffer;
                        holder[0] = Buffer;
                        int[] aReceived = new int[1];
                        aReceived[0] = result;
                        int i = socket.Receive(holder, MaxSize, aReceived);
                        Buffer = holder[0];
                        result = aReceived[0];
                        // A non-zero status or a zero-byte read after the socket reported
                        // readiness is treated as a lost connection.
                        if ((i != 0)  ||  (result == 0)) {
                            throw new EElSimpleSSHClientError("Connection lost",
                                    FSocket.LastNetError);
                        }
                    }
                } catch (EElSocketError e) {
                    // Socket errors record code 110, force-close everything and are re-thrown as
                    // they are.
                    FErrorCode = 110;
                    result = 0;
                    DoClose(true);
                    throw e;
                } catch (Throwable e) {
                    // Any other failure, including the "Connection lost" thrown just above,
                    // records 110, force-closes and is replaced by a new error carrying 110. For
                    // example, a zero-byte read ends up as EElSimpleSSHClientError with code 110,
                    // not the socket's last network error.
                    FErrorCode = 110;
                    result = 0;
                    DoClose(true);
                    throw new EElSimpleSSHClientError("Connection lost", FErrorCode);
                }
            }
            // Only a real read restarts the idle timer; zero bytes clears FDataReceived so
            // ReceiveData's wait loop ends.
            if (result != 0) {
                FLastOpTick = ((int) SBUtils.GetTickCount());
            } else {
                FDataReceived = false;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes the whole buffer, looping over partial sends. The offset is Size - ToSend: for 1000
     * bytes where the first Send writes 600, ToSend drops to 400 and the next Send starts at 600.
     * External transport hands the buffer to OnSend in one call, or drops it without a handler.
     */
    protected final void DoSend(TObject Sender, final byte[] Buffer) {
        try {
            int Sent;
            int Size;
            int ToSend;
            if (FDoUseInternalSocket) {
                Sent = 0;
                Size = ((Buffer != null) ? (Buffer.length) : 0);
                ToSend = Size;
                while (true) {
                    if (ToSend <= 0) {
                        break;
                    }
                    try {
                        // Any state other than 4 closes the session and throws before writing.
                        if (FSocket.TElSocket$State$public$getter$239() != 4) {
                            DoClose(true);
                            throw new EElSimpleSSHClientError("Connection lost",
                                    10058);
                        }

                        // The write-readiness wait applies only when the socket timeout is
                        // positive; with 0 the send is attempted without waiting.
                        if ((TElSimpleSSHClient$SocketTimeout$public$getter$382() > 0)
                                &&  !FSocket.CanSend(TElSimpleSSHClient$SocketTimeout$public$getter$382())) {
                            throw new EElSocketError("", 10060);
                        }
                        TElSocket socket = FSocket;
                        int[] aSent = new int[1];
                        aSent[0] = Sent;
                        int i = socket.Send(Buffer, Size - ToSend, ToSend, aSent);
                        Sent = aSent[0];
                        // Only a successful Send advances the offset, and only a non-empty send
                        // restarts the idle timer.
                        if (i == 0) {
                            ToSend -= Sent;
                            if (Sent > 0) {
                                FLastOpTick = ((int) SBUtils.GetTickCount());
                            }
                        } else {
                            throw new EElSimpleSSHClientError("Connection lost",
                                    FSocket.LastNetError);
                        }
                    } catch (EElSocketError e) {
                        // Socket errors close the session before propagating; the "Connection
                        // lost" error from a failed status propagates without this extra close.
                        DoClose(true);
                        throw e;
                    }
                }
            } else if (((TSSHSendEvent) FOnSend).method.code != null) {
                ((TSSHSendEvent) FOnSend).invoke(this, Buffer);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Without a handler it returns true.
     */
    protected final boolean DoPrivateKeyNeeded(TObject Sender, TElSSHKey Key) {
        boolean result;
        if (((TSSHPrivateKeyNeededEvent) FOnPrivateKeyNeeded).method.code == null) {
            result = true;
        } else {
            result = ((TSSHPrivateKeyNeededEvent) FOnPrivateKeyNeeded).invoke(this, Key);
        }
        return result;
    }

    /**
     * Notifies first and then clears exit status, signal and message, so each command starts with
     * 0 and empty strings until its channel reports otherwise.
     */
    protected final void DoSendCommandRequest(TObject Sender, String Command, int CommandIdx) {
        if (((TSSHCommandExecutionEvent) FOnSendCommandRequest).method.code != null) {
            ((TSSHCommandExecutionEvent) FOnSendCommandRequest).invoke(this, Command,
                    CommandIdx);
        }
        FExitStatus = 0;
        FExitSignal = "";
        FExitMessage = "";
    }

    /**
     * Returns false without a handler; a handler writes the new password into NewPassword and
     * returns its own decision.
     */
    protected final boolean DoPasswordChangeRequest(TObject Sender, String Prompt,
            TSBString NewPassword) {
        boolean result = false;
        if (((TSSHPasswordChangeRequestEvent) FOnPasswordChangeRequest).method.code != null) {
            result = ((TSSHPasswordChangeRequestEvent) FOnPasswordChangeRequest).invoke(this,
                    Prompt, NewPassword);
        }
        return result;
    }

    /**
     * Runs when the tunnel opens a channel. The cast requires a TElSSHClientTunnelConnection and
     * throws otherwise. Data, extended-data and close events are bound by method name and
     * parameter types, so renaming or retyping OnTunnelData, OnTunnelExtData or DoConnClosed
     * requires changing these strings.
     */
    protected final void OnTunnelOpen(TObject Sender, TElSSHTunnelConnection Conn)
            throws ClassNotFoundException {
        FConnection = (TElSSHClientTunnelConnection) Conn;
        TElSSHTunnelConnection connection = FConnection;
        Class<?>[] types = new Class[2];
        Class<?>[] types1 = types;
        types1[0] = TObject.class;
        // "[B" is the JVM class name of byte[], matching the Buffer parameter of OnTunnelData.
        types1[1] = Class.forName("[B");
        connection.TElSSHTunnelConnection$OnData$public$setter$386((TSSHDataEvent) new TSSHDataEvent(this, "OnTunnelData", types));
        TElSSHTunnelConnection connection1 = FConnection;
        Class<?>[] types2 = new Class[2];
        Class<?>[] types3 = types2;
        types3[0] = TObject.class;
        types3[1] = Class.forName("[B");
        connection1.TElSSHTunnelConnection$OnExtendedData$public$setter$390((TSSHDataEvent) new TSSHDataEvent(this, "OnTunnelExtData", types2));
        TElSSHTunnelConnection connection2 = FConnection;
        Class<?>[] types4 = new Class[2];
        Class<?>[] types5 = types4;
        types5[0] = TObject.class;
        types5[1] = TSSHCloseType.class;
        connection2.TElSSHTunnelConnection$OnClose$public$setter$398((TSSHChannelCloseEvent) new TSSHChannelCloseEvent(this, "DoConnClosed", types4));
        // For command and subsystem channels with SendCommandEOF set, the local side is closed
        // immediately with false, whereas SendEOF passes true.
        if (((FConnection.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)
                || (FConnection.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)) && (FSendCommandEOF)) {
            FConnection.CloseLocal(false);
        }
    }

    /**
     * Saves exit information when a connection is given and always clears FConnection, which is
     * what GetActive and the send methods check.
     */
    protected final void OnTunnelClose(TObject Sender, TElSSHTunnelConnection Conn) {
        if (Conn != null) {
            CopyExitInfo(Conn);
        }
        FConnection = null;
    }

    /**
     * Setting the flag before the user callback lets RenegotiateCiphers leave its loop even if the
     * callback throws.
     */
    protected final void DoCiphersNegotiated(TObject Sender) {
        FRenegDone = true;
        if (((TNotifyEvent) FOnCiphersNegotiated).method.code != null) {
            ((TNotifyEvent) FOnCiphersNegotiated).invoke(this);
        }
    }

    /**
     * Appends channel data to FDataBuf. If the array is shorter than FDataLen + Size it is resized
     * to exactly that length; for example 10 buffered bytes in a 10-byte array plus 5 new ones
     * give a 15-byte array, the copy starts at offset 10 and FDataLen becomes 15.
     */
    protected final void OnTunnelData(TObject Sender, byte[] Buffer) {
        int Size = (Buffer != null) ? (Buffer.length) : 0;
        int i = Size + FDataLen;
        byte[] bs = FDataBuf;
        if (((bs != null) ? (bs.length) : 0) < i) {
            FDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FDataBuf,
                    new byte[Size + FDataLen], false, true);
        }
        SBUtils.Move(Buffer, 0, FDataBuf, FDataLen, Size);
        FDataLen += Size;
    }

    /**
     * Same append rule as OnTunnelData for extended data. The type is then taken from the sending
     * connection, so the last block's type applies to all buffered extended bytes.
     */
    protected final void OnTunnelExtData(TObject Sender, byte[] Buffer) {
        int Size = (Buffer != null) ? (Buffer.length) : 0;
        int i = Size + FExtDataLen;
        byte[] bs = FExtDataBuf;
        if (((bs != null) ? (bs.length) : 0) < i) {
            FExtDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FExtDataBuf,
                    new byte[Size + FExtDataLen], false, true);
        }
        SBUtils.Move(Buffer, 0, FExtDataBuf, FExtDataLen, Size);
        FExtDataLen += Size;
        if (Sender instanceof TElSSHClientTunnelConnection) {
            FExtDataType = ((TElSSHClientTunnelConnection) Sender).TElSSHClientTunnelConnection$ExtendedDataType$public$getter$99();
        }
    }

    /**
     * The key tag and algorithm are widened as unsigned values and narrowed back, so the handler
     * gets the same bits: a tag of -1 becomes 65535 and then -1 again. Fresh one-element arrays
     * carry the key and release flag, and their contents are copied back so the handler's answer
     * reaches the socket.
     */
    protected final void HandleDNSKeyNeeded(TObject Sender, String Owner, short aKeyTag,
            byte aAlgorithm, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey) {
        int KeyTag = aKeyTag & 0xffff;
        short Algorithm = (short) (aAlgorithm & 0xff);
        if (((TSBDNSKeyNeededEvent) FOnDNSKeyNeeded).method.code != null) {
            TSBDNSKeyNeededEvent event = (TSBDNSKeyNeededEvent) FOnDNSKeyNeeded;
            TElDNSPublicKeyRecord[] aKey = new TElDNSPublicKeyRecord[1];
            aKey[0] = Key[0];
            boolean[] aReleaseKey = new boolean[1];
            aReleaseKey[0] = ReleaseKey[0];
            event.invoke(this, Owner, (short) KeyTag, (byte) Algorithm, aKey, aReleaseKey);
            Key[0] = aKey[0];
            ReleaseKey[0] = aReleaseKey[0];
        }
    }

    /**
     * A missing handler is an error, code 42832, not a silent acceptance; otherwise the handler's
     * verdict is copied back into Valid[0].
     */
    protected final void HandleDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key,
            boolean[] Valid) {
        try {
            if (((TSBDNSKeyValidateEvent) FOnDNSKeyValidate).method.code == null) {
                throw new EElSimpleSSHClientError(
                        "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.",
                        42832);
            }
            TSBDNSKeyValidateEvent event = (TSBDNSKeyValidateEvent) FOnDNSKeyValidate;
            boolean[] aValid = new boolean[1];
            aValid[0] = Valid[0];
            event.invoke(this, Key, aValid);
            Valid[0] = aValid[0];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The security status is masked to 0..255 and narrowed back to the same byte; the resolved
     * record set and result pass through untouched.
     */
    protected final void HandleDNSResolve(TObject Sender, String HostName,
            TElDNSResourceRecordSet Response, int aResult, byte aSecurityStatus) {
        short SecurityStatus = (short) (aSecurityStatus & 0xff);
        if (((TSBDNSResolveEvent) FOnDNSResolve).method.code != null) {
            ((TSBDNSResolveEvent) FOnDNSResolve).invoke(this, HostName, Response, aResult,
                    (byte) SecurityStatus);
        }
    }

    /**
     * One pass of the wait loops used by Open, Close, ReceiveData and RenegotiateCiphers. It
     * polls, enforces the idle timeout on the internal socket, then asks the user callback whether
     * to continue. Callers treat false as error 501; the timeout leaves as an EElSocketError
     * instead.
     */
    protected final boolean DoMessageLoop(boolean NoPeek) {
        try {
            boolean result = IntMessageLoop(NoPeek);
            if (result) {
                if (FDoUseInternalSocket) {
                    // The idle check is skipped with external transport or a timeout of 0.
                    // Flipping the sign bit makes the signed comparison unsigned: with timeout
                    // 60000 and 61000 since the last operation it throws, and a negative TickDiff
                    // would count as a huge idle time.
                    if (TElSimpleSSHClient$SocketTimeout$public$getter$382() > 0) {
                        // unsigned comparison of the timeout and the idle time
                        if ((TElSimpleSSHClient$SocketTimeout$public$getter$382() ^ 0x80000000) < (SBUtils.TickDiff(FLastOpTick,
                                ((int) SBUtils.GetTickCount())) ^ 0x80000000)) {
                            throw new EElSocketError("Connection timeout", 10060);
                        }
                    }
                }
            }
            // The user callback is reached only after a successful pass, and its result replaces
            // the return value.
            if (result) {
                if (((TElMessageLoopEvent) FMessageLoop).method.code != null) {
                    result = ((TElMessageLoopEvent) FMessageLoop).invoke();
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Copies status, signal and message from the connection, so they stay readable after it is
     * released.
     */
    protected final void CopyExitInfo(TElSSHTunnelConnection Conn) {
        FExitStatus = Conn.TElSSHTunnelConnection$ExitStatus$public$getter$368();
        FExitSignal = Conn.TElSSHTunnelConnection$ExitSignal$public$getter$371();
        FExitMessage = Conn.TElSSHTunnelConnection$ExitMessage$public$getter$374();
    }

    /**
     * Detaches the tunnel from the shared list before freeing it; FreeAndNil works through a
     * one-element holder, and reading it back leaves FTunnel null.
     */
    protected final void ReleaseTunnel() {
        if (FTunnel != null) {
            FTunnel.SetTunnelList(null);
            Object[] holder = new Object[1];
            holder[0] = FTunnel;
            SBUtils.FreeAndNil(holder);
            FTunnel = (TElCustomSSHTunnel) holder[0];
        }
    }

    /**
     * The accessors from here to the algorithm settings hold no state of their own; each reads or
     * writes the engine or the socket directly.
     */
    public final short GetVersions() {
        short result = FClient.TElSSHClient$Versions$public$getter$400();
        return result;
    }

    public final void SetVersions(short Value) {
        FClient.TElSSHClient$Versions$public$setter$401(Value);
    }

    public final String GetPassword() {
        String result = "";
        result = FClient.TElSSHClass$Password$public$getter$839();
        return result;
    }

    public final void SetPassword(String Value) {
        FClient.TElSSHClass$Password$public$setter$840(Value);
    }

    public final String GetUsername() {
        String result = "";
        result = FClient.TElSSHClass$UserName$public$getter$835();
        return result;
    }

    public final void SetUsername(String Value) {
        FClient.TElSSHClass$UserName$public$setter$836(Value);
    }

    public final String GetClientHostname() {
        String result = "";
        result = FClient.TElSSHClient$ClientHostName$public$getter$408();
        return result;
    }

    public final void SetClientHostname(String Value) {
        FClient.TElSSHClient$ClientHostName$public$setter$409(Value);
    }

    public final String GetClientUsername() {
        String result = "";
        result = FClient.TElSSHClient$ClientUserName$public$getter$404();
        return result;
    }

    public final void SetClientUsername(String Value) {
        FClient.TElSSHClient$ClientUserName$public$setter$405(Value);
    }

    public final String GetSoftwareName() {
        String result = "";
        result = FClient.TElSSHClass$SoftwareName$public$getter$956();
        return result;
    }

    public final void SetSoftwareName(String Value) {
        FClient.TElSSHClass$SoftwareName$public$setter$957(Value);
    }

    public final boolean GetForceCompression() {
        boolean result = FClient.TElSSHClass$ForceCompression$public$getter$962();
        return result;
    }

    public final void SetForceCompression(boolean Value) {
        FClient.TElSSHClass$ForceCompression$public$setter$963(Value);
    }

    public final int GetCompressionLevel() {
        int result = FClient.TElSSHClass$CompressionLevel$public$getter$966();
        return result;
    }

    public final void SetCompressionLevel(int Value) {
        FClient.TElSSHClass$CompressionLevel$public$setter$967(Value);
    }

    public final int GetAuthenticationTypes() {
        int result = FClient.TElSSHClass$AuthenticationTypes$public$getter$970();
        return result;
    }

    public final void SetAuthenticationTypes(int Value) {
        FClient.TElSSHClass$AuthenticationTypes$public$setter$971(Value);
    }

    /**
     * For shell and subsystem tunnels (or none), active means the engine is active and a channel
     * is open. For a command tunnel it also counts the gaps between commands: with 3 commands,
     * ActiveCommand 1 and no channel it is still true, while with ActiveCommand 3 it is false.
     */
    public final boolean GetActive() {
        boolean result;
        if (!(FTunnel instanceof TElCommandSSHTunnel)) {
            if (!FClient.TElSSHClass$Active$public$getter$903() || (FConnection == null)) {
                result = false;
            } else {
                result = true;
            }
        } else if (!FClient.TElSSHClass$Active$public$getter$903()  ||  ((FConnection == null)  && (((TElCommandSSHTunnel) FTunnel).TElCommandSSHTunnel$ActiveCommand$public$getter$552() >= ((TElCommandSSHTunnel) FTunnel).TElCommandSSHTunnel$Commands$public$getter$549().GetCount()))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The address comes from FSocket, which SetAddress writes to.
     */
    public final String GetAddress() {
        String result = "";
        result = FSocket.GetAddress();
        return result;
    }

    public final String GetServerSoftwareName() {
        String result = "";
        result = FClient.GetServerSoftwareName();
        return result;
    }

    public final short GetVersion() {
        short result = FClient.TElSSHClient$Version$public$getter$375();
        return result;
    }

    public final String GetServerCloseReason() {
        String result = "";
        result = FClient.TElSSHClient$ServerCloseReason$public$getter$378();
        return result;
    }

    public final short GetEncryptionAlgorithmSC() {
        short result = FClient.TElSSHClass$EncryptionAlgorithmServerToClient$public$getter$926();
        return result;
    }

    public final short GetEncryptionAlgorithmCS() {
        short result = FClient.TElSSHClass$EncryptionAlgorithmClientToServer$public$getter$929();
        return result;
    }

    public final short GetCompressionAlgorithmSC() {
        short result = FClient.TElSSHClass$CompressionAlgorithmServerToClient$public$getter$932();
        return result;
    }

    public final short GetCompressionAlgorithmCS() {
        short result = FClient.TElSSHClass$CompressionAlgorithmClientToServer$public$getter$935();
        return result;
    }

    public final short GetMacAlgorithmSC() {
        short result = FClient.TElSSHClass$MacAlgorithmServerToClient$public$getter$938();
        return result;
    }

    public final short GetMacAlgorithmCS() {
        short result = FClient.TElSSHClass$MacAlgorithmClientToServer$public$getter$941();
        return result;
    }

    public final short GetKexAlgorithm() {
        short result = FClient.TElSSHClass$KexAlgorithm$public$getter$944();
        return result;
    }

    public final short GetPublicKeyAlgorithm() {
        short result = FClient.TElSSHClass$PublicKeyAlgorithm$public$getter$947();
        return result;
    }

    /**
     * The IPv6 preference is a socket setting; GetUsingIPv6 reports what the socket actually used.
     */
    public final boolean GetUseIPv6() {
        boolean result = FSocket.TElSocket$UseIPv6$public$getter$322();
        return result;
    }

    public final void SetUseIPv6(boolean Value) {
        FSocket.TElSocket$UseIPv6$public$setter$323(Value);
    }

    public final boolean GetUsingIPv6() {
        boolean result = FSocket.TElSocket$UsingIPv6$public$getter$242();
        return result;
    }

    public final TElDNSSettings GetDNS() {
        TElDNSSettings result = FSocket.TElSocket$DNS$public$getter$360();
        return result;
    }

    /**
     * Assigns into the socket's existing DNS settings object instead of replacing it.
     */
    public final void SetDNS(TElDNSSettings AValue) {
        FSocket.TElSocket$DNS$public$getter$360().Assign(AValue);
    }

    /**
     * Returns entry 0 of the command list, or an empty string when the list is empty.
     */
    public final String GetCommand() {
        String result = "";
        if (FCommands.GetCount() <= 0) {
            result = "";
        } else {
            result = FCommands.GetString(0);
        }
        return result;
    }

    /**
     * A null or empty value clears the whole list, not just entry 0. Otherwise entry 0 is replaced
     * or added, so [a, b] with "x" becomes [x, b], and with "" becomes empty.
     */
    public final void SetCommand(String Value) {
        int i;

        if (Value == null) {
            i = 0;
        } else {
            i = Value.length();
        }
        if (i <= 0) {
            FCommands.clear();
        } else if (FCommands.GetCount() <= 0) {
            FCommands.Add(Value);
        } else {
            FCommands.SetString(0, Value);
        }
    }

    public final TElSSHCustomKeyStorage GetKeyStorage() {
        TElSSHCustomKeyStorage result = FClient.GetKeyStorage();
        return result;
    }

    public final int GetPort() {
        int result = FSocket.TElSocket$Port$public$getter$262();
        return result;
    }

    public final void SetKeyStorage(TElSSHCustomKeyStorage Value) {
        FClient.SetKeyStorage(Value);
    }

    /**
     * Stores the value for the next Open and, for a live shell or command tunnel, passes it on at
     * once; subsystem tunnels do not receive it.
     */
    public final void SetTerminalInfo(TElTerminalInfo Value) {
        FTerminalInfo = Value;
        if (FTunnel != null) {
            if (!(FTunnel instanceof TElShellSSHTunnel)) {
                if (FTunnel instanceof TElCommandSSHTunnel) {
                    ((TElCommandSSHTunnel) FTunnel).SetTerminalInfo(Value);
                }
            } else {
                ((TElShellSSHTunnel) FTunnel).SetTerminalInfo(Value);
            }
        }
    }

    /**
     * Only a real change is checked; setting the same address while connected is allowed, a
     * different one throws.
     */
    public final void SetAddress(String Value) {
        try {
            if (system.fpc_unicodestr_compare_equal(FSocket.GetAddress(), Value) != 0) {
                if (GetActive()) {
                    throw new EElSimpleSSHClientError("SSH connection already established");
                }

                FSocket.SetAddress(Value);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same rule as SetAddress: changing the port of an active session throws, re-setting the
     * current one does not.
     */
    public final void SetPortValue(int Value) {
        try {
            if (FSocket.TElSocket$Port$public$getter$262() != Value) {
                if (GetActive()) {
                    throw new EElSimpleSSHClientError("SSH connection already established");
                }
                FSocket.SetPort(Value);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Affects only the next Open, which derives FDoUseInternalSocket from this flag and the
     * address.
     */
    public final void SetUseInternalSocket(boolean Value) {
        if (FUseInternalSocket != Value) {
            FUseInternalSocket = Value;
        }
    }

    /**
     * Negative values are ignored, leaving the old timeout.
     */
    public final void SetSocketTimeout(int Value) {
        if (FSocketTimeout != Value) {
            if (Value >= 0) {
                FSocketTimeout = Value;
            }
        }
    }

    /**
     * Turning SOCKS on turns web tunneling off. The nested call passes false, so it does not
     * recurse back: SetUseSocks(true) ends with FUseSocks true and FUseWebTunneling false.
     */
    public final void SetUseSocks(boolean Value) {
        FUseSocks = Value;
        if (Value) {
            SetUseWebTunneling(false);
        }
    }

    /**
     * The mirror of SetUseSocks: enabling web tunneling clears FUseSocks through
     * SetUseSocks(false), which stops there.
     */
    public final void SetUseWebTunneling(boolean Value) {
        FUseWebTunneling = Value;
        if (Value) {
            SetUseSocks(false);
        }
    }

    public final String GetErrorString() {
        String result = "";
        result = FClient.TElSSHClient$ErrorString$public$getter$383();
        return result;
    }

    /**
     * Index selects an algorithm in the engine's table; these calls only enable, disable or
     * prioritise entries there.
     */
    public final boolean GetEncryptionAlgorithms(short Index) {
        boolean result = FClient.GetEncryptionAlgorithms(Index);
        return result;
    }

    public final void SetEncryptionAlgorithms(short Index, boolean Value) {
        FClient.SetEncryptionAlgorithms(Index, Value);
    }

    public final boolean GetCompressionAlgorithms(short Index) {
        boolean result = FClient.GetCompressionAlgorithms(Index);
        return result;
    }

    public final void SetCompressionAlgorithms(short Index, boolean Value) {
        FClient.SetCompressionAlgorithms(Index, Value);
    }

    public final boolean GetMACAlgorithms(short Index) {
        boolean result = FClient.GetMACAlgorithms(Index);
        return result;
    }

    public final void SetMACAlgorithms(short Index, boolean Value) {
        FClient.SetMACAlgorithms(Index, Value);
    }

    public final boolean GetKexAlgorithms(short Index) {
        boolean result = FClient.GetKexAlgorithms(Index);
        return result;
    }

    public final void SetKexAlgorithms(short Index, boolean Value) {
        FClient.SetKexAlgorithms(Index, Value);
    }

    public final boolean GetPublicKeyAlgorithms(short Index) {
        boolean result = FClient.GetPublicKeyAlgorithms(Index);
        return result;
    }

    public final void SetPublicKeyAlgorithms(short Index, boolean Value) {
        FClient.SetPublicKeyAlgorithms(Index, Value);
    }

    public final int GetEncryptionAlgorithmPriority(short Index) {
        int result = FClient.GetEncryptionAlgorithmPriority(Index);
        return result;
    }

    public final int GetCompressionAlgorithmPriority(short Index) {
        int result = FClient.GetCompressionAlgorithmPriority(Index);
        return result;
    }

    public final int GetMACAlgorithmPriority(short Index) {
        int result = FClient.GetMACAlgorithmPriority(Index);
        return result;
    }

    public final void SetEncryptionAlgorithmPriority(short Index, int Value) {
        FClient.SetEncryptionAlgorithmPriority(Index, Value);
    }

    public final void SetCompressionAlgorithmPriority(short Index, int Value) {
        FClient.SetCompressionAlgorithmPriority(Index, Value);
    }

    public final void SetMACAlgorithmPriority(short Index, int Value) {
        FClient.SetMACAlgorithmPriority(Index, Value);
    }

    public final int GetKexAlgorithmPriority(short Index) {
        int result = FClient.GetKexAlgorithmPriority(Index);
        return result;
    }

    public final void SetKexAlgorithmPriority(short Index, int Value) {
        FClient.SetKexAlgorithmPriority(Index, Value);
    }

    public final int GetPublicKeyAlgorithmPriority(short Index) {
        int result = FClient.GetPublicKeyAlgorithmPriority(Index);
        return result;
    }

    public final void SetPublicKeyAlgorithmPriority(short Index, int Value) {
        FClient.SetPublicKeyAlgorithmPriority(Index, Value);
    }

    /**
     * Runs Cmd on a fresh session and returns what it printed. It replaces command entry 0, opens,
     * reads both streams in 65536-byte chunks until the session goes inactive or the command
     * timeout passes, and closes with flushing. Standard error is appended to the result when
     * RedirectStdErr is set, otherwise collected in StdErrData[0]. Errors from Open propagate;
     * later ones end the call with whatever was gathered.
     */
    protected final byte[] InternalExecuteCommand(String Cmd, byte[][] StdErrData,
            boolean RedirectStdErr) {
        TSBInteger StdOutSize = new TSBInteger();
        TSBInteger StdErrSize = new TSBInteger();
        byte[] result = new byte[0];
        byte[] StdOutBuf = new byte[0];
        byte[] StdErrBuf = new byte[0];
        StdOutBuf = (byte[]) system.fpc_setlength_dynarr_generic(StdOutBuf, new byte[65536], false, true);
        StdErrBuf = (byte[]) system.fpc_setlength_dynarr_generic(StdErrBuf, new byte[65536], false, true);
        // Both outputs start empty so nothing from an earlier call is carried over.
        result = SBUtils.EmptyBuffer();
        StdErrData[0] = SBUtils.EmptyBuffer();
        SetCommand(Cmd);
        Open();
        try {
            try {
                int SleepPeriod;
                int DummyCalls = 0;
                // The command timeout is measured from here, so it includes all reading but not
                // the Open above.
                int CmdStart = ((int) SBUtils.GetTickCount());
                while (true) {
                    int i = SBUtils.TickDiff(CmdStart, ((int) SBUtils.GetTickCount()));
                    // unsigned comparison of the command timeout and the elapsed time
                    if ((FCommandTimeout ^ 0x80000000) < (i ^ 0x80000000)) {
                        break;
                    }

                    SleepPeriod = 0;
                    // After the session goes inactive, one more read is attempted if CanReceive
                    // reports buffered or incoming data within 500.
                    if ((GetActive())  ||  (CanReceive(500))) {
                        // Capacities are reset every pass because ReceiveData overwrites them with
                        // the counts actually copied.
                        TSBInteger.assign(65536).fpcDeepCopy(StdOutSize);
                        TSBInteger.assign(65536).fpcDeepCopy(StdErrSize);
                        ReceiveData(StdOutBuf, StdOutSize, StdErrBuf, StdErrSize);
                        if (TSBInteger.greater(StdOutSize, 0)) {
                            result = SBUtils.SBConcatBuffers(result,
                                    SBUtils.CloneBuffer(StdOutBuf, 0,
                                            TSBInteger.assign(StdOutSize)));
                        }
                        if (TSBInteger.greater(StdErrSize, 0)) {
                            if (!RedirectStdErr) {
                                StdErrData[0] = SBUtils.SBConcatBuffers(StdErrData[0],
                                        SBUtils.CloneBuffer(StdErrBuf, 0,
                                                TSBInteger.assign(StdErrSize)));
                            } else {
                                result = SBUtils.SBConcatBuffers(result,
                                        SBUtils.CloneBuffer(StdErrBuf, 0,
                                                TSBInteger.assign(StdErrSize)));
                            }
                        }
                        // Counts consecutive passes that read nothing; any data resets the count.
                        if (!TSBInteger.greater(TSBInteger.plus(StdOutSize, StdErrSize), 0)) {
                            DummyCalls++;
                        } else {
                            DummyCalls = 0;
                        }
                        SleepPeriod = 0;
                        // With throttling, passes 1 to 20 without data do not sleep, passes 21 to
                        // 120 sleep 50 and later ones sleep 500; without throttling the loop never
                        // sleeps.
                        if (FThrottleControl) {
                            if (DummyCalls <= 120) {
                                if (DummyCalls <= 20) {
                                    SleepPeriod = 0;
                                } else {
                                    SleepPeriod = 50;
                                }
                            } else {
                                SleepPeriod = 500;
                            }
                        }
                    }
                    // Checked after the read, so output received together with the close is still
                    // collected.
                    if (!GetActive()) {
                        break;
                    }
                    SBThreading.Sleep(SleepPeriod);
                }
            } finally {
                // Close(true) waits for unsent data on the channel before closing, and runs
                // whether the loop ended normally or by an exception.
                Close(true);
            }
        } catch ( Throwable e) {
        }
        return result;
    }

    /**
     * The local binding accessors go through FSocketBinding, which Open hands to the socket, so
     * changes apply at the next connect.
     */
    public final String GetLocalAddress() {
        String result = "";
        result = TElSimpleSSHClient$SocketBinding$public$getter$299().TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
        return result;
    }

    public final int GetLocalPort() {
        int result = TElSimpleSSHClient$SocketBinding$public$getter$299().TElCustomSocketBinding$Port$public$getter$63();
        return result;
    }

    public final void SetLocalAddress(String Value) {
        TElSimpleSSHClient$SocketBinding$public$getter$299().TElCustomSocketBinding$LocalIntfAddress$public$setter$60(Value);
    }

    public final void SetLocalPort(int Value) {
        TElSimpleSSHClient$SocketBinding$public$getter$299().TElCustomSocketBinding$Port$public$setter$64(Value);
    }

    public final TSBSSHAuthOrder GetAuthOrder() {
        TSBSSHAuthOrder result = FClient.TElSSHClient$SSHAuthOrder$public$getter$396();
        return result;
    }

    public final void SetAuthOrder(TSBSSHAuthOrder Value) {
        FClient.TElSSHClient$SSHAuthOrder$public$setter$397(Value);
    }

    public final TSBSSHCertAuthMode GetCertAuthMode() {
        TSBSSHCertAuthMode result = FClient.TElSSHClient$CertAuthMode$public$getter$460();
        return result;
    }

    public final void SetCertAuthMode(TSBSSHCertAuthMode Value) {
        FClient.TElSSHClient$CertAuthMode$public$setter$461(Value);
    }

    public final boolean GetAutoAdjustCiphers() {
        boolean result = FClient.TElSSHClient$AutoAdjustCiphers$public$getter$464();
        return result;
    }

    public final void SetAutoAdjustCiphers(boolean Value) {
        FClient.TElSSHClient$AutoAdjustCiphers$public$setter$465(Value);
    }

    public final boolean GetUseUTF8() {
        boolean result = FClient.TElSSHClass$UseUTF8$public$getter$978();
        return result;
    }

    public final void SetUseUTF8(boolean Value) {
        FClient.TElSSHClass$UseUTF8$public$setter$979(Value);
    }

    public final boolean GetRequestPasswordChange() {
        boolean result = FClient.TElSSHClient$RequestPasswordChange$public$getter$468();
        return result;
    }

    public final void SetRequestPasswordChange(boolean Value) {
        FClient.TElSSHClient$RequestPasswordChange$public$setter$469(Value);
    }

    public final int GetAuthAttempts() {
        int result = FClient.TElSSHClient$AuthAttempts$public$getter$472();
        return result;
    }

    public final void SetAuthAttempts(int Value) {
        FClient.TElSSHClient$AuthAttempts$public$setter$473(Value);
    }

    public final int GetAuthTypePriorities(int Index) {
        int result = FClient.GetAuthTypePriorities(Index);
        return result;
    }

    public final void SetAuthTypePriorities(int Index, int Value) {
        FClient.SetAuthTypePriorities(Index, Value);
    }

    /**
     * DoKeyValidate checks this storage when no OnKeyValidate handler is assigned.
     */
    public final TElSSHCustomKeyStorage GetTrustedKeys() {
        TElSSHCustomKeyStorage result = FClient.TElSSHClass$TrustedKeys$public$getter$845();
        return result;
    }

    public final void SetTrustedKeys(TElSSHCustomKeyStorage Value) {
        FClient.SetTrustedKeys(Value);
    }

    public final TElSSHKey GetServerKey() {
        TElSSHKey result = FClient.TElSSHClass$ServerKey$public$getter$848();
        return result;
    }

    public final int GetDefaultWindowSize() {
        int result = FClient.TElSSHClient$DefaultWindowSize$public$getter$412();
        return result;
    }

    public final void SetDefaultWindowSize(int Value) {
        FClient.TElSSHClient$DefaultWindowSize$public$setter$413(Value);
    }

    public final int GetMinWindowSize() {
        int result = FClient.TElSSHClient$MinWindowSize$public$getter$416();
        return result;
    }

    /**
     * Applied to the socket immediately and cached for the getter.
     */
    public final void SetIncomingSpeedLimit(int Value) {
        FIncomingSpeedLimit = Value;
        FSocket.TElSocket$IncomingSpeedLimit$public$setter$280(Value);
    }

    public final void SetMinWindowSize(int Value) {
        FClient.TElSSHClient$MinWindowSize$public$setter$417(Value);
    }

    /**
     * Same pattern as SetIncomingSpeedLimit, for the sending direction.
     */
    public final void SetOutgoingSpeedLimit(int Value) {
        FOutgoingSpeedLimit = Value;
        FSocket.TElSocket$OutgoingSpeedLimit$public$setter$284(Value);
    }

    /**
     * Copies the given binding into the owned one, so the caller keeps ownership of Value.
     */
    public final void SetSocketBinding(TElClientSocketBinding Value) {
        FSocketBinding.Assign(Value);
    }

    public final int GetMaxSSHPacketSize() {
        int result = FClient.TElSSHClient$MaxSSHPacketSize$public$getter$420();
        return result;
    }

    public final void SetMaxSSHPacketSize(int Value) {
        FClient.TElSSHClient$MaxSSHPacketSize$public$setter$421(Value);
    }

    public final TElCustomCryptoProviderManager GetCryptoProviderManager() {
        TElCustomCryptoProviderManager result = FClient.TElSSHClass$CryptoProviderManager$public$getter$982();
        return result;
    }

    public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FClient.SetCryptoProviderManager(Value);
    }

    public final long GetTotalBytesSent() {
        long result = FClient.TElSSHClass$TotalBytesSent$public$getter$950();
        return result;
    }

    public final long GetTotalBytesReceived() {
        long result = FClient.TElSSHClass$TotalBytesReceived$public$getter$953();
        return result;
    }

    /**
     * Exposes the engine itself; settings made on it directly bypass the checks in this class.
     */
    public final TElSSHClass GetControl() {
        TElSSHClass result = FClient;
        return result;
    }

    /**
     * Auth handlers are managed by the engine; this class only forwards to its container
     * interface.
     */
    public final void AddAuthHandler(TElSSHAuthHandler Handler) {
        ((IElSSHAuthHandlerContainer) FClient).AddAuthHandler(Handler);
    }

    public final void RemoveAuthHandler(TElSSHAuthHandler Handler) {
        ((IElSSHAuthHandlerContainer) FClient).RemoveAuthHandler(Handler);
    }

    public final TElSSHAuthHandler GetAuthHandler(int index) {
        TElSSHAuthHandler result = ((IElSSHAuthHandlerContainer) FClient).GetAuthHandler(index);
        return result;
    }

    /**
     * Every event field starts as an empty event object, so the method.code checks in the Do*
     * forwarders never meet null. The engine is then created and its events are bound by name and
     * parameter types to this class's handlers. SetAuthenticationTypes must stay after the engine
     * is created because it writes to FClient.
     */
    public TElSimpleSSHClient() throws ClassNotFoundException {
        TElSimpleSSHClient client = this;
        client.FOnCloseConnection = new TSSHCloseConnectionEvent();
        client.FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
        client.FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
        client.FOnAuthenticationSuccess = new TNotifyEvent();
        client.FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
        client.FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
        client.FOnBanner = new TSSHBannerEvent();
        client.FOnError = new TSSHErrorEvent();
        client.FOnKeyValidate = new TSSHKeyValidateEvent();
        client.FOnReceive = new TSSHReceiveEvent();
        client.FOnSend = new TSSHSendEvent();
        client.FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
        client.FOnSendCommandRequest = new TSSHCommandExecutionEvent();
        client.FOnCiphersNegotiated = new TNotifyEvent();
        client.FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
        client.FMessageLoop = new TElMessageLoopEvent();
        client.FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
        client.FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
        client.FOnDNSResolve = new TSBDNSResolveEvent();
        FClient = new TElSSHClient();
        FTunnelList = new TElSSHTunnelList();
        // The tunnel list is registered once here; each Open only adds or removes its tunnel.
        FClient.SetTunnelList(FTunnelList);
        TElSSHClass sshClient = FClient;
        Class<?>[] types = new Class[2];
        Class<?>[] types1 = types;
        types1[0] = TObject.class;
        types1[1] = int.class;
        sshClient.TElSSHClass$OnError$public$setter$1009((TSSHErrorEvent) new TSSHErrorEvent(this, "DoError", types));
        TElSSHClass sshClient1 = FClient;
        Class<?>[] types2 = new Class[2];
        Class<?>[] types3 = types2;
        types3[0] = TObject.class;
        types3[1] = int.class;
        sshClient1.TElSSHClass$OnAuthenticationFailed$public$setter$860((TSSHAuthenticationFailedEvent) new TSSHAuthenticationFailedEvent(this, "DoAuthenticationFailed", types2));
        TElSSHClass sshClient2 = FClient;
        Class<?>[] types4 = new Class[1];
        types4[0] = TObject.class;
        sshClient2.TElSSHClass$OnAuthenticationSuccess$public$setter$856((TNotifyEvent) new TNotifyEvent(this, "DoAuthenticationSuccess", types4));
        TElSSHClass sshClient3 = FClient;
        Class<?>[] types5 = new Class[4];
        Class<?>[] types6 = types5;
        types6[0] = TObject.class;
        types6[1] = TElStringList.class;
        // "[Z" is the JVM class name of boolean[], matching the Echo parameter of
        // DoAuthenticationKeyboard.
        types6[2] = Class.forName("[Z");
        types6[3] = TElStringList.class;
        sshClient3.TElSSHClass$OnAuthenticationKeyboard$public$setter$864((TSSHAuthenticationKeyboardEvent) new TSSHAuthenticationKeyboardEvent(this, "DoAuthenticationKeyboard", types5));
        TElSSHClass sshClient4 = FClient;
        Class<?>[] types7 = new Class[2];
        Class<?>[] types8 = types7;
        types8[0] = TObject.class;
        types8[1] = int.class;
        sshClient4.TElSSHClass$OnAuthenticationStart$public$setter$868((TSSHAuthenticationStartEvent) new TSSHAuthenticationStartEvent(this, "DoAuthenticationStart", types7));
        TElSSHClass sshClient5 = FClient;
        Class<?>[] types9 = new Class[3];
        Class<?>[] types10 = types9;
        types10[0] = TObject.class;
        types10[1] = int.class;
        types10[2] = TObject.class;
        sshClient5.TElSSHClass$OnAuthenticationAttempt$public$setter$872((TSSHAuthenticationAttemptEvent) new TSSHAuthenticationAttemptEvent(this, "DoAuthenticationAttempt", types9));
        TElSSHClass sshClient6 = FClient;
        Class<?>[] types11 = new Class[1];
        types11[0] = TObject.class;
        sshClient6.TElSSHClass$OnCloseConnection$public$setter$1001((TSSHCloseConnectionEvent) new TSSHCloseConnectionEvent(this, "DoCloseConnection", types11));
        TElSSHClass sshClient7 = FClient;
        Class<?>[] types12 = new Class[2];
        Class<?>[] types13 = types12;
        types13[0] = TObject.class;
        types13[1] = Class.forName("[B");
        sshClient7.TElSSHClass$OnSend$public$setter$989((TSSHSendEvent) new TSSHSendEvent(this, "DoSend", types12));
        TElSSHClass sshClient8 = FClient;
        Class<?>[] types14 = new Class[3];
        Class<?>[] types15 = types14;
        types15[0] = TObject.class;
        types15[1] = Class.forName("[B");
        types15[2] = int.class;
        sshClient8.TElSSHClass$OnReceive$public$setter$993((TSSHReceiveEvent) new TSSHReceiveEvent(this, "DoReceive", types14));
        TElSSHClass sshClient9 = FClient;
        Class<?>[] types16 = new Class[2];
        Class<?>[] types17 = types16;
        types17[0] = TObject.class;
        types17[1] = TElSSHKey.class;
        sshClient9.TElSSHClass$OnKeyValidate$public$setter$852((TSSHKeyValidateEvent) new TSSHKeyValidateEvent(this, "DoKeyValidate", types16));
        TElSSHClass sshClient10 = FClient;
        Class<?>[] types18 = new Class[3];
        Class<?>[] types19 = types18;
        types19[0] = TObject.class;
        types19[1] = Class.forName("[B");
        types19[2] = Class.forName("[B");
        sshClient10.TElSSHClass$OnBanner$public$setter$876((TSSHBannerEvent) new TSSHBannerEvent(this, "DoBanner", types18));
        TElSSHClient client1 = FClient;
        Class<?>[] types20 = new Class[2];
        Class<?>[] types21 = types20;
        types21[0] = TObject.class;
        types21[1] = TElSSHKey.class;
        client1.TElSSHClient$OnPrivateKeyNeeded$public$setter$447((TSSHPrivateKeyNeededEvent) new TSSHPrivateKeyNeededEvent(this, "DoPrivateKeyNeeded", types20));
        TElSSHClient client2 = FClient;
        Class<?>[] types22 = new Class[3];
        Class<?>[] types23 = types22;
        types23[0] = TObject.class;
        types23[1] = String.class;
        types23[2] = int.class;
        client2.TElSSHClient$OnSendCommandRequest$public$setter$451(
                (TSSHCommandExecutionEvent) new TSSHCommandExecutionEvent(this, "DoSendCommandRequest", types22));
        TElSSHClass sshClient11 = FClient;
        Class<?>[] types24 = new Class[1];
        types24[0] = TObject.class;
        sshClient11.TElSSHClass$OnCiphersNegotiated$public$setter$1013(
                (TNotifyEvent) new TNotifyEvent(this, "DoCiphersNegotiated", types24));
        TElSSHClient client3 = FClient;
        Class<?>[] types25 = new Class[3];
        Class<?>[] types26 = types25;
        types26[0] = TObject.class;
        types26[1] = String.class;
        types26[2] = TSBString.class;
        client3.TElSSHClient$OnPasswordChangeRequest$public$setter$455((TSSHPasswordChangeRequestEvent) new TSSHPasswordChangeRequestEvent(
                this, "DoPasswordChangeRequest", types25));
        FEnvironment = new TElStringList();
        FCommands = new TElStringList();
        // Internal socket, port 22 and an empty address by default. Open uses the internal socket
        // only once an address has been set, so until then I/O goes through OnSend and OnReceive.
        FUseInternalSocket = true;
        FSocket = new TElSocket();
        FSocket.SetSocketType(0);
        FSocket.SetPort(22);
        FSocket.SetAddress("");
        TElSocket socket = FSocket;
        Class<?>[] types27 = new Class[6];
        Class<?>[] types28 = types27;
        types28[0] = TObject.class;
        types28[1] = String.class;
        types28[2] = short.class;
        types28[3] = byte.class;
        // Array class names must match HandleDNSKeyNeeded exactly: short key tag, byte algorithm,
        // key array and boolean array.
        types28[4] = Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;");
        types28[5] = Class.forName("[Z");
        socket.TElSocket$OnDNSKeyNeeded$public$setter$364((TSBDNSKeyNeededEvent) new TSBDNSKeyNeededEvent(this, "HandleDNSKeyNeeded", types27));
        TElSocket socket1 = FSocket;
        Class<?>[] types29 = new Class[3];
        Class<?>[] types30 = types29;
        types30[0] = TObject.class;
        types30[1] = TElDNSPublicKeyRecord.class;
        types30[2] = Class.forName("[Z");
        socket1.TElSocket$OnDNSKeyValidate$public$setter$368((TSBDNSKeyValidateEvent) new TSBDNSKeyValidateEvent(this, "HandleDNSKeyValidate",
                types29));
        TElSocket socket2 = FSocket;
        Class<?>[] types31 = new Class[5];
        Class<?>[] types32 = types31;
        types32[0] = TObject.class;
        types32[1] = String.class;
        types32[2] = TElDNSResourceRecordSet.class;
        types32[3] = int.class;
        types32[4] = byte.class;
        socket2.TElSocket$OnDNSResolve$public$setter$372((TSBDNSResolveEvent) new TSBDNSResolveEvent(this, "HandleDNSResolve", types31));
        // Remaining defaults: exit information cleared, extended-data type 1, socket and command
        // timeouts 60000, throttling on and no EOF after opening.
        FProxyResult = 0;
        FDisposed = false;
        SetAuthenticationTypes(20);
        FRequestTerminal = true;
        FExitStatus = 0;
        FExitSignal = "";
        FExitMessage = "";
        FExtDataType = 1;
        FSocketBinding = new TElClientSocketBinding();
        FCommandTimeout = 60000;
        FSocketTimeout = 60000;
        FSendCommandEOF = false;
        FThrottleControl = true;
        FWebTunnelRequestHeaders = new TElStringList();
        FWebTunnelResponseHeaders = new TElStringList();
        FWebTunnelResponseBody = "";
    }

    /**
     * Frees every owned object and nulls its field through a FreeAndNil holder; the socket and its
     * binding are freed after the inherited Destroy.
     */
    @Override
    public void Destroy() {
        Object[] holder = new Object[1];
        holder[0] = FWebTunnelRequestHeaders;
        SBUtils.FreeAndNil(holder);
        FWebTunnelRequestHeaders = (TElStringList) holder[0];
        Object[] holder1 = new Object[1];
        holder1[0] = FWebTunnelResponseHeaders;
        SBUtils.FreeAndNil(holder1);
        FWebTunnelResponseHeaders = (TElStringList) holder1[0];
        Object[] holder2 = new Object[1];
        holder2[0] = FEnvironment;
        SBUtils.FreeAndNil(holder2);
        FEnvironment = (TElStringList) holder2[0];
        Object[] holder3 = new Object[1];
        holder3[0] = FClient;
        SBUtils.FreeAndNil(holder3);
        FClient = (TElSSHClient) holder3[0];
        Object[] holder4 = new Object[1];
        holder4[0] = FTunnelList;
        SBUtils.FreeAndNil(holder4);
        FTunnelList = (TElSSHTunnelList) holder4[0];
        Object[] holder5 = new Object[1];
        holder5[0] = FTunnel;
        SBUtils.FreeAndNil(holder5);
        FTunnel = (TElCustomSSHTunnel) holder5[0];
        Object[] holder6 = new Object[1];
        holder6[0] = FCommands;
        SBUtils.FreeAndNil(holder6);
        FCommands = (TElStringList) holder6[0];
        super.Destroy();
        Object[] holder7 = new Object[1];
        holder7[0] = FSocket;
        SBUtils.FreeAndNil(holder7);
        FSocket = (TElSocket) holder7[0];
        Object[] holder8 = new Object[1];
        holder8[0] = FSocketBinding;
        SBUtils.FreeAndNil(holder8);
        FSocketBinding = (TElClientSocketBinding) holder8[0];
    }

    /**
     * Abortively closes the internal socket when its state is 4 or higher, so a blocked wait sees
     * a closed socket; with external transport nothing happens.
     */
    public final void Interrupt() {
        if ((FUseInternalSocket)  &&  (FSocket.TElSocket$State$public$getter$239() >= 4)) {
            FSocket.Close(true);
        }
    }

    /**
     * Closes the engine, forcing the close only when GetActive is already false, then frees the
     * tunnel and drops all buffered output, so anything not yet read is lost.
     */
    public final void Close()  {
            TElSSHClient client = FClient;
            boolean z;
            if (!GetActive()) {
                z = true;
            } else {
                z = false;
            }
            client.Close(z);
            ReleaseTunnel();
            FDataLen = 0;
            FDataBuf = new byte[0];
            FExtDataLen = 0;
            FExtDataBuf = new byte[0];
    }

    /**
     * With FlushPendingData, it keeps pumping while the channel has unsent data, the engine is
     * active and no error is recorded. A failed pass records 501 through DoError, which also ends
     * the loop. Both branches finish with the plain Close.
     */
    public final void Close(boolean FlushPendingData) {
        if (FlushPendingData) {
            while ((FConnection != null)  &&  (FConnection.GetHasUnsentData())  && FClient.TElSSHClass$Active$public$getter$903()  && (FErrorCode == 0)) {
                if (!DoMessageLoop(false)) {
                    FErrorCode = 501;
                    DoError(this, FErrorCode);
                }
            }
            Close();
            return;
        }
        Close();
    }

    /**
     * Connects and blocks until a channel is ready or an error is recorded. It throws if the
     * engine is already active, resets the per-session state and builds a tunnel. It connects the
     * internal socket if in use, starts the engine, then waits first for the session and then for
     * the channel. Any error code left at the end becomes an exception.
     */
    public final void Open() {
        try {
            int i;
            int i1;
            if (FClient.TElSSHClass$Active$public$getter$903()) {
                throw new EElSimpleSSHClientError("SSH connection already established");
            }

            FErrorCode = 0;
            FConnection = null;
            FProxyResult = 0;
            FExitStatus = 0;
            FExitSignal = "";
            FExitMessage = "";
            FKbdIntName = "";
            FKbdIntInstruction = "";
            // Frees the previous session's tunnel before a new one is built.
            ReleaseTunnel();
            // Sets the engine's CloseIfNoActiveTunnels flag for every session started here.
            FClient.TElSSHClass$CloseIfNoActiveTunnels$public$setter$975(true);
            if (FSubsystem == null) {
                i = 0;
            } else {
                i = FSubsystem.length();
            }
            // A non-empty subsystem wins; otherwise a non-empty command list gives a command
            // tunnel and an empty one a shell. For example, Subsystem "" and Commands ["ls"] give
            // a command tunnel running "ls".
            if (i <= 0) {
                if (TElSimpleSSHClient$Commands$public$getter$247().GetCount() != 0) {
                    FTunnel = new TElCommandSSHTunnel();
                    i1 = TElSimpleSSHClient$Commands$public$getter$247().GetCount() - 1;
                    int Index = 0;
                    // copy every command into the tunnel
                    if (i1 >= Index) {
                        // Starting one below 0 and incrementing first copies indices 0 to Count -
                        // 1 in order.
                        Index--;
                        do {
                            Index++;
                            ((TElCommandSSHTunnel) FTunnel).TElCommandSSHTunnel$Commands$public$getter$549().Add(TElSimpleSSHClient$Commands$public$getter$247().GetString(Index));
                        } while (i1 > Index);
                    }
                    ((TElCommandSSHTunnel) FTunnel).TElCommandSSHTunnel$Environment$public$getter$555().Assign(FEnvironment);
                    ((TElCommandSSHTunnel) FTunnel).SetTerminalInfo(FTerminalInfo);
                    ((TElCommandSSHTunnel) FTunnel).TElCommandSSHTunnel$RequestTerminal$public$setter$561(FRequestTerminal);
                } else {
                    FTunnel = new TElShellSSHTunnel();
                    ((TElShellSSHTunnel) FTunnel).TElShellSSHTunnel$Environment$public$getter$522().Assign(FEnvironment);
                    ((TElShellSSHTunnel) FTunnel).SetTerminalInfo(FTerminalInfo);
                }
            } else {
                FTunnel = new TElSubsystemSSHTunnel();
                ((TElSubsystemSSHTunnel) FTunnel).SetSubsystem(FSubsystem);
                ((TElSubsystemSSHTunnel) FTunnel).TElSubsystemSSHTunnel$Environment$public$getter$582().Assign(FEnvironment);
            }
            // The tunnel joins the engine's list and reports its channel through OnTunnelOpen and
            // OnTunnelClose, which set and clear FConnection.
            FTunnel.SetTunnelList(FTunnelList);
            TElCustomSSHTunnel tunnel = FTunnel;
            Class<?>[] types = new Class[2];
            Class<?>[] types1 = types;
            types1[0] = TObject.class;
            types1[1] = TElSSHTunnelConnection.class;
            tunnel.TElCustomSSHTunnel$OnOpen$public$setter$473((TTunnelEvent) new TTunnelEvent(this, "OnTunnelOpen",
                    types));
            TElCustomSSHTunnel tunnel1 = FTunnel;
            Class<?>[] types2 = new Class[2];
            Class<?>[] types3 = types2;
            types3[0] = TObject.class;
            types3[1] = TElSSHTunnelConnection.class;
            tunnel1.TElCustomSSHTunnel$OnClose$public$setter$477((TTunnelEvent) new TTunnelEvent(this, "OnTunnelClose",
                    types2));
            TElSimpleSSHClient client = this;
            // The internal socket is used only when requested and an address is set; otherwise
            // this session's I/O goes through OnSend and OnReceive.
            if (FUseInternalSocket) {
                String s = FSocket.GetAddress();
                if (s == null) {
                    i1 = 0;
                } else {
                    i1 = s.length();
                }
                if (i1 > 0) {
                    client.FDoUseInternalSocket = true;
                } else {
                    client.FDoUseInternalSocket = false;
                }
            } else {
                client.FDoUseInternalSocket = false;
            }
            if (FDoUseInternalSocket) {
                try {
                    if (false) {
                        throw (EElSocketError) null;
                    }
                    // Proxy and web-tunnel settings are copied at connect time, so values changed
                    // after Open do not affect this connection.
                    FSocket.SetSocketType(0);
                    FSocket.SetUseSocks(TElSimpleSSHClient$UseSocks$public$getter$424());
                    FSocket.TElSocket$SocksAuthentication$public$setter$288(TElSimpleSSHClient$SocksAuthentication$public$getter$389());
                    FSocket.TElSocket$SocksPassword$public$setter$292(TElSimpleSSHClient$SocksPassword$public$getter$393());
                    FSocket.TElSocket$SocksUserCode$public$setter$312(TElSimpleSSHClient$SocksUserCode$public$getter$409());
                    FSocket.TElSocket$SocksPort$public$setter$296(TElSimpleSSHClient$SocksPort$public$getter$397());
                    FSocket.TElSocket$SocksResolveAddress$public$setter$300(TElSimpleSSHClient$SocksResolveAddress$public$getter$401());
                    FSocket.TElSocket$SocksServer$public$setter$304(TElSimpleSSHClient$SocksServer$public$getter$405());
                    FSocket.TElSocket$SocksPort$public$setter$296(TElSimpleSSHClient$SocksPort$public$getter$397());
                    FSocket.TElSocket$SocksVersion$public$setter$316(TElSimpleSSHClient$SocksVersion$public$getter$413());
                    FSocket.TElSocket$SocksUseIPv6$public$setter$308(TElSimpleSSHClient$SocksUseIPv6$public$getter$417());
                    FSocket.SetUseWebTunneling(TElSimpleSSHClient$UseWebTunneling$public$getter$429());
                    FSocket.SetWebTunnelAddress(TElSimpleSSHClient$WebTunnelAddress$public$getter$432());
                    FSocket.TElSocket$WebTunnelPort$public$setter$344(TElSimpleSSHClient$WebTunnelPort$public$getter$444());
                    FSocket.TElSocket$WebTunnelAuthentication$public$setter$336(TElSimpleSSHClient$WebTunnelAuthentication$public$getter$436());
                    FSocket.TElSocket$WebTunnelUserId$public$setter$348(TElSimpleSSHClient$WebTunnelUserId$public$getter$448());
                    FSocket.TElSocket$WebTunnelPassword$public$setter$340(TElSimpleSSHClient$WebTunnelPassword$public$getter$440());
                    FSocket.TElSocket$WebTunnelRequestHeaders$public$getter$351().Assign(TElSimpleSSHClient$WebTunnelRequestHeaders$public$getter$452());
                    FSocket.SetLocalBinding(FSocketBinding);
                    int err;
                    try {
                        // The socket timeout doubles as the connect timeout.
                        err = FSocket.Connect(TElSimpleSSHClient$SocketTimeout$public$getter$382());
                    } finally {
                        // proxy results are kept even if the connection attempt failed
                        FProxyResult = FSocket.TElSocket$ProxyResult$public$getter$233();
                        FWebTunnelResponseHeaders.Assign(FSocket.TElSocket$WebTunnelResponseHeaders$public$getter$354());
                        FWebTunnelResponseBody = FSocket.TElSocket$WebTunnelResponseBody$public$getter$357();
                    }
                    // A non-zero connect result becomes an EElSimpleSSHClientError carrying that
                    // code, after the proxy results above were saved.
                    if (err != 0) {
                        throw new EElSimpleSSHClientError("SSH connection error", err);
                    }
                    // Starts the idle timer that DoMessageLoop checks.
                    FLastOpTick = ((int) SBUtils.GetTickCount());
                } catch (EElSocketError e) {
                    throw e;
                }
            }
            // The engine's first write reaches DoSend; the waiting itself is done by the two loops
            // below.
            FClient.Open();
            while (FClient.TElSSHClass$Active$public$getter$903() == false && FErrorCode == 0) {
                if (!DoMessageLoop(false)) {
                    FErrorCode = 501;
                    DoError(this, FErrorCode);
                }
            }
            // After the session is up, waits for OnTunnelOpen to set FConnection; an error
            // recorded by DoError, DoReceive or a failed pass ends either loop.
            while (FConnection == null && FErrorCode == 0) {
                if (!DoMessageLoop(false)) {
                    FErrorCode = 501;
                    DoError(this, FErrorCode);
                }
            }
            if (FErrorCode != 0) {
                throw new EElSimpleSSHClientError("SSH connection failed due to error", FErrorCode);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Requires an active engine, clears the error code and completion flag, and waits until
     * DoCiphersNegotiated sets FRenegDone or an error is recorded; a failed pass records 501.
     */
    public final void RenegotiateCiphers()  {
        try {
            if (!FClient.TElSSHClass$Active$public$getter$903()) {
                throw new EElSimpleSSHClientError("SSH component not connected");
            } else {
                FErrorCode = 0;
                FRenegDone = false;
                FClient.RenegotiateCiphers();
                while (!FRenegDone && (FErrorCode == 0)) {
                    if (!DoMessageLoop(false)) {
                        FErrorCode = 501;
                        DoError(this, FErrorCode);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Requires an active engine, restarts the idle timer and sends Size bytes from offset 0;
     * without an open channel the data is dropped silently.
     */
    public final void SendData(byte[] Buffer, int Size)  {
        try {
            if (!FClient.TElSSHClass$Active$public$getter$903()) {
                throw new EElSimpleSSHClientError("SSH component not connected");
            } else {
                FLastOpTick = ((int) SBUtils.GetTickCount());
                if (FConnection != null) {
                    FConnection.SendData(Buffer, 0, Size);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Goes to the three-argument form, which, unlike the two-argument one, does not check that the
     * engine is active.
     */
    public final void SendData(byte[] Buffer) {
        SendData(Buffer, 0, ((Buffer != null) ? (Buffer.length) : 0));
    }

    /**
     * Restarts the idle timer even when there is no channel and nothing is sent.
     */
    public final void SendData(byte[] Buffer, int StartIndex, int Count) {
        FLastOpTick = ((int) SBUtils.GetTickCount());
        if (FConnection != null) {
            FConnection.SendData(Buffer, StartIndex, Count);
        }
    }

    /**
     * Size and StdErrSize carry the caller's capacities in and the counts copied out. While both
     * buffers are empty it pumps the engine, stopping when the engine goes inactive or a read
     * returns nothing. It then copies from the front of each buffer and shifts the rest down.
     */
    public final void ReceiveData(byte[] Buffer, TSBInteger Size, byte[] StdErrBuffer, 
            TSBInteger StdErrSize) {
        try {
            int ToWrite;
            FLastOpTick = ((int) SBUtils.GetTickCount());
            FDataReceived = true;
            // DoMessageLoop(true) skips its own poll but still checks the idle timeout and user
            // callback; FClient.DataAvailable then reads, and a read of 0 bytes in DoReceive
            // clears FDataReceived and ends this loop.
            while ((FDataLen == 0) && (FExtDataLen == 0) && (FDataReceived) && (FClient.TElSSHClass$Active$public$getter$903())) {
                if (!DoMessageLoop(true)) {
                    throw new EElSimpleSSHClientError("SSH connection error", 501);
                } else {
                    try {
                        if (false) {
                            throw (EElSimpleSSHClientError) null;
                        }
                        FClient.DataAvailable();
                    } catch (EElSimpleSSHClientError e) {
                        break;
                    }
                }
            }
            if (FDataLen <= 0) {
                TSBInteger.assign(0).fpcDeepCopy(Size);
            } else {
                // Copies min(Size, FDataLen) bytes; a zero-length Buffer reports 0 and leaves the
                // data buffered.
                ToWrite = (int) SBUtils.Min(TSBInteger.assign(Size), FDataLen);
                if ((ToWrite <= 0) || (((Buffer != null) ? (Buffer.length) : 0) == 0)) {
                    TSBInteger.assign(0).fpcDeepCopy(Size);
                } else {
                    SBUtils.Move(FDataBuf, 0, Buffer, 0, ToWrite);
                    // If everything fits, Size becomes the buffered count and the buffer empties:
                    // asking 150 with 100 buffered returns 100.
                    if (!TSBInteger.lower(Size, FDataLen)) {
                        TSBInteger.assign(FDataLen).fpcDeepCopy(Size);
                        FDataLen = 0;
                    } else {
                        // Otherwise the unread tail moves to the front: with 100 buffered and Size
                        // 40, bytes 40 to 99 move to 0 to 59, FDataLen becomes 60 and Size stays
                        // 40.
                        SBUtils.Move(FDataBuf, TSBInteger.assign(Size), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, Size)));
                        TSBInteger integer = Size;
                        TElSimpleSSHClient client = this;

                        int i = integer.Value;
                        client.FDataLen -= i;
                    }
                    // Shrinks the array once it is more than twice the data it holds: a 100-byte
                    // array with 40 left (50 > 40) is cut to 40, and an emptied buffer is cut to
                    // 0.
                    if ((((FDataBuf != null) ? (FDataBuf.length) : 0)) >>> 1 > FDataLen) {
                        FDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen],
                                false, true);
                    }
                }
            }
            if (FExtDataLen <= 0) {
                TSBInteger.assign(0).fpcDeepCopy(StdErrSize);
            } else {
                // Extended data follows the same copy, shift and shrink rules as standard output.
                ToWrite = (int) SBUtils.Min(TSBInteger.assign(StdErrSize), FExtDataLen);
                if ((ToWrite <= 0) || (((StdErrBuffer != null) ? (StdErrBuffer.length) : 0) == 0)) {
                    TSBInteger.assign(0).fpcDeepCopy(StdErrSize);
                } else {
                    SBUtils.Move(FExtDataBuf, 0, StdErrBuffer, 0, ToWrite);
                    if (!TSBInteger.lower(StdErrSize, FExtDataLen)) {
                        TSBInteger.assign(FExtDataLen).fpcDeepCopy(StdErrSize);
                        FExtDataLen = 0;
                    } else {
                        SBUtils.Move(FExtDataBuf, TSBInteger.assign(StdErrSize), FExtDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FExtDataLen, StdErrSize)));
                        TSBInteger integer = StdErrSize;
                        TElSimpleSSHClient client = this;

                        int i = integer.Value;
                        client.FExtDataLen -= i;
                    }
                    if ((((FExtDataBuf != null) ? (FExtDataBuf.length) : 0)) >>> 1 > FExtDataLen) {
                        FExtDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FExtDataBuf, new byte[FExtDataLen],
                                false, true);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads up to Count standard-output bytes into Buffer at StartIndex and returns the number
     * copied. The standard-error capacity is 0, so extended data stays buffered for a later call.
     */
    public final int ReceiveData(byte[] Buffer, int StartIndex, int Count, boolean ReadAll) {
        TSBInteger Len = new TSBInteger();
        TSBInteger LenErr = new TSBInteger();
        byte[] Buf = new byte[0];
        byte[] BufErr = new byte[0];
        TSBInteger.assign(Count).fpcDeepCopy(Len);
        TSBInteger.assign(0).fpcDeepCopy(LenErr);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Len)], false, true);
        ReceiveData(Buf, Len, BufErr, LenErr);
        int result = TSBInteger.assign(Len);
        SBUtils.Move(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Len));
        return result;
    }

    /**
     * Encodes the text according to the UseUTF8 setting and sends it through the overload that
     * does not check whether the engine is active.
     */
    public final void SendText(String S)  {
        SendData(SBSSHCommon.SSHEncodeString(S, GetUseUTF8(), null));
    }

    /**
     * Reads up to 32768 bytes from each stream, trims both arrays to the counts actually copied
     * and decodes them with the UseUTF8 setting.
     */
    public final void ReceiveText(TSBString Text, TSBString StdErrText) {
        TSBInteger Len = new TSBInteger();
        TSBInteger LenErr = new TSBInteger();
        Text.fpcInitializeRec();
        StdErrText.fpcInitializeRec();
        byte[] Buf = new byte[0];
        byte[] BufErr = new byte[0];
        TSBInteger.assign(32768).fpcDeepCopy(Len);
        TSBInteger.assign(32768).fpcDeepCopy(LenErr);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Len)], false, true);
        BufErr = (byte[])system.fpc_setlength_dynarr_generic(BufErr, new byte[TSBInteger.assign(LenErr)], false, true);
        ReceiveData(Buf, Len, BufErr, LenErr);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Len)], false, true);
        BufErr = (byte[])system.fpc_setlength_dynarr_generic(BufErr, new byte[TSBInteger.assign(LenErr)], false, true);
        TSBString.assign(SBSSHCommon.SSHDecodeString(Buf, GetUseUTF8(), null)).fpcDeepCopy(Text);
        TSBString.assign(SBSSHCommon.SSHDecodeString(BufErr, GetUseUTF8(), null)).fpcDeepCopy(StdErrText);
    }

    /**
     * Reads up to 32768 standard-output bytes and decodes them; standard error is left buffered.
     */
    public final String ReceiveText() {
        TSBInteger Len = new TSBInteger();
        TSBInteger LenErr = new TSBInteger();
        String result = "";
        byte[] Buf = new byte[0];
        byte[] BufErr = new byte[0];
        TSBInteger.assign(32768).fpcDeepCopy(Len);
        TSBInteger.assign(0).fpcDeepCopy(LenErr);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Len)], false, true);
        ReceiveData(Buf, Len, BufErr, LenErr);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Len)], false, true);
        result = SBSSHCommon.SSHDecodeString(Buf, GetUseUTF8(), null);
        return result;
    }

    /**
     * True at once when either buffer holds data. With external transport it only checks the
     * buffers. With the internal socket and a non-zero timeout it feeds readable data to the
     * engine until something lands in a buffer or the time runs out. For example, with 500 and 120
     * already spent, the next wait is 380.
     */
    public final boolean CanReceive(int Timeout) {
        boolean result;
        int StartTime;
        int Elapsed;

        if (!FDoUseInternalSocket) {
            if ((FDataLen <= 0)  &&  (FExtDataLen <= 0)) {
                result = false;
            } else {
                result = true;
            }
        } else {
            if ((FDataLen <= 0)  &&  (FExtDataLen <= 0)) {
                result = false;
            } else {
                result = true;
            }
            if (!result) {
                if (Timeout != 0) {
                    StartTime = ((int) SBUtils.GetTickCount());
                    Elapsed = 0;
                    // The unsigned comparison makes a negative timeout act as a very long one.
                    while (((Timeout ^ 0x80000000) > (Elapsed ^ 0x80000000))  &&  (FSocket.CanReceive(Timeout - Elapsed))) {
                        FClient.DataAvailable();
                        if ((FDataLen > 0)  ||  (FExtDataLen > 0)) {
                            break;
                        }
                        Elapsed = SBUtils.TickDiff(StartTime, ((int) SBUtils.GetTickCount()));
                    }
                } else {
                    // A timeout of 0 drains whatever is readable right now, while the socket state
                    // is 4, without waiting.
                    while ((FSocket.TElSocket$State$public$getter$239() == 4)  &&  (FSocket.CanReceive(0))) {
                        FClient.DataAvailable();
                    }
                }
                if ((FDataLen <= 0)  &&  (FExtDataLen <= 0)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Silently does nothing unless the engine is active and a channel is open.
     */
    public final void SendKeepAlive()  {
        if ((FClient.TElSSHClass$Active$public$getter$903())  &&  (FConnection != null)) {
            FClient.SendKeepAlive(FConnection);
        }
    }

    /**
     * Standard error is merged into the returned bytes.
     */
    public final byte[] ExecuteCommand(String Cmd)  {
        byte[] result = new byte[0];
        byte[] DummyStdErr = new byte[0];
        byte[][] aDummyStdErr = new byte[1][];
        system.fpc_initialize_array_dynarr(aDummyStdErr, 0);
        byte[][] holder = aDummyStdErr;
        holder[0] = DummyStdErr;
        result = InternalExecuteCommand(Cmd, holder, true);
        DummyStdErr = holder[0];
        return result;
    }

    /**
     * With RedirectStdErr false, standard error goes into a local array and is thrown away.
     */
    public final byte[] ExecuteCommand(String Cmd, boolean RedirectStdErr)  {
        byte[] result = new byte[0];
        byte[] DummyStdErr = new byte[0];
        byte[][] aDummyStdErr = new byte[1][];
        system.fpc_initialize_array_dynarr(aDummyStdErr, 0);
        byte[][] holder = aDummyStdErr;
        holder[0] = DummyStdErr;
        result = InternalExecuteCommand(Cmd, holder, RedirectStdErr);
        DummyStdErr = holder[0];
        return result;
    }

    /**
     * Standard error is always kept separate and returned through StdErrData[0], replacing its
     * previous contents.
     */
    public final byte[] ExecuteCommand(String Cmd, byte[][] StdErrData) {
        byte[] result = new byte[0];
        byte[][] aStdErrData = new byte[1][];
        system.fpc_initialize_array_dynarr(aStdErrData, 0);
        byte[][] holder = aStdErrData;
        holder[0] = StdErrData[0];
        result = InternalExecuteCommand(Cmd, holder, false);
        StdErrData[0] = holder[0];
        return result;
    }

    /**
     * Requires an active engine and restarts the idle timer; CloseLocal(true) is skipped without
     * an open channel.
     */
    public final void SendEOF() {
        try {
            if (!FClient.TElSSHClass$Active$public$getter$903()) {
                throw new EElSimpleSSHClientError("SSH component not connected");
            } else {
                FLastOpTick = ((int) SBUtils.GetTickCount());
                if (FConnection != null) {
                    FConnection.CloseLocal(true);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The accessors from here to the speed-limit getters read and write the same fields as the
     * plain Get and Set methods further down.
     */
    public final TElTerminalInfo TElSimpleSSHClient$TerminalInfo$public$getter$199() {
        TElTerminalInfo result = FTerminalInfo;
        return result;
    }

    public final int TElSimpleSSHClient$ExitStatus$public$getter$212() {
        int result = FExitStatus;
        return result;
    }

    public final String TElSimpleSSHClient$ExitSignal$public$getter$215() {
        String result = "";
        result = FExitSignal;
        return result;
    }

    public final String TElSimpleSSHClient$ExitMessage$public$getter$218() {
        String result = "";
        result = FExitMessage;
        return result;
    }

    public final String TElSimpleSSHClient$KbdIntName$public$getter$221() {
        String result = "";
        result = FKbdIntName;
        return result;
    }

    public final String TElSimpleSSHClient$KbdIntInstruction$public$getter$224() {
        String result = "";
        result = FKbdIntInstruction;
        return result;
    }

    public final int TElSimpleSSHClient$ExtendedDataType$public$getter$227() {
        int result = FExtDataType;
        return result;
    }

    public final TElSocket TElSimpleSSHClient$InternalSocket$public$getter$242() {
        TElSocket result = FSocket;
        return result;
    }

    public final TElStringList TElSimpleSSHClient$Commands$public$getter$247() {
        TElStringList result = FCommands;
        return result;
    }

    public final String TElSimpleSSHClient$Subsystem$public$getter$250() {
        String result = "";
        result = FSubsystem;
        return result;
    }

    public final void TElSimpleSSHClient$Subsystem$public$setter$251(String value) {
        FSubsystem = value;
    }

    public final boolean TElSimpleSSHClient$SendCommandEOF$public$getter$264() {
        boolean result = FSendCommandEOF;
        return result;
    }

    public final void TElSimpleSSHClient$SendCommandEOF$public$setter$265(boolean value) {
        FSendCommandEOF = value;
    }

    public final TElStringList TElSimpleSSHClient$Environment$public$getter$278() {
        TElStringList result = FEnvironment;
        return result;
    }

    public final boolean TElSimpleSSHClient$RequestTerminal$public$getter$281() {
        boolean result = FRequestTerminal;
        return result;
    }

    public final void TElSimpleSSHClient$RequestTerminal$public$setter$282(boolean value) {
        FRequestTerminal = value;
    }

    public final boolean TElSimpleSSHClient$ThrottleControl$public$getter$295() {
        boolean result = FThrottleControl;
        return result;
    }

    public final void TElSimpleSSHClient$ThrottleControl$public$setter$296(boolean value) {
        FThrottleControl = value;
    }

    public final TElClientSocketBinding TElSimpleSSHClient$SocketBinding$public$getter$299() {
        TElClientSocketBinding result = FSocketBinding;
        return result;
    }

    /**
     * Event getters return a deep copy, so changing the returned object does not change the stored
     * handler.
     */
    public final TSSHAuthenticationKeyboardEvent TElSimpleSSHClient$OnAuthenticationKeyboard$public$getter$304() {
        TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationKeyboard.fpcDeepCopy(result);
        return result;
    }

    /**
     * Event setters copy into the existing field object, so the field is never replaced and never
     * becomes null.
     */
    public final void TElSimpleSSHClient$OnAuthenticationKeyboard$public$setter$305(TSSHAuthenticationKeyboardEvent value) {
        value.fpcDeepCopy(FOnAuthenticationKeyboard);
    }

    public final TSSHAuthenticationFailedEvent TElSimpleSSHClient$OnAuthenticationFailed$public$getter$308() {
        TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationFailed.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnAuthenticationFailed$public$setter$309(TSSHAuthenticationFailedEvent value) {
        value.fpcDeepCopy(FOnAuthenticationFailed);
    }

    public final TNotifyEvent TElSimpleSSHClient$OnAuthenticationSuccess$public$getter$312() {
        TNotifyEvent result = new TNotifyEvent();
        FOnAuthenticationSuccess.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnAuthenticationSuccess$public$setter$313(TNotifyEvent value) {
        value.fpcDeepCopy(FOnAuthenticationSuccess);
    }

    public final TSSHAuthenticationStartEvent TElSimpleSSHClient$OnAuthenticationStart$public$getter$316() {
        TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
        FOnAuthenticationStart.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnAuthenticationStart$public$setter$317(TSSHAuthenticationStartEvent value) {
        value.fpcDeepCopy(FOnAuthenticationStart);
    }

    public final TSSHAuthenticationAttemptEvent TElSimpleSSHClient$OnAuthenticationAttempt$public$getter$320() {
        TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
        FOnAuthenticationAttempt.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnAuthenticationAttempt$public$setter$321(TSSHAuthenticationAttemptEvent value) {
        value.fpcDeepCopy(FOnAuthenticationAttempt);
    }

    public final TSSHBannerEvent TElSimpleSSHClient$OnBanner$public$getter$324() {
        TSSHBannerEvent result = new TSSHBannerEvent();
        FOnBanner.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnBanner$public$setter$325(TSSHBannerEvent value) {
        value.fpcDeepCopy(FOnBanner);
    }

    public final TSSHCloseConnectionEvent TElSimpleSSHClient$OnCloseConnection$public$getter$328() {
        TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnCloseConnection$public$setter$329(TSSHCloseConnectionEvent value) {
        value.fpcDeepCopy(FOnCloseConnection);
    }

    public final TSSHErrorEvent TElSimpleSSHClient$OnError$public$getter$332() {
        TSSHErrorEvent result = new TSSHErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnError$public$setter$333(TSSHErrorEvent value) {
        value.fpcDeepCopy(FOnError);
    }

    public final TSSHKeyValidateEvent TElSimpleSSHClient$OnKeyValidate$public$getter$336() {
        TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnKeyValidate$public$setter$337(TSSHKeyValidateEvent value) {
        value.fpcDeepCopy(FOnKeyValidate);
    }

    public final TSSHReceiveEvent TElSimpleSSHClient$OnReceive$public$getter$340() {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnReceive$public$setter$341(TSSHReceiveEvent value) {
        value.fpcDeepCopy(FOnReceive);
    }

    public final TSSHSendEvent TElSimpleSSHClient$OnSend$public$getter$344() {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnSend$public$setter$345(TSSHSendEvent value) {
        value.fpcDeepCopy(FOnSend);
    }

    public final TSSHPrivateKeyNeededEvent TElSimpleSSHClient$OnPrivateKeyNeeded$public$getter$348() {
        TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
        FOnPrivateKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnPrivateKeyNeeded$public$setter$349(TSSHPrivateKeyNeededEvent value) {
        value.fpcDeepCopy(FOnPrivateKeyNeeded);
    }

    public final TSSHCommandExecutionEvent TElSimpleSSHClient$OnSendCommandRequest$public$getter$352() {
        TSSHCommandExecutionEvent result = new TSSHCommandExecutionEvent();
        FOnSendCommandRequest.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnSendCommandRequest$public$setter$353(TSSHCommandExecutionEvent value) {
        value.fpcDeepCopy(FOnSendCommandRequest);
    }

    public final TNotifyEvent TElSimpleSSHClient$OnCiphersNegotiated$public$getter$356() {
        TNotifyEvent result = new TNotifyEvent();
        FOnCiphersNegotiated.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnCiphersNegotiated$public$setter$357(TNotifyEvent value) {
        value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    public final TSSHPasswordChangeRequestEvent TElSimpleSSHClient$OnPasswordChangeRequest$public$getter$360() {
        TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
        FOnPasswordChangeRequest.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnPasswordChangeRequest$public$setter$361(TSSHPasswordChangeRequestEvent value) {
        value.fpcDeepCopy(FOnPasswordChangeRequest);
    }

    public final TElMessageLoopEvent TElSimpleSSHClient$MessageLoop$public$getter$364() {
        TElMessageLoopEvent result = new TElMessageLoopEvent();
        FMessageLoop.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$MessageLoop$public$setter$365(TElMessageLoopEvent value) {
        value.fpcDeepCopy(FMessageLoop);
    }

    public final TSBDNSKeyNeededEvent TElSimpleSSHClient$OnDNSKeyNeeded$public$getter$368() {
        TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
        FOnDNSKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnDNSKeyNeeded$public$setter$369(TSBDNSKeyNeededEvent value) {
        value.fpcDeepCopy(FOnDNSKeyNeeded);
    }

    public final TSBDNSKeyValidateEvent TElSimpleSSHClient$OnDNSKeyValidate$public$getter$372() {
        TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
        FOnDNSKeyValidate.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnDNSKeyValidate$public$setter$373(TSBDNSKeyValidateEvent value) {
        value.fpcDeepCopy(FOnDNSKeyValidate);
    }

    public final TSBDNSResolveEvent TElSimpleSSHClient$OnDNSResolve$public$getter$376() {
        TSBDNSResolveEvent result = new TSBDNSResolveEvent();
        FOnDNSResolve.fpcDeepCopy(result);
        return result;
    }

    public final void TElSimpleSSHClient$OnDNSResolve$public$setter$377(TSBDNSResolveEvent value) {
        value.fpcDeepCopy(FOnDNSResolve);
    }

    /**
     * Only a getter here; SetSocketTimeout is the setter and rejects negative values.
     */
    public final int TElSimpleSSHClient$SocketTimeout$public$getter$382() {
        int result = FSocketTimeout;
        return result;
    }

    public final int TElSimpleSSHClient$CommandTimeout$public$getter$385() {
        int result = FCommandTimeout;
        return result;
    }

    /**
     * No validation; a negative command timeout behaves as a very large one in
     * InternalExecuteCommand.
     */
    public final void TElSimpleSSHClient$CommandTimeout$public$setter$386(int value) {
        FCommandTimeout = value;
    }

    public final int TElSimpleSSHClient$SocksAuthentication$public$getter$389() {
        int result = FSocksAuthentication;
        return result;
    }

    public final void TElSimpleSSHClient$SocksAuthentication$public$setter$390(int value) {
        FSocksAuthentication = value;
    }

    public final String TElSimpleSSHClient$SocksPassword$public$getter$393() {
        String result = "";
        result = FSocksPassword;
        return result;
    }

    public final void TElSimpleSSHClient$SocksPassword$public$setter$394(String value) {
        FSocksPassword = value;
    }

    public final int TElSimpleSSHClient$SocksPort$public$getter$397() {
        int result = FSocksPort;
        return result;
    }

    public final void TElSimpleSSHClient$SocksPort$public$setter$398(int value) {
        FSocksPort = value;
    }

    public final boolean TElSimpleSSHClient$SocksResolveAddress$public$getter$401() {
        boolean result = FSocksResolveAddress;
        return result;
    }

    public final void TElSimpleSSHClient$SocksResolveAddress$public$setter$402(boolean value) {
        FSocksResolveAddress = value;
    }

    public final String TElSimpleSSHClient$SocksServer$public$getter$405() {
        String result = "";
        result = FSocksServer;
        return result;
    }

    public final void TElSimpleSSHClient$SocksServer$public$setter$406(String value) {
        FSocksServer = value;
    }

    public final String TElSimpleSSHClient$SocksUserCode$public$getter$409() {
        String result = "";
        result = FSocksUserCode;
        return result;
    }

    public final void TElSimpleSSHClient$SocksUserCode$public$setter$410(String value) {
        FSocksUserCode = value;
    }

    public final int TElSimpleSSHClient$SocksVersion$public$getter$413() {
        int result = FSocksVersion;
        return result;
    }

    public final void TElSimpleSSHClient$SocksVersion$public$setter$414(int value) {
        FSocksVersion = value;
    }

    public final boolean TElSimpleSSHClient$SocksUseIPv6$public$getter$417() {
        boolean result = FSocksUseIPv6;
        return result;
    }

    public final void TElSimpleSSHClient$SocksUseIPv6$public$setter$418(boolean value) {
        FSocksUseIPv6 = value;
    }

    public final boolean TElSimpleSSHClient$UseInternalSocket$public$getter$421() {
        boolean result = FUseInternalSocket;
        return result;
    }

    public final boolean TElSimpleSSHClient$UseSocks$public$getter$424() {
        boolean result = FUseSocks;
        return result;
    }

    public final boolean TElSimpleSSHClient$UseWebTunneling$public$getter$429() {
        boolean result = FUseWebTunneling;
        return result;
    }

    public final String TElSimpleSSHClient$WebTunnelAddress$public$getter$432() {
        String result = "";
        result = FWebTunnelAddress;
        return result;
    }

    public final void TElSimpleSSHClient$WebTunnelAddress$public$setter$433(String value) {
        FWebTunnelAddress = value;
    }

    public final int TElSimpleSSHClient$WebTunnelAuthentication$public$getter$436() {
        int result = FWebTunnelAuthentication;
        return result;
    }

    public final void TElSimpleSSHClient$WebTunnelAuthentication$public$setter$437(int value) {
        FWebTunnelAuthentication = value;
    }

    public final String TElSimpleSSHClient$WebTunnelPassword$public$getter$440() {
        String result = "";
        result = FWebTunnelPassword;
        return result;
    }

    public final void TElSimpleSSHClient$WebTunnelPassword$public$setter$441(String value) {
        FWebTunnelPassword = value;
    }

    public final int TElSimpleSSHClient$WebTunnelPort$public$getter$444() {
        int result = FWebTunnelPort;
        return result;
    }

    public final void TElSimpleSSHClient$WebTunnelPort$public$setter$445(int value) {
        FWebTunnelPort = value;
    }

    public final String TElSimpleSSHClient$WebTunnelUserId$public$getter$448() {
        String result = "";
        result = FWebTunnelUserId;
        return result;
    }

    public final void TElSimpleSSHClient$WebTunnelUserId$public$setter$449(String value) {
        FWebTunnelUserId = value;
    }

    public final TElStringList TElSimpleSSHClient$WebTunnelRequestHeaders$public$getter$452() {
        TElStringList result = FWebTunnelRequestHeaders;
        return result;
    }

    /**
     * Response headers, body and proxy result describe the last connect attempt made by Open.
     */
    public final TElStringList TElSimpleSSHClient$WebTunnelResponseHeaders$public$getter$455() {
        TElStringList result = FWebTunnelResponseHeaders;
        return result;
    }

    public final String TElSimpleSSHClient$WebTunnelResponseBody$public$getter$458() {
        String result = "";
        result = FWebTunnelResponseBody;
        return result;
    }

    /**
     * Reset to 0 by Open before the socket connects.
     */
    public final int TElSimpleSSHClient$ProxyResult$public$getter$461() {
        int result = FProxyResult;
        return result;
    }

    public final int TElSimpleSSHClient$IncomingSpeedLimit$public$getter$480() {
        int result = FIncomingSpeedLimit;
        return result;
    }

    public final int TElSimpleSSHClient$OutgoingSpeedLimit$public$getter$483() {
        int result = FOutgoingSpeedLimit;
        return result;
    }

    /**
     * The terminal info is returned as stored, without a copy.
     */
    public final TElTerminalInfo GetTerminalInfo() {
        TElTerminalInfo result = FTerminalInfo;
        return result;
    }

    /**
     * Exit information is meaningful after a channel closes; DoSendCommandRequest and Open reset
     * it.
     */
    public final int GetExitStatus() {
        int result = FExitStatus;
        return result;
    }

    public final String GetExitSignal() {
        String result = "";
        result = FExitSignal;
        return result;
    }

    public final String GetExitMessage() {
        String result = "";
        result = FExitMessage;
        return result;
    }

    /**
     * The name and instruction come from the most recent keyboard-interactive prompt and are
     * cleared by Open.
     */
    public final String GetKbdIntName() {
        String result = "";
        result = FKbdIntName;
        return result;
    }

    public final String GetKbdIntInstruction() {
        String result = "";
        result = FKbdIntInstruction;
        return result;
    }

    /**
     * The type of the most recent extended-data block, 1 until one arrives.
     */
    public final int GetExtendedDataType() {
        int result = FExtDataType;
        return result;
    }

    /**
     * Exposes the socket itself; settings made on it directly can be overwritten by Open before
     * connecting.
     */
    public final TElSocket GetInternalSocket() {
        TElSocket result = FSocket;
        return result;
    }

    /**
     * The live list: changes made through it apply at the next Open.
     */
    public final TElStringList GetCommands() {
        TElStringList result = FCommands;
        return result;
    }

    public final String GetSubsystem() {
        String result = "";
        result = FSubsystem;
        return result;
    }

    /**
     * Takes effect at the next Open, where a non-empty value selects a subsystem tunnel.
     */
    public final void SetSubsystem(String Value) {
        FSubsystem = Value;
    }

    public final boolean GetSendCommandEOF() {
        boolean result = FSendCommandEOF;
        return result;
    }

    public final void SetSendCommandEOF(boolean Value) {
        FSendCommandEOF = Value;
    }

    /**
     * The live environment list, assigned into each new tunnel by Open.
     */
    public final TElStringList GetEnvironment() {
        TElStringList result = FEnvironment;
        return result;
    }

    public final boolean GetRequestTerminal() {
        boolean result = FRequestTerminal;
        return result;
    }

    public final void SetRequestTerminal(boolean Value) {
        FRequestTerminal = Value;
    }

    public final boolean GetThrottleControl() {
        boolean result = FThrottleControl;
        return result;
    }

    public final void SetThrottleControl(boolean Value) {
        FThrottleControl = Value;
    }

    public final TElClientSocketBinding GetSocketBinding() {
        TElClientSocketBinding result = FSocketBinding;
        return result;
    }

    public final TSSHAuthenticationKeyboardEvent GetOnAuthenticationKeyboard() {
        TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationKeyboard.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies the event into a temporary and then into the stored field; the result matches the
     * setter with the long name above.
     */
    public final void SetOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent event) {
        TSSHAuthenticationKeyboardEvent Value = new TSSHAuthenticationKeyboardEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationKeyboard);
    }

    public final TSSHAuthenticationFailedEvent GetOnAuthenticationFailed() {
        TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationFailed.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnAuthenticationFailed(TSSHAuthenticationFailedEvent event) {
        TSSHAuthenticationFailedEvent Value = new TSSHAuthenticationFailedEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationFailed);
    }

    public final TNotifyEvent GetOnAuthenticationSuccess() {
        TNotifyEvent result = new TNotifyEvent();
        FOnAuthenticationSuccess.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnAuthenticationSuccess(TNotifyEvent event) {
        TNotifyEvent Value = new TNotifyEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationSuccess);
    }

    public final TSSHAuthenticationStartEvent GetOnAuthenticationStart() {
        TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
        FOnAuthenticationStart.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnAuthenticationStart(TSSHAuthenticationStartEvent event) {
        TSSHAuthenticationStartEvent Value = new TSSHAuthenticationStartEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationStart);
    }

    public final TSSHAuthenticationAttemptEvent GetOnAuthenticationAttempt() {
        TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
        FOnAuthenticationAttempt.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent event) {
        TSSHAuthenticationAttemptEvent Value = new TSSHAuthenticationAttemptEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationAttempt);
    }

    public final TSSHBannerEvent GetOnBanner() {
        TSSHBannerEvent result = new TSSHBannerEvent();
        FOnBanner.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnBanner(TSSHBannerEvent event) {
        TSSHBannerEvent Value = new TSSHBannerEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnBanner);
    }

    public final TSSHCloseConnectionEvent GetOnCloseConnection() {
        TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnCloseConnection(TSSHCloseConnectionEvent event) {
        TSSHCloseConnectionEvent Value = new TSSHCloseConnectionEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnCloseConnection);
    }

    public final TSSHErrorEvent GetOnError() {
        TSSHErrorEvent result = new TSSHErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnError(TSSHErrorEvent event) {
        TSSHErrorEvent Value = new TSSHErrorEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnError);
    }

    public final TSSHKeyValidateEvent GetOnKeyValidate() {
        TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnKeyValidate(TSSHKeyValidateEvent event) {
        TSSHKeyValidateEvent Value = new TSSHKeyValidateEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnKeyValidate);
    }

    public final TSSHReceiveEvent GetOnReceive() {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnReceive(TSSHReceiveEvent event) {
        TSSHReceiveEvent Value = new TSSHReceiveEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnReceive);
    }

    public final TSSHSendEvent GetOnSend() {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnSend(TSSHSendEvent event) {
        TSSHSendEvent Value = new TSSHSendEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnSend);
    }

    public final TSSHPrivateKeyNeededEvent GetOnPrivateKeyNeeded() {
        TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
        FOnPrivateKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent event) {
        TSSHPrivateKeyNeededEvent Value = new TSSHPrivateKeyNeededEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnPrivateKeyNeeded);
    }

    public final TSSHCommandExecutionEvent GetOnSendCommandRequest() {
        TSSHCommandExecutionEvent result = new TSSHCommandExecutionEvent();
        FOnSendCommandRequest.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnSendCommandRequest(TSSHCommandExecutionEvent event) {
        TSSHCommandExecutionEvent Value = new TSSHCommandExecutionEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnSendCommandRequest);
    }

    public final TNotifyEvent GetOnCiphersNegotiated() {
        TNotifyEvent result = new TNotifyEvent();
        FOnCiphersNegotiated.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnCiphersNegotiated(TNotifyEvent event) {
        TNotifyEvent Value = new TNotifyEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    public final TSSHPasswordChangeRequestEvent GetOnPasswordChangeRequest() {
        TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
        FOnPasswordChangeRequest.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent event) {
        TSSHPasswordChangeRequestEvent Value = new TSSHPasswordChangeRequestEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnPasswordChangeRequest);
    }

    /**
     * The message-loop callback is copied like the other events; DoMessageLoop calls it after each
     * successful pass.
     */
    public final TElMessageLoopEvent GetMessageLoop() {
        TElMessageLoopEvent result = new TElMessageLoopEvent();
        FMessageLoop.fpcDeepCopy(result);
        return result;
    }

    public final void SetMessageLoop(TElMessageLoopEvent event) {
        TElMessageLoopEvent Value = new TElMessageLoopEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FMessageLoop);
    }

    public final TSBDNSKeyNeededEvent GetOnDNSKeyNeeded() {
        TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
        FOnDNSKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnDNSKeyNeeded(TSBDNSKeyNeededEvent event) {
        TSBDNSKeyNeededEvent Value = new TSBDNSKeyNeededEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnDNSKeyNeeded);
    }

    public final TSBDNSKeyValidateEvent GetOnDNSKeyValidate() {
        TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
        FOnDNSKeyValidate.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnDNSKeyValidate(TSBDNSKeyValidateEvent event) {
        TSBDNSKeyValidateEvent Value = new TSBDNSKeyValidateEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnDNSKeyValidate);
    }

    public final TSBDNSResolveEvent GetOnDNSResolve() {
        TSBDNSResolveEvent result = new TSBDNSResolveEvent();
        FOnDNSResolve.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnDNSResolve(TSBDNSResolveEvent event) {
        TSBDNSResolveEvent Value = new TSBDNSResolveEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnDNSResolve);
    }

    /**
     * The same field that the timeout checks in DataAvailable, DoReceive, DoSend and DoMessageLoop
     * read.
     */
    public final int GetSocketTimeout() {
        int result = FSocketTimeout;
        return result;
    }

    public final int GetCommandTimeout() {
        int result = FCommandTimeout;
        return result;
    }

    /**
     * Stored without validation, unlike SetSocketTimeout.
     */
    public final void SetCommandTimeout(int Value) {
        FCommandTimeout = Value;
    }

    public final int GetSocksAuthentication() {
        int result = FSocksAuthentication;
        return result;
    }

    public final void SetSocksAuthentication(int Value) {
        FSocksAuthentication = Value;
    }

    public final String GetSocksPassword() {
        String result = "";
        result = FSocksPassword;
        return result;
    }

    public final void SetSocksPassword(String Value) {
        FSocksPassword = Value;
    }

    public final int GetSocksPort() {
        int result = FSocksPort;
        return result;
    }

    public final void SetSocksPort(int Value) {
        FSocksPort = Value;
    }

    public final boolean GetSocksResolveAddress() {
        boolean result = FSocksResolveAddress;
        return result;
    }

    public final void SetSocksResolveAddress(boolean Value) {
        FSocksResolveAddress = Value;
    }

    public final String GetSocksServer() {
        String result = "";
        result = FSocksServer;
        return result;
    }

    public final void SetSocksServer(String Value) {
        FSocksServer = Value;
    }

    public final String GetSocksUserCode() {
        String result = "";
        result = FSocksUserCode;
        return result;
    }

    public final void SetSocksUserCode(String Value) {
        FSocksUserCode = Value;
    }

    public final int GetSocksVersion() {
        int result = FSocksVersion;
        return result;
    }

    public final void SetSocksVersion(int Value) {
        FSocksVersion = Value;
    }

    public final boolean GetSocksUseIPv6() {
        boolean result = FSocksUseIPv6;
        return result;
    }

    public final void SetSocksUseIPv6(boolean Value) {
        FSocksUseIPv6 = Value;
    }

    public final boolean GetUseInternalSocket() {
        boolean result = FUseInternalSocket;
        return result;
    }

    public final boolean GetUseSocks() {
        boolean result = FUseSocks;
        return result;
    }

    /**
     * Reflects the last SetUseWebTunneling or SetUseSocks call, which keep the two flags from both
     * being true.
     */
    public final boolean GetUseWebTunneling() {
        boolean result = FUseWebTunneling;
        return result;
    }

    public final String GetWebTunnelAddress() {
        String result = "";
        result = FWebTunnelAddress;
        return result;
    }

    public final void SetWebTunnelAddress(String Value) {
        FWebTunnelAddress = Value;
    }

    public final int GetWebTunnelAuthentication() {
        int result = FWebTunnelAuthentication;
        return result;
    }

    public final void SetWebTunnelAuthentication(int Value) {
        FWebTunnelAuthentication = Value;
    }

    public final String GetWebTunnelPassword() {
        String result = "";
        result = FWebTunnelPassword;
        return result;
    }

    public final void SetWebTunnelPassword(String Value) {
        FWebTunnelPassword = Value;
    }

    public final int GetWebTunnelPort() {
        int result = FWebTunnelPort;
        return result;
    }

    public final void SetWebTunnelPort(int Value) {
        FWebTunnelPort = Value;
    }

    public final String GetWebTunnelUserId() {
        String result = "";
        result = FWebTunnelUserId;
        return result;
    }

    public final void SetWebTunnelUserId(String Value) {
        FWebTunnelUserId = Value;
    }

    public final TElStringList GetWebTunnelRequestHeaders() {
        TElStringList result = FWebTunnelRequestHeaders;
        return result;
    }

    /**
     * Filled by Open after each connect attempt.
     */
    public final TElStringList GetWebTunnelResponseHeaders() {
        TElStringList result = FWebTunnelResponseHeaders;
        return result;
    }

    public final String GetWebTunnelResponseBody() {
        String result = "";
        result = FWebTunnelResponseBody;
        return result;
    }

    public final int GetProxyResult() {
        int result = FProxyResult;
        return result;
    }

    public final int GetIncomingSpeedLimit() {
        int result = FIncomingSpeedLimit;
        return result;
    }

    public final int GetOutgoingSpeedLimit() {
        int result = FOutgoingSpeedLimit;
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original exception object is
        // thrown unchanged; the RuntimeException return type lets callers write throw rethrow(...)
        // in methods without a throws clause.
        throw (T) thrown;
    }
}
