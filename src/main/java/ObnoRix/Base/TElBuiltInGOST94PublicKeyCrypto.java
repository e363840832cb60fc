package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInGOST94PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
}
