package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElGOST2001PublicKeyCrypto extends TElPublicKeyCrypto
{
}
