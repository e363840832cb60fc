package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * SOCKS server side: returns true when the user name and password the client sent are accepted.
 */
public class TSBSocksAuthPasswordEvent extends FpcBaseProcVarType {
  public TSBSocksAuthPasswordEvent() {
    super();
  }

  public TSBSocksAuthPasswordEvent(TMethod meth) {
    super(meth);
  }

  public TSBSocksAuthPasswordEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final boolean invoke(TObject Sender, String Username, String Password) {
    return ((Boolean) invokeObjectFunc(new Object[] {Sender, Username, Password})).booleanValue();
  }
}
