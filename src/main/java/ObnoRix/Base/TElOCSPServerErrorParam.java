package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPServerErrorParam extends TObject
{
}
