package ObnoRix.Base;

public final class SBHTTPSConstants
{
}
