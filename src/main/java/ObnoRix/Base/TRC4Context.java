package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * State of the RC4 stream cipher: the 256-byte permutation and the two indices.
 */
public class TRC4Context extends FpcBaseRecordType
{
	public int[] S = new int[256];
	public int I;
	public int J;

	public void fpcDeepCopy(TRC4Context Dest)
	{
		System.arraycopy(S, 0, Dest.S, 0, 256);
		Dest.I = I;
		Dest.J = J;
	}
}
