/*
 * Holds a constructed ASN.1 element as an ordered list of child tags, builds that list by running
 * a TElASN1Parser over a byte buffer or a stream, and encodes the tree back to a buffer or stream.
 * The load methods wire the parser's read, skip, header and tag events to handlers in this class.
 * The header handler records the header length, and the tag handler then uses it to compute each
 * child's offset and size. Constructed children of definite length are filled by a nested load on
 * their own content, while indefinite-length ones wait on FStack until their end event. Saving
 * measures every child first and writes only when the caller's capacity suffices, otherwise
 * reporting the size required.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1ConstrainedTag extends TElASN1CustomTag {

	/**
	 * Child tags in order. The indices returned by AddField and taken by GetField and RemoveField
	 * address this list.
	 */
	protected ArrayList FList;

	/**
	 * Indefinite-length children still open during a parse. The last entry is the parent for newly
	 * reported tags, and the first entry's offset is the base for offsets of elements inside them.
	 */
	protected ArrayList FStack;

	/**
	 * Private copy of the input parsed in buffer mode, emptied again once Parse returns.
	 */
	protected byte[] FBuffer;

	/**
	 * Read position: an index into FBuffer in buffer mode, or an absolute stream position in
	 * stream mode. When a tag event arrives it marks how far the parser has consumed.
	 */
	protected long FCurrBufferIndex;

	/**
	 * Set by the single-element loads so that reading stops after the first top-level element.
	 */
	protected boolean FSingleLoad;

	/**
	 * Becomes true once the tag event of that first top-level element has been handled.
	 */
	protected boolean FDataProcessed;

	/**
	 * Bytes the parser may still read or skip after FDataProcessed. At zero or below, every read
	 * and skip returns zero.
	 */
	protected long FSizeLeft;

	/**
	 * Written by HandleASN1TagHeader and read by HandleASN1Tag, so the header event of an element
	 * must come before its tag event.
	 */
	protected int FLastHeaderLen;

	/**
	 * Null in buffer mode. HandleASN1Tag uses it to choose between buffer and stream handling.
	 */
	protected TElStream FInputStream;

	/**
	 * Exclusive end of the readable stream window; stream reads and skips are clipped to it.
	 */
	protected long FMaxStreamPos; // for stream loading
	/**
	 * Passed to the parser on every load and copied into each constructed child created during
	 * parsing.
	 */
	protected int FMaxSimpleTagLength;

	/**
	 * Only stored and returned here; the constructor sets it to saStoreStream.
	 */
	protected TSBASN1StreamAccess FStreamAccess;

	static {
		fpc_init_typed_consts_helper();
	}

	protected final void ClearList() {
		FList.clear();
	}

	/**
	 * Read event for buffer mode. It copies up to Size[0] bytes from FBuffer at FCurrBufferIndex
	 * into Buffer[0] and advances the index by the count delivered.
	 */
	protected final void HandleASN1Read(TObject Sender, byte[][] Buffer, int[] Size) {
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) <= (long) (0)))) {
			Size[0] = 0;
			return;
		}
		// A request that reaches or passes the remaining bytes is cut to what is left. With a
		// 10-byte buffer, index 7 and a request of 5, Size becomes 3.
		if ((FBuffer != null ? FBuffer.length : 0) - FCurrBufferIndex <= Size[0]) {
			Size[0] = (int) ((FBuffer != null ? FBuffer.length : 0) - FCurrBufferIndex);
			SBUtils.Move(FBuffer, (int) FCurrBufferIndex, Buffer[0], 0, Size[0]);
			FCurrBufferIndex += Size[0];
		}
		else {
			SBUtils.Move(FBuffer, (int) FCurrBufferIndex, Buffer[0], 0, Size[0]);
			FCurrBufferIndex += Size[0];
		}
		// Only bytes consumed after the top-level element was processed count against FSizeLeft.
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) > (long) (0)))) {
			FSizeLeft -= Size[0];
		}
	}

	/**
	 * Read event for stream mode, with the same single-load cutoff as HandleASN1Read.
	 */
	protected final void HandleASN1ReadStream(TObject Sender, byte[][] Buffer, int[] Size) {
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) <= (long) (0)))) {
			Size[0] = 0;
			return;
		}
		// Nested LoadFromStream calls for constructed children share this stream and move its
		// position, so the position is reset to this parser's own index before every read.
		FInputStream.SetPosition(FCurrBufferIndex);
		// Clips the request to the window. With FMaxStreamPos 100, index 95 and a request of 10,
		// at most 5 bytes are read.
		Size[0] = (int) SBUtils.Min(FMaxStreamPos - FCurrBufferIndex, Size[0]);
		// The stream may return fewer bytes than requested. The actual count is reported back and
		// added to the position.
		Size[0] = FInputStream.Read(Buffer[0], 0, Size[0]);
		FCurrBufferIndex += Size[0];
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) > (long) (0)))) {
			FSizeLeft -= Size[0];
		}
	}

	/**
	 * Called once per parsed element. It attaches a new child to the current parent, which is the
	 * top of FStack or this tag, and fills in the child's offset, size, identifier and content.
	 */
	protected final void HandleASN1Tag(TObject Sender, short TagType, boolean TagConstrained, byte[] Tag, int TagSize,
			long Size, byte[] Data, int BitRest, boolean[] Valid) {
		try {
			byte[] NewBuf = new byte[0];
			byte[] Content = new byte[0];
			TElASN1ConstrainedTag ParentTag = null;
			TElASN1CustomTag NewTag = null;
			/* if we've finished parsing the undefsize tag, remove it from stack */
			if (TagType == 4) {
				// An end event with an empty stack is ignored. When the last open element closes
				// during a single load, the top-level element is complete, and FSizeLeft 0 makes
				// every further read return nothing.
				if (FStack.GetCount() > 0) {
					FStack.RemoveAt(FStack.GetCount() - 1);
					if (FStack.GetCount() == 0) {
						if (FSingleLoad) {
							FDataProcessed = true;
							FSizeLeft = 0;
						}
					}
				}
				return;
			}
			if (FStack.GetCount() <= 0) {
				ParentTag = this;
			}
			else {
				ParentTag = (TElASN1ConstrainedTag) FStack.GetElementByIndex(FStack.GetCount() - 1);
			}
			if (!TagConstrained) {
				// A child gets FDepth + 1, so nested loads raise this error once their depth
				// reaches G_MaxASN1TreeDepth.
				if (FDepth >= SBASN1Tree.G_MaxASN1TreeDepth) {
					throw (new EElASN1Error("Max ASN.1 tree depth exceeded"));
				}
				NewTag = ParentTag.GetField(ParentTag.AddField(false));
				// A simple element's content has already been consumed, so it starts at the index
				// minus the header and content lengths. Index 12, header 2 and Size 10 give offset
				// 0 and a total size of 12.
				NewTag.FTagOffset = FCurrBufferIndex - FLastHeaderLen - Size;
				NewTag.FTagSize = Size + FLastHeaderLen;
				NewTag.FDepth = FDepth + 1;
				if (((short) (Tag[0] & 0xFF)) == 3 && TagType != 2) {

					// we need to fix the tag offset if ASN.1 parser decided
					// bit string was implicitly tagged and adjusted the tag size
					NewTag.FTagOffset--;
					NewTag.FTagSize++;
				}
				// In buffer mode each nested load sees only a copy of its parent's content,
				// starting at index 0. Offsets are therefore rebased by the parent's offset plus
				// header length, or by the first open stacked element's offset when the parent has
				// indefinite length. Stream positions are already absolute and need no rebasing.
				if ((ParentTag != null) && (FInputStream == null)) {
					if (!(ParentTag.TElASN1CustomTag$UndefSize$public$getter$24())) {
						NewTag.FTagOffset += ParentTag.FTagHeaderSize + ParentTag.FTagOffset;
					}
					else {
						NewTag.FTagOffset += ((TElASN1ConstrainedTag) FStack.GetElementByIndex(0)).FTagOffset;
					}
				}
				// Builds the identifier byte: the low bits come from Tag[0], TagType goes to bits
				// 6-7 and the constructed flag to bit 5. Tag[0] 0x10 with TagType 0 and the flag
				// set gives 0x30.
				NewTag.TElASN1CustomTag$TagId$public$setter$21((byte) (((Tag[0] & 0xFF) | ((TagType << 6) | ((TagConstrained
						? 1
						: 0) << 5))) & 0xFF));
				// An empty Data with a nonzero Size means no content bytes were handed over. The
				// data source is then pointed at the element's content span in FInputStream, which
				// begins after the header and is TagSize minus the header length long.
				if ((Data != null ? Data.length : 0) == 0 && ((long) (Size) != (long) (0))) {
					((TElASN1SimpleTag) NewTag).FDataSource.Init(FInputStream, FLastHeaderLen + ((TElASN1SimpleTag) NewTag).FTagOffset, ((TElASN1SimpleTag) NewTag).FTagSize - FLastHeaderLen);
				}
				else {
					Content = (byte[]) system.fpc_setlength_dynarr_generic(Content, new byte[(int) Size], false, true);
					if (((short) (NewTag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF)) == 2) {
						// integers are stored in reversed byte order
						if (Size != 0) {
							int I1 = 0;
							// Reverses Data, so Data {01,02,03} becomes Content {03,02,01}.
							for (int stop = (int) Size - 1; I1 <= stop; I1++) {
								Content[I1] = (byte) (Data[(int) (Size - 1 - I1)] & 0xFF);
							}
						}
						else {
							// add 0 byte for zero-sized integers
							Content = (byte[]) system.fpc_setlength_dynarr_generic(Content, new byte[1], false, true);
							Content[0] = 0;
						}
					}
					else {
						SBUtils.Move(Data, 0, Content, 0, (int) Size);
					}
					if (((short) (Tag[0] & 0xFF)) == 3 && TagType != 2) {
						// if it is a bit string in the implicit form - need to
						// insert a zero unused-bits octet
						// as the first octet
						NewBuf = (byte[]) system.fpc_setlength_dynarr_generic(NewBuf,
								new byte[(Content != null ? Content.length : 0) + 1], false, true);
						// Shifts the content one byte right behind the new zero octet, so {AA,BB}
						// becomes {00,AA,BB}.
						SBUtils.Move(Content, 0, NewBuf, 1, (NewBuf != null ? NewBuf.length : 0) - 1);
						NewBuf[0] = 0;
						Content = NewBuf;
					}
					((TElASN1SimpleTag) NewTag).TElASN1SimpleTag$DataSource$public$getter$105().Init(Content);
				}
				// A simple element at the top level completes a single load at once. FSizeLeft 0
				// lets nothing further be read.
				if (FSingleLoad && FStack.GetCount() == 0) {
					FDataProcessed = true;
					FSizeLeft = 0;
				}
			}
			else {
				if (FDepth >= SBASN1Tree.G_MaxASN1TreeDepth) {
					throw (new EElASN1Error("Max ASN.1 tree depth exceeded"));
				}
				NewTag = ParentTag.GetField(ParentTag.AddField(true));
				NewTag.FDepth = FDepth + 1;
				((TElASN1ConstrainedTag) NewTag).FMaxSimpleTagLength = FMaxSimpleTagLength;
				NewTag.TElASN1CustomTag$TagId$public$setter$21((byte) (((Tag[0] & 0xFF) | ((TagType << 6) | ((TagConstrained
						? 1
						: 0) << 5))) & 0xFF));
				// For a constructed element only the header has been consumed, so its content
				// starts at the current index. Index 2 with a 2-byte header gives offset 0.
				NewTag.FTagOffset = FCurrBufferIndex - FLastHeaderLen;
				NewTag.FTagSize = Size + FLastHeaderLen;
				NewTag.FTagHeaderSize = FLastHeaderLen;
				NewTag.FTagContentSize = Size;
				if ((ParentTag != null) && (FInputStream == null)) {
					if (!(ParentTag.TElASN1CustomTag$UndefSize$public$getter$24())) {
						NewTag.FTagOffset += ParentTag.FTagHeaderSize + ParentTag.FTagOffset;
					}
					else {
						NewTag.FTagOffset += ((TElASN1ConstrainedTag) FStack.GetElementByIndex(0)).FTagOffset;
					}
				}
				// The byte just before the content is the last header byte. A zero Size with 0x80
				// there is the indefinite-length form. GetByteFromStream restores the stream
				// position, so a nested load below still starts at the content.
				short FirstByte;
				if (FInputStream == null) {
					FirstByte = (short) (FBuffer[(int) (FCurrBufferIndex - 1)] & 0xFF);
				}
				else {
					FirstByte = (short) (GetByteFromStream(FInputStream, FCurrBufferIndex - 1) & 0xFF);
				}
				if ((Size != 0) || ((short) (FirstByte) != (short) (128))) {
					if (FInputStream != null) {
						// A definite length of 0 leaves nothing to load from the stream.
						if ((long) (Size) > (long) (0)) {
							NewTag.LoadFromStream(FInputStream, Size);
						}
						if (FSingleLoad && FStack.GetCount() == 0) {
							FDataProcessed = true;
							// The top-level element is done, but the parser still reads or skips
							// its Size content bytes. FSizeLeft lets exactly those through before
							// reads and skips return zero.
							FSizeLeft = Size;
						}
					}
					else {
						// Runs a nested load on a copy of exactly the Size content bytes at the
						// current index.
						NewBuf = (byte[]) system.fpc_setlength_dynarr_generic(NewBuf, new byte[(int) Size], false, true);
						SBUtils.Move(FBuffer, (int) FCurrBufferIndex, NewBuf, 0, (int) Size);
						NewTag.LoadFromBuffer(NewBuf);
						SBUtils.Move(NewBuf, 0, FBuffer, (int) FCurrBufferIndex, (int) (Size));
						if (FSingleLoad && FStack.GetCount() == 0) {
							FDataProcessed = true;
							FSizeLeft = Size;
						}
					}
				}
				else {
					// Stays open on FStack, so the following tags become its children until the
					// matching end event pops it.
					NewTag.FUndefSize = true;
					FStack.Add(NewTag);
				}
				// Valid is cleared for every constructed element, whether its content was loaded
				// here or it was opened on FStack.
				Valid[0] = false;
			}
		}
		catch (Throwable E) {
			throw rethrow(E);
		}
	}

	/**
	 * Of its arguments, only HeaderLen is kept, for use by the tag event that follows.
	 */
	protected final void HandleASN1TagHeader(TObject Sender, byte b, long TagLen, int HeaderLen, boolean UndefLen) {
		short TagID = (short) (b & 0xFF);
		FLastHeaderLen = HeaderLen;
	}

	/**
	 * Skip event for buffer mode. The count is clipped to the buffer end, so a 10-byte buffer at
	 * index 8 with Count 5 skips 2.
	 */
	protected final void HandleASN1Skip(TObject Sender, long[] Count) {
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) <= (long) (0)))) {
			Count[0] = 0;
			return;
		}
		Count[0] = SBUtils.Min((FBuffer != null ? FBuffer.length : 0) - FCurrBufferIndex, Count[0]);
		FCurrBufferIndex += Count[0];
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) > (long) (0)))) {
			FSizeLeft -= Count[0];
		}
	}

	/**
	 * Skip event for stream mode. The count is clipped to the window and the stream is moved past
	 * the skipped bytes.
	 */
	protected final void HandleASN1SkipStream(TObject Sender, long[] Count) {
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) <= (long) (0)))) {
			Count[0] = 0;
			return;
		}
		Count[0] = SBUtils.Min(FMaxStreamPos - FCurrBufferIndex, Count[0]);
		FInputStream.SetPosition(FCurrBufferIndex + Count[0]);
		FCurrBufferIndex += Count[0];
		if (FSingleLoad && (FDataProcessed) && (((long) (FSizeLeft) > (long) (0)))) {
			FSizeLeft -= Count[0];
		}
	}

	protected final int GetCount() {
		int result = FList.GetCount();
		return result;
	}

	/**
	 * Writes the identifier, a 0x80 length octet, each child, and two zero bytes, needing the
	 * content length plus 4; children totalling 10 bytes need 14. When space is short, false is
	 * returned and Size[0] receives that figure.
	 */
	protected final boolean SaveToBufferUndefSize(byte[][] Buffer, int StartIndex, int[] Size) {
		byte[] TmpBuf = new byte[0];
		int I1 = 0;
		int Len = 0;
		int Tmp = 0;
		boolean result;
		try {
			TmpBuf = SBUtils.EmptyArray();
			Len = 0;
			Tmp = 0;
			{
				// Measuring pass: each child is called with capacity 0 on a scratch array, relying
				// on it to report its required size in SizeRef. The loop runs I1 from 0 to stop
				// and does nothing for an empty list.
				final int stop = FList.GetCount() - 1;
				I1 = 0;
				if (I1 <= stop) {
					I1--;
					do {
						I1 ++ ;
						Tmp = 0;
						{
							final byte[][] BufRef = new byte[1][];
							BufRef[0] = TmpBuf;
							final int[] SizeRef = new int[1];
							SizeRef[0] = Tmp;
							((TElASN1CustomTag) FList.GetElementByIndex(I1)).SaveToBuffer(BufRef, 0, SizeRef);
							TmpBuf = BufRef[0];
							Tmp = SizeRef[0];
						}
						Len += Tmp;
					}
					while (!(I1 >= stop));
				}
			}
			if (Len + 4 <= Size[0]) {
				Size[0] = Len + 4;
				Buffer[0][StartIndex] = (byte) (FTagId & 0xFF);
				Buffer[0][StartIndex + 1] = (byte) (128 & 0xFF);
				Tmp = 2;
				{
					final int stop = FList.GetCount() - 1;
					I1 = 0;
					if (I1 <= stop) {
						I1--;
						do {
							I1 ++ ;
							// Each child gets the capacity left after what has been written, and
							// the size it returns advances the write offset.
							Len = Size[0] - Tmp;
							{
								final byte[][] BufRef = new byte[1][];
								BufRef[0] = Buffer[0];
								final int[] SizeRef = new int[1];
								SizeRef[0] = Len;
								((TElASN1CustomTag) FList.GetElementByIndex(I1)).SaveToBuffer(BufRef, StartIndex + Tmp,
										SizeRef);
								Buffer[0] = BufRef[0];
								Len = SizeRef[0];
							}
							Tmp += Len;
						}
						while (!(I1 >= stop));
					}
				}
				Buffer[0][StartIndex + Tmp] = (byte) (0 & 0xFF);
				Buffer[0][StartIndex + Tmp + 1] = (byte) (0 & 0xFF);
				// Tmp already includes the 2 header bytes, so adding the 2 closing bytes gives the
				// total actually written.
				Size[0] = Tmp + 2;
				result = true;
			}
			else {
				Size[0] = Len + 4;
				result = false;
			}
		}
		finally {
			TmpBuf = new byte[0];
		}
		return result;
	}

	@Override
	protected boolean GetConstrained() {
		boolean result = true;
		return result;
	}

	/**
	 * Reads one byte at Offset and restores the previous position in finally, even on failure, so
	 * the caller's position is unchanged. An empty read raises an error.
	 */
	protected final byte GetByteFromStream(TElStream Stream, long Offset) {
		try {
			byte[] B1 = new byte[0];
			long OldPos = 0;
			long Len = 0;
			short result = 0;
			OldPos = Stream.GetPosition();
			try {
				Stream.SetPosition(Offset);
				B1 = (byte[]) system.fpc_setlength_dynarr_generic(B1, new byte[1], false, true);
				Len = Stream.Read(B1, 0, 1);
				if ((long) (Len) == (long) (0)) {
					throw (new EElASN1Error("End of stream reached"));
				}
				result = (short) (B1[0] & 0xFF);
			}
			finally {
				Stream.SetPosition(OldPos);
				B1 = new byte[0];
			}
			return (byte) result;
		}
		catch (Throwable E) {
			throw rethrow(E);
		}
	}

	/**
	 * True when any child reports an unknown size, checked recursively through constructed
	 * children; an empty list gives false. SaveToStream falls back to indefinite length on true.
	 */
	@Override
	protected boolean UnknownSize() {
		final int stop = SBASN1Tree$$157GetCount$public() - 1;
		int I1 = 0;
		if (I1 <= stop) {
			I1--;
			do {
				I1 ++ ;
				if (GetField(I1).UnknownSize()) {
					boolean result = true;
					return result;
				}
			}
			while (!(I1 >= stop));
		}
		boolean result = false;
		return result;
	}

	/**
	 * Sums the children's encoded lengths, then adds the header when FWriteHeader is set. That is
	 * 1 identifier byte plus 1 length byte for lengths up to 127, otherwise 1 more byte per
	 * significant length byte: DataLen 300 gives HLen 3 and 304 in total. Indefinite length adds 4
	 * bytes instead.
	 */
	@Override
	protected long GetEncodedLen() {
		long Tmp = 0;
		long HLen = 0;
		long DataLen = 0;
		DataLen = 0;
		{
			final int stop = FList.GetCount() - 1;
			int I = 0;
			if (I <= stop) {
				I--;
				do {
					I ++ ;
					DataLen += ((TElASN1CustomTag) FList.GetElementByIndex(I)).GetEncodedLen();
				}
				while (!(I >= stop));
			}
		}
		long result;
		if (!FWriteHeader) {
			result = DataLen;
		}
		else if (!FUndefSize) {
			{
				if ((long) (DataLen) > (long) (127)) {
					Tmp = DataLen;
					HLen = 1;
					while ((long) (Tmp) > (long) (0)) {
						Tmp >>>= 8;
						HLen += 1;
					}
				}
				else {
					HLen = 1;
				}
			}
			result = DataLen + HLen + 1;
		}
		else {
			result = DataLen + 4;
		}
		return result;
	}

	public TElASN1ConstrainedTag() {
		FList = new ArrayList();
		FStack = new ArrayList();
		FStreamAccess = TSBASN1StreamAccess.saStoreStream;
	}

	/**
	 * Empties and frees both lists before the inherited cleanup.
	 */
	@Override
	public void Destroy() {
		ClearList();
		{
			final Object[] ListRef = new Object[1];
			ListRef[0] = FList;
			SBUtils.FreeAndNil(ListRef);
			FList = (ArrayList) ListRef[0];
		}
		{
			final Object[] StackRef = new Object[1];
			StackRef[0] = FStack;
			SBUtils.FreeAndNil(StackRef);
			FStack = (ArrayList) StackRef[0];
		}
		super.Destroy();
	}

	/**
	 * Parses the whole buffer into this tag's children. The list is not cleared first, so new
	 * children are appended after existing ones. Buffers above G_MaxASN1BufferLength give false
	 * without parsing, and any exception from Parse gives false while keeping the children added
	 * before it.
	 */
	@Override
	public boolean LoadFromBuffer(byte[] Buffer) {
		try {
			boolean result;
			if ((Buffer != null ? Buffer.length : 0) <= SBASN1Tree.G_MaxASN1BufferLength) {
				FSingleLoad = false;
				FDataProcessed = false;
				TElASN1Parser ASN1Parser = new TElASN1Parser();
				try {
					// A null FInputStream selects buffer handling in HandleASN1Tag and must be set
					// before Parse.
					FInputStream = null;
					ASN1Parser.TElASN1Parser$OnRead$public$setter$117(new TSBASN1ReadEvent(this, "HandleASN1Read", new Class[] { TObject.class,
							Class.forName("[[B"), Class.forName("[I") }));
					ASN1Parser.TElASN1Parser$OnTag$public$setter$121(new TSBASN1TagEvent(this, "HandleASN1Tag", new Class[] { TObject.class, short.class,
							boolean.class, Class.forName("[B"), int.class, long.class, Class.forName("[B"), int.class,
							Class.forName("[Z") }));
					ASN1Parser.TElASN1Parser$OnTagHeader$public$setter$125(new TSBASN1TagHeaderEvent(this, "HandleASN1TagHeader", new Class[] {
							TObject.class, byte.class, long.class, int.class, boolean.class }));
					ASN1Parser.TElASN1Parser$OnSkip$public$setter$129(new TSBASN1SkipEvent(this, "HandleASN1Skip", new Class[] { TObject.class,
							Class.forName("[J") }));
					ASN1Parser.TElASN1Parser$RaiseOnEOC$public$setter$105(true);
					ASN1Parser.TElASN1Parser$MaxSimpleTagLength$public$setter$113(FMaxSimpleTagLength);
					FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer,
							new byte[Buffer != null ? Buffer.length : 0], false, true);
					SBUtils.Move(Buffer, 0, FBuffer, 0, Buffer != null ? Buffer.length : 0);
					ASN1Parser.TElASN1Parser$MaxDataLength$public$setter$109(Buffer != null ? Buffer.length : 0);
					// The handlers read FBuffer from this index, so it must be reset before Parse
					// starts.
					FCurrBufferIndex = 0;
					result = true;
					try {
						ASN1Parser.Parse();
					}
					catch (Throwable E) {
						result = false;
					}
					// The copy is dropped whether or not parsing succeeded, and the parser is
					// freed in finally.
					FBuffer = new byte[0];
				}
				finally {
					ASN1Parser.Free();
				}
			}
			else {
				result = false;
			}
			return result;
		}
		catch (Throwable E) {
			throw rethrow(E);
		}
	}

	/**
	 * Loads a single top-level element from a copy of the buffer.
	 * 
	 * @param Buffer
	 *            Data buffer to load.
	 * @return Count of bytes consumed from the buffer, or -1 on failure
	 */
	public final int LoadFromBufferSingle(byte[] Buffer) {
		try {
			int result;
			// An oversized buffer gives -1 without parsing.
			if ((Buffer != null ? Buffer.length : 0) <= SBASN1Tree.G_MaxASN1BufferLength) {
				FSingleLoad = true;
				FDataProcessed = false;
				FInputStream = null;
				TElASN1Parser ASN1Parser = new TElASN1Parser();
				try {
					ASN1Parser.TElASN1Parser$OnRead$public$setter$117(new TSBASN1ReadEvent(this, "HandleASN1Read", new Class[] { TObject.class,
							Class.forName("[[B"), Class.forName("[I") }));
					ASN1Parser.TElASN1Parser$OnTag$public$setter$121(new TSBASN1TagEvent(this, "HandleASN1Tag", new Class[] { TObject.class, short.class,
							boolean.class, Class.forName("[B"), int.class, long.class, Class.forName("[B"), int.class,
							Class.forName("[Z") }));
					ASN1Parser.TElASN1Parser$OnTagHeader$public$setter$125(new TSBASN1TagHeaderEvent(this, "HandleASN1TagHeader", new Class[] {
							TObject.class, byte.class, long.class, int.class, boolean.class }));
					ASN1Parser.TElASN1Parser$OnSkip$public$setter$129(new TSBASN1SkipEvent(this, "HandleASN1Skip", new Class[] { TObject.class,
							Class.forName("[J") }));
					ASN1Parser.TElASN1Parser$RaiseOnEOC$public$setter$105(true);
					ASN1Parser.TElASN1Parser$MaxSimpleTagLength$public$setter$113(FMaxSimpleTagLength);
					FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer,
							new byte[Buffer != null ? Buffer.length : 0], false, true);
					SBUtils.Move(Buffer, 0, FBuffer, 0, Buffer != null ? Buffer.length : 0);
					ASN1Parser.TElASN1Parser$MaxDataLength$public$setter$109(Buffer != null ? Buffer.length : 0);
					FCurrBufferIndex = 0;
					try {
						ASN1Parser.Parse();
						// The consumed count includes the content bytes of the first element that
						// FSizeLeft let through.
						result = (int) (FCurrBufferIndex);
					}
					catch (Throwable E) {
						result = -1;
					}
					FBuffer = new byte[0];
				}
				finally {
					ASN1Parser.Free();
				}
			}
			else {
				result = -1;
			}
			return result;
		}
		catch (Throwable E) {
			throw rethrow(E);
		}
	}

	/**
	 * Copies Count bytes from StartIndex and delegates to the single-buffer overload. A Count
	 * above G_MaxASN1BufferLength gives -1 without copying.
	 */
	public final int LoadFromBufferSingle(byte[] Buffer, int StartIndex, int Count) {
		byte[] TmpBuf = new byte[0];
		int result = 0;
		if (SBASN1Tree.G_MaxASN1BufferLength >= Count) {
			try {
				TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Count], false, true);
				SBUtils.Move(Buffer, StartIndex, TmpBuf, 0, Count);
				result = LoadFromBufferSingle(TmpBuf);
			}
			finally {
				TmpBuf = new byte[0];
			}
		}
		else {
			result = -1;
		}
		return result;
	}

	/**
	 * Writes this tag into Buffer[0] at StartIndex when Size[0] suffices, setting Size[0] to the
	 * bytes written and returning true. Otherwise it returns false with Size[0] set to the bytes
	 * needed, so a capacity of 0 measures. Without FWriteHeader only the children are written back
	 * to back.
	 */
	@Override
	public boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) {
		byte[] TmpBuf = new byte[0];
		int Tmp = 0;
		int I1 = 0;
		int Len = 0;
		boolean result;
		try {
			TmpBuf = SBUtils.EmptyArray();
			if (!FWriteHeader) {
				Len = 0;
				{
					final int stop = FList.GetCount() - 1;
					I1 = 0;
					if (I1 <= stop) {
						I1--;
						do {
							I1 ++ ;
							Tmp = 0;
							{
								final byte[][] BufRef = new byte[1][];
								BufRef[0] = TmpBuf;
								final int[] SizeRef = new int[1];
								SizeRef[0] = Tmp;
								((TElASN1CustomTag) FList.GetElementByIndex(I1)).SaveToBuffer(BufRef, 0, SizeRef);
								TmpBuf = BufRef[0];
								Tmp = SizeRef[0];
							}
							Len += Tmp;
						}
						while (!(I1 >= stop));
					}
				}
				if (Size[0] >= Len) {
					Tmp = 0;
					{
						final int stop = FList.GetCount() - 1;
						I1 = 0;
						if (I1 <= stop) {
							I1--;
							do {
								I1 ++ ;
								Len = Size[0] - Tmp;
								{
									final byte[][] BufRef = new byte[1][];
									BufRef[0] = Buffer[0];
									final int[] SizeRef = new int[1];
									SizeRef[0] = Len;
									((TElASN1CustomTag) FList.GetElementByIndex(I1)).SaveToBuffer(BufRef,
											StartIndex + Tmp, SizeRef);
									Buffer[0] = BufRef[0];
									Len = SizeRef[0];
								}
								Tmp += Len;
							}
							while (!(I1 >= stop));
						}
					}
					Size[0] = Tmp;
					result = true;
				}
				else {
					Size[0] = Len;
					result = false;
				}
			}
			else if (FUndefSize) {
				{
					final byte[][] BufRef = new byte[1][];
					BufRef[0] = Buffer[0];
					final int[] SizeRef = new int[1];
					SizeRef[0] = Size[0];
					result = SaveToBufferUndefSize(BufRef, StartIndex, SizeRef);
					Buffer[0] = BufRef[0];
					Size[0] = SizeRef[0];
				}
			}
			else {
				Len = 0;
				{
					final int stop = FList.GetCount() - 1;
					I1 = 0;
					if (I1 <= stop) {
						I1--;
						do {
							I1 ++ ;
							Tmp = 0;
							{
								final byte[][] BufRef = new byte[1][];
								BufRef[0] = TmpBuf;
								final int[] SizeRef = new int[1];
								SizeRef[0] = Tmp;
								((TElASN1CustomTag) FList.GetElementByIndex(I1)).SaveToBuffer(BufRef, 0, SizeRef);
								TmpBuf = BufRef[0];
								Tmp = SizeRef[0];
							}
							Len += Tmp;
						}
						while (!(I1 >= stop));
					}
				}
				long HLen = 0;
				// Computes HLen as in GetEncodedLen: Len 300 gives HLen 3, Len 100 gives 1.
				if (Len > 127) {
					Tmp = Len;
					HLen = 1;
					while (Tmp > 0) {
						Tmp >>>= 8;
						HLen += 1;
					}
				}
				else {
					HLen = 1;
				}
				if (Len + HLen + 1 <= Size[0]) {
					Buffer[0][StartIndex] = (byte) (FTagId & 0xFF);
					if (Len > 127) {
						// Long form: 0x80 plus the count of length bytes, then the length in
						// big-endian order. Len 300 with HLen 3 writes 0x82, 0x01, 0x2C.
						Buffer[0][StartIndex + 1] = (byte) ((128 + HLen - 1) & 0xFF);
						final int stop = (int) (HLen);
						I1 = 2;
						if (I1 <= stop) {
							I1--;
							do {
								I1 ++ ;
								Buffer[0][StartIndex + I1] = (byte) ((byte) (Len >>> (int) (((HLen - I1) << 3))) & 0xFF);
							}
							while (!(I1 >= stop));
						}
					}
					else {
						Buffer[0][StartIndex + 1] = (byte) ((byte) (Len & 0xFF) & 0xFF);
					}
					// Children start after the identifier byte and the HLen length bytes.
					Tmp = (int) (HLen) + 1;
					{
						final int stop = FList.GetCount() - 1;
						I1 = 0;
						if (I1 <= stop) {
							I1--;
							do {
								I1 ++ ;
								Len = Size[0] - Tmp;
								{
									final byte[][] BufRef = new byte[1][];
									BufRef[0] = Buffer[0];
									final int[] SizeRef = new int[1];
									SizeRef[0] = Len;
									((TElASN1CustomTag) FList.GetElementByIndex(I1)).SaveToBuffer(BufRef,
											StartIndex + Tmp, SizeRef);
									Buffer[0] = BufRef[0];
									Len = SizeRef[0];
								}
								Tmp += Len;
							}
							while (!(I1 >= stop));
						}
					}
					Size[0] = Tmp;
					result = true;
				}
				else {
					// Reports the full size needed, header included.
					Size[0] = Len + (int) (HLen) + 1;
					result = false;
				}
			}
		}
		finally {
			TmpBuf = new byte[0];
		}
		return result;
	}

	/**
	 * Adapts the TSBInteger size holder to the array-based overload and copies the resulting size
	 * back into it.
	 */
	@Override
	public boolean SaveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
		boolean result = false;
		{
			final byte[][] BufRef = new byte[1][];
			BufRef[0] = Buffer;
			final int[] SizeRef = new int[1];
			SizeRef[0] = Size.Value;
			result = SaveToBuffer(BufRef, StartIndex, SizeRef);
			Buffer = BufRef[0];
			Size.Value = SizeRef[0];
		}
		return result;
	}

	/**
	 * Concatenates the content of all children from the start of Buffer[0]. At the first
	 * constructed child it returns false at once and leaves Size[0] untouched. Otherwise Size[0]
	 * receives the total content length, and the bytes are copied only when the given Size[0] is
	 * at least that total.
	 */
	public final boolean SaveContentToBuffer(byte[][] Buffer, int[] Size) {
		int Needed = 0;
		boolean result = false;
		int I1 = 0;
		int Ptr = 0;
		int ChunkSize = 0;
		{
			final int stop = SBASN1Tree$$157GetCount$public() - 1;
			I1 = 0;
			if (I1 <= stop) {
				I1--;
				do {
					I1 ++ ;
					if (GetField(I1).SBASN1Tree$$32GetConstrained$public()) {
						return result;
					}
					byte[] ChunkContent = ((TElASN1SimpleTag) GetField(I1)).SBASN1Tree$$101GetContent$public();
					Needed += ChunkContent != null ? ChunkContent.length : 0;
				}
				while (!(I1 >= stop));
			}
		}
		if (Size[0] >= Needed) {
			Ptr = 0;
			{
				final int stop = SBASN1Tree$$157GetCount$public() - 1;
				I1 = 0;
				if (I1 <= stop) {
					I1--;
					do {
						I1 ++ ;
						byte[] ChunkContent = ((TElASN1SimpleTag) GetField(I1)).SBASN1Tree$$101GetContent$public();
						ChunkSize = ChunkContent != null ? ChunkContent.length : 0;
						SBUtils.Move(((TElASN1SimpleTag) GetField(I1)).SBASN1Tree$$101GetContent$public(), 0, Buffer[0], Ptr, ChunkSize);
						Ptr += ChunkSize;
					}
					while (!(I1 >= stop));
				}
			}
			result = true;
		}
		Size[0] = Needed;
		return result;
	}

	/**
	 * Parses Count bytes from the stream's current position into this tag's children, or up to the
	 * stream length when Count is 0. Offsets and bounds are absolute stream positions, and parse
	 * failures give false.
	 */
	@Override
	public boolean LoadFromStream(TElStream Stream, long Count) {
		try {
			boolean result;
			FSingleLoad = false;
			FDataProcessed = false;
			TElASN1Parser ASN1Parser = new TElASN1Parser();
			try {
				FInputStream = Stream;
				ASN1Parser.TElASN1Parser$OnRead$public$setter$117(new TSBASN1ReadEvent(this, "HandleASN1ReadStream", new Class[] { TObject.class,
						Class.forName("[[B"), Class.forName("[I") }));
				ASN1Parser.TElASN1Parser$OnTag$public$setter$121(new TSBASN1TagEvent(this, "HandleASN1Tag", new Class[] { TObject.class, short.class,
						boolean.class, Class.forName("[B"), int.class, long.class, Class.forName("[B"), int.class,
						Class.forName("[Z") }));
				ASN1Parser.TElASN1Parser$OnTagHeader$public$setter$125(new TSBASN1TagHeaderEvent(this, "HandleASN1TagHeader", new Class[] {
						TObject.class, byte.class, long.class, int.class, boolean.class }));
				ASN1Parser.TElASN1Parser$OnSkip$public$setter$129(new TSBASN1SkipEvent(this, "HandleASN1SkipStream", new Class[] { TObject.class,
						Class.forName("[J") }));
				ASN1Parser.TElASN1Parser$RaiseOnEOC$public$setter$105(true);
				ASN1Parser.TElASN1Parser$MaxSimpleTagLength$public$setter$113(FMaxSimpleTagLength);
				// A stream at position 50 with Count 20 gives FMaxStreamPos 70.
				FCurrBufferIndex = FInputStream.GetPosition();
				if ((long) (Count) != (long) (0)) {
					FMaxStreamPos = FCurrBufferIndex + Count;
					ASN1Parser.TElASN1Parser$MaxDataLength$public$setter$109(Count);
				}
				else {
					FMaxStreamPos = FInputStream.GetLength();
					ASN1Parser.TElASN1Parser$MaxDataLength$public$setter$109(FMaxStreamPos);
				}
				result = true;
				try {
					ASN1Parser.Parse();
				}
				catch (Throwable E) {
					result = false;
				}
			}
			finally {
				ASN1Parser.Free();
			}
			return result;
		}
		catch (Throwable E) {
			throw rethrow(E);
		}
	}

	/**
	 * Loads a single top-level element from the stream.
	 * 
	 * @param Stream
	 *            Input stream.
	 * @param Count
	 *            Count of bytes to read, or 0 to read until the end of the stream.
	 * @return True on success
	 */
	public final boolean LoadFromStreamSingle(TElStream Stream, long Count) throws ClassNotFoundException {
		boolean result;
		// Unlike LoadFromStream, this makes reads and skips return zero once the first top-level
		// element has been consumed.
		FSingleLoad = true;
		FDataProcessed = false;
		TElASN1Parser ASN1Parser = new TElASN1Parser();
		try {
			FInputStream = Stream;
			ASN1Parser.TElASN1Parser$OnRead$public$setter$117(new TSBASN1ReadEvent(this, "HandleASN1ReadStream", new Class[] { TObject.class,
					Class.forName("[[B"), Class.forName("[I") }));
			ASN1Parser.TElASN1Parser$OnTag$public$setter$121(new TSBASN1TagEvent(this, "HandleASN1Tag", new Class[] { TObject.class, short.class,
					boolean.class, Class.forName("[B"), int.class, long.class, Class.forName("[B"), int.class,
					Class.forName("[Z") }));
			ASN1Parser.TElASN1Parser$OnTagHeader$public$setter$125(new TSBASN1TagHeaderEvent(this, "HandleASN1TagHeader", new Class[] {
					TObject.class, byte.class, long.class, int.class, boolean.class }));
			ASN1Parser.TElASN1Parser$OnSkip$public$setter$129(new TSBASN1SkipEvent(this, "HandleASN1SkipStream", new Class[] { TObject.class,
					Class.forName("[J") }));
			ASN1Parser.TElASN1Parser$RaiseOnEOC$public$setter$105(true);
			ASN1Parser.TElASN1Parser$MaxSimpleTagLength$public$setter$113(FMaxSimpleTagLength);
			FCurrBufferIndex = FInputStream.GetPosition();
			if ((long) (Count) != (long) (0)) {
				FMaxStreamPos = FCurrBufferIndex + Count;
				ASN1Parser.TElASN1Parser$MaxDataLength$public$setter$109(Count);
			}
			else {
				FMaxStreamPos = FInputStream.GetLength();
				ASN1Parser.TElASN1Parser$MaxDataLength$public$setter$109(FMaxStreamPos);
			}
			result = true;
			try {
				ASN1Parser.Parse();
			}
			catch (Throwable E) {
				result = false;
			}
		}
		finally {
			ASN1Parser.Free();
		}
		return result;
	}

	/**
	 * Writes the header, each child and, for indefinite length, two closing zero bytes. When any
	 * child has an unknown size the total cannot be computed, so indefinite length is used even
	 * when FUndefSize is false.
	 */
	@Override
	public void SaveToStream(TElStream Stream) {
		byte[] HeaderBuf = new byte[0];
		long ChildrenLen = 0;
		int I = 0;
		boolean UseUndefSize = false;
		try {
			UseUndefSize = FUndefSize;
			if (!UnknownSize()) {
				ChildrenLen = 0;
				{
					final int stop = FList.GetCount() - 1;
					I = 0;
					if (I <= stop) {
						I--;
						do {
							I ++ ;
							ChildrenLen += ((TElASN1CustomTag) FList.GetElementByIndex(I)).GetEncodedLen();
						}
						while (!(I >= stop));
					}
				}
			}
			else {
				UseUndefSize = true;
				ChildrenLen = 0;
			}
			if (FWriteHeader) {
				if (!UseUndefSize) {
					// The definite-length header is built by ComposeHeader from the children's
					// total encoded length.
					HeaderBuf = ComposeHeader(ChildrenLen);
				}
				else {
					// Indefinite header: the identifier byte followed by 0x80.
					HeaderBuf = (byte[]) system.fpc_setlength_dynarr_generic(HeaderBuf, new byte[2], false, true);
					HeaderBuf[0] = (byte) (TElASN1CustomTag$TagId$public$getter$20() & 0xFF);
					HeaderBuf[1] = (byte) (128 & 0xFF);
				}
				Stream.Write(HeaderBuf, 0, HeaderBuf != null ? HeaderBuf.length : 0);
			}
			{
				final int stop = FList.GetCount() - 1;
				I = 0;
				if (I <= stop) {
					I--;
					do {
						I ++ ;
						((TElASN1CustomTag) FList.GetElementByIndex(I)).SaveToStream(Stream);
					}
					while (!(I >= stop));
				}
			}
			// The closing zero bytes are written only together with a header.
			if (FWriteHeader) {
				if (UseUndefSize) {
					HeaderBuf = (byte[]) system.fpc_setlength_dynarr_generic(HeaderBuf, new byte[2], false, true);
					HeaderBuf[0] = (byte) (0 & 0xFF);
					HeaderBuf[1] = (byte) (0 & 0xFF);
					Stream.Write(HeaderBuf, 0, 2);
				}
			}
		}
		finally {
			HeaderBuf = new byte[0];
		}
	}

	/**
	 * Creates a simple or constructed child, appends it and returns its index. HandleASN1Tag
	 * passes that index to GetField to obtain the new child.
	 */
	public final int AddField(boolean Constrained) {
		int result;
		TElASN1CustomTag Tag = null;
		if (!Constrained) {
			Tag = new TElASN1SimpleTag();
		}
		else {
			Tag = new TElASN1ConstrainedTag();
		}
		result = FList.Add(Tag);
		return result;
	}

	/**
	 * Any index outside 0..GetCount()-1 gives false and leaves the list unchanged.
	 */
	public final boolean RemoveField(int Index) {
		boolean result;
		if (GetCount() <= Index || Index < 0) {
			result = false;
		}
		else {
			FList.RemoveAt(Index);
			result = true;
		}
		return result;
	}

	/**
	 * Returns null for any index outside 0..GetCount()-1, negative ones included.
	 */
	public final TElASN1CustomTag GetField(int Index) {
		TElASN1CustomTag result = null;
		if (GetCount() <= Index || Index < 0) {
			result = null;
		}
		else {
			result = (TElASN1CustomTag) FList.GetElementByIndex(Index);
		}
		return result;
	}

	/**
	 * Also discards any indefinite-length elements left open by an earlier parse.
	 */
	public final void Clear() {
		ClearList();
		FStack.clear();
	}

	public final int SBASN1Tree$$157GetCount$public() {
		int result = GetCount();
		return result;
	}

	public final int getCount() {
		return GetCount();
	}

	public final int TElASN1ConstrainedTag$MaxSimpleTagLength$public$getter$160() {
		int result = FMaxSimpleTagLength;
		return result;
	}

	/**
	 * Takes effect on the next load, since each load passes it to the parser.
	 */
	public final void TElASN1ConstrainedTag$MaxSimpleTagLength$public$setter$161(int value) {
		FMaxSimpleTagLength = value;
	}

	public final TSBASN1StreamAccess TElASN1ConstrainedTag$StreamAccess$public$getter$164() {
		TSBASN1StreamAccess result = FStreamAccess;
		return result;
	}

	public final void TElASN1ConstrainedTag$StreamAccess$public$setter$165(TSBASN1StreamAccess value) {
		FStreamAccess = value;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
