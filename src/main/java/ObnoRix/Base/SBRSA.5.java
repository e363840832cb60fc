package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {

    public static final boolean Decrypt(byte[] InBuffer, byte[] PrivateKeyBlob, byte[][] OutBuffer, int[] OutSize) {
        byte[] Buf = new byte[0];
        byte[] ModVal = new byte[0];
        boolean result = false;
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        if (Tag.LoadFromBuffer(PrivateKeyBlob) && (Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() && Tag.SBASN1Tree$$157GetCount$public() == 1)) {
            TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.GetField(0);
            if (CTag.SBASN1Tree$$157GetCount$public() == 9) {
                // every one of the nine fields must be a primitive INTEGER
                int idx = -1;
                do {
                    idx++;
                    if (CTag.GetField(idx).SBASN1Tree$$32GetConstrained$public() || (((int) CTag.GetField(idx).TElASN1CustomTag$TagId$public$getter$20()) & 0xff) != 2) {
                        return result;
                    }
                } while (!(idx >= 8));
                {
                    int ce = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0);
                    if (ce <= OutSize[0]) {
                        TLInt[] mCreate = new TLInt[1];
                        SBMath.LCreate(mCreate);
                        TLInt M = mCreate[0];
                        TLInt[] dCreate = new TLInt[1];
                        SBMath.LCreate(dCreate);
                        TLInt D = dCreate[0];
                        TLInt[] pCreate = new TLInt[1];
                        SBMath.LCreate(pCreate);
                        TLInt P = pCreate[0];
                        TLInt[] qCreate = new TLInt[1];
                        SBMath.LCreate(qCreate);
                        TLInt Q = qCreate[0];
                        TLInt[] dPCreate = new TLInt[1];
                        SBMath.LCreate(dPCreate);
                        TLInt dP = dPCreate[0];
                        TLInt[] dQCreate = new TLInt[1];
                        SBMath.LCreate(dQCreate);
                        TLInt dQ = dQCreate[0];
                        TLInt[] qInvCreate = new TLInt[1];
                        SBMath.LCreate(qInvCreate);
                        TLInt qInv = qInvCreate[0];
                        TLInt[] m1Create = new TLInt[1];
                        SBMath.LCreate(m1Create);
                        TLInt M1 = m1Create[0];
                        TLInt[] m2Create = new TLInt[1];
                        SBMath.LCreate(m2Create);
                        TLInt M2 = m2Create[0];
                        TLInt[] encCreate = new TLInt[1];
                        SBMath.LCreate(encCreate);
                        TLInt Enc = encCreate[0];
                        TLInt[] decCreate = new TLInt[1];
                        SBMath.LCreate(decCreate);
                        TLInt Dec = decCreate[0];
                        TLInt[] tmpCreate = new TLInt[1];
                        SBMath.LCreate(tmpCreate);
                        TLInt Tmp = tmpCreate[0];
                        TLInt[] mRef = new TLInt[1];
                        mRef[0] = M;
                        SBUtils.PointerToLInt(mRef, (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()));
                        M = mRef[0];
                        ModVal = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public());
                        TLInt[] dRef = new TLInt[1];
                        dRef[0] = D;
                        SBUtils.PointerToLInt(dRef, (((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()));
                        D = dRef[0];
                        TLInt[] pRef = new TLInt[1];
                        pRef[0] = P;
                        SBUtils.PointerToLInt(pRef, (((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public()));
                        P = pRef[0];
                        TLInt[] qRef = new TLInt[1];
                        qRef[0] = Q;
                        SBUtils.PointerToLInt(qRef, (((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public()));
                        Q = qRef[0];
                        TLInt[] dPRef = new TLInt[1];
                        dPRef[0] = dP;
                        SBUtils.PointerToLInt(dPRef, (((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public()));
                        dP = dPRef[0];
                        TLInt[] dQRef = new TLInt[1];
                        dQRef[0] = dQ;
                        SBUtils.PointerToLInt(dQRef, (((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public()));
                        dQ = dQRef[0];
                        TLInt[] qInvRef = new TLInt[1];
                        qInvRef[0] = qInv;
                        SBUtils.PointerToLInt(qInvRef, (((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public()));
                        qInv = qInvRef[0];
                        TLInt[] encRef = new TLInt[1];
                        encRef[0] = Enc;
                        SBUtils.PointerToLInt(encRef, InBuffer);
                        Enc = encRef[0];
                        // CRT: M1 = Enc^dP mod P, M2 = Enc^dQ mod Q
                        TLInt[] m1Ref = new TLInt[1];
                        m1Ref[0] = M1;
                        SBMath.LMModPower(Enc, dP, P, m1Ref, new TSBMathProgressFunc(), null, false);
                        M1 = m1Ref[0];
                        TLInt[] m2Ref = new TLInt[1];
                        m2Ref[0] = M2;
                        SBMath.LMModPower(Enc, dQ, Q, m2Ref, new TSBMathProgressFunc(), null, false);
                        M2 = m2Ref[0];
                        if (!SBMath.LGreater(M1, M2)) {
                            TLInt[] diffRef = new TLInt[1];
                            diffRef[0] = Dec;
                            SBMath.LSub(M2, M1, diffRef);
                            Dec = diffRef[0];
                            if (!SBMath.LGreater(P, Dec)) {
                                TLInt[] reducedRef = new TLInt[1];
                                reducedRef[0] = Tmp;
                                SBMath.LModEx(Dec, P, reducedRef);
                                Tmp = reducedRef[0];
                                TLInt[] complementRef = new TLInt[1];
                                complementRef[0] = Dec;
                                SBMath.LSub(P, Tmp, complementRef);
                                Dec = complementRef[0];
                                TLInt[] copyRef = new TLInt[1];
                                copyRef[0] = Tmp;
                                SBMath.LCopy(copyRef, Dec);
                                Tmp = copyRef[0];
                            } else {
                                TLInt[] tmpRef = new TLInt[1];
                                tmpRef[0] = Tmp;
                                SBMath.LSub(P, Dec, tmpRef);
                                Tmp = tmpRef[0];
                            }
                        } else {
                            TLInt[] tmpRef = new TLInt[1];
                            tmpRef[0] = Tmp;
                            SBMath.LSub(M1, M2, tmpRef);
                            Tmp = tmpRef[0];
                        }
                        TLInt[] productRef = new TLInt[1];
                        productRef[0] = Dec;
                        SBMath.LMult(Tmp, qInv, productRef);
                        Dec = productRef[0];
                        TLInt[] hRef = new TLInt[1];
                        hRef[0] = Tmp;
                        SBMath.LModEx(Dec, P, hRef);
                        Tmp = hRef[0];
                        TLInt[] hqRef = new TLInt[1];
                        hqRef[0] = dQ;
                        SBMath.LMult(Tmp, Q, hqRef);
                        dQ = hqRef[0];
                        TLInt[] sumRef = new TLInt[1];
                        sumRef[0] = Dec;
                        SBMath.LAdd(M2, dQ, sumRef);
                        Dec = sumRef[0];
                        int size = Dec.Length << 2;
                        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
                        byte[][] bufRef = new byte[1][];
                        bufRef[0] = Buf;
                        int[] sizeRef = new int[1];
                        sizeRef[0] = size;
                        SBUtils.LIntToPointer(Dec, bufRef, sizeRef);
                        Buf = bufRef[0];
                        size = sizeRef[0];
                        TLInt[] mDestroy = new TLInt[1];
                        mDestroy[0] = M;
                        SBMath.LDestroy(mDestroy);
                        M = mDestroy[0];
                        TLInt[] dDestroy = new TLInt[1];
                        dDestroy[0] = D;
                        SBMath.LDestroy(dDestroy);
                        D = dDestroy[0];
                        TLInt[] pDestroy = new TLInt[1];
                        pDestroy[0] = P;
                        SBMath.LDestroy(pDestroy);
                        P = pDestroy[0];
                        TLInt[] qDestroy = new TLInt[1];
                        qDestroy[0] = Q;
                        SBMath.LDestroy(qDestroy);
                        Q = qDestroy[0];
                        TLInt[] dPDestroy = new TLInt[1];
                        dPDestroy[0] = dP;
                        SBMath.LDestroy(dPDestroy);
                        dP = dPDestroy[0];
                        TLInt[] dQDestroy = new TLInt[1];
                        dQDestroy[0] = dQ;
                        SBMath.LDestroy(dQDestroy);
                        dQ = dQDestroy[0];
                        TLInt[] qInvDestroy = new TLInt[1];
                        qInvDestroy[0] = qInv;
                        SBMath.LDestroy(qInvDestroy);
                        qInv = qInvDestroy[0];
                        TLInt[] m1Destroy = new TLInt[1];
                        m1Destroy[0] = M1;
                        SBMath.LDestroy(m1Destroy);
                        M1 = m1Destroy[0];
                        TLInt[] m2Destroy = new TLInt[1];
                        m2Destroy[0] = M2;
                        SBMath.LDestroy(m2Destroy);
                        M2 = m2Destroy[0];
                        TLInt[] encDestroy = new TLInt[1];
                        encDestroy[0] = Enc;
                        SBMath.LDestroy(encDestroy);
                        Enc = encDestroy[0];
                        TLInt[] decDestroy = new TLInt[1];
                        decDestroy[0] = Dec;
                        SBMath.LDestroy(decDestroy);
                        Dec = decDestroy[0];
                        TLInt[] tmpDestroy = new TLInt[1];
                        tmpDestroy[0] = Tmp;
                        SBMath.LDestroy(tmpDestroy);
                        Tmp = tmpDestroy[0];
                        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
                        int PublicModulusSize = (ModVal != null ? ModVal.length : 0);
                        if (PublicModulusSize < size) {
                            SBUtils.Move(Buf, (size - PublicModulusSize), Buf, 0, PublicModulusSize);
                            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[PublicModulusSize], false, true);
                        }
                        // PKCS#1 encryption block (type 2): at least eight nonzero padding bytes, then the zero separator
                        int bufLen = (Buf != null ? Buf.length : 0);
                        if (bufLen >= 11 && (Buf[0] & 0xff) == 0 && (((int) Buf[1]) & 0xff) == 2) {
                            idx = 2;
                            while (true) {
                                if (!(bufLen > idx)) break;
                                if ((Buf[idx] & 0xff) != 0) {
                                    idx++;
                                } else {
                                    break;
                                }
                            }
                            if (idx >= bufLen || idx < 10) {
                                result = false;
                                return result;
                            }
                            SBUtils.Move(Buf, idx + 1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - idx - 1);
                            OutSize[0] = (Buf != null ? Buf.length : 0) - idx - 1;
                            result = true;
                            return result;
                        } else {
                            result = false;
                            return result;
                        }
                    } else {
                        OutSize[0] = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0);
                    }
                }
            }
        }
        return result;
    }

    public static final boolean DecodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize) {
        byte[] TV = new byte[0];
        boolean Result = false;
        TElASN1ConstrainedTag EncodedKey = new TElASN1ConstrainedTag();
        try {
            if (EncodedKey.LoadFromBuffer(Buffer)) if (EncodedKey.SBASN1Tree$$157GetCount$public() >= 1 && (((int) EncodedKey.GetField(0).TElASN1CustomTag$TagId$public$getter$20()) & 0xff) == 48 && EncodedKey.GetField(0).SBASN1Tree$$32GetConstrained$public()) {
                TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) EncodedKey.GetField(0);
                if (CTag.SBASN1Tree$$157GetCount$public() >= 4 && CTag.SBASN1Tree$$157GetCount$public() <= 9) {
                    for (int i = 0; i <= CTag.SBASN1Tree$$157GetCount$public() - 1; i++) {
                        if ((((int) CTag.GetField(i).TElASN1CustomTag$TagId$public$getter$20()) & 0xff) != 2 || CTag.GetField(i).SBASN1Tree$$32GetConstrained$public()) {
                            return Result;
                        }
                    }
                    TV = ((TElASN1SimpleTag) CTag.GetField(0)).SBASN1Tree$$101GetContent$public();
                    // version must be a single zero byte
                    if ((TV != null ? TV.length : 0) == 1 && (TV[0] & 0xff) == 0) {
                        if ((((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public())) != null ? ((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public())).length : 0) <= PublicModulusSize[0]) if ((((((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public())) != null ? ((((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public())).length : 0) <= PublicExponentSize[0]) if ((((((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public())) != null ? ((((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public())).length : 0) <= PrivateExponentSize[0]) Result = true;
                        else Result = false;
                        PublicModulusSize[0] = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()) != null ? (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()).length : 0;
                        PublicExponentSize[0] = (((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public()) != null ? (((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public()).length : 0;
                        PrivateExponentSize[0] = (((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()) != null ? (((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()).length : 0;
                        if (Result) {
                            SBUtils.Move((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()), 0, PublicModulus[0], 0, PublicModulusSize[0]);
                            SBUtils.Move((((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public()), 0, PublicExponent[0], 0, PublicExponentSize[0]);
                            SBUtils.Move((((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
                        }
                    }
                }
            }
        } finally {
            EncodedKey.Free();
        }
        return Result;
    }
}
