package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRSA {

	/**
	 * Returns true only if the blob decodes, n, e, d, p and q are non-empty, p and q pass
	 * LIsPrime, p * q equals n, and d * e mod ((p - 1) * (q - 1)) equals 1. Any failed step yields
	 * false.
	 */
	public static final boolean IsValidKey(byte[] Blob)
	{
		byte[] Modulus = new byte[0];
		byte[] PublicExponent = new byte[0];
		byte[] PrivateExponent = new byte[0];
		byte[] Prime1 = new byte[0];
		byte[] Prime2 = new byte[0];
		byte[] Exponent1 = new byte[0];
		byte[] Exponent2 = new byte[0];
		byte[] Coefficient = new byte[0];
		Coefficient = new byte[0];
		Exponent2 = new byte[0];
		Exponent1 = new byte[0];
		Prime2 = new byte[0];
		Prime1 = new byte[0];
		PrivateExponent = new byte[0];
		PublicExponent = new byte[0];
		Modulus = new byte[0];

		boolean result = false;
		int ModulusSize = 0;
		int PublicExponentSize = 0;
		int PrivateExponentSize = 0;
		int Prime1Size = 0;
		int Prime2Size = 0;
		int Exponent1Size = 0;
		int Exponent2Size = 0;
		int CoefficientSize = 0;
		// The first call only reports the sizes of the key components
		{
			byte[][] ModulusRef = new byte[1][];
			ModulusRef[0] = Modulus;
			int[] ModulusSizeRef = new int[1];
			ModulusSizeRef[0] = ModulusSize;
			byte[][] PublicExponentRef = new byte[1][];
			PublicExponentRef[0] = PublicExponent;
			int[] PublicExponentSizeRef = new int[1];
			PublicExponentSizeRef[0] = PublicExponentSize;
			byte[][] PrivateExponentRef = new byte[1][];
			PrivateExponentRef[0] = PrivateExponent;
			int[] PrivateExponentSizeRef = new int[1];
			PrivateExponentSizeRef[0] = PrivateExponentSize;
			byte[][] Prime1Ref = new byte[1][];
			Prime1Ref[0] = Prime1;
			int[] Prime1SizeRef = new int[1];
			Prime1SizeRef[0] = Prime1Size;
			byte[][] Prime2Ref = new byte[1][];
			Prime2Ref[0] = Prime2;
			int[] Prime2SizeRef = new int[1];
			Prime2SizeRef[0] = Prime2Size;
			byte[][] Exponent1Ref = new byte[1][];
			Exponent1Ref[0] = Exponent1;
			int[] Exponent1SizeRef = new int[1];
			Exponent1SizeRef[0] = Exponent1Size;
			byte[][] Exponent2Ref = new byte[1][];
			Exponent2Ref[0] = Exponent2;
			int[] Exponent2SizeRef = new int[1];
			Exponent2SizeRef[0] = Exponent2Size;
			byte[][] CoefficientRef = new byte[1][];
			CoefficientRef[0] = Coefficient;
			int[] CoefficientSizeRef = new int[1];
			CoefficientSizeRef[0] = CoefficientSize;
			DecodePrivateKey(Blob, ModulusRef, ModulusSizeRef, PublicExponentRef, PublicExponentSizeRef, PrivateExponentRef, PrivateExponentSizeRef, Prime1Ref, Prime1SizeRef, Prime2Ref, Prime2SizeRef, Exponent1Ref, Exponent1SizeRef, Exponent2Ref, Exponent2SizeRef, CoefficientRef, CoefficientSizeRef);
			Modulus = ModulusRef[0];
			ModulusSize = ModulusSizeRef[0];
			PublicExponent = PublicExponentRef[0];
			PublicExponentSize = PublicExponentSizeRef[0];
			PrivateExponent = PrivateExponentRef[0];
			PrivateExponentSize = PrivateExponentSizeRef[0];
			Prime1 = Prime1Ref[0];
			Prime1Size = Prime1SizeRef[0];
			Prime2 = Prime2Ref[0];
			Prime2Size = Prime2SizeRef[0];
			Exponent1 = Exponent1Ref[0];
			Exponent1Size = Exponent1SizeRef[0];
			Exponent2 = Exponent2Ref[0];
			Exponent2Size = Exponent2SizeRef[0];
			Coefficient = CoefficientRef[0];
			CoefficientSize = CoefficientSizeRef[0];
		}
		// Only the modulus, both exponents and both primes must be non-empty. Exponent1, Exponent2
		// and Coefficient may be absent and are never checked by the arithmetic below.
		if ((ModulusSize > 0) && (PublicExponentSize > 0) && (PrivateExponentSize > 0) && (Prime1Size > 0) && (Prime2Size > 0))
		{
			// Each buffer gets exactly the size reported by the first call, so the second call has
			// room to copy every component.
			Modulus = (byte[])system.fpc_setlength_dynarr_generic(Modulus, new byte[ModulusSize], false, true);
			PublicExponent = (byte[])system.fpc_setlength_dynarr_generic(PublicExponent, new byte[PublicExponentSize], false, true);
			PrivateExponent = (byte[])system.fpc_setlength_dynarr_generic(PrivateExponent, new byte[PrivateExponentSize], false, true);
			Prime1 = (byte[])system.fpc_setlength_dynarr_generic(Prime1, new byte[Prime1Size], false, true);
			Prime2 = (byte[])system.fpc_setlength_dynarr_generic(Prime2, new byte[Prime2Size], false, true);
			Exponent1 = (byte[])system.fpc_setlength_dynarr_generic(Exponent1, new byte[Exponent1Size], false, true);
			Exponent2 = (byte[])system.fpc_setlength_dynarr_generic(Exponent2, new byte[Exponent2Size], false, true);
			Coefficient = (byte[])system.fpc_setlength_dynarr_generic(Coefficient, new byte[CoefficientSize], false, true);
			{
				byte[][] ModulusRef1 = new byte[1][];
				ModulusRef1[0] = Modulus;
				int[] ModulusSizeRef1 = new int[1];
				ModulusSizeRef1[0] = ModulusSize;
				byte[][] PublicExponentRef1 = new byte[1][];
				PublicExponentRef1[0] = PublicExponent;
				int[] PublicExponentSizeRef1 = new int[1];
				PublicExponentSizeRef1[0] = PublicExponentSize;
				byte[][] PrivateExponentRef1 = new byte[1][];
				PrivateExponentRef1[0] = PrivateExponent;
				int[] PrivateExponentSizeRef1 = new int[1];
				PrivateExponentSizeRef1[0] = PrivateExponentSize;
				byte[][] Prime1Ref1 = new byte[1][];
				Prime1Ref1[0] = Prime1;
				int[] Prime1SizeRef1 = new int[1];
				Prime1SizeRef1[0] = Prime1Size;
				byte[][] Prime2Ref1 = new byte[1][];
				Prime2Ref1[0] = Prime2;
				int[] Prime2SizeRef1 = new int[1];
				Prime2SizeRef1[0] = Prime2Size;
				byte[][] Exponent1Ref1 = new byte[1][];
				Exponent1Ref1[0] = Exponent1;
				int[] Exponent1SizeRef1 = new int[1];
				Exponent1SizeRef1[0] = Exponent1Size;
				byte[][] Exponent2Ref1 = new byte[1][];
				Exponent2Ref1[0] = Exponent2;
				int[] Exponent2SizeRef1 = new int[1];
				Exponent2SizeRef1[0] = Exponent2Size;
				byte[][] CoefficientRef1 = new byte[1][];
				CoefficientRef1[0] = Coefficient;
				int[] CoefficientSizeRef1 = new int[1];
				CoefficientSizeRef1[0] = CoefficientSize;
				// Only a successful second decode lets the arithmetic checks run.
				result = DecodePrivateKey(Blob, ModulusRef1, ModulusSizeRef1, PublicExponentRef1, PublicExponentSizeRef1, PrivateExponentRef1, PrivateExponentSizeRef1, Prime1Ref1, Prime1SizeRef1, Prime2Ref1, Prime2SizeRef1, Exponent1Ref1, Exponent1SizeRef1, Exponent2Ref1, Exponent2SizeRef1, CoefficientRef1, CoefficientSizeRef1);
				Modulus = ModulusRef1[0];
				ModulusSize = ModulusSizeRef1[0];
				PublicExponent = PublicExponentRef1[0];
				PublicExponentSize = PublicExponentSizeRef1[0];
				PrivateExponent = PrivateExponentRef1[0];
				PrivateExponentSize = PrivateExponentSizeRef1[0];
				Prime1 = Prime1Ref1[0];
				Prime1Size = Prime1SizeRef1[0];
				Prime2 = Prime2Ref1[0];
				Prime2Size = Prime2SizeRef1[0];
				Exponent1 = Exponent1Ref1[0];
				Exponent1Size = Exponent1SizeRef1[0];
				Exponent2 = Exponent2Ref1[0];
				Exponent2Size = Exponent2SizeRef1[0];
				Coefficient = CoefficientRef1[0];
				CoefficientSize = CoefficientSizeRef1[0];
			}
			if (result)
			{
				// All six integers are created before the try, so the finally block can destroy
				// each of them however the checks end.
				TLInt[] LDCreate = new TLInt[1];
				SBMath.LCreate(LDCreate);
				TLInt LD = LDCreate[0];
				TLInt[] LECreate = new TLInt[1];
				SBMath.LCreate(LECreate);
				TLInt LE = LECreate[0];
				TLInt[] LPCreate = new TLInt[1];
				SBMath.LCreate(LPCreate);
				TLInt LP = LPCreate[0];
				TLInt[] LQCreate = new TLInt[1];
				SBMath.LCreate(LQCreate);
				TLInt LQ = LQCreate[0];
				TLInt[] LMCreate = new TLInt[1];
				SBMath.LCreate(LMCreate);
				TLInt LM = LMCreate[0];
				TLInt[] LTmpCreate = new TLInt[1];
				SBMath.LCreate(LTmpCreate);
				TLInt LTmp = LTmpCreate[0];
				try
				{
					TLInt[] LPBox = new TLInt[1];
					LPBox[0] = LP;
					SBUtils.PointerToLInt(LPBox, Prime1);
					LP = LPBox[0];
					TLInt[] LQBox = new TLInt[1];
					LQBox[0] = LQ;
					SBUtils.PointerToLInt(LQBox, Prime2);
					LQ = LQBox[0];
					// Primality is tested before the product, so p * q is only compared with the
					// modulus when both factors pass LIsPrime.
					if ((SBMath.LIsPrime(LP, new TSBMathProgressFunc(), null, false) && SBMath.LIsPrime(LQ, new TSBMathProgressFunc(), null, false)))
					{
						TLInt[] LMBox = new TLInt[1];
						LMBox[0] = LM;
						SBUtils.PointerToLInt(LMBox, Modulus);
						LM = LMBox[0];
						{
							TLInt[] LTmpMultRef = new TLInt[1];
							LTmpMultRef[0] = LTmp;
							SBMath.LMult(LP, LQ, LTmpMultRef);
							LTmp = LTmpMultRef[0];
						}
						result = SBMath.LEqual(LTmp, LM);
					}
					else
						result = false;
					if (result)
					{
						// Valid when d * e mod ((p - 1) * (q - 1)) equals 1
						TLInt[] LDBox = new TLInt[1];
						LDBox[0] = LD;
						SBUtils.PointerToLInt(LDBox, PrivateExponent);
						LD = LDBox[0];
						TLInt[] LEBox = new TLInt[1];
						LEBox[0] = LE;
						SBUtils.PointerToLInt(LEBox, PublicExponent);
						LE = LEBox[0];
						{
							// LP and LQ are decremented in place, so from here on they hold p - 1
							// and q - 1 rather than the primes. LM is then reused for d * e and LP
							// for the remainder. Example: p = 5, q = 11, e = 3, d = 27 gives (p -
							// 1) * (q - 1) = 40 and d * e = 81, so the remainder is 1.
							TLInt[] LPDecRef = new TLInt[1];
							LPDecRef[0] = LP;
							SBMath.LDec(LPDecRef);
							LP = LPDecRef[0];
						}
						{
							TLInt[] LQDecRef = new TLInt[1];
							LQDecRef[0] = LQ;
							SBMath.LDec(LQDecRef);
							LQ = LQDecRef[0];
						}
						{
							TLInt[] LTmpMultRef1 = new TLInt[1];
							LTmpMultRef1[0] = LTmp;
							SBMath.LMult(LP, LQ, LTmpMultRef1);
							LTmp = LTmpMultRef1[0];
						}
						{
							TLInt[] LMMultRef = new TLInt[1];
							LMMultRef[0] = LM;
							SBMath.LMult(LD, LE, LMMultRef);
							LM = LMMultRef[0];
						}
						{
							TLInt[] LPModRef = new TLInt[1];
							LPModRef[0] = LP;
							SBMath.LMod(LM, LTmp, LPModRef);
							LP = LPModRef[0];
						}
						{
							// Subtracting one turns the "remainder equals 1" rule into a zero test
							// that LNull can answer. In the example, 1 - 1 = 0, so the key is
							// accepted.
							TLInt[] LPDecRef1 = new TLInt[1];
							LPDecRef1[0] = LP;
							SBMath.LDec(LPDecRef1);
							LP = LPDecRef1[0];
						}
						result = SBMath.LNull(LP);
					}
				}
				finally
				{
					{
						TLInt[] LDFinalRef = new TLInt[1];
						LDFinalRef[0] = LD;
						SBMath.LDestroy(LDFinalRef);
						LD = LDFinalRef[0];
					}
					{
						TLInt[] LEFinalRef = new TLInt[1];
						LEFinalRef[0] = LE;
						SBMath.LDestroy(LEFinalRef);
						LE = LEFinalRef[0];
					}
					{
						TLInt[] LPFinalRef = new TLInt[1];
						LPFinalRef[0] = LP;
						SBMath.LDestroy(LPFinalRef);
						LP = LPFinalRef[0];
					}
					{
						TLInt[] LQFinalRef = new TLInt[1];
						LQFinalRef[0] = LQ;
						SBMath.LDestroy(LQFinalRef);
						LQ = LQFinalRef[0];
					}
					{
						TLInt[] LMFinalRef = new TLInt[1];
						LMFinalRef[0] = LM;
						SBMath.LDestroy(LMFinalRef);
						LM = LMFinalRef[0];
					}
					{
						TLInt[] LTmpFinalRef = new TLInt[1];
						LTmpFinalRef[0] = LTmp;
						SBMath.LDestroy(LTmpFinalRef);
						LTmp = LTmpFinalRef[0];
					}
				}
			}
		}
		else
			result = false;
		return result;
	}

	/**
	 * Reads an RSA public key. With InnerValuesOnly false, Buffer must be one SEQUENCE holding an
	 * algorithm SEQUENCE that starts with the rsaEncryption OID, followed by a BIT STRING that
	 * wraps SEQUENCE { INTEGER n, INTEGER e }. With InnerValuesOnly true, Buffer is that inner
	 * SEQUENCE alone and AlgID is left untouched. PublicModulusSize and PublicExponentSize carry
	 * the caller's buffer capacities in and the copied lengths out.
	 */
	public static final boolean DecodePublicKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] AlgID, boolean InnerValuesOnly)
	{
		byte[] Buf = new byte[0];
		boolean result = false;
		TElASN1ConstrainedTag CTag = null;
		int RealMSize = 0;
		int RealESize = 0;
		if (!InnerValuesOnly)
		{
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try
			{
				// Exactly one top-level element is accepted, so a buffer with anything after the
				// outer SEQUENCE is rejected. A null Buffer is loaded with length 0.
				if (!Tag.LoadFromBuffer(Buffer, 0, (Buffer != null ? Buffer.length : 0)) || (Tag.SBASN1Tree$$157GetCount$public() != 1) || !Tag.GetField(0).CheckType((byte)0x30, true))
				{
					result = false;
					return result;
				}
				CTag = (TElASN1ConstrainedTag )(Tag.GetField(0));

				// Only the first field of the algorithm SEQUENCE is checked. Any parameters after
				// the OID are not inspected.
				if ((CTag.SBASN1Tree$$157GetCount$public() != 2) || !CTag.GetField(0).CheckType((byte)0x30, true) || !CTag.GetField(1).CheckType((byte)0x03, false) || !((TElASN1ConstrainedTag )(CTag.GetField(0))).GetField(0).CheckType((byte)0x06, false) || !SBUtils.CompareContent(((TElASN1SimpleTag )(((TElASN1ConstrainedTag )(CTag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)))
				{
					result = false;
					return result;
				}

				// AlgID is set before the inner key is parsed, so it is already filled when a
				// later step fails or only reports sizes.
				AlgID[0] = ((TElASN1SimpleTag )(((TElASN1ConstrainedTag )(CTag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public();
				Buf = ((TElASN1SimpleTag )(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
				// Skip the unused-bits byte of the BIT STRING
				Buf = SBStrUtils.Copy(Buf, 1, (Buf != null ? Buf.length : 0) - 1);
				TElASN1ConstrainedTag InnerTag = new TElASN1ConstrainedTag();

				try
				{
					if (!InnerTag.LoadFromBuffer(Buf) || (InnerTag.SBASN1Tree$$157GetCount$public() != 1) || !InnerTag.GetField(0).CheckType((byte)0x30, true))
					{
						result = false;
						return result;
					}
					CTag = (TElASN1ConstrainedTag )(InnerTag.GetField(0));

					if ((CTag.SBASN1Tree$$157GetCount$public() != 2) || !CTag.GetField(0).CheckType((byte)0x02, false) || !CTag.GetField(1).CheckType((byte)0x02, false))
					{
						result = false;
						return result;
					}

					{
						byte[] ContentM = ((TElASN1SimpleTag )(CTag.GetField(0))).SBASN1Tree$$101GetContent$public();
						RealMSize = (ContentM != null ? ContentM.length : 0);
					}
					{
						byte[] ContentE = ((TElASN1SimpleTag )(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
						RealESize = (ContentE != null ? ContentE.length : 0);
					}
					// If either buffer is too small, both required lengths are written back and
					// nothing is copied. The caller can then size both arrays and retry once.
					// Lengths are the INTEGER content bytes as encoded, including any leading zero
					// sign byte.
					if ((PublicModulusSize[0] < RealMSize) || (PublicExponentSize[0] < RealESize))
					{
						PublicModulusSize[0] = RealMSize;
						PublicExponentSize[0] = RealESize;
						result = false;
						return result;
					}
					Buf = ((TElASN1SimpleTag )(CTag.GetField(0))).SBASN1Tree$$101GetContent$public();
					PublicModulusSize[0] = (Buf != null ? Buf.length : 0);
					// The capacity check above guarantees PublicModulus[0] can hold this many
					// bytes, provided the caller's stated size matches the array.
					SBUtils.Move(Buf, 0, PublicModulus[0], 0, PublicModulusSize[0]);
					Buf = ((TElASN1SimpleTag )(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
					PublicExponentSize[0] = (Buf != null ? Buf.length : 0);
					SBUtils.Move(Buf, 0, PublicExponent[0], 0, PublicExponentSize[0]);
					result = true;
				}
				finally
				{
					{
						// Runs on the early returns as well, so the inner tag is released on every
						// path.
						Object[] os = new Object[1];
						os[0] = InnerTag;
						SBUtils.FreeAndNil(os);
						InnerTag = ((TElASN1ConstrainedTag )(os[0]));
					}
				}
			}
			finally
			{
				{
					Object[] os1 = new Object[1];
					os1[0] = Tag;
					SBUtils.FreeAndNil(os1);
					Tag = ((TElASN1ConstrainedTag )(os1[0]));
				}
			}
		}
		else
		{
			// Same inner parse as the outer branch, applied directly to Buffer.
			TElASN1ConstrainedTag InnerTag = new TElASN1ConstrainedTag();
			try
			{
				if (!InnerTag.LoadFromBuffer(Buffer) || (InnerTag.SBASN1Tree$$157GetCount$public() != 1) || !InnerTag.GetField(0).CheckType((byte)0x30, true))
				{
					result = false;
					return result;
				}
				CTag = (TElASN1ConstrainedTag )(InnerTag.GetField(0));
				if ((CTag.SBASN1Tree$$157GetCount$public() != 2) || !CTag.GetField(0).CheckType((byte)0x02, false) || !CTag.GetField(1).CheckType((byte)0x02, false))
				{
					result = false;
					return result;
				}

				{
					byte[] ContentM = ((TElASN1SimpleTag )(CTag.GetField(0))).SBASN1Tree$$101GetContent$public();
					RealMSize = (ContentM != null ? ContentM.length : 0);
				}
				{
					byte[] ContentE = ((TElASN1SimpleTag )(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
					RealESize = (ContentE != null ? ContentE.length : 0);
				}
				if ((PublicModulusSize[0] < RealMSize) || (PublicExponentSize[0] < RealESize))
				{
					PublicModulusSize[0] = RealMSize;
					PublicExponentSize[0] = RealESize;
					result = false;
					return result;
				}
				Buf = ((TElASN1SimpleTag )(CTag.GetField(0))).SBASN1Tree$$101GetContent$public();
				PublicModulusSize[0] = (Buf != null ? Buf.length : 0);
				SBUtils.Move(Buf, 0, PublicModulus[0], 0, PublicModulusSize[0]);
				Buf = ((TElASN1SimpleTag )(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
				PublicExponentSize[0] = (Buf != null ? Buf.length : 0);
				SBUtils.Move(Buf, 0, PublicExponent[0], 0, PublicExponentSize[0]);
				result = true;
			}
			finally
			{
				{
					Object[] os2 = new Object[1];
					os2[0] = InnerTag;
					SBUtils.FreeAndNil(os2);
					InnerTag = ((TElASN1ConstrainedTag )(os2[0]));
				}
			}
		}
		return result;
	}

}
