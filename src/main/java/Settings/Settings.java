/*
 * Holds the app's settings as static fields on a single-constant enum. save writes each field to
 * one user Preferences node and load reads each back with a default. Main.createAndShowGUI calls
 * load after the window is built and before it checks the stored credentials. save writes every
 * persisted field in one pass, so the String fields must be non-null when it runs.
 */
package Settings;

import User.User;

import java.util.prefs.Preferences;

public enum Settings
 {
	INSTANCE;

	/**
	 * Holds the credentials that save persists under login_name and password, and that load fills
	 * back in.
	 */
	public static User user = new User();
	public static String proxyAddress;
	public static String proxyLogin;
	public static String proxyPassword;
	public static String lastProxy;
	/**
	 * load defaults this to 1. EncControlPanel switches it between 0, where the button offers to
	 * enable encryption, and 1.
	 */
	public static int encMode;
	public static int proxyPort;
	public static int localPort;

	public static boolean checkUpdates;
	public static boolean askOnExit;
	public static boolean hiteToTray;
	public static boolean askWhenMinimalize;
	public static boolean switchTimer;
	public static boolean autoRun;
	public static boolean downloadOpenVpnCertsAutomatically;
	public static boolean dontShowOpenVPNWarning;
	public static boolean audibleAlarm;
	public static boolean useInternalProxy;
	public static long totaConnlTime;
	/**
	 * version and buld are not written by save or read by load.
	 */
	public static String version = "0.1.0";
	public static Integer buld = 1;
	
	
	/**
	 * A path under userRoot. save and load must use the same path, or the stored values are not
	 * found.
	 */
	static String ourNodeName = "/com/TF/IDC_MAC"; 
	
	
	/**
	 * Preferences.put rejects a null value, so every String field must hold text, even if empty.
	 * After load, missing keys have already become empty strings.
	 */
	public static void save() {
		Preferences prefs = Preferences.userRoot().node(ourNodeName);
		prefs.put("login_name", Settings.user.getUsername()); 
		prefs.put("password", Settings.user.getPassword()); 			 
		prefs.put("proxyAddress", proxyAddress); 
		prefs.put("proxyLogin", proxyLogin); 
		prefs.put("proxyPassword", proxyPassword); 
		prefs.put("lastProxy", lastProxy); 
		prefs.putInt("encMode", encMode);
		prefs.putInt("proxyPort", proxyPort); 
		prefs.putInt("localPort", localPort);
		
		prefs.putBoolean("checkUpdates", checkUpdates);
		prefs.putBoolean("askOnExit", askOnExit);				
		prefs.putBoolean("hiteToTray", hiteToTray);
		prefs.putBoolean("askWhenMinimalize", askWhenMinimalize);		
		prefs.putBoolean("switchTimer", switchTimer);
		prefs.putBoolean("autoRun", autoRun);				
		prefs.putBoolean("downloadOpenVpnCertsAutomatically", downloadOpenVpnCertsAutomatically);	
		prefs.putBoolean("dontShowOpenVPNWarning", dontShowOpenVPNWarning);
		prefs.putBoolean("audibleAlarm", audibleAlarm);	
		prefs.putBoolean("useInternalProxy",useInternalProxy);
		prefs.putLong("totaConnlTime", totaConnlTime); 		
	}
	
	/**
	 * A key that was never saved gets its default. On a first run the username and password come
	 * back empty, so Main shows the account dialog; localPort becomes 8080 and proxyPort 0.
	 */
	public static void load() {
		Preferences prefs = Preferences.userRoot().node(ourNodeName);
		Settings.user.setUsername(prefs.get("login_name", ""));
		Settings.user.setPassword(prefs.get("password", "")); 				
		proxyAddress = prefs.get("proxyAddress", ""); 
		proxyLogin = prefs.get("proxyLogin", ""); 
		proxyPassword = prefs.get("proxyPassword", ""); 
		lastProxy = prefs.get("lastProxy", "");
		encMode = prefs.getInt("encMode", 1);
		proxyPort = prefs.getInt("proxyPort", 0); 
		localPort = prefs.getInt("localPort", 8080);
		
		checkUpdates = prefs.getBoolean("checkUpdates", true);
		askOnExit = prefs.getBoolean("askOnExit", true);	
		hiteToTray = prefs.getBoolean("hiteToTray", false);
		askWhenMinimalize = prefs.getBoolean("askWhenMinimalize", true);
		switchTimer = prefs.getBoolean("switchTimer", false);
		autoRun = prefs.getBoolean("autoRun", false);				
		downloadOpenVpnCertsAutomatically = prefs.getBoolean("downloadOpenVpnCertsAutomatically", true);	
		dontShowOpenVPNWarning = prefs.getBoolean("dontShowOpenVPNWarning", false);
		audibleAlarm = prefs.getBoolean("audibleAlarm", false);	
		useInternalProxy = prefs.getBoolean("useInternalProxy", false);	
		totaConnlTime = prefs.getLong("totaConnlTime", 0);	
	}	
}
