package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInECDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
}
