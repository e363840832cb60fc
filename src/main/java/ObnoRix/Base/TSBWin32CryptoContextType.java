package ObnoRix.Base;

/**
 * What a Win32 crypto context computes, set by TElWin32CryptoContext.Init from its algorithm.
 */
public enum TSBWin32CryptoContextType {
  cctUndefined,
  cctSymCrypto,
  cctPKICrypto,
  cctHash;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
