package Proxy;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.IDataConnectionObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets the computer's web proxy with macOS's networksetup: while connected, the web and secure web
 * proxy of every enabled network service point at privoxy; from the moment a disconnect starts
 * they are off.
 */
public class ProxyPerformer implements IDataConnectionObserver {

	static final String COMMAND = "networksetup";

	@Override
	public void OnEvent(DataConnectionEvent event) {
		if (event.type == DataConnectionEventType.CONNECTED) {
			String port = String.valueOf(PrivoxyManager.getListenPort());
			for (String service : services()) {
				run("-setwebproxy", service, "127.0.0.1", port);
				run("-setsecurewebproxy", service, "127.0.0.1", port);
			}
		} else if (event.type == DataConnectionEventType.DISCONNECTING || event.type == DataConnectionEventType.DISCONNECTED
				|| event.type == DataConnectionEventType.DOWN) {
			for (String service : services()) {
				run("-setwebproxystate", service, "off");
				run("-setsecurewebproxystate", service, "off");
			}
		}
	}

	/**
	 * The enabled network services. The first line of the listing is a note; disabled services
	 * start with '*'.
	 */
	static ArrayList<String> services() {
		ArrayList<String> services = new ArrayList<String>();
		ArrayList<String> lines = run("-listallnetworkservices");
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (!line.isEmpty() && !line.startsWith("*"))
				services.add(line);
		}
		return services;
	}

	static ArrayList<String> run(String... args) {
		ArrayList<String> command = new ArrayList<String>();
		command.add(COMMAND);
		command.addAll(Arrays.asList(args));
		ArrayList<String> output = new ArrayList<String>();
		try {
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null)
					output.add(line);
			}
			p.waitFor();
		} catch (IOException e) {
			System.err.println(COMMAND + " failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return output;
	}
}
