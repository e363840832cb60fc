package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject
{
	String FPassword;
	boolean FEstimatingSize;
	int FIterations;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	TElRandom FRandom;
	int FLastKeyId;
	protected final int SaveCertBag(byte[] CertBuffer, byte[][] OutBuffer, int[] OutSize)
	
	{
		int Result;
		boolean Estimating;
		byte[] Alg = new byte[0];
		byte[] Salt = new byte[0];
		byte[] TmpS = new byte[0];
		byte[] S = new byte[0];
		byte[] Cnt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		
		Estimating = (OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0 || FEstimatingSize;

		Alg = SBConstants.GetOIDByPBEAlgorithm(FCertEncryptionAlgorithm);
		if ((Alg != null ? Alg.length : 0) == 0)
		{
			Result = 7947;
			return Result;
		}

		TElASN1ConstrainedTag Tag;
		int Sz;
		TElASN1ConstrainedTag GlobalTag;
		GlobalTag = new TElASN1ConstrainedTag();
		try
		{
			GlobalTag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);


			TElASN1ConstrainedTag CTag;
			TElASN1SimpleTag STag;
			CTag = (TElASN1ConstrainedTag)GlobalTag.GetField(GlobalTag.AddField(true));
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_BAG));

			Tag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0xA0);
			
			// bag attributes: local key id
			TElASN1ConstrainedTag AttrTag;
			AttrTag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			
			TElPKCS7Attributes Attrs = new TElPKCS7Attributes();
			try
			{
				Attrs.SetCount(1);
				Attrs.SetAttribute(0, TBufferTypeConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
				TmpS = SBUtils.GetByteArrayFromDWordBE(FLastKeyId);
				Attrs.GetValues(0).Add(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\u0004\u0004"), TmpS));
				SBPKCS7Utils.SaveAttributes(AttrTag, Attrs, (byte)0x31);
			}
			finally
			{
				Attrs.Free();
			}

			AttrTag.TElASN1CustomTag$TagId$public$setter$21((byte)0x31);
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509));
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0xA0);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x04);
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[CertBuffer != null ? CertBuffer.length : 0], false, true));
			if (!Estimating)
			{
				SBUtils.Move(CertBuffer, 0, TmpS, 0, CertBuffer != null ? CertBuffer.length : 0);
			}
			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpS));

			Sz = 0;
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			byte[][] SRef = new byte[1][];
			int[] SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			SRef = new byte[1][];
			SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
		}
		finally
		{

			GlobalTag.Free();
		}

		Tag = new TElASN1ConstrainedTag();
		try
		{
			//making salt
			Salt = FRandom.Generate(8);
			SBPKCS12.SavePBEAlgorithmParams(Salt, FIterations, Tag);

			Sz = 0;
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			byte[][] TmpSRef = new byte[1][];
			int[] SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			TmpSRef = new byte[1][];
			SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
		}
		finally
		{

			Tag.Free();
		}

		int KeyLen;
		int IVLen;
		KeyLen = 0;
		IVLen = 0;
		int[] KeyLenRef = new int[1];
		int[] IVLenRef = new int[1];
		KeyLenRef[0] = KeyLen;
		IVLenRef[0] = IVLen;
		boolean LengthsKnown = GetKeyAndIVLengths(FCertEncryptionAlgorithm, /* var */ KeyLenRef, /* var */ IVLenRef);
		KeyLen = KeyLenRef[0];
		IVLen = IVLenRef[0];
		if (!LengthsKnown)
		{
			Result = 7948;
			return Result;
		}
		
		if (!Estimating)
		{
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 1, 28929, FIterations, KeyLen, false);
			IV = DeriveKeyFromPassword(FPassword, Salt, (byte) 2, 28929, FIterations, IVLen, false);
		}
		
		Sz = IVLen + (S != null ? S.length : 0);
		Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		if (!Estimating)
		{
			byte[][] CntRef = new byte[1][];
			int[] SzRef = new int[1];
			CntRef[0] = Cnt;
			SzRef[0] = Sz;
			boolean Encrypted = EncryptContent(S, /* var */ CntRef, /* var */ SzRef, FCertEncryptionAlgorithm, Key, IV);
			Cnt = CntRef[0];
			Sz = SzRef[0];
			if (!Encrypted)
			{
				Result = 7948;
				return Result;
			}
			Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		}
		

		TElPKCS7Message Msg;
		Msg = new TElPKCS7Message();
		try
		{
			Msg.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEncryptedData);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA));
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(Alg);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(TmpS);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$130SetEncryptedContent$public(Cnt);

			byte[][] OutRef = new byte[1][];
			int[] OutSizeRef = new int[1];
			OutRef[0] = OutBuffer[0];
			OutSizeRef[0] = OutSize[0];
			boolean Saved = Msg.SaveToBuffer(/* var */ OutRef, /* var */ OutSizeRef);
			OutBuffer[0] = OutRef[0];
			OutSize[0] = OutSizeRef[0];
			if (!Saved)
			Result = 7948;
			else
			Result = 0;

		}
		finally
		{

			Object[] MsgRef = new Object[1];
			MsgRef[0] = Msg;
			SBUtils.FreeAndNil(/* var */ MsgRef);
			Msg = (TElPKCS7Message)MsgRef[0];
		}
		if (Estimating)
		{
			OutSize[0] += 64;
		}

		return Result;
	}
	
	protected final int SaveCRLBag(byte[] CRLBuffer, byte[][] OutBuffer, int[] OutSize)
	{
		int Result;
		boolean Estimating;
		byte[] Alg = new byte[0];
		byte[] Salt = new byte[0];
		byte[] TmpS = new byte[0];
		byte[] S = new byte[0];
		byte[] Cnt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		
		Estimating = (OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0 || FEstimatingSize;

		Alg = SBConstants.GetOIDByPBEAlgorithm(FCRLEncryptionAlgorithm);
		if ((Alg != null ? Alg.length : 0) == 0)
		{
			Result = 7947;
			return Result;
		}

		TElASN1ConstrainedTag Tag;
		int Sz;
		TElASN1ConstrainedTag GlobalTag;
		GlobalTag = new TElASN1ConstrainedTag();
		try
		{
			GlobalTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
			TElASN1ConstrainedTag CTag;
			TElASN1SimpleTag STag;
			CTag = (TElASN1ConstrainedTag)GlobalTag.GetField(GlobalTag.AddField(true));
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
			STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_BAG));

			Tag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0);
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509));
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x04);
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[CRLBuffer != null ? CRLBuffer.length : 0], false, true));
			if (!Estimating)
			{
				SBUtils.Move(CRLBuffer, 0, TmpS, 0, CRLBuffer != null ? CRLBuffer.length : 0);
			}
			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpS));

			Sz = 0;
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			byte[][] SRef = new byte[1][];
			int[] SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			SRef = new byte[1][];
			SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
		}
		finally
		{
			GlobalTag.Free();
		}

		Tag = new TElASN1ConstrainedTag();
		try
		{
			//making salt
			Salt = FRandom.Generate(8);
			SBPKCS12.SavePBEAlgorithmParams(Salt, FIterations, Tag);

			Sz = 0;
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			byte[][] TmpSRef = new byte[1][];
			int[] SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			TmpSRef = new byte[1][];
			SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
		}
		finally
		{
			Tag.Free();
		}

		int KeyLen;
		int IVLen;
		KeyLen = 0;
		IVLen = 0;
		int[] KeyLenRef = new int[1];
		int[] IVLenRef = new int[1];
		KeyLenRef[0] = KeyLen;
		IVLenRef[0] = IVLen;
		boolean LengthsKnown = GetKeyAndIVLengths(FCRLEncryptionAlgorithm, /* var */ KeyLenRef, /* var */ IVLenRef);
		KeyLen = KeyLenRef[0];
		IVLen = IVLenRef[0];
		if (!LengthsKnown)
		{
			Result = 7948;
			return Result;
		}

		if (!Estimating)
		{
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 1, 28929, FIterations, KeyLen, false);
			IV = DeriveKeyFromPassword(FPassword, Salt, (byte) 2, 28929, FIterations, IVLen, false);
		}

		Sz = IVLen + (S != null ? S.length : 0);
		Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		if (!Estimating)
		{
			byte[][] CntRef = new byte[1][];
			int[] SzRef = new int[1];
			CntRef[0] = Cnt;
			SzRef[0] = Sz;
			boolean Encrypted = EncryptContent(S, /* var */ CntRef, /* var */ SzRef, FCRLEncryptionAlgorithm, Key, IV);
			Cnt = CntRef[0];
			Sz = SzRef[0];
			if (!Encrypted)
			{
				Result = 7948;
				return Result;
			}
			Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		}

		TElPKCS7Message Msg;
		Msg = new TElPKCS7Message();
		try
		{
			Msg.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEncryptedData);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA));
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(Alg);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(TmpS);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$130SetEncryptedContent$public(Cnt);

			byte[][] OutRef = new byte[1][];
			int[] OutSizeRef = new int[1];
			OutRef[0] = OutBuffer[0];
			OutSizeRef[0] = OutSize[0];
			boolean Saved = Msg.SaveToBuffer(/* var */ OutRef, /* var */ OutSizeRef);
			OutBuffer[0] = OutRef[0];
			OutSize[0] = OutSizeRef[0];
			if (!Saved)
			{
				Result = 7948;
			}
			else
			{
				Result = 0;
			}
		}
		finally
		{
			Object[] MsgRef = new Object[1];
			MsgRef[0] = Msg;
			SBUtils.FreeAndNil(/* var */ MsgRef);
			Msg = (TElPKCS7Message)MsgRef[0];
		}

		if (Estimating)
		{
			OutSize[0] += 64;
		}

		return Result;
	}
}
