/*
 * Performs ECDSA signing and verification for the built-in provider. Signing runs SignInit, then
 * SignUpdate for each chunk of input, then SignFinal, which builds the signature once and stores
 * it as output. Verification runs VerifyInit with the signature, then VerifyUpdate, then
 * VerifyFinal, which splits or decodes r and s before checking them against the input hash. The
 * signer and the verifier must agree on FPlainECDSA, because that flag alone chooses the signature
 * layout on both sides.
 */
package ObnoRix.Base;

/**
 * The built-in ECDSA engine: signs with the secret D and verifies with the public point (QX, QY)
 * of an elliptic curve key. Input that is not a hash yet is hashed with the engine's hash
 * algorithm, or else the key's. The signature is the DER SEQUENCE of r and s, or with PlainECDSA
 * r followed by s; verification answers 0 for a valid signature and 1 for an invalid one.
 */
public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * The value 32767 means no hash has been chosen, and GetInputHashAlgorithm then falls back to
	 * the base class's choice.
	 */
	protected int FHashAlgorithm = 32767;
	/**
	 * Selects raw r-then-s output over DER in SignFinal, VerifyFinal and EstimateOutputSize alike.
	 */
	protected boolean FPlainECDSA;

	public TElBuiltInECDSAPublicKeyCrypto(byte[] OID)
	{
		super(OID);
	}

	public TElBuiltInECDSAPublicKeyCrypto(int Alg)
	{
		super(Alg);
	}

	public TElBuiltInECDSAPublicKeyCrypto()
	{
		super();
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> c, int Alg)
	{
		return (Alg == 29701) || (Alg == 29702);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> c, byte[] OID)
	{
		return SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EC_KEY));
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> c)
	{
		return "ECDSA";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> c)
	{
		return "Implements ECDSA signing and verification";
	}

	public final int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public final boolean getPlainECDSA()
	{
		return FPlainECDSA;
	}

	public final void setPlainECDSA(boolean Value)
	{
		FPlainECDSA = Value;
	}

	@Override
	protected boolean GetSupportsEncryption()
	{
		return false;
	}

	@Override
	protected boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	protected int GetInputHashAlgorithm()
	{
		if (FHashAlgorithm == 32767)
			return super.GetInputHashAlgorithm();
		return FHashAlgorithm;
	}

	@Override
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		if ((Material != null) && !(Material instanceof TElBuiltInECCryptoKey))
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FKeyMaterial = Material;
	}

	protected final TElECDomainParameters Domain()
	{
		return ((TElBuiltInECCryptoKey) FKeyMaterial).FDomainParameters;
	}

	@Override
	public void SignInit(boolean Detached)
	{
		StartSigning(Detached);
	}

	@Override
	public void SignUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	@Override
	public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size)
	{
		// Only the first call signs; any later call just copies the output already stored by
		// WriteToOutput.
		if (!FFinished)
		{
			byte[][] R = new byte[1][];
			byte[][] S = new byte[1][];
			SBECDSA.Sign(InputHash(), KeyProp(SBCryptoProv.SB_KEYPROP_EC_D), Domain(), R, S);
			byte[] Sig;
			// The plain layout stores no lengths, and VerifyFinal splits it at the midpoint, so it
			// round-trips only when R and S are the same length.
			if (FPlainECDSA)
			{
				Sig = new byte[R[0].length + S[0].length];
				SBUtils.Move(R[0], 0, Sig, 0, R[0].length);
				SBUtils.Move(S[0], 0, Sig, R[0].length, S[0].length);
			}
			else
			{
				byte[][] Blob = new byte[][] { new byte[0] };
				int[] BlobSize = new int[] { 0 };
				// The first call only reports the encoded size; the buffer is then allocated, and
				// the second call writes into it.
				SBDSA.EncodeSignature(R[0], S[0], Blob, BlobSize);
				Blob[0] = new byte[BlobSize[0]];
				if (!SBDSA.EncodeSignature(R[0], S[0], Blob, BlobSize))
					throw new EElBuiltInCryptoProviderError("Signing failed");
				Sig = SBUtils.CloneBuffer(Blob[0], 0, BlobSize[0]);
			}
			WriteToOutput(Sig, 0, Sig.length);
			FFinished = true;
		}
		CopyOutput(Buffer, StartIndex, Size);
	}

	@Override
	public void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
	{
		StartVerifying(Detached, Signature, Index, SigSize);
	}

	@Override
	public void VerifyUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	@Override
	public int VerifyFinal()
	{
		byte[] Hash = InputHash();
		byte[] R;
		byte[] S;
		if (FPlainECDSA)
		{
			// For a 64-byte signature, r takes bytes 0 to 31 and s bytes 32 to 63; with an odd
			// length such as 65, s gets the extra byte.
			int Half = FDetachedSignature.length >>> 1;
			R = SBUtils.CloneBuffer(FDetachedSignature, 0, Half);
			S = SBUtils.CloneBuffer(FDetachedSignature, Half, FDetachedSignature.length - Half);
		}
		else
		{
			byte[][] RV = new byte[][] { new byte[0] };
			byte[][] SV = new byte[][] { new byte[0] };
			int[] RSize = new int[] { 0 };
			int[] SSize = new int[] { 0 };
			// A two-pass decode: the first call sizes the buffers, and the second fills them. A
			// failure counts as an invalid signature (1) rather than an exception.
			SBDSA.DecodeSignature(FDetachedSignature, RV, RSize, SV, SSize);
			RV[0] = new byte[RSize[0]];
			SV[0] = new byte[SSize[0]];
			if (!SBDSA.DecodeSignature(FDetachedSignature, RV, RSize, SV, SSize))
				return 1;
			R = SBUtils.CloneBuffer(RV[0], 0, RSize[0]);
			S = SBUtils.CloneBuffer(SV[0], 0, SSize[0]);
		}
		boolean Valid = SBECDSA.Verify(Hash, KeyProp(SBCryptoProv.SB_KEYPROP_EC_QX), KeyProp(SBCryptoProv.SB_KEYPROP_EC_QY), Domain(), R, S);
		return Valid ? 0 : 1;
	}

	/**
	 * Two values as long as N, in a SEQUENCE of INTEGERs unless the signature is plain.
	 */
	@Override
	public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
	{
		if ((Operation != TSBBuiltInPublicKeyOperation.pkoSignDetached) && (Operation != TSBBuiltInPublicKeyOperation.pkoVerifyDetached))
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		// Rounds the subgroup bits up to whole bytes: 256 bits gives 32, and 521 bits gives 66.
		int NLen = (Domain().GetSubgroupBits() + 7) >>> 3;
		// Each DER INTEGER takes up to NLen plus 3 bytes (tag, length and sign byte), and up to 4
		// more are allowed for the SEQUENCE header. With NLen = 32, plain gives 64 and DER gives
		// (32 + 3) * 2 + 4 = 74.
		return FPlainECDSA ? (NLen << 1) : ((NLen + 3) << 1) + 4;
	}
}
