package ObnoRix.Base;

public final class SBCryptoProvBuiltInPKI
{
}
