package ObnoRix.Base;

/**
 * Raised by TPlConverter on a character it may not replace: one the source charset cannot decode
 * (Destination false) or one the destination charset cannot encode (Destination true).
 */
public class EPlConvError extends EObnoRixError {
  public final boolean Destination;
  public final IPlCharset Charset;

  public EPlConvError(boolean Destination, IPlCharset Charset, String Message) {
    super(Message);
    this.Destination = Destination;
    this.Charset = Charset;
  }
}
