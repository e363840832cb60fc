/*
 * Keeps a registry of cryptography providers with two engine types: in ordinal 0 every provider is
 * enabled, and in ordinal 1 only Win32 providers in FIPS mode are used. Init registers the
 * built-in provider, adds the Win32 provider only when JNI is up, and makes the built-in one the
 * default. SetEngineType then rewrites each provider's enabled flag and Win32 options and swaps
 * the default provider. IsProviderAllowed filters by the stored type. The two lookups scan
 * FProviders under FLock's read lock.
 */
package ObnoRix.Base;

/**
 * The builtin cryptography provider manager
 */
@SuppressWarnings({
    "unused", "UnusedAssignment", "unchecked", "ManualArrayCopy", "RedundantStringConstructorCall"
})
public class TElBuiltInCryptoProviderManager extends TElCustomCryptoProviderManager {

	// Current engine type. Init sets it to cetDefault, only SetEngineType changes it afterwards,
	// and IsProviderAllowed reads it to filter providers.
	TSBCryptoEngineType FEngineType;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the first enabled built-in cryptography provider
	 */
	public final TElCustomCryptoProvider GetBuiltInCryptoProvider()
	{
		TElCustomCryptoProvider Prov;
		Prov = null;
		// The read lock covers the whole scan and is released in finally, so a failing cast still
		// frees it. The result stays null when no provider qualifies.
		FLock.WaitToRead();
		try 
		{
			int stop18 = (this.FProviders.GetCount() - 1);
			for (int i = 0; i <= stop18; i++)
			{
				// Providers are checked in registration order and the first match wins, e.g.
				// [disabled built-in, Win32, enabled built-in] returns the third.
				if ((((TElCustomCryptoProvider)this.FProviders.GetElementByIndex(i)).GetEnabled() && 
					(this.FProviders.GetElementByIndex(i) instanceof TElBuiltInCryptoProvider))) 
				{
					Prov = (TElCustomCryptoProvider)this.FProviders.GetElementByIndex(i);
					break;
				}
			}
		} 
		finally 
		{
			FLock.Done();
		}
		return Prov;
	}

	/**
	 * Queries the first enabled win32 crypto provider
	 */
	public final TElCustomCryptoProvider GetWin32CryptoProvider()
	{
		TElCustomCryptoProvider Prov;
		Prov = null;
		FLock.WaitToRead();
		try 
		{
			int stop19 = (this.FProviders.GetCount() - 1);
			for (int i = 0; i <= stop19; i++)
			{
				// Same scan as GetBuiltInCryptoProvider but matching Win32 providers. It gives
				// null if none is enabled or none was registered, as when Init skipped it because
				// JNI was not initialized.
				if ((((TElCustomCryptoProvider)this.FProviders.GetElementByIndex(i)).GetEnabled() && 
					(this.FProviders.GetElementByIndex(i) instanceof TElWin32CryptoProvider))) 
				{
					Prov = (TElCustomCryptoProvider)this.FProviders.GetElementByIndex(i);
					break;
				}
			}
		} 
		finally 
		{
			FLock.Done();
		}
		return Prov;
	}
	/**
	 * Sets crypto engine type and reconfigures the registered providers accordingly
	 */
	public final void SetEngineType(TSBCryptoEngineType Value)
	{
		// Setting the current value again does nothing, so provider flags changed by hand since
		// the last switch are kept.
		if (FEngineType.fpcOrdinal() != Value.fpcOrdinal())
		{
			TElCustomCryptoProvider Prov;
			switch (Value.fpcOrdinal())	
			{
				// Ordinal 0 re-enables every provider, limits Win32 providers to public-key work
				// with FIPS off, and makes the first enabled built-in provider the default, which
				// is null if none is registered.
				case 0: 
				{
					int stop20 = (this.FProviders.GetCount() - 1);
					for (int i = 0; i <= stop20; i++)
					{
						Prov = (TElCustomCryptoProvider)this.FProviders.GetElementByIndex(i);
						if (Prov instanceof TElWin32CryptoProvider)
						{
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$FIPSMode$public$setter$87(false);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForPublicKeyOperations$public$setter$7(true);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForSymmetricKeyOperations$public$setter$11(false);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForHashingOperations$public$setter$15(false);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForNonPrivateOperations$public$setter$19(false);
						}
						Prov.TElCustomCryptoProvider$Enabled$public$setter$269(true);
					}
					FDefaultProvider = GetBuiltInCryptoProvider();
					break;
				}
				// Ordinal 1 disables every non-Win32 provider and turns Win32 providers on with
				// FIPS and all operation kinds, which is exactly what IsProviderAllowed accepts in
				// this mode.
				case 1: 
				{
					int stop21 = (this.FProviders.GetCount() - 1);
					for (int i = 0; i <= stop21; i++)
					{
						Prov = (TElCustomCryptoProvider)this.FProviders.GetElementByIndex(i);
						if (!(Prov instanceof TElWin32CryptoProvider))
						{
							Prov.TElCustomCryptoProvider$Enabled$public$setter$269(false);
						}
						else
						{
							Prov.TElCustomCryptoProvider$Enabled$public$setter$269(true);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$FIPSMode$public$setter$87(true);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForPublicKeyOperations$public$setter$7(true);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForSymmetricKeyOperations$public$setter$11(true);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForHashingOperations$public$setter$15(true);
							((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$UseForNonPrivateOperations$public$setter$19(true);
						}
					}
					FDefaultProvider = SBCryptoProvWin32.Win32CryptoProvider();
					break;
				}
			}
			// Any other ordinal leaves the providers untouched but is still recorded.
			FEngineType = Value;
		}
	}
	
	@Override
	public void Init() {
		super.Init();
		// The built-in provider is registered before the Win32 one, so registration-order scans
		// meet it first.
		RegisterCryptoProvider(SBCryptoProvBuiltInEx.BuiltInCryptoProviderEx());
		if (JNI.isInitialized()) RegisterCryptoProvider(SBCryptoProvWin32.Win32CryptoProvider());
		
		FDefaultProvider = SBCryptoProvBuiltInEx.BuiltInCryptoProviderEx();
		FEngineType = TSBCryptoEngineType.cetDefault;
	}
	
	@Override
	public void Deinit() {
		super.Deinit();
	}
	
	@Override
	public boolean IsProviderAllowed(TElCustomCryptoProvider Prov) {
		
		boolean result = false;
		// Every type except ordinal 1 allows any provider. Under ordinal 1 only a Win32 provider
		// whose options report FIPS mode passes, so a built-in provider is rejected.
		switch(FEngineType.fpcOrdinal()) {
			default: {
				result = true;
				break;
			}
			case 1: {
				if (
						(Prov instanceof TElWin32CryptoProvider) && 
						(((TElWin32CryptoProviderOptions)(Prov.TElCustomCryptoProvider$Options$public$getter$265())).TElWin32CryptoProviderOptions$FIPSMode$public$getter$86())) 
					result = true;
				else 
					result = false;
			}
		}
		
		return result;
	}
	
	// Returns the same field as GetEngineType.
	public final TSBCryptoEngineType TElBuiltInCryptoProviderManager$EngineType$public$getter$24() {
		return FEngineType;
	}

	public final TSBCryptoEngineType GetEngineType() {
		return FEngineType;
	}

	public static void fpc_init_typed_consts_helper() {}

}
