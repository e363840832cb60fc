/*
 * Builds a vertical panel with two buttons. The encryption button flips Settings.encMode between 0
 * and 1, updates its own label and, while connected, asks Commands to switch the tunnel's mode.
 * The account button opens AccountInformation; if that reports a downgrade or upgrade, it
 * disconnects and downloads the proxy list again. init runs once the user is known: it enables the
 * account button and matches both labels to the settings.
 */
package mainGui;

import Commands.Commands;

import Settings.Settings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import main.Main;

public class EncControlPanel extends JPanel {

	JButton disableEnc;
	JButton changeAccountInfo;

	public EncControlPanel() {

		disableEnc = new JButton();		
		changeAccountInfo = new JButton();
		
		
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));	
		
		disableEnc.setText("Disable encryption");
		disableEnc.setAlignmentX(Component.CENTER_ALIGNMENT);		
		disableEnc.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Any value other than 0 counts as on. For example, 1 becomes 0 and the label
				// reads Enable encryption, while 0 becomes 1.
				if (Settings.encMode == 0) {
					Settings.encMode = 1;	
					disableEnc.setText("Disable encryption");
				}
				else {
					Settings.encMode = 0;				
					disableEnc.setText("Enable encryption");										
				}				
				
				// When not connected the new mode only stays in Settings.encMode; this handler
				// does not persist it.
				if(Commands.isConnected()){
					Commands.switchEnc();
				}
			}			
		});
		
		
		changeAccountInfo.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Stays disabled, showing the demo label, until init runs.
		changeAccountInfo.setEnabled(false);
		setDemo();		
		changeAccountInfo.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent arg0) {
					AccountInformation info = new AccountInformation(Main.frame);
					info.setVisible(true);
					
					if(info.downOrUpGrade){
						Commands.disconenct();
						Commands.downProxyList();
					}
			}
		});
		
		this.add(Box.createVerticalStrut(10));
		this.add(disableEnc);		
		this.add(Box.createVerticalStrut(10));
		this.add(changeAccountInfo);		
	}
	
	
	void setDemo(){
		changeAccountInfo.setText("Upgrade to FULL version");
	}
	
	void setFull(){
		changeAccountInfo.setText("Change Account Information");
	}
	
	public void init(){
		changeAccountInfo.setEnabled(true);
		
		if(Settings.user.isDemo())
			setDemo();		
		else
			setFull();
		
		
		// Repeats the rule in the button handler: only 0 shows Enable encryption.
		if (Settings.encMode == 0)						
			disableEnc.setText("Enable encryption");
		
		else			
			disableEnc.setText("Disable encryption");

	}
}
