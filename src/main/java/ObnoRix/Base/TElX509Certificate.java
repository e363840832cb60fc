package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject
{
}
