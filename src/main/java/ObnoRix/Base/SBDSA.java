/*
 * DSA keys are generated, signatures made and checked, and keys validated and converted to and
 * from DER, all using the multi-precision TLInt type from SBMath. PointerToLInt turns byte arrays
 * into TLInt values and LIntToPointer turns them back. Outputs travel through one-element arrays,
 * and each size array carries the caller's buffer capacity in and the needed or written length
 * out, so a false result with raised sizes asks for bigger buffers. Key generation repeats
 * GenerateDSAQ until Q is prime and GenerateDSAP until P is large enough and prime, then derives
 * G, a random X and Y = G^X mod P. DecodePrivateKey tries a plain six-integer sequence first and
 * falls back to a structure with an algorithm identifier; EncodePrivateKey writes the six-integer
 * form.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds only static members. TLInt temporaries are made with SBMath.LCreate and released with
 * SBMath.LDestroy, mostly inside finally blocks so that an exception does not skip the release.
 */
public final class SBDSA
{
	/**
	 * Builds one 160-bit candidate for Q from hashed random data; the caller tests it for
	 * primality and calls again on failure. Seed[0] must hold at least 25 bytes, because its byte
	 * 24 is read before the new seed is copied back over it, so each call's second hash depends on
	 * the previous call's seed. Q[0] receives the candidate through PointerToLInt.
	 */
	static final void GenerateDSAQ(TLInt[] Q, byte[][] Seed) 
	{
		// M1601 and M1602 hold the two 160-bit digests whose XOR gives the candidate's bits.
		TMessageDigest160 M1601; TMessageDigest160 M1602;
		byte[] FSeed = new byte[0]; 
		byte[] U = new byte[0]; 
		byte[] TmpBuf1 = new byte[0]; 
		byte[] TmpBuf2 = new byte[0]; 
		int i;
		M1601 = new TMessageDigest160();
		M1602 = new TMessageDigest160();
		// FSeed is sized to 25 bytes and U to 20 bytes, which is the length of one SHA-1 digest
		// and of the resulting Q.
		FSeed = (byte[])system.fpc_setlength_dynarr_generic(FSeed, new byte[25], false, true);
		U = (byte[])system.fpc_setlength_dynarr_generic(U, new byte[20], false, true);
		// The generator is reseeded from the time on every call, before any random byte is drawn.
		SBRandom.SBRndSeedTime();
		i = 0;
		// Masking -1 to 16 bits gives 65535, so the first increment inside the loop wraps to 0.
		// The loop then writes bytes 0 through 24 and stops once i reaches 24.
		i = i - 1 & 0xffff;
		do
		{
			i = i + 1 & 0xffff;
			FSeed[i] = (byte)(SBRandom.SBRndGenerate(256) & 0xff);
		} while(i < 24); 
		// The first digest covers the 25 random bytes as drawn, so the two digests differ only
		// through the one byte changed next.
		SBSHA.HashSHA1(FSeed, 25).fpcDeepCopy(M1601);
		// Only the last seed byte changes for the second digest. It becomes the caller's previous
		// byte 24 plus one, wrapping mod 256, so 0x41 becomes 0x42 and 0xFF becomes 0x00.
		FSeed[24] = (byte)((Seed[0][24] & 0xff) + 1 & 0xff);
		SBSHA.HashSHA1(FSeed, 25).fpcDeepCopy(M1602);
		// Both digests are flattened to 20-byte arrays so they can be combined byte by byte.
		TmpBuf1 = SBUtils.DigestToByteArray160(M1601);
		TmpBuf2 = SBUtils.DigestToByteArray160(M1602);
		i = 0;
		i = i - 1 & 0xffff;
		do
		{
			i = i + 1 & 0xffff;
			// The same counting trick as above makes i run from 0 to 19, covering every byte of
			// both digests.
			U[i] = (byte)((((TmpBuf1[i] & 0xff) ^ ((TmpBuf2[i] & 0xff))) & 0xff));
		} while(i < 19); 
		// force the top bit and make the candidate odd
		U[0] = (byte)(U[0] & 0xff | 0x80);
		U[19] = (byte)((U[19] & 0xff | 0x01) & 0xff);
		{TLInt[] userTmpVar_0 = {Q[0]}; SBUtils.PointerToLInt(userTmpVar_0, U, 20); Q[0] = userTmpVar_0[0];};
		// The modified seed, including the changed byte 24, is handed back so the next call reads
		// it at the step that builds the second digest.
		SBUtils.Move(FSeed, 0, Seed[0], 0, 25);
	}

	/**
	 * Builds a candidate P = Q*B + One and returns the multiplier B through B[0]; the caller later
	 * uses B as the exponent for G. B[0] and P[0] must be TLInt objects the caller has already
	 * created. Tmp and One are local and are destroyed before return.
	 */
	static final void GenerateDSAP(TLInt[] P, final TLInt Q, TLInt[] B, int Bits) 
	{
		TLInt Tmp; TLInt One;
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); One = userTmpVar_0[0];};
		// B gets (Bits - 160) / 8 random bytes so that Q*B lands near Bits bits. For Bits = 1024
		// that is 108 bytes, or 864 bits, plus the 160 bits of Q.
		SBRandom.SBRndGenerateLInt(B[0], (Bits - 160) / 8);
		// Clearing bit 0 makes B even, so Q*B is even whatever Q is.
		B[0].Digits[0] &= ~0x1;
		{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMult(Q, B[0], userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {P[0]}; SBMath.LAdd(Tmp, One, userTmpVar_0); P[0] = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LDestroy(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {One}; SBMath.LDestroy(userTmpVar_0); One = userTmpVar_0[0];};
	}

	/**
	 * Reads a DER SEQUENCE of exactly six primitive INTEGERs: version 0, P, Q, G, Y, X. Structural
	 * errors raise EObnoRixError and are passed on by the catch, which lets DecodePrivateKey fall
	 * back to the other format. If any output buffer is too small, the method returns false but
	 * still writes out every size so the caller can resize and call again. Values are copied only
	 * when all five fit.
	 */
	static final boolean DecodePrivateKeyClassic(byte[] Buffer, byte[][] P, int[] PSize, 
		byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize) 
	{
		boolean result = false;
		int i;
		int pi; int qi; int gi; int yi; int xi;
		byte[] TV = new byte[0]; 
		TElASN1ConstrainedTag EncodedKey, CTag;
		try
		{
			EncodedKey = new TElASN1ConstrainedTag();
			// LoadFromBuffer reports failure as false rather than by throwing, so the failure is
			// turned into an exception to join the same error path.
			if(!EncodedKey.LoadFromBuffer(Buffer))
				throw new EObnoRixError("");
			// The root must have at least one child, with tag id 0x30 (SEQUENCE), and that child
			// must be constrained, or the cast below would be invalid.
			if(EncodedKey.SBASN1Tree$$157GetCount$public() < 1 || (EncodedKey.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x30 || !EncodedKey.GetField(0).SBASN1Tree$$32GetConstrained$public())
				throw new EObnoRixError("");
				CTag = (TElASN1ConstrainedTag)(EncodedKey.GetField(0));
				// Any element count other than six, such as a key with extra fields, is rejected.
				if(CTag.SBASN1Tree$$157GetCount$public() != 6)
					throw new EObnoRixError("");
				// i starts at -1 so the pre-increment loop checks elements 0 through 5. Each must
				// be tag 2 (INTEGER) and primitive.
				i = 0;
				i = i - 1;
				do
				{
					i = i + 1;
					if((CTag.GetField(i).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2 || CTag.GetField(i).SBASN1Tree$$32GetConstrained$public())
						throw new EObnoRixError("");
				} while(i < 5); 
				// The first INTEGER is the version and must be a single byte equal to zero.
				TV = ((TElASN1SimpleTag)(CTag.GetField(0))).SBASN1Tree$$101GetContent$public();
				if((TV != null ? TV.length : 0) != 1 || (TV[0] & 0xff) != 0)
					throw new EObnoRixError("");
				// One is subtracted from each content length before it is compared with the
				// capacity, allowing for the single leading zero byte removed below. For example,
				// a 129-byte P content passes against a PSize of 128.
				if((((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public().length : 0) - 1 > PSize[0]
						|| (((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public().length : 0) - 1 > QSize[0]
						|| (((TElASN1SimpleTag)(CTag.GetField(3))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(3))).SBASN1Tree$$101GetContent$public().length : 0) - 1 > GSize[0]
						|| (((TElASN1SimpleTag)(CTag.GetField(4))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(4))).SBASN1Tree$$101GetContent$public().length : 0) - 1 > YSize[0]
						|| (((TElASN1SimpleTag)(CTag.GetField(5))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(5))).SBASN1Tree$$101GetContent$public().length : 0) - 1 > XSize[0])
					result = false;
				else 
					result = true;
				// The raw content lengths are reported here whether or not the check passed. The
				// decrements below then remove the leading zero byte where there is one.
				PSize[0] = (((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public().length : 0);
				QSize[0] = (((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public().length : 0);
				GSize[0] = (((TElASN1SimpleTag)(CTag.GetField(3))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(3))).SBASN1Tree$$101GetContent$public().length : 0);
				YSize[0] = (((TElASN1SimpleTag)(CTag.GetField(4))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(4))).SBASN1Tree$$101GetContent$public().length : 0);
				XSize[0] = (((TElASN1SimpleTag)(CTag.GetField(5))).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag)(CTag.GetField(5))).SBASN1Tree$$101GetContent$public().length : 0);
				// skip a leading zero byte of each integer
				pi = 1; qi = 1; gi = 1; yi = 1; xi = 1;
				// A zero first byte is the DER sign byte placed ahead of a high bit. In that case
				// the offset becomes 1 and the size shrinks by one; otherwise the copy starts at
				// 0. Reading index 0 needs non-empty content: an empty INTEGER raises an index
				// error, which leaves through the catch.
				if((((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public()[0] & 0xff) != 0)
					pi = 0;
				else 
					PSize[0]--;
				if((((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public()[0] & 0xff) != 0)
					qi = 0;
				else 
					QSize[0]--;
				if((((TElASN1SimpleTag)(CTag.GetField(3))).SBASN1Tree$$101GetContent$public()[0] & 0xff) != 0)
					gi = 0;
				else 
					GSize[0]--;
				if((((TElASN1SimpleTag)(CTag.GetField(4))).SBASN1Tree$$101GetContent$public()[0] & 0xff) != 0)
					yi = 0;
				else 
					YSize[0]--;
				if((((TElASN1SimpleTag)(CTag.GetField(5))).SBASN1Tree$$101GetContent$public()[0] & 0xff) != 0)
					xi = 0;
				else 
					XSize[0]--;
				// The copies go into the caller's existing arrays, which must be at least as long
				// as the sizes computed above.
				if(result)
				{
					SBUtils.Move(((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public(), pi, P[0], 0, PSize[0]);
					SBUtils.Move(((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public(), qi, Q[0], 0, QSize[0]);
					SBUtils.Move(((TElASN1SimpleTag)(CTag.GetField(3))).SBASN1Tree$$101GetContent$public(), gi, G[0], 0, GSize[0]);
					SBUtils.Move(((TElASN1SimpleTag)(CTag.GetField(4))).SBASN1Tree$$101GetContent$public(), yi, Y[0], 0, YSize[0]);
					SBUtils.Move(((TElASN1SimpleTag)(CTag.GetField(5))).SBASN1Tree$$101GetContent$public(), xi, X[0], 0, XSize[0]);
				}
		}
		catch(Throwable e)
		{
			// The error is rethrown as it is, without wrapping, so DecodePrivateKey's catch
			// receives the original exception.
			throw rethrowUnchecked(e);
		}
		return result;
	}

	/**
	 * Reads SEQUENCE { INTEGER, SEQUENCE { OID, SEQUENCE { P, Q, G } }, OCTET STRING }, where the
	 * OCTET STRING holds a DER INTEGER with X. Y is not present in the data, so it is derived as
	 * G^X mod P. Size reporting and the all-or-nothing copy work as in the classic decoder, and
	 * structural errors likewise leave as exceptions.
	 */
	static final boolean DecodePrivateKeyJKS(byte[] Buffer, byte[][] P, int[] PSize, 
		byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize) 
	{
		boolean result = false;
		TElASN1ConstrainedTag EncodedKey, CTag, CSubTag, XTag;
		byte[] KP = new byte[0]; 
		byte[] KG = new byte[0]; 
		byte[] KQ = new byte[0]; 
		byte[] KX = new byte[0]; 
		byte[] KY = new byte[0]; 
		try
		{
			EncodedKey = new TElASN1ConstrainedTag();
			if(!EncodedKey.LoadFromBuffer(Buffer))
				throw new EObnoRixError("");
			if(EncodedKey.SBASN1Tree$$157GetCount$public() < 1 || (EncodedKey.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x30 || !EncodedKey.GetField(0).SBASN1Tree$$32GetConstrained$public())
				throw new EObnoRixError("");
			CTag = (TElASN1ConstrainedTag)(EncodedKey.GetField(0));
			// CheckType takes the expected tag id and whether the element must be constrained. Tag
			// 2 is INTEGER, 0x30 is SEQUENCE and 4 is OCTET STRING.
			if(CTag.SBASN1Tree$$157GetCount$public() != 3 || !CTag.GetField(0).CheckType((byte)2, false) || !CTag.GetField(1).CheckType((byte)0x30, true) || !CTag.GetField(2).CheckType((byte)4, false))
				throw new EObnoRixError("");
			CSubTag = (TElASN1ConstrainedTag)(CTag.GetField(1));
			// The algorithm identifier must hold exactly an OID (tag 6) followed by a constrained
			// parameter SEQUENCE.
			if(CSubTag.SBASN1Tree$$157GetCount$public() != 2 || !CSubTag.GetField(0).CheckType((byte)6, false) || !CSubTag.GetField(1).CheckType((byte)0x30, true))
				throw new EObnoRixError("");
			// The OID content must match SB_OID_DSA byte for byte, so keys of other algorithms
			// stop here.
			if(!SBUtils.CompareContent(((TElASN1SimpleTag)(CSubTag.GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_DSA)))
				throw new EObnoRixError("");
			CSubTag = (TElASN1ConstrainedTag)(CSubTag.GetField(1));
			// The parameter SEQUENCE must hold exactly three primitive INTEGERs, read in the order
			// P, Q, G.
			if(CSubTag.SBASN1Tree$$157GetCount$public() != 3 || 
				!CSubTag.GetField(0).CheckType((byte)2, false) ||
				!CSubTag.GetField(1).CheckType((byte)2, false) ||
				!CSubTag.GetField(2).CheckType((byte)2, false))
				throw new EObnoRixError("");
			KP = ((TElASN1SimpleTag)(CSubTag.GetField(0))).SBASN1Tree$$101GetContent$public();
			KQ = ((TElASN1SimpleTag)(CSubTag.GetField(1))).SBASN1Tree$$101GetContent$public();
			KG = ((TElASN1SimpleTag)(CSubTag.GetField(2))).SBASN1Tree$$101GetContent$public();
			// KX starts as the raw OCTET STRING content and is replaced below by the INTEGER
			// parsed from it.
			KX = ((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public();
			// The OCTET STRING content is parsed as a DER tree of its own, which must contain
			// exactly one primitive INTEGER.
			XTag = new TElASN1ConstrainedTag();
			try
			{
				if(!XTag.LoadFromBuffer(KX, 0, (KX != null ? KX.length : 0)))
					throw new EObnoRixError("");
				if(XTag.SBASN1Tree$$157GetCount$public() != 1 || !XTag.GetField(0).CheckType((byte)2, false))
					throw new EObnoRixError("");
				KX = ((TElASN1SimpleTag)(XTag.GetField(0))).SBASN1Tree$$101GetContent$public();
			}
			finally
			{
				// XTag is released in finally, so it is also freed when parsing of the inner
				// INTEGER fails.
				Object[] tempVar_0 = new Object[]{XTag}; SBUtils.FreeAndNil(tempVar_0); XTag = (TElASN1ConstrainedTag)tempVar_0[0];
			}
			// The capacity for Y is checked against P's length, because Y is computed mod P and is
			// not known until later.
			if((KP != null ? KP.length : 0) > PSize[0] || (KQ != null ? KQ.length : 0) > QSize[0] || (KG != null ? KG.length : 0) > GSize[0] || (KP != null ? KP.length : 0) > YSize[0] || (KX != null ? KX.length : 0) > XSize[0])
				result = false;
			else 
				result = true;
			PSize[0] = (KP != null ? KP.length : 0);
			QSize[0] = (KQ != null ? KQ.length : 0);
			GSize[0] = (KG != null ? KG.length : 0);
			// YSize is provisional here; it is replaced by the real length of the computed Y.
			YSize[0] = (KP != null ? KP.length : 0);
			XSize[0] = (KX != null ? KX.length : 0);
			if(result)
			{
				TLInt LG; TLInt LX; TLInt LP; TLInt LY;
				{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LY = userTmpVar_0[0];};
				// The try/finally frees LG, LX, LP and LY even when the conversion or the
				// exponentiation throws.
				try
				{
					// the public value is not stored, compute Y = G^X mod P
					{TLInt[] userTmpVar_0 = {LG}; SBUtils.PointerToLInt(userTmpVar_0, KG, 0, GSize[0]); LG = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LX}; SBUtils.PointerToLInt(userTmpVar_0, KX, 0, XSize[0]); LX = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LP}; SBUtils.PointerToLInt(userTmpVar_0, KP, 0, PSize[0]); LP = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LY}; SBMath.LMModPower(LG, LX, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LY = userTmpVar_0[0];};
					// Digits are 32 bits wide, so shifting LY.Length left by 2 gives an upper
					// bound in bytes; 32 digits give a 128-byte buffer.
					YSize[0] = (LY.Length << 2);
					// KY is sized to that bound. LIntToPointer then writes Y into it and returns
					// the written length through YSize.
					KY = (byte[])system.fpc_setlength_dynarr_generic(KY, new byte[YSize[0]], false, true);
					{byte[][] userTmpVar_0 = {KY}; int[] userTmpVar_1 = {YSize[0]}; SBUtils.LIntToPointer(LY, userTmpVar_0, 0, userTmpVar_1); KY = userTmpVar_0[0]; YSize[0] = userTmpVar_1[0];};
					// The second resize trims the spare bytes, so the leading-zero test and the
					// copy below see only Y's bytes.
					KY = (byte[])system.fpc_setlength_dynarr_generic(KY, new byte[YSize[0]], false, true);
				}
				finally
				{
					{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LY}; SBMath.LDestroy(userTmpVar_0); LY = userTmpVar_0[0];};
				}
				// The leading-zero handling matches the classic decoder: a zero first byte is
				// skipped and its size reduced by one. This now applies to the computed Y as well.
				int pi = 1; int qi = 1; int gi = 1; int yi = 1; int xi = 1;
				if((KP[0] & 0xff) != 0)
					pi = 0;
				else 
					PSize[0]--;
				if((KQ[0] & 0xff) != 0)
					qi = 0;
				else 
					QSize[0]--;
				if((KG[0] & 0xff) != 0)
					gi = 0;
				else 
					GSize[0]--;
				if((KY[0] & 0xff) != 0)
					yi = 0;
				else 
					YSize[0]--;
				if((KX[0] & 0xff) != 0)
					xi = 0;
				else 
					XSize[0]--;
				// Copies happen only when the capacity check above passed; the caller's arrays
				// must be at least as long as the adjusted sizes.
				SBUtils.Move(KP, pi, P[0], 0, PSize[0]);
				SBUtils.Move(KQ, qi, Q[0], 0, QSize[0]);
				SBUtils.Move(KG, gi, G[0], 0, GSize[0]);
				SBUtils.Move(KY, yi, Y[0], 0, YSize[0]);
				SBUtils.Move(KX, xi, X[0], 0, XSize[0]);
			}
		}
		catch(Throwable e)
		{
			throw rethrowUnchecked(e);
		}
		return result;
	}

	/**
	 * Verifies the signature (R, S) over Hash using domain values P, Q, G and public value Y. It
	 * rejects out-of-range values, reduces the hash to Q's byte length, then computes W = S^-1, U1
	 * = M*W mod Q, U2 = R*W mod Q and V = ((G^U1 * Y^U2) mod P) mod Q. It returns true only when V
	 * equals R.
	 */
	public static final boolean ValidateSignature(byte[] Hash, byte[] P, byte[] Q, byte[] G, 
		byte[] Y, byte[] R, byte[] S) 
	{
		boolean result = false;
		TLInt LM; TLInt LP; TLInt LQ; TLInt LG; TLInt LY; TLInt LR; TLInt LS; TLInt LTmp; TLInt LW;
		int BCount;
		int i;
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LM = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LY = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LR = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LS = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LTmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LW = userTmpVar_0[0];};
		// The finally block releases all nine temporaries even if a conversion or an arithmetic
		// step throws.
		try
		{
			{TLInt[] userTmpVar_0 = {LM}; SBUtils.PointerToLInt(userTmpVar_0, Hash, (Hash != null ? Hash.length : 0)); LM = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LP}; SBUtils.PointerToLInt(userTmpVar_0, P, (P != null ? P.length : 0)); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBUtils.PointerToLInt(userTmpVar_0, Q, (Q != null ? Q.length : 0)); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBUtils.PointerToLInt(userTmpVar_0, G, (G != null ? G.length : 0)); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LY}; SBUtils.PointerToLInt(userTmpVar_0, Y, (Y != null ? Y.length : 0)); LY = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LR}; SBUtils.PointerToLInt(userTmpVar_0, R, (R != null ? R.length : 0)); LR = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LS}; SBUtils.PointerToLInt(userTmpVar_0, S, (S != null ? S.length : 0)); LS = userTmpVar_0[0];};
			// truncate the hash to the byte length of Q
			BCount = (SBMath.LBitCount(LQ) + 7 >>> 3);
			// The byte counts come from bit lengths, not buffer lengths, so leading zero bytes of
			// Hash are not counted. With a 160-bit Q (20 bytes) and a full 32-byte hash, i is 12
			// and the hash is shifted right by 96 bits, keeping its 20 most significant bytes.
			i = ((SBMath.LBitCount(LM) + 7 >>> 3) - BCount);
			if(i > 0)
			{
				{TLInt[] userTmpVar_0 = {LTmp}; SBMath.LShrNum(LM, userTmpVar_0, i << 3); LTmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LM}; SBMath.LCopy(userTmpVar_0, LTmp); LM = userTmpVar_0[0];};
			}
			// Q, G and Y must not exceed P, and both R and S must be strictly below Q. Failing any
			// of these returns false without doing the exponentiations.
			if(SBMath.LGreater(LQ, LP) || SBMath.LGreater(LG, LP) || SBMath.LGreater(LY, LP) || !SBMath.LGreater(LQ, LS) || !SBMath.LGreater(LQ, LR))
			{
				result = false;
			}
			else 
			{
				{TLInt[] userTmpVar_0 = {LTmp}; TLInt[] userTmpVar_1 = {LW}; SBMath.LGCD(LS, LQ, userTmpVar_0, userTmpVar_1); LTmp = userTmpVar_0[0]; LW = userTmpVar_1[0];};
				{TLInt[] userTmpVar_0 = {LTmp}; SBMath.LMult(LM, LW, userTmpVar_0); LTmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LS}; SBMath.LMod(LTmp, LQ, userTmpVar_0); LS = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LTmp}; SBMath.LMult(LR, LW, userTmpVar_0); LTmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LM}; SBMath.LMod(LTmp, LQ, userTmpVar_0); LM = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LTmp}; SBMath.LMModPower(LG, LS, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LTmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LG}; SBMath.LMModPower(LY, LM, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LG = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LS}; SBMath.LMult(LG, LTmp, userTmpVar_0); LS = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LTmp}; SBMath.LMod(LS, LP, userTmpVar_0); LTmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LS}; SBMath.LMod(LTmp, LQ, userTmpVar_0); LS = userTmpVar_0[0];};
				// LS now holds V. LGCD supplied W, the inverse of S mod Q, in LW. LS and LM were
				// reused for U1 and U2, and LG was reused for Y^U2 only after its last use in
				// G^U1, so that order of steps must be kept.
				result = SBMath.LEqual(LS, LR);
			}
		}
		finally
		{
			{TLInt[] userTmpVar_0 = {LM}; SBMath.LDestroy(userTmpVar_0); LM = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LY}; SBMath.LDestroy(userTmpVar_0); LY = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LR}; SBMath.LDestroy(userTmpVar_0); LR = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LS}; SBMath.LDestroy(userTmpVar_0); LS = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LTmp}; SBMath.LDestroy(userTmpVar_0); LTmp = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LW}; SBMath.LDestroy(userTmpVar_0); LW = userTmpVar_0[0];};
		}
		return result;
	}

	/**
	 * Generates a key with a Bits-bit P and a 160-bit Q and writes P, Q, G, Y and X into the
	 * caller's arrays. If any capacity is short, it sets the needed sizes (Bits/8 bytes for P, G,
	 * Y and X, and 20 for Q) and returns false without generating anything.
	 */
	public static final boolean Generate(int Bits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, 
		byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize) 
	{
		boolean result;
		int i;
		TRC4RandomContext RandCtx;
		TLInt LQ; TLInt LP; TLInt LG; TLInt LX; TLInt LY; TLInt H; TLInt Tmp; TLInt Cmp;
		byte[] Seed = new byte[0]; 
		RandCtx = new TRC4RandomContext();
		Seed = (byte[])system.fpc_setlength_dynarr_generic(Seed, new byte[25], false, true);
		// For example, Bits = 1024 needs 128 bytes for each of P, G, Y and X, and 20 bytes for Q.
		if(PSize[0] < (Bits >>> 3) || YSize[0] < (Bits >>> 3) || GSize[0] < (Bits >>> 3) || XSize[0] < (Bits >>> 3) || QSize[0] < 20)
		{
			PSize[0] = (Bits >>> 3); YSize[0] = PSize[0]; GSize[0] = PSize[0]; XSize[0] = PSize[0]; QSize[0] = 20;
			result = false;
			return result;
		}
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LY = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); H = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Cmp = userTmpVar_0[0];};
		// Cmp becomes Tmp shifted left by Bits - 1 bits. A P candidate is kept only when it is
		// greater than Cmp.
		SBMath.LShlNum(Tmp, Cmp, Bits - 1);
		// Seed carries over between calls, so each new Q candidate depends on the previous seed as
		// well as on fresh random bytes.
		do
		{
			{TLInt[] userTmpVar_0 = {LQ}; byte[][] userTmpVar_1 = new byte[1][]; system.fpc_initialize_array_dynarr(userTmpVar_1, 0); userTmpVar_1[0] = Seed; GenerateDSAQ(userTmpVar_0, userTmpVar_1); LQ = userTmpVar_0[0]; Seed = userTmpVar_1[0];};
		} while(!SBMath.LIsPrime(LQ, new TSBMathProgressFunc(), null, false)); 
		SBMath.LRC4Init(RandCtx);
		// A P candidate that is not above Cmp is drawn again at once; only candidates above Cmp
		// pay for a primality test.
		do
		{
			{TLInt[] userTmpVar_0 = {LP}; TLInt[] userTmpVar_1 = {Tmp}; GenerateDSAP(userTmpVar_0, LQ, userTmpVar_1, Bits); LP = userTmpVar_0[0]; Tmp = userTmpVar_1[0];};
		} while(SBMath.LGreater(LP, Cmp) ? !SBMath.LIsPrime(LP, new TSBMathProgressFunc(), null, false) : true); 
		// Tmp still holds the B of the accepted P, so G = H^B mod P. H gets LP.Length*4 - i - 1
		// bytes, where i comes from the generator with bound LP.Length*2. A 1024-bit P has 32
		// digits, which gives 128 - i - 1 bytes.
		i = SBRandom.SBRndGenerate(LP.Length << 1);
		SBRandom.SBRndGenerateLInt(H, (LP.Length << 2) - i - 1);
		{TLInt[] userTmpVar_0 = {LG}; SBMath.LMModPower(H, Tmp, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LG = userTmpVar_0[0];};
		// X is 18 random bytes, or 144 bits, which is below the 160-bit Q; Y is then G^X mod P.
		SBRandom.SBRndGenerateLInt(LX, 18);
		{TLInt[] userTmpVar_0 = {LY}; SBMath.LMModPower(LG, LX, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LY = userTmpVar_0[0];};
		{byte[][] userTmpVar_0 = {P[0]}; int[] userTmpVar_1 = {PSize[0]}; SBUtils.LIntToPointer(LP, userTmpVar_0, userTmpVar_1); P[0] = userTmpVar_0[0]; PSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {G[0]}; int[] userTmpVar_1 = {GSize[0]}; SBUtils.LIntToPointer(LG, userTmpVar_0, userTmpVar_1); G[0] = userTmpVar_0[0]; GSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {Q[0]}; int[] userTmpVar_1 = {QSize[0]}; SBUtils.LIntToPointer(LQ, userTmpVar_0, userTmpVar_1); Q[0] = userTmpVar_0[0]; QSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {Y[0]}; int[] userTmpVar_1 = {YSize[0]}; SBUtils.LIntToPointer(LY, userTmpVar_0, userTmpVar_1); Y[0] = userTmpVar_0[0]; YSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {X[0]}; int[] userTmpVar_1 = {XSize[0]}; SBUtils.LIntToPointer(LX, userTmpVar_0, userTmpVar_1); X[0] = userTmpVar_0[0]; XSize[0] = userTmpVar_1[0];};
		// Each LIntToPointer call above returned its written length into the matching size array.
		result = true;
		{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LDestroy(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {Cmp}; SBMath.LDestroy(userTmpVar_0); Cmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {H}; SBMath.LDestroy(userTmpVar_0); H = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LY}; SBMath.LDestroy(userTmpVar_0); LY = userTmpVar_0[0];};
		return result;
	}

	/**
	 * Performs the same generation as the plain overload, adds cancellation through func and Data,
	 * and writes a DER private key blob into PrivateKeyBlob. Cancellation returns false, and so
	 * does an exception from the two exponentiations that receive the progress function. The
	 * finally block destroys the temporaries on these paths too. The blob uses the six-integer
	 * layout that DecodePrivateKeyClassic reads.
	 */
	public static final boolean Generate(int Bits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, 
		byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize, byte[][] PrivateKeyBlob, 
		int[] PrivateKeyBlobSize, TSBMathProgressFunc func, TObject Data) 
	{
		boolean result;
		int i;
		TRC4RandomContext RandCtx; 
		TSBMathProgressFunc ProgressFunc; 
		TLInt LQ; TLInt LP; TLInt LG; TLInt LX; TLInt LY; TLInt H; TLInt Tmp; TLInt Cmp;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag SecondTag;
		byte[] Seed = new byte[0]; 
		byte[] TmpBuf = new byte[0];
		RandCtx = new TRC4RandomContext();
		ProgressFunc = new TSBMathProgressFunc();
		// func is deep-copied into ProgressFunc, and that copy is what the cancellation checks and
		// the two exponentiations use.
		func.fpcDeepCopy(ProgressFunc);
		Seed = (byte[])system.fpc_setlength_dynarr_generic(Seed, new byte[25], false, true);
		int Sz = (Bits >>> 3);
		// The blob estimate is Sz*4 + 21 + 64. For Bits = 1024, Sz is 128 and the estimate is 512
		// + 21 + 64 = 597 bytes.
		int EstimatedBlobSize = (Sz << 2) + 21 + 64;
		// A short blob buffer also makes the method report every size and stop.
		if(PSize[0] < Sz || YSize[0] < Sz || GSize[0] < Sz || XSize[0] < Sz || QSize[0] < 20 || PrivateKeyBlobSize[0] < EstimatedBlobSize)
		{
			PSize[0] = (Bits >>> 3); YSize[0] = PSize[0]; GSize[0] = PSize[0]; XSize[0] = PSize[0]; QSize[0] = 20;
			PrivateKeyBlobSize[0] = EstimatedBlobSize;
			result = false;
			return result;
		}
		// result stays false until SaveToBuffer sets it, so every early return below reports
		// failure.
		result = false;
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LY = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); H = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Cmp = userTmpVar_0[0];};
		try
		{
			SBMath.LShlNum(Tmp, Cmp, Bits - 1);
			do
			{
				{TLInt[] userTmpVar_0 = {LQ}; byte[][] userTmpVar_1 = new byte[1][]; system.fpc_initialize_array_dynarr(userTmpVar_1, 0); userTmpVar_1[0] = Seed; GenerateDSAQ(userTmpVar_0, userTmpVar_1); LQ = userTmpVar_0[0]; Seed = userTmpVar_1[0];};
				// Cancellation is checked after each Q candidate and before its primality test.
				// Returning here yields false and still runs the finally cleanup.
				if(SBMath.MathOperationCanceled(ProgressFunc, Data))
					return result;
			} while(!SBMath.LIsPrime(LQ, new TSBMathProgressFunc(), null, false)); 
			SBMath.LRC4Init(RandCtx);
			// Uses the same acceptance rule as the plain overload, written as a loop with break,
			// with a cancellation check before each candidate.
			while(true)
			{
				if(SBMath.MathOperationCanceled(ProgressFunc, Data))
					return result;
				{TLInt[] userTmpVar_0 = {LP}; TLInt[] userTmpVar_1 = {Tmp}; GenerateDSAP(userTmpVar_0, LQ, userTmpVar_1, Bits); LP = userTmpVar_0[0]; Tmp = userTmpVar_1[0];};
				if(SBMath.LGreater(LP, Cmp))
				{
					if(SBMath.LIsPrime(LP, new TSBMathProgressFunc(), null, false))
						break;
				}
			}
			i = SBRandom.SBRndGenerate(LP.Length << 1);
			SBRandom.SBRndGenerateLInt(H, (LP.Length << 2) - i - 1);
			// Only these two exponentiations receive ProgressFunc, Data and true. Any exception
			// from them is caught and returns false before any output array is written.
			try
			{
				{TLInt[] userTmpVar_0 = {LG}; SBMath.LMModPower(H, Tmp, LP, userTmpVar_0, ProgressFunc, Data, true); LG = userTmpVar_0[0];};
				SBRandom.SBRndGenerateLInt(LX, 18);
				{TLInt[] userTmpVar_0 = {LY}; SBMath.LMModPower(LG, LX, LP, userTmpVar_0, ProgressFunc, Data, true); LY = userTmpVar_0[0];};
			}
			catch(Throwable e)
			{
				return result;
			}
			{byte[][] userTmpVar_0 = {P[0]}; int[] userTmpVar_1 = {PSize[0]}; SBUtils.LIntToPointer(LP, userTmpVar_0, userTmpVar_1); P[0] = userTmpVar_0[0]; PSize[0] = userTmpVar_1[0];};
			{byte[][] userTmpVar_0 = {G[0]}; int[] userTmpVar_1 = {GSize[0]}; SBUtils.LIntToPointer(LG, userTmpVar_0, userTmpVar_1); G[0] = userTmpVar_0[0]; GSize[0] = userTmpVar_1[0];};
			{byte[][] userTmpVar_0 = {Q[0]}; int[] userTmpVar_1 = {QSize[0]}; SBUtils.LIntToPointer(LQ, userTmpVar_0, userTmpVar_1); Q[0] = userTmpVar_0[0]; QSize[0] = userTmpVar_1[0];};
			{byte[][] userTmpVar_0 = {Y[0]}; int[] userTmpVar_1 = {YSize[0]}; SBUtils.LIntToPointer(LY, userTmpVar_0, userTmpVar_1); Y[0] = userTmpVar_0[0]; YSize[0] = userTmpVar_1[0];};
			{byte[][] userTmpVar_0 = {X[0]}; int[] userTmpVar_1 = {XSize[0]}; SBUtils.LIntToPointer(LX, userTmpVar_0, userTmpVar_1); X[0] = userTmpVar_0[0]; XSize[0] = userTmpVar_1[0];};
			// private key blob: SEQUENCE { 0, P, Q, G, Y, X }
			Tag = new TElASN1ConstrainedTag();
			// The result of SaveToBuffer becomes the method's result; it also sets
			// PrivateKeyBlobSize.
			try
			{
				Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
				// AddField(false) adds a primitive child, and its return value is used as the
				// index that GetField turns into the tag to fill.
				SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
				SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				TmpBuf = SecondTag.SBASN1Tree$$101GetContent$public();
				// The version INTEGER is a single zero byte.
				TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[1], false, true);
				TmpBuf[0] = 0;
				SecondTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpBuf));
				TmpBuf = new byte[0];
				SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
				SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				// In DER, a top byte of 0x80 or more would read as negative, so a zero byte is put
				// in front. P[0] must be non-empty here. The same rule is applied below to Q, G, Y
				// and X.
				if((P[0][0] & 0xFF) < 0x80)
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(P[0] != null ? P[0].length : 0)], false, true);
					SBUtils.Move(P[0], 0, TmpBuf, 0, (P[0] != null ? P[0].length : 0));
				}
				else 
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(P[0] != null ? P[0].length : 0) + 1], false, true);
					TmpBuf[0] = 0;
					SBUtils.Move(P[0], 0, TmpBuf, 1, (P[0] != null ? P[0].length : 0));
				}
				SecondTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpBuf));
				SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
				SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				// TmpBuf is replaced with a fresh empty array before each value, so its sizing
				// starts from zero.
				TmpBuf = new byte[0];
				if((Q[0][0] & 0xFF) < 0x80)
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Q[0] != null ? Q[0].length : 0)], false, true);
					SBUtils.Move(Q[0], 0, TmpBuf, 0, (Q[0] != null ? Q[0].length : 0));
				}
				else 
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Q[0] != null ? Q[0].length : 0) + 1], false, true);
					TmpBuf[0] = 0;
					SBUtils.Move(Q[0], 0, TmpBuf, 1, (Q[0] != null ? Q[0].length : 0));
				}
				SecondTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpBuf));
				SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
				SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				TmpBuf = new byte[0];
				if((G[0][0] & 0xFF) < 0x80)
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(G[0] != null ? G[0].length : 0)], false, true);
					SBUtils.Move(G[0], 0, TmpBuf, 0, (G[0] != null ? G[0].length : 0));
				}
				else 
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(G[0] != null ? G[0].length : 0) + 1], false, true);
					TmpBuf[0] = 0;
					SBUtils.Move(G[0], 0, TmpBuf, 1, (G[0] != null ? G[0].length : 0));
				}
				SecondTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpBuf));
				SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
				SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				TmpBuf = new byte[0];
				if((Y[0][0] & 0xFF) < 0x80)
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Y[0] != null ? Y[0].length : 0)], false, true);
					SBUtils.Move(Y[0], 0, TmpBuf, 0, (Y[0] != null ? Y[0].length : 0));
				}
				else 
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Y[0] != null ? Y[0].length : 0) + 1], false, true);
					TmpBuf[0] = 0;
					SBUtils.Move(Y[0], 0, TmpBuf, 1, (Y[0] != null ? Y[0].length : 0));
				}
				SecondTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpBuf));
				SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
				SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
				TmpBuf = new byte[0];
				if((X[0][0] & 0xFF) < 0x80)
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(X[0] != null ? X[0].length : 0)], false, true);
					SBUtils.Move(X[0], 0, TmpBuf, 0, (X[0] != null ? X[0].length : 0));
				}
				else 
				{
					TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(X[0] != null ? X[0].length : 0) + 1], false, true);
					TmpBuf[0] = 0;
					SBUtils.Move(X[0], 0, TmpBuf, 1, (X[0] != null ? X[0].length : 0));
				}
				SecondTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpBuf));
				{byte[][] userTmpVar_0 = {PrivateKeyBlob[0]}; int[] userTmpVar_1 = {PrivateKeyBlobSize[0]}; result = Tag.SaveToBuffer(userTmpVar_0, userTmpVar_1); PrivateKeyBlob[0] = userTmpVar_0[0]; PrivateKeyBlobSize[0] = userTmpVar_1[0];};
			}
			finally
			{
				// Tag is freed whether or not saving succeeded.
				Tag.Free();
			}
		}
		finally
		{
			{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LDestroy(userTmpVar_0); Tmp = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {Cmp}; SBMath.LDestroy(userTmpVar_0); Cmp = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {H}; SBMath.LDestroy(userTmpVar_0); H = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LY}; SBMath.LDestroy(userTmpVar_0); LY = userTmpVar_0[0];};
		}
		return result;
	}

	/**
	 * Generates domain values with a PBits-bit P and a QBits-bit Q. Q comes from a hash of a
	 * random seed, and P is built from hashes of successive seed values so that P leaves remainder
	 * 1 modulo 2Q. If a Q yields no prime P within 4096 attempts, it is dropped and a new one is
	 * drawn. G is a power of a random base, X lies in 1..Q-1 and Y = G^X mod P.
	 */
	public static final boolean GenerateEx(int PBits, int QBits, byte[][] P, int[] PSize, 
		byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, 
		byte[][] X, int[] XSize, TSBMathProgressFunc func, TObject Data) 
	{
		boolean result;
		int I; int HashLen; int HashIter; int Attempt;
		boolean Generated;
		TLInt LQ; TLInt LP; TLInt LG; TLInt LX; TLInt LY; TLInt LSeed; TLInt Tmp; TLInt L2; TLInt LC; TLInt LDQ;
		TSBMathProgressFunc ProgressFunc; 
		byte[] Seed = new byte[0]; 
		byte[] HashBuf = new byte[0]; 
		byte[] HashRes = new byte[0];
		TElHashFunction HashFunction;
		ProgressFunc = new TSBMathProgressFunc();
		func.fpcDeepCopy(ProgressFunc);
		// QBits must be 160 to 512 and a multiple of 8, and PBits must be a multiple of 32. These
		// cases return false without touching the sizes.
		if(QBits > 512 || QBits < 160 || (PBits & 0x1F) != 0 || (QBits & 7) != 0)
		{
			result = false;
			return result;
		}
		// P, G and Y need PBits/8 bytes, but X and Q need only QBits/8. For 2048 and 256 bits that
		// is 256 and 32 bytes.
		if((PBits >>> 3) > PSize[0] || (PBits >>> 3) > YSize[0] || (PBits >>> 3) > GSize[0] || (QBits >>> 3) > XSize[0] || (QBits >>> 3) > QSize[0])
		{
			PSize[0] = (PBits >>> 3); QSize[0] = (QBits >>> 3); YSize[0] = PSize[0]; GSize[0] = PSize[0]; XSize[0] = QSize[0];
			result = false;
			return result;
		}
		result = false;
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LY = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LSeed = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); L2 = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LC = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LDQ = userTmpVar_0[0];};
		// L2 is Tmp shifted left by PBits - 1 bits; it is added to every P candidate below.
		SBMath.LShlNum(Tmp, L2, PBits - 1);
		// pick the hash function by the size of Q
		if(QBits == 160)
		{
			// HashLen is the digest size in bytes and also the seed size. For a QBits that falls
			// between the listed sizes, the next larger digest is used and trimmed below.
			HashLen = 20;
			HashFunction = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
		}
		else 
			if(QBits <= 224)
			{
				HashLen = 28;
				HashFunction = new TElHashFunction(28935, (TElCustomCryptoProvider)null);
			}
			else 
				if(QBits <= 256)
				{
					HashLen = 32;
					HashFunction = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
				}
				else 
					if(QBits <= 384)
					{
						HashLen = 48;
						HashFunction = new TElHashFunction(28933, (TElCustomCryptoProvider)null);
					}
					else 
					{
						HashLen = 64;
						HashFunction = new TElHashFunction(28934, (TElCustomCryptoProvider)null);
					}
		// Seed has the digest length, so each Q attempt hashes exactly HashLen fresh random bytes.
		Seed = (byte[])system.fpc_setlength_dynarr_generic(Seed, new byte[HashLen], false, true);
		Generated = false;
		while(!Generated)
		{
			do
			{
				HashFunction.Reset();
				SBRandom.SBRndGenerate(Seed, 0, HashLen);
				HashFunction.Update(Seed, 0, HashLen);
				HashRes = HashFunction.Finish();
				// When the digest has more bits than Q, its low bits are dropped. QBits = 200 uses
				// a 28-byte digest and shifts right by 224 - 200 = 24 bits.
				if(HashLen << 3 != QBits)
				{
					{TLInt[] userTmpVar_0 = {Tmp}; SBUtils.PointerToLInt(userTmpVar_0, HashRes, 0, HashLen); Tmp = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LQ}; SBMath.LShrNum(Tmp, userTmpVar_0, (HashLen << 3) - QBits); LQ = userTmpVar_0[0];};
				}
				else 
				{
					{TLInt[] userTmpVar_0 = {LQ}; SBUtils.PointerToLInt(userTmpVar_0, HashRes, 0, HashLen); LQ = userTmpVar_0[0];};
				}
				// make Q odd and set its top bit
				LQ.Digits[0] |= 1;
				// Digits are 32 bits, so bit QBits-1 sits in digit ((QBits + 31) >>> 5) - 1 at
				// position (QBits - 1) & 31. For QBits = 160 that is digit 4, bit 31; for 200 it
				// is digit 6, bit 7.
				LQ.Digits[((QBits + 31) >>> 5) - 1] |= (1 << (QBits - 1 & 0x1F));
				// Cancellation returns false from inside the Q loop, before the primality test.
				if(SBMath.MathOperationCanceled(ProgressFunc, Data))
					return result;
			} while(!SBMath.LIsPrime(LQ, new TSBMathProgressFunc(), null, false)); 
			{TLInt[] userTmpVar_0 = {LSeed}; SBUtils.PointerToLInt(userTmpVar_0, Seed, 0, HashLen); LSeed = userTmpVar_0[0];};
			// HashIter is PBits divided by the digest's bit count, rounded up. PBits = 2048 with a
			// 32-byte digest gives (2048 + 255) / 256 = 8, so HashBuf holds 256 bytes.
			HashIter = (PBits + HashLen * 8 - 1) / (HashLen * 8);
			HashBuf = (byte[])system.fpc_setlength_dynarr_generic(HashBuf, new byte[HashIter * HashLen], false, true);
			// Attempt starts at -1, so the first pass runs with 0. The loop ends after the pass
			// with 4095, which makes 4096 passes for one Q.
			Attempt = 0;
			Attempt = Attempt - 1;
			do
			{
				Attempt = Attempt + 1;
				I = 0;
				if(HashIter - 1 >= I)
				{
					I = I - 1;
					do
					{
						I = I + 1;
						{TLInt[] userTmpVar_0 = {LSeed}; SBMath.LInc(userTmpVar_0); LSeed = userTmpVar_0[0];};
						// When the increment carries past HashLen bytes, the length is cut back to
						// HashLen/4 digits and the carried digit is cleared, so the seed wraps
						// modulo 2^(HashLen*8). A 20-byte seed keeps 5 digits.
						if(HashLen >>> 2 < LSeed.Length)
						{
							LSeed.Length = (HashLen >>> 2);
							LSeed.Digits[LSeed.Length + 1 - 1] = 0;
						}
						{byte[][] userTmpVar_0 = {Seed}; int[] userTmpVar_1 = {HashLen}; SBUtils.LIntToPointer(LSeed, userTmpVar_0, 0, userTmpVar_1); Seed = userTmpVar_0[0]; HashLen = userTmpVar_1[0];};
						HashFunction.Reset();
						HashFunction.Update(Seed, 0, HashLen);
						HashRes = HashFunction.Finish();
						SBUtils.Move(HashRes, 0, HashBuf, I * HashLen, HashLen);
					} while(!((HashIter - 1) <= I)); 
				}
				{TLInt[] userTmpVar_0 = {Tmp}; SBUtils.PointerToLInt(userTmpVar_0, HashBuf, 0, HashIter * HashLen); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LP}; SBMath.LShrNum(Tmp, userTmpVar_0, (HashIter * HashLen << 3) - PBits + 1); LP = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LAdd(LP, L2, userTmpVar_0); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LDQ}; SBMath.LCopy(userTmpVar_0, LQ); LDQ = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LDQ}; SBMath.LShl(userTmpVar_0); LDQ = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LC}; SBMath.LMod(Tmp, LDQ, userTmpVar_0); LC = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LC}; SBMath.LDec(userTmpVar_0); LC = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LP}; SBMath.LSub(Tmp, LC, userTmpVar_0); LP = userTmpVar_0[0];};
				// The candidate keeps PBits - 1 bits of HashBuf, adds L2, takes C = Tmp mod 2Q and
				// subtracts C - 1, so P mod 2Q is 1. For 2048 bits built from 256 bytes, the shift
				// is 1 bit. The subtraction can shorten P, hence this bit-length test before the
				// primality test.
				if(PBits - 1 <= SBMath.LBitCount(LP))
				{
					// A prime ends both loops through Generated and break. Otherwise the
					// cancellation check runs before the next attempt.
					if(SBMath.LIsPrime(LP, new TSBMathProgressFunc(), null, false))
					{
						Generated = true;
						break;
					}
					else 
						if(SBMath.MathOperationCanceled(ProgressFunc, Data))
							return result;
				}
			} while(!((4095 - Attempt) < 1)); 
		}
		{TLInt[] userTmpVar_0 = {LDQ}; TLInt[] userTmpVar_1 = {L2}; SBMath.LDiv(LP, LQ, userTmpVar_0, userTmpVar_1); LDQ = userTmpVar_0[0]; L2 = userTmpVar_1[0];};
		// After LDiv has split P by Q into LDQ and L2, Generated is reused for the G loop. LDQ is
		// the exponent and L2 is reused for the random base.
		Generated = false;
		do
		{
			SBRandom.SBRndGenerateLInt(L2, (PBits >>> 3));
			{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMod(L2, LP, userTmpVar_0); Tmp = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBMath.LMModPower(Tmp, LDQ, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LG = userTmpVar_0[0];};
			// A bit count of 0 or 1 means G is 0 or 1, so a new base is drawn; any larger G is
			// kept.
			if(SBMath.LBitCount(LG) > 1)
				Generated = true;
		} while(!Generated); 
		// X = (random mod (Q - 1)) + 1 lies in 1..Q-1. The random value has PBits/8 + 8 bytes, far
		// wider than Q.
		SBRandom.SBRndGenerateLInt(Tmp, (PBits >>> 3) + 8);
		{TLInt[] userTmpVar_0 = {LDQ}; SBMath.LCopy(userTmpVar_0, LQ); LDQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LDQ}; SBMath.LDec(userTmpVar_0); LDQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LX}; SBMath.LMod(Tmp, LDQ, userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LX}; SBMath.LInc(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LY}; SBMath.LMModPower(LG, LX, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LY = userTmpVar_0[0];};
		{byte[][] userTmpVar_0 = {P[0]}; int[] userTmpVar_1 = {PSize[0]}; SBUtils.LIntToPointer(LP, userTmpVar_0, userTmpVar_1); P[0] = userTmpVar_0[0]; PSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {G[0]}; int[] userTmpVar_1 = {GSize[0]}; SBUtils.LIntToPointer(LG, userTmpVar_0, userTmpVar_1); G[0] = userTmpVar_0[0]; GSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {Q[0]}; int[] userTmpVar_1 = {QSize[0]}; SBUtils.LIntToPointer(LQ, userTmpVar_0, userTmpVar_1); Q[0] = userTmpVar_0[0]; QSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {Y[0]}; int[] userTmpVar_1 = {YSize[0]}; SBUtils.LIntToPointer(LY, userTmpVar_0, userTmpVar_1); Y[0] = userTmpVar_0[0]; YSize[0] = userTmpVar_1[0];};
		{byte[][] userTmpVar_0 = {X[0]}; int[] userTmpVar_1 = {XSize[0]}; SBUtils.LIntToPointer(LX, userTmpVar_0, userTmpVar_1); X[0] = userTmpVar_0[0]; XSize[0] = userTmpVar_1[0];};
		result = true;
		{Object[] userTmpVar_0 = {HashFunction}; SBUtils.FreeAndNil(userTmpVar_0); HashFunction = (TElHashFunction)userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LDestroy(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {L2}; SBMath.LDestroy(userTmpVar_0); L2 = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LDQ}; SBMath.LDestroy(userTmpVar_0); LDQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LC}; SBMath.LDestroy(userTmpVar_0); LC = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LY}; SBMath.LDestroy(userTmpVar_0); LY = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = {LSeed}; SBMath.LDestroy(userTmpVar_0); LSeed = userTmpVar_0[0];};
		return result;
	}

	/**
	 * Signs Hash with R and S sized for a 20-byte Q. If either buffer is below 20 bytes, both
	 * sizes are set to 20 and false is returned. K is a random value mod Q, R = (G^K mod P) mod Q
	 * and S = K^-1 * (X*R + H) mod Q, where H is the whole of Hash as an integer. QSize only sets
	 * the width of the random value.
	 */
	public static final boolean Sign(byte[] Hash, byte[] P, int PSize, byte[] Q, int QSize, byte[] G, 
		int GSize, byte[] X, int XSize, byte[][] R, int[] RSize, byte[][] S, int[] SSize) 
	{
		boolean result;
		TLInt K; TLInt LR; TLInt DS; TLInt Tmp; TLInt ASign; TLInt EncSign; TLInt LP; TLInt LQ; TLInt LG; TLInt LX;
		if(RSize[0] < 20 || SSize[0] < 20)
		{
			RSize[0] = 20; SSize[0] = 20;
			result = false;
			return result;
		}
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); K = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LR = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); DS = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); ASign = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); EncSign = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
		try
		{
			{TLInt[] userTmpVar_0 = {LP}; SBUtils.PointerToLInt(userTmpVar_0, P, (P != null ? P.length : 0)); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBUtils.PointerToLInt(userTmpVar_0, G, (G != null ? G.length : 0)); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBUtils.PointerToLInt(userTmpVar_0, Q, (Q != null ? Q.length : 0)); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LX}; SBUtils.PointerToLInt(userTmpVar_0, X, (X != null ? X.length : 0)); LX = userTmpVar_0[0];};
			// Returns false when G, Q or X exceeds P.
			if(SBMath.LGreater(LG, LP) || SBMath.LGreater(LQ, LP) || SBMath.LGreater(LX, LP))
			{
				result = false;
			}
			else 
			{
				// Tmp gets QSize + 8 random bytes, eight bytes wider than Q, before being reduced
				// mod Q.
				SBRandom.SBRndGenerateLInt(Tmp, QSize + 8);
				{TLInt[] userTmpVar_0 = {K}; SBMath.LMod(Tmp, LQ, userTmpVar_0); K = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMModPower(LG, K, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LR}; SBMath.LMod(Tmp, LQ, userTmpVar_0); LR = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMult(LX, LR, userTmpVar_0); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {ASign}; SBUtils.PointerToLInt(userTmpVar_0, Hash, (Hash != null ? Hash.length : 0)); ASign = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {EncSign}; SBMath.LAdd(Tmp, ASign, userTmpVar_0); EncSign = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; TLInt[] userTmpVar_1 = {ASign}; SBMath.LGCD(K, LQ, userTmpVar_0, userTmpVar_1); Tmp = userTmpVar_0[0]; ASign = userTmpVar_1[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMult(ASign, EncSign, userTmpVar_0); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {DS}; SBMath.LMod(Tmp, LQ, userTmpVar_0); DS = userTmpVar_0[0];};
				// Both sizes are reset to 20 before each LIntToPointer call, which writes the
				// value and returns its written length.
				RSize[0] = 20; SSize[0] = 20;
				{byte[][] userTmpVar_0 = {R[0]}; int[] userTmpVar_1 = {RSize[0]}; SBUtils.LIntToPointer(LR, userTmpVar_0, userTmpVar_1); R[0] = userTmpVar_0[0]; RSize[0] = userTmpVar_1[0];};
				{byte[][] userTmpVar_0 = {S[0]}; int[] userTmpVar_1 = {SSize[0]}; SBUtils.LIntToPointer(DS, userTmpVar_0, userTmpVar_1); S[0] = userTmpVar_0[0]; SSize[0] = userTmpVar_1[0];};
				result = true;
			}
		}
		finally
		{
			{TLInt[] userTmpVar_0 = {K}; SBMath.LDestroy(userTmpVar_0); K = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LR}; SBMath.LDestroy(userTmpVar_0); LR = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {DS}; SBMath.LDestroy(userTmpVar_0); DS = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LDestroy(userTmpVar_0); Tmp = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {ASign}; SBMath.LDestroy(userTmpVar_0); ASign = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {EncSign}; SBMath.LDestroy(userTmpVar_0); EncSign = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
		}
		return result;
	}

	/**
	 * Passes each array's length, or 0 for null, as its size to the full overload.
	 */
	public static final boolean Sign(byte[] Hash, byte[] P, byte[] Q, byte[] G, byte[] X, 
		byte[][] R, int[] RSize, byte[][] S, int[] SSize) 
	{
		boolean result;
		result = Sign(Hash, P, (P != null ? P.length : 0), Q, (Q != null ? Q.length : 0), G, (G != null ? G.length : 0), X, (X != null ? X.length : 0), R, RSize, S, SSize);
		return result;
	}

	/**
	 * Signs with sizes given explicitly, so Q may be wider than 160 bits; R and S need QSize bytes
	 * each. The hash is cut to Q's byte length as in ValidateSignature, and K is drawn in 1..Q-1.
	 * R and S follow the same formulas as in Sign, with LK1 holding the inverse of K mod Q.
	 */
	public static final boolean SignEx(byte[] Hash, int HashSize, byte[] P, int PSize, byte[] Q, 
		int QSize, byte[] G, int GSize, byte[] X, int XSize, byte[][] R, int[] RSize, byte[][] S, int[] SSize) 
	{
		boolean result;
		TLInt LK; TLInt LR; TLInt LS; TLInt Tmp; TLInt LP; TLInt LQ; TLInt LG; TLInt LX; TLInt LQ1; TLInt LK1; TLInt LM;
		int I;
		int i;
		// When either output buffer is short, both sizes are set to QSize and false is returned
		// before any arithmetic.
		if(RSize[0] < QSize || SSize[0] < QSize)
		{
			RSize[0] = QSize; SSize[0] = QSize;
			result = false;
			return result;
		}
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LK = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LR = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LS = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); Tmp = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ1 = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LK1 = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LM = userTmpVar_0[0];};
		try
		{
			{TLInt[] userTmpVar_0 = {LP}; SBUtils.PointerToLInt(userTmpVar_0, P, PSize); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBUtils.PointerToLInt(userTmpVar_0, G, GSize); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBUtils.PointerToLInt(userTmpVar_0, Q, QSize); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LX}; SBUtils.PointerToLInt(userTmpVar_0, X, XSize); LX = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LM}; SBUtils.PointerToLInt(userTmpVar_0, Hash, HashSize); LM = userTmpVar_0[0];};
			// Besides G, Q and X, the hash integer must also not exceed P.
			if(SBMath.LGreater(LG, LP) || SBMath.LGreater(LQ, LP) || SBMath.LGreater(LX, LP) || SBMath.LGreater(LM, LP))
			{
				result = false;
			}
			else 
			{
				// truncate the hash to the byte length of Q
				i = (SBMath.LBitCount(LQ) + 7 >>> 3);
				I = ((SBMath.LBitCount(LM) + 7 >>> 3) - i);
				if(I > 0)
				{
					{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LShrNum(LM, userTmpVar_0, I << 3); Tmp = userTmpVar_0[0];};
					{TLInt[] userTmpVar_0 = {LM}; SBMath.LCopy(userTmpVar_0, Tmp); LM = userTmpVar_0[0];};
				}
				// K = random mod (Q - 1) + 1
				{TLInt[] userTmpVar_0 = {LQ1}; SBMath.LCopy(userTmpVar_0, LQ); LQ1 = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LQ1}; SBMath.LDec(userTmpVar_0); LQ1 = userTmpVar_0[0];};
				// The eight extra bytes make Tmp much wider than Q - 1 before the reduction.
				SBRandom.SBRndGenerateLInt(Tmp, QSize + 8);
				{TLInt[] userTmpVar_0 = {LK}; SBMath.LMod(Tmp, LQ1, userTmpVar_0); LK = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LK}; SBMath.LInc(userTmpVar_0); LK = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; TLInt[] userTmpVar_1 = {LK1}; SBMath.LGCD(LK, LQ, userTmpVar_0, userTmpVar_1); Tmp = userTmpVar_0[0]; LK1 = userTmpVar_1[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMModPower(LG, LK, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LR}; SBMath.LMod(Tmp, LQ, userTmpVar_0); LR = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMult(LX, LR, userTmpVar_0); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LS}; SBMath.LAdd(Tmp, LM, userTmpVar_0); LS = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LMult(LS, LK1, userTmpVar_0); Tmp = userTmpVar_0[0];};
				{TLInt[] userTmpVar_0 = {LS}; SBMath.LMod(Tmp, LQ, userTmpVar_0); LS = userTmpVar_0[0];};
				// Both sizes are set to QSize before LIntToPointer writes R and S and returns
				// their real lengths.
				RSize[0] = QSize; SSize[0] = QSize;
				{byte[][] userTmpVar_0 = {R[0]}; int[] userTmpVar_1 = {RSize[0]}; SBUtils.LIntToPointer(LR, userTmpVar_0, userTmpVar_1); R[0] = userTmpVar_0[0]; RSize[0] = userTmpVar_1[0];};
				{byte[][] userTmpVar_0 = {S[0]}; int[] userTmpVar_1 = {SSize[0]}; SBUtils.LIntToPointer(LS, userTmpVar_0, userTmpVar_1); S[0] = userTmpVar_0[0]; SSize[0] = userTmpVar_1[0];};
				result = true;
			}
		}
		finally
		{
			{TLInt[] userTmpVar_0 = {Tmp}; SBMath.LDestroy(userTmpVar_0); Tmp = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LK}; SBMath.LDestroy(userTmpVar_0); LK = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LR}; SBMath.LDestroy(userTmpVar_0); LR = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LS}; SBMath.LDestroy(userTmpVar_0); LS = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ1}; SBMath.LDestroy(userTmpVar_0); LQ1 = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LK1}; SBMath.LDestroy(userTmpVar_0); LK1 = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LM}; SBMath.LDestroy(userTmpVar_0); LM = userTmpVar_0[0];};
		}
		return result;
	}

	/**
	 * Tries the six-integer format first and tries the OID-tagged format only when the first
	 * attempt throws; a false return from the first attempt, meaning short buffers, is final. Each
	 * attempt gets the caller's values in fresh one-element arrays, which are written back only
	 * after a normal return, so a throwing attempt leaves the caller's sizes unchanged for the
	 * next one.
	 */
	public static final boolean DecodePrivateKey(byte[] Buffer, byte[][] P, int[] PSize, byte[][] Q, 
		int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, 
		int[] XSize) 
	{
		boolean result;
		try
		{
			try
			{
				{byte[][] userTmpVar_0 = {P[0]}; int[] userTmpVar_1 = {PSize[0]}; byte[][] userTmpVar_2 = {Q[0]}; int[] userTmpVar_3 = {QSize[0]}; byte[][] userTmpVar_4 = {G[0]}; int[] userTmpVar_5 = {GSize[0]}; byte[][] userTmpVar_6 = {Y[0]}; int[] userTmpVar_7 = {YSize[0]}; byte[][] userTmpVar_8 = {X[0]}; int[] userTmpVar_9 = {XSize[0]}; result = DecodePrivateKeyClassic(Buffer, userTmpVar_0, userTmpVar_1, userTmpVar_2, userTmpVar_3, userTmpVar_4, userTmpVar_5, userTmpVar_6, userTmpVar_7, userTmpVar_8, userTmpVar_9); P[0] = userTmpVar_0[0]; PSize[0] = userTmpVar_1[0]; Q[0] = userTmpVar_2[0]; QSize[0] = userTmpVar_3[0]; G[0] = userTmpVar_4[0]; GSize[0] = userTmpVar_5[0]; Y[0] = userTmpVar_6[0]; YSize[0] = userTmpVar_7[0]; X[0] = userTmpVar_8[0]; XSize[0] = userTmpVar_9[0];};
			}
			catch(Throwable e)
			{
				{byte[][] userTmpVar_0 = {P[0]}; int[] userTmpVar_1 = {PSize[0]}; byte[][] userTmpVar_2 = {Q[0]}; int[] userTmpVar_3 = {QSize[0]}; byte[][] userTmpVar_4 = {G[0]}; int[] userTmpVar_5 = {GSize[0]}; byte[][] userTmpVar_6 = {Y[0]}; int[] userTmpVar_7 = {YSize[0]}; byte[][] userTmpVar_8 = {X[0]}; int[] userTmpVar_9 = {XSize[0]}; result = DecodePrivateKeyJKS(Buffer, userTmpVar_0, userTmpVar_1, userTmpVar_2, userTmpVar_3, userTmpVar_4, userTmpVar_5, userTmpVar_6, userTmpVar_7, userTmpVar_8, userTmpVar_9); P[0] = userTmpVar_0[0]; PSize[0] = userTmpVar_1[0]; Q[0] = userTmpVar_2[0]; QSize[0] = userTmpVar_3[0]; G[0] = userTmpVar_4[0]; GSize[0] = userTmpVar_5[0]; Y[0] = userTmpVar_6[0]; YSize[0] = userTmpVar_7[0]; X[0] = userTmpVar_8[0]; XSize[0] = userTmpVar_9[0];};
			}
		}
		catch(Throwable e)
		{
			// Both formats threw, so every size is zeroed and the caller sees no decoded lengths.
			result = false;
			PSize[0] = 0; QSize[0] = 0; GSize[0] = 0; YSize[0] = 0; XSize[0] = 0;
		}
		return result;
	}

	/**
	 * Writes SEQUENCE { 0, P, Q, G, Y, X } as DER, which is the layout DecodePrivateKeyClassic
	 * reads; asymWriteInteger fills each INTEGER tag from its byte array. SaveToBuffer sets
	 * OutBuffer and OutSize, and its result is returned.
	 */
	public static final boolean EncodePrivateKey(byte[] P, byte[] Q, byte[] G, byte[] Y, 
		byte[] X, byte[][] OutBuffer, int[] OutSize) 
	{
		boolean result;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag SecondTag;
		byte[] TmpBuf = new byte[0];
		Tag = new TElASN1ConstrainedTag();
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
		SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		SecondTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
		// The version INTEGER is a single zero byte; it is the only INTEGER set directly rather
		// than through asymWriteInteger.
		TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[1], false, true);
		TmpBuf[0] = 0;
		SecondTag.SBASN1Tree$$102SetContent$public(TmpBuf);
		SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		SBASN1Tree.asymWriteInteger(SecondTag, P);
		SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		SBASN1Tree.asymWriteInteger(SecondTag, Q);
		SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		SBASN1Tree.asymWriteInteger(SecondTag, G);
		SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		SBASN1Tree.asymWriteInteger(SecondTag, Y);
		SecondTag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		SBASN1Tree.asymWriteInteger(SecondTag, X);
		{byte[][] userTmpVar_0 = {OutBuffer[0]}; int[] userTmpVar_1 = {OutSize[0]}; result = Tag.SaveToBuffer(userTmpVar_0, userTmpVar_1); OutBuffer[0] = userTmpVar_0[0]; OutSize[0] = userTmpVar_1[0];};
		return result;
	}

	/**
	 * Passes everything to SBUtils.DecodeDSASignature and returns its result unchanged.
	 */
	public static final boolean DecodeSignature(byte[] Blob, byte[][] R, int[] RSize, byte[][] S, int[] SSize) 
	{
		boolean result;
		result = SBUtils.DecodeDSASignature(Blob, R, RSize, S, SSize);
		return result;
	}

	/**
	 * Passes everything to SBUtils.EncodeDSASignature and returns its result unchanged.
	 */
	public static final boolean EncodeSignature(byte[] R, byte[] S, byte[][] Blob, int[] BlobSize) 
	{
		boolean result;
		result = SBUtils.EncodeDSASignature(R, S, Blob, BlobSize);
		return result;
	}

	/**
	 * Checks P, Q, G, Y and, when Secret is set, X against the DSA structure. StrictMode adds
	 * primality of P and Q, G^Q mod P = 1 and, with Secret, G^X mod P = Y. Any failed check gives
	 * false, and the early returns still pass through the finally block that destroys the
	 * temporaries.
	 */
	public static final boolean IsValidKey(byte[] P, byte[] Q, byte[] G, byte[] Y, byte[] X, 
		boolean Secret, boolean StrictMode) 
	{
		boolean result = true;
		int BCount;
		TLInt LP; TLInt LQ; TLInt LG; TLInt LY; TLInt LX; TLInt LTmp1;
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LP = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LQ = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LG = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LY = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LX = userTmpVar_0[0];};
		{TLInt[] userTmpVar_0 = new TLInt[1]; SBMath.LCreate(userTmpVar_0); LTmp1 = userTmpVar_0[0];};
		try
		{
			{TLInt[] userTmpVar_0 = {LP}; SBUtils.PointerToLInt(userTmpVar_0, P); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBUtils.PointerToLInt(userTmpVar_0, Q); LQ = userTmpVar_0[0];};
			// P must have at least 512 bits, a multiple of 64; Q a whole number of bytes
			if(StrictMode && (!SBMath.LIsPrime(LP, new TSBMathProgressFunc(), null, false) || !SBMath.LIsPrime(LQ, new TSBMathProgressFunc(), null, false)) || ((SBMath.LBitCount(LQ) & 7) != 0) || ((BCount = SBMath.LBitCount(LP)) < 512 || ((BCount & 0x3F) != 0)))
			{
				// The condition parses as (StrictMode && not both prime) || the bit checks, so the
				// size rules apply in every mode. A 1000-bit P fails because 1000 & 63 is 40,
				// while a 1024-bit P passes. BCount is assigned only when the Q check has passed.
				result = false;
			}
			else 
			{
				{TLInt[] userTmpVar_0 = {LTmp1}; SBMath.LMod(LP, LQ, userTmpVar_0); LTmp1 = userTmpVar_0[0];};
				// Length 1 with digit 1 means P mod Q is exactly 1, that is, Q divides P - 1.
				if(LTmp1.Length != 1 || LTmp1.Digits[0] != 1)
				{
					result = false;
				}
				else 
				{
					{TLInt[] userTmpVar_0 = {LG}; SBUtils.PointerToLInt(userTmpVar_0, G); LG = userTmpVar_0[0];};
					// G must be strictly below P.
					if(!SBMath.LGreater(LP, LG))
					{
						result = false;
					}
					else 
					{
						if(StrictMode)
						{
							{TLInt[] userTmpVar_0 = {LTmp1}; SBMath.LMModPower(LG, LQ, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LTmp1 = userTmpVar_0[0];};
							// The power must be exactly 1, which means G's order divides Q.
							if(LTmp1.Length > 1 || LTmp1.Digits[0] != 1)
							{
								result = false;
								return result;
							}
						}
						{TLInt[] userTmpVar_0 = {LY}; SBUtils.PointerToLInt(userTmpVar_0, Y); LY = userTmpVar_0[0];};
						// Y must be strictly below P.
						if(!SBMath.LGreater(LP, LY))
						{
							result = false;
						}
						else 
						{
							if(Secret)
							{
								{TLInt[] userTmpVar_0 = {LX}; SBUtils.PointerToLInt(userTmpVar_0, X); LX = userTmpVar_0[0];};
								// X must be strictly below Q; returning from here still runs the
								// finally block.
								if(!SBMath.LGreater(LQ, LX))
								{
									result = false;
									return result;
								}
								if(StrictMode)
								{
									{TLInt[] userTmpVar_0 = {LTmp1}; SBMath.LMModPower(LG, LX, LP, userTmpVar_0, new TSBMathProgressFunc(), null, false); LTmp1 = userTmpVar_0[0];};
									// The given Y must equal G^X mod P, which ties the private
									// value to the public one.
									if(!SBMath.LEqual(LTmp1, LY))
									{
										result = false;
										return result;
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			{TLInt[] userTmpVar_0 = {LP}; SBMath.LDestroy(userTmpVar_0); LP = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LQ}; SBMath.LDestroy(userTmpVar_0); LQ = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LG}; SBMath.LDestroy(userTmpVar_0); LG = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LY}; SBMath.LDestroy(userTmpVar_0); LY = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LX}; SBMath.LDestroy(userTmpVar_0); LX = userTmpVar_0[0];};
			{TLInt[] userTmpVar_0 = {LTmp1}; SBMath.LDestroy(userTmpVar_0); LTmp1 = userTmpVar_0[0];};
		}
		return result;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call sites, and because of erasure the cast is
		// not checked at run time, so checked exceptions leave unchanged. The RuntimeException
		// return type only lets callers write throw, since the method never returns normally.
		throw (T)thrown;
	}
}
