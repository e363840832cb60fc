package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Shared part of the GOST ciphers: the expanded substitution tables.
 */
public class TElGOSTBase extends TObject
{
	/**
	 * Expands a substitution block: SBoxes holds 128 values, the 16 entries of each of the eight
	 * 4-bit S-boxes in turn, the first box acting on the lowest nibble. The result is four tables
	 * of 256 entries, one per byte of the round input, with the S-boxes of that byte's two nibbles
	 * applied, placed at the byte's position and rotated left by 11 bits as the round does.
	 */
	public static int[] MakeSubstBlock(Class<? extends TElGOSTBase> cls, String SBoxes)
	{
		if (SBoxes == null || SBoxes.length() != 128)
			throw new EElSymmetricCryptoError("Invalid substitution block");
		int[] Tables = new int[4 * 256];
		for (int Byte = 0; Byte < 4; Byte++)
			for (int x = 0; x < 256; x++)
			{
				int Low = SBoxes.charAt((2 * Byte) * 16 + (x & 15)) & 15;
				int High = SBoxes.charAt((2 * Byte + 1) * 16 + (x >>> 4)) & 15;
				Tables[Byte * 256 + x] = Integer.rotateLeft(((High << 4) | Low) << (8 * Byte), 11);
			}
		return Tables;
	}
}
