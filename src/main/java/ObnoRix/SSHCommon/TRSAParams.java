package ObnoRix.SSHCommon;

import ObnoRix.Base.TLInt;
import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An RSA public key as big integers, as SSH1 sends the server and host keys.
 */
public class TRSAParams extends FpcBaseRecordType
{
	public TLInt Modulus;
	public TLInt PublicExponent;
}
