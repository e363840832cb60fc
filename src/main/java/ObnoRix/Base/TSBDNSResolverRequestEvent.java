/*
 * Wraps a handler bound through the base class. invoke hands Sender and each outgoing request to
 * invokeObjectFunc and ignores the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Shows each request TElDNSResolver sends.
 */
public class TSBDNSResolverRequestEvent extends FpcBaseProcVarType {
  public TSBDNSResolverRequestEvent() {
    super();
  }

  public TSBDNSResolverRequestEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSResolverRequestEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  /**
   * The handler receives the request reference itself, not a copy.
   */
  public final void invoke(TObject Sender, TElDNSMessage Request) {
    invokeObjectFunc(new Object[] {Sender, Request});
  }
}
