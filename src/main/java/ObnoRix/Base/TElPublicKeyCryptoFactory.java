package ObnoRix.Base;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

/**
 * Provides create support for the public key based cryptosystems
 */
public class TElPublicKeyCryptoFactory extends TObject 
{
	
	ArrayList FRegisteredClasses;
	
	TElCustomCryptoProvider FCryptoProvider;
	
	TElCustomCryptoProviderManager FCryptoProviderManager;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * This order decides precedence in CreateInstance and IsAlgorithmSupported. Classes added
     * later with RegisterClass are checked after these.
     */
    final void RegisterDefaultClasses() {
        RegisterClass(TElRSAPublicKeyCrypto.class);
        RegisterClass(TElDSAPublicKeyCrypto.class);
        RegisterClass(TElDHPublicKeyCrypto.class);
        RegisterClass(TElElGamalPublicKeyCrypto.class);
        RegisterClass(TElECDSAPublicKeyCrypto.class);
        RegisterClass(TElGOST94PublicKeyCrypto.class);
        RegisterClass(TElGOST2001PublicKeyCrypto.class);
    }

    /**
     * Gives access to the algorithm types.
     */
    
    public final Class GetRegisteredClass(int Index) {
        Class<? extends TElPublicKeyCrypto> result = (Class)FRegisteredClasses.GetElementByIndex(Index);
        return result;
    }

    /**
     * This property contains number of registered algorithm types.
     */
    
    public final int GetRegisteredClassCount() {
        int result = FRegisteredClasses.GetCount();
        return result;
    }

    /**
     * @param CryptoProvider Custom crypto provider.
     */
    public TElPublicKeyCryptoFactory(TElCustomCryptoProvider CryptoProvider) {
        // FCryptoProviderManager stays null with this constructor, and instances created here
        // receive that null manager.
        super();
        FRegisteredClasses = new ArrayList();
        RegisterDefaultClasses();
        FCryptoProvider = CryptoProvider;
    }

    /**
     * @param Manager Crypto provider manager.
     * @param CryptoProvider Custom crypto provider.
     */
    public TElPublicKeyCryptoFactory(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        super();
        FRegisteredClasses = new ArrayList();
        RegisterDefaultClasses();
        FCryptoProvider = CryptoProvider;
        FCryptoProviderManager = Manager;
    }

    /**
     * Destroys the class instance.
     */
    public void Destroy() {
    	// Leaves the list null, so any lookup or registration after Destroy fails.
    	Object[] tempRef_FRegisteredClasses = new Object[]{FRegisteredClasses};
		SBUtils.FreeAndNil(tempRef_FRegisteredClasses);
		FRegisteredClasses = (ArrayList)tempRef_FRegisteredClasses[0];
        super.Destroy();
    }

    /**
	 * Creates a key material instance from memory.
	 * 
	 * @param Buffer The memory buffer to decode the key material from.
	 * @param Index Start index in buffer.
	 * @param Size Buffer size.
	 * @param Password A password used to protect the key material. An empty string if no password is used.
	 * @return A key material instance, initialized with the key material from the buffer, or null if
	 * neither an RSA nor a DSA key could be loaded.
	 */
    public final TElPublicKeyMaterial CreateKeyInstance(byte[] Buffer, int Index, int Size, String Password)
	{
        TElPublicKeyMaterial Key;
        TElPublicKeyMaterial result = null;
        // Tries RSA first and DSA second, each as a private key and then as a public key; the
        // first load that succeeds is returned. Every exception is swallowed, and null comes back
        // only when all four attempts fail. These key objects are built without the factory's
        // provider or manager.
        Key = new TElRSAKeyMaterial();
        try {
            ((TElRSAKeyMaterial)Key) .SetPassphrase(Password);
            try {
                Key.LoadSecret(Buffer, Index, Size);
            } catch (Throwable e) {
                Key.LoadPublic(Buffer, Index, Size);
            }
            result = Key;
        } catch (Throwable e) {
            // The failed RSA object is freed before the DSA attempt.
            Object[] tempRef_Key = new Object[]{Key};
			SBUtils.FreeAndNil(tempRef_Key);
			Key = (TElPublicKeyMaterial)tempRef_Key[0];
            Key = new TElDSAKeyMaterial();
            try {
                ((TElDSAKeyMaterial)Key) .SetPassphrase(Password);
                try {
                    Key.LoadSecret(Buffer, Index, Size);
                } catch (Throwable e1) {
                    Key.LoadPublic(Buffer, Index, Size);
                }
                result = Key;
            } catch (Throwable e1) {
                Object[] tempRef_Key2 = new Object[]{Key};
				SBUtils.FreeAndNil(tempRef_Key2);
				Key = (TElPublicKeyMaterial)tempRef_Key2[0];
                result = null;
            }
        }

        return result;
    }

    /**
	 * Creates a key material instance from a stream.
	 * 
	 * @param Stream The stream to load the key from.
	 * @param Password The password used to protect the key. An empty string if no password is used.
	 * @param Count The number of bytes to read from the stream.
	 * @return A key material instance, initialized with the key material read from the stream.
	 */
    public final TElPublicKeyMaterial CreateKeyInstance(java.io.InputStream Stream, String Password, int Count)
	{
        TElPublicKeyMaterial result;
        byte[] buf = new byte[0];
        // Count is passed on as the size whatever length StreamToBuffer returned, and decoding
        // starts at offset 0.
        buf = SBUtils.StreamToBuffer(Stream, Count);
        result = CreateKeyInstance(buf, 0, Count, Password);
        return result;
    }

    /**
	 * Creates a key material object instance.
	 * 
	 * @param Alg An algorithm identifier.
	 * @return A key material instance, or null if the algorithm is not supported.
	 */
    public final TElPublicKeyMaterial CreateKeyInstance(int Alg)
		 {
        TElPublicKeyMaterial result = null;
        // Normalizing first lets alias constants reach the same cases below. Any value without a
        // case returns null.
        Alg = SBConstants.NormalizeAlgorithmConstant(Alg);
        // values are normalized public key algorithm constants
        switch (Alg) {
            case 29697:
                result = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                break;
            case 29698:
                result = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                break;
            case 29699:
                result = new TElElGamalKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                break;
            case 29700:
                result = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                break;
            // Both constants produce the same EC key material.
            case 29701:
            case 29702:
                result = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                break;
            case 29703:
                result = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                break;
            case 29706:
                // Built with the provider only; the manager is not passed on.
                result = new TElGOST2001KeyMaterial(FCryptoProvider);
                break;
        }

        return result;
    }

    /**
	 * Registers a new cryptosystem description in the factory.
	 * 
	 * @param Cls Class to register.
	 */
    public final void RegisterClass(Class<? extends TElPublicKeyCrypto> Cls) {
        // No duplicate check; a class registered twice is simply scanned twice.
        FRegisteredClasses.Add(Cls);
    }

    /**
     * Creates a class instance.
     *
     * @param OID DER-encoded object identifier of the algorithm to be used.
     * @return The class instance of the TElPublicKeyCrypto - based type or NULL if no
     * such class found.
     */
    public final TElPublicKeyCrypto CreateInstance(byte[] OID) {
        TElPublicKeyCrypto result = null;
        int i;
        Class<? extends TElPublicKeyCrypto> Cls;
        // Linear scan in registration order. An instance of the first matching class is created
        // and returned at once.
        for (i = 0; i <= FRegisteredClasses.GetCount() - 1; i++) {
            Cls = (Class)FRegisteredClasses.GetElementByIndex(i);
            if (TElPublicKeyCrypto.IsAlgorithmSupported(Cls, OID)) {
                result = TElPublicKeyCrypto.Create(Cls, OID, FCryptoProviderManager, FCryptoProvider);
                return result;
            }
        }

        result = null;
        return result;
    }

    /**
     * Creates a class instance.
     *
     * @param Alg An algorithm identifier.
     * @return The class instance of the TElPublicKeyCrypto - based type or NULL if no
     * such class found.
     */
    public final TElPublicKeyCrypto CreateInstance(int Alg) {
        TElPublicKeyCrypto result = null;
        int i;
        Class<? extends TElPublicKeyCrypto> Cls;
        for (i = 0; i <= FRegisteredClasses.GetCount() - 1; i++) {
            Cls = (Class)FRegisteredClasses.GetElementByIndex(i);
            if (TElPublicKeyCrypto.IsAlgorithmSupported(Cls, Alg)) {
                result = TElPublicKeyCrypto.Create(Cls, Alg, FCryptoProviderManager, FCryptoProvider);
                return result;
            }
        }

        result = null;
        return result;
    }

    /**
     * This method checks if the specified algorithm is supported.
     *
     * @param OID DER-encoded algorithm OID.
     * @return True if the algorithm is supported by the cryptosystem, false otherwise.
     */
    public final boolean IsAlgorithmSupported(byte[] OID) {
        boolean result;
        int i;
        result = false;
        for (i = 0; i <= FRegisteredClasses.GetCount() - 1; i++) {
            if (TElPublicKeyCrypto.IsAlgorithmSupported((Class)FRegisteredClasses.GetElementByIndex(i), OID)) {
                result = true;
                return result;
            }
        }

        return result;
    }

    /**
     * This method checks if the specified algorithm is supported.
     *
     * @param Alg An algorithm identifier.
     * @return True if the algorithm is supported by the cryptosystem, false otherwise.
     */
    public final boolean IsAlgorithmSupported(int Alg) {
        boolean result;
        int i;
        result = false;
        for (i = 0; i <= FRegisteredClasses.GetCount() - 1; i++) {
            if (TElPublicKeyCrypto.IsAlgorithmSupported((Class)FRegisteredClasses.GetElementByIndex(i), Alg)) {
                result = true;
                return result;
            }
        }

        return result;
    }

    /**
     * Registers nothing and leaves the list null; the other methods need a list set by the other
     * constructors.
     */
    public TElPublicKeyCryptoFactory() {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
