/*
 * Wraps Win32 CryptoAPI key and hash handles as a crypto context owned by a provider. Each
 * constructor stores the algorithm, key, operation and provider, sets defaults and calls Init.
 * Init classifies the algorithm, applies the caller's parameters through SetContextProp and then
 * runs PrepareOperation. PrepareOperation may open a helper hash context from another provider and
 * duplicates the key's CryptoAPI handle, so the context owns its own copy. Getters and setters
 * expose the hash algorithm, input-is-hash flag, padding and PKCS#1/OAEP/PSS scheme as byte-buffer
 * properties. Destroy frees the helper context, hash handles and duplicated key before calling the
 * base class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

class TElWin32CryptoContext extends TElCustomCryptoContext 
{
	protected int FAlgorithm;
	
	protected TElCustomCryptoKey FKey;
	
	protected byte[] FSpool;
	
	protected byte[] FOtherSpool;
	
	protected byte[] FSignSource;
	
	protected TSBWin32CryptoContextType FContextType;
	
	protected int FHashAlgorithm;
	
	protected boolean FInputIsHash;
	
	protected byte[] FHashFuncOID;
	
	/**
	 * Helper hash context opened by PrepareOperation; Destroy releases it through the provider
	 * that created it.
	 */
	protected TElCustomCryptoContext FHashContext;
	
	protected TSBWin32CryptoContextOperation FOperation;
	
	/**
	 * SetContextProp never leaves both FUseOAEP and FUsePSS true; both false means PKCS#1.
	 */
	protected boolean FUseOAEP;
	
	protected boolean FUsePSS;
	
	protected long FProvHandle;
	
	protected long FHashHandle;
	
	protected long FExtraHashHandle;
	
	/**
	 * Duplicate of the key's CryptoAPI handle, owned by this context; it stays 0 unless
	 * PrepareOperation duplicated a key, and Destroy frees it only when nonzero.
	 */
	protected long FKeyHandle;
	
	protected boolean FOperationDone;
	
	protected int FOperationResult;
	
	protected byte[] FSignature;
	
	/**
	 * 1 selects PKCS#5 padding and 0 selects none, as mapped in SetContextProp; the constructors
	 * default it to 1.
	 */
	protected int FPadding;
	
	protected boolean FUseAlgorithmPrefix;
	
	protected boolean FSecCriticalDisposed;
	
	protected int GetAlgorithm() 
	{
		int result;
		result = FAlgorithm;
		return result;
	}

	
	protected int GetAlgorithmClass() 
	{
		int result;
		result = FProvider.GetAlgorithmClass(FAlgorithm);
		return result;
	}

	
	protected int GetKeySize() 
	{
		int result;
		if (FKey == null)
		{
			result = 0;
		}
		else
		{
			result = FKey.GetBits();
		}
		return result;
	}

	
	protected void SetKeySize(int Value) 
	{
		try {
			// The try/catch passes the error through rethrow unchanged, so callers see the
			// original exception type without a throws clause.
			throw new EElWin32CryptoProviderError("Cannot modify read-only property");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	protected int GetBlockSize() 
	{
		int result;
		byte[] TmpBuf = {};
		int DataLen;
		boolean Res;
		JNI.Pointer Pin;
		result = 0;
		// A key from another provider or a Win32 key without a handle has no queryable block
		// length, so the result is 0.
		if (!(FKey instanceof TElWin32CryptoKey) || (((TElWin32CryptoKey)FKey).FHandle == 0)) {
			return result;
		}
		DataLen = 4;
		TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(int)DataLen], false, true);
		Pin = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(TmpBuf));
		int[] dataLenHolder = new int[1];
		dataLenHolder[0] = DataLen;
		// Asks CryptoAPI for KP_BLOCKLEN into a four-byte buffer; dataLenHolder carries the buffer
		// size in and the written length back out.
		Res = SBWinCrypt.CryptGetKeyParam(((TElWin32CryptoKey)FKey).FHandle, SBWinCrypt.KP_BLOCKLEN, Pin, dataLenHolder, 0);
		DataLen = dataLenHolder[0];
		if (!Res) {
			result = 0;
		}
		else {
			// Builds the value low byte first and shifts right by 3 to turn bits into bytes; for
			// example, bytes 80 00 00 00 give 128 bits and a result of 16.
			result = (int)(
				(
					(0
					| ((int)TmpBuf[1] & 0xFF) << 8
					| ((int)TmpBuf[0] & 0xFF)) 
					| ((int)TmpBuf[2] & 0xFF) << 16
					| ((int)TmpBuf[3] & 0xFF) << 24) 
					>>> 3 );
		}
		// Frees the native pointer on both the success path and the failure path.
		Pin.free();
		return result;
	}

	
	protected void SetBlockSize(int Value) 
	{
		try {
			throw new EElWin32CryptoProviderError("Cannot modify read-only property");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	protected int GetDigestSize() 
	{
		try {
			throw new EElWin32CryptoProviderError("Feature not available");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	protected void SetDigestSize(int Value) 
	{
		try {
			throw new EElWin32CryptoProviderError("Feature not available");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	/**
	 * Always reports mode 0; no mode is stored.
	 */
	protected int GetMode() 
	{
		int result;
		result = 0;
		return result;
	}

	
	protected void SetMode(int Value) 
	{
		try {
			throw new EElWin32CryptoProviderError("Cannot modify read-only property");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	protected int GetPadding() 
	{
		int result;
		result = FPadding;
		return result;
	}

	
	protected void SetPadding(int Value) 
	{
		try {
			// Padding only applies to symmetric ciphers, so hash and public-key contexts reject
			// it.
			if (FContextType.compareTo(TSBWin32CryptoContextType.cctSymCrypto) != 0) {
				throw new EElWin32CryptoProviderError("Not a symmetric cipher context");
			}
			FPadding = Value;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	protected final void Init(TElCPParameters Params) 
	{
		int I;
		// Public-key is tested first, then symmetric, then hash or MAC; an algorithm that matches
		// none becomes cctUndefined.
		if (!SBConstants.IsPublicKeyAlgorithm(FAlgorithm)) {
			if (!SBConstants.IsSymmetricKeyAlgorithm(FAlgorithm)) {
				if (SBConstants.IsHashAlgorithm(FAlgorithm) || SBConstants.IsMACAlgorithm(FAlgorithm)) {
					FContextType = TSBWin32CryptoContextType.cctHash;
				}
				else {
					FContextType = TSBWin32CryptoContextType.cctUndefined;
				}
			}
			else {
				FContextType = TSBWin32CryptoContextType.cctSymCrypto;
			}
		}
		else {
			FContextType = TSBWin32CryptoContextType.cctPKICrypto;
		}
		// Parameters are applied after FContextType is set, because the padding property checks
		// it, and before PrepareOperation, which reads the hash algorithm and input-is-hash flag
		// they may change.
		if (Params != null)
		{
			
			int stop = Params.GetCount() - 1;
			for (I = 0; I <= stop; I++)
			{
				SetContextProp(Params.GetOIDs(I), Params.GetValues(I));
			}
		}
		FHashContext = null;
		PrepareOperation();
	}

	
	protected final void PrepareOperation() 
	{
		TElCustomCryptoProvider HelperProv;
		boolean Res;
		long KeyCopy;
		try {
			// operations 5 and 6 hash their input through a helper context unless it is already a hash
			if (((FOperation.fpcOrdinal() == 5) || (FOperation.fpcOrdinal() == 6)) && !FInputIsHash) {
				HelperProv = ((TElWin32CryptoProvider)FProvider).GetCryptoProviderManager().GetSuitableProvider(7, FHashAlgorithm, 0, null, null);
				FHashContext = HelperProv.HashInit(FHashAlgorithm, null, null, new TSBProgressFunc(), null);
			}
			// Only cipher contexts that hold a Win32 key with a live handle get a duplicate; all
			// other cases leave FKeyHandle at 0.
			if (((FContextType.compareTo(TSBWin32CryptoContextType.cctPKICrypto) == 0) || (FContextType.compareTo(TSBWin32CryptoContextType.cctSymCrypto) == 0)) && (FKey != null) && (FKey instanceof TElWin32CryptoKey) && (((TElWin32CryptoKey)FKey).FHandle != 0)) {
				KeyCopy = 0;
				long[] keyCopyHolder = new long[1];
				keyCopyHolder[0] = KeyCopy;
				Res = SBWinCrypt.CryptDuplicateKey(((TElWin32CryptoKey)FKey).FHandle, 0, 0, keyCopyHolder);
				KeyCopy = keyCopyHolder[0];
				if (!Res) {
					// The message carries the CryptoAPI last-error code from the failed
					// duplication.
					throw new EElWin32CryptoProviderError("Win32 error: %d", new Object[] {SBWinCrypt.GetLastError()});
				}
				FKeyHandle = KeyCopy;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

public TElWin32CryptoContext(int Algorithm, int Mode, TElCustomCryptoKey Key, TSBWin32CryptoContextOperation Operation, TElCustomCryptoProvider Prov, TElCPParameters Params) 
	{
		// Defaults are set before Init so that parameters passed to Init can override them.
		FKey = Key;
		FAlgorithm = Algorithm;
		FOperation = Operation;
		FProvider = Prov;
		FUseOAEP = false;
		FUsePSS = false;
		FProvHandle = 0;
		FHashHandle = 0;
		FExtraHashHandle = 0;
		FKeyHandle = 0;
		FHashAlgorithm = 28929;
		FSpool = new byte[0];
		FOtherSpool = new byte[0];
		FOperationDone = false;
		FOperationResult = 3;
		FPadding = 1;
		FUseAlgorithmPrefix = true;
		FSecCriticalDisposed = false;
		Init(Params);
	}

public TElWin32CryptoContext(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TSBWin32CryptoContextOperation Operation, TElCustomCryptoProvider Prov, TElCPParameters Params) 
	{
		int Alg;
		// Resolves the algorithm from its OID; everything after this matches the integer-algorithm
		// constructor.
		Alg = SBConstants.GetAlgorithmByOID(AlgOID, true);
		FKey = Key;
		FAlgorithm = Alg;
		FOperation = Operation;
		FProvider = Prov;
		FUseOAEP = false;
		FUsePSS = false;
		FProvHandle = 0;
		FHashHandle = 0;
		FExtraHashHandle = 0;
		FKeyHandle = 0;
		FHashAlgorithm = 28929;
		FSpool = new byte[0];
		FOtherSpool = new byte[0];
		FOperationDone = false;
		FOperationResult = 3;
		FPadding = 1;
		FUseAlgorithmPrefix = true;
		FSecCriticalDisposed = false;
		Init(Params);
	}

	public void Destroy() 
	{
		if ((FHashContext != null) && (FHashContext.GetCryptoProvider() != null)) {
			
			{
				
				TElCustomCryptoProvider cryptoProvider = FHashContext.GetCryptoProvider();
				// The context is passed in a one-element array so the provider can replace the
				// reference, which is then stored back.
				TElCustomCryptoContext[] ctxMas = {FHashContext}; 
				cryptoProvider.ReleaseCryptoContext(ctxMas);
				FHashContext = ctxMas[0];
			}
		}
		// Each native handle is destroyed only if it was actually obtained, that is, when it is
		// nonzero.
		if (FHashHandle != 0) {
			SBWinCrypt.CryptDestroyHash(FHashHandle);
		}
		if (FExtraHashHandle != 0) {
			SBWinCrypt.CryptDestroyHash(FExtraHashHandle);
		}
		if (FKeyHandle != 0) {
			SBWinCrypt.CryptDestroyKey(FKeyHandle);
		}
		// The base class is destroyed last, after all native handles owned here are gone.
		super.Destroy();
	}

	
	public long EstimateOutputSize(long InSize) 
	{
		long result;
		// Returns a fixed bound, the largest operation result plus 256 bytes, whatever InSize is.
		result = (SBCryptoProvWin32.SB_MAX_OPRESULT_SIZE + 256);
		return result;
	}

	
	public TElCustomCryptoContext Clone(TElCPParameters Params) 
	{
		try {
			throw new EElWin32CryptoProviderError("Cannot clone a context");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	public byte[] GetContextProp(byte[] PropID, byte[] Default) 
	{
		byte[] result;
		result = new byte[0];
		// Property IDs are matched in a fixed order by content; any unknown ID returns Default
		// unchanged.
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
		{
			result = SBCryptoProvUtils.GetBufferFromBool(FUseAlgorithmPrefix);
		}
		else
		{
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
			{
				result = SBConstants.GetOIDByAlgorithm(FHashAlgorithm);
			}
			else
			{
				if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
				{
					result = SBCryptoProvUtils.GetBufferFromBool(FInputIsHash);
				}
				else
				{
					if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
					{
						result = FHashFuncOID;
					}
					else
					{
						if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)))
						{
							// OAEP wins over PSS; when neither flag is set, the scheme is reported
							// as PKCS#1.
							if (!FUseOAEP) {
								if (!FUsePSS) {
									result = TBufferTypeConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PKCS1);
								}
								else {
									result = TBufferTypeConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PSS);
								}
							}
							else 
							{
								result = TBufferTypeConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_OAEP);
							}
						}
						else
						{
							result = Default;
						}
					}
				}
			}
		}
		return result;
	}

	
	public void SetContextProp(byte[] PropID, byte[] Value) 
	{
		try {
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
		{
			FUseAlgorithmPrefix = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
		}
		else
		{
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
			{
				// A null or empty OID leaves the current hash algorithm unchanged.
				if (((Value) != null ? Value.length : 0) > 0) {
					FHashAlgorithm = SBConstants.GetAlgorithmByOID(Value, false);
				}
			}
			else
			{
				if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
				{
					FInputIsHash = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
				}
				else
				{
					if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
					{
						FHashFuncOID = Value;
					}
					else
					{
						if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_PADDING_TYPE)))
						{
							if (FContextType.compareTo(TSBWin32CryptoContextType.cctSymCrypto) != 0) {
								throw new EElWin32CryptoProviderError("Not a symmetric cipher context");
							}
							// "pkcs#5" selects padding 1, a null or empty value selects 0, and any
							// other value is rejected with its text in the message.
							if (SBUtils.CompareContent(Value, "pkcs#5")) {
								SetPadding(1);
							}
							else {
								if (((Value) != null ? Value.length : 0) != 0) {
									throw new EElWin32CryptoProviderError("Unsupported property value (%s)", new Object[] {new String(SBUtils.ByteArrayToJByteArray(Value))});
								}
								SetPadding(0);
							}
						}
						else
						{
							if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)))
							{
								// Each accepted scheme sets one flag and clears the other, so at
								// most one of OAEP and PSS is active.
								if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PKCS1))) {
									FUsePSS = false;
									FUseOAEP = false;
								}
								else {
									if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_OAEP))) {
										FUsePSS = false;
										FUseOAEP = true;
									}
									else {
										if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PSS))) {
											FUsePSS = true;
											FUseOAEP = false;
										}
										else {
											throw new EElWin32CryptoProviderError("Unsupported property value (%s)", new Object[] {new String(SBUtils.ByteArrayToJByteArray(Value))});
										}
									}
								}
							}
						}
					}
				}
			}
		}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

/**
 * Leaves every field at its Java default and skips Init, so FContextType stays null and no handles
 * are held.
 */
public TElWin32CryptoContext() 
	{
	}

static {
		fpc_init_typed_consts_helper();
	}
public static void fpc_init_typed_consts_helper() {
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
