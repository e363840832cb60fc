package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The outcome of a certificate validation: the validity and its reason bits (SBX509.vr*).
 */
public class TElX509CertificateValidatorResult extends TObject
{
    public TSBCertificateValidity Validity;
    public int Reason;
}
