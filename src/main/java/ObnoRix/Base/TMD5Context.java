package ObnoRix.Base;

import java.security.MessageDigest;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An MD5 computation in progress (SBMD.InitializeMD5, HashMD5, FinalizeMD5).
 */
public class TMD5Context extends FpcBaseRecordType
{
	public MessageDigest Digest;
}
