package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCertificateRetrieverFactory extends TObject
{
}
