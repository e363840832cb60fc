package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject 
{

  protected final  boolean KeyCorresponds( TElX509Certificate Certificate,   byte[] KeyBuffer)
  {
    byte[] A = new byte[0];
    byte[] B = new byte[0];
    byte[] C = new byte[0];
    byte[] D = new byte[0];
    byte[] E = new byte[0];
    byte[] F = new byte[0];
    byte[] G = new byte[0];
    byte[] H = new byte[0];
    byte[] I = new byte[0];
    boolean result;
    try {
      result = false;
      if (Certificate.GetPublicKeyAlgorithm() == 0 || Certificate.GetPublicKeyAlgorithm() == 11 || Certificate.GetPublicKeyAlgorithm() == 12)
      {
        // RSA: certificate modulus and public exponent against the ones in the private key
        int ASize = 0;
        int BSize = 0;
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        // the first call only reports the buffer sizes, the second one fills the buffers
        byte[][] refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        int[] refASize = new int[1];
        refASize[0] = ASize;
        byte[][] refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        int[] refBSize = new int[1];
        refBSize[0] = BSize;
        Certificate.GetRSAParams(refA, refASize, refB, refBSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        refASize = new int[1];
        refASize[0] = ASize;
        refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        refBSize = new int[1];
        refBSize[0] = BSize;
        Certificate.GetRSAParams(refA, refASize, refB, refBSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        int CSize = 0;
        int DSize = 0;
        int ESize = 0;
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        byte[][] refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        int[] refCSize = new int[1];
        refCSize[0] = CSize;
        byte[][] refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        int[] refDSize = new int[1];
        refDSize[0] = DSize;
        byte[][] refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        int[] refESize = new int[1];
        refESize[0] = ESize;
        SBRSA.DecodePrivateKey(KeyBuffer, refC, refCSize, refD, refDSize, refE, refESize);
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        E = refE[0];
        ESize = refESize[0];
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        refCSize = new int[1];
        refCSize[0] = CSize;
        refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        refDSize = new int[1];
        refDSize[0] = DSize;
        refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        refESize = new int[1];
        refESize[0] = ESize;
        boolean decodeOk = SBRSA.DecodePrivateKey(KeyBuffer, refC, refCSize, refD, refDSize, refE, refESize);
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        E = refE[0];
        ESize = refESize[0];
        if (decodeOk)
        {
          C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
          D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
          if (!SBPKCS12.CompareLongIntMem(C, A) || !SBPKCS12.CompareLongIntMem(B, D))
          {
            result = false;
          }
          else 
          {
            result = true;
          }
        }
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 4)
      {
        // DSA: certificate domain parameters and public value against the ones in the private key
        int ASize = 0;
        int BSize = 0;
        int CSize = 0;
        int DSize = 0;
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        byte[][] refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        int[] refASize = new int[1];
        refASize[0] = ASize;
        byte[][] refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        int[] refBSize = new int[1];
        refBSize[0] = BSize;
        byte[][] refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        int[] refCSize = new int[1];
        refCSize[0] = CSize;
        byte[][] refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        int[] refDSize = new int[1];
        refDSize[0] = DSize;
        Certificate.GetDSSParams(refA, refASize, refB, refBSize, refC, refCSize, refD, refDSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        refASize = new int[1];
        refASize[0] = ASize;
        refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        refBSize = new int[1];
        refBSize[0] = BSize;
        refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        refCSize = new int[1];
        refCSize[0] = CSize;
        refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        refDSize = new int[1];
        refDSize[0] = DSize;
        Certificate.GetDSSParams(refA, refASize, refB, refBSize, refC, refCSize, refD, refDSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        int ESize = 0;
        int FSize = 0;
        int GSize = 0;
        int HSize = 0;
        int ISize = 0;
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        F = (byte[]) system.fpc_setlength_dynarr_generic(F, new byte[FSize], false, true);
        G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
        H = (byte[]) system.fpc_setlength_dynarr_generic(H, new byte[HSize], false, true);
        I = (byte[]) system.fpc_setlength_dynarr_generic(I, new byte[ISize], false, true);
        byte[][] refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        int[] refESize = new int[1];
        refESize[0] = ESize;
        byte[][] refF = new byte[1][];
        system.fpc_initialize_array_dynarr(refF, 0);
        refF[0] = F;
        int[] refFSize = new int[1];
        refFSize[0] = FSize;
        byte[][] refG = new byte[1][];
        system.fpc_initialize_array_dynarr(refG, 0);
        refG[0] = G;
        int[] refGSize = new int[1];
        refGSize[0] = GSize;
        byte[][] refH = new byte[1][];
        system.fpc_initialize_array_dynarr(refH, 0);
        refH[0] = H;
        int[] refHSize = new int[1];
        refHSize[0] = HSize;
        byte[][] refI = new byte[1][];
        system.fpc_initialize_array_dynarr(refI, 0);
        refI[0] = I;
        int[] refISize = new int[1];
        refISize[0] = ISize;
        SBDSA.DecodePrivateKey(KeyBuffer, refE, refESize, refF, refFSize, refG, refGSize, refH, refHSize, refI, refISize);
        E = refE[0];
        ESize = refESize[0];
        F = refF[0];
        FSize = refFSize[0];
        G = refG[0];
        GSize = refGSize[0];
        H = refH[0];
        HSize = refHSize[0];
        I = refI[0];
        ISize = refISize[0];
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        F = (byte[]) system.fpc_setlength_dynarr_generic(F, new byte[FSize], false, true);
        G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
        H = (byte[]) system.fpc_setlength_dynarr_generic(H, new byte[HSize], false, true);
        I = (byte[]) system.fpc_setlength_dynarr_generic(I, new byte[ISize], false, true);
        refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        refESize = new int[1];
        refESize[0] = ESize;
        refF = new byte[1][];
        system.fpc_initialize_array_dynarr(refF, 0);
        refF[0] = F;
        refFSize = new int[1];
        refFSize[0] = FSize;
        refG = new byte[1][];
        system.fpc_initialize_array_dynarr(refG, 0);
        refG[0] = G;
        refGSize = new int[1];
        refGSize[0] = GSize;
        refH = new byte[1][];
        system.fpc_initialize_array_dynarr(refH, 0);
        refH[0] = H;
        refHSize = new int[1];
        refHSize[0] = HSize;
        refI = new byte[1][];
        system.fpc_initialize_array_dynarr(refI, 0);
        refI[0] = I;
        refISize = new int[1];
        refISize[0] = ISize;
        boolean decodeOk = SBDSA.DecodePrivateKey(KeyBuffer, refE, refESize, refF, refFSize, refG, refGSize, refH, refHSize, refI, refISize);
        E = refE[0];
        ESize = refESize[0];
        F = refF[0];
        FSize = refFSize[0];
        G = refG[0];
        GSize = refGSize[0];
        H = refH[0];
        HSize = refHSize[0];
        I = refI[0];
        ISize = refISize[0];
        if (decodeOk)
        {
          E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
          F = (byte[]) system.fpc_setlength_dynarr_generic(F, new byte[FSize], false, true);
          G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
          H = (byte[]) system.fpc_setlength_dynarr_generic(H, new byte[HSize], false, true);
          if (!SBPKCS12.CompareLongIntMem(A, E) || !SBPKCS12.CompareLongIntMem(B, F) || !SBPKCS12.CompareLongIntMem(C, G) || !SBPKCS12.CompareLongIntMem(D, H))
          {
            result = false;
          }
          else 
          {
            result = true;
          }
        }
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 21)
      {
        // elliptic curve: load the secret into a copy of the certificate key material and compare
        try {
           TElECKeyMaterial ECKM;
          ECKM = new TElECKeyMaterial();
          try {
            ECKM.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
            ECKM.LoadSecret(KeyBuffer, 0, (KeyBuffer != null ? KeyBuffer.length : 0));
            result = ECKM.Equals(Certificate.TElX509Certificate$KeyMaterial$public$getter$440(), true);
          }
           finally {
            Object[] freeRef = new Object[1];
            freeRef[0] = ECKM;
            SBUtils.FreeAndNil(freeRef);
            ECKM = (TElECKeyMaterial) freeRef[0];
          }
        }
         catch (Throwable  e)
        {
        }
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 23)
      {
        result = true;
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 24)
      {
        result = true;
      }
    }
     finally {
      A = new byte[0];
      B = new byte[0];
      C = new byte[0];
      D = new byte[0];
      E = new byte[0];
      F = new byte[0];
      G = new byte[0];
      H = new byte[0];
      I = new byte[0];
    }
    return result;
  }

}
