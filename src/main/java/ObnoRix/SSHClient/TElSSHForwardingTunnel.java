/*
 * Holds the settings and run state of one SSH port-forwarding tunnel that belongs to a
 * TElSSHCustomForwarding owner. Callers set hosts, ports and flags through the setters, then call
 * Open or Close. These pass the tunnel to the owner's session and throw EElSSHForwardingError when
 * the owner has no session or is not active. DoTunnelOpened and DoTunnelClosed record the outcome
 * in FActive and FBoundPort under the critical section FCS, which the owner constructor creates
 * and Destroy frees.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCriticalSection;

import org.freepascal.rtl.TObject;

public class TElSSHForwardingTunnel extends TObject
{
    /**
     * Ports and hosts are stored as given; no setter checks ranges, so a port outside 0..65535 is
     * kept as is.
     */
    protected int FForwardedPort;
    protected int FDestPort;
    protected boolean FDestUseIPv6;
    protected boolean FForwardedUseIPv6;
    protected boolean FUsingIPv6;
    /**
     * Set by DoTunnelOpened to the port passed in when the tunnel opened, and kept after
     * DoTunnelClosed.
     */
    protected int FBoundPort;
    /**
     * Its FSession and GetActive decide whether Open and Close can go ahead.
     */
    protected TElSSHCustomForwarding FOwner;
    protected boolean FUseDefaultBindAddress;
    protected boolean FUseDynamicForwarding;
    protected boolean FResolveDynamicForwardingAddresses;
    protected String FForwardedHost;
    protected String FDestHost;
    /**
     * The only field with an explicit initializer; the others keep Java default values unless the
     * owner constructor sets them.
     */
    protected boolean FUseProxySettingsForForwardedConnections = false;
    /**
     * Written only inside FCS, by DoTunnelOpened and DoTunnelClosed.
     */
    protected boolean FActive;
    protected boolean FAutoOpen;
    protected boolean FError;
    /**
     * Created by the owner constructor and released in Destroy.
     */
    protected TElCriticalSection FCS;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Marks the tunnel active and records the bound port in one step under FCS, so FActive and
     * FBoundPort change together.
     */
    protected final void DoTunnelOpened(int BoundPort)
    {
        FCS.Acquire();
        try
        {
            FActive=true;
            FBoundPort=BoundPort;
        }
        finally
        {
            FCS.Release();
        }
    }

    /**
     * Clears FActive under FCS and leaves FBoundPort untouched.
     */
    protected final void DoTunnelClosed()
    {
        FCS.Acquire();
        try
        {
            FActive=false;
        }
        finally
        {
            FCS.Release();
        }
    }

    /**
     * Auto-open and the default bind address start enabled; dynamic forwarding and address
     * resolution start disabled.
     */
    public TElSSHForwardingTunnel(TElSSHCustomForwarding Owner)
    {
        super();
        FCS = new TElCriticalSection();
        FAutoOpen = true;
        FUseDefaultBindAddress = true;
        FUseDynamicForwarding = false;
        FResolveDynamicForwardingAddresses = false;
        FOwner = Owner;
    }

    /**
     * FreeAndNil gets FCS inside a one-element array so it can replace the reference; the slot is
     * copied back into FCS before the base destructor runs.
     */
    public void Destroy()
    {
        Object[] ref = new Object[] {FCS};
        SBUtils.FreeAndNil(ref);
        FCS = (TElCriticalSection)ref[0];
        super.Destroy();
    }

    /**
     * Throws EElSSHForwardingError when the owner has no session or is not active; otherwise hands
     * this tunnel to the session's OpenTunnel.
     */
    public final void Open()
    {
        try
        {
            if (((FOwner.FSession == null) || !FOwner.GetActive()))
                throw new EElSSHForwardingError("SSH connection not found");
            FOwner.FSession.OpenTunnel(this);
        }
        catch (Throwable undeclared)
        {
            // Every throwable, checked ones included, leaves unchanged through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * Applies the same session and activity check as Open before doing anything.
     */
    public final void Close()
    {
        try
        {
            if (((FOwner.FSession == null) || !FOwner.GetActive()))
                throw new EElSSHForwardingError("SSH connection not found");
            // PublicMethodStart and PublicMethodEnd bracket the session call, and the end call
            // runs even when CloseTunnel throws.
            FOwner.PublicMethodStart();
            try
            {
                FOwner.FSession.CloseTunnel(this);
            }
            finally
            {
                FOwner.PublicMethodEnd();
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * The long-named accessors that follow read and write the same fields as the Get and Set
     * methods below.
     */
    public final boolean TElSSHForwardingTunnel$Active$public$getter$123()
    {
        return FActive;
    }

    public final int TElSSHForwardingTunnel$BoundPort$public$getter$126()
    {
        return FBoundPort;
    }

    public final boolean TElSSHForwardingTunnel$UsingIPv6$public$getter$129()
    {
        return FUsingIPv6;
    }

    public final String TElSSHForwardingTunnel$ForwardedHost$public$getter$132()
    {
        // The empty string is overwritten at once, so null is returned until a host has been set.
        String result = "";
        result = FForwardedHost;
        return result;
    }

    public final void TElSSHForwardingTunnel$ForwardedHost$public$setter$133(String value)
    {
        FForwardedHost = value;
    }

    public final int TElSSHForwardingTunnel$ForwardedPort$public$getter$136()
    {
        return FForwardedPort;
    }

    public final void TElSSHForwardingTunnel$ForwardedPort$public$setter$137(int value)
    {
        FForwardedPort = value;
    }

    public final String TElSSHForwardingTunnel$DestHost$public$getter$140()
    {
        String result = "";
        result = FDestHost;
        return result;
    }

    public final void TElSSHForwardingTunnel$DestHost$public$setter$141(String value)
    {
        FDestHost = value;
    }

    public final int TElSSHForwardingTunnel$DestPort$public$getter$144()
    {
        return FDestPort;
    }

    public final void TElSSHForwardingTunnel$DestPort$public$setter$145(int value)
    {
        FDestPort = value;
    }

    public final boolean TElSSHForwardingTunnel$DestUseIPv6$public$getter$148()
    {
        return FDestUseIPv6;
    }

    public final void TElSSHForwardingTunnel$DestUseIPv6$public$setter$149(boolean value)
    {
        FDestUseIPv6 = value;
    }

    public final boolean TElSSHForwardingTunnel$ForwardedUseIPv6$public$getter$152()
    {
        return FForwardedUseIPv6;
    }

    public final void TElSSHForwardingTunnel$ForwardedUseIPv6$public$setter$153(boolean value)
    {
        FForwardedUseIPv6 = value;
    }

    public final boolean TElSSHForwardingTunnel$UseProxySettingsForForwardedConnections$public$getter$156()
    {
        return FUseProxySettingsForForwardedConnections;
    }

    public final void TElSSHForwardingTunnel$UseProxySettingsForForwardedConnections$public$setter$157(boolean value)
    {
        FUseProxySettingsForForwardedConnections = value;
    }

    public final boolean TElSSHForwardingTunnel$AutoOpen$public$getter$160()
    {
        return FAutoOpen;
    }

    public final void TElSSHForwardingTunnel$AutoOpen$public$setter$161(boolean value)
    {
        FAutoOpen = value;
    }

    public final boolean TElSSHForwardingTunnel$UseDefaultBindAddress$public$getter$164()
    {
        return FUseDefaultBindAddress;
    }

    public final void TElSSHForwardingTunnel$UseDefaultBindAddress$public$setter$165(boolean value)
    {
        FUseDefaultBindAddress = value;
    }

    public final boolean TElSSHForwardingTunnel$UseDynamicForwarding$public$getter$168()
    {
        return FUseDynamicForwarding;
    }

    public final void TElSSHForwardingTunnel$UseDynamicForwarding$public$setter$169(boolean value)
    {
        FUseDynamicForwarding = value;
    }

    public final boolean TElSSHForwardingTunnel$ResolveDynamicForwardingAddresses$public$getter$172()
    {
        return FResolveDynamicForwardingAddresses;
    }

    public final void TElSSHForwardingTunnel$ResolveDynamicForwardingAddresses$public$setter$173(boolean value)
    {
        FResolveDynamicForwardingAddresses = value;
    }

    /**
     * Reflects the latest DoTunnelOpened or DoTunnelClosed call; false before either has run.
     */
    public final boolean GetActive()
    {
        boolean result;
        result = FActive;
        return result;
    }

    /**
     * Zero until DoTunnelOpened has run.
     */
    public final int GetBoundPort()
    {
        int result;
        result = FBoundPort;
        return result;
    }

    /**
     * Nothing in this class sets FUsingIPv6, so this is false unless a subclass or the package
     * changes it.
     */
    public final boolean GetUsingIPv6()
    {
        boolean result;
        result = FUsingIPv6;
        return result;
    }

    public final String GetForwardedHost()
    {
        String result = "";
        result = FForwardedHost;
        return result;
    }

    public final void SetForwardedHost(String Value)
    {
        FForwardedHost = Value;
    }

    public final int GetForwardedPort()
    {
        int result;
        result = FForwardedPort;
        return result;
    }

    public final void SetForwardedPort(int Value)
    {
        FForwardedPort = Value;
    }

    public final String GetDestHost()
    {
        String result = "";
        result = FDestHost;
        return result;
    }

    public final void SetDestHost(String Value)
    {
        FDestHost = Value;
    }

    public final int GetDestPort()
    {
        int result;
        result = FDestPort;
        return result;
    }

    public final void SetDestPort(int Value)
    {
        FDestPort = Value;
    }

    public final boolean GetDestUseIPv6()
    {
        boolean result;
        result = FDestUseIPv6;
        return result;
    }

    public final void SetDestUseIPv6(boolean Value)
    {
        FDestUseIPv6 = Value;
    }

    public final boolean GetForwardedUseIPv6()
    {
        boolean result;
        result = FForwardedUseIPv6;
        return result;
    }

    public final void SetForwardedUseIPv6(boolean Value)
    {
        FForwardedUseIPv6 = Value;
    }

    public final boolean GetUseProxySettingsForForwardedConnections()
    {
        boolean result;
        result = FUseProxySettingsForForwardedConnections;
        return result;
    }

    public final void SetUseProxySettingsForForwardedConnections(boolean Value)
    {
        FUseProxySettingsForForwardedConnections = Value;
    }

    public final boolean GetAutoOpen()
    {
        boolean result;
        result = FAutoOpen;
        return result;
    }

    public final void SetAutoOpen(boolean Value)
    {
        FAutoOpen = Value;
    }

    public final boolean GetUseDefaultBindAddress()
    {
        boolean result;
        result = FUseDefaultBindAddress;
        return result;
    }

    public final void SetUseDefaultBindAddress(boolean Value)
    {
        FUseDefaultBindAddress = Value;
    }

    public final boolean GetUseDynamicForwarding()
    {
        boolean result;
        result = FUseDynamicForwarding;
        return result;
    }

    public final void SetUseDynamicForwarding(boolean Value)
    {
        FUseDynamicForwarding = Value;
    }

    public final boolean GetResolveDynamicForwardingAddresses()
    {
        boolean result;
        result = FResolveDynamicForwardingAddresses;
        return result;
    }

    public final void SetResolveDynamicForwardingAddresses(boolean Value)
    {
        FResolveDynamicForwardingAddresses = Value;
    }

    /**
     * Leaves every field at Java defaults: no FCS, no owner, and FAutoOpen and
     * FUseDefaultBindAddress false rather than the true the owner constructor sets.
     */
    public TElSSHForwardingTunnel()
    {
    }

    /**
     * Run from the static initializer and has no body.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
