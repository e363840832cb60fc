/*
 * Stand-in for the JNI bridge to Windows: the native CryptoAPI (crypt32, advapi32, cryptui),
 * CNG (ncrypt), ole32 and registry entry points and the native structures and memory blocks
 * (Pointer, CERT_CONTEXT, CRYPT_KEY_PROV_INFO, GUID, ...) that the library reaches through it.
 *
 * This machine is no Windows host: no native library is loaded (isInitialized() is false), no
 * certificate store, registry key or cryptographic service provider can be opened, and every such
 * call fails the way Windows reports an unavailable function (GetLastError() gives
 * ERROR_CALL_NOT_IMPLEMENTED). Native memory is kept in Java byte arrays, one block per address.
 * Only the members that the library calls are here.
 *
 * The library refers to this bridge by the bare name JNI from inside ObnoRix.Base (JNI.Pointer,
 * JNI.isInitialized()), so the class lives in that package; its types are nested in it.
 */
package ObnoRix.Base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class JNI
{
	/** Windows' code for "This function is not supported on this system". */
	static final int ERROR_CALL_NOT_IMPLEMENTED = 120;
	static final int NTE_NOT_SUPPORTED = 0x80090029;
	static final int NTE_INVALID_HANDLE = 0x80090026;

	private static final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> 0);

	private JNI()
	{
	}

	/** True when the Windows libraries are loaded; never on this host. */
	public static boolean isInitialized()
	{
		return false;
	}

	private static boolean fail()
	{
		lastError.set(ERROR_CALL_NOT_IMPLEMENTED);
		return false;
	}

	private static long failHandle()
	{
		fail();
		return 0;
	}

	private static Pointer failPointer()
	{
		fail();
		return Pointer.NULL();
	}

	public static int GetLastError()
	{
		return lastError.get();
	}

	// ---- crypt32: certificate stores ----

	public static long CertOpenStore(String StoreProvider, int EncodingType, long CryptProv, int Flags, Pointer Para)
	{
		return failHandle();
	}

	public static long CertOpenSystemStore(long CryptProv, String SubsystemProtocol)
	{
		return failHandle();
	}

	public static boolean CertCloseStore(long CertStore, int Flags)
	{
		return fail();
	}

	public static Pointer CertEnumCertificatesInStore(long CertStore, Pointer PrevCertContext)
	{
		return failPointer();
	}

	public static Pointer CertDuplicateCertificateContext(Pointer CertContext)
	{
		return failPointer();
	}

	public static boolean CertFreeCertificateContext(Pointer CertContext)
	{
		return fail();
	}

	public static boolean CertAddEncodedCertificateToStore(long CertStore, int EncodingType, Pointer CertEncoded, int CertEncodedSize, int AddDisposition, Pointer CertContextOut)
	{
		return fail();
	}

	public static boolean CertDeleteCertificateFromStore(Pointer CertContext)
	{
		return fail();
	}

	public static boolean CertSetCertificateContextProperty(Pointer CertContext, int PropId, int Flags, Pointer Data)
	{
		return fail();
	}

	/** The callback that CertEnumSystemStore calls once for each system store. */
	public interface SystemStoreCallback
	{
		boolean call(Pointer SystemStore, int Flags, Pointer StoreInfo, Pointer Reserved, Object Arg);
	}

	/** The callback that CertEnumPhysicalStore calls once for each physical store. */
	public interface PhysicalStoreCallback
	{
		boolean call(Pointer SystemStore, int Flags, Pointer StoreName, Pointer StoreInfo, Pointer Reserved, Object Arg);
	}

	public static boolean CertEnumSystemStore(int Flags, Pointer SystemStoreLocationPara, Object Arg, SystemStoreCallback Callback)
	{
		return fail();
	}

	public static boolean CertEnumPhysicalStore(Pointer SystemStore, int Flags, Object Arg, PhysicalStoreCallback Callback)
	{
		return fail();
	}

	public static Pointer CryptFindLocalizedName(Pointer CryptName)
	{
		return failPointer();
	}

	// ---- cryptui: dialogs ----

	public static Pointer CryptUIDlgSelectCertificate(Pointer SelectCertificateStruct)
	{
		return failPointer();
	}

	public static boolean CryptUIWizImport(int Flags, long HwndParent, String WizardTitle, Pointer ImportSrc, long DestCertStore)
	{
		return fail();
	}

	// ---- advapi32: CryptoAPI providers, keys and hashes ----

	public static boolean CryptAcquireContext(long[] Prov, String Container, String Provider, int ProvType, int Flags)
	{
		return fail();
	}

	public static boolean CryptReleaseContext(long Prov, int Flags)
	{
		return fail();
	}

	public static boolean CryptGetProvParam(long Prov, int Param, Pointer Data, int[] DataLen, int Flags)
	{
		return fail();
	}

	public static boolean CryptCreateHash(long Prov, int AlgId, long Key, int Flags, long[] Hash)
	{
		return fail();
	}

	public static boolean CryptHashData(long Hash, Pointer Data, int DataLen, int Flags)
	{
		return fail();
	}

	public static boolean CryptGetHashParam(long Hash, int Param, Pointer Data, int[] DataLen, int Flags)
	{
		return fail();
	}

	public static boolean CryptDestroyHash(long Hash)
	{
		return fail();
	}

	public static boolean CryptDeriveKey(long Prov, int AlgId, long BaseData, int Flags, long[] Key)
	{
		return fail();
	}

	public static boolean CryptImportKey(long Prov, Pointer Data, int DataLen, long PubKey, int Flags, long[] Key)
	{
		return fail();
	}

	public static boolean CryptExportKey(long Key, long ExpKey, int BlobType, int Flags, Pointer Data, int[] DataLen)
	{
		return fail();
	}

	public static boolean CryptGetUserKey(long Prov, int KeySpec, long[] UserKey)
	{
		return fail();
	}

	public static boolean CryptGetKeyParam(long Key, int Param, Pointer Data, int[] DataLen, int Flags)
	{
		return fail();
	}

	public static boolean CryptSetKeyParam(long Key, int Param, Pointer Data, int Flags)
	{
		return fail();
	}

	public static boolean CryptDuplicateKey(long Key, long Reserved, int Flags, long[] NewKey)
	{
		return fail();
	}

	public static boolean CryptDecrypt(long Key, long Hash, boolean Final, int Flags, Pointer Data, int[] DataLen)
	{
		return fail();
	}

	public static boolean CryptDestroyKey(long Key)
	{
		return fail();
	}

	// ---- advapi32: registry ----

	public static int RegOpenKeyEx(long Key, String SubKey, int Options, int SamDesired, long[] Result)
	{
		fail();
		return ERROR_CALL_NOT_IMPLEMENTED;
	}

	public static int RegCloseKey(long Key)
	{
		fail();
		return ERROR_CALL_NOT_IMPLEMENTED;
	}

	// ---- ncrypt: CNG storage providers ----

	public static int NCryptOpenStorageProvider(long[] Provider, String ProviderName, int Flags)
	{
		return NTE_NOT_SUPPORTED;
	}

	public static int NCryptFreeObject(long Object)
	{
		return NTE_INVALID_HANDLE;
	}

	// ---- ole32 ----

	/** Fills the 16-byte GUID at Guid with a random (version 4) GUID; returns S_OK. */
	public static int CoCreateGuid(Pointer Guid)
	{
		UUID id = UUID.randomUUID();
		ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		long high = id.getMostSignificantBits();
		buffer.putInt((int) (high >>> 32));
		buffer.putShort((short) (high >>> 16));
		buffer.putShort((short) high);
		buffer.order(ByteOrder.BIG_ENDIAN).putLong(id.getLeastSignificantBits());
		Guid.write(0, buffer.array());
		return 0;
	}

	/**
	 * A native memory address. Blocks that this side allocates or pins are kept by address, so an
	 * address stored as a number (getValue) can be turned back into the same block.
	 */
	public static final class Pointer
	{
		private static final TreeMap<Long, Pointer> blocks = new TreeMap<Long, Pointer>();
		private static long nextAddress = 0x10000;

		private long value;
		private byte[] memory;
		private int offset;
		private int size;
		private List<Pointer> owned;

		private Pointer(long value, byte[] memory, int offset, int size)
		{
			this.value = value;
			this.memory = memory;
			this.offset = offset;
			this.size = size;
		}

		private static Pointer register(byte[] memory, int offset, int size)
		{
			synchronized (blocks)
			{
				long address = nextAddress;
				// blocks never share an address range; 16 bytes keep each one aligned
				nextAddress += ((Math.max(size, 1) + 15) & ~15) + 16;
				Pointer result = new Pointer(address, memory, offset, size);
				blocks.put(address, result);
				return result;
			}
		}

		/** A new null pointer (a fresh object, since an out-parameter may be written into it). */
		public static Pointer NULL()
		{
			return new Pointer(0, null, 0, 0);
		}

		/** A zero-filled block of Size bytes. */
		public static Pointer getInstance(int Size)
		{
			return register(new byte[Math.max(Size, 0)], 0, Math.max(Size, 0));
		}

		/** Pins Data: the native side reads and writes the array itself. */
		public static Pointer getInstance(byte[] Data)
		{
			return getInstance(Data, 0);
		}

		/** Pins Data from Offset on. */
		public static Pointer getInstance(byte[] Data, int Offset)
		{
			if (Data == null)
				return NULL();
			return register(Data, Offset, Data.length - Offset);
		}

		/** A NUL-terminated copy of Value, UTF-16LE when Wide, else in the ANSI code page. */
		public static Pointer getInstance(String Value, boolean Wide)
		{
			if (Value == null)
				return NULL();
			byte[] text = Value.getBytes(Wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
			byte[] data = new byte[text.length + (Wide ? 2 : 1)];
			System.arraycopy(text, 0, data, 0, text.length);
			return register(data, 0, data.length);
		}

		/** The memory at Address: the block that holds it, or a bare address when none does. */
		public static Pointer getInstance(long Address, int Size)
		{
			if (Address == 0)
				return NULL();
			synchronized (blocks)
			{
				Map.Entry<Long, Pointer> entry = blocks.floorEntry(Address);
				if (entry != null)
				{
					Pointer block = entry.getValue();
					int delta = (int) (Address - block.value);
					if (delta < block.size)
					{
						int length = block.size - delta;
						if (Size >= 0 && Size < length)
							length = Size;
						return new Pointer(Address, block.memory, block.offset + delta, length);
					}
				}
			}
			return new Pointer(Address, null, 0, 0);
		}

		public long getValue()
		{
			return value;
		}

		public boolean isNull()
		{
			return value == 0;
		}

		/** A copy of the bytes the pointer reaches. */
		public byte[] getContent()
		{
			byte[] result = new byte[size];
			if (memory != null)
				System.arraycopy(memory, offset, result, 0, size);
			return result;
		}

		/** The NUL-terminated string at the pointer, UTF-16LE when Wide, else ANSI. */
		public String getContentAsString(boolean Wide)
		{
			if (memory == null)
				return "";
			int step = Wide ? 2 : 1;
			int end = offset;
			while (end + step <= offset + size && (memory[end] != 0 || (Wide && memory[end + 1] != 0)))
				end += step;
			return new String(memory, offset, end - offset, Wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		}

		/**
		 * Releases the block that starts here, with the blocks it owns; a pinned array stays the
		 * caller's. Freeing twice is harmless.
		 */
		public void free()
		{
			Pointer block;
			synchronized (blocks)
			{
				block = blocks.remove(value);
			}
			if (block != null && block.owned != null)
				for (Pointer child : block.owned)
					child.free();
		}

		void write(int Position, byte[] Data)
		{
			System.arraycopy(Data, 0, memory, offset + Position, Data.length);
		}

		ByteBuffer buffer()
		{
			return ByteBuffer.wrap(memory == null ? new byte[0] : memory, offset, size).slice().order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	/**
	 * Lays out a native structure: 64-bit Windows sizes and alignment, little-endian; strings and
	 * arrays go to blocks of their own, released with the structure's memory.
	 */
	private static final class Layout
	{
		private final Pointer block;
		private final ByteBuffer data;
		private final List<Pointer> owned = new ArrayList<Pointer>();

		Layout(int Size)
		{
			block = Pointer.getInstance(Size);
			data = block.buffer();
		}

		void putInt(int Position, int Value)
		{
			data.putInt(Position, Value);
		}

		void putAddress(int Position, Pointer Value)
		{
			owned.add(Value);
			data.putLong(Position, Value.getValue());
		}

		void putLong(int Position, long Value)
		{
			data.putLong(Position, Value);
		}

		void putString(int Position, String Value)
		{
			putAddress(Position, Pointer.getInstance(Value, true));
		}

		void putHandles(int Position, long[] Values)
		{
			if (Values == null || Values.length == 0)
			{
				putLong(Position, 0);
				return;
			}
			ByteBuffer array = ByteBuffer.allocate(Values.length * 8).order(ByteOrder.LITTLE_ENDIAN);
			for (long value : Values)
				array.putLong(value);
			putAddress(Position, Pointer.getInstance(array.array()));
		}

		/** The structure's memory; freeing it frees the strings and arrays it points to. */
		Pointer finish()
		{
			block.owned = owned;
			return block;
		}
	}

	/** A certificate context as CertEnumCertificatesInStore hands it out (CERT_CONTEXT). */
	public static final class CERT_CONTEXT
	{
		public byte[] pbCertEncoded = new byte[0];

		public int getSize()
		{
			return 40;
		}

		/** Reads the context at Context and copies the encoded certificate it points to. */
		public void deserialize(Pointer Context)
		{
			ByteBuffer data = Context.buffer();
			long encoded = data.getLong(8);
			int length = data.getInt(16);
			pbCertEncoded = Pointer.getInstance(encoded, length).getContent();
		}
	}

	/** A GUID: Data1 (32 bits), Data2 and Data3 (16 bits each, unsigned), Data4 (8 bytes, unsigned). */
	public static final class GUID
	{
		public int Data1;
		public int Data2;
		public int Data3;
		public int[] Data4 = new int[8];

		public int getSize()
		{
			return 16;
		}

		public void deserialize(Pointer Guid)
		{
			ByteBuffer data = Guid.buffer();
			Data1 = data.getInt(0);
			Data2 = data.getShort(4) & 0xFFFF;
			Data3 = data.getShort(6) & 0xFFFF;
			for (int i = 0; i < 8; i++)
				Data4[i] = data.get(8 + i) & 0xFF;
		}
	}

	/** One provider parameter of CRYPT_KEY_PROV_INFO; the library passes none. */
	public static final class CRYPT_KEY_PROV_PARAM
	{
	}

	/** Names the key container of a certificate (CRYPT_KEY_PROV_INFO). */
	public static final class CRYPT_KEY_PROV_INFO
	{
		public String pwszContainerName;
		public String pwszProvName;
		public int dwProvType;
		public int dwFlags;
		public int cProvParam;
		public CRYPT_KEY_PROV_PARAM[] rgProvParam = new CRYPT_KEY_PROV_PARAM[0];
		public int dwKeySpec;
		private Pointer memory;

		/** The structure in native memory; it holds until free() or the pointer's own free(). */
		public Pointer getPointer()
		{
			if (rgProvParam != null && rgProvParam.length != 0)
				throw new IllegalArgumentException("provider parameters are not carried by this stand-in");
			Layout layout = new Layout(48);
			layout.putString(0, pwszContainerName);
			layout.putString(8, pwszProvName);
			layout.putInt(16, dwProvType);
			layout.putInt(20, dwFlags);
			layout.putInt(24, cProvParam);
			layout.putLong(32, 0);
			layout.putInt(40, dwKeySpec);
			memory = layout.finish();
			return memory;
		}

		public void free()
		{
			if (memory != null)
				memory.free();
			memory = null;
		}
	}

	/** The parameters of the certificate selection dialog (CRYPTUI_SELECTCERTIFICATE_STRUCTW). */
	public static final class CRYPTUI_SELECTCERTIFICATE_STRUCT
	{
		public int dwSize;
		public long hwndParent;
		public int dwFlags;
		public String szTitle;
		public int dwDontUseColumn;
		public String szDisplayString;
		public long pFilterCallback;
		public long pDisplayCallback;
		public long pvCallbackData;
		public int cDisplayStores;
		public long[] rghDisplayStores;
		public int cStores;
		public long[] rghStores;
		public int cPropSheetPages;
		public long[] rgPropSheetPages;
		public long hSelectedCertStore;

		public int getSize()
		{
			return 128;
		}

		public Pointer getPointer()
		{
			Layout layout = new Layout(getSize());
			layout.putInt(0, dwSize);
			layout.putLong(8, hwndParent);
			layout.putInt(16, dwFlags);
			layout.putString(24, szTitle);
			layout.putInt(32, dwDontUseColumn);
			layout.putString(40, szDisplayString);
			layout.putLong(48, pFilterCallback);
			layout.putLong(56, pDisplayCallback);
			layout.putLong(64, pvCallbackData);
			layout.putInt(72, cDisplayStores);
			layout.putHandles(80, rghDisplayStores);
			layout.putInt(88, cStores);
			layout.putHandles(96, rghStores);
			layout.putInt(104, cPropSheetPages);
			layout.putHandles(112, rgPropSheetPages);
			layout.putLong(120, hSelectedCertStore);
			return layout.finish();
		}
	}
}
