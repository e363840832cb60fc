package ObnoRix.SSHCommon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ObnoRix.Base.TSBEOLMarker;
import ObnoRix.Base.TSBInteger;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.jupiter.api.Test;

/**
 * Loading a PuTTY private key, as DataTunnel does, behind the licence check: a 1024-bit RSA key
 * made with the JDK's KeyPairGenerator, written by puttygen as a version 2 file encrypted with
 * the passphrase "test pass". The expected values come from the JDK key (modulus, exponent), from
 * ssh-keygen -l -E md5 (fingerprint) and from the PKCS#1 DER of the private key that puttygen
 * exports from the same file (PuTTY keeps the primes in its own order).
 */
class TElSSHKeyTest
{
	static final String PPK = "PuTTY-User-Key-File-2: ssh-rsa\n"
		+ "Encryption: aes256-cbc\n"
		+ "Comment: ppk-test-key\n"
		+ "Public-Lines: 4\n"
		+ "AAAAB3NzaC1yc2EAAAADAQABAAAAgQDj/ujDZuzsHG9v2/n0zxtExcC/aMLMYBYs\n"
		+ "P/KM/4yF5Rp6bM5S03xYghf9Eize6Sn/pli7UUEAMk7X7wBSQjwRid85dZwvTAc+\n"
		+ "3IotYnjLjwdP7Q80cXPYMKdXbZu5cGzFfT+KcpE70dwJ+2VCz6YHphQ/Ana2TOaA\n"
		+ "6PfwgIANGQ==\n"
		+ "Private-Lines: 8\n"
		+ "R9L8l+i6suBECZMdJMBJTs0C4FnY+Q1iZoHhf0E4wljzgdrOtG7OhbGyTcP7QQDe\n"
		+ "yD/huXSFcF6gfZxX1kcyq8Rl/D7njiYDaEUQJxVnvtVz66SLqxy9KNELOetcS1eL\n"
		+ "IhQX2qxOED8OWpQ+Rl3OD5N4JfQCjPpfOYTbK0SGqZCa+nEfF08WqzO5+xWkZXp+\n"
		+ "iIBgUjuicjU+pBerFmW2xASNuGBktiewlxymtjdXjEp9nGd687WhDq3T64iRrgxA\n"
		+ "fx92hz4dIFrQuLUMpR+o1sHHo4Hp1w1Ojoz1WCRPcyN4aflpwePbbmtQ+JA64gk1\n"
		+ "/w105ztaZ1ejE1XWHlVPMuBMr0uwsD+SmMKnF5HDwR4NtKMreLQELoMwt4L7uCA8\n"
		+ "1b/VeII/Ba50W40vbYN7eEOg3q5RyoyUiau+nD8prqbIxwwi4tg5/bA7taTbDA8J\n"
		+ "LU8FxwEkUl2SGMmznzcA2w==\n"
		+ "Private-MAC: 0c58e7f9e8e9042fef7be8da9ed7b4b0f93bdc5f\n";

	static final String MODULUS = "e3fee8c366ecec1c6f6fdbf9f4cf1b44c5c0bf68c2cc60162c3ff28cff8c85e5"
		+ "1a7a6cce52d37c588217fd122cdee929ffa658bb514100324ed7ef0052423c1189df39759c2f4c073edc8a2d"
		+ "6278cb8f074fed0f347173d830a7576d9bb9706cc57d3f8a72913bd1dc09fb6542cfa607a6143f0276b64ce6"
		+ "80e8f7f080800d19";
	static final String MD5_FINGERPRINT = "2662faae498e51d3c9bc0abbc3599d5e";
	static final String PKCS1_SHA256 = "f48f5385bbf8e1338dc545a9513afab7fd06ba9258709ac9a8d46d6666b5943c";

	static String Hex(byte[] Bytes)
	{
		StringBuilder S = new StringBuilder();
		for (byte B : Bytes)
			S.append(String.format("%02x", B & 0xFF));
		return S.toString();
	}

	static TElSSHKey Load(String Text, String Passphrase, int[] Result)
	{
		TElSSHKey Key = new TElSSHKey();
		Key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfPuTTY);
		byte[] Bytes = Text.getBytes(StandardCharsets.US_ASCII);
		Result[0] = Key.LoadPrivateKey(Bytes, Bytes.length, Passphrase);
		return Key;
	}

	@Test
	void loadsAnEncryptedPuTTYKeyWithItsFingerprintAndRSAValues() throws Exception
	{
		int[] Result = new int[1];
		TElSSHKey Key = Load(PPK, "test pass", Result);
		assertEquals(0, Result[0]);
		assertTrue(Key.TElSSHKey$IsPrivate$public$getter$125());
		assertEquals(TElSSHKey.ALGORITHM_RSA, Key.TElSSHKey$Algorithm$public$getter$107());
		assertEquals(new BigInteger(MODULUS, 16), new BigInteger(1, Key.TElSSHKey$RSAPublicModulus$public$getter$75()));
		assertEquals(BigInteger.valueOf(65537), new BigInteger(1, Key.TElSSHKey$RSAPublicExponent$public$getter$71()));
		assertEquals(MD5_FINGERPRINT, Hex(Key.GetFingerprintMD5().ToBytes()));

		// the private part, exported as TElSSHClient does for its key material
		Key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfBinary);
		TSBInteger Size = new TSBInteger();
		assertNotEquals(0, Key.SavePrivateKey(new byte[0], Size, ""));
		byte[] DER = new byte[Size.Value];
		assertEquals(0, Key.SavePrivateKey(DER, Size, ""));
		assertEquals(PKCS1_SHA256, Hex(MessageDigest.getInstance("SHA-256").digest(DER)));
	}

	@Test
	void aBinaryPublicKeyIsSavedBackAsTheSameBlob()
	{
		String Lines = PPK.split("Public-Lines: 4\n")[1].split("Private-Lines")[0];
		byte[] Blob = Base64.getMimeDecoder().decode(Lines);
		TElSSHKey Key = new TElSSHKey();
		Key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfBinary);
		assertEquals(0, Key.LoadPublicKey(Blob, Blob.length));
		TSBInteger Size = new TSBInteger();
		Key.SavePublicKey(new byte[0], Size, TSBEOLMarker.emLF);
		byte[] Saved = new byte[Size.Value];
		assertEquals(0, Key.SavePublicKey(Saved, Size, TSBEOLMarker.emLF));
		assertArrayEquals(Blob, Saved);
	}

	@Test
	void refusesAWrongPassphraseAndAChangedFile()
	{
		int[] Result = new int[1];
		TElSSHKey Key = Load(PPK, "wrong pass", Result);
		assertEquals(TElSSHKey.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE, Result[0]);
		assertFalse(Key.TElSSHKey$IsPrivate$public$getter$125());
		assertArrayEquals(new byte[0], Key.TElSSHKey$RSAPublicModulus$public$getter$75());

		// the comment is covered by the MAC, so changing it breaks the file
		Load(PPK.replace("ppk-test-key", "ppk-test-kez"), "test pass", Result);
		assertNotEquals(0, Result[0]);
	}
}
