package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInCryptoProvider extends TElCustomCryptoProvider
{
}
