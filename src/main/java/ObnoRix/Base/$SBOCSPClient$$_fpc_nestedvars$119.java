package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared by TElOCSPClient.DoSignRequest and its helpers: the client and the signing certificate.
 */
public final class $SBOCSPClient$$_fpc_nestedvars$119 extends FpcBaseRecordType
{
    public TElOCSPClient $self;
    public TElX509Certificate Cert;
}
