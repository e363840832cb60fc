package Server;

/**
 * One of the vendor's proxy servers: the SSH address, port and user the tunnel logs in with, the
 * proxy behind it (remote host and port) and its country. response is the measured response time in
 * milliseconds; -1 while it is unknown.
 */
public class SshServer {

	private String destIp;
	private int sshPort;
	private String user;
	private String remoteHostIp;
	private int destPort;
	private String country;
	private Long response = -1L;

	public SshServer(String destIp, int sshPort, String user, String remoteHostIp, int destPort, String country) {
		this.destIp = destIp;
		this.sshPort = sshPort;
		this.user = user;
		this.remoteHostIp = remoteHostIp;
		this.destPort = destPort;
		this.country = country;
	}

	public String getDestIp() {
		return destIp;
	}

	public int getSSHPort() {
		return sshPort;
	}

	public String getUser() {
		return user;
	}

	public String getRemoteHostIp() {
		return remoteHostIp;
	}

	public int getDestPort() {
		return destPort;
	}

	public String getCountry() {
		return country;
	}

	public Long getResponse() {
		return response;
	}

	public void setResponse(Long response) {
		this.response = response;
	}
}
