package ObnoRix.SSHCommon;

/**
 * The SSH protocol names and the tables indexed by algorithm number. The encryption, MAC,
 * compression and public key numbers index their tables from 0; the key exchange number runs from
 * 1, so SSH2KexStrings[Number - 1] names it. TElSSHClass.SSH2GetSymmetricCrypto and
 * SSH2GetHMACAlgorithmConstant build the algorithm each number stands for, and the conversion
 * tables here name the same algorithms for the crypto provider check.
 */
public class SBSSHConstants
{
	public static final byte[] SSH_IDENTIFIER = { 'S', 'S', 'H', '-' };
	public static final byte[] MINUS = { '-' };
	public static final byte[] COMMA = { ',' };
	public static final char COMMA_CHAR = ',';

	/** Crypto provider algorithm numbers used by the conversion tables. */
	static final int ALGORITHM_UNKNOWN = 0x7FFF;
	static final int CNT_RC4 = 28673;
	static final int CNT_DES = 28674;
	static final int CNT_3DES = 28675;
	static final int CNT_AES128 = 28677;
	static final int CNT_AES192 = 28678;
	static final int CNT_AES256 = 28679;
	static final int CNT_BLOWFISH = 28688;
	static final int CNT_TWOFISH = 28689;
	static final int CNT_CAST128 = 28691;
	static final int CNT_IDEA = 28692;
	static final int CNT_SERPENT = 28693;
	static final int MAC_HMAC_SHA1 = 29441;
	static final int MAC_HMAC_SHA256 = 29443;
	static final int MAC_HMAC_SHA512 = 29445;
	static final int MAC_HMAC_MD5 = 29446;
	static final int MAC_HMAC_RIPEMD160 = 29447;
	static final int MAC_UMAC32 = 29456;
	static final int MAC_UMAC64 = 29457;
	static final int MAC_UMAC96 = 29458;
	static final int MAC_UMAC128 = 29459;
	static final int PK_RSA = 29697;
	static final int PK_DSA = 29698;

	/** TSBSymmetricCryptoMode ordinals. */
	static final int MODE_DEFAULT = 0;
	static final int MODE_CBC = 2;
	static final int MODE_CTR = 3;

	public static final String[] SSH2CipherStrings = {
		"3des-cbc", "blowfish-cbc", "twofish256-cbc", "twofish192-cbc", "twofish128-cbc",
		"aes256-cbc", "aes192-cbc", "aes128-cbc", "serpent256-cbc", "serpent192-cbc",
		"serpent128-cbc", "arcfour", "idea-cbc", "cast128-cbc", "none",
		"des-cbc", "aes128-ctr", "aes192-ctr", "aes256-ctr", "3des-ctr",
		"blowfish-ctr", "twofish128-ctr", "twofish192-ctr", "twofish256-ctr", "serpent128-ctr",
		"serpent192-ctr", "serpent256-ctr", "idea-ctr", "cast128-ctr", "arcfour128",
		"arcfour256"
	};

	public static final int[] SSH2CipherConversionTable = {
		CNT_3DES, CNT_BLOWFISH, CNT_TWOFISH, CNT_TWOFISH, CNT_TWOFISH,
		CNT_AES256, CNT_AES192, CNT_AES128, CNT_SERPENT, CNT_SERPENT,
		CNT_SERPENT, CNT_RC4, CNT_IDEA, CNT_CAST128, ALGORITHM_UNKNOWN,
		CNT_DES, CNT_AES128, CNT_AES192, CNT_AES256, CNT_3DES,
		CNT_BLOWFISH, CNT_TWOFISH, CNT_TWOFISH, CNT_TWOFISH, CNT_SERPENT,
		CNT_SERPENT, CNT_SERPENT, CNT_IDEA, CNT_CAST128, CNT_RC4,
		CNT_RC4
	};

	public static final int[] SSH2CipherModeConversionTable = {
		MODE_CBC, MODE_CBC, MODE_CBC, MODE_CBC, MODE_CBC,
		MODE_CBC, MODE_CBC, MODE_CBC, MODE_CBC, MODE_CBC,
		MODE_CBC, MODE_DEFAULT, MODE_CBC, MODE_CBC, MODE_DEFAULT,
		MODE_CBC, MODE_CTR, MODE_CTR, MODE_CTR, MODE_CTR,
		MODE_CTR, MODE_CTR, MODE_CTR, MODE_CTR, MODE_CTR,
		MODE_CTR, MODE_CTR, MODE_CTR, MODE_CTR, MODE_DEFAULT,
		MODE_DEFAULT
	};

	/** Key length in bytes of each cipher. */
	public static final int[] SSH2CipherKeyLengths = {
		24, 16, 32, 24, 16,
		32, 24, 16, 32, 24,
		16, 16, 16, 16, 0,
		8, 16, 24, 32, 24,
		32, 16, 24, 32, 16,
		24, 32, 16, 16, 16,
		32
	};

	/** Block size in bytes of each cipher; the stream ciphers and none pad to 8. */
	public static final int[] SSH2CipherBlockSizes = {
		8, 8, 16, 16, 16,
		16, 16, 16, 16, 16,
		16, 8, 8, 8, 8,
		8, 16, 16, 16, 8,
		8, 16, 16, 16, 16,
		16, 16, 8, 8, 8,
		8
	};

	public static final String[] SSH2KexStrings = {
		"diffie-hellman-group-exchange-sha1", "diffie-hellman-group1-sha1",
		"diffie-hellman-group14-sha1", "diffie-hellman-group-exchange-sha256",
		"rsa1024-sha1", "rsa2048-sha256"
	};

	public static final String[] SSH2MacStrings = {
		"hmac-sha1", "hmac-sha1-96", "hmac-md5", "hmac-md5-96", "none",
		"hmac-ripemd160", "hmac-ripemd160@openssh.com", "hmac-ripemd", "hmac-sha2-256",
		"hmac-sha256@ssh.com", "umac-32@openssh.com", "umac-64@openssh.com", "umac-96@openssh.com",
		"umac-128@openssh.com", "hmac-sha256", "hmac-sha2-512"
	};

	public static final int[] SSH2MacConversionTable = {
		MAC_HMAC_SHA1, MAC_HMAC_SHA1, MAC_HMAC_MD5, MAC_HMAC_MD5, ALGORITHM_UNKNOWN,
		MAC_HMAC_RIPEMD160, MAC_HMAC_RIPEMD160, MAC_HMAC_RIPEMD160, MAC_HMAC_SHA256,
		MAC_HMAC_SHA256, MAC_UMAC32, MAC_UMAC64, MAC_UMAC96,
		MAC_UMAC128, MAC_HMAC_SHA256, MAC_HMAC_SHA512
	};

	/** Length in bytes of the MAC each algorithm appends to a packet. */
	public static final int[] SSH2MacDigestSizes = {
		20, 12, 16, 12, 0,
		20, 20, 20, 32,
		32, 4, 8, 12,
		16, 32, 64
	};

	/** Length in bytes of each MAC's key. */
	public static final int[] SSH2MacKeySizes = {
		20, 20, 16, 16, 0,
		20, 20, 20, 32,
		32, 16, 16, 16,
		16, 32, 64
	};

	public static final String[] SSH2CompStrings = { "none", "zlib", "zlib@openssh.com" };

	public static final String[] SSH2PublicStrings = {
		"ssh-dss", "ssh-rsa", "x509v3-sign-rsa", "x509v3-sign-dss",
		"spki-sign-rsa", "spki-sign-dss", "pgp-sign-rsa", "pgp-sign-dss"
	};

	public static final int[] SSH2PublicKeyConversionTable = {
		PK_DSA, PK_RSA, PK_RSA, PK_DSA, PK_RSA, PK_DSA, PK_RSA, PK_DSA
	};

	/**
	 * The terminal modes sent with a pty request when no terminal info is set: the opcodes and
	 * their values, as TElTerminalInfo.SetDefaultOpcodes sets them.
	 */
	public static final int[] PtyCodesFirsts = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 18,
		30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
		50, 51, 53, 54, 55, 56, 57, 58, 59, 60, 61,
		70, 71, 72, 73, 74, 75,
		90, 91, 92, 93
	};

	public static final int[] PtyCodesSeconds = {
		3, 28, 8, 21, 4, 0, 0, 17, 19, 26, 18, 23, 22, 15,
		0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0,
		1, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0,
		1, 0, 1, 0, 0, 0,
		1, 1, 0, 0
	};
}
