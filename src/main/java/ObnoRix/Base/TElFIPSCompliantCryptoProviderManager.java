/*
 * Restricts crypto providers to FIPS mode: when JNI is initialized, Init creates one Win32
 * provider, turns on FIPS mode and its public-key, symmetric, hashing and non-private uses,
 * registers it and keeps it in a field. Deinit clears the default provider, unregisters and frees
 * that kept provider, then runs the base Deinit.
 */
package ObnoRix.Base;

public class TElFIPSCompliantCryptoProviderManager extends TElCustomCryptoProviderManager
{
    protected TElCustomCryptoProvider FFIPSCompliantCryptoProvider;

    static
    {
        fpc_init_typed_consts_helper();
    }
  
    public void Init()
    {
        super.Init();
        
        // When JNI is not initialized no provider is created and the field stays null.
        if(JNI.isInitialized())
        {
            TElCustomCryptoProvider Prov = new TElWin32CryptoProvider();
            Prov.TElCustomCryptoProvider$Enabled$public$setter$269(true);
            ((TElWin32CryptoProviderOptions)Prov.TElCustomCryptoProvider$Options$public$getter$265()).TElWin32CryptoProviderOptions$FIPSMode$public$setter$87(true);
            ((TElWin32CryptoProviderOptions)Prov.TElCustomCryptoProvider$Options$public$getter$265()).TElWin32CryptoProviderOptions$UseForPublicKeyOperations$public$setter$7(true);
            ((TElWin32CryptoProviderOptions)Prov.TElCustomCryptoProvider$Options$public$getter$265()).TElWin32CryptoProviderOptions$UseForSymmetricKeyOperations$public$setter$11(true);
            ((TElWin32CryptoProviderOptions)Prov.TElCustomCryptoProvider$Options$public$getter$265()).TElWin32CryptoProviderOptions$UseForHashingOperations$public$setter$15(true);
            ((TElWin32CryptoProviderOptions)Prov.TElCustomCryptoProvider$Options$public$getter$265()).TElWin32CryptoProviderOptions$UseForNonPrivateOperations$public$setter$19(true);
            // Kept so that Deinit unregisters and frees this same instance.
            FFIPSCompliantCryptoProvider = Prov;
            RegisterCryptoProvider(Prov);
        }
    }
  
    public void Deinit()
    {
        FDefaultProvider = null;
        UnregisterCryptoProvider(FFIPSCompliantCryptoProvider);
        // The one-element array carries the reference into FreeAndNil, and copying os[0] back
        // stores whatever it left there in the field.
        Object[] os = new Object[1];
        os[0] = FFIPSCompliantCryptoProvider;
        SBUtils.FreeAndNil(os);
        FFIPSCompliantCryptoProvider = (TElCustomCryptoProvider)os[0];
        super.Deinit();
    }
  
    public boolean IsProviderAllowed(TElCustomCryptoProvider Prov)
    { 
      // The && means the options are cast only for Win32 providers; every other provider type
      // returns false.
      if((Prov instanceof TElWin32CryptoProvider) && ((TElWin32CryptoProviderOptions)Prov.TElCustomCryptoProvider$Options$public$getter$265()).TElWin32CryptoProviderOptions$FIPSMode$public$getter$86() )
        return true; 
      else 
        return false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
