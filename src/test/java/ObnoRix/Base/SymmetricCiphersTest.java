/*
 * Tests each built-in symmetric cipher by encrypting with one fresh instance, comparing the result
 * with the JDK's Cipher or a fixed vector, and decrypting with a second fresh instance. Make
 * builds each cipher through the factory from an algorithm ID and mode and loads the key and IV.
 * Run drives the cipher through initialization, two uneven updates and finalization, in that
 * order. Further tests cover RC4 keystream skipping, PKCS5 padding and GCM tag failures, the GOST
 * MAC of one block, factory refusals, and loading key material from a stream that returns few
 * bytes per read.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The built-in ciphers, made by the factory as the SSH transport makes them, against the JDK's
 * ciphers or published test vectors.
 */
class SymmetricCiphersTest
{
	/**
	 * Parses two hex digits per byte in either case; Hex("0aFF") gives 10 and -1.
	 */
	private static byte[] Hex(String S)
	{
		byte[] R = new byte[S.length() / 2];
		for (int i = 0; i < R.length; i++)
			R[i] = (byte) Integer.parseInt(S.substring(2 * i, 2 * i + 2), 16);
		return R;
	}

	/**
	 * Deterministic filler whose bytes differ by Seed; Bytes(2, 1) gives 10 and 41, and values
	 * wrap to negative bytes past 127.
	 */
	private static byte[] Bytes(int Count, int Seed)
	{
		byte[] R = new byte[Count];
		for (int i = 0; i < Count; i++)
			R[i] = (byte) (i * 31 + Seed * 7 + 3);
		return R;
	}

	/**
	 * Each call builds a new cipher and key, so the two directions in Check both start from the
	 * same IV. A key of unusable length makes SetKeyMaterial throw.
	 */
	private static TElBuiltInSymmetricCrypto Make(int AlgID, TSBBuiltInSymmetricCryptoMode Mode, byte[] Key, byte[] IV)
	{
		TElBuiltInSymmetricCrypto C = new TElBuiltInSymmetricCryptoFactory().CreateInstance(AlgID, Mode);
		TElBuiltInSymmetricCryptoKey K = new TElBuiltInSymmetricCryptoKey((TElCustomCryptoProvider) null);
		K.SBCryptoProv$$69SetValue$public(Key);
		K.SBCryptoProv$$73SetIV$public(IV);
		C.SetKeyMaterial(K);
		return C;
	}

	/** Runs Data through the cipher in two updates of uneven size (as packets arrive) and the finalization. */
	private static byte[] Run(TElBuiltInSymmetricCrypto C, boolean Encrypt, byte[] Data)
	{
		if (Encrypt)
			C.InitializeEncryption();
		else
			C.InitializeDecryption();
		// The 64 spare bytes leave room for a padding block or a GCM tag from the finalization.
		byte[][] Out = new byte[][] { new byte[Data.length + 64] };
		// Splitting at 13 puts both updates off a block boundary for 8- and 16-byte blocks, so the
		// cipher must carry partial blocks between calls; a 64-byte text goes in as 13 then 51.
		int Split = Math.min(13, Data.length);
		// Size works both ways: before each call it holds the room left in Out, and after it the
		// number of bytes written.
		int[] Size = { Out[0].length };
		if (Encrypt)
			C.EncryptUpdate(Data, 0, Split, Out, 0, Size);
		else
			C.DecryptUpdate(Data, 0, Split, Out, 0, Size);
		int Total = Size[0];
		// Total counts the bytes written so far; the next call writes at Total with the remaining
		// capacity.
		Size[0] = Out[0].length - Total;
		if (Encrypt)
			C.EncryptUpdate(Data, Split, Data.length - Split, Out, Total, Size);
		else
			C.DecryptUpdate(Data, Split, Data.length - Split, Out, Total, Size);
		Total += Size[0];
		Size[0] = Out[0].length - Total;
		// Finalization emits what the updates held back, such as the padded last block or the GCM
		// tag.
		if (Encrypt)
			C.FinalizeEncryption(Out, Total, Size);
		else
			C.FinalizeDecryption(Out, Total, Size);
		Total += Size[0];
		return Arrays.copyOf(Out[0], Total);
	}

	/**
	 * Reference result from the JDK in a single doFinal call; Spec is null for a cipher that takes
	 * no IV.
	 */
	private static byte[] Jdk(String Transformation, String KeyAlg, byte[] Key, java.security.spec.AlgorithmParameterSpec Spec, byte[] Data) throws Exception
	{
		Cipher C = Cipher.getInstance(Transformation);
		C.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Key, KeyAlg), Spec);
		return C.doFinal(Data);
	}

	/** Encrypts with the built-in cipher, compares with the expected cipher text and decrypts back. */
	private static void Check(int AlgID, TSBBuiltInSymmetricCryptoMode Mode, byte[] Key, byte[] IV, byte[] Plain, byte[] Expected)
	{
		byte[] Encrypted = Run(Make(AlgID, Mode, Key, IV), true, Plain);
		assertArrayEquals(Expected, Encrypted);
		assertArrayEquals(Plain, Run(Make(AlgID, Mode, Key, IV), false, Encrypted));
	}

	@Test
	void sshBlockCiphersMatchTheJdk() throws Exception
	{
		// 64 bytes is four AES blocks or eight DES blocks, so the JDK side needs no padding.
		byte[] Plain = Bytes(64, 1);
		byte[] IV16 = Bytes(16, 2);
		byte[] IV8 = Bytes(8, 3);
		byte[] Aes128 = Bytes(16, 4);
		byte[] Aes256 = Bytes(32, 5);
		// aes128-ctr, aes256-cbc, 3des-cbc, blowfish-cbc, des-cbc
		Check(28677, TSBBuiltInSymmetricCryptoMode.cmCTR, Aes128, IV16, Plain, Jdk("AES/CTR/NoPadding", "AES", Aes128, new IvParameterSpec(IV16), Plain));
		Check(28679, TSBBuiltInSymmetricCryptoMode.cmCBC, Aes256, IV16, Plain, Jdk("AES/CBC/NoPadding", "AES", Aes256, new IvParameterSpec(IV16), Plain));
		byte[] Des3 = Bytes(24, 6);
		Check(28675, TSBBuiltInSymmetricCryptoMode.cmCBC, Des3, IV8, Plain, Jdk("DESede/CBC/NoPadding", "DESede", Des3, new IvParameterSpec(IV8), Plain));
		// The same 3DES key also runs in CTR mode with an 8-byte counter block.
		Check(28675, TSBBuiltInSymmetricCryptoMode.cmCTR, Des3, IV8, Plain, Jdk("DESede/CTR/NoPadding", "DESede", Des3, new IvParameterSpec(IV8), Plain));
		byte[] Blowfish = Bytes(16, 7);
		Check(28688, TSBBuiltInSymmetricCryptoMode.cmCBC, Blowfish, IV8, Plain, Jdk("Blowfish/CBC/NoPadding", "Blowfish", Blowfish, new IvParameterSpec(IV8), Plain));
		byte[] Des = Bytes(8, 8);
		Check(28674, TSBBuiltInSymmetricCryptoMode.cmCBC, Des, IV8, Plain, Jdk("DES/CBC/NoPadding", "DES", Des, new IvParameterSpec(IV8), Plain));
		byte[] Rc2 = Bytes(16, 9);
		// RC2 is given 128 effective key bits to match its 16-byte key.
		Check(28676, TSBBuiltInSymmetricCryptoMode.cmCBC, Rc2, IV8, Plain, Jdk("RC2/CBC/NoPadding", "RC2", Rc2, new RC2ParameterSpec(128, IV8), Plain));
	}

	@Test
	void arcfourDropsTheFirstKeystreamBytes() throws Exception
	{
		// arcfour128 in SSH: RC4 without its first 1536 keystream bytes
		byte[] Key = Bytes(16, 10);
		byte[] Plain = Bytes(100, 11);
		// Encrypting zeros yields the raw keystream, so Full[1536 + i] is the keystream byte that
		// must meet Plain[i].
		byte[] Full = Jdk("ARCFOUR", "ARCFOUR", Key, null, new byte[1536 + Plain.length]);
		byte[] Expected = new byte[Plain.length];
		for (int i = 0; i < Plain.length; i++)
			Expected[i] = (byte) (Plain[i] ^ Full[1536 + i]);
		// RC4 takes an empty IV, and the skip is set before Run initializes the cipher.
		TElBuiltInRC4SymmetricCrypto C = (TElBuiltInRC4SymmetricCrypto) Make(28673, TSBBuiltInSymmetricCryptoMode.cmDefault, Key, new byte[0]);
		C.setSkipKeystreamBytes(1536);
		assertArrayEquals(Expected, Run(C, true, Plain));
	}

	@Test
	void paddingCfbAndGcmMatchTheJdk() throws Exception
	{
		byte[] Key = Bytes(16, 12);
		byte[] IV = Bytes(16, 13);
		byte[] Plain = Bytes(37, 14);
		TElBuiltInSymmetricCrypto Padded = Make(28677, TSBBuiltInSymmetricCryptoMode.cmCBC, Key, IV);
		Padded.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		// PKCS5 pads 37 bytes to 48, three AES blocks, by adding 11 pad bytes of value 11.
		byte[] Encrypted = Run(Padded, true, Plain);
		assertArrayEquals(Jdk("AES/CBC/PKCS5Padding", "AES", Key, new IvParameterSpec(IV), Plain), Encrypted);
		TElBuiltInSymmetricCrypto Unpad = Make(28677, TSBBuiltInSymmetricCryptoMode.cmCBC, Key, IV);
		Unpad.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		assertArrayEquals(Plain, Run(Unpad, false, Encrypted));
		// a damaged last block fails the padding check
		Encrypted[Encrypted.length - 1] ^= 1;
		// A fresh instance is needed because the earlier ones have already been finalized.
		TElBuiltInSymmetricCrypto Bad = Make(28677, TSBBuiltInSymmetricCryptoMode.cmCBC, Key, IV);
		Bad.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		assertThrows(EElSymmetricCryptoError.class, () -> Run(Bad, false, Encrypted));

		// the full-block cipher feedback mode used by GOST and SSH 1
		Check(28677, TSBBuiltInSymmetricCryptoMode.cmCFB8, Key, IV, Plain, Jdk("AES/CFB/NoPadding", "AES", Key, new IvParameterSpec(IV), Plain));

		byte[] Nonce = Bytes(12, 15);
		// GCM takes its 12-byte nonce through setNonce rather than through the IV.
		TElBuiltInSymmetricCrypto Gcm = Make(28677, TSBBuiltInSymmetricCryptoMode.cmGCM, Key, new byte[0]);
		Gcm.setNonce(Nonce);
		Cipher JdkGcm = Cipher.getInstance("AES/GCM/NoPadding");
		JdkGcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, Nonce));
		// The JDK appends a 128-bit tag, so Sealed holds 37 + 16 = 53 bytes, and the built-in
		// finalization must emit the same tag.
		byte[] Sealed = JdkGcm.doFinal(Plain);
		assertArrayEquals(Sealed, Run(Gcm, true, Plain));
		TElBuiltInSymmetricCrypto Open = Make(28677, TSBBuiltInSymmetricCryptoMode.cmGCM, Key, new byte[0]);
		Open.setNonce(Nonce);
		assertArrayEquals(Plain, Run(Open, false, Sealed));
		// Flipping one cipher-text bit must make the tag check fail on decryption.
		Sealed[0] ^= 1;
		TElBuiltInSymmetricCrypto Forged = Make(28677, TSBBuiltInSymmetricCryptoMode.cmGCM, Key, new byte[0]);
		Forged.setNonce(Nonce);
		assertThrows(EElSymmetricCryptoError.class, () -> Run(Forged, false, Sealed));
	}

	@Test
	void ciphersWithoutAJdkCounterpartMatchPublishedVectors()
	{
		// CAST-128 (RFC 2144, B.1), Camellia (RFC 3713), Twofish (the 128-bit all-zero vector)
		Check(28691, TSBBuiltInSymmetricCryptoMode.cmECB, Hex("0123456712345678234567893456789A"), new byte[0], Hex("0123456789ABCDEF"), Hex("238B4FE5847E44B2"));
		Check(28697, TSBBuiltInSymmetricCryptoMode.cmECB, Hex("0123456789abcdeffedcba9876543210"), new byte[0], Hex("0123456789abcdeffedcba9876543210"), Hex("67673138549669730857065648eabe43"));
		// Twofish with an all-zero key and block; ECB mode takes an empty IV.
		Check(28689, TSBBuiltInSymmetricCryptoMode.cmECB, new byte[16], new byte[0], new byte[16], Hex("9F589F5CF6122C32B6BFEC2F2AE8C35A"));
	}

	@Test
	void gostMacOfOneBlockIsFollowedByAZeroBlock()
	{
		// GOST 28147-89 runs the MAC over at least two blocks: one block is taken with a block of zeros
		byte[] IV = new byte[8];
		byte[] Key = Bytes(32, 20);
		byte[] Block = Bytes(8, 21);
		// Padding Block with eight zero bytes must give the same MAC as Block alone.
		assertArrayEquals(SBGOST2814789.gost28147IMIT(IV, Key, Arrays.copyOf(Block, 16)), SBGOST2814789.gost28147IMIT(IV, Key, Block));
	}

	@Test
	void factoryRefusesUnknownAlgorithmsAndBadKeys()
	{
		// The factory returns null, rather than throwing, for an ID it does not know.
		assertNull(new TElBuiltInSymmetricCryptoFactory().CreateInstance(28692, TSBBuiltInSymmetricCryptoMode.cmCBC));
		// A 15-byte key matches no AES key size (16, 24 or 32 bytes), so SetKeyMaterial inside
		// Make throws.
		assertThrows(EElSymmetricCryptoError.class, () -> Make(28677, TSBBuiltInSymmetricCryptoMode.cmCBC, new byte[15], new byte[16]));
	}

	@Test
	void symmetricKeyLoadsFromAStreamThatGivesFewBytesAtATime() throws Exception
	{
		byte[] Key = Bytes(16, 22);
		byte[] IV = Bytes(16, 23);
		TElSymmetricKeyMaterial Saved = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
		// The saved material carries the algorithm ID, key and IV for Load to rebuild.
		Saved.SetAlgorithm(28677);
		Saved.SetKey(Key);
		Saved.SetIV(IV);
		java.io.ByteArrayOutputStream Out = new java.io.ByteArrayOutputStream();
		Saved.Save(Out);
		// as a network or buffered stream may, each read gives at most 5 bytes
		java.io.InputStream In = new java.io.ByteArrayInputStream(Out.toByteArray())
		{
			@Override
			public synchronized int read(byte[] B, int Off, int Len)
			{
				// Each read returns at most five bytes, so Load must keep reading until each field
				// is complete.
				return super.read(B, Off, Math.min(Len, 5));
			}
		};
		TElSymmetricKeyMaterial Loaded = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
		Loaded.Load(In, 0);
		assertArrayEquals(Key, Loaded.GetKeyValue());
		assertArrayEquals(IV, Loaded.GetIV());
	}
}
