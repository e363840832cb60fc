package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The header of a PVK private key file: six 32-bit fields, written little-endian in this order by
 * SBX509.PVKHeaderToByteArray.
 */
public final class TPVKHeader extends FpcBaseRecordType
{
    public int magic;
    public int reserved;
    public int keytype;
    public int encrypted;
    public int saltlen;
    public int keylen;
}
