package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * One name="value" item of a Digest challenge, as parsed by TElSASLDigestMD5Client.
 */
public class ParamRecord extends FpcBaseRecordType {
  public String Name = "";
  public String Value = "";

  public ParamRecord() {
  }
}
