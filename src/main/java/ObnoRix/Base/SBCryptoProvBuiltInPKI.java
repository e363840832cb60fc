package ObnoRix.Base;

import java.nio.charset.StandardCharsets;

/**
 * Helpers of the built-in public-key engines and keys: the values of the RSA key format property,
 * and conversions of big integers.
 */
public final class SBCryptoProvBuiltInPKI
{
	public static final TBufferTypeConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = TBufferTypeConst.assign("pkcs#1".getBytes(StandardCharsets.US_ASCII));
	public static final TBufferTypeConst SB_KEYPROP_RSA_KEYFORMAT_OAEP = TBufferTypeConst.assign("oaep".getBytes(StandardCharsets.US_ASCII));
	public static final TBufferTypeConst SB_KEYPROP_RSA_KEYFORMAT_PSS = TBufferTypeConst.assign("pss".getBytes(StandardCharsets.US_ASCII));

	/**
	 * Drops the leading zero bytes of a big-endian integer; zero itself gives an empty array.
	 */
	public static byte[] TrimParam(byte[] Param)
	{
		int Len = (Param != null) ? Param.length : 0;
		int Index = 0;
		while ((Index < Len) && (Param[Index] == 0))
			Index++;
		return SBUtils.CloneBuffer(Param, Index, Len - Index);
	}

	/**
	 * Writes X as a big-endian byte array without leading zero bytes into Buffer[0].
	 */
	public static void LIntToByteArray(TLInt X, byte[][] Buffer)
	{
		int[] Size = new int[] { X.Length << 2 };
		Buffer[0] = new byte[Size[0]];
		SBUtils.LIntToPointer(X, Buffer, Size);
		Buffer[0] = TrimParam(SBUtils.CloneBuffer(Buffer[0], 0, Size[0]));
	}
}
