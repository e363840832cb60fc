/*
 * Side panel that shows either an instruction text or, once connected, drawn connection details
 * and timers. The toolbar-style On* callbacks switch the headline and the info text, and set the
 * shared fields connected, server and flag. paintComponent draws the details only while connected
 * is true, reading the server and the _model counters. Tick just requests a refresh so the
 * counters are redrawn.
 */
package mainGui;

import Converters.FlagValueConverter;

import Server.SshServer;

import Settings.Settings;

import Time.ConnTimerModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jdesktop.swingx.JXLabel;

public class StatusPanel extends JPanel  {

	/**
	 * Icons for the two painted blocks, loaded from classpath resources in the constructor.
	 */
	Image sercetGuy;
	Image clocks;
	/**
	 * Gate for paintComponent; server and flag are read only while it is true.
	 */
	boolean connected=false;
	SshServer server=null;
	ConnTimerModel _model;
	Image flag;
	JLabel headline=new JLabel();

	JXLabel infoText=new JXLabel();

	public StatusPanel( ConnTimerModel _model) {



		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setAlignmentX(Box.CENTER_ALIGNMENT);

		headline.setForeground(new Color(0xCC, 0, 0));
		headline.setFont(new Font("Verdana", Font.PLAIN, 16));
		Border paddingBorder = BorderFactory.createEmptyBorder(8,8,8,8);
		headline.setBorder(BorderFactory.createCompoundBorder( null,paddingBorder));


		headline.setAlignmentX(CENTER_ALIGNMENT);
		add(headline);


		infoText.setLineWrap(true);
		infoText.setAlignmentX(CENTER_ALIGNMENT);
		// Demo text is shown first; init() replaces it once Settings.user is known.
		setDemo();
		setHeadline("Identity Cloak  Inactive!");

		add(infoText);



		// The 260-pixel strut matches the fixed preferred width below.
		add(Box.createHorizontalStrut(260));



		this._model=_model;



		sercetGuy=Toolkit.getDefaultToolkit().getImage(getClass().getResource("/secretGuySmall.png"));

		clocks=Toolkit.getDefaultToolkit().getImage(getClass().getResource("/clocks.png"));

	}
	void setHeadline(String text)
	{
		headline.setText(text);
	}
	void setDemo()
	{

		StringBuilder str=new StringBuilder();

		str.append("<html>Please make your choice in the upper part of the user interface and click the &quot;<b>Connect</b>&quot; button, or double-click any of the rows on the left-hand side. This will encrypt your connection and allow you to surf anonymously.");
		str.append("<br/><br/>");
		str.append("<b>WARNING: DEMO Account Used!</b>");
		str.append("<br/><br/>");
		str.append("In the Demo mode, you will see only a small sample of the proxies available in the Full version. After upgrading, you will be able to choose from many IP addresses from all over the world!");


		infoText.setText(str.toString());

	}
	void setFull()
	{
		infoText.setText("<html>Please make your choice in the upper part of the user interface and click the &quot;<b>Connect</b>&quot; button, or double-click any of the rows on the left-hand side. This will encrypt your connection and allow you to surf anonymously.");

	}
	/**
	 * Picks the info text from Settings.user.isDemo(), so Settings.user must be set before this is
	 * called.
	 */
	public void init()
	{
		if (Settings.user.isDemo()) setDemo();
		else setFull();
	}

	public void OnConnecting(SshServer s) {
		connected=false;


		setHeadline("Please wait, connecting...");
		infoText.setVisible(false);

		updateUI();
	}

	/**
	 * server and flag are assigned before connected becomes true, so a repaint never sees
	 * connected with a null server.
	 */
	public void OnConnected(SshServer server) {

		infoText.setVisible(false);


		this.server=server;
		flag=FlagValueConverter.getFlagForCountry(server.getCountry());

		setHeadline("Identity Cloak  Active!");
		connected=true;
		this.updateUI();

	}

	public void OnSwitching(SshServer s) {
		connected=false;

		setHeadline("Please wait, switching...");
		infoText.setVisible(false);
		updateUI();

	}

	/**
	 * Unlike the other transitions, this one leaves the info text's visibility unchanged.
	 */
	public void OnDisconnecting(SshServer s) {
		connected=false;

		setHeadline("Please wait, disconnecting...");
		updateUI();
	}

	public void OnDisconnected() {
		connected=false;
		setHeadline("Identity Cloak  Inactive!");
		infoText.setVisible(true);
		updateUI();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!connected) return;
		// drawString y is the text baseline while drawImage y is the top edge, so the flag is
		// drawn 12 pixels higher (y 48 for text at 60). Rows sit 20 apart: 60, 80, 100 and 140,
		// 160, 180.
		int imageX=0;
		int column1X=imageX+58;
		int column2X=column1X+100;
		int image1Y=50;
		int image2Y=130;


		int text1Y=image1Y+10;
		int textLineSpace=20;
		int text2Y=image2Y+10;

		g.drawImage(sercetGuy, imageX, image1Y, null);

		g.drawString("Proxy Location:", column1X, text1Y);
		g.drawImage(flag, column2X, text1Y-12, null);
		g.drawString("Proxy IP:", column1X, text1Y+=textLineSpace);
		g.drawString(server.getRemoteHostIp(), column2X, text1Y);
		g.drawString("Response time:", column1X, text1Y+=textLineSpace);
		// A response of zero or less prints "unknown".
		if (server.getResponse()>0)
			g.drawString(server.getResponse().toString(), column2X,  text1Y);
		else g.drawString("unknown", column2X,  text1Y);


		g.drawImage(clocks, imageX, image2Y, null);

		g.drawString("This connection:", column1X, text2Y);

		// Seconds become hh:mm:ss. For example, 3725 gives 3725/3600=1, (3725/60)%60=2 and
		// 3725%60=5, so "01:02:05".
		String value = String.format("%02d:%02d:%02d", _model.secConnected/3600, (_model.secConnected/60)%60, _model.secConnected%60);
		g.drawString(value, column2X, text2Y);
		g.drawString("All connections:", column1X, text2Y+=textLineSpace);
		value = String.format("%02d:%02d:%02d", _model.secTotalConnected/3600, (_model.secTotalConnected/60)%60, _model.secTotalConnected%60);
		g.drawString(value, column2X, text2Y);
		g.drawString("Proxy switch in:", column1X, text2Y+=textLineSpace);
		// A zero or negative countdown prints "never" instead of a time.
		if (_model.secToSwitch>0)
		{
			value = String.format("%02d:%02d:%02d", _model.secToSwitch/3600, (_model.secToSwitch/60)%60, _model.secToSwitch%60);

		}
		else value="never";
		g.drawString(value, column2X, text2Y);
		updateUI();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(260, 300);

	}

	/**
	 * Changes no counter itself; paintComponent reads the current values from _model.
	 */
	public void Tick() {
		updateUI();

	}




}
