/*
 * Checks, on a host without Windows, that the built-in manager holds only the built-in provider
 * and sends work to it even when the Windows provider is registered and made the default. The FIPS
 * manager must be empty, and the Windows provider must report nothing supported. Keys are then
 * converted between DER and CryptoAPI key blobs: RSA and DSA private keys go to a blob and back to
 * the same DER, an RSA public blob is decoded, and bad input is refused. WriteBlob and ParseBlob
 * use two calls each: the first, with an empty buffer, reports the size needed, and the second
 * fills a buffer of that size.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The crypto provider managers on a host without Windows, the Windows certificate storage there,
 * and the CryptoAPI key blob conversions that the storage relies on.
 */
class Win32CryptoProviderTest
{
	/**
	 * Algorithm code passed in every call here as the hash algorithm.
	 */
	private static final int SHA1 = 28929;

	@Test
	void builtInManagerStartsWithoutWindowsAndServesWithTheBuiltInProvider()
	{
		TElBuiltInCryptoProviderManager Manager = new TElBuiltInCryptoProviderManager();
		// Only the built-in provider is present at start, since no Windows provider is found.
		assertEquals(1, Manager.GetCountPublic());
		assertNull(Manager.GetWin32CryptoProvider());
		assertSame(Manager.GetBuiltInCryptoProvider(), Manager.GetDefaultCryptoProvider());
		assertTrue(Manager.IsAlgorithmSupported(SHA1, 0));

		// registered by hand, the Windows provider is passed over: it supports nothing here
		TElWin32CryptoProvider Win32 = SBCryptoProvWin32.Win32CryptoProvider();
		Manager.RegisterCryptoProvider(Win32);
		Manager.SetDefaultCryptoProvider(Win32);
		// The default provider supports nothing here, so the manager passes it over and returns
		// the built-in provider.
		assertSame(Manager.GetBuiltInCryptoProvider(), Manager.GetSuitableProvider(SHA1, 0));
	}

	@Test
	void fipsManagerHasNoProviderWithoutWindows()
	{
		TElFIPSCompliantCryptoProviderManager Manager = new TElFIPSCompliantCryptoProviderManager();
		assertEquals(0, Manager.GetCountPublic());
		// The FIPS manager refuses even the built-in provider.
		assertFalse(Manager.IsProviderAllowed(new TElBuiltInCryptoProviderManager().GetBuiltInCryptoProvider()));
	}

	@Test
	void win32ProviderReportsItselfUnavailable()
	{
		TElWin32CryptoProvider Win32 = SBCryptoProvWin32.Win32CryptoProvider();
		assertFalse(Win32.IsAlgorithmSupported(SHA1, 0));
		assertFalse(Win32.IsOperationSupported(7, SHA1, 0, null, null));
		// Hash initialisation throws rather than returning a failure value.
		assertThrows(EElWin32CryptoProviderError.class, () -> Win32.HashInit(SHA1, null, null, new TSBProgressFunc(), null));
	}

	@Test
	void pointerKeptInAKeyPropertyReadsBackWithAll64Bits()
	{
		// The value needs more than 32 bits, so a 32-bit round trip would lose its top bytes.
		long Pointer = 0x00007F12345678A0L;
		byte[] Buffer = SBCryptoProvUtils.GetBufferFromPointer(Pointer);
		// The value comes out big-endian over eight bytes, two leading zero bytes included.
		assertArrayEquals(new byte[] { 0, 0, 0x7F, 0x12, 0x34, 0x56, 0x78, (byte) 0xA0 }, Buffer);
		assertEquals(Pointer, SBCryptoProvUtils.GetPointerFromBuffer(Buffer));
	}

	@Test
	void winCertStorageFindsNoWindowsStore()
	{
		TElWinCertStorage Storage = new TElWinCertStorage(null);
		// adding a store name reopens the storage, which finds no store to open
		assertThrows(EElCertStorageError.class, () -> {
			Storage.GetSystemStores().Add("MY");
			Storage.Refresh();
		});
		// After the failed reopen the storage holds no certificates.
		assertEquals(0, Storage.GetCount());

		TElStringList Stores = new TElStringList();
		// Without Windows, the current-user list still holds these four store names in this order.
		TElWinCertStorage.GetAvailableStores(TElWinCertStorage.class, Stores, TSBStorageAccessType.atCurrentUser);
		assertEquals(Arrays.asList("ROOT", "CA", "MY", "SPC"), Arrays.asList(Stores.GetString(0), Stores.GetString(1), Stores.GetString(2), Stores.GetString(3)));
	}

	@Test
	void rsaPrivateKeyGoesToAnRsa2BlobAndBack() throws Exception
	{
		KeyPairGenerator Generator = KeyPairGenerator.getInstance("RSA");
		Generator.initialize(1024);
		RSAPrivateCrtKey Key = (RSAPrivateCrtKey) Generator.generateKeyPair().getPrivate();
		// A 4096-byte buffer with its capacity in DerSize; the call writes the used length back.
		byte[][] Der = new byte[][] { new byte[4096] };
		int[] DerSize = new int[] { 4096 };
		// Each component goes in as the JDK's two's-complement bytes, which carry a leading zero
		// whenever the top bit is set.
		assertTrue(SBRSA.EncodePrivateKey(Bytes(Key.getModulus()), Bytes(Key.getPublicExponent()), Bytes(Key.getPrivateExponent()), Bytes(Key.getPrimeP()), Bytes(Key.getPrimeQ()), Bytes(Key.getPrimeExponentP()), Bytes(Key.getPrimeExponentQ()), Bytes(Key.getCrtCoefficient()), Der, DerSize));
		byte[] Pkcs1 = Arrays.copyOf(Der[0], DerSize[0]);

		byte[] Blob = WriteBlob(Pkcs1, new TElRSAAlgorithmIdentifier());
		// BLOBHEADER (PRIVATEKEYBLOB, version 2, CALG_RSA_KEYX), then "RSA2", 1024 bits, e = 65537
		assertArrayEquals(new byte[] { 7, 2, 0, 0, 0, (byte) 0xA4, 0, 0, 'R', 'S', 'A', '2', 0, 4, 0, 0, 1, 0, 1, 0 }, Arrays.copyOf(Blob, 20));
		// For 1024 bits: a 20-byte header, modulus and private exponent at 128 bytes each, and
		// five 64-byte values, so 20 + 256 + 320 = 596 bytes.
		assertEquals(20 + 128 * 2 + 64 * 5, Blob.length);
		// The modulus follows the 20-byte header, least significant byte first.
		assertArrayEquals(LittleEndian(Key.getModulus(), 128), Arrays.copyOfRange(Blob, 20, 148));
		// The private exponent is the last field of the blob.
		assertArrayEquals(LittleEndian(Key.getPrivateExponent(), 128), Arrays.copyOfRange(Blob, Blob.length - 128, Blob.length));

		// Parsing gives back DER identical to the PKCS#1 encoding written above, so the conversion
		// loses nothing.
		assertArrayEquals(Pkcs1, ParseBlob(Blob, SBWinCrypt.PRIVATEKEYBLOB));
	}

	@Test
	void rsaPublicKeyBlobReadsAsTheModulusAndExponent()
	{
		// 2^511 + 12345 has exactly 512 bits, so it fills 64 bytes with the top bit set.
		BigInteger Modulus = BigInteger.ONE.shiftLeft(511).add(BigInteger.valueOf(12345));
		byte[] Blob = new byte[20 + 64];
		// Public blob header: RSA1, a bit length of 00 02 read little-endian as 0x200 = 512, and
		// exponent 3.
		byte[] Head = new byte[] { 6, 2, 0, 0, 0, (byte) 0xA4, 0, 0, 'R', 'S', 'A', '1', 0, 2, 0, 0, 3, 0, 0, 0 };
		System.arraycopy(Head, 0, Blob, 0, Head.length);
		// Blob fields are little-endian, so the modulus is stored reversed.
		System.arraycopy(LittleEndian(Modulus, 64), 0, Blob, 20, 64);

		byte[] Inner = ParseBlob(Blob, SBWinCrypt.PUBLICKEYBLOB);
		// The 128- and 8-byte buffers are larger than needed; MSize and ESize come back holding
		// the lengths used.
		byte[][] M = new byte[][] { new byte[128] };
		int[] MSize = new int[] { 128 };
		byte[][] E = new byte[][] { new byte[8] };
		int[] ESize = new int[] { 8 };
		assertTrue(SBRSA.DecodePublicKey(Inner, M, MSize, E, ESize, new byte[][] { new byte[0] }, true));
		assertEquals(Modulus, new BigInteger(1, Arrays.copyOf(M[0], MSize[0])));
		assertEquals(BigInteger.valueOf(3), new BigInteger(1, Arrays.copyOf(E[0], ESize[0])));
	}

	@Test
	void dsaPrivateKeyGoesToADss2BlobAndBackWithItsPublicValue() throws Exception
	{
		KeyPairGenerator Generator = KeyPairGenerator.getInstance("DSA");
		Generator.initialize(1024);
		DSAPrivateKey Key = (DSAPrivateKey) Generator.generateKeyPair().getPrivate();
		DSAParams Params = Key.getParams();
		// y = g^x mod p is computed here because the JDK private key does not expose it and the
		// DER encoder needs it.
		BigInteger Y = Params.getG().modPow(Key.getX(), Params.getP());
		byte[][] Der = new byte[][] { new byte[4096] };
		int[] DerSize = new int[] { 4096 };
		assertTrue(SBDSA.EncodePrivateKey(Bytes(Params.getP()), Bytes(Params.getQ()), Bytes(Params.getG()), Bytes(Y), Bytes(Key.getX()), Der, DerSize));
		byte[] Encoded = Arrays.copyOf(Der[0], DerSize[0]);

		byte[] Blob = WriteBlob(Encoded, new TElDSAAlgorithmIdentifier());
		// A 16-byte header: the blob header, then DSS2 and 1024 bits, with no exponent field like
		// the one in RSA2.
		assertArrayEquals(new byte[] { 7, 2, 0, 0, 0, 0x22, 0, 0, 'D', 'S', 'S', '2', 0, 4, 0, 0 }, Arrays.copyOf(Blob, 16));
		// p (128 bytes), q (20) and g (128) come before x, so x sits from 16 + 256 + 20 = 292 to
		// 312.
		assertArrayEquals(LittleEndian(Key.getX(), 20), Arrays.copyOfRange(Blob, 16 + 128 * 2 + 20, 16 + 128 * 2 + 40));

		// the blob carries no y: reading it back has to compute it
		assertArrayEquals(Encoded, ParseBlob(Blob, SBWinCrypt.PRIVATEKEYBLOB));
	}

	@Test
	void keyBlobCallsReportTheSizeFirstAndRejectWhatTheyCannotRead()
	{
		byte[][] Out = new byte[][] { new byte[0] };
		int[] Size = new int[] { 0 };
		int[] Type = new int[1];
		// Three bytes are too short for a header; a nonzero result means nothing was written.
		assertTrue(SBMSKeyBlob.ParseMSKeyBlob(new byte[] { 1, 2, 3 }, Out, Size, Type) != 0);
		byte[] SimpleBlob = new byte[64];
		SimpleBlob[0] = 1;
		SimpleBlob[1] = 2;
		// Type 1 is reported back, but the size stays 0 because this blob is not converted.
		assertTrue(SBMSKeyBlob.ParseMSKeyBlob(SimpleBlob, Out, Size, Type) != 0);
		assertEquals(1, Type[0]);
		assertEquals(0, Size[0]);
		// A SEQUENCE with no content is refused before any size is reported.
		assertFalse(SBMSKeyBlob.WriteMSKeyBlobEx(new byte[] { 0x30, 0 }, Out, Size, new TElRSAAlgorithmIdentifier()));
		assertEquals(0, Size[0]);
	}

	private static byte[] WriteBlob(byte[] Key, TElAlgorithmIdentifier Alg)
	{
		byte[][] Out = new byte[][] { new byte[0] };
		int[] Size = new int[] { 0 };
		// The first call, with an empty buffer, returns false and sets Size; the second, with a
		// buffer of that size, succeeds.
		assertFalse(SBMSKeyBlob.WriteMSKeyBlobEx(Key, Out, Size, Alg));
		Out[0] = new byte[Size[0]];
		assertTrue(SBMSKeyBlob.WriteMSKeyBlobEx(Key, Out, Size, Alg));
		return Arrays.copyOf(Out[0], Size[0]);
	}

	private static byte[] ParseBlob(byte[] Blob, int ExpectedType)
	{
		byte[][] Out = new byte[][] { new byte[0] };
		int[] Size = new int[] { 0 };
		int[] Type = new int[1];
		// A nonzero result here means the size has been reported; 0 on the second call means the
		// buffer was filled and Type holds the blob type.
		assertTrue(SBMSKeyBlob.ParseMSKeyBlob(Blob, Out, Size, Type) != 0);
		Out[0] = new byte[Size[0]];
		assertEquals(0, SBMSKeyBlob.ParseMSKeyBlob(Blob, Out, Size, Type));
		assertEquals(ExpectedType, Type[0]);
		return Arrays.copyOf(Out[0], Size[0]);
	}

	private static byte[] Bytes(BigInteger Value)
	{
		return Value.toByteArray();
	}

	/**
	 * Reverses Value's bytes into an array of fixed length, least significant first: a 1024-bit
	 * value gives 129 bytes, and its leading zero falls past index 127 and is dropped; shorter
	 * values are zero-padded at the high end.
	 */
	private static byte[] LittleEndian(BigInteger Value, int Length)
	{
		byte[] Big = Value.toByteArray();
		byte[] Result = new byte[Length];
		for (int i = 0; i < Length && i < Big.length; i++)
			Result[i] = Big[Big.length - 1 - i];
		return Result;
	}
}
