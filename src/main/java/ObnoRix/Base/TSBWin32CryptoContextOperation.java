package ObnoRix.Base;

/**
 * The operation a Win32 crypto context was made for. The detached sign and verify operations
 * (ordinals 5 and 6) take their input through a hash context unless it is already a hash.
 */
public enum TSBWin32CryptoContextOperation {
  ccoUndefined,
  ccoEncrypt,
  ccoDecrypt,
  ccoSign,
  ccoVerify,
  ccoSignDetached,
  ccoVerifyDetached,
  ccoHash;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
