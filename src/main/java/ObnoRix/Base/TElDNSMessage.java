/*
 * Models a DNS message and converts it to and from its wire form. Read clears the object and
 * decodes the 12-byte header: the ID, the flag word through UnpackFlags, and four section counts.
 * It then walks the questions, answers, authorities and additionals in order with one shared
 * offset, and finally lifts the first extensions record out of the additionals into FExtensions.
 * Write does the reverse into a temporary memory stream, packing flags with PackFlags and
 * appending a freshly built extensions record when extensions are enabled, then copies the bytes
 * to the caller's stream. The numeric opcode and response code sit beside their enumerated forms,
 * and the paired setters update both.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Instances own FExtensions and the four section lists from construction until Destroy. The Set*
 * methods for those objects pass the argument to Assign on the owned object instead of replacing
 * the reference.
 */
public class TElDNSMessage extends TObject
{
    protected boolean FAuthenticated;
    protected boolean FAuthoritative;
    protected boolean FCheckingDisabled;
    protected TElDNSMessageExtensions FExtensions;
    /**
     * The message ID is held in a signed short. Code masks it with 0xffff wherever it is used as a
     * number, so the bit pattern 0xFFFF counts as 65535, not -1.
     */
    protected short FID;
    /**
     * The numeric response code. The header word carries only its low 4 bits (see PackFlags),
     * while Read may OR in bits taken from an extensions record.
     */
    protected short FRCode;
    /**
     * The opcode as packed in the flag word. SetOpCode, SetOperation and UnpackFlags keep it
     * consistent with FOperation.
     */
    protected byte FOpCode;
    protected TSBDNSOperationCode FOperation;
    protected boolean FRecursionAvailable;
    protected boolean FRecursionDesired;
    protected TSBDNSResponseCode FResponseCode;
    protected boolean FTruncated;
    protected TSBDNSMessageType FType;
    protected TElDNSQuestionList FQuestions;
    protected TElDNSResourceRecordSet FAnswers;
    protected TElDNSResourceRecordSet FAuthorities;
    protected TElDNSResourceRecordSet FAdditionals;
    /**
     * Mirrors header bit 0x40, read by UnpackFlags and written by PackFlags.
     */
    protected boolean FZ;

    /**
     * Builds the 16-bit header flag word. Bit 15 is set for a response and the opcode's low 4 bits
     * go in bits 11-14. The seven booleans take one bit each, from 0x400 down to 0x10, and
     * FRCode's low 4 bits fill the bottom. Example: a response with opcode 0, recursion desired,
     * recursion available and RCode 3 gives 0x8000|0x100|0x80|0x3 = 0x8183.
     */
    protected short PackFlags()
    {
        int result = 0;

        if (FType == TSBDNSMessageType.dnsResponse)
            result |= 0x8000 & 0xffff;
        // The opcode is masked to 4 bits before the shift, so a value of 16 or more loses its
        // upper bits instead of spilling into the response bit. Opcode 5 becomes 5<<11 = 0x2800.
        result = (result | (FOpCode & 0xff & 0xf) << 11) & 0xffff;
        if (FAuthoritative)
            result |= 0x400 & 0xffff;
        if (FTruncated)
            result |= 0x200 & 0xffff;
        if (FRecursionDesired)
            result |= 0x100 & 0xffff;
        if (FRecursionAvailable)
            result |= 0x80 & 0xffff;
        if (FZ)
            result |= 0x40 & 0xffff;
        if (FAuthenticated)
            result |= 0x20 & 0xffff;
        if (FCheckingDisabled)
            result |= 0x10 & 0xffff;
        // Only RCode values 0-15 fit here; any higher bits of FRCode are dropped from the header
        // word.
        result |= 0xf & FRCode & 0xffff;
        return (short) result;
    }

    /**
     * Inverse of PackFlags. It decodes each bit of the word into its field and derives FOperation
     * and FResponseCode from the raw codes, so after Read both forms agree. Example: 0x8183 yields
     * a response, opcode 0, recursion desired and available, and RCode 3.
     */
    protected void UnpackFlags(short value)
    {
        // Widening to an unsigned int lets the 0x8000 test and the shift see the word as 0-65535
        // rather than as a negative short.
        int Value = value & 0xffff;

        if ((Value & 0x8000) != 0)
            FType = TSBDNSMessageType.dnsResponse;
        else
            FType = TSBDNSMessageType.dnsQuery;
        // Bits 11-14: masking with 0x7800 and shifting right by 11 leaves a value from 0 to 15.
        FOpCode = (byte) ((Value & 0x7800) >>> 11 & 0xff);
        FOperation = SBDNSSECUtils.OpCodeToOperationCode((byte) (FOpCode & 0xff));
        TElDNSMessage message = this;

        if ((Value & 0x400) == 0)
            message.FAuthoritative = false;
        else
            message.FAuthoritative = true;
        TElDNSMessage message1 = this;

        if ((Value & 0x200) == 0)
            message1.FTruncated = false;
        else
            message1.FTruncated = true;
        TElDNSMessage message2 = this;

        if ((Value & 0x100) == 0)
            message2.FRecursionDesired = false;
        else
            message2.FRecursionDesired = true;
        TElDNSMessage message3 = this;

        if ((Value & 0x80) == 0)
            message3.FRecursionAvailable = false;
        else
            message3.FRecursionAvailable = true;
        TElDNSMessage message4 = this;

        if ((Value & 0x40) == 0)
            message4.FZ = false;
        else
            message4.FZ = true;
        TElDNSMessage message5 = this;

        if ((Value & 0x20) == 0)
            message5.FAuthenticated = false;
        else
            message5.FAuthenticated = true;
        TElDNSMessage message6 = this;

        if ((Value & 0x10) == 0)
            message6.FCheckingDisabled = false;
        else
            message6.FCheckingDisabled = true;
        // The enum is set directly rather than through SetRCode, so it is refreshed even when the
        // numeric code has not changed.
        FRCode = (short) (Value & 0xf);
        FResponseCode = SBDNSSECUtils.RCodeToResponseCode((short) (FRCode & 0xffff), true);
    }

    /**
     * Appends a new entry to FQuestions and lets that entry parse itself from position[0]. The
     * one-element array is an in/out cursor, so on return position[0] points just past the
     * question. The entry is added before its bytes are parsed.
     */
    protected void ReadQuestion(byte[] buffer, short[] position)
    {
        TElDNSQuestion question;

        question = FQuestions.Add();
        {
            short[] position1 = new short[1];

            position1[0] = (short) (position[0] & 0xffff);
            question.Read(buffer, position1);
            // Offsets travel as unsigned 16-bit values masked with 0xffff, so any cursor
            // arithmetic wraps at 65536.
            position[0] = (short) (position1[0] & 0xffff);
        }
    }

    /**
     * Parses one resource record at position[0] and advances the cursor past it. The owner name,
     * type, class and TTL are read here. A record of type 41 or class 1 is created in records and
     * reads its own data; any other record is skipped by its 16-bit length and is not stored.
     */
    protected void ReadResourceRecord(byte[] buffer, short[] position, TElDNSResourceRecordSet records)
    {
        TElDNSResourceRecord resource;
        String name;
        int RT;
        int RC;
        int ttl;

        name = "";
        // Before each field is read, only the offset where that field starts is passed to the
        // bounds check.
        SBDNSSECUtils.CheckBufferBounds(buffer, (short) (position[0] & 0xffff));
        {
            short[] position1 = new short[1];

            position1[0] = (short) (position[0] & 0xffff);
            name = SBDNSSECUtils.ReadDomainName(buffer, position1);
            position[0] = (short) (position1[0] & 0xffff);
        }
        SBDNSSECUtils.CheckBufferBounds(buffer, (short) (position[0] & 0xffff));
        // Type, class and TTL take 2, 2 and 4 bytes. The cursor moves by exactly those widths
        // after each read.
        RT = SBUtils.SwapUInt16(buffer, position[0] & 0xffff) & 0xffff;
        position[0] = (short) ((position[0] & 0xffff) + 2 & 0xffff);
        SBDNSSECUtils.CheckBufferBounds(buffer, (short) (position[0] & 0xffff));
        RC = SBUtils.SwapUInt16(buffer, position[0] & 0xffff) & 0xffff;
        position[0] = (short) ((position[0] & 0xffff) + 2 & 0xffff);
        SBDNSSECUtils.CheckBufferBounds(buffer, (short) (position[0] & 0xffff));
        ttl = SBUtils.SwapUInt32(buffer, position[0] & 0xffff);
        position[0] = (short) ((position[0] & 0xffff) + 4 & 0xffff);
        // Type 41 is the EDNS OPT record, whose class field carries other data, so it is kept
        // whatever its class. Every other type is kept only for class 1 (IN).
        if ((RT == 41) || (RC == 1)) {
            // ResourceCodeToType chooses the record object from the numeric type. The header
            // values already read are copied in before Read parses the record data.
            resource = records.Add(SBDNSSECUtils.ResourceCodeToType((short) RT));
            resource.TElDNSResourceRecord$Name$public$setter$73(name);
            resource.TElDNSResourceRecord$ResourceClass$public$setter$77((short) RC);
            // The raw numeric type is stored alongside the type chosen at creation.
            resource.SetCode((short) RT);
            resource.TElDNSResourceRecord$TimeToLive$public$setter$87(ttl);
            {
                short[] position1 = new short[1];

                position1[0] = (short) (position[0] & 0xffff);
                resource.Read(buffer, position1);
                position[0] = (short) (position1[0] & 0xffff);
            }
        } else {
            // skip the record data using its length field
            SBDNSSECUtils.CheckBufferBounds(buffer, (short) (position[0] & 0xffff));
            // RT is reused here to hold the record data length.
            RT = SBUtils.SwapUInt16(buffer, position[0] & 0xffff) & 0xffff;
            position[0] = (short) ((position[0] & 0xffff) + 2 & 0xffff);
            // Example: with the cursor at 100 and a length of 16, the length is read from bytes
            // 100-101 and the cursor ends at 118.
            position[0] = (short) ((position[0] & 0xffff) + RT & 0xffff);
        }
    }

    /**
     * Copies into the owned additionals list through Assign. The field keeps pointing at the list
     * this message created, so Destroy frees that list and never the caller's.
     */
    public final void SetAdditionals(TElDNSResourceRecordSet value)
    {
        FAdditionals.Assign(value);
    }

    /**
     * Same Assign pattern as SetAdditionals, applied to the answer section.
     */
    public final void SetAnswers(TElDNSResourceRecordSet value)
    {
        FAnswers.Assign(value);
    }

    public final void SetAuthorities(TElDNSResourceRecordSet value)
    {
        FAuthorities.Assign(value);
    }

    /**
     * Copies into the owned extensions object, which Write reads to decide whether to append an
     * extensions record.
     */
    public final void SetExtensions(TElDNSMessageExtensions value)
    {
        FExtensions.Assign(value);
    }

    public final void SetQuestions(TElDNSQuestionList value)
    {
        FQuestions.Assign(value);
    }

    /**
     * Updates the numeric opcode and its enum together, leaving both untouched when the value is
     * unchanged. Values above 15 are stored as given, but PackFlags writes only their low 4 bits.
     */
    public final void SetOpCode(byte b)
    {
        // Reads the byte as unsigned 0-255, so the comparison below matches FOpCode & 0xff.
        short Value = (short) (b & 0xff);

        if ((FOpCode & 0xff) != Value) {
            FOperation = SBDNSSECUtils.OpCodeToOperationCode((byte) Value);
            FOpCode = (byte) Value;
        }
    }

    /**
     * Mirror of SetOpCode. It compares enum ordinals and, on a change, derives the numeric opcode
     * with OperationCodeToOpCode.
     */
    public final void SetOperation(TSBDNSOperationCode value)
    {
        if (value.fpcOrdinal() != FOperation.fpcOrdinal()) {
            FOpCode = (byte) (SBDNSSECUtils.OperationCodeToOpCode(value) & 0xff);
            FOperation = value;
        }
    }

    /**
     * Keeps FRCode and FResponseCode in step. The full 16-bit value is stored, though only its low
     * 4 bits reach the header word.
     */
    public final void SetRCode(short value)
    {
        int Value = value & 0xffff;

        if ((FRCode & 0xffff) != Value) {
            FResponseCode = SBDNSSECUtils.RCodeToResponseCode((short) Value, true);
            FRCode = (short) Value;
        }
    }

    /**
     * Mirror of SetRCode. On a change of ordinal it derives the numeric code with
     * ResponseCodeToRCode.
     */
    public final void SetResponseCode(TSBDNSResponseCode value)
    {
        if (value.fpcOrdinal() != FResponseCode.fpcOrdinal()) {
            FRCode = (short) (SBDNSSECUtils.ResponseCodeToRCode(value) & 0xffff);
            FResponseCode = value;
        }
    }

    /**
     * Creates the owned extensions object and the four section lists. The message starts as a
     * query with ID 0, no flags set, a standard-query operation and a no-error response. FOpCode
     * and FRCode stay at Java's default of 0.
     */
    public TElDNSMessage()
    {
        TElDNSMessage message = this;

        FID = 0;
        message.FAuthoritative = false;
        message.FOperation = TSBDNSOperationCode.dnsStandardQuery;
        message.FRecursionAvailable = false;
        message.FRecursionDesired = false;
        message.FResponseCode = TSBDNSResponseCode.dnsNoError;
        message.FTruncated = false;
        message.FType = TSBDNSMessageType.dnsQuery;
        message.FExtensions = new TElDNSMessageExtensions();
        message.FQuestions = new TElDNSQuestionList();
        message.FAnswers = new TElDNSResourceRecordSet();
        message.FAuthorities = new TElDNSResourceRecordSet();
        message.FAdditionals = new TElDNSResourceRecordSet();
        message.FZ = false;
    }

    /**
     * Clears first so the owned collections are emptied before they are released. FreeAndNil
     * receives each object in a one-element holder, and whatever it leaves there is stored back
     * into the field.
     */
    @Override
    public void Destroy()
    {
        this.Clear();
        {
            Object[] holder = new Object[1];

            holder[0] = FExtensions;
            SBUtils.FreeAndNil(holder);
            FExtensions = (TElDNSMessageExtensions) holder[0];
        }
        {
            Object[] holder = new Object[1];

            holder[0] = FAdditionals;
            SBUtils.FreeAndNil(holder);
            FAdditionals = (TElDNSResourceRecordSet) holder[0];
        }
        {
            Object[] holder = new Object[1];

            holder[0] = FAuthorities;
            SBUtils.FreeAndNil(holder);
            FAuthorities = (TElDNSResourceRecordSet) holder[0];
        }
        {
            Object[] holder = new Object[1];

            holder[0] = FAnswers;
            SBUtils.FreeAndNil(holder);
            FAnswers = (TElDNSResourceRecordSet) holder[0];
        }
        {
            Object[] holder = new Object[1];

            holder[0] = FQuestions;
            SBUtils.FreeAndNil(holder);
            FQuestions = (TElDNSQuestionList) holder[0];
        }
        // Base-class teardown runs last, after every owned object has been handed to FreeAndNil.
        super.Destroy();
    }

    /**
     * Copies the header fields listed here from source and delegates the extensions and each
     * section to their own Assign. source is dereferenced directly, so it must not be null.
     */
    public void Assign(TElDNSMessage source)
    {
        FAuthenticated = source.FAuthenticated;
        FAuthoritative = source.FAuthoritative;
        FCheckingDisabled = source.FCheckingDisabled;
        FExtensions.Assign(source.FExtensions);
        FID = (short) (source.FID & 0xffff);
        FOpCode = (byte) (source.FOpCode & 0xff);
        FOperation = source.FOperation;
        FRCode = (short) (source.FRCode & 0xffff);
        FRecursionAvailable = source.FRecursionAvailable;
        FRecursionDesired = source.FRecursionDesired;
        FResponseCode = source.FResponseCode;
        FTruncated = source.FTruncated;
        FType = source.FType;
        FQuestions.Assign(source.FQuestions);
        FAnswers.Assign(source.FAnswers);
        FAuthorities.Assign(source.FAuthorities);
        FAdditionals.Assign(source.FAdditionals);
    }

    /**
     * Resets the message to an empty query. Flags become false, the ID and raw codes 0, and both
     * enum codes their unknown values. Each owned collection is emptied in place while the objects
     * themselves are kept.
     */
    public void Clear()
    {
        FAuthenticated = false;
        FAuthoritative = false;
        FCheckingDisabled = false;
        FExtensions.Clear();
        FID = 0;
        FOpCode = 0;
        FOperation = TSBDNSOperationCode.dnsUnknownOperation;
        FRCode = 0;
        FRecursionAvailable = false;
        FRecursionDesired = false;
        FResponseCode = TSBDNSResponseCode.dnsUnknownResponse;
        FTruncated = false;
        FType = TSBDNSMessageType.dnsQuery;
        FQuestions.Clear();
        FAnswers.Clear();
        FAuthorities.Clear();
        FAdditionals.Clear();
    }

    /**
     * Decodes a complete message from buffer, replacing any previous contents. The header is read
     * at fixed offsets 0, 2, 4, 6, 8 and 10, and the sections follow from offset 12. Errors from
     * the helpers propagate and leave the message partly filled.
     */
    public void Read(byte[] buffer)
    {
        int Size;
        int QuestionsCount;
        int AnswersCount;
        int AuthoritiesCount;
        int AdditionalsCount;
        int Offset;
        int Limit_6;
        int Counter_6;

        // Clear runs first so records from an earlier Read are not left behind when the new
        // message has fewer.
        this.Clear();
        // A null buffer counts as size 0 and falls through to the exception at the end (code
        // 42801).
        Size = (buffer != null ? buffer.length : 0);
        if (Size >= 12) {
            // QuestionsCount serves as scratch for the ID and the flag word before it receives the
            // real count from offset 4.
            QuestionsCount = SBUtils.SwapUInt16(buffer, 0) & 0xffff;
            FID = (short) QuestionsCount;
            QuestionsCount = SBUtils.SwapUInt16(buffer, 2) & 0xffff;
            UnpackFlags((short) QuestionsCount);
            QuestionsCount = SBUtils.SwapUInt16(buffer, 4) & 0xffff;
            AnswersCount = SBUtils.SwapUInt16(buffer, 6) & 0xffff;
            AuthoritiesCount = SBUtils.SwapUInt16(buffer, 8) & 0xffff;
            AdditionalsCount = SBUtils.SwapUInt16(buffer, 10) & 0xffff;
            Offset = 12;
            if (QuestionsCount > 0) {
                // A count of 0 skips the section. Otherwise the counter starts at -1 and is
                // incremented before each pass, so the body runs exactly QuestionsCount times. For
                // a count of 3, Limit_6 is 2 and the passes use 0, 1 and 2.
                Limit_6 = QuestionsCount - 1;
                Counter_6 = 0;
                if (Limit_6 >= Counter_6) {
                    Counter_6--;
                    do {
                        Counter_6++;
                        SBDNSSECUtils.CheckBufferBounds(buffer, (short) Offset);
                        {
                            short[] position = new short[1];

                            position[0] = (short) Offset;
                            ReadQuestion(buffer, position);
                            // The shared Offset carries over from section to section, so each
                            // section begins where the previous one ended.
                            Offset = position[0] & 0xffff;
                        }
                    } while (Limit_6 > Counter_6);
                }
            }
            if (AnswersCount > 0) {
                // Answer records go into FAnswers, using the same counted loop.
                Limit_6 = AnswersCount - 1;
                Counter_6 = 0;
                if (Limit_6 >= Counter_6) {
                    Counter_6--;
                    do {
                        Counter_6++;
                        SBDNSSECUtils.CheckBufferBounds(buffer, (short) Offset);
                        {
                            short[] position = new short[1];

                            position[0] = (short) Offset;
                            ReadResourceRecord(buffer, position, FAnswers);
                            Offset = position[0] & 0xffff;
                        }
                    } while (Limit_6 > Counter_6);
                }
            }
            if (AuthoritiesCount > 0) {
                // Authority records go into FAuthorities.
                Limit_6 = AuthoritiesCount - 1;
                Counter_6 = 0;
                if (Limit_6 >= Counter_6) {
                    Counter_6--;
                    do {
                        Counter_6++;
                        SBDNSSECUtils.CheckBufferBounds(buffer, (short) Offset);
                        {
                            short[] position = new short[1];

                            position[0] = (short) Offset;
                            ReadResourceRecord(buffer, position, FAuthorities);
                            Offset = position[0] & 0xffff;
                        }
                    } while (Limit_6 > Counter_6);
                }
            }
            if (AdditionalsCount > 0) {
                // Additional records go into FAdditionals. The extension scan below runs only
                // inside this block, so only when the header announced additionals.
                Limit_6 = AdditionalsCount - 1;
                Counter_6 = 0;
                if (Limit_6 >= Counter_6) {
                    Counter_6--;
                    do {
                        Counter_6++;
                        SBDNSSECUtils.CheckBufferBounds(buffer, (short) Offset);
                        {
                            short[] position = new short[1];

                            position[0] = (short) Offset;
                            ReadResourceRecord(buffer, position, FAdditionals);
                            Offset = position[0] & 0xffff;
                        }
                    } while (Limit_6 > Counter_6);
                }
                // move the first extensions record from the additionals into FExtensions
                Limit_6 = FAdditionals.GetCount() - 1;
                Counter_6 = 0;
                if (Limit_6 >= Counter_6) {
                    Counter_6--;
                    do {
                        Counter_6++;
                        // The record type's enum ordinal is compared with 13, and the matching
                        // item is then cast to TElDNSExtensionsRecord.
                        if (FAdditionals.GetItem(Counter_6).TElDNSResourceRecord$ResourceType$public$getter$83().fpcOrdinal() == 13) {
                            FExtensions.Assign((TElDNSExtensionsRecord) FAdditionals.GetItem(Counter_6));

                            {
                                int newValue = FExtensions.TElDNSMessageExtensions$ResponseCode$public$getter$93() & 0xffff;

                                // The extensions record's response code is ORed into FRCode, and
                                // the combined value is written back into FExtensions. Example: a
                                // header RCode of 0x3 with an extensions code of 0x10 gives 0x13
                                // in both places.
                                FRCode = (short) (FRCode & 0xffff | newValue);
                            }
                            FExtensions.TElDNSMessageExtensions$ResponseCode$public$setter$94((short) (FRCode & 0xffff));
                            // The record is dropped from FAdditionals because Write appends its
                            // own record built from FExtensions when extensions are enabled;
                            // leaving it would emit two.
                            FAdditionals.Delete(Counter_6);
                            // Returning stops after the first match, so any later record of that
                            // type stays in FAdditionals.
                            return;
                        }
                    } while (Limit_6 > Counter_6);
                }
            }
        } else
            throw new EElDNSSECError(SBStrUtils.Format("Invalid DNS message size: %d (expected at least 12 bytes)", new Object[] { new Integer(Size) }), 42801);
    }

    /**
     * Serializes the message: the 12-byte header, then each section in the order Read expects,
     * then an extensions record if enabled. Bytes go to a temporary memory stream and reach stream
     * only at the end, so an exception while encoding leaves stream unwritten. The temporary
     * stream is freed in finally either way.
     */
    public void Write(TElStream stream)
    {
        byte[] buffer = new byte[0];
        TElStream temp = new TElMemoryStream();

        try {
            {
                // SwapUInt16 converts each 16-bit header value into buffer through a one-element
                // holder. The first two bytes of buffer are then written.
                short newValue = (short) (FID & 0xffff);

                {
                    byte[][] holder = new byte[1][];

                    system.fpc_initialize_array_dynarr(holder, 0);
                    byte[][] holder1 = holder;

                    holder1[0] = buffer;
                    SBUtils.SwapUInt16(newValue, holder1);
                    buffer = holder1[0];
                }
            }
            temp.Write(buffer, 0, 2);
            {
                // The flag word comes from PackFlags, which keeps only the low 4 bits of the
                // RCode.
                short newValue = (short) (PackFlags() & 0xffff);

                {
                    byte[][] holder = new byte[1][];

                    system.fpc_initialize_array_dynarr(holder, 0);
                    byte[][] holder1 = holder;

                    holder1[0] = buffer;
                    SBUtils.SwapUInt16(newValue, holder1);
                    buffer = holder1[0];
                }
            }
            temp.Write(buffer, 0, 2);
            {
                // Counts are cut to 16 bits, so a section with 65536 items would be announced as
                // 0.
                short newValue = (short) (FQuestions.GetCount() & 0xffff);

                {
                    byte[][] holder = new byte[1][];

                    system.fpc_initialize_array_dynarr(holder, 0);
                    byte[][] holder1 = holder;

                    holder1[0] = buffer;
                    SBUtils.SwapUInt16(newValue, holder1);
                    buffer = holder1[0];
                }
            }
            temp.Write(buffer, 0, 2);
            {
                short newValue = (short) (FAnswers.GetCount() & 0xffff);

                {
                    byte[][] holder = new byte[1][];

                    system.fpc_initialize_array_dynarr(holder, 0);
                    byte[][] holder1 = holder;

                    holder1[0] = buffer;
                    SBUtils.SwapUInt16(newValue, holder1);
                    buffer = holder1[0];
                }
            }
            temp.Write(buffer, 0, 2);
            {
                short newValue = (short) (FAuthorities.GetCount() & 0xffff);

                {
                    byte[][] holder = new byte[1][];

                    system.fpc_initialize_array_dynarr(holder, 0);
                    byte[][] holder1 = holder;

                    holder1[0] = buffer;
                    SBUtils.SwapUInt16(newValue, holder1);
                    buffer = holder1[0];
                }
            }
            temp.Write(buffer, 0, 2);
            // The additional count must match what follows: the FAdditionals items, plus one when
            // an extensions record is appended after them.
            if (!FExtensions.TElDNSMessageExtensions$Enabled$public$getter$79()) {
                {
                    short newValue;

                    {
                        newValue = (short) (FAdditionals.GetCount() & 0xffff);

                        {
                            byte[][] holder = new byte[1][];

                            system.fpc_initialize_array_dynarr(holder, 0);
                            byte[][] holder1 = holder;

                            holder1[0] = buffer;
                            SBUtils.SwapUInt16(newValue, holder1);
                            buffer = holder1[0];
                        }
                    }
                }
            } else {
                {
                    short newValue;

                    {
                        // one more additional record for the extensions
                        newValue = (short) (FAdditionals.GetCount() + 1 & 0xffff);

                        {
                            byte[][] holder = new byte[1][];

                            system.fpc_initialize_array_dynarr(holder, 0);
                            byte[][] holder1 = holder;

                            holder1[0] = buffer;
                            SBUtils.SwapUInt16(newValue, holder1);
                            buffer = holder1[0];
                        }
                    }
                }
            }
            temp.Write(buffer, 0, 2);
            // Sections are written as questions, answers, authorities, then additionals, matching
            // the order of the counts just emitted.
            int Limit_9 = FQuestions.GetCount() - 1;
            int Counter_9 = 0;
            if (Limit_9 >= Counter_9) {
                Counter_9--;
                do {
                    Counter_9++;
                    FQuestions.GetItem(Counter_9).Write(temp);
                } while (Limit_9 > Counter_9);
            }
            Limit_9 = FAnswers.GetCount() - 1;
            Counter_9 = 0;
            if (Limit_9 >= Counter_9) {
                Counter_9--;
                do {
                    Counter_9++;
                    FAnswers.GetItem(Counter_9).Write(temp);
                } while (Limit_9 > Counter_9);
            }
            Limit_9 = FAuthorities.GetCount() - 1;
            Counter_9 = 0;
            if (Limit_9 >= Counter_9) {
                Counter_9--;
                do {
                    Counter_9++;
                    FAuthorities.GetItem(Counter_9).Write(temp);
                } while (Limit_9 > Counter_9);
            }
            Limit_9 = FAdditionals.GetCount() - 1;
            Counter_9 = 0;
            if (Limit_9 >= Counter_9) {
                Counter_9--;
                do {
                    Counter_9++;
                    FAdditionals.GetItem(Counter_9).Write(temp);
                } while (Limit_9 > Counter_9);
            }
            // The record is built from FExtensions at write time, so changes made to FExtensions
            // after Read show up in the output. It is written after the additionals, where the
            // incremented count expects it.
            if (FExtensions.TElDNSMessageExtensions$Enabled$public$getter$79()) {
                TElDNSExtensionsRecord extRecord = new TElDNSExtensionsRecord();

                extRecord.TElDNSExtensionsRecord$Flags$public$setter$518((short) (FExtensions.TElDNSMessageExtensions$Flags$public$getter$85() & 0xffff));
                extRecord.TElDNSExtensionsRecord$PayloadSize$public$setter$522((short) (FExtensions.TElDNSMessageExtensions$PayloadSize$public$getter$89() & 0xffff));
                extRecord.TElDNSExtensionsRecord$ResponseCode$public$setter$526((short) (FExtensions.TElDNSMessageExtensions$ResponseCode$public$getter$93() & 0xffff));
                extRecord.TElDNSExtensionsRecord$Version$public$setter$530((byte) (FExtensions.TElDNSMessageExtensions$Version$public$getter$97() & 0xff));
                extRecord.Write(temp);
            }
            // Copies the whole temporary stream, from position 0 through its length, into the
            // caller's stream.
            SBStreams.CopyStream(temp, stream, 0L, temp.GetLength(), false);
        } finally {
            Object[] holder = new Object[1];

            holder[0] = temp;
            SBUtils.FreeAndNil(holder);
            temp = (TElStream) holder[0];
            buffer = new byte[0];
        }
    }

    public final boolean TElDNSMessage$Authenticated$public$getter$143()
    {
        boolean result;

        result = FAuthenticated;
        return result;
    }
    
    public final void TElDNSMessage$Authenticated$public$setter$144(boolean newValue)
    {
        FAuthenticated = newValue;
    }

    public final boolean TElDNSMessage$Authoritative$public$getter$147()
    {
        boolean result;

        result = FAuthoritative;
        return result;
    }
    
    public final void TElDNSMessage$Authoritative$public$setter$148(boolean newValue)
    {
        FAuthoritative = newValue;
    }

    public final boolean TElDNSMessage$CheckingDisabled$public$getter$151()
    {
        boolean result;

        result = FCheckingDisabled;
        return result;
    }
    
    public final void TElDNSMessage$CheckingDisabled$public$setter$152(boolean newValue)
    {
        FCheckingDisabled = newValue;
    }
    
    /**
     * Returns the owned object itself, so changes made through it affect what Write emits.
     */
    public final TElDNSMessageExtensions TElDNSMessage$Extensions$public$getter$155()
    {
        TElDNSMessageExtensions result;

        result = FExtensions;
        return result;
    }

    /**
     * Returns the ID as a signed short, so callers who need 0-65535 must mask it with 0xffff.
     */
    public final short TElDNSMessage$ID$public$getter$158()
    {
        int result;

        result = FID & 0xffff;
        return (short) result;
    }
    
    public final void TElDNSMessage$ID$public$setter$159(short value)
    {
        int newValue = value & 0xffff;

        FID = (short) newValue;
    }

    public final TSBDNSMessageType TElDNSMessage$MessageType$public$getter$162()
    {
        TSBDNSMessageType result;

        result = FType;
        return result;
    }
    
    public final void TElDNSMessage$MessageType$public$setter$163(TSBDNSMessageType newValue)
    {
        FType = newValue;
    }

    /**
     * The OpCode, Operation, RCode and ResponseCode properties have only getters here. Changes go
     * through SetOpCode, SetOperation, SetRCode and SetResponseCode so both forms stay in step.
     */
    public final byte TElDNSMessage$OpCode$public$getter$166()
    {
        short result;

        result = (short) (FOpCode & 0xff);
        return (byte) result;
    }

    public final TSBDNSOperationCode TElDNSMessage$Operation$public$getter$169()
    {
        TSBDNSOperationCode result;

        result = FOperation;
        return result;
    }

    public final short TElDNSMessage$RCode$public$getter$172()
    {
        int result;

        result = FRCode & 0xffff;
        return (short) result;
    }

    public final boolean TElDNSMessage$RecursionAvailable$public$getter$175()
    {
        boolean result;

        result = FRecursionAvailable;
        return result;
    }
    
    public final void TElDNSMessage$RecursionAvailable$public$setter$176(boolean newValue)
    {
        FRecursionAvailable = newValue;
    }

    public final boolean TElDNSMessage$RecursionDesired$public$getter$179()
    {
        boolean result;

        result = FRecursionDesired;
        return result;
    }
    
    public final void TElDNSMessage$RecursionDesired$public$setter$180(boolean newValue)
    {
        FRecursionDesired = newValue;
    }

    public final TSBDNSResponseCode TElDNSMessage$ResponseCode$public$getter$183()
    {
        TSBDNSResponseCode result;

        result = FResponseCode;
        return result;
    }

    public final boolean TElDNSMessage$Truncated$public$getter$186()
    {
        boolean result;

        result = FTruncated;
        return result;
    }
    
    public final void TElDNSMessage$Truncated$public$setter$187(boolean newValue)
    {
        FTruncated = newValue;
    }

    public final boolean TElDNSMessage$Z$public$getter$190()
    {
        boolean result;

        result = FZ;
        return result;
    }
    
    public final void TElDNSMessage$Z$public$setter$191(boolean newValue)
    {
        FZ = newValue;
    }

    /**
     * Returns the live question list; adding to it changes the count and content Write emits.
     */
    public final TElDNSQuestionList TElDNSMessage$Questions$public$getter$194()
    {
        TElDNSQuestionList result;

        result = FQuestions;
        return result;
    }

    public final TElDNSResourceRecordSet TElDNSMessage$Answers$public$getter$197()
    {
        TElDNSResourceRecordSet result;

        result = FAnswers;
        return result;
    }

    public final TElDNSResourceRecordSet TElDNSMessage$Authorities$public$getter$200()
    {
        TElDNSResourceRecordSet result;

        result = FAuthorities;
        return result;
    }

    public final TElDNSResourceRecordSet TElDNSMessage$Additionals$public$getter$203()
    {
        TElDNSResourceRecordSet result;

        result = FAdditionals;
        return result;
    }

    /**
     * <p>Determines whether the message has been authenticated.</p>
     */
    public final boolean GetAuthenticated()
    {
        boolean result;

        result = FAuthenticated;
        return result;
    }
    
    public final void SetAuthenticated(boolean value)
    {
        FAuthenticated = value;
    }

    /**
     * <p>Determines whether the DNS server is authoritative for the
     * domain name specified in the answer.</p>
     */
    public final boolean GetAuthoritative()
    {
        boolean result;

        result = FAuthoritative;
        return result;
    }
    
    public final void SetAuthoritative(boolean value)
    {
        FAuthoritative = value;
    }

    /**
     * <p>Determines whether the client has disabled server authentication
     * at the request.</p>
     */
    public final boolean GetCheckingDisabled()
    {
        boolean result;

        result = FCheckingDisabled;
        return result;
    }
    
    public final void SetCheckingDisabled(boolean value)
    {
        FCheckingDisabled = value;
    }
    
    /**
     * <p>Controls the use of EDNS0 extensions.</p>
     */
    public final TElDNSMessageExtensions GetExtensions()
    {
        TElDNSMessageExtensions result;

        result = FExtensions;
        return result;
    }

    /**
     * <p>Specifies the ID of the DNS request.</p>
     */
    public final short GetID()
    {
        int result;

        result = FID & 0xffff;
        return (short) result;
    }
    
    /**
     * Stores the low 16 bits, the same value as the ID property setter.
     */
    public final void SetID(short value)
    {
        int Value = value & 0xffff;
        
        FID = (short) Value;
    }

    /**
     * <p>Specifies whether the @link(TElDNSMessage) is a query or a
     * response message.</p>@br
     * <p>Typical value for the record: dnsQuery.</p>
     */
    public final TSBDNSMessageType GetMessageType()
    {
        TSBDNSMessageType result;

        result = FType;
        return result;
    }
    
    /**
     * FType only decides the 0x8000 bit in PackFlags.
     */
    public final void SetMessageType(TSBDNSMessageType value)
    {
        FType = value;
    }

    /**
     * <p>Specifies the operation included in the @link(TElDNSMessage),
     * also called OP-Code.</p>
     */
    public final byte GetOpCode()
    {
        short result;

        result = (short) (FOpCode & 0xff);
        return (byte) result;
    }

    /**
     * <p>Specifies the operation included in the @link(TElDNSMessage).</p>
     */
    public final TSBDNSOperationCode GetOperation()
    {
        TSBDNSOperationCode result;

        result = FOperation;
        return result;
    }

    /**
     * <p>RCode is a part of the complete response code.</p>
     */
    public final short GetRCode()
    {
        int result;

        result = FRCode & 0xffff;
        return (short) result;
    }

    /**
     * <p>Determines whether recursive query support is available in the
     * DNS server.</p>
     */
    public final boolean GetRecursionAvailable()
    {
        boolean result;

        result = FRecursionAvailable;
        return result;
    }
    
    public final void SetRecursionAvailable(boolean value)
    {
        FRecursionAvailable = value;
    }

    /**
     * <p>Indicates whether the requestor wants the DNS server to handle a
     * query recursively.</p>
     */
    public final boolean GetRecursionDesired()
    {
        boolean result;

        result = FRecursionDesired;
        return result;
    }
    
    public final void SetRecursionDesired(boolean value)
    {
        FRecursionDesired = value;
    }

    /**
     * <p>Response code of the message, built from @link(RCode).</p>
     */
    public final TSBDNSResponseCode GetResponseCode()
    {
        TSBDNSResponseCode result;

        result = FResponseCode;
        return result;
    }

    /**
     * <p>Specifies that the response message has been truncated.</p>
     */
    public final boolean GetTruncated()
    {
        boolean result;

        result = FTruncated;
        return result;
    }
    
    public final void SetTruncated(boolean value)
    {
        FTruncated = value;
    }

    /*
     * <p>Reserved for future use.</p>
     */
    public final boolean GetZ()
    {
        boolean result;

        result = FZ;
        return result;
    }
    
    /**
     * Sets the 0x40 bit that PackFlags writes.
     */
    public final void SetZ(boolean value)
    {
        FZ = value;
    }

    /**
     * <p>Use these optional properties and types to specify the questions
     * you wish to ask a DNS name server.</p>
     */
    public final TElDNSQuestionList GetQuestions()
    {
        TElDNSQuestionList result;

        result = FQuestions;
        return result;
    }

    /**
     * <p>This is the list of answer @link(TElDNSResourceRecord)s returned
     * by the DNS name server in response to a query.</p>
     */
    public final TElDNSResourceRecordSet GetAnswers()
    {
        TElDNSResourceRecordSet result;

        result = FAnswers;
        return result;
    }

    /**
     * <p>This is the list of authority or authentic
     * @link(TElDNSResourceRecord)s returned by the DNS name server in
     * response to a query.</p>
     */
    public final TElDNSResourceRecordSet GetAuthorities()
    {
        TElDNSResourceRecordSet result;

        result = FAuthorities;
        return result;
    }
    
    /**
     * Returns the live additionals list. After Read it no longer holds the first extensions
     * record, whose values sit in FExtensions instead.
     */
    public final TElDNSResourceRecordSet GetAdditionals()
    {
        TElDNSResourceRecordSet result;

        result = FAdditionals;
        return result;
    }

    /**
     * Body of the virtual class method: it ignores c and always constructs a plain TElDNSMessage.
     */
    public static TElDNSMessage Create__fpcvirtualclassmethod__(Class<? extends TElDNSMessage> c)
    { return new TElDNSMessage(); }

    /**
     * Routes construction through a CreateProcVar bound to c and the method name above, then
     * invokes it with no arguments.
     */
    public static TElDNSMessage Create(Class<? extends TElDNSMessage> c)
    {
        TElDNSMessage result;

        CreateProcVar pv;

        // The bound proc var built on the next line is deep-copied into pv, and pv is what gets
        // invoked.
        pv = new CreateProcVar();
        ((CreateProcVar) new CreateProcVar(c, "Create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
        result = pv.invoke();
        return result;
    }

    static {
        // Runs the typed-constant initialiser when the class loads; that initialiser has an empty
        // body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {}
 
    /**
     * Callable wrapper around a named method. Its invoke passes an empty argument array to
     * invokeObjectFunc and casts the result to TElDNSMessage.
     */
    private final static class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes)
        { super(inst, methodName, argTypes); }
        public CreateProcVar(TMethod meth)
        { super(meth); }
        public CreateProcVar() {}
        
        public final TElDNSMessage invoke()
        {
            TElDNSMessage result;

            Object[] args;

            args = new Object[0];
            result = (TElDNSMessage) invokeObjectFunc(args);
            return result;
        }
 
    }
    
}
