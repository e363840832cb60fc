/*
 * Answers support queries for numeric algorithm identifiers and OIDs, creates the matching
 * built-in key classes, and runs encrypt, decrypt, sign, verify and hash operations through
 * contexts. Each OID form resolves the OID with GetAlgorithmByOID and then delegates to the
 * numeric form. Each Init method builds a context and frees it before throwing when its type does
 * not fit the operation. Each Update and Final call first checks, through CheckContext, that the
 * context came from this very instance and is in the matching operation. The context's FSpool is
 * null until a public-key final step runs, then holds the engine's output, so later final calls
 * copy the same bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The built-in provider: keys are TElBuiltIn*CryptoKey objects, and every operation runs in a
 * TElBuiltInCryptoContext around one built-in engine (symmetric cipher, public-key engine or hash
 * function).
 *
 * Public-key contexts produce their output at the final call. Their update calls answer a size
 * query (an output size below the context's estimate, and at least one byte) with that size and
 * feed nothing, so the caller's query-then-call pattern passes each input to the engine once; the
 * real update writes nothing. The final result is computed once per context and copied out on each call.
 */
public class TElBuiltInCryptoProvider extends TElCustomCryptoProvider
{
	/**
	 * The algorithm identifiers that stand for "any symmetric cipher" and "any MAC" when a key is
	 * created before its algorithm is known.
	 */
	static final int SB_ALGORITHM_CNT_SYMMETRIC = 28706;
	static final int SB_ALGORITHM_HMAC = 29448;

	public TElBuiltInCryptoProvider()
	{
		super();
	}

	public TElBuiltInCryptoProvider(TElCustomCryptoProviderOptions Options)
	{
		super(Options);
	}

	@Override
	public TElCustomCryptoProvider GetDefaultInstance()
	{
		return SBCryptoProvBuiltIn.BuiltInCryptoProvider();
	}

	public final TElBuiltInSymmetricCryptoFactory CreateSymmetricCryptoFactory()
	{
		// A new factory is made on each call, and every caller in this class frees it in a finally
		// block.
		return new TElBuiltInSymmetricCryptoFactory();
	}

	protected static boolean IsPublicKeyAlgorithmSupported(int Algorithm)
	{
		// These nine identifiers are the same set that CreateKey maps to its public-key key
		// classes.
		switch (Algorithm)
		{
			case 29697: // RSA
			case 29698: // DSA
			case 29699: // Elgamal
			case 29700: // GOST R 34.10-1994
			case 29701: // EC
			case 29702: // ECDSA
			case 29703: // DH
			case 29705: // ECDH
			case 29706: // GOST R 34.10-2001
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean IsAlgorithmSupported(int Algorithm, int Mode)
	{
		// No branch of this method reads Mode. The two placeholder identifiers count as supported,
		// so CreateKey can make a key before its concrete algorithm is set.
		if ((Algorithm == SB_ALGORITHM_CNT_SYMMETRIC) || (Algorithm == SB_ALGORITHM_HMAC))
			return true;
		if (SBConstants.IsSymmetricKeyAlgorithm(Algorithm))
		{
			// The factory is freed in finally even when IsAlgorithmSupported throws, and the
			// result is returned after that cleanup.
			TElBuiltInSymmetricCryptoFactory Factory = CreateSymmetricCryptoFactory();
			try
			{
				return Factory.IsAlgorithmSupported(Algorithm);
			}
			finally
			{
				Factory.Free();
			}
		}
		if (SBConstants.IsPublicKeyAlgorithm(Algorithm))
			return IsPublicKeyAlgorithmSupported(Algorithm);
		if (SBConstants.IsHashAlgorithm(Algorithm) || SBConstants.IsMACAlgorithm(Algorithm))
			return TElBuiltInHashFunction.IsAlgorithmSupported(Algorithm);
		return false;
	}

	@Override
	public boolean IsAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
	{
		int Alg = SBConstants.GetAlgorithmByOID(AlgOID, true);
		// An OID that does not resolve comes back as 32767, which is reported as unsupported
		// instead of being passed on.
		if (Alg == 32767)
			return false;
		return IsAlgorithmSupported(Alg, Mode);
	}

	/**
	 * A key-driven operation needs a key of this provider (or none yet); an operation on the secret
	 * part needs a key that holds it. Each algorithm class supports its own operations.
	 */
	@Override
	public boolean IsOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
	{
		// Only operation 10 is accepted among the algorithm-independent operations, and it is
		// accepted before Algorithm is looked at.
		if (SBCryptoProvUtils.IsAlgorithmIndependentOperation(Operation))
			return Operation == 10;
		if (!IsAlgorithmSupported(Algorithm, Mode))
			return false;
		// The key checks run only when a key is given, so a null key passes them. A key whose
		// provider is not a built-in provider makes every key-driven operation unsupported.
		if (SBCryptoProvUtils.IsKeyDrivenOperation(Operation) && (Key != null))
		{
			if (!(Key.TElCustomCryptoKey$CryptoProvider$public$getter$80() instanceof TElBuiltInCryptoProvider))
				return false;
			if (SBCryptoProvUtils.IsSecretKeyOperation(Operation) && !Key.SBCryptoProv$$50GetIsSecret$public())
				return false;
		}
		// Operation 11 is accepted for any supported algorithm once the key checks have passed.
		if (Operation == 11)
			return true;
		// Block and stream ciphers share one rule, so a cipher with a one-byte block (class 2)
		// allows operations 1, 2 and 8, just as a block cipher does. Operation 7 is allowed only
		// for class 4.
		switch (GetAlgorithmClass(Algorithm))
		{
			case 1:
			case 2:
				return (Operation == 1) || (Operation == 2) || (Operation == 8);
			case 4:
				return Operation == 7;
			case 3:
				switch (Algorithm)
				{
					case 29697: // RSA: every operation
					case 29699: // Elgamal
						// Operations 1 through 9 without 7 gives eight operations.
						return (Operation >= 1) && (Operation <= 9) && (Operation != 7);
					case 29703: // DH and ECDH agree on a key through encrypt and decrypt
					case 29705:
						return (Operation == 1) || (Operation == 2) || (Operation == 8);
					case 29706: // GOST R 34.10-2001 signs and wraps keys
						return (Operation >= 1) && (Operation <= 8) && (Operation != 7);
					default: // DSA, ECDSA, GOST R 34.10-1994, EC keys
						// This branch allows operations 3 to 6 and operation 8.
						return ((Operation >= 3) && (Operation <= 6)) || (Operation == 8);
				}
			default:
				return false;
		}
	}

	@Override
	public boolean IsOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
	{
		if (SBCryptoProvUtils.IsAlgorithmIndependentOperation(Operation))
			return Operation == 10;
		int Alg = SBConstants.GetAlgorithmByOID(AlgOID, true);
		if (Alg == 32767)
			return false;
		return IsOperationSupported(Operation, Alg, Mode, Key, Params);
	}

	/**
	 * Symmetric algorithms report their default key size and block size; every other property or
	 * algorithm gives an empty buffer.
	 */
	@Override
	public byte[] GetAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
	{
		if (SBConstants.IsSymmetricKeyAlgorithm(Algorithm))
		{
			int[] KeyLen = new int[1];
			int[] BlockLen = new int[1];
			TElBuiltInSymmetricCryptoFactory Factory = CreateSymmetricCryptoFactory();
			try
			{
				// An unsupported symmetric algorithm throws here, while a non-symmetric algorithm
				// falls through to an empty buffer without any error.
				if (!Factory.GetDefaultKeyAndBlockLengths(Algorithm, KeyLen, BlockLen))
					throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Algorithm }));
			}
			finally
			{
				Factory.Free();
			}
			// PropID is compared by content. A symmetric algorithm asked for any other property
			// also gets the empty buffer.
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
				return SBCryptoProvUtils.GetBufferFromInteger(KeyLen[0]);
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
				return SBCryptoProvUtils.GetBufferFromInteger(BlockLen[0]);
		}
		return SBUtils.EmptyBuffer();
	}

	@Override
	public byte[] GetAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
	{
		int Alg = SBConstants.GetAlgorithmByOID(AlgOID, true);
		// Unlike the numeric form, this form throws when the OID does not resolve, instead of
		// returning an empty buffer.
		if (Alg == 32767)
			throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
		return GetAlgorithmProperty(Alg, Mode, PropID);
	}

	/**
	 * 1 block cipher, 2 stream cipher (a symmetric cipher with a one-byte block), 3 public key,
	 * 4 hash or MAC, 0 unknown.
	 */
	@Override
	public int GetAlgorithmClass(int Algorithm)
	{
		if (SBConstants.IsSymmetricKeyAlgorithm(Algorithm))
		{
			int[] KeyLen = new int[1];
			int[] BlockLen = new int[1];
			TElBuiltInSymmetricCryptoFactory Factory = CreateSymmetricCryptoFactory();
			try
			{
				// An unsupported symmetric algorithm gets class 0 here, before the factory is
				// freed in finally.
				if (!Factory.GetDefaultKeyAndBlockLengths(Algorithm, KeyLen, BlockLen))
					return 0;
			}
			finally
			{
				Factory.Free();
			}
			// For example, a block length of 1 gives class 2 and a block length of 16 gives class
			// 1.
			return (BlockLen[0] == 1) ? 2 : 1;
		}
		if (SBConstants.IsPublicKeyAlgorithm(Algorithm))
			return 3;
		if (SBConstants.IsHashAlgorithm(Algorithm) || SBConstants.IsMACAlgorithm(Algorithm))
			return 4;
		return 0;
	}

	@Override
	public int GetAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
	{
		// There is no 32767 check here, so an OID that does not resolve reaches the numeric form
		// as 32767.
		return GetAlgorithmClass(SBConstants.GetAlgorithmByOID(AlgOID, true));
	}

	@Override
	public TElCustomCryptoKey CreateKey(int Algorithm, int Mode, TElCPParameters Params)
	{
		TElCustomCryptoKey Result;
		// EC, ECDSA and ECDH all get TElBuiltInECCryptoKey, and only the key's algorithm sets them
		// apart later.
		switch (Algorithm)
		{
			case 29697:
				Result = new TElBuiltInRSACryptoKey(this);
				break;
			case 29698:
				Result = new TElBuiltInDSACryptoKey(this);
				break;
			case 29699:
				Result = new TElBuiltInElgamalCryptoKey(this);
				break;
			case 29700:
				Result = new TElBuiltInGOST341094CryptoKey(this);
				break;
			case 29701:
			case 29702:
			case 29705:
				Result = new TElBuiltInECCryptoKey(this);
				break;
			case 29703:
				Result = new TElBuiltInDHCryptoKey(this);
				break;
			case 29706:
				Result = new TElBuiltInGOST34102001CryptoKey(this);
				break;
			default:
				// The MAC test comes before the symmetric test, so the HMAC placeholder and every
				// MAC algorithm get TElBuiltInMACKey.
				if ((Algorithm == SB_ALGORITHM_HMAC) || SBConstants.IsMACAlgorithm(Algorithm))
				{
					Result = new TElBuiltInMACKey(this);
				}
				else if ((Algorithm == SB_ALGORITHM_CNT_SYMMETRIC) || SBConstants.IsSymmetricKeyAlgorithm(Algorithm))
				{
					Result = new TElBuiltInSymmetricCryptoKey(this);
					// A key made from the symmetric placeholder keeps its initial algorithm. Every
					// concrete symmetric algorithm is set on the key through ChangeAlgorithm.
					if (Algorithm != SB_ALGORITHM_CNT_SYMMETRIC)
						Result.ChangeAlgorithm(Algorithm);
				}
				else
					throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Algorithm }));
				break;
		}
		if (Params != null)
		{
			// The parameters are applied in index order, so when a name appears twice, the later
			// value is set last.
			for (int i = 0; i < Params.GetCount(); i++)
				Result.SetKeyProp(Params.GetOIDs(i), Params.GetValues(i));
		}
		return Result;
	}

	@Override
	public TElCustomCryptoKey CreateKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
	{
		int Alg = SBConstants.GetAlgorithmByOID(AlgOID, true);
		// Symmetric OIDs build the key straight from the OID and its parameters. On this path
		// Params is never applied.
		if (SBConstants.IsSymmetricKeyAlgorithm(Alg))
			return new TElBuiltInSymmetricCryptoKey(this, AlgOID, AlgParams);
		if (Alg == 32767)
			throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
		// Mode is always 0 on this path.
		return CreateKey(Alg, 0, Params);
	}

	@Override
	public TElCustomCryptoKey CloneKey(TElCustomCryptoKey Key)
	{
		// The key clones itself, and this provider is not consulted.
		return Key.Clone(null);
	}

	@Override
	public void ReleaseKey(TElCustomCryptoKey[] Key)
	{
		if (Key[0] != null)
			Key[0].Free();
		// The caller's slot is cleared whether or not it held a key.
		Key[0] = null;
	}

	/**
	 * Decrypts EncKey with the public-key Key and imports the result as the value of a new
	 * symmetric key of the algorithm EncKeyAlgOID names.
	 */
	@Override
	public TElCustomCryptoKey DecryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams, TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		int Alg = SBConstants.GetAlgorithmByOID(KeyAlgOID, true);
		if (Alg == 32767)
			Alg = Key.SBCryptoProv$$65GetAlgorithm$public();
		TElCustomCryptoContext Ctx = DecryptInit(Alg, 0, Key, Params, ProgressFunc, ProgressData);
		byte[] Plain;
		try
		{
			byte[][] Out = new byte[][] { new byte[0] };
			int[] OutSize = new int[] { 0 };
			// With a public-key key, this first call passes OutSize 0. PKIUpdateQuery answers with
			// the estimate, at least 1, and feeds nothing. The second call passes that estimate,
			// so the input goes to the engine once and OutSize comes back 0.
			DecryptUpdate(Ctx, EncKey, EncKeyStartIndex, EncKeySize, Out, 0, OutSize, Params, ProgressFunc, ProgressData);
			Out[0] = new byte[OutSize[0]];
			DecryptUpdate(Ctx, EncKey, EncKeyStartIndex, EncKeySize, Out, 0, OutSize, Params, ProgressFunc, ProgressData);
			// OutSize is reset to 0 so that the first final call only reports the output length,
			// whatever the update calls left in it.
			OutSize[0] = 0;
			// The first final call runs the engine and stores its output in FSpool. If that output
			// is 300 bytes, OutSize becomes 300 and nothing is copied. The second call then copies
			// the 300 bytes into the new buffer.
			DecryptFinal(Ctx, Out, 0, OutSize, Params, ProgressFunc, ProgressData);
			Out[0] = new byte[OutSize[0]];
			DecryptFinal(Ctx, Out, 0, OutSize, Params, ProgressFunc, ProgressData);
			// Only the reported length is cloned, not the whole buffer.
			Plain = SBUtils.CloneBuffer(Out[0], 0, OutSize[0]);
		}
		finally
		{
			// The context is released even when a call throws, and the exception then propagates
			// without any key being created.
			ReleaseCryptoContext(new TElCustomCryptoContext[] { Ctx });
		}
		// The plaintext becomes the value of a new key of the EncKeyAlgOID algorithm, and no
		// parameters are applied to it.
		TElCustomCryptoKey Result = CreateKey(EncKeyAlgOID, EncKeyAlgParams, null);
		Result.SBCryptoProv$$69SetValue$public(Plain);
		return Result;
	}

	protected final TElBuiltInCryptoContext CheckContext(TElCustomCryptoContext Context)
	{
		// The provider check compares references, so a context made by another built-in provider
		// instance is rejected as well.
		if (!(Context instanceof TElBuiltInCryptoContext) || (Context.TElCustomCryptoContext$CryptoProvider$public$getter$146() != this))
			throw new EElBuiltInCryptoProviderError("Invalid context");
		return (TElBuiltInCryptoContext) Context;
	}

	protected final TElBuiltInCryptoContext StartContext(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBBuiltInCryptoContextOperation Operation)
	{
		// The constructor decides the context type (symmetric, public-key or hash) from Algorithm
		// and Key.
		TElBuiltInCryptoContext Ctx = new TElBuiltInCryptoContext(Algorithm, Mode, Key, this, Params);
		Ctx.FOperation = Operation;
		// A null FSpool marks that the public-key final output has not been computed yet.
		Ctx.FSpool = null;
		if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			Ctx.FPKICrypto.PrepareForOperation();
		return Ctx;
	}

	@Override
	public TElCustomCryptoContext EncryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = StartContext(Algorithm, Mode, Key, Params, TSBBuiltInCryptoContextOperation.ccoEncrypt);
		// A hash context reaches the else branch, where it is freed before the exception so it is
		// not leaked.
		if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			Ctx.FSymCrypto.InitializeEncryption();
		else if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			Ctx.FPKICrypto.EncryptInit();
		else
		{
			Ctx.Free();
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		}
		return Ctx;
	}

	@Override
	public TElCustomCryptoContext DecryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = StartContext(Algorithm, Mode, Key, Params, TSBBuiltInCryptoContextOperation.ccoDecrypt);
		if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			Ctx.FSymCrypto.InitializeDecryption();
		else if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			Ctx.FPKICrypto.DecryptInit();
		else
		{
			Ctx.Free();
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		}
		return Ctx;
	}

	@Override
	public TElCustomCryptoContext SignInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		// The Detached flag chooses the operation that later Update and Final calls check for, and
		// it is also passed on to the engine.
		TElBuiltInCryptoContext Ctx = StartContext(Algorithm, 0, Key, Params, Detached ? TSBBuiltInCryptoContextOperation.ccoSignDetached : TSBBuiltInCryptoContextOperation.ccoSign);
		if (Ctx.FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
		{
			Ctx.Free();
			throw new EElBuiltInCryptoProviderError("Not a public key operation context");
		}
		Ctx.FPKICrypto.SignInit(Detached);
		return Ctx;
	}

	@Override
	public TElCustomCryptoContext VerifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		// A null signature buffer or a zero SigSize gives a verification that is not detached.
		boolean Detached = (SigBuffer != null) && (SigSize > 0);
		TElBuiltInCryptoContext Ctx = StartContext(Algorithm, 0, Key, Params, Detached ? TSBBuiltInCryptoContextOperation.ccoVerifyDetached : TSBBuiltInCryptoContextOperation.ccoVerify);
		if (Ctx.FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
		{
			Ctx.Free();
			throw new EElBuiltInCryptoProviderError("Not a public key operation context");
		}
		try
		{
			Ctx.FPKICrypto.VerifyInit(Detached, SigBuffer, SigStartIndex, SigSize);
		}
		catch (EElCryptoProviderInvalidSignatureError e)
		{
			// a signature that does not even decode is an invalid one: the result is decided
			Ctx.FVerificationResult = 1;
			// Because FSpool is now not null, VerifyUpdate skips the engine and VerifyFinal
			// returns this result without asking the engine.
			Ctx.FSpool = new byte[0];
		}
		return Ctx;
	}

	/**
	 * A public-key update: a size query is answered with the estimate; otherwise the input goes to
	 * the engine and nothing is written.
	 */
	protected final boolean PKIUpdateQuery(TElBuiltInCryptoContext Ctx, int InSize, int[] OutSize)
	{
		// at least one byte, so that the query is told from the real call even when the engine
		// expects no output at all
		long Needed = Math.max(Ctx.EstimateOutputSize(InSize), 1);
		// The estimate is a long, and the result is narrowed to int only when it is reported. For
		// example, an estimate of 0 with OutSize 0 reports 1. An estimate of 270 with OutSize 100
		// reports 270, and nothing is fed in either case.
		if (OutSize[0] < Needed)
		{
			OutSize[0] = (int) Needed;
			return true;
		}
		// A real call reports that zero bytes were written, because public-key output appears only
		// at the final call.
		OutSize[0] = 0;
		return false;
	}

	@Override
	public void EncryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if (Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoEncrypt)
			throw new EElBuiltInCryptoProviderError("Invalid context");
		// A symmetric context writes its output during update, through the caller's buffer and
		// size.
		if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			Ctx.FSymCrypto.EncryptUpdate(InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize);
		else if (!PKIUpdateQuery(Ctx, InSize, OutSize))
			Ctx.FPKICrypto.EncryptUpdate(InBuffer, InStartIndex, InSize);
	}

	@Override
	public void DecryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if (Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoDecrypt)
			throw new EElBuiltInCryptoProviderError("Invalid context");
		if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			Ctx.FSymCrypto.DecryptUpdate(InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize);
		else if (!PKIUpdateQuery(Ctx, InSize, OutSize))
			Ctx.FPKICrypto.DecryptUpdate(InBuffer, InStartIndex, InSize);
	}

	@Override
	public void SignUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if ((Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoSign) && (Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoSignDetached))
			throw new EElBuiltInCryptoProviderError("Invalid context");
		// SignInit only ever builds public-key contexts, so no type check is needed here.
		if (!PKIUpdateQuery(Ctx, InSize, OutSize))
			Ctx.FPKICrypto.SignUpdate(InBuffer, InStartIndex, InSize);
	}

	@Override
	public void VerifyUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if ((Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoVerify) && (Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoVerifyDetached))
			throw new EElBuiltInCryptoProviderError("Invalid context");
		// Input is dropped once FSpool is set, either because VerifyInit already decided the
		// result or because the final step has already run.
		if (!PKIUpdateQuery(Ctx, InSize, OutSize) && (Ctx.FSpool == null))
			Ctx.FPKICrypto.VerifyUpdate(InBuffer, InStartIndex, InSize);
	}

	/**
	 * Copies the context's final output: a size below it is answered with the size.
	 */
	protected static void CopyFinalOutput(TElBuiltInCryptoContext Ctx, byte[][] Buffer, int StartIndex, int[] Size)
	{
		// A null spool counts as empty, so Len is 0.
		int Len = (Ctx.FSpool != null) ? Ctx.FSpool.length : 0;
		// For example, with a 256-byte spool, Size 100 is changed to 256 and nothing is copied.
		// Size 300 copies 256 bytes to Buffer[0] starting at StartIndex and sets Size to 256.
		if (Size[0] < Len)
		{
			Size[0] = Len;
			return;
		}
		SBUtils.Move(Ctx.FSpool, 0, Buffer[0], StartIndex, Len);
		Size[0] = Len;
	}

	/**
	 * EncryptFinal and DecryptFinal: Encrypt picks the operation the context must be in and the
	 * direction of the final step.
	 */
	private void CryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, boolean Encrypt)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if (Ctx.FOperation != (Encrypt ? TSBBuiltInCryptoContextOperation.ccoEncrypt : TSBBuiltInCryptoContextOperation.ccoDecrypt))
			throw new EElBuiltInCryptoProviderError("Invalid context");
		if (Ctx.FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
		{
			if (Encrypt)
				Ctx.FSymCrypto.FinalizeEncryption(Buffer, StartIndex, Size);
			else
				Ctx.FSymCrypto.FinalizeDecryption(Buffer, StartIndex, Size);
			// Symmetric finals go straight to the engine on each call and never use the spool.
			return;
		}
		// The engine's final step runs only once. A null FOutput is stored as an empty array, so
		// the spool is never null afterwards.
		if (Ctx.FSpool == null)
		{
			if (Encrypt)
				Ctx.FPKICrypto.EncryptFinal();
			else
				Ctx.FPKICrypto.DecryptFinal();
			Ctx.FSpool = Ctx.FPKICrypto.FOutput != null ? Ctx.FPKICrypto.FOutput : new byte[0];
		}
		CopyFinalOutput(Ctx, Buffer, StartIndex, Size);
	}

	@Override
	public void EncryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		CryptFinal(Context, Buffer, StartIndex, Size, true);
	}

	@Override
	public void DecryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		CryptFinal(Context, Buffer, StartIndex, Size, false);
	}

	@Override
	public void SignFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if ((Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoSign) && (Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoSignDetached))
			throw new EElBuiltInCryptoProviderError("Invalid context");
		if (Ctx.FSpool == null)
		{
			// An empty buffer makes the engine sign and keep the signature in its output.
			byte[][] Sig = new byte[][] { new byte[0] };
			int[] SigSize = new int[] { 0 };
			// After this call, the signature is read from FOutput, not from Sig.
			Ctx.FPKICrypto.SignFinal(Sig, 0, SigSize);
			Ctx.FSpool = Ctx.FPKICrypto.FOutput != null ? Ctx.FPKICrypto.FOutput : new byte[0];
		}
		CopyFinalOutput(Ctx, Buffer, StartIndex, Size);
	}

	@Override
	public int VerifyFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if ((Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoVerify) && (Ctx.FOperation != TSBBuiltInCryptoContextOperation.ccoVerifyDetached))
			throw new EElBuiltInCryptoProviderError("Invalid context");
		if (Ctx.FSpool == null)
		{
			// The result is kept on the context, so each repeated call returns the same value
			// without asking the engine again.
			Ctx.FVerificationResult = Ctx.FPKICrypto.VerifyFinal();
			Ctx.FSpool = Ctx.FPKICrypto.FOutput != null ? Ctx.FPKICrypto.FOutput : new byte[0];
		}
		CopyFinalOutput(Ctx, Buffer, StartIndex, Size);
		return Ctx.FVerificationResult;
	}

	@Override
	public TElCustomCryptoContext HashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		// Hash contexts skip StartContext and never get an operation set, so the hash calls check
		// the context type instead.
		TElBuiltInCryptoContext Ctx = new TElBuiltInCryptoContext(Algorithm, 0, Key, this, Params);
		if (Ctx.FContextType != TSBBuiltInCryptoContextType.cctHash)
		{
			Ctx.Free();
			throw new EElBuiltInCryptoProviderError("Not a hash context");
		}
		return Ctx;
	}

	@Override
	public void HashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if (Ctx.FContextType != TSBBuiltInCryptoContextType.cctHash)
			throw new EElBuiltInCryptoProviderError("Not a hash context");
		Ctx.FHashFunction.Update(Buffer, StartIndex, Size);
	}

	@Override
	public byte[] HashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		TElBuiltInCryptoContext Ctx = CheckContext(Context);
		if (Ctx.FContextType != TSBBuiltInCryptoContextType.cctHash)
			throw new EElBuiltInCryptoProviderError("Not a hash context");
		// There is no spool here: each call returns whatever Finish gives at that moment.
		return Ctx.FHashFunction.Finish();
	}

	@Override
	public void ReleaseCryptoContext(TElCustomCryptoContext[] Context)
	{
		if (Context[0] != null)
			Context[0].Free();
		// The caller's slot is cleared whether or not it held a context.
		Context[0] = null;
	}
}
