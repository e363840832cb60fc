/*
 * Wraps and unwraps a 32-byte content key (CEK) under a 32-byte key-encryption key (KEK) with the
 * TElGOST cipher. There are two variants: a plain one, and a CryptoPro one that first derives a
 * per-UKM key with KeyDiversifyCryptoPro. Wrapping takes a 4-byte MAC of the CEK from
 * gost28147IMIT, with the UKM as IV, and ECB-encrypts the CEK. Unwrapping decrypts, recomputes
 * that MAC and hands the key out only on a match. The public wrappers report sizes through
 * one-element arrays, answering an undersized buffer with the needed size and false. Each helper
 * creates its own TElGOST and frees it in a finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBGOST2814789
{
	static final byte c_GOST_BlockSize_1 = 7;

	static final int C1 = 0x01010104;
	static final int C2 = 0x01010101;
	
	/**
	 * Values for the TElGOST Mode setter; the helpers in this class set only ECB and CFB.
	 */
	public static final int GOSTMode_ECB = 0;
	public static final int GOSTMode_OFB = 1;
	public static final int GOSTMode_CFB = 2;
	public static final int GOSTMode_CBC = 3;

	/**
	 * The caller supplies WCEK[0] and CEK_MAC[0] as output buffers and states their capacity in
	 * WCEKSize[0] and CEKMACSize[0]. SBUtils.Move copies 32 and 4 bytes into them on success.
	 */
	public static final boolean KeyWrap28147( final byte[]/*.P.*/ UKM, final byte[]/*.P.*/ CEK, final byte[]/*.P.*/ KEK, byte[][]/*.X.*/ WCEK, 
		int[] WCEKSize, byte[][]/*.X.*/ CEK_MAC, int[]/*.X.*/ CEKMACSize)
	{
		boolean result;
		byte[] MAC = new byte[0];
		byte[] ECEK = new byte[0];

		// A null input counts as length 0. Any wrong length zeroes both sizes, which tells the
		// caller the input was bad rather than the buffer too small.
		if ((((UKM != null) ? UKM.length : 0) != 8) || (((CEK != null) ? CEK.length : 0) != 32) || (((KEK != null) ? KEK.length : 0) != 32))
		{
			WCEKSize[0] = 0;
			CEKMACSize[0] = 0;
			result = false;
			return result;
		}

		// Size query: with a WCEK capacity of 16, say, the call writes back 32 and 4 and returns
		// false, so the caller can allocate and call again.
		if (WCEKSize[0] < 32/*.L.*/ || CEKMACSize[0] < 4/*.L.*/)
		{
			WCEKSize[0] = 32/*.L.*/;
			CEKMACSize[0] = 4/*.L.*/;
			result = false;
			return result;
		}

		// The MAC is keyed by KEK with UKM as IV and covers the plaintext CEK, so unwrapping can
		// check it only after decrypting.
		MAC = gost28147IMIT( UKM, KEK, CEK);

		ECEK = EncryptECB( KEK, CEK);

		SBUtils.Move(MAC, 0/*.L.*/, CEK_MAC[0], 0, 4/*.L.*/);

		SBUtils.Move(ECEK, 0/*.L.*/, WCEK[0], 0, 32/*.L.*/);

		WCEKSize[0] = 32/*.L.*/;
		CEKMACSize[0] = 4/*.L.*/;
		result = true;
		return result;
	}

	/**
	 * Reverses KeyWrap28147. CEK[0] must already hold at least 32 bytes, with that capacity given
	 * in CEKSize[0].
	 */
	public static final boolean KeyUnwrap28147( final byte[]/*.P.*/ UKM, final byte[]/*.P.*/ WCEK, final byte[]/*.P.*/ KEK, final byte[]/*.P.*/ CEK_MAC, 
		byte[][]/*.X.*/ CEK, int[]/*.X.*/ CEKSize)
	{
		boolean result;
		byte[] MAC = new byte[0];
		byte[] DCEK = new byte[0];

		if ((((UKM != null) ? UKM.length : 0) != 8) || (((WCEK != null) ? WCEK.length : 0) != 32) || (((CEK_MAC != null) ? CEK_MAC.length : 0) != 4))
		{
			CEKSize[0] = 0;
			result = false;
			return result;
		}

		if (CEKSize[0] < 32/*.L.*/)
		{
			CEKSize[0] = 32/*.L.*/;
			result = false;
			return result;
		}

		// Decryption comes first because the MAC was computed over the plaintext CEK.
		DCEK = DecryptECB( KEK, WCEK);

		MAC = gost28147IMIT( UKM, KEK, DCEK);

		// On a MAC mismatch nothing is copied into CEK[0]; only the size is zeroed.
		if (!SBUtils.CompareMem(MAC, CEK_MAC))
		{
			CEKSize[0] = 0;
			result = false;
		}
		else
		{
			SBUtils.Move(DCEK, 0/*.L.*/, CEK[0], 0, 32/*.L.*/);
			CEKSize[0] = 32/*.L.*/;
			result = true;
		}
		return result;
	}

	/**
	 * Same size contract as KeyWrap28147, but the CEK is MACed and encrypted under a key derived
	 * from KEK and UKM instead of under KEK itself.
	 */
	public static final boolean KeyWrapCryptoPro( final byte[]/*.P.*/ UKM, final byte[]/*.P.*/ CEK, final byte[]/*.P.*/ KEK, byte[][]/*.X.*/ WCEK, 
		int[]/*.X.*/ WCEKSize, byte[][]/*.X.*/ CEK_MAC, int[]/*.X.*/ CEKMACSize)
	{
		boolean result;
		byte[] DKEK = new byte[0];
		byte[] MAC = new byte[0];
		byte[] ECEK = new byte[0];

		if ((((UKM != null) ? UKM.length : 0) != 8) || (((CEK != null) ? CEK.length : 0) != 32) || (((KEK != null) ? KEK.length : 0) != 32))
		{
			WCEKSize[0] = 0; 
			CEKMACSize[0] = 0;
			result = false;
			return result;
		}

		if (WCEKSize[0] < 32/*.L.*/ || CEKMACSize[0] < 4/*.L.*/)
		{
			WCEKSize[0] = 32/*.L.*/;
			CEKMACSize[0] = 4/*.L.*/;
			result = false;
			return result;
		}

		// KeyDiversifyCryptoPro copies into a caller-held buffer and checks its declared capacity,
		// so a 32-byte buffer with size 32 is passed to get past that check.
		DKEK = (byte[])system.fpc_setlength_dynarr_generic(DKEK, new byte[32/*.L.*/], false, true);

		int[] dkekSize = new int[1];
		dkekSize[0] = 32/*.L.*/;

		byte[][] dkekHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dkekHolder, 0);
		dkekHolder[0] = DKEK;
		
		// A diversification failure, such as a KEK that isn't 32 bytes, zeroes both output sizes
		// instead of asking for a bigger buffer.
		if (!KeyDiversifyCryptoPro( UKM, KEK, dkekHolder, dkekSize))
		{
			DKEK = dkekHolder[0];

			WCEKSize[0] = 0; 
			CEKMACSize [0] = 0;
			result = false;
			return result;
		}
		
		DKEK = dkekHolder[0];

		MAC = gost28147IMIT( UKM, DKEK, CEK);
		ECEK = EncryptECB( DKEK, CEK);

		SBUtils.Move(MAC, 0/*.L.*/, CEK_MAC[0], 0, 4/*.L.*/);
		SBUtils.Move(ECEK, 0/*.L.*/, WCEK[0], 0, 32/*.L.*/);

		WCEKSize[0] = 32/*.L.*/;
		CEKMACSize[0] = 4/*.L.*/;
		result = true;
		return result;
	}

	/**
	 * Mirror of KeyWrapCryptoPro. A KEK of the wrong length is caught by KeyDiversifyCryptoPro,
	 * which makes this return false with CEKSize zero.
	 */
	public static final boolean KeyUnwrapCryptoPro( final byte[]/*.P.*/ UKM, final byte[]/*.P.*/ WCEK, final byte[]/*.P.*/ KEK, final byte[]/*.P.*/ CEK_MAC, 
		byte[][]/*.X.*/ CEK, int[]/*.X.*/ CEKSize)
	{
		boolean result;
		byte[] DKEK = new byte[0];
		byte[] MAC = new byte[0];
		byte[] DCEK = new byte[0];

		if ((((UKM != null) ? UKM.length : 0) != 8) || (((WCEK != null) ? WCEK.length : 0) != 32) || (((CEK_MAC != null) ? CEK_MAC.length : 0) != 4))
		{
			CEKSize[0] = 0;
			result = false;
			return result;
		}

		if (CEKSize[0] < 32/*.L.*/)
		{
			CEKSize[0] = 32/*.L.*/;
			result = false;
			return result;
		}

		DKEK = (byte[])system.fpc_setlength_dynarr_generic(DKEK, new byte[32/*.L.*/], false, true);

		int[] dkekSize = new int[1];
		dkekSize[0] = 32/*.L.*/;

		byte[][] dkekHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dkekHolder, 0);
		dkekHolder[0] = DKEK;
		
		if (!KeyDiversifyCryptoPro( UKM, KEK, dkekHolder, dkekSize))
		{
			DKEK = dkekHolder[0];

			CEKSize[0] = 0;
			result = false;
			return result;
		}
		
		DKEK = dkekHolder[0];

		DCEK = DecryptECB( DKEK, WCEK);

		MAC = gost28147IMIT( UKM, DKEK, DCEK);

		if (!SBUtils.CompareMem(MAC, CEK_MAC))
		{
			CEKSize[0] = 0;
			result = false;
		}
		else
		{
			SBUtils.Move(DCEK, 0/*.L.*/, CEK[0], 0, 32/*.L.*/);
			CEKSize[0] = 32/*.L.*/;
			result = true;
		}
		return result;
	}

	/**
	 * Computes the MAC of D under key K with IV as its start value. The key and IV are set and
	 * Reset runs before any data is fed in. The returned bytes are whatever MAC_Finalize places in
	 * the holder.
	 */
	public static final byte[] gost28147IMIT( final byte[]/*.P.*/ IV, final byte[]/*.P.*/ K, final byte[]/*.P.*/ D)
	{
		byte[] result = new byte[0];

		result = SBUtils.EmptyArray();

		TElGOST GOST = new TElGOST();
		try
		{

			GOST.SBGOST2814789$$34SetKey$public( K);

			GOST.SBGOST2814789$$38SetIV$public( IV);

			GOST.Reset();

			GOST.MAC_Block( D, 0/*.L.*/, ((D != null) ? D.length : 0));

			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[4/*.L.*/], false, true);

			byte[][] macHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(macHolder, 0);
			
			GOST.MAC_Finalize( 32/*.L.*/, macHolder);
			
			result = macHolder[0];

		}
		finally
		{
			// FreeAndNil takes an Object holder so it can clear the reference; every helper in
			// this class ends with the same pattern.
			Object[] gostHolder = new Object[1];
			gostHolder[0] = GOST;
			SBUtils.FreeAndNil(gostHolder);
			GOST = (TElGOST)gostHolder[0];
		}
		return result;
	}

	/**
	 * Derives DKEK from KEK in eight rounds, one per UKM byte. Each round builds an 8-byte IV from
	 * key-word sums and replaces the working key K with K encrypted in CFB mode under itself. The
	 * rounds run on K, taken from SBUtils.CloneArray.
	 */
	public static final boolean KeyDiversifyCryptoPro( final byte[]/*.P.*/ UKM, final byte[]/*.P.*/ KEK, byte[][]/*.X.*/ DKEK, 
		int[]/*.X.*/ DKEKSize)
	{
		boolean result;
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] E = new byte[0];
		byte[] K = new byte[0];

		if ((((UKM != null) ? UKM.length : 0) != 8) || (((KEK != null) ? KEK.length : 0) != 32))
		{
			DKEKSize[0] = 0;
			result = false;
			return result;
		}

		if (DKEKSize[0] < 32/*.L.*/)
		{
			DKEKSize[0] = 32/*.L.*/;
			result = false;
			return result;
		}

		K = SBUtils.CloneArray(KEK);

		Key = (byte[])system.fpc_setlength_dynarr_generic(Key, new byte[32/*.L.*/], false, true);

		IV = (byte[])system.fpc_setlength_dynarr_generic(IV, new byte[8/*.L.*/], false, true);

		// Round i reads only UKM[i], and bit j of that byte places key word j. For example, UKM[i]
		// = 0x01 puts word 0 in S1 and words 1 to 7 in S2.
		for (int i = 0/*.L.*/; i <= 7/*.L.*/; i++)
		{
			// S1 sums the little-endian key words whose UKM bit is set, S2 the others
			int S1 = 0;
			// Java int addition wraps modulo 2^32, so each sum stays a 32-bit word however large
			// the key words are.
			int S2 = 0;
			for (int j = 0/*.L.*/; j <= 7/*.L.*/; j++)
				if ((1 << j & (UKM[i] & 0xFF)) == 0)
					S2 += (K[4 * j] & 0xFF) | ((K[4 * j + 1] & 0xFF) << 8) | ((K[4 * j + 2] & 0xFF) << 16) | ((K[4 * j + 3] & 0xFF) << 24);
				else
					S1 += (K[4 * j] & 0xFF) | ((K[4 * j + 1] & 0xFF) << 8) | ((K[4 * j + 2] & 0xFF) << 16) | ((K[4 * j + 3] & 0xFF) << 24);
			// S1 and S2 are stored little-endian: IV bytes 0 to 3 come from S1 and bytes 4 to 7
			// from S2.
			IV[0] = (byte)(S1 & 0xFF);
			IV[1] = (byte)((S1 >>> 8) & 0xFF);
			IV[2] = (byte)((S1 >>> 16) & 0xFF);
			IV[3] = (byte)((S1 >>> 24) & 0xFF);
			IV[4] = (byte)(S2 & 0xFF);
			IV[5] = (byte)((S2 >>> 8) & 0xFF);
			IV[6] = (byte)((S2 >>> 16) & 0xFF);
			IV[7] = (byte)((S2 >>> 24) & 0xFF);
			// Each round uses the previous round's key as both key and data, so the rounds can't
			// be reordered or run in parallel.
			E = EncryptCFB( IV, K, K);
			SBUtils.Move(E, 0/*.L.*/, K, 0, 32/*.L.*/);
		}

		SBUtils.Move(K, 0/*.L.*/, DKEK[0], 0, 32/*.L.*/);
		DKEKSize[0] = 32/*.L.*/;
		result = true;
		return result;
	}

	/**
	 * Returns an empty array when D's length isn't a multiple of 8: 33 bytes gives 33 & 7 = 1 and
	 * fails, while 32 bytes passes as four blocks. A null D counts as length 0 and passes.
	 */
	static final byte[] EncryptECB( final byte[]/*.P.*/ K, final byte[]/*.P.*/ D)
	{
		byte[] result = new byte[0];

		result = SBUtils.EmptyArray();
		if (((((D != null) ? D.length : 0) & 7/*.L.*/) != 0))
		{
			return result;
		}

		TElGOST GOST = new TElGOST();
		try
		{
			GOST.SBGOST2814789$$34SetKey$public( K);
			GOST.TElGOST$Mode$public$setter$42(GOSTMode_ECB);
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((D != null) ? D.length : 0)], false, true);

			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			outHolder[0] = result;
			
			// The output buffer travels in a holder so EncryptBuf can replace it, which is why the
			// result is read back from the holder.
			GOST.EncryptBuf( D, outHolder);
					
			result = outHolder[0];

		}
		finally
		{
			Object[] gostHolder = new Object[1];
			gostHolder[0] = GOST;
			SBUtils.FreeAndNil(gostHolder);
			GOST = (TElGOST)gostHolder[0];
		}
		return result;
	}

	/**
	 * Same length check and flow as EncryptECB, with DecryptBuf in place of EncryptBuf.
	 */
	static final byte[] DecryptECB( final byte[]/*.P.*/ K, final byte[]/*.P.*/ E)
	{
		byte[] result = new byte[0];

		result = SBUtils.EmptyArray();
		if (((((E != null) ? E.length : 0) & 7/*.L.*/) != 0))
		{
			return result;
		}

		TElGOST GOST = new TElGOST();
		try
		{
			GOST.SBGOST2814789$$34SetKey$public( K);
			GOST.TElGOST$Mode$public$setter$42(GOSTMode_ECB);
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((E != null) ? E.length : 0)], false, true);

			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			outHolder[0] = result;
			
			GOST.DecryptBuf( E, outHolder);
					
			result = outHolder[0];

		}
		finally
		{
			Object[] gostHolder = new Object[1];
			gostHolder[0] = GOST;
			SBUtils.FreeAndNil(gostHolder);
			GOST = (TElGOST)gostHolder[0];
		}
		return result;
	}

	/**
	 * No length check here; the output is sized to D, whatever its length.
	 */
	static final byte[] EncryptCFB( final byte[]/*.P.*/ IV, final byte[]/*.P.*/ K, final byte[]/*.P.*/ D)
	{
		byte[] result = new byte[0];

		result = SBUtils.EmptyArray();
		TElGOST GOST = new TElGOST();
		try
		{
			GOST.SBGOST2814789$$34SetKey$public( K);

			GOST.SBGOST2814789$$38SetIV$public( IV);

			GOST.TElGOST$Mode$public$setter$42(GOSTMode_CFB);

			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((D != null) ? D.length : 0)], false, true);

			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			outHolder[0] = result;
			
			GOST.EncryptBuf( D, outHolder);
					
			result = outHolder[0];

		}
		finally
		{
			Object[] gostHolder = new Object[1];
			gostHolder[0] = GOST;
			SBUtils.FreeAndNil(gostHolder);
			GOST = (TElGOST)gostHolder[0];
		}
		return result;
	}

	/**
	 * Inverse of EncryptCFB when given the same IV and key.
	 */
	static final byte[] DecryptCFB( final byte[]/*.P.*/ IV, final byte[]/*.P.*/ K, final byte[]/*.P.*/ E)
	{
		byte[] result = new byte[0];

		result = SBUtils.EmptyArray();
		TElGOST GOST = new TElGOST();
		try
		{
			GOST.SBGOST2814789$$34SetKey$public( K);

			GOST.SBGOST2814789$$38SetIV$public( IV);

			GOST.TElGOST$Mode$public$setter$42(GOSTMode_CFB);

			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((E != null) ? E.length : 0)], false, true);

			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			outHolder[0] = result;
			
			GOST.DecryptBuf( E, outHolder);
			
			result = outHolder[0];
		}
		finally
		{
			Object[] gostHolder = new Object[1];
			gostHolder[0] = GOST;
			SBUtils.FreeAndNil(gostHolder);
			GOST = (TElGOST)gostHolder[0];
		}
		
		return result;
	}
}
