package ObnoRix.Base;

public final class SBGOSTCommon
{
}
