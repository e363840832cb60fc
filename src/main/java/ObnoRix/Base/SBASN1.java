package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * DER writers that return whole encoded elements, and the settings the ASN.1 parser reads.
 */
public final class SBASN1
{
    /** Deepest nesting the parser accepts. */
    public static final int SB_MAX_ASN1_DEPTH = 128;

    /**
     * The parser hands INTEGER content reversed when this is set, and TElASN1ConstrainedTag
     * reverses it back, so both must agree: INTEGER content keeps its DER byte order.
     */
    public static boolean asn1RevertReadInts = true;

    /** Multi-byte tag numbers are repacked straight into the caller's buffer. */
    public static boolean asn1RevertTagBytes = true;

    /** True for a universal-class tag whose single tag byte is UniType. */
    public static boolean IsUniType(short TagType, byte[] Tag, int TagSize, byte UniType)
    {
        return TagType == 0 && TagSize == 1 && Tag[0] == UniType;
    }

    /** DER length octets. */
    public static byte[] WriteSize(int Size)
    {
        if (Size < 0x80)
        {
            return new byte[] { (byte) Size };
        }
        int Count = 0;
        for (int V = Size; V != 0; V >>>= 8)
        {
            Count++;
        }
        byte[] Result = new byte[Count + 1];
        Result[0] = (byte) (0x80 | Count);
        for (int i = Count; i >= 1; i--, Size >>>= 8)
        {
            Result[i] = (byte) Size;
        }
        return Result;
    }

    public static byte[] WritePrimitive(byte Tag, byte[] Data)
    {
        byte[] Content = Data == null ? new byte[0] : Data;
        ByteArrayOutputStream Out = new ByteArrayOutputStream(Content.length + 6);
        Out.write(Tag);
        Out.writeBytes(WriteSize(Content.length));
        Out.writeBytes(Content);
        return Out.toByteArray();
    }

    /** An INTEGER under TagID from big-endian Data: redundant leading zeros go, and a zero is added before a set high bit. */
    public static byte[] WriteInteger(byte[] Data, byte TagID)
    {
        byte[] Value = Data == null ? new byte[0] : Data;
        int Start = 0;
        while (Start < Value.length - 1 && Value[Start] == 0 && (Value[Start + 1] & 0x80) == 0)
        {
            Start++;
        }
        byte[] Content;
        if (Value.length == 0)
        {
            Content = new byte[] { 0 };
        }
        else if ((Value[Start] & 0x80) != 0)
        {
            Content = new byte[Value.length - Start + 1];
            System.arraycopy(Value, Start, Content, 1, Value.length - Start);
        }
        else
        {
            Content = java.util.Arrays.copyOfRange(Value, Start, Value.length);
        }
        return WritePrimitive(TagID, Content);
    }

    public static byte[] WriteInteger(int Value, byte TagID)
    {
        return WriteInteger(new byte[] { (byte) (Value >>> 24), (byte) (Value >>> 16), (byte) (Value >>> 8), (byte) Value }, TagID);
    }

    public static byte[] WriteOID(byte[] OID)
    {
        return WritePrimitive((byte) 6, OID);
    }

    public static byte[] WriteOctetString(byte[] Data)
    {
        return WritePrimitive((byte) 4, Data);
    }

    /** A BIT STRING with no unused bits. */
    public static byte[] WriteBitString(byte[] Data)
    {
        return WritePrimitive((byte) 3, SBUtils.SBConcatBuffers(new byte[] { 0 }, Data));
    }

    public static byte[] WriteBoolean(boolean Value)
    {
        return new byte[] { 1, 1, (byte) (Value ? 0xFF : 0) };
    }

    public static byte[] WriteNULL()
    {
        return new byte[] { 5, 0 };
    }

    public static byte[] WriteGeneralizedTime(Date Value)
    {
        return WriteStringPrimitive((byte) 0x18, SBUtils.DateTimeToGeneralizedTime(Value));
    }

    public static byte[] WriteStringPrimitive(byte Tag, String Value)
    {
        return WritePrimitive(Tag, (Value == null ? "" : Value).getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] WriteVisibleString(String Value)
    {
        return WriteStringPrimitive((byte) 0x1A, Value);
    }

    public static byte[] WritePrintableString(byte[] Value)
    {
        return WritePrimitive((byte) 0x13, Value);
    }

    /** Wraps Data in a constructed context tag [0]. */
    public static byte[] WriteExplicit(byte[] Data)
    {
        return WritePrimitive((byte) 0xA0, Data);
    }

    /** A SEQUENCE of already encoded elements (byte arrays). */
    public static byte[] WriteSequence(ArrayList Elements)
    {
        byte[][] Items = new byte[Elements.GetCount()][];
        for (int i = 0; i < Items.length; i++)
        {
            Items[i] = (byte[]) Elements.GetElementByIndex(i);
        }
        return WriteSequence(Items);
    }

    public static byte[] WriteSequence(byte[][] Elements)
    {
        ByteArrayOutputStream Content = new ByteArrayOutputStream();
        for (byte[] Element : Elements)
        {
            if (Element != null)
            {
                Content.writeBytes(Element);
            }
        }
        return WritePrimitive((byte) 0x30, Content.toByteArray());
    }
}
