package Server;

import java.util.ArrayList;
import java.util.Random;

/**
 * The downloaded server list. The choosing methods leave out the server given as except (the one
 * connected now) and return null when no other server fits.
 */
public class ServersList {

	private final ArrayList<SshServer> servers;
	private final Random random = new Random();

	public ServersList(ArrayList<SshServer> servers) {
		this.servers = servers;
	}

	public ArrayList<SshServer> getServers() {
		return servers;
	}

	/**
	 * Each country once, in list order.
	 */
	public ArrayList<String> getCountries() {
		ArrayList<String> countries = new ArrayList<String>();
		for (SshServer s : servers) {
			if (!countries.contains(s.getCountry()))
				countries.add(s.getCountry());
		}
		return countries;
	}

	/**
	 * The server whose proxy address is proxy, as LastProxyObserver stores it.
	 */
	public SshServer findServer(String proxy) {
		for (SshServer s : servers) {
			if (s.getRemoteHostIp().equals(proxy))
				return s;
		}
		return null;
	}

	/**
	 * The server with the lowest measured response; servers not measured yet come after all
	 * measured ones.
	 */
	public SshServer getLowerPing(SshServer except) {
		SshServer best = null;
		for (SshServer s : servers) {
			if (s == except)
				continue;
			if (best == null || faster(s, best))
				best = s;
		}
		return best;
	}

	private static boolean faster(SshServer a, SshServer b) {
		if (a.getResponse() <= 0)
			return false;
		return b.getResponse() <= 0 || a.getResponse() < b.getResponse();
	}

	public SshServer getRandom(SshServer except) {
		return pick(null, except);
	}

	public SshServer getRandomCountry(String country, SshServer except) {
		return pick(country, except);
	}

	private SshServer pick(String country, SshServer except) {
		ArrayList<SshServer> candidates = new ArrayList<SshServer>();
		for (SshServer s : servers) {
			if (s != except && (country == null || country.equals(s.getCountry())))
				candidates.add(s);
		}
		if (candidates.isEmpty())
			return null;
		return candidates.get(random.nextInt(candidates.size()));
	}
}
