package ObnoRix.Base;

import java.security.MessageDigest;

/**
 * MD5, handed on to the JDK's MessageDigest.
 */
public final class SBMD
{
	private SBMD()
	{
	}

	public static void InitializeMD5(TMD5Context Context)
	{
		Context.Digest = SBSHA.NewDigest("MD5");
	}

	public static void HashMD5(TMD5Context Context, byte[] Chunk, int Size)
	{
		Context.Digest.update(Chunk, 0, Size);
	}

	public static TMessageDigest128 FinalizeMD5(TMD5Context Context)
	{
		return TMessageDigest128.FromBytes(Context.Digest.digest(), 0);
	}

	/** MD5 of the first Size bytes of Buffer. */
	public static TMessageDigest128 HashMD5(byte[] Buffer, int Size)
	{
		MessageDigest D = SBSHA.NewDigest("MD5");
		D.update(Buffer, 0, Size);
		return TMessageDigest128.FromBytes(D.digest(), 0);
	}
}
