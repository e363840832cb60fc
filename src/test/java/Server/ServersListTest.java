/*
 * Checks ServersList's choices over three servers: one never measured (response -1), plus two in
 * DE at 40 and 5. The server passed in is left out, and the unmeasured one is never picked as the
 * lowest.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules GuiMediator chooses a server by.
 */
class ServersListTest {

	static SshServer server(String address, String country, long response) {
		SshServer s = new SshServer(address, 22, "idc", address, 3128, country);
		s.setResponse(response);
		return s;
	}

	final SshServer unknown = server("127.0.0.2", "US", -1);
	final SshServer slow = server("127.0.0.3", "DE", 40);
	final SshServer fast = server("127.0.0.4", "DE", 5);
	final ServersList list = new ServersList(new ArrayList<SshServer>(List.of(unknown, slow, fast)));

	@Test
	void nearestIsTheLowestMeasuredOtherThanTheConnectedOne() {
		assertTrue(list.getLowerPing(null) == fast);
		assertTrue(list.getLowerPing(fast) == slow);
		assertTrue(list.findServer("127.0.0.3") == slow);
	}

	@Test
	void oneCountryOrAnyLeavesOutTheConnectedServer() {
		// Random picks are repeated 20 times; DE without fast leaves only slow, so every pick must
		// be slow.
		for (int i = 0; i < 20; i++) {
			assertTrue(list.getRandomCountry("DE", fast) == slow);
			assertTrue(list.getRandom(unknown) != unknown);
		}
		assertNull(list.getRandomCountry("US", unknown));
		assertNull(list.getRandomCountry("FR", null));
	}
}
