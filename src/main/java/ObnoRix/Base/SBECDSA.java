package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

/**
 * ECDSA (ANSI X9.62, SEC 1) over the curve given by its parameters: key generation, signing and
 * verification. The hash is truncated to the bit length of N.
 */
public final class SBECDSA
{
	static TElECDomainParameters Domain(byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, int FieldType, int Field)
	{
		TElECDomainParameters DP = new TElECDomainParameters();
		DP.FA = A;
		DP.FB = B;
		DP.FX = X;
		DP.FY = Y;
		DP.FN = N;
		DP.FP = P;
		DP.FFieldType = FieldType;
		DP.FField = Field;
		return DP;
	}

	/**
	 * Generates a key pair: D in [1, N - 1] and Q = D * G. Buffers below the sizes needed (the
	 * length of N for D, of a field element for Qx and Qy) are answered with those sizes and false.
	 */
	public static boolean GenerateEx(byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, int FieldType, int Field, byte[][] D, int[] DSize, byte[][] Qx, int[] QxSize, byte[][] Qy, int[] QySize)
	{
		TElECDomainParameters DP = Domain(A, B, X, Y, N, P, FieldType, Field);
		int NLen = SBCryptoProvBuiltInPKI.TrimParam(N).length;
		int Len = SBECCommon.FieldLength(DP);
		if ((DSize[0] < NLen) || (QxSize[0] < Len) || (QySize[0] < Len))
		{
			DSize[0] = NLen;
			QxSize[0] = Len;
			QySize[0] = Len;
			return false;
		}
		BigInteger NV = SBECCommon.ToBig(N);
		BigInteger DV = SBECCommon.RandomBelow(NV);
		ECPoint Q = SBECCommon.BasePoint(DP).multiply(DV).normalize();
		D[0] = SBECCommon.ToBytes(DV, NLen);
		Qx[0] = SBECCommon.ToBytes(Q.getAffineXCoord().toBigInteger(), Len);
		Qy[0] = SBECCommon.ToBytes(Q.getAffineYCoord().toBigInteger(), Len);
		DSize[0] = NLen;
		QxSize[0] = Len;
		QySize[0] = Len;
		return true;
	}

	/**
	 * The leftmost bits of the hash, as many as N has.
	 */
	static BigInteger HashToInteger(byte[] Hash, BigInteger N)
	{
		BigInteger E = SBECCommon.ToBig(Hash);
		int Excess = (Hash.length << 3) - N.bitLength();
		if (Excess > 0)
			E = E.shiftRight(Excess);
		return E;
	}

	/**
	 * Signs Hash with the secret D; R[0] and S[0] receive r and s, each as long as N.
	 */
	public static void Sign(byte[] Hash, byte[] D, TElECDomainParameters DP, byte[][] R, byte[][] S)
	{
		BigInteger N = SBECCommon.ToBig(DP.FN);
		BigInteger E = HashToInteger(Hash, N);
		BigInteger DV = SBECCommon.ToBig(D);
		ECPoint G = SBECCommon.BasePoint(DP);
		BigInteger RV, SV;
		do
		{
			BigInteger K = SBECCommon.RandomBelow(N);
			RV = G.multiply(K).normalize().getAffineXCoord().toBigInteger().mod(N);
			SV = K.modInverse(N).multiply(E.add(DV.multiply(RV))).mod(N);
		}
		while ((RV.signum() == 0) || (SV.signum() == 0));
		int NLen = (N.bitLength() + 7) >>> 3;
		R[0] = SBECCommon.ToBytes(RV, NLen);
		S[0] = SBECCommon.ToBytes(SV, NLen);
	}

	/**
	 * Whether (R, S) is a signature of Hash by the public key (QX, QY).
	 */
	public static boolean Verify(byte[] Hash, byte[] QX, byte[] QY, TElECDomainParameters DP, byte[] R, byte[] S)
	{
		BigInteger N = SBECCommon.ToBig(DP.FN);
		BigInteger RV = SBECCommon.ToBig(R);
		BigInteger SV = SBECCommon.ToBig(S);
		if ((RV.signum() == 0) || (SV.signum() == 0) || (RV.compareTo(N) >= 0) || (SV.compareTo(N) >= 0))
			return false;
		BigInteger E = HashToInteger(Hash, N);
		BigInteger W = SV.modInverse(N);
		ECPoint G = SBECCommon.BasePoint(DP);
		ECPoint Q = G.getCurve().createPoint(SBECCommon.ToBig(QX), SBECCommon.ToBig(QY));
		ECPoint Point = G.multiply(E.multiply(W).mod(N)).add(Q.multiply(RV.multiply(W).mod(N))).normalize();
		if (Point.isInfinity())
			return false;
		return Point.getAffineXCoord().toBigInteger().mod(N).equals(RV);
	}
}
