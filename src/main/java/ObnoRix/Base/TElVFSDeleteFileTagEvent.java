package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Removes a named tag from a file for TElDiskFileSystemAdapter; returns 0 or an error code.
 */
public class TElVFSDeleteFileTagEvent extends FpcBaseProcVarType {
  public TElVFSDeleteFileTagEvent() {
    super();
  }

  public TElVFSDeleteFileTagEvent(TMethod meth) {
    super(meth);
  }

  public TElVFSDeleteFileTagEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final int invoke(TObject Sender, String Path, String TagName) {
    return ((Integer) invokeObjectFunc(new Object[] {Sender, Path, TagName})).intValue();
  }
}
