package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The algorithms an SSH2 key exchange agreed on (indices into the SBSSHConstants tables; the key
 * exchange index starts at 1), the hash algorithm of the exchange, the cipher block sizes, the
 * MAC keys of both directions and the session identifier.
 */
public class TSSH2Params extends FpcBaseRecordType
{
	public int KexAlgorithm;
	public int ServerHostKeyAlgorithm;
	public int EncryptionAlgorithmCS;
	public int EncryptionAlgorithmSC;
	public int MacAlgorithmCS;
	public int MacAlgorithmSC;
	public int CompAlgorithmCS;
	public int CompAlgorithmSC;
	public int HashAlgorithm;
	public int EncCSBlockSize;
	public int EncSCBlockSize;
	public byte[] MacKeyCS = new byte[0];
	public byte[] MacKeySC = new byte[0];
	public byte[] SessionID = new byte[0];

	/**
	 * Copies this record into Dest, the byte arrays as copies of their own.
	 */
	public final void fpcDeepCopy(TSSH2Params Dest)
	{
		Dest.KexAlgorithm = KexAlgorithm;
		Dest.ServerHostKeyAlgorithm = ServerHostKeyAlgorithm;
		Dest.EncryptionAlgorithmCS = EncryptionAlgorithmCS;
		Dest.EncryptionAlgorithmSC = EncryptionAlgorithmSC;
		Dest.MacAlgorithmCS = MacAlgorithmCS;
		Dest.MacAlgorithmSC = MacAlgorithmSC;
		Dest.CompAlgorithmCS = CompAlgorithmCS;
		Dest.CompAlgorithmSC = CompAlgorithmSC;
		Dest.HashAlgorithm = HashAlgorithm;
		Dest.EncCSBlockSize = EncCSBlockSize;
		Dest.EncSCBlockSize = EncSCBlockSize;
		Dest.MacKeyCS = MacKeyCS == null ? null : MacKeyCS.clone();
		Dest.MacKeySC = MacKeySC == null ? null : MacKeySC.clone();
		Dest.SessionID = SessionID == null ? null : SessionID.clone();
	}
}
