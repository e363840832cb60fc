/*
 * Runs RSA signing, verification, encryption, decryption and key unwrapping through a pluggable
 * crypto provider, behind the streaming Init, Update, Final interface of TElPublicKeyCrypto. Each
 * Init method checks the key material and the support flags, empties FSpool, builds a
 * TElCPParameters list from the cached settings in AdjustContextProps, and stores the provider
 * context it gets back in FContext. Update and Final append provider output to FSpool, and each
 * Final method releases the context. The scheme and its settings live in cached fields, which the
 * setters also push into a live context and some getters refresh from it while not busy. The
 * Initialize overloads turn an OID or an algorithm number into a scheme and support flags, and the
 * static Create helpers build instances through procedure-variable bindings.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The key material must be a TElRSAKeyMaterial for every operation: SetKeyMaterial, each Init
 * method and EstimateOutputSize all check it with instanceof, so null is rejected as "Bad key
 * material" as well.
 */
public class TElRSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Holds the OID this instance was configured with: the OID argument itself in the OID-based
	 * Initialize, or one looked up or fixed per case in the number-based Initialize.
	 */
	protected byte[] FOID;
	protected boolean FSupportsEncryption;
	protected boolean FSupportsSigning;
	/**
	 * Ordinals 0, 1 and 2 select PKCS #1, OAEP and PSS in AdjustContextProps and SetCryptoType.
	 * Ordinal 3 adds no scheme property and instead forces the SSL3 hash OID.
	 */
	protected TSBRSAPublicKeyCryptoType FCryptoType;
	/**
	 * Defaults to true in Reset, and is sent to the provider as a boolean buffer both at Init time
	 * and, if a context is live, when it is changed.
	 */
	protected boolean FUseAlgorithmPrefix;
	/**
	 * Collects all provider output of the current operation. Every Init replaces it with an empty
	 * array, each Update appends to it, and Final appends the last bytes and writes the whole
	 * buffer out (VerifyFinal only appends).
	 */
	protected byte[] FSpool;
	/**
	 * Reset and every Initialize path leave this empty. It is added to the context parameters
	 * unconditionally, even when empty.
	 */
	protected byte[] FHashFuncOID;
	/**
	 * FSaltSize, FTrailerField and FMGFAlgorithm use 0 to mean "not set": AdjustContextProps
	 * leaves a zero value out of the parameter list entirely.
	 */
	protected int FSaltSize;
	protected int FTrailerField;
	/**
	 * Stores an algorithm number; the provider receives it converted to an OID through
	 * GetOIDByAlgorithm.
	 */
	protected int FMGFAlgorithm;
	/**
	 * Not part of the Init parameter list; it reaches the provider only through SetStrLabel while
	 * a context is live, encoded with BytesOfString.
	 */
	protected String FStrLabel;
	
	@Override
	protected void AdjustContextProps(TElCPParameters Params) 
	{
		// The base class entries are added first, and the RSA-specific properties are appended to
		// the same list after them.
		super.AdjustContextProps(Params);
		Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.GetBufferFromBool(FUseAlgorithmPrefix), (byte) 0);
		Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), FHashFuncOID, (byte) 0);

		// Ordinal 3 uses the fixed SSL3 hash OID in place of FHashAlg and skips the scheme switch,
		// so no SB_CTXPROP_ALGORITHM_SCHEME entry is added for it.
		if (FCryptoType.fpcOrdinal() == 3)
		{
			Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TBufferTypeConst.assign(SBConstants.SB_OID_SSL3), (byte) 0);
		} else
		{
			// The hash comes from FHashAlg, which Initialize derives from the signature OID or
			// algorithm number; for example, a SHA-256-with-RSA OID leads to the matching hash OID
			// here.
			Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.GetOIDByHashAlgorithm(FHashAlg), (byte) 0);
			switch (FCryptoType.fpcOrdinal())
			{
				case 0: //rsapktPKCS1
					Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TBufferTypeConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1), (byte) 0);
					break;
				case 1: //rsapktOAEP
					Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TBufferTypeConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP), (byte) 0);
					break;
				case 2: //rsapktPSS
					Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TBufferTypeConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PSS), (byte) 0);
					// Only PSS passes salt size, trailer field and MGF. A zero field is omitted,
					// so with FSaltSize = 0 and FTrailerField = 2 just the trailer entry is added.
					if (FSaltSize != 0)
					{
						Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FSaltSize), (byte) 0);
					}
					if (FTrailerField != 0)
					{
						Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.GetBufferFromInteger(FTrailerField), (byte) 0);
					}
					if (FMGFAlgorithm != 0)
					{
						Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.GetOIDByAlgorithm(FMGFAlgorithm), (byte) 0);
					}
					break;
			}

		}
	}
	
	@Override
	protected void SignInit(boolean Detached) 
	{
		try
		{
			TElCPParameters Params;

			// The checks run in order: support flag, key type, secret-key presence, then detached
			// mode. Each one throws EElPublicKeyCryptoError before any provider state is created.
			if (!FSupportsSigning)
			{
				throw new EElPublicKeyCryptoError("Unsupported operation");
			}
			if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			// Signing needs the private part, so a key that holds only a public component fails
			// here.
			if (!FKeyMaterial.GetIsSecretKey())
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			// Only detached signing is accepted, so a caller asking for attached mode gets an
			// error here rather than from the provider.
			if (!Detached)
			{
				throw new EElPublicKeyCryptoError("Only detached signatures are supported");
			}
			// Clearing the spool keeps bytes left over from an earlier operation out of this
			// signature's output.
			FSpool = new byte[0];
			Params = new TElCPParameters();
			try
			{
				AdjustContextProps(Params);
				// GetSuitableCryptoProvider picks a provider able to do detached signing for
				// algorithm 29697 with these parameters. The context its SignInit returns is what
				// SignUpdate and SignFinal read from FContext.
				FContext = GetSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29697, Params).SignInit(29697, ((TElKeyMaterial) FKeyMaterial).FKey, Detached, Params, new TSBProgressFunc(), null);
			} finally
			{
				// Runs whether or not the provider call threw. The one-element array lets
				// FreeAndNil replace the reference, and reading tempVar[0] back picks up whatever
				// it left there.
				Object[] tempVar = new Object[1];
				tempVar[0] = Params;
				SBUtils.FreeAndNil(tempVar);
				Params = (TElCPParameters) tempVar[0];
			}
		} catch (Throwable e)
		{
			// rethrow passes every throwable on unchanged, checked ones included, without a throws
			// clause on this override.
			throw rethrow(e);
		}

	}
	
	@Override
	protected void SignUpdate(byte[] Buffer, int Index, int Size) 
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int OutSize;

		// Two passes over the provider. The first writes into an empty temporary buffer at offset
		// 0, and only the OutSize it reports is kept.
		TmpBuf = new byte[0];
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		OutSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = OutSize;

		Prov.SignUpdate(FContext, Buffer, Index, Size, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		OutSize = refparam1[0];

		// A null spool counts as length 0, so the first Update after Init starts at offset 0.
		OldLen = FSpool != null ? FSpool.length : 0;
		// Grows the spool by the reported size, so the second call has room to write OutSize bytes
		// starting at OldLen. For example, with 10 bytes already spooled and OutSize = 0, the
		// length stays 10.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = OutSize;

		// The second pass writes straight into the spool after the bytes already held, and may
		// report a different count in refparam3.
		Prov.SignUpdate(FContext, Buffer, Index, Size, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		OutSize = refparam3[0];

		// Sets the spool to the count actually written, so stale capacity from the first size
		// estimate is not left in the output.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);
	}
	
	@Override
	protected void SignFinal() 
	{
		TSBProgressFunc ProgressFunc;
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int SigSize;
		TElPublicKeyCryptoWorkingThread thread;

		// ProgressFunc is filled from the working thread's ProgressHandler when a thread is set,
		// while both provider calls below pass a fresh TSBProgressFunc.
		ProgressFunc = new TSBProgressFunc();
		TmpBuf = new byte[0];
		if (FWorkingThread == null)
		{
			new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
		} else
		{
			thread = (TElPublicKeyCryptoWorkingThread) FWorkingThread;
				Class[] threadprops = new Class[3];
				threadprops[0] = long.class;
				threadprops[1] = long.class;
				threadprops[2] = TObject.class;
				new TSBProgressFunc(thread, "ProgressHandler", threadprops).fpcDeepCopy(ProgressFunc);
		}
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		// Takes OldLen before asking for the final size, so the signature bytes go after
		// everything that SignUpdate spooled.
		OldLen = FSpool != null ? FSpool.length : 0;
		SigSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = SigSize;

		// The first pass uses an empty buffer at offset 0 only to learn SigSize, the number of
		// bytes the final step will produce.
		Prov.SignFinal(FContext, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		SigSize = refparam1[0];

		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + SigSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = SigSize;

		// Writes the final bytes at OldLen. For example, with 0 bytes spooled and a 2048-bit key
		// reporting SigSize = 256, the spool grows to 256 and is filled from offset 0.
		Prov.SignFinal(FContext, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		SigSize = refparam3[0];

		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + SigSize], false, true);
		// Emits every spooled byte in one call: Update output first, then the final signature
		// bytes, OldLen + SigSize in all.
		WriteToOutput(FSpool, 0, OldLen + SigSize);
		TElCustomCryptoContext[] tempctx0 = new TElCustomCryptoContext[1];

		TElCustomCryptoContext[] refparam4 = tempctx0;
		refparam4[0] = FContext;

		// The context is released only after output is written. FContext then holds whatever
		// ReleaseCryptoContext left in the array slot, so a new SignInit is needed before the next
		// operation.
		FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146().ReleaseCryptoContext(refparam4);

		FContext = refparam4[0];
	}
	
	@Override
	protected void EncryptInit() 
	{
		try
		{
			TElCPParameters Params;

			// Unlike SignInit and DecryptInit, no secret-key check runs here: any RSA key material
			// with encryption support passes.
			if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			if (!FSupportsEncryption)
			{
				throw new EElPublicKeyCryptoError("Unsupported operation");
			}
			// Clears the spool so the ciphertext gathered by EncryptUpdate and EncryptFinal starts
			// empty.
			FSpool = new byte[0];
			Params = new TElCPParameters();
			try
			{
				AdjustContextProps(Params);
				// The returned context carries the parameter list built by AdjustContextProps, so
				// scheme, hash and OAEP settings are fixed at this point unless a setter later
				// pushes a change into FContext.
				FContext = GetSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29697, Params).EncryptInit(29697, 0, ((TElKeyMaterial) FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
			} finally
			{
				Object[] tempVar = new Object[1];
				tempVar[0] = Params;
				SBUtils.FreeAndNil(tempVar);
				Params = (TElCPParameters) tempVar[0];
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}

	}
	
	@Override
	protected void EncryptUpdate(byte[] Buffer, int Index, int Size) 
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int OutSize;

		TmpBuf = new byte[0];
		// Same two-pass pattern as SignUpdate: the first provider call gives only a size, and the
		// second writes the ciphertext at the end of the spool.
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		OutSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = OutSize;

		Prov.EncryptUpdate(FContext, Buffer, Index, Size, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		OutSize = refparam1[0];

		OldLen = FSpool != null ? FSpool.length : 0;
		// With 0 bytes spooled and OutSize = 0, which is common until EncryptFinal, the spool
		// stays empty and the second call writes nothing.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = OutSize;

		// Appends at OldLen, after the ciphertext from earlier EncryptUpdate calls.
		Prov.EncryptUpdate(FContext, Buffer, Index, Size, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		OutSize = refparam3[0];

		// Trims or extends the spool to OldLen plus the count the second call reported.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);
	}
	
	@Override
	protected void EncryptFinal() 
	{
		TSBProgressFunc ProgressFunc;
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int SigSize;
		TElPublicKeyCryptoWorkingThread thread;

		ProgressFunc = new TSBProgressFunc();
		TmpBuf = new byte[0];
		if (FWorkingThread == null)
		{
			new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
		} else
		{
			thread = (TElPublicKeyCryptoWorkingThread) FWorkingThread;
				Class[] threadprops = new Class[3];
				threadprops[0] = long.class;
				threadprops[1] = long.class;
				threadprops[2] = TObject.class;
				new TSBProgressFunc(thread, "ProgressHandler", threadprops).fpcDeepCopy(ProgressFunc);
		}
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		// OldLen marks where the final ciphertext block goes, behind anything EncryptUpdate
		// already produced.
		OldLen = FSpool != null ? FSpool.length : 0;
		SigSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = SigSize;

		// The first pass only learns the final output size. Its bytes land in a throwaway buffer.
		Prov.EncryptFinal(FContext, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		SigSize = refparam1[0];

		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + SigSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = SigSize;

		// The real final output is written into the spool at OldLen. For example, a 2048-bit key
		// with nothing spooled gives 256 bytes at offset 0.
		Prov.EncryptFinal(FContext, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		SigSize = refparam3[0];

		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + SigSize], false, true);
		// The caller receives the full ciphertext as one block of OldLen + SigSize bytes.
		WriteToOutput(FSpool, 0, OldLen + SigSize);
		TElCustomCryptoContext[] tempctx0 = new TElCustomCryptoContext[1];

		TElCustomCryptoContext[] refparam4 = tempctx0;
		refparam4[0] = FContext;

		// Releases the provider context, so EncryptInit must run again before any further
		// encryption.
		FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146().ReleaseCryptoContext(refparam4);

		FContext = refparam4[0];
	}
	
	@Override
	protected void DecryptInit() 
	{
		try
		{
			TElCPParameters Params;

			// Decryption shares the encryption flag, so a PSS-only instance, which clears
			// FSupportsEncryption, refuses to decrypt.
			if (!FSupportsEncryption)
			{
				throw new EElPublicKeyCryptoError("Unsupported operation");
			}
			if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			// Decryption needs the private key, so key material holding only the public part is
			// rejected as bad key material.
			if (!FKeyMaterial.GetIsSecretKey())
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			// Empties the spool so the plaintext from this decryption is not mixed with an earlier
			// result.
			FSpool = new byte[0];
			Params = new TElCPParameters();
			try
			{
				AdjustContextProps(Params);
				// Picks a provider for decryption with algorithm 29697, and the context built here
				// is what DecryptUpdate and DecryptFinal read from FContext.
				FContext = GetSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29697, Params).DecryptInit(29697, 0, ((TElKeyMaterial) FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
			} finally
			{
				Object[] tempVar = new Object[1];
				tempVar[0] = Params;
				SBUtils.FreeAndNil(tempVar);
				Params = (TElCPParameters) tempVar[0];
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}

	}
	
	@Override
	protected void DecryptUpdate(byte[] Buffer, int Index, int Size) 
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int OutSize;

		TmpBuf = new byte[0];
		// DecryptUpdate follows the same size-then-write pattern: the first call's output is
		// dropped and only its size is used to grow the spool.
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		OutSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = OutSize;

		Prov.DecryptUpdate(FContext, Buffer, Index, Size, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		OutSize = refparam1[0];

		OldLen = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = OutSize;

		// Writes plaintext at OldLen, after the bytes from earlier DecryptUpdate calls.
		Prov.DecryptUpdate(FContext, Buffer, Index, Size, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		OutSize = refparam3[0];

		// Sets the spool to exactly OldLen plus the written count.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);
	}
	
	@Override
	protected void DecryptFinal() 
	{
		TSBProgressFunc ProgressFunc;
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int SigSize;
		TElPublicKeyCryptoWorkingThread thread;

		ProgressFunc = new TSBProgressFunc();
		TmpBuf = new byte[0];
		if (FWorkingThread == null)
		{
			new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
		} else
		{
			thread = (TElPublicKeyCryptoWorkingThread) FWorkingThread;
				Class[] threadprops = new Class[3];
				threadprops[0] = long.class;
				threadprops[1] = long.class;
				threadprops[2] = TObject.class;
				new TSBProgressFunc(thread, "ProgressHandler", threadprops).fpcDeepCopy(ProgressFunc);
		}
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		// OldLen is the amount of plaintext already collected by DecryptUpdate, and the final
		// output is appended after it.
		OldLen = FSpool != null ? FSpool.length : 0;
		SigSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = SigSize;

		// Size query pass: the reported SigSize here is the plaintext length the final step will
		// produce.
		Prov.DecryptFinal(FContext, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		SigSize = refparam1[0];

		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + SigSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = SigSize;

		// Writes the final plaintext at OldLen into the grown spool.
		Prov.DecryptFinal(FContext, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		SigSize = refparam3[0];

		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + SigSize], false, true);
		// For example, if DecryptUpdate spooled nothing and the final step recovers a 32-byte key,
		// 32 bytes are written to the output.
		WriteToOutput(FSpool, 0, OldLen + SigSize);
		TElCustomCryptoContext[] tempctx0 = new TElCustomCryptoContext[1];

		TElCustomCryptoContext[] refparam4 = tempctx0;
		refparam4[0] = FContext;

		// Releasing the context here ends the decryption, and FContext takes the value
		// ReleaseCryptoContext left behind.
		FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146().ReleaseCryptoContext(refparam4);

		FContext = refparam4[0];
	}
	
	@Override
	protected void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) 
	{
		try
		{
			TElCPParameters Params;

			if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			// Verification needs the public part of the key; the key-type check runs before it and
			// the support-flag check after it.
			if (!FKeyMaterial.GetIsPublicKey())
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			if (!FSupportsSigning)
			{
				throw new EElPublicKeyCryptoError("Unsupported operation");
			}
			// Emptied here so that VerifyUpdate and VerifyFinal output, if any, collects from
			// offset 0.
			FSpool = new byte[0];
			Params = new TElCPParameters();
			try
			{
				AdjustContextProps(Params);
				// The signature is handed to the provider at Init time, using Signature from Index
				// for SigSize bytes. The data then streams through VerifyUpdate, and the verdict
				// comes from VerifyFinal.
				FContext = GetSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29697, Params).VerifyInit(29697, ((TElKeyMaterial) FKeyMaterial).FKey, Signature, Index, SigSize, Params, new TSBProgressFunc(), null);
			} finally
			{
				Object[] tempVar = new Object[1];
				tempVar[0] = Params;
				SBUtils.FreeAndNil(tempVar);
				Params = (TElCPParameters) tempVar[0];
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}

	}
	
	@Override
	protected void VerifyUpdate(byte[] Buffer, int Index, int Size) 
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int OutSize;

		TmpBuf = new byte[0];
		// Same two-pass pattern: the first call reports only a size, and the second writes at the
		// end of the spool.
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		OutSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = OutSize;

		Prov.VerifyUpdate(FContext, Buffer, Index, Size, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		OutSize = refparam1[0];

		OldLen = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = OutSize;

		// The second VerifyUpdate writes into the spool at OldLen, after any earlier output.
		Prov.VerifyUpdate(FContext, Buffer, Index, Size, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		OutSize = refparam3[0];

		// Sets the spool length to OldLen plus the count just reported.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);
	}
	
	@Override
	protected TSBPublicKeyVerificationResult VerifyFinal() 
	{
		TSBPublicKeyVerificationResult Result;
		TSBProgressFunc ProgressFunc;
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OldLen;
		int OutSize;
		TElPublicKeyCryptoWorkingThread thread;
		int VF;

		ProgressFunc = new TSBProgressFunc();
		TmpBuf = new byte[0];
		if (FWorkingThread == null)
		{
			new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
		} else
		{
			thread = (TElPublicKeyCryptoWorkingThread) FWorkingThread;
				Class[] threadprops = new Class[3];
				threadprops[0] = long.class;
				threadprops[1] = long.class;
				threadprops[2] = TObject.class;
				new TSBProgressFunc(thread, "ProgressHandler", threadprops).fpcDeepCopy(ProgressFunc);
		}
		Prov = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
		OutSize = 0;
		byte[][] tempoutbuf0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf0, 0);

		byte[][] refparam0 = tempoutbuf0;
		refparam0[0] = TmpBuf;

		int[] refparam1 = new int[1];
		refparam1[0] = OutSize;

		// The first pass only fills OutSize. The verdict is taken from the second call's return
		// value.
		Prov.VerifyFinal(FContext, refparam0, 0, refparam1, null, new TSBProgressFunc(), null);

		TmpBuf = refparam0[0];
		OutSize = refparam1[0];

		OldLen = FSpool != null ? FSpool.length : 0;
		// The spool grows here before the second call, and unlike the other Final methods it is
		// not trimmed afterwards or written out.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + OutSize], false, true);

		byte[][] tempoutbuf1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempoutbuf1, 0);

		byte[][] refparam2 = tempoutbuf1;
		refparam2[0] = FSpool;

		int[] refparam3 = new int[1];
		refparam3[0] = OutSize;

		// VF is the provider's integer verdict from the pass that wrote into the spool.
		VF = Prov.VerifyFinal(FContext, refparam2, OldLen, refparam3, null, new TSBProgressFunc(), null);

		FSpool = refparam2[0];
		OutSize = refparam3[0];

		// Maps provider codes to results. For example, VF = 1 gives pkvrInvalidSignature, and any
		// code outside 0 to 2, negative ones included, falls to pkvrFailure.
		switch (VF)
		{
			case 0: Result = TSBPublicKeyVerificationResult.pkvrSuccess;
				break;
			case 1: Result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
				break;
			case 2: Result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
				break;
			default: Result = TSBPublicKeyVerificationResult.pkvrFailure;
				break;
		}
		TElCustomCryptoContext[] tempctx0 = new TElCustomCryptoContext[1];

		TElCustomCryptoContext[] refparam4 = tempctx0;
		refparam4[0] = FContext;

		// The context is released before returning, so each verification needs a fresh VerifyInit,
		// and the result computed above is unaffected.
		FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146().ReleaseCryptoContext(refparam4);

		FContext = refparam4[0];
		return Result;
	}
	
	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) 
	{
		try
		{
			int EstimateOutputSize = 0;

			// Operation ordinals 2 and 4 are rejected for crypto types 0 and 2, so for those the
			// estimate throws before any size is computed.
			if ((Operation.fpcOrdinal() == 2 || Operation.fpcOrdinal() == 4))
			{
				// attached signing and verifying are not supported for PKCS #1 and PSS
				if ((TElRSAPublicKeyCrypto$CryptoType$public$getter$649().fpcOrdinal() == 0 || TElRSAPublicKeyCrypto$CryptoType$public$getter$649().fpcOrdinal() == 2))
				{
					throw new EElPublicKeyCryptoError("Only detached signatures are supported");
				}
			}
			// Checked through the KeyMaterial getter, so a missing or non-RSA key fails with "Bad
			// key material" before GetBits is reached.
			if (!(TElPublicKeyCrypto$KeyMaterial$public$getter$300() instanceof TElRSAKeyMaterial))
			{
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			if (Operation.fpcOrdinal() == 0 || Operation.fpcOrdinal() == 1)
			{
				// Input may not exceed the key size in bytes. For a 2048-bit key, 2048 >>> 3 =
				// 256, so 257 input bytes throw "Input is too long".
				if ((TElPublicKeyCrypto$KeyMaterial$public$getter$300().GetBits() >>> 3) < InSize)
				{
					throw new EElPublicKeyCryptoError("Input is too long");
				}
			} else if (Operation.fpcOrdinal() == 2)
			{
				// Only applies when the input is flagged as a hash. With a 2048-bit key the limit
				// is 256 - 11 = 245 bytes, so a 246-byte input throws.
				if ((TElPublicKeyCrypto$InputIsHash$public$getter$307() && (TElPublicKeyCrypto$KeyMaterial$public$getter$300().GetBits() >>> 3) - 11 < InSize))
				{
					throw new EElPublicKeyCryptoError("Input is too long");
				}
			}
			// Every accepted operation gets the same estimate, the key length in bytes: 256 for
			// 2048 bits, 128 for 1024 bits.
			EstimateOutputSize = TElPublicKeyCrypto$KeyMaterial$public$getter$300().GetBits() >>> 3;

			return EstimateOutputSize;
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, int Alg) 
	{
		boolean IsAlgorithmSupported = false;

		// Accepts 0 to 3, 7 to 12 and 29697. For example, 5 returns false and 11 returns true.
		IsAlgorithmSupported = ((Alg >= 0 && Alg <= 3) || (Alg >= 7 && Alg <= 12) || Alg == 29697);
		return IsAlgorithmSupported;
	}
	
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, byte[] OID) 
	{
		boolean IsAlgorithmSupported;
		byte[] _OID;

		_OID = OID;
		// Each candidate OID is compared by content with CompareContent, so an equal byte array
		// passes even when it is a different array instance.
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP)))
		{
			return true;
		}
		if (SBUtils.CompareContent(_OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)))
		{
			return true;
		}
		// Any OID not in the list above, an empty one included, ends here with false.
		IsAlgorithmSupported = false;
		return IsAlgorithmSupported;
	}
	
	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls) 
	{
		String name = "";
		// The name is the fixed string "RSA", the same for any cls.
		name = "RSA";
		return name;
	}
	
	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls) 
	{
		String desc = "";
		// The description string is fixed and does not depend on cls.
		desc = "Implements base RSA encrypting and signing functionality";
		return desc;
	}
	
	@Override
	protected void Reset() 
	{
		// Both support flags start false, so an instance can do nothing until an Initialize path
		// sets the flags for its scheme.
		FSupportsEncryption = false;
		FSupportsSigning = false;
		FInputIsHash = false;
		// Prefixing is on by default, and AdjustContextProps sends this value at every Init.
		FUseAlgorithmPrefix = true;
		// PKCS #1 is the default scheme. The binary encodings set next apply to input and output
		// alike.
		FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashFuncOID = SBUtils.EmptyBuffer();
		// The PSS extras go back to 0, meaning AdjustContextProps omits them until a setter or
		// LoadParameters assigns them.
		FSaltSize = 0;
		FMGFAlgorithm = 0;
		FTrailerField = 0;
		FStrLabel = "";
	}
	
	@Override
	protected void Initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider) 
	{
		// Delegates with a null manager, so only the given provider (possibly null) is passed on
		// to the base Initialize.
		Initialize(OID, null, CryptoProvider);
	}
	
	@Override
	protected void Initialize(int Alg, TElCustomCryptoProvider CryptoProvider) 
	{
		// Number-based counterpart of the overload above, also with a null manager.
		Initialize(Alg, null, CryptoProvider);
	}
	
	@Override
	protected void Initialize(TElCustomCryptoProvider CryptoProvider) 
	{
		// With no OID given, this falls back to the plain RSA encryption OID, which selects PKCS
		// #1 with both signing and encryption enabled.
		Initialize(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION), CryptoProvider);
		FHashFuncOID = SBUtils.EmptyBuffer();
	}
	
	@Override
	protected void Initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		try
		{
			// Order matters: the base setup runs first, then Reset clears the flags, and only
			// after that are the flags set for the OID. Calling Reset after the match would wipe
			// them.
			super.Initialize(Manager, CryptoProvider);
			Reset();
			FHashFuncOID = SBUtils.EmptyBuffer();
			// The caller's array is stored as is, and the match below compares content, not
			// identity.
			FOID = OID;
			FSaltSize = 0;
			FMGFAlgorithm = 0;
			FTrailerField = 0;
			// All the PKCS #1 variants (plain RSA encryption and the hash-with-RSA signature OIDs)
			// share one branch. Each of them turns on both signing and encryption.
			if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) ||
					SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION)) ||
					SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSA)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) ||
					SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) ||
					SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)))
			{
				//PKCS #1
				FSupportsSigning = true;
				FSupportsEncryption = true;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
			} else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS)))
			{
				//PKCS #1 PSS
				FSupportsSigning = true;
				FSupportsEncryption = false;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
			} else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP)))
			{
				//PKCS #1 OAEP
				FSupportsSigning = false;
				FSupportsEncryption = true;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
			} else
			{
				// An unknown OID fails with its dotted string form in the message, and the flags
				// stay false from Reset.
				throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
			}
			// Derives the hash from the OID through its signature algorithm number. For the plain
			// RSA encryption OID, FHashAlg is whatever that mapping returns for it.
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SBConstants.GetAlgorithmByOID(OID, false));
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	@Override
	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		try
		{
			// Starts from an empty FOID, because the check after the switch uses an empty FOID to
			// detect numbers that no case handled.
			super.Initialize(Manager, CryptoProvider);
			Reset();
			FHashFuncOID = SBUtils.EmptyBuffer();
			FOID = SBUtils.EmptyBuffer();
			switch (Alg)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 9:
				case 10:
				case 13:
					FSupportsSigning = true;
					FSupportsEncryption = true;
					// Tries the public-key mapping first and falls back to the signature mapping
					// when it yields an empty OID; if both are empty, the check below throws.
					FOID = SBConstants.GetOIDByPKAlgorithm(Alg);
					if ((FOID != null ? FOID.length : 0) == 0)
					{
						FOID = SBConstants.GetOIDBySigAlgorithm(Alg);
					}
					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
					break;
				// The plain RSA public-key algorithm gets the fixed RSA encryption OID rather than
				// a lookup.
				case SBConstants.SB_ALGORITHM_PK_RSA:
					FSupportsSigning = true;
					FSupportsEncryption = true;
					FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
					break;
				case 11: //PSS
					FSupportsSigning = true;
					FSupportsEncryption = false;
					FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS);
					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
					break;
				case 12: //OAEP
					FSupportsSigning = false;
					FSupportsEncryption = true;
					FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP);
					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
					break;
			}
			// A non-empty FOID means the switch recognised Alg. For example, Alg = 6 matches no
			// case, FOID stays empty and the exception below is raised.
			if (!SBUtils.CompareContent(FOID, SBUtils.EmptyBuffer()))
			{
				// The hash is derived from the algorithm number itself, not from FOID.
				FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
			} else
			{
				throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}

	}
	
	@Override
	protected void Initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		// Uses the plain RSA encryption OID by default and then clears FHashFuncOID again,
		// although Initialize already leaves it empty.
		Initialize(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION), Manager, CryptoProvider);
		FHashFuncOID = SBUtils.EmptyBuffer();
	}
	
	public final void SetCryptoType(TSBRSAPublicKeyCryptoType Value) 
	{
		// Every setter here does nothing while FBusy is set, so changes made during a running
		// operation are dropped without an error.
		if (!FBusy)
		{
			FCryptoType = Value;
			// Both flags are set to true first and one is cleared per type: PSS loses encryption,
			// OAEP loses signing, and PKCS #1 and ordinal 3 keep both.
			FSupportsEncryption = true;
			FSupportsSigning = true;
			switch (Value.fpcOrdinal())
			{
				case 2: 
					FSupportsEncryption = false;
					break;
				case 1: 
					FSupportsSigning = false;
					break;
				case 3: 
					// For ordinal 3, a live context gets the SSL3 hash OID at once, matching what
					// AdjustContextProps would send at the next Init.
					if (FContext != null)
					{
						FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TBufferTypeConst.assign(SBConstants.SB_OID_SSL3));
					}
					break;
			}
			// With a live context the scheme property is updated immediately; without one, the new
			// type takes effect through AdjustContextProps at the next Init.
			if (FContext != null)
			{
				switch (FCryptoType.fpcOrdinal())
				{
					case 0: //rsapktPKCS1
						FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TBufferTypeConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1));
						break;
					case 1: //rsapktOAEP
						FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TBufferTypeConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP));
						break;
					case 2: //rsapktPSS
						FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TBufferTypeConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PSS));
						break;
				}

			}
		}
	}
	
	public final void SetUseAlgorithmPrefix(boolean Value) 
	{
		if (!FBusy)
		{
			FUseAlgorithmPrefix = Value;
			// Without a live context the value is only cached and takes effect at the next Init
			// through AdjustContextProps.
			if (FContext != null)
			{
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.GetBufferFromBool(Value));
			}
		}
	}
	
	public final void SetHashFuncOID(byte[] Value) 
	{
		if (!FBusy)
		{
			// The field keeps a clone of Value, while a live context is given the caller's Value
			// array itself.
			FHashFuncOID = SBUtils.CloneBuffer(Value);
			if (FContext != null)
			{
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), Value);
			}
		}
	}
	
	public final int GetSaltSize() 
	{
		int result;
		result = FSaltSize;
		// While idle with a live context, the cached value is refreshed from the provider's
		// salt-size property, so a value the provider chose is read back. Otherwise the cached
		// field is returned as it is.
		if (!FBusy && FContext != null)
		{
			FSaltSize = SBCryptoProvUtils.GetIntegerPropFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), null), 0);
			result = FSaltSize;
		}
		return result;
	}
	
	public final void SetSaltSize(int Value) 
	{
		if (!FBusy)
		{
			// A live context receives the new salt size encoded with GetBufferFromInteger, and the
			// next Init sends it again only if it is nonzero.
			FSaltSize = Value;
			if (FContext != null)
			{
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FSaltSize));
			}
		}
	}
	
	public final String GetStrLabel() 
	{
		String result = "";
		result = FStrLabel;
		if (!FBusy && FContext != null)
		{
			// Reads the label back from the live context as bytes and turns it into a string,
			// overwriting the cached FStrLabel.
			FStrLabel = SBUtils.StringOfBytes(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL), null));
			result = FStrLabel;
		}
		return result;
	}
	
	public final void SetStrLabel(String Value) 
	{
		if (!FBusy)
		{
			FStrLabel = Value;
			if (FContext != null)
			{
				// The label goes to the context as the bytes of FStrLabel, produced by
				// BytesOfString.
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL), SBUtils.BytesOfString(FStrLabel));
			}
		}
	}
	
	public final int GetTrailerField() 
	{
		int result;
		result = FTrailerField;
		if (!FBusy && FContext != null)
		{
			// Same read-back rule as GetSaltSize: idle and with a context, the provider's
			// trailer-field property replaces the cached value.
			FTrailerField = SBCryptoProvUtils.GetIntegerPropFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), null), 0);
			result = FTrailerField;
		}
		return result;
	}
	
	public final void SetTrailerField(int Value) 
	{
		if (!FBusy)
		{
			// Cached first, then pushed to a live context; AdjustContextProps sends it only for
			// PSS and only when nonzero.
			FTrailerField = Value;
			if (FContext != null)
			{
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.GetBufferFromInteger(FTrailerField));
			}
		}
	}
	
	public final int GetMGFAlgorithm() 
	{
		int result;
		result = FMGFAlgorithm;
		if (!FBusy && FContext != null)
		{
			// The context stores the MGF as an OID, so it is turned back into an algorithm number
			// with GetAlgorithmByOID before it is cached.
			FMGFAlgorithm = SBConstants.GetAlgorithmByOID(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), null), false);
			result = FMGFAlgorithm;
		}
		return result;
	}
	
	public final void SetMGFAlgorithm(int Value) 
	{
		if (!FBusy)
		{
			FMGFAlgorithm = Value;
			if (FContext != null)
			{
				// Converted to an OID for the context, matching how AdjustContextProps sends the
				// MGF at Init.
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.GetOIDByAlgorithm(FMGFAlgorithm));
			}
		}
	}
	
	public TElRSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider) 
	{
		// Every constructor goes straight to one Initialize overload, so the support flags and
		// scheme are set before the object is returned.
		Initialize(OID, null, CryptoProvider);
	}
	
	public TElRSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider) 
	{
		Initialize(Alg, null, CryptoProvider);
	}
	
	public TElRSAPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider) 
	{
		Initialize(CryptoProvider);
	}
	
	public TElRSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		Initialize(OID, Manager, CryptoProvider);
	}
	
	public TElRSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		Initialize(Alg, Manager, CryptoProvider);
	}
	
	public TElRSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		Initialize(Manager, CryptoProvider);
	}
	
	public TElRSAPublicKeyCrypto() 
	{
		TElCustomCryptoProvider Prov;

		Prov = null;
		// The default constructor passes a null provider, so the instance is set up for the plain
		// RSA encryption OID with no specific provider.
		Initialize(Prov);
	}
	
	@Override
	public void Destroy() 
	{
		// Adds nothing to the base cleanup.
		super.Destroy();
	}
	
	@Override
	public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) 
	{
		try
		{
			// Only three identifier kinds are accepted. Every value is applied through the
			// setters, which ignore it while FBusy is set.
			if (AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
			{
				SetHashAlgorithm(((TElRSAAlgorithmIdentifier) AlgorithmIdentifier).GetHashAlgorithm());
			} else if (AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)
			{
				// OAEP identifiers carry hash, label and MGF; the label reaches the provider only
				// if a context is live.
				SetHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$HashAlgorithm$public$getter$122());
				SetStrLabel(((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$StrLabel$public$getter$134());
				SetMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$MGF$public$getter$126());
			} else if (AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
			{
				// PSS identifiers set hash, salt size, trailer field and MGF, which
				// AdjustContextProps then sends at the next Init if nonzero.
				SetHashAlgorithm(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$getter$81());
				SetSaltSize(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$SaltSize$public$getter$85());
				SetTrailerField(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$TrailerField$public$getter$89());
				SetMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$MGF$public$getter$93());
			} else
			{
				// Any other identifier type, null included, fails here.
				throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	@Override
	public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) 
	{
		try
		{
			// Values are read through the getters, which refresh salt, trailer, MGF and label from
			// a live, idle context first. For PSS, the MGF hash is set to the same value as the
			// message hash.
			if (AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
			{
				((TElRSAAlgorithmIdentifier) AlgorithmIdentifier).SetHashAlgorithm(GetHashAlgorithm());
			} else if (AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)
			{
				((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$HashAlgorithm$public$setter$123(GetHashAlgorithm());
				((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$StrLabel$public$setter$135(GetStrLabel());
				((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$MGF$public$setter$127(GetMGFAlgorithm());
			} else if (AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
			{
				((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$setter$82(GetHashAlgorithm());
				((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$SaltSize$public$setter$86(GetSaltSize());
				((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$TrailerField$public$setter$90(GetTrailerField());
				((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$MGF$public$setter$94(GetMGFAlgorithm());
				((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$MGFHashAlgorithm$public$setter$98(GetHashAlgorithm());
			} else
			{
				// Identifiers of other types, and null, are not filled in and raise an error.
				throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	@Override
	public TElKeyMaterial DecryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams) 
	{
		try
		{
			TElKeyMaterial DecKey;
			TElCustomCryptoProvider Prov;
			TElCustomCryptoKey DecryptedKey;
			int AlgClass;

			// The provider is chosen for key decryption with no parameter list, so the scheme
			// settings from AdjustContextProps are not involved here.
			Prov = GetSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecryptKey, 29697, null);
			// The RSA key's own algorithm is passed as an OID, and the wrapping parameters are
			// left empty.
			DecryptedKey = Prov.DecryptKey(EncKey, EncKeyStartIndex, EncKeySize, EncKeyAlgOID, EncKeyAlgParams, ((TElKeyMaterial) TElPublicKeyCrypto$KeyMaterial$public$getter$300()).FKey, SBConstants.GetOIDByAlgorithm(((TElKeyMaterial) TElPublicKeyCrypto$KeyMaterial$public$getter$300()).FKey.SBCryptoProv$$65GetAlgorithm$public()), SBUtils.EmptyBuffer(), null, new TSBProgressFunc(), null);
			// The unwrapped key's provider classifies its algorithm. Only classes 1 and 2 are
			// accepted as symmetric key material.
			AlgClass = DecryptedKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().GetAlgorithmClass(DecryptedKey.SBCryptoProv$$65GetAlgorithm$public());
			// only algorithm classes 1 and 2 can be wrapped into symmetric key material
			if (AlgClass != 1 && AlgClass != 2)
			{
				TElCustomCryptoKey[] tempkey0 = new TElCustomCryptoKey[1];

				TElCustomCryptoKey[] refparam0 = tempkey0;
				refparam0[0] = DecryptedKey;

				// The provider key is released before the error is thrown, so a rejected key is
				// handed back to its provider rather than left held by this method.
				DecryptedKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().ReleaseKey(refparam0);

				DecryptedKey = refparam0[0];
				throw new EElPublicKeyCryptoError("Unsupported key material");
			}
			// The provider key is wrapped in symmetric key material, and the caller gets this new
			// object.
			DecKey = new TElSymmetricKeyMaterial(DecryptedKey, null);
			return DecKey;
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * Returns the same field as GetCryptoType; EstimateOutputSize reads the scheme through this
	 * accessor.
	 */
	public final TSBRSAPublicKeyCryptoType TElRSAPublicKeyCrypto$CryptoType$public$getter$649() 
	{
		TSBRSAPublicKeyCryptoType result;
		result = FCryptoType;
		return result;
	}
	
	public final boolean TElRSAPublicKeyCrypto$UseAlgorithmPrefix$public$getter$652() 
	{
		boolean result;
		result = FUseAlgorithmPrefix;
		return result;
	}
	
	public final byte[] TElRSAPublicKeyCrypto$HashFuncOID$public$getter$655() 
	{
		byte[] result = new byte[0];
		result = FHashFuncOID;
		return result;
	}
	
	/**
	 * Plain read of the cached scheme, with no refresh from the context, unlike GetSaltSize.
	 */
	public final TSBRSAPublicKeyCryptoType GetCryptoType() 
	{
		TSBRSAPublicKeyCryptoType result;
		result = FCryptoType;
		return result;
	}
	
	public final boolean GetUseAlgorithmPrefix() 
	{
		boolean result;
		result = FUseAlgorithmPrefix;
		return result;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public final byte[] GetHashFuncOID() 
	{
		byte[] result = new byte[0];
		result = FHashFuncOID;
		return result;
	}
	
	@Override
	public boolean GetSupportsEncryption() 
	{
		boolean GetSupportsEncryption = false;
		// Reflects the flag set by Initialize or SetCryptoType: for example, false after choosing
		// PSS.
		GetSupportsEncryption = FSupportsEncryption;
		return GetSupportsEncryption;
	}
	
	@Override
	public boolean GetSupportsSigning() 
	{
		boolean GetSupportsSigning = false;
		GetSupportsSigning = FSupportsSigning;
		return GetSupportsSigning;
	}
	
	@Override
	public void SetKeyMaterial(TElPublicKeyMaterial Material) 
	{
		try
		{
			// While busy the new key is ignored without an error, so the running operation keeps
			// using its key.
			if (!FBusy)
			{
				// Null fails this test too, so the key cannot be cleared through this setter.
				if (!(Material instanceof TElRSAKeyMaterial))
				{
					throw new EElPublicKeyCryptoError("Bad key material");
				}
				FKeyMaterial = Material;
			}
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	protected static boolean IsAlgorithmSupported(Class<? extends TElRSAPublicKeyCrypto> cls, int Alg) 
	{
		// Delegates to the base helper and passes cls on unchanged.
		boolean result = TElPublicKeyCrypto.IsAlgorithmSupported(cls, Alg);
		return result;
	}
	
	protected static boolean IsAlgorithmSupported(Class<? extends TElRSAPublicKeyCrypto> cls, byte[] OID) 
	{
		boolean result = TElPublicKeyCrypto.IsAlgorithmSupported(cls, OID);
		return result;
	}
	
	protected static String GetName(Class<? extends TElRSAPublicKeyCrypto> cls) 
	{
		String result = "";
		// GetName and GetDescription likewise defer to the base helpers with cls.
		result = TElPublicKeyCrypto.GetName(cls);
		return result;
	}
	
	protected static String GetDescription(Class<? extends TElRSAPublicKeyCrypto> cls) 
	{
		String result = "";
		result = TElPublicKeyCrypto.GetDescription(cls);
		return result;
	}
	
	/**
	 * Procedure-variable type used only by the OID-based Create: it binds a target and a method
	 * name, and invoke packs the arguments for invokeObjectFunc.
	 */
	private final static class CreateOidProc extends FpcBaseProcVarType
	{
		public CreateOidProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateOidProc(TMethod m)
		{
			super(m);
		}
		
		public CreateOidProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto Create;
			Object[] args = new Object[2];
			Object[] tmpref = args;
			tmpref[0] = OID;
			tmpref[1] = CryptoProvider;
			// The bound call's result is cast to TElRSAPublicKeyCrypto; any other result type
			// would fail with ClassCastException.
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) 
	{
		// The binding target for Create: it builds the instance with the matching constructor and
		// does not use cls.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto(OID, CryptoProvider);
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException 
	{
		TElRSAPublicKeyCrypto result;
		CreateOidProc tmp = new CreateOidProc();
		// The type list mirrors the parameters of the matching Create__fpcvirtualclassmethod__
		// overload, the leading Class included, while invoke itself passes only OID and provider.
		Class[] _proctypehelper_27137 = new Class[3];
		_proctypehelper_27137[0] = Class.class;
		_proctypehelper_27137[1] = byte[].class;
		_proctypehelper_27137[2] = TElCustomCryptoProvider.class;
		// The binding is built with _cls as target and deep-copied into tmp, and tmp is then
		// invoked.
		new CreateOidProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27137).fpcDeepCopy(tmp);
		result = tmp.invoke(OID, CryptoProvider);
		return result;
	}
	
	private final static class CreateAlgProc extends FpcBaseProcVarType
	{
		public CreateAlgProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateAlgProc(TMethod m)
		{
			super(m);
		}
		
		public CreateAlgProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto Create;
			Object[] args = new Object[2];
			Object[] tmpref = args;
			// Alg is boxed to Integer in the argument array, while the type list in Create
			// declares it as Integer.TYPE.
			tmpref[0] = Alg;
			tmpref[1] = CryptoProvider;
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, int Alg, TElCustomCryptoProvider CryptoProvider) 
	{
		// Builds the instance from an algorithm number; an unknown number throws from Initialize.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto(Alg, CryptoProvider);
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls, int Alg, TElCustomCryptoProvider CryptoProvider) 
	{
		TElRSAPublicKeyCrypto result;
		CreateAlgProc tmp = new CreateAlgProc();
		Class[] _proctypehelper_27138 = new Class[3];
		_proctypehelper_27138[0] = Class.class;
		// The types mirror the int-based overload, with the number declared as primitive int.
		_proctypehelper_27138[1] = Integer.TYPE;
		_proctypehelper_27138[2] = TElCustomCryptoProvider.class;
		new CreateAlgProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27138).fpcDeepCopy(tmp);
		result = tmp.invoke(Alg, CryptoProvider);
		return result;
	}
	
	private final static class CreateProviderProc extends FpcBaseProcVarType
	{
		public CreateProviderProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateProviderProc(TMethod m)
		{
			super(m);
		}
		
		public CreateProviderProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto Create;
			Object[] args = new Object[1];
			Object[] tmpref = args;
			tmpref[0] = CryptoProvider;
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, TElCustomCryptoProvider CryptoProvider) 
	{
		// Builds an instance for the plain RSA encryption OID with the given provider.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto(CryptoProvider);
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls, TElCustomCryptoProvider CryptoProvider) 
	{
		TElRSAPublicKeyCrypto result;
		CreateProviderProc tmp = new CreateProviderProc();
		// Two entries: the leading Class and the provider, matching the one-provider overload.
		Class[] _proctypehelper_27139 = new Class[2];
		_proctypehelper_27139[0] = Class.class;
		_proctypehelper_27139[1] = TElCustomCryptoProvider.class;
		new CreateProviderProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27139).fpcDeepCopy(tmp);
		result = tmp.invoke(CryptoProvider);
		return result;
	}
	
	private final static class CreateOidManagerProc extends FpcBaseProcVarType
	{
		public CreateOidManagerProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateOidManagerProc(TMethod m)
		{
			super(m);
		}
		
		public CreateOidManagerProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto Create;
			Object[] args = new Object[3];
			Object[] tmpref = args;
			tmpref[0] = OID;
			tmpref[1] = Manager;
			tmpref[2] = CryptoProvider;
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		// OID plus manager: the manager is passed to the base Initialize along with the provider.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto(OID, Manager, CryptoProvider);
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException 
	{
		TElRSAPublicKeyCrypto result;
		CreateOidManagerProc tmp = new CreateOidManagerProc();
		// Four entries mirror Class, OID, manager and provider in that order.
		Class[] _proctypehelper_27140 = new Class[4];
		_proctypehelper_27140[0] = Class.class;
		_proctypehelper_27140[1] = byte[].class;
		_proctypehelper_27140[2] = TElCustomCryptoProviderManager.class;
		_proctypehelper_27140[3] = TElCustomCryptoProvider.class;
		new CreateOidManagerProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27140).fpcDeepCopy(tmp);
		result = tmp.invoke(OID, Manager, CryptoProvider);
		return result;
	}
	
	private final static class CreateAlgManagerProc extends FpcBaseProcVarType
	{
		public CreateAlgManagerProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateAlgManagerProc(TMethod m)
		{
			super(m);
		}
		
		public CreateAlgManagerProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto Create;
			Object[] args = new Object[3];
			Object[] tmpref = args;
			tmpref[0] = Alg;
			tmpref[1] = Manager;
			tmpref[2] = CryptoProvider;
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		// Number plus manager variant, which goes through the same switch as the number-only
		// constructor.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto(Alg, Manager, CryptoProvider);
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		TElRSAPublicKeyCrypto result;
		CreateAlgManagerProc tmp = new CreateAlgManagerProc();
		// Same four-entry layout as above, with the number declared as primitive int.
		Class[] _proctypehelper_27141 = new Class[4];
		_proctypehelper_27141[0] = Class.class;
		_proctypehelper_27141[1] = Integer.TYPE;
		_proctypehelper_27141[2] = TElCustomCryptoProviderManager.class;
		_proctypehelper_27141[3] = TElCustomCryptoProvider.class;
		new CreateAlgManagerProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27141).fpcDeepCopy(tmp);
		result = tmp.invoke(Alg, Manager, CryptoProvider);
		return result;
	}
	
	private final static class CreateManagerProc extends FpcBaseProcVarType
	{
		public CreateManagerProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateManagerProc(TMethod m)
		{
			super(m);
		}
		
		public CreateManagerProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto Create;
			Object[] args = new Object[2];
			Object[] tmpref = args;
			tmpref[0] = Manager;
			tmpref[1] = CryptoProvider;
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		// With only a manager and a provider, the instance defaults to the plain RSA encryption
		// OID.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto(Manager, CryptoProvider);
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		TElRSAPublicKeyCrypto result;
		CreateManagerProc tmp = new CreateManagerProc();
		// Class, manager and provider, in the order of the matching overload.
		Class[] _proctypehelper_27142 = new Class[3];
		_proctypehelper_27142[0] = Class.class;
		_proctypehelper_27142[1] = TElCustomCryptoProviderManager.class;
		_proctypehelper_27142[2] = TElCustomCryptoProvider.class;
		new CreateManagerProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27142).fpcDeepCopy(tmp);
		result = tmp.invoke(Manager, CryptoProvider);
		return result;
	}
	
	private final static class CreateDefaultProc extends FpcBaseProcVarType
	{
		public CreateDefaultProc(Object aobj, String amethod, Class[] args)
		{
			super(aobj, amethod, args);
		}
		
		public CreateDefaultProc(TMethod m)
		{
			super(m);
		}
		
		public CreateDefaultProc()
		{
			super();
		}
		
		public final TElRSAPublicKeyCrypto invoke()
		{
			TElRSAPublicKeyCrypto Create;
			// No arguments are passed: the default constructor chooses the null provider itself.
			Object[] args = new Object[0];
			Object[] tmpref = args;
			Create = (TElRSAPublicKeyCrypto) invokeObjectFunc(args);
			return Create;
		}
	}
	
	public static TElRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElRSAPublicKeyCrypto> cls) 
	{
		// Same as the public no-argument constructor, and cls is not used.
		TElRSAPublicKeyCrypto result = new TElRSAPublicKeyCrypto();
		return result;
	}
	
	public static TElRSAPublicKeyCrypto Create(Class<? extends TElRSAPublicKeyCrypto> _cls) 
	{
		TElRSAPublicKeyCrypto result;
		CreateDefaultProc tmp = new CreateDefaultProc();
		// Only the leading Class entry, matching the no-argument overload.
		Class[] _proctypehelper_27143 = new Class[1];
		_proctypehelper_27143[0] = Class.class;
		new CreateDefaultProc(_cls, "Create__fpcvirtualclassmethod__", _proctypehelper_27143).fpcDeepCopy(tmp);
		result = tmp.invoke();
		return result;
	}
	
	/**
	 * Empty; the static initializer below calls it when the class loads, and it does nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// Rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable propagates as it is,
		// and callers write throw rethrow(e) to satisfy the compiler's flow check.
		throw (T) thrown;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
