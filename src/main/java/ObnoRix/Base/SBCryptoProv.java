package ObnoRix.Base;

public final class SBCryptoProv
{
}
