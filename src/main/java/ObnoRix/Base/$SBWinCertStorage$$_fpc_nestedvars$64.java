package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared by TElWinCertStorage.FindMatchingPrivateKey and its KeyMatches helper: the
 * certificate's RSA modulus and exponent, the provider and container being searched, and the
 * caller's out parameters that a match fills.
 */
public final class $SBWinCertStorage$$_fpc_nestedvars$64 extends FpcBaseRecordType
{
    public byte[] CertRSAM;
    public byte[] CertRSAE;
    public String ProvStr;
    public int ProvTp;
    public String ContNameStr;
    public String[] ContainerName;
    public String[] ProvName;
    public int[] ProvType;
    public int[] KeySpec;
}
