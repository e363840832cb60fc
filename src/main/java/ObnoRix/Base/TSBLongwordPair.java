package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A pair of unsigned 32-bit values (an algorithm and its key length in bits), as listed for the
 * encryption algorithms each recipient supports.
 */
public class TSBLongwordPair extends FpcBaseRecordType
{
    public TSBLongwordPair()
    {
    }
}
