package ObnoRix.Base;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC (RFC 2104), handed on to the JDK's Mac.
 */
public final class SBHMAC
{
	private SBHMAC()
	{
	}

	/** HMAC-MD5 of the first Size bytes of Text under Key. */
	public static TMessageDigest128 HashMACMD5(byte[] Text, int Size, byte[] Key)
	{
		try
		{
			Mac M = Mac.getInstance("HmacMD5");
			// the JDK refuses an empty key; HMAC pads any key with zeros, so one zero byte is the same
			M.init(new SecretKeySpec((Key == null || Key.length == 0) ? new byte[1] : Key, "HmacMD5"));
			M.update(Text, 0, Size);
			return TMessageDigest128.FromBytes(M.doFinal(), 0);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElHashFunctionUnsupportedError(e.getMessage());
		}
	}
}
