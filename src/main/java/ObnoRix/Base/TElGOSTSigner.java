package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElGOSTSigner extends TElGOSTSignerBase
{
}
