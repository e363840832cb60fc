package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The outcome of a certificate validation: the validity and its reason bits (SBX509.vr*).
 */
public class TElCertificateValidityInfo extends FpcBaseRecordType
{
    public TSBCertificateValidity Validity;
    public int Reason;

    public final void fpcDeepCopy(TElCertificateValidityInfo Dest)
    {
        Dest.Validity = Validity;
        Dest.Reason = Reason;
    }
}
