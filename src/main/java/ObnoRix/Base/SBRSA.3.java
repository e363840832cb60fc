package ObnoRix.Base;
import org.freepascal.rtl.system;

/**
 * Static RSA helpers over TLInt big integers: key generation and signing with PKCS#1 v1.5 block
 * type 1 padding (00 01 FF..FF 00 digest).
 */
public final class SBRSA {

  /**
   * The caller creates all six TLInt arguments beforehand. If any of them is null, the method
   * returns false and generates nothing.
   */
  public static final boolean Generate(int Bits, TLInt PublicModulus, TLInt PublicExponent, TLInt PrivateExponent,
      TLInt P, TLInt Q, TLInt U) {
    if (PublicModulus == null || PublicExponent == null || PrivateExponent == null || P == null
        || Q == null || U == null) {
      return false;
    }

    // Each temporary created here needs a matching LDestroy in the finally block below.
    TLInt Phi;
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      Phi = ref[0];
    }

    TLInt PDec;
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      PDec = ref[0];
    }

    TLInt QDec;
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      QDec = ref[0];
    }

    TLInt Tmp1;
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      Tmp1 = ref[0];
    }

    try {
      // Generate P and Q;
      SBMath.LGenPrime(P, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
      SBMath.LGenPrime(Q, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);

      // Tmp1 holds P only for the three copies. Copying Q into P before saving P to Tmp1 would
      // lose P. Tmp1 is reused later as scratch.
      if (SBMath.LGreater(P, Q)) {
        // Must always be P < Q;
        {
          TLInt[] ref = new TLInt[1];
          ref[0] = Tmp1;
          SBMath.LCopy(ref, P);
          Tmp1 = ref[0];
        }
        {
          TLInt[] ref = new TLInt[1];
          ref[0] = P;
          SBMath.LCopy(ref, Q);
          P = ref[0];
        }
        {
          TLInt[] ref = new TLInt[1];
          ref[0] = Q;
          SBMath.LCopy(ref, Tmp1);
          Q = ref[0];
        }
      }

      // Calc N;
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = PublicModulus;
        SBMath.LMult(P, Q, ref);
        PublicModulus = ref[0];
      }

      // Calc Phi(N);
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = PDec;
        SBMath.LSub(P, Phi, ref);
        PDec = ref[0];
      }

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = QDec;
        SBMath.LSub(Q, Phi, ref);
        QDec = ref[0];
      }

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Phi;
        SBMath.LMult(PDec, QDec, ref);
        Phi = ref[0];
      }

      // Calc D with E = 65537;
      PublicExponent.Digits[0] = 65537;
      PublicExponent.Length = 1;

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Tmp1;
        TLInt[] ref1 = new TLInt[1];
        ref1[0] = PrivateExponent;
        // Of the two LGCD outputs, only the second is kept, as the private exponent. The first
        // lands in scratch Tmp1 and is overwritten at the next call.
        SBMath.LGCD(PublicExponent, Phi, ref, ref1);
        Tmp1 = ref[0];
        PrivateExponent = ref1[0];
      }

      // U = P^-1 in Z_Q;
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Tmp1;
        TLInt[] ref1 = new TLInt[1];
        ref1[0] = U;
        // The same output pattern applies here. The second output becomes U, so swapping the P and
        // Q arguments would produce a different coefficient.
        SBMath.LGCD(P, Q, ref, ref1);
        Tmp1 = ref[0];
        U = ref1[0];
      }

      return true;
    } finally {
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Phi;
        SBMath.LDestroy(ref);
        Phi = ref[0];
      }
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = PDec;
        SBMath.LDestroy(ref);
        PDec = ref[0];
      }
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = QDec;
        SBMath.LDestroy(ref);
        QDec = ref[0];
      }
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Tmp1;
        SBMath.LDestroy(ref);
        Tmp1 = ref[0];
      }
    }
  }

  /**
   * Signs with raw key bytes. Signature and SignatureSize are one-element in/out holders. If the
   * buffer is smaller than the full modulus byte length, SignatureSize receives that length and
   * the method returns false, so the caller can retry.
   */
  public static final boolean Sign(byte[] Hash, byte[] PublicModulus, byte[] PrivateExponent,
      byte[][] Signature, int[] SignatureSize) {
    TLInt M;
    TLInt D;
    int I;
    byte[] TmpBuf = new byte[0];
    int HashSize;
    int RealModulusSize;
    int pos;
    TLInt X;
    TLInt Y;

    HashSize = Hash != null ? Hash.length : 0;
    I = PublicModulus != null ? PublicModulus.length : 0;

    if (SignatureSize[0] < I) {
      // Invalid buffer size;
      SignatureSize[0] = I;
      return false;
    }

    pos = 0;
    // Leading zero bytes of the modulus are skipped. For example, 257 bytes with one leading 00
    // give RealModulusSize 256.
    while (I > pos && (PublicModulus[pos] & 255) == 0) {
      pos++;
    }
    RealModulusSize = I - pos;

    // Construct temp buffer as follows:
    // $00 $01 pad_string $00 digest
    // Calc the buffer size...;
    if (RealModulusSize - 11 < HashSize) {
      // !Buffer too small (with min. padding okay);
      SignatureSize[0] = 0;
      return false;
    }

    // 11 bytes of overhead means 00 01, at least eight FF bytes and the 00 separator. A 256-byte
    // modulus therefore takes a hash of at most 245 bytes.
    TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[RealModulusSize], false,
        true);
    // The hash is copied to the tail first. The padding writes stop at index RealModulusSize -
    // HashSize - 1, so the hash is never overwritten. For example, with R = 256 and H = 32: FF at
    // 2..222, 00 at 223, hash at 224..255.
    SBUtils.Move(Hash, 0, TmpBuf, RealModulusSize - HashSize, HashSize);

    TmpBuf[0] = 0;
    TmpBuf[1] = 1;
    int padEnd = RealModulusSize - HashSize - 2;
    pos = 2;
    // After the size check, padEnd is at least 9, so this branch always runs and writes at least
    // eight FF bytes.
    if (padEnd >= pos) {
      int index = pos - 1;
      do {
        index++;
        // -1 is the byte 0xFF.
        TmpBuf[index] = -1;
      } while (padEnd > index);
    }
    TmpBuf[RealModulusSize - HashSize - 1] = 0;

    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      X = ref[0];
    }
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      Y = ref[0];
    }
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      D = ref[0];
    }
    {
      TLInt[] ref = new TLInt[1];
      SBMath.LCreate(ref);
      M = ref[0];
    }

    try {
      // set up private exponent;
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = X;
        SBUtils.PointerToLInt(ref, TmpBuf, TmpBuf != null ? TmpBuf.length : 0);
        X = ref[0];
      }

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = D;
        SBUtils.PointerToLInt(ref, PrivateExponent, PrivateExponent != null ? PrivateExponent.length: 0);
        D = ref[0];
      }

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = M;
        SBUtils.PointerToLInt(ref, PublicModulus, PublicModulus != null ? PublicModulus.length: 0);
        M = ref[0];
      }

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Y;
        // Y = X^D mod M, computed over the full modulus.
        SBMath.LMModPower(X, D, M, ref, new TSBMathProgressFunc(), null, false);
        Y = ref[0];
      }

      // get signature
      { byte[][] p = new byte[1][]; system.fpc_initialize_array_dynarr(p,0); p[0] = Signature[0]; int[] pi = new int[1]; pi[0] = SignatureSize[0]; SBUtils.LIntToPointer(Y, p, pi); Signature[0] = p[0]; SignatureSize[0] = pi[0]; }

    } finally {
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = X;
        SBMath.LDestroy(ref);
        X = ref[0];
      }
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Y;
        SBMath.LDestroy(ref);
        Y = ref[0];
      }
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = D;
        SBMath.LDestroy(ref);
        D = ref[0];
      }
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = M;
        SBMath.LDestroy(ref);
        M = ref[0];
      }
    }

    return true;
  }

  /**
   * Signs with a DER private key blob. The blob must hold one constructed tag with nine INTEGERs
   * in the PKCS#1 RSAPrivateKey order: version, n, e, d, p, q, dP, dQ, qInv. The in/out
   * conventions of the raw-key Sign apply here as well.
   */
  public static final boolean Sign(byte[] Hash, byte[] PrivateKeyBlob, byte[][] Signature,
      int[] SignatureSize) {
    TLInt M;
    TLInt D;
    int I;
    byte[] Buf = new byte[0];
    boolean result;
    TElASN1ConstrainedTag Tag;
    TElASN1ConstrainedTag CTag;
    TLInt P;
    TLInt Q;
    TLInt dP;
    TLInt dQ;
    TLInt qInv;
    TLInt M1;
    TLInt M2;
    TLInt Enc;
    TLInt Dec;
    TLInt Tmp;
    int HashSize;
    int Delta;
    int pos;

    result = false;
    Tag = new TElASN1ConstrainedTag();

      if (!Tag.LoadFromBuffer(PrivateKeyBlob)) {
        return false;
      }

      // The blob must contain exactly one top-level field, and that field must be constructed.
      if (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || Tag.SBASN1Tree$$157GetCount$public() != 1) {
        return false;
      }


      CTag = (TElASN1ConstrainedTag) Tag.GetField(0);
        if (CTag.SBASN1Tree$$157GetCount$public() != 9) {
          return false;
        }


        // All nine fields must be INTEGER tags;
        {
          int forEnd3 = 0;
          pos = forEnd3 - 1;
          do {
            pos = pos + 1;
            // Constructed fields are rejected so that every field can later be cast to
            // TElASN1SimpleTag.
            if (CTag.GetField(pos).SBASN1Tree$$32GetConstrained$public()) {
              return false;
            }


            // 2 is the universal ASN.1 INTEGER tag number.
            if ((CTag.GetField(pos).TElASN1CustomTag$TagId$public$getter$20() & 255) != 2) {
              return false;
            }

          } while (!(pos >= 8));
        }

        // The size is checked against the modulus content including any leading 00 sign byte. On
        // failure, SignatureSize receives that length.
        if ((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) > SignatureSize[0]) {
          I = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0;
          SignatureSize[0] = I;
          return result;
        }

        // The 11-byte padding minimum is measured against the full modulus content, including a
        // leading 00.
        if ((Hash != null ? Hash.length : 0) > (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) - 11) {
          // Invalid buffer size;
          SignatureSize[0] = 0;
          return result;
        }

        {
          // The nested try/finally blocks destroy each TLInt in reverse creation order. An
          // exception partway through frees only the values already created.
          TLInt[] ref = new TLInt[1];
          SBMath.LCreate(ref);
          M = ref[0];
        }

        try {
          {
            TLInt[] ref = new TLInt[1];
            SBMath.LCreate(ref);
            D = ref[0];
          }

          try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              P = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              Q = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              dP = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              dQ = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              qInv = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              M1 = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              M2 = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              Enc = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              Dec = ref[0];
            }
            try {
            {
              TLInt[] ref = new TLInt[1];
              SBMath.LCreate(ref);
              Tmp = ref[0];
            }
           try {

            // set up the key components;
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = M;
              // Field 1 is n, 3 is d, 4 is p, 5 is q, 6 is dP, 7 is dQ and 8 is qInv. Field 0
              // (version) and field 2 (e) are not used.
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public());
              M = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = D;
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public());
              D = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = P;
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public());
              P = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Q;
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public());
              Q = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = dP;
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public());
              dP = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = dQ;
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public());
              dQ = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = qInv;
              SBUtils.PointerToLInt(ref, ((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public());
              qInv = ref[0];
            }

            // Construct temp buffer as follows:;
            // $00 $01 pad_string $00 digest;
            HashSize = Hash != null ? Hash.length : 0;

            Delta = 0;
            // Delta counts leading zero bytes of the modulus content. Buf then takes the modulus
            // length without them.
            while ((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()[Delta] & 255) == 0
                && (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) > Delta) {
              Delta = Delta + 1;
            }

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf,
                new byte[(((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) - Delta],
                false, true);
            Buf[0] = 0;
            Buf[1] = 1;
            int padEnd = (Buf != null ? Buf.length : 0) - HashSize - 2;
            pos = 2;
            if (padEnd >= pos) {
              int index = pos - 1;
              do {
                index++;
                Buf[index] = -1;
              } while (padEnd > index);
            }
            Buf[(Buf != null ? Buf.length : 0) - HashSize - 1] = 0;

            SBUtils.Move(Hash, 0, Buf, (Buf != null ? Buf.length : 0) - HashSize, HashSize);

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Enc;
              SBUtils.PointerToLInt(ref, Buf, Buf != null ? Buf.length : 0);
              Enc = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = M1;
              // CRT step: M1 = Enc^dP mod P and M2 = Enc^dQ mod Q.
              SBMath.LMModPower(Enc, dP, P, ref, new TSBMathProgressFunc(), null, false);
              M1 = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = M2;
              SBMath.LMModPower(Enc, dQ, Q, ref, new TSBMathProgressFunc(), null, false);
              M2 = ref[0];
            }

            // Tmp = (M1 - M2) mod P;
            if (!SBMath.LGreater(M1, M2)) {
              {
                TLInt[] ref = new TLInt[1];
                ref[0] = Dec;
                SBMath.LSub(M2, M1, ref);
                Dec = ref[0];
              }

              // If M1 equals M2, or M2 - M1 is a multiple of P, Tmp becomes P instead of 0. This
              // is harmless because the product with qInv is reduced mod P below.
              if (SBMath.LGreater(P, Dec)) {
                {
                  TLInt[] ref = new TLInt[1];
                  ref[0] = Tmp;
                  SBMath.LSub(P, Dec, ref);
                  Tmp = ref[0];
                }
              } else {
                {
                  TLInt[] ref = new TLInt[1];
                  ref[0] = Tmp;
                  SBMath.LModEx(Dec, P, ref);
                  Tmp = ref[0];
                }

                {
                  TLInt[] ref = new TLInt[1];
                  ref[0] = Dec;
                  SBMath.LSub(P, Tmp, ref);
                  Dec = ref[0];
                }

                {
                  TLInt[] ref = new TLInt[1];
                  ref[0] = Tmp;
                  SBMath.LCopy(ref, Dec);
                  Tmp = ref[0];
                }
              }

            } else {
              {
                TLInt[] ref = new TLInt[1];
                ref[0] = Tmp;
                SBMath.LSub(M1, M2, ref);
                Tmp = ref[0];
              }
            }

            // qInv = q^-1 (mod p);
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Dec;
              SBMath.LMult(Tmp, qInv, ref);
              Dec = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Tmp;
              SBMath.LModEx(Dec, P, ref);
              Tmp = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = dQ;
              // dQ is free once M2 is computed, so it is reused to hold h * Q.
              SBMath.LMult(Tmp, Q, ref);
              dQ = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Dec;
              // The signature is M2 + h * Q, where h = qInv * (M1 - M2) mod P.
              SBMath.LAdd(M2, dQ, ref);
              Dec = ref[0];
            }

            { byte[][] p = new byte[1][]; system.fpc_initialize_array_dynarr(p,0); p[0] = Signature[0]; int[] pi = new int[1]; pi[0] = SignatureSize[0]; SBUtils.LIntToPointer(Dec, p, pi); Signature[0] = p[0]; SignatureSize[0] = pi[0]; }

            // result becomes true only after the signature has been written.
            result = true;
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Tmp;
              SBMath.LDestroy(ref);
              Tmp = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Dec;
              SBMath.LDestroy(ref);
              Dec = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Enc;
              SBMath.LDestroy(ref);
              Enc = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = M2;
              SBMath.LDestroy(ref);
              M2 = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = M1;
              SBMath.LDestroy(ref);
              M1 = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = qInv;
              SBMath.LDestroy(ref);
              qInv = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = dQ;
              SBMath.LDestroy(ref);
              dQ = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = dP;
              SBMath.LDestroy(ref);
              dP = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Q;
              SBMath.LDestroy(ref);
              Q = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = P;
              SBMath.LDestroy(ref);
              P = ref[0];
            }
          }
          } finally {
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = D;
              SBMath.LDestroy(ref);
              D = ref[0];
            }
          }
        } finally {
          {
            TLInt[] ref = new TLInt[1];
            ref[0] = M;
            SBMath.LDestroy(ref);
            M = ref[0];
          }
        }

    return true;
  }

}
