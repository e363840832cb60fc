/*
 * Holds the fields of a certificate body to be signed: version, serial number, signature
 * algorithm, issuer and subject name lists, validity, public key info and two unique IDs. The
 * constructor creates the name lists, key info and validity objects, and Clear, Destroy and the
 * getters then rely on them. The signature identifier starts null and is set only through
 * SetSignatureIdentifier. Byte arrays are stored and returned by reference, while validity is
 * copied in and out.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElTBSCertificate extends TObject
{
	/**
	 * Starts at 3 from both the constructor and Clear.
	 */
	byte FVersion;
	byte[] FSerialNumber;
	TElAlgorithmIdentifier FSignatureIdentifier;
	TElStringList FIssuer;
	TElStringList FSubject;
	TValidity FValidity;
	TElSubjectPublicKeyInfo FSubjectPublicKeyInfo;
	byte[] FIssuerUniqueID;
	byte[] FSubjectUniqueID;
	
	public void Destroy()
	{
		// Each owned object is wrapped in a one-element array so FreeAndNil can replace the slot;
		// the field is then read back from slot 0, so it holds whatever the call left there.
		TObject[] __translatedVar0 = new TObject[]{FIssuer};
		SBUtils.FreeAndNil(__translatedVar0);
		FIssuer = (TElStringList)__translatedVar0[0];
		TObject[] __translatedVar1 = new TObject[]{FSubject};
		SBUtils.FreeAndNil(__translatedVar1);
		FSubject = (TElStringList)__translatedVar1[0];
		TObject[] __translatedVar2 = new TObject[]{FSubjectPublicKeyInfo};
		SBUtils.FreeAndNil(__translatedVar2);
		FSubjectPublicKeyInfo = (TElSubjectPublicKeyInfo)__translatedVar2[0];
		// The constructor leaves the signature identifier null, so it is freed only when one has
		// been set.
		if (FSignatureIdentifier != null)
		{
			TObject[] __translatedVar3 = new TObject[]{FSignatureIdentifier};
			SBUtils.FreeAndNil(__translatedVar3);
			FSignatureIdentifier = (TElAlgorithmIdentifier)__translatedVar3[0];
		}
		super.Destroy();
	}
	
	/**
	 * Empties the name lists and key info in place rather than replacing them, so references
	 * already handed out by their getters stay valid; FValidity keeps its value. Needs the objects
	 * made by the constructor, so it cannot run after Destroy.
	 */
	public final void Clear() 
	{
		FIssuer.clear();
		FSubject.clear();
		FVersion = 3;
		// After Clear the serial number and unique IDs are empty arrays; before the first Clear or
		// setter call they are null.
		FSerialNumber = new byte[0];
		// The identifier is freed and left null, so GetSignatureIdentifier returns null until a
		// new one is stored.
		if (FSignatureIdentifier != null)
		{
			TObject[] __translatedVar4 = new TObject[]{FSignatureIdentifier};
			SBUtils.FreeAndNil(__translatedVar4);
			FSignatureIdentifier = (TElAlgorithmIdentifier)__translatedVar4[0];
		}
		FSubjectPublicKeyInfo.Clear();
		FIssuerUniqueID = new byte[0];
		FSubjectUniqueID = new byte[0];
	}
	
	public final byte TElTBSCertificate$Version$public$getter$47() 
	{
		return GetVersion();
	}
	
	public final void TElTBSCertificate$Version$public$setter$48(byte Value) 
	{
		SetVersion(Value);
	}
	
	public final byte[] TElTBSCertificate$SerialNumber$public$getter$51() 
	{
		// The empty array is overwritten at once, so a null field comes back as null.
		byte[] result = new byte[0];
		result = GetSerialNumber();
		return result;
	}
	
	public final void TElTBSCertificate$SerialNumber$public$setter$52(byte[] Value) 
	{
		SetSerialNumber(Value);
	}
	
	public final TElAlgorithmIdentifier TElTBSCertificate$SignatureIdentifier$public$getter$55() 
	{
		TElAlgorithmIdentifier result;
		result = GetSignatureIdentifier();
		return result;
	}
	
	public final TElStringList TElTBSCertificate$Issuer$public$getter$58() 
	{
		TElStringList result;
		result = GetIssuer();
		return result;
	}
	
	public final TElStringList TElTBSCertificate$Subject$public$getter$61() 
	{
		TElStringList result;
		result = GetSubject();
		return result;
	}
	
	public final TElSubjectPublicKeyInfo TElTBSCertificate$SubjectPublicKeyInfo$public$getter$64() 
	{
		TElSubjectPublicKeyInfo result;
		result = GetSubjectPublicKeyInfo();
		return result;
	}
	
	public final byte[] TElTBSCertificate$IssuerUniqueID$public$getter$67() 
	{
		byte[] result = new byte[0];
		result = GetIssuerUniqueID();
		return result;
	}
	
	public final void TElTBSCertificate$IssuerUniqueID$public$setter$68(byte[] Value) 
	{
		SetIssuerUniqueID(Value);
	}
	
	public final byte[] TElTBSCertificate$SubjectUniqueID$public$getter$71() 
	{
		byte[] result = new byte[0];
		result = GetSubjectUniqueID();
		return result;
	}
	
	public final void TElTBSCertificate$SubjectUniqueID$public$setter$72(byte[] Value) 
	{
		SetSubjectUniqueID(Value);
	}
	
	public final TValidity TElTBSCertificate$Validity$public$getter$75() 
	{
		// The freshly built TValidity is discarded in favour of the copy that GetValidity returns.
		TValidity result = new TValidity();
		result = GetValidity();
		return result;
	}
	
	public final void TElTBSCertificate$Validity$public$setter$76(TValidity Value) 
	{
		SetValidity(Value);
	}
	
	public final void SetVersion(byte Value)
	{
		// Masking with 255 and casting back leaves the byte unchanged; for example (byte)200 is
		// stored and read back as -56.
		FVersion = (byte)((int)Value & 255);
	}
	
	public final byte GetVersion()
	{
		byte result = 0;
		result = (byte)((int)FVersion & 255);
		return result;
	}
	
	public final void SetSerialNumber(byte[] Value)
	{
		// Keeps the caller's array itself, so later edits to that array change the stored serial
		// number.
		FSerialNumber = Value;
	}
	
	public final byte[] GetSerialNumber()
	{
		byte[] result = new byte[0];
		result = FSerialNumber;
		return result;
	}
	
	public final void SetSignatureIdentifier(TElAlgorithmIdentifier Value)
	{
		FSignatureIdentifier = Value;
	}
	
	public final TElAlgorithmIdentifier GetSignatureIdentifier()
	{
		TElAlgorithmIdentifier result = null;
		result = FSignatureIdentifier;
		return result;
	}
	
	public final TElStringList GetIssuer()
	{
		TElStringList result = null;
		result = FIssuer;
		return result;
	}
	
	public final TElStringList GetSubject()
	{
		TElStringList result = null;
		result = FSubject;
		return result;
	}
	
	public final TElSubjectPublicKeyInfo GetSubjectPublicKeyInfo()
	{
		TElSubjectPublicKeyInfo result = null;
		result = FSubjectPublicKeyInfo;
		return result;
	}
	
	public final void SetIssuerUniqueID(byte[] Value)
	{
		FIssuerUniqueID = Value;
	}
	
	public final byte[] GetIssuerUniqueID()
	{
		byte[] result = new byte[0];
		result = FIssuerUniqueID;
		return result;
	}
	
	public final void SetSubjectUniqueID(byte[] Value)
	{
		FSubjectUniqueID = Value;
	}
	
	public final byte[] GetSubjectUniqueID()
	{
		byte[] result = new byte[0];
		result = FSubjectUniqueID;
		return result;
	}
	
	public final void SetValidity(TValidity Value)
	{
		// Copies Value's contents into the existing FValidity, so the caller's object is not kept
		// and later changes to it have no effect here.
		Value.fpcDeepCopy(FValidity);
	}
	
	public final TValidity GetValidity()
	{
		TValidity result = new TValidity();
		// Each call returns a new copy; changing it does not alter the stored validity.
		FValidity.fpcDeepCopy(result);
		return result;
	}
	
	public TElTBSCertificate()
	{
		FValidity = new TValidity();
		FIssuer = new TElStringList();
		FSubject = new TElStringList();
		FSubjectPublicKeyInfo = new TElSubjectPublicKeyInfo();
		// Starts null, which is why Destroy and Clear test it before freeing.
		FSignatureIdentifier = null;
		FVersion = 3;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
