package ObnoRix.SSHClient;

/**
 * When certificate keys are tried: automatically for servers known to take them, never, always, or with the certificate's public key sent as a plain key.
 */
public enum TSBSSHCertAuthMode
{
    camAuto, camNever, camAlways, camCertKeyAsPlainKey;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
