package ObnoRix.Base;

public final class SBASN1
{
}
