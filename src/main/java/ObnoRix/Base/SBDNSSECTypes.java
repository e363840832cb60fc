package ObnoRix.Base;

/**
 * Shared pieces of the DNSSEC record classes: the bit masks of the NSEC/NSEC3 type bitmaps
 * (bit 0 is the most significant bit of a byte) and the helpers of signature verification.
 */
public final class SBDNSSECTypes {
  public static final byte[] Bits = {
    (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
  };

  public static final byte[] NotBits = {
    0x7f, (byte) 0xbf, (byte) 0xdf, (byte) 0xef, (byte) 0xf7, (byte) 0xfb, (byte) 0xfd, (byte) 0xfe
  };

  /**
   * The whole content of Stream, read from its start; the position is left at the end.
   */
  public static final byte[] StreamToBuffer(TElStream Stream) {
    int Size = (int) Stream.GetLength();
    byte[] Result = new byte[Size];
    Stream.SetPosition(0);
    int Done = 0;
    while (Done < Size) {
      int Read = Stream.Read(Result, Done, Size - Done);
      if (Read <= 0)
        break;
      Done += Read;
    }
    if (Done < Size) {
      byte[] Shorter = new byte[Done];
      System.arraycopy(Result, 0, Shorter, 0, Done);
      Result = Shorter;
    }
    return Result;
  }

  /**
   * A signature check's outcome as a DNSSEC code: 0 valid, 42776 a signature that does not match,
   * 42774 no key, 42777 any other failure.
   */
  public static final int VerificationResults(TSBPublicKeyVerificationResult Result) {
    switch (Result.fpcOrdinal()) {
      case 0:
        return 0;
      case 1:
        return 42776;
      case 2:
        return 42774;
      default:
        return 42777;
    }
  }
}
