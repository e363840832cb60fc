/*
 * Verifies signed S/MIME content by building on the inherited verifier, then checking the signed
 * attributes against a freshly computed hash. Verify calls the inherited Verify twice, once to
 * learn the output size and once to fill a buffer. It then either copies that content out
 * unchanged or splits its first ASN.1 field into headerless children, and hashes what it wrote to
 * the caller. VerifyDetached hashes the caller's buffer directly instead. Both methods store any
 * signing-time attribute in FSigningTime through ProcessTime and require a message-digest
 * attribute that matches the computed hash.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSMIMEMessageVerifier extends TElMessageVerifier
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSMIMEMessageVerifier(TObject AOwner)
    {
        super(AOwner);
    }

    public TElSMIMEMessageVerifier()
    {
    }

    /**
     * Reads the first byte as the time tag and the string from index 2 onward, so the second byte
     * is skipped unread; a 15-byte input yields 13 content bytes. Input shorter than 2 bytes gives
     * Date(0).
     */
    final java.util.Date ProcessTime(byte[] Time)
{
    java.util.Date result; short Tag = 0; byte[] Content = new byte[0];
    try 
    {
        if ((Time != null ? Time.length : 0) < 2)
        {
            result = new java.util.Date(0);
        }
        else
        {
            Tag = (short)(Time[0] & 255);
            Content = (byte[])system.fpc_setlength_dynarr_generic(Content, new byte[(Time != null ? Time.length : 0) - 2], false, true);
            SBUtils.Move(Time, 2, Content, 0, (Content != null ? Content.length : 0));
            switch (Tag)
            {
                // GeneralizedTime
                case 24 : 
                    result = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Content));
                break;
                // UTCTime
                case 23 : 
                    result = SBUtils.UTCTimeToDateTime(SBUtils.StringOfBytes(Content), false);
                break;
                // Any tag other than 23 or 24 also gives Date(0), the same as input that is too
                // short.
                default : 
                    result = new java.util.Date(0);
            }
        }
    }
    finally
    {
        Content = null;
    }
    return result;
}

    @Override
    public int Verify(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws ClassNotFoundException, InterruptedException
{
    int result; TSBInteger Sz; byte[] Buf = new byte[0]; TElASN1ConstrainedTag Tag; byte[] Ptr = new byte[0]; int Cnt = 0; int Written = 0; int I = 0; byte[] Digest = new byte[0]; byte[] HashRes = new byte[0]; TElHashFunction HFunc; 
    try 
    {
        Sz = new TSBInteger();
        // Sz starts at zero so that the first inherited call below, with an empty buffer, only
        // reports the size it needs.
        TSBInteger.assign(0).fpcDeepCopy(Sz);
        Buf = SBUtils.EmptyBuffer();
        // Its result code is ignored; only Sz is used, to size Buf for the second call.
        super.Verify(InBuffer, Buf, Sz);
        // When the content will not fit, nothing is written and the required size is passed back
        // through OutSize with code 8196, so the caller can retry with a larger buffer.
        if (TSBInteger.greater(Sz, OutSize))
        {
            result = 8196;
            Sz.fpcDeepCopy(OutSize);
        }
        else
        {
            Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Sz)], false, true);
            result = super.Verify(InBuffer, Buf, Sz);
            if (result == 0)
            {
                Tag = new TElASN1ConstrainedTag();
                try 
                {
                    // Content that does not parse as ASN.1 is passed through to OutBuffer byte for
                    // byte.
                    if (!Tag.LoadFromBuffer(Buf))
                    {
                        SBUtils.Move(Buf, 0, OutBuffer, 0, TSBInteger.assign(Sz));
                        Sz.fpcDeepCopy(OutSize);
                    }
                    else if ((Tag.getCount() > 0)&&(Tag.GetField(0).GetConstrained()))
                    {
                        // Ptr gets the whole content length, so any single child of the first
                        // field fits in it.
                        Ptr = (byte[])system.fpc_setlength_dynarr_generic(Ptr, new byte[TSBInteger.assign(Sz)], false, true);
                        Cnt = 0;
                        Written = 0;
                        // OutSize temporarily holds the total capacity. Each pass gives
                        // SaveToBuffer OutSize minus Written as its limit: with 100 bytes and a
                        // first child of 40, the second child may use 60.
                        OutSize.fpcDeepCopy(Sz);
                        I = 0;
                        while (I <= ((TElASN1ConstrainedTag)Tag.GetField(0)).getCount() - 1)
                        {
                            TSBInteger.minus(OutSize, Written).fpcDeepCopy(Sz);
                            ((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(I).setWriteHeader(false);
                            ((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(I).SaveToBuffer(Ptr, Sz);
                            Written = Written + Sz.Value;
                            SBUtils.Move(Ptr, 0, OutBuffer, Cnt, TSBInteger.assign(Sz));
                            Cnt = Cnt + Sz.Value;
                            ++I;
                        }
                        // OutSize now holds the sum of the bytes of all children, not the size of
                        // the original content.
                        TSBInteger.assign(Written).fpcDeepCopy(OutSize);
                    }
                    else
                    {
                        SBUtils.Move(Buf, 0, OutBuffer, 0, TSBInteger.assign(Sz));
                        Sz.fpcDeepCopy(OutSize);
                    }
                }
                finally
                {
                    Tag.Free();
                    Tag = null;
                }
                // When an attribute appears more than once, the last one in the scan sets Digest
                // or FSigningTime.
                if (getAttributes().GetCount() > 0)
                {
                    I = 0;
                    while (I <= getAttributes().GetCount() - 1)
                    {
                        if (SBUtils.CompareContent(getAttributes().GetAttribute(I), TBufferTypeConst.assign(SBSMIMESignatures.OID_MESSAGE_DIGEST)))
                        {
                            Digest = (byte[])getAttributes().GetValues(I).GetElementByIndex(0);
                        }
                        else if (SBUtils.CompareContent(getAttributes().GetAttribute(I), TBufferTypeConst.assign(SBSMIMESignatures.OID_SIGNING_TIME)))
                        {
                            if (getAttributes().GetValues(I).GetCount() > 0)
                              FSigningTime = ProcessTime((byte[])getAttributes().GetValues(I).GetElementByIndex(0));
                        }
                        ++I;
                    }
                }
                  
                // With no attributes or an empty digest, no hash is computed and the result is
                // 8273.
                if ((getAttributes().GetCount() == 0)||((Digest != null ? Digest.length : 0) == 0))
                {
                    result = 8273;
                }
                else
                {
                    // compute digest
                    HFunc = new TElHashFunction(GetHashAlgorithm(), (TElCustomCryptoProvider ) null);
                    try 
                    {
                        // Hashes the bytes written to OutBuffer, that is, the extracted content
                        // rather than the raw Buf.
                        HFunc.Update(OutBuffer, 0, TSBInteger.assign(OutSize));
                        HashRes = HFunc.Finish();
                    }
                    finally
                    {
                        HFunc.Free();
                    }
                    if ((HashRes != null ? HashRes.length : 0) <= 0)
                    {
                        result = 8200;
                    }
                    else
                    {
                        result = 8272;
                        // Digest must be the hash with two bytes in front of it: 4, then the hash
                        // length. A 20-byte hash therefore needs a 22-byte Digest whose second
                        // byte is 20 and whose bytes 2 to 21 equal the hash; anything else leaves
                        // 8272.
                        if (((Digest != null ? Digest.length : 0) == (HashRes != null ? HashRes.length : 0) + 2)&&((int)((Digest[0]) & 255) == 4)&&((int)((Digest[1]) & 255) == (HashRes != null ? HashRes.length : 0))&&SBUtils.CompareMem(Digest, 2, HashRes, 0,  (HashRes != null ? HashRes.length : 0)))
                          result = 0;
                    }
                }
            }
        }
    }
    finally
    {
        Ptr = null;
        Buf = null;
        Digest = null;
        HashRes = null;
    }
    return result;
}

    @Override
    public int VerifyDetached(byte[] Buffer, byte[] Signature) throws ClassNotFoundException, InterruptedException
{
    int result; int I = 0; byte[] Digest = new byte[0]; byte[] HashRes = new byte[0]; TElHashFunction HFunc; byte[] OutBuf = new byte[0]; int Sz = 0; 
    try 
    {
        Sz = (Signature != null ? Signature.length : 0);
        OutBuf = (byte[])system.fpc_setlength_dynarr_generic(OutBuf, new byte[Sz], false, true);
        // The attribute and digest checks run only if this inherited signature check returns 0;
        // any other code is returned as it is.
        result = super.VerifyDetached(Buffer, Signature);
        if (result == 0)
        {
 			I = 0;
 			// Unlike Verify, this loop has no separate count guard; an empty attribute list skips
 			// it, and the check below then yields 8273.
 			while (I <= getAttributes().GetCount() - 1)
 			{
                if (SBUtils.CompareContent(getAttributes().GetAttribute(I), TBufferTypeConst.assign(SBSMIMESignatures.OID_MESSAGE_DIGEST)))
                {
                    Digest = (byte[])getAttributes().GetValues(I).GetElementByIndex(0);
                }
                else if (SBUtils.CompareContent(getAttributes().GetAttribute(I), TBufferTypeConst.assign(SBSMIMESignatures.OID_SIGNING_TIME)))
                {
                    if (getAttributes().GetValues(I).GetCount() > 0)
                      FSigningTime = ProcessTime((byte[])getAttributes().GetValues(I).GetElementByIndex(0));
                }
 				++I;
 			}  
              
            if ((getAttributes().GetCount() == 0)||((Digest != null ? Digest.length : 0) == 0))
            {
                result = 8273;
            }
            else
            {
                // compute digest
                HFunc = new TElHashFunction(GetHashAlgorithm(), (TElCustomCryptoProvider ) null);
                try 
                {
                    // For detached signatures, the digest covers the whole caller buffer, with
                    // zero bytes hashed when it is null.
                    HFunc.Update(Buffer, 0, (Buffer != null ? Buffer.length : 0));
                    HashRes = HFunc.Finish();
                }
                finally
                {
                    HFunc.Free();
                }
                if ((HashRes != null ? HashRes.length : 0) <= 0)
                {
                    result = 8200;
                }
                else
                {
                    result = 8272;
                    // Uses the same tag, length and byte comparison as Verify, applied to the hash
                    // of Buffer.
                    if (((Digest != null ? Digest.length : 0) == (HashRes != null ? HashRes.length : 0) + 2)&&((int)((Digest[0]) & 255) == 4)&&((int)((Digest[1]) & 255) == (HashRes != null ? HashRes.length : 0))&&SBUtils.CompareMem(Digest, 2, HashRes, 0,  (HashRes != null ? HashRes.length : 0)))
                    {
                        result = 0;
                    }
                }
            }
        }
    }
    finally
    {
        Digest = null;
        HashRes = null;
        OutBuf = null;
    }
    return result;
}

    /**
     * Has no body; the static initializer of the class calls it.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    // The same members under the names other files call them by.
    public final TElPKCS7Attributes getAttributes()
    {
        // Returns the same attribute set as GetAttributes, which both verify methods scan for the
        // digest and signing time.
        return GetAttributes();
    }
}
