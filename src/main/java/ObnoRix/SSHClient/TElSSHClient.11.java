package ObnoRix.SSHClient;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TSBMathProgressFunc;
import ObnoRix.SSHCommon.EElSSHSilentException;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{
protected byte[] FKexHash;
protected byte[] FKexKey;

// Handles the server's DH group exchange reply: reads the host key, the server value and the
// signature, checks the host key and the signature, then completes the key material.
protected final void SSH2ParseKexDHGexReply(byte[] Buffer, int Size)
{
    byte[] PubHostKey = new byte[0];
    byte[] FStr = new byte[0];
    byte[] SignStr = new byte[0];
    byte[] Tmp = new byte[0];
    byte[] Tmp2 = new byte[0];
    byte[] PrivateExp = new byte[0];
    byte[] Modulus = new byte[0];
    byte[] KStr = new byte[0];
    byte[] M = new byte[0];
    byte[] P = new byte[0];
    byte[] Q = new byte[0];
    byte[] G = new byte[0];
    byte[] Y = new byte[0];
    byte[] R = new byte[0];
    byte[] S = new byte[0];
    byte[] Hash = new byte[0];
    byte[] CertBody = new byte[0];
    int LTSize=0;
    
    int Index = 0;
    try
    {
        Index = 1;
        PubHostKey = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
        FHandshakeParams.PubHostKey = SBSSHUtils.WriteUINT32(PubHostKey != null ? PubHostKey.length : 0);
        LTSize = FHandshakeParams.PubHostKey != null ? FHandshakeParams.PubHostKey.length : 0;
        FHandshakeParams.PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.PubHostKey,
            new byte[LTSize + (PubHostKey != null ? PubHostKey.length : 0)], false, true);
        SBUtils.Move(PubHostKey, 0, FHandshakeParams.PubHostKey, LTSize, PubHostKey != null ? PubHostKey.length : 0);
        Index += 4 + (PubHostKey != null ? PubHostKey.length : 0);
        FStr = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
        Index += 4 + (FStr != null ? FStr.length : 0);
        SignStr = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
        FHandshakeParams.F = SBSSHUtils.WriteUINT32(FStr != null ? FStr.length : 0);
        LTSize = FHandshakeParams.F != null ? FHandshakeParams.F.length : 0;
        FHandshakeParams.F = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.F,
            new byte[LTSize + (FStr != null ? FStr.length : 0)], false, true);
        SBUtils.Move(FStr, 0, FHandshakeParams.F, LTSize, FStr != null ? FStr.length : 0);

        TLInt[] KRef = new TLInt[1];
        SBMath.LCreate(KRef);
        TLInt K = KRef[0];
        TLInt[] FRef = new TLInt[1];
        SBMath.LCreate(FRef);
        TLInt F = FRef[0];
        try
        {
            FRef[0] = F;
            SBUtils.PointerToLInt(FRef, FStr, FStr != null ? FStr.length : 0);
            F = FRef[0];
            // shared secret K = F ^ X mod P
            KRef[0] = K;
            SBMath.LMModPower(F, FDHParams.X, FDHParams.P, KRef, new TSBMathProgressFunc(), null, false);
            K = KRef[0];
            Index = K.Length << 2;
            KStr = (byte[])system.fpc_setlength_dynarr_generic(KStr, new byte[Index], false, true);
            byte[][] KStrRef = new byte[1][];
            system.fpc_initialize_array_dynarr(KStrRef, 0);
            KStrRef[0] = KStr;
            int[] KSizeRef = new int[1];
            KSizeRef[0] = Index;
            SBUtils.LIntToPointer(K, KStrRef, KSizeRef);
            KStr = KStrRef[0];
            Index = KSizeRef[0];
            KStr = (byte[])system.fpc_setlength_dynarr_generic(KStr, new byte[Index], false, true);
        }
        finally
        {
            FRef[0] = F;
            SBMath.LDestroy(FRef);
            F = FRef[0];
            KRef[0] = K;
            SBMath.LDestroy(KRef);
            K = KRef[0];
        }

    }
    catch(Throwable e)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    
    try
    {
        Tmp = SBSSHUtils.ReadBuffer(PubHostKey, 0, PubHostKey != null ? PubHostKey.length : 0);
        // certificate host key algorithms
        if (FSSH2Params.ServerHostKeyAlgorithm >= 2 && FSSH2Params.ServerHostKeyAlgorithm <= 3)
        {
            CertBody = (byte[])system.fpc_setlength_dynarr_generic(CertBody,
                new byte[(PubHostKey != null ? PubHostKey.length : 0) - 4 - (Tmp != null ? Tmp.length : 0)], false, true);
            SBUtils.Move(PubHostKey, 4 + (Tmp != null ? Tmp.length : 0), CertBody, 0, CertBody != null ? CertBody.length : 0);
        }
    }
    catch(Throwable e)
    {
        if (FSSH2Params.ServerHostKeyAlgorithm < 2 || FSSH2Params.ServerHostKeyAlgorithm > 3)
        {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        Tmp = SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[FSSH2Params.ServerHostKeyAlgorithm]);
        CertBody = PubHostKey;
    }
    Tmp2 = Tmp;
    int Alg = -1;
    int HandlerIndex = 0;
    TElSSHAuthHandler FAuthHandler;
    do
    {
        FAuthHandler = GetAuthHandler(HandlerIndex);
        HandlerIndex++;
        if (FAuthHandler != null)
            Alg = FAuthHandler.GetAlgorithmFromClientKexDHReply(Tmp);
    }
    while (FAuthHandler != null && Alg == -1);
    
    if (Alg == -1)
    {
        if (SBUtils.CompareContent(Tmp, "ssh-rsa") && (FSSH2Params.ServerHostKeyAlgorithm == 1))
            Alg = 1;
        else if (SBUtils.CompareContent(Tmp, "") && (FSSH2Params.ServerHostKeyAlgorithm == 0))
            Alg = 2;
        else if (SBUtils.CompareContent(Tmp, "x509v3-sign-rsa") && (FSSH2Params.ServerHostKeyAlgorithm == 2))
            Alg = 3;
        else if (SBUtils.CompareContent(Tmp, "") && (FSSH2Params.ServerHostKeyAlgorithm == 3))
            Alg = 4;
    }
        
    if (Alg == -1)
    {
        DoError(103);
        CloseByError("Key exchange failed");
    }
    else
    {
            TElX509Certificate Cert = null;
            TElHashFunction HashFunc = new TElHashFunction(FSSH2Params.HashAlgorithm, (TElCPParameters) null,
                FCryptoProviderManager, (TElCustomCryptoProvider) null);
            try
            {
                byte[] Part = FHandshakeParams.ClientVersionString;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.ServerVersionString;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.ClientKexInit;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.ServerKexInit;
                Tmp = SBSSHUtils.WriteUINT32(Part != null ? Part.length : 0);
                HashFunc.Update(Tmp, 0, 4);
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.PubHostKey;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.Min;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.N;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.Max;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.P;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.G;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.E;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
                Part = FHandshakeParams.F;
                HashFunc.Update(Part, 0, Part != null ? Part.length : 0);
        
                Tmp = SBSSHUtils.WriteSSH2MPInt(KStr, KStr != null ? KStr.length : 0);
                HashFunc.Update(Tmp, 0, Tmp != null ? Tmp.length : 0);
                Hash = HashFunc.Finish();
            }
            finally
            {
                Object[] HashFuncRef = new Object[1];
                HashFuncRef[0] = HashFunc;
                SBUtils.FreeAndNil(HashFuncRef);
                HashFunc = (TElHashFunction) HashFuncRef[0];
            }
            
            switch (Alg)
            {
                case 2:
                case 4:
                {
                    if (Alg == 4)
                    {
                        Cert = new TElX509Certificate(null);
                        try
                        {
                            Cert.LoadFromBuffer(CertBody);
                            if (Cert.GetPublicKeyAlgorithm() != 4)
                                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");
                            int PSize = 0;
                            int QSize = 0;
                            int GSize = 0;
                            int YSize = 0;
                            byte[][] PRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(PRef, 0);
                            PRef[0] = P;
                            int[] PSizeRef = new int[1];
                            PSizeRef[0] = PSize;
                            byte[][] QRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(QRef, 0);
                            QRef[0] = Q;
                            int[] QSizeRef = new int[1];
                            QSizeRef[0] = QSize;
                            byte[][] GRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(GRef, 0);
                            GRef[0] = G;
                            int[] GSizeRef = new int[1];
                            GSizeRef[0] = GSize;
                            byte[][] YRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(YRef, 0);
                            YRef[0] = Y;
                            int[] YSizeRef = new int[1];
                            YSizeRef[0] = YSize;
                            // first call only reports the sizes
                            Cert.GetDSSParams(PRef, PSizeRef, QRef, QSizeRef, GRef, GSizeRef, YRef, YSizeRef);
                            P = PRef[0];
                            PSize = PSizeRef[0];
                            Q = QRef[0];
                            QSize = QSizeRef[0];
                            G = GRef[0];
                            GSize = GSizeRef[0];
                            Y = YRef[0];
                            YSize = YSizeRef[0];
                            if (PSize <=0 || QSize <=0 || GSize <=0 || YSize <=0)
                                throw new EElSSHSilentException("Bad certificate");
                            P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                            Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                            G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
                            Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
                            PRef[0] = P;
                            PSizeRef[0] = PSize;
                            QRef[0] = Q;
                            QSizeRef[0] = QSize;
                            GRef[0] = G;
                            GSizeRef[0] = GSize;
                            YRef[0] = Y;
                            YSizeRef[0] = YSize;
                            Cert.GetDSSParams(PRef, PSizeRef, QRef, QSizeRef, GRef, GSizeRef, YRef, YSizeRef);
                            P = PRef[0];
                            PSize = PSizeRef[0];
                            Q = QRef[0];
                            QSize = QSizeRef[0];
                            G = GRef[0];
                            GSize = GSizeRef[0];
                            Y = YRef[0];
                            YSize = YSizeRef[0];
                            P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                            Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                            G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
                            Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
                        }
                        catch(Throwable e)
                        {
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }
                    else
                    {
                        try
                        {
                            int Offs = (Tmp2 != null ? Tmp2.length : 0) + 4;
                            P = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                            Offs += 4 + (P != null ? P.length : 0);
                            Q = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                            Offs += 4 + (Q != null ? Q.length : 0);
                            G = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                            Offs += 4 + (G != null ? G.length : 0);
                            Y = SBSSHUtils.ReadBuffer(PubHostKey, Offs, PubHostKey != null ? PubHostKey.length : 0);
                        }
                        catch(Throwable e)
                        {
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }

                    boolean B1;
                    TElSSHKey Key = new TElSSHKey();
                    try
                    {
                        if (Cert!=null)
                        {
                            Key.Import(Cert);
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                        }
                        Key.TElSSHKey$Algorithm$public$setter$108(1);
                        Key.TElSSHKey$DSSP$public$setter$84(P);
                        Key.TElSSHKey$DSSQ$public$setter$88(Q);
                        Key.TElSSHKey$DSSG$public$setter$92(G);
                        Key.TElSSHKey$DSSY$public$setter$96(Y);
                        B1 = true;
                        boolean[] ValidRef = new boolean[1];
                        ValidRef[0] = B1;
                        DoKeyValidate(Key, ValidRef);
                        B1 = ValidRef[0];
                    }
                    finally
                    {
                        Object[] KeyRef = new Object[1];
                        KeyRef[0] = Key;
                        SBUtils.FreeAndNil(KeyRef);
                        Key = (TElSSHKey) KeyRef[0];
                    }

                    if (!B1)
                    {
                        DoError(109);
                        CloseByError("Host key not verifiable");
                        return;
                    }
            
                    int SigOffset = 0;
                    if (SBStrUtils.SBPos("", SignStr, 0) == 0 && (SignStr != null ? SignStr.length : 0) == 55)
                    {
                        SigOffset = 15;
                    }
                    else if (SBStrUtils.SBPos("", SignStr, 0) == 0 && (SignStr != null ? SignStr.length : 0) == 63)
                    {
                        SigOffset = 23;
                    }
                    else
                    {
                        DoError(6);
                        CloseByError("Invalid packet");
                        return;
                    }
            
                    M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[Hash != null ? Hash.length : 0], false, true);
                    SBUtils.Move(Hash,0,M,0,M != null ? M.length : 0);
          
                    R = (byte[])system.fpc_setlength_dynarr_generic(R, new byte[20], false, true);
                    S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[20], false, true);
                    SBUtils.Move(SignStr,SigOffset,R,0,20);
                    SBUtils.Move(SignStr,SigOffset+20,S,0,20);

                    if(!SSH2ValidateDSS(M, P, Q, G, Y, R, S))
                    {
                        DoError(6);
                        CloseByError("Invalid packet");
                        return;
                    }
                    break;
                }
                case 1:
                case 3:
                {
                    if (Alg != 1)
                    {
                        // strip the algorithm name from the signature blob
                        try
                        {
                            Tmp2 = SBSSHUtils.ReadBuffer(SignStr, 0, SignStr != null ? SignStr.length : 0);
                            LTSize = 4 + (Tmp2 != null ? Tmp2.length : 0);
                            SBUtils.Move(SignStr,LTSize,SignStr,0,(SignStr != null ? SignStr.length : 0)-LTSize);
                            SignStr = (byte[])system.fpc_setlength_dynarr_generic(SignStr,
                                new byte[(SignStr != null ? SignStr.length : 0)-LTSize], false, true);
                            SignStr = SBSSHUtils.ReadBuffer(SignStr, 0, SignStr != null ? SignStr.length : 0);
                        }
                        catch(Throwable e)
                        {
                        }
                        Cert = new TElX509Certificate(null);
                        try
                        {
                            Cert.LoadFromBuffer(CertBody);
                            if (Cert.GetPublicKeyAlgorithm() != 0)
                                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");

                            int NSize = 0;
                            int ESize = 0;
                            byte[][] ModulusRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(ModulusRef, 0);
                            ModulusRef[0] = Modulus;
                            int[] NSizeRef = new int[1];
                            NSizeRef[0] = NSize;
                            byte[][] ExpRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(ExpRef, 0);
                            ExpRef[0] = PrivateExp;
                            int[] ESizeRef = new int[1];
                            ESizeRef[0] = ESize;
                            // first call only reports the sizes
                            Cert.GetRSAParams(ModulusRef, NSizeRef, ExpRef, ESizeRef);
                            Modulus=ModulusRef[0];
                            NSize=NSizeRef[0];
                            PrivateExp=ExpRef[0];
                            ESize=ESizeRef[0];

                            if (NSize <=0 || ESize <=0)
                                throw new EElSSHSilentException("Bad certificate");
                            Modulus=(byte[])system.fpc_setlength_dynarr_generic(Modulus, new byte[NSize], false, true);
                            PrivateExp=(byte[])system.fpc_setlength_dynarr_generic(PrivateExp, new byte[ESize], false, true);
                            ModulusRef[0] = Modulus;
                            NSizeRef[0] = NSize;
                            ExpRef[0] = PrivateExp;
                            ESizeRef[0] = ESize;
                            Cert.GetRSAParams(ModulusRef, NSizeRef, ExpRef, ESizeRef);
                            Modulus=ModulusRef[0];
                            NSize=NSizeRef[0];
                            PrivateExp=ExpRef[0];
                            ESize=ESizeRef[0];
                            Modulus=(byte[])system.fpc_setlength_dynarr_generic(Modulus, new byte[NSize], false, true);
                            PrivateExp=(byte[])system.fpc_setlength_dynarr_generic(PrivateExp, new byte[ESize], false, true);
                        }
                        catch(Throwable e)
                        {
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }
                    else
                    {
                        try
                        {
                            Tmp2=SBSSHUtils.ReadBuffer(SignStr,0,SignStr != null ? SignStr.length : 0);
                            LTSize = 4 + (Tmp2 != null ? Tmp2.length : 0);
                            SBUtils.Move(SignStr,LTSize,SignStr,0,(SignStr != null ? SignStr.length : 0)-LTSize);
                            SignStr=(byte[])system.fpc_setlength_dynarr_generic(SignStr,
                                new byte[(SignStr != null ? SignStr.length : 0)-LTSize], false, true);
                            SignStr = SBSSHUtils.ReadBuffer(SignStr, 0, SignStr != null ? SignStr.length : 0);
                            SBUtils.Move(PubHostKey,LTSize,PubHostKey,0,(PubHostKey != null ? PubHostKey.length : 0)-LTSize);
                            PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(PubHostKey,
                                new byte[(PubHostKey != null ? PubHostKey.length : 0)-LTSize], false, true);
                            PrivateExp=SBSSHUtils.ReadBuffer(PubHostKey,0,PubHostKey != null ? PubHostKey.length : 0);
                            int Offs = 4 + (PrivateExp != null ? PrivateExp.length : 0);
                            SBUtils.Move(PubHostKey,Offs,PubHostKey,0,(PubHostKey != null ? PubHostKey.length : 0)-Offs);
                            PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(PubHostKey,
                                new byte[(PubHostKey != null ? PubHostKey.length : 0)-Offs], false, true);
                            Modulus=SBSSHUtils.ReadBuffer(PubHostKey,0,PubHostKey != null ? PubHostKey.length : 0);
                        }
                        catch(Throwable e)
                        {
                            DoError(6);
                            CloseByError("Invalid packet");
                            return;
                        }
                    }

                    boolean B1;
                    TElSSHKey Key = new TElSSHKey();
                    try
                    {
                        if (Cert!=null)
                        {
                            Key.Import(Cert);
                            Object[] CertRef = new Object[1];
                            CertRef[0] = Cert;
                            SBUtils.FreeAndNil(CertRef);
                            Cert = (TElX509Certificate) CertRef[0];
                        }
                        Key.TElSSHKey$Algorithm$public$setter$108(0);
                        Key.TElSSHKey$RSAPublicExponent$public$setter$72(PrivateExp);
                        Key.TElSSHKey$RSAPublicModulus$public$setter$76(Modulus);
                        B1 = true;
                        boolean[] ValidRef = new boolean[1];
                        ValidRef[0] = B1;
                        DoKeyValidate(Key, ValidRef);
                        B1 = ValidRef[0];
                    }
                    finally
                    {
                        Object[] KeyRef = new Object[1];
                        KeyRef[0] = Key;
                        SBUtils.FreeAndNil(KeyRef);
                        Key = (TElSSHKey) KeyRef[0];
                    }

                    if (!B1)
                    {
                        DoError(109);
                        CloseByError("Host key not verifiable");
                        return;
                    }

                    B1 = true;
                    try
                    {
                        TElRSAPublicKeyCrypto RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
                        try
                        {
                            TElRSAKeyMaterial RSAKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                            try
                            {
                                RSAKeyMaterial.LoadPublic(Modulus, 0, Modulus != null ? Modulus.length : 0, PrivateExp, 0,
                                    PrivateExp != null ? PrivateExp.length : 0);
                                RSACrypto.SetKeyMaterial(RSAKeyMaterial);
                                RSACrypto.SetInputIsHash(false);
                                B1 = RSACrypto.VerifyDetached(Hash, 0, Hash != null ? Hash.length : 0, SignStr, 0,
                                    SignStr != null ? SignStr.length : 0).fpcOrdinal() == 0;
                            }
                            finally
                            {
                                Object[] MaterialRef = new Object[1];
                                MaterialRef[0] = RSAKeyMaterial;
                                SBUtils.FreeAndNil(MaterialRef);
                                RSAKeyMaterial = (TElRSAKeyMaterial) MaterialRef[0];
                            }
                        }
                        finally
                        {
                            Object[] CryptoRef = new Object[1];
                            CryptoRef[0] = RSACrypto;
                            SBUtils.FreeAndNil(CryptoRef);
                            RSACrypto = (TElRSAPublicKeyCrypto) CryptoRef[0];
                        }
                    }
                    catch(Throwable e)
                    {
                        B1 = false;
                    }

                    if (!B1)
                    {
                        DoError(6);
                        CloseByError("Invalid packet");
                        return;
                    }
                    break;
                }
            }
    
            FSSH2Params.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.SessionID,
                new byte[Hash != null ? Hash.length : 0], false, true);
            if (FSSH2State.fpcOrdinal() != 1)
            {
                SBUtils.Move(Hash, 0, FSSH2Params.SessionID, 0, FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
                SSH2GenerateKeys(Tmp, Hash, Hash != null ? Hash.length : 0);
                SSH2SendNewKeys();
            }
            else
            {
                SSH2SendNewKeys();
                FKexHash = SBUtils.CloneBuffer(Hash);
                FKexKey = Tmp;
            }
    
        }
    
}

}
