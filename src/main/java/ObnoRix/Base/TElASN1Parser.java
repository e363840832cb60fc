/*
 * Decodes a BER-encoded ASN.1 stream pulled through an OnRead callback, walking it field by field
 * and reporting each field through events rather than building a tree. Parse calls DecodeField
 * until the input runs out. DecodeField reads the identifier and length bytes, reads or skips
 * primitive content, raises OnTagHeader and OnTag, and recurses into constructed content, summing
 * the child byte counts until they match the declared length. Byte reads go through asn1Read,
 * ReadRevertBytes and ReadRepackedBits, which all end in DoRead, while asn1Skip hands skipping to
 * OnSkip. FReadSize counts the bytes of the field being decoded and is reset by each nested call,
 * and FCurrDepth bounds the recursion.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1Parser extends TObject
{
	/**
	 * A handler counts as assigned only when its method.code is non-null; the constructor creates
	 * every holder so these checks can dereference them.
	 */
	TSBASN1ReadEvent FOnRead;
	TSBASN1TagEvent FOnTag;
	TSBASN1TagHeaderEvent FOnTagHeader;
	TSBASN1SkipEvent FOnSkip;
	/**
	 * Bytes consumed by the current field's header and primitive content. DecodeField sets it to 1
	 * for the identifier byte, and asn1Read and asn1Skip add to it.
	 */
	long FReadSize;
	/**
	 * When true, each end-of-contents pair is reported to OnTag as tag type 4.
	 */
	boolean FRaiseOnEOC;
	/**
	 * Zero means no limit; a larger declared length raises "Invalid size".
	 */
	long FMaxDataLength;
	/**
	 * Zero means no limit; longer primitive content is skipped instead of read, except for tag
	 * number 2.
	 */
	int FMaxSimpleTagLength;
	// Current depth in CPU stack in chained recursion calls
	int FCurrDepth;
	
	// reads exactly Size bytes through the OnRead event, fails on a short read
	protected final void asn1Read(byte[][] Data	/* out */, int Size, int FromIndex)
	{
		try
		{
			int readCount = Size;
			// Single-element arrays act as by-reference arguments, so the handler may replace the
			// buffer and lower the count; the same pattern recurs throughout.
			byte[][] ref = new byte[1][];
			system.fpc_initialize_array_dynarr(ref, 0);
			ref[0] = Data[0];
			int[] sizeHolder = new int[1];
			sizeHolder[0] = readCount;
			DoRead(ref, sizeHolder);
			Data[0] = ref[0];
			readCount = sizeHolder[0];
			// A short read aborts the field. Only full reads are added to FReadSize, which
			// DecodeField returns as the consumed byte count.
			if (Size == readCount)
				FReadSize += (long)(readCount);
			else
				throw new EElASN1ReadError("Invalid ASN1 sequence");
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	
	}
	
	
	/**
	 * Reads Size bytes one at a time and stores them from index Size-1 down to 0, so their order
	 * is reversed in Data[0], which must already hold at least Size bytes. Example: stream 0x01
	 * 0x02 with Size 2 gives Data[0][0]=0x02 and Data[0][1]=0x01, the low byte first.
	 */
	protected final void ReadRevertBytes(byte[][] Data	/* out */, int Size)
	{
		byte[] LTemp = new byte[0];
		try
		{
			int pData = Size - 1;
			LTemp = (byte[]) system.fpc_setlength_dynarr_generic(LTemp, new byte[1], false, true);
			while (Size > 0)
			{
				{
					byte[][] ref = new byte[1][];
					system.fpc_initialize_array_dynarr(ref, 0);
					ref[0] = LTemp;
					asn1Read(ref, 1, pData);
					LTemp = ref[0];
				}
				Data[0][pData] = (byte)(LTemp[0] & 0xFF);
				Size--;
				pData--;
			}
		}
		finally
		{
			LTemp = new byte[0];
		}
	}
	
	// reads a tag name bytes (Tag) and sets the corresponding amount of bytes to the TagSize parameter
	protected final void ReadRepackedBits(byte[] Tag,	/* out */int[] TagSize, int MaxTagSize, boolean Revert)
	{
		try
		{
			byte[] zTag = new byte[0];
			byte[] LTemp = new byte[0];
			byte[] lTag = new byte[0];
			try
			{
				short currentByte;
				int InTags;
				// pointer to input bytes
				int lfTag;
				// pointer to output bytes
				int pTag;
				// input bit position
				short BitsLeft;
				InTags = 1;
				lTag = (byte[]) system.fpc_setlength_dynarr_generic(lTag, new byte[MaxTagSize], false, true);
				lfTag = 0;
				BitsLeft = 8;
				// Each input byte carries seven value bits plus a continuation flag in bit 7. The
				// groups are packed most significant first into lTag, and BitsLeft tracks how many
				// low bits of lTag[lfTag] are still free.
				while (true)
				{
					LTemp = (byte[]) system.fpc_setlength_dynarr_generic(LTemp, new byte[1], false, true);
					{
						byte[][] ref = new byte[1][];
						system.fpc_initialize_array_dynarr(ref, 0);
						ref[0] = LTemp;
						asn1Read(ref, 1, 0);
						LTemp = ref[0];
					}
					currentByte = (short)(LTemp[0] & 0xFF);
					// With seven or more free bits the group starts the current byte. Otherwise
					// its top BitsLeft bits fill the current byte, the next byte is opened, and
					// that byte keeps one more free bit than before.
					if (BitsLeft >= 7)
						BitsLeft = (short)((BitsLeft - 7) & 0xFF);
					else
					{
						lTag[lfTag] = (byte)((lTag[lfTag] & 0xFF) | ((currentByte & 0x7F) >>> (7 - BitsLeft)));
						InTags++;
						lfTag++;
						// More packed bytes than MaxTagSize raise "Tag size too large".
						if (MaxTagSize < InTags)
							throw new EElASN1Error("Tag size too large");
						BitsLeft = (short)((BitsLeft + 1) & 0xFF);
					}
					
					lTag[lfTag] = (byte)(((currentByte & 0x7F) << BitsLeft) & 0xFF);
					if ((currentByte & 0x80) == 0)
						break;
					
				}
				
				// Revert chooses whether the result is built directly in Tag or in a scratch
				// buffer that is copied into Tag at the end.
				if (!Revert)
					zTag = (byte[]) system.fpc_setlength_dynarr_generic(zTag, new byte[MaxTagSize], false, true);
				else
					zTag = Tag;
				// Walks lTag back from the last packed byte, shifting right by BitsLeft and
				// merging in the low bits of the preceding byte, so Tag comes out with its least
				// significant byte first.
				pTag = 0;
				TagSize[0] = 1;
				{
					int counter = 1;
					if (InTags >= counter)
						for (counter = counter - 1; ;)
						{
							counter++;
							if (TagSize[0] > MaxTagSize)
								throw new EElASN1Error("Tag size too large");
							zTag[pTag] = (byte)(((lTag[lfTag] & 0xFF) >>> BitsLeft) & 0xFF);
							if (InTags > counter)
							{
								lfTag--;
								zTag[pTag] = (byte)((zTag[pTag] & 0xFF) | ((lTag[lfTag] & 0xFF) << (8 - BitsLeft)));
							}
							
							TagSize[0]++;
							pTag++;
							if (InTags > counter)
								;
							else
								break;
						}
				}
				// Drops zero high bytes from the end. Example: input 0x81 0x01 (value 129) yields
				// 0x81 followed by zeros, giving Tag[0]=0x81 and TagSize 1; input 0x05 gives
				// Tag[0]=0x05 and TagSize 1.
				while ((zTag[pTag] & 0xFF) == 0)
				{
					pTag--;
					TagSize[0]--;
				}
				
				if (!Revert)
					SBUtils.Move(zTag, 0, Tag, 0, TagSize[0]);
			}
			finally
			{
				lTag = new byte[0];
				zTag = new byte[0];
				LTemp = new byte[0];
			}
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	
	/**
	 * Forwards the request to OnRead when a handler is assigned; the handler reports through Size
	 * how many bytes it delivered. With no handler, Buffer and Size stay as given.
	 */
	protected final void DoRead(byte[][] Buffer,  /* out */int[] Size)
	{
		if (((TSBASN1ReadEvent)FOnRead).method.code != null)
		{
			{
				byte[][] ref = new byte[1][];
				system.fpc_initialize_array_dynarr(ref, 0);
				ref[0] = Buffer[0];
				int[] sizeHolder = new int[1];
				sizeHolder[0] = Size[0];
				((TSBASN1ReadEvent)FOnRead).invoke(this, ref, sizeHolder);
				Buffer[0] = ref[0];
				Size[0] = sizeHolder[0];
			}
		}
	}
	
	
	/**
	 * Reports a field to OnTag when a handler is assigned. The handler may clear Valid, and
	 * DecodeField then stops callbacks for that field's children and skips their content.
	 */
	protected final void DoTag(short TagType, boolean TagConstrained, byte[] Tag, int TagSize, long Size, byte[] Data, int BitRest,  /* out */boolean[] Valid)
	{
		if (((TSBASN1TagEvent)FOnTag).method.code != null)
		{
			boolean[] validHolder = new boolean[1];
			validHolder[0] = Valid[0];
			((TSBASN1TagEvent)FOnTag).invoke(this, TagType, TagConstrained, Tag, TagSize, Size, Data, BitRest, validHolder);
			Valid[0] = validHolder[0];
		}
	}
	
	
	/**
	 * Asks OnSkip to pass over Count bytes. The handler confirms by leaving Count unchanged; any
	 * other value is a read error. On success the skipped bytes count as consumed in FReadSize.
	 */
	protected final void asn1Skip(long[] Count)
	{
		try
		{
			long R = Count[0];
			if (((TSBASN1SkipEvent)FOnSkip).method.code != null)
			{
				long[] countHolder = new long[1];
				countHolder[0] = Count[0];
				((TSBASN1SkipEvent)FOnSkip).invoke(this, countHolder);
				Count[0] = countHolder[0];
			}
			if (Count[0] == R)
				FReadSize += R;
			else
				throw new EElASN1ReadError("Invalid ASN1 sequence");
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	
	/**
	 * Decodes one field and returns the bytes it consumed: -1 when no identifier byte could be
	 * read, 2 for an end-of-contents pair, otherwise header plus content. Example: 0x02 0x01 0x05
	 * returns 3.
	 */
	protected final long DecodeField(boolean InvokeCallBack)
	{
		try
		{
			byte[] lTagBufLarge = new byte[0];
			byte[] lTag = new byte[0];
			byte[] lTemp = new byte[0];
			byte[] lData = new byte[0];
			boolean[] validHolder;
			long[] countHolder;
			long result = -1;
			
			// if too deep
			if (FCurrDepth > SBASN1.SB_MAX_ASN1_DEPTH)
				throw new EElASN1Error("Maximal ASN.1 tag depth exceeded");
			
			try
			{
				long lSize;
				long lSubSize;
				int lTagSize;
				int lHeaderSize;
				short lBitRest;
				long lSubResult;
				short lTagType;
				short llLen;
				short lTagID;
				short llTag;
				boolean lTagConstrained;
				boolean lUndefSize;
				boolean lRevert;
				int Len;
				boolean lInvokeCallBack;
				// Buffer for high tag numbers; its 100-byte size is the limit passed to
				// ReadRepackedBits.
				lTagBufLarge = (byte[]) system.fpc_setlength_dynarr_generic(lTagBufLarge, new byte[100], false, true);
				lRevert = false;
				lInvokeCallBack = InvokeCallBack;
				lTagSize = 0;
				lSize = 0;
				lData = new byte[0];
				lBitRest = 0;
				// Counts the identifier byte. Nested calls reset this field, so its value is
				// captured before the recursion below.
				FReadSize = 1;
				Len = 1;
				lTemp = (byte[]) system.fpc_setlength_dynarr_generic(lTemp, new byte[Len], false, true);
				{
					byte[][] ref = new byte[1][];
					system.fpc_initialize_array_dynarr(ref, 0);
					ref[0] = lTemp;
					int[] sizeHolder = new int[1];
					sizeHolder[0] = Len;
					// The first byte goes through DoRead directly, so a short read means end of
					// input (result stays -1) instead of raising an error.
					DoRead(ref, sizeHolder);
					lTemp = ref[0];
					Len = sizeHolder[0];
				}
				llTag = (short)(lTemp[0] & 0xFF);
				// if tag is read
				if (Len == 1)
				{
					// handle end of content tag
					if (llTag == 0)
					{
						{
							byte[][] ref = new byte[1][];
							system.fpc_initialize_array_dynarr(ref, 0);
							ref[0] = lTemp;
							asn1Read(ref, 1, 0);
							lTemp = ref[0];
						}
						llLen = (short)(lTemp[0] & 0xFF);
						if (llLen != 0)
							throw new EElASN1Error("Invalid ASN1 Sequence");
						if (FRaiseOnEOC)
							lTemp[0] = (byte)llTag;
						if (FRaiseOnEOC && lInvokeCallBack)
						{
							validHolder = new boolean[1];
							validHolder[0] = lInvokeCallBack;
							// End-of-contents is reported as tag type 4 with a one-byte zero tag
							// and no data.
							DoTag((short)4, false, lTemp, 1, 0, null, 0, validHolder);
							lInvokeCallBack = validHolder[0];
						}
						result = 2;
					}
					else
					{
						lTagID = llTag;
						if ((llTag & 0x20) == 0)
							lTagConstrained = false;
						else
							lTagConstrained = true;
						// Bits 7-6 give the class (0-3), bit 5 the constructed flag and bits 4-0
						// the tag number; 31 means the number follows in base-128 bytes.
						lTagType = (short)(llTag >>> 6);
						llTag = (short)(llTag & 0x1F);
						lHeaderSize = 1;
						if (llTag < 31)
						{
							lTag = (byte[]) system.fpc_setlength_dynarr_generic(lTag, new byte[1], false, true);
							lTagSize = 1;
							lTag[0] = (byte)llTag;
						}
						else
						{
							lTag = lTagBufLarge;
							{
								int[] tagSizeHolder = new int[1];
								tagSizeHolder[0] = lTagSize;
								ReadRepackedBits(lTag, tagSizeHolder, 100, SBASN1.asn1RevertTagBytes);
								lTagSize = tagSizeHolder[0];
							}
						}
						// Get tag size
						lUndefSize = false;
						{
							byte[][] ref = new byte[1][];
							system.fpc_initialize_array_dynarr(ref, 0);
							ref[0] = lTemp;
							asn1Read(ref, 1, 0);
							lTemp = ref[0];
						}
						llLen = (short)(lTemp[0] & 0xFF);
						// Short form below 128. Exactly 128 is indefinite length, accepted only
						// for constructed fields and leaving lSize at 0. Above 128, the low seven
						// bits count the length bytes that follow.
						if (llLen <= 128)
						{
							if (llLen != 128)
							{
								lSize = llLen;
								lHeaderSize++;
							}
							else
								if (lTagConstrained)
								{
									lSize = 0;
									lUndefSize = true;
									lHeaderSize++;
								}
								else
									throw new EElASN1Error("Invalid ASN1 sequence");
						}
						else
						{
							llLen = (short)(llLen & 0x7F);
							if (llLen > 8)
								throw new EElASN1Error("Block size too large");
							else
							{
								// The length bytes are read reversed into a zeroed 8-byte buffer
								// and assembled low byte first. Example: 0x82 0x01 0x00 gives
								// lTemp[0]=0x00 and lTemp[1]=0x01, so lSize is 256 and lHeaderSize
								// is 1+2+1=4.
								lTemp = (byte[]) system.fpc_setlength_dynarr_generic(lTemp, new byte[8], false, true);
								system.fillchar(lTemp, lTemp != null ? lTemp.length : 0, (byte)(0));
								{
									byte[][] ref = new byte[1][];
									system.fpc_initialize_array_dynarr(ref, 0);
									ref[0] = lTemp;
									ReadRevertBytes(ref, llLen);
									lTemp = ref[0];
								}
								// Eight length bytes with the top bit set give a negative lSize,
								// which the size check below rejects.
								lSize = (long)((long)(lTemp[6] & 0xFF) << 48) | (long)((long)(lTemp[7] & 0xFF) << 56) | (long)((long)(lTemp[5] & 0xFF) << 40) | (long)((long)(lTemp[4] & 0xFF) << 32) | (long)((long)(lTemp[3] & 0xFF) << 24) | (long)((long)(lTemp[2] & 0xFF) << 16) | (long)((long)(lTemp[1] & 0xFF) << 8) | (long)(lTemp[0] & 0xFF);
								lHeaderSize = lHeaderSize + (int)(llLen) + 1;
							}
						}
						// primitive BIT STRING: the first content byte holds the number of unused bits
						if (SBASN1.IsUniType(lTagType, lTag,lTagSize, (byte)3))
							if (!lTagConstrained)
							{
								// The unused-bits byte is not part of the data, so lSize drops by
								// one; a zero-length primitive BIT STRING becomes -1 and fails the
								// size check.
								lSize--;
								lTemp = (byte[]) system.fpc_setlength_dynarr_generic(lTemp, new byte[1], false, true);
								{
									byte[][] ref = new byte[1][];
									system.fpc_initialize_array_dynarr(ref, 0);
									ref[0] = lTemp;
									asn1Read(ref, 1, 0);
									lTemp = ref[0];
								}
								lBitRest = (short)(lTemp[0] & 0xFF);
							}
						
						if ((lSize < 0) || ((FMaxDataLength != 0) && (FMaxDataLength < lSize)))
							throw new EElASN1ReadError("Invalid size");
						
						// OnTagHeader receives the raw identifier byte before any content is read.
						if (((TSBASN1TagHeaderEvent)FOnTagHeader).method.code != null)
							((TSBASN1TagHeaderEvent)FOnTagHeader).invoke(this, (byte)lTagID, lSize, lHeaderSize, lUndefSize);
						// INTEGER content is read in reverse byte order when asn1RevertReadInts is
						// set.
						if (SBASN1.IsUniType(lTagType, lTag, lTagSize, (byte)2))
							if (SBASN1.asn1RevertReadInts)
								lRevert = true;
						
						if ((lSize > 0))
							if (!lTagConstrained)
								if ((FMaxSimpleTagLength != 0) && (FMaxSimpleTagLength < lSize) && ((lTag[0] & 0xFF) != 2))
								{
									lData = new byte[0];
									countHolder = new long[1];
									countHolder[0] = lSize;
									asn1Skip(countHolder);
									lSize = countHolder[0];
								}
								else
								{
									// Content must fit in a Java array.
									if (lSize > Integer.MAX_VALUE)
										throw new EElASN1ReadError("Invalid size");
									lData = (byte[]) system.fpc_setlength_dynarr_generic(lData, new byte[(int)(lSize)], false, true);
									if (!lRevert)
									{
										{
											byte[][] ref = new byte[1][];
											system.fpc_initialize_array_dynarr(ref, 0);
											ref[0] = lData;
											asn1Read(ref, (int)(lSize), 0);
											lData = ref[0];
										}
									}
									else
									{
										{
											byte[][] ref = new byte[1][];
											system.fpc_initialize_array_dynarr(ref, 0);
											ref[0] = lData;
											ReadRevertBytes(ref, (int)(lSize));
											lData = ref[0];
										}
									}
								}
							
						
						if (lInvokeCallBack)
						{
							validHolder = new boolean[1];
							validHolder[0] = lInvokeCallBack;
							DoTag(lTagType, lTagConstrained, lTag, lTagSize, lSize, lData, lBitRest, validHolder);
							lInvokeCallBack = validHolder[0];
						}
						// Captures the header and primitive bytes now, because the recursive calls
						// below reset FReadSize.
						result = FReadSize;
						lSubSize = 0;
						lSubResult =  -1;
						// Only constructed fields with a positive length descend, so an
						// indefinite-length field's children are left to the caller's loop.
						if (lTagConstrained && (lSize > 0))
						{
							if (lInvokeCallBack)
								while (true)
								{
									// Children are decoded until their byte counts sum to lSize.
									// Overshooting raises "Invalid stream data", and running out
									// of input first raises "Unexpected stream end".
									if ((lSize <= 0) || (lSize != lSubSize))
									{
										if (lSize >= lSubSize)
										{
											// call the decoder from the CPU stack
											FCurrDepth++;
											try
											{
												lSubResult = DecodeField(lInvokeCallBack);
											}
											finally
											{
												// Restores the depth even when a child raises, so
												// the limit stays accurate for sibling fields.
												FCurrDepth--;
											}
											if (lSubResult < 0 && lSize != lSubSize)
												throw new EElASN1Error("Unexpected stream end");
											if (lSubResult > 0)
												lSubSize += lSubResult;
											if (!(lSubResult == 0 && lSize <= 0))
												continue;
										}
										else
											throw new EElASN1Error("Invalid stream data");
									}
									break;
								}
							else
							{
								// When the handler cleared Valid, the whole content is skipped in
								// one step and counted as consumed.
								countHolder = new long[1];
								countHolder[0] = lSize;
								asn1Skip(countHolder);
								lSize = countHolder[0];
								lSubSize = lSize;
							}
							if (lInvokeCallBack)
							{
								validHolder = new boolean[1];
								validHolder[0] = lInvokeCallBack;
								// A closing call with tag type 0 and no tag marks the end of this
								// constructed field's children; it is sent only while callbacks
								// remain enabled.
								DoTag((short)0, false, null, 0, 0, null, 0, validHolder);
								lInvokeCallBack = validHolder[0];
							}
						}
						// For a constructed field, adds the children's bytes to the header bytes.
						result += lSubSize;
					}
				}
			}
			finally
			{
				lTag = new byte[0];
				lTemp = new byte[0];
				lData = new byte[0];
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}
	
	
	/**
	 * Creates empty event holders so the method.code checks work before any handler is assigned.
	 */
	public TElASN1Parser()
	{
		super();
		FOnRead = new TSBASN1ReadEvent();
		FOnTag = new TSBASN1TagEvent();
		FOnTagHeader = new TSBASN1TagHeaderEvent();
		FOnSkip = new TSBASN1SkipEvent();
	}
	
	/**
	 * Resets the depth and decodes top-level fields with callbacks enabled until DecodeField
	 * returns -1; end-of-contents pairs return 2 and do not stop the loop.
	 */
	public final void Parse()
	{
		FCurrDepth = 0;
		while (DecodeField(true) >= 0){
		}
	}
	
	
	public final boolean TElASN1Parser$RaiseOnEOC$public$getter$104()
	{
		boolean result = FRaiseOnEOC;
		return result;
	}
	
	public final void TElASN1Parser$RaiseOnEOC$public$setter$105(boolean value)
	{
		FRaiseOnEOC = value;
	}
	
	public final long TElASN1Parser$MaxDataLength$public$getter$108()
	{
		long result = FMaxDataLength;
		return result;
	}
	
	public final void TElASN1Parser$MaxDataLength$public$setter$109(long value)
	{
		FMaxDataLength = value;
	}
	
	public final int TElASN1Parser$MaxSimpleTagLength$public$getter$112()
	{
		int result = FMaxSimpleTagLength;
		return result;
	}
	
	public final void TElASN1Parser$MaxSimpleTagLength$public$setter$113(int value)
	{
		FMaxSimpleTagLength = value;
	}
	
	/**
	 * Event getters return a new holder filled by fpcDeepCopy from the stored one. Setters fill
	 * the stored holder from the argument, so the field keeps the object the constructor made.
	 */
	public final TSBASN1ReadEvent TElASN1Parser$OnRead$public$getter$116()
	{
		final TSBASN1ReadEvent result = new TSBASN1ReadEvent();
		FOnRead.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElASN1Parser$OnRead$public$setter$117(TSBASN1ReadEvent value)
	{
		value.fpcDeepCopy(FOnRead);
	}
	
	public final TSBASN1TagEvent TElASN1Parser$OnTag$public$getter$120()
	{
		final TSBASN1TagEvent result = new TSBASN1TagEvent();
		FOnTag.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElASN1Parser$OnTag$public$setter$121(TSBASN1TagEvent value)
	{
		value.fpcDeepCopy(FOnTag);
	}
	
	public final TSBASN1TagHeaderEvent TElASN1Parser$OnTagHeader$public$getter$124()
	{
		final TSBASN1TagHeaderEvent result = new TSBASN1TagHeaderEvent();
		FOnTagHeader.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElASN1Parser$OnTagHeader$public$setter$125(TSBASN1TagHeaderEvent value)
	{
		value.fpcDeepCopy(FOnTagHeader);
	}
	
	public final TSBASN1SkipEvent TElASN1Parser$OnSkip$public$getter$128()
	{
		final TSBASN1SkipEvent result = new TSBASN1SkipEvent();
		FOnSkip.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElASN1Parser$OnSkip$public$setter$129(TSBASN1SkipEvent value)
	{
		value.fpcDeepCopy(FOnSkip);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows any exception, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
