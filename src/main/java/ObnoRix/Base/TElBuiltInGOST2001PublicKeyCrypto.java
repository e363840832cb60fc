package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInGOST2001PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
}
