package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElNameConstraintsExtension.SetValue: the extension being read.
 */
public final class $SBX509Ext$$_fpc_nestedvars$520 extends FpcBaseRecordType
{
    public TElNameConstraintsExtension $self;
}
