/*
 * Checks the timestamps carried in a message loaded through TElPKCS7Message, where the data is
 * either embedded in the message or supplied separately as detached data. Every Verify and
 * VerifyDetached overload ends in InternalVerify. InternalVerify parses each stored timestamp into
 * FTimestamps, checks that each timestamp's imprint matches the hash of the previous timestamp's
 * encoded value, and then checks the first timestamp against a hash of the metadata and data.
 * Results are integer codes, with 0 for success. The parsed timestamps, data URI, file name and
 * media type stay readable through the getters afterwards. IsTimestampDetached only inspects a
 * message.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageTimestampVerifier extends TElMessageProcessor {
   /**
    * Holds the TElClientTSPInfo objects parsed by the latest InternalVerify, in message order. It
    * is freed and replaced once a message passes the early checks, so indexes refer only to that
    * call.
    */
   ArrayList FTimestamps = new ArrayList();
   String FDataURI;
   String FFileName;
   String FMediaType;
   
   /**
    * Returns null for any index outside 0..count-1 instead of failing; with two timestamps, both
    * -1 and 2 give null.
    */
   protected final TElClientTSPInfo GetTimestamp(int Index) {
      TElClientTSPInfo result;
      if ((Index < 0) || (FTimestamps.GetCount() <= Index)) {
         result = null;
      } else {
         result = (TElClientTSPInfo) FTimestamps.GetElementByIndex(Index);
      }
      return result;
   }
   
   protected final int GetTimestampCount() {
      int result;
      result = FTimestamps.GetCount();
      return result;
   }
   
   /**
    * Decodes a DER message imprint and hands back the algorithm OID and digest through slot 0 of
    * HashAlgOID and Hash. Returns true only when there is exactly one top-level element with two
    * children of the expected types and ProcessAlgorithmIdentifier returns 0. On false the output
    * slots are not written. The tag tree is freed in the finally block on every path.
    */
   protected final boolean ParseMessageImprint(byte[] Imprint, byte[][] HashAlgOID, byte[][] Hash) {
      byte[] AlgID = new byte[0];
      byte[] AlgParams = new byte[0];
      boolean result = false;
      TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
      try {
         if (Tag.LoadFromBuffer(Imprint)) {
            // Expects SEQUENCE { AlgorithmIdentifier SEQUENCE, digest OCTET STRING }
            if ((Tag.SBASN1Tree$$157GetCount$public() == 1) && Tag.GetField(0).CheckType((byte) 48, true)) {
               TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag
                               .GetField(0);
               if ((Seq.SBASN1Tree$$157GetCount$public() == 2) && Seq.GetField(0).CheckType((byte) 48, true)
                               && Seq.GetField(1).CheckType((byte) 4, false)) {
                  TElASN1CustomTag tag = Seq.GetField(0);
                  // ProcessAlgorithmIdentifier writes through one-element arrays, so the locals
                  // are boxed before the call and read back after it.
                  byte[][] algIdRef = new byte[1][];
                  algIdRef[0] = AlgID;
                  byte[][] algParamsRef = new byte[1][];
                  algParamsRef[0] = AlgParams;
                  int R = SBPKCS7.ProcessAlgorithmIdentifier(tag, algIdRef, algParamsRef, false);
                  AlgID = algIdRef[0];
                  AlgParams = algParamsRef[0];
                  if (R == 0) {
                     HashAlgOID[0] = AlgID;
                     // The digest is the raw content of the second child, taken only after the
                     // algorithm identifier was accepted.
                     Hash[0] = ((TElASN1SimpleTag) Seq.GetField(1))
                                     .SBASN1Tree$$101GetContent$public();
                     result = true;
                  }
               }
            }
         }
      } finally {
         Object[] tagRef = new Object[] { Tag };
         SBUtils.FreeAndNil(tagRef);
         Tag = (TElASN1ConstrainedTag) tagRef[0];
      }
      return result;
   }
   
   /**
    * Shared worker: DataStream is null for embedded verification and OutStream is null for
    * detached verification. InCount limits how much of InStream is loaded, and a DataCount of 0
    * means the rest of DataStream from its current position. Returns 0 only after every chain link
    * and the data hash match. Msg is freed in the finally block on every path, including
    * exceptions raised while hashing or reporting progress.
    */
   protected final int InternalVerify(TElStream InStream, TElStream DataStream, TElStream OutStream, long InCount, long DataCount) throws ClassNotFoundException, InterruptedException {
      int Res, Count, Index, BytesRead;
      long Offset, Size;
      byte[] Buf = new byte[0];
      TElHashFunction HashFunc;
      byte[] Hash = new byte[0];
      TElClientTSPInfo TSPInfo;
      byte[] HashAlg = new byte[0];
      byte[] MsgHash = new byte[0];
      byte[][] HashAlgRef = new byte[1][];
      byte[][] MsgHashRef = new byte[1][];
      boolean Parsed;
      int result = 0;
      SBUtils.CheckLicenseKey();
      if ((SBUtils.GetVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)) {
         Thread.sleep(1500);
      }
      TElPKCS7Message Msg = new TElPKCS7Message();
      try {
         // These early checks (load result, content type ordinal 8, at least one timestamp) return
         // 8198, 8230 and 8218 before any field changes, so the previous call's timestamps and
         // metadata stay readable.
         Res = Msg.LoadFromStream(InStream, (int) InCount);
         if (Res != 0) {
            result = 8198;
            return result;
         }
         if (Msg.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() != 8) {
            result = 8230;
            return result;
         }
         if (Msg.TElPKCS7Message$TimestampedData$public$getter$633().GetTimestampCountPublic() == 0) {
            result = 8218;
            return result;
         }
         // Metadata is captured before any timestamp is checked, so the getters report it even
         // when verification later fails.
         FDataURI = SBUtils.StringOfBytes(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getDataURI());
         FFileName = SBStrUtils.UTF8ToStr(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getFileName());
         FMediaType = SBUtils.StringOfBytes(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getMediaType());
         Object[] oldTimestampsRef = new Object[] { FTimestamps };
         SBUtils.FreeAndNil(oldTimestampsRef);
         FTimestamps = new ArrayList();
         // Count is the last valid index. The decrement-then-increment loop parses indexes 0
         // through Count in order, so three timestamps give 0, 1, 2. A parse failure frees that
         // TSPInfo and returns 8218, leaving the list holding only the timestamps parsed before
         // it.
         Count = Msg.TElPKCS7Message$TimestampedData$public$getter$633().GetTimestampCountPublic() - 1;
         Index = 0;
         if (Count >= Index) {
            Index--;
            do {
               Index++;
               TSPInfo = new TElClientTSPInfo();
               Res = TSPInfo.ParseCMS(Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(Index).FEncodedTimestamp);
               if (Res != 0) {
                  Object[] tspInfoRef = new Object[] { TSPInfo };
                  SBUtils.FreeAndNil(tspInfoRef);
                  TSPInfo = (TElClientTSPInfo) tspInfoRef[0];
                  result = 8218;
                  return result;
               } else {
                  FTimestamps.Add(TSPInfo);
               }
            } while (!(Count <= Index));
         }
         // Each later timestamp must cover the encoded value of the one before it
         Count = SBMessages$$602GetTimestampCount$public() - 1;
         // Walks from the last timestamp down to index 1, comparing timestamp Index's imprint with
         // a hash of the encoded value at Index - 1. With three timestamps, Count is 2, so 2 is
         // checked against 1 and then 1 against 0. With a single timestamp Count is 0 and the loop
         // is skipped.
         Index = Count;
         if (Index >= 1) {
            Index++;
            do {
               Index--;
               // HashAlg and MsgHash are reused across iterations and boxed for
               // ParseMessageImprint's array outputs; a failed parse returns at once, so stale
               // values are never compared.
               HashAlgRef[0] = HashAlg;
               MsgHashRef[0] = MsgHash;
               Parsed = ParseMessageImprint(SBMessages$$599GetTimestamp$public(Index).TElClientTSPInfo$MessageImprint$public$getter$18(), HashAlgRef, MsgHashRef);
               HashAlg = HashAlgRef[0];
               MsgHash = MsgHashRef[0];
               if (!Parsed) {
                  result = 8218;
                  return result;
               } else {
                  try {
                     // the constructor does not declare this exception
                     if (false) {
                        throw (EElHashFunctionUnsupportedError) null;
                     }
                     // The hash algorithm is the one named in the imprint being checked. An
                     // unsupported algorithm surfaces as EElHashFunctionUnsupportedError and
                     // returns 8212.
                     HashFunc = new TElHashFunction(HashAlg, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                  } catch (EElHashFunctionUnsupportedError e) {
                     result = 8212;
                     return result;
                  }
                  try {
                     // A null encoded value is hashed as zero bytes rather than failing.
                     Buf = Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(Index - 1).FEncodedValue;
                     HashFunc.Update(Buf, 0, ((Buf != null) ? (Buf.length) : 0));
                     Hash = HashFunc.Finish();
                  } finally {
                     Object[] hashFuncRef = new Object[] { HashFunc };
                     SBUtils.FreeAndNil(hashFuncRef);
                     HashFunc = (TElHashFunction) hashFuncRef[0];
                  }
                  // Any mismatch in the chain stops verification with 8218 before the data is
                  // read.
                  if (!SBUtils.CompareContent(Hash, MsgHash)) {
                     result = 8218;
                     return result;
                  }
               }
            } while (!(Index <= 1));
         }
         // The first timestamp covers the data itself (and the metadata when it is hash-protected)
         HashAlgRef[0] = HashAlg;
         MsgHashRef[0] = MsgHash;
         // Timestamp 0's imprint is parsed last; its algorithm decides how the metadata and data
         // are hashed.
         Parsed = ParseMessageImprint(SBMessages$$599GetTimestamp$public(0).TElClientTSPInfo$MessageImprint$public$getter$18(), HashAlgRef, MsgHashRef);
         HashAlg = HashAlgRef[0];
         MsgHash = MsgHashRef[0];
         if (!Parsed) {
            result = 8218;
            return result;
         } else {
            try {
               // the constructor does not declare this exception
               if (false) {
                  throw (EElHashFunctionUnsupportedError) null;
               }
               HashFunc = new TElHashFunction(HashAlg, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
            } catch (EElHashFunctionUnsupportedError e) {
               result = 8212;
               return result;
            }
            try {
               // Metadata goes into the hash only when it is both present and marked
               // hash-protected, and always before the data, so the digest covers metadata
               // followed by content.
               if (Msg.TElPKCS7Message$TimestampedData$public$getter$633().getMetaDataAvailable() && Msg.TElPKCS7Message$TimestampedData$public$getter$633().getHashProtected()) {
                  Buf = Msg.TElPKCS7Message$TimestampedData$public$getter$633().WriteMetadata();
                  HashFunc.Update(Buf, 0, ((Buf != null) ? (Buf.length) : 0));
               }
               // A non-empty embedded data source takes priority, and DataStream is read only when
               // the message carries no data of its own. With neither, the hash covers only the
               // metadata, or no input at all.
               if (Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public() > 0) {
                  Offset = 0;
                  Buf = new byte[32768];
                  // Reads the embedded source in 32768-byte chunks at explicit offsets and reports
                  // progress against its total size. A false result from DoProgress leads to
                  // RaiseCancelledByUserError.
                  while (Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public() > Offset) {
                     BytesRead = Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().Read(Buf, 0, 32768, Offset);
                     if (BytesRead > 0) {
                        HashFunc.Update(Buf, 0, BytesRead);
                        Offset += BytesRead;
                        if (!DoProgress(Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public(), Offset)) {
                           RaiseCancelledByUserError();
                        }
                     }
                  }
               } else {
                  if (DataStream != null) {
                     Offset = 0;
                     // DataCount 0 means everything from the current position. For example, a
                     // stream of length 1000 positioned at 200 gives 800 bytes to hash.
                     if (DataCount == 0) {
                        Size = DataStream.GetPosition();
                        DataCount = DataStream.GetLength() - Size;
                     }
                     Buf = new byte[32768];
                     while (DataCount > Offset) {
                        // Each read asks for at most the bytes still owed, so 800 remaining asks
                        // for 800 rather than 32768 and nothing past DataCount is consumed. A read
                        // returning 0 or less ends the loop early, and the hash then covers only
                        // what was read.
                        BytesRead = DataStream.Read(Buf, 0, (int) Math.min(32768, DataCount - Offset));
                        if (BytesRead > 0) {
                           HashFunc.Update(Buf, 0, BytesRead);
                           Offset += BytesRead;
                           if (!DoProgress(DataCount, Offset)) {
                              RaiseCancelledByUserError();
                           }
                        } else {
                           break;
                        }
                     }
                  }
               }
               // Finish runs inside the try, so HashFunc is freed even when progress handling or a
               // read throws.
               Hash = HashFunc.Finish();
            } finally {
               Object[] hashFuncRef = new Object[] { HashFunc };
               SBUtils.FreeAndNil(hashFuncRef);
               HashFunc = (TElHashFunction) hashFuncRef[0];
            }
            if (!SBUtils.CompareContent(Hash, MsgHash)) {
               result = 8218;
               return result;
            } else {
               // Embedded content is copied to OutStream only after the data hash matched, so a
               // failed check writes nothing there. Detached calls pass a null OutStream and skip
               // this.
               if ((Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public() > 0) && (OutStream != null)) {
                  Offset = 0;
                  Buf = new byte[32768];
                  while (Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public() > Offset) {
                     BytesRead = Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().Read(Buf, 0, 32768, Offset);
                     if (BytesRead > 0) {
                        OutStream.Write(Buf, 0, BytesRead);
                        Offset += BytesRead;
                     }
                  }
               }
               result = 0;
               return result;
            }
         }
      } finally {
         Object[] msgRef = new Object[] { Msg };
         SBUtils.FreeAndNil(msgRef);
         Msg = (TElPKCS7Message) msgRef[0];
      }
   }
   
   /**
    * Starts with an empty data URI, file name and media type; the timestamp list is created by the
    * field initializer.
    */
   public TElMessageTimestampVerifier(TObject AOwner) {
      super();
      FDataURI = SBStrUtils.EmptyString;
      FFileName = SBStrUtils.EmptyString;
      FMediaType = SBStrUtils.EmptyString;
   }
   
   /**
    * Same initial state as the constructor that takes an owner.
    */
   public TElMessageTimestampVerifier() {
      super();
      FDataURI = SBStrUtils.EmptyString;
      FFileName = SBStrUtils.EmptyString;
      FMediaType = SBStrUtils.EmptyString;      
   }
   
   /**
    * Frees the timestamp list before the inherited teardown runs.
    */
   @Override
   public void Destroy() {
      Object[] timestampsRef = new Object[] { FTimestamps };
      SBUtils.FreeAndNil(timestampsRef);
      FTimestamps = (ArrayList) timestampsRef[0];
      super.Destroy();
   }
   
   /**
    * Buffer form of embedded verification. OutSize is both the capacity going in and the written
    * length coming out.
    */
   public int Verify(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws ClassNotFoundException, InterruptedException {
      int result;
      // Output is required to fit the whole input before anything is parsed. With 500 input bytes
      // and OutSize 400, OutSize becomes 500 and 8196 is returned at once.
      if (TSBInteger.lower(OutSize,  ((InBuffer != null) ? (InBuffer.length) : 0))) {
         TSBInteger.assign((InBuffer != null) ? (InBuffer.length) : 0).fpcDeepCopy(OutSize);
         result = 8196;
         return result;
      }
      TElMemoryStream InStream = new TElMemoryStream();
      TElMemoryStream OutStream = new TElMemoryStream();
      try {
         InStream.Write(InBuffer, 0, ((InBuffer != null) ? (InBuffer.length) : 0));
         InStream.SetPosition(0);
         result = Verify(InStream, OutStream, 0);
         if (result == 0) {
            // If the extracted content still exceeds OutSize, the needed length is reported with
            // 8196 and OutBuffer is left untouched. Otherwise OutSize is set to the real length
            // and exactly that many bytes are read.
            if (TSBInteger.greater(TSBInteger.assign((int) OutStream.GetLength()),  OutSize)) {
               TSBInteger.assign((int) OutStream.GetLength()).fpcDeepCopy(OutSize);
               result = 8196;
            } else {
               TSBInteger.assign((int) OutStream.GetLength()).fpcDeepCopy(OutSize);
               OutStream.SetPosition(0);
               OutStream.Read(OutBuffer, 0, TSBInteger.assign(OutSize));
            }
         }
      } finally {
         Object[] inStreamRef = new Object[] { InStream };
         SBUtils.FreeAndNil(inStreamRef);
         InStream = (TElMemoryStream) inStreamRef[0];
         Object[] outStreamRef = new Object[] { OutStream };
         SBUtils.FreeAndNil(outStreamRef);
         OutStream = (TElMemoryStream) outStreamRef[0];
      }
      return result;
   }
   
   /**
    * Works on a copied slice of the input and a scratch output sized to the incoming OutSize.
    * Bytes are moved into OutBuffer at OutStartIndex only on success, using the updated OutSize.
    */
   public final int Verify(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws ClassNotFoundException, InterruptedException {
      byte[] TmpBufIn = new byte[0];
      byte[] TmpBufOut = new byte[0];
      TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);
      TmpBufOut = new byte[TSBInteger.assign(OutSize)];
      int result = Verify(TmpBufIn, TmpBufOut, OutSize);
      if (result == 0) {
         SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
      }
      return result;
   }
   
   /**
    * Wraps both arrays in memory streams positioned at 0, with null arrays written as zero bytes.
    * Passing DataCount 0 therefore hashes all of Data.
    */
   public int VerifyDetached(byte[] Buffer, byte[] Data) throws ClassNotFoundException, InterruptedException {
      int result;
      TElMemoryStream InStream = new TElMemoryStream();
      TElMemoryStream DataStream = new TElMemoryStream();
      try {
         InStream.Write(Buffer, 0, ((Buffer != null) ? (Buffer.length) : 0));
         InStream.SetPosition(0);
         DataStream.Write(Data, 0, ((Data != null) ? (Data.length) : 0));
         DataStream.SetPosition(0);
         result = VerifyDetached(InStream, DataStream, 0, 0);
      } finally {
         Object[] inStreamRef = new Object[] { InStream };
         SBUtils.FreeAndNil(inStreamRef);
         InStream = (TElMemoryStream) inStreamRef[0];
         Object[] dataStreamRef = new Object[] { DataStream };
         SBUtils.FreeAndNil(dataStreamRef);
         DataStream = (TElMemoryStream) dataStreamRef[0];
      }
      return result;
   }
   
   /**
    * Copies the given slices first, so the detached check sees only Size bytes from Index and
    * DataSize bytes from DataIndex.
    */
   public final int VerifyDetached(byte[] Buffer, int Index, int Size, byte[] DataBuffer, int DataIndex, int DataSize) throws ClassNotFoundException, InterruptedException {
      byte[] TmpBuf = new byte[0];
      byte[] TmpData = new byte[0];
      TmpBuf = SBUtils.CloneBuffer(Buffer, Index, Size);
      TmpData = SBUtils.CloneBuffer(DataBuffer, DataIndex, DataSize);
      int result = VerifyDetached(TmpBuf, TmpData);
      return result;
   }
   
   /**
    * Returns true when the buffer loads, has content type ordinal 8, and has an empty data source.
    * Only in that case are DataURI and FileName filled, with FileName decoded from UTF-8. Msg is
    * freed whatever happens.
    */
   public static boolean IsTimestampDetached(byte[] Timestamp, String[] DataURI, String[] FileName) {
      boolean result = false;
      TElPKCS7Message Msg = new TElPKCS7Message();
      try {
         int Res = Msg.LoadFromBuffer(Timestamp);
         if ((Res == 0) && (Msg.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 8) && (Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public() == 0)) {
            result = true;
            DataURI[0] = SBUtils.StringOfBytes(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getDataURI());
            FileName[0] = SBStrUtils.UTF8ToStr(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getFileName());
         }
      } finally {
         Object[] msgRef = new Object[] { Msg };
         SBUtils.FreeAndNil(msgRef);
         Msg = (TElPKCS7Message) msgRef[0];
      }
      return result;
   }
   
   /**
    * Passes copies of the caller's current strings. When the result is false, the same values are
    * written back unchanged.
    */
   public static boolean IsTimestampDetached(byte[] Timestamp, int StartIndex, int Size, String[] DataURI, String[] FileName) {
      byte[] TmpBufSig = new byte[0];
      TmpBufSig = SBUtils.CloneBuffer(Timestamp, StartIndex, Size);
      String[] dataUriRef = new String[1];
      dataUriRef[0] = DataURI[0];
      String[] fileNameRef = new String[1];
      fileNameRef[0] = FileName[0];
      boolean result = IsTimestampDetached(TmpBufSig, dataUriRef, fileNameRef);
      DataURI[0] = dataUriRef[0];
      FileName[0] = fileNameRef[0];
      return result;
   }
   
   /**
    * Stream form of the check. Count is cast to int and limits how much of the stream is loaded.
    */
   public static boolean IsTimestampDetached(TElStream Timestamp, String[] DataURI, String[] FileName, long Count) throws ClassNotFoundException {
      boolean result = false;
      TElPKCS7Message Msg = new TElPKCS7Message();
      try {
         int Res = Msg.LoadFromStream(Timestamp, (int) Count);
         if ((Res == 0) && (Msg.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 8) && (Msg.TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().SBASN1Tree$$79GetSize$public() == 0)) {
            result = true;
            DataURI[0] = SBUtils.StringOfBytes(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getDataURI());
            FileName[0] = SBStrUtils.UTF8ToStr(Msg.TElPKCS7Message$TimestampedData$public$getter$633().getFileName());
         }
      } finally {
         Object[] msgRef = new Object[] { Msg };
         SBUtils.FreeAndNil(msgRef);
         Msg = (TElPKCS7Message) msgRef[0];
      }
      return result;
   }
   
   /**
    * Embedded verification: no separate data stream is given, so the hash uses the message's own
    * data source and the content is copied to OutStream.
    */
   public final int Verify(TElStream InStream, TElStream OutStream, long InCount) throws ClassNotFoundException, InterruptedException {
      int result;
      result = InternalVerify(InStream, null, OutStream, InCount, 0);
      return result;
   }
   
   /**
    * Detached verification: OutStream is null, so nothing is extracted; DataCount 0 hashes
    * DataStream from its current position to its end.
    */
   public final int VerifyDetached(TElStream InStream, TElStream DataStream, long InCount, long DataCount) throws ClassNotFoundException, InterruptedException {
      int result;
      result = InternalVerify(InStream, DataStream, null, InCount, DataCount);
      return result;
   }
   
   /**
    * Public pass-through to GetTimestamp, with the same null result for out-of-range indexes.
    */
   public final TElClientTSPInfo SBMessages$$599GetTimestamp$public(int Index) {
      TElClientTSPInfo result;
      result = GetTimestamp(Index);
      return result;
   }
   
   /**
    * Public pass-through to the count of timestamps parsed by the latest verification.
    */
   public final int SBMessages$$602GetTimestampCount$public() {
      int result;
      result = GetTimestampCount();
      return result;
   }
   
   /**
    * Data URI from the latest message that passed the early checks, converted with StringOfBytes;
    * empty until then.
    */
   public final String TElMessageTimestampVerifier$DataURI$public$getter$605() {
      String result = "";
      result = FDataURI;
      return result;
   }
   
   /**
    * File name decoded from UTF-8 from the latest message that passed the early checks.
    */
   public final String TElMessageTimestampVerifier$FileName$public$getter$608() {
      String result = "";
      result = FFileName;
      return result;
   }
   
   /**
    * Media type from the latest message that passed the early checks, converted with
    * StringOfBytes.
    */
   public final String TElMessageTimestampVerifier$MediaType$public$getter$611() {
      String result = "";
      result = FMediaType;
      return result;
   }
   
   static {
      fpc_init_typed_consts_helper();
   }
   
   public static void fpc_init_typed_consts_helper() {
      
   }
}
