package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElTarWriter extends TObject
{
    
	protected TElStream FTarStream;
	protected int FTarUID;
	protected int FTarGID;
	protected int FTarMode;
	protected TElTarEntry FTarItem = new TElTarEntry();

	static
	{
		fpc_init_typed_consts_helper();
	}

	private static byte[] fpcSetLength(byte[] arr, long newLength)
	{
		return (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[(int)newLength], false, true);
	}
	
	public TElTarWriter(TElStream TarStream) 
	{
		
		SBTar.FillItem(FTarItem);
		FTarStream = TarStream;
		FTarStream.SetLength(0);
		FTarStream.SetPosition(0);
	}
	
	public final void AddFile(TElStream Stream, String FileName, Date Date, int Mode)
	{
		long FSize = 0;
		long Size = 0;
		long Sum = 0;
		String St = "";
		byte[] Head = new byte[0];
		byte[] Buffer = new byte[0];
		long pos = 0;
		long NewCount = 0;
		long Count = 0;
		
		Head = fpcSetLength(Head, 345);
		SBTar.ByteToBaseHeader(Head, FTarItem.Base);
		SBTar.ByteToUStarHeader(Head, FTarItem.UStar);
		
	    SBUtils.Move(SBUtils.BytesOfString(FileName), 0, FTarItem.Base.Name, 0, (int)SBUtils.Min(99, (FileName == null) ? 0 : FileName.length()));

	    String[] temp_98 = new String[] {St};
		system.fpc_unicodestr_concat(temp_98, SBTar.Dec2Oct(Mode, 7), "\u0000");
		St = temp_98[0];
		
		
		
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.Base.Mode, 0, 8);
		String[] temp_99 = new String[] {St};
		system.fpc_unicodestr_concat(temp_99, SBTar.Dec2Oct(FTarUID, 7), "\u0000");
		St = temp_99[0];
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.Base.UID, 0, 8);
		String[] temp_100 = new String[] {St};
	    system.fpc_unicodestr_concat(temp_100, SBTar.Dec2Oct(FTarGID, 7), "\u0000");
	    St = temp_100[0];
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.Base.GID, 0, 8);
		FSize = Stream.GetLength();
		String[] temp_101 = new String[] {St};
	    system.fpc_unicodestr_concat(temp_101, SBTar.Dec2Oct(FSize, 11), " ");
	    St = temp_101[0];
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.Base.Size, 0, 12);
		String[] temp_102 = new String[] {St};
	    system.fpc_unicodestr_concat(temp_102, SBTar.Dec2Oct(SBUtils.DateTimeToUnixTime(Date), 11), " ");
	    St = temp_102[0];
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.Base.MTime, 0, 12);
		FTarItem.Base.Link[0] = 48;
		// checksum field is counted as spaces while the checksum is computed
		SBUtils.FillChar(FTarItem.Base.CheckSum, 8, (byte)32, 0);
		SBUtils.Move(SBUtils.BytesOfString("ustar   "), 0, FTarItem.UStar.Magic, 0, 8);
		String[] temp_103 = new String[] {St};
	    system.fpc_unicodestr_concat(temp_103, SBTar.Dec2Oct(0, 7), "\u0000");
	    St = temp_103[0];
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.UStar.DevMajor, 0, 8);
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.UStar.DevMinor, 0, 8);
		
		
		
		
		Head = SBTar.BaseHeaderToByte(FTarItem.Base);
		Buffer = SBTar.UStarHeaderToByte(FTarItem.UStar);
		
		for (long I = 1, stop_0 = (Head != null ? Head.length : 0); I<= stop_0; I++)
		{
			Sum = Sum + (int)(Head[(int)I - 1] & 0xFF);
		}
		for (long I = 1, stop_1 = (Buffer != null ? Buffer.length : 0); I<= stop_1; I++)
		{
			Sum = Sum + (int)(Buffer[(int)I - 1] & 0xFF);
		}
		{
            St = "";
		    St = St +SBTar.Dec2Oct(Sum, 6)+ " " + "\0";
		    
		}
		
		
		
		SBUtils.Move(SBUtils.BytesOfString(St), 0, FTarItem.Base.CheckSum, 0, 8);
		Size = 345;
		Size = (Size + 511) / 512;
		Size = Size << 9;
		Head = fpcSetLength(Head, Size);
		Buffer = SBTar.BaseHeaderToByte(FTarItem.Base);
		SBUtils.Move(Buffer, 0, Head, 0, 257);
		Buffer = SBTar.UStarHeaderToByte(FTarItem.UStar);
		SBUtils.Move(Buffer, 0, Head, 257, 88);
		pos = FTarStream.GetPosition();
		FTarStream.Write(Head, 0, (int)Size);
		if (Size != FTarStream.GetPosition() - pos)
		{
			throw new EElTarError("Error while writing file");
		}
		Size = FSize;
		Buffer = fpcSetLength(Buffer, 10240);
		do
		{
			if (FSize == 0)
			{
				// pad the file data up to a whole 512-byte block
				FSize = (((Size + 511) / 512) << 9) - Size;
				Buffer = fpcSetLength(Buffer, FSize);
				system.fillchar(Buffer, (int)FSize, (byte)0);
				pos = FTarStream.GetPosition();
				FTarStream.Write(Buffer, 0, (int)FSize);
				pos = FTarStream.GetPosition() - pos;
				if (FSize == pos)
				{
					return;
				}
				throw new EElTarError("Error while writing file");
			}
			else
			{
				if (FSize <= 10240)
				{
					Size = FSize;
				}
				else
				{
					Size = 10240;
				}
			}
			NewCount = Stream.Read(Buffer, 0, (int)Size);
			if (Size != NewCount)
			{
				throw new EElTarError(SBStrUtils.Format("Error while reading file", 
					new Object[] {"TAR"}));
			}
			NewCount = FTarStream.GetPosition();
			FTarStream.Write(Buffer, 0, (int)Size);
			Count = FTarStream.GetPosition();
			NewCount = Count - NewCount;
			if (NewCount != Size)
			{
				throw new EElTarError("Error while writing file");
			}
			FSize = FSize - Size;
		}
		while (true);
		
	}
	
	public final void Flush() 
	{
		byte[] Buffer = new byte[0];
		long Count = 0;
		Buffer = fpcSetLength(Buffer, 1024);
		system.fillchar(Buffer, 1024, (byte)0);
		Count = FTarStream.GetPosition();
		FTarStream.Write(Buffer, 0, 1024);
		Count = FTarStream.GetPosition() - Count;
		if (Count == 1024)
		{
			return;
		}
		throw new EElTarError("Error while writing file");
	}
	
	public final int TElTarWriter$UID$public$getter$77() {return this.FTarUID;}
	public final void TElTarWriter$UID$public$setter$78(int propValue) {this.FTarUID = propValue;}
	
	public final int TElTarWriter$GID$public$getter$81() {return this.FTarGID;}
	public final void TElTarWriter$GID$public$setter$82(int propValue) {this.FTarGID = propValue;}

	public TElTarWriter()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
