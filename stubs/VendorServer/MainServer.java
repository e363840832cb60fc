/*
 * Stands in for the vendor's main server (the account check and the server list that the program
 * downloads). It answers from its own data files, read anew for each request:
 *   accounts file: "username;password;type" a line, type demo or full;
 *   servers file:  "sshAddress;sshPort;user;proxyAddress;proxyPort;country;demo" a line, where the
 *                  last column (yes/no) puts the server in the small sample a demo account gets.
 * Both requests are POSTs of the form fields username and password:
 *   /account answers 0 (rejected), 1 (demo) or 2 (full);
 *   /servers answers the account's servers without the last column, or 403 when rejected.
 * Start: java -cp CLASSES VendorServer.MainServer PORT ACCOUNTS_FILE SERVERS_FILE (listens on 127.0.0.1).
 */
package VendorServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public class MainServer {

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: MainServer PORT ACCOUNTS_FILE SERVERS_FILE");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
		System.out.println("main server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Starts the stand-in on 127.0.0.1:port (0 takes a free port).
	 */
	public static HttpServer start(int port, final Path accounts, final Path servers) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/account", exchange -> {
			String type = accountType(exchange, accounts);
			reply(exchange, 200, type == null ? "0" : "demo".equals(type) ? "1" : "2");
		});
		server.createContext("/servers", exchange -> {
			String type = accountType(exchange, accounts);
			if (type == null) {
				reply(exchange, 403, "rejected");
				return;
			}
			StringBuilder list = new StringBuilder();
			for (String line : Files.readAllLines(servers, StandardCharsets.UTF_8)) {
				String[] f = line.trim().split(";");
				if (f.length != 7)
					continue;
				if ("demo".equals(type) && !"yes".equals(f[6]))
					continue;
				list.append(String.join(";", f[0], f[1], f[2], f[3], f[4], f[5])).append('\n');
			}
			reply(exchange, 200, list.toString());
		});
		server.start();
		return server;
	}

	/**
	 * The type of the account the request's credentials name, or null when they match none.
	 */
	static String accountType(HttpExchange exchange, Path accounts) throws IOException {
		HashMap<String, String> form = new HashMap<String, String>();
		for (String pair : readBody(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		for (String line : Files.readAllLines(accounts, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split(";");
			if (f.length == 3 && f[0].equals(form.get("username")) && f[1].equals(form.get("password")))
				return f[2];
		}
		return null;
	}

	static String readBody(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
