/*
 * Holds the PKCS#12 error codes and messages, the conversion between non-negative ints and
 * big-endian integer content bytes, and the reading and writing of PBE parameters (salt and
 * iteration count) as an ASN.1 SEQUENCE of OCTET STRING and INTEGER. RaisePKCS12Error turns a code
 * into an EElPKCS12Error carrying one of the message constants. ProcessPBEAlgorithmParams and
 * SavePBEAlgorithmParams mirror each other: one parses with BufToInt and the other builds with
 * IntToBuf. CompareLongIntMem compares such integer encodings while allowing one extra leading
 * zero byte. The static block fills the OID buffer constants once, when the class loads.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBPKCS12 {
    /**
     * Error codes run consecutively from base 7936 plus 1 up to plus 22, and RaisePKCS12Error
     * relies on this consecutive order when it maps a code to its message.
     */
    public static final int SB_PKCS12_ERROR_INVALID_ASN_DATA = 7936 + 1;
    public static final int SB_PKCS12_ERROR_NO_DATA = 7936 + 2;
    public static final int SB_PKCS12_ERROR_INVALID_DATA = 7936 + 3;
    public static final int SB_PKCS12_ERROR_INVALID_VERSION = 7936 + 4;
    public static final int SB_PKCS12_ERROR_INVALID_CONTENT = 7936 + 5;
    public static final int SB_PKCS12_ERROR_INVALID_AUTHENTICATED_SAFE_DATA = 7936 + 6;
    public static final int SB_PKCS12_ERROR_INVALID_MAC_DATA = 7936 + 7;
    public static final int SB_PKCS12_ERROR_INVALID_SAFE_CONTENTS = 7936 + 8;
    public static final int SB_PKCS12_ERROR_INVALID_SAFE_BAG = 7936 + 9;
    public static final int SB_PKCS12_ERROR_INVALID_SHROUDED_KEY_BAG = 7936 + 10;
    public static final int SB_PKCS12_ERROR_UNKNOWN_PBE_ALGORITHM = 7936 + 11;
    public static final int SB_PKCS12_ERROR_INTERNAL_ERROR = 7936 + 12;
    public static final int SB_PKCS12_ERROR_INVALID_PBE_ALGORITHM_PARAMS = 7936 + 13;
    public static final int SB_PKCS12_ERROR_INVALID_CERT_BAG = 7936 + 14;
    public static final int SB_PKCS12_ERROR_UNSUPPORTED_CERTIFICATE_TYPE = 7936 + 15;
    public static final int SB_PKCS12_ERROR_INVALID_PRIVATE_KEY = 7936 + 16;
    public static final int SB_PKCS12_ERROR_INVALID_MAC = 7936 + 17;
    public static final int SB_PKCS12_ERROR_NO_CERTIFICATES = 7936 + 18;
    public static final int SB_PKCS12_ERROR_INVALID_PASSWORD = 7936 + 19;
    public static final int SB_PKCS12_ERROR_BUFFER_TOO_SMALL = 7936 + 20;
    public static final int SB_PKCS12_ERROR_INVALID_CRL_BAG = 7936 + 21;
    public static final int SB_PKCS12_ERROR_UNSUPPORTED_CRL_TYPE = 7936 + 22;

    //const
    static final String sInvalidASNData = "Invalid ASN.1 sequence";
    /**
     * Message texts used only by RaisePKCS12Error, one for each code from the ASN data code
     * through the buffer-too-small code.
     */
    static final String sNoData = "No data";
    static final String sInvalidData = "Invalid data";
    static final String sInvalidVersion = "Invalid version";
    static final String sInvalidContent = "Invalid content";
    static final String sInvalidAuthSafeData = "Invalid authenticated safe data";
    static final String sInvalidMACData = "Invalid MAC data";
    static final String sInvalidSafeContents = "Invalid safe contents";
    static final String sInvalidSafeBag = "Invalid safe bag";
    static final String sShroudedKeyBag = "Shrowded key bag";
    static final String sInvalidPBEAlgorithm = "invalid PBE algorithm";
    static final String sInternalError = "Internal error";
    static final String sInvalidPBEAlgoParams = "Invalid PBE algorithm";
    static final String sInvalidCertBag = "Invalid certificate bag";
    static final String sUnsupportedCertType = "Unsupported certificate type";
    static final String sInvalidPrivateKey = "Invalid private key";
    static final String sInvalidMAC = "Invalid MAC";
    static final String sNoCertificates = "No certificates found";
    static final String sInvalidPassword = "Invalid password";
    static final String sBufferTooSmall = "Buffer too small";
    static final String sPKCS12Error = "";


    /**
     * Reads up to four bytes as an unsigned big-endian number and returns 0 for null, empty or
     * longer buffers; for example {0x01, 0x2C} gives 0x2C*1 + 0x01*256 = 300. A four-byte buffer
     * whose first byte is 128 or more lands in the int sign bit and gives a negative result.
     */
    public static final int BufToInt(byte[] Buffer) {
        int Size = Buffer != null ? Buffer.length : 0;
        int result = 0;
        // Buffers longer than four bytes are not read at all, so they produce 0 rather than a
        // truncated value.
        if (Size <= 4) {
            int Coef = 1;
            int I = Size - 1;
            if (I >= 0) {
                I++;
                do {
                    I--;
                    result += Coef * (Buffer[I] & 0xFF);
                    Coef <<= 8;
                } while (!(I <= 0));
            }
        }
        return result;
    }

    /**
     * Produces the minimal big-endian INTEGER content bytes for a positive number, adding a
     * leading zero byte when the top bit is set so the value does not read as negative; zero
     * becomes a single zero byte.
     */
    public static final byte[] IntToBuf(int Number) {
        byte[] result = new byte[0];
        byte[] Res = new byte[0];
        if (Number != 0) {
            // A five-byte scratch buffer holds up to four value bytes plus one sign-padding byte,
            // filled from the end toward the front.
            int pos = 6 - 1;
            Res = (byte[]) system.fpc_setlength_dynarr_generic(Res, new byte[pos], false, true);
            // Each pass stores the low byte at the next free slot toward the front and then shifts
            // the number right unsigned by 8; for example 300 stores 0x2C and then 0x01, leaving
            // pos at 3.
            for (; !(Number <= 0); Number >>>= 8) {
                pos -= 1;
                Res[pos] = (byte) (Number & 0xFF & 0xFF);
            }
            // If the leading byte is 128 or more, a zero byte is placed in front of it; for
            // example 200 gives {0x00, 0xC8} instead of {0xC8}.
            if ((Res[pos] & 0xFF) >= 128) {
                pos -= 1;
                Res[pos] = 0;
            }
            // Copies only the used tail, from pos to the end, so the result has no unused leading
            // slots.
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(Res != null ? Res.length : 0) - pos], false, true);
            SBUtils.Move(Res, pos, result, 0, result != null ? result.length : 0);
        } else
            result = SBUtils.GetByteArrayFromByte((byte) 0);
        return result;
    }

    /**
     * Returns silently for code 0 and otherwise always throws EElPKCS12Error. Codes from the ASN
     * data code through the buffer-too-small code get their own message, and every other code,
     * including the CRL codes, gets the generic text followed by the decimal code.
     */
    public static final void RaisePKCS12Error(int ErrorCode) {
        try {
            if (ErrorCode == 0) {
                return;
            }
            int code = ErrorCode;
            // Codes below the range skip the chain and go straight to the generic message.
            if (code < SB_PKCS12_ERROR_INVALID_ASN_DATA) {
                /* codes below the PKCS#12 range get the generic message */
            } else {
                int codecopy = code;
                // offset is the distance from the first code. Each nested level lowers the value
                // it checks by one and matches when that value is 1, so the k-th check fires when
                // offset equals k; for example 7940 gives offset 3 and reaches sInvalidVersion at
                // the third check.
                int offset = code - SB_PKCS12_ERROR_INVALID_ASN_DATA;
                if (codecopy == SB_PKCS12_ERROR_INVALID_ASN_DATA) {
                    throw new EElPKCS12Error(sInvalidASNData);
                } else {
                    int check1 = offset;
                    int next1 = offset - 1;
                    if (check1 == 1) {
                        throw new EElPKCS12Error(sNoData);
                    } else {
                        int check2 = next1;
                        int next2 = next1 - 1;
                        if (check2 == 1) {
                            throw new EElPKCS12Error(sInvalidData);
                        } else {
                            int check3 = next2;
                            int next3 = next2 - 1;
                            if (check3 == 1)
                                throw new EElPKCS12Error(sInvalidVersion);
                            else {
                                int check4 = next3;
                                int next4 = next3 - 1;
                                if (check4 == 1)
                                    throw new EElPKCS12Error(sInvalidContent);
                                else {
                                    int check5 = next4;
                                    int next5 = next4 - 1;
                                    if (check5 == 1)
                                        throw new EElPKCS12Error(sInvalidAuthSafeData);
                                    else {
                                        int check6 = next5;
                                        int next6 = next5 - 1;
                                        if (check6 == 1)
                                            throw new EElPKCS12Error(sInvalidMACData);
                                        else {
                                            int check7 = next6;
                                            int next7 = next6 - 1;
                                            if (check7 == 1)
                                                throw new EElPKCS12Error(sInvalidSafeContents);
                                            else {
                                                int check8 = next7;
                                                int next8 = next7 - 1;
                                                if (check8 == 1)
                                                    throw new EElPKCS12Error(sInvalidSafeBag);
                                                else {
                                                    int check9 = next8;
                                                    int next9 = next8 - 1;
                                                    if (check9 == 1)
                                                        throw new EElPKCS12Error(sShroudedKeyBag);
                                                    else {
                                                        int check10 = next9;
                                                        int next10 = next9 - 1;
                                                        if (check10 == 1) {
                                                            throw new EElPKCS12Error(sInvalidPBEAlgorithm);
                                                        } else {
                                                            int check11 = next10;
                                                            int next11 = next10 - 1;
                                                            if (check11 == 1) {
                                                                throw new EElPKCS12Error(sInternalError);
                                                            } else {
                                                                int check12 = next11;
                                                                int next12 = next11 - 1;
                                                                if (check12 == 1) {
                                                                    throw new EElPKCS12Error(sInvalidPBEAlgoParams);
                                                                } else {
                                                                    int check13 = next12;
                                                                    int next13 = next12 - 1;
                                                                    if (check13 == 1) {
                                                                        throw new EElPKCS12Error(sInvalidCertBag);
                                                                    } else {
                                                                        int check14 = next13;
                                                                        int next14 = next13 - 1;
                                                                        if (check14 == 1) {
                                                                            throw new EElPKCS12Error(sUnsupportedCertType);
                                                                        } else {
                                                                            int check15 = next14;
                                                                            int next15 = next14 - 1;
                                                                            if (check15 == 1) {
                                                                                throw new EElPKCS12Error(sInvalidPrivateKey);
                                                                            } else {
                                                                                int check16 = next15;
                                                                                int next16 = next15 - 1;
                                                                                if (check16 == 1) {
                                                                                    throw new EElPKCS12Error(sInvalidMAC);
                                                                                } else {
                                                                                    int check17 = next16;
                                                                                    int next17 = next16 - 1;
                                                                                    if (check17 == 1) {
                                                                                        throw new EElPKCS12Error(sNoCertificates);
                                                                                    } else {
                                                                                        int check18 = next17;
                                                                                        int next18 = next17 - 1;
                                                                                        if (check18 == 1) {
                                                                                            throw new EElPKCS12Error(sInvalidPassword);
                                                                                        } else {
                                                                                            int check19 = next18;
                                                                                            int next19 = next18 - 1;
                                                                                            if (check19 == 1) {
                                                                                                throw new EElPKCS12Error(sBufferTooSmall);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no specific message matched; the runtime concat call is given the
            // one-slot holder array and writes into its slot the generic text joined with the
            // decimal code, and that slot becomes the exception message.
            String message = sPKCS12Error;
            String[] messageBox = new String[1];
            system.fpc_initialize_array_unicodestring(messageBox, 0);
            String[] messageRef = messageBox;
            messageRef[0] = message;
            system.fpc_unicodestr_concat(
                    messageRef,
                    sPKCS12Error,
                    new Integer(
                            ErrorCode)
                            .toString());
            throw new EElPKCS12Error(
                    messageRef[0]);
        } catch (Throwable undeclared$) {
            // Every throwable, including the EElPKCS12Error thrown above, leaves through rethrow$
            // unchanged, so no checked exception needs declaring.
            throw rethrow$(undeclared$);
        }
    }


	/* ProcessPBEAlgorithmParams:

		Parses the values of the "salt" and "iterations" parameters
		from the ASN.1-encoded PBE parameter set.
	*/

    static final boolean ProcessPBEAlgorithmParams(byte[] Buffer, byte[][] Salt, int[] Iterations) {
        // Salt and Iterations are one-element output holders and are written only when the whole
        // structure matches; on a mismatch the method returns false and leaves them untouched.
        byte[] Content = new byte[0];
        boolean result = false;
        TElASN1ConstrainedTag ParamsTag = new TElASN1ConstrainedTag();
        try {
            // The buffer must parse to exactly one top-level tag that is a constructed SEQUENCE
            // (48) with exactly two primitive children, an OCTET STRING (4) and then an INTEGER
            // (2); any other shape or order fails the check.
            if ((ParamsTag.LoadFromBuffer(Buffer) && ParamsTag.SBASN1Tree$$157GetCount$public() == 1) && (ParamsTag.GetField(0).SBASN1Tree$$32GetConstrained$public() ? 1 : 0) == 1 && (ParamsTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 48 && ((TElASN1ConstrainedTag) ParamsTag.GetField(0)).SBASN1Tree$$157GetCount$public() == 2 && (!((TElASN1ConstrainedTag) ParamsTag.GetField(0)).GetField(0).SBASN1Tree$$32GetConstrained$public()) == true && (((TElASN1ConstrainedTag) ParamsTag.GetField(0)).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 4 && (!((TElASN1ConstrainedTag) ParamsTag.GetField(0)).GetField(1).SBASN1Tree$$32GetConstrained$public()) == true && (((TElASN1ConstrainedTag) ParamsTag.GetField(0)).GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2) {
                Salt[0] = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ParamsTag.GetField(0)).GetField(0)).SBASN1Tree$$101GetContent$public();
                Content = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ParamsTag.GetField(0)).GetField(1)).SBASN1Tree$$101GetContent$public();
                // The iteration count goes through BufToInt, so INTEGER content longer than four
                // bytes yields 0 iterations.
                Iterations[0] = (int) BufToInt(Content);
                result = true;
            }
        } finally {
            // The parsed tree is freed in finally, so it is released whether the checks pass, fail
            // or throw.
            ParamsTag.Free();
        }
        return result;
    }


	/* SavePBEAlgorithmParams:

		Encodes the values of the "salt" and "iterations" parameters
		into Tag as an ASN.1 PBE parameter sequence.
	*/
    static final boolean SavePBEAlgorithmParams(byte[] Salt, int Iterations, TElASN1ConstrainedTag Tag) {
        // Writes into the caller's Tag and always returns true. The caller owns Tag and should
        // pass a fresh one, because the two children are appended after any fields it already
        // holds.
        boolean result = false;
        TElASN1SimpleTag STag;
        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        STag.TElASN1CustomTag$TagId$public$setter$21((byte) 4);
        // The salt is stored as a copy made by CloneBuffer and not as the caller's array.
        STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Salt));
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
        // Iterations is expected to be non-negative, since IntToBuf builds the minimal big-endian
        // content for positive values and a single zero byte for 0.
        STag.SBASN1Tree$$102SetContent$public(IntToBuf(Iterations));
        result = true;
        return result;
    }


	/* CompareLongIntMem:

		Compares two integer-style numbers, each represented as a byte array.
		It ignores the leading zero which could be there to prevent the interpretation
		of the number as negative.
	*/
    static final boolean CompareLongIntMem(byte[] Buffer1, byte[] Buffer2) {
        // Returns true when the two encodings are equal, or when the longer one is the shorter one
        // with a single zero byte in front; for example {0x00, 0x80} against {0x80} is true.
        // Lengths differing by more than one always give false.
        boolean result = false;
        int Length1 = Buffer1 != null ? Buffer1.length : 0;
        int Length2 = Buffer2 != null ? Buffer2.length : 0;
        if (((Length2 == Length1 || Length1 + 1 == Length2) || Length1 - 1 == Length2)) {
            if (Length2 == Length1) {
                result = SBUtils.CompareMem(Buffer1, 0, Buffer2, 0);
            } else if (Length1 + 1 == Length2) {
                // Buffer2 is one byte longer, so its first byte must be zero and the comparison
                // starts at its second byte.
                result = (Buffer2[0] & 0xFF) == 0 && SBUtils.CompareMem(Buffer1, 0, Buffer2, 1);
            } else if (Length1 - 1 == Length2) {
                // The mirror case: Buffer1 carries the extra leading zero and is compared from its
                // second byte.
                result = (Buffer1[0] & 0xFF) == 0 && SBUtils.CompareMem(Buffer1, 1, Buffer2, 0);
            }
        }
        return result;
    }

    private static final void finalizeImplicit() {
    }

    /**
     * Throws any Throwable unchanged, using an unchecked generic cast so checked exceptions pass
     * through without being wrapped; the RuntimeException return type only lets callers write it
     * as throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * OID buffer constants are created empty here and filled in by the static block below.
     */
    static TBufferTypeConst SB_OID_KEY_BAG = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_PKCS8_SHROUDED_KEY_BAG = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_CERT_BAG = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_CRL_BAG = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_SECRET_BAG = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_SAFE_CONTENTS_BAG = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_LOCAL_KEY_ID = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_CERT_TYPE_X509 = new TBufferTypeConst();
    static TBufferTypeConst SB_OID_CRL_TYPE_X509 = new TBufferTypeConst();
    /**
     * Distinct byte identifiers 1, 2 and 3 for the three key derivation purposes.
     */
    static final byte SB_PKCS12_KEYDERIVATION_ID_KEY = 1;
    static final byte SB_PKCS12_KEYDERIVATION_ID_IV = 2;
    static final byte SB_PKCS12_KEYDERIVATION_ID_MAC = 3;

    static {
        // Each constant is filled by deep-copying a freshly assigned buffer into the object
        // already created above, so the field keeps referring to the same object.
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_KEY_BAG);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_PKCS8_SHROUDED_KEY_BAG);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_CERT_BAG);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_CRL_BAG);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_SECRET_BAG);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_SAFE_CONTENTS_BAG);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_LOCAL_KEY_ID);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_CERT_TYPE_X509);
        TBufferTypeConst.assign(SBUtils.BufferTypeOfString("")).fpcDeepCopy(SB_OID_CRL_TYPE_X509);
    }
}
