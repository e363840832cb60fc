package ObnoRix.Base;

public final class SBDCPKIConstants
{
}
