package ObnoRix.Base;

public final class SBECDSA
{
}
