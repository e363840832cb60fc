package ObnoRix.Base;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * GOST R 34.10-94 signer over the domain parameters P, Q and A (A^Q = 1 mod P): the secret key X
 * in [1, Q - 1] and the public key Y = A^X mod P. The data to sign is a GOST R 34.11 digest, taken
 * as a little-endian integer; the signature is s followed by r, 32 bytes each.
 */
public class TElGOSTSigner extends TElGOSTSignerBase
{
	private static final SecureRandom RANDOM = new SecureRandom();

	protected TLInt fP;
	protected TLInt fQ;
	protected TLInt fA;

	public TElGOSTSigner()
	{
		super();
		TLInt[] Ref = new TLInt[1];
		SBMath.LCreate(Ref);
		fP = Ref[0];
		SBMath.LCreate(Ref);
		fQ = Ref[0];
		SBMath.LCreate(Ref);
		fA = Ref[0];
		SBMath.LCreate(Ref);
		fSecretKey = Ref[0];
		SBMath.LCreate(Ref);
		fPublicKey = Ref[0];
	}

	/**
	 * Sets the domain parameters the keys belong to.
	 */
	public final void SetParams(TLInt P, TLInt Q, TLInt A)
	{
		SBMath.LCopy2(fP, P);
		SBMath.LCopy2(fQ, Q);
		SBMath.LCopy2(fA, A);
	}

	static BigInteger RandomBelow(BigInteger Q)
	{
		BigInteger K;
		do
		{
			K = new BigInteger(Q.bitLength(), RANDOM);
		}
		while ((K.signum() == 0) || (K.compareTo(Q) >= 0));
		return K;
	}

	/**
	 * Generates a key pair for the parameters P, Q and A: X[0] receives the secret key, Y[0] the
	 * public key.
	 */
	public static void Generate_Keys(Class<? extends TElGOSTSigner> cls, TLInt P, TLInt Q, TLInt A, TLInt[] X, TLInt[] Y)
	{
		BigInteger XV = RandomBelow(SBMath.ToBig(Q));
		if (X[0] == null)
			SBMath.LCreate(X);
		if (Y[0] == null)
			SBMath.LCreate(Y);
		SBMath.Store(X[0], XV);
		SBMath.Store(Y[0], SBMath.ToBig(A).modPow(XV, SBMath.ToBig(P)));
	}

	@Override
	public void Generate_Keys()
	{
		TLInt[] X = new TLInt[] { fSecretKey };
		TLInt[] Y = new TLInt[] { fPublicKey };
		Generate_Keys(TElGOSTSigner.class, fP, fQ, fA, X, Y);
		fSecretKey = X[0];
		fPublicKey = Y[0];
	}

	static BigInteger DigestToInteger(byte[] Data, BigInteger Q)
	{
		byte[] Reversed = new byte[Data.length];
		for (int i = 0; i < Data.length; i++)
			Reversed[i] = Data[Data.length - 1 - i];
		BigInteger H = new BigInteger(1, Reversed).mod(Q);
		return (H.signum() == 0) ? BigInteger.ONE : H;
	}

	@Override
	public byte[] Sign(byte[] Data)
	{
		BigInteger P = SBMath.ToBig(fP);
		BigInteger Q = SBMath.ToBig(fQ);
		BigInteger A = SBMath.ToBig(fA);
		BigInteger X = SBMath.ToBig(fSecretKey);
		BigInteger H = DigestToInteger(Data, Q);
		BigInteger R, S;
		do
		{
			BigInteger K = RandomBelow(Q);
			R = A.modPow(K, P).mod(Q);
			S = X.multiply(R).add(K.multiply(H)).mod(Q);
		}
		while ((R.signum() == 0) || (S.signum() == 0));
		byte[] Result = new byte[64];
		System.arraycopy(SBECCommon.ToBytes(S, 32), 0, Result, 0, 32);
		System.arraycopy(SBECCommon.ToBytes(R, 32), 0, Result, 32, 32);
		return Result;
	}

	@Override
	public boolean Verify(byte[] Data, byte[] Signature)
	{
		if ((Signature == null) || (Signature.length != 64))
			return false;
		BigInteger P = SBMath.ToBig(fP);
		BigInteger Q = SBMath.ToBig(fQ);
		BigInteger A = SBMath.ToBig(fA);
		BigInteger Y = SBMath.ToBig(fPublicKey);
		BigInteger S = new BigInteger(1, SBUtils.CloneBuffer(Signature, 0, 32));
		BigInteger R = new BigInteger(1, SBUtils.CloneBuffer(Signature, 32, 32));
		if ((R.signum() == 0) || (S.signum() == 0) || (R.compareTo(Q) >= 0) || (S.compareTo(Q) >= 0))
			return false;
		BigInteger V = DigestToInteger(Data, Q).modPow(Q.subtract(BigInteger.valueOf(2)), Q);
		BigInteger Z1 = S.multiply(V).mod(Q);
		BigInteger Z2 = Q.subtract(R).multiply(V).mod(Q);
		BigInteger U = A.modPow(Z1, P).multiply(Y.modPow(Z2, P)).mod(P).mod(Q);
		return U.equals(R);
	}
}
