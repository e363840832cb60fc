/*
 * Holds the parts of a PKCS#7 signed-data message: version, content type, signers, memory stores
 * for certificates and CRLs, and content kept as an ordered list of ASN.1 data sources. Content
 * can be set as one buffer, added part by part from bytes, buffer slices or cloned sources, and
 * read back as one joined buffer. To save, the owner message fills an ASN.1 tag tree, and the
 * first node of that tree is written to a buffer or stream. Parts are owned by their list and
 * freed when cleared or destroyed. The public SBPKCS7-prefixed methods forward to the
 * package-level accessors.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7SignedData extends TObject
{
	int FVersion;
	ArrayList FSignerList;
	TElMemoryCertStorage FCertStorage;
	TElMemoryCRLStorage FCRLStorage;
	/**
	 * Owner message whose SaveSignedData fills the tree the save methods write; both save methods
	 * call it without a check, so it must be set before saving.
	 */
	TElPKCS7Message FOwner;
	byte[] FEncodedCertificates;
	byte[] FEncodedCRLs;
	byte[] FEnvelopedContentPrefix;
	byte[] FEnvelopedContentPostfix;
	byte[] FContentType;
	/**
	 * Ordered list of owned data sources; GetContent joins them in list order and
	 * ClearContentParts frees each one.
	 */
	ArrayList FContentParts;

	final int AddContentPart(TElASN1DataSource DataSource)
	{
		// The caller's source is cloned into a new one, so the caller keeps ownership of
		// DataSource and the list owns only the copy.
		TElASN1DataSource DS = new TElASN1DataSource();
		DataSource.Clone(DS);
		int result = this.FContentParts.Add(DS);
		return result;
	} // AddContentPart()

	final int AddContentPart(byte[] Data)
	{
		TElASN1DataSource DS = new TElASN1DataSource();
		DS.Init(Data);
		int result = this.FContentParts.Add(DS);
		return result;
	} // AddContentPart()

	final int AddContentPart(byte[] Buffer, int StartIndex, int Size)
	{
		TElASN1DataSource DS = new TElASN1DataSource();
		// The part covers Size bytes of Buffer from StartIndex; the result is what the list's Add
		// gives for the new part.
		DS.Init(Buffer, StartIndex, Size);
		int result = this.FContentParts.Add(DS);
		return result;
	} // AddContentPart()

	final int GetSignerCount()
	{
		int result;
		result = this.FSignerList.GetCount();
		return result;
	} // GetSignerCount()

	final int GetContentPartCount()
	{
		int result;
		result = this.FContentParts.GetCount();
		return result;
	} // GetContentPartCount()

	final byte[] GetContent()
	{
		byte[] result = new byte[0];
		result = SBUtils.EmptyBuffer();
		int i = 0;
		// Joins every part in list order; for example, parts holding AB and CD give ABCD, and with
		// no parts the result stays the empty buffer.
		for (int i0 = 0, stop = this.GetContentPartCount() - 1; i0 <= stop; i0++)
		{
			i = i0;
			result = SBUtils.SBConcatBuffers(result, this.GetContentPart(i).ToBuffer());
		}
		return result;
	} // GetContent()

	final void SetContent(byte[] Value)
	{
		// Clearing first frees the old parts, so afterwards the content is exactly one part
		// holding Value.
		this.ClearContentParts();
		this.AddContentPart(Value);
	} // SetContent()

	final TElASN1DataSource GetDataSource()
	{
		TElASN1DataSource result;
		// With no parts, an empty source is added first, so index 0 exists and callers always get
		// a source to fill.
		if (this.GetContentPartCount() == 0)
			this.FContentParts.Add(new TElASN1DataSource());
		result = this.GetContentPart(0);
		return result;
	} // GetDataSource()

	final TElPKCS7Signer GetSigner(int Index)
	{
		TElPKCS7Signer result;
		// No bounds check here, unlike RemoveSigner; the index must be valid for the list.
		result = (TElPKCS7Signer) this.FSignerList.GetElementByIndex(Index);
		return result;
	} // GetSigner()

	final TElASN1DataSource GetContentPart(int Index)
	{
		TElASN1DataSource result;
		result = (TElASN1DataSource) this.FContentParts.GetElementByIndex(Index);
		return result;
	} // GetContentPart()

	public TElPKCS7SignedData()
	{
		this.FCertStorage = new TElMemoryCertStorage(null);
		this.FCRLStorage = new TElMemoryCRLStorage();
		this.FSignerList = new ArrayList();
		this.FContentParts = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// Parts are freed before the list that holds them is released.
		this.ClearContentParts();
		Object[] os = new Object[1];
		os[0] = this.FContentParts;
		SBUtils.FreeAndNil(os);
		this.FContentParts = (ArrayList) os[0];
		Object[] os1 = new Object[1];
		os1[0] = this.FCertStorage;
		SBUtils.FreeAndNil(os1);
		this.FCertStorage = (TElMemoryCertStorage) os1[0];
		Object[] os2 = new Object[1];
		os2[0] = this.FCRLStorage;
		SBUtils.FreeAndNil(os2);
		this.FCRLStorage = (TElMemoryCRLStorage) os2[0];
		// The signer list is emptied first and then released like the other members.
		this.FSignerList.clear();
		Object[] os3 = new Object[1];
		os3[0] = this.FSignerList;
		SBUtils.FreeAndNil(os3);
		this.FSignerList = (ArrayList) os3[0];
		super.Destroy();
	}

	public final int AddContentPart()
	{
		int result = this.FContentParts.Add(new TElASN1DataSource());
		return result;
	} // AddContentPart()

	public final void ClearContentParts()
	{
		int i;
		int stop = this.FContentParts.GetCount() - 1;
		i = 0;
		if (stop >= i)
		{
			// The counter starts one below zero so the pre-increment visits index 0 first; the
			// loop frees indices 0 to stop, and an empty list (stop = -1) skips it.
			i--;
			do
			{
				i++;
				((TElASN1DataSource) this.FContentParts.GetElementByIndex(i)).Free();
			} while (stop > i);
		}
		// Drops the references after freeing, so no freed source stays reachable through the list.
		this.FContentParts.clear();
	} // ClearContentParts()

	public final int AddSigner()
	{
		int result = this.FSignerList.Add(new TElPKCS7Signer());
		return result;
	} // AddSigner()

	public final boolean RemoveSigner(int Index)
	{
		boolean result;
		// An index not below the count removes nothing and returns false; for example, with one
		// signer index 1 returns false.
		if (this.FSignerList.GetCount() <= Index)
			result = false;
		else
		{
			this.FSignerList.RemoveAt(Index);
			result = true;
		}
		return result;
	} // RemoveSigner()

	public final boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size)
	{
		byte[] Buf = new byte[0];
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		boolean result = false;
		try
		{
			// The owner fills the tag tree; an empty tree returns false and writes nothing.
			this.FOwner.SaveSignedData(Tag);
			if (Tag.SBASN1Tree$$157GetCount$public() <= 0)
				return result;
			// Size[0] comes in as the capacity, and a work buffer of that length receives the
			// encoding.
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size[0]], false, true);
			TElASN1CustomTag tag = Tag.GetField(0);
			byte[][] bufs = new byte[1][];
			system.fpc_initialize_array_dynarr(bufs, 0);
			byte[][] bufs0 = bufs;
			bufs0[0] = Buf;
			int[] ints = new int[1];
			ints[0] = Size[0];
			// The tag writes into the work buffer and sets ints[0], which is copied back to
			// Size[0] even when saving fails.
			boolean saved = tag.SaveToBuffer(bufs0, ints);
			Buf = bufs0[0];
			Size[0] = ints[0];
			result = saved;
			if (!result)
				return result;
			// Only on success are Size[0] bytes copied into Buffer[0] from StartIndex, so
			// Buffer[0] needs at least StartIndex plus Size[0] bytes.
			SBUtils.Move(Buf, 0, Buffer[0], StartIndex, Size[0]);
		}
		finally
		{
			// Runs on every exit, including the early returns, so the tag tree is freed once.
			Object[] os = new Object[1];
			os[0] = Tag;
			SBUtils.FreeAndNil(os);
			Tag = (TElASN1ConstrainedTag) os[0];
		}
		return result;
	} // SaveToBuffer()

	public final boolean SaveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		// Wraps the array and the size in one-element arrays to reuse the other overload; the
		// bytes land inside the caller's array, and the new size comes back through Size.Value.
		int Tmp = Size.Value;
		byte[][] bufs = new byte[1][];
		system.fpc_initialize_array_dynarr(bufs, 0);
		byte[][] bufs0 = bufs;
		bufs0[0] = Buffer;
		int[] ints = new int[1];
		ints[0] = Tmp;
		boolean result = this.SaveToBuffer(bufs0, StartIndex, ints);
		Buffer = bufs0[0];
		Tmp = ints[0];
		Size.Value = Tmp;
		return result;
	} // SaveToBuffer()

	public final void SaveToStream(TElStream Stream)
	{
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			this.FOwner.SaveSignedData(Tag);
			if (Tag.SBASN1Tree$$157GetCount$public() <= 0)
				return;
			// Only the first node of the tree is written; an empty tree leaves the stream
			// untouched.
			Tag.GetField(0).SaveToStream(Stream);
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = Tag;
			SBUtils.FreeAndNil(os);
			Tag = (TElASN1ConstrainedTag) os[0];
		}
	} // SaveToStream()

	public final int TElPKCS7SignedData$Version$public$getter$306()
	{
		int result = this.FVersion;
		return result;
	} // TElPKCS7SignedData$Version$public$getter$306()

	public final void TElPKCS7SignedData$Version$public$setter$307(int newValue)
	{
		this.FVersion = newValue;
	} // TElPKCS7SignedData$Version$public$setter$307()

	/**
	 * Public entry that forwards to GetSigner with the same unchecked index.
	 */
	public final TElPKCS7Signer SBPKCS7$$310GetSigner$public(int Index)
	{
		TElPKCS7Signer result = this.GetSigner(Index);
		return result;
	} // SBPKCS7$$310GetSigner$public()

	public final int SBPKCS7$$313GetSignerCount$public()
	{
		int result = this.GetSignerCount();
		return result;
	} // SBPKCS7$$313GetSignerCount$public()

	public final TElMemoryCertStorage TElPKCS7SignedData$Certificates$public$getter$316()
	{
		TElMemoryCertStorage result = this.FCertStorage;
		return result;
	} // TElPKCS7SignedData$Certificates$public$getter$316()

	public final TElMemoryCRLStorage TElPKCS7SignedData$CRLs$public$getter$319()
	{
		TElMemoryCRLStorage result = this.FCRLStorage;
		return result;
	} // TElPKCS7SignedData$CRLs$public$getter$319()

	public final byte[] SBPKCS7$$322GetContent$public()
	{
		byte[] result = new byte[0];
		result = this.GetContent();
		return result;
	} // SBPKCS7$$322GetContent$public()

	public final void SBPKCS7$$323SetContent$public(byte[] Value)
	{
		this.SetContent(Value);
	} // SBPKCS7$$323SetContent$public()

	public final byte[] TElPKCS7SignedData$ContentType$public$getter$326()
	{
		byte[] result = new byte[0];
		result = this.FContentType;
		return result;
	} // TElPKCS7SignedData$ContentType$public$getter$326()

	public final void TElPKCS7SignedData$ContentType$public$setter$327(byte[] newValue)
	{
		this.FContentType = newValue;
	} // TElPKCS7SignedData$ContentType$public$setter$327()

	public final TElASN1DataSource SBPKCS7$$330GetContentPart$public(int Index)
	{
		TElASN1DataSource result = this.GetContentPart(Index);
		return result;
	} // SBPKCS7$$330GetContentPart$public()

	public final int SBPKCS7$$333GetContentPartCount$public()
	{
		int result = this.GetContentPartCount();
		return result;
	} // SBPKCS7$$333GetContentPartCount$public()

	/**
	 * Forwards to GetDataSource, so calling it may add an empty first part.
	 */
	public final TElASN1DataSource SBPKCS7$$336GetDataSource$public()
	{
		TElASN1DataSource result = this.GetDataSource();
		return result;
	} // SBPKCS7$$336GetDataSource$public()

	public final byte[] TElPKCS7SignedData$EncodedCertificates$public$getter$339()
	{
		byte[] result = new byte[0];
		result = this.FEncodedCertificates;
		return result;
	} // TElPKCS7SignedData$EncodedCertificates$public$getter$339()

	public final byte[] TElPKCS7SignedData$EncodedCRLs$public$getter$342()
	{
		byte[] result = new byte[0];
		result = this.FEncodedCRLs;
		return result;
	} // TElPKCS7SignedData$EncodedCRLs$public$getter$342()

	/**
	 * Returns the stored array as is, or null if it was never assigned.
	 */
	public final byte[] TElPKCS7SignedData$EnvelopedContentPrefix$public$getter$345()
	{
		byte[] result = new byte[0];
		result = this.FEnvelopedContentPrefix;
		return result;
	} // TElPKCS7SignedData$EnvelopedContentPrefix$public$getter$345()

	public final byte[] TElPKCS7SignedData$EnvelopedContentPostfix$public$getter$348()
	{
		byte[] result = new byte[0];
		result = this.FEnvelopedContentPostfix;
		return result;
	} // TElPKCS7SignedData$EnvelopedContentPostfix$public$getter$348()

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	} // fpc_init_typed_consts_helper()

} // TElPKCS7SignedData
