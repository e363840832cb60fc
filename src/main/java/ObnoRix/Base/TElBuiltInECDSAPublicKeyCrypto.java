package ObnoRix.Base;

/**
 * The built-in ECDSA engine: signs with the secret D and verifies with the public point (QX, QY)
 * of an elliptic curve key. Input that is not a hash yet is hashed with the engine's hash
 * algorithm, or else the key's. The signature is the DER SEQUENCE of r and s, or with PlainECDSA
 * r followed by s; verification answers 0 for a valid signature and 1 for an invalid one.
 */
public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	protected byte[] FSpool = new byte[0];
	protected byte[] FSignature = new byte[0];
	protected TElBuiltInHashFunction FHashFunction;
	protected int FHashAlgorithm = 32767;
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

	protected final byte[] KeyProp(TBufferTypeConst PropID)
	{
		return FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(PropID), SBUtils.EmptyBuffer());
	}

	protected final void StartInput()
	{
		FSpool = new byte[0];
		FHashFunction = null;
		if (!FInputIsHash)
		{
			int Alg = FHashAlgorithm;
			if (Alg == 32767)
				Alg = SBConstants.GetHashAlgorithmByOID(KeyProp(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM));
			FHashFunction = new TElBuiltInHashFunction(Alg, null, null);
		}
	}

	protected final void AddInput(byte[] Buffer, int Index, int Size)
	{
		if (FHashFunction != null)
			FHashFunction.Update(Buffer, Index, Size);
		else
		{
			byte[] Spool = new byte[FSpool.length + Size];
			SBUtils.Move(FSpool, 0, Spool, 0, FSpool.length);
			SBUtils.Move(Buffer, Index, Spool, FSpool.length, Size);
			FSpool = Spool;
		}
	}

	protected final byte[] InputHash()
	{
		if (FHashFunction == null)
			return FSpool;
		byte[] Hash = FHashFunction.Finish();
		FHashFunction = null;
		return Hash;
	}

	@Override
	public void SignInit(boolean Detached)
	{
		if ((FKeyMaterial == null) || !FKeyMaterial.SBCryptoProv$$50GetIsSecret$public())
			throw new EElBuiltInCryptoProviderError("Bad key material");
		if (!Detached)
			throw new EElBuiltInCryptoProviderError("Only detached signing supported");
		StartInput();
	}

	@Override
	public void SignUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	@Override
	public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size)
	{
		if (!FFinished)
		{
			byte[][] R = new byte[1][];
			byte[][] S = new byte[1][];
			SBECDSA.Sign(InputHash(), KeyProp(SBCryptoProv.SB_KEYPROP_EC_D), Domain(), R, S);
			byte[] Sig;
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
				SBDSA.EncodeSignature(R[0], S[0], Blob, BlobSize);
				Blob[0] = new byte[BlobSize[0]];
				if (!SBDSA.EncodeSignature(R[0], S[0], Blob, BlobSize))
					throw new EElBuiltInCryptoProviderError("Signing failed");
				Sig = SBUtils.CloneBuffer(Blob[0], 0, BlobSize[0]);
			}
			WriteToOutput(Sig, 0, Sig.length);
			FFinished = true;
		}
		if (!FOutputIsStream)
		{
			int Len = (FOutput != null) ? FOutput.length : 0;
			if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
			{
				if (Len > Size[0])
					throw new EElBuiltInCryptoProviderError("Buffer too small");
				SBUtils.Move(FOutput, 0, Buffer[0], StartIndex, Len);
			}
			Size[0] = Len;
		}
	}

	@Override
	public void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
	{
		if ((FKeyMaterial == null) || !FKeyMaterial.SBCryptoProv$$47GetIsPublic$public())
			throw new EElBuiltInCryptoProviderError("Bad key material");
		if (!Detached)
			throw new EElBuiltInCryptoProviderError("Only detached signing supported");
		FSignature = SBUtils.CloneBuffer(Signature, Index, SigSize);
		StartInput();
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
			int Half = FSignature.length >>> 1;
			R = SBUtils.CloneBuffer(FSignature, 0, Half);
			S = SBUtils.CloneBuffer(FSignature, Half, FSignature.length - Half);
		}
		else
		{
			byte[][] RV = new byte[][] { new byte[0] };
			byte[][] SV = new byte[][] { new byte[0] };
			int[] RSize = new int[] { 0 };
			int[] SSize = new int[] { 0 };
			SBDSA.DecodeSignature(FSignature, RV, RSize, SV, SSize);
			RV[0] = new byte[RSize[0]];
			SV[0] = new byte[SSize[0]];
			if (!SBDSA.DecodeSignature(FSignature, RV, RSize, SV, SSize))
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
		int NLen = (Domain().GetSubgroupBits() + 7) >>> 3;
		return FPlainECDSA ? (NLen << 1) : ((NLen + 3) << 1) + 4;
	}
}
