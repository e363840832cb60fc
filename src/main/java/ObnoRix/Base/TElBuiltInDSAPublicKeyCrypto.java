package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
}
