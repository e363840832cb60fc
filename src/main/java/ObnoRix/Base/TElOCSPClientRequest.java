package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClientRequest extends TObject
{
}
