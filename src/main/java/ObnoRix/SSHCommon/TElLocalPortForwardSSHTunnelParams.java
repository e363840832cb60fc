/*
 * Read-only holder for the originating host and port that the port-forwarding tunnel's Open builds
 * and passes to InternalOpen.
 */
package ObnoRix.SSHCommon;

public class TElLocalPortForwardSSHTunnelParams extends TElCustomSSHTunnelParams
{
String FOrigHost;
int FOrigPort;

public final String TElLocalPortForwardSSHTunnelParams$OrigHost$public$getter$688()
{
    String result = "";
    result = FOrigHost;
    return result;
}

public final int TElLocalPortForwardSSHTunnelParams$OrigPort$public$getter$691()
{
    int result = 0;
    result = FOrigPort;
    return result;
}

public final String GetOrigHost()
{
    String result = "";
    result = FOrigHost;
    return result;
}

public final int GetOrigPort()
{
    int result = 0;
    result = FOrigPort;
    return result;
}

/**
 * Values are fixed here, since the class offers no setters.
 */
public TElLocalPortForwardSSHTunnelParams(String OrigHost, int OrigPort)
{
    super();
    FOrigHost = OrigHost;
    FOrigPort = OrigPort;
}

/**
 * Leaves FOrigHost null and FOrigPort 0.
 */
public TElLocalPortForwardSSHTunnelParams()
{
    super();
}

public static void fpc_init_typed_consts_helper()
{
}

static
{
    fpc_init_typed_consts_helper();
}
}
