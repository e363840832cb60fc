/*
 * Holds an asymmetric key as a provider-owned crypto key object (FKey) and exposes that key's
 * properties, lifetime and serialization. Certificate context, PINs and PKCS#11 handles are read
 * and written as byte buffers through FKey's property API. The format-specific load, save,
 * parameter, XML, clone, compare and generate methods throw an unsupported-operation error here,
 * so the stream overloads, Load, Save and Generate only succeed when a subclass overrides them.
 * Asynchronous generation runs on a worker thread: BeginGenerate sets FBusy and starts it,
 * OnThreadTerminate records the outcome and sets FAsyncOperationFinished, and EndGenerate polls
 * that flag, clears FBusy and raises on failure. The static Create methods build instances through
 * a method looked up by name and parameter types.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPublicKeyMaterial extends TElKeyMaterial {
  /**
   * Set by BeginGenerate and cleared by EndGenerate or CancelAsyncOperation. While it is true,
   * Generate does nothing, the Prepare methods and BeginGenerate throw, and
   * SetOnAsyncOperationFinished ignores its argument.
   */
  protected boolean FBusy;
  protected TElCustomCryptoProvider FProvider;
  protected TElCustomCryptoProviderManager FProviderManager;
  protected TSBKeyStoreFormat FStoreFormat;
  /**
   * Set only in OnThreadTerminate and reset by BeginGenerate. EndGenerate and CancelAsyncOperation
   * poll it, so their loops end only after the worker's termination handler has run.
   */
  protected boolean FAsyncOperationFinished;
  protected boolean FAsyncOperationSucceeded;
  protected String FAsyncOperationError;
  protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
  /**
   * Non-null only between BeginGenerate and OnThreadTerminate. CancelAsyncOperation uses it to
   * decide whether there is a worker to stop.
   */
  protected TElThread FWorkingThread;
  /**
   * Decides whether a buffer region looks like PEM text. It skips leading tab, LF, CR and space
   * bytes, then compares the next bytes with PEM_HEADER.
   */
  protected final boolean IsPEM(byte[] Buffer, int Start, int Size) {
    boolean result = false;
    int Index;
    Index = Start;
    // The scan stays inside Start..Start+Size-1. An all-whitespace region leaves Index at
    // Start+Size, and the check below then fails.
    while ((Start + Size) > (Index)) {
      int ch = (Buffer[Index]) & 0xFF;
      // skip leading whitespace (tab, LF, CR, space)
      if ((ch != 9) && (ch != 10) && (ch != 13) && (ch != 32)) {
        break;
      }
      Index++;
    }
    // The comparison is strict, so at least one byte must follow the header. Example: "
    // -----BEGIN X" with Start 0 and Size 14 gives Index 2, and 14 > 2+10 holds, so the result is
    // true. Exactly "-----BEGIN" with Size 10 gives 10 > 10, which is false.
    if (((Start + Size) > (Index + ((PEM_HEADER == null) ? 0 : PEM_HEADER.length()))) && (SBUtils.CompareMem(SBUtils.BytesOfString(PEM_HEADER), 0, Buffer, Index, ((PEM_HEADER == null) ? 0 : PEM_HEADER.length())))) {
      result = true;
    }
    else {
      result = false;
    }
    return result;
  }
  /**
   * Ten characters long. IsPEM also converts it to bytes with SBUtils.BytesOfString for the
   * comparison.
   */
  static String PEM_HEADER = "-----BEGIN";
  /**
   * Generate calls this synchronously when the object is not busy. Here it always throws
   * EElPublicKeyCryptoError.
   */
  protected void InternalGenerate(int Bits) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * Copies the worker's success flag and error message into this object, then calls the user
   * handler. The finished flag is set only after the handler returns, so a caller waiting in
   * EndGenerate stays blocked until the handler is done.
   */
  protected final void OnThreadTerminate(TObject Sender) {
    FAsyncOperationSucceeded = ((TElPublicKeyMaterialWorkingThread) FWorkingThread).TElPublicKeyMaterialWorkingThread$Success$public$getter$2442();
    FAsyncOperationError = ((TElPublicKeyMaterialWorkingThread) FWorkingThread).TElPublicKeyMaterialWorkingThread$ErrorMessage$public$getter$2453();
    // The handler is called only when a method has been bound to the event.
    if ((FOnAsyncOperationFinished.method.code) != null) {
      FOnAsyncOperationFinished.invoke(this, FAsyncOperationSucceeded);
    }
    FAsyncOperationFinished = true;
    // Clearing the reference makes a later CancelAsyncOperation take the CancelPreparation branch
    // instead of waiting on a thread.
    FWorkingThread = /*null*/null;
  }
  /**
   * Reads the SB_KEYPROP_WIN32_CERTCONTEXT property as a buffer, turns it back into an address,
   * and wraps that address with the size of a CERT_CONTEXT structure. SetCertHandle stores the
   * reverse conversion.
   */
  public final JNI.Pointer GetCertHandle() throws IllegalAccessException, NoSuchFieldException {
    JNI.Pointer result;
    result = JNI.Pointer.getInstance(SBCryptoProvUtils.GetPointerFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT), SBUtils.EmptyBuffer()))
      ,new JNI.CERT_CONTEXT().getSize());
    return result;
  }
  public final void SetCertHandle(JNI.Pointer Value) {
    FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT), SBCryptoProvUtils.GetBufferFromPointer(Value.getValue()));
  }
  /**
   * The PIN is stored in the key property as UTF-8 bytes and decoded again on read. The signature
   * PIN below uses the same scheme under its own property id.
   */
  public final String GetKeyExchangePIN() {
    String result = "";
    result = SBStrUtils.UTF8ToStr(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN), SBUtils.EmptyBuffer())
    );
    return result;
  }
  public final void SetKeyExchangePIN(String Value) {
    FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN), SBStrUtils.StrToUTF8(Value)
    );
  }
  public final String GetSignaturePIN() {
    String result = "";
    result = SBStrUtils.UTF8ToStr(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN), SBUtils.EmptyBuffer())
    );
    return result;
  }
  public final void SetSignaturePIN(String Value) {
    FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN), SBStrUtils.StrToUTF8(Value)
    );
  }
  /**
   * The PKCS#11 key handle is kept as an integer encoded into a property buffer. SetKeyHandle
   * stores it with GetBufferFromInteger, and the session handle follows the same pattern.
   */
  public final int GetKeyHandle() {
    int result = 0;
    result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.EmptyBuffer())
      ,0);
    return result;
  }
  public final void SetKeyHandle(int Value) {
    FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.GetBufferFromInteger(Value)
    );
  }
  public final int GetSessionHandle() {
    int result = 0;
    result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBUtils.EmptyBuffer())
      ,0);
    return result;
  }
  public final void SetSessionHandle(int Value) {
    FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.GetBufferFromInteger(Value)
    );
  }
  @Override
  public boolean GetValid() {
    boolean result = false;
    return result;
  }
  /**
   * Without a key object, both this and GetIsSecretKey report false instead of asking the key.
   */
  public final boolean GetIsPublicKey() {
    boolean result = false;
    if (FKey == /*null*/null) {
      result = false;
    }
    else {
      result = FKey.SBCryptoProv$$47GetIsPublic$public();
    }
    return result;
  }
  public final boolean GetIsSecretKey() {
    boolean result = false;
    if (FKey == /*null*/null) {
      result = false;
    }
    else {
      result = FKey.SBCryptoProv$$50GetIsSecret$public();
    }
    return result;
  }
  @Override
  public boolean GetExportable() {
    boolean result = false;
    if (FKey == /*null*/null) {
      result = false;
    }
    else {
      result = FKey.SBCryptoProv$$53GetIsExportable$public();
    }
    return result;
  }
  /**
   * The incoming event is deep-copied into a temporary. It reaches the field only when no async
   * operation is running, so a call made while busy is dropped without an error.
   */
  public final void SetOnAsyncOperationFinished(TSBAsyncOperationFinishedEvent event) {
    TSBAsyncOperationFinishedEvent Value = new TSBAsyncOperationFinishedEvent();
    event.fpcDeepCopy(Value);
    if (!FBusy) {
      Value.fpcDeepCopy(FOnAsyncOperationFinished);
    }
  }
  /**
   * Once the worker has finished, this returns true. Otherwise it asks the key object for its own
   * async status.
   */
  public boolean GetAsyncOperationFinished() {
    boolean result = false;
    result = FAsyncOperationFinished;
    if (!result) {
      result = FKey.AsyncOperationFinished();
    }
    return result;
  }
  /**
   * A null provider is replaced by the default provider of the default provider manager.
   * FProviderManager is not set by this constructor.
   */
  public TElPublicKeyMaterial(TElCustomCryptoProvider Prov) {
    if (Prov == /*null*/null) {
      Prov = SBCryptoProvManager.DefaultCryptoProviderManager().SBCryptoProv$$346GetDefaultCryptoProvider$public();
    }
    FProvider = Prov;
    FKey = /*null*/null;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
    FAsyncOperationError = "";
    FWorkingThread = /*null*/null;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }
  /**
   * The manager defaults only when Prov is null. When a provider is given together with a null
   * manager, FProviderManager stays null.
   */
  public TElPublicKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
    if (Prov == /*null*/null) {
      if (Manager == /*null*/null) {
        Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
      }
      Prov = Manager.SBCryptoProv$$346GetDefaultCryptoProvider$public();
    }
    FProvider = Prov;
    FProviderManager = Manager;
    FKey = /*null*/null;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
    FAsyncOperationError = "";
    FWorkingThread = /*null*/null;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }
  public TElPublicKeyMaterial() {
    TElCustomCryptoProvider Prov;
    Prov = SBCryptoProvManager.DefaultCryptoProviderManager().SBCryptoProv$$346GetDefaultCryptoProvider$public();
    FProvider = Prov;
    FKey = /*null*/null;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
    FAsyncOperationError = "";
    FWorkingThread = /*null*/null;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }
  @Override
  public void Destroy() {
    // ReleaseKey receives a one-element array so that the provider can replace the reference, and
    // the result is written back to FKey.
    if (FKey != /*null*/null) {
      TElCustomCryptoKey[] keys = new TElCustomCryptoKey[]{FKey};
      FProvider.ReleaseKey(keys);
      FKey = keys[0];
    }
    super.Destroy();
  }
  /**
   * The class argument is not used. The limit comes from the options of the given provider, or of
   * the default provider when Prov is null.
   */
  public static int GetMaxPublicKeySize(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProvider Prov) {
    int result = 0;
    if (Prov == /*null*/null) {
      Prov = SBCryptoProvManager.DefaultCryptoProviderManager().SBCryptoProv$$346GetDefaultCryptoProvider$public();
    }
    result = Prov.TElCustomCryptoProvider$Options$public$getter$265().TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179();
    return result;
  }
  @Override
  public void AssignCryptoKey(TElCustomCryptoKey Key) {
    // The old key is released only when both a provider and a key are present.
    if ((FProvider != /*null*/null) && (FKey != /*null*/null)) {
      // release the previously held key before taking the new one
      TElCustomCryptoKey[] keys = new TElCustomCryptoKey[]{FKey};
      FProvider.ReleaseKey(keys);
      FKey = keys[0];
    }
    // The key is cloned by its own provider, and FProvider is switched to that provider so a later
    // Destroy releases the clone through its owner.
    FKey = Key.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(Key);
    FProvider = Key.TElCustomCryptoKey$CryptoProvider$public$getter$80();
  }
  @Override
  public void Generate(int Bits) {
    // A call made while an async operation is running is ignored without an error, unlike
    // BeginGenerate, which throws.
    if (!FBusy) {
      InternalGenerate(Bits);
    }
  }
  /**
   * Throws here. The stream overload and Load both call this method.
   */
  public void LoadPublic(byte[] Buffer, int Index, int Size) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  public void LoadSecret(byte[] Buffer, int Index, int Size) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * Size is an in/out holder. The stream overload of SavePublic relies on a first call that
   * reports the required length before any data is written.
   */
  public void SavePublic(byte[] Buffer, int Index, TSBInteger Size) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  public void SaveSecret(byte[] Buffer, int Index, TSBInteger Size) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * Reads Count bytes with SBUtils.StreamToBuffer and hands the whole buffer to the byte-array
   * overload. A null buffer is passed as length 0.
   */
  public final void LoadPublic(InputStream Stream, int Count) {
    byte[] Buf = new byte[0];
    Buf = SBUtils.StreamToBuffer(Stream, Count);
    LoadPublic(Buf, 0, ((Buf != null) ? Buf.length : 0));
  }
  public final void LoadSecret(InputStream Stream, int Count) {
    byte[] Buf = new byte[0];
    Buf = SBUtils.StreamToBuffer(Stream, Count);
    LoadSecret(Buf, 0, ((Buf != null) ? Buf.length : 0));
  }
  /**
   * Uses a two-call size protocol. Example: if the implementation reports 270 bytes, the first
   * call with an empty buffer sets Size to 270, the buffer is resized to 270, and the second call
   * fills it before 270 bytes are written.
   */
  public void SavePublic(OutputStream Stream) throws IOException {
    TSBInteger Size = new TSBInteger();
    byte[] Buf = new byte[0];
    Size = TSBInteger.assign(0);
    SavePublic(Buf, 0, Size);
    // Resizes the buffer to the size reported by the first call, ready for the second call to
    // fill.
    Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
    SavePublic(Buf, 0, Size);
    Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
  }
  public void SaveSecret(OutputStream Stream) throws IOException {
    TSBInteger Size = new TSBInteger();
    byte[] Buf = new byte[0];
    Size = TSBInteger.assign(0);
    SaveSecret(Buf, 0, Size);
    Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
    SaveSecret(Buf, 0, Size);
    Stream.write(SBUtils.ByteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
  }
  @Override
  public void Save(OutputStream Stream) throws IOException {
    // Saves the secret form only when the key object reports a secret key. With no key, the public
    // path is taken.
    if (!GetIsSecretKey()) {
      SavePublic(Stream);
    }
    else {
      SaveSecret(Stream);
    }
  }
  @Override
  public void Load(InputStream Stream, int Count) {
    byte[] Tmp = new byte[0];
    Tmp = SBUtils.StreamToBuffer(Stream, Count);
    boolean B1;
    B1 = true;
    try {
      LoadSecret(Tmp, 0, ((Tmp != null) ? Tmp.length : 0));
    }
    catch (Throwable e) {
      B1 = false;
    }
    if (!B1) {
      LoadPublic(Tmp, 0, ((Tmp != null) ? Tmp.length : 0));
    }
  }
  public void LoadFromXML(String Str) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  public String SaveToXML(boolean IncludePrivateKey) {
    try {
      String result = "";
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  @Override
  public /*override*/Object clone() {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  @Override
  public /*override*/boolean Equals(TElKeyMaterial Source, boolean PublicOnly) {
    try {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * These hooks do nothing here. Clear calls them in order, public part first and secret part
   * second.
   */
  public void ClearSecret() {
  }
  public void ClearPublic() {
  }
  public final void Clear() {
    ClearPublic();
    ClearSecret();
  }
  /**
   * Resets both result flags before marking the object busy, so a finished state from a previous
   * run cannot end EndGenerate early.
   */
  public final void BeginGenerate(int Bits) {
    try {
      if (!FBusy) {
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        FBusy = true;
        FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
        ((TElPublicKeyMaterialWorkingThread) FWorkingThread).TElPublicKeyMaterialWorkingThread$Bits$public$setter$2446(Bits);
        // FreeOnTerminate is set before Resume, so it is already in effect when the worker starts
        // running.
        FWorkingThread.TElThread$FreeOnTerminate$public$setter$36(true);
        FWorkingThread.Resume();
      }
      else {
        // Only one async operation may run at a time. A second BeginGenerate before EndGenerate or
        // CancelAsyncOperation throws.
        throw new EElPublicKeyCryptoError("Async operation pending");
      }
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * Must follow BeginGenerate, otherwise it throws. It blocks in 50 ms steps with no timeout until
   * the worker finishes.
   */
  public final void EndGenerate() {
    try {
      if (!FBusy) {
        throw new EElPublicKeyCryptoError("No async operation pending");
      }
      while (!FAsyncOperationFinished) {
        SBThreading.Sleep(50);
      }
      // Busy is cleared before the result is checked, so a failed run still allows a new
      // BeginGenerate. The worker's error text in FAsyncOperationError is not included in the
      // exception.
      FBusy = false;
      if (!FAsyncOperationSucceeded) {
        throw new EElPublicKeyCryptoError("Async operation failed");
      }
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * With no running worker, it cancels the key's own pending preparation. Otherwise it asks the
   * worker to terminate and waits for OnThreadTerminate. Busy is cleared in both cases.
   */
  public final void CancelAsyncOperation() throws InterruptedException {
    if (!FBusy || (FWorkingThread == /*null*/null)) {
      FKey.CancelPreparation();
    }
    else {
      FWorkingThread.Terminate();
      while (!FAsyncOperationFinished) {
        SBThreading.Sleep(50);
      }
    }
    FBusy = false;
  }
  /**
   * Forwards the MultiUse flag to the key's preparation and is rejected while generation is
   * running. PrepareForSigning follows the same rule.
   */
  public void PrepareForEncryption(boolean MultiUse) {
    try {
      if (!FBusy) {
        FKey.PrepareForEncryption(MultiUse);
      }
      else {
        throw new EElPublicKeyCryptoError("Async operation pending");
      }
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  public void PrepareForSigning(boolean MultiUse) {
    try {
      if (!FBusy) {
        FKey.PrepareForSigning(MultiUse);
      }
      else {
        throw new EElPublicKeyCryptoError("Async operation pending");
      }
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  /**
   * Returns the same value as GetBusy. The getter and setter pairs below mirror GetStoreFormat and
   * SetStoreFormat.
   */
  public final boolean TElPublicKeyMaterial$Busy$public$getter$92() {
    boolean result = false;
    result = FBusy;
    return result;
  }
  public final TSBKeyStoreFormat TElPublicKeyMaterial$StoreFormat$public$getter$95() {
    TSBKeyStoreFormat result = TSBKeyStoreFormat.ksfRaw;

    result = FStoreFormat;
    return result;
  }
  public final void TElPublicKeyMaterial$StoreFormat$public$setter$96(TSBKeyStoreFormat newValue) {
    FStoreFormat = newValue;
  }
  /**
   * Returns a deep copy, so changing the returned event does not change the stored handler.
   */
  public final TSBAsyncOperationFinishedEvent TElPublicKeyMaterial$OnAsyncOperationFinished$public$getter$101() {
    TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
    FOnAsyncOperationFinished.fpcDeepCopy(result);
    return result;
  }
  public final boolean GetBusy() {
    boolean result = false;
    result = FBusy;
    return result;
  }
  public final TSBKeyStoreFormat GetStoreFormat() {
    TSBKeyStoreFormat result = TSBKeyStoreFormat.ksfRaw;

    result = FStoreFormat;
    return result;
  }
  public final void SetStoreFormat(TSBKeyStoreFormat Value) {
    FStoreFormat = Value;
  }
  public final TSBAsyncOperationFinishedEvent GetOnAsyncOperationFinished() {
    TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
    FOnAsyncOperationFinished.fpcDeepCopy(result);
    return result;
  }
  /**
   * The class argument is not used. It always constructs a plain TElPublicKeyMaterial.
   */
  private static TElPublicKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProvider Prov) {
    TElPublicKeyMaterial result = null;
    result = new TElPublicKeyMaterial(Prov);
    return result;
  }
  /**
   * Builds a ProvCreator that binds c to the method named "Create__fpcvirtualclassmethod__" with
   * the given parameter types, copies it into pv, and invokes it with Prov.
   */
  public static TElPublicKeyMaterial Create(Object c, TElCustomCryptoProvider Prov) {
    TElPublicKeyMaterial result = null;
    ProvCreator pv = new ProvCreator();
    new ProvCreator(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    result = pv.invoke(Prov);
    return result;
  }
  private static TElPublicKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
    TElPublicKeyMaterial result = null;
    result = new TElPublicKeyMaterial(Manager, Prov);
    return result;
  }
  public static TElPublicKeyMaterial Create(Object c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
    TElPublicKeyMaterial result = null;
    ManagerProvCreator pv = new ManagerProvCreator();
    new ManagerProvCreator(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    result = pv.invoke(Manager, Prov);
    return result;
  }
  private static TElPublicKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> c) {
    TElPublicKeyMaterial result = null;
    result = new TElPublicKeyMaterial();
    return result;
  }
  public static TElPublicKeyMaterial Create(Object c) {
    TElPublicKeyMaterial result = null;
    DefaultCreator pv = new DefaultCreator();
    new DefaultCreator(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    result = pv.invoke();
    return result;
  }

  // rethrows any throwable, including checked ones, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets checked exceptions pass through methods that do not declare them.
    // The declared RuntimeException return type allows callers to write "throw rethrow(...)".
    throw (T) thrown;
  }

  /**
   * Typed wrapper over FpcBaseProcVarType that passes the provider as the only call argument and
   * casts the result. The two classes below do the same for the manager-and-provider form and the
   * no-argument form.
   */
  private static final class ProvCreator extends FpcBaseProcVarType {
    public ProvCreator(Object inst, String methodName, Class<?> paramTypes[]) {
      super(inst, methodName, paramTypes);
    }

    public ProvCreator(TMethod meth) {
      super(meth);
    }

    public ProvCreator() {
    }

    public final TElPublicKeyMaterial invoke(TElCustomCryptoProvider Prov) {
      TElPublicKeyMaterial result = null;
      result = (TElPublicKeyMaterial) this.invokeObjectFunc(new Object[]{Prov});
      return result;
    }
  }

  private static final class ManagerProvCreator extends FpcBaseProcVarType {
    public ManagerProvCreator(Object inst, String methodName, Class<?> paramTypes[]) {
      super(inst, methodName, paramTypes);
    }

    public ManagerProvCreator(TMethod meth) {
      super(meth);
    }

    public ManagerProvCreator() {
    }

    public final TElPublicKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
      TElPublicKeyMaterial result = null;
      result = (TElPublicKeyMaterial) this.invokeObjectFunc(new Object[]{Manager, Prov});
      return result;
    }
  }

  private static final class DefaultCreator extends FpcBaseProcVarType {
    public DefaultCreator(Object inst, String methodName, Class<?> paramTypes[]) {
      super(inst, methodName, paramTypes);
    }

    public DefaultCreator(TMethod meth) {
      super(meth);
    }

    public DefaultCreator() {
    }

    public final TElPublicKeyMaterial invoke() {
      TElPublicKeyMaterial result = null;
      result = (TElPublicKeyMaterial) this.invokeObjectFunc(new Object[]{});
      return result;
    }
  }

  /**
   * Empty initializer for typed constants, run once when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper() {
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
