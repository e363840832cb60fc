package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS8PrivateKey extends TObject
{
}
