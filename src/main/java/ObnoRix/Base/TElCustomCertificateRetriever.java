package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCertificateRetriever extends TObject
{
}
