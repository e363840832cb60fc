package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A constant byte buffer (an encoded OID, a fixed prefix). The static assign members stand for
 * the conversions to and from a byte array and from a single character, plus for concatenation.
 */
public class TBufferTypeConst extends FpcBaseRecordType
{
    protected byte[] Data = new byte[0];

    public TBufferTypeConst()
    {
    }

    /** Number of bytes held. */
    public final int Length()
    {
        return Data.length;
    }

    /** Copies the bytes into dest, so later changes to one do not reach the other. */
    public final void fpcDeepCopy(TBufferTypeConst dest)
    {
        dest.Data = Data.clone();
    }

    public static TBufferTypeConst assign(byte[] value)
    {
        TBufferTypeConst result = new TBufferTypeConst();
        result.Data = value == null ? new byte[0] : value.clone();
        return result;
    }

    /** A fresh copy of the bytes, so callers may change it without touching the constant. */
    public static byte[] assign(TBufferTypeConst value)
    {
        return value.Data.clone();
    }

    /** A one-byte buffer holding the character's low 8 bits. */
    public static TBufferTypeConst assign(char value)
    {
        return assign(new byte[] { (byte) value });
    }

    public static TBufferTypeConst assign(byte value)
    {
        return assign(new byte[] { value });
    }

    public static TBufferTypeConst plus(TBufferTypeConst left, byte[] right)
    {
        return assign(SBUtils.SBConcatBuffers(left.Data, right));
    }

    public static TBufferTypeConst plus(TBufferTypeConst left, TBufferTypeConst right)
    {
        return assign(SBUtils.SBConcatBuffers(left.Data, right.Data));
    }
}
