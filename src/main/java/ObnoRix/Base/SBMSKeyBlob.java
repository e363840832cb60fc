package ObnoRix.Base;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Converts between CryptoAPI key blobs (BLOBHEADER, then RSAPUBKEY or DSSPUBKEY and the key
 * numbers, little-endian) and the library's DER key encodings: PKCS#1 RSAPublicKey and
 * RSAPrivateKey, and the DSA private key SEQUENCE of SBDSA. Both calls report the needed size
 * first when the output buffer is too small, so callers size, then fill.
 */
public final class SBMSKeyBlob
{
	private static final int SB_MSKEYBLOB_ERROR_INVALID_FORMAT = 0x2101;
	private static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE = 0x2102;
	private static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION = 0x2103;
	private static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM = 0x2104;
	private static final int SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL = 0x2105;

	private static final int MAGIC_RSA1 = 0x31415352;
	private static final int MAGIC_RSA2 = 0x32415352;
	private static final int MAGIC_DSS2 = 0x32535344;
	private static final int CALG_RSA_KEYX = 0xA400;
	private static final int CALG_DSS_SIGN = 0x2200;
	private static final int BLOB_VERSION = 2;
	private static final int DSS_Q_SIZE = 20;

	private SBMSKeyBlob()
	{
	}

	/**
	 * Reads a PUBLICKEYBLOB or PRIVATEKEYBLOB into its DER form. BlobType receives the blob's type.
	 * Returns 0 when OutBuffer received OutSize bytes; when OutSize is too small it is set to the
	 * size needed and a nonzero code comes back, as for a blob that cannot be read.
	 */
	public static int ParseMSKeyBlob(byte[] Buffer, byte[][] OutBuffer, int[] OutSize, int[] BlobType)
	{
		int Length = (Buffer == null) ? 0 : Buffer.length;
		if (Length < 16)
			return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		int Type = Buffer[0] & 0xFF;
		BlobType[0] = Type;
		if ((Type != SBWinCrypt.PUBLICKEYBLOB) && (Type != SBWinCrypt.PRIVATEKEYBLOB))
			return SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE;
		if ((Buffer[1] & 0xFF) != BLOB_VERSION)
			return SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION;
		int Magic = ReadLE32(Buffer, 8);
		int BitLen = ReadLE32(Buffer, 12);
		int Size = (BitLen + 7) >>> 3;
		int Half = (BitLen + 15) >>> 4;
		byte[] Encoded;
		if ((Magic == MAGIC_RSA1) && (Type == SBWinCrypt.PUBLICKEYBLOB))
		{
			if (Length < 20 + Size)
				return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			byte[] E = SBStrUtils.TrimLeadingZeros(ReadNumber(Buffer, 16, 4));
			byte[] M = ReadNumber(Buffer, 20, Size);
			byte[][] Out = new byte[][] { new byte[0] };
			int[] OutLen = new int[] { 0 };
			SBRSA.EncodePublicKey(M, E, new byte[0], Out, OutLen, true);
			Out[0] = new byte[OutLen[0]];
			if (!SBRSA.EncodePublicKey(M, E, new byte[0], Out, OutLen, true))
				return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			Encoded = Arrays.copyOf(Out[0], OutLen[0]);
		}
		else if ((Magic == MAGIC_RSA2) && (Type == SBWinCrypt.PRIVATEKEYBLOB))
		{
			if (Length < 20 + Size * 2 + Half * 5)
				return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			byte[] E = SBStrUtils.TrimLeadingZeros(ReadNumber(Buffer, 16, 4));
			int Offset = 20;
			byte[] M = ReadNumber(Buffer, Offset, Size);
			Offset += Size;
			byte[] P = ReadNumber(Buffer, Offset, Half);
			Offset += Half;
			byte[] Q = ReadNumber(Buffer, Offset, Half);
			Offset += Half;
			byte[] E1 = ReadNumber(Buffer, Offset, Half);
			Offset += Half;
			byte[] E2 = ReadNumber(Buffer, Offset, Half);
			Offset += Half;
			byte[] U = ReadNumber(Buffer, Offset, Half);
			Offset += Half;
			byte[] D = ReadNumber(Buffer, Offset, Size);
			byte[][] Out = new byte[][] { new byte[0] };
			int[] OutLen = new int[] { 0 };
			SBRSA.EncodePrivateKey(M, E, D, P, Q, E1, E2, U, Out, OutLen);
			Out[0] = new byte[OutLen[0]];
			if (!SBRSA.EncodePrivateKey(M, E, D, P, Q, E1, E2, U, Out, OutLen))
				return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			Encoded = Arrays.copyOf(Out[0], OutLen[0]);
		}
		else if ((Magic == MAGIC_DSS2) && (Type == SBWinCrypt.PRIVATEKEYBLOB))
		{
			if (Length < 16 + Size * 2 + DSS_Q_SIZE * 2)
				return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			int Offset = 16;
			byte[] P = ReadNumber(Buffer, Offset, Size);
			Offset += Size;
			byte[] Q = ReadNumber(Buffer, Offset, DSS_Q_SIZE);
			Offset += DSS_Q_SIZE;
			byte[] G = ReadNumber(Buffer, Offset, Size);
			Offset += Size;
			byte[] X = ReadNumber(Buffer, Offset, DSS_Q_SIZE);
			// the blob leaves out the public value, y = g^x mod p
			byte[] Y = SBStrUtils.TrimLeadingZeros(new BigInteger(1, G).modPow(new BigInteger(1, X), new BigInteger(1, P)).toByteArray());
			byte[][] Out = new byte[][] { new byte[0] };
			int[] OutLen = new int[] { 0 };
			SBDSA.EncodePrivateKey(P, Q, G, Y, X, Out, OutLen);
			Out[0] = new byte[OutLen[0]];
			if (!SBDSA.EncodePrivateKey(P, Q, G, Y, X, Out, OutLen))
				return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			Encoded = Arrays.copyOf(Out[0], OutLen[0]);
		}
		else
			return SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM;

		if ((OutSize[0] < Encoded.length) || (OutBuffer[0] == null) || (OutBuffer[0].length < Encoded.length))
		{
			OutSize[0] = Encoded.length;
			return SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
		}
		SBUtils.Move(Encoded, 0, OutBuffer[0], 0, Encoded.length);
		OutSize[0] = Encoded.length;
		return 0;
	}

	/**
	 * Writes a DER private key (Key) of the algorithm Alg as a PRIVATEKEYBLOB: RSA keys as an RSA2
	 * key-exchange blob, DSA keys (160-bit q) as a DSS2 blob. Returns true when OutBuffer received
	 * OutSize bytes; false for another algorithm, a key that does not decode, or a buffer too
	 * small, in which case OutSize is set to the size needed.
	 */
	public static boolean WriteMSKeyBlobEx(byte[] Key, byte[][] OutBuffer, int[] OutSize, TElAlgorithmIdentifier Alg)
	{
		byte[] Blob;
		if (Alg instanceof TElRSAAlgorithmIdentifier)
			Blob = WriteRSAPrivateBlob(Key);
		else if (Alg instanceof TElDSAAlgorithmIdentifier)
			Blob = WriteDSSPrivateBlob(Key);
		else
			Blob = null;
		if (Blob == null)
			return false;
		if ((OutSize[0] < Blob.length) || (OutBuffer[0] == null) || (OutBuffer[0].length < Blob.length))
		{
			OutSize[0] = Blob.length;
			return false;
		}
		SBUtils.Move(Blob, 0, OutBuffer[0], 0, Blob.length);
		OutSize[0] = Blob.length;
		return true;
	}

	private static byte[] WriteRSAPrivateBlob(byte[] Key)
	{
		byte[][] Parts = new byte[8][];
		int[][] Sizes = new int[8][];
		for (int i = 0; i < 8; i++)
			Sizes[i] = new int[] { 0 };
		byte[][][] Refs = new byte[8][][];
		for (int Pass = 0; Pass < 2; Pass++)
		{
			for (int i = 0; i < 8; i++)
				Refs[i] = new byte[][] { new byte[Sizes[i][0]] };
			boolean Decoded = SBRSA.DecodePrivateKey(Key, Refs[0], Sizes[0], Refs[1], Sizes[1], Refs[2], Sizes[2], Refs[3], Sizes[3], Refs[4], Sizes[4], Refs[5], Sizes[5], Refs[6], Sizes[6], Refs[7], Sizes[7]);
			if (Pass == 1 && !Decoded)
				return null;
		}
		for (int i = 0; i < 8; i++)
			Parts[i] = SBStrUtils.TrimLeadingZeros(Arrays.copyOf(Refs[i][0], Sizes[i][0]));
		// M, E, D, P, Q, E1, E2, U in the order DecodePrivateKey gives them
		int BitLen = new BigInteger(1, Parts[0]).bitLength();
		int Size = (BitLen + 7) >>> 3;
		int Half = (BitLen + 15) >>> 4;
		if ((BitLen == 0) || (Parts[1].length > 4))
			return null;
		byte[] Blob = new byte[20 + Size * 2 + Half * 5];
		WriteHeader(Blob, SBWinCrypt.PRIVATEKEYBLOB, CALG_RSA_KEYX, MAGIC_RSA2, BitLen);
		WriteLE32(Blob, 16, new BigInteger(1, Parts[1]).intValue());
		int Offset = 20;
		int[] Order = new int[] { 0, 3, 4, 5, 6, 7, 2 };
		for (int i = 0; i < Order.length; i++)
		{
			int Field = Order[i];
			int Length = ((Field == 0) || (Field == 2)) ? Size : Half;
			if (!WriteNumber(Blob, Offset, Length, Parts[Field]))
				return null;
			Offset += Length;
		}
		return Blob;
	}

	private static byte[] WriteDSSPrivateBlob(byte[] Key)
	{
		byte[][][] Refs = new byte[5][][];
		int[][] Sizes = new int[5][];
		for (int i = 0; i < 5; i++)
			Sizes[i] = new int[] { 0 };
		for (int Pass = 0; Pass < 2; Pass++)
		{
			for (int i = 0; i < 5; i++)
				Refs[i] = new byte[][] { new byte[Sizes[i][0]] };
			boolean Decoded = SBDSA.DecodePrivateKey(Key, Refs[0], Sizes[0], Refs[1], Sizes[1], Refs[2], Sizes[2], Refs[3], Sizes[3], Refs[4], Sizes[4]);
			if (Pass == 1 && !Decoded)
				return null;
		}
		// P, Q, G, Y, X
		byte[] P = SBStrUtils.TrimLeadingZeros(Arrays.copyOf(Refs[0][0], Sizes[0][0]));
		byte[] Q = SBStrUtils.TrimLeadingZeros(Arrays.copyOf(Refs[1][0], Sizes[1][0]));
		byte[] G = SBStrUtils.TrimLeadingZeros(Arrays.copyOf(Refs[2][0], Sizes[2][0]));
		byte[] X = SBStrUtils.TrimLeadingZeros(Arrays.copyOf(Refs[4][0], Sizes[4][0]));
		int BitLen = new BigInteger(1, P).bitLength();
		int Size = (BitLen + 7) >>> 3;
		if (BitLen == 0)
			return null;
		byte[] Blob = new byte[16 + Size * 2 + DSS_Q_SIZE * 2 + 24];
		WriteHeader(Blob, SBWinCrypt.PRIVATEKEYBLOB, CALG_DSS_SIGN, MAGIC_DSS2, BitLen);
		int Offset = 16;
		if (!WriteNumber(Blob, Offset, Size, P) || !WriteNumber(Blob, Offset + Size, DSS_Q_SIZE, Q)
			|| !WriteNumber(Blob, Offset + Size + DSS_Q_SIZE, Size, G) || !WriteNumber(Blob, Offset + Size * 2 + DSS_Q_SIZE, DSS_Q_SIZE, X))
			return null;
		// DSSSEED: a counter of 0xFFFFFFFF says that no seed is given
		WriteLE32(Blob, Offset + Size * 2 + DSS_Q_SIZE * 2, 0xFFFFFFFF);
		return Blob;
	}

	private static void WriteHeader(byte[] Blob, int Type, int AlgId, int Magic, int BitLen)
	{
		Blob[0] = (byte) Type;
		Blob[1] = (byte) BLOB_VERSION;
		WriteLE32(Blob, 4, AlgId);
		WriteLE32(Blob, 8, Magic);
		WriteLE32(Blob, 12, BitLen);
	}

	/** Big-endian Value, little-endian into Length bytes at Offset; false when it does not fit. */
	private static boolean WriteNumber(byte[] Blob, int Offset, int Length, byte[] Value)
	{
		byte[] Trimmed = SBStrUtils.TrimLeadingZeros(Value);
		if (Trimmed.length > Length)
			return false;
		for (int i = 0; i < Trimmed.length; i++)
			Blob[Offset + i] = Trimmed[Trimmed.length - 1 - i];
		return true;
	}

	/** Length little-endian bytes at Offset as a big-endian number without leading zero bytes (DER integers are minimal). */
	private static byte[] ReadNumber(byte[] Blob, int Offset, int Length)
	{
		int Used = Length;
		while ((Used > 1) && (Blob[Offset + Used - 1] == 0))
			Used--;
		byte[] Result = new byte[Used];
		for (int i = 0; i < Used; i++)
			Result[i] = Blob[Offset + Used - 1 - i];
		return Result;
	}

	private static int ReadLE32(byte[] Buffer, int Offset)
	{
		return (Buffer[Offset] & 0xFF) | ((Buffer[Offset + 1] & 0xFF) << 8) | ((Buffer[Offset + 2] & 0xFF) << 16) | ((Buffer[Offset + 3] & 0xFF) << 24);
	}

	private static void WriteLE32(byte[] Buffer, int Offset, int Value)
	{
		Buffer[Offset] = (byte) Value;
		Buffer[Offset + 1] = (byte) (Value >>> 8);
		Buffer[Offset + 2] = (byte) (Value >>> 16);
		Buffer[Offset + 3] = (byte) (Value >>> 24);
	}
}
