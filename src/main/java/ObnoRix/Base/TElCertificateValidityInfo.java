package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateValidityInfo extends TObject
{
}
