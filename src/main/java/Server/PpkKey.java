/*
 * Reads the /client.ppk resource on the first getPpk call and keeps its bytes in the single enum
 * instance for every later call.
 */
package Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The client's private key in PuTTY's format, shipped as the resource /client.ppk and read once.
 */
public enum PpkKey {
	INSTANCE;

	private byte[] ppk;

	/**
	 * Synchronized so that concurrent first calls read the resource only once; a failed read
	 * leaves ppk null, so the next call tries again.
	 */
	public synchronized byte[] getPpk() {
		if (ppk == null) {
			try (InputStream in = PpkKey.class.getResourceAsStream("/client.ppk")) {
				if (in == null)
					throw new IllegalStateException("the key resource /client.ppk is missing");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				ppk = out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException("the key resource /client.ppk cannot be read", e);
			}
		}
		return ppk;
	}
}
