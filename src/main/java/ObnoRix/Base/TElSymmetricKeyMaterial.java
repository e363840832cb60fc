/*
 * Wraps a symmetric key object held in FKey and exposes its value, IV, algorithm and bit length,
 * passing each read or write straight to that key. Constructors choose the provider in a fixed
 * fallback order: an explicit provider, else the key's own provider, else one chosen by a provider
 * manager (the default manager when none is given). The key can be set directly, generated at
 * random, derived from a password through a TElPKCS5PBE object, or imported and exported as a
 * length-prefixed blob through byte arrays or streams. Destroy releases any native handles and
 * hands the key back to its provider.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSymmetricKeyMaterial extends TElKeyMaterial
{
	/**
	 * Native key handle; 0 means none is held. Reset destroys it and sets it back to 0.
	 */
	long FWin32Handle;
	/**
	 * Native provider context handle, with 0 meaning none. Reset releases it only after the key
	 * handle is gone.
	 */
	long FWin32Prov;
	/**
	 * Provider that created or owns FKey. The constructors never leave it unset, though it can be
	 * null if a lookup returns null.
	 */
	TElCustomCryptoProvider FProvider;
	/**
	 * Set only by the two constructors that take a manager. It stays null in the constructor that
	 * takes a key, a manager and a provider when no manager is passed.
	 */
	TElCustomCryptoProviderManager FProviderManager;

	public final void SetKey(byte[] Value)
	{
		FKey.SBCryptoProv$$69SetValue$public(Value);
	}

	public final void SetIV(byte[] Value)
	{
		FKey.SBCryptoProv$$73SetIV$public(Value);
	}

	// the key value; named apart from TElKeyMaterial.GetKey, which returns the provider key
	public final byte[] GetKeyValue()
	{
		byte[] result = new byte[0];
		result =  FKey.SBCryptoProv$$68GetValue$public() ;
		return result;
	}

	public final byte[] GetIV()
	{
		byte[] result = new byte[0];
		result =  FKey.SBCryptoProv$$72GetIV$public() ;
		return result;
	}

	/**
	 * Destroys the key handle before releasing the context it was created in. Zeroing each handle
	 * lets Reset run again without releasing anything twice.
	 */
	protected final void Reset()
	{
		if (FWin32Handle != 0L)
		{
			SBWinCrypt.CryptDestroyKey(FWin32Handle);
			FWin32Handle = 0L;
		}

		if (FWin32Prov != 0L)
		{
			SBWinCrypt.CryptReleaseContext(FWin32Prov, 0);
			FWin32Prov = 0L;
		}

	}

	public int GetBits()
	{
		int result = 0;
		result =  FKey.SBCryptoProv$$62GetBits$public() ;
		return result;
	}

	public int GetAlgorithm()
	{
		int result = 0;
		result =  FKey.SBCryptoProv$$65GetAlgorithm$public() ;
		return result;
	}

	public boolean GetValid()
	{
		boolean result = false;
		result = true;
		return result;
	}

	/**
	 * Switches the wrapped key to another algorithm in place rather than creating a new key
	 * object.
	 */
	public final void SetAlgorithm(int Value)
	{

		FKey.ChangeAlgorithm((Value));
	}

	/**
	 * A null Prov falls back to the default manager's suitable provider. A fresh empty key is then
	 * created through whichever provider was chosen.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoProvider Prov)
	{
		super();
		FWin32Handle = 0L;
		FWin32Prov = 0L;
		TElCustomCryptoProvider V;
		V = Prov;
		if (V == null)
		{
			V =  SBCryptoProvManager.DefaultCryptoProviderManager().GetSuitableProvider(28706, 0) ;
		}

		FKey =  V.CreateKey(28706, 0, null) ;
		FProvider = V;
	}

	/**
	 * Wraps an existing key. When Prov is null, the key's own provider is recorded, so FProvider
	 * matches the provider that owns Key.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
	{
		super();
		FWin32Handle = 0L;
		FWin32Prov = 0L;
		TElCustomCryptoProvider P;
		P = Prov;
		if (P == null)
		{
			P =  Key.TElCustomCryptoKey$CryptoProvider$public$getter$80() ;
		}

		FKey = Key;
		FProvider = P;
	}

	/**
	 * Provider lookup order: Prov if given; otherwise Manager's suitable provider; otherwise the
	 * default manager's. When Prov is given, the manager is not consulted, and a null Manager is
	 * stored as null.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super();
		FWin32Handle = 0L;
		FWin32Prov = 0L;
		TElCustomCryptoProviderManager M;
		M = Manager;
		TElCustomCryptoProvider P;
		P = Prov;
		if (P == null)
		{
			if (M == null)
			{
				M =  SBCryptoProvManager.DefaultCryptoProviderManager() ;
			}

			P =  M.GetSuitableProvider(28706, 0) ;
		}

		FKey =  P.CreateKey(28706, 0, null) ;
		FProvider = P;
		FProviderManager = M;
	}

	public TElSymmetricKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super();
		FWin32Handle = 0L;
		FWin32Prov = 0L;
		TElCustomCryptoProvider P;
		P = Prov;
		if (P == null)
		{
			P =  Key.TElCustomCryptoKey$CryptoProvider$public$getter$80() ;
		}

		FKey = Key;
		FProvider = P;
		FProviderManager = Manager;
	}

	/**
	 * Reset runs first, so native handles go before the key object. The key is released through
	 * its own provider, not FProvider. ReleaseKey gets the key in an array and may replace it, and
	 * whatever it leaves is stored back into FKey.
	 */
	public void Destroy()
	{
		Reset();
		if (FKey != null)
		{
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
			TElCustomCryptoKey key = FKey;
			keys[0] = key;
			FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().ReleaseKey(keys);
			FKey = keys[0];
		}

		super.Destroy();
	}

	/**
	 * Bits goes directly to the key's Generate. No progress callback data or extra parameters are
	 * passed.
	 */
	public void Generate(int Bits)
	{
		FKey.Generate(Bits,  null,  new TSBProgressFunc() , null);
	}

	/**
	 * Fills the IV with Bits/8 random bytes; for example, 128 gives 16 bytes. Bits of 0 passes the
	 * check and sets an empty IV, while 100 fails it and throws EElSymmetricCryptoError.
	 */
	public void GenerateIV(int Bits)
	{
		try
		{
			byte[] Tmp = new byte[0];
			//  IV size must be a whole number of bytes
			if (Bits % 8 == 0)
			{
				Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[Bits >>> 3], false, true);
				SBRandom.SBRndGenerate(Tmp, 0, Bits >>> 3);
				SetIV(Tmp);
			}

			else
				throw new EElSymmetricCryptoError("Invalid input block size");
		}
		catch (Throwable e)
		{
			// Passes the error on unchanged, whether it is checked or unchecked.
			throw rethrow(e);
		}

	}

	/**
	 * Uses an empty salt string, which becomes an empty UTF-8 byte array.
	 */
	public final void DeriveKey(int Bits, String Password)
	{
		DeriveKey(Bits, Password, "");
	}

	/**
	 * The salt string is converted to UTF-8 bytes before it is set. The finally block frees the
	 * PBE object even when derivation or SetKey throws.
	 */
	public final void DeriveKey(int Bits, String Password, String Salt)
	{
		byte[] Key = new byte[0];
		TElPKCS5PBE PBE;
		PBE = new TElPKCS5PBE(28677, 28932, true);
		try
		{
			PBE.TElPKCS5PBE$Salt$public$setter$60(SBStrUtils.StrToUTF8(Salt));
			Key =  PBE.DeriveKey(Password, Bits) ;
			SetKey(Key);
		}

		finally
		{
			Object[] objs = new Object[1];
			objs[0] = PBE;
			SBUtils.FreeAndNil(objs);
			PBE = (TElPKCS5PBE)objs[0];
		}

	}

	/**
	 * Same as the string-salt overload, except the salt bytes are passed as given.
	 */
	public final void DeriveKey(int Bits, String Password, byte[] Salt)
	{
		byte[] Key = new byte[0];
		TElPKCS5PBE PBE;
		PBE = new TElPKCS5PBE(28677, 28932, true);
		try
		{
			PBE.TElPKCS5PBE$Salt$public$setter$60(Salt);
			Key =  PBE.DeriveKey(Password, Bits) ;
			SetKey(Key);
		}

		finally
		{
			Object[] objs = new Object[1];
			objs[0] = PBE;
			SBUtils.FreeAndNil(objs);
			PBE = (TElPKCS5PBE)objs[0];
		}

	}

	/**
	 * The only overload that sets IterationCount. The others derive with the PBE object's default
	 * iteration count.
	 */
	public final void DeriveKey(int Bits, String Password, byte[] Salt, int Iterations)
	{
		byte[] Key = new byte[0];
		TElPKCS5PBE PBE;
		PBE = new TElPKCS5PBE(28677, 28932, true);
		try
		{
			PBE.TElPKCS5PBE$Salt$public$setter$60(Salt);
			PBE.TElPKCS5PBE$IterationCount$public$setter$64(Iterations);
			Key =  PBE.DeriveKey(Password, Bits) ;
			SetKey(Key);
		}

		finally
		{
			Object[] objs = new Object[1];
			objs[0] = PBE;
			SBUtils.FreeAndNil(objs);
			PBE = (TElPKCS5PBE)objs[0];
		}

	}

	/**
	 * Imports Size bytes from Buffer starting at Index into the key and reports Size back
	 * unchanged as the number of bytes consumed.
	 */
	public int Load(byte[] Buffer, int Index, int Size)
	{
		int result = 0;
		int tmpsize;
		tmpsize = Size;
		FKey.ImportSecret(Buffer, Index, tmpsize, null);
		result = tmpsize;
		return result;
	}

	/**
	 * Exports the key into Buffer at Index. The returned value is the size ExportSecret writes
	 * back into sizes[0], not the Size passed in.
	 */
	public int Save(byte[] Buffer, int Index, int Size)
	{
		int result = 0;
		TElCustomCryptoKey key = FKey;
		byte[][] buffers = new byte[1][];
		buffers[0] = Buffer;
		int[] sizes = new int[1];
		sizes[0] = Size;
		key.ExportSecret(buffers, Index, sizes, null);
		Buffer = buffers[0];
		result = sizes[0];
		return result;
	}

	/**
	 * Reads a blob laid out as a 4-byte header (bytes 2 and 3 hold PKSize, big-endian), then
	 * PKSize bytes, then a 2-byte big-endian ControlSize, then ControlSize bytes and a 32-byte
	 * tail, and hands the whole blob to Load(byte[], int, int).
	 */
	public void Load(InputStream Stream, int Count)
	{
		byte[] Buf = new byte[0];
		long InSize;
		int Size;
		int ControlSize;
		int PKSize;
		try
		{
			if (Count != 0)
			{
				// Count of 0 means there is no length limit; otherwise Count caps the total blob
				// size.
				InSize = Count;
			}

			else
				InSize = Long.MAX_VALUE;

			// The smallest possible blob is 38 bytes: the 4-byte header, the 2-byte ControlSize
			// and the 32-byte tail.
			if (InSize < (6 + 32))
				throw new EElSymmetricCryptoError("Invalid key format");

			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
			// If the stream ends early here or at either later read, the method returns without
			// loading anything.
			if (readFully(Stream, Buf, 0, 4) == -1)
				return;

			PKSize = ((Buf[2] & 0xFF) << 8) + (Buf[3] & 0xFF);
			if (((PKSize + (6 + 32))) > InSize)
				throw new EElSymmetricCryptoError("Invalid key format");

			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[(int)(PKSize + 6)], false, true);
			// Reads the remaining 2 header bytes and the PKSize bytes in one call, starting at
			// offset 4. For PKSize 16, this reads 18 bytes into positions 4 to 21, and ControlSize
			// is then taken from positions 20 and 21.
			if (readFully(Stream, Buf, 4, 2 + PKSize) == -1)
				return;

			ControlSize = ((Buf[((PKSize + 4))] & 0xFF) << 8) + (Buf[((PKSize + 5))] & 0xFF);
			if (((ControlSize + (PKSize + (6 + 32))) > InSize))
				throw new EElSymmetricCryptoError("Invalid key format");

			// Continuing that example with ControlSize 4, Buf becomes 58 bytes, and the last read
			// puts 36 bytes at offset 22. The blob passed to Load is therefore 58 = 16 + 38 + 4
			// bytes, starting at offset 0.
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[(int)(ControlSize + (PKSize + (6 + 32)))], false, true);
			if (readFully(Stream, Buf, 6 + PKSize, ControlSize + 32) == -1)
				return;

			Size = ((PKSize + (6 + 32))) + ControlSize ;
			Load(SBUtils.JByteArrayToByteArray(Buf), 0, Size);
		}

		catch (Throwable e)
		{
			throw rethrow(e);
		}

		finally
		{
			Buf = new byte[0];
		}

	}

	/**
	 * Makes two passes. The first Save call, with an empty buffer and size 0, is used only for the
	 * size it reports. The buffer is then allocated at that size and filled by the second call.
	 */
	public void Save(OutputStream Stream) throws IOException
	{
		byte[] Buf = new byte[0];
		int Size;
		int sz;
		Size = 0;
		sz = Save(Buf, 0, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[sz], false, true);
		Size = Save(Buf, 0, sz);
		Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, Size);
		Buf = new byte[0];
	}

	public final boolean ImportEncryptedSymmetricKeyWin32(byte[] EncryptedKey, int SymAlgorithm, int PKAlgorithm, byte[] SymAlgParams, long hProv, long hUserKey)
	{
		boolean result = false;
		result = false;
		return result;
	}

	public void Persistentiate()
	{
		FKey.Persistentiate();
	}

	public TElSymmetricKeyMaterial()
	{
	}

	/**
	 * Plain factory that the matching Create overload reaches by name.
	 */
	public static TElSymmetricKeyMaterial Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProvider Prov)
	{
		TElSymmetricKeyMaterial result;
		result = new TElSymmetricKeyMaterial(Prov);
		return result;
	}

	/**
	 * Binds the static method named Create__fpcvirtualclassmethod__, with these parameter types,
	 * against cls and calls it with Prov. The factory that runs is therefore chosen by the class
	 * passed in, not fixed here.
	 */
	public static TElSymmetricKeyMaterial Create(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProvider Prov)
	{
		/* virtual class method */
		TElSymmetricKeyMaterial result = null;
		CreateProviderProc proc = new CreateProviderProc();
		new CreateProviderProc(cls, "Create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
		result = proc.invoke(Prov);
		return result;
	}

	public static TElSymmetricKeyMaterial Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
	{
		TElSymmetricKeyMaterial result;
		result = new TElSymmetricKeyMaterial(Key, Prov);
		return result;
	}

	/**
	 * Same dispatch as above, for the key-and-provider factory.
	 */
	public static TElSymmetricKeyMaterial Create(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
	{
		/* virtual class method */
		TElSymmetricKeyMaterial result = null;
		CreateKeyProviderProc proc = new CreateKeyProviderProc();
		new CreateKeyProviderProc(cls, "Create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, TElCustomCryptoKey.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
		result = proc.invoke(Key, Prov);
		return result;
	}

	public static TElSymmetricKeyMaterial Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		TElSymmetricKeyMaterial result;
		result = new TElSymmetricKeyMaterial(Manager, Prov);
		return result;
	}

	/**
	 * Same dispatch, for the manager-and-provider factory.
	 */
	public static TElSymmetricKeyMaterial Create(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		/* virtual class method */
		TElSymmetricKeyMaterial result = null;
		CreateManagerProviderProc proc = new CreateManagerProviderProc();
		new CreateManagerProviderProc(cls, "Create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
		result = proc.invoke(Manager, Prov);
		return result;
	}

	public static TElSymmetricKeyMaterial Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		TElSymmetricKeyMaterial result;
		result = new TElSymmetricKeyMaterial(Key, Manager, Prov);
		return result;
	}

	/**
	 * Same dispatch, for the key, manager and provider factory.
	 */
	public static TElSymmetricKeyMaterial Create(java.lang.Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		/* virtual class method */
		TElSymmetricKeyMaterial result = null;
		CreateKeyManagerProviderProc proc = new CreateKeyManagerProviderProc();
		new CreateKeyManagerProviderProc(cls, "Create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, TElCustomCryptoKey.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
		result = proc.invoke(Key, Manager, Prov);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	// Reads exactly len bytes, or returns -1 if the stream ends first.
	private static int readFully(InputStream Stream, byte[] b, int off, int len) throws IOException
	{
		int total = 0;
		while (total < len)
		{
			// read may return fewer bytes than asked for, so the loop keeps reading at the
			// advanced offset until len bytes have arrived.
			int n = Stream.read(b, off + total, len - total);
			if (n == -1)
				return -1;
			total += n;
		}
		return total;
	}

	// Rethrows any exception, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Typed wrapper over a bound factory call: invoke packs its arguments into an array in
	 * parameter order and casts the result of invokeObjectFunc to TElSymmetricKeyMaterial.
	 */
	private static final class CreateProviderProc extends FpcBaseProcVarType
	{
		public TElSymmetricKeyMaterial invoke(TElCustomCryptoProvider Prov)
		{
			TElSymmetricKeyMaterial result = null;
			Object[] args = new Object[1];
			args[0] = Prov;
			result = (TElSymmetricKeyMaterial)invokeObjectFunc(args);
			return result;
		}

		public CreateProviderProc()
		{
		}

		public CreateProviderProc(Object inst, java.lang.String methodName, java.lang.Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProviderProc(TMethod meth)
		{
			super(meth);
		}
	}

	/**
	 * Two-argument variant used by the key-and-provider Create; args[0] is the key and args[1] the
	 * provider.
	 */
	private static final class CreateKeyProviderProc extends FpcBaseProcVarType
	{
		public TElSymmetricKeyMaterial invoke(TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
		{
			TElSymmetricKeyMaterial result = null;
			Object[] args = new Object[2];
			args[0] = Key;
			args[1] = Prov;
			result = (TElSymmetricKeyMaterial)invokeObjectFunc(args);
			return result;
		}

		public CreateKeyProviderProc()
		{
		}

		public CreateKeyProviderProc(Object inst, java.lang.String methodName, java.lang.Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateKeyProviderProc(TMethod meth)
		{
			super(meth);
		}
	}

	/**
	 * Two-argument variant used by the manager-and-provider Create; the manager comes first.
	 */
	private static final class CreateManagerProviderProc extends FpcBaseProcVarType
	{
		public TElSymmetricKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
		{
			TElSymmetricKeyMaterial result = null;
			Object[] args = new Object[2];
			args[0] = Manager;
			args[1] = Prov;
			result = (TElSymmetricKeyMaterial)invokeObjectFunc(args);
			return result;
		}

		public CreateManagerProviderProc()
		{
		}

		public CreateManagerProviderProc(Object inst, java.lang.String methodName, java.lang.Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateManagerProviderProc(TMethod meth)
		{
			super(meth);
		}
	}

	/**
	 * Three-argument variant, ordered key, manager, provider, matching its Create overload.
	 */
	private static final class CreateKeyManagerProviderProc extends FpcBaseProcVarType
	{
		public TElSymmetricKeyMaterial invoke(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
		{
			TElSymmetricKeyMaterial result = null;
			Object[] args = new Object[3];
			args[0] = Key;
			args[1] = Manager;
			args[2] = Prov;
			result = (TElSymmetricKeyMaterial)invokeObjectFunc(args);
			return result;
		}

		public CreateKeyManagerProviderProc()
		{
		}

		public CreateKeyManagerProviderProc(Object inst, java.lang.String methodName, java.lang.Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateKeyManagerProviderProc(TMethod meth)
		{
			super(meth);
		}
	}
}
