/*
 * Wraps a panel in a JLayer painted by a WaitLayerUI, and forwards start and stop to that UI.
 */
package mainGui;

import Server.ServersList;

import Web.IProxyListObserver;

import javax.swing.JLayer;
import javax.swing.JPanel;

public class WaitLayer implements IProxyListObserver{
	JLayer<JPanel> jlayer=null;
    final WaitLayerUI layerUI =new WaitLayerUI();
	public WaitLayer(JPanel panel)
	{		
		jlayer=new JLayer<JPanel>(panel, layerUI);
	}
	public void start()
	{
		layerUI.start();
	}
	public void stop()
	{
		layerUI.stop();
	}
	public JLayer<JPanel> getLayer()
	{
		return jlayer;
	}
	
	
	@Override
	public void OnProxyListDowloaded(ServersList sl) {
		stop();
		
	}
	@Override
	public void OnListDownFailed() {
		
	}
}
