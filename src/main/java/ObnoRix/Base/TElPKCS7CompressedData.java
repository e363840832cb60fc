/*
 * Holds the fields of a CMS/PKCS#7 CompressedData structure: a version, a content type, and the
 * compressed content kept as a list of ASN.1 data sources that this object owns. Content can be
 * set whole, which replaces all parts with one, or built up part by part. Reading it back joins
 * every part's buffer in list order. ClearContentParts frees the parts; both SetCompressedContent
 * and Destroy call it, so Destroy must run to release them. Public wrappers with generated names
 * expose the private accessors as properties.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 *  CMS/PKCS#7 CompressedData.
 *
 */
public class TElPKCS7CompressedData extends TObject {
    int FVersion;

    byte[] FContentType;
    /**
     * Owned list of TElASN1DataSource parts; each entry is created by this class and freed in
     * ClearContentParts.
     */
    ArrayList FCompressedContentParts;
    TElPKCS7Message FOwner;

    /**
     * Defaults to 65536 in the constructor and is only stored and returned through its getter and
     * setter.
     */
    int FFragmentSize;

    /**
     * Clones DataSource into a freshly created part, so the list never holds the caller's object
     * and the caller keeps ownership of it; returns the list index of the new part.
     */
    final int AddContentPart/* overload */(TElASN1DataSource DataSource) {
        TElASN1DataSource DS;

        DS = new TElASN1DataSource();
        DataSource.Clone(DS);
        
        return FCompressedContentParts.Add(DS);
    }

    /**
     * Wraps the byte array in a new data source via Init and appends it; returns the new part's
     * index.
     */
    final int AddContentPart/* overload */(byte[] Value) {
        TElASN1DataSource DS;

        DS = new TElASN1DataSource();
        DS.Init(Value);

        return FCompressedContentParts.Add(DS);
    }

    /**
     * Frees each part first, then empties the list so no freed object stays reachable from it.
     */
    final void ClearContentParts() {
        for (int _stop_5 = FCompressedContentParts.GetCount() - 1, I = 0; I <= _stop_5; I++) {
            ((TElASN1DataSource)(FCompressedContentParts.GetElementByIndex(I))).Free();
        }

        FCompressedContentParts.clear();
    }

    final int GetCompressedContentPartCount() {
        return FCompressedContentParts.GetCount();
    }

    /**
     * Starts from the empty buffer and appends each part's bytes in order, so no parts yields
     * empty content; parts of 3 and 5 bytes give an 8-byte result with the first part's bytes
     * first.
     */
    final byte[] GetCompressedContent() {
        byte[] result = new byte[0];

        result = SBUtils.EmptyBuffer();
        for (int _stop_2 = FCompressedContentParts.GetCount() - 1, I = 0; I <= _stop_2; I++) {
            result = SBUtils.SBConcatBuffers(result, ((TElASN1DataSource)(FCompressedContentParts.GetElementByIndex(I))).ToBuffer());
        }

        return result;
    }

    /**
     * Clearing first makes Value the only part, at index 0.
     */
    final void SetCompressedContent(byte[] Value) {
        ClearContentParts();
        AddContentPart(Value);
    }

    /**
     * Adds an empty data source when the list is empty, so part 0 always exists and the result is
     * never null.
     */
    final TElASN1DataSource GetDataSource() {
        TElASN1DataSource result = null;
        if (GetCompressedContentPartCount() == 0) {
            FCompressedContentParts.Add(new TElASN1DataSource());
        }

        result = GetCompressedContentPart(0);
        return result;
    }

    /**
     * Returns null instead of failing for a negative index or one at or past the count; with 2
     * parts, indexes 0 and 1 succeed and 2 gives null.
     */
    final TElASN1DataSource GetCompressedContentPart(int Index) {
        TElASN1DataSource result = null;
        if ((Index < 0) || (FCompressedContentParts.GetCount() <= Index)) {
            result = null;
        } else {
            result = (TElASN1DataSource)(FCompressedContentParts.GetElementByIndex(Index));
        }

        return result;
    }

    public TElPKCS7CompressedData() {
        super();
        FContentType = SBUtils.EmptyBuffer();
        FCompressedContentParts = new ArrayList();
        FFragmentSize = 65536;
        FOwner = null;
    }

    /**
     * Parts are freed before the list is released, since afterwards they are no longer reachable.
     */
    public void Destroy() {
        ClearContentParts();

        Object[] tempOutArray1 = new Object[]{FCompressedContentParts};
        SBUtils.FreeAndNil(tempOutArray1);
        FCompressedContentParts = (ArrayList)tempOutArray1[0];
        
		super.Destroy();
    }

    public final boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) {
        boolean result = false;

        return result;
    }

    public final int TElPKCS7CompressedData$Version$public$getter$204() {
        return FVersion;
    }

    public final void TElPKCS7CompressedData$Version$public$setter$205(int value) {
        FVersion = value;
    }

    public final byte[] TElPKCS7CompressedData$ContentType$public$getter$208() {
        return FContentType;
    }

    public final void TElPKCS7CompressedData$ContentType$public$setter$209(byte[] value) {
        FContentType = value;
    }

    /**
     * Public wrapper for GetCompressedContent; the other generated-name methods below wrap their
     * private counterparts the same way.
     */
    public final byte[] SBPKCS7$$212GetCompressedContent$public() {
        byte[] result = new byte[0];
        result = GetCompressedContent();
        return result;
    }

    public final void SBPKCS7$$213SetCompressedContent$public(byte[] Value) {
        SetCompressedContent(Value);
    }

    public final TElASN1DataSource SBPKCS7$$216GetCompressedContentPart$public(int Index) {
        TElASN1DataSource result = null;

        result = GetCompressedContentPart(Index);
        return result;
    }

    public final int SBPKCS7$$219GetCompressedContentPartCount$public() {
        int result = 0;

        result = GetCompressedContentPartCount();
        return result;
    }

    public final int TElPKCS7CompressedData$FragmentSize$public$getter$222() {
        return FFragmentSize;
    }

    public final void TElPKCS7CompressedData$FragmentSize$public$setter$223(int value) {
        FFragmentSize = value;
    }

    public final TElASN1DataSource SBPKCS7$$226GetDataSource$public() {
        TElASN1DataSource result = null;

        result = GetDataSource();
        return result;
    }

}
