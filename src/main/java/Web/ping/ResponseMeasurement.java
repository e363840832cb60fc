package Web.ping;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingWorker;

import mainGui.GuiMediator;

/**
 * Pings each address in the background and maps it to its response time in milliseconds, rounded
 * up; -1 for a host that does not answer. When done it tells the mediator, which reads the map.
 */
public class ResponseMeasurement extends SwingWorker<HashMap<String, Long>, Void> {

	static final int TIMEOUT_MILLIS = 2000;

	private final ArrayList<String> addresses;
	private final GuiMediator mediator;

	public ResponseMeasurement(ArrayList<String> addresses, GuiMediator mediator) {
		this.addresses = addresses;
		this.mediator = mediator;
	}

	@Override
	protected HashMap<String, Long> doInBackground() {
		HashMap<String, Long> result = new HashMap<String, Long>();
		for (String address : addresses) {
			long millis = -1;
			try {
				InetAddress host = InetAddress.getByName(address);
				long start = System.nanoTime();
				if (host.isReachable(TIMEOUT_MILLIS))
					millis = (System.nanoTime() - start + 999999) / 1000000;
			} catch (IOException e) {
				millis = -1;
			}
			result.put(address, millis);
		}
		return result;
	}

	@Override
	protected void done() {
		mediator.responseMeasured();
	}
}
