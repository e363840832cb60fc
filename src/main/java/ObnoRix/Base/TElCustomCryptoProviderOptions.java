/*
 * Holds provider options, at present a maximum public key size. It is set to 8192 on construction,
 * can be changed, and can be copied from another options object with Assign.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCryptoProviderOptions extends TObject
{
    protected int FMaxPublicKeySize;

    protected void Init()
    {
        FMaxPublicKeySize = 8192;
    }

    public TElCustomCryptoProviderOptions()
    {
        super();
        Init();
    }

    /**
     * Copies only the key size, and Options must be non-null.
     */
    public void Assign(TElCustomCryptoProviderOptions Options)
    {
        FMaxPublicKeySize = Options.FMaxPublicKeySize;
    }

    public final int GetMaxPublicKeySize()
    {
        int result = FMaxPublicKeySize;
        return result;
    }

    public final int TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179()
    {
        return FMaxPublicKeySize;
    }

    public final void SetMaxPublicKeySize(int value)
    {
        FMaxPublicKeySize = value;
    }

 
    public static void initTypedConsts()
    {
        
    }
    
    static
    {
        initTypedConsts();
    }
}
