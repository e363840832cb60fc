package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The values of a PKCS#1 RSA private key: modulus N, public exponent E, private exponent D,
 * primes P and Q, CRT exponents DP and DQ and coefficient QInv, each big-endian.
 */
public class TElRSADecodedPrivateKey extends TObject
{
	public byte[] N = new byte[0];
	public byte[] E = new byte[0];
	public byte[] D = new byte[0];
	public byte[] P = new byte[0];
	public byte[] Q = new byte[0];
	public byte[] DP = new byte[0];
	public byte[] DQ = new byte[0];
	public byte[] QInv = new byte[0];
}
