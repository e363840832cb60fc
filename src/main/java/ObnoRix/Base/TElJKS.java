package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElJKS extends TObject
{
}
