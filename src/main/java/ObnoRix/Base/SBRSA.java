package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {
	static byte[] Generate$$4$ZeroTagContent;
	public static final boolean ValidateSignature(byte[] Hash, byte[] PublicModulus, byte[] PublicExponent, byte[] Signature){
		boolean result = false;
		byte[] TmpBuf = new byte[0];
		int Sz = 0;
		TLInt X = null;
		TLInt E = null;
		TLInt M = null;
		TLInt Y = null;
		TLInt[] tmpX = new TLInt[]{X};
		SBMath.LCreate(tmpX);
		X = tmpX[0];
		TLInt[] tmpE = new TLInt[]{E};
		SBMath.LCreate(tmpE);
		E = tmpE[0];
		TLInt[] tmpM = new TLInt[]{M};
		SBMath.LCreate(tmpM);
		M = tmpM[0];
		TLInt[] tmpY = new TLInt[]{Y};
		SBMath.LCreate(tmpY);
		Y = tmpY[0];
		TLInt[] tmpX2 = new TLInt[]{X};
		SBUtils.PointerToLInt(tmpX2, Signature, (Signature != null ? Signature.length : 0));
		X = tmpX2[0];
		TLInt[] tmpE2 = new TLInt[]{E};
		SBUtils.PointerToLInt(tmpE2, PublicExponent, (PublicExponent != null ? PublicExponent.length : 0));
		E = tmpE2[0];
		TLInt[] tmpM2 = new TLInt[]{M};
		SBUtils.PointerToLInt(tmpM2, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
		M = tmpM2[0];
		TLInt[] tmpY2 = new TLInt[]{Y};
		SBMath.LMModPower(X, E, M, tmpY2, new TSBMathProgressFunc(), null, false);
		Y = tmpY2[0];
		Sz = Y.Length << 2;
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		byte[][] tmpTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpTmpBuf, 0);
		byte[][] refToTmpTmpBuf = tmpTmpBuf;
		refToTmpTmpBuf[0] = TmpBuf;
		int[] tmpSz = new int[]{Sz};
		SBUtils.LIntToPointer(Y, refToTmpTmpBuf, tmpSz);
		TmpBuf = refToTmpTmpBuf[0];
		Sz = tmpSz[0];
		TLInt[] tmpX3 = new TLInt[]{X};
		SBMath.LDestroy(tmpX3);
		X = tmpX3[0];
		TLInt[] tmpE3 = new TLInt[]{E};
		SBMath.LDestroy(tmpE3);
		E = tmpE3[0];
		TLInt[] tmpM3 = new TLInt[]{M};
		SBMath.LDestroy(tmpM3);
		M = tmpM3[0];
		TLInt[] tmpY3 = new TLInt[]{Y};
		SBMath.LDestroy(tmpY3);
		Y = tmpY3[0];
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		int PublicModulusSize = PublicModulus != null ? PublicModulus.length : 0;
		if (PublicModulusSize < Sz){
			SBUtils.Move(TmpBuf, Sz - PublicModulusSize, TmpBuf, 0, PublicModulusSize);
			TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[PublicModulusSize], false, true);
		}
		// Block type 1 padding: [00] 01 FF .. FF 00 followed by the signed data
		if ((((TmpBuf != null ? TmpBuf.length : 0) >= 2) && ((TmpBuf[0] & 0xff) == 0) && ((TmpBuf[1] & 0xff) == 1)) || ((TmpBuf[0] & 0xff) == 1)){
			if ((TmpBuf[0] & 0xff) != 1){
				Sz = 2;
			}
			else {
				Sz = 1;
			}
			while (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 255)){
				Sz += 1;
			}
			if (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 0) && (((TmpBuf != null ? TmpBuf.length : 0) - Sz - 1) == (Hash != null ? Hash.length : 0))){
				Sz = (Hash != null ? Hash.length : 0);
				result = SBUtils.CompareMem(TmpBuf, (TmpBuf != null ? TmpBuf.length : 0) - Sz, Hash, 0);
			}
		}
		return result;
	}
	public static final byte[] ExtractSignedData(byte[] PublicModulus, byte[] PublicExponent, byte[] Signature){
		byte[] result = new byte[0];
		byte[] TmpBuf = new byte[0];
		int Sz = 0;
		TLInt X = null;
		TLInt E = null;
		TLInt M = null;
		TLInt Y = null;
		TLInt[] tmpX = new TLInt[]{X};
		SBMath.LCreate(tmpX);
		X = tmpX[0];
		TLInt[] tmpE = new TLInt[]{E};
		SBMath.LCreate(tmpE);
		E = tmpE[0];
		TLInt[] tmpM = new TLInt[]{M};
		SBMath.LCreate(tmpM);
		M = tmpM[0];
		TLInt[] tmpY = new TLInt[]{Y};
		SBMath.LCreate(tmpY);
		Y = tmpY[0];
		TLInt[] tmpX2 = new TLInt[]{X};
		SBUtils.PointerToLInt(tmpX2, Signature, (Signature != null ? Signature.length : 0));
		X = tmpX2[0];
		TLInt[] tmpE2 = new TLInt[]{E};
		SBUtils.PointerToLInt(tmpE2, PublicExponent, (PublicExponent != null ? PublicExponent.length : 0));
		E = tmpE2[0];
		TLInt[] tmpM2 = new TLInt[]{M};
		SBUtils.PointerToLInt(tmpM2, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
		M = tmpM2[0];
		TLInt[] tmpY2 = new TLInt[]{Y};
		SBMath.LMModPower(X, E, M, tmpY2, new TSBMathProgressFunc(), null, false);
		Y = tmpY2[0];
		Sz = Y.Length << 2;
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		byte[][] tmpTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpTmpBuf, 0);
		byte[][] refToTmpTmpBuf = tmpTmpBuf;
		refToTmpTmpBuf[0] = TmpBuf;
		int[] tmpSz = new int[]{Sz};
		SBUtils.LIntToPointer(Y, refToTmpTmpBuf, tmpSz);
		TmpBuf = refToTmpTmpBuf[0];
		Sz = tmpSz[0];
		TLInt[] tmpX3 = new TLInt[]{X};
		SBMath.LDestroy(tmpX3);
		X = tmpX3[0];
		TLInt[] tmpE3 = new TLInt[]{E};
		SBMath.LDestroy(tmpE3);
		E = tmpE3[0];
		TLInt[] tmpM3 = new TLInt[]{M};
		SBMath.LDestroy(tmpM3);
		M = tmpM3[0];
		TLInt[] tmpY3 = new TLInt[]{Y};
		SBMath.LDestroy(tmpY3);
		Y = tmpY3[0];
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		int PublicModulusSize = PublicModulus != null ? PublicModulus.length : 0;
		if (PublicModulusSize < Sz){
			SBUtils.Move(TmpBuf, Sz - PublicModulusSize, TmpBuf, 0, PublicModulusSize);
			TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[PublicModulusSize], false, true);
		}
		result = SBUtils.EmptyArray();
		// Block type 1 padding: [00] 01 FF .. FF 00 followed by the signed data
		if ((((TmpBuf != null ? TmpBuf.length : 0) >= 2) && ((TmpBuf[0] & 0xff) == 0) && ((TmpBuf[1] & 0xff) == 1)) || ((TmpBuf[0] & 0xff) == 1)){
			if ((TmpBuf[0] & 0xff) != 1){
				Sz = 2;
			}
			else {
				Sz = 1;
			}
			while (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 255)){
				Sz += 1;
			}
			if (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 0)){
				result = SBUtils.CloneBuffer(TmpBuf, Sz + 1, ((TmpBuf != null ? TmpBuf.length : 0) - Sz) - 1);
			}
		}
		return result;
	}
	public static final boolean Generate(int Bits, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize){
		boolean result = false;
		TLInt P = null;
		TLInt Q = null;
		TLInt N = null;
		TLInt Phi = null;
		TLInt PDec = null;
		TLInt QDec = null;
		int Sz = 0;
		Sz = Bits >>> 3;
		result = false;
		if ((PublicModulusSize[0] >= Sz) && (PrivateExponentSize[0] >= Sz) && (PublicExponentSize[0] >= 4)){
			TLInt[] tmpP = new TLInt[]{P};
			SBMath.LCreate(tmpP);
			P = tmpP[0];
			TLInt[] tmpQ = new TLInt[]{Q};
			SBMath.LCreate(tmpQ);
			Q = tmpQ[0];
			TLInt[] tmpN = new TLInt[]{N};
			SBMath.LCreate(tmpN);
			N = tmpN[0];
			TLInt[] tmpPhi = new TLInt[]{Phi};
			SBMath.LCreate(tmpPhi);
			Phi = tmpPhi[0];
			TLInt[] tmpPDec = new TLInt[]{PDec};
			SBMath.LCreate(tmpPDec);
			PDec = tmpPDec[0];
			TLInt[] tmpQDec = new TLInt[]{QDec};
			SBMath.LCreate(tmpQDec);
			QDec = tmpQDec[0];
			SBMath.LGenPrime(P, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
			SBMath.LGenPrime(Q, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
			TLInt[] tmpN2 = new TLInt[]{N};
			SBMath.LMult(P, Q, tmpN2);
			N = tmpN2[0];
			TLInt[] tmpPDec2 = new TLInt[]{PDec};
			SBMath.LSub(P, Phi, tmpPDec2);
			PDec = tmpPDec2[0];
			TLInt[] tmpQDec2 = new TLInt[]{QDec};
			SBMath.LSub(Q, Phi, tmpQDec2);
			QDec = tmpQDec2[0];
			TLInt[] tmpPhi2 = new TLInt[]{Phi};
			SBMath.LMult(PDec, QDec, tmpPhi2);
			Phi = tmpPhi2[0];
			// Public exponent 65537
			TLInt[] tmpPDec3 = new TLInt[]{PDec};
			SBMath.LInit(tmpPDec3, "00010001");
			PDec = tmpPDec3[0];
			TLInt[] tmpP2 = new TLInt[]{P};
			TLInt[] tmpQDec3 = new TLInt[]{QDec};
			SBMath.LGCD(PDec, Phi, tmpP2, tmpQDec3);
			P = tmpP2[0];
			QDec = tmpQDec3[0];
			byte[][] tmpPublicModulus = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpPublicModulus, 0);
			byte[][] refToTmpPublicModulus = tmpPublicModulus;
			refToTmpPublicModulus[0] = PublicModulus[0];
			int[] tmpPublicModulusSize = new int[]{PublicModulusSize[0]};
			SBUtils.LIntToPointer(N, refToTmpPublicModulus, tmpPublicModulusSize);
			PublicModulus[0] = refToTmpPublicModulus[0];
			PublicModulusSize[0] = tmpPublicModulusSize[0];
			byte[][] tmpPublicExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpPublicExponent, 0);
			byte[][] refToTmpPublicExponent = tmpPublicExponent;
			refToTmpPublicExponent[0] = PublicExponent[0];
			int[] tmpPublicExponentSize = new int[]{PublicExponentSize[0]};
			SBUtils.LIntToPointer(PDec, refToTmpPublicExponent, tmpPublicExponentSize);
			PublicExponent[0] = refToTmpPublicExponent[0];
			PublicExponentSize[0] = tmpPublicExponentSize[0];
			byte[][] tmpPrivateExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpPrivateExponent, 0);
			byte[][] refToTmpPrivateExponent = tmpPrivateExponent;
			refToTmpPrivateExponent[0] = PrivateExponent[0];
			int[] tmpPrivateExponentSize = new int[]{PrivateExponentSize[0]};
			SBUtils.LIntToPointer(QDec, refToTmpPrivateExponent, tmpPrivateExponentSize);
			PrivateExponent[0] = refToTmpPrivateExponent[0];
			PrivateExponentSize[0] = tmpPrivateExponentSize[0];
			TLInt[] tmpP3 = new TLInt[]{P};
			SBMath.LDestroy(tmpP3);
			P = tmpP3[0];
			TLInt[] tmpQ2 = new TLInt[]{Q};
			SBMath.LDestroy(tmpQ2);
			Q = tmpQ2[0];
			TLInt[] tmpN3 = new TLInt[]{N};
			SBMath.LDestroy(tmpN3);
			N = tmpN3[0];
			TLInt[] tmpPhi3 = new TLInt[]{Phi};
			SBMath.LDestroy(tmpPhi3);
			Phi = tmpPhi3[0];
			TLInt[] tmpPDec4 = new TLInt[]{PDec};
			SBMath.LDestroy(tmpPDec4);
			PDec = tmpPDec4[0];
			TLInt[] tmpQDec4 = new TLInt[]{QDec};
			SBMath.LDestroy(tmpQDec4);
			QDec = tmpQDec4[0];
			result = true;
		}
		else {
			PublicModulusSize[0] = Sz;
			PrivateExponentSize[0] = Sz;
			PublicExponentSize[0] = Sz;
			result = false;
		}
		return result;
	}
	static {
		Generate$$4$ZeroTagContent = new byte[1];
		Generate$$4$ZeroTagContent[0] = 0;
	}
}
