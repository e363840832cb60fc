package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElElGamalPublicKeyCrypto extends TElPublicKeyCrypto
{
}
