package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyComputationThread extends TElThread
{
}
