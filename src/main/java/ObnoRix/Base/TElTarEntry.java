package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * One archive member as TElTarReader indexes it: its headers, its size and the stream offset of
 * its data (0 or -1 for the end of the archive or a short read).
 */
public class TElTarEntry extends FpcBaseRecordType {
  public TElBaseTarHeader Base = new TElBaseTarHeader();
  public TElUStarTarHeader UStar = new TElUStarTarHeader();
  public boolean HasUStar;
  public long FileSize;
  public long FilePos;

  public TElTarEntry() {
  }

  public void fpcDeepCopy(TElTarEntry Dest) {
    Base.fpcDeepCopy(Dest.Base);
    UStar.fpcDeepCopy(Dest.UStar);
    Dest.HasUStar = HasUStar;
    Dest.FileSize = FileSize;
    Dest.FilePos = FilePos;
  }

  @Override
  public Object clone() {
    TElTarEntry Copy = new TElTarEntry();
    fpcDeepCopy(Copy);
    return Copy;
  }
}
