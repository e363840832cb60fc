/*
 * Holds the settings, event handlers and tunnel list for an SSH port-forwarding component, and
 * starts and stops the session object that does the network work. Algorithm flags and priorities,
 * proxy and web-tunnel options, credentials and flow-control limits sit in fields until Open takes
 * a session from CreateSession, marks it FreeOnTerminate and resumes it. Several setters also push
 * their value into the live session's client or socket. The Do* methods pass callbacks on to user
 * handlers, each only when one is assigned, with this component as the sender. FSession is the
 * shared state that marks the component active: Open sets it, OnSessionTerminate clears it, and
 * Close waits for that.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElDNSSettings;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * SSH forwarding component.
 */
public class TElSSHCustomForwarding extends TObject {
  /**
   * Kept at zero or above when changed through SetSocketTimeout, which ignores negative values;
   * the constructor starts it at 0.
   */
  int FSocketTimeout;
  int FSocksAuthentication;
  String FSocksPassword;
  int FSocksPort;
  boolean FSocksResolveAddress;
  String FSocksServer;
  String FSocksUserCode;
  int FSocksVersion;
  /**
   * When changed through SetUseSocks or SetUseWebTunneling, this and FUseWebTunneling are never
   * both true, because enabling either setter switches the other option off.
   */
  boolean FUseSocks;
  boolean FSocksUseIPv6;
  boolean FUseWebTunneling;
  String FWebTunnelAddress;
  int FWebTunnelAuthentication;
  String FWebTunnelPassword;
  int FWebTunnelPort;
  String FWebTunnelUserId;
  /**
   * An owned list created in the constructor and freed in Destroy. Both header getters hand out
   * this same instance, so callers edit the headers in place and must not free it.
   */
  TElStringList FWebTunnelRequestHeaders;
  int FAuthenticationTypes;
  short FVersions;
  String FUsername;
  String FPassword;
  String FClientHostname;
  String FClientUsername;
  String FSoftwareName;
  boolean FForceCompression;
  int FCompressionLevel;
  String FAddress;
  /**
   * Server port, 22 by default from the constructor; stored only, and no running session is
   * updated when it changes.
   */
  int FPort;
  boolean FUseIPv6;
  /**
   * An owned settings object created in the constructor. SetDNS copies into it with Assign and
   * never replaces the reference, so this object stays owned here and is freed in Destroy.
   */
  TElDNSSettings FDNS;
  /**
   * Each event holder here and below is allocated once in the constructor and never reassigned.
   * Setters copy handlers into the existing holder, so dispatchers can test method.code without a
   * null check.
   */
  TSBDNSKeyNeededEvent FOnDNSKeyNeeded;
  TSBDNSKeyValidateEvent FOnDNSKeyValidate;
  TSBDNSResolveEvent FOnDNSResolve;
  TSSHErrorEvent FOnDNSError;
  int FAuthAttempts;
  /**
   * Enable flags indexed directly by algorithm number: 31 entries, 0..30, as sized in the
   * constructor. SetupSSHProperties sets every entry to true.
   */
  boolean[] FEncryptionAlgorithms;
  boolean[] FCompressionAlgorithms;
  boolean[] FMacAlgorithms;
  boolean[] FPublicKeyAlgorithms;
  /**
   * Six entries reached 1-based through Get/SetKexAlgorithms: algorithm n lives in slot n-1, so
   * valid indices are 1..6.
   */
  boolean[] FKexAlgorithms;
  /**
   * Priority arrays run parallel to the enable arrays above, with the same sizes and the same
   * indexing, including the 1-based Kex mapping.
   */
  int[] FEncryptionAlgorithmPriorities;
  int[] FCompressionAlgorithmPriorities;
  int[] FMACAlgorithmPriorities;
  int[] FKexAlgorithmPriorities;
  int[] FPublicKeyAlgorithmPriorities;
  TElSSHCustomKeyStorage FKeyStorage;
  boolean FCloseIfNoActiveTunnels;
  boolean FUseUTF8;
  /**
   * Copied from the session each time DoAuthenticationKeyboard fires, so this and
   * FKbdIntInstruction hold the values of the latest keyboard-interactive prompt.
   */
  String FKbdIntName;
  String FKbdIntInstruction;
  boolean FRequestPasswordChange;
  boolean FAutoAdjustPriority;
  /**
   * Open accepts either this storage or an OnKeyValidate handler; with neither it throws before
   * creating a session.
   */
  TElSSHCustomKeyStorage FTrustedKeys;
  TElCustomCryptoProviderManager FCryptoProviderManager;
  /**
   * An owned key object created in the constructor, cleared at the start of each Open and freed in
   * Destroy. GetServerKey returns this instance itself.
   */
  TElSSHKey FServerKey;
  protected boolean FDisposed;
  protected boolean FActive;
  protected boolean FOnCloseRaised;
  protected int FErrorCode;
  protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed;
  protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard;
  protected TNotifyEvent FOnAuthenticationSuccess;
  protected TSSHAuthenticationStartEvent FOnAuthenticationStart;
  protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt;
  protected TSSHBannerEvent FOnBanner;
  protected TSSHErrorEvent FOnError;
  protected TSSHKeyValidateEvent FOnKeyValidate;
  protected TSSHDataEvent FOnDebugData;
  protected TSBSSHConnectionEvent FOnConnectionOpen;
  protected TSBSSHConnectionEvent FOnConnectionClose;
  protected TSBSSHConnectionEvent FOnConnectionChange;
  protected TSBSSHConnectionErrorEvent FOnConnectionError;
  protected TSBSSHConnectionEvent FOnConnectionWork;
  protected TNotifyEvent FOnConnectionsRefresh;
  protected TNotifyEvent FOnOpen;
  protected TNotifyEvent FOnClose;
  protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded;
  protected TNotifyEvent FOnCiphersNegotiated;
  protected TSBSSHTunnelEvent FOnTunnelOpen;
  protected TSBSSHTunnelEvent FOnTunnelClose;
  protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;
  protected TSBSSHBeforeConnectingEvent FOnBeforeConnecting;
  protected String FServerSoftwareName;
  protected short FVersion;
  protected String FServerCloseReason;
  protected short FEncryptionAlgorithmSC;
  protected short FEncryptionAlgorithmCS;
  protected short FCompressionAlgorithmSC;
  protected short FCompressionAlgorithmCS;
  protected short FMacAlgorithmSC;
  protected short FMacAlgorithmCS;
  protected short FKexAlgorithm;
  protected short FPublicKeyAlgorithm;
  protected String FErrorString;
  /**
   * Non-null from Open until OnSessionTerminate runs. GetActive reports exactly this. Setters with
   * a live counterpart push into the session's client or socket only while it is set.
   */
  protected TElSSHForwardingSession FSession;
  protected boolean FSynchronizeGUI;
  protected TSBSSHForwardingPriority FPriority;
  protected int FSessionTimeout;
  protected TElSSHForwardingIntercept FIntercept;
  protected boolean FAutoAdjustCiphers;
  protected TSBSSHAuthOrder FSSHAuthOrder;
  /**
   * Five slots, allocated in the constructor, indexed by the bit position of an
   * authentication-type flag: flag 1 uses slot 0, 2 uses slot 1, 4 uses slot 2 and 16 uses slot 4.
   */
  protected int[] FAuthTypePriorities;
  /**
   * TElSSHForwardingTunnel objects owned by this component and freed through RemoveTunnel. Entry 0
   * also backs the single-tunnel Dest*, Forwarded* and BoundPort accessors.
   */
  protected ArrayList FTunnels;
  protected int FKeepAlivePeriod;
  protected int FGlobalKeepAlivePeriod;
  protected int FDefaultWindowSize;
  protected int FMinWindowSize;
  protected int FMaxSSHPacketSize;
  protected TSBSSHCertAuthMode FCertAuthMode;
  protected boolean FFlushCachedDataOnClose;
  /**
   * Kept here so the limit exists without a session; the setter also applies it to a live socket.
   * FOutgoingSpeedLimit follows the same pattern.
   */
  protected int FIncomingSpeedLimit;
  protected int FOutgoingSpeedLimit;
  protected boolean FDestUseDNS;
  
  static
  {
    // The helper it calls has an empty body, so this class-load step leaves all state unchanged.
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Forwards to OnAuthenticationFailed only when a handler is assigned. The handler always
   * receives this component as sender; the Sender argument is ignored, as in every Do* method
   * here.
   */
  protected final void DoAuthenticationFailed(TObject Sender, int AuthenticationType)
  {
    if (((TSSHAuthenticationFailedEvent)FOnAuthenticationFailed).method.code != null)
      ((TSSHAuthenticationFailedEvent)FOnAuthenticationFailed)     .invoke(this, AuthenticationType);
  }
  
  /**
   * Refreshes the keyboard-interactive name and instruction from the session, then lets the
   * handler fill Responses for Prompts. FSession is read without a check, so this must only run
   * while a session exists.
   */
  protected final void DoAuthenticationKeyboard(TObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses)
  {
    // The handler gets its own copy of Echo, sized from Echo and zero-length when Echo is null, so
    // changes the handler makes to the flags do not reach the caller's array.
    boolean[] zs = new boolean[Echo != null ? Echo.length : 0];
    system.fpc_copy_shallow_array(Echo, zs, -1, -1);
    Echo = zs;
    // Cached before the handler runs, so GetKbdIntName and GetKbdIntInstruction called from inside
    // the handler return the values for the prompt being answered.
    FKbdIntName = FSession.FKbdIntName;
    FKbdIntInstruction = FSession.FKbdIntInstruction;
    
    if (((TSSHAuthenticationKeyboardEvent)FOnAuthenticationKeyboard).method.code != null)
      ((TSSHAuthenticationKeyboardEvent)FOnAuthenticationKeyboard)     .invoke(this, Prompts, Echo, Responses);
  }
  
  /**
   * Fires OnAuthenticationSuccess when assigned; nothing else happens, whether a handler is
   * present or not.
   */
  protected final void DoAuthenticationSuccess(TObject Sender)
  {
    if (((TNotifyEvent)FOnAuthenticationSuccess).method.code != null)
      ((TNotifyEvent)FOnAuthenticationSuccess)     .invoke(this);
  }
  
  /**
   * Passes the session's error code to OnError unchanged; without a handler the error is only
   * dropped here and no exception is raised.
   */
  protected final void DoError(TObject Sender, int ErrorCode)
  {
    if (((TSSHErrorEvent)FOnError).method.code != null)
      ((TSSHErrorEvent)FOnError).invoke(this, ErrorCode);
  }
  
  /**
   * Returns the handler's verdict on the server key. With no handler assigned the result stays
   * false, so the key is rejected by default.
   */
  protected final boolean DoKeyValidate(TObject Sender, TElSSHKey ServerKey)
  {
    boolean result = false;
    if (((TSSHKeyValidateEvent)FOnKeyValidate).method.code != null)
      result = ((TSSHKeyValidateEvent)FOnKeyValidate).invoke(this, ServerKey);
    return result;
  }
  
  /**
   * Passes the banner text and language tag through as raw bytes, with no decoding or copying
   * here.
   */
  protected final void DoBanner(TObject Sender, byte[] Text, byte[] Language)
  {
    if (((TSSHBannerEvent)FOnBanner).method.code != null)
      ((TSSHBannerEvent)FOnBanner).invoke(this, Text, Language);
  }
  
  /**
   * Lets the handler supply a DNS public key for Owner, KeyTag and Algorithm. Key and ReleaseKey
   * act as one-element in/out holders. They are read and written only when a handler is assigned,
   * and then must hold at least one element.
   */
  protected final void DoDNSKeyNeeded(TObject Sender, String Owner, short keyTagRaw, byte algorithmRaw, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
  {
    // The tag and algorithm are read as unsigned. A raw tag of (short)0xC350, which is -15536
    // signed, becomes 50000, and the casts in the invoke call turn it back into the same 16 bits,
    // so the handler receives the original bit pattern.
    int KeyTag = keyTagRaw & 0xFFFF;
    short Algorithm = (short)(algorithmRaw & 0xFF);
    if (((TSBDNSKeyNeededEvent)FOnDNSKeyNeeded).method.code != null)
    {
      TSBDNSKeyNeededEvent event = (TSBDNSKeyNeededEvent)FOnDNSKeyNeeded;
      
      // Fresh holders are passed so the handler writes only into its own slots. The caller's
      // holders change only in the copy-back that follows the call.
      TElDNSPublicKeyRecord[] records = new TElDNSPublicKeyRecord[1];
      records[0] = Key[0];
      
      boolean[] zs = new boolean[1];
      zs[0] = ReleaseKey[0];
      
      event.invoke(this, Owner, (short)KeyTag, (byte)Algorithm, records, zs);
      
      // The copy-back gives out-parameter behaviour: whatever key and release flag the handler
      // leaves in the holders become the caller's values.
      Key[0] = records[0];
      ReleaseKey[0] = zs[0];
    }
  }
  
  /**
   * Lets the handler overwrite Valid[0] through a private holder that is copied back. With no
   * handler, the caller's existing value stands unchanged.
   */
  protected final void DoDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)
  {
    if (((TSBDNSKeyValidateEvent)FOnDNSKeyValidate).method.code != null)
    {
      TSBDNSKeyValidateEvent event = (TSBDNSKeyValidateEvent)FOnDNSKeyValidate;
      
      boolean[] zs = new boolean[1];
      zs[0] = Valid[0];
      
      event.invoke(this, Key, zs);
      
      Valid[0] = zs[0];
    }
  }
  
  /**
   * Forwards a DNS resolution outcome. The security status is widened to 0..255 and narrowed back,
   * so the handler gets exactly the byte it was given.
   */
  protected final void DoDNSResolve(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte securityStatusRaw)
  {
    short SecurityStatus = (short)(securityStatusRaw & 0xFF);
    if (((TSBDNSResolveEvent)FOnDNSResolve).method.code != null)
      ((TSBDNSResolveEvent)FOnDNSResolve).invoke(this, HostName, Response, ResolveResult, (byte)SecurityStatus);
  }
  
  /**
   * Unlike DoKeyValidate, this returns true when no handler is assigned. An assigned handler's
   * return value replaces that default.
   */
  protected final boolean DoPrivateKeyNeeded(TObject Sender, TElSSHKey Key)
  {
    boolean result;
    if (((TSSHPrivateKeyNeededEvent)FOnPrivateKeyNeeded).method.code == null) {
      result = true;
    } else {
      result = ((TSSHPrivateKeyNeededEvent)FOnPrivateKeyNeeded).invoke(this, Key);
    }
    return result;
  }
  
  protected final TElSSHCustomKeyStorage GetKeyStorage()
  {
    TElSSHCustomKeyStorage result = FKeyStorage;
    return result;
  }
  
  protected final void SetKeyStorage(TElSSHCustomKeyStorage Value)
  {
    FKeyStorage = Value;
  }
  
  /**
   * Ignores negative and unchanged values: -1 leaves the old timeout in place, while 30 replaces
   * 0. The new value is only stored; a running session's socket is not touched.
   */
  protected final void SetSocketTimeout(int Value)
  {
    int i = FSocketTimeout;
    if ((i != Value) && (Value >= 0)) {
      FSocketTimeout = Value;
    }
  }
  
  /**
   * Enabling SOCKS turns web tunneling off through its public setter; disabling leaves web
   * tunneling as it is. The two setters call each other, but the recursion stops because the
   * nested call always passes false.
   */
  protected final void SetUseSocks(boolean Value)
  {
    FUseSocks = Value;
    if (Value) {
      SBSSHForwarding$$526SetUseWebTunneling$public(false);
    }
  }
  
  /**
   * Mirror of SetUseSocks. Enabling web tunneling switches SOCKS off, so after any call at most
   * one of the two proxy modes is on.
   */
  protected final void SetUseWebTunneling(boolean Value)
  {
    FUseWebTunneling = Value;
    if (Value) {
      SBSSHForwarding$$522SetUseSocks$public(false);
    }
  }
  
  /**
   * Factory hook whose result Open stores as FSession, marks FreeOnTerminate and resumes. This
   * implementation returns null.
   */
  protected TElSSHForwardingSession CreateSession()
  {
    TElSSHForwardingSession result = null;
    
    return result;
  }
  
  /**
   * Resets negotiation defaults: every algorithm slot it visits is enabled with priority 0, then
   * the client identity, authentication order and priorities, window and packet limits and
   * certificate mode are set. The constructor calls it only after the algorithm arrays exist.
   */
  protected final void SetupSSHProperties()
  {
    // Decrementing first lets the do-while preincrement start at 0. The loop stops once index
    // reaches 30, so it covers 0..30, all 31 encryption entries.
    int index = 0;
    --index;
    do
    {
      ++index;
      SetEncryptionAlgorithms((short)index, true);
      SetEncryptionAlgorithmPriority((short)index, 0);
    } while (index < 30);
    
    // Same pattern covering 0..2, all three compression entries.
    index = 0;
    --index;
    do
    {
      ++index;
      SetCompressionAlgorithms((short)index, true);
      SetCompressionAlgorithmPriority((short)index, 0);
    } while (index < 2);
    
    // Covers 0..15, all sixteen MAC entries.
    index = 0;
    --index;
    do
    {
      ++index;
      SetMACAlgorithms((short)index, true);
      SetMACAlgorithmPriority((short)index, 0);
    } while (index < 15);
    
    // Covers 0..7, all eight public-key entries.
    index = 0;
    --index;
    do
    {
      ++index;
      SetPublicKeyAlgorithms((short)index, true);
      SetPublicKeyAlgorithmPriority((short)index, 0);
    } while (index < 7);
    
    // Kex algorithm indices are 1-based
    index = 1;
    // Starting from 1, the loop visits 1, 2 and 3, which the 1-based setters store in slots 0..2.
    // Slots 3..5 of the six-entry Kex arrays keep the false and 0 they had before.
    --index;
    do
    {
      ++index;
      SetKexAlgorithms((short)index, true);
      SetKexAlgorithmPriority((short)index, 0);
    } while (index < 3);
    
    FAuthenticationTypes = 4;
    
    // Default client identity and protocol-version selection; both can be replaced later through
    // their setters before Open.
    FSoftwareName = "ObnoRix.9";
    FVersions = 2;
    
    FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
    // During construction this runs before FAuthTypePriorities is allocated. priorities is then
    // null, last is -1 and the zeroing loop is skipped; on a later call it zeroes every slot.
    int[] priorities = FAuthTypePriorities;
    int last = (priorities != null ? priorities.length : 0) - 1;
    index = 0;
    if (last >= index)
    {
      --index;
      do
      {
        ++index;
        FAuthTypePriorities[index] = 0;
      } while (last > index);
    }
    
    // Defaults of 2048 for the minimum window, 2048000 for the default window and 262144 (256 ×
    // 1024) for the maximum packet size. The matching setters forward new values to a live client.
    FMinWindowSize = 2048;
    FDefaultWindowSize = 2048000;
    FMaxSSHPacketSize = 262144;
    
    // camAuto is also the value GetCertAuthMode returns until a live client reports another mode.
    FCertAuthMode = TSBSSHCertAuthMode.camAuto;
  }
  
  /**
   * Clearing FSession ends the wait loop in Close, makes GetActive return false and lets Open
   * start a new session. The terminated session object itself is not freed here.
   */
  protected final void OnSessionTerminate(TObject Sender)
  {
    FSession = null;
  }
  
  /**
   * Start and end brackets around public operations, always paired through try/finally. Both are
   * final and empty, so the brackets do not change behaviour.
   */
  protected final void PublicMethodStart()
  {
  }
  
  protected final void PublicMethodEnd()
  {
  }
  
  /**
   * Returns the session's connection at Index. Without a session it throws EElSSHForwardingError
   * carrying Index, so even index 0 fails when disconnected.
   */
  protected final TElSSHForwardedConnection GetConnection(int Index)
  {
    try
    {
      if (FSession == null)
      {
        Object[] os = new Object[1];
        os[0] = new Integer(Index);
        throw new EElSSHForwardingError("Index out of bounds (%d)", os);
      }
      TElSSHForwardedConnection result = (TElSSHForwardedConnection)FSession.FConnections.GetElementByIndex(Index);return result;
    }
    catch (Throwable e)
    {
      // Rethrows whatever was caught unchanged, including the forwarding error raised just above,
      // without needing a throws clause.
      throw rethrow(e);
    }
    
  }
  
  /**
   * Zero when there is no session, matching GetConnection, which throws in that state.
   */
  protected final int GetConnectionCount()
  {
    int result;
    if (FSession == null) {
      result = 0;
    } else {
      result = FSession.FConnections.GetCount();
    }
    return result;
  }
  
  /**
   * Returns a copy of the handler holder, so changing the returned object does not rebind the
   * event.
   */
  protected final TNotifyEvent GetConnectionsRefresh()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnConnectionsRefresh.fpcDeepCopy(result);return result;
  }
  
  /**
   * Copies the caller's handler into a temporary and then into the field's existing holder. The
   * field stays the same instance, and later edits to event do not reach it. event must be
   * non-null.
   */
  protected final void SetConnectionsRefresh(TNotifyEvent event)
  {
    TNotifyEvent Value = new TNotifyEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnConnectionsRefresh);
  }
  
  /**
   * True exactly while FSession is set: from Open until OnSessionTerminate, including the time
   * after Close(false) while the session is still shutting down.
   */
  public final boolean GetActive()
  {
    boolean result;
    if (FSession == null) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }
  
  /**
   * Stores the limit and, when a session with a socket exists, applies it to that socket at once.
   * Without a socket only the stored value changes.
   */
  public final void SetIncomingSpeedLimit(int Value)
  {
    FIncomingSpeedLimit = Value;
    TElSSHForwardingSession session = FSession;
    if ((session != null) && (session.FSocket != null)) {
      FSession.FSocket.TElSocket$IncomingSpeedLimit$public$setter$280(Value);
    }
  }
  
  /**
   * Same store-then-apply pattern as SetIncomingSpeedLimit, for the outgoing direction.
   */
  public final void SetOutgoingSpeedLimit(int Value)
  {
    FOutgoingSpeedLimit = Value;
    TElSSHForwardingSession session = FSession;
    if ((session != null) && (session.FSocket != null)) {
      FSession.FSocket.TElSocket$OutgoingSpeedLimit$public$setter$284(Value);
    }
  }
  
  /**
   * Index is read as unsigned, so short values 0..30 address the 31 slots. A negative short such
   * as -1 becomes 65535 and throws ArrayIndexOutOfBoundsException.
   */
  public final boolean GetEncryptionAlgorithms(short Index)
  {
    boolean result = FEncryptionAlgorithms[(Index & 0xFFFF)];
    return result;
  }
  
  /**
   * Only the flag array changes; a running session is not informed by this setter.
   */
  public final void SetEncryptionAlgorithms(short Index, boolean Value)
  {
    FEncryptionAlgorithms[(Index & 0xFFFF)] = Value;
  }
  
  /**
   * Valid indices 0..2; same unsigned reading as the encryption flags.
   */
  public final boolean GetCompressionAlgorithms(short Index)
  {
    boolean result = FCompressionAlgorithms[(Index & 0xFFFF)];
    return result;
  }
  
  public final void SetCompressionAlgorithms(short Index, boolean Value)
  {
    FCompressionAlgorithms[(Index & 0xFFFF)] = Value;
  }
  
  /**
   * Valid indices 0..15.
   */
  public final boolean GetMACAlgorithms(short Index)
  {
    boolean result = FMacAlgorithms[(Index & 0xFFFF)];
    return result;
  }
  
  public final void SetMACAlgorithms(short Index, boolean Value)
  {
    FMacAlgorithms[(Index & 0xFFFF)] = Value;
  }
  
  /**
   * One-based: index 1 reads slot 0 and 6 reads slot 5. Index 0 becomes (0 - 1) & 0xFFFF = 65535
   * and throws ArrayIndexOutOfBoundsException.
   */
  public final boolean GetKexAlgorithms(short Index)
  {
    boolean result = FKexAlgorithms[((Index & 0xFFFF) - 1 & 0xFFFF)];
    return result;
  }
  
  /**
   * Same 1-based mapping as GetKexAlgorithms, so SetKexAlgorithms(3, ...) writes slot 2.
   */
  public final void SetKexAlgorithms(short Index, boolean Value)
  {
    FKexAlgorithms[((Index & 0xFFFF) - 1 & 0xFFFF)] = Value;
  }
  
  /**
   * Valid indices 0..7.
   */
  public final boolean GetPublicKeyAlgorithms(short Index)
  {
    boolean result = FPublicKeyAlgorithms[(Index & 0xFFFF)];
    return result;
  }
  
  public final void SetPublicKeyAlgorithms(short Index, boolean Value)
  {
    FPublicKeyAlgorithms[(Index & 0xFFFF)] = Value;
  }
  
  /**
   * Priorities use the same unsigned indexing and ranges as the matching enable flags;
   * SetupSSHProperties sets every visited entry to 0.
   */
  public final int GetEncryptionAlgorithmPriority(short Index)
  {
    int result = FEncryptionAlgorithmPriorities[(Index & 0xFFFF)];
    return result;
  }
  
  public final int GetCompressionAlgorithmPriority(short Index)
  {
    int result = FCompressionAlgorithmPriorities[(Index & 0xFFFF)];
    return result;
  }
  
  public final int GetMACAlgorithmPriority(short Index)
  {
    int result = FMACAlgorithmPriorities[(Index & 0xFFFF)];
    return result;
  }
  
  public final void SetEncryptionAlgorithmPriority(short Index, int Value)
  {
    FEncryptionAlgorithmPriorities[(Index & 0xFFFF)] = Value;
  }
  
  public final void SetCompressionAlgorithmPriority(short Index, int Value)
  {
    FCompressionAlgorithmPriorities[(Index & 0xFFFF)] = Value;
  }
  
  public final void SetMACAlgorithmPriority(short Index, int Value)
  {
    FMACAlgorithmPriorities[(Index & 0xFFFF)] = Value;
  }
  
  /**
   * One-based like the Kex flags: index 1 reads slot 0.
   */
  public final int GetKexAlgorithmPriority(short Index)
  {
    int result = FKexAlgorithmPriorities[((Index & 0xFFFF) - 1 & 0xFFFF)];
    return result;
  }
  
  public final void SetKexAlgorithmPriority(short Index, int Value)
  {
    FKexAlgorithmPriorities[((Index & 0xFFFF) - 1 & 0xFFFF)] = Value;
  }
  
  public final int GetPublicKeyAlgorithmPriority(short Index)
  {
    int result = FPublicKeyAlgorithmPriorities[(Index & 0xFFFF)];
    return result;
  }
  
  public final void SetPublicKeyAlgorithmPriority(short Index, int Value)
  {
    FPublicKeyAlgorithmPriorities[(Index & 0xFFFF)] = Value;
  }
  
  /**
   * Returns the tunnel at Index in list order. Indices shift down after RemoveTunnel. Unlike the
   * Dest* and Forwarded* accessors, this never creates a tunnel.
   */
  public final TElSSHForwardingTunnel GetTunnel(int Index)
  {
    TElSSHForwardingTunnel result = (TElSSHForwardingTunnel)FTunnels.GetElementByIndex(Index);
    return result;
  }
  
  /**
   * With a live session the client answers for the raw flag. Otherwise the flag is reduced to its
   * bit position and looked up in FAuthTypePriorities, giving 0 for positions past the end.
   */
  public final int GetAuthTypePriorities(int Index)
  {
    int result;
    if (FSession == null) {
      {
      // Index is a bit flag; its bit position selects the slot
      int Idx = 0;
      // Halves until 1 remains, counting the shifts: 8 goes 4, 2, 1, giving slot 3. For flags with
      // several bits the highest bit wins, so 12 also gives 3. Values 0, 1 and negatives all give
      // slot 0.
      while (Index > 1)
      {
        Index >>>= 1;
        ++Idx;
      }
      int[] priorities = FAuthTypePriorities;
      // Flags at bit 5 or above, such as 32, fall outside the five slots and read as 0 instead of
      // throwing.
      if ((priorities != null ? priorities.length : 0) <= Idx) {
        result = 0;
      } else {
        result = FAuthTypePriorities[Idx];
      }
      }
    } else {
      result = FSession.FClient.GetAuthTypePriorities(Index);
    }
    return result;
  }
  
  /**
   * Forwards the raw flag to a live client and also stores the value locally by bit position, so
   * the local array matches what was last set. Positions past the array are dropped silently.
   */
  public final void SetAuthTypePriorities(int Index, int Value)
  {
    if (FSession != null) {
      FSession.FClient.SetAuthTypePriorities(Index, Value);
    }
    int Idx = 0;
    while (Index > 1)
    {
      Index >>>= 1;
      ++Idx;
    }
    int[] priorities = FAuthTypePriorities;
    if ((priorities != null ? priorities.length : 0) > Idx) {
      FAuthTypePriorities[Idx] = Value;
    }
  }
  
  /**
   * Same bit-position lookup as GetAuthTypePriorities, but always from the local array, even while
   * a session is live.
   */
  public final int GetAuthTypePrioritiesInt(int Idx)
  {
    int result;
    int PropIndex = 0;
    while (Idx > 1)
    {
      Idx >>>= 1;
      ++PropIndex;
    }
    int[] priorities = FAuthTypePriorities;
    if ((priorities != null ? priorities.length : 0) <= PropIndex) {
      result = 0;
    } else {
      result = FAuthTypePriorities[PropIndex];
    }
    return result;
  }
  
  /**
   * Stores the reference only. Nothing is pushed to a running session, and Destroy does not free
   * the intercept.
   */
  public final void SetIntercept(TElSSHForwardingIntercept Value)
  {
    if (FIntercept != Value)
    {
      FIntercept = Value;
    }
  }
  
  /**
   * Counts every tunnel, including one created implicitly by the single-tunnel accessors below.
   */
  public final int GetTunnelCount()
  {
    int result = FTunnels.GetCount();
    return result;
  }
  
  
  /**
   * The single-tunnel accessors all work on tunnel 0 and create it on first use. Even a getter can
   * therefore add a tunnel and raise GetTunnelCount from 0 to 1.
   */
  public final void SetDestHost(String Value)
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$DestHost$public$setter$141(Value);
  }
  
  /**
   * Creating the tunnel here lets a read before any configuration return a new tunnel's default
   * host instead of failing.
   */
  public final String GetDestHost()
  {
    String result = "";
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$DestHost$public$getter$140();
    return result;
  }
  
  public final void SetDestPort(int Value)
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$DestPort$public$setter$145(Value);
  }
  
  /**
   * Returns tunnel 0's destination port, creating the tunnel first if the list is empty.
   */
  public final int GetDestPort()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    int result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$DestPort$public$getter$144();
    return result;
  }
  
  /**
   * Forwarded-side counterpart of SetDestHost, on the same tunnel 0 with the same lazy creation.
   */
  public final void SetForwardedHost(String Value)
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ForwardedHost$public$setter$133(Value);
  }
  
  public final String GetForwardedHost()
  {
    String result = "";
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ForwardedHost$public$getter$132();
    return result;
  }
  
  public final void SetForwardedPort(int Value)
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ForwardedPort$public$setter$137(Value);
  }
  
  /**
   * Reads tunnel 0's forwarded port; may create that tunnel as a side effect.
   */
  public final int GetForwardedPort()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    int result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ForwardedPort$public$getter$136();
    
    return result;
  }
  
  /**
   * Reads tunnel 0's bound port. If the tunnel was just created here, this is a fresh, unopened
   * tunnel.
   */
  public final int GetBoundPort()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    int result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$BoundPort$public$getter$126();
    return result;
  }
  
  /**
   * Stored locally and forwarded to a live session, so the attempt count can change
   * mid-connection. The constructor default is 1.
   */
  public final void SetAuthAttempts(int Value)
  {
    FAuthAttempts = Value;
    if (FSession != null) {
      FSession.SetAuthAttempts(Value);
    }
  }
  
  /**
   * Stored only; unlike SetAuthAttempts it does not reach a running session.
   */
  public final void SetUsername(String Value)
  {
    FUsername = Value;
  }
  
  public final void SetPassword(String Value)
  {
    FPassword = Value;
  }
  
  /**
   * Also updates a live client, so the authentication order can change while connected.
   */
  public final void SetSSHAuthOrder(TSBSSHAuthOrder Value)
  {
    FSSHAuthOrder = Value;
    if (FSession != null) {
      FSession.FClient.TElSSHClient$SSHAuthOrder$public$setter$397(Value);
    }
  }
  
  /**
   * Assigning the storage already set does nothing. Otherwise a live client gets the new storage
   * too. Open needs either this storage or an OnKeyValidate handler.
   */
  public final void SetTrustedKeys(TElSSHCustomKeyStorage Value)
  {
    if (FTrustedKeys != Value)
    {
      FTrustedKeys = Value;
      if (FSession != null) {
        FSession.FClient.SetTrustedKeys(Value);
      }
    }
  }
  
  /**
   * Same change-check-then-push pattern as SetTrustedKeys, for the crypto provider manager.
   */
  public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)
  {
    if (FCryptoProviderManager != Value)
    {
      FCryptoProviderManager = Value;
      if (FSession != null) {
        FSession.FClient.SetCryptoProviderManager(Value);
      }
    }
  }
  
  /**
   * While a session is live, the cached field is refreshed from the client first, so the value
   * reflects what the client holds. After the session ends, the last refreshed value remains.
   */
  public final int GetDefaultWindowSize()
  {
    if (FSession != null) {
      FDefaultWindowSize = FSession.FClient.TElSSHClient$DefaultWindowSize$public$getter$412();
    }
    int result = FDefaultWindowSize;
    return result;
  }
  

  /**
   * Sets the cache and, when connected, the client, keeping the two equal. MinWindowSize,
   * MaxSSHPacketSize and CertAuthMode below follow the same refresh-on-get, push-on-set pattern.
   */
  public final void SetDefaultWindowSize(int Value)
  {
    FDefaultWindowSize = Value;
    if (FSession != null) {
      FSession.FClient.TElSSHClient$DefaultWindowSize$public$setter$413(Value);
    }
  }
  
  public final int GetMinWindowSize()
  {
    if (FSession != null) {
      FMinWindowSize = FSession.FClient.TElSSHClient$MinWindowSize$public$getter$416();
    }
    int result = FMinWindowSize;
    return result;
  }
  
  public final void SetMinWindowSize(int Value)
  {
    FMinWindowSize = Value;
    if (FSession != null) {
      FSession.FClient.TElSSHClient$MinWindowSize$public$setter$417(Value);
    }
  }
  
  /**
   * Refreshes from a live client before returning, like GetDefaultWindowSize.
   */
  public final int GetMaxSSHPacketSize()
  {
    if (FSession != null) {
      FMaxSSHPacketSize = FSession.FClient.TElSSHClient$MaxSSHPacketSize$public$getter$420();
    }
    int result = FMaxSSHPacketSize;
    return result;
  }
  
  public final void SetMaxSSHPacketSize(int Value)
  {
    FMaxSSHPacketSize = Value;
    if (FSession != null) {
      FSession.FClient.TElSSHClient$MaxSSHPacketSize$public$setter$421(Value);
    }
  }
  
  /**
   * Reports the live client's counter, or 0 when no session exists, so the total reads 0 once
   * FSession has been cleared.
   */
  public final long GetTotalBytesSent()
  {
    long result;
    if (FSession == null) {
      result = 0L;
    } else {
      result = FSession.FClient.TElSSHClass$TotalBytesSent$public$getter$950();
    }
    return result;
  }
  
  /**
   * Same as GetTotalBytesSent for the received direction.
   */
  public final long GetTotalBytesReceived()
  {
    long result;
    if (FSession == null) {
      result = 0L;
    } else {
      result = FSession.FClient.TElSSHClass$TotalBytesReceived$public$getter$953();
    }
    return result;
  }
  
  /**
   * Refreshes the cached mode from a live client, so a mode the client changed is visible here.
   */
  public final TSBSSHCertAuthMode GetCertAuthMode()
  {
    if (FSession != null) {
      FCertAuthMode = FSession.FClient.TElSSHClient$CertAuthMode$public$getter$460();
    }
    TSBSSHCertAuthMode result = FCertAuthMode;
    return result;
  }
  
  public final void SetCertAuthMode(TSBSSHCertAuthMode Value)
  {
    FCertAuthMode = Value;
    if (FSession != null) {
      FSession.FClient.TElSSHClient$CertAuthMode$public$setter$461(Value);
    }
  }
  
  /**
   * Reports whether the live socket actually uses IPv6, and false without a session or socket.
   * GetUseIPv6, by contrast, returns the requested setting.
   */
  public final boolean GetUsingIPv6()
  {
    PublicMethodStart();
    boolean result;
    try
    {
      result = false;
      TElSSHForwardingSession session = FSession;
      if ((session != null) && (session.FSocket != null)) {
        result = FSession.FSocket.TElSocket$UsingIPv6$public$getter$242();
      }
      
    }
    finally
    {
      PublicMethodEnd();
    }
    
    return result;
  }
  
  /**
   * Requested IPv6 setting for tunnel 0's destination side; creates tunnel 0 if the list is empty.
   */
  public boolean GetDestUseIPv6()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    boolean result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$DestUseIPv6$public$getter$148();
    return result;
  }
  
  /**
   * Reads tunnel 0's UsingIPv6 state, the same getter GetForwardedUsingIPv6 uses, so both methods
   * return the same value.
   */
  public final boolean GetDestUsingIPv6()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    boolean result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$UsingIPv6$public$getter$129();
    return result;
  }
  
  /**
   * Requested IPv6 setting for tunnel 0's forwarded side, with the same lazy creation.
   */
  public boolean GetForwardedUseIPv6()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    boolean result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ForwardedUseIPv6$public$getter$152();
    return result;
  }
  
  public final boolean GetForwardedUsingIPv6()
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    boolean result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$UsingIPv6$public$getter$129();
    return result;
  }
  
  /**
   * Writes tunnel 0's destination IPv6 flag, creating the tunnel if needed; no running session is
   * touched here.
   */
  public void SetDestUseIPv6(boolean Value)
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$DestUseIPv6$public$setter$149(Value);
  }
  
  public void SetForwardedUseIPv6(boolean Value)
  {
    if (FTunnels.GetCount() == 0) {
      FTunnels.Add(new TElSSHForwardingTunnel(this));
    }
    ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ForwardedUseIPv6$public$setter$153(Value);
  }
  
  /**
   * Copies Value's settings into the owned FDNS through Assign, so the caller keeps ownership of
   * Value and later changes to Value do not reach this component.
   */
  public final void SetDNS(TElDNSSettings Value)
  {
    FDNS.Assign(Value);
  }
  
  /**
   * Hook that runs as the constructor's last step, after every default is in place; empty here.
   */
  protected void InitCustomProperties()
  {
  }
  
  /**
   * Allocates every event holder first, so accessors and Do* methods can use them without null
   * checks. It then sizes the algorithm arrays before SetupSSHProperties fills them, applies the
   * remaining defaults and calls InitCustomProperties last.
   */
  public TElSSHCustomForwarding()
  {
    TElSSHCustomForwarding forwarding = this;
    forwarding.FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    forwarding.FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    forwarding.FOnDNSResolve = new TSBDNSResolveEvent();
    forwarding.FOnDNSError = new TSSHErrorEvent();
    
    // These sizes fix the valid index ranges: 0..30, 0..2, 0..15 and 0..7 for the directly indexed
    // arrays, and 1..6 for the Kex arrays.
    forwarding.FEncryptionAlgorithms = new boolean[31];
    forwarding.FCompressionAlgorithms = new boolean[3];
    forwarding.FMacAlgorithms = new boolean[16];
    forwarding.FPublicKeyAlgorithms = new boolean[8];
    forwarding.FKexAlgorithms = new boolean[6];
    forwarding.FEncryptionAlgorithmPriorities = new int[31];
    forwarding.FCompressionAlgorithmPriorities = new int[3];
    forwarding.FMACAlgorithmPriorities = new int[16];
    forwarding.FKexAlgorithmPriorities = new int[6];
    forwarding.FPublicKeyAlgorithmPriorities = new int[8];
    forwarding.FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
    forwarding.FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
    forwarding.FOnAuthenticationSuccess = new TNotifyEvent();
    forwarding.FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
    forwarding.FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
    forwarding.FOnBanner = new TSSHBannerEvent();
    forwarding.FOnError = new TSSHErrorEvent();
    forwarding.FOnKeyValidate = new TSSHKeyValidateEvent();
    forwarding.FOnDebugData = new TSSHDataEvent();
    
    forwarding.FOnConnectionOpen = new TSBSSHConnectionEvent();
    forwarding.FOnConnectionClose = new TSBSSHConnectionEvent();
    forwarding.FOnConnectionChange = new TSBSSHConnectionEvent();
    forwarding.FOnConnectionError = new TSBSSHConnectionErrorEvent();
    forwarding.FOnConnectionWork = new TSBSSHConnectionEvent();
    forwarding.FOnConnectionsRefresh = new TNotifyEvent();
    forwarding.FOnOpen = new TNotifyEvent();
    forwarding.FOnClose = new TNotifyEvent();
    forwarding.FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
    forwarding.FOnCiphersNegotiated = new TNotifyEvent();
    forwarding.FOnTunnelOpen = new TSBSSHTunnelEvent();
    forwarding.FOnTunnelClose = new TSBSSHTunnelEvent();
    forwarding.FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
    forwarding.FOnBeforeConnecting = new TSBSSHBeforeConnectingEvent();
    
    // Must follow the array allocations above, which it writes into. It runs before
    // FAuthTypePriorities exists, so its priority reset is skipped at this point.
    SetupSSHProperties();
    FSynchronizeGUI = true;
    // Default thread priority for the session. Like FSessionTimeout below, it is only stored in
    // this class.
    FPriority = TSBSSHForwardingPriority.sfpNormal;
    FSessionTimeout = 0;
    FAutoAdjustCiphers = false;
    FAutoAdjustPriority = true;
    // Standard SSH port as the default server port.
    FPort = 22;
    // Created after SetupSSHProperties, which does not touch tunnels. Every Dest* and Forwarded*
    // accessor depends on this list existing.
    FTunnels = new ArrayList();
    FCloseIfNoActiveTunnels = true;
    FUseUTF8 = false;
    FRequestPasswordChange = false;
    FKeepAlivePeriod = 0;
    FGlobalKeepAlivePeriod = 0;
    // One authentication attempt by default; SetAuthAttempts changes it and forwards it to a live
    // session.
    FAuthAttempts = 1;
    FFlushCachedDataOnClose = true;
    
    // Sizes FAuthTypePriorities to five entries, the bound the bit-position lookups check against.
    FAuthTypePriorities = ((int[])system.fpc_setlength_dynarr_generic(FAuthTypePriorities, new int[5], false, true));
    
    // Owned server key, cleared on each Open and freed in Destroy.
    FServerKey = new TElSSHKey();
    
    FIncomingSpeedLimit = 0;
    FOutgoingSpeedLimit = 0;
    
    forwarding.FSocketTimeout = 0;
    forwarding.FSocksAuthentication = 0;
    // 1080 is the standard SOCKS port. SOCKS itself stays off until SetUseSocks(true) is called.
    forwarding.FSocksPort = 1080;
    forwarding.FSocksResolveAddress = false;
    forwarding.FSocksVersion = 1;
    
    forwarding.FUseSocks = false;
    forwarding.FSocksUseIPv6 = false;
    
    forwarding.FDestUseDNS = false;
    // Owned DNS settings; SetDNS copies into this object and Destroy frees it.
    FDNS = new TElDNSSettings();
    
    forwarding.FUseWebTunneling = false;
    forwarding.FWebTunnelAuthentication = 0;
    forwarding.FWebTunnelPort = 0;
    // Owned header list handed out by reference through its getters.
    forwarding.FWebTunnelRequestHeaders = new TElStringList();
    
    InitCustomProperties();
  }
  
  @Override
  public void Destroy()
  {
    // Close waits until the session has terminated before any tunnel or owned object is released.
    if (FSession != null) {
      Close();
    }
    // ClearTunnels closes each active tunnel before freeing it and empties FTunnels before the
    // list itself is freed.
    ClearTunnels();
    
    // FreeAndNil takes its target through a one-element holder. Each field is reassigned from
    // holder[0] afterwards, so it takes whatever FreeAndNil leaves there.
    Object[] holder = new Object[1];
    holder[0] = FWebTunnelRequestHeaders;
    SBUtils.FreeAndNil(holder);FWebTunnelRequestHeaders = (TElStringList)holder[0];
    
    holder = new Object[1];
    holder[0] = FTunnels;
    SBUtils.FreeAndNil(holder);FTunnels = (ArrayList)holder[0];
    
    holder = new Object[1];
    holder[0] = FServerKey;
    SBUtils.FreeAndNil(holder);FServerKey = (TElSSHKey)holder[0];
    
    holder = new Object[1];
    holder[0] = FDNS;
    SBUtils.FreeAndNil(holder);FDNS = (TElDNSSettings)holder[0];
    
    // Base-class cleanup runs last, after every owned object has been released.
    super.Destroy();
  }
  
  /**
   * Starts a new session. It refuses when already connected or when neither OnKeyValidate nor
   * TrustedKeys is set; otherwise it clears the stored server key, creates the session and resumes
   * its thread.
   */
  public final void Open()
  {
    try
    {
      if (FSession == null)
      {
        // Checked before anything changes, so a refused Open leaves FServerKey and FSession as
        // they were.
        if ((((TSSHKeyValidateEvent)FOnKeyValidate).method.code == null) && (FTrustedKeys == null)) {
          throw new EElSSHForwardingError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper certificate key code there.");
        }
        PublicMethodStart();
        try
        {
          // Cleared so GetServerKey does not return a key left from the previous connection once a
          // new attempt begins.
          FServerKey.Clear();
          FSession = CreateSession();
          // The session thread is marked to free itself when it terminates and is then resumed.
          // This component keeps only the reference, which OnSessionTerminate clears.
          FSession.TElThread$FreeOnTerminate$public$setter$36(true);
          FSession.Resume();
          
        }
        finally
        {
          PublicMethodEnd();
        }
        
      } else {
        // A second Open while FSession is set throws instead of replacing the running session.
        throw new EElSSHForwardingError("Component is already connected");
      }
    }
    catch (Throwable e)
    {
      // Both forwarding errors and any other failure propagate unchanged through rethrow.
      throw rethrow(e);
    }
  }
  
  
  /**
   * Asks the session to stop and blocks until it has gone; returns at once when there is no
   * session.
   */
  public final void Close()
  {
    PublicMethodStart();
    try
    {
      if (FSession != null)
      {
        // The flush choice is handed to the session before Terminate, so it applies to this
        // shutdown.
        FSession.FFlushCachedData = FFlushCachedDataOnClose;
        FSession.Terminate();
        
        // the session clears FSession via OnSessionTerminate
        while (FSession != null) {
          // Sleep(0) yields on each pass of the wait. The loop has no timeout, so Close returns
          // only once FSession is null.
          SBThreading.Sleep(0);
        }
      }
      
    }
    finally
    {
      PublicMethodEnd();
    }
  }
  
  /**
   * With Wait true this is the blocking Close(). With false it only signals termination and
   * returns, leaving GetActive true until the session clears FSession.
   */
  public final void Close(boolean Wait)
  {
    if (Wait)
    {
      Close();
    }
    else
    {
      PublicMethodStart();
      try
      {
        if (FSession != null)
        {
          FSession.FFlushCachedData = FFlushCachedDataOnClose;
          FSession.Terminate();
        }
        
      }
      finally
      {
        PublicMethodEnd();
      }
    }
  }
  
  
  /**
   * Passed straight to the session; does nothing without one.
   */
  public final void RenegotiateCiphers()
  {
    PublicMethodStart();
    try
    {
      if (FSession != null) {
        FSession.RenegotiateCiphers();
      }
    }
    finally
    {
      PublicMethodEnd();
    }
  }
  
  /**
   * Appends a tunnel and returns its list index. A tunnel added before Open is flagged FAutoOpen;
   * one added while a session is live is not.
   */
  public final int AddTunnel()
  {
    PublicMethodStart();
    int result;
    try
    {
      result = FTunnels.Add(new TElSSHForwardingTunnel(this));
      if (FSession == null) {
        ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(result)).FAutoOpen = true;
      } else {
        ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(result)).FAutoOpen = false;
      }
      
    }
    finally
    {
      PublicMethodEnd();
    }
    
    return result;
  }
  
  /**
   * Closes the tunnel if it is active, takes it out of the list, then frees it. Tunnels after it
   * move down one index.
   */
  public final void RemoveTunnel(int Index)
  {
    PublicMethodStart();
    
    try
    {
      TElSSHForwardingTunnel Fwd = (TElSSHForwardingTunnel)FTunnels.GetElementByIndex(Index);
      if (Fwd.TElSSHForwardingTunnel$Active$public$getter$123()) {
        Fwd.Close();
      }
      // Removed from the list before being freed, so FTunnels does not hold the freed tunnel
      // afterwards.
      FTunnels.RemoveAt(Index);
      Object[] holder = new Object[1];
      holder[0] = Fwd;
      SBUtils.FreeAndNil(holder);Fwd = (TElSSHForwardingTunnel)holder[0];
    }
    finally
    {
      PublicMethodEnd();
    }
  }
  
  /**
   * Removes index 0 until none remain, so the shifting indices do not skip entries. Each removal
   * closes an active tunnel first.
   */
  public final void ClearTunnels()
  {
    while (GetTunnelCount() > 0) {
      RemoveTunnel(0);
    }
  }
  
  
  public final short TElSSHCustomForwarding$CompressionAlgorithmServerToClient$public$getter$330()
  {
    short result = FCompressionAlgorithmSC;return result;
  }
  
  public final short TElSSHCustomForwarding$CompressionAlgorithmClientToServer$public$getter$333()
  {
    short result = FCompressionAlgorithmCS;return result;
  }
  
  public final short TElSSHCustomForwarding$EncryptionAlgorithmServerToClient$public$getter$338()
  {
    short result = FEncryptionAlgorithmSC;return result;
  }
  
  public final short TElSSHCustomForwarding$EncryptionAlgorithmClientToServer$public$getter$341()
  {
    short result = FEncryptionAlgorithmCS;return result;
  }
  
  public final short TElSSHCustomForwarding$KexAlgorithm$public$getter$346()
  {
    short result = FKexAlgorithm;return result;
  }
  
  public final short TElSSHCustomForwarding$MacAlgorithmServerToClient$public$getter$351()
  {
    short result = FMacAlgorithmSC;return result;
  }
  
  public final short TElSSHCustomForwarding$MacAlgorithmClientToServer$public$getter$354()
  {
    short result = FMacAlgorithmCS;return result;
  }
  
  public final short TElSSHCustomForwarding$PublicKeyAlgorithm$public$getter$359()
  {
    short result = FPublicKeyAlgorithm;return result;
  }
  
  /**
   * Returns the stored close reason; this class itself does not write it.
   */
  public final String TElSSHCustomForwarding$ServerCloseReason$public$getter$362()
  {
    String result = "";
    result = FServerCloseReason;return result;
  }
  
  public final String TElSSHCustomForwarding$ServerSoftwareName$public$getter$365()
  {
    String result = "";
    result = FServerSoftwareName;return result;
  }
  
  public final short TElSSHCustomForwarding$Version$public$getter$368()
  {
    short result = FVersion;return result;
  }
  
  public final String TElSSHCustomForwarding$KbdIntName$public$getter$385()
  {
    String result = "";
    result = FKbdIntName;return result;
  }
  
  public final String TElSSHCustomForwarding$KbdIntInstruction$public$getter$388()
  {
    String result = "";
    result = FKbdIntInstruction;return result;
  }
  
  
  /**
   * Returns the owned instance itself, not a copy. Destroy frees it and the next Open clears it.
   */
  public final TElSSHKey TElSSHCustomForwarding$ServerKey$public$getter$393()
  {
    TElSSHKey result = FServerKey;return result;
  }
  
  public final String TElSSHCustomForwarding$Address$public$getter$404()
  {
    String result = "";
    result = FAddress;return result;
  }
  
  /**
   * This setter and the similar plain ones below only store the value; no running session is
   * updated.
   */
  public final void TElSSHCustomForwarding$Address$public$setter$405(String value)
  {
    FAddress = value;
  }
  
  public final int TElSSHCustomForwarding$AuthenticationTypes$public$getter$408()
  {
    int result = FAuthenticationTypes;return result;
  }
  
  public final void TElSSHCustomForwarding$AuthenticationTypes$public$setter$409(int value)
  {
    FAuthenticationTypes = value;
  }
  
  public final boolean TElSSHCustomForwarding$AutoAdjustCiphers$public$getter$412()
  {
    boolean result = FAutoAdjustCiphers;return result;
  }
  
  public final void TElSSHCustomForwarding$AutoAdjustCiphers$public$setter$413(boolean value)
  {
    FAutoAdjustCiphers = value;
  }
  
  public final String TElSSHCustomForwarding$ClientHostname$public$getter$416()
  {
    String result = "";
    result = FClientHostname;return result;
  }
  
  public final void TElSSHCustomForwarding$ClientHostname$public$setter$417(String value)
  {
    FClientHostname = value;
  }
  
  public final String TElSSHCustomForwarding$ClientUsername$public$getter$420()
  {
    String result = "";
    result = FClientUsername;return result;
  }
  
  public final void TElSSHCustomForwarding$ClientUsername$public$setter$421(String value)
  {
    FClientUsername = value;
  }
  
  public final int TElSSHCustomForwarding$CompressionLevel$public$getter$424()
  {
    int result = FCompressionLevel;return result;
  }
  
  public final void TElSSHCustomForwarding$CompressionLevel$public$setter$425(int value)
  {
    FCompressionLevel = value;
  }
  
  public final boolean TElSSHCustomForwarding$ForceCompression$public$getter$432()
  {
    boolean result = FForceCompression;return result;
  }
  
  public final void TElSSHCustomForwarding$ForceCompression$public$setter$433(boolean value)
  {
    FForceCompression = value;
  }
  
  public final int TElSSHCustomForwarding$KeepAlivePeriod$public$getter$440()
  {
    int result = FKeepAlivePeriod;return result;
  }
  
  public final void TElSSHCustomForwarding$KeepAlivePeriod$public$setter$441(int value)
  {
    FKeepAlivePeriod = value;
  }
  
  
  public final int TElSSHCustomForwarding$GlobalKeepAlivePeriod$public$getter$444()
  {
    int result = FGlobalKeepAlivePeriod;return result;
  }
  
  public final void TElSSHCustomForwarding$GlobalKeepAlivePeriod$public$setter$445(int value)
  {
    FGlobalKeepAlivePeriod = value;
  }
  
  /**
   * Public wrappers like this one forward to the protected accessor, so any checks there, such as
   * those in SetSocketTimeout and SetUseSocks, also apply.
   */
  public final TElSSHCustomKeyStorage SBSSHForwarding$$448GetKeyStorage$public()
  {
    TElSSHCustomKeyStorage result = GetKeyStorage();return result;
  }
  
  public final void SBSSHForwarding$$449SetKeyStorage$public(TElSSHCustomKeyStorage Value)
  {
    SetKeyStorage(Value);
  }
  
  public final String TElSSHCustomForwarding$Password$public$getter$452()
  {
    String result = "";
    result = FPassword;return result;
  }
  
  public final int TElSSHCustomForwarding$Port$public$getter$455()
  {
    int result = FPort;return result;
  }
  
  public final void TElSSHCustomForwarding$Port$public$setter$456(int value)
  {
    FPort = value;
  }
  
  public final String TElSSHCustomForwarding$SoftwareName$public$getter$459()
  {
    String result = "";
    result = FSoftwareName;return result;
  }
  
  public final void TElSSHCustomForwarding$SoftwareName$public$setter$460(String value)
  {
    FSoftwareName = value;
  }
  
  public final boolean TElSSHCustomForwarding$SynchronizeGUI$public$getter$463()
  {
    boolean result = FSynchronizeGUI;return result;
  }
  
  public final void TElSSHCustomForwarding$SynchronizeGUI$public$setter$464(boolean value)
  {
    FSynchronizeGUI = value;
  }
  
  public final String TElSSHCustomForwarding$Username$public$getter$467()
  {
    String result = "";
    result = FUsername;return result;
  }
  
  public final short TElSSHCustomForwarding$Versions$public$getter$470()
  {
    short result = FVersions;return result;
  }
  
  public final void TElSSHCustomForwarding$Versions$public$setter$471(short value)
  {
    FVersions = value;
  }
  
  public final int TElSSHCustomForwarding$SocketTimeout$public$getter$474()
  {
    int result = FSocketTimeout;return result;
  }
  
  /**
   * Goes through SetSocketTimeout, so negative and unchanged values are ignored here too.
   */
  public final void SBSSHForwarding$$475SetSocketTimeout$public(int Value)
  {
    SetSocketTimeout(Value);
  }
  
  public final int TElSSHCustomForwarding$SessionTimeout$public$getter$478()
  {
    int result = FSessionTimeout;return result;
  }
  
  public final void TElSSHCustomForwarding$SessionTimeout$public$setter$479(int value)
  {
    FSessionTimeout = value;
  }
  
  public final boolean TElSSHCustomForwarding$UseIPv6$public$getter$482()
  {
    boolean result = FUseIPv6;return result;
  }
  
  public final void TElSSHCustomForwarding$UseIPv6$public$setter$483(boolean value)
  {
    FUseIPv6 = value;
  }
  
  public final TElDNSSettings TElSSHCustomForwarding$DNS$public$getter$486()
  {
    TElDNSSettings result = FDNS;return result;
  }
  
  public final int TElSSHCustomForwarding$SocksAuthentication$public$getter$489()
  {
    int result = FSocksAuthentication;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksAuthentication$public$setter$490(int value)
  {
    FSocksAuthentication = value;
  }
  
  public final String TElSSHCustomForwarding$SocksPassword$public$getter$493()
  {
    String result = "";
    result = FSocksPassword;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksPassword$public$setter$494(String value)
  {
    FSocksPassword = value;
  }
  
  public final int TElSSHCustomForwarding$SocksPort$public$getter$497()
  {
    int result = FSocksPort;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksPort$public$setter$498(int value)
  {
    FSocksPort = value;
  }
  
  public final boolean TElSSHCustomForwarding$SocksResolveAddress$public$getter$501()
  {
    boolean result = FSocksResolveAddress;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksResolveAddress$public$setter$502(boolean value)
  {
    FSocksResolveAddress = value;
  }
  
  public final String TElSSHCustomForwarding$SocksServer$public$getter$505()
  {
    String result = "";
    result = FSocksServer;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksServer$public$setter$506(String value)
  {
    FSocksServer = value;
  }
  
  public final boolean TElSSHCustomForwarding$SocksUseIPv6$public$getter$509()
  {
    boolean result = FSocksUseIPv6;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksUseIPv6$public$setter$510(boolean value)
  {
    FSocksUseIPv6 = value;
  }
  
  public final String TElSSHCustomForwarding$SocksUserCode$public$getter$513()
  {
    String result = "";
    result = FSocksUserCode;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksUserCode$public$setter$514(String value)
  {
    FSocksUserCode = value;
  }
  
  public final int TElSSHCustomForwarding$SocksVersion$public$getter$517()
  {
    int result = FSocksVersion;return result;
  }
  
  public final void TElSSHCustomForwarding$SocksVersion$public$setter$518(int value)
  {
    FSocksVersion = value;
  }
  
  public final boolean TElSSHCustomForwarding$UseSocks$public$getter$521()
  {
    boolean result = FUseSocks;return result;
  }
  
  /**
   * Through SetUseSocks, so enabling SOCKS here also disables web tunneling.
   */
  public final void SBSSHForwarding$$522SetUseSocks$public(boolean Value)
  {
    SetUseSocks(Value);
  }
  
  public final boolean TElSSHCustomForwarding$UseWebTunneling$public$getter$525()
  {
    boolean result = FUseWebTunneling;return result;
  }
  
  /**
   * Through SetUseWebTunneling, so enabling it here also disables SOCKS.
   */
  public final void SBSSHForwarding$$526SetUseWebTunneling$public(boolean Value)
  {
    SetUseWebTunneling(Value);
  }
  
  public final String TElSSHCustomForwarding$WebTunnelAddress$public$getter$529()
  {
    String result = "";
    result = FWebTunnelAddress;return result;
  }
  
  public final void TElSSHCustomForwarding$WebTunnelAddress$public$setter$530(String value)
  {
    FWebTunnelAddress = value;
  }
  
  public final int TElSSHCustomForwarding$WebTunnelAuthentication$public$getter$533()
  {
    int result = FWebTunnelAuthentication;return result;
  }
  
  public final void TElSSHCustomForwarding$WebTunnelAuthentication$public$setter$534(int value)
  {
    FWebTunnelAuthentication = value;
  }
  
  public final String TElSSHCustomForwarding$WebTunnelPassword$public$getter$537()
  {
    String result = "";
    result = FWebTunnelPassword;return result;
  }
  
  public final void TElSSHCustomForwarding$WebTunnelPassword$public$setter$538(String value)
  {
    FWebTunnelPassword = value;
  }
  
  public final int TElSSHCustomForwarding$WebTunnelPort$public$getter$541()
  {
    int result = FWebTunnelPort;return result;
  }
  
  public final void TElSSHCustomForwarding$WebTunnelPort$public$setter$542(int value)
  {
    FWebTunnelPort = value;
  }
  
  public final String TElSSHCustomForwarding$WebTunnelUserId$public$getter$545()
  {
    String result = "";
    result = FWebTunnelUserId;return result;
  }
  
  public final void TElSSHCustomForwarding$WebTunnelUserId$public$setter$546(String value)
  {
    FWebTunnelUserId = value;
  }
  
  /**
   * Returns the owned header list itself; edits through it change this component's headers.
   */
  public final TElStringList TElSSHCustomForwarding$WebTunnelRequestHeaders$public$getter$549()
  {
    TElStringList result = FWebTunnelRequestHeaders;return result;
  }
  
  public final TSBSSHForwardingPriority TElSSHCustomForwarding$Priority$public$getter$552()
  {
    TSBSSHForwardingPriority result = FPriority;return result;
  }
  
  public final void TElSSHCustomForwarding$Priority$public$setter$553(TSBSSHForwardingPriority value)
  {
    FPriority = value;
  }
  
  
  public final TElSSHForwardingIntercept TElSSHCustomForwarding$Intercept$public$getter$556()
  {
    TElSSHForwardingIntercept result = FIntercept;return result;
  }
  
  
  public final boolean TElSSHCustomForwarding$CloseIfNoActiveTunnels$public$getter$559()
  {
    boolean result = FCloseIfNoActiveTunnels;return result;
  }
  
  public final void TElSSHCustomForwarding$CloseIfNoActiveTunnels$public$setter$560(boolean value)
  {
    FCloseIfNoActiveTunnels = value;
  }
  
  public final boolean TElSSHCustomForwarding$UseUTF8$public$getter$563()
  {
    boolean result = FUseUTF8;return result;
  }
  
  public final void TElSSHCustomForwarding$UseUTF8$public$setter$564(boolean value)
  {
    FUseUTF8 = value;
  }
  
  public final boolean TElSSHCustomForwarding$RequestPasswordChange$public$getter$567()
  {
    boolean result = FRequestPasswordChange;return result;
  }
  
  public final void TElSSHCustomForwarding$RequestPasswordChange$public$setter$568(boolean value)
  {
    FRequestPasswordChange = value;
  }
  
  public final boolean TElSSHCustomForwarding$AutoAdjustPriority$public$getter$573()
  {
    boolean result = FAutoAdjustPriority;return result;
  }
  
  public final void TElSSHCustomForwarding$AutoAdjustPriority$public$setter$574(boolean value)
  {
    FAutoAdjustPriority = value;
  }
  
  public final int TElSSHCustomForwarding$AuthAttempts$public$getter$577()
  {
    int result = FAuthAttempts;return result;
  }
  
  public final TSBSSHAuthOrder TElSSHCustomForwarding$SSHAuthOrder$public$getter$580()
  {
    TSBSSHAuthOrder result = FSSHAuthOrder;return result;
  }
  
  public final TElSSHCustomKeyStorage TElSSHCustomForwarding$TrustedKeys$public$getter$583()
  {
    TElSSHCustomKeyStorage result = FTrustedKeys;return result;
  }
  
  public final TElCustomCryptoProviderManager TElSSHCustomForwarding$CryptoProviderManager$public$getter$586()
  {
    TElCustomCryptoProviderManager result = FCryptoProviderManager;return result;
  }
  
  
  public final boolean TElSSHCustomForwarding$FlushCachedDataOnClose$public$getter$595()
  {
    boolean result = FFlushCachedDataOnClose;return result;
  }
  
  public final void TElSSHCustomForwarding$FlushCachedDataOnClose$public$setter$596(boolean value)
  {
    FFlushCachedDataOnClose = value;
  }
  
  public final int TElSSHCustomForwarding$IncomingSpeedLimit$public$getter$599()
  {
    int result = FIncomingSpeedLimit;return result;
  }
  
  public final int TElSSHCustomForwarding$OutgoingSpeedLimit$public$getter$602()
  {
    int result = FOutgoingSpeedLimit;return result;
  }
  
  
  /**
   * Event getters in this group return a fresh copy of the holder. Setters copy the given handler
   * into the existing field object, so the field's identity never changes and it is never null.
   */
  public final TSSHAuthenticationKeyboardEvent TElSSHCustomForwarding$OnAuthenticationKeyboard$public$getter$605()
  {
    TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
    FOnAuthenticationKeyboard.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnAuthenticationKeyboard$public$setter$606(TSSHAuthenticationKeyboardEvent value)
  {
    // value must be non-null, since it is the source of the copy.
    value.fpcDeepCopy(FOnAuthenticationKeyboard);
  }
  
  public final TSSHAuthenticationFailedEvent TElSSHCustomForwarding$OnAuthenticationFailed$public$getter$609()
  {
    TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
    FOnAuthenticationFailed.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnAuthenticationFailed$public$setter$610(TSSHAuthenticationFailedEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationFailed);
  }
  
  public final TNotifyEvent TElSSHCustomForwarding$OnAuthenticationSuccess$public$getter$613()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnAuthenticationSuccess.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnAuthenticationSuccess$public$setter$614(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationSuccess);
  }
  
  public final TSSHAuthenticationStartEvent TElSSHCustomForwarding$OnAuthenticationStart$public$getter$617()
  {
    TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
    FOnAuthenticationStart.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnAuthenticationStart$public$setter$618(TSSHAuthenticationStartEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationStart);
  }
  
  public final TSSHAuthenticationAttemptEvent TElSSHCustomForwarding$OnAuthenticationAttempt$public$getter$621()
  {
    TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
    FOnAuthenticationAttempt.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnAuthenticationAttempt$public$setter$622(TSSHAuthenticationAttemptEvent value)
  {
    value.fpcDeepCopy(FOnAuthenticationAttempt);
  }
  
  public final TSSHBannerEvent TElSSHCustomForwarding$OnBanner$public$getter$625()
  {
    TSSHBannerEvent result = new TSSHBannerEvent();
    FOnBanner.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnBanner$public$setter$626(TSSHBannerEvent value)
  {
    value.fpcDeepCopy(FOnBanner);
  }
  
  public final TSSHErrorEvent TElSSHCustomForwarding$OnError$public$getter$629()
  {
    TSSHErrorEvent result = new TSSHErrorEvent();
    FOnError.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnError$public$setter$630(TSSHErrorEvent value)
  {
    value.fpcDeepCopy(FOnError);
  }
  
  public final TSSHKeyValidateEvent TElSSHCustomForwarding$OnKeyValidate$public$getter$633()
  {
    TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
    FOnKeyValidate.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnKeyValidate$public$setter$634(TSSHKeyValidateEvent value)
  {
    // Setting OnKeyValidate is one way to satisfy the check at the start of Open.
    value.fpcDeepCopy(FOnKeyValidate);
  }
  
  public final TSSHDataEvent TElSSHCustomForwarding$OnDebugData$public$getter$637()
  {
    TSSHDataEvent result = new TSSHDataEvent();
    FOnDebugData.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnDebugData$public$setter$638(TSSHDataEvent value)
  {
    value.fpcDeepCopy(FOnDebugData);
  }
  
  public final TSSHPrivateKeyNeededEvent TElSSHCustomForwarding$OnPrivateKeyNeeded$public$getter$641()
  {
    TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
    FOnPrivateKeyNeeded.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnPrivateKeyNeeded$public$setter$642(TSSHPrivateKeyNeededEvent value)
  {
    // Handler assigned here decides DoPrivateKeyNeeded's result; without one that method returns
    // true.
    value.fpcDeepCopy(FOnPrivateKeyNeeded);
  }
  
  public final TNotifyEvent TElSSHCustomForwarding$OnCiphersNegotiated$public$getter$645()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnCiphersNegotiated.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnCiphersNegotiated$public$setter$646(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnCiphersNegotiated);
  }
  
  public final TNotifyEvent TElSSHCustomForwarding$OnOpen$public$getter$649()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnOpen.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnOpen$public$setter$650(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnOpen);
  }
  
  public final TNotifyEvent TElSSHCustomForwarding$OnClose$public$getter$653()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnClose.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnClose$public$setter$654(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnClose);
  }
  
  public final TSBSSHConnectionEvent TElSSHCustomForwarding$OnConnectionOpen$public$getter$657()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionOpen.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnConnectionOpen$public$setter$658(TSBSSHConnectionEvent value)
  {
    value.fpcDeepCopy(FOnConnectionOpen);
  }
  
  public final TSBSSHConnectionEvent TElSSHCustomForwarding$OnConnectionClose$public$getter$661()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionClose.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnConnectionClose$public$setter$662(TSBSSHConnectionEvent value)
  {
    value.fpcDeepCopy(FOnConnectionClose);
  }
  
  
  public final TSBSSHConnectionEvent TElSSHCustomForwarding$OnConnectionChange$public$getter$665()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionChange.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnConnectionChange$public$setter$666(TSBSSHConnectionEvent value)
  {
    value.fpcDeepCopy(FOnConnectionChange);
  }
  
  public final TSBSSHConnectionErrorEvent TElSSHCustomForwarding$OnConnectionError$public$getter$669()
  {
    TSBSSHConnectionErrorEvent result = new TSBSSHConnectionErrorEvent();
    FOnConnectionError.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnConnectionError$public$setter$670(TSBSSHConnectionErrorEvent value)
  {
    value.fpcDeepCopy(FOnConnectionError);
  }
  
  public final TSBSSHConnectionEvent TElSSHCustomForwarding$OnConnectionWork$public$getter$673()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionWork.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnConnectionWork$public$setter$674(TSBSSHConnectionEvent value)
  {
    value.fpcDeepCopy(FOnConnectionWork);
  }
  
  public final TSBSSHTunnelEvent TElSSHCustomForwarding$OnTunnelOpen$public$getter$677()
  {
    TSBSSHTunnelEvent result = new TSBSSHTunnelEvent();
    FOnTunnelOpen.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnTunnelOpen$public$setter$678(TSBSSHTunnelEvent value)
  {
    value.fpcDeepCopy(FOnTunnelOpen);
  }
  
  public final TSBSSHTunnelEvent TElSSHCustomForwarding$OnTunnelClose$public$getter$681()
  {
    TSBSSHTunnelEvent result = new TSBSSHTunnelEvent();
    FOnTunnelClose.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnTunnelClose$public$setter$682(TSBSSHTunnelEvent value)
  {
    value.fpcDeepCopy(FOnTunnelClose);
  }
  
  public final TSSHPasswordChangeRequestEvent TElSSHCustomForwarding$OnPasswordChangeRequest$public$getter$685()
  {
    TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
    FOnPasswordChangeRequest.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnPasswordChangeRequest$public$setter$686(TSSHPasswordChangeRequestEvent value)
  {
    value.fpcDeepCopy(FOnPasswordChangeRequest);
  }
  
  public final TSBSSHBeforeConnectingEvent TElSSHCustomForwarding$OnBeforeConnecting$public$getter$689()
  {
    TSBSSHBeforeConnectingEvent result = new TSBSSHBeforeConnectingEvent();
    FOnBeforeConnecting.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnBeforeConnecting$public$setter$690(TSBSSHBeforeConnectingEvent value)
  {
    value.fpcDeepCopy(FOnBeforeConnecting);
  }
  
  public final TSSHErrorEvent TElSSHCustomForwarding$OnDNSError$public$getter$693()
  {
    TSSHErrorEvent result = new TSSHErrorEvent();
    FOnDNSError.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnDNSError$public$setter$694(TSSHErrorEvent value)
  {
    value.fpcDeepCopy(FOnDNSError);
  }
  
  
  public final TSBDNSKeyNeededEvent TElSSHCustomForwarding$OnDNSKeyNeeded$public$getter$697()
  {
    TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
    FOnDNSKeyNeeded.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnDNSKeyNeeded$public$setter$698(TSBDNSKeyNeededEvent value)
  {
    // Holder read by DoDNSKeyNeeded; assigning a handler here enables its in/out copying.
    value.fpcDeepCopy(FOnDNSKeyNeeded);
  }
  
  public final TSBDNSKeyValidateEvent TElSSHCustomForwarding$OnDNSKeyValidate$public$getter$701()
  {
    TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
    FOnDNSKeyValidate.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnDNSKeyValidate$public$setter$702(TSBDNSKeyValidateEvent value)
  {
    value.fpcDeepCopy(FOnDNSKeyValidate);
  }
  
  public final TSBDNSResolveEvent TElSSHCustomForwarding$OnDNSResolve$public$getter$705()
  {
    TSBDNSResolveEvent result = new TSBDNSResolveEvent();
    FOnDNSResolve.fpcDeepCopy(result);return result;
  }
  
  public final void TElSSHCustomForwarding$OnDNSResolve$public$setter$706(TSBDNSResolveEvent value)
  {
    value.fpcDeepCopy(FOnDNSResolve);
  }
  
  /**
   * The same fields as the $public$getter accessors above.
   */
  public final short GetCompressionAlgorithmServerToClient()
  {
    short result = FCompressionAlgorithmSC;
    return result;
  }
  
  public final short GetCompressionAlgorithmClientToServer()
  {
    short result = FCompressionAlgorithmCS;
    return result;
  }
  
  public final short GetEncryptionAlgorithmServerToClient()
  {
    short result = FEncryptionAlgorithmSC;
    return result;
  }
  
  public final short GetEncryptionAlgorithmClientToServer()
  {
    short result = FEncryptionAlgorithmCS;
    return result;
  }
  
  public final short GetKexAlgorithm()
  {
    short result = FKexAlgorithm;
    return result;
  }
  
  public final short GetMacAlgorithmServerToClient()
  {
    short result = FMacAlgorithmSC;
    return result;
  }
  
  public final short GetMacAlgorithmClientToServer()
  {
    short result = FMacAlgorithmCS;
    return result;
  }
  
  public final short GetPublicKeyAlgorithm()
  {
    short result = FPublicKeyAlgorithm;
    return result;
  }
  
  public final String GetServerCloseReason()
  {
    String result = "";
    result = FServerCloseReason;
    return result;
  }
  
  public final String GetServerSoftwareName()
  {
    String result = "";
    result = FServerSoftwareName;
    return result;
  }
  
  public final short GetVersion()
  {
    short result = FVersion;
    return result;
  }
  
  /**
   * Holds the value cached by the latest DoAuthenticationKeyboard call.
   */
  public final String GetKbdIntName()
  {
    String result = "";
    result = FKbdIntName;
    return result;
  }
  
  public final String GetKbdIntInstruction()
  {
    String result = "";
    result = FKbdIntInstruction;
    return result;
  }
  
  
  /**
   * Same owned instance as the ServerKey property accessor.
   */
  public final TElSSHKey GetServerKey()
  {
    TElSSHKey result = FServerKey;
    return result;
  }
  
  public final String GetAddress()
  {
    String result = "";
    result = FAddress;
    return result;
  }
  
  public final void SetAddress(String Value)
  {
    FAddress = Value;
  }
  
  public final int GetAuthenticationTypes()
  {
    int result = FAuthenticationTypes;
    return result;
  }
  
  public final void SetAuthenticationTypes(int Value)
  {
    FAuthenticationTypes = Value;
  }
  
  public final boolean GetAutoAdjustCiphers()
  {
    boolean result = FAutoAdjustCiphers;
    return result;
  }
  
  public final void SetAutoAdjustCiphers(boolean Value)
  {
    FAutoAdjustCiphers = Value;
  }
  
  public final String GetClientHostname()
  {
    String result = "";
    result = FClientHostname;
    return result;
  }
  
  public final void SetClientHostname(String Value)
  {
    FClientHostname = Value;
  }
  
  public final String GetClientUsername()
  {
    String result = "";
    result = FClientUsername;
    return result;
  }
  
  public final void SetClientUsername(String Value)
  {
    FClientUsername = Value;
  }
  
  public final int GetCompressionLevel()
  {
    int result = FCompressionLevel;
    return result;
  }
  
  public final void SetCompressionLevel(int Value)
  {
    FCompressionLevel = Value;
  }
  
  public final boolean GetForceCompression()
  {
    boolean result = FForceCompression;
    return result;
  }
  
  public final void SetForceCompression(boolean Value)
  {
    FForceCompression = Value;
  }
  
  public final int GetKeepAlivePeriod()
  {
    int result = FKeepAlivePeriod;
    return result;
  }
  
  public final void SetKeepAlivePeriod(int Value)
  {
    FKeepAlivePeriod = Value;
  }
  
  public final int GetGlobalKeepAlivePeriod()
  {
    int result = FGlobalKeepAlivePeriod;
    return result;
  }
  
  public final void SetGlobalKeepAlivePeriod(int Value)
  {
    FGlobalKeepAlivePeriod = Value;
  }
  
  public final String GetPassword()
  {
    String result = "";
    result = FPassword;
    return result;
  }
  
  public final int GetPort()
  {
    int result = FPort;
    return result;
  }
  
  public final void SetPort(int Value)
  {
    FPort = Value;
  }
  
  public final String GetSoftwareName()
  {
    String result = "";
    result = FSoftwareName;
    return result;
  }
  
  public final void SetSoftwareName(String Value)
  {
    FSoftwareName = Value;
  }
  
  public final boolean GetSynchronizeGUI()
  {
    boolean result = FSynchronizeGUI;
    return result;
  }
  
  public final void SetSynchronizeGUI(boolean Value)
  {
    FSynchronizeGUI = Value;
  }
  
  public final String GetUsername()
  {
    String result = "";
    result = FUsername;
    return result;
  }
  
  public final short GetVersions()
  {
    short result = FVersions;
    return result;
  }
  
  public final void SetVersions(short Value)
  {
    FVersions = Value;
  }
  
  public final int GetSocketTimeout()
  {
    int result = FSocketTimeout;
    return result;
  }
  
  public final int GetSessionTimeout()
  {
    int result = FSessionTimeout;
    return result;
  }
  
  public final void SetSessionTimeout(int Value)
  {
    FSessionTimeout = Value;
  }
  
  public final boolean GetUseIPv6()
  {
    boolean result = FUseIPv6;
    return result;
  }
  
  public final void SetUseIPv6(boolean Value)
  {
    FUseIPv6 = Value;
  }
  
  /**
   * Returns the owned settings object. Changing it in place affects this component, whereas SetDNS
   * copies.
   */
  public final TElDNSSettings GetDNS()
  {
    TElDNSSettings result = FDNS;
    return result;
  }
  
  public final int GetSocksAuthentication()
  {
    int result = FSocksAuthentication;
    return result;
  }
  
  public final void SetSocksAuthentication(int Value)
  {
    FSocksAuthentication = Value;
  }
  
  public final String GetSocksPassword()
  {
    String result = "";
    result = FSocksPassword;
    return result;
  }
  
  public final void SetSocksPassword(String Value)
  {
    FSocksPassword = Value;
  }
  
  public final int GetSocksPort()
  {
    int result = FSocksPort;
    return result;
  }
  
  public final void SetSocksPort(int Value)
  {
    FSocksPort = Value;
  }
  
  public final boolean GetSocksResolveAddress()
  {
    boolean result = FSocksResolveAddress;
    return result;
  }
  
  public final void SetSocksResolveAddress(boolean Value)
  {
    FSocksResolveAddress = Value;
  }
  
  public final String GetSocksServer()
  {
    String result = "";
    result = FSocksServer;
    return result;
  }
  
  public final void SetSocksServer(String Value)
  {
    FSocksServer = Value;
  }
  
  public final boolean GetSocksUseIPv6()
  {
    boolean result = FSocksUseIPv6;
    return result;
  }
  
  public final void SetSocksUseIPv6(boolean Value)
  {
    FSocksUseIPv6 = Value;
  }
  
  public final String GetSocksUserCode()
  {
    String result = "";
    result = FSocksUserCode;
    return result;
  }
  
  public final void SetSocksUserCode(String Value)
  {
    FSocksUserCode = Value;
  }
  
  public final int GetSocksVersion()
  {
    int result = FSocksVersion;
    return result;
  }
  
  public final void SetSocksVersion(int Value)
  {
    FSocksVersion = Value;
  }
  
  /**
   * At most one of UseSocks and UseWebTunneling is true after any call to their setters.
   */
  public final boolean GetUseSocks()
  {
    boolean result = FUseSocks;
    return result;
  }
  
  public final boolean GetUseWebTunneling()
  {
    boolean result = FUseWebTunneling;
    return result;
  }
  
  
  public final String GetWebTunnelAddress()
  {
    String result = "";
    result = FWebTunnelAddress;
    return result;
  }
  
  public final void SetWebTunnelAddress(String Value)
  {
    FWebTunnelAddress = Value;
  }
  
  public final int GetWebTunnelAuthentication()
  {
    int result = FWebTunnelAuthentication;
    return result;
  }
  
  public final void SetWebTunnelAuthentication(int Value)
  {
    FWebTunnelAuthentication = Value;
  }
  
  public final String GetWebTunnelPassword()
  {
    String result = "";
    result = FWebTunnelPassword;
    return result;
  }
  
  public final void SetWebTunnelPassword(String Value)
  {
    FWebTunnelPassword = Value;
  }
  
  public final int GetWebTunnelPort()
  {
    int result = FWebTunnelPort;
    return result;
  }
  
  public final void SetWebTunnelPort(int Value)
  {
    FWebTunnelPort = Value;
  }
  
  public final String GetWebTunnelUserId()
  {
    String result = "";
    result = FWebTunnelUserId;
    return result;
  }
  
  public final void SetWebTunnelUserId(String Value)
  {
    FWebTunnelUserId = Value;
  }
  
  /**
   * Same owned list as the WebTunnelRequestHeaders property accessor.
   */
  public final TElStringList GetWebTunnelRequestHeaders()
  {
    TElStringList result = FWebTunnelRequestHeaders;
    return result;
  }
  
  public final TSBSSHForwardingPriority GetPriority()
  {
    TSBSSHForwardingPriority result = FPriority;
    return result;
  }
  
  public final void SetPriority(TSBSSHForwardingPriority Value)
  {
    FPriority = Value;
  }
  
  public final TElSSHForwardingIntercept GetIntercept()
  {
    TElSSHForwardingIntercept result = FIntercept;
    return result;
  }
  
  
  public final boolean GetCloseIfNoActiveTunnels()
  {
    boolean result = FCloseIfNoActiveTunnels;
    return result;
  }
  
  public final void SetCloseIfNoActiveTunnels(boolean Value)
  {
    FCloseIfNoActiveTunnels = Value;
  }
  
  public final boolean GetUseUTF8()
  {
    boolean result = FUseUTF8;
    return result;
  }
  
  public final void SetUseUTF8(boolean Value)
  {
    FUseUTF8 = Value;
  }
  
  public final boolean GetRequestPasswordChange()
  {
    boolean result = FRequestPasswordChange;
    return result;
  }
  
  public final void SetRequestPasswordChange(boolean Value)
  {
    FRequestPasswordChange = Value;
  }
  
  public final boolean GetAutoAdjustPriority()
  {
    boolean result = FAutoAdjustPriority;
    return result;
  }
  
  public final void SetAutoAdjustPriority(boolean Value)
  {
    FAutoAdjustPriority = Value;
  }
  
  public final int GetAuthAttempts()
  {
    int result = FAuthAttempts;
    return result;
  }
  
  public final TSBSSHAuthOrder GetSSHAuthOrder()
  {
    TSBSSHAuthOrder result = FSSHAuthOrder;
    return result;
  }
  
  public final TElSSHCustomKeyStorage GetTrustedKeys()
  {
    TElSSHCustomKeyStorage result = FTrustedKeys;
    return result;
  }
  
  public final TElCustomCryptoProviderManager GetCryptoProviderManager()
  {
    TElCustomCryptoProviderManager result = FCryptoProviderManager;
    return result;
  }
  
  
  public final boolean GetFlushCachedDataOnClose()
  {
    boolean result = FFlushCachedDataOnClose;
    return result;
  }
  
  public final void SetFlushCachedDataOnClose(boolean Value)
  {
    FFlushCachedDataOnClose = Value;
  }
  
  public final int GetIncomingSpeedLimit()
  {
    int result = FIncomingSpeedLimit;
    return result;
  }
  
  public final int GetOutgoingSpeedLimit()
  {
    int result = FOutgoingSpeedLimit;
    return result;
  }
  
  
  /**
   * These Set* variants copy through a temporary holder before copying into the field; the result
   * matches the $setter$ forms above, which copy directly.
   */
  public final TSSHAuthenticationKeyboardEvent GetOnAuthenticationKeyboard()
  {
    TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
    FOnAuthenticationKeyboard.fpcDeepCopy(result);return result;
  }
  
  /**
   * event must be non-null; the field keeps its existing holder object.
   */
  public final void SetOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent event)
  {
    TSSHAuthenticationKeyboardEvent Value = new TSSHAuthenticationKeyboardEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnAuthenticationKeyboard);
  }
  
  public final TSSHAuthenticationFailedEvent GetOnAuthenticationFailed()
  {
    TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
    FOnAuthenticationFailed.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnAuthenticationFailed(TSSHAuthenticationFailedEvent event)
  {
    TSSHAuthenticationFailedEvent Value = new TSSHAuthenticationFailedEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnAuthenticationFailed);
  }
  
  public final TNotifyEvent GetOnAuthenticationSuccess()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnAuthenticationSuccess.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnAuthenticationSuccess(TNotifyEvent event)
  {
    TNotifyEvent Value = new TNotifyEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnAuthenticationSuccess);
  }
  
  public final TSSHAuthenticationStartEvent GetOnAuthenticationStart()
  {
    TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
    FOnAuthenticationStart.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnAuthenticationStart(TSSHAuthenticationStartEvent event)
  {
    TSSHAuthenticationStartEvent Value = new TSSHAuthenticationStartEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnAuthenticationStart);
  }
  
  public final TSSHAuthenticationAttemptEvent GetOnAuthenticationAttempt()
  {
    TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
    FOnAuthenticationAttempt.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent event)
  {
    TSSHAuthenticationAttemptEvent Value = new TSSHAuthenticationAttemptEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnAuthenticationAttempt);
  }
  
  public final TSSHBannerEvent GetOnBanner()
  {
    TSSHBannerEvent result = new TSSHBannerEvent();
    FOnBanner.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnBanner(TSSHBannerEvent event)
  {
    TSSHBannerEvent Value = new TSSHBannerEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnBanner);
  }
  
  public final TSSHErrorEvent GetOnError()
  {
    TSSHErrorEvent result = new TSSHErrorEvent();
    FOnError.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnError(TSSHErrorEvent event)
  {
    TSSHErrorEvent Value = new TSSHErrorEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnError);
  }
  
  public final TSSHKeyValidateEvent GetOnKeyValidate()
  {
    TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
    FOnKeyValidate.fpcDeepCopy(result);return result;
  }
  
  /**
   * Assigning a handler here is one of the two ways Open's validation check can pass.
   */
  public final void SetOnKeyValidate(TSSHKeyValidateEvent event)
  {
    TSSHKeyValidateEvent Value = new TSSHKeyValidateEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnKeyValidate);
  }
  
  public final TSSHDataEvent GetOnDebugData()
  {
    TSSHDataEvent result = new TSSHDataEvent();
    FOnDebugData.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnDebugData(TSSHDataEvent event)
  {
    TSSHDataEvent Value = new TSSHDataEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnDebugData);
  }
  
  public final TSSHPrivateKeyNeededEvent GetOnPrivateKeyNeeded()
  {
    TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
    FOnPrivateKeyNeeded.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent event)
  {
    TSSHPrivateKeyNeededEvent Value = new TSSHPrivateKeyNeededEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnPrivateKeyNeeded);
  }
  
  public final TNotifyEvent GetOnCiphersNegotiated()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnCiphersNegotiated.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnCiphersNegotiated(TNotifyEvent event)
  {
    TNotifyEvent Value = new TNotifyEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnCiphersNegotiated);
  }
  
  public final TNotifyEvent GetOnOpen()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnOpen.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnOpen(TNotifyEvent event)
  {
    TNotifyEvent Value = new TNotifyEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnOpen);
  }
  
  public final TNotifyEvent GetOnClose()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnClose.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnClose(TNotifyEvent event)
  {
    TNotifyEvent Value = new TNotifyEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnClose);
  }
  
  public final TSBSSHConnectionEvent GetOnConnectionOpen()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionOpen.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnConnectionOpen(TSBSSHConnectionEvent event)
  {
    TSBSSHConnectionEvent Value = new TSBSSHConnectionEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnConnectionOpen);
  }
  
  public final TSBSSHConnectionEvent GetOnConnectionClose()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionClose.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnConnectionClose(TSBSSHConnectionEvent event)
  {
    TSBSSHConnectionEvent Value = new TSBSSHConnectionEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnConnectionClose);
  }
  
  public final TSBSSHConnectionEvent GetOnConnectionChange()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionChange.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnConnectionChange(TSBSSHConnectionEvent event)
  {
    TSBSSHConnectionEvent Value = new TSBSSHConnectionEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnConnectionChange);
  }
  
  public final TSBSSHConnectionErrorEvent GetOnConnectionError()
  {
    TSBSSHConnectionErrorEvent result = new TSBSSHConnectionErrorEvent();
    FOnConnectionError.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnConnectionError(TSBSSHConnectionErrorEvent event)
  {
    TSBSSHConnectionErrorEvent Value = new TSBSSHConnectionErrorEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnConnectionError);
  }
  
  public final TSBSSHConnectionEvent GetOnConnectionWork()
  {
    TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
    FOnConnectionWork.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnConnectionWork(TSBSSHConnectionEvent event)
  {
    TSBSSHConnectionEvent Value = new TSBSSHConnectionEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnConnectionWork);
  }
  
  public final TSBSSHTunnelEvent GetOnTunnelOpen()
  {
    TSBSSHTunnelEvent result = new TSBSSHTunnelEvent();
    FOnTunnelOpen.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnTunnelOpen(TSBSSHTunnelEvent event)
  {
    TSBSSHTunnelEvent Value = new TSBSSHTunnelEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnTunnelOpen);
  }
  
  public final TSBSSHTunnelEvent GetOnTunnelClose()
  {
    TSBSSHTunnelEvent result = new TSBSSHTunnelEvent();
    FOnTunnelClose.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnTunnelClose(TSBSSHTunnelEvent event)
  {
    TSBSSHTunnelEvent Value = new TSBSSHTunnelEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnTunnelClose);
  }
  
  public final TSSHPasswordChangeRequestEvent GetOnPasswordChangeRequest()
  {
    TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
    FOnPasswordChangeRequest.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent event)
  {
    TSSHPasswordChangeRequestEvent Value = new TSSHPasswordChangeRequestEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnPasswordChangeRequest);
  }
  
  public final TSBSSHBeforeConnectingEvent GetOnBeforeConnecting()
  {
    TSBSSHBeforeConnectingEvent result = new TSBSSHBeforeConnectingEvent();
    FOnBeforeConnecting.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnBeforeConnecting(TSBSSHBeforeConnectingEvent event)
  {
    TSBSSHBeforeConnectingEvent Value = new TSBSSHBeforeConnectingEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnBeforeConnecting);
  }
  
  public final TSSHErrorEvent GetOnDNSError()
  {
    TSSHErrorEvent result = new TSSHErrorEvent();
    FOnDNSError.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnDNSError(TSSHErrorEvent event)
  {
    TSSHErrorEvent Value = new TSSHErrorEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnDNSError);
  }
  
  
  public final TSBDNSKeyNeededEvent GetOnDNSKeyNeeded()
  {
    TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
    FOnDNSKeyNeeded.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnDNSKeyNeeded(TSBDNSKeyNeededEvent event)
  {
    TSBDNSKeyNeededEvent Value = new TSBDNSKeyNeededEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnDNSKeyNeeded);
  }
  
  public final TSBDNSKeyValidateEvent GetOnDNSKeyValidate()
  {
    TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
    FOnDNSKeyValidate.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnDNSKeyValidate(TSBDNSKeyValidateEvent event)
  {
    TSBDNSKeyValidateEvent Value = new TSBDNSKeyValidateEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnDNSKeyValidate);
  }
  
  public final TSBDNSResolveEvent GetOnDNSResolve()
  {
    TSBDNSResolveEvent result = new TSBDNSResolveEvent();
    FOnDNSResolve.fpcDeepCopy(result);return result;
  }
  
  public final void SetOnDNSResolve(TSBDNSResolveEvent event)
  {
    TSBDNSResolveEvent Value = new TSBDNSResolveEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnDNSResolve);
  }
  
  /**
   * Empty body; the static block calls it once when the class loads.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is erased at run time, so the original Throwable is thrown as it is. Callers write
    // throw rethrow(e) so the compiler sees control end there.
    throw (T)thrown;
  }
}
