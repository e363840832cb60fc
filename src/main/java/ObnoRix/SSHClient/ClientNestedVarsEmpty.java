/*
 * Empty record type with no fields, built on the RTL base record class.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class ClientNestedVarsEmpty extends FpcBaseRecordType
{
    public ClientNestedVarsEmpty()
    {
    }
}
