package ObnoRix.Base;

import javax.crypto.Cipher;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Keyed Blowfish state for SBBlowfish: the JDK's Blowfish block function keyed for each
 * direction.
 */
public class TSBBlowfishContext extends FpcBaseRecordType
{
	public Cipher Encryptor;
	public Cipher Decryptor;
}
