/*
 * Told on the event dispatch thread when a server list download ends.
 */
package Web;

import Server.ServersList;

public interface IProxyListObserver {

	void OnProxyListDowloaded(ServersList sl);

	void OnListDownFailed();
}
