package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 128-bit message digest. The digest bytes, in order, are the fields read little-endian:
 * A holds bytes 0 to 3, B bytes 4 to 7, and so on (the in-memory layout of the original record).
 */
public class TMessageDigest128 extends FpcBaseRecordType
{
	public int A;
	public int B;
	public int C;
	public int D;

	public void fpcDeepCopy(TMessageDigest128 Dest)
	{
		Dest.A = A;
		Dest.B = B;
		Dest.C = C;
		Dest.D = D;
	}

	/** The digest bytes. */
	public byte[] ToBytes()
	{
		int[] Words = { A, B, C, D };
		byte[] Result = new byte[Words.length * 4];
		for (int i = 0; i < Words.length; i++)
			TElBuiltInSymmetricCrypto.PutWordLE(Words[i], Result, i * 4);
		return Result;
	}

	/** The digest of the given bytes, taken from Bytes at Index. */
	public static TMessageDigest128 FromBytes(byte[] Bytes, int Index)
	{
		TMessageDigest128 Result = new TMessageDigest128();
		Result.A = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 0);
		Result.B = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 4);
		Result.C = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 8);
		Result.D = TElBuiltInSymmetricCrypto.GetWordLE(Bytes, Index + 12);
		return Result;
	}
}
