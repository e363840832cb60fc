package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA
{

	/**
	 * Builds a DER structure of the form SEQUENCE { SEQUENCE { OID AlgID, NULL }, BIT STRING {
	 * SEQUENCE { INTEGER modulus, INTEGER exponent } } }. With InnerValuesOnly, only the inner
	 * SEQUENCE of the two integers is written. OutBuffer and OutSize are one-element holders that
	 * are read and then updated.
	 */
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
				
				// This algorithm identifier stays owned by Tag, so the InnerTag reassignment below
				// does not detach it.
				InnerTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true)); //algorithm identifier
				InnerTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
				

				SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
				SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_OBJECT);
				SimpleTag.setContent(AlgID);

				SimpleTag = (TElASN1SimpleTag)InnerTag.GetField(InnerTag.AddField(false));
				SimpleTag.setTagId((byte)SBASN1Tree.SB_ASN1_NULL);
				SimpleTag.setContent(SBUtils.EmptyBuffer());

				// This key SEQUENCE is a standalone tag, not a field of Tag. Only its encoded
				// bytes are copied into the bit string, and it is freed in the finally block even
				// if encoding throws.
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

					// The first SaveToBuffer call is made with size 0 so that it only reports the
					// needed length in sizeRef. Its return value is ignored.
					BufSize = 0;
					byte[][] bufHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(bufHolder, 0);
					byte[][] bufHolderCopy = bufHolder;
					bufHolderCopy[0] = Buf;
					int[] sizeRef = new int[1];
					sizeRef[0] = BufSize;
					InnerTag.SaveToBuffer(bufHolderCopy, sizeRef);
					Buf = bufHolderCopy[0];
					BufSize = sizeRef[0];
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BufSize], false, true);

					byte[][] bufHolder2 = new byte[1][];
					system.fpc_initialize_array_dynarr(bufHolder2, 0);
					byte[][] bufHolder3 = bufHolder2;
					bufHolder3[0] = Buf;
					int[] sizeRef1 = new int[1];
					sizeRef1[0] = BufSize;
					// The second call writes into a buffer sized from the first call and may lower
					// BufSize to the bytes actually written.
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
						// The leading 0x00 is the bit string's unused-bits count, which is always
						// zero for whole bytes.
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
				// If the inner encoding failed, nothing is written, OutBuffer is untouched and the
				// result stays false.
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
			// Only the bare SEQUENCE of modulus and exponent is written straight into OutBuffer.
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
		// K is the digest size in bytes, for example 160 bits gives 20.
		K = I >>> 3;

		//removing MSB zeroes  
		while (PublicModulusSize > 0 && PublicModulus[PublicModulusStartIndex] == 0)
		{
			PublicModulusStartIndex++;
			PublicModulusSize--;
		}

		//check length
		if (PublicModulusSize - (K << 1) - 2 < InSize)
			return result;

		// A 256-byte modulus with K = 20 allows at most 256 - 40 - 2 = 214 input bytes. If OutSize
		// is too small, it is set to the modulus size and the call fails.
		if (OutSize[0] < PublicModulusSize)
		{
			OutSize[0] = PublicModulusSize;
			return result;
		}

		//1. calculate salt hash
		{
			// The hash of Salt leads the data block, and decryption compares against it.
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
		// The data block is hash, zeros, 0x01, then the input. Its length, K + I + InSize + 1,
		// always equals PublicModulusSize - K - 1, which is the MGF1 data mask length below.
		dataBlock = (byte[]) system.fpc_setlength_dynarr_generic(dataBlock, new byte[K + I + InSize + 1], false, true);
		SBUtils.Move(hash, 0, dataBlock, 0, K); //hash
		SBUtils.Move(padding, 0, dataBlock, K, I); //padding
		dataBlock[K + I] = 0x01; //0x01
		SBUtils.Move(InBuffer, InStartIndex, dataBlock, K + I + 1, InSize); //input buffer

		seed = (byte[]) system.fpc_setlength_dynarr_generic(seed, new byte[K], false, true);
		
		// The loop repeats with a fresh random seed until the masked seed's first byte is nonzero.
		do 
		{

			//5.1. generate seed 
			SBRandom.SBRndGenerate(seed, 0, K);
			//5.2. calculate data mask                             
			dataMask = SBRSA.MGF1(seed, 0, K, 
                PublicModulusSize - K - 1, HashAlg);
			//5.3. apply data mask to data block
			I = (dataBlock != null ? dataBlock.length : 0) - 1;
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
				// The data mask is undone so that the next pass masks the original block, not an
				// already masked one.
				for (int i = 0; i <= I; i++)
					dataBlock[i] = (byte) ((dataBlock[i] & 0xff) ^ (dataMask[i] & 0xff));
			}

		} while (seed[0] == 0);

		// The layout is 0x00, then the masked seed (K bytes), then the masked block, for a total
		// of exactly PublicModulusSize bytes.
		encSource = (byte[]) system.fpc_setlength_dynarr_generic(encSource, new byte[PublicModulusSize], false, true);
		encSource[0] = 0;
		SBUtils.Move(seed, 0, encSource, 1, K); //masked seed
		SBUtils.Move(dataBlock, 0, encSource, K + 1, (dataBlock != null ? dataBlock.length : 0)); //masked data
		int encSize = (encSource != null ? encSource.length : 0);
		int[] sizeRef = new int[1];
		sizeRef[0] = OutSize[0];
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
		
		// The largest possible message is the modulus size minus 2K minus 2. This check uses the
		// size before leading zeros are trimmed, and a short OutSize is set to that bound.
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
			PublicModulusStartIndex++;
			PublicModulusSize--;
		}
		
		//removing MSB zeroes  
		while (InSize > 0 && InBuffer[InStartIndex] == 0)
		{
			InStartIndex++;
			InSize--;
		}		
		
		// The input is rejected if the ciphertext is longer than the modulus, or if the modulus
		// cannot hold two hashes plus two bytes.
		if (PublicModulusSize < InSize || ((K << 1) + 2 > PublicModulusSize))
			return result;
		

		// The buffer size is rounded up to a multiple of 4. For example, 256 stays 256 and 257
		// becomes 260.
		I = (PublicModulusSize - 1) >>> 2;
		I = ((I + 1) << 2);
		decBuffer = (byte[]) system.fpc_setlength_dynarr_generic(decBuffer, new byte[I], false, true);
		int[] sizeRef = new int[1];
		sizeRef[0] = I;
		PerformExponentiation(PublicModulus, PublicModulusStartIndex, PublicModulusSize, 
              PrivateExponent, PrivateExponentStartIndex, PrivateExponentSize, 
            InBuffer, InStartIndex, InSize, decBuffer, 0, sizeRef);
		// The exponentiation's boolean result is not checked. Only the size written to sizeRef is
		// used.
		I = sizeRef[0];

		int pointer = 0;
		//skipping leading zero byte
		if (I > 0 && decBuffer[pointer] == 0)
		{
			pointer++;
			I--;
		}


		// After one leading zero is dropped, the rest must fit in PublicModulusSize - 1 bytes.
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
		SBUtils.Move(decBuffer, pointer, seed, 0, K);
		pointer = pointer + (K);
		// The data block length mirrors encryption: PublicModulusSize - K - 1.
		dataBlock = (byte[]) system.fpc_setlength_dynarr_generic(dataBlock, new byte[PublicModulusSize - K - 1], false, true);
		SBUtils.Move(decBuffer, pointer, dataBlock, 0, 
            (dataBlock != null ? dataBlock.length : 0));
		//3. calculate mask  
		seedMask = SBRSA.MGF1(dataBlock, 0,
            (dataBlock != null ? dataBlock.length : 0), K, HashAlg);
		//4. apply mask to seed
		I = K - 1;
		for (int i = 0; i <= I; i++)
			seed[i] = (byte) ((seed[i] & 0xff) ^ (seedMask[i] & 0xff));
		//5. calculate new mask using new seed
		dataMask = SBRSA.MGF1(seed, 0, K, 
             (dataBlock != null ? dataBlock.length : 0), HashAlg);
		//6. unmask data block
		I = (dataBlock != null ? dataBlock.length : 0) - 1;
		for (int i = 0; i <= I; i++)
			dataBlock[i] = (byte) ((dataBlock[i] & 0xff) ^ (dataMask[i] & 0xff));
		//7. retrieve hash
		msgHash = (byte[]) system.fpc_setlength_dynarr_generic(msgHash, new byte[K], false, true);
		SBUtils.Move(dataBlock, 0, msgHash, 0, K);
		//8. compare hashes
		if (!SBUtils.CompareMem(msgHash, 0, hash, 0, K))
			return result;
		//retrieving message
		//1. skipping padding
		I = (dataBlock != null ? dataBlock.length : 0) - K;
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
		// OutSize becomes the message length, which is everything after the 0x01 marker.
		OutSize[0] = I;
		SBUtils.Move(dataBlock, pointer, OutBuffer, OutStartIndex, OutSize[0]);
		result = true;
		
		return result;
	
	}
	

}
