/*
 * Sends the user's credentials as a URL-encoded form POST to a path under the configured base
 * address, then turns the text answer into an account code or a list of SshServer objects. Both
 * public methods go through post, which throws IOException when the property is unset, when the
 * status is not 200, or when the connection fails. checkAccount folds each such failure, and a
 * non-numeric answer, into -1; downloadServers lets it propagate.
 */
package Web;

import Server.ServersList;
import Server.SshServer;

import User.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Talks HTTP to the vendor's main server, whose base address is the system property
 * idc.mainServer (for example http://127.0.0.1:8765). Both requests post the user's credentials:
 * /account answers the account type as a number, /servers the list, one server a line as
 * "sshAddress;sshPort;user;proxyAddress;proxyPort;country".
 */
public class Downloader implements IDownloader {

	static final String MAIN_SERVER_PROPERTY = "idc.mainServer";
	static final int TIMEOUT_MILLIS = 10000;

	@Override
	public int checkAccount(User user) {
		try {
			// trim lets an answer such as "2\n" parse as 2.
			return Integer.parseInt(post("/account", user).trim());
		} catch (IOException | NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public ServersList downloadServers(User user) throws IOException {
		ArrayList<SshServer> servers = new ArrayList<SshServer>();
		for (String line : post("/servers", user).split("\n")) {
			line = line.trim();
			// Blank lines, such as the one left after a final newline, are skipped.
			if (line.isEmpty())
				continue;
			String[] f = line.split(";");
			// One malformed line fails the whole list rather than dropping that server. split
			// drops trailing empty fields, so "h;22;u;p;3128;" yields five fields and throws.
			if (f.length != 6)
				throw new IOException("bad server line: " + line);
			try {
				// The constructor arguments follow the field order of each line, and both ports
				// must parse as integers.
				servers.add(new SshServer(f[0], Integer.parseInt(f[1]), f[2], f[3], Integer.parseInt(f[4]), f[5]));
			} catch (NumberFormatException e) {
				throw new IOException("bad server line: " + line, e);
			}
		}
		return new ServersList(servers);
	}

	private String post(String path, User user) throws IOException {
		String base = System.getProperty(MAIN_SERVER_PROPERTY);
		if (base == null || base.isEmpty())
			throw new IOException("no main server set: the system property " + MAIN_SERVER_PROPERTY + " is empty");
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT_MILLIS);
			con.setReadTimeout(TIMEOUT_MILLIS);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String form = "username=" + URLEncoder.encode(user.getUsername(), "UTF-8")
					+ "&password=" + URLEncoder.encode(user.getPassword(), "UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("main server answered " + con.getResponseCode());
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0)
					body.write(buffer, 0, n);
				return body.toString("UTF-8");
			}
		} finally {
			// disconnect sits in finally, so the connection is released on the error paths as well
			// as on success.
			con.disconnect();
		}
	}
}
