package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Owns its recipients, content parts, both attribute lists and the originator certificate storage,
 * and Destroy frees all of them.
 */
public class TElPKCS7AuthenticatedData extends TObject
{
	int FVersion;
	TElCustomCertStorage FOriginatorCerts;
	byte[] FMacAlgorithm;
	byte[] FMacAlgorithmParams;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FContentType;
	ArrayList FContentParts;
	TElPKCS7Attributes FAuthenticatedAttributes;
	TElPKCS7Attributes FUnauthenticatedAttributes;
	byte[] FMac;
	ArrayList FRecipientList;
	byte[] FAuthenticatedAttributesPlain;

	final int GetRecipientCount() { int result; result = FRecipientList.GetCount(); return result; }

	/**
	 * The encoded authenticated attributes are cached and built only while the cache is empty.
	 * Edits to the attributes are not seen until RecalculateAuthenticatedAttributes clears the
	 * cache, and an encoding that comes out empty is rebuilt on every call.
	 */
	final byte[] GetAuthenticatedAttributesPlain()
	{
		TElASN1ConstrainedTag Tag = null;
		int Size = 0;
		byte[] result = new byte[0];
	
		int lengthFAuthenticatedAttributesPlain = (FAuthenticatedAttributesPlain != null) ? FAuthenticatedAttributesPlain.length : 0;
		if (lengthFAuthenticatedAttributesPlain <= 0) 
		{
			Tag = new TElASN1ConstrainedTag();
			try 
			{
				// Attributes are encoded under tag 0x31.
				SBPKCS7Utils.SaveAttributes(Tag, FAuthenticatedAttributes, (byte)( 0x31));
	
				// The first save, with an empty buffer and Size 0, learns the length. The second
				// save writes into a buffer of that length.
				Size = 0;
				FAuthenticatedAttributesPlain = (byte[]) system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[Size], false, true);
	
				byte[][] FAuthenticatedAttributesPlain_Ref = new byte[1][];
				system.fpc_initialize_array_dynarr(FAuthenticatedAttributesPlain_Ref, 0);
				byte[][] FAuthenticatedAttributesPlain_Ref_value = FAuthenticatedAttributesPlain_Ref;
				FAuthenticatedAttributesPlain_Ref_value[0] = FAuthenticatedAttributesPlain;
				int[] Size_Ref = new int[1];
				Size_Ref[0] = Size;
				Tag.SaveToBuffer(FAuthenticatedAttributesPlain_Ref_value, Size_Ref);
				FAuthenticatedAttributesPlain = FAuthenticatedAttributesPlain_Ref_value[0];
				Size = Size_Ref[0];
				FAuthenticatedAttributesPlain = (byte[]) system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[Size], false, true);
	
				byte[][] FAuthenticatedAttributesPlain_Ref1 = new byte[1][];
				system.fpc_initialize_array_dynarr(FAuthenticatedAttributesPlain_Ref1, 0);
				byte[][] FAuthenticatedAttributesPlain_Ref_value1 = FAuthenticatedAttributesPlain_Ref1;
				FAuthenticatedAttributesPlain_Ref_value1[0] = FAuthenticatedAttributesPlain;
				int[] Size_Ref1 = new int[1];
				Size_Ref1[0] = Size;
				Tag.SaveToBuffer(FAuthenticatedAttributesPlain_Ref_value1, Size_Ref1);
				FAuthenticatedAttributesPlain = FAuthenticatedAttributesPlain_Ref_value1[0];
				Size = Size_Ref1[0];
			}
			finally 
			{
				Tag.Free();
			}
	
			result = FAuthenticatedAttributesPlain;
		}
		 else {
			result = FAuthenticatedAttributesPlain;
		}
		
		return result;
	}

	final int AddContentPart(TElASN1DataSource DataSource)
	{
		TElASN1DataSource DS = null;
		DS = new TElASN1DataSource();
		// The source is cloned into a new part. The caller keeps ownership of DataSource, the list
		// owns the copy, and the new part's index is returned.
		DataSource.Clone(DS);
		return FContentParts.Add(DS);
	}

	final int AddContentPart(byte[] Value)
	{
		TElASN1DataSource DS = null;
		DS = new TElASN1DataSource();
		DS.Init(Value);
		return FContentParts.Add(DS);
	}

	final int AddContentPart(byte[] Buffer, int StartIndex, int Size)
	{
		TElASN1DataSource DS = null;
		DS = new TElASN1DataSource();
		DS.Init(Buffer, StartIndex, Size);
		return FContentParts.Add(DS);
	}

	final void ClearContentParts()
	{
		int i = 0;
	
		// The list owns its parts, so each one is freed before the list is cleared.
		if (FContentParts.GetCount() - 1 >= 0) 
		{
			i = -(1);
			do 
			{
				i = i + 1;
	
				((TElASN1DataSource) (Object) FContentParts.GetElementByIndex(i)).Free();
			}
			while (!(FContentParts.GetCount() - 1 <= i));
		}
	
		FContentParts.clear();
	}

	final int GetContentPartCount() { int result; result = FContentParts.GetCount(); return result; }

	final byte[] GetContent()
	{
		int i = 0;
		byte[] result = new byte[0];
	
		// With no parts the result is an empty buffer. Otherwise the parts are joined in index
		// order; for example, parts of 3 and 5 bytes give an 8-byte buffer.
		result = SBUtils.EmptyBuffer();
	
		if (SBPKCS7$$484GetContentPartCount$public() - 1 >= 0) 
		{
			i = -(1);
			do 
			{
				i = i + 1;
				
				result = SBUtils.SBConcatBuffers(result, SBPKCS7$$481GetContentPart$public(i).ToBuffer());
			}
			while (!(SBPKCS7$$484GetContentPartCount$public() - 1 <= i));
		}
	
		return result;
	}

	final void SetContent(byte[] Value)
	{
		// Replaces all existing parts with a single part.
		ClearContentParts();
		AddContentPart(Value);
	}

	final TElASN1DataSource GetDataSource()
	{
		TElASN1DataSource result;
		// Creates an empty part on first use so there is always a part 0 to return. Any parts
		// after index 0 are not included in the result.
		if (GetContentPartCount() == 0) {
			ArrayList parts = FContentParts;
			parts.Add(new TElASN1DataSource());
		}
		
		result = GetContentPart(0);
		
		return result;
	}

	final TElPKCS7Recipient GetRecipient(int Index)
	{
		TElPKCS7Recipient result;
		// Any index outside 0..count-1, negative ones included, gives null.
		if (Index < 0 || FRecipientList.GetCount() <= Index) {
			result = null;
		}
		 else {
			result = (TElPKCS7Recipient) (Object) FRecipientList.GetElementByIndex(Index);
		}
		
		return result;
	}

	/**
	 * Index must lie within 0..GetContentPartCount()-1, because no range check is made here.
	 */
	final TElASN1DataSource GetContentPart(int Index) { TElASN1DataSource result; result = (TElASN1DataSource) (Object) FContentParts.GetElementByIndex(Index); return result; }

	public TElPKCS7AuthenticatedData() 
	{
		super();
		FRecipientList = new ArrayList();
		FAuthenticatedAttributes = new TElPKCS7Attributes();
		FUnauthenticatedAttributes = new TElPKCS7Attributes();
		FOriginatorCerts = new TElMemoryCertStorage(null);
		FContentParts = new ArrayList();
		this.FVersion = 0;
	}

	@Override
	public void Destroy()
	{
		// Recipients are freed one by one through RemoveRecipient, and content parts through
		// ClearContentParts, before their lists are freed.
		while (SBPKCS7$$449GetRecipientCount$public() > 0) {
			RemoveRecipient(0);
		}
		
		ClearContentParts();
		Object[] OContentParts = new Object[1];
		OContentParts[0] = FContentParts;
		SBUtils.FreeAndNil(OContentParts);
		FContentParts = (ArrayList)(Object)OContentParts[0];
		
		Object[] ORecipientList = new Object[1];
		ORecipientList[0] = FRecipientList;
		SBUtils.FreeAndNil(ORecipientList);
		FRecipientList = (ArrayList)(Object)ORecipientList[0];
		
		Object[] OAuthenticatedAttributes = new Object[1];
		OAuthenticatedAttributes[0] = FAuthenticatedAttributes;
		SBUtils.FreeAndNil(OAuthenticatedAttributes);
		FAuthenticatedAttributes = (TElPKCS7Attributes)(Object)OAuthenticatedAttributes[0];
		
		Object[] OUnauthenticatedAttributes = new Object[1];
		OUnauthenticatedAttributes[0] = FUnauthenticatedAttributes;
		SBUtils.FreeAndNil(OUnauthenticatedAttributes);
		FUnauthenticatedAttributes = (TElPKCS7Attributes)(Object)OUnauthenticatedAttributes[0];
		
		Object[] OOriginatorCerts = new Object[1];
		OOriginatorCerts[0] = FOriginatorCerts;
		SBUtils.FreeAndNil(OOriginatorCerts);
		FOriginatorCerts = (TElCustomCertStorage)(Object)OOriginatorCerts[0];
		
		super.Destroy();
	}

	public final int AddRecipient()
	{
		// The new recipient is owned by the list and freed by RemoveRecipient or Destroy. Returns
		// its index.
		return FRecipientList.Add(new TElPKCS7Recipient());
	}

	public final boolean RemoveRecipient(int Index)
	{
		boolean result;
		// Returns false for an index outside 0..count-1. Otherwise the recipient is freed before
		// it is removed, so any reference to it held elsewhere becomes invalid.
		if (Index < 0 || FRecipientList.GetCount() <= Index) {
			result = false;
		}
		 else
		{
			((TElPKCS7Recipient) (Object) FRecipientList.GetElementByIndex(Index)).Free();
			FRecipientList.RemoveAt(Index);
			result = true;
		}
	
		return result;
	}

	public final void RecalculateAuthenticatedAttributes()
	{
		// Clears the cache so the encoding is rebuilt from the current attributes. Call this after
		// changing them and before the encoding is used.
		FAuthenticatedAttributesPlain = new byte[0];
		GetAuthenticatedAttributesPlain();
	}

	public final int TElPKCS7AuthenticatedData$Version$public$getter$439() { int result; result = FVersion; return result; }

	public final void TElPKCS7AuthenticatedData$Version$public$setter$440(int newValue) { FVersion = newValue; }

	public final TElCustomCertStorage TElPKCS7AuthenticatedData$OriginatorCerts$public$getter$443() { TElCustomCertStorage result; result = FOriginatorCerts; return result; }

	public final TElPKCS7Recipient SBPKCS7$$446GetRecipient$public(int Index) { TElPKCS7Recipient result = GetRecipient(Index); return result; }

	public final int SBPKCS7$$449GetRecipientCount$public() { int result; result = GetRecipientCount(); return result; }

	public final byte[] TElPKCS7AuthenticatedData$MacAlgorithm$public$getter$452() { byte[] result = new byte[0]; result = FMacAlgorithm; return result; }

	/**
	 * The array is kept by reference, not copied, so later changes to the caller's array show up
	 * here. The other byte-array setters behave the same way.
	 */
	public final void TElPKCS7AuthenticatedData$MacAlgorithm$public$setter$453(byte[] newValue) { FMacAlgorithm = newValue; }

	public final byte[] TElPKCS7AuthenticatedData$DigestAlgorithm$public$getter$456() { byte[] result = new byte[0]; result = FDigestAlgorithm; return result; }

	public final void TElPKCS7AuthenticatedData$DigestAlgorithm$public$setter$457(byte[] newValue) { FDigestAlgorithm = newValue; }

	public final byte[] TElPKCS7AuthenticatedData$ContentType$public$getter$460() { byte[] result = new byte[0]; result = FContentType; return result; }

	public final void TElPKCS7AuthenticatedData$ContentType$public$setter$461(byte[] newValue) { FContentType = newValue; }

	/**
	 * Builds a new concatenated buffer on every call.
	 */
	public final byte[] SBPKCS7$$464GetContent$public() { byte[] result = new byte[0]; result = GetContent(); return result; }

	public final void SBPKCS7$$465SetContent$public(byte[] Value) { SetContent(Value); }

	/**
	 * Returns the owned list itself, so edits made through it change this object. The cached
	 * encoding then needs RecalculateAuthenticatedAttributes.
	 */
	public final TElPKCS7Attributes TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468() { TElPKCS7Attributes result; result = FAuthenticatedAttributes; return result; }

	public final TElPKCS7Attributes TElPKCS7AuthenticatedData$UnauthenticatedAttributes$public$getter$471() { TElPKCS7Attributes result; result = FUnauthenticatedAttributes; return result; }

	public final byte[] TElPKCS7AuthenticatedData$Mac$public$getter$474() { byte[] result = new byte[0]; result = FMac; return result; }

	public final void TElPKCS7AuthenticatedData$Mac$public$setter$475(byte[] newValue) { FMac = newValue; }

	public final byte[] SBPKCS7$$478GetAuthenticatedAttributesPlain$public() { byte[] result = new byte[0]; result = GetAuthenticatedAttributesPlain(); return result; }

	public final TElASN1DataSource SBPKCS7$$481GetContentPart$public(int Index) { TElASN1DataSource result = GetContentPart(Index); return result; }

	public final int SBPKCS7$$484GetContentPartCount$public() { int result; result = GetContentPartCount(); return result; }

	public final TElASN1DataSource SBPKCS7$$487GetDataSource$public() { TElASN1DataSource result = GetDataSource(); return result; }

	public static void fpc_init_typed_consts_helper() {

	}

	static {
		fpc_init_typed_consts_helper();
	}
}
