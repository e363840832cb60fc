/*
 * Wraps an ArrayList of VFS entry records, offering their count and indexed lookup; the
 * constructor creates the list empty.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElVFSEntryInformationList extends TObject {
  protected ArrayList FList;

  static {
    fpc_init_typed_consts_helper();
  }

  @SuppressWarnings("unused")
public final int GetCount() {
    int result;
    result = FList.GetCount();
    return result;
  }

  @SuppressWarnings("unused")
public final TElVFSEntryInformation GetItem(int index) {
    TElVFSEntryInformation result;
    // The stored element is cast, so an object of another type in FList would raise
    // ClassCastException here.
    result = (TElVFSEntryInformation) FList.GetElementByIndex(index);
    return result;
  }

  public TElVFSEntryInformationList() {
    FList = new ArrayList();
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
