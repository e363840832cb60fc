/*
 * Wraps a handler bound through the base class. invoke hands Sender and the outgoing request to
 * invokeObjectFunc and ignores its result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Called by TElDNSClient just before a request goes out.
 */
public class TSBDNSClientSendingEvent extends FpcBaseProcVarType {
  public TSBDNSClientSendingEvent() {
    super();
  }

  public TSBDNSClientSendingEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSClientSendingEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  /**
   * The handler receives the same request reference, not a copy of it.
   */
  public final void invoke(TObject Sender, TElDNSMessage Request) {
    invokeObjectFunc(new Object[] {Sender, Request});
  }
}
