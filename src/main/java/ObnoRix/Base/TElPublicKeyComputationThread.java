/*
 * Runs the costly precomputation of one public-key computation token on its own thread. Execute
 * chooses the work by the token's type and writes random exponents, derived values or freshly
 * generated keys into the token's fields. It reads FElgG, FElgY and FBits, so the owner must fill
 * these before the thread runs. Any exception leaves FFinished false, and so does a terminated
 * thread even when the work completed. The token's OnThreadTerminate is called in every case.
 */
package ObnoRix.Base;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Runs the precomputation of one public-key computation token off the caller's thread and leaves
 * the results in the token's slots, where the async calculator's End methods read them. At the end
 * it reports to the token, with FFinished telling whether the computation completed.
 */
public class TElPublicKeyComputationThread extends TElThread
{
	/**
	 * One generator is shared by all threads of this class; SecureRandom is thread-safe.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	protected TElPublicKeyComputationToken FToken;
	/**
	 * The generator G (and for Elgamal encryption the public value Y) of the signing and
	 * encryption tokens; the number of bits of the generation tokens.
	 */
	TLInt FElgG;
	TLInt FElgY;
	int FBits;
	boolean FFinished;

	public TElPublicKeyComputationThread(TElPublicKeyComputationToken Token)
	{
		super(true);
		FToken = Token;
		// LCreate returns its new value through the one-slot array, which is then reused for the
		// second value.
		TLInt[] Ref = new TLInt[1];
		SBMath.LCreate(Ref);
		FElgG = Ref[0];
		SBMath.LCreate(Ref);
		FElgY = Ref[0];
		FFinished = false;
	}

	/**
	 * A random number in [1, Limit - 1].
	 */
	protected static BigInteger RandomBelow(BigInteger Limit)
	{
		// Rejection sampling: draws of bitLength bits lie in [0, 2^bits), and 0 and values at or
		// above Limit are redrawn. For example, Limit 10 gives 4-bit draws 0..15, of which 1..9
		// are kept. Limit must be at least 2, or no draw can ever qualify.
		BigInteger K;
		do
		{
			K = new BigInteger(Limit.bitLength(), RANDOM);
		}
		while ((K.signum() == 0) || (K.compareTo(Limit) >= 0));
		return K;
	}

	@Override
	protected void Execute()
	{
		FFinished = false;
		try
		{
			TElPublicKeyComputationToken T = FToken;
			switch (T.TElPublicKeyComputationToken$TokenType$public$getter$36())
			{
				case ttElgamalEncrypt:
				{
					BigInteger P = SBMath.ToBig(T.FElgP);
					// K lies in [1, P-2]; A = G^K mod P and T1 = Y^K mod P are both stored in the
					// token.
					BigInteger K = RandomBelow(P.subtract(BigInteger.ONE));
					SBMath.Store(T.FElgA, SBMath.ToBig(FElgG).modPow(K, P));
					SBMath.Store(T.FElgT1, SBMath.ToBig(FElgY).modPow(K, P));
					break;
				}
				case ttElgamalSign:
				{
					BigInteger P = SBMath.ToBig(T.FElgP);
					BigInteger P1 = P.subtract(BigInteger.ONE);
					BigInteger K;
					// K must be coprime with P-1, otherwise modInverse below would throw.
					do
						K = RandomBelow(P1);
					while (!K.gcd(P1).equals(BigInteger.ONE));
					SBMath.Store(T.FElgA, SBMath.ToBig(FElgG).modPow(K, P));
					// P-1 is stored because it is the modulus in which K's inverse was taken.
					SBMath.Store(T.FElgT2, P1);
					SBMath.Store(T.FElgKInv, K.modInverse(P1));
					break;
				}
				case ttDSASign:
				{
					BigInteger P = SBMath.ToBig(T.FDSAP);
					BigInteger Q = SBMath.ToBig(T.FDSAQ);
					// K lies in [1, Q-1] and is stored together with R = (G^K mod P) mod Q.
					BigInteger K = RandomBelow(Q);
					SBMath.Store(T.FDSAK, K);
					SBMath.Store(T.FDSAR, SBMath.ToBig(FElgG).modPow(K, P).mod(Q));
					break;
				}
				case ttPrimeGeneration:
					// probablePrime throws for FBits below 2; the catch then leaves FFinished
					// false.
					SBMath.Store(T.FPrime, BigInteger.probablePrime(FBits, RANDOM));
					break;
				case ttDSAGeneration:
					GenerateDSA(T);
					break;
				case ttRSAGeneration:
					GenerateRSA(T);
					break;
				case ttElgamalGeneration:
					if (!SBElgamal.Generate(FBits, T.FElgP, T.FElgT1, T.FElgT2, T.FElgT3, new TSBMathProgressFunc(), null))
						throw new EElPublicKeyAsyncCalculatorError("Key generation failed");
					break;
			}
			// A thread that was terminated reports unfinished even though the switch ran to its
			// end.
			FFinished = !TElThread$Terminated$public$getter$39();
		}
		catch (Throwable e)
		{
			FFinished = false;
		}
		finally
		{
			// Runs after success and after failure alike, so the token always learns that the
			// thread is done.
			FToken.OnThreadTerminate(this);
		}
	}

	protected final void GenerateDSA(TElPublicKeyComputationToken T)
	{
		// Six outputs in the order P, Q, G, Y, X and key blob, each a one-slot buffer V[i] with
		// its size S[i]. The first Generate call runs on empty buffers and its result is ignored;
		// only the sizes it leaves in S are used to allocate the buffers for the second call.
		byte[][][] V = new byte[6][][];
		int[][] S = new int[6][];
		for (int i = 0; i < 6; i++)
		{
			V[i] = new byte[][] { new byte[0] };
			S[i] = new int[] { 0 };
		}
		SBDSA.Generate(FBits, V[0], S[0], V[1], S[1], V[2], S[2], V[3], S[3], V[4], S[4], V[5], S[5], new TSBMathProgressFunc(), null);
		for (int i = 0; i < 6; i++)
			V[i][0] = new byte[S[i][0]];
		if (!SBDSA.Generate(FBits, V[0], S[0], V[1], S[1], V[2], S[2], V[3], S[3], V[4], S[4], V[5], S[5], new TSBMathProgressFunc(), null))
			throw new EElPublicKeyAsyncCalculatorError("Key generation failed");
		SBMath.FromBytes(T.FDSAP, SBUtils.CloneBuffer(V[0][0], 0, S[0][0]));
		SBMath.FromBytes(T.FDSAQ, SBUtils.CloneBuffer(V[1][0], 0, S[1][0]));
		SBMath.FromBytes(T.FDSAG, SBUtils.CloneBuffer(V[2][0], 0, S[2][0]));
		SBMath.FromBytes(T.FDSAY, SBUtils.CloneBuffer(V[3][0], 0, S[3][0]));
		SBMath.FromBytes(T.FDSAX, SBUtils.CloneBuffer(V[4][0], 0, S[4][0]));
		// Each value is trimmed to the size the second call reported.
		T.FKeyBlob = SBUtils.CloneBuffer(V[5][0], 0, S[5][0]);
	}

	protected final void GenerateRSA(TElPublicKeyComputationToken T)
	{
		byte[][] M = new byte[][] { new byte[0] };
		byte[][] E = new byte[][] { new byte[0] };
		byte[][] D = new byte[][] { new byte[0] };
		byte[][] Blob = new byte[][] { new byte[0] };
		int[] MSize = new int[] { 0 };
		int[] ESize = new int[] { 0 };
		int[] DSize = new int[] { 0 };
		int[] BlobSize = new int[] { 0 };
		// Same two-call pattern: the first call only supplies the buffer sizes.
		SBRSA.Generate(FBits, M, MSize, E, ESize, D, DSize, Blob, BlobSize, new TSBMathProgressFunc(), null);
		M[0] = new byte[MSize[0]];
		E[0] = new byte[ESize[0]];
		D[0] = new byte[DSize[0]];
		Blob[0] = new byte[BlobSize[0]];
		if (!SBRSA.Generate(FBits, M, MSize, E, ESize, D, DSize, Blob, BlobSize, new TSBMathProgressFunc(), null))
			throw new EElPublicKeyAsyncCalculatorError("Key generation failed");
		byte[] KeyBlob = SBUtils.CloneBuffer(Blob[0], 0, BlobSize[0]);
		// the blob holds every value of the key: modulus, exponents, primes and CRT values
		byte[][][] V = new byte[8][][];
		int[][] S = new int[8][];
		for (int i = 0; i < 8; i++)
		{
			V[i] = new byte[][] { new byte[0] };
			S[i] = new int[] { 0 };
		}
		// Decoded twice on the same pattern, with the outputs in the order stored below: modulus,
		// public exponent, private exponent, both primes, both CRT exponents, coefficient.
		SBRSA.DecodePrivateKey(KeyBlob, V[0], S[0], V[1], S[1], V[2], S[2], V[3], S[3], V[4], S[4], V[5], S[5], V[6], S[6], V[7], S[7]);
		for (int i = 0; i < 8; i++)
			V[i][0] = new byte[S[i][0]];
		if (!SBRSA.DecodePrivateKey(KeyBlob, V[0], S[0], V[1], S[1], V[2], S[2], V[3], S[3], V[4], S[4], V[5], S[5], V[6], S[6], V[7], S[7]))
			throw new EElPublicKeyAsyncCalculatorError("Key generation failed");
		SBMath.FromBytes(T.FRSAM, SBUtils.CloneBuffer(V[0][0], 0, S[0][0]));
		SBMath.FromBytes(T.FRSAPubExp, SBUtils.CloneBuffer(V[1][0], 0, S[1][0]));
		SBMath.FromBytes(T.FRSAPrivExp, SBUtils.CloneBuffer(V[2][0], 0, S[2][0]));
		SBMath.FromBytes(T.FRSAPrime1, SBUtils.CloneBuffer(V[3][0], 0, S[3][0]));
		SBMath.FromBytes(T.FRSAPrime2, SBUtils.CloneBuffer(V[4][0], 0, S[4][0]));
		SBMath.FromBytes(T.FRSAExp1, SBUtils.CloneBuffer(V[5][0], 0, S[5][0]));
		SBMath.FromBytes(T.FRSAExp2, SBUtils.CloneBuffer(V[6][0], 0, S[6][0]));
		SBMath.FromBytes(T.FRSACoeff, SBUtils.CloneBuffer(V[7][0], 0, S[7][0]));
		// The trimmed blob is stored last, after every numeric field has been filled.
		T.FKeyBlob = KeyBlob;
	}
}
