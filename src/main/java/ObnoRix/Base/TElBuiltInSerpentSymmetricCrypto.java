/*
 * Adapts Bouncy Castle's SerpentEngine to the built-in cipher framework. Each constructor passes
 * TElBuiltInEngineSymmetricCrypto an engine factory, the number 32 and the allowed key lengths.
 * The class methods answer the reflective queries of TElBuiltInSymmetricCrypto for the single ID
 * 28693 and reject every OID.
 */
package ObnoRix.Base;

import org.bouncycastle.crypto.engines.SerpentEngine;

/**
 * Built-in Serpent (16-byte block, Bouncy Castle's SerpentEngine); the engine and the key checks run in
 * TElBuiltInEngineSymmetricCrypto.
 */
public class TElBuiltInSerpentSymmetricCrypto extends TElBuiltInEngineSymmetricCrypto
{
	/**
	 * Allowed key lengths in bytes; the default key length reported below is the largest, 32.
	 */
	private static final int[] KEY_LENGTHS = new int[] { 16, 24, 32 };

	public TElBuiltInSerpentSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// Java runs the super call first, so the engine base is already set up when any ID but
		// 28693 is refused.
		super(Mode, SerpentEngine::new, 32, KEY_LENGTHS);
		if (AlgID != 28693)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
	}

	/** No OID names this cipher, so every OID is refused. */
	public TElBuiltInSerpentSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode, SerpentEngine::new, 32, KEY_LENGTHS);
		throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
	}

	/**
	 * No ID is given, so nothing is checked.
	 */
	public TElBuiltInSerpentSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode, SerpentEngine::new, 32, KEY_LENGTHS);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return AlgID == 28693;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return false;
	}

	/**
	 * A 32-byte key and a 16-byte block whatever the ID.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 32;
		BlockLen[0] = 16;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 0;
		BlockLen[0] = 0;
	}

	/**
	 * Reached by reflection from TElBuiltInSymmetricCrypto.Create; this one throws for any ID but
	 * 28693.
	 */
	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSerpentSymmetricCrypto(AlgID, Mode);
	}

	/**
	 * Always throws, because the OID constructor does.
	 */
	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSerpentSymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSerpentSymmetricCrypto(Mode);
	}
}
