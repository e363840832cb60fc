package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElAfterCertificateValidationEventParams extends TObject
{
}
