/*
 * Decides whether a key string is revoked by turning it into a 20-byte digest with
 * CalculateHashNET and looking for that digest in the _RevokedKeys table. CalculateHashNET folds
 * all the key bytes into an 8-byte key for SBRC4, then encrypts the zero-padded first 20 key bytes
 * under that key.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRevokedKeys 
{
	// frame shared by CalculateHashNET's nested routines
	public static final class NestedVars
	{
	}

	static byte[][] _RevokedKeys = new byte[][] {
		new byte[]{ 
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0, 0},
		new byte[]{ 
			(byte) 35, (byte) 171, (byte) 93, (byte) 132,
			(byte) 235, (byte) 161, (byte) 41, (byte) 72,
			(byte) 4, (byte) 48, (byte) 242, (byte) 41,
			(byte) 202, (byte) 197, (byte) 145, (byte) 125,
			(byte) 122, (byte) 218, (byte) 86, (byte) 127},
	};

	public static final boolean IsKeyRevoked(String Key)
	{
		byte[] Bytes = new byte[0];
		byte[] Hash = new byte[0];
		Bytes = SBUtils.BytesOfString(Key);
		Hash = CalculateHashNET(Bytes);
		boolean result = false;
		int last = _RevokedKeys.length - 1;
		// The search stops at the first table entry whose bytes equal the digest.
		for (int I = 0; I <= last; I++)
		{
			if (SBUtils.CompareMem(_RevokedKeys[I], Hash))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	static final byte[] CalculateHashNET(byte[] Key)
	{
		TRC4Context Ctx = new TRC4Context();
		NestedVars nestedVars = new NestedVars();
		
		byte[] result = new byte[0];
		byte[] SymKey = new byte[0];
		byte[] EncSrc = new byte[0];
		byte[] EncRes = new byte[0];
		short XorResult1 = 0;
		short AddResult1 = 0;
		short XorResult2 = 90;
		short AddResult2 = 12;
		short XorResult3 = 255;
		short AddResult3 = 34;
		int AddResult4 = 0;

		int last = (Key != null ? Key.length : 0) - 1;
		// Each byte updates five running byte values and one 16-bit value in a fixed order, and
		// for key {1} the resulting SymKey is {1, 1, 91, 13, 240, 1, 91, 111}. A null or empty key
		// skips the loop, so SymKey is built from the starting values.
		for (int I = 0; I <= last; I++)
		{
			XorResult1 ^= (short)(Key[I] & 0xff);
			AddResult1 = (short)((AddResult1 + (Key[I] & 0xff)) & 0xff);

			XorResult2 = (short)(AddResult1 ^ XorResult2);
			AddResult2 = (short)((AddResult2 + XorResult1) & 0xff);
			XorResult3 = (short)((~(Key[I] & 0xff) + (XorResult3 - AddResult2)) & 0xff);

			AddResult3 = (short)((XorResult3 + XorResult2
				+ XorResult1 + AddResult1 + AddResult3) & 0xff);

			// Shift binds tighter than |, so the key byte fills the high half and XorResult2 the
			// low half before the 16-bit add.
			AddResult4 = (AddResult4 + (XorResult2 | (Key[I] & 0xff) << 8)) & 0xffff;
		}

		SymKey = (byte[]) system.fpc_setlength_dynarr_generic(SymKey, new byte[8], false, true);
		SymKey[0] = (byte) XorResult1;
		SymKey[1] = (byte) AddResult1;
		SymKey[2] = (byte) XorResult2;
		SymKey[3] = (byte) AddResult2;
		SymKey[4] = (byte) XorResult3;
		SymKey[5] = (byte) (AddResult4 >>> 8 & 0xff);
		SymKey[6] = (byte) (AddResult4 & 0xff);
		SymKey[7] = (byte) AddResult3;

		SBRC4.Initialize(Ctx, SymKey);

		EncSrc = (byte[]) system.fpc_setlength_dynarr_generic(EncSrc, new byte[20], false, true);
		EncRes = (byte[]) system.fpc_setlength_dynarr_generic(EncRes, new byte[20], false, true);

		system.fillchar(EncSrc, 20, (byte)0);
		// Only the first 20 key bytes are copied, and a shorter key leaves the rest of EncSrc
		// zero.
		SBUtils.Move(Key, 0, EncSrc, 0, intMin(nestedVars, Key != null ? Key.length : 0, 20));
		// Encrypt gets its output array through a one-element holder and may replace it, so EncRes
		// is read back after the call.
		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		byte[][] encResRef = holder;
		encResRef[0] = EncRes;
		SBRC4.Encrypt(Ctx, EncSrc, encResRef, 20);
		EncRes = encResRef[0];

		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[20], false, true);
		SBUtils.Move(EncRes, 0, result, 0, result != null ? result.length : 0);

		return result;
	}

	public static final int intMin(NestedVars parentFrame, int A, int B)
	{
		int result;
		if (B <= A)
			result = B;
		else
			result = A;
		return result;
	}

}
