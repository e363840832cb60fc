package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * SOCKS server side: returns true when the client may connect to the requested address and port.
 */
public class TSBSocksConnectEvent extends FpcBaseProcVarType {
  public TSBSocksConnectEvent() {
    super();
  }

  public TSBSocksConnectEvent(TMethod meth) {
    super(meth);
  }

  public TSBSocksConnectEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final boolean invoke(TObject Sender, String DestHost, int DestPort) {
    return ((Boolean) invokeObjectFunc(new Object[] {Sender, DestHost, Integer.valueOf(DestPort)})).booleanValue();
  }
}
