package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCRLRetriever extends TObject
{
}
