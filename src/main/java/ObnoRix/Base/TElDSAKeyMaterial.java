/*
 * Wraps a provider-created DSA key (FKey) and moves its components P, Q, G, Y and X in and out of
 * it as named key properties, alongside local settings for key format, passphrase and PEM output.
 * Loading accepts raw or PEM secret blobs, an ASN.1 INTEGER holding the public value, algorithm
 * identifiers carrying domain parameters, or an XML DSAKeyValue element. Saving reverses these
 * paths, and SaveSecret picks between a PKCS8-built blob and the key's own export before
 * optionally PEM-wrapping it. The save and export methods share an in-out size rule: a zero size
 * asks for the needed length, a large enough size receives the data, and a smaller one raises an
 * error. Generation runs inline or on a worker thread started by BeginGenerate, and while FBusy is
 * set the generate calls and the passphrase, PEM and strict-validation setters do nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Every key operation goes through FKey, which each constructor creates from the inherited
 * FProvider and Assign replaces with a clone.
 */
public class TElDSAKeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * Set to dsaFIPS by every constructor, by Reset and by both load paths; otherwise this class
	 * only copies it in Assign and returns it from the two getters.
	 */
	protected TSBDSAKeyFormat FKeyFormat;
	/**
	 * Used to decode PEM input in LoadSecret and to protect the PKCS8 blob and PEM output in
	 * SaveSecret; constructors start it empty, and a null or empty value turns PEM encryption off.
	 */
	protected String FPassphrase;
	/**
	 * When true, SaveSecret wraps the key blob in a "DSA PRIVATE KEY" PEM block; Reset clears it,
	 * so every LoadSecret turns PEM output off until SetPEMEncode is called again.
	 */
	protected boolean FPEMEncode;

	/**
	 * Restores load defaults before LoadSecret parses new data; FPassphrase is deliberately left
	 * as it is because LoadSecret reads it to decode PEM input.
	 */
	protected final void Reset()
	{
		FPEMEncode = false;
		FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	/**
	 * Single-size generation hands QBits 0 to the two-size overload; what a zero Q size means is
	 * decided by FKey.Generate.
	 */
	protected void InternalGenerate(int Bits)
	{
		InternalGenerate(Bits, 0);
	}

	/**
	 * Generates a new key in FKey with PBits for P, passing QBits to the provider through a
	 * parameter list under the DSA QBITS property.
	 */
	protected void InternalGenerate(int PBits, int QBits)
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		// With no worker thread an empty progress function is passed, so synchronous Generate
		// calls report no progress.
		if (FWorkingThread == null)
		{
			new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
		}
		else
		{
			// progress is reported through the working thread's ProgressHandler(long, long, TObject)
			Class[] cs = new Class[3];
			cs[0] = long.class;
			cs[1] = long.class;
			cs[2] = TObject.class;
			new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)FWorkingThread, "ProgressHandler", cs).fpcDeepCopy(ProgressFunc);
		}
		TElCPParameters Pars = null;
		try
		{
			Pars = new TElCPParameters();
			Pars.Add(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), SBCryptoProvUtils.GetBufferFromInteger(QBits), (byte)0);
			FKey.Generate(PBits, Pars, ProgressFunc, null);
		}
		finally
		{
			// The parameter list is freed even when Generate throws; FreeAndNil takes the
			// reference in a one-slot array so the local can be cleared through it.
			Object[] os = new Object[1];
			os[0] = Pars;
			SBUtils.FreeAndNil(os);
			Pars = (TElCPParameters)os[0];
		}
	}

	/**
	 * This getter and the ones below ask FKey directly, so they reflect whatever the last
	 * generate, load or Assign left in it.
	 */
	public  boolean GetValid()
	{
		boolean result = false;
		result = FKey.GetIsValid();
		return result;
	}

	public  int GetBits()
	{
		int result = 0;
		result = FKey.GetBits();
		return result;
	}

	/**
	 * Reads the Q size stored as a key property and converts the buffer to an int, with 0 passed
	 * as the fallback value.
	 */
	public final int GetQBits()
	{
		int result = 0;
		result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null), 0);
		return result;
	}

	/**
	 * The key stores the hash algorithm as an OID buffer; this maps it back to the library's
	 * algorithm constant, and SetHashAlgorithm does the reverse mapping before storing.
	 */
	public final int GetHashAlgorithm()
	{
		int result = 0;
		result = SBConstants.GetAlgorithmByOID(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null), false);
		return result;
	}

	public final void SetHashAlgorithm(int Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.GetOIDByHashAlgorithm(Value));
	}

	/**
	 * Silently ignored while FBusy is set by BeginGenerate; no error is raised, so the caller
	 * cannot tell the value was dropped.
	 */
	public final void SetPassphrase(String Value)
	{
		if (!FBusy)
		{
			FPassphrase = Value;
		}
	}

	public final void SetPEMEncode(boolean Value)
	{
		if (!FBusy)
		{
			FPEMEncode = Value;
		}
	}

	/**
	 * Kept on FKey as a boolean property rather than in a field; every constructor sets it to
	 * false.
	 */
	public final void SetStrictKeyValidation(boolean Value)
	{
		if (!FBusy)
		{
			FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.GetBufferFromBool(Value));
		}
	}

	public final boolean GetStrictKeyValidation()
	{
		boolean result = false;
		result = SBCryptoProvUtils.GetBoolFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), null), false);
		return result;
	}

	/**
	 * The component getters return FKey's property buffers; SaveParameters, SaveSecret, SaveToXML
	 * and Equals all read through them.
	 */
	public final byte[] GetP()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
		return result;
	}

	public final byte[] GetQ()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
		return result;
	}

	public final byte[] GetG()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
		return result;
	}

	public final byte[] GetX()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
		return result;
	}

	public final byte[] GetY()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
		return result;
	}

	/**
	 * Unlike the passphrase and PEM setters, the component setters have no FBusy guard and write
	 * straight to FKey.
	 */
	public final void SetP(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), Value);
	}

	public final void SetQ(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), Value);
	}

	public final void SetG(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), Value);
	}

	public final void SetY(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), Value);
	}

	public final void SetX(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), Value);
	}

	/**
	 * Each constructor lets the superclass set up provider state first, then creates FKey from
	 * FProvider.
	 */
	public TElDSAKeyMaterial(TElCustomCryptoProvider Prov)
	{
		super(Prov);
		// 29698: DSA key algorithm id
		FKey = FProvider.CreateKey(29698, 0, null);
		
		FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
		// Strict validation starts off on every new key; callers turn it on through
		// SetStrictKeyValidation.
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.GetBufferFromBool(false));
		
		FPassphrase = "";
	}

	public TElDSAKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super(Manager, Prov);
		FKey = FProvider.CreateKey(29698, 0, null);
		
		FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.GetBufferFromBool(false));
		
		FPassphrase = "";
	}

	/**
	 * Same setup as the other constructors, but the superclass is handed a null provider and
	 * FProvider is used right after super returns.
	 */
	public TElDSAKeyMaterial()
	{
		super((TElCustomCryptoProvider)null);
		FKey = FProvider.CreateKey(29698, 0, null);
		
		FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.GetBufferFromBool(false));
		
		FPassphrase = "";
	}

	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Makes this object a copy of another DSA key material: settings are copied, the current FKey
	 * is released, and the source key is cloned by the source key's own provider.
	 */
	public void Assign(TElKeyMaterial Source)
	{
		try
		{
			if (!(Source instanceof TElDSAKeyMaterial))
			{
				throw new EElPublicKeyCryptoError("Invalid key material type");
			}
			FKeyFormat = ((TElDSAKeyMaterial)Source).FKeyFormat;
			FPassphrase = ((TElDSAKeyMaterial)Source).FPassphrase;
			FPEMEncode = ((TElDSAKeyMaterial)Source).FPEMEncode;
			
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
			keys[0] = FKey;
			// The release must come before FProvider is overwritten below, so the old key goes
			// back to the provider that created it rather than to the source's; ReleaseKey uses a
			// one-slot array so it can clear the reference.
			FProvider.ReleaseKey(keys);
			FKey = keys[0];
			FKey = ((TElDSAKeyMaterial)Source).FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(((TElDSAKeyMaterial)Source).FKey);
			// Provider and manager are taken from the source after the clone, so later calls on
			// this object use the same provider as the source.
			FProvider = ((TElDSAKeyMaterial)Source).FProvider;
			FProviderManager = ((TElDSAKeyMaterial)Source).FProviderManager;
		}
		catch (Throwable undeclared)
		{
			// Any throwable, checked or not, leaves unchanged through rethrow; the same pattern
			// closes every try block in this class.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Copies P, Q and G from a DSA algorithm identifier into FKey; any other identifier class
	 * throws, and an identifier whose GetAlgorithm is not 4 is accepted but leaves the key
	 * untouched.
	 */
	public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		try
		{
			if (!(AlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier))
			{
				throw new EElPublicKeyCryptoError("Invalid key parameters");
			}
			if (AlgorithmIdentifier.GetAlgorithm() == 4)
			{
				SetP(((TElDSAAlgorithmIdentifier)AlgorithmIdentifier).GetP());
				SetQ(((TElDSAAlgorithmIdentifier)AlgorithmIdentifier).GetQ());
				SetG(((TElDSAAlgorithmIdentifier)AlgorithmIdentifier).GetG());
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Mirror of LoadParameters: writes this key's P, Q and G into the identifier under the same
	 * type check and algorithm test.
	 */
	public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		try
		{
			if (!(AlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier))
			{
				throw new EElPublicKeyCryptoError("Invalid key parameters");
			}
			if (AlgorithmIdentifier.GetAlgorithm() == 4)
			{
				((TElDSAAlgorithmIdentifier)AlgorithmIdentifier).SetP(GetP());
				((TElDSAAlgorithmIdentifier)AlgorithmIdentifier).SetQ(GetQ());
				((TElDSAAlgorithmIdentifier)AlgorithmIdentifier).SetG(GetG());
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Runs on the calling thread; a call made while a background generation is in progress is
	 * dropped without error.
	 */
	public void Generate(int Bits)
	{
		if (!FBusy)
		{
			InternalGenerate(Bits);
		}
	}

	public void Generate(int PBits, int QBits)
	{
		if (!FBusy)
		{
			InternalGenerate(PBits, QBits);
		}
	}

	/**
	 * Starts generation on a worker thread and returns at once. The finished and succeeded flags
	 * are cleared before FBusy is raised so an earlier run's outcome is not read as this one's;
	 * the thread gets the bit sizes, frees itself on termination, and is started by Resume only
	 * after all settings are in place.
	 */
	public void BeginGenerate(int PBits, int QBits)
	{
		if (!FBusy)
		{
			FAsyncOperationFinished = false;
			FAsyncOperationSucceeded = false;
			FBusy = true;
			
			FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
			((TElPublicKeyMaterialWorkingThread)FWorkingThread).TElPublicKeyMaterialWorkingThread$Bits$public$setter$2446(PBits);
			((TElPublicKeyMaterialWorkingThread)FWorkingThread).TElPublicKeyMaterialWorkingThread$QBits$public$setter$2450(QBits);
			FWorkingThread.TElThread$FreeOnTerminate$public$setter$36(true);
			FWorkingThread.Resume();
		}
	}

	/**
	 * Loads a secret key from Size bytes of Buffer at Index, which may be raw key data or a PEM
	 * block; PEM input is decoded with FPassphrase before FKey.ImportSecret.
	 */
	public void LoadSecret(byte[] Buffer, int Index, int Size)
	{
		try
		{
			byte[] PlainKey = new byte[0];
			byte[] TmpBuf = new byte[0];
			String Header = "";
			// Settings from any previous load are dropped before parsing, so even a failed load
			// leaves the defaults in place.
			Reset();
			FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
			FStoreFormat = TSBKeyStoreFormat.ksfRaw;
			
			int R = 0;
			int PlainSize = 0;
			// Non-PEM input is copied verbatim and imported with PlainSize equal to Size.
			if (!IsPEM(Buffer, Index, Size))
			{
				PlainKey = (byte[])system.fpc_setlength_dynarr_generic(PlainKey, new byte[Size], false, true);
				SBUtils.Move(Buffer, Index, PlainKey, 0, Size);
				PlainSize = Size;
			}
			else
			{
				PlainSize = 0;
				TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size], false, true);
				SBUtils.Move(Buffer, Index, TmpBuf, 0, Size);
				// first pass only determines the decoded size
				byte[][] bs = new byte[1][];
				system.fpc_initialize_array_dynarr(bs, 0);
				
				bs[0] = PlainKey;
				String t1 = FPassphrase;
				int[] is = new int[1];
				is[0] = PlainSize;
				String[] ss = new String[1];
				system.fpc_initialize_array_unicodestring(ss, 0);
				
				ss[0] = Header;
				SBPEM.Decode(TmpBuf, bs, t1, is, ss);
				
				PlainKey = bs[0];
				PlainSize = is[0];
				Header = ss[0];
				
				// The second pass decodes into a buffer sized from the first pass's reported
				// length, and only this pass's result code is checked.
				PlainKey = (byte[])system.fpc_setlength_dynarr_generic(PlainKey, new byte[PlainSize], false, true);
				byte[][] bs1 = new byte[1][];
				system.fpc_initialize_array_dynarr(bs1, 0);
				
				bs1[0] = PlainKey;
				String t = FPassphrase;
				int[] is1 = new int[1];
				is1[0] = PlainSize;
				String[] ss1 = new String[1];
				system.fpc_initialize_array_unicodestring(ss1, 0);
				
				ss1[0] = Header;
				R = SBPEM.Decode(TmpBuf, bs1, t, is1, ss1);
				
				PlainKey = bs1[0];
				PlainSize = is1[0];
				Header = ss1[0];
				// Result 7426 is reported as a passphrase error and every other nonzero code as
				// malformed PEM; zero falls through to the import.
				if (R != 0)
				{
					switch (R)
					{
						case 7426:
							throw new EElPublicKeyCryptoError("Invalid passphrase");
					}
					throw new EElPublicKeyCryptoError("Invalid PEM data");
				}
			}
			
			FKey.ImportSecret(PlainKey, 0, PlainSize, null);
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Loads only the public value Y; P, Q and G in FKey stay as they were, so domain parameters
	 * come from LoadParameters, ImportPublicKey or an earlier load.
	 */
	public void LoadPublic(byte[] Buffer, int Index, int Size)
	{
		try
		{
			byte[] RawBuf = new byte[0];
			FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
			FStoreFormat = TSBKeyStoreFormat.ksfRaw;
			TElASN1ConstrainedTag cTag = new TElASN1ConstrainedTag();
			try
			{
				RawBuf = (byte[])system.fpc_setlength_dynarr_generic(RawBuf, new byte[Size], false, true);
				SBUtils.Move(Buffer, Index, RawBuf, 0, Size);
				// Bytes that do not parse as ASN.1 are rejected before the structure check below.
				if (!cTag.LoadFromBuffer(RawBuf))
				{
					throw new EElPublicKeyCryptoError("Invalid public key");
				}
				// exactly one INTEGER (tag 2) holding Y is expected
				if ((cTag.GetCount() != 1) || !cTag.GetField(0).CheckType((byte)2, false))
				{
					throw new EElPublicKeyCryptoError("Invalid public key");
				}
				
				// The INTEGER's content bytes become Y with no further check on their length or
				// value.
				FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), ((TElASN1SimpleTag)cTag.GetField(0)).GetContent());
			}
			finally
			{
				// The tag tree is freed on both the success and the error path.
				Object[] os = new Object[1];
				os[0] = cTag;
				SBUtils.FreeAndNil(os);
				cTag = (TElASN1ConstrainedTag)os[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Writes Y as a single ASN.1 INTEGER (tag 2). Size is in-out: pass 0 or an empty Buffer to
	 * learn the encoded length. For a 129-byte encoding, Size 0 just sets Size to 129; Size 200
	 * with Index 10 encodes again, copies into Buffer[10..138] and sets Size to 129; Size 100
	 * throws.
	 */
	public void SavePublic(byte[] Buffer, int Index, TSBInteger Size)
	{
		try
		{
			byte[] Y = new byte[0];
			byte[] TmpBuf = new byte[0];
			TElASN1SimpleTag Tag = new TElASN1SimpleTag();
			try
			{
				Tag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				Y = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
				Tag.SetContent(Y);
				int RealSize = 0;
				byte[][] bs = new byte[1][];
				system.fpc_initialize_array_dynarr(bs, 0);
				
				bs[0] = TmpBuf;
				int[] is = new int[1];
				is[0] = RealSize;
				// This first encoding only measures the tag; on the size-query path its bytes are
				// not used.
				Tag.SaveToBuffer(bs, is);
				
				TmpBuf = bs[0];
				RealSize = is[0];
				if (TSBInteger.equal(Size, 0) || ((Buffer != null ? Buffer.length : 0) == 0))
				{
					TSBInteger.assign(RealSize).fpcDeepCopy(Size);
				}
				else
				{
					if (TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
					{
						// At Index 0 the tag is written straight into Buffer with Size as the
						// limit; at any other offset it is encoded into TmpBuf and copied, since
						// that SaveToBuffer overload takes no offset.
						if (Index == 0)
						{
							Tag.SaveToBuffer(Buffer, Size);
						}
						else
						{
							TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[RealSize], false, true);
							byte[][] bs1 = new byte[1][];
							system.fpc_initialize_array_dynarr(bs1, 0);
							
							bs1[0] = TmpBuf;
							int[] is1 = new int[1];
							is1[0] = RealSize;
							Tag.SaveToBuffer(bs1, is1);
							
							TmpBuf = bs1[0];
							RealSize = is1[0];
							// Checked again because the second encoding reports its own length.
							if (TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
							{
								SBUtils.Move(TmpBuf, 0, Buffer, Index, RealSize);
							}
							
							TSBInteger.assign(RealSize).fpcDeepCopy(Size);
						}
					}
					else
					{
						throw new EElPublicKeyCryptoError("Output buffer is too small");
					}
				}
			}
			finally
			{
				Object[] os = new Object[1];
				os[0] = Tag;
				SBUtils.FreeAndNil(os);
				Tag = (TElASN1SimpleTag)os[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Serializes the secret key into Buffer at Index under the same in-out Size rule as
	 * SavePublic. The blob is a PKCS8 encoding of P, Q, G and X when the store format ordinal is 1
	 * and the key holds a secret, or the output of FKey.ExportSecret when the ordinal is 0;
	 * FPEMEncode then decides whether the blob is PEM-wrapped.
	 */
	public void SaveSecret(byte[] Buffer, int Index, TSBInteger Size)
	{
		try
		{
			byte[] TmpBuf = new byte[0];
			byte[] KeyBlob = new byte[0];
			byte[][] bs = new byte[0][];
			system.fpc_initialize_array_dynarr(bs, 0);
			
			byte[][] List = bs;
			byte[] Item = new byte[0];
			int OutSize = 0;
			// P, Q and G go in as an ASN.1 SEQUENCE of INTEGERs in the algorithm parameters, and X
			// as a single INTEGER in the key material.
			if (FStoreFormat.fpcOrdinal() == 1 && GetIsSecretKey())
			{
				TElPKCS8PrivateKey PKCS8Key = new TElPKCS8PrivateKey();
				PKCS8Key.SetUseNewFeatures(true);
				PKCS8Key.SetSymmetricAlgorithm(28675);
				byte[][] bs1 = new byte[3][];
				system.fpc_initialize_array_dynarr(bs1, 0);
				
				List = (byte[][])system.fpc_setlength_dynarr_generic(List, bs1, false, true);
				List[0] = SBASN1.WriteInteger(GetP(), (byte)2);
				List[1] = SBASN1.WriteInteger(GetQ(), (byte)2);
				List[2] = SBASN1.WriteInteger(GetG(), (byte)2);
				Item = SBASN1.WriteSequence(List);
				PKCS8Key.SetKeyAlgorithm(TBufferTypeConst.assign(SBConstants.SB_OID_DSA));
				PKCS8Key.SetKeyAlgorithmParams(Item);
				PKCS8Key.SetKeyMaterial(SBASN1.WriteInteger(GetX(), (byte)2));
				OutSize = 0;
				int[] is = new int[1];
				is[0] = OutSize;
				// The first call, with an empty KeyBlob and size 0, reports the needed length; the
				// second fills a buffer of that length, which is then trimmed to the length
				// actually written.
				PKCS8Key.SaveToBuffer(KeyBlob, 0, is, FPassphrase, false);
				OutSize = is[0];
				
				KeyBlob = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize], false, true);
				
				int[] is1 = new int[1];
				is1[0] = OutSize;
				PKCS8Key.SaveToBuffer(KeyBlob, 0, is1, FPassphrase, false);
				OutSize = is1[0];
				KeyBlob = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize], false, true);
			}
			
			// ExportSecret is likewise called twice: once to learn OutSize, then into a KeyBlob of
			// that size.
			if (FStoreFormat.fpcOrdinal() == 0)
			{
				TElCustomCryptoKey key = FKey;
				byte[][] bs1 = new byte[1][];
				system.fpc_initialize_array_dynarr(bs1, 0);
				
				bs1[0] = TmpBuf;
				int[] is = new int[1];
				is[0] = OutSize;
				key.ExportSecret(bs1, 0, is, null);
				
				TmpBuf = bs1[0];
				OutSize = is[0];
				KeyBlob = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize], false, true);
				TElCustomCryptoKey key1 = FKey;
				byte[][] bs2 = new byte[1][];
				system.fpc_initialize_array_dynarr(bs2, 0);
				
				bs2[0] = KeyBlob;
				int[] is1 = new int[1];
				is1[0] = OutSize;
				key1.ExportSecret(bs2, 0, is1, null);
				
				KeyBlob = bs2[0];
				OutSize = is1[0];
				KeyBlob = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize], false, true);
			}
			
			// Raw output: Size 0 asks for the length, a smaller nonzero Size throws, otherwise
			// Size becomes the blob length and that many bytes are copied. For a 300-byte blob and
			// Size 512, Size becomes 300 and Buffer[Index..Index+299] is written.
			if (!GetPEMEncodeProperty())
			{
				if (TSBInteger.equal(Size, 0))
				{
					TSBInteger.assign(KeyBlob != null? KeyBlob.length: 0).fpcDeepCopy(Size);
				}
				else
				{
					if (TSBInteger.lower(Size, KeyBlob != null? KeyBlob.length: 0))
					{
						throw new EElPublicKeyCryptoError("Output buffer is too small");
					}
					
					TSBInteger.assign(KeyBlob != null? KeyBlob.length: 0).fpcDeepCopy(Size);
					
					SBUtils.Move(KeyBlob, 0, Buffer, Index, TSBInteger.assign(Size));
				}
			}
			else
			{
				OutSize = 0;
				// PEM encryption is used only for a non-empty passphrase; null counts as empty.
				boolean Encrypt = (FPassphrase == null? 0: FPassphrase.length()) > 0;
				byte[][] bs1 = new byte[1][];
				system.fpc_initialize_array_dynarr(bs1, 0);
				
				bs1[0] = TmpBuf;
				int[] is = new int[1];
				is[0] = OutSize;
				
				// Measuring pass; only OutSize is used afterwards.
				SBPEM.Encode(KeyBlob, bs1, is, "DSA PRIVATE KEY", Encrypt, FPassphrase);
				TmpBuf = bs1[0];
				OutSize = is[0];
				// If the PEM text does not fit, Size 0 is a size query and receives OutSize, while
				// any other Size is an error.
				if (!TSBInteger.lower_or_equal(TSBInteger.assign(OutSize), Size))
				{
					if (!TSBInteger.equal(Size, 0))
					{
						throw new EElPublicKeyCryptoError("Output buffer is too small");
					}
					else
					{
						TSBInteger.assign(OutSize).fpcDeepCopy(Size);
					}
				}
				else
				{
					// Encodes again into a buffer of the caller's full Size; Encode reports the
					// bytes written, which Size then holds and which are copied to Buffer.
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TSBInteger.assign(Size)], false, true);
					byte[][] bs2 = new byte[1][];
					system.fpc_initialize_array_dynarr(bs2, 0);
					
					bs2[0] = TmpBuf;
					int[] is1 = new int[1];
					is1[0] = Size.Value;
					boolean z1 = SBPEM.Encode(KeyBlob, bs2, is1, "DSA PRIVATE KEY", Encrypt, FPassphrase);
					
					TmpBuf = bs2[0];
					Size.Value = is1[0];
					if (!z1)
					{
						throw new EElPublicKeyCryptoError("PEM write error");
					}
					else
					{
						SBUtils.Move(TmpBuf, 0, Buffer, Index, TSBInteger.assign(Size));
					}
				}
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Replaces the public components with copies of the given slices and sets X to an empty
	 * buffer, so no earlier private value survives the import.
	 */
	public final void ImportPublicKey(byte[] P, int PIndex, int PSize, byte[] Q, int QIndex, int QSize, byte[] G, int GIndex, int GSize, byte[] Y, int YIndex, int YSize)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), SBUtils.CloneBuffer(P, PIndex, PSize));
		
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), SBUtils.CloneBuffer(Q, QIndex, QSize));
		
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), SBUtils.CloneBuffer(G, GIndex, GSize));
		
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), SBUtils.CloneBuffer(Y, YIndex, YSize));
		
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), SBUtils.EmptyBuffer());
	}

	/**
	 * Fills caller arrays with P, Q, G and Y. PSize[0] alone picks the mode: 0 only reports the
	 * four lengths, while any other value requires every size to cover its component, else an
	 * error is thrown before anything is copied. With PSize 128, QSize 16 and a 20-byte Q, the
	 * call throws even though P fits.
	 */
	public final void ExportPublicKey(byte[][] P, int PIndex, int[] PSize, byte[][] Q, int QIndex, int[] QSize, byte[][] G, int GIndex, int[] GSize, byte[][] Y, int YIndex, int[] YSize)
	{
		try
		{
			byte[] VP = new byte[0];
			byte[] VQ = new byte[0];
			byte[] VG = new byte[0];
			byte[] VY = new byte[0];
			VP = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			VQ = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			VG = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			VY = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			if (PSize[0] != 0)
			{
				if ((PSize[0] < (VP != null? VP.length: 0)) || (QSize[0] < (VQ != null? VQ.length: 0)) || (GSize[0] < (VG != null? VG.length: 0)) || (YSize[0] < (VY != null? VY.length: 0)))
				{
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}
				// Sizes are lowered to the actual lengths before the copies, so each Move copies
				// exactly one component.
				PSize[0] = VP != null? VP.length: 0;
				QSize[0] = VQ != null? VQ.length: 0;
				GSize[0] = VG != null? VG.length: 0;
				YSize[0] = VY != null? VY.length: 0;
				SBUtils.Move(VP, 0, P[0], PIndex, PSize[0]);
				SBUtils.Move(VQ, 0, Q[0], QIndex, QSize[0]);
				SBUtils.Move(VG, 0, G[0], GIndex, GSize[0]);
				SBUtils.Move(VY, 0, Y[0], YIndex, YSize[0]);
			}
			else
			{
				PSize[0] = VP != null? VP.length: 0;
				QSize[0] = VQ != null? VQ.length: 0;
				GSize[0] = VG != null? VG.length: 0;
				YSize[0] = VY != null? VY.length: 0;
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Clears the key, then reads P, Q, G, Y and X, in that order, from a DSAKeyValue element.
	 */
	public void LoadFromXML(String Str)
	{
		try
		{
			byte[][] bs = new byte[0][];
			system.fpc_initialize_array_dynarr(bs, 0);
			
			byte[][] v = bs;
			byte[] OutBuf = new byte[0];
			Clear();
			String[] ss = new String[5];
			system.fpc_initialize_array_unicodestring(ss, 0);
			
			String[] varNames = ss;
			varNames[0] = "P";
			varNames[1] = "Q";
			varNames[2] = "G";
			varNames[3] = "Y";
			varNames[4] = "X";
			v = SBPublicKeyCrypto.ParseXmlString(Str, "DSAKeyValue", varNames);
			// All five slots must come back and P, Q, G and Y must be non-empty; X alone may be
			// missing or empty.
			if (((v != null? v.length: 0) != 5) || ((v[0] != null? v[0].length: 0) == 0) || ((v[1] != null? v[1].length: 0) == 0) || ((v[2] != null? v[2].length: 0) == 0) || ((v[3] != null? v[3].length: 0) == 0))
			{
				throw new EElPublicKeyCryptoError("Invalid XML string");
			}
			
			int OutSize = 0;
			// Without X the key is loaded as public through ImportPublicKey; with X the five
			// values are packed by SBDSA.EncodePrivateKey and imported as a secret blob.
			if ((v[4] != null? v[4].length: 0) <= 0)
			{
				ImportPublicKey(v[0], 0, v[0] != null? v[0].length: 0, v[1], 0, v[1] != null? v[1].length: 0, v[2], 0, v[2] != null? v[2].length: 0, v[3], 0, v[3] != null? v[3].length: 0);
			}
			else
			{
				byte[][] bs1 = new byte[1][];
				system.fpc_initialize_array_dynarr(bs1, 0);
				
				bs1[0] = OutBuf;
				int[] is = new int[1];
				is[0] = OutSize;
				// Size query with an empty buffer; the returned size sets the buffer for the real
				// encoding below.
				SBDSA.EncodePrivateKey(v[0], v[1], v[2], v[3], v[4], bs1, is);
				
				OutBuf = bs1[0];
				OutSize = is[0];
				OutBuf = (byte[])system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
				byte[][] bs2 = new byte[1][];
				system.fpc_initialize_array_dynarr(bs2, 0);
				
				bs2[0] = OutBuf;
				int[] is1 = new int[1];
				is1[0] = OutSize;
				boolean z = SBDSA.EncodePrivateKey(v[0], v[1], v[2], v[3], v[4], bs2, is1);
				
				OutBuf = bs2[0];
				OutSize = is1[0];
				if (!z)
				{
					throw new EElPublicKeyCryptoError("Invalid secret key");
				}
				
				FKey.ImportSecret(OutBuf, 0, OutSize, null);
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Returns an XML DSAKeyValue with Base64 components. X is included only when requested and the
	 * key has a secret; otherwise the public form is written if the key has a public part, and an
	 * empty string is returned if it has neither.
	 */
	public String SaveToXML(boolean IncludePrivateKey)
	{
		String result = "";
		result = "";
		if (IncludePrivateKey && GetIsSecretKey())
		{
			result = SBStrUtils.Format("<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y><X>%s</X></DSAKeyValue>", new Object[] {SBPublicKeyCrypto.ConvertToBase64String(GetP()), SBPublicKeyCrypto.ConvertToBase64String(GetQ()), 
				SBPublicKeyCrypto.ConvertToBase64String(GetG()), SBPublicKeyCrypto.ConvertToBase64String(GetY()), SBPublicKeyCrypto.ConvertToBase64String(GetX())});
		}
		else if (GetIsPublicKey())
		{
			result = SBStrUtils.Format("<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y></DSAKeyValue>", new Object[] {SBPublicKeyCrypto.ConvertToBase64String(GetP()), SBPublicKeyCrypto.ConvertToBase64String(GetQ()), 
				SBPublicKeyCrypto.ConvertToBase64String(GetG()), SBPublicKeyCrypto.ConvertToBase64String(GetY())});
		}
		
		return result;
	}

	/**
	 * Copies the five input slices, runs SBDSA.EncodePrivateKey into a buffer of OutSize[0] bytes
	 * and, on success, copies the result into OutBuffer[0] at OutIndex. OutSize[0] is written back
	 * from the encoder even on failure, which is how LoadFromXML learns the needed length from the
	 * library routine.
	 */
	public final boolean EncodePrivateKey(byte[] P, int PIndex, int PSize, byte[] Q, int QIndex, int QSize, byte[] G, int GIndex, int GSize, byte[] Y, int YIndex, int YSize, byte[] X, int XIndex, int XSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
	{
		byte[] TP = new byte[0];
		byte[] TQ = new byte[0];
		byte[] TG = new byte[0];
		byte[] TY = new byte[0];
		byte[] TX = new byte[0];
		byte[] TOut = new byte[0];
		TP = SBStrUtils.Copy(P, PIndex, PSize);
		
		TQ = SBStrUtils.Copy(Q, QIndex, QSize);
		TG = SBStrUtils.Copy(G, GIndex, GSize);
		TY = SBStrUtils.Copy(Y, YIndex, YSize);
		TX = SBStrUtils.Copy(X, XIndex, XSize);
		TOut = (byte[])system.fpc_setlength_dynarr_generic(TOut, new byte[OutSize[0]], false, true);
		byte[][] bs = new byte[1][];
		system.fpc_initialize_array_dynarr(bs, 0);
		
		bs[0] = TOut;
		int[] is = new int[1];
		is[0] = OutSize[0];
		boolean z = SBDSA.EncodePrivateKey(TP, TQ, TG, TY, TX, bs, is);
		
		TOut = bs[0];
		OutSize[0] = is[0];
		boolean result = false;
		if (!z)
		{
			result = false;
		}
		else
		{
			SBUtils.Move(TOut, 0, OutBuffer[0], OutIndex, OutSize[0]);
			result = true;
		}
		
		return result;
	}

	/**
	 * Reverse of EncodePrivateKey: decodes a blob slice into five scratch buffers sized from the
	 * caller's in-out sizes, always writes the decoder's sizes back, and copies the components
	 * into the caller arrays at their offsets only when decoding succeeds.
	 */
	public final boolean DecodePrivateKey(byte[] Blob, int BlobIndex, int BlobSize, byte[][] P, int PIndex, int[] PSize, byte[][] Q, int QIndex, int[] QSize, byte[][] G, int GIndex, int[] GSize, byte[][] Y, int YIndex, int[] YSize, byte[][] X, int XIndex, int[] XSize)
	{
		byte[] TP = new byte[0];
		byte[] TQ = new byte[0];
		byte[] TG = new byte[0];
		byte[] TY = new byte[0];
		byte[] TX = new byte[0];
		byte[] TBlob = new byte[0];
		TBlob = SBStrUtils.Copy(Blob, BlobIndex, BlobSize);
		TP = (byte[])system.fpc_setlength_dynarr_generic(TP, new byte[PSize[0]], false, true);
		TQ = (byte[])system.fpc_setlength_dynarr_generic(TQ, new byte[QSize[0]], false, true);
		TG = (byte[])system.fpc_setlength_dynarr_generic(TG, new byte[GSize[0]], false, true);
		TY = (byte[])system.fpc_setlength_dynarr_generic(TY, new byte[YSize[0]], false, true);
		TX = (byte[])system.fpc_setlength_dynarr_generic(TX, new byte[XSize[0]], false, true);
		byte[][] bs = new byte[1][];
		system.fpc_initialize_array_dynarr(bs, 0);
		
		bs[0] = TP;
		int[] is = new int[1];
		is[0] = PSize[0];
		byte[][] bs1 = new byte[1][];
		system.fpc_initialize_array_dynarr(bs1, 0);
		
		bs1[0] = TQ;
		int[] is1 = new int[1];
		is1[0] = QSize[0];
		byte[][] bs2 = new byte[1][];
		system.fpc_initialize_array_dynarr(bs2, 0);
		
		bs2[0] = TG;
		int[] is2 = new int[1];
		is2[0] = GSize[0];
		byte[][] bs3 = new byte[1][];
		system.fpc_initialize_array_dynarr(bs3, 0);
		
		bs3[0] = TY;
		int[] is3 = new int[1];
		is3[0] = YSize[0];
		byte[][] bs4 = new byte[1][];
		system.fpc_initialize_array_dynarr(bs4, 0);
		
		bs4[0] = TX;
		int[] is4 = new int[1];
		is4[0] = XSize[0];
		boolean z = SBDSA.DecodePrivateKey(TBlob, bs, is, bs1, is1, bs2, is2, bs3, is3, bs4, is4);
		
		TP = bs[0];
		PSize[0] = is[0];
		TQ = bs1[0];
		QSize[0] = is1[0];
		TG = bs2[0];
		GSize[0] = is2[0];
		TY = bs3[0];
		YSize[0] = is3[0];
		TX = bs4[0];
		XSize[0] = is4[0];
		boolean result = false;
		if (!z)
		{
			result = false;
		}
		else
		{
			SBUtils.Move(TP, 0, P[0], PIndex, PSize[0]);
			SBUtils.Move(TQ, 0, Q[0], QIndex, QSize[0]);
			SBUtils.Move(TG, 0, G[0], GIndex, GSize[0]);
			SBUtils.Move(TY, 0, Y[0], YIndex, YSize[0]);
			SBUtils.Move(TX, 0, X[0], XIndex, XSize[0]);
			result = true;
		}
		
		return result;
	}

	/**
	 * Builds a fresh instance on the same provider and lets Assign replace its new key with a
	 * clone of this one.
	 */
	public Object clone()
	{
		TElKeyMaterial Res = new TElDSAKeyMaterial(FProvider);
		Res.Assign(this);
		Object result = Res;
		return result;
	}

	/**
	 * Returns false for a non-DSA source or when exactly one side has a public part. If either
	 * side lacks a secret, or PublicOnly is set, P, Q, G and Y are compared byte by byte; when
	 * both hold a secret and PublicOnly is false, the keys' own Equals decides.
	 */
	public boolean Equals(TElKeyMaterial Source, boolean PublicOnly)
	{
		byte[] B1 = new byte[0];
		byte[] B11 = new byte[0];
		boolean result = false;
		B1 = new byte[0];
		B11 = new byte[0];
		if (Source instanceof TElDSAKeyMaterial)
		{
			if (Source.GetKey().GetIsPublic() == GetKey().GetIsPublic())
			{
				if (!GetKey().GetIsSecret() || !Source.GetKey().GetIsSecret() || PublicOnly)
				{
					result = true;
					B1 = ((TElDSAKeyMaterial)Source).GetP();
					B11 = GetP();
					// Each step keeps result false once an earlier component has differed, so the
					// chain acts as an AND over the four components.
					result = (result) ? ((B11 != null? B11.length: 0) == (B1 != null? B1.length: 0)) && SBUtils.CompareMem(B11, 0, B1, 0, B11 != null? B11.length: 0): false;
					B1 = ((TElDSAKeyMaterial)Source).GetQ();
					B11 = GetQ();
					result = (result) ? ((B11 != null? B11.length: 0) == (B1 != null? B1.length: 0)) && SBUtils.CompareMem(B11, 0, B1, 0, B11 != null? B11.length: 0): false;
					B1 = ((TElDSAKeyMaterial)Source).GetG();
					B11 = GetG();
					result = (result) ? ((B11 != null? B11.length: 0) == (B1 != null? B1.length: 0)) && SBUtils.CompareMem(B11, 0, B1, 0, B11 != null? B11.length: 0): false;
					B1 = ((TElDSAKeyMaterial)Source).GetY();
					B11 = GetY();
					result = (result) ? ((B11 != null? B11.length: 0) == (B1 != null? B1.length: 0)) && SBUtils.CompareMem(B11, 0, B1, 0, B11 != null? B11.length: 0): false;
				}
				else
				{
					result = GetKey().Equals(Source.GetKey(), false, null);
				}
			}
		}
		return result;
	}

	/**
	 * Both clear methods act on FKey only; passphrase, PEM and format settings are kept.
	 */
	public void ClearSecret()
	{
		FKey.ClearSecret();
	}

	public void ClearPublic()
	{
		FKey.ClearPublic();
	}

	/**
	 * The Property getters and the plain getters below return the same fields.
	 */
	public final TSBDSAKeyFormat GetKeyFormatProperty()
	{
		TSBDSAKeyFormat result;
		result = FKeyFormat;
		return result;
	}

	public final String GetPassphraseProperty()
	{
		String result = "";
		result = FPassphrase;
		return result;
	}

	public final boolean GetPEMEncodeProperty()
	{
		boolean result;
		result = FPEMEncode;
		return result;
	}

	public final TSBDSAKeyFormat GetKeyFormat()
	{
		TSBDSAKeyFormat result;
		result = FKeyFormat;
		return result;
	}

	public final String GetPassphrase()
	{
		String result = "";
		result = FPassphrase;
		return result;
	}

	public final boolean GetPEMEncode()
	{
		boolean result;
		result = FPEMEncode;
		return result;
	}

	/**
	 * The base version ignores ClassType and always returns a TElDSAKeyMaterial.
	 */
	public static TElDSAKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElDSAKeyMaterial> ClassType, TElCustomCryptoProvider Prov)
	{
		TElDSAKeyMaterial result = new TElDSAKeyMaterial(Prov);
		return result;
	}

	public static TElDSAKeyMaterial Create(Class<? extends TElDSAKeyMaterial> ObjType, TElCustomCryptoProvider Prov)
	{
		// dispatches to the Create__fpcvirtualclassmethod__ of ObjType by reflection
		VirtualCreatePv1 pv = new VirtualCreatePv1();
		Class[] cs = new Class[2];
		
		cs[0] = Class.class;
		cs[1] = TElCustomCryptoProvider.class;
		new VirtualCreatePv1(ObjType, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
		
		TElDSAKeyMaterial result = pv.invoke(Prov);
		return result;
	}

	public static TElDSAKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElDSAKeyMaterial> ClassType, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		TElDSAKeyMaterial result = new TElDSAKeyMaterial(Manager, Prov);
		return result;
	}

	/**
	 * Same reflective dispatch as the provider-only Create, with the manager added to both the
	 * lookup types and the call arguments.
	 */
	public static TElDSAKeyMaterial Create(Class<? extends TElDSAKeyMaterial> ObjType, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		VirtualCreatePv2 pv = new VirtualCreatePv2();
		Class[] cs = new Class[3];
		
		cs[0] = Class.class;
		cs[1] = TElCustomCryptoProviderManager.class;
		cs[2] = TElCustomCryptoProvider.class;
		new VirtualCreatePv2(ObjType, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
		
		TElDSAKeyMaterial result = pv.invoke(Manager, Prov);
		return result;
	}

	public static TElDSAKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElDSAKeyMaterial> ClassType)
	{
		TElDSAKeyMaterial result = new TElDSAKeyMaterial();
		return result;
	}

	/**
	 * Same reflective dispatch for the no-argument constructor; only the class itself is in the
	 * lookup types.
	 */
	public static TElDSAKeyMaterial Create(Class<? extends TElDSAKeyMaterial> ObjType)
	{
		VirtualCreatePv3 pv = new VirtualCreatePv3();
		Class[] cs = new Class[1];
		
		cs[0] = Class.class;
		new VirtualCreatePv3(ObjType, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
		
		TElDSAKeyMaterial result = pv.invoke();
		return result;
	}

	/**
	 * Has nothing to initialise; the static block below still calls it when the class loads.
	 */
	public static void InitTypedConsts()
	{
	}

	/**
	 * Throws thr unchanged with its checked status erased by the unchecked cast to T; the
	 * RuntimeException return type only lets callers write throw rethrow(x), and the method never
	 * returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T
	{
		throw (T)thr;
	}

	static
	{
		InitTypedConsts();
	}

	/**
	 * One of three typed wrappers over FpcBaseProcVarType: each invoke packs its arguments into an
	 * Object array in declaration order, calls invokeObjectFunc and casts the result to
	 * TElDSAKeyMaterial.
	 */
	private final static class VirtualCreatePv1 extends FpcBaseProcVarType
	{
		public VirtualCreatePv1(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public VirtualCreatePv1(TMethod meth)
		{
			super(meth);
		}
		/**
		 * The empty constructor gives a blank holder that Create fills through fpcDeepCopy.
		 */
		public VirtualCreatePv1()
		{}
		public final TElDSAKeyMaterial invoke(TElCustomCryptoProvider Prov)
		{
			Object[] os = new Object[1];
			os[0] = Prov;
			TElDSAKeyMaterial result = (TElDSAKeyMaterial)invokeObjectFunc(os);
			return result;
		}
	}

	private final static class VirtualCreatePv2 extends FpcBaseProcVarType
	{
		public VirtualCreatePv2(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public VirtualCreatePv2(TMethod meth)
		{
			super(meth);
		}
		public VirtualCreatePv2()
		{}
		public final TElDSAKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
		{
			Object[] os = new Object[2];
			os[0] = Manager;
			os[1] = Prov;
			TElDSAKeyMaterial result = (TElDSAKeyMaterial)invokeObjectFunc(os);
			return result;
		}
	}

	private final static class VirtualCreatePv3 extends FpcBaseProcVarType
	{
		public VirtualCreatePv3(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public VirtualCreatePv3(TMethod meth)
		{
			super(meth);
		}
		public VirtualCreatePv3()
		{}
		public final TElDSAKeyMaterial invoke()
		{
			Object[] os = new Object[0];
			TElDSAKeyMaterial result = (TElDSAKeyMaterial)invokeObjectFunc(os);
			return result;
		}
	}
}
