/*
 * Record type whose single public field refers to an owning TElSSHClass.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class CommonNestedVars778 extends FpcBaseRecordType
{
    public TElSSHClass owner;

    public CommonNestedVars778()
    {
    }
}
