/*
 * Links the GUI controls to the tunnel manager and the downloaded server list. It registers with
 * the manager on construction and uses OnEvent to track the connected server, which it passes to
 * the list when choosing a server. A new list is stored and its addresses are timed by a
 * ResponseMeasurement worker. responseMeasured then writes those timings onto the servers and
 * hands the list to Gui.binTree.
 */
package mainGui;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.IDataConnectionObserver;
import Connection.IDataTunnelManager;

import Server.ServersList;
import Server.SshServer;

import Settings.Settings;

import Web.IProxyListObserver;
import Web.ping.ResponseMeasurement;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import mainGui.CountryCombo.CountryItem;

public class GuiMediator implements IDataConnectionObserver, IProxyListObserver{

	IDataTunnelManager mngr;
	ServersList sl = null;
	public JButton connectButton = null;
	public JComboBox<CountryItem> countrySelection;	
	ResponseMeasurement rm;
	JFrame main;
	SshServer connected;
	
	
	public GuiMediator(JFrame main, IDataTunnelManager mngr){		
		this.mngr = mngr;			
		mngr.registerObserver(this);
		this.main = main;
	}
	
	
	public void connect(){
		
		// The same call toggles: if a tunnel is active, or no list has arrived yet, it ends the
		// tunnel instead of starting one.
		if(mngr.isActive() || sl == null)
				mngr.end();
		else
		{						
			SshServer server = null;
			// Index 0 tries the saved last proxy and falls back to the lowest-ping choice when no
			// proxy is saved or the list no longer has it.
			if(countrySelection.getSelectedIndex() == 0){
				String proxy = Settings.lastProxy;
				if(!proxy.isEmpty()) server = sl.findServer(proxy);
				if(server == null) server = sl.getLowerPing(connected);
				
			}
			else if (countrySelection.getSelectedIndex() == 1) {
				server = sl.getLowerPing(connected);
			}
			else if (countrySelection.getSelectedIndex() == 2) {
				server = sl.getRandom(connected);
			}
			else {
				CountryItem item = (CountryItem)countrySelection.getSelectedItem();
				server = sl.getRandomCountry(item.key, connected);
			}
				
			// When no server was found, nothing is started.
			if(server != null)
				mngr.start(server, 8080, null);
		}
	}
	
	
	public void connectLast()
	{	
		SshServer server = null;
				
		String proxy = Settings.lastProxy;
				
		// Unlike connect there is no fallback, so an empty or unknown last proxy starts nothing.
		if(!proxy.isEmpty())
			server = sl.findServer(proxy);
		
		if(server != null)
			mngr.start(server, 8080, null);
	}
	
	public void switchEnc()
	{
		mngr.switchEnc();
	}
	
	public void chagneServer(){
		SshServer server = sl.getRandom(connected);
		mngr.start(server, 8080, null);
	}
	
	
	public void disconnect(){
		if(mngr.isActive())
			mngr.end();
	}
		
	public void connect(SshServer s){
		mngr.start(s, 8080, null);
	
	}
	
	@Override
	public void OnProxyListDowloaded(ServersList sl){
		this.sl = sl;
		ArrayList<String> list = new ArrayList<>();
		
		// Each address is collected once, so three servers on one IP give a single measurement.
		for (SshServer s : sl.getServers()) {
			if(!list.contains(s.getDestIp()))
				list.add(s.getDestIp());
		}
	
		rm = new ResponseMeasurement(list,this);
		rm.execute();
	}
	
	@SuppressWarnings("unchecked")
	public void responseMeasured(){
		
		try {
			HashMap<String, Long> res = (HashMap<String, Long>) rm.get();
		
			for (SshServer s : sl.getServers()) {
				// A server whose address has no entry in the results is left unchanged.
				if(res.containsKey(s.getDestIp()))
					s.setResponse(res.get(s.getDestIp()));					
			}
			
			Gui.binTree.OnPingMeassured(sl);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			// A failed measurement still passes the list on without new timings, but an
			// interrupted one does not.
			Gui.binTree.OnPingMeassured(sl);
		}
		
	}
	
	
	public void exit(){		
		// A window-closing event sends exit through the same window listeners as the close button.
		main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
		
	}


	@Override
	public void OnEvent(DataConnectionEvent event) {
		
		// CONNECTED records the event's server, DISCONNECTED and DOWN clear it, and any other type
		// leaves it unchanged.
		if(event.type == DataConnectionEventType.CONNECTED)
			connected = event.s;
		
		if(event.type == DataConnectionEventType.DISCONNECTED || event.type == DataConnectionEventType.DOWN)
			connected = null;		
	}


	@Override
	public void OnListDownFailed() {		
	}
}
