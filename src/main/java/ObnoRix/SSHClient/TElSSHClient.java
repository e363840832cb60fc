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
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TZlibContext;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TElSSHClass;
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
	protected String FServerCloseReason;
	protected byte[] FServerSoftwareName;
	protected TSSHClientState FClientState;
	protected TSBSSHAuthOrder FAuthOrder;
	protected TRSAParams FSSH1ServerRSAParams;
	protected TRSAParams FSSH1HostRSAParams;
	protected TSSH1State FSSH1State;
	protected TSSH1Params FSSH1Params;
	protected TElSymmetricCrypto FSSH1InputCrypto;
	protected TElSymmetricCrypto FSSH1InputCrypto2;
	protected TElSymmetricCrypto FSSH1InputCrypto3;
	protected TElSymmetricCrypto FSSH1OutputCrypto;
	protected TElSymmetricCrypto FSSH1OutputCrypto2;
	protected TElSymmetricCrypto FSSH1OutputCrypto3;
	protected TElSymmetricKeyMaterial FSSH1InputKey;
	protected TElSymmetricKeyMaterial FSSH1InputKey2;
	protected TElSymmetricKeyMaterial FSSH1InputKey3;
	protected TElSymmetricKeyMaterial FSSH1OutputKey;
	protected TElSymmetricKeyMaterial FSSH1OutputKey2;
	protected TElSymmetricKeyMaterial FSSH1OutputKey3;
	protected int FSSH1ClientLastMessage;
	protected int FSSH1ServerLastMessage;
	protected TZlibContext FSSH1CompressionCtx;
	protected TZlibContext FSSH1DecompressionCtx;
	protected int FSSH1ShellTunnelIndex;
	protected int FSSH1SessionType;
	protected byte[] FKexHash;
	protected byte[] FKexKey;
	protected byte[] FDecompressionBuffer;
	protected boolean FWrkArdFSecure1;
	protected boolean FClosing;
	protected String FErrorString;
	protected TSBSSHCertAuthMode FCertAuthMode;
	protected boolean FIsTectia;
	protected boolean FIsFreeSSHD;
	protected boolean FIsFreSSH;
	protected boolean FIsTectiaExtremeSwitch;
	protected boolean FIsOpenSSH;
	protected boolean FIsGlobalscapeSSH;
	protected boolean FIsMikrotik29;
	protected boolean FIsWSFTP;
	protected boolean FIsModSftp;
	protected boolean FIsPMPServer;
	protected boolean FIsZServer;
	protected boolean FWrkArdCerts;
	protected int FCurMaxPacketSize;
	protected int FMaxSSHPacketSize;
	protected int[] FPreferredSymCiphers;
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded;
	protected TSSHCommandExecutionEvent FOnSendCommandRequest;
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;
	protected ArrayList FRequestedRemoteForwardings;
	protected boolean FAutoAdjustCiphers;
	protected boolean FSSH1ZlibInitialized;
	protected boolean FSSH2ZlibInitialized;
	protected boolean FRenegotiating;
	protected boolean FKexInitSent;
	protected String FKbdIntName;
	protected String FKbdIntInstruction;
	protected String FSSH2AuthTypesStr;
	protected boolean FRequestPasswordChange;
	protected boolean FPasswordChangeRequested;
	protected int FAuthAttempts;
	protected int FAuthAttemptsDone;
	protected int[] FAuthPriorities;
	protected int FCurrAuthPriority;
	protected int FDefaultWindowSize;
	protected int FMinWindowSize;
	protected boolean FForwardKexinit;
	/**
	 * Class-wide tables, each named after the method that reads it. All of them are written only
	 * in the static initializer below, and nothing else in this class changes them.
	 */
	static String[] AdjustCiphers$$134$LEGACY_SERVERS;
	static String AdjustCiphers$$134$NOS_SERVER;
	static String AdjustCiphers$$134$TECTIA_LEGACY;
	static String AdjustCiphers$$134$OPENSSH_361P2;
	static String AdjustCiphers$$134$TRU64;
	static String AdjustCiphers$$134$MOD_SFTP_097;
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
	static String[] SSH2ContinueAuthentication$$266$AuthTypeNames;
	static int[] SSH2ContinueAuthentication$$266$AuthTypeConsts;
	static byte[] SSH2SendUserauthRequestPublickeySignature$$282$ASN_SHA1_ID;
	static byte[] SSH2SendChannelRequestX11$$296$HexAlphabet;
	static String SSH2ConnectTunnel$$323$DefOriginatorIP;
	static int SSH2ConnectTunnel$$323$DefOriginatorPort;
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
}
