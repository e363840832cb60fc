package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElTSPReply extends TObject
{
}
