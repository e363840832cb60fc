package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomOCSPClientFactory extends TObject
{
}
