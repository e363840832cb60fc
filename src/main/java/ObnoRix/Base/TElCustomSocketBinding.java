/*
 * Stores a local interface address and a port for a socket binding, exposed through two equivalent
 * pairs of accessors over the same two fields, plus Assign to copy both fields from another
 * binding.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomSocketBinding extends TObject
{
    protected int FPort;
    protected String FLocalIntfAddress;

    /**
     * Copies the address and port from Source; a null Source leaves this binding unchanged instead
     * of clearing it.
     */
    public void Assign(TElCustomSocketBinding Source)
    {
        if (Source != null) {
            FLocalIntfAddress = Source.FLocalIntfAddress;
            FPort = Source.FPort;
        }
    }

    
    /**
     * Returns the same field as GetLocalIntfAddress, so an address that was never set comes back
     * as null.
     */
    public final String TElCustomSocketBinding$LocalIntfAddress$public$getter$59()
    {
        String Result;
        Result = "";
        Result = FLocalIntfAddress;
        return Result;
    }
    public final void TElCustomSocketBinding$LocalIntfAddress$public$setter$60(String Value)
    {
        FLocalIntfAddress = Value;
    }
    
    /**
     * Reads the same field as GetPort; an unset port is 0.
     */
    public final int TElCustomSocketBinding$Port$public$getter$63()
    {
        final int Result;
        Result = FPort;
        return Result;
    }
    public final void TElCustomSocketBinding$Port$public$setter$64(int Value)
    {
        FPort = Value;
    }
    
    
    public final String GetLocalIntfAddress()
    {
        String Result;
        Result = "";
        Result = FLocalIntfAddress;
        return Result;
    }

    public final void SetLocalIntfAddress(String Value)
    {
        FLocalIntfAddress = Value;
    }

    public final int GetPort()
    {
        final int Result;
        Result = FPort;
        return Result;
    }

    public final void SetPort(int Value)
    {
        FPort = Value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper()
    {
    }    
}
