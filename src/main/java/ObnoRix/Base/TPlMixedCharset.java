package ObnoRix.Base;

/**
 * A charset made of several sub-charsets (FCharsets, FCount of them) sharing its buffer; the
 * subclass names their classes and byte shifts and decides which one handles a character.
 */
public class TPlMixedCharset extends TPlCharset {
  protected int FCount;
  protected TPlCharset[] FCharsets = new TPlCharset[0];

  protected Class GetCharsetClass(int Index) {
    SBChSConvBase.AbstractError(getClass().getName(), "GetCharsetClass");
    return null;
  }

  protected int GetCharsetsCount() {
    return 0;
  }

  /**
   * The byte offset a sub-charset adds to its codes; none by default.
   */
  protected int GetCharsetShift(int Index) {
    return 0;
  }

  public TPlMixedCharset() {
    super();
    CreateCharsets();
  }

  public TPlMixedCharset(int Shift) {
    super(Shift);
    CreateCharsets();
  }

  public TPlMixedCharset(boolean NoInit) {
    super(NoInit);
  }

  @SuppressWarnings("unchecked")
  final void CreateCharsets() {
    FCount = GetCharsetsCount();
    FCharsets = new TPlCharset[FCount];
    for (int I = 0; I < FCount; I++)
      FCharsets[I] = TPlCharset.Create((Class<? extends TPlCharset>) GetCharsetClass(I), GetCharsetShift(I));
  }

  @Override
  public void SetBuffer(IPlConvBuffer Value) {
    super.SetBuffer(Value);
    for (int I = 0; I < FCount; I++)
      FCharsets[I].SetBuffer(Value);
  }

  @Override
  public void Reset() {
    super.Reset();
    for (int I = 0; I < FCount; I++)
      FCharsets[I].Reset();
  }

  @Override
  public boolean CanConvert(int Char) {
    for (int I = 0; I < FCount; I++) {
      if (FCharsets[I].CanConvert(Char))
        return true;
    }
    return false;
  }
}
