package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public class TValidity extends FpcBaseRecordType
{
}
