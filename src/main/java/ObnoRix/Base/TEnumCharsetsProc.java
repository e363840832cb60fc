/*
 * Wraps a callback target so charset enumeration can call it with category, description, name,
 * aliases and user data and get a boolean back; constructors choose an empty, TMethod or
 * named-method target.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Called by SBChSConv.EnumCharsets for each known charset; returning true stops the enumeration.
 */
public class TEnumCharsetsProc extends FpcBaseProcVarType {
  public TEnumCharsetsProc() {
    super();
  }

  public TEnumCharsetsProc(TMethod meth) {
    super(meth);
  }

  public TEnumCharsetsProc(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public final boolean invoke(String Category, String Description, String Name, String Aliases, Object UserData) {
    // The untyped result is cast to Boolean, so a target returning null or a non-Boolean throws
    // here.
    return ((Boolean) invokeObjectFunc(new Object[] {Category, Description, Name, Aliases, UserData})).booleanValue();
  }
}
