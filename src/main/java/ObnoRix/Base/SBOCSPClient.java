package ObnoRix.Base;

public final class SBOCSPClient
{
}
