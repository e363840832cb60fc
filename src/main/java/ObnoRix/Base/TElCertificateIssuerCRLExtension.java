/*
 * Models a CRL extension whose value is a list of general names held in FIssuer. SetValue parses
 * encoded bytes into FIssuer, GetValue encodes FIssuer back into bytes, and the OID stays fixed.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElCertificateIssuerCRLExtension extends TElCustomExtension
{
    TElGeneralNames FIssuer = new TElGeneralNames();

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void Clear()
    {
        FIssuer.Clear();
    }

    @Override
    public byte[] GetOID()
    {
        byte[] result = new byte[0];
        // Builds the result from the certificate-issuer OID constant, whatever SetOID was given.
        result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_CERTIFICATEISSUER);
        return result;
    }

    @Override
    public void SetOID(byte[] Value)
    {
        // Ignores Value, so the OID cannot be changed.
        ;
    }

    @Override
    public void SetValue(byte[] Value)
    {
        super.SetValue(Value);
        TElASN1ConstrainedTag Tag;
        Tag = new TElASN1ConstrainedTag();
        try
        {
            // FIssuer is reloaded only if the bytes parse, yield at least one field and that first
            // field is constrained. Otherwise FIssuer keeps its previous names, while the
            // inherited value already holds the new bytes.
            if (Tag.LoadFromBuffer(Value) && (Tag.SBASN1Tree$$157GetCount$public() >= 1) && Tag.GetField(0).SBASN1Tree$$32GetConstrained$public())
                FIssuer.LoadFromTag((TElASN1ConstrainedTag)(Tag.GetField(0)), false);
        }
        finally
        {
            Tag.Free();
        }
    }

    @Override
    public byte[] GetValue()
    {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag Tag;
        Tag = new TElASN1ConstrainedTag();
        try
        {
            FIssuer.SaveToTag(Tag);
            int Size = 0;
            result = new byte[0];
            // First pass with an empty buffer only reports the required size
            byte[][] buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer, 0);
            byte[][] buffer_ref = buffer;
            buffer_ref[0] = result;
            int[] size_ref = new int[1];
            size_ref[0] = Size;
            Tag.SaveToBuffer(buffer_ref,size_ref);
            result = buffer_ref[0];
            Size = size_ref[0];
                // Size now holds the length the tag reported, so the buffer is allocated to that
                // length before the second call.
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
            byte[][] buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer2, 0);
            byte[][] buffer_ref2 = buffer2;
            buffer_ref2[0] = result;
            int[] size_ref2 = new int[1];
            size_ref2[0] = Size;
            // The second pass writes into the sized buffer, and the resize that follows trims it
            // to the Size this call returns.
            Tag.SaveToBuffer(buffer_ref2,size_ref2);
            result = buffer_ref2[0];
            Size = size_ref2[0];
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
        }
        finally
        {
            Tag.Free();
        }
        return result;
    }

    @Override
    public void Destroy()
    {
        FIssuer.Free();
        super.Destroy();
    }

    public final TElGeneralNames TElCertificateIssuerCRLExtension$Issuer$public$getter$146()
    {
        TElGeneralNames result;
        result = FIssuer;
        return result;
    }

    public final TElGeneralNames GetIssuer()
    {
        TElGeneralNames result;
        result = FIssuer;
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
