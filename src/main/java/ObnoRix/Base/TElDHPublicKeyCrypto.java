package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto
{
}
