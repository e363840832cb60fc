package ObnoRix.Base;

/**
 * Raised by the string converter when the Unicode module has not been initialized.
 */
public class EElUnicodeError extends EObnoRixError {
  public EElUnicodeError(String Message) {
    super(Message);
  }
}
