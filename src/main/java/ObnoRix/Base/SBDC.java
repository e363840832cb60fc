package ObnoRix.Base;

public final class SBDC
{
}
