/*
 * Describes one recipient of an enveloped PKCS#7 message: a version number, an issuer that
 * identifies the recipient, the key encryption algorithm, and the encrypted key bytes. The
 * algorithm is kept both as raw bytes with parameter bytes and as an optional algorithm identifier
 * object. The issuer is created with the recipient and lives as long as it. The identifier starts
 * as null and, if set, is freed with the recipient in Destroy. Two accessor pairs per property
 * read and write the same fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7Recipient extends TObject
{
	int FVersion;
	/**
	 * Owned; created in the constructor, freed in Destroy and not replaced by any method here, so
	 * callers fill it through the reference the issuer getters return.
	 */
	TElPKCS7Issuer FIssuer;
	byte[] FKeyEncryptionAlgorithm;
	byte[] FKeyEncryptionAlgorithmParams;
	/**
	 * Optional object form of the algorithm, null until set; the object set here is freed in
	 * Destroy, so setting it hands it over to this recipient.
	 */
	TElAlgorithmIdentifier FKeyEncryptionAlgorithmIdentifier;
	byte[] FEncryptedKey;

	public TElPKCS7Recipient()
	{
		this.FIssuer = new TElPKCS7Issuer();
		this.FKeyEncryptionAlgorithmIdentifier = null;
	}

	@Override
	public void Destroy()
	{
		this.FIssuer.Free();
		// The null check keeps Destroy from freeing an identifier that was never set.
		if (this.FKeyEncryptionAlgorithmIdentifier != null)
		{
			// The one-element array acts as a by-reference argument, letting FreeAndNil replace
			// the reference; the field then takes back whatever it left.
			Object[] os = new Object[1];
			os[0] = this.FKeyEncryptionAlgorithmIdentifier;
			SBUtils.FreeAndNil(os);
			this.FKeyEncryptionAlgorithmIdentifier = (TElAlgorithmIdentifier) os[0];
		}
		super.Destroy();
	}

	public final int TElPKCS7Recipient$Version$public$getter$62()
	{
		int result = this.FVersion;
		return result;
	} // TElPKCS7Recipient$Version$public$getter$62()

	public final void TElPKCS7Recipient$Version$public$setter$63(int newValue)
	{
		this.FVersion = newValue;
	} // TElPKCS7Recipient$Version$public$setter$63()

	public final TElPKCS7Issuer TElPKCS7Recipient$Issuer$public$getter$66()
	{
		TElPKCS7Issuer result = this.FIssuer;
		return result;
	} // TElPKCS7Recipient$Issuer$public$getter$66()

	public final byte[] TElPKCS7Recipient$KeyEncryptionAlgorithm$public$getter$69()
	{
		// The empty array is thrown away at once; the getter returns the field itself, null if
		// never assigned.
		byte[] result = new byte[0];
		result = this.FKeyEncryptionAlgorithm;
		return result;
	} // TElPKCS7Recipient$KeyEncryptionAlgorithm$public$getter$69()

	public final void TElPKCS7Recipient$KeyEncryptionAlgorithm$public$setter$70(byte[] newValue)
	{
		this.FKeyEncryptionAlgorithm = newValue;
	} // TElPKCS7Recipient$KeyEncryptionAlgorithm$public$setter$70()

	public final byte[] TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$getter$73()
	{
		byte[] result = new byte[0];
		result = this.FKeyEncryptionAlgorithmParams;
		return result;
	} // TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$getter$73()

	public final void TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$setter$74(byte[] newValue)
	{
		this.FKeyEncryptionAlgorithmParams = newValue;
	} // TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$setter$74()

	public final TElAlgorithmIdentifier TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$getter$77()
	{
		TElAlgorithmIdentifier result = this.FKeyEncryptionAlgorithmIdentifier;
		return result;
	} // TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$getter$77()

	/**
	 * Only the object set last is the one Destroy frees.
	 */
	public final void TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$setter$78(TElAlgorithmIdentifier newValue)
	{
		this.FKeyEncryptionAlgorithmIdentifier = newValue;
	} // TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$setter$78()

	public final byte[] TElPKCS7Recipient$EncryptedKey$public$getter$81()
	{
		byte[] result = new byte[0];
		result = this.FEncryptedKey;
		return result;
	} // TElPKCS7Recipient$EncryptedKey$public$getter$81()

	public final void TElPKCS7Recipient$EncryptedKey$public$setter$82(byte[] newValue)
	{
		this.FEncryptedKey = newValue;
	} // TElPKCS7Recipient$EncryptedKey$public$setter$82()

	public final int GetVersion()
	{
		int result;
		result = this.FVersion;
		return result;
	} // GetVersion()

	public final void SetVersion(int Value)
	{
		this.FVersion = Value;
	} // SetVersion()

	public final TElPKCS7Issuer GetIssuer()
	{
		TElPKCS7Issuer result;
		result = this.FIssuer;
		return result;
	} // GetIssuer()

	public final byte[] GetKeyEncryptionAlgorithm()
	{
		byte[] result = new byte[0];
		result = this.FKeyEncryptionAlgorithm;
		return result;
	} // GetKeyEncryptionAlgorithm()

	public final void SetKeyEncryptionAlgorithm(byte[] Value)
	{
		this.FKeyEncryptionAlgorithm = Value;
	} // SetKeyEncryptionAlgorithm()

	public final byte[] GetKeyEncryptionAlgorithmParams()
	{
		byte[] result = new byte[0];
		result = this.FKeyEncryptionAlgorithmParams;
		return result;
	} // GetKeyEncryptionAlgorithmParams()

	public final void SetKeyEncryptionAlgorithmParams(byte[] Value)
	{
		this.FKeyEncryptionAlgorithmParams = Value;
	} // SetKeyEncryptionAlgorithmParams()

	public final TElAlgorithmIdentifier GetKeyEncryptionAlgorithmIdentifier()
	{
		TElAlgorithmIdentifier result;
		result = this.FKeyEncryptionAlgorithmIdentifier;
		return result;
	} // GetKeyEncryptionAlgorithmIdentifier()

	/**
	 * Writes the same field as the property setter above, so Destroy frees whichever object was
	 * set last through either.
	 */
	public final void SetKeyEncryptionAlgorithmIdentifier(TElAlgorithmIdentifier Value)
	{
		this.FKeyEncryptionAlgorithmIdentifier = Value;
	} // SetKeyEncryptionAlgorithmIdentifier()

	public final byte[] GetEncryptedKey()
	{
		byte[] result = new byte[0];
		result = this.FEncryptedKey;
		return result;
	} // GetEncryptedKey()

	public final void SetEncryptedKey(byte[] Value)
	{
		this.FEncryptedKey = Value;
	} // SetEncryptedKey()

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	} // fpc_init_typed_consts_helper()

} // TElPKCS7Recipient
