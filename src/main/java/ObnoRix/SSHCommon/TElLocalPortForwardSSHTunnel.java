/*
 * Port-forwarding tunnel that stores Host and Port plus a destination ToHost and ToPort, with
 * ToHost kept as bytes. Its Open overload repeats the base checks and shared-resource locking, but
 * passes the originating host and port to InternalOpen in a TElLocalPortForwardSSHTunnelParams
 * that is freed once the call returns.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElLocalPortForwardSSHTunnel extends TElCustomSSHTunnel
{
int FPort;
String FHost;
/**
 * GetToHost and SetToHost convert through StringOfBytes and BytesOfString, while the B accessors
 * read and write the array as is.
 */
byte[] FToHost = new byte[0];
int FToPort;

public final String GetToHost()
{
    String result = "";
    result = SBUtils.StringOfBytes(FToHost);
    return result;
}

public final void SetToHost(String AValue)
{
    FToHost = SBUtils.BytesOfString(AValue);
}

public void Destroy()
{
	super.Destroy();
}

/**
 * Same 701 and 702 checks as the base Open.
 */
public final void Open(TObject Data, String OrigHost, int OrigPort)
{
    if ((FTunnelList != null) && (FTunnelList.FSSHClass != null))
    {
        if (((FTunnelList != null) && (FTunnelList.FSSHClass != null) && !FTunnelList.FSSHClass.FActive))
        {
            this.DoError(702, (TObject)Data);
            return;
        }
    }
    else
    {
        this.DoError(701, (TObject)Data);
        return;
    }
    FTunnelList.FSSHClass.FSharedResource.WaitToWrite();
    try
    {
        // Params are built inside the lock and freed in the inner finally, so they are released
        // whether or not InternalOpen throws, and before the shared resource is given up.
        TElLocalPortForwardSSHTunnelParams Pars = new TElLocalPortForwardSSHTunnelParams(OrigHost, OrigPort);
        try
        {
            this.InternalOpen(Data, (TElCustomSSHTunnelParams)Pars);
        }
        finally
        {
			{
				// The one-element array lets the call replace the reference, which is then read
				// back into Pars.
				Object[] subj = new Object[]{ Pars };
				SBUtils.FreeAndNil(subj);
				Pars = (TElLocalPortForwardSSHTunnelParams)subj[0];
			}
        }
    }
    finally
    {
        FTunnelList.FSSHClass.FSharedResource.Done();
    }
}

public final byte[] TElLocalPortForwardSSHTunnel$ToHostB$public$getter$658()
{
    byte[] result = new byte[0];
    result = FToHost;
    return result;
}

public final void TElLocalPortForwardSSHTunnel$ToHostB$public$setter$659(byte[] value)
{
    FToHost = value;
}

public final int TElLocalPortForwardSSHTunnel$Port$public$getter$662()
{
    int result = 0;
    result = FPort;
    return result;
}

public final void TElLocalPortForwardSSHTunnel$Port$public$setter$663(int value)
{
    FPort = value;
}

public final String TElLocalPortForwardSSHTunnel$Host$public$getter$666()
{
    String result = "";
    result = FHost;
    return result;
}

public final void TElLocalPortForwardSSHTunnel$Host$public$setter$667(String value)
{
    FHost = value;
}

public final int TElLocalPortForwardSSHTunnel$ToPort$public$getter$672()
{
    int result = 0;
    result = FToPort;
    return result;
}

public final void TElLocalPortForwardSSHTunnel$ToPort$public$setter$673(int value)
{
    FToPort = value;
}

public final byte[] GetToHostB()
{
    byte[] result = new byte[0];
    result = FToHost;
    return result;
}

public final void SetToHostB(byte[] Value)
{
    FToHost = Value;
}

public final int GetPort()
{
    int result = 0;
    result = FPort;
    return result;
}

public final void SetPort(int Value)
{
    FPort = Value;
}

public final String GetHost()
{
    String result = "";
    result = FHost;
    return result;
}

public final void SetHost(String Value)
{
    FHost = Value;
}

public final int GetToPort()
{
    int result = 0;
    result = FToPort;
    return result;
}

public final void SetToPort(int Value)
{
    FToPort = Value;
}

public static void fpc_init_typed_consts_helper()
{
}

static
{
    fpc_init_typed_consts_helper();
}
}
