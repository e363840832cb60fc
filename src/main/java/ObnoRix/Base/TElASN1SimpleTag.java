/*
 * Encodes a primitive ASN.1 tag whose content lives in a TElASN1DataSource, either into a caller's
 * byte array or onto a TElStream. The buffer path takes the whole content at once through
 * GetContent. It writes a tag byte, then a short-form, long-form or indefinite (0x80) length, then
 * the content, adding two zero end-of-contents octets in the indefinite case. GetEncodedLen
 * computes the same totals without writing. The stream path reads the data source in chunks and
 * picks one of four forms: a known-size encoding, an indefinite one, a back-patched four-octet
 * length when the size is unknown, or pieces of FragmentSize bytes, each with its own header.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/// \ingroup ASN1CORE
/// <summary> The class is a descendant of {@link TElASN1CustomTag TElASN1CustomTag} and is designed to read/build primitive ASN1 tags (those that contain content rather than other tags). </summary>
public class TElASN1SimpleTag extends TElASN1CustomTag {
    /**
     * Holds the tag's content, and every content read, size query and unknown-size check goes
     * through it. It is created in the constructor and released in Destroy.
     */
    protected TElASN1DataSource FDataSource;
    /**
     * When above zero, SaveToStream splits the content into pieces of this many bytes, each
     * written with its own header. Zero or a negative value keeps a single encoding.
     */
    protected int FFragmentSize = 0;
    /**
     * Read-buffer size SaveToStream uses whenever it is not fragmenting.
     */
    static int CHUNK_SIZE = 32768;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Writes the tag byte, the 0x80 indefinite-length marker, the content and two zero
     * end-of-contents octets, so 5 content bytes need 9. Size is set to that total whether or not
     * it fit, so a caller can retry with a larger buffer, and Buffer is not touched when it is too
     * small.
     */
    protected final boolean SaveToBufferUndefSize(byte[][] Buffer, int StartIndex, int[] Size) {
        boolean result = false;
        byte[] ms = new byte[0];
        ms = SBASN1Tree$$101GetContent$public();
        if (((((ms != null) ? ms.length : 0) + 4) <= Size[0])) {
            Buffer[0][StartIndex] = (byte) (FTagId & 0xFF);
            Buffer[0][StartIndex + 1] = (byte) (0x80);
            SBUtils.Move(ms, 0, Buffer[0], StartIndex + 2, ((ms != null) ? ms.length : 0));
            Buffer[0][StartIndex + 2 + ((ms != null) ? ms.length : 0)] = 0x00;
            Buffer[0][StartIndex + 3 + ((ms != null) ? ms.length : 0)] = 0x00;
            result = true;
        } else
            result = false;

        Size[0] = 4 + ((ms != null) ? ms.length : 0);
        return result;
    }

    @Override
    protected boolean GetConstrained() {
        // Primitive tags carry content, never nested tags.
        return false;
    }

    protected final void SetContent(byte[] Value) {
        FDataSource.Init(Value);
    }

    protected final byte[] GetContent() {
        return FDataSource.ToBuffer();
    }

    @Override
    protected boolean UnknownSize() {
        // Taken from the data source; when true, SaveToStream uses its streaming branch.
        return FDataSource.TElASN1DataSource$UnknownSize$public$getter$82();
    }

    @Override
    protected long GetEncodedLen() {
        // Matches what SaveToBuffer writes: content alone without a header; tag, length octets and
        // content for a definite length; tag, 0x80 and two zero octets around the content for an
        // indefinite one.
        long result = 0;
        long dataLen = 0;
        long hLen = 0;
        long len = 0;
        dataLen = FDataSource.SBASN1Tree$$79GetSize$public();
        if (!(FWriteHeader))
            result = dataLen;
        else if (!(FUndefSize)) {
            {
                // hLen counts length octets: one for the short form (length up to 127), otherwise
                // one count octet plus one per significant byte of the length. For 300 the shifts
                // go 300→1→0, giving hLen 3 and a result of 300+1+3 = 304.
                hLen = 1;
                len = dataLen;
                if (len > 127) {
                    {
                        hLen = 1;
                        while (len > 0) {
                            len >>>= 8;
                            hLen++;
                        }
                    }
                }

            }
            result = dataLen + 1 + hLen;
        } else
            result = 4 + dataLen;

        return result;
    }

    ;

    public TElASN1SimpleTag() {
        super();
        // Each tag starts with its own data source.
        FDataSource = new TElASN1DataSource();
    }

    /// <summary> Frees the tag object, along with all attached data. </summary>
    @Override
    public void Destroy() {
        // FreeAndNil works on an array slot so it can clear the reference, and the slot is copied
        // back into FDataSource afterwards.
        Object[] os = new Object[1];
        os[0] = FDataSource;
        SBUtils.FreeAndNil(os);
        FDataSource = (TElASN1DataSource) os[0];
        super.Destroy();
    }

    /// <summary> This method is not used in this class. </summary>
    @Override
    public boolean LoadFromBuffer(byte[] Buffer) {
        // Reads nothing and always returns false.
        boolean result = false;
        return result;
    }

    /// <summary> Serializes the tag contents (contained in fields published or internal) into the user's buffer.</summary>
    /// <remarks> These are: ASN.1 tag number, tag class, header and the content itself. </remarks>
    /// <param name="Buffer">[out] The buffer that receives the encoded values</param>
    /// <param name="StartIndex">[in] Determines the start position within the buffer to begin saving from.</param>
    /// <param name="Size">[in] Determines the buffer capacity; [out] In order to receive the size the required buffer size, call this method passing a blank buffer and Size value of 0. Upon return, size contains the minimal size of the buffer sufficient to receive the ASN1 tag encoding. </param>
    /// <returns> <b>true</b> upon successful encoding; <b>false</b> otherwise. </returns>
    @Override
    public boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) {
        boolean result = false;
        byte[] ms = new byte[0];
        int FragSize = 0;
        int SizeLen = 0;
        int Th = 0;
        // The content is taken as one array from the data source; a null array counts as zero
        // length throughout.
        ms = SBASN1Tree$$101GetContent$public();
        // Without a header only the raw content is copied. Size gets the content length either
        // way, and false means the buffer was too small.
        if (!(FWriteHeader)) {
            if ((((ms != null) ? ms.length : 0) <= Size[0])) {
                Size[0] = (ms != null) ? ms.length : 0;
                // Skips the copy for empty content.
                if (Size[0] > 0) {
                    SBUtils.Move(ms, 0, Buffer[0], StartIndex, Size[0]);
                }
                result = true;
            } else {
                Size[0] = (ms != null) ? ms.length : 0;
                result = false;
            }
        } else if (!(FUndefSize)) {
            {
                // SizeLen is worked out the same way as hLen in GetEncodedLen.
                SizeLen = 1;
                Th = (ms != null) ? ms.length : 0;
                if (Th > 127) {
                    {
                        SizeLen = 1;
                        while (Th > 0) {
                            Th >>>= 8;
                            SizeLen++;
                        }
                    }
                }

            }
            // The space needed is one tag byte, plus SizeLen, plus the content. On a short buffer,
            // Size is set to that and false is returned.
            if ((((SizeLen + 1) + ((ms != null) ? ms.length : 0)) <= Size[0])) {
                {
                    Size[0] = (SizeLen + ((ms != null) ? ms.length : 0)) + 1;
                    Buffer[0][StartIndex] = (byte) (FTagId & 0xFF);
                    StartIndex++;
                    if (SizeLen != 1) {
                        {
                            // long form: count of length octets, then the length big-endian
                            Buffer[0][StartIndex] = (byte) ((SizeLen + 0x80 - 1) & 0xFF);
                            // FragSize and SizeLen are reused as the loop's bound and counter.
                            // Each pass writes one length byte, most significant first, shifted
                            // right by 8*(bound-counter). For a length of 300 (SizeLen 3), the
                            // count byte is 0x82, followed by 0x01 and 0x2C.
                            FragSize = SizeLen;
                            {
                                int _stop_value_0 = SizeLen;
                                SizeLen = 2;
                                if (FragSize >= SizeLen) {
                                    SizeLen--;
                                    FragSize = _stop_value_0;
                                    do {
                                        {
                                            SizeLen++;
                                            StartIndex++;
                                            Buffer[0][StartIndex] = (byte) (((0xFF & (((ms != null) ? ms.length : 0) >>> (8 * (FragSize - SizeLen))))) & 0xFF);
                                        }
                                    } while (!(FragSize <= SizeLen));
                                }

                            }
                        }
                    } else {
                        // Short form: the length itself, at most 127, in one octet.
                        Buffer[0][StartIndex] = (byte) ((((ms != null) ? ms.length : 0) & 0xFF));
                    }

                    // StartIndex now points at the last length octet, so the content starts one
                    // past it.
                    SBUtils.Move(ms, 0, Buffer[0], StartIndex + 1, ((ms != null) ? ms.length : 0));
                    result = true;
                }
            } else {
                Size[0] = (SizeLen + ((ms != null) ? ms.length : 0)) + 1;
                result = false;
            }
        } else
            result = SaveToBufferUndefSize(Buffer, StartIndex, Size);

        return result;
    }

    /// <summary> This is a convenience method that can be successfully called by VCL-based clients. For more info, see the overload </summary>
    @Override
    public boolean SaveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
        // Wraps the array and size in one-element holders for the main overload, then copies the
        // resulting size back into Size, so size queries also work through this overload.
        int SizeInt = Size.Value;
        byte[][] h = new byte[1][];
        system.fpc_initialize_array_dynarr(h, 0);
        h[0] = Buffer;
        int[] h1 = new int[1];
        h1[0] = SizeInt;
        boolean result = SaveToBuffer(h, StartIndex, h1);
        Buffer = h[0];
        SizeInt = h1[0];
        Size.Value = SizeInt;
        return result;
    }

    /// <summary> This method is not used in this class. </summary>
    @Override
    public boolean LoadFromStream(TElStream Stream, long Count) {
        boolean result = false;
        return result;
    }

    /// <summary> Saves the tag to a user's stream</summary>
    @Override
    public void SaveToStream(TElStream Stream) {
        // ms and curPos change meaning between branches. In the streaming branch, ms is each
        // read's byte count and curPos is the header position. In the known-size branch, ms is the
        // total size and curPos is each read's count.
        long ms = 0;
        long curPos = 0;
        long curSize = 0;
        byte[] buf = new byte[0];
        byte[] hdrBuf = new byte[0];
        try {
            // Streaming is used when the size is not known in advance or fragmentation is on;
            // otherwise the total is known and the header is written first.
            if (UnknownSize() || (TElASN1SimpleTag$FragmentSize$public$getter$108() > 0)) {
                {
                    // Remembered so the unknown-size header can be rewritten later, which relies
                    // on the stream supporting Seek.
                    curPos = Stream.GetPosition();
                    curSize = 0;
                    if (FFragmentSize > 0) {
                        {
                            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[FFragmentSize], false, true);
                            // With the constructed bit (0x20) set, the fragments go inside an
                            // indefinite-length outer tag that is closed by 00 00 after the last
                            // one. Without it, the fragments follow each other with no outer
                            // header.
                            if (((byte) ((FTagId & 0xFF) & 0x20)) != 0) {
                                {
                                    hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[2], false, true);
                                    hdrBuf[0] = (byte) (FTagId & 0xFF);
                                    hdrBuf[1] = (byte) (0x80);
                                    Stream.Write(hdrBuf, 0, ((hdrBuf != null) ? hdrBuf.length : 0));
                                }
                            }

                        }
                    } else {
                        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[CHUNK_SIZE], false, true);
                        // header with a 4-byte length, filled in once the content size is known
                        hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[6], false, true);
                        hdrBuf[0] = (byte) ((TElASN1CustomTag$TagId$public$getter$20() & 0xFF));
                        // 0x84 is the long form with exactly four length octets, so the header is
                        // six bytes whatever the final size.
                        hdrBuf[1] = (byte) (0x84);
                        Stream.Write(hdrBuf, 0, ((hdrBuf != null) ? hdrBuf.length : 0));
                    }

                    while (true) {
                        {
                            // Each read asks for up to a full buffer at offset curSize, and a zero
                            // return ends the content.
                            ms = FDataSource.Read(buf, 0, (buf != null) ? buf.length : 0, curSize);
                            curSize += ms;
                            if (ms > 0) {
                                {
                                    if (FFragmentSize > 0) {
                                        {
                                            if ((((byte) ((FTagId & 0xFF) & 0x20)) == 0)) {
                                                hdrBuf = ComposeHeader(ms);
                                            } else {
                                                // Each fragment header is built with the constructed
                                                // bit cleared so the pieces are primitive; the bit
                                                // is restored afterwards for the outer tag.
                                                FTagId = (byte) (((byte) ((FTagId & 0xFF) & ~(0x20)) & 0xFF));
                                                hdrBuf = ComposeHeader(ms);
                                                FTagId = (byte) (((byte) ((FTagId & 0xFF) | 0x20) & 0xFF));
                                            }
                                            Stream.Write(hdrBuf, 0, ((hdrBuf != null) ? hdrBuf.length : 0));
                                        }
                                    }
                                    Stream.Write(buf, 0, (int) ms);
                                }
                            }
                            // Reading continues while data arrives; the branches below run once,
                            // after the first empty read.
                            if (!(ms == 0)) {
                                continue;
                            }
                            else if ((FFragmentSize > 0)) {
                                {
                                    if ((((byte) ((FTagId & 0xFF) & 0x20)) != 0)) {
                                        {
                                            hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[2], false, true);
                                            hdrBuf[0] = (byte) (0x00);
                                            hdrBuf[1] = (byte) (0x00);
                                            Stream.Write(hdrBuf, 0, ((hdrBuf != null) ? hdrBuf.length : 0));
                                        }
                                    }
                                }
                            } else {
                                // Returns to the placeholder header, writes curSize big-endian
                                // into its four length octets, then moves to just past the
                                // content. For example, 70000 bytes become 00 01 11 70.
                                Stream.Seek(curPos, TSBSeekOrigin.soFromBeginning);
                                hdrBuf[2] = (byte) ((((255 & ((byte) (curSize >>> 24))) & 0xFF)));
                                hdrBuf[3] = (byte) ((((255 & ((byte) (curSize >>> 16))) & 0xFF)));
                                hdrBuf[4] = (byte) ((((255 & (short) (curSize >>> 8)) & 0xFF)));
                                hdrBuf[5] = (byte) ((((255 & (int) curSize) & 0xFF)));
                                Stream.Write(hdrBuf, 0, ((hdrBuf != null) ? hdrBuf.length : 0));
                                Stream.Seek(curPos + 6 + curSize, TSBSeekOrigin.soFromBeginning);
                            }

                            break;
                        }
                    }
                }
            } else {
                {
                    // With the size known, the header is written first and the content follows in
                    // CHUNK_SIZE pieces.
                    ms = FDataSource.SBASN1Tree$$79GetSize$public();
                    if (FWriteHeader) {
                        {
                            if (!(FUndefSize))
                                hdrBuf = ComposeHeader(ms);
                            else {
                                hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[2], false, true);
                                hdrBuf[0] = (byte) ((TElASN1CustomTag$TagId$public$getter$20() & 0xFF));
                                hdrBuf[1] = (byte) (0x80);
                            }
                            Stream.Write(hdrBuf, 0, ((hdrBuf != null) ? hdrBuf.length : 0));
                        }
                    }
                    curSize = 0;
                    buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[CHUNK_SIZE], false, true);
                    while (curSize < ms)
                    {
                        {
                            // Each read is capped at the bytes still remaining, so the copy ends
                            // at ms; curPos holds the count actually read.
                            curPos = FDataSource.Read(buf, 0, (int) SBUtils.Min(CHUNK_SIZE, ms - curSize), curSize);
                            Stream.Write(buf, 0, (int) curPos);
                            curSize += curPos;
                        }
                    }
                    // Only an indefinite length with a header needs the closing octets.
                    if ((FWriteHeader && FUndefSize))
                    {
                        {
                            // end-of-contents octets
                            hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[2], false, true);
                            hdrBuf[0] = (byte) (0x00);
                            hdrBuf[1] = (byte) (0x00);
                            Stream.Write(hdrBuf, 0, 2);
                        }
                    }

                }
            }
        } finally {
            // The finally block drops both buffers even if a read or write throws.
            buf = null;
            hdrBuf = null;
        }
        ;
    }

    ///<summary> Use this property to access the tag's contents.</summary>
    public final byte[] SBASN1Tree$$101GetContent$public() {
        byte[] result = new byte[0];
        // Returns whatever the data source yields as one array through GetContent.
        result = GetContent();
        return result;
    }

    ///<summary> Use this property to access the tag's contents.</summary>
    public final void SBASN1Tree$$102SetContent$public(byte[] Value) {
        // Replaces the content by reinitialising the data source with Value.
        SetContent(Value);
    }

    ///<summary> Data source can be used to access content data without having to place it into a single memory buffer. </summary>
    public final TElASN1DataSource TElASN1SimpleTag$DataSource$public$getter$105() {
        // Returns the same data source object the tag holds, so changes made through it alter what
        // the tag encodes.
        TElASN1DataSource result = FDataSource;
        return result;
    }

    public final int TElASN1SimpleTag$FragmentSize$public$getter$108() {
        // Read by SaveToStream, where only values above zero turn on fragmenting.
        int result = FFragmentSize;
        return result;
    }

    public final void TElASN1SimpleTag$FragmentSize$public$setter$109(int newValue) {
        // Takes effect at the next SaveToStream; no other method here reads it.
        FFragmentSize = newValue;
    }

    // The content accessors under the names other files call them by.
    public final byte[] getContent() {
        // Same result as SBASN1Tree$$101GetContent$public.
        return GetContent();
    }

    public final void setContent(byte[] Value) {
        SetContent(Value);
    }

    /**
     * Empty; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {}
}
