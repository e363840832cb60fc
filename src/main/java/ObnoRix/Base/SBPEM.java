package ObnoRix.Base;

public final class SBPEM
{
}
