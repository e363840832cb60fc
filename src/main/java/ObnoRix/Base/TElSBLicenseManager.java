/*
 * Holds a license key, either set directly or read from a file, and passes non-empty new keys on
 * to SBUtils.SetLicenseKey. Each setter acts only when the value differs from the stored one.
 */
package ObnoRix.Base;

import java.io.IOException;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSBLicenseManager extends TObject
{

  String FLicenseKey = "";

  String FLicenseKeyFile = "";

  public final void SetLicenseKey(String Value)
  {
    if (SBUtils.CompareStr(Value, FLicenseKey) != 0)
    {
      // A null or empty key is stored without being passed on, so clearing it does not undo an
      // earlier call.
      if (Value == null ? 0 > 0 : Value.length() > 0)
        SBUtils.SetLicenseKey(Value);

      FLicenseKey = Value;
    }

  }

  public final void SetLicenseKeyFile(String Value) throws IOException
  {
    byte[] KeyData;
    KeyData = new byte [0];
    if (SBUtils.CompareStr(Value, FLicenseKeyFile) != 0)
    {
      // An empty path is recorded without reading a file.
      if (Value == null ? 0 > 0 : Value.length() > 0)
      {
        TElFileStream fStream = new TElFileStream(Value, (short) 22);
        try
        {
          KeyData = (byte[]) system.fpc_setlength_dynarr_generic(KeyData, new byte[(int)fStream.GetLength()], false, true);
          fStream.Read(KeyData, 0, ((KeyData != null) ? KeyData.length : 0));
        }
        finally
        {
          Object[] streamHolder = new Object[1];
          streamHolder[0] = fStream;
          SBUtils.FreeAndNil(streamHolder);
          fStream = (TElFileStream)streamHolder[0];
        }
        // The whole file content becomes the key string, and the usual change check in
        // SetLicenseKey applies to it.
        SetLicenseKey(SBUtils.StringOfBytes(KeyData));
      }
      // If opening or reading the file throws, this line is skipped and the old path stays
      // recorded.
      FLicenseKeyFile = Value;
    }

  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  public final String TElSBLicenseManager$LicenseKey$public$getter$22()
  {
    String result;
    result = "";
    result = FLicenseKey;

    return result;
  }

  public final String TElSBLicenseManager$LicenseKeyFile$public$getter$25()
  {
    String result;
    result = "";
    result = FLicenseKeyFile;

    return result;
  }

  public final String GetLicenseKey()
  {
    String result;
    result = "";
    result = FLicenseKey;

    return result;
  }

  public final String GetLicenseKeyFile()
  {
    String result;
    result = "";
    result = FLicenseKeyFile;

    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {

  }


  static
  {
    fpc_init_typed_consts_helper();
  }

}
