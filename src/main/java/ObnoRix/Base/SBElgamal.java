/*
 * Implements ElGamal key generation, encryption, decryption, signing and verification over TLInt
 * big integers, plus ASN.1 DER encoding of signature pairs and of public and private keys.
 * Generate draws a prime Q and a pool of equal-sized primes, and tries subsets of the pool until P
 * = 2·Q·(subset product) + 1 is a prime of exactly the requested bit length. Because P-1 is then
 * fully factored, Generate can test candidate generators G, then picks a secret X and computes Y.
 * Encrypt, Decrypt, Sign and Verify return false when an input is greater than P, and release
 * every TLInt temporary they create in a finally block. WienerQBits and the wienerMap table size Q
 * in Generate and the random exponent in Encrypt. The only state the methods share is the static
 * OID string and that table.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

final public class SBElgamal
{
  
  /**
   * Dotted OID that StrToOID turns into the algorithm identifier content in both EncodePublicKey
   * and EncodePrivateKey.
   */
  final static String SB_ELGAMAL_OID = "1.3.14.7.2.1.1";
  
  /**
   * Each row pairs an upper bound on P's bit length (column 0, rising by 256 from 512 to 5120)
   * with the bit length WienerQBits returns for it (column 1). The static block below fills it
   * once.
   */
  static int [] [] wienerMap = new int [19] [2];
  static
{
  wienerMap[0][0] = 512;
  wienerMap[0][1] = 119;
  wienerMap[1][0] = 768;
  wienerMap[1][1] = 145;
  wienerMap[2][0] = 1024;
  wienerMap[2][1] = 165;
  wienerMap[3][0] = 1280;
  wienerMap[3][1] = 183;
  wienerMap[4][0] = 1536;
  wienerMap[4][1] = 198;
  wienerMap[5][0] = 1792;
  wienerMap[5][1] = 212;
  wienerMap[6][0] = 2048;
  wienerMap[6][1] = 225;
  wienerMap[7][0] = 2304;
  wienerMap[7][1] = 237;
  wienerMap[8][0] = 2560;
  wienerMap[8][1] = 249;
  wienerMap[9][0] = 2816;
  wienerMap[9][1] = 259;
  wienerMap[10][0] = 3072;
  wienerMap[10][1] = 269;
  wienerMap[11][0] = 3328;
  wienerMap[11][1] = 279;
  wienerMap[12][0] = 3584;
  wienerMap[12][1] = 288;
  wienerMap[13][0] = 3840;
  wienerMap[13][1] = 296;
  wienerMap[14][0] = 4096;
  wienerMap[14][1] = 305;
  wienerMap[15][0] = 4352;
  wienerMap[15][1] = 313;
  wienerMap[16][0] = 4608;
  wienerMap[16][1] = 320;
  wienerMap[17][0] = 4864;
  wienerMap[17][1] = 328;
  wienerMap[18][0] = 5120;
  wienerMap[18][1] = 335;
}

  
  /**
   * Fills P, G, X and Y and returns true on success. It returns false for Bits below 512, or when
   * any SBMath call throws EElMathException, which leaves the outer Search loop. Worked sizing for
   * Bits = 1024: WienerQBits gives 165, so FPrimes = 858/165 = 5 and FBits = 858/5 = 171. QBits is
   * then reset to 1024 - 855 = 169, and GenPrimes = 2 + 15 = 17 pool primes.
   */
  final public static boolean Generate(int Bits, TLInt P, TLInt G, TLInt X, TLInt Y, TSBMathProgressFunc func, TObject Data)
 {
 // All prime generation, primality tests and modular powers in this method report through this
 // deep copy of func, together with Data.
 TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
 func.fpcDeepCopy(ProgressFunc);
  int QBits;
  int FPrimes;
  int FBits;
  int L;
  int GenPrimes;
  byte [] Perm = new byte [0];
  TLInt [] Primes = new TLInt [0];
  TLInt Q;
  TLInt P1;
  TLInt C;
  TLInt D;
  TLInt Tmp;
  boolean Generated = false;
  int MinTries;
  int MaxTries;
  boolean result = false;
  if (Bits < 512)
   return result;
  QBits = SBElgamal.WienerQBits(Bits);
  FPrimes = (Bits - QBits - 1) / QBits;
  FBits = (Bits - QBits - 1) / FPrimes;
  QBits = Bits - FBits * FPrimes;
  GenPrimes = 2 + 3 * FPrimes;
  // The pool always holds at least 15 primes, so there are many FPrimes-sized subsets to try
  // before the pool has to be redrawn.
  if (GenPrimes < 15)
   GenPrimes = 15;
  Primes = (TLInt [] ) system.fpc_setlength_dynarr_generic(Primes, new TLInt [GenPrimes], false, true);
  Perm = (byte [] ) system.fpc_setlength_dynarr_generic(Perm, new byte [GenPrimes], false, true);
  // These temporaries and every pool entry are created before the try, and the finally block
  // destroys them whether the search succeeds, fails or throws.
  TLInt [] Q_ = new TLInt [1];
  SBMath.LCreate(Q_);
  Q = Q_[0];
  TLInt [] P1_ = new TLInt [1];
  SBMath.LCreate(P1_);
  P1 = P1_[0];
  TLInt [] C_ = new TLInt [1];
  SBMath.LCreate(C_);
  C = C_[0];
  TLInt [] D_ = new TLInt [1];
  SBMath.LCreate(D_);
  D = D_[0];
  TLInt [] Tmp_ = new TLInt [1];
  SBMath.LCreate(Tmp_);
  Tmp = Tmp_[0];
  for (int I = 0;  I <= GenPrimes - 1;  I++)
  {
   TLInt [] Primes_ = new TLInt [1];
   SBMath.LCreate(Primes_);
   Primes[I] = Primes_[0];
  }
  try
  {
   Search:
   for (;;)
   {
    try
    {
     // Any exception here uses a plain break, which leaves the Search loop with result still
     // false.
     SBMath.LGenPrimeEx(Q, QBits, false, ProgressFunc, Data, true);
     for (int I = 0;  I <= GenPrimes - 1;  I++)
      SBMath.LGenPrimeEx(Primes[I], FBits, false, ProgressFunc, Data, false);
    }
    catch (EElMathException e)
    {
     break;
    }
    // the first FPrimes small primes are selected for the first candidate
    for (int I = FPrimes;  I <= GenPrimes - 1;  I++)
     Perm[I] = (byte) 0;
    // Perm marks the current subset: a byte of 1 selects Primes[I], and exactly FPrimes bytes are
    // 1 at any time.
    for (int I = 0;  I <= FPrimes - 1;  I++)
     Perm[I] = (byte) 1;
    // Both counters persist across subsets and are reset only when QBits changes. A candidate of
    // the right length does not clear them.
    MinTries = 0;
    MaxTries = 0;
    for (;;)
    {
     // P = 2 * Q * (product of the selected primes) + 1
     TLInt [] P_ = new TLInt [1];
     P_[0] = P;
     SBMath.LMultSh(Q, 2, P_);
     P = P_[0];
     for (int I = 0;  I <= GenPrimes - 1;  I++)
     {
      if ((Perm[I] & 0xFF) == 1)
      {
       TLInt Prime = Primes[I];
       TLInt [] Tmp_0 = new TLInt [1];
       Tmp_0[0] = Tmp;
       SBMath.LMult(P, Prime, Tmp_0);
       Tmp = Tmp_0[0];
       TLInt [] P_0 = new TLInt [1];
       P_0[0] = P;
       SBMath.LCopy(P_0, Tmp);
       P = P_0[0];
      }
     }
     TLInt [] P_1 = new TLInt [1];
     P_1[0] = P;
     SBMath.LAdd(P, 1, P_1);
     P = P_1[0];
     // L temporarily holds the candidate's bit count; after a success it is reused as an index
     // into Primes.
     L = SBMath.LBitCount(P);
     // Because of short-circuit evaluation, MinTries only counts candidates that are too short.
     // After 20 of them Q grows by one bit and is redrawn. The next branch does the reverse for
     // candidates that are too long.
     if ((Bits > L) && (++MinTries >= 20))
     {
      MinTries = 0;
      MaxTries = 0;
      QBits = QBits + 1;
      try
      {
       SBMath.LGenPrimeEx(Q, QBits, false, ProgressFunc, Data, true);
      }
      catch (EElMathException e)
      {
      break Search;
      }
     }
     else
      if ((Bits < L) && (++MaxTries >= 20))
      {
       MinTries = 0;
       MaxTries = 0;
       QBits = QBits - 1;
       try
       {
        SBMath.LGenPrimeEx(Q, QBits, false, ProgressFunc, Data, true);
       }
       catch (EElMathException e)
       {
       break Search;
       }
      }
     try
     {
      // The costly primality test runs only when the bit length already matches Bits exactly.
      if ((Bits == L) && SBMath.LIsPrime(P, ProgressFunc, Data, true))
       Generated = true;
     }
     catch (EElMathException e)
     {
     break Search;
     }
     // A rejected candidate moves to the next subset. When NextPermutation reports no subsets
     // left, the break below leaves this loop with result false, and Search redraws Q and the
     // whole pool.
     if (! Generated)
     {
      byte [] [] Perm_ = new byte [1] [];
      system.fpc_initialize_array_dynarr(Perm_, 0);
      byte [] [] Perm_0 =  Perm_;
      Perm_0[0] = Perm;
      boolean HasNext = SBElgamal.NextPermutation(Perm_0);
      Perm = Perm_0[0];
      if (HasNext)
       continue;
     }
     if (! Generated)
      break;
     // Generated is reused below as the flag meaning a generator was found, so it must start false
     // again.
     Generated = false;
     TLInt [] P1_0 = new TLInt [1];
     P1_0[0] = P1;
     SBMath.LSub(P, 1, P1_0);
     P1 = P1_0[0];
     // Compacts the selected primes into Primes[0..FPrimes-1] by swapping, keeping every object in
     // the array so the finally block still destroys each one once.
     L = 0;
     for (int I = 0;  I <= GenPrimes - 1;  I++)
     {
      if ((Perm[I] & 0xFF) == 1)
      {
       if (L != I)
       {
        TLInt [] Primes_0 = new TLInt [1];
        Primes_0[0] = Primes[L];
        TLInt [] Primes_1 = new TLInt [1];
        Primes_1[0] = Primes[I];
        SBMath.LSwap(Primes_0, Primes_1);
        Primes[L] = Primes_0[0];
        Primes[I] = Primes_1[0];
       }
       L = L + 1;
      }
     }
     // Q moves into the slot right after the selected primes. The local Q now holds the pool prime
     // that was there, which finally destroys in Q's place.
     TLInt [] Primes_2 = new TLInt [1];
     Primes_2[0] = Primes[L];
     TLInt [] Q_1 = new TLInt [1];
     Q_1[0] = Q;
     SBMath.LSwap(Primes_2, Q_1);
     Primes[L] = Primes_2[0];
     Q = Q_1[0];
     // Slot L+1 always exists because GenPrimes is at least 2 + 3·FPrimes. Setting it to 2
     // completes the factor list of P-1 = 2·Q·product, and L becomes FPrimes + 2 factors.
     Primes[L + 1].Length = 1;
     Primes[L + 1].Digits[0] = 2;
     L = L + 2;
     // G is incremented before each test, so the candidates tried are 5, 6, 7 and so on.
     G.Digits[0] = 4;
     G.Length = 1;
     for (;;)
     {
      G.Digits[0] = G.Digits[0] + 1;
      for (int I = 0;  I <= L - 1;  I++)
      {
       TLInt Prime = Primes[I];
       TLInt [] C_0 = new TLInt [1];
       C_0[0] = C;
       TLInt [] D_0 = new TLInt [1];
       D_0[0] = D;
       // C = P1 / Prime. D's remainder output is overwritten by the power that follows.
       SBMath.LDiv(P1, Prime, C_0, D_0);
       C = C_0[0];
       D = D_0[0];
       try
       {
        TLInt [] D_2 = new TLInt [1];
        D_2[0] = D;
        SBMath.LMModPower(G, C, P, D_2, ProgressFunc, Data, true);
        D = D_2[0];
       }
       catch (EElMathException e)
       {
      break Search;
       }
       TLInt [] D_3 = new TLInt [1];
       D_3[0] = D;
       SBMath.LTrim(D_3);
       D = D_3[0];
       // If G^((P-1)/q) mod P is 1 for some factor q, this candidate is rejected: the inner loop
       // breaks with Generated false, and the outer loop tries the next G.
       if ((D.Length == 1) && (D.Digits[0] == 1))
        break;
       // Generated becomes true only when the last factor has also passed.
       if ((L - 1) == I)
        Generated = true;
      }
      if (! Generated)
       continue;
      // The length passed is QBits·2 shifted right by 3, e.g. QBits 169 gives 338 >>> 3 = 42.
      SBRandom.SBRndGenerateLInt(X, (QBits << 1) >>> 3);
      // Halves X until it is not greater than P. Setting the low bit afterwards makes X odd.
      for (;;)
      {
       if (! SBMath.LGreater(X, P))
        break;
       TLInt [] X_ = new TLInt [1];
       X_[0] = X;
       SBMath.LShr(X_);
       X = X_[0];
      }
      X.Digits[0] = (X.Digits[0]) | (1);
      try
      {
       TLInt [] Y_ = new TLInt [1];
       Y_[0] = Y;
       // Y = G^X mod P. After this, all four outputs are written and result is set to true.
       SBMath.LMModPower(G, X, P, Y_, ProgressFunc, Data, true);
       Y = Y_[0];
      }
      catch (EElMathException e)
      {
      break Search;
      }
      result = true;
      break;
     }
     // Leaves the subset loop after success; the check below then leaves Search.
     break;
    }
    if (result)
     break;
   }
  }
  finally
  {
   TLInt [] C_1 = new TLInt [1];
   C_1[0] = C;
   SBMath.LDestroy(C_1);
   C = C_1[0];
   TLInt [] D_4 = new TLInt [1];
   D_4[0] = D;
   SBMath.LDestroy(D_4);
   D = D_4[0];
   TLInt [] Q_2 = new TLInt [1];
   Q_2[0] = Q;
   SBMath.LDestroy(Q_2);
   Q = Q_2[0];
   TLInt [] P1_1 = new TLInt [1];
   P1_1[0] = P1;
   SBMath.LDestroy(P1_1);
   P1 = P1_1[0];
   TLInt [] Tmp_1 = new TLInt [1];
   Tmp_1[0] = Tmp;
   SBMath.LDestroy(Tmp_1);
   Tmp = Tmp_1[0];
   for (int I = 0;  I <= GenPrimes - 1;  I++)
   {
    TLInt [] Primes_3 = new TLInt [1];
    Primes_3[0] = Primes[I];
    SBMath.LDestroy(Primes_3);
    Primes[I] = Primes_3[0];
   }
  }
  return result;
}

  
  // Moves Data to the next arrangement of its non-zero bytes; false when no arrangement is left.
  final public static boolean NextPermutation(byte [] [] Data)
 {
  // Treats the 1 bytes as a chosen subset and steps to the next one. It moves the lowest run of
  // ones up by one place while packing all but one of them to the front. Trace on [1,1,1,0,0]:
  // Start=0, Count=3, so Data[3]=1 and index 2 is cleared, giving [1,1,0,1,0]. The next call gives
  // [1,0,1,1,0].
  int Len;
  int Start;
  int Count;
  boolean result = false;
  Len = (Data[0] == null ? 0 : Data[0].length);
  Start = 0;
  // Start skips leading zeros and Count measures the run of non-zero bytes after them. An empty or
  // all-zero array gives Start = Len and returns false.
  while ((Len > Start) && ((Data[0][0 + Start] & 0xFF) == 0))
   Start = Start + 1;
  Count = 0;
  while ((Len > Start + Count) && ((Data[0][0 + Start + Count] & 0xFF) != 0))
   Count = Count + 1;
  // When the run already ends at the last byte (e.g. [0,0,1,1,1]), no arrangement is left and the
  // array stays unchanged.
  if (Len > Start + Count)
  {
   // Copies the run's last byte one place past the run. The loops then copy Count-1 run bytes to
   // the front and clear every index from Count-1 through Start+Count-1.
   Data[0][0 + Start + Count] = (byte)(Data[0][0 + Start + Count - 1] & 0xFF);
   for (int I = 0;  I <= Count - 2;  I++)
    Data[0][0 + I] = (byte)(Data[0][0 + Start + I] & 0xFF);
   for (int I = Count - 1;  I <= Start + Count - 1;  I++)
    Data[0][0 + I] = (byte) 0;
   result = true;
  }
  return result;
}

  
  /**
   * Writes A = G^K mod P and B = Y^K·Src mod P for a random odd K that passes the LGCD check. It
   * returns false without allocating when Src, G or Y is greater than P.
   */
  final public static boolean Encrypt(TLInt Src, TLInt P, TLInt G, TLInt Y, TLInt A, TLInt B)
 {
  int KSize;
  TLInt K;
  TLInt T1;
  TLInt T2;
  TLInt T3;
  TLInt One;
  boolean F;
  boolean result = false;
  if ((SBMath.LGreater(Src, P)) || (SBMath.LGreater(G, P)) || (SBMath.LGreater(Y, P)))
   return result;
  TLInt [] K_ = new TLInt [1];
  SBMath.LCreate(K_);
  K = K_[0];
  TLInt [] T1_ = new TLInt [1];
  SBMath.LCreate(T1_);
  T1 = T1_[0];
  TLInt [] T2_ = new TLInt [1];
  SBMath.LCreate(T2_);
  T2 = T2_[0];
  TLInt [] T3_ = new TLInt [1];
  SBMath.LCreate(T3_);
  T3 = T3_[0];
  TLInt [] One_ = new TLInt [1];
  SBMath.LCreate(One_);
  One = One_[0];
  try
  {
   // P.Length << 5 counts 32 bits per digit. Rounding up gives K's length in digits: for a
   // 32-digit P, WienerQBits(1024) = 165, and (165 + 31) >>> 5 = 6 digits.
   int RoundedBits = (SBElgamal.WienerQBits(P.Length << 5)) + 31;
   KSize = (RoundedBits) >>> (5);
   for (;;)
   {
    TLInt [] K_0 = new TLInt [1];
    K_0[0] = K;
    SBMath.LGenerate(K_0, KSize);
    K = K_0[0];
    K.Digits[0] = (K.Digits[0]) | (1);
    TLInt [] T2_0 = new TLInt [1];
    T2_0[0] = T2;
    SBMath.LSub(P, One, T2_0);
    T2 = T2_0[0];
    TLInt [] T1_0 = new TLInt [1];
    T1_0[0] = T1;
    TLInt [] T3_0 = new TLInt [1];
    T3_0[0] = T3;
    SBMath.LGCD(K, T2, T1_0, T3_0);
    T1 = T1_0[0];
    T3 = T3_0[0];
    // The loop repeats until LGCD's first output is exactly 1, i.e. K and T2 (P minus One) share
    // no factor.
    F = (T1.Length == 1) && (T1.Digits[0] == 1);
    if (F)
     break;
   }
   TLInt [] A_ = new TLInt [1];
   A_[0] = A;
   SBMath.LMModPower(G, K, P, A_, new TSBMathProgressFunc(), null, false);
   A = A_[0];
   TLInt [] T1_1 = new TLInt [1];
   T1_1[0] = T1;
   SBMath.LMModPower(Y, K, P, T1_1, new TSBMathProgressFunc(), null, false);
   T1 = T1_1[0];
   TLInt [] T2_1 = new TLInt [1];
   T2_1[0] = T2;
   SBMath.LMult(T1, Src, T2_1);
   T2 = T2_1[0];
   TLInt [] B_ = new TLInt [1];
   B_[0] = B;
   // LModEx reduces the full product T1·Src into the caller's B.
   SBMath.LModEx(T2, P, B_);
   B = B_[0];
   result = true;
  }
  finally
  {
   TLInt [] K_1 = new TLInt [1];
   K_1[0] = K;
   SBMath.LDestroy(K_1);
   K = K_1[0];
   TLInt [] T1_2 = new TLInt [1];
   T1_2[0] = T1;
   SBMath.LDestroy(T1_2);
   T1 = T1_2[0];
   TLInt [] T2_2 = new TLInt [1];
   T2_2[0] = T2;
   SBMath.LDestroy(T2_2);
   T2 = T2_2[0];
   TLInt [] T3_1 = new TLInt [1];
   T3_1[0] = T3;
   SBMath.LDestroy(T3_1);
   T3 = T3_1[0];
   TLInt [] One_0 = new TLInt [1];
   One_0[0] = One;
   SBMath.LDestroy(One_0);
   One = One_0[0];
  }
  return result;
}

  
  /**
   * Recovers Dest = B·(T2^X) mod P. T2 is LGCD's second output for A and P, used here as the value
   * to raise to the secret X. Returns false without allocating when G, X, A or B is greater than
   * P.
   */
  final public static boolean Decrypt(TLInt P, TLInt G, TLInt X, TLInt A, TLInt B, TLInt Dest)
 {
  TLInt T1;
  TLInt T2;
  boolean result = false;
  if ((SBMath.LGreater(G, P)) || (SBMath.LGreater(X, P)) || (SBMath.LGreater(A, P)) || (SBMath.LGreater(B, P)))
   return result;
  TLInt [] T1_ = new TLInt [1];
  SBMath.LCreate(T1_);
  T1 = T1_[0];
  TLInt [] T2_ = new TLInt [1];
  SBMath.LCreate(T2_);
  T2 = T2_[0];
  try
  {
   TLInt [] T1_0 = new TLInt [1];
   T1_0[0] = T1;
   TLInt [] T2_0 = new TLInt [1];
   T2_0[0] = T2;
   SBMath.LGCD(A, P, T1_0, T2_0);
   T1 = T1_0[0];
   T2 = T2_0[0];
   TLInt [] T1_1 = new TLInt [1];
   T1_1[0] = T1;
   SBMath.LMModPower(T2, X, P, T1_1, new TSBMathProgressFunc(), null, false);
   T1 = T1_1[0];
   TLInt [] T2_2 = new TLInt [1];
   T2_2[0] = T2;
   SBMath.LMult(B, T1, T2_2);
   T2 = T2_2[0];
   TLInt [] Dest_ = new TLInt [1];
   Dest_[0] = Dest;
   SBMath.LModEx(T2, P, Dest_);
   Dest = Dest_[0];
   result = true;
  }
  finally
  {
   TLInt [] T1_2 = new TLInt [1];
   T1_2[0] = T1;
   SBMath.LDestroy(T1_2);
   T1 = T1_2[0];
   TLInt [] T2_3 = new TLInt [1];
   T2_3[0] = T2;
   SBMath.LDestroy(T2_3);
   T2 = T2_3[0];
  }
  return result;
}

  
  /**
   * Produces the signature (A, B), where A = G^K mod P and B = (Src - A·X)·KInv reduced modulo T2
   * (P minus One). KInv is LGCD's second output for K and T2. Returns false without allocating
   * when Src, G or X is greater than P.
   */
  final public static boolean Sign(TLInt Src, TLInt P, TLInt G, TLInt X, TLInt A, TLInt B)
 {
  TLInt K;
  TLInt KInv;
  TLInt T1;
  TLInt T2;
  TLInt T3;
  TLInt One;
  boolean F;
  boolean result = false;
  if ((SBMath.LGreater(Src, P)) || (SBMath.LGreater(G, P)) || (SBMath.LGreater(X, P)))
   return result;
  TLInt [] K_ = new TLInt [1];
  SBMath.LCreate(K_);
  K = K_[0];
  TLInt [] KInv_ = new TLInt [1];
  SBMath.LCreate(KInv_);
  KInv = KInv_[0];
  TLInt [] T1_ = new TLInt [1];
  SBMath.LCreate(T1_);
  T1 = T1_[0];
  TLInt [] T2_ = new TLInt [1];
  SBMath.LCreate(T2_);
  T2 = T2_[0];
  TLInt [] T3_ = new TLInt [1];
  SBMath.LCreate(T3_);
  T3 = T3_[0];
  TLInt [] One_ = new TLInt [1];
  SBMath.LCreate(One_);
  One = One_[0];
  try
  {
   TLInt [] T2_0 = new TLInt [1];
   T2_0[0] = T2;
   SBMath.LSub(P, One, T2_0);
   T2 = T2_0[0];
   for (;;)
   {
    TLInt [] K_0 = new TLInt [1];
    K_0[0] = K;
    // K starts with as many digits as P, is halved until not greater than P, and is forced odd. It
    // is redrawn until LGCD's first output for K and T2 is 1.
    SBMath.LGenerate(K_0, P.Length);
    K = K_0[0];
    while (SBMath.LGreater(K, P))
    {
     TLInt [] K_1 = new TLInt [1];
     K_1[0] = K;
     SBMath.LShr(K_1);
     K = K_1[0];
    }
    K.Digits[0] = (K.Digits[0]) | (1);
    TLInt [] T1_0 = new TLInt [1];
    T1_0[0] = T1;
    TLInt [] KInv_0 = new TLInt [1];
    KInv_0[0] = KInv;
    SBMath.LGCD(K, T2, T1_0, KInv_0);
    T1 = T1_0[0];
    KInv = KInv_0[0];
    F = (T1.Length == 1) && (T1.Digits[0] == 1);
    if (F)
     break;
   }
   TLInt [] A_ = new TLInt [1];
   A_[0] = A;
   SBMath.LMModPower(G, K, P, A_, new TSBMathProgressFunc(), null, false);
   A = A_[0];
   TLInt [] T1_1 = new TLInt [1];
   T1_1[0] = T1;
   SBMath.LMult(A, X, T1_1);
   T1 = T1_1[0];
   TLInt [] T3_0 = new TLInt [1];
   T3_0[0] = T3;
   SBMath.LModEx(T1, T2, T3_0);
   T3 = T3_0[0];
   // Keeps the subtraction non-negative: when Src is not greater than T3, T2 is added first. For
   // example, with T2 = 10, T3 = 7 and Src = 3, T1 = 13 and B = 6. If Src equals T3, B becomes T2,
   // and the final reduction makes it 0.
   if (! SBMath.LGreater(Src, T3))
   {
    TLInt [] T1_2 = new TLInt [1];
    T1_2[0] = T1;
    SBMath.LAdd(Src, T2, T1_2);
    T1 = T1_2[0];
   }
   else
   {
    TLInt [] T1_3 = new TLInt [1];
    T1_3[0] = T1;
    SBMath.LCopy(T1_3, Src);
    T1 = T1_3[0];
   }
   TLInt [] B_ = new TLInt [1];
   B_[0] = B;
   SBMath.LSub(T1, T3, B_);
   B = B_[0];
   TLInt [] T1_4 = new TLInt [1];
   T1_4[0] = T1;
   SBMath.LMult(B, KInv, T1_4);
   T1 = T1_4[0];
   TLInt [] B_0 = new TLInt [1];
   B_0[0] = B;
   SBMath.LModEx(T1, T2, B_0);
   B = B_0[0];
   result = true;
  }
  finally
  {
   TLInt [] K_2 = new TLInt [1];
   K_2[0] = K;
   SBMath.LDestroy(K_2);
   K = K_2[0];
   TLInt [] KInv_1 = new TLInt [1];
   KInv_1[0] = KInv;
   SBMath.LDestroy(KInv_1);
   KInv = KInv_1[0];
   TLInt [] T1_5 = new TLInt [1];
   T1_5[0] = T1;
   SBMath.LDestroy(T1_5);
   T1 = T1_5[0];
   TLInt [] T2_1 = new TLInt [1];
   T2_1[0] = T2;
   SBMath.LDestroy(T2_1);
   T2 = T2_1[0];
   TLInt [] T3_1 = new TLInt [1];
   T3_1[0] = T3;
   SBMath.LDestroy(T3_1);
   T3 = T3_1[0];
   TLInt [] One_0 = new TLInt [1];
   One_0[0] = One;
   SBMath.LDestroy(One_0);
   One = One_0[0];
  }
  return result;
}

  
  /**
   * Accepts only when G^Src mod P equals (Y^A · A^B) mod P. It returns false early if any of Src,
   * G, Y, A or B is greater than P, and otherwise returns the LEqual result.
   */
  final public static boolean Verify(TLInt Src, TLInt P, TLInt G, TLInt Y, TLInt A, TLInt B)
 {
  TLInt T1;
  TLInt T2;
  TLInt T3;
  boolean result = false;
  if ((SBMath.LGreater(Src, P)) || (SBMath.LGreater(G, P)) || (SBMath.LGreater(Y, P)) || (SBMath.LGreater(A, P)) || (SBMath.LGreater(B, P)))
   return result;
  TLInt [] T1_ = new TLInt [1];
  SBMath.LCreate(T1_);
  T1 = T1_[0];
  TLInt [] T2_ = new TLInt [1];
  SBMath.LCreate(T2_);
  T2 = T2_[0];
  TLInt [] T3_ = new TLInt [1];
  SBMath.LCreate(T3_);
  T3 = T3_[0];
  try
  {
   TLInt [] T1_0 = new TLInt [1];
   T1_0[0] = T1;
   SBMath.LMModPower(Y, A, P, T1_0, new TSBMathProgressFunc(), null, false);
   T1 = T1_0[0];
   TLInt [] T2_0 = new TLInt [1];
   T2_0[0] = T2;
   SBMath.LMModPower(A, B, P, T2_0, new TSBMathProgressFunc(), null, false);
   T2 = T2_0[0];
   TLInt [] T3_0 = new TLInt [1];
   T3_0[0] = T3;
   SBMath.LMult(T1, T2, T3_0);
   T3 = T3_0[0];
   TLInt [] T1_1 = new TLInt [1];
   T1_1[0] = T1;
   SBMath.LModEx(T3, P, T1_1);
   T1 = T1_1[0];
   TLInt [] T2_1 = new TLInt [1];
   T2_1[0] = T2;
   SBMath.LMModPower(G, Src, P, T2_1, new TSBMathProgressFunc(), null, false);
   T2 = T2_1[0];
   result = SBMath.LEqual(T2, T1);
  }
  finally
  {
   TLInt [] T1_2 = new TLInt [1];
   T1_2[0] = T1;
   SBMath.LDestroy(T1_2);
   T1 = T1_2[0];
   TLInt [] T2_2 = new TLInt [1];
   T2_2[0] = T2;
   SBMath.LDestroy(T2_2);
   T2 = T2_2[0];
   TLInt [] T3_1 = new TLInt [1];
   T3_1[0] = T3;
   SBMath.LDestroy(T3_1);
   T3 = T3_1[0];
  }
  return result;
}

  
  /**
   * Wraps R and S as a DER SEQUENCE of two INTEGERs. When BlobSize is below RSize + SSize + 16
   * (e.g. 272 for two 128-byte values), it stores that size in BlobSize and returns false so the
   * caller can retry with a larger buffer.
   */
  final public static boolean EncodeResult(byte [] R, byte [] S, byte [] [] Blob, int [] BlobSize)
 {
  byte [] BufR = new byte [0];
  byte [] BufS = new byte [0];
  TElASN1ConstrainedTag Tag;
  TElASN1SimpleTag STag;
  int RSize;
  int SSize;
  boolean result = false;
  SSize = (S == null ? 0 : S.length);
 RSize  = (R == null ? 0 : R.length);
  if (BlobSize[0] < (RSize + SSize + 16))
  {
   BlobSize[0] = RSize + SSize + 16;
   return result;
  }
  // A value whose first byte has its top bit set gets a leading zero byte, so the DER INTEGER
  // reads as non-negative; 0x9A... becomes 0x00 0x9A....
  if ((R[0] & 0xFF) < 0x80)
  {
   BufR = (byte []) system.fpc_setlength_dynarr_generic(BufR, new byte [RSize], false, true);
   SBUtils.Move(R, 0, BufR, 0, RSize);
  }
  else
  {
   BufR = (byte []) system.fpc_setlength_dynarr_generic(BufR, new byte [RSize + 1], false, true);
   SBUtils.Move(R, 0, BufR, 1, RSize);
   BufR[0] = (byte) 0;
  }
  if ((S[0] & 0xFF) < 0x80)
  {
   BufS = (byte []) system.fpc_setlength_dynarr_generic(BufS, new byte [SSize], false, true);
   SBUtils.Move(S, 0, BufS, 0, SSize);
  }
  else
  {
   BufS = (byte []) system.fpc_setlength_dynarr_generic(BufS, new byte [SSize + 1], false, true);
   SBUtils.Move(S, 0, BufS, 1, SSize);
   BufS[0] = (byte) 0;
  }
  Tag = new TElASN1ConstrainedTag();
  Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
  STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  STag.SBASN1Tree$$102SetContent$public(BufR);
  STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
  STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  STag.SBASN1Tree$$102SetContent$public(BufS);
  byte [] [] Blob_ = new byte [1] [];
  system.fpc_initialize_array_dynarr(Blob_, 0);
  byte [] [] Blob_0 =  Blob_;
  Blob_0[0] = Blob[0];
  int [] BlobSize_ = new int [1];
  BlobSize_[0] = BlobSize[0];
  // SaveToBuffer's success flag is returned, and Blob and BlobSize receive its written buffer and
  // size.
  result = Tag.SaveToBuffer(Blob_0, BlobSize_);
  Blob[0] = Blob_0[0];
  BlobSize[0] = BlobSize_[0];
  return result;
}

  
  /**
   * Reverses EncodeResult. The loaded tree must hold exactly one SEQUENCE with exactly two
   * primitive INTEGER children, and the INTEGER contents are copied unchanged, including any zero
   * byte EncodeResult added. Any structural mismatch returns false with the outputs untouched.
   */
  final public static boolean DecodeResult(byte [] Blob, byte [] [] R, int [] RSize, byte [] [] S, int [] SSize)
 {
  TElASN1ConstrainedTag Tag;
  TElASN1ConstrainedTag CTag;
  byte [] SR = new byte [0];
  byte [] SS = new byte [0];
  boolean result = false;
  Tag = new TElASN1ConstrainedTag();
  if (! Tag.LoadFromBuffer(Blob))
   return result;
  if ((! Tag.SBASN1Tree$$32GetConstrained$public()) || (Tag.SBASN1Tree$$157GetCount$public() != 1))
   return result;
  CTag = (TElASN1ConstrainedTag) Tag.GetField(0);
  if (((CTag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x30) || (CTag.SBASN1Tree$$157GetCount$public() != 2))
   return result;
  if ((CTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) || (CTag.GetField(1).SBASN1Tree$$32GetConstrained$public()))
   return result;
  if (((CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x02) || ((CTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x02))
   return result;
  SR = ((TElASN1SimpleTag) CTag.GetField(0)).SBASN1Tree$$101GetContent$public();
  SS = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
  // If either value is longer than its capacity, both required lengths are reported and nothing is
  // copied. R[0] and S[0] must already be at least RSize and SSize bytes long.
  if (((SR == null ? 0 : SR.length) > RSize[0]) || ((SS == null ? 0 : SS.length) > SSize[0]))
  {
   RSize[0] = (SR == null ? 0 : SR.length);
   SSize[0] = (SS == null ? 0 : SS.length);
   return result;
  }
  SBUtils.Move(SR, 0, R[0], 0, (SR == null ? 0 : SR.length));
  RSize[0] = (SR == null ? 0 : SR.length);
  SBUtils.Move(SS, 0, S[0], 0, (SS == null ? 0 : SS.length));
  SSize[0] = (SS == null ? 0 : SS.length);
  result = true;
  return result;
}

  
  /**
   * Builds SEQUENCE { SEQUENCE { OID, SEQUENCE { INTEGER P, INTEGER G } }, BIT STRING } with the
   * parameters sequence nested inside the algorithm sequence. The BIT STRING holds the DER
   * encoding of Y as an INTEGER. The result and its size come from Tag.SaveToBuffer.
   */
  final public static boolean EncodePublicKey(byte [] P, byte [] G, byte [] Y, byte [] [] OutBuffer, int [] OutSize)
 {
  TElASN1ConstrainedTag Tag;
  TElASN1ConstrainedTag InnerTag;
  TElASN1SimpleTag SimpleTag;
  byte [] Tmp = new byte [0];
  int Sz;
  boolean result = false;
  Tag = new TElASN1ConstrainedTag();
  try
  {
// Algorithm OID
  Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  InnerTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
  InnerTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  SimpleTag = (TElASN1SimpleTag) InnerTag.GetField(InnerTag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
  SimpleTag.SBASN1Tree$$102SetContent$public(SBStrUtils.StrToOID(SB_ELGAMAL_OID));
// Algorithm params
  InnerTag = (TElASN1ConstrainedTag) InnerTag.GetField(InnerTag.AddField(true));
  InnerTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  SimpleTag = (TElASN1SimpleTag) InnerTag.GetField(InnerTag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SimpleTag.SBASN1Tree$$102SetContent$public(FormatIntegerValue(P));
  SimpleTag = (TElASN1SimpleTag) InnerTag.GetField(InnerTag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SimpleTag.SBASN1Tree$$102SetContent$public(FormatIntegerValue(G));
// Key
  SimpleTag = new TElASN1SimpleTag();
  try
  {
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SimpleTag.SBASN1Tree$$102SetContent$public(FormatIntegerValue(Y));
  // The first SaveToBuffer runs with size 0 on an empty buffer, and the size it reports is used to
  // allocate Tmp for the second call, which writes the encoding. The final setlength trims Tmp to
  // the written size.
  Sz = 0;
  byte [] [] Tmp_ = new byte [1] [];
  system.fpc_initialize_array_dynarr(Tmp_, 0);
  byte [] [] Tmp_0 =  Tmp_;
  Tmp_0[0] = Tmp;
  int [] Sz_ = new int [1];
  Sz_[0] = Sz;
  SimpleTag.SaveToBuffer(Tmp_0, Sz_);
  Tmp = Tmp_0[0];
  Sz = Sz_[0];
  Tmp = (byte []) system.fpc_setlength_dynarr_generic(Tmp, new byte [Sz], false, true);
  byte [] [] Tmp_1 = new byte [1] [];
  system.fpc_initialize_array_dynarr(Tmp_1, 0);
  byte [] [] Tmp_2 =  Tmp_1;
  Tmp_2[0] = Tmp;
  int [] Sz_0 = new int [1];
  Sz_0[0] = Sz;
  SimpleTag.SaveToBuffer(Tmp_2, Sz_0);
  Tmp = Tmp_2[0];
  Sz = Sz_0[0];
  Tmp = (byte []) system.fpc_setlength_dynarr_generic(Tmp, new byte [Sz], false, true);
  }
  finally
  {
   // The standalone Y tag is freed here, after its bytes are in Tmp and before it would be added
   // to the tree.
   Object[] os = new Object[1];
   os[0] = SimpleTag;
   SBUtils.FreeAndNil(os);
  SimpleTag = (TElASN1SimpleTag) os[0];
  }
  SimpleTag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x03);
  // The single zero byte placed before the encoded Y is the BIT STRING's unused-bits count.
  TBufferTypeConst Prefix = new TBufferTypeConst();
  TBufferTypeConst.assign((char) 0).fpcDeepCopy(Prefix);
  SimpleTag.SBASN1Tree$$102SetContent$public(SBUtils.SBConcatBuffers(TBufferTypeConst.assign(Prefix), Tmp));
  byte [] [] OutBuffer_ = new byte [1] [];
  system.fpc_initialize_array_dynarr(OutBuffer_, 0);
  byte [] [] OutBuffer_0 =  OutBuffer_;
  OutBuffer_0[0] = OutBuffer[0];
  int [] OutSize_ = new int [1];
  OutSize_[0] = OutSize[0];
  result = Tag.SaveToBuffer(OutBuffer_0, OutSize_);
  OutBuffer[0] = OutBuffer_0[0];
  OutSize[0] = OutSize_[0];
  }
  finally
  {
   Object[] os = new Object[1];
   os[0] = Tag;
   SBUtils.FreeAndNil(os);
  Tag  = (TElASN1ConstrainedTag) os[0];
  }
  return result;
}

  
  /**
   * Same layout as EncodePublicKey, except that the outer SEQUENCE starts with an INTEGER version
   * 0, and the BIT STRING carries the encoded X instead of Y.
   */
  final public static boolean EncodePrivateKey(byte [] P, byte [] G, byte [] X, byte [] [] OutBuffer, int [] OutSize)
 {
  TElASN1ConstrainedTag Tag;
  TElASN1ConstrainedTag InnerTag;
  TElASN1SimpleTag SimpleTag;
  byte [] Tmp = new byte [0];
  int Sz;
  boolean result = false;
  Tag = new TElASN1ConstrainedTag();
  try
  {
// Version
  Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  SimpleTag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SBASN1Tree.ASN1WriteInteger(SimpleTag, 0x00);
// Algorithm OID
  InnerTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
  InnerTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  SimpleTag = (TElASN1SimpleTag) InnerTag.GetField(InnerTag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
  SimpleTag.SBASN1Tree$$102SetContent$public(SBStrUtils.StrToOID(SB_ELGAMAL_OID));
// Algorithm params
  InnerTag = (TElASN1ConstrainedTag) InnerTag.GetField(InnerTag.AddField(true));
  InnerTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
  SimpleTag = (TElASN1SimpleTag) InnerTag.GetField(InnerTag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SimpleTag.SBASN1Tree$$102SetContent$public(FormatIntegerValue(P));
  SimpleTag = (TElASN1SimpleTag) InnerTag.GetField(InnerTag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SimpleTag.SBASN1Tree$$102SetContent$public(FormatIntegerValue(G));
// Key
  SimpleTag = new TElASN1SimpleTag();
  try
  {
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
  SimpleTag.SBASN1Tree$$102SetContent$public(FormatIntegerValue(X));
  Sz = 0;
  byte [] [] Tmp_ = new byte [1] [];
  system.fpc_initialize_array_dynarr(Tmp_, 0);
  byte [] [] Tmp_0 =  Tmp_;
  Tmp_0[0] = Tmp;
  int [] Sz_ = new int [1];
  Sz_[0] = Sz;
  SimpleTag.SaveToBuffer(Tmp_0, Sz_);
  Tmp = Tmp_0[0];
  Sz = Sz_[0];
  Tmp = (byte []) system.fpc_setlength_dynarr_generic(Tmp, new byte [Sz], false, true);
  byte [] [] Tmp_1 = new byte [1] [];
  system.fpc_initialize_array_dynarr(Tmp_1, 0);
  byte [] [] Tmp_2 =  Tmp_1;
  Tmp_2[0] = Tmp;
  int [] Sz_0 = new int [1];
  Sz_0[0] = Sz;
  SimpleTag.SaveToBuffer(Tmp_2, Sz_0);
  Tmp = Tmp_2[0];
  Sz = Sz_0[0];
  Tmp = (byte []) system.fpc_setlength_dynarr_generic(Tmp, new byte [Sz], false, true);
  }
  finally
  {
   Object[] os = new Object[1];
   os[0] = SimpleTag;
   SBUtils.FreeAndNil(os);
  SimpleTag = (TElASN1SimpleTag) os[0];
  }
  SimpleTag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
  SimpleTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x03);
  TBufferTypeConst Prefix = new TBufferTypeConst();
  TBufferTypeConst.assign((char) 0).fpcDeepCopy(Prefix);
  SimpleTag.SBASN1Tree$$102SetContent$public(SBUtils.SBConcatBuffers(TBufferTypeConst.assign(Prefix), Tmp));
  byte [] [] OutBuffer_ = new byte [1] [];
  system.fpc_initialize_array_dynarr(OutBuffer_, 0);
  byte [] [] OutBuffer_0 =  OutBuffer_;
  OutBuffer_0[0] = OutBuffer[0];
  int [] OutSize_ = new int [1];
  OutSize_[0] = OutSize[0];
  result = Tag.SaveToBuffer(OutBuffer_0, OutSize_);
  OutBuffer[0] = OutBuffer_0[0];
  OutSize[0] = OutSize_[0];
  }
  finally
  {
   Object[] os = new Object[1];
   os[0] = Tag;
   SBUtils.FreeAndNil(os);
  Tag  = (TElASN1ConstrainedTag) os[0];
  }
  return result;
}

  
  /**
   * Returns column 1 of the first wienerMap row whose bound is at least PBits: 1000 or 1024 both
   * give 165. Above 5120 it returns PBits/8 + 200, so 8192 gives 1024 + 200 = 1224.
   */
  final static int WienerQBits(int PBits)
 {
  int PBytes;
  int result = 0;
  for (int I = 0;  I <= 18;  I++)
   if (SBElgamal.wienerMap[I][0] >= PBits)
   {
    result = SBElgamal.wienerMap[I][1];
    return result;
   }
 PBytes = PBits >>> 3;
 result = PBytes + 200;
 return result;
}

  
  /**
   * Prepares big-endian bytes as ASN.1 INTEGER content. A first byte of 0x80 or above gets a zero
   * byte in front (0x80 0x01 becomes 0x00 0x80 0x01), and other input is copied unchanged.
   */
  final static byte [] FormatIntegerValue(byte [] Buffer)
 {
  int Size;
  byte [] result = new byte [0];
  Size = (Buffer == null ? 0 : Buffer.length);
  // Empty or null input returns a fixed byte string built from a literal, never an empty array.
  if (Size == 0)
  {
   result = SBUtils.BytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0));
   return result;
  }
  if ((Buffer[0] & 0xFF) >= 0x80)
  {
   result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte [Size + 1], false, true);
   SBUtils.Move(Buffer, 0, result, 1, Size);
   result[0] = (byte) 0;
  }
  else
  {
   result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte [Size], false, true);
   SBUtils.Move(Buffer, 0, result, 0, Size);
  }
  return result;
}

  
}
