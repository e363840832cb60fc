/*
 * Defines the abstract base for a key object tied to a provider. Subclasses supply the protected
 * accessors and the public operations. This class adds public final wrappers that forward to those
 * accessors, plus two shared helpers that turn a key and IV into a self-checking byte block and
 * back. InternalExportPublic writes the block and InternalImportPublic validates and parses it, so
 * the two must keep the same field order and the same 38-byte fixed overhead. Results leave both
 * helpers through one-element arrays, and any Throwable raised inside is rethrown unchanged
 * through sneakyThrow.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoKey extends TObject
{
	protected abstract boolean GetIsPublic();
	protected abstract boolean GetIsSecret();
	protected abstract boolean GetIsExportable();
	protected abstract boolean GetIsPersistent();
	protected abstract boolean GetIsValid();
	protected abstract int GetBits();
	protected abstract int GetAlgorithm();
	protected abstract byte[] GetValue();
	protected abstract void SetValue(byte[] Value);
	protected abstract byte[] GetIV();
	protected abstract void SetIV(byte[] Value);
	protected abstract int GetMode();
	protected abstract void SetMode(int Value);

	// Key material layout: algorithm (2 bytes, big endian), key size (2 bytes), key,
	// IV size (2 bytes), IV, SHA-256 hash of all preceding bytes (32 bytes)
	protected final void InternalImportPublic(byte[] Buffer, int StartIndex, int Size,
		int[] Algorithm, byte[][] Key, byte[][] IV)
	{
		try
		{
			// 38 bytes is the fixed overhead: three 2-byte fields plus the 32-byte hash. Checking
			// this first keeps the two header reads below inside the block.
			if (Size < 38)
				throw new EElCryptoProviderError("Invalid key material");
			int Alg = ((Buffer[StartIndex] & 0xff) << 8) + (Buffer[StartIndex + 1] & 0xff);
			int KeySize = ((Buffer[StartIndex + 2] & 0xff) << 8) + (Buffer[StartIndex + 3] & 0xff);
			// This must pass before the IV length is read, because that field sits at offsets
			// 4+KeySize and 5+KeySize. Size may exceed the needed length; extra trailing bytes are
			// ignored.
			if (KeySize + 38 > Size)
				throw new EElCryptoProviderError("Invalid key material");
			// These defaults apply to any algorithm code not listed below: key length 1 to 56
			// bytes and no IV allowed.
			int MinSize = 1;
			int MaxSize = 56;
			int NeedIVSize = 0;
			// Each listed code fixes the allowed key length range in bytes and the one IV length
			// it accepts; codes that share a case share limits.
			switch (Alg)
			{
				case 28673:
					MinSize = 1;
					MaxSize = 32;
					NeedIVSize = 0;
					break;
				case 28674:
					MinSize = 8;
					MaxSize = 8;
					NeedIVSize = 8;
					break;
				case 28675:
					MinSize = 24;
					MaxSize = 24;
					NeedIVSize = 8;
					break;
				case 28676:
					MinSize = 1;
					MaxSize = 16;
					NeedIVSize = 8;
					break;
				case 28677:
					MinSize = 16;
					MaxSize = 16;
					NeedIVSize = 16;
					break;
				case 28678:
					MinSize = 24;
					MaxSize = 24;
					NeedIVSize = 16;
					break;
				case 28679:
					MinSize = 32;
					MaxSize = 32;
					NeedIVSize = 16;
					break;
				case 28689:
					MinSize = 4;
					MaxSize = 56;
					NeedIVSize = 8;
					break;
				case 28690:
				case 28691:
					MinSize = 16;
					MaxSize = 32;
					NeedIVSize = 16;
					break;
				case 28692:
				case 28693:
					MinSize = 16;
					MaxSize = 16;
					NeedIVSize = 8;
					break;
				case 28694:
					MinSize = 16;
					MaxSize = 32;
					NeedIVSize = 16;
					break;
			}
			// For example, code 28675 accepts only a 24-byte key, so a KeySize of 16 fails here.
			if (MinSize > KeySize || MaxSize < KeySize)
				throw new EElCryptoProviderError("Invalid key material");
			int IVSize = ((Buffer[StartIndex + 4 + KeySize] & 0xff) << 8) + (Buffer[StartIndex + 5 + KeySize] & 0xff);
			// An IV may be absent (length 0) or exactly the expected length. With NeedIVSize 8, an
			// IVSize of 16 is rejected, and in the default case any nonzero IV is rejected. The
			// second test re-checks the total now that IVSize is known.
			if ((NeedIVSize != IVSize && IVSize != 0) || KeySize + IVSize + 38 > Size)
				throw new EElCryptoProviderError("Invalid key material");
			// The stored hash follows the IV at offset 6+KeySize+IVSize and covers every byte from
			// StartIndex up to it. For example, a 16-byte key and a 16-byte IV give a 38-byte
			// hashed prefix and a 70-byte block.
			byte[] Hash = new byte[32];
			SBUtils.Move(Buffer, StartIndex + 6 + KeySize + IVSize, Hash, 0, 32);
			byte[] OrigHash = SBUtils.DigestToByteArray256(SBSHA2.HashSHA256(Buffer, StartIndex, KeySize + IVSize + 6));
			if (!SBUtils.CompareMem(Hash, 0, OrigHash, 0, 32))
				throw new EElCryptoProviderError("Invalid key material");
			// Outputs are written only after every check passes, so on error the caller's arrays
			// keep their old contents. Key and IV are fresh arrays, not views into Buffer.
			Algorithm[0] = Alg;
			byte[] LKey = new byte[KeySize];
			byte[] LIV = new byte[IVSize];
			SBUtils.Move(Buffer, StartIndex + 4, LKey, 0, KeySize);
			SBUtils.Move(Buffer, StartIndex + 6 + KeySize, LIV, 0, IVSize);
			Key[0] = LKey;
			IV[0] = LIV;
		}
		catch (Throwable e)
		{
			// Rethrows the original exception, including EElCryptoProviderError, without wrapping
			// it or declaring it.
			throw TElCustomCryptoKey.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Size[0] is in/out: on entry it is the space available from StartIndex in Buffer[0], and on
	 * return it is the block length. Buffer[0] is written in place, so it must already be
	 * allocated.
	 */
	protected final void InternalExportPublic(int Algorithm, byte[] Key, byte[] IV,
		byte[][] Buffer, int StartIndex, int[] Size)
	{
		try
		{
			// A null key or IV is encoded as a zero length field.
			int KeySize = Key != null ? Key.length : 0;
			int IVSize = IV != null ? IV.length : 0;
			if (KeySize + IVSize + 38 <= Size[0])
			{
				// Shrinks Size[0] to the exact length written; a 24-byte key with an 8-byte IV
				// gives 70 even if 100 bytes were offered.
				Size[0] = KeySize + IVSize + 38;
				Buffer[0][StartIndex] = (byte)((Algorithm >>> 8) & 0xff);
				Buffer[0][StartIndex + 1] = (byte)(Algorithm & 0xff);
				Buffer[0][StartIndex + 2] = (byte)((KeySize >>> 8) & 0xff);
				Buffer[0][StartIndex + 3] = (byte)(KeySize & 0xff);
				SBUtils.Move(Key, 0, Buffer[0], StartIndex + 4, KeySize);
				Buffer[0][StartIndex + 4 + KeySize] = (byte)((IVSize >>> 8) & 0xff);
				Buffer[0][StartIndex + 5 + KeySize] = (byte)(IVSize & 0xff);
				SBUtils.Move(IV, 0, Buffer[0], StartIndex + 6 + KeySize, IVSize);
				// The hash covers the header, key, IV length field and IV (Size[0]-32 bytes) and
				// is appended last, which is the same range InternalImportPublic recomputes.
				byte[] Hash = SBUtils.DigestToByteArray256(SBSHA2.HashSHA256(Buffer[0], StartIndex, Size[0] - 32));
				SBUtils.Move(Hash, 0, Buffer[0], StartIndex + 6 + KeySize + IVSize, 32);
			}
			else
			{
				// a zero size only asks for the required buffer size
				if (Size[0] != 0)
					throw new EElCryptoProviderError("Buffer too small");
				// The caller can then allocate this many bytes and call again.
				Size[0] = KeySize + IVSize + 38;
			}
		}
		catch (Throwable e)
		{
			throw TElCustomCryptoKey.<RuntimeException>sneakyThrow(e);
		}
	}

	protected abstract TElCustomCryptoKeyStorage GetKeyStorage();
	/**
	 * Set by the provider-taking constructor and returned by the CryptoProvider getter; the
	 * no-argument constructor leaves it null.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;
	
	public TElCustomCryptoKey(TElCustomCryptoProvider CryptoProvider)
	{
		FCryptoProvider = CryptoProvider;
	}
	
	public abstract void Reset();
	
	public abstract void Generate(int Bits, TElCPParameters Params, TSBProgressFunc Progress, TObject Sender);
	
	public abstract void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params);
	
	public abstract void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params);
	
	public abstract void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params);
	
	public abstract void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params);
	
	public abstract TElCustomCryptoKey Clone(TElCPParameters Params);
	
	public abstract TElCustomCryptoKey ClonePublic(TElCPParameters Params);
	
	public abstract void ClearPublic();
	
	public abstract void ClearSecret();
	
	public abstract byte[] GetKeyProp(byte[] Name, byte[] Data);

	public abstract void SetKeyProp(byte[] Name, byte[] Data);
	
	public abstract void ChangeAlgorithm(int Algorithm);
	
	public abstract void PrepareForEncryption(boolean Enable);
	
	public abstract void PrepareForSigning(boolean Enable);
	
	public abstract void CancelPreparation() throws InterruptedException;
	
	public abstract boolean AsyncOperationFinished();
	
	/**
	 * The base version always raises EElCryptoProviderError, whatever the arguments. Because it is
	 * not abstract, a subclass that does not override it inherits this behaviour.
	 */
	public boolean Equals(TElCustomCryptoKey Key, boolean PublicOnly, TElCPParameters Params)
	{
		try
		{
			throw new EElCryptoProviderError("Unsupported operation");
		}
		catch (Throwable e)
		{
			throw TElCustomCryptoKey.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public abstract void Persistentiate();
	
	/**
	 * From here on, the public final wrappers only forward to the protected abstract accessors, so
	 * subclass overrides decide every result.
	 */
	public final boolean SBCryptoProv$$47GetIsPublic$public()
	{
		return GetIsPublic();
	}
	
	public final boolean SBCryptoProv$$50GetIsSecret$public()
	{
		return GetIsSecret();
	}
	
	public final boolean SBCryptoProv$$53GetIsExportable$public()
	{
		return GetIsExportable();
	}
	
	public final boolean SBCryptoProv$$56GetIsPersistent$public()
	{
		return GetIsPersistent();
	}
	
	public final boolean SBCryptoProv$$59GetIsValid$public()
	{
		return GetIsValid();
	}
	
	public final int SBCryptoProv$$62GetBits$public()
	{
		return GetBits();
	}
	
	public final int SBCryptoProv$$65GetAlgorithm$public()
	{
		return GetAlgorithm();
	}
	
	public final byte[] SBCryptoProv$$68GetValue$public()
	{
		// The empty array is overwritten at once, so whatever GetValue returns, null included, is
		// passed through as is.
		byte result[] = new byte[0];
		result = GetValue();
		return result;
	}
	
	public final void SBCryptoProv$$69SetValue$public(byte[] Value)
	{
		SetValue(Value);
	}
	
	public final byte[] SBCryptoProv$$72GetIV$public()
	{
		byte result[] = new byte[0];
		result = GetIV();
		return result;
	}
	
	public final void SBCryptoProv$$73SetIV$public(byte[] Value)
	{
		SetIV(Value);
	}
	
	public final int SBCryptoProv$$76GetMode$public()
	{
		return GetMode();
	}
	
	public final void SBCryptoProv$$77SetMode$public(int Value)
	{
		SetMode(Value);
	}
	
	public final TElCustomCryptoProvider TElCustomCryptoKey$CryptoProvider$public$getter$80()
	{
		return FCryptoProvider;
	}
	
	public final TElCustomCryptoKeyStorage SBCryptoProv$$83GetKeyStorage$public()
	{
		return GetKeyStorage();
	}

	private static TElCustomCryptoKey Create__fpcvirtualclassmethod__/*class static virtual*/(Class<? extends TElCustomCryptoKey> __self, TElCustomCryptoProvider CryptoProvider) {
		return null;
	}

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }
        public CreateProcVar(TMethod meth) {
            super(meth);
        }
        public CreateProcVar() {
            super();
        }

		public final TElCustomCryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
			Object[] args = new Object[1];
			args[0] = CryptoProvider;
			TElCustomCryptoKey result = (TElCustomCryptoKey)invokeObjectFunc(args);
			return result;
		}
    }

	/**
	 * Builds a procedure variable naming the private class method with a Class parameter and a
	 * provider parameter, prepares procVar from it via fpcDeepCopy, then invokes it with the
	 * provider and returns what that call yields.
	 */
	public static TElCustomCryptoKey Create(Object __self, TElCustomCryptoProvider CryptoProvider) {
		CreateProcVar procVar = new CreateProcVar();
		Class[] argTypes = new Class[2];
		argTypes[0] = Class.class;
		argTypes[1] = TElCustomCryptoProvider.class;
		new CreateProcVar(__self, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(procVar);
		TElCustomCryptoKey result = procVar.invoke(CryptoProvider);
		return result;
	}
	
	public TElCustomCryptoKey()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
}
