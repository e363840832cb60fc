/*
 * Fixes the DSA algorithm number, key material class and default hash, and estimates the signature
 * size from the bit length of Q. EncodeSignature and DecodeSignature convert between the DER
 * signature and separate r and s buffers. Both follow a size-query pattern: when the caller's size
 * is too small, they return the needed size and write nothing. Callers therefore call once to
 * learn the size and again with a buffer that large.
 */
package ObnoRix.Base;

/**
 * DSA signing and verification (FIPS 186) through a cryptographic provider; the signature is the DER SEQUENCE of r and s, and EncodeSignature and DecodeSignature convert between the two forms.
 */
public class TElDSAPublicKeyCrypto extends TElPublicKeyCrypto
{

	/**
	 * Every constructor only forwards to Initialize. The forms without a manager pass null for it,
	 * and the casts select the overload that takes a manager and a provider.
	 */
	public TElDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElDSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElDSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElDSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElDSAPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElDSAPublicKeyCrypto()
	{
		Initialize((TElCustomCryptoProviderManager) null, (TElCustomCryptoProvider) null);
	}

	@Override
	protected void Reset()
	{
		// super.Reset runs first so that the base defaults are in place, and then FHashAlg is set
		// to 28929 as this class's default hash.
		super.Reset();
		FHashAlg = 28929;
	}

	@Override
	protected int GetAlgorithm()
	{
		return 29698;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElDSAKeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElDSAPublicKeyCrypto> cls, int Alg)
	{
		return (Alg == 29698) || IsSignatureAlgorithmSupported(cls, Alg);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElDSAPublicKeyCrypto> cls, byte[] OID)
	{
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_ALT)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1_ALT)))
			return true;
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElDSAPublicKeyCrypto> cls)
	{
		return "DSA";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElDSAPublicKeyCrypto> cls)
	{
		return "Implements DSA signing and verification";
	}

	@Override
	public boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		CheckKeyMaterial();
		// QLen is Q in whole bytes, rounded up. Each of r and s is allowed QLen plus three bytes
		// for tag, length and a possible leading zero, and four more bytes go to the SEQUENCE
		// header. A 160-bit Q gives QLen 20 and (23 << 1) + 4 = 50.
		int QLen = (((TElDSAKeyMaterial) FKeyMaterial).GetQBits() + 7) >>> 3;
		return ((QLen + 3) << 1) + 4;
	}

	/**
	 * Builds the DER signature of R and S into Sig[0] at SigIndex. A SigSize below the size
	 * needed is answered with that size and nothing written.
	 */
	public final void EncodeSignature(byte[] R, int RIndex, int RSize, byte[] S, int SIndex, int SSize, byte[][] Sig, int SigIndex, int[] SigSize)
	{
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] BlobSize = new int[] { 0 };
		// Copies are taken so that the encoder sees exactly RSize and SSize bytes from their
		// offsets.
		byte[] RV = SBUtils.CloneBuffer(R, RIndex, RSize);
		byte[] SV = SBUtils.CloneBuffer(S, SIndex, SSize);
		// This first call goes out with an empty buffer only to learn the length in BlobSize, and
		// its result is ignored. The second call, into a buffer of that length, is the one that is
		// checked.
		SBDSA.EncodeSignature(RV, SV, Blob, BlobSize);
		Blob[0] = new byte[BlobSize[0]];
		if (!SBDSA.EncodeSignature(RV, SV, Blob, BlobSize))
			throw new EElPublicKeyCryptoError("Cannot encode the signature");
		// The signature is fully encoded before the caller's size is compared, and an encoding
		// failure throws. A call made only to ask for the size can therefore also raise an error.
		if (SigSize[0] < BlobSize[0])
		{
			SigSize[0] = BlobSize[0];
			return;
		}
		// Only Sig[0] is written, starting at SigIndex, and it is not reallocated. The caller must
		// leave room for BlobSize bytes there.
		SBUtils.Move(Blob[0], 0, Sig[0], SigIndex, BlobSize[0]);
		SigSize[0] = BlobSize[0];
	}

	/**
	 * Splits a DER signature into R and S. When either size is below the value's length, both
	 * sizes are set to the lengths needed and nothing is written.
	 */
	public final void DecodeSignature(byte[] Sig, int SigIndex, int SigSize, byte[][] R, int RIndex, int[] RSize, byte[][] S, int SIndex, int[] SSize)
	{
		byte[][] RV = new byte[][] { new byte[0] };
		byte[][] SV = new byte[][] { new byte[0] };
		int[] RLen = new int[] { 0 };
		int[] SLen = new int[] { 0 };
		byte[] Blob = SBUtils.CloneBuffer(Sig, SigIndex, SigSize);
		// Uses the same two passes as EncodeSignature: learn RLen and SLen, allocate buffers of
		// those lengths, then decode again and check the result.
		SBDSA.DecodeSignature(Blob, RV, RLen, SV, SLen);
		RV[0] = new byte[RLen[0]];
		SV[0] = new byte[SLen[0]];
		if (!SBDSA.DecodeSignature(Blob, RV, RLen, SV, SLen))
			throw new EElPublicKeyCryptoError("Invalid signature");
		// Both sizes are checked together, so neither R nor S is written unless both fit.
		if ((RSize[0] < RLen[0]) || (SSize[0] < SLen[0]))
		{
			RSize[0] = RLen[0];
			SSize[0] = SLen[0];
			return;
		}
		SBUtils.Move(RV[0], 0, R[0], RIndex, RLen[0]);
		SBUtils.Move(SV[0], 0, S[0], SIndex, SLen[0]);
		RSize[0] = RLen[0];
		SSize[0] = SLen[0];
	}
}
