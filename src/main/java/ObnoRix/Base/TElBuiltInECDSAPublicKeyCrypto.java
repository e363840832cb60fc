package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
}
