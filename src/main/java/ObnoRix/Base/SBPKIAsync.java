package ObnoRix.Base;

public final class SBPKIAsync
{
}
