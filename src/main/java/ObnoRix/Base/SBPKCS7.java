/*
 * Reads and writes the ASN.1 structures of PKCS #7 messages held as trees of TElASN1 tags:
 * algorithm identifiers, content info, signer infos, attribute sets and issuer-and-serial-number
 * names. The Process methods walk a parsed tree and check each node's tag id and child count. They
 * copy values into TElPKCS7Signer, TElPKCS7Issuer, TElPKCS7Attributes or a caller buffer, and
 * return zero or one of the SB_PKCS7_ERROR codes. The Save methods build the same shapes back by
 * adding child tags in encoding order. ProcessSignerInfo drives most parsing through
 * ProcessIssuerAndSerialNumber, ProcessAlgorithmIdentifier and ProcessAttributes, sharing one
 * SBPKCS7NestedVars holder with clearSignerInfo and appendTagToArchivalEncodedValue, and
 * single-element arrays serve as in/out parameters throughout.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

final public class SBPKCS7 
{
/**
 * Error codes form one consecutive range from 7681 to 7714. The Process methods return them, and
 * RaisePKCS7Error turns them into exceptions; zero means success everywhere in this class.
 */
public static final int SB_PKCS7_ERROR_INVALID_ASN_DATA = 7681;

public static final int SB_PKCS7_ERROR_NO_DATA = 7682;

public static final int SB_PKCS7_ERROR_INVALID_CONTENT_INFO = 7683;

public static final int SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE = 7684;

public static final int SB_PKCS7_ERROR_INVALID_DATA = 7685;

public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA = 7686;

public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_VERSION = 7687;

public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT = 7688;

public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFOS = 7689;

public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO = 7690;

public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_VERSION = 7691;

public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_KEY = 7692;

public static final int SB_PKCS7_ERROR_INVALID_ISSUER = 7693;

public static final int SB_PKCS7_ERROR_INVALID_ALGORITHM = 7694;

public static final int SB_PKCS7_ERROR_INVALID_SIGNED_DATA = 7695;

public static final int SB_PKCS7_ERROR_INVALID_SIGNED_DATA_VERSION = 7696;

public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFOS = 7697;

public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION = 7698;

public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFO = 7699;

public static final int SB_PKCS7_ERROR_INTERNAL_ERROR = 7700;

public static final int SB_PKCS7_ERROR_INVALID_ATTRIBUTES = 7701;

public static final int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA = 7702;

public static final int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA_VERSION = 7703;

public static final int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA = 7704;

public static final int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA_VERSION = 7705;

public static final int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA = 7706;

public static final int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA_VERSION = 7707;

public static final int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA = 7708;

public static final int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA_VERSION = 7709;

public static final int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA = 7710;

public static final int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA_CONTENT = 7711;

public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA = 7712;

public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_VERSION = 7713;

public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_CONTENT = 7714;

/**
 * These buffers start empty from their field initializers. They receive their bytes only in the
 * static block below, which Java runs after all of these field initializers.
 */
public static TBufferTypeConst SB_OID_PKCS7_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_SIGNED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_ENVELOPED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_DIGESTED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_ENCRYPTED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_AUTHENTICATED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_COMPRESSED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_TIMESTAMPED_DATA = new TBufferTypeConst();

public static TBufferTypeConst SB_OID_PKCS7_COMPRESSION_ZLIB = new TBufferTypeConst();

final static String sPKCS7Error = "";

static {
	// Each constant gets its value by deep-copying a TBufferTypeConst built from a string literal
	// into the instance its field already holds, so the field keeps the same object.
	TBufferTypeConst.assign(SBUtils.BytesOfString(""))
			.fpcDeepCopy(SB_OID_PKCS7_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(""))
			.fpcDeepCopy(SB_OID_PKCS7_SIGNED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			"")).fpcDeepCopy(SB_OID_PKCS7_ENVELOPED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			""))
			.fpcDeepCopy(SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			"")).fpcDeepCopy(SB_OID_PKCS7_DIGESTED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			"")).fpcDeepCopy(SB_OID_PKCS7_ENCRYPTED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			""))
			.fpcDeepCopy(SB_OID_PKCS7_AUTHENTICATED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			"")).fpcDeepCopy(SB_OID_PKCS7_COMPRESSED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			""))
			.fpcDeepCopy(SB_OID_PKCS7_TIMESTAMPED_DATA);
	TBufferTypeConst.assign(SBUtils.BytesOfString(
			""))
			.fpcDeepCopy(SB_OID_PKCS7_COMPRESSION_ZLIB);
}

/**
 * Parses an AlgorithmIdentifier. Tag must be constructed and, unless ImplicitTagging is set, carry
 * tag 48 (SEQUENCE); it must hold one or two children, the first a primitive OID (tag 6).
 * Algorithm[0] gets the OID content, and Params[0] gets the second child encoded with its own tag
 * and length, or an empty array when there is none. Returns 0 or SB_PKCS7_ERROR_INVALID_ALGORITHM,
 * and on error neither output is touched, because every check comes before the first assignment.
 */
public static  int ProcessAlgorithmIdentifier (TElASN1CustomTag Tag, byte[][] Algorithm, byte[][] Params, boolean ImplicitTagging) {
	int result;
	result = 0;
	// ImplicitTagging lets a caller accept an implicit tag in place of SEQUENCE, but the
	// constructed check still applies. The & 0xff mask turns the signed byte tag id into 0..255
	// before it is compared with 48.
	if (!(Tag.SBASN1Tree$$32GetConstrained$public()
			&& (ImplicitTagging || (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48))) {
		result = SB_PKCS7_ERROR_INVALID_ALGORITHM;
		return result;
	}
	// For example, a SEQUENCE holding only an OID has count 1 and is accepted. One holding an OID,
	// parameters and a third element has count 3 and is rejected.
	if (!(((TElASN1ConstrainedTag) Tag)
			.SBASN1Tree$$157GetCount$public() <= 2
			&& ((TElASN1ConstrainedTag) Tag).SBASN1Tree$$157GetCount$public() >= 1)) {
		result = SB_PKCS7_ERROR_INVALID_ALGORITHM;
		return result;
	}
	if (((TElASN1ConstrainedTag) Tag)
			.GetField(
					0).SBASN1Tree$$32GetConstrained$public()
			|| (((TElASN1ConstrainedTag) Tag).GetField(0)
					.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 6) {
		result = SB_PKCS7_ERROR_INVALID_ALGORITHM;
		return result;
	}
	// This relies on a non-constrained child being a TElASN1SimpleTag, which the previous check
	// established for field 0.
	Algorithm[0] = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag)
			.GetField(0))
			.SBASN1Tree$$101GetContent$public();
	// With no parameters, Params[0] is replaced by a fresh empty array. A value that the caller
	// passed in therefore does not survive; ProcessSignerInfo passes the signer's current params
	// here.
	if (((TElASN1ConstrainedTag) Tag)
			.SBASN1Tree$$157GetCount$public() != 2) {
		Params[0] = new byte[0];
		result = 0;
		return result;
	}
	// Parameters are kept in encoded form: the first SaveToBuffer call reports the size, the second fills the buffer
	int Sz;
	// Both branches produce the same result: the parameter element is kept whole, with header,
	// whether it is constructed or a primitive such as NULL.
	if (((TElASN1ConstrainedTag) Tag)
			.GetField(1)
			.SBASN1Tree$$32GetConstrained$public()) {
		Sz = 0;
		// Params[0] is cut to zero length before the probe. This means whatever the caller passed
		// in, such as the signer fields from ProcessSignerInfo, is not offered to SaveToBuffer as
		// room to write.
		Params[0] = (byte[]) system.fpc_setlength_dynarr_generic(
				Params[0],
				new byte[Sz],
				false,
				true);
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
					.GetField(1);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Params[0];
			int[] sizeRef = new int[1];
			sizeRef[0] = Sz;
			tag
					.SaveToBuffer(bufRef1, sizeRef);
			Params[0] = bufRef1[0];
			Sz = sizeRef[0];
		}
		Params[0] = (byte[]) system.fpc_setlength_dynarr_generic(
				Params[0],
				new byte[Sz],
				false,
				true);
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
					.GetField(1);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Params[0];
			int[] sizeRef = new int[1];
			sizeRef[0] = Sz;
			tag
					.SaveToBuffer(bufRef1, sizeRef);
			Params[0] = bufRef1[0];
			Sz = sizeRef[0];
		}
		// This final trim makes Params[0].length equal the byte count SaveToBuffer reported.
		// SaveAlgorithmIdentifier decides from that length whether parameters exist.
		Params[0] = (byte[]) system.fpc_setlength_dynarr_generic(
				Params[0],
				new byte[Sz],
				false,
				true);
	} else {
		Sz = 0;
		Params[0] = (byte[]) system.fpc_setlength_dynarr_generic(
				Params[0],
				new byte[Sz],
				false,
				true);
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
					.GetField(1);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Params[0];
			int[] sizeRef = new int[1];
			sizeRef[0] = Sz;
			tag
					.SaveToBuffer(bufRef1, sizeRef);
			Params[0] = bufRef1[0];
			Sz = sizeRef[0];
		}
		Params[0] = (byte[]) system.fpc_setlength_dynarr_generic(
				Params[0],
				new byte[Sz],
				false,
				true);
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
					.GetField(1);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Params[0];
			int[] sizeRef = new int[1];
			sizeRef[0] = Sz;
			tag
					.SaveToBuffer(bufRef1, sizeRef);
			Params[0] = bufRef1[0];
			Sz = sizeRef[0];
		}
		Params[0] = (byte[]) system.fpc_setlength_dynarr_generic(
				Params[0],
				new byte[Sz],
				false,
				true);
	}
	result = 0;
	return result;
}

/**
 * Parses a ContentInfo SEQUENCE of one or two children: a primitive OID stored in ContentType[0],
 * and an optional explicit [0] wrapper (tag 160, constructed, at least one child). Size[0] is
 * in/out: on entry it is the capacity of Buffer[0], and on exit the bytes written or needed.
 * Returns true with Size 0 when there is no content. Returns false on structural failure, leaving
 * Size unchanged in that case.
 */
public static  boolean ProcessContentInfo (TElASN1ConstrainedTag Tag, byte[][] Buffer, int[] Size, byte[][] ContentType) {
	boolean result;
	result = false;
	if (!((Tag
			.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
		return result;
	}
	if (!(Tag
			.SBASN1Tree$$157GetCount$public() >= 1
			&& Tag
					.SBASN1Tree$$157GetCount$public() <= 2)) {
		return result;
	}
	if (Tag.GetField(
			0).SBASN1Tree$$32GetConstrained$public()
			|| (Tag.GetField(0)
					.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 6) {
		return result;
	}
	// ContentType is set before the content wrapper is checked. A false return caused by a
	// malformed wrapper therefore still leaves the OID in ContentType[0].
	ContentType[0] = ((TElASN1SimpleTag) Tag.GetField(
			0))
			.SBASN1Tree$$101GetContent$public();
	if (Tag
			.SBASN1Tree$$157GetCount$public() != 2) {
		Size[0] = 0;
		result = true;
		return result;
	}
	if (!(Tag.GetField(
			1)
			.SBASN1Tree$$32GetConstrained$public()
			&& (Tag.GetField(1)
					.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 160
			&& ((TElASN1ConstrainedTag) Tag
					.GetField(
							1))
							.SBASN1Tree$$157GetCount$public() >= 1)) {
		return result;
	}
	// A primitive inner value, such as a plain OCTET STRING, is copied as bare content without its
	// header.
	if (!((TElASN1ConstrainedTag) Tag
			.GetField(1))
			.GetField(
					0)
					.SBASN1Tree$$32GetConstrained$public()) {
		byte[] content = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
				.GetField(1))
				.GetField(0))
				.SBASN1Tree$$101GetContent$public();
		// A null content counts as length 0. Example: with 20 content bytes and Size[0] = 32, the
		// method copies 20 bytes and sets Size[0] to 20. With Size[0] = 16, nothing is copied,
		// Size[0] becomes 20 and the result is false, so a caller can grow the buffer and call
		// again.
		if ((content != null ? content.length : 0) <= Size[0]) {
			byte[] content1 = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
					.GetField(1))
					.GetField(0))
					.SBASN1Tree$$101GetContent$public();
			Size[0] = content1 != null ? content1.length : 0;
			SBUtils.Move(
					((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
							.GetField(1))
							.GetField(0))
							.SBASN1Tree$$101GetContent$public(),
					0,
					Buffer[0],
					0,
					Size[0]);
			result = true;
			return result;
		} else {
			// Buffer too small: report the required size
			byte[] content1 = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
					.GetField(1))
					.GetField(0))
					.SBASN1Tree$$101GetContent$public();
			Size[0] = content1 != null ? content1.length : 0;
			result = false;
			return result;
		}
	}
	// A constructed inner value whose tag number is not 4 is written whole, header included. A
	// constructed one with tag number 4 goes through SaveContentToBuffer instead. In both cases
	// the incoming Size[0] is passed as capacity, and the call's own boolean becomes the result.
	if (!((((TElASN1ConstrainedTag) Tag.GetField(1))
			.GetField(
					0)
					.SBASN1Tree$$35GetTagNum$public() & 0xff) == 4)) {
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag.GetField(1))
					.GetField(0);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buffer[0];
			int[] sizeRef = new int[1];
			sizeRef[0] = Size[0];
			boolean written = tag.SaveToBuffer(bufRef1, sizeRef);
			Buffer[0] = bufRef1[0];
			Size[0] = sizeRef[0];
			result = written;
			return result;
		}
	} else {
		{
			TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (Tag
					.GetField(1)))
					.GetField(0);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buffer[0];
			int[] sizeRef = new int[1];
			sizeRef[0] = Size[0];
			boolean written = tag.SaveContentToBuffer(bufRef1, sizeRef);
			Buffer[0] = bufRef1[0];
			Size[0] = sizeRef[0];
			result = written;
			return result;
		}
	}
}

/**
 * Parses the same ContentInfo shape as the buffer overload, with the same structure checks and
 * false results, but feeds the content into PKCS7Data. For TElPKCS7AuthenticatedData and
 * TElPKCS7SignedData the content goes to AddContentPart. For TElPKCS7DigestedData the method
 * returns false once content is found. For any other object it returns true without storing
 * anything.
 */
public static  boolean ProcessContentInfo (TElASN1ConstrainedTag Tag, TObject PKCS7Data, byte[][] ContentType) {
	byte[] Buf;
	int Size;
	boolean result;
	Buf = new byte[0];
	result = false;
	if (!((Tag
			.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
		return result;
	}
	if (!(Tag
			.SBASN1Tree$$157GetCount$public() >= 1
			&& Tag
					.SBASN1Tree$$157GetCount$public() <= 2)) {
		return result;
	}
	if (Tag
			.GetField(
					0).SBASN1Tree$$32GetConstrained$public()
			|| (Tag
					.GetField(
							0)
							.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 6) {
		return result;
	}
	ContentType[0] = ((TElASN1SimpleTag) Tag.GetField(
			0))
			.SBASN1Tree$$101GetContent$public();
	if (Tag
			.SBASN1Tree$$157GetCount$public() != 2) {
		Size = 0;
		result = true;
		return result;
	}
	if (!(Tag.GetField(
			1)
			.SBASN1Tree$$32GetConstrained$public()
			&& (Tag
					.GetField(1)
					.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 160
			&& ((TElASN1ConstrainedTag) Tag
					.GetField(
							1))
							.SBASN1Tree$$157GetCount$public() >= 1)) {
		return result;
	}
	if (!(((TElASN1ConstrainedTag) Tag.GetField(1))
			.GetField(
					0)
					.SBASN1Tree$$32GetConstrained$public())) {
		// A primitive inner value is handed over as its DataSource rather than being copied out
		// into a byte array.
		if (PKCS7Data instanceof TElPKCS7AuthenticatedData) {
			((TElPKCS7AuthenticatedData) (PKCS7Data))
					.AddContentPart(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
							.GetField(1))
							.GetField(0))
							.TElASN1SimpleTag$DataSource$public$getter$105());
		} else if (PKCS7Data instanceof TElPKCS7SignedData) {
			((TElPKCS7SignedData) (PKCS7Data))
					.AddContentPart(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
							.GetField(1))
							.GetField(0))
							.TElASN1SimpleTag$DataSource$public$getter$105());
		} else if (PKCS7Data instanceof TElPKCS7DigestedData) {
			result = false;
			return result;
		}
		result = true;
		return result;
	}
	// Constructed content is first collected into the local Buf, using SaveToBuffer or, for tag
	// number 4, SaveContentToBuffer. Only after that is it passed to PKCS7Data.
	Size = 0;
	if (!((((TElASN1ConstrainedTag) Tag.GetField(1))
			.GetField(
					0)
					.SBASN1Tree$$35GetTagNum$public() & 0xff) == 4)) {
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) (Tag.GetField(1)))
					.GetField(0);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buf;
			int[] sizeRef = new int[1];
			sizeRef[0] = Size;
			tag
					.SaveToBuffer(bufRef1, sizeRef);
			Buf = bufRef1[0];
			Size = sizeRef[0];
		}
		// Buf started at length zero, so the call above only set Size to the required length.
		// Growing Buf to that size lets the second call write the bytes.
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(
				Buf,
				new byte[Size],
				false,
				true);
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) (Tag.GetField(1)))
					.GetField(0);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buf;
			int[] sizeRef = new int[1];
			sizeRef[0] = Size;
			tag
					.SaveToBuffer(bufRef1, sizeRef);
			Buf = bufRef1[0];
			Size = sizeRef[0];
		}
	} else {
		{
			TElASN1ConstrainedTag tag = ((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) (Tag
					.GetField(1)))
					.GetField(
							0)));
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buf;
			int[] sizeRef = new int[1];
			sizeRef[0] = Size;
			tag
					.SaveContentToBuffer(bufRef1, sizeRef);
			Buf = bufRef1[0];
			Size = sizeRef[0];
		}
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(
				Buf,
				new byte[Size],
				false,
				true);
		{
			TElASN1ConstrainedTag tag = ((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) (Tag
					.GetField(1)))
					.GetField(
							0)));
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buf;
			int[] sizeRef = new int[1];
			sizeRef[0] = Size;
			tag
					.SaveContentToBuffer(bufRef1, sizeRef);
			Buf = bufRef1[0];
			Size = sizeRef[0];
		}
	}
	// Buf is trimmed to exactly Size bytes before it is handed over with offset 0 and length Size.
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(
			Buf,
			new byte[Size],
			false,
			true);
	if (PKCS7Data instanceof TElPKCS7AuthenticatedData) {
		((TElPKCS7AuthenticatedData) (PKCS7Data)).AddContentPart(
				Buf,
				0,
				Size);
	} else if (PKCS7Data instanceof TElPKCS7SignedData) {
		((TElPKCS7SignedData) PKCS7Data).AddContentPart(
				Buf,
				0,
				Size);
	} else if (PKCS7Data instanceof TElPKCS7DigestedData) {
		result = false;
		return result;
	}
	result = true;
	return result;
}

/**
 * Builds an AlgorithmIdentifier into Tag, as the counterpart of ProcessAlgorithmIdentifier. b is
 * an implicit tag id: 0 keeps SEQUENCE (48), and any other value replaces it. Children are added
 * in order: first the OID, then either the stored Params bytes or, when Params is null or empty
 * and WriteNullIfParamsAreEmpty is set, a NULL (tag 5) with no content. Example: empty Params with
 * the flag false gives a one-child identifier.
 */
public static  void SaveAlgorithmIdentifier (TElASN1ConstrainedTag Tag, byte[] Algorithm, byte[] Params, byte b, boolean WriteNullIfParamsAreEmpty) {
	short ImplicitTag;
	// Only b == 0 selects SEQUENCE. The mask keeps the value in 0..255 while it is held in a
	// short.
	ImplicitTag = (short) (b & 0xff);
	TElASN1SimpleTag STag;
	if (ImplicitTag != 0) {
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte) ImplicitTag);
	} else {
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
	}
	STag = (TElASN1SimpleTag) Tag
			.GetField(Tag.AddField(false));
	STag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
	STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Algorithm));
	if ((Params != null ? Params.length : 0) > 0 || WriteNullIfParamsAreEmpty) {
		STag = (TElASN1SimpleTag) Tag
				.GetField(Tag.AddField(false));
		STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Params));
		// Non-empty Params are written with WriteHeader turned off, because
		// ProcessAlgorithmIdentifier keeps parameters with their own tag and length already
		// included. Empty Params become a NULL by retagging the simple tag to 5.
		if ((Params != null ? Params.length : 0) != 0) {
			STag.TElASN1CustomTag$WriteHeader$public$setter$29(false);
		} else {
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 5);
		}
	}
}

/**
 * Writes Signer as a SignerInfo SEQUENCE, adding children in the order ProcessSignerInfo reads
 * them. The order is: version, signer identifier, digest algorithm, optional [0] authenticated
 * attributes, digest-encryption algorithm, encrypted digest as an OCTET STRING, and optional [1]
 * unauthenticated attributes. It also overwrites Signer.FVersion based on the issuer type.
 */
public static  void SaveSignerInfo (TElASN1ConstrainedTag Tag, TElPKCS7Signer Signer) {
	Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
	{
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag
				.GetField(Tag.AddField(false));
		STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
		// Any issuer type other than ordinal 0 yields version 3 with a subject key identifier.
		// Ordinal 0 yields version 1 with issuer and serial number. The version is written as a
		// one-byte INTEGER (tag 2).
		if (Signer.FIssuer.TElPKCS7Issuer$IssuerType$public$getter$46().fpcOrdinal() != 0) {
			Signer.FVersion = 3;
		} else {
			Signer.FVersion = 1;
		}
		STag
				.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte) (Signer.FVersion & 0xff)));
	}
	TElASN1ConstrainedTag CTag;
	if (Signer.FVersion != 1) {
		{
			TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag
					.GetField(Tag.AddField(false));
			// Tag id -128 is 0x80, a primitive context-specific [0]; it holds the subject key
			// identifier bytes. This is the form ProcessSignerInfo tests with CheckType.
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) -128);
			STag
					.SBASN1Tree$$102SetContent$public(Signer.FIssuer.TElPKCS7Issuer$SubjectKeyIdentifier$public$getter$42());
		}
	} else {
		{
			CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag
					.AddField(true));
			SaveIssuerAndSerialNumber(
					CTag,
					Signer.FIssuer);
		}
	}
	{
		CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag
				.AddField(true));
		// Null params with the flag set give the digest algorithm a NULL parameter, whatever
		// FDigestAlgorithmParams holds.
		SaveAlgorithmIdentifier(
				CTag,
				Signer.FDigestAlgorithm,
				null,
				(byte) 0,
				true);
	}
	if (Signer.FAuthenticatedAttributes.GetCount() > 0) {
		{
			CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag
					.AddField(true));
			// Attributes are saved as a SET (49) and then retagged 0xA0 ([0] constructed). That is
			// the implicit tag ProcessSignerInfo looks for at index 3.
			SBPKCS7Utils.SaveAttributes(
					CTag,
					Signer.FAuthenticatedAttributes,
					(byte) 49);
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte) -96);
		}
	}
	{
		CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag
				.AddField(true));
		// FWriteNullInDigestEncryptionAlgID decides whether empty params become NULL.
		// ProcessSignerInfo sets it from whether the parsed identifier had a second child.
		SaveAlgorithmIdentifier(
				CTag,
				Signer.FDigestEncryptionAlgorithm,
				Signer.FDigestEncryptionAlgorithmParams,
				(byte) 0,
				Signer.FWriteNullInDigestEncryptionAlgID);
	}
	{
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag
				.GetField(Tag.AddField(false));
		STag.TElASN1CustomTag$TagId$public$setter$21((byte) 4);
		STag
				.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Signer.FEncryptedDigest));
	}
	if (Signer.FUnauthenticatedAttributes.GetCount() > 0) {
		{
			CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag
					.AddField(true));
			SBPKCS7Utils.SaveAttributes(
					CTag,
					Signer.FUnauthenticatedAttributes,
					(byte) 49);
			// The tag is changed to 0xA1 ([1] constructed), which ProcessSignerInfo expects for
			// unauthenticated attributes after the encrypted digest.
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte) -95);
		}
	}
}

/**
 * Parses a SignerInfo into SignerInfo after clearing it with clearSignerInfo. FEncodedValue and
 * FContent receive the full encoding of Tag. FAuthenticatedAttributesPlain receives the
 * authenticated attributes with their first byte turned into a SET tag. FArchivalEncodedValue
 * receives the concatenated encodings of each element from the version through the encrypted
 * digest. Returns 0, an SB_PKCS7_ERROR code, -1 for an unrecognised signer identifier, or a code
 * passed up from a helper.
 */
public static  int ProcessSignerInfo (TElASN1CustomTag Tag, TElPKCS7Signer SignerInfo) {
	int result;
	// The holder carries SignerInfo plus the scratch Buf and Sz, which
	// appendTagToArchivalEncodedValue also overwrites. Buf and Sz are therefore only meaningful
	// right after each encoding step.
	SBPKCS7NestedVars nestedVars = new SBPKCS7NestedVars();
	nestedVars.hiddenBuf = new byte[0];
	nestedVars.SignerInfo = SignerInfo;
	clearSignerInfo(nestedVars);
	result = 0;
	nestedVars.Sz = 0;
	{
		byte[][] bufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef, 0);
		byte[][] bufRef1 = bufRef;
		bufRef1[0] = nestedVars.Buf;
		int[] sizeRef = new int[1];
		sizeRef[0] = nestedVars.Sz;
		Tag
				.SaveToBuffer(bufRef1, sizeRef);
		nestedVars.Buf = bufRef1[0];
		nestedVars.Sz = sizeRef[0];
	}
	SBPKCS7NestedVars holder = nestedVars;
	holder.Buf = (byte[]) system.fpc_setlength_dynarr_generic(
			holder.Buf,
			new byte[nestedVars.Sz],
			false,
			true);
	{
		byte[][] bufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef, 0);
		byte[][] bufRef1 = bufRef;
		bufRef1[0] = nestedVars.Buf;
		int[] sizeRef = new int[1];
		sizeRef[0] = nestedVars.Sz;
		Tag
				.SaveToBuffer(bufRef1, sizeRef);
		nestedVars.Buf = bufRef1[0];
		nestedVars.Sz = sizeRef[0];
	}
	SBPKCS7NestedVars holder1 = nestedVars;
	holder1.Buf = (byte[]) system.fpc_setlength_dynarr_generic(
			holder1.Buf,
			new byte[nestedVars.Sz],
			false,
			true);
	// FEncodedValue is captured before any structure check. It is set even when the method returns
	// an error further down.
	nestedVars.SignerInfo.FEncodedValue = (byte[]) nestedVars.Buf;
	// The attribute lists are emptied and the archival value starts empty, so the appends below
	// build it from nothing.
	nestedVars.SignerInfo.FAuthenticatedAttributes
			.SetCount(0);
	nestedVars.SignerInfo.FUnauthenticatedAttributes
			.SetCount(0);
	nestedVars.SignerInfo.FArchivalEncodedValue = (byte[]) SBUtils
			.EmptyBuffer();
	if (!(Tag.SBASN1Tree$$32GetConstrained$public()
			&& (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
		result = SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		return result;
	}
	// Five children is the minimum: version, identifier, digest algorithm, digest-encryption
	// algorithm and encrypted digest. Authenticated attributes raise the minimum to six, which the
	// count check after the digest-encryption algorithm enforces.
	if (((TElASN1ConstrainedTag) Tag)
			.SBASN1Tree$$157GetCount$public() >= 5) {
		if (((TElASN1ConstrainedTag) Tag)
				.GetField(
						0)
						.SBASN1Tree$$32GetConstrained$public()
				|| (((TElASN1ConstrainedTag) Tag).GetField(0)
						.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2) {
			result = SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
			return result;
		}
		// The version INTEGER must match one of two fixed byte values. Only the first of them
		// selects the issuer-and-serial-number path below.
		if (SBUtils
				.CompareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag)
						.GetField(0))
								.SBASN1Tree$$101GetContent$public(),
						SBUtils.BufferTypeOfString(
								"")) || SBUtils
										.CompareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag)
												.GetField(0))
														.SBASN1Tree$$101GetContent$public(),
												SBUtils.BufferTypeOfString(
														""))) {
			appendTagToArchivalEncodedValue(
					nestedVars,
					((TElASN1ConstrainedTag) Tag)
							.GetField(0));
		} else {
			result = SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION;
			return result;
		}
		// FContent receives the whole signer-info encoding. It goes through the same probe, resize
		// and fill steps used for FEncodedValue, starting from Sz 0.
		nestedVars.Sz = 0;
		{
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = nestedVars.SignerInfo.FContent;
			int[] sizeRef = new int[1];
			sizeRef[0] = nestedVars.Sz;
			Tag
					.SaveToBuffer(bufRef1, sizeRef);
			nestedVars.SignerInfo.FContent = bufRef1[0];
			nestedVars.Sz = sizeRef[0];
		}
		TElPKCS7Signer signer = nestedVars.SignerInfo;
		signer.FContent = (byte[]) system.fpc_setlength_dynarr_generic(
				signer.FContent,
				new byte[nestedVars.Sz],
				false,
				true);
		{
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = nestedVars.SignerInfo.FContent;
			int[] sizeRef = new int[1];
			sizeRef[0] = nestedVars.Sz;
			Tag
					.SaveToBuffer(bufRef1, sizeRef);
			nestedVars.SignerInfo.FContent = bufRef1[0];
			nestedVars.Sz = sizeRef[0];
		}
		TElPKCS7Signer signer1 = nestedVars.SignerInfo;
		signer1.FContent = (byte[]) system.fpc_setlength_dynarr_generic(
				signer1.FContent,
				new byte[nestedVars.Sz],
				false,
				true);
		// Stays -1 when neither an issuer-and-serial nor a subject key identifier is found
		result = -1;
		{
			boolean wasDone = false;
			// If the version equals the first accepted value, index 1 is read as issuer and serial
			// number. Otherwise index 1 must be a primitive [0] (0x80) carrying a subject key
			// identifier, which gives version 3.
			if (SBUtils
					.CompareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag)
							.GetField(0))
									.SBASN1Tree$$101GetContent$public(),
							SBUtils.BufferTypeOfString(
									""))) {
				nestedVars.SignerInfo.FVersion = 1;
				// ProcessIssuerAndSerialNumber fills the issuer's name list and serial number. On
				// success it also sets the issuer type to issuer and serial number.
				result = ProcessIssuerAndSerialNumber(
						((TElASN1ConstrainedTag) Tag)
								.GetField(1),
						nestedVars.SignerInfo.FIssuer);
				wasDone = true;
			}
			if (!wasDone) {
				if (((TElASN1ConstrainedTag) Tag).GetField(
						1)
						.CheckType((byte) -128, false)) {
					nestedVars.SignerInfo.FVersion = 3;
					nestedVars.SignerInfo.FIssuer.FSubjectKeyIdentifier = (byte[]) ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag)
							.GetField(1)).SBASN1Tree$$101GetContent$public();
					nestedVars.SignerInfo.FIssuer
							.TElPKCS7Issuer$IssuerType$public$setter$47(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
					result = 0;
				}
			}
		}
		if (result != 0) {
			return result;
		}
		// Each element is appended to FArchivalEncodedValue only after it has been validated. On
		// error, the archival value holds just the elements accepted up to that point.
		appendTagToArchivalEncodedValue(
				nestedVars,
				((TElASN1ConstrainedTag) Tag)
						.GetField(1));
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
					.GetField(2);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = nestedVars.SignerInfo.FDigestAlgorithm;
			byte[][] bufRef2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef2, 0);
			byte[][] bufRef3 = bufRef2;
			bufRef3[0] = nestedVars.SignerInfo.FDigestAlgorithmParams;
			// With ImplicitTagging false, the digest algorithm must be a real SEQUENCE. The
			// signer's current digest fields go in as the in/out slots and come back replaced.
			int i = ProcessAlgorithmIdentifier(
					tag,
					bufRef1,
					bufRef3,
					false);
			nestedVars.SignerInfo.FDigestAlgorithm = bufRef1[0];
			nestedVars.SignerInfo.FDigestAlgorithmParams = bufRef3[0];
			result = i;
		}
		if (result != 0) {
			return result;
		}
		appendTagToArchivalEncodedValue(
				nestedVars,
				((TElASN1ConstrainedTag) Tag)
						.GetField(2));
		int CurrentTagIndex = 3;
		// Authenticated attributes are optional and are recognised only by a constructed tag 160
		// ([0]) at index 3. When they are absent, CurrentTagIndex stays 3 and index 3 is parsed as
		// the digest-encryption algorithm.
		if (((TElASN1ConstrainedTag) Tag)
				.GetField(3)
				.SBASN1Tree$$32GetConstrained$public()
				&& (((TElASN1ConstrainedTag) Tag).GetField(3)
						.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 160) {
			result = ProcessAttributes(
					((TElASN1ConstrainedTag) Tag)
							.GetField(
									3),
					nestedVars.SignerInfo.FAuthenticatedAttributes);
			if (result != 0) {
				return result;
			}
			// FAuthenticatedAttributesPlain is cut to zero length so the first SaveToBuffer call
			// only measures the [0] element. The second call then fills it.
			nestedVars.Sz = 0;
			{
				TElPKCS7Signer signer2 = nestedVars.SignerInfo;
				signer2.FAuthenticatedAttributesPlain = (byte[]) system.fpc_setlength_dynarr_generic(
						signer2.FAuthenticatedAttributesPlain,
						new byte[nestedVars.Sz],
						false,
						true);
				{
					TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
							.GetField(3);
					byte[][] bufRef = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					byte[][] bufRef1 = bufRef;
					bufRef1[0] = nestedVars.SignerInfo.FAuthenticatedAttributesPlain;
					int[] sizeRef = new int[1];
					sizeRef[0] = nestedVars.Sz;
					tag
							.SaveToBuffer(bufRef1, sizeRef);
					nestedVars.SignerInfo.FAuthenticatedAttributesPlain = bufRef1[0];
					nestedVars.Sz = sizeRef[0];
				}
				TElPKCS7Signer signer3 = nestedVars.SignerInfo;
				signer3.FAuthenticatedAttributesPlain = (byte[]) system.fpc_setlength_dynarr_generic(
						signer3.FAuthenticatedAttributesPlain,
						new byte[nestedVars.Sz],
						false,
						true);
				{
					TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
							.GetField(3);
					byte[][] bufRef = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					byte[][] bufRef1 = bufRef;
					bufRef1[0] = nestedVars.SignerInfo.FAuthenticatedAttributesPlain;
					int[] sizeRef = new int[1];
					sizeRef[0] = nestedVars.Sz;
					tag
							.SaveToBuffer(bufRef1, sizeRef);
					nestedVars.SignerInfo.FAuthenticatedAttributesPlain = bufRef1[0];
					nestedVars.Sz = sizeRef[0];
				}
			}
			// Replace the implicit [0] tag with a SET tag
			nestedVars.SignerInfo.FAuthenticatedAttributesPlain[0] = 49;
			// Moving the index past the attributes shifts every later element by one position.
			CurrentTagIndex = 4;
			appendTagToArchivalEncodedValue(
					nestedVars,
					((TElASN1ConstrainedTag) Tag)
							.GetField(3));
		}
		{
			TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
					.GetField(CurrentTagIndex);
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = nestedVars.SignerInfo.FDigestEncryptionAlgorithm;
			byte[][] bufRef2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef2, 0);
			byte[][] bufRef3 = bufRef2;
			bufRef3[0] = nestedVars.SignerInfo.FDigestEncryptionAlgorithmParams;
			// The same parsing as for the digest algorithm, now at CurrentTagIndex, which is 3 or
			// 4.
			int i1 = ProcessAlgorithmIdentifier(
					tag,
					bufRef1,
					bufRef3,
					false);
			nestedVars.SignerInfo.FDigestEncryptionAlgorithm = bufRef1[0];
			nestedVars.SignerInfo.FDigestEncryptionAlgorithmParams = bufRef3[0];
			result = i1;
		}
		if (result != 0) {
			return result;
		}
		{
			TElPKCS7Signer signer2 = nestedVars.SignerInfo;
			// The cast holds because ProcessAlgorithmIdentifier returned 0, which it only does for
			// a constructed tag. Example: an identifier of {OID, NULL} has count 2, so the flag
			// becomes true and SaveSignerInfo writes a NULL again when params are empty.
			if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag)
					.GetField(CurrentTagIndex))
							.SBASN1Tree$$157GetCount$public() <= 1) {
				signer2.FWriteNullInDigestEncryptionAlgID = false;
			} else {
				signer2.FWriteNullInDigestEncryptionAlgID = true;
			}
		}
		appendTagToArchivalEncodedValue(
				nestedVars,
				((TElASN1ConstrainedTag) Tag)
						.GetField(CurrentTagIndex));
		CurrentTagIndex += 1;
		// Example: five children without attributes put the encrypted digest at index 4, which
		// passes (5 > 4). Five children with attributes at index 3 push it to index 5, which fails
		// (5 > 5 is false).
		if (!(((TElASN1ConstrainedTag) Tag)
				.SBASN1Tree$$157GetCount$public() > CurrentTagIndex)) {
			result = SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
			return result;
		}
		// The encrypted digest must be a primitive OCTET STRING (tag 4), and its content becomes
		// FEncryptedDigest.
		if (!(((TElASN1ConstrainedTag) Tag)
				.GetField(
						CurrentTagIndex)
						.SBASN1Tree$$32GetConstrained$public())
				&& (((TElASN1ConstrainedTag) Tag)
						.GetField(CurrentTagIndex)
						.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 4) {
			nestedVars.SignerInfo.FEncryptedDigest = (byte[]) ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag)
					.GetField(CurrentTagIndex)).SBASN1Tree$$101GetContent$public();
		} else {
			result = SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
			return result;
		}
		appendTagToArchivalEncodedValue(
				nestedVars,
				((TElASN1ConstrainedTag) Tag)
						.GetField(CurrentTagIndex));
		CurrentTagIndex += 1;
		// Anything after the encrypted digest is optional. A constructed 161 ([1]) tag is parsed
		// as unauthenticated attributes, and any other element is ignored. Neither is added to the
		// archival value.
		if (((TElASN1ConstrainedTag) Tag)
				.SBASN1Tree$$157GetCount$public() > CurrentTagIndex) {
			if (((TElASN1ConstrainedTag) Tag)
					.GetField(CurrentTagIndex)
					.SBASN1Tree$$32GetConstrained$public()
					&& (((TElASN1ConstrainedTag) Tag).GetField(CurrentTagIndex)
							.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 161) {
				result = ProcessAttributes(
						((TElASN1ConstrainedTag) Tag)
								.GetField(
										CurrentTagIndex),
						nestedVars.SignerInfo.FUnauthenticatedAttributes);
				if (result != 0) {
					return result;
				}
			}
			result = 0;
		} else {
			result = 0;
		}
	} else {
		result = SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		return result;
	}
	return result;
}

/**
 * Encodes CustomTag, header included, into parentFp.Buf using a measuring call followed by a
 * filling call. It then appends those bytes to the signer's FArchivalEncodedValue. Because
 * parentFp.Buf and parentFp.Sz are overwritten, callers cannot expect them to keep earlier
 * contents.
 */
public static  void appendTagToArchivalEncodedValue (SBPKCS7NestedVars parentFp, TElASN1CustomTag CustomTag) {
	parentFp.Sz = 0;
	{
		byte[][] bufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef, 0);
		byte[][] bufRef1 = bufRef;
		bufRef1[0] = parentFp.Buf;
		int[] sizeRef = new int[1];
		sizeRef[0] = parentFp.Sz;
		CustomTag
				.SaveToBuffer(bufRef1, sizeRef);
		parentFp.Buf = bufRef1[0];
		parentFp.Sz = sizeRef[0];
	}
	SBPKCS7NestedVars holder = parentFp;
	holder.Buf = (byte[]) system.fpc_setlength_dynarr_generic(
			holder.Buf,
			new byte[parentFp.Sz],
			false,
			true);
	{
		byte[][] bufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef, 0);
		byte[][] bufRef1 = bufRef;
		bufRef1[0] = parentFp.Buf;
		int[] sizeRef = new int[1];
		sizeRef[0] = parentFp.Sz;
		CustomTag
				.SaveToBuffer(bufRef1, sizeRef);
		parentFp.Buf = bufRef1[0];
		parentFp.Sz = sizeRef[0];
	}
	SBPKCS7NestedVars holder1 = parentFp;
	holder1.Buf = (byte[]) system.fpc_setlength_dynarr_generic(
			holder1.Buf,
			new byte[parentFp.Sz],
			false,
			true);
	// SBConcatBuffers produces the old archival value followed by this element, so elements appear
	// in the order of the calls.
	byte[] content = SBUtils
			.SBConcatBuffers(parentFp.SignerInfo.FArchivalEncodedValue,
					parentFp.Buf);
	parentFp.SignerInfo.FArchivalEncodedValue = (byte[]) content;
}

/**
 * Appends two encodings to FArchivalEncodedValue: AttrOID as an OBJECT IDENTIFIER (tag 6), then
 * AttrValue as the content of a SET (tag 49). One temporary TElASN1SimpleTag is reused for both
 * and freed in the finally block, also when encoding throws. Afterwards, parentFp.Sz holds the
 * length of the SET encoding.
 */
public static  void appendAttributeToArchivalEncodedValue (SBPKCS7NestedVars parentFp, byte[] AttrOID, byte[] AttrValue) {
	byte[] Buffer;
	TElASN1SimpleTag CustomTag;
	Buffer = new byte[0];
	CustomTag = new TElASN1SimpleTag();
	try {
		int i = 0;
		byte[] content;
		CustomTag.SBASN1Tree$$102SetContent$public(AttrOID);
		CustomTag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
		parentFp.Sz = 0;
		{
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buffer;
			int[] sizeRef = new int[1];
			sizeRef[0] = parentFp.Sz;
			CustomTag
					.SaveToBuffer(bufRef1, sizeRef);
			Buffer = bufRef1[0];
			parentFp.Sz = sizeRef[0];
		}
		Buffer = (byte[]) system.fpc_setlength_dynarr_generic(
				Buffer,
				new byte[parentFp.Sz],
				false,
				true);
		{
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buffer;
			int[] sizeRef = new int[1];
			sizeRef[0] = parentFp.Sz;
			CustomTag
					.SaveToBuffer(bufRef1, sizeRef);
			Buffer = bufRef1[0];
			parentFp.Sz = sizeRef[0];
		}
		Buffer = (byte[]) system.fpc_setlength_dynarr_generic(
				Buffer,
				new byte[parentFp.Sz],
				false,
				true);
		content = SBUtils
				.SBConcatBuffers(parentFp.SignerInfo.FArchivalEncodedValue,
						Buffer);
		parentFp.SignerInfo.FArchivalEncodedValue = (byte[]) content;
		// The same tag object is reused: its content and tag id are replaced before the second
		// encoding, so the OID from the first pass does not carry over.
		CustomTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(AttrValue));
		CustomTag.TElASN1CustomTag$TagId$public$setter$21((byte) 49);
		parentFp.Sz = 0;
		{
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buffer;
			int[] sizeRef = new int[1];
			sizeRef[0] = parentFp.Sz;
			CustomTag
					.SaveToBuffer(bufRef1, sizeRef);
			Buffer = bufRef1[0];
			parentFp.Sz = sizeRef[0];
		}
		Buffer = (byte[]) system.fpc_setlength_dynarr_generic(
				Buffer,
				new byte[parentFp.Sz],
				false,
				true);
		{
			byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			byte[][] bufRef1 = bufRef;
			bufRef1[0] = Buffer;
			int[] sizeRef = new int[1];
			sizeRef[0] = parentFp.Sz;
			CustomTag
					.SaveToBuffer(bufRef1, sizeRef);
			Buffer = bufRef1[0];
			parentFp.Sz = sizeRef[0];
		}
		Buffer = (byte[]) system.fpc_setlength_dynarr_generic(
				Buffer,
				new byte[parentFp.Sz],
				false,
				true);
		content = SBUtils
				.SBConcatBuffers(parentFp.SignerInfo.FArchivalEncodedValue,
						Buffer);
		parentFp.SignerInfo.FArchivalEncodedValue = (byte[]) content;
	} finally {
		// FreeAndNil receives the tag through a one-element array, and the slot is copied back
		// into CustomTag afterwards.
		Object[] ref = new Object[1];
		ref[0] = CustomTag;
		SBUtils.FreeAndNil(ref);
		CustomTag = (TElASN1SimpleTag) ref[0];
	}
}

/**
 * Resets the decoded fields of parentFp.SignerInfo before parsing. The version becomes 0 and the
 * issuer names are cleared. The serial number, key identifier, algorithms, params, digest and all
 * encoded forms are set to empty buffers, and both attribute lists get count 0.
 */
public static  void clearSignerInfo (SBPKCS7NestedVars parentFp) {
	parentFp.SignerInfo.FVersion = 0;
	parentFp.SignerInfo.FIssuer
			.FIssuer
					.Clear();
	byte[] empty = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FIssuer.FSerialNumber = empty;
	byte[] empty1 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FIssuer.FSubjectKeyIdentifier = empty1;
	byte[] empty2 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FDigestAlgorithm = empty2;
	byte[] empty3 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FDigestAlgorithmParams = empty3;
	parentFp.SignerInfo.FAuthenticatedAttributes
			.SetCount(0);
	parentFp.SignerInfo.FUnauthenticatedAttributes
			.SetCount(0);
	byte[] empty4 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FDigestEncryptionAlgorithm = empty4;
	byte[] empty5 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FDigestEncryptionAlgorithmParams = empty5;
	byte[] empty6 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FEncryptedDigest = empty6;
	byte[] empty7 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FAuthenticatedAttributesPlain = empty7;
	byte[] empty8 = (byte[]) SBUtils
			.EmptyArray();
	parentFp.SignerInfo.FContent = empty8;
	byte[] empty9 = (byte[]) SBUtils.EmptyBuffer();
	parentFp.SignerInfo.FEncodedValue = empty9;
	byte[] empty10 = (byte[]) SBUtils
			.EmptyBuffer();
	parentFp.SignerInfo.FArchivalEncodedValue = empty10;
}

/**
 * Parses a constructed attribute container into Attributes. The list is emptied first and grows by
 * one entry per attribute, so after an error it holds the attributes accepted before the bad one.
 * Each child must be a constructed SEQUENCE with an OID first and a constructed SET second. The
 * OID becomes the attribute type, the whole SEQUENCE encoding its raw sequence, and each SET
 * member a value. An empty container yields zero attributes and 0.
 */
public static  int ProcessAttributes (TElASN1CustomTag Tag, TElPKCS7Attributes Attributes) {
	int result;
	byte[] Buf;
	byte[] RawBuf;
	TElASN1ConstrainedTag CTag;
	int J;
	Buf = new byte[0];
	RawBuf = new byte[0];
	result = 0;
	Attributes.SetCount(0);
	// Only constructedness is checked, not the tag id. This lets the method read the 0xA0 and 0xA1
	// wrappers passed by ProcessSignerInfo.
	if (!(Tag.SBASN1Tree$$32GetConstrained$public())) {
		result = SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
		return result;
	}
	// The loop runs I1 from 0 to count - 1; starting one below and incrementing first keeps that
	// range. With count 0, i is -1 and the body never runs.
	int i = ((TElASN1ConstrainedTag) Tag).SBASN1Tree$$157GetCount$public() - 1;
	int I1 = 0;
	if (i >= I1) {
		I1--;
		do {
			I1++;
			if (!(((TElASN1ConstrainedTag) Tag).GetField(
					I1)
					.SBASN1Tree$$32GetConstrained$public())
					|| (((TElASN1ConstrainedTag) Tag)
							.GetField(I1)
							.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48) {
				result = SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
				return result;
			}
			CTag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag)
					.GetField(
							I1);
			// The raw SEQUENCE is encoded before its shape is checked. If a later check fails, the
			// encoding is simply discarded along with the error return.
			int Sz = 0;
			RawBuf = (byte[]) system.fpc_setlength_dynarr_generic(
					RawBuf,
					new byte[Sz],
					false,
					true);
			{
				byte[][] bufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				byte[][] bufRef1 = bufRef;
				bufRef1[0] = RawBuf;
				int[] sizeRef = new int[1];
				sizeRef[0] = Sz;
				CTag
						.SaveToBuffer(bufRef1, sizeRef);
				RawBuf = bufRef1[0];
				Sz = sizeRef[0];
			}
			RawBuf = (byte[]) system.fpc_setlength_dynarr_generic(
					RawBuf,
					new byte[Sz],
					false,
					true);
			{
				byte[][] bufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				byte[][] bufRef1 = bufRef;
				bufRef1[0] = RawBuf;
				int[] sizeRef = new int[1];
				sizeRef[0] = Sz;
				CTag
						.SaveToBuffer(bufRef1, sizeRef);
				RawBuf = bufRef1[0];
				Sz = sizeRef[0];
			}
			// Extra children after the SET are accepted, because only a count below 2 is rejected.
			if (CTag.SBASN1Tree$$157GetCount$public() < 2
					|| CTag.GetField(0)
					.SBASN1Tree$$32GetConstrained$public()
					|| (CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 6) {
				result = SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
				return result;
			}
			if (!(CTag.GetField(1).SBASN1Tree$$32GetConstrained$public()
					&& (CTag.GetField(1)
							.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 49)) {
				result = SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
				return result;
			}
			// Growing the list to I1 + 1 before SetAttribute makes index I1 valid. Example: the
			// third attribute (I1 = 2) sets the count to 3.
			Attributes
					.SetCount(I1
							+ 1);
			Attributes
					.SetAttribute(
							I1,
							SBUtils.CloneBuffer((byte[]) ((TElASN1SimpleTag) CTag
									.GetField(
											0))
											.SBASN1Tree$$101GetContent$public()));
			Attributes.SetRawAttributeSequence(
					I1,
					(byte[]) SBUtils
							.CloneBuffer(RawBuf));
			// CTag now points at the SET of values. Each member is encoded, header included, and
			// appended to the values of attribute I1 in SET order.
			CTag = (TElASN1ConstrainedTag) CTag.GetField(1);
			int i1 = CTag.SBASN1Tree$$157GetCount$public() - 1;
			J = 0;
			if (i1 >= J) {
				J--;
				do {
					J++;
					Sz = 0;
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(
							Buf,
							new byte[Sz],
							false,
							true);
					{
						TElASN1CustomTag tag = CTag
								.GetField(J);
						byte[][] bufRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufRef, 0);
						byte[][] bufRef1 = bufRef;
						bufRef1[0] = Buf;
						int[] sizeRef = new int[1];
						sizeRef[0] = Sz;
						tag
								.SaveToBuffer(bufRef1, sizeRef);
						Buf = bufRef1[0];
						Sz = sizeRef[0];
					}
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(
							Buf,
							new byte[Sz],
							false,
							true);
					{
						TElASN1CustomTag tag = CTag
								.GetField(J);
						byte[][] bufRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufRef, 0);
						byte[][] bufRef1 = bufRef;
						bufRef1[0] = Buf;
						int[] sizeRef = new int[1];
						sizeRef[0] = Sz;
						tag
								.SaveToBuffer(bufRef1, sizeRef);
						Buf = bufRef1[0];
						Sz = sizeRef[0];
					}
					Attributes.GetValues(I1)
							.Add(Buf);
				} while (!(i1 <= J));
			}
		} while (!(i <= I1));
	}
	return result;
}

/**
 * Turns an error code into an exception. A code of 0 returns normally. Any other code throws
 * EElPKCS7Error with a message made of a string literal followed by the code in decimal; for
 * example, 7699 yields a message ending in 7699.
 */
public static  void RaisePKCS7Error (int ErrorCode) {
	try {
		if (ErrorCode == 0) {
			return;
		}
		String s = "";
		{
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			String[] ss1 = ss;
			ss1[0] = s;
			system.fpc_unicodestr_concat(
					ss1,
					"",
					(String) (new Integer(ErrorCode).toString()));
			throw new EElPKCS7Error(ss1[0]);
		}
	} catch (Throwable undeclared) {
		// The catch receives the EElPKCS7Error thrown just above and rethrows that same object, so
		// callers get it unwrapped.
		throw rethrow(undeclared);
	}
}

/**
 * Writes Issuer as SEQUENCE { Name, INTEGER serial }, the counterpart of
 * ProcessIssuerAndSerialNumber. The Name is a SEQUENCE of SETs. Entries are taken in list order,
 * and a new SET is opened whenever an entry's group differs from the previous entry's. Example:
 * groups 0, 0, 1 give two SETs holding two entries and one entry; groups 0, 1, 0 give three SETs.
 */
static  void SaveIssuerAndSerialNumber (TElASN1ConstrainedTag Tag, TElPKCS7Issuer Issuer) {
	TElASN1ConstrainedTag CTag;
	int PrevGroup;
	TElASN1ConstrainedTag CTagSet;
	TElASN1ConstrainedTag CInnerTag;
	TElASN1SimpleTag STag;
	Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
	CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag
			.AddField(true));
	CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
	PrevGroup = -1;
	CTagSet = null;
	int i = Issuer.TElPKCS7Issuer$Issuer$public$getter$35().GetCount() - 1;
	int I = 0;
	if (i >= I) {
		I--;
		do {
			I++;
			// CTagSet == null forces a SET for the first entry, even if its group happened to
			// equal the starting value -1.
			if (Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
					.GetGroup(
							I) != PrevGroup
					|| CTagSet == null) {
				CTagSet = (TElASN1ConstrainedTag) CTag
						.GetField(CTag
								.AddField(true));
				CTagSet.TElASN1CustomTag$TagId$public$setter$21((byte) 49);
				PrevGroup = Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
						.GetGroup(I);
			}
			// Each entry becomes SEQUENCE { OID, value }, with the value written under the tag id
			// stored for it. The tag read by ProcessIssuerAndSerialNumber therefore goes back out
			// unchanged.
			CInnerTag = (TElASN1ConstrainedTag) CTagSet.GetField(CTagSet
					.AddField(true));
			CInnerTag
					.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
			STag = (TElASN1SimpleTag) CInnerTag.GetField(CInnerTag
					.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
			STag
					.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
							.GetOIDs(I)));
			STag = (TElASN1SimpleTag) CInnerTag.GetField(CInnerTag
					.AddField(false));
			STag
					.TElASN1CustomTag$TagId$public$setter$21((byte) (Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
							.GetTags(I) & 0xff));
			STag
					.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
							.GetValues(I)));
		} while (!(i <= I));
	}
	// The serial number follows the Name as a primitive INTEGER (tag 2).
	STag = (TElASN1SimpleTag) Tag.GetField(Tag
			.AddField(false));
	STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
	STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Issuer.TElPKCS7Issuer$SerialNumber$public$getter$38()));
}

/**
 * Parses SEQUENCE { Name, INTEGER } into Issuer. The Name must be a constructed SEQUENCE of
 * non-empty constructed SETs, each holding SEQUENCEs of exactly two elements, an OID and a value.
 * Each pair is appended to the issuer list with the index of its SET as its group, which
 * SaveIssuerAndSerialNumber uses to rebuild the same SETs. Children after the first two are not
 * examined. Returns 0 or SB_PKCS7_ERROR_INVALID_ISSUER.
 */
static  int ProcessIssuerAndSerialNumber (TElASN1CustomTag Tag, TElPKCS7Issuer Issuer) {
	int result;
	byte[] Value;
	short TagID;
	TElASN1CustomTag T;
	Value = new byte[0];
	result = 0;
	if (!(Tag.SBASN1Tree$$32GetConstrained$public()
			&& (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
		result = SB_PKCS7_ERROR_INVALID_ISSUER;
		return result;
	}
	if (!(((TElASN1ConstrainedTag) Tag)
			.SBASN1Tree$$157GetCount$public() >= 2)) {
		result = SB_PKCS7_ERROR_INVALID_ISSUER;
		return result;
	}
	{
		TElASN1CustomTag tag = ((TElASN1ConstrainedTag) Tag)
				.GetField(
						0);
		// A Name with no SETs passes this check and adds nothing to the list.
		if (!(tag.SBASN1Tree$$32GetConstrained$public()
				&& (tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
			result = SB_PKCS7_ERROR_INVALID_ISSUER;
			return result;
		}
		int i = ((TElASN1ConstrainedTag) tag)
				.SBASN1Tree$$157GetCount$public() - 1;
		int I1 = 0;
		if (i >= I1) {
			I1--;
			do {
				I1++;
				TElASN1CustomTag InnerT = ((TElASN1ConstrainedTag) tag)
						.GetField(
								I1);
				if (!(InnerT
						.SBASN1Tree$$32GetConstrained$public()
						&& (InnerT
								.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 49)) {
					result = SB_PKCS7_ERROR_INVALID_ISSUER;
					return result;
				}
				if (!(((TElASN1ConstrainedTag) InnerT)
						.SBASN1Tree$$157GetCount$public() >= 1)) {
					result = SB_PKCS7_ERROR_INVALID_ISSUER;
					return result;
				}
				int i1 = ((TElASN1ConstrainedTag) InnerT)
						.SBASN1Tree$$157GetCount$public() - 1;
				int J = 0;
				if (i1 >= J) {
					J--;
					do {
						J++;
						TElASN1CustomTag SeqT = ((TElASN1ConstrainedTag) InnerT)
								.GetField(J);
						if (!(SeqT.SBASN1Tree$$32GetConstrained$public()
								&& (SeqT.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
							result = SB_PKCS7_ERROR_INVALID_ISSUER;
							return result;
						}
						if (!(((TElASN1ConstrainedTag) SeqT)
								.SBASN1Tree$$157GetCount$public() == 2)) {
							result = SB_PKCS7_ERROR_INVALID_ISSUER;
							return result;
						}
						if (((TElASN1ConstrainedTag) SeqT)
								.GetField(
										0)
										.SBASN1Tree$$32GetConstrained$public()
								|| (((TElASN1ConstrainedTag) SeqT)
										.GetField(
												0)
												.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 6) {
							result = SB_PKCS7_ERROR_INVALID_ISSUER;
							return result;
						}
						// A primitive value keeps its content and its own tag id; constructed
						// values go to the else branch.
						if (!((TElASN1ConstrainedTag) SeqT)
								.GetField(
										1)
										.SBASN1Tree$$32GetConstrained$public()) {
							T = ((TElASN1ConstrainedTag) SeqT)
									.GetField(
											1);
							Value = (byte[]) ((TElASN1SimpleTag) T)
									.SBASN1Tree$$101GetContent$public();
							T = ((TElASN1ConstrainedTag) SeqT).GetField(
									1);
							TagID = (short) (T.TElASN1CustomTag$TagId$public$getter$20() & 0xff);
						} else {
							// Constructed values are stored encoded, tagged as OCTET STRING
							int Sz = 0;
							Value = (byte[]) system.fpc_setlength_dynarr_generic(
									Value,
									new byte[Sz],
									false,
									true);
							{
								T = ((TElASN1ConstrainedTag) SeqT)
										.GetField(
												1);
								TElASN1CustomTag tag1 = (TElASN1ConstrainedTag) T;
								byte[][] bufRef = new byte[1][];
								system.fpc_initialize_array_dynarr(bufRef, 0);
								byte[][] bufRef1 = bufRef;
								bufRef1[0] = Value;
								int[] sizeRef = new int[1];
								sizeRef[0] = Sz;
								tag1
										.SaveToBuffer(bufRef1, sizeRef);
								Value = bufRef1[0];
								Sz = sizeRef[0];
							}
							Value = (byte[]) system.fpc_setlength_dynarr_generic(
									Value,
									new byte[Sz],
									false,
									true);
							{
								T = ((TElASN1ConstrainedTag) SeqT)
										.GetField(
												1);
								TElASN1CustomTag tag1 = (TElASN1ConstrainedTag) T;
								byte[][] bufRef = new byte[1][];
								system.fpc_initialize_array_dynarr(bufRef, 0);
								byte[][] bufRef1 = bufRef;
								bufRef1[0] = Value;
								int[] sizeRef = new int[1];
								sizeRef[0] = Sz;
								tag1
										.SaveToBuffer(bufRef1, sizeRef);
								Value = bufRef1[0];
								Sz = sizeRef[0];
							}
							TagID = 4;
						}
						// The list grows by one, and the new last index, count - 1, receives the
						// OID, value, tag and group.
						Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
								.SetCount(Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
										.GetCount()
										+ 1);
						T = ((TElASN1ConstrainedTag) SeqT).GetField(
								0);
						Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
								.SetOIDs(
										Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
												.GetCount()
												- 1,
										(byte[]) ((TElASN1SimpleTag) T)
												.SBASN1Tree$$101GetContent$public());
						Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
								.SetValues(
										Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
												.GetCount()
												- 1,
										Value);
						Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
								.SetTags(
										Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
												.GetCount()
												- 1,
										(byte) TagID);
						Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
								.SetGroup(
										Issuer.TElPKCS7Issuer$Issuer$public$getter$35()
												.GetCount()
												- 1,
										I1);
					} while (!(i1 <= J));
				}
			} while (!(i <= I1));
		}
		T = ((TElASN1ConstrainedTag) Tag).GetField(
				1);
		// The serial number must be a primitive INTEGER (tag 2), and only then is the issuer type
		// set. On failure, the name pairs already appended stay in Issuer.
		if (!(T.SBASN1Tree$$32GetConstrained$public())
				&& (T.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 2) {
			Issuer.TElPKCS7Issuer$SerialNumber$public$setter$39(((TElASN1SimpleTag) T)
					.SBASN1Tree$$101GetContent$public());
			Issuer.FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
			result = 0;
		} else {
			result = SB_PKCS7_ERROR_INVALID_ISSUER;
		}
	}
	return result;
}

private static void SBPKCS7_$$_finalize_implicit() {
}

// Lets checked exceptions pass through methods that do not declare them
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	// Because of type erasure the cast performs no check, so the original throwable leaves
	// unchanged, whether checked or not. The RuntimeException return type only lets callers write
	// throw rethrow(x).
	throw (T) thrown;
}
}
