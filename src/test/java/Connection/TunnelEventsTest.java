/*
 * Drives DataTunnelManager through the two tunnel slots of the shared SshTunelPair, first with the
 * real DataTunnel and then with stub tunnels, recording every DataConnectionEvent through an
 * observer. Each test checks the event order and the class of connState after each step. The pair
 * singleton and the static Settings fields are shared across tests. The pair's current and old
 * slots are saved before each test and restored after it, because the tests replace them with
 * stubs.
 */
package Connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Commands.Commands;

import ConnectionState.ConnectedEncState;
import ConnectionState.ConnectingEncState;
import ConnectionState.DisconnectedState;

import Server.SshServer;

import Settings.Settings;

import Web.DownloadProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import mainGui.GuiMediator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The encrypted way behind the library's licence check: the tunnels' open and close events through
 * DataTunnel and SshTunelPair into the ConnectionState classes and on to the observers.
 */
class TunnelEventsTest {

	static {
		// Set in a static initializer so it is in place before any AWT class used by the tests
		// loads.
		System.setProperty("java.awt.headless", "true");
	}

	final SshServer a = new SshServer("127.0.0.2", 22, "idc", "127.0.0.2", 3128, "US");
	final SshServer b = new SshServer("127.0.0.3", 22, "idc", "127.0.0.3", 3128, "DE");
	/**
	 * The singleton is shared by every test, so setUp and restore keep its slots from leaking stub
	 * tunnels into later tests.
	 */
	final SshTunelPair pair = SshTunelPair.INSTANCE;
	/**
	 * A thread-safe list, since the reconnect test reads it after work queued on the Swing event
	 * thread has run.
	 */
	final List<DataConnectionEvent> events = new CopyOnWriteArrayList<DataConnectionEvent>();
	DataTunnelManager mngr;
	DataTunnelInterface realCurrent;
	DataTunnelInterface realOld;

	@BeforeEach
	void setUp() {
		realCurrent = pair.current;
		realOld = pair.old;
		mngr = new DataTunnelManager();
		// Registered before any start so the very first CONNECTING event is captured.
		mngr.registerObserver(events::add);
		// Static settings are reset for each test because the switching test changes encMode and
		// leaves it changed.
		Settings.encMode = 1;
		Settings.localPort = 8080;
	}

	@AfterEach
	void restore() {
		pair.current = realCurrent;
		pair.old = realOld;
	}

	/**
	 * Projects the recorded events to their types, in arrival order, so whole sequences can be
	 * compared.
	 */
	List<DataConnectionEventType> types() {
		List<DataConnectionEventType> types = new ArrayList<DataConnectionEventType>();
		for (DataConnectionEvent ev : events)
			types.add(ev.type);
		return types;
	}

	@Test
	void forwardingOpenAndCloseEventsDriveTheStates() {
		mngr.start(a, 8080, null);
		// DataTunnel.start reported the opening, stopped at the licence check and reported the failure
		assertTrue(mngr.connState instanceof DisconnectedState);
		assertEquals(List.of(DataConnectionEventType.CONNECTING, DataConnectionEventType.DISCONNECTED), types());
		assertFalse(pair.isActive());

		// After start the pair's current slot holds the DataTunnel. The test forces the connecting
		// state and fires the open callback by hand, so the CONNECTED event is the third one
		// recorded, at index 2.
		DataTunnel tunnel = (DataTunnel) pair.current;
		mngr.connState = new ConnectingEncState(mngr);
		tunnel.forwarding_OnOpen.TNotifyEventCallback(null);
		assertTrue(mngr.connState instanceof ConnectedEncState);
		DataConnectionEvent connected = events.get(2);
		assertEquals(DataConnectionEventType.CONNECTED, connected.type);
		assertEquals(8080, connected.port);
		assertTrue(connected.enc);

		// a close nobody asked for is a drop
		tunnel.forwarding_OnClose.TNotifyEventCallback(null);
		assertTrue(mngr.connState instanceof DisconnectedState);
		assertEquals(DataConnectionEventType.DOWN, events.get(3).type);
	}

	/**
	 * A tunnel that opens when the test says so and closes at once.
	 */
	class Tunnel implements DataTunnelInterface {
		SshServer server;
		int port;
		boolean active;

		/**
		 * Only records the server and port and reports connecting; open() is separate so the test
		 * decides when the connection completes.
		 */
		public void start(SshServer server, int port, DownloadProxy proxy) {
			this.server = server;
			this.port = port;
			pair.OnConnecting(server);
		}

		void open() {
			active = true;
			pair.OnConnected(server);
		}

		/**
		 * Reports DISCONNECTING only if the tunnel had opened, then always DISCONNECTED, so a
		 * close before opening looks like a failed attempt.
		 */
		public void end() {
			if (active) {
				pair.OnDisconnecting(server);
				active = false;
			}
			pair.OnDisconnected(server);
		}

		public Boolean isActive() {
			return active;
		}
	}

	@Test
	void switchServerTurnEncryptionOffAndOnAndDisconnect() {
		Tunnel first = new Tunnel();
		Tunnel second = new Tunnel();
		// The first server is expected to use the current slot; the tunnel for the next server
		// goes into the other slot.
		pair.current = first;
		pair.old = second;

		mngr.start(a, 8080, null);
		first.open();
		// Index 1 is the CONNECTED event that follows CONNECTING.
		assertEquals(8080, events.get(1).port);

		// the new server's tunnel opens on the next port while the old one is up, then the old closes
		mngr.start(b, 8080, null);
		// The first tunnel still holds 8080, so the new server's tunnel gets the next port, 8081,
		// while the first one stays active.
		assertEquals(8081, second.port);
		assertTrue(first.active);
		// Opening the new tunnel is what closes the old one.
		second.open();
		assertFalse(first.active);
		DataConnectionEvent switched = events.get(events.size() - 1);
		assertEquals(DataConnectionEventType.CONNECTED, switched.type);
		assertTrue(switched.s == b);
		assertEquals(8081, switched.port);
		assertTrue(mngr.connState instanceof ConnectedEncState);

		// With encMode 0 the switch reports a plain connection on port 4040, with enc false, and
		// leaves no tunnel active.
		Settings.encMode = 0;
		mngr.switchEnc();
		DataConnectionEvent plain = events.get(events.size() - 1);
		assertEquals(DataConnectionEventType.CONNECTED, plain.type);
		assertTrue(plain.s == b);
		assertEquals(4040, plain.port);
		assertFalse(plain.enc);
		assertFalse(pair.isActive());

		// Switching back only reports SWITCHING. The stub now in the current slot has to be opened
		// to complete the change and report an encrypted connection.
		Settings.encMode = 1;
		mngr.switchEnc();
		assertEquals(DataConnectionEventType.SWITCHING, events.get(events.size() - 1).type);
		((Tunnel) pair.current).open();
		assertTrue(events.get(events.size() - 1).enc);

		// Cleared so only the events caused by end() are compared.
		events.clear();
		mngr.end();
		assertEquals(List.of(DataConnectionEventType.DISCONNECTING, DataConnectionEventType.DISCONNECTED), types());
		assertTrue(mngr.connState instanceof DisconnectedState);
	}

	@Test
	void aDropReconnectsButAFailedConnectDoesNot() throws Exception {
		Tunnel first = new Tunnel();
		Tunnel second = new Tunnel();
		pair.current = first;
		pair.old = second;
		// A static field assigned here; restore does not reset it.
		Commands.guiMngr = new GuiMediator(null, mngr);
		mngr.registerObserver(new ReconnectingObserver());

		mngr.start(a, 8080, null);
		first.open();
		// Clearing active before the disconnect makes the close look like a drop of an open
		// connection rather than a requested end.
		first.active = false;
		pair.OnDisconnected(a);
		// An empty runnable waited on with invokeAndWait runs only after everything queued earlier
		// on the event thread, so the observer's reconnect has happened by the next line.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of(DataConnectionEventType.CONNECTING, DataConnectionEventType.CONNECTED, DataConnectionEventType.DOWN,
				DataConnectionEventType.CONNECTING), types());
		assertTrue(mngr.connState instanceof ConnectingEncState);
		// The reconnect reused the first stub for the same server.
		assertTrue(first.server == a);

		// this attempt closes before it opened: reported disconnected, and nothing retries
		events.clear();
		// Arrives while still in the connecting state, so it counts as a failed attempt and
		// triggers no retry.
		pair.OnDisconnected(a);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of(DataConnectionEventType.DISCONNECTED), types());
		assertTrue(mngr.connState instanceof DisconnectedState);
	}
}
