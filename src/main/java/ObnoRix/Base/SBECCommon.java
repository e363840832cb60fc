package ObnoRix.Base;

public final class SBECCommon
{
}
