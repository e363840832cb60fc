/*
 * Implements RSA over the TLInt big-integer type: key generation, PKCS#1 v1.5 signing,
 * verification, encryption and decryption, OAEP encryption and decryption, PSS signing and
 * verification, and DER encoding and decoding of public keys and of positional INTEGER private-key
 * blobs. Byte arrays are turned into TLInt values with SBUtils.PointerToLInt, combined with SBMath
 * routines such as LMModPower, and written back with LIntToPointer. Outputs travel through
 * one-element arrays. Many methods follow a size protocol: a buffer that is too small gets the
 * required size stored and false returned, so IsValidKey, SignPSS, DecryptOAEP and the blob
 * PerformExponentiation call DecodePrivateKey once with zero sizes and again with exact-size
 * arrays. The blob-based Sign, Decrypt and PerformExponentiation read fields 1 and 4 to 8 by
 * position and recombine two half-size exponentiations with the Chinese remainder theorem.
 */
package ObnoRix.Base;
import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Static RSA helpers over TLInt big integers: key generation and signing with PKCS#1 v1.5 block
 * type 1 padding (00 01 FF..FF 00 digest).
 */
//// This unit provides support for RSA algorithm.
@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray", "UnusedValue", "MismatchedQueryAndUpdateOfCollection", "Duplicates", "ConstantConditions"})
public final class SBRSA {
	// One-byte array used as the content of the leading version INTEGER in the blob built by the
	// blob-producing Generate. The static initializer at the end of the class stores zero in its
	// only byte.
	static byte[] Generate$$4$ZeroTagContent = new byte[1];
	// Recovers the padded block as Signature raised to PublicExponent modulo PublicModulus. It
	// returns true only when the block has the block type 1 layout and the bytes after the zero
	// separator are exactly as long as Hash and equal to it; every other layout yields false.
	public static final boolean ValidateSignature(byte[] Hash, byte[] PublicModulus, byte[] PublicExponent, byte[] Signature){
		boolean result = false;
		byte[] TmpBuf = new byte[0];
		int Sz = 0;
		TLInt X = null;
		TLInt E = null;
		TLInt M = null;
		TLInt Y = null;
		// Each TLInt goes through a one-element array because the SBMath and SBUtils routines take
		// var-style references and may store a different object there. The local is refreshed from
		// the array after every call.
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
		// Loads signature, exponent and modulus; a null array is passed with length zero.
		SBUtils.PointerToLInt(tmpX2, Signature, (Signature != null ? Signature.length : 0));
		X = tmpX2[0];
		TLInt[] tmpE2 = new TLInt[]{E};
		SBUtils.PointerToLInt(tmpE2, PublicExponent, (PublicExponent != null ? PublicExponent.length : 0));
		E = tmpE2[0];
		TLInt[] tmpM2 = new TLInt[]{M};
		SBUtils.PointerToLInt(tmpM2, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
		M = tmpM2[0];
		TLInt[] tmpY2 = new TLInt[]{Y};
		// Y receives Signature^PublicExponent mod PublicModulus, which for a matching signature is
		// the padded block built by Sign.
		SBMath.LMModPower(X, E, M, tmpY2, new TSBMathProgressFunc(), null, false);
		Y = tmpY2[0];
		// The code treats each unit of Length as four bytes, so Length << 2 is the capacity handed
		// to LIntToPointer; 32 units give 128 bytes.
		Sz = Y.Length << 2;
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		byte[][] tmpTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpTmpBuf, 0);
		byte[][] refToTmpTmpBuf = tmpTmpBuf;
		refToTmpTmpBuf[0] = TmpBuf;
		int[] tmpSz = new int[]{Sz};
		// LIntToPointer fills TmpBuf and replaces Sz with the number of bytes it actually wrote,
		// and the trim below relies on that count.
		SBUtils.LIntToPointer(Y, refToTmpTmpBuf, tmpSz);
		TmpBuf = refToTmpTmpBuf[0];
		Sz = tmpSz[0];
		// All four integers are released before the padding is inspected, so nothing below touches
		// X, E, M or Y.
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
		// Shrinks TmpBuf to the Sz bytes that were written.
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		int PublicModulusSize = PublicModulus != null ? PublicModulus.length : 0;
		// If more bytes were written than the modulus has, only the trailing PublicModulusSize
		// bytes are kept and moved to the front. Example: Sz 132 with a 128-byte modulus keeps
		// bytes 4 to 131.
		if (PublicModulusSize < Sz){
			SBUtils.Move(TmpBuf, Sz - PublicModulusSize, TmpBuf, 0, PublicModulusSize);
			TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[PublicModulusSize], false, true);
		}
		// Block type 1 padding: [00] 01 FF .. FF 00 followed by the signed data
		if ((((TmpBuf != null ? TmpBuf.length : 0) >= 2) && ((TmpBuf[0] & 0xff) == 0) && ((TmpBuf[1] & 0xff) == 1)) || ((TmpBuf[0] & 0xff) == 1)){
			// The block is accepted with its leading zero (00 01 ...) or with that byte absent (01
			// ...). The FF scan therefore starts at index 2 or at index 1.
			if ((TmpBuf[0] & 0xff) != 1){
				Sz = 2;
			}
			else {
				Sz = 1;
			}
			// Sz stops at the first byte that is not FF, or at the end of the buffer.
			while (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 255)){
				Sz += 1;
			}
			// The byte after the padding must be zero and exactly Hash.length bytes must follow
			// it. Example: a 128-byte block of 00 01, 105 FF, 00 and a 20-byte hash stops the scan
			// at 107, and 128 - 107 - 1 = 20 matches.
			if (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 0) && (((TmpBuf != null ? TmpBuf.length : 0) - Sz - 1) == (Hash != null ? Hash.length : 0))){
				Sz = (Hash != null ? Hash.length : 0);
				// Compares the trailing Hash-length bytes of the block with Hash; result stays
				// false whenever an earlier check fails.
				result = SBUtils.CompareMem(TmpBuf, (TmpBuf != null ? TmpBuf.length : 0) - Sz, Hash, 0);
			}
		}
		return result;
	}
	// Performs the same public-key recovery and trimming as ValidateSignature. Instead of
	// comparing with a hash, it returns a copy of whatever follows the zero separator after the
	// block type 1 padding.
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
		// Capacity is four bytes per Length unit, as in ValidateSignature.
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
		// Trims to the written length, then keeps at most the trailing modulus-length bytes.
		TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Sz], false, true);
		int PublicModulusSize = PublicModulus != null ? PublicModulus.length : 0;
		if (PublicModulusSize < Sz){
			SBUtils.Move(TmpBuf, Sz - PublicModulusSize, TmpBuf, 0, PublicModulusSize);
			TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[PublicModulusSize], false, true);
		}
		// Starts from SBUtils.EmptyArray(), so a failed layout check returns that value rather
		// than the initial zero-length array.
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
			// No length is required here: any number of bytes after the zero separator, including
			// none, is returned. A separator in the last position yields a zero-length copy.
			if (((TmpBuf != null ? TmpBuf.length : 0) > Sz) && ((TmpBuf[Sz] & 0xff) == 0)){
				result = SBUtils.CloneBuffer(TmpBuf, Sz + 1, ((TmpBuf != null ? TmpBuf.length : 0) - Sz) - 1);
			}
		}
		return result;
	}
	// Generates a key pair and writes modulus, public exponent and private exponent into caller
	// buffers. Sizes must be at least Bits/8 bytes for modulus and private exponent, and 4 bytes
	// for the public exponent. Otherwise all three sizes become Bits/8 and false is returned; for
	// Bits = 1024 that is 128.
	public static final boolean Generate(int Bits, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize){
		boolean result = false;
		TLInt P = null;
		TLInt Q = null;
		TLInt N = null;
		TLInt Phi = null;
		TLInt PDec = null;
		TLInt QDec = null;
		int Sz = 0;
		// Sz is the key size in bytes; Bits = 2048 gives 256.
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
			// Both primes get the same size argument, Bits >>> 6, which is 16 for Bits = 1024;
			// their product becomes the modulus.
			SBMath.LGenPrime(P, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
			SBMath.LGenPrime(Q, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
			TLInt[] tmpN2 = new TLInt[]{N};
			SBMath.LMult(P, Q, tmpN2);
			N = tmpN2[0];
			TLInt[] tmpPDec2 = new TLInt[]{PDec};
			// Phi still holds only what LCreate gave it. Subtracting it from P and from Q gives
			// PDec and QDec, and their product then overwrites Phi and becomes the modulus passed
			// to LGCD.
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
			// PDec is free once its value has been multiplied into Phi, so it is reused to hold
			// the public exponent.
			SBMath.LInit(tmpPDec3, "00010001");
			PDec = tmpPDec3[0];
			TLInt[] tmpP2 = new TLInt[]{P};
			TLInt[] tmpQDec3 = new TLInt[]{QDec};
			// P is no longer needed after N was formed, so it takes LGCD's third output. The
			// fourth output, QDec, is what gets written out as the private exponent.
			SBMath.LGCD(PDec, Phi, tmpP2, tmpQDec3);
			P = tmpP2[0];
			QDec = tmpQDec3[0];
			byte[][] tmpPublicModulus = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpPublicModulus, 0);
			byte[][] refToTmpPublicModulus = tmpPublicModulus;
			refToTmpPublicModulus[0] = PublicModulus[0];
			int[] tmpPublicModulusSize = new int[]{PublicModulusSize[0]};
			// LIntToPointer writes N into the caller's modulus buffer and replaces the stored size
			// with the bytes actually written, so callers should read the size back rather than
			// assume Bits/8.
			SBUtils.LIntToPointer(N, refToTmpPublicModulus, tmpPublicModulusSize);
			PublicModulus[0] = refToTmpPublicModulus[0];
			PublicModulusSize[0] = tmpPublicModulusSize[0];
			byte[][] tmpPublicExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpPublicExponent, 0);
			byte[][] refToTmpPublicExponent = tmpPublicExponent;
			refToTmpPublicExponent[0] = PublicExponent[0];
			int[] tmpPublicExponentSize = new int[]{PublicExponentSize[0]};
			// Writes the exponent held in PDec to the caller's public exponent buffer.
			SBUtils.LIntToPointer(PDec, refToTmpPublicExponent, tmpPublicExponentSize);
			PublicExponent[0] = refToTmpPublicExponent[0];
			PublicExponentSize[0] = tmpPublicExponentSize[0];
			byte[][] tmpPrivateExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpPrivateExponent, 0);
			byte[][] refToTmpPrivateExponent = tmpPrivateExponent;
			refToTmpPrivateExponent[0] = PrivateExponent[0];
			int[] tmpPrivateExponentSize = new int[]{PrivateExponentSize[0]};
			// Writes QDec as the private exponent.
			SBUtils.LIntToPointer(QDec, refToTmpPrivateExponent, tmpPrivateExponentSize);
			PrivateExponent[0] = refToTmpPrivateExponent[0];
			PrivateExponentSize[0] = tmpPrivateExponentSize[0];
			// Releases all six integers now that their bytes have been written out.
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
			// The public exponent size is reported as Sz too, although the check above asks only
			// for 4 bytes there.
			PublicModulusSize[0] = Sz;
			PrivateExponentSize[0] = Sz;
			PublicExponentSize[0] = Sz;
			result = false;
		}
		return result;
	}

	// Generates a key as the first overload does and also builds a nine-INTEGER blob: version,
	// modulus, public exponent, private exponent, P, Q, two reduced exponents and a coefficient,
	// in the positions that the blob-based Sign, Decrypt and DecodePrivateKey read. It returns
	// false with the required sizes stored when a buffer is too small, false if prime generation
	// throws, and otherwise the result of saving the blob.
	public static final boolean Generate(int Bits, byte[][] PublicModulus, // [var]
			int[] PublicModulusSize, // [var]
			byte[][] PublicExponent, // [var]
			int[] PublicExponentSize, // [var]
			byte[][] PrivateExponent, // [var]
			int[] PrivateExponentSize, // [var]
			byte[][] PrivateKeyBlob, // [var]
			int[] PrivateKeyBlobSize, // [var]
			TSBMathProgressFunc ProgressFunc, TObject Data) {
		TSBMathProgressFunc l_ProgressFunc = new TSBMathProgressFunc();
		byte[] Buffer = new byte[0];
		int s;
		int EstimatedBlobSize;

		boolean Result = false;
		TLInt P;
		TLInt Q;
		TLInt N;
		TLInt Phi;
		TLInt PDec;
		TLInt QDec;
		TLInt Tmp1;
		TLInt Tmp2;
		TLInt Tmp3;

		TLInt[] LRef1 = new TLInt[1];
		TLInt[] LRef2 = new TLInt[1];

		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		byte[][] Buf1 = new byte[1][]; // typed
		byte[][] Buf2 = new byte[1][]; // typed
		int[] BufSize1 = new int[1];
		int[] BufSize2 = new int[1];

		// Copies the caller's progress function into a local instance, and both prime generations
		// receive that instance.
		ProgressFunc.fpcDeepCopy(l_ProgressFunc);

		// s is the key size in bytes.
		s = Bits >>> 3;

		// estimated size of the encoded private key
		EstimatedBlobSize = (s << 2) + ((s >>> 1) + 1) + 5 + 64;

		// For Bits = 1024, s is 128 and EstimatedBlobSize is 512 + 65 + 5 + 64 = 646. All four
		// buffers must meet their minimums before any work starts.
		if ((PublicModulusSize[0] >= s) && (PrivateExponentSize[0] >= s)
				&& (PublicExponentSize[0] >= 4)
				&& (PrivateKeyBlobSize[0] >= EstimatedBlobSize)) {
			// LRef1 is the shared reference slot for all nine creations; each result is copied out
			// before the next call reuses the slot.
			SBMath.LCreate(LRef1);
			P = LRef1[0];
			SBMath.LCreate(LRef1);
			Q = LRef1[0];
			SBMath.LCreate(LRef1);
			N = LRef1[0];
			SBMath.LCreate(LRef1);
			Phi = LRef1[0];
			SBMath.LCreate(LRef1);
			PDec = LRef1[0];
			SBMath.LCreate(LRef1);
			QDec = LRef1[0];
			SBMath.LCreate(LRef1);
			Tmp1 = LRef1[0];
			SBMath.LCreate(LRef1);
			Tmp2 = LRef1[0];
			SBMath.LCreate(LRef1);
			Tmp3 = LRef1[0];
			try {
				// If either LGenPrime throws, the method returns false. That return still runs the
				// outer finally, so the nine integers are destroyed, and no output buffer has been
				// touched yet.
				try {
					// Unlike the first overload, these calls receive the caller's Data and pass
					// true as the last argument.
					SBMath.LGenPrime(P, Bits >>> 6, true, l_ProgressFunc, Data, true);
					SBMath.LGenPrime(Q, Bits >>> 6, true, l_ProgressFunc, Data, true);
				} catch (Throwable e) {
					// prime generation failed
					return false;
				}

				// The arithmetic mirrors the first overload: N = P * Q, PDec and QDec are
				// differences with the freshly created Phi, and their product replaces Phi.
				LRef1[0] = N;
				SBMath.LMult(P, Q, LRef1);
				N = LRef1[0];
				LRef1[0] = PDec;
				SBMath.LSub(P, Phi, LRef1);
				PDec = LRef1[0];
				LRef1[0] = QDec;
				SBMath.LSub(Q, Phi, LRef1);
				QDec = LRef1[0];
				LRef1[0] = Phi;
				SBMath.LMult(PDec, QDec, LRef1);
				Phi = LRef1[0];
				// Tmp3 holds the public exponent, Tmp2 receives the private exponent from LGCD and
				// Tmp1 takes the other output. P and Q stay intact because the blob needs them.
				LRef1[0] = Tmp3;
				SBMath.LInit(LRef1, "00010001");
				Tmp3 = LRef1[0];
				LRef1[0] = Tmp1;
				LRef2[0] = Tmp2;
				SBMath.LGCD(Tmp3, Phi, LRef1, LRef2);
				Tmp1 = LRef1[0];
				Tmp2 = LRef2[0];

				// Buf1 and BufSize1 are reused for the three outputs, and each caller size is
				// replaced by the count LIntToPointer wrote.
				Buf1[0] = PublicModulus[0];
				BufSize1[0] = PublicModulusSize[0];
				SBUtils.LIntToPointer(N, Buf1, BufSize1);
				PublicModulus[0] = Buf1[0];
				PublicModulusSize[0] = BufSize1[0];
				Buf1[0] = PublicExponent[0];
				BufSize1[0] = PublicExponentSize[0];
				SBUtils.LIntToPointer(Tmp3, Buf1, BufSize1);
				PublicExponent[0] = Buf1[0];
				PublicExponentSize[0] = BufSize1[0];
				Buf1[0] = PrivateExponent[0];
				BufSize1[0] = PrivateExponentSize[0];
				SBUtils.LIntToPointer(Tmp2, Buf1, BufSize1);
				PrivateExponent[0] = Buf1[0];
				PrivateExponentSize[0] = BufSize1[0];

				// The blob is a constructed SEQUENCE (tag 48) of primitive INTEGERs (tag 2), and
				// the finally frees the tag whatever SaveToBuffer returns.
				Tag = new TElASN1ConstrainedTag();
				try {
					Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Zero
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					// The version field takes its content from the one-byte zero array in the
					// static field.
					STag.SBASN1Tree$$102SetContent$public(Generate$$4$ZeroTagContent);

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // modulus
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					// A first byte of 128 or more would read as a negative DER INTEGER, so a zero
					// byte is prepended. Example: modulus bytes C3 ... are stored as 00 C3 ...
					if ((PublicModulus[0][0] & 0xff) < 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[PublicModulus[0] == null ? 0 : PublicModulus[0].length],
								false, true);
						SBUtils.Move(PublicModulus[0], 0, Buffer, 0,
								PublicModulus[0] == null ? 0 : PublicModulus[0].length);
					} else {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(PublicModulus[0] == null ? 0 : PublicModulus[0].length) + 1],
								false, true);
						Buffer[0] = 0;
						SBUtils.Move(PublicModulus[0], 0, Buffer, 1,
								PublicModulus[0] == null ? 0 : PublicModulus[0].length);
					}
					// Buffer is reused for every field, and each tag receives it through
					// CloneBuffer.
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Public Exponent
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					// Same sign-byte rule for the public exponent: a first byte below 128 is
					// stored unchanged.
					if ((PublicExponent[0][0] & 0xff) < 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[PublicExponent[0] == null ? 0 : PublicExponent[0].length],
								false, true);
						SBUtils.Move(PublicExponent[0], 0, Buffer, 0,
								PublicExponent[0] == null ? 0 : PublicExponent[0].length);
					} else {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(PublicExponent[0] == null ? 0 : PublicExponent[0].length) + 1],
								false, true);
						Buffer[0] = 0;
						SBUtils.Move(PublicExponent[0], 0, Buffer, 1,
								PublicExponent[0] == null ? 0 : PublicExponent[0].length);
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Private Exponent
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					// Same sign-byte rule for the private exponent.
					if ((PrivateExponent[0][0] & 0xff) < 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[PrivateExponent[0] == null ? 0 : PrivateExponent[0].length],
								false, true);
						SBUtils.Move(PrivateExponent[0], 0, Buffer, 0,
								PrivateExponent[0] == null ? 0 : PrivateExponent[0].length);
					} else {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(PrivateExponent[0] == null ? 0 : PrivateExponent[0].length) + 1],
								false, true);
						Buffer[0] = 0;
						SBUtils.Move(PrivateExponent[0], 0, Buffer, 1,
								PrivateExponent[0] == null ? 0 : PrivateExponent[0].length);
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // P
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					// P and Q are serialised here straight from the TLInt into a buffer of Length
					// << 2 bytes. The sign byte is added afterwards by growing the buffer by one
					// and shifting its bytes right.
					Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
							new byte[(P.Length << 2)], false, true);
					BufSize2[0] = P.Length << 2;
					Buf2[0] = Buffer;
					SBUtils.LIntToPointer(P, Buf2, BufSize2);
					Buffer = Buf2[0];
					// Example: a prime whose serialised first byte is E1 grows by one byte and
					// gets 00 in front.
					if ((Buffer[0] & 0xff) >= 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(Buffer == null ? 0 : Buffer.length) + 1], false, true);
						SBUtils.Move(Buffer, 0, Buffer, 1, (Buffer == null ? 0 : Buffer.length) - 1);
						Buffer[0] = 0;
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					// Q is encoded the same way as P.
					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Q
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
							new byte[(Q.Length << 2)], false, true);
					BufSize2[0] = Q.Length << 2;
					Buf2[0] = Buffer;
					SBUtils.LIntToPointer(Q, Buf2, BufSize2);
					Buffer = Buf2[0];
					if ((Buffer[0] & 0xff) >= 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(Buffer == null ? 0 : Buffer.length) + 1], false, true);
						SBUtils.Move(Buffer, 0, Buffer, 1, (Buffer == null ? 0 : Buffer.length) - 1);
						Buffer[0] = 0;
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					LRef1[0] = Tmp3;
					// Tmp3 = private exponent mod PDec, stored as field 6. The CRT code in Sign,
					// Decrypt and PerformExponentiation reads that field as the exponent used
					// modulo P.
					SBMath.LMod(Tmp2, PDec, LRef1);
					Tmp3 = LRef1[0];
					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // D mod PDec
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
							new byte[(Tmp3.Length << 2)], false, true);
					BufSize2[0] = Tmp3.Length << 2;
					Buf2[0] = Buffer;
					SBUtils.LIntToPointer(Tmp3, Buf2, BufSize2);
					Buffer = Buf2[0];
					if ((Buffer[0] & 0xff) >= 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(Buffer == null ? 0 : Buffer.length) + 1], false, true);
						SBUtils.Move(Buffer, 0, Buffer, 1, (Buffer == null ? 0 : Buffer.length) - 1);
						Buffer[0] = 0;
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					LRef1[0] = Tmp3;
					// The same reduction with QDec gives field 7, which is read back as dQ and
					// used modulo Q.
					SBMath.LMod(Tmp2, QDec, LRef1);
					Tmp3 = LRef1[0];
					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // D mod QDec
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
							new byte[(Tmp3.Length << 2)], false, true);
					BufSize2[0] = Tmp3.Length << 2;
					Buf2[0] = Buffer;
					SBUtils.LIntToPointer(Tmp3, Buf2, BufSize2);
					Buffer = Buf2[0];
					if ((Buffer[0] & 0xff) >= 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(Buffer == null ? 0 : Buffer.length) + 1], false, true);
						SBUtils.Move(Buffer, 0, Buffer, 1, (Buffer == null ? 0 : Buffer.length) - 1);
						Buffer[0] = 0;
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					LRef1[0] = Tmp1;
					LRef2[0] = Tmp3;
					// The arguments are Q then P, the reverse of the third overload's LGCD(P, Q).
					// Tmp3 receives the value stored in field 8, which the CRT readers multiply by
					// (M1 - M2) and reduce modulo P as qInv.
					SBMath.LGCD(Q, P, LRef1, LRef2);
					Tmp1 = LRef1[0];
					Tmp3 = LRef2[0];
					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Coefficient
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
							new byte[(Tmp3.Length << 2)], false, true);
					BufSize2[0] = Tmp3.Length << 2;
					Buf2[0] = Buffer;
					SBUtils.LIntToPointer(Tmp3, Buf2, BufSize2);
					Buffer = Buf2[0];
					if ((Buffer[0] & 0xff) >= 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(Buffer == null ? 0 : Buffer.length) + 1], false, true);
						SBUtils.Move(Buffer, 0, Buffer, 1, (Buffer == null ? 0 : Buffer.length) - 1);
						Buffer[0] = 0;
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					Buf2[0] = PrivateKeyBlob[0];
					BufSize2[0] = PrivateKeyBlobSize[0];
					// SaveToBuffer fills the caller's blob buffer, updates its size and supplies
					// the return value.
					Result = Tag.SaveToBuffer(Buf2, BufSize2);
					PrivateKeyBlob[0] = Buf2[0];
					PrivateKeyBlobSize[0] = BufSize2[0];
				} finally {
					// Frees the ASN.1 tree whether encoding succeeded or threw.
					Tag.Free();
				}
			} finally {
				// Runs on every exit after the integers were created, including the false return
				// after a failed prime generation.
				LRef1[0] = P;
				SBMath.LDestroy(LRef1);
				LRef1[0] = Q;
				SBMath.LDestroy(LRef1);
				LRef1[0] = N;
				SBMath.LDestroy(LRef1);
				LRef1[0] = Phi;
				SBMath.LDestroy(LRef1);
				LRef1[0] = PDec;
				SBMath.LDestroy(LRef1);
				LRef1[0] = QDec;
				SBMath.LDestroy(LRef1);
				LRef1[0] = Tmp1;
				SBMath.LDestroy(LRef1);
				LRef1[0] = Tmp2;
				SBMath.LDestroy(LRef1);
				LRef1[0] = Tmp3;
				SBMath.LDestroy(LRef1);
			}
		} else {
			// Size probe: all three key sizes are reported as s and the blob size as
			// EstimatedBlobSize; nothing is generated.
			PublicModulusSize[0] = s;
			PrivateExponentSize[0] = s;
			PublicExponentSize[0] = s;
			PrivateKeyBlobSize[0] = EstimatedBlobSize;
			Result = false;
		}

		return Result;
	}



  // Fills caller-owned TLInt objects: generates P and Q, orders them so P is not greater than Q,
  // then sets N, a public exponent of 65537, the private exponent and U. Any null argument returns
  // false before anything is created. Only the four temporaries made here are destroyed; the six
  // arguments stay with the caller.
  public static final boolean Generate(int Bits, TLInt PublicModulus, TLInt PublicExponent, TLInt PrivateExponent,
      TLInt P, TLInt Q, TLInt U) {
    if (PublicModulus == null || PublicExponent == null || PrivateExponent == null || P == null
        || Q == null || U == null) {
      return false;
    }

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

      // Swaps the two values through Tmp1 with three LCopy calls; Tmp1 is free because nothing has
      // been stored in it yet.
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
        // N = P * Q goes into PublicModulus.
        SBMath.LMult(P, Q, ref);
        PublicModulus = ref[0];
      }

      // Calc Phi(N);
      {
        TLInt[] ref = new TLInt[1];
        ref[0] = PDec;
        // Phi is still in its freshly created state when it is subtracted from P and from Q.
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
        // The product of the two differences replaces Phi and is the modulus handed to LGCD below.
        SBMath.LMult(PDec, QDec, ref);
        Phi = ref[0];
      }

      // Calc D with E = 65537;
      PublicExponent.Digits[0] = 65537;
      // The exponent is written straight into the caller's object: one digit holding 65537 and
      // Length forced to 1, so any higher digits it held no longer count.
      PublicExponent.Length = 1;

      {
        TLInt[] ref = new TLInt[1];
        ref[0] = Tmp1;
        TLInt[] ref1 = new TLInt[1];
        ref1[0] = PrivateExponent;
        // Tmp1 takes the output that is not kept; PrivateExponent receives the value the method
        // returns as D.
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
        // Same call shape with P and Q; the result lands in U and Tmp1 again takes the discarded
        // output.
        SBMath.LGCD(P, Q, ref, ref1);
        Tmp1 = ref[0];
        U = ref1[0];
      }

      // true is returned only if no SBMath call threw, and the finally runs on both paths.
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

  // Signs Hash with the raw private exponent. It builds 00 01 FF..FF 00 Hash at the significant
  // length of the modulus, raises it to PrivateExponent modulo PublicModulus without CRT, and
  // writes the result into Signature.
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

    // The buffer check uses the modulus length including any leading zero bytes; a too-small
    // SignatureSize is replaced by that length.
    if (SignatureSize[0] < I) {
      // Invalid buffer size;
      SignatureSize[0] = I;
      return false;
    }

    pos = 0;
    // Counts leading zero bytes so the padded block matches the significant modulus length; a
    // 129-byte modulus starting 00 gives RealModulusSize 128.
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

    // Eleven bytes is the fixed overhead: 00, 01, at least eight FF bytes and the zero separator.
    // Example: RealModulusSize 128 and a 20-byte hash pass because 117 >= 20.
    TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[RealModulusSize], false,
        true);
    // The hash is copied to the tail first. The header, padding and separator written next cannot
    // overlap it because the check above leaves at least eight padding bytes.
    SBUtils.Move(Hash, 0, TmpBuf, RealModulusSize - HashSize, HashSize);

    TmpBuf[0] = 0;
    TmpBuf[1] = 1;
    // padEnd is the last padding index. For 128 bytes and a 20-byte hash it is 106, so indices 2
    // to 106 (105 bytes) become FF, index 107 the zero separator, and the hash fills 108 to 127.
    int padEnd = RealModulusSize - HashSize - 2;
    pos = 2;
    if (padEnd >= pos) {
      int index = pos - 1;
      do {
        index++;
        // -1 as a Java byte is 0xFF.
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
        // X is the padded block as an integer; because its first byte is zero at the modulus'
        // significant length, it is below the modulus.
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
        // Y = X^D mod M with the full private exponent.
        SBMath.LMModPower(X, D, M, ref, new TSBMathProgressFunc(), null, false);
        Y = ref[0];
      }

      // get signature
      { byte[][] p = new byte[1][]; system.fpc_initialize_array_dynarr(p,0); p[0] = Signature[0]; int[] pi = new int[1]; pi[0] = SignatureSize[0]; SBUtils.LIntToPointer(Y, p, pi); Signature[0] = p[0]; SignatureSize[0] = pi[0]; }

    } finally {
      {
        // The integers are destroyed even if a conversion or exponentiation throws.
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

    // Reached only when no exception escaped; SignatureSize then holds the byte count
    // LIntToPointer produced.
    return true;
  }

  // Signs Hash with a nine-field blob using CRT: the block 00 01 FF..FF 00 Hash is exponentiated
  // separately modulo P and Q and the halves are recombined. It returns false on a malformed blob,
  // false with the modulus content length stored when SignatureSize is smaller, and false with
  // SignatureSize set to 0 when Hash is too long.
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
    try {

      // The outer tag is only a container; the key SEQUENCE must be its only child and must be
      // constructed.
      if (!Tag.LoadFromBuffer(PrivateKeyBlob)) {
        return false;
      }

      if (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || Tag.SBASN1Tree$$157GetCount$public() != 1) {
        return false;
      }


      // CTag's children are read by position: 1 modulus, 4 P, 5 Q, 6 dP, 7 dQ, 8 qInv.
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
            // Any constructed child or any tag other than INTEGER (2) rejects the blob; pos runs
            // from 0 through 8.
            if (CTag.GetField(pos).SBASN1Tree$$32GetConstrained$public()) {
              return false;
            }


            if ((CTag.GetField(pos).TElASN1CustomTag$TagId$public$getter$20() & 255) != 2) {
              return false;
            }

          } while (!(pos >= 8));
        }

        // The modulus content length includes any sign byte, so the reported required size can be
        // one byte more than the significant modulus length.
        if ((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) > SignatureSize[0]) {
          I = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0;
          SignatureSize[0] = I;
          return result;
        }

        // Same eleven-byte overhead rule as the raw overload, measured on the full modulus content
        // length.
        if ((Hash != null ? Hash.length : 0) > (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) - 11) {
          // Invalid buffer size;
          SignatureSize[0] = 0;
          return result;
        }

        {
          // Each integer gets its own nested try/finally, so whatever has been created is
          // destroyed in reverse order however the code exits.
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
              // The two-argument PointerToLInt converts the whole content array of the field.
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
            // Delta counts the modulus content's leading zero bytes, usually the DER sign byte, so
            // Buf gets the significant length; a 129-byte content starting 00 gives a 128-byte
            // Buf.
            while ((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()[Delta] & 255) == 0
                && (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) > Delta) {
              Delta = Delta + 1;
            }

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf,
                new byte[(((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0) - Delta],
                false, true);
            Buf[0] = 0;
            Buf[1] = 1;
            // Same layout as the raw Sign: FF from index 2 to padEnd, and a zero separator just
            // before the hash.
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

            // Here the hash is copied after the padding, the reverse of the raw overload's order;
            // the regions are disjoint, so the block is the same.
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
              // M1 = Enc^dP mod P and M2 = Enc^dQ mod Q: two exponentiations with half-size moduli
              // take the place of one full-size exponentiation.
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
                // When M1 <= M2 the difference M1 - M2 would be negative, so Dec = M2 - M1 is
                // formed and its negation modulo P is built from it.
                SBMath.LSub(M2, M1, ref);
                Dec = ref[0];
              }

              // If Dec < P, then P - Dec is already the reduced value. Example: P = 5, M1 = 1, M2
              // = 3 gives Dec = 2 and Tmp = 3, which is (1 - 3) mod 5.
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
                  // Otherwise Dec is reduced first: Dec = 7 and P = 5 give Tmp = 2, then Dec = 3
                  // and Tmp = 3, again (-7) mod 5. A remainder of 0 leaves Tmp = P, which the
                  // later reduction modulo P turns into 0.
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
                // When M1 > M2 the plain difference is non-negative and below P, since M1 itself
                // is a residue modulo P.
                SBMath.LSub(M1, M2, ref);
                Tmp = ref[0];
              }
            }

            // qInv = q^-1 (mod p);
            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Dec;
              // Garner recombination: h = (Tmp * qInv) mod P, then Dec = M2 + h * Q is the
              // signature modulo P * Q.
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
              // dQ is no longer needed after M2 was computed, so it is reused to hold h * Q.
              SBMath.LMult(Tmp, Q, ref);
              dQ = ref[0];
            }

            {
              TLInt[] ref = new TLInt[1];
              ref[0] = Dec;
              SBMath.LAdd(M2, dQ, ref);
              Dec = ref[0];
            }

            { byte[][] p = new byte[1][]; system.fpc_initialize_array_dynarr(p,0); p[0] = Signature[0]; int[] pi = new int[1]; pi[0] = SignatureSize[0]; SBUtils.LIntToPointer(Dec, p, pi); Signature[0] = p[0]; SignatureSize[0] = pi[0]; }

            // The early exits above return result while it is still false; after the finally
            // blocks run, the method returns true.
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
    } finally {
      // The ASN.1 tree is freed on every exit, including the early false returns.
      Tag.Free();
    }

    return true;
  }


// Pads InBuffer into 00 02 PS 00 data at the significant modulus length, with PS drawn from
// SBRndGenerate, raises the block to PublicExponent modulo PublicModulus and writes the result
// with LIntToPointerTrunc. It returns false with OutSize 0 when the data is too long, and false
// with OutSize set to the modulus array length when the output is too small.
public static final boolean Encrypt(byte[] InBuffer, byte[] PublicModulus, byte[] PublicExponent, byte[][] OutBuffer, int[] OutSize) {
	boolean result;
	byte[] Buf = new byte[0];
	int I1, RealModulusSize, InSize;
	TLInt X, E, M, Y;
	RealModulusSize = (PublicModulus != null ? PublicModulus.length : 0);
	I1 = 1;
	// I1 is the 1-based position of the byte being tested, and RealModulusSize drops by one for
	// each leading zero byte.
	while (RealModulusSize>0 && PublicModulus[I1 - 1]==0) {
		RealModulusSize--;
		I1++;
	}
	// The data may use at most RealModulusSize - 11 bytes; a 128-byte modulus allows 117.
	if ((InBuffer != null ? InBuffer.length : 0)>RealModulusSize-11) {
		OutSize[0] = 0;
		return false;
	}
	// This check runs after the length check, so a too-long input reports 0 rather than the needed
	// output size.
	if ((PublicModulus != null ? PublicModulus.length : 0)>OutSize[0]) {
		OutSize[0] = (PublicModulus != null ? PublicModulus.length : 0);
		return false;
	}
	InSize = (InBuffer != null ? InBuffer.length : 0);
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[RealModulusSize], false, true);
	// Indices are written in 1-based form minus one, so Buf[1 - 1] is the first byte.
	Buf[1 - 1] = 0;
	Buf[2 - 1] = 2;
	// I1 runs over 1-based positions 3 to length - InSize - 1, that is 0-based indices 2 to length
	// - InSize - 2. Example: a 128-byte block with 16 data bytes puts random bytes at 2 to 110,
	// the separator at 111 and the data at 112 to 127.
	for (I1 = 3; I1<=Buf.length-InSize-1; I1++) {
		// Each padding byte is SBRndGenerate(255) plus one, masked to eight bits.
		Buf[I1-1] = (byte)( (SBRandom.SBRndGenerate(255)+1) & 0xFF );
	}
	Buf[Buf.length-InSize-1] = 0;
	SBUtils.Move(InBuffer, 1-1, Buf, Buf.length-InSize, InSize);
	{
      TLInt[] xHolder = new TLInt[1];
      SBMath.LCreate(xHolder);
      X = xHolder[0];
    }
	{
      TLInt[] eHolder = new TLInt[1];
      SBMath.LCreate(eHolder);
      E = eHolder[0];
    }
	{
      TLInt[] mHolder = new TLInt[1];
      SBMath.LCreate(mHolder);
      M = mHolder[0];
    }
	{
      TLInt[] yHolder = new TLInt[1];
      SBMath.LCreate(yHolder);
      Y = yHolder[0];
    }
	{
      TLInt[] xHolderIn = new TLInt[1];
      xHolderIn[0] = X;
      SBUtils.PointerToLInt(xHolderIn, Buf, Buf.length);
      X = xHolderIn[0];
    }
	{
      TLInt[] eHolderIn = new TLInt[1];
      eHolderIn[0] = E;
      SBUtils.PointerToLInt(eHolderIn, PublicExponent, (PublicExponent != null ? PublicExponent.length : 0));
      E = eHolderIn[0];
    }
	{
      TLInt[] mHolderIn = new TLInt[1];
      mHolderIn[0] = M;
      SBUtils.PointerToLInt(mHolderIn, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
      M = mHolderIn[0];
    }
	{
      TLInt[] yHolderIn = new TLInt[1];
      yHolderIn[0] = Y;
      SBMath.LMModPower(X, E, M, yHolderIn, new TSBMathProgressFunc(), null, false);
      Y = yHolderIn[0];
    }
	{
      byte[][] _ref = new byte[1][];
      system.fpc_initialize_array_dynarr(_ref, 0);
      byte[][] outHolderCopy = _ref;
      outHolderCopy[0] = OutBuffer[0];
      int[] outSizeHolder = new int[1];
      outSizeHolder[0] = OutSize[0];
      // The Trunc variant of the conversion is used here, unlike the other conversions in this
      // file; OutSize is replaced by the count it wrote.
      SBUtils.LIntToPointerTrunc(Y, outHolderCopy, outSizeHolder);
      OutBuffer[0] = outHolderCopy[0];
      OutSize[0] = outSizeHolder[0];
    }
	result = true;
	{
      // Releases the four integers now that the output has been written.
      TLInt[] xHolderDestroy = new TLInt[1];
      xHolderDestroy[0] = X;
      SBMath.LDestroy(xHolderDestroy);
      X = xHolderDestroy[0];
    }
	{
      TLInt[] eHolderDestroy = new TLInt[1];
      eHolderDestroy[0] = E;
      SBMath.LDestroy(eHolderDestroy);
      E = eHolderDestroy[0];
    }
	{
      TLInt[] mHolderDestroy = new TLInt[1];
      mHolderDestroy[0] = M;
      SBMath.LDestroy(mHolderDestroy);
      M = mHolderDestroy[0];
    }
	{
      TLInt[] yHolderDestroy = new TLInt[1];
      yHolderDestroy[0] = Y;
      SBMath.LDestroy(yHolderDestroy);
      Y = yHolderDestroy[0];
    }
	return result;
}

// Variant that takes the key as TLInt values. The block length comes from the modulus bit count,
// zero padding bytes are redrawn, and the result is written only if its capacity fits OutSize.
// When OutSize is below the modulus capacity, that capacity is stored and false returned; a
// too-long input returns false without touching OutSize.
public static final boolean Encrypt(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, TLInt PublicModulus, TLInt PublicExponent) {
	boolean result;
	byte[] Buf = new byte[0];
	int I1, Len;
	TLInt X, R;
	result = false;
	// The capacity test uses Length << 2; 32 units give 128 bytes.
	if (PublicModulus.Length<<2>OutSize[0]) {
		OutSize[0] = PublicModulus.Length<<2;
		return false;
	}
	// bit count is treated as unsigned
	Len = (int)(((SBMath.LBitCount(PublicModulus) & 0xffffffffL)-1>>>3)+1);
	// Len is the modulus byte length rounded up from its bit count: 1024 bits give (1023 >>> 3) +
	// 1 = 128 and 1025 bits give 129. The data must leave room for the 11 bytes of overhead.
	if ((InBuffer != null ? InBuffer.length : 0)>Len-11) {
		return false;
	}
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
	Buf[1 - 1] = 0;
	Buf[2 - 1] = 2;
	// padding bytes must be non-zero
	for (I1 = 3; I1<=Buf.length-(InBuffer != null ? InBuffer.length : 0)-1; I1++) {
		// Draws again whenever the byte is zero, so no padding byte can be taken for the
		// separator.
		do {
			Buf[I1-1] = (byte)( SBRandom.SBRndGenerate(256) & 0xFF );
		} while (!(Buf[I1-1]!=0));
	}
	Buf[Buf.length-(InBuffer != null ? InBuffer.length : 0)-1] = 0;
	SBUtils.Move(InBuffer, 1-1, Buf, Buf.length-(InBuffer != null ? InBuffer.length : 0), (InBuffer != null ? InBuffer.length : 0));
	{
      TLInt[] xHolder = new TLInt[1];
      SBMath.LCreate(xHolder);
      X = xHolder[0];
    }
	{
      TLInt[] rHolder = new TLInt[1];
      SBMath.LCreate(rHolder);
      R = rHolder[0];
    }
	{
      TLInt[] xHolderIn = new TLInt[1];
      xHolderIn[0] = X;
      SBUtils.PointerToLInt(xHolderIn, Buf, Buf.length);
      X = xHolderIn[0];
    }
	{
      TLInt[] rHolderIn = new TLInt[1];
      rHolderIn[0] = R;
      // The caller's exponent and modulus objects are used directly and are not destroyed here.
      SBMath.LMModPower(X, PublicExponent, PublicModulus, rHolderIn, new TSBMathProgressFunc(), null, false);
      R = rHolderIn[0];
    }
	{
      TLInt[] xHolderDestroy = new TLInt[1];
      xHolderDestroy[0] = X;
      SBMath.LDestroy(xHolderDestroy);
      X = xHolderDestroy[0];
    }
	// R.Length << 2 bounds the bytes to be written. The result is copied only when that bound fits
	// OutSize; otherwise false is returned and OutSize keeps its value.
	if (R.Length<<2<=OutSize[0]) {
		{
          byte[][] _ref = new byte[1][];
          system.fpc_initialize_array_dynarr(_ref, 0);
          byte[][] outHolderCopy = _ref;
          outHolderCopy[0] = OutBuffer[0];
          int[] outSizeHolder = new int[1];
          outSizeHolder[0] = OutSize[0];
          SBUtils.LIntToPointer(R, outHolderCopy, outSizeHolder);
          OutBuffer[0] = outHolderCopy[0];
          OutSize[0] = outSizeHolder[0];
        }
		result = true;
	} else {
		result = false;
	}
	{
      TLInt[] rHolderDestroy = new TLInt[1];
      rHolderDestroy[0] = R;
      SBMath.LDestroy(rHolderDestroy);
      R = rHolderDestroy[0];
    }
	return result;
}

// Decrypts with the raw private exponent, right-aligns the result to the significant modulus
// length and removes the padding. The usual path accepts 00 02 or 00 01 blocks and returns the
// bytes after the first zero at or past index 2, provided at least eight non-zero padding bytes
// came first. A second path handles blocks that start with 0x60 and end with 0xBC.
public static final boolean Decrypt(byte[] InBuffer, byte[] PublicModulus, byte[] PrivateExponent, byte[][] OutBuffer, int[] OutSize) {
	boolean result;
	byte[] Buf = new byte[0];
	int I1;
	TLInt X, D, M, Y;
	int K;
	result = false;
	// OutSize must be at least the modulus array length before any work is done; otherwise that
	// length is stored and false returned.
	if ((PublicModulus != null ? PublicModulus.length : 0)>OutSize[0]) {
		OutSize[0] = (PublicModulus != null ? PublicModulus.length : 0);
		return false;
	}
	{
      TLInt[] xHolder = new TLInt[1];
      SBMath.LCreate(xHolder);
      X = xHolder[0];
    }
	{
      TLInt[] dHolder = new TLInt[1];
      SBMath.LCreate(dHolder);
      D = dHolder[0];
    }
	{
      TLInt[] mHolder = new TLInt[1];
      SBMath.LCreate(mHolder);
      M = mHolder[0];
    }
	{
      TLInt[] yHolder = new TLInt[1];
      SBMath.LCreate(yHolder);
      Y = yHolder[0];
    }
	{
      TLInt[] xHolderIn = new TLInt[1];
      xHolderIn[0] = X;
      SBUtils.PointerToLInt(xHolderIn, InBuffer, (InBuffer != null ? InBuffer.length : 0));
      X = xHolderIn[0];
    }
	{
      TLInt[] dHolderIn = new TLInt[1];
      dHolderIn[0] = D;
      SBUtils.PointerToLInt(dHolderIn, PrivateExponent, (PrivateExponent != null ? PrivateExponent.length : 0));
      D = dHolderIn[0];
    }
	{
      TLInt[] mHolderIn = new TLInt[1];
      mHolderIn[0] = M;
      SBUtils.PointerToLInt(mHolderIn, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
      M = mHolderIn[0];
    }
	{
      TLInt[] yHolderIn = new TLInt[1];
      yHolderIn[0] = Y;
      SBMath.LMModPower(X, D, M, yHolderIn, new TSBMathProgressFunc(), null, false);
      Y = yHolderIn[0];
    }
	// Capacity is four bytes per Length unit; I1 then becomes the count that was written.
	I1 = Y.Length<<2;
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[I1], false, true);
	{
      byte[][] _ref = new byte[1][];
      system.fpc_initialize_array_dynarr(_ref, 0);
      byte[][] outHolderCopy = _ref;
      outHolderCopy[0] = Buf;
      int[] outSizeHolder = new int[1];
      outSizeHolder[0] = I1;
      SBUtils.LIntToPointer(Y, outHolderCopy, outSizeHolder);
      Buf = outHolderCopy[0];
      I1 = outSizeHolder[0];
    }
	{
      TLInt[] xHolderDestroy = new TLInt[1];
      xHolderDestroy[0] = X;
      SBMath.LDestroy(xHolderDestroy);
      X = xHolderDestroy[0];
    }
	{
      TLInt[] dHolderDestroy = new TLInt[1];
      dHolderDestroy[0] = D;
      SBMath.LDestroy(dHolderDestroy);
      D = dHolderDestroy[0];
    }
	{
      TLInt[] mHolderDestroy = new TLInt[1];
      mHolderDestroy[0] = M;
      SBMath.LDestroy(mHolderDestroy);
      M = mHolderDestroy[0];
    }
	{
      TLInt[] yHolderDestroy = new TLInt[1];
      yHolderDestroy[0] = Y;
      SBMath.LDestroy(yHolderDestroy);
      Y = yHolderDestroy[0];
    }
	// Trims Buf to the bytes actually written.
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[I1], false, true);
	// Fewer than two bytes cannot hold the two header bytes inspected below.
	if (Buf.length<2) { {
		return false;
	} }
	K = 0;
	while (K<(PublicModulus != null ? PublicModulus.length : 0) && PublicModulus[K]==0) {
		K++;
	}
	// K becomes the modulus size without its leading zero bytes
	K = (PublicModulus != null ? PublicModulus.length : 0)-K;
	// More bytes than the significant modulus length: the trailing K bytes are kept.
	if (K<Buf.length) {
		SBUtils.Move(Buf, Buf.length-K, Buf, 0, K);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[K], false, true);
	}
	// Fewer bytes than the modulus: Buf grows to K and its bytes move right, with zeros filling
	// the front, so the header bytes sit at fixed positions. I1 still equals the old length here;
	// 127 written bytes with K = 128 gain one leading zero.
	if (K>Buf.length) {
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[K], false, true);
		SBUtils.Move(Buf, 0, Buf, K-I1, I1);
		system.fillchar(Buf, K-I1, (byte)0);
	}
	// Any block that does not both start with 0x60 and end with 0xBC takes the 00 02 / 00 01 path;
	// result stays false when that path's checks fail.
	if (Buf[1 - 1]!=0x60 || (Buf[Buf.length - 1] & 0xFF)!=0xBC) {
		if (Buf[1 - 1]==0) {
			if ((Buf[2 - 1]==2) || (Buf[2 - 1]==1)) {
				I1 = 2;
				// I1 stops at the first zero byte from index 2 onward, or at the end of the block.
				while (Buf.length>I1 && Buf[I1]!=0) {
					I1++;
				}
				// at least eight padding bytes and a zero separator are required
				if (I1>=10 && I1<Buf.length) {
					// Copies everything after the separator to the start of OutBuffer[0] and
					// reports its length.
					SBUtils.Move(Buf, I1+1, OutBuffer[0], 0, Buf.length-I1-1);
					OutSize[0] = Buf.length-I1-1;
					result = true;
				}
			}
		}
		return result;
	}
	// Second path: skips zero bytes from index 1, requires at least ten bytes from there, starts
	// nine bytes past the first non-zero byte and leaves out the final byte. Example: a 40-byte
	// block whose first non-zero byte after index 0 is at 3 returns bytes 12 to 38, 27 in all.
	I1 = 1;
	while (Buf.length>I1 && Buf[I1]==0) {
		I1++;
	}
	if (Buf.length-I1<10) {
		return false;
	}
	I1 = I1+9;
	SBUtils.Move(Buf, I1, OutBuffer[0], 0, Buf.length-I1-1);
	OutSize[0] = Buf.length-I1-1;
	result = true;
	return result;
}



    // Blob-based decryption: CRT with the nine-field key, trimming to the modulus content length,
    // and removal of 00 02 padding. A malformed blob returns false. When OutSize is below the
    // modulus content length, that length is stored and false returned.
    public static final boolean Decrypt(byte[] InBuffer, byte[] PrivateKeyBlob, byte[][] OutBuffer, int[] OutSize) {
        byte[] Buf = new byte[0];
        byte[] ModVal = new byte[0];
        boolean result = false;
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try {
        // The first child must be constructed and must be the only child.
        if (Tag.LoadFromBuffer(PrivateKeyBlob) && (Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() && Tag.SBASN1Tree$$157GetCount$public() == 1)) {
            TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.GetField(0);
            if (CTag.SBASN1Tree$$157GetCount$public() == 9) {
                // every one of the nine fields must be a primitive INTEGER
                int idx = -1;
                do {
                    idx++;
                    if (CTag.GetField(idx).SBASN1Tree$$32GetConstrained$public() || (((int) CTag.GetField(idx).TElASN1CustomTag$TagId$public$getter$20()) & 0xff) != 2) {
                        return result;
                    }
                } while (!(idx >= 8));
                {
                    int ce = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0);
                    // Compared against the modulus content length including any sign byte.
                    if (ce <= OutSize[0]) {
                        TLInt[] mCreate = new TLInt[1];
                        SBMath.LCreate(mCreate);
                        TLInt M = mCreate[0];
                        TLInt[] dCreate = new TLInt[1];
                        SBMath.LCreate(dCreate);
                        TLInt D = dCreate[0];
                        TLInt[] pCreate = new TLInt[1];
                        SBMath.LCreate(pCreate);
                        TLInt P = pCreate[0];
                        TLInt[] qCreate = new TLInt[1];
                        SBMath.LCreate(qCreate);
                        TLInt Q = qCreate[0];
                        TLInt[] dPCreate = new TLInt[1];
                        SBMath.LCreate(dPCreate);
                        TLInt dP = dPCreate[0];
                        TLInt[] dQCreate = new TLInt[1];
                        SBMath.LCreate(dQCreate);
                        TLInt dQ = dQCreate[0];
                        TLInt[] qInvCreate = new TLInt[1];
                        SBMath.LCreate(qInvCreate);
                        TLInt qInv = qInvCreate[0];
                        TLInt[] m1Create = new TLInt[1];
                        SBMath.LCreate(m1Create);
                        TLInt M1 = m1Create[0];
                        TLInt[] m2Create = new TLInt[1];
                        SBMath.LCreate(m2Create);
                        TLInt M2 = m2Create[0];
                        TLInt[] encCreate = new TLInt[1];
                        SBMath.LCreate(encCreate);
                        TLInt Enc = encCreate[0];
                        TLInt[] decCreate = new TLInt[1];
                        SBMath.LCreate(decCreate);
                        TLInt Dec = decCreate[0];
                        TLInt[] tmpCreate = new TLInt[1];
                        SBMath.LCreate(tmpCreate);
                        TLInt Tmp = tmpCreate[0];
                        TLInt[] mRef = new TLInt[1];
                        mRef[0] = M;
                        SBUtils.PointerToLInt(mRef, (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()));
                        M = mRef[0];
                        // ModVal keeps the modulus content so that its length can trim the
                        // decrypted block later.
                        ModVal = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public());
                        TLInt[] dRef = new TLInt[1];
                        dRef[0] = D;
                        SBUtils.PointerToLInt(dRef, (((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()));
                        D = dRef[0];
                        TLInt[] pRef = new TLInt[1];
                        pRef[0] = P;
                        SBUtils.PointerToLInt(pRef, (((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public()));
                        P = pRef[0];
                        TLInt[] qRef = new TLInt[1];
                        qRef[0] = Q;
                        SBUtils.PointerToLInt(qRef, (((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public()));
                        Q = qRef[0];
                        TLInt[] dPRef = new TLInt[1];
                        dPRef[0] = dP;
                        SBUtils.PointerToLInt(dPRef, (((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public()));
                        dP = dPRef[0];
                        TLInt[] dQRef = new TLInt[1];
                        dQRef[0] = dQ;
                        SBUtils.PointerToLInt(dQRef, (((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public()));
                        dQ = dQRef[0];
                        TLInt[] qInvRef = new TLInt[1];
                        qInvRef[0] = qInv;
                        SBUtils.PointerToLInt(qInvRef, (((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public()));
                        qInv = qInvRef[0];
                        TLInt[] encRef = new TLInt[1];
                        encRef[0] = Enc;
                        // Enc is the whole input buffer taken as one integer.
                        SBUtils.PointerToLInt(encRef, InBuffer);
                        Enc = encRef[0];
                        // CRT: M1 = Enc^dP mod P, M2 = Enc^dQ mod Q
                        TLInt[] m1Ref = new TLInt[1];
                        m1Ref[0] = M1;
                        SBMath.LMModPower(Enc, dP, P, m1Ref, new TSBMathProgressFunc(), null, false);
                        M1 = m1Ref[0];
                        TLInt[] m2Ref = new TLInt[1];
                        m2Ref[0] = M2;
                        SBMath.LMModPower(Enc, dQ, Q, m2Ref, new TSBMathProgressFunc(), null, false);
                        M2 = m2Ref[0];
                        // Same non-negative (M1 - M2) mod P construction as in the blob Sign, with
                        // the two branches of the P > Dec test written in the opposite order.
                        if (!SBMath.LGreater(M1, M2)) {
                            TLInt[] diffRef = new TLInt[1];
                            diffRef[0] = Dec;
                            SBMath.LSub(M2, M1, diffRef);
                            Dec = diffRef[0];
                            if (!SBMath.LGreater(P, Dec)) {
                                TLInt[] reducedRef = new TLInt[1];
                                reducedRef[0] = Tmp;
                                SBMath.LModEx(Dec, P, reducedRef);
                                Tmp = reducedRef[0];
                                TLInt[] complementRef = new TLInt[1];
                                complementRef[0] = Dec;
                                SBMath.LSub(P, Tmp, complementRef);
                                Dec = complementRef[0];
                                TLInt[] copyRef = new TLInt[1];
                                copyRef[0] = Tmp;
                                SBMath.LCopy(copyRef, Dec);
                                Tmp = copyRef[0];
                            } else {
                                TLInt[] tmpRef = new TLInt[1];
                                tmpRef[0] = Tmp;
                                SBMath.LSub(P, Dec, tmpRef);
                                Tmp = tmpRef[0];
                            }
                        } else {
                            TLInt[] tmpRef = new TLInt[1];
                            tmpRef[0] = Tmp;
                            SBMath.LSub(M1, M2, tmpRef);
                            Tmp = tmpRef[0];
                        }
                        // Garner recombination, Dec = M2 + Q * ((Tmp * qInv) mod P); dQ is reused
                        // for the product with Q.
                        TLInt[] productRef = new TLInt[1];
                        productRef[0] = Dec;
                        SBMath.LMult(Tmp, qInv, productRef);
                        Dec = productRef[0];
                        TLInt[] hRef = new TLInt[1];
                        hRef[0] = Tmp;
                        SBMath.LModEx(Dec, P, hRef);
                        Tmp = hRef[0];
                        TLInt[] hqRef = new TLInt[1];
                        hqRef[0] = dQ;
                        SBMath.LMult(Tmp, Q, hqRef);
                        dQ = hqRef[0];
                        TLInt[] sumRef = new TLInt[1];
                        sumRef[0] = Dec;
                        SBMath.LAdd(M2, dQ, sumRef);
                        Dec = sumRef[0];
                        // Capacity is four bytes per Length unit; size becomes the written count.
                        int size = Dec.Length << 2;
                        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
                        byte[][] bufRef = new byte[1][];
                        bufRef[0] = Buf;
                        int[] sizeRef = new int[1];
                        sizeRef[0] = size;
                        SBUtils.LIntToPointer(Dec, bufRef, sizeRef);
                        Buf = bufRef[0];
                        size = sizeRef[0];
                        // All twelve integers are released before the padding is inspected.
                        TLInt[] mDestroy = new TLInt[1];
                        mDestroy[0] = M;
                        SBMath.LDestroy(mDestroy);
                        M = mDestroy[0];
                        TLInt[] dDestroy = new TLInt[1];
                        dDestroy[0] = D;
                        SBMath.LDestroy(dDestroy);
                        D = dDestroy[0];
                        TLInt[] pDestroy = new TLInt[1];
                        pDestroy[0] = P;
                        SBMath.LDestroy(pDestroy);
                        P = pDestroy[0];
                        TLInt[] qDestroy = new TLInt[1];
                        qDestroy[0] = Q;
                        SBMath.LDestroy(qDestroy);
                        Q = qDestroy[0];
                        TLInt[] dPDestroy = new TLInt[1];
                        dPDestroy[0] = dP;
                        SBMath.LDestroy(dPDestroy);
                        dP = dPDestroy[0];
                        TLInt[] dQDestroy = new TLInt[1];
                        dQDestroy[0] = dQ;
                        SBMath.LDestroy(dQDestroy);
                        dQ = dQDestroy[0];
                        TLInt[] qInvDestroy = new TLInt[1];
                        qInvDestroy[0] = qInv;
                        SBMath.LDestroy(qInvDestroy);
                        qInv = qInvDestroy[0];
                        TLInt[] m1Destroy = new TLInt[1];
                        m1Destroy[0] = M1;
                        SBMath.LDestroy(m1Destroy);
                        M1 = m1Destroy[0];
                        TLInt[] m2Destroy = new TLInt[1];
                        m2Destroy[0] = M2;
                        SBMath.LDestroy(m2Destroy);
                        M2 = m2Destroy[0];
                        TLInt[] encDestroy = new TLInt[1];
                        encDestroy[0] = Enc;
                        SBMath.LDestroy(encDestroy);
                        Enc = encDestroy[0];
                        TLInt[] decDestroy = new TLInt[1];
                        decDestroy[0] = Dec;
                        SBMath.LDestroy(decDestroy);
                        Dec = decDestroy[0];
                        TLInt[] tmpDestroy = new TLInt[1];
                        tmpDestroy[0] = Tmp;
                        SBMath.LDestroy(tmpDestroy);
                        Tmp = tmpDestroy[0];
                        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
                        int PublicModulusSize = (ModVal != null ? ModVal.length : 0);
                        // When more bytes were written than the modulus content length, only the
                        // trailing bytes of that length are kept; the length counts a DER sign
                        // byte if the content has one.
                        if (PublicModulusSize < size) {
                            SBUtils.Move(Buf, (size - PublicModulusSize), Buf, 0, PublicModulusSize);
                            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[PublicModulusSize], false, true);
                        }
                        // PKCS#1 encryption block (type 2): at least eight nonzero padding bytes, then the zero separator
                        int bufLen = (Buf != null ? Buf.length : 0);
                        // Requires at least 11 bytes and the 00 02 header; a block starting 00 01
                        // is rejected here, unlike in the raw Decrypt.
                        if (bufLen >= 11 && (Buf[0] & 0xff) == 0 && (((int) Buf[1]) & 0xff) == 2) {
                            // idx is reused from the field-check loop; the scan looks for the
                            // first zero at or after index 2.
                            idx = 2;
                            while (true) {
                                if (!(bufLen > idx)) break;
                                if ((Buf[idx] & 0xff) != 0) {
                                    idx++;
                                } else {
                                    break;
                                }
                            }
                            // idx < 10 means fewer than eight padding bytes, and idx == bufLen
                            // means no separator was found. Example: a separator at index 10
                            // passes and returns bufLen - 11 bytes.
                            if (idx >= bufLen || idx < 10) {
                                result = false;
                                return result;
                            }
                            SBUtils.Move(Buf, idx + 1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - idx - 1);
                            OutSize[0] = (Buf != null ? Buf.length : 0) - idx - 1;
                            result = true;
                            return result;
                        } else {
                            result = false;
                            return result;
                        }
                    } else {
                        // Size probe: reports the modulus content length, and result stays false.
                        OutSize[0] = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public() != null ? ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public().length : 0);
                    }
                }
            }
        }
        } finally {
            // Frees the outer tag on every exit, including the returns inside the nested blocks.
            Tag.Free();
        }
        return result;
    }

    // Reads modulus, public exponent and private exponent (children 1 to 3) from a DER SEQUENCE of
    // four to nine primitive INTEGERs whose version child is a single zero byte. Once the version
    // passes, all three sizes are stored, and bytes are copied only when each caller size was
    // large enough. A call with zero sizes therefore learns the lengths, and a second call with
    // allocated arrays fills them.
    public static final boolean DecodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize) {
        byte[] TV = new byte[0];
        boolean Result = false;
        TElASN1ConstrainedTag EncodedKey = new TElASN1ConstrainedTag();
        try {
            // Only the first top-level child is examined; it must be a constructed SEQUENCE (48).
            if (EncodedKey.LoadFromBuffer(Buffer)) if (EncodedKey.SBASN1Tree$$157GetCount$public() >= 1 && (((int) EncodedKey.GetField(0).TElASN1CustomTag$TagId$public$getter$20()) & 0xff) == 48 && EncodedKey.GetField(0).SBASN1Tree$$32GetConstrained$public()) {
                TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) EncodedKey.GetField(0);
                // Four to nine children are accepted, so both the four-field blob from the short
                // EncodePrivateKey and the nine-field form decode here.
                if (CTag.SBASN1Tree$$157GetCount$public() >= 4 && CTag.SBASN1Tree$$157GetCount$public() <= 9) {
                    // Every child, however many there are, must be a primitive INTEGER.
                    for (int i = 0; i <= CTag.SBASN1Tree$$157GetCount$public() - 1; i++) {
                        if ((((int) CTag.GetField(i).TElASN1CustomTag$TagId$public$getter$20()) & 0xff) != 2 || CTag.GetField(i).SBASN1Tree$$32GetConstrained$public()) {
                            return Result;
                        }
                    }
                    TV = ((TElASN1SimpleTag) CTag.GetField(0)).SBASN1Tree$$101GetContent$public();
                    // version must be a single zero byte
                    if ((TV != null ? TV.length : 0) == 1 && (TV[0] & 0xff) == 0) {
                        // The else pairs with the innermost if. Result starts false, so a failure
                        // at any of the three size tests leaves it false.
                        if ((((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public())) != null ? ((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public())).length : 0) <= PublicModulusSize[0]) if ((((((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public())) != null ? ((((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public())).length : 0) <= PublicExponentSize[0]) if ((((((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public())) != null ? ((((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public())).length : 0) <= PrivateExponentSize[0]) Result = true;
                        else Result = false;
                        // Sizes are written whether or not the buffers fit, which is what lets
                        // callers probe; they are raw content lengths including any sign byte.
                        PublicModulusSize[0] = (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()) != null ? (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()).length : 0;
                        PublicExponentSize[0] = (((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public()) != null ? (((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public()).length : 0;
                        PrivateExponentSize[0] = (((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()) != null ? (((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()).length : 0;
                        if (Result) {
                            // Copies into the caller's arrays at offset 0; those arrays need at
                            // least the reported sizes.
                            SBUtils.Move((((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()), 0, PublicModulus[0], 0, PublicModulusSize[0]);
                            SBUtils.Move((((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public()), 0, PublicExponent[0], 0, PublicExponentSize[0]);
                            SBUtils.Move((((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public()), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
                        }
                    }
                }
            }
        } finally {
            EncodedKey.Free();
        }
        return Result;
    }



    // Nine-component variant: requires exactly nine primitive INTEGER children in the first
    // SEQUENCE and a one-byte zero version. It then reports all eight component sizes and copies
    // the components only if every caller size fits. A failed structure or version check returns
    // false without touching any size.
    public static final boolean DecodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] E1, int[] E1Size, byte[][] E2, int[] E2Size, byte[][] U, int[] USize)
    {
        boolean result = false;
        TElASN1ConstrainedTag EncodedKey = null;
        TElASN1ConstrainedTag CTag = null;
        byte[] Temp;
        try
        {
            EncodedKey = new TElASN1ConstrainedTag();
            if (EncodedKey.LoadFromBuffer(Buffer))
            {
                if ((EncodedKey.SBASN1Tree$$157GetCount$public() >= 1) &&
                    ((EncodedKey.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48) &&
                    (EncodedKey.GetField(0).SBASN1Tree$$32GetConstrained$public()))
                {
                    CTag = (TElASN1ConstrainedTag) EncodedKey.GetField(0);
                    if (CTag.SBASN1Tree$$157GetCount$public() == 9)
                    {
                        // every element of the sequence must be a primitive INTEGER
                        for (int I1 = 0; I1 <= 8; I1++)
                        {
                            // A non-INTEGER or constructed child rejects the blob.
                            if (((CTag.GetField(I1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2) || (CTag.GetField(I1).SBASN1Tree$$32GetConstrained$public()))
                                return result;
                        }
                        {
                        	Temp = ((TElASN1SimpleTag) CTag.GetField(0)).SBASN1Tree$$101GetContent$public();
                            // The version must be exactly one byte equal to zero; otherwise
                            // control falls through to the final false return.
                            if (((Temp != null) ? (int) Temp.length : 0) == 1)
                            {
                                if ((Temp[0] & 0xff) == 0)
                                {
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
                                    // Each size test nests inside the previous one, so result is
                                    // true only when all eight components fit; the first that does
                                    // not fit sets false and skips the rest.
                                    if ((((Temp != null) ? (int) Temp.length : 0) <= PublicModulusSize[0]))
                                    {
                                    	Temp = ((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public();
                                        if ((((Temp != null) ? (int) Temp.length : 0) <= PublicExponentSize[0]))
                                        {
                                            Temp = ((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public();
                                            if ((((Temp != null) ? (int) Temp.length : 0) <= PrivateExponentSize[0]))
                                            {
                                                Temp = ((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public();
                                                if ((((Temp != null) ? (int) Temp.length : 0) <= PSize[0]))
                                                {
                                                	Temp = ((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public();
                                                    if ((((Temp != null) ? (int) Temp.length : 0) <= QSize[0]))
                                                    {
                                                    	Temp = ((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public();
                                                        if ((((Temp != null) ? (int) Temp.length : 0) <= E1Size[0]))
                                                        {
                                                        	Temp = ((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public();
                                                            if ((((Temp != null) ? (int) Temp.length : 0) <= E2Size[0]))
                                                            {
                                                            	Temp = ((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public();
                                                                if ((((Temp != null) ? (int) Temp.length : 0) <= USize[0]))
                                                                {
                                                                    result = true;
                                                                }
                                                                else
                                                                    result = false;
                                                            }
                                                            else
                                                                result = false;
                                                        }
                                                        else
                                                            result = false;
                                                    }
                                                    else
                                                        result = false;
                                                }
                                                else
                                                    result = false;
                                            }
                                            else
                                                result = false;
                                        }
                                        else
                                            result = false;
                                    }
                                    else
                                        result = false;
                                    // Sizes are reported regardless of result, mapping children 1
                                    // to 8 to modulus, public exponent, private exponent, P, Q,
                                    // E1, E2 and U.
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
                                    PublicModulusSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public();
                                    PublicExponentSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public();
                                    PrivateExponentSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public();
                                    PSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public();
                                    QSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public();
                                    E1Size[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public();
                                    E2Size[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public();
                                    USize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    if (result)
                                    {
                                        // Copies each component to offset 0 of the caller's
                                        // arrays.
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public(), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public(), 0, P[0], 0, PSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public(), 0, Q[0], 0, QSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public(), 0, E1[0], 0, E1Size[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public(), 0, E2[0], 0, E2Size[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public(), 0, U[0], 0, USize[0]);
                                    }
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }
        finally
        {
            // EncodedKey is freed on every exit; the null test covers a throw from its
            // constructor.
            if (EncodedKey != null)
                EncodedKey.Free();
        }
    }

    // Builds the nine-INTEGER private-key SEQUENCE, a zero version followed by the eight given
    // components, and saves it into OutBuffer. It returns the result of SaveToBuffer, which also
    // updates OutSize.
    public static final boolean EncodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[] Prime1, byte[] Prime2, byte[] Exponent1, byte[] Exponent2, byte[] Coef, byte[][] OutBuffer, int[] OutSize)
    {
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag Tag;

        Tag = new TElASN1ConstrainedTag();
        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
        // The version is a single zero byte, which both DecodePrivateKey overloads require.
        STag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte) 0));

        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        // The components follow in the positional order that DecodePrivateKey and the blob-based
        // operations read.
        SBASN1Tree.asymWriteInteger(STag, PublicModulus);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, PublicExponent);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, PrivateExponent);

        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Prime1);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Prime2);

        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Exponent1);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Exponent2);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Coef);

        // the outputs are only written back once saving has returned
        byte[][] Buf = new byte[][] { OutBuffer[0] };
        int[] Size = new int[] { OutSize[0] };
        boolean result = Tag.SaveToBuffer(Buf, Size);
        OutBuffer[0] = Buf[0];
        OutSize[0] = Size[0];

        return result;
    }



	// Checks a nine-component blob. It decodes twice, once to learn sizes and once to fill arrays,
	// then requires P and Q to pass LIsPrime, P * Q to equal the modulus, and d * e mod ((p - 1)(q
	// - 1)) to be 1. It returns false as soon as one test fails.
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
			// With every size zero and empty arrays, DecodePrivateKey stores the real component
			// sizes; its return value is not used here.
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
		// Only these five components must be non-empty for the checks to run.
		if ((ModulusSize > 0) && (PublicExponentSize > 0) && (PrivateExponentSize > 0) && (Prime1Size > 0) && (Prime2Size > 0))
		{
			// The arrays are sized exactly to the reported lengths, so the second decode's size
			// tests pass.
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
				// The second decode both copies the components and decides whether checking
				// continues.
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
					// Both primality tests must pass before the modulus is compared with P * Q.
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
						// result is the plain equality of P * Q with the decoded modulus.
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
							TLInt[] LPDecRef = new TLInt[1];
							LPDecRef[0] = LP;
							// LP and LQ are decremented in place; their original values are not
							// needed afterwards.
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
							// LP is reused for (d * e) mod ((p - 1)(q - 1)) and then decremented,
							// so LNull holds exactly when that remainder was 1. Example: p = 5, q
							// = 11, e = 3 and d = 27 give 81 mod 40 = 1, a valid key.
							SBMath.LMod(LM, LTmp, LPModRef);
							LP = LPModRef[0];
						}
						{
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
						// All six integers are released in the finally, whichever test failed.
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

	// Extracts modulus and exponent either from a full structure, SEQUENCE { SEQUENCE { OID, ...
	// }, BIT STRING }, whose OID must equal SB_OID_RSAENCRYPTION, or, with InnerValuesOnly, from
	// the bare SEQUENCE of two INTEGERs. When either caller size is too small, both content sizes
	// are reported and false returned; otherwise the raw contents are copied, including any sign
	// byte.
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
				// The buffer must decode to exactly one top-level constructed SEQUENCE (0x30).
				if (!Tag.LoadFromBuffer(Buffer, 0, (Buffer != null ? Buffer.length : 0)) || (Tag.SBASN1Tree$$157GetCount$public() != 1) || !Tag.GetField(0).CheckType((byte)0x30, true))
				{
					result = false;
					return result;
				}
				CTag = (TElASN1ConstrainedTag )(Tag.GetField(0));

				// That SEQUENCE must hold a constructed SEQUENCE whose first child is an OBJECT
				// IDENTIFIER (0x06), followed by a primitive BIT STRING (0x03). Elements after the
				// OID are not inspected.
				if ((CTag.SBASN1Tree$$157GetCount$public() != 2) || !CTag.GetField(0).CheckType((byte)0x30, true) || !CTag.GetField(1).CheckType((byte)0x03, false) || !((TElASN1ConstrainedTag )(CTag.GetField(0))).GetField(0).CheckType((byte)0x06, false) || !SBUtils.CompareContent(((TElASN1SimpleTag )(((TElASN1ConstrainedTag )(CTag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)))
				{
					result = false;
					return result;
				}

				// AlgID is set to the OID content before the key itself is parsed, so it is filled
				// even when a later check fails.
				AlgID[0] = ((TElASN1SimpleTag )(((TElASN1ConstrainedTag )(CTag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public();
				Buf = ((TElASN1SimpleTag )(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
				// Skip the unused-bits byte of the BIT STRING
				Buf = SBUtils.CloneBuffer(Buf, Math.min(1, Buf.length), Math.max(Buf.length - 1, 0));
				TElASN1ConstrainedTag InnerTag = new TElASN1ConstrainedTag();

				try
				{
					// The remaining bytes must parse as one SEQUENCE of exactly two primitive
					// INTEGERs, modulus then exponent.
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
					// Size probe: both real sizes are stored when either buffer is too small.
					if ((PublicModulusSize[0] < RealMSize) || (PublicExponentSize[0] < RealESize))
					{
						PublicModulusSize[0] = RealMSize;
						PublicExponentSize[0] = RealESize;
						result = false;
						return result;
					}
					// Copies the contents to offset 0 and reports their exact lengths.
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
						// FreeAndNil takes a one-element Object array, and the local is refreshed
						// from it.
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
			// InnerValuesOnly: the buffer is parsed directly as the two-INTEGER SEQUENCE, and
			// AlgID is left untouched.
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



	// Builds public-key DER in one of two forms. The full form is SEQUENCE { SEQUENCE { OID AlgID,
	// NULL }, BIT STRING { 00, SEQUENCE { INTEGER n, INTEGER e } } }; with InnerValuesOnly only
	// the inner SEQUENCE of two INTEGERs is built. The integers pass through FormatIntegerValue.
	// The method returns the result of the last SaveToBuffer into OutBuffer, which also updates
	// OutSize.
	public static final boolean EncodePublicKey(byte[] PublicModulus, byte[] PublicExponent, 
        byte[] AlgID, byte[][] OutBuffer, int[] OutSize,
		boolean InnerValuesOnly)
	{
		boolean result = false;
		TElASN1ConstrainedTag InnerTag;
		TElASN1SimpleTag SimpleTag;
		byte[] Buf = new byte[0];
		int BufSize;
		int I;
	 
		Buf = new byte[0];

		if (!InnerValuesOnly)
		{
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try
			{
				Tag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
				
				// This child belongs to Tag and becomes its first field, the algorithm identifier.
				InnerTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true)); //algorithm identifier
				InnerTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
				

				SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
				SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_OBJECT);
				SimpleTag.setContent(AlgID);

				SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
				SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_NULL);
				// The parameters are an explicit NULL with empty content.
				SimpleTag.setContent(SBUtils.EmptyBuffer());

				// InnerTag now points to a separate tree holding the key integers; it is encoded
				// to bytes and freed in the finally, not added to Tag.
				InnerTag = new TElASN1ConstrainedTag();
				InnerTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
				try
				{
					SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
					SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_INTEGER);
					SimpleTag.setContent(SBRSA.FormatIntegerValue(PublicModulus));

					SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
					SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_INTEGER);
					SimpleTag.setContent(SBRSA.FormatIntegerValue(PublicExponent));

					BufSize = 0;
					byte[][] bufHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(bufHolder, 0);
					byte[][] bufHolderCopy = bufHolder;
					bufHolderCopy[0] = Buf;
					int[] sizeRef = new int[1];
					sizeRef[0] = BufSize;
					// The first save, with size 0, only learns the encoded length into BufSize;
					// its return value is not kept.
					InnerTag.SaveToBuffer(bufHolderCopy, sizeRef);
					Buf = bufHolderCopy[0];
					BufSize = sizeRef[0];
					// Allocates exactly BufSize bytes for the second save.
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BufSize], false, true);

					byte[][] bufHolder2 = new byte[1][];
					system.fpc_initialize_array_dynarr(bufHolder2, 0);
					byte[][] bufHolder3 = bufHolder2;
					bufHolder3[0] = Buf;
					int[] sizeRef1 = new int[1];
					sizeRef1[0] = BufSize;
					boolean z1 = InnerTag.SaveToBuffer(bufHolder3, sizeRef1);
					Buf = bufHolder3[0];
					BufSize = sizeRef1[0];
					if (z1)
						I = 0;
					else
						I = 2;

					if (I == 0)
					{
						Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BufSize], false, true);
						// Prefixes the zero unused-bits byte of the BIT STRING.
						Buf = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), Buf);
					}

				}
				finally
				{
					Object[] os = new Object[1];
					os[0] = InnerTag;
					SBUtils.FreeAndNil(os);
					InnerTag = (TElASN1ConstrainedTag) os[0];
				}
				// The BIT STRING is appended after the inner tree was freed, and its content goes
				// through CloneBuffer.
				if (I == 0)
				{
					SimpleTag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
					SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_BITSTRING);
					SimpleTag.setContent(SBUtils.CloneBuffer(Buf));

					byte[][] bufHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(bufHolder, 0);
					byte[][] bufHolderCopy = bufHolder;
					bufHolderCopy[0] = OutBuffer[0];
					int[] sizeRef = new int[1];
					sizeRef[0] = OutSize[0];
					// The whole structure is saved into the caller's buffer, and that save's
					// success is the method's result.
					boolean z = Tag.SaveToBuffer(bufHolderCopy, sizeRef);
					OutBuffer[0] = bufHolderCopy[0];
					OutSize[0] = sizeRef[0];
					result = z;
				}
			}
			finally
			{
				Object[] os = new Object[1];
				os[0] = Tag;
				SBUtils.FreeAndNil(os);
				Tag = (TElASN1ConstrainedTag) os[0];
			}
		}
		else
		{
			// InnerValuesOnly writes the two-INTEGER SEQUENCE straight into OutBuffer; AlgID is
			// ignored.
			InnerTag = new TElASN1ConstrainedTag();
			InnerTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
		
			try
			{						
				SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
				SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_INTEGER);
				SimpleTag.setContent(SBRSA.FormatIntegerValue(PublicModulus));

				SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
				SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_INTEGER);
				SimpleTag.setContent(SBRSA.FormatIntegerValue(PublicExponent));

				BufSize = 0;
			
				byte[][] bufHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(bufHolder, 0);
				byte[][] bufHolderCopy = bufHolder;
				bufHolderCopy[0] = OutBuffer[0];
				int[] sizeRef = new int[1];
				sizeRef[0] = OutSize[0];
				boolean z = InnerTag.SaveToBuffer(bufHolderCopy, sizeRef);
				OutBuffer[0] = bufHolderCopy[0];
				OutSize[0] = sizeRef[0];
				result = z;
			
			}
			finally
			{
				Object[] os = new Object[1];
				os[0] = InnerTag;
				SBUtils.FreeAndNil(os);
				InnerTag = (TElASN1ConstrainedTag) os[0];
			}
		}

		return result;
	
	}
	
	
	
	/// <summary> Performs RSA public key operation with OAEP padding</summary>
	/// <param name="InBuffer">Input buffer
	/// </param>
	/// <param name="InSize">Size of data to Encrypt
	/// </param>
	/// <param name="PublicModulus">Buffer containing public modulus
	/// </param>
	/// <param name="PublicModulusSize">Size of public modulus
	/// </param>
	/// <param name="PublicExponent">Buffer containing public exponent
	/// </param>
	/// <param name="PublicExponentSize">Size of public exponent
	/// </param>
	/// <param name="Salt">Buffer containing salt for padding
	/// </param>
	/// <param name="SaltSize">Size of buffer to culculate hash
	/// </param>
	/// <param name="HashAlg">Identifier of the algorithm to be used to calculate hash
	/// </param>
	/// <param name="OutBuffer">[out] Output buffer
	/// </param>
	/// <param name="OutSize">[out] Pointer to a variable to receive size of output buffer
	/// </param>
	/// <remarks>Please note this signature is for use for encryption opeation.
	/// </remarks>
	/// <returns> <B>true</B> if data has been successfully encrypted, otherwise - <B>false</B>.
	/// </returns>
	public static final boolean EncryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, 
        byte[] PublicModulus, int PublicModulusStartIndex, int PublicModulusSize,
		byte[] PublicExponent, int PublicExponentStartIndex, int PublicExponentSize,
		byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[] OutBuffer, 
        int OutStartIndex, int[] OutSize)
	{
		byte[] hash = new byte[0];
		byte[] padding = new byte[0];
		byte[] dataBlock = new byte[0];
		byte[] seed = new byte[0];
		byte[] dataMask = new byte[0];
		byte[] seedMask = new byte[0];
		byte[] encSource = new byte[0];
		boolean result = false;
		int I;
		int K;

		{
			I = SBUtils.GetDigestSizeBits(HashAlg);
		
			if (I == -1)
				return result;

		
			dataMask = new byte[0];
			seedMask = new byte[0];
		}
		// K is the digest length in bytes; a 160-bit digest gives 20.
		K = I >>> 3;

		//removing MSB zeroes  
		while (PublicModulusSize > 0 && PublicModulus[PublicModulusStartIndex] == 0)
		{
			// Moving the start index past leading zero bytes makes the block size equal the
			// significant modulus length.
			PublicModulusStartIndex++;
			PublicModulusSize--;
		}

		//check length
		if (PublicModulusSize - (K << 1) - 2 < InSize)
			return result;

		// The output check uses the stripped modulus size and stores it as the required size. A
		// too-long input has already returned false without changing OutSize.
		if (OutSize[0] < PublicModulusSize)
		{
			OutSize[0] = PublicModulusSize;
			return result;
		}

		//1. calculate salt hash
		{
			// The digest of Salt becomes the label hash at the front of the data block.
			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider)null);
			HashFunction.Update(Salt, SaltStartIndex, SaltSize);
			hash = HashFunction.Finish();
			Object[] os = new Object[1];
			os[0] = HashFunction;
			SBUtils.FreeAndNil(os);
			HashFunction = (TElHashFunction) os[0];
		}

		//4. construct data block
		//4.1. add padding 
		I = PublicModulusSize - InSize - (K << 1) - 2;
		padding = (byte[]) system.fpc_setlength_dynarr_generic(padding, new byte[I], false, true);
		SBUtils.ZeroMemory(padding, 0, I);
		dataBlock = (byte[]) system.fpc_setlength_dynarr_generic(dataBlock, new byte[K + I + InSize + 1], false, true);
		SBUtils.Move(hash, 0, dataBlock, 0, K); //hash
		SBUtils.Move(padding, 0, dataBlock, K, I); //padding
		dataBlock[K + I] = 0x01; //0x01
		SBUtils.Move(InBuffer, InStartIndex, dataBlock, K + I + 1, InSize); //input buffer

		// seed is K bytes; the loop below redraws it until the masked seed's first byte is
		// non-zero.
		seed = (byte[]) system.fpc_setlength_dynarr_generic(seed, new byte[K], false, true);
		
		// Each pass masks the data block with MGF1(seed) and derives the seed mask from the masked
		// block. If the masked seed starts with zero, the data mask is removed again so the next
		// pass starts from the plain block.
		do 
		{

			//5.1. generate seed 
			SBRandom.SBRndGenerate(seed, 0, K);
			//5.2. calculate data mask                             
			dataMask = SBRSA.MGF1(seed, 0, K, 
                PublicModulusSize - K - 1, HashAlg);
			//5.3. apply data mask to data block
			I = (dataBlock != null ? dataBlock.length : 0) - 1;
			// dataMask has exactly the data block's length because Needed is PublicModulusSize - K
			// - 1.
			for (int i = 0; i <= I; i++)
				dataBlock[i] = (byte) ((dataBlock[i] & 0xff) ^ (dataMask[i] & 0xff));
			//5.4. calculate seed mask
			seedMask = SBRSA.MGF1(dataBlock, 0, (dataBlock != null ? dataBlock.length : 0), K, HashAlg);
			//5.5. apply seed mask to seed data
			I = (seed != null ? seed.length : 0) - 1;
			for (int i = 0; i <= I; i++)
				seed[i] = (byte) ((seed[i] & 0xff) ^ (seedMask[i] & 0xff));
			if (seed[0] == 0)
			{
				//5.6. revert data mask if seed first byte is zero
				I = (dataBlock != null ? dataBlock.length : 0) - 1;
				// XORing the same mask a second time restores the plain block.
				for (int i = 0; i <= I; i++)
					dataBlock[i] = (byte) ((dataBlock[i] & 0xff) ^ (dataMask[i] & 0xff));
			}

		} while (seed[0] == 0);

		// encSource is the encoded message at modulus length: a zero byte, K masked-seed bytes and
		// the masked block; 1 + 20 + 107 = 128 in the example.
		encSource = (byte[]) system.fpc_setlength_dynarr_generic(encSource, new byte[PublicModulusSize], false, true);
		encSource[0] = 0;
		SBUtils.Move(seed, 0, encSource, 1, K); //masked seed
		SBUtils.Move(dataBlock, 0, encSource, K + 1, (dataBlock != null ? dataBlock.length : 0)); //masked data
		int encSize = (encSource != null ? encSource.length : 0);
		int[] sizeRef = new int[1];
		sizeRef[0] = OutSize[0];
		// The stripped modulus start and size are passed on; PerformExponentiation's result
		// becomes the return value and OutSize receives its written count.
		boolean z = PerformExponentiation(PublicModulus, PublicModulusStartIndex, PublicModulusSize, 
             PublicExponent, PublicExponentStartIndex, 
            PublicExponentSize, encSource, 0, encSize, OutBuffer, 
            OutStartIndex, sizeRef);
		OutSize[0] = sizeRef[0];
		result = z;

		return result;
	
	}
	
	
	/// <summary> Performs RSA private key operation with OAEP padding</summary>
	/// <param name="InBuffer">Input buffer
	/// </param>
	/// <param name="InSize">Size of data to Encrypt
	/// </param>
	/// <param name="PublicModulus">Buffer containing public modulus
	/// </param>
	/// <param name="PublicModulusSize">Size of public modulus
	/// </param>
	/// <param name="PrivateExponent">Buffer containing private exponent
	/// </param>
	/// <param name="PrivateExponentSize">Size of private exponent
	/// </param>
	/// <param name="Salt">Buffer containing salt for padding
	/// </param>
	/// <param name="SaltSize">Size of buffer to culculate hash
	/// </param>
	/// <param name="HashAlg">Identifier of the algorithm to be used to calculate hash
	/// </param>
	/// <param name="OutBuffer">[out] Output buffer
	/// </param>
	/// <param name="OutSize">[out] Pointer to a variable to receive size of output buffer
	/// </param>
	/// <returns> <B>true</B> if data has been successfully decrypted, <B>false</B>otherwise.
	/// 
	/// </returns>
	/// <remarks>Please note this signature is for use for decryption operation.
	/// </remarks>
	public static final boolean DecryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, 
         byte[] PublicModulus, int PublicModulusStartIndex, 
         int PublicModulusSize, byte[] PrivateExponent, int PrivateExponentStartIndex, 
        int PrivateExponentSize, byte[] Salt, int SaltStartIndex, int SaltSize, 
        int HashAlg, byte[] OutBuffer, int OutStartIndex, 
        int[] OutSize)
	{
		byte[] decBuffer = new byte[0];
		byte[] hash = new byte[0];
		byte[] seed = new byte[0];
		byte[] dataBlock = new byte[0];
		byte[] dataMask = new byte[0];
		byte[] seedMask = new byte[0];
		byte[] msgHash = new byte[0];
		boolean result = false;
		int I;
	
		int K;
			I = SBUtils.GetDigestSizeBits(HashAlg);

			if (I == -1)
				return result;
		


		K = I >>> 3;
		
		// This check runs before leading zeros are stripped, using the caller's modulus size. When
		// it fails, the maximum message length PublicModulusSize - 2K - 2 is reported.
		if (PublicModulusSize - (K << 1) - 2 > OutSize[0])
		{
			OutSize[0] = PublicModulusSize - (K << 1) - 2;
			return result;
		}

		dataMask = new byte[0];
		seedMask = new byte[0];

		//removing MSB zeroes  
		while (PublicModulusSize > 0 && PublicModulus[PublicModulusStartIndex] == 0 )
		{
			// Leading zero bytes of the modulus, and below of the ciphertext, are skipped by
			// moving the start index and shrinking the size.
			PublicModulusStartIndex++;
			PublicModulusSize--;
		}
		
		//removing MSB zeroes  
		while (InSize > 0 && InBuffer[InStartIndex] == 0)
		{
			InStartIndex++;
			InSize--;
		}		
		
		// Rejects a ciphertext longer than the modulus, or a modulus too short to hold two digests
		// plus two bytes.
		if (PublicModulusSize < InSize || ((K << 1) + 2 > PublicModulusSize))
			return result;
		

		// decBuffer is the modulus size rounded up to a multiple of four: 128 stays 128, 129
		// becomes 132.
		I = (PublicModulusSize - 1) >>> 2;
		I = ((I + 1) << 2);
		decBuffer = (byte[]) system.fpc_setlength_dynarr_generic(decBuffer, new byte[I], false, true);
		int[] sizeRef = new int[1];
		sizeRef[0] = I;
		PerformExponentiation(PublicModulus, PublicModulusStartIndex, PublicModulusSize, 
              PrivateExponent, PrivateExponentStartIndex, PrivateExponentSize, 
            InBuffer, InStartIndex, InSize, decBuffer, 0, sizeRef);
		I = sizeRef[0];

		int pointer = 0;
		//skipping leading zero byte
		if (I > 0 && decBuffer[pointer] == 0)
		{
			// A single leading zero byte is skipped, so pointer lands on the masked seed.
			pointer++;
			I--;
		}


		// The remaining bytes must not exceed the modulus size minus one.
		if (PublicModulusSize - 1 < I)
			return result;
		
		//1. calculate salt hash
		{
			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider)null);
			HashFunction.Update(Salt, SaltStartIndex, SaltSize);
			hash = HashFunction.Finish();
			Object[] os = new Object[1];
			os[0] = HashFunction;
			SBUtils.FreeAndNil(os);
			HashFunction = (TElHashFunction) os[0];
		}
		
		//2. split data
		seed = (byte[]) system.fpc_setlength_dynarr_generic(seed, new byte[K], false, true);
		// Splits the block into the K-byte masked seed and a data block of PublicModulusSize - K -
		// 1 bytes, the layout EncryptOAEP produces.
		SBUtils.Move(decBuffer, pointer, seed, 0, K);
		pointer = pointer + (K);
		dataBlock = (byte[]) system.fpc_setlength_dynarr_generic(dataBlock, new byte[PublicModulusSize - K - 1], false, true);
		SBUtils.Move(decBuffer, pointer, dataBlock, 0, 
            (dataBlock != null ? dataBlock.length : 0));
		//3. calculate mask  
		seedMask = SBRSA.MGF1(dataBlock, 0,
            (dataBlock != null ? dataBlock.length : 0), K, HashAlg);
		//4. apply mask to seed
		I = K - 1;
		// The seed mask is derived from the masked block, as during encryption, so XOR recovers
		// the random seed.
		for (int i = 0; i <= I; i++)
			seed[i] = (byte) ((seed[i] & 0xff) ^ (seedMask[i] & 0xff));
		//5. calculate new mask using new seed
		dataMask = SBRSA.MGF1(seed, 0, K, 
             (dataBlock != null ? dataBlock.length : 0), HashAlg);
		//6. unmask data block
		I = (dataBlock != null ? dataBlock.length : 0) - 1;
		// The data mask derived from the recovered seed unmasks the block.
		for (int i = 0; i <= I; i++)
			dataBlock[i] = (byte) ((dataBlock[i] & 0xff) ^ (dataMask[i] & 0xff));
		//7. retrieve hash
		msgHash = (byte[]) system.fpc_setlength_dynarr_generic(msgHash, new byte[K], false, true);
		// The unmasked block starts with the label hash, which must equal the digest of Salt.
		SBUtils.Move(dataBlock, 0, msgHash, 0, K);
		//8. compare hashes
		if (!SBUtils.CompareMem(msgHash, 0, hash, 0, K))
			return result;
		//retrieving message
		//1. skipping padding
		I = (dataBlock != null ? dataBlock.length : 0) - K;
		// Zero bytes after the hash are skipped; the first non-zero byte must be 0x01 and the
		// message follows it. Example: a 107-byte block with 70 zeros reaches the 01 byte with I =
		// 17, so 16 message bytes are returned.
		pointer = K;
		while (I > 0 && dataBlock[pointer] == 0)
		{
			pointer++;
			I--;
		}
		//2. searching for 0x01
		if (I == 0 || dataBlock[pointer] != 1)
			return result;
		pointer++;
		I--;
		OutSize[0] = I;
		// OutSize is overwritten with the message length; the up-front check ensured it was at
		// least PublicModulusSize - 2K - 2.
		SBUtils.Move(dataBlock, pointer, OutBuffer, OutStartIndex, OutSize[0]);
		result = true;
		
		return result;
	
	}



    // OAEP decryption with a private-key blob. It learns the modulus through two DecodePrivateKey
    // calls, runs the blob PerformExponentiation with CRT, then undoes the OAEP encoding as the
    // raw overload does. It returns false when a key component is missing, when the output is
    // below the maximum message length (that length is stored), or when any decoding check fails.
    public static final boolean DecryptOAEP(byte[] InBuffer, int InStartIndex,
                                      int InSize, byte[] Blob, int BlobStartIndex, int BlobSize, byte[] Salt, int SaltStartIndex,
                                      int SaltSize, int HashAlg, byte[][] OutBuffer, int OutStartIndex, int[] OutSize) {
        byte SeedMask[] = new byte[0];
        byte DataMask[] = new byte[0];
        byte DecBuffer[] = new byte[0];
        byte Hash[] = new byte[0];
        byte Seed[] = new byte[0];
        byte DataBlock[] = new byte[0];
        byte MsgHash[] = new byte[0];
        boolean result = false;
        byte PublicModulus[] = new byte[0];
        byte E[] = new byte[0];
        byte D[] = new byte[0];
        int PublicModulusSize = 0;
        int ESize = 0;
        int DSize = 0;
        PublicModulus = new byte[0];
        E = new byte[0];
        D = new byte[0];
        int DecSize = 0;
        // hLen is in bits at first and is shifted to bytes after the -1 check.
        int hLen = SBUtils.GetDigestSizeBits(HashAlg);
        if (hLen == -1) {
            return result;
        }
        SeedMask = new byte[0];
        DataMask = new byte[0];
        hLen = hLen >>> 3;
        byte[][] PublicModulusRef = new byte[1][];
        int[] PublicModulusSizeRef = new int[1];
        byte[][] ERef = new byte[1][];
        int[] ESizeRef = new int[1];
        byte[][] DRef = new byte[1][];
        int[] DSizeRef = new int[1];
        // first call only reports the component sizes
        PublicModulusRef[0] = PublicModulus;
        PublicModulusSizeRef[0] = PublicModulusSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        // Decodes a copy of the blob region with zero sizes; only the reported sizes are used from
        // this call.
        DecodePrivateKey(SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize), PublicModulusRef, PublicModulusSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        PublicModulus = PublicModulusRef[0];
        PublicModulusSize = PublicModulusSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        if (PublicModulusSize <= 0 || ESize <= 0 || DSize <= 0) {
            return result;
        }

        // The maximum message length PublicModulusSize - 2*hLen - 2 is computed from the raw
        // content size, sign byte included.
        if ((PublicModulusSize - (hLen << 1) - 2) > (double) OutSize[0]) {
            OutSize[0] = PublicModulusSize - (hLen << 1) - 2;
            return result;
        }

        // Exact-size arrays let the second decode copy the components.
        PublicModulus = new byte[PublicModulusSize];
        E = new byte[ESize];
        D = new byte[DSize];
        PublicModulusRef[0] = PublicModulus;
        PublicModulusSizeRef[0] = PublicModulusSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        DecodePrivateKey(SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize), PublicModulusRef, PublicModulusSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        PublicModulus = PublicModulusRef[0];
        PublicModulusSize = PublicModulusSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        // skip leading zero bytes of the modulus
        int Ptr = 0;
        // Only the significant modulus length matters below; Ptr is reset before it is used again.
        while (PublicModulusSize > 0 && (((int)(PublicModulus[Ptr]) & 0xFF) == 0)) {
            Ptr++;
            PublicModulusSize--;
        }
        if ((hLen << 1) + 2 > PublicModulusSize) {
            return result;
        }
        // DecSize rounds the significant modulus length up to a multiple of four and adds one: 128
        // gives 129.
        DecSize = ((((PublicModulusSize - 1) >>> 2) + 1) << 2) + 1;
        DecBuffer = new byte[DecSize];
        int[] DecSizeRef = new int[1];
        DecSizeRef[0] = DecSize;
        // The blob overload decodes the full key itself and uses CRT; DecSize becomes the bytes it
        // copied out.
        PerformExponentiation(Blob, BlobStartIndex, BlobSize, 
                              InBuffer, InStartIndex, InSize, DecBuffer, 0, DecSizeRef);
        DecSize = DecSizeRef[0];
        Ptr = 0;
        // One leading zero byte is skipped.
        if (DecSize > 0 && (((int)(DecBuffer[Ptr]) & 0xFF) == 0)) {
            Ptr++;
            DecSize--;
        }
        if (PublicModulusSize - 1 < DecSize) {
            return result;
        }
        // The label hash is computed from Salt.
        TElHashFunction HashFunction = new TElHashFunction(HashAlg,(TElCustomCryptoProvider) null);
        HashFunction.Update(Salt, SaltStartIndex, SaltSize);
        Hash = HashFunction.Finish();
        Object[] HashFunctionRef = new Object[1];
        HashFunctionRef[0] = HashFunction;
        SBUtils.FreeAndNil(HashFunctionRef);
        HashFunction = (TElHashFunction) HashFunctionRef[0];
        // The seed and the data block are split off, unmasked and checked as in the raw overload.
        Seed = new byte[hLen];
        SBUtils.Move(DecBuffer, Ptr, Seed, 0, hLen);
        Ptr += hLen;
        DataBlock = new byte[PublicModulusSize - hLen - 1];
        SBUtils.Move(DecBuffer, Ptr, DataBlock, 0, (DataBlock != null)?DataBlock.length:0);
        SeedMask = MGF1(DataBlock, 0, (DataBlock != null)?DataBlock.length:0, hLen, HashAlg);

        for (int Index = 0; Index <= hLen - 1; Index++) {
            Seed[Index] = (byte)(((int)(Seed[Index]) & 0xff) ^ ((int)(SeedMask[Index]) & 0xff));
        }

        DataMask = MGF1(Seed, 0, hLen, (DataBlock != null)?DataBlock.length:0, HashAlg);

        for (int Index = 0; Index <= ((DataBlock != null)?DataBlock.length:0) - 1; Index++) {
            DataBlock[Index] = (byte)(((int)(DataBlock[Index]) & 0xff) ^ ((int)(DataMask[Index]) & 0xff));
        }

        MsgHash = new byte[hLen];
        SBUtils.Move(DataBlock, 0, MsgHash, 0, hLen);
        if (SBUtils.CompareMem(MsgHash, 0, Hash, 0, hLen) == false) {
            return result;
        }

        // Skips the zero padding after the label hash and requires 0x01 before the message.
        Ptr = hLen;
        int Size = ((DataBlock != null)?DataBlock.length:0) - hLen;
        while (Size > 0 && (((int)(DataBlock[Ptr]) & 0xFF) == 0)) {
            Ptr++;
            Size--;
        }
        if (Size == 0 || (((int)DataBlock[Ptr] & 0xFF) != 1)) {
            return result;
        }

        Ptr++;
        Size--;
        OutSize[0] = Size;
        // Writes the message into OutBuffer[0] at OutStartIndex.
        SBUtils.Move(DataBlock, Ptr, OutBuffer[0], OutStartIndex, OutSize[0]);
        result = true;
        return result;
    }

    // Writes a four-INTEGER SEQUENCE of zero version, modulus, public exponent and private
    // exponent. The short DecodePrivateKey accepts this form, but readers that need nine fields
    // reject it. SaveToBuffer updates OutBuffer and OutSize directly, and its result is returned.
    public static final boolean EncodePrivateKey(byte[] PublicModulus, byte[] PublicExponent,
                                           byte[] PrivateExponent, byte[][] OutBuffer, int[] OutSize) {
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
        tag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
        TElASN1SimpleTag internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        internalTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
        internalTag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte)0));
        internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        SBASN1Tree.asymWriteInteger(internalTag, PublicModulus);
        internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        SBASN1Tree.asymWriteInteger(internalTag, PublicExponent);
        internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        SBASN1Tree.asymWriteInteger(internalTag, PrivateExponent);
        return tag.SaveToBuffer(OutBuffer, OutSize);
    }

    // Decodes modulus, public exponent and private exponent from the blob region with the two-call
    // size protocol and delegates to the raw SignPSS. It returns false if any of the three is
    // empty or the second decode fails.
    public static final boolean SignPSS(byte[] HashValue, int HashValueStart, int HashValueSize,
                                  int HashAlgorithm, int SaltSize, byte[] KeyBlob,
                                  int KeyBlobStart, int KeyBlobSize, byte[][] Signature, int SignatureStart,
                                  int[] SignatureSize) {
        byte N[] = new byte[0];
        byte E[] = new byte[0];
        byte D[] = new byte[0];
        boolean result = false;
        N = new byte[0];
        E = new byte[0];
        D = new byte[0];
        int NSize = 0;
        int ESize = 0;
        int DSize = 0;
        byte[][] NRef = new byte[1][];
        int[] NSizeRef = new int[1];
        byte[][] ERef = new byte[1][];
        int[] ESizeRef = new int[1];
        byte[][] DRef = new byte[1][];
        int[] DSizeRef = new int[1];
        // first call only reports the component sizes
        NRef[0] = N;
        NSizeRef[0] = NSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        // The first call, with zero sizes, only reports the lengths.
        DecodePrivateKey(SBUtils.CloneBuffer(KeyBlob, KeyBlobStart, KeyBlobSize), NRef, NSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        N = NRef[0];
        NSize = NSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        if (NSize <= 0 || ESize <= 0 || DSize <= 0) {
            return result;
        }
        N = new byte[NSize];
        E = new byte[ESize];
        D = new byte[DSize];
        NRef[0] = N;
        NSizeRef[0] = NSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        // The second call fills the exact-size arrays and decides whether signing goes ahead.
        boolean decoded = DecodePrivateKey(SBUtils.CloneBuffer(KeyBlob, KeyBlobStart, KeyBlobSize), NRef, NSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        N = NRef[0];
        NSize = NSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        if (decoded) {
            result = SignPSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm, 
                             SaltSize, N, 0, NSize, E, 0, ESize, D, 0, DSize, Signature, SignatureStart, SignatureSize);
        }
        return result;
    }

    // Computes mBits as the modulus bit length minus one and emLen as (mBits + 7) / 8, PSS-encodes
    // the hash into emLen bytes and signs the encoding with SignRSASP1. Example: a 1024-bit
    // modulus gives mBits 1023 and emLen 128, and a 1025-bit one gives 1024 and 128.
    public static final boolean SignPSS(byte[] HashValue, int HashValueStart, int HashValueSize,
                                  int HashAlgorithm, int SaltSize, byte[] PublicModulus, int PublicModulusStart,
                                  int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart, 
                                  int PublicExponentSize, byte[] PrivateExponent, int PrivateExponentStart,
                                  int PrivateExponentSize, byte[][] Signature, int SignatureStart,
                                  int[] SignatureSize) {
        byte EMessage[] = new byte[0];
        byte N[] = new byte[0];
        byte E[] = new byte[0];
        byte D[] = new byte[0];
        boolean result = false;
        TLInt[] LNRef = new TLInt[1];
        SBMath.LCreate(LNRef);
        TLInt LN = LNRef[0];
        // Copies the modulus region into N, so the integer conversion and SignRSASP1 read it from
        // offset 0.
        N = new byte[PublicModulusSize];
        SBUtils.Move(PublicModulus, PublicModulusStart, N, 0, PublicModulusSize);
        LNRef[0] = LN;
        SBUtils.PointerToLInt(LNRef, N, PublicModulusSize);
        LN = LNRef[0];
        int mBits = SBMath.LBitCount(LN);
        LNRef[0] = LN;
        SBMath.LDestroy(LNRef);
        LN = LNRef[0];
        // A zero modulus stores a signature size of zero and returns false.
        if (mBits == 0) {
            SignatureSize[0] = 0;
            return result;
        }
        mBits--;
        int emLen = (mBits + 7) / 8;
        // A too-small SignatureSize is replaced by emLen. SignRSASP1 later needs ceil(bits / 8)
        // bytes, which is one more than emLen when the bit length is a multiple of 8 plus one.
        if (emLen <= 0 || SignatureSize[0] < emLen) {
            if (emLen > 0) {
                SignatureSize[0] = emLen;
            }
            return result;
        }
        EMessage = new byte[emLen];
        int[] emLenRef = new int[1];
        emLenRef[0] = emLen;
        byte[][] EMessageRef = new byte[1][];
        EMessageRef[0] = EMessage;
        // EncodePSS writes the emLen-byte encoded message, using a fresh random salt of SaltSize
        // bytes.
        boolean encoded = EncodePSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm, SaltSize, mBits, EMessageRef, 0, emLenRef);
        emLen = emLenRef[0];
        EMessage = EMessageRef[0];
        if (!encoded) {
            return result;
        }
        // The exponents are copied out of their regions to offset 0 before the signing call.
        E = new byte[PublicExponentSize];
        SBUtils.Move(PublicExponent, PublicExponentStart, E, 0, PublicExponentSize);
        D = new byte[PrivateExponentSize];
        SBUtils.Move(PrivateExponent, PrivateExponentStart, D, 0, PrivateExponentSize);
        byte[] signatureBuffer = Signature[0];
        int[] signatureSizeRef = new int[1];
        signatureSizeRef[0] = SignatureSize[0];
        byte[][] signatureRef = new byte[1][];
        signatureRef[0] = signatureBuffer;
        // SignRSASP1 writes into Signature[0] at SignatureStart and sets SignatureSize.
        boolean signed = SignRSASP1(EMessage, emLen, N, PublicModulusSize, E, PublicExponentSize, D, PrivateExponentSize, signatureRef, SignatureStart, signatureSizeRef);
        SignatureSize[0] = signatureSizeRef[0];
        signatureBuffer = signatureRef[0];
        Signature[0] = signatureBuffer;
        result = signed;
        return result;
    }

    // Verifies a PSS signature. It recovers the encoded message with the public key, checks the
    // 0xBC trailer and the zero top bits, unmasks the data block, checks the zero run and the 0x01
    // before the salt, and compares H with the hash of eight zero bytes, the hash value and the
    // recovered salt.
    public static final boolean VerifyPSS(byte[] HashValue, int HashValueStart, int HashValueSize,
                                  int HashAlgorithm, int SaltSize, byte[] PublicModulus, int PublicModulusStart,
                                  int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart,
                                  int PublicExponentSize, byte[] Signature,
                                  int SignatureStart, int SignatureSize) {
        byte EMessage[] = new byte[0];
        byte DB[] = new byte[0];
        byte DBMask[] = new byte[0];
        byte H[] = new byte[0];
        byte Salt[] = new byte[0];
        byte TmpMessage[] = new byte[0];
        byte MHash[] = new byte[0];
        boolean result = false;
        if (TElHashFunction.IsAlgorithmSupported(TElHashFunction.class, HashAlgorithm, (TElCustomCryptoProvider) null) == false) {
            return result;
        }
        int hLen = TElHashFunction.GetDigestSizeBits(TElHashFunction.class, HashAlgorithm, (TElCustomCryptoProvider) null) / 8;
        // The supplied hash must have the algorithm's digest length.
        if (HashValueSize != hLen) {
            return result;
        }
        DBMask = new byte[0];
        TLInt[] NRef = new TLInt[1];
        SBMath.LCreate(NRef);
        TLInt N = NRef[0];
        NRef[0] = N;
        SBUtils.PointerToLInt(NRef, PublicModulus, PublicModulusStart, PublicModulusSize);
        N = NRef[0];
        // emBits is the modulus bit length minus one, the number of bits the encoding may occupy.
        int emBits = SBMath.LBitCount(N);
        NRef[0] = N;
        SBMath.LDestroy(NRef);
        N = NRef[0];
        if (emBits == 0) {
            return result;
        }
        emBits--;
        // emLen is the modulus byte count as passed, not a value derived from emBits.
        int emLen = PublicModulusSize;
        EMessage = new byte[emLen];
        int[] emLenRef = new int[1];
        emLenRef[0] = emLen;
        byte[][] EMessageRef = new byte[1][];
        EMessageRef[0] = EMessage;
        // VerifyRSAVP1 computes Signature^e mod n into EMessage and updates emLen to the bytes
        // written.
        boolean verified = VerifyRSAVP1(Signature, SignatureStart, SignatureSize, 
                                     PublicModulus, PublicModulusStart, PublicModulusSize, 
                                     PublicExponent, PublicExponentStart, PublicExponentSize,
                                     EMessageRef, 0, emLenRef);
        emLen = emLenRef[0];
        EMessage = EMessageRef[0];
        // The recovered message must have room for the digest, the salt and two more bytes.
        if (verified == false || (hLen + SaltSize + 2) > (double)emLen) {
            return result;
        }
        if (((int)(EMessage[emLen - 1]) & 0xff) != 0xBC) {
            return result;
        }

        // DB is the masked data block, the first emLen - hLen - 1 bytes, and H is the following
        // hLen bytes, just before the trailer.
        DB = new byte[emLen - hLen - 1];
        H = new byte[hLen];
        SBUtils.Move(EMessage, 0, DB, 0, emLen - hLen - 1);
        SBUtils.Move(EMessage, emLen - hLen - 1, H, 0, hLen);
        DBMask = MGF1(H, 0, hLen, emLen - hLen - 1, HashAlgorithm);
        // topBits is the number of leading bits of DB[0] that the encoding leaves zero; a
        // 128-byte, 1024-bit modulus gives 1024 - 1023 = 1, the top bit.
        int topBits = (emLen << 3) - emBits;

        // the unused leftmost bits of the masked block must be zero
        for (int Index = 1; Index <= topBits; Index++) {
            if ((((int)DB[0] & 0xff) & (1 << (8 - Index))) != 0) {
                return result;
            }
        }

        // Unmasks DB with MGF1(H).
        for (int Index = 0; Index <= emLen - hLen - 2; Index++) {
            DB[Index] = (byte)(((int)(DB[Index]) & 0xff) ^ ((int)(DBMask[Index]) & 0xff));
        }

        // Clears the same top bits after unmasking, since the mask may have set them.
        for (int Index = 1; Index <= (emLen << 3) - emBits; Index++) {
            DB[0] = (byte) (((int) DB[0] & 0xff) & (~(1 << (8 - Index))) & 0xff);
        }

        // Everything before the 0x01 marker must be zero. With emLen 128, hLen 20 and a 20-byte
        // salt that is indices 0 to 85, with the marker at 86.
        for (int Index = 0; Index <= emLen - hLen - SaltSize - 3; Index++) {
            if (DB[Index] != 0) {
                return result;
            }
        }

        if (DB[emLen - hLen - SaltSize - 2] != 1) {
            return result;
        }

        // The salt is the last SaltSize bytes of DB, and M' is rebuilt as eight zero bytes, the
        // hash value and the salt before being hashed.
        Salt = new byte[SaltSize];
        TmpMessage = new byte[8 + hLen + SaltSize];
        SBUtils.Move(DB, emLen - hLen - SaltSize - 1, Salt, 0, SaltSize);
        system.fillchar(TmpMessage, 8, (byte)0);
        SBUtils.Move(HashValue, HashValueStart, TmpMessage, 8, hLen);
        if (SaltSize > 0) {
            SBUtils.Move(Salt, 0, TmpMessage, (8 + hLen), SaltSize);
        }

        TElHashFunction HashFunction = new TElHashFunction(HashAlgorithm,(TElCustomCryptoProvider) null);
        try {
            HashFunction.Update(TmpMessage, 0, (8 + hLen + SaltSize));
            MHash = HashFunction.Finish();
        } finally {
            HashFunction.Free();
        } 
        // The signature is valid exactly when the rebuilt hash equals H.
        result = SBUtils.CompareMem(H, 0, MHash, 0, hLen);
        return result;
    }


	// Computes InBuffer^Exponent mod Modulus over the given regions and writes the result to
	// OutBuffer at OutStartIndex. OutSize must be at least ModulusSize; otherwise ModulusSize is
	// stored and false returned. The four integers are destroyed in a finally.
	public static final boolean PerformExponentiation(byte[] Modulus, int ModulusStartIndex, int ModulusSize, byte[] Exponent, int ExponentStartIndex, int ExponentSize, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize)
	{
		boolean result = false;
		if (OutSize[0] >= ModulusSize)
		{
			TLInt[] XBox = new TLInt[1];
			SBMath.LCreate(XBox);
			TLInt X = XBox[0];
			TLInt[] EBox = new TLInt[1];
			SBMath.LCreate(EBox);
			TLInt E = EBox[0];
			TLInt[] NBox = new TLInt[1];
			SBMath.LCreate(NBox);
			TLInt N = NBox[0];
			TLInt[] RBox = new TLInt[1];
			SBMath.LCreate(RBox);
			TLInt R = RBox[0];
			try
			{
				// The box arrays are passed straight to the conversion and exponentiation calls
				// and the locals only mirror them, so LDestroy receives the same boxes.
				SBUtils.PointerToLInt(XBox, InBuffer, InStartIndex, InSize);
				X = XBox[0];
				SBUtils.PointerToLInt(EBox, Exponent, ExponentStartIndex, ExponentSize);
				E = EBox[0];
				SBUtils.PointerToLInt(NBox, Modulus, ModulusStartIndex, ModulusSize);
				N = NBox[0];
				SBMath.LMModPower(X, E, N, RBox, new TSBMathProgressFunc(), null, false);
				R = RBox[0];
				byte[][] outBufBox = new byte[1][];
				system.fpc_initialize_array_dynarr(outBufBox, 0);
				outBufBox[0] = OutBuffer;
				int[] sizeBox = new int[1];
				sizeBox[0] = OutSize[0];
				// OutSize is replaced by the number of bytes LIntToPointer wrote from
				// OutStartIndex.
				SBUtils.LIntToPointer(R, outBufBox, OutStartIndex, sizeBox);
				OutBuffer = outBufBox[0];
				OutSize[0] = sizeBox[0];
			}
			finally
			{
				SBMath.LDestroy(XBox);
				SBMath.LDestroy(EBox);
				SBMath.LDestroy(NBox);
				SBMath.LDestroy(RBox);
			}
			result = true;
		}
		else
		{
			result = false;
			OutSize[0] = ModulusSize;
		}
		return result;
	}
	
	// Private-key operation from a nine-component blob region. It decodes all components with the
	// two-call size protocol, computes the result by CRT as Sign and Decrypt do, keeps at most the
	// trailing modulus-length bytes and copies them to OutBuffer at OutStartIndex. An empty
	// component or failed decode returns false; a too-small output stores the modulus size and
	// returns false.
	public static final boolean PerformExponentiation(byte[] Blob, int BlobStartIndex, int BlobSize, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize)
	{
		boolean result = false;
		byte[] ModVal = new byte[0], Buf = new byte[0], U = new byte[0], E2 = new byte[0], E1 = new byte[0], Q = new byte[0], P = new byte[0], D = new byte[0], E = new byte[0], M = new byte[0];
		int MSize = 0, ESize = 0, DSize = 0, PSize = 0, QSize = 0, E1Size = 0, E2Size = 0, USize = 0;
		// first pass only retrieves the component sizes
		byte[] KeyBlob = SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize);
		byte[][] MBox = new byte[1][];
		system.fpc_initialize_array_dynarr(MBox, 0);
		MBox[0] = M;
		int[] MSizeBox = new int[1];
		MSizeBox[0] = MSize;
		byte[][] EBox = new byte[1][];
		system.fpc_initialize_array_dynarr(EBox, 0);
		EBox[0] = E;
		int[] ESizeBox = new int[1];
		ESizeBox[0] = ESize;
		byte[][] DBox = new byte[1][];
		system.fpc_initialize_array_dynarr(DBox, 0);
		DBox[0] = D;
		int[] DSizeBox = new int[1];
		DSizeBox[0] = DSize;
		byte[][] PBox = new byte[1][];
		system.fpc_initialize_array_dynarr(PBox, 0);
		PBox[0] = P;
		int[] PSizeBox = new int[1];
		PSizeBox[0] = PSize;
		byte[][] QBox = new byte[1][];
		system.fpc_initialize_array_dynarr(QBox, 0);
		QBox[0] = Q;
		int[] QSizeBox = new int[1];
		QSizeBox[0] = QSize;
		byte[][] E1Box = new byte[1][];
		system.fpc_initialize_array_dynarr(E1Box, 0);
		E1Box[0] = E1;
		int[] E1SizeBox = new int[1];
		E1SizeBox[0] = E1Size;
		byte[][] E2Box = new byte[1][];
		system.fpc_initialize_array_dynarr(E2Box, 0);
		E2Box[0] = E2;
		int[] E2SizeBox = new int[1];
		E2SizeBox[0] = E2Size;
		byte[][] UBox = new byte[1][];
		system.fpc_initialize_array_dynarr(UBox, 0);
		UBox[0] = U;
		int[] USizeBox = new int[1];
		USizeBox[0] = USize;
		// All sizes start at zero, so this decode only reports lengths.
		DecodePrivateKey(KeyBlob, MBox, MSizeBox, EBox, ESizeBox, DBox, DSizeBox, PBox, PSizeBox, QBox, QSizeBox, E1Box, E1SizeBox, E2Box, E2SizeBox, UBox, USizeBox);
		M = MBox[0];
		MSize = MSizeBox[0];
		E = EBox[0];
		ESize = ESizeBox[0];
		D = DBox[0];
		DSize = DSizeBox[0];
		P = PBox[0];
		PSize = PSizeBox[0];
		Q = QBox[0];
		QSize = QSizeBox[0];
		E1 = E1Box[0];
		E1Size = E1SizeBox[0];
		E2 = E2Box[0];
		E2Size = E2SizeBox[0];
		U = UBox[0];
		USize = USizeBox[0];
		// All eight components must be non-empty for the CRT path.
		if (MSize > 0 && ESize > 0 && DSize > 0 && PSize > 0 && QSize > 0 && E1Size > 0 && E2Size > 0 && USize > 0)
		{
			// The output test uses the modulus content length, including any sign byte.
			if (OutSize[0] >= MSize)
			{
				M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
				E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
				D = (byte[])system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
				P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				E1 = (byte[])system.fpc_setlength_dynarr_generic(E1, new byte[E1Size], false, true);
				E2 = (byte[])system.fpc_setlength_dynarr_generic(E2, new byte[E2Size], false, true);
				U = (byte[])system.fpc_setlength_dynarr_generic(U, new byte[USize], false, true);
				// A fresh copy of the blob region is decoded into the exact-size arrays.
				KeyBlob = SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize);
				byte[][] MBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(MBox2, 0);
				MBox2[0] = M;
				int[] MSizeBox2 = new int[1];
				MSizeBox2[0] = MSize;
				byte[][] EBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(EBox2, 0);
				EBox2[0] = E;
				int[] ESizeBox2 = new int[1];
				ESizeBox2[0] = ESize;
				byte[][] DBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(DBox2, 0);
				DBox2[0] = D;
				int[] DSizeBox2 = new int[1];
				DSizeBox2[0] = DSize;
				byte[][] PBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(PBox2, 0);
				PBox2[0] = P;
				int[] PSizeBox2 = new int[1];
				PSizeBox2[0] = PSize;
				byte[][] QBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(QBox2, 0);
				QBox2[0] = Q;
				int[] QSizeBox2 = new int[1];
				QSizeBox2[0] = QSize;
				byte[][] E1Box2 = new byte[1][];
				system.fpc_initialize_array_dynarr(E1Box2, 0);
				E1Box2[0] = E1;
				int[] E1SizeBox2 = new int[1];
				E1SizeBox2[0] = E1Size;
				byte[][] E2Box2 = new byte[1][];
				system.fpc_initialize_array_dynarr(E2Box2, 0);
				E2Box2[0] = E2;
				int[] E2SizeBox2 = new int[1];
				E2SizeBox2[0] = E2Size;
				byte[][] UBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(UBox2, 0);
				UBox2[0] = U;
				int[] USizeBox2 = new int[1];
				USizeBox2[0] = USize;
				if (!DecodePrivateKey(KeyBlob, MBox2, MSizeBox2, EBox2, ESizeBox2, DBox2, DSizeBox2, PBox2, PSizeBox2, QBox2, QSizeBox2, E1Box2, E1SizeBox2, E2Box2, E2SizeBox2, UBox2, USizeBox2))
				{
					result = false;
					return result;
				}
				else
				{
					M = MBox2[0];
					MSize = MSizeBox2[0];
					E = EBox2[0];
					ESize = ESizeBox2[0];
					D = DBox2[0];
					DSize = DSizeBox2[0];
					P = PBox2[0];
					PSize = PSizeBox2[0];
					Q = QBox2[0];
					QSize = QSizeBox2[0];
					E1 = E1Box2[0];
					E1Size = E1SizeBox2[0];
					E2 = E2Box2[0];
					E2Size = E2SizeBox2[0];
					U = UBox2[0];
					USize = USizeBox2[0];
					TLInt[] LMBox = new TLInt[1];
					SBMath.LCreate(LMBox);
					TLInt LM = LMBox[0];
					TLInt[] LDBox = new TLInt[1];
					SBMath.LCreate(LDBox);
					TLInt LD = LDBox[0];
					TLInt[] LPBox = new TLInt[1];
					SBMath.LCreate(LPBox);
					TLInt LP = LPBox[0];
					TLInt[] LQBox = new TLInt[1];
					SBMath.LCreate(LQBox);
					TLInt LQ = LQBox[0];
					TLInt[] LdPBox = new TLInt[1];
					SBMath.LCreate(LdPBox);
					TLInt LdP = LdPBox[0];
					TLInt[] LdQBox = new TLInt[1];
					SBMath.LCreate(LdQBox);
					TLInt LdQ = LdQBox[0];
					TLInt[] LqInvBox = new TLInt[1];
					SBMath.LCreate(LqInvBox);
					TLInt LqInv = LqInvBox[0];
					TLInt[] LM1Box = new TLInt[1];
					SBMath.LCreate(LM1Box);
					TLInt LM1 = LM1Box[0];
					TLInt[] LM2Box = new TLInt[1];
					SBMath.LCreate(LM2Box);
					TLInt LM2 = LM2Box[0];
					TLInt[] LEncBox = new TLInt[1];
					SBMath.LCreate(LEncBox);
					TLInt LEnc = LEncBox[0];
					TLInt[] LDecBox = new TLInt[1];
					SBMath.LCreate(LDecBox);
					TLInt LDec = LDecBox[0];
					TLInt[] LTmpBox = new TLInt[1];
					SBMath.LCreate(LTmpBox);
					TLInt LTmp = LTmpBox[0];
					// ModVal keeps the modulus bytes so that their length can trim the result.
					ModVal = SBUtils.CloneBuffer(M, 0, MSize);
					int DecLen = 0;
					SBUtils.PointerToLInt(LMBox, M, MSize);
					LM = LMBox[0];
					SBUtils.PointerToLInt(LDBox, D, DSize);
					LD = LDBox[0];
					SBUtils.PointerToLInt(LPBox, P, PSize);
					LP = LPBox[0];
					SBUtils.PointerToLInt(LQBox, Q, QSize);
					LQ = LQBox[0];
					SBUtils.PointerToLInt(LdPBox, E1, E1Size);
					LdP = LdPBox[0];
					SBUtils.PointerToLInt(LdQBox, E2, E2Size);
					LdQ = LdQBox[0];
					SBUtils.PointerToLInt(LqInvBox, U, USize);
					LqInv = LqInvBox[0];
					SBUtils.PointerToLInt(LEncBox, InBuffer, InStartIndex, InSize);
					LEnc = LEncBox[0];
					// CRT: m1 = c^dP mod p, m2 = c^dQ mod q
					SBMath.LMModPower(LEnc, LdP, LP, LM1Box, new TSBMathProgressFunc(), null, false);
					LM1 = LM1Box[0];
					SBMath.LMModPower(LEnc, LdQ, LQ, LM2Box, new TSBMathProgressFunc(), null, false);
					LM2 = LM2Box[0];
					// LTmp = (m1 - m2) mod p, kept non-negative
					if (!SBMath.LGreater(LM1, LM2))
					{
						// Same branch structure as in Sign: when LM1 <= LM2 the negated difference
						// modulo P is built, going through LModEx only when the difference is at
						// least P.
						SBMath.LSub(LM2, LM1, LDecBox);
						LDec = LDecBox[0];
						if (SBMath.LGreater(LP, LDec))
						{
							SBMath.LSub(LP, LDec, LTmpBox);
							LTmp = LTmpBox[0];
						}
						else
						{
							SBMath.LModEx(LDec, LP, LTmpBox);
							LTmp = LTmpBox[0];
							SBMath.LSub(LP, LTmp, LDecBox);
							LDec = LDecBox[0];
							SBMath.LCopy(LTmpBox, LDec);
							LTmp = LTmpBox[0];
						}
					}
					else
					{
						SBMath.LSub(LM1, LM2, LTmpBox);
						LTmp = LTmpBox[0];
					}
					// m = m2 + q * ((m1 - m2) * qInv mod p)
					SBMath.LMult(LTmp, LqInv, LDecBox);
					LDec = LDecBox[0];
					SBMath.LModEx(LDec, LP, LTmpBox);
					LTmp = LTmpBox[0];
					// The box of LdQ is reused for the product with Q, since that exponent is no
					// longer needed.
					SBMath.LMult(LTmp, LQ, LdQBox);
					LdQ = LdQBox[0];
					SBMath.LAdd(LM2, LdQ, LDecBox);
					LDec = LDecBox[0];
					// Capacity is four bytes per Length unit; DecLen becomes the written count.
					DecLen = LDec.Length << 2;
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[DecLen], false, true);
					byte[][] BufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(BufBox, 0);
					BufBox[0] = Buf;
					int[] DecLenBox = new int[1];
					DecLenBox[0] = DecLen;
					SBUtils.LIntToPointer(LDec, BufBox, DecLenBox);
					Buf = BufBox[0];
					DecLen = DecLenBox[0];
					// Each box still refers to the current object because every SBMath call wrote
					// through its box.
					SBMath.LDestroy(LMBox);
					SBMath.LDestroy(LDBox);
					SBMath.LDestroy(LPBox);
					SBMath.LDestroy(LQBox);
					SBMath.LDestroy(LdPBox);
					SBMath.LDestroy(LdQBox);
					SBMath.LDestroy(LqInvBox);
					SBMath.LDestroy(LM1Box);
					SBMath.LDestroy(LM2Box);
					SBMath.LDestroy(LEncBox);
					SBMath.LDestroy(LDecBox);
					SBMath.LDestroy(LTmpBox);
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[DecLen], false, true);
					int ModLen = ModVal != null ? ModVal.length : 0;
					// keep only the trailing modulus-sized part
					if (ModLen < DecLen)
					{
						SBUtils.Move(Buf, DecLen - ModLen, Buf, 0, ModLen);
						Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[ModLen], false, true);
					}
					// OutSize is the smaller of the written length and the modulus length, and
					// that many bytes are copied to OutStartIndex. Example: 129 written bytes and
					// a 128-byte modulus copy the trailing 128.
					OutSize[0] = (int)SBUtils.Min(DecLen, ModLen);
					SBUtils.Move(Buf, 0, OutBuffer, OutStartIndex, OutSize[0]);
					result = true;
				}
			}
			else
			{
				result = false;
				OutSize[0] = MSize;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	// Mask generation: appends Hash(input region || counter) for counter 0, 1, 2, ... until at
	// least Needed bytes exist, then truncates to Needed. It returns an empty array for an unknown
	// HashAlg or Needed = 0. Example: a 20-byte digest and Needed 107 take six blocks (120 bytes),
	// cut to 107.
	final static byte[] MGF1(byte[] InBuffer, int StartIndex, int Count, int Needed, int HashAlg)
	{
		byte[] result = new byte[0];
		byte[] Hash = new byte[0], HashInput = new byte[0];
		int hLen = TElHashFunction.GetDigestSizeBits(TElHashFunction.class, HashAlg, null);
		if (hLen == -1)
		{
			result = new byte[0];
			return result;
		}
		if (Needed == 0)
		{
			result = new byte[0];
			return result;
		}
		hLen >>>= 3;
		// HashInput holds the input region followed by four counter bytes that each pass
		// overwrites.
		HashInput = (byte[])system.fpc_setlength_dynarr_generic(HashInput, new byte[Count + 4], false, true);
		SBUtils.Move(InBuffer, StartIndex, HashInput, 0, Count);
		int I = 0;
		TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider)null);
		while ((result != null ? result.length : 0) < Needed)
		{
			// big-endian 32-bit counter appended to the seed
			HashInput[Count] = (byte)((I >>> 24) & 0xFF);
			HashInput[Count + 1] = (byte)(((I >>> 16) & 0xFF) & 0xFF);
			HashInput[Count + 2] = (byte)(((I >>> 8) & 0xFF) & 0xFF);
			HashInput[Count + 3] = (byte)((I & 0xFF) & 0xFF);
			// One hash object is reset and reused for every block.
			HashFunction.Reset();
			HashFunction.Update(HashInput, 0, Count + 4);
			Hash = HashFunction.Finish();
			int OldLen = result != null ? result.length : 0;
			// The result grows by one full digest per pass.
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[OldLen + hLen], false, true);
			SBUtils.Move(Hash, 0, result, OldLen, hLen);
			I ++;
		}
		Object[] HashFunctionBox = new Object[1];
		HashFunctionBox[0] = HashFunction;
		SBUtils.FreeAndNil(HashFunctionBox);
		// Truncates the last block so exactly Needed bytes remain.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Needed], false, true);
		return result;
	}



// Raw RSA signing primitive. SSize is ceil(bitlength(N) / 8); if SignatureSize fits and the
// message integer is below N, S = M^D mod N and its trailing SSize bytes go to Signature[0] at
// SignatureStart. A too-small SignatureSize is replaced by SSize with false returned; a message
// not below N returns false with SignatureSize unchanged.
static final boolean SignRSASP1(byte[] EMessage, int EMessageSize, byte[] N, int NSize, byte[] E, int ESize, byte[] D, int DSize, byte[][] Signature, int SignatureStart, int[] SignatureSize)
{
  final boolean SignRSASP1Result;
  boolean Result = false;
  TLInt[] LN = new TLInt[1];
  byte[] S = new byte[0];
  int SSize = 0;
  SBMath.LCreate(LN);
  SBUtils.PointerToLInt(LN, N, NSize);
  // 1024 bits give (1031 >>> 3) = 128 bytes.
  SSize = ((int)(((SBMath.LBitCount(LN[0]) + 7) >>> 3)));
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
      // The message representative must be smaller than N.
      if (SBMath.LGreater(LN[0], LM[0]))
      {
        SBUtils.PointerToLInt(LD, D, DSize);
        SBMath.LMModPower(LM[0], LD[0], LN[0], LS, new TSBMathProgressFunc(), null, false);
        S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[LS[0].Length << 2], false, true);
        // LIntToPointer updates both the buffer and its size
        byte[][] SRef = new byte[][] {S};
        int[] i = new int[] {S != null ? S.length : 0};
        SBUtils.LIntToPointer(LS[0], SRef, i);
        S = SRef[0];
        // Copies the last SSize bytes of the written buffer, dropping any extra leading bytes
        // LIntToPointer produced.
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
    // Only LN exists on this path, so only LN is destroyed.
    SBMath.LDestroy(LN);
  }
    boolean __tmpSignRSASP1Result;
    __tmpSignRSASP1Result = Result;
  SignRSASP1Result = __tmpSignRSASP1Result;
  return SignRSASP1Result;
}

// Public-key step for PSS verification. It needs EMessageSize of at least PublicModulusSize,
// otherwise stores that size and returns false; then it delegates to PerformExponentiation,
// writing into EMessage[0] at EMessageStart.
static final boolean VerifyRSAVP1(byte[] Signature, int SignatureStart, int SignatureSize, byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize, byte[][] EMessage, int EMessageStart, int[] EMessageSize)
{
  final boolean VerifyRSAVP1Result;
  boolean Result = false;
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

// PSS encoding: M' is eight zero bytes, the hash value and a fresh random salt, and H = Hash(M').
// DB is zeros, 0x01 and the salt; the output is DB masked with MGF1(H) with its top bits cleared,
// then H, then 0xBC. It returns false for an unsupported algorithm, when HashValueLen + SaltLen +
// 2 exceeds emLen, or, after storing emLen, when the output is too small.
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
    // The salt is generated before the size checks, and a new one on every call.
    Salt = new byte[SaltLen];
    if (SaltLen > 0)
    {
      SBRandom.SBRndGenerate(Salt, SaltLen);
    }
    // emLen = ceil(mBits / 8); mBits 1023 gives 128.
    emLen = ((int)((((int)(mBits + 7)) / 8)));
    if (EMessageLen[0] >= emLen)
    {
      // The room check uses the supplied hash length HashValueLen.
      if ((HashValueLen + SaltLen + 2) <= emLen)
      {
        MTemp = new byte[8 + SaltLen + HashValueLen];
        for (i = 0; i <= 7; i++)
        {
          MTemp[i] = 0;
        }
        SBUtils.Move(HashValue, HashValueStart, MTemp, 8, HashValueLen);
        if (SaltLen > 0)
        {
          SBUtils.Move(Salt, 0, MTemp, 8 + HashValueLen, SaltLen);
        }
        // hLen is the algorithm's digest size in bytes, and it sizes H, DB and the mask.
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
        // DB layout for emLen 128, hLen 20 and SaltLen 20: zeros at 0 to 85, 0x01 at 86, salt at
        // 87 to 106, 107 bytes in all.
        for (i = 0; i <= emLen - SaltLen - hLen - 2; i++)
        {
          DB[i] = 0;
        }
        DB[emLen - SaltLen - hLen - 2] = 1;
        SBUtils.Move(Salt, 0, DB, emLen - SaltLen - hLen - 1, SaltLen);
        DBMask = MGF1(H, 0, H != null ? H.length : 0, emLen - hLen - 1, HashAlgorithm);
        for (i = 0; i <= emLen - hLen - 2; i++)
        {
          DB[i] = ((byte)((DB[i] & 255) ^ (DBMask[i] & 255)));
        }
        // Clears the top 8*emLen - mBits bits of DB[0] so the encoded integer has at most mBits
        // bits; mBits 1023 clears only bit 7.
        for (i = 1; i <= (emLen << 3) - mBits; i++)
        {
          DB[0] = ((byte)((DB[0] & 255) & ~(1 << (8 - i))));
        }
        // EMessage[0] must already hold at least emLen bytes.
        SBUtils.Move(DB, 0, EMessage[0], 0, emLen - hLen - 1);
        SBUtils.Move(H, 0, EMessage[0], emLen - hLen - 1, hLen);
        // The trailer byte, which VerifyPSS checks before unmasking.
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

// Prepares INTEGER content. A first byte of 128 or more gets a zero byte in front so the DER value
// stays non-negative, other input is copied unchanged, and an empty input is replaced by a byte
// array built from a one-character literal. Example: 80 01 becomes 00 80 01, while 7F 01 stays 7F
// 01.
static final byte[] FormatIntegerValue(byte[] Buffer)
{
  final byte[] FormatIntegerValueResult;
  int Size = 0;
  byte[] result = new byte[0];
  Size = Buffer != null ? Buffer.length : 0;
  if (Size != 0)
  {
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
    result = SBUtils.BytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0));
  }
    byte[] __tmpFormatIntegerValueResult;
    __tmpFormatIntegerValueResult = result;
  FormatIntegerValueResult = __tmpFormatIntegerValueResult;
  return FormatIntegerValueResult;
}

	static {
		// Allocates the one-byte version content; the explicit zero store matches Java's default
		// value.
		Generate$$4$ZeroTagContent = new byte[1];
		Generate$$4$ZeroTagContent[0] = 0;
	}
}
