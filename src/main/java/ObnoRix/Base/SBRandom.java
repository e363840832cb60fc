package ObnoRix.Base;

import java.security.SecureRandom;

/**
 * Random numbers for keys, nonces and padding, from the JDK's SecureRandom.
 */
public final class SBRandom
{
	private SBRandom()
	{
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Adds the current time to the generator's seed (it is seeded from the system already). */
	public static void SBRndSeedTime()
	{
		RANDOM.setSeed(System.nanoTime());
	}

	/** A random number from 0 to Max - 1 (0 when Max is not positive). */
	public static int SBRndGenerate(int Max)
	{
		return (Max > 0) ? RANDOM.nextInt(Max) : 0;
	}

	/** Fills Count bytes of Buffer from StartIndex with random bytes. */
	public static void SBRndGenerate(byte[] Buffer, int StartIndex, int Count)
	{
		byte[] Random = new byte[Count];
		RANDOM.nextBytes(Random);
		System.arraycopy(Random, 0, Buffer, StartIndex, Count);
	}

	public static void SBRndGenerate(byte[] Buffer, int Count)
	{
		SBRndGenerate(Buffer, 0, Count);
	}

	/** Sets Value to a random number of Bytes bytes. */
	public static void SBRndGenerateLInt(TLInt Value, int Bytes)
	{
		byte[] Random = new byte[Math.max(Bytes, 0)];
		RANDOM.nextBytes(Random);
		SBMath.FromBytes(Value, Random);
	}
}
