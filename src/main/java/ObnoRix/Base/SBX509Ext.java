package ObnoRix.Base;

public final class SBX509Ext
{
}
