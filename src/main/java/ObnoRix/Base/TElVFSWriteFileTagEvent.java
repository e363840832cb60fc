package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Stores a named tag on a file for TElDiskFileSystemAdapter; returns 0 or an error code.
 */
public class TElVFSWriteFileTagEvent extends FpcBaseProcVarType {
  public TElVFSWriteFileTagEvent() {
    super();
  }

  public TElVFSWriteFileTagEvent(TMethod meth) {
    super(meth);
  }

  public TElVFSWriteFileTagEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final int invoke(TObject Sender, String Path, String TagName, String TagValue) {
    return ((Integer) invokeObjectFunc(new Object[] {Sender, Path, TagName, TagValue})).intValue();
  }
}
