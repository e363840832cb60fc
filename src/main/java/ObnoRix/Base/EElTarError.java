package ObnoRix.Base;

/**
 * Raised by TElTarReader and TElTarWriter on a short read or write, a bad index or corrupted
 * archive data.
 */
public class EElTarError extends EObnoRixError {
  public EElTarError(String Message) {
    super(Message);
  }
}
