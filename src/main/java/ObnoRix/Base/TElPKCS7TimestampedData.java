/*
 * Holds the pieces of a timestamped data object: its content as an ordered list of ASN.1 data
 * sources, a list of timestamp-and-CRL entries, and metadata fields (file name, media type, data
 * URI, flags). Content can be set whole, appended part by part, or read back as one concatenated
 * buffer. WriteMetadata and WriteTimestampAndCRL encode the metadata and a single timestamp entry
 * as ASN.1 SEQUENCE byte arrays. The object owns its content parts and frees them on clear and in
 * Destroy; the public and alias methods only delegate to the package-level ones.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Represents a timestamped data object.
 */
public class TElPKCS7TimestampedData extends TObject
{
	byte[] FContentType;
	byte[] FDataURI;
	boolean FHashProtected;
	byte[] FFileName;
	byte[] FMediaType;
	boolean FMetaDataAvailable;
	/**
	 * Holds TElPKCS7TimestampAndCRL entries, created empty by AddTimestamp and reached by index.
	 */
	ArrayList FTimestamps = new ArrayList();
	/**
	 * Holds TElASN1DataSource objects owned by this object; ClearContentParts and Destroy free
	 * them.
	 */
	ArrayList FContentParts = new ArrayList();
	
	final TElPKCS7TimestampAndCRL GetTimestamps(int Index)
	{
		TElPKCS7TimestampAndCRL result;
		// An out-of-range index yields null instead of throwing; with 2 timestamps, both -1 and 2
		// return null.
		if (Index < 0 || FTimestamps.GetCount() <= Index)
		{
			result = null;
		}
		else
		{
			result = (TElPKCS7TimestampAndCRL)FTimestamps.GetElementByIndex(Index);
		}
		return result;
	}
	
	final int GetTimestampCount()
	{
		int result;
		result = FTimestamps.GetCount();
		return result;
	}
	
	final int AddContentPart(TElASN1DataSource DataSource)
	{
		int result;
		// Cloning into a fresh source gives the list its own copy, so ClearContentParts can free
		// it without touching the caller's source; the result is the new part's index.
		TElASN1DataSource DS = new TElASN1DataSource();
		DataSource.Clone(DS);
		result = FContentParts.Add(DS);
		return result;
	}
	
	final int AddContentPart(byte[] Value)
	{
		int result;
		TElASN1DataSource DS = new TElASN1DataSource();
		DS.Init(Value);
		result = FContentParts.Add(DS);
		return result;
	}
	
	final int AddContentPart(byte[] Buffer, int StartIndex, int Size)
	{
		int result;
		TElASN1DataSource DS = new TElASN1DataSource();
		// The part covers Size bytes of Buffer starting at StartIndex.
		DS.Init(Buffer, StartIndex, Size);
		result = FContentParts.Add(DS);
		return result;
	}
	
	final void ClearContentParts()
	{
		int i;
		// Each part is freed before the list is emptied, because clearing the list only drops the
		// references.
		for (i = 0; i <= FContentParts.GetCount() - 1; i++)
		{
			((TElASN1DataSource)FContentParts.GetElementByIndex(i)).Free();
		}
		FContentParts.clear();
	}
	
	final int GetContentPartCount()
	{
		int result;
		result = FContentParts.GetCount();
		return result;
	}
	
	final byte[] GetContent()
	{
		byte[] result;
		result = new byte[0];
		// Starting from an empty buffer means no parts gives an empty array; parts are joined in
		// index order, so parts of 3 and 5 bytes give 8 bytes.
		result = SBUtils.EmptyBuffer();
		int i;
		for (i = 0; i <= GetContentPartCountPublic() - 1; i++)
		{
			result = SBUtils.SBConcatBuffers(result, GetContentPartPublic(i).ToBuffer());
		}
		return result;
	}
	
	final void SetContent(byte[] Value)
	{
		// Every existing part is freed first, so afterwards the content is exactly one part.
		ClearContentParts();
		AddContentPart(Value);
	}
	
	final TElASN1DataSource GetDataSource()
	{
		TElASN1DataSource result;
		// When no part exists an empty one is added so part 0 always exists; this changes the part
		// count from 0 to 1.
		if (GetContentPartCount() == 0)
		{
			FContentParts.Add(new TElASN1DataSource());
		}
		result = GetContentPart(0);
		return result;
	}
	
	final TElASN1DataSource GetContentPart(int Index)
	{
		TElASN1DataSource result;
		// Index must lie between 0 and the part count minus one.
		result = (TElASN1DataSource)FContentParts.GetElementByIndex(Index);
		return result;
	}
	
	public TElPKCS7TimestampedData()
	{
		// Buffers start empty rather than null and both flags start false.
		FContentType = SBUtils.EmptyBuffer();
		FDataURI = SBUtils.EmptyBuffer();
		FHashProtected = false;
		FFileName = SBUtils.EmptyBuffer();
		FMediaType = SBUtils.EmptyBuffer();
		FMetaDataAvailable = false;

	}
	
	public void Destroy()
	{
		// Removing at index 0 repeatedly empties the list whatever its size; content parts are
		// then freed before the lists themselves.
		while (GetTimestampCountPublic() > 0)
		{
			RemoveTimestamp(0);
		}
		ClearContentParts();
		{
// The one-element array lets FreeAndNil replace the reference, and the field is read back from it.
Object[] holder = new Object[1];
holder[0] = FContentParts;
SBUtils.FreeAndNil(holder);
FContentParts = (ArrayList)holder[0];
		}
		{
Object[] holder = new Object[1];
holder[0] = FTimestamps;
SBUtils.FreeAndNil(holder);
FTimestamps = (ArrayList)holder[0];
		}
		super.Destroy();
	}
	
	public final int AddTimestamp()
	{
		int result;
		// The new entry is empty; the returned index is how callers reach it to fill it in.
		result = FTimestamps.Add(new TElPKCS7TimestampAndCRL());
		return result;
	}
	
	public final boolean RemoveTimestamp(int Index)
	{
		boolean result;
		// An index outside the list returns false and leaves it unchanged.
		if (FTimestamps.GetCount() <= Index || Index < 0)
		{
			result = false;
		}
		else
		{
			FTimestamps.RemoveAt(Index);
			result = true;
		}
		return result;
	}
	
	public final void ClearTimestamps()
	{
		FTimestamps.clear();
	}
	
	/**
	 * This function returns a meta-data part of the timestamped data.
	 */
	public final byte[] WriteMetadata()
	{
		byte[] result;
		result = new byte[0];
		byte[] buf = new byte[0];
		TElASN1ConstrainedTag CTag = new TElASN1ConstrainedTag();
		try
		{
			// Outer SEQUENCE; the HashProtected boolean is always its first field, so with empty
			// file name and media type the sequence holds only that boolean.
			CTag.setTagId((byte)0x30);
			TElASN1SimpleTag STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
			SBASN1Tree.ASN1WriteBoolean(STag , getHashProtected());
			if ((getFileName() != null ? getFileName().length : 0) > 0)
			{
				// File name goes in as a UTF8String (tag 0x0c), and only when non-empty.
				STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
				STag.setTagId((byte)0x0c);
				STag.SetContent(getFileName());
			}
			if ((getMediaType() != null ? getMediaType().length : 0) > 0)
			{
				// Media type goes in as an IA5String (tag 0x16), and only when non-empty.
				STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
				STag.setTagId((byte)0x16);
				STag.SetContent(getMediaType());
			}
			int Size = 0;

// One-element arrays pass the buffer and size by reference. The first SaveToBuffer call, given an
// empty buffer and size 0, reports the needed size in the holder.
byte[][] bufHolder1 = new byte[1][];
system.fpc_initialize_array_dynarr(bufHolder1,0);
byte[][] bufRef1 = bufHolder1;
bufRef1[0] = buf;
int[] sizeHolder1 = new int[1];
sizeHolder1[0] = Size;
CTag.SaveToBuffer(bufRef1, 0, sizeHolder1);
buf = bufRef1[0];
Size = sizeHolder1[0];
			// The buffer is sized to the reported length so the second call can write the encoding
			// into it.
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[Size], false, true);

byte[][] bufHolder2 = new byte[1][];
system.fpc_initialize_array_dynarr(bufHolder2,0);
byte[][] bufRef2 = bufHolder2;
bufRef2[0] = buf;
int[] sizeHolder2 = new int[1];
sizeHolder2[0] = Size;
CTag.SaveToBuffer(bufRef2, 0, sizeHolder2);
buf = bufRef2[0];
Size = sizeHolder2[0];
			// Trimming to the size the second call reports leaves exactly the encoded bytes as the
			// result.
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[Size], false, true);
			result = buf;
		}
		finally
		{
// CTag is released in finally, so it is freed even when encoding throws.
Object[] holder = new Object[1];
holder[0] = CTag;
SBUtils.FreeAndNil(holder);
CTag = (TElASN1ConstrainedTag)holder[0];
		}
		return result;
	}
	
	public final byte[] WriteTimestampAndCRL(TElPKCS7TimestampAndCRL Ts)
	{
		byte[] result;
		result = new byte[0];
		byte[] TsBuf = new byte[0];
		TElASN1ConstrainedTag CTag = new TElASN1ConstrainedTag();
		CTag.setTagId((byte)0x30);
		try
		{
			// The first field is parsed from the entry's already-encoded timestamp bytes.
			TElASN1ConstrainedTag TsTag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			TsTag.setTagId((byte)0x30);
			TsBuf = Ts.FEncodedTimestamp;
			TsTag.LoadFromBufferSingle(TsBuf, 0, TsBuf != null ? TsBuf.length : 0);
			// The CRL is added as a second field only when its encoding is non-empty; TsBuf is
			// reused to hold its bytes.
			if ((Ts.FEncodedCRL != null ? Ts.FEncodedCRL.length : 0) > 0)
			{
				TsBuf = Ts.FEncodedCRL;
				TsTag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
				TsTag.LoadFromBufferSingle(TsBuf, 0, TsBuf != null ? TsBuf.length : 0);
			}
			int Sz = 0;

// the whole SEQUENCE (timestamp and optional CRL) is serialized
byte[][] bufHolder1 = new byte[1][];
system.fpc_initialize_array_dynarr(bufHolder1,0);
byte[][] bufRef1 = bufHolder1;
bufRef1[0] = TsBuf;
int[] szHolder1 = new int[1];
szHolder1[0] = Sz;
CTag.SaveToBuffer(bufRef1, 0, szHolder1);
TsBuf = bufRef1[0];
Sz = szHolder1[0];
			// As in WriteMetadata, the size from the first call sets the buffer length, and the
			// second call fills it.
			TsBuf = (byte[])system.fpc_setlength_dynarr_generic(TsBuf, new byte[Sz], false, true);

byte[][] bufHolder2 = new byte[1][];
system.fpc_initialize_array_dynarr(bufHolder2,0);
byte[][] bufRef2 = bufHolder2;
bufRef2[0] = TsBuf;
int[] szHolder2 = new int[1];
szHolder2[0] = Sz;
CTag.SaveToBuffer(bufRef2, 0, szHolder2);
TsBuf = bufRef2[0];
Sz = szHolder2[0];
			TsBuf = (byte[])system.fpc_setlength_dynarr_generic(TsBuf, new byte[Sz], false, true);
			result = TsBuf;
		}
		finally
		{
Object[] holder = new Object[1];
holder[0] = CTag;
SBUtils.FreeAndNil(holder);
CTag = (TElASN1ConstrainedTag)holder[0];
		}
		return result;
	}
	
	/**
	 * References a location of the data represented by the receiver.
	 */
	public final byte[] getDataURI()
	{
		byte[] result;
		result = new byte[0];
		// The stored array itself is returned, so changes a caller makes to it show up in this
		// object.
		result = FDataURI;
		return result;
	}
	
	/**
	 * References a location of the data represented by the receiver.
	 */
	public final void setDataURI(byte[] value)
	{
		// The caller's array is stored as given, with no copy.
		FDataURI = value;
	}
	
	/**
	 * Indicates whether the receiver is a form of always-present meta-data.
	 */
	public final boolean getHashProtected()
	{
		boolean result;
		result = FHashProtected;
		return result;
	}
	
	/**
	 * Indicates whether the receiver is a form of always-present meta-data.
	 */
	public final void setHashProtected(boolean value)
	{
		FHashProtected = value;
	}
	
	/**
	 * Contains the file name of the time-stamped data.
	 */
	public final byte[] getFileName()
	{
		byte[] result;
		result = new byte[0];
		result = FFileName;
		return result;
	}
	
	/**
	 * Contains the file name of the time-stamped data.
	 */
	public final void setFileName(byte[] value)
	{
		FFileName = value;
	}
	
	/**
	 * Contains the MediaType of the time-stamped data.
	 */
	public final byte[] getMediaType()
	{
		byte[] result;
		result = new byte[0];
		result = FMediaType;
		return result;
	}
	
	/**
	 * Contains the MediaType of the time-stamped data.
	 */
	public final void setMediaType(byte[] value)
	{
		FMediaType = value;
	}
	
	/**
	 * Indicates if meta-data is available.
	 */
	public final boolean getMetaDataAvailable()
	{
		boolean result;
		result = FMetaDataAvailable;
		return result;
	}
	
	/**
	 * Indicates if meta-data is available.
	 */
	public final void setMetaDataAvailable(boolean value)
	{
		FMetaDataAvailable = value;
	}

	/**
	 * Public entry point that delegates to the package-level method, including its null return for
	 * an out-of-range index.
	 */
	public final TElPKCS7TimestampAndCRL GetTimestampsPublic(int Index)
	{
		TElPKCS7TimestampAndCRL result;
		result = GetTimestamps(Index);
		return result;
	}

	public final int GetTimestampCountPublic()
	{
		int result;
		result = GetTimestampCount();
		return result;
	}

	public final byte[] GetContentPublic()
	{
		byte[] result;
		result = new byte[0];
		result = GetContent();
		return result;
	}

	public final void SetContentPublic(byte[] Value)
	{
		SetContent(Value);
	}

	public final TElASN1DataSource GetContentPartPublic(int Index)
	{
		TElASN1DataSource result;
		result = GetContentPart(Index);
		return result;
	}

	public final int GetContentPartCountPublic()
	{
		int result;
		result = GetContentPartCount();
		return result;
	}

	public final TElASN1DataSource GetDataSourcePublic()
	{
		TElASN1DataSource result;
		// Like GetDataSource, this can add an empty first part when the list is empty.
		result = GetDataSource();
		return result;
	}

	// Initialization
	static
	{
		// Runs the typed-constant initialization helper once when the class loads; the helper has
		// an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

    // The same members under the names other files call them by.
    public final TElPKCS7TimestampAndCRL SBPKCS7$$542GetTimestamps$public(int Index)
    {
        // Alias used by other code; it returns the same result as GetTimestampsPublic.
        return GetTimestampsPublic(Index);
    }

    public final TElASN1DataSource SBPKCS7$$558GetDataSource$public()
    {
        // Alias that behaves as GetDataSourcePublic, including adding a first part when none
        // exist.
        return GetDataSourcePublic();
    }
}
