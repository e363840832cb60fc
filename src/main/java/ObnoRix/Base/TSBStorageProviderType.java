package ObnoRix.Base;

/**
 * Windows cryptographic provider used by a certificate store; the ordinals map to the names in TElWinCertStorage.GetProviderString.
 */
public enum TSBStorageProviderType
{
    ptDefault, ptBaseDSSDH, ptBaseDSS, ptBase, ptRSASchannel, ptRSASignature, ptEnhancedDSSDH, ptEnhancedRSAAES, ptEnhanced, ptBaseSmartCard, ptStrong, ptCryptoProGOST94, ptCryptoProGOST2001;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
