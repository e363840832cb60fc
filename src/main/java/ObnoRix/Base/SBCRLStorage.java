package ObnoRix.Base;

public final class SBCRLStorage
{
}
