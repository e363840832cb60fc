package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7FakedIssuer extends TObject
{
}
