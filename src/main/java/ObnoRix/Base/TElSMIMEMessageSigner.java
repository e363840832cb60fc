/*
 * Builds an S/MIME signature by wrapping a fresh TElMessageSigner. Sign hashes the input itself
 * with the configured hash algorithm. It then fills four authenticated attributes (content type,
 * signing time, message digest and a capability list) on the inner signer and lets that signer
 * produce the signature. The inner signer copies the hash algorithm, certificate storage, signing
 * time and options from this object, so these must be set before Sign is called. The inner signer
 * is released in the finally block whether signing succeeds or fails.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSMIMEMessageSigner extends TElMessageSigner
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public int Sign(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, boolean Detached)
{
    int result; byte[] HashRes = new byte[0]; TElHashFunction HFunc; byte[] Digest = new byte[0]; TElMessageSigner Signer; byte[] Capabs = new byte[0]; byte[] SigTime = new byte[0]; TElASN1ConstrainedTag Tag; TElASN1ConstrainedTag CTag; TElASN1SimpleTag STag; int Sz = 0; byte[][] CapabsRef; int[] SzRef;
    Signer = null;
    try 
    {
        // A separate inner signer carries the attributes, so they are set on it rather than on
        // this object, and its return code becomes the result of Sign.
        Signer = new TElMessageSigner(null);
        Signer.SetHashAlgorithm(GetHashAlgorithm());
        Signer.SetCertStorage(GetCertStorage());
        Signer.SetSigningTime(GetSigningTime());
        Signer.SetSigningOptions(GetSigningOptions());
        // compute digest
        HFunc = new TElHashFunction(GetHashAlgorithm(), (TElCustomCryptoProvider ) null);
        try 
        {
            HFunc.Update(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0));
            HashRes = HFunc.Finish();
        }
        finally
        {
            // Freed in finally so the hash object is released even if Update or Finish throws.
            HFunc.Free();
        }
        // An empty hash result stops signing with code 8200, and the inner signer is never asked
        // to sign.
        if ((HashRes != null ? HashRes.length : 0) <= 0)
        {
            result = 8200;
        }
        else
        {
            // The digest value is stored as a DER OCTET STRING: tag 4, a one-byte length, then the
            // hash. For example, a 32-byte hash gives 34 bytes starting 04 20. The single length
            // byte is the short form, which covers hash lengths up to 127 bytes.
            Digest = (byte[])system.fpc_setlength_dynarr_generic(Digest, new byte[(HashRes != null ? HashRes.length : 0) + 2], false, true);
            Digest[0] = 4;
            Digest[1] = (byte)((HashRes != null ? HashRes.length : 0) & 255);
            SBUtils.Move(HashRes, 0, Digest, 2, (HashRes != null ? HashRes.length : 0));
            // create authenticated attributes
            Signer.getAuthenticatedAttributes().SetCount(4);
            // SetCount(4) created slots 0 to 3, and each SetAttribute/GetValues(n).Add pair fills
            // one slot, so the indexes used for the OID and for its value must match.
            Signer.getAuthenticatedAttributes().SetAttribute(0, TBufferTypeConst.assign(SBSMIMESignatures.OID_CONTENT_TYPE));
            // DER-encoded object identifier of the PKCS#7 data content type
            Capabs = TBufferTypeConst.assign(TBufferTypeConst.plus(TBufferTypeConst.plus(TBufferTypeConst.assign((char) 6), TBufferTypeConst.assign(system.fpc_char_to_uchar((byte) (SBConstants.SB_OID_PKCS7_DATA.Length() & 255)))), SBConstants.SB_OID_PKCS7_DATA));
            // The content-type value is built by hand as tag 6, a one-byte length and the OID
            // bytes.
            Signer.getAuthenticatedAttributes().GetValues(0).Add(Capabs);
            Signer.getAuthenticatedAttributes().SetAttribute(1, TBufferTypeConst.assign(SBSMIMESignatures.OID_SIGNING_TIME));
            // UTCTime is used only when the signing time falls inside the hundred-year window its
            // two-digit year can express, and any other time uses GeneralizedTime. The
            // java.util.Date constructor adds 1900 to its year argument, and both bounds are
            // compared as numbers from DateTimeToOADate.
            if ((SBUtils.DateTimeToOADate(new java.util.Date(150, 0, 1)) > SBUtils.DateTimeToOADate(GetSigningTime())) && (SBUtils.DateTimeToOADate(new java.util.Date(50, 0, 1)) <= SBUtils.DateTimeToOADate(GetSigningTime())))
            {
                // UTCTime
                SigTime = SBUtils.BytesOfString(SBUtils.DateTimeToUTCTime(GetSigningTime(), false));
                // The tag 23 chosen here is what the verifier's ProcessTime reads back from the
                // first byte to pick the UTCTime parser.
                SigTime = SBASN1Tree.FormatAttributeValue(23, SigTime);
            }
            else
            {
                // GeneralizedTime
                SigTime = SBUtils.BytesOfString(SBUtils.DateTimeToGeneralizedTime(GetSigningTime()));
                SigTime = SBASN1Tree.FormatAttributeValue(24, SigTime);
            }
            Signer.getAuthenticatedAttributes().GetValues(1).Add(SigTime);
            Signer.getAuthenticatedAttributes().SetAttribute(2, TBufferTypeConst.assign(SBSMIMESignatures.OID_MESSAGE_DIGEST));
            Signer.getAuthenticatedAttributes().GetValues(2).Add(Digest);
            Signer.getAuthenticatedAttributes().SetAttribute(3, TBufferTypeConst.assign(SBSMIMESignatures.OID_SMIME_CAPABILITIES));
            // capabilities: a sequence of (algorithm OID, optional parameter) sequences
            Tag = new TElASN1ConstrainedTag();
            Tag.setTagId((byte) 48);
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBSMIMESignatures.OID_DES_EDE3_CBC));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBSMIMESignatures.OID_RC2_CBC));
            // RC2 entries carry a second field in the same inner sequence, an INTEGER (tag 2)
            // parameter after the OID.
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 2);
            STag.setContent(SBUtils.BufferTypeOfString("\0\u0080"));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBConstants.SB_OID_AES128_CBC));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBConstants.SB_OID_AES192_CBC));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBConstants.SB_OID_AES256_CBC));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBSMIMESignatures.OID_RC2_CBC));
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 2);
            STag.setContent(SBUtils.BufferTypeOfString("@"));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBSMIMESignatures.OID_DES_CBC));
            CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
            STag.setTagId((byte) 6);
            STag.setContent(TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSA));
            Sz = 0;
            Capabs = SBUtils.EmptyBuffer();
            // first call obtains the required size, second call writes the data
            CapabsRef = new byte[][] { Capabs };
            SzRef = new int[] { Sz };
            Tag.SaveToBuffer(CapabsRef, SzRef);
            Capabs = CapabsRef[0];
            Sz = SzRef[0];
            Capabs = (byte[])system.fpc_setlength_dynarr_generic(Capabs, new byte[Sz], false, true);
            CapabsRef = new byte[][] { Capabs };
            SzRef = new int[] { Sz };
            Tag.SaveToBuffer(CapabsRef, SzRef);
            Capabs = CapabsRef[0];
            Sz = SzRef[0];
            // Trims the buffer to the length reported by the second, writing call.
            Capabs = (byte[])system.fpc_setlength_dynarr_generic(Capabs, new byte[Sz], false, true);
            Signer.getAuthenticatedAttributes().GetValues(3).Add(Capabs);
            // The inner signer signs InBuffer with the attributes set above and writes into
            // OutBuffer and OutSize; its code is returned unchanged.
            result = Signer.Sign(InBuffer, OutBuffer, OutSize, Detached);
        }
    }
    finally
    {
        // FreeAndNil takes a reference array so it can clear the variable, and reading the array
        // back keeps Signer in step with it.
        Object[] SignerRef = new Object[] { Signer };
        SBUtils.FreeAndNil(SignerRef);
        Signer = (TElMessageSigner) SignerRef[0];
        Capabs = null;
        HashRes = null;
        Digest = null;
        SigTime = null;
    }
    return result;
}

    public TElSMIMEMessageSigner(TObject AOwner)
    {
        super(AOwner);
    }

    public TElSMIMEMessageSigner()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
