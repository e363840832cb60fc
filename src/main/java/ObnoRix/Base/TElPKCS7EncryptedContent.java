/*
 * Keeps the encrypted content of a CMS/PKCS#7 structure together with its content type and its
 * content-encryption algorithm identifier and parameters. The encrypted bytes are held as an owned
 * list of ASN.1 data sources. Setting the content replaces all parts with one, parts can also be
 * added singly, and reading the content joins all parts in order. GetDataSource lazily creates an
 * empty first part, so callers always get a source to fill. Destroy frees the parts and then the
 * list.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 *  CMS/PKCS#7 encrypted content.
 *
 */
public class TElPKCS7EncryptedContent extends TObject {
    byte[] FContentType;
    byte[] FContentEncryptionAlgorithm;
    byte[] FContentEncryptionAlgorithmParams;

    /**
     * False after construction; this class only stores and returns it.
     */
    boolean FUseImplicitContentEncoding;
    ArrayList FEncryptedContentParts;

    /**
     * Clones DataSource into a new part so the list never shares the caller's object; returns the
     * new part's index.
     */
    final int AddContentPart/* overload */(TElASN1DataSource DataSource) {
        TElASN1DataSource DS;

        DS = new TElASN1DataSource();
        DataSource.Clone(DS);

        return FEncryptedContentParts.Add(DS);
    }

    /**
     * Initialises a new part from the byte array and appends it, returning its index.
     */
    final int AddContentPart/* overload */(byte[] Value) {
        TElASN1DataSource DS;

        DS = new TElASN1DataSource();
        DS.Init(Value);

        return FEncryptedContentParts.Add(DS);
    }

    /**
     * Frees each part and then empties the list; SetEncryptedContent and Destroy both rely on
     * this.
     */
    final void ClearContentParts() {
        for (int _stop_5 = FEncryptedContentParts.GetCount() - 1, I = 0; I <= _stop_5; I++) {
            ((TElASN1DataSource)(FEncryptedContentParts.GetElementByIndex(I))).Free();
        }

        FEncryptedContentParts.clear();
    }

    final int GetEncryptedContentPartCount() {
        return FEncryptedContentParts.GetCount();
    }

    /**
     * Concatenates each part's buffer in list order, starting from the empty buffer, so a list
     * with no parts yields empty content.
     */
    final byte[] GetEncryptedContent() {
        byte[] result = new byte[0];

        result = SBUtils.EmptyBuffer();
        for (int _stop_2 = FEncryptedContentParts.GetCount() - 1, I = 0; I <= _stop_2; I++) {
            result = SBUtils.SBConcatBuffers(result, ((TElASN1DataSource)(FEncryptedContentParts.GetElementByIndex(I))).ToBuffer());
        }

        return result;
    }

    /**
     * After this call the content consists of exactly one part, holding Value.
     */
    final void SetEncryptedContent(byte[] Value) {
        ClearContentParts();
        AddContentPart(Value);
    }

    /**
     * Adds an empty part when the list is empty, so part 0 always exists before it is fetched.
     */
    final TElASN1DataSource GetDataSource() {
        TElASN1DataSource result = null;
        if (GetEncryptedContentPartCount() == 0) {
            FEncryptedContentParts.Add(new TElASN1DataSource());
        }

        result = GetEncryptedContentPart(0);
        return result;
    }

    /**
     * Passes Index straight to the list; valid indexes run from 0 to the part count minus 1.
     */
    final TElASN1DataSource GetEncryptedContentPart(int Index) {
        return (TElASN1DataSource)(FEncryptedContentParts.GetElementByIndex(Index));
    }

    public TElPKCS7EncryptedContent() {
        super();
        FUseImplicitContentEncoding = false;

        FEncryptedContentParts = new ArrayList();
    }

    /**
     * Parts are freed before the list that holds them is released.
     */
    public void Destroy() {
        ClearContentParts();

        Object[] tempOutArray1 = new Object[]{FEncryptedContentParts};
        SBUtils.FreeAndNil(tempOutArray1);
        FEncryptedContentParts = (ArrayList)tempOutArray1[0];

		super.Destroy();
    }

    public final byte[] TElPKCS7EncryptedContent$ContentType$public$getter$117() {
        return FContentType;
    }

    public final void TElPKCS7EncryptedContent$ContentType$public$setter$118(byte[] value) {
        FContentType = value;
    }

    public final byte[] TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$getter$121() {
        return FContentEncryptionAlgorithm;
    }

    public final void TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(byte[] value) {
        FContentEncryptionAlgorithm = value;
    }

    public final byte[] TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125() {
        return FContentEncryptionAlgorithmParams;
    }

    public final void TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(byte[] value) {
        FContentEncryptionAlgorithmParams = value;
    }

    public final byte[] SBPKCS7$$129GetEncryptedContent$public() {
        byte[] result = new byte[0];
        result = GetEncryptedContent();
        return result;
    }

    public final void SBPKCS7$$130SetEncryptedContent$public(byte[] Value) {
        SetEncryptedContent(Value);
    }

    public final TElASN1DataSource SBPKCS7$$133GetEncryptedContentPart$public(int Index) {
        TElASN1DataSource result = null;
        result = GetEncryptedContentPart(Index);
        return result;
    }

    public final int SBPKCS7$$136GetEncryptedContentPartCount$public() {
        int result = 0;

        result = GetEncryptedContentPartCount();
        return result;
    }

    public final TElASN1DataSource SBPKCS7$$139GetDataSource$public() {
        TElASN1DataSource result = null;

        result = GetDataSource();
        return result;
    }

    public final boolean TElPKCS7EncryptedContent$UseImplicitContentEncoding$public$getter$142() {
        return FUseImplicitContentEncoding;
    }

    public final void TElPKCS7EncryptedContent$UseImplicitContentEncoding$public$setter$143(boolean value) {
        FUseImplicitContentEncoding = value;
    }
}
