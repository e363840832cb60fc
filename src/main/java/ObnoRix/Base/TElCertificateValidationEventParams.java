package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * What an OnCertificateValidate handler reports: the validity, its reason bits and whether
 * processing goes on.
 */
public class TElCertificateValidationEventParams extends TObject
{
    public TSBCertificateValidity Validity;
    public int Reason;
    public boolean DoContinue;
}
