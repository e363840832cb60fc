package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateValidationEventParams extends TObject
{
}
