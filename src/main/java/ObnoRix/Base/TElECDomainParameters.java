package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElECDomainParameters extends TObject
{
}
