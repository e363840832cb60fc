package ObnoRix.Base;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Wire-format helpers of the DNS classes: bounds checks, domain names (with RFC 1035 compression
 * on reading), character strings and addresses, label arithmetic and canonical name ordering
 * (RFC 4034 6.1), and the mappings between the DNS enums and their wire codes.
 */
public final class SBDNSSECUtils {
  // wire codes by TSBDNSResourceType ordinal
  static final short[] ResourceCodes = {
    0, 1, 2, 5, 6, 11, 12, 13, 14, 15, 16, 28, 33, 41, 43, 46, 47, 48, 50, 51
  };

  // wire opcodes by TSBDNSOperationCode ordinal (ordinal 0 has no code)
  static final byte[] OperationCodes = {-1, 0, 1, 2, 4, 5};

  // wire response codes by TSBDNSResponseCode ordinal (ordinal 0 has no code)
  static final short[] ResponseCodes = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 16};

  static final int ERROR_DNS_BUFFER_BOUNDS = 42802;
  static final int ERROR_DNS_INVALID_NAME = 42803;
  static final int ERROR_DNS_INVALID_VALUE = 42804;

  /**
   * Throws EElDNSSECError 42802 when Offset (unsigned 16 bits) lies outside Buffer.
   */
  public static final void CheckBufferBounds(byte[] Buffer, short Offset) {
    int Len = Buffer == null ? 0 : Buffer.length;
    if ((Offset & 0xffff) >= Len)
      throw new EElDNSSECError(SBStrUtils.Format("Unexpected end of DNS data at offset %d (size %d)", new Object[] {Integer.valueOf(Offset & 0xffff), Integer.valueOf(Len)}), ERROR_DNS_BUFFER_BOUNDS);
  }

  /**
   * Reads a domain name at Offset[0] and moves Offset[0] past it; a compression pointer ends the
   * name there (2 bytes) and its target is read in place. The name comes back without the
   * trailing dot, the root as "".
   */
  public static final String ReadDomainName(byte[] Buffer, short[] Offset) {
    StringBuilder Name = new StringBuilder();
    int Pos = Offset[0] & 0xffff;
    int End = -1;
    int Jumps = 0;
    while (true) {
      CheckBufferBounds(Buffer, (short) Pos);
      int Len = Buffer[Pos] & 0xff;
      if (Len == 0) {
        Pos++;
        break;
      }
      if ((Len & 0xc0) == 0xc0) {
        CheckBufferBounds(Buffer, (short) (Pos + 1));
        if (End < 0)
          End = Pos + 2;
        // a pointer chain longer than the buffer can only be a loop
        if (++Jumps > Buffer.length)
          throw new EElDNSSECError("Invalid DNS name compression pointer", ERROR_DNS_INVALID_NAME);
        Pos = ((Len & 0x3f) << 8) | (Buffer[Pos + 1] & 0xff);
        continue;
      }
      if ((Len & 0xc0) != 0)
        throw new EElDNSSECError(SBStrUtils.Format("Invalid DNS label length: %d", new Object[] {Integer.valueOf(Len)}), ERROR_DNS_INVALID_NAME);
      CheckBufferBounds(Buffer, (short) (Pos + Len));
      if (Name.length() > 0)
        Name.append('.');
      Name.append(SBUtils.StringOfBytes(Buffer, Pos + 1, Len));
      Pos += Len + 1;
    }
    Offset[0] = (short) ((End < 0 ? Pos : End) & 0xffff);
    return Name.toString();
  }

  /**
   * Writes Name as length-prefixed labels and a terminating zero at Index[0], growing Buffer[0]
   * when it is too short, and moves Index[0] past it. A trailing dot adds no empty label.
   */
  public static final void WriteDomainName(String Name, byte[][] Buffer, int[] Index) {
    String[] Labels = SplitLabels(Name);
    for (String Label : Labels) {
      byte[] Bytes = SBUtils.BytesOfString(Label);
      int Len = Bytes == null ? 0 : Bytes.length;
      if (Len == 0 || Len > 63)
        throw new EElDNSSECError(SBStrUtils.Format("Invalid DNS name: %s", new Object[] {Name}), ERROR_DNS_INVALID_NAME);
      EnsureSize(Buffer, Index[0] + Len + 1);
      Buffer[0][Index[0]] = (byte) Len;
      System.arraycopy(Bytes, 0, Buffer[0], Index[0] + 1, Len);
      Index[0] += Len + 1;
    }
    EnsureSize(Buffer, Index[0] + 1);
    Buffer[0][Index[0]] = 0;
    Index[0]++;
  }

  /**
   * Writes a character string: one length byte, then at most 255 bytes of the text.
   */
  public static final void WriteString(String S, byte[][] Buffer, int[] Index) {
    byte[] Bytes = SBUtils.BytesOfString(S == null ? "" : S);
    int Len = Math.min(Bytes == null ? 0 : Bytes.length, 255);
    EnsureSize(Buffer, Index[0] + Len + 1);
    Buffer[0][Index[0]] = (byte) Len;
    if (Len > 0)
      System.arraycopy(Bytes, 0, Buffer[0], Index[0] + 1, Len);
    Index[0] += Len + 1;
  }

  /**
   * Writes a dotted-decimal IPv4 address as 4 bytes.
   */
  public static final void WriteIPv4Address(String Address, byte[][] Buffer, int[] Index) {
    String[] Parts = (Address == null ? "" : Address.trim()).split("\\.", -1);
    if (Parts.length != 4)
      throw InvalidAddress(Address);
    EnsureSize(Buffer, Index[0] + 4);
    for (int I = 0; I < 4; I++) {
      int Value;
      try {
        Value = Integer.parseInt(Parts[I]);
      } catch (NumberFormatException E) {
        throw InvalidAddress(Address);
      }
      if (Value < 0 || Value > 255)
        throw InvalidAddress(Address);
      Buffer[0][Index[0] + I] = (byte) Value;
    }
    Index[0] += 4;
  }

  /**
   * Writes a textual IPv6 address (any form the JDK accepts, "::" included) as 16 bytes.
   */
  public static final void WriteIPv6Address(String Address, byte[][] Buffer, int[] Index) {
    byte[] Bytes;
    String Text = Address == null ? "" : Address.trim();
    // only literals are handed on, so no name lookup can start here
    if (Text.indexOf(':') < 0)
      throw InvalidAddress(Address);
    try {
      InetAddress Addr = InetAddress.getByName(Text);
      Bytes = Addr.getAddress();
      if (Bytes.length == 4) {
        byte[] Mapped = new byte[16];
        Mapped[10] = (byte) 0xff;
        Mapped[11] = (byte) 0xff;
        System.arraycopy(Bytes, 0, Mapped, 12, 4);
        Bytes = Mapped;
      } else if (!(Addr instanceof Inet6Address))
        throw InvalidAddress(Address);
    } catch (java.net.UnknownHostException E) {
      throw InvalidAddress(Address);
    }
    EnsureSize(Buffer, Index[0] + 16);
    System.arraycopy(Bytes, 0, Buffer[0], Index[0], 16);
    Index[0] += 16;
  }

  /**
   * Eight colon-separated groups of hexadecimal digits, for a 16-byte address.
   */
  public static final String IPv6ToString(byte[] Address) {
    StringBuilder Result = new StringBuilder();
    for (int I = 0; I < 8; I++) {
      if (I > 0)
        Result.append(':');
      Result.append(Integer.toHexString(((Address[I * 2] & 0xff) << 8) | (Address[I * 2 + 1] & 0xff)));
    }
    return Result.toString();
  }

  /**
   * The number of labels of Name; the root ("" or ".") has none.
   */
  public static final int LabelCount(String Name) {
    return SplitLabels(Name).length;
  }

  /**
   * The last Count labels of Name, joined by dots: ("a.b.example", 2) gives "b.example".
   */
  public static final String ExtractLabels(String Name, int Count) {
    String[] Labels = SplitLabels(Name);
    if (Count >= Labels.length)
      return String.join(".", Labels);
    if (Count <= 0)
      return "";
    StringBuilder Result = new StringBuilder();
    for (int I = Labels.length - Count; I < Labels.length; I++) {
      if (Result.length() > 0)
        Result.append('.');
      Result.append(Labels[I]);
    }
    return Result.toString();
  }

  /**
   * Canonical DNS order: labels compared from the rightmost, case-insensitively and as unsigned
   * bytes, a name that runs out of labels first sorting first. Negative, 0 or positive.
   */
  public static final int CompareDomainNames(String Name1, String Name2) {
    String[] Labels1 = SplitLabels(Name1);
    String[] Labels2 = SplitLabels(Name2);
    int I1 = Labels1.length - 1;
    int I2 = Labels2.length - 1;
    while (I1 >= 0 && I2 >= 0) {
      byte[] B1 = SBUtils.BytesOfString(SBStrUtils.LowerCase(Labels1[I1]));
      byte[] B2 = SBUtils.BytesOfString(SBStrUtils.LowerCase(Labels2[I2]));
      int Len = Math.min(B1.length, B2.length);
      for (int I = 0; I < Len; I++) {
        int Diff = (B1[I] & 0xff) - (B2[I] & 0xff);
        if (Diff != 0)
          return Diff;
      }
      if (B1.length != B2.length)
        return B1.length - B2.length;
      I1--;
      I2--;
    }
    return (I1 + 1) - (I2 + 1);
  }

  /**
   * True when Name is Parent itself or lies below it, compared case-insensitively by whole labels.
   */
  public static final boolean IsSubdomain(String Name, String Parent) {
    String[] Labels = SplitLabels(Name);
    String[] ParentLabels = SplitLabels(Parent);
    if (ParentLabels.length > Labels.length)
      return false;
    for (int I = 1; I <= ParentLabels.length; I++) {
      if (!SBStrUtils.SameText(Labels[Labels.length - I], ParentLabels[ParentLabels.length - I]))
        return false;
    }
    return true;
  }

  public static final int ResourceTypeToCode(TSBDNSResourceType ResourceType) {
    return ResourceCodes[ResourceType.fpcOrdinal()] & 0xffff;
  }

  /**
   * Codes without a type of their own give dnsUnknownResource.
   */
  public static final TSBDNSResourceType ResourceCodeToType(short Code) {
    int Value = Code & 0xffff;
    for (int I = 1; I < ResourceCodes.length; I++) {
      if ((ResourceCodes[I] & 0xffff) == Value)
        return TSBDNSResourceType.values()[I];
    }
    return TSBDNSResourceType.dnsUnknownResource;
  }

  public static final TSBDNSOperationCode OpCodeToOperationCode(byte OpCode) {
    for (int I = 1; I < OperationCodes.length; I++) {
      if (OperationCodes[I] == (OpCode & 0xff))
        return TSBDNSOperationCode.values()[I];
    }
    return TSBDNSOperationCode.dnsUnknownOperation;
  }

  /**
   * dnsUnknownOperation has no wire code and raises EElDNSSECError 42804.
   */
  public static final byte OperationCodeToOpCode(TSBDNSOperationCode Operation) {
    byte Code = OperationCodes[Operation.fpcOrdinal()];
    if (Code < 0)
      throw new EElDNSSECError("Unknown DNS operation has no code", ERROR_DNS_INVALID_VALUE);
    return Code;
  }

  /**
   * Extended allows the codes above 15 that only the OPT record carries; without it they give
   * dnsUnknownResponse, as do codes with no name.
   */
  public static final TSBDNSResponseCode RCodeToResponseCode(short RCode, boolean Extended) {
    int Value = RCode & 0xffff;
    if (!Extended && Value > 15)
      return TSBDNSResponseCode.dnsUnknownResponse;
    for (int I = 1; I < ResponseCodes.length; I++) {
      if (ResponseCodes[I] == Value)
        return TSBDNSResponseCode.values()[I];
    }
    return TSBDNSResponseCode.dnsUnknownResponse;
  }

  /**
   * dnsUnknownResponse has no wire code and raises EElDNSSECError 42804.
   */
  public static final short ResponseCodeToRCode(TSBDNSResponseCode ResponseCode) {
    short Code = ResponseCodes[ResponseCode.fpcOrdinal()];
    if (Code < 0)
      throw new EElDNSSECError("Unknown DNS response has no code", ERROR_DNS_INVALID_VALUE);
    return Code;
  }

  static String[] SplitLabels(String Name) {
    if (Name == null)
      return new String[0];
    String Text = Name;
    if (Text.endsWith("."))
      Text = Text.substring(0, Text.length() - 1);
    if (Text.length() == 0)
      return new String[0];
    return Text.split("\\.", -1);
  }

  static void EnsureSize(byte[][] Buffer, int Size) {
    int Len = Buffer[0] == null ? 0 : Buffer[0].length;
    if (Len < Size) {
      byte[] Grown = new byte[Size];
      if (Len > 0)
        System.arraycopy(Buffer[0], 0, Grown, 0, Len);
      Buffer[0] = Grown;
    }
  }

  static EElDNSSECError InvalidAddress(String Address) {
    return new EElDNSSECError(SBStrUtils.Format("Invalid IP address: %s", new Object[] {Address}), ERROR_DNS_INVALID_VALUE);
  }
}
