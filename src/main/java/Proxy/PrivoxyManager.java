package Proxy;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.IDataConnectionObserver;

import Settings.DataPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Points privoxy at the connection: on CONNECTED its configuration (DataPath) gets one forward line
 * to the tunnel's local port, or to the server's own proxy when the connection is not encrypted; on
 * a disconnect the forward line goes. Privoxy reads a changed configuration on its next request.
 */
public class PrivoxyManager implements IDataConnectionObserver {

	static final int DEFAULT_LISTEN_PORT = 8118;

	@Override
	public void OnEvent(DataConnectionEvent event) {
		if (event.type == DataConnectionEventType.CONNECTED) {
			String host = event.enc ? "127.0.0.1" : event.s.getRemoteHostIp();
			setForward(host + ":" + event.port);
		} else if (event.type == DataConnectionEventType.DISCONNECTED || event.type == DataConnectionEventType.DOWN) {
			setForward(null);
		}
	}

	/**
	 * Replaces privoxy's forward lines by one to parent, or by none when parent is null. Nothing is
	 * written where privoxy's configuration does not exist.
	 */
	static void setForward(String parent) {
		Path config = Paths.get(DataPath.getPrivoxyConfigPath());
		if (!Files.isRegularFile(config))
			return;
		try {
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(config, StandardCharsets.UTF_8)) {
				if (!line.trim().startsWith("forward "))
					lines.add(line);
			}
			if (parent != null)
				lines.add("forward / " + parent);
			Files.write(config, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The port of privoxy's first listen-address line, or privoxy's default.
	 */
	public static int getListenPort() {
		Path config = Paths.get(DataPath.getPrivoxyConfigPath());
		try {
			for (String line : Files.readAllLines(config, StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("listen-address")) {
					String address = line.substring("listen-address".length()).trim();
					return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim());
				}
			}
		} catch (IOException | NumberFormatException e) {
			return DEFAULT_LISTEN_PORT;
		}
		return DEFAULT_LISTEN_PORT;
	}
}
