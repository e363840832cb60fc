package ObnoRix.Base;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve helpers over TElECDomainParameters: the curve and base point, the conversion of
 * points to and from their octet strings (SEC 1: 04 X Y uncompressed, 02/03 X compressed, 06/07
 * X Y hybrid), and key validation. The point arithmetic is the Bouncy Castle library's.
 */
public final class SBECCommon
{
	static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The big-endian bytes of Value, left-padded with zeros to Len bytes.
	 */
	static byte[] ToBytes(BigInteger Value, int Len)
	{
		byte[] Bytes = Value.toByteArray();
		int Start = 0;
		while ((Start < Bytes.length - 1) && (Bytes[Start] == 0) && (Bytes.length - Start > Len))
			Start++;
		int Count = Bytes.length - Start;
		byte[] Result = new byte[Math.max(Len, Count)];
		System.arraycopy(Bytes, Start, Result, Result.length - Count, Count);
		return Result;
	}

	static BigInteger ToBig(byte[] Value)
	{
		return new BigInteger(1, (Value != null) ? Value : new byte[0]);
	}

	/**
	 * The curve of the domain parameters: a prime-field curve, or a binary-field one whose
	 * reduction polynomial is given by M and K1 to K3 (or by the bits of P when M is 0).
	 */
	static ECCurve CreateCurve(TElECDomainParameters DP)
	{
		BigInteger A = ToBig(DP.FA);
		BigInteger B = ToBig(DP.FB);
		BigInteger N = (DP.FN.length > 0) ? ToBig(DP.FN) : null;
		BigInteger H = BigInteger.valueOf(DP.FH > 0 ? DP.FH : 1);
		if (DP.FFieldType == TElECDomainParameters.SB_EC_FLD_TYPE_F2MP)
		{
			int M = DP.FM;
			int K1 = DP.FK1, K2 = DP.FK2, K3 = DP.FK3;
			if (M == 0)
			{
				BigInteger Poly = ToBig(DP.FP);
				M = Poly.bitLength() - 1;
				int[] K = new int[3];
				int Count = 0;
				for (int i = M - 1; i > 0; i--)
					if (Poly.testBit(i) && (Count < 3))
						K[Count++] = i;
				if (Count == 1)
					K1 = K[0];
				else
				{
					K3 = K[0];
					K2 = K[1];
					K1 = K[2];
				}
			}
			return new ECCurve.F2m(M, K1, K2, K3, A, B, N, H);
		}
		return new ECCurve.Fp(ToBig(DP.FP), A, B, N, H);
	}

	static ECPoint BasePoint(TElECDomainParameters DP)
	{
		return CreateCurve(DP).createPoint(ToBig(DP.FX), ToBig(DP.FY));
	}

	static int FieldLength(TElECDomainParameters DP)
	{
		return (DP.GetFieldBits() + 7) >>> 3;
	}

	/**
	 * A random number in [1, N - 1].
	 */
	static BigInteger RandomBelow(BigInteger N)
	{
		BigInteger K;
		do
		{
			K = new BigInteger(N.bitLength(), RANDOM);
		}
		while ((K.signum() == 0) || (K.compareTo(N) >= 0));
		return K;
	}

	/**
	 * Decodes an encoded point into its coordinates, each as long as a field element. When X or Y
	 * is too small both sizes are set to that length and false is returned; an encoding that is no
	 * point of the curve gives false with both sizes 0.
	 */
	public static boolean BufferToPoint(byte[] Buffer, TElECDomainParameters DP, byte[][] X, int[] XSize, byte[][] Y, int[] YSize)
	{
		ECPoint Point;
		try
		{
			byte[] Encoded = SBUtils.CloneArray(Buffer);
			// hybrid encodings carry the parity of the compressed one as well
			if ((Encoded.length > 0) && ((Encoded[0] == 6) || (Encoded[0] == 7)))
				Encoded[0] = 4;
			Point = CreateCurve(DP).decodePoint(Encoded).normalize();
			if (Point.isInfinity())
				throw new IllegalArgumentException("Point at infinity");
		}
		catch (RuntimeException e)
		{
			XSize[0] = 0;
			YSize[0] = 0;
			return false;
		}
		int Len = FieldLength(DP);
		if ((XSize[0] < Len) || (YSize[0] < Len))
		{
			XSize[0] = Len;
			YSize[0] = Len;
			return false;
		}
		X[0] = ToBytes(Point.getAffineXCoord().toBigInteger(), Len);
		Y[0] = ToBytes(Point.getAffineYCoord().toBigInteger(), Len);
		XSize[0] = Len;
		YSize[0] = Len;
		return true;
	}

	/**
	 * Encodes the point (X, Y): compressed, hybrid or uncompressed. A Size below the encoding's
	 * length is answered with that length and false.
	 */
	public static boolean PointToBuffer(byte[] X, byte[] Y, TElECDomainParameters DP, byte[][] Buffer, int[] Size, boolean Compress, boolean Hybrid)
	{
		ECPoint Point = CreateCurve(DP).createPoint(ToBig(X), ToBig(Y));
		byte[] Encoded = Point.getEncoded(Compress && !Hybrid);
		if (Hybrid)
			Encoded[0] = (byte) (Point.getEncoded(true)[0] == 3 ? 7 : 6);
		if (Size[0] < Encoded.length)
		{
			Size[0] = Encoded.length;
			return false;
		}
		Buffer[0] = Encoded;
		Size[0] = Encoded.length;
		return true;
	}

	/**
	 * Whether Q = (QX, QY) is a point of the curve in the subgroup of the base point and, when D is
	 * given, Q = D * G with D in [1, N - 1].
	 */
	public static boolean ValidateKey(TElECDomainParameters DP, byte[] D, byte[] QX, byte[] QY)
	{
		try
		{
			BigInteger N = ToBig(DP.FN);
			ECPoint Q = CreateCurve(DP).createPoint(ToBig(QX), ToBig(QY));
			if (!Q.isValid() || Q.isInfinity() || !Q.multiply(N).isInfinity())
				return false;
			if ((D != null) && (D.length > 0))
			{
				BigInteger DV = ToBig(D);
				if ((DV.signum() == 0) || (DV.compareTo(N) >= 0))
					return false;
				return BasePoint(DP).multiply(DV).normalize().equals(Q.normalize());
			}
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}
}
