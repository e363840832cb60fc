package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Called by TElDNSClient when a wait for the answer times out; setting Retry[0] waits once more.
 */
public class TSBDNSClientTimeoutEvent extends FpcBaseProcVarType {
  public TSBDNSClientTimeoutEvent() {
    super();
  }

  public TSBDNSClientTimeoutEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSClientTimeoutEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(TObject Sender, boolean[] Retry) {
    invokeObjectFunc(new Object[] {Sender, Retry});
  }
}
