/*
 * Configures SSH local port forwarding, where each session it creates is a
 * TElSSHLocalPortForwardingSession. It holds an accept handler, three SOCKS-related handlers and a
 * flag for reporting the real client location. The listening thread asks the OnAccept handler
 * about each connection, and a true result makes the thread close that connection. The
 * dynamic-forwarding and address-resolution settings are not stored here but on the first entry of
 * FTunnels, which the accessors create when the list is empty. Every event property copies in both
 * directions, so callers never share the stored handler objects.
 */
package ObnoRix.SSHClient;

/**
 * 
 * SSHLocalPortForwarding Component
 * 
 */
public class TElSSHLocalPortForwarding extends TElSSHCustomForwarding
{
	/**
	 * Called by the listening thread with this component and the accepted socket; returning true
	 * rejects the connection.
	 */
	protected TSBSSHSocketAcceptEvent FOnAccept = new TSBSSHSocketAcceptEvent();
	protected TSBSSHSocksAuthMethodChooseEvent FOnConnectionSocksAuthMethodChoose = new TSBSSHSocksAuthMethodChooseEvent();
	protected TSBSSHSocksAuthPasswordEvent FOnConnectionSocksAuthPassword = new TSBSSHSocksAuthPasswordEvent();
	protected TSBSSHSocksConnectEvent FOnConnectionSocksConnect = new TSBSSHSocksConnectEvent();
	/**
	 * Reset to false by InitCustomProperties.
	 */
	protected boolean FReportRealClientLocationToServer;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Factory for the sessions this component manages.
	 */
	protected TElSSHForwardingSession CreateSession() {
		return new TElSSHLocalPortForwardingSession(this);
	}
	
	
	/**
	 * Reading the setting can add a tunnel. With an empty list, one tunnel is added, the count
	 * becomes 1, and index 0 then exists for the read.
	 */
	public final boolean GetUseDynamicForwarding() {
		if (FTunnels.GetCount() == 0) {
			FTunnels.Add(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$UseDynamicForwarding$public$getter$168();
	}
	
	
	/**
	 * Creates the first tunnel the same way as the getter, so the value is kept even before any
	 * tunnel was set up.
	 */
	public final void SetUseDynamicForwarding(boolean Value) {
		if (FTunnels.GetCount() == 0) {
			FTunnels.Add(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$UseDynamicForwarding$public$setter$169(Value);
	}
	
	
	/**
	 * Like the dynamic-forwarding getter, this may add the first tunnel as a side effect.
	 */
	public final boolean GetResolveDynForwardingAddresses() {
		if (FTunnels.GetCount() == 0) {
			FTunnels.Add(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ResolveDynamicForwardingAddresses$public$getter$172();
	}
	
	
	/**
	 * The value lives on tunnel 0; later tunnels are not changed.
	 */
	public final void SetResolveDynForwardingAddresses(boolean Value) {
		if (FTunnels.GetCount() == 0) {
			FTunnels.Add(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$ResolveDynamicForwardingAddresses$public$setter$173(Value);
	}
	
	
	protected void InitCustomProperties() 
	{
		FReportRealClientLocationToServer = false;
	}
	
	
	/**
	 * This property pair and
	 * GetReportRealClientLocationToServer/SetReportRealClientLocationToServer read and write the
	 * same field.
	 */
	public final boolean TElSSHLocalPortForwarding$ReportRealClientLocationToServer$public$getter$870() {
		return FReportRealClientLocationToServer;
	}
	
	public final void TElSSHLocalPortForwarding$ReportRealClientLocationToServer$public$setter$871(boolean value) {
		FReportRealClientLocationToServer = value;
	}
	
	
	/**
	 * Returns a deep copy, so the stored handler is unchanged by edits to the result.
	 */
	public final TSBSSHSocketAcceptEvent TElSSHLocalPortForwarding$OnAccept$public$getter$878() {
		TSBSSHSocketAcceptEvent result = new TSBSSHSocketAcceptEvent();
		FOnAccept.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Copies the given handler into the stored field; later changes to the argument have no
	 * effect.
	 */
	public final void TElSSHLocalPortForwarding$OnAccept$public$setter$879(TSBSSHSocketAcceptEvent value) {
		value.fpcDeepCopy(FOnAccept);
	}
	
	
	public final TSBSSHSocksAuthMethodChooseEvent TElSSHLocalPortForwarding$OnConnectionSocksAuthMethodChoose$public$getter$882() {
		TSBSSHSocksAuthMethodChooseEvent result = new TSBSSHSocksAuthMethodChooseEvent();
		FOnConnectionSocksAuthMethodChoose.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElSSHLocalPortForwarding$OnConnectionSocksAuthMethodChoose$public$setter$883(TSBSSHSocksAuthMethodChooseEvent value) {
		value.fpcDeepCopy(FOnConnectionSocksAuthMethodChoose);
	}
	

	public final TSBSSHSocksAuthPasswordEvent TElSSHLocalPortForwarding$OnConnectionSocksAuthPassword$public$getter$886() {
		TSBSSHSocksAuthPasswordEvent result = new TSBSSHSocksAuthPasswordEvent();
		FOnConnectionSocksAuthPassword.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElSSHLocalPortForwarding$OnConnectionSocksAuthPassword$public$setter$887(TSBSSHSocksAuthPasswordEvent value) {
		value.fpcDeepCopy(FOnConnectionSocksAuthPassword);
	}
	

	public final TSBSSHSocksConnectEvent TElSSHLocalPortForwarding$OnConnectionSocksConnect$public$getter$890() {
		TSBSSHSocksConnectEvent result = new TSBSSHSocksConnectEvent();
		FOnConnectionSocksConnect.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElSSHLocalPortForwarding$OnConnectionSocksConnect$public$setter$891(TSBSSHSocksConnectEvent value) {
		value.fpcDeepCopy(FOnConnectionSocksConnect);
	}
	
	
	/**
	 * These overrides only delegate to the base class, so the behaviour is unchanged.
	 */
	public boolean GetForwardedUseIPv6() {
		return super.GetForwardedUseIPv6();
	}
	
	public void SetForwardedUseIPv6(boolean Value) {
		super.SetForwardedUseIPv6(Value);
	}
	
	
	public final boolean GetReportRealClientLocationToServer() {
		return FReportRealClientLocationToServer;
	}
	
	public final void SetReportRealClientLocationToServer(boolean Value) {
		FReportRealClientLocationToServer = Value;
	}
	
	
	/**
	 * Same deep-copy behaviour as the OnAccept property getter.
	 */
	public final TSBSSHSocketAcceptEvent GetOnAccept() {
		TSBSSHSocketAcceptEvent result = new TSBSSHSocketAcceptEvent();
		FOnAccept.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnAccept(TSBSSHSocketAcceptEvent event) {
		event.fpcDeepCopy(FOnAccept);
	}
	
	
	/**
	 * The SOCKS handlers are only stored and copied here; nothing in this class invokes them.
	 */
	public final TSBSSHSocksAuthMethodChooseEvent GetOnConnectionSocksAuthMethodChoose() {
		TSBSSHSocksAuthMethodChooseEvent result = new TSBSSHSocksAuthMethodChooseEvent();
		FOnConnectionSocksAuthMethodChoose.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnConnectionSocksAuthMethodChoose(TSBSSHSocksAuthMethodChooseEvent event) {
		event.fpcDeepCopy(FOnConnectionSocksAuthMethodChoose);
	}
	
	
	public final TSBSSHSocksAuthPasswordEvent GetOnConnectionSocksAuthPassword() {
		TSBSSHSocksAuthPasswordEvent result = new TSBSSHSocksAuthPasswordEvent();
		FOnConnectionSocksAuthPassword.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnConnectionSocksAuthPassword(TSBSSHSocksAuthPasswordEvent event) {
		event.fpcDeepCopy(FOnConnectionSocksAuthPassword);
	}
	
	
	public final TSBSSHSocksConnectEvent GetOnConnectionSocksConnect() {
		TSBSSHSocksConnectEvent result = new TSBSSHSocksConnectEvent();
		FOnConnectionSocksConnect.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnConnectionSocksConnect(TSBSSHSocksConnectEvent event) {
		event.fpcDeepCopy(FOnConnectionSocksConnect);
	}

	
	/**
	 * Fields keep their defaults here; the flag is reset only when InitCustomProperties runs.
	 */
	public TElSSHLocalPortForwarding() {
	}
	
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
