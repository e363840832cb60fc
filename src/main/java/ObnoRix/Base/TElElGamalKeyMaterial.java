package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElElGamalKeyMaterial extends TElPublicKeyMaterial
{
}
