package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The charset registry behind SBChSConv: the TPlCharset classes registered so far, and the
 * library procedures that are told about each of them.
 */
public final class SBChSConvBase {
  static HashTable ConversionTablesHashTable;
  static TGeneratorLock BackGeneratorLock;
  static java.util.ArrayList<Class<? extends TPlCharset>> RegisteredCharsets;
  static java.util.ArrayList<TCharsetLibraryRegProc> CharsetLibraries;

  static {
    Initialize();
  }

  /**
   * Guards the lazy creation of the shared conversion tables.
   */
  static final class TGeneratorLock extends ReentrantLock {
    public void Enter() {
      lock();
    }

    public void Leave() {
      unlock();
    }
  }

  public static synchronized void Initialize() {
    if (RegisteredCharsets == null) {
      BackGeneratorLock = new TGeneratorLock();
      RegisteredCharsets = new java.util.ArrayList<Class<? extends TPlCharset>>();
      CharsetLibraries = new java.util.ArrayList<TCharsetLibraryRegProc>();
    }
  }

  /**
   * Adds Charset to the registry and tells every library about it; a class registers once.
   */
  public static synchronized void RegisterCharset(Class<? extends TPlCharset> Charset) {
    Initialize();
    if (RegisteredCharsets.contains(Charset))
      return;
    RegisteredCharsets.add(Charset);
    for (TCharsetLibraryRegProc Library : CharsetLibraries)
      Announce(Library, Charset);
  }

  public static synchronized void UnregisterCharset(Class<? extends TPlCharset> Charset) {
    Initialize();
    RegisteredCharsets.remove(Charset);
  }

  /**
   * Tells RegProc about every charset registered so far, and keeps it to tell it about later
   * ones.
   */
  public static synchronized void RegisterCharsetLibrary(TCharsetLibraryRegProc RegProc) {
    Initialize();
    TCharsetLibraryRegProc Library = new TCharsetLibraryRegProc();
    RegProc.fpcDeepCopy(Library);
    CharsetLibraries.add(Library);
    for (Class<? extends TPlCharset> Charset : new java.util.ArrayList<Class<? extends TPlCharset>>(RegisteredCharsets))
      Announce(Library, Charset);
  }

  /**
   * The create procedure of every registered charset: a new object of class Handle.
   */
  public static IPlCharset CreateCharsetOfClass(Class<? extends TPlCharset> Handle) {
    return TPlCharset.Create(Handle);
  }

  /**
   * Raised when a charset method that a subclass must supply is called on a class without it.
   */
  public static void AbstractError(String ClassName, String MethodName) {
    throw new EObnoRixError(SBStrUtils.Format("Abstract method %s.%s called", new Object[] {ClassName, MethodName}));
  }

  static void Announce(TCharsetLibraryRegProc Library, Class<? extends TPlCharset> Charset) {
    TPlCharset Sample = TPlCharset.Create(Charset);
    TCharsetCreateProc CreateProc = new TCharsetCreateProc(SBChSConvBase.class, "CreateCharsetOfClass", new Class[] {Class.class});
    Library.invoke(Sample.GetCategory(), Sample.GetDescription(), Sample.GetAliases(), Charset, CreateProc);
  }
}
