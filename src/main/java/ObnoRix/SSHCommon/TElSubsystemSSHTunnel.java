/*
 * Configures a subsystem session tunnel by holding the subsystem name as bytes plus an environment
 * list. The name can be read or written as a string, converted through SBUtils, or as a raw byte
 * array.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;

public class TElSubsystemSSHTunnel extends TElCustomSSHTunnel 
{
    byte[] FSubsystem;
    TElStringList FEnvironment = new TElStringList();
    
	public final String GetSubsystem() 
	{ 
		String result = "";
		result = SBUtils.StringOfBytes(FSubsystem);
		return result;
	}
	;
	public final void SetSubsystem(String AValue)
	{
		FSubsystem = SBUtils.BytesOfString(AValue);
	}

	;
	

	public TElSubsystemSSHTunnel()
	{
		super();
		// Starts with an empty array, so GetSubsystem has bytes to convert before any setter runs.
		FSubsystem = new byte[0];
	}

	/* Destructor handler */
	@Override
	public void Destroy()
	{
		Object[] os = new Object[] { FEnvironment };
		SBUtils.FreeAndNil(os);
		FEnvironment = (TElStringList)os[0];
		super.Destroy();
	}

	public final byte[] TElSubsystemSSHTunnel$SubsystemB$public$getter$576()
	{
		byte[] result = new byte[0];
		// Returns the stored array itself, not a copy, and the SubsystemB setters keep the
		// caller's array, so later changes to that array change the name.
		result = FSubsystem;
		return result;
	}

	public final void TElSubsystemSSHTunnel$SubsystemB$public$setter$577(byte[] newValue)
	{
		FSubsystem = newValue;
	}

	
	public final byte[] GetSubsystemB() { byte[] result = new byte[0]; result = FSubsystem; return result; }
	public final void SetSubsystemB(byte[] Value) { FSubsystem = Value; }
	public final TElStringList GetEnvironment() { return FEnvironment; }
	
	
	
    public final TElStringList TElSubsystemSSHTunnel$Environment$public$getter$582()
	{
		return FEnvironment;
	}

    public static void fpc_init_typed_consts_helper() {}
   static 
   {
        fpc_init_typed_consts_helper();
   }

}
