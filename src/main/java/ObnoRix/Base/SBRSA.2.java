package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Builds an RSA key with ASN.1-encoded private key blob; caller-supplied buffers are passed by
 * reference and may be replaced along with their sizes.
 */
final public class SBRSA {
	/**
	 * One zero byte, the content of the leading INTEGER field; Java zero-fills the array.
	 */
	static byte[] Generate$$4$ZeroTagContent = new byte[1];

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

		ProgressFunc.fpcDeepCopy(l_ProgressFunc);

		// Bytes in the modulus, e.g. 1024 bits gives 128.
		s = Bits >>> 3;

		// estimated size of the encoded private key
		EstimatedBlobSize = (s << 2) + ((s >>> 1) + 1) + 5 + 64;

		// If any buffer is too small, nothing is generated: the sizes are set to the required
		// minimums and false is returned, so the caller can allocate and call again.
		if ((PublicModulusSize[0] >= s) && (PrivateExponentSize[0] >= s)
				&& (PublicExponentSize[0] >= 4)
				&& (PrivateKeyBlobSize[0] >= EstimatedBlobSize)) {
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
				try {
					// Bits >>> 6 is half the modulus counted in 4-byte words, the unit P.Length <<
					// 2 converts to bytes below; 1024 bits gives 16 words per prime.
					SBMath.LGenPrime(P, Bits >>> 6, true, l_ProgressFunc, Data, true);
					SBMath.LGenPrime(Q, Bits >>> 6, true, l_ProgressFunc, Data, true);
				} catch (Throwable e) {
					// prime generation failed
					return false;
				}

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
				LRef1[0] = Tmp3;
				// Tmp3 becomes the public exponent written out below.
				SBMath.LInit(LRef1, "00010001");
				Tmp3 = LRef1[0];
				LRef1[0] = Tmp1;
				LRef2[0] = Tmp2;
				// Tmp2 from this call is written out as the private exponent and reduced below;
				// Tmp1 is not used afterwards.
				SBMath.LGCD(Tmp3, Phi, LRef1, LRef2);
				Tmp1 = LRef1[0];
				Tmp2 = LRef2[0];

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

				// Tag 48 is a SEQUENCE and tag 2 an INTEGER; fields are read back by position, so
				// their order must stay as added.
				Tag = new TElASN1ConstrainedTag();
				try {
					Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Zero
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					STag.SBASN1Tree$$102SetContent$public(Generate$$4$ZeroTagContent);

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // modulus
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					// INTEGER content is two's complement, so a first byte of 128 or more gets a
					// zero byte in front to keep the value positive.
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
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

					STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false)); // Public Exponent
					STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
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
					Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
							new byte[(P.Length << 2)], false, true);
					BufSize2[0] = P.Length << 2;
					Buf2[0] = Buffer;
					SBUtils.LIntToPointer(P, Buf2, BufSize2);
					Buffer = Buf2[0];
					// Same sign rule as above, applied after conversion because the leading byte
					// is known only then.
					if ((Buffer[0] & 0xff) >= 128) {
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer,
								new byte[(Buffer == null ? 0 : Buffer.length) + 1], false, true);
						SBUtils.Move(Buffer, 0, Buffer, 1, (Buffer == null ? 0 : Buffer.length) - 1);
						Buffer[0] = 0;
					}
					STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Buffer));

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

					// Tmp3 is reused as scratch from here on; the public exponent must already be
					// serialized before this overwrite.
					LRef1[0] = Tmp3;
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

					// Tmp3 from this call is written out as the coefficient.
					LRef1[0] = Tmp1;
					LRef2[0] = Tmp3;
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
					// Result is whatever SaveToBuffer reports; the blob and its size are written
					// back either way.
					Result = Tag.SaveToBuffer(Buf2, BufSize2);
					PrivateKeyBlob[0] = Buf2[0];
					PrivateKeyBlobSize[0] = BufSize2[0];
				} finally {
					// Freed whether or not encoding succeeds.
					Tag.Free();
				}
			} finally {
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
			PublicModulusSize[0] = s;
			PrivateExponentSize[0] = s;
			// Asks for s bytes here although only 4 are required when checked above.
			PublicExponentSize[0] = s;
			PrivateKeyBlobSize[0] = EstimatedBlobSize;
			Result = false;
		}

		return Result;
	}
}
