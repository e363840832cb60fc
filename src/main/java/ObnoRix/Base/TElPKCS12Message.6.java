package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject
{
	String FPassword;
	int FIterations;
	int FKeyEncryptionAlgorithm;
	boolean FEstimatingSize;
	TElRandom FRandom;
	int FLastKeyId;

	/**
	 * Writes one PKCS#8 shrouded key bag for Cert's private key, wrapped in a PKCS#7 data message.
	 * It returns 0 on success and a nonzero code on failure. When OutBuffer[0] is empty or
	 * FEstimatingSize is set, it only estimates the size into OutSize[0].
	 */
	protected final int SaveShroudedKeyBag(byte[][] OutBuffer, int[] OutSize, TElX509Certificate Cert)
	{
		int result = 0;
		TSBInteger TmpSz = new TSBInteger();
		byte[][] Alg = new byte[1][];
		byte[][] Params = new byte[1][];
		byte[] Salt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] TmpS = new byte[0];
		boolean Estimating;
		int KeyLen;
		int IVLen;
		TElPKCS7Message Msg;
		TElASN1ConstrainedTag MainTag;
		TElASN1ConstrainedTag GlobalTag;
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag CTagSeq;
		TElPKCS7Attributes Attrs;
		TElASN1ConstrainedTag KeyTag;
		TElASN1ConstrainedTag KeyTagSeq;
		int Sz;
		KeyLen = 0;
		IVLen = 0;
		Sz = 0;
		TSBInteger.assign(0).fpcDeepCopy(TmpSz);
		Alg = new byte[1][];
		Params = new byte[1][];
		Salt = new byte[0];
		// Estimating mode still builds the full ASN.1 structure so the sizes are real, but it
		// skips key derivation and encryption.
		Estimating = ((OutBuffer[0]!= null?OutBuffer[0].length:0) == 0) || (FEstimatingSize);
		Alg[0] = SBConstants.GetOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);
		// Fails with 7947 before any work if the PBE algorithm has no OID.
		if (((Alg[0]!= null?Alg[0].length:0) == 0))
		{
			result = 7947;
			return result;
		}
		MainTag = new TElASN1ConstrainedTag();
		try
		{
			MainTag.setTagId((byte)((byte)(48)));
			GlobalTag =(TElASN1ConstrainedTag) (MainTag.GetField(MainTag.AddField(true)));
			GlobalTag.setTagId((byte)((byte)(48)));
			/* Store ID. */
			STag =(TElASN1SimpleTag) (GlobalTag.GetField(GlobalTag.AddField(false)));
			STag.setTagId((byte)((byte)(6)));
			STag.setContent(TBufferTypeConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));
			CTag =(TElASN1ConstrainedTag) (GlobalTag.GetField(GlobalTag.AddField(true)));
			CTag.setTagId((byte)((byte)(0xa0)));
			Tag =(TElASN1ConstrainedTag) (CTag.GetField(CTag.AddField(true)));
			Tag.setTagId((byte)((byte)(48)));
			/* Store PBE algorithm parameters. */
			CTagSeq =(TElASN1ConstrainedTag) (Tag.GetField(Tag.AddField(true)));
			CTagSeq.setTagId((byte)((byte)(48)));
			STag =(TElASN1SimpleTag) (CTagSeq.GetField(CTagSeq.AddField(false)));
			STag.setTagId((byte)((byte)(6)));
			STag.setContent(Alg[0]);
			CTagSeq =(TElASN1ConstrainedTag) (CTagSeq.GetField(CTagSeq.AddField(true)));
			// The same 8-byte salt must go into the stored parameters and into both derivations
			// below, or the bag cannot be decrypted.
			Salt = FRandom.Generate(8);
			SBPKCS12.SavePBEAlgorithmParams(Salt, FIterations, CTagSeq);
 int[] keyLenHolder = new int[]{ KeyLen };int[] ivLenHolder = new int[]{ IVLen };
			result = (GetKeyAndIVLengths(FKeyEncryptionAlgorithm, keyLenHolder, ivLenHolder)) ? 0 : 7948;
			KeyLen = keyLenHolder[0]; IVLen = ivLenHolder[0];
			if (result != 0)
				return result;
			/* Derive a key and an IV. */
			if (!Estimating)
			{
				// Diversifier 1 derives key bytes and 2 derives IV bytes, so the key and IV differ
				// although they share the same password and salt.
				Key = DeriveKeyFromPassword(FPassword, Salt, (byte)(1), 28929, FIterations, KeyLen, false);
				IV = DeriveKeyFromPassword(FPassword, Salt, (byte)(2), 28929, FIterations, IVLen, false);
			}
			/* Build the private key info. */
			KeyTag = new TElASN1ConstrainedTag();
			KeyTag.setTagId((byte)((byte)(48)));
			STag =(TElASN1SimpleTag) (KeyTag.GetField(KeyTag.AddField(false)));
			STag.setTagId((byte)((byte)(2)));
			STag.setContent(SBUtils.GetByteArrayFromByte((byte)(0x00)));
			KeyTagSeq =(TElASN1ConstrainedTag) (KeyTag.GetField(KeyTag.AddField(true)));
			KeyTagSeq.setTagId((byte)((byte)(48)));
			(Cert.GetPublicKeyAlgorithmIdentifier()).SaveToTag(KeyTagSeq);
			if ((Cert.getKeyMaterial() instanceof TElDSAKeyMaterial))
				TmpS = SBASN1.WriteInteger(((TElDSAKeyMaterial)(Cert.getKeyMaterial())).GetX(), (byte)((byte)(2)));
			else
				if ((Cert.getKeyMaterial() instanceof TElDHKeyMaterial))
					{
						result = 7951;
						return result;
					}
				else
				{
					TSBInteger.assign(0).fpcDeepCopy(TmpSz);
					// The first call with an empty buffer only reports the needed size in TmpSz;
					// the second call fills the buffer, and the result is then trimmed to the
					// reported length.
					Cert.getKeyMaterial().SaveSecret(TmpS, 0, TmpSz);
					TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[TSBInteger.assign(TmpSz)], false, true);
					Cert.getKeyMaterial().SaveSecret(TmpS, 0, TmpSz);
					TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[TSBInteger.assign(TmpSz)], false, true);
				}
			STag =(TElASN1SimpleTag) (KeyTag.GetField(KeyTag.AddField(false)));
			STag.setTagId((byte)((byte)(4)));
			STag.setContent(SBUtils.CloneBuffer(TmpS));
			KeyTagSeq =(TElASN1ConstrainedTag) (KeyTag.GetField(KeyTag.AddField(true)));
			Attrs = new TElPKCS7Attributes();
			try
			{
				Attrs.SetCount(1);
				Attrs.SetAttribute(0, TBufferTypeConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
				TmpS = SBUtils.GetByteArrayFromDWordBE(FLastKeyId);
				// The prefix is a DER OCTET STRING header, tag 4 with length 4. For FLastKeyId 1
				// the value is 04 04 00 00 00 01.
				Attrs.GetValues(0).Add(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\004\004"), TmpS));
				SBPKCS7Utils.SaveAttributes(KeyTagSeq, Attrs, (byte)((byte)(49)));
				// Retags the attribute SET as [0], as PrivateKeyInfo expects; the bag attributes
				// below keep tag 49.
				KeyTagSeq.setTagId((byte)((byte)(0xa0)));
				Sz = 0;
				TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder0 = new byte[][]{ TmpS };int[] holder1 = new int[]{ Sz };
				// Same size-then-fill pattern: an empty buffer returns the length and the second
				// pass writes the bytes.
				KeyTag.SaveToBuffer(holder0, holder1); TmpS = holder0[0]; Sz = holder1[0];;
				TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder2 = new byte[][]{ TmpS };int[] holder3 = new int[]{ Sz };
				KeyTag.SaveToBuffer(holder2, holder3); TmpS = holder2[0]; Sz = holder3[0];;
				TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
				KeyTag.Free();
				/* Encrypt the key. */
				Params[0]= (byte[]) system.fpc_setlength_dynarr_generic(Params[0], new byte[Sz + IVLen], false, true);
				Sz = Params[0]!= null?Params[0].length:0;
				if (!Estimating)
				{
 byte[][] holder4 = new byte[][]{ Params[0] };int[] holder5 = new int[]{ Sz };
					boolean encrypted = EncryptContent(TmpS, holder4, holder5, FKeyEncryptionAlgorithm, Key, IV);
					Params[0] = holder4[0]; Sz = holder5[0];
					if (!encrypted)
					{
						result = 7948;
						return result;
					}
				}
				// Trims to the length EncryptContent actually wrote.
				Params[0]= (byte[]) system.fpc_setlength_dynarr_generic(Params[0], new byte[Sz], false, true);
				STag =(TElASN1SimpleTag) (Tag.GetField(Tag.AddField(false)));
				STag.setTagId((byte)((byte)(4)));
				STag.setContent(SBUtils.CloneBuffer(Params[0]));
				CTag =(TElASN1ConstrainedTag) (GlobalTag.GetField(GlobalTag.AddField(true)));
				// Must run before Attrs is freed in the finally block.
				SBPKCS7Utils.SaveAttributes(CTag, Attrs, (byte)((byte)(49)));
			}
			finally
			{
				Attrs.Free();
			}
			Sz = 0;
			TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder6 = new byte[][]{ TmpS };int[] holder7 = new int[]{ Sz };
			MainTag.SaveToBuffer(holder6, holder7); TmpS = holder6[0]; Sz = holder7[0];;
			TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder8 = new byte[][]{ TmpS };int[] holder9 = new int[]{ Sz };
			MainTag.SaveToBuffer(holder8, holder9); TmpS = holder8[0]; Sz = holder9[0];;
			TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
		}
		finally
		{
			MainTag.Free();
		}
		Msg = new TElPKCS7Message();
		try
		{
			Msg.setContentType(TSBPKCS7ContentType.ctData);
			Msg.setData(TmpS);
 byte[][] holder10 = new byte[][]{ OutBuffer[0] };int[] holder11 = new int[]{ OutSize[0] };
			boolean saved = Msg.SaveToBuffer(holder10, holder11);
			OutBuffer[0] = holder10[0]; OutSize[0] = holder11[0];
			if (!saved)
				result = 7948;
			else
				result = 0;
		}
		finally
		{
 Object[] holder12 = new Object[]{ Msg };
			SBUtils.FreeAndNil(holder12); Msg = (TElPKCS7Message) holder12[0];
		}
		if (Estimating)
			OutSize[0] += 64;
		return result;
	}

}
