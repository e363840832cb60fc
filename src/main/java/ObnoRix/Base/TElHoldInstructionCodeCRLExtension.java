package ObnoRix.Base;

/**
 * CRL entry extension naming the hold instruction (an OID, kept as the encoded value).
 */
public class TElHoldInstructionCodeCRLExtension extends TElCustomExtension
{
    public byte[] GetOID()
    {
        return TBufferTypeConst.assign(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE);
    }
}
