/*
 * Horizontal toolbar of icon buttons, with a separator and 30 px struts between neighbours.
 * Settings opens the preferences dialog, and Online Help and Member Area open pages in the system
 * browser through openWebpage. The Member Area and Launch buttons start disabled until init
 * enables them.
 */
package mainGui;

import Settings.Settings;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import main.Main;

public class ToolbarPanel extends JPanel {

	/**
	 * Icons are loaded from the classpath root as each field is initialised, before the
	 * constructor body runs.
	 */
	ToolBarButton settings=new ToolBarButton("Settings", new ImageIcon(this.getClass().getResource("/settings_icon.png")));
	ToolBarButton update=new ToolBarButton("Update", new ImageIcon(this.getClass().getResource("/update_icon.png")));
	
	ToolBarButton onlineHelp=new ToolBarButton("Online Help", new ImageIcon(this.getClass().getResource("/help_icon.png")));
	ToolBarButton disableCloaking=new ToolBarButton("Disable Cloaking", new ImageIcon(this.getClass().getResource("/cancel_icon.png")));
	ToolBarButton memberArea=new ToolBarButton("Member Area", new ImageIcon(this.getClass().getResource("/user.png")));
	ToolBarButton launchVPN=new ToolBarButton("Launch OpenVPN", new ImageIcon(this.getClass().getResource("/openvpn_icon.png")));

	/**
	 * Create the panel.
	 */
	public ToolbarPanel() {

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		 // These two stay disabled until init is called.
		 memberArea.setEnabled(false);
		 launchVPN.setEnabled(false);


		settings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Main.frame only positions the dialog; because the dialog is modal, setVisible
				// blocks here until OK or Cancel.
				SettingsDialog dlg=new SettingsDialog(Main.frame);
				dlg.setVisible(true);

			}});
		onlineHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				onlineHelpActionPerformed(e);
			}

		});
		memberArea.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try {
					// The username is read at click time and URL-encoded as ISO-8859-1, so a space
					// becomes + and & becomes %26 and cannot split the query string.
					URI website = new URI("https://www.vendor-portal.example/amember/login.php?"
							+ "amember_login=" + URLEncoder.encode(Settings.user.getUsername(),"ISO-8859-1")); 
					openWebpage(website);
				} catch (URISyntaxException ex) {
				    ex.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			}});
		// Vertical struts have zero width in this X_AXIS layout, so they add no horizontal gap;
		// their 30 px height sets the row's minimum height.
		int x=30;
		add(Box.createVerticalStrut(x));
		add(settings);
		add(Box.createVerticalStrut(x));	
		add(SeparatorFactory.getSeparator());
		add(Box.createVerticalStrut(x));	
		add(update);
		add(Box.createVerticalStrut(x));
		add(SeparatorFactory.getSeparator());
		add(Box.createVerticalStrut(x));
		add(onlineHelp);
		add(Box.createVerticalStrut(x));	
		add(SeparatorFactory.getSeparator());
		add(Box.createVerticalStrut(x));
		add(disableCloaking);
		add(Box.createVerticalStrut(x));
		add(SeparatorFactory.getSeparator());
		add(Box.createVerticalStrut(x));	
		add(memberArea);
		add(Box.createVerticalStrut(x));
		add(SeparatorFactory.getSeparator());
		add(Box.createVerticalStrut(x));
		add(launchVPN);
		add(Box.createVerticalStrut(x));




	}


	public void onlineHelpActionPerformed(ActionEvent e) {
		URI website;
		try {
			website = new URI("https://www.vendor-portal.example/help.php");
			openWebpage(website);
		} catch (URISyntaxException ex) {
		    ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when the desktop or its BROWSE action is unsupported; isDesktopSupported is
	 * checked first because getDesktop throws otherwise; browse failures are only printed.
	 */
	public static void openWebpage(URI uri) {
	    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
	        try {
	            desktop.browse(uri);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}


	/**
	 * Turns on the two buttons disabled in the constructor.
	 */
	public void init() {
		 memberArea.setEnabled(true);
		 launchVPN.setEnabled(true);
		
	}

}
