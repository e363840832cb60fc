/*
 * Joins the program's parts by hand, headless, against a MainServer on a free loopback port, then
 * runs numbered tests that share that state in a fixed order: each continues from where the one
 * before left the connection, the settings and the GUI. The static block sets headless mode and
 * the preferences directory before any test code runs. GUI actions run on the event thread through
 * invokeAndWait, and waitFor polls for results that arrive on background threads. The events list
 * collects every connection event after setup, and last returns the newest.
 */
package mainGui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Commands.Commands;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.DataTunnelManager;
import Connection.LastProxyObserver;
import Connection.ReconnectingObserver;

import ConnectionState.ConnectedNonEncState;
import ConnectionState.DisconnectedState;

import Server.SshServer;

import Settings.Settings;

import Time.ConTimmer;
import Time.ConnTimerModel;

import User.AccountValidation;
import User.User;

import VendorServer.MainServer;

import Web.DownloadDataFacade;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's jobs in their order, on the parts joined as main.Main joins them, against the main
 * server's stand-in on a free loopback port. Left out: the frame and its title (a headless run
 * can't open one) and the observers that change this machine's proxy settings.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramJobsTest {

	static {
		// Set in a static initialiser so both hold before AWT or Preferences first read them.
		System.setProperty("java.awt.headless", "true");
		// This directory under java.io.tmpdir is not removed by the test, so saved settings can
		// carry over between runs; join overrides the account and lastProxy after loading.
		System.setProperty("java.util.prefs.userRoot", System.getProperty("java.io.tmpdir") + "/idc-test-prefs");
	}

	static HttpServer server;
	static DataTunnelManager mngr;
	static DownloadDataFacade down;
	static ConnTimerModel timerModel;
	static ConTimmer connTimer;
	static Gui gui;
	/**
	 * Takes the content pane's place: Gui.addComponentsToPane fills it and test 1 inspects it.
	 */
	static JPanel pane = new JPanel();
	static final List<DataConnectionEvent> events = new CopyOnWriteArrayList<DataConnectionEvent>();

	@BeforeAll
	static void join() throws Exception {
		server = MainServer.start(0, Paths.get("stubs/VendorServer/accounts.txt"), Paths.get("stubs/VendorServer/servers.txt"));
		System.setProperty("idc.mainServer", "http://127.0.0.1:" + server.getAddress().getPort());
		// Loads saved preferences first, then sets the DEMO account and clears lastProxy, so test
		// 6 sees only the address this run writes.
		Settings.load();
		Settings.user.setUsername("DEMO");
		Settings.user.setPassword("DEMO");
		Settings.lastProxy = "";

		mngr = new DataTunnelManager();
		down = new DownloadDataFacade();
		timerModel = new ConnTimerModel(Settings.totaConnlTime);
		connTimer = new ConTimmer(timerModel);
		// Commands calls through these static fields, so both must be set before any test uses
		// Commands.
		Commands.down = down;
		Commands.dataMngr = mngr;
		// The Gui and its components are built on the event thread; init follows
		// addComponentsToPane.
		SwingUtilities.invokeAndWait(() -> {
			gui = new Gui(null, mngr, connTimer, down, timerModel);
			Gui.addComponentsToPane(pane);
			gui.init();
		});
		// Registered after the GUI exists, so the timer and these observers see every connection
		// the tests make.
		mngr.registerObserver(connTimer);
		mngr.registerObserver(new LastProxyObserver());
		mngr.registerObserver(new ReconnectingObserver());
		mngr.registerObserver(events::add);
	}

	@AfterAll
	static void stop() {
		// Ends the tunnel before the server it was set up with stops.
		mngr.end();
		server.stop(0);
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		// Polls every 20 ms and fails after 15 seconds.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static DataConnectionEvent last() {
		// Throws IndexOutOfBoundsException while nothing has been recorded.
		return events.get(events.size() - 1);
	}

	@Test
	@Order(1)
	void startBuildsEveryPanel() {
		// The pane holds one child, the layer; its view has the top panel at index 0 and the
		// status bar at index 2. Connect starts disabled, since test 3 only enables it once the
		// server list arrives.
		assertEquals(1, pane.getComponentCount());
		assertTrue(pane.getComponent(0) == Gui.layer.getLayer());
		JPanel content = Gui.layer.getLayer().getView();
		assertTrue(content.getComponent(0) == Gui.topPanel);
		assertTrue(content.getComponent(2) instanceof StatusBar);
		assertNotNull(Gui.rightPanel.statusPanel);
		assertFalse(Gui.topPanel.controlPanel.connectButton.isEnabled());
	}

	@Test
	@Order(2)
	void logInAsDemo() throws Exception {
		// The callback does nothing; execute runs the check on a worker thread, and get waits up
		// to 15 seconds for its result, which must be positive.
		AccountValidation validation = new AccountValidation((worker, user) -> { }, Settings.user);
		validation.execute();
		assertTrue(validation.get(15, TimeUnit.SECONDS) > 0);
		assertTrue(Settings.user.isDemo());
	}

	@Test
	@Order(3)
	void downloadServerList() throws Exception {
		Commands.downProxyList();
		// three fixed entries, then the sample's three countries
		// the Connect button is enabled last, after the box is filled
		waitFor(() -> Gui.topPanel.controlPanel.countrySelection.getItemCount() == 6
				&& Gui.topPanel.controlPanel.connectButton.isEnabled(), "the country box and the Connect button");
		// The DEMO list gives three servers, one row each.
		assertEquals(3, Gui.binTree.getRowCount());
	}

	@Test
	@Order(4)
	void measureResponseTimes() throws Exception {
		// Waits until every server has a positive response time; column 3 of the first row then
		// shows it with the unit ms.
		waitFor(() -> Gui.guiMediator.sl.getServers().stream().allMatch(s -> s.getResponse() > 0), "measured responses");
		assertTrue(Gui.binTree.getValueAt(0, 3).toString().endsWith(" ms"));
	}

	@Test
	@Order(5)
	void connectUnencrypted() throws Exception {
		// 0 selects an unencrypted connection; the state and event are read right after the click,
		// so the connection completes within it.
		Settings.encMode = 0;
		SwingUtilities.invokeAndWait(() -> Gui.topPanel.controlPanel.connectButton.doClick());
		assertTrue(mngr.connState instanceof ConnectedNonEncState);
		DataConnectionEvent ev = last();
		assertEquals(DataConnectionEventType.CONNECTED, ev.type);
		assertEquals(4040, ev.port);
		assertFalse(ev.enc);
		// The event carries the very server object the manager holds, compared with ==.
		assertTrue(ev.s == mngr.connected);
	}

	@Test
	@Order(6)
	void observersFollowTheConnection() throws Exception {
		SshServer connected = mngr.connected;
		// LastProxyObserver has written the connected address into Settings.lastProxy.
		assertEquals(connected.getRemoteHostIp(), Settings.lastProxy);
		assertEquals("Identity Cloak  Active!", Gui.rightPanel.statusPanel.headline.getText());
		assertEquals("Disconnect", Gui.topPanel.controlPanel.connectButton.getText());
		assertTrue(Gui.guiMediator.connected == connected);
		// The timer counts only while connected; one second shows it ticking.
		waitFor(() -> timerModel.secConnected >= 1, "the connection timer");
	}

	@Test
	@Order(7)
	void encryptionOnGoesTheTunnelWayToTheLicenceCheck() throws Exception {
		// The first click turns encMode from 0 to 1; the click at the end of the test turns it
		// back to 0.
		SwingUtilities.invokeAndWait(() -> Gui.rightPanel.encControlPanel.disableEnc.doClick());
		assertEquals(1, Settings.encMode);
		// the tunnel reported its opening, stopped at the library's licence check and reported the
		// failed switch as a drop; the reconnect stops at the same check
		SwingUtilities.invokeAndWait(() -> { });
		// The empty task above runs after whatever the click queued, so the state is settled when
		// it is read.
		assertTrue(mngr.connState instanceof DisconnectedState);
		// Only the newest four events are compared: the switch, the drop, the reconnect attempt
		// and its failure.
		assertEquals(List.of(DataConnectionEventType.SWITCHING, DataConnectionEventType.DOWN, DataConnectionEventType.CONNECTING,
				DataConnectionEventType.DISCONNECTED), events.stream().skip(events.size() - 4).map(ev -> ev.type).toList());
		// Clicking disableCloaking while already disconnected leaves the state disconnected.
		SwingUtilities.invokeAndWait(() -> Gui.topPanel.toolbarPanel.disableCloaking.doClick());
		assertTrue(mngr.connState instanceof DisconnectedState);
		SwingUtilities.invokeAndWait(() -> Gui.rightPanel.encControlPanel.disableEnc.doClick());
		assertEquals(0, Settings.encMode);
	}

	@Test
	@Order(8)
	void changeServerAndSwitchInterval() throws Exception {
		SwingUtilities.invokeAndWait(() -> Gui.topPanel.controlPanel.connectButton.doClick());
		SshServer first = mngr.connected;
		// The item " 15" keeps its leading space as the box lists it; 15 minutes give 900 seconds
		// to the next switch.
		SwingUtilities.invokeAndWait(() -> Gui.topPanel.controlPanel.switchSelection.setSelectedItem(" 15"));
		assertEquals(900, timerModel.secToSwitch);
		// Called from the test thread; the switch lands on a different server and keeps the
		// 900-second interval.
		Gui.guiMediator.chagneServer();
		assertEquals(DataConnectionEventType.CONNECTED, last().type);
		assertNotEquals(first, mngr.connected);
		assertEquals(900, timerModel.secToSwitch);
	}

	@Test
	@Order(9)
	void disableCloakingDisconnects() throws Exception {
		SwingUtilities.invokeAndWait(() -> Gui.topPanel.toolbarPanel.disableCloaking.doClick());
		assertTrue(mngr.connState instanceof DisconnectedState);
		assertEquals(DataConnectionEventType.DISCONNECTED, last().type);
		assertEquals(null, mngr.connected);
		assertEquals("Connect", Gui.topPanel.controlPanel.connectButton.getText());
		// Disconnecting resets the countdown to the next switch to 0.
		assertEquals(0, timerModel.secToSwitch);
	}

	@Test
	@Order(10)
	void preferencesSurviveSaveAndLoad() {
		// Set, save, overwrite, reload: the checked values can only come from what save stored.
		Settings.localPort = 9090;
		Settings.askOnExit = false;
		Settings.save();
		Settings.localPort = 0;
		Settings.askOnExit = true;
		Settings.load();
		assertEquals(9090, Settings.localPort);
		assertFalse(Settings.askOnExit);
		assertEquals("DEMO", Settings.user.getUsername());
	}

	@Test
	@Order(11)
	void accountChangeDisconnectsAndDownloadsAgain() throws Exception {
		// Connects first so the account change has a connection to drop.
		SwingUtilities.invokeAndWait(() -> Gui.topPanel.controlPanel.connectButton.doClick());
		Settings.user.setUsername("member");
		Settings.user.setPassword("member-password");
		// Disconnect runs before the download, both on the event thread, and the download uses the
		// member account's credentials.
		SwingUtilities.invokeAndWait(() -> {
			Commands.disconenct();
			Commands.downProxyList();
		});
		assertTrue(mngr.connState instanceof DisconnectedState);
		// the box is filled anew: three fixed entries and the full list's five countries
		waitFor(() -> Gui.topPanel.controlPanel.countrySelection.getItemCount() == 8, "the country box");
		// Six servers for the member account against three for DEMO.
		assertEquals(6, Gui.binTree.getRowCount());
	}
}
