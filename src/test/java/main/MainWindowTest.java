/*
 * Starts the whole program through Main.main in a real window against a MainServer on a free
 * loopback port, then drives one test through the title, the Connect button, minimising and the
 * exit. Setup points the user preferences at a temporary directory and fills the node the program
 * reads before Main.main runs, so it starts as DEMO with a known total connected time. Swing work
 * runs on the event thread through invokeAndWait, while waitFor polls from the test thread for
 * states reached asynchronously. The events list collects connection events after setup, and the
 * final checks read its newest entry.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.DataTunnelManager;

import Proxy.PrivoxyManager;
import Proxy.ProxyPerformer;

import Settings.Settings;

import VendorServer.MainServer;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import mainGui.Gui;
import mainGui.IDCWindowState;
import mainGui.RightPanel;
import mainGui.ServerListGui;
import mainGui.StatusBar;
import mainGui.TopPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * main.Main started as the program starts, in a real window (only where there is a display, e.g.
 * under xvfb-run): the window and title, a connection through the Connect button, minimising and
 * the exit. Online help is left out: it only hands a web address to the desktop's browser. So are
 * the observers that change this machine's privoxy configuration and proxy settings: they are taken
 * off before connecting.
 */
class MainWindowTest {

	/**
	 * Preferences node that start fills before launch and the test reads back after the exit.
	 */
	static final String NODE = "/com/TF/IDC_MAC";

	@TempDir
	static Path prefsRoot;
	static HttpServer server;
	/**
	 * Copy-on-write, so appends from the connection's observers and reads from the test thread
	 * need no extra locking.
	 */
	static final List<DataConnectionEvent> events = new CopyOnWriteArrayList<DataConnectionEvent>();

	@BeforeAll
	static void start() throws Exception {
		// Skips rather than fails the class when no display exists; stop then finds a null server.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Must come before the first Preferences call, because the preferences factory reads this
		// property when it is first used.
		System.setProperty("java.util.prefs.userRoot", prefsRoot.toString());
		// Port 0 lets the system choose a free port; the real one is read back from the server's
		// address on the next line.
		server = MainServer.start(0, Paths.get("stubs/VendorServer/accounts.txt"), Paths.get("stubs/VendorServer/servers.txt"));
		System.setProperty("idc.mainServer", "http://127.0.0.1:" + server.getAddress().getPort());
		Preferences prefs = Preferences.userRoot().node(NODE);
		prefs.put("login_name", "DEMO");
		prefs.put("password", "DEMO");
		prefs.putInt("encMode", 0);
		// 3725 seconds is 1 h 2 min 5 s; the test checks that this exact total reached
		// Main.timerModel.
		prefs.putLong("totaConnlTime", 3725);

		Main.main(new String[0]);
		// Main.main's window and the DEMO account's three servers appear asynchronously, so both
		// are polled for.
		waitFor(() -> Main.frame != null && Main.frame.isShowing(), "the window");
		waitFor(() -> Gui.binTree.getRowCount() == 3, "the DEMO server list");
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The observers field is private, so reflection reaches it on the event thread and
				// drops the two observer types before anything connects.
				Field observers = DataTunnelManager.class.getDeclaredField("observers");
				observers.setAccessible(true);
				((List<?>) observers.get(Main.mngr)).removeIf(o -> o instanceof PrivoxyManager || o instanceof ProxyPerformer);
			} catch (ReflectiveOperationException e) {
				// The lambda cannot throw a checked exception; invokeAndWait reports this one as
				// an InvocationTargetException that fails setup.
				throw new IllegalStateException(e);
			}
			// Registered after setup, so events only holds what the test itself causes.
			Main.mngr.registerObserver(events::add);
		});
	}

	@AfterAll
	static void stop() {
		// Null when the display check skipped setup before the server started.
		if (server != null)
			server.stop(0);
	}

	/**
	 * Polls every 20 ms and fails after 20 seconds; System.nanoTime is not moved by changes to the
	 * wall clock.
	 */
	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * Depth-first: a child is tested before its own children, and the first match in getComponents
	 * order wins; null when nothing matches.
	 */
	static Component find(Container in, Predicate<Component> match) {
		for (Component c : in.getComponents()) {
			if (match.test(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The first button whose text equals text exactly, or null.
	 */
	static AbstractButton button(String text) {
		return (AbstractButton) find(Main.frame.getContentPane(), c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
	}

	/**
	 * SecurityManager and System.setSecurityManager are marked for removal; the annotation
	 * silences that warning.
	 */
	@SuppressWarnings("removal")
	@Test
	void startConnectMinimiseAndExit() throws Exception {
		Container pane = Main.frame.getContentPane();
		assertEquals("Identity Cloaker", Main.frame.getTitle());
		assertEquals(3725, Main.timerModel.secTotalConnected);
		for (Class<?> panel : Arrays.asList(TopPanel.class, ServerListGui.class, RightPanel.class, StatusBar.class))
			assertNotNull(find(pane, panel::isInstance), panel.getSimpleName());

		// The title check right after the click relies on the connection completing within doClick
		// on the event thread.
		SwingUtilities.invokeAndWait(() -> button("Connect").doClick());
		String ip = Main.mngr.connected.getRemoteHostIp();
		assertEquals("Identity Cloaker - " + ip + " (not encrypted)", Main.frame.getTitle());

		// Xvfb runs no window manager to report the new state, so the event it would send follows.
		Settings.hiteToTray = true;
		assertTrue(Arrays.stream(Main.frame.getWindowStateListeners()).anyMatch(l -> l instanceof IDCWindowState));
		SwingUtilities.invokeAndWait(() -> {
			// The event carries old state NORMAL and new state ICONIFIED, which the frame's
			// IDCWindowState listener receives.
			Main.frame.setExtendedState(Frame.ICONIFIED);
			Main.frame.dispatchEvent(new WindowEvent(Main.frame, WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL, Frame.ICONIFIED));
		});
		// With hiding to the tray on, iconifying hides the frame only when a system tray exists;
		// without one it stays visible.
		assertEquals(!SystemTray.isSupported(), Main.frame.isVisible());
		SwingUtilities.invokeAndWait(() -> {
			// Restores a visible, normal frame so the exit starts from the usual state.
			Main.frame.setExtendedState(Frame.NORMAL);
			Main.frame.setVisible(true);
		});

		// ExitEvent ends with System.exit(0), which the security manager turns into an exception.
		Settings.askOnExit = false;
		// Grants every permission so everything else runs as before, and turns only an exit into a
		// SecurityException whose message carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		InvocationTargetException exit;
		try {
			// The SecurityException thrown inside the event-thread task comes back from
			// invokeAndWait as the cause of an InvocationTargetException.
			exit = assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(
					() -> Main.frame.dispatchEvent(new WindowEvent(Main.frame, WindowEvent.WINDOW_CLOSING))));
		} finally {
			// In finally, so a failing assertion cannot leave exits blocked for anything that runs
			// later.
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exit.getCause().getMessage());
		// Closing ended the connection before exiting: the newest event is a disconnect and the
		// title has lost its address.
		assertEquals(DataConnectionEventType.DISCONNECTED, events.get(events.size() - 1).type);
		assertFalse(Main.mngr.isActive());
		assertEquals("Identity Cloaker", Main.frame.getTitle());
		// The exit saved the settings: the askOnExit value set above and the address last
		// connected to.
		Preferences prefs = Preferences.userRoot().node(NODE);
		assertFalse(prefs.getBoolean("askOnExit", true));
		assertEquals(ip, prefs.get("lastProxy", ""));
	}
}
