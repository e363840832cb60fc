/*
 * Tests the client key bundled as PpkKey and the host-key callback that DataTunnel installs. The
 * first test loads the .ppk in PuTTY format and checks the key's MD5 fingerprint against one
 * computed separately from the file's Public-Lines section. The second test loads a public host
 * key from a test resource. It then checks that the callback accepts that key for one address,
 * rejects the client key there, and rejects the same host key for another address.
 */
package Connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TSBSSHKeyFormat;

import Server.PpkKey;
import Server.SshServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * The client's key as DataTunnel loads it, and the host key check against KnownHosts.
 */
class KeyAndKnownHostsTest {

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(String.format("%02x", b));
		return s.toString();
	}

	/**
	 * The MD5 of the public part that the .ppk file holds in its Public-Lines.
	 */
	static String ppkPublicFingerprint() throws Exception {
		// The "\r?\n" pattern splits on both CRLF and LF line endings.
		String[] lines = new String(PpkKey.INSTANCE.getPpk(), StandardCharsets.US_ASCII).split("\r?\n");
		StringBuilder base64 = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("Public-Lines: ")) {
				int count = Integer.parseInt(lines[i].substring("Public-Lines: ".length()).trim());
				// The count gives how many following lines hold the base64 text; they are trimmed
				// and joined before decoding.
				for (int j = 1; j <= count; j++)
					base64.append(lines[i + j].trim());
			}
		}
		// Two lowercase hex digits per byte, to compare with the lowercased DigestToStr128 output
		// below.
		return hex(MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(base64.toString())));
	}

	@Test
	void theShippedKeyLoadsWithTheFingerprintOfItsPublicPart() throws Exception {
		TElSSHKey key = new TElSSHKey();
		key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfPuTTY);
		// A return value of 0 means the key loaded; the empty string is the passphrase.
		assertEquals(0, key.LoadPrivateKey(PpkKey.INSTANCE.getPpk(), PpkKey.INSTANCE.getPpk().length, ""));
		assertEquals(ppkPublicFingerprint(), SBUtils.DigestToStr128(key.GetFingerprintMD5(), true).toLowerCase());
	}

	@Test
	void aHostKeyIsAcceptedOnlyWithTheFingerprintShippedForItsAddress() throws Exception {
		byte[] line;
		try (InputStream in = KeyAndKnownHostsTest.class.getResourceAsStream("hostkey.pub")) {
			line = in.readAllBytes();
		}
		TElSSHKey hostKey = new TElSSHKey();
		assertEquals(0, hostKey.LoadPublicKey(line, line.length));
		TElSSHKey clientKey = new TElSSHKey();
		clientKey.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfPuTTY);
		clientKey.LoadPrivateKey(PpkKey.INSTANCE.getPpk(), PpkKey.INSTANCE.getPpk().length, "");

		new DataTunnelManager();
		DataTunnel tunnel = new DataTunnel(SshTunelPair.INSTANCE);
		// start sets the forwarding's address, then stops at the library's licence check
		tunnel.start(new SshServer("127.0.0.2", 22, "idc", "127.0.0.2", 3128, "US"), 8080, null);
		// The callback checks the key against the fingerprint known for the address set by the
		// last start call.
		assertTrue(tunnel.forwarding_OnKeyValidate.TSSHKeyValidateEventCallback(null, hostKey));
		assertFalse(tunnel.forwarding_OnKeyValidate.TSSHKeyValidateEventCallback(null, clientKey));

		tunnel.start(new SshServer("127.0.0.99", 22, "idc", "127.0.0.99", 3128, "US"), 8080, null);
		assertFalse(tunnel.forwarding_OnKeyValidate.TSSHKeyValidateEventCallback(null, hostKey));
	}
}
