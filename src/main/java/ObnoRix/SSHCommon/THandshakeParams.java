package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The parts of an SSH2 key exchange that go into the exchange hash, kept as they were sent or
 * received: the version strings, both KEXINIT payloads, the host key, the group exchange request
 * (Min, N, Max) and group (P, G), and the public values E and F.
 */
public class THandshakeParams extends FpcBaseRecordType
{
	public byte[] ClientVersionString = new byte[0];
	public byte[] ServerVersionString = new byte[0];
	public byte[] ClientKexInit = new byte[0];
	public byte[] ServerKexInit = new byte[0];
	public byte[] PubHostKey = new byte[0];
	public byte[] Min = new byte[0];
	public byte[] N = new byte[0];
	public byte[] Max = new byte[0];
	public byte[] P = new byte[0];
	public byte[] G = new byte[0];
	public byte[] E = new byte[0];
	public byte[] F = new byte[0];
}
