package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks for the DNSKEY of Owner with the given key tag and algorithm; the handler puts it in Key[0]
 * and sets ReleaseKey[0] when the caller should free it.
 */
public class TSBDNSKeyNeededEvent extends FpcBaseProcVarType {
  public TSBDNSKeyNeededEvent() {
    super();
  }

  public TSBDNSKeyNeededEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSKeyNeededEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(TObject Sender, String Owner, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey) {
    invokeObjectFunc(new Object[] {Sender, Owner, Short.valueOf(KeyTag), Byte.valueOf(Algorithm), Key, ReleaseKey});
  }
}
