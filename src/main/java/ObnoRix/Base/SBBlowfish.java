/*
 * Packs the two halves into an 8-byte block, runs it through a JDK ECB cipher with no padding, and
 * unpacks the result. Initialize must fill the context's Encryptor and Decryptor before either
 * block method runs, and each block call changes only L[0] and R[0].
 */
package ObnoRix.Base;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish on two big-endian 32-bit halves (L, R) of a block, handed on to the JDK's Blowfish.
 */
public final class SBBlowfish
{
	private SBBlowfish()
	{
	}

	/** Keys the context for both directions; Key is 4 to 56 bytes. */
	public static void Initialize(TSBBlowfishContext Context, byte[] Key)
	{
		// A rejected key length and a missing transformation both end up here as
		// EElSymmetricCryptoError, and the cause is dropped.
		try
		{
			SecretKeySpec Spec = new SecretKeySpec(Key, "Blowfish");
			Context.Encryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
			Context.Encryptor.init(Cipher.ENCRYPT_MODE, Spec);
			Context.Decryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
			Context.Decryptor.init(Cipher.DECRYPT_MODE, Spec);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSymmetricCryptoError("Invalid key material");
		}
	}

	private static void Transform(Cipher C, int[] L, int[] R)
	{
		// L fills bytes 0 to 3 and R fills bytes 4 to 7, high byte first: L[0] = 0x01020304 gives
		// 01 02 03 04.
		byte[] Block = new byte[8];
		for (int i = 0; i < 4; i++)
		{
			Block[i] = (byte) (L[0] >>> (24 - 8 * i));
			Block[4 + i] = (byte) (R[0] >>> (24 - 8 * i));
		}
		try
		{
			C.update(Block, 0, 8, Block, 0);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSymmetricCryptoError(e.getMessage());
		}
		int NewL = 0;
		int NewR = 0;
		for (int i = 0; i < 4; i++)
		{
			NewL = (NewL << 8) | (Block[i] & 0xFF);
			NewR = (NewR << 8) | (Block[4 + i] & 0xFF);
		}
		L[0] = NewL;
		R[0] = NewR;
	}

	public static void EncryptBlock(TSBBlowfishContext Context, int[] L, int[] R)
	{
		Transform(Context.Encryptor, L, R);
	}

	public static void DecryptBlock(TSBBlowfishContext Context, int[] L, int[] R)
	{
		Transform(Context.Decryptor, L, R);
	}
}
