/*
 * Keeps a set of X.509 certificates behind overridable GetCount, GetCertificates, Add and Remove,
 * and builds on them issuer matching, chain discovery, validation, and import and export as
 * PKCS#7, JKS, PKCS#12 and PkiPath data. IsIssuerCertificate feeds GetIssuerCertificate, which
 * BuildAllChains uses to cache in FChains the indices of certificates that issue no other stored
 * one. FRebuildChains marks that cache stale, and GetChain and GetChainCount rebuild it on demand.
 * FSharedResource is taken for reading or writing around scans and bulk loads. Each stream save
 * calls its buffer save twice: first with an empty buffer to learn the size in Sz, then with a
 * buffer of that size.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Storage is left to subclasses. Here GetCount returns 0, GetCertificates returns null, Add only
 * marks chains stale and Remove does nothing, so every loop below walks whatever a subclass
 * provides.
 */
public class TElCustomCertStorage extends TElBaseCertStorage 
{
/**
 * Bit flags. The constructor sets 1, and bit 1 lets IsIssuerCertificate also compare key
 * identifiers when the extension bits it tests are present.
 */
short FOptions;
protected boolean FDisposed;
/**
 * True while FChains may not match the stored certificates. The constructor, Add and Clear set it,
 * and the end of BuildAllChains clears it.
 */
protected boolean FRebuildChains;
/**
 * Indices of stored certificates that are not the issuer of any other stored certificate.
 * BuildChain(int) climbs from these lower ends towards a root.
 */
protected int[] FChains;
/**
 * Optional revocation list. When it is non-null, Validate marks a certificate listed in it as
 * invalid with reason bit 2.
 */
protected TElCertificateRevocationList FCRL;
/**
 * Reader/writer guard created in the constructor and freed in Destroy. Each WaitToRead or
 * WaitToWrite is paired with Done, and a caller of BeginRead has to call EndRead.
 */
protected TElSharedResource FSharedResource;
protected TElCustomCryptoProviderManager FCryptoProviderManager;
/**
 * Marker lines that LoadFromBufferPKCS7 deletes from PEM text before Base64 decoding. The static
 * initializer below sets them.
 */
static String PEM_BEGIN_LINE;
static String PEM_END_LINE;
/**
 * Compares two names field by field: country, state or province, locality, organization, unit and
 * common name. compare_equal gives 0 for equal strings, so the first non-zero result returns
 * false, and true needs all six to match.
 */
protected final boolean Equal(TName N1, TName N2)  {
		boolean result;
	if (system.fpc_unicodestr_compare_equal(N1.Country, N2.Country) != 0)
	{
		result = false;
		return result;
	}
	if (system.fpc_unicodestr_compare_equal(N1.StateOrProvince, N2.StateOrProvince) != 0)
	{
		result = false;
		return result;
	}
	if (system.fpc_unicodestr_compare_equal(N1.Locality, N2.Locality) != 0)
	{
		result = false;
		return result;
	}
	if (system.fpc_unicodestr_compare_equal(N1.Organization, N2.Organization) != 0)
	{
		result = false;
		return result;
	}
	if (system.fpc_unicodestr_compare_equal(N1.OrganizationUnit, N2.OrganizationUnit) != 0)
	{
		result = false;
		return result;
	}
	if (system.fpc_unicodestr_compare_equal(N1.CommonName, N2.CommonName) != 0)
	{
		result = false;
		return result;
	}
	result = true;
	return result;
}

/**
 * Every alias handed out is a 64-character string: the certificate's index in the storage, padded
 * with #0, so different certificates do not share one. Returning true tells the caller to use it.
 */
protected final boolean AliasNeededInt(TElX509Certificate Cert, TSBString Alias)  {
		boolean result;
	String TS;
	String[] sCell = new String[1];
	system.fpc_initialize_array_unicodestring(sCell, 0);
	String[] sRef = sCell;
	// IndexOf finds the position by comparing DER bytes, so a certificate not held here yields
	// "-1".
	sRef[0] = SBStrUtils.IntToStr(IndexOf(Cert));
	TS = sRef[0];
	// The string is then forced to exactly 64 characters. For example, index 3 gives a
	// 64-character alias whose first character is "3".
	system.fpc_unicodestr_setlength(sRef, 64);
	TS = sRef[0];
	Alias.Value = TS;
	result = true;
	return result;
}

/**
 * Decides whether Issuer could have issued Subject by matching Subject's issuer RDN against
 * Issuer's subject RDN attribute by attribute, ignoring order. The counts must match, and for each
 * issuer attribute some subject value under the same OID must equal it byte for byte. Example: C,
 * O, CN on one side and CN, C, O with the same values on the other match. An extra OU on either
 * side fails the count test at once.
 */
protected final boolean IsIssuerCertificate(TElX509Certificate Subject, TElX509Certificate Issuer)  {
		boolean result;
	TElRelativeDistinguishedName IssuerRDN;
	TElRelativeDistinguishedName SubjectRDN;
	int i;
	int j;
	boolean Found;
	ArrayList Lst;
	result = false;
	IssuerRDN = Subject.TElX509Certificate$IssuerRDN$public$getter$408();
	SubjectRDN = Issuer.TElX509Certificate$SubjectRDN$public$getter$411();
	if (SubjectRDN.GetCount() != IssuerRDN.GetCount())
	{
		return result;
	}
	Lst = new ArrayList();
	result = true;
	for (int stop = IssuerRDN.GetCount() - 1, i_ = 0; i_ <= stop; i_++)
	{
		i = i_;
		SubjectRDN.GetValuesByOID(IssuerRDN.GetOIDs(i), Lst);
		Found = false;
		for (int stop_ = Lst.GetCount() - 1, j_ = 0; j_ <= stop_; j_++)
		{
			j = j_;
			if (SBUtils.CompareMem(Lst.GetArrayByIndex(j), IssuerRDN.GetValues(i)))
			{
				Found = true;
				break;
			}
		}
		// One attribute without a matching value ends the scan with false.
		if (!Found)
		{
			result = false;
			break;
		}
	}
	
	// The name match is overridden only when option bit 1 is set and both certificates have the
	// tested extension bits. The result then becomes the key identifier comparison, so equal names
	// with different identifiers fail. Without those bits the name match alone decides.
	if (result && (getOptions() & 1) != 0 && (Issuer.TElX509Certificate$Extensions$public$getter$414().getIncluded() & 0x2) == 0x2 && (Subject.TElX509Certificate$Extensions$public$getter$414().getIncluded() & 0x1) == 0x1)
	{
		result = SBUtils.CompareContent(Issuer.TElX509Certificate$Extensions$public$getter$414().GetSubjectKeyIdentifier().GetKeyIdentifier(), Subject.TElX509Certificate$Extensions$public$getter$414().getAuthorityKeyIdentifier().GetKeyIdentifier());
	}
	return result;
}

protected final void BuildAllChains()  {
		int i;
		int j;
		boolean[] IssuerFlags;
	IssuerFlags = new boolean[0];
	// The read lock spans both scans and the rewrite of FChains, and is released only after
	// FRebuildChains is cleared.
	FSharedResource.WaitToRead();
	IssuerFlags = (boolean[]) system.fpc_setlength_dynarr_generic(IssuerFlags, new boolean[GetCount()], false, true);
	for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
	{
		IssuerFlags[i_] = false;
	}
	
	for (int stop_ = GetCount() - 1, i_ = 0; i_ <= stop_; i_++)
	{
		i = i_;
		j = GetIssuerCertificate(GetCertificates(i));
		// -1 means no issuer is stored, so nothing is marked.
		if (j >= 0)
		{
			IssuerFlags[j] = true;
		}
	}
	
		int tempVar = 0;
		// FChains restarts empty and grows by one slot per unmarked certificate, keeping ascending
		// index order.
		FChains = new int[0];
	for (int stop__ = GetCount() - 1, i__ = 0; i__ <= stop__; i__++)
	{
		i = i__;
		if (!IssuerFlags[i])
		{
			tempVar = FChains != null ? FChains.length : 0;
			FChains = (int[]) system.fpc_setlength_dynarr_generic(FChains, new int[tempVar + 1], false, true);
			FChains[tempVar] = i;
		}
	}
	
	FRebuildChains = false;
	FSharedResource.Done();
}

/**
 * Returns 0 here, so without an override every loop over the storage runs zero times and the index
 * searches return -1.
 */
public int GetCount() 
{
	int result = 0;
	return result;
}

/**
 * Rebuilds the cached chain list first if it is stale, so the count reflects the latest Add or
 * Clear.
 */
public final int GetChainCount()  {
		int result;
	if (FRebuildChains)
	{
		BuildAllChains();
	}
	result = FChains != null ? FChains.length : 0;
	return result;
}

/**
 * Only the reference is kept, and Validate reads it on each call.
 */
public final void SetCRL(TElCertificateRevocationList Value)  {
	if (FCRL != Value)
	{
		FCRL = Value;
	}
}

/**
 * LoadFromBufferPFX passes this manager to the PKCS#12 message when it is non-null.
 */
public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)  {
	if (FCryptoProviderManager != Value)
	{
		FCryptoProviderManager = Value;
	}
}

/**
 * Returns null here. Methods below call members on its result for each index below GetCount.
 */
public TElX509Certificate GetCertificates(int Index) 
{
	TElX509Certificate result = null;
	return result;
}

/**
 * Returns the storage index of a chain's lower end, or -1 for an index outside FChains. With
 * FChains [2], GetChain(0) is 2 and GetChain(1) is -1.
 */
public final int GetChain(int Index)  {
		int result;
	if (FRebuildChains)
	{
		BuildAllChains();
	}
	if (Index < 0 || (FChains != null ? FChains.length : 0) <= Index)
	{
		result = -1;
	}
	else
	{
		result = FChains[Index];
	}
	return result;
}

/**
 * Options start at 1 and chains start stale, so the first GetChain or GetChainCount call builds
 * them.
 */
public TElCustomCertStorage(TObject Owner)  {
	FOptions = 1;
	FDisposed = false;
	FRebuildChains = true;
	FSharedResource = new TElSharedResource();
}

public TElCustomCertStorage()  {
	this(null);
}

/**
 * The one-element array lets FreeAndNil write the cleared reference back, and that reference is
 * copied into the field before the inherited Destroy runs.
 */
@Override
public void Destroy()  {
	Object[] holder = new Object[1];
	holder[0] = FSharedResource;
	SBUtils.FreeAndNil(holder);
	FSharedResource = (TElSharedResource) holder[0];
	super.Destroy();
}

/**
 * Same as the three-argument form with CheckCACertDates false, so only the certificate's own dates
 * are checked.
 */
public TElCertificateValidityInfo Validate(TElX509Certificate Certificate, Date ValidityMoment)  {
		TElCertificateValidityInfo result;
	result = new TElCertificateValidityInfo();
	result = Validate(Certificate, false, ValidityMoment);
	return result;
}

/**
 * Starts as cvOk with reason bit 0x20 set. Bit 0x20 is cleared only when the certificate is
 * self-signed, a stored issuer is found, or an identical copy is stored; if it survives the scan,
 * the result becomes invalid. Other bits accumulate: 4 when ValidFrom is after the moment, 8 when
 * ValidTo is before it, 0x10 when a signature check fails, and 2 when the certificate is listed in
 * the CRL. Any exception turns Validity into cvStorageError and keeps the reason bits gathered so
 * far.
 */
public TElCertificateValidityInfo Validate(TElX509Certificate Certificate, boolean CheckCACertDates, Date ValidityMoment)  {
		TElCertificateValidityInfo result;
		double vm;
		double vf;
		double vt;
		int i;
		TElX509Certificate CACert;
	
	result = new TElCertificateValidityInfo();
	SBUtils.CheckLicenseKey();
	result.Validity = TSBCertificateValidity.cvOk;
	result.Reason = 32;
	try 
	{
		vm = SBUtils.DateTimeToOADate(ValidityMoment);
		// A moment that converts to 0.0 is replaced by the current UTC time.
		if (0.0 == vm)
		{
			vm = SBUtils.DateTimeToOADate(SBUtils.UTCNow());
		}
		vf = SBUtils.DateTimeToOADate(Certificate.GetValidFrom());
		if (vf > vm)
		{
			result.Reason = (short) (result.Reason | 4);
			result.Validity = TSBCertificateValidity.cvInvalid;
		}
		vt = SBUtils.DateTimeToOADate(Certificate.GetValidTo());
		if (vt < vm)
		{
			result.Reason = (short) (result.Reason | 8);
			result.Validity = TSBCertificateValidity.cvInvalid;
		}
		// A self-signed certificate becomes cvSelfSigned unless its validity ordinal is already 2,
		// and it loses bit 0x20. If its own signature verifies, it returns at once without
		// consulting the CRL or the storage. Otherwise it is marked invalid with bit 0x10 and the
		// checks go on.
		if (Certificate.GetCertificateSelfSigned())
		{
			if (result.Validity.fpcOrdinal() != 2)
			{
				result.Validity = TSBCertificateValidity.cvSelfSigned;
			}
			// 0xFFFFFFDF clears only bit 0x20. The cast to short keeps the low 16 bits, which hold
			// every bit used here.
			result.Reason = (short) (result.Reason & 0xFFFFFFDF);
			if (Certificate.Validate())
			{
				return result;
			}
			else
			{
				result.Validity = TSBCertificateValidity.cvInvalid;
				result.Reason = (short) (result.Reason | 0x10);
			}
		}
		if (FCRL != null && FCRL.IsPresent(Certificate))
		{
			result.Validity = TSBCertificateValidity.cvInvalid;
			result.Reason = (short) (result.Reason | 2);
		}
		// The read lock covers the whole scan and is released in the finally block, even on return
		// or exception.
		FSharedResource.WaitToRead();
		try 
		{
			for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
			{
				i = i_;
				CACert = GetCertificates(i);
				// With CheckCACertDates, each stored certificate's dates are checked as the loop
				// reaches it, issuer or not. Each failure adds 4 or 8 and marks the result
				// invalid.
				if (CheckCACertDates)
				{
					vf = SBUtils.DateTimeToOADate(CACert.GetValidFrom());
					if (vf > vm)
					{
						result.Reason = (short) (result.Reason | 4);
						result.Validity = TSBCertificateValidity.cvInvalid;
					}
					vt = SBUtils.DateTimeToOADate(CACert.GetValidTo());
					if (vt < vm)
					{
						result.Reason = (short) (result.Reason | 8);
						result.Validity = TSBCertificateValidity.cvInvalid;
					}
				}
				// The first issuer whose signature verifies ends the search, clearing 0x10 and
				// 0x20 but keeping any date or CRL bits and the Validity already set. An issuer
				// that fails verification sets 0x10 and invalid, and the scan continues. A later
				// issuer that verifies clears 0x10 but leaves Validity invalid.
				if (IsIssuerCertificate(Certificate, CACert))
				{
					if (Certificate.ValidateWithCA(CACert))
					{
						result.Reason = (short) (result.Reason & 0xFFFFFFEF);
						result.Reason = (short) (result.Reason & 0xFFFFFFDF);
						return result;
					}
					else
					{
						result.Reason = (short) (result.Reason | 0x10);
						result.Reason = (short) (result.Reason & 0xFFFFFFDF);
						result.Validity = TSBCertificateValidity.cvInvalid;
					}
				}
				else
				{
					// A stored byte-identical copy of the certificate counts as found. The size
					// test skips the byte comparison for certificates of different length.
					if (CACert.TElX509Certificate$CertificateSize$public$getter$353() == Certificate.TElX509Certificate$CertificateSize$public$getter$353() && SBUtils.CompareMem(Certificate.getCertificateBinary(), CACert.getCertificateBinary()))
					{
						result.Reason = (short) (result.Reason & 0xFFFFFFEF);
						result.Reason = (short) (result.Reason & 0xFFFFFFDF);
						return result;
					}
				}
			}
			
		}
		finally
		{
			FSharedResource.Done();
		}
		// No issuer or copy was found, so the certificate is invalid even if its dates were fine.
		if ((result.Reason & 0x20) == 32)
		{
			result.Validity = TSBCertificateValidity.cvInvalid;
		}
	}
	catch(Throwable __e__) 
	{
		result.Validity = TSBCertificateValidity.cvStorageError;
	}
	return result;
}

/**
 * Only marks chains stale here. FRebuildChains is set nowhere else except Clear and the
 * constructor, so an override that stores certificates keeps the chain cache current only by
 * setting it or calling this version.
 */
public void Add(TElX509Certificate Certificate, boolean CopyPrivateKey) 
{
	FRebuildChains = true;
}

/**
 * Does nothing here. Clear relies on an override that shrinks GetCount.
 */
public void Remove(int Index) 
{
}

/**
 * Adds every certificate, in storage order, to Storage with private keys. Duplicates are left to
 * Storage's Add, and no lock is taken on this storage.
 */
public void ExportTo(TElCustomCertStorage Storage)  {
		int Cnt;
		int i;
	SBUtils.CheckLicenseKey();
	Cnt = GetCount();
	for (int stop = Cnt - 1, i_ = 0; i_ <= stop; i_++)
	{
		i = i_;
		Storage.Add(GetCertificates(i), true);
	}
}

/**
 * Accepts PKCS#7 data as Unicode Base64, plain Base64, PEM or raw bytes, tested in that order, and
 * adds every certificate of a signed-data message under the write lock. Returns the message
 * loader's code, where 0 means loaded. A non-zero code adds nothing, and a loaded message of
 * another content type throws EElCertStorageError.
 */
public final int LoadFromBufferPKCS7(byte[] Buffer)  {
		int result;
		byte[] TmpBuf;
		Object[] tempVar = new Object[1];
		TElPKCS7Message Mes;
		int TmpBufSize;
		String S;
		int i;
	TmpBuf = new byte[0];
	S = "";
	// The decode buffer gets the input length, which is enough because Base64 text decodes to
	// fewer bytes than it holds. The decoders then update TmpBufSize with the decoded length.
	TmpBufSize = Buffer != null ? Buffer.length : 0;
	if (SBPEM.IsBase64UnicodeSequence(Buffer))
	{
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
		byte[][] outCell = new byte[1][];
			system.fpc_initialize_array_dynarr(outCell, 0);
			byte[][] outRef = outCell;
		outRef[0] = TmpBuf;
		int[] sizeCell = new int[1];
		sizeCell[0] = TmpBufSize;
		SBEncoding.Base64UnicodeDecode(Buffer, outRef, sizeCell);
		TmpBuf = outRef[0];
		TmpBufSize = sizeCell[0];
	}
	else
	if (SBPEM.IsBase64Sequence(Buffer))
	{
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
		byte[][] outCell = new byte[1][];
			system.fpc_initialize_array_dynarr(outCell, 0);
			byte[][] outRef = outCell;
		outRef[0] = TmpBuf;
		int[] sizeCell = new int[1];
		sizeCell[0] = TmpBufSize;
		SBEncoding.Base64Decode(Buffer, outRef, sizeCell);
		TmpBuf = outRef[0];
		TmpBufSize = sizeCell[0];
	}
	else
	if (SBPEM.IsPEMSequence(Buffer))
	{
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
		S = SBUtils.StringOfBytes(Buffer);
		// Only the first BEGIN marker and the first END marker are removed. Everything else in the
		// text is passed to Base64Decode.
		i = system.Pos(PEM_BEGIN_LINE, S);
		String[] sCell = new String[1];
		system.fpc_initialize_array_unicodestring(sCell, 0);
		String[] sRef = sCell;
		sRef[0] = S;
		int start = i;
		int length;
		if (PEM_BEGIN_LINE == null)
		{
		length = 0;
		}
		else
		{
		length = PEM_BEGIN_LINE.length();
		}
		system.Delete(sRef, start, length);
		S = sRef[0];
		i = system.Pos(PEM_END_LINE, S);
		String[] sCell_ = new String[1];
		system.fpc_initialize_array_unicodestring(sCell_, 0);
		String[] sRef_ = sCell_;
		sRef_[0] = S;
		int start_ = i;
		int length_;
		if (PEM_END_LINE == null)
		{
		length_ = 0;
		}
		else
		{
		length_ = PEM_END_LINE.length();
		}
		system.Delete(sRef_, start_, length_);
		S = sRef_[0];
		byte[] sBytes = SBUtils.BytesOfString(S);
		byte[][] outCell = new byte[1][];
			system.fpc_initialize_array_dynarr(outCell, 0);
			byte[][] outRef = outCell;
		outRef[0] = TmpBuf;
		int[] sizeCell = new int[1];
		sizeCell[0] = TmpBufSize;
		SBEncoding.Base64Decode(sBytes, outRef, sizeCell);
		TmpBuf = outRef[0];
		TmpBufSize = sizeCell[0];
	}
	else
	{
		// Input not recognised as text goes to the PKCS#7 parser unchanged.
		TmpBuf = Buffer;
	}
	Mes = new TElPKCS7Message();
	try 
	{
		result = Mes.LoadFromBuffer(TmpBuf);
		if (result == 0)
		{
			if (Mes.TElPKCS7Message$ContentType$public$getter$604() != TSBPKCS7ContentType.ctSignedData)
			{
				throw rethrow(new EElCertStorageError("No signed data found"));
			}
			// The write lock is held only while certificates are added and is released in finally.
			// The outer finally frees Mes, also after the throw above.
			FSharedResource.WaitToWrite();
			try 
			{
				for (int stop_ = Mes.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316().GetCount() - 1, i_ = 0; i_ <= stop_; i_++)
				{
					i = i_;
					Add(Mes.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316().GetCertificates(i), true);
				}
				
			}
			finally
			{
				FSharedResource.Done();
			}
		}
	}
	
	finally
	{
		Object[] tempObj = tempVar;
		tempObj[0] = Mes;
		SBUtils.FreeAndNil(tempObj);
		Mes = (TElPKCS7Message) tempObj[0];
	}
	return result;
}

/**
 * Builds a version 1 signed-data message that receives every stored certificate through ExportTo,
 * and serializes it into Buffer. SaveToStreamPKCS7 relies on Size being set to the needed length
 * when the buffer is empty. The read lock is taken before the message is created and released in
 * finally.
 */
public final boolean SaveToBufferPKCS7(byte[] Buffer, TSBInteger Size)  {
		boolean result;
		Object[] tempVar = new Object[1];
		TElPKCS7Message Mes;
	SBUtils.CheckLicenseKey();
	FSharedResource.WaitToRead();
	Mes = new TElPKCS7Message();
	Mes.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctSignedData);
	try 
	{
		Mes.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Version$public$setter$307(1);
		ExportTo(Mes.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316());
		result = Mes.SaveToBuffer(Buffer, Size);
	}
	finally
	{
		FSharedResource.Done();
		Object[] tempObj = tempVar;
		tempObj[0] = Mes;
		SBUtils.FreeAndNil(tempObj);
		Mes = (TElPKCS7Message) tempObj[0];
	}
	return result;
}

/**
 * Reads the stream with SBUtils.StreamToBuffer and parses the bytes as LoadFromBufferPKCS7 does.
 */
public final int LoadFromStreamPKCS7(InputStream Stream, int Count)  {
		int result;
		byte[] Buf;
	Buf = new byte[0];
	Buf = SBUtils.StreamToBuffer(Stream, Count);
	result = LoadFromBufferPKCS7(Buf);
	return result;
}

/**
 * The first call's result is ignored; that call only fills Sz, which sizes Buf for the second
 * call. Only a successful second call writes Sz bytes to Stream.
 */
public final boolean SaveToStreamPKCS7(OutputStream Stream) throws IOException 
{
		boolean result;
		TSBInteger Sz;
		byte[] Buf;
	Sz = new TSBInteger();
	Buf = new byte[0];
	TSBInteger.assign(0).fpcDeepCopy(Sz);
	Buf = new byte[0];
	SaveToBufferPKCS7(Buf, Sz);
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
	result = SaveToBufferPKCS7(Buf, Sz);
	if (result)
	{
		Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
	}
	return result;
}

/**
 * Loads a Java key store. Trusted-certificate entries are added as they are. Each key entry with a
 * non-empty chain adds its first certificate with the decrypted private key, then the rest of its
 * chain. The first key password tried is the store password, and after that the handler is asked
 * for each alias. Returns false when any key could not be decrypted or loaded, but those
 * certificates are still added.
 */
public final boolean LoadFromBufferJKS(byte[] Buffer, String Pass, TElJKSPasswordEvent event)  {
		boolean Succ;
		int Buf_Pos;
		boolean result;
		TSBString KeyPass;
		TSBString Alias;
		TElJKSPasswordEvent OnPasswordNeeded;
		Object[] tempVar = new Object[1];
		TElJKS JKS;
		int Size;
		byte[] Key;
		int i;
		int j;
		int status;
		boolean keyLoaded;
		TElX509Certificate Cert;
	
		OnPasswordNeeded = new TElJKSPasswordEvent();
		KeyPass = new TSBString();
		Alias = new TSBString();
		Key = new byte[0];
	SBUtils.CheckLicenseKey();
	event.fpcDeepCopy(OnPasswordNeeded);
	result = true;
	JKS = new TElJKS();
	try 
	{
		Buf_Pos = 0;
		Size = Buffer != null ? Buffer.length : 0;
		int[] posCell = new int[1];
		posCell[0] = Buf_Pos;
		status = JKS.LoadFromBuffer(Buffer, Size, posCell, Pass);
		Buf_Pos = posCell[0];
		// Status 0 means the store parsed. Key entries whose chain is empty are skipped entirely.
		if (status == 0)
		{
			for (int stop = JKS.getEntriesCount() - 1, i_ = 0; i_ <= stop; i_++)
			{
				i = i_;
				if (!JKS.GetIsPrivateKey(i))
				{
					Add(JKS.GetTrustedCertificate(i), true);
				}
				else
				{
					if (JKS.GetChainCount(i) > 0)
					{
						Cert = JKS.GetKeyCertificate(i, 0);
						TSBString.assign(JKS.GetAlias(i)).fpcDeepCopy(Alias);
						Succ = true;
						TSBString.assign(Pass).fpcDeepCopy(KeyPass);
						// Keep asking for a key password until the key opens or the handler gives up
						while (true)
						{
							byte[][] keyCell = new byte[1][];
							system.fpc_initialize_array_dynarr(keyCell, 0);
							byte[][] keyRef = keyCell;
							keyRef[0] = Key;
							keyLoaded = JKS.GetPrivateKey(i, TSBString.assign(KeyPass), keyRef);
							Key = keyRef[0];
							if (keyLoaded)
							{
								break;
							}
							// KeyPass is cleared before the handler runs, so a handler that
							// returns true without setting it makes the next attempt use an empty
							// password. With no handler (null code), the first failure ends the
							// loop.
							TSBString.assign("").fpcDeepCopy(KeyPass);
							if (OnPasswordNeeded.method.code == null || !OnPasswordNeeded.invoke(TSBString.assign(Alias), KeyPass))
							{
								Succ = false;
								break;
							}
						}
						if (!Succ)
						{
							result = false;
						}
						else
						{
							try 
							{
								Cert.LoadKeyFromBuffer(Key);
							}
							catch(Throwable __e__) 
							{
								result = false;
							}
						}
						Add(Cert, true);
						// Starts at 1 because chain position 0 was added above with its key.
						for (int stop__ = JKS.GetChainCount(i) - 1, j_ = 1; j_ <= stop__; j_++)
						{
							j = j_;
							Add(JKS.GetKeyCertificate(i, j), true);
						}
					}
				}
			}
		}
	}
	finally
	{
		Object[] tempObj = tempVar;
		tempObj[0] = JKS;
		SBUtils.FreeAndNil(tempObj);
		JKS = (TElJKS) tempObj[0];
	}
	return result;
}

/**
 * Appends Cert to Chain as its next link, whether or not it issued the previous one (the chain
 * keeps a clone).
 */
protected final void AddToChain(TElX509CertificateChain Chain, TElX509Certificate Cert)  {
	Chain.DoAdd(Cert);
}

/**
 * Passes a fresh alias event bound to nothing. If it has no code, aliases come from the "alias"
 * plus counter fallback.
 */
public final boolean SaveToBufferJKS(byte[] Buffer, String Pass, TSBInteger Size)  {
		boolean result;
	result = SaveToBufferJKSEx(Buffer, Pass, Size, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent());
	return result;
}

/**
 * Writes every stored certificate into a new Java key store. Certificates without a private key
 * become trusted entries. The others become key entries whose key is saved from the certificate
 * and protected with Pass. If Buffer is empty or Size is below the encoded size, Size is set to
 * that size and false is returned; otherwise Size becomes the number of bytes written.
 */
public final boolean SaveToBufferJKSEx(byte[] Buffer, String Pass, TSBInteger Size, TElJKSAliasNeededEvent event)  {
		$SBCustomCertStorage$$_fpc_nestedvars$173 nestedVars = new $SBCustomCertStorage$$_fpc_nestedvars$173();
		byte[] Key;
		boolean result;
		Object[] tempVar = new Object[1];
		TElJKS JKS;
		int Index;
		TElJKSAliasNeededEvent OnAliasNeeded;
		int status;
		int i;
		
	OnAliasNeeded = new TElJKSAliasNeededEvent();
	Key = new byte[0];
	event.fpcDeepCopy(OnAliasNeeded);
	event.fpcDeepCopy(nestedVars.OnAliasNeeded);
	SBUtils.CheckLicenseKey();
	// The alias counter, shared with GetSubsequentAlias through nestedVars, restarts at 1 on each
	// call and grows once per entry.
	nestedVars.CurrAliasIndex = 1;
	JKS = new TElJKS();
	try 
	{
		for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
		{
			i = i_;
			if (!GetCertificates(i).GetPrivateKeyExists())
			{
				Index = JKS.AddTrustedCertificate(GetCertificates(i));
				// The add methods return a value one above the entry position, hence Index - 1
				// here and for AddKeyCertificate.
				JKS.SetAlias(Index - 1, $SaveToBufferJKSEx$525$GetSubsequentAlias(nestedVars, GetCertificates(i)));
			}
			else
			{
				Key = new byte[0];
				TElX509Certificate certificate = GetCertificates(i);
				byte[][] keyCell = new byte[1][];
				system.fpc_initialize_array_dynarr(keyCell, 0);
				byte[][] keyRef = keyCell;
				certificate.SaveKeyToBuffer(keyRef);
				Key = keyRef[0];
				Index = JKS.AddPrivateKey(Pass, Key);
				JKS.AddKeyCertificate(Index - 1, GetCertificates(i));
				JKS.SetAlias(Index - 1, $SaveToBufferJKSEx$525$GetSubsequentAlias(nestedVars, GetCertificates(i)));
			}
		}
		
		if ((Buffer != null ? Buffer.length : 0) == 0 || TSBInteger.lower(Size, JKS.GetSaveBufferSize()))
		{
			TSBInteger.assign(JKS.GetSaveBufferSize()).fpcDeepCopy(Size);
			result = false;
			status = 2;
		}
		else
		{
			Index = 0;
			byte[][] keyCell = new byte[1][];
			system.fpc_initialize_array_dynarr(keyCell, 0);
			byte[][] keyRef = keyCell;
			keyRef[0] = Buffer;
			int assign = TSBInteger.assign(Size);
			int[] posCell = new int[1];
			posCell[0] = Index;
			// Writing starts at offset 0, so the end position returned in posCell is the byte
			// count stored in Size.
			status = JKS.SaveToBuffer(keyRef, assign, posCell, Pass);
			Buffer = keyRef[0];
			Index = posCell[0];
			if (status != 0)
			{
				result = false;
			}
			else
			{
				TSBInteger.assign(Index).fpcDeepCopy(Size);
				result = true;
			}
		}
		
		}
	
	finally
	{
		Object[] tempObj = tempVar;
		tempObj[0] = JKS;
		SBUtils.FreeAndNil(tempObj);
		JKS = (TElJKS) tempObj[0];
	}
	return result;
}

/**
 * Asks the bound handler for an alias and uses its text when the handler returns true; otherwise
 * the alias is "alias" followed by the counter. The counter grows for every entry either way. With
 * a handler that succeeds only on the first of three entries, the other two are named "alias2" and
 * "alias3".
 */
public static final String $SaveToBufferJKSEx$525$GetSubsequentAlias($SBCustomCertStorage$$_fpc_nestedvars$173 parent, TElX509Certificate Cert) {
		String result;
		TSBString TS;
	boolean B;
	TS = new TSBString();
	result = "";
	B = false;
	if (parent.OnAliasNeeded.method.code != null)
	{
		B = parent.OnAliasNeeded.invoke(Cert, TS);
		result = TSBString.assign(TS);
	}
	if (!B)
	{
		String[] sCell = new String[1];
		system.fpc_initialize_array_unicodestring(sCell, 0);
		String[] sRef = sCell;
		sRef[0] = result;
		system.fpc_unicodestr_concat(sRef, "alias", SBStrUtils.IntToStr(parent.CurrAliasIndex));
		result = sRef[0];
	}
	parent.CurrAliasIndex++;
	return result;
}

/**
 * Reads the stream into a buffer and passes it, with a copy of the handler, to LoadFromBufferJKS.
 */
public final boolean LoadFromStreamJKS(InputStream Stream, String Pass, int Count, TElJKSPasswordEvent event)  {
		boolean result;
		byte[] Buf;
		TElJKSPasswordEvent OnPasswordNeeded;
	OnPasswordNeeded = new TElJKSPasswordEvent();
	event.fpcDeepCopy(OnPasswordNeeded);
	Buf = new byte[0];
	Buf = SBUtils.StreamToBuffer(Stream, Count);
	result = LoadFromBufferJKS(Buf, Pass, OnPasswordNeeded);
	return result;
}

public final boolean SaveToStreamJKS(OutputStream Stream, String Pass) throws IOException 
{
		boolean result;
	result = SaveToStreamJKSEx(Stream, Pass, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent());
	return result;
}

public final boolean SaveToStreamJKSEx(OutputStream Stream, String Pass, TElJKSAliasNeededEvent event) throws IOException 
{
		boolean result;
		TSBInteger Sz;
		TElJKSAliasNeededEvent OnAliasNeeded;
		byte[] Buf;
	Sz = new TSBInteger();
	OnAliasNeeded = new TElJKSAliasNeededEvent();
	event.fpcDeepCopy(OnAliasNeeded);
	Buf = new byte[0];
	TSBInteger.assign(0).fpcDeepCopy(Sz);
	Buf = new byte[0];
	// The two classes give the parameter list used to bind the event by name to
	// AliasNeededInt(TElX509Certificate, TSBString).
	Class[] classes = new Class[2];
		Class[] classesRef = classes;
	classesRef[0] = TElX509Certificate.class;
	classesRef[1] = TSBString.class;
	// This sizing pass names every entry through AliasNeededInt, which gives each certificate its
	// own 64-character alias. The second pass uses the caller's handler in a buffer of the size
	// measured here, and sets Sz to the bytes it wrote.
	SaveToBufferJKSEx(Buf, Pass, Sz, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent(this,"AliasNeededInt", classes));
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
	result = SaveToBufferJKSEx(Buf, Pass, Sz, OnAliasNeeded);
	if (result)
	{
		// Only Sz bytes are written, the length the second pass reported.
		Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
	}
	return result;
}

/**
 * Loads a PKCS#12 message with Password. When the loader returns 0, each certificate it holds is
 * added with private keys. The loader's code is returned unchanged, and Msg is freed afterwards.
 */
public final int LoadFromBufferPFX(byte[] Buffer, String Password)  {
		int result;
		Object[] tempVar = new Object[1];
		TElPKCS12Message Msg;
		int i;
	SBUtils.CheckLicenseKey();
	Msg = new TElPKCS12Message();
	if (FCryptoProviderManager != null)
	{
		Msg.SetCryptoProviderManager(FCryptoProviderManager);
	}
	Msg.SetPassword(Password);
	result = Msg.LoadFromBuffer(Buffer);
	if (result == 0)
	{
		for (int stop = Msg.GetCertificates().GetCount() - 1, i_ = 0; i_ <= stop; i_++)
		{
			i = i_;
			Add(Msg.GetCertificates().GetCertificates(i), true);
		}
	}
	Object[] tempObj = tempVar;
	tempObj[0] = Msg;
	SBUtils.FreeAndNil(tempObj);
	Msg = (TElPKCS12Message) tempObj[0];
	return result;
}

/**
 * Uses 2048 iterations and the given algorithm identifiers, and adds every stored certificate with
 * keys. Returns the message writer's code, where 0 means success. SaveToStreamPFX relies on Size
 * being set by a first call with an empty buffer.
 */
public final int SaveToBufferPFX(byte[] Buffer, TSBInteger Size, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm)  {
		int result;
		Object[] tempVar = new Object[1];
		TElPKCS12Message Msg;
		int i;
	SBUtils.CheckLicenseKey();
	Msg = new TElPKCS12Message();
	Msg.SetPassword(Password);
	Msg.SetKeyEncryptionAlgorithm(KeyEncryptionAlgorithm);
	Msg.SetCertEncryptionAlgorithm(CertEncryptionAlgorithm);
	Msg.SetIterations(2048);
	for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
	{
		i = i_;
		Msg.GetCertificates().Add(GetCertificates(i), true);
	}
	result = Msg.SaveToBuffer(Buffer, Size);
	Object[] tempObj = tempVar;
	tempObj[0] = Msg;
	SBUtils.FreeAndNil(tempObj);
	Msg = (TElPKCS12Message) tempObj[0];
	return result;
}

/**
 * Works through a temporary buffer of the incoming Size. On success it copies Size bytes into
 * Buffer from StartIndex, so Buffer needs room for StartIndex plus Size bytes. It uses the same
 * fixed algorithm identifiers as SaveToStreamPFX(Stream, Password).
 */
public final int SaveToBufferPFX(byte[] Buffer, int StartIndex, TSBInteger Size, String Password)  {
		int result;
		byte[] Buf;
	Buf = new byte[0];
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
	result = SaveToBufferPFX(Buf, Size, Password, 29187, 29189);
	if (result == 0)
	{
		SBUtils.Move(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Size));
	}
	return result;
}

public final int LoadFromStreamPFX(InputStream Stream, String Password, int Count)  {
		int result;
		byte[] Buf;
	Buf = new byte[0];
	Buf = SBUtils.StreamToBuffer(Stream, Count);
	result = LoadFromBufferPFX(Buf, Password);
	return result;
}

/**
 * Same two-pass pattern: the first call only fills Sz, and Sz bytes are written only when the
 * second call returns 0.
 */
public final int SaveToStreamPFX(OutputStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws IOException 
{
		int result;
		TSBInteger Sz;
		byte[] Buf;
	Sz = new TSBInteger();
	Buf = new byte[0];
	TSBInteger.assign(0).fpcDeepCopy(Sz);
	Buf = new byte[0];
	SaveToBufferPFX(Buf, Sz, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
	result = SaveToBufferPFX(Buf, Sz, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
	if (result == 0)
	{
		Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
	}
	return result;
}

public final int SaveToStreamPFX(OutputStream Stream, String Password) throws IOException 
{
		int result;
	result = SaveToStreamPFX(Stream, Password, 29187, 29189);
	return result;
}

/**
 * Reads a PkiPath. The buffer must parse as exactly one ASN.1 element, a constructed SEQUENCE (tag
 * 0x30), whose children are re-encoded one by one and loaded as certificates. A failure inside the
 * loop returns false, but certificates added before it stay in storage.
 */
public final boolean LoadFromBufferPkiPath(byte[] Buffer)  {
		int Index;
		TElX509Certificate Cert;
		TElASN1ConstrainedTag STag;
		boolean result;
		Object[] tempVar = new Object[1];
		TElASN1ConstrainedTag Tag;
		TSBInteger Sz;
		byte[] Buf;
	Sz = new TSBInteger();
	Buf = new byte[0];
	result = false;
	Tag = new TElASN1ConstrainedTag();
	try 
	{
		result = Tag.LoadFromBuffer(Buffer);
		if (!(result && Tag.GetCount() == 1))
		{
			result = false;
			return result;
		}
		if (!Tag.GetField(0).CheckType((byte) 48, true))
		{
			result = false;
			return result;
		}
		Tag = (TElASN1ConstrainedTag) Tag.GetField(0);
		for (int stop = Tag.GetCount() - 1, Index_ = 0; Index_ <= stop; Index_++)
		{
			Index = Index_;
			STag = (TElASN1ConstrainedTag) Tag.GetField(Index);
			TSBInteger.assign(0).fpcDeepCopy(Sz);
			Buf = new byte[0];
			STag.SaveToBuffer(Buf, Sz);
			// Two passes again: SaveToBuffer with an empty buffer sets Sz, and the buffer is sized
			// to it. After the real write, the buffer is trimmed to the length Sz then reports.
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
			result = STag.SaveToBuffer(Buf, Sz);
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
			if (!result)
			{
				result = false;
				return result;
			}
			// This certificate object is freed as soon as Add returns.
			Cert = new TElX509Certificate(null);
			try 
			{
				Cert.LoadFromBuffer(Buf);
				Add(Cert, true);
			}
			finally
			{
				Object[] tempObj = tempVar;
				tempObj[0] = Cert;
				SBUtils.FreeAndNil(tempObj);
				Cert = (TElX509Certificate) tempObj[0];
			}
		}
		
		result = true;
	}
	
	finally
	{
		Object[] tempObj = tempVar;
		tempObj[0] = Tag;
		SBUtils.FreeAndNil(tempObj);
		Tag = (TElASN1ConstrainedTag) tempObj[0];
	}
	return result;
}

/**
 * Wraps every stored certificate's DER bytes, in storage order, as children of one SEQUENCE and
 * writes it into Buffer at StartIndex. WriteHeader false makes each child emit only its content,
 * which is already a complete encoded certificate.
 */
public final boolean SaveToBufferPkiPath(byte[] Buffer, int StartIndex, TSBInteger Size)  {
		int Index;
		TElX509Certificate Cert;
		boolean result;
		Object[] tempVar = new Object[1];
		TElASN1ConstrainedTag Tag;
		TSBInteger Sz;
		byte[] Buf;
		TElASN1SimpleTag STag;
		
	Sz = new TSBInteger();
	Buf = new byte[0];
	result = false;
	Tag = new TElASN1ConstrainedTag();
	Tag.setTagId((byte) 48);
	try 
	{
		for (int stop = GetCount() - 1, Index_ = 0; Index_ <= stop; Index_++)
		{
			Index = Index_;
			Cert = GetCertificates(Index);
			STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
			STag.setWriteHeader(false);
			STag.SetContent(Cert.getCertificateBinary());
		}
		result = Tag.SaveToBuffer(Buffer, StartIndex, Size);
	}
	finally
	{
		Object[] tempObj = tempVar;
		tempObj[0] = Tag;
		SBUtils.FreeAndNil(tempObj);
		Tag = (TElASN1ConstrainedTag) tempObj[0];
	}
	return result;
}

public final boolean LoadFromStreamPkiPath(InputStream Stream, int Count)  {
		boolean result;
		byte[] Buf;
		int Offset;
	Buf = new byte[0];
	Offset = 0;
	Buf = SBUtils.StreamToBuffer(Stream, Count);
	result = LoadFromBufferPkiPath(Buf);
	return result;
}

/**
 * Two-pass save from offset 0. Sz bytes are written only on success.
 */
public final boolean SaveToStreamPkiPath(OutputStream Stream) throws IOException 
{
		boolean result;
		TSBInteger Sz;
		byte[] Buf;
	Sz = new TSBInteger();
	Buf = new byte[0];
	TSBInteger.assign(0).fpcDeepCopy(Sz);
	Buf = new byte[0];
	SaveToBufferPkiPath(Buf, 0, Sz);
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
	result = SaveToBufferPkiPath(Buf, 0, Sz);
	if (result)
	{
		Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
	}
	return result;
}

public final TElX509CertificateChain BuildChain(TElX509Certificate Certificate)  {
		TElX509CertificateChain result;
	ArrayList Lst;
		Object[] tempVar = new Object[1];
		TElX509Certificate Cert;
		TElCertificateLookup Lookup;
		int Idx;
		TElX509Certificate PrevCert;
	Cert = Certificate;
	result = new TElX509CertificateChain(null);
	if (Cert != null)
	{
		Lst = new ArrayList();
		try 
		{
			PrevCert = Cert;
			AddToChain(result, Cert);
			Lst.Add(Cert);
			Lookup = new TElCertificateLookup(null);
			try 
			{
				Lookup.GetSubjectRDN().Assign(Cert.TElX509Certificate$IssuerRDN$public$getter$408());
				Lookup.SetCriteria(2);
				Lookup.SetOptions((short) 3);
				Idx = FindFirst(Lookup);
				while (Idx != -1)
				{
					Cert = GetCertificates(Idx);
					// Lst holds the certificates already in the chain, so a repeat ends the walk
					// instead of cycling.
					if (Lst.indexOf(Cert) >= 0)
					{
						break;
					}
					if (PrevCert != Cert)
					{
						AddToChain(result, Cert);
						Lst.Add(Cert);
					}
					PrevCert = Cert;
					Lookup.GetSubjectRDN().Assign(Cert.TElX509Certificate$IssuerRDN$public$getter$408());
					Idx = FindFirst(Lookup);
				}
			}
			finally
			{
				Lookup.Free();
			}
		}
		finally
		{
			Object[] tempObj = tempVar;
			tempObj[0] = Lst;
			SBUtils.FreeAndNil(tempObj);
			Lst = (ArrayList) tempObj[0];
		}
	}
	return result;
}

/**
 * A ChainIndex past the last chain returns null. Otherwise the chain starts at the certificate
 * GetChain names.
 */
public final TElX509CertificateChain BuildChain(int ChainIndex)  {
		TElX509CertificateChain result;
	if (GetChainCount() - 1 >= ChainIndex)
	{
		result = BuildChain(GetCertificates(GetChain(ChainIndex)));
	}
	else
	{
		result = null;
	}
	return result;
}

/**
 * Returns the first index whose DER bytes equal Certificate's, or -1. Matching is by content, not
 * object identity.
 */
public int IndexOf(TElX509Certificate Certificate) 
{
	int result;
	SBUtils.CheckLicenseKey();
	for (int stop = GetCount() - 1, i = 0; i <= stop; i++)
	{
		if (SBUtils.CompareMem(GetCertificates(i).getCertificateBinary(), Certificate.getCertificateBinary()))
		{
			result = i;
			return result;
		}
	}
	
	result = -1;
	return result;
}

public final boolean IsPresent(TElX509Certificate Certificate) 
{
	boolean result;
	if (IndexOf(Certificate) < 0)
	{
		result = false;
	}
	else
	{
		result = true;
	}
	return result;
}

/**
 * Removes from the front until GetCount reaches 0, then marks chains stale.
 */
public void Clear() 
{
	while (GetCount() > 0)
	{
		Remove(0);
	}
	FRebuildChains = true;
}

/**
 * Hashes every stored certificate's DER on each call and returns the first index whose SHA-1
 * equals Digest, or -1.
 */
public final int FindByHashSHA1(TMessageDigest160 Digest)  {
			int i;
		int result;
		TElX509Certificate Cert;
		TMessageDigest160 M160;
	M160 = new TMessageDigest160();
	SBUtils.CheckLicenseKey();
	result = -1;
	for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
	{
		i = i_;
		Cert = GetCertificates(i);
		SBSHA.HashSHA1(Cert.getCertificateBinary(), Cert.getCertificateBinary() != null ? Cert.getCertificateBinary().length : 0).fpcDeepCopy(M160);
		if (SBUtils.CompareMD160(M160, Digest))
		{
			result = i;
			return result;
		}
	}
	
	return result;
}

/**
 * Works as FindByHashSHA1 does, with MD5 digests.
 */
public final int FindByHashMD5(TMessageDigest128 Digest)  {
			int i;
		int result;
		TElX509Certificate Cert;
		TMessageDigest128 M128;
	M128 = new TMessageDigest128();
	SBUtils.CheckLicenseKey();
	result = -1;
	for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
	{
		i = i_;
		Cert = GetCertificates(i);
		SBMD.HashMD5(Cert.getCertificateBinary(), Cert.getCertificateBinary() != null ? Cert.getCertificateBinary().length : 0).fpcDeepCopy(M128);
		if (SBUtils.CompareMD128(M128, Digest))
		{
			result = i;
			return result;
		}
	}
	
	return result;
}

/**
 * Returns the first stored certificate that passes IsIssuerCertificate for Certificate and whose
 * MD5 differs from Certificate's. The certificate itself, or a byte-identical copy, is therefore
 * skipped, and a self-signed certificate with no other matching issuer gives -1. No signature is
 * checked.
 */
public int GetIssuerCertificate(TElX509Certificate Certificate) 
{
	int result;
		int i;
		TName name;
		TElX509Certificate Cand;
		TMessageDigest128 Dgst1;
		TMessageDigest128 Dgst2;
		String S;
	Dgst1 = new TMessageDigest128();
	Dgst2 = new TMessageDigest128();
	S = "";
	SBUtils.CheckLicenseKey();
	result = -1;
	for (int stop = GetCount() - 1, i_ = 0; i_ <= stop; i_++)
	{
		i = i_;
		Cand = GetCertificates(i);
		name = new TName();
		Cand.TElX509Certificate$SubjectName$public$getter$405().fpcDeepCopy(name);
		S = name.CommonName;
		if (IsIssuerCertificate(Certificate, Cand))
		{
			Certificate.GetHashMD5().fpcDeepCopy(Dgst1);
			Cand.GetHashMD5().fpcDeepCopy(Dgst2);
			if (SBUtils.CompareMD128(Dgst1, Dgst2))
			{
				continue;
			}
			result = i;
			return result;
		}
	}
	
	return result;
}

/**
 * Returns false here. IsReadOnly calls the method of this name on the class it is given.
 */
public static boolean IsReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> c) {
	boolean result = false;
	return result;
}

/**
 * Resets the lookup's last index to -1 so the search starts over. FindNext then continues from
 * wherever the lookup stopped, and BuildChain treats -1 as no match.
 */
public final int FindFirst(TElCertificateLookup Lookup)  {
		int result;
	Lookup.FLastIndex = -1;
	result = FindNext(Lookup);
	return result;
}

public final int FindNext(TElCertificateLookup Lookup)  {
		int result;
	result = Lookup.FindNext(this);
	return result;
}

public void ImportFrom(TElX509CertificateChain Chain)  {
	ImportFrom(Chain, true);
}

/**
 * Adds the chain's certificates that Contains does not find, skipping position 0 when
 * ImportEndEntity is false. In a chain from BuildChain, position 0 is the certificate the walk
 * started from.
 */
public void ImportFrom(TElX509CertificateChain Chain, boolean ImportEndEntity)  {
	int start;
	if (!ImportEndEntity)
	{
		start = 1;
	}
	else
	{
		start = 0;
	}
	for (int stop = Chain.GetCount() - 1, i = start; i <= stop; i++)
	{
		if (!Contains(Chain.GetCertificate(i)))
		{
			Add(Chain.GetCertificate(i), true);
		}
	}
	
}

/**
 * Takes the shared read lock for a caller that scans the storage itself. Each call needs a
 * matching EndRead.
 */
public final void BeginRead()  {
	FSharedResource.WaitToRead();
}

/**
 * Finds a candidate by SHA-1 and confirms it with Equals. Only the first hash match is compared.
 */
public final boolean Contains(TElX509Certificate Certificate)  {
		boolean result;
			int idx;
	result = false;
	idx = FindByHashSHA1(Certificate.GetHashSHA1());
	if (idx != -1)
	{
		result = Certificate.Equals(GetCertificates(idx));
	}
	return result;
}

public final void EndRead()  {
	FSharedResource.Done();
}

public final TElCertificateRevocationList getCRL()
{
return 
  FCRL
;
}

public final TElCustomCryptoProviderManager getCryptoProviderManager()
{
return 
  FCryptoProviderManager
;
}

public final short getOptions()
{
return 
  FOptions
;
}

public final void setOptions(short __fpc_newval__)
{
FOptions = __fpc_newval__;
}
/**
 * Capitalised forms that forward to the property accessors above.
 */
public final TElCertificateRevocationList GetCRL(){return getCRL();}
public final TElCustomCryptoProviderManager GetCryptoProviderManager(){return getCryptoProviderManager();}
public final short GetOptions(){return getOptions();}
public final void SetOptions(short Value){setOptions(Value);}

static {
PEM_BEGIN_LINE = "-----BEGIN CERTIFICATE-----";
PEM_END_LINE = "-----END CERTIFICATE-----";
}

/**
 * Binds a proc-var by name to IsReadOnly__fpcvirtualclassmethod__ on class c, invokes it and
 * returns its Boolean result.
 */
public static boolean IsReadOnly(Class<? extends TElCustomCertStorage> c) {
IsReadOnlyProcVar pv = new IsReadOnlyProcVar();
((IsReadOnlyProcVar) new IsReadOnlyProcVar(c,"IsReadOnly__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
boolean result = pv.invoke();
return result;
}

private static final class IsReadOnlyProcVar extends org.freepascal.rtl.FpcBaseProcVarType {
public IsReadOnlyProcVar(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
public IsReadOnlyProcVar(org.freepascal.rtl.TMethod meth) { super(meth); }
public IsReadOnlyProcVar() { super(); }

/**
 * The reflective call returns a boxed Boolean, which is unboxed here.
 */
public final boolean invoke() {
Object[] args = new Object[0]; Object[] argsRef = args;
boolean result = (Boolean) super.invokeObjectFunc(args);
return result;
}
}

// Throws a checked exception without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
// T is erased, so the cast is not checked at run time and the original throwable propagates. The
// RuntimeException return type lets callers write "throw rethrow(...)" so the compiler sees that
// branch end.
throw (T) thrown;
}

/**
 * Empty; the static block below calls it once when the class initialises.
 */
public static void fpc_init_typed_consts_helper()
{
}

static {
fpc_init_typed_consts_helper();
}
}
