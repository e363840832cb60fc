/*
 * Signs and verifies with a GOST R 34.10-94 key. Input passes through AddInput to the base class.
 * SignFinal or VerifyFinal then build a TElGOSTSigner from the key properties with CreateSigner,
 * apply it to InputHash and free it. The engine offers no encryption, and EstimateOutputSize sizes
 * only detached signing and verifying.
 */
package ObnoRix.Base;

/**
 * The built-in GOST R 34.10-94 engine: signs and verifies with the P, Q, A, X and Y properties of
 * the key through TElGOSTSigner. Input that is not a hash yet is hashed with GOST R 34.11-94 (or
 * the engine's hash algorithm); the signature is s followed by r, 32 bytes each.
 */
public class TElBuiltInGOST94PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Returned by GetInputHashAlgorithm for hashing the input.
	 */
	protected int FHashAlgorithm = 28940;

	public TElBuiltInGOST94PublicKeyCrypto(byte[] OID)
	{
		super(OID);
	}

	public TElBuiltInGOST94PublicKeyCrypto(int Alg)
	{
		super(Alg);
	}

	public TElBuiltInGOST94PublicKeyCrypto()
	{
		super();
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST94PublicKeyCrypto> c, int Alg)
	{
		return Alg == 29700;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST94PublicKeyCrypto> c, byte[] OID)
	{
		return SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994));
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST94PublicKeyCrypto> c)
	{
		return "GOST R 34.10-94";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST94PublicKeyCrypto> c)
	{
		return "Implements GOST R 34.10-94 signing and verification";
	}

	public final int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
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
		return FHashAlgorithm;
	}

	@Override
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		// The key is checked by its algorithm identifier rather than its class, so any key
		// reporting 29700 passes; null clears the key.
		if ((Material != null) && (Material.SBCryptoProv$$65GetAlgorithm$public() != 29700))
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FKeyMaterial = Material;
	}

	/**
	 * A signer holding the key's parameters and its public key (and secret key, when present).
	 */
	protected final TElGOSTSigner CreateSigner()
	{
		// Each call makes a new signer that the caller must Free, as SignFinal and VerifyFinal do
		// in finally blocks.
		TElGOSTSigner Signer = new TElGOSTSigner();
		TLInt[] P = new TLInt[1];
		TLInt[] Q = new TLInt[1];
		TLInt[] A = new TLInt[1];
		SBMath.LCreate(P);
		SBMath.LCreate(Q);
		SBMath.LCreate(A);
		SBMath.FromBytes(P[0], KeyProp(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P));
		SBMath.FromBytes(Q[0], KeyProp(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q));
		SBMath.FromBytes(A[0], KeyProp(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A));
		Signer.SetParams(P[0], Q[0], A[0]);
		TLInt[] V = new TLInt[1];
		SBMath.LCreate(V);
		SBMath.FromBytes(V[0], KeyProp(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y));
		Signer.setPublicKey(V[0]);
		byte[] X = KeyProp(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X);
		// An empty X means a public-only key: the signer gets no secret key, which is enough for
		// VerifyFinal but not for signing.
		if (X.length > 0)
		{
			SBMath.FromBytes(V[0], X);
			Signer.setSecretKey(V[0]);
		}
		return Signer;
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
		// Signs only once; later calls copy the stored output again.
		if (!FFinished)
		{
			TElGOSTSigner Signer = CreateSigner();
			try
			{
				byte[] Sig = Signer.Sign(InputHash());
				WriteToOutput(Sig, 0, Sig.length);
			}
			finally
			{
				Signer.Free();
			}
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
		TElGOSTSigner Signer = CreateSigner();
		try
		{
			// 0 for a valid signature, 1 otherwise.
			return Signer.Verify(InputHash(), FDetachedSignature) ? 0 : 1;
		}
		finally
		{
			Signer.Free();
		}
	}

	@Override
	public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
	{
		// Any other operation throws, including encryption, which GetSupportsEncryption already
		// reports as unsupported.
		if ((Operation != TSBBuiltInPublicKeyOperation.pkoSignDetached) && (Operation != TSBBuiltInPublicKeyOperation.pkoVerifyDetached))
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		return 64;
	}
}
