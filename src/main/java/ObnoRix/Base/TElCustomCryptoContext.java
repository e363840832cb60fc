package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * <p>This class implements the base functionality for all cryptographic 
 * contexts (hash, symmetric and public-key).</p>
 * <p>This class is abstract and should be inherited for all algorithm-specific 
 * context classes.</p>
 */
public abstract class TElCustomCryptoContext extends TObject 
{
    /**
     * The cryptographic provider that instantiated this class.
     */
    protected TElCustomCryptoProvider FProvider;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The public wrappers below only forward to these protected accessors, so subclasses change
     * behaviour by overriding these.
     */
    protected abstract int GetAlgorithm();

    protected abstract int GetAlgorithmClass();

    protected abstract int GetKeySize();

    protected abstract void SetKeySize(int Value);

    protected abstract int GetBlockSize();

    protected abstract void SetBlockSize(int Value);

    protected abstract int GetDigestSize();

    protected abstract void SetDigestSize(int Value);

    protected abstract int GetMode();

    protected abstract void SetMode(int Value);

    protected abstract int GetPadding();

    protected abstract void SetPadding(int Value);

    public abstract byte[] GetContextProp(byte[] Key, byte[] EncryptKey);

    public abstract void SetContextProp(byte[] PropID, byte[] Prop);

    /**
     * The params argument is passed through to the algorithm-specific implementation.
     */
    public abstract TElCustomCryptoContext Clone(TElCPParameters params);

    /**
     * The estimate is a long so inputs beyond the int range can be sized.
     */
    public abstract long EstimateOutputSize(long InputSize);

    /**
     * <p>Returns the algorithm used by this context.</p>
     */
    public final int SBCryptoProv$$143GetAlgorithm$public()
    {
        // Callers outside the class hierarchy reach the algorithm only through this forwarder.
        int result = 0;
        result = GetAlgorithm();
        return result;
    }

    /**
     * <p>Returns the cryptographic provider.</p>
     */
    public final TElCustomCryptoProvider TElCustomCryptoContext$CryptoProvider$public$getter$146()
    {
        TElCustomCryptoProvider result = null;
        // The field is returned as stored; this class never assigns it.
        result = FProvider;
        return result;
    }

    public final TElCustomCryptoProvider GetCryptoProvider()
    {
        return FProvider;
    }

    /**
     * <p>Returns the key size used by the algorithm.</p>
     */
    public final int SBCryptoProv$$149GetKeySize$public()
    {
        int result = 0;
        result = GetKeySize();
        return result;
    }

    /**
     * The value goes to the subclass unchanged; any range check belongs to the subclass setter.
     */
    public final void SBCryptoProv$$150SetKeySize$public(int value)
    {
        SetKeySize(value);
    }

    /**
     * <p>Returns block size used by the algorithm.</p>
     */
    public final int SBCryptoProv$$153GetBlockSize$public()
    {
        int result = 0;
        result = GetBlockSize();
        return result;
    }

    public final void SBCryptoProv$$154SetBlockSize$public(int value)
    {
        SetBlockSize(value);
    }

    /**
     * <p>Returns the digest size used by the algorithm.</p>
     */
    public final int SBCryptoProv$$157GetDigestSize$public()
    {
        int result = 0;
        result = GetDigestSize();
        return result;
    }

    public final void SBCryptoProv$$158SetDigestSize$public(int value)
    {
        SetDigestSize(value);
    }

    /**
     * <p>Returns the cryptographic mode used by the algorithm.</p>
     */
    public final int SBCryptoProv$$161GetMode$public()
    {
        int result = 0;
        result = GetMode();
        return result;
    }

    public final void SBCryptoProv$$162SetMode$public(int value)
    {
        SetMode(value);
    }

    /**
     * <p>Returns the padding mode used by the algorithm.</p>
     */
    public final int SBCryptoProv$$165GetPadding$public()
    {
        int result = 0;
        result = GetPadding();
        return result;
    }

    public final void SBCryptoProv$$166SetPadding$public(int value)
    {
        SetPadding(value);
    }

    public final int SBCryptoProv$$169GetAlgorithmClass$public()
    {
        int result = 0;
        result = GetAlgorithmClass();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
