/*
 * Wraps one built-in cryptographic engine behind the generic crypto-context interface. The engine
 * is a symmetric cipher, a public-key engine or a hash/MAC function, chosen from a numeric
 * algorithm code or from an algorithm OID. Construction stores the provider and calls Init. Init
 * classifies the algorithm, builds the matching engine, records the context type, then replays
 * every supplied parameter through SetContextProp. Afterwards the size getters,
 * EstimateOutputSize, Clone and the property accessors branch on the recorded type and touch only
 * the engine it implies, while Destroy frees that engine before base-class cleanup.
 */
package ObnoRix.Base;

/**
 * Init assigns exactly one of FHashFunction, FSymCrypto or FPKICrypto, so only the field matching
 * FContextType is meaningful. The other two stay at their default null, and several property
 * handlers rely on that when they test them with instanceof.
 */
class TElBuiltInCryptoContext  extends TElCustomCryptoContext
{
  /**
   * Decides which engine field the other methods read. The switch statements below treat ordinal 1
   * as symmetric, 2 as public-key and 3 as hash; any other ordinal goes to their default branches,
   * which return 0 or throw "Invalid context".
   */
  protected TSBBuiltInCryptoContextType FContextType;
  /**
   * Set for both plain hash and MAC algorithms. For a MAC it also carries the key, which Clone
   * reads back through getKeyMaterial so the copy is keyed the same way.
   */
  protected TElBuiltInHashFunction FHashFunction;
  /**
   * Created through the provider's symmetric factory in Init. GetBlockSize, GetMode, GetPadding
   * and the cipher properties check the context type before using it, so they never reach it
   * through a public-key or hash context.
   */
  protected TElBuiltInSymmetricCrypto FSymCrypto;
  /**
   * The concrete subclass is picked from the algorithm code in Init. Property handlers test it
   * with instanceof to reject settings that the chosen algorithm does not support.
   */
  protected TElBuiltInPublicKeyCrypto FPKICrypto;
  protected byte[] FSpool;
  /**
   * Stored at the end of Init, only after the engine has been built. Clone uses it to ask the
   * provider for a fresh context of the same algorithm.
   */
  protected int FAlgorithm;
  /**
   * Init sets this to the hash operation for hash and MAC contexts and to undefined otherwise.
   * EstimateOutputSize reads its ordinal to decide whether padding adds a block and which
   * public-key operation to estimate.
   */
  protected TSBBuiltInCryptoContextOperation FOperation;
  /**
   * The engine's verification result, kept from the first final call of a verify context.
   */
  protected int FVerificationResult;

  /**
   * Throws when the provider's limit is positive and smaller than the key's bit count. A null
   * provider, or a limit of zero or below, imposes no limit. With a limit of 2048, a 4096-bit key
   * throws but a 2048-bit key passes, because only a strictly larger size fails.
   */
  protected final void CheckKeyLength(TElCustomCryptoKey Key)
  {
      if ((FProvider != null) && ((FProvider.TElCustomCryptoProvider$Options$public$getter$265().GetMaxPublicKeySize() > 0) && ((FProvider.TElCustomCryptoProvider$Options$public$getter$265().GetMaxPublicKeySize() < Key.SBCryptoProv$$62GetBits$public())))) {
        throw new EElBuiltInCryptoProviderError("Public key is too long");
      }
  }

  protected  int GetAlgorithm()
  {
      int result;
      result = FAlgorithm;
      return result;
  }

  /**
   * The provider classifies the stored code, so FProvider must be set; the contexts built by the
   * constructors that take a provider meet this.
   */
  protected  int GetAlgorithmClass()
  {
      int result;
      result = FProvider.GetAlgorithmClass(FAlgorithm);
      return result;
  }

  /**
   * Builds the engine for Algorithm and applies Params. Any unsupported code or invalid key ends
   * in an EElBuiltInCryptoProviderError, so a context that returns from Init always has a recorded
   * type and a live engine.
   */
  protected final void Init(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
  {
      TElBuiltInSymmetricCryptoFactory SymFac;

      int I;
      // Both fields are reset before classification, so if a branch throws, the type never claims
      // an engine that was not built.
      FContextType = TSBBuiltInCryptoContextType.cctUndefined;
      FOperation = TSBBuiltInCryptoContextOperation.ccoUndefined;
      // Tests run in a fixed order: symmetric, then public-key, then hash, then MAC. A code that
      // matches none of them raises "Unsupported algorithm" with the code formatted into the
      // message.
      if (SBConstants.IsSymmetricKeyAlgorithm(Algorithm)) {
        // The symmetric factory is only obtainable from the built-in provider class, so any other
        // provider is rejected before the cast below.
        if (!(FProvider instanceof TElBuiltInCryptoProvider)) {
          throw new EElBuiltInCryptoProviderError("Invalid cryptographic provider");
        }
        SymFac =  (TElBuiltInSymmetricCryptoFactory) (((TElBuiltInCryptoProvider)FProvider).CreateSymmetricCryptoFactory());
        try {
          // The provider's numeric mode constant is converted into the engine's mode value here;
          // GetMode performs the reverse conversion.
          FSymCrypto = SymFac.CreateInstance(Algorithm, SBCryptoProvBuiltIn.ConvertSymmetricCipherMode(Mode));
          // The type is recorded before the key is applied. A SetKeyMaterial failure therefore
          // leaves a context that already names the symmetric engine as live.
          FContextType = TSBBuiltInCryptoContextType.cctSymCrypto;
          FSymCrypto.SetKeyMaterial(Key);
        } finally {
          // Runs whether CreateInstance or SetKeyMaterial succeeds or throws. The factory is
          // needed only to create the engine, and the engine outlives it.
          SBUtils.FreeAndNil(new Object[]{SymFac});
        }
      } else if (SBConstants.IsPublicKeyAlgorithm(Algorithm)) {
        // The size limit is enforced before any public-key engine is allocated, so an over-long
        // key fails without building one.
        CheckKeyLength(Key);
        // Each supported public-key code selects one engine class. Any other public-key code
        // throws here with the code in the message.
        switch (Algorithm)
        {
          case 29697:
            FPKICrypto = new TElBuiltInRSAPublicKeyCrypto();
            break;
          case 29698:
            FPKICrypto = new TElBuiltInDSAPublicKeyCrypto();
            break;
          case 29699:
            FPKICrypto = new TElBuiltInElgamalPublicKeyCrypto();
            break;
          case 29700:
            FPKICrypto = new TElBuiltInGOST94PublicKeyCrypto();
            break;
          case 29702:
            FPKICrypto = new TElBuiltInECDSAPublicKeyCrypto();
            break;
          case 29703:
            FPKICrypto = new TElBuiltInDHPublicKeyCrypto();
            break;
          case 29705:
            FPKICrypto = new TElBuiltInECDHPublicKeyCrypto();
            break;
          case 29706:
            FPKICrypto = new TElBuiltInGOST2001PublicKeyCrypto();
            break;
          default:
            throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        }
        FContextType = TSBBuiltInCryptoContextType.cctPKICrypto;
        FPKICrypto.SBCryptoProvBuiltInPKI$$352SetKeyMaterial$public(Key);
      } else if (SBConstants.IsHashAlgorithm(Algorithm)) {
        // Plain hashes receive no parameters or key at construction. Any Params still reach the
        // hash function afterwards through the SetContextProp loop below.
        FHashFunction = new TElBuiltInHashFunction(Algorithm, null, null);
        FContextType = TSBBuiltInCryptoContextType.cctHash;
        FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
      } else if (SBConstants.IsMACAlgorithm(Algorithm)) {
        // A MAC requires a built-in MAC key. Any other key class is rejected before the hash
        // function is created.
        if (!(Key instanceof TElBuiltInMACKey)) {
          throw new EElBuiltInCryptoProviderError("Invalid key material");
        }
        // For a MAC, Params are passed to the hash function's constructor and are also replayed
        // through SetContextProp below, which forwards hash-context properties to
        // SetHashFunctionProp.
        FHashFunction = new TElBuiltInHashFunction(Algorithm, Params, Key);
        FContextType = TSBBuiltInCryptoContextType.cctHash;
        FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
      } else {
        throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
      }
      // Reached only after one classification branch has succeeded. An unsupported code leaves by
      // exception and never changes the stored algorithm.
      FAlgorithm = Algorithm;
      // Parameters are applied after the engine exists, because SetContextProp dispatches on
      // FContextType and the engine fields. They are applied in list order, which matters for RSA:
      // setting the hash algorithm resets the scheme to PKCS#1, so a scheme listed earlier is
      // overwritten.
      if (Params != null) {
        I = Params.GetCount() - 1;
        {
          int stop = I;
          int i = 0;
          // A Count of 0 gives stop = -1, so this guard skips the do-while entirely. Otherwise
          // each index from 0 to Count-1 is visited once. For example, Count 3 visits 0, 1 and 2,
          // and the post-increment test 2 < 2 then ends the loop.
          if (i <= stop)
          do {
            SetContextProp(Params.GetOIDs(i), Params.GetValues(i));
          } while (i++ < stop);
        }
      }
  }

  /**
   * Returns the public-key size in bits from the engine's key material, or 0 when no key material
   * is set. Symmetric contexts report the engine's key size; hash and any other contexts report 0
   * instead of throwing.
   */
  protected  int GetKeySize()
  {
      int result;
      switch (FContextType.fpcOrdinal())
      {
        case 2 :
          if (FPKICrypto.TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351() != null) {
            result = FPKICrypto.TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().SBCryptoProv$$62GetBits$public();
          } else {
            result = 0;
          }
          break;
        case 1 :
          result = FSymCrypto.getKeySize();
          break;
        default:
          result = 0;
          break;
      }
      return result;
  }

  /**
   * Key size, block size, digest size and mode are derived from the engine chosen at Init, so each
   * of their setters throws unconditionally.
   */
  protected   void SetKeySize(int Value)
  {
      throw new EElBuiltInCryptoProviderError("Cannot change read-only property");
  }

  /**
   * Only symmetric contexts have a block size. Unlike GetKeySize, other context types throw here
   * rather than returning 0.
   */
  protected  int GetBlockSize()
  {
      int result;
      if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
        throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
      }
      result = FSymCrypto.getBlockSize();
      return result;
  }

  protected   void SetBlockSize(int Value)
  {
      throw new EElBuiltInCryptoProviderError("Cannot change read-only property");
  }

  /**
   * Returns bits, not bytes, because the value comes from GetDigestSizeBits; EstimateOutputSize
   * shifts the same value right by 3 to get bytes. MAC contexts pass this check because they share
   * the hash context type.
   */
  protected  int GetDigestSize()
  {
      int result;
      if (FContextType != TSBBuiltInCryptoContextType.cctHash) {
        throw new EElBuiltInCryptoProviderError("Not a hash context");
      }
      result = TElBuiltInHashFunction.GetDigestSizeBits(FHashFunction.getClass(), FHashFunction.getAlgorithm());
      return result;
  }

  protected   void SetDigestSize(int Value)
  {
      throw new EElBuiltInCryptoProviderError("Cannot change read-only property");
  }

  protected  int GetMode()
  {
      int result;
      if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
        throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
      }
      result = SBCryptoProvBuiltIn.ConvertSymmetricCipherMode(FSymCrypto.getMode());
      return result;
  }

  protected   void SetMode(int Value)
  {
      throw new EElBuiltInCryptoProviderError("Cannot change read-only property");
  }

  /**
   * The value is the provider's numeric padding constant. The padding property reports value 1 as
   * "pkcs#5" and maps "pkcs#5" back to 1, and an empty value to 0.
   */
  protected  int GetPadding()
  {
      int result;
      if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
        throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
      }
      result = SBCryptoProvBuiltIn.ConvertSymmetricCipherPadding(FSymCrypto.getPadding());
      return result;
  }

  /**
   * The only writable property among these getters and setters, and only on symmetric contexts.
   * The numeric value is converted into the engine's padding setting.
   */
  protected   void SetPadding(int Value)
  {
      if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
        throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
      }
      FSymCrypto.setPadding(SBCryptoProvBuiltIn.ConvertSymmetricCipherPadding(Value));
  }


  /**
   * The provider must be stored before Init runs, because Init reads it for the symmetric factory
   * and for the key-length limit.
   */
  public TElBuiltInCryptoContext(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov, TElCPParameters Params)
  {
    super();
    FProvider = Prov;
    Init(Algorithm, Mode, Key, Params);
  }


  /**
   * Resolves the OID to a numeric code, then takes the same Init path as the numeric constructor,
   * so both routes end with identical state for the same algorithm.
   */
  public TElBuiltInCryptoContext(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov, TElCPParameters Params)
  {
      int Alg;
      FProvider = Prov;
      Alg = SBConstants.GetAlgorithmByOID(AlgOID, true);
      // 32767 marks an unknown algorithm
      if (Alg == 32767) {
        throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.OIDToStr(AlgOID)}));
      }
      if (SBConstants.IsSymmetricKeyAlgorithm(Alg)) ;
      Init(Alg, Mode, Key, Params);
  }

  /**
   * Builds no engine and leaves every field at its default, because Init is not called.
   */
  public TElBuiltInCryptoContext()
  {
  }

  /**
   * Frees only the engine that matches the context type. FreeAndNil receives a one-element array,
   * and the field is reassigned from that slot afterwards. Base-class Destroy runs last, after the
   * engine has been released.
   */
  public void Destroy()
  {
      switch (FContextType.fpcOrdinal())
      {
        case 1 :
        {
          Object[] os = new Object[]{FSymCrypto};
          SBUtils.FreeAndNil(os);
          FSymCrypto = (TElBuiltInSymmetricCrypto) os[0];
        }
          break;
        case 2 :
        {
          Object[] os = new Object[]{FPKICrypto};
          SBUtils.FreeAndNil(os);
          FPKICrypto = (TElBuiltInPublicKeyCrypto) os[0];
        }
          break;
        case 3 :
        {
          Object[] os = new Object[]{FHashFunction};
          SBUtils.FreeAndNil(os);
          FHashFunction = (TElBuiltInHashFunction) os[0];
        }
          break;
      }
      super.Destroy();
  }

  /**
   * Predicts how many output bytes InSize input bytes produce, using a formula chosen by the
   * context type.
   */
  public  long EstimateOutputSize(long InSize)
  {
      long result;
      TSBBuiltInPublicKeyOperation Op;
      switch (FContextType.fpcOrdinal())
      {
        case 3 :
        {
          // Hash and MAC output has a fixed length whatever the input: the digest size in bits
          // divided by 8, so 256 bits gives 32 bytes.
          result = (TElBuiltInHashFunction.GetDigestSizeBits(FHashFunction.getClass(), FHashFunction.getAlgorithm()) >>> 3);
        }
        break;
        case 1 :
        {
          result = FSymCrypto.getBlockSize();
          // Rounds the input up to whole blocks. With 16-byte blocks, 20 bytes gives (19/16+1)*16
          // = 32, and 32 bytes gives (31/16+1)*16 = 32. An input of 0 gives (-1/16+1)*16 = 16,
          // because Java integer division truncates toward zero.
          result = ((InSize - 1) / FSymCrypto.getBlockSize() + 1) * FSymCrypto.getBlockSize();
          // When the operation ordinal is 1, the ordinal the public-key branch maps to encrypt,
          // and the padding value is 1, one extra full block is added, so 32 input bytes estimate
          // 48.
          if ((FOperation.fpcOrdinal() == 1) && (GetPadding() == 1)) {
            result += FSymCrypto.getBlockSize();
          }
        }
        break;
        case 2 :
        {
          // Each operation ordinal from 1 to 6 maps to the matching engine operation, and the
          // engine computes the estimate. An undefined operation throws because the engine needs
          // to know which operation it is sizing.
          switch (FOperation.fpcOrdinal())
          {
            case 1 :
            {
              Op = TSBBuiltInPublicKeyOperation.pkoEncrypt;
              result = FPKICrypto.EstimateOutputSize(InSize, Op);
            }
            break;
            case 2 :
            {
              Op = TSBBuiltInPublicKeyOperation.pkoDecrypt;
              result = FPKICrypto.EstimateOutputSize(InSize, Op);
            }
            break;
            case 3 :
            {
              Op = TSBBuiltInPublicKeyOperation.pkoSign;
              result = FPKICrypto.EstimateOutputSize(InSize, Op);
            }
            break;
            case 4 :
            {
              Op = TSBBuiltInPublicKeyOperation.pkoVerify;
              result = FPKICrypto.EstimateOutputSize(InSize, Op);
            }
            break;
            case 5 :
            {
              Op = TSBBuiltInPublicKeyOperation.pkoSignDetached;
              result = FPKICrypto.EstimateOutputSize(InSize, Op);
            }
            break;
            case 6 :
            {
              Op = TSBBuiltInPublicKeyOperation.pkoVerifyDetached;
              result = FPKICrypto.EstimateOutputSize(InSize, Op);
            }
            break;
            default:
              throw new EElBuiltInCryptoProviderError("Invalid context");
          }
        }
        break;
        default:
          // Any context ordinal other than 1, 2 or 3 throws instead of guessing a size.
          throw new EElBuiltInCryptoProviderError("Invalid context");
      }
      return result;
  }

  /**
   * Only hash and MAC contexts can be cloned. The provider builds a fresh context with the same
   * algorithm and key material, so its wrapper state matches this one. Its newly made hash
   * function is then freed and replaced by the result of cloning this context's hash function. The
   * Params argument is not read.
   */
  public TElCustomCryptoContext Clone(TElCPParameters Params)
  {
      TElCustomCryptoContext result;
      TElBuiltInCryptoContext Ctx;

      if (FContextType != TSBBuiltInCryptoContextType.cctHash) {
        throw new EElBuiltInCryptoProviderError("Cannot clone a context");
      }
      result = FProvider.HashInit(FAlgorithm, (FHashFunction.getKeyMaterial()), null, (TSBProgressFunc)new TSBProgressFunc(), null);
      // HashInit may return a context of another class. Only a built-in context has the
      // hash-function field that the swap below needs.
      if (!(result instanceof TElBuiltInCryptoContext)) {
        throw new EElBuiltInCryptoProviderError("Invalid context");
      }
      Ctx = (TElBuiltInCryptoContext)result;
      Object[] os = new Object[]{Ctx.FHashFunction};
      SBUtils.FreeAndNil(os);
      Ctx.FHashFunction = (TElBuiltInHashFunction) os[0];
      Ctx.FHashFunction = (TElBuiltInHashFunction) FHashFunction.clone();
      return result;
  }

  /**
   * Hash contexts forward every property ID, including ones not listed here, to the hash function
   * together with the caller's default. Other contexts compare PropID byte-for-byte against the
   * known IDs in order, and an unrecognised ID returns Default.
   */
  public byte[] GetContextProp(byte[] PropID, byte[] Default)
  {
      byte[] result;
      TBufferTypeConst tbtc;
      // This empty buffer is returned, instead of Default, when a recognised ID does not apply but
      // raises no error. That happens for HASH_FUNC_OID or HASH_ALGORITHM on a non-public-key
      // context, and for HASH_ALGORITHM on a public-key engine other than RSA, Elgamal or ECDSA.
      result = new byte[0];
      if (FContextType == TSBBuiltInCryptoContextType.cctHash) {
        result = FHashFunction.GetHashFunctionProp(PropID, Default);
        return result;
      }
      // The keystream skip count exists only on the RC4 engine. Any other context type or cipher
      // class throws.
      if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))) {
        if ((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) || !(FSymCrypto instanceof TElBuiltInRC4SymmetricCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RC4 context");
        }
        result = SBCryptoProvUtils.GetBufferFromInteger(((TElBuiltInRC4SymmetricCrypto)FSymCrypto).getSkipKeystreamBytes());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        result = SBCryptoProvUtils.GetBufferFromBool(FSymCrypto.getCTRLittleEndian());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_PADDING_TYPE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        // Any padding value other than 1 is reported as an empty buffer. This mirrors the setter,
        // where an empty value selects padding 0.
        if (GetPadding() != 1) {
          result = SBUtils.EmptyBuffer();
        } else {
          tbtc =  new TBufferTypeConst();
      TBufferTypeConst.assign(SBUtils.BufferTypeOfString("pkcs#5")).fpcDeepCopy(tbtc);
          result = TBufferTypeConst.assign(tbtc);
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        // AEAD properties are accepted only in the cipher modes with ordinal 5 or 6. The CCM size
        // properties below accept only ordinal 5.
        if ((FSymCrypto.getMode().fpcOrdinal() != 5) && (FSymCrypto.getMode().fpcOrdinal() != 6)) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        result = SBStrUtils.SBCopy(FSymCrypto.getNonce());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if ((FSymCrypto.getMode().fpcOrdinal() != 5) && (FSymCrypto.getMode().fpcOrdinal() != 6)) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        result = SBCryptoProvUtils.GetBufferFromInteger(FSymCrypto.getTagSize());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if ((FSymCrypto.getMode().fpcOrdinal() != 5) && (FSymCrypto.getMode().fpcOrdinal() != 6)) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        // The associated-data property is a boolean flag here, not the data itself, and is encoded
        // as a boolean buffer.
        result = SBCryptoProvUtils.GetBufferFromBool(FSymCrypto.getAssociatedData());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if (FSymCrypto.getMode().fpcOrdinal() != 5) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        result = SBCryptoProvUtils.GetBufferFromInteger((int)(FSymCrypto.getAssociatedDataSize()));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if (FSymCrypto.getMode().fpcOrdinal() != 5) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        result = SBCryptoProvUtils.GetBufferFromInteger((int)(FSymCrypto.getPayloadSize()));
      }
      else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))) {
        if ((FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) || !(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        result = SBCryptoProvUtils.GetBufferFromBool(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$UseAlgorithmPrefix$public$getter$485());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Not a public key operation context");
        }
        result = SBCryptoProvUtils.GetBufferFromBool(FPKICrypto.TElBuiltInPublicKeyCrypto$InputIsHash$public$getter$361());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) {
        // Unlike most IDs here, a non-public-key context does not throw; it falls through to the
        // empty buffer.
        if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) {
          if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
            throw new EElBuiltInCryptoProviderError("Not a RSA context");
          }
          result = (byte[])(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$HashFuncOID$public$getter$489());
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))) {
        if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) {
          if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto) {
            // RSA crypto-type ordinal 3 is reported as the SSL3 OID, mirroring the setter, which
            // switches the type for that OID. Any other type reports the OID of the engine's hash
            // algorithm.
            if (((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal() == 3) {
              result = (byte[])(TBufferTypeConst.assign(SBConstants.SB_OID_SSL3));
            } else {
              result = (byte[])(SBConstants.GetOIDByHashAlgorithm(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$HashAlgorithm$public$getter$493()));
            }
          } else if (FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto) {
            result = (byte[])(SBConstants.GetOIDByHashAlgorithm(((TElBuiltInElgamalPublicKeyCrypto)FPKICrypto).getHashAlgorithm()));
          } else if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto) {
            result = (byte[])(SBConstants.GetOIDByHashAlgorithm(((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).getHashAlgorithm()));
          }
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))) {
        // The scheme is readable only on public-key contexts with the RSA engine. Type ordinal 1
        // reports OAEP, 2 reports PSS, and any other ordinal reports PKCS1.
        switch (FContextType.fpcOrdinal())
        {
          case 2 :
            if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
              throw new EElBuiltInCryptoProviderError("Not a RSA context");
            }
            switch (((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal())
            {
              case 1 :
                result = (byte[])(TBufferTypeConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP));
                break;
              case 2 :
                result = (byte[])(TBufferTypeConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS));
                break;
              default:
                result = (byte[])(TBufferTypeConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1));
                break;
            }
            break;
          default:
            throw new EElBuiltInCryptoProviderError("Invalid context");
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE))) {
        // Salt size, trailer field and MGF algorithm are RSA-only. The context type and the engine
        // class are checked separately, so the two failures give different messages.
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        result = SBCryptoProvUtils.GetBufferFromInteger(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$SaltSize$public$getter$497());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        result = SBCryptoProvUtils.GetBufferFromInteger(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$TrailerField$public$getter$505());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        result = (byte[])(SBConstants.GetOIDByAlgorithm(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$MGFAlgorithm$public$getter$501()));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA))) {
        // Readable only when the public-key engine is the ECDSA one; the plain-ECDSA flag is
        // encoded as a boolean buffer.
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a ECDSA context");
        }
        result = SBCryptoProvUtils.GetBufferFromBool(((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).getPlainECDSA());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM))) {
        // The three GOST 34.10-2001 values are returned as the arrays the engine's getters supply,
        // without any encoding step.
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 34.10-2001 context");
        }
        result = (byte[])(((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).getUKM());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 34.10-2001 context");
        }
        result = (byte[])(((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).getEphemeralKey());
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 34.10-2001 context");
        }
        result = (byte[])(((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).getCEKMAC());
      } else {
        // Reached only by IDs that match none of the branches above; the caller's Default is
        // returned unchanged.
        result = Default;
      }
      return result;
  }

  /**
   * Mirror of GetContextProp, with the same ID order and checks. Hash contexts forward everything
   * to the hash function. An ID that matches no branch is ignored silently, because no final else
   * follows.
   */
  public void SetContextProp(byte[] PropID, byte[] Value)
  {
      if (FContextType == TSBBuiltInCryptoContextType.cctHash) {
        FHashFunction.SetHashFunctionProp(PropID, Value);
        return;
      }
      if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))) {
        if ((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) || !(FSymCrypto instanceof TElBuiltInRC4SymmetricCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RC4 context");
        }
        // Integer-valued properties are decoded with 0 passed as the fallback argument, and
        // boolean ones with false.
        int Val = SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0);
        ((TElBuiltInRC4SymmetricCrypto)FSymCrypto).setSkipKeystreamBytes(Val);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        boolean BoolVal = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
        FSymCrypto.setCTRLittleEndian(BoolVal);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_PADDING_TYPE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        // Only the exact bytes "pkcs#5" select padding 1, and a null or empty value selects 0.
        // Anything else throws, showing the bytes as text in the message.
        if (SBUtils.CompareContent(Value, "pkcs#5")) {
          SetPadding(1);
        } else if ((Value == null) || (Value.length == 0)) {
          SetPadding(0);
        } else {
          throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported property value (%s)", new Object[]{SBUtils.StringOfBytes(Value)}));
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if ((FSymCrypto.getMode().fpcOrdinal() != 5) && (FSymCrypto.getMode().fpcOrdinal() != 6)) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        FSymCrypto.setNonce(SBUtils.CloneArray(Value));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if ((FSymCrypto.getMode().fpcOrdinal() != 5) && (FSymCrypto.getMode().fpcOrdinal() != 6)) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        // The tag size is decoded as an integer and stored on the engine; the mode check above
        // limits it to the two AEAD modes.
        FSymCrypto.setTagSize(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if ((FSymCrypto.getMode().fpcOrdinal() != 5) && (FSymCrypto.getMode().fpcOrdinal() != 6)) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        boolean BoolVal = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
        FSymCrypto.setAssociatedData(BoolVal);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if (FSymCrypto.getMode().fpcOrdinal() != 5) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        // Both CCM sizes are accepted only in mode ordinal 5, the single mode the CCM getters also
        // allow.
        FSymCrypto.setAssociatedDataSize(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
          throw new EElBuiltInCryptoProviderError("Not a symmetric cipher context");
        }
        if (FSymCrypto.getMode().fpcOrdinal() != 5) {
          throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        }
        FSymCrypto.setPayloadSize(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))) {
        // Requires both a public-key context and the RSA engine, checked in a single condition
        // with one message.
        if ((FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) || !(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        boolean BoolVal = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
        ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$UseAlgorithmPrefix$public$setter$486(BoolVal);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Not a public key operation context");
        }
        boolean BoolVal = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
        FPKICrypto.TElBuiltInPublicKeyCrypto$InputIsHash$public$setter$362(BoolVal);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))) {
        if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) {
          if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto) {
            if (!SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_SSL3))) {
              ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).SBCryptoProvBuiltInPKI$$482SetCryptoType$public(TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
              ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$HashAlgorithm$public$setter$494(SBConstants.GetHashAlgorithmByOID(Value));
            } else {
              ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).SBCryptoProvBuiltInPKI$$482SetCryptoType$public(TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3);
            }
          } else if (FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto) {
            ((TElBuiltInElgamalPublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.GetHashAlgorithmByOID(Value));
          } else if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto) {
            ((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.GetHashAlgorithmByOID(Value));
          } else if (FPKICrypto instanceof TElBuiltInGOST94PublicKeyCrypto) {
            ((TElBuiltInGOST94PublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.GetHashAlgorithmByOID(Value));
          } else if (FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto) {
            ((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.GetHashAlgorithmByOID(Value));
          }
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) {
        // Ignored on non-public-key contexts. On public-key contexts it is accepted only by the
        // RSA engine, which receives the raw bytes.
        if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) {
          if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
            throw new EElBuiltInCryptoProviderError("Not a RSA context");
          }
          ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$HashFuncOID$public$setter$490(Value);
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))) {
        // The value must equal one of the three scheme constants byte-for-byte. Each maps to one
        // RSA crypto type, and any other value throws.
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1))) {
          ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).SBCryptoProvBuiltInPKI$$482SetCryptoType$public(TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
        } else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP))) {
          ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).SBCryptoProvBuiltInPKI$$482SetCryptoType$public(TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP);
        } else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS))) {
          ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).SBCryptoProvBuiltInPKI$$482SetCryptoType$public(TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS);
        } else {
          throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported property value (%s)", new Object[]{SBUtils.StringOfBytes(Value)}));
        }
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$SaltSize$public$setter$498(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$TrailerField$public$setter$506(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM))) {
        if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) {
          throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a RSA context");
        }
        ((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).TElBuiltInRSAPublicKeyCrypto$MGFAlgorithm$public$setter$502(SBConstants.GetAlgorithmByOID(Value, false));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA))) {
        // Only the engine class is checked. On a non-public-key context FPKICrypto is null, so
        // instanceof fails and the ECDSA error is raised rather than "Invalid context".
        if (!(FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a ECDSA context");
        }
        ((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).setPlainECDSA(SBCryptoProvUtils.GetBoolFromBuffer(Value, false));
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM))) {
        // The UKM, ephemeral key and CEK MAC are handed to the GOST 34.10-2001 engine as raw
        // bytes, with no decoding.
        if ((FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) || !(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 34.10-2001 context");
        }
        ((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setUKM(Value);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY))) {
        if ((FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) || !(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 34.10-2001 context");
        }
        ((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setEphemeralKey(Value);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS))) {
        // The S-boxes and the parameter set are passed as raw bytes to the GOST 28147-89 cipher,
        // which must be the symmetric engine in use.
        if ((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) || !(FSymCrypto instanceof TElBuiltInGOST28147SymmetricCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 28147-89 context");
        }
        ((TElBuiltInGOST28147SymmetricCrypto)FSymCrypto).SBCryptoProvBuiltInSym$$459SetSBoxes$public(Value);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET))) {
        if ((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) || !(FSymCrypto instanceof TElBuiltInGOST28147SymmetricCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 28147-89 context");
        }
        ((TElBuiltInGOST28147SymmetricCrypto)FSymCrypto).SBCryptoProvBuiltInSym$$456SetParamSet$public(Value);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC))) {
        if ((FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) || !(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 34.10-2001 context");
        }
        ((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setCEKMAC(Value);
      } else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))) {
        // Key meshing is a boolean decoded with false as the fallback. It is the last recognised
        // ID, so any ID after it is dropped without error.
        if ((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) || !(FSymCrypto instanceof TElBuiltInGOST28147SymmetricCrypto)) {
          throw new EElBuiltInCryptoProviderError("Not a GOST 28147-89 context");
        }
        ((TElBuiltInGOST28147SymmetricCrypto)FSymCrypto).TElBuiltInGOST28147SymmetricCrypto$UseKeyMeshing$public$setter$463(SBCryptoProvUtils.GetBoolFromBuffer(Value, false));
      }

  }

}
