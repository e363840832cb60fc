package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Carries the password, iteration count and random source used to write the MAC data, plus helpers
 * that move DSA private keys between a bare INTEGER, certificate parameters and DER sequences.
 */
public class TElPKCS12Message extends TObject 
{
	String FPassword;
	int FIterations;
	TElRandom FRandom;

	/**
	 * Fills Tag as SEQUENCE { SEQUENCE { AlgorithmIdentifier(SHA-1), OCTET STRING hmac }, OCTET
	 * STRING salt, INTEGER iterations } and returns 0 on normal exit; failures surface only as
	 * exceptions.
	 */
	protected final int SaveMACData(byte[] Buffer, TElASN1ConstrainedTag Tag)
	{
		byte[] Salt = new byte[0];
		byte[] Key = new byte[0];
		byte[] Hash = new byte[0];
		byte[] TmpBuf = new byte[0];
		
		TElHMACKeyMaterial KM;
		TElHashFunction HashFunction;
		
		Object[] tmp7;

		try
		{
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

			TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

			TElASN1ConstrainedTag CTagId = (TElASN1ConstrainedTag) CTag.GetField(CTag.AddField(true));
			CTagId.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

			TmpBuf = new byte[0];
			SBPKCS7.SaveAlgorithmIdentifier(CTagId, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1), TmpBuf, (byte) 0, true); 

			// The digest OCTET STRING is added now so it sits right after the algorithm
			// identifier, but its content is set only at the end, once the HMAC over Buffer
			// exists.
			TElASN1SimpleTag STag = (TElASN1SimpleTag) CTag.GetField(CTag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 4);

			// One salt of 20 fresh bytes is both written out and fed to key derivation, so a
			// reader can rebuild the same key.
			Salt = FRandom.Generate(20); 

			TElASN1SimpleTag STag2 = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
			STag2.TElASN1CustomTag$TagId$public$setter$21((byte) 4);
			// Cloned so the tag keeps its own copy when the local Salt is reset in the finally
			// block.
			STag2.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Salt));
			STag2 = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
			STag2.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
			// The written count must equal the one passed to DeriveKeyFromPassword below, or the
			// stored MAC cannot be recomputed.
			STag2.SBASN1Tree$$102SetContent$public(SBPKCS12.IntToBuf(FIterations));

			// The derived HMAC key is 20 bytes long.
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 3, 28929, FIterations, 20, false);
			KM = new TElHMACKeyMaterial(null); 
			KM.SetKey(Key); 

			HashFunction = new TElHashFunction(29441, KM); 
			// A null Buffer is MACed as empty input.
			HashFunction.Update(Buffer, 0, Buffer != null ? Buffer.length : 0); 
			Hash = HashFunction.Finish(); 

			// The one-element box lets FreeAndNil clear the reference; the cleared value is read
			// back into the local.
			tmp7 = new Object[1];
			tmp7[0] = HashFunction;
			SBUtils.FreeAndNil(tmp7);
			HashFunction = (TElHashFunction) tmp7[0];

			tmp7 = new Object[1];
			tmp7[0] = KM;
			SBUtils.FreeAndNil(tmp7);
			KM = (TElHMACKeyMaterial) tmp7[0];

			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Hash));

			return 0;
		}
		finally
		{
			// Runs on every exit path, including exceptions, and drops the local references.
			Salt = new byte[0];
			Key = new byte[0];
			Hash = new byte[0];  
			TmpBuf = new byte[0];		  
		}
	}

	/**
	 * Builds SEQUENCE { INTEGER 0, P, Q, G, Y, X } from a DER INTEGER X and the certificate's DSS
	 * parameters; false when the certificate algorithm id is not 4, X is not one lone INTEGER, or
	 * any parameter is empty.
	 */
	protected final boolean ComposeDSAPrivateKey(byte[] X, TElX509Certificate Certificate, byte[][] OutBuffer, int[] OutSize)
	{
		byte[] P;
		byte[] Q;
		byte[] G;
		byte[] Y;
		byte[] PK;

		P = new byte[0];
		Q = new byte[0];
		G = new byte[0];
		Y = new byte[0];
		PK = new byte[0];

		int PSize;
		int QSize;
		int GSize;
		int YSize;

		TElASN1ConstrainedTag tag;
		TElASN1SimpleTag STag;

		boolean result;

		try
		{
			result = false;
			if (Certificate.GetPublicKeyAlgorithm() != 4) {
				return false;
			}

			tag = new TElASN1ConstrainedTag();
			try
			{
				// X must hold exactly one primitive INTEGER (tag 2); its content is copied, and
				// the parse tag is freed by the finally block even on the early return.
				tag.LoadFromBuffer(X);
				if (tag.SBASN1Tree$$157GetCount$public() == 1 && 
						!tag.GetField(0).SBASN1Tree$$32GetConstrained$public() && (tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2) { 


					PK = SBUtils.CloneBuffer(((TElASN1SimpleTag) tag.GetField(0)).SBASN1Tree$$101GetContent$public()); 

				}
				else
					return result;
			}
			finally
			{
				tag.Free();
			}

			// First GetDSSParams call passes empty buffers only to learn the four sizes.
			PSize = 0;
			QSize = 0;
			GSize = 0;
			YSize = 0;

			P = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[PSize], false, true);
			Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
			G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
			Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

			byte[][] pOut = new byte[1][];
			system.fpc_initialize_array_dynarr(pOut, 0);
			pOut[0] = P;
			int[] pOutSize = new int[1];
			pOutSize[0] = PSize;

			byte[][] qOut = new byte[1][];
			system.fpc_initialize_array_dynarr(qOut, 0);
			qOut[0] = Q;
			int[] qOutSize = new int[1];
			qOutSize[0] = QSize;

			byte[][] gOut = new byte[1][];
			system.fpc_initialize_array_dynarr(gOut, 0);
			gOut[0] = G;
			int[] gOutSize = new int[1];
			gOutSize[0] = GSize;

			byte[][] yOut = new byte[1][];
			system.fpc_initialize_array_dynarr(yOut, 0);
			yOut[0] = Y;
			int[] yOutSize = new int[1];
			yOutSize[0] = YSize;

			Certificate.GetDSSParams(pOut, pOutSize, qOut, qOutSize, gOut, gOutSize, yOut, yOutSize);

			P = pOut[0];
			PSize = pOutSize[0];

			Q = qOut[0];
			QSize = qOutSize[0];

			G = gOut[0];
			GSize = gOutSize[0];

			Y = yOut[0];
			YSize = yOutSize[0];

			// If any parameter size is zero, result stays false and OutBuffer/OutSize are left as
			// passed.
			if (PSize > 0 && QSize > 0 && GSize > 0 && YSize > 0) {

				// Buffers are sized from the first call, filled by the second, then trimmed to the
				// sizes that call reports.
				P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
				Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

				byte[][] pOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pOut2, 0);
				pOut2[0] = P;
				int[] pOutSize2 = new int[1];
				pOutSize2[0] = PSize;

				byte[][] qOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(qOut2, 0);
				qOut2[0] = Q;
				int[] qOutSize2 = new int[1];
				qOutSize2[0] = QSize;

				byte[][] gOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(gOut2, 0);
				gOut2[0] = G;
				int[] gOutSize2 = new int[1];
				gOutSize2[0] = GSize;

				byte[][] yOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(yOut2, 0);
				yOut2[0] = Y;
				int[] yOutSize2 = new int[1];
				yOutSize2[0] = YSize;

				Certificate.GetDSSParams(pOut2, pOutSize2, qOut2, qOutSize2, gOut2, gOutSize2, yOut2, yOutSize2);
				P = pOut2[0];
				PSize = pOutSize2[0];

				Q = qOut2[0];
				QSize = qOutSize2[0];

				G = gOut2[0];
				GSize = gOutSize2[0];

				Y = yOut2[0];
				YSize = yOutSize2[0];

				P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
				Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

				tag = new TElASN1ConstrainedTag();

				tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				// A leading INTEGER 0 comes first, so the field order is 0, P, Q, G, Y, X.
				STag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte) 0));

				STag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				// DER INTEGERs are two's complement, so a first byte of 0x80 or more would read as
				// negative. Example: 128 bytes starting 0x9A become 129 bytes starting 0x00 0x9A.
				if ((P[0] & 0xFF) >= 128) {

					P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[(P != null ? P.length : 0) + 1], false, true);
					SBUtils.Move(P, 0, P, 1, (P != null ? P.length : 0) - 1);
					P[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(P));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				if ((Q[0] & 0xFF) >= 128) {

					Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[(Q != null ? Q.length : 0) + 1], false, true);
					SBUtils.Move(Q, 0, Q, 1, (Q != null ? Q.length : 0) - 1);
					Q[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Q));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				if ((G[0] & 0xFF) >= 128) {

					G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[(G != null ? G.length : 0) + 1], false, true);
					SBUtils.Move(G, 0, G, 1, (G != null ? G.length : 0) - 1);
					G[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(G));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				if ((Y[0] & 0xFF) >= 128) {

					Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[(Y != null ? Y.length : 0) + 1], false, true);
					SBUtils.Move(Y, 0, Y, 1, (Y != null ? Y.length : 0) - 1);
					Y[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Y));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);

				if ((PK[0] & 0xFF) >= 128) {

					PK = (byte[]) system.fpc_setlength_dynarr_generic(PK, new byte[(PK != null ? PK.length : 0) + 1], false, true);
					SBUtils.Move(PK, 0, PK, 1, (PK != null ? PK.length : 0) - 1);
					PK[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(PK));

				byte[][] tagSaveBox = new byte[1][];
				system.fpc_initialize_array_dynarr(tagSaveBox, 0);
				tagSaveBox[0] = OutBuffer[0];
				int[] tagSizeSaveBox = new int[1];
				tagSizeSaveBox[0] = OutSize[0];
				// The caller's buffer and size go in boxed; result is whatever SaveToBuffer
				// reports, and the boxes are copied back either way.
				result = tag.SaveToBuffer(tagSaveBox, tagSizeSaveBox);
				OutBuffer[0] = tagSaveBox[0];
				OutSize[0] = tagSizeSaveBox[0];

				tag.Free();
			}

			return result;
		}
		finally
		{
			P = new byte[0];
			Q = new byte[0];
			G = new byte[0];
			Y = new byte[0];
			PK = new byte[0];
		}
	}

	/**
	 * Splits a DSA key blob into PrivateKey, a lone DER INTEGER X, and Params, SEQUENCE { P, Q, G
	 * }. Y is decoded but never written. True only when decoding and both saves succeed.
	 */
	protected final boolean DecomposeDSAPrivateKey(byte[] KeyBlob, byte[][] PrivateKey, int[] PrivateKeySize, byte[][] Params, int[] ParamsSize)
	{
		byte[] P;
		byte[] Q;
		byte[] G;
		byte[] Y;
		byte[] X;
		
		int PSize;
		int QSize;
		int GSize;
		int YSize;
		int XSize;
		
		boolean result;
		
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		
		P = new byte[0];
		Q = new byte[0];
		G = new byte[0];
		Y = new byte[0];
		X = new byte[0];
		
		try
		{
			PSize = 0;
			QSize = 0;
			GSize = 0;
			YSize = 0;
			XSize = 0;
			
			// Zero-length buffers for the sizing pass of DecodePrivateKey.
			P = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[PSize], false, true);
			Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
			G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
			Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
			X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[XSize], false, true);

			byte[][] pOut = new byte[1][];
			system.fpc_initialize_array_dynarr(pOut, 0);
			pOut[0] = P;
			int[] pOutSize = new int[1];
			pOutSize[0] = PSize;

			byte[][] qOut = new byte[1][];
			system.fpc_initialize_array_dynarr(qOut, 0);
			qOut[0] = Q;
			int[] qOutSize = new int[1];
			qOutSize[0] = QSize;

			byte[][] gOut = new byte[1][];
			system.fpc_initialize_array_dynarr(gOut, 0);
			gOut[0] = G;
			int[] gOutSize = new int[1];
			gOutSize[0] = GSize;

			byte[][] yOut = new byte[1][];
			system.fpc_initialize_array_dynarr(yOut, 0);
			yOut[0] = Y;
			int[] yOutSize = new int[1];
			yOutSize[0] = YSize;

			byte[][] xOut = new byte[1][];
			system.fpc_initialize_array_dynarr(xOut, 0);
			xOut[0] = X;
			int[] xOutSize = new int[1];
			xOutSize[0] = XSize;

			SBDSA.DecodePrivateKey(KeyBlob, pOut, pOutSize, qOut, qOutSize, gOut, gOutSize, yOut, yOutSize, xOut, xOutSize);

			P = pOut[0];
			PSize = pOutSize[0];

			Q = qOut[0];
			QSize = qOutSize[0];

			G = gOut[0];
			GSize = gOutSize[0];

			Y = yOut[0];
			YSize = yOutSize[0];

			X = xOut[0];
			XSize = xOutSize[0];
			// All five sizes must be non-zero, otherwise result is false and neither output is
			// touched.
			if (PSize > 0 && QSize > 0 && GSize > 0 && XSize > 0 && YSize > 0) {

				P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
				Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
				X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[XSize], false, true);

				byte[][] pOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pOut2, 0);
				pOut2[0] = P;
				int[] pOutSize2 = new int[1];
				pOutSize2[0] = PSize;

				byte[][] qOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(qOut2, 0);
				qOut2[0] = Q;
				int[] qOutSize2 = new int[1];
				qOutSize2[0] = QSize;

				byte[][] gOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(gOut2, 0);
				gOut2[0] = G;
				int[] gOutSize2 = new int[1];
				gOutSize2[0] = GSize;

				byte[][] yOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(yOut2, 0);
				yOut2[0] = Y;
				int[] yOutSize2 = new int[1];
				yOutSize2[0] = YSize;

				byte[][] xOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(xOut2, 0);
				xOut2[0] = X;
				int[] xOutSize2 = new int[1];
				xOutSize2[0] = XSize;

				boolean decodeCall = SBDSA.DecodePrivateKey(KeyBlob, pOut2, pOutSize2, qOut2, qOutSize2, gOut2, gOutSize2, yOut2, yOutSize2, xOut2, xOutSize2);

				P = pOut2[0];
				PSize = pOutSize2[0];

				Q = qOut2[0];
				QSize = qOutSize2[0];

				G = gOut2[0];
				GSize = gOutSize2[0];

				Y = yOut2[0];
				YSize = yOutSize2[0];

				X = xOut2[0];
				XSize = xOutSize2[0];

				// Only the second, filling decode decides whether anything is encoded.
				result = decodeCall;
				if (result) {

					P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
					Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
					G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
					Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
					X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[XSize], false, true);

					Tag = new TElASN1ConstrainedTag();
					try
					{
						Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

						STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
						STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
						// Same sign padding as for DER INTEGERs above: a high first byte gets a
						// 0x00 prepended.
						if ((P[0] & 0xFF) >= 128) {

							P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[(P != null ? P.length : 0) + 1], false, true);
							SBUtils.Move(P, 0, P, 1, (P != null ? P.length : 0) - 1);
							P[0] = 0;
						}

						STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(P));

						STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
						STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
						if ((Q[0] & 0xFF) >= 128) {

							Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[(Q != null ? Q.length : 0) + 1], false, true);
							SBUtils.Move(Q, 0, Q, 1, (Q != null ? Q.length : 0) - 1);
							Q[0] = 0;
						}

						STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Q));

						STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
						STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
						if ((G[0] & 0xFF) >= 128) {

							G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[(G != null ? G.length : 0) + 1], false, true);
							SBUtils.Move(G, 0, G, 1, (G != null ? G.length : 0) - 1);
							G[0] = 0;
						}

						STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(G));

						// X goes into a standalone INTEGER that is never added to Tag, so it is
						// saved and freed on its own.
						STag = new TElASN1SimpleTag();
						try
						{
							STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
							if ((X[0] & 0xFF) >= 128) {

								X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[(X != null ? X.length : 0) + 1], false, true);
								SBUtils.Move(X, 0, X, 1, (X != null ? X.length : 0) - 1);
								X[0] = 0;
							}

							STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(X));

							byte[][] tagSaveOut = new byte[1][];
							system.fpc_initialize_array_dynarr(tagSaveOut, 0);
							tagSaveOut[0] = Params[0];
							int[] tagSaveOutSize = new int[1];
							tagSaveOutSize[0] = ParamsSize[0];
							// Params is saved before PrivateKey, and PrivateKey is saved even if
							// the Params save failed; outputs may be partly written when false is
							// returned.
							result = Tag.SaveToBuffer(tagSaveOut, tagSaveOutSize);
							Params[0] = tagSaveOut[0];
							ParamsSize[0] = tagSaveOutSize[0];

							byte[][] stagSaveOut = new byte[1][];
							system.fpc_initialize_array_dynarr(stagSaveOut, 0);
							stagSaveOut[0] = PrivateKey[0];
							int[] stagSaveOutSize = new int[1];
							stagSaveOutSize[0] = PrivateKeySize[0];

							decodeCall = STag.SaveToBuffer(stagSaveOut, stagSaveOutSize);

							PrivateKey[0] = stagSaveOut[0];
							PrivateKeySize[0] = stagSaveOutSize[0];

							// True only when both SaveToBuffer calls succeeded.
							if (!decodeCall  || (result == false)) {
								result = false;
							}
							else
							{
								result = true;
							}
						}
						finally
						{
							STag.Free();
						}
					}
					finally
					{
						Tag.Free();
					}
				}
			}
			else
			{
				result = false;
			}

			return result;
		}
		finally
		{
			P = new byte[0];
			Q = new byte[0];
			G = new byte[0];
			Y = new byte[0];
			X = new byte[0];
		}
	}

}
