/*
 * Wraps a handler bound through the base class. invoke hands Sender and each received response to
 * invokeObjectFunc and ignores the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Shows each response TElDNSResolver receives.
 */
public class TSBDNSResolverResponseEvent extends FpcBaseProcVarType {
  public TSBDNSResolverResponseEvent() {
    super();
  }

  public TSBDNSResolverResponseEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSResolverResponseEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  /**
   * The handler receives the response reference itself, not a copy.
   */
  public final void invoke(TObject Sender, TElDNSMessage Response) {
    invokeObjectFunc(new Object[] {Sender, Response});
  }
}
