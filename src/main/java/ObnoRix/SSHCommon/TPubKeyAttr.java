package ObnoRix.SSHCommon;

import org.freepascal.rtl.TObject;

/**
 * One attribute of a key in the public key subsystem: its name, value, and whether the server
 * must understand it.
 */
public class TPubKeyAttr extends TObject
{
	public String FName;
	public String FValue;
	public boolean FMandatory;
}
