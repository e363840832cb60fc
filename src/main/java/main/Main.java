/*
 * Starts the client on the Swing event thread: it builds the window and Gui, registers observers
 * on the shared tunnel manager, loads settings, then checks the saved account. Stored credentials
 * go to an AccountValidation worker whose result is handled in accountValidated, and missing ones
 * open an AccountInformation dialog. Each path ends in init or in System.exit, and init adds the
 * window listeners and starts the proxy list download.
 */
package main;

import Commands.Commands;

import Connection.DataTunnelManager;
import Connection.LastProxyObserver;
import Connection.ReconnectingObserver;

import Proxy.PrivoxyManager;
import Proxy.ProxyPerformer;

import Settings.Settings;

import Time.ConTimmer;
import Time.ConnTimerModel;

import User.AccountValidation;
import User.AccountValidationInterface;
import User.User;

import Web.DownloadDataFacade;

import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mainGui.AccountInformation;
import mainGui.ExitEvent;
import mainGui.Gui;
import mainGui.IDCWindowState;
import mainGui.TitleChanger;

public enum Main implements AccountValidationInterface
{
	INSTANCE;
	
	
	static DataTunnelManager mngr = new DataTunnelManager();
	static DownloadDataFacade down = new DownloadDataFacade();
	/**
	 * Built during Main's static initialisation, before Settings.load runs in createAndShowGUI,
	 * which then sets the saved total time into it.
	 */
	static ConnTimerModel timerModel = new ConnTimerModel(Settings.totaConnlTime);
	static ConTimmer connTimer = new ConTimmer(timerModel);
	static Gui gui;
	static ExitEvent exit;
	public static JFrame frame;

	
	

	public static void main(String[] args) {
		// Swing requires components to be built on the event dispatch thread, so window creation
		// is queued there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Main.createAndShowGUI();
			}
		});
	}

	public static void addComponentsToPane(final Container pane) {
		Gui.addComponentsToPane(pane);
	}
	
	private static void createAndShowGUI() {
		// Commands keeps these in static fields, so they are set before the window and its
		// controls exist.
		Commands.down = down;
		Commands.dataMngr = mngr;

		

		//Create and set up the window.
		frame = new JFrame("Identity Cloaker");
		// The window listener added in init handles closing, so until init runs the close button
		// does nothing.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setSize(770, 530);
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Main.class.getResource("/connected.png")));

		//Set up the content pane.
		gui = new Gui(frame, mngr, connTimer, down, timerModel);
		addComponentsToPane(frame.getContentPane());

		//Display the window.
		frame.setVisible(true);
		gui.init();


		mngr.registerObserver(new TitleChanger(frame));
		mngr.registerObserver(connTimer);
		mngr.registerObserver(new ProxyPerformer());			
		mngr.registerObserver(new LastProxyObserver());
		mngr.registerObserver(new ReconnectingObserver());
		mngr.registerObserver(new PrivoxyManager());
		
								
		Settings.load();
		timerModel.secTotalConnected = Settings.totaConnlTime;
		User user = Settings.user;

		// Both username and password must be non-null and non-empty. For example, a saved username
		// with an empty password skips validation and opens the credentials dialog.
		boolean userPass = user.getUsername() != null && !user.getUsername().isEmpty() && user.getPassword() != null && !user.getPassword().isEmpty();

		if(userPass){
			AccountValidation account = new AccountValidation(INSTANCE ,Settings.user);
			account.execute();
		}
		else{
			AccountInformation info = new AccountInformation(frame);
			info.setVisible(true);

			// valid is read as soon as setVisible returns: true continues to init, and anything
			// else ends the program.
			if(info.valid)		
				init();
			else
				System.exit(0);
		}
	}

	@Override
	public void accountValidated(AccountValidation worker, User user) {
		try {
			// The worker's integer result picks the branch: below zero means the server was
			// unreachable and offers a retry, zero means the credentials were rejected, and above
			// zero goes to init.
			if(worker.get() < 0)
			{
				int res = JOptionPane.showConfirmDialog(frame, "Connection to the main server failed.  Try again?", "Error", JOptionPane.YES_NO_OPTION);
				// A retry starts a new worker with this object and the settings user, as at
				// startup.
				if(res == JOptionPane.YES_OPTION)
					new AccountValidation(this, Settings.user).execute();
				else
					System.exit(0);
			}
			else if(worker.get() == 0)
			{
				JOptionPane.showMessageDialog(frame,"User credentials are invalid, check your login details, or contact customer support for assistance.\n For the demo mode, enter DEMO as the username and password.", "Error", JOptionPane.ERROR_MESSAGE);
				AccountInformation info = new AccountInformation(frame);
				info.setVisible(true);

				if(info.valid)		
					init();
				else
					System.exit(0);
			}
			else
			{
				init();
			}		 
		} catch (HeadlessException e) {
			e.printStackTrace();
			System.exit(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.exit(0);
		} catch (ExecutionException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

	static void init()
	{
		ExitEvent exit = new ExitEvent(mngr);			
		frame.addWindowListener(exit);
		frame.addWindowStateListener(new IDCWindowState());
		// Commands.down and dataMngr were assigned at the start of createAndShowGUI, before this
		// call.
		Commands.downProxyList();
	}
}
