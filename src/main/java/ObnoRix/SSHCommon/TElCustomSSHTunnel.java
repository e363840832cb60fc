/*
 * Base for SSH tunnels: keeps the connections opened through the tunnel, open, close and error
 * handlers, and membership in a TElSSHTunnelList whose SSH class does the actual connecting. Open
 * checks that a list with an active SSH class is attached, then holds that class's shared resource
 * for writing while InternalOpen asks the class to connect this tunnel. DoOpen, DoClose and
 * DoError pass events to the handlers. Event getters and setters fill records through fpcDeepCopy
 * instead of returning or storing the caller's record.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElCustomSSHTunnel extends TObject
{
protected TTunnelEvent FOnOpen;
protected TTunnelEvent FOnClose;
protected TTunnelErrorEvent FOnError;
/**
 * Created in the constructor and freed in Destroy; GetConnectionCount and GetConnectionsPrp read
 * it directly.
 */
protected ArrayList FConnections;
/**
 * Defaults to true.
 */
protected boolean FAutoOpen;
/**
 * Changed through SetTunnelList, which also keeps the list's own membership in step.
 */
protected TElSSHTunnelList FTunnelList;

protected final ArrayList GetConnections()
{
    ArrayList result = null;
    result = FConnections;
    return result;
}

protected final void SetConnections(ArrayList Value)
{
    FConnections = Value;
}

public final int GetConnectionCount()
{
    int result = 0;
    result = FConnections.GetCount();
    return result;
}

/**
 * Returns null for an index at or beyond the count, e.g. index 3 when there are 3 connections.
 */
public final TElSSHTunnelConnection GetConnectionsPrp(int Index)
{
    TElSSHTunnelConnection result = null;
    if (FConnections.GetCount() > Index)
        result = (TElSSHTunnelConnection)FConnections.GetElementByIndex(Index); else
        result = null;
    return result;
}

/**
 * Moving between lists removes this tunnel from the old one before adding it to the new one,
 * attaching from none only adds, and setting null only removes; passing the current list, or null
 * when unattached, changes nothing.
 */
public final void SetTunnelList(TElSSHTunnelList Value)
{
    if (FTunnelList != Value)
    {
        if ((Value != null) && (FTunnelList != null))
        {
            FTunnelList.Remove(this);
            FTunnelList = Value;
            Value.Add(this);
        }
        else if ((Value != null) && (FTunnelList == null))
        {
            FTunnelList = Value;
            Value.Add(this);
        }
        else if ((Value == null) && (FTunnelList != null))
        {
            FTunnelList.Remove(this);
            FTunnelList = Value;
        }
    }
}

/**
 * Overridable step that hands the tunnel, caller data and parameters to the SSH class; both Open
 * methods call it while holding the shared resource and after checking the list and class.
 */
public void InternalOpen(TObject Data, TElCustomSSHTunnelParams Params)
{
    FTunnelList.FSSHClass.ConnectTunnel(this, Data, Params);
}

/**
 * The SSH class is told first, then the user handler runs only if one is assigned.
 */
public final void DoOpen(TElSSHTunnelConnection Connection)
{
    FTunnelList.FSSHClass.DoTunnelOpen(Connection);
    if (FOnOpen.method.code != null)
        FOnOpen.invoke(this, Connection);
}

public final void DoClose(TElSSHTunnelConnection Connection)
{
    if (FOnClose.method.code != null)
        FOnClose.invoke(this, Connection);
}

/**
 * The handler receives this tunnel, the error code and the caller's data; Open supplies codes 701
 * and 702.
 */
public final void DoError(int Error, TObject Data)
{
    if (FOnError.method.code != null)
        FOnError.invoke(this, Error, Data);
}

public TElCustomSSHTunnel()
{
    super();
	this.FOnOpen = new TTunnelEvent();
	this.FOnClose = new TTunnelEvent();
	this.FOnError = new TTunnelErrorEvent();
    FConnections = new ArrayList();
    FAutoOpen = true;
}

public void Destroy()
{
    // Empties the list before freeing it, then lets the base class finish.
    FConnections.clear();
	{
		Object[] subj = new Object[]{ FConnections };
		SBUtils.FreeAndNil(subj);
		FConnections = (ArrayList)subj[0];
	}
	super.Destroy();
}

public final void AddConnection(TElSSHTunnelConnection Conn)
{
    FConnections.Add(Conn);
}

public final void RemoveConnection(TElSSHTunnelConnection Conn)
{
    FConnections.remove(Conn);
}

/**
 * Reports 701 and stops when no list or no SSH class is attached, and 702 when the class is
 * attached but not active; otherwise InternalOpen gets null parameters.
 */
public final void Open(TObject Data)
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
    // The shared resource is held for writing across InternalOpen and released in finally, even if
    // the open throws.
    FTunnelList.FSSHClass.FSharedResource.WaitToWrite();
    try
    {
        this.InternalOpen(Data, null);
    }
    finally
    {
        FTunnelList.FSSHClass.FSharedResource.Done();
    }
}

public final ArrayList TElCustomSSHTunnel$ConnectionsList$public$getter$462()
{
    ArrayList result = null;
    result = FConnections;
    return result;
}

public final boolean TElCustomSSHTunnel$AutoOpen$public$getter$465()
{
    boolean result = false;
    result = FAutoOpen;
    return result;
}

public final void TElCustomSSHTunnel$AutoOpen$public$setter$466(boolean value)
{
    FAutoOpen = value;
}

public final TElSSHTunnelList TElCustomSSHTunnel$TunnelList$public$getter$469()
{
    TElSSHTunnelList result = null;
    result = FTunnelList;
    return result;
}

/**
 * Returns a new record filled from the stored handler, not the stored record itself.
 */
public final TTunnelEvent TElCustomSSHTunnel$OnOpen$public$getter$472()
{
    TTunnelEvent result = new TTunnelEvent();
    FOnOpen.fpcDeepCopy(result);
    return result;
}

/**
 * Fills the stored record from the caller's handler instead of keeping the caller's object.
 */
public final void TElCustomSSHTunnel$OnOpen$public$setter$473(TTunnelEvent value)
{
    value.fpcDeepCopy(FOnOpen);
}

public final TTunnelEvent TElCustomSSHTunnel$OnClose$public$getter$476()
{
    TTunnelEvent result = new TTunnelEvent();
    FOnClose.fpcDeepCopy(result);
    return result;
}

public final void TElCustomSSHTunnel$OnClose$public$setter$477(TTunnelEvent value)
{
    value.fpcDeepCopy(FOnClose);
}

public final TTunnelErrorEvent TElCustomSSHTunnel$OnError$public$getter$480()
{
    TTunnelErrorEvent result = new TTunnelErrorEvent();
    FOnError.fpcDeepCopy(result);
    return result;
}

public final void TElCustomSSHTunnel$OnError$public$setter$481(TTunnelErrorEvent value)
{
    value.fpcDeepCopy(FOnError);
}

public final ArrayList GetConnectionsList()
{
    ArrayList result = null;
    result = FConnections;
    return result;
}

public final boolean GetAutoOpen()
{
    boolean result = false;
    result = FAutoOpen;
    return result;
}

public final void SetAutoOpen(boolean Value)
{
    FAutoOpen = Value;
}

public final TElSSHTunnelList GetTunnelList()
{
    TElSSHTunnelList result = null;
    result = FTunnelList;
    return result;
}

public final TTunnelEvent GetOnOpen()
{
    TTunnelEvent result = new TTunnelEvent();
    FOnOpen.fpcDeepCopy(result);
    return result;
}

/**
 * Goes through an intermediate record before filling FOnOpen; SetOnClose and SetOnError work the
 * same way.
 */
public final void SetOnOpen(TTunnelEvent event)
{
    TTunnelEvent Value = new TTunnelEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnOpen);
}

public final TTunnelEvent GetOnClose()
{
    TTunnelEvent result = new TTunnelEvent();
    FOnClose.fpcDeepCopy(result);
    return result;
}

public final void SetOnClose(TTunnelEvent event)
{
    TTunnelEvent Value = new TTunnelEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnClose);
}

public final TTunnelErrorEvent GetOnError()
{
    TTunnelErrorEvent result = new TTunnelErrorEvent();
    FOnError.fpcDeepCopy(result);
    return result;
}

public final void SetOnError(TTunnelErrorEvent event)
{
    TTunnelErrorEvent Value = new TTunnelErrorEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnError);
}

public static void fpc_init_typed_consts_helper()
{
}

static
{
    fpc_init_typed_consts_helper();
}
}
