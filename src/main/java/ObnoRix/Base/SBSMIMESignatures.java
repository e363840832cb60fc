package ObnoRix.Base;

public final class SBSMIMESignatures
{
}
