package ObnoRix.Base;

import java.security.MessageDigest;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A SHA-1 computation in progress (SBSHA.InitializeSHA1, HashSHA1, FinalizeSHA1).
 */
public class TSHA1Context extends FpcBaseRecordType
{
	public MessageDigest Digest;
}
