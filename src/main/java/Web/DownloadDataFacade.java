/*
 * Fetches the server list on a SwingWorker thread through the shared downloader. On the event
 * dispatch thread it hands the result to every registered observer: the list on success, or
 * OnListDownFailed on failure.
 */
package Web;

import Server.ServersList;

import User.User;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Downloads the server list in the background and tells the observers, on the event dispatch
 * thread, the list or the failure.
 */
public class DownloadDataFacade {

	private final ArrayList<IProxyListObserver> observers = new ArrayList<IProxyListObserver>();

	public void registerObserver(IProxyListObserver observer) {
		observers.add(observer);
	}

	public void downloadList(final User user) {
		new SwingWorker<ServersList, Void>() {
			@Override
			protected ServersList doInBackground() throws Exception {
				return DMProvider.getDMInstance().downloadServers(user);
			}

			@Override
			protected void done() {
				ServersList sl;
				try {
					// get rethrows any exception from downloadServers wrapped in
					// ExecutionException, so a network error or a bad line ends in the failure
					// branch.
					sl = get();
				} catch (InterruptedException | ExecutionException e) {
					System.err.println("server list download failed: " + e.getCause());
					for (IProxyListObserver ob : observers)
						ob.OnListDownFailed();
					return;
				}
				for (IProxyListObserver ob : observers)
					ob.OnProxyListDowloaded(sl);
			}
		}.execute();
	}
}
