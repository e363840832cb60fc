package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared by SBPKCS7.ProcessSignerInfo and its nested helpers: the signer being filled and the work buffer with its size.
 */
public final class SBPKCS7NestedVars extends FpcBaseRecordType
{
    public TElPKCS7Signer SignerInfo;
    public byte[] Buf = new byte[0];
    public int Sz;
    public byte[] hiddenBuf = new byte[0];
}
