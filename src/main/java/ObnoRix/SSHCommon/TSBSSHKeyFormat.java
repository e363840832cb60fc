package ObnoRix.SSHCommon;

/**
 * The file format of an SSH key: OpenSSH, IETF (RFC 4716), PuTTY (.ppk), an X.509 certificate, or the raw SSH2 key blob.
 */
public enum TSBSSHKeyFormat
{
    kfOpenSSH, kfIETF, kfPuTTY, kfX509, kfBinary;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
