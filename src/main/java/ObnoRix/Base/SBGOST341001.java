package ObnoRix.Base;

public final class SBGOST341001
{
}
