package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElPKCS7Message.ProcessSignedData, handed to its nested helper; the helper reads nothing from it.
 */
public final class $SBPKCS7$$_fpc_nestedvars$564 extends FpcBaseRecordType
{
}
