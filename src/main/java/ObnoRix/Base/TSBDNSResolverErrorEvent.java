/*
 * Wraps a handler bound through the base class. invoke boxes the error code and message with
 * Sender and discards the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Reports an error met by TElDNSResolver while it queries a server.
 */
public class TSBDNSResolverErrorEvent extends FpcBaseProcVarType {
  public TSBDNSResolverErrorEvent() {
    super();
  }

  public TSBDNSResolverErrorEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSResolverErrorEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(TObject Sender, int ErrorCode, String ErrorMessage) {
    // Integer.valueOf boxes ErrorCode explicitly, which is the same as autoboxing it.
    invokeObjectFunc(new Object[] {Sender, Integer.valueOf(ErrorCode), ErrorMessage});
  }
}
