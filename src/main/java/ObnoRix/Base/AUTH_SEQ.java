package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * State of one HTTP authentication exchange (SBHTTPAuth): the request the credentials are for and
 * the nonces of a Digest round.
 */
public class AUTH_SEQ extends FpcBaseRecordType {
  public boolean UUEncodeData;
  public String cNonce = "";
  public int cNonceCount;
  public String sNonce = "";
  public String RequestURI = "";
  // 0 takes cRequest as the method name; N > 0 picks the N-th HTTP command.
  public int RequestMethod;
  public String cRequest = "";

  public AUTH_SEQ() {
  }
}
