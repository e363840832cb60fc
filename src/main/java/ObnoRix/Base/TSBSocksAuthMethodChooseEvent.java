package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * SOCKS server side: given the authentication methods the client offered (0 none, 1 user name and
 * password), the handler puts its choice in AuthMethod and returns true to refuse the client.
 */
public class TSBSocksAuthMethodChooseEvent extends FpcBaseProcVarType {
  public TSBSocksAuthMethodChooseEvent() {
    super();
  }

  public TSBSocksAuthMethodChooseEvent(TMethod meth) {
    super(meth);
  }

  public TSBSocksAuthMethodChooseEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final boolean invoke(TObject Sender, int[] AuthMethods, TSBInteger AuthMethod) {
    return ((Boolean) invokeObjectFunc(new Object[] {Sender, AuthMethods, AuthMethod})).booleanValue();
  }
}
