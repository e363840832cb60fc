package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 256-bit message digest. The digest bytes, in order, are the fields read little-endian:
 * A holds bytes 0 to 3, B bytes 4 to 7, and so on (the in-memory layout of the original record).
 */
public class TMessageDigest256 extends FpcBaseRecordType
{
	public int A;
	public int B;
	public int C;
	public int D;
	public int E;
	public int F;
	public int G;
	public int H;

	public void fpcDeepCopy(TMessageDigest256 Dest)
	{
		Dest.A = A;
		Dest.B = B;
		Dest.C = C;
		Dest.D = D;
		Dest.E = E;
		Dest.F = F;
		Dest.G = G;
		Dest.H = H;
	}

	/** The digest bytes. */
	public byte[] ToBytes()
	{
		int[] Words = { A, B, C, D, E, F, G, H };
		byte[] Result = new byte[Words.length * 4];
		for (int i = 0; i < Words.length; i++)
			TElBuiltInSymmetricCrypto.PutWordLE(Words[i], Result, i * 4);
		return Result;
	}

	/** The digest of the given bytes, taken from Bytes at Index. */
	public static TMessageDigest256 FromBytes(byte[] Bytes, int Index)
	{
		TMessageDigest256 Result = new TMessageDigest256();
		Result.A = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 0);
		Result.B = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 4);
		Result.C = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 8);
		Result.D = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 12);
		Result.E = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 16);
		Result.F = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 20);
		Result.G = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 24);
		Result.H = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 28);
		return Result;
	}
}
