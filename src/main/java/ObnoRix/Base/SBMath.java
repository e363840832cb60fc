package ObnoRix.Base;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.freepascal.rtl.TObject;

/**
 * Big-number arithmetic on TLInt, handed on to java.math.BigInteger. A result goes into the
 * TLInt already in the result slot (a fresh one when the slot is empty), so a caller keeping
 * another reference to that TLInt sees the result as well.
 */
public final class SBMath
{
	private SBMath()
	{
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Certainty of the probabilistic prime tests: the chance of a composite passing is below 2^-100. */
	private static final int PRIME_CERTAINTY = 100;

	// ---- conversions ----

	static BigInteger ToBig(TLInt A)
	{
		int Len = Math.max(A.Length, 0);
		byte[] Bytes = new byte[Len * 4 + 1];
		for (int i = 0; i < Len; i++)
		{
			int D = A.Digits[i];
			int P = Bytes.length - 1 - i * 4;
			Bytes[P] = (byte) D;
			Bytes[P - 1] = (byte) (D >>> 8);
			Bytes[P - 2] = (byte) (D >>> 16);
			Bytes[P - 3] = (byte) (D >>> 24);
		}
		return new BigInteger(Bytes);
	}

	/** Stores the absolute value of V in A: the shortest length, at least one digit. */
	static void Store(TLInt A, BigInteger V)
	{
		V = V.abs();
		int Words = Math.max((V.bitLength() + 31) >>> 5, 1);
		if (Words > TLInt.MAXDIGIT)
			throw new EElMathException("Number too large");
		int OldLength = A.Length;
		for (int i = 0; i < Words; i++)
			A.Digits[i] = V.shiftRight(i * 32).intValue();
		if (OldLength > Words)
			Arrays.fill(A.Digits, Words, Math.min(OldLength, TLInt.MAXDIGIT), 0);
		A.Length = Words;
	}

	private static TLInt Target(TLInt[] Slot)
	{
		if (Slot[0] == null)
			Slot[0] = new TLInt();
		return Slot[0];
	}

	private static void Store(TLInt[] Slot, BigInteger V)
	{
		Store(Target(Slot), V);
	}

	/** Sets A to the big-endian unsigned number in Bytes. */
	static void FromBytes(TLInt A, byte[] Bytes)
	{
		Store(A, new BigInteger(1, Bytes));
	}

	// ---- creation ----

	/** A new number, of value 1. */
	public static void LCreate(TLInt[] A)
	{
		TLInt V = new TLInt();
		V.Length = 1;
		V.Digits[0] = 1;
		A[0] = V;
	}

	public static void LDestroy(TLInt[] A)
	{
		A[0] = null;
	}

	/** Sets A to the hexadecimal number in Hex. */
	public static void LInit(TLInt[] A, String Hex)
	{
		Store(A, Hex.trim().isEmpty() ? BigInteger.ZERO : new BigInteger(Hex.trim(), 16));
	}

	public static void LCopy(TLInt[] Dest, TLInt Src)
	{
		LCopy2(Target(Dest), Src);
	}

	public static void LCopy2(TLInt Dest, TLInt Src)
	{
		if (Dest == Src)
			return;
		int Len = Math.max(Src.Length, 1);
		System.arraycopy(Src.Digits, 0, Dest.Digits, 0, Len);
		if (Dest.Length > Len)
			Arrays.fill(Dest.Digits, Len, Math.min(Dest.Length, TLInt.MAXDIGIT), 0);
		Dest.Length = Len;
	}

	public static void LSwap(TLInt[] A, TLInt[] B)
	{
		TLInt T = A[0];
		A[0] = B[0];
		B[0] = T;
	}

	/** Drops the leading zero digits. */
	public static void LTrim(TLInt[] A)
	{
		TLInt V = A[0];
		while (V.Length > 1 && V.Digits[V.Length - 1] == 0)
			V.Length--;
	}

	/** Sets A to a random number of Words digits. */
	public static void LGenerate(TLInt[] A, int Words)
	{
		byte[] Bytes = new byte[Math.max(Words, 0) * 4];
		RANDOM.nextBytes(Bytes);
		Store(A, new BigInteger(1, Bytes));
		Target(A).Length = Math.max(Words, 1);
	}

	// ---- comparisons ----

	public static boolean LGreater(TLInt A, TLInt B)
	{
		return ToBig(A).compareTo(ToBig(B)) > 0;
	}

	public static boolean LEqual(TLInt A, TLInt B)
	{
		return ToBig(A).equals(ToBig(B));
	}

	public static boolean LNull(TLInt A)
	{
		return ToBig(A).signum() == 0;
	}

	/** The number of significant bits. */
	public static int LBitCount(TLInt A)
	{
		return ToBig(A).bitLength();
	}

	// ---- arithmetic ----

	public static void LAdd(TLInt A, TLInt B, TLInt[] C)
	{
		Store(C, ToBig(A).add(ToBig(B)));
	}

	public static void LAdd(TLInt A, int B, TLInt[] C)
	{
		Store(C, ToBig(A).add(BigInteger.valueOf(B & 0xFFFFFFFFL)));
	}

	/** A - B; the numbers are unsigned, so when B is larger C gets B - A. */
	public static void LSub(TLInt A, TLInt B, TLInt[] C)
	{
		Store(C, ToBig(A).subtract(ToBig(B)));
	}

	public static void LSub(TLInt A, int B, TLInt[] C)
	{
		Store(C, ToBig(A).subtract(BigInteger.valueOf(B & 0xFFFFFFFFL)));
	}

	public static void LInc(TLInt[] A)
	{
		Store(A, ToBig(A[0]).add(BigInteger.ONE));
	}

	public static void LDec(TLInt[] A)
	{
		Store(A, ToBig(A[0]).subtract(BigInteger.ONE));
	}

	public static void LMult(TLInt A, TLInt B, TLInt[] C)
	{
		Store(C, ToBig(A).multiply(ToBig(B)));
	}

	/** Multiplies by a one-digit number. */
	public static void LMultSh(TLInt A, int B, TLInt[] C)
	{
		Store(C, ToBig(A).multiply(BigInteger.valueOf(B & 0xFFFFFFFFL)));
	}

	/** Divides by a one-digit number: the quotient into Q, the remainder into R. */
	public static void LDivSh(TLInt A, int B, TLInt Q, TLInt R)
	{
		BigInteger[] QR = ToBig(A).divideAndRemainder(BigInteger.valueOf(B & 0xFFFFFFFFL));
		Store(Q, QR[0]);
		Store(R, QR[1]);
	}

	public static void LDiv(TLInt A, TLInt B, TLInt[] Q, TLInt[] R)
	{
		BigInteger[] QR = ToBig(A).divideAndRemainder(ToBig(B));
		Store(Q, QR[0]);
		Store(R, QR[1]);
	}

	/** A mod B. */
	public static void LMod(TLInt A, TLInt B, TLInt[] C)
	{
		Store(C, ToBig(A).mod(ToBig(B)));
	}

	/** A mod B, as LMod. */
	public static void LModEx(TLInt A, TLInt B, TLInt[] C)
	{
		Store(C, ToBig(A).mod(ToBig(B)));
	}

	/** X to the power E modulo N. */
	public static void LMModPower(TLInt X, TLInt E, TLInt N, TLInt[] Res, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
	{
		if (MathOperationCanceled(ProgressFunc, Data))
		{
			if (RaiseExceptionOnCancel)
				throw new EElMathException("Operation cancelled");
			return;
		}
		Store(Res, ToBig(X).modPow(ToBig(E), ToBig(N)));
	}

	/**
	 * The greatest common divisor of A and B into GCD, and the inverse of A modulo B into Inverse
	 * (when the two are coprime; otherwise Inverse gets 0).
	 */
	public static void LGCD(TLInt A, TLInt B, TLInt[] GCD, TLInt[] Inverse)
	{
		BigInteger BA = ToBig(A);
		BigInteger BB = ToBig(B);
		BigInteger G = BA.gcd(BB);
		BigInteger Inv = (G.equals(BigInteger.ONE) && BB.signum() > 0) ? BA.modInverse(BB) : BigInteger.ZERO;
		Store(GCD, G);
		Store(Inverse, Inv);
	}

	// ---- shifts ----

	public static void LShl(TLInt[] A)
	{
		Store(A, ToBig(A[0]).shiftLeft(1));
	}

	public static void LShr(TLInt[] A)
	{
		Store(A, ToBig(A[0]).shiftRight(1));
	}

	/** Dest = Src shifted left by Bits bits. */
	public static void LShlNum(TLInt Src, TLInt Dest, int Bits)
	{
		Store(Dest, ToBig(Src).shiftLeft(Bits));
	}

	/**
	 * Dest = Src shifted right by Bits bits. The length stays that of Src less the whole digits
	 * shifted out, so a caller may set bits up to that length.
	 */
	public static void LShrNum(TLInt Src, TLInt[] Dest, int Bits)
	{
		int Length = Math.max(Src.Length - (Bits >>> 5), 1);
		Store(Dest, ToBig(Src).shiftRight(Bits));
		Dest[0].Length = Math.max(Dest[0].Length, Length);
	}

	/** Shifts A left by Words whole digits. */
	public static void LShiftLeft(TLInt[] A, int Words)
	{
		Store(A, ToBig(A[0]).shiftLeft(Words * 32));
	}

	// ---- primes ----

	/** Whether the progress function asks to cancel (false when none is assigned). */
	public static boolean MathOperationCanceled(TSBMathProgressFunc ProgressFunc, TObject Data)
	{
		return ProgressFunc != null && ProgressFunc.method.code != null && !ProgressFunc.invoke(Data);
	}

	public static boolean LIsPrime(TLInt P, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
	{
		if (MathOperationCanceled(ProgressFunc, Data))
		{
			if (RaiseExceptionOnCancel)
				throw new EElMathException("Operation cancelled");
			return false;
		}
		return ToBig(P).isProbablePrime(PRIME_CERTAINTY);
	}

	/**
	 * Sets P to a random prime of exactly Bits bits. With TopTwoBits the two highest bits are set,
	 * so that the product of two such primes has exactly twice as many bits (RSA moduli).
	 */
	public static void LGenPrimeEx(TLInt P, int Bits, boolean TopTwoBits, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
	{
		while (true)
		{
			if (MathOperationCanceled(ProgressFunc, Data))
			{
				if (RaiseExceptionOnCancel)
					throw new EElMathException("Operation cancelled");
				return;
			}
			BigInteger Candidate = new BigInteger(Bits, RANDOM).setBit(Bits - 1).setBit(0);
			if (TopTwoBits && Bits > 1)
				Candidate = Candidate.setBit(Bits - 2);
			if (Candidate.isProbablePrime(PRIME_CERTAINTY))
			{
				Store(P, Candidate);
				return;
			}
		}
	}

	/** Sets P to a random prime of Words digits (Words * 32 bits). */
	public static void LGenPrime(TLInt P, int Words, boolean TopTwoBits, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
	{
		LGenPrimeEx(P, Words * 32, TopTwoBits, ProgressFunc, Data, RaiseExceptionOnCancel);
	}

	/** Keys the RC4 random context with fresh random bytes. */
	public static void LRC4Init(TRC4RandomContext Context)
	{
		byte[] Key = new byte[32];
		RANDOM.nextBytes(Key);
		SBRC4.Initialize(Context.Context, Key);
	}
}
