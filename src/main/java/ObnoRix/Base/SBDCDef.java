package ObnoRix.Base;

public final class SBDCDef
{
}
