package ObnoRix.Base;

public final class SBTSPClient
{
}
