package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Reports a finished host name lookup: its records, the lookup result code and the DNSSEC status.
 */
public class TSBDNSResolveEvent extends FpcBaseProcVarType {
  public TSBDNSResolveEvent() {
    super();
  }

  public TSBDNSResolveEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSResolveEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte SecurityStatus) {
    invokeObjectFunc(new Object[] {Sender, HostName, Response, Integer.valueOf(ResolveResult), Byte.valueOf(SecurityStatus)});
  }
}
