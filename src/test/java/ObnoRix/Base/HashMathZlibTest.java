/*
 * Checks the built-in hash functions, HMACs, SBMath big-number operations and SBZlib compression
 * against JDK classes or published values. Hash and MAC algorithms are chosen by numeric codes.
 * Each code is checked against the JDK digest next to it, and an unknown code throws when the
 * object is built. Compression is checked in both directions: SBZlib output is fed to a JDK
 * Inflater, and JDK Deflater output is fed to SBZlib.DecompressEx.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Hashes and MACs, the big-number maths of the key exchange, and the zlib packet compression,
 * against the JDK and published values.
 */
class HashMathZlibTest
{
	private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

	private static byte[] Hash(TElHashFunction F)
	{
		// fed in two parts, as the key exchange feeds its fields
		F.Update(DATA, 0, 10);
		// Splitting the input at 10 shows Update accumulates: two parts give the same result as
		// the JDK's one-shot digest.
		F.Update(DATA, 10, DATA.length - 10);
		return F.Finish();
	}

	@Test
	void hashesAndMacsMatchTheJdk() throws Exception
	{
		// The null is cast so the compiler picks the provider-taking constructor overload.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), Hash(new TElHashFunction(28929, (TElCustomCryptoProvider) null)));
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(DATA), Hash(new TElHashFunction(28930, (TElCustomCryptoProvider) null)));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), Hash(new TElHashFunction(28932, (TElCustomCryptoProvider) null)));
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(DATA), Hash(new TElHashFunction(28934, (TElCustomCryptoProvider) null)));

		byte[] Key = "key".getBytes(StandardCharsets.US_ASCII);
		TElBuiltInMACKey MacKey = new TElBuiltInMACKey((TElCustomCryptoProvider) null);
		MacKey.SBCryptoProv$$69SetValue$public(Key);
		// The key is set on the MAC key object, which is then handed to the hash function together
		// with an HMAC code.
		TElBuiltInHashFunction Hmac = new TElBuiltInHashFunction(29441, null, MacKey);
		Hmac.Update(DATA, 0, DATA.length);
		Mac JdkMac = Mac.getInstance("HmacSHA1");
		JdkMac.init(new SecretKeySpec(Key, "HmacSHA1"));
		assertArrayEquals(JdkMac.doFinal(DATA), Hmac.Finish());
		// HMAC-RIPEMD-160 (RFC 2286, test case 1: a key of twenty 0x0b bytes over "Hi There")
		TElBuiltInMACKey RipeKey = new TElBuiltInMACKey((TElCustomCryptoProvider) null);
		byte[] Twenty = new byte[20];
		java.util.Arrays.fill(Twenty, (byte) 0x0b);
		RipeKey.SBCryptoProv$$69SetValue$public(Twenty);
		TElBuiltInHashFunction Ripe = new TElBuiltInHashFunction(29447, null, RipeKey);
		byte[] HiThere = "Hi There".getBytes(StandardCharsets.US_ASCII);
		Ripe.Update(HiThere, 0, HiThere.length);
		// toString(16) drops leading zeros, which is harmless here because the expected value
		// starts with a nonzero digit and has all 40 digits.
		assertEquals("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668", new BigInteger(1, Ripe.Finish()).toString(16));

		// the SSH 1 session id and the certificate fingerprints use the digest records
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), SBSHA.HashSHA1(DATA, DATA.length).ToBytes());
		TMD5Context Ctx = new TMD5Context();
		SBMD.InitializeMD5(Ctx);
		SBMD.HashMD5(Ctx, DATA, DATA.length);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(DATA), SBMD.FinalizeMD5(Ctx).ToBytes());

		// An unsupported code fails in the constructor, not at the first Update.
		assertThrows(EElHashFunctionUnsupportedError.class, () -> new TElHashFunction(28999, (TElCustomCryptoProvider) null));
	}

	private static TLInt Hex(String S)
	{
		TLInt[] R = new TLInt[1];
		SBMath.LInit(R, S);
		return R[0];
	}

	@Test
	void bigNumbersKeepTheirDigitsAndDoTheKeyExchangeMaths()
	{
		// digits are 32-bit words, least significant first
		TLInt X = Hex("0123456789ABCDEF");
		// 16 hex digits are 64 bits, which makes two 32-bit digits; Digits[0] holds the low eight
		// hex digits.
		assertEquals(2, X.Length);
		assertEquals(0x89ABCDEF, X.Digits[0]);
		assertEquals(0x01234567, X.Digits[1]);
		// a new number is 1, as the prime generators' "One" expects
		TLInt[] One = new TLInt[1];
		SBMath.LCreate(One);
		assertTrue(SBMath.LEqual(One[0], Hex("1")));

		// the textbook modular power: 4^13 mod 497 = 445
		TLInt[] R = new TLInt[1];
		SBMath.LCreate(R);
		// In hex, D is 13, 1F1 is 497 and 1BD is 445. This call passes an empty progress function,
		// while the calls below pass null; both are accepted.
		SBMath.LMModPower(Hex("4"), Hex("D"), Hex("1F1"), R, new TSBMathProgressFunc(), null, false);
		assertTrue(SBMath.LEqual(R[0], Hex("1BD")));

		// Diffie-Hellman over the SSH group 1 prime: both sides reach the same secret
		TLInt P = Hex("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF");
		TLInt G = Hex("2");
		TLInt A = Hex("1234567890ABCDEF1234567890ABCDEF");
		TLInt B = Hex("FEDCBA0987654321FEDCBA0987654321");
		TLInt[] GA = new TLInt[1], GB = new TLInt[1], K1 = new TLInt[1], K2 = new TLInt[1];
		SBMath.LMModPower(G, A, P, GA, null, null, false);
		SBMath.LMModPower(G, B, P, GB, null, null, false);
		SBMath.LMModPower(GB[0], A, P, K1, null, null, false);
		SBMath.LMModPower(GA[0], B, P, K2, null, null, false);
		// Each side raises the other's public value to its own exponent: (g^b)^a and (g^a)^b mod P
		// must agree.
		assertTrue(SBMath.LEqual(K1[0], K2[0]));
		// The result is reduced modulo P, so it never exceeds P.
		assertFalse(SBMath.LGreater(K1[0], P));
		assertEquals(1024, SBMath.LBitCount(P));

		// the extended gcd gives the inverse the RSA key generation takes: 3 * 5 = 1 mod 7
		TLInt[] Gcd = new TLInt[1], Inv = new TLInt[1];
		// 5 is the inverse of 3 because 3 × 5 = 15 = 2 × 7 + 1.
		SBMath.LGCD(Hex("3"), Hex("7"), Gcd, Inv);
		assertTrue(SBMath.LEqual(Gcd[0], Hex("1")));
		assertTrue(SBMath.LEqual(Inv[0], Hex("5")));
	}

	@Test
	void sshPacketCompressionIsZlibWithASyncFlush() throws Exception
	{
		TZlibContext Compressor = new TZlibContext();
		SBZlib.InitializeCompression(Compressor, 6);
		// A single Inflater serves both packets, as one stream continues across packets. inflate
		// returns all 3000 bytes without a stream end, so each Compress call must end on a flush
		// point.
		Inflater Peer = new Inflater();
		byte[] Packet = new byte[3000];
		for (int i = 0; i < Packet.length; i++)
			Packet[i] = DATA[i % DATA.length];
		for (int n = 0; n < 2; n++)
		{
			// The array reference lets Compress replace the 10-byte buffer with one large enough,
			// and Size comes back as the bytes actually written.
			byte[][] Out = new byte[][] { new byte[10] };
			int[] Size = { 10 };
			SBZlib.Compress(Compressor, Packet, Packet.length, Out, Size);
			// each compressed packet decodes on its own, without the stream's end
			Peer.setInput(Out[0], 0, Size[0]);
			byte[] Plain = new byte[Packet.length];
			assertEquals(Packet.length, Peer.inflate(Plain));
			assertArrayEquals(Packet, Plain);
		}

		Deflater JdkDeflater = new Deflater();
		JdkDeflater.setInput(Packet);
		// finish gives a complete zlib stream with its end marker, unlike the per-packet output
		// above.
		JdkDeflater.finish();
		byte[] Compressed = new byte[4000];
		int CompressedSize = JdkDeflater.deflate(Compressed);
		TZlibContext Decompressor = new TZlibContext();
		SBZlib.InitializeDecompression(Decompressor);
		ByteArrayOutputStream Received = new ByteArrayOutputStream();
		// The callback is found by reflection through the method name "Write" and the listed
		// parameter types, so renaming Sink.Write or changing its signature breaks the lookup.
		TSBZLibOutputFunc Func = new TSBZLibOutputFunc(new Sink(Received), "Write", new Class[] { byte[].class, int.class, org.freepascal.rtl.TObject.class });
		SBZlib.DecompressEx(Decompressor, Compressed, CompressedSize, Func, null);
		assertArrayEquals(Packet, Received.toByteArray());
	}

	/** Collects what SBZlib.DecompressEx hands out. */
	static final class Sink
	{
		private final ByteArrayOutputStream Out;

		Sink(ByteArrayOutputStream Out)
		{
			this.Out = Out;
		}

		boolean Write(byte[] Buffer, int Size, org.freepascal.rtl.TObject Param)
		{
			// Only the first Size bytes of Buffer are valid; the array may be larger.
			Out.write(Buffer, 0, Size);
			return true;
		}
	}
}
