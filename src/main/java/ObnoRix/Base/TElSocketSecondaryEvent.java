package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Called by TElSocket.AsyncConnectEx when the secondary socket becomes ready while the main one
 * is still connecting. Dir has bit 1 for readable and bit 4 for writable; setting Cancel[0] stops
 * the connect.
 */
public class TElSocketSecondaryEvent extends FpcBaseProcVarType {
  public TElSocketSecondaryEvent() {
    super();
  }

  public TElSocketSecondaryEvent(TMethod meth) {
    super(meth);
  }

  public TElSocketSecondaryEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(TObject Sender, TElSocket Socket, int Dir, boolean[] Cancel) {
    invokeObjectFunc(new Object[] {Sender, Socket, Integer.valueOf(Dir), Cancel});
  }
}
