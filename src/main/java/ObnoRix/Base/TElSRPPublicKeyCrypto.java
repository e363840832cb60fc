package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElSRPPublicKeyCrypto extends TElPublicKeyCrypto
{
}
