/*
 * Runs AES as a single-block function for the modes of operation in the base class. The
 * constructors check the algorithm ID or OID before calling super and fix the block size at 16
 * bytes. The key size follows from the ID or OID: 16, 24 or 32 bytes. An ExpandKey call creates a
 * JDK cipher that is set up for one direction, and every block then passes through it one 16-byte
 * update at a time.
 */
package ObnoRix.Base;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Built-in AES (16-byte block; 16-, 24- or 32-byte key). The block function is the JDK's AES;
 * the modes of operation run in TElBuiltInSymmetricCrypto.
 */
public class TElBuiltInAESSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	protected Cipher FCipher;

	/**
	 * Checks the material before the base class stores it. The IV may be absent or 16 bytes, and
	 * the key must be 16, 24 or 32 bytes. A 20-byte key or an 8-byte IV fails here.
	 */
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		byte[] IV = Material.SBCryptoProv$$72GetIV$public();
		int Len = (IV != null) ? IV.length : 0;
		if (Len != 0 && Len != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		byte[] Value = Material.SBCryptoProv$$68GetValue$public();
		Len = (Value != null) ? Value.length : 0;
		if (Len != 16 && Len != 24 && Len != 32)
			throw new EElSymmetricCryptoError("Invalid key material");
		super.SetKeyMaterial(Material);
	}

	/**
	 * ECB with no padding turns each 16-byte update into exactly one block transform, which leaves
	 * all chaining to the base class. A key length the JDK rejects is reported as invalid key
	 * material.
	 */
	private void InitCipher(int CipherMode)
	{
		try
		{
			FCipher = Cipher.getInstance("AES/ECB/NoPadding");
			FCipher.init(CipherMode, new SecretKeySpec(FKeyMaterial.SBCryptoProv$$68GetValue$public(), "AES"));
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSymmetricCryptoError("Invalid key material");
		}
	}

	/**
	 * The direction is fixed when the cipher is created, so an encryption key expansion must come
	 * before EncryptBlock is used.
	 */
	protected void ExpandKeyForEncryption()
	{
		InitCipher(Cipher.ENCRYPT_MODE);
	}

	protected void ExpandKeyForDecryption()
	{
		InitCipher(Cipher.DECRYPT_MODE);
	}

	/**
	 * Reads 16 bytes from Buffer at Index and writes 16 bytes to OutBuffer at OutIndex. Both
	 * arrays must have room for the whole block.
	 */
	private void Transform(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		try
		{
			FCipher.update(Buffer, Index, 16, OutBuffer, OutIndex);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSymmetricCryptoError(e.getMessage());
		}
	}

	protected void EncryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		Transform(Buffer, Index, OutBuffer, OutIndex);
	}

	/**
	 * Identical to EncryptBlock: the direction comes from whichever ExpandKey call last set up
	 * FCipher.
	 */
	protected void DecryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		Transform(Buffer, Index, OutBuffer, OutIndex);
	}

	/** Key size in bytes of an AES algorithm ID or OID, 0 for anything else. */
	private static int KeySizeOf(int AlgID)
	{
		// Only three IDs are recognised, mapping to 16, 24 and 32 bytes. Any other ID gives 0,
		// which the callers read as "unsupported".
		switch (AlgID)
		{
			case 28677:
				return 16;
			case 28678:
				return 24;
			case 28679:
				return 32;
			default:
				return 0;
		}
	}

	private static int KeySizeOf(byte[] AlgOID)
	{
		if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_AES128_CBC)))
			return 16;
		if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_AES192_CBC)))
			return 24;
		if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_AES256_CBC)))
			return 32;
		return 0;
	}

	/**
	 * Runs inside the super(...) argument, so an unknown ID throws before the base constructor
	 * runs. The mode is returned unchanged.
	 */
	private static TSBBuiltInSymmetricCryptoMode CheckAlgID(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		if (KeySizeOf(AlgID) == 0)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
		return Mode;
	}

	/** The OIDs name CBC, so only the default mode and CBC are accepted with them. */
	private static TSBBuiltInSymmetricCryptoMode CheckOID(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		if (KeySizeOf(AlgOID) == 0)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
		if (Mode.fpcOrdinal() != 0 && Mode.fpcOrdinal() != 2)
			throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		// The result is always CBC, so the default mode (ordinal 0) is replaced by CBC. Any other
		// ordinal apart from 2 is rejected.
		return TSBBuiltInSymmetricCryptoMode.cmCBC;
	}

	public TElBuiltInAESSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(CheckAlgID(AlgID, Mode));
		FBlockSize = 16;
		FKeySize = KeySizeOf(AlgID);
	}

	public TElBuiltInAESSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(CheckOID(AlgOID, Mode));
		// The OID is stored as given, without a copy.
		FOID = AlgOID;
		FBlockSize = 16;
		FKeySize = KeySizeOf(AlgOID);
	}

	public TElBuiltInAESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 16;
		// With no algorithm given, the key size stays 0 here.
		FKeySize = 0;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return KeySizeOf(AlgID) != 0;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return KeySizeOf(AlgOID) != 0;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		// An unknown ID yields a key length of 0 but still a block length of 16.
		KeyLen[0] = KeySizeOf(AlgID);
		BlockLen[0] = 16;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = KeySizeOf(OID);
		BlockLen[0] = 16;
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInAESSymmetricCrypto(AlgID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInAESSymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInAESSymmetricCrypto(Mode);
	}
}
