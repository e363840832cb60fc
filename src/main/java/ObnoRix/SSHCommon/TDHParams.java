package ObnoRix.SSHCommon;

import ObnoRix.Base.TLInt;
import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The Diffie-Hellman values of a key exchange: the group (P, G, Q), the own secret X and public
 * value E, and the shared secret K.
 */
public class TDHParams extends FpcBaseRecordType
{
	public TLInt P;
	public TLInt G;
	public TLInt Q;
	public TLInt X;
	public TLInt E;
	public TLInt K;
}
