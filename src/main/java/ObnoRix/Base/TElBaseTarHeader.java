/*
 * Keeps the leading fields of a tar header block as fixed-size byte arrays:
 * 100+8+8+8+12+12+8+1+100 = 257 bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The first 257 bytes of a tar header block, field by field as raw bytes (numbers are octal
 * text).
 */
public class TElBaseTarHeader extends FpcBaseRecordType {
  public byte[] Name = new byte[100];
  public byte[] Mode = new byte[8];
  public byte[] UID = new byte[8];
  public byte[] GID = new byte[8];
  public byte[] Size = new byte[12];
  public byte[] MTime = new byte[12];
  public byte[] CheckSum = new byte[8];
  public byte[] Link = new byte[1];
  public byte[] LinkName = new byte[100];

  public TElBaseTarHeader() {
  }

  /**
   * Each array is cloned, so Dest shares no storage with this header and later edits to one do not
   * reach the other.
   */
  public void fpcDeepCopy(TElBaseTarHeader Dest) {
    Dest.Name = Name.clone();
    Dest.Mode = Mode.clone();
    Dest.UID = UID.clone();
    Dest.GID = GID.clone();
    Dest.Size = Size.clone();
    Dest.MTime = MTime.clone();
    Dest.CheckSum = CheckSum.clone();
    Dest.Link = Link.clone();
    Dest.LinkName = LinkName.clone();
  }

  /**
   * Overridden to return a deep copy through fpcDeepCopy instead of the shallow field copy that
   * Object.clone would make.
   */
  @Override
  public Object clone() {
    TElBaseTarHeader Copy = new TElBaseTarHeader();
    fpcDeepCopy(Copy);
    return Copy;
  }
}
