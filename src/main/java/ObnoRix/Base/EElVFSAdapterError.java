package ObnoRix.Base;

/**
 * Raised by a file-system adapter on a request it cannot serve.
 */
public class EElVFSAdapterError extends EObnoRixError {
  public EElVFSAdapterError(String Message) {
    super(Message);
  }
}
