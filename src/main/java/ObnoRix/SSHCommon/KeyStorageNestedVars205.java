/*
 * Empty record type with no fields; its constructor adds nothing to the base.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeyStorageNestedVars205 extends FpcBaseRecordType
{

    public KeyStorageNestedVars205()
    {
    }
}
