/*
 * Provides building blocks for built-in symmetric ciphers: counter increments for GCM and CCM
 * blocks, GCM's 128-bit field multiplication, GHASH built on that multiplication, and a bit-length
 * helper. Results go through single-element byte[][] holders whose element may be the same array
 * as an input. GHASH and GHASHData reduce to repeated GMULT calls with the key H as the second
 * operand.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCryptoProvBuiltInSym {

    public static final TSBBuiltInSymmetricCryptoMode SYMMETRIC_DEFAULT_MODE;
    public static final short SYMMETRIC_BLOCK_SIZE = 16384;
    
  /**
   * Single-bit masks, most significant bit first: index 0 tests 0x80, stored as -128. GMULT uses
   * them to read Y one bit at a time.
   */
  static byte[] gmultBitMask = new byte[8];
    static
    {
        SYMMETRIC_DEFAULT_MODE = TSBBuiltInSymmetricCryptoMode.cmCBC;
        gmultBitMask[0] = -128;
        gmultBitMask[1] = 64;
        gmultBitMask[2] = 32;
        gmultBitMask[3] = 16;
        gmultBitMask[4] = 8;
        gmultBitMask[5] = 4;
        gmultBitMask[6] = 2;
        gmultBitMask[7] = 1;
    }
    
  /**
   * Adds one to the 32-bit big-endian counter in bytes 12..15 and copies bytes 0..11. Nothing is
   * written unless both arrays have the same length. The sum wraps, so 00 00 00 FF becomes 00 00
   * 01 00, and FF FF FF FF becomes zeros without carrying into byte 11.
   */
  final static void GCMInc32(byte[][] Buffer, byte[][] OutBuffer)
  {
      int I = -1;
      if (((Buffer[0]!= null) ? Buffer[0].length: 0) >= 4 && ((Buffer[0]!= null) ? Buffer[0].length: 0) == ((OutBuffer[0]!= null) ? OutBuffer[0].length: 0))
      {
    	  int counter = (int)((((int)Buffer[0][12] & 255) << 24) + (((int)Buffer[0][13] & 255) << 16) + (((int)Buffer[0][14] & 255) << 8) + ((int)Buffer[0][15] & 255)) + 1;

    	  OutBuffer[0][15] = (byte)((int)(counter & 255) & 255);
          OutBuffer[0][14] = (byte)((int)(counter >>> 8 & 255) & 255);
          OutBuffer[0][13] = (byte)((int)(counter >>> 16 & 255) & 255);
          OutBuffer[0][12] = (byte)((int)(counter >>> 24 & 255) & 255);
          if (OutBuffer[0] != Buffer[0]) {
              do {
                  I += 1;
                  OutBuffer[0][I] = (byte)((int)Buffer[0][I] & 255);
              } while (I < 11);
          }
      }
  }

  /**
   * Works like GCMInc32 but with a 24-bit counter in bytes 13..15, and only on blocks of exactly
   * 16 bytes. Only the low three bytes of the sum are stored, so FF FF FF wraps to 00 00 00 and
   * byte 12 is only copied.
   */
  final static void CCMInc24(byte[][] Buffer, byte[][] OutBuffer)
  {

	  if (((Buffer[0]!= null) ? Buffer[0].length: 0) == 16 && ((Buffer[0]!= null) ? Buffer[0].length: 0) == ((OutBuffer[0]!= null) ? OutBuffer[0].length: 0))
      {
          int counter = (int)(((((int)Buffer[0][13] & 255) << 16) + (((int)Buffer[0][14] & 255) << 8) + ((int)Buffer[0][15] & 255)) + 1);
          OutBuffer[0][15] = (byte)((int)(counter & 255) & 255);
          OutBuffer[0][14] = (byte)((int)(counter >>> 8 & 255) & 255);
          OutBuffer[0][13] = (byte)((int)(counter >>> 16 & 255) & 255);
          if (OutBuffer[0] != Buffer[0]) {
              int I = -1;
              do {
                  I++;
                  OutBuffer[0][I] = (byte)((int)Buffer[0][I] & 255);
              } while (I < 12);
          }
      }
  }

  /**
   * Multiplies two 16-byte elements as GCM does, with bit 0 being the top bit of X[0]. For each
   * set bit of Y, V is XORed into the result; V is then shifted right one bit and reduced with
   * 0xE1 in its top byte when a one falls off. X is loaded into VC first and Res is written only
   * after the loop, so Res[0] may be the same array as X or Y.
   */
  final static void GMULT(byte[] X, byte[] Y, byte[][] Res)
  {
    int[] VC = new int[4];
            int[] ResC = new int[4];

            //V = X
            VC[0] = (int)((((int)X[0] & 0xff) << 24) + (((int)X[1] & 0xff) << 16) + (((int)X[2] & 0xff) << 8) + ((int)X[3] & 0xff));
            VC[1] = (int)((((int)X[4] & 0xff) << 24) + (((int)X[5] & 0xff) << 16) + (((int)X[6] & 0xff) << 8) + ((int)X[7] & 0xff));
            VC[2] = (int)((((int)X[8] & 0xff) << 24) + (((int)X[9] & 0xff) << 16) + (((int)X[10] & 0xff) << 8) + ((int)X[11] & 0xff));
            VC[3] = (int)((((int)X[12] & 0xff) << 24) + (((int)X[13] & 0xff) << 16) + (((int)X[14] & 0xff) << 8) + ((int)X[15] & 0xff));
            //Z = 0
            ResC[0] = 0;
            ResC[1] = 0;
            ResC[2] = 0;
            ResC[3] = 0;
            for (int i = 0; i <= (127); i++)
            {
                //if (Y[i / 8] and GMULT_Bitmask[i and 7] != 0) then Z := Z xor V;
                if ((((int)Y[(i >>> 3)] & 0xff) & ((int)gmultBitMask[(i & 7)] & 0xff)) != 0)
                {
                  ResC[0] = ResC[0] ^ VC[0];
                  ResC[1] = ResC[1] ^ VC[1];
                  ResC[2] = ResC[2] ^ VC[2];
                  ResC[3] = ResC[3] ^ VC[3];
                }
                //Flg := V and $00000001 <> 0;
                boolean Flg = (VC[3] & (int)1) != 0;
                //V := V shr 1;
                VC[3] = VC[3] >>> 1 | ((VC[2] << 31));
                VC[2] = VC[2] >>> 1 | ((VC[1] << 31));
                VC[1] = VC[1] >>> 1 | ((VC[0] << 31));
		VC[0] = VC[0] >>> 1;
                //if flg then V := V xor $E1000000;
                if (Flg)
                    VC[0] = VC[0] ^ (int)0xE1000000;
            }
    
            Res[0][0] = (byte)((int)(ResC[0] >>> 24 & 255) & 255);
            Res[0][1] = (byte)((int)(ResC[0] >>> 16 & 255) & 255);
            Res[0][2] = (byte)((int)(ResC[0] >>> 8 & 255) & 255);
            Res[0][3] = (byte)((int)(ResC[0] & 255) & 255);
            Res[0][4] = (byte)((int)(ResC[1] >>> 24 & 255) & 255);
            Res[0][5] = (byte)((int)(ResC[1] >>> 16 & 255) & 255);
            Res[0][6] = (byte)((int)(ResC[1] >>> 8 & 255) & 255);
            Res[0][7] = (byte)((int)(ResC[1] & 255) & 255);
            Res[0][8] = (byte)((int)(ResC[2] >>> 24 & 255) & 255);
            Res[0][9] = (byte)((int)(ResC[2] >>> 16 & 255) & 255);
            Res[0][10] = (byte)((int)(ResC[2] >>> 8 & 255) & 255);
            Res[0][11] = (byte)((int)(ResC[2] & 255) & 255);
            Res[0][12] = (byte)((int)(ResC[3] >>> 24 & 255) & 255);
            Res[0][13] = (byte)((int)(ResC[3] >>> 16 & 255) & 255);
            Res[0][14] = (byte)((int)(ResC[3] >>> 8 & 255) & 255);
            Res[0][15] = (byte)((int)(ResC[3] & 255) & 255);
  }

  /**
   * Performs one GHASH step, NewY = (X xor Y) times H, but only when all four arrays hold 16
   * bytes; otherwise NewY is untouched. The XOR is stored in NewY[0] and then multiplied in place,
   * which relies on GMULT reading its inputs before it writes.
   */
  final static void GHASH(byte[] Y, byte[] X, byte[] H, byte[][] NewY)
  {
      if (((Y!= null) ? Y.length: 0) == 16 && ((X!= null) ? X.length: 0) == 16 && ((H!= null) ? H.length: 0) == 16 && ((NewY[0]!= null) ? NewY[0].length: 0) == 16)
      {
          int I = -1;
          do {
              I += 1;
              NewY[0][I] = (byte)((int)X[I] & 255 ^ (int)Y[I] & 255);
          } while (I < 15);
          byte[][] TmpRes = new byte[][]{
              new byte[0]};
          TmpRes[0] = NewY[0];
          GMULT(NewY[0], H, TmpRes);
          NewY[0] = TmpRes[0];
      }
  }

  /**
   * Folds X into a zero accumulator one block at a time: XOR in 16 bytes, then multiply by H, so
   * blocks B0 and B1 give (B0·H xor B1)·H. X must be a whole number of blocks; an empty or null X
   * yields zeros. Res[0] is filled byte by byte, so the caller's own array receives the value.
   */
  final static void GHASHData(byte[] X, byte[] H, byte[][] Res)
  {
      byte[] TmpBuf = new byte[0];
      if ((((X!= null) ? X.length: 0) & 0xF) == 0 && ((H!= null) ? H.length: 0) == 16 && ((Res[0]!= null) ? Res[0].length: 0) == 16)
      {
          try
          {
              TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[16], false, true);
              SBUtils.FillChar(TmpBuf, 16, (byte)0, 0);
              for (int J = 0, Count = ((((int)((X!= null) ? X.length: 0)) >>> 4) - 1); J <= Count; J++)
              {
                  for (int I = 0; I <= 15; I++)
                  {
                      TmpBuf[I] = (byte)(((int)TmpBuf[I] & 255) ^ (int)X[(J << 4) + I] & 255);
                  }
                  byte[][] TmpRes = new byte[][]{
                      new byte[0]};
                  TmpRes[0] = TmpBuf;
                  GMULT(TmpBuf, H, TmpRes);
                  TmpBuf = TmpRes[0];
              }
              for (int I = 0; I <= 15; I++)
              {
                  Res[0][I] = (byte)((int)TmpBuf[I] & 255);
              }
          }
          finally
          {
              TmpBuf= new byte[0];
          }
      }
  }

  /**
   * Counts the bits needed to hold A: 5 (binary 101) gives 3 and 1 gives 1. Zero or any negative
   * value gives 0, since the loop runs only while A > 0.
   */
  final static int BitCount(long A)
  {
      int N = 0;
      while (A > 0) {
          A >>>= 1;
          ++N;
      }
      return N;
  }
  
  
 
   
}
