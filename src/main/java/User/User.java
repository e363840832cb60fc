package User;

/**
 * The account the program logs in with. DEMO/DEMO is the demo account.
 */
public class User {

	private String username = "";
	private String password = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isDemo() {
		return "DEMO".equalsIgnoreCase(username);
	}
}
