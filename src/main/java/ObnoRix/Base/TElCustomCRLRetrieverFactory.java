package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCRLRetrieverFactory extends TObject
{
}
