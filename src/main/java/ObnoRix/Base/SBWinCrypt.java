package ObnoRix.Base;

/**
 * The library's CryptoAPI, CNG and registry imports: the Windows functions it uses, taken through
 * the JNI bridge, and the constants that go with them. A handle of 0 or a null context pointer
 * means the call failed; GetLastError then tells why.
 */
public final class SBWinCrypt
{
	// key parameters (CryptGetKeyParam, CryptSetKeyParam)
	public static final int KP_BLOCKLEN = 8;

	// provider parameters (CryptGetProvParam)
	public static final int PP_ENUMALGS = 1;
	public static final int CRYPT_FIRST = 1;
	public static final int CRYPT_NEXT = 2;

	// CryptAcquireContext flags and provider types
	public static final int CRYPT_VERIFYCONTEXT = 0xF0000000;
	public static final int CRYPT_MACHINE_KEYSET = 0x00000020;
	public static final int PROV_RSA_FULL = 1;
	public static final int PROV_RSA_SIG = 2;
	public static final int PROV_DSS = 3;
	public static final int PROV_RSA_SCHANNEL = 12;
	public static final int PROV_DSS_DH = 13;
	public static final int PROV_EC_ECDSA_SIG = 14;
	public static final int PROV_EC_ECNRA_SIG = 15;
	public static final int PROV_EC_ECDSA_FULL = 16;
	public static final int PROV_EC_ECNRA_FULL = 17;
	public static final int PROV_DH_SCHANNEL = 18;
	public static final int PROV_RSA_AES = 24;
	public static final int PROV_GOST_94_DH = 71;
	public static final int PROV_GOST_2001_DH = 75;

	// key blob types (CryptExportKey, CryptImportKey)
	public static final int PUBLICKEYBLOB = 6;
	public static final int PRIVATEKEYBLOB = 7;

	// ALG_ID classes (the top bits of an algorithm id)
	public static final int ALG_CLASS_SIGNATURE = 1 << 13;
	public static final int ALG_CLASS_DATA_ENCRYPT = 3 << 13;
	public static final int ALG_CLASS_HASH = 4 << 13;
	public static final int ALG_CLASS_KEY_EXCHANGE = 5 << 13;


	private SBWinCrypt()
	{
	}

	public static int GetLastError()
	{
		return JNI.GetLastError();
	}

	// ---- certificate stores ----

	public static long CertOpenStore(String StoreProvider, int EncodingType, long CryptProv, int Flags, JNI.Pointer Para)
	{
		return JNI.CertOpenStore(StoreProvider, EncodingType, CryptProv, Flags, Para == null ? JNI.Pointer.NULL() : Para);
	}

	public static long CertOpenSystemStore(long CryptProv, String SubsystemProtocol)
	{
		return JNI.CertOpenSystemStore(CryptProv, SubsystemProtocol);
	}

	public static boolean CertCloseStore(long CertStore, int Flags)
	{
		return JNI.CertCloseStore(CertStore, Flags);
	}

	public static JNI.Pointer CertEnumCertificatesInStore(long CertStore, JNI.Pointer PrevCertContext)
	{
		return JNI.CertEnumCertificatesInStore(CertStore, PrevCertContext);
	}

	public static JNI.Pointer CertDuplicateCertificateContext(JNI.Pointer CertContext)
	{
		return JNI.CertDuplicateCertificateContext(CertContext);
	}

	public static boolean CertFreeCertificateContext(JNI.Pointer CertContext)
	{
		return JNI.CertFreeCertificateContext(CertContext);
	}

	/** On success CertContextOut is made to point at the context of the added certificate. */
	public static boolean CertAddEncodedCertificateToStore(long CertStore, int EncodingType, JNI.Pointer CertEncoded, int CertEncodedSize, int AddDisposition, JNI.Pointer CertContextOut)
	{
		return JNI.CertAddEncodedCertificateToStore(CertStore, EncodingType, CertEncoded, CertEncodedSize, AddDisposition, CertContextOut);
	}

	public static boolean CertDeleteCertificateFromStore(JNI.Pointer CertContext)
	{
		return JNI.CertDeleteCertificateFromStore(CertContext);
	}

	public static boolean CertSetCertificateContextProperty(JNI.Pointer CertContext, int PropId, int Flags, JNI.Pointer Data)
	{
		return JNI.CertSetCertificateContextProperty(CertContext, PropId, Flags, Data);
	}

	/** Calls Callback with Stores for each system store at the location that Flags names. */
	public static boolean CertEnumSystemStore(int Flags, JNI.Pointer SystemStoreLocationPara, TElStringList Stores, CBF Callback)
	{
		return JNI.CertEnumSystemStore(Flags, SystemStoreLocationPara, Stores, Callback);
	}

	/** Calls Callback with Stores for each physical store of the system store SystemStore. */
	public static boolean CertEnumPhysicalStore(JNI.Pointer SystemStore, int Flags, TElStringList Stores, CBFPhysical Callback)
	{
		return JNI.CertEnumPhysicalStore(SystemStore, Flags, Stores, Callback);
	}

	/**
	 * The localized name of a predefined store ("ROOT", "MY", ...); an empty string when Windows
	 * knows none.
	 */
	public static String CryptFindLocalizedName(String CryptName)
	{
		JNI.Pointer Name = JNI.Pointer.getInstance(CryptName, true);
		try
		{
			JNI.Pointer Localized = JNI.CryptFindLocalizedName(Name);
			if (Localized.isNull())
				return "";
			return Localized.getContentAsString(true);
		}
		finally
		{
			Name.free();
		}
	}

	public static JNI.Pointer CryptUIDlgSelectCertificate(JNI.Pointer SelectCertificateStruct)
	{
		return JNI.CryptUIDlgSelectCertificate(SelectCertificateStruct);
	}

	public static boolean CryptUIWizImport(int Flags, long HwndParent, String WizardTitle, JNI.Pointer ImportSrc, long DestCertStore)
	{
		return JNI.CryptUIWizImport(Flags, HwndParent, WizardTitle, ImportSrc == null ? JNI.Pointer.NULL() : ImportSrc, DestCertStore);
	}

	// ---- providers, keys and hashes ----

	/** An empty container or provider name is passed as none (NULL), as CryptoAPI expects. */
	public static boolean CryptAcquireContext(long[] Prov, String Container, String Provider, int ProvType, int Flags)
	{
		return JNI.CryptAcquireContext(Prov, (Container == null || Container.length() == 0) ? null : Container, (Provider == null || Provider.length() == 0) ? null : Provider, ProvType, Flags);
	}

	public static boolean CryptReleaseContext(long Prov, int Flags)
	{
		return JNI.CryptReleaseContext(Prov, Flags);
	}

	/** With a null Data only the size is reported, in DataLen. */
	public static boolean CryptGetProvParam(long Prov, int Param, JNI.Pointer Data, int[] DataLen, int Flags)
	{
		return JNI.CryptGetProvParam(Prov, Param, Data, DataLen, Flags);
	}

	public static boolean CryptCreateHash(long Prov, int AlgId, long Key, int Flags, long[] Hash)
	{
		return JNI.CryptCreateHash(Prov, AlgId, Key, Flags, Hash);
	}

	public static boolean CryptHashData(long Hash, JNI.Pointer Data, int DataLen, int Flags)
	{
		return JNI.CryptHashData(Hash, Data, DataLen, Flags);
	}

	/** With a null Data only the size is reported, in DataLen. */
	public static boolean CryptGetHashParam(long Hash, int Param, JNI.Pointer Data, int[] DataLen, int Flags)
	{
		return JNI.CryptGetHashParam(Hash, Param, Data, DataLen, Flags);
	}

	public static boolean CryptDestroyHash(long Hash)
	{
		return JNI.CryptDestroyHash(Hash);
	}

	public static boolean CryptDeriveKey(long Prov, int AlgId, long BaseData, int Flags, long[] Key)
	{
		return JNI.CryptDeriveKey(Prov, AlgId, BaseData, Flags, Key);
	}

	public static boolean CryptImportKey(long Prov, JNI.Pointer Data, int DataLen, long PubKey, int Flags, long[] Key)
	{
		return JNI.CryptImportKey(Prov, Data, DataLen, PubKey, Flags, Key);
	}

	/** With a null Data only the blob size is reported, in DataLen. */
	public static boolean CryptExportKey(long Key, long ExpKey, int BlobType, int Flags, JNI.Pointer Data, int[] DataLen)
	{
		return JNI.CryptExportKey(Key, ExpKey, BlobType, Flags, Data, DataLen);
	}

	public static boolean CryptGetUserKey(long Prov, int KeySpec, long[] UserKey)
	{
		return JNI.CryptGetUserKey(Prov, KeySpec, UserKey);
	}

	public static boolean CryptGetKeyParam(long Key, int Param, JNI.Pointer Data, int[] DataLen, int Flags)
	{
		return JNI.CryptGetKeyParam(Key, Param, Data, DataLen, Flags);
	}

	public static boolean CryptSetKeyParam(long Key, int Param, JNI.Pointer Data, int Flags)
	{
		return JNI.CryptSetKeyParam(Key, Param, Data, Flags);
	}

	public static boolean CryptDuplicateKey(long Key, long Reserved, int Flags, long[] NewKey)
	{
		return JNI.CryptDuplicateKey(Key, Reserved, Flags, NewKey);
	}

	/** Decrypts DataLen bytes at Data in place; DataLen comes back as the plaintext length. */
	public static boolean CryptDecrypt(long Key, long Hash, boolean Final, int Flags, JNI.Pointer Data, int[] DataLen)
	{
		return JNI.CryptDecrypt(Key, Hash, Final, Flags, Data, DataLen);
	}

	public static boolean CryptDestroyKey(long Key)
	{
		return JNI.CryptDestroyKey(Key);
	}

	// ---- registry ----

	public static int RegOpenKeyEx(long Key, String SubKey, int Options, int SamDesired, long[] Result)
	{
		return JNI.RegOpenKeyEx(Key, SubKey, Options, SamDesired, Result);
	}

	public static int RegCloseKey(long Key)
	{
		return JNI.RegCloseKey(Key);
	}

	// ---- CNG ----

	public static int NCryptOpenStorageProvider(long[] Provider, String ProviderName, int Flags)
	{
		return JNI.NCryptOpenStorageProvider(Provider, ProviderName, Flags);
	}

	public static int NCryptFreeObject(long Object)
	{
		return JNI.NCryptFreeObject(Object);
	}

	// ---- COM ----

	public static int CoCreateGuid(JNI.Pointer Guid)
	{
		return JNI.CoCreateGuid(Guid);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
