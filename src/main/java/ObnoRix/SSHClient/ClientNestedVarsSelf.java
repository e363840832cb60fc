/*
 * Record holding a single public reference to a TElSSHClient in $self.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class ClientNestedVarsSelf extends FpcBaseRecordType
{
    public TElSSHClient $self;

    public ClientNestedVarsSelf()
    {
    }
}
