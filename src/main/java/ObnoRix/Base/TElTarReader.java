/*
 * Parses a tar archive held in a TElStream and lets callers list and extract its files.
 * Construction stores the stream and at once calls LoadLibrary, which walks the archive from the
 * stream's current position with ReadNextItem and records one TElTarEntry per header, including
 * where that file's data starts. FTarContent is then the shared index: GetItemInfo decodes an
 * entry's raw header fields, and ExtractToStream seeks back to the recorded data position and
 * copies the bytes out. Since ExtractToStream seeks FTarStream freely, the stream must support
 * seeking.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElTarReader extends TObject
{
    
	protected TElStream FTarStream;
	/**
	 * Entries in archive order. The parameterless constructor leaves this null, so readers of its
	 * length treat null as empty.
	 */
	protected TElTarEntry[] FTarContent;

	static
	{
		fpc_init_typed_consts_helper();
	}

	private static byte[] fpcSetLength(byte[] arr, long newLength)
	{
		return (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[(int)newLength], false, true);
	}

	protected final int GetFilesCount()
	{
		return (FTarContent != null ? FTarContent.length : 0);
	}
	
	/**
	 * Reads one 512-byte header block at the stream position. It returns the position where the
	 * file data starts, 0 for an all-zero header, or -1 on a short read. With MoveToNext it also
	 * skips the data, leaving the stream at the next header.
	 */
	protected final long ReadNextItem(TElTarEntry Item, boolean MoveToNext)
	{
		long result = -1;
		int Count = 0;
		byte[] Marker = new byte[0];
		byte[] B1 = new byte[0];
		long Size = 0;
		String St = "";
		
		B1 = fpcSetLength(B1, 257);
		if (FTarStream.Read(B1, 0, 257) == 257)
		{
			SBTar.ByteToBaseHeader(B1, Item.Base);
			Marker = fpcSetLength(Marker, 257);
			system.fillchar(Marker, 257, (byte)0);
			// an all-zero header block marks the end of the archive
			if (!(SBUtils.CompareMem(B1, Marker)))
			{
				Marker = fpcSetLength(Marker, 5);
				Count = FTarStream.Read(Marker, 0, 5);
				if (Count == 5)
				{
					// Peek only: the five bytes read here are the start of the UStar part, which
					// is re-read in full below.
					FTarStream.Seek(-5, TSBSeekOrigin.soFromCurrent);
					Item.HasUStar = false;
					if (system.fpc_unicodestr_compare_equal(SBUtils.StringOfBytes(SBStrUtils.SBUppercase(Marker)), "USTAR") == 0)
					{
						Item.HasUStar = true;
						B1 = fpcSetLength(B1, 88);
						Count = FTarStream.Read(B1, 0, 88);
						if (!(Count == 88))
						{
							return result;
						}
						SBTar.ByteToUStarHeader(B1, Item.UStar);
					}
					// Pads the header out to 512 bytes: 257 base bytes + 255 = 512, or 257 + 88
					// UStar bytes + 167 = 512.
					Size = 255;
					if (Item.HasUStar)
					{
						Size -= 88;
					}
					// The position after the header is the data offset that LoadLibrary stores as
					// FilePos.
					result = FTarStream.Seek(Size, TSBSeekOrigin.soFromCurrent);
					B1 = fpcSetLength(B1, (Item.Base.Size !=null ? Item.Base.Size.length : 0));
					SBUtils.Move(Item.Base.Size, 0, B1, 0, (Item.Base.Size !=null ? Item.Base.Size.length : 0));
					St = SBStrUtils.Trim(SBUtils.StringOfBytes(B1));
					// The size is parsed from a copy of the base header's size field, trimmed and
					// converted by Oct2Dec.
					Item.FileSize = SBTar.Oct2Dec(St);
					Size = 0;
					if (MoveToNext)
					{
						// file data occupies whole 512-byte blocks
						Size = (Item.FileSize + 511) / 512;
						Size = Size << 9;
					}
					FTarStream.Seek(Size, TSBSeekOrigin.soFromCurrent);
				}
			}
			else
			{
				result = 0;
			}
		}
		return result;
	}
	
	
	  
	/**
	 * Builds a readable header from an entry's raw fields: name, size and link name are truncated
	 * and trimmed, and MTime is taken as Unix seconds. A FileIndex past the end raises
	 * EElTarError.
	 */
	protected final TElFileTarHeader GetItemInfo(int FileIndex)
	{
		TElFileTarHeader result = new TElFileTarHeader();
		TElBaseTarHeader Base;
		Base = new TElBaseTarHeader();
		if ((FTarContent != null ? FTarContent.length : 0) > FileIndex)
		{
			FTarContent[FileIndex].Base.fpcDeepCopy(Base);
			result.Name = SBStrUtils.Trim(SBUtils.StringOfBytes(SBTar.TruncArray(Base.Name)));
			result.Size = SBTar.Oct2Dec(SBStrUtils.Trim(SBUtils.StringOfBytes(SBTar.TruncArray(Base.Size))));
			result.MTime = SBUtils.UnixTimeToDateTime(SBTar.Oct2Dec(SBStrUtils.Trim(SBUtils.StringOfBytes(SBTar.TruncArray(Base.MTime)))));
			// Only the first byte of the link field is kept.
			result.Link = (byte)(Base.Link[0] & 0xFF);
			result.LinkName = SBStrUtils.Trim(SBUtils.StringOfBytes(SBTar.TruncArray(Base.LinkName)));
		}
		else
		{
			throw new EElTarError(SBStrUtils.Format("Out of TAR library index", 
				new Object[] {(new Integer(FileIndex)).toString()}));
		}
		return result;
	}
 
	
	public TElTarReader(TElStream TarStream)  
	{
		
		
		FTarStream = TarStream;
		FTarContent = new TElTarEntry[0];
		system.fpc_initialize_array_record(FTarContent, 0, new TElTarEntry());
		LoadLibrary();
	}
	
	/**
	 * Copies one file's data into Stream in chunks of at most 10240 bytes. For example, 25000
	 * bytes go as 10240, 10240 and 4520. Returns true once every byte is copied, and raises
	 * EElTarError instead of returning false.
	 */
	public final boolean ExtractToStream(int Index, TElStream Stream)
	{
		boolean result = false;
		byte[] Buffer = new byte[0];
		int Count = 0;
		long CurPos = 0;
		long NewCount = 0;
		long Size = 0;
		
		if ((FTarContent != null ? FTarContent.length : 0) > Index)
		{
			CurPos = FTarStream.Seek(FTarContent[Index].FilePos, TSBSeekOrigin.soFromBeginning);
			// A seek that lands anywhere other than FilePos means the recorded offset lies beyond
			// the stream.
			if (FTarContent[Index].FilePos == CurPos)
			{
				Buffer = fpcSetLength(Buffer, 10240);
				Size = FTarContent[Index].FileSize;
				do
				{
					if (Size == 0)
					{
						result = true;
						return result;
					}
					if (Size <= 10240)
					{
						Count = (int)Size;
					}
					else
					{
						Count = 10240;
					}
					NewCount = FTarStream.Read(Buffer, 0, Count);
					if (Count != NewCount)
					{
						throw new EElTarError(SBStrUtils.Format("Error while reading file", 
							new Object[] {"TAR"}));
					}
					// Success of a write is measured by how far Stream's position moved.
					NewCount = Stream.GetPosition();
					Stream.Write(Buffer, 0, Count);
					NewCount = Stream.GetPosition() - NewCount;
					if (Count != NewCount)
					{
						throw new EElTarError("Error while writing file");
					}
					Size = Size - Count;
				}
				while (true);
			}
			else
			{
				throw new EElTarError(SBStrUtils.Format("Out of TAR", 
					new Object[] {(new Long(FTarContent[Index].FilePos)).toString()}));
			}
		}
		else
		{
			throw new EElTarError(SBStrUtils.Format("Out of TAR library index", 
				new Object[] {(new Integer(Index)).toString()}));
		}
	}
	
	/**
	 * Appends entries until ReadNextItem yields a position of 0 or less. The entry holding that
	 * position is then removed. A stop caused by -1 means the archive was cut short, so it is
	 * raised as corruption, after the array is shrunk.
	 */
	public final void LoadLibrary() 
	{
		long pos=0;
		TElTarEntry[] newContent = new TElTarEntry[(FTarContent != null ? FTarContent.length : 0) + 1];
		system.fpc_initialize_array_record(newContent, 0, new TElTarEntry());
		FTarContent = (TElTarEntry[])system.fpc_setlength_dynarr_jrecord(FTarContent, newContent, false);
		SBTar.FillItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1]);
		pos = ReadNextItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1], true);
		
		FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos = pos;
		do
		{
			if (FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos > 0) 
			{
				newContent = new TElTarEntry[(FTarContent != null ? FTarContent.length : 0) + 1];
				system.fpc_initialize_array_record(newContent, 0, new TElTarEntry());
				FTarContent = (TElTarEntry[])system.fpc_setlength_dynarr_jrecord(FTarContent, newContent, false);
				SBTar.FillItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1]);
				pos = ReadNextItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1], true);
				FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos = pos; 				 
			}
			else
			{
				// drop the terminating entry
				newContent = new TElTarEntry[(FTarContent != null ? FTarContent.length : 0) - 1];
				system.fpc_initialize_array_record(newContent, 0, new TElTarEntry());
				FTarContent = (TElTarEntry[])system.fpc_setlength_dynarr_jrecord(FTarContent, newContent, false);
				if (pos == -1)
				{
					throw new EElTarError("Corrupted data"); 
				}
				return;
			}
		}
		while (true);
		
	}

	/**
	 * Returns a fresh header filled via fpcDeepCopy from GetItemInfo's result.
	 */
	public final TElFileTarHeader SBTar$$64GetItemInfo$public(int FileIndex)
	{
		TElFileTarHeader result = new TElFileTarHeader();
		GetItemInfo(FileIndex).fpcDeepCopy(result);
		return result;
	}

	public final int SBTar$$67GetFilesCount$public()
	{
		return GetFilesCount();
	}

	public TElTarReader()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
