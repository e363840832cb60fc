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
import ObnoRix.Base.TMessageDigest160;
import ObnoRix.SSHCommon.EElSSHSilentException;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass {

    protected final void	SSH2ParseKexDHGexGroup(byte[] Buffer, int Size) 
    {

      byte[] BufP = new byte[0];
      byte[] BufG = new byte[0];    
      try
      {	  
        BufP = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
        BufG = SBSSHUtils.ReadBuffer(Buffer, 5 + BufP.length,Size);
        FHandshakeParams.P = SBSSHUtils.WriteSSH2MPInt(BufP, BufP.length);
        FHandshakeParams.G = SBSSHUtils.WriteSSH2MPInt(BufG, BufG.length);  
        {
          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = FDHParams.P;
          SBUtils.PointerToLInt(t_RES, BufP, BufP.length);
          FDHParams.P = t_RES[0];
        }  
        {
          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = FDHParams.G;
          SBUtils.PointerToLInt(t_RES, BufG, BufG.length);
          FDHParams.G = t_RES[0];
        } 
      }
      catch(Throwable E)
      {
        DoError(6);
        CloseByError("Invalid packet");
		return;
      }
      GenerateDHX();
	  SSH2SendKexDHGexInit();
	}
	
	protected byte[] FKexHash;

	protected byte[] FKexKey;
	  
    protected final void	SSH2ParseKexDHReply(byte[] Buffer, int Size)
    {

		TMessageDigest160     Hash = new TMessageDigest160();

      int                 Alg;
      String                ErrStr = "";
      int                 ErrCode;	
      boolean               Handled;
      byte[]                PubKeyStr = new byte[0];
      byte[]                FStr = new byte[0];
      int                 Sz;
      byte[]                Signature = new byte[0];
      TLInt                 F;
      byte[]                Tmp = new byte[0];
      byte[]                Tmp2 = new byte[0];
	  TElX509Certificate    Cert;
      byte[]                FHostAlg = new byte[0];
      byte[]                FHostE = new byte[0];
      byte[]                FHostN = new byte[0];
      byte[]                FSignAlg = new byte[0];
      byte[]                FSignVal = new byte[0]; 
      byte[]                Arr = new byte[0];
      byte[]                HashBuf = new byte[0];
      byte[]                M = new byte[0];
      byte[]                P = new byte[0];
      byte[]                Q = new byte[0];
      byte[]                G = new byte[0];
      byte[]                Y = new byte[0];
      byte[]                R = new byte[0];
      byte[]                S = new byte[0];
      TElSSHKey             Key;
      int                 Offset;
      boolean               success;
      byte[]                CertBody = new byte[0];
	  int                 i;
      TElHashFunction        HashFunc;
      TElSSHAuthHandler      FAuthHandler;

      Sz = 0;
      Offset = 0;
      
      // server host key blob, F and signature
      try
      {
        PubKeyStr = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
        {
          int[] t_RES = new int[1];
          t_RES[0] = Sz;
          FStr = SBSSHUtils.ReadSSH2MPInt(Buffer, 5 + PubKeyStr.length, Size, t_RES);
          Sz = t_RES[0];
        }
        Signature = SBSSHUtils.ReadBuffer(Buffer, Sz + 5 + PubKeyStr.length + FStr.length, Size);
      }
      catch(Throwable E)
      {
        DoError(6);
        CloseByError("Invalid packet");
		return;
      }

      try
      {
        FHostAlg = SBSSHUtils.ReadBuffer(PubKeyStr, 0, PubKeyStr.length);

        if ((FPublicKeyAlgorithm >= 2) && (FPublicKeyAlgorithm <= 3))
        {
          {
				CertBody = (byte[])system.fpc_setlength_dynarr_generic(CertBody, new byte[PubKeyStr.length - FHostAlg.length - 4], false, true);
                SBUtils.Move(PubKeyStr, FHostAlg.length + 4, CertBody, 0, CertBody.length);
          }
        }
      }
      catch(Throwable E)
      {
        if ((FPublicKeyAlgorithm >= 2) && (FPublicKeyAlgorithm <= 3))
        {
          DoError(6);
          CloseByError("Invalid packet");
			return;
        }

        // the blob is not prefixed with an algorithm name
        FHostAlg = SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[FPublicKeyAlgorithm & 0xffff]);
        CertBody = PubKeyStr;
      }

      Alg = -1;

      i = 0;
      do
      {
        FAuthHandler = GetAuthHandler(i++);
        if (FAuthHandler != null)
        {
          Alg = FAuthHandler.GetAlgorithmFromClientKexDHReply(FHostAlg);
        }
      } while(!((FAuthHandler == null) || (Alg != -1)));
      if (Alg == -1)
      {
        if ((SBUtils.CompareContent(FHostAlg, "ssh-rsa")) && (FSSH2Params.ServerHostKeyAlgorithm == 1))
          Alg = 1;
        else if ((SBUtils.CompareContent(FHostAlg, "")) && (FSSH2Params.ServerHostKeyAlgorithm == 0))
          Alg = 2;
        else if ((SBUtils.CompareContent(FHostAlg, "x509v3-sign-rsa")) && (FSSH2Params.ServerHostKeyAlgorithm == 2))
          Alg = 3;
        else if ((SBUtils.CompareContent(FHostAlg, "")) && (FSSH2Params.ServerHostKeyAlgorithm == 3))
          Alg = 4;
      }
      if (Alg == -1)
      {
        DoError(103);
        CloseByError("Key exchange failed");
        return;
      }

      {
        TLInt[] t_RES = new TLInt[1];
        SBMath.LCreate(t_RES);
        F = t_RES[0];
      }
      try
      {
        {

          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = F;
          SBUtils.PointerToLInt(t_RES, FStr, FStr.length);
          F = t_RES[0];
        }
        if (!SBMath.LGreater(F, FDHParams.P))
        {
          {

            TLInt[] t_RES = new TLInt[1];
            t_RES[0] = FDHParams.K;
            SSH2KexDHPower(F, FDHParams.X, FDHParams.P, t_RES);
            FDHParams.K = t_RES[0];
          }
          // exchange hash H
          HashFunc = new TElHashFunction(0x7101, (TElCPParameters)null, FCryptoProviderManager,
            (TElCustomCryptoProvider)null);
          try
          {
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientVersionString.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ClientVersionString, 0, FHandshakeParams.ClientVersionString.length);
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerVersionString.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ServerVersionString, 0, FHandshakeParams.ServerVersionString.length);
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientKexInit.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ClientKexInit, 0, FHandshakeParams.ClientKexInit.length);
            Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerKexInit.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FHandshakeParams.ServerKexInit, 0, FHandshakeParams.ServerKexInit.length);
            Tmp = SBSSHUtils.WriteUINT32(PubKeyStr.length);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(PubKeyStr, 0, PubKeyStr.length);
			Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[FDHParams.E.Length << 2], false, true);
				Sz = FDHParams.E.Length << 2;
            {

              byte[][] t_RES = new byte[1][];
			  system.fpc_initialize_array_dynarr(t_RES, 0);
			  t_RES[0] = Arr;
              {
                int[] t_RES1 = new int[1];
                t_RES1[0] = Sz;
                SBUtils.LIntToPointer(FDHParams.E, t_RES, t_RES1);
                Arr = t_RES[0];
                Sz = t_RES1[0];
              }
            }
            Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[Sz], false, true);
            Tmp = SBSSHUtils.WriteSSH2MPInt(Arr, Sz);
            HashFunc.Update(Tmp, 0, Tmp.length);
			Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[F.Length << 2], false, true);
				Sz = F.Length << 2;
            {

              byte[][] t_RES = new byte[1][];
			  system.fpc_initialize_array_dynarr(t_RES, 0);
			  t_RES[0] = Arr;
              {
                int[] t_RES1 = new int[1];
                t_RES1[0] = Sz;
                SBUtils.LIntToPointer(F, t_RES, t_RES1);
                Arr = t_RES[0];
                Sz = t_RES1[0];
              }
            }
            Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[Sz], false, true);
            Tmp = SBSSHUtils.WriteSSH2MPInt(Arr, Sz);
            HashFunc.Update(Tmp, 0, Tmp.length);
			Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[FDHParams.K.Length << 2], false, true);
				Sz = FDHParams.K.Length << 2;
            {

              byte[][] t_RES = new byte[1][];
			  system.fpc_initialize_array_dynarr(t_RES, 0);
			  t_RES[0] = Arr;
              {
                int[] t_RES1 = new int[1];
                t_RES1[0] = Sz;
                SBUtils.LIntToPointer(FDHParams.K, t_RES, t_RES1);
                Arr = t_RES[0];
                Sz = t_RES1[0];
              }
            }
            Arr = (byte[])system.fpc_setlength_dynarr_generic(Arr, new byte[Sz], false, true);
            Tmp = SBSSHUtils.WriteSSH2MPInt(Arr, Sz);
            HashFunc.Update(Tmp, 0, Tmp.length);
            HashBuf = HashFunc.Finish();
            SBUtils.BinaryToDigest(HashBuf, Hash);
          }
          finally
          {

            {

              Object[] t_RES = new Object[1];
              t_RES[0] = HashFunc;
              SBUtils.FreeAndNil(t_RES);
              HashFunc = (TElHashFunction)t_RES[0];
            }
          }
        }
        else
        {
          DoError(103);
          CloseByError("Key exchange failed");
          return;
        }
      }
      finally
      {

        {

          TLInt[] t_RES = new TLInt[1];
          t_RES[0] = F;
          SBMath.LDestroy(t_RES);
          F = t_RES[0];
        }
      }

      Handled = false;
      ErrCode = 0;
      ErrStr = "";
      i = 0;
      do
      {
        FAuthHandler = GetAuthHandler(i++);
        if (FAuthHandler != null)
        {
          {
            int[] t_RES1 = new int[1];
            t_RES1[0] = ErrCode;
            String[] t_RES2 = new String[1];
			system.fpc_initialize_array_unicodestring(t_RES2, 0);
			t_RES2[0] = ErrStr;
            Handled = FAuthHandler.ValidateServerSignature(Alg, PubKeyStr, Signature, Hash, t_RES1, t_RES2);
            ErrCode = t_RES1[0];
            ErrStr = t_RES2[0];
          }
        }
      } while(!(FAuthHandler == null) && !Handled);

      if (!Handled)
      {
        Cert = null;

        if ((Alg == 1) || (Alg == 3))
        {
          if (Alg != 1)
          {
            Cert = new TElX509Certificate(null);
            try
            {
              Cert.LoadFromBuffer(CertBody);
              if (Cert.GetPublicKeyAlgorithm() != 0)
              {
                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");
              }

              int NSize = 0;
              int ESize = 0;
              {
                int[] t_n = new int[1];
                int[] t_e = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = FHostN;
                t_n[0] = NSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = FHostE;
                t_e[0] = ESize;
                Cert.GetRSAParams(t_RES, t_n, t_RES1, t_e);
                FHostN = t_RES[0];
                NSize = t_n[0];
                FHostE = t_RES1[0];
                ESize = t_e[0];
              }
              if ((NSize <= 0) || (ESize <= 0))
              {
                DoError(6);
                CloseByError("Invalid packet");
                return;
              }
              FHostN = (byte[])system.fpc_setlength_dynarr_generic(FHostN, new byte[NSize], false, true);
              FHostE = (byte[])system.fpc_setlength_dynarr_generic(FHostE, new byte[ESize], false, true);

              {
                int[] t_n = new int[1];
                int[] t_e = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = FHostN;
                t_n[0] = NSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = FHostE;
                t_e[0] = ESize;
                Cert.GetRSAParams(t_RES, t_n, t_RES1, t_e);
                FHostN = t_RES[0];
                NSize = t_n[0];
                FHostE = t_RES1[0];
                ESize = t_e[0];
              }
              FHostN = (byte[])system.fpc_setlength_dynarr_generic(FHostN, new byte[NSize], false, true);
              FHostE = (byte[])system.fpc_setlength_dynarr_generic(FHostE, new byte[ESize], false, true);
            }
            catch(Throwable E)
            {

              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          else
          {
            try
            {
              FHostE = SBSSHUtils.ReadBuffer(PubKeyStr, 4 + FHostAlg.length, PubKeyStr.length);
              FHostN = SBSSHUtils.ReadBuffer(PubKeyStr, 4 + FHostAlg.length + FHostE.length + 4, PubKeyStr.length);
            }
            catch(Throwable E)
            {
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          Key = new TElSSHKey();
          try
          {
            if (Cert != null)
            {
              Key.Import(Cert);
              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
            }
            Key.TElSSHKey$Algorithm$public$setter$108(0);
            Key.TElSSHKey$RSAPublicExponent$public$setter$72(FHostE);
            Key.TElSSHKey$RSAPublicModulus$public$setter$76(FHostN);
            success = false;
            {
              boolean[] t_RES = new boolean[1];
              t_RES[0] = success;
              DoKeyValidate(Key, t_RES);
              success = t_RES[0];
            }
            Handled = success;
          }
          finally
          {

            {

              Object[] t_RES = new Object[1];
              t_RES[0] = Key;
              SBUtils.FreeAndNil(t_RES);
              Key = (TElSSHKey)t_RES[0];
            }
          }
          if (!Handled)
          {
            DoError(109);
            CloseByError("Host key not verifiable");
            return;
          }
          try
          {
            FSignAlg = SBSSHUtils.ReadBuffer(Signature, 0, Signature.length);
            FSignVal = SBSSHUtils.ReadBuffer(Signature, 4 + FSignAlg.length, Signature.length);
          }
          catch(Throwable E)
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
          if (((FSSH2Params.ServerHostKeyAlgorithm == 1) && !SBUtils.CompareContent(FSignAlg, "ssh-rsa")) || ((FSSH2Params.ServerHostKeyAlgorithm == 2) && !SBUtils.CompareContent(FSignAlg, "x509v3-sign-rsa")))
          {
            DoError(103);
            CloseByError("Key exchange failed");
            return;
          }
          Handled = true;
          try
          {
            TElRSAPublicKeyCrypto RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager,
              null);
            try
            {
              TElRSAKeyMaterial RSAKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,
                null);
              try
              {
                RSAKeyMaterial.LoadPublic(FHostN, 0, FHostN.length, FHostE, 0, FHostE.length);
                int verifyResult = 0;
                RSACrypto.SetKeyMaterial(RSAKeyMaterial);
                verifyResult = RSACrypto.VerifyDetached(
                  SBUtils.DigestToByteArray160(Hash), 
                  0, 
                  20, 
                  FSignVal, 
                  0, 
                  FSignVal.length).fpcOrdinal();
                if (verifyResult != 0)
                  Handled = false;
                else
                  Handled = true;
              }
              finally
              {

                {

                  Object[] t_RES = new Object[1];
                  t_RES[0] = RSAKeyMaterial;
                  SBUtils.FreeAndNil(t_RES);
                  RSAKeyMaterial = (TElRSAKeyMaterial)t_RES[0];
                }
              }
            }
            finally
            {

              {

                Object[] t_RES = new Object[1];
                t_RES[0] = RSACrypto;
                SBUtils.FreeAndNil(t_RES);
                RSACrypto = (TElRSAPublicKeyCrypto)t_RES[0];
              }
            }
          }
          catch(Throwable E)
          {
            Handled = false;
          }
          if (!Handled)
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
        }
        else if ((Alg == 2) || (Alg == 4))
        {
          if (Alg != 2)
          {
            Cert = new TElX509Certificate(null);
            try
            {
              Cert.LoadFromBuffer(CertBody);
              if (Cert.GetPublicKeyAlgorithm() != 4)
              {
                throw new EElSSHSilentException("Certificate algorithm does not match the negotiated one");
              }

              int PSize = 0;
              int QSize = 0;
              int GSize = 0;
              int YSize = 0;
              {
                int[] t_p = new int[1];
                int[] t_q = new int[1];
                int[] t_g = new int[1];
                int[] t_y = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = P;
                t_p[0] = PSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = Q;
                t_q[0] = QSize;
                byte[][] t_RES2 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES2, 0);
                t_RES2[0] = G;
                t_g[0] = GSize;
                byte[][] t_RES3 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES3, 0);
                t_RES3[0] = Y;
                t_y[0] = YSize;
                Cert.GetDSSParams(t_RES, t_p, t_RES1, t_q, t_RES2, t_g, t_RES3, t_y);
                P = t_RES[0];
                PSize = t_p[0];
                Q = t_RES1[0];
                QSize = t_q[0];
                G = t_RES2[0];
                GSize = t_g[0];
                Y = t_RES3[0];
                YSize = t_y[0];
              }
              if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (YSize <= 0))
              {
                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
                DoError(6);
                CloseByError("Invalid packet");
                return;
              }
              P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
              Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
              G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
              Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

              {
                int[] t_p = new int[1];
                int[] t_q = new int[1];
                int[] t_g = new int[1];
                int[] t_y = new int[1];
                byte[][] t_RES = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES, 0);
                t_RES[0] = P;
                t_p[0] = PSize;
                byte[][] t_RES1 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES1, 0);
                t_RES1[0] = Q;
                t_q[0] = QSize;
                byte[][] t_RES2 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES2, 0);
                t_RES2[0] = G;
                t_g[0] = GSize;
                byte[][] t_RES3 = new byte[1][];
                system.fpc_initialize_array_dynarr(t_RES3, 0);
                t_RES3[0] = Y;
                t_y[0] = YSize;
                Cert.GetDSSParams(t_RES, t_p, t_RES1, t_q, t_RES2, t_g, t_RES3, t_y);
                P = t_RES[0];
                PSize = t_p[0];
                Q = t_RES1[0];
                QSize = t_q[0];
                G = t_RES2[0];
                GSize = t_g[0];
                Y = t_RES3[0];
                YSize = t_y[0];
              }
              P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
              Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
              G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
              Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
            }
            catch(Throwable E)
            {

              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          else
          {
            try
            {
              Tmp2 = SBSSHUtils.ReadBuffer(PubKeyStr, 0, PubKeyStr.length);
              P = SBSSHUtils.ReadBuffer(PubKeyStr, Tmp2.length + 3 + 1, PubKeyStr.length);
              Q = SBSSHUtils.ReadBuffer(PubKeyStr, 3 + Tmp2.length + 5 + P.length, PubKeyStr.length);
              G = SBSSHUtils.ReadBuffer(PubKeyStr, 3 + Tmp2.length + 5 + P.length + 4 + Q.length, PubKeyStr.length);
              Y = SBSSHUtils.ReadBuffer(PubKeyStr, 3 + Tmp2.length + 5 + P.length + 4 + Q.length + 4 + G.length, PubKeyStr.length);
            }
            catch(Throwable E)
            {
              DoError(6);
              CloseByError("Invalid packet");
              return;
            }
          }
          Key = new TElSSHKey();
          try
          {
            if (Cert != null)
            {
              Key.Import(Cert);
              {

                Object[] t_RES = new Object[1];
                t_RES[0] = Cert;
                SBUtils.FreeAndNil(t_RES);
                Cert = (TElX509Certificate)t_RES[0];
              }
            }
            Key.TElSSHKey$Algorithm$public$setter$108(1);
            Key.TElSSHKey$DSSP$public$setter$84(P);
            Key.TElSSHKey$DSSQ$public$setter$88(Q);
            Key.TElSSHKey$DSSG$public$setter$92(G);
            Key.TElSSHKey$DSSY$public$setter$96(Y);
            success = false;
            {
              boolean[] t_RES = new boolean[1];
              t_RES[0] = success;
              DoKeyValidate(Key, t_RES);
              success = t_RES[0];
            }
            Handled = success;
          }
          finally
          {

            {

              Object[] t_RES = new Object[1];
              t_RES[0] = Key;
              SBUtils.FreeAndNil(t_RES);
              Key = (TElSSHKey)t_RES[0];
            }
          }
          if (!Handled)
          {
            DoError(109);
            CloseByError("Host key not verifiable");
            return;
          }
          // position of the 40-byte r||s pair inside the signature blob
          if ((SBStrUtils.SBPos("", Signature, 0) == 0) && (Signature.length == 55))
            Offset = 15;
          else if ((SBStrUtils.SBPos("", Signature, 0) == 0) && (Signature.length == 63))
            Offset = 23;
          else if (Signature.length == 40)
            Offset = 0;
          else if ((SBStrUtils.SBPos("", Signature, 0) == 0) && (Signature.length == 81))
            Offset = 41;
          else if (Signature.length == 40)
            Offset = 0;
          else
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
          M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[20], false, true);
          SBUtils.Move(SBUtils.DigestToByteArray160(Hash), 0, M, 0, 20);
          R = (byte[])system.fpc_setlength_dynarr_generic(R, new byte[20], false, true);
          S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[20], false, true);
          SBUtils.Move(Signature, Offset, R, 0, 20);
          SBUtils.Move(Signature, Offset + 20, S, 0, 20);
          if (!SSH2ValidateDSS(M, P, Q, G, Y, R, S))
          {
            DoError(6);
            CloseByError("Invalid packet");
            return;
          }
        }
      }
      else if (ErrCode != 0)
      {
        DoError(ErrCode);
        CloseByError(ErrStr);
        return;
      }

      if (FSSH2State.fpcOrdinal() != 1)
      {
        FSSH2Params.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.SessionID, new byte[20], false, true);
        SBUtils.Move(SBUtils.DigestToByteArray160(Hash), 0, FSSH2Params.SessionID, 0, 20);
        SSH2GenerateKeys(Tmp, SBUtils.DigestToByteArray160(Hash), 20);
        SSH2SendNewKeys();
      }
      else
      {
        SSH2SendNewKeys();
        FKexHash = SBUtils.DigestToByteArray160(Hash);
        FKexKey = Tmp;
      }
    }

}
