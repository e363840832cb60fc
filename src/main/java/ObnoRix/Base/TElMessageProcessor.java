/*
 * Provides the shared cryptographic steps of a PKCS#7 message processor. It wraps and unwraps a
 * content-encryption key for a certificate holder (RSA PKCS#1, RSA-OAEP or GOST 34.10-2001), signs
 * and verifies digests, and hashes or MACs message content. EncryptKey and DecryptKey pick the
 * per-algorithm method, and FillRecipient fills a recipient record before calling EncryptKey and,
 * for RSA, AlignEncrypted. Most helpers build a fresh crypto object with FCryptoProviderManager,
 * give it the certificate's key material and free everything in finally blocks; many catch every
 * Throwable and report only false. The hashing methods stream content in fixed chunks and report
 * progress through FOnProgress, where a cancel from the handler raises
 * EElMessageUserCancelledError.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageProcessor extends TObject 
{
	/**
	 * Created non-null so DoProgress can test method.code directly; both setters copy into this
	 * same instance rather than replacing it.
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Set only by CalculateDigest, to the message of a failed hash; read back through the
	 * ErrorInfo getters.
	 */
	protected String FErrorInfo;
	/**
	 * Passed to the constructors of most crypto, key-material and hash objects built here, with no
	 * null check of its own.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * When true, AlignEncrypted left-pads RSA-encrypted keys to the modulus length.
	 */
	protected boolean FAlignEncryptedKey;
	/**
	 * Filled from the certificate's encryption parameter set in FillRecipient's GOST branch while
	 * it is still empty; a non-empty value is kept.
	 */
	protected byte [] FGOSTParamSet;
	/**
	 * Chooses OAEP over PKCS#1 when the certificate reports plain RSA (algorithm 0); EncryptKey
	 * and FillRecipient both read it, and their tests must stay the same.
	 */
	protected boolean FUseOAEP;

	/**
	 * Returns true to go on and false when the progress handler set its cancel flag; with no
	 * handler assigned (method.code null) it returns true. Callers turn false into
	 * RaiseCancelledByUserError.
	 */
	protected final boolean DoProgress(long Total, long Current)
	{
		boolean Cancel;
		Cancel = false;
		if (FOnProgress.method.code != null)
			Cancel = FOnProgress.invoke(this, Total, Current);
		if (!Cancel)
			return true;
		else
			return false;
	}

	/**
	 * Throws EElMessageUserCancelledError through rethrow; the outer throw is never reached but
	 * lets the compiler see that control ends here. The hashing methods do not catch it, and
	 * CalculateDigest rethrows it, so it reaches their callers.
	 */
	protected final void RaiseCancelledByUserError()
	{
		throw rethrow(new EElMessageUserCancelledError("Cancelled by user"));
	}

	/**
	 * Left-pads EK with zero bytes to the length of the certificate's RSA modulus M. Example: a
	 * 256-byte modulus and a 255-byte EK give I = 1, a 256-byte result with one leading zero and
	 * EK copied from index 1. An EK as long as the modulus or longer, or FAlignEncryptedKey false,
	 * returns EK itself. The key material is cast to TElRSAKeyMaterial, so only RSA certificates
	 * may reach the padding branch; FillRecipient calls it only in its RSA branches.
	 */
	protected final byte [] AlignEncrypted(byte [] EK, TElX509Certificate Certificate)
	{
		byte [] result = {};

		int I;
		byte [] EKStorage;
		int _temp1;
		int _temp2;
		byte[] M;
		int MLen;

		if (FAlignEncryptedKey)
		{
			_temp1 = 0;
			// A null GetM gives a modulus length of 0, so no EK is shorter and EK is returned
			// unchanged.
			if	 (((TElRSAKeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetM() != null)
				_temp1 = ((TElRSAKeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetM().length;
			_temp2 = 0;
			if	 (EK != null)
				_temp2 = EK.length;
			// only a key shorter than the modulus is padded
			if (_temp2 >= _temp1)
			{
				result = EK;
				return result;
			}

			M = ((TElRSAKeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetM();
			MLen = 0;
			if	 (M != null)
				MLen = M.length;

			_temp1 = 0;
			if	 (EK != null)
				_temp1 = EK.length;
			I = MLen - _temp1;
			EKStorage = new byte[MLen];
			result = EKStorage;
			_temp1 = 0;
			if	 (result != null)
				_temp1 = result.length;
			system.fillchar(result, _temp1, (byte)(0));

			_temp1 = 0;
			if	 (EK != null)
				_temp1 = EK.length;
			SBUtils.Move(EK, 0, result, I, _temp1);
			return result;
		}
		result = EK;
		return result;
	}

	/**
	 * Encrypts Key with the certificate's RSA key material under PKCS#1 padding and returns the
	 * ciphertext in EncryptedKey[0], a one-element array used as an out parameter. The
	 * certificate's material is assigned into a new TElRSAKeyMaterial that is freed afterwards.
	 * Any Throwable leaves the result false.
	 */
	protected final boolean EncryptRSA(byte [] Key, TElX509Certificate Certificate, byte [][] EncryptedKey)
	{
		boolean result = false;
		int Sz;
		try
		{
			TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetKeyMaterial(KeyMaterial);
					Crypto.SetCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					Sz = 0;
					// The first call passes size 0 and the current EncryptedKey[0]; its return
					// value Sz sizes the buffer for the second call, which fills it and returns a
					// size again.
					Sz = Crypto.Encrypt(Key, 0, 0 + (Key != null ? Key.length : 0), EncryptedKey[0], 0, Sz);
					EncryptedKey[0] = new byte[Sz];
					Sz = Crypto.Encrypt(Key, 0, 0 + (Key != null ? Key.length : 0), EncryptedKey[0], 0, Sz);
					// Resize EncryptedKey[0] to the Sz from the second call.
					EncryptedKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(EncryptedKey[0], new byte[Sz], false, true);
				}
				finally
				{
					{
						Object[] stmpObject1 = new Object[] { KeyMaterial };
						SBUtils.FreeAndNil(stmpObject1);
					}
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
			// Reached only when no exception left the nested blocks; otherwise the empty catch
			// below keeps false.
			result = true;
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Same two-call pattern as EncryptRSA with rsapktOAEP padding; only the crypto type differs,
	 * and any failure returns false.
	 */
	protected final boolean EncryptRSAOAEP(byte [] Key, TElX509Certificate Certificate, byte [][] EncryptedKey)
	{
		boolean result = false;
		int Sz;
		try
		{
			TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetKeyMaterial(KeyMaterial);
					Crypto.SetCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
					Sz = 0;
					Sz = Crypto.Encrypt(Key, 0, 0 + (Key != null ? Key.length : 0), EncryptedKey[0], 0, Sz);
					EncryptedKey[0] = new byte[Sz];
					Sz = Crypto.Encrypt(Key, 0, 0 + (Key != null ? Key.length : 0), EncryptedKey[0], 0, Sz);
					EncryptedKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(EncryptedKey[0], new byte[Sz], false, true);
				}
				finally
				{
					{
						Object[] stmpObject1 = new Object[] { KeyMaterial };
						SBUtils.FreeAndNil(stmpObject1);
					}
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
			result = true;
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Wraps Key for a GOST 34.10-2001 certificate. It generates an ephemeral key pair on the
	 * certificate's parameter sets and encrypts with it against the certificate's public key. It
	 * then encodes the wrapped key, MAC, parameter OID, ephemeral public key and UKM as one ASN.1
	 * structure in EncryptedKey[0]. It returns false when encryption reports size 0 or the
	 * ephemeral public key does not save as 64 bytes. Unlike the RSA methods it has no catch, so
	 * exceptions from generation, encryption or encoding reach the caller after the finally blocks
	 * free the objects.
	 */
	protected final boolean EncryptGOST2001(byte [] Key, TElX509Certificate Certificate, byte [][] EncryptedKey)
	{
		boolean result = false;

		TElGOST2001PublicKeyCrypto Crypto;
		TElGOST2001KeyMaterial EphemeralKey;
		TSBInteger Size = new TSBInteger();
		byte [] WCEK = {};
		byte [] UKM = {};
		byte [] MAC = {};
		byte [] PubKeyBuf = {};
		byte [] TmpBuf = {};
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag cTag;
		TElASN1SimpleTag sTag;
		TElASN1ConstrainedTag eTag;


		EphemeralKey = new TElGOST2001KeyMaterial();
		Crypto = new TElGOST2001PublicKeyCrypto();
		try
		{
			// The ephemeral key takes the certificate's public, digest and encryption parameter
			// sets; all three are copied before Generate.
			EphemeralKey.SetParamSet(((TElGOST2001KeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetParamSet());
			EphemeralKey.SetDigestParamSet(((TElGOST2001KeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetDigestParamSet());
			EphemeralKey.SetEncryptionParamSet(((TElGOST2001KeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetEncryptionParamSet());

			EphemeralKey.Generate();
			Crypto.SetKeyMaterial(EphemeralKey);
			// Size is an in/out length: set to 64 for the buffer, then passed to SavePublic along
			// with PubKeyBuf to receive the certificate's public key.
			TSBInteger.assign(64).fpcDeepCopy(Size);
			PubKeyBuf = new byte[TSBInteger.assign(Size)];
			((TElGOST2001KeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).SavePublic(PubKeyBuf, 0, Size);
			// Crypto now holds the generated pair as its key material and the recipient
			// certificate's public key through the EphemeralKey setter.
			Crypto.TElGOST2001PublicKeyCrypto$EphemeralKey$public$setter$2308(PubKeyBuf);

			TSBInteger.assign(0).fpcDeepCopy(Size);
			// First Encrypt call with Size 0 gets the wrapped-key length; the second fills WCEK,
			// which is then resized to the final Size.
			TSBInteger.assign(Crypto.Encrypt(Key, 0, 0 + (Key != null ? Key.length : 0), WCEK, 0, TSBInteger.assign(Size))).fpcDeepCopy(Size);
			WCEK = new byte[TSBInteger.assign(Size)];
			TSBInteger.assign(Crypto.Encrypt(Key, 0, 0 + (Key != null ? Key.length : 0), WCEK, 0, TSBInteger.assign(Size))).fpcDeepCopy(Size);
			WCEK = (byte[]) system.fpc_setlength_dynarr_generic(WCEK, new byte[TSBInteger.assign(Size)], false, true);

			// A zero length means nothing was wrapped; return false, and the finally below still
			// frees both objects.
			if (TSBInteger.equal(Size, 0))
				return result;
			// MAC and UKM are read here because Crypto is freed in the finally before the ASN.1 is
			// built.
			MAC = Crypto.TElGOST2001PublicKeyCrypto$CEKMAC$public$getter$2303();
			UKM = Crypto.TElGOST2001PublicKeyCrypto$UKM$public$getter$2299();

			// PubKeyBuf is reused for the generated ephemeral public key, replacing the
			// certificate key saved earlier; the BIT STRING below carries this one.
			TSBInteger.assign(64).fpcDeepCopy(Size);
			PubKeyBuf = new byte[TSBInteger.assign(Size)];
			EphemeralKey.SavePublic(PubKeyBuf, 0, Size);
			// Any length other than 64 returns false before anything is encoded.
			if (TSBInteger.not_equal(Size, 64))
				return result;
		}
		finally
		{
			Object[] stmpObject1 = new Object[] { EphemeralKey };
			SBUtils.FreeAndNil(stmpObject1);
			Object[] stmpObject2 = new Object[] { Crypto };
			SBUtils.FreeAndNil(stmpObject2);
		}

		// tags: 48 = SEQUENCE, 4 = OCTET STRING, 6 = OBJECT IDENTIFIER, 3 = BIT STRING, -96 = [0] constructed
		Tag = new TElASN1ConstrainedTag();
		// Built tree: SEQUENCE { SEQUENCE { OCTET STRING wrapped key, OCTET STRING MAC }, [0] {
		// OID encryption parameter set, [0] { algorithm identifier, BIT STRING ephemeral key },
		// OCTET STRING UKM } }; DecryptGOST2001 parses the same shape.
		try
		{
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
			cTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			cTag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
			sTag = (TElASN1SimpleTag)cTag.GetField(cTag.AddField(false));
			sTag.TElASN1CustomTag$TagId$public$setter$21((byte)4);
			sTag.SBASN1Tree$$102SetContent$public(WCEK);
			sTag = (TElASN1SimpleTag)cTag.GetField(cTag.AddField(false));
			sTag.TElASN1CustomTag$TagId$public$setter$21((byte)4);
			sTag.SBASN1Tree$$102SetContent$public(MAC);
			cTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			cTag.TElASN1CustomTag$TagId$public$setter$21((byte)-96);
			sTag = (TElASN1SimpleTag)cTag.GetField(cTag.AddField(false));
			sTag.TElASN1CustomTag$TagId$public$setter$21((byte)6);
			sTag.SBASN1Tree$$102SetContent$public(((TElGOST2001KeyMaterial)Certificate.TElX509Certificate$KeyMaterial$public$getter$440()).GetEncryptionParamSet());
			eTag = (TElASN1ConstrainedTag)cTag.GetField(cTag.AddField(true));
			eTag.TElASN1CustomTag$TagId$public$setter$21((byte)-96);
			// An empty constructed field is added first so SaveToTag can write the certificate's
			// public key algorithm identifier into field 0 of eTag.
			eTag.AddField(true);
			Certificate.GetPublicKeyAlgorithmIdentifier().SaveToTag((TElASN1ConstrainedTag)eTag.GetField(0));
			sTag = (TElASN1SimpleTag)eTag.GetField(eTag.AddField(false));
			sTag.TElASN1CustomTag$TagId$public$setter$21((byte)3);
			// The BIT STRING content is a zero unused-bits byte, an OCTET STRING header (tag 0x04,
			// one length byte) and the key: for 64 key bytes TmpBuf is 67 bytes starting 00 04 40.
			TmpBuf = new byte[3 + (PubKeyBuf != null ? PubKeyBuf.length : 0)];
			SBUtils.Move(PubKeyBuf, 0, TmpBuf, 3, PubKeyBuf != null ? PubKeyBuf.length : 0);
			TmpBuf[0] = (byte)(0);
			TmpBuf[1] = (byte)(0x04);
			TmpBuf[2] = (byte)((PubKeyBuf != null ? PubKeyBuf.length : 0) & 255);
			sTag.SBASN1Tree$$102SetContent$public(TmpBuf);

			sTag = (TElASN1SimpleTag)cTag.GetField(cTag.AddField(false));
			sTag.TElASN1CustomTag$TagId$public$setter$21((byte)4);
			sTag.SBASN1Tree$$102SetContent$public(UKM);

			// Two passes: SaveToBuffer with Size 0 reports the needed length, the second pass
			// writes into a buffer of that size, and the result is resized to the final Size.
			TSBInteger.assign(0).fpcDeepCopy(Size);
			Tag.SaveToBuffer(EncryptedKey[0], 0, Size);
			EncryptedKey[0] = new byte[TSBInteger.assign(Size)];
			Tag.SaveToBuffer(EncryptedKey[0], 0, Size);
			EncryptedKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(EncryptedKey[0], new byte[TSBInteger.assign(Size)], false, true);
			result = true;
		}
		finally
		{
			Object[] stmpObject4 = new Object[] { Tag };
			SBUtils.FreeAndNil(stmpObject4);
		}

		return result;
	}

	/**
	 * Signs the already computed hash Digest with the certificate's RSA key material, PKCS#1
	 * padding and an algorithm prefix built from OID, writing the signature to EncryptedDigest[0].
	 * SetInputIsHash(true) keeps Digest from being hashed again. Unlike its neighbours, result
	 * starts true and only a thrown Throwable turns it false.
	 */
	protected final boolean SignRSA(TElX509Certificate Certificate, byte [] Digest, byte [] OID, byte [][] EncryptedDigest)
	{
		boolean result = true;
		int Sz;
		try
		{
			TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetKeyMaterial(KeyMaterial);
					Crypto.SetUseAlgorithmPrefix(true);
					Crypto.SetHashFuncOID(OID);
					// The hash algorithm number is looked up from the same OID given to
					// SetHashFuncOID.
					Crypto.SetHashAlgorithm(SBConstants.GetAlgorithmByOID(OID, false));
					Crypto.SetCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					Crypto.SetInputIsHash(true);
					Sz = 0;
					// Same size-query then fill sequence as EncryptRSA, followed by a resize to
					// the last Sz.
					Sz = Crypto.SignDetached(Digest, 0, 0 + (Digest != null ? Digest.length : 0), EncryptedDigest[0], 0, Sz);
					EncryptedDigest[0] = new byte[Sz];
					Sz = Crypto.SignDetached(Digest, 0, 0 + (Digest != null ? Digest.length : 0), EncryptedDigest[0], 0, Sz);
					EncryptedDigest[0] = (byte[]) system.fpc_setlength_dynarr_generic(EncryptedDigest[0], new byte[Sz], false, true);
				}
				finally
				{
					{
						Object[] stmpObject1 = new Object[] { KeyMaterial };
						SBUtils.FreeAndNil(stmpObject1);
					}
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
		}
		catch (Throwable __Exception)
		{
			result = false;
		}

		return result;
	}

	/**
	 * Unwraps the recipient's EncryptedKey with the certificate's RSA key material into Key[0]; no
	 * crypto type is set here, unlike DecryptRSAOAEP. result becomes true only after the second
	 * Decrypt and the resize, and any Throwable leaves it false.
	 */
	protected final boolean DecryptRSA(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte [][] Key)
	{
		boolean result = false;
		byte [] EncKey = {};

		int Sz;
		try
		{
			TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetKeyMaterial(KeyMaterial);
					EncKey = Recipient.TElPKCS7Recipient$EncryptedKey$public$getter$81();
					Sz = 0;
					// Decrypt is called twice: first with size 0 to learn the plaintext length,
					// then into a Key[0] of that length.
					Sz = Crypto.Decrypt(EncKey, 0, 0 + (EncKey != null ? EncKey.length : 0), Key[0], 0, Sz);
					Key[0] = new byte[Sz];

					Sz = Crypto.Decrypt(EncKey, 0, 0 + (EncKey != null ? EncKey.length : 0), Key[0], 0, Sz);
					Key[0] = (byte[]) system.fpc_setlength_dynarr_generic(Key[0], new byte[Sz], false, true);
					result = true;
				}
				finally
				{
					{
						Object[] stmpObject1 = new Object[] { KeyMaterial };
						SBUtils.FreeAndNil(stmpObject1);
					}
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Same as DecryptRSA with rsapktOAEP selected before decrypting; the catch sets false,
	 * matching the initial value.
	 */
	protected final boolean DecryptRSAOAEP(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte [][] Key)
	{
		boolean result = false;
		byte [] EncKey = {};

		int Sz;
		try
		{
			TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetKeyMaterial(KeyMaterial);
					Crypto.SetCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
					EncKey = Recipient.TElPKCS7Recipient$EncryptedKey$public$getter$81();
					Sz = 0;
					Sz = Crypto.Decrypt(EncKey, 0, 0 + (EncKey != null ? EncKey.length : 0), Key[0], 0, Sz);
					Key[0] = new byte[Sz];

					Sz = Crypto.Decrypt(EncKey, 0, 0 + (EncKey != null ? EncKey.length : 0), Key[0], 0, Sz);
					Key[0] = (byte[]) system.fpc_setlength_dynarr_generic(Key[0], new byte[Sz], false, true);
					result = true;
				}
				finally
				{
					{
						Object[] stmpObject1 = new Object[] { KeyMaterial };
						SBUtils.FreeAndNil(stmpObject1);
					}
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
		}
		catch (Throwable __Exception)
		{
			result = false;
		}

		return result;
	}

	/**
	 * Recovers the digest from an RSA signature by applying the certificate's modulus and exponent
	 * to the signer's EncryptedDigest with SBRSA.Decrypt. If the recovered bytes do not load as
	 * ASN.1, they are returned whole as the digest. Otherwise the first field must be a SEQUENCE
	 * of two items whose second is an OCTET STRING, and that item's content becomes Digest[0]. The
	 * do-while(false) block lets each failed check break out with result false, and breaks inside
	 * the try still run CTag.Free.
	 */
	protected final boolean DecryptRSAForSigner(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte [][] Digest)
	{
		boolean result = false;
		byte [] RSAE = {};
		byte [] RSAM = {};
		int ESize;
		int MSize;
		byte [] Buf = {};
		int Sz;
		boolean Res;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag CNewTag;

		ESize = 0;
		MSize = 0;
		RSAE = new byte[ESize];
		RSAM = new byte[MSize];
		// the first call only reports the sizes of the modulus and the exponent
		{
			byte[][] MHolder = new byte[1][];
			int[] MSizeHolder = new int[1];
			byte[][] EHolder = new byte[1][];
			int[] ESizeHolder = new int[1];
			MHolder[0] = RSAM;
			MSizeHolder[0] = MSize;
			EHolder[0] = RSAE;
			ESizeHolder[0] = ESize;
			Certificate.GetRSAParams(MHolder, MSizeHolder, EHolder, ESizeHolder);
			RSAM = MHolder[0];
			MSize = MSizeHolder[0];
			RSAE = EHolder[0];
			ESize = ESizeHolder[0];
		}
		do
		{
			// A certificate that reports a zero modulus or exponent size ends with false.
			if (!((ESize > 0) && (MSize > 0)))
			{
				break;
			}
			RSAE = new byte[ESize];
			RSAM = new byte[MSize];
			{
				byte[][] MHolder_1 = new byte[1][];
				int[] MSizeHolder_1 = new int[1];
				byte[][] EHolder_1 = new byte[1][];
				int[] ESizeHolder_1 = new int[1];
				MHolder_1[0] = RSAM;
				MSizeHolder_1[0] = MSize;
				EHolder_1[0] = RSAE;
				ESizeHolder_1[0] = ESize;
				// The second call fills arrays now sized MSize and ESize; Res false leaves result
				// false.
				Res = Certificate.GetRSAParams(MHolder_1, MSizeHolder_1, EHolder_1, ESizeHolder_1);
				RSAM = MHolder_1[0];
				MSize = MSizeHolder_1[0];
				RSAE = EHolder_1[0];
				ESize = ESizeHolder_1[0];
			}
			if (Res)
			{
				// The recovered block cannot be longer than the modulus, so MSize bytes are
				// allocated; Decrypt writes the real length back into Sz.
				Sz = MSize;
				Buf = new byte[Sz];
				{
					byte[][] BufHolder = new byte[1][];
					int[] SzHolder = new int[1];
					BufHolder[0] = Buf;
					SzHolder[0] = Sz;
					Res = SBRSA.Decrypt(Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268(), RSAM, RSAE, BufHolder, SzHolder);
					Buf = BufHolder[0];
					Sz = SzHolder[0];
				}
				if (Res)
				{
					// Resize Buf to the Sz written back by Decrypt.
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
					CTag = new TElASN1ConstrainedTag();
					try
					{
						// a buffer that is not ASN.1 is taken as the raw digest
						if (!CTag.LoadFromBuffer(Buf))
						{
							Digest[0] = Buf;
							result = true;
							break;
						}
						// No fields, or a first field that is not constructed, gives false.
						if ((CTag.SBASN1Tree$$157GetCount$public() <= 0) || (!CTag.GetField(0).SBASN1Tree$$32GetConstrained$public()))
						{
							break;
						}
						CNewTag = (TElASN1ConstrainedTag)CTag.GetField(0);
						// expects SEQUENCE (48) of two items, the second an OCTET STRING (4)
						if (((CNewTag.TElASN1CustomTag$TagId$public$getter$20() & 255) != 48) || (CNewTag.SBASN1Tree$$157GetCount$public() != 2) || ((CNewTag.GetField(1).SBASN1Tree$$32GetConstrained$public()) || ((CNewTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 255) != 4)))
						{
							break;
						}
						// The OCTET STRING content is the digest; the first item of the SEQUENCE
						// is not examined.
						Digest[0] = ((TElASN1SimpleTag)CNewTag.GetField(1)).SBASN1Tree$$101GetContent$public();
					}
					finally
					{
						CTag.Free();
					}
					// Reached only after a successful parse; the raw-buffer path set true before
					// breaking.
					result = true;
				}
			}
		}
		while (false);

		return result;
	}

	/**
	 * Parses the structure EncryptGOST2001 writes from the recipient's EncryptedKey, checks it
	 * field by field, and unwraps the key with the certificate's GOST key material into Key[0].
	 * Each failed check breaks out of the do-while(false) with result false, and the outer finally
	 * frees Tag. There is no catch, so exceptions from parsing or decryption propagate after
	 * cleanup.
	 */
	protected final boolean DecryptGOST2001(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte [][] Key)
	{
		boolean result = false;
		byte [] EncKey = {};
		byte [] encryptedKey = {};
		byte [] macKey = {};
		byte [] encryptionParamSet = {};
		byte [] ephemeralPubKey = {};
		byte [] ukm = {};
		TElGOST3410AlgorithmIdentifier expectedAlgorithmID;
		TElAlgorithmIdentifier ephemeralKeyAlgID;

		int KeySize;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag cTag;
		TElGOST2001PublicKeyCrypto Crypto;

		KeySize = 0;
		EncKey = Recipient.TElPKCS7Recipient$EncryptedKey$public$getter$81();
		// tags: 48 = SEQUENCE, 4 = OCTET STRING, 6 = OBJECT IDENTIFIER, 3 = BIT STRING, -96 = [0] constructed
		Tag = new TElASN1ConstrainedTag();
		try
		{
			do
			{
				// A negative return from LoadFromBufferSingle means the buffer did not parse;
				// exactly one top-level element is then required.
				if (Tag.LoadFromBufferSingle(EncKey, 0, EncKey != null ? EncKey.length : 0) < 0)
				{
					break;
				}
				if (Tag.SBASN1Tree$$157GetCount$public() != 1)
				{
					break;
				}

				if (!Tag.GetField(0).CheckType((byte)48, true))
				{
					break;
				}
				cTag = (TElASN1ConstrainedTag)Tag.GetField(0);
				// The outer SEQUENCE must hold a SEQUENCE with the wrapped key and MAC, then a [0]
				// with the parameters.
				if ((cTag.SBASN1Tree$$157GetCount$public() != 2) || ((!cTag.GetField(0).CheckType((byte)48, true)) || (!cTag.GetField(1).CheckType((byte)-96, true))))
				{
					break;
				}
				cTag = (TElASN1ConstrainedTag)cTag.GetField(0);
				// Two or three items are accepted; only the first two, both OCTET STRINGs, are
				// read.
				if ((cTag.SBASN1Tree$$157GetCount$public() < 2) || ((cTag.SBASN1Tree$$157GetCount$public() > 3) || (!cTag.GetField(0).CheckType((byte)4, false))))
				{
					break;
				}
				encryptedKey = ((TElASN1SimpleTag)cTag.GetField(0)).SBASN1Tree$$101GetContent$public();
				if (!cTag.GetField(1).CheckType((byte)4, false))
				{
					break;
				}
				macKey = ((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public();
				cTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1);
				// The [0] block must hold exactly three items: an OID, a nested [0] and an OCTET
				// STRING UKM.
				if ((cTag.SBASN1Tree$$157GetCount$public() != 3) || (!cTag.GetField(0).CheckType((byte)6, false)))
				{
					break;
				}
				encryptionParamSet = ((TElASN1SimpleTag)cTag.GetField(0)).SBASN1Tree$$101GetContent$public();
				if (!cTag.GetField(2).CheckType((byte)4, false))
				{
					break;
				}
				ukm = ((TElASN1SimpleTag)cTag.GetField(2)).SBASN1Tree$$101GetContent$public();
				if (!cTag.GetField(1).CheckType((byte)-96, true))
				{
					break;
				}
				// The inner [0] holds the ephemeral key's algorithm identifier and its BIT STRING
				// public key.
				cTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1)).GetField(1);
				if ((cTag.SBASN1Tree$$157GetCount$public() != 2) || ((!cTag.GetField(0).CheckType((byte)48, true)) || (!cTag.GetField(1).CheckType((byte)3, false))))
				{
					break;
				}
				// CreateFromTag returning null ends with false.
				ephemeralKeyAlgID = TElAlgorithmIdentifier.CreateFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)cTag.GetField(0));
				if (ephemeralKeyAlgID != null)
				{
					try
					{
						if (!(ephemeralKeyAlgID instanceof TElGOST3410AlgorithmIdentifier))
						{
							break;
						}
						expectedAlgorithmID = (TElGOST3410AlgorithmIdentifier)Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$getter$77();

						// All three parameter sets of the ephemeral key must equal those of the
						// recipient's KeyEncryptionAlgorithmIdentifier; a break here still runs
						// the finally that frees ephemeralKeyAlgID.
						if (!SBUtils.CompareBufferType(((TElGOST3410AlgorithmIdentifier)ephemeralKeyAlgID).TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$getter$392(), (expectedAlgorithmID).TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$getter$392()))
						{
							break;
						}
						if (!SBUtils.CompareBufferType(((TElGOST3410AlgorithmIdentifier)ephemeralKeyAlgID).TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400(), (expectedAlgorithmID).TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400()))
						{
							break;
						}
						if (!SBUtils.CompareBufferType(((TElGOST3410AlgorithmIdentifier)ephemeralKeyAlgID).TElGOST3410AlgorithmIdentifier$DigestParamSet$public$getter$396(), (expectedAlgorithmID).TElGOST3410AlgorithmIdentifier$DigestParamSet$public$getter$396()))
						{
							break;
						}
					}
					finally
					{
						Object[] stmpObject1 = new Object[] { ephemeralKeyAlgID };
						SBUtils.FreeAndNil(stmpObject1);
					}
				}
				else
				{
					break;
				}
				// The BIT STRING content passes through TrimZeros and ASN1ReadSimpleValue; for
				// content written by EncryptGOST2001 the value read must come out as the 64 key
				// bytes, and any other length ends with false.
				ephemeralPubKey = SBUtils.TrimZeros(((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public());
				{

					int[] KeySizeHolder = new int[1];
					KeySizeHolder[0] = KeySize;
					ephemeralPubKey = SBASN1Tree.ASN1ReadSimpleValue(ephemeralPubKey, KeySizeHolder);
					KeySize = KeySizeHolder[0];
				}
				if ((ephemeralPubKey != null ? ephemeralPubKey.length : 0) != 64)
				{
					break;

				}
				Crypto = new TElGOST2001PublicKeyCrypto();
				try
				{
					// The certificate's key material is set directly, then the ephemeral public
					// key, UKM and MAC taken from the message.
					Crypto.SetKeyMaterial(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.TElGOST2001PublicKeyCrypto$EphemeralKey$public$setter$2308(ephemeralPubKey);
					Crypto.TElGOST2001PublicKeyCrypto$UKM$public$setter$2300(ukm);
					Crypto.TElGOST2001PublicKeyCrypto$CEKMAC$public$setter$2304(macKey);
					KeySize = 0;
					// Size query then fill; a final KeySize of 0 or less counts as failure.
					KeySize = Crypto.Decrypt(encryptedKey, 0, 0 + (encryptedKey != null ? encryptedKey.length : 0), Key[0], 0, KeySize);
					Key[0] = new byte[KeySize];

					KeySize = Crypto.Decrypt(encryptedKey, 0, 0 + (encryptedKey != null ? encryptedKey.length : 0), Key[0], 0, KeySize);
					Key[0] = (byte[]) system.fpc_setlength_dynarr_generic(Key[0], new byte[KeySize], false, true);
					if (KeySize <= 0)
						result = false;
					else
						result = true;
				}
				finally
				{
					Object[] stmpObject2 = new Object[] { Crypto };
					SBUtils.FreeAndNil(stmpObject2);
				}
			}
			while (false);
		}
		finally
		{
			Object[] stmpObject3 = new Object[] { Tag };
			SBUtils.FreeAndNil(stmpObject3);
		}

		return result;
	}

	/**
	 * Checks the signer's EncryptedDigest against an already computed Digest with the
	 * certificate's DSA key material. VerifyDetached counts as a match only when its result has
	 * ordinal 0; any other ordinal, or any Throwable, gives false.
	 */
	protected final boolean VerifyDSA(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte [] Digest)
	{
		boolean result = false;
		TElDSAPublicKeyCrypto Crypto;
		TElDSAKeyMaterial KeyMaterial;

		try
		{
			Crypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				KeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetInputIsHash(true);
					Crypto.SetKeyMaterial(KeyMaterial);
					if (Crypto.VerifyDetached(Digest, 0, 0 + (Digest != null ? Digest.length : 0), Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268(), 0, 0 + (Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268() != null ? Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268().length : 0)).fpcOrdinal() != 0)
						result = false;
					else
						result = true;
				}
				finally
				{
					Object[] stmpObject1 = new Object[] { KeyMaterial };
					SBUtils.FreeAndNil(stmpObject1);
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Same check for ECDSA. The crypto object is built for the signer's digest encryption
	 * algorithm and given the hash algorithm from the signer's DigestAlgorithm OID, with the input
	 * marked as a hash.
	 */
	protected final boolean VerifyECDSA(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte [] Digest)
	{
		boolean result = false;
		TElECDSAPublicKeyCrypto Crypto;
		TElECKeyMaterial KeyMaterial;

		try
		{
			Crypto = new TElECDSAPublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
			try
			{
				KeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetInputIsHash(true);
					Crypto.SetKeyMaterial(KeyMaterial);
					Crypto.SetHashAlgorithm(SBConstants.GetAlgorithmByOID(Signer.TElPKCS7Signer$DigestAlgorithm$public$getter$246(), false));

					if (Crypto.VerifyDetached(Digest, 0, 0 + (Digest != null ? Digest.length : 0), Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268(), 0, 0 + (Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268() != null ? Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268().length : 0)).fpcOrdinal() != 0)
						result = false;
					else
						result = true;
				}
				finally
				{
					Object[] stmpObject1 = new Object[] { KeyMaterial };
					SBUtils.FreeAndNil(stmpObject1);
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Same pattern as VerifyECDSA with GOST 2001 key material and crypto object.
	 */
	protected final boolean VerifyGOST2001(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte [] Digest)
	{
		boolean result = false;
		TElGOST2001PublicKeyCrypto Crypto;
		TElGOST2001KeyMaterial KeyMaterial;

		try
		{
			Crypto = new TElGOST2001PublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
			try
			{
				KeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					Crypto.SetInputIsHash(true);
					Crypto.SetKeyMaterial(KeyMaterial);
					Crypto.SetHashAlgorithm(SBConstants.GetAlgorithmByOID(Signer.TElPKCS7Signer$DigestAlgorithm$public$getter$246(), false));

					if (Crypto.VerifyDetached(Digest, 0, 0 + (Digest != null ? Digest.length : 0), Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268(), 0, 0 + (Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268() != null ? Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268().length : 0)).fpcOrdinal() != 0)
						result = false;
					else
						result = true;
				}
				finally
				{
					Object[] stmpObject1 = new Object[] { KeyMaterial };
					SBUtils.FreeAndNil(stmpObject1);
				}
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject2);
			}
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Verifies an RSA-PSS signature with the caller's HashAlgorithm and SaltSize. The
	 * certificate's key material is set on Crypto directly rather than assigned into a new
	 * TElRSAKeyMaterial, and only Crypto is freed afterwards. Ordinal 0 from VerifyDetached means
	 * a match; anything else, or any Throwable, gives false.
	 */
	protected final boolean VerifyRSAPSS(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte [] Digest, int HashAlgorithm, int SaltSize)
	{
		boolean result = false;
		TElRSAPublicKeyCrypto Crypto;
		try
		{
			Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{   
				Crypto.SetKeyMaterial(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
				Crypto.SetCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
				Crypto.SetHashAlgorithm(HashAlgorithm);
				Crypto.SetSaltSize(SaltSize);
				Crypto.SetInputIsHash(true);

				if (Crypto.VerifyDetached(Digest, 0, 0 + (Digest != null ? Digest.length : 0), Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268(), 0, 0 + (Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268() != null ? Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268().length : 0)).fpcOrdinal() != 0)
					result = false;
				else
					result = true;
			}
			finally
			{
				Object[] stmpObject = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject);
			}
		}
		catch (Throwable __Exception)
		{
		}

		return result;
	}

	/**
	 * Dispatches on the certificate's public key algorithm and passes EncryptedKey through a
	 * temporary one-element holder, copying the value back afterwards. Example: algorithm 0 with
	 * FUseOAEP true goes to EncryptRSAOAEP, and with it false to EncryptRSA. Any algorithm other
	 * than 0, 12 or 24 returns false and leaves EncryptedKey[0] unchanged.
	 */
	protected final boolean EncryptKey(byte [] Key, TElX509Certificate Certificate, byte [][] EncryptedKey)
	{
		boolean result = false;

		// public key algorithms: 12 = RSA-OAEP, 0 = RSA encryption, 24 = GOST 34.10-2001
		if (Certificate.GetPublicKeyAlgorithm() == 12 || ((Certificate.GetPublicKeyAlgorithm() == 0) && (FUseOAEP)))
		{
			{
				byte[][] EncryptedKeyTemp1 = new byte[1][];
				EncryptedKeyTemp1[0] = EncryptedKey[0];
				result = EncryptRSAOAEP(Key, Certificate, EncryptedKeyTemp1);
				EncryptedKey[0] = EncryptedKeyTemp1[0];
			}
			return result;
		}
		else
			if (Certificate.GetPublicKeyAlgorithm() == 0)
			{
                byte[][] EncryptedKeyTemp2 = new byte[1][];
				EncryptedKeyTemp2[0] = EncryptedKey[0];
				result = EncryptRSA(Key, Certificate, EncryptedKeyTemp2);
				EncryptedKey[0] = EncryptedKeyTemp2[0];
				return result;
			}
			else
				if (Certificate.GetPublicKeyAlgorithm() == 24)
				{
					byte[][] EncryptedKeyTemp3 = new byte[1][];
					EncryptedKeyTemp3[0] = EncryptedKey[0];
					result = EncryptGOST2001(Key, Certificate, EncryptedKeyTemp3);
					EncryptedKey[0] = EncryptedKeyTemp3[0];
					return result;
				}
				else
					return result;

	}

	/**
	 * Chooses the unwrap method from the recipient's KeyEncryptionAlgorithm OID rather than from
	 * the certificate, so FUseOAEP plays no part here. An OID that maps to any other algorithm
	 * returns false with Key[0] unchanged.
	 */
	protected final boolean DecryptKey(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte [][] Key)
	{
		boolean result = false;

		int Alg;
		Alg = SBConstants.GetPKAlgorithmByOID(Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithm$public$getter$69());
		switch (Alg)
		{
			case 12 : // RSA-OAEP
				{
					byte[][] KeyTemp4 = new byte[1][];
					KeyTemp4[0] = Key[0];
					result = DecryptRSAOAEP(Certificate, Recipient, KeyTemp4);
					Key[0] = KeyTemp4[0];
				}
				break;
			case 24 : // GOST 34.10-2001
				{
					byte[][] KeyTemp5 = new byte[1][];
					KeyTemp5[0] = Key[0];
					result = DecryptGOST2001(Certificate, Recipient, KeyTemp5);
					Key[0] = KeyTemp5[0];
				}
				break;
			case 0 : // RSA encryption
				{
					byte[][] KeyTemp6 = new byte[1][];
					KeyTemp6[0] = Key[0];
					result = DecryptRSA(Certificate, Recipient, KeyTemp6);
					Key[0] = KeyTemp6[0];
				}
				break;
			default :
				result = false;
		}
		return result;
	}

	/**
	 * Has a crypto object made by TElPublicKeyCryptoFactory for the recipient's key encryption OID
	 * unwrap EncryptedKey straight into key material, using the envelope's content encryption
	 * algorithm and parameters. The factory is freed as soon as Crypto exists, and Crypto is freed
	 * in the finally even after return true. A result that is not TElSymmetricKeyMaterial is
	 * turned into an exception, so that case and every other failure set Key[0] to null and return
	 * false.
	 */
	protected final boolean ImportEncryptedSymmetricKey(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, TElPKCS7Message Msg, TElSymmetricKeyMaterial [] Key)
	{
		boolean result = false;
		byte [] KeyBuf = {};

		TElPublicKeyCryptoFactory Factory;
		TElPublicKeyCrypto Crypto;
		TElKeyMaterial Material;

		try
		{
			Factory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, null);
			try
			{
				Crypto = Factory.CreateInstance(Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithm$public$getter$69());
			}
			finally
			{
				Object[] stmpObject2 = new Object[] { Factory };
				SBUtils.FreeAndNil(stmpObject2);
			}
			try
			{
				Crypto.SetKeyMaterial(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
				KeyBuf = Recipient.TElPKCS7Recipient$EncryptedKey$public$getter$81();
				Material = Crypto.DecryptKey(KeyBuf, 0, 0 + (KeyBuf != null ? KeyBuf.length : 0), Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$getter$121(), Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125());
				if (!(Material instanceof TElSymmetricKeyMaterial))
					throw new EObnoRixError("");
				Key[0] = (TElSymmetricKeyMaterial)Material;
				return true;
			}
			finally
			{
				Object[] stmpObject1 = new Object[] { Crypto };
				SBUtils.FreeAndNil(stmpObject1);
			}
		}
		catch (Throwable __Exception)
		{
			Key[0] = null;
		}
		return result;
	}

	/**
	 * Fills a version 0 recipient with the certificate's issuer name and serial number, then sets
	 * the key encryption algorithm and stores Key as wrapped by EncryptKey. Its algorithm tests
	 * match EncryptKey's, so the OID written and the wrapping used come from the same branch. RSA
	 * results pass through AlignEncrypted; GOST results are stored as returned. For other
	 * algorithms, or when EncryptKey fails, it returns false with the issuer fields already
	 * written.
	 */
	protected final boolean FillRecipient(TElPKCS7Recipient Recipient, TElX509Certificate Certificate, byte [] Key)
	{
		boolean result = false;
		byte [] EK = {};
		byte [] Serial = {};
		int I;
		TElAlgorithmIdentifier AlgID;

		Recipient.TElPKCS7Recipient$Version$public$setter$63(0);
		Serial = SBX509.GetOriginalSerialNumber(Certificate);
		Recipient.TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$SerialNumber$public$setter$39(Serial);

		// Sizing the recipient's issuer RDN to the certificate's count first lets the loop set
		// each entry by index.
		Recipient.TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetCount(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetCount());

		{
			final int __DST_0 = (Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetCount() - 1);
			I = 0 - 1;
			while(true) {
				if (I >= __DST_0)
					break;
				I++;

				Recipient.TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(I, SBUtils.CloneBuffer(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetOIDs(I)));
				Recipient.TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetValues(I, SBUtils.CloneBuffer(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetValues(I)));
				Recipient.TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetTags(I, (byte)(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetTags(I) & 255));
				Recipient.TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetGroup(I, Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetGroup(I));

			}
		}

		// public key algorithms: 12 = RSA-OAEP, 0 = RSA encryption, 24 = GOST 34.10-2001
		if (Certificate.GetPublicKeyAlgorithm() == 12 || ((Certificate.GetPublicKeyAlgorithm() == 0) && (FUseOAEP)))
		{
			{
				// The OAEP identifier is assigned from the certificate's algorithm identifier so
				// WriteParameters can produce its parameters; it is freed once the OID and
				// parameters are stored.
				AlgID = new TElRSAOAEPAlgorithmIdentifier();
				try
				{
					AlgID.Assign(Certificate.GetPublicKeyAlgorithmIdentifier());
					Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithm$public$setter$70(TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP));
					Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$setter$74(AlgID.WriteParameters());
				}
				finally
				{
					Object[] stmpObject5 = new Object[] { AlgID };
					SBUtils.FreeAndNil(stmpObject5);
				}
			}
			{
				byte[][] EKTemp5 = new byte[1][];
				EKTemp5[0] = EK;
				result = EncryptKey(Key, Certificate, EKTemp5);
				EK = EKTemp5[0];
				if (!result)
					return result;
				Recipient.TElPKCS7Recipient$EncryptedKey$public$setter$82(AlignEncrypted(EK, Certificate));
			}
		}
		else
			if (Certificate.GetPublicKeyAlgorithm() == 0)
			{
				// Plain RSA gets the OID for algorithm 0 and empty parameters.
				Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithm$public$setter$70(SBConstants.GetOIDByPKAlgorithm(0));
				Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$setter$74(SBUtils.EmptyBuffer());
				{
					byte[][] EKTemp6 = new byte[1][];
					EKTemp6[0] = EK;
					result = EncryptKey(Key, Certificate, EKTemp6);
					EK = EKTemp6[0];
					if (!result)
						return result;
					Recipient.TElPKCS7Recipient$EncryptedKey$public$setter$82(AlignEncrypted(EK, Certificate));
				}
			}
			else
				if (Certificate.GetPublicKeyAlgorithm() == 24)
				{
					// A new GOST identifier becomes the recipient's
					// KeyEncryptionAlgorithmIdentifier and is assigned from the certificate; the
					// OID and parameters written next come from it.
					Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$setter$78(new TElGOST3410AlgorithmIdentifier());
					Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$getter$77().Assign(Certificate.GetPublicKeyAlgorithmIdentifier());

					Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithm$public$setter$70(Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$getter$77().TElAlgorithmIdentifier$AlgorithmOID$public$getter$34());
					Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$setter$74(Recipient.TElPKCS7Recipient$KeyEncryptionAlgorithmIdentifier$public$getter$77().WriteParameters());
					if ((FGOSTParamSet != null ? FGOSTParamSet.length : 0) == 0)
					{
						FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier)Certificate.GetPublicKeyAlgorithmIdentifier()).TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400();
					}
					{
						byte[][] EKTemp7 = new byte[1][];
						EKTemp7[0] = EK;
						result = EncryptKey(Key, Certificate, EKTemp7);
						EK = EKTemp7[0];
						if (!result)
							return result;
						// The GOST result is the ASN.1 structure built by EncryptGOST2001, stored
						// without AlignEncrypted.
						Recipient.TElPKCS7Recipient$EncryptedKey$public$setter$82(EK);
					}
				}
				else
					return result;

		result = true;
		return result;
	}

	/**
	 * Computes a keyed hash (TElHashFunction with HMAC key material built from Key) over one
	 * source and returns a copy of the result in Mac[0]. The source is chosen in order: a
	 * non-empty Buffer (Size bytes from StartIndex), else DataSource read in 65536-byte chunks,
	 * else the content parts of a TElPKCS7AuthenticatedData. With none of these, or when the hash
	 * function for MacAlg cannot be built, it returns false and leaves Mac untouched. A cancel
	 * from the progress handler throws out of the method after HF and KM are freed.
	 */
	protected final boolean CalculateMAC(byte [] Buffer, int StartIndex, int Size, byte [] Key, byte [][] Mac, int MacAlg, TObject PKCS7Data, TElASN1DataSource DataSource, boolean FireOnProgress)
	{
		boolean result = false;

		TElHMACKeyMaterial KM;
		TElHashFunction HF = null;
		byte [] Buf = {};
		int Read;
		long Offset;
		long Total;
		long Processed;


		KM = new TElHMACKeyMaterial(null);
		KM.SetKey(Key);
		try
		{
			try
			{
				HF = new TElHashFunction(MacAlg, KM, FCryptoProviderManager, null);
			}
			catch (Throwable __Exception)
			{
				result = false;
				return result;
			}
			try
			{
				result = false;
				// The choice rests on Buffer's length, not on Size; an empty Buffer with a
				// positive Size still falls through to the other sources.
				if ((Buffer != null ? Buffer.length : 0) == 0)
				{
					if ((DataSource != null))
					{
						if (FireOnProgress)
						{
							if (!DoProgress(DataSource.SBASN1Tree$$79GetSize$public(), 0))
								RaiseCancelledByUserError();
						}
						Buf = new byte[65536];
						Offset = 0;
						// Offset advances by each Read until it reaches the source size; if each
						// Read fills the buffer, a 150000-byte source is read as 65536, 65536 and
						// 18928 bytes.
						while (DataSource.SBASN1Tree$$79GetSize$public() > Offset)
						{
							Read = DataSource.Read(Buf, 0, 0 + (Buf != null ? Buf.length : 0), Offset);
							Offset += Read;
							HF.Update(Buf, 0, Read);
							if (FireOnProgress)
							{
								if (!DoProgress(DataSource.SBASN1Tree$$79GetSize$public(), Offset))
									RaiseCancelledByUserError();
							}
						}
						Mac[0] = SBUtils.CloneBuffer(HF.Finish());
						result = true;
					}
					else
						if (PKCS7Data instanceof TElPKCS7AuthenticatedData)
						{
							// Total sums every part size first so progress can be reported against
							// the whole content.
							Total = 0;
							{
								final int __DST_0 = (((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$484GetContentPartCount$public() - 1);
								int I = 0 - 1;
								while(true) {
									if (I >= __DST_0)
										break;
									I++;

									Total += ((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$481GetContentPart$public(I).SBASN1Tree$$79GetSize$public();

								}
							}

							Processed = 0;
							if (FireOnProgress)
							{
								if (!DoProgress(Total, 0))
									RaiseCancelledByUserError();
							}
							Buf = new byte[65536];
							{
								final int __DST_1 = (((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$484GetContentPartCount$public() - 1);
								int I = 0 - 1;
								while(true) {
									if (I >= __DST_1)
										break;
									I++;

									// Offset restarts at 0 for each part, while Processed keeps
									// counting across parts.
									Offset = 0;
									while (((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$481GetContentPart$public(I).SBASN1Tree$$79GetSize$public() > Offset)
									{
										Read = ((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$481GetContentPart$public(I).Read(Buf, 0, 0 + (Buf != null ? Buf.length : 0), Offset);
										Offset += Read;
										Processed += Read;
										HF.Update(Buf, 0, Read);
										if (FireOnProgress)
										{
											if (!DoProgress(Total, Processed))
												RaiseCancelledByUserError();
										}
									}

								}
							}
							Mac[0] = SBUtils.CloneBuffer(HF.Finish());
							result = true;
						}
				}
				else
				{
					if (FireOnProgress)
					{
						if (!DoProgress(Size, 0))
							RaiseCancelledByUserError();
					}
					// The in-memory path reports progress only before and after the single update.
					HF.Update(Buffer, StartIndex, Size);
					Mac[0] = SBUtils.CloneBuffer(HF.Finish());
					if (FireOnProgress)
					{
						if (!DoProgress(Size, Size))
							RaiseCancelledByUserError();
					}
					result = true;
				}
			}
			finally
			{
				Object[] stmpObject7 = new Object[] { HF };
				SBUtils.FreeAndNil(stmpObject7);
			}
		}
		finally
		{
			Object[] stmpObject8 = new Object[] { KM };
			SBUtils.FreeAndNil(stmpObject8);
		}
		return result;
	}

	/**
	 * Feeds the same content to every hash function in HashFunctions and replaces Digests with
	 * their results in list order, so Digests[i] belongs to HashFunctions[i]. Here the source is
	 * chosen by Size: a positive Size hashes Buffer from StartIndex. Otherwise DataSource, then
	 * TElPKCS7SignedData, then TElPKCS7AuthenticatedData content parts are streamed in 32768-byte
	 * chunks. If none applies, Finish is still called on each function with no data fed; the hash
	 * functions are not freed here.
	 */
	protected final void CalculateDigests(byte [] Buffer, int StartIndex, int Size, ArrayList HashFunctions, ArrayList Digests, TObject PKCS7Data, TElASN1DataSource DataSource, boolean FireOnProgress)
	{
		ArrayList HFuncs = null;
		byte [] Buf = {};
		int Read;
		long Offset;
		long Total;
		long Processed;

		// HFuncs refers to the caller's list itself.
		HFuncs = HashFunctions;
		Buf = new byte[32768];
		if (Size <= 0)
		{
			if ((DataSource != null))
			{
				if (FireOnProgress)
				{
					if (!DoProgress(DataSource.SBASN1Tree$$79GetSize$public(), 0))
						RaiseCancelledByUserError();
				}
				Offset = 0;
				while (DataSource.SBASN1Tree$$79GetSize$public() > Offset)
				{
					Read = DataSource.Read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
					Offset += Read;
					updateDigests(HFuncs, Buf, 0, Read);
					if (FireOnProgress)
					{
						if (!DoProgress(DataSource.SBASN1Tree$$79GetSize$public(), Offset))
							RaiseCancelledByUserError();
					}
				}
			}
			else if (PKCS7Data instanceof TElPKCS7SignedData)
			{
				Total = 0;
				{
					final int __DST_0 = (((TElPKCS7SignedData)PKCS7Data).SBPKCS7$$333GetContentPartCount$public() - 1);
					int I = 0 - 1;
					while(true) {
						if (I >= __DST_0)
							break;
						I++;

						Total += ((TElPKCS7SignedData)PKCS7Data).SBPKCS7$$330GetContentPart$public(I).SBASN1Tree$$79GetSize$public();

					}
				}
				// Same part-by-part walk as the authenticated branch below: Total first for
				// progress, then each part read from offset 0.
				Processed = 0;
				if (FireOnProgress)
				{
					if (!DoProgress(Total, 0))
						RaiseCancelledByUserError();
				}
					{
						final int __DST_1 = (((TElPKCS7SignedData)PKCS7Data).SBPKCS7$$333GetContentPartCount$public() - 1);
						int I = 0 - 1;
						while(true) {
							if (I >= __DST_1)
								break;
							I++;

							Offset = 0;
							while (((TElPKCS7SignedData)PKCS7Data).SBPKCS7$$330GetContentPart$public(I).SBASN1Tree$$79GetSize$public() > Offset)
							{
								Read = ((TElPKCS7SignedData)PKCS7Data).SBPKCS7$$330GetContentPart$public(I).Read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
								Offset += Read;
								Processed += Read;
								updateDigests(HFuncs, Buf, 0, Read);
								if (FireOnProgress)
								{
									if (!DoProgress(Total, Processed))
										RaiseCancelledByUserError();
								}
							}

						}
					}

			}
			else if (PKCS7Data instanceof TElPKCS7AuthenticatedData)
			{
				Total = 0;
				{
					final int __DST_3 = (((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$484GetContentPartCount$public() - 1);
					int I = 0 - 1;
					while(true) {
						if (I >= __DST_3)
							break;
						I++;

						Total += ((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$481GetContentPart$public(I).SBASN1Tree$$79GetSize$public();

					}
				}
				Processed = 0;
				if (FireOnProgress)
				{
					if (!DoProgress(Total, 0))
						RaiseCancelledByUserError();
				}
				{
					final int __DST_4 = (((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$484GetContentPartCount$public() - 1);
					int I = 0 - 1;
					while(true) {
						if (I >= __DST_4)
							break;
						I++;

						Offset = 0;
						while (((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$481GetContentPart$public(I).SBASN1Tree$$79GetSize$public() > Offset)
						{
							Read = ((TElPKCS7AuthenticatedData)PKCS7Data).SBPKCS7$$481GetContentPart$public(I).Read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
							Offset += Read;
							Processed += Read;
							updateDigests(HFuncs, Buf, 0, Read);
							if (FireOnProgress)
							{
								if (!DoProgress(Total, Processed))
									RaiseCancelledByUserError();
							}
						}

					}
				}
			}
		}
		else
		{
			if (FireOnProgress)
			{
				if (!DoProgress(Size, 0))
					RaiseCancelledByUserError();
			}
			updateDigests(HFuncs, Buffer, StartIndex, Size);
			if (FireOnProgress)
			{
				if (!DoProgress(Size, Size))
					RaiseCancelledByUserError();
			}
		}

		// Clearing first means Digests holds only this call's results, added in the order of
		// HFuncs.
		Digests.clear();

		{
			final int __DST_2 = (HFuncs.GetCount() - 1);
			int I = 0 - 1;
			while(true) {
				if (I >= __DST_2)
					break;
				I++;

				Digests.Add(((TElHashFunction)HFuncs.GetElementByIndex(I)).Finish());

			}
		}

	}

	// feeds one chunk of data to every hash function in the list
	private static void updateDigests(ArrayList HashFunctions, byte [] Chunk, int ChunkStartIndex, int ChunkSize)
	{
		// Same counting loop as elsewhere: K runs from 0 to count-1, so an empty list updates
		// nothing; each function receives the identical chunk range.
		final int __DST_0 = (HashFunctions.GetCount() - 1);
		int K = 0 - 1;
		while(true) {
			if (K >= __DST_0)
				break;
			K++;

			((TElHashFunction)HashFunctions.GetElementByIndex(K)).Update(Chunk, ChunkStartIndex, ChunkSize);

		}
	}

	/**
	 * Wraps CalculateDigests around one TElHashFunction for Alg and returns its digest. A cancel
	 * from the progress handler is rethrown; any other Throwable stores its message in FErrorInfo
	 * and returns an empty buffer. A successful call leaves FErrorInfo as it was.
	 */
	protected final byte [] CalculateDigest(byte [] Buffer, int StartIndex, int Size, int Alg, TObject PKCS7Data, TElASN1DataSource DataSource, boolean FireOnProgress)
	{
		byte [] result = {};
		ArrayList FuncList;
		ArrayList Digests;
		TElHashFunction Func = null;

		try
		{
			FuncList = new ArrayList();
			Digests = new ArrayList();
			try
			{
				Func = new TElHashFunction(Alg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
				try
				{
					FuncList.Add(Func);
					CalculateDigests(Buffer, StartIndex, Size, FuncList, Digests, PKCS7Data, DataSource, FireOnProgress);
					// Digests holds one entry per function, so index 0 is this function's digest.
					if (Digests.GetCount() > 0)
						result = (byte[])Digests.GetElementByIndex(0);
				}
				finally
				{
					Object[] stmpObject2 = new Object[] { Func };
					SBUtils.FreeAndNil(stmpObject2);
				}
			}
			finally
			{
				Object[] stmpObject3 = new Object[] { FuncList };
				SBUtils.FreeAndNil(stmpObject3);
				Object[] stmpObject4 = new Object[] { Digests };
				SBUtils.FreeAndNil(stmpObject4);
			}
		}
		catch (Throwable E)
		{
			// a cancellation by the user is passed on to the caller
			if (E instanceof EElMessageUserCancelledError)
				throw rethrow(E);
			FErrorInfo = E.getMessage();
			result = SBUtils.EmptyBuffer();
			return result;
		}

		return result;
	}

	/**
	 * Inverts DoProgress: it returns true when the handler asked to cancel and false to go on,
	 * matching the cancel flag the handler itself returns.
	 */
	protected final boolean HandleProgress(TObject Sender, long Total, long Current)
	{
		boolean result;
		if (!DoProgress(Total, Current))
			result = true;
		else
			result = false;
		return result;
	}

	/**
	 * Later crypto objects built by this class receive this value as it is.
	 */
	public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;
	}

	/**
	 * Returns the same field as GetErrorInfo.
	 */
	public final String TElMessageProcessor$ErrorInfo$public$getter$28()
	{
		String result = "";

		result = FErrorInfo;
		return result;
	}
	public final TElCustomCryptoProviderManager TElMessageProcessor$CryptoProviderManager$public$getter$31()
	{
		TElCustomCryptoProviderManager result;

		result = FCryptoProviderManager;
		return result;
	}
	public final boolean TElMessageProcessor$AlignEncryptedKey$public$getter$34()
	{
		boolean result;

		result = FAlignEncryptedKey;
		return result;
	}
	public final void TElMessageProcessor$AlignEncryptedKey$public$setter$35(boolean __fpc_newval__) // __fpc_prop_help of property AlignEncryptedKey
	{
		FAlignEncryptedKey = __fpc_newval__;
	}

	/**
	 * Returns a new TSBProgressEvent filled by fpcDeepCopy from FOnProgress, not the field itself.
	 */
	public final TSBProgressEvent TElMessageProcessor$OnProgress$public$getter$38()
	{
		TSBProgressEvent result = new TSBProgressEvent();

		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	/**
	 * Copies into the existing FOnProgress instance, which DoProgress reads.
	 */
	public final void TElMessageProcessor$OnProgress$public$setter$39(TSBProgressEvent __fpc_newval__) // __fpc_prop_help of property OnProgress
	{
		__fpc_newval__.fpcDeepCopy(FOnProgress);
	}

	public  final TElCustomCryptoProviderManager GetCryptoProviderManager()
	{
		TElCustomCryptoProviderManager result;

		result = FCryptoProviderManager;
		return result;
	}

	public  final TSBProgressEvent GetOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();

		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies Value into FOnProgress in place, as the OnProgress setter does.
	 */
	public  final void SetOnProgress(TSBProgressEvent  Value)
	{
		TSBProgressEvent _temp = new TSBProgressEvent();

		Value.fpcDeepCopy(_temp);
		Value.fpcDeepCopy(FOnProgress);
	}

	public  final boolean GetAlignEncryptedKey()
	{
		boolean result;

		result = FAlignEncryptedKey;
		return result;
	}

	public  final void SetAlignEncryptedKey(boolean Value)
	{
		FAlignEncryptedKey = Value;
	}

	public  final String GetErrorInfo()
	{
		String result = "";

		result = FErrorInfo;
		return result;
	}

	/**
	 * Empty here; the static block below calls it once when the class is initialised.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as it
		// is; the RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
	
}
