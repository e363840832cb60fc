package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElRSADecodedPrivateKey extends TObject
{
}
