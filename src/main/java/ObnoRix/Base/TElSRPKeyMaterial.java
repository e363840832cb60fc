package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElSRPKeyMaterial extends TElPublicKeyMaterial
{
}
