/*
 * Record holding two public references: a forwarding intercept and a forwarded connection.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class ForwardingNestedVarsSelf extends FpcBaseRecordType
{
    public TElSSHForwardingIntercept Intercept;
    public TElSSHForwardedConnection self;

    public ForwardingNestedVarsSelf()
    {
    }
}
