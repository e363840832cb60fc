/*
 * Holds the delta CRL indicator extension, whose value is the base CRL number kept as big-endian
 * content bytes. SetValue reads a DER INTEGER laid out as tag 2, one length byte and the content.
 * GetValue rebuilds that layout and encodes an empty number as INTEGER 0. SetNumber and GetNumber
 * convert between an int and the byte form, allowing at most 4 bytes. The OID is fixed, and SetOID
 * has no effect.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElDeltaCRLIndicatorCRLExtension extends TElCustomExtension {
    /**
     * Integer content bytes without tag or length; every reader checks for null and treats an
     * empty or null array as 0.
     */
    byte[] FBinaryNumber;

    static {
        fpc_init_typed_consts_helper();
    }

    protected void Clear() {
        FBinaryNumber = SBUtils.EmptyBuffer();
    }
    
    public byte[] GetOID() {
        byte[] result = new byte[0];
        // Always the delta CRL indicator OID, whatever was passed to SetOID.
        result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_DELTACRLINDICATOR);
        return result;
    }
    
    public void SetOID(byte[] Value) {
        
    }
    
    /**
     * Value needs at least two bytes. Value[1] is taken directly as the content length, and the
     * content must start at offset 2, so 02 02 01 02 stores {01 02}. With any other tag the base
     * value is still set, but FBinaryNumber is left unchanged.
     */
    public void SetValue(byte[] Value) {
        byte[] r = new byte[0];
        super.SetValue(Value);
        if ((Value[0] & 0xFF) == 2) {
            int i = (int)(Value[1] & 0xFF);
            r = (byte[])system.fpc_setlength_dynarr_generic(r, new byte[i], false, true);
            SBUtils.Move(Value, 2, r, 0, i);
            FBinaryNumber = SBUtils.CloneBuffer(r);
        } else {
            return;
        }
    }
    
    public byte[] GetValue() {
        byte[] result = new byte[0];
        // {01 02} becomes 02 02 01 02; an empty number becomes 02 01 00.
        if ((FBinaryNumber != null ? FBinaryNumber.length : 0) != 0) {
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(FBinaryNumber != null ? FBinaryNumber.length : 0) + 2], false, true);
            result[0] = (byte)2;
            result[1] = (byte)((FBinaryNumber != null ? FBinaryNumber.length : 0) & 0xFF);
            SBUtils.Move(FBinaryNumber, 0, result, 2, (FBinaryNumber != null ? FBinaryNumber.length : 0));
        } else {
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[3], false, true);
            result[0] = (byte)2;
            result[1] = (byte)1;
            result[2] = (byte)0;
        }
        return result;
    }
    
    public final int GetNumber() {
        try {
            int result = 0;
            if ((FBinaryNumber != null ? FBinaryNumber.length : 0) != 0) {
                if ((FBinaryNumber != null ? FBinaryNumber.length : 0) < 5) {
                    // Big-endian: the last byte is the least significant one
                    int i = (int)(FBinaryNumber != null ? FBinaryNumber.length : 0);
                    int s = 0;
                    // Walks from the last byte up, shifting 8 more bits each step: {01 02} gives
                    // 0x02 | 0x01<<8 = 258. A byte set shorter than 4 is never sign-extended, so
                    // {FF} gives 255.
                    for (; i >= 1; i--) {
                        result = result | ((FBinaryNumber[i - 1] & 0xFF) << s);
                        s += 8;
                    }
                } else {
                    // Five or more content bytes cannot fit in an int, so this throws instead of
                    // truncating.
                    throw new EElCRLError("Number is too long to fit into 32 bit integer");
                }
            } else {
                result = 0;
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * The value is stored as big-endian bytes with redundant leading zero bytes removed. For example,
     * 258 becomes 00 00 01 02, which is then stored as {01 02}. A negative value keeps all 4
     * bytes, and 0 is stored as an empty array.
     */
    public final void SetNumber(int Value) {
        int i = 0;
        byte[] r = new byte[0];
        if (Value != 0) {
            int s = 4;
            r = (byte[])system.fpc_setlength_dynarr_generic(r, new byte[s], false, true);
            // Negative values have r[0] non-zero, so the stripping below leaves all 4 bytes.
            r[0] = (byte)(((int)(Value >>> 24) & 0xFF) & 0xFF);
            r[1] = (byte)(((int)(Value >>> 16) & 0xFF) & 0xFF);
            r[2] = (byte)(((int)(Value >>> 8) & 0xFF) & 0xFF);
            r[3] = (byte)(((int)(Value) & 0xFF) & 0xFF);
            // Skip leading zero bytes
            while ((r[i] & 0xFF) == 0 && i < s) {  i++; }
            // Keep one zero byte so a positive value does not read as negative
            if (Value > 0 && (r[i] & 0x80) != 0) {  i--; }
            FBinaryNumber = (byte[])system.fpc_setlength_dynarr_generic(FBinaryNumber, new byte[s - i], false, true);
            SBUtils.Move(r, i, FBinaryNumber, 0, (FBinaryNumber != null ? FBinaryNumber.length : 0));
        } else {
            FBinaryNumber = new byte[0];
        }
        ;
    }
    
    /**
     * Returns the stored array itself, not a copy, just like GetBinaryNumber; both setters keep
     * the caller's array by reference.
     */
    public final byte[] TElDeltaCRLIndicatorCRLExtension$BinaryNumber$public$getter$64() {
        byte[] result = new byte[0];
        result = FBinaryNumber;
        return result;
    }
    
    public final void TElDeltaCRLIndicatorCRLExtension$BinaryNumber$public$setter$65(byte[] newValue) {
        FBinaryNumber = newValue;
    }
    
    public final byte[] GetBinaryNumber() {
        byte[] result = new byte[0];
        result = FBinaryNumber;
        return result;
    }
    
    public final void SetBinaryNumber(byte[] Value) {
        FBinaryNumber = Value;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Rethrows any Throwable without wrapping or declaring it, so GetNumber's EElCRLError reaches
     * the caller unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    
}
