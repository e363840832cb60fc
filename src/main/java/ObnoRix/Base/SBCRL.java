package ObnoRix.Base;

public final class SBCRL
{
}
