/*
 * Adapts Bouncy Castle's SEEDEngine to the built-in cipher framework. Each constructor passes
 * TElBuiltInEngineSymmetricCrypto an engine factory, the number 16 and the allowed key lengths.
 * The class methods answer the reflective queries of TElBuiltInSymmetricCrypto for the single ID
 * 28694 and reject every OID.
 */
package ObnoRix.Base;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * Built-in SEED (RFC 4269; 16-byte block, Bouncy Castle's SEEDEngine); the engine and the key checks
 * run in TElBuiltInEngineSymmetricCrypto.
 */
public class TElBuiltInSEEDSymmetricCrypto extends TElBuiltInEngineSymmetricCrypto
{
	/**
	 * The only key length allowed, 16 bytes.
	 */
	private static final int[] KEY_LENGTHS = new int[] { 16 };

	public TElBuiltInSEEDSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode, SEEDEngine::new, 16, KEY_LENGTHS);
		// Java runs the super call first, so the engine base is already set up when a wrong ID is
		// refused.
		if (AlgID != 28694)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
	}

	/** No OID names this cipher, so every OID is refused. */
	public TElBuiltInSEEDSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode, SEEDEngine::new, 16, KEY_LENGTHS);
		throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
	}

	/**
	 * No ID is given, so nothing is checked.
	 */
	public TElBuiltInSEEDSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode, SEEDEngine::new, 16, KEY_LENGTHS);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return AlgID == 28694;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return false;
	}

	/**
	 * A 16-byte key and a 16-byte block whatever the ID.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 16;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 0;
		BlockLen[0] = 0;
	}

	/**
	 * Reached by reflection from TElBuiltInSymmetricCrypto.Create; this one throws for any ID but
	 * 28694.
	 */
	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSEEDSymmetricCrypto(AlgID, Mode);
	}

	/**
	 * Always throws, because the OID constructor does.
	 */
	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSEEDSymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSEEDSymmetricCrypto(Mode);
	}
}
