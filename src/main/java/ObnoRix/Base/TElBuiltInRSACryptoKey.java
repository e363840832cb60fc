/*
 * Holds an RSA key for the built-in provider as modulus, exponents and, for a secret key, the
 * PKCS#1 blob. Each import decodes with SBRSA in two passes, first for sizes and then into buffers
 * of those sizes. It then resets the key and stores the decoded values. Generate produces a blob
 * and imports it as a secret key. Exports answer a short Size with the needed length and write
 * nothing. Key properties expose M, E and D read-only and keep the format, hash, MGF, salt,
 * trailer and label settings as raw bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The built-in provider's RSA key. The public part is imported and exported as a
 * SubjectPublicKeyInfo (or a bare SEQUENCE of modulus and exponent), the secret part as a PKCS#1
 * RSAPrivateKey blob, which SBRSA signs and decrypts with. The PSS and OAEP settings of the key
 * are kept as key properties.
 */
public class TElBuiltInRSACryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Modulus, public exponent and private exponent as SBRSA decodes them; FD stays empty for a
	 * public-only key.
	 */
	protected byte[] FM = new byte[0];
	protected byte[] FE = new byte[0];
	protected byte[] FD = new byte[0];
	/**
	 * The secret blob as imported, checked by GetIsValid and written by ExportSecret.
	 */
	protected byte[] FKeyBlob = new byte[0];
	protected boolean FPublicKey;
	protected boolean FSecretKey;
	/**
	 * Reset sets the PKCS#1 format, ImportPublic switches it to PSS or OAEP by the algorithm OID,
	 * and ImportSecret keeps whatever was set.
	 */
	protected byte[] FKeyFormat = new byte[0];
	protected byte[] FHashAlgorithm = new byte[0];
	protected byte[] FMGFAlgorithm = new byte[0];
	protected byte[] FSaltSize = new byte[0];
	protected byte[] FTrailerField = new byte[0];
	protected byte[] FStrLabel = new byte[0];
	/**
	 * Passed to SBRSA.EncodePublicKey when exporting the public key.
	 */
	protected boolean FRawKey;

	public TElBuiltInRSACryptoKey(TElCustomCryptoProvider CryptoProvider)
	{
		super(CryptoProvider);
		Reset();
	}

	@Override
	protected boolean GetIsPublic()
	{
		return FPublicKey;
	}

	@Override
	protected boolean GetIsSecret()
	{
		return FSecretKey;
	}

	@Override
	protected boolean GetIsExportable()
	{
		return true;
	}

	@Override
	protected boolean GetIsPersistent()
	{
		return false;
	}

	@Override
	protected boolean GetIsValid()
	{
		// A secret key is valid only if SBRSA accepts its blob; a public-only key is valid
		// whenever one is loaded.
		if (FSecretKey)
			return SBRSA.IsValidKey(FKeyBlob);
		return FPublicKey;
	}

	/**
	 * The bit length of the modulus, e.g. 2048 for a 256-byte modulus with its top bit set.
	 */
	@Override
	protected int GetBits()
	{
		byte[] M = SBCryptoProvBuiltInPKI.TrimParam(FM);
		if (M.length == 0)
			return 0;
		int Top = M[0] & 0xff;
		// Each byte after the first gives 8 bits, and the loop adds one per significant bit of the
		// first byte: a 256-byte modulus with top byte 0x80 gives 2040 + 8 = 2048, and with top
		// byte 0x01 gives 2041.
		int Bits = (M.length - 1) << 3;
		while (Top != 0)
		{
			Bits++;
			Top >>>= 1;
		}
		return Bits;
	}

	@Override
	protected int GetAlgorithm()
	{
		return 29697;
	}

	@Override
	protected TElCustomCryptoKeyStorage GetKeyStorage()
	{
		// No storage, matching GetIsPersistent returning false.
		return null;
	}

	@Override
	public void Reset()
	{
		super.Reset();
		FM = new byte[0];
		FE = new byte[0];
		FD = new byte[0];
		FKeyBlob = new byte[0];
		FPublicKey = false;
		FSecretKey = false;
		FKeyFormat = TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
		FHashAlgorithm = new byte[0];
		FMGFAlgorithm = new byte[0];
		FSaltSize = new byte[0];
		FTrailerField = new byte[0];
		FStrLabel = new byte[0];
		FRawKey = false;
	}

	@Override
	public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		byte[][] M = new byte[][] { new byte[0] };
		byte[][] E = new byte[][] { new byte[0] };
		byte[][] D = new byte[][] { new byte[0] };
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] MSize = new int[] { 0 };
		int[] ESize = new int[] { 0 };
		int[] DSize = new int[] { 0 };
		int[] BlobSize = new int[] { 0 };
		// the first call reports the sizes, the second generates
		SBRSA.Generate(Bits, M, MSize, E, ESize, D, DSize, Blob, BlobSize, new TSBMathProgressFunc(), null);
		// Buffers sized by the first pass.
		M[0] = new byte[MSize[0]];
		E[0] = new byte[ESize[0]];
		D[0] = new byte[DSize[0]];
		Blob[0] = new byte[BlobSize[0]];
		if (!SBRSA.Generate(Bits, M, MSize, E, ESize, D, DSize, Blob, BlobSize, new TSBMathProgressFunc(), null))
			throw new EElCryptoKeyError("Key generation failed");
		// Only the blob is used; ImportSecret decodes M, E and D from it again, so a generated key
		// goes through the same checks as an imported one.
		ImportSecret(Blob[0], 0, BlobSize[0], Params);
	}

	/**
	 * Takes a SubjectPublicKeyInfo with the rsaEncryption (or an RSA-PSS or RSA-OAEP) algorithm,
	 * or the bare SEQUENCE of modulus and exponent.
	 */
	@Override
	public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		byte[] Blob = SBUtils.CloneBuffer(Buffer, StartIndex, Size);
		byte[][] M = new byte[][] { new byte[0] };
		byte[][] E = new byte[][] { new byte[0] };
		byte[][] AlgID = new byte[][] { new byte[0] };
		int[] MSize = new int[] { 0 };
		int[] ESize = new int[] { 0 };
		boolean InnerValuesOnly = false;
		// First read as a SubjectPublicKeyInfo; a zero modulus or exponent size means that form
		// did not match, and the bare SEQUENCE form is tried.
		SBRSA.DecodePublicKey(Blob, M, MSize, E, ESize, AlgID, false);
		if ((MSize[0] == 0) || (ESize[0] == 0))
		{
			InnerValuesOnly = true;
			SBRSA.DecodePublicKey(Blob, M, MSize, E, ESize, AlgID, true);
		}
		M[0] = new byte[MSize[0]];
		E[0] = new byte[ESize[0]];
		// The third pass fills the buffers in whichever form matched; a zero modulus size here
		// means neither form decoded.
		if ((MSize[0] == 0) || !SBRSA.DecodePublicKey(Blob, M, MSize, E, ESize, AlgID, InnerValuesOnly))
			throw new EElCryptoKeyError("Invalid public key");
		// Reset clears any secret part and the PSS/OAEP settings, so importing a public key over a
		// secret key leaves a public-only key with the PKCS#1 format unless the OID says
		// otherwise.
		Reset();
		FM = SBUtils.CloneBuffer(M[0], 0, MSize[0]);
		FE = SBUtils.CloneBuffer(E[0], 0, ESize[0]);
		FPublicKey = true;
		if (SBUtils.CompareContent(AlgID[0], TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS)))
			FKeyFormat = TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS);
		else if (SBUtils.CompareContent(AlgID[0], TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP)))
			FKeyFormat = TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP);
	}

	/**
	 * Takes a PKCS#1 RSAPrivateKey blob.
	 */
	@Override
	public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		byte[] Blob = SBUtils.CloneBuffer(Buffer, StartIndex, Size);
		byte[][] M = new byte[][] { new byte[0] };
		byte[][] E = new byte[][] { new byte[0] };
		byte[][] D = new byte[][] { new byte[0] };
		int[] MSize = new int[] { 0 };
		int[] ESize = new int[] { 0 };
		int[] DSize = new int[] { 0 };
		SBRSA.DecodePrivateKey(Blob, M, MSize, E, ESize, D, DSize);
		M[0] = new byte[MSize[0]];
		E[0] = new byte[ESize[0]];
		D[0] = new byte[DSize[0]];
		if ((MSize[0] == 0) || !SBRSA.DecodePrivateKey(Blob, M, MSize, E, ESize, D, DSize))
			throw new EElCryptoKeyError("Invalid secret key");
		// The key format survives a secret import, while Reset clears the other settings.
		byte[] KeyFormat = FKeyFormat;
		Reset();
		FKeyFormat = KeyFormat;
		FM = SBUtils.CloneBuffer(M[0], 0, MSize[0]);
		FE = SBUtils.CloneBuffer(E[0], 0, ESize[0]);
		FD = SBUtils.CloneBuffer(D[0], 0, DSize[0]);
		FKeyBlob = Blob;
		FPublicKey = true;
		FSecretKey = true;
	}

	/**
	 * Writes the SubjectPublicKeyInfo; a size below the one needed is answered with that size.
	 */
	@Override
	public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		if (!FPublicKey)
			throw new EElCryptoKeyError("Public key not found");
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] BlobSize = new int[] { 0 };
		// The algorithm is always rsaEncryption, whatever FKeyFormat holds.
		byte[] AlgID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
		SBRSA.EncodePublicKey(FM, FE, AlgID, Blob, BlobSize, FRawKey);
		Blob[0] = new byte[BlobSize[0]];
		if (!SBRSA.EncodePublicKey(FM, FE, AlgID, Blob, BlobSize, FRawKey))
			throw new EElCryptoKeyError("Cannot encode the public key");
		// A Size of 0 returns the needed length; the next call encodes again and copies the
		// result.
		if (Size[0] < BlobSize[0])
		{
			Size[0] = BlobSize[0];
			return;
		}
		SBUtils.Move(Blob[0], 0, Buffer[0], StartIndex, BlobSize[0]);
		Size[0] = BlobSize[0];
	}

	@Override
	public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		// No secret check: a public-only key has an empty blob, so this writes nothing and reports
		// 0.
		if (Size[0] < FKeyBlob.length)
		{
			Size[0] = FKeyBlob.length;
			return;
		}
		SBUtils.Move(FKeyBlob, 0, Buffer[0], StartIndex, FKeyBlob.length);
		Size[0] = FKeyBlob.length;
	}

	@Override
	public TElCustomCryptoKey Clone(TElCPParameters Params)
	{
		TElBuiltInRSACryptoKey Res = new TElBuiltInRSACryptoKey(FCryptoProvider);
		// The arrays are shared with the copy; this class only ever replaces them and never writes
		// into them.
		Res.FM = FM;
		Res.FE = FE;
		Res.FD = FD;
		Res.FKeyBlob = FKeyBlob;
		Res.FPublicKey = FPublicKey;
		Res.FSecretKey = FSecretKey;
		Res.FKeyFormat = FKeyFormat;
		Res.FHashAlgorithm = FHashAlgorithm;
		Res.FMGFAlgorithm = FMGFAlgorithm;
		Res.FSaltSize = FSaltSize;
		Res.FTrailerField = FTrailerField;
		Res.FStrLabel = FStrLabel;
		Res.FRawKey = FRawKey;
		return Res;
	}

	@Override
	public TElCustomCryptoKey ClonePublic(TElCPParameters Params)
	{
		TElBuiltInRSACryptoKey Res = (TElBuiltInRSACryptoKey) Clone(Params);
		// Drops the secret part from the copy, leaving the modulus, exponent and settings.
		Res.FD = new byte[0];
		Res.FKeyBlob = new byte[0];
		Res.FSecretKey = false;
		return Res;
	}

	@Override
	public void ClearPublic()
	{
		// Reset clears the secret part as well, so the key ends up empty.
		Reset();
	}

	@Override
	public void ClearSecret()
	{
		// The modulus and exponent stay, so the key remains public.
		FD = new byte[0];
		FKeyBlob = new byte[0];
		FSecretKey = false;
	}

	@Override
	public byte[] GetKeyProp(byte[] PropID, byte[] Default)
	{
		// M, E, D, RawKey and KeyFormat are returned even when empty; only the settings below fall
		// back to Default.
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M)))
			return FM;
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E)))
			return FE;
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D)))
			return FD;
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
			return SBCryptoProvUtils.GetBufferFromBool(FRawKey);
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
			return FKeyFormat;
		byte[] Value = null;
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			Value = FHashAlgorithm;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)))
			Value = FMGFAlgorithm;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
			Value = FSaltSize;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
			Value = FTrailerField;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL)))
			Value = FStrLabel;
		// an unset or unknown property gives the default
		if ((Value == null) || (Value.length == 0))
			return Default;
		return Value;
	}

	@Override
	public void SetKeyProp(byte[] PropID, byte[] Value)
	{
		// Unknown property IDs are ignored without error.
		byte[] V = SBUtils.CloneArray(Value);
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
			FRawKey = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
			FKeyFormat = V;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			FHashAlgorithm = V;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)))
			FMGFAlgorithm = V;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
			FSaltSize = V;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
			FTrailerField = V;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL)))
			FStrLabel = V;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M)) || SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E)) || SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D)))
			throw new EElBuiltInCryptoProviderError("Cannot modify read-only property");
	}

	/**
	 * Keys are equal when modulus and exponent match and, unless PublicOnly, the private exponent
	 * too.
	 */
	@Override
	public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		if (!(Source instanceof TElBuiltInRSACryptoKey))
			return false;
		TElBuiltInRSACryptoKey Key = (TElBuiltInRSACryptoKey) Source;
		// Values go through TrimParam before comparing, as in GetBits; the format and other
		// settings are not compared.
		boolean Result = SBUtils.CompareContent(SBCryptoProvBuiltInPKI.TrimParam(FM), SBCryptoProvBuiltInPKI.TrimParam(Key.FM)) && SBUtils.CompareContent(SBCryptoProvBuiltInPKI.TrimParam(FE), SBCryptoProvBuiltInPKI.TrimParam(Key.FE));
		// Two public-only keys with equal modulus and exponent also match here, because both FD
		// are empty.
		if (Result && !PublicOnly)
			Result = SBUtils.CompareContent(SBCryptoProvBuiltInPKI.TrimParam(FD), SBCryptoProvBuiltInPKI.TrimParam(Key.FD));
		return Result;
	}
}
