package ObnoRix.Base;

public final class SBCertRetriever
{
}
