/*
 * Wraps a GOST key, with elliptic-curve Q and D values, held by a crypto provider and presents it
 * as key material. Each constructor creates the provider key in FKey through FProvider.CreateKey.
 * From then on, getters, setters, import, export, generation, comparison and clearing are all
 * forwarded to that key. LoadParameters and SaveParameters move the three parameter-set OIDs
 * between the key's properties and a TElGOST3410AlgorithmIdentifier. The static Create overloads
 * find the matching Create__fpcvirtualclassmethod__ by reflection through small procedure-variable
 * classes, and that method calls the constructor. Errors caught in try blocks are rethrown
 * unchanged through rethrow.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElGOST2001KeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * Sets the stored format to raw. Each constructor calls this before the provider key is
	 * created.
	 */
	protected final void Reset()
	{
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}
	
	/**
	 * When a working thread exists, the progress callback is bound to that thread's
	 * ProgressHandler(long, long, TObject); otherwise an empty callback is used. Bits is then
	 * handed unchanged to the provider key's Generate.
	 */
	@Override
	protected void InternalGenerate(int Bits)
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		if (FWorkingThread == null)
			ProgressFunc = new TSBProgressFunc();
		else
			ProgressFunc = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)FWorkingThread, "ProgressHandler", new Class[] {long.class, long.class, TObject.class});
		
		FKey.Generate(Bits, null, ProgressFunc, null);
	}
	
	@Override
	public int GetBits()
	{
		int result = 0;
		result = FKey.SBCryptoProv$$62GetBits$public();
		return result;
	}
	
	@Override
	public boolean GetValid()
	{
		boolean result = false;
		result = FKey.SBCryptoProv$$59GetIsValid$public();
		return result;
	}
	
	/**
	 * Reads the Q property. An unset value falls back to the empty buffer, whereas the
	 * parameter-set getters below pass null as their default.
	 */
	public final byte []GetQ()
	{
		byte []result = new byte [0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), SBUtils.EmptyBuffer());
		return result;
	}
	
	public final void SetQ(byte []Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Value);
	}
	
	public final byte []GetD()
	{
		byte []result = new byte [0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SBUtils.EmptyBuffer());
		return result;
	}
	
	public final void SetD(byte []Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), Value);
	}
	
	/**
	 * The three parameter-set accessors store each OID as a provider key property rather than in a
	 * field of this class.
	 */
	public final byte []GetParamSet()
	{
		byte []result = new byte [0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
		return result;
	}
	
	public final void SetParamSet(byte []Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), Value);
	}
	
	public final byte []GetDigestParamSet()
	{
		byte []result = new byte [0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
		return result;
	}
	
	public final void SetDigestParamSet(byte []Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), Value);
	}
	
	public final byte []GetEncryptionParamSet()
	{
		byte []result = new byte [0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
		return result;
	}
	
	public final void SetEncryptionParamSet(byte []Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), Value);
	}
	
	public TElGOST2001KeyMaterial(TElCustomCryptoProvider Prov)
	{
		super(Prov);
		Reset();
		// FProvider is set by the super constructor, so the key can only be created after that
		// call.
		FKey = FProvider.CreateKey(29706, 0, null);
	}
	
	public TElGOST2001KeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super(Manager, Prov);
		Reset();
		FKey = FProvider.CreateKey(29706, 0, null);
	}
	
	public TElGOST2001KeyMaterial()
	{
		super((TElCustomCryptoProvider)null);
		Reset();
		FKey = FProvider.CreateKey(29706, 0, null);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Rejects any source that is not GOST 2001 key material and releases this object's current
	 * key. It then takes a clone made by the source key's own provider, so FKey can end up
	 * belonging to a different provider than FProvider.
	 */
	@Override
	public void Assign(TElKeyMaterial Source)
	{
		try
		{
			if (!(Source instanceof TElGOST2001KeyMaterial))
				throw new EElPublicKeyCryptoError("Invalid key material type");
			
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
			keys[0] = FKey;
			
			// ReleaseKey receives the key through a one-element array so it can replace the
			// reference; the slot's value is written back to FKey before the clone overwrites it.
			FProvider.ReleaseKey(keys);
			FKey = keys[0];
			
			FKey = ((TElGOST2001KeyMaterial)Source).FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(((TElGOST2001KeyMaterial)Source).FKey);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	public void Generate()
	{
		InternalGenerate(0);
	}
	
	@Override
	public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		try
		{
			// A GOST 34.11 with GOST 34.10 identifier is accepted but loads nothing
			if (!(AlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier))
			{
				// Copies the public-key, digest and encryption parameter sets from the identifier
				// into the key's properties. Any other identifier type raises an error.
				if (AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier)
				{
					SetParamSet(((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$getter$392());
					SetDigestParamSet(((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).TElGOST3410AlgorithmIdentifier$DigestParamSet$public$getter$396());
					SetEncryptionParamSet(((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400());
				}
				else
					throw new EElPublicKeyCryptoError("Invalid key parameters");
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	@Override
	public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		try
		{
			// Writes the key's three parameter-set properties into the identifier. Only a
			// TElGOST3410AlgorithmIdentifier is accepted.
			if (AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier)
			{
				((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$setter$393(GetParamSet());
				((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).TElGOST3410AlgorithmIdentifier$DigestParamSet$public$setter$397(GetDigestParamSet());
				((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$setter$401(GetEncryptionParamSet());
			}
			else
				throw new EElPublicKeyCryptoError("Invalid key parameters");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	@Override
	public void LoadSecret(byte []Buffer, int Index, int Size)
	{
		FKey.ImportSecret(Buffer, Index, Size, null);
	}
	
	@Override
	public void LoadPublic(byte []Buffer, int Index, int Size)
	{
		FKey.ImportPublic(Buffer, Index, Size, null);
	}
	
	@Override
	public void SavePublic(byte []Buffer, int Index, TSBInteger Size)
	{
		// One-element arrays carry the buffer and size by reference
		byte [][]bufferRef = new byte [1][];
		bufferRef[0] = Buffer;
		int []sizeRef = new int [1];
		sizeRef[0] = Size.Value;
		// After the export, the size the key reports is copied back so the caller sees it through
		// Size.Value.
		FKey.ExportPublic(bufferRef, Index, sizeRef, null);
		Buffer = bufferRef[0];
		Size.Value = sizeRef[0];
	}
	
	@Override
	public void SaveSecret(byte []Buffer, int Index, TSBInteger Size)
	{
		// One-element arrays carry the buffer and size by reference
		byte [][]bufferRef = new byte [1][];
		bufferRef[0] = Buffer;
		int []sizeRef = new int [1];
		sizeRef[0] = Size.Value;
		// Same by-reference pattern as SavePublic, applied to the secret part.
		FKey.ExportSecret(bufferRef, Index, sizeRef, null);
		Buffer = bufferRef[0];
		Size.Value = sizeRef[0];
	}
	
	/**
	 * Builds new key material on the same provider, then copies this one into it with Assign,
	 * which clones the key instead of sharing it.
	 */
	public Object clone()
	{
		Object result = null;
		TElKeyMaterial Res;
		
		Res = new TElGOST2001KeyMaterial(FProvider);
		Res.Assign(this);
		result = Res;
		return result;
	}
	
	@Override
	public boolean Equals(TElKeyMaterial Source, boolean PublicOnly)
	{
		boolean result = false;
		// The comparison is done by the provider key against the source's key, with PublicOnly
		// passed through unchanged.
		result = FKey.Equals(Source.TElKeyMaterial$Key$public$getter$26(), PublicOnly, null);
		return result;
	}
	
	@Override
	public void ClearSecret()
	{
		FKey.ClearSecret();
	}
	
	@Override
	public void ClearPublic()
	{
		FKey.ClearPublic();
	}
	
	public static TElGOST2001KeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElGOST2001KeyMaterial> cls, TElCustomCryptoProvider Prov)
	{
		TElGOST2001KeyMaterial result = null;
		TElGOST2001KeyMaterial InstanceOfThis = null;
		InstanceOfThis = new TElGOST2001KeyMaterial(Prov);
		result = InstanceOfThis;
		return result;
	}
	
	public static TElGOST2001KeyMaterial Create(Class<? extends TElGOST2001KeyMaterial> cls, TElCustomCryptoProvider Prov)
	{
		// Binds to the Create__fpcvirtualclassmethod__ overload on cls that takes a Class and a
		// provider, then calls it with Prov and casts the result.
		CreateWithProviderProc pv = new CreateWithProviderProc(cls, "Create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProvider.class);
		final CreateWithProviderProc procvar = pv;
		TElGOST2001KeyMaterial result = procvar.invoke(Prov);
		return result;
	}
	
	public static TElGOST2001KeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElGOST2001KeyMaterial> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		TElGOST2001KeyMaterial result = null;
		TElGOST2001KeyMaterial InstanceOfThis = null;
		InstanceOfThis = new TElGOST2001KeyMaterial(Manager, Prov);
		result = InstanceOfThis;
		return result;
	}
	
	public static TElGOST2001KeyMaterial Create(Class<? extends TElGOST2001KeyMaterial> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		// Same dispatch as above, binding the overload that also takes a manager.
		CreateWithManagerProc pv = new CreateWithManagerProc(cls, "Create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class);
		final CreateWithManagerProc procvar = pv;
		TElGOST2001KeyMaterial result = procvar.invoke(Manager, Prov);
		return result;
	}
	
	public static TElGOST2001KeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElGOST2001KeyMaterial> cls)
	{
		TElGOST2001KeyMaterial result = null;
		TElGOST2001KeyMaterial InstanceOfThis = null;
		InstanceOfThis = new TElGOST2001KeyMaterial();
		result = InstanceOfThis;
		return result;
	}
	
	public static TElGOST2001KeyMaterial Create(Class<? extends TElGOST2001KeyMaterial> cls)
	{
		// Same dispatch, binding the overload that takes only the class.
		CreateNoArgProc pv = new CreateNoArgProc(cls, "Create__fpcvirtualclassmethod__", Class.class);
		final CreateNoArgProc procvar = pv;
		TElGOST2001KeyMaterial result = procvar.invoke();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Procedure-variable wrapper: invoke packs the provider into an argument array, and
	 * invokeObjectFunc calls the bound method with it.
	 */
	private static final class CreateWithProviderProc extends FpcBaseProcVarType
	{
		public CreateWithProviderProc(Object aobjClass, String aobjClsMethodName, Class ... aarrParams)
		{
			super(aobjClass, aobjClsMethodName, aarrParams);
		}
		
		public CreateWithProviderProc(TMethod meth)
		{
			super(meth);
		}
		
		public CreateWithProviderProc()
		{
		}
		
		public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProvider Prov)
		{
			final Object []argarray = new Object [] {Prov};
			return (TElGOST2001KeyMaterial)invokeObjectFunc(argarray);
		}
	}
	
	private static final class CreateWithManagerProc extends FpcBaseProcVarType
	{
		public CreateWithManagerProc(Object aobjClass, String aobjClsMethodName, Class ... aarrParams)
		{
			super(aobjClass, aobjClsMethodName, aarrParams);
		}
		
		public CreateWithManagerProc(TMethod meth)
		{
			super(meth);
		}
		
		public CreateWithManagerProc()
		{
		}
		
		public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
		{
			final Object []argarray = new Object [] {Manager, Prov};
			return (TElGOST2001KeyMaterial)invokeObjectFunc(argarray);
		}
	}
	
	private static final class CreateNoArgProc extends FpcBaseProcVarType
	{
		public CreateNoArgProc(Object aobjClass, String aobjClsMethodName, Class ... aarrParams)
		{
			super(aobjClass, aobjClsMethodName, aarrParams);
		}
		
		public CreateNoArgProc(TMethod meth)
		{
			super(meth);
		}
		
		public CreateNoArgProc()
		{
		}
		
		public final TElGOST2001KeyMaterial invoke()
		{
			final Object []argarray = new Object [] {};
			return (TElGOST2001KeyMaterial)invokeObjectFunc(argarray);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Rethrows any Throwable, checked ones included, without wrapping, by casting it to an
	 * inferred type parameter. The return type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
		throw (T)e;
	}
}
