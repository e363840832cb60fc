package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;
import org.freepascal.rtl.TObject;

/**
 * A hook into a forwarding set with SetIntercept. It decides on each accepted socket, is told
 * when the socket and the channel of a forwarded connection open and close, and receives the data
 * read from either side instead of the connection, passing it on (or changing it) itself.
 */
public abstract class TElSSHForwardingIntercept extends TObject
{
	/**
	 * Returns true to reject (close) a socket the listening thread accepted.
	 */
	public abstract boolean Accept(TElSocket Socket);

	public abstract void SocketOpen(TElSSHForwardedConnection Conn);

	public abstract void SocketClose(TElSSHForwardedConnection Conn);

	/**
	 * Data read from the local socket, to be sent on to the channel.
	 */
	public abstract void SocketRead(TElSSHForwardedConnection Conn, byte[] Buffer);

	public abstract void ChannelOpen(TElSSHForwardedConnection Conn);

	public abstract void ChannelClose(TElSSHForwardedConnection Conn);

	/**
	 * Data read from the SSH channel, to be written on to the local socket.
	 */
	public abstract void ChannelRead(TElSSHForwardedConnection Conn, byte[] Buffer);
}
