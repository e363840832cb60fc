/*
 * Defines the property names as constants, each made once by Const from a fixed ASCII string when
 * the class is first initialized. The names fall into three groups by the prefix of their string
 * ("algprop:", "ctxprop:", "keyprop:"). The prefix keeps a context property apart from a key
 * property with the same suffix. No field reads another, so the order of the initializers does not
 * matter, and the class holds no other state.
 */
package ObnoRix.Base;

/**
 * Names of the algorithm (SB_ALGPROP_), context (SB_CTXPROP_) and key (SB_KEYPROP_) properties that
 * callers pass to a cryptographic provider. A provider compares a name with CompareContent, so
 * each name only has to differ from every other one.
 */
public final class SBCryptoProv
{
	/**
	 * Algorithm properties, whose strings begin with "algprop:"; these two are the only names in
	 * that group.
	 */
	public static final TBufferTypeConst SB_ALGPROP_BLOCK_SIZE = Const("algprop:block-size");
	public static final TBufferTypeConst SB_ALGPROP_DEFAULT_KEY_SIZE = Const("algprop:default-key-size");
	/**
	 * Context properties start here: every string in this run, down to
	 * SB_CTXPROP_USE_ALGORITHM_PREFIX, begins with "ctxprop:".
	 */
	public static final TBufferTypeConst SB_CTXPROP_AEAD_ASSOCIATED_DATA = Const("ctxprop:aead-associated-data");
	public static final TBufferTypeConst SB_CTXPROP_AEAD_NONCE = Const("ctxprop:aead-nonce");
	public static final TBufferTypeConst SB_CTXPROP_AEAD_TAG_SIZE = Const("ctxprop:aead-tag-size");
	public static final TBufferTypeConst SB_CTXPROP_ALGORITHM_SCHEME = Const("ctxprop:algorithm-scheme");
	public static final TBufferTypeConst SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE = Const("ctxprop:ccm-associated-data-size");
	public static final TBufferTypeConst SB_CTXPROP_CCM_PAYLOAD_SIZE = Const("ctxprop:ccm-payload-size");
	public static final TBufferTypeConst SB_CTXPROP_CTR_LITTLE_ENDIAN = Const("ctxprop:ctr-little-endian");
	public static final TBufferTypeConst SB_CTXPROP_EC_PLAIN_ECDSA = Const("ctxprop:ec-plain-ecdsa");
	public static final TBufferTypeConst SB_CTXPROP_GOST28147_1989_PARAMETERS = Const("ctxprop:gost28147-1989-parameters");
	public static final TBufferTypeConst SB_CTXPROP_GOST28147_1989_PARAMSET = Const("ctxprop:gost28147-1989-paramset");
	public static final TBufferTypeConst SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING = Const("ctxprop:gost28147-1989-use-key-meshing");
	public static final TBufferTypeConst SB_CTXPROP_GOST3410_CEK_MAC = Const("ctxprop:gost3410-cek-mac");
	public static final TBufferTypeConst SB_CTXPROP_GOST3410_EPHEMERAL_KEY = Const("ctxprop:gost3410-ephemeral-key");
	public static final TBufferTypeConst SB_CTXPROP_GOST3410_UKM = Const("ctxprop:gost3410-ukm");
	/**
	 * SB_CTXPROP_HASH_ALGORITHM and SB_KEYPROP_HASH_ALGORITHM share the suffix "hash-algorithm",
	 * but their bytes differ from the first character on ('c' against 'k'), so comparing content
	 * never confuses them. The same holds for the MGF_ALGORITHM, SALT_SIZE and TRAILER_FIELD
	 * pairs.
	 */
	public static final TBufferTypeConst SB_CTXPROP_HASH_ALGORITHM = Const("ctxprop:hash-algorithm");
	public static final TBufferTypeConst SB_CTXPROP_HASH_FUNC_OID = Const("ctxprop:hash-func-oid");
	public static final TBufferTypeConst SB_CTXPROP_INPUT_IS_HASH = Const("ctxprop:input-is-hash");
	public static final TBufferTypeConst SB_CTXPROP_MGF_ALGORITHM = Const("ctxprop:mgf-algorithm");
	public static final TBufferTypeConst SB_CTXPROP_PADDING_TYPE = Const("ctxprop:padding-type");
	public static final TBufferTypeConst SB_CTXPROP_SALT_SIZE = Const("ctxprop:salt-size");
	public static final TBufferTypeConst SB_CTXPROP_SKIP_KEYSTREAM_BYTES = Const("ctxprop:skip-keystream-bytes");
	/**
	 * The string is "str-label" with a hyphen, while SB_KEYPROP_STRLABEL uses "strlabel" without
	 * one, so code that matches a name by its text must use each spelling exactly.
	 */
	public static final TBufferTypeConst SB_CTXPROP_STR_LABEL = Const("ctxprop:str-label");
	public static final TBufferTypeConst SB_CTXPROP_TRAILER_FIELD = Const("ctxprop:trailer-field");
	public static final TBufferTypeConst SB_CTXPROP_USE_ALGORITHM_PREFIX = Const("ctxprop:use-algorithm-prefix");
	/**
	 * Key properties start here: each string from here to the end of the list begins with
	 * "keyprop:". A new name must differ in its bytes from every existing one, in any group, or it
	 * would be taken for that one.
	 */
	public static final TBufferTypeConst SB_KEYPROP_DH_G = Const("keyprop:dh-g");
	public static final TBufferTypeConst SB_KEYPROP_DH_P = Const("keyprop:dh-p");
	public static final TBufferTypeConst SB_KEYPROP_DH_PEER_Y = Const("keyprop:dh-peer-y");
	public static final TBufferTypeConst SB_KEYPROP_DH_X = Const("keyprop:dh-x");
	public static final TBufferTypeConst SB_KEYPROP_DH_Y = Const("keyprop:dh-y");
	public static final TBufferTypeConst SB_KEYPROP_DSA_G = Const("keyprop:dsa-g");
	public static final TBufferTypeConst SB_KEYPROP_DSA_P = Const("keyprop:dsa-p");
	public static final TBufferTypeConst SB_KEYPROP_DSA_Q = Const("keyprop:dsa-q");
	public static final TBufferTypeConst SB_KEYPROP_DSA_QBITS = Const("keyprop:dsa-qbits");
	public static final TBufferTypeConst SB_KEYPROP_DSA_STRICT_VALIDATION = Const("keyprop:dsa-strict-validation");
	public static final TBufferTypeConst SB_KEYPROP_DSA_X = Const("keyprop:dsa-x");
	public static final TBufferTypeConst SB_KEYPROP_DSA_Y = Const("keyprop:dsa-y");
	public static final TBufferTypeConst SB_KEYPROP_EC_A = Const("keyprop:ec-a");
	public static final TBufferTypeConst SB_KEYPROP_EC_B = Const("keyprop:ec-b");
	public static final TBufferTypeConst SB_KEYPROP_EC_BP = Const("keyprop:ec-bp");
	public static final TBufferTypeConst SB_KEYPROP_EC_COMPRESS_POINTS = Const("keyprop:ec-compress-points");
	public static final TBufferTypeConst SB_KEYPROP_EC_CURVE = Const("keyprop:ec-curve");
	/**
	 * The string of SB_KEYPROP_EC_CURVE_INT starts with the whole string of SB_KEYPROP_EC_CURVE
	 * and only adds "-int", so they differ in length; under the rule above that is enough to keep
	 * them apart. The same goes for EC_FIELD with its "-bits" and "-int" forms and for
	 * GOST_R3410_1994_X against X0.
	 */
	public static final TBufferTypeConst SB_KEYPROP_EC_CURVE_INT = Const("keyprop:ec-curve-int");
	public static final TBufferTypeConst SB_KEYPROP_EC_D = Const("keyprop:ec-d");
	public static final TBufferTypeConst SB_KEYPROP_EC_FIELD = Const("keyprop:ec-field");
	public static final TBufferTypeConst SB_KEYPROP_EC_FIELD_BITS = Const("keyprop:ec-field-bits");
	public static final TBufferTypeConst SB_KEYPROP_EC_FIELD_INT = Const("keyprop:ec-field-int");
	public static final TBufferTypeConst SB_KEYPROP_EC_FIELD_TYPE = Const("keyprop:ec-field-type");
	public static final TBufferTypeConst SB_KEYPROP_EC_FIELD_TYPE_INT = Const("keyprop:ec-field-type-int");
	public static final TBufferTypeConst SB_KEYPROP_EC_H = Const("keyprop:ec-h");
	public static final TBufferTypeConst SB_KEYPROP_EC_HYBRID_POINTS = Const("keyprop:ec-hybrid-points");
	public static final TBufferTypeConst SB_KEYPROP_EC_K1 = Const("keyprop:ec-k1");
	public static final TBufferTypeConst SB_KEYPROP_EC_K2 = Const("keyprop:ec-k2");
	public static final TBufferTypeConst SB_KEYPROP_EC_K3 = Const("keyprop:ec-k3");
	public static final TBufferTypeConst SB_KEYPROP_EC_M = Const("keyprop:ec-m");
	public static final TBufferTypeConst SB_KEYPROP_EC_N = Const("keyprop:ec-n");
	public static final TBufferTypeConst SB_KEYPROP_EC_P = Const("keyprop:ec-p");
	public static final TBufferTypeConst SB_KEYPROP_EC_Q = Const("keyprop:ec-q");
	public static final TBufferTypeConst SB_KEYPROP_EC_QX = Const("keyprop:ec-qx");
	public static final TBufferTypeConst SB_KEYPROP_EC_QY = Const("keyprop:ec-qy");
	public static final TBufferTypeConst SB_KEYPROP_EC_SEED = Const("keyprop:ec-seed");
	public static final TBufferTypeConst SB_KEYPROP_EC_SUBGROUP_BITS = Const("keyprop:ec-subgroup-bits");
	public static final TBufferTypeConst SB_KEYPROP_EC_X = Const("keyprop:ec-x");
	public static final TBufferTypeConst SB_KEYPROP_EC_Y = Const("keyprop:ec-y");
	public static final TBufferTypeConst SB_KEYPROP_ELGAMAL_G = Const("keyprop:elgamal-g");
	public static final TBufferTypeConst SB_KEYPROP_ELGAMAL_P = Const("keyprop:elgamal-p");
	public static final TBufferTypeConst SB_KEYPROP_ELGAMAL_X = Const("keyprop:elgamal-x");
	public static final TBufferTypeConst SB_KEYPROP_ELGAMAL_Y = Const("keyprop:elgamal-y");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_A = Const("keyprop:gost-r3410-1994-a");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_C = Const("keyprop:gost-r3410-1994-c");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_D = Const("keyprop:gost-r3410-1994-d");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_P = Const("keyprop:gost-r3410-1994-p");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_Q = Const("keyprop:gost-r3410-1994-q");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_X = Const("keyprop:gost-r3410-1994-x");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_X0 = Const("keyprop:gost-r3410-1994-x0");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_1994_Y = Const("keyprop:gost-r3410-1994-y");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET = Const("keyprop:gost-r3410-digest-paramset");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET = Const("keyprop:gost-r3410-encryption-paramset");
	public static final TBufferTypeConst SB_KEYPROP_GOST_R3410_PARAMSET = Const("keyprop:gost-r3410-paramset");
	public static final TBufferTypeConst SB_KEYPROP_HASH_ALGORITHM = Const("keyprop:hash-algorithm");
	public static final TBufferTypeConst SB_KEYPROP_KEYFORMAT = Const("keyprop:keyformat");
	public static final TBufferTypeConst SB_KEYPROP_MGF_ALGORITHM = Const("keyprop:mgf-algorithm");
	public static final TBufferTypeConst SB_KEYPROP_PKCS11_ID = Const("keyprop:pkcs11-id");
	public static final TBufferTypeConst SB_KEYPROP_PKCS11_KEY_HANDLE = Const("keyprop:pkcs11-key-handle");
	public static final TBufferTypeConst SB_KEYPROP_PKCS11_SESSION_HANDLE = Const("keyprop:pkcs11-session-handle");
	public static final TBufferTypeConst SB_KEYPROP_PKCS11_SUBJECT = Const("keyprop:pkcs11-subject");
	public static final TBufferTypeConst SB_KEYPROP_RSA_D = Const("keyprop:rsa-d");
	public static final TBufferTypeConst SB_KEYPROP_RSA_E = Const("keyprop:rsa-e");
	/**
	 * These three are property names in the "keyprop:" form. The constants with the same names in
	 * SBCryptoProvBuiltInPKI hold other bytes ("pkcs#1", "oaep", "pss"), so the two sets never
	 * compare equal and one cannot be passed where the other is looked for.
	 */
	public static final TBufferTypeConst SB_KEYPROP_RSA_KEYFORMAT_OAEP = Const("keyprop:rsa-keyformat-oaep");
	public static final TBufferTypeConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = Const("keyprop:rsa-keyformat-pkcs1");
	public static final TBufferTypeConst SB_KEYPROP_RSA_KEYFORMAT_PSS = Const("keyprop:rsa-keyformat-pss");
	public static final TBufferTypeConst SB_KEYPROP_RSA_M = Const("keyprop:rsa-m");
	public static final TBufferTypeConst SB_KEYPROP_RSA_RAWKEY = Const("keyprop:rsa-rawkey");
	public static final TBufferTypeConst SB_KEYPROP_SALT_SIZE = Const("keyprop:salt-size");
	public static final TBufferTypeConst SB_KEYPROP_STRLABEL = Const("keyprop:strlabel");
	public static final TBufferTypeConst SB_KEYPROP_TRAILER_FIELD = Const("keyprop:trailer-field");
	public static final TBufferTypeConst SB_KEYPROP_WIN32_CERTCONTEXT = Const("keyprop:win32-certcontext");
	public static final TBufferTypeConst SB_KEYPROP_WIN32_CONTAINERNAME = Const("keyprop:win32-containername");
	public static final TBufferTypeConst SB_KEYPROP_WIN32_KEYEXCHANGEPIN = Const("keyprop:win32-keyexchangepin");
	public static final TBufferTypeConst SB_KEYPROP_WIN32_SIGNATUREPIN = Const("keyprop:win32-signaturepin");

	/**
	 * Turns a name string into a buffer constant. Being private, it is the only way the names in
	 * this class get made. As a static method it can be called from the field initializers above,
	 * even though it is declared after them.
	 */
	private static TBufferTypeConst Const(String Name)
	{
		// US_ASCII gives one byte per character: "keyprop:dh-g" becomes 12 bytes, 8 for "keyprop:"
		// and 4 for "dh-g". A character outside ASCII would be replaced by the encoder's
		// replacement byte, but every name here is plain ASCII, so each byte matches its
		// character.
		return TBufferTypeConst.assign(Name.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
	}
}
