package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDCEncoding extends TObject
{
}
