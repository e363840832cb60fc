/*
 * Procedure variable that creates a charset. invoke passes the registered class as the single
 * argument to the wrapped method and casts what it returns to IPlCharset.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Makes a new charset object of the registered class Handle.
 */
public class TCharsetCreateProc extends FpcBaseProcVarType {
  public TCharsetCreateProc() {
    super();
  }

  public TCharsetCreateProc(TMethod meth) {
    super(meth);
  }

  public TCharsetCreateProc(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final IPlCharset invoke(Class<? extends TPlCharset> Handle) {
    return (IPlCharset) invokeObjectFunc(new Object[] {Handle});
  }
}
