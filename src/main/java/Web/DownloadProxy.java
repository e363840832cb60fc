package Web;

/**
 * An HTTP proxy through which a tunnel reaches the SSH server, with its login.
 */
public class DownloadProxy {

	private boolean useProxy;
	private String proxy;
	private int port;
	private String proxyLogin;
	private String proxyPass;

	public DownloadProxy(boolean useProxy, String proxy, int port, String proxyLogin, String proxyPass) {
		this.useProxy = useProxy;
		this.proxy = proxy;
		this.port = port;
		this.proxyLogin = proxyLogin;
		this.proxyPass = proxyPass;
	}

	public boolean getUseProxy() {
		return useProxy;
	}

	public String getProxy() {
		return proxy;
	}

	public int getPort() {
		return port;
	}

	public String getProxyLogin() {
		return proxyLogin;
	}

	public String getProxyPass() {
		return proxyPass;
	}
}
