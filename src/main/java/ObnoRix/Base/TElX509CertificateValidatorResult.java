package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElX509CertificateValidatorResult extends TObject
{
}
