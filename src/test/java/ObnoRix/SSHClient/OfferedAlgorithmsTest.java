package ObnoRix.SSHClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHConstants;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The ciphers the SSH client offers and agrees on once set up as DataTunnel sets up its
 * forwarding (ciphers 0 and 15 off, ciphers 16 and 18 first in the order weakerEnc picks); the
 * session copies the forwarding's settings into its client before the connection, which then
 * stops at the licence check, so the negotiation is run on that client directly.
 */
class OfferedAlgorithmsTest
{
	static final String SERVER_CIPHERS = "3des-cbc,des-cbc,aes128-cbc,aes128-ctr,aes256-ctr";

	static TElSSHClient ClientSetUpAsDataTunnelDoes(boolean WeakerEnc) throws Exception
	{
		TElSSHLocalPortForwarding Forwarding = new TElSSHLocalPortForwarding();
		Forwarding.SetEncryptionAlgorithms((short)0, false);
		Forwarding.SetEncryptionAlgorithms((short)15, false);
		Forwarding.SetEncryptionAlgorithmPriority((short)16, WeakerEnc ? 100 : 99);
		Forwarding.SetEncryptionAlgorithmPriority((short)18, WeakerEnc ? 99 : 100);
		TElSSHForwardingSession Session = Forwarding.CreateSession();
		Session.SetupSSHClient();
		Session.FClient.FServerSoftwareName = "OpenSSH_8.9p1".getBytes(StandardCharsets.US_ASCII);
		return Session.FClient;
	}

	/**
	 * Negotiates against a server KEXINIT offering SERVER_CIPHERS and returns the cipher names
	 * the client then offers.
	 */
	static List<String> Negotiate(TElSSHClient Client)
	{
		TElStringList KexLines = new TElStringList();
		for (String Line : new String[] { "diffie-hellman-group14-sha1", "ssh-rsa", SERVER_CIPHERS,
			SERVER_CIPHERS, "hmac-sha1", "hmac-sha1", "none", "none" })
			KexLines.Add(Line);
		Client.SSH2ChooseAlgorithms(KexLines);
		byte[] Offered = Client.WriteEncAlgorithmsCS();
		return Arrays.asList(new String(Offered, 4, Offered.length - 4, StandardCharsets.US_ASCII).split(","));
	}

	@Test
	void theClientPrefersTheCtrCipherDataTunnelRanksFirstAndNeverOffersTheDisabledOnes() throws Exception
	{
		TElSSHClient Client = ClientSetUpAsDataTunnelDoes(false);
		List<String> Offered = Negotiate(Client);
		assertEquals(Arrays.asList("aes256-ctr", "aes128-ctr"), Offered.subList(0, 2));
		assertFalse(Offered.contains("3des-cbc") || Offered.contains("des-cbc"));
		assertEquals(18, Client.GetEncryptionAlgorithmClientToServer());
		assertEquals("aes256-ctr", SBSSHConstants.SSH2CipherStrings[18]);

		Client = ClientSetUpAsDataTunnelDoes(true);
		assertEquals(Arrays.asList("aes128-ctr", "aes256-ctr"), Negotiate(Client).subList(0, 2));
		assertEquals(16, Client.GetEncryptionAlgorithmClientToServer());
	}
}
