/*
 * Wraps a handler bound through the base class. invoke boxes the server's name, address and port,
 * the query criteria and the record type, and discards the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Called by TElDNSResolver before it queries a server for Criteria.
 */
public class TSBDNSResolverPrepareEvent extends FpcBaseProcVarType {
  public TSBDNSResolverPrepareEvent() {
    super();
  }

  public TSBDNSResolverPrepareEvent(TMethod meth) {
    super(meth);
  }

  public TSBDNSResolverPrepareEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(TObject Sender, String ServerName, String ServerAddress, short ServerPort, String Criteria, TSBDNSResourceType InfoType) {
    // ServerPort is a signed short, so a port above 32767 arrives negative: 53 stays 53, but 65535
    // arrives as -1. Mask it with 0xFFFF to read it unsigned.
    invokeObjectFunc(new Object[] {Sender, ServerName, ServerAddress, Short.valueOf(ServerPort), Criteria, InfoType});
  }
}
