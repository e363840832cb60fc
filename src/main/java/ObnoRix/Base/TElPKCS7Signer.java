/*
 * Holds one PKCS#7 signer's fields behind getters and setters: version, issuer, the digest and
 * digest-encryption algorithm identifiers with their parameters, the encrypted digest, two
 * attribute lists and several encoded byte buffers. The encoded authenticated attributes are
 * cached in FAuthenticatedAttributesPlain. GetAuthenticatedAttributesPlain builds that cache only
 * when it is empty, and RecalculateAuthenticatedAttributes discards it. After editing the
 * attribute list, a caller must recalculate or it keeps reading the old bytes. Recalculate writes
 * the whole signer into a temporary ASN.1 tag through SBPKCS7, then feeds that tag back to
 * SBPKCS7.ProcessSignerInfo together with this same signer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Represents a PKCS7 signer.
 */
public class TElPKCS7Signer extends TObject
{
	int FVersion;
	TElPKCS7Issuer FIssuer;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	/**
	 * Both attribute lists are created with the object and are only filled in place, never
	 * replaced. Assign copies into them, and Destroy frees them.
	 */
	TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	TElPKCS7Attributes FUnauthenticatedAttributes = new TElPKCS7Attributes();
	byte[] FDigestEncryptionAlgorithm;
	byte[] FDigestEncryptionAlgorithmParams;
	byte[] FEncryptedDigest;
	/**
	 * Cache of the encoded authenticated attributes. A null or zero-length value means it has not
	 * been built yet.
	 */
	byte[] FAuthenticatedAttributesPlain;
	byte[] FContent;
	byte[] FEncodedValue;
	byte[] FArchivalEncodedValue;
	boolean FWriteNullInDigestEncryptionAlgID;
	
	/**
	 * Returns the plain concatenation of all authenticated attributes.
	 */
	protected final byte[] GetAuthenticatedAttributesPlain()
	{
		byte[] result = new byte[0];
		// The cache is rebuilt only when it is null or empty. An encoding that itself comes out
		// empty is therefore rebuilt on every call.
		if ((FAuthenticatedAttributesPlain != null ? FAuthenticatedAttributesPlain.length : 0) <= 0)
		{
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try
			{
				// The attribute list is encoded under tag 0x31, the ASN.1 SET tag.
				SBPKCS7Utils.SaveAttributes(Tag, FAuthenticatedAttributes, (byte)0x31);
				int Sz = 0;
				// Two-pass save. The first SaveToBuffer call runs with an emptied buffer and Sz at
				// 0, and the Sz it leaves behind sizes the buffer for the second call.
				FAuthenticatedAttributesPlain = (byte[])system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[Sz], false, true);

// SaveToBuffer takes one-element arrays as by-reference parameters. Whatever it leaves in them is
// copied back into the field and into Sz afterwards.
byte[][] bufHolder1 = new byte[1][];
system.fpc_initialize_array_dynarr(bufHolder1,0);
byte[][] bufRef1 = bufHolder1;
bufRef1[0] = FAuthenticatedAttributesPlain;
int[] szHolder1 = new int[1];
szHolder1[0] = Sz;
Tag.SaveToBuffer(bufRef1, szHolder1);
FAuthenticatedAttributesPlain = bufRef1[0];
Sz = szHolder1[0];
// The buffer is resized to the size reported by the first pass before the real write.
FAuthenticatedAttributesPlain = (byte[])system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain, new byte[Sz], false, true);

byte[][] bufHolder2 = new byte[1][];
system.fpc_initialize_array_dynarr(bufHolder2,0);
byte[][] bufRef2 = bufHolder2;
bufRef2[0] = FAuthenticatedAttributesPlain;
int[] szHolder2 = new int[1];
szHolder2[0] = Sz;
Tag.SaveToBuffer(bufRef2, szHolder2);
FAuthenticatedAttributesPlain = bufRef2[0];
Sz = szHolder2[0];
			}
			finally
			{
				// The temporary tag is freed even when encoding throws, so only the byte array
				// survives in the cache.
				Tag.Free();
			}
			result = FAuthenticatedAttributesPlain;
		}
		else
		{
			result = FAuthenticatedAttributesPlain;
		}
		return result;
	}
	
	public TElPKCS7Signer()
	{
		// The issuer is created here, while the attribute lists come from field initialisers. All
		// three therefore exist before any getter or Assign runs.
		FIssuer = new TElPKCS7Issuer();
		FWriteNullInDigestEncryptionAlgID = true;

	}
	
	public void Destroy()
	{
		{
// FreeAndNil receives each field through a one-element array. The field is then reloaded from that
// array, so it holds whatever FreeAndNil left there.
Object[] holder = new Object[1];
holder[0] = FAuthenticatedAttributes;
SBUtils.FreeAndNil(holder);
FAuthenticatedAttributes = (TElPKCS7Attributes)holder[0];
		}
		{
Object[] holder = new Object[1];
holder[0] = FUnauthenticatedAttributes;
SBUtils.FreeAndNil(holder);
FUnauthenticatedAttributes = (TElPKCS7Attributes)holder[0];
		}
		{
Object[] holder = new Object[1];
holder[0] = FIssuer;
SBUtils.FreeAndNil(holder);
FIssuer = (TElPKCS7Issuer)holder[0];
		}
		super.Destroy();
	}
	
	public final void RecalculateAuthenticatedAttributes()
	{
		// Keeps the current attribute order.
		RecalculateAuthenticatedAttributes(false);
	}
	
	/**
	 * Recalculates the authenticated attributes.
	 */
	public final void RecalculateAuthenticatedAttributes(boolean Reorder)
	{
		if (Reorder)
		{
			// Sorting happens first so that the cache rebuilt below reflects the new order.
			FAuthenticatedAttributes.SortLexicographically();
		}
		// Emptying the cache forces GetAuthenticatedAttributesPlain to re-encode. Its return value
		// is ignored because the call refills the field itself.
		FAuthenticatedAttributesPlain = new byte[0];
		GetAuthenticatedAttributesPlain();
	}
	
	/**
	 * Recalculates the signer's block.
	 */
	public final void Recalculate()
	{
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			// This signer is written into the tag, and that same tag is then passed with this
			// signer to ProcessSignerInfo. The second call works on what the first one filled in.
			SBPKCS7.SaveSignerInfo(Tag, this);
			SBPKCS7.ProcessSignerInfo(Tag, this);
		}
		finally
		{
// The tag is released even if either step throws.
Object[] holder = new Object[1];
holder[0] = Tag;
SBUtils.FreeAndNil(holder);
Tag = (TElASN1ConstrainedTag)holder[0];
		}
	}
	
	public final void Assign(TElPKCS7Signer Source)
	{
		// Several byte arrays are assigned by reference, so this object and Source share them. The
		// issuer is assigned in place, and Source copies its attribute lists into this object's
		// own lists. Content and the encoded values go through the SBUtils clone helpers.
		FVersion = Source.FVersion;
		FIssuer.Assign(Source.FIssuer);
		FDigestAlgorithm = Source.FDigestAlgorithm;
		FDigestAlgorithmParams = Source.FDigestAlgorithmParams;
		Source.FAuthenticatedAttributes.Copy(FAuthenticatedAttributes);
		Source.FUnauthenticatedAttributes.Copy(FUnauthenticatedAttributes);
		FDigestEncryptionAlgorithm = Source.FDigestEncryptionAlgorithm;
		FDigestEncryptionAlgorithmParams = Source.FDigestEncryptionAlgorithmParams;
		FEncryptedDigest = Source.FEncryptedDigest;
		// Taking over Source's cache means no re-encoding happens here until
		// RecalculateAuthenticatedAttributes is called.
		FAuthenticatedAttributesPlain = Source.FAuthenticatedAttributesPlain;
		FContent = SBUtils.CloneArray(Source.FContent);
		FEncodedValue = SBUtils.CloneBuffer(Source.FEncodedValue);
		FArchivalEncodedValue = SBUtils.CloneBuffer(Source.FArchivalEncodedValue);
		FWriteNullInDigestEncryptionAlgID = Source.FWriteNullInDigestEncryptionAlgID;
	}
	
	public final int getVersion()
	{
		int result;
		result = FVersion;
		return result;
	}
	
	public final void setVersion(int value)
	{
		FVersion = value;
	}
	
	public final TElPKCS7Issuer getIssuer()
	{
		TElPKCS7Issuer result;
		result = FIssuer;
		return result;
	}
	
	public final byte[] getDigestAlgorithm()
	{
		byte[] result;
		// The empty array is overwritten at once, so a null field comes back as null. The same
		// holds for the other byte-array getters.
		result = new byte[0];
		result = FDigestAlgorithm;
		return result;
	}
	
	public final void setDigestAlgorithm(byte[] value)
	{
		FDigestAlgorithm = value;
	}
	
	public final byte[] getDigestAlgorithmParams()
	{
		byte[] result;
		result = new byte[0];
		result = FDigestAlgorithmParams;
		return result;
	}
	
	public final void setDigestAlgorithmParams(byte[] value)
	{
		FDigestAlgorithmParams = value;
	}
	
	public final byte[] getDigestEncryptionAlgorithm()
	{
		byte[] result;
		result = new byte[0];
		result = FDigestEncryptionAlgorithm;
		return result;
	}
	
	public final void setDigestEncryptionAlgorithm(byte[] value)
	{
		FDigestEncryptionAlgorithm = value;
	}
	
	public final byte[] getDigestEncryptionAlgorithmParams()
	{
		byte[] result;
		result = new byte[0];
		result = FDigestEncryptionAlgorithmParams;
		return result;
	}
	
	public final void setDigestEncryptionAlgorithmParams(byte[] value)
	{
		FDigestEncryptionAlgorithmParams = value;
	}
	
	/**
	 * A list of authenticated attributes. 
	 */
	public final TElPKCS7Attributes getAuthenticatedAttributes()
	{
		TElPKCS7Attributes result;
		result = FAuthenticatedAttributes;
		return result;
	}
	
	/**
	 * A list of unauthenticated attributes. 
	 */
	public final TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		TElPKCS7Attributes result;
		result = FUnauthenticatedAttributes;
		return result;
	}
	
	/**
	 * An encrypted digest of SignedData fields.
	 */
	public final byte[] getEncryptedDigest()
	{
		byte[] result;
		result = new byte[0];
		result = FEncryptedDigest;
		return result;
	}
	
	/**
	 * An encrypted digest of SignedData fields.
	 */
	public final void setEncryptedDigest(byte[] value)
	{
		FEncryptedDigest = value;
	}

	public final byte[] GetAuthenticatedAttributesPlainPublic()
	{
		byte[] result;
		result = new byte[0];
		// Public wrapper over the protected lazy encoder. Calling it can fill the cache as a side
		// effect.
		result = GetAuthenticatedAttributesPlain();
		return result;
	}

	public final byte[] getContent()
	{
		byte[] result;
		result = new byte[0];
		result = FContent;
		return result;
	}

	public final byte[] getEncodedValue()
	{
		byte[] result;
		result = new byte[0];
		result = FEncodedValue;
		return result;
	}

	public final byte[] getArchivalEncodedValue()
	{
		byte[] result;
		result = new byte[0];
		result = FArchivalEncodedValue;
		return result;
	}

	// Initialization
	static
	{
		// The helper has an empty body, so loading the class does nothing more.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

    // The same members under the names other files call them by.
    public final TElPKCS7Attributes TElPKCS7Signer$AuthenticatedAttributes$public$getter$262()
    {
        // Each of these aliases only forwards to the matching getter or setter.
        return getAuthenticatedAttributes();
    }

    public final byte[] TElPKCS7Signer$DigestAlgorithm$public$getter$246()
    {
        return getDigestAlgorithm();
    }

    public final void TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(byte[] value)
    {
        setDigestEncryptionAlgorithm(value);
    }

    public final void TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(byte[] value)
    {
        setDigestEncryptionAlgorithmParams(value);
    }

    public final byte[] TElPKCS7Signer$EncryptedDigest$public$getter$268()
    {
        return getEncryptedDigest();
    }

    public final void TElPKCS7Signer$EncryptedDigest$public$setter$269(byte[] value)
    {
        setEncryptedDigest(value);
    }

    public final TElPKCS7Issuer TElPKCS7Signer$Issuer$public$getter$243()
    {
        return getIssuer();
    }

    public final TElPKCS7Attributes TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265()
    {
        return getUnauthenticatedAttributes();
    }
}
