package ObnoRix.Base;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Built-in SEED (RFC 4269) (16-byte block). The block function is Bouncy Castle's SEEDEngine; the modes of
 * operation run in TElBuiltInSymmetricCrypto.
 */
public class TElBuiltInSEEDSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	protected BlockCipher FEngine;

	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		byte[] IV = Material.SBCryptoProv$$72GetIV$public();
		int Len = (IV != null) ? IV.length : 0;
		if (Len != 0 && Len != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		byte[] Value = Material.SBCryptoProv$$68GetValue$public();
		Len = (Value != null) ? Value.length : 0;
		if (Len != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		super.SetKeyMaterial(Material);
	}

	private void InitEngine(boolean Encryption)
	{
		FEngine = new SEEDEngine();
		FEngine.init(Encryption, new KeyParameter(FKeyMaterial.SBCryptoProv$$68GetValue$public()));
	}

	protected void ExpandKeyForEncryption()
	{
		InitEngine(true);
	}

	protected void ExpandKeyForDecryption()
	{
		InitEngine(false);
	}

	protected void EncryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		FEngine.processBlock(Buffer, Index, OutBuffer, OutIndex);
	}

	protected void DecryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		FEngine.processBlock(Buffer, Index, OutBuffer, OutIndex);
	}

	public TElBuiltInSEEDSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		if (AlgID != 28694)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
		FBlockSize = 16;
		FKeySize = 16;
	}

	/** No OID names this cipher, so every OID is refused. */
	public TElBuiltInSEEDSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
	}

	public TElBuiltInSEEDSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 16;
		FKeySize = 16;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return AlgID == 28694;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return false;
	}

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

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSEEDSymmetricCrypto(AlgID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSEEDSymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInSEEDSymmetricCrypto(Mode);
	}
}
