/*
 * Holds the boolean switches of one provider-options object on top of the fields of
 * TElCustomCryptoProviderOptions. Init runs the base Init and then gives each flag a fixed
 * default. Assign copies every flag after the base copy, but only when the source is an instance
 * of this type. Each flag has one getter and one setter that read or write its field directly.
 * Nothing in this class branches on any flag, so their meaning lies with the code that reads these
 * getters.
 */
package ObnoRix.Base;

public class TElWin32CryptoProviderOptions extends  TElCustomCryptoProviderOptions
{
	/**
	 * Operation-scope switches; Init enables only FUseForPublicKeyOperations and leaves the other
	 * three false.
	 */
	protected boolean FUseForPublicKeyOperations;
	protected boolean FUseForSymmetricKeyOperations;
	protected boolean FUseForHashingOperations;
	protected boolean FUseForNonPrivateOperations;
	/**
	 * Only stored; no method in this class takes a lock or reads this flag to decide anything.
	 */
	protected boolean FThreadSafe;
	/**
	 * Per-provider enable switches through FUseCPGOST. Init turns on all of them except
	 * FUseRSASignatureCSP and the four EC ones (FUseECDSASigCSP, FUseECNRASigCSP,
	 * FUseECDSAFullCSP, FUseECNRAFullCSP).
	 */
	protected boolean FUseBaseCSP;
	protected boolean FUseStrongCSP;
	protected boolean FUseEnhancedCSP;
	protected boolean FUseAESCSP;
	protected boolean FUseDSSCSP;
	protected boolean FUseBaseDSSDHCSP;
	protected boolean FUseEnhancedDSSDHCSP;
	protected boolean FUseRSASchannelCSP;
	protected boolean FUseRSASignatureCSP;
	protected boolean FUseECDSASigCSP;
	protected boolean FUseECNRASigCSP;
	protected boolean FUseECDSAFullCSP;
	protected boolean FUseECNRAFullCSP;
	protected boolean FUseDHSchannelCSP;
	protected boolean FUseCPGOST;
	/**
	 * Behaviour switches. Init sets FStorePublicKeysInMemoryContainers, FAutoSelectEnhancedCSP and
	 * FTryAlternativeKeySpecOnFailure to true and the other five to false.
	 */
	protected boolean FFIPSMode;
	protected boolean FCacheKeyContexts;
	protected boolean FStorePublicKeysInMemoryContainers;
	protected boolean FForceEnhancedCSPForLongKeys;
	protected boolean FAutoSelectEnhancedCSP;
	protected boolean FTryAlternativeKeySpecOnFailure;
	protected boolean FGenerateExportablePrivateKeys;
	protected boolean FUseLocalMachineAccount;

	/**
	 * Calls super.Init() first so the base defaults exist, then sets all 28 flags here. A field
	 * left out of this list would start as Java's default false rather than a chosen value, so a
	 * new flag needs a line here.
	 */
	protected void Init() 
	{
		super.Init();
		FUseForPublicKeyOperations = true;
		FUseForSymmetricKeyOperations = false;
		FUseForHashingOperations = false;
		FUseForNonPrivateOperations = false;
		FThreadSafe = false;
		FUseBaseCSP = true;
		FUseStrongCSP = true;
		FUseEnhancedCSP = true;
		FUseAESCSP = true;
		FUseDSSCSP = true;
		FUseBaseDSSDHCSP = true;
		FUseEnhancedDSSDHCSP = true;
		FUseRSASchannelCSP = true;
		FUseRSASignatureCSP = false;
		FUseECDSASigCSP = false;
		FUseECNRASigCSP = false;
		FUseECDSAFullCSP = false;
		FUseECNRAFullCSP = false;
		FUseDHSchannelCSP = true;
		FUseCPGOST = true;
		FFIPSMode = false;
		FCacheKeyContexts = false;
		FStorePublicKeysInMemoryContainers = true;
		FForceEnhancedCSPForLongKeys = false;
		FAutoSelectEnhancedCSP = true;
		FTryAlternativeKeySpecOnFailure = true;
		FGenerateExportablePrivateKeys = false;
		FUseLocalMachineAccount = false;
	}

	/**
	 * Sets no flag itself; until Init runs, every flag holds Java's default false.
	 */
	public TElWin32CryptoProviderOptions() 
	{
		super();
	}

	/**
	 * Copies the base options through super.Assign, then this type's flags. The base part is
	 * always handled first, so a source of another options type still passes on its base settings.
	 */
	public void Assign(TElCustomCryptoProviderOptions Options) 
	{
		super.Assign(Options);
		// The instanceof test also accepts a subclass of this type. For any other options type, or
		// for null, the 28 flags keep the values they had.
		if (Options instanceof TElWin32CryptoProviderOptions)
		{
			// Copies field by field with no loop or reflection. A flag added to the class must
			// also be added here, or Assign will keep the target's old value for it.
			FUseForPublicKeyOperations = ((TElWin32CryptoProviderOptions) Options).FUseForPublicKeyOperations;
			FUseForSymmetricKeyOperations = ((TElWin32CryptoProviderOptions) Options).FUseForSymmetricKeyOperations;
			FUseForHashingOperations = ((TElWin32CryptoProviderOptions) Options).FUseForHashingOperations;
			FUseForNonPrivateOperations = ((TElWin32CryptoProviderOptions) Options).FUseForNonPrivateOperations;
			FThreadSafe = ((TElWin32CryptoProviderOptions) Options).FThreadSafe;
			FUseBaseCSP = ((TElWin32CryptoProviderOptions) Options).FUseBaseCSP;
			FUseStrongCSP = ((TElWin32CryptoProviderOptions) Options).FUseStrongCSP;
			FUseEnhancedCSP = ((TElWin32CryptoProviderOptions) Options).FUseEnhancedCSP;
			FUseAESCSP = ((TElWin32CryptoProviderOptions) Options).FUseAESCSP;
			FUseDSSCSP = ((TElWin32CryptoProviderOptions) Options).FUseDSSCSP;
			FUseBaseDSSDHCSP = ((TElWin32CryptoProviderOptions) Options).FUseBaseDSSDHCSP;
			FUseEnhancedDSSDHCSP = ((TElWin32CryptoProviderOptions) Options).FUseEnhancedDSSDHCSP;
			FUseRSASchannelCSP = ((TElWin32CryptoProviderOptions) Options).FUseRSASchannelCSP;
			FUseRSASignatureCSP = ((TElWin32CryptoProviderOptions) Options).FUseRSASignatureCSP;
			FUseECDSASigCSP = ((TElWin32CryptoProviderOptions) Options).FUseECDSASigCSP;
			FUseECNRASigCSP = ((TElWin32CryptoProviderOptions) Options).FUseECNRASigCSP;
			FUseECDSAFullCSP = ((TElWin32CryptoProviderOptions) Options).FUseECDSAFullCSP;
			FUseECNRAFullCSP = ((TElWin32CryptoProviderOptions) Options).FUseECNRAFullCSP;
			FUseDHSchannelCSP = ((TElWin32CryptoProviderOptions) Options).FUseDHSchannelCSP;
			FUseCPGOST = ((TElWin32CryptoProviderOptions) Options).FUseCPGOST;
			FFIPSMode = ((TElWin32CryptoProviderOptions) Options).FFIPSMode;
			FCacheKeyContexts = ((TElWin32CryptoProviderOptions) Options).FCacheKeyContexts;
			FStorePublicKeysInMemoryContainers = ((TElWin32CryptoProviderOptions) Options).FStorePublicKeysInMemoryContainers;
			FForceEnhancedCSPForLongKeys = ((TElWin32CryptoProviderOptions) Options).FForceEnhancedCSPForLongKeys;
			FAutoSelectEnhancedCSP = ((TElWin32CryptoProviderOptions) Options).FAutoSelectEnhancedCSP;
			FTryAlternativeKeySpecOnFailure = ((TElWin32CryptoProviderOptions) Options).FTryAlternativeKeySpecOnFailure;
			FGenerateExportablePrivateKeys = ((TElWin32CryptoProviderOptions) Options).FGenerateExportablePrivateKeys;
			FUseLocalMachineAccount = ((TElWin32CryptoProviderOptions) Options).FUseLocalMachineAccount;
		}
	}

	/**
	 * Getter for FUseForPublicKeyOperations. Like every getter here, it returns the stored field
	 * with nothing derived.
	 */
	public final boolean TElWin32CryptoProviderOptions$UseForPublicKeyOperations$public$getter$6() 
	{
		boolean result;
		result = FUseForPublicKeyOperations;
		return result;
	}

	/**
	 * Like every setter in this class, stores the value with no check and no side effect on other
	 * flags. A later call to Init or Assign overwrites it.
	 */
	public final void TElWin32CryptoProviderOptions$UseForPublicKeyOperations$public$setter$7(boolean value) 
	{
		FUseForPublicKeyOperations = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseForSymmetricKeyOperations$public$getter$10() 
	{
		boolean result;
		result = FUseForSymmetricKeyOperations;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseForSymmetricKeyOperations$public$setter$11(boolean value) 
	{
		FUseForSymmetricKeyOperations = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseForHashingOperations$public$getter$14() 
	{
		boolean result;
		result = FUseForHashingOperations;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseForHashingOperations$public$setter$15(boolean value) 
	{
		FUseForHashingOperations = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseForNonPrivateOperations$public$getter$18() 
	{
		boolean result;
		result = FUseForNonPrivateOperations;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseForNonPrivateOperations$public$setter$19(boolean value) 
	{
		FUseForNonPrivateOperations = value;
	}

	/**
	 * Only records the flag; neither accessor synchronizes, so concurrent setters race like any
	 * plain field write.
	 */
	public final boolean TElWin32CryptoProviderOptions$ThreadSafe$public$getter$22() 
	{
		boolean result;
		result = FThreadSafe;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$ThreadSafe$public$setter$23(boolean value) 
	{
		FThreadSafe = value;
	}

	/**
	 * The provider-selection flags below are independent. Setting one, for example turning
	 * FUseBaseCSP off, changes no other flag.
	 */
	public final boolean TElWin32CryptoProviderOptions$UseBaseCSP$public$getter$26() 
	{
		boolean result;
		result = FUseBaseCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseBaseCSP$public$setter$27(boolean value) 
	{
		FUseBaseCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseStrongCSP$public$getter$30() 
	{
		boolean result;
		result = FUseStrongCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseStrongCSP$public$setter$31(boolean value) 
	{
		FUseStrongCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseEnhancedCSP$public$getter$34() 
	{
		boolean result;
		result = FUseEnhancedCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseEnhancedCSP$public$setter$35(boolean value) 
	{
		FUseEnhancedCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseAESCSP$public$getter$38() 
	{
		boolean result;
		result = FUseAESCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseAESCSP$public$setter$39(boolean value) 
	{
		FUseAESCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseDSSCSP$public$getter$42() 
	{
		boolean result;
		result = FUseDSSCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseDSSCSP$public$setter$43(boolean value) 
	{
		FUseDSSCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseBaseDSSDHCSP$public$getter$46() 
	{
		boolean result;
		result = FUseBaseDSSDHCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseBaseDSSDHCSP$public$setter$47(boolean value) 
	{
		FUseBaseDSSDHCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseEnhancedDSSDHCSP$public$getter$50() 
	{
		boolean result;
		result = FUseEnhancedDSSDHCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseEnhancedDSSDHCSP$public$setter$51(boolean value) 
	{
		FUseEnhancedDSSDHCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseRSASchannelCSP$public$getter$54() 
	{
		boolean result;
		result = FUseRSASchannelCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseRSASchannelCSP$public$setter$55(boolean value) 
	{
		FUseRSASchannelCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseRSASignatureCSP$public$getter$58() 
	{
		boolean result;
		result = FUseRSASignatureCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseRSASignatureCSP$public$setter$59(boolean value) 
	{
		FUseRSASignatureCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseECDSASigCSP$public$getter$62() 
	{
		boolean result;
		result = FUseECDSASigCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseECDSASigCSP$public$setter$63(boolean value) 
	{
		FUseECDSASigCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseECNRASigCSP$public$getter$66() 
	{
		boolean result;
		result = FUseECNRASigCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseECNRASigCSP$public$setter$67(boolean value) 
	{
		FUseECNRASigCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseECDSAFullCSP$public$getter$70() 
	{
		boolean result;
		result = FUseECDSAFullCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseECDSAFullCSP$public$setter$71(boolean value) 
	{
		FUseECDSAFullCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseECNRAFullCSP$public$getter$74() 
	{
		boolean result;
		result = FUseECNRAFullCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseECNRAFullCSP$public$setter$75(boolean value) 
	{
		FUseECNRAFullCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseDHSchannelCSP$public$getter$78() 
	{
		boolean result;
		result = FUseDHSchannelCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseDHSchannelCSP$public$setter$79(boolean value) 
	{
		FUseDHSchannelCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$UseCPGOST$public$getter$82() 
	{
		boolean result;
		result = FUseCPGOST;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseCPGOST$public$setter$83(boolean value) 
	{
		FUseCPGOST = value;
	}

	/**
	 * Setting FFIPSMode touches only this field. It does not switch any provider flag on or off.
	 */
	public final boolean TElWin32CryptoProviderOptions$FIPSMode$public$getter$86() 
	{
		boolean result;
		result = FFIPSMode;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$FIPSMode$public$setter$87(boolean value) 
	{
		FFIPSMode = value;
	}

	public final boolean TElWin32CryptoProviderOptions$CacheKeyContexts$public$getter$90() 
	{
		boolean result;
		result = FCacheKeyContexts;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$CacheKeyContexts$public$setter$91(boolean value) 
	{
		FCacheKeyContexts = value;
	}

	public final boolean TElWin32CryptoProviderOptions$StorePublicKeysInMemoryContainers$public$getter$94() 
	{
		boolean result;
		result = FStorePublicKeysInMemoryContainers;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$StorePublicKeysInMemoryContainers$public$setter$95(boolean value) 
	{
		FStorePublicKeysInMemoryContainers = value;
	}

	/**
	 * FForceEnhancedCSPForLongKeys, FAutoSelectEnhancedCSP and FUseEnhancedCSP are three separate
	 * fields. Setting any one leaves the other two as they were.
	 */
	public final boolean TElWin32CryptoProviderOptions$ForceEnhancedCSPForLongKeys$public$getter$98() 
	{
		boolean result;
		result = FForceEnhancedCSPForLongKeys;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$ForceEnhancedCSPForLongKeys$public$setter$99(boolean value) 
	{
		FForceEnhancedCSPForLongKeys = value;
	}

	public final boolean TElWin32CryptoProviderOptions$AutoSelectEnhancedCSP$public$getter$102() 
	{
		boolean result;
		result = FAutoSelectEnhancedCSP;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$AutoSelectEnhancedCSP$public$setter$103(boolean value) 
	{
		FAutoSelectEnhancedCSP = value;
	}

	public final boolean TElWin32CryptoProviderOptions$TryAlternativeKeySpecOnFailure$public$getter$106() 
	{
		boolean result;
		result = FTryAlternativeKeySpecOnFailure;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$TryAlternativeKeySpecOnFailure$public$setter$107(boolean value) 
	{
		FTryAlternativeKeySpecOnFailure = value;
	}

	public final boolean TElWin32CryptoProviderOptions$GenerateExportablePrivateKeys$public$getter$110() 
	{
		boolean result;
		result = FGenerateExportablePrivateKeys;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$GenerateExportablePrivateKeys$public$setter$111(boolean value) 
	{
		FGenerateExportablePrivateKeys = value;
	}

	/**
	 * Last flag pair; its default from Init is false.
	 */
	public final boolean TElWin32CryptoProviderOptions$UseLocalMachineAccount$public$getter$114() 
	{
		boolean result;
		result = FUseLocalMachineAccount;
		return result;
	}

	public final void TElWin32CryptoProviderOptions$UseLocalMachineAccount$public$setter$115(boolean value) 
	{
		FUseLocalMachineAccount = value;
	}


	/**
	 * Empty. The static block calls it once when the class is loaded, so it changes no state.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
