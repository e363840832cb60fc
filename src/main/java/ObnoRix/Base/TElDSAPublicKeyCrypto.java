package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
}
