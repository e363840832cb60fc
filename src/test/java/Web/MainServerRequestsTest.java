/*
 * Checks the downloader from DMProvider against MainServer, run on a free port with the account
 * and server files under stubs/VendorServer; the idc.mainServer property points the client at it.
 * It covers checkAccount's result codes, the server lists downloadServers returns for each
 * account, and DownloadDataFacade's failure callback, including a missing property and a port with
 * no listener.
 */
package Web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Server.ServersList;

import User.User;

import VendorServer.MainServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The answers the log-in and the download rest on, against the main server's stand-in.
 */
class MainServerRequestsTest {

	static HttpServer server;
	static String address;
	final IDownloader downloader = DMProvider.getDMInstance();

	@BeforeAll
	static void start() throws IOException {
		server = MainServer.start(0, Paths.get("stubs/VendorServer/accounts.txt"), Paths.get("stubs/VendorServer/servers.txt"));
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("idc.mainServer", address);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static User user(String name, String password) {
		User user = new User();
		user.setUsername(name);
		user.setPassword(password);
		return user;
	}

	@Test
	void accountCheckTellsRejectedAcceptedAndUnreachable() throws IOException {
		// 1 for the demo account, 2 for a member and 0 for a wrong password; the password check is
		// case-sensitive, as DEMO against demo shows.
		assertEquals(1, downloader.checkAccount(user("DEMO", "DEMO")));
		assertEquals(2, downloader.checkAccount(user("member", "member-password")));
		assertEquals(0, downloader.checkAccount(user("DEMO", "demo")));
		try {
			// A missing property and a port with no listener both give a negative result; the
			// finally block restores the address so the other test still reaches the server.
			System.clearProperty("idc.mainServer");
			assertTrue(downloader.checkAccount(user("DEMO", "DEMO")) < 0);
			System.setProperty("idc.mainServer", "http://127.0.0.1:" + freePort());
			assertTrue(downloader.checkAccount(user("DEMO", "DEMO")) < 0);
		} finally {
			System.setProperty("idc.mainServer", address);
		}
	}

	static int freePort() throws IOException {
		// The socket is closed on leaving the try, so nothing listens on the returned port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void demoGetsTheSampleAndARejectedDownloadFails() throws Exception {
		ServersList sample = downloader.downloadServers(user("DEMO", "DEMO"));
		assertEquals(3, sample.getServers().size());
		assertEquals(22, sample.getServers().get(0).getSSHPort());
		assertEquals(6, downloader.downloadServers(user("member", "member-password")).getServers().size());
		assertThrows(IOException.class, () -> downloader.downloadServers(user("DEMO", "wrong")));

		// A rejected list download reaches observers only through OnListDownFailed; the latch lets
		// the test wait up to 15 seconds for that call.
		CountDownLatch failed = new CountDownLatch(1);
		DownloadDataFacade facade = new DownloadDataFacade();
		facade.registerObserver(new IProxyListObserver() {
			public void OnProxyListDowloaded(ServersList sl) {
			}

			public void OnListDownFailed() {
				failed.countDown();
			}
		});
		facade.downloadList(user("DEMO", "wrong"));
		assertTrue(failed.await(15, TimeUnit.SECONDS));
	}
}
