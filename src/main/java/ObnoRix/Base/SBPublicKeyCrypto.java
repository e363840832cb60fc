package ObnoRix.Base;

public final class SBPublicKeyCrypto
{
}
