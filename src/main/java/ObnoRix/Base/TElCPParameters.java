package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCPParameters extends TObject
{
}
