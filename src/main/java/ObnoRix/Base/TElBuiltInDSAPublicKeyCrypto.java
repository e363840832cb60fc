package ObnoRix.Base;

/**
 * The built-in DSA engine: signs and verifies over the P, Q, G, X and Y properties of the key.
 * Input that is not a hash yet is hashed with the key's hash algorithm (chosen by the size of Q).
 * The signature is the DER SEQUENCE of r and s; verification answers 0 for a valid signature and
 * 1 for an invalid one.
 */
public class TElBuiltInDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{

	public TElBuiltInDSAPublicKeyCrypto(byte[] OID)
	{
		super(OID);
	}

	public TElBuiltInDSAPublicKeyCrypto(int Alg)
	{
		super(Alg);
	}

	public TElBuiltInDSAPublicKeyCrypto()
	{
		super();
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> c, int Alg)
	{
		return Alg == 29698;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> c, byte[] OID)
	{
		return SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA));
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> c)
	{
		return "DSA";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> c)
	{
		return "Implements DSA signing and verification";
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
		if ((Material != null) && (Material.SBCryptoProv$$65GetAlgorithm$public() != 29698))
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FKeyMaterial = Material;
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

	/**
	 * Signs once; the signature is kept in the output and copied into Buffer when it is not empty.
	 */
	@Override
	public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size)
	{
		if (!FFinished)
		{
			byte[] Hash = InputHash();
			byte[] Q = KeyProp(SBCryptoProv.SB_KEYPROP_DSA_Q);
			byte[][] R = new byte[][] { new byte[Q.length] };
			byte[][] S = new byte[][] { new byte[Q.length] };
			int[] RSize = new int[] { Q.length };
			int[] SSize = new int[] { Q.length };
			boolean Signed;
			TElBuiltInDSACryptoKey Key = (FKeyMaterial instanceof TElBuiltInDSACryptoKey) ? (TElBuiltInDSACryptoKey) FKeyMaterial : null;
			if ((Key != null) && (Key.FToken != null))
			{
				// the key was prepared for signing: the async calculator finishes the signature
				TLInt[] X = new TLInt[1];
				TLInt[] LR = new TLInt[1];
				TLInt[] LS = new TLInt[1];
				SBMath.LCreate(X);
				SBMath.LCreate(LR);
				SBMath.LCreate(LS);
				try
				{
					byte[] XV = KeyProp(SBCryptoProv.SB_KEYPROP_DSA_X);
					SBUtils.PointerToLInt(X, XV, XV.length);
					try
					{
						SBPKIAsync.GetGlobalAsyncCalculator().EndDSASigning(Key.FToken, X[0], Hash, 0, Hash.length, LR[0], LS[0]);
					}
					finally
					{
						if (Key.FReleaseToken)
						{
							Object[] TokenCell = new Object[] { Key.FToken };
							SBUtils.FreeAndNil(TokenCell);
							Key.FToken = (TElPublicKeyComputationToken) TokenCell[0];
						}
					}
					byte[][] Tmp = new byte[1][];
					SBCryptoProvBuiltInPKI.LIntToByteArray(LR[0], Tmp);
					R[0] = Tmp[0];
					SBCryptoProvBuiltInPKI.LIntToByteArray(LS[0], Tmp);
					S[0] = Tmp[0];
					RSize[0] = R[0].length;
					SSize[0] = S[0].length;
					Signed = true;
				}
				finally
				{
					SBMath.LDestroy(X);
					SBMath.LDestroy(LR);
					SBMath.LDestroy(LS);
				}
			}
			else
			{
				byte[] P = KeyProp(SBCryptoProv.SB_KEYPROP_DSA_P);
				byte[] G = KeyProp(SBCryptoProv.SB_KEYPROP_DSA_G);
				byte[] X = KeyProp(SBCryptoProv.SB_KEYPROP_DSA_X);
				Signed = SBDSA.SignEx(Hash, Hash.length, P, P.length, Q, Q.length, G, G.length, X, X.length, R, RSize, S, SSize);
			}
			if (!Signed)
				throw new EElBuiltInCryptoProviderError("Signing failed");
			byte[][] Sig = new byte[][] { new byte[0] };
			int[] SigSize = new int[] { 0 };
			byte[] RV = SBUtils.CloneBuffer(R[0], 0, RSize[0]);
			byte[] SV = SBUtils.CloneBuffer(S[0], 0, SSize[0]);
			SBDSA.EncodeSignature(RV, SV, Sig, SigSize);
			Sig[0] = new byte[SigSize[0]];
			if (!SBDSA.EncodeSignature(RV, SV, Sig, SigSize))
				throw new EElBuiltInCryptoProviderError("Signing failed");
			WriteToOutput(Sig[0], 0, SigSize[0]);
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
		byte[][] R = new byte[][] { new byte[0] };
		byte[][] S = new byte[][] { new byte[0] };
		int[] RSize = new int[] { 0 };
		int[] SSize = new int[] { 0 };
		SBDSA.DecodeSignature(FDetachedSignature, R, RSize, S, SSize);
		R[0] = new byte[RSize[0]];
		S[0] = new byte[SSize[0]];
		if (!SBDSA.DecodeSignature(FDetachedSignature, R, RSize, S, SSize))
			return 1;
		boolean Valid = SBDSA.ValidateSignature(Hash, KeyProp(SBCryptoProv.SB_KEYPROP_DSA_P), KeyProp(SBCryptoProv.SB_KEYPROP_DSA_Q), KeyProp(SBCryptoProv.SB_KEYPROP_DSA_G), KeyProp(SBCryptoProv.SB_KEYPROP_DSA_Y), SBUtils.CloneBuffer(R[0], 0, RSize[0]), SBUtils.CloneBuffer(S[0], 0, SSize[0]));
		return Valid ? 0 : 1;
	}

	/**
	 * A signature takes at most two INTEGERs as long as Q plus a sign byte each, within a
	 * SEQUENCE; only detached signing and verifying are supported.
	 */
	@Override
	public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
	{
		if ((Operation != TSBBuiltInPublicKeyOperation.pkoSignDetached) && (Operation != TSBBuiltInPublicKeyOperation.pkoVerifyDetached))
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		int QLen = SBCryptoProvBuiltInPKI.TrimParam(KeyProp(SBCryptoProv.SB_KEYPROP_DSA_Q)).length;
		return ((QLen + 3) << 1) + 4;
	}
}
