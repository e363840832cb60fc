/*
 * Holds one PKCS#7 issuer reference: a distinguished name object, serial number bytes, subject key
 * identifier bytes, and an issuer type that says which form is meant, starting as
 * issuer-and-serial-number. The name object is created here, owned by the issuer and freed in
 * Destroy, while the byte arrays are stored and handed out by reference. Each property has two
 * accessor pairs that read and write the same field, so a value set through one is seen through
 * the other.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7Issuer extends TObject
{
	protected TElRelativeDistinguishedName FIssuer;
	protected byte[] FSerialNumber;
	protected byte[] FSubjectKeyIdentifier;
	protected TSBPKCS7IssuerType FIssuerType;

	public TElPKCS7Issuer()
	{
		TElPKCS7Issuer pKCS7Issuer = this;
		// Created once and kept for the object's whole life; Assign copies into it rather than
		// replacing it, so a reference handed out by the issuer getters stays valid until Destroy.
		this.FIssuer = new TElRelativeDistinguishedName();
		this.FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
	}

	@Override
	public void Destroy()
	{
		// Frees the owned name before the inherited teardown; the issuer must not be used
		// afterwards.
		this.FIssuer.Free();
		super.Destroy();
	}

	public final void Assign(TElPKCS7Issuer Source)
	{
		// The serial number and key identifier arrays are shared with Source, not copied, so
		// changing their bytes in one issuer shows in the other; the name is copied through its
		// own Assign.
		this.FSerialNumber = Source.FSerialNumber;
		this.FIssuer.Assign(Source.FIssuer);
		this.FIssuerType = Source.TElPKCS7Issuer$IssuerType$public$getter$46();
		this.FSubjectKeyIdentifier = Source.TElPKCS7Issuer$SubjectKeyIdentifier$public$getter$42();
	}

	public final TElRelativeDistinguishedName TElPKCS7Issuer$Issuer$public$getter$35()
	{
		TElRelativeDistinguishedName result = this.FIssuer;
		return result;
	}

	public final byte[] TElPKCS7Issuer$SerialNumber$public$getter$38()
	{
		// The empty array is replaced at once, so this returns null until a serial number is set.
		byte[] result = new byte[0];
		result = this.FSerialNumber;
		return result;
	}

	public final void TElPKCS7Issuer$SerialNumber$public$setter$39(byte[] newValue)
	{
		this.FSerialNumber = newValue;
	}

	public final byte[] TElPKCS7Issuer$SubjectKeyIdentifier$public$getter$42()
	{
		byte[] result = new byte[0];
		result = this.FSubjectKeyIdentifier;
		return result;
	} // TElPKCS7Issuer$SubjectKeyIdentifier$public$getter$42()

	public final void TElPKCS7Issuer$SubjectKeyIdentifier$public$setter$43(byte[] newValue)
	{
		this.FSubjectKeyIdentifier = newValue;
	} // TElPKCS7Issuer$SubjectKeyIdentifier$public$setter$43()

	public final TSBPKCS7IssuerType TElPKCS7Issuer$IssuerType$public$getter$46()
	{
		TSBPKCS7IssuerType result = this.FIssuerType;
		return result;
	} // TElPKCS7Issuer$IssuerType$public$getter$46()

	public final void TElPKCS7Issuer$IssuerType$public$setter$47(TSBPKCS7IssuerType newValue)
	{
		this.FIssuerType = newValue;
	} // TElPKCS7Issuer$IssuerType$public$setter$47()

	public final TElRelativeDistinguishedName GetIssuer()
	{
		TElRelativeDistinguishedName result;
		result = this.FIssuer;
		return result;
	} // GetIssuer()

	public final byte[] GetSerialNumber()
	{
		byte[] result = new byte[0];
		result = this.FSerialNumber;
		return result;
	} // GetSerialNumber()

	public final void SetSerialNumber(byte[] Value)
	{
		this.FSerialNumber = Value;
	} // SetSerialNumber()

	public final byte[] GetSubjectKeyIdentifier()
	{
		byte[] result = new byte[0];
		result = this.FSubjectKeyIdentifier;
		return result;
	} // GetSubjectKeyIdentifier()

	public final void SetSubjectKeyIdentifier(byte[] Value)
	{
		this.FSubjectKeyIdentifier = Value;
	} // SetSubjectKeyIdentifier()

	public final TSBPKCS7IssuerType GetIssuerType()
	{
		TSBPKCS7IssuerType result;
		result = this.FIssuerType;
		return result;
	} // GetIssuerType()

	public final void SetIssuerType(TSBPKCS7IssuerType Value)
	{
		this.FIssuerType = Value;
	} // SetIssuerType()

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	} // fpc_init_typed_consts_helper()

} // TElPKCS7Issuer
