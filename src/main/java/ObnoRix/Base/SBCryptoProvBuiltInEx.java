package ObnoRix.Base;

public final class SBCryptoProvBuiltInEx
{
}
