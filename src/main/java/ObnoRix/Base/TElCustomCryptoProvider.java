package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoProvider extends TObject
{
}
