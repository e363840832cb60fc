package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Reads a named tag of a file into TagValue for TElDiskFileSystemAdapter; returns 0 or an error
 * code.
 */
public class TElVFSReadFileTagEvent extends FpcBaseProcVarType {
  public TElVFSReadFileTagEvent() {
    super();
  }

  public TElVFSReadFileTagEvent(TMethod meth) {
    super(meth);
  }

  public TElVFSReadFileTagEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final int invoke(TObject Sender, String Path, String TagName, TSBString TagValue) {
    return ((Integer) invokeObjectFunc(new Object[] {Sender, Path, TagName, TagValue})).intValue();
  }
}
