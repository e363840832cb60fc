package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 *  The TElStream class is an abstract class that defines how can read from and write to a 
 *      stream.
 *  
 */
public abstract class TElStream extends TObject 
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public abstract int Read(byte[] Buffer, int Offset, int Count);
	
	
	public abstract void  Write(byte[] Buffer, int Offset, int Count);
	
	
	public abstract long  Seek(long Offset, TSBSeekOrigin Origin);
	
	
	/**
	 *  Reads a single byte (8 bits) from stream.
	 */
	public int ReadByte() 
	{
		// Returns 0..255 for a byte and -1 when Read yields nothing, so a 0xFF byte cannot be
		// mistaken for end of stream.
		byte[] Tmp = new byte[1];
		int result = Read(Tmp, 0, 1);

		if (result == 1)
		{
			result = Tmp[0] & 0xff;
		}
		else
		{
			result = -1;
		}
		return result;
	}


	/**
	 *  Writes a single byte (8 bits) into stream.
	 */
	public void  WriteByte(byte b) 
	{
		byte[] Tmp = new byte[1];
		Tmp[0] = (byte)b;
		Write(Tmp, 0, 1);
	}

	
	public long GetPosition() 
	{
		long Result = Seek(0, TSBSeekOrigin.soFromCurrent);
		return Result;
	}


	public void SetPosition(long l) 
	{
		Seek(l, TSBSeekOrigin.soFromBeginning);
	}


	public long GetLength() 
	{
		// Finds the size by seeking to the end, then restores the old position. This requires a
		// seekable stream.
		long Pos = Seek(0, TSBSeekOrigin.soFromCurrent);
		long Result = Seek(0, TSBSeekOrigin.soFromEnd);
		Seek(Pos, TSBSeekOrigin.soFromBeginning);
		return Result;
	}


	public void SetLength(long l) 
	{	
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
