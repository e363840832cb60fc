package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Receives one registered charset: its category, description, comma-separated aliases, class and
 * the procedure that makes an instance of it.
 */
public class TCharsetLibraryRegProc extends FpcBaseProcVarType {
  public TCharsetLibraryRegProc() {
    super();
  }

  public TCharsetLibraryRegProc(TMethod meth) {
    super(meth);
  }

  public TCharsetLibraryRegProc(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final void invoke(String Category, String Description, String Aliases, Class<? extends TPlCharset> Handle, TCharsetCreateProc CreateProc) {
    invokeObjectFunc(new Object[] {Category, Description, Aliases, Handle, CreateProc});
  }
}
