package ObnoRix.Base;

public final class SBDCEnc
{
}
