package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;

/**
 * Base of the public-key crypto objects (RSA, DSA, DH, ...). A subclass runs each operation as
 * Init, Update and Final steps on a provider context and writes its result with WriteToOutput;
 * this class drives the steps for whole buffers or streams.
 *
 * The buffer methods answer a call whose output size is below the estimate with the estimate and
 * do nothing else, so a caller asks for the size first and then passes a buffer of that size;
 * they return the size written.
 */
public class TElPublicKeyCrypto extends TElCustomCrypto
{
	protected TElPublicKeyMaterial FKeyMaterial;
	protected TElCustomCryptoContext FContext;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FInputIsHash;
	protected int FHashAlg;
	protected TSBPublicKeyCryptoEncoding FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
	protected TSBPublicKeyCryptoEncoding FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
	/**
	 * Set while an asynchronous operation runs in FWorkingThread; the setters ignore changes then.
	 */
	protected boolean FBusy;
	protected TElThread FWorkingThread;
	/**
	 * The operation's output when it goes to a buffer; FOutputStream takes it otherwise.
	 */
	protected ByteArrayOutputStream FOutput = new ByteArrayOutputStream();
	protected OutputStream FOutputStream;
	/**
	 * Input and signature of the operation that the Internal methods run.
	 */
	protected byte[] FInput = new byte[0];
	protected byte[] FSignature = new byte[0];
	protected boolean FAsyncOperationSucceeded;
	protected String FAsyncOperationError = "";

	public TElPublicKeyCrypto()
	{
		super();
	}

	public TElPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super();
		Initialize(Manager, CryptoProvider);
	}

	public TElPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		super();
		Initialize(CryptoProvider);
	}

	protected void Initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		FCryptoProviderManager = Manager;
		FCryptoProvider = CryptoProvider;
		FKeyMaterial = null;
		FContext = null;
		FInputIsHash = true;
		FHashAlg = 32767;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FBusy = false;
		FWorkingThread = null;
		Reset();
	}

	protected void Initialize(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	/**
	 * Throws for an algorithm that the class does not support; a signature identifier sets the
	 * hash algorithm.
	 */
	protected void Initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported(getClass(), OID))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
		Initialize(Manager, CryptoProvider);
		int SigAlg = SBConstants.GetAlgorithmByOID(OID, false);
		if (SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg) != 32767)
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg);
	}

	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported(getClass(), Alg))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
		Initialize(Manager, CryptoProvider);
		if ((Alg != GetAlgorithm()) && (SBConstants.GetHashAlgorithmBySigAlgorithm(Alg) != 32767))
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
	}

	protected void Initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	protected void Initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	/**
	 * Restores the operation settings of the algorithm; the subclasses set their own.
	 */
	protected void Reset()
	{
		FInputIsHash = true;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
	}

	/**
	 * The provider algorithm that the operations of the class run (29698 DSA, 29703 DH, ...);
	 * 32767 in the base class, which runs none.
	 */
	protected int GetAlgorithm()
	{
		return 32767;
	}

	/**
	 * The key material class that SetKeyMaterial accepts and CheckKey requires.
	 */
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElPublicKeyMaterial.class;
	}

	/**
	 * Throws unless FKeyMaterial is of the class's key material class.
	 */
	protected final void CheckKeyMaterial()
	{
		if (!GetKeyMaterialClass().isInstance(FKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
	}

	/**
	 * As CheckKeyMaterial; the key must also hold its secret part (Secret) or its public part.
	 */
	protected final void CheckKey(boolean Secret)
	{
		CheckKeyMaterial();
		if (Secret ? !FKeyMaterial.GetIsSecretKey() : !FKeyMaterial.GetIsPublicKey())
			throw new EElPublicKeyCryptoError(Secret ? "Secret key not found" : "Public key not found");
	}

	@Override
	public void Destroy()
	{
		ReleaseContext();
		super.Destroy();
	}

	// ---- the steps: each operation runs in one provider context on GetAlgorithm(); signing is
	// detached only, and an operation that the class does not support fails at its Init step ----

	protected void SignInit(boolean Detached)
	{
		if (!GetSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		if (!Detached)
			throw new EElPublicKeyCryptoError("Only detached signatures are supported");
		CheckKey(true);
		StartContext(TSBPublicKeyOperation.pkoSignDetached, GetAlgorithm(), null, 0, 0);
	}

	protected void SignUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoSignDetached, Buffer, Index, Size);
	}

	protected void SignFinal()
	{
		FinishContext(TSBPublicKeyOperation.pkoSignDetached);
	}

	protected void EncryptInit()
	{
		if (!GetSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		CheckKey(false);
		StartContext(TSBPublicKeyOperation.pkoEncrypt, GetAlgorithm(), null, 0, 0);
	}

	protected void EncryptUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoEncrypt, Buffer, Index, Size);
	}

	protected void EncryptFinal()
	{
		FinishContext(TSBPublicKeyOperation.pkoEncrypt);
	}

	protected void DecryptInit()
	{
		if (!GetSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		CheckKey(true);
		StartContext(TSBPublicKeyOperation.pkoDecrypt, GetAlgorithm(), null, 0, 0);
	}

	protected void DecryptUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoDecrypt, Buffer, Index, Size);
	}

	protected void DecryptFinal()
	{
		FinishContext(TSBPublicKeyOperation.pkoDecrypt);
	}

	protected void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
	{
		if (!GetSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		if (!Detached)
			throw new EElPublicKeyCryptoError("Only detached signatures are supported");
		CheckKey(false);
		StartContext(TSBPublicKeyOperation.pkoVerifyDetached, GetAlgorithm(), Signature, Index, SigSize);
	}

	protected void VerifyUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoVerifyDetached, Buffer, Index, Size);
	}

	protected TSBPublicKeyVerificationResult VerifyFinal()
	{
		return FinishContext(TSBPublicKeyOperation.pkoVerifyDetached);
	}

	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}

	/**
	 * Copies the settings of the object into the parameters of a new provider context.
	 */
	protected void AdjustContextProps(TElCPParameters Params)
	{
		Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.GetBufferFromBool(FInputIsHash), (byte) 0);
	}

	/**
	 * Pushes one setting into the live context, if there is one.
	 */
	protected final void SetContextProp(byte[] PropID, byte[] Value)
	{
		if (FContext != null)
			FContext.SetContextProp(PropID, Value);
	}

	protected void WriteToOutput(byte[] Buffer, int Index, int Size)
	{
		if (FOutputStream != null)
		{
			try
			{
				FOutputStream.write(Buffer, Index, Size);
			}
			catch (IOException e)
			{
				throw new EElPublicKeyCryptoError("Cannot write the output: " + e.getMessage());
			}
		}
		else
			FOutput.write(Buffer, Index, Size);
	}

	/**
	 * The provider set for this object; otherwise the one of its manager (or of the default
	 * manager) that supports the operation on the key.
	 */
	protected TElCustomCryptoProvider GetSuitableCryptoProvider(TSBPublicKeyOperation Operation, int Algorithm, TElCPParameters Params)
	{
		if (FCryptoProvider != null)
			return FCryptoProvider;
		TElCustomCryptoProviderManager Manager = FCryptoProviderManager;
		if (Manager == null)
			Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
		TElCustomCryptoKey Key = (FKeyMaterial != null) ? ((TElKeyMaterial) FKeyMaterial).FKey : null;
		return Manager.GetSuitableProvider(GetOperationType(Operation), Algorithm, 0, Key, Params);
	}

	/**
	 * The provider's operation code: encrypt 1, decrypt 2, sign 3, sign detached 4, verify 5,
	 * verify detached 6, key decryption 9.
	 */
	protected static int GetOperationType(TSBPublicKeyOperation Operation)
	{
		if (Operation == TSBPublicKeyOperation.pkoDecryptKey)
			return 9;
		return Operation.fpcOrdinal() + 1;
	}

	// ---- provider context steps for the subclasses ----

	/**
	 * Starts a provider context for the operation on Algorithm with the key of FKeyMaterial and
	 * the settings of AdjustContextProps; a class that signs also passes its hash algorithm, when
	 * one is set. Signature is the detached signature of a verification.
	 */
	protected final void StartContext(TSBPublicKeyOperation Operation, int Algorithm, byte[] Signature, int SigIndex, int SigSize)
	{
		if ((FKeyMaterial == null) || (((TElKeyMaterial) FKeyMaterial).FKey == null))
			throw new EElPublicKeyCryptoError("Bad key material");
		TElCustomCryptoKey Key = ((TElKeyMaterial) FKeyMaterial).FKey;
		TElCPParameters Params = new TElCPParameters();
		try
		{
			AdjustContextProps(Params);
			if (GetSupportsSigning() && (FHashAlg != 32767))
				Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.GetOIDByHashAlgorithm(FHashAlg), (byte) 0);
			TElCustomCryptoProvider Prov = GetSuitableCryptoProvider(Operation, Algorithm, Params);
			switch (Operation)
			{
				case pkoEncrypt:
					FContext = Prov.EncryptInit(Algorithm, 0, Key, Params, new TSBProgressFunc(), null);
					break;
				case pkoDecrypt:
					FContext = Prov.DecryptInit(Algorithm, 0, Key, Params, new TSBProgressFunc(), null);
					break;
				case pkoSign:
				case pkoSignDetached:
					FContext = Prov.SignInit(Algorithm, Key, Operation == TSBPublicKeyOperation.pkoSignDetached, Params, new TSBProgressFunc(), null);
					break;
				default:
					FContext = Prov.VerifyInit(Algorithm, Key, Signature, SigIndex, SigSize, Params, new TSBProgressFunc(), null);
					break;
			}
		}
		finally
		{
			Params.Free();
		}
	}

	/**
	 * Feeds input to the context: the provider is first asked for the output size, then called
	 * with a buffer of that size; what it writes goes to the output.
	 */
	protected final void UpdateContext(TSBPublicKeyOperation Operation, byte[] Buffer, int Index, int Size)
	{
		TElCustomCryptoProvider Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		byte[][] Out = new byte[][] { new byte[0] };
		int[] OutSize = new int[] { 0 };
		for (int Pass = 0; Pass < 2; Pass++)
		{
			switch (Operation)
			{
				case pkoEncrypt:
					Prov.EncryptUpdate(FContext, Buffer, Index, Size, Out, 0, OutSize, null, new TSBProgressFunc(), null);
					break;
				case pkoDecrypt:
					Prov.DecryptUpdate(FContext, Buffer, Index, Size, Out, 0, OutSize, null, new TSBProgressFunc(), null);
					break;
				case pkoSign:
				case pkoSignDetached:
					Prov.SignUpdate(FContext, Buffer, Index, Size, Out, 0, OutSize, null, new TSBProgressFunc(), null);
					break;
				default:
					Prov.VerifyUpdate(FContext, Buffer, Index, Size, Out, 0, OutSize, null, new TSBProgressFunc(), null);
					break;
			}
			if (Pass == 0)
				Out[0] = new byte[OutSize[0]];
		}
		WriteToOutput(Out[0], 0, OutSize[0]);
	}

	/**
	 * Closes the context the same way, writes its final output and releases the context. Returns
	 * the verification result of a verify context (pkvrSuccess for the other operations).
	 */
	protected final TSBPublicKeyVerificationResult FinishContext(TSBPublicKeyOperation Operation)
	{
		return FinishContext(Operation, true);
	}

	/**
	 * As FinishContext; with Release false the context stays open so that its properties can be
	 * read, and ReleaseContext closes it.
	 */
	protected final TSBPublicKeyVerificationResult FinishContext(TSBPublicKeyOperation Operation, boolean Release)
	{
		TElCustomCryptoProvider Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		byte[][] Out = new byte[][] { new byte[0] };
		int[] OutSize = new int[] { 0 };
		int VerificationResult = 0;
		try
		{
			for (int Pass = 0; Pass < 2; Pass++)
			{
				switch (Operation)
				{
					case pkoEncrypt:
						Prov.EncryptFinal(FContext, Out, 0, OutSize, null, new TSBProgressFunc(), null);
						break;
					case pkoDecrypt:
						Prov.DecryptFinal(FContext, Out, 0, OutSize, null, new TSBProgressFunc(), null);
						break;
					case pkoSign:
					case pkoSignDetached:
						Prov.SignFinal(FContext, Out, 0, OutSize, null, new TSBProgressFunc(), null);
						break;
					default:
						VerificationResult = Prov.VerifyFinal(FContext, Out, 0, OutSize, null, new TSBProgressFunc(), null);
						break;
				}
				if (Pass == 0)
					Out[0] = new byte[OutSize[0]];
			}
			WriteToOutput(Out[0], 0, OutSize[0]);
		}
		finally
		{
			if (Release)
				ReleaseContext();
		}
		switch (VerificationResult)
		{
			case 0:
				return TSBPublicKeyVerificationResult.pkvrSuccess;
			case 1:
				return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
			case 2:
				return TSBPublicKeyVerificationResult.pkvrKeyNotFound;
			default:
				return TSBPublicKeyVerificationResult.pkvrFailure;
		}
	}

	protected final void ReleaseContext()
	{
		if (FContext != null)
		{
			TElCustomCryptoContext[] Ctx = new TElCustomCryptoContext[] { FContext };
			FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146().ReleaseCryptoContext(Ctx);
			FContext = Ctx[0];
		}
	}

	// ---- properties ----

	public TElPublicKeyMaterial GetKeyMaterial()
	{
		return FKeyMaterial;
	}

	public final TElPublicKeyMaterial TElPublicKeyCrypto$KeyMaterial$public$getter$300()
	{
		return FKeyMaterial;
	}

	/**
	 * Ignored while busy; material of another class than GetKeyMaterialClass throws.
	 */
	public void SetKeyMaterial(TElPublicKeyMaterial Material)
	{
		if (!FBusy)
		{
			if ((Material != null) && !GetKeyMaterialClass().isInstance(Material))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = Material;
		}
	}

	public boolean GetSupportsEncryption()
	{
		return false;
	}

	public boolean GetSupportsSigning()
	{
		return false;
	}

	public final boolean TElPublicKeyCrypto$InputIsHash$public$getter$307()
	{
		return FInputIsHash;
	}

	public void SetInputIsHash(boolean Value)
	{
		if (!FBusy)
		{
			FInputIsHash = Value;
			SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.GetBufferFromBool(Value));
		}
	}

	public int GetHashAlgorithm()
	{
		return FHashAlg;
	}

	public void SetHashAlgorithm(int Value)
	{
		if (!FBusy)
		{
			FHashAlg = Value;
			SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.GetOIDByHashAlgorithm(Value));
		}
	}

	public final void SetInputEncoding(TSBPublicKeyCryptoEncoding Value)
	{
		if (!FBusy)
			FInputEncoding = Value;
	}

	public final boolean GetBusy()
	{
		return FBusy;
	}

	public final TElCustomCryptoProvider GetCryptoProvider()
	{
		return FCryptoProvider;
	}

	public final TElCustomCryptoProviderManager GetCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	/**
	 * Takes the settings of an algorithm identifier of this class's algorithm: the hash algorithm
	 * of a signature identifier. An identifier of another algorithm throws.
	 */
	public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		if (!IsAlgorithmSupported(getClass(), AlgorithmIdentifier.GetAlgorithmOID()))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		if (AlgorithmIdentifier.GetIsSignatureAlgorithm() && (AlgorithmIdentifier.GetSignatureHashAlgorithm() != 32767))
			SetHashAlgorithm(AlgorithmIdentifier.GetSignatureHashAlgorithm());
	}

	/**
	 * The identifier must be one of this class's algorithm, which keeps its own parameters; an
	 * identifier of another algorithm throws.
	 */
	public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		if (!IsAlgorithmSupported(getClass(), AlgorithmIdentifier.GetAlgorithmOID()))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
	}

	public TElKeyMaterial DecryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}

	// ---- the Internal methods run one whole operation on FInput (and FSignature) ----

	protected final void CheckNotBusy()
	{
		if (FBusy)
			throw new EElPublicKeyCryptoError("The object is busy with another operation");
	}

	protected final void StartOperation(byte[] Input, OutputStream Output)
	{
		FInput = (Input != null) ? Input : new byte[0];
		FOutput.reset();
		FOutputStream = Output;
	}

	public void InternalEncrypt()
	{
		EncryptInit();
		try
		{
			EncryptUpdate(FInput, 0, FInput.length);
		}
		catch (RuntimeException e)
		{
			ReleaseContext();
			throw e;
		}
		EncryptFinal();
	}

	public void InternalDecrypt()
	{
		DecryptInit();
		try
		{
			DecryptUpdate(FInput, 0, FInput.length);
		}
		catch (RuntimeException e)
		{
			ReleaseContext();
			throw e;
		}
		DecryptFinal();
	}

	public void InternalSign()
	{
		SignInit(false);
		try
		{
			SignUpdate(FInput, 0, FInput.length);
		}
		catch (RuntimeException e)
		{
			ReleaseContext();
			throw e;
		}
		SignFinal();
	}

	public void InternalSignDetached()
	{
		SignInit(true);
		try
		{
			SignUpdate(FInput, 0, FInput.length);
		}
		catch (RuntimeException e)
		{
			ReleaseContext();
			throw e;
		}
		SignFinal();
	}

	public TSBPublicKeyVerificationResult InternalVerify()
	{
		VerifyInit(false, null, 0, 0);
		try
		{
			VerifyUpdate(FInput, 0, FInput.length);
		}
		catch (RuntimeException e)
		{
			ReleaseContext();
			throw e;
		}
		return VerifyFinal();
	}

	public TSBPublicKeyVerificationResult InternalVerifyDetached()
	{
		VerifyInit(true, FSignature, 0, FSignature.length);
		try
		{
			VerifyUpdate(FInput, 0, FInput.length);
		}
		catch (RuntimeException e)
		{
			ReleaseContext();
			throw e;
		}
		return VerifyFinal();
	}

	/**
	 * Reads Count bytes of the stream, or all of it when Count is 0 or less.
	 */
	protected static byte[] ReadStream(InputStream Stream, int Count)
	{
		try
		{
			if (Count <= 0)
				return Stream.readAllBytes();
			return Stream.readNBytes(Count);
		}
		catch (IOException e)
		{
			throw new EElPublicKeyCryptoError("Cannot read the input: " + e.getMessage());
		}
	}

	public void InternalEncrypt(InputStream InStream, OutputStream OutStream, int Count)
	{
		StartOperation(ReadStream(InStream, Count), OutStream);
		InternalEncrypt();
	}

	public void InternalDecrypt(InputStream InStream, OutputStream OutStream, int Count)
	{
		StartOperation(ReadStream(InStream, Count), OutStream);
		InternalDecrypt();
	}

	public void InternalSign(InputStream InStream, OutputStream OutStream, int Count)
	{
		StartOperation(ReadStream(InStream, Count), OutStream);
		InternalSign();
	}

	public void InternalSignDetached(InputStream InStream, OutputStream OutStream, int Count)
	{
		StartOperation(ReadStream(InStream, Count), OutStream);
		InternalSignDetached();
	}

	public TSBPublicKeyVerificationResult InternalVerify(InputStream InStream, OutputStream OutStream, int Count)
	{
		StartOperation(ReadStream(InStream, Count), OutStream);
		return InternalVerify();
	}

	public TSBPublicKeyVerificationResult InternalVerifyDetached(InputStream InStream, InputStream SigStream, int InCount, int SigCount)
	{
		StartOperation(ReadStream(InStream, InCount), null);
		FSignature = ReadStream(SigStream, SigCount);
		return InternalVerifyDetached();
	}

	/**
	 * Called by the working thread when its operation ends: takes over its outcome and frees the
	 * object for the next operation.
	 */
	public void OnThreadTerminate(TElPublicKeyCryptoWorkingThread Thread)
	{
		FAsyncOperationSucceeded = Thread.TElPublicKeyCryptoWorkingThread$Success$public$getter$2508();
		FAsyncOperationError = Thread.TElPublicKeyCryptoWorkingThread$ErrorMessage$public$getter$2505();
		FWorkingThread = null;
		FBusy = false;
	}

	// ---- whole-buffer operations ----

	protected final byte[] DecodeInput(byte[] Buffer, int StartIndex, int Size)
	{
		byte[] Data = SBUtils.CloneBuffer(Buffer, StartIndex, Size);
		if (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			Data = Base64.getMimeDecoder().decode(Data);
		return Data;
	}

	protected final byte[] EncodeOutput(byte[] Data)
	{
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			return Base64.getEncoder().encode(Data);
		return Data;
	}

	protected final int EncodedSize(int Size)
	{
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			return ((Size + 2) / 3) * 4;
		return Size;
	}

	/**
	 * Runs Operation on the input, or only answers the size needed when OutSize is below it.
	 */
	protected final int RunBufferOperation(TSBPublicKeyOperation Operation, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int OutSize)
	{
		CheckNotBusy();
		byte[] Input = DecodeInput(InBuffer, InStartIndex, InSize);
		int Needed = EncodedSize(EstimateOutputSize(Input, 0, Input.length, Operation));
		if (OutSize < Needed)
			return Needed;
		StartOperation(Input, null);
		switch (Operation)
		{
			case pkoEncrypt:
				InternalEncrypt();
				break;
			case pkoDecrypt:
				InternalDecrypt();
				break;
			case pkoSign:
				InternalSign();
				break;
			default:
				InternalSignDetached();
				break;
		}
		byte[] Output = EncodeOutput(FOutput.toByteArray());
		FOutput.reset();
		if (Output.length > OutSize)
			throw new EElPublicKeyCryptoError("Output buffer too small");
		SBUtils.Move(Output, 0, OutBuffer, OutStartIndex, Output.length);
		return Output.length;
	}

	public int Encrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int OutSize)
	{
		return RunBufferOperation(TSBPublicKeyOperation.pkoEncrypt, InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize);
	}

	public int Decrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int OutSize)
	{
		return RunBufferOperation(TSBPublicKeyOperation.pkoDecrypt, InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize);
	}

	public int Sign(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int OutSize)
	{
		return RunBufferOperation(TSBPublicKeyOperation.pkoSign, InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize);
	}

	public int SignDetached(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int OutSize)
	{
		return RunBufferOperation(TSBPublicKeyOperation.pkoSignDetached, InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize);
	}

	public TSBPublicKeyVerificationResult VerifyDetached(byte[] InBuffer, int InStartIndex, int InSize, byte[] SigBuffer, int SigStartIndex, int SigSize)
	{
		CheckNotBusy();
		StartOperation(DecodeInput(InBuffer, InStartIndex, InSize), null);
		FSignature = DecodeInput(SigBuffer, SigStartIndex, SigSize);
		return InternalVerifyDetached();
	}

	// ---- class methods: a subclass declares the static <name>__fpcvirtualclassmethod__ forms ----

	/**
	 * Calls the static method Name__fpcvirtualclassmethod__ that Cls or its nearest superclass
	 * declares, with Cls as first argument; Default when none declares it.
	 */
	protected static Object InvokeClassMethod(Object Cls, String Name, Class<?>[] ArgTypes, Object[] Args, Object Default)
	{
		Class<?>[] Types = new Class<?>[ArgTypes.length + 1];
		Types[0] = Class.class;
		System.arraycopy(ArgTypes, 0, Types, 1, ArgTypes.length);
		Object[] AllArgs = new Object[Args.length + 1];
		AllArgs[0] = Cls;
		System.arraycopy(Args, 0, AllArgs, 1, Args.length);
		for (Class<?> C = (Class<?>) Cls; (C != null) && TElPublicKeyCrypto.class.isAssignableFrom(C); C = C.getSuperclass())
		{
			Method M;
			try
			{
				M = C.getDeclaredMethod(Name + "__fpcvirtualclassmethod__", Types);
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
			try
			{
				M.setAccessible(true);
				return M.invoke(null, AllArgs);
			}
			catch (InvocationTargetException e)
			{
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new EElPublicKeyCryptoError(String.valueOf(e.getCause()));
			}
			catch (IllegalAccessException e)
			{
				throw new EElPublicKeyCryptoError(e.getMessage());
			}
		}
		return Default;
	}

	/**
	 * Whether the public-key class Cls supports the algorithm.
	 */
	public static boolean IsAlgorithmSupported(Object Cls, int Alg)
	{
		return (Boolean) InvokeClassMethod(Cls, "IsAlgorithmSupported", new Class<?>[] { int.class }, new Object[] { Alg }, Boolean.FALSE);
	}

	public static boolean IsAlgorithmSupported(Object Cls, byte[] OID)
	{
		return (Boolean) InvokeClassMethod(Cls, "IsAlgorithmSupported", new Class<?>[] { byte[].class }, new Object[] { OID }, Boolean.FALSE);
	}

	/**
	 * Whether Alg is a signature algorithm whose identifier the public-key class Cls supports.
	 */
	protected static boolean IsSignatureAlgorithmSupported(Object Cls, int Alg)
	{
		byte[] OID = SBConstants.GetOIDBySigAlgorithm(Alg);
		return ((OID != null ? OID.length : 0) > 0) && IsAlgorithmSupported(Cls, OID);
	}

	public static String GetName(Object Cls)
	{
		return (String) InvokeClassMethod(Cls, "GetName", new Class<?>[0], new Object[0], "Empty");
	}

	public static String GetDescription(Object Cls)
	{
		return (String) InvokeClassMethod(Cls, "GetDescription", new Class<?>[0], new Object[0], "Base class for public key cryptographic operations");
	}

	/**
	 * Creates an object of the public-key class Cls for the algorithm.
	 */
	public static TElPublicKeyCrypto Create(Object Cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return NewInstance(Cls, new Class<?>[] { byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }, new Object[] { OID, Manager, CryptoProvider });
	}

	public static TElPublicKeyCrypto Create(Object Cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return NewInstance(Cls, new Class<?>[] { int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }, new Object[] { Alg, Manager, CryptoProvider });
	}

	protected static TElPublicKeyCrypto NewInstance(Object Cls, Class<?>[] ArgTypes, Object[] Args)
	{
		try
		{
			return (TElPublicKeyCrypto) ((Class<?>) Cls).getConstructor(ArgTypes).newInstance(Args);
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new EElPublicKeyCryptoError(String.valueOf(e.getCause()));
		}
		catch (ReflectiveOperationException e)
		{
			throw new EElPublicKeyCryptoError("Cannot create " + ((Class<?>) Cls).getName() + ": " + e);
		}
	}
}
