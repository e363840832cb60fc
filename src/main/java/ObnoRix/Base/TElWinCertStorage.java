/*
 * Presents the Windows certificate stores (system, physical, registry, LDAP or a single in-memory
 * store) as a certificate storage built on the CryptoAPI calls wrapped by SBWinCrypt. Open reads
 * the store names in FStores, and for system storage optionally pairs them with FPhysicalStores.
 * It opens a handle per name into FSystemStoresCtx and enumerates each store, keeping a duplicated
 * context per certificate in FCtxList, its store slot in FStoreIndexes and a null placeholder in
 * FList. GetCertificates later turns a context into a cached TElX509Certificate. Adding a
 * certificate opens the target store, writes the encoded certificate and either copies the key
 * into a new key container or binds an existing one, then reopens everything. FSharedResource
 * guards the three parallel lists, and the OnChange hooks of both name lists reopen the storage
 * when they change.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElWinCertStorage extends TElCustomCertStorage {

  /**
   * Names handed to the store opener chosen by FStorageType: system store names, registry paths
   * that begin with a root key name, or LDAP names. Open does nothing beyond clearing when this
   * list is empty, except for memory storage.
   */
  TElStringList FStores;
  /**
   * Physical store names; only used when the storage type ordinal is 0, where each entry is joined
   * to each system store name as "system\physical".
   */
  TElStringList FPhysicalStores;
  TSBStorageType FStorageType;
  TSBStorageAccessType FAccessType;
  TSBStorageProviderType FProvider;
  boolean FReadOnly;
  boolean FAllowDuplicates;
  /**
   * Cached certificate objects, index-aligned with FCtxList; an entry stays null until
   * GetCertificates builds it, and Open pads this list with nulls to FCtxList's length.
   */
  ArrayList FList;
  /**
   * Duplicated certificate contexts owned by this object, one per enumerated certificate;
   * ClearInfo, Remove and the memory reopen path free them with CertFreeCertificateContext.
   */
  ArrayList FCtxList;
  /**
   * Boxed slot numbers into FSystemStoresCtx, one per FCtxList entry, used by GetCertificates to
   * rebuild the store name of a certificate.
   */
  ArrayList FStoreIndexes;
  /**
   * Open store handles, one slot per opened name (a zero slot for a name that failed to open);
   * memory storage keeps exactly one slot, and ClearInfo closes all of them and resets the array
   * to length 0.
   */
  long[] FSystemStoresCtx;
  /**
   * Only read by InternalAdd: when a system store fails to open with the computed rights,
   * CertOpenSystemStore is tried with the same name.
   */
  boolean FTryCurrentUser;
  /**
   * Crypto provider given to each built certificate; when null, GetSuitableCryptoProvider falls
   * back to the Win32 provider.
   */
  TElCustomCryptoProvider FCryptoProvider;

  // registry root key names, in the order of the root key handles used by OpenRegistryStore
  static String[] registryRootNames;

  static {
    // OpenRegistryStore takes the first entry, in this order, that occurs anywhere in the store
    // name, and indexes its root key handle array with the same position.
    registryRootNames = new String[5];
    registryRootNames[0] = "HKEY_CLASSES_ROOT";
    registryRootNames[1] = "HKEY_CURRENT_CONFIG";
    registryRootNames[2] = "HKEY_CURRENT_USER";
    registryRootNames[3] = "HKEY_LOCAL_MACHINE";
    registryRootNames[4] = "HKEY_USERS";
    fpc_init_typed_consts_helper();
  }

  /**
   * Result is assigned to every certificate built by GetCertificates and CertContextToSBB, so a
   * provider set later only affects certificates built after the change.
   */
  final TElCustomCryptoProvider GetSuitableCryptoProvider() {
    TElCustomCryptoProvider result = null;
    if (FCryptoProvider == null) {
      result = SBCryptoProvWin32.Win32CryptoProvider();
    } else {
      result = FCryptoProvider;
    }
    return result;
  }

  /**
   * Maps access-type ordinals 0 to 7 onto the location bits passed as CertOpenStore flags; an
   * ordinal outside that range yields 0. Each caller ORs in bit 0x8000 afterwards when FReadOnly
   * is set.
   */
  static int SetupAccessRights(Class<? extends TElWinCertStorage> cls, TSBStorageAccessType Access) {
    int result = 0;
    switch (Access.fpcOrdinal()) {
      case 0:
        result = 0x40000;
        break;
      case 1:
        result = 0x10000;
        break;
      case 2:
        result = 0x70000;
        break;
      case 3:
        result = 0x20000;
        break;
      case 4:
        result = 0x90000;
        break;
      case 5:
        result = 0x80000;
        break;
      case 6:
        result = 0x50000;
        break;
      case 7:
        result = 0x60000;
        break;
    }
    return result;
  }

  /**
   * Ordinal 0 and any ordinal above 12 give an empty name; callers pass that empty string straight
   * to CryptAcquireContext as the provider name.
   */
  static String GetProviderString(Class<? extends TElWinCertStorage> cls, TSBStorageProviderType Prov) {
    String result = "";
    switch (Prov.fpcOrdinal()) {
      case 0:
        result = "";
        break;
      case 1:
        result = "Microsoft Base DSS and Diffie-Hellman Cryptographic Provider";
        break;
      case 2:
        result = "Microsoft Base DSS Cryptographic Provider";
        break;
      case 3:
        result = "Microsoft Base Cryptographic Provider v1.0";
        break;
      case 4:
        result = "Microsoft RSA SChannel Cryptographic Provider";
        break;
      case 5:
        result = "Microsoft RSA Signature Cryptographic Provider";
        break;
      case 6:
        result = "Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider";
        break;
      case 7:
        result = "Microsoft Enhanced RSA and AES Cryptographic Provider";
        break;
      case 8:
        result = "Microsoft Enhanced Cryptographic Provider v1.0";
        break;
      case 9:
        result = "Microsoft Base Smart Card Crypto Provider";
        break;
      case 10:
        result = "Microsoft Strong Cryptographic Provider";
        break;
      case 11:
        result = "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider";
        break;
      case 12:
        result = "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider";
        break;
    }
    return result;
  }

  /**
   * Providers with a fixed type return at once; ordinals 0, 3, 8, 9, 10 and any other unlisted
   * ordinal fall through to the algorithm switch. For example, ordinal 3 with Alg 0 gives 1,
   * ordinal 3 with Alg 4 gives 3, and ordinal 0 with Alg 7 hits the default and gives 13.
   */
  static int GetProviderType(Class<? extends TElWinCertStorage> cls, TSBStorageProviderType Prov, int Alg) {
    int result = 0;
    switch (Prov.fpcOrdinal()) {
      case 1:
        result = 13;
        return result;
      case 2:
        result = 3;
        return result;
      case 4:
        result = 12;
        return result;
      case 5:
        result = 2;
        return result;
      case 6:
        result = 13;
        return result;
      case 7:
        result = 24;
        return result;
      case 11:
        result = 71;
        return result;
      case 12:
        result = 75;
        return result;
    }
    // other providers: the type follows the key algorithm
    switch (Alg) {
      case 0:
        result = 1;
        break;
      case 4:
        result = 3;
        break;
      case 23:
        result = 71;
        break;
      case 24:
        result = 75;
        break;
      default:
        result = 13;
        break;
    }
    return result;
  }

  /**
   * Assign copies Value into the list this object owns instead of replacing it, so the OnChange
   * hook set in the constructor stays attached.
   */
  public final void SetPhysicalStores(TElStringList Value) {
    FPhysicalStores.Assign(Value);
  }

  /**
   * Copies into the owned list for the same reason as SetPhysicalStores; the caller keeps
   * ownership of Value.
   */
  public final void SetStores(TElStringList Value) {
    FStores.Assign(Value);
  }

  /**
   * Reopens only on a real change and only when something can be opened: either store names exist
   * or the new type is memory (ordinal 3), which needs no names.
   */
  public final void SetStorageType(TSBStorageType Value) {
    if (Value.fpcOrdinal() != FStorageType.fpcOrdinal()) {
      FStorageType = Value;
      if (FStores.GetCount() > 0 || FStorageType.fpcOrdinal() == 3) {
        HandleStoresChange(null);
      }
    }
  }

  /**
   * Rights are derived from the access type when Open runs, so existing handles must be reopened
   * for a new value to take effect; with no names there is nothing to reopen.
   */
  public final void SetAccessType(TSBStorageAccessType Value) {
    if (Value.fpcOrdinal() != FAccessType.fpcOrdinal()) {
      FAccessType = Value;
      if (FStores.GetCount() > 0) {
        HandleStoresChange(null);
      }
    }
  }

  /**
   * Rebuilds the handle and context lists from the current settings, holding the write side of
   * FSharedResource while the lists change. Failure starts true and flips to false as soon as one
   * handle is non-zero, so three names with one success open without error; only when no handle
   * opens is EElCertStorageError thrown.
   */
  protected final void Open() {
    try {
      JNI.Pointer pDesiredCert;
      int Rights;
      boolean Failure;
      JNI.Pointer StrBuf;
      long hSystemStore;
      JNI.Pointer pContextCopy;
      int i;
      int j;
      TElStringList Lst;
      pDesiredCert = JNI.Pointer.NULL();

      // The memory storage type keeps its single store handle and its contents across reopens.
      // Only the other types are cleared through ClearInfo and rebuilt from the store names.
      if (FStorageType.fpcOrdinal() != 3) {
        ClearInfo();
      }

      // Non-memory storage with no names ends here after ClearInfo, leaving an empty storage
      // without raising.
      if (FStores.GetCount() == 0 && FStorageType.fpcOrdinal() != 3) {
        return;
      }

      // Rights are computed once and reused for every store opened below.
      Rights = SetupAccessRights(this.getClass(), FAccessType);
      if (FReadOnly) {
        Rights |= 0x00008000;
      }

      Failure = true;
      FSharedResource.WaitToWrite();
      try {
        // Memory storage (ordinal 3) has two paths: a reopen re-enumerates the one existing
        // handle, while the first open creates the store.
        if (FStorageType.fpcOrdinal() == 3) {
          if ((FSystemStoresCtx == null ? 0 : FSystemStoresCtx.length) == 1) {
            hSystemStore = FSystemStoresCtx[0];
            // Before re-enumerating, each owned context and cached certificate is released,
            // because ClearInfo is skipped for memory storage and would otherwise have done this.
            for (int k = 0, stop = FCtxList.GetCount() - 1; k <= stop; k++) {
              if (FCtxList.GetElementByIndex(k) != null) {
                SBWinCrypt.CertFreeCertificateContext((JNI.Pointer)FCtxList.GetElementByIndex(k));
              }
              // The length check guards against FList being shorter than FCtxList before the
              // cached object is freed.
              if (FList.GetCount() > k && FList.GetElementByIndex(k) != null) {
                ((TObject)FList.GetElementByIndex(k)).Free();
              }
            }
            FList.clear();
            FCtxList.clear();
            FStoreIndexes.clear();
            if (hSystemStore != 0) {
              Failure = false;
              // CertEnumCertificatesInStore releases the context passed as its previous argument,
              // so each entry is duplicated before the next call; the loop ends when the call
              // returns null. Every memory certificate gets store slot 0.
              pDesiredCert = SBWinCrypt.CertEnumCertificatesInStore(hSystemStore, JNI.Pointer.NULL());
              while (!pDesiredCert.isNull()) {
                pContextCopy = SBWinCrypt.CertDuplicateCertificateContext(pDesiredCert);
                FCtxList.Add(pContextCopy);
                FStoreIndexes.Add(new Integer(0));
                pDesiredCert = SBWinCrypt.CertEnumCertificatesInStore(hSystemStore, pDesiredCert);
              }
            }
          } else {
            // A new memory store starts empty, so nothing is enumerated; its handle becomes the
            // single slot kept for later reopens and adds.
            hSystemStore = SBWinCrypt.CertOpenStore("Memory", 0, 0, 0, JNI.Pointer.NULL());
            if (hSystemStore != 0) {
              FSystemStoresCtx = new long[1];
              FSystemStoresCtx[0] = hSystemStore;
              Failure = false;
            }
          }
        } else {
          // Physical names are used only for system storage (ordinal 0) with a non-empty physical
          // list; registry and LDAP storage ignore them and open one store per name.
          if (FPhysicalStores.GetCount() == 0 || FStorageType.fpcOrdinal() != 0) {
            // One slot per name, zero slots included, so a certificate's store index equals its
            // position in FStores, which GetCertificates depends on.
            FSystemStoresCtx = new long[FStores.GetCount()];
            for (int _i = 0, stop = FStores.GetCount() - 1; _i <= stop; _i++) {
              i = _i;
              hSystemStore = 0;
              switch (FStorageType.fpcOrdinal()) {
                case 0: {
                  StrBuf = JNI.Pointer.getInstance(FStores.GetString(i), true);
                  try {
                    // An exception from CertOpenStore is turned into a zero handle here, so one
                    // bad system store name does not abort the others; StrBuf is freed either way.
                    hSystemStore = SBWinCrypt.CertOpenStore("System", 1, 0, Rights, StrBuf);
                  } catch (Throwable e) {
                    hSystemStore = 0;
                  } finally {
                    StrBuf.free();
                  }
                }
                break;
                case 1: {
                  hSystemStore = OpenRegistryStore(FStores.GetString(i), Rights);
                }
                break;
                case 2: {
                  hSystemStore = OpenLDAPStore(FStores.GetString(i), Rights);
                }
                break;
              }
              // The handle, or 0, goes into the slot of the same index even when the open failed,
              // keeping FSystemStoresCtx aligned with FStores.
              FSystemStoresCtx[i] = hSystemStore;
              if (hSystemStore != 0) {
                Failure = false;
                pDesiredCert = SBWinCrypt.CertEnumCertificatesInStore(hSystemStore, JNI.Pointer.NULL());
                while (!pDesiredCert.isNull()) {
                  pContextCopy = SBWinCrypt.CertDuplicateCertificateContext(pDesiredCert);
                  FCtxList.Add(pContextCopy);
                  FStoreIndexes.Add(new Integer(i));
                  pDesiredCert = SBWinCrypt.CertEnumCertificatesInStore(hSystemStore, pDesiredCert);
                }
              }
            }
          } else {
            // Slot count is the product of both list sizes; for example 2 system names and 3
            // physical names give 6 slots, and the pair (1, 2) lands in slot 1*3+2 = 5.
            FSystemStoresCtx = new long[FStores.GetCount() * FPhysicalStores.GetCount()];
            Lst = new TElStringList();
            try {
              for (int _i = 0, stop = FStores.GetCount() - 1; _i <= stop; _i++) {
                i = _i;
                for (int _j = 0, stop1 = FPhysicalStores.GetCount() - 1; _j <= stop1; _j++) {
                  j = _j;
                  // Names are built system-major, in the order GetCertificates walks when it maps
                  // a slot back to a name.
                  Lst.Add(FStores.GetString(i) + "\\" + FPhysicalStores.GetString(j));
                }
              }
              for (int _i = 0, stop = Lst.GetCount() - 1; _i <= stop; _i++) {
                i = _i;
                StrBuf = JNI.Pointer.getInstance(Lst.GetString(i), true);
                try {
                  // Unlike the system branch, an exception from this open is not caught; it leaves
                  // through the finally blocks, which free Lst and release the lock.
                  hSystemStore = SBWinCrypt.CertOpenStore("Physical", 1, 0, Rights, StrBuf);
                } finally {
                  StrBuf.free();
                }
                FSystemStoresCtx[i] = hSystemStore;
                if (hSystemStore != 0) {
                  Failure = false;
                  pDesiredCert = SBWinCrypt.CertEnumCertificatesInStore(hSystemStore, JNI.Pointer.NULL());
                  while (!pDesiredCert.isNull()) {
                    pContextCopy = SBWinCrypt.CertDuplicateCertificateContext(pDesiredCert);
                    FCtxList.Add(pContextCopy);
                    // The index recorded is the slot in the combined list, not the position in
                    // FStores.
                    FStoreIndexes.Add(new Integer(i));
                    pDesiredCert = SBWinCrypt.CertEnumCertificatesInStore(hSystemStore, pDesiredCert);
                  }
                }
              }
            } finally {
              SBUtils.FreeAndNil(new Object[] { Lst });
            }
          }
        }

        // Frees the last enumerated context if one is still held once enumeration is done.
        if (!pDesiredCert.isNull()) {
          SBWinCrypt.CertFreeCertificateContext(pDesiredCert);
        }

        // Pads with nulls so that FList, FCtxList and FStoreIndexes share indexes; certificates
        // are built on demand.
        while (FCtxList.GetCount() > FList.GetCount()) {
          FList.Add((Object) null);
        }

        // Marks chain data for rebuilding, as every path that changes the contents does.
        FRebuildChains = true;
      } finally {
        // The lock is released before the Failure check, so the exception below never leaves
        // FSharedResource held.
        FSharedResource.Done();
      }

      if (Failure) {
        throw new EElCertStorageError("Failed to open storage");
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Turns a name such as "HKEY_LOCAL_MACHINE\Software\X" into a root handle and a subkey: the root
   * name has 18 characters, so Copy starts at position 20, skipping the separator, and yields
   * "Software\X". A name containing no root name returns 0.
   */
  protected final long OpenRegistryStore(String Name, int UserRights) {
    long result = 0;
    // Root key handles in the same order as registryRootNames, so one index selects both.
    long[] rootKeys = new long[5];
    rootKeys[0] = 0x80000000L;
    rootKeys[1] = 0x80000005L;
    rootKeys[2] = 0x80000001L;
    rootKeys[3] = 0x80000002L;
    rootKeys[4] = 0x80000003L;

    long Key;
    long SrcKey;
    int Index;
    String RestOfKey;
    int err;
    long[] KeyRef;
    SrcKey = 0;
    Index = -1;
    RestOfKey = "";
    for (int i = 0, stop = 4; i <= stop; i++) {
      if (system.Pos(registryRootNames[i], Name) > 0) {
        Index = i;
        RestOfKey = SBStrUtils.Copy(Name, (registryRootNames[i] == null ? 0 : registryRootNames[i].length()) + 2, Name == null ? 0 : Name.length());
        break;
      }
    }

    if (Index != -1) {
      Key = rootKeys[Index];
      KeyRef = new long[] { SrcKey };
      // The key is opened with fixed access bits; a nonzero err skips the store open and returns
      // 0.
      err = SBWinCrypt.RegOpenKeyEx(Key, RestOfKey, 0, 0x00020019, KeyRef);
      SrcKey = KeyRef[0];
      if (err == 0) {
        try {
          // The open registry key is the store parameter; an exception is treated as failure and
          // gives 0.
          result = SBWinCrypt.CertOpenStore("Reg", 0x00010001, 0, UserRights | 0x00004000, JNI.Pointer.getInstance(SrcKey, -1));
        } catch (Throwable e) {
          result = 0;
        }
        // The key is closed right after the store opens, whether or not the open succeeded.
        SBWinCrypt.RegCloseKey(SrcKey);
      }
    }
    return result;
  }

  /**
   * The name is passed unchanged to the "Ldap" provider with the same extra bit as the registry
   * path; a zero result is returned as is for the caller to treat as failure.
   */
  protected final long OpenLDAPStore(String Name, int UserRights) {
    long result = 0;
    JNI.Pointer S = null;
    try {
      S = JNI.Pointer.getInstance(Name, true);
      result = SBWinCrypt.CertOpenStore("Ldap", 0x00010001, 0, UserRights | 0x00004000, S);
    } finally {
      S.free();
    }
    return result;
  }

  /**
   * Frees every owned context and cached certificate, calls CertCloseStore on every slot (zero
   * slots included), and empties all three lists under the write lock. The loop is bounded by
   * FList's length, which Open keeps equal to FCtxList's.
   */
  protected final void ClearInfo() {
    FSharedResource.WaitToWrite();

    for (int i = 0, stop = FList.GetCount() - 1; i <= stop; i++) {
      if (FCtxList.GetElementByIndex(i) != null) {
        SBWinCrypt.CertFreeCertificateContext((JNI.Pointer)FCtxList.GetElementByIndex(i));
      }
      if (FList.GetElementByIndex(i) != null) {
        ((TObject)FList.GetElementByIndex(i)).Free();
      }
    }

    for (int i = 0, stop = (FSystemStoresCtx == null ? 0 : FSystemStoresCtx.length) - 1; i <= stop; i++) {
      SBWinCrypt.CertCloseStore(FSystemStoresCtx[i], 0);
    }
    // Resetting to an empty array makes later length checks read 0, so memory storage creates a
    // new store on its next Open.
    FSystemStoresCtx = new long[0];

    FList.clear();
    FCtxList.clear();
    FStoreIndexes.clear();
    FRebuildChains = true;

    FSharedResource.Done();
  }

  // reopens the storage when the store lists or settings change
  protected final void HandleStoresChange(Object Sender) {
    Open();
  }

  /**
   * Exports the private key behind the handle Key, unwraps the key blob and loads the result into
   * Cert. Returns false for a null Cert, a failed export or a failed parse, and true once the key
   * has been loaded.
   */
  protected final boolean LoadPrivateKey(TElX509Certificate Cert, int Key) {
    boolean result = false;
    boolean B1;
    int KeyLen;
    JNI.Pointer KeyBuf;
    byte[] BKeyBuf;
    byte[] BEncKeyBuf;
    int LenEnc;
    int ErrCode;
    int[] LenRef;
    byte[][] BufRef;
    int[] BTRef;

    if (Cert == null) {
      return result;
    }

    BKeyBuf = new byte[0];
    BEncKeyBuf = new byte[0];
    result = true;
    KeyLen = 0;
    KeyBuf = JNI.Pointer.NULL();
    LenRef = new int[] { KeyLen };
    // The first export passes a null buffer, so only the required length comes back in LenRef.
    SBWinCrypt.CryptExportKey(Key, 0, 0x00000007 /* PRIVATEKEYBLOB */, 0, KeyBuf, LenRef);
    KeyLen = LenRef[0];
    KeyBuf = JNI.Pointer.getInstance(KeyLen);
    try {
      LenRef = new int[] { KeyLen };
      B1 = SBWinCrypt.CryptExportKey(Key, 0, 0x00000007 /* PRIVATEKEYBLOB */, 0, KeyBuf, LenRef);
      KeyLen = LenRef[0];
      if (!B1) {
        result = false;
        return result;
      }
      BKeyBuf = new byte[KeyLen];
      // Copies exactly KeyLen bytes, the length the second export reported, out of the native
      // buffer.
      SBUtils.Move(SBUtils.JByteArrayToByteArray(KeyBuf.getContent()), 0, BKeyBuf, 0, KeyLen);
      BEncKeyBuf = new byte[0];
      LenEnc = 0;
      BufRef = new byte[][] { BEncKeyBuf };
      LenRef = new int[] { LenEnc };
      BTRef = new int[1];
      // The first parse with an empty output buffer only reports the needed length; the second
      // parse below fills a buffer of that size, and its return code decides success.
      SBMSKeyBlob.ParseMSKeyBlob(BKeyBuf, BufRef, LenRef, BTRef);
      BEncKeyBuf = BufRef[0];
      LenEnc = LenRef[0];
      BEncKeyBuf = new byte[LenEnc];
      BufRef = new byte[][] { BEncKeyBuf };
      LenRef = new int[] { LenEnc };
      BTRef = new int[1];
      ErrCode = SBMSKeyBlob.ParseMSKeyBlob(BKeyBuf, BufRef, LenRef, BTRef);
      BEncKeyBuf = BufRef[0];
      LenEnc = LenRef[0];
      if (ErrCode != 0) {
        result = false;
        return result;
      }
      Cert.LoadKeyFromBuffer(BEncKeyBuf);
    } finally {
      KeyBuf.free();
    }
    return result;
  }

  /**
   * Copies the certificate's own private key into a newly created key container named by a fresh
   * GUID, then records that container on the certificate context. Failures raise
   * EElCertStorageError, with the Win32 code in hex for API errors; IntToHex(5, 8), for example,
   * gives "00000005".
   */
  protected final void SetPrivateKeyForCertificate(JNI.Pointer Context, TElX509Certificate Cert, boolean Exportable, boolean Protected) {
    try {
      String GuidStr;
      int Sz;
      byte[] Buf;
      int Tmp;
      byte[] BlobBuf;
      String ProvStr;
      long Prov;
      long Key;
      long SessKey;
      long Hash;
      byte[] Password;
      byte[] AlgBuf;
      int ProvType;
      JNI.Pointer ProvInfoPin;
      JNI.CRYPT_KEY_PROV_INFO ProvInfo;
      JNI.Pointer Ptr;
      JNI.Pointer Pin;
      boolean BoolErr;
      int Err;
      int Flags;
      int FlagModifier;
      int Size;
      String Msg;
      byte[][] BufRef;
      int[] LenRef;
      long[] HandleRef;
      GuidStr = "";
      Buf = new byte[0];
      BlobBuf = new byte[0];
      ProvStr = "";
      Prov = 0;
      Key = 0;
      SessKey = 0;
      Hash = 0;
      Password = new byte[0];
      ProvType = 0;

      Sz = 0;
      Buf = new byte[Sz];
      BufRef = new byte[][] { Buf };
      LenRef = new int[] { Sz };
      // Size query: with an empty buffer, SaveKeyToBuffer only reports the key length; a length of
      // 0 ends in the error thrown at the bottom.
      Cert.SaveKeyToBuffer(BufRef, LenRef);
      Buf = BufRef[0];
      Sz = LenRef[0];
      if (Sz != 0) {
        Buf = new byte[Sz];
        BufRef = new byte[][] { Buf };
        LenRef = new int[] { Sz };
        Cert.SaveKeyToBuffer(BufRef, LenRef);
        Buf = BufRef[0];
        Sz = LenRef[0];
        // Trims the buffer to the length the second call reported.
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
        Prov = 0;
        JNI.GUID g = new JNI.GUID();
        Pin = JNI.Pointer.getInstance(g.getSize());
        try {
          SBWinCrypt.CoCreateGuid(Pin);
          g.deserialize(Pin);
          // Formats the GUID as {8-4-4-4-12} hex digits: Data1, Data2 and Data3, then the first
          // two Data4 bytes, then the remaining six bytes with no separator.
          GuidStr = "{" + SBUtils.IntToHex(g.Data1, 8) + "-" +
                          SBUtils.IntToHex(g.Data2, 4) + "-" + SBUtils.IntToHex(g.Data3, 4) + "-" +
                          SBUtils.IntToHex(g.Data4[0], 2) +
                          SBUtils.IntToHex(g.Data4[1], 2) + "-";
          for (int i = 2; i <= 7; i++) {
            GuidStr += SBUtils.IntToHex(g.Data4[i], 2);
          }
          GuidStr += "}";
        } finally {
          Pin.free();
          SBUtils.FreeAndNil(new Object[] { g });
        }

        // Only RSA, DSA and GOST 34.10 key identifiers are accepted; any other key type is
        // rejected before any key set is created.
        if (!(Cert.GetPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) &&
            !(Cert.GetPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) &&
            !(Cert.GetPublicKeyAlgorithmIdentifier() instanceof TElGOST3410AlgorithmIdentifier)) {
          throw new EElCertStorageError("Failed to retrieve certificate private key");
        }

        // Algorithm codes 23 and 24 are paired with the two GOST provider names and types
        // regardless of FProvider; other algorithms use the provider chosen by FProvider.
        if (Cert.GetPublicKeyAlgorithm() == 23) {
          ProvStr = "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider";
          ProvType = 71;
        } else if (Cert.GetPublicKeyAlgorithm() == 24) {
          ProvStr = "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider";
          ProvType = 75;
        } else {
          ProvStr = GetProviderString(this.getClass(), FProvider);
          ProvType = GetProviderType(this.getClass(), FProvider, Cert.GetPublicKeyAlgorithm());
        }
        if ((ProvStr == null ? 0 : ProvStr.length()) == 0) {
          ProvStr = "";
        }
        // Access types with an ordinal above 2 add bit 0x20 to every key-set flag combination used
        // below.
        if (!(TElWinCertStorage$AccessType$public$getter$112().fpcOrdinal() > 2)) {
          FlagModifier = 0;
        } else {
          FlagModifier = 0x00000020;
        }
        HandleRef = new long[] { Prov };
        // Creates the new key set under the GUID name; if this fails nothing has been created yet,
        // so only the error is raised.
        BoolErr = SBWinCrypt.CryptAcquireContext(HandleRef, GuidStr, ProvStr, ProvType, FlagModifier |
          0x00000008/* CRYPT_NEWKEYSET */);
        Prov = HandleRef[0];
        if (!BoolErr) {
          Err = SBWinCrypt.GetLastError();
          Msg = "Win32 error " + SBUtils.IntToHex(Err, 8);
          throw new EElCertStorageError(Msg);
        }
        Size = 0;
        BlobBuf = new byte[Size];
        BufRef = new byte[][] { BlobBuf };
        LenRef = new int[] { Size };
        // Size query for the key blob with an empty buffer; the second call writes the blob into a
        // buffer of that length.
        SBMSKeyBlob.WriteMSKeyBlobEx(Buf, BufRef, LenRef, Cert.GetPublicKeyAlgorithmIdentifier());
        BlobBuf = BufRef[0];
        Size = LenRef[0];
        BlobBuf = new byte[Size];
        BufRef = new byte[][] { BlobBuf };
        LenRef = new int[] { Size };
        BoolErr = SBMSKeyBlob.WriteMSKeyBlobEx(Buf, BufRef, LenRef, Cert.GetPublicKeyAlgorithmIdentifier());
        BlobBuf = BufRef[0];
        Size = LenRef[0];
        // On a bad key the context is released and the fresh key set is deleted, so no empty
        // container remains.
        if (!BoolErr) {
          SBWinCrypt.CryptReleaseContext(Prov, 0);
          HandleRef = new long[] { Prov };
          SBWinCrypt.CryptAcquireContext(HandleRef, GuidStr, ProvStr, ProvType, FlagModifier | 0x00000010 /* CRYPT_DELETEKEYSET */);
          throw new EElCertStorageError("Invalid private key");
        }
        // Exportable sets bit 0x1 and Protected sets bit 0x2 of the import flags.
        Flags = 0;
        if (Exportable) {
          Flags |= 0x00000001;
        }
        if (Protected) {
          Flags |= 0x00000002;
        }

        BlobBuf = (byte[]) system.fpc_setlength_dynarr_generic(BlobBuf, new byte[Size], false, true);
        // GOST keys take an extra path: a hash of a fixed byte string, a session key derived from
        // it with its algorithm id set through KP_ALGID, then the import; the hash and the session
        // key are destroyed on both outcomes.
        if (Cert.GetPublicKeyAlgorithm() == 23 || Cert.GetPublicKeyAlgorithm() == 24) {
          HandleRef = new long[] { Hash };
          SBWinCrypt.CryptCreateHash(Prov, 0x801E, 0, 0, HandleRef);
          Hash = HandleRef[0];
          Password = SBUtils.BytesOfString("password");
          Pin = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(Password));
          try {
            SBWinCrypt.CryptHashData(Hash, Pin, Password == null ? 0 : Password.length,
              0  /* flags */);
          } finally {
            Pin.free();
          }
          HandleRef = new long[] { SessKey };
          SBWinCrypt.CryptDeriveKey(Prov, 0x0000661E, Hash, 1 /* CRYPT_EXPORTABLE */, HandleRef);
          SessKey = HandleRef[0];

          // The algorithm id is written little-endian into four bytes: 0x661F becomes 1F 66 00 00.
          int algid = 0x661F;
          AlgBuf = new byte[4];
          AlgBuf[0] = (byte)(0xFF & (algid & 0xFF));
          AlgBuf[1] = (byte)(0xFF & ((algid >>> 8 ) & 0xFF));
          AlgBuf[2] = (byte)(0xFF & ((algid >>> 16 ) & 0xFF));
          AlgBuf[3] = (byte)(0xFF & ((algid >>> 24 ) & 0xFF));

          Pin = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(AlgBuf));
          try {
            SBWinCrypt.CryptSetKeyParam(SessKey, 0x00000007 /* KP_ALGID */, Pin, 0);
          } finally {
            Pin.free();
          }

          Pin = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(BlobBuf));
          try {
            HandleRef = new long[] { Key };
            BoolErr = SBWinCrypt.CryptImportKey(Prov, Pin,
                    BlobBuf == null ? 0 : BlobBuf.length,
                    0, Flags, HandleRef);
            Key = HandleRef[0];
          } finally {
            Pin.free();
          }
          if (!BoolErr) {
            Err = SBWinCrypt.GetLastError();
            SBWinCrypt.CryptDestroyHash(Hash);
            SBWinCrypt.CryptDestroyKey(SessKey);
            SBWinCrypt.CryptReleaseContext(Prov, 0);
            Msg = "Win32 error " + SBUtils.IntToHex(Err, 8);
            throw new EElCertStorageError(Msg);
          }
          SBWinCrypt.CryptDestroyHash(Hash);
          SBWinCrypt.CryptDestroyKey(SessKey);
        } else {
          Pin = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(BlobBuf));
          try {
            HandleRef = new long[] { Key };
            BoolErr = SBWinCrypt.CryptImportKey(Prov, Pin,
                BlobBuf == null ? 0 : BlobBuf.length,
                0, Flags, HandleRef);
            Key = HandleRef[0];
          } finally {
            Pin.free();
          }
          if (!BoolErr) {
            Err = SBWinCrypt.GetLastError();
            SBWinCrypt.CryptReleaseContext(Prov, 0);
            Msg = "Win32 error " + SBUtils.IntToHex(Err, 8);
            throw new EElCertStorageError(Msg);
          }
        }
        // Builds the key provider info: container name is the GUID, provider name is read back
        // from the provider, and key spec 1 is the value the matching code below labels
        // AT_KEYEXCHANGE.
        ProvInfo = new JNI.CRYPT_KEY_PROV_INFO();
        ProvInfo.pwszContainerName = GuidStr;
        Tmp = 0;
        ProvInfoPin = JNI.Pointer.NULL();
        LenRef = new int[] { Tmp };
        // PP_NAME is read twice: first with a null buffer to learn the length, then into a buffer
        // of that size.
        SBWinCrypt.CryptGetProvParam(Prov, 0x00000004 /* PP_NAME */, ProvInfoPin, LenRef, 0);
        Tmp = LenRef[0];
        Ptr = JNI.Pointer.getInstance(Tmp);
        LenRef = new int[] { Tmp };
        SBWinCrypt.CryptGetProvParam(Prov, 0x00000004 /* PP_NAME */, Ptr, LenRef, 0);
        Tmp = LenRef[0];
        // GuidStr is reused to hold the provider name; the container name was already copied into
        // ProvInfo above.
        GuidStr = Ptr.getContentAsString(false);
        Ptr.free();
        ProvInfo.pwszProvName = GuidStr;
        ProvInfo.rgProvParam = new JNI.CRYPT_KEY_PROV_PARAM[0];
        ProvInfo.dwProvType = ProvType;
        ProvInfo.dwFlags = FlagModifier;
        ProvInfo.cProvParam = 0;
        ProvInfo.dwKeySpec = 1;
        ProvInfoPin = ProvInfo.getPointer();
        // Property id 2 attaches the info to the context; on both outcomes the native structure,
        // the key handle and the provider context are released, and only failure raises.
        if (!SBWinCrypt.CertSetCertificateContextProperty(Context, /* CERT_KEY_PROV_INFO_PROP_ID */2, 0, ProvInfoPin)) {
          Err = SBWinCrypt.GetLastError();
          ProvInfoPin.free();
          ProvInfo.free();
          SBWinCrypt.CryptDestroyKey(Key);
          SBWinCrypt.CryptReleaseContext(Prov, 0);
          Msg = "Win32 error " + SBUtils.IntToHex(Err, 8);
          throw new EElCertStorageError(Msg);
        }
        ProvInfoPin.free();
        ProvInfo.free();
        SBWinCrypt.CryptDestroyKey(Key);
        SBWinCrypt.CryptReleaseContext(Prov, 0);
      } else {
        throw new EElCertStorageError("Failed to retrieve certificate private key");
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Binds the certificate context to an existing container without touching the key itself. With
   * an empty ProvName, the container is opened with the provider chosen by ProvType alone just to
   * read back the actual provider name; a name that is still empty is stored as null.
   */
  protected final void SetPrivateKeyForCertificate(JNI.Pointer Context, String ProvName, String ContName, int ProvType, int KeySpec) {
    try {
      String CurrProvName;
      long Prov;
      JNI.Pointer ProvInfoPin;
      int Tmp;
      int err;
      int FlagModifier;
      JNI.CRYPT_KEY_PROV_INFO ProvInfo;
      JNI.Pointer Ptr;
      long[] HandleRef;
      int[] LenRef;

      Tmp = 0;
      Prov = 0;
      CurrProvName = ProvName;
      // Same machine-location rule as the copying overload: access ordinals above 2 set bit 0x20.
      if (!(TElWinCertStorage$AccessType$public$getter$112().fpcOrdinal() > 2)) {
        FlagModifier = 0;
      } else {
        FlagModifier = 0x00000020;
      }

      ProvInfo = new JNI.CRYPT_KEY_PROV_INFO();
      ProvInfo.pwszContainerName = ContName;
      if ((CurrProvName == null ? 0 : CurrProvName.length()) == 0) {
        HandleRef = new long[] { Prov };
        // This context is used only to read PP_NAME and is released right after.
        boolean acquired = SBWinCrypt.CryptAcquireContext(HandleRef, ContName, "", ProvType, FlagModifier);
        Prov = HandleRef[0];
        if (!acquired) {
          err = SBWinCrypt.GetLastError();
          throw new EElCertStorageError("Win32 error " + SBUtils.IntToHex(err, 8));
        }

        Tmp = 0;
        ProvInfoPin = JNI.Pointer.NULL();
        LenRef = new int[] { Tmp };
        SBWinCrypt.CryptGetProvParam(Prov, 0x00000004 /* PP_NAME */, ProvInfoPin, LenRef, 0);
        Tmp = LenRef[0];
        ProvInfoPin = JNI.Pointer.getInstance(Tmp);
        Ptr = ProvInfoPin;
        LenRef = new int[] { Tmp };
        SBWinCrypt.CryptGetProvParam(Prov, 0x00000004 /* PP_NAME */, Ptr, LenRef, 0);
        Tmp = LenRef[0];

        CurrProvName = Ptr.getContentAsString(false);
        Ptr.free();
        SBWinCrypt.CryptReleaseContext(Prov, 0);
      }

      if ((CurrProvName == null ? 0 : CurrProvName.length()) > 0) {
        ProvInfo.pwszProvName = CurrProvName;
      } else {
        ProvInfo.pwszProvName = null;
      }

      ProvInfo.dwProvType = ProvType;
      ProvInfo.dwFlags = FlagModifier;
      ProvInfo.cProvParam = 0;
      ProvInfo.rgProvParam = new JNI.CRYPT_KEY_PROV_PARAM[0];
      // KeySpec comes from FindMatchingPrivateKey: 2 when the signature key matched, 1 for the
      // exchange key.
      ProvInfo.dwKeySpec = KeySpec;
      ProvInfoPin = ProvInfo.getPointer();
      if (!SBWinCrypt.CertSetCertificateContextProperty(Context, /* CERT_KEY_PROV_INFO_PROP_ID */2, 0, ProvInfoPin)) {
        err = SBWinCrypt.GetLastError();
        ProvInfoPin.free();
        ProvInfo.free();
        throw new EElCertStorageError("Win32 error " + SBUtils.IntToHex(err, 8));
      }
      ProvInfoPin.free();
      ProvInfo.free();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Searches key containers for a key whose RSA modulus and exponent equal the certificate's; on a
   * match the four out arrays receive container, provider name, provider type and key spec, and
   * true is returned. Only public key algorithm code 0 is accepted, and its parameters are read as
   * RSA values; any other code throws.
   */
  protected final boolean FindMatchingPrivateKey(TElX509Certificate Certificate, String ProposedContainerName, String[] ContainerName,
      String[] ProvName, int[] ProvType, int[] KeySpec) {
    try {
      boolean result = false;
      long Prov;
      long hKey;
      int CertRSAESize;
      int CertRSAMSize;
      int ContNameLen;
      JNI.Pointer ContName;
      int FlagModifier;
      TElStringList Conts;
      JNI.Pointer pointer;
      boolean B1, res;
      int err;
      String msg;
      byte[][] MRef;
      byte[][] ERef;
      int[] MSizeRef;
      int[] ESizeRef;
      int[] LenRef;
      long[] HandleRef;
      // state shared with $FindMatchingPrivateKey$359$KeyMatches
      $SBWinCertStorage$$_fpc_nestedvars$64 nested = new $SBWinCertStorage$$_fpc_nestedvars$64();
      nested.ProvStr = "";
      nested.ContNameStr = "";
      nested.CertRSAM = new byte[0];
      nested.CertRSAE = new byte[0];
      nested.KeySpec = KeySpec;
      nested.ProvType = ProvType;
      nested.ProvName = ProvName;
      nested.ContainerName = ContainerName;
      Prov = 0;
      hKey = 0;
      CertRSAESize = 0;
      CertRSAMSize = 0;
      if (Certificate.GetPublicKeyAlgorithm() != 0) {
        throw new EObnoRixError("Unsupported algorithm");
      }

      // GetRSAParams is called twice: first to learn the modulus and exponent sizes, then to fill
      // arrays of those sizes.
      CertRSAMSize = 0;
      MRef = new byte[][] { nested.CertRSAM };
      MSizeRef = new int[] { CertRSAMSize };
      ERef = new byte[][] { nested.CertRSAE };
      ESizeRef = new int[] { CertRSAESize };
      Certificate.GetRSAParams(MRef, MSizeRef, ERef, ESizeRef);
      nested.CertRSAM = MRef[0];
      CertRSAMSize = MSizeRef[0];
      nested.CertRSAE = ERef[0];
      CertRSAESize = ESizeRef[0];
      nested.CertRSAM = new byte[CertRSAMSize];
      nested.CertRSAE = new byte[CertRSAESize];

      MRef = new byte[][] { nested.CertRSAM };
      MSizeRef = new int[] { CertRSAMSize };
      ERef = new byte[][] { nested.CertRSAE };
      ESizeRef = new int[] { CertRSAESize };
      Certificate.GetRSAParams(MRef, MSizeRef, ERef, ESizeRef);
      nested.CertRSAM = MRef[0];
      CertRSAMSize = MSizeRef[0];
      nested.CertRSAE = ERef[0];
      CertRSAESize = ESizeRef[0];
      nested.CertRSAM = (byte[]) system.fpc_setlength_dynarr_generic(nested.CertRSAM, new byte[CertRSAMSize], false, true);
      nested.CertRSAE = (byte[]) system.fpc_setlength_dynarr_generic(nested.CertRSAE, new byte[CertRSAESize], false, true);

      // Leading zeros are stripped from both sides before comparing, so a modulus stored as 00 C3
      // … still equals one exported as C3 ….
      nested.CertRSAM = SBStrUtils.TrimLeadingZeros(nested.CertRSAM);
      nested.CertRSAE = SBStrUtils.TrimLeadingZeros(nested.CertRSAE);
      nested.ProvStr = GetProviderString(this.getClass(), FProvider);
      nested.ProvTp = GetProviderType(this.getClass(), FProvider, Certificate.GetPublicKeyAlgorithm());
      if ((nested.ProvStr == null ? 0 : nested.ProvStr.length()) == 0) {
        nested.ProvStr = "";
      }
      if (!(TElWinCertStorage$AccessType$public$getter$112().fpcOrdinal() > 2)) {
        FlagModifier = 0;
      } else {
        FlagModifier = 0x00000020;
      }

      // The verify-context flag gives a provider handle that can list containers without opening
      // one.
      FlagModifier |= 0xF0000000  /* CRYPT_VERIFYCONTEXT */;
      HandleRef = new long[] { Prov };
      B1 = SBWinCrypt.CryptAcquireContext(HandleRef, "", nested.ProvStr, nested.ProvTp, FlagModifier);
      Prov = HandleRef[0];
      if (!B1) {
        err = SBWinCrypt.GetLastError();
        msg = "Win32 error " + SBUtils.IntToHex(err, 8);
        throw new EElCertStorageError(msg);
      }

      Conts = new TElStringList();
      try {
        // A proposed container name skips listing altogether, so the listing handle is released at
        // once.
        if ((ProposedContainerName == null ? 0 : ProposedContainerName.length()) != 0) {
          Conts.Add(ProposedContainerName);
          SBWinCrypt.CryptReleaseContext(Prov, 0);
        } else {
          try {
            ContNameLen = 0;
            pointer = JNI.Pointer.NULL();
            LenRef = new int[] { ContNameLen };
            // Container names are listed with a size query and then a read, first with CRYPT_FIRST
            // and then with CRYPT_NEXT, until a read fails; each name buffer is freed before the
            // next step.
            SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, pointer, LenRef, 1 /* CRYPT_FIRST */);
            ContNameLen = LenRef[0];
            ContName = JNI.Pointer.getInstance(ContNameLen);
            try {
              LenRef = new int[] { ContNameLen };
              B1 = SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, ContName, LenRef, 1 /* CRYPT_FIRST */);
              ContNameLen = LenRef[0];
              res = B1;
              if (res) {
                nested.ContNameStr = ContName.getContentAsString(false);
              }
            } finally {
              ContName.free();
            }
            while (res) {
              Conts.Add(nested.ContNameStr);
              ContNameLen = 0;
              pointer = JNI.Pointer.NULL();
              LenRef = new int[] { ContNameLen };
              SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, pointer, LenRef, 2 /* CRYPT_NEXT */);
              ContNameLen = LenRef[0];
              ContName = JNI.Pointer.getInstance(ContNameLen);
              try {
                LenRef = new int[] { ContNameLen };
                B1 = SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, ContName, LenRef, 2 /* CRYPT_NEXT */);
                ContNameLen = LenRef[0];
                res = B1;
                if (res) {
                  nested.ContNameStr = ContName.getContentAsString(false);
                }
              } finally {
                ContName.free();
              }
            }
          } finally {
            SBWinCrypt.CryptReleaseContext(Prov, 0);
          }
        }

        for (int _i = 0, stop = Conts.GetCount() - 1; _i <= stop; _i++) {
          nested.ContNameStr = Conts.GetString(_i);
          if ((nested.ContNameStr == null ? 0 : nested.ContNameStr.length()) == 0) {
            nested.ContNameStr = "";
          }

          // Clears the top four bits, removing the verify-context flag, because each container
          // must now be opened for real to reach its keys.
          FlagModifier &= 0x0FFFFFFF;
          HandleRef = new long[] { Prov };
          // A container that cannot be opened is skipped silently and the search moves to the next
          // name.
          B1 = SBWinCrypt.CryptAcquireContext(HandleRef, nested.ContNameStr, nested.ProvStr, nested.ProvTp, FlagModifier);
          Prov = HandleRef[0];
          if (B1) {
            try {
              HandleRef = new long[] { hKey };
              // The signature key is tried before the exchange key, so when both match the
              // reported key spec is 2.
              B1 = SBWinCrypt.CryptGetUserKey(Prov, /* AT_SIGNATURE */2, HandleRef);
              hKey = HandleRef[0];
              if (B1) {
                try {
                  result = $FindMatchingPrivateKey$359$KeyMatches(nested, hKey, 2);
                  if (result) {
                    // Returning from inside the try blocks still runs the finally blocks that
                    // destroy the key, release the context and free Conts.
                    return result;
                  }
                } finally {
                  SBWinCrypt.CryptDestroyKey(hKey);
                }
              }

              HandleRef = new long[] { hKey };
              B1 = SBWinCrypt.CryptGetUserKey(Prov, /* AT_KEYEXCHANGE */1, HandleRef);
              hKey = HandleRef[0];
              if (B1) {
                try {
                  result = $FindMatchingPrivateKey$359$KeyMatches(nested, hKey, 1);
                  if (result) {
                    return result;
                  }
                } finally {
                  SBWinCrypt.CryptDestroyKey(hKey);
                }
              }
            } finally {
              SBWinCrypt.CryptReleaseContext(Prov, 0);
            }
          }
        }
      } finally {
        SBUtils.FreeAndNil(new Object[] { Conts });
      }
      return result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Exports the public half of Key, unwraps the key blob and decodes it as an RSA public key, then
   * compares the trimmed modulus and exponent with the certificate's. On a match it copies the
   * current container, provider name, provider type and KeySp into the parent's out arrays.
   */
  public static final boolean $FindMatchingPrivateKey$359$KeyMatches($SBWinCertStorage$$_fpc_nestedvars$64 parentVars,
                           long Key, int KeySp) {
      boolean result = false;
      byte[] Data = new byte[0];
      int BlobLen;
      byte[] Blob = new byte[0];

      byte[] M = new byte[0];
      byte[] E = new byte[0];
      byte[] AlgID = new byte[0];
      int MSize, ESize;
      boolean res;
      int pdwDataLen;
      int[] LenRef;
      byte[][] BufRef;
      int[] BTRef;
      byte[][] MRef;
      byte[][] ERef;
      byte[][] AlgRef;
      int[] MSizeRef;
      int[] ESizeRef;

      MSize = 0;
      ESize = 0;

      pdwDataLen = 0;
      JNI.Pointer pointer = JNI.Pointer.NULL();
      LenRef = new int[] { pdwDataLen };
      // Size query for KP_CERTIFICATE: a key that already carries certificate data (length above
      // 0) is treated as no match.
      SBWinCrypt.CryptGetKeyParam(Key, 0x0000001A /* KP_CERTIFICATE */, pointer, LenRef, 0);
      pdwDataLen = LenRef[0];

      if (pdwDataLen > 0) {
          return result;
      }

      pdwDataLen = 0;
      pointer = JNI.Pointer.NULL();
      LenRef = new int[] { pdwDataLen };
      // The public key blob is exported twice: first for its length, then into a native buffer of
      // that length.
      SBWinCrypt.CryptExportKey(Key, 0, 6 /* PUBLICKEYBLOB */, 0, pointer, LenRef);
      pdwDataLen = LenRef[0];
      boolean B = false;

      JNI.Pointer Pin = JNI.Pointer.getInstance(pdwDataLen);
      try {
          LenRef = new int[] { pdwDataLen };
          B = SBWinCrypt.CryptExportKey(Key, 0, 6 /* PUBLICKEYBLOB */, 0, Pin, LenRef);
          pdwDataLen = LenRef[0];
          if (B) {
              Data = new byte[pdwDataLen];
              SBUtils.Move(SBUtils.JByteArrayToByteArray(Pin.getContent()), 0, Data, 0, pdwDataLen);
          }
      } finally {
          Pin.free();
      }
      if (!B) {
          return result;
      }

      BlobLen = 0;
      BufRef = new byte[][] { Blob };
      LenRef = new int[] { BlobLen };
      BTRef = new int[1];
      SBMSKeyBlob.ParseMSKeyBlob(Data, BufRef, LenRef, BTRef);
      Blob = BufRef[0];
      BlobLen = LenRef[0];
      Blob = new byte[BlobLen];
      BufRef = new byte[][] { Blob };
      LenRef = new int[] { BlobLen };
      BTRef = new int[1];
      // ParseMSKeyBlob returns 0 on success; the first call above only sized the output buffer.
      res = (SBMSKeyBlob.ParseMSKeyBlob(Data, BufRef, LenRef, BTRef) == 0);
      Blob = BufRef[0];
      BlobLen = LenRef[0];
      if (!res) {
          return result;
      }

      MSize = 0;
      Blob = (byte[]) system.fpc_setlength_dynarr_generic(Blob, new byte[BlobLen], false, true);
      MRef = new byte[][] { M };
      MSizeRef = new int[] { MSize };
      ERef = new byte[][] { E };
      ESizeRef = new int[] { ESize };
      AlgRef = new byte[][] { AlgID };
      // DecodePublicKey is also called twice, once to size M and E and once to fill them; the
      // second call's result decides success.
      SBRSA.DecodePublicKey(Blob, MRef, MSizeRef, ERef, ESizeRef, AlgRef, true);
      M = MRef[0];
      MSize = MSizeRef[0];
      E = ERef[0];
      ESize = ESizeRef[0];
      AlgID = AlgRef[0];
      M = new byte[MSize];
      E = new byte[ESize];
      MRef = new byte[][] { M };
      MSizeRef = new int[] { MSize };
      ERef = new byte[][] { E };
      ESizeRef = new int[] { ESize };
      AlgRef = new byte[][] { AlgID };
      res = SBRSA.DecodePublicKey(Blob, MRef, MSizeRef, ERef, ESizeRef, AlgRef, true);
      M = MRef[0];
      MSize = MSizeRef[0];
      E = ERef[0];
      ESize = ESizeRef[0];
      AlgID = AlgRef[0];
      if (!res) {
          return result;
      }
      M = (byte[]) system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
      E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
      M = SBStrUtils.TrimLeadingZeros(M);
      E = SBStrUtils.TrimLeadingZeros(E);

      // Both values were stripped of leading zeros on both sides, so only equal magnitudes match.
      if (SBUtils.CompareMem(M, parentVars.CertRSAM) && SBUtils.CompareMem(E, parentVars.CertRSAE)) {
          result = true;
      } else {
          result = false;
      }

      if (result) {
        parentVars.ContainerName[0] = parentVars.ContNameStr;
        parentVars.ProvName[0] = parentVars.ProvStr;
        parentVars.ProvType[0] = parentVars.ProvTp;
        parentVars.KeySpec[0] = KeySp;
      }
      return result;
  }

  /**
   * Adds one certificate to StoreName in the current storage type, then attaches a private key in
   * one of two ways and reopens the storage. An existing certificate raises EElDuplicateCertError;
   * other add failures raise EElCertStorageError with the Win32 code.
   */
  protected final void InternalAdd(TElX509Certificate Certificate, String StoreName, boolean CopyPrivateKey, boolean Exportable,
      boolean Protected, boolean BindToExistingPrivateKey, String PrivateKeyContainerName) {
    try {
      long hSystemStore;
      boolean BoolRes;
      int ErrCode;
      int AddDisposition;
      JNI.Pointer CertBinPtr;
      JNI.Pointer Cert;
      JNI.Pointer StrBuf;
      byte[] TmpBuf;
      int Rights;
      String ContName;
      int ProvType;
      String ProvName;
      int KeySpec;

      boolean found;
      TmpBuf = new byte[0];
      SBUtils.CheckLicenseKey();

      ContName = "";
      ProvName = "";
      ProvType = 0;
      KeySpec = 0;
      // The key search runs before any store is opened, so a missing key fails without changing
      // the store.
      if (BindToExistingPrivateKey) {
        String[] ContNameRef = new String[] { ContName };
        String[] ProvNameRef = new String[] { ProvName };
        int[] ProvTypeRef = new int[] { ProvType };
        int[] KeySpecRef = new int[] { KeySpec };
        found = FindMatchingPrivateKey(Certificate, PrivateKeyContainerName, ContNameRef, ProvNameRef, ProvTypeRef, KeySpecRef);
        ContName = ContNameRef[0];
        ProvName = ProvNameRef[0];
        ProvType = ProvTypeRef[0];
        KeySpec = KeySpecRef[0];
        if (!found) {
          throw new EObnoRixError("Matching private key not found");
        }
      }

      FRebuildChains = true;

      Rights = SetupAccessRights(this.getClass(), FAccessType);
      if (FReadOnly) {
        Rights |= 0x00008000;
      }

      // Opens the target store by storage type; ordinals outside 0 to 3 give 0 and fail below.
      switch (TElWinCertStorage$StorageType$public$getter$109().fpcOrdinal()) {
        case 0: {
          StrBuf = JNI.Pointer.getInstance(StoreName, true);
          try {
            hSystemStore = SBWinCrypt.CertOpenStore("System", 0x00010001, 0, Rights, StrBuf);
          } finally {
            StrBuf.free();
          }

          // Fallback for system stores: CertOpenSystemStore opens the named store in the current
          // user's location when the call with the computed rights failed.
          if (hSystemStore == 0 && FTryCurrentUser) {
            hSystemStore = SBWinCrypt.CertOpenSystemStore(0, StoreName);
          }
        }
        break;
        case 1: {
          hSystemStore = OpenRegistryStore(StoreName, Rights);
        }
        break;
        case 2: {
          hSystemStore = OpenLDAPStore(StoreName, Rights);
        }
        break;
        case 3: {
          // Memory storage reuses its single open handle, which is why the store is not closed for
          // ordinal 3 afterwards.
          if ((FSystemStoresCtx == null ? 0 : FSystemStoresCtx.length) == 1) {
            hSystemStore = FSystemStoresCtx[0];
          } else {
            hSystemStore = SBWinCrypt.CertOpenStore("Memory", 0, 0, 0, null);
          }
        }
        break;
        default:
          hSystemStore = 0;
          break;
      }

      // The add disposition is 1 when duplicates are not allowed and 4 when they are.
      if (!FAllowDuplicates) {
        AddDisposition = 1;
      } else {
        AddDisposition = 4;
      }

      if (hSystemStore == 0) {
        throw new EObnoRixError("Failed to open storage");
      }

      // The DER bytes and their size go to the store; Cert is passed to receive the added context,
      // which the key steps use and the finally frees.
      CertBinPtr = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(Certificate.getCertificateBinary()));
      Cert = JNI.Pointer.NULL();
      try {
        BoolRes = SBWinCrypt.CertAddEncodedCertificateToStore(hSystemStore, 1, CertBinPtr, Certificate.TElX509Certificate$CertificateSize$public$getter$353(),
            AddDisposition, Cert);
      } finally {
        CertBinPtr.free();
      }

      if (BoolRes) {
        try {
          // Key handling: without CopyPrivateKey, the context is bound to the container found
          // earlier when requested; with it, the key is copied only when the certificate reports
          // one. A certificate without a private key is added keyless without error, but a
          // reported key that saves to 0 bytes raises.
          if (!CopyPrivateKey) {
            if (BindToExistingPrivateKey) {
              SetPrivateKeyForCertificate(Cert, ProvName, ContName, ProvType, KeySpec);
            }
          } else {
            if (Certificate.GetPrivateKeyExists()) {
              int Size = 0;
              TmpBuf = SBUtils.EmptyBuffer();
              byte[][] BufRef = new byte[][] { TmpBuf };
              int[] LenRef = new int[] { Size };
              Certificate.SaveKeyToBuffer(BufRef, LenRef);
              TmpBuf = BufRef[0];
              Size = LenRef[0];
              if (Size != 0) {
                SetPrivateKeyForCertificate(Cert, Certificate, Exportable, Protected);
              } else {
                throw new EElCertStorageError("Failed to retrieve certificate private key");
              }
            }
          }
          // Records the target store on the caller's certificate object.
          Certificate.TElX509Certificate$StorageName$public$setter$422(StoreName);
        } finally {
          SBWinCrypt.CertFreeCertificateContext(Cert);
          if (FStorageType.fpcOrdinal() != 3) {
            SBWinCrypt.CertCloseStore(hSystemStore, 0);
          }
        }
      } else {
        // The error code is read before CertCloseStore, which could change it.
        ErrCode = SBWinCrypt.GetLastError();
        if (FStorageType.fpcOrdinal() != 3) {
          SBWinCrypt.CertCloseStore(hSystemStore, 0);
        }
        // When the add fails, the store (other than memory storage) is closed first. An existing certificate becomes
        // EElDuplicateCertError, and any other code becomes a generic storage error carrying that
        // code.
        if (ErrCode != 0x80092005 /* CRYPT_E_EXISTS */) {
          throw new EElCertStorageError("Failed to add certificate to Windows storage due to error ", ErrCode);
        }
        throw new EElDuplicateCertError("Certificate already exists", 0x80092005);
      }
      // Reopens so the new certificate shows up in the lists; FStores as Sender is ignored.
      HandleStoresChange(FStores);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Builds a standalone certificate object from a context, holding its own duplicated handle and
   * an empty store name; the result is not cached in FList. A parse error is ignored, while any
   * other failure frees the object and returns null, as does a null or empty Ctx.
   */
  protected final TElX509Certificate CertContextToSBB(JNI.Pointer Ctx) {
    TElX509Certificate result;
    byte[] CertEnc;
    JNI.CERT_CONTEXT CertCtx;
    result = null;
    CertEnc = new byte[0];
    if (Ctx != null && !Ctx.isNull()) {
        result = new TElX509Certificate(null);
        try {
            result.TElX509Certificate$CryptoProvider$public$setter$451(GetSuitableCryptoProvider());
            result.TElX509Certificate$CertStorage$public$setter$418(this);
            result.TElX509Certificate$StorageName$public$setter$422("");
            CertCtx = new JNI.CERT_CONTEXT();
            try {
                CertCtx.deserialize(Ctx);
                CertEnc = SBUtils.JByteArrayToByteArray(CertCtx.pbCertEncoded);
            } finally {
                SBUtils.FreeAndNil(new Object[] { CertCtx });
            }

            // Parse errors are swallowed, so the object is still returned with its native handle
            // even if its fields stay unset.
            try {
                result.LoadFromBuffer(CertEnc);
            } catch (Throwable e) {
            }
            result.SBX509$$377SetCertHandle$public(SBWinCrypt.CertDuplicateCertificateContext(Ctx));
            result.TElX509Certificate$BelongsTo$public$setter$373(1);
        } catch (Throwable e1) {
            SBUtils.FreeAndNil(new Object[] { result });
            result = null;
        }
    }
    return result;
  }

  /**
   * Counts contexts, not built objects, so the count is right before any GetCertificates call.
   */
  @Override
  public int GetCount() {
    int result = 0;
    result = FCtxList.GetCount();
    return result;
  }

  /**
   * Returns the cached object for Index or builds one from its context, stores it in FList and
   * returns it; an Index at or past the end returns null. The object stays owned by the storage
   * and is freed by ClearInfo or Remove.
   */
  @Override
  public TElX509Certificate GetCertificates(int Index) {
    try {
      TElX509Certificate result;
      JNI.Pointer pDesiredCert;
      TElX509Certificate Cert;
      JNI.CERT_CONTEXT CertCtx;
      byte[] CertEnc;
      int Ind;
      int storeIndex;
      result = null;
      Cert = null;
      CertEnc = new byte[0];

      SBUtils.CheckLicenseKey();
      // The read lock is released on every path: on the cached return, in the build's finally, and
      // in the out-of-range branch.
      FSharedResource.WaitToRead();

      if (FList.GetCount() > Index) {
        if (FList.GetCount() > Index) {
          result = (TElX509Certificate)FList.GetElementByIndex(Index);
          if (result != null) {
            FSharedResource.Done();
            return result;
          }
        }

        try {
          Cert = new TElX509Certificate(null);
          Cert.TElX509Certificate$CryptoProvider$public$setter$451(GetSuitableCryptoProvider());
          Cert.TElX509Certificate$CertStorage$public$setter$418(this);
          Ind = ((Integer)FStoreIndexes.GetElementByIndex(Index)).intValue();
          storeIndex = 0;
          Cert.TElX509Certificate$StorageName$public$setter$422("");
          // Physical storage, or a slot outside FStores, is named by walking system/physical pairs
          // in Open's order. With 2 system and 3 physical names, Ind 4 stops at i = 1, j = 1.
          // Memory storage with no names has nothing to walk and keeps "".
          if (FPhysicalStores.GetCount() != 0 || FStores.GetCount() <= Ind || Ind < 0) {
            // physical store indexes run over all system/physical store pairs
            search:
            for (int i = 0, stop = FStores.GetCount() - 1; i <= stop; i++) {
              for (int j = 0, stop1 = FPhysicalStores.GetCount() - 1; j <= stop1; j++) {
                if (Ind == storeIndex) {
                  Cert.TElX509Certificate$StorageName$public$setter$422(FStores.GetString(i) + "\\" + FPhysicalStores.GetString(j));
                  break search;
                }
                storeIndex++;
              }
            }
          } else {
            Cert.TElX509Certificate$StorageName$public$setter$422(FStores.GetString(Ind));
          }

          pDesiredCert = (JNI.Pointer) FCtxList.GetElementByIndex(Index);

          CertCtx = new JNI.CERT_CONTEXT();
          try {
            CertCtx.deserialize(pDesiredCert);
            CertEnc = SBUtils.JByteArrayToByteArray(CertCtx.pbCertEncoded);
          } finally {
            SBUtils.FreeAndNil(new Object[] { CertCtx });
          }

          // Parse errors are ignored here as in CertContextToSBB; the cached object still carries
          // its duplicated handle.
          try {
            Cert.LoadFromBuffer(CertEnc);
          } catch (Throwable e) {
          }
          Cert.SBX509$$377SetCertHandle$public(SBWinCrypt.CertDuplicateCertificateContext(pDesiredCert));
          // Caching happens under the read lock, so concurrent readers may build the same entry
          // and the later one overwrites it.
          FList.SetElementByIndex(Index, Cert);
          Cert.TElX509Certificate$BelongsTo$public$setter$373(1);
          result = Cert;
        } finally {
          FSharedResource.Done();
        }
      } else {
        result = null;
        FSharedResource.Done();
      }

      return result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Both name lists call HandleStoresChange by name on every change. The defaults are system
   * storage, current-user access, the default provider, writable stores, the current-user fallback
   * and duplicates allowed.
   */
  public TElWinCertStorage(TObject Owner) {
    super(Owner);
    FStores = new TElStringList();
    FPhysicalStores = new TElStringList();
    FStores.TElStringList$OnChange$public$setter$82(new TJNotifyEvent(this , "HandleStoresChange" , new Class[]{Object.class} ));
    FPhysicalStores.TElStringList$OnChange$public$setter$82(new TJNotifyEvent(this , "HandleStoresChange" , new Class[]{Object.class} ));
    FList = new ArrayList();
    FCtxList = new ArrayList();
    FStoreIndexes = new ArrayList();
    FStorageType = TSBStorageType.stSystem;
    FAccessType = TSBStorageAccessType.atCurrentUser;
    FProvider = TSBStorageProviderType.ptDefault;
    FReadOnly = false;
    FTryCurrentUser = true;
    FAllowDuplicates = true;
  }

  public TElWinCertStorage() {
    this(null);
  }

  /**
   * ClearInfo runs first so contexts, cached objects and store handles are released while the
   * lists still exist.
   */
  @Override
  public void Destroy() {
    ClearInfo();
    SBUtils.FreeAndNil(new Object[] { FList });
    FList = null;
    SBUtils.FreeAndNil(new Object[] { FCtxList });
    FCtxList = null;
    SBUtils.FreeAndNil(new Object[] { FStores });
    FStores = null;
    SBUtils.FreeAndNil(new Object[] { FPhysicalStores });
    FPhysicalStores = null;
    SBUtils.FreeAndNil(new Object[] { FStoreIndexes });
    FStoreIndexes = null;
    super.Destroy();
  }

  /**
   * Fills Stores with the system store names from CertEnumSystemStore through the CBF callback; if
   * enumeration reports failure, four well-known names are added instead. Stores is cleared first,
   * and the nested BeginUpdate/EndUpdate pairs balance.
   */
  public static void GetAvailableStores(Class<? extends TElWinCertStorage> cls, TElStringList Stores,
      TSBStorageAccessType AccessType) {
    int Rights;
    boolean B;
    Stores.BeginUpdate();
    try {
      Stores.clear();
      Rights = SetupAccessRights(cls, AccessType);

      B = true;
      Stores.BeginUpdate();
      try {
        if (!B || !SBWinCrypt.CertEnumSystemStore(Rights, JNI.Pointer.NULL(), Stores, new CBF())) {
          Stores.Add("ROOT");
          Stores.Add("CA");
          Stores.Add("MY");
          Stores.Add("SPC");
        }
      } finally {
        Stores.EndUpdate();
      }
    } finally {
      Stores.EndUpdate();
    }
  }

  /**
   * Lists the physical stores under SystemStore through the CBFPhysical callback; unlike
   * GetAvailableStores there is no fallback, so Stores can stay empty.
   */
  public static void GetAvailablePhysicalStores(Class<? extends TElWinCertStorage> cls, String SystemStore, TElStringList Stores,
      TSBStorageAccessType AccessType) {
    int Rights;
    JNI.Pointer S;
    Stores.BeginUpdate();
    try {
      Stores.clear();
      Rights = SetupAccessRights(cls, AccessType);

      S = JNI.Pointer.getInstance(SystemStore, true);
      try {
        SBWinCrypt.CertEnumPhysicalStore(S, Rights, Stores, new CBFPhysical());
      } finally {
        S.free();
      }
    } finally {
      Stores.EndUpdate();
    }
  }

  /**
   * Any exception from the lookup yields an empty string rather than propagating.
   */
  public static String GetStoreFriendlyName(Class<? extends TElWinCertStorage> cls, String StoreName) {
    String result = "";
    try {
        result = SBWinCrypt.CryptFindLocalizedName(StoreName);
    } catch (Throwable e) {
        result = "";
    }
    return result;
  }

  /**
   * Adds to the first configured store name, or to "ROOT" when none is set, with a copied key
   * marked both exportable and protected.
   */
  @Override
  public void Add(TElX509Certificate Certificate, boolean CopyPrivateKey) {
    if (FStores.GetCount() != 0) {
      Add(Certificate, FStores.GetString(0), CopyPrivateKey, true, true);
    } else {
      Add(Certificate, "ROOT", CopyPrivateKey, true, true);
    }
  }

  /**
   * Copy-key overload: no binding and no container name.
   */
  public final void Add(TElX509Certificate Certificate, String StoreName, boolean CopyPrivateKey, boolean Exportable, boolean Protected) {
    InternalAdd(Certificate, StoreName, CopyPrivateKey, Exportable, Protected, false, "");
  }

  /**
   * Bind overload: never copies a key; with BindToExistingPrivateKey set, PrivateKeyContainerName
   * narrows the search to one container, and an empty name searches all.
   */
  public final void Add(TElX509Certificate Certificate, boolean BindToExistingPrivateKey, String StoreName, String PrivateKeyContainerName) {
    InternalAdd(Certificate, StoreName, false, false, false, BindToExistingPrivateKey, PrivateKeyContainerName);
  }

  /**
   * Deletes the certificate from its Windows store and from the three parallel lists, without
   * reopening. The delete call consumes the duplicate it is given, so the owned context is freed
   * separately afterwards.
   */
  @Override
  public void Remove(int Index) {
    try {
      JNI.Pointer pDesiredCert;
      JNI.Pointer pCertCopy;
      SBUtils.CheckLicenseKey();
      if (!(FList.GetCount() > Index && Index >= 0)) {
        throw new EElCertStorageError("Index out of bounds");
      }

      pDesiredCert = (JNI.Pointer) FCtxList.GetElementByIndex(Index);
      pCertCopy = SBWinCrypt.CertDuplicateCertificateContext(pDesiredCert);
      if (!SBWinCrypt.CertDeleteCertificateFromStore(pCertCopy)) {
        throw new EElCertStorageError("Unable to delete certificate");
      }

      SBWinCrypt.CertFreeCertificateContext((JNI.Pointer)FCtxList.GetElementByIndex(Index));
      // Removing the same index from FCtxList, FList and FStoreIndexes keeps them aligned;
      // skipping any of them would shift every later certificate.
      FCtxList.RemoveAt(Index);
      if (FList.GetElementByIndex(Index) != null) {
          ((TObject)FList.GetElementByIndex(Index)).Free();
      }
      FList.RemoveAt(Index);
      FStoreIndexes.RemoveAt(Index);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Rebuilds from the current settings, picking up changes made outside this object.
   */
  public final void Refresh() {
    Open();
  }

  /**
   * Builds and caches every certificate now instead of on first access.
   */
  public final void PreloadCertificates() {
    for (int i = 0, stop = GetCount() - 1; i <= stop; i++) {
      GetCertificates(i);
    }
  }

  /**
   * Creates a new system store with the current access rights and closes it at once; it does not
   * add the name to FStores.
   */
  public final void CreateStore(String StoreName) {
    try {
      int Err;
      int Rights;
      JNI.Pointer StrBuf;
      long hSystemStore;
      Rights = SetupAccessRights(this.getClass(), FAccessType);
      if (FReadOnly) {
        Rights |= 0x00008000;
      }

      StrBuf = JNI.Pointer.getInstance(StoreName, true);
      try {
        hSystemStore = SBWinCrypt.CertOpenStore("System", 0x00010001 /* X509_ASN_ENCODING | PKCS_7_ASN_ENCODING */ , 0, Rights | 0x00002000 /* CERT_STORE_CREATE_NEW_FLAG */ , StrBuf);
      } finally {
        StrBuf.free();
      }

      if (hSystemStore == 0) {
        Err = SBWinCrypt.GetLastError();
        throw new EElCertStorageError("Win32 error " + SBUtils.IntToHex(Err, 8));
      }

      SBWinCrypt.CertCloseStore(hSystemStore, 0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Opens StoreName with the delete flag; success is judged by the last error being 0 after that
   * call.
   */
  public final void DeleteStore(String StoreName) {
    try {
      int Err;
      int Rights;
      JNI.Pointer StrBuf;
      Rights = SetupAccessRights(this.getClass(), FAccessType);
      if (FReadOnly) {
        Rights |= 0x00008000;
      }

      StrBuf = JNI.Pointer.getInstance(StoreName, true);
      try {
        SBWinCrypt.CertOpenStore("System", 0x00010001 /* X509_ASN_ENCODING | PKCS_7_ASN_ENCODING */ , 0, Rights | 0x00000010 /* CERT_STORE_DELETE_FLAG */ , StrBuf);
      } finally {
        StrBuf.free();
      }

      Err = SBWinCrypt.GetLastError();
      if (Err == 0) {
        return;
      }

      throw new EElCertStorageError("Win32 error " + SBUtils.IntToHex(Err, 8));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Uses FProvider as the provider; names are appended without clearing List first.
   */
  public final void ListKeyContainers(TElStringList List) {
    ListKeyContainers(List, FProvider);
  }

  /**
   * Array form: collects the names in a temporary list and copies them out in enumeration order.
   */
  public final String[] ListKeyContainers() {
    String[] result = new String[0];
    TElStringList Lst;
    int i;
    Lst = new TElStringList();
    try {
      ListKeyContainers(Lst);
      result = new String[Lst.GetCount()];
      for (int _i = 0, stop = Lst.GetCount() - 1; _i <= stop; _i++) {
        i = _i;
        result[i] = Lst.GetString(i);
      }
    } finally {
      SBUtils.FreeAndNil(new Object[] { Lst });
    }
    return result;
  }

  /**
   * Appends every container name of the chosen provider to List. The default provider (ordinal 0)
   * uses type 1; others use GetProviderType with algorithm 0, so ordinal 4 gives 12 and ordinal 3
   * falls through to 1.
   */
  public final void ListKeyContainers(TElStringList List, TSBStorageProviderType ProvType) {
    try {
      long Prov;
      int Err;
      String ProvStr;
      int ProvTp;
      String ContNameStr;
      boolean res;
      JNI.Pointer ContName;
      int FlagModifier;
      int ContNameLen;
      JNI.Pointer pointer;
      boolean B1;
      long[] HandleRef;
      int[] LenRef;

      ProvStr = "";
      ContNameStr = "";
      Prov = 0;
      ProvStr = GetProviderString(this.getClass(), ProvType);
      if (ProvType.fpcOrdinal() == 0) {
        ProvTp = 1;
      } else {
        ProvTp = GetProviderType(this.getClass(), ProvType, 0);
      }

      if ((ProvStr == null ? 0 : ProvStr.length()) == 0) {
        ProvStr = "";
      }

      if (!(TElWinCertStorage$AccessType$public$getter$112().fpcOrdinal() > 2)) {
        FlagModifier = 0;
      } else {
        FlagModifier = 0x00000020;
      }

      // A verify context is enough for listing and needs no container name.
      FlagModifier |= 0xF0000000  /* CRYPT_VERIFYCONTEXT */;
      HandleRef = new long[] { Prov };
      B1 = SBWinCrypt.CryptAcquireContext(HandleRef, "", ProvStr, ProvTp, FlagModifier);
      Prov = HandleRef[0];
      if (!B1) {
        Err = SBWinCrypt.GetLastError();
        throw new EElCertStorageError("Win32 error " + SBUtils.IntToHex(Err, 8));
      }

      try {
        ContNameLen = 0;
        pointer = JNI.Pointer.NULL();
        LenRef = new int[] { ContNameLen };
        SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, pointer, LenRef, 1 /* CRYPT_FIRST */);
        ContNameLen = LenRef[0];
        ContName = JNI.Pointer.getInstance(ContNameLen);
        try {
          LenRef = new int[] { ContNameLen };
          B1 = SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, ContName, LenRef, 1 /* CRYPT_FIRST */);
          ContNameLen = LenRef[0];
          res = B1;
          if (res) {
            ContNameStr = ContName.getContentAsString(false);
          }
        } finally {
            ContName.free();
        }

        // Loop steps mirror FindMatchingPrivateKey's listing: size query, read, free, until a
        // CRYPT_NEXT read fails.
        while (res) {
          List.Add(ContNameStr);
          ContNameLen = 0;
          pointer = JNI.Pointer.NULL();
          LenRef = new int[] { ContNameLen };
          SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, pointer, LenRef, 2 /* CRYPT_NEXT */);
          ContNameLen = LenRef[0];
          ContName = JNI.Pointer.getInstance(ContNameLen);
          try {
            LenRef = new int[] { ContNameLen };
            B1 = SBWinCrypt.CryptGetProvParam(Prov, 0x00000002 /* PP_ENUMCONTAINERS */, ContName, LenRef, 2 /* CRYPT_NEXT */);
            ContNameLen = LenRef[0];
            res = B1;
            if (res) {
                ContNameStr = ContName.getContentAsString(false);
            }
          } finally {
            ContName.free();
          }
        }
      } finally {
        SBWinCrypt.CryptReleaseContext(Prov, 0);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Deletes the named container of the FProvider provider; an empty name does nothing. The type is
   * chosen with algorithm 0, as in ListKeyContainers.
   */
  public final void DeleteKeyContainer(String ContainerName) {
    try {
      long Fake;
      int FlagModifier;
      Fake = 0;
      String ProvName;
      if ((ContainerName == null ? 0 : ContainerName.length()) != 0) {
        if (!(TElWinCertStorage$AccessType$public$getter$112().fpcOrdinal() > 2)) {
          FlagModifier = 0;
        } else {
          FlagModifier = 0x00000020;
        }

        ProvName = GetProviderString(this.getClass(), FProvider);
        int ProvTp = GetProviderType(this.getClass(), FProvider, 0);
        long[] HandleRef = new long[] { Fake };
        boolean acquired = SBWinCrypt.CryptAcquireContext(HandleRef, ContainerName, ProvName, ProvTp, FlagModifier | 0x00000010 /* CRYPT_DELETEKEYSET */);
        Fake = HandleRef[0];
        if (!acquired) {
          int err = SBWinCrypt.GetLastError();
          throw new EElCertStorageError("Win32 error " + SBUtils.IntToHex(err, 8));
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Shows the certificate selection dialog over all currently open store handles and copies each
   * chosen certificate into SelectedList with its private key flag set. A temporary memory store
   * receives the choices and is closed at the end; the result is true when at least one
   * certificate was copied.
   */
  public final boolean Select(long Owner, TElCustomCertStorage SelectedList) throws java.lang.Exception {
      boolean result = false;
      long hSelectedCertStore;
      JNI.CRYPTUI_SELECTCERTIFICATE_STRUCT pcsc;
      JNI.Pointer Ptr;
      JNI.Pointer Res;
      TElX509Certificate Cert;
      int Cnt;

      hSelectedCertStore = SBWinCrypt.CertOpenStore("Memory", 0, 0, 0, null);
      if (hSelectedCertStore != 0) {
          try {
              pcsc = new JNI.CRYPTUI_SELECTCERTIFICATE_STRUCT();
              try {
                  pcsc.dwSize = pcsc.getSize();
                  pcsc.hwndParent = Owner;
                  pcsc.dwFlags = 1;
                  pcsc.szTitle = null;
                  pcsc.dwDontUseColumn = 0;
                  pcsc.szDisplayString = null;
                  pcsc.pFilterCallback = 0;
                  pcsc.pDisplayCallback = 0;
                  pcsc.pvCallbackData = 0;
                  // The same handle array serves as both display and search stores, so the dialog
                  // sees exactly what Open opened.
                  pcsc.cDisplayStores = FSystemStoresCtx == null ? 0 : FSystemStoresCtx.length;
                  pcsc.rghDisplayStores = FSystemStoresCtx;

                  pcsc.cStores = FSystemStoresCtx == null ? 0 : FSystemStoresCtx.length;
                  pcsc.rghStores = pcsc.rghDisplayStores;

                  pcsc.cPropSheetPages = 0;
                  pcsc.rgPropSheetPages = new long[0];
                  pcsc.hSelectedCertStore = hSelectedCertStore;
                  Ptr = pcsc.getPointer();
                  try {
                      SBWinCrypt.CryptUIDlgSelectCertificate(Ptr);
                  } finally {
                      Ptr.free();
                  }

                  Cnt = 0;
                  Res = SBWinCrypt.CertEnumCertificatesInStore(hSelectedCertStore, JNI.Pointer.NULL());
                  do {
                      // Each chosen context becomes a temporary object; SelectedList.Add works
                      // from it before it is freed.
                      Cert = CertContextToSBB(Res);
                      if (Cert != null) {
                          SelectedList.Add(Cert, true);
                          Cnt = Cnt + 1;
                          SBUtils.FreeAndNil(new Object[] { Cert });
                      }
                      Res = SBWinCrypt.CertEnumCertificatesInStore(hSelectedCertStore, Res);
                  } while (!Res.isNull());

                  if (Cnt <= 0) {
                      result = false;
                  } else {
                      result = true;
                  }
              } finally {
                  SBUtils.FreeAndNil(new Object[] { pcsc });
              }
          } finally {
              SBWinCrypt.CertCloseStore(hSelectedCertStore, 0);
          }
      }
      return result;
  }

  /**
   * Runs the import wizard with Owner as the parent window and returns its result unchanged.
   */
  public static boolean ImportWizard(Class<? extends TElWinCertStorage> cls, long Owner) {
      boolean result = false;
      result = SBWinCrypt.CryptUIWizImport(0, Owner, null, null, 0);
      return result;
  }

  /**
   * Property accessors below come in two naming styles that read and write the same fields.
   */
  public final boolean TElWinCertStorage$TryCurrentUser$public$getter$99() {
    boolean result = false;
    result = FTryCurrentUser;
    return result;
  }

  public final void TElWinCertStorage$TryCurrentUser$public$setter$100(boolean __fpc_newval__) {
    FTryCurrentUser = __fpc_newval__;
  }

  public final TElStringList TElWinCertStorage$SystemStores$public$getter$103() {
    TElStringList result = null;
    result = FStores;
    return result;
  }

  public final TElStringList TElWinCertStorage$PhysicalStores$public$getter$106() {
    TElStringList result = null;
    result = FPhysicalStores;
    return result;
  }

  public final TSBStorageType TElWinCertStorage$StorageType$public$getter$109() {
    TSBStorageType result = null;
    result = FStorageType;
    return result;
  }

  public final TSBStorageAccessType TElWinCertStorage$AccessType$public$getter$112() {
    TSBStorageAccessType result = null;
    result = FAccessType;
    return result;
  }

  public final TSBStorageProviderType TElWinCertStorage$Provider$public$getter$115() {
    TSBStorageProviderType result = null;
    result = FProvider;
    return result;
  }

  /**
   * Unlike SetStorageType, this setter does not reopen; FProvider is read by key operations when
   * they run.
   */
  public final void TElWinCertStorage$Provider$public$setter$116(TSBStorageProviderType __fpc_newval__) {
    FProvider = __fpc_newval__;
  }

  public final boolean TElWinCertStorage$ReadOnly$public$getter$119() {
    boolean result = false;
    result = FReadOnly;
    return result;
  }

  /**
   * Not reopened here: read-only rights apply at the next Open or InternalAdd.
   */
  public final void TElWinCertStorage$ReadOnly$public$setter$120(boolean __fpc_newval__) {
    FReadOnly = __fpc_newval__;
  }

  public final TElCustomCryptoProvider TElWinCertStorage$CryptoProvider$public$getter$123() {
    TElCustomCryptoProvider result = null;
    result = FCryptoProvider;
    return result;
  }

  public final void TElWinCertStorage$CryptoProvider$public$setter$124(TElCustomCryptoProvider __fpc_newval__) {
    FCryptoProvider = __fpc_newval__;
  }

  public final boolean TElWinCertStorage$AllowDuplicates$public$getter$127() {
    boolean result = false;
    result = FAllowDuplicates;
    return result;
  }

  public final void TElWinCertStorage$AllowDuplicates$public$setter$128(boolean __fpc_newval__) {
    FAllowDuplicates = __fpc_newval__;
  }

  public final boolean GetTryCurrentUser() {
    boolean result = false;
    result = FTryCurrentUser;
    return result;
  }

  public final void SetTryCurrentUser(boolean Value) {
    FTryCurrentUser = Value;
  }

  public final TElStringList GetSystemStores() {
    TElStringList result = null;
    result = FStores;
    return result;
  }

  public final TElStringList GetPhysicalStores() {
    TElStringList result = null;
    result = FPhysicalStores;
    return result;
  }

  public final TSBStorageType GetStorageType() {
    TSBStorageType result = null;
    result = FStorageType;
    return result;
  }

  public final TSBStorageAccessType GetAccessType() {
    TSBStorageAccessType result = null;
    result = FAccessType;
    return result;
  }

  public final TSBStorageProviderType GetProvider() {
    TSBStorageProviderType result = null;
    result = FProvider;
    return result;
  }

  /**
   * Same as the property setter: only later key operations see the new provider.
   */
  public final void SetProvider(TSBStorageProviderType Value) {
    FProvider = Value;
  }

  public final boolean GetReadOnly() {
    boolean result = false;
    result = FReadOnly;
    return result;
  }

  /**
   * Read-only rights are applied when Open, InternalAdd, CreateStore or DeleteStore next compute
   * their rights.
   */
  public final void SetReadOnly(boolean Value) {
    FReadOnly = Value;
  }

  public final TElCustomCryptoProvider GetCryptoProvider() {
    TElCustomCryptoProvider result = null;
    result = FCryptoProvider;
    return result;
  }

  public final void SetCryptoProvider(TElCustomCryptoProvider Value) {
    FCryptoProvider = Value;
  }

  public final boolean GetAllowDuplicates() {
    boolean result = false;
    result = FAllowDuplicates;
    return result;
  }

  public final void SetAllowDuplicates(boolean Value) {
    FAllowDuplicates = Value;
  }

  /**
   * Defers to the base class, so this storage reports the inherited read-only flag whatever
   * FReadOnly holds.
   */
  public static boolean IsReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> cls) {
    boolean result = false;
    result = TElCustomCertStorage.IsReadOnly__fpcvirtualclassmethod__(cls);
    return result;
  }

  public static boolean IsReadOnly(Class<? extends TElCustomCertStorage> cls) {
    boolean result = false;
    result = TElCustomCertStorage.IsReadOnly(cls);
    return result;
  }

  /**
   * Called from the static initialiser; its body is empty.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Generic erasure makes the cast unchecked, so any Throwable passes through unchanged; the
    // RuntimeException return type only lets callers write "throw rethrow(...)".
    throw (T) thrown;
  }
}
