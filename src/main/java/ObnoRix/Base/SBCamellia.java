package ObnoRix.Base;

import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Camellia (RFC 3713), handed on to Bouncy Castle's CamelliaEngine. The block is four words read
 * little-endian from the block bytes.
 */
public final class SBCamellia
{
	private SBCamellia()
	{
	}

	public static void ExpandKeyForEncryption(byte[] Key, TSBCamelliaExpandedKey ExpandedKey)
	{
		ExpandedKey.Engine = new CamelliaEngine();
		ExpandedKey.Engine.init(true, new KeyParameter(Key));
	}

	public static void ExpandKeyForDecryption(byte[] Key, TSBCamelliaExpandedKey ExpandedKey)
	{
		ExpandedKey.Engine = new CamelliaEngine();
		ExpandedKey.Engine.init(false, new KeyParameter(Key));
	}

	/**
	 * Runs the block through the schedule in ExpandedKey, which encrypts or decrypts by the way it
	 * was expanded. LongKey (a 24- or 32-byte key) is already known to the schedule.
	 */
	public static void EncryptBlock(int[] B0, int[] B1, int[] B2, int[] B3, TSBCamelliaExpandedKey ExpandedKey, boolean LongKey)
	{
		byte[] Block = new byte[16];
		TElBuiltInSymmetricCrypto.PutWordLE(B0[0], Block, 0);
		TElBuiltInSymmetricCrypto.PutWordLE(B1[0], Block, 4);
		TElBuiltInSymmetricCrypto.PutWordLE(B2[0], Block, 8);
		TElBuiltInSymmetricCrypto.PutWordLE(B3[0], Block, 12);
		ExpandedKey.Engine.processBlock(Block, 0, Block, 0);
		B0[0] = TElBuiltInSymmetricCrypto.GetWordLE(Block, 0);
		B1[0] = TElBuiltInSymmetricCrypto.GetWordLE(Block, 4);
		B2[0] = TElBuiltInSymmetricCrypto.GetWordLE(Block, 8);
		B3[0] = TElBuiltInSymmetricCrypto.GetWordLE(Block, 12);
	}
}
