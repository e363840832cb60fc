package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Base of the cryptographic providers. A provider creates keys and runs operations on them in
 * contexts: an operation is started by an ...Init call, which returns a context, fed by
 * ...Update calls and closed by a ...Final call; the caller then hands the context back with
 * ReleaseCryptoContext. The output calls take the buffer and its size by reference: a size that
 * is too small (zero) is answered with the size needed and nothing written.
 *
 * Operation codes: 0 none, 1 encrypt, 2 decrypt, 3 sign, 4 sign detached, 5 verify, 6 verify
 * detached, 7 hash, 8 key generation, 9 key decryption, 10 random, 11 key creation, 12 key
 * storage creation. Algorithm classes: 0 unknown, 1 block cipher, 2 stream cipher, 3 public key,
 * 4 hash.
 */
public abstract class TElCustomCryptoProvider extends TObject
{
	protected TElCustomCryptoProviderOptions FOptions;
	protected boolean FEnabled;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	public TElCustomCryptoProvider()
	{
		super();
		FOptions = CreateOptions();
		FCryptoProviderManager = null;
		Init();
	}

	public TElCustomCryptoProvider(TElCustomCryptoProviderOptions Options)
	{
		this();
		if (Options != null)
			FOptions.Assign(Options);
	}

	@Override
	public void Destroy()
	{
		Deinit();
		FOptions = null;
		super.Destroy();
	}

	/**
	 * Creates a provider of the given class through its no-argument constructor.
	 */
	public static TElCustomCryptoProvider Create(Class<? extends TElCustomCryptoProvider> cls)
	{
		try
		{
			return cls.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new EElCryptoProviderError("Cannot create cryptographic provider " + cls.getName() + ": " + e);
		}
	}

	protected TElCustomCryptoProviderOptions CreateOptions()
	{
		return new TElCustomCryptoProviderOptions();
	}

	/**
	 * Sets the provider up; a new provider is enabled.
	 */
	public void Init()
	{
		FEnabled = true;
	}

	/**
	 * Takes the provider down: it leaves its manager.
	 */
	public void Deinit()
	{
		FCryptoProviderManager = null;
	}

	public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Manager)
	{
		FCryptoProviderManager = Manager;
	}

	public final TElCustomCryptoProviderManager GetCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public final TElCustomCryptoProviderOptions TElCustomCryptoProvider$Options$public$getter$265()
	{
		return FOptions;
	}

	public final boolean GetEnabled()
	{
		return FEnabled;
	}

	public final void TElCustomCryptoProvider$Enabled$public$setter$269(boolean Value)
	{
		FEnabled = Value;
	}

	/**
	 * The shared instance of this provider's class, which a manager registers when it has none.
	 */
	public abstract TElCustomCryptoProvider GetDefaultInstance();

	public abstract boolean IsAlgorithmSupported(int Algorithm, int Mode);

	public abstract boolean IsAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode);

	public abstract boolean IsOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params);

	public abstract boolean IsOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params);

	public abstract byte[] GetAlgorithmProperty(int Algorithm, int Mode, byte[] PropID);

	public abstract byte[] GetAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID);

	public abstract int GetAlgorithmClass(int Algorithm);

	public abstract int GetAlgorithmClass(byte[] AlgOID, byte[] AlgParams);

	public abstract TElCustomCryptoKey CreateKey(int Algorithm, int Mode, TElCPParameters Params);

	public abstract TElCustomCryptoKey CreateKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params);

	public abstract TElCustomCryptoKey CloneKey(TElCustomCryptoKey Key);

	/**
	 * Frees the key and leaves null in Key[0].
	 */
	public abstract void ReleaseKey(TElCustomCryptoKey[] Key);

	/**
	 * Decrypts a key encrypted with Key and returns it as a key of the algorithm EncKeyAlgOID names.
	 */
	public abstract TElCustomCryptoKey DecryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams, TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract TElCustomCryptoContext EncryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract TElCustomCryptoContext DecryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	/**
	 * The algorithm named by its OID; the parameters are those of the key.
	 */
	public TElCustomCryptoContext EncryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		return EncryptInit(SBConstants.GetAlgorithmByOID(AlgOID, true), Mode, Key, Params, ProgressFunc, ProgressData);
	}

	public TElCustomCryptoContext DecryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		return DecryptInit(SBConstants.GetAlgorithmByOID(AlgOID, true), Mode, Key, Params, ProgressFunc, ProgressData);
	}

	public abstract TElCustomCryptoContext SignInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract TElCustomCryptoContext VerifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void EncryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void DecryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void SignUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void VerifyUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void EncryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void DecryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void SignFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	/**
	 * Returns 0 for a valid signature, 1 for an invalid one, 2 when the key is missing and 3 on
	 * any other failure.
	 */
	public abstract int VerifyFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract TElCustomCryptoContext HashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract void HashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	public abstract byte[] HashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);

	/**
	 * Frees the context and leaves null in Context[0].
	 */
	public abstract void ReleaseCryptoContext(TElCustomCryptoContext[] Context);
}
