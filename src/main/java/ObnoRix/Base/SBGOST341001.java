package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

/**
 * GOST R 34.10-2001 over a prime-field curve: key generation, signing and verification. The
 * digest enters as the little-endian integer that GOST R 34.11 produces; a signature is s
 * followed by r, each as long as N (RFC 4491).
 */
public final class SBGOST341001
{
	/**
	 * Generates a key pair: D in [1, N - 1] and Q = D * G. Buffers below the sizes needed are
	 * answered with those sizes and false.
	 */
	public static boolean Generate(byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, int Field, byte[][] D, int[] DSize, byte[][] Qx, int[] QxSize, byte[][] Qy, int[] QySize)
	{
		return SBECDSA.GenerateEx(A, B, X, Y, N, P, TElECDomainParameters.SB_EC_FLD_TYPE_FP, Field, D, DSize, Qx, QxSize, Qy, QySize);
	}

	static BigInteger DigestToInteger(byte[] Digest, BigInteger N)
	{
		byte[] Reversed = new byte[Digest.length];
		for (int i = 0; i < Digest.length; i++)
			Reversed[i] = Digest[Digest.length - 1 - i];
		BigInteger E = SBECCommon.ToBig(Reversed).mod(N);
		return (E.signum() == 0) ? BigInteger.ONE : E;
	}

	public static byte[] Sign(byte[] Digest, byte[] D, TElECDomainParameters DP)
	{
		BigInteger N = SBECCommon.ToBig(DP.FN);
		BigInteger E = DigestToInteger(Digest, N);
		BigInteger DV = SBECCommon.ToBig(D);
		ECPoint G = SBECCommon.BasePoint(DP);
		BigInteger R, S;
		do
		{
			BigInteger K = SBECCommon.RandomBelow(N);
			R = G.multiply(K).normalize().getAffineXCoord().toBigInteger().mod(N);
			S = R.multiply(DV).add(K.multiply(E)).mod(N);
		}
		while ((R.signum() == 0) || (S.signum() == 0));
		int NLen = (N.bitLength() + 7) >>> 3;
		byte[] Result = new byte[NLen << 1];
		System.arraycopy(SBECCommon.ToBytes(S, NLen), 0, Result, 0, NLen);
		System.arraycopy(SBECCommon.ToBytes(R, NLen), 0, Result, NLen, NLen);
		return Result;
	}

	public static boolean Verify(byte[] Digest, byte[] Signature, byte[] QX, byte[] QY, TElECDomainParameters DP)
	{
		BigInteger N = SBECCommon.ToBig(DP.FN);
		int NLen = (N.bitLength() + 7) >>> 3;
		if ((Signature == null) || (Signature.length != (NLen << 1)))
			return false;
		BigInteger S = SBECCommon.ToBig(SBUtils.CloneBuffer(Signature, 0, NLen));
		BigInteger R = SBECCommon.ToBig(SBUtils.CloneBuffer(Signature, NLen, NLen));
		if ((R.signum() == 0) || (S.signum() == 0) || (R.compareTo(N) >= 0) || (S.compareTo(N) >= 0))
			return false;
		BigInteger V = DigestToInteger(Digest, N).modInverse(N);
		BigInteger Z1 = S.multiply(V).mod(N);
		BigInteger Z2 = N.subtract(R).multiply(V).mod(N);
		ECPoint G = SBECCommon.BasePoint(DP);
		ECPoint Q = G.getCurve().createPoint(SBECCommon.ToBig(QX), SBECCommon.ToBig(QY));
		ECPoint C = G.multiply(Z1).add(Q.multiply(Z2)).normalize();
		if (C.isInfinity())
			return false;
		return C.getAffineXCoord().toBigInteger().mod(N).equals(R);
	}
}
