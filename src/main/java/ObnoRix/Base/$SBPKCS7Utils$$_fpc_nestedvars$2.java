package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElPKCS7Attributes.QuickSort, handed to its comparison helper; the helper reads nothing from it.
 */
public final class $SBPKCS7Utils$$_fpc_nestedvars$2 extends FpcBaseRecordType
{
}
