/*
 * Reads and writes an ASN.1 encrypted private key record: an outer SEQUENCE holding an algorithm
 * identifier and an OCTET STRING of encrypted bytes, with the parts kept in three byte-array
 * fields. Loading goes from a stream into a byte buffer, then into a parsed tag tree, then through
 * LoadFromTag into the fields. Saving runs the other way: SaveToTag builds the tree from the
 * fields, and SaveToBuffer and SaveToStream each encode twice, first to learn the size and then to
 * fill a buffer. Load methods return 0 on success and a nonzero code otherwise.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS8EncryptedPrivateKeyInfo extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public final int LoadFromBuffer(byte[] Buffer, int StartIndex, int Count) {
        int result = 0;
        SBUtils.CheckLicenseKey();
        {
            TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
            try {
                // A buffer that does not parse as ASN.1 at all gets its own code, distinct from
                // the wrong-structure code below.
                if (!Tag.LoadFromBuffer(Buffer, StartIndex, Count)) {
                    result = 8961;
                    return result;
                }
                // The root must hold exactly one child, and that child must be constrained with
                // low tag byte 48 (SEQUENCE); any other layout is rejected before the fields are
                // touched.
                if (Tag.SBASN1Tree$$157GetCount$public() != 1 || (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 255) != 48)) {
                    result = 8962;
                    return result;
                }
                TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag) Tag.GetField(0);
                result = LoadFromTag(ContentTag);
            } finally {
                // The parsed tree is freed in every case, including the early returns above.
                Tag.Free();
            }
        }
        return result;
    }

    /**
     * Count is in/out: on entry it is the room available from StartIndex, and on exit it is always
     * set to the encoded size, whether or not the copy happened.
     */
    public final boolean SaveToBuffer(byte[] Buffer, int StartIndex, int[] Count) {
        boolean result = false;
        byte[] Buf = new byte[0];
        SBUtils.CheckLicenseKey();
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try {
            SaveToTag(Tag);
            int Size = 0;
            // first pass only determines the required size
            byte[][] bufRef;
            bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef;
            sizeRef = new int[1];
            sizeRef[0] = Size;
            Tag.SaveToBuffer(bufRef, sizeRef);
            Buf = bufRef[0];
            Size = sizeRef[0];
            // For example, if the encoding needs 120 bytes and Count is 100, nothing is copied,
            // false is returned and Count becomes 120, so the caller can retry with a larger
            // buffer.
            if (Count[0] >= Size) {
                // The second encode writes into an array already sized to the value the first pass
                // reported.
                Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
                byte[][] outBufRef;
                outBufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(outBufRef, 0);
                outBufRef[0] = Buf;
                int[] outSizeRef;
                outSizeRef = new int[1];
                outSizeRef[0] = Size;
                Tag.SaveToBuffer(outBufRef, outSizeRef);
                Buf = outBufRef[0];
                Size = outSizeRef[0];
                SBUtils.Move(Buf, 0, Buffer, StartIndex, Size);
                result = true;
            } else {
                result = false;
            }
            Count[0] = Size;
        } finally {
            Tag.Free();
        }
        return result;
    }

    public final int LoadFromStream(InputStream Stream, int Count) {
        int result = 0;
        byte[] Buf = new byte[0];
        Buf = SBUtils.StreamToBuffer(Stream, Count);
        // A null result from the stream read is treated as an empty buffer, which then fails in
        // LoadFromBuffer with the parse-error code.
        result = LoadFromBuffer(Buf, 0, (Buf != null) ? Buf.length : 0);
        return result;
    }

    public final boolean SaveToStream(OutputStream Stream) throws IOException {
        boolean result = false;
        byte[] Buf = new byte[0];
        int Size = 0;
        // first call only queries the required size
        int[] sizeRef;
        sizeRef = new int[1];
        sizeRef[0] = Size;
        // An empty buffer with Count 0 makes SaveToBuffer report the needed size in sizeRef
        // without copying anything.
        SaveToBuffer(Buf, 0, sizeRef);
        Size = sizeRef[0];
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
        int[] writtenRef;
        writtenRef = new int[1];
        writtenRef[0] = Size;
        result = SaveToBuffer(Buf, 0, writtenRef);
        Size = writtenRef[0];
        // Bytes reach the stream only when the second encode succeeded, and only Size of them are
        // written.
        if (result) {
            Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, Size);
        }
        return result;
    }

    protected byte[] FEncryptionAlgorithm;

    protected byte[] FEncryptionAlgorithmParams;

    protected byte[] FEncryptedData;

    public final int LoadFromTag(TElASN1ConstrainedTag Tag) {
        int result = 0;
        // The inner SEQUENCE must have exactly two children: a constrained one with tag 48 for the
        // algorithm identifier, and a primitive one with tag 4 (OCTET STRING) for the encrypted
        // data.
        if (Tag.SBASN1Tree$$157GetCount$public() != 2 || (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || (Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() || (!(Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() == 48) || !(Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() == 4))))) {
            result = 8962;
            return result;
        }
        {
            {
                TElASN1CustomTag algorithmTag = Tag.GetField(0);
                byte[][] algorithmRef;
                algorithmRef = new byte[1][];
                system.fpc_initialize_array_dynarr(algorithmRef, 0);
                algorithmRef[0] = FEncryptionAlgorithm;
                byte[][] paramsRef;
                paramsRef = new byte[1][];
                system.fpc_initialize_array_dynarr(paramsRef, 0);
                paramsRef[0] = FEncryptionAlgorithmParams;
                // The current field values go in through one-element arrays and are written back
                // unconditionally, so the algorithm fields may change even when a nonzero code is
                // returned, while FEncryptedData keeps its old value.
                result = SBPKCS7.ProcessAlgorithmIdentifier(algorithmTag, algorithmRef, paramsRef, false);
                FEncryptionAlgorithm = algorithmRef[0];
                FEncryptionAlgorithmParams = paramsRef[0];
            }
        }
        if (result != 0) {
            return result;
        }
        FEncryptedData = ((TElASN1SimpleTag) Tag.GetField(1)).SBASN1Tree$$101GetContent$public();
        return result;
    }

    public final boolean SaveToTag(TElASN1ConstrainedTag Tag) {
        boolean result = false;
        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
        // The child order matters because LoadFromTag expects the algorithm identifier first and
        // the encrypted data second.
        TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
        SBPKCS7.SaveAlgorithmIdentifier(CTag, FEncryptionAlgorithm, FEncryptionAlgorithmParams, (byte) 0, true);
        TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        STag.TElASN1CustomTag$TagId$public$setter$21((byte) (int) 4);
        STag.SBASN1Tree$$102SetContent$public(FEncryptedData);
        result = true;
        return result;
    }

    /**
     * Returns the stored array reference itself, so later changes to the array show through. The
     * result is null if nothing was loaded or set.
     */
    public final byte[] TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithm$public$getter$32() {
        byte[] result = new byte[0];
        result = FEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithm$public$setter$33(byte[] value) {
        FEncryptionAlgorithm = value;
    }

    public final byte[] TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithmParams$public$getter$36() {
        byte[] result = new byte[0];
        result = FEncryptionAlgorithmParams;
        return result;
    }

    public final void TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithmParams$public$setter$37(byte[] value) {
        FEncryptionAlgorithmParams = value;
    }

    public final byte[] TElPKCS8EncryptedPrivateKeyInfo$EncryptedData$public$getter$40() {
        byte[] result = new byte[0];
        result = FEncryptedData;
        return result;
    }

    public final void TElPKCS8EncryptedPrivateKeyInfo$EncryptedData$public$setter$41(byte[] value) {
        FEncryptedData = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
