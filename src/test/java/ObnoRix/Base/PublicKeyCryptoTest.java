package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.junit.jupiter.api.Test;

/**
 * RSA and DSA signatures and Diffie-Hellman agreement through the public-key crypto objects and
 * the built-in provider, set up the way the SSH client sets them up, checked against the JDK.
 */
class PublicKeyCryptoTest
{
	private static final byte[] DATA = "SSH exchange hash input".getBytes(StandardCharsets.US_ASCII);

	/** The 2048-bit MODP group 14 of RFC 3526, which SSH's diffie-hellman-group14 uses. */
	private static final BigInteger GROUP14_P = new BigInteger(
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);

	private static byte[] Unsigned(BigInteger Value)
	{
		byte[] Bytes = Value.toByteArray();
		return (Bytes[0] == 0) ? Arrays.copyOfRange(Bytes, 1, Bytes.length) : Bytes;
	}

	private static byte[] Sha1(byte[] Data) throws Exception
	{
		return MessageDigest.getInstance("SHA-1").digest(Data);
	}

	/** Runs the size query and then the real call, as the SSH client does. */
	private static byte[] SignDetached(TElPublicKeyCrypto Crypto, byte[] Input)
	{
		int Size = Crypto.SignDetached(Input, 0, Input.length, new byte[0], 0, 0);
		byte[] Out = new byte[Size];
		Size = Crypto.SignDetached(Input, 0, Input.length, Out, 0, Size);
		return Arrays.copyOf(Out, Size);
	}

	private static TElRSAKeyMaterial RSASecretKey(KeyPair Pair)
	{
		RSAPrivateCrtKey Key = (RSAPrivateCrtKey) Pair.getPrivate();
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] BlobSize = new int[] { 0 };
		byte[][] V = new byte[][] { Unsigned(Key.getModulus()), Unsigned(Key.getPublicExponent()), Unsigned(Key.getPrivateExponent()), Unsigned(Key.getPrimeP()), Unsigned(Key.getPrimeQ()), Unsigned(Key.getPrimeExponentP()), Unsigned(Key.getPrimeExponentQ()), Unsigned(Key.getCrtCoefficient()) };
		SBRSA.EncodePrivateKey(V[0], V[1], V[2], V[3], V[4], V[5], V[6], V[7], Blob, BlobSize);
		Blob[0] = new byte[BlobSize[0]];
		assertTrue(SBRSA.EncodePrivateKey(V[0], V[1], V[2], V[3], V[4], V[5], V[6], V[7], Blob, BlobSize));
		// LoadSecret first tries PKCS#8, which is behind the licence check, so the PKCS#1 blob goes
		// straight to the provider key
		TElRSAKeyMaterial Material = new TElRSAKeyMaterial((TElCustomCryptoProviderManager) null, null);
		Material.GetKey().ImportSecret(Blob[0], 0, BlobSize[0], null);
		return Material;
	}

	private static TElRSAKeyMaterial RSAPublicKey(KeyPair Pair)
	{
		RSAPublicKey Key = (RSAPublicKey) Pair.getPublic();
		byte[] M = Unsigned(Key.getModulus());
		byte[] E = Unsigned(Key.getPublicExponent());
		TElRSAKeyMaterial Material = new TElRSAKeyMaterial((TElCustomCryptoProviderManager) null, null);
		Material.LoadPublic(M, 0, M.length, E, 0, E.length);
		return Material;
	}

	@Test
	void rsaSignaturesMatchTheJdkBothWays() throws Exception
	{
		KeyPair Pair = NewKeyPair("RSA");

		// client authentication: the SHA-1 hash is signed with the algorithm prefix
		TElRSAPublicKeyCrypto Signer = new TElRSAPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		Signer.SetKeyMaterial(RSASecretKey(Pair));
		Signer.SetInputIsHash(true);
		Signer.SetHashAlgorithm(28929);
		byte[] Sig = SignDetached(Signer, Sha1(DATA));
		assertEquals(128, Sig.length);
		Signature Jdk = Signature.getInstance("SHA1withRSA");
		Jdk.initVerify(Pair.getPublic());
		Jdk.update(DATA);
		assertTrue(Jdk.verify(Sig));

		// host key check: the verifier hashes the exchange hash itself
		Jdk.initSign(Pair.getPrivate());
		Jdk.update(DATA);
		byte[] JdkSig = Jdk.sign();
		TElRSAPublicKeyCrypto Verifier = new TElRSAPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		Verifier.SetKeyMaterial(RSAPublicKey(Pair));
		Verifier.SetInputIsHash(false);
		assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, Verifier.VerifyDetached(DATA, 0, DATA.length, JdkSig, 0, JdkSig.length));

		byte[] Tampered = JdkSig.clone();
		Tampered[Tampered.length - 1] ^= 1;
		assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, Verifier.VerifyDetached(DATA, 0, DATA.length, Tampered, 0, Tampered.length));
		byte[] Other = "another exchange hash".getBytes(StandardCharsets.US_ASCII);
		assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, Verifier.VerifyDetached(Other, 0, Other.length, JdkSig, 0, JdkSig.length));
	}

	@Test
	void rsaSigningNeedsTheSecretKey() throws Exception
	{
		KeyPair Pair = NewKeyPair("RSA");
		TElRSAPublicKeyCrypto Signer = new TElRSAPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		Signer.SetKeyMaterial(RSAPublicKey(Pair));
		Signer.SetInputIsHash(true);
		byte[] Hash = Sha1(DATA);
		assertThrows(EElPublicKeyCryptoError.class, () -> SignDetached(Signer, Hash));
	}

	@Test
	void rsaCryptoIsMadeWithTheGenericRsaId()
	{
		// 29697 is the RSA id that IsAlgorithmSupported accepts
		TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(29697, (TElCustomCryptoProviderManager) null, null);
		assertTrue(Crypto.GetSupportsSigning());
		assertTrue(Crypto.GetSupportsEncryption());
	}

	@Test
	void rsaPssReadsHashKeyAndModulusAtTheirOffsets() throws Exception
	{
		KeyPair Pair = NewKeyPair("RSA");
		RSAPrivateCrtKey Key = (RSAPrivateCrtKey) Pair.getPrivate();
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] BlobSize = new int[] { 0 };
		byte[][] V = new byte[][] { Unsigned(Key.getModulus()), Unsigned(Key.getPublicExponent()), Unsigned(Key.getPrivateExponent()), Unsigned(Key.getPrimeP()), Unsigned(Key.getPrimeQ()), Unsigned(Key.getPrimeExponentP()), Unsigned(Key.getPrimeExponentQ()), Unsigned(Key.getCrtCoefficient()) };
		SBRSA.EncodePrivateKey(V[0], V[1], V[2], V[3], V[4], V[5], V[6], V[7], Blob, BlobSize);
		Blob[0] = new byte[BlobSize[0]];
		assertTrue(SBRSA.EncodePrivateKey(V[0], V[1], V[2], V[3], V[4], V[5], V[6], V[7], Blob, BlobSize));
		java.security.spec.PSSParameterSpec Spec = new java.security.spec.PSSParameterSpec("SHA-1", "MGF1", java.security.spec.MGF1ParameterSpec.SHA1, 20, 1);
		Signature Jdk = Signature.getInstance("RSASSA-PSS");
		Jdk.setParameter(Spec);

		// the hash and the key blob lie inside larger buffers, after 3 and 5 other bytes
		byte[] Hash = new byte[3 + 20 + 2];
		System.arraycopy(Sha1(DATA), 0, Hash, 3, 20);
		byte[] KeyBlob = new byte[5 + BlobSize[0] + 4];
		System.arraycopy(Blob[0], 0, KeyBlob, 5, BlobSize[0]);
		byte[][] Sig = new byte[][] { new byte[128] };
		int[] SigSize = new int[] { 128 };
		assertTrue(SBRSA.SignPSS(Hash, 3, 20, 28929, 20, KeyBlob, 5, BlobSize[0], Sig, 0, SigSize));
		Jdk.initVerify(Pair.getPublic());
		Jdk.update(DATA);
		assertTrue(Jdk.verify(Arrays.copyOf(Sig[0], SigSize[0])));

		// the modulus too lies after other bytes
		Jdk.initSign(Pair.getPrivate());
		Jdk.update(DATA);
		byte[] JdkSig = Jdk.sign();
		byte[] M = new byte[7 + V[0].length];
		System.arraycopy(V[0], 0, M, 7, V[0].length);
		assertTrue(SBRSA.VerifyPSS(Hash, 3, 20, 28929, 20, M, 7, V[0].length, V[1], 0, V[1].length, JdkSig, 0, JdkSig.length));
	}

	@Test
	void messageSignerSignsTheGivenDigestWithPss() throws Exception
	{
		KeyPair Pair = NewKeyPair("RSA");
		TElX509Certificate Cert = new TElX509Certificate(null);
		// the key of an RSA-PSS certificate, with the default PSS parameters (SHA-1, salt 20)
		Cert.FKeyMaterial = RSASecretKey(Pair);
		Cert.FKeyMaterial.LoadParameters(new TElRSAPSSAlgorithmIdentifier());
		byte[][] Sig = new byte[][] { new byte[0] };
		assertTrue(new TElMessageSigner().SignRSAPSS(Cert, Sha1(DATA), Sig));
		Signature Jdk = Signature.getInstance("RSASSA-PSS");
		Jdk.setParameter(new java.security.spec.PSSParameterSpec("SHA-1", "MGF1", java.security.spec.MGF1ParameterSpec.SHA1, 20, 1));
		Jdk.initVerify(Pair.getPublic());
		Jdk.update(DATA);
		assertTrue(Jdk.verify(Sig[0]));
	}

	@Test
	void pemProcessorHandsBackTheEncodedAndDecodedBytes()
	{
		TElPEMProcessor Pem = new TElPEMProcessor(null);
		Pem.setHeader("RSA PRIVATE KEY");
		byte[][] Text = new byte[][] { new byte[0] };
		assertTrue(Pem.PEMEncode(DATA, Text, false));
		assertTrue(new String(Text[0], StandardCharsets.US_ASCII).startsWith("-----BEGIN RSA PRIVATE KEY-----"));
		byte[][] Back = new byte[][] { new byte[0] };
		assertEquals(0, Pem.PEMDecode(Text[0], Back));
		assertArrayEquals(DATA, Back[0]);
	}

	private static TElDSAKeyMaterial DSAKey(KeyPair Pair, boolean Secret)
	{
		DSAPublicKey Pub = (DSAPublicKey) Pair.getPublic();
		DSAParams Params = Pub.getParams();
		TElDSAKeyMaterial Material = new TElDSAKeyMaterial((TElCustomCryptoProviderManager) null, null);
		Material.SetP(Unsigned(Params.getP()));
		Material.SetQ(Unsigned(Params.getQ()));
		Material.SetG(Unsigned(Params.getG()));
		Material.SetY(Unsigned(Pub.getY()));
		if (Secret)
			Material.SetX(Unsigned(((DSAPrivateKey) Pair.getPrivate()).getX()));
		return Material;
	}

	@Test
	void dsaSignaturesMatchTheJdkBothWays() throws Exception
	{
		KeyPair Pair = NewKeyPair("DSA");

		// client authentication: the SHA-1 hash is signed, then split into r and s
		TElDSAPublicKeyCrypto Signer = new TElDSAPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		Signer.SetKeyMaterial(DSAKey(Pair, true));
		Signer.SetInputIsHash(true);
		Signer.SetHashAlgorithm(28929);
		byte[] Sig = SignDetached(Signer, Sha1(DATA));
		Signature Jdk = Signature.getInstance("SHA1withDSA");
		Jdk.initVerify(Pair.getPublic());
		Jdk.update(DATA);
		assertTrue(Jdk.verify(Sig));

		byte[][] R = new byte[][] { new byte[0] };
		byte[][] S = new byte[][] { new byte[0] };
		int[] RSize = new int[] { 0 };
		int[] SSize = new int[] { 0 };
		Signer.DecodeSignature(Sig, 0, Sig.length, R, 0, RSize, S, 0, SSize);
		R[0] = new byte[RSize[0]];
		S[0] = new byte[SSize[0]];
		Signer.DecodeSignature(Sig, 0, Sig.length, R, 0, RSize, S, 0, SSize);

		// host key check: the raw r and s of the SSH blob are encoded again and verified
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] BlobSize = new int[] { 0 };
		Signer.EncodeSignature(R[0], 0, RSize[0], S[0], 0, SSize[0], Blob, 0, BlobSize);
		Blob[0] = new byte[BlobSize[0]];
		Signer.EncodeSignature(R[0], 0, RSize[0], S[0], 0, SSize[0], Blob, 0, BlobSize);
		assertArrayEquals(Sig, Arrays.copyOf(Blob[0], BlobSize[0]));

		Jdk.initSign(Pair.getPrivate());
		Jdk.update(DATA);
		byte[] JdkSig = Jdk.sign();
		TElDSAPublicKeyCrypto Verifier = new TElDSAPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		Verifier.SetKeyMaterial(DSAKey(Pair, false));
		Verifier.SetInputIsHash(false);
		assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, Verifier.VerifyDetached(DATA, 0, DATA.length, JdkSig, 0, JdkSig.length));
		byte[] Other = "another exchange hash".getBytes(StandardCharsets.US_ASCII);
		assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, Verifier.VerifyDetached(Other, 0, Other.length, JdkSig, 0, JdkSig.length));
	}

	@Test
	void dsaPublicKeyExportsIntoBuffersLargerThanItsValues() throws Exception
	{
		KeyPair Pair = NewKeyPair("DSA");
		DSAPublicKey Pub = (DSAPublicKey) Pair.getPublic();
		byte[][] P = new byte[][] { new byte[256] };
		byte[][] Q = new byte[][] { new byte[256] };
		byte[][] G = new byte[][] { new byte[256] };
		byte[][] Y = new byte[][] { new byte[256] };
		int[] PSize = new int[] { 256 };
		int[] QSize = new int[] { 256 };
		int[] GSize = new int[] { 256 };
		int[] YSize = new int[] { 256 };
		DSAKey(Pair, false).ExportPublicKey(P, 0, PSize, Q, 0, QSize, G, 0, GSize, Y, 0, YSize);
		assertArrayEquals(Unsigned(Pub.getParams().getP()), Arrays.copyOf(P[0], PSize[0]));
		assertArrayEquals(Unsigned(Pub.getParams().getQ()), Arrays.copyOf(Q[0], QSize[0]));
		assertArrayEquals(Unsigned(Pub.getParams().getG()), Arrays.copyOf(G[0], GSize[0]));
		assertArrayEquals(Unsigned(Pub.getY()), Arrays.copyOf(Y[0], YSize[0]));
	}

	private static KeyPair NewKeyPair(String Algorithm) throws Exception
	{
		KeyPairGenerator Generator = KeyPairGenerator.getInstance(Algorithm);
		Generator.initialize(1024);
		return Generator.generateKeyPair();
	}

	private static byte[] Run(TElDHPublicKeyCrypto Crypto, boolean Encrypt)
	{
		byte[] Input = new byte[0];
		int Size = Encrypt ? Crypto.Encrypt(Input, 0, 0, new byte[0], 0, 0) : Crypto.Decrypt(Input, 0, 0, new byte[0], 0, 0);
		byte[] Out = new byte[Size];
		Size = Encrypt ? Crypto.Encrypt(Input, 0, 0, Out, 0, Size) : Crypto.Decrypt(Input, 0, 0, Out, 0, Size);
		return Arrays.copyOf(Out, Size);
	}

	@Test
	void diffieHellmanAgreesWithTheJdkOnGroup14() throws Exception
	{
		BigInteger G = BigInteger.valueOf(2);
		KeyPairGenerator Generator = KeyPairGenerator.getInstance("DH");
		Generator.initialize(new DHParameterSpec(GROUP14_P, G));
		KeyPair Peer = Generator.generateKeyPair();

		BigInteger X = new BigInteger(256, new java.security.SecureRandom()).setBit(255);
		TElDHKeyMaterial Material = new TElDHKeyMaterial((TElCustomCryptoProviderManager) null, null);
		Material.SetP(Unsigned(GROUP14_P));
		Material.SetG(Unsigned(G));
		Material.SetX(Unsigned(X));
		byte[] PeerY = Unsigned(((DHPublicKey) Peer.getPublic()).getY());
		Material.LoadPeerY(PeerY, 0, PeerY.length);
		TElDHPublicKeyCrypto Crypto = new TElDHPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		Crypto.SetKeyMaterial(Material);

		// our public value e = g^x mod p, then the secret from the peer's value
		byte[] E = Run(Crypto, true);
		assertEquals(G.modPow(X, GROUP14_P), new BigInteger(1, E));
		byte[] Secret = Run(Crypto, false);

		KeyAgreement Agreement = KeyAgreement.getInstance("DH");
		Agreement.init(Peer.getPrivate());
		Agreement.doPhase(KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(new BigInteger(1, E), GROUP14_P, G)), true);
		byte[] JdkSecret = Agreement.generateSecret();
		assertEquals(new BigInteger(1, JdkSecret), new BigInteger(1, Secret));
	}

	@Test
	void streamEncryptionEndsWhenTheInputEndsBeforeTheCount()
	{
		BigInteger G = BigInteger.valueOf(2);
		byte[] X = new byte[32];
		Arrays.fill(X, (byte) 0x5A);
		TElBuiltInDHCryptoKey Key = new TElBuiltInDHCryptoKey(new TElBuiltInCryptoProvider());
		Key.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), Unsigned(GROUP14_P));
		Key.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), Unsigned(G));
		Key.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), Unsigned(G.modPow(new BigInteger(1, X), GROUP14_P)));
		TElBuiltInDHPublicKeyCrypto Crypto = new TElBuiltInDHPublicKeyCrypto();
		Crypto.SetKeyMaterial(Key);
		TElMemoryStream Out = new TElMemoryStream();

		// 100 bytes are asked for and the stream holds 32: those 32 are the exponent
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> Crypto.Encrypt(new TElMemoryStream(X, 0, X.length), Out, 100));
		byte[] E = Arrays.copyOf(Out.GetBuffer(), (int) Out.GetLength());
		assertEquals(G.modPow(new BigInteger(1, X), GROUP14_P), new BigInteger(1, E));
	}

	@Test
	void diffieHellmanCannotSign()
	{
		TElDHPublicKeyCrypto Crypto = new TElDHPublicKeyCrypto((TElCustomCryptoProviderManager) null, null);
		assertFalse(Crypto.GetSupportsSigning());
		Crypto.SetKeyMaterial(new TElDHKeyMaterial((TElCustomCryptoProviderManager) null, null));
		assertThrows(EElPublicKeyCryptoError.class, () -> Crypto.SignDetached(DATA, 0, DATA.length, new byte[64], 0, 64));
	}

	@Test
	void gost2001PointReadsBackInTheOrderItWasSet()
	{
		byte[] Q = new byte[64];
		for (int i = 0; i < Q.length; i++)
			Q[i] = (byte) (i + 1);
		TElBuiltInGOST34102001CryptoKey Key = new TElBuiltInGOST34102001CryptoKey(new TElBuiltInCryptoProvider());
		Key.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Q);
		assertArrayEquals(Q, Key.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null));
	}
}
