package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The 88 bytes of a ustar header that follow the base header: magic and version, owner and group
 * names, device numbers.
 */
public class TElUStarTarHeader extends FpcBaseRecordType {
  public byte[] Magic = new byte[8];
  public byte[] UName = new byte[32];
  public byte[] GName = new byte[32];
  public byte[] DevMajor = new byte[8];
  public byte[] DevMinor = new byte[8];

  public TElUStarTarHeader() {
  }

  public void fpcDeepCopy(TElUStarTarHeader Dest) {
    Dest.Magic = Magic.clone();
    Dest.UName = UName.clone();
    Dest.GName = GName.clone();
    Dest.DevMajor = DevMajor.clone();
    Dest.DevMinor = DevMinor.clone();
  }

  @Override
  public Object clone() {
    TElUStarTarHeader Copy = new TElUStarTarHeader();
    fpcDeepCopy(Copy);
    return Copy;
  }
}
