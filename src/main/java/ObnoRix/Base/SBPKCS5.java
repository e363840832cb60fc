package ObnoRix.Base;

public final class SBPKCS5
{
}
