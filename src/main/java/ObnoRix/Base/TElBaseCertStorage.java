package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBaseCertStorage extends TObject
{
}
