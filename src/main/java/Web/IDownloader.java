package Web;

import Server.ServersList;

import User.User;

import java.io.IOException;

/**
 * What the program asks the vendor's main server.
 */
public interface IDownloader {

	/**
	 * Below 0: the server can't be reached; 0: the credentials are rejected; above 0: accepted
	 * (1 a DEMO account, 2 a full one).
	 */
	int checkAccount(User user);

	ServersList downloadServers(User user) throws IOException;
}
