/*
 * Answers a crypto provider manager's questions about which algorithms and operations Windows
 * CryptoAPI can serve, and runs hashing on it. GetAlgorithms opens verify contexts on the CSPs
 * that the options switch on, once, and fills FAlgorithms. FindAlgorithm filters that map by the
 * kinds of operation the options allow, and every capability check and HashInit go through it. A
 * hash runs as HashInit, then any number of HashUpdate calls, then HashFinal, with the CryptoAPI
 * hash handle carried in a TElWin32CryptoContext. Deinit releases every opened CSP context and
 * clears both collections, so the next lookup opens the CSPs again.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The crypto provider that hands operations to Windows CryptoAPI. On first use it opens a verify
 * context on each cryptographic service provider (CSP) that its options enable and lists the
 * algorithms each one offers; an algorithm is supported when some open CSP offers it and the
 * options allow its kind (public key, symmetric, hashing). Where no CSP opens, as on a host
 * without Windows, it supports nothing, so a manager passes it over.
 *
 * It hashes through CryptoAPI. Keys live in Windows key containers (TElWin32CryptoKey), which
 * this provider neither creates nor imports, so it offers no key-driven operation.
 */
public class TElWin32CryptoProvider extends TElCustomCryptoProvider
{
	/**
	 * Bits 9 to 12 of an ALG_ID hold its type within its class; GetClassOfWin32Algorithm masks
	 * with this value to tell stream ciphers from block ciphers.
	 */
	private static final int ALG_TYPE_MASK = 0x1E00;
	/**
	 * 4 << 9 is 0x0800. RC4's ALG_ID 0x6801 masked with 0x1E00 gives 0x0800, so it counts as a
	 * stream cipher, while DES's 0x6601 gives 0x0600 and counts as a block cipher.
	 */
	private static final int ALG_TYPE_STREAM = 4 << 9;
	/**
	 * CryptGetHashParam parameter that selects the hash value itself; HashFinal asks for it twice.
	 */
	private static final int HP_HASHVAL = 2;
	// PROV_ENUMALGS: ALG_ID aiAlgid, DWORD dwBitLen, DWORD dwNameLen, CHAR szName[20]
	private static final int PROV_ENUMALGS_SIZE = 32;

	/** For each ALG_ID an open CSP offers: that CSP's handle, and its default key length in bits. */
	protected java.util.HashMap<Integer, long[]> FAlgorithms;
	/**
	 * Every CSP handle that OpenCSP acquired, whether or not that CSP added anything to the map,
	 * so that Deinit can release each one. Null until the first GetAlgorithms and again after
	 * Deinit.
	 */
	protected java.util.ArrayList<Long> FProvHandles;

	public TElWin32CryptoProvider()
	{
		super();
	}

	public TElWin32CryptoProvider(TElCustomCryptoProviderOptions Options)
	{
		super(Options);
	}

	@Override
	protected TElCustomCryptoProviderOptions CreateOptions()
	{
		// This is the options type that GetWin32Options casts FOptions to; options of any other
		// type would fail that cast.
		return new TElWin32CryptoProviderOptions();
	}

	/** Closes the CSP contexts opened for the algorithm list. */
	@Override
	public synchronized void Deinit()
	{
		// FProvHandles is null before the first GetAlgorithms and after a Deinit, so a repeated
		// Deinit, or one before any lookup, releases nothing.
		if (FProvHandles != null)
		{
			for (Long Handle : FProvHandles)
				SBWinCrypt.CryptReleaseContext(Handle.longValue(), 0);
		}
		// Clearing both fields makes the next GetAlgorithms reopen the CSPs and rebuild the map,
		// so the provider stays usable after Deinit and no released handle remains in FAlgorithms.
		FProvHandles = null;
		FAlgorithms = null;
	}

	@Override
	public TElCustomCryptoProvider GetDefaultInstance()
	{
		// Returns the shared Win32 provider from SBCryptoProvWin32, not this object.
		return SBCryptoProvWin32.Win32CryptoProvider();
	}

	protected final TElWin32CryptoProviderOptions GetWin32Options()
	{
		return (TElWin32CryptoProviderOptions) FOptions;
	}

	/**
	 * Opens the CSPs that the options enable, once, and records the algorithms they offer. A CSP
	 * that does not open is left out.
	 */
	protected final synchronized java.util.HashMap<Integer, long[]> GetAlgorithms()
	{
		// Once built, the same map is returned until Deinit; the method is synchronized so two
		// threads cannot both open the CSPs.
		if (FAlgorithms != null)
			return FAlgorithms;
		// Both collections must exist before the first OpenCSP call, because OpenCSP adds to them.
		FAlgorithms = new java.util.HashMap<Integer, long[]>();
		FProvHandles = new java.util.ArrayList<Long>();
		TElWin32CryptoProviderOptions Opts = GetWin32Options();
		// CRYPT_VERIFYCONTEXT opens a context without a key container, which is enough to list
		// algorithms and to hash. The machine keyset flag is added only when the options ask for
		// the local machine account.
		int Flags = SBWinCrypt.CRYPT_VERIFYCONTEXT;
		if (Opts.TElWin32CryptoProviderOptions$UseLocalMachineAccount$public$getter$114())
			Flags |= SBWinCrypt.CRYPT_MACHINE_KEYSET;
		// The order of these calls matters: when two CSPs offer the same ALG_ID, the one opened
		// first serves it. With every option on, the base CSP's entry, and its default key length,
		// win over the strong and enhanced ones.
		if (Opts.TElWin32CryptoProviderOptions$UseBaseCSP$public$getter$26())
			OpenCSP("Microsoft Base Cryptographic Provider v1.0", SBWinCrypt.PROV_RSA_FULL, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseStrongCSP$public$getter$30())
			OpenCSP("Microsoft Strong Cryptographic Provider", SBWinCrypt.PROV_RSA_FULL, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseEnhancedCSP$public$getter$34())
			OpenCSP("Microsoft Enhanced Cryptographic Provider v1.0", SBWinCrypt.PROV_RSA_FULL, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseAESCSP$public$getter$38())
			OpenCSP("Microsoft Enhanced RSA and AES Cryptographic Provider", SBWinCrypt.PROV_RSA_AES, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseDSSCSP$public$getter$42())
			OpenCSP("Microsoft Base DSS Cryptographic Provider", SBWinCrypt.PROV_DSS, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseBaseDSSDHCSP$public$getter$46())
			OpenCSP("Microsoft Base DSS and Diffie-Hellman Cryptographic Provider", SBWinCrypt.PROV_DSS_DH, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseEnhancedDSSDHCSP$public$getter$50())
			OpenCSP("Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider", SBWinCrypt.PROV_DSS_DH, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseRSASchannelCSP$public$getter$54())
			OpenCSP("Microsoft RSA SChannel Cryptographic Provider", SBWinCrypt.PROV_RSA_SCHANNEL, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseRSASignatureCSP$public$getter$58())
			OpenCSP("Microsoft RSA Signature Cryptographic Provider", SBWinCrypt.PROV_RSA_SIG, Flags);
		// the EC providers are taken by type: the default CSP of each
		if (Opts.TElWin32CryptoProviderOptions$UseECDSASigCSP$public$getter$62())
			OpenCSP("", SBWinCrypt.PROV_EC_ECDSA_SIG, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseECNRASigCSP$public$getter$66())
			OpenCSP("", SBWinCrypt.PROV_EC_ECNRA_SIG, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseECDSAFullCSP$public$getter$70())
			OpenCSP("", SBWinCrypt.PROV_EC_ECDSA_FULL, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseECNRAFullCSP$public$getter$74())
			OpenCSP("", SBWinCrypt.PROV_EC_ECNRA_FULL, Flags);
		if (Opts.TElWin32CryptoProviderOptions$UseDHSchannelCSP$public$getter$78())
			OpenCSP("Microsoft DH SChannel Cryptographic Provider", SBWinCrypt.PROV_DH_SCHANNEL, Flags);
		// This one option opens two CSPs, one for each of the two provider types.
		if (Opts.TElWin32CryptoProviderOptions$UseCPGOST$public$getter$82())
		{
			OpenCSP("Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider", SBWinCrypt.PROV_GOST_94_DH, Flags);
			OpenCSP("Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider", SBWinCrypt.PROV_GOST_2001_DH, Flags);
		}
		// A CSP that failed to open adds nothing, so when no CSP opens this is an empty map and
		// every lookup returns null.
		return FAlgorithms;
	}

	private void OpenCSP(String Name, int ProvType, int Flags)
	{
		// One-element array that CryptAcquireContext fills with the new handle.
		long[] HandleRef = new long[1];
		// An empty container name goes with the verify-context flag. On failure the CSP is skipped
		// without an error and no handle is kept.
		if (!SBWinCrypt.CryptAcquireContext(HandleRef, "", Name, ProvType, Flags))
			return;
		long Prov = HandleRef[0];
		// The handle is recorded before the algorithms are listed, so Deinit releases it even when
		// it offers nothing or only algorithms already taken.
		FProvHandles.add(Long.valueOf(Prov));
		// One native buffer of PROV_ENUMALGS size is reused for every entry and freed in the
		// finally block.
		JNI.Pointer Data = JNI.Pointer.getInstance(PROV_ENUMALGS_SIZE);
		try
		{
			int[] LenRef = new int[] { PROV_ENUMALGS_SIZE };
			// CRYPT_FIRST starts the listing and later calls pass CRYPT_NEXT. The loop ends on the
			// first false return, whether that comes from the end of the list or from an error.
			boolean Res = SBWinCrypt.CryptGetProvParam(Prov, SBWinCrypt.PP_ENUMALGS, Data, LenRef, SBWinCrypt.CRYPT_FIRST);
			while (Res)
			{
				byte[] Alg = Data.getContent();
				// Both DWORDs are read little-endian: bytes 0E 66 00 00 give AlgId 0x660E, and
				// bytes 80 00 00 00 give BitLen 128.
				int AlgId = (Alg[0] & 0xFF) | ((Alg[1] & 0xFF) << 8) | ((Alg[2] & 0xFF) << 16) | ((Alg[3] & 0xFF) << 24);
				int BitLen = (Alg[4] & 0xFF) | ((Alg[5] & 0xFF) << 8) | ((Alg[6] & 0xFF) << 16) | ((Alg[7] & 0xFF) << 24);
				// the first CSP that offers an algorithm serves it
				if (!FAlgorithms.containsKey(Integer.valueOf(AlgId)))
					FAlgorithms.put(Integer.valueOf(AlgId), new long[] { Prov, BitLen });
				// Each call overwrites LenRef with the number of bytes it wrote, so LenRef is
				// reset to the full buffer size before the next call.
				LenRef[0] = PROV_ENUMALGS_SIZE;
				Res = SBWinCrypt.CryptGetProvParam(Prov, SBWinCrypt.PP_ENUMALGS, Data, LenRef, SBWinCrypt.CRYPT_NEXT);
			}
		}
		finally
		{
			Data.free();
		}
	}

	/** The CryptoAPI ALG_ID of a library algorithm, 0 for one CryptoAPI has no id for. */
	protected static int GetWin32AlgorithmId(int Algorithm)
	{
		// Only the listed algorithms map; any other value gives 0, which GetClassOfWin32Algorithm
		// turns into class 0 and FindAlgorithm into null.
		switch (Algorithm)
		{
			case 28673: return 0x6801; // RC4
			case 28674: return 0x6601; // DES
			case 28675: return 0x6603; // 3DES
			case 28676: return 0x6602; // RC2
			case 28677: return 0x660E; // AES-128
			case 28678: return 0x660F; // AES-192
			case 28679: return 0x6610; // AES-256
			case 28929: return 0x8004; // SHA-1
			case 28930: return 0x8003; // MD5
			case 28931: return 0x8001; // MD2
			case 28932: return 0x800C; // SHA-256
			case 28933: return 0x800D; // SHA-384
			case 28934: return 0x800E; // SHA-512
			case 29697: return 0xA400; // RSA (key exchange)
			case 29698: return 0x2200; // DSA
			case 29703: return 0xAA01; // Diffie-Hellman
			default: return 0;
		}
	}

	/** 1 block cipher, 2 stream cipher, 3 public key, 4 hash, from the ALG_ID's class and type. */
	private static int GetClassOfWin32Algorithm(int AlgId)
	{
		// 0xE000 keeps the top three bits, which hold the ALG_ID class. For example, 0x8004 masks
		// to 0x8000, the hash class, and gives 4, while 0 masks to 0 and gives 0.
		switch (AlgId & 0xE000)
		{
			case SBWinCrypt.ALG_CLASS_DATA_ENCRYPT:
				return ((AlgId & ALG_TYPE_MASK) == ALG_TYPE_STREAM) ? 2 : 1;
			case SBWinCrypt.ALG_CLASS_SIGNATURE:
			// Signature ids and key-exchange ids both count as public key, so RSA (0xA400) and DSA
			// (0x2200) share class 3.
			case SBWinCrypt.ALG_CLASS_KEY_EXCHANGE:
				return 3;
			case SBWinCrypt.ALG_CLASS_HASH:
				return 4;
			default:
				return 0;
		}
	}

	@Override
	public int GetAlgorithmClass(int Algorithm)
	{
		// Depends only on the id table, not on the options or on the open CSPs; whether an
		// algorithm can actually be used is decided by FindAlgorithm.
		return GetClassOfWin32Algorithm(GetWin32AlgorithmId(Algorithm));
	}

	@Override
	public int GetAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
	{
		// AlgParams is not consulted here or in the other OID overloads; only the OID picks the
		// algorithm.
		return GetAlgorithmClass(SBConstants.GetAlgorithmByOID(AlgOID, true));
	}

	/** The CSP handle and default key length for Algorithm, or null when it is not to be used. */
	private long[] FindAlgorithm(int Algorithm)
	{
		int AlgId = GetWin32AlgorithmId(Algorithm);
		TElWin32CryptoProviderOptions Opts = GetWin32Options();
		// The options filter by kind before the CSPs are consulted, so an unmapped algorithm,
		// which has class 0, returns null without ever opening a CSP.
		switch (GetClassOfWin32Algorithm(AlgId))
		{
			case 1:
			case 2:
				if (!Opts.TElWin32CryptoProviderOptions$UseForSymmetricKeyOperations$public$getter$10())
					return null;
				break;
			case 3:
				if (!Opts.TElWin32CryptoProviderOptions$UseForPublicKeyOperations$public$getter$6())
					return null;
				break;
			case 4:
				if (!Opts.TElWin32CryptoProviderOptions$UseForHashingOperations$public$getter$14())
					return null;
				break;
			default:
				return null;
		}
		// The first lookup of a mapped, allowed algorithm is what opens the CSPs. The result is
		// null when no open CSP listed that ALG_ID.
		return GetAlgorithms().get(Integer.valueOf(AlgId));
	}

	@Override
	public boolean IsAlgorithmSupported(int Algorithm, int Mode)
	{
		// Mode is ignored, because CryptoAPI support is decided per algorithm only.
		return FindAlgorithm(Algorithm) != null;
	}

	@Override
	public boolean IsAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
	{
		return IsAlgorithmSupported(SBConstants.GetAlgorithmByOID(AlgOID, true), Mode);
	}

	/** Hashing (operation 7) without a key, of an algorithm an open CSP offers. */
	@Override
	public boolean IsOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
	{
		// Any key, even with a hash algorithm, makes this false, so HashInit refuses keyed
		// hashing; every operation other than 7 is false too.
		return (Operation == 7) && (Key == null) && (GetAlgorithmClass(Algorithm) == 4) && IsAlgorithmSupported(Algorithm, Mode);
	}

	@Override
	public boolean IsOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
	{
		return IsOperationSupported(Operation, SBConstants.GetAlgorithmByOID(AlgOID, true), Mode, Key, Params);
	}

	/**
	 * The default key size (in bytes, as the CSP lists it) and the block size of a cipher; an
	 * empty buffer for other properties and for algorithms no open CSP offers.
	 */
	@Override
	public byte[] GetAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
	{
		// FindAlgorithm applies the same option checks, so an algorithm whose kind is switched off
		// has no properties either.
		long[] Found = FindAlgorithm(Algorithm);
		if (Found == null)
			return SBUtils.EmptyBuffer();
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
			return SBCryptoProvUtils.GetBufferFromInteger((int) (Found[1] >>> 3));
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
		{
			int AlgId = GetWin32AlgorithmId(Algorithm);
			// Stream ciphers report a block size of 1.
			if (GetClassOfWin32Algorithm(AlgId) == 2)
				return SBCryptoProvUtils.GetBufferFromInteger(1);
			if (GetClassOfWin32Algorithm(AlgId) == 1)
				return SBCryptoProvUtils.GetBufferFromInteger((AlgId >= 0x660E) ? 16 : 8);
		}
		// A block size asked for a non-cipher, and any other property id, fall through to an empty
		// buffer.
		return SBUtils.EmptyBuffer();
	}

	@Override
	public byte[] GetAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
	{
		return GetAlgorithmProperty(SBConstants.GetAlgorithmByOID(AlgOID, true), Mode, PropID);
	}

	private static EElWin32CryptoProviderError UnsupportedOperation()
	{
		// Each key-driven override below throws a new instance of this error.
		return new EElWin32CryptoProviderError("Unsupported operation: keys live in Windows key containers");
	}

	@Override
	public TElCustomCryptoKey CreateKey(int Algorithm, int Mode, TElCPParameters Params)
	{
		throw UnsupportedOperation();
	}

	@Override
	public TElCustomCryptoKey CreateKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
	{
		throw UnsupportedOperation();
	}

	@Override
	public TElCustomCryptoKey CloneKey(TElCustomCryptoKey Key)
	{
		// Cloning is left entirely to the key's own Clone.
		return Key.Clone(null);
	}

	@Override
	public void ReleaseKey(TElCustomCryptoKey[] Key)
	{
		// Key is a one-element holder: the key is freed if present, and the slot is set to null so
		// the caller cannot use the freed key.
		if (Key[0] != null)
			Key[0].Free();
		Key[0] = null;
	}

	@Override
	public TElCustomCryptoKey DecryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams, TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public TElCustomCryptoContext EncryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public TElCustomCryptoContext DecryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public TElCustomCryptoContext SignInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public TElCustomCryptoContext VerifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void EncryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void DecryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void SignUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void VerifyUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void EncryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void DecryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public void SignFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	@Override
	public int VerifyFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		throw UnsupportedOperation();
	}

	/** A CryptoAPI hash object (CryptCreateHash) on the CSP that offers the algorithm. */
	@Override
	public TElCustomCryptoContext HashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		// Rejects keyed hashing, algorithms that are not hashes, and hashes that no open CSP
		// offers or that the options switch off.
		if (!IsOperationSupported(7, Algorithm, 0, Key, Params))
			throw new EElWin32CryptoProviderError("Unsupported algorithm %d", new Object[] { Integer.valueOf(Algorithm) });
		// Found cannot be null here, because the check above went through the same FindAlgorithm.
		long[] Found = FindAlgorithm(Algorithm);
		// The context is built before the native hash exists. It is freed if CryptCreateHash
		// fails, so a context without a hash handle is never returned.
		TElWin32CryptoContext Context = new TElWin32CryptoContext(Algorithm, 0, Key, TSBWin32CryptoContextOperation.ccoHash, this, Params);
		long[] HashRef = new long[1];
		// Found[0] is the handle of the first CSP that listed this ALG_ID; the hash is created
		// without a key (hKey 0) and with no flags.
		if (!SBWinCrypt.CryptCreateHash(Found[0], GetWin32AlgorithmId(Algorithm), 0, 0, HashRef))
		{
			// The Win32 error code is read before Context.Free runs, and that code is the one
			// reported in the exception.
			int Err = SBWinCrypt.GetLastError();
			Context.Free();
			throw new EElWin32CryptoProviderError("Win32 error: %d", new Object[] { Integer.valueOf(Err) });
		}
		// A nonzero FHashHandle is what GetHashHandle checks for in HashUpdate and HashFinal.
		Context.FHashHandle = HashRef[0];
		return Context;
	}

	@Override
	public void HashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		// Throws Invalid context for a context that HashInit did not set up.
		long Hash = GetHashHandle(Context);
		// Pins Buffer from StartIndex, so the Size bytes from there are hashed; the pin is
		// released even when CryptHashData fails.
		JNI.Pointer Pin = JNI.Pointer.getInstance(Buffer, StartIndex);
		try
		{
			if (!SBWinCrypt.CryptHashData(Hash, Pin, Size, 0))
				throw new EElWin32CryptoProviderError("Win32 error: %d", new Object[] { Integer.valueOf(SBWinCrypt.GetLastError()) });
		}
		finally
		{
			Pin.free();
		}
	}

	/** The hash value (HP_HASHVAL): its size is asked first, then the value read. */
	@Override
	public byte[] HashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		long Hash = GetHashHandle(Context);
		int[] LenRef = new int[] { 0 };
		// With a null data pointer, CryptGetHashParam only reports the length of the value in
		// LenRef, for example 20 for SHA-1.
		if (!SBWinCrypt.CryptGetHashParam(Hash, HP_HASHVAL, JNI.Pointer.NULL(), LenRef, 0))
			throw new EElWin32CryptoProviderError("Win32 error: %d", new Object[] { Integer.valueOf(SBWinCrypt.GetLastError()) });
		// The array is sized from that first call, and LenRef carries the size as the capacity
		// into the second call.
		byte[] Result = new byte[LenRef[0]];
		JNI.Pointer Pin = JNI.Pointer.getInstance(Result);
		try
		{
			if (!SBWinCrypt.CryptGetHashParam(Hash, HP_HASHVAL, Pin, LenRef, 0))
				throw new EElWin32CryptoProviderError("Win32 error: %d", new Object[] { Integer.valueOf(SBWinCrypt.GetLastError()) });
		}
		finally
		{
			Pin.free();
		}
		// Trimmed to the length that the second call wrote.
		return java.util.Arrays.copyOf(Result, LenRef[0]);
	}

	private static long GetHashHandle(TElCustomCryptoContext Context)
	{
		// Contexts of any other class, and those whose hash handle is 0, are refused.
		if (!(Context instanceof TElWin32CryptoContext) || (((TElWin32CryptoContext) Context).FHashHandle == 0))
			throw new EElWin32CryptoProviderError("Invalid context");
		return ((TElWin32CryptoContext) Context).FHashHandle;
	}

	@Override
	public void ReleaseCryptoContext(TElCustomCryptoContext[] Context)
	{
		// Same one-element holder rule as ReleaseKey: the context is freed if present, then its
		// slot is set to null.
		if (Context[0] != null)
			Context[0].Free();
		Context[0] = null;
	}
}
