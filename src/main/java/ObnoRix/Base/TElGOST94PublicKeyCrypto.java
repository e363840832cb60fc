package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto
{
}
