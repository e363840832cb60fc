/*
 * Checks the byte helpers in SBUtils and SBEncoding against JDK references: MessageDigest,
 * BigInteger and Base64. Outputs are passed as one-element arrays, used as references to a buffer,
 * a size or an index. Several helpers use a two-call form: a call with a missing or short buffer
 * returns false and stores the needed size, and a second call with a buffer of that size fills it
 * and returns true.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * The byte rules the SSH path rests on: the host-key fingerprint text, byte order of packet
 * fields, bounded comparison, the two-call buffer form, DER signature encoding and big numbers.
 */
class ByteRulesTest
{
    @Test
    void fingerprintTextMatchesTheDigestInLowerCaseHex() throws Exception
    {
        byte[] md5 = MessageDigest.getInstance("MD5").digest("ssh-rsa key".getBytes(StandardCharsets.US_ASCII));
        // A zero-padded format keeps all 32 hex digits, including leading zeros that a plain
        // BigInteger hex string would drop.
        String expected = String.format("%032x", new BigInteger(1, md5));
        TMessageDigest128 digest = TMessageDigest128.FromBytes(md5, 0);

        // The boolean selects lower case when true and upper case when false.
        assertEquals(expected, SBUtils.DigestToStr128(digest, true));
        assertEquals(expected.toUpperCase(), SBUtils.DigestToStr128(digest, false));
        assertArrayEquals(md5, SBUtils.DigestToBinary128(digest));
    }

    @Test
    void packetFieldsAreBigEndianAndSocksFieldsLittleEndian()
    {
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, SBUtils.GetBytes32(0x12345678));
        // Reads big-endian from offset 1, so the leading 0 is skipped.
        assertEquals(0xFEDCBA98, SBUtils.SwapUInt32(new byte[] { 0, (byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x98 }, 1));
        // The result is unsigned: 65534, not -2.
        assertEquals(0xFFFE, SBUtils.SwapUInt16(new byte[] { (byte) 0xFF, (byte) 0xFE }, 0));

        // writers through a buffer reference grow the buffer and advance the index
        byte[][] buffer = { new byte[1] };
        int[] index = { 1 };
        SBUtils.SwapUInt16((short) 0xABCD, buffer, index);
        SBUtils.SwapUInt32(0x01020304, buffer, index);
        assertArrayEquals(new byte[] { 0, (byte) 0xAB, (byte) 0xCD, 1, 2, 3, 4 }, buffer[0]);
        assertEquals(7, index[0]);

        // the SOCKS 5 greeting 261 goes out as 05 01 00
        byte[][] greeting = { new byte[8] };
        // 261 is 0x105, written least-significant byte first as 05 01 00 00.
        SBUtils.PlaceIntToByteArray(greeting, 0, 261);
        assertArrayEquals(new byte[] { 5, 1, 0, 0 }, SBUtils.SubArray(greeting[0], 0, 4));
    }

    @Test
    void compareMemStaysInsideBothBuffers()
    {
        byte[] a = { 1, 2, 3, 4 };
        byte[] b = { 9, 3, 4 };
        // From a[2] and b[1] both remainders are {3,4}. Asking for 3 bytes passes the end of a,
        // and the call returns false instead of throwing.
        assertTrue(SBUtils.CompareMem(a, 2, b, 1, 2));
        assertFalse(SBUtils.CompareMem(a, 2, b, 1, 3));
        // the four-argument form compares both remainders, which must have the same length
        assertTrue(SBUtils.CompareMem(a, 2, b, 1));
        // The remainders {2,3,4} and {3,4} differ in length.
        assertFalse(SBUtils.CompareMem(a, 1, b, 1));
        // Null and an empty array count as equal content.
        assertTrue(SBUtils.CompareContent(null, new byte[0]));
    }

    @Test
    void twoCallFormReportsTheSizeThenFills()
    {
        // Base64 of 9 bytes is 12 characters, so the accented letter must take a single byte here.
        byte[] credentials = SBUtils.GetBytesStr("user:p\u00e4ss");
        byte[][] out = { null };
        int[] size = { 0 };
        // With a null buffer the call fails and stores the needed size, 12.
        assertFalse(SBEncoding.Base64Encode(credentials, out, size, false));
        assertEquals(12, size[0]);
        out[0] = new byte[size[0]];
        assertTrue(SBEncoding.Base64Encode(credentials, out, size, false));
        assertEquals(Base64.getEncoder().encodeToString(credentials), SBUtils.StringOfBytes(out[0]));

        byte[][] decoded = { new byte[20] };
        int[] decodedSize = { 20 };
        // The decoder skips the CRLF inside the text and lowers decodedSize from 20 to the real
        // length.
        assertTrue(SBEncoding.Base64Decode(SBUtils.BytesOfString("dXNl\r\ncjpw5HNz"), decoded, decodedSize));
        assertArrayEquals(credentials, SBUtils.SubArray(decoded[0], 0, decodedSize[0]));

        int[] hexSize = { 0 };
        // The size comes back as 3 (two hex digits per byte), and mixed-case digits are accepted.
        assertFalse(SBUtils.StringToBinary("00fF7a", null, hexSize));
        byte[] hex = new byte[hexSize[0]];
        assertTrue(SBUtils.StringToBinary("00fF7a", hex, hexSize));
        assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0x7A }, hex);
        assertEquals("00FF7A", SBUtils.BinaryToString(hex));
    }

    @Test
    void dsaSignatureIsDerWithSignBytesAddedAndRemoved()
    {
        // r has its top bit set, so DER needs a 0 byte in front of it: 02 03 00 80 01. The leading
        // zeros of s are dropped: 02 01 05. The SEQUENCE holds 5 + 3 = 8 bytes, 10 bytes in total.
        byte[] r = { (byte) 0x80, 1 };
        byte[] s = { 0, 0, 5 };
        byte[][] blob = { null };
        int[] blobSize = { 0 };
        assertFalse(SBUtils.EncodeDSASignature(r, s, blob, blobSize));
        blob[0] = new byte[blobSize[0]];
        assertTrue(SBUtils.EncodeDSASignature(r, s, blob, blobSize));
        assertArrayEquals(new byte[] { 0x30, 8, 2, 3, 0, (byte) 0x80, 1, 2, 1, 5 }, blob[0]);

        byte[][] rOut = { new byte[4] };
        byte[][] sOut = { new byte[4] };
        int[] rSize = { 4 };
        int[] sSize = { 4 };
        // Decoding removes the added sign byte from r and sets both sizes to the real lengths.
        assertTrue(SBUtils.DecodeDSASignature(blob[0], rOut, rSize, sOut, sSize));
        assertArrayEquals(r, SBUtils.SubArray(rOut[0], 0, rSize[0]));
        assertArrayEquals(new byte[] { 5 }, SBUtils.SubArray(sOut[0], 0, sSize[0]));
        // Cut to 9 bytes, the blob is shorter than its SEQUENCE length says, so decoding fails.
        assertFalse(SBUtils.DecodeDSASignature(SBUtils.SubArray(blob[0], 0, 9), rOut, rSize, sOut, sSize));
    }

    @Test
    void singleElementLoadStopsAfterAPrimitiveFirstElement()
    {
        // INTEGER 5, then an OCTET STRING that is not part of the first element
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
        // Only the 3 bytes 02 01 05 are consumed; the OCTET STRING after them is not loaded.
        assertEquals(3, tag.LoadFromBufferSingle(new byte[] { 2, 1, 5, 4, 2, 0x41, 0x42 }));
        assertEquals(1, tag.SBASN1Tree$$157GetCount$public());
    }

    @Test
    void bigNumbersRoundTripThroughBigEndianBytes()
    {
        // 34 hex digits make 17 bytes, and since the top byte is 01 toByteArray adds no sign byte.
        BigInteger value = new BigInteger("01f1e2d3c4b5a6978877665544332211ff", 16);
        byte[] bytes = value.toByteArray();
        TLInt[] number = { null };
        SBUtils.PointerToLInt(number, bytes);
        // Digits are 32-bit words stored least significant first: 17 bytes need 5 words, and the
        // lone top byte 01 ends up in Digits[4].
        assertEquals(5, number[0].Length);
        assertEquals(0x332211ff, number[0].Digits[0]);
        assertEquals(1, number[0].Digits[4]);

        byte[][] out = { new byte[0] };
        int[] size = { 0 };
        SBUtils.LIntToPointer(number[0], out, size);
        // The untruncated form writes all 5 words, 20 bytes with 3 leading zeros, growing the
        // empty buffer. The truncating form drops those zeros and gives 17 bytes.
        assertEquals(20, size[0]);
        assertEquals(value, new BigInteger(1, SBUtils.SubArray(out[0], 0, size[0])));

        SBUtils.LIntToPointerTrunc(number[0], out, size);
        assertEquals(17, size[0]);
        assertEquals(value, new BigInteger(1, SBUtils.SubArray(out[0], 0, size[0])));
    }

    @Test
    void fragmentedTagIsWrittenToAStreamOnce()
    {
        TElASN1SimpleTag tag = new TElASN1SimpleTag();
        tag.TElASN1CustomTag$TagId$public$setter$21((byte) 4);
        tag.setContent(new byte[] { 1, 2, 3, 4, 5 });
        // A 5-byte content split into fragments of 2 gives 2 + 2 + 1 bytes, each with a 2-byte
        // header: 4 + 4 + 3 = 11 bytes.
        tag.TElASN1SimpleTag$FragmentSize$public$setter$109(2);
        TElMemoryStream stream = new TElMemoryStream()
        {
            @Override
            public void Write(byte[] buffer, int offset, int count)
            {
                // Fails as soon as more than 11 bytes have been written, which catches the content
                // being written a second time.
                assertTrue(GetLength() + count <= 11, "more written than the fragments hold");
                super.Write(buffer, offset, count);
            }
        };
        tag.SaveToStream(stream);
        // each two-byte fragment is an OCTET STRING of its own
        assertArrayEquals(new byte[] { 4, 2, 1, 2, 4, 2, 3, 4, 4, 1, 5 }, SBUtils.SubArray(stream.GetBuffer(), 0, (int) stream.GetLength()));
    }
}
