package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPServerResultWithReply extends TObject
{
}
