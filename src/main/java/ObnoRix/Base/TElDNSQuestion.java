/*
 * Encodes one DNS question into wire format and decodes it from a packet buffer. Write sends the
 * name either as plain labels through WriteDomain or, when the type ordinal is 6, through
 * WriteAddress, which picks the IPv6 or IPv4 reverse form. The two-byte type code and class 1
 * follow the name. Read takes the name, type code and class from a buffer at a 16-bit offset that
 * it advances. The name, the type code and the type enum are the shared state, and SetResourceCode
 * and SetResourceType keep the code and the enum matched.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDNSQuestion extends TObject
{
    // saves address (IPv4 or IPv6) to stream, in .in-addr.arpa or .ip6.arpa format
    protected void WriteAddress( TElStream Stream)
    {
        // Pos gives nonzero when the text is found. A colon, or the infix .IP6. or .ip6. in
        // exactly those cases, selects the IPv6 path. Every other name goes to the IPv4 writer,
        // which handles an already reversed name itself.
        if ((system.Pos((byte)':', FName) != 0) 
            || (system.Pos(".IP6.", FName) != 0)
            || (system.Pos(".ip6.", FName) != 0)) {
            WriteIPv6Address(Stream);
        }
        else {
            WriteIPv4Address(Stream);
        }
    }

    // Splits a dot-separated name into parts, writes the data to stream
    protected void WriteDomain( TElStream Stream)
    {
        byte []Tmp = new byte [0];
        byte []Buffer = new byte [0];

        try {
            Buffer = SBUtils.EmptyArray();
            int Max = 0;
            if (FName == null) {
                Max = 0;
            }
            else {
                Max = FName.length();
            }

            // A null or empty name skips the label loop, so only the terminating zero byte is
            // written.
            if (Max > 0) {
                Buffer = SBUtils.BytesOfString(FName);
                // Max is recounted from the bytes, since label lengths and offsets index Buffer,
                // not the string.
                Max = (Buffer != null ? Buffer.length : 0);
                int Index = 0;
                int i = 0;

                while (true) {
                    i = Index;

                    // Scans to the next separator byte 46 or to the end; the bytes from Index up
                    // to i form one label.
                    while ((Max > i) && (Buffer[i] != 46))
                    {
                        i++;
                    }

                    // For a.bc the first pass stops at i=1 and writes length 1 and a, then Index
                    // becomes 2. The second pass stops at i=4 and writes 2 and bc, then Index
                    // becomes 5 and the loop ends.
                    int B1 = (i - Index) & 0xff;
                    {
                        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
                        Tmp[0] = (byte)B1;
                        Stream.Write(Tmp, 0, 1);
                        Stream.Write(Buffer, Index, B1);

                        Index = (i + 1);
                    }
                    // A trailing separator leaves Index equal to Max, so the loop ends without
                    // writing an empty label.
                    if (!(Max > Index))
                    {
                        break;
                    }
                }
            }

            {
                {
                    Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
                    Tmp[0] = (byte)0;
                    // The zero byte closes the name whether or not any labels were written.
                    Stream.Write(new byte[]{(byte)0}, 0, 1);
                }

            }

        } finally {
            Buffer = new byte[0];
        }
    }

    // writes IPv4 address to Stream in reversed .in-addr.arpa form
    protected void WriteIPv4Address( TElStream Stream)
    {
        byte []Buffer = new byte [0];
        byte []InAddrArpaBin = new byte [0];
        byte []Tmp = new byte [0];

        try {
            // Thirteen-byte suffix, appended after the reversed labels.
            InAddrArpaBin = (byte[]) system.fpc_setlength_dynarr_generic(InAddrArpaBin, new byte[13], false, true);
            InAddrArpaBin[0] = (byte)7;
            InAddrArpaBin[1] = (byte)73;
            InAddrArpaBin[2] = (byte)78;
            InAddrArpaBin[3] = (byte)45;
            InAddrArpaBin[4] = (byte)65;
            InAddrArpaBin[5] = (byte)68;
            InAddrArpaBin[6] = (byte)68;
            InAddrArpaBin[7] = (byte)82;
            InAddrArpaBin[8] = (byte)4;
            InAddrArpaBin[9] = (byte)65;
            InAddrArpaBin[10] = (byte)82;
            InAddrArpaBin[11] = (byte)80;
            InAddrArpaBin[12] = (byte)65;
            Buffer = SBUtils.EmptyArray();

            // A name that already carries the suffix in all-lower or all-upper case is written as
            // it stands through WriteDomain.
            if ((system.Pos(".in-addr.arpa", FName) == 0)
                && (system.Pos(SBStrUtils.UpperCase(".in-addr.arpa"), FName) == 0)) {
                int Max = 0;
                if (FName == null) {
                    Max = 0;
                }
                else {
                    Max = FName.length();
                }

                if (Max > 0) {
                    Buffer = SBUtils.BytesOfString(FName);
                    Max = (Buffer != null ? Buffer.length : 0);
                    // Scans backwards from the last byte. Index marks the end of the current
                    // label, and i stops on the separator before it, or at -1 at the start.
                    int I = Max - 1;
                    int Index = I;
                    int i = I;

                    while (true) {
                        i = Index;

                        while ((i >= 0) && ((byte)Buffer[i] != 46))
                        {
                            i--;
                        }

                        int B1 = (Index - i) & 0xff;
                        {
                            Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
                            Tmp[0] = (byte)B1;
                            Stream.Write(Tmp, 0, 1);
                            Stream.Write(Buffer, i + 1, B1);
                            Index = i - 1;
                        }
                        // i at -1 means the first label of the name was just written, so the scan
                        // stops.
                        if (!(i >= 0))
                        {
                            break;
                        }
                    }

                    // The suffix is only written for a nonempty name; an empty name yields the
                    // zero byte alone.
                    Stream.Write(InAddrArpaBin, 0, 13);
                }

                {
                    {
                        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
                        Tmp[0] = (byte)0;
                        Stream.Write(new byte[]{(byte)0}, 0, 1);
                    }

                }

            }
            else {
                WriteDomain(Stream);
            }

        } finally {
            Buffer = new byte[0];
        }

    }

    // writes IPv6 address to Stream in reversed-nibble .ip6.arpa form
    protected void WriteIPv6Address( TElStream Stream)
    {
        // A name that already holds the reverse suffix is written unchanged as a domain.
        if (FName.toLowerCase().indexOf(".ip6.arpa") >= 0) {
            WriteDomain(Stream);
            return;
        }
        // The call fills the single 16-byte array from the textual name, with the offset holder
        // starting at 0.
        byte[][] Address = new byte[][] {new byte[16]};
        SBDNSSECUtils.WriteIPv6Address(FName, Address, new int[] {0});
        // 32 one-digit labels, lowest nibble first, then "ip6" and "arpa" and the zero byte
        for (int i = 31; i >= 0; i--) {
            // Odd i picks the low nibble and even i the high nibble of byte i/2, so i=31 gives the
            // low nibble of the last byte. The & 0xf strips the sign extension of the byte. For a
            // last byte 0x4f, the first two labels are f and 4.
            int Nibble = (i % 2 == 0) ? (Address[0][i / 2] >>> 4) & 0xf : Address[0][i / 2] & 0xf;
            // Each label is length 1 followed by one lower-case hex digit from forDigit.
            Stream.Write(new byte[] {(byte)1, (byte)Character.forDigit(Nibble, 16)}, 0, 2);
        }
        Stream.Write(new byte[] {3, 'i', 'p', '6', 4, 'a', 'r', 'p', 'a', 0}, 0, 10);
    }

    /**
     * Copies name, code and type as they are, without re-deriving the type from the code.
     */
    public void Assign( TElDNSQuestion Source)
    {
        FCode = Source.FCode;
        FName = Source.FName;
        FType = Source.FType;
    }

    /**
     * The single cell of offset holds an unsigned 16-bit position, masked with 0xffff on each use
     * so it wraps at 65536. On return it points just past the class field.
     */
    public void Read(byte []Buffer, short [] offset)
    {
        String name = "";
        // Each field is bounds-checked at its start before it is read.
        SBDNSSECUtils.CheckBufferBounds(Buffer, offset[0]);
        short[] offsetCopy = new short[1];
        offsetCopy[0] = offset[0];
        // ReadDomainName advances the copy past the encoded name, and the copy is then written
        // back.
        name = SBDNSSECUtils.ReadDomainName(Buffer, offsetCopy);
        offset[0] = offsetCopy[0];
        FName = name;
        SBDNSSECUtils.CheckBufferBounds(Buffer, offset[0]);
        // Big-endian type code; SetResourceCode also refreshes the type enum when the code
        // differs.
        SetResourceCode((short)SBUtils.SwapUInt16(Buffer, offset[0] & 0xffff));
        offset[0] = (short)((offset[0] + 2) & 0xffff);
        SBDNSSECUtils.CheckBufferBounds(Buffer, offset[0]);
        // only the IN class (1) is supported
        if ((SBUtils.SwapUInt16(Buffer, offset[0] & 0xffff) & 0xffff) == 1) {
            // The offset only moves past the class when the class is 1. Any other class throws
            // with code 42805 and leaves offset on the class field.
            offset[0] = (short)((offset[0] + 2) & 0xffff);
        }
        else {
            throw new EElDNSSECError(SBStrUtils.Format("Unknown question class: %d (0x%0:.4x)", new Object[]{Integer.valueOf(SBUtils.SwapUInt16(Buffer, offset[0] & 0xffff) & 0xffff)}), 
                42805);
        }

    }

    public void Write(TElStream Stream)
    {
        byte []Buffer = new byte[0];
        // Type ordinal 6 takes the reverse-address path; every other type writes the name as plain
        // labels.
        if (FType.fpcOrdinal() != 6) {
            WriteDomain(Stream);
        }
        else {
            WriteAddress(Stream);
        }

        // type code, then class IN (1), both big-endian
        byte [][]BufferRef = {Buffer};
        // SwapUInt16 fills the holder with the two bytes of the value, which are then written at
        // once, type code first and class second.
        SBUtils.SwapUInt16(FCode, BufferRef);
        Buffer = BufferRef[0];
        Stream.Write(Buffer, 0, 2);
        BufferRef = new byte[][]{Buffer};
        SBUtils.SwapUInt16((short)1, BufferRef);
        Buffer = BufferRef[0];
        Stream.Write(Buffer, 0, 2);
    }

    // DNS question name
    public final  String getNameAccessor() {
        String result = "";
        result = FName;
        return result;
    }

    public final  void TElDNSQuestion$Name$public$setter$14(String newValue) {
        FName = newValue;
    }

    // DNS record type code
    public final  short getResourceCodeAccessor() {
        short result = 0;
        result = FCode;
        return result;
    }

    public final  TSBDNSResourceType getResourceTypeAccessor() {
        TSBDNSResourceType result = FType;
        return result;
    }

    public final  String GetName() {
        String result = "";
        result = FName;
        return result;
    }

    public final  void SetName( String Value)
    {
        FName = Value;
    }

    public final  short GetResourceCode() {
        short result = 0;
        result = FCode;
        return result;
    }

    public final  TSBDNSResourceType GetResourceType() {
        TSBDNSResourceType result = FType;
        return result;
    }

    /**
     * The enum is only recomputed when the code actually changes.
     */
    public final  void SetResourceCode( short Value)
    {
        if (FCode != Value) {
            FCode = Value;
            FType = SBDNSSECUtils.ResourceCodeToType(Value);
        }

    }

    public final  void SetResourceType( TSBDNSResourceType Value)
    {
        if (FType != Value) {
            FType = Value;
            // Ordinal 0 maps to code 0 without calling the converter; other types take their code
            // from ResourceTypeToCode.
            if (Value.fpcOrdinal() != 0) {
                FCode = (short)SBDNSSECUtils.ResourceTypeToCode(Value);
            }
            else {
                FCode = 0;
            }

        }

    }

    // DNS question name
    String FName;
    // DNS record type code
    short FCode;
    // DNS record type
    TSBDNSResourceType FType;

    public TElDNSQuestion()
    {
        super();
    }

    /**
     * initializes typed constants (none in this class)
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
