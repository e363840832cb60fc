/*
 * Holds a CRL reason-code extension as a bit flag plus a remove-from-CRL switch, and converts it
 * to and from a three-byte DER ENUMERATED value. SetValue maps an encoded number n to the flag
 * reasons[n], and GetValue maps the flag back. Number 8 is carried by FRemoveFromCRL rather than
 * by the flag.
 */
package ObnoRix.Base;

public class TElReasonCodeCRLExtension extends TElCustomExtension
{
    /**
     * Maps an encoded reason number n (0 to 10) to the flag 1 shl n, filled by the static
     * initializer; for example index 3 gives 8.
     */
    static int[] reasons = new int[11];

    int FReason;

    boolean FRemoveFromCRL;

    public TElReasonCodeCRLExtension()
    {
        super();
    }

    protected void Clear()
    {
        // Flag 1 is the flag for number 0, so a cleared extension encodes as 0A 01 00.
        FReason = 1;
        FRemoveFromCRL = false;
    }

    public byte[] GetOID()
    {
        byte[] result = new byte[0];
        result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_REASONCODE);
        return result;
    }

    public void SetOID(byte[] Value)
    {
    }

    public void SetValue(byte[] Value)
    {
        super.SetValue(Value);
        short Data;

        FReason = 1;
        // Values shorter than three bytes leave FReason at 1 and FRemoveFromCRL unchanged; byte 0
        // is the ENUMERATED tag 10 and byte 1 its length, so a zero length reads as number 0.
        if (((Value != null) ? Value.length : 0) > 2)
        {
            if ((Value[0] & 0xff) == 10)
            {
                if ((Value[1] & 0xff) < 1)
                {
                    Data = 0;
                }
                else
                {
                    Data = (short)(Value[2] & 0xff);
                }

                // Numbers above 10 keep FReason at 1 and clear the switch; otherwise 0A 01 03
                // gives reasons[3] = 8, and the switch is only changed when the number is 8.
                if (Data > 10)
                {
                    FRemoveFromCRL = false;
                }
                else
                {
                    FReason = reasons[Data];
                }
                if (Data == 8)
                {
                    FRemoveFromCRL = true;
                }
            }
        }
    }

    public byte[] GetValue()
    {
        byte[] result = new byte[0];
        short Sym;

        // Only flags 1 to 64 map back to numbers 0 to 6; any other flag encodes as 0, and a set
        // FRemoveFromCRL replaces the flag's number with 8.
        if (!(FRemoveFromCRL))
        {
            switch (FReason)
            {case 1:
                Sym = 0;
                break;
                case 2:
                Sym = 1;
                break;
                case 4:
                Sym = 2;
                break;
                case 8:
                Sym = 3;
                break;
                case 16:
                Sym = 4;
                break;
                case 32:
                Sym = 5;
                break;
                case 64:
                Sym = 6;
                break;
                default:
                Sym = 0;
            }
        }
        else
        {
            Sym = 8;
        }

        // The output is always three bytes, so the number must fit in one byte.
        result = new byte[3];
        result[0] = 10;
        result[1] = 1;
        result[2] = (byte)Sym;
        return result;
    }

    /**
     * These accessors and GetReason/SetReason read and write the same two fields directly.
     */
    public final int TElReasonCodeCRLExtension$Reason$public$getter$79()
    {
        return FReason;
    }

    public final void TElReasonCodeCRLExtension$Reason$public$setter$80(int newValue)
    {
        FReason = newValue;
    }

    public final boolean TElReasonCodeCRLExtension$RemoveFromCRL$public$getter$83()
    {
        return FRemoveFromCRL;
    }

    public final void TElReasonCodeCRLExtension$RemoveFromCRL$public$setter$84(boolean newValue)
    {
        FRemoveFromCRL = newValue;
    }

    public final int GetReason()
    {
        return FReason;
    }

    public final void SetReason(int Value)
    {
        FReason = Value;
    }

    public final boolean GetRemoveFromCRL()
    {
        return FRemoveFromCRL;
    }

    public final void SetRemoveFromCRL(boolean Value)
    {
        FRemoveFromCRL = Value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /* Initializer */
    static
    {
        reasons[0] = 1;
        reasons[1] = 2;
        reasons[2] = 4;
        reasons[3] = 8;
        reasons[4] = 16;
        reasons[5] = 32;
        reasons[6] = 64;
        reasons[7] = 128;
        reasons[8] = 256;
        reasons[9] = 512;
        reasons[10] = 1024;
        fpc_init_typed_consts_helper();
    }
} /* TElReasonCodeCRLExtension */
