/*
 * Keeps X.509 certificates in memory and mirrors them to one PKCS7 file, loading the file lazily
 * the first time a reader finds FLoaded false. Reads and writes of the in-memory list go through
 * FSharedResource read or write locks, each released in a finally block. FSaveOptions bits decide
 * when Save runs automatically: bit 1 on Destroy, bit 2 before switching to a new file name, bit 4
 * after Add, Remove and Clear. For example, a value of 5 saves on Destroy and after every change,
 * but not on a file switch.
 */
package ObnoRix.Base;

import java.io.RandomAccessFile;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElFileCertStorage extends TElCustomCertStorage
{
    String FFileName;
    TSBObjectList FCertificateList;
    /**
     * True once the file has been read or an empty storage written. It stays false while the file
     * name is empty, so callers that load first see nothing.
     */
    boolean FLoaded;
    TSBFileCertStorageAccessType FAccessType;
    short FSaveOptions;
    
    protected final void LoadFromFile() {
        try {
            byte[] Buffer = null;
            Buffer = new byte[0];
            // An empty name skips the load and leaves FLoaded false, so later reads keep retrying
            // the load.
            if ( ((FFileName == null) ? 0 : FFileName.length()) != 0 ) {
                if (!(FLoaded)) {
                    RandomAccessFile InFile = null;
                    Buffer = new byte[0];
                    try {
                        InFile = new RandomAccessFile(FFileName, "r");
                        int Size = (int)InFile.length();
                        //set the buffer length
                        Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[Size], false, true);
                        InFile.read(Buffer,0,Size);                    
                        LoadFromBufferPKCS7(SBUtils.JByteArrayToByteArray(Buffer));
                    }
                    finally {
                        if (InFile != null) InFile.close();
                    }
                }
                // Set even when FLoaded was already true, so a loaded store never rereads the file
                // here; Reload clears the flag to force a reread.
                FLoaded = true;
             }
        } catch (Throwable undeclared) {
            // I/O errors are passed on unchecked
            throw sneakyThrow(undeclared);
        }
    }
    
    protected final void InternalClear() {
        
        FSharedResource.WaitToWrite();
        try {
            // Entries are extracted one at a time from index 0 until the count reaches zero.
            while ( FCertificateList.GetCount() > 0 ) {
                FCertificateList.Extract((TObject)FCertificateList.GetElementByIndex(0));
             }
        } finally {
            FSharedResource.Done();
        }
        
    }
    
    protected final void CreateEmptyStorage() {
        
        InternalClear();
        try {
            FLoaded = true;
            SaveToFile(FFileName);
        }
        catch(Throwable E) {
            // Any failure, including one from SaveToFile, is reported as this single storage
            // error, and the original exception is not attached.
            throw new EElCertStorageError("Unable to mount file storage");
        }
        
    }

    @Override
    public int GetCount() {
        int result = 0;
        if (!(FLoaded)) {
            LoadFromFile();
        }
        result = FCertificateList.GetCount();
        return result;
    }
    
    public final void SetFileName(String FileName) {
        
        if ( SBUtils.CompareStr(FileName, FFileName) != 0 ) {
            // Bit 2 saves the current contents to the old file before the name changes, but only
            // when an old name exists.
            if ( ((FSaveOptions & 2) == 2) ) {
                if ( ((FFileName == null) ? 0 : FFileName.length()) > 0 ) {
                    Save();
                }
             }
            InternalClear();
            FFileName = FileName;
            FLoaded = false;
            // A missing file is created at once as an empty storage, which also marks the store
            // loaded.
            if ( !(SBUtils.FileExists(FileName)) ) {
                CreateEmptyStorage();
            }
            // For the access type with ordinal 0, the new file is read immediately; otherwise it
            // is read on first access.
            if (FAccessType.fpcOrdinal() == 0) {
                Reload();
             }
        }
        
    }
    
    public final void SetAccessType(TSBFileCertStorageAccessType Value) {
        
        if ( Value.fpcOrdinal() != FAccessType.fpcOrdinal() ) {
            FAccessType = Value;
            // Switching to ordinal 0 loads right away if nothing is loaded yet.
            if ( (Value.fpcOrdinal() == 0) && !(FLoaded) ) {
                LoadFromFile();
            }
        }
        
    }

    @Override
    public TElX509Certificate GetCertificates(int Index) {
        TElX509Certificate result = null;
        
        if (!(FLoaded)) {
            LoadFromFile();
        }
        FSharedResource.WaitToRead();
        try {
            // An index at or beyond the count yields null instead of an exception.
            if ( FCertificateList.GetCount() <= Index ) {
                result = null;
            }
            else {
                result = (TElX509Certificate)FCertificateList.GetElementByIndex(Index);
            }
        }
        finally {
            FSharedResource.Done();
        }
        
        return result;
    }
    
    
    public TElFileCertStorage(TObject Owner) {
        super(Owner);
        TElFileCertStorage Self = this;
        Self.FCertificateList = new TSBObjectList();
        Self.FLoaded = false;
        Self.FAccessType = TSBFileCertStorageAccessType.csatOnDemand;
        Self.FSaveOptions = 0;
    }
    
    public TElFileCertStorage() {
        this(null);
    }

    @Override
    public void Destroy() {
        
        if ( ((FSaveOptions & 1) == 1) ) {
            Save();
        }
        // Certificates are freed under the write lock so no reader can hold one while it is
        // released.
        FSharedResource.WaitToWrite();
        try {
            while ( FCertificateList.GetCount() > 0 ) {
                {TElX509Certificate _c = (TElX509Certificate)FCertificateList.Extract((TObject)FCertificateList.GetElementByIndex(0));
                // FreeAndNil takes the array slot as its by-reference argument, and the value it
                // leaves there is copied back into the local.
                Object[] _ta =  new Object[] {_c}; SBUtils.FreeAndNil(_ta); _c = (TElX509Certificate)_ta[0]; }
             }
            {Object[] _ta =  new Object[] {FCertificateList}; SBUtils.FreeAndNil(_ta); FCertificateList = (TSBObjectList)_ta[0]; }
        } finally {
            FSharedResource.Done();
        }
        super.Destroy();
        
    }
    
    @Override
    public TElCertificateValidityInfo Validate( TElX509Certificate Certificate,  boolean CheckCACertDates,  Date ValidityMoment) {
        TElCertificateValidityInfo result = new TElCertificateValidityInfo();
        
        SBUtils.CheckLicenseKey();
        // These values are the answer whenever loading fails to set FLoaded, for example with an
        // empty file name, in which case every certificate is reported invalid with Reason 1.
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 1;
        if (!(FLoaded)) {
            LoadFromFile();
         }
        if (FLoaded) {
            // The base result is copied into the preset object rather than returned directly.
            super.Validate(Certificate, CheckCACertDates, ValidityMoment).fpcDeepCopy(result);
        }
        
        return result;
    }
    
    @Override
    public void Add( TElX509Certificate X509Certificate,  boolean CopyPrivateKey) {
        
        SBUtils.CheckLicenseKey();
        super.Add(X509Certificate, CopyPrivateKey);
        // The list stores its own clone, so the caller's certificate is not placed in the list;
        // CopyPrivateKey is passed on to Clone.
        TElX509Certificate NewX509 = new TElX509Certificate(null);
        X509Certificate.Clone(NewX509, CopyPrivateKey);
        if (FCryptoProviderManager != null) {
            NewX509.TElX509Certificate$CryptoProviderManager$public$setter$455(FCryptoProviderManager);
         }
        FSharedResource.WaitToWrite();
        try {
            FCertificateList.Add(NewX509);
        } finally {
            FSharedResource.Done();
        }
        if ( ((FSaveOptions & 4) == 4) ) {
            Save();
        }
        
    }
    
    @Override
    public void Remove(int Index) {
        TElX509Certificate Cert = null;
        if (!(FLoaded)) {
            LoadFromFile();
         }
        FSharedResource.WaitToRead();
        // The range test is first made under a read lock, which is cheaper than taking the write
        // lock for an index that is out of range.
        if ( (FCertificateList.GetCount() <= Index) || (Index < 0) ) {
            FSharedResource.Done();
        }
        else {
            FSharedResource.Done();
            FSharedResource.WaitToWrite();
            try {
                // The test is repeated because the list can change between releasing the read lock
                // and getting the write lock.
                if ( (FCertificateList.GetCount() <= Index) || (Index < 0) ) {
                    return;
                }
                Cert = (TElX509Certificate)FCertificateList.GetElementByIndex(Index);
                FCertificateList.RemoveAt(Index);
                // Flags that the chains held by the base class must be rebuilt now that a
                // certificate is gone.
                FRebuildChains = true;
            }
            finally {
                FSharedResource.Done();
            }
            if ( ((FSaveOptions & 4) == 4) ) {
                Save();
            }
        }
         // if out of range
        
    }
    
    @Override
    public void Clear() {
        
        InternalClear();
        if ( ((FSaveOptions & 4) == 4) ) {
            Save();
        }
        
    }
    
    public final void SaveToFile(String FileName) {
        try {
            TSBInteger Sz = new TSBInteger();
            byte[] Buffer = null;
            Buffer = new byte[0];
            if ( ((FileName == null) ? 0 : FileName.length()) != 0 ) {
                // Sz starts at zero and the buffer is sized to it. The result of the first
                // SaveToBufferPKCS7 call is ignored, the buffer is resized to whatever Sz then
                // holds, and the second call's result decides whether the file is written.
                TSBInteger.assign(0).fpcDeepCopy(Sz);
                Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Sz)], false, true);
                SaveToBufferPKCS7(Buffer,Sz);
                Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Sz)], false, true);
                if ( SaveToBufferPKCS7(Buffer,Sz) ) {
                    RandomAccessFile F = null;
                    
                    try {
                        // Trims the buffer to the final Sz so that only the written bytes reach
                        // the file.
                        Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Sz)], false, true);
                        F = new RandomAccessFile(FileName,"rw");
                        F.write(SBUtils.ByteArrayToJByteArray(Buffer));
                        // Cuts the file at the write position, so an older and longer file leaves
                        // no trailing bytes.
                        F.setLength(F.getFilePointer());
                    }
                    finally {
                        if (F != null) F.close();
                    }
                }
            
            }
        } catch (Throwable undeclared) {
            // I/O errors are passed on unchecked
            throw sneakyThrow(undeclared);
        }
    }
    
    public final void Reload() {
        
        SBUtils.CheckLicenseKey();
        // Clearing and resetting FLoaded is what makes LoadFromFile read the file again instead of
        // returning early.
        if ( FLoaded ) {
            InternalClear();
            FLoaded = false;
        }
        LoadFromFile();
        
    }
    
    public final void Save() {
        
        try {
            if (!(FLoaded)) {
                LoadFromFile();
            }
        } catch(Throwable E) {
            // A failed load is passed on, so the in-memory list is not written over the file.
            throw sneakyThrow(E);
        }
        // With an empty file name the load above leaves FLoaded false, so nothing is written.
        if ( FLoaded ) {
            SaveToFile(FFileName);
        }
         // if Loaded
        
    }

    public final String TElFileCertStorage$FileName$public$getter$301() {
	     String result = "";
result = FFileName;
return result;
	   }
	   public final TSBFileCertStorageAccessType TElFileCertStorage$AccessType$public$getter$304() {
	     TSBFileCertStorageAccessType result;
result = FAccessType;
return result;
	   }
	   public final short TElFileCertStorage$SaveOptions$public$getter$307() {
	     short result;
result = FSaveOptions;
return result;
	   }
	   public final void TElFileCertStorage$SaveOptions$public$setter$308(short value) {
	     FSaveOptions = value; // TElFileCertStorage.SetSaveOptions
	   }

	    public final String GetFileName(){
	       String result = "";

	        // Delegates to the generated property getter, which returns FFileName unchanged.
	        result = TElFileCertStorage$FileName$public$getter$301();

	       return result;
	    }
	    public final TSBFileCertStorageAccessType GetAccessType(){
	       TSBFileCertStorageAccessType result;

	        result = TElFileCertStorage$AccessType$public$getter$304();

	       return result;
	    }
	    public final short GetSaveOptions(){
	       short result;

	        result = TElFileCertStorage$SaveOptions$public$getter$307();

	       return result;
	    }
	    public final void SetSaveOptions(short Value){
	       // Stores the bit mask as given; no bits are checked or masked.
	       TElFileCertStorage$SaveOptions$public$setter$308(Value);
	    }

	   public static boolean IsReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> c) {
	     boolean result;
// Defers entirely to the base class answer for the given class.
result = TElCustomCertStorage.IsReadOnly__fpcvirtualclassmethod__(c);
return result;
	   }

	    public static boolean IsReadOnly(Class<? extends TElCustomCertStorage> c){
	       boolean result;

	        result = TElCustomCertStorage.IsReadOnly(c);

	       return result;
	    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
      
    }
    
  /**
   * The unchecked cast lets a checked exception such as IOException leave methods that declare no
   * throws clause; the method never actually returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
 throw (T) t;
}
}
