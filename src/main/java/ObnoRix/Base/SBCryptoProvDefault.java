/*
 * Both methods delegate to the shared manager from
 * SBCryptoProvManager.DefaultCryptoProviderManager(): one returns its current default provider,
 * and the other sets the provider class it uses as the default.
 */
package ObnoRix.Base;

public final class SBCryptoProvDefault {
    public static final TElCustomCryptoProvider DefaultCryptoProvider() {
        TElCustomCryptoProvider result = 
                          SBCryptoProvManager.DefaultCryptoProviderManager().SBCryptoProv$$346GetDefaultCryptoProvider$public();
        return result;
    }

    public static final void SetDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> Value) {
        SBCryptoProvManager.DefaultCryptoProviderManager().SetDefaultCryptoProviderType(Value);
    }
}
