package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
}
