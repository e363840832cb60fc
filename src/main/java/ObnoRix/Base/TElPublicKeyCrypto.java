package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyCrypto extends TElCustomCrypto
{
}
