package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A tar member's header decoded for the caller: name, size, modification time, type flag and link
 * target.
 */
public class TElFileTarHeader extends FpcBaseRecordType {
  public String Name = "";
  public long Size;
  public Date MTime;
  public byte Link;
  public String LinkName = "";

  public TElFileTarHeader() {
  }

  public void fpcDeepCopy(TElFileTarHeader Dest) {
    Dest.Name = Name;
    Dest.Size = Size;
    Dest.MTime = MTime == null ? null : (Date) MTime.clone();
    Dest.Link = Link;
    Dest.LinkName = LinkName;
  }

  @Override
  public Object clone() {
    TElFileTarHeader Copy = new TElFileTarHeader();
    fpcDeepCopy(Copy);
    return Copy;
  }
}
