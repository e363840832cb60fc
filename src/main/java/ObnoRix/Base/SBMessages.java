package ObnoRix.Base;

public final class SBMessages
{
}
