package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The SSH1 session: the chosen cipher and authentication (SSH1 numbers), the 32-byte session key
 * and the 16-byte session identifier.
 */
public class TSSH1Params extends FpcBaseRecordType
{
	public int Cipher;
	public int Auth;
	public byte[] SessionKey = new byte[32];
	public byte[] SessionID = new byte[16];
}
