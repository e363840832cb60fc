package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCrypto extends TObject
{
}
