package ObnoRix.Base;

/**
 * Private keys, their parameters and their algorithms are kept in three parallel lists. Each
 * Process method returns 0 on success or a nonzero status code.
 */
public class TElPKCS12Message  extends org.freepascal.rtl.TObject
{
    ArrayList FPrivateKeys;
    ArrayList FPrivateKeyParams;
    ArrayList FPrivateKeyAlgorithms;
    String FPassword;
    TElMemoryCertStorage FCertificates;
    TElMemoryCRLStorage FCRLs;
    boolean FUseEmptyPasswordWorkaround;
    TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Decrypts a shrouded key bag with the password-based scheme named by its algorithm identifier
     * and appends the key. Returns 7946 for malformed structure, 7947 for an unknown PBE OID, 7948
     * when the algorithm has no key/IV lengths or no decrypt branch, and 7955 when every
     * decryption attempt fails.
     */
    protected final int ProcessShroudedKeyBag(TElASN1ConstrainedTag Tag) {
        int result;
        int[] KeyLen = new int[1];
        int[] IVLen = new int[1];
        int[] Iterations = new int[1];
        int[] Sz = new int[1];
        byte[] Alg = new byte[0];
        byte[] Key = new byte[0];
        byte[] Params = new byte[0];
        byte[] Pars = new byte[0];
        byte[] Salt = new byte[0];
        byte[] IV = new byte[0];
        byte[] Data = new byte[0];
        boolean[] UseWAs = new boolean[0];
        boolean B = false;
        int i = 0;
        body: {
            KeyLen[0] = 0;
            IVLen[0] = 0;
            Iterations[0] = 0;
            Sz[0] = 0;
            // Every break out of body lands at the cleanup below. From inside the try, the finally
            // frees ParamsTag first.
            result = 7946;

            // bag contains algorithm identifier and encrypted key
            if (((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF)) != 0x30 || ((Tag.SBASN1Tree$$157GetCount$public() != 2))) {
                break body;
            }
            // get algorithm OID and PBE algorithm type
            byte[][] AlgRef = new byte[][]{Alg};
            byte[][] ParamsRef = new byte[][]{Params};
            int AlgResult = SBPKCS7.ProcessAlgorithmIdentifier(Tag.GetField(0), AlgRef, ParamsRef, false);
            Alg = AlgRef[0];
            Params = ParamsRef[0];
            if (AlgResult != 0) {
                break body;
            }
            int AlgId = SBConstants.GetPBEAlgorithmByOID(Alg);
            if (AlgId == 0x7FFF) {
                result = 7947;
                break body;
            }
            // get algo's key and IV lengths
            if (!GetKeyAndIVLengths(AlgId, KeyLen, IVLen)) {
                result = 7948;
                break body;
            }
            // encrypted data must be a primitive octet string
            if (((Tag.GetField(1).SBASN1Tree$$32GetConstrained$public()) || ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF)) != 0x04)) {
                break body;
            }
            TElASN1ConstrainedTag ParamsTag = new TElASN1ConstrainedTag();
            try {
                if (ParamsTag.LoadFromBuffer(Params)) {
                    // get salt and iterations
                    if (ParamsTag.SBASN1Tree$$157GetCount$public() == 1 && (ParamsTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) && ((ParamsTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0x30) && ((((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).SBASN1Tree$$157GetCount$public() == 2)) && (!(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(0).SBASN1Tree$$32GetConstrained$public())) && (((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0x04 && !(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(1).SBASN1Tree$$32GetConstrained$public()) && ((((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 2)) {
                        Salt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public();
                        Iterations[0] = SBPKCS12.BufToInt(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(1))).SBASN1Tree$$101GetContent$public());
                        // decrypt data...
                        int PwdLen;
                        if (FPassword == null)
                            PwdLen = 0;
                        else
                        PwdLen = FPassword.length();
                        // With an empty password and the workaround enabled, decryption is tried
                        // twice: first without the workaround, then with it. Otherwise it is tried
                        // once without it.
                        if ((PwdLen == 0) && (FUseEmptyPasswordWorkaround)) {
                            UseWAs = (boolean[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(UseWAs, new boolean[2], false, true);
                            UseWAs[0] = false;
                            UseWAs[1] = true;
                        } else {
                            UseWAs = (boolean[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(UseWAs, new boolean[1], false, true);
                            UseWAs[0] = false;
                        }
                        // Remains the result if no attempt decrypts.
                        result = 7955;
                        int High = (UseWAs != null ? UseWAs.length : 0) - 1;
                        for (i = 0; i <= High; i++) {
                            // Diversifier 1 derives the cipher key and 2 the IV, as in the PKCS#12
                            // key derivation. Both calls share salt, iteration count and
                            // workaround flag, so key and IV always belong to the same attempt.
                            Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 1, 28929, Iterations[0], KeyLen[0], UseWAs[i]);
                            IV = DeriveKeyFromPassword(FPassword, Salt, (byte) 2, 28929, Iterations[0], IVLen[0], UseWAs[i]);
                            // decrypt
                            byte[] Content = ((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public();
                            Sz[0] = Content != null ? Content.length : 0;
                            // The output buffer starts at the ciphertext length. The decrypt call
                            // reports the actual plaintext length back through Sz.
                            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Sz[0]], false, true);
                            byte[][] DataRef = new byte[][]{Data};
                            switch (AlgId) {
                                // RC4 algorithms
                                case 29185:
                                case 29186:
                                    B = DecryptRC4(((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public(), DataRef, Sz, Key);
                                    break;
                                // 3DES
                                case 29187:
                                    B = Decrypt3DES(((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public(), DataRef, Sz, Key, IV);
                                    break;
                                // RC2 algorithms
                                case 29188:
                                case 29189:
                                    B = DecryptRC2(((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public(), DataRef, Sz, Key, IV);
                                    break;
                                // An algorithm with known key and IV lengths but no decrypt branch
                                // ends processing at once with 7948, without trying the other
                                // workaround setting.
                                default:
                                    result = 7948;
                                    break body;
                            }
                            Data = DataRef[0];
                            // A failed attempt moves on to the next workaround setting. The first
                            // success stops the loop with result 0.
                            if (!B) {
                                if (i == High)
                                    break;
                            } else {
                                result = 0;
                                break;
                            }
                        }
                        if (result == 0) {
                            // Trims the buffer to the plaintext length the decryptor left in Sz.
                            // For example, if it reports 43 of 48 bytes, Data shrinks to 43.
                            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Sz[0]], false, true);
                            byte[][] KeyAlgRef = new byte[][]{Alg};
                            byte[][] KeyRef = new byte[][]{Key};
                            byte[][] ParsRef = new byte[][]{Pars};
                            // Alg and Key are reused from here on. They then hold the key's own
                            // algorithm and key material, no longer the PBE OID and the derived
                            // key.
                            result = ProcessPrivateKeyInfo(Data, KeyAlgRef, KeyRef, ParsRef);
                            Alg = KeyAlgRef[0];
                            Key = KeyRef[0];
                            Pars = ParsRef[0];
                            if (result == 0) {
                                // add key
                                FPrivateKeys.Add(Key);
                                FPrivateKeyParams.Add(Pars);
                                FPrivateKeyAlgorithms.Add(Alg);
                            }
                        }
                    }
                }
            } finally {
                ParamsTag.Free();
            }
        }
        Alg = new byte[0];
        Key = new byte[0];
        Params = new byte[0];
        Pars = new byte[0];
        Salt = new byte[0];
        IV = new byte[0];
        Data = new byte[0];
        UseWAs = new boolean[0];
        return result;
    }

    /**
     * Loads an X.509 certificate from a cert bag shaped SEQUENCE { OID, [0] { OCTET STRING } }.
     * Returns 7950 on a structure mismatch and 7951 for a certificate type other than X.509.
     */
    protected final int ProcessCertBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] Data = new byte[0];
        TElX509Certificate Cert;

        result = 7950;

        // 0xA0 is the constructed context-specific tag [0] that wraps the certificate value.
        if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x30 || Tag.SBASN1Tree$$157GetCount$public() != 2 || Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() ||     // OID
                (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x06 ||
                !Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() ||
                (Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0xa0)
            // cert bag has unexpected structure
            return result;

        // check cert type
        if (!SBUtils.CompareContent(((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509))) {
            result = 7951;
            return result;
        }
        // get cert data
        if (((TElASN1ConstrainedTag)(Tag.GetField(1))).SBASN1Tree$$157GetCount$public() != 1 || ((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
                ((((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x04)) {
            return result;
        }
        // parse cert
        Cert = new TElX509Certificate(null);
        Cert.TElX509Certificate$CryptoProviderManager$public$setter$455(FCryptoProviderManager);
        Data = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0))).SBASN1Tree$$101GetContent$public();
        Cert.LoadFromBuffer(Data);
        FCertificates.Add(Cert, true);
        Object[] CertRef = new Object[]{Cert};
        SBUtils.FreeAndNil(CertRef);
        Cert = (TElX509Certificate) CertRef[0];
        result = 0;
        return result;
    }

    /**
     * Handles an unencrypted key bag. The bag tag itself is the PrivateKeyInfo, so it is
     * re-encoded whole, header included, and parsed.
     */
    protected final int ProcessKeyBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] Data = new byte[0];
        int Size = 0;
        byte[] Alg = new byte[0];
        byte[] Key = new byte[0];
        byte[] Pars = new byte[0];
        try {
            TElASN1ConstrainedTag tag;
            tag = Tag;
            // bag contains PrivateKeyInfo
            Size = 0;
            byte[][] DataRef = new byte[][]{Data
            };
            int[] SizeRef = new int[]{Size
            };
            tag.SaveToBuffer(DataRef, SizeRef);
            Data = DataRef[0];
            Size = SizeRef[0];
            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Size], false, true);
            byte[][] DataRef2 = new byte[][]{Data
            };
            int[] SizeRef2 = new int[]{Size
            };
            tag.SaveToBuffer(DataRef2, SizeRef2);
            Data = DataRef2[0];
            Size = SizeRef2[0];
            // Trims to the length the second call actually wrote.
            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Size], false, true);
            byte[][] AlgRef = new byte[][]{Alg};
            byte[][] KeyRef = new byte[][]{Key};
            byte[][] ParsRef = new byte[][]{Pars
            };
            result = ProcessPrivateKeyInfo(Data, AlgRef, KeyRef, ParsRef);
            Alg = AlgRef[0];
            Key = KeyRef[0];
            Pars = ParsRef[0];
            if (result == 0) {
                // ok, process data
                FPrivateKeys.Add(Key);
                FPrivateKeyParams.Add(Pars);
                FPrivateKeyAlgorithms.Add(Alg);
            }
            return result;
        } finally {
            Data = new byte[0];
            Alg = new byte[0];
            Key = new byte[0];
            Pars = new byte[0];
        }
    }

    /**
     * Loads an X.509 CRL from a CRL bag with the same SEQUENCE { OID, [0] { OCTET STRING } } shape
     * as a cert bag. Returns 7957 on a structure mismatch and 7958 for a CRL type other than
     * X.509.
     */
    protected final int ProcessCRLBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] Buf = new byte[0];
        result = 7957;

        if (Tag.CheckType((byte) 0x30, true) && Tag.SBASN1Tree$$157GetCount$public() == 2 &&
                !Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() && (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0x06 &&
                        Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() && ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0xA0)) {
            if (!SBUtils.CompareContent(((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509))) {
                result = 7958;
                return result;
            }
            if (((TElASN1ConstrainedTag)(Tag.GetField(1))).SBASN1Tree$$157GetCount$public() != 1 ||
                    ((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
                     (((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x04)
            {
                return result;
            }
            Buf = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0))).SBASN1Tree$$101GetContent$public();
            TElCertificateRevocationList Crl = new TElCertificateRevocationList(null);
            try {
                // Only a CRL that loads with status 0 is stored. Once the structure checks pass,
                // the method returns 0 either way.
                if (Crl.LoadFromBuffer(Buf) == 0) {
                    FCRLs.Add(Crl);
                }
            } finally {
                Object[] CrlRef = new Object[]{Crl};
                SBUtils.FreeAndNil(CrlRef);
                Crl = (TElCertificateRevocationList) CrlRef[0];
            }
            result = 0;
        }
        return result;
    }

}
