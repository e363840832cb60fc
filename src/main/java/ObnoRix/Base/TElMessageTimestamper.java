/*
 * Builds a PKCS#7 timestamped-data message. The input is hashed with the first TSP client's
 * algorithm, optionally after the encoded metadata, and that client timestamps the hash. Each
 * later client timestamps the encoded previous timestamp, so the timestamps form a chain. The
 * byte-array overloads copy their buffers into memory streams and call the stream overload,
 * reporting needed sizes through the in/out OutSize. Settings such as content inclusion, metadata
 * protection, URI, file name, media type and undefined-size encoding must be set before Timestamp
 * runs, which reads them while building the message.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageTimestamper extends TElMessageProcessor 
{
	boolean FIncludeContent;
	boolean FProtectMetadata;

	String FDataURI;
	String FFileName;
	String FMediaType;

	boolean FUseUndefSize;
    
    /**
     * Clients in order: index 0 stamps the content hash, and each later index stamps the encoding
     * of the timestamp before it.
     */
    TSBObjectList FTSPClientList;

	protected final TElCustomTSPClient GetTSPClients(int Index)
	{
		// An out-of-range index gives null rather than an exception.
		TElCustomTSPClient result = null;
		if ((Index >= 0) && (FTSPClientList.GetCount() > Index)) 
            result = (TElCustomTSPClient)FTSPClientList.GetElementByIndex(Index);
		else
			result = null;
		return result;
	}

	protected final int GetTSPClientsCount()
	{
		return FTSPClientList.GetCount();
	}

	protected final TElCustomTSPClient GetTSPClient()
	{
		// Null when no client has been added.
		return SBMessages$$546GetTSPClients$public(0);
	}

	protected final void SetTSPClient(TElCustomTSPClient Client)
	{
		// On an empty list the client is appended so that index 0 exists; otherwise slot 0 is
		// replaced and the rest of the chain is kept.
		if (FTSPClientList.GetCount() <= 0) 
            AddTSPClient(Client);
		else
			FTSPClientList.SetElementByIndex(0, Client);
	}

	protected final int CalculateEstimatedSize(int InputSize)
	{
		// Allows 2048 bytes plus 4096 per client over the input, e.g. 1000 input bytes with 2
		// clients gives 1000 + 2048 + 8192 = 11240.
		return InputSize + 2048 + (SBMessages$$549GetTSPClientsCount$public() << 12);
	}

	public  TElMessageTimestamper(TObject AOwner)
	{
		// Content inclusion and undefined-size encoding start on; metadata protection keeps Java's
		// default of false.
		FUseUndefSize = true;
        FIncludeContent = true;
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		
        FTSPClientList = new TSBObjectList();
	}

	public  TElMessageTimestamper()
	{
		// Same defaults as the constructor taking an owner.
		FUseUndefSize = true;
        FIncludeContent = true;
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		
        FTSPClientList = new TSBObjectList();
	}

	public void Destroy()
	{
		{Object[] t={FTSPClientList};SBUtils.FreeAndNil(t);FTSPClientList=(TSBObjectList)t[0];}
		super.Destroy();
	}

	public final int Timestamp(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws InterruptedException 
	{
		int result = 0;
		TElMemoryStream InStream = null;
		TElMemoryStream OutStream = null;
		// A null input counts as zero bytes.
		int size = CalculateEstimatedSize(InBuffer != null ? InBuffer.length : 0);

		// OutSize is in/out: it carries the caller's capacity, and when that is below the estimate
		// it comes back holding the estimate without any timestamping being done.
		if (TSBInteger.lower(OutSize,size))
		{
			// output buffer too small
			result = 8196;
			TSBInteger.assign(size).fpcDeepCopy(OutSize);
		}
		else
		{
			InStream = new TElMemoryStream();
			OutStream = new TElMemoryStream();
			try
			{
				// Passing InCount 0 makes the stream overload hash from position 0 to the end of
				// what was just written.
				InStream.Write(InBuffer, 0, InBuffer != null ? InBuffer.length : 0);
				result = Timestamp(InStream, OutStream, 0);
				if (result == 0)
				{
					// The estimate can still be exceeded, so the real encoded length is checked
					// again and reported in OutSize with the same size error.
					if (TSBInteger.lower(OutSize, (int)(OutStream.GetLength())))
					{
						TSBInteger.assign((int)(OutStream.GetLength())).fpcDeepCopy(OutSize);
						result = 8196;
					}
					else
					{
						TSBInteger.assign((int)(OutStream.GetLength())).fpcDeepCopy(OutSize);
						// Writing left the position at the end, so it is rewound before the copy
						// into OutBuffer.
						OutStream.SetPosition(0);
						OutStream.Read(OutBuffer, 0, TSBInteger.assign(OutSize));
					}
				}
			}
			finally
			{
				{Object[] t={InStream};SBUtils.FreeAndNil(t);InStream=(TElMemoryStream)t[0];}
				{Object[] t={OutStream};SBUtils.FreeAndNil(t);OutStream=(TElMemoryStream)t[0];}
			}
		}
		return result;
	}

	public final int Timestamp(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws InterruptedException 
	{
		int result = 0;
		byte[] TmpInBuf = new byte[0];
		byte[] TmpOutBuf = new byte[0];
		// The caller's array is used directly only when it starts at index 0 or below and InSize
		// equals its whole length; otherwise the range is copied into a new array.
		if (((InStartIndex <= 0) && ((InBuffer != null ? InBuffer.length : 0) == InSize)))
			TmpInBuf = InBuffer;
		else
		{
			TmpInBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpInBuf, new byte[InSize], false, true);
			SBUtils.Move(InBuffer, InStartIndex, TmpInBuf, 0, InSize);
		}
		
		// The temporary output has the caller's stated capacity, so the inner overload's size
		// checks apply to OutSize and not to the space left after OutStartIndex.
		TmpOutBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpOutBuf, new byte[TSBInteger.assign(OutSize)], false, true);
		result = Timestamp(TmpInBuf, TmpOutBuf, OutSize);
		// Output is copied back only on success with a positive size; on a size error OutSize
		// holds the needed length and OutBuffer is left untouched.
		if ((result == 0) && TSBInteger.greater(OutSize,0))
			SBUtils.Move(TmpOutBuf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		return result;
	}

	public final int Timestamp(TElStream InStream, TElStream OutStream, long InCount) throws InterruptedException 
	{
		int result = 0;
		TElPKCS7Message FMessage = null;
		TElHashFunction HashFunction = null;
		TElTSPReply Reply = new TElTSPReply();
		byte[] Buf = new byte[0];
		int Read = 0;
		long OriginalPos = 0;
		long Offset = 0;
		long Total = 0;
		byte[] Hash = new byte[0];

		// After the license check, the thread sleeps 1.5 seconds when the version is nonzero or
		// the user name differs from the company name.
		SBUtils.CheckLicenseKey();
		if (((SBUtils.GetVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)))
			Thread.currentThread().sleep(1500);

		if ((!FIncludeContent) && ((FDataURI == null?0:FDataURI.length()) == 0) && ((FFileName == null?0:FFileName.length()) == 0))
		{
			// neither content nor URI/file name to timestamp
			result = 8228;
			return result;
		}

		if (SBMessages$$549GetTSPClientsCount$public() >= 1)
		{   
			FMessage = new TElPKCS7Message();
			FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctTimestampedData);
			try
			{
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().setDataURI(SBUtils.BytesOfString(FDataURI));
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().setFileName(SBStrUtils.StrToUTF8(FFileName));
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().setMediaType(SBUtils.BytesOfString(FMediaType));
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().setHashProtected(FProtectMetadata);
				// Metadata counts as present when it is hash-protected or a file name or media
				// type is set; the data URI alone does not make it present.
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().setMetaDataAvailable(FProtectMetadata || ((FFileName == null?0:FFileName.length()) > 0) || ((FMediaType == null?0:FMediaType.length()) > 0));
				FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
				
				try
				{
					// An unsupported algorithm on the first client returns 8212; the outer finally
					// still frees the message.
					HashFunction = new TElHashFunction(SBMessages$$546GetTSPClients$public(0).TElCustomTSPClient$HashAlgorithm$public$getter$93(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
				}
				catch (EElHashFunctionUnsupportedError e)
				{
					// unsupported timestamp hash algorithm
					result = 8212;
					return result;
				}

				try
				{
					// With protection on, the encoded metadata is hashed before the content, so
					// the first timestamp covers both.
					if (FMessage.TElPKCS7Message$TimestampedData$public$getter$633().getMetaDataAvailable() && FProtectMetadata)
					{
					   Buf = FMessage.TElPKCS7Message$TimestampedData$public$getter$633().WriteMetadata();
					   HashFunction.Update(Buf, 0, (Buf != null ? Buf.length : 0));
					} 
					OriginalPos = InStream.GetPosition();
					Offset = InStream.GetPosition();
					// InCount 0 means the rest of the stream, e.g. position 100 in a 70000-byte
					// stream gives 69900 bytes, read as 32768, 32768 and 4364.
					if (InCount == 0)
						InCount = InStream.GetLength() - OriginalPos;
					Total = InCount;
					
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[32768], false, true);
					while (Offset < (OriginalPos + Total))
					{
						Read = InStream.Read(Buf, 0, (int)Math.min((long)(Buf != null ? Buf.length : 0), (OriginalPos + Total) - Offset));
						if (Read > 0)
						{
							HashFunction.Update(Buf, 0, Read);
							Offset += Read;
							if (!DoProgress(InStream.GetLength(), Offset))
								RaiseCancelledByUserError();
						}
						else
						{
							// A read of zero bytes before the expected end shrinks Total to the
							// bytes actually hashed, so the attached content covers the same
							// range.
							Total = Offset - OriginalPos;
							break;
						}
					} 
					Hash = HashFunction.Finish();
				}
				finally
				{
					{Object[] t={HashFunction};SBUtils.FreeAndNil(t);HashFunction=(TElHashFunction)t[0];}
				}
            
				// Hashing moved the stream forward, so it is put back at its starting position.
				InStream.SetPosition(OriginalPos);
				result = SBMessages$$546GetTSPClients$public(0).Timestamp(Hash, Reply);

				// A client error and an empty reply both map to 8229, and nothing is written to
				// OutStream.
				if ((result != 0) || ((Reply.ReplyCMS == null?0:Reply.ReplyCMS.length) == 0))
				{
					// timestamping failed
					result = 8229;
					return result;
				} 
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().AddTimestamp();
				FMessage.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(0).FEncodedTimestamp = SBUtils.CloneBuffer(Reply.ReplyCMS);

				// each further client timestamps the previous timestamp
				for (int i = 1, stop_ = SBMessages$$549GetTSPClientsCount$public() - 1; i <= stop_; i++)
				{
					try
					{
						// Each chained client hashes with its own algorithm, not the first
						// client's.
						HashFunction = new TElHashFunction(SBMessages$$546GetTSPClients$public(i).TElCustomTSPClient$HashAlgorithm$public$getter$93(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					}
					catch (EElHashFunctionUnsupportedError e)
					{
						result = 8212;
						return result;
					}

					try
					{
						// Client i hashes the encoded timestamp (with CRL data) stored at i-1, and
						// the first iteration chains onto the content timestamp.
						Buf = FMessage.TElPKCS7Message$TimestampedData$public$getter$633().WriteTimestampAndCRL(FMessage.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(i-1));
						HashFunction.Update(Buf, 0, (Buf != null ? Buf.length : 0));
						Hash = HashFunction.Finish();
					}
					finally
					{
						{Object[] t={HashFunction};SBUtils.FreeAndNil(t);HashFunction=(TElHashFunction)t[0];}
					}
					result = SBMessages$$546GetTSPClients$public(i).Timestamp(Hash, Reply);

					if ((result != 0) || ((Reply.ReplyCMS == null?0:Reply.ReplyCMS.length) == 0))
					{
						result = 8229;
						return result;
					} 
					FMessage.TElPKCS7Message$TimestampedData$public$getter$633().AddTimestamp();
					FMessage.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(i).FEncodedTimestamp = SBUtils.CloneBuffer(Reply.ReplyCMS);
				}

				// Without this the message carries only the timestamps and metadata, and the
				// content is not embedded.
				if (FIncludeContent)
					FMessage.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().Init(InStream, OriginalPos, Total);
				
				FMessage.SaveToStream(OutStream);
				// Reached only after every client in the chain has stamped.
				result = 0;
			}
			finally
			{
				{Object[] t={FMessage};SBUtils.FreeAndNil(t);FMessage=(TElPKCS7Message)t[0];}
			}
		}
		else
			// no TSP clients configured
			result = 8217;
		return result;
	}

	public final int AddTSPClient(TElCustomTSPClient Client)
	{
		return FTSPClientList.Add(Client);
	}

	public final void RemoveTSPClient(int Index)
	{
		// An out-of-range index is ignored silently.
		if ((Index >= 0) && (FTSPClientList.GetCount() > Index)) 
			FTSPClientList.RemoveAt(Index);
	}

	public final void RemoveTSPClient(TElCustomTSPClient Client)
	{
		FTSPClientList.remove(Client);
	}

	public final TElCustomTSPClient SBMessages$$546GetTSPClients$public(int Index)
	{
		return GetTSPClients(Index);
	}

	public final int SBMessages$$549GetTSPClientsCount$public()
	{
		return GetTSPClientsCount();
	}

	public final TElCustomTSPClient SBMessages$$552GetTSPClient$public()
	{
		return GetTSPClient();
	}

	public final void SBMessages$$553SetTSPClient$public(TElCustomTSPClient Client)
	{
		SetTSPClient(Client);
	}

	public final boolean TElMessageTimestamper$IncludeContent$public$getter$556() 
	{
		return FIncludeContent;
	}

	public final void TElMessageTimestamper$IncludeContent$public$setter$557(boolean __fpc_newval__) 
	{
		FIncludeContent = __fpc_newval__;
	}
	public final boolean TElMessageTimestamper$ProtectMetadata$public$getter$560() 
	{
		return FProtectMetadata;
	}

	public final void TElMessageTimestamper$ProtectMetadata$public$setter$561(boolean __fpc_newval__) 
	{
		FProtectMetadata = __fpc_newval__;
	}
	/**
	 * Returned as stored, which may be null; Timestamp treats a null string as empty.
	 */
	public final String TElMessageTimestamper$DataURI$public$getter$564() 
	{
		String result = "";
		result = FDataURI;
		return result;
	}

	/**
	 * Stored without checks; it is read only when Timestamp next runs.
	 */
	public final void TElMessageTimestamper$DataURI$public$setter$565(String __fpc_newval__) 
	{
		FDataURI = __fpc_newval__;
	}
	public final String TElMessageTimestamper$FileName$public$getter$568() 
	{
		String result = "";
		result = FFileName;
		return result;
	}

	public final void TElMessageTimestamper$FileName$public$setter$569(String __fpc_newval__) 
	{
		FFileName = __fpc_newval__;
	}
	public final String TElMessageTimestamper$MediaType$public$getter$572() 
	{
		String result = "";
		result = FMediaType;
		return result;
	}

	public final void TElMessageTimestamper$MediaType$public$setter$573(String __fpc_newval__) 
	{
		FMediaType = __fpc_newval__;
	}
	public final boolean TElMessageTimestamper$UseUndefSize$public$getter$576() 
	{
		return FUseUndefSize;
	}

	public final void TElMessageTimestamper$UseUndefSize$public$setter$577(boolean __fpc_newval__) 
	{
		FUseUndefSize = __fpc_newval__;
	}
	static
	{
		// The class initializer runs the helper, whose body here is empty.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() { }}
