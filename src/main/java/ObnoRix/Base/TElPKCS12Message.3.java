package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject
{
	String FPassword;
	boolean FUseEmptyPasswordWorkaround;
	
	/**
	 * Decrypts the encrypted safe contents with a password-derived key and IV, then parses the
	 * result. Returns 0 on success. Every failure after the parameters are parsed, including a
	 * ProcessSafeBags failure, is reported as 7955.
	 */
	protected final int ProcessEncryptedSafeBags(TElPKCS7Message message)
	{
		int result;
		byte[] Salt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] OutBuf = new byte[0];
		int KeyLen = 0;
		int IVLen = 0;
		int Iterations = 0;
		int Sz = 0;
		int AlgId = SBConstants.GetPBEAlgorithmByOID(message.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$getter$121());
		// 32767: the OID maps to no known PBE algorithm
		if (AlgId == 32767)
		{
			return 7947;
		}
		
		byte[] algParams = message.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125();
		// One-element arrays act as out parameters. Their values are copied back right after the
		// call.
		byte[][] saltHolder = new byte[][] {Salt};
		int[] iterationsHolder = new int[] {Iterations};
		boolean paramsParsed = SBPKCS12.ProcessPBEAlgorithmParams(algParams, saltHolder, iterationsHolder);
		Salt = saltHolder[0];
		Iterations = iterationsHolder[0];
		if (!paramsParsed)
		{
			return 7949;
		}
		
		int[] keyLenHolder = new int[] {KeyLen};
		int[] ivLenHolder = new int[] {IVLen};
		boolean lengthsKnown = GetKeyAndIVLengths(AlgId, keyLenHolder, ivLenHolder);
		KeyLen = keyLenHolder[0];
		IVLen = ivLenHolder[0];
		if (!lengthsKnown)
		{
			return 7948;
		}
		
		// with an empty password, optionally retry with the empty-password workaround
		boolean[] UseWA;
		// A null password counts as empty. Only then, and only with the flag set, is a second
		// attempt made with the workaround.
		if ((FPassword == null ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround)
		{
			UseWA = new boolean[]{false, true};
		}
		else
		{
			UseWA = new boolean[]{false};
		}
		result = 7955;
		for (int i = 0; i < UseWA.length; i++)
		{
			// Key and IV use the same password, salt and iteration count and differ only in the
			// byte argument.
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, Iterations, KeyLen, UseWA[i]);
			IV = DeriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, Iterations, IVLen, UseWA[i]);
			byte[] encryptedContent = message.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$129GetEncryptedContent$public();
			Sz = encryptedContent != null ? encryptedContent.length : 0;
			// Output starts at the ciphertext length. After decryption Sz holds the byte count
			// actually written.
			OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[Sz], false, true);
			byte[][] outHolder = new byte[][] {OutBuf};
			int[] sizeHolder = new int[] {Sz};
			boolean succ1;
			switch (AlgId)
			{
				case 29185: // RC4, 128-bit key
				case 29186: // RC4, 40-bit key
					succ1 = DecryptRC4(encryptedContent, outHolder, sizeHolder, Key);
					break;
				case 29187: // 3DES
					succ1 = Decrypt3DES(encryptedContent, outHolder, sizeHolder, Key, IV);
					break;
				case 29188: // RC2, 128-bit key
				case 29189: // RC2, 40-bit key
					succ1 = DecryptRC2(encryptedContent, outHolder, sizeHolder, Key, IV);
					break;
				default:
					succ1 = false;
					break;
			}
			OutBuf = outHolder[0];
			Sz = sizeHolder[0];
			
			// Success only means the decrypt call returned true. A ProcessSafeBags failure never
			// triggers the workaround retry.
			if (succ1)
			{
				result = 0;
				break;
			}
		}
		
		if (result == 0)
		{
			// Trims the buffer to the decrypted length so ProcessSafeBags never sees trailing
			// bytes.
			OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[Sz], false, true);
			result = ProcessSafeBags(OutBuf);
		}
		
		if (result != 0)
		{
			result = 7955;
		}
		
		return result;
	}
	
	
	/**
	 * OutSize is the buffer capacity on entry and the bytes written on return. Any exception
	 * yields false, and both objects are freed on either path.
	 */
	protected final boolean DecryptRC2(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV)
	{
		boolean result = false;
		TElRC2SymmetricCrypto Crypto = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			KeyMaterial.SetKey(Key);
			KeyMaterial.SetIV(IV);
			Crypto.SetKeyMaterial(KeyMaterial);
			OutSize[0] = Crypto.Decrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	protected final boolean Decrypt3DES(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV)
	{
		boolean result = false;
		TEl3DESSymmetricCrypto Crypto = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			KeyMaterial.SetKey(Key);
			KeyMaterial.SetIV(IV);
			Crypto.SetKeyMaterial(KeyMaterial);
			OutSize[0] = Crypto.Decrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	/**
	 * RC4 is a stream cipher, so no IV and no padding are used.
	 */
	protected final boolean DecryptRC4(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key)
	{
		boolean result = false;
		TElRC4SymmetricCrypto Crypto = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpNone);
			KeyMaterial.SetKey(Key);
			Crypto.SetKeyMaterial(KeyMaterial);
			OutSize[0] = Crypto.Decrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	/**
	 * The IV length serves as the block size. With an 8-byte IV, 20 input bytes need 24 output
	 * bytes, and 16 input bytes also need 24, since a full pad block is always added.
	 */
	protected final boolean EncryptContent(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, int Algorithm, byte[] Key, byte[] IV)
	{
		boolean result = false;
		int InSize = InBuffer != null ? InBuffer.length : 0;
		int BlockSize = IV != null ? IV.length : 0;
		// report the required output size when the buffer is too small
		if (BlockSize != 0 && BlockSize * (InSize / BlockSize + 1) > OutSize[0])
		{
			OutSize[0] = BlockSize * (InSize / BlockSize + 1);
			return result;
		}
		else if (BlockSize == 0 && OutSize[0] < InSize)
		{
			OutSize[0] = InSize;
			return result;
		}
		
		TElSymmetricCrypto Crypto;
		switch (Algorithm)
		{
			case 29185: // RC4, 128-bit key
			case 29186: // RC4, 40-bit key
				Crypto = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
				break;
			case 29187: // 3DES
				Crypto = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29188: // RC2, 128-bit key
			case 29189: // RC2, 40-bit key
				Crypto = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			default:
				return result;
		}
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			KeyMaterial.SetKey(Key);
			KeyMaterial.SetIV(IV);
			Crypto.SetKeyMaterial(KeyMaterial);
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			OutSize[0] = Crypto.Encrypt(InBuffer, 0, InSize, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
			result = false;
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	/**
	 * Returns true for a non-positive size. Otherwise the last byte gives the pad length, which
	 * must be 1 to Size, and each of those last bytes must equal it, e.g. 03 03 03.
	 */
	protected final boolean CheckPadding(byte[] Buffer, int StartIndex, int Size)
	{
		boolean result = false;
		if (Size <= 0)
		{
			result = true;
			return result;
		}
		
		int PLen = Buffer[StartIndex + Size - 1] & 0xff;
		if (Size < PLen || PLen == 0)
		{
			return result;
		}
		
		result = true;
		for (int I = 0, stop = PLen - 1; I <= stop; I++)
		{
			if ((Buffer[StartIndex + Size - 1 - I] & 0xff) != PLen)
			{
				result = false;
				break;
			}
			
		}
		
		return result;
	}
	
	
	/**
	 * Lengths are in bytes. For unlisted IDs returns false and leaves both outputs untouched.
	 */
	protected final boolean GetKeyAndIVLengths(int AlgId, int[] KeyLen, int[] IVLen)
	{
		boolean result = true;
		switch (AlgId)
		{
			case 29185: // RC4, 128-bit key
				KeyLen[0] = 16;
				IVLen[0] = 0;
				return result;
			case 29186: // RC4, 40-bit key
				KeyLen[0] = 5;
				IVLen[0] = 0;
				return result;
			case 29187: // 3DES
				KeyLen[0] = 24;
				IVLen[0] = 8;
				return result;
			case 29188: // RC2, 128-bit key
				KeyLen[0] = 16;
				IVLen[0] = 8;
				return result;
			case 29189: // RC2, 40-bit key
				KeyLen[0] = 5;
				IVLen[0] = 8;
				return result;
			default:
				result = false;
				return result;
		}
	}
	
} /*class TElPKCS12Message*/
