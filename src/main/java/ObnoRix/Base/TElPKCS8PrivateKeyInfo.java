/*
 * Holds the three parts of a PKCS#8 private key (algorithm OID, algorithm parameters and private
 * key octets) and converts them to and from DER. LoadFromBuffer parses a SEQUENCE of version
 * INTEGER, AlgorithmIdentifier and OCTET STRING into the fields and returns 0 or an error code.
 * SaveToBuffer builds the same tree from the fields. LoadFromStream reads bytes and hands them to
 * LoadFromBuffer. SaveToStream calls SaveToBuffer twice, the first time only to learn the size.
 * The property accessors store and return the field arrays by reference.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS8PrivateKeyInfo extends TObject
{
  protected byte[] FPrivateKeyAlgorithm;
  protected byte[] FPrivateKeyAlgorithmParams;
  protected byte[] FPrivateKey;

  /**
   * Resets every field to an empty array; LoadFromBuffer calls this first so no values from an
   * earlier load survive a new one.
   */
  protected final void Clear()
  {
    FPrivateKeyAlgorithm = new byte[0];
    FPrivateKeyAlgorithmParams = new byte[0];
    FPrivateKey = new byte[0];
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * Returns 0 on success. It returns 8961 when the bytes are not valid ASN.1, 8962 for a wrong
   * element count or tag, and 8965 when the version is not a single zero byte. Otherwise it
   * returns whatever error code ProcessAlgorithmIdentifier gives.
   */
  public final int LoadFromBuffer(byte[] Buffer, int StartIndex, int Count)
  {
    int result = 0;
    TElASN1ConstrainedTag Tag = null;
    SBUtils.CheckLicenseKey();
    Clear();
    Tag = new TElASN1ConstrainedTag();
    try {
      if (!Tag.LoadFromBuffer(Buffer, StartIndex, Count)) {
        result = 8961;
      }
      else if ((Tag.SBASN1Tree$$157GetCount$public() == 1) && (Tag.GetField(0).SBASN1Tree$$32GetConstrained$public()) && ((Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48)) {
        TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag)Tag.GetField(0);
        // Three or four elements are accepted; only the first three are read, so a fourth element
        // is parsed but ignored.
        if ((ContentTag.SBASN1Tree$$157GetCount$public() >= 3) && (ContentTag.SBASN1Tree$$157GetCount$public() <= 4)) {
          // The version must be a primitive INTEGER (tag 2).
          if ((ContentTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) || ((ContentTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2)) {
            result = 8962;
          }
          else if ((((TElASN1SimpleTag) ((TObject) ContentTag.GetField(0))).SBASN1Tree$$101GetContent$public() == null ? 0 : ((TElASN1SimpleTag) ((TObject) ContentTag.GetField(0))).SBASN1Tree$$101GetContent$public().length) != 1 || ((((TElASN1SimpleTag) ((TObject) ContentTag.GetField(0))).SBASN1Tree$$101GetContent$public()[0] & 0xff) != 0)) {
            result = 8965;
          }
          else {
            byte[][] algorithmRef0 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(algorithmRef0, 0);
            byte[][] algorithmOut0 = null;
            algorithmOut0 = algorithmRef0;
            algorithmOut0[0] = FPrivateKeyAlgorithm;
            
            byte[][] algorithmRef1 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(algorithmRef1, 0);
            byte[][] algorithmOut1 = null;
            algorithmOut1 = algorithmRef1;
            algorithmOut1[0] = FPrivateKeyAlgorithmParams;
            
            result = SBPKCS7.ProcessAlgorithmIdentifier(((TElASN1CustomTag) ContentTag.GetField(1)), algorithmOut0, algorithmOut1, false);
            FPrivateKeyAlgorithm = algorithmOut0[0];
            FPrivateKeyAlgorithmParams = algorithmOut1[0];
            if (result == 0) {
              // The key must be a primitive OCTET STRING (tag 4); its content array is kept as
              // returned, without unwrapping any inner structure.
              if ((ContentTag.GetField(2).SBASN1Tree$$32GetConstrained$public()) || ((ContentTag.GetField(2).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 4)) {
                result = 8962;
              }
              else {
                FPrivateKey = ((TElASN1SimpleTag) ((TObject) ContentTag.GetField(2))).SBASN1Tree$$101GetContent$public();
              }
            }
          }
        }
        else {
          result = 8962;
        }
      }
      else {
        result = 8962;
      }
    }
    finally {
      Tag.Free();
    }
    return result;
  }

  /**
   * Count[0] passes in the capacity of Buffer from StartIndex and passes out the encoded size. If
   * the capacity is too small, nothing is copied, false is returned and Count[0] holds the number
   * of bytes needed.
   */
  public final boolean SaveToBuffer(byte[] Buffer, int StartIndex, int[] Count)
  {
    boolean result = false;
    byte[] Buf = new byte[0];
    int Size = 0;
    TElASN1ConstrainedTag Tag = null;
    TElASN1ConstrainedTag CTag = null;
    TElASN1SimpleTag STag = null;
    SBUtils.CheckLicenseKey();
    Tag = new TElASN1ConstrainedTag();
    try {
      // Builds SEQUENCE { INTEGER version, AlgorithmIdentifier, OCTET STRING key }, the same
      // layout LoadFromBuffer accepts.
      Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
      STag = ((TElASN1SimpleTag) ((TObject) Tag.GetField(Tag.AddField(false))));
      STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
      // The version content is the single zero byte that LoadFromBuffer requires.
      STag.SBASN1Tree$$102SetContent$public(SBUtils.BufferTypeOfString("\0"));
      CTag = ((TElASN1ConstrainedTag) ((TObject) Tag.GetField(Tag.AddField(true))));
      SBPKCS7.SaveAlgorithmIdentifier(CTag, FPrivateKeyAlgorithm, FPrivateKeyAlgorithmParams, (byte) 0, true);
      STag = ((TElASN1SimpleTag) ((TObject) Tag.GetField(Tag.AddField(false))));
      STag.TElASN1CustomTag$TagId$public$setter$21((byte) 4);
      STag.SBASN1Tree$$102SetContent$public(FPrivateKey);
      byte[][] bufHolder0 = new byte[1][];
      org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufHolder0, 0);
      byte[][] bufRef0 = null;
      bufRef0 = bufHolder0;
      bufRef0[0] = Buf;
      int[] sizeHolder0 = new int[1];
      sizeHolder0[0] = Size;
      // This first encode, into an empty buffer, is used only to obtain the encoded length in
      // Size.
      Tag.SaveToBuffer(bufRef0, sizeHolder0);
      Buf = bufRef0[0];
      Size = sizeHolder0[0];
      // Capacity check; on success the tree is encoded again into a buffer of exactly Size bytes,
      // which is then copied to Buffer at StartIndex.
      if (Count[0] >= Size) {
        Buf = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
        
        byte[][] bufHolder1 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufHolder1, 0);
        byte[][] bufRef1 = null;
        bufRef1 = bufHolder1;
        bufRef1[0] = Buf;
        int[] sizeHolder1 = new int[1];
        sizeHolder1[0] = Size;
        Tag.SaveToBuffer(bufRef1, sizeHolder1);
        Buf = bufRef1[0];
        Size = sizeHolder1[0];
        SBUtils.Move(Buf, 0, Buffer, StartIndex, Size);
        result = true;
      }
      else {
        result = false;
      }
      Count[0] = Size;
    }
    finally {
      Tag.Free();
    }
    return result;
  }

  /**
   * Reads Count bytes through StreamToBuffer and parses them; the return codes are the same as
   * LoadFromBuffer's.
   */
  public final int LoadFromStream(InputStream Stream, int Count)
  {
    int result = 0;
    byte[] Buf = new byte[0];
    Buf = SBUtils.StreamToBuffer(Stream, Count);
    result = LoadFromBuffer(Buf, 0, (Buf == null ? 0 : Buf.length));
    return result;
  }

  public final boolean SaveToStream(OutputStream Stream) throws IOException
  {
    boolean result = false;
    byte[] Buf = new byte[0];
    int Size = 0;
    int[] sizeHolder0 = new int[1];
    sizeHolder0[0] = Size;
    // A probe with capacity 0 normally fails but still reports the needed length in sizeHolder0.
    SaveToBuffer(Buf, 0, sizeHolder0);
    Size = sizeHolder0[0];
    Buf = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
    
    int[] sizeHolder1 = new int[1];
    sizeHolder1[0] = Size;
    // Second call with a buffer of the reported size; the stream is written only when this
    // succeeds, and exactly Size bytes are written.
    result = SaveToBuffer(Buf, 0, sizeHolder1);
    Size = sizeHolder1[0];
    if (result) {
      Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, Size);
    }
    return result;
  }

  /**
   * Returns the stored array itself, so changes made by the caller reach this object.
   */
  public final byte[] TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithm$public$getter$12()
  {
    byte[] result = new byte[0];
        result = FPrivateKeyAlgorithm;
    return result;
  }

  public final void TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithm$public$setter$13( byte[] __fpc_newval__)
  {
        FPrivateKeyAlgorithm = __fpc_newval__;
  }

  public final byte[] TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithmParams$public$getter$16()
  {
    byte[] result = new byte[0];
        result = FPrivateKeyAlgorithmParams;
    return result;
  }

  public final void TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithmParams$public$setter$17( byte[] __fpc_newval__)
  {
        FPrivateKeyAlgorithmParams = __fpc_newval__;
  }

  public final byte[] TElPKCS8PrivateKeyInfo$PrivateKey$public$getter$20()
  {
    byte[] result = new byte[0];
        result = FPrivateKey;
    return result;
  }

  public final void TElPKCS8PrivateKeyInfo$PrivateKey$public$setter$21( byte[] __fpc_newval__)
  {
        FPrivateKey = __fpc_newval__;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
