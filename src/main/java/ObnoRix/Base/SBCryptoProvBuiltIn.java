package ObnoRix.Base;

public final class SBCryptoProvBuiltIn
{
}
