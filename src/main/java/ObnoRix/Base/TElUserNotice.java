/*
 * Holds a user notice made of an organization name, a list of integer notice numbers and an
 * explicit text. The number list lives in a dynamic array whose length is its count. Indexed reads
 * and writes check the index against that length and raise EElCertificateError past the end.
 * Organization and explicit text each have two getter/setter pairs that reach the same field.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElUserNotice extends TObject {
  protected String FOrganization;
  protected int[] FNoticeNumbers;
  protected String FExplicitText;

  static {
    fpc_init_typed_consts_helper();
  }

  @SuppressWarnings("unused")
public final int GetNoticeNumbersCount() {
    int result;
    int[] tmpVar;
    tmpVar = FNoticeNumbers;
    // A null array counts as zero numbers.
    result = tmpVar != null ? tmpVar.length : 0;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetNoticeNumbersCount(int Value) {
    // The length is set by the runtime's dynamic-array resize, with a fresh int[Value] as
    // template. A negative Value already fails in new int[Value] with NegativeArraySizeException.
    FNoticeNumbers = (int[]) system.fpc_setlength_dynarr_generic(FNoticeNumbers, new int[Value], false, true);
  }

  @SuppressWarnings("unused")
public final int GetNoticeNumbers(int Index) {
    int result;
    try {
      int[] tmpVar;
      tmpVar = FNoticeNumbers;
      // Only the upper bound is checked. With three numbers, Index 3 gives EElCertificateError,
      // while a negative Index reaches the array access and fails with Java's own index exception.
      if ((tmpVar != null ? tmpVar.length : 0) > Index) result = FNoticeNumbers[Index];
      else throw new EElCertificateError("List index out of bounds");
      return result;
    } catch (Throwable e) {
      // rethrow hands the caught throwable on unchanged, so EElCertificateError and any runtime
      // exception reach the caller unwrapped.
      throw rethrow(e);
    }
  }

  @SuppressWarnings("unused")
public final void SetNoticeNumbers(int Index, int Value) {
    try {
      int[] tmpVar;
      tmpVar = FNoticeNumbers;
      if ((tmpVar != null ? tmpVar.length : 0) > Index) FNoticeNumbers[Index] = Value;
      else throw new EElCertificateError("List index out of bounds");
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public final String TElUserNotice$Organization$public$getter$366() {
    String result = "";
    result = FOrganization;
    return result;
  }

  public final void TElUserNotice$Organization$public$setter$367(String __fpc_newval__) {
    FOrganization = __fpc_newval__;
  }

  public final String TElUserNotice$ExplicitText$public$getter$374() {
    String result = "";
    result = FExplicitText;
    return result;
  }

  public final void TElUserNotice$ExplicitText$public$setter$375(String __fpc_newval__) {
    FExplicitText = __fpc_newval__;
  }

  public final String GetOrganization() {
    String result = "";
    result = FOrganization;
    return result;
  }

  public final void SetOrganization(String Value) {
    FOrganization = Value;
  }

  public final String GetExplicitText() {
    String result = "";
    result = FExplicitText;
    return result;
  }

  public final void SetExplicitText(String Value) {
    FExplicitText = Value;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * The unchecked generic cast lets any throwable, checked or not, leave without a throws clause.
   * The RuntimeException return type only lets callers write "throw rethrow(e)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
