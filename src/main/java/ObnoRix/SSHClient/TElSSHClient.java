/*
 * Declares the protected per-instance fields of a client class that extends TElSSHClass, fills a
 * set of class-wide lookup tables once when the class loads, and builds the algorithm-name lines
 * of an SSH KEXINIT message. The static initializer creates every table before it writes any
 * element, so none of the tables is null once the class is loaded. GenerateKexInit reads only the
 * SBSSHConstants name arrays and appends to the list the caller passes in. It reads and changes no
 * instance field, so calling it at any point does not disturb the other fields.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBCRC;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDSA;
import ObnoRix.Base.SBMD;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBSHA;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBZlib;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElHMACKeyMaterial;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricCryptoFactory;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TMD5Context;
import ObnoRix.Base.TMessageDigest128;
import ObnoRix.Base.TMessageDigest160;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBMathProgressFunc;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;
import ObnoRix.Base.TSBString;
import ObnoRix.Base.TSBSymmetricCipherPadding;
import ObnoRix.Base.TSBSymmetricCryptoMode;
import ObnoRix.Base.TSBZLibOutputFunc;
import ObnoRix.Base.TSHA1Context;
import ObnoRix.Base.TZlibContext;
import ObnoRix.SSHCommon.EElSSHSilentException;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElAuthenticationAgentSSHTunnel;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnelParams;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnelParams;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import ObnoRix.SSHCommon.TRSAParams;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSBSSHKeyFormat;
import ObnoRix.SSHCommon.TSSH1Params;
import ObnoRix.SSHCommon.TSSH1State;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveState;
import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{

	/**
	 * Description text from the last disconnect message, decoded by SSH2ParseServerDisconnect.
	 */
	protected String FServerCloseReason;

    /**
     * Raw bytes after "SSH-<version>-" in the server line, set by ParseServerIdentificationString
     * and searched for the quirk markers below.
     */
    protected byte[] FServerSoftwareName;

  /**
   * Set back to csBefore by PerformClose once the base close has finished.
   */
    /**
     * Ordinal 0 means the identification line has not been processed yet; AnalyseBuffer handles
     * only that line until it leaves this state.
     */
    protected ObnoRix.SSHClient.TSSHClientState FClientState;
	protected TSBSSHAuthOrder							FAuthOrder;


  /**
   * RSA public parameters used by SSH1EncryptWithServerRSAKey.
   */
	/**
	 * Compared with FSSH1HostRSAParams in SSH1SendSessionKey to choose which key encrypts first.
	 */
	protected TRSAParams FSSH1ServerRSAParams;
  /**
   * RSA public parameters used by SSH1EncryptWithHostRSAKey.
   */
	/**
	 * Its Modulus is the left operand of the LGreater comparison in SSH1SendSessionKey.
	 */
	protected TRSAParams FSSH1HostRSAParams;

	/**
	 * SSH1SendSessionKey sets this to stEncrypted once the key message has been sent.
	 */
  /**
   * Connection phase; an ordinal of 1 makes SSH1SendOnTransportLayer use random padding and
   * encrypt packets.
   */
  protected TSSH1State FSSH1State;
  /**
   * Negotiated parameters; the RSA challenge response hashes the first 16 bytes of its SessionID.
   */
  /**
   * Its Auth bit mask seeds SSH1StartClientAuthentication.
   */
	/**
	 * Read here for SessionID, SessionKey and Cipher; SessionKey must hold at least 32 bytes and
	 * SessionID at least 16.
	 */
	protected TSSH1Params FSSH1Params;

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
   * First payload byte of the last packet sent, captured before compression rewrites FOutBuffer.
   */
	/**
	 * Both start at -1 in the constructor and are reset to -1 by every Open, so no SSH1 message
	 * has been recorded yet at the start of a session.
	 */
	protected int										FSSH1ClientLastMessage;
	protected int										FSSH1ServerLastMessage;
	protected TZlibContext								FSSH1CompressionCtx;
	protected TZlibContext								FSSH1DecompressionCtx;
  /**
   * Index in FTunnelList of the first shell or command tunnel, or -1 when SSH1LoginCompleted finds
   * neither.
   */
	/**
	 * Index into FTunnelList of the tunnel whose terminal info SSH1SendRequestPty uses; a negative
	 * value means none, and the terminal type falls back to vt100.
	 */
	protected int FSSH1ShellTunnelIndex;
  /**
   * Set by SSH1LoginCompleted: 1 for a shell tunnel, 2 for a command tunnel, 3 when neither is
   * present.
   */
	/**
	 * Decides how that tunnel is cast in SSH1SendRequestPty: 1 means TElShellSSHTunnel, 2 means
	 * TElCommandSSHTunnel, and any other value leaves the terminal info null.
	 */
	protected int FSSH1SessionType;

	/**
	 * Exchange hash set by SSH2ParseKexRSAPubKey and signed by the server. SSH2ParseKexRSADone
	 * verifies the signature and uses the hash as the session ID, and the re-key branch of
	 * SSH2ParseServerNewkeys empties it once the keys are generated.
	 */
	protected byte[] FKexHash;
	
	/**
	 * Encoded shared secret produced with FKexHash and passed to SSH2GenerateKeys, so both must
	 * come from the same exchange.
	 */
	protected byte[] FKexKey;

    /**
     * Grows with each chunk DecomprFunc receives, so it holds the concatenation of all chunks in
     * arrival order.
     */
	/**
	 * Reset to empty at the start of every SSH2DecompressPacket call, before decompression begins.
	 */
/**
 * Filled by SSH2DecompressPacket; SSH2ParseOnTransportLayer then reads the decompressed payload
 * from here and uses its whole length as the packet size.
 */
protected byte[] FDecompressionBuffer;

  /**
   * Its negation is passed to TrimValueEx when an RSA signature is trimmed, so it changes how
   * leading bytes of that signature are handled.
   */
    /**
     * Set on the first overrun of the key list in SSH2EstablishAuthPublicKey, which then restarts
     * at key 0 instead of failing; this method reads it only in that restart test.
     */
    protected boolean FWrkArdFSecure1;
  /**
   * True only while PerformClose runs, so a nested close request made during channel closing or
   * the base Close does nothing.
   */
  protected boolean FClosing;

	/**
	 * Decoded text of the description string from the most recent channel open failure.
	 */
	protected String FErrorString;
    /**
     * Compared by ordinal: 2 always permits the certificate restart, and 0 permits it only when
     * FIsTectia or FIsOpenSSH is set.
     */
    protected TSBSSHCertAuthMode FCertAuthMode;
    /**
     * Quirk flags, each true when its marker text appears anywhere in FServerSoftwareName, so
     * several can be true at once.
     */
	/**
	 * When set, SSH2SendTunnelData caps each data chunk at 34000 bytes in addition to the usual
	 * limits.
	 */
    /**
     * Read in this class only in the certificate-restart test, where it counts only together with
     * FCertAuthMode ordinal 0.
     */
  /**
   * When set, an RSA signature whose first byte has its top bit set gets a 0x00 byte prepended.
   */
	/**
	 * Flags set while the server is analysed. Open clears every one of them, so one server's
	 * settings never carry over to the next connection.
	 */
	protected boolean									FIsTectia;
	protected boolean									FIsFreeSSHD;
	protected boolean									FIsFreSSH;
	protected boolean									FIsTectiaExtremeSwitch;
  /**
   * When set, an RSA signature that starts with 0x00 followed by a byte of 128 or more loses that
   * leading zero.
   */
  protected boolean FIsOpenSSH;
    protected boolean FIsGlobalscapeSSH;
    protected boolean FIsMikrotik29;
    protected boolean FIsWSFTP;
    protected boolean FIsModSftp;
	/**
	 * When set, a command tunnel is opened right after its exec request is sent.
	 */
	/**
	 * Read only by SSH2EstablishCommand, where it triggers the immediate DoOpen.
	 */
	/**
	 * When set, a command tunnel's connection is reported open right after its exec request is
	 * sent.
	 */
	protected boolean FIsPMPServer;
	protected boolean									FIsZServer;
    /**
     * Set on the second restart; while true every key goes through the certificate branch,
     * certificate blobs omit the algorithm-name prefix, and keys not in format 3 are skipped.
     */
    protected boolean FWrkArdCerts;


    /**
     * Packet limit chosen per server: 32768 for Tectia or WS_FTP servers, otherwise
     * FMaxSSHPacketSize.
     */
    /**
     * Sent as the maximum packet size when a session channel is opened; direct TCP/IP opens use a
     * fixed value instead.
     */
    protected int FCurMaxPacketSize;
	/**
	 * Set to 262144 by the constructor and changed only through its setter.
	 */
	protected int										FMaxSSHPacketSize;
    /**
     * Rebuilt from empty by ArrangeSymmetricCiphers, holding only enabled encryption algorithm
     * indices.
     */
    protected int[] FPreferredSymCiphers;

	//handlers
	protected TSSHPrivateKeyNeededEvent				FOnPrivateKeyNeeded;
  /**
   * Optional handler raised by DoSendCommandRequest; it is called only when assigned.
   */
  protected TSSHCommandExecutionEvent FOnSendCommandRequest;
  /**
   * Optional handler that supplies a new password; DoPasswordChangeRequest reads its cancel
   * result.
   */
  protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;
    /**
     * Each auto-open remote port-forward tunnel is added here just before its global request is
     * sent, so list order follows request order.
     */
	/**
	 * Pending remote-forwarding tunnels in the order they were requested; global request replies
	 * carry no tunnel identity, so each success or failure reply is matched to the oldest entry.
	 */
	protected ArrayList FRequestedRemoteForwardings;


  /**
   * When true, AdjustCiphers runs before sorting, and after each successful pick the corresponding
   * sorted array is cut down to the ids the server listed.
   */
  protected boolean FAutoAdjustCiphers;
    /**
     * Tell FinalizeZlib which context pairs to finalize; InitZlib sets them and FinalizeZlib
     * clears them.
     */
	/**
	 * Read by SSH2ParseServerNewkeys to decide whether zlib is reinitialized after a
	 * state-ordinal-1 exchange.
	 */
	/**
	 * Either flag being true means zlib contexts are live. Open and Destroy both call FinalizeZlib
	 * in that case before the contexts are dropped or reused.
	 */
	protected boolean										FSSH1ZlibInitialized, FSSH2ZlibInitialized;
	protected boolean									FRenegotiating;
/**
 * Set after the first SSH2SendKexInit so that a server KEXINIT received later does not make the
 * client send its own again.
 */
	/**
	 * Cleared once authentication succeeds.
	 */
    /**
     * Set only after KEXINIT has been generated, negotiated and sent early from the identification
     * branch of AnalyseBuffer.
     */
    protected boolean FKexInitSent;
	/**
	 * Name and instruction of the last keyboard-interactive request, kept after the parse returns.
	 */
	protected String FKbdIntName, FKbdIntInstruction;
	/**
	 * Last auth-method list sent by the server, reused when a password change is declined.
	 */
	protected String FSSH2AuthTypesStr;
	protected boolean										FRequestPasswordChange;
	/**
	 * Set once the password-change callback has been asked, so the prompt is shown at most once
	 * and later calls fall through to normal method selection.
	 */
	protected boolean FPasswordChangeRequested;
	/**
	 * Reset to zero each time client authentication starts.
	 */
	/**
	 * Starts at 1 in the constructor and is not changed by Open.
	 */
	/**
	 * FAuthAttemptsDone counts failures of the current method 4 or 16 and is reset to 0 once it
	 * reaches the FAuthAttempts limit.
	 */
	protected int FAuthAttempts, FAuthAttemptsDone;
	//array of authentication types and their priorities
    /**
     * One priority per auth type, indexed by the bit position of the type's single-bit flag.
     */
    protected int[] FAuthPriorities;
	/**
	 * Highest priority found among the four known auth types in the first failure reply.
	 */
	protected int FCurrAuthPriority;
	/**
	 * Amount added to a connection's receive window, and granted to the server, each time the
	 * window is refilled.
	 */
	protected int FDefaultWindowSize;
	/**
	 * Refill threshold: once a connection's receive window drops below this, it grows by
	 * FDefaultWindowSize.
	 */
	protected int FMinWindowSize;
    /**
     * When true, the client sends its KEXINIT right after its identification string for version 2,
     * without waiting for the server's.
     */
    protected boolean FForwardKexinit;

	/**
	 * Class-wide tables, each named after the method that reads it. All of them are written only
	 * in the static initializer below, and nothing else in this class changes them.
	 */
    /**
     * Substrings searched for in FServerSoftwareName; AdjustCiphers reads indices 0 through 9, so
     * the array needs at least ten entries, or Java throws ArrayIndexOutOfBoundsException.
     */
    static String[] AdjustCiphers$$134$LEGACY_SERVERS;
    static String AdjustCiphers$$134$NOS_SERVER;
    static String AdjustCiphers$$134$TECTIA_LEGACY;
    static String AdjustCiphers$$134$OPENSSH_361P2;
    static String AdjustCiphers$$134$TRU64;
    static String AdjustCiphers$$134$MOD_SFTP_097;
    /**
     * Bind host sent by CancelTunnel when the tunnel uses the default bind address.
     */
    static String CancelTunnel$$149$DefHost;
	/**
	 * The AuthTypeNames and AuthTypeConsts arrays are parallel: the name at index k goes with the
	 * constant at the same index k. Both arrays must therefore grow or shrink together.
	 */
	static String[] SSH2ParseServerUserauthFailure$$247$AuthTypeNames;
	static int[] SSH2ParseServerUserauthFailure$$247$AuthTypeConsts;
	/**
	 * These tables follow the same parallel layout as the failure tables but have one more slot,
	 * so they hold five names and five constants.
	 */
	/**
	 * Parallel arrays of five entries pairing each method name searched for in the server's list
	 * with its auth-type bit (2 publickey, 4 password, 8 hostbased, 0x10 keyboard-interactive).
	 */
	static String[] SSH2ContinueAuthentication$$266$AuthTypeNames;
	static int[] SSH2ContinueAuthentication$$266$AuthTypeConsts;
	static byte[] SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID;
	// Characters the faked X11 cookie is drawn from
	static byte[] SSH2SendChannelRequestX11$$296$HexAlphabet;
	
	/**
	 * These defaults stand in when no originator host or port, or no explicit bind host, is given.
	 */
	static String SSH2ConnectTunnel$$323$DefOriginatorIP;
	static int SSH2ConnectTunnel$$323$DefOriginatorPort; 
  /**
   * Shift amount read three times by SSH2KexDHPower; being static, it is shared by every client
   * instance.
   */
  static int SSH2KexDHPower$$345$E;

	static {
		// Each String array is created and passed to fpc_initialize_array_unicodestring from index
		// 0. Element values are written only further down, after every array already exists.
		String[] legacyServers = new String[10];
		system.fpc_initialize_array_unicodestring(legacyServers, 0);
		AdjustCiphers$$134$LEGACY_SERVERS = legacyServers;
		String[] failureAuthTypeNames = new String[4];
		system.fpc_initialize_array_unicodestring(failureAuthTypeNames, 0);
		SSH2ParseServerUserauthFailure$$247$AuthTypeNames = failureAuthTypeNames;
		// The int and byte arrays need no helper call, because Java fills a new primitive array
		// with zeros.
		SSH2ParseServerUserauthFailure$$247$AuthTypeConsts = new int[4];
		String[] continueAuthTypeNames = new String[5];
		system.fpc_initialize_array_unicodestring(continueAuthTypeNames, 0);
		SSH2ContinueAuthentication$$266$AuthTypeNames = continueAuthTypeNames;
		SSH2ContinueAuthentication$$266$AuthTypeConsts = new int[5];
		// These byte tables have fixed sizes of 15 and 16 entries. They are written byte by byte
		// below, and a write past these sizes would throw ArrayIndexOutOfBoundsException.
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID = new byte[15];
		SSH2SendChannelRequestX11$$296$HexAlphabet = new byte[16];
		CancelTunnel$$149$DefHost = "0.0.0.0";
		SSH2ParseServerUserauthFailure$$247$AuthTypeNames[0] = "keyboard-interactive";
		SSH2ParseServerUserauthFailure$$247$AuthTypeNames[1] = "publickey";
		SSH2ParseServerUserauthFailure$$247$AuthTypeNames[2] = "password";
		SSH2ParseServerUserauthFailure$$247$AuthTypeNames[3] = "hostbased";
		// Each constant is a different power of two, so any set of them can be combined with
		// bitwise OR without any bits overlapping.
		SSH2ParseServerUserauthFailure$$247$AuthTypeConsts[0] = 16;
		SSH2ParseServerUserauthFailure$$247$AuthTypeConsts[1] = 2;
		SSH2ParseServerUserauthFailure$$247$AuthTypeConsts[2] = 4;
		SSH2ParseServerUserauthFailure$$247$AuthTypeConsts[3] = 8;
		SSH2ContinueAuthentication$$266$AuthTypeNames[0] = "keyboard-interactive";
		SSH2ContinueAuthentication$$266$AuthTypeNames[1] = "publickey";
		SSH2ContinueAuthentication$$266$AuthTypeNames[2] = "password";
		SSH2ContinueAuthentication$$266$AuthTypeNames[3] = "hostbased";
		SSH2ContinueAuthentication$$266$AuthTypeNames[4] = "publickey";
		SSH2ContinueAuthentication$$266$AuthTypeConsts[0] = 16;
		SSH2ContinueAuthentication$$266$AuthTypeConsts[1] = 2;
		SSH2ContinueAuthentication$$266$AuthTypeConsts[2] = 4;
		SSH2ContinueAuthentication$$266$AuthTypeConsts[3] = 8;
		// Index 4 repeats the name stored at index 1 but carries a different constant. In this
		// table the name alone does not pick out a single entry; only the index does.
		SSH2ContinueAuthentication$$266$AuthTypeConsts[4] = 128;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[0] = 48;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[1] = 33;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[2] = 48;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[3] = 9;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[4] = 6;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[5] = 5;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[6] = 43;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[7] = 14;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[8] = 3;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[9] = 2;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[10] = 26;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[11] = 5;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[12] = 0;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[13] = 4;
		SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID[14] = 20;
		SSH2SendChannelRequestX11$$296$HexAlphabet[0] = 48;
		SSH2SendChannelRequestX11$$296$HexAlphabet[1] = 49;
		SSH2SendChannelRequestX11$$296$HexAlphabet[2] = 50;
		SSH2SendChannelRequestX11$$296$HexAlphabet[3] = 51;
		SSH2SendChannelRequestX11$$296$HexAlphabet[4] = 52;
		SSH2SendChannelRequestX11$$296$HexAlphabet[5] = 53;
		SSH2SendChannelRequestX11$$296$HexAlphabet[6] = 54;
		SSH2SendChannelRequestX11$$296$HexAlphabet[7] = 55;
		SSH2SendChannelRequestX11$$296$HexAlphabet[8] = 56;
		SSH2SendChannelRequestX11$$296$HexAlphabet[9] = 57;
		SSH2SendChannelRequestX11$$296$HexAlphabet[10] = 97;
		SSH2SendChannelRequestX11$$296$HexAlphabet[11] = 98;
		SSH2SendChannelRequestX11$$296$HexAlphabet[12] = 99;
		SSH2SendChannelRequestX11$$296$HexAlphabet[13] = 100;
		SSH2SendChannelRequestX11$$296$HexAlphabet[14] = 101;
		SSH2SendChannelRequestX11$$296$HexAlphabet[15] = 102;
		// This is the same address text as CancelTunnel$$149$DefHost, but the two fields are set
		// separately, so changing one leaves the other as it was.
		SSH2ConnectTunnel$$323$DefOriginatorIP = "0.0.0.0";
		SSH2ConnectTunnel$$323$DefOriginatorPort = 0;
		// Ten entries fill LEGACY_SERVERS exactly, and index 6 holds the same text as
		// AdjustCiphers$$134$TECTIA_LEGACY.
		AdjustCiphers$$134$LEGACY_SERVERS[0] = "OpenSSH_3.6";
		AdjustCiphers$$134$LEGACY_SERVERS[1] = "OpenSSH_3.5";
		AdjustCiphers$$134$LEGACY_SERVERS[2] = "OpenSSH_3.4";
		AdjustCiphers$$134$LEGACY_SERVERS[3] = "OpenSSH_3.3";
		AdjustCiphers$$134$LEGACY_SERVERS[4] = "OpenSSH_3.2";
		AdjustCiphers$$134$LEGACY_SERVERS[5] = "OpenSSH_3.1";
		AdjustCiphers$$134$LEGACY_SERVERS[6] = "SSH Secure Shell Windows NT Server";
		AdjustCiphers$$134$LEGACY_SERVERS[7] = "mod_sftp/0.9";
		AdjustCiphers$$134$LEGACY_SERVERS[8] = "Internet Server SSHD";
		AdjustCiphers$$134$LEGACY_SERVERS[9] = "3.2.0 SSH OpenVMS V5.5 VMS_sftp_version 3";
		AdjustCiphers$$134$NOS_SERVER = "NOS-SSH";
		AdjustCiphers$$134$TECTIA_LEGACY = "SSH Secure Shell Windows NT Server";
		AdjustCiphers$$134$OPENSSH_361P2 = "OpenSSH_3.6.1p2";
		AdjustCiphers$$134$TRU64 = "Tru64";
		AdjustCiphers$$134$MOD_SFTP_097 = "mod_sftp/0.9.7";
		SSH2KexDHPower$$345$E = 4369;
		// This helper is called last, after every table above holds its final contents.
		fpc_init_typed_consts_helper();
	}
	
	// Builds the comma-separated algorithm name lists of the KEXINIT message, one line per list.
	protected final void GenerateKexInit(TElStringList KexLines)
	{
		// S builds up one list at a time and is reset to empty before each new line, so no line
		// carries text from the line before it.
		String S = "";
		// concatenation result holder for fpc_unicodestr_concat
		String[] buf = new String[1];
		system.fpc_initialize_array_unicodestring(buf, 0);
		// The index starts one below its first value and is increased at the top of each do-while
		// pass. Here i runs from 1 to 6 and reads SSH2KexStrings[i - 1], which means entries 0 to
		// 5.
		int i = 1 - 1;
		do {
			i++;
			// S is copied into buf[0] before each fpc_unicodestr_concat call and read back
			// afterwards, because the call hands back the joined text through that array slot.
			buf[0] = S;
			system.fpc_unicodestr_concat(buf,S,SBSSHConstants.SSH2KexStrings[i - 1]);
			S = buf[0];
			// A comma follows every name except the last one. With three names a, b and c the line
			// becomes "a,b,c", with no trailing comma.
			if (i < 6) {
				buf[0] = S;
				system.fpc_unicodestr_concat(buf,S,",");
				S = buf[0];
			}
		} while (!(i >= 6));
		// Lines are appended to whatever KexLines already holds, because the list is never cleared
		// here. To get exactly these eight lines and nothing else, the caller has to pass an empty
		// list.
		KexLines.Add(S);
		S = "";
		// Host-key list: i runs from 0 to 7 and takes eight names from SSH2PublicStrings. Entries
		// after index 7 are left out, and an array with fewer than eight entries would throw.
		i = 0 - 1;
		do {
			i++;
			buf[0] = S;
			system.fpc_unicodestr_concat(buf,S,SBSSHConstants.SSH2PublicStrings[i]);
			S = buf[0];
			if (i < 7) {
				buf[0] = S;
				system.fpc_unicodestr_concat(buf,S,",");
				S = buf[0];
			}
		} while (!(i >= 7));
		KexLines.Add(S);
		// The outer j loop runs twice and adds the same cipher list both times. This fills the two
		// direction slots, client to server and then server to client, that the SSH KEXINIT layout
		// has for encryption.
		int j = 1 - 1;
		do {
			j++;
			S = "";
			// Each cipher line joins 31 names, taken from indices 0 to 30 of SSH2CipherStrings.
			i = 0 - 1;
			do {
				i++;
				buf[0] = S;
				system.fpc_unicodestr_concat(buf,S,SBSSHConstants.SSH2CipherStrings[i]);
				S = buf[0];
				if (i < 30) {
					buf[0] = S;
					system.fpc_unicodestr_concat(buf,S,",");
					S = buf[0];
				}
			} while (!(i >= 30));
			KexLines.Add(S);
		} while (!(j >= 2));
		// MAC lists: again two identical lines are added, one per direction, each made of the 16
		// names in SSH2MacStrings[0..15].
		j = 1 - 1;
		do {
			j++;
			S = "";
			i = 0 - 1;
			do {
				i++;
				buf[0] = S;
				system.fpc_unicodestr_concat(buf,S,SBSSHConstants.SSH2MacStrings[i]);
				S = buf[0];
				if (i < 15) {
					buf[0] = S;
					system.fpc_unicodestr_concat(buf,S,",");
					S = buf[0];
				}
			} while (!(i >= 15));
			KexLines.Add(S);
		} while (!(j >= 2));
		// Compression lists: two identical lines of three names each, from SSH2CompStrings[0..2].
		// After this loop the list has gained eight lines in all (1 + 1 + 2 + 2 + 2).
		j = 1 - 1;
		do {
			j++;
			S = "";
			i = 0 - 1;
			do {
				i++;
				buf[0] = S;
				system.fpc_unicodestr_concat(buf,S,SBSSHConstants.SSH2CompStrings[i]);
				S = buf[0];
				if (i < 2) {
					buf[0] = S;
					system.fpc_unicodestr_concat(buf,S,",");
					S = buf[0];
				}
			} while (!(i >= 2));
			KexLines.Add(S);
		} while (!(j >= 2));
	}


/*
 * Implements the receive side of an SSH client (protocol versions 1 and 2) and tunes its algorithm
 * set to the peer's software. AnalyseBuffer is a state machine over the shared input buffer. While
 * FClientState is at its first state, it waits for a complete server identification line. It then
 * answers with the client's own line and, if FForwardKexinit is set, sends key exchange
 * negotiation at once. After that it alternates between a header stage, which sets how many bytes
 * FInBufferNeeded asks for, and a record stage, which decrypts, checks the MAC and parses one
 * packet. AdjustCiphers narrows the enabled algorithms by matching the server software name.
 * ArrangeSymmetricCiphers rebuilds the cipher preference list from whatever remains enabled.
 */

    /**
     * Each call handles one step, depending on FClientState and FReceiveState. It works on the
     * FInBufferIndex bytes collected in FInBuffer, then sets FInBufferNeeded so the caller knows
     * how many bytes to gather before calling again.
     */
    protected final void AnalyseBuffer()
    {
        ClientNestedVarsEmpty nestedVars = new ClientNestedVarsEmpty();
        byte[] ServerIdLine;
        byte[] LOrigDigest;
        byte[] DecryptedData;
        int Index;
        TElStringList KexLines;
        int SshIdIndex;
        ServerIdLine = new byte[0];
        LOrigDigest = new byte[0];
        DecryptedData = new byte[0];
        // waiting for the server identification line
        if( FClientState.fpcOrdinal() == 0 )
        {
            // The CRLF form is tried first; the line is accepted only if "SSH-" occurs before the
            // reported CRLF position, so banner lines ahead of the identifier are skipped along
            // with it.
            Index = SBSSHClient.LastMemPos(SBUtils.BytesOfString(SBConstants.CRLFByteArray), 2, FInBuffer, FInBufferIndex);
            if( Index > 0 )
            {
                FServerNewLine = SBUtils.BufferTypeOfString(system.fpc_ansistr_to_unicodestr(SBConstants.CRLFByteArray));
                SshIdIndex = SBSSHClient.MemPos(SBSSHConstants.SSH_IDENTIFIER, 4, FInBuffer, FInBufferIndex);
                if( SshIdIndex >= 0 )
                {
                    if( SshIdIndex < Index )
                    {
                        // The extracted line is passed with its own length, so the parser never
                        // sees the terminator.
                        ServerIdLine = $AnalyseBuffer$460$ExtractServerIdLine(nestedVars, FInBuffer, Index);
                        ParseServerIdentificationString(ServerIdLine, ServerIdLine != null ? ServerIdLine.length : 0);
                        if( FLastError == 0 )
                        {
                            // The reply identification goes out only when parsing left FLastError
                            // at 0; bytes after the line are still spooled either way.
                            SendIdentificationString();
                            if( FVersion == 2 )
                            {
                                if( FForwardKexinit )
                                {
                                    KexLines = new TElStringList();
                                    // The finally block frees the list even if generation,
                                    // negotiation or sending throws; FKexInitSent stays false in
                                    // that case.
                                    try
                                    {
                                        GenerateKexInit(KexLines);
                                        SSH2ChooseAlgorithms(KexLines);
                                        SSH2SendKexInit();
                                        FKexInitSent = true;
                                    }
                                    finally
                                    {
                                        // FreeAndNil takes a one-element array to emulate a
                                        // by-reference argument, and the nulled value is copied
                                        // back into KexLines.
                                        Object[] refKexLines = new Object[]{ KexLines };
                                        SBUtils.FreeAndNil(refKexLines);
                                        KexLines = (TElStringList)refKexLines[0];
                                    }
                                }
                            }

                        }

                        // Steps past the two CRLF bytes. Anything the server sent after the line
                        // is copied into FInSpool and replayed below as packet data.
                        Index += 2;
                        if( FInBufferIndex > Index )
                        {
                            FInSpool =(byte[])system.fpc_setlength_dynarr_generic(FInSpool, new byte[FInBufferIndex - Index], false, true);
                            SBUtils.Move(FInBuffer, Index, FInSpool, 0, FInBufferIndex - Index);
                        }

                        // Version 1 first needs the 4-byte length field; version 2 first needs an
                        // 8-byte block to read its header.
                        FInBufferIndex = 0;
                        if( FVersion != 2 )
                            FInBufferNeeded = 4;
                        else
                            FInBufferNeeded = 8;
                        FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordHeaderWanted;
                        // The loop ends only once DataAvailable has drained FInSpool, so packets
                        // that arrived with the identification line are processed before
                        // returning.
                        while( (FInSpool != null ? FInSpool.length : 0) > 0 )
                            DataAvailable();
                        return;
                    }

                }

            }

            // Fallback for servers that end the line with a bare LF. It is also reached when a
            // CRLF was found but no "SSH-" preceded it.
            Index = SBSSHClient.LastMemPos(SBUtils.BytesOfString(SBConstants.LFByteArray), 1, FInBuffer, FInBufferIndex);
            if( Index > 0 )
            {
                if( Index > 0 )
                {
                    FServerNewLine = SBUtils.BytesOfString(SBConstants.LFByteArray);
                    SshIdIndex = SBSSHClient.MemPos(SBSSHConstants.SSH_IDENTIFIER, 4, FInBuffer, FInBufferIndex);
                    if( SshIdIndex >= 0 )
                    {
                        if( SshIdIndex <= Index )
                        {
                            ServerIdLine = $AnalyseBuffer$460$ExtractServerIdLine(nestedVars, FInBuffer, Index);
                            ParseServerIdentificationString(ServerIdLine, ServerIdLine != null ? ServerIdLine.length : 0);
                            if( FLastError == 0 )
                            {
                                SendIdentificationString();
                                if( FVersion == 2 )
                                {
                                    if( FForwardKexinit )
                                    {
                                        KexLines = new TElStringList();
                                        try
                                        {
                                            GenerateKexInit(KexLines);
                                            SSH2ChooseAlgorithms(KexLines);
                                            SSH2SendKexInit();
                                            FKexInitSent = true;
                                        }
                                        finally
                                        {
                                            Object[] refKexLines = new Object[]{ KexLines };
                                            SBUtils.FreeAndNil(refKexLines);
                                            KexLines = (TElStringList)refKexLines[0];
                                        }
                                    }
                                }

                            }

                            // A bare LF is one byte, so only one position is skipped, unlike the
                            // two in the CRLF branch.
                            Index++;
                            if( FInBufferIndex > Index )
                            {
                                FInSpool =(byte[])system.fpc_setlength_dynarr_generic(FInSpool, new byte[FInBufferIndex - Index], false, true);
                                SBUtils.Move(FInBuffer, Index, FInSpool, 0, FInBufferIndex - Index);
                            }

                            FInBufferIndex = 0;
                            if( FVersion != 2 )
                                FInBufferNeeded = 4;
                            else
                                FInBufferNeeded = 8;
                            FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordHeaderWanted;
                            while( (FInSpool != null ? FInSpool.length : 0) > 0 )
                                DataAvailable();
                            return;
                        }

                    }

                }

            }

            // No complete identification line yet: the buffer is left untouched and more bytes are
            // awaited.
            return;
        }

        // Header stage. Moving to the record stage before parsing means the next call with enough
        // bytes will process the body.
        if( FReceiveState.fpcOrdinal() == 0 )
        {
            FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordWanted;
            if( FVersion != 2 )
            {
                // big-endian packet length followed by padding up to a multiple of 8
                FInBufferNeeded = ((FInBuffer[0] & 0xFF) << 24) | ((FInBuffer[1] & 0xFF) << 16) | ((FInBuffer[2] &  0xFF) << 8) | (FInBuffer[3] & 0xFF);
                // Padding is always 1 to 8 bytes, never 0. Length 20 gives padding 4 and 24 needed
                // bytes; length 16 gives padding 8 and also 24.
                FPaddingSize = 8 - FInBufferNeeded % 8;
                FInBufferNeeded = FInBufferNeeded + FPaddingSize;
                // Catches a length with the top bit set, or an addition that overflows. 2147483644
                // has remainder 4, padding 4, and the sum wraps to -2147483648, which is rejected.
                if( FInBufferNeeded >= 263168 || FInBufferNeeded < 0 )
                {
                    DoError(11);
                    CloseByError("Invalid packet size");
                    return;
                }

                // Header bytes are dropped, so the body is collected from offset 0.
                FInBufferIndex = 0;
            }
            else
            {
                // A one-element array lets SSH2ParseTransportLayerHeader replace FInBuffer; its
                // result is copied back into the field.
                byte[][] tmpArrayOfByte = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpArrayOfByte, 0);
                byte[][] refarg_1 = tmpArrayOfByte;
                refarg_1[0] = FInBuffer;
                SSH2ParseTransportLayerHeader(refarg_1, FInBufferIndex);
                FInBuffer = refarg_1[0];
            }

            return;
        }

        // Record stage: FInBufferIndex now holds the full packet body as requested by the header
        // stage.
        if( FReceiveState.fpcOrdinal() == 1 )
        {
            if( FVersion != 2 )
            {
                SSH1ParseOnTransportLayer(FInBuffer, FInBufferIndex);
                // The next version 1 packet again starts with its 4-byte length.
                FInBufferNeeded = 4;
            }
            else
            {
                // Ordinal 1 takes the keyed path. Bytes from FInBufferOffset up to the trailing
                // MAC are decrypted in place. With FInBufferIndex 68, offset 16 and a 20-byte MAC,
                // bytes 16..47 are decrypted and bytes 48..67 are the received MAC.
                if( FSSH2State.fpcOrdinal() == 1 )
                {
                    DecryptedData =(byte[])system.fpc_setlength_dynarr_generic(DecryptedData, new byte[FInBufferIndex - FInBufferOffset - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]], false, true);
                    SBUtils.Move(FInBuffer, FInBufferOffset, DecryptedData, 0, (DecryptedData != null ? DecryptedData.length : 0));
                    byte[][] tmpArrayOfByte1 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpArrayOfByte1, 0);
                    byte[][] refarg_1 = tmpArrayOfByte1;
                    refarg_1[0] = DecryptedData;
                    SSH2DecryptPacket(DecryptedData, 0, refarg_1, 0, (DecryptedData != null ? DecryptedData.length : 0));
                    DecryptedData = refarg_1[0];
                    SBUtils.Move(DecryptedData, 0, FInBuffer, FInBufferOffset, (DecryptedData != null ? DecryptedData.length : 0));
                    // MAC algorithm 4 skips the check entirely; every other value compares the
                    // trailing digest.
                    if( FSSH2Params.MacAlgorithmSC != 4 )
                    {
                        if( (FInBufferIndex - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]) < 0 )
                        {
                            DoError(105);
                            CloseByError("Invalid MAC");
                            return;
                        }

                        LOrigDigest =(byte[])system.fpc_setlength_dynarr_generic(LOrigDigest, new byte[ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]], false, true);
                        SBUtils.Move(FInBuffer, FInBufferIndex - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC], LOrigDigest, 0, ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
                        // The MAC is checked over FInBufferHeader plus the buffer up to the
                        // digest, after decryption, so a mismatch closes the connection before any
                        // parsing.
                        if( !SSH2ValidateMAC(FInBufferHeader, (FInBufferHeader != null ? FInBufferHeader.length : 0), FInBuffer, (FInBufferIndex - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]), LOrigDigest) )
                        {
                            DoError(105);
                            CloseByError("Invalid MAC");
                            return;
                        }

                    }

                    // Parsing excludes both padding and MAC bytes from the payload length.
                    SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
                }
                else
                {
                    SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize);
                }

                // The next header read needs at least one cipher block. A 16-byte block size asks
                // for 16 bytes; a block size of 8 or less asks for 8.
                FInBufferNeeded = SBSSHClient.Max(8, FSSH2Params.EncSCBlockSize);
            }

            // Resets for the next packet, whichever protocol version handled this one.
            FInBufferIndex = 0;
            FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordHeaderWanted;
        }

    }

    /**
     * Returns a copy of the line starting at the first "SSH-" within the first Size bytes. It ends
     * at the first CR or LF after that point, or at Size if none is found there. Callers pass the
     * terminator position as Size, so for "SSH-2.0-X\r\n" with Size 9 the result is all 9 bytes.
     */
    public static final byte[] $AnalyseBuffer$460$ExtractServerIdLine(ClientNestedVarsEmpty parentFrame, byte[] Buffer, int Size)
    {
        byte[] result = new byte[0];
        int IdxId,IdxEOL,Len;
        int I;

        result = SBUtils.EmptyBuffer();
        IdxId = SBSSHClient.MemPos(SBSSHConstants.SSH_IDENTIFIER, 4, Buffer, Size);
        IdxEOL = -1;
        // Scanning starts one past the identifier, so a CR or LF at IdxId itself is never taken as
        // the end.
        I = IdxId + 1;
        while ( Size > I )
        {
            if( (Buffer[I] & 0xFF) == 10 || (Buffer[I] & 0xFF) == 13 )
            {
                IdxEOL = I;
                break;
            }

            I++;
        }

        // IdxEOL stays -1 when no terminator lies inside Size, and the line then runs to Size.
        if( IdxEOL <= 0 )
            Len = Size - IdxId;
        else
            Len = IdxEOL - IdxId;
        result = SBUtils.CloneBuffer(Buffer, IdxId, Len);
        return result;
    }

    /**
     * Callback that appends each decompressed chunk; it always returns true and ignores Param.
     * With 100 bytes stored and Size 50, the buffer grows to 150 and the chunk lands at offsets
     * 100..149.
     */
    protected final boolean DecomprFunc(byte[] Buffer, int Size, TObject Param)
    {
        boolean result = false;
        int OldLen;
        OldLen = (FDecompressionBuffer != null ? FDecompressionBuffer.length : 0);
        FDecompressionBuffer = (byte[])system.fpc_setlength_dynarr_generic(FDecompressionBuffer, new byte[OldLen + Size], false, true);
        SBUtils.Move(Buffer, 0, FDecompressionBuffer, OldLen, Size);
        result = true;
        return result;
    }

    /**
     * Resets FPreferredSymCiphers and refills it in the fixed call order below. Indices that
     * GetEncryptionAlgorithms reports as disabled are skipped, so the list reflects settings made
     * earlier, such as those from AdjustCiphers.
     */
    protected final void ArrangeSymmetricCiphers()
    {
        ClientNestedVarsSelf nestedVars = new ClientNestedVarsSelf();
        nestedVars.$self = this;
        nestedVars.$self.FPreferredSymCiphers =new int[0];
        // enabled ciphers are added in order of preference
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 7);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 6);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 5);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 11);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 13);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 1);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 4);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 3);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 2);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 10);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 9);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 8);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 12);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 0);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 15);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 29);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 30);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 16);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 17);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 18);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 28);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 20);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 21);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 22);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 23);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 24);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 25);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 26);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 27);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 19);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 14);
    }

    /**
     * Appends Alg only when it is enabled, growing the array by exactly one element per accepted
     * call; the shown call order passes each index once.
     */
    public static final void $ArrangeSymmetricCiphers$467$AddSymmetricCipher(ClientNestedVarsSelf parentFrame, int Alg)
    {
        int OldLen;
        if( parentFrame.$self.GetEncryptionAlgorithms((short)Alg) )
        {
            OldLen = (parentFrame.$self.FPreferredSymCiphers != null ? parentFrame.$self.FPreferredSymCiphers.length : 0);
            parentFrame.$self.FPreferredSymCiphers =(int[])system.fpc_setlength_dynarr_generic(parentFrame.$self.FPreferredSymCiphers, new int[OldLen + 1], false, true);
            parentFrame.$self.FPreferredSymCiphers[OldLen] = Alg;
        }

    }

    /**
     * Applies server-specific restrictions matched by substring on FServerSoftwareName; a
     * non-negative SBPos result counts as a match. The first LEGACY_SERVERS match wins and stops
     * the loop. The extra-cipher checks that follow run regardless and only enable more, adding on
     * top of any restricted set.
     */
    protected final void AdjustCiphers()
    {
        ClientNestedVarsSelf nestedVars = new ClientNestedVarsSelf();
        int I;
        boolean Found;
        nestedVars.$self = this;
        Found = false;
        I = -1;
        do
        {
            I++;
            if( SBStrUtils.SBPos(AdjustCiphers$$134$LEGACY_SERVERS[I], nestedVars.$self.FServerSoftwareName, 0) >= 0 )
            {
                // Everything is disabled before the fixed set is enabled, so only the listed
                // algorithms remain for this peer.
                $AdjustCiphers$469$DisableAll(nestedVars);
                nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)15, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                nestedVars.$self.SetKexAlgorithms((short)2, true);
                nestedVars.$self.SetMACAlgorithms((short)0, true);
                nestedVars.$self.SetMACAlgorithms((short)2, true);
                Found = true;
                break;
            }
        }
        while( I < 9 );
        // These matches only enable algorithms 7 and 5 and never disable any, so they combine with
        // whatever set is already in place.
        if( SBStrUtils.SBPos(AdjustCiphers$$134$TECTIA_LEGACY, nestedVars.$self.FServerSoftwareName, 0) >= 0 || SBStrUtils.SBPos(AdjustCiphers$$134$OPENSSH_361P2, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
        {
            nestedVars.$self.SetEncryptionAlgorithms((short)7, true);
            nestedVars.$self.SetEncryptionAlgorithms((short)5, true);
        }

        if( SBStrUtils.SBPos(AdjustCiphers$$134$MOD_SFTP_097, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
        {
            nestedVars.$self.SetEncryptionAlgorithms((short)7, true);
            nestedVars.$self.SetEncryptionAlgorithms((short)5, true);
            nestedVars.$self.SetKexAlgorithms((short)3, true);
        }

        // Checks below run only when no legacy entry matched. NOS_SERVER and TRU64 are tested
        // independently; if both match, the later DisableAll leaves only the TRU64 set.
        if( !Found )
        {
            if( SBStrUtils.SBPos(AdjustCiphers$$134$NOS_SERVER, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
            {
                $AdjustCiphers$469$DisableAll(nestedVars);
                nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                nestedVars.$self.SetKexAlgorithms((short)2, true);
                nestedVars.$self.SetMACAlgorithms((short)0, true);
                Found = true;
            }

            if( SBStrUtils.SBPos(AdjustCiphers$$134$TRU64, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
            {
                $AdjustCiphers$469$DisableAll(nestedVars);
                nestedVars.$self.SetEncryptionAlgorithms((short)15, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                nestedVars.$self.SetKexAlgorithms((short)2, true);
                nestedVars.$self.SetKexAlgorithms((short)1, true);
                nestedVars.$self.SetMACAlgorithms((short)2, true);
                nestedVars.$self.SetMACAlgorithms((short)0, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                Found = true;
            }

            // FIsFreSSH applies only if no name matched above. The FIsMikrotik29 check is
            // separate, so it can still remove MACs 6, 5 and 7 after the FreSSH set is applied.
            if( !Found )
            {
                if( nestedVars.$self.FIsFreSSH )
                {
                    $AdjustCiphers$469$DisableAll(nestedVars);
                    nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                    nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                    nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                    nestedVars.$self.SetEncryptionAlgorithms((short)15, true);
                    nestedVars.$self.SetKexAlgorithms((short)2, true);
                    nestedVars.$self.SetKexAlgorithms((short)1, true);
                    nestedVars.$self.SetMACAlgorithms((short)0, true);
                    nestedVars.$self.SetMACAlgorithms((short)2, true);
                    Found = true;
                }

                if( nestedVars.$self.FIsMikrotik29 )
                {
                    nestedVars.$self.SetMACAlgorithms((short)6, false);
                    nestedVars.$self.SetMACAlgorithms((short)5, false);
                    nestedVars.$self.SetMACAlgorithms((short)7, false);
                }

            }

        }

    }

    /**
     * Disables encryption indices 0 through 30 inclusive, 31 calls in all, which covers the
     * highest index used in ArrangeSymmetricCiphers.
     */
    public static final void $AdjustCiphers$469$DisableAllSym(ClientNestedVarsSelf parentFrame)
    {
        int I;
        I = -1;
        do
        {
            I++;
            parentFrame.$self.SetEncryptionAlgorithms((short)I, false);
        }
        while( I < 30 );
    }

    /**
     * Disables public key indices 0 through 7 inclusive; the do-while runs the body before
     * testing, so index 7 is included.
     */
    public static final void $AdjustCiphers$469$DisableAllPK(ClientNestedVarsSelf parentFrame)
    {
        int I;
        I = -1;
        do
        {
            I++;
            parentFrame.$self.SetPublicKeyAlgorithms((short)I, false);
        }
        while( I < 7 );
    }


/*
 * Client side of an SSH connection. ParseServerIdentificationString reads the server's
 * identification line, picks SSH protocol 1 or 2 from FVersions, and sets quirk flags and limits
 * for known server software. SendIdentificationString sends the client's own line. The tunnel
 * operations then branch on the chosen FVersion to SSH1 or SSH2 senders. Zlib contexts for each
 * protocol version are set up one version at a time but always finalized together, with two flags
 * recording which pairs are live.
 */

    /**
     * Turns off every symmetric, public key, key exchange and MAC algorithm on the client reached
     * through $parentfp.$self.
     */
    public static final void $AdjustCiphers$469$DisableAll(final ClientNestedVarsSelf $parentfp) {
        $AdjustCiphers$469$DisableAllSym($parentfp);
        $AdjustCiphers$469$DisableAllPK($parentfp);
        $AdjustCiphers$469$DisableAllKex($parentfp);
        $AdjustCiphers$469$DisableAllMac($parentfp);
    }

    public static final void $AdjustCiphers$469$DisableAllKex(final ClientNestedVarsSelf $parentfp) {
        TElSSHClient _self = $parentfp.$self;
        int I;
        I = 0;
        // disables key exchange algorithms 1..6
        do {
            I++;
            _self.SetKexAlgorithms((short)I, false);
        } while (I < 6);
    }

    public static final void $AdjustCiphers$469$DisableAllMac(final ClientNestedVarsSelf $parentfp) {
        TElSSHClient _self = $parentfp.$self;
        int I;
        I = -1;
        // disables MAC algorithms 0..15
        do {
            I++;
            _self.SetMACAlgorithms((short)I, false);
        } while (I < 15);
    }

    /**
     * Finalizes the zlib compression and decompression contexts that are initialized.
     */
    protected final void FinalizeZlib() {
        byte[] OutBuf = new byte[0];
        int OutLen;
        if(FSSH1ZlibInitialized) {
            try {
                // A 64 KiB buffer takes any output flushed while compression finishes; it is not
                // read afterwards.
                OutLen = 65536;
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutLen], false, true);
                SBZlib.FinalizeCompressionEx(FSSH1CompressionCtx, new byte[][]{OutBuf}, new int[]{OutLen});
                SBZlib.FinalizeDecompressionEx(FSSH1DecompressionCtx);
            } finally {
                FSSH1ZlibInitialized = false;
            }
        }
        if(FSSH2ZlibInitialized) {
            try {
                OutLen = 65536;
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutLen], false, true);
                SBZlib.FinalizeCompressionEx(FSSH2CompressionCtx, new byte[][]{OutBuf}, new int[]{OutLen});
                SBZlib.FinalizeDecompressionEx(FSSH2DecompressionCtx);
            } finally {
                FSSH2ZlibInitialized = false;
            }
        }
    }

    public final boolean GetThreadSafe() {
        // Thread safety is simply the Enabled state of the shared resource.
        return GetSharedResource().TElSharedResource$Enabled$public$getter$9();
    }

    public final void SetThreadSafe(boolean Value) {
        GetSharedResource().TElSharedResource$Enabled$public$setter$10(Value);
    }

    public final String GetServerSoftwareName() {
        String result = "";
        result = SBUtils.StringOfBytes(FServerSoftwareName);
        return result;
    }

    /**
     * Example: Index 8 (binary 1000) shifts to 4, 2, then 1, so Idx is 3 and the result is
     * FAuthPriorities[3]. With several bits set, only the highest counts. A zero or negative Index
     * leaves Idx at 0.
     */
    public final int GetAuthTypePriorities(int Index) {
        int result = 0;
        int Idx;
        Idx = 0;
        // Index is a single-bit flag; Idx becomes its bit position
        while (Index > 1) {
            Index = Index >>> 1;
            Idx++;
        }

        // A null array or an out-of-range position yields 0 instead of throwing.
        if ((FAuthPriorities == null ? 0 : FAuthPriorities.length) <= Idx) {
            result = 0;
        } else {
            result = FAuthPriorities[Idx];
        }
        return result;
    }

    public final void SetAuthTypePriorities(int Index, int Value) {
        int Idx;
        Idx = 0;
        while (Index > 1) {
            Index = Index >>> 1;
            Idx++;
        }

        // Positions beyond the array are ignored; the array is never grown here.
        if ((FAuthPriorities == null ? 0 : FAuthPriorities.length) > Idx) {
            FAuthPriorities[Idx] = Value;
        }
    }

    protected final TElSharedResource GetSharedResource() {
        TElSharedResource result = null;
        result = FSharedResource;
        return result;
    }

    /**
     * Sends the client identification string to the server.
     */
    protected final void SendIdentificationString() {
        byte[] IdString = new byte[0];
        int i;
        int Index;
        IdString = SBUtils.BytesOfString(FSoftwareName);
        // The name is cut at the first space, then at the first "-". For example, "Client-1.0
        // build" becomes "Client-1.0" and then "Client".
        i = SBStrUtils.SBPos(AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0), IdString);
        if(i >= 0) {
            IdString = SBStrUtils.Copy(IdString, 0, i);
        }
        Index = SBStrUtils.SBPos(AnsistringClass.CreateFromLiteralStringBytes("-", (short)0), IdString);
        if(Index >= 0) {
            IdString = SBStrUtils.Copy(IdString, 0, Index);
        }
        // Version 2 adds the "SSH-2.0-" prefix and version 1 adds "SSH-1.5-". Any other FVersion
        // sends the bare name.
        switch ((int)FVersion) {
        case 2:
            IdString = SBUtils.SBConcatBuffers(SBUtils.BytesOfString("SSH-2.0-"), IdString);
            break;

        case 1:
            IdString = SBUtils.SBConcatBuffers(SBUtils.BytesOfString("SSH-1.5-"), IdString);
            break;

        }
        // Lines longer than 253 bytes are cut to 252. This happens before the newline is added, so
        // the terminator is never cut off.
        if((IdString == null ? 0 : IdString.length) > 253) {
            IdString = SBStrUtils.Copy(IdString, 0, 252);
        }
        // Stored before FServerNewLine is appended, so the handshake parameters hold the line
        // without its ending.
        FHandshakeParams.ClientVersionString = IdString;
        IdString = SBUtils.SBConcatBuffers(IdString, FServerNewLine);
        FClientState = TSSHClientState.csIdentificationLineSent;
        DoSend(IdString, IdString == null ? 0 : IdString.length);
    }

    @Override
    protected void SendTunnelData(int RemoteChannel, byte[] Buffer, int Offset, int Size) {
        // Sending on an inactive connection reports error 222 and sends nothing.
        if(!FActive) {
            DoError(222);
            return;
        }
        switch ((int)FVersion) {
        case 2:
            SSH2SendTunnelData(RemoteChannel, Buffer, Offset, Size);
            break;

        case 1:
            SSH1SendTunnelData(RemoteChannel, Buffer, Offset, Size);
            break;

        }
    }

    @Override
    protected void SendTunnelSignal(int RemoteChannel, byte[] Signal) {
        // Signals are sent only under SSH2; for SSH1 this does nothing.
        switch ((int)FVersion) {
        case 2:
            SSH2SendChannelRequestSignal(RemoteChannel, Signal);
            break;

        }
    }

    @Override
    protected void SendTunnelEOF(int RemoteChannel) {
        // EOF is sent only under SSH2; for SSH1 this does nothing.
        switch ((int)FVersion) {
        case 2:
            SSH2SendChannelEOF(RemoteChannel);
            break;

        }
    }

    @Override
    protected void SendTerminalResize(int RemoteChannel, int Cols, int Rows, int Width, int Height) {
        // Every non-2 version uses the SSH1 message, which takes no channel and gets Rows before
        // Cols.
        switch ((int)FVersion) {
        case 2:
            SSH2SendChannelRequestWindowChange(RemoteChannel, Cols, Rows, Width, Height);
            break;
        default:
            SSH1SendWindowSize(Rows, Cols, Width, Height);
            break;

        }
    }

    @Override
    protected void CloseTunnel(TElSSHTunnelConnection Tunnel, boolean FlushCachedData) {
        switch ((int)FVersion) {
        case 2:
            // The cast throws ClassCastException if the tunnel is not a
            // TElSSHClientTunnelConnection. The SSH1 branch ignores FlushCachedData.
            SSH2CloseTunnel((TElSSHClientTunnelConnection)Tunnel, FlushCachedData);
            break;
        case 1:
            SSH1CloseTunnel((TElSSHClientTunnelConnection)Tunnel);
            break;

        }
    }

    @Override
    protected void ConnectTunnel(TElCustomSSHTunnel Tunnel, TObject Data, TElCustomSSHTunnelParams Params) {
        switch ((int)FVersion) {
        case 2:
            SSH2ConnectTunnel(Tunnel, Data, Params);
            break;
        case 1:
            // The SSH1 path does not receive Params.
            SSH1ConnectTunnel(Tunnel, Data);
            break;

        }
    }

    @Override
    protected void CancelTunnel(TElCustomSSHTunnel Tunnel) {
        String Host = "";
        // Only SSH2 remote port forwards send a cancel request; all other tunnels are left alone
        // here.
        if(FVersion == 2 && Tunnel instanceof TElRemotePortForwardSSHTunnel) {
            if(!(((TElRemotePortForwardSSHTunnel)Tunnel).TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$getter$620())) {
                Host = ((TElRemotePortForwardSSHTunnel)Tunnel).TElRemotePortForwardSSHTunnel$Host$public$getter$602();
            } else {
                Host = CancelTunnel$$149$DefHost;
            }
            // The port is masked to 16 bits and passed as a short, so ports above 32767 become
            // negative Java shorts with the same bit pattern.
            SSH2SendGlobalRequestCancelTcpIpForward(SBUtils.BytesOfString(Host), (short)((((TElRemotePortForwardSSHTunnel)Tunnel).TElRemotePortForwardSSHTunnel$Port$public$getter$606()) & 0xFFFF));
        }
    }

    /**
     * @param SSHVer2 true to initialize the SSH2 zlib contexts, false for the SSH1 ones
     */
    protected final void InitZlib(boolean SSHVer2) {
        if(!SSHVer2) {
            if(FSSH1ZlibInitialized) {
                // FinalizeZlib finalizes every live pair, so re-initializing one version also
                // finalizes the other version's contexts if they were set up.
                FinalizeZlib();
            }
            // FCompressionLevel is read only here, so changing it affects only the next InitZlib.
            SBZlib.InitializeCompression(FSSH1CompressionCtx, FCompressionLevel);
            SBZlib.InitializeDecompression(FSSH1DecompressionCtx);
            FSSH1ZlibInitialized = true;
        } else {
            if(FSSH2ZlibInitialized) {
                FinalizeZlib();
            }
            SBZlib.InitializeCompression(FSSH2CompressionCtx, FCompressionLevel);
            SBZlib.InitializeDecompression(FSSH2DecompressionCtx);
            FSSH2ZlibInitialized = true;
        }
    }

    /**
     * Parses the server's identification string to select the SSH version
     * and to detect known server implementations.
     * 
     * @param Buffer the received identification line.
     * @param Size the number of bytes in Buffer.
     */
    protected final void ParseServerIdentificationString(byte[] Buffer, int Size) {
        byte[] VersionStr = new byte[0];
        byte[] LTmpBuf = new byte[0];
        int Index;
        byte[] serverVersion;
        // Fewer than 8 bytes cannot hold a 4-byte prefix, the shortest version "1.5" and a
        // separator, so error 1 is reported.
        if(Size < 8) {
            DoError(1);
            return;
        }
        // The first four bytes are skipped without being compared.
        LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 4], false, true);
        SBUtils.Move(Buffer, 4, LTmpBuf, 0, Size - 4);
        // Index is where the first SBSSHConstants.MINUS match sits after the prefix, and so is
        // also the version's length. For "SSH-2.0-OpenSSH_8.9" with Size 19, LTmpBuf is
        // "2.0-OpenSSH_8.9", Index is 3 and VersionStr is "2.0".
        Index = SBSSHClient.MemPos(SBSSHConstants.MINUS, 1, LTmpBuf, Size - 4);
        if(Index >= 0) {
            VersionStr = (byte[]) system.fpc_setlength_dynarr_generic(VersionStr, new byte[Index], false, true);
            SBUtils.Move(Buffer, 4, VersionStr, 0, Index);
        } else {
            DoError(1);
            return;
        }
        // FVersions is a bit mask where 2 allows SSH2 and 1 allows SSH1. A "1.99" server gets SSH2
        // when allowed, then SSH1, and otherwise error 2.
        if(SBUtils.CompareContent(VersionStr, "1.99")) {
            if((FVersions & 2) != 2) {
                if((FVersions & 1) != 1) {
                    DoError(2);
                    return;
                } else {
                    FVersion = 1;
                }
            } else {
                FVersion = 2;
            }
        } else if(SBUtils.CompareContent(VersionStr, "1.5")) {
            if((FVersions & 1) != 1) {
                DoError(2);
                return;
            } else {
                FVersion = 1;
            }
        } else if(SBUtils.CompareContent(VersionStr, "2.0")) {
            if((FVersions & 2) != 2) {
                DoError(2);
                return;
            } else {
                FVersion = 2;
            }
        } else {
            DoError(2);
            return;
        }
        if(Size - Index - 5 >= 0) {
            // The name starts at Index + 5, just after the prefix, version and separator. In the
            // example above that is offset 8, length 19 - 3 - 5 = 11, giving "OpenSSH_8.9".
            FServerSoftwareName = (byte[]) system.fpc_setlength_dynarr_generic(FServerSoftwareName, new byte[Size - Index - 5], false, true);
            SBUtils.Move(Buffer, Index + 5, FServerSoftwareName, 0, Size - Index - 5);
        } else {
            DoError(1);
            return;
        }
        // The server version string is rebuilt from the parsed parts, not copied from Buffer, so
        // it always starts with "SSH-".
        serverVersion = SBUtils.SBConcatMultipleBuffers(new byte[][]{SBUtils.BytesOfString("SSH-"), VersionStr, SBUtils.BufferTypeOfChar((byte)0x2d), FServerSoftwareName});
        FHandshakeParams.ServerVersionString = serverVersion;
        FIsTectia = SBStrUtils.SBPos(SBUtils.BytesOfString("SSH Secure Shell"), FServerSoftwareName, 0) != -1 || SBStrUtils.SBPos(SBUtils.BytesOfString("SSH Tectia Server"), FServerSoftwareName, 0) != -1;
        FIsFreeSSHD = !(SBStrUtils.SBPos(SBUtils.BytesOfString("WeOnlyDo"), FServerSoftwareName, 0) == -1);
        FIsFreSSH = !(SBStrUtils.SBPos(SBUtils.BytesOfString("FreSSH"), FServerSoftwareName, 0) == -1);
        // "SSH Secure Shell Toolkit" contains "SSH Secure Shell", so this flag always implies
        // FIsTectia.
        FIsTectiaExtremeSwitch = !(SBStrUtils.SBPos(SBUtils.BytesOfString("SSH Secure Shell Toolkit"), FServerSoftwareName, 0) == -1);
        FIsOpenSSH = !(SBStrUtils.SBPos(SBUtils.BytesOfString("OpenSSH"), FServerSoftwareName, 0) == -1);
        FIsGlobalscapeSSH = !(SBStrUtils.SBPos(SBUtils.BytesOfString("GlobalScape"), FServerSoftwareName, 0) == -1);
        FIsMikrotik29 = !(SBStrUtils.SBPos(SBUtils.BytesOfString("Mikrotik_v2.9"), FServerSoftwareName, 0) == -1);
        FIsWSFTP = !(SBStrUtils.SBPos(SBUtils.BytesOfString("WS_FTP"), FServerSoftwareName, 0) == -1);
        FIsModSftp = !(SBStrUtils.SBPos(SBUtils.BytesOfString("mod_sftp/0.9"), FServerSoftwareName, 0) == -1);
        FIsPMPServer = !(SBStrUtils.SBPos(SBUtils.BytesOfString("PMP SCP Server"), FServerSoftwareName, 0) == -1);
        FIsZServer = !(SBStrUtils.SBPos(SBUtils.BytesOfString("zFTPServer"), FServerSoftwareName, 0) == -1);
        if(FIsTectia || FIsWSFTP) {
            FCurMaxPacketSize = 32768;
        } else {
            FCurMaxPacketSize = FMaxSSHPacketSize;
        }
        // The FreSSH/GlobalScape check runs second, so a name matching both groups ends with
        // FLastChannelIndex -1.
        if(FIsFreeSSHD) {
            FLastChannelIndex = 1;
        }
        if(FIsFreSSH || FIsGlobalscapeSSH) {
            FLastChannelIndex = -1;
        }
        if(FIsTectiaExtremeSwitch) {
            // Caps the default window. For example, 131072 becomes 65536 and smaller values stay
            // as they are.
            FDefaultWindowSize = (int) SBUtils.Min(FDefaultWindowSize, 65536L);
        }
        if(FIsModSftp) {
            // Raises the minimum window to at least 16384.
            FMinWindowSize = SBSSHClient.Max(FMinWindowSize, 16384);
        }
        if(FIsZServer) {
            FForwardKexinit = true;
        }
    }


/**
 * Represents a component capable to act as an SSH client.
 * Inherits from {@link TElSSHClass }.
 */

    protected final void SSH1ParseOnTransportLayer(byte[] Buffer, int Size) {
        int LMsgType;
        int LCrc, LCalcCrc;
        byte[] LTmpBuf = new byte[0];
        if (FSSH1State.fpcOrdinal() == 1) {
            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);
            byte[][] bufferRef = bufferHolder;
            bufferRef[0] = Buffer;
            SSH1DecryptPacket(Buffer, bufferRef, Size);
            Buffer = bufferRef[0];
        }
        if (Size <= 4) {
            LCrc = 1;
            LCalcCrc = 2;
        } else {
            LCrc = SBCRC.CRC32(Buffer, 0, Size - 4);
            int byte3Shifted = (Buffer[Size - 3] & 0xff) << 16;
            int byte4Shifted = (Buffer[Size - 4] & 0xff) << 24 | byte3Shifted;
            int byte2Shifted = (Buffer[Size - 2] & 0xff) << 8 | byte4Shifted;
            LCalcCrc = Buffer[Size - 1] & 0xff | byte2Shifted;
        }
        if ((Size <= 4) || (LCalcCrc != LCrc)) { // invalid checksum on packet
            DoError(4);
            CloseByError("Invalid CRC checksum");
            return;
        } else {
            if (FUseCompression) {
                try {
                    LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - FPaddingSize - 4], false, true);
                    SBUtils.Move(Buffer, FPaddingSize, LTmpBuf, 0,
                    Size - FPaddingSize - 4);
                    SSH1DecompressPacket(LTmpBuf);
                    LTmpBuf = new byte[0];
                    LTmpBuf = SBUtils.CloneBuffer(FDecompressionBuffer);
                    Size = FPaddingSize + 4 + (LTmpBuf != null ? LTmpBuf.length : 0);
                } catch (Throwable e) {
                    DoError(106);
                    CloseByError(e.getMessage());
                    return;
                }
            }
            if (Size - FPaddingSize - 4 > 0) {
                if (!FUseCompression) {
                    LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 4 - FPaddingSize], false, true);

                    SBUtils.Move(Buffer, FPaddingSize, LTmpBuf, 0,
                    Size - 4 - FPaddingSize);
                }
                FSSH1ServerLastMessage = LTmpBuf[0] & 0xff;

                LMsgType = FSSH1ServerLastMessage;

                // dispatch on the SSH1 message code
                if (LMsgType >= 1) {
                    switch (LMsgType) {
                        case 1:
                            SSH1ParseServerDisconnect(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 2:
                            SSH1ParseServerPublicKey(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 7:
                            SSH1ParseServerAuthRSAChallenge(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 14:
                            SSH1ParseServerSuccess();
                            return;

                        case 15:
                            SSH1ParseServerFailure();
                            return;

                        case 17:
                            SSH1ParseServerStdout(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 18:
                            SSH1ParseServerStderr(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 20:
                            SSH1ParseServerCommandExitStatus(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 21:
                            SSH1ParseServerChannelOpenConfirmation(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 22:
                            SSH1ParseServerChannelOpenFailure(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 23:
                            SSH1ParseServerChannelData(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 24:
                            SSH1ParseServerChannelClose(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 25:
                            SSH1ParseServerChannelCloseConfirmation(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 27:
                            SSH1ParseServerX11Open(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 29:
                            SSH1ParseServerPortOpen(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 31:
                            SSH1ParseServerAgentOpen(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 32:
                            return; // do nothing
                        case 36:
                            SSH1ParseServerDebug(LTmpBuf, Size - FPaddingSize - 4);
                            return;
                    }
                }

                // Invalid message type
                DoError(5);
                CloseByError("Invalid packet type");
                return;
            } else { // but invalid packet contents
                DoError(5);
                CloseByError("Invalid packet type");
                return;
            }
        }
    }



    protected final void SSH1ParseServerPublicKey(byte [] Buffer, int Size) {
        TElSSHKey Key;
        boolean VResult;
        int SupportedCiphers, SupportedAuths;
        TMessageDigest128 NewSessionID;
        byte [] SPubExp, SMod, HPubExp, HMod;
        int Index;
        byte [] Tmp;


        NewSessionID = new TMessageDigest128();
        SPubExp = new byte[0];
        SMod = new byte[0];
        HPubExp = new byte[0];
        HMod = new byte[0];
        Tmp = new byte[0];

        if ((FSSH1ClientLastMessage != -1) || (Size < 12)) {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }

        SBUtils.Move(Buffer, 1, FServerCookie, 0, 8);

        SBSSHUtils.ReadLength(Buffer, 9, Size);

        Index = 12;
        try {
            SPubExp = SBSSHUtils.ReadSSH1MPInt(Buffer, 13, Size);
            Index = 13 + ((SPubExp != null ? SPubExp.length : 0) + 2);
            SMod = SBSSHUtils.ReadSSH1MPInt(Buffer, Index, Size);
            Index += ((SMod != null ? SMod.length : 0) + 2);
            SBSSHUtils.ReadLength(Buffer, Index, Size);
            Index += 4;
            HPubExp = SBSSHUtils.ReadSSH1MPInt(Buffer, Index, Size);
            Index = Index + ((HPubExp != null ? HPubExp.length : 0) + 2);
            HMod = SBSSHUtils.ReadSSH1MPInt(Buffer, Index, Size);
            Index += ((HMod != null ? HMod.length : 0) + 2);
            SBSSHUtils.ReadLength(Buffer, Index, Size); // unused
            Index += 4;
            SupportedCiphers = SBSSHUtils.ReadLength(Buffer, Index, Size);
            Index += 4;
            SupportedAuths = SBSSHUtils.ReadLength(Buffer, Index, Size);
        } catch (Throwable e) {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        // verify server key
        Key = new TElSSHKey();
        try {
            Key.TElSSHKey$Algorithm$public$setter$108(0);
            Key.TElSSHKey$RSAPublicExponent$public$setter$72(HPubExp);
            Key.TElSSHKey$RSAPublicModulus$public$setter$76(HMod);
            VResult = true;
            boolean [] validFlags = new boolean[1];
            validFlags[0] = VResult;
            DoKeyValidate(Key, validFlags);
            VResult = validFlags[0];
        } finally {
            Object [] keyHolder = new Object[1];
            keyHolder[0] = Key;
            SBUtils.FreeAndNil(keyHolder);
            Key = (TElSSHKey) keyHolder[0];
        }

        if (!VResult) {
            DoError(109);
            CloseByError("Host key not verifiable");
            return;
        }

        // compute session id

        NewSessionID.A = 39 + SupportedCiphers + SupportedAuths;

        int smodLength = (SMod != null ? SMod.length : 0);
        Tmp = new byte[smodLength + (HMod != null ? HMod.length : 0) + 8];
        SBUtils.Move(HMod, 0, Tmp, 0, (HMod != null ? HMod.length : 0));
        SBUtils.Move(SMod, 0, Tmp, (HMod != null ? HMod.length : 0),
        (SMod != null ? SMod.length : 0));
        SBUtils.Move(FServerCookie, 0, Tmp, (Tmp != null ? Tmp.length : 0) - 8,
        8);

        SBMD.HashMD5(Tmp, (Tmp != null ? Tmp.length : 0)).fpcDeepCopy(NewSessionID);
        SBUtils.Move(SBUtils.DigestToByteArray128(NewSessionID), 0, FSSH1Params.SessionID, 0, 16);

        try {
            int cipher = SSH1ChooseCipher(SupportedCiphers);
            FSSH1Params.Cipher = cipher;
        } catch (Throwable e) {
            DoError(7);
            CloseByError("Unsupported cipher");
            return;
        }
        try {
            int authType = SSH1ChooseAuth(SupportedAuths);
            FSSH1Params.Auth = authType;
        } catch (Throwable e) {
            DoError(8);
            CloseByError("Unsupported AUTH type");
            return;
        }
        SSH1GenerateSessionKey();
        TLInt [] modulusHolder = new TLInt[1];
        modulusHolder[0] = FSSH1ServerRSAParams.Modulus;
        SBUtils.PointerToLInt(modulusHolder, SMod, (SMod != null ? SMod.length : 0));
        FSSH1ServerRSAParams.Modulus = modulusHolder[0];
        TLInt [] publicExpHolder = new TLInt[1];
        publicExpHolder[0] = FSSH1ServerRSAParams.PublicExponent;
        SBUtils.PointerToLInt(publicExpHolder, SPubExp, (SPubExp != null ? SPubExp.length : 0));
        FSSH1ServerRSAParams.PublicExponent = publicExpHolder[0];
        TLInt [] hostModulusHolder = new TLInt[1];
        hostModulusHolder[0] = FSSH1HostRSAParams.Modulus;
        SBUtils.PointerToLInt(hostModulusHolder, HMod, (HMod != null ? HMod.length : 0));
        FSSH1HostRSAParams.Modulus = hostModulusHolder[0];
        TLInt [] hostExpHolder = new TLInt[1];
        hostExpHolder[0] = FSSH1HostRSAParams.PublicExponent;
        SBUtils.PointerToLInt(hostExpHolder, HPubExp, (HPubExp != null ? HPubExp.length : 0));
        FSSH1HostRSAParams.PublicExponent = hostExpHolder[0];
        SSH1SendSessionKey();

    }

    // reacts to a success reply according to the client's last message code
    protected final void SSH1ParseServerSuccess() {
        switch (FSSH1ClientLastMessage) {
            case 3:
                SSH1SendUser();
                break;
            case 4:
                SSH1LoginCompleted();
                break;
            case 5:
                SSH1LoginCompleted();
                break;
            case 8:
                SSH1LoginCompleted();
                break;
            case 9:
                SSH1LoginCompleted();
                break;
            case 10:
                SSH1PtyAllocated();
                break;
            case 12:
                SSH1ShellAllocated();
                break;
            case 28:
                SSH1PortForwardAllowed(true);
                break;
            case 30:
                SSH1AgentForwardAllowed(true);
                break;
            case 34:
                SSH1X11ForwardAllowed(true);
                break;
            case 37:
                SSH1CompressionAllowed(true);
                break;
            default:
                DoError(6);
                CloseByError("Invalid packet");
        }
    }

    // reacts to a failure reply according to the client's last message code
    protected final void SSH1ParseServerFailure() {
        switch (FSSH1ClientLastMessage) {
            case 4:
                SSH1StartClientAuthentication();
                break;
            case 5:
                SSH1AuthRhostsAllowed(false);
                break;
            case 6:
                SSH1AuthRSAAllowed(false);
                break;
            case 8:
                if (FCurrentRSAAuth == 2) {
                    SSH1AuthRSAAllowed(false);
                } else if (FCurrentRSAAuth == 8) {
                    SSH1AuthRhostsRSAAllowed(false);
                } else {
                    DoError(6);
                    CloseByError("Invalid packet");
                }
                break;
            case 9:
                SSH1AuthPasswordAllowed(false);
                break;
            case 10:
                SSH1EstablishTunneling(0);
                break;
            case 28:
                SSH1PortForwardAllowed(false);
                break;
            case 30:
                SSH1AgentForwardAllowed(false);
                break;
            case 34:
                SSH1X11ForwardAllowed(false);
                break;
            case 35:
                SSH1AuthRhostsRSAAllowed(false);
                break;
            case 37:
                SSH1CompressionAllowed(false);
                break;
            case 39:
                SSH1AuthTISAllowed(false);
                break;
            default:
                DoError(6);
                CloseByError("Invalid packet");
        }
    }

    protected final void SSH1ParseServerCommandExitStatus(byte[] Buffer, int Size) {
        int ExitStatus;

        if (Size >= 5) {
            int byte2Shifted = (Buffer[2] & 0xff) << 16;
            int byte1Shifted = (Buffer[1] & 0xff) << 24 | byte2Shifted;
            int byte3Shifted = (Buffer[3] & 0xff) << 8 | byte1Shifted;
            ExitStatus = Buffer[4] & 0xff | byte3Shifted;
        } else {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }

        SSH1SendExitConfirmation();

        for (int i = 0; i <= FChannels.GetCount() - 1; i++) {
            if ((((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 3) ||
                    (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 2)) {
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).SetExitStatus(ExitStatus);
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).SetExitMessage("");
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoClose(TSSHCloseType.ctReturn);
                DoCloseConnection();
                return;
            }

        }
    }


    protected final void SSH1ParseServerStdout(byte[] Buffer, int Size) {
        byte[] LTmpBuf;

        LTmpBuf = new byte[0];
        if (FSSH1ShellTunnelIndex == -1) {
            return;
        }

        for (int i = 0; i <= FChannels.GetCount() - 1; i++) {
            if ((((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 3) ||
                    (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 2)) {
                if (Size <= 5) {
                    return;
                }
                LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 5], false, true);
                SBUtils.Move(Buffer, 5, LTmpBuf, 0, Size - 5);
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoData(LTmpBuf);
                break;
            }

        }
    }


    protected final void SSH1ParseServerStderr(byte[] Buffer, int Size) {
        byte[] LTmpBuf;

        LTmpBuf = new byte[0];
        if (FSSH1ShellTunnelIndex == -1) {
            return;
        }
        for (int i = 0; i <= FChannels.GetCount() - 1; i++) {
            if (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 3) {
                if (Size <= 5) {
                    return;
                }
                LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 5], false, true);
                SBUtils.Move(Buffer, 5, LTmpBuf, 0, Size - 5);
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoExtendedData(LTmpBuf);
                break;
            }

        }
    }


    protected final void SSH1ParseServerDisconnect(byte [] Buffer, int Size) {
        int Len;

        if ((Size < 5) || (Buffer == null) || (Buffer.length < Size)) {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        int byte2Shifted = (Buffer[2] & 0xff) << 16;
        int byte1Shifted = (Buffer[1] & 0xff) << 24 | byte2Shifted;
        int byte3Shifted = (Buffer[3] & 0xff) << 8 | byte1Shifted;
        Len = Buffer[4] & 0xff | byte3Shifted;
        if ((Len >= 0) && (Size - 5 >= Len)) {
            String [] reasonHolder = new String[1];
            system.fpc_initialize_array_unicodestring(reasonHolder, 0);
            String [] reasonRef = reasonHolder;
            reasonRef[0] = FServerCloseReason;
            system.fpc_unicodestr_setlength(reasonRef, Len);
            FServerCloseReason = reasonRef[0];
            FServerCloseReason = SBUtils.StringOfBytes(Buffer, 5, Len);
        } else {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        // the upper bound is taken once, before any channel is closed
        for (int i = 0, last = FChannels.GetCount() - 1; i <= last; i++) {
            if (FChannels.GetElementByIndex(i) != null) {
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoClose(TSSHCloseType.ctError);
            }
        }
        DoCloseConnection();
    }


/*
 * Handles the client side of SSH version 1 traffic: it answers RSA authentication challenges,
 * accepts or refuses forwarding requests from the server, routes channel data and close
 * handshakes, surfaces debug text and frames outgoing packets. Each parser reads its fields from
 * offset 1 of the packet buffer, skipping byte 0. On malformed input it reports an error and
 * closes the connection through CloseByError. Server-initiated opens are matched against
 * FTunnelList, while replies to channels the client opened are found by local channel number.
 * Outgoing payloads are staged in FOutBuffer from offset 16, and SSH1SendOnTransportLayer fills
 * the bytes in front of them with padding and the length.
 */
  
  protected final void SSH1ParseServerAuthRSAChallenge(byte[] Buffer, int Size) 
  {
    boolean B1;
    byte[] Challenge, DecChallenge, Blob;
    TMD5Context Ctx;
    TMessageDigest128 M128;
    int Sz;
    TElRSAPublicKeyCrypto Crypto;
    TElRSAKeyMaterial KeyMaterial;
    TSBInteger BlobSize;
    TSBSSHKeyFormat OldKeyFormat;
    TElSSHKey Key;
    
    Challenge = new byte[0];
    DecChallenge = new byte[0];
    Blob = new byte[0];
    BlobSize = new TSBInteger();
    Crypto = null;
    KeyMaterial = null;
    Key = null;
    try 
    {
      // The challenge is an SSH1 multiple-precision integer right after the message byte; a read
      // failure ends the connection before any key is touched.
      Challenge = SBSSHUtils.ReadSSH1MPInt(Buffer, 1, Size);
      B1 = false;
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    }
    try 
    {
      try 
      {
        Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
        // Uses the key selected by FLastKeyIndex; a missing key is thrown as an error so the outer
        // catch turns it into the invalid-challenge path.
        Key = FKeyStorage.GetKeys(FLastKeyIndex);
        if (Key == null) 
        {
          throw (new EObnoRixError(""));
        }

        // The key's format is switched to binary only to export the private blob, and the finally
        // block restores it even if export fails.
        OldKeyFormat = Key.TElSSHKey$KeyFormat$public$getter$117();
        try 
        {
          Key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfBinary);
          // the first call only reports the blob size
          TSBInteger.assign(0).fpcDeepCopy(BlobSize);
          Key.SavePrivateKey(Blob, BlobSize, "");
          // Resizes Blob to the length reported by the first SavePrivateKey call, then exports
          // again into it.
          Blob = (byte []) system.fpc_setlength_dynarr_generic(Blob, new byte[TSBInteger.assign(BlobSize)], false, true);
          Key.SavePrivateKey(Blob, BlobSize, "");
        } 
        finally 
        {
          Key.TElSSHKey$KeyFormat$public$setter$118(OldKeyFormat);
        } 
        
        KeyMaterial.LoadSecret(Blob, 0, TSBInteger.assign(BlobSize));
        
        Crypto.SetKeyMaterial(KeyMaterial);
        
        Sz = 0;
        
        // the first call only reports the output size
        Sz = Crypto.Decrypt(Challenge, 0, Challenge != null ? Challenge.length : 0, DecChallenge, 0, Sz);
        // The first Decrypt call with a zero-length output only sizes DecChallenge; after the
        // second call the array is trimmed to the bytes actually produced.
        DecChallenge = (byte []) system.fpc_setlength_dynarr_generic(DecChallenge, new byte[Sz], false, true);
        Sz = Crypto.Decrypt(Challenge, 0, Challenge != null ? Challenge.length : 0, DecChallenge, 0, Sz);
        DecChallenge = (byte []) system.fpc_setlength_dynarr_generic(DecChallenge, new byte[Sz], false, true);
        Challenge = DecChallenge;
        // B1 becomes true only after every step above succeeds; any exception leaves it false.
        B1 = true;
      } 
      finally 
      {
        // FreeAndNil takes a one-element array so it can clear the reference; the local is read
        // back afterwards.
        Object[] tempObject0 = new Object[1];
        tempObject0[0] = KeyMaterial;
        SBUtils.FreeAndNil(tempObject0);
        KeyMaterial = (TElRSAKeyMaterial) tempObject0[0];
        
        Object[] tempObject1 = new Object[1];
        tempObject1[0] = Crypto;
        SBUtils.FreeAndNil(tempObject1);
        Crypto = (TElRSAPublicKeyCrypto) tempObject1[0];
      }
    } 
    catch (Throwable e) 
    {
      B1 = false;
    } 
    // A decrypted challenge of any length other than 32 bytes is rejected the same way as a failed
    // decryption.
    if ((!B1) || ((Challenge != null ? Challenge.length : 0) != 32)) 
    {
      DoError(9);
      CloseByError("Invalid RSA challenge");
    } 
    else 
    {
      Ctx = new TMD5Context();
      M128 = new TMessageDigest128();
      
      SBMD.InitializeMD5(Ctx);
      
      // Response is MD5(challenge || session ID), 16 bytes, as SSH1 RSA authentication requires.
      SBMD.HashMD5(Ctx, Challenge, Challenge != null ? Challenge.length : 0);
      SBMD.HashMD5(Ctx, FSSH1Params.SessionID, 16);
      SBMD.FinalizeMD5(Ctx).fpcDeepCopy(M128);
      SSH1SendAuthRSAResponse(SBUtils.DigestToByteArray128(M128), 16);
    }
  }
  
  protected final void SSH1ParseServerPortOpen(byte[] Buffer, int Size) 
  {
    String HostName;
    String OrigString;
    TElSSHClientTunnelConnection Conn;
    int ServerChannel;
    int Port;
    boolean Found;
    int ClientChannel;

    HostName = "";
    OrigString = "";
    Conn = null;
    try 
    {
      // Layout: server channel at 1, host string at 5, port at 9 plus host length, originator
      // string after it; offsets assume the 4-byte length prefix of each string.
      ServerChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      HostName = SBSSHUtils.ReadString(Buffer, 5, Size);
      // Only the low 16 bits are kept as the port, so a field of 65616 yields 80.
      Port = ((int) SBSSHUtils.ReadLength(Buffer, 9 + (HostName == null ? 0 : HostName.length()), Size)) & 65535;
      OrigString = SBSSHUtils.ReadString(Buffer, 13 + (HostName == null ? 0 : HostName.length()), Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    
    Found = false;
    if (FTunnelList != null) 
    {
      for (int stop = FTunnelList.GetCount() - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        // Accepts only the first remote-forward tunnel whose ToPort and ToHost both match the
        // request.
        if ((FTunnelList.GetTunnels(index) instanceof TElRemotePortForwardSSHTunnel) && (((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(index)).TElRemotePortForwardSSHTunnel$ToPort$public$getter$612() == Port) && (SBUtils.CompareStr(((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(index)).GetToHost(), HostName) == 0)) 
        {
          TElSSHClientTunnelConnection[] tempObject0 = new TElSSHClientTunnelConnection[1];
          tempObject0[0] = Conn;
          // SSH1CreateServerClientChannel returns the new local channel number and hands the
          // connection back through the one-element array.
          int tempInt0 = SSH1CreateServerClientChannel(ServerChannel, index, tempObject0);
          Conn = tempObject0[0];
          ClientChannel = tempInt0;
          // The confirmation goes to the server before the tunnel's DoOpen handler runs.
          SSH1SendChannelOpenConfirmation(ServerChannel, ClientChannel);
          FTunnelList.GetTunnels(index).DoOpen(Conn);
          Found = true;
          break;
        }
      }
    }
    if (!Found) 
    {
      // Sent when FTunnelList is null, empty or has no match.
      SSH1SendChannelOpenFailure(ServerChannel);
    }
  }
  
  protected final void SSH1ParseServerChannelData(byte[] Buffer, int Size) 
  {
    byte[] Data;
    TElSSHClientTunnelConnection Conn;
    int ClientChannel;

    Data = new byte[0];
    try 
    {
      // Packet holds the local channel number at 1 and a length-prefixed data buffer at 5.
      ClientChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      Data = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    
    Conn = SSH1GetTunnelConnectionByLocalChannel(ClientChannel);
    // Data for an unknown local channel is treated as a protocol error and closes the whole
    // connection.
    if (Conn == null) 
    {
      DoError(6);
      CloseByError("Invalid packet");
    } 
    else 
    {
      Conn.DoData(Data);
    }
  }
  
  protected final void SSH1ParseServerChannelOpenConfirmation(byte[] Buffer, int Size) 
  {
    int ClientCh;
    int ServerCh;
    TElSSHClientTunnelConnection Conn;

    // Nine bytes cover the message byte plus the client and server channel numbers.
    if (Size >= 9) 
    {
      ClientCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
      ServerCh = SBSSHUtils.ReadLength(Buffer, 5, Size);
      Conn = SSH1GetTunnelConnectionByLocalChannel(ClientCh);
      if (Conn == null) 
      {
        DoError(6);
        CloseByError("Invalid packet");
      } 
      else 
      {
        // Stores the server's channel number before DoOpen, so handlers can send on the connection
        // right away.
        Conn.SetRemoteChannel(ServerCh);
        Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerChannelOpenFailure(byte[] Buffer, int Size) 
  {
    int Ch;
    TElSSHClientTunnelConnection Conn;

    if (Size >= 5) 
    {
      Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
      Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
      if (Conn == null) 
      {
        DoError(6);
        CloseByError("Invalid packet");
      } 
      else 
      {
        // The connection is removed from FChannels and from its tunnel's list before it is freed,
        // so neither list keeps a freed object.
        FChannels.remove(Conn);
        Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().remove(Conn);
        // The tunnel's error handler gets the connection's Data value, since the connection itself
        // is freed right after.
        Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoError(2, Conn.TElSSHTunnelConnection$Data$public$getter$354());
        
        Object[] tempObject0 = new Object[1];
        tempObject0[0] = Conn;
        SBUtils.FreeAndNil(tempObject0);
        Conn = (TElSSHClientTunnelConnection) tempObject0[0];
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerChannelClose(byte[] Buffer, int Size) 
  {
    int Ch;
    TElSSHClientTunnelConnection Conn;

    if (Size >= 5) 
    {
      Ch = SBSSHUtils.ReadLength(Buffer, 1, 4);
      Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
      if (Conn != null) 
      {
        // Close handling order: confirm to the server, notify the connection, release the channel,
        // then send our own close only if the local side has not already closed.
        SSH1SendChannelCloseConfirmation(Conn.GetRemoteChannel());
        Conn.DoClose(TSSHCloseType.ctReturn);
        SSH1CloseChannel(Conn.GetRemoteChannel(), false);
        if (Conn != null) 
        {
          if (!Conn.GetLocalChannelClosed()) 
          {
            SSH1SendChannelClose(Conn.GetRemoteChannel());
          }
        }
      } 
      else 
      {
        DoError(6);
        CloseByError("Invalid packet");
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerChannelCloseConfirmation(byte[] Buffer, int Size) 
  {
    int Ch;

    if (Size >= 5) 
    {
      Ch = SBSSHUtils.ReadLength(Buffer, 1, 4);
      // Channel release for a close confirmation is delegated to SSH1CloseChannel with its flag
      // set to true.
      SSH1CloseChannel(Ch, true);
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerAgentOpen(byte[] Buffer, int Size) 
  {
    int ServerChannel;
    TElSSHClientTunnelConnection Conn;
    boolean Found;
    int ClientChannel;

    Conn = null;
    if (Size >= 5) 
    {
      ServerChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      Found = false;
      if (FTunnelList != null) 
      {
        for (int stop = FTunnelList.GetCount() - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
        {
          // Any authentication-agent tunnel qualifies; the first one in the list takes the
          // request.
          if (FTunnelList.GetTunnels(index) instanceof TElAuthenticationAgentSSHTunnel) 
          {
            TElSSHClientTunnelConnection[] tempObject0 = new TElSSHClientTunnelConnection[1];
            tempObject0[0] = Conn;
            int tempInt0 = SSH1CreateServerClientChannel(ServerChannel, index, tempObject0);
            Conn = tempObject0[0];
            ClientChannel = tempInt0;
            SSH1SendChannelOpenConfirmation(ServerChannel, ClientChannel);
            FTunnelList.GetTunnels(index).DoOpen(Conn);
            Found = true;
            break;
          }
        }
      }
      if (!Found) 
      {
        SSH1SendChannelOpenFailure(ServerChannel);
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerX11Open(byte[] Buffer, int Size) 
  {
    byte[] Orig;
    TElSSHClientTunnelConnection Conn;
    int ServerChannel;
    boolean Found;
    int ClientChannel;

    Orig = new byte[0];
    Conn = null;
    try 
    {
      ServerChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      // The originator buffer is parsed only to validate the packet; the first X11 tunnel in the
      // list takes the request.
      Orig = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    Found = false;
    if (FTunnelList != null) 
    {
      for (int stop = FTunnelList.GetCount() - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        if (FTunnelList.GetTunnels(index) instanceof TElX11ForwardSSHTunnel) 
        {
          TElSSHClientTunnelConnection[] tempObject0 = new TElSSHClientTunnelConnection[1];
          tempObject0[0] = Conn;
          int tempInt0 = SSH1CreateServerClientChannel(ServerChannel, index, tempObject0);
          Conn = tempObject0[0];
          ClientChannel = tempInt0;
          SSH1SendChannelOpenConfirmation(ServerChannel, ClientChannel);
          FTunnelList.GetTunnels(index).DoOpen(Conn);
          Found = true;
          break;
        }
      }
    }
    if (!Found) 
    {
      SSH1SendChannelOpenFailure(ServerChannel);
    }
  }
  
  protected final void SSH1ParseServerDebug(byte[] Buffer, int Size) 
  {
    byte[] DebugStr;

    DebugStr = new byte[0];
    try 
    {
      // Debug text is a length-prefixed buffer right after the message byte.
      DebugStr = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    DoDataDebug(DebugStr);
  }
  
  protected final void SSH1SendOnTransportLayer(int Size) 
  {
    int TotalLen;
    int PaddingLen;
    int CheckSum;
    int J;
    
    byte[] LTmpBuf;
    LTmpBuf = new byte[0];
    
    FSSH1ClientLastMessage = (int) (FOutBuffer[16] & 255);
    
    if (FUseCompression) 
    {
      try 
      {
        // The payload is copied out first because SSH1CompressPacket writes its output back into
        // FOutBuffer at offset 16 and returns the new size.
        LTmpBuf = (byte []) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size], false, true);
        SBUtils.Move(FOutBuffer, 16, LTmpBuf, 0, Size);
        byte[][] tempObject0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempObject0, 0);
        tempObject0[0] = FOutBuffer;
        int[] tempObjectOut0 = new int[1];
        tempObjectOut0[0] = Size;
        SSH1CompressPacket(LTmpBuf, tempObject0, 16, tempObjectOut0);
        FOutBuffer = tempObject0[0];
        Size = tempObjectOut0[0];
      } 
      catch (Throwable e) 
      {
        DoError(106);
        CloseByError(e.getMessage());
        return;
      } 
    }
    
    TotalLen = Size + 4;
    // PaddingLen is always 1 to 8: with Size 10, TotalLen is 14 and padding is 2, and with Size 4,
    // TotalLen is 8 and padding is a full 8 bytes.
    PaddingLen = 8 - (TotalLen) % (8);
    
    // padding is written in front of the payload: zeros before encryption starts, random bytes afterwards
    if (FSSH1State.fpcOrdinal() != 1) 
    {
      for (int stop = PaddingLen - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        FOutBuffer[15 - index] = 0;
      }
    } 
    else 
    {
      for (int stop = PaddingLen - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        FOutBuffer[15 - index] = (byte) (SBRandom.SBRndGenerate(256) & 255);
      }
    } 
    
    // The CRC covers padding and payload, which start at 16 - PaddingLen, and is stored right
    // after the payload.
    CheckSum = SBCRC.CRC32(FOutBuffer, 16 - PaddingLen, Size + PaddingLen);
    
    // byte-swap to big-endian order
    J = (int) CheckSum;
    J = (J << 24) & 0xff000000 | (J << 8) & 16711680 |
    (J >>> 24) & 255 | (J >>> 8) & 65280;
    SBUtils.Move(SBUtils.GetBytes32(J), 0, FOutBuffer, Size + 16, 4);
    
    if (FSSH1State.fpcOrdinal() == 1) 
    {
      // Padding, payload and CRC are encrypted together in a temporary copy, then copied back in
      // place; the length prefix stays in clear.
      LTmpBuf = (byte []) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[TotalLen + PaddingLen], false, true);
      SBUtils.Move(FOutBuffer, 16 - PaddingLen, LTmpBuf, 0, TotalLen + PaddingLen);
      byte[][] tempObject1 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempObject1, 0);
      tempObject1[0] = LTmpBuf;
      SSH1EncryptPacket(LTmpBuf, tempObject1, TotalLen + PaddingLen);
      LTmpBuf = tempObject1[0];
      SBUtils.Move(LTmpBuf, 0, FOutBuffer, 16 - PaddingLen, TotalLen + PaddingLen);
    } 
    
    // The length field holds TotalLen, payload plus CRC, excluding padding, and goes in the 4
    // bytes before the padding.
    J = (int) TotalLen;
    J = (J << 24) & 0xff000000 | (J << 8) & 16711680 |
    (J >>> 24) & 255 | (J >>> 8) & 65280;
    SBUtils.Move(SBUtils.GetBytes32(J), 0, FOutBuffer, 16 - PaddingLen - 4, 4);
    
    // With Size 10 the frame runs from offset 10 to 29: length at 10, padding at 14, payload at
    // 16, CRC at 26, so 20 bytes are sent.
    LTmpBuf = (byte []) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[TotalLen + PaddingLen + 4], false, true);
    SBUtils.Move(FOutBuffer, 16 - PaddingLen - 4, LTmpBuf, 0, TotalLen + PaddingLen + 4);
    DoSend(LTmpBuf, TotalLen + PaddingLen + 4);
  }


/*
 * Builds and sends the client's SSH-1 messages. Each method writes a one-byte message type at
 * offset 16 of the shared FOutBuffer, lays out the payload from offset 17, and passes the payload
 * length, counted from the type byte, to SSH1SendOnTransportLayer. Multi-byte integers are written
 * either by SBSSHUtils.WriteUINT32 or by byte-reversing an int before SBUtils.GetBytes32. Every
 * sender reuses the same FOutBuffer region, so each message must be handed to
 * SSH1SendOnTransportLayer before the next is built. SSH1SendSessionKey is the step that moves
 * FSSH1State to stEncrypted; the other senders read the user name, password, tunnel list and
 * compression level from inherited fields.
 */

	/**
	 * Sends the session key. The 32-byte key, with its first half XORed with the session ID, is
	 * RSA-encrypted with both the host and server keys, then sent with the cipher byte, the server
	 * cookie and the client flags.
	 */
	protected final void SSH1SendSessionKey() 
	{
		byte[] SessionKey = new byte[32];
	    byte[] Buffer = new byte[0];
        byte[] NextBuffer = new byte[0];
        // Starts at -1 so the pre-increment in the do-while visits indices 0 through 15 exactly
        // once.
        int count = 0;
		count--;
		// the first 16 bytes of the session key are XORed with the session ID
		do
		{
	        ++count;
            SessionKey[count] = (byte)(
	            ((int)(FSSH1Params.SessionID[count]) & 0xff)
	            ^ ((int)(FSSH1Params.SessionKey[count]) & 0xff));
		} while (!(count == 15));
		// Bytes 16 to 31 of the session key are copied unchanged.
		SBUtils.Move(FSSH1Params.SessionKey, 16, SessionKey, 16, 16);
		// encrypt with the smaller key first, then with the larger one
		if(!SBMath.LGreater(FSSH1HostRSAParams.Modulus, FSSH1ServerRSAParams.Modulus)) {
			count = 4096;
			// Each encryption gets a 4096-byte output array, with its capacity passed in a
			// one-element int array. The call writes back the array and the number of bytes used,
			// and the array is then trimmed to that count.
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[4096], false, true);
			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			byte[][] outRef = outHolder;
			outRef[0] = Buffer;
			int[] outSize = new int[1];
			outSize[0] = count;
			SSH1EncryptWithHostRSAKey(SessionKey, outRef, outSize);
			Buffer = outRef[0];
			count = outSize[0];
			// The trim matters because the next encryption and the length fields below take the
			// whole array length as the data size.
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[count], false, true);
			count = 4096;
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[4096], false, true);
			byte[][] nextHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(nextHolder, 0);
			byte[][] nextRef = nextHolder;
			nextRef[0] = NextBuffer;
			int[] nextSize = new int[1];
			nextSize[0] = count;
			SSH1EncryptWithServerRSAKey(Buffer, nextRef, nextSize);
			NextBuffer = nextRef[0];
			count = nextSize[0];
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[count], false, true);
		}
		else {
			// Here the server key is applied first and the host key second, the mirror of the
			// branch above.
			count = 4096;
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[4096], false, true);
			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			byte[][] outRef = outHolder;
			outRef[0] = Buffer;
			int[] outSize = new int[1];
			outSize[0] = count;
			SSH1EncryptWithServerRSAKey(SessionKey, outRef, outSize);
			Buffer = outRef[0];
			count = outSize[0];
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[count], false, true);
			count = 4096;
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[4096], false, true);
			byte[][] nextHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(nextHolder, 0);
			byte[][] nextRef = nextHolder;
			nextRef[0] = NextBuffer;
			int[] nextSize = new int[1];
			nextSize[0] = count;
			SSH1EncryptWithHostRSAKey(Buffer, nextRef, nextSize);
			NextBuffer = nextRef[0];
			count = nextSize[0];
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[count], false, true);

		}
		int pos = 16;
		FOutBuffer[pos] = 3;
		// Field order after the type byte is cipher (1 byte), server cookie (8), ciphertext bit
		// count (2), ciphertext, then flags (4).
		int cipher = (int)FSSH1Params.Cipher & 0xff;
		FOutBuffer[pos + 1] = (byte)cipher;
		SBUtils.Move(FServerCookie, 0, FOutBuffer, pos + 2, 8);
		// The bit count is the ciphertext length times eight, written as a big-endian 16-bit
		// value; for 256 bytes, 2048 gives 0x08 then 0x00.
		FOutBuffer[pos + 10] = (byte)((((((NextBuffer != null ? NextBuffer.length : 0)) << 3) >>> 8) & 0xff));
		FOutBuffer[pos + 11] = (byte)((((((NextBuffer != null ? NextBuffer.length : 0)) << 3) & 0xff) & 0xff));
		SBUtils.Move(NextBuffer, 0, FOutBuffer, pos + 12, ((NextBuffer != null ? NextBuffer.length : 0)));
    // The flags go out big-endian right after the ciphertext, at offset 28 plus its length.
    int ClientFlags = 3;
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 2] = (byte)((ClientFlags >>> 24) & 0xff);
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 3] = (byte)(ClientFlags >>> 16);
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 4] = (byte)(ClientFlags >>> 8);
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 5] = (byte)ClientFlags;
		// The length is 16 fixed bytes (type, cipher, cookie, bit count, flags) plus the
		// ciphertext; 256 bytes of ciphertext gives 272.
		SSH1SendOnTransportLayer(((NextBuffer != null ? NextBuffer.length : 0)) + 10 + 6);
		// The state changes only after the send call, so this message is built and handed over
		// under the earlier state.
		FSSH1State = TSSH1State.stEncrypted;
	}

	/**
	 * Sends the user name as a 4-byte length followed by its bytes; the length passed is the name
	 * length plus the type and length bytes.
	 */
	protected final void SSH1SendUser() 
	{
		byte[] userNameBytes = new byte[0];
        FOutBuffer[16] = 4;
		userNameBytes = SBUtils.BytesOfString(FUserName);
        int len = ((userNameBytes != null ? userNameBytes.length : 0));
		// Reverses the byte order of len before GetBytes32 writes it, so 5, held as 0x00000005,
		// becomes 0x05000000. The same swap recurs in the senders below.
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(userNameBytes, 0, FOutBuffer, 21, ((userNameBytes != null ? userNameBytes.length : 0)));
        SSH1SendOnTransportLayer(((userNameBytes != null ? userNameBytes.length : 0)) + 5);
	}

	/**
	 * Sends FPassword the way SSH1SendUser sends the name: type byte, byte-swapped length, then
	 * the bytes.
	 */
	protected final void SSH1SendAuthPassword()
	{
		byte[] passBytes = new byte[0];
		FOutBuffer[16] = 9;
		passBytes = SBUtils.BytesOfString(FPassword);
        int len = ((passBytes != null ? passBytes.length : 0));
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
        SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
        SBUtils.Move(passBytes, 0, FOutBuffer, 21, ((passBytes != null ? passBytes.length : 0)));
		SSH1SendOnTransportLayer(((passBytes != null ? passBytes.length : 0)) + 5);
	}

	/**
	 * Sends the RSA modulus for key authentication, preceded by its size in bits as a big-endian
	 * 16-bit value.
	 */
	protected final void SSH1SendAuthRSA(byte[] Modulus, int ModulusSize) 
	{
		byte[] sizeBytes = new byte[0];
		FOutBuffer[16] = 6;
		sizeBytes = (byte[])system.fpc_setlength_dynarr_generic(sizeBytes, new byte[2], false, true);
		// ModulusSize is in bytes. The high byte of ModulusSize*8 is ModulusSize >>> 5 and the low
		// byte is (ModulusSize << 3) & 0xff, so 128 bytes gives 0x04, 0x00 for 1024 bits.
		sizeBytes[0] = (byte)((ModulusSize >>> 5) & 0xff);
		sizeBytes[1] = (byte)(((ModulusSize << 3) & 0xff) & 0xff);
		SBUtils.Move(sizeBytes, 0, FOutBuffer, 17, 2);
		SBUtils.Move(Modulus, 0, FOutBuffer, 19, ModulusSize);
		// One type byte, two size bytes, then the modulus.
		SSH1SendOnTransportLayer(ModulusSize + 3);
	}

	/**
	 * Sends exactly 16 bytes from the start of Buffer whatever Size holds, so Buffer must have at
	 * least 16 bytes.
	 */
	protected final void SSH1SendAuthRSAResponse(byte[] Buffer, int Size)
	{
		FOutBuffer[16] = 8;
		SBUtils.Move(Buffer, 0, FOutBuffer, 17, 16);
		SSH1SendOnTransportLayer(17);
	}

	/**
	 * Sends FUserName as a length-prefixed string built with WriteUINT32 and SBConcatBuffers; the
	 * length passed adds one for the type byte.
	 */
	protected final void SSH1SendAuthRhosts()
	{
		byte[] payload = new byte[0];
		byte[] userNameBytes = new byte[0];
		FOutBuffer[16] = 5;
		userNameBytes = SBUtils.BytesOfString(FUserName);
		payload = SBUtils.SBConcatBuffers(SBSSHUtils.WriteUINT32(((userNameBytes != null ? userNameBytes.length : 0))), userNameBytes);
		SBUtils.Move(payload, 0, FOutBuffer, 17, ((payload != null ? payload.length : 0)));
		SSH1SendOnTransportLayer(((payload != null ? payload.length : 0)) + 1);
	}

	/**
	 * Carries no payload, only the type byte.
	 */
	protected final void SSH1SendAuthTIS() 
	{
		FOutBuffer[16] = 39;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Uses FClientUserName, not FUserName, together with the key's exponent and modulus.
	 */
	protected final void SSH1SendAuthRhostsRSA(byte[] Modulus, int ModulusSize, byte[] Exponent, int ExponentSize) 
	{
		byte[] modulusBits = new byte[0];
		byte[] userLen = new byte[0];
		byte[] userNameField = new byte[0];
		byte[] bitCountField = new byte[0];
		byte[] exponentField = new byte[0];
		byte[] userNameBytes = new byte[0];
    FOutBuffer[16] = 35;
		userNameBytes = SBUtils.BytesOfString(FClientUserName);
		userLen = SBSSHUtils.WriteUINT32(((userNameBytes != null ? userNameBytes.length : 0)));
		modulusBits = SBSSHUtils.WriteBitCount(Modulus, ModulusSize);
    // Rebuilds the bit count from the first two bytes of the WriteBitCount output, read
    // big-endian; 0x04, 0x00 gives 1024, which WriteUINT32 then widens to four bytes.
    int hi = (((int)modulusBits[0]) & 255) << 8;
    int bits = (((int)modulusBits[1]) & 255) | hi;
		userNameField = userNameBytes;
		bitCountField = SBSSHUtils.WriteUINT32(bits);
		exponentField = SBSSHUtils.WriteBitCount(Exponent, ExponentSize);
    SBUtils.Move(userLen, 0, FOutBuffer, 17, ((userLen != null ? userLen.length : 0)));
    SBUtils.Move(userNameField, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)), ((userNameField != null ? userNameField.length : 0)));
    SBUtils.Move(bitCountField, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ((userNameField != null ? userNameField.length : 0)), ((bitCountField != null ? bitCountField.length : 0)));
    SBUtils.Move(exponentField, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ((userNameField != null ? userNameField.length : 0)) + ((bitCountField != null ? bitCountField.length : 0)), ((exponentField != null ? exponentField.length : 0)));
    SBUtils.Move(Exponent, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)), ExponentSize);
    SBUtils.Move(modulusBits, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ExponentSize, ((modulusBits != null ? modulusBits.length : 0)));
    SBUtils.Move(Modulus, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ExponentSize + 2, ModulusSize);
    SSH1SendOnTransportLayer(1 + ((userLen != null ? userLen.length : 0)) + ExponentSize + 2 + ModulusSize);
	}

	/**
	 * Requests a pseudo-terminal. The terminal type comes from the tunnel's TElTerminalInfo when
	 * one is found, and is vt100 otherwise.
	 */
	protected final void SSH1SendRequestPty() 
	{
		byte[] ptyName = new byte[0];
		byte[] modes = new byte[0];
		byte[] ptyLenField = new byte[0];
		TElTerminalInfo TermInfo = null;
		int rows = 0;
		int cols = 0;
		int pixelWidth = 0;
		int pixelHeight = 0;
		// Needs both a matching session type and a non-negative tunnel index; otherwise TermInfo
		// stays null.
		if(FSSH1SessionType == 1 && FSSH1ShellTunnelIndex >= 0) {
			TermInfo = ((TElShellSSHTunnel)FTunnelList.GetTunnels(FSSH1ShellTunnelIndex)).GetTerminalInfo();
		}
		else if(FSSH1SessionType == 2 && FSSH1ShellTunnelIndex >= 0) {
			TermInfo = ((TElCommandSSHTunnel)FTunnelList.GetTunnels(FSSH1ShellTunnelIndex)).GetTerminalInfo();
		}
		if(TermInfo == null) {
			ptyName = SBUtils.BytesOfString("vt100");
		}
		else {
			ptyName = SBUtils.BytesOfString(TermInfo.GetTerminalType());
		}
		// Builds a length-prefixed name by writing the 4-byte length and appending the name after
		// it. ptyName is then resized and overwritten with that combined array, so its length
		// below includes the prefix; for vt100 it becomes 9 bytes.
		ptyLenField = SBSSHUtils.WriteUINT32(((ptyName != null ? ptyName.length : 0)));
		int oldLen = ((ptyLenField != null ? ptyLenField.length : 0));
		ptyLenField = (byte[])system.fpc_setlength_dynarr_generic(ptyLenField, new byte[oldLen + ((ptyName != null ? ptyName.length : 0))], false, true);
		SBUtils.Move(ptyName, 0, ptyLenField, oldLen, ((ptyName != null ? ptyName.length : 0)));
		ptyName = (byte[])system.fpc_setlength_dynarr_generic(ptyName, new byte[((ptyLenField != null ? ptyLenField.length : 0))], false, true);
		SBUtils.Move(ptyLenField, 0, ptyName, 0, ((ptyName != null ? ptyName.length : 0)));
		// 24 rows and 80 columns, already byte-swapped
		rows = 24 << 24;
		cols = 80 << 24;
		// SSH1EncodePtyModes receives TermInfo even when it is null.
		modes = SSH1EncodePtyModes(TermInfo);
		FOutBuffer[16] = 10;
		// The layout from offset 17 is the prefixed name, then rows, columns, pixel width and
		// pixel height (4 bytes each), then the encoded modes.
		SBUtils.Move(ptyName, 0, FOutBuffer, 17, ((ptyName != null ? ptyName.length : 0)));
		SBUtils.Move(SBUtils.GetBytes32(rows), 0, FOutBuffer, 17 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(SBUtils.GetBytes32(cols), 0, FOutBuffer, 21 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(SBUtils.GetBytes32(pixelWidth), 0, FOutBuffer, 25 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(SBUtils.GetBytes32(pixelHeight), 0, FOutBuffer, 29 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(modes, 0, FOutBuffer, 33 + ((ptyName != null ? ptyName.length : 0)), ((modes != null ? modes.length : 0)));
		SSH1SendOnTransportLayer(17 + ((ptyName != null ? ptyName.length : 0)) + ((modes != null ? modes.length : 0)));
	}

	/**
	 * Type byte only, with no payload.
	 */
	protected final void SSH1SendExecShell()
	{
		FOutBuffer[16] = 12;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Sends FCompressionLevel as the four bytes written by WriteUINT32.
	 */
	protected final void SSH1SendRequestCompression()
	{
		byte[] levelBytes = new byte[0];
		levelBytes = SBSSHUtils.WriteUINT32(FCompressionLevel);
		FOutBuffer[16] = 37;
		SBUtils.Move(levelBytes, 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

	/**
	 * Type byte only.
	 */
	protected final void SSH1SendExitConfirmation() 
	{
		FOutBuffer[16] = 33;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Sends Cmd as a byte-swapped 4-byte length plus its bytes; a null Cmd is counted as length
	 * zero.
	 */
	protected final void SSH1SendExecCmd(byte[] Cmd) 
	{
		FOutBuffer[16] = 13;
		int len = ((Cmd != null ? Cmd.length : 0));
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(Cmd, 0, FOutBuffer, 21, ((Cmd != null ? Cmd.length : 0)));
		SSH1SendOnTransportLayer(((Cmd != null ? Cmd.length : 0)) + 5);
	}

	/**
	 * Sends Size bytes of Buffer starting at Offset, after a byte-swapped 4-byte length; the
	 * caller must keep Offset+Size within Buffer.
	 */
	protected final void SSH1SendStdinData(byte[] Buffer, int Offset, int Size) 
	{
		FOutBuffer[16] = 16;
		int len = Size;
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(Buffer, Offset, FOutBuffer, 21, Size);
    SSH1SendOnTransportLayer(Size + 5);
	}

	/**
	 * Sends the reason as a byte-swapped length plus its bytes, with five bytes of overhead like
	 * the other string messages.
	 */
	protected final void SSH1SendDisconnect(byte[] ReasonLine)
	{
		FOutBuffer[16] = 1;
		int len = ((ReasonLine != null ? ReasonLine.length : 0));
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(ReasonLine, 0, FOutBuffer, 21, ((ReasonLine != null ? ReasonLine.length : 0)));
		SSH1SendOnTransportLayer(((ReasonLine != null ? ReasonLine.length : 0)) + 5);
	}

	/**
	 * Fields are the remote port, the host string from WriteString, then the port, packed back to
	 * back after the type byte.
	 */
	protected final void SSH1SendPortForwardRequest(short remotePortShort, String Host, short portShort) 
	{
		// Masking to unsigned restores ports above 32767 that arrive negative in a short:
		// (short)50000 is -15536 and becomes 50000.
		int RemotePort = remotePortShort & 0xffff;
		int Port = portShort & 0xffff;
		byte[] remotePortBytes = new byte[0];
		byte[] hostBytes = new byte[0];
		byte[] portBytes = new byte[0];
		FOutBuffer[16] = 28;
		remotePortBytes = SBSSHUtils.WriteUINT32(RemotePort);
		hostBytes = SBSSHUtils.WriteString(SBUtils.BytesOfString(Host), false);
		portBytes = SBSSHUtils.WriteUINT32(Port);
    SBUtils.Move(remotePortBytes, 0, FOutBuffer, 17, ((remotePortBytes != null ? remotePortBytes.length : 0)));
    SBUtils.Move(hostBytes, 0, FOutBuffer, 17 + ((remotePortBytes != null ? remotePortBytes.length : 0)), ((hostBytes != null ? hostBytes.length : 0)));
    SBUtils.Move(portBytes, 0, FOutBuffer, 17 + ((remotePortBytes != null ? remotePortBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)), ((portBytes != null ? portBytes.length : 0)));
    // The length is the type byte plus the actual size of each of the three fields, so a longer
    // host name makes it larger.
    SSH1SendOnTransportLayer(1 + ((remotePortBytes != null ? remotePortBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)) + ((portBytes != null ? portBytes.length : 0)));
	}

	/**
	 * Writes the local channel, host string, port and originator string back to back after the
	 * type byte.
	 */
	protected final void SSH1SendPortOpen(int LocalChannel, String Host, short portShort, byte[] OriginatorString) 
	{
		int Port = portShort & 0xffff;
		byte[] channelBytes = new byte[0];
		byte[] hostBytes = new byte[0];
		byte[] portBytes = new byte[0];
		byte[] originBytes = new byte[0];
    FOutBuffer[16] = 29;
		channelBytes = SBSSHUtils.WriteUINT32(LocalChannel);
		hostBytes = SBSSHUtils.WriteString(SBUtils.BytesOfString(Host), false);
		portBytes = SBSSHUtils.WriteUINT32(Port);
		originBytes = SBSSHUtils.WriteString(OriginatorString, false);
    SBUtils.Move(channelBytes, 0, FOutBuffer, 17, ((channelBytes != null ? channelBytes.length : 0)));
    SBUtils.Move(hostBytes, 0, FOutBuffer, 17 + ((channelBytes != null ? channelBytes.length : 0)), ((hostBytes != null ? hostBytes.length : 0)));
    SBUtils.Move(portBytes, 0, FOutBuffer, 17 + ((channelBytes != null ? channelBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)), ((portBytes != null ? portBytes.length : 0)));
    SBUtils.Move(originBytes, 0, FOutBuffer, 17 + ((channelBytes != null ? channelBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)) + ((portBytes != null ? portBytes.length : 0)), ((originBytes != null ? originBytes.length : 0)));
    SSH1SendOnTransportLayer(1 + ((channelBytes != null ? channelBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)) + ((portBytes != null ? portBytes.length : 0)) + ((originBytes != null ? originBytes.length : 0)));
	}

	protected final void SSH1SendEOF()
	{
		FOutBuffer[16] = 19;
		SSH1SendOnTransportLayer(1);
	}

	protected final void SSH1SendAgentRequestForwarding()
	{
		FOutBuffer[16] = 30;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Writes the server's channel first, then the client's.
	 */
	protected final void SSH1SendChannelOpenConfirmation(int ServerChannel, int ClientChannel) 
	{
		byte[] serverChannelBytes = new byte[0];
		byte[] clientChannelBytes = new byte[0];
		FOutBuffer[16] = 21;
		serverChannelBytes = SBSSHUtils.WriteUINT32(ServerChannel);
		clientChannelBytes = SBSSHUtils.WriteUINT32(ClientChannel);
    SBUtils.Move(serverChannelBytes, 0, FOutBuffer, 17, ((serverChannelBytes != null ? serverChannelBytes.length : 0)));
    SBUtils.Move(clientChannelBytes, 0, FOutBuffer, 17 + ((serverChannelBytes != null ? serverChannelBytes.length : 0)), ((clientChannelBytes != null ? clientChannelBytes.length : 0)));
    SSH1SendOnTransportLayer(1 + ((serverChannelBytes != null ? serverChannelBytes.length : 0)) + ((clientChannelBytes != null ? clientChannelBytes.length : 0)));
	}

	/**
	 * Sends only the byte-swapped server channel number after the type byte.
	 */
	protected final void SSH1SendChannelOpenFailure(int ServerChannel) 
	{
		FOutBuffer[16] = 22;
		int channel = ServerChannel;
		channel = ((channel << 24) & 0xff000000) | ((channel << 8) & 0x00ff0000) | (channel >>> 24 | ((channel >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(channel), 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

	/**
	 * Puts the channel at offset 17, the length at 21 and the data at 25, giving nine bytes of
	 * overhead with the type byte. Exactly four bytes of each WriteUINT32 result are copied.
	 */
	protected final void SSH1SendChannelData(int ServerChannel, byte[] Buffer, int Offset, int Size) 
	{
		byte[] channelBytes = new byte[0];
		byte[] sizeBytes = new byte[0];
    FOutBuffer[16] = 23;
		channelBytes = SBSSHUtils.WriteUINT32(ServerChannel);
		sizeBytes = SBSSHUtils.WriteUINT32(Size);
    SBUtils.Move(channelBytes, 0, FOutBuffer, 17, 4);
    SBUtils.Move(sizeBytes, 0, FOutBuffer, 21, 4);
    SBUtils.Move(Buffer, Offset, FOutBuffer, 25, Size);
    SSH1SendOnTransportLayer(Size + 9);
	}

	/**
	 * Same layout as SSH1SendChannelOpenFailure, with a different type byte.
	 */
	protected final void SSH1SendChannelClose(int ServerChannel) 
	{
		FOutBuffer[16] = 24;
		int channel = ServerChannel;
		channel = ((channel << 24) & 0xff000000) | ((channel << 8) & 0x00ff0000) | (channel >>> 24 | ((channel >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(channel), 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

	/**
	 * Sends the byte-swapped channel number after the type byte, five bytes in all.
	 */
	protected final void SSH1SendChannelCloseConfirmation(int ServerChannel) 
	{
		FOutBuffer[16] = 25;
		int channel = ServerChannel;
		channel = ((channel << 24) & 0xff000000) | ((channel << 8) & 0x00ff0000) | ((channel >>> 24) | ((channel >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(channel), 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}


/*
 * Drives the client side of an SSH-1 session after the key exchange: choosing and retrying
 * authentication methods, requesting compression and a pty, setting up the listed forwarding
 * tunnels one by one, and finally starting a shell or command. Each step sends one request, and a
 * matching *Allowed or *Allocated callback, driven by the server's reply, resumes the chain.
 * FLastAuthMask, FLastKeyIndex and FLastTunnelIndex record where the chain paused so a refusal can
 * move to the next candidate. It also encrypts with the server or host RSA public key, reporting
 * the needed output size when the caller's buffer is too small.
 */


  /**
   * Remote channel -1 marks the shell or command connection that SSH1EstablishTunneling creates,
   * so its data goes out as stdin data rather than as channel data.
   */
  protected final void SSH1SendTunnelData(int RemoteChannel, byte[] Buffer, int Offset, int Size)
    {
    if (RemoteChannel != -1)
        SSH1SendChannelData(RemoteChannel, Buffer, Offset, Size);
    else
        SSH1SendStdinData(Buffer, Offset, Size);
    }


  /**
   * Builds the message in FOutBuffer: a type byte at index 16, then a length-prefixed protocol
   * name, a length-prefixed display string and a 4-byte screen value, each placed right after the
   * previous one.
   */
  protected final void SSH1SendX11RequestForwarding()
    {
    byte[] Proto = new byte[0];
    byte[] Display = new byte[0];
    byte[] ProtoSize = new byte[0];
    byte[] DisplaySize = new byte[0];
    byte[] Screen = new byte[0];
    FOutBuffer[16] = (byte)(34);
    // Protocol and display text and the screen number are fixed here, not taken from the tunnel.
    Proto = SBUtils.BytesOfString("MIT-MAGIC-COOKIE-1");
    ProtoSize = SBSSHUtils.WriteUINT32((Proto != null ?Proto.length : 0));
    Display = SBUtils.BytesOfString("abcd");
    DisplaySize = SBSSHUtils.WriteUINT32((Display != null ?Display.length : 0));
    Screen = SBSSHUtils.WriteUINT32(150);
    SBUtils.Move(ProtoSize, 0, FOutBuffer, 0 + (1 + 16), (ProtoSize != null ?ProtoSize.length : 0));
    SBUtils.Move(Proto, 0, FOutBuffer, 0 + (1 + 16) + (ProtoSize != null ?ProtoSize.length : 0), (Proto != null ?Proto.length : 0));
    SBUtils.Move(DisplaySize, 0, FOutBuffer, 0 + (1 + 16) + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0), (DisplaySize != null ?DisplaySize.length : 0));
    SBUtils.Move(Display, 0, FOutBuffer, 0 + ( 0 + 0) + 1 + (16) + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0) + (DisplaySize != null ?DisplaySize.length : 0), (Display != null ?Display.length : 0));
    SBUtils.Move(Screen, 0, FOutBuffer, 0 + ( 0 + 0) + ( 0 + 0) + 1 + (16) + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0) + (DisplaySize != null ?DisplaySize.length : 0) + (Display != null ?Display.length : 0), (Screen != null ?Screen.length : 0));
    // The length passed counts the type byte plus the payload, not the 16 bytes before it,
    // matching SSH1SendWindowSize's 16 + 1.
    SSH1SendOnTransportLayer(0 + ( 0 + 0) + ( 0 + 0) + 1 + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0) + (DisplaySize != null ?DisplaySize.length : 0) + (Display != null ?Display.length : 0) + (Screen != null ?Screen.length : 0));
    }


  /**
   * Writes the type byte at index 16, then Rows, Cols, Width and Height as big-endian 32-bit
   * values at offsets 17, 21, 25 and 29, for 17 bytes in all.
   */
  protected final void SSH1SendWindowSize(int Rows, int Cols, int Width, int Height)
    {
    FOutBuffer[16] = (byte)(11);
    FOutBuffer[0 + ( 0 + 1) + 16] = (byte)((Rows >>> 24) & 0xff);
    FOutBuffer[1 + ( 0 + 1) + 16] = (byte)((Rows >>> 16) & 0xff);
    FOutBuffer[2 + ( 0 + 1) + 16] = (byte)((Rows >>> 8) & 0xff);
    FOutBuffer[3 + ( 0 + 1) + 16] = (byte)((Rows) & 0xff);
    FOutBuffer[0 + ( 4 + 1) + 16] = (byte)((Cols >>> 24) & 0xff);
    FOutBuffer[1 + ( 4 + 1) + 16] = (byte)((Cols >>> 16) & 0xff);
    FOutBuffer[2 + ( 4 + 1) + 16] = (byte)((Cols >>> 8) & 0xff);
    FOutBuffer[3 + ( 4 + 1) + 16] = (byte)((Cols) & 0xff);
    FOutBuffer[0 + ( 8 + 1) + 16] = (byte)((Width >>> 24) & 0xff);
    FOutBuffer[1 + ( 8 + 1) + 16] = (byte)((Width >>> 16) & 0xff);
    FOutBuffer[2 + ( 8 + 1) + 16] = (byte)((Width >>> 8) & 0xff);
    FOutBuffer[3 + ( 8 + 1) + 16] = (byte)((Width) & 0xff);
    FOutBuffer[0 + ( 12 + 1) + 16] = (byte)((Height >>> 24) & 0xff);
    FOutBuffer[1 + ( 12 + 1) + 16] = (byte)((Height >>> 16) & 0xff);
    FOutBuffer[2 + ( 12 + 1) + 16] = (byte)((Height >>> 8) & 0xff);
    FOutBuffer[3 + ( 12 + 1) + 16] = (byte)((Height) & 0xff);
    SSH1SendOnTransportLayer(16 + 1);
    }


  protected final void SSH1StartClientAuthentication()
    {
    // Starts with every method enabled in the configured mask; later refusals continue from
    // FLastAuthMask.
    SSH1ContinueClientAuthentication(FSSH1Params.Auth);
    }


  // Tries the remaining methods in turn: rhosts, RSA, password, rhosts-RSA
  protected final void SSH1ContinueClientAuthentication(int AuthMask)
    {
    // Each branch clears its own bit into FLastAuthMask before sending, so a refusal callback
    // resumes with only the untried methods. Example: mask 0x06 tries RSA and stores 0x04, so once
    // RSA fails, password is tried next.
    if ((AuthMask & 0x01) != 0)
      {
      FLastAuthMask = (int)(AuthMask & (~(1)));
      SSH1SendAuthRhosts();
      }
    else
      if ((AuthMask & 0x02) != 0)
        {
        // FCurrentRSAAuth records which RSA flavour (bit 2 or 8) is in progress.
        FCurrentRSAAuth = 2;
        FLastAuthMask = (int)(AuthMask & (~(2)));
        SSH1EstablishAuthRSA(0);
        }
      else
        if ((AuthMask & 0x04) != 0)
          {
          FLastAuthMask = (int)(AuthMask & (~(4)));
          SSH1SendAuthPassword();
          }
        else
          if ((AuthMask & 0x08) != 0)
            {
            FCurrentRSAAuth = 8;
            FLastAuthMask = (int)(AuthMask & (~(8)));
            SSH1EstablishAuthRhostsRSA(0);
            }
          else
            {
            // Reached when no bits remain, so the connection is closed with an error.
            DoError(10);
            CloseByError("Authentication failed");
            }
    }


  protected final void SSH1LoginCompleted()
    {
    // The success event fires only when a handler is assigned.
    if (((TNotifyEvent) FOnAuthenticationSuccess).method.code != null)
        ((TNotifyEvent) FOnAuthenticationSuccess).invoke(this);
    FSSH1ShellTunnelIndex = -1;
    FSSH1SessionType = 3;
    // The first shell or command tunnel in list order wins, and the scan stops there. Later ones
    // are ignored for the session type.
    if (FTunnelList != null)
      for (int i = 0, stop_ = FTunnelList.GetCount() - 1; i <= stop_; i += 1)
        if ((FTunnelList.GetTunnels(i) instanceof TElShellSSHTunnel))
          {
          FSSH1SessionType = 1;
          FSSH1ShellTunnelIndex = (int)(i);
          break;
          }
        else
          if ((FTunnelList.GetTunnels(i) instanceof TElCommandSSHTunnel))
            {
            FSSH1SessionType = 2;
            FSSH1ShellTunnelIndex = (int)(i);
            break;
            }
    // With compression requested, the pty request waits until SSH1CompressionAllowed runs.
    // Otherwise shell and command sessions ask for a pty now, and other sessions open the
    // connection at once.
    if (FRequestCompression)
        SSH1SendRequestCompression();
    else
      switch (FSSH1SessionType)
        {
        case 2:
        case 1 :
          SSH1SendRequestPty();
          break;
        default:
          DoOpenConnection();
          break;
        }
    }


  protected final void SSH1PtyAllocated()
    {
    // Forwarding tunnels are requested only after the pty exists, starting at index 0.
    SSH1EstablishTunneling(0);
    }


  protected final void SSH1ShellAllocated()
    {
    DoOpenConnection();
    }


  protected final void SSH1CompressionAllowed(boolean Allow)
    {
    // On acceptance zlib is set up and algorithm 1 is used both ways. On refusal both directions
    // use 0. Either way the pty is requested next.
    FUseCompression = Allow;
    if (Allow == false)
      {
      FCompressionAlgorithmCS = 0;
      FCompressionAlgorithmSC = 0;
      }
    else
      {
      InitZlib(false);
      FCompressionAlgorithmCS = 1;
      FCompressionAlgorithmSC = 1;
      }
    SSH1SendRequestPty();
    }


  /**
   * A refused key moves on to the next stored key. Acceptance is not handled here.
   */
  protected final void SSH1AuthRSAAllowed(boolean Allow)
    {
    if (Allow == false)
        SSH1EstablishAuthRSA(FLastKeyIndex + 1);
    }


  protected final void SSH1AuthRhostsRSAAllowed(boolean Allow)
    {
    // Same key advance as SSH1AuthRSAAllowed, for the rhosts-RSA method.
    if (Allow == false)
        SSH1EstablishAuthRhostsRSA(FLastKeyIndex + 1);
    }


  protected final void SSH1AuthTISAllowed(boolean Allow)
    {
    }


  protected final void SSH1AuthRhostsAllowed(boolean Allow)
    {
    // Rhosts has only one attempt, so a refusal reports failure code 1 and moves to the next
    // method.
    if (Allow == false)
      {
      DoAuthenticationFailed(1);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    }


  protected final void SSH1AuthPasswordAllowed(boolean Allow)
    {
    // A refused password reports failure code 4 and moves on to the remaining methods.
    if (Allow == false)
      {
      DoAuthenticationFailed(4);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    }


  protected final void SSH1PortForwardAllowed(boolean Allow)
    {
    // A refused forwarding marks only that tunnel with an error. Setup still continues with the
    // next tunnel.
    if (Allow == false)
        FTunnelList.GetTunnels(FLastTunnelIndex).DoError(1, null);
    SSH1EstablishTunneling(FLastTunnelIndex + 1);
    }


  protected final void SSH1X11ForwardAllowed(boolean Allow)
    {
    // Same handling as SSH1PortForwardAllowed, for X11 forwarding.
    if (Allow == false)
        FTunnelList.GetTunnels(FLastTunnelIndex).DoError(1, null);
    SSH1EstablishTunneling(FLastTunnelIndex + 1);
    }


  protected final void SSH1AgentForwardAllowed(boolean Allow)
    {
    // Same handling as SSH1PortForwardAllowed, for agent forwarding.
    if (Allow == false)
        FTunnelList.GetTunnels(FLastTunnelIndex).DoError(1, null);
    SSH1EstablishTunneling(FLastTunnelIndex + 1);
    }


  protected final void SSH1EstablishTunneling(int TunnelIndex)
    {
    // Saved so the *Allowed callbacks know which tunnel the server answered and where to resume.
    FLastTunnelIndex = (int)(TunnelIndex);
    // Past the end of the list, all forwardings are done, and the shell or command is started
    // according to the session type.
    if (FTunnelList == null || FTunnelList.GetCount() <= TunnelIndex)
      switch (FSSH1SessionType)
        {
        case 1:
          {
          SSH1SendExecShell();
          // The shell connection uses channel -1 on both sides, so SSH1SendTunnelData routes its
          // data as stdin. It is registered in FChannels and in the tunnel's own connection list
          // before DoOpen is raised.
          TElSSHClientTunnelConnection Connection = new TElSSHClientTunnelConnection();
          Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(FTunnelList.GetTunnels(FSSH1ShellTunnelIndex));
          Connection.SetParent(this);
          Connection.SetLocalChannel(-1);
          Connection.SetRemoteChannel(-1);
          Connection.SetInternalType(3);
          FChannels.Add(Connection);
          Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().Add(Connection);
          FTunnelList.GetTunnels(FSSH1ShellTunnelIndex).DoOpen(Connection);
          DoOpenConnection();
          break;

        }
        case 2:
          {
          // The command bytes come from the command tunnel chosen in SSH1LoginCompleted.
          SSH1SendExecCmd(((TElCommandSSHTunnel) FTunnelList.GetTunnels(FSSH1ShellTunnelIndex)).GetCommandB());
          TElSSHClientTunnelConnection Connection = new TElSSHClientTunnelConnection();
          Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(FTunnelList.GetTunnels(FSSH1ShellTunnelIndex));
          Connection.SetParent(this);
          Connection.SetLocalChannel(-1);
          Connection.SetRemoteChannel(-1);
          Connection.SetInternalType(2);
          FChannels.Add(Connection);
          // Unlike the shell case, the connection is registered through AddConnection rather than
          // added to the list directly.
          Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().AddConnection(Connection);
          FTunnelList.GetTunnels(FSSH1ShellTunnelIndex).DoOpen(Connection);
          DoOpenConnection();
          break;

        }
        default:
          DoOpenConnection();
          break;
        }
    else
      {
      TElCustomSSHTunnel Tunnel = FTunnelList.GetTunnels(TunnelIndex);
      // Port values are masked to 16 bits and passed as short, so ports above 32767 arrive as
      // negative shorts.
      if ((Tunnel instanceof TElRemotePortForwardSSHTunnel))
          SSH1SendPortForwardRequest((short)(((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$Port$public$getter$606() & 0xffff), ((TElRemotePortForwardSSHTunnel) Tunnel).GetToHost(), (short)(((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$ToPort$public$getter$612() & 0xffff));
      else
        if ((Tunnel instanceof TElX11ForwardSSHTunnel))
            SSH1SendX11RequestForwarding();
        else
          if ((Tunnel instanceof TElAuthenticationAgentSSHTunnel))
              SSH1SendAgentRequestForwarding();
          else
              SSH1EstablishTunneling(TunnelIndex + 1);
      }
    }


  protected final void SSH1EstablishAuthRSA(int KeyIndex)
    {
    // Stored so SSH1AuthRSAAllowed can resume at FLastKeyIndex + 1.
    FLastKeyIndex = (int)(KeyIndex);
    // Once the keys run out, failure code 2 is reported and the remaining methods are tried.
    if (FKeyStorage == null || FKeyStorage.GetCount() <= KeyIndex)
      {
      DoAuthenticationFailed(2);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    else
      {
      TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
      // Null slots are skipped.
      if (Key == null)
          SSH1EstablishAuthRSA(KeyIndex + 1);
      else
        if (Key.TElSSHKey$Algorithm$public$getter$107() != 0)
            SSH1AuthRSAAllowed(false);
        else
            SSH1SendAuthRSA(Key.TElSSHKey$RSAPublicModulus$public$getter$75(), (Key.TElSSHKey$RSAPublicModulus$public$getter$75() != null ? Key.TElSSHKey$RSAPublicModulus$public$getter$75().length : 0));
      }
    }


  protected final void SSH1EstablishAuthRhostsRSA(int KeyIndex)
    {
    // Works like SSH1EstablishAuthRSA, but sends both modulus and exponent and reports failure
    // code 8 when the keys run out.
    FLastKeyIndex = (int)(KeyIndex);
    if (FKeyStorage == null || FKeyStorage.GetCount() <= KeyIndex)
      {
      DoAuthenticationFailed(8);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    else
      {
      TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
      if (Key == null)
          SSH1EstablishAuthRhostsRSA(KeyIndex + 1);
      else
        if (Key.TElSSHKey$Algorithm$public$getter$107() != 0)
            SSH1AuthRhostsRSAAllowed(false);
        else
            SSH1SendAuthRhostsRSA(Key.TElSSHKey$RSAPublicModulus$public$getter$75(), (Key.TElSSHKey$RSAPublicModulus$public$getter$75() != null ? Key.TElSSHKey$RSAPublicModulus$public$getter$75().length : 0), Key.TElSSHKey$RSAPublicExponent$public$getter$71(), (Key.TElSSHKey$RSAPublicExponent$public$getter$71() != null ? Key.TElSSHKey$RSAPublicExponent$public$getter$71().length : 0));
      }
    }


  protected final void SSH1CloseTunnel(TElSSHClientTunnelConnection Tunnel)
    {
    // The local side is marked closed before the close message is sent.
    Tunnel.SetLocalChannelClosed(true);
    SSH1SendChannelClose(Tunnel.GetRemoteChannel());
    }


  protected final void SSH1ExecuteCommand(String Command)
    {
    SSH1SendExecCmd(SBUtils.BytesOfString(Command));
    }


  protected final void SSH1EncryptWithServerRSAKey(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
    {
    byte[] Modulus = new byte[0];
    byte[] Exponent = new byte[0];
    int InSize = (InBuffer != null ?InBuffer.length : 0);
    // Modulus.Length counts 32-bit words, so << 2 gives the byte size. A 32-word (1024-bit)
    // modulus needs 128 bytes. If OutSize[0] is smaller, nothing is encrypted and OutSize[0] is
    // set to that size so the caller can allocate and call again.
    if (FSSH1ServerRSAParams.Modulus.Length << 2 <= OutSize[0])
      try
        {
        TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        try
          {
          TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
          try
            {
            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[FSSH1ServerRSAParams.Modulus.Length << 2], false, true);
            int ModulusSize = (Modulus != null ?Modulus.length : 0);
            byte[][] tempModulus = new byte[][]{Modulus};
            int[] tempModulusSize = new int[]{ModulusSize};
            // LIntToPointer writes the big integer into the buffer and updates the size holder
            // with the bytes actually used. That size, not the buffer length, is passed to
            // LoadPublic.
            SBUtils.LIntToPointer(FSSH1ServerRSAParams.Modulus, tempModulus, 0, tempModulusSize);
            Modulus = tempModulus[0];
            ModulusSize = tempModulusSize[0];
            Exponent = (byte[]) system.fpc_setlength_dynarr_generic(Exponent, new byte[FSSH1ServerRSAParams.PublicExponent.Length << 2], false, true);
            int ExponentSize = (Exponent != null ?Exponent.length : 0);
            byte[][] tempExponent = new byte[][]{Exponent};
            int[] tempExponentSize = new int[]{ExponentSize};
            SBUtils.LIntToPointer(FSSH1ServerRSAParams.PublicExponent, tempExponent, 0, tempExponentSize);
            Exponent = tempExponent[0];
            ExponentSize = tempExponentSize[0];
            KeyMaterial.LoadPublic(Modulus, 0, ModulusSize, Exponent, 0, ExponentSize);
            Crypto.SetKeyMaterial(KeyMaterial);
            // On success OutSize[0] becomes the ciphertext length returned by Encrypt.
            OutSize[0] = (int)(Crypto.Encrypt(InBuffer, 0, InSize, OutBuffer[0], 0, OutSize[0]));
            }
   finally
            {
            // Key material and crypto object are released in nested finally blocks, so both are
            // freed even when Encrypt throws.
            Object[] tempVar = new Object[]{KeyMaterial};
            SBUtils.FreeAndNil(tempVar);
            KeyMaterial = (TElRSAKeyMaterial)(tempVar[0]);
            }
          }
 finally
          {
          Object[] tempVar2 = new Object[]{Crypto};
          SBUtils.FreeAndNil(tempVar2);
          Crypto = (TElRSAPublicKeyCrypto)(tempVar2[0]);
          }
        }
      catch (Throwable E)
        {
        // Any failure during setup or encryption is reported as a zero output size rather than
        // thrown.
        OutSize[0] = 0;
        }
    else
        OutSize[0] = (int)(FSSH1ServerRSAParams.Modulus.Length << 2);
    }


  /**
   * Same procedure as SSH1EncryptWithServerRSAKey, but uses FSSH1HostRSAParams.
   */
  protected final void SSH1EncryptWithHostRSAKey(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
    {
    byte[] Modulus = new byte[0];
    byte[] Exponent = new byte[0];
    int InSize = (InBuffer != null ?InBuffer.length : 0);
    // Returns the required byte count without encrypting when the output buffer is too small.
    if (FSSH1HostRSAParams.Modulus.Length << 2 <= OutSize[0])
      try
        {
        TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        try
          {
          TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
          try
            {
            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[FSSH1HostRSAParams.Modulus.Length << 2], false, true);
            int ModulusSize = (Modulus != null ?Modulus.length : 0);
            byte[][] tempModulus = new byte[][]{Modulus};
            int[] tempModulusSize = new int[]{ModulusSize};
            SBUtils.LIntToPointer(FSSH1HostRSAParams.Modulus, tempModulus, 0, tempModulusSize);
            Modulus = tempModulus[0];
            ModulusSize = tempModulusSize[0];
            Exponent = (byte[]) system.fpc_setlength_dynarr_generic(Exponent, new byte[FSSH1HostRSAParams.PublicExponent.Length << 2], false, true);
            int ExponentSize = (Exponent != null ?Exponent.length : 0);
            byte[][] tempExponent = new byte[][]{Exponent};
            int[] tempExponentSize = new int[]{ExponentSize};
            SBUtils.LIntToPointer(FSSH1HostRSAParams.PublicExponent, tempExponent, 0, tempExponentSize);
            Exponent = tempExponent[0];
            ExponentSize = tempExponentSize[0];
            KeyMaterial.LoadPublic(Modulus, 0, ModulusSize, Exponent, 0, ExponentSize);
            Crypto.SetKeyMaterial(KeyMaterial);
            OutSize[0] = (int)(Crypto.Encrypt(InBuffer, 0, InSize, OutBuffer[0], 0, OutSize[0]));
            }
   finally
            {
            Object[] tempVar = new Object[]{KeyMaterial};
            SBUtils.FreeAndNil(tempVar);
            KeyMaterial = (TElRSAKeyMaterial)(tempVar[0]);
            }
          }
 finally
          {
          Object[] tempVar2 = new Object[]{Crypto};
          SBUtils.FreeAndNil(tempVar2);
          Crypto = (TElRSAPublicKeyCrypto)(tempVar2[0]);
          }
        }
      catch (Throwable E)
        {
        // Failures yield OutSize[0] = 0 instead of an exception.
        OutSize[0] = 0;
        }
    else
        OutSize[0] = (int)(FSSH1HostRSAParams.Modulus.Length << 2);
    }




// TElSSHClient.SSH1GenerateSessionKey()
// Generates a random session key and sets up the input and output ciphers for the negotiated SSH1 cipher.
protected final void SSH1GenerateSessionKey()
{
    byte[] Key = new byte[0];
    TSBSymmetricCryptoMode Mode;
    int Alg, I, KeySize;
    TElSymmetricCryptoFactory Fac;
    for (I = 0; I <= 31; I++)
    {
        FSSH1Params.SessionKey[I] = (byte)(SBRandom.SBRndGenerate(256) & 0xff);
    }

    Mode = TSBSymmetricCryptoMode.cmDefault;

    switch (FSSH1Params.Cipher)
    {
        case 0:
        {
            FEncryptionAlgorithmCS = 14;
            Alg = 28682;
            KeySize = 0;
            break;
        }
        case 1:
        {
            FEncryptionAlgorithmCS = 12;
            Alg = 28692;
            Mode = TSBSymmetricCryptoMode.cmCFB8;
            KeySize = 16;
            break;
        }
        case 2:
        {
            FEncryptionAlgorithmCS = 15;
            Alg = 28674;
            Mode = TSBSymmetricCryptoMode.cmCBC;
            KeySize = 8;
            break;
        }
        case 3:
        {
            FEncryptionAlgorithmCS = 0;
            Alg = 28675;
            Mode = TSBSymmetricCryptoMode.cmCBC;
            KeySize = 24;
            break;
        }
        case 5:
        {
            FEncryptionAlgorithmCS = 11;
            Alg = 28673;
            Mode = TSBSymmetricCryptoMode.cmDefault;
            KeySize = 16;
            break;
        }
        case 6:
        {
            FEncryptionAlgorithmCS = 1;
            Alg = 28688;
            Mode = TSBSymmetricCryptoMode.cmCBC;
            KeySize = 32;
            break;
        }
        default:
        {
            DoError(7);
            CloseByError("Unsupported cipher");
            return;
        }
    }

    FEncryptionAlgorithmSC = FEncryptionAlgorithmCS;
    FMacAlgorithmCS = 4;
    FMacAlgorithmSC = 4;
    FPublicKeyAlgorithm = 1;
    if (Alg == 28682)
    {
        FSSH1InputCrypto = null;
        FSSH1OutputCrypto = null;
        return;
    }


    Key = (byte[])system.fpc_setlength_dynarr_generic(Key, new byte[KeySize], false, true); // 32 is max
    SBUtils.Move(FSSH1Params.SessionKey, 0, Key, 0, KeySize);
    Fac = new TElSymmetricCryptoFactory();
    try
    {
        Fac.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(FCryptoProviderManager);
        try
        {

            FSSH1InputKey = new TElSymmetricKeyMaterial(null);
            FSSH1OutputKey = new TElSymmetricKeyMaterial(null);

            if (Alg != 28675)
            {
                FSSH1InputCrypto = Fac.CreateInstance(Alg, Mode);
                FSSH1OutputCrypto = Fac.CreateInstance(Alg, Mode);


                FSSH1InputKey.SetKey(Key);
                FSSH1InputKey.SetIV(SBUtils.ZeroArray(FSSH1InputCrypto.GetBlockSize()));
                FSSH1OutputKey.SetKey(Key);
                FSSH1OutputKey.SetIV(SBUtils.ZeroArray(FSSH1OutputCrypto.GetBlockSize()));

            }
            else
            {
                // three separate 8-byte keys, each in its own crypto object
                FSSH1InputKey2 = new TElSymmetricKeyMaterial(null);
                FSSH1InputKey3 = new TElSymmetricKeyMaterial(null);
                FSSH1OutputKey2 = new TElSymmetricKeyMaterial(null);
                FSSH1OutputKey3 = new TElSymmetricKeyMaterial(null);
                FSSH1InputCrypto = Fac.CreateInstance(28674, Mode);
                FSSH1InputCrypto2 = Fac.CreateInstance(28674, Mode);
                FSSH1InputCrypto3 = Fac.CreateInstance(28674, Mode);
                FSSH1OutputCrypto = Fac.CreateInstance(28674, Mode);
                FSSH1OutputCrypto2 = Fac.CreateInstance(28674, Mode);
                FSSH1OutputCrypto3 = Fac.CreateInstance(28674, Mode);


                FSSH1InputKey.SetKey(SBUtils.SubArray(Key, 0, 8));
                FSSH1InputKey2.SetKey(SBUtils.SubArray(Key, 8, 8));
                FSSH1InputKey3.SetKey(SBUtils.SubArray(Key, 16, 8));
                FSSH1InputKey.SetIV(SBUtils.ZeroArray(8));
                FSSH1InputKey2.SetIV(SBUtils.ZeroArray(8));
                FSSH1InputKey3.SetIV(SBUtils.ZeroArray(8));
                FSSH1OutputKey.SetKey(SBUtils.SubArray(Key, 0, 8));
                FSSH1OutputKey2.SetKey(SBUtils.SubArray(Key, 8, 8));
                FSSH1OutputKey3.SetKey(SBUtils.SubArray(Key, 16, 8));
                FSSH1OutputKey.SetIV(SBUtils.ZeroArray(8));
                FSSH1OutputKey2.SetIV(SBUtils.ZeroArray(8));
                FSSH1OutputKey3.SetIV(SBUtils.ZeroArray(8));
            }

        }
        catch (java.lang.Throwable e)
        {
            // a failed creation is reported by the null check below
        }

        if ( (FSSH1InputCrypto == null) || (FSSH1OutputCrypto == null) )
        {
            DoError(7);
            CloseByError("Unsupported cipher");
        }
        else
        {

            FSSH1InputCrypto.SetKeyMaterial(FSSH1InputKey);
            FSSH1OutputCrypto.SetKeyMaterial(FSSH1OutputKey);


            FSSH1InputCrypto.SetPadding(TSBSymmetricCipherPadding.cpNone);
            FSSH1OutputCrypto.SetPadding(TSBSymmetricCipherPadding.cpNone);

            FSSH1InputCrypto.InitializeDecryption();
            FSSH1OutputCrypto.InitializeEncryption();

            if (Alg == 28675)
            {
                FSSH1InputCrypto2.SetKeyMaterial(FSSH1InputKey2);
                FSSH1InputCrypto3.SetKeyMaterial(FSSH1InputKey3);

                FSSH1OutputCrypto2.SetKeyMaterial(FSSH1OutputKey2);
                FSSH1OutputCrypto3.SetKeyMaterial(FSSH1OutputKey3);


                FSSH1InputCrypto2.SetPadding(TSBSymmetricCipherPadding.cpNone);
                FSSH1InputCrypto3.SetPadding(TSBSymmetricCipherPadding.cpNone);
                FSSH1OutputCrypto2.SetPadding(TSBSymmetricCipherPadding.cpNone);
                FSSH1OutputCrypto3.SetPadding(TSBSymmetricCipherPadding.cpNone);

                FSSH1InputCrypto2.InitializeEncryption();
                FSSH1InputCrypto3.InitializeDecryption();

                FSSH1OutputCrypto2.InitializeDecryption();
                FSSH1OutputCrypto3.InitializeEncryption();
            }

        }

    }
    finally
    {
        Object[] os = new Object[1];
        os[0] = Fac;
        SBUtils.FreeAndNil(os);
        Fac = (TElSymmetricCryptoFactory)os[0];
    }

}

// TElSSHClient.SSH1DecryptPacket()
// Decrypts an SSH1 packet with the negotiated cipher.
protected final void SSH1DecryptPacket(byte[] InBuffer, byte[][] OutBuffer, int Size)
{
    byte[] TmpArr = new byte[0];
    byte[] TmpArr2 = new byte[0];
    int OutSize;
    int OutSizeInt;
    OutSize = Size;
    OutSizeInt = Size;
    if (FSSH1Params.Cipher != 0)
    {
        TmpArr = (byte[])system.fpc_setlength_dynarr_generic(TmpArr, new byte[OutSize], false, true);

            if (FSSH1Params.Cipher != 3)
            {
                if (FSSH1Params.Cipher != 6)
                {
                    OutSizeInt = FSSH1InputCrypto.DecryptUpdate(InBuffer, 0, Size, TmpArr, 0, OutSizeInt);
                    SBUtils.Move(TmpArr, 0, OutBuffer[0], 0, OutSizeInt);
                }
                else
                {
                    TmpArr2 = (byte[])system.fpc_setlength_dynarr_generic(TmpArr2, new byte[Size], false, true);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap byte order within each 32-bit word
                    {
                        TmpArr[I] = (byte)(InBuffer[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }

                    OutSizeInt = FSSH1InputCrypto.DecryptUpdate(TmpArr, 0, Size, TmpArr2, 0, OutSizeInt);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap back
                    {
                        OutBuffer[0][I] = (byte)(TmpArr2[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }
                }

            }
            else
            {
                OutSizeInt = FSSH1InputCrypto3.DecryptUpdate(InBuffer, 0, Size, TmpArr, 0, OutSizeInt);
                OutSizeInt = FSSH1InputCrypto2.EncryptUpdate(TmpArr, 0, OutSizeInt, TmpArr, 0, OutSizeInt);
                OutSizeInt = FSSH1InputCrypto.DecryptUpdate(TmpArr, 0, Size, OutBuffer[0], 0, OutSizeInt);
            }

    }
    else
    {
        SBUtils.Move(InBuffer, 0, OutBuffer[0], 0, Size);
    }
}

// TElSSHClient.SSH1EncryptPacket()
// Encrypts an SSH1 packet with the negotiated cipher.
protected final void SSH1EncryptPacket(byte[] InBuffer, byte[][] OutBuffer, int Size)
{
    byte[] TmpArr = new byte[0];
    byte[] TmpArr2 = new byte[0];
    int OutSize;
    int OutSizeInt;
    OutSize = Size;
    OutSizeInt = Size;
    if (FSSH1Params.Cipher != 0)
    {
            if (FSSH1Params.Cipher != 3)
            {
                if (FSSH1Params.Cipher != 6)
                {
                    OutSizeInt = FSSH1OutputCrypto.EncryptUpdate(InBuffer, 0, Size, OutBuffer[0], 0, OutSizeInt);
                }
                else
                {
                    TmpArr = (byte[])system.fpc_setlength_dynarr_generic(TmpArr, new byte[Size], false, true);
                    TmpArr2 = (byte[])system.fpc_setlength_dynarr_generic(TmpArr2, new byte[Size], false, true);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap byte order within each 32-bit word
                    {
                        TmpArr[I] = (byte)(InBuffer[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }

                    OutSizeInt = FSSH1OutputCrypto.EncryptUpdate(TmpArr, 0, Size, TmpArr2, 0, OutSizeInt);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap back
                    {
                        OutBuffer[0][I] = (byte)(TmpArr2[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }
                }
            }
            else
            {
                TmpArr = (byte[])system.fpc_setlength_dynarr_generic(TmpArr, new byte[OutSize], false, true);
                OutSizeInt = FSSH1OutputCrypto.EncryptUpdate(InBuffer, 0, Size, OutBuffer[0], 0, OutSizeInt);
                OutSizeInt = FSSH1OutputCrypto2.DecryptUpdate(OutBuffer[0], 0, OutSizeInt, TmpArr, 0, OutSizeInt);
                OutSizeInt = FSSH1OutputCrypto3.EncryptUpdate(TmpArr, 0, Size, OutBuffer[0], 0, OutSizeInt);

            }

    }
    else
    {
        SBUtils.Move(InBuffer, 0, OutBuffer[0], 0, Size);
    }
}

// TElSSHClient.SSH1CompressPacket()
// Compresses InBuffer into OutBuffer at OutIndex and returns the compressed size in OutSize.
protected final void SSH1CompressPacket(byte[] InBuffer, byte[][] OutBuffer, int OutIndex, int[] OutSize)
{

    byte[] Buf = new byte[0];
    int InSize, Sz;
    InSize = ( (InBuffer != null) ? (InBuffer.length) : (0) );
    Sz = InSize + 255;

    Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);

    byte[][] bs1 = new byte[1][];
    system.fpc_initialize_array_dynarr(bs1, 0);
    bs1[0] = Buf;
    int[] sizes = new int[1];
    sizes[0] = Sz;
    SBZlib.Compress( FSSH1CompressionCtx, InBuffer, InSize, bs1,sizes);
    Buf = bs1[0];
    Sz = sizes[0];

    SBUtils.Move(Buf, 0, OutBuffer[0], OutIndex, Sz);
    OutSize[0] = Sz;
}

// TElSSHClient.SSH1DecompressPacket()
// Decompresses InBuffer; the output is passed to DecomprFunc.
protected final void SSH1DecompressPacket(byte[] InBuffer) throws ClassNotFoundException
{
    FDecompressionBuffer = new byte[0];
    int InSize;
    InSize = ( (InBuffer != null) ? (InBuffer.length) : (0) );
    Class[] ParamTypes = new Class[3];
    ParamTypes[0] = Class.forName("[B");
    ParamTypes[1] = int.class;
    ParamTypes[2] = TObject.class;
    SBZlib.DecompressEx(FSSH1DecompressionCtx, InBuffer, InSize, (TSBZLibOutputFunc)new TSBZLibOutputFunc(this, "DecomprFunc" , ParamTypes), null);
}


// TElSSHClient.SSH1EncodePtyModes()
// encodes pty modes only in SSH1
protected final byte[] SSH1EncodePtyModes( TElTerminalInfo TerminalInfo)
{
    byte[] result = new byte[0];
    int I, J;

    short C;
    if (TerminalInfo != null)
    {
        J = 0;
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[ (160 * 2) + 6 + 1], false, true);

        for (I = 1; I <= 159; I++)
        {

            try
            {
                C = TerminalInfo.GetOpcodes((byte)(I & 0xff));
                if (C != -32768)
                {
                    result[J] = (byte)(I & 0xff);
                    result[J + 1] = (byte)(C & 0xff);
                    J += 2;
                }
            }
            catch (java.lang.Throwable e)
            {
            }
        }

        result[J] = (byte) 0xC0; // input speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 1, 4);
        result[J + 5] = (byte) 0xC1; // output speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 6, 4);
        result[J + 10] = 0;
    }
    else
    {
        J = 0;
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[ (47 * 2) + 11], false, true);

        for (I = 0; I <= 46; I++)
        {
            result[J] = (byte)(SBSSHConstants.PtyCodesFirsts[I] & 0xff);
            result[J + 1] = (byte)(SBSSHConstants.PtyCodesSeconds[I] & 0xff);
            J += 2;
        }

        result[J] = (byte) 0xC0; // input speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 1, 4);
        result[J + 5] = (byte) 0xC1; // output speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 6, 4);
        result[J + 10] = 0;
    }

    return result;
}

// TElSSHClient.SSH1ChooseCipher()
// Selects the first cipher, in order of preference, that is supported both by the server and by our end.
protected final int SSH1ChooseCipher( int Ciphers)
{
    int result;
    boolean[] Bits = new boolean[8];
    int I;

    I = -1;
    do {
        I++;
        Bits[I] = ((Ciphers >>> I) & 1) == 1;
    }
    while (!(I >= 7));

    if (Bits[3] && FEncryptionAlgorithms[0])
    {
        result = 3;
    }
    else if (Bits[6] && FEncryptionAlgorithms[1])
    {
        result = 6;
    }
    else if (Bits[2] && FEncryptionAlgorithms[15])
    {
        result = 2;
    }
    else if (Bits[5] && FEncryptionAlgorithms[11])
    {
        result = 5;
    }
    else if (Bits[1] && FEncryptionAlgorithms[12])
    {
        result = 1;
    }
    else if (Bits[0] && FEncryptionAlgorithms[14])
    {
        result = 0;
    }
    else
    {
        result = 0;
        //error - no matching ciphers
        DoError(7);
        CloseByError("Unsupported cipher");
    }

    return result;
}

// TElSSHClient.SSH1ChooseAuth()
// Selects the auth types that are supported both by the server and by our end.
protected final int SSH1ChooseAuth( int Ciphers)
{
    int result;
    boolean[] Bits = new boolean[8];
    int I;

    I = -1;
    do
    {
        I++;
        Bits[I] = ((Ciphers >>> I) & 1) == 1;
    }
    while (!(I >= 7));

    result = 0;

    if ( (Bits[3] && (FAuthenticationTypes & 4) > 0 ) )
    {
        result |= 4;
    }

    if ( (Bits[2] && (FAuthenticationTypes & 2) > 0 ) )
    {
        result |= 2;
    }

    if ( (Bits[4] && (FAuthenticationTypes & 8) > 0 ) )
    {
        result |= 8;
    }

    if ( (Bits[1] && (FAuthenticationTypes & 1) > 0 ) )
    {
        result |= 1;
    }

    if (result == 0)
    {
        DoError(8);
        CloseByError("Unsupported AUTH type");
    }

    return result;
}

// TElSSHClient.SSH1CloseChannel()
// Closes the specified SSH channel and/or tunnel connection.
protected final void SSH1CloseChannel( int Channel, boolean Client)
{
    TElSSHClientTunnelConnection Conn;
    if (!Client)
    {
        Conn = SSH1GetTunnelConnectionByRemoteChannel(Channel);
    }
    else
    {
        Conn = SSH1GetTunnelConnectionByLocalChannel(Channel);
    }

    if (Conn != null)
    {
        if ( (Client && Conn.GetRemoteChannelClosed()) || (!Client && Conn.GetLocalChannelClosed()) )
        {
            FChannels.remove(Conn);
            Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()
                    .TElCustomSSHTunnel$ConnectionsList$public$getter$462().remove(Conn);

            if (Conn.FLockFlag)
            {
                Conn.FDirtyFlag = true;
            }
            else
            {
                Object[] os = new Object[1];
                os[0] = Conn;
                SBUtils.FreeAndNil(os);
                Conn = (TElSSHClientTunnelConnection)os[0];
            }
        }
        else
        {
            if (Client)
            {
                Conn.SetLocalChannelClosed(true);
            }
            else
            {
                Conn.SetRemoteChannelClosed(true);
            }

        }
    }

}


/*
 * Client-side SSH packet handling, covering SSH1 tunnel channel setup and the SSH2 receive path.
 * Each SSH2 record header goes through SSH2ParseTransportLayerHeader, which decrypts it when
 * needed and works out how many more bytes to wait for. Once a whole packet is buffered and its
 * MAC checked, it goes to SSH2ParseOnTransportLayer. That method decompresses it if needed and
 * routes it by message code to the transport, user-authentication or connection-layer handlers.
 * Channel numbers come from the shared FLastChannelIndex counter, and every connection is
 * registered both in FChannels and in its tunnel's connections list.
 */

/**
 * Only local port-forward tunnels can be opened here; any other tunnel type is reported through
 * DoTunnelError with the given Data.
 */
protected final void SSH1ConnectTunnel(TElCustomSSHTunnel Tunnel, TObject Data)
{
    if (Tunnel instanceof TElLocalPortForwardSSHTunnel)
    {
        // Local channel numbers restart at 1 when no channels exist and otherwise grow from the
        // last one handed out, e.g. an empty list gives 1 and a last index of 5 gives 6.
        if (FChannels.GetCount() != 0)
            FLastChannelIndex ++;
        else
            FLastChannelIndex = 1;
        TElSSHClientTunnelConnection Connection = new TElSSHClientTunnelConnection();
        Connection.SetLocalChannel(FLastChannelIndex);
        // The remote channel is not known yet, so -1 is stored.
        Connection.SetRemoteChannel(-1);
        Connection.SetParent(this);
        Connection.TElSSHTunnelConnection$Data$public$setter$355(Data);
        Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(Tunnel);
        FChannels.Add(Connection);
        // The connection is added to both lists so it can be found by channel number and through
        // its tunnel.
        Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().Add(Connection);
        // The port is masked to 16 bits and cast to short, so 40000 is passed as the bit pattern
        // of -25536, not truncated.
        SSH1SendPortOpen(Connection.GetLocalChannel(), ((TElLocalPortForwardSSHTunnel)Tunnel).GetToHost(), (short)(((TElLocalPortForwardSSHTunnel)Tunnel).TElLocalPortForwardSSHTunnel$ToPort$public$getter$672() & 0xFFFF), SBUtils.EmptyBuffer());
    }
    else
        DoTunnelError(Tunnel, 703, Data);
}

/**
 * Connection works as a one-element out parameter: any object already in it is freed first, then
 * it receives the new connection. Returns the new local channel number.
 */
protected final int SSH1CreateServerClientChannel(int ServerChannel, int TunnelIndex, TElSSHClientTunnelConnection[] Connection)
{
    int result = 0;
    if (FChannels.GetCount() != 0)
        FLastChannelIndex ++;
    else
        FLastChannelIndex = 1;
    result = FLastChannelIndex;
    if (Connection[0] != null)
    {
        Object[] var = new Object[1];
        var[0] =Connection[0];
        SBUtils.FreeAndNil(var);
        Connection[0] = (TElSSHClientTunnelConnection)var[0];
    }
    Connection[0] = new TElSSHClientTunnelConnection();
    Connection[0].SetLocalChannel(FLastChannelIndex);
    Connection[0].SetRemoteChannel(ServerChannel);
    Connection[0].SetParent(this);
    // TunnelIndex picks the tunnel from FTunnelList; the remote channel is the one the server
    // supplied.
    Connection[0].TElSSHTunnelConnection$Tunnel$public$setter$351(FTunnelList.GetTunnels(TunnelIndex));
    FChannels.Add(Connection[0]);
    Connection[0].TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().Add(Connection[0]);
    return result;
}

/**
 * Linear search returning the first connection whose local channel matches, or null when none does
 * or FChannels is empty.
 */
protected final TElSSHClientTunnelConnection SSH1GetTunnelConnectionByLocalChannel(int Channel)
{
    TElSSHClientTunnelConnection result = null;
    for (int i = 0, _to = (FChannels.GetCount() - 1); ; i++)
    {
        if (!(i <= _to)) break;
        if (((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i)).GetLocalChannel() == Channel)
        {
            result = ((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i));
            return result;
        }
    }
    return result;
}

/**
 * Same linear search as the local-channel lookup, but matching on the remote channel; connections
 * still holding -1 match a request for -1.
 */
protected final TElSSHClientTunnelConnection SSH1GetTunnelConnectionByRemoteChannel(int Channel)
{
    TElSSHClientTunnelConnection result = null;
    for (int i = 0, _to = (FChannels.GetCount() - 1); ; i++)
    {
        if (!(i <= _to)) break;
        if (((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i)).GetRemoteChannel() == Channel)
        {
            result = ((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i));
            return result;
        }
    }
    return result;
}

protected final void SSH2ParseTransportLayerHeader(byte[][] Buffer, int Size)
{
    byte[] BufferHash = new byte[0];
    // When FSSH2State has ordinal 1, the header block is decrypted in place before its fields are
    // read.
    if (FSSH2State.fpcOrdinal() == 1)
    {
        byte[][] Decrypted = new byte[1][];
        system.fpc_initialize_array_dynarr(Decrypted, 0);
        Decrypted[0] = Buffer[0];
        SSH2DecryptPacket(Buffer[0], 0, Decrypted, 0, Size);
        Buffer[0] = Decrypted[0];
    }
    /* ---------------- PACKET SIZE (4 bytes, minus the padding length byte) ---------------- */
    FInBufferNeeded = (((Buffer[0][1] & 0xFF) << 16) | ((Buffer[0][0] & 0xFF) << 24) | ((Buffer[0][2] & 0xFF) << 8) | (Buffer[0][3] & 0xFF)) - 1;
    /* ---------------- PAD SIZE ---------------- */
    FPaddingSize = (int)(Buffer[0][4] & 0xFF);
    /* ---------------- COPYING ---------------- */
    FInBufferHeader = (byte[])system.fpc_setlength_dynarr_generic(FInBufferHeader, new byte [5], false, true);
    SBUtils.Move(Buffer[0], 0, FInBufferHeader, 0, 5);
    // Everything after the 5 header bytes is payload that arrived with the header, so it goes
    // straight to FInBuffer.
    SBUtils.Move(Buffer[0], 5, FInBuffer, 0, Size - 5);
    FInBufferIndex = Size - 5;
    // subtract the payload bytes already received with the header
    FInBufferNeeded -= FInBufferIndex;
    // check the maximum packet size value
    if ((FInBufferNeeded > 263168) || (FInBufferNeeded < 0))
    {
        DoError(11);
        CloseByError("Invalid packet size");
        return;
    }
    // calculate the size of the incoming buffer for this header
    if (FSSH2State.fpcOrdinal() == 1)
    {
        // In the decrypting state the trailing MAC is read too, so its digest size is added to the
        // bytes still needed. FInBufferOffset marks where later data continues.
        FInBufferNeeded += SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC];
        FInBufferOffset = FInBufferIndex;
    }
    // If more bytes are needed, the method returns and the packet is finished by later input; it
    // only goes on when the header block already held the whole packet.
    if (FInBufferNeeded != 0)
    {
        if ((FInBufferNeeded >= 263168) || (FInBufferNeeded < 0))
        {
            FInBufferNeeded = 0;
            DoError(11);
            CloseByError("Invalid packet size");
        }
        return;
    }
    if (FSSH2State.fpcOrdinal() == 1)
    {
        // The MAC check is skipped when MacAlgorithmSC is 4; otherwise the last digest-size bytes
        // of FInBuffer are compared with a MAC computed over header and payload.
        if ((FSSH2Params.MacAlgorithmSC != 4))
        {
            BufferHash = (byte[])system.fpc_setlength_dynarr_generic(BufferHash, new byte [SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]], false, true);
            SBUtils.Move(FInBuffer, FInBufferIndex - SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC], BufferHash, 0, SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
            if (!SSH2ValidateMAC(FInBufferHeader, FInBufferHeader.length, FInBuffer, FInBufferIndex - SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC], BufferHash))
            {
                DoError(105);
                CloseByError("Invalid MAC");
                return;
            }
        }
        // The padding and the MAC are cut off the end, so only the payload is parsed.
        SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize - SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
    }
    else
        SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize);
    FInBufferIndex = 0;
    FReceiveState = TSSHReceiveState.rsRecordHeaderWanted;
    // The receiver resets to wait for the next header, asking for at least 8 bytes or one cipher
    // block if the block is larger.
    FInBufferNeeded = SBSSHClient.Max(8, FSSH2Params.EncSCBlockSize);
}

protected final void SSH2ParseOnTransportLayer(byte[] Buffer, int Size)
{
    byte[] ptr = new byte[0];
    if (Size < 0)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    ptr = Buffer;
    // Decompression only runs for compression algorithms 1 or 2, in state ordinal 1, and only
    // after zlib has been set up.
    if (((FSSH2Params.CompAlgorithmSC == 1) || (FSSH2Params.CompAlgorithmSC == 2)) && (FSSH2State.fpcOrdinal() == 1) && (FSSH2ZlibInitialized))
    {
        try
        {
            SSH2DecompressPacket(Buffer, Size);
            ptr = FDecompressionBuffer;
        }
        catch (Throwable e)
        {
            DoError(106);
            CloseByError(e.getMessage());
            return;
        }
        // After decompression the size is the decompressed buffer length, so an empty result is
        // caught by the check below.
        Size = FDecompressionBuffer != null ? FDecompressionBuffer.length : 0;
    }
    if (Size < 1)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    int Code = ptr[0] & 0xFF;
    // Message codes 50–79 go to the user-authentication handler and 80–127 to the connection
    // handler, as SSH2 assigns those ranges; the switch handles the transport codes.
    if ((Code >= 50) && (Code <= 79))
        SSH2ParseOnUserauthLayer(ptr, Size);
    else if ((Code >= 80) && (Code <= 127))
        SSH2ParseOnConnectionLayer(ptr, Size);
    else
    {
        switch (Code)
        {
            case 1:
                SSH2ParseServerDisconnect(ptr, Size);
                break;
            case 2:
            case 3:
                // ignored messages
                break;
            case 4:
                SSH2ParseServerDebug(ptr, Size);
                break;
            case 6:
                SSH2ParseServerServiceAccept(ptr, Size);
                break;
            case 20:
                SSH2ParseKexInit(ptr, Size);
                break;
            case 21:
                SSH2ParseServerNewkeys(ptr, Size);
                break;
            case 30:
                SSH2ParseKexRSAPubKey(ptr, Size);
                break;
            case 31:
                // Code 31 means different replies depending on the key exchange chosen; for other
                // KexAlgorithm values it is dropped.
                if ((FSSH2Params.KexAlgorithm == 2) || (FSSH2Params.KexAlgorithm == 3))
                    SSH2ParseKexDHReply(ptr, Size);
                else
                    if ((FSSH2Params.KexAlgorithm == 1) || (FSSH2Params.KexAlgorithm == 4))
                SSH2ParseKexDHGexGroup(ptr, Size);
                break;
            case 32:
                SSH2ParseKexRSADone(ptr, Size);
                break;
            case 33:
                SSH2ParseKexDHGexReply(ptr, Size);
                break;
            default:
                DoError(3);
                CloseByError("Invalid packet");
                break;
        }
    }
    // The server sequence number only advances for a packet that got this far; the early error
    // returns above leave it unchanged.
    FSSH2ServerSequenceNumber ++;
}

protected final void SSH2ParseOnUserauthLayer(byte[] Buffer, int Size)
{
    int Offset = 0;
    // User-authentication messages are ignored once authentication has passed.
    if (FSSH2AuthenticationPassed)
        return;
    // Codes are taken relative to 51, so 51–53 are failure, success and banner, and code 60 is
    // read differently depending on the last method tried; other codes in the range are dropped.
    switch ((int)((Buffer[Offset] & 0xFF) - 51))
    {
        case 0:
            SSH2ParseServerUserauthFailure(Buffer, Size);
            break;
        case 1:
            SSH2ParseServerUserauthSuccess(Buffer, Size);
            break;
        case 2:
            SSH2ParseServerUserauthBanner(Buffer, Size);
            break;
        case 9:
            {
                switch ((int)FSSH2LastUserauthMethod)
                {
                    case 2:
                        SSH2ParseServerUserauthPKOK(Buffer, Size);
                        break;
                    case 4:
                        SSH2ParseServerUserauthPasswdChangeReq(Buffer, Size);
                        break;
                    case 16:
                        SSH2ParseServerUserauthInfoRequest(Buffer, Size);
                        break;
                } 
                break;
            }
        default:
            break;
    }
}

protected final void SSH2ParseOnConnectionLayer(byte[] Buffer, int Size)
{
    int Offset = 0;
    // Codes are taken relative to 80; only 80–82 and 90–100 have handlers, and other
    // connection-layer codes are dropped without error.
    switch ((int)(Buffer[Offset] & 0xFF) - 80)
    {
        case 0:
            SSH2ParseServerGlobalRequest(Buffer, Size);
            break;
        case 1:
            SSH2ParseServerRequestSuccess(Buffer, Size);
            break;
        case 2:
            SSH2ParseServerRequestFailure(Buffer, Size);
            break;
        case 10:
            SSH2ParseServerChannelOpen(Buffer, Size);
            break;
        case 11:
            SSH2ParseServerChannelOpenConfirmation(Buffer, Size);
            break;
        case 12:
            SSH2ParseServerChannelOpenFailure(Buffer, Size);
            break;
        case 13:
            SSH2ParseServerChannelWindowAdjust(Buffer, Size);
            break;
        case 14:
            SSH2ParseServerChannelData(Buffer, Size);
            break;
        case 15:
            SSH2ParseServerChannelExtendedData(Buffer, Size);
            break;
        case 16:
            SSH2ParseServerChannelEOF(Buffer, Size);
            break;
        case 17:
            SSH2ParseServerChannelClose(Buffer, Size);
            break;
        case 18:
            SSH2ParseServerChannelRequest(Buffer, Size);
            break;
        case 19:
            SSH2ParseServerChannelSuccess(Buffer, Size);
            break;
        case 20:
            SSH2ParseServerChannelFailure(Buffer, Size);
            break;
    }
}

protected final void SSH2ParseKexInit(byte[] Buffer, int Size)
{
    int Offset = 0;
    int i = 0;
    TElStringList KexLines = null;
    // 17 bytes is the minimum: one message-code byte plus the 16-byte cookie.
    if (Size < 17)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    // The whole KEXINIT payload, message code included, is kept in FHandshakeParams for later use
    // in the handshake.
    FHandshakeParams.ServerKexInit = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.ServerKexInit, new byte [Size], false, true);
    SBUtils.Move(Buffer, 0, FHandshakeParams.ServerKexInit, 0, Size);
    KexLines = new TElStringList();
    try
    {
        /* Msg code */
        /* 16 cookie bytes */
        SBUtils.Move(Buffer,1, FServerCookie, 0, 16);
        Offset = 17;
        try
        {
            // Ten length-prefixed name-lists follow the cookie; each read moves Offset by the
            // string length plus its 4-byte length field.
            for (i = 0; i <= 9; i++)
            {
                KexLines.Add(SBSSHUtils.ReadString(Buffer, Offset, Size));
                String Line = KexLines.GetString(KexLines.GetCount() - 1);
                Offset += (Line == null ? 0 : Line.length()) + 4;
            }
        }
        catch (Throwable E)
        {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        // Algorithms are picked from the ten lists before KexLines is freed by the finally block,
        // which also runs on the early error return.
        SSH2ChooseAlgorithms(KexLines);
    }
    finally
    {
        {
            Object[] var = new Object[1];
            var[0] =KexLines;
            SBUtils.FreeAndNil(var);
            KexLines = (TElStringList)var[0];
        }
    }
    // The client's own KEXINIT is sent here only if it has not been sent yet, after the server's
    // has been parsed.
    FKexActive = true;
    if (!FKexInitSent)
    {
        SSH2SendKexInit();
        FKexInitSent = true;
    }
    // Algorithms 2 and 3 send a DH init right away from a freshly generated key, while 1 and 4
    // first request a group from the server.
    if ((FSSH2Params.KexAlgorithm == 2) || (FSSH2Params.KexAlgorithm == 3))
    {
        SSH2KexDHGroupGenerate();
        SSH2SendKexDHInit();
    }
    else
        if ((FSSH2Params.KexAlgorithm == 1) || (FSSH2Params.KexAlgorithm == 4))
        SSH2SendKexDHGexRequest();
}





    protected final void	SSH2ParseKexDHGexGroup(byte[] Buffer, int Size) 
    {

      byte[] BufP = new byte[0];
      byte[] BufG = new byte[0];    
      try
      {	  
        BufP = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
        BufG = SBSSHUtils.ReadBuffer(Buffer, 5 + BufP.length,Size);
        FHandshakeParams.P = SBSSHUtils.WriteSSH2MPInt(BufP, BufP.length);
        FHandshakeParams.G = SBSSHUtils.WriteSSH2MPInt(BufG, BufG.length);  
        {
          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = FDHParams.P;
          SBUtils.PointerToLInt(t_RES, BufP, BufP.length);
          FDHParams.P = t_RES[0];
        }  
        {
          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = FDHParams.G;
          SBUtils.PointerToLInt(t_RES, BufG, BufG.length);
          FDHParams.G = t_RES[0];
        } 
      }
      catch(Throwable E)
      {
        DoError(6);
        CloseByError("Invalid packet");
		return;
      }
      GenerateDHX();
	  SSH2SendKexDHGexInit();
	}
	  
    protected final void	SSH2ParseKexDHReply(byte[] Buffer, int Size)
    {

		TMessageDigest160     Hash = new TMessageDigest160();

      int                 Alg;
      String                ErrStr = "";
      int                 ErrCode;	
      boolean               Handled;
      byte[]                PubKeyStr = new byte[0];
      byte[]                FStr = new byte[0];
      int                 Sz;
      byte[]                Signature = new byte[0];
      TLInt                 F;
      byte[]                Tmp = new byte[0];
      byte[]                Tmp2 = new byte[0];
	  TElX509Certificate    Cert;
      byte[]                FHostAlg = new byte[0];
      byte[]                FHostE = new byte[0];
      byte[]                FHostN = new byte[0];
      byte[]                FSignAlg = new byte[0];
      byte[]                FSignVal = new byte[0]; 
      byte[]                Arr = new byte[0];
      byte[]                HashBuf = new byte[0];
      byte[]                M = new byte[0];
      byte[]                P = new byte[0];
      byte[]                Q = new byte[0];
      byte[]                G = new byte[0];
      byte[]                Y = new byte[0];
      byte[]                R = new byte[0];
      byte[]                S = new byte[0];
      TElSSHKey             Key;
      int                 Offset;
      boolean               success;
      byte[]                CertBody = new byte[0];
	  int                 i;
      TElHashFunction        HashFunc;
      TElSSHAuthHandler      FAuthHandler;

      Sz = 0;
      Offset = 0;
      
      // server host key blob, F and signature
      try
      {
        PubKeyStr = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
        {
          int[] t_RES = new int[1];
          t_RES[0] = Sz;
          FStr = SBSSHUtils.ReadSSH2MPInt(Buffer, 5 + PubKeyStr.length, Size, t_RES);
          Sz = t_RES[0];
        }
        Signature = SBSSHUtils.ReadBuffer(Buffer, Sz + 5 + PubKeyStr.length + FStr.length, Size);
      }
      catch(Throwable E)
      {
        DoError(6);
        CloseByError("Invalid packet");
		return;
      }

      try
      {
        FHostAlg = SBSSHUtils.ReadBuffer(PubKeyStr, 0, PubKeyStr.length);

        if ((FPublicKeyAlgorithm >= 2) && (FPublicKeyAlgorithm <= 3))
        {
          {
				CertBody = (byte[])system.fpc_setlength_dynarr_generic(CertBody, new byte[PubKeyStr.length - FHostAlg.length - 4], false, true);
                SBUtils.Move(PubKeyStr, FHostAlg.length + 4, CertBody, 0, CertBody.length);
          }
        }
      }
      catch(Throwable E)
      {
        if ((FPublicKeyAlgorithm >= 2) && (FPublicKeyAlgorithm <= 3))
        {
          DoError(6);
          CloseByError("Invalid packet");
			return;
        }

        // the blob is not prefixed with an algorithm name
        FHostAlg = SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[FPublicKeyAlgorithm & 0xffff]);
        CertBody = PubKeyStr;
      }

      Alg = -1;

      i = 0;
      do
      {
        FAuthHandler = GetAuthHandler(i++);
        if (FAuthHandler != null)
        {
          Alg = FAuthHandler.GetAlgorithmFromClientKexDHReply(FHostAlg);
        }
      } while(!((FAuthHandler == null) || (Alg != -1)));
      if (Alg == -1)
      {
        if ((SBUtils.CompareContent(FHostAlg, "ssh-rsa")) && (FSSH2Params.ServerHostKeyAlgorithm == 1))
          Alg = 1;
        else if ((SBUtils.CompareContent(FHostAlg, "")) && (FSSH2Params.ServerHostKeyAlgorithm == 0))
          Alg = 2;
        else if ((SBUtils.CompareContent(FHostAlg, "x509v3-sign-rsa")) && (FSSH2Params.ServerHostKeyAlgorithm == 2))
          Alg = 3;
        else if ((SBUtils.CompareContent(FHostAlg, "")) && (FSSH2Params.ServerHostKeyAlgorithm == 3))
          Alg = 4;
      }
      if (Alg == -1)
      {
        DoError(103);
        CloseByError("Key exchange failed");
        return;
      }

      {
        TLInt[] t_RES = new TLInt[1];
        SBMath.LCreate(t_RES);
        F = t_RES[0];
      }
      try
      {
        {

          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = F;
          SBUtils.PointerToLInt(t_RES, FStr, FStr.length);
          F = t_RES[0];
        }
        if (!SBMath.LGreater(F, FDHParams.P))
        {
          {

            TLInt[] t_RES = new TLInt[1];
            t_RES[0] = FDHParams.K;
            SSH2KexDHPower(F, FDHParams.X, FDHParams.P, t_RES);
            FDHParams.K = t_RES[0];
          }
          // exchange hash H
          HashFunc = new TElHashFunction(0x7101, (TElCPParameters)null, FCryptoProviderManager,
            (TElCustomCryptoProvider)null);
          try
          {
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientVersionString.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ClientVersionString, 0, FHandshakeParams.ClientVersionString.length);
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerVersionString.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ServerVersionString, 0, FHandshakeParams.ServerVersionString.length);
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientKexInit.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ClientKexInit, 0, FHandshakeParams.ClientKexInit.length);
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerKexInit.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ServerKexInit, 0, FHandshakeParams.ServerKexInit.length);
            Tmp = SBSSHUtils.WriteUINT32(PubKeyStr.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(PubKeyStr, 0, PubKeyStr.length);
			Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[FDHParams.E.Length << 2], false, true);
				Sz = FDHParams.E.Length << 2;
            {

              byte[][] t_RES = new byte[1][];
			  system.fpc_initialize_array_dynarr(t_RES, 0);
			  t_RES[0] = Arr;
              {
                int[] t_RES1 = new int[1];
                t_RES1[0] = Sz;
                SBUtils.LIntToPointer(FDHParams.E, t_RES, t_RES1);
                Arr = t_RES[0];
                Sz = t_RES1[0];
              }
            }
            Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[Sz], false, true);
            Tmp = SBSSHUtils.WriteSSH2MPInt(Arr, Sz);
            HashFunc.Update(Tmp, 0, Tmp.length);
			Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[F.Length << 2], false, true);
				Sz = F.Length << 2;
            {

              byte[][] t_RES = new byte[1][];
			  system.fpc_initialize_array_dynarr(t_RES, 0);
			  t_RES[0] = Arr;
              {
                int[] t_RES1 = new int[1];
                t_RES1[0] = Sz;
                SBUtils.LIntToPointer(F, t_RES, t_RES1);
                Arr = t_RES[0];
                Sz = t_RES1[0];
              }
            }
            Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[Sz], false, true);
            Tmp = SBSSHUtils.WriteSSH2MPInt(Arr, Sz);
            HashFunc.Update(Tmp, 0, Tmp.length);
			Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[FDHParams.K.Length << 2], false, true);
				Sz = FDHParams.K.Length << 2;
            {

              byte[][] t_RES = new byte[1][];
			  system.fpc_initialize_array_dynarr(t_RES, 0);
			  t_RES[0] = Arr;
              {
                int[] t_RES1 = new int[1];
                t_RES1[0] = Sz;
                SBUtils.LIntToPointer(FDHParams.K, t_RES, t_RES1);
                Arr = t_RES[0];
                Sz = t_RES1[0];
              }
            }
            Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[Sz], false, true);
            Tmp = SBSSHUtils.WriteSSH2MPInt(Arr, Sz);
            HashFunc.Update(Tmp, 0, Tmp.length);
            HashBuf = HashFunc.Finish();
            SBUtils.BinaryToDigest(HashBuf, Hash);
          }
          finally
          {

            {

              Object[] t_RES = new Object[1];
              t_RES[0] = HashFunc;
              SBUtils.FreeAndNil(t_RES);
              HashFunc = (TElHashFunction)t_RES[0];
            }
          }
        }
        else
        {
          DoError(103);
          CloseByError("Key exchange failed");
          return;
        }
      }
      finally
      {

        {

          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = F;
          SBMath.LDestroy(t_RES);
          F = t_RES[0];
        }
      }

      Handled = false;
      ErrCode = 0;
      ErrStr = "";
      i = 0;
      do
      {
        FAuthHandler = GetAuthHandler(i++);
        if (FAuthHandler != null)
        {
          {
            int[] t_RES1 = new int[1];
            t_RES1[0] = ErrCode;
            String[] t_RES2 = new String[1];
			system.fpc_initialize_array_unicodestring(t_RES2, 0);
			t_RES2[0] = ErrStr;
            Handled = FAuthHandler.ValidateServerSignature(Alg, PubKeyStr, Signature, Hash, t_RES1, t_RES2);
            ErrCode = t_RES1[0];
            ErrStr = t_RES2[0];
          }
        }
      } while(!(FAuthHandler == null) && !Handled);

      if (!Handled)
      {
        Cert = null;

        if ((Alg == 1) || (Alg == 3))
        {
          if (Alg != 1)
          {
            Cert = new TElX509Certificate(null);
            try
            {
              Cert.LoadFromBuffer(CertBody);
              if (Cert.GetPublicKeyAlgorithm() != 0)
              {
                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");
              }

              int NSize = 0;
              int ESize = 0;
              {
                int[] t_n = new int[1];
                int[] t_e = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = FHostN;
                t_n[0] = NSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = FHostE;
                t_e[0] = ESize;
                Cert.GetRSAParams(t_RES, t_n, t_RES1, t_e);
                FHostN = t_RES[0];
                NSize = t_n[0];
                FHostE = t_RES1[0];
                ESize = t_e[0];
              }
              if ((NSize <= 0) || (ESize <= 0))
              {
                DoError(6);
                CloseByError("Invalid packet");
                return;
              }
              FHostN = (byte[])system.fpc_setlength_dynarr_generic(FHostN, new byte[NSize], false, true);
              FHostE = (byte[])system.fpc_setlength_dynarr_generic(FHostE, new byte[ESize], false, true);

              {
                int[] t_n = new int[1];
                int[] t_e = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = FHostN;
                t_n[0] = NSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = FHostE;
                t_e[0] = ESize;
                Cert.GetRSAParams(t_RES, t_n, t_RES1, t_e);
                FHostN = t_RES[0];
                NSize = t_n[0];
                FHostE = t_RES1[0];
                ESize = t_e[0];
              }
              FHostN = (byte[])system.fpc_setlength_dynarr_generic(FHostN, new byte[NSize], false, true);
              FHostE = (byte[])system.fpc_setlength_dynarr_generic(FHostE, new byte[ESize], false, true);
            }
            catch(Throwable E)
            {

              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          else
          {
            try
            {
              FHostE = SBSSHUtils.ReadBuffer(PubKeyStr, 4 + FHostAlg.length, PubKeyStr.length);
              FHostN = SBSSHUtils.ReadBuffer(PubKeyStr, 4 + FHostAlg.length + FHostE.length + 4, PubKeyStr.length);
            }
            catch(Throwable E)
            {
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          Key = new TElSSHKey();
          try
          {
            if (Cert != null)
            {
              Key.Import(Cert);
              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
            }
            Key.TElSSHKey$Algorithm$public$setter$108(0);
            Key.TElSSHKey$RSAPublicExponent$public$setter$72(FHostE);
            Key.TElSSHKey$RSAPublicModulus$public$setter$76(FHostN);
            success = false;
            {
              boolean[] t_RES = new boolean[1];
              t_RES[0] = success;
              DoKeyValidate(Key, t_RES);
              success = t_RES[0];
            }
            Handled = success;
          }
          finally
          {

            {

              Object[] t_RES = new Object[1];
              t_RES[0] = Key;
              SBUtils.FreeAndNil(t_RES);
              Key = (TElSSHKey)t_RES[0];
            }
          }
          if (!Handled)
          {
            DoError(109);
            CloseByError("Host key not verifiable");
            return;
          }
          try
          {
            FSignAlg = SBSSHUtils.ReadBuffer(Signature, 0, Signature.length);
            FSignVal = SBSSHUtils.ReadBuffer(Signature, 4 + FSignAlg.length, Signature.length);
          }
          catch(Throwable E)
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
          if (((FSSH2Params.ServerHostKeyAlgorithm == 1) && !SBUtils.CompareContent(FSignAlg, "ssh-rsa")) || ((FSSH2Params.ServerHostKeyAlgorithm == 2) && !SBUtils.CompareContent(FSignAlg, "x509v3-sign-rsa")))
          {
            DoError(103);
            CloseByError("Key exchange failed");
            return;
          }
          Handled = true;
          try
          {
            TElRSAPublicKeyCrypto RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager,
              null);
            try
            {
              TElRSAKeyMaterial RSAKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,
                null);
              try
              {
                RSAKeyMaterial.LoadPublic(FHostN, 0, FHostN.length, FHostE, 0, FHostE.length);
                int verifyResult = 0;
                RSACrypto.SetKeyMaterial(RSAKeyMaterial);
                verifyResult = RSACrypto.VerifyDetached(
                  SBUtils.DigestToByteArray160(Hash), 
                  0, 
                  20, 
                  FSignVal, 
                  0, 
                  FSignVal.length).fpcOrdinal();
                if (verifyResult != 0)
                  Handled = false;
                else
                  Handled = true;
              }
              finally
              {

                {

                  Object[] t_RES = new Object[1];
                  t_RES[0] = RSAKeyMaterial;
                  SBUtils.FreeAndNil(t_RES);
                  RSAKeyMaterial = (TElRSAKeyMaterial)t_RES[0];
                }
              }
            }
            finally
            {

              {

                Object[] t_RES = new Object[1];
                t_RES[0] = RSACrypto;
                SBUtils.FreeAndNil(t_RES);
                RSACrypto = (TElRSAPublicKeyCrypto)t_RES[0];
              }
            }
          }
          catch(Throwable E)
          {
            Handled = false;
          }
          if (!Handled)
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
        }
        else if ((Alg == 2) || (Alg == 4))
        {
          if (Alg != 2)
          {
            Cert = new TElX509Certificate(null);
            try
            {
              Cert.LoadFromBuffer(CertBody);
              if (Cert.GetPublicKeyAlgorithm() != 4)
              {
                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");
              }

              int PSize = 0;
              int QSize = 0;
              int GSize = 0;
              int YSize = 0;
              {
                int[] t_p = new int[1];
                int[] t_q = new int[1];
                int[] t_g = new int[1];
                int[] t_y = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = P;
                t_p[0] = PSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = Q;
                t_q[0] = QSize;
                byte[][] t_RES2 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES2, 0);
                t_RES2[0] = G;
                t_g[0] = GSize;
                byte[][] t_RES3 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES3, 0);
                t_RES3[0] = Y;
                t_y[0] = YSize;
                Cert.GetDSSParams(t_RES, t_p, t_RES1, t_q, t_RES2, t_g, t_RES3, t_y);
                P = t_RES[0];
                PSize = t_p[0];
                Q = t_RES1[0];
                QSize = t_q[0];
                G = t_RES2[0];
                GSize = t_g[0];
                Y = t_RES3[0];
                YSize = t_y[0];
              }
              if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (YSize <= 0))
              {
                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
                DoError(6);
                CloseByError("Invalid packet");
                return;
              }
              P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
              Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
              G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
              Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

              {
                int[] t_p = new int[1];
                int[] t_q = new int[1];
                int[] t_g = new int[1];
                int[] t_y = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = P;
                t_p[0] = PSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = Q;
                t_q[0] = QSize;
                byte[][] t_RES2 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES2, 0);
                t_RES2[0] = G;
                t_g[0] = GSize;
                byte[][] t_RES3 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES3, 0);
                t_RES3[0] = Y;
                t_y[0] = YSize;
                Cert.GetDSSParams(t_RES, t_p, t_RES1, t_q, t_RES2, t_g, t_RES3, t_y);
                P = t_RES[0];
                PSize = t_p[0];
                Q = t_RES1[0];
                QSize = t_q[0];
                G = t_RES2[0];
                GSize = t_g[0];
                Y = t_RES3[0];
                YSize = t_y[0];
              }
              P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
              Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
              G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
              Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
            }
            catch(Throwable E)
            {

              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          else
          {
            try
            {
              Tmp2 = SBSSHUtils.ReadBuffer(PubKeyStr, 0, PubKeyStr.length);
              P = SBSSHUtils.ReadBuffer(PubKeyStr, Tmp2.length + 3 + 1, PubKeyStr.length);
              Q = SBSSHUtils.ReadBuffer(PubKeyStr, 3 + Tmp2.length + 5 + P.length, PubKeyStr.length);
              G = SBSSHUtils.ReadBuffer(PubKeyStr, 3 + Tmp2.length + 5 + P.length + 4 + Q.length, PubKeyStr.length);
              Y = SBSSHUtils.ReadBuffer(PubKeyStr, 3 + Tmp2.length + 5 + P.length + 4 + Q.length + 4 + G.length, PubKeyStr.length);
            }
            catch(Throwable E)
            {
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          Key = new TElSSHKey();
          try
          {
            if (Cert != null)
            {
              Key.Import(Cert);
              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
            }
            Key.TElSSHKey$Algorithm$public$setter$108(1);
            Key.TElSSHKey$DSSP$public$setter$84(P);
            Key.TElSSHKey$DSSQ$public$setter$88(Q);
            Key.TElSSHKey$DSSG$public$setter$92(G);
            Key.TElSSHKey$DSSY$public$setter$96(Y);
            success = false;
            {
              boolean[] t_RES = new boolean[1];
              t_RES[0] = success;
              DoKeyValidate(Key, t_RES);
              success = t_RES[0];
            }
            Handled = success;
          }
          finally
          {

            {

              Object[] t_RES = new Object[1];
              t_RES[0] = Key;
              SBUtils.FreeAndNil(t_RES);
              Key = (TElSSHKey)t_RES[0];
            }
          }
          if (!Handled)
          {
            DoError(109);
            CloseByError("Host key not verifiable");
            return;
          }
          // position of the 40-byte r||s pair inside the signature blob
          if ((SBStrUtils.SBPos("", Signature, 0) == 0) && (Signature.length == 55))
            Offset = 15;
          else if ((SBStrUtils.SBPos("", Signature, 0) == 0) && (Signature.length == 63))
            Offset = 23;
          else if (Signature.length == 40)
            Offset = 0;
          else if ((SBStrUtils.SBPos("", Signature, 0) == 0) && (Signature.length == 81))
            Offset = 41;
          else if (Signature.length == 40)
            Offset = 0;
          else
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
          M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[20], false, true);
          SBUtils.Move(SBUtils.DigestToByteArray160(Hash), 0, M, 0, 20);
          R = (byte[])system.fpc_setlength_dynarr_generic(R, new byte[20], false, true);
          S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[20], false, true);
          SBUtils.Move(Signature, Offset, R, 0, 20);
          SBUtils.Move(Signature, Offset + 20, S, 0, 20);
          if (!SSH2ValidateDSS(M, P, Q, G, Y, R, S))
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
        }
      }
      else if (ErrCode != 0)
      {
        DoError(ErrCode);
        CloseByError(ErrStr);
        return;
      }

      if (FSSH2State.fpcOrdinal() != 1)
      {
        FSSH2Params.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.SessionID, new byte[20], false, true);
        SBUtils.Move(SBUtils.DigestToByteArray160(Hash), 0, FSSH2Params.SessionID, 0, 20);
        SSH2GenerateKeys(Tmp, SBUtils.DigestToByteArray160(Hash), 20);
        SSH2SendNewKeys();
      }
      else
      {
        SSH2SendNewKeys();
        FKexHash = SBUtils.DigestToByteArray160(Hash);
        FKexKey = Tmp;
      }
    }




// Handles the server's DH group exchange reply: reads the host key, the server value and the
// signature, checks the host key and the signature, then completes the key material.
protected final void SSH2ParseKexDHGexReply(byte[] Buffer, int Size)
{
    byte[] PubHostKey = new byte[0];
    byte[] FStr = new byte[0];
    byte[] SignStr = new byte[0];
    byte[] Tmp = new byte[0];
    byte[] Tmp2 = new byte[0];
    byte[] PrivateExp = new byte[0];
    byte[] Modulus = new byte[0];
    byte[] KStr = new byte[0];
    byte[] M = new byte[0];
    byte[] P = new byte[0];
    byte[] Q = new byte[0];
    byte[] G = new byte[0];
    byte[] Y = new byte[0];
    byte[] R = new byte[0];
    byte[] S = new byte[0];
    byte[] Hash = new byte[0];
    byte[] CertBody = new byte[0];
    int LTSize=0;
    
    int Index = 0;
    try
    {
        Index = 1;
        PubHostKey = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
        FHandshakeParams.PubHostKey = SBSSHUtils.WriteUINT32(PubHostKey != null ? PubHostKey.length : 0);
        LTSize = FHandshakeParams.PubHostKey != null ? FHandshakeParams.PubHostKey.length : 0;
        FHandshakeParams.PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.PubHostKey,
            new byte[LTSize + (PubHostKey != null ? PubHostKey.length : 0)], false, true);
        SBUtils.Move(PubHostKey, 0, FHandshakeParams.PubHostKey, LTSize, PubHostKey != null ? PubHostKey.length : 0);
        Index += 4 + (PubHostKey != null ? PubHostKey.length : 0);
        FStr = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
        Index += 4 + (FStr != null ? FStr.length : 0);
        SignStr = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
        FHandshakeParams.F = SBSSHUtils.WriteUINT32(FStr != null ? FStr.length : 0);
        LTSize = FHandshakeParams.F != null ? FHandshakeParams.F.length : 0;
        FHandshakeParams.F = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.F,
            new byte[LTSize + (FStr != null ? FStr.length : 0)], false, true);
        SBUtils.Move(FStr, 0, FHandshakeParams.F, LTSize, FStr != null ? FStr.length : 0);

        TLInt[] KRef = new TLInt[1];
        SBMath.LCreate(KRef);
        TLInt K = KRef[0];
        TLInt[] FRef = new TLInt[1];
        SBMath.LCreate(FRef);
        TLInt F = FRef[0];
        try
        {
            FRef[0] = F;
            SBUtils.PointerToLInt(FRef, FStr, FStr != null ? FStr.length : 0);
            F = FRef[0];
            // shared secret K = F ^ X mod P
            KRef[0] = K;
            SBMath.LMModPower(F, FDHParams.X, FDHParams.P, KRef, new TSBMathProgressFunc(), null, false);
            K = KRef[0];
            Index = K.Length << 2;
            KStr = (byte[])system.fpc_setlength_dynarr_generic(KStr, new byte[Index], false, true);
            byte[][] KStrRef = new byte[1][];
            system.fpc_initialize_array_dynarr(KStrRef, 0);
            KStrRef[0] = KStr;
            int[] KSizeRef = new int[1];
            KSizeRef[0] = Index;
            SBUtils.LIntToPointer(K, KStrRef, KSizeRef);
            KStr = KStrRef[0];
            Index = KSizeRef[0];
            KStr = (byte[])system.fpc_setlength_dynarr_generic(KStr, new byte[Index], false, true);
        }
        finally
        {
            FRef[0] = F;
            SBMath.LDestroy(FRef);
            F = FRef[0];
            KRef[0] = K;
            SBMath.LDestroy(KRef);
            K = KRef[0];
        }

    }
    catch(Throwable e)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    
    try
    {
        Tmp = SBSSHUtils.ReadBuffer(PubHostKey, 0, PubHostKey != null ? PubHostKey.length : 0);
        // certificate host key algorithms
        if (FSSH2Params.ServerHostKeyAlgorithm >= 2 && FSSH2Params.ServerHostKeyAlgorithm <= 3)
        {
            CertBody = (byte[])system.fpc_setlength_dynarr_generic(CertBody,
                new byte[(PubHostKey != null ? PubHostKey.length : 0) - 4 - (Tmp != null ? Tmp.length : 0)], false, true);
            SBUtils.Move(PubHostKey, 4 + (Tmp != null ? Tmp.length : 0), CertBody, 0, CertBody != null ? CertBody.length : 0);
        }
    }
    catch(Throwable e)
    {
        if (FSSH2Params.ServerHostKeyAlgorithm < 2 || FSSH2Params.ServerHostKeyAlgorithm > 3)
        {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        Tmp = SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[FSSH2Params.ServerHostKeyAlgorithm]);
        CertBody = PubHostKey;
    }
    Tmp2 = Tmp;
    int Alg = -1;
    int HandlerIndex = 0;
    TElSSHAuthHandler FAuthHandler;
    do
    {
        FAuthHandler = GetAuthHandler(HandlerIndex);
        HandlerIndex++;
        if (FAuthHandler != null)
            Alg = FAuthHandler.GetAlgorithmFromClientKexDHReply(Tmp);
    }
    while (FAuthHandler != null && Alg == -1);
    
    if (Alg == -1)
    {
        if (SBUtils.CompareContent(Tmp, "ssh-rsa") && (FSSH2Params.ServerHostKeyAlgorithm == 1))
            Alg = 1;
        else if (SBUtils.CompareContent(Tmp, "") && (FSSH2Params.ServerHostKeyAlgorithm == 0))
            Alg = 2;
        else if (SBUtils.CompareContent(Tmp, "x509v3-sign-rsa") && (FSSH2Params.ServerHostKeyAlgorithm == 2))
            Alg = 3;
        else if (SBUtils.CompareContent(Tmp, "") && (FSSH2Params.ServerHostKeyAlgorithm == 3))
            Alg = 4;
    }
        
    if (Alg == -1)
    {
        DoError(103);
        CloseByError("Key exchange failed");
    }
    else
    {
            TElX509Certificate Cert = null;
            TElHashFunction HashFunc = new TElHashFunction(FSSH2Params.HashAlgorithm, (TElCPParameters) null,
                FCryptoProviderManager, (TElCustomCryptoProvider) null);
            try
            {
                byte[] Part = FHandshakeParams.ClientVersionString;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.ServerVersionString;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.ClientKexInit;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.ServerKexInit;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.PubHostKey;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.Min;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.N;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.Max;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.P;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.G;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.E;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.F;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
        
                Tmp = SBSSHUtils.WriteSSH2MPInt(KStr, KStr != null ? KStr.length : 0);
                HashFunc.Update(Tmp, 0, Tmp != null ? Tmp.length : 0);
                Hash = HashFunc.Finish();
            }
            finally
            {
                Object[] HashFuncRef = new Object[1];
                HashFuncRef[0] = HashFunc;
                SBUtils.FreeAndNil(HashFuncRef);
                HashFunc = (TElHashFunction) HashFuncRef[0];
            }
            
            switch (Alg)
            {
                case 2:
                case 4:
                {
                    if (Alg == 4)
                    {
                        Cert = new TElX509Certificate(null);
                        try
                        {
                            Cert.LoadFromBuffer(CertBody);
                            if (Cert.GetPublicKeyAlgorithm() != 4)
                                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");
                            int PSize = 0;
                            int QSize = 0;
                            int GSize = 0;
                            int YSize = 0;
                            byte[][] PRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(PRef, 0);
                            PRef[0] = P;
                            int[] PSizeRef = new int[1];
                            PSizeRef[0] = PSize;
                            byte[][] QRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(QRef, 0);
                            QRef[0] = Q;
                            int[] QSizeRef = new int[1];
                            QSizeRef[0] = QSize;
                            byte[][] GRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(GRef, 0);
                            GRef[0] = G;
                            int[] GSizeRef = new int[1];
                            GSizeRef[0] = GSize;
                            byte[][] YRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(YRef, 0);
                            YRef[0] = Y;
                            int[] YSizeRef = new int[1];
                            YSizeRef[0] = YSize;
                            // first call only reports the sizes
                            Cert.GetDSSParams(PRef, PSizeRef, QRef, QSizeRef, GRef, GSizeRef, YRef, YSizeRef);
                            P = PRef[0];
                            PSize = PSizeRef[0];
                            Q = QRef[0];
                            QSize = QSizeRef[0];
                            G = GRef[0];
                            GSize = GSizeRef[0];
                            Y = YRef[0];
                            YSize = YSizeRef[0];
                            if (PSize <=0 || QSize <=0 || GSize <=0 || YSize <=0)
                                throw new EElSSHSilentException("Bad certificate");
                            P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                            Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                            G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
                            Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
                            PRef[0] = P;
                            PSizeRef[0] = PSize;
                            QRef[0] = Q;
                            QSizeRef[0] = QSize;
                            GRef[0] = G;
                            GSizeRef[0] = GSize;
                            YRef[0] = Y;
                            YSizeRef[0] = YSize;
                            Cert.GetDSSParams(PRef, PSizeRef, QRef, QSizeRef, GRef, GSizeRef, YRef, YSizeRef);
                            P = PRef[0];
                            PSize = PSizeRef[0];
                            Q = QRef[0];
                            QSize = QSizeRef[0];
                            G = GRef[0];
                            GSize = GSizeRef[0];
                            Y = YRef[0];
                            YSize = YSizeRef[0];
                            P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                            Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                            G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
                            Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
                        }
                        catch(Throwable e)
                        {
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }
                    else
                    {
                        try
                        {
                            int Offs = (Tmp2 != null ? Tmp2.length : 0) + 4;
                            P = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                            Offs += 4 + (P != null ? P.length : 0);
                            Q = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                            Offs += 4 + (Q != null ? Q.length : 0);
                            G = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                            Offs += 4 + (G != null ? G.length : 0);
                            Y = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                        }
                        catch(Throwable e)
                        {
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }

                    boolean B1;
                    TElSSHKey Key = new TElSSHKey();
                    try
                    {
                        if (Cert!=null)
                        {
                            Key.Import(Cert);
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                        }
                        Key.TElSSHKey$Algorithm$public$setter$108(1);
                        Key.TElSSHKey$DSSP$public$setter$84(P);
                        Key.TElSSHKey$DSSQ$public$setter$88(Q);
                        Key.TElSSHKey$DSSG$public$setter$92(G);
                        Key.TElSSHKey$DSSY$public$setter$96(Y);
                        B1 = true;
                        boolean[] ValidRef = new boolean[1];
                        ValidRef[0] = B1;
                        DoKeyValidate(Key, ValidRef);
                        B1 = ValidRef[0];
                    }
                    finally
                    {
                        Object[] KeyRef = new Object[1];
                        KeyRef[0] = Key;
                        SBUtils.FreeAndNil(KeyRef);
                        Key = (TElSSHKey) KeyRef[0];
                    }

                    if (!B1)
                    {
                        DoError(109);
                        CloseByError("Host key not verifiable");
                        return;
                    }
            
                    int SigOffset = 0;
                    if (SBStrUtils.SBPos("", SignStr, 0) == 0 && (SignStr != null ? SignStr.length : 0) == 55)
                    {
                        SigOffset = 15;
                    }
                    else if (SBStrUtils.SBPos("", SignStr, 0) == 0 && (SignStr != null ? SignStr.length : 0) == 63)
                    {
                        SigOffset = 23;
                    }
                    else
                    {
                        DoError(6);
                        CloseByError("Invalid packet");
                        return;
                    }
            
                    M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[Hash != null ? Hash.length : 0], false, true);
                    SBUtils.Move(Hash,0,M,0,M != null ? M.length : 0);
          
                    R = (byte[])system.fpc_setlength_dynarr_generic(R, new byte[20], false, true);
                    S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[20], false, true);
                    SBUtils.Move(SignStr,SigOffset,R,0,20);
                    SBUtils.Move(SignStr,SigOffset+20,S,0,20);

                    if(!SSH2ValidateDSS(M, P, Q, G, Y, R, S))
                    {
                        DoError(6);
                        CloseByError("Invalid packet");
                        return;
                    }
                    break;
                }
                case 1:
                case 3:
                {
                    if (Alg != 1)
                    {
                        // strip the algorithm name from the signature blob
                        try
                        {
                            Tmp2 = SBSSHUtils.ReadBuffer(SignStr, 0, SignStr != null ? SignStr.length : 0);
                            LTSize = 4 + (Tmp2 != null ? Tmp2.length : 0);
                            SBUtils.Move(SignStr,LTSize,SignStr,0,(SignStr != null ? SignStr.length : 0)-LTSize);
                            SignStr = (byte[])system.fpc_setlength_dynarr_generic(SignStr,
                                new byte[(SignStr != null ? SignStr.length : 0)-LTSize], false, true);
                            SignStr = SBSSHUtils.ReadBuffer(SignStr, 0, SignStr != null ? SignStr.length : 0);
                        }
                        catch(Throwable e)
                        {
                        }
                        Cert = new TElX509Certificate(null);
                        try
                        {
                            Cert.LoadFromBuffer(CertBody);
                            if (Cert.GetPublicKeyAlgorithm() != 0)
                                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");

                            int NSize = 0;
                            int ESize = 0;
                            byte[][] ModulusRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(ModulusRef, 0);
                            ModulusRef[0] = Modulus;
                            int[] NSizeRef = new int[1];
                            NSizeRef[0] = NSize;
                            byte[][] ExpRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(ExpRef, 0);
                            ExpRef[0] = PrivateExp;
                            int[] ESizeRef = new int[1];
                            ESizeRef[0] = ESize;
                            // first call only reports the sizes
                            Cert.GetRSAParams(ModulusRef, NSizeRef, ExpRef, ESizeRef);
                            Modulus=ModulusRef[0];
                            NSize=NSizeRef[0];
                            PrivateExp=ExpRef[0];
                            ESize=ESizeRef[0];

                            if (NSize <=0 || ESize <=0)
                                throw new EElSSHSilentException("Bad certificate");
                            Modulus=(byte[])system.fpc_setlength_dynarr_generic(Modulus, new byte[NSize], false, true);
                            PrivateExp=(byte[])system.fpc_setlength_dynarr_generic(PrivateExp, new byte[ESize], false, true);
                            ModulusRef[0] = Modulus;
                            NSizeRef[0] = NSize;
                            ExpRef[0] = PrivateExp;
                            ESizeRef[0] = ESize;
                            Cert.GetRSAParams(ModulusRef, NSizeRef, ExpRef, ESizeRef);
                            Modulus=ModulusRef[0];
                            NSize=NSizeRef[0];
                            PrivateExp=ExpRef[0];
                            ESize=ESizeRef[0];
                            Modulus=(byte[])system.fpc_setlength_dynarr_generic(Modulus, new byte[NSize], false, true);
                            PrivateExp=(byte[])system.fpc_setlength_dynarr_generic(PrivateExp, new byte[ESize], false, true);
                        }
                        catch(Throwable e)
                        {
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }
                    else
                    {
                        try
                        {
                            Tmp2=SBSSHUtils.ReadBuffer(SignStr,0,SignStr != null ? SignStr.length : 0);
                            LTSize = 4 + (Tmp2 != null ? Tmp2.length : 0);
                            SBUtils.Move(SignStr,LTSize,SignStr,0,(SignStr != null ? SignStr.length : 0)-LTSize);
                            SignStr=(byte[])system.fpc_setlength_dynarr_generic(SignStr,
                                new byte[(SignStr != null ? SignStr.length : 0)-LTSize], false, true);
                            SignStr = SBSSHUtils.ReadBuffer(SignStr, 0, SignStr != null ? SignStr.length : 0);
                            SBUtils.Move(PubHostKey,LTSize,PubHostKey,0,(PubHostKey != null ? PubHostKey.length : 0)-LTSize);
                            PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(PubHostKey,
                                new byte[(PubHostKey != null ? PubHostKey.length : 0)-LTSize], false, true);
                            PrivateExp=SBSSHUtils.ReadBuffer(PubHostKey,0,PubHostKey != null ? PubHostKey.length : 0);
                            int Offs = 4 + (PrivateExp != null ? PrivateExp.length : 0);
                            SBUtils.Move(PubHostKey,Offs,PubHostKey,0,(PubHostKey != null ? PubHostKey.length : 0)-Offs);
                            PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(PubHostKey,
                                new byte[(PubHostKey != null ? PubHostKey.length : 0)-Offs], false, true);
                            Modulus=SBSSHUtils.ReadBuffer(PubHostKey,0,PubHostKey != null ? PubHostKey.length : 0);
                        }
                        catch(Throwable e)
                        {
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }

                    boolean B1;
                    TElSSHKey Key = new TElSSHKey();
                    try
                    {
                        if (Cert!=null)
                        {
                            Key.Import(Cert);
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                        }
                        Key.TElSSHKey$Algorithm$public$setter$108(0);
                        Key.TElSSHKey$RSAPublicExponent$public$setter$72(PrivateExp);
                        Key.TElSSHKey$RSAPublicModulus$public$setter$76(Modulus);
                        B1 = true;
                        boolean[] ValidRef = new boolean[1];
                        ValidRef[0] = B1;
                        DoKeyValidate(Key, ValidRef);
                        B1 = ValidRef[0];
                    }
                    finally
                    {
                        Object[] KeyRef = new Object[1];
                        KeyRef[0] = Key;
                        SBUtils.FreeAndNil(KeyRef);
                        Key = (TElSSHKey) KeyRef[0];
                    }

                    if (!B1)
                    {
                        DoError(109);
                        CloseByError("Host key not verifiable");
                        return;
                    }

                    B1 = true;
                    try
                    {
                        TElRSAPublicKeyCrypto RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
                        try
                        {
                            TElRSAKeyMaterial RSAKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                            try
                            {
                                RSAKeyMaterial.LoadPublic(Modulus, 0, Modulus != null ? Modulus.length : 0, PrivateExp, 0,
                                    PrivateExp != null ? PrivateExp.length : 0);
                                RSACrypto.SetKeyMaterial(RSAKeyMaterial);
                                RSACrypto.SetInputIsHash(false);
                                B1 = RSACrypto.VerifyDetached(Hash, 0, Hash != null ? Hash.length : 0, SignStr, 0,
                                    SignStr != null ? SignStr.length : 0).fpcOrdinal() == 0;
                            }
                            finally
                            {
                                Object[] MaterialRef = new Object[1];
                                MaterialRef[0] = RSAKeyMaterial;
                                SBUtils.FreeAndNil(MaterialRef);
                                RSAKeyMaterial = (TElRSAKeyMaterial) MaterialRef[0];
                            }
                        }
                        finally
                        {
                            Object[] CryptoRef = new Object[1];
                            CryptoRef[0] = RSACrypto;
                            SBUtils.FreeAndNil(CryptoRef);
                            RSACrypto = (TElRSAPublicKeyCrypto) CryptoRef[0];
                        }
                    }
                    catch(Throwable e)
                    {
                        B1 = false;
                    }

                    if (!B1)
                    {
                        DoError(6);
                        CloseByError("Invalid packet");
                        return;
                    }
                    break;
                }
            }
    
            FSSH2Params.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.SessionID,
                new byte[Hash != null ? Hash.length : 0], false, true);
            if (FSSH2State.fpcOrdinal() != 1)
            {
                SBUtils.Move(Hash, 0, FSSH2Params.SessionID, 0, FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
                SSH2GenerateKeys(Tmp, Hash, Hash != null ? Hash.length : 0);
                SSH2SendNewKeys();
            }
            else
            {
                SSH2SendNewKeys();
                FKexHash = SBUtils.CloneBuffer(Hash);
                FKexKey = Tmp;
            }
    
        }
    
}


/*
 * Handles the client side of the SSH2 RSA key exchange and the server messages that follow it, on
 * top of the shared state in TElSSHClass. SSH2ParseKexRSAPubKey checks the server host key and
 * generates and encrypts a random secret under the server's transient RSA key. It also computes
 * the exchange hash and stores it with the secret in FKexHash and FKexKey. SSH2ParseKexRSADone
 * then checks the server's signature over that hash before sending new keys, and
 * SSH2ParseServerNewkeys either starts user authentication or installs re-negotiated keys. The
 * remaining handlers deal with disconnect, debug, service-accept and authentication-success
 * messages, and any parse failure closes the connection with "Invalid packet".
 */

	protected final void SSH2ParseKexRSAPubKey(byte[] Buffer, int Size)
	{
	
		byte[] PubHostKey = new byte[0];
		byte[] TransientPubKey = new byte[0];
		byte[] K = new byte[0];
		byte[] EncK = new byte[0];
		byte[] Tmp = new byte[0];
		byte[] Hash = new byte[0];
		int Index;
		int KLen;
		int EncKLen;
		TElPublicKeyMaterial PubKeyMaterial;
		TElPublicKeyMaterial TransientKeyMaterial = null;
		TElRSAPublicKeyCrypto Crypto;
		TElHashFunction HashFunc;
		int HashAlg;
		int MinKeyLen;
		int HashLen;
	
		try 
		{
			// The host key blob starts at offset 1, just after the message type byte. It is stored
			// again with its 4-byte length prefix so it can later be hashed as K_S without adding
			// one.
			PubHostKey = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
			FHandshakeParams.PubHostKey = SBSSHUtils.WriteUINT32(PubHostKey!= null ? PubHostKey.length : 0);
			int LTSize = FHandshakeParams.PubHostKey!= null ? FHandshakeParams.PubHostKey.length : 0;
			FHandshakeParams.PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.PubHostKey, new byte[LTSize + (PubHostKey!= null ? PubHostKey.length : 0)], false, true);
			SBUtils.Move(PubHostKey, 0, FHandshakeParams.PubHostKey, LTSize, PubHostKey!= null ? PubHostKey.length : 0);
			// The transient key follows the type byte, the 4-byte length and the host key blob.
			// For a 100-byte host key its length field sits at offset 105.
			Index = (PubHostKey!= null ? PubHostKey.length : 0) + 5;
			TransientPubKey = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
		}		
		catch ( Throwable e )
		{
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
	
		boolean[] hostKeyOk = new boolean[] { true };
		// The host key is converted only to validate it, and the material is freed at once. Either
		// a null result or a false hostKeyOk aborts the exchange.
		PubKeyMaterial = PublicKeyToKeyMaterial(PubHostKey, FSSH2Params.ServerHostKeyAlgorithm, true, hostKeyOk);
		if (PubKeyMaterial == null)
		{
			hostKeyOk[0] = false;
		}
		else
		{
			SBUtils.FreeAndNil(new Object[] { PubKeyMaterial });
		}
		if (!hostKeyOk[0])
		{
			DoError(109);
			CloseByError("Host key not verifiable");
			return;
		}
		// Algorithm code 5 requires at least a 1024-bit transient key and a 160-bit hash, and code
		// 6 requires 2048 bits and a 256-bit hash. Any other code is rejected.
		if (FSSH2Params.KexAlgorithm == 5)
		{
			MinKeyLen = 1024;
			HashAlg = 28929;
			HashLen = 160;
		}
		else
		{
			if (FSSH2Params.KexAlgorithm == 6)
			{
				MinKeyLen = 2048;
				HashAlg = 28932;
				HashLen = 256;
			}
			else
			{
				DoError(6);
				CloseByError("Invalid packet");
				return;
			}
		}
		TransientKeyMaterial = PublicKeyToKeyMaterial(TransientPubKey, 1, false, hostKeyOk);
		try  
		{
			// A transient key that is not RSA or is shorter than the minimum ends the exchange.
			// The finally block still frees its material.
			if ((!(TransientKeyMaterial instanceof TElRSAKeyMaterial)) || (TransientKeyMaterial.GetBits() < MinKeyLen))
			{
				DoError(6);
				CloseByError("Invalid packet");
				return;
			}
			// The secret length leaves room for OAEP padding built from the chosen hash. For 1024
			// bits and a 160-bit hash: 1024 - 320 - 49 = 655, 655 >>> 3 = 81, minus 1 gives 80
			// bytes. For 2048 bits and a 256-bit hash it gives 184 bytes.
			KLen = TransientKeyMaterial.GetBits() - (HashLen << 1) - 49;
			KLen = (KLen >>> 3) - 1;
			K = (byte[])system.fpc_setlength_dynarr_generic(K, new byte[KLen], false, true);
			SBRandom.SBRndGenerate(K, 0, KLen);
			K = SBSSHUtils.WriteSSH2MPInt(K, KLen);
			FKexKey = K;
			// failures while encrypting the secret or hashing end the key exchange
			try
			{
				Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
				try
				{
					Crypto.SetKeyMaterial( TransientKeyMaterial );
					Crypto.SetCryptoType( TSBRSAPublicKeyCryptoType.rsapktOAEP);
					Crypto.SetHashAlgorithm( HashAlg );
		
					EncKLen = 0;
					EncKLen = Crypto.Encrypt(K, 0, K != null ? K.length : 0, EncK, 0, EncKLen);
					EncK = (byte[])system.fpc_setlength_dynarr_generic(EncK, new byte[EncKLen], false, true);
					EncKLen = Crypto.Encrypt(K, 0, K != null ? K.length : 0, EncK, 0, EncKLen);
					EncK = (byte[])system.fpc_setlength_dynarr_generic(EncK, new byte[EncKLen], false, true);
		
					HashFunc = new TElHashFunction(HashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					try
					{
						// V_C
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientVersionString!= null ? FHandshakeParams.ClientVersionString.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ClientVersionString, 0, FHandshakeParams.ClientVersionString!= null ? FHandshakeParams.ClientVersionString.length : 0);
						// V_S
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerVersionString!= null ? FHandshakeParams.ServerVersionString.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ServerVersionString, 0, FHandshakeParams.ServerVersionString!= null ? FHandshakeParams.ServerVersionString.length : 0);
						// I_C
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientKexInit!= null ? FHandshakeParams.ClientKexInit.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ClientKexInit, 0, FHandshakeParams.ClientKexInit!= null ? FHandshakeParams.ClientKexInit.length : 0);
						// I_S
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerKexInit!= null ? FHandshakeParams.ServerKexInit.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ServerKexInit, 0, FHandshakeParams.ServerKexInit!= null ? FHandshakeParams.ServerKexInit.length : 0);
						// K_S
						HashFunc.Update(FHandshakeParams.PubHostKey, 0, FHandshakeParams.PubHostKey!= null ? FHandshakeParams.PubHostKey.length : 0);
						// transient key
						Tmp = SBSSHUtils.WriteUINT32(TransientPubKey!= null ? TransientPubKey.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(TransientPubKey, 0, TransientPubKey!= null ? TransientPubKey.length : 0);
						// encrypted secret
						Tmp = SBSSHUtils.WriteUINT32(EncK!= null ? EncK.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(EncK, 0, EncK!= null ? EncK.length : 0);
						// K
						HashFunc.Update(K, 0, K!= null ? K.length : 0);
			
						Hash = HashFunc.Finish();
						FKexHash = Hash;
						// The encrypted secret is sent only after FKexHash is set, so
						// SSH2ParseKexRSADone always has a hash to verify.
						SSH2SendKexRSASecret(EncK, 0, EncK!= null ? EncK.length : 0);
					} 
					finally 
					{
						SBUtils.FreeAndNil(new Object[] { HashFunc });
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { Crypto });
				}
			}
			catch ( Throwable e )
			{
				DoError(103);
				CloseByError("Key exchange failed");
				return;
			}
	
		} finally {
			{
				SBUtils.FreeAndNil(new Object[] { TransientKeyMaterial });
			}
		}
	}

	protected final void SSH2ParseKexRSADone(byte[] Buffer, int Size)
	{
		byte[] Signature = new byte[0];
		byte[] KeyBuf = new byte[0];
		byte[] AlgID = new byte[0];
		byte[] SigData = new byte[0];
		byte[] R = new byte[0];
		byte[] S = new byte[0];
		TElPublicKeyMaterial KeyMaterial = null;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean Result = false;
		TElDSAPublicKeyCrypto DSACrypto = null;
		int SigSize = 0;
	
		try 
		{
			Signature = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
			try {
	
				// The signature is parsed as an algorithm name followed by a blob. If that parse
				// throws, the whole signature field is treated as raw signature data.
				AlgID = SBSSHUtils.ReadBuffer(Signature, 0, Signature!= null ? Signature.length : 0);
				SigData = SBSSHUtils.ReadBuffer(Signature, 4 + (AlgID != null? AlgID.length : 0), Signature!= null ? Signature.length : 0);
			}
			catch ( Throwable e1 ) 
			{ 
				SigData = Signature;
			}
			// PubHostKey holds a length-prefixed copy, so reading at offset 0 gives back the bare
			// key blob.
			KeyBuf = SBSSHUtils.ReadBuffer(FHandshakeParams.PubHostKey, 0, FHandshakeParams.PubHostKey!= null ? FHandshakeParams.PubHostKey.length : 0);
			KeyMaterial = PublicKeyToKeyMaterial(KeyBuf, FSSH2Params.ServerHostKeyAlgorithm, false, new boolean[] { Result });
			if (KeyMaterial instanceof TElRSAKeyMaterial)
			{
				RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
				try  
				{
					RSACrypto.SetKeyMaterial(KeyMaterial);
					RSACrypto.SetInputIsHash(false);
					// With InputIsHash false the verifier hashes FKexHash itself. A result ordinal
					// of 0 counts as a valid signature.
					if (RSACrypto.VerifyDetached(FKexHash, 0, FKexHash!= null ? FKexHash.length : 0, SigData, 0, SigData!= null ? SigData.length : 0).fpcOrdinal() == 0)
					{
						Result = true;
					}
					else
					{
						Result = false;
					}
				} 
				finally 
				{
					SBUtils.FreeAndNil(new Object[] { RSACrypto });
				}
			}
			else
			{
				if (KeyMaterial instanceof TElDSAKeyMaterial)
				{
					// The DSA signature blob is split into two 20-byte halves, R and S, which are
					// then re-encoded into the form the verifier expects.
					R = SBUtils.CloneBuffer(SigData, 0, 20);
					S = SBUtils.CloneBuffer(SigData, 20, 20);
					DSACrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
					try {
						byte[][] SigDataRef = new byte[][] { SigData };
						int[] SigSizeRef = new int[] { SigSize };
    					// As with RSA encryption, the first call reports the encoded size, the
    					// buffer is resized, and the second call fills it.
    					DSACrypto.EncodeSignature(R, 0, R!= null ? R.length : 0, S, 0, S!= null ? S.length : 0, SigDataRef, 0, SigSizeRef);
						SigData = SigDataRef[0];
						SigSize = SigSizeRef[0];
    					SigData = (byte[])system.fpc_setlength_dynarr_generic(SigData, new byte[SigSize], false, true);
						SigDataRef = new byte[][] { SigData };
						SigSizeRef = new int[] { SigSize };
    					DSACrypto.EncodeSignature(R, 0, R!= null ? R.length : 0, S, 0, S!= null ? S.length : 0, SigDataRef, 0, SigSizeRef);
						SigData = SigDataRef[0];
						SigSize = SigSizeRef[0];
    					SigData = (byte[])system.fpc_setlength_dynarr_generic(SigData, new byte[SigSize], false, true);
    					DSACrypto.SetKeyMaterial(KeyMaterial);
    					DSACrypto.SetInputIsHash(false);
    					if (DSACrypto.VerifyDetached(FKexHash, 0, FKexHash!= null ? FKexHash.length : 0, SigData, 0, SigData!= null ? SigData.length : 0).fpcOrdinal() == 0)
    					{
    						Result = true;
    					}
    					else
    					{
    						Result = false;
    					}
					} finally {
				        SBUtils.FreeAndNil(new Object[] { DSACrypto });
					}
				}
				else
				{
					// Any other key type throws, and the outer catch reports "Invalid packet".
					throw new EObnoRixError("");
				}
			}
			if (!Result)
			{
				DoError(103);
				CloseByError("Key exchange failed");
			}
			else
			{
			
				FSSH2Params.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.SessionID, new byte[FKexHash!= null ? FKexHash.length : 0], false, true);
				// Only when the state ordinal is not 1 is the exchange hash copied into the
				// session ID and keys generated before NEWKEYS. In the ordinal-1 branch keys are
				// generated later, when the server's NEWKEYS arrives.
				if (FSSH2State.fpcOrdinal() != 1)
				{
					SBUtils.Move(FKexHash, 0, FSSH2Params.SessionID, 0, FSSH2Params.SessionID!= null ? FSSH2Params.SessionID.length : 0);
					SSH2GenerateKeys(FKexKey, FKexHash, FKexHash!= null ? FKexHash.length : 0);
					SSH2SendNewKeys();
				}
				else
				{
					SSH2SendNewKeys();
				}
			}
			if (KeyMaterial != null)
			{
				SBUtils.FreeAndNil(new Object[] { KeyMaterial });
			}
	
		} 
		catch ( Throwable e )
		{
			DoError(6);
			CloseByError("Invalid packet");
		}
	}

	protected final void SSH2ParseServerNewkeys(byte[] Buffer, int Size)
	{
		if (FSSH2State.fpcOrdinal() != 1)
		{
			// After the first exchange the state becomes encrypted and the user-auth service is
			// requested. The else branch instead installs new keys and erases the exchange hash
			// and secret.
			FSSH2State = TSSH1State.stEncrypted;
			SSH2SendServiceRequest(SBUtils.BytesOfString("ssh-userauth"));
		}
		else
		{
			SSH2GenerateKeys(FKexKey, FKexHash, FKexHash!= null ? FKexHash.length : 0);
			FKexHash = SBUtils.EmptyArray();
			FKexKey = SBUtils.EmptyBuffer();
			DoCiphersNegotiated();
		}
		if (FSSH2Params.CompAlgorithmSC == 2)
		{
			// Zlib is reinitialized only in the ordinal-1 case and only if it was already set up.
			if (FSSH2State.fpcOrdinal() == 1 && FSSH2ZlibInitialized)
			{
				InitZlib (true);
			}
		}
		if (FSSH2State.fpcOrdinal() == 1)
		{
			SSH2FlushConnections();
		}
	}

	protected final void SSH2ParseServerDisconnect(byte[] Buffer, int Size)
	{
		byte[] LangTag;
		byte[] Desc;
		int ReasonCode;
	
		LangTag = new byte[0];
		Desc = new byte[0];
		try 
		{
			// Layout: a reason code at offset 1, the description at offset 5, then the language
			// tag after the description's 4-byte length field.
			ReasonCode = SBSSHUtils.ReadLength(Buffer, 1, Size);
			Desc = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
			LangTag = SBSSHUtils.ReadBuffer(Buffer, 9 + (Desc != null? Desc.length : 0), Size);
		}
		catch ( Throwable e1 )
		{
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		FServerCloseReason = DecodeString(Desc);
		int i = 0;
		// Every open channel is closed with ctError before the error is reported. When there are
		// no channels, stop is -1 and the loop is skipped.
		int stop = FChannels.GetCount() - 1; 
		if (stop >= i)
		{
			i--;
			do
			{
				i++;
				((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i)).DoClose(TSSHCloseType.ctError);
			}
			while (!(stop == i));
		}
		DoError(ReasonCode);
		DoCloseConnection();
	}

	protected final void SSH2ParseServerDebug(byte[] Buffer, int Size)
	{
		int Len;
		byte[] tmpBuf = new byte[0];
	
		try
		{
			Len = SBSSHUtils.ReadLength(Buffer, 2, Size);
		}
		catch ( Throwable e1 )
		{
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		// The payload is accepted only when Len + 4 fits within Size. Its bytes are copied from
		// offset 6 and handed to DoDataDebug.
		if ((Len + 4) <= Size)
		{
			tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte[Len], false, true);
			SBUtils.Move(Buffer, 6, tmpBuf, 0, Len);
			DoDataDebug(tmpBuf);
		}
		else
		{
			DoError(6);
			CloseByError("Invalid packet");
		}
	}

	protected final void SSH2ParseServerServiceAccept(byte[] Buffer, int Size)
	{
		byte[] Svc = new byte[0];
	
		try 
		{
			// If the service name cannot be read, Svc falls back to "ssh-userauth", so the check
			// below depends only on the last message sent.
			Svc = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
		} catch ( Throwable e1 ) { Svc = SBUtils.BytesOfString("ssh-userauth"); }
	
		// 5 = SSH_MSG_SERVICE_REQUEST
		if (SBUtils.CompareContent(Svc, "ssh-userauth") && FSSH2ClientLastMessage == 5)
		{
			SSH2StartClientAuthentication();
		}
	}

	protected final void SSH2ParseServerUserauthSuccess(byte[] Buffer, int Size)
	{
		FSSH2AuthenticationPassed = true;
		// Compression is started only after authentication, when either direction's algorithm code
		// is 2.
		if (FSSH2Params.CompAlgorithmCS == 2 || FSSH2Params.CompAlgorithmSC == 2)
		{
			InitZlib(true);
		}
		// The handler runs only when one has been assigned.
		if (((TNotifyEvent)FOnAuthenticationSuccess).method.code != null)
		{
			((TNotifyEvent)FOnAuthenticationSuccess).invoke(this);
		}
		DoOpenConnection();
		// Clearing this flag before opening sessions lets a later key exchange send its own
		// KEXINIT.
		FKexInitSent = false;
		SSH2EstablishInteractiveSessions();
    }


/*
 * Handles the server messages that drive an SSH client's user authentication and channel setup,
 * parsing each from a buffer whose byte 0 is the message type, so fields start at offset 1. A
 * userauth failure updates the enabled auth-type bits and resumes authentication, while banner,
 * key-OK, keyboard-interactive and password-change messages feed user event handlers before
 * replying. On the channel side, an open confirmation stores the remote channel parameters and
 * starts the request for the tunnel's kind. Each later channel success moves the connection's
 * internal state on and starts the next interactive session. Any parse exception reports error 6
 * and closes the connection.
 */
//This class implements the SSH client.
	// Auth method names as listed by the server, and the auth type bits matching them
	static String[] AuthTypeNames;
	static int[] AuthTypeConsts;
	
	/**
	 * A copy of the whole packet is kept in FSSH2UserauthServerAlgs before parsing.
	 */
	protected final void SSH2ParseServerUserauthFailure(byte[] Buffer, int Size)
	{
		String AuthTypes = "";
		int Index;
		boolean PartialSuccess;
		FSSH2UserauthServerAlgs = new byte[Size];
		SBUtils.Move(Buffer, 0, FSSH2UserauthServerAlgs, 0, Size);
		try {
			AuthTypes = SBSSHUtils.ReadString(Buffer, 1, Size);
			// The method list is an SSH string with a 4-byte length prefix, so the partial-success
			// flag follows at 1 + 4 + length; for "password" that gives 13.
			Index = 5 + (AuthTypes == null ? 0 : AuthTypes.length());
			PartialSuccess = SBSSHUtils.ReadBoolean(Buffer, Index, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		if (FSSH2LastUserauthMethod == 4 || FSSH2LastUserauthMethod == 16) {
			FAuthAttemptsDone++;
			// With FAuthAttempts 3, the third failure clears the method's bit so it is not offered
			// again.
			if (FAuthAttempts <= FAuthAttemptsDone) {
				FSSH2EnabledAuthTypes &= ~FSSH2LastUserauthMethod;
				FAuthAttemptsDone = 0;
			}
			// A partial success means the method was accepted but more are required, so no failure
			// event is raised.
			if (!PartialSuccess)
				DoAuthenticationFailed(FSSH2LastUserauthMethod);
		} else if (FSSH2LastUserauthMethod == 2 && (FKeyStorage == null || FKeyStorage.GetCount() < FSSH2LastKeyIndex)) {
			FSSH2EnabledAuthTypes &= ~2;
		} else if (FSSH2LastUserauthMethod == 8 && (FKeyStorage == null || FKeyStorage.GetCount() < FSSH2LastKeyIndex)) {
			FSSH2EnabledAuthTypes &= ~8;
		} else if (FSSH2LastUserauthMethod == -1) {
			int SupportedAuths = 0;
			FCurrAuthPriority = 0;
			int typeIndex = -1;
			// Indices 0 to 3 are read, so both tables need at least four entries. A type is
			// supported when its name occurs anywhere in the list, while the priority maximum
			// covers all four whether supported or not.
			do {
				typeIndex++;
				if (system.Pos(AuthTypeNames[typeIndex], AuthTypes) > 0)
					SupportedAuths |= AuthTypeConsts[typeIndex];
				if (GetAuthTypePriorities(AuthTypeConsts[typeIndex]) > FCurrAuthPriority)
					FCurrAuthPriority = GetAuthTypePriorities(AuthTypeConsts[typeIndex]);
			} while (!(typeIndex >= 3));
			DoAuthenticationStart(SupportedAuths);
		}
		FSSH2AuthTypesStr = AuthTypes;
		SSH2ContinueAuthentication(AuthTypes);
	}
	
	protected final void SSH2ParseServerUserauthBanner(byte[] Buffer, int Size)
	{
		byte[] Msg = {}, Lang = {};
		int Index;
		try {
			Index = 1;
			Msg = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Msg) == null ? 0 : Msg.length) + 4;
			Lang = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		if (((TSSHBannerEvent) FOnBanner).method.code != null)
			((TSSHBannerEvent) FOnBanner).invoke(this, Msg, Lang);
	}
	
	/**
	 * FSSH2LastKeyIndex is 1-based, so key N is read from storage slot N-1; an index below 1 means
	 * no key was offered and the packet is rejected.
	 */
	protected final void SSH2ParseServerUserauthPKOK(byte[] Buffer, int Size)
	{
		if (FSSH2LastKeyIndex >= 1) {
			TElSSHKey Key = FKeyStorage.GetKeys(FSSH2LastKeyIndex - 1);
			boolean Succ;
			// A public-only key cannot sign, so the handler may load the private part; a true
			// result from it skips the key.
			if (!Key.TElSSHKey$IsPrivate$public$getter$125()) {
				if (((TSSHPrivateKeyNeededEvent) FOnPrivateKeyNeeded).method.code == null) {
					Succ = false;
				} else {
					boolean Skip = false;
					Skip = ((TSSHPrivateKeyNeededEvent) FOnPrivateKeyNeeded).invoke(this, Key);
					if (!Skip && Key.TElSSHKey$IsPrivate$public$getter$125())
						Succ = true;
					else
						Succ = false;
				}
			} else {
				Succ = true;
			}
			// Without a usable private key the same index goes back to SSH2EstablishAuthPublicKey;
			// otherwise the signed request is sent.
			if (!Succ)
				SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
			else
				SSH2SendUserauthRequestPublickeySignature();
		} else {
			DoError(6);
			CloseByError("Invalid packet");
		}
	}
	
	/**
	 * Reads name, instruction and language as length-prefixed buffers, each advancing Index by
	 * length + 4, then a 4-byte prompt count.
	 */
	protected final void SSH2ParseServerUserauthInfoRequest(byte[] Buffer, int Size)
	{
		byte[] Name = {}, Instruction = {}, Lang = {}, Tmp = {};
		boolean[] Echo;
		int Index, Num;
		TElStringList Prompt, Response;
		Prompt = new TElStringList();
		Response = new TElStringList();
		Index = 1;
		try {
			Name = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Name) == null ? 0 : Name.length) + 4;
			FKbdIntName = DecodeString(Name);
			Instruction = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Instruction) == null ? 0 : Instruction.length) + 4;
			FKbdIntInstruction = DecodeString(Instruction);
			Lang = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Lang) == null ? 0 : Lang.length) + 4;
			Num = SBSSHUtils.ReadLength(Buffer, Index, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		Index += 4;
		// Each prompt needs at least a 4-byte length and a 1-byte echo flag, so the count is
		// capped at the remaining bytes divided by 5: with Size 30 and Index 20, at most 2
		// prompts.
		if (Num < 0 || Num > (Size - Index) / 5) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		Echo = new boolean[Num];
		{
			int Last = Num - 1;
			for (int j = 0; j <= Last; j++) {
				try {
					Tmp = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
					Index += ((Tmp) == null ? 0 : Tmp.length) + 4;
					boolean B1 = SBSSHUtils.ReadBoolean(Buffer, Index, Size);
					Index++;
					Prompt.Add(DecodeString(Tmp));
					Echo[j] = B1;
				} catch (Throwable e) {
					DoError(6);
					CloseByError("Invalid packet");
					return;
				}
			}
		}
		// Without a handler Response stays empty, and only the single-prompt case below gets an
		// answer.
		if (((TSSHAuthenticationKeyboardEvent) FOnAuthenticationKeyboard).method.code != null)
			((TSSHAuthenticationKeyboardEvent) FOnAuthenticationKeyboard).invoke(this, Prompt, Echo, Response);
		// A lone prompt left unanswered is filled with the stored password.
		if (Prompt.GetCount() == 1 && Response.GetCount() == 0)
			Response.Add(FPassword);
		SSH2SendUserauthInfoResponse(Response, Num);
	}
	
	protected final void SSH2ParseServerUserauthPasswdChangeReq(byte[] Buffer, int Size)
	{
		byte[] Prompt = {};
		String NewPass = "";
		String PromptStr = "";
		try {
			Prompt = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		PromptStr = DecodeString(Prompt);
		// A one-element array lets the handler return the new password.
		String[] NewPassRef = new String[1];
		NewPassRef[0] = NewPass;
		boolean Changed = DoPasswordChangeRequest(PromptStr, NewPassRef);
		NewPass = NewPassRef[0];
		// Declining clears auth bit 4 and resumes from the saved server list.
		if (!Changed) {
			FSSH2EnabledAuthTypes &= ~4;
			SSH2ContinueAuthentication(FSSH2AuthTypesStr);
		} else {
			SSH2SendUserauthRequestPassword(true, NewPass);
		}
	}
	
	protected final void SSH2ParseServerGlobalRequest(byte[] Buffer, int Size)
	{
		String Name = "";
		int Index;
		boolean WantsReply;
		byte[] Data = {};
		try {
			Name = SBSSHUtils.ReadString(Buffer, 1, Size);
			Index = 5 + (Name == null ? 0 : Name.length());
			WantsReply = SBSSHUtils.ReadBoolean(Buffer, Index, Size);
			// Index is moved past the want-reply byte, and trailing request data is read only if
			// bytes remain.
			if (Size > ++Index)
				Data = SBSSHUtils.ReadBuffer(Buffer, Index, Size - Index);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		// Only a request with this exact name gets a success reply; every other request that wants
		// a reply gets a failure, and those that do not get none.
		if ("ping-mocana-com".equals(Name) && WantsReply)
			SSH2SendRequestSuccess(SBUtils.EmptyArray());
		else if (WantsReply)
			SSH2SendRequestFailure();
	}
	
	protected final void SSH2ParseServerChannelOpenConfirmation(byte[] Buffer, int Size)
	{
		int LocCh, RemCh, WinSize, MaxPacketSize;
		TElSSHClientTunnelConnection Conn;
		try {
			// Four 4-byte fields follow the type byte at offsets 1, 5, 9 and 13.
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			RemCh = SBSSHUtils.ReadLength(Buffer, 5, Size);
			WinSize = SBSSHUtils.ReadLength(Buffer, 9, Size);
			MaxPacketSize = SBSSHUtils.ReadLength(Buffer, 13, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		// A zero window is replaced by 131072 bytes.
		if (WinSize == 0)
			WinSize = 128 * 1024;
		// Channels are matched by local channel number; an unknown channel is ignored.
		Conn = SSH1GetTunnelConnectionByLocalChannel(LocCh);
		if (Conn != null) {
			Conn.SetRemoteChannel(RemCh);
			Conn.SetWindowSize(WinSize);
			Conn.SetMaxPacketSize(MaxPacketSize);
			// If an X11 tunnel targets this channel's tunnel, the X11 request is sent first with
			// state 11; the tunnel's own request follows from the success handler.
			TElX11ForwardSSHTunnel X11 = FindBoundX11Tunnel(this, Conn.TElSSHTunnelConnection$Tunnel$public$getter$350());
			if (X11 == null) {
				if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel)
					SSH2EstablishShell(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)
					SSH2EstablishCommand(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)
					SSH2EstablishSubsystem(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElLocalPortForwardSSHTunnel)
					Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel)
					SSH2EstablishX11(Conn);
			} else {
				Conn.SetInternalState(11);
				SSH2SendChannelRequestX11(Conn.GetRemoteChannel(), X11.TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), X11.TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
			}
		}
	}
	
	/**
	 * Returns the first X11 tunnel whose Target is the same object as Tunnel, or null when the
	 * list is missing or holds no match.
	 */
	public static final TElX11ForwardSSHTunnel FindBoundX11Tunnel(TElSSHClient self, TElCustomSSHTunnel Tunnel)
	{
		TElX11ForwardSSHTunnel result = null;
		if (self.FTunnelList != null) {
			int Last = self.FTunnelList.GetCount() - 1;
			for (int I = 0; I <= Last; I++) {
				if (self.FTunnelList.GetTunnels(I) instanceof TElX11ForwardSSHTunnel && ((TElX11ForwardSSHTunnel) self.FTunnelList.GetTunnels(I)).TElX11ForwardSSHTunnel$Target$public$getter$723() == Tunnel) {
					result = (TElX11ForwardSSHTunnel) self.FTunnelList.GetTunnels(I);
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Drives each channel through its request sequence by internal state; a success for an unknown
	 * channel closes the connection.
	 */
	protected final void SSH2ParseServerChannelSuccess(byte[] Buffer, int Size)
	{
		String Cmd = "";
		TElSSHClientTunnelConnection Conn;
		int Ch;
		try {
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
		if (Conn != null) {
			// State 2 sends the environment and then the main request, recording 6, 8, 9 or 10 so
			// the next success opens the tunnel.
			if (Conn.GetInternalState() == 2) {
				if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel) {
					SSH2SendEnvironment(Conn.GetRemoteChannel(), ((TElShellSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElShellSSHTunnel$Environment$public$getter$522());
					Conn.SetInternalState(6);
					SSH2SendChannelRequestShell(Conn.GetRemoteChannel());
				} else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel) {
					SSH2SendEnvironment(Conn.GetRemoteChannel(), ((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Environment$public$getter$555());
					Conn.SetInternalState(8);
					int CmdIndex = ((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$ActiveCommand$public$getter$552();
					// When ActiveCommand is past the end of Commands an empty exec is sent;
					// otherwise the command event fires before the exec request.
					if (((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetCount() <= CmdIndex) {
						SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), "");
					} else {
						Cmd = ((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetString(CmdIndex);
						DoSendCommandRequest((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350(), Cmd, CmdIndex);
						SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), Cmd);
					}
					if (FIsPMPServer)
						Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				} else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel) {
					Conn.SetInternalState(9);
					SSH2SendChannelRequestSubsystem(Conn.GetRemoteChannel(), ((TElSubsystemSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElSubsystemSSHTunnel$SubsystemB$public$getter$576());
				} else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel) {
					SSH2SendEnvironment(Conn.GetRemoteChannel(), ((TElX11ForwardSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$Environment$public$getter$716());
					Conn.SetInternalState(10);
					SSH2SendChannelRequestX11(Conn.GetRemoteChannel(), ((TElX11ForwardSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), ((TElX11ForwardSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
				}
				// The next tunnel's session is started without waiting for this channel to finish.
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 6) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 8) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 9) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 10) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 11) {
				if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel)
					SSH2EstablishShell(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)
					SSH2EstablishCommand(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)
					SSH2EstablishSubsystem(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel)
					SSH2EstablishX11(Conn);
			}
		} else {
			DoError(6);
			CloseByError("Invalid packet");
		}
	}


/*
 * Parses SSH2 channel messages arriving from the server for the client side, and turns them into
 * tunnel events and replies. Each parser reads fields at fixed offsets after the leading message
 * type byte and looks up the connection by its local channel number. On any read failure or
 * unknown channel it reports error 6 and closes the whole session. Data handlers shrink and refill
 * each connection's receive window, and open handlers bind server-started channels to configured
 * tunnels. Close and failure handlers advance command lists or session setup through the internal
 * state and flags that each connection carries between these methods.
 */

	/**
	 * Handles the server's failure reply to a channel request, and the connection's internal state
	 * decides what follows. States 9 and 10 report error 705 to the tunnel. State 2 moves on to
	 * the tunnel's main request and continues setup. State 11 reports the failure to the X11
	 * forwarding tunnel that targets this one, then sets up the session anyway. Any exception
	 * while handling the reply is treated as a malformed packet.
	 */
	protected final void SSH2ParseServerChannelFailure(byte[] Buffer, int Size) 
	{
		TElSSHClientTunnelConnection Conn;
		String cmd = "";
		int CmdIndex;
		int i;
		int I;
		int Ch;
		try 
		{
			// The recipient channel is the four bytes after the message type byte.
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
			Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
			if (Conn != null) 
			{
				switch (Conn.GetInternalState()) 
				{
					// In these states the failure is final for the tunnel, and the connection's
					// Data object is passed along with error 705.
					case 9:
					case 10:
						this.DoTunnelError(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350(), 705, Conn.TElSSHTunnelConnection$Data$public$getter$354());
						break;
					case 2:
						// Each tunnel type moves to its own state before its request is sent, so
						// the next reply is matched against that state.
						if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel) 
						{
							Conn.SetInternalState(6);
							this.SSH2SendChannelRequestShell(Conn.GetRemoteChannel());
						} 
						else 
						{
							if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel) 
							{
								Conn.SetInternalState(8);
								CmdIndex = ((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$ActiveCommand$public$getter$552();
								// When ActiveCommand is past the end of the list (for example 2
								// commands and index 2), an empty exec request is sent instead of
								// a command.
								if (((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetCount() <= CmdIndex) 
								{
									this.SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), "");
								} 
								else 
								{
									cmd = ((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetString(CmdIndex);
									// Listeners see the command text and its index before the exec
									// request goes out.
									this.DoSendCommandRequest((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350(), cmd, CmdIndex);
									this.SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), cmd);
								}

								if (this.FIsPMPServer) 
								{
									Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
								}
							} 
							else 
							{
								if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel) 
								{
									Conn.SetInternalState(9);
									this.SSH2SendChannelRequestSubsystem(Conn.GetRemoteChannel(), ((TElSubsystemSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElSubsystemSSHTunnel$SubsystemB$public$getter$576());
								} 
								else 
								{
									if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel) 
									{
										Conn.SetInternalState(10);
										this.SSH2SendChannelRequestX11(Conn.GetRemoteChannel(), ((TElX11ForwardSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), ((TElX11ForwardSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
									}
								}
							}
						}

						// Runs for every state-2 failure whatever the tunnel type, continuing with
						// the tunnel after the last one handled.
						this.SSH2EstablishSingleInteractiveSession(this.FLastTunnelIndex + 1);
						break;
					case 11:
						// Scans the tunnel list from index 0 to i inclusive; the pre-decrement
						// makes the first pass test index 0, and the loop stops at the first X11
						// tunnel whose Target is this connection's tunnel.
						i = FTunnelList.GetCount() - 1;
						I = 0;
						if (i >= I) 
						{
							I--;
							do 
							{
								I++;
								if ((FTunnelList.GetTunnels(I) instanceof TElX11ForwardSSHTunnel) && (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() == ((TElX11ForwardSSHTunnel)FTunnelList.GetTunnels(I)).TElX11ForwardSSHTunnel$Target$public$getter$723())) 
								{
									this.DoTunnelError(FTunnelList.GetTunnels(I), 705, null);
									break;
								}
							} 
							while (0 != i - I);

						}

						// After the error is reported, setup still goes on with the establish step
						// for the tunnel's type; other tunnel types do nothing.
						if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel)) 
						{
							if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)) 
							{
								if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)) 
								{
									if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel) 
									{
										this.SSH2EstablishX11(Conn);
									}
								} 
								else 
								{
									this.SSH2EstablishSubsystem(Conn);
								}
							} 
							else 
							{
								this.SSH2EstablishCommand(Conn);
							}
						} 
						else 
						{
							this.SSH2EstablishShell(Conn);
						}

						break;
				}
			} 
			else 
			{
				// A failure for a channel number with no connection is treated as a malformed
				// packet.
				this.DoError(6);
				this.CloseByError("Invalid packet");
			}
		} 
		catch(Throwable ex)
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Delivers channel data to its connection after checking the length and charging the receive
	 * window.
	 */
	protected final void SSH2ParseServerChannelData(byte[] Buffer, int Size) 
	{
		byte[] LTmpBuf;
		int Ch;
		int Len;
		TElSSHClientTunnelConnection Conn;
		LTmpBuf = new byte[0];
		try 
		{
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} 
		catch(Throwable e) {
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(Ch);
		if (Conn != null) 
		{
			try 
			{
				// The data length follows the channel at offset 5, and the bytes themselves start
				// at offset 9.
				Len = SBSSHUtils.ReadLength(Buffer, 5, Size);
			} 
			catch(Throwable e) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			// The data must fit inside the packet: with Size 20, Len may be at most 11, since 9
			// bytes come before it.
			if ((Len < 0) || (Len > Size - 9)) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			// Each received byte uses up receive window. For example, with window 20000, Len 5000
			// and FMinWindowSize 16384, the window falls to 15000, so it is raised by
			// FDefaultWindowSize and the same amount is granted to the server.
			Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() - Len);
			if (Conn.GetLocalWindowSize() < FMinWindowSize) 
			{
				Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() + FDefaultWindowSize);
				this.SSH2SendChannelWindowAdjust(Conn.GetRemoteChannel(), FDefaultWindowSize);
			}

			if (Conn != null) 
			{
				// Copies exactly Len bytes into a fresh array, so the handler does not see the
				// rest of the packet.
				LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Len], false, true));
				SBUtils.Move(Buffer, 9, LTmpBuf, 0, Len);
				Conn.DoData(LTmpBuf);
			}
		}
		else
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Same flow as channel data, with a four-byte data type code between the channel and the
	 * length, so the bytes start at offset 13.
	 */
	protected final void SSH2ParseServerChannelExtendedData(byte[] Buffer, int Size)
	{
		byte[] LTmpBuf;
		int Ch;
		int DataType;
		int Len;
		TElSSHClientTunnelConnection Conn;
		LTmpBuf = new byte[0];
		try
		{
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
		}
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(Ch);
		if (Conn != null) 
		{
			try 
			{
				DataType = SBSSHUtils.ReadLength(Buffer, 5, Size);
				Len = SBSSHUtils.ReadLength(Buffer, 9, Size);
			} 
			catch(Throwable e) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			// Thirteen header bytes come before the data, so Len may be at most Size - 13.
			if ((Len < 0) || (Len > Size - 13)) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() - Len);
			if (Conn.GetLocalWindowSize() < FMinWindowSize) 
			{
				Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() + FDefaultWindowSize);
				this.SSH2SendChannelWindowAdjust(Conn.GetRemoteChannel(), FDefaultWindowSize);
			}

			if (Conn != null) 
			{
				// The type code is stored on the connection before the handler runs, so the
				// handler can read it.
				Conn.FExtDataType = DataType;
				LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Len], false, true));
				SBUtils.Move(Buffer, 13, LTmpBuf, 0, Len);
				Conn.DoExtendedData(LTmpBuf);
			}
		}
		else
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Handles a channel open started by the server. Only the forwarded-tcpip and x11 channel types
	 * are acted on; any other type passes through with no action here.
	 */
	protected final void SSH2ParseServerChannelOpen(byte[] Buffer, int Size) 
	{
		byte[] Str;
		byte[] Addr;
		int Port;
		byte[] OrigIP;
		int Index;
		TElCustomSSHTunnel Tunnel;
		TElSSHClientTunnelConnection Conn;
		TElSSHClientTunnelConnection[] connections;
		int RemChannel;
		int WinSize;
		int MaxPacketSize;
		Str = new byte[0];
		Addr = new byte[0];
		OrigIP = new byte[0];
		try 
		{
			// The channel type string has a length prefix, so the later fields shift by its
			// length. With "x11" (3 bytes), the sender channel is at 8, the window size at 12 and
			// the maximum packet size at 16, and Index ends at 20, where the type-specific fields
			// begin.
			Str = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
			RemChannel = SBSSHUtils.ReadLength(Buffer, 5 + (Str != null ? Str.length : 0), Size);
			Index = 9 + (Str != null ? Str.length : 0);
			WinSize = SBSSHUtils.ReadLength(Buffer, Index, Size);
			Index += 4;
			MaxPacketSize = SBSSHUtils.ReadLength(Buffer, Index, Size);
			Index += 4;
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Tunnel = null;
		Conn = null;
		if (SBUtils.CompareContent(Str, "forwarded-tcpip")) 
		{
			try 
			{
				// forwarded-tcpip carries the connected address, its port and the originator
				// address; only the port is used below to pick a tunnel.
				Addr = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
				Index += 4 + (Addr != null ? Addr.length : 0);
				Port = SBSSHUtils.ReadLength(Buffer, Index, Size);
				Index += 4;
				OrigIP = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			} 
			catch(Throwable e) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			Tunnel = null;
			Conn = null;
			if (this.FTunnelList != null) 
			{
				int i = this.FTunnelList.GetCount() - 1;
				Index = 0;
				if (i >= Index) 
				{
					Index--;
					do 
					{
						Index++;
						// The first remote port forwarding tunnel whose requested Port or
						// BoundPort equals the connected port is chosen.
						if ((FTunnelList.GetTunnels(Index) instanceof TElRemotePortForwardSSHTunnel) && ((((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(Index)).TElRemotePortForwardSSHTunnel$Port$public$getter$606() == Port) || (((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(Index)).TElRemotePortForwardSSHTunnel$BoundPort$public$getter$616() == Port))) 
						{
							Tunnel = FTunnelList.GetTunnels(Index);
							break;
						}
					} 
					while (0 != i - Index);

				}

			}

			if (Tunnel != null) 
			{
				// SSH2CreateChannel returns the new connection through the one-element array.
				connections = new TElSSHClientTunnelConnection[] {Conn};
				SSH2CreateChannel(Tunnel, connections);
				Conn = connections[0];
				Conn.SetRemoteChannel(RemChannel);
				Conn.SetWindowSize(WinSize);
				// The receive window is fixed at 32768 here, apart from FDefaultWindowSize, and
				// the same value is confirmed as both the initial window and the maximum packet
				// size.
				Conn.SetLocalWindowSize(32768);
				Conn.SetMaxPacketSize(MaxPacketSize);
				this.SSH2SendChannelOpenConfirmation(Conn.GetRemoteChannel(), Conn.GetLocalChannel(), 32768, 32768);
				// The tunnel is told about the connection only after the confirmation is sent.
				Tunnel.DoOpen(Conn);
			}
		} 
		else 
		{
			if (SBUtils.CompareContent(Str, "x11")) 
			{
				try 
				{
					// x11 carries the originator address and port, and neither one selects the
					// tunnel.
					OrigIP = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
					Index += 4 + (OrigIP != null ? OrigIP.length : 0);
					Port = SBSSHUtils.ReadLength(Buffer, Index, Size);
				} 
				catch(Throwable e) 
				{
					this.DoError(6);
					this.CloseByError("Invalid packet");
					return;
				}

				Tunnel = null;
				Conn = null;
				if (this.FTunnelList != null) 
				{
					int i = this.FTunnelList.GetCount() - 1;
					Index = 0;
					if (i >= Index) 
					{
						Index--;
						do 
						{
							Index++;
							// The first X11 forwarding tunnel in the list takes every incoming x11
							// channel.
							if (FTunnelList.GetTunnels(Index) instanceof TElX11ForwardSSHTunnel) 
							{
								Tunnel = FTunnelList.GetTunnels(Index);
								break;
							}
						} 
						while (0 != i - Index);

					}

				}

				// An x11 open with no X11 tunnel configured ends the session with error 200.
				if (Tunnel == null) 
				{
					this.DoError(200);
					this.CloseByError("Internal error");
				} 
				else 
				{
					connections = new TElSSHClientTunnelConnection[] {Conn};
					SSH2CreateChannel(Tunnel, connections);
					Conn = connections[0];
					Conn.SetRemoteChannel(RemChannel);
					Conn.SetWindowSize(WinSize);
					Conn.SetLocalWindowSize(32768);
					this.SSH2SendChannelOpenConfirmation(Conn.GetRemoteChannel(), Conn.GetLocalChannel(), 32768, 32768);
					Tunnel.DoOpen(Conn);
				}
			}
		}

	}

	/**
	 * Handles the server refusing a channel this client opened. The connection is removed from the
	 * channel list and from its tunnel, and the tunnel receives the server's reason code.
	 */
	protected final void SSH2ParseServerChannelOpenFailure(byte[] Buffer, int Size) 
	{
		int LocCh;
		int ReasonCode;
		byte[] Info;
		TElSSHClientTunnelConnection Conn;
		Info = new byte[0];
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			ReasonCode = SBSSHUtils.ReadLength(Buffer, 5, Size);
			// Fields are the local channel at 1, the reason code at 5, and a length-prefixed
			// description at 9, whose text is kept in FErrorString.
			Info = SBSSHUtils.ReadBuffer(Buffer, 9, Size);
			if ((Info != null ? Info.length : 0) > 0) 
			{
				this.DoDataDebug(Info);
			}

			FErrorString = this.DecodeString(Info);
			Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
			if (Conn == null) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
			} 
			else 
			{
				FChannels.remove(Conn);
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().RemoveConnection(Conn);
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoError(ReasonCode, Conn.TElSSHTunnelConnection$Data$public$getter$354());
				// A locked connection is still in use elsewhere, so it is only marked dirty
				// instead of being freed now.
				if (!Conn.FLockFlag) 
				{
					Object[] os = new Object[1];
					os[0] = Conn;
					SBUtils.FreeAndNil(os);
					Conn = (TElSSHClientTunnelConnection)os[0];
				} 
				else 
				{
					Conn.FDirtyFlag = true;
				}
			}
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

	}

	/**
	 * On end of data from the server, this side closes the channel once. The LocalChannelClosed
	 * flag stops a later close message from sending a second close.
	 */
	protected final void SSH2ParseServerChannelEOF(byte[] Buffer, int Size) 
	{
		int LocCh;
		TElSSHClientTunnelConnection Conn;
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
		if (Conn != null) 
		{
			if (!Conn.GetLocalChannelClosed()) 
			{
				this.SSH2SendChannelClose(Conn.GetRemoteChannel());
				Conn.SetLocalChannelClosed(true);
			}
		} 
		else 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Handles the server closing a channel. It answers with a close if none was sent yet and
	 * destroys the connection. For a command tunnel with commands left, it starts the next command
	 * on a new session channel.
	 */
	protected final void SSH2ParseServerChannelClose(byte[] Buffer, int Size) 
	{
		int LocCh;
		TElSSHClientTunnelConnection Conn;
		TElSSHClientTunnelConnection[] connections;
		TElCommandSSHTunnel CmdTunnel;
		TObject CmdData;
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
		if (Conn != null) 
		{
			Conn.SetRemoteChannelClosed(true);
			if (!Conn.GetLocalChannelClosed()) 
			{
				this.SSH2SendChannelClose(Conn.GetRemoteChannel());
				Conn.SetLocalChannelClosed(true);
			}

			// The tunnel and Data are captured before the connection is destroyed, because the
			// next command's connection reuses the same Data.
			if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)) 
			{
				CmdTunnel = null;
				CmdData = null;
			} 
			else 
			{
				CmdTunnel = (TElCommandSSHTunnel)(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350());
				CmdData = Conn.TElSSHTunnelConnection$Data$public$getter$354();
			}

			// Another command follows when Count - 1 > ActiveCommand: with 3 commands and index 1
			// it goes on to index 2, and at index 2 it stops. The same test is passed to
			// SSH2DestroyChannel.
			this.SSH2DestroyChannel(Conn, (CmdTunnel != null) && (CmdTunnel.TElCommandSSHTunnel$Commands$public$getter$549().GetCount() - 1 > CmdTunnel.TElCommandSSHTunnel$ActiveCommand$public$getter$552()));
			if ((CmdTunnel != null) && (CmdTunnel.TElCommandSSHTunnel$Commands$public$getter$549().GetCount() - 1 > CmdTunnel.TElCommandSSHTunnel$ActiveCommand$public$getter$552())) 
			{
				CmdTunnel.SetActiveCommand(CmdTunnel.TElCommandSSHTunnel$ActiveCommand$public$getter$552() + 1);
				Conn = null;
				connections = new TElSSHClientTunnelConnection[] {Conn};
				SSH2CreateChannel(CmdTunnel, connections);
				Conn = connections[0];
				Conn.TElSSHTunnelConnection$Data$public$setter$355(CmdData);
				// Only the session open request is sent here.
				this.SSH2SendChannelOpenSession(Conn.GetLocalChannel());
			}
		}

	}

	/**
	 * Handles a channel request from the server. exit-status and exit-signal record how the remote
	 * process ended, and every other request name is refused. When the want-reply flag B1 is set,
	 * a success or failure reply goes back, and a request for an unknown channel ends the session
	 * with error 102.
	 */
	protected final void SSH2ParseServerChannelRequest(byte[] Buffer, int Size) 
	{
		int LocCh;
		byte[] S;
		byte[] Signal;
		boolean B1;
		TElSSHClientTunnelConnection Conn;
		boolean Succ;
		int Index;
		int ExitStatus;
		Signal = new byte[0];
		S = new byte[0];
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			S = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
			// The want-reply flag sits right after the request name: for "exit-status" (11 bytes)
			// it is at 20, and the status word starts at 21.
			B1 = SBSSHUtils.ReadBoolean(Buffer, 9 + (S != null ? S.length : 0), Size);
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

        Succ = true;
        if (SBUtils.CompareContent(S, "exit-status")) 
        {
            try
            {
                if (B1) 
                {
                    RaiseSpecException();
                }

                ExitStatus = SBSSHUtils.ReadLength(Buffer, 10 + (S != null ? S.length : 0), Size);
            } 
            catch(Throwable e)
            {
                this.DoError(6);
                this.CloseByError("Invalid packet");
                return;
            }

            // An exit status for an unknown channel is dropped without an error.
            Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
            if (Conn != null) 
            {
                Conn.SetExitStatus(ExitStatus);
                Conn.SetCloseType(TSSHCloseType.ctReturn);
            }
        }
        else 
        {
            if (SBUtils.CompareContent(S, "exit-signal")) 
            {
                try 
                {
                    if (B1) 
                    {
                        RaiseSpecException();
                    }

                    // exit-signal carries a signal name, then a boolean that is read but not used,
                    // then an error message string.
                    Signal = SBSSHUtils.ReadBuffer(Buffer, 10 + (S != null ? S.length : 0), Size);
                } 
                catch(Throwable e) 
                {
                    this.DoError(6);
                    this.CloseByError("Invalid packet");
                    return;
                }

                Index = 10 + (S != null ? S.length : 0) + 4 + (Signal != null ? Signal.length : 0);
                SBSSHUtils.ReadBoolean(Buffer, Index, Size);
                Index++;
                // A missing or unreadable message is accepted and becomes empty text.
                try 
                {
                    S = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
                } 
                catch(Throwable e) 
                {
                    S = new byte[0];
                }

                Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
                if (Conn != null) 
                {
                    // When ended by a signal, the exit status is set to 0 and the close type to
                    // ctSignal.
                    Conn.SetExitStatus(0);
                    Conn.SetExitSignal(SBStrUtils.DefEncodingToStr(Signal));
                    Conn.SetExitMessage(this.DecodeString(S));
                    Conn.SetCloseType(TSSHCloseType.ctSignal);
                }

            }
            else
            {
                // Both branches refuse the request, so any name other than the two above is
                // answered with failure when a reply is wanted.
                if (SBUtils.CompareContent(S, "keepalive@openssh.com")) 
                {
                    Succ = false;
                }
                else
                {
                    Succ = false;
                }

            }

        }

        // This is reached with B1 set only for refused requests, since a wanted reply on
        // exit-status or exit-signal leaves earlier as an invalid packet.
        if (B1) 
        {
            Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
            if (Conn == null) 
            {
                this.DoError(102);
                this.CloseByError("Invalid packet");
            } 
            else 
            {
                if (!Succ) 
                {
                    this.SSH2SendChannelFailure(Conn.GetRemoteChannel());
                } 
                else 
                {
                    this.SSH2SendChannelSuccess(Conn.GetRemoteChannel());
                }
            }
        }

    }

	// Thrown when a reply is wanted for exit-status/exit-signal; caught by the caller as an invalid packet
	public static final void RaiseSpecException() 
	{
        try
        {
            throw new EElSSHSilentException("Internally used and handled exception. Please ignore.");
        }
        catch  (Throwable caught)
        {
            throw rethrow$(caught);
        }

    }


/*
 * Client side of an SSH-2 transport: builds outgoing SSH messages in FOutBuffer, frames them, and
 * handles several server replies. Each sender writes its message type at offset 5 and its fields
 * after it, then calls SSH2SendOnTransportLayer. That method compresses the payload when
 * compression is active, adds length and padding, and, once the session state is encrypted,
 * appends a MAC, encrypts and sends. Server replies update tunnel windows, complete pending remote
 * port forwardings in request order, and pick the next user authentication method from the names
 * the server still accepts.
 */

	protected final void SSH2ParseServerChannelWindowAdjust(byte[] Buffer, int Size)
	{
		
		int LocCh = 0;
		int BytesToAdd = 0;
		TElSSHClientTunnelConnection Conn = null;
		
		try
		{
			// Both fields are read after the one-byte message type: recipient channel at offset 1,
			// byte count at offset 5.
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			BytesToAdd = SBSSHUtils.ReadLength(Buffer, 5, Size);
			// find corresponding local channel
			Conn = SSH1GetTunnelConnectionByLocalChannel(LocCh);
			
			if (Conn != null)
			{
				// increment sending window size
				if ((BytesToAdd & 0xffffffffL) + ((long)(Conn.GetWindowSize()) & 0xffffffffL) <= 0xffffffffL)
					Conn.SetWindowSize(BytesToAdd + Conn.GetWindowSize());
				else
					Conn.SetWindowSize(-1);
				// For OpenSSH peers, a window that has reached exactly 0x40000 through an adjust
				// of 0x20000 is reset to 0x20000.
				if (FIsOpenSSH && Conn.GetWindowSize() == 0x40000 && BytesToAdd == 0x20000)
					Conn.SetWindowSize(0x20000);
				// try send data
				Conn.SendData(SBUtils.EmptyBuffer());
			}
		}
		catch (Throwable e)
		{
			DoError(6);
			CloseByError("Invalid packet");
		}
	}

	protected final void SSH2ParseServerRequestSuccess(byte[] Buffer, int Size)
	{
				
		TElRemotePortForwardSSHTunnel Tunnel = null;
		int RealPort = 0;
		if (FRequestedRemoteForwardings.GetCount() > 0)
		{
			Tunnel = (TElRemotePortForwardSSHTunnel) FRequestedRemoteForwardings.GetElementByIndex(0);
			// A fixed requested port is taken as the bound port. With port 0 the server chose one,
			// and it is read from the reply as a uint32 after the message byte.
			if (Tunnel.TElRemotePortForwardSSHTunnel$Port$public$getter$606() != 0)
			{
				Tunnel.TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(Tunnel.TElRemotePortForwardSSHTunnel$Port$public$getter$606());
			}
			else
			{
				try
				{
					RealPort = SBSSHUtils.ReadLength(Buffer, 1, Size);
					Tunnel.TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(RealPort);
				}
				catch (Throwable e)
				{
					// fail silently
					Tunnel.TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(0);
				}
			}
			// The entry is removed before the success callback runs, so a callback that starts a
			// new forwarding does not see a stale head.
			FRequestedRemoteForwardings.RemoveAt(0);
			Tunnel.DoSetupSucceeded();
		}
	}

	protected final void SSH2ParseServerRequestFailure(byte[] Buffer, int Size)
	{
		TElRemotePortForwardSSHTunnel Tunnel = null;
		if (FRequestedRemoteForwardings.GetCount() > 0)
		{
			Tunnel = (TElRemotePortForwardSSHTunnel) FRequestedRemoteForwardings.GetElementByIndex(0);
			FRequestedRemoteForwardings.RemoveAt(0);
			Tunnel.DoSetupFailed();
		}
	}

	/**
	 * Picks the next authentication request from the comma-separated AuthTypes the server still
	 * accepts. Only methods enabled in both FAuthenticationTypes and FSSH2EnabledAuthTypes are
	 * considered.
	 */
	protected final void SSH2ContinueAuthentication(String AuthTypes)
	{
		String PromptStr = "";
		String NewPass = "";
		// A pending password change is handled first, and only once; after it the normal selection
		// below runs.
		if (!FRequestPasswordChange || FPasswordChangeRequested) {
			// Order ordinal 2 selects by priority. The other orders use a fixed chain in which
			// keyboard-interactive comes first (ordinal 0) or last (ordinal 1).
			if (FAuthOrder.fpcOrdinal() == 2) {
				int MaxPriority = 0;
				int AuthTypeIndex = -1;
				// Runs I1 from 4 down to 0. Because of the >= test, a tie at equal priority goes
				// to the lower index, and priority 0 methods still qualify.
				int I1 = 4;
				I1++;
				do {
					I1--;
					if (GetAuthTypePriorities(SSH2ContinueAuthentication$$266$AuthTypeConsts[I1]) >= MaxPriority) {
						if (((SSH2ContinueAuthentication$$266$AuthTypeConsts[I1] & FAuthenticationTypes) > 0) && ((SSH2ContinueAuthentication$$266$AuthTypeConsts[I1] & FSSH2EnabledAuthTypes) > 0) && (system.Pos(SSH2ContinueAuthentication$$266$AuthTypeNames[I1], AuthTypes) > 0)) {
							MaxPriority = GetAuthTypePriorities(SSH2ContinueAuthentication$$266$AuthTypeConsts[I1]);
							AuthTypeIndex = I1;
						}
					}
				} while (!(I1 <= 0));
				if (AuthTypeIndex < 0) {
					DoError(114);
					CloseByError("No more authentication methods available");
				}
				else {
					{
						// Dispatches on the chosen bit by successive subtraction: 2 publickey, 4
						// password, 8 hostbased, 16 keyboard-interactive.
						int remaining2 = SSH2ContinueAuthentication$$266$AuthTypeConsts[AuthTypeIndex] - 2;
						if (remaining2 >= 0) {
							if (0 != remaining2) {
								remaining2 -= 2;
								if (0 != remaining2) {
									remaining2 -= 4;
									if (0 != remaining2) {
										remaining2 -= 8;
										if (0 == remaining2) SSH2EstablishAuthKeyboardInteractive();
									}
									else {
										// The key index restarts only when switching from another
										// method. Repeating hostbased continues with the next key.
										if (FSSH2LastUserauthMethod != 8) FSSH2LastKeyIndex = 0;
										{
											SSH2EstablishAuthHostbased(FSSH2LastKeyIndex);
										}
									}
								}
								else {
									SSH2SendUserauthRequestPassword(false, "");
								}
							}
							else {
								// Switching to publickey restarts key iteration at the first key
								// and clears FWrkArdFSecure1.
								if (FSSH2LastUserauthMethod != 2) {
									FSSH2LastKeyIndex = 0;
									FWrkArdFSecure1 = false;
								}
								{
									SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
								}
							}
						}
					}
				}
			}
			else {
				if (((FSSH2EnabledAuthTypes & 0x10) > 0) && ((FAuthenticationTypes & 0x10) > 0) && FAuthOrder.fpcOrdinal() == 0 && (system.Pos("keyboard-interactive", AuthTypes) > 0)) {
					{
						SSH2EstablishAuthKeyboardInteractive();
					}
				}
				else if (((FSSH2EnabledAuthTypes & 2) > 0) && ((FAuthenticationTypes & 2) > 0) && (system.Pos("publickey", AuthTypes) > 0)) {
					if (FSSH2LastUserauthMethod != 2) {
						FSSH2LastKeyIndex = 0;
						FWrkArdFSecure1 = false;
					}
					{
						SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
					}
				}
				else if (((FSSH2EnabledAuthTypes & 4) > 0) && ((FAuthenticationTypes & 4) > 0) && (system.Pos("password", AuthTypes) > 0)) {
					{
						SSH2SendUserauthRequestPassword(false, "");
					}
				}
				else if (((FSSH2EnabledAuthTypes & 8) > 0) && ((FAuthenticationTypes & 8) > 0) && (system.Pos("hostbased", AuthTypes) > 0)) {
					if (FSSH2LastUserauthMethod != 8) FSSH2LastKeyIndex = 0;
					{
						SSH2EstablishAuthHostbased(FSSH2LastKeyIndex);
					}
				}
				else if (((FSSH2EnabledAuthTypes & 0x10) > 0) && ((FAuthenticationTypes & 0x10) > 0) && FAuthOrder.fpcOrdinal() == 1 && (system.Pos("keyboard-interactive", AuthTypes) > 0)) {
					{
						SSH2EstablishAuthKeyboardInteractive();
					}
				}
				else {
					DoError(114);
					CloseByError("No more authentication methods available");
				}
			}
		}
		else {
			PromptStr = "New password needed";
			String[] NewPassCopyIn = new String[1];
			system.fpc_initialize_array_unicodestring(NewPassCopyIn, 0);
			NewPassCopyIn[0] = NewPass;
			// The new password is passed through a one-element array so the callback can fill it.
			// If the callback declines, no request is sent here, yet the flag below is still set.
			if (DoPasswordChangeRequest(PromptStr, NewPassCopyIn))
				SSH2SendUserauthRequestPassword(true, NewPassCopyIn[0]);
			NewPass = NewPassCopyIn[0];
			FPasswordChangeRequested = true;
		}
	}

	protected final void SSH2SendOnTransportLayer(int Size)
	{
		
		byte[] LTmpBuf = new byte[0];
		byte[] MAC = new byte[0];
		int I1 = 0;
		// The message type byte is kept as FSSH2ClientLastMessage before compression can change
		// the bytes at offset 5.
		FSSH2ClientLastMessage = (int)((FOutBuffer[5]) & 255);
		// Compression is applied only in state ordinal 1, with algorithm 1 or 2 and after zlib
		// setup. The packet header at offsets 0..4 is not compressed, only the payload.
		if (((FSSH2Params.CompAlgorithmCS == 1) || (FSSH2Params.CompAlgorithmCS == 2)) && FSSH2State.fpcOrdinal() == 1 && FSSH2ZlibInitialized) {
			try {
				// not dealing with head
				LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size], false, true));
				SBUtils.Move(FOutBuffer, 5, LTmpBuf, 0, Size);
				byte[][] LTmpBufCopyIn = new byte[1][];
				system.fpc_initialize_array_dynarr(LTmpBufCopyIn, 0);
				LTmpBufCopyIn[0] = LTmpBuf;
				int[] I1CopyIn = new int[1];
				I1CopyIn[0] = I1;
				SSH2CompressPacket(LTmpBuf, LTmpBufCopyIn, I1CopyIn);
				LTmpBuf = LTmpBufCopyIn[0];
				I1 = I1CopyIn[0];
				SBUtils.Move(LTmpBuf, 0, FOutBuffer, 5, I1);
				// Size now holds the compressed length that the framing below uses.
				Size = I1;
			}
			catch (Throwable e) {
				DoError(106);
				CloseByError(e.getMessage());
				return;
			}
		}
		int BlSize = SBSSHClient.Max(8, FSSH2Params.EncCSBlockSize);
		// Padding makes 4 + 1 + Size + padding a multiple of the block size (at least 8) and is at
		// least 4. For example, with Size 1 and block 8: 8 - 6 = 2, raised to 10, giving a length
		// field of 12 and 16 bytes in all.
		short PaddingLen = (short)(((BlSize - ((Size + 5) % BlSize)) & 0xFF));
		if (PaddingLen < 4) PaddingLen = (short)((PaddingLen + (BlSize & 0xFF)) & 0xFF);
		FOutBuffer[0] = (byte)((((Size + PaddingLen + 1) >>> 24) & 255) & 0xFF);
		FOutBuffer[1] = (byte)(((((Size + PaddingLen + 1) >>> 16) & 255) & 0xFF) & 0xFF);
		FOutBuffer[2] = (byte)(((((Size + PaddingLen + 1) >>> 8) & 255) & 0xFF) & 0xFF);
		FOutBuffer[3] = (byte)((((Size + PaddingLen + 1) & 255) & 0xFF) & 0xFF);
		FOutBuffer[4] = (byte)((PaddingLen & 255));
		// Padding is zeroed first and overwritten with random bytes only when encrypting.
		SBUtils.FillChar(FOutBuffer, PaddingLen, (byte) 0, Size + 5);
		if (FSSH2State.fpcOrdinal() == 1) {
			{
				int i1 = (int)(PaddingLen - 1);
				I1 = 0;
				if (i1 >= I1) {
					I1--;
					do {
						I1++;
						FOutBuffer[I1 + (Size + 5)] = (byte)((SBRandom.SBRndGenerate(255) & 255));
					} while (!(i1 <= I1));
				}
			}
			// The MAC is computed over the plaintext packet before encryption, and later appended
			// unencrypted after the ciphertext.
			MAC = SSH2ComputeMAC(FOutBuffer, (Size + 5) + PaddingLen, true);
			byte[] BufInOutCopyIn = FOutBuffer;
			byte[][] BufInOutCopyInOut = new byte[1][];
			system.fpc_initialize_array_dynarr(BufInOutCopyInOut, 0);
			BufInOutCopyInOut[0] = FOutBuffer;
			SSH2EncryptPacket(BufInOutCopyIn, BufInOutCopyInOut, (Size + 5) + PaddingLen);
			FOutBuffer = BufInOutCopyInOut[0];
		}
		// The sequence number counts every packet, including unencrypted ones, because the MAC
		// computation depends on it.
		FSSH2ClientSequenceNumber++;
		if (FSSH2State.fpcOrdinal() != 1) DoSend(FOutBuffer, (Size + 5) + PaddingLen);
		else {
			SBUtils.Move(MAC, 0, FOutBuffer, (Size + 5) + PaddingLen, (MAC != null ? MAC.length : 0));
			DoSend(FOutBuffer, (((MAC != null ? MAC.length : 0)) + (Size + 5)) + PaddingLen);
		}
		
	}

	protected final void SSH2SendDisconnect(int ReasonCode, byte[] Desc)
	{
		
		byte[] LTmpBuf = new byte[0];
		byte[] Tmp = new byte[0];
		// DISCONNECT payload: uint32 reason code, description string, then an empty language tag
		// string.
		FOutBuffer[5] = 1;
		Tmp = SBSSHUtils.WriteUINT32(ReasonCode);
		LTmpBuf = SBSSHUtils.WriteString(Desc, false);
		int LTSize = (Tmp != null ? Tmp.length : 0);
		Tmp = (byte[])(system.fpc_setlength_dynarr_generic(Tmp, new byte[LTSize + (LTmpBuf != null ? LTmpBuf.length : 0)], false, true));
		SBUtils.Move(LTmpBuf, 0, Tmp, LTSize, (LTmpBuf != null ? LTmpBuf.length : 0));
		LTmpBuf = SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false);
		LTSize = (Tmp != null ? Tmp.length : 0);
		Tmp = (byte[])(system.fpc_setlength_dynarr_generic(Tmp, new byte[LTSize + (LTmpBuf != null ? LTmpBuf.length : 0)], false, true));
		SBUtils.Move(LTmpBuf, 0, Tmp, LTSize, (LTmpBuf != null ? LTmpBuf.length : 0));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, (Tmp != null ? Tmp.length : 0));
		// Adds 1 for the message type byte.
		SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
		
	}

	protected final void SSH2SendKexInit()
	{
		byte[] S = new byte[0];
		int I = 0;
		int P = 0;
		P = 5;
		// KEXINIT: a 16-byte random cookie at offsets 6..21, also saved in FClientCookie, followed
		// by the ten name-lists.
		FOutBuffer[P] = 20;
		I = 0;
		I--;
		do {
			I++;
			FClientCookie[I] = (byte)((SBRandom.SBRndGenerate(255) & 255));
			FOutBuffer[P + I + 1] = (byte)((FClientCookie[I] & 255));
		} while (!(I >= 15));
		I = P + 17;
		S = WriteKexAlgorithms();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteServerHostKeyAlgorithms();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteEncAlgorithmsCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteEncAlgorithmsSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteMACAlgorithmsCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteMACAlgorithmsSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteCompAlgorithmsCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteCompAlgorithmsSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteLanguagesCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteLanguagesSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		// Five zero bytes: first_kex_packet_follows false and the reserved uint32.
		FOutBuffer[I] = 0;
		FOutBuffer[I + 1] = 0;
		FOutBuffer[I + 2] = 0;
		FOutBuffer[I + 3] = 0;
		FOutBuffer[I + 4] = 0;
		// After the subtraction, I + 5 is the payload length from offset 5 up to the end of the
		// zero bytes. That payload is kept in ClientKexInit for the exchange hash.
		I -= 5;
		FHandshakeParams.ClientKexInit = (byte[])(system.fpc_setlength_dynarr_generic(FHandshakeParams.ClientKexInit, new byte[I + 5], false, true));
		SBUtils.Move(FOutBuffer, 5, FHandshakeParams.ClientKexInit, 0, I + 5);
		FKexActive = true;
		SSH2SendOnTransportLayer(I + 5);
		
	}

	protected final void SSH2SendKexDHInit()
	{
		byte[] S = new byte[0];
		byte[] LTmpBuf = new byte[0];
		int P = 0;
		int Sz = 0;
		P = 5;
		FOutBuffer[P] = 30;
		// The scratch buffer is sized at four bytes per unit of E.Length. LIntToPointer returns
		// the actual byte count in Sz.
		Sz = FDHParams.E.Length << 2;
		LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Sz], false, true));

		byte[][] LTmpBufCopyIn = new byte[1][];
		system.fpc_initialize_array_dynarr(LTmpBufCopyIn, 0);
		LTmpBufCopyIn[0] = LTmpBuf;
		int[] SzCopyIn = new int[1];
		SzCopyIn[0] = Sz;
		SBUtils.LIntToPointer(FDHParams.E, LTmpBufCopyIn, SzCopyIn);
		LTmpBuf = LTmpBufCopyIn[0];
		Sz = SzCopyIn[0];
		SBUtils.Move(LTmpBuf, 0, FOutBuffer, P + 5, Sz);
		S = SBSSHUtils.WriteSSH2MPInt(LTmpBuf, Sz);
		// The mpint (length prefix plus value) is written at offset 6, right after the message
		// type.
		SBUtils.Move(S, 0, FOutBuffer, P + 1, (S != null ? S.length : 0));
		SSH2SendOnTransportLayer((S != null ? S.length : 0) + 1);
		
	}

	protected final void SSH2SendKexDHGexRequest()
	{
		byte[] S = new byte[0];
		int P = 0;
		P = 5;
		FOutBuffer[P] = 34;
		// Group-exchange request with min 1024, preferred 1024 and max 8192 bits. Each value is
		// kept in FHandshakeParams for the exchange hash. The payload is 1 + 3 × 4 = 13 bytes.
		S = SBSSHUtils.WriteUINT32(1024);
		FHandshakeParams.Min = S;
		SBUtils.Move(S, 0, FOutBuffer, P + 1, (S != null ? S.length : 0));
		FHandshakeParams.N = S;
		SBUtils.Move(S, 0, FOutBuffer, P + 5, (S != null ? S.length : 0));
		S = SBSSHUtils.WriteUINT32(8192);
		FHandshakeParams.Max = S;
		SBUtils.Move(S, 0, FOutBuffer, P + 9, (S != null ? S.length : 0));
		SSH2SendOnTransportLayer(13);
		
	}

	protected final void SSH2SendKexDHGexInit()
	{
		byte[] S = new byte[0];
		byte[] Buf = new byte[0];
		int P = 0;
		int Sz = 0;
		P = 5;
		FOutBuffer[P] = 32;
		TLInt[] ECopyIn = new TLInt[1];
		ECopyIn[0] = FDHParams.E;
		// Computes E = G^X mod P from the group the server supplied, storing the result in
		// FDHParams.E.
		SBMath.LMModPower(FDHParams.G, FDHParams.X, FDHParams.P, ECopyIn, new TSBMathProgressFunc(), null, false);
		FDHParams.E = ECopyIn[0];
		// 10000 bytes is an upper bound for the encoded value. LIntToPointer reduces Sz to the
		// bytes actually written.
		Sz = 10000;
		Buf = (byte[])(system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true));
		byte[][] BufCopyIn = new byte[1][];
		system.fpc_initialize_array_dynarr(BufCopyIn, 0);
		BufCopyIn[0] = Buf;
		int[] SzCopyIn = new int[1];
		SzCopyIn[0] = Sz;
		SBUtils.LIntToPointer(FDHParams.E, BufCopyIn, SzCopyIn);
		Buf = BufCopyIn[0];
		Sz = SzCopyIn[0];
		S = SBSSHUtils.WriteSSH2MPInt(Buf, Sz);
		SBUtils.Move(S, 0, FOutBuffer, P + 1, (S != null ? S.length : 0));
		// The encoded E is kept for the exchange hash.
		FHandshakeParams.E = S;
		SSH2SendOnTransportLayer((S != null ? S.length : 0) + 1);
		
	}

	protected final void SSH2SendKexRSASecret(byte[] Buffer, int StartIndex, int Size)
	{
		
		byte[] Tmp = new byte[0];
		// The secret is sent as an SSH string: a uint32 length and then Size bytes, so the payload
		// is Size + 5.
		FOutBuffer[5] = 31;
		Tmp = SBSSHUtils.WriteUINT32(Size);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 4);
		SBUtils.Move(Buffer, StartIndex, FOutBuffer, 10, Size);
		SSH2SendOnTransportLayer(Size + 5);
		
	}

	protected final void SSH2SendNewKeys()
	{
		FOutBuffer[5] = 21;
		SSH2SendOnTransportLayer(1);
		// Cleared once NEWKEYS has been sent, marking the end of this client-initiated key
		// exchange.
		FKexInitSent = false;
	}

	protected final void SSH2SendIgnore(byte[] Data)
	{
		byte[] Tmp = new byte[0];
		// IGNORE message carrying Data as an SSH string.
		FOutBuffer[5] = 2;
		Tmp = SBSSHUtils.WriteString(Data, false);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, (Tmp != null ? Tmp.length : 0));
		SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
	}

	protected final void SSH2FlushConnections()
	{
		int I = 0;
		// Holds the shared read lock while walking FChannels so the list is not changed mid-loop.
		// The finally releases it even if a SendData call throws.
		FSharedResource.WaitToRead();
		try {
			{
				int i1 = (int)(FChannels.GetCount() - 1);
				I = 0;
				if (i1 >= I) {
					I--;
					do {
						I++;
						((TElSSHClientTunnelConnection)(FChannels.GetElementByIndex(I))).SendData(SBUtils.EmptyBuffer());
					} while (!(i1 <= I));
				}
			}
			// An empty SendData on each channel pushes out whatever it has queued as the window
			// allows.
			I = 0;
		}
		finally
		{
			FSharedResource.Done();
		}
	}

	protected final void SSH2SendServiceRequest(byte[] ServiceName)
	{
		
		byte[] SN = new byte[0];
		// SERVICE_REQUEST: uint32 length then the name bytes. A null name yields a zero-length
		// string and a payload of 5.
		FOutBuffer[5] = 5;
		SN = SBSSHUtils.WriteUINT32(((ServiceName != null ? ServiceName.length : 0)));
		SBUtils.Move(SN, 0, FOutBuffer, 6, 4);
		SBUtils.Move(ServiceName, 0, FOutBuffer, 10, (ServiceName != null ? ServiceName.length : 0));
		SSH2SendOnTransportLayer((ServiceName != null ? ServiceName.length : 0) + 5);
		
	}


/*
 * Builds and sends the client's SSH2 messages for user authentication, global and channel replies,
 * session and direct TCP/IP channel opens, and pseudo-terminal requests. Every sender follows one
 * pattern. It writes a message-type byte at FOutBuffer[5], assembles the payload in a temporary
 * array from length-prefixed strings, uint32 values and booleans, copies it into FOutBuffer from
 * offset 6, and passes the payload length plus one to SSH2SendOnTransportLayer. FOutBuffer is
 * therefore shared state, and each call overwrites what the previous one left there. The
 * public-key flow needs a fixed order: SSH2SendUserauthRequestPublickey records the algorithm name
 * and key blob that SSH2SendUserauthRequestPublickeySignature later signs and resends.
 */
/**
 * Client side of the shared SSH class; its methods only format outgoing messages, relying on
 * inherited fields such as FOutBuffer, FUserName, FSSH2Params and FSSH2LastKeyIndex.
 */

    /**
     * Sends a request with the "none" method, carrying only the user name and the "ssh-connection"
     * service.
     */
    protected final void SSH2SendUserauthRequestNone()
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
        // Sets the last method to -1, distinct from the 4, 16, 2 and 8 that the other request
        // builders record.
        FSSH2LastUserauthMethod = -1;
        FOutBuffer[5] = 50;
        UN = EncodeString(FUserName);
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("none"), false));
        // The payload goes at offset 6, directly after the type byte; here and below a null Tmp
        // counts as zero length.
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        // The length passed covers the type byte plus the payload, e.g. a 30-byte payload is sent
        // with length 31.
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "password" request; ChangePass selects between a plain login and a password-change
     * request.
     */
    protected final void SSH2SendUserauthRequestPassword(boolean ChangePass, String NewPassword)
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
    byte[] Pass = new byte[0];
    byte[] NewPass = new byte[0];
        // Unlike the none, publickey and hostbased builders, this one reports the attempt through
        // DoAuthenticationAttempt before formatting the request.
        DoAuthenticationAttempt(4, null);
        FSSH2LastUserauthMethod = 4;
        UN = EncodeString(FUserName);
        Pass = EncodeString(FPassword);
        // NewPassword is encoded even when ChangePass is false, although it is only written in the
        // change branch.
        NewPass = EncodeString(NewPassword);
        FOutBuffer[5] = 50;
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("password"), false));
        // The boolean comes before the passwords: false is followed by the current password only,
        // and true by the current password and then NewPassword.
        if (!ChangePass)
        {
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Pass, false));
        }
        else
        {
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Pass, false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(NewPass, false));
        }
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "publickey" request with the boolean false and no signature, so the key is offered
     * without proving possession.
     */
    protected final void SSH2SendUserauthRequestPublickey(byte[] AlgName, byte[] PublicKeyBlob)
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
        FSSH2LastUserauthMethod = 2;
        FOutBuffer[5] = 50;
        // The algorithm name and key blob are stored already wrapped as length-prefixed strings,
        // so later builders append them as they are; SSH2SendUserauthRequestPublickeySignature
        // depends on these values being set here first.
        FSSH2UserauthAlgName = SBSSHUtils.WriteString(AlgName, false);
        FSSH2UserauthKeyBlob = SBSSHUtils.WriteString(PublicKeyBlob, false);
        UN = EncodeString(FUserName);
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("publickey"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "hostbased" request in one pass: it hashes the signed data with SHA-1, signs the
     * digest, then rebuilds the same fields and appends the signature.
     */
    protected final void SSH2SendUserauthRequestHostbased(byte[] AlgName, byte[] PublicKeyBlob)
    {
      TMessageDigest160 M160 = new TMessageDigest160();
    TSHA1Context ShaCtx = new TSHA1Context();
    byte[] Tmp = new byte[0];
    byte[] Signature = new byte[0];
    byte[] UN = new byte[0];
    byte[] CHN = new byte[0];
    byte[] CUN = new byte[0];
        FSSH2LastUserauthMethod = 8;
        FOutBuffer[5] = 50;
        // These overwrite any values stored by an earlier publickey request.
        FSSH2UserauthAlgName = SBSSHUtils.WriteString(AlgName, false);
        FSSH2UserauthKeyBlob = SBSSHUtils.WriteString(PublicKeyBlob, false);
        UN = EncodeString(FUserName);
        CUN = EncodeString(FClientUserName);
        // The client host name is converted with BytesOfString, while both user names go through
        // EncodeString.
        CHN = SBUtils.BytesOfString(FClientHostName);
        // The signed data begins with the session identifier as a length-prefixed string: a 4-byte
        // length, e.g. 20 for a 20-byte identifier, followed by the identifier bytes.
        SBSHA.InitializeSHA1(ShaCtx);
        Tmp = SBSSHUtils.WriteUINT32(FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
        SBSHA.HashSHA1(ShaCtx, Tmp, 4);
        SBSHA.HashSHA1(ShaCtx, FSSH2Params.SessionID, FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
        // Tmp is shrunk to one byte so the type byte 50, which the sent message also carries, is
        // hashed next.
        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
        Tmp[0] = 50;
        SBSHA.HashSHA1(ShaCtx, Tmp, 1);
        // Tmp is reset so the request fields below are hashed without the earlier bytes.
        Tmp = new byte[0];
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(UN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("hostbased"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CHN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CUN, false));
        // The hashed field list must match the sent list below field for field, except that the
        // sent copy adds the signature.
        SBSHA.HashSHA1(ShaCtx, Tmp, Tmp != null ? Tmp.length : 0);
        SBSHA.FinalizeSHA1(ShaCtx).fpcDeepCopy(M160);
        // The 20-byte SHA-1 digest is copied into Tmp; that digest, not the raw data, is what gets
        // signed.
        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[20], false, true);
        SBUtils.Move(SBUtils.DigestToByteArray160(M160), 0, Tmp, 0, 20);
        // The key index passed is one less than FSSH2LastKeyIndex.
        Signature = SSH2CalculateSignature(Tmp, FSSH2LastKeyIndex - 1);
        FOutBuffer[5] = 50;
        // The message is rebuilt from scratch because Tmp currently holds the digest.
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("hostbased"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CHN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CUN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Signature, false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends the signed "publickey" request with the boolean true, reusing FSSH2UserauthAlgName and
     * FSSH2UserauthKeyBlob. SSH2SendUserauthRequestPublickey must therefore have run first, and
     * FSSH2LastUserauthMethod keeps the value 2 that it set.
     */
    protected final void SSH2SendUserauthRequestPublickeySignature()
    {
      byte[] Tmp = new byte[0];
    byte[] Signature = new byte[0];
    byte[] HashResult = new byte[0];
    byte[] UN = new byte[0];
        UN = EncodeString(FUserName);
        // 28929: SHA-1 digest algorithm
        TElHashFunction HashFunc  = new TElHashFunction(28929, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
        try
        {
            // Same signed-data layout as the hostbased request (length-prefixed session
            // identifier, the type byte, then the request fields), but hashed through a
            // provider-created hash object instead of the direct SHA-1 routines.
            Tmp = SBSSHUtils.WriteUINT32(FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FSSH2Params.SessionID, 0, FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
            Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
            Tmp[0] = 50;
            HashFunc.Update(Tmp, 0, 1);
            Tmp = new byte[0];
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(UN, false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("publickey"), false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
            Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
            Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
            // The hashed fields end with the key blob; the signature is added only to the sent
            // copy.
            HashFunc.Update(Tmp, 0, Tmp != null ? Tmp.length : 0);
            HashResult = HashFunc.Finish();
            int unused = 0;
        }
        finally
        {
            // The hash object is released in finally so it is freed even when an update or Finish
            // throws; the array wrapper lets FreeAndNil clear the reference.
            Object[] tempObjArray = new Object[1];
        tempObjArray[0] = HashFunc;
            SBUtils.FreeAndNil(tempObjArray);
        HashFunc = (TElHashFunction)tempObjArray[0];
        }

        // The digest is copied into a new array of the same length, so its size follows whatever
        // Finish returns rather than a fixed 20.
        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[HashResult != null ? HashResult.length : 0], false, true);
        SBUtils.Move(HashResult, 0, Tmp, 0, Tmp != null ? Tmp.length : 0);
        Signature = SSH2CalculateSignature(Tmp, FSSH2LastKeyIndex - 1);
        FOutBuffer[5] = 50;
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("publickey"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Signature, false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "keyboard-interactive" request and, like the password builder, reports the attempt
     * through DoAuthenticationAttempt first.
     */
    protected final void SSH2SendUserauthRequestKeyboardInteractive()
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
        DoAuthenticationAttempt(16, null);
        UN = EncodeString(FUserName);
        FSSH2LastUserauthMethod = 16;
        FOutBuffer[5] = 50;
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("keyboard-interactive"), false));
        // The two empty strings fill the language and submethods fields that follow the method
        // name.
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Answers a set of prompts with a uint32 count followed by that many encoded response strings.
     */
    protected final void SSH2SendUserauthInfoResponse(TElStringList Response, int Count)
    {
      byte[] Tmp = new byte[0];
    byte[] encoded = new byte[0];
    String text = "";
        FOutBuffer[5] = 61;
        // The count written is Count, not the list size, so the loop below always emits exactly
        // Count strings.
        Tmp = SBSSHUtils.WriteUINT32(Count);
        // last is the final index. For example, Count 3 gives indexes 0, 1 and 2, and if the list
        // holds only two responses, index 2 is sent empty.
        int last = Count - 1;
        int index = 0;
        if (last >= index)
        {
   // index starts one below 0 because the do-while increments it before use; with Count 0, last is
   // -1, the loop is skipped and only the zero count is sent.
   index -= 1;
            do
            {
     index += 1;
                // missing responses are sent as empty strings
                if (Response.GetCount() <= index)
                    text = "";
                else
                    text = Response.GetString(index);

                encoded = EncodeString(text);
                Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(encoded, false));
            }
            while (!(last == index));
        }

        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Replies with type byte 81 and appends Data unchanged after it.
     */
    protected final void SSH2SendRequestSuccess(byte[] Data)
    {
      FOutBuffer[5] = 81;
        // Null Data counts as zero length, so only the type byte is sent.
        int Len = Data != null ? Data.length : 0;
        SBUtils.Move(Data, 0, FOutBuffer, 6, Len);
        SSH2SendOnTransportLayer(Len + 1);
    }

    /**
     * Sends just the type byte, with no payload.
     */
    protected final void SSH2SendRequestFailure()
    {
      FOutBuffer[5] = 82;
        SSH2SendOnTransportLayer(1);
    }

    /**
     * Channel replies carry only the channel number, as a uint32 after the type byte.
     */
    protected final void SSH2SendChannelSuccess(int Channel)
    {
      byte[] Tmp = new byte[0];
        FOutBuffer[5] = 99;
        Tmp = SBSSHUtils.WriteUINT32(Channel);
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Same layout as SSH2SendChannelSuccess, with type byte 100.
     */
    protected final void SSH2SendChannelFailure(int Channel)
    {
      byte[] Tmp = new byte[0];
        FOutBuffer[5] = 100;
        Tmp = SBSSHUtils.WriteUINT32(Channel);
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Opens a "session" channel: the type string, the local channel number, then 32768 and
     * FCurMaxPacketSize in the window and maximum-packet fields.
     */
    protected final void SSH2SendChannelOpenSession(int Channel)
    {
      byte[] Tmp = new byte[0];
        FOutBuffer[5] = 90;
        Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("session"), false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Channel));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(32768));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(FCurMaxPacketSize));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Opens a "direct-tcpip" channel toward Host and Port, reports OrigIP and OrigPort as the
     * originator, and uses a fixed window of 32768 and packet size of 16384.
     */
    protected final void SSH2SendChannelOpenDirectTcpIp(int Channel, byte[] Host, short portValue, byte[] OrigIP, short origPortValue)
    {
      // Ports arrive as signed shorts; masking with 65535 restores the unsigned range, e.g. port
      // 65535 arrives as -1 and becomes 65535 again.
      int Port = portValue & 65535;
        int OrigPort = origPortValue & 65535;
        byte[] Tmp = new byte[0];
        FOutBuffer[5] = 90;
        Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("direct-tcpip"), false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Channel));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(32768));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(16384));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Host, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Port));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(OrigIP, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(OrigPort));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Requests a pseudo-terminal on Channel, taking the terminal type, size and modes from the
     * tunnel's terminal info when the tunnel has one.
     */
    protected final void SSH2SendChannelRequestPty(int Channel)
    {
      byte[] Tmp = new byte[0];
    byte[] TermType = new byte[0];
        TElTerminalInfo TermInfo = null;
        // The tunnel is looked up by the remote channel number, the same value written into the
        // request.
        TElCustomSSHTunnel Tunnel = SSH1GetTunnelConnectionByRemoteChannel(Channel).TElSSHTunnelConnection$Tunnel$public$getter$350();

            // Only shell, command and X11-forward tunnels carry terminal info; any other tunnel
            // type leaves TermInfo null and gets the defaults.
            if (Tunnel instanceof TElShellSSHTunnel)
                TermInfo = ((TElShellSSHTunnel)Tunnel).GetTerminalInfo();
            else
            if (Tunnel instanceof TElCommandSSHTunnel)
                TermInfo = ((TElCommandSSHTunnel)Tunnel).GetTerminalInfo();
            else
            if (Tunnel instanceof TElX11ForwardSSHTunnel)
                TermInfo = ((TElX11ForwardSSHTunnel)Tunnel).GetTerminalInfo();

        // Without terminal info, the terminal type sent is "vt100".
        if (TermInfo == null)
            TermType = SBUtils.BytesOfString("vt100");
        else
            TermType = SBUtils.BytesOfString(TermInfo.GetTerminalType());

        FOutBuffer[5] = 98;
        Tmp = SBSSHUtils.WriteUINT32(Channel);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("pty-req"), false));
        // The true flag sits in the want-reply position after the request name.
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(TermType, false));
        if (TermInfo == null)
        {
            // default 80x24 terminal, no pixel size
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(80));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(24));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(0));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(0));
        }
        else
        {
            // The order is columns, rows, pixel width, then pixel height.
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Cols$public$getter$27()));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Rows$public$getter$33()));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Width$public$getter$30()));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Height$public$getter$36()));
        }

        // SSH2EncodePtyModes receives TermInfo even when it is null, and its result is sent as one
        // length-prefixed string.
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SSH2EncodePtyModes(TermInfo), false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }


/*
 * Builds SSH2 connection-layer messages for the client and sends them: channel requests (shell,
 * exec, subsystem, X11, signal, env, window-change, keepalive), channel open replies, close, EOF,
 * window adjust, data and TCP/IP forwarding global requests. Every sender writes the message type
 * byte at FOutBuffer[5], serializes its fields into a temporary buffer with the SBSSHUtils
 * writers, copies them to FOutBuffer from index 6, and passes the type byte plus field length to
 * SSH2SendOnTransportLayer. Channel teardown, authentication start and bulk data sending also
 * update the shared channel list and counters inherited from TElSSHClass.
 */

	/**
	 * Sends a "shell" channel request with want-reply true, so the server is asked to confirm or
	 * reject it.
	 */
	protected final void SSH2SendChannelRequestShell(int Channel) {
		byte[] Tmp = new byte[0];
		// Type 98 is the SSH channel request message; the fields that follow start at index 6.
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("shell"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		// The length passed counts the type byte plus the serialized fields, so a 20-byte Tmp
		// gives 21.
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Same as the shell request, plus the command, which is turned into bytes by EncodeString
	 * before being length-prefixed.
	 */
	protected final void SSH2SendChannelRequestExec(int Channel, String Command) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("exec"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(this.EncodeString(Command), false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * The keepalive request is sent with want-reply false, so no answer is requested from the
	 * server.
	 */
	protected final void SSH2SendChannelRequestKeepAlive(int Channel) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("keepalive@openssh.com"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	protected final void SSH2SendChannelRequestSubsystem(int Channel, byte[] SubSystem) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("subsystem"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SubSystem, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Asks for X11 forwarding on the channel, sending a freshly generated 32-character random
	 * cookie rather than a caller-supplied one; the cookie is not kept after the call.
	 */
	protected final void SSH2SendChannelRequestX11(int Channel, byte[] AuthProto, int ScreenNumber) {
		byte[] Tmp = new byte[0];
		byte[] FakedCookie = new byte[0];
		int I = 0;
		FOutBuffer[5] = 98;
		FakedCookie = (byte[]) system.fpc_setlength_dynarr_generic(FakedCookie, new byte[32], false, true);
		Tmp = new byte[0];
		// Fill the 32-byte faked cookie with random characters from the alphabet
		I--;
		do {
			I++;
			FakedCookie[I] = ((byte)(SSH2SendChannelRequestX11$$296$HexAlphabet[SBRandom.SBRndGenerate(16)] & 0xFF));
		} while (!(I == 31));
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("x11-req"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		// The single-connection flag is false, so more than one X11 connection may be forwarded.
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(AuthProto, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(FakedCookie, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(ScreenNumber));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Signal and env requests both go with want-reply false.
	 */
	protected final void SSH2SendChannelRequestSignal(int Channel, byte[] Signal) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("signal"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Signal, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	protected final void SSH2SendChannelRequestEnv(int Channel, byte[] VarName, byte[] VarValue) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("env"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(VarName, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(VarValue, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Channel close (type 97) carries only the 4-byte channel number, so the transport length is
	 * fixed at 5.
	 */
	protected final void SSH2SendChannelClose(int Channel) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 97;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 4);
		SSH2SendOnTransportLayer(5);
	}

	/**
	 * Type 91 reply to a server-opened channel; field order is recipient (remote) channel, our
	 * local channel, initial window, then maximum packet size.
	 */
	protected final void SSH2SendChannelOpenConfirmation(int RemoteChannel, int LocalChannel, int WinSize, int MaxPacketSize) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 91;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(LocalChannel));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(WinSize));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(MaxPacketSize));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Type 92 reply refusing a server-opened channel, with reason code, comment and language tag.
	 */
	protected final void SSH2SendChannelOpenFailure(int RemoteChannel, int ReasonCode, byte[] Comment, byte[] LanguageTag) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 92;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(ReasonCode));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Comment, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(LanguageTag, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * EOF (type 96) uses the same fixed 5-byte layout as close.
	 */
	protected final void SSH2SendChannelEOF(int RemoteChannel) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 96;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 4);
		SSH2SendOnTransportLayer(5);
	}

	/**
	 * Window adjust (type 93) is always 9 bytes: type, channel and the number of bytes to add to
	 * the window.
	 */
	protected final void SSH2SendChannelWindowAdjust(int RemoteChannel, int WinSize) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 93;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(WinSize));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 8);
		SSH2SendOnTransportLayer(9);
	}

	/**
	 * Informs the server of a new terminal size in columns, rows and pixel width and height; no
	 * reply is requested.
	 */
	protected final void SSH2SendChannelRequestWindowChange(int RemoteChannel, int Cols, int Rows, int Width, int Height) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("window-change"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Cols));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Rows));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Width));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Height));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	protected final void SSH2SendGlobalRequestTcpIpForward(byte[] Addr, short PortShort) {
		// Widens the signed short to its unsigned value, so a PortShort of -1 is written as 65535
		// and 8080 stays 8080.
		int Port = PortShort & 0xffff;
		byte[] Tmp = new byte[0];
		// Type 80 is the SSH global request; it has no channel number, so the request name comes
		// first.
		FOutBuffer[5] = 80;
		Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("tcpip-forward"), false);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Addr, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Port));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Cancel request uses want-reply false, unlike the forward request above.
	 */
	protected final void SSH2SendGlobalRequestCancelTcpIpForward(byte[] Addr, short PortShort) {
		int Port = PortShort & 0xffff;
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 80;
		Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("cancel-tcpip-forward"), false);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Addr, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Port));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Closes and frees one tunnel connection, then may close the whole SSH connection once no
	 * channels remain.
	 */
	protected final void SSH2DestroyChannel(TElSSHClientTunnelConnection Conn, boolean KeepConnection) {
		if ( Conn != null )
		{
			// Close is notified before the connection is removed from FChannels and its tunnel,
			// and Free comes last because the earlier steps still use Conn.
			Conn.DoClose(Conn.GetCloseType());
			FChannels.remove(Conn);
			Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().RemoveConnection(Conn);
			Conn.Free();
		}

		// This check runs even when Conn is null, so a call with null can still close an idle
		// connection.
		if ( FCloseIfNoActiveTunnels && (FChannels.GetCount() == 0) )
		{
			if ( !KeepConnection )
				DoCloseConnection();
		}
	}

	/**
	 * Resets key index, enabled-method mask and attempt counter before the first "none" request,
	 * so a restarted authentication does not carry state from a previous one.
	 */
	protected final void SSH2StartClientAuthentication() {
		FSSH2LastKeyIndex = 0;
		// -1 sets every bit of the mask.
		FSSH2EnabledAuthTypes = -1;
		FAuthAttemptsDone = 0;
		SSH2SendUserauthRequestNone();
	}

	/**
	 * Splits the data into channel data messages that respect the peer's maximum packet size and
	 * the local caps.
	 */
	protected final void SSH2SendTunnelData(int RemoteChannel, byte[] Buffer, int Offset, int Size) {
		int Len = 0;
		byte[] Tmp = new byte[0];
		TElSSHClientTunnelConnection Conn = SSH1GetTunnelConnectionByRemoteChannel(RemoteChannel);
		int Ptr = 0;
		while ( Size > 0 ) 
		{
			// Example: Size 100000 with a max packet size of 32768 gives chunks of 32768, 32768,
			// 32768 and 1696.
			Len = (int) SBUtils.Min((long)Conn.GetMaxPacketSize(), (long)Size);
			if ( FIsTectia )
				Len = (int) SBUtils.Min(34000L, Len);
			// This cap applies whether or not FIsTectia is set.
			Len = (int) SBUtils.Min(Len, 131944L);
			FOutBuffer[5] = 94;
			Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
			Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Len));
			SBUtils.Move(Tmp, 0, FOutBuffer, 6, 8);
			// Data is copied after the 8-byte header of channel number and length, which sits at
			// indices 6 to 13.
			SBUtils.Move(Buffer, Offset + Ptr, FOutBuffer, 14, Len);
			// Type byte plus the 8-byte header plus the chunk.
			SSH2SendOnTransportLayer(9 + Len);
			Ptr += Len;
			Size -= Len;
		}
	}

	/**
	 * Sends one env request per list entry in list order; an empty list sends nothing.
	 */
	protected final void SSH2SendEnvironment(int RemoteChannel, TElStringList Environment) {
		int I = 0;
		byte[] N = new byte[0];
		byte[] V = new byte[0];
		for ( I = 0; I <= (Environment.GetCount() - 1); I++ )
		{
			N = EncodeString(Environment.Name(I));
			// The value is looked up by the entry's name, not by index, and both are encoded with
			// EncodeString.
			V = EncodeString(Environment.Value(Environment.Name(I)));
			SSH2SendChannelRequestEnv(RemoteChannel, N, V);
		}

	}


/*
 * Runs the client side of SSH2 public-key and host-based user authentication, and opens the
 * tunnels that are set to open automatically. Each authentication method works through FKeyStorage
 * one key per call. It records the method code and the next key index in shared fields, builds an
 * SSH wire-format public-key blob for a usable key, and fires DoAuthenticationAttempt before
 * sending the request. Keys it cannot use are skipped by calling itself with the next index. The
 * tunnel walk moves through FTunnelList by index, starting a session or sending a remote-forward
 * request for each auto-open tunnel.
 */
/**
 * Adds to TElSSHClass the key-by-key public-key and host-based authentication steps, the restart
 * flags that control when the key list is walked again, and the tunnel-opening walk.
 */

    /**
     * Tries the public-key method with the key at KeyIndex. It builds the algorithm name and blob
     * from either the key's certificate or its raw RSA/DSS values, then sends the request.
     * Unusable keys are skipped through a recursive call. An index past the end may restart the
     * list at most twice, once per restart flag, before the method is reported as failed.
     */
    protected final void SSH2EstablishAuthPublicKey(int KeyIndex) {
        byte[] AlgName = new byte[0];
        byte[] PublicKeyBlob = new byte[0];
        byte[] TmpBuf = new byte[0];
        byte[] M = new byte[0], E = new byte[0];
        byte[] P = new byte[0], Q = new byte[0], G = new byte[0], Y = new byte[0];

        // A negative index is never valid and ends in the internal-error close at the bottom.
        if (KeyIndex >= 0) {
            // The method code and the next index to try are stored before any checks, so the
            // failure and skip paths below see them.
            FSSH2LastUserauthMethod = 2;
            FSSH2LastKeyIndex = KeyIndex + 1;
            if (FKeyStorage != null) {
                // Once every key was tried, the key list is walked again for the workarounds
                if (((!FWrkArdFSecure1)) && ((FKeyStorage.GetCount() == KeyIndex))) {
                    // Example with two keys: a call with index 2 equals the count, so the first
                    // time it lands here the walk resets to key 0 and the next index is set to 1.
                    FWrkArdFSecure1 = true;
                    KeyIndex = 0;
                    FSSH2LastKeyIndex = 1;
                } else if ((((FIsTectia) && (FCertAuthMode.fpcOrdinal() == 0)) ||
                        ((FCertAuthMode.fpcOrdinal() == 2)) ||
                        ((FIsOpenSSH) && (FCertAuthMode.fpcOrdinal() == 0))) &&
                        (!FWrkArdCerts) && ((FKeyStorage.GetCount() == KeyIndex))) {
                    // This branch is only reached after FWrkArdFSecure1 is already set, on a later
                    // overrun. It restarts the list once more, this time in certificate mode.
                    FWrkArdCerts = true;
                    KeyIndex = 0;
                    FSSH2LastKeyIndex = 1;
                }
            }
            // After a restart KeyIndex is 0, so this fails only for an empty storage. A missing
            // storage or an exhausted list reports method 2 as failed and hands the stored server
            // method list back to the failure parser, with a null list passed as length 0.
            if ((FKeyStorage == null) || (FKeyStorage.GetCount() <= KeyIndex)) {
                DoAuthenticationFailed(2);
                SSH2ParseServerUserauthFailure(FSSH2UserauthServerAlgs, ((FSSH2UserauthServerAlgs) == null ? 0 : FSSH2UserauthServerAlgs.length));
            } else {
                {
                    TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
                    // A slot that returns no key is treated as an internal error and closes the
                    // connection rather than moving on.
                    if (Key == null) {
                        DoError(200);
                        CloseByError("Internal error");
                    } else {
                        boolean Processed = false;
                        // Certificate handling applies when the key format is 3 or FWrkArdCerts is
                        // set. In the second case a key of any other format leaves Processed false
                        // and is skipped.
                        if ((Key.TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() == 3) || (FWrkArdCerts)) {
                            if (Key.TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() == 3) {
                                // This reads the public getter, not the field. Ordinal 3 sends the
                                // certificate's own public key as a plain key, and any other value
                                // sends the encoded certificate.
                                if (TElSSHClient$CertAuthMode$public$getter$460().fpcOrdinal() != 3) {
                                    {
                                        // The one-element array acts as an out parameter:
                                        // SaveToBuffer places the encoded certificate in element
                                        // 0, which is copied into TmpBuf.
                                        byte[][] certHolder = new byte[1][];
                                        system.fpc_initialize_array_dynarr(certHolder, 0);
                                        byte[][] certRef = certHolder;
                                        Key.TElSSHKey$Certificate$public$getter$133().SaveToBuffer(certRef);
                                        TmpBuf = certRef[0];
                                    }
                                    // Certificate algorithm 0 gives x509v3-sign-rsa, 4 gives
                                    // x509v3-sign-dss, and anything else leaves the key
                                    // unprocessed.
                                    if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 0) {
                                        {
                                            AlgName = SBUtils.BytesOfString("x509v3-sign-rsa");
                                            if (!(FWrkArdCerts)) {
                                                // Normally the blob is the algorithm name as an SSH
                                                // length-prefixed string followed by the raw
                                                // certificate bytes. In certificate-restart mode the
                                                // raw bytes are sent with no prefix.
                                                PublicKeyBlob = SBUtils.SBConcatBuffers(
                                                        SBSSHUtils.WriteString(SBUtils.BytesOfString("x509v3-sign-rsa"), false), TmpBuf);
                                            } else {
                                                PublicKeyBlob = TmpBuf;
                                            }
                                            Processed = true;
                                        }
                                    } else if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 4) {
                                        AlgName = SBUtils.BytesOfString("x509v3-sign-dss");
                                        if (!(FWrkArdCerts)) {
                                            PublicKeyBlob = SBUtils.SBConcatBuffers(
                                                    SBSSHUtils.WriteString(SBUtils.BytesOfString("x509v3-sign-dss"), false), TmpBuf);
                                        } else {
                                            PublicKeyBlob = TmpBuf;
                                        }
                                        Processed = true;
                                    } else {
                                        // A certificate with any other public-key algorithm is
                                        // skipped through the recursive call below.
                                        Processed = false;
                                    }
                                } else {
                                    // With ordinal 3 the certificate's RSA key is re-encoded as an
                                    // ordinary ssh-rsa blob.
                                    if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 0) {
                                        AlgName = SBUtils.BytesOfString("ssh-rsa");
                                        int MSize = 0, ESize = 0;
                                        // The first call only reports the sizes, the second one fills the buffers
                                        {
                                            byte[][] mHolder = new byte[1][];
                                            system.fpc_initialize_array_dynarr(mHolder, 0);
                                            byte[][] mRef = mHolder;
                                            // The holders start from the empty arrays and zero
                                            // sizes, so this call only returns the needed lengths
                                            // in the size holders.
                                            mRef[0] = M;
                                            int[] mSizeHolder = new int[1];
                                            mSizeHolder[0] = MSize;
                                            byte[][] eHolder = new byte[1][];
                                            system.fpc_initialize_array_dynarr(eHolder, 0);
                                            byte[][] eRef = eHolder;
                                            eRef[0] = E;
                                            int[] eSizeHolder = new int[1];
                                            eSizeHolder[0] = ESize;
                                            Key.TElSSHKey$Certificate$public$getter$133().GetRSAParams(mRef, mSizeHolder, eRef, eSizeHolder);
                                            M = mRef[0];
                                            MSize = mSizeHolder[0];
                                            E = eRef[0];
                                            ESize = eSizeHolder[0];
                                        }
                                        // Both buffers are resized to the reported lengths before
                                        // the second call, which needs room to write the values.
                                        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
                                        M = (byte[]) system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
                                        {
                                            byte[][] mHolder2 = new byte[1][];
                                            system.fpc_initialize_array_dynarr(mHolder2, 0);
                                            byte[][] mRef2 = mHolder2;
                                            mRef2[0] = M;
                                            int[] mSizeHolder2 = new int[1];
                                            mSizeHolder2[0] = MSize;
                                            byte[][] eHolder2 = new byte[1][];
                                            system.fpc_initialize_array_dynarr(eHolder2, 0);
                                            byte[][] eRef2 = eHolder2;
                                            eRef2[0] = E;
                                            int[] eSizeHolder2 = new int[1];
                                            eSizeHolder2[0] = ESize;
                                            Key.TElSSHKey$Certificate$public$getter$133().GetRSAParams(mRef2, mSizeHolder2, eRef2, eSizeHolder2);
                                            M = mRef2[0];
                                            MSize = mSizeHolder2[0];
                                            E = eRef2[0];
                                            ESize = eSizeHolder2[0];
                                        }
                                        {
                                            // The blob follows the ssh-rsa layout: the name
                                            // string, then the exponent, then the modulus, each as
                                            // an SSH mpint.
                                            byte[][] blobParts = new byte[3][];
                                            system.fpc_initialize_array_dynarr(blobParts, 0);
                                            byte[][] blobRef = blobParts;
                                            byte[][] blobOut = blobRef;
                                            blobOut[0] = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-rsa"), false);
                                            // The sizes returned by the second call, not the array
                                            // lengths, decide how many bytes each mpint encodes.
                                            blobOut[1] = SBSSHUtils.WriteSSH2MPInt(E, ESize);
                                            blobOut[2] = SBSSHUtils.WriteSSH2MPInt(M, MSize);
                                            PublicKeyBlob = SBUtils.SBConcatMultipleBuffers(blobParts);
                                        }
                                        Processed = true;
                                    } else if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 4) {
                                        {
                                            // The DSS case follows the same two-call pattern as
                                            // RSA, with four values instead of two.
                                            AlgName = SBUtils.BytesOfString("ssh-dss");
                                            int PSize = 0, QSize = 0, GSize = 0, YSize = 0;
                                            // The first call only reports the sizes, the second one fills the buffers
                                            {
                                                byte[][] pHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(pHolder, 0);
                                                byte[][] pRef = pHolder;
                                                pRef[0] = P;
                                                int[] pSizeHolder = new int[1];
                                                pSizeHolder[0] = PSize;
                                                byte[][] qHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(qHolder, 0);
                                                byte[][] qRef = qHolder;
                                                qRef[0] = Q;
                                                int[] qSizeHolder = new int[1];
                                                qSizeHolder[0] = QSize;
                                                byte[][] gHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(gHolder, 0);
                                                byte[][] gRef = gHolder;
                                                gRef[0] = G;
                                                int[] gSizeHolder = new int[1];
                                                gSizeHolder[0] = GSize;
                                                byte[][] yHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(yHolder, 0);
                                                byte[][] yRef = yHolder;
                                                yRef[0] = Y;
                                                int[] ySizeHolder = new int[1];
                                                ySizeHolder[0] = YSize;
                                                Key.TElSSHKey$Certificate$public$getter$133().GetDSSParams(pRef, pSizeHolder, qRef, qSizeHolder, gRef, gSizeHolder, yRef, ySizeHolder);
                                                P = pRef[0];
                                                PSize = pSizeHolder[0];
                                                Q = qRef[0];
                                                QSize = qSizeHolder[0];
                                                G = gRef[0];
                                                GSize = gSizeHolder[0];
                                                Y = yRef[0];
                                                YSize = ySizeHolder[0];
                                            }
                                            // All four buffers are sized from the first call
                                            // before the second call fills them.
                                            P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                                            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                                            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
                                            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
                                            {
                                                byte[][] pHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(pHolder2, 0);
                                                byte[][] pRef2 = pHolder2;
                                                pRef2[0] = P;
                                                int[] pSizeHolder2 = new int[1];
                                                pSizeHolder2[0] = PSize;
                                                byte[][] qHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(qHolder2, 0);
                                                byte[][] qRef2 = qHolder2;
                                                qRef2[0] = Q;
                                                int[] qSizeHolder2 = new int[1];
                                                qSizeHolder2[0] = QSize;
                                                byte[][] gHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(gHolder2, 0);
                                                byte[][] gRef2 = gHolder2;
                                                gRef2[0] = G;
                                                int[] gSizeHolder2 = new int[1];
                                                gSizeHolder2[0] = GSize;
                                                byte[][] yHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(yHolder2, 0);
                                                byte[][] yRef2 = yHolder2;
                                                yRef2[0] = Y;
                                                int[] ySizeHolder2 = new int[1];
                                                ySizeHolder2[0] = YSize;
                                                Key.TElSSHKey$Certificate$public$getter$133().GetDSSParams(pRef2, pSizeHolder2, qRef2, qSizeHolder2, gRef2, gSizeHolder2, yRef2, ySizeHolder2);
                                                P = pRef2[0];
                                                PSize = pSizeHolder2[0];
                                                Q = qRef2[0];
                                                QSize = qSizeHolder2[0];
                                                G = gRef2[0];
                                                GSize = gSizeHolder2[0];
                                                Y = yRef2[0];
                                                YSize = ySizeHolder2[0];
                                            }
                                            {
                                                // The parts are written in the ssh-dss order p, q,
                                                // g, y after the name string and are joined into one
                                                // buffer.
                                                byte[][] blobParts = new byte[5][];
                                                system.fpc_initialize_array_dynarr(blobParts, 0);
                                                byte[][] blobRef = blobParts;
                                                byte[][] blobOut = blobRef;
                                                blobOut[0] = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-dss"), false);
                                                blobOut[1] = SBSSHUtils.WriteSSH2MPInt(P, PSize);
                                                blobOut[2] = SBSSHUtils.WriteSSH2MPInt(Q, QSize);
                                                blobOut[3] = SBSSHUtils.WriteSSH2MPInt(G, GSize);
                                                blobOut[4] = SBSSHUtils.WriteSSH2MPInt(Y, YSize);
                                                PublicKeyBlob = SBUtils.SBConcatMultipleBuffers(blobParts);
                                            }
                                            Processed = true;
                                        }
                                    } else {
                                        Processed = false;
                                    }
                                }
                            }
                        } else if (Key.TElSSHKey$Algorithm$public$getter$107() == 0) {
                            // A plain key with algorithm 0 is sent as ssh-rsa. A null exponent or
                            // modulus is encoded with length 0 rather than raising an error.
                            AlgName = SBUtils.BytesOfString("ssh-rsa");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-rsa"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicExponent$public$getter$71(),
                                                ((Key.TElSSHKey$RSAPublicExponent$public$getter$71()) == null ? 0 : Key.TElSSHKey$RSAPublicExponent$public$getter$71().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicModulus$public$getter$75(),
                                                ((Key.TElSSHKey$RSAPublicModulus$public$getter$75()) == null ? 0 : Key.TElSSHKey$RSAPublicModulus$public$getter$75().length)));
                            }
                            Processed = true;
                        } else if (Key.TElSSHKey$Algorithm$public$getter$107() == 1) {
                            // A plain key with algorithm 1 is sent as ssh-dss with p, q, g and y
                            // appended in that order; null values are again encoded with length 0.
                            AlgName = SBUtils.BytesOfString("ssh-dss");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-dss"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSP$public$getter$83(), ((Key.TElSSHKey$DSSP$public$getter$83()) == null ? 0 : Key.TElSSHKey$DSSP$public$getter$83().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSQ$public$getter$87(), ((Key.TElSSHKey$DSSQ$public$getter$87()) == null ? 0 : Key.TElSSHKey$DSSQ$public$getter$87().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSG$public$getter$91(), ((Key.TElSSHKey$DSSG$public$getter$91()) == null ? 0 : Key.TElSSHKey$DSSG$public$getter$91().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSY$public$getter$95(), ((Key.TElSSHKey$DSSY$public$getter$95()) == null ? 0 : Key.TElSSHKey$DSSY$public$getter$95().length)));
                            }
                            Processed = true;
                        } else {
                            // Any other plain-key algorithm is not supported here and the key is
                            // skipped.
                            Processed = false;
                        }
                        if (!Processed) {
                            // Skips to FSSH2LastKeyIndex, which is KeyIndex + 1, or 1 after a
                            // restart. Example: if key 1 of two is unusable, this calls with 2,
                            // which goes to the restart or failure logic above.
                            SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
                        } else {
                            // Listeners are told which key is being offered before the request
                            // goes out.
                            DoAuthenticationAttempt(2, Key);
                            SSH2SendUserauthRequestPublickey(AlgName, PublicKeyBlob);
                        }
                    }
                }
            }
        } else {
            // Negative indexes close the connection with the same internal error as a missing key.
            DoError(200);
            CloseByError("Internal error");
        }
    }

    /**
     * Tries host-based authentication with the key at KeyIndex, using the same plain RSA/DSS blob
     * encoding as the public-key method. There is no restart and no certificate handling, so one
     * pass over the key list ends in failure for method 8.
     */
    protected final void SSH2EstablishAuthHostbased(int KeyIndex) {
        byte[] AlgName = new byte[0];
        byte[] PublicKeyBlob = new byte[0];

        if (KeyIndex >= 0) {
            // Both fields are set before the bounds check, so a failure is still recorded against
            // method 8 with the index after this one.
            FSSH2LastKeyIndex = KeyIndex + 1;
            FSSH2LastUserauthMethod = 8;
            // Unlike the public-key method there is no wrap to index 0: reaching the count always
            // reports failure.
            if ((FKeyStorage == null) || (FKeyStorage.GetCount() <= KeyIndex)) {
                DoAuthenticationFailed(8);
                SSH2ParseServerUserauthFailure(FSSH2UserauthServerAlgs, ((FSSH2UserauthServerAlgs) == null ? 0 : FSSH2UserauthServerAlgs.length));
            } else {
                {
                    TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
                    if (Key == null) {
                        DoError(200);
                        CloseByError("Internal error");
                    } else {
                        // Only algorithm codes 0 and 1 produce a blob; the layout matches the
                        // plain-key branches of the public-key method.
                        if (Key.TElSSHKey$Algorithm$public$getter$107() == 0) {
                            AlgName = SBUtils.BytesOfString("ssh-rsa");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-rsa"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicExponent$public$getter$71(),
                                                ((Key.TElSSHKey$RSAPublicExponent$public$getter$71()) == null ? 0 : Key.TElSSHKey$RSAPublicExponent$public$getter$71().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicModulus$public$getter$75(),
                                                ((Key.TElSSHKey$RSAPublicModulus$public$getter$75()) == null ? 0 : Key.TElSSHKey$RSAPublicModulus$public$getter$75().length)));
                            }
                        } else if (Key.TElSSHKey$Algorithm$public$getter$107() == 1) {
                            AlgName = SBUtils.BytesOfString("ssh-dss");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-dss"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSP$public$getter$83(), ((Key.TElSSHKey$DSSP$public$getter$83()) == null ? 0 : Key.TElSSHKey$DSSP$public$getter$83().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSQ$public$getter$87(), ((Key.TElSSHKey$DSSQ$public$getter$87()) == null ? 0 : Key.TElSSHKey$DSSQ$public$getter$87().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSG$public$getter$91(), ((Key.TElSSHKey$DSSG$public$getter$91()) == null ? 0 : Key.TElSSHKey$DSSG$public$getter$91().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSY$public$getter$95(), ((Key.TElSSHKey$DSSY$public$getter$95()) == null ? 0 : Key.TElSSHKey$DSSY$public$getter$95().length)));
                            }
                        } else {
                            // An unsupported key moves on to the next index. The return stops the
                            // attempt and the send below from running for this key.
                            SSH2EstablishAuthHostbased(FSSH2LastKeyIndex);
                            return ;
                        }
                        // The attempt event fires for method 8 before the host-based request is
                        // sent.
                        DoAuthenticationAttempt(8, Key);
                        SSH2SendUserauthRequestHostbased(AlgName, PublicKeyBlob);
                    }
                }
            }
        } else {
            DoError(200);
            CloseByError("Internal error");
        }
    }

    /**
     * Keyboard-interactive needs no key selection here, so the request is sent at once.
     */
    protected final void SSH2EstablishAuthKeyboardInteractive() {
        SSH2SendUserauthRequestKeyboardInteractive();
    }

    /**
     * Always starts the tunnel walk from the first tunnel.
     */
    protected final void SSH2EstablishInteractiveSessions() {
        SSH2EstablishSingleInteractiveSession(0);
    }

    /**
     * Walks FTunnelList from TunnelIndex, recursing to the next index past tunnels that need no
     * session. It stops at the first tunnel for which a session is started, or at the end of the
     * list.
     */
    protected final void SSH2EstablishSingleInteractiveSession(int TunnelIndex) {
        // Recorded even when the index is past the end, so after a full walk it equals the tunnel
        // count.
        FLastTunnelIndex = TunnelIndex;
        // A missing list or an index at or beyond the count ends the walk without doing anything.
        if ((FTunnelList != null) && (FTunnelList.GetCount() > TunnelIndex)) {
            {
                TElCustomSSHTunnel Tunnel = FTunnelList.GetTunnels(TunnelIndex);
                // Null entries and tunnels with AutoOpen off are skipped.
                if ((Tunnel == null) || (Tunnel.TElCustomSSHTunnel$AutoOpen$public$getter$465() == false)) {
                    SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                } else if (((Tunnel instanceof TElShellSSHTunnel) || (Tunnel instanceof TElCommandSSHTunnel))
                        || ((Tunnel instanceof TElSubsystemSSHTunnel))) {
                    // Shell, command and subsystem tunnels start a session, and the walk stops
                    // here without visiting later tunnels.
                    SSH2EstablishSession(Tunnel, null);
                } else if ((Tunnel instanceof TElX11ForwardSSHTunnel)
                        && (((TElX11ForwardSSHTunnel) Tunnel).TElX11ForwardSSHTunnel$Target$public$getter$723() == null)) {
                    // Only X11 tunnels with a null Target start a session; those with a Target
                    // fall through to the final skip branch.
                    SSH2EstablishSession(Tunnel, null);
                } else if (Tunnel instanceof TElRemotePortForwardSSHTunnel) {
                    {
                        // The tunnel is recorded before its request is sent, keeping the list in
                        // the same order as the requests.
                        FRequestedRemoteForwardings.Add(Tunnel);
                        // The port is masked to 16 bits before the cast. For example 65535 becomes
                        // short -1 with the same bits, while 70000 loses its high bits and becomes
                        // 4464.
                        SSH2SendGlobalRequestTcpIpForward(((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$ToHostB$public$getter$598(),
                                (short) (((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$Port$public$getter$606() & 0xFFFF));
                        // The walk continues right after sending, without waiting for a reply to
                        // the forward request.
                        SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                    }
                } else if (Tunnel instanceof TElLocalPortForwardSSHTunnel) {
                    // Local port-forward tunnels send nothing from this walk and are passed over.
                    SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                } else {
                    // Any other tunnel type is passed over in the same way.
                    SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                }
            }
        }
    }


/*
 * Opens, sets up and closes the SSH2 client channels behind each tunnel type. SSH2ConnectTunnel
 * picks the path by tunnel class. A local port forward gets a direct-tcpip channel at once.
 * Command, shell, subsystem and X11 tunnels go through SSH2EstablishSession, which builds the
 * connection with SSH2CreateChannel and sends a session open. A remote forward is queued in
 * FRequestedRemoteForwardings and sent as a tcpip-forward global request. The SSH2Establish*
 * methods later send the per-type channel request to the connection's remote channel number. New
 * local channel numbers come from FLastChannelIndex, and every connection is added to FChannels.
 */

	protected final void SSH2EstablishSession(TElCustomSSHTunnel Tunnel, TObject Data) 
	{
		TElSSHClientTunnelConnection Conn;
		Conn = null;
		// The one-slot array acts as an out parameter, so SSH2CreateChannel can hand back the
		// connection it creates; the slot starts null, so nothing is freed.
		TElSSHClientTunnelConnection[] connections = new TElSSHClientTunnelConnection[] {Conn};
		SSH2CreateChannel(Tunnel, connections);
		Conn = connections[0];
		// Data is attached before the open is sent, so it is already on the connection whenever
		// that connection is next used.
		Conn.TElSSHTunnelConnection$Data$public$setter$355(Data);
		// The open message carries the local channel number, because the remote number is still -1
		// at this point.
		SSH2SendChannelOpenSession(Conn.GetLocalChannel());
		return;
	}
	
	protected final void SSH2EstablishShell(TElSSHClientTunnelConnection Connection) 
	{
		// With RequestTerminal set, only a pty request is sent here and the state becomes 2; the
		// shell request itself is not sent from this method in that branch.
		if (!((TElShellSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElShellSSHTunnel$RequestTerminal$public$getter$525())
		{
			Connection.SetLocalWindowSize(32768);
			// Environment variables go out before the state changes to 6 and before the shell
			// request.
			SSH2SendEnvironment(Connection.GetRemoteChannel(), ((TElShellSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElShellSSHTunnel$Environment$public$getter$522());
			Connection.SetInternalState(6);
			SSH2SendChannelRequestShell(Connection.GetRemoteChannel());
		}
		else 
		{
			Connection.SetInternalState(2);
			Connection.SetLocalWindowSize(32768);
			SSH2SendChannelRequestPty(Connection.GetRemoteChannel());
		}
		return;
	}
	
	protected final void SSH2EstablishCommand(TElSSHClientTunnelConnection Connection) 
	{
		String cmd =""; 
		int CmdIndex;
		// As for shells, RequestTerminal switches this to the pty path and no exec is sent here.
		if (!((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$RequestTerminal$public$getter$560())
		{
			Connection.SetLocalWindowSize(32768);
			Connection.SetInternalState(8);
			CmdIndex = ((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$ActiveCommand$public$getter$552();
			// An ActiveCommand index past the end of the list sends an empty exec and skips
			// DoSendCommandRequest; with 2 commands and index 2, the command is "". Otherwise the
			// indexed command is reported and then sent.
			if (((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$Commands$public$getter$549().GetCount() <= CmdIndex) 
			{
				SSH2SendChannelRequestExec(Connection.GetRemoteChannel(), "");
			} 
			else 
			{
				cmd = ((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$Commands$public$getter$549().GetString(CmdIndex);
				DoSendCommandRequest((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350()), cmd, CmdIndex);
				SSH2SendChannelRequestExec(Connection.GetRemoteChannel(), cmd);
			}
			
			// With FIsPMPServer set, the tunnel's DoOpen fires right after the exec request is
			// sent.
			if (FIsPMPServer) 
			{
				Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Connection);
			}
		} 
		else 
		{
			Connection.SetInternalState(2);
			Connection.SetLocalWindowSize(32768);
			SSH2SendChannelRequestPty(Connection.GetRemoteChannel());
		}
		
		return;
	}
	
	protected final void SSH2EstablishSubsystem(TElSSHClientTunnelConnection Connection) 
	{
		// Unlike the other session kinds, a subsystem never asks for a terminal.
		Connection.SetInternalState(9);
		Connection.SetLocalWindowSize(32768);
		SSH2SendChannelRequestSubsystem(Connection.GetRemoteChannel(), ((TElSubsystemSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElSubsystemSSHTunnel$SubsystemB$public$getter$576());
		return;
	}
	
	protected final void SSH2EstablishX11(TElSSHClientTunnelConnection Connection) 
	{
		// RequestTerminal leads to the same pty request used for shells and commands; the X11
		// request is sent only when it is false.
		if (!((TElX11ForwardSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElX11ForwardSSHTunnel$RequestTerminal$public$getter$719()) 
		{
			Connection.SetLocalWindowSize(32768);
			Connection.SetInternalState(10);
			SSH2SendChannelRequestX11(Connection.GetRemoteChannel(), ((TElX11ForwardSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), ((TElX11ForwardSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
		} 
		else 
		{
			Connection.SetInternalState(2);
			Connection.SetLocalWindowSize(32768);
			SSH2SendChannelRequestPty(Connection.GetRemoteChannel());
		}
		return;
	}
	
	
	protected final void SSH2CreateChannel(TElCustomSSHTunnel Tunnel, TElSSHClientTunnelConnection[] Connection) 
	{
		// Any object already in the slot is freed before it is replaced.
		if (Connection[0] != null)
			Connection[0].Free();
		Connection[0] = new TElSSHClientTunnelConnection();
		Connection[0].TElSSHTunnelConnection$Tunnel$public$setter$351(Tunnel);
		Connection[0].SetParent(this);
		Connection[0].SetLocalChannelClosed(false);
		Connection[0].SetRemoteChannelClosed(false);
		// The next number is one past FLastChannelIndex, and the counter is raised only after
		// registration; last index 4 gives channel 5 and leaves the counter at 5.
		Connection[0].SetLocalChannel(FLastChannelIndex + 1);
		// -1 means the remote channel is not yet assigned; SSH2CloseTunnel sends nothing while it
		// stays -1.
		Connection[0].SetRemoteChannel(-1); 
		Connection[0].SetInternalType(0);
		Connection[0].SetInternalState(0);
		FChannels.Add(Connection[0]);
		Connection[0].TElSSHTunnelConnection$Tunnel$public$getter$350().AddConnection(Connection[0]);
		FLastChannelIndex ++;
		return;
	}
	
	protected final void SSH2CloseTunnel(TElSSHClientTunnelConnection Tunnel, boolean FlushCachedData) 
	{
		// When flushing, a non-empty window buffer only marks the connection to close once its
		// data is sent, and the method returns; a null buffer counts as empty.
		if (FlushCachedData)
		{
			byte[] bs = Tunnel.GetWindowBuffer();
			if ((bs != null ? bs.length : 0) != 0) 
			{
				Tunnel.SetCloseWhenDataIsSent(true);
				return;
			}
		}
		
		// The local-closed flag makes EOF and close go out at most once. An EOF not yet sent
		// always goes before the close.
		if (!Tunnel.GetLocalChannelClosed() && Tunnel.GetRemoteChannel() != -1) 
		{
			Tunnel.SetLocalChannelClosed(true);
			if (!Tunnel.TElSSHTunnelConnection$EOFSent$public$getter$365()) 
			{
				SSH2SendChannelEOF(Tunnel.GetRemoteChannel());
			}
			
			SSH2SendChannelClose(Tunnel.GetRemoteChannel());
		}
		return;
	}
	
	protected final void SSH2ConnectTunnel(TElCustomSSHTunnel Tunnel, TObject Data, TElCustomSSHTunnelParams Params) 
	{
		String OrigIP = "";
		int LastClientCh;
		int OrigPort;
		TElSSHClientTunnelConnection Connection;
		
		if (Tunnel instanceof TElLocalPortForwardSSHTunnel) 
		{
			// With no channels open, numbering restarts, so the new channel is 1; otherwise it
			// follows FLastChannelIndex, so 7 gives 8.
			if (FChannels.GetCount() != 0) 
			{
				LastClientCh = FLastChannelIndex;
			} 
			else 
			{
				LastClientCh = 0;
			}
			
			FLastChannelIndex = LastClientCh + 1;
			// Params of any other class, or null, falls back to the static default originator
			// address and port.
			if (!(Params instanceof TElLocalPortForwardSSHTunnelParams)) 
			{
				OrigIP = SSH2ConnectTunnel$$323$DefOriginatorIP;
				OrigPort = SSH2ConnectTunnel$$323$DefOriginatorPort;
			} 
			else 
			{
				OrigIP = ((TElLocalPortForwardSSHTunnelParams)(Params)).TElLocalPortForwardSSHTunnelParams$OrigHost$public$getter$688();
				OrigPort = ((TElLocalPortForwardSSHTunnelParams)(Params)).TElLocalPortForwardSSHTunnelParams$OrigPort$public$getter$691();
			}
			
			// This path builds the connection by hand rather than through SSH2CreateChannel, so
			// the closed flags, type and state are not set here.
			Connection = new TElSSHClientTunnelConnection();
			Connection.SetLocalChannel(FLastChannelIndex);
			Connection.SetRemoteChannel(-1);
			Connection.SetParent(this);
			Connection.TElSSHTunnelConnection$Data$public$setter$355(Data);
			Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(Tunnel);
			FChannels.Add(Connection);
			Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().AddConnection(Connection);
			// Ports are masked to 16 bits and cast to short, so 65535 is passed as short -1 with
			// its bits intact.
			SSH2SendChannelOpenDirectTcpIp(Connection.GetLocalChannel(),((TElLocalPortForwardSSHTunnel)(Tunnel)).TElLocalPortForwardSSHTunnel$ToHostB$public$getter$658(),
			(short)(((TElLocalPortForwardSSHTunnel)(Tunnel)).TElLocalPortForwardSSHTunnel$ToPort$public$getter$672()&0xFFFF),
		    SBUtils.BytesOfString(OrigIP),
		    (short)(OrigPort&0xFFFF));
		    
		} 
		else if ((Tunnel instanceof TElCommandSSHTunnel) || (Tunnel instanceof TElShellSSHTunnel) || 
		(Tunnel instanceof TElSubsystemSSHTunnel) || (Tunnel instanceof TElX11ForwardSSHTunnel)) 
		{
			SSH2EstablishSession(Tunnel, Data);
		} 
		else if (Tunnel instanceof TElRemotePortForwardSSHTunnel) 
		{
			// The tunnel is queued before the request is sent.
			FRequestedRemoteForwardings.Add(Tunnel);
            if (!((TElRemotePortForwardSSHTunnel)(Tunnel)).TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$getter$620()) 
            {
                OrigIP = ((TElRemotePortForwardSSHTunnel)(Tunnel)).TElRemotePortForwardSSHTunnel$Host$public$getter$602();
            } 
            else 
            {
                // The default bind address is the same static default used for the local-forward
                // originator.
                OrigIP = SSH2ConnectTunnel$$323$DefOriginatorIP;
            }
            
            SSH2SendGlobalRequestTcpIpForward(SBUtils.BytesOfString(OrigIP),
                (short)(((TElRemotePortForwardSSHTunnel)(Tunnel)).TElRemotePortForwardSSHTunnel$Port$public$getter$606()&0xFFFF));
            
    	}
		else 
		{
			// Any other tunnel class is reported through DoTunnelError with code 704 and the
			// caller's Data, and no channel is created.
			DoTunnelError(Tunnel, 704, Data);
		}
		
		return;
	}


/*
 * Negotiates the SSH2 algorithm suite on the client side from the server's key-exchange lists.
 * SSH2ChooseAlgorithms reads eight comma-separated name lists from KexLines in a fixed order: key
 * exchange, host key, encryption, MAC and compression, with the last three each given
 * client-to-server then server-to-client. Each name is mapped to a numeric id and collected into a
 * bit set. The first id in the client's priority-sorted array that the server also offered is
 * picked. The result is written to FSSH2Params and to the matching F* field. When
 * FAutoAdjustCiphers is set, intersectAlgorithmSets then trims the sorted array in place to the
 * server's offers.
 */

	
  /**
   * KexLines must hold at least eight strings (indices 0 to 7). The first category with no common
   * algorithm calls DoError(7) and CloseByError and returns. Choices already made for earlier
   * categories stay written to FSSH2Params and the fields.
   */
  protected final void SSH2ChooseAlgorithms(TElStringList KexLines) 
  {
  	// This frame object is only passed along to intersectAlgorithmSets on each trim.
  	ClientNestedVarsEmpty $SBSSHClient$$_fpc_nestedvars = new ClientNestedVarsEmpty();
  	
  	FpcBitSet ServerConf = new FpcBitSet();
  	int Index, Id;
  	int I1;
  	String S, Lex;
  	
  	S = ""; Lex = "";
  	if (FAutoAdjustCiphers)
  	{
  		AdjustCiphers();
  	}
  	// Sorting must happen before any selection, because each search takes the first matching entry
  	// of a sorted array, so array order is the preference order.
  	SortAlgorithmsByPriority();
  	S = KexLines.GetString(0);
  	// ServerConf is emptied before every category, so ids from the previous list cannot leak into
  	// the next search.
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		// Pos is 1-based and returns 0 when there is no comma, so the whole remainder is then the
  		// last token. For "a,b" Index is 2, Lex becomes "a" and S becomes "b"; the next pass takes
  		// "b" and empties S, ending the loop.
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		// Names the lookup does not know come back as -1 and are skipped, so an unsupported server
  		// algorithm never blocks negotiation by itself.
  		Id = SSH2GetKexByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		// The id is masked to its low 8 bits before it is added. The set is rebuilt as a clone
  		// plus the new member and then copied back into ServerConf.
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	// This guard skips the search when the sorted array is null or empty, leaving Id at -1 so the
  	// error path below runs.
  	if ((((FSortedKexAlgorithms != null) ? FSortedKexAlgorithms.length : 0) - 1) >= I1)
  	{
  		// I1 starts at -1 so the first increment tests index 0. The loop ends after testing the
  		// last index or on the first hit. For example, sorted [5,2,9] against server {2,9} picks 2
  		// at index 1.
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedKexAlgorithms[I1]))
  				{
  					Id = FSortedKexAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedKexAlgorithms != null) ? FSortedKexAlgorithms.length : 0) - 1) == I1)));
  	}
  	// An empty or fully unknown server list also ends up here, since ServerConf stays empty.
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		// The array is wrapped in a one-element array so intersectAlgorithmSets can replace it
  		// with a shorter one. The result is then stored back into the field.
  		int[][] fpcDeepCopy2 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy2, 0);
			
			fpcDeepCopy2[0] = FSortedKexAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy2, ServerConf);
			FSortedKexAlgorithms = fpcDeepCopy2[0];
  	}
  	FSSH2Params.KexAlgorithm = Id;
  	FKexAlgorithm = (short)Id;
  	// The hash algorithm depends only on whether the chosen key-exchange id equals 4.
  	if (FSSH2Params.KexAlgorithm != 4)
  	{
  		FSSH2Params.HashAlgorithm = 28929;
  	}
  	else
  	{
  		FSSH2Params.HashAlgorithm = 28932;
  	}
  	S = KexLines.GetString(1);
  	// The host key list (index 1) is handled the same way as the key exchange list, but against
  	// FSortedPublicKeyAlgorithms.
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetPublicKeyAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedPublicKeyAlgorithms != null) ? FSortedPublicKeyAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedPublicKeyAlgorithms[I1]))
  				{
  					Id = FSortedPublicKeyAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedPublicKeyAlgorithms != null) ? FSortedPublicKeyAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy1 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy1, 0);
			
			fpcDeepCopy1[0] = FSortedPublicKeyAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy1, ServerConf);
			FSortedPublicKeyAlgorithms = fpcDeepCopy1[0];
  	}
  	FSSH2Params.ServerHostKeyAlgorithm = Id;
  	FPublicKeyAlgorithm = (short)Id;
  	S = KexLines.GetString(2);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetEncryptionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedEncryptionAlgorithms[I1]))
  				{
  					Id = FSortedEncryptionAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	// After this trim, the server-to-client search below only sees the ids that the server also
  	// listed for client-to-server encryption, because both directions share
  	// FSortedEncryptionAlgorithms.
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy4 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy4, 0);
			
			fpcDeepCopy4[0] = FSortedEncryptionAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy4, ServerConf);
			FSortedEncryptionAlgorithms = fpcDeepCopy4[0];
  	}
  	FSSH2Params.EncryptionAlgorithmCS = Id;
  	FEncryptionAlgorithmCS = (short)Id;
  	// Index 3 is the server-to-client encryption list, matched against the same array used for
  	// client-to-server.
  	S = KexLines.GetString(3);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetEncryptionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedEncryptionAlgorithms[I1]))
  				{
  					Id = FSortedEncryptionAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy3 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy3, 0);
			
			fpcDeepCopy3[0] = FSortedEncryptionAlgorithms;			 
			// This second trim leaves only ids that appear in both server encryption lists.
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy3, ServerConf);
			FSortedEncryptionAlgorithms = fpcDeepCopy3[0];
  	}
  	FSSH2Params.EncryptionAlgorithmSC = Id;
  	FEncryptionAlgorithmSC = (short)Id;
  	// The MAC lists (indices 4 and 5) repeat the encryption pattern with FSortedMacAlgorithms,
  	// including the shared-array trimming.
  	S = KexLines.GetString(4);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetMacAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedMacAlgorithms[I1]))
  				{
  					Id = FSortedMacAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy7 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy7, 0);
			
			fpcDeepCopy7[0] = FSortedMacAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy7, ServerConf);
			FSortedMacAlgorithms = fpcDeepCopy7[0];
  	}
  	FSSH2Params.MacAlgorithmCS = Id;
  	FMacAlgorithmCS = (short)Id;
  	S = KexLines.GetString(5);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetMacAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedMacAlgorithms[I1]))
  				{
  					Id = FSortedMacAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy6 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy6, 0);
			
			fpcDeepCopy6[0] = FSortedMacAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy6, ServerConf);
			FSortedMacAlgorithms = fpcDeepCopy6[0];
  	}
  	FSSH2Params.MacAlgorithmSC = Id;
  	FMacAlgorithmSC = (short)Id;
  	// Compression has no sorted array: ids 0 to 2 index FCompressionAlgorithms directly, and the
  	// request flag chooses the scan direction.
  	S = KexLines.GetString(6);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetCompressionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	// Without requested compression the lowest allowed id wins, otherwise the highest
  	if (!FRequestCompression)
  	{
  		// Starting at -1 means the first test is id 0. The loop stops after id 2.
  		I1 = 0;
  		I1--;
  		do
  		{
  			{
  				I1++;
  				// An id qualifies only if it is enabled locally and offered by the server. For
  				// example, with {0,1} enabled and server {1,2}, an ascending scan picks 1.
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(2 == I1));
  	}
  	else
  	{
  		// Starting at 3 means the first test is id 2. The loop stops after id 0.
  		I1 = 2;
  		I1++;
  		do
  		{
  			{
  				I1--;
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(0 == I1));
  	}
  	// No trimming follows the compression choice, because there is no sorted compression array to
  	// narrow.
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	FSSH2Params.CompAlgorithmCS = Id;
  	FCompressionAlgorithmCS = (short)Id;
  	// Index 7 is the server-to-client compression list, chosen independently of the
  	// client-to-server result with the same direction rule.
  	S = KexLines.GetString(7);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetCompressionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	if (!FRequestCompression)
  	{
  		I1 = 0;
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(2 == I1));
  	}
  	else
  	{
  		I1 = 2;
  		I1++;
  		do
  		{
  			{
  				I1--;
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(0 == I1));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	// Compression is the last category written, so reaching this point means all eight choices
  	// succeeded.
  	FSSH2Params.CompAlgorithmSC = Id;
  	FCompressionAlgorithmSC = (short)Id;
  	
  }
  

	
	// Keeps only the entries of SortedArray[0] that are contained in Conf, preserving their order
	public static final void intersectAlgorithmSets(final ClientNestedVarsEmpty parentFrame, int[][] SortedArray, FpcBitSet Conf){ int ArrIndex = 0; int Len = (SortedArray[0] != null) ? SortedArray[0].length : 0; int I1  = 0;if ( Len - 1 >= I1) { I1--; do {{I1++;  if (Conf.contains(SortedArray[0][I1]))  { SortedArray[0][ArrIndex] = SortedArray[0][I1]; ArrIndex++; } } } while ( !(Len - 1 == I1)); } SortedArray[0] = (int[]) system.fpc_setlength_dynarr_generic(SortedArray[0], new int[ArrIndex], false, true);}


/*
 * Derives SSH2 session keys from a shared secret and exchange hash, then uses them to protect
 * packets: symmetric ciphers for each direction, packet MACs, DSS signature checks and zlib
 * compression. SSH2GenerateKeys drives the setup. It calls SSH2ProduceKeyData six times and passes
 * the results to SSH2SetEncryptionKeys and SSH2SetDecryptionKeys, which store cipher objects in
 * inherited fields. The packet helpers then read this shared state: encrypt and decrypt do nothing
 * until a cipher exists, and the MAC helpers use the keys in FSSH2Params with the inherited
 * sequence counters. Keys must therefore be generated before any packet is protected.
 */
/**
 * Client side of the SSH2 transport, built on the shared state of TElSSHClass: FSSH2Params, the
 * cipher and key-material fields, the sequence numbers and the zlib contexts.
 */

	/**
	 * Builds Needed bytes of key data. The first block is hash(K, the first HSize bytes of H,
	 * Salt, SessionID). Each later block is hash(K, H, everything produced so far), appended until
	 * the length reaches Needed, and the result is then cut to Needed. Example with a 20-byte
	 * digest and Needed 32: the first block gives 20 bytes, one loop pass gives 40, and the cut
	 * leaves 32. With Needed 0 the result is empty.
	 */
	protected final byte[] SSH2ProduceKeyData(byte[] K, 
		byte[] H, int HSize, byte[] Salt, int Needed)
{
	byte[] result = new byte[0];
	byte[] Digest = new byte[0];
	TElHashFunction HashFunc = null;
	byte[] Tmp = new byte[0];
	result = new byte[0];
	// The hash object is freed in finally, so a failing Update does not leak it. A new one is
	// created for each block because Finish ends the digest.
	HashFunc = new TElHashFunction(FSSH2Params.HashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
	try
	{
		HashFunc.Update(K, 0, K != null?K.length:0);
		HashFunc.Update(H, 0, HSize);
		HashFunc.Update(Salt, 0, Salt != null?Salt.length:0);
		HashFunc.Update(FSSH2Params.SessionID, 0, FSSH2Params.SessionID != null?FSSH2Params.SessionID.length:0);
		Digest = HashFunc.Finish();
	}
	finally
	{
		Object[] os = new Object[1];
		os[0] = HashFunc;
		SBUtils.FreeAndNil(os);
		HashFunc = (TElHashFunction) os[0];
	}
	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[
	Digest != null?Digest.length:0], false, true);
	SBUtils.Move(Digest, 0, result, 0, result != null?result.length:0);
	// Each pass hashes the whole accumulated result, not just the last block, so later blocks
	// depend on every earlier byte.
	while ((result != null?result.length:0) < Needed)
	{
		HashFunc = new TElHashFunction(FSSH2Params.HashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
		try
		{
			HashFunc.Update(K, 0, K != null?K.length:0);
			HashFunc.Update(H, 0, HSize);
			HashFunc.Update(result, 0, result != null?result.length:0);
			Digest = HashFunc.Finish();
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = HashFunc;
			SBUtils.FreeAndNil(os);
			HashFunc = (TElHashFunction) os[0];
		}
		Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[
		Digest != null?Digest.length:0], false, true);
		SBUtils.Move(Digest, 0, Tmp, 0, Tmp != null?Tmp.length:0);
		result = SBUtils.SBConcatBuffers(result, Tmp);
	}
	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[
	Needed], false, true);
	return result;
}

/**
 * Derives six values with SSH2ProduceKeyData, each differing only in its one-byte salt. Lengths
 * come from the tables indexed by the negotiated algorithms. The values are then installed: MAC
 * keys into FSSH2Params, and cipher keys and IVs into the output (client to server) and input
 * (server to client) ciphers.
 */
protected final void SSH2GenerateKeys(byte[] K, 
		byte[] H, int HSize)
{
	byte[] IVCS = new byte[0];
	byte[] IVSC = new byte[0];
	byte[] EKCS = new byte[0];
	byte[] EKSC = new byte[0];
	byte[] IKCS = new byte[0];
	byte[] IKSC = new byte[0];
	byte[] LTemp = new byte[0];
	// LTemp is reused for every derivation. This works because SSH2ProduceKeyData hashes the salt
	// before returning, so changing its byte afterwards affects only the next call.
	LTemp = (byte[])system.fpc_setlength_dynarr_generic(LTemp, new byte[1], false, true);
	// IV C -> S
	LTemp[0] = 0x41;
	IVCS = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmCS]);
	// IV S -> C
	LTemp[0] = 0x42;
	IVSC = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmSC]);
	// Encryption Key C -> S
	LTemp[0] = 0x43;
	EKCS = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherKeyLengths[FSSH2Params.EncryptionAlgorithmCS]);
	// Encryption Key S -> C
	LTemp[0] = 0x44;
	EKSC = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherKeyLengths[FSSH2Params.EncryptionAlgorithmSC]);
	// MAC Key C -> S
	LTemp[0] = 0x45;
	IKCS = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2MacKeySizes[FSSH2Params.MacAlgorithmCS]);
	// MAC Key S -> C
	LTemp[0] = 0x46;
	IKSC = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2MacKeySizes[FSSH2Params.MacAlgorithmSC]);
	FSSH2Params.MacKeyCS = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.MacKeyCS, new byte[
	IKCS != null?IKCS.length:0], false, true);
	SBUtils.Move(IKCS, 0, FSSH2Params.MacKeyCS, 0, IKCS != null?IKCS.length:0);
	FSSH2Params.MacKeySC = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.MacKeySC, new byte[
	IKSC != null?IKSC.length:0], false, true);
	SBUtils.Move(IKSC, 0, FSSH2Params.MacKeySC, 0, IKSC != null?IKSC.length:0);
	SSH2SetEncryptionKeys(EKCS, IVCS);
	SSH2SetDecryptionKeys(EKSC, IVSC);
	// The zlib contexts are set up if either direction negotiated algorithm index 1.
	if (FSSH2Params.CompAlgorithmCS == 1 || FSSH2Params.CompAlgorithmSC == 1)
		InitZlib(true);
	FSSH2Params.EncCSBlockSize = SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmCS];
	FSSH2Params.EncSCBlockSize = SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmSC];
	// Cleared last, after the ciphers, MAC keys and block sizes are all in place.
	FKexActive = false;
}

/**
 * Replaces the outgoing key material and cipher, freeing any previous ones first. If
 * SSH2GetSymmetricCrypto returns null, FOutputCrypto stays null and SSH2EncryptPacket becomes a
 * no-op.
 */
protected final void SSH2SetEncryptionKeys(byte[] Key, byte[] IV)
{
	if (FOutputKeyMaterial != null)
	{
		Object[] os = new Object[1];
		os[0] = FOutputKeyMaterial;
		SBUtils.FreeAndNil(os);
		FOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
	}
	FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	FOutputKeyMaterial.SetKey(Key);
	FOutputKeyMaterial.SetIV(IV);
	if (FOutputCrypto != null)
	{
		Object[] os = new Object[1];
		os[0] = FOutputCrypto;
		SBUtils.FreeAndNil(os);
		FOutputCrypto = (TElSymmetricCrypto) os[0];
	}
	FOutputCrypto = SSH2GetSymmetricCrypto(FSSH2Params.EncryptionAlgorithmCS);
	if (FOutputCrypto != null)
	{
		FOutputCrypto.SetKeyMaterial(FOutputKeyMaterial);
		FOutputCrypto.InitializeEncryption();
	}
}

/**
 * Mirror of SSH2SetEncryptionKeys for incoming data. It uses the server-to-client algorithm and
 * initializes the cipher for decryption.
 */
protected final void SSH2SetDecryptionKeys(byte[] Key, byte[] IV)
{
	if (FInputKeyMaterial != null)
	{
		Object[] os = new Object[1];
		os[0] = FInputKeyMaterial;
		SBUtils.FreeAndNil(os);
		FInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
	}
	FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	FInputKeyMaterial.SetKey(Key);
	FInputKeyMaterial.SetIV(IV);
	if (FInputCrypto != null)
	{
		Object[] os = new Object[1];
		os[0] = FInputCrypto;
		SBUtils.FreeAndNil(os);
		FInputCrypto = (TElSymmetricCrypto) os[0];
	}
	FInputCrypto = SSH2GetSymmetricCrypto(FSSH2Params.EncryptionAlgorithmSC);
	if (FInputCrypto != null)
	{
		FInputCrypto.SetKeyMaterial(FInputKeyMaterial);
		FInputCrypto.InitializeDecryption();
	}
}

/**
 * Always uses the client sequence number and the client-to-server algorithm and key. Size2 is
 * passed as 0, so only the first Size bytes of P are authenticated.
 */
protected final byte[] SSH2ComputeMAC(byte[] P, int Size, boolean IsClient)
{
	byte[] result = new byte[0];
	result = SSH2ComputeMAC(P, Size, P, 0, FSSH2ClientSequenceNumber, FSSH2Params.MacAlgorithmCS,
		FSSH2Params.MacKeyCS);
	return result;
}

/**
 * Returns an empty buffer for MacAlg 4, a negative Size1, or a hash function that fails to
 * construct. Otherwise it returns an HMAC over the sequence data, Chunk1 and, when Size2 is
 * positive, Chunk2.
 */
protected final byte[] SSH2ComputeMAC(byte[] Chunk1, int Size1, byte[] Chunk2, int Size2, int SeqNo, int MacAlg, 
		byte[] MacKey)
{
	byte[] result = new byte[0];
	TElHashFunction HF = null;
	TElHMACKeyMaterial KM = null;
	byte[] SeqStr = new byte[0];
	if (MacAlg == 4 || Size1 < 0)
		result = SBUtils.EmptyBuffer();
	else
	{
		KM = new TElHMACKeyMaterial(null);
		KM.SetKey(MacKey);
		try
		{
			// If construction throws, KM is freed here, because the finally block below only
			// covers code after this point.
			HF = new TElHashFunction(SSH2GetHMACAlgorithmConstant(MacAlg), KM, FCryptoProviderManager, null);
		}
		catch (java.lang.Throwable e)
		{
			result = SBUtils.EmptyBuffer();
			Object[] os = new Object[1];
			os[0] = KM;
			SBUtils.FreeAndNil(os);
			KM = (TElHMACKeyMaterial) os[0];
			return result;
		}
		try
		{
			// handle sequence number: 4 bytes hashed, or for algorithms 10..13 an 8-byte nonce
			if (MacAlg < 10 || MacAlg > 13)
			{
				SeqStr = (byte[])system.fpc_setlength_dynarr_generic(SeqStr, new byte[4], false, true);
				SeqStr[0] = (byte) (SeqNo >>> 24 & 0xff);
				SeqStr[1] = (byte) (SeqNo >>> 16 & 0xff);
				SeqStr[2] = (byte) (SeqNo >>> 8 & 0xff);
				SeqStr[3] = (byte) (SeqNo & 0xff);
				HF.Update(SeqStr, 0, 4);
			}
			else
			{
				// For this range the sequence number is not hashed. It is set on the key material
				// as an 8-byte big-endian nonce.
				long U64 = SeqNo;
				SeqStr = (byte[])system.fpc_setlength_dynarr_generic(SeqStr, new byte[8], false, true);
				SeqStr[0] = (byte) (U64 >>> 56 & 0xffL);
				SeqStr[1] = (byte) (U64 >>> 48 & 0xffL);
				SeqStr[2] = (byte) (U64 >>> 40 & 0xffL);
				SeqStr[3] = (byte) (U64 >>> 32 & 0xffL);
				SeqStr[4] = (byte) (U64 >>> 24 & 0xffL);
				SeqStr[5] = (byte) (U64 >>> 16 & 0xffL);
				SeqStr[6] = (byte) (U64 >>> 8 & 0xffL);
				SeqStr[7] = (byte) (U64 & 0xffL);
				KM.SetNonce(SeqStr);
			}

			HF.Update(Chunk1, 0, Size1);
			if (Size2 > 0)
				HF.Update(Chunk2, 0, Size2);
			// The digest is cloned before the finally block frees HF. It is then resized to the
			// table length for MacAlg, so a shorter MAC variant keeps only the leading bytes.
			result = SBUtils.CloneBuffer(HF.Finish());
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[
			SBSSHConstants.SSH2MacDigestSizes[MacAlg]], false, true);
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = HF;
			SBUtils.FreeAndNil(os);
			HF = (TElHashFunction) os[0];
			Object[] os1 = new Object[1];
			os1[0] = KM;
			SBUtils.FreeAndNil(os1);
			KM = (TElHMACKeyMaterial) os1[0];
		}
	}

	return result;
	
}

/**
 * Checks an incoming MAC using the server sequence number and server-to-client key. Negative sizes
 * always fail, and algorithm 4 always passes without computing anything. The result is the
 * CompareMem comparison of the computed and received digests.
 */
protected final boolean SSH2ValidateMAC(byte[] Chunk1, int Size1, byte[] Chunk2, int Size2, 
		byte[] OrigDigest)
{
	boolean result = false;
	byte[] MAC = new byte[0];
	if (Size1 < 0 || Size2 < 0)
	{
		result = false;
		return result;
	}

	if (FSSH2Params.MacAlgorithmSC == 4)
	{
		result = true;
		return result;
	}

	MAC = SSH2ComputeMAC(Chunk1, Size1, Chunk2, Size2, FSSH2ServerSequenceNumber, FSSH2Params.MacAlgorithmSC,
		FSSH2Params.MacKeySC );
	result = SBUtils.CompareMem(MAC, OrigDigest);
	return result;
}

/**
 * Verifies a DSS signature (R, S) over M against public key P, Q, G, Y. Any exception during
 * encoding, import or verification yields false rather than propagating.
 */
protected final boolean SSH2ValidateDSS(byte[] M, 
		byte[] P, byte[] Q, byte[] G, byte[] Y, byte[] R, byte[] S)
{
	boolean result = false;
	byte[] Blob = new byte[0];
	int BlobSize = 0;
	TElDSAPublicKeyCrypto DSACrypto = null;
	TElDSAKeyMaterial DSAKeyMaterial = null;
	try
	{
		// EncodeSignature runs twice: first with an empty blob to learn the required size, then
		// into a blob resized to exactly that size.
		BlobSize = 0;
		{
			byte[][] blobRef2 = new byte[1][];
			system.fpc_initialize_array_dynarr(blobRef2, 0);
			byte[][] blobRef3 = blobRef2;
			blobRef3[0] = Blob;
			int[] sizeRef1 = new int[1];
			sizeRef1[0] = BlobSize;
			SBDSA.EncodeSignature(R, S, blobRef3, sizeRef1);
			Blob = blobRef3[0];
			BlobSize = sizeRef1[0];
		}
		Blob = (byte[])system.fpc_setlength_dynarr_generic(Blob, new byte[BlobSize], false, true);
		{
			byte[][] blobRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(blobRef1, 0);
			byte[][] blobRef = blobRef1;
			blobRef[0] = Blob;
			int[] sizeRef = new int[1];
			sizeRef[0] = BlobSize;
			SBDSA.EncodeSignature(R, S, blobRef, sizeRef);
			Blob = blobRef[0];
			BlobSize = sizeRef[0];
		}
		DSACrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
		try
		{
			DSAKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, null);
			try
			{
				DSAKeyMaterial.ImportPublicKey(P, 0, P != null?P.length:0, Q, 0, Q != null?Q.length:0, G, 0, G != null?G.length:0, 
  					Y, 0, Y != null?Y.length:0);
				DSACrypto.SetKeyMaterial(DSAKeyMaterial);
				// A VerifyDetached ordinal of 0 counts as a valid signature; any other value is a
				// failure.
				if (DSACrypto.VerifyDetached(M, 0, M != null?M.length:0, Blob, 0, BlobSize).fpcOrdinal() != 0)
					result = false;
				else
					result = true;
			}
			finally
			{
				Object[] os = new Object[1];
				os[0] = DSAKeyMaterial;
				SBUtils.FreeAndNil(os);
				DSAKeyMaterial = (TElDSAKeyMaterial) os[0];
			}
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = DSACrypto;
			SBUtils.FreeAndNil(os);
			DSACrypto = (TElDSAPublicKeyCrypto) os[0];
		}
	}
	catch (java.lang.Throwable e)
	{
		result = false;
	}

	return result;
}

/**
 * When FEncryptionAlgorithmCS is 14 or no output cipher exists, OutBuffer is left untouched.
 * Otherwise Size bytes are encrypted into a scratch buffer and the produced count is copied to the
 * start of OutBuffer[0], which must already be long enough.
 */
protected final void SSH2EncryptPacket(byte[] InBuffer, byte[][] OutBuffer, int Size)
{
	byte[] TmpBuf = new byte[0];
	int Sz;
	if (FEncryptionAlgorithmCS != 14 && FOutputCrypto != null)
	{
		Sz = Size;
		TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[
		Size], false, true);
		if (FOutputCrypto != null)
		{
			Sz = FOutputCrypto.EncryptUpdate(InBuffer, 0, Size, TmpBuf, 0, Sz);
			SBUtils.Move(TmpBuf, 0, OutBuffer[0], 0, Sz);
		}
	}

}

/**
 * Same pattern as SSH2EncryptPacket for incoming data. The copy reads from the start of InBuffer
 * and writes to the start of OutBuffer[0].
 */
protected final void SSH2DecryptPacket(byte[] InBuffer, int InIndex, byte[][] OutBuffer, int OutIndex, 
		int Size)
{
	byte[] TmpBuf = new byte[0];
	int Sz;
	if (FEncryptionAlgorithmSC != 14 && FInputCrypto != null)
	{
		Sz = Size;
		TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size], false, true);
		Sz = FInputCrypto.DecryptUpdate(InBuffer, 0, Size, TmpBuf, 0, Sz);
		SBUtils.Move(TmpBuf, 0, OutBuffer[0], 0, Sz);
	}

}

/**
 * The scratch buffer is sized at the input length plus 255 to leave room for zlib growth. Compress
 * updates the size to the bytes actually written. OutBuffer[0] is resized to that length, and
 * OutSize reports it. The compression context is a field reused on every call.
 */
protected final void SSH2CompressPacket(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
{
	byte[] Buf = new byte[0];
	int Sz;
	int InSize = InBuffer != null?InBuffer.length:0;
	Sz = InSize + 255;
	Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
	byte[][] bufRef = new byte[1][];
	system.fpc_initialize_array_dynarr(bufRef, 0);
	bufRef[0] = Buf;
	int[] sizeRef = new int[1];
	sizeRef[0] = Sz;
	SBZlib.Compress(FSSH2CompressionCtx, InBuffer, InSize, bufRef, sizeRef);
	Buf = bufRef[0];
	Sz = sizeRef[0];
	OutBuffer[0] = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer[0], new byte[Sz], false, true);
	SBUtils.Move(Buf, 0, OutBuffer[0], 0, Sz);
	OutSize[0] = Sz;
}

/**
 * Output is delivered through a callback bound by reflection to the method named DecomprFunc with
 * parameters (byte[], int, TObject). Class.forName("[B") resolves byte[] and is the source of the
 * declared ClassNotFoundException.
 */
protected final void SSH2DecompressPacket(byte[] InBuffer, int InSize)
	throws ClassNotFoundException
{
	FDecompressionBuffer = new byte[0];
	Class[] paramTypes = new Class[3];
	paramTypes[0] = Class.forName("[B");
	paramTypes[1] = int.class;
	paramTypes[2] = TObject.class;
	SBZlib.DecompressEx(FSSH2DecompressionCtx, InBuffer, InSize, 
		(TSBZLibOutputFunc)new TSBZLibOutputFunc(this, "DecomprFunc", paramTypes), null);
}


/*
 * Builds client-side SSH2 protocol data: it signs a 20-byte exchange hash with a stored DSA or RSA
 * key and wraps it as an SSH signature blob, fills in Diffie-Hellman group parameters and the
 * client's public value, maps algorithm names to table indices, encodes pseudo-terminal modes and
 * writes the key exchange name list. Most methods read or write inherited state such as
 * FKeyStorage, FDHParams, FSSH2Params and FSortedKexAlgorithms, so the DH group must be set before
 * GenerateDHX runs. Multiprecision results travel through one-element arrays that act as
 * by-reference parameters.
 */

  /**
   * Returns an empty array unless Hash is exactly 20 bytes. With a valid KeyIndex it returns
   * string(AlgId) followed by string(signature). An out-of-range index raises error 200 and closes
   * the connection. Any exception while signing also yields an empty array.
   */
  protected final byte[] SSH2CalculateSignature(byte[] Hash, int KeyIndex)
  {
    byte[] result = new byte[0];;
    byte[] rPart = new byte[0];;
    byte[] sPart = new byte[0];;
    String AlgId = "";
    int sigSize = 0;
    byte[] sigValue = new byte[0];;
    TElPublicKeyMaterial KeyMaterial = null;
    boolean ReleaseKeyMaterial = false;
    TElDSAPublicKeyCrypto DSACrypto = null;
    TElRSAPublicKeyCrypto RSACrypto = null;
    int RSize = 0;
    int SSize = 0;
    sigValue = new byte[0];
    result = new byte[0];

    if ((Hash != null ? Hash.length : 0) == 20)
    {
      if (FKeyStorage != null && FKeyStorage.GetCount() > KeyIndex && KeyIndex >= 0)
      {
        // The RSA branch below runs when the key algorithm is 0, or when the key is
        // certificate-based (format ordinal 3) with certificate key algorithm 0. Other keys go on
        // to the DSA test, and if that fails the result stays empty.
        if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Algorithm$public$getter$107() != 0 && (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3 || FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() != 0))
        {
          if (FKeyStorage.GetKeys(FSSH2LastKeyIndex - 1).TElSSHKey$Algorithm$public$getter$107() == 1 || FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() == 3 && FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 4)
          {
            try {
              DSACrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
              try {
                // Format ordinal 3 means the key comes from an X.509 certificate, so its key
                // material is taken from the certificate and not from the key itself.
                if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
                {
                  KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyMaterial$public$getter$136();
                  ReleaseKeyMaterial = false;
                }
                else
                {
                  KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().TElX509Certificate$KeyMaterial$public$getter$440();
                  ReleaseKeyMaterial = false;
                }

                try {
                  DSACrypto.SetKeyMaterial(KeyMaterial);
                  DSACrypto.SetInputIsHash(true);
                  DSACrypto.SetHashAlgorithm(28929);
                  // The first SignDetached call, with an empty buffer and size 0, gives the size
                  // used to allocate sigValue. The second call fills it, and the final resize
                  // keeps only the bytes actually written.
                  sigSize = 0;
                  sigSize = DSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, sigValue, 0, sigSize);
                  sigValue = (byte[])system.fpc_setlength_dynarr_generic(sigValue, new byte[sigSize], false, true);
                  sigSize = DSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, sigValue, 0, sigSize);
                  sigValue = (byte[])system.fpc_setlength_dynarr_generic(sigValue, new byte[sigSize], false, true);
                } finally {
                  if (ReleaseKeyMaterial)
                  {
                    Object[] os = new Object[1];
                    os[0] = KeyMaterial;
                    SBUtils.FreeAndNil(os);
                    KeyMaterial = (TElPublicKeyMaterial)os[0];
                  }
                }

                // Each output is wrapped in a one-element array so DecodeSignature can replace
                // both the buffer and its length. The first call sizes rPart and sPart, and the
                // second call at 114 fills them.
                byte[][] rOutArr = new byte[1][];
                          system.fpc_initialize_array_dynarr(rOutArr,0);
                byte[][] rOutRef = rOutArr;
                          rOutRef[0] = rPart;
                int[] rLenArr = new int[1];
                      rLenArr[0] = RSize;
                byte[][] sOutArr = new byte[1][];
                          system.fpc_initialize_array_dynarr(sOutArr,0);
                byte[][] sOutRef = sOutArr;
                          sOutRef[0] = sPart;
                int[] sLenArr = new int[1];
                      sLenArr[0] = SSize;
                DSACrypto.DecodeSignature(sigValue, 0, sigSize, rOutRef, 0, rLenArr, sOutRef, 0, sLenArr);
                rPart = rOutArr[0];
                RSize = rLenArr[0];
                sPart = sOutArr[0];
                SSize = sLenArr[0];
                rPart = (byte[])system.fpc_setlength_dynarr_generic(rPart, new byte[RSize], false, true);
                sPart = (byte[])system.fpc_setlength_dynarr_generic(sPart, new byte[SSize], false, true);

                byte[][] rOutArr2 = new byte[1][];
                          system.fpc_initialize_array_dynarr(rOutArr2,0);
                byte[][] rOutRef2 = rOutArr2;
                          rOutRef2[0] = rPart;
                int[] rLenArr2 = new int[1];
                      rLenArr2[0] = RSize;
                byte[][] sOutArr2 = new byte[1][];
                          system.fpc_initialize_array_dynarr(sOutArr2,0);
                byte[][] sOutRef2 = sOutArr2;
                          sOutRef2[0] = sPart;
                int[] sLenArr2 = new int[1];
                      sLenArr2[0] = SSize;
                DSACrypto.DecodeSignature(sigValue, 0, sigSize, rOutRef2, 0, rLenArr2, sOutRef2, 0, sLenArr2);
                rPart = rOutArr2[0];
                RSize = rLenArr2[0];
                sPart = sOutArr2[0];
                SSize = sLenArr2[0];
                rPart = (byte[])system.fpc_setlength_dynarr_generic(rPart, new byte[RSize], false, true);
                sPart = (byte[])system.fpc_setlength_dynarr_generic(sPart, new byte[SSize], false, true);

                // R and S are stripped of leading zeros and left-padded to 20 bytes each
                while (((rPart[0] & 0xff) == 0))
                  rPart = SBUtils.CloneBuffer(rPart, 1, (rPart != null ? rPart.length : 0) - 1);

                while (((sPart[0] & 0xff) == 0))
                  sPart = SBUtils.CloneBuffer(sPart, 1, (sPart != null ? sPart.length : 0) - 1);

                while ((rPart != null ? rPart.length : 0) < 20)
                  rPart = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), rPart);

                while ((sPart != null ? sPart.length : 0) < 20)
                  sPart = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), sPart);

                result = SBUtils.SBConcatBuffers(rPart, sPart);
              } finally {
                Object[] os = new Object[1];
                os[0] = DSACrypto;
                SBUtils.FreeAndNil(os);
                DSACrypto = (TElDSAPublicKeyCrypto)os[0];
              }
            } catch (Throwable e) {
              result = new byte[0];
              return result;
            }

            // A plain key is always named "ssh-dss". A certificate key uses "x509v3-sign-dss"
            // unless CertAuthMode has ordinal 3, in which case it falls back to "ssh-dss".
            if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
              AlgId = "ssh-dss";
            else
            if (TElSSHClient$CertAuthMode$public$getter$460().fpcOrdinal() != 3)
              AlgId = "x509v3-sign-dss";
            else
              AlgId = "ssh-dss";

            // Both the name and the 40-byte blob are written as SSH strings and concatenated.
            result = SBUtils.SBConcatBuffers(SBSSHUtils.WriteString(SBUtils.BytesOfString(AlgId), false), SBSSHUtils.WriteString(result, false));
          }
        }
        else
        {
          try {
            RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
              if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
              {
                KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyMaterial$public$getter$136();
                ReleaseKeyMaterial = false;
              }
              else
              {
                KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().TElX509Certificate$KeyMaterial$public$getter$440();
                ReleaseKeyMaterial = false;
              }

              try {
                RSACrypto.SetKeyMaterial(KeyMaterial);
                RSACrypto.SetInputIsHash(true);
                RSACrypto.SetHashAlgorithm(28929);
                sigSize = 0;
                // Same two-pass sizing as the DSA branch, except that the RSA signature goes
                // straight into result.
                sigSize = RSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, result, 0, sigSize);
                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[sigSize], false, true);
                sigSize = RSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, result, 0, sigSize);
                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[sigSize], false, true);
              } finally {
                if (ReleaseKeyMaterial)
                {
                  Object[] os = new Object[1];
                  os[0] = KeyMaterial;
                  SBUtils.FreeAndNil(os);
                  KeyMaterial = (TElPublicKeyMaterial)os[0];
                }
              }
            } finally {
              Object[] os = new Object[1];
              os[0] = RSACrypto;
              SBUtils.FreeAndNil(os);
              RSACrypto = (TElRSAPublicKeyCrypto)os[0];
            }
          } catch (Throwable e) {
            result = new byte[0];
            return result;
          }

          // TrimValueEx may replace the buffer, so it is passed by reference and read back
          // afterwards.
          byte[][] sigOutArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(sigOutArr,0);
          byte[][] sigOutRef = sigOutArr;
                    sigOutRef[0] = result;
          SBSSHClient.TrimValueEx(sigOutRef, !FWrkArdFSecure1, sigSize);
          result = sigOutRef[0];

          // Example: a signature 9A 12 ... becomes 00 9A 12 ... for Tectia peers. The OpenSSH rule
          // below does the reverse and turns 00 9A 12 ... into 9A 12 ....
          if (FIsTectia && (result != null ? result.length : 0) > 0 && (result[0] & 0xff) >= 128)
            result = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), result);

          if (FIsOpenSSH && (result != null ? result.length : 0) > 1 && (result[0] & 0xff) == 0 && (result[1] & 0xff) >= 128)
            result = SBUtils.CloneBuffer(result, 1, (result != null ? result.length : 0) - 1);

          // Name selection follows the same rule as the DSA branch, using "ssh-rsa" and
          // "x509v3-sign-rsa".
          if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
            AlgId = "ssh-rsa";
          else
          if (TElSSHClient$CertAuthMode$public$getter$460().fpcOrdinal() != 3)
            AlgId = "x509v3-sign-rsa";
          else
            AlgId = "ssh-rsa";

          result = SBUtils.SBConcatBuffers(SBSSHUtils.WriteString(SBUtils.BytesOfString(AlgId), false), SBSSHUtils.WriteString(result, false));
        }
      }
      else
      {
        DoError(200);
        CloseByError("Internal error");
      }
    }

    return result;
  }


  /**
   * Fills FDHParams for the negotiated KexAlgorithm and computes the client public value E = G^X
   * mod P. Values 2 and 3 each load their own fixed hex modulus. Any other value leaves P as it
   * was.
   */
  protected final void SSH2KexDHGroupGenerate()
  {
    if (FSSH2Params.KexAlgorithm != 2)
    {
      if (FSSH2Params.KexAlgorithm == 3)
      {
        {
          TLInt[] pHolder = new TLInt[1];
          pHolder[0] = FDHParams.P;
          SBMath.LInit(pHolder, "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF");
          FDHParams.P = pHolder[0];
        }
      }
    }
    else
    {
      {
        TLInt[] pHolder = new TLInt[1];
        pHolder[0] = FDHParams.P;
        SBMath.LInit(pHolder, "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF");
        FDHParams.P = pHolder[0];
      }
    }

    {
      TLInt[] gHolder = new TLInt[1];
      gHolder[0] = FDHParams.G;
      SBMath.LInit(gHolder, "02");
      FDHParams.G = gHolder[0];
    }
    {
      // Q is derived as (P - one) shifted right by one bit. The temporary one is destroyed
      // afterwards, so it does not outlive this block.
      TLInt[] oneHolder = new TLInt[1];
      SBMath.LCreate(oneHolder);
      TLInt one = oneHolder[0];

      TLInt pValue = FDHParams.P;
      TLInt[] qHolder = new TLInt[1];
      qHolder[0] = FDHParams.Q;
      SBMath.LSub(pValue, one, qHolder);
      FDHParams.Q = qHolder[0];

      TLInt[] qShiftHolder = new TLInt[1];
      qShiftHolder[0] = FDHParams.Q;
      SBMath.LShr(qShiftHolder);
      FDHParams.Q = qShiftHolder[0];

      TLInt[] oneDestroyHolder = new TLInt[1];
      oneDestroyHolder[0] = one;
      SBMath.LDestroy(oneDestroyHolder);
      one = oneDestroyHolder[0];
    }

    // X must be generated after P is set, because GenerateDHX sizes X from P.Length.
    GenerateDHX();
    TLInt gValue = FDHParams.G;
    TLInt xValue = FDHParams.X;
    TLInt pModulus = FDHParams.P;
    {
      TLInt[] eHolder = new TLInt[1];
      eHolder[0] = FDHParams.E;
      SBMath.LMModPower(gValue, xValue, pModulus, eHolder, new TSBMathProgressFunc(), null, false);
      FDHParams.E = eHolder[0];
    }
  }

  /**
   * Returns the 1-based position of KexStr among SSH2KexStrings entries 0 to 5, or -1 if no entry
   * matches. The do-while checks Index 1 through 6 before the post-increment test fails. The
   * 1-based value matches WriteKexAlgorithms, which subtracts 1 before indexing.
   */
  protected final int SSH2GetKexByName(String KexStr)
  {
    int result = -1;
    int Index = 1;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2KexStrings[Index - 1], KexStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 6);

    return result;
  }

  /**
   * Returns the 0-based index of EncStr among SSH2CipherStrings entries 0 to 30, or -1. The
   * post-increment test lets the body run 31 times.
   */
  protected final int SSH2GetEncryptionAlgorithmByName(String EncStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2CipherStrings[Index], EncStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 30);

    return result;
  }

  /**
   * Returns the 0-based index of PubStr among SSH2PublicStrings entries 0 to 7, or -1 if there is
   * no exact match.
   */
  protected final int SSH2GetPublicKeyAlgorithmByName(String PubStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2PublicStrings[Index], PubStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 7);

    return result;
  }

  /**
   * Returns the 0-based index of MacStr among SSH2MacStrings entries 0 to 15, or -1 if no name
   * matches.
   */
  protected final int SSH2GetMacAlgorithmByName(String MacStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2MacStrings[Index], MacStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 15);

    return result;
  }

  /**
   * Returns the 0-based index of CompStr among SSH2CompStrings entries 0 to 2, or -1 if no name
   * matches.
   */
  protected final int SSH2GetCompressionAlgorithmByName(String CompStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2CompStrings[Index], CompStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 2);

    return result;
  }

  /**
   * Builds the encoded terminal modes as a sequence of one opcode byte followed by a uint32 value.
   * Two speed entries are appended at the end, then a single 0 byte closes the list.
   */
  protected final byte[] SSH2EncodePtyModes(TElTerminalInfo TerminalInfo)
  {
    byte[] result = new byte[0];
    byte[] LTemp = new byte[0];
    result = new byte[0];
    // LTemp is a reusable one-byte buffer that holds each opcode before it is appended.
    LTemp = (byte[])system.fpc_setlength_dynarr_generic(LTemp, new byte[1], false, true);
    if (TerminalInfo != null)
    {
      int Index = 1;
      do {
        try {
          // Opcodes 1 to 159 are queried. A value of -32768 marks an unset mode and is skipped,
          // and an exception for one opcode is swallowed so the remaining opcodes are still
          // encoded.
          short value = TerminalInfo.GetOpcodes((byte)(Index & 0xff));
          if (value != -32768)
          {
            LTemp[0] = (byte)(Index & 0xff);
            result = SBUtils.SBConcatBuffers(result, LTemp);
            result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(value));
          }
        }
        catch (Throwable e)
        {
        }
      } while (Index++ < 159);
      // Opcodes 128 and 129 are always sent as 38400, the input and output terminal speeds in
      // SSH's encoded modes.
      LTemp[0] = (byte)128;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = (byte)129;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = 0;
      result = SBUtils.SBConcatBuffers(result, LTemp);
    }
    else
    {
      // Without terminal info, 47 default pairs from PtyCodesFirsts and PtyCodesSeconds are
      // written, and each value is masked to 0 to 255.
      int Index = 0;
      do {
        LTemp[0] = (byte)(SBSSHConstants.PtyCodesFirsts[Index] & 0xff);
        result = SBUtils.SBConcatBuffers(result, LTemp);
        result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(SBSSHConstants.PtyCodesSeconds[Index] & 0xff));
      } while (Index++ < 46);
      LTemp[0] = (byte)128;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = (byte)129;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = 0;
      result = SBUtils.SBConcatBuffers(result, LTemp);
    }

    return result;
  }


  /**
   * Computes a result from baseValue, exponent and modulusSource into outValue[0]. The caller must
   * supply a one-element array whose slot already holds a TLInt, because that object is passed to
   * LMultSh and then replaced. The modulus and product temporaries are created here and destroyed
   * before returning.
   */
  protected final void SSH2KexDHPower(TLInt baseValue, TLInt exponent, TLInt modulusSource, TLInt[] outValue)
  {
    TLInt[] modHolder = new TLInt[1];
    SBMath.LCreate(modHolder);
    TLInt modulus = modHolder[0];
    TLInt[] prodHolder = new TLInt[1];
    SBMath.LCreate(prodHolder);
    TLInt product = prodHolder[0];

    // modulusSource is combined with the static shift into a new modulus, and every later step
    // works against that modulus rather than modulusSource itself.
    int shift = SSH2KexDHPower$$345$E;
    {
      TLInt[] modHolder2 = new TLInt[1];
      modHolder2[0] = modulus;
      SBMath.LMultSh(modulusSource, shift, modHolder2);
      modulus = modHolder2[0];
    }

    {
      TLInt[] prodHolder2 = new TLInt[1];
      prodHolder2[0] = product;
      SBMath.LMModPower(baseValue, exponent, modulus, prodHolder2, new TSBMathProgressFunc(), null, false);
      product = prodHolder2[0];
    }

    int shift2 = SSH2KexDHPower$$345$E;
    {
      TLInt[] outHolder = new TLInt[1];
      outHolder[0] = outValue[0];
      SBMath.LMultSh(product, shift2, outHolder);
      outValue[0] = outHolder[0];
    }

    // outValue[0] is reduced by the modulus, and LDivSh then writes into outValue[0] using the
    // shift. LTrim finishes by normalising the stored number.
    TLInt wide = outValue[0];
    {
      TLInt[] remHolder = new TLInt[1];
      remHolder[0] = product;
      SBMath.LMod(wide, modulus, remHolder);
      product = remHolder[0];
    }

    SBMath.LDivSh(product, SSH2KexDHPower$$345$E, outValue[0], modulus);
    {
      TLInt[] trimHolder = new TLInt[1];
      trimHolder[0] = outValue[0];
      SBMath.LTrim(trimHolder);
      outValue[0] = trimHolder[0];
    }

    {
      TLInt[] modDestroyHolder = new TLInt[1];
      modDestroyHolder[0] = modulus;
      SBMath.LDestroy(modDestroyHolder);
      modulus = modDestroyHolder[0];
    }
    {
      TLInt[] prodDestroyHolder = new TLInt[1];
      prodDestroyHolder[0] = product;
      SBMath.LDestroy(prodDestroyHolder);
      product = prodDestroyHolder[0];
    }
  }

  /**
   * Fills FDHParams.X with random data sized by P.Length, so P must be loaded first.
   */
  protected final void GenerateDHX()
  {
    SBRandom.SBRndGenerateLInt(FDHParams.X, FDHParams.P.Length);
  }

  /**
   * Joins the names for FSortedKexAlgorithms, which holds 1-based indices into SSH2KexStrings,
   * with commas. The joined list is returned as one SSH string. For example, [2, 1] gives the
   * second name, a comma, then the first name.
   */
  protected final byte[] WriteKexAlgorithms()
  {
    byte[] result = new byte[0];
    int kexIndex = 0;
    result = new byte[0];
    int lastIndex = (FSortedKexAlgorithms != null ? FSortedKexAlgorithms.length : 0) - 1;
    if (lastIndex >= kexIndex)
    {
      do
      {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2KexStrings[FSortedKexAlgorithms[kexIndex] - 1]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
      } while (lastIndex > kexIndex++);

    }

    // Every name was followed by a comma, so one byte is dropped to remove the trailing comma. An
    // empty list skips this step and encodes an empty string.
    if ((result != null ? result.length : 0) != 0)
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(result != null ? result.length : 0) - 1], false, true);
    }

    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


/*
 * Builds the client's algorithm offer lists, closes the connection, raises user callbacks and
 * converts server host keys into key material. Each Write method turns a sorted array or a flag
 * array of algorithm indices, inherited from TElSSHClass, into a comma-separated name list wrapped
 * by SBSSHUtils.WriteString; the language lists are always empty. PublicKeyToKeyMaterial turns a
 * host key blob, or a certificate for algorithms 2 and 3, into RSA or DSA material, and can fire
 * key validation first. PerformClose closes channels, sends a disconnect unless aborting, and
 * resets the client state, with FClosing blocking re-entry.
 */
/**
 * SSH client on top of TElSSHClass; the inherited channel list, protocol version, sorted algorithm
 * arrays and crypto provider manager are the shared state these methods read.
 */



  /**
   * Joins the names of FSortedPublicKeyAlgorithms in array order, so indices naming a and b give
   * the bytes a,b, which are then wrapped by WriteString.
   */
  protected final byte[] WriteServerHostKeyAlgorithms() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      // A null or empty array gives stop = -1, so the do-while body never runs and an empty list
      // is written.
      int stop = (FSortedPublicKeyAlgorithms != null ? FSortedPublicKeyAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[FSortedPublicKeyAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    // Every name was followed by a comma, so the last byte is dropped; an empty result has nothing
    // to trim.
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Same join-and-trim pattern over FSortedEncryptionAlgorithms; the SC variant yields identical
   * bytes because both directions read the same sorted array.
   */
  protected final byte[] WriteEncAlgorithmsCS() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedEncryptionAlgorithms != null ? FSortedEncryptionAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CipherStrings[FSortedEncryptionAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  protected final byte[] WriteEncAlgorithmsSC() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedEncryptionAlgorithms != null ? FSortedEncryptionAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CipherStrings[FSortedEncryptionAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Same pattern over FSortedMacAlgorithms; both directions read the same array, so CS and SC
   * lists match.
   */
  protected final byte[] WriteMACAlgorithmsCS() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedMacAlgorithms != null ? FSortedMacAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2MacStrings[FSortedMacAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  protected final byte[] WriteMACAlgorithmsSC() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedMacAlgorithms != null ? FSortedMacAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2MacStrings[FSortedMacAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Compression walks the fixed indices 0 to 2 and keeps those whose flag is set, so
   * FCompressionAlgorithms must hold at least three entries.
   */
  protected final byte[] WriteCompAlgorithmsCS() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    // FRequestCompression only sets the order: false lists enabled indices ascending, true
    // descending. With flags true, false, true the lists are names 0,2 and 2,0, so index 2 comes
    // first when compression is requested.
    if (!FRequestCompression) 
    {
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i++;
      } while (i != 2 + 1);
    }
    else 
    {
      i = 2;
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i--;
      } while (i != -1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Mirrors WriteCompAlgorithmsCS, so both directions always offer the same compression list in
   * the same order.
   */
  protected final byte[] WriteCompAlgorithmsSC() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    if (!FRequestCompression) 
    {
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i++;
      } while (i != 2 + 1);
    }
    else 
    {
      i = 2;
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i--;
      } while (i != -1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Both language lists are an empty name list wrapped by WriteString.
   */
  protected final byte[] WriteLanguagesCS() 
  {
    byte[] result = new byte[0];
    result = SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false);
    return result;
  }


  protected final byte[] WriteLanguagesSC() 
  {
    byte[] result = new byte[0];
    result = SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false);
    return result;
  }


  /**
   * Closes without aborting, so a disconnect message carrying reasonLine is still sent before the
   * base close.
   */
  protected final void CloseByError(String reasonLine) 
  {
    PerformClose(false, reasonLine);
  }


  protected final void DoSendCommandRequest(TObject sender, String command, int param) 
  {
    {
      // Nothing happens when no handler is assigned.
      if (FOnSendCommandRequest.method.code != null) 
        FOnSendCommandRequest.invoke(sender, command, param);
    }
  }


  /**
   * Only passes the event to the base class.
   */
  @Override
  protected void DoTunnelOpen(TElSSHTunnelConnection sender) 
  {
    super.DoTunnelOpen(sender);
  }



  /**
   * Returns true unless the handler cancels; newPass is a one-element holder the caller reads the
   * password from.
   */
  protected final boolean DoPasswordChangeRequest(String prompt, String[] newPass) 
  {
    TSBString Pass = new TSBString();
    boolean Cancel = false;
    // With no handler, Cancel stays false and newPass is untouched, so the result is true.
    if (FOnPasswordChangeRequest.method.code != null) 
    {
        Cancel = FOnPasswordChangeRequest.invoke(this, prompt, Pass);
      // The password is copied out even when the handler cancels, so callers must check the return
      // value first.
      newPass[0] = TSBString.assign(Pass);
    }
    return !Cancel;
  }


  /**
   * Converts a host key blob into public key material, returning null when it cannot be read or
   * the key type is not RSA or DSA. validateResult is the one-element holder passed to
   * DoKeyValidate.
   */
  protected final TElPublicKeyMaterial PublicKeyToKeyMaterial(byte[] keyBlob, int defaultAlgorithm, boolean fireValidate,
      boolean[] validateResult) 
  {
    byte[] keyStr = new byte[0];
    byte[] key = new byte[0];
    TElSSHKey sshKey = null;
    TElPublicKeyMaterial result = null;
    TElX509Certificate certificate = null;
    try 
    {
      // Reads the leading length-prefixed algorithm name. For a 50-byte blob with a 7-byte name,
      // the key data starts at offset 4 + 7 = 11 and is 50 - 11 = 39 bytes long.
      keyStr = SBSSHUtils.ReadBuffer(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
      // algorithms 2 and 3 carry an X.509 certificate instead of a plain key blob
      if (defaultAlgorithm == 2 || defaultAlgorithm == 3) 
      {
        key = new byte[(keyBlob != null ? keyBlob.length : 0) - 4 - (keyStr != null ? keyStr.length : 0)];
        SBUtils.Move(keyBlob, (keyStr != null ? keyStr.length : 0) + 4, key, 0, key.length);
      }
    } catch (Throwable E) 
    {
      // If the blob cannot be read, plain key algorithms give null, while certificate algorithms
      // treat the whole blob as the certificate and take the name from SSH2PublicStrings.
      if (defaultAlgorithm != 2 && defaultAlgorithm != 3) 
        return result;
      keyStr = SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[defaultAlgorithm]);
      key = keyBlob;
    } 
    if (defaultAlgorithm == 2 || defaultAlgorithm == 3) 
    {
      try 
      {
        certificate = new TElX509Certificate(null);
        certificate.LoadFromBuffer(key, 0, key != null ? key.length : 0);
        // The material is cloned because the certificate it belongs to is freed in the finally
        // block.
        result = (TElPublicKeyMaterial)certificate.TElX509Certificate$KeyMaterial$public$getter$440().clone();
        // Validation runs only after the certificate loaded, using an SSH key imported from it.
        if (fireValidate) 
        {
          sshKey = new TElSSHKey();
          sshKey.Import(certificate);
            DoKeyValidate(sshKey, validateResult);
        }
      } catch (Throwable E) 
      {
      } 
      finally 
      {
          // FreeAndNil works on a one-element holder so it can replace the reference; each local
          // is read back from the holder afterwards.
          Object[] arg0 = new Object[1];
          arg0[0] = sshKey;
          SBUtils.FreeAndNil(arg0);
          sshKey = (TElSSHKey)arg0[0];
          Object[] arg1 = new Object[1];
          arg1[0] = certificate;
          SBUtils.FreeAndNil(arg1);
          certificate = (TElX509Certificate)arg1[0];
      }
    }
    else 
    {
      key = new byte[(keyBlob != null ? keyBlob.length : 0) - 4 - (keyStr != null ? keyStr.length : 0)];
      SBUtils.Move(keyBlob, (keyStr != null ? keyStr.length : 0) + 4, key, 0, key.length);
      sshKey = new TElSSHKey();
      try 
      {
        // Only a zero return goes on to validation and conversion; any other value leaves result
        // null.
        if (sshKey.LoadPublicKeyFromBlob(SBUtils.StringOfBytes(keyStr), keyBlob, 0, keyBlob != null ? keyBlob.length : 0) == 0) 
        {
          if (fireValidate) 
          {
                DoKeyValidate(sshKey, validateResult);
          }
          // Algorithm value 0 builds RSA material from modulus and exponent, 1 builds DSA material
          // from p, q, g and y, and any other value leaves result null.
          if (sshKey.TElSSHKey$Algorithm$public$getter$107() == 0) 
          {
            result = new TElRSAKeyMaterial(FCryptoProviderManager, null);
            try 
            {
              byte[] modulus = sshKey.TElSSHKey$RSAPublicModulus$public$getter$75();
              byte[] exponent = sshKey.TElSSHKey$RSAPublicExponent$public$getter$71();
              ((TElRSAKeyMaterial)result).LoadPublic(modulus, 0, modulus != null ? modulus.length : 0, 
                  exponent, 0, exponent != null ? exponent.length : 0);
            }
            catch (Throwable E)
            {
                // If loading fails, the partly built material is freed and result is read back
                // from the holder.
                Object[] arg0 = new Object[1];
                arg0[0] = result;
                SBUtils.FreeAndNil(arg0);
                result = (TElPublicKeyMaterial)arg0[0];
            }
          }
          else 
            if (sshKey.TElSSHKey$Algorithm$public$getter$107() == 1) 
            {
              result = new TElDSAKeyMaterial(FCryptoProviderManager, null);
              try 
              {
                byte[] p = sshKey.TElSSHKey$DSSP$public$getter$83();
                byte[] q = sshKey.TElSSHKey$DSSQ$public$getter$87();
                byte[] g = sshKey.TElSSHKey$DSSG$public$getter$91();
                byte[] y = sshKey.TElSSHKey$DSSY$public$getter$95();
                ((TElDSAKeyMaterial)result).ImportPublicKey(p, 0, p != null ? p.length : 0, 
                    q, 0, q != null ? q.length : 0,
                    g, 0, g != null ? g.length : 0,
                    y, 0, y != null ? y.length : 0);
              }
              catch (Throwable E)
              {
                  // Same cleanup as the RSA case, for DSA material that failed to import.
                  Object[] arg0 = new Object[1];
                  arg0[0] = result;
                  SBUtils.FreeAndNil(arg0);
                  result = (TElPublicKeyMaterial)arg0[0];
              }
            }
        }
      }
      finally
      {
          // The temporary SSH key is freed on every path, including early exits and exceptions.
          Object[] arg0 = new Object[1];
          arg0[0] = sshKey;
          SBUtils.FreeAndNil(arg0);
          sshKey = (TElSSHKey)arg0[0];
      }
    }
    return result;
  }


  /**
   * Reads the inherited key-exchange flag.
   */
  protected final boolean GetIsKexActive() 
  {
    boolean result = FKexActive;
    return result;
  }


  /**
   * abort true skips the disconnect message and only closes channels and the base connection.
   */
  protected final void PerformClose(boolean abort, String closeReason) 
  {
    if (!FClosing) 
    {
      FClosing = true;
      try 
      {
        // If this throws, nothing is closed and the finally block still clears FClosing.
        SBUtils.CheckLicenseKey();
        int i = 0;
        {
          int stop = FChannels.GetCount()-1;
          if (stop >= i)
          do {
            TElSSHClientTunnelConnection connection = (TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i);
            // Version 2 closes every channel; version 1 skips shell and command tunnels, whose
            // channels stay open until the base Close.
            if (FVersion == 2 || FVersion == 1 && 
                !(connection.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel) &&
                !(connection.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)) 
              connection.Close(false);
            i++;
          } while (i != stop + 1);
        }
        if (!abort) 
        {
          // Version 2 sends a disconnect carrying closeReason; otherwise an EOF goes first, then
          // the disconnect.
          if (FVersion != 1) 
          {
            SSH2SendDisconnect(11, SBUtils.BytesOfString(closeReason));
          }
          else 
          {
            SSH1SendEOF();
            SSH1SendDisconnect(SBUtils.BytesOfString(closeReason));
          }
        }
        // The base close runs after the messages are sent so they go out before the connection
        // ends; the state is reset only if it returns normally.
        super.Close(abort);
        FClientState = TSSHClientState.csBefore;
      } 
      finally 
      {
        FClosing = false;
      }
    }
  }


  /**
   * Only passes the event to the base class.
   */
  @Override
  protected void DoCloseConnection() 
  {
    super.DoCloseConnection();
  }


/*
 * Implements the client side of an SSH session: it holds per-connection SSH1 and SSH2 state, reads
 * raw bytes into a growing input buffer, and exposes settings and event handlers through
 * getter/setter pairs. Open resets all session state for a fresh handshake, DataAvailable is then
 * called whenever transport data arrives and hands full chunks to AnalyseBuffer, and Close or
 * Destroy end the session. Every public operation that touches session state first takes the
 * shared resource as a writer and releases it in a finally block, so calls from different threads
 * are serialised.
 */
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

public final void TElSSHClient$AutoAdjustCiphers$public$setter$465(boolean value){ 
	FAutoAdjustCiphers = value;
 }
public final boolean TElSSHClient$RequestPasswordChange$public$getter$468(){ 
	boolean result = false;
	result = FRequestPasswordChange;
return result;
 }
public final void TElSSHClient$RequestPasswordChange$public$setter$469(boolean value){ 
	FRequestPasswordChange = value;
 }
public final int TElSSHClient$AuthAttempts$public$getter$472(){ 
	int result = 0;
	result = FAuthAttempts;
return result;
 }
public final void TElSSHClient$AuthAttempts$public$setter$473(int value){ 
	FAuthAttempts = value;
 }

// rethrows a checked exception without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
{
	throw (T)thrown;
}

}
