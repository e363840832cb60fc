package ObnoRix.SSHCommon;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reading and writing the SSH wire types: uint32, boolean, string (uint32 length and bytes), the
 * SSH2 mpint (uint32 length and a big-endian two's complement value) and the SSH1 multiple
 * precision integer (uint16 bit count and the big-endian value). The readers take the offset of
 * the value and the number of valid bytes in the whole buffer, and raise EElSSHError when the
 * value runs past them.
 */
public class SBSSHUtils
{
	static void CheckBounds(int Offset, int Count, int Size, byte[] Buffer)
	{
		int Available = Math.min(Size, Buffer == null ? 0 : Buffer.length);
		if (Offset < 0 || Count < 0 || (long)Offset + Count > Available)
			throw new EElSSHError("Invalid packet");
	}

	public static int ReadLength(byte[] Buffer, int Offset, int Size)
	{
		CheckBounds(Offset, 4, Size, Buffer);
		return ((Buffer[Offset] & 0xFF) << 24) | ((Buffer[Offset + 1] & 0xFF) << 16)
			| ((Buffer[Offset + 2] & 0xFF) << 8) | (Buffer[Offset + 3] & 0xFF);
	}

	public static boolean ReadBoolean(byte[] Buffer, int Offset, int Size)
	{
		CheckBounds(Offset, 1, Size, Buffer);
		return Buffer[Offset] != 0;
	}

	/**
	 * The bytes of the string at Offset.
	 */
	public static byte[] ReadBuffer(byte[] Buffer, int Offset, int Size)
	{
		int Len = ReadLength(Buffer, Offset, Size);
		CheckBounds(Offset + 4, Len, Size, Buffer);
		return Arrays.copyOfRange(Buffer, Offset + 4, Offset + 4 + Len);
	}

	/**
	 * The string at Offset with each byte as one character, so its length is the byte count.
	 */
	public static String ReadString(byte[] Buffer, int Offset, int Size)
	{
		return new String(ReadBuffer(Buffer, Offset, Size), StandardCharsets.ISO_8859_1);
	}

	/**
	 * The value of the SSH2 mpint at Offset without its leading zero bytes. Sz[0] receives the
	 * number of bytes the mpint takes beyond the returned value (the length field and the zero
	 * bytes dropped), so Sz[0] plus the returned length is where the next field starts.
	 */
	public static byte[] ReadSSH2MPInt(byte[] Buffer, int Offset, int Size, int[] Sz)
	{
		byte[] Value = ReadBuffer(Buffer, Offset, Size);
		int Start = 0;
		while (Start < Value.length && Value[Start] == 0)
			Start++;
		Sz[0] = 4 + Start;
		return Arrays.copyOfRange(Value, Start, Value.length);
	}

	/**
	 * The value of the SSH1 multiple precision integer at Offset: a two-byte bit count followed
	 * by (bits + 7) / 8 bytes.
	 */
	public static byte[] ReadSSH1MPInt(byte[] Buffer, int Offset, int Size)
	{
		CheckBounds(Offset, 2, Size, Buffer);
		int Bits = ((Buffer[Offset] & 0xFF) << 8) | (Buffer[Offset + 1] & 0xFF);
		int Len = (Bits + 7) >> 3;
		CheckBounds(Offset + 2, Len, Size, Buffer);
		return Arrays.copyOfRange(Buffer, Offset + 2, Offset + 2 + Len);
	}

	public static byte[] WriteUINT32(int Value)
	{
		return new byte[] { (byte)(Value >>> 24), (byte)(Value >>> 16), (byte)(Value >>> 8), (byte)Value };
	}

	public static byte[] WriteBoolean(boolean Value)
	{
		return new byte[] { (byte)(Value ? 1 : 0) };
	}

	/**
	 * S as an SSH string. With ZeroTerminated a zero byte is added after S and counted in the
	 * length.
	 */
	public static byte[] WriteString(byte[] S, boolean ZeroTerminated)
	{
		int Len = (S == null ? 0 : S.length) + (ZeroTerminated ? 1 : 0);
		byte[] Result = new byte[4 + Len];
		System.arraycopy(WriteUINT32(Len), 0, Result, 0, 4);
		if (S != null)
			System.arraycopy(S, 0, Result, 4, S.length);
		return Result;
	}

	/**
	 * The first Size bytes of Buffer, an unsigned big-endian number, as an SSH2 mpint: leading
	 * zero bytes are dropped and one is put back when the top bit is set, so the value stays
	 * positive.
	 */
	public static byte[] WriteSSH2MPInt(byte[] Buffer, int Size)
	{
		int Start = 0;
		while (Start < Size && Buffer[Start] == 0)
			Start++;
		int Len = Size - Start;
		boolean Pad = Len > 0 && (Buffer[Start] & 0x80) != 0;
		byte[] Result = new byte[4 + Len + (Pad ? 1 : 0)];
		System.arraycopy(WriteUINT32(Len + (Pad ? 1 : 0)), 0, Result, 0, 4);
		System.arraycopy(Buffer, Start, Result, 4 + (Pad ? 1 : 0), Len);
		return Result;
	}

	/**
	 * The first Size bytes of Buffer, an unsigned big-endian number, as an SSH1 multiple
	 * precision integer: the two-byte count of its significant bits, then its bytes without
	 * leading zeros.
	 */
	public static byte[] WriteBitCount(byte[] Buffer, int Size)
	{
		int Start = 0;
		while (Start < Size && Buffer[Start] == 0)
			Start++;
		int Len = Size - Start;
		int Bits = Len == 0 ? 0 : (Len - 1) * 8 + (32 - Integer.numberOfLeadingZeros(Buffer[Start] & 0xFF));
		byte[] Result = new byte[2 + Len];
		Result[0] = (byte)(Bits >>> 8);
		Result[1] = (byte)Bits;
		System.arraycopy(Buffer, Start, Result, 2, Len);
		return Result;
	}
}
