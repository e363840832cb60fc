package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

//// This unit provides support for RSA algorithm.
final public class SBRSA
{

static final boolean SignRSASP1(byte[] EMessage, int EMessageSize, byte[] N, int NSize, byte[] E, int ESize, byte[] D, int DSize, byte[][] Signature, int SignatureStart, int[] SignatureSize)
{
  final boolean SignRSASP1Result;
  boolean Result = false;
  TLInt[] LN = new TLInt[1];
  byte[] S = new byte[0];
  int SSize = 0;
  SBMath.LCreate(LN);
  SBUtils.PointerToLInt(LN, N, NSize);
  // Modulus length in whole bytes, e.g. a 2047-bit or 2048-bit modulus both give 256.
  SSize = ((int)(((SBMath.LBitCount(LN[0]) + 7) >>> 3)));
  // If the buffer is too small, returns false and reports the needed size in SignatureSize.
  if (SignatureSize[0] >= SSize)
  {
    TLInt[] LD = new TLInt[1];
    TLInt[] LM = new TLInt[1];
    TLInt[] LS = new TLInt[1];
    SBMath.LCreate(LD);
    SBMath.LCreate(LM);
    SBMath.LCreate(LS);
    try
    {
      SBUtils.PointerToLInt(LM, EMessage, EMessageSize);
      // A message value not below the modulus is refused; Result stays false and SignatureSize is
      // unchanged.
      if (SBMath.LGreater(LN[0], LM[0]))
      {
        SBUtils.PointerToLInt(LD, D, DSize);
        SBMath.LMModPower(LM[0], LD[0], LN[0], LS, new TSBMathProgressFunc(), null, false);
        // Sized at four bytes per Length unit of the result.
        S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[LS[0].Length << 2], false, true);
        // LIntToPointer updates both the buffer and its size
        byte[][] SRef = new byte[][] {S};
        int[] i = new int[] {S != null ? S.length : 0};
        SBUtils.LIntToPointer(LS[0], SRef, i);
        S = SRef[0];
        // Keeps only the trailing SSize bytes, so the signature is exactly the modulus length in
        // bytes.
        SBUtils.Move(S, i[0] - SSize, Signature[0], SignatureStart, SSize);
        SignatureSize[0] = SSize;
        Result = true;
      }
    }
    finally
    {
      SBMath.LDestroy(LN);
      SBMath.LDestroy(LD);
      SBMath.LDestroy(LM);
      SBMath.LDestroy(LS);
    }
  }
  else
  {
    SignatureSize[0] = SSize;
    SBMath.LDestroy(LN);
  }
    boolean __tmpSignRSASP1Result;
    __tmpSignRSASP1Result = Result;
  SignRSASP1Result = __tmpSignRSASP1Result;
  return SignRSASP1Result;
}

static final boolean VerifyRSAVP1(byte[] Signature, int SignatureStart, int SignatureSize, byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize, byte[][] EMessage, int EMessageStart, int[] EMessageSize)
{
  final boolean VerifyRSAVP1Result;
  boolean Result = false;
  // A buffer shorter than the modulus returns false and reports the modulus size as the needed
  // length.
  if (EMessageSize[0] >= PublicModulusSize)
  {
    int[] Size = new int[] {EMessageSize[0]};
    Result = PerformExponentiation(PublicModulus, PublicModulusStart, PublicModulusSize, PublicExponent, PublicExponentStart, PublicExponentSize, Signature, SignatureStart, SignatureSize, EMessage[0], EMessageStart, Size);
    EMessageSize[0] = Size[0];
  }
  else
  {
    EMessageSize[0] = PublicModulusSize;
  }
    boolean __tmpVerifyRSAVP1Result;
    __tmpVerifyRSAVP1Result = Result;
  VerifyRSAVP1Result = __tmpVerifyRSAVP1Result;
  return VerifyRSAVP1Result;
}

static final boolean EncodePSS(byte[] HashValue, int HashValueStart, int HashValueLen, int HashAlgorithm, int SaltLen, int mBits, byte[][] EMessage, int EMessageStart, int[] EMessageLen)
{
  final boolean EncodePSSResult;
  byte[] MTemp = new byte[0];
  byte[] DB = new byte[0];
  byte[] DBMask = new byte[0];
  byte[] H = new byte[0];
  byte[] Salt = new byte[0];
  boolean Result = false;
  int i = 0;
  int hLen = 0;
  int emLen = 0;
  TElHashFunction HashFunction = null;
  Result = false;
  if (TElHashFunction.IsAlgorithmSupported(TElHashFunction.class, HashAlgorithm, null))
  {
    Salt = new byte[SaltLen];
    if (SaltLen > 0)
    {
      SBRandom.SBRndGenerate(Salt, SaltLen);
    }
    // emLen is mBits rounded up to bytes, e.g. mBits 2047 gives 256.
    emLen = ((int)((((int)(mBits + 7)) / 8)));
    if (EMessageLen[0] >= emLen)
    {
      // Returns false with EMessageLen unchanged when the hash value, salt and two extra bytes
      // exceed emLen.
      if ((HashValueLen + SaltLen + 2) <= emLen)
      {
        // Hash input is eight zero bytes, then the hash value, then the salt.
        MTemp = new byte[8 + SaltLen + HashValueLen];
        for (i = 0; i <= 7; i++)
        {
          MTemp[i] = 0;
        }
        SBUtils.Move(HashValue, 0, MTemp, 8, HashValueLen);
        if (SaltLen > 0)
        {
          SBUtils.Move(Salt, 0, MTemp, 8 + HashValueLen, SaltLen);
        }
        hLen = ((int)(TElHashFunction.GetDigestSizeBits(TElHashFunction.class, HashAlgorithm, null) / 8));
        HashFunction = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
        try
        {
          HashFunction.Update(MTemp, 0, MTemp != null ? MTemp.length : 0);
          H = HashFunction.Finish();
        }
        finally
        {
          HashFunction.Free();
        }
        DB = new byte[emLen - hLen - 1];
        DBMask = new byte[emLen - hLen - 1];
        for (i = 0; i <= emLen - SaltLen - hLen - 2; i++)
        {
          DB[i] = 0;
        }
        // A 0x01 byte separates the zero padding from the salt, which fills the end of DB.
        DB[emLen - SaltLen - hLen - 2] = 1;
        SBUtils.Move(Salt, 0, DB, emLen - SaltLen - hLen - 1, SaltLen);
        DBMask = MGF1(H, 0, H != null ? H.length : 0, emLen - hLen - 1, HashAlgorithm);
        for (i = 0; i <= emLen - hLen - 2; i++)
        {
          DB[i] = ((byte)((DB[i] & 255) ^ (DBMask[i] & 255)));
        }
        // Clears the top 8*emLen - mBits bits of the first byte so the encoding fits in mBits,
        // e.g. one bit for 2047.
        for (i = 1; i <= (emLen << 3) - mBits; i++)
        {
          DB[0] = ((byte)((DB[0] & 255) & ~(1 << (8 - i))));
        }
        SBUtils.Move(DB, 0, EMessage[0], 0, emLen - hLen - 1);
        SBUtils.Move(H, 0, EMessage[0], emLen - hLen - 1, hLen);
        // Fixed trailer byte ends the encoding.
        EMessage[0][emLen - 1] = (byte) 0xBC;
        Result = true;
      }
    }
    else
    {
      EMessageLen[0] = emLen;
    }
  }
    boolean __tmpEncodePSSResult;
    __tmpEncodePSSResult = Result;
  EncodePSSResult = __tmpEncodePSSResult;
  return EncodePSSResult;
}

static final byte[] FormatIntegerValue(byte[] Buffer)
{
  final byte[] FormatIntegerValueResult;
  int Size = 0;
  byte[] result = new byte[0];
  Size = Buffer != null ? Buffer.length : 0;
  if (Size != 0)
  {
    // A leading byte of 128 or more gets a zero byte in front so the value reads as non-negative,
    // e.g. 80 becomes 00 80.
    if ((Buffer[0] & 255) < 128)
    {
      result = new byte[Size];
      SBUtils.Move(Buffer, 0, result, 0, Size);
    }
    else
    {
      result = new byte[Size + 1];
      SBUtils.Move(Buffer, 0, result, 1, Size);
      result[0] = 0;
    }
  }
  else
  {
    // Empty input yields a single zero byte.
    result = SBUtils.BytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0));
  }
    byte[] __tmpFormatIntegerValueResult;
    __tmpFormatIntegerValueResult = result;
  FormatIntegerValueResult = __tmpFormatIntegerValueResult;
  return FormatIntegerValueResult;
}

}
