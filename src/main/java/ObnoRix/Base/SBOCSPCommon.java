package ObnoRix.Base;

public final class SBOCSPCommon
{
}
