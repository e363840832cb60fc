package ObnoRix.Base;

public final class SBCryptoProvManager
{
}
