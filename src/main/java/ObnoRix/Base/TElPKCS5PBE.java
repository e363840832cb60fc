package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/*
 *
 * Password Based Encryption (PKCS#5)
 *
 */
public class TElPKCS5PBE extends TObject 
{

	/* field declarations */
	int FAlgorithm;
	int FKeyLength;
	int FIterationCount;
	byte[] FSalt;
	int FKeyDerivationFunction;
	int FPseudoRandomFunction;
	int FPseudoRandomFunctionSize;
	int FHashFunction;
	int FIndex;
	byte[] FIV;
	byte[] FEncryptionAlgorithm;
	byte[] FEncryptionAlgorithmParams;
	byte[] FSymmetricAlgorithm;
	TSBPKCS5Version FVersion;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	final void DeriveKeyKDF1(byte[] Password, int Size, byte[][] Key)
	{
		try
		{
			byte[] Data;
			TElHashFunction HashFunc;
			int i;
			int DigestSize;
			
			Data = new byte[0];
			HashFunc = null;
			try
			{
				// lets the checked exception be caught below
				if (false)
				{
					throw (EElHashFunctionUnsupportedError) null;
				}
				DigestSize = TElHashFunction.GetDigestSizeBits(TElHashFunction.class, FHashFunction, null);
			} catch (EElHashFunctionUnsupportedError e)
			{
				throw new EElPKCS5UnsupportedError(e.getMessage());
			}

			if (!((DigestSize >>> 3) >= Size))
			{
				throw new EElPKCS5InternalError("Digest too short");
			}
			if ((FSalt != null ? FSalt.length : 0) != 8 || !(FIterationCount > 0))
			{
				throw new EElPKCS5InvalidParameterError("Invalid salt or iteration count");
			}
			try
			{
				// lets the checked exception be caught below
				if (false)
				{
					throw (EElHashFunctionUnsupportedError) null;
				}
				HashFunc = new TElHashFunction(FHashFunction, (TElCustomCryptoProvider)null);
			} catch (EElHashFunctionUnsupportedError e)
			{
				throw new EElPKCS5UnsupportedError(e.getMessage());
			}
			try
			{
				try
				{
					Data = SBUtils.SBConcatBuffers(Password, FSalt);
					for (i = 0; i <= (FIterationCount - 1); i++)
					{
						HashFunc.Reset();
						HashFunc.Update(Data, 0, Data != null ? Data.length : 0);
						Data = HashFunc.Finish();
					}
				}
				finally
				{
					Object[] HashFuncTemp = new Object[] { HashFunc };
					SBUtils.FreeAndNil(HashFuncTemp);
					HashFunc = (TElHashFunction)HashFuncTemp[0];
				}
			}
			catch (Throwable e)
			{
				throw new EElPKCS5InternalError("Internal error");
			}
			Data = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[Size], false, true);
			Key[0] = Data;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void DeriveKeyKDF2(byte[] Password, int Size, byte[][] Key)
	{
		try
		{
			final class IntWriter
			{
				
				// four bytes, big-endian
				byte[] WriteInt(int Value)
				{
					byte[] result = new byte[0];
					result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[4], false, true);
					result[0] = (byte)((Value >>> 24) & 0xff);
					result[1] = (byte)(((Value >>> 16) & 0xff) & 0xff);
					result[2] = (byte)(((Value >>> 8) & 0xff) & 0xff);
					result[3] = (byte)((Value & 0xff) & 0xff);
					return result;
				}
				
			}
			IntWriter Writer = new IntWriter();
			byte[] U;
			byte[] Chunk;
			int I;
			int J;
			int K;
			int DigestSize;
			int TLen;
			
			U = new byte[0];
			Chunk = new byte[0];
			try
			{

				try
				{
					// lets the checked exception be caught below
					if (false)
					{
						throw (EElHashFunctionUnsupportedError) null;
					}
					DigestSize = FPseudoRandomFunctionSize;
					TLen = (Size - 1) / (DigestSize) + 1;
				} catch (EElHashFunctionUnsupportedError e)
				{
					throw new EElPKCS5UnsupportedError(e.getMessage());
				}
				Key[0] = new byte[0];
				for (I = 1; I <= TLen; I++)
				{
					Chunk = (byte[])system.fpc_setlength_dynarr_generic(Chunk, new byte[DigestSize], false, true);
					SBUtils.FillChar(Chunk, DigestSize, (byte)0, 0);
					U = SBUtils.SBConcatBuffers(FSalt, Writer.WriteInt(I));
					for (J = 0; J <= (FIterationCount - 1); J++)
					{
						U = PRF(SBUtils.StringOfBytes(Password), U);
						for (K = 0; K <= (U != null ? U.length : 0) - 1; K++)
						{
							Chunk[K] = (byte)((U[K] & 0xff) ^ (Chunk[K] & 0xff));
						}
					}
					Key[0] = SBUtils.SBConcatBuffers(Key[0], Chunk);
				}
				Key[0] = (byte[])system.fpc_setlength_dynarr_generic(Key[0], new byte[Size], false, true);
			}
			finally
			{
				U = new byte[0];
				Chunk = new byte[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final int FindAlgIndexByOID(byte[] OID)
	{
		int result;
		int I;
		
		result = -1;
		I = -1;
		do 
		{
			I++;
			if (SBUtils.CompareContent(TBufferTypeConst.assign(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[I]), OID))
			{
				result = I;
				return result;
			}
		}
		while (I < 6);
		return result;
	}
	
	final void ProcessPBES1Params(byte[] Params)
	{
		try
		{
			TElASN1ConstrainedTag Tag;
			
			Tag = new TElASN1ConstrainedTag();
			try
			{
				if (!Tag.LoadFromBuffer(Params, 0, Params != null ? Params.length : 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				if (!(Tag.SBASN1Tree$$157GetCount$public() == 1) || !Tag.GetField(0).CheckType((byte)(0x30), true) || !(((TElASN1ConstrainedTag)(Tag.GetField(0))).SBASN1Tree$$157GetCount$public() == 2) || !((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0).CheckType((byte)(0x04), false) || !((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1).CheckType((byte)(0x02), false))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				FSalt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public();
				FIterationCount = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1)));
				if ((FSalt != null ? FSalt.length : 0) != 8 || !(FIterationCount > 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				FHashFunction = SBPKCS5.SB_PKCS5_HASH_FUNCTIONS[FIndex];
				FAlgorithm = SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex];
			}
			finally
			{
				Object[] TagTemp = new Object[] { Tag };
				SBUtils.FreeAndNil(TagTemp);
				Tag = (TElASN1ConstrainedTag)TagTemp[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void ProcessPBES2Params(byte[] Params)
	{
		try
		{
			byte[] KDFOID;
			byte[] KDFParams;
			byte[] ESOID;
			byte[] ESParams;
			byte[][] KDFOIDTemp;
			byte[][] KDFParamsTemp;
			byte[][] ESOIDTemp;
			byte[][] ESParamsTemp;
			TElASN1ConstrainedTag Tag;
			TElASN1ConstrainedTag AlgIDTag;
			
			KDFOID = new byte[0];
			KDFParams = new byte[0];
			ESOID = new byte[0];
			ESParams = new byte[0];
			Tag = new TElASN1ConstrainedTag();
			try
			{
				if (!Tag.LoadFromBuffer(Params, 0, Params != null ? Params.length : 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				if (!(Tag.SBASN1Tree$$157GetCount$public() == 1) || !Tag.GetField(0).CheckType((byte)(0x30), true) || !(((TElASN1ConstrainedTag)(Tag.GetField(0))).SBASN1Tree$$157GetCount$public() == 2) || !((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0).CheckType((byte)(0x30), true) || !((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1).CheckType((byte)(0x30), true))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				AlgIDTag = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0));
				KDFOIDTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(KDFOIDTemp, 0);
				KDFOIDTemp[0] = KDFOID;
				KDFParamsTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(KDFParamsTemp, 0);
				KDFParamsTemp[0] = KDFParams;
				if (!(SBPKCS7.ProcessAlgorithmIdentifier(AlgIDTag, KDFOIDTemp, KDFParamsTemp, false) == 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				KDFOID = KDFOIDTemp[0];
				KDFParams = KDFParamsTemp[0];
				AlgIDTag = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1));
				ESOIDTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(ESOIDTemp, 0);
				ESOIDTemp[0] = ESOID;
				ESParamsTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(ESParamsTemp, 0);
				ESParamsTemp[0] = ESParams;
				if (!(SBPKCS7.ProcessAlgorithmIdentifier(AlgIDTag, ESOIDTemp, ESParamsTemp, false) == 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				ESOID = ESOIDTemp[0];
				ESParams = ESParamsTemp[0];
				ProcessKDFParams(KDFOID, KDFParams);
				ProcessESParams(ESOID, ESParams);
			}
			finally
			{
				Object[] TagTemp = new Object[] { Tag };
				SBUtils.FreeAndNil(TagTemp);
				Tag = (TElASN1ConstrainedTag)TagTemp[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void DecryptPBES1(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, int[] OutCount, String Password)
	{
		try
		{
			byte[] Key;
			byte[] SCKey;
			byte[] SCIV;
			byte[][] KeyTemp;
			TElSymmetricCryptoFactory Factory;
			TElSymmetricCrypto SymCrypto;
			TElSymmetricKeyMaterial SymKey;
			
			Key = new byte[0];
			SCKey = new byte[0];
			SCIV = new byte[0];
			KeyTemp = null;
			Factory = null;
			SymCrypto = null;
			SymKey = null;
			try
			{
				KeyTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(KeyTemp, 0);
				KeyTemp[0] = Key;
				DeriveKeyKDF1(SBUtils.BytesOfString(Password), 16, KeyTemp);
				Key = KeyTemp[0];
				Factory = new TElSymmetricCryptoFactory();
				SymKey = new TElSymmetricKeyMaterial(null);
				SCKey = (byte[])system.fpc_setlength_dynarr_generic(SCKey, new byte[8], false, true);
				SCIV = (byte[])system.fpc_setlength_dynarr_generic(SCIV, new byte[8], false, true);
				SBUtils.Move(Key, 0, SCKey, 0, 8);
				SBUtils.Move(Key, 8, SCIV, 0, 8);
				SymCrypto = Factory.CreateInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (SymCrypto == null)
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex]) }));
				}
				SymKey.SetKey(SCKey);
				SymKey.SetIV(SCIV);
				try
				{
					SymCrypto.SetKeyMaterial(SymKey);
					OutCount[0] = SymCrypto.Decrypt(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount[0]);
				}
				finally
				{
					Object[] SymCryptoTemp = new Object[] { SymCrypto };
					SBUtils.FreeAndNil(SymCryptoTemp);
					SymCrypto = (TElSymmetricCrypto)SymCryptoTemp[0];
				}
			}
			finally
			{
				Object[] FactoryTemp = new Object[] { Factory };
				SBUtils.FreeAndNil(FactoryTemp);
				Factory = (TElSymmetricCryptoFactory)FactoryTemp[0];
				Object[] SymKeyTemp = new Object[] { SymKey };
				SBUtils.FreeAndNil(SymKeyTemp);
				SymKey = (TElSymmetricKeyMaterial)SymKeyTemp[0];
				Key = new byte[0];
				SCKey = new byte[0];
				SCIV = new byte[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void DecryptPBES2(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, int[] OutCount, String Password)
	{
		try
		{
			byte[] Key;
			byte[][] KeyTemp;
			TElSymmetricCryptoFactory Factory;
			TElSymmetricCrypto SymCrypto;
			TElSymmetricKeyMaterial SymKey;
			
			Key = new byte[0];
			KeyTemp = null;
			Factory = null;
			SymCrypto = null;
			SymKey = null;
			try
			{
				if (!(FKeyDerivationFunction == 29266))
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(FKeyDerivationFunction) }));
				}
				KeyTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(KeyTemp, 0);
				KeyTemp[0] = Key;
				DeriveKeyKDF2(SBUtils.BytesOfString(Password), FKeyLength, KeyTemp);
				Key = KeyTemp[0];
				Factory = new TElSymmetricCryptoFactory();
				SymKey = new TElSymmetricKeyMaterial(null);
				SymCrypto = Factory.CreateInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (SymCrypto == null)
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex]) }));
				}
				SymKey.SetKey(Key);
				SymKey.SetIV(FIV);
				SymCrypto.SetKeyMaterial(SymKey);
				try
				{
					OutCount[0] = SymCrypto.Decrypt(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount[0]);
				}
				finally
				{
					Object[] SymCryptoTemp = new Object[] { SymCrypto };
					SBUtils.FreeAndNil(SymCryptoTemp);
					SymCrypto = (TElSymmetricCrypto)SymCryptoTemp[0];
				}
			}
			finally
			{
				Object[] SymKeyTemp = new Object[] { SymKey };
				SBUtils.FreeAndNil(SymKeyTemp);
				SymKey = (TElSymmetricKeyMaterial)SymKeyTemp[0];
				Object[] FactoryTemp = new Object[] { Factory };
				SBUtils.FreeAndNil(FactoryTemp);
				Factory = (TElSymmetricCryptoFactory)FactoryTemp[0];
				Key = new byte[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void EncryptPBES1(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, int[] OutCount, String Password)
	{
		try
		{
			byte[] Key;
			byte[] SCKey;
			byte[] SCIV;
			byte[][] KeyTemp;
			TElSymmetricCryptoFactory Factory;
			TElSymmetricCrypto SymCrypto;
			TElSymmetricKeyMaterial SymKey;
			
			Key = new byte[0];
			SCKey = new byte[0];
			SCIV = new byte[0];
			KeyTemp = null;
			Factory = null;
			SymCrypto = null;
			SymKey = null;
			try
			{
				KeyTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(KeyTemp, 0);
				KeyTemp[0] = Key;
				DeriveKeyKDF1(SBUtils.BytesOfString(Password), 16, KeyTemp);
				Key = KeyTemp[0];
				Factory = new TElSymmetricCryptoFactory();
				SymKey = new TElSymmetricKeyMaterial(null);
				SCKey = (byte[])system.fpc_setlength_dynarr_generic(SCKey, new byte[8], false, true);
				SCIV = (byte[])system.fpc_setlength_dynarr_generic(SCIV, new byte[8], false, true);
				SBUtils.Move(Key, 0, SCKey, 0, 8);
				SBUtils.Move(Key, 8, SCIV, 0, 8);
				SymCrypto = Factory.CreateInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (SymCrypto == null)
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex]) }));
				}
				SymKey.SetKey(SCKey);
				SymKey.SetIV(SCIV);
				try
				{
					SymCrypto.SetKeyMaterial(SymKey);
					OutCount[0] = SymCrypto.Encrypt(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount[0]);
				}
				finally
				{
					Object[] SymCryptoTemp = new Object[] { SymCrypto };
					SBUtils.FreeAndNil(SymCryptoTemp);
					SymCrypto = (TElSymmetricCrypto)SymCryptoTemp[0];
				}
			}
			finally
			{
				Object[] SymKeyTemp = new Object[] { SymKey };
				SBUtils.FreeAndNil(SymKeyTemp);
				SymKey = (TElSymmetricKeyMaterial)SymKeyTemp[0];
				Object[] FactoryTemp = new Object[] { Factory };
				SBUtils.FreeAndNil(FactoryTemp);
				Factory = (TElSymmetricCryptoFactory)FactoryTemp[0];
				Key = new byte[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void EncryptPBES2(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, int[] OutCount, String Password)
	{
		try
		{
			byte[] Key;
			byte[][] KeyTemp;
			TElSymmetricCryptoFactory Factory;
			TElSymmetricCrypto SymCrypto;
			TElSymmetricKeyMaterial SymKey;
			
			Key = new byte[0];
			KeyTemp = null;
			Factory = null;
			SymCrypto = null;
			SymKey = null;
			try
			{
				if (!(FKeyDerivationFunction == 29266))
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(FKeyDerivationFunction) }));
				}
				KeyTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(KeyTemp, 0);
				KeyTemp[0] = Key;
				DeriveKeyKDF2(SBUtils.BytesOfString(Password), FKeyLength, KeyTemp);
				Key = KeyTemp[0];
				Factory = new TElSymmetricCryptoFactory();
				SymKey = new TElSymmetricKeyMaterial(null);
				SymCrypto = Factory.CreateInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (SymCrypto == null)
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex]) }));
				}
				SymKey.SetKey(Key);
				SymKey.SetIV(FIV);
				SymCrypto.SetKeyMaterial(SymKey);
				try
				{
					OutCount[0] = SymCrypto.Encrypt(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount[0]);
				}
				finally
				{
					Object[] SymCryptoTemp = new Object[] { SymCrypto };
					SBUtils.FreeAndNil(SymCryptoTemp);
					SymCrypto = (TElSymmetricCrypto)SymCryptoTemp[0];
				}
			}
			finally
			{
				Object[] SymKeyTemp = new Object[] { SymKey };
				SBUtils.FreeAndNil(SymKeyTemp);
				SymKey = (TElSymmetricKeyMaterial)SymKeyTemp[0];
				Object[] FactoryTemp = new Object[] { Factory };
				SBUtils.FreeAndNil(FactoryTemp);
				Factory = (TElSymmetricCryptoFactory)FactoryTemp[0];
				Key = new byte[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void ProcessKDFParams(byte[] OID, byte[] Params)
	{
		try
		{
			if (SBUtils.CompareContent(TBufferTypeConst.assign(SBConstants.SB_OID_PBKDF2), OID))
			{
				ProcessPBKDF2Params(Params);
			}
			else
			{
				throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void ProcessPBKDF2Params(byte[] Params)
	{
		try
		{
			byte[] PRFOID;
			byte[] PRFParams;
			byte[][] PRFOIDTemp;
			byte[][] PRFParamsTemp;
			TElASN1ConstrainedTag Tag;
			TElASN1ConstrainedTag SeqTag;
			int Index;
			TElASN1CustomTag tag;
			
			PRFOID = new byte[0];
			PRFParams = new byte[0];
			PRFOIDTemp = null;
			PRFParamsTemp = null;
			Tag = new TElASN1ConstrainedTag();
			tag = null;
			try
			{
				if (!Tag.LoadFromBuffer(Params, 0, Params != null ? Params.length : 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				if (!(Tag.SBASN1Tree$$157GetCount$public() == 1) || !Tag.GetField(0).CheckType((byte)(0x30), true))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				SeqTag = (TElASN1ConstrainedTag)(Tag.GetField(0));
				Index = 0;
				if (!(SeqTag.SBASN1Tree$$157GetCount$public() > Index) || !SeqTag.GetField(Index).CheckType((byte)(0x04), false))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				FSalt = ((TElASN1SimpleTag)(SeqTag.GetField(Index))).SBASN1Tree$$101GetContent$public();
				Index++;
				if (!(SeqTag.SBASN1Tree$$157GetCount$public() > Index) || !SeqTag.GetField(Index).CheckType((byte)(0x02), false))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				FIterationCount = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)(SeqTag.GetField(Index)));
				if (!(FIterationCount > 0))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				Index++;
				if ((SeqTag.SBASN1Tree$$157GetCount$public() > Index) && SeqTag.GetField(Index).CheckType((byte)(0x02), false))
				{
					FKeyLength = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)(SeqTag.GetField(Index)));
					if (!(FKeyLength > 0))
					{
						throw new EElPKCS5InvalidParameterError("Invalid parameters");
					}
					Index++;
				}
				if (!(SeqTag.SBASN1Tree$$157GetCount$public() > Index) || !SeqTag.GetField(Index).CheckType((byte)(0x30), true))
				{
					if (!(SeqTag.SBASN1Tree$$157GetCount$public() > Index))
					{
						PRFOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSA_HMACSHA1);
						PRFParams = SBUtils.BufferTypeOfString("\u0005\u0000");
					}
				}
				else
				{
					tag = (TElASN1CustomTag)(SeqTag.GetField(Index));
					PRFOIDTemp = new byte[1][];
					system.fpc_initialize_array_dynarr(PRFOIDTemp, 0);
					PRFOIDTemp[0] = PRFOID;
					PRFParamsTemp = new byte[1][];
					system.fpc_initialize_array_dynarr(PRFParamsTemp, 0);
					PRFParamsTemp[0] = PRFParams;
					if (!(SBPKCS7.ProcessAlgorithmIdentifier(tag, PRFOIDTemp, PRFParamsTemp, false) == 0))
					{
						throw new EElPKCS5InvalidParameterError("Invalid parameters");
					}
					PRFOID = PRFOIDTemp[0];
					PRFParams = PRFParamsTemp[0];
					if (!SBUtils.CompareContent(PRFOID, TBufferTypeConst.assign(SBConstants.SB_OID_RSA_HMACSHA1)))
					{
						throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(PRFOID) }));
					}
					Index++;
				}
				FPseudoRandomFunction = 29441;
				FPseudoRandomFunctionSize = 20;
				if (SeqTag.SBASN1Tree$$157GetCount$public() > Index)
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
			}
			finally
			{
				Object[] TagTemp = new Object[] { Tag };
				SBUtils.FreeAndNil(TagTemp);
				Tag = (TElASN1ConstrainedTag)TagTemp[0];
			}
			FKeyDerivationFunction = 29266;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final void ProcessESParams(byte[] OID, byte[] Params)
	{
		try
		{
			byte[] IV;
			int KeySize;
			TElASN1ConstrainedTag Tag;
			int Alg;
			byte[][] IVTemp;
			int[] KeySizeTemp;
			
			IV = new byte[0];
			KeySize = 0;
			Tag = null;
			IVTemp = null;
			KeySizeTemp = null;
			Alg = SBConstants.GetAlgorithmByOID(OID, false);
			if (Alg == 32767)
			{
				throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
			}
			if (Alg != 28676)
			{
				// the parameters are the IV as an OCTET STRING
				Tag = new TElASN1ConstrainedTag();
				try
				{
					if (!Tag.LoadFromBuffer(Params, 0, Params != null ? Params.length : 0))
					{
						throw new EElPKCS5UnsupportedError("Invalid parameters");
					}
					if (!(Tag.SBASN1Tree$$157GetCount$public() == 1) || !Tag.GetField(0).CheckType((byte)(0x04), false))
					{
						throw new EElPKCS5UnsupportedError("Invalid parameters");
					}
					IV = SBUtils.CloneBuffer(((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public());
				}
				finally
				{
					Object[] TagTemp = new Object[] { Tag };
					SBUtils.FreeAndNil(TagTemp);
					Tag = (TElASN1ConstrainedTag)TagTemp[0];
				}
				switch (Alg)
				{
				case 28674:
					KeySize = 8;
					break;
				case 28675:
					KeySize = 24;
					break;
				case 28677:
					KeySize = 16;
					break;
				case 28678:
					KeySize = 24;
					break;
				case 28679:
					KeySize = 32;
					break;
				default:
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
				}
			}
			else
			{
				// RC2 parameters carry the IV and the effective key bits
				IVTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(IVTemp, 0);
				IVTemp[0] = IV;
				KeySizeTemp = new int[1];
				KeySizeTemp[0] = KeySize;
				if (!SBRC2.ParseASN1Params(Params, IVTemp, KeySizeTemp))
				{
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				IV = IVTemp[0];
				KeySize = KeySizeTemp[0];
				KeySize = KeySize >>> 3;
			}
			FKeyLength = KeySize;
			FIV = IV;
			FSymmetricAlgorithm = OID;
			FAlgorithm = Alg;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final byte[] WriteESParams()
	{
		byte[] result;
		
		result = new byte[0];
		if (FVersion != TSBPKCS5Version.sbP5v1)
		{
			result = WriteES2Params();
		}
		else
		{
			result = WriteES1Params();
		}
		return result;
	}
	
	final byte[] WriteES1Params()
	{
		byte[] result;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		int Id;
		int Size;
		byte[][] resultTemp;
		int[] SizeTemp;
		
		result = new byte[0];
		Tag = new TElASN1ConstrainedTag();
		try
		{
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x30));
			Id = Tag.AddField(false);
			STag = (TElASN1SimpleTag)(Tag.GetField(Id));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x04));
			STag.SBASN1Tree$$102SetContent$public(FSalt);
			Id = Tag.AddField(false);
			STag = (TElASN1SimpleTag)(Tag.GetField(Id));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x02));
			SBASN1Tree.ASN1WriteInteger(STag, FIterationCount);
			Size = 0;
			resultTemp = new byte[1][];
			system.fpc_initialize_array_dynarr(resultTemp, 0);
			resultTemp[0] = result;
			SizeTemp = new int[1];
			SizeTemp[0] = Size;
			Tag.SaveToBuffer(resultTemp, SizeTemp);
			result = resultTemp[0];
			Size = SizeTemp[0];
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			resultTemp = new byte[1][];
			system.fpc_initialize_array_dynarr(resultTemp, 0);
			resultTemp[0] = result;
			SizeTemp = new int[1];
			SizeTemp[0] = Size;
			Tag.SaveToBuffer(resultTemp, SizeTemp);
			result = resultTemp[0];
			Size = SizeTemp[0];
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
		}
		finally
		{
			Object[] TagTemp = new Object[] { Tag };
			SBUtils.FreeAndNil(TagTemp);
			Tag = (TElASN1ConstrainedTag)TagTemp[0];
		}
		return result;
	}
	
	final byte[] WriteES2Params()
	{
		try
		{
			byte[] result;
			byte[] Params;
			byte[] Buf;
			TElASN1ConstrainedTag Tag;
			TElASN1ConstrainedTag ParamTag;
			TElASN1ConstrainedTag AlgIDTag;
			TElASN1ConstrainedTag CTag;
			TElASN1SimpleTag STag;
			int Id;
			int Size;
			byte[][] resultTemp;
			int[] SizeTemp;
			byte[][] ParamsTemp;
			
			result = new byte[0];
			Params = new byte[0];
			Buf = new byte[0];
			Tag = null;
			ParamTag = null;
			AlgIDTag = null;
			CTag = null;
			STag = null;
			resultTemp = null;
			SizeTemp = null;
			ParamsTemp = null;
			Tag = new TElASN1ConstrainedTag();
			try
			{
				Tag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x30));
				Id = Tag.AddField(true);
				CTag = (TElASN1ConstrainedTag)(Tag.GetField(Id));
				if (!(FKeyDerivationFunction == 29266))
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(FKeyDerivationFunction) }));
				}
				ParamTag = new TElASN1ConstrainedTag();
				try
				{
					ParamTag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x30));
					Id = ParamTag.AddField(false);
					STag = (TElASN1SimpleTag)(ParamTag.GetField(Id));
					STag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x04));
					STag.SBASN1Tree$$102SetContent$public(FSalt);
					Id = ParamTag.AddField(false);
					STag = (TElASN1SimpleTag)(ParamTag.GetField(Id));
					STag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x02));
					SBASN1Tree.ASN1WriteInteger(STag, FIterationCount);
					Id = ParamTag.AddField(true);
					AlgIDTag = (TElASN1ConstrainedTag)(ParamTag.GetField(Id));
					SBPKCS7.SaveAlgorithmIdentifier(AlgIDTag, TBufferTypeConst.assign(SBConstants.SB_OID_RSA_HMACSHA1), SBUtils.BufferTypeOfString(""), (byte)(0), true);
					Size = 0;
					resultTemp = new byte[1][];
					system.fpc_initialize_array_dynarr(resultTemp, 0);
					resultTemp[0] = Buf;
					SizeTemp = new int[1];
					SizeTemp[0] = Size;
					ParamTag.SaveToBuffer(resultTemp, SizeTemp);
					Buf = resultTemp[0];
					Size = SizeTemp[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					resultTemp = new byte[1][];
					system.fpc_initialize_array_dynarr(resultTemp, 0);
					resultTemp[0] = Buf;
					SizeTemp = new int[1];
					SizeTemp[0] = Size;
					ParamTag.SaveToBuffer(resultTemp, SizeTemp);
					Buf = resultTemp[0];
					Size = SizeTemp[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
				}
				finally
				{
					Object[] ParamTagTemp = new Object[] { ParamTag };
					SBUtils.FreeAndNil(ParamTagTemp);
					ParamTag = (TElASN1ConstrainedTag)ParamTagTemp[0];
				}
				SBPKCS7.SaveAlgorithmIdentifier(CTag, TBufferTypeConst.assign(SBConstants.SB_OID_PBKDF2), Buf, (byte)(0), true);
				Id = Tag.AddField(true);
				CTag = (TElASN1ConstrainedTag)(Tag.GetField(Id));
				switch (FAlgorithm)
				{
				case 28676:
					// RC2 parameters carry the effective key bits and the IV
					ParamsTemp = new byte[1][];
					system.fpc_initialize_array_dynarr(ParamsTemp, 0);
					ParamsTemp[0] = Params;
					SBRC2.WriteASN1Params(FIV, FKeyLength << 3, ParamsTemp);
					Params = ParamsTemp[0];
					break;
				default:
					// the IV as an OCTET STRING
					Params = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)(0x04)), SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)((FIV != null ? FIV.length : 0) & 0xff)), FIV));
					break;
				}
				SBPKCS7.SaveAlgorithmIdentifier(CTag, FSymmetricAlgorithm, Params, (byte)(0), true);
				Size = 0;
				resultTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(resultTemp, 0);
				resultTemp[0] = result;
				SizeTemp = new int[1];
				SizeTemp[0] = Size;
				Tag.SaveToBuffer(resultTemp, SizeTemp);
				result = resultTemp[0];
				Size = SizeTemp[0];
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
				resultTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(resultTemp, 0);
				resultTemp[0] = result;
				SizeTemp = new int[1];
				SizeTemp[0] = Size;
				Tag.SaveToBuffer(resultTemp, SizeTemp);
				result = resultTemp[0];
				Size = SizeTemp[0];
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			}
			finally
			{
				Object[] TagTemp = new Object[] { Tag };
				SBUtils.FreeAndNil(TagTemp);
				Tag = (TElASN1ConstrainedTag)TagTemp[0];
				Buf = new byte[0];
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final byte[] PRF(String Password, byte[] Salt)
	{
		try
		{
			byte[] result;
			
			result = new byte[0];
			if (!(FPseudoRandomFunction == 29441))
			{
				throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(FPseudoRandomFunction) }));
			}
			result = PRFHMACSHA1(Password, Salt);
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	final byte[] PRFHMACSHA1(String Password, byte[] Salt)
	{
		byte[] result;
		TElHMACKeyMaterial KM;
		TElHashFunction HashFunction;
		
		result = new byte[0];
		KM = new TElHMACKeyMaterial(null);
		KM.SetKey(SBUtils.BytesOfString(Password));
		HashFunction = new TElHashFunction(29441, KM);
		HashFunction.Update(Salt, 0, Salt != null ? Salt.length : 0);
		result = HashFunction.Finish();
		Object[] HashFunctionTemp = new Object[] { HashFunction };
		SBUtils.FreeAndNil(HashFunctionTemp);
		HashFunction = (TElHashFunction)HashFunctionTemp[0];
		Object[] KMTemp = new Object[] { KM };
		SBUtils.FreeAndNil(KMTemp);
		KM = (TElHMACKeyMaterial)KMTemp[0];
		return result;
	}
	
	public TElPKCS5PBE(byte[] OID, byte[] Params)
	{
		try
		{
			FIndex = FindAlgIndexByOID(OID);
			if (!(FIndex >= 0))
			{
				throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
			}
			FEncryptionAlgorithm = OID;
			FEncryptionAlgorithmParams = Params;
			switch (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex])
			{
			case 29249:
				ProcessPBES1Params(Params);
				FVersion = TSBPKCS5Version.sbP5v1;
				break;
			case 29250:
				ProcessPBES2Params(Params);
				FVersion = TSBPKCS5Version.sbP5v2;
				break;
			default:
				throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex]) }));
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	public TElPKCS5PBE(int StreamAlg, int HashAlg, boolean UseNewVersion)
	{
		try
		{
			if (UseNewVersion)
			{
				FIndex = 6;
				switch (StreamAlg)
				{
				case 28674:
					FKeyLength = 8;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_DES_CBC);
					FAlgorithm = 28674;
					break;
				case 28675:
					FKeyLength = 24;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_DES_EDE3_CBC);
					FAlgorithm = 28675;
					break;
				case 28676:
					FKeyLength = 16;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_RC2_CBC);
					FAlgorithm = 28676;
					break;
				case 28677:
					FKeyLength = 16;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_AES128_CBC);
					FAlgorithm = 28677;
					break;
				case 28678:
					FKeyLength = 24;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_AES192_CBC);
					FAlgorithm = 28678;
					break;
				case 28679:
					FKeyLength = 32;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_AES256_CBC);
					FAlgorithm = 28679;
					break;
				default:
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(StreamAlg) }));
				}
				FKeyDerivationFunction = 29266;
				FPseudoRandomFunction = 29441;
				FPseudoRandomFunctionSize = 20;
				FHashFunction = 28929;
				FIV = (byte[])system.fpc_setlength_dynarr_generic(FIV, new byte[((FAlgorithm >= 28677) && (FAlgorithm <= 28679)) ? 16 : 8], false, true);
				SBRandom.SBRndGenerate(FIV, 0, FIV.length);
				FVersion = TSBPKCS5Version.sbP5v2;
				TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
				
				try
				{
					Tag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x30));
				}
				finally
				{
					Object[] TagTemp = new Object[] { Tag };
					SBUtils.FreeAndNil(TagTemp);
					Tag = (TElASN1ConstrainedTag)TagTemp[0];
				}
			}
			else
			{
				switch (StreamAlg)
				{
				case 28674:
					FKeyLength = 8;
					FKeyDerivationFunction = 29265;
					FHashFunction = 28929;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_DES_CBC);
					FAlgorithm = 28674;
					FIndex = 2;
					FVersion = TSBPKCS5Version.sbP5v1;
					break;
				case 28676:
					FKeyLength = 16;
					FKeyDerivationFunction = 29265;
					FHashFunction = 28929;
					FSymmetricAlgorithm = TBufferTypeConst.assign(SBConstants.SB_OID_RC2_CBC);
					FAlgorithm = 28676;
					FIndex = 5;
					FVersion = TSBPKCS5Version.sbP5v1;
					break;
				default:
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(StreamAlg) }));
				}
			}
			FEncryptionAlgorithm = TBufferTypeConst.assign(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[FIndex]);
			FIterationCount = 2048;
			FSalt = (byte[])system.fpc_setlength_dynarr_generic(FSalt, new byte[8], false, true);
			SBRandom.SBRndGenerate(FSalt, 0, 8);
			FEncryptionAlgorithmParams = WriteESParams();
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public final void Decrypt(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, int[] OutCount, String Password)
	{
		try
		{
			SBUtils.CheckLicenseKey();
			if (OutCount[0] != 0)
			{
				switch (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex])
				{
				case 29249:
					DecryptPBES1(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password);
					break;
				case 29250:
					DecryptPBES2(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password);
					break;
				default:
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex]) }));
				}
			}
			else
			{
				OutCount[0] = InCount;
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	public final void Encrypt(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, int[] OutCount, String Password)
	{
		try
		{
			SBUtils.CheckLicenseKey();
			if (OutCount[0] != 0)
			{
				switch (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex])
				{
				case 29249:
					EncryptPBES1(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password);
					break;
				case 29250:
					EncryptPBES2(InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password);
					break;
				default:
					throw new EElPKCS5UnsupportedError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.IntToStr(SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex]) }));
				}
			}
			else
			{
				OutCount[0] = InCount + 32;
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	public final byte[] DeriveKey(String Password, int Bits)
	{
		byte[] result;
		byte[][] resultTemp;
		int Size;
		
		result = new byte[0];
		Size = (Bits - 1 >>> 3) + 1;
		if (!(FKeyDerivationFunction == 29266))
		{
			resultTemp = new byte[1][];
			system.fpc_initialize_array_dynarr(resultTemp, 0);
			resultTemp[0] = result;
			DeriveKeyKDF1(SBStrUtils.StrToUTF8(Password), Size, resultTemp);
			result = resultTemp[0];
		}
		else
		{
			resultTemp = new byte[1][];
			system.fpc_initialize_array_dynarr(resultTemp, 0);
			resultTemp[0] = result;
			DeriveKeyKDF2(SBStrUtils.StrToUTF8(Password), Size, resultTemp);
			result = resultTemp[0];
		}
		return result;
	}
	
	public static boolean IsAlgorithmSupported(Class<? extends TElPKCS5PBE> cls, int Alg)
	{
		boolean result;
		int I;
		
		result = false;
		I = -1;
		do 
		{
			I++;
			if (SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[I] == Alg)
			{
				result = true;
				return result;
			}
		}
		while (I < 6);
		return result;
	}
	
	public static boolean IsAlgorithmSupported(Class<? extends TElPKCS5PBE> cls, byte[] OID)
	{
		boolean result;
		int I;
		
		result = false;
		I = -1;
		do 
		{
			I++;
			if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[I])))
			{
				result = true;
				return result;
			}
		}
		while (I < 6);
		return result;
	}
	
	public static int GetAlgorithmByOID(Class<? extends TElPKCS5PBE> cls, byte[] OID)
	{
		int result;
		int I;
		
		result = 32767;
		I = -1;
		do 
		{
			I++;
			if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[I])))
			{
				result = SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[I];
				return result;
			}
		}
		while (I < 6);
		return result;
	}
	
	public final int TElPKCS5PBE$Algorithm$public$getter$47()
	{
		int result;
		
		result = FAlgorithm;
		return result;
	}
	
	public final TSBPKCS5Version TElPKCS5PBE$Version$public$getter$50()
	{
		TSBPKCS5Version result;
		
		result = FVersion;
		return result;
	}
	
	public final byte[] TElPKCS5PBE$EncryptionAlgorithmOID$public$getter$53()
	{
		byte[] result;
		
		result = new byte[0];
		result = FEncryptionAlgorithm;
		return result;
	}
	
	public final byte[] TElPKCS5PBE$EncryptionAlgorithmParams$public$getter$56()
	{
		byte[] result;
		
		result = new byte[0];
		result = FEncryptionAlgorithmParams;
		return result;
	}
	
	public final byte[] TElPKCS5PBE$Salt$public$getter$59()
	{
		byte[] result;
		
		result = new byte[0];
		result = FSalt;
		return result;
	}
	
	public final void TElPKCS5PBE$Salt$public$setter$60(byte[] newValue)
	{
		FSalt = newValue;
	}
	
	public final int TElPKCS5PBE$IterationCount$public$getter$63()
	{
		int result;
		
		result = FIterationCount;
		return result;
	}
	
	public final void TElPKCS5PBE$IterationCount$public$setter$64(int newValue)
	{
		FIterationCount = newValue;
	}
	public TElPKCS5PBE() {super();}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// passes checked exceptions on without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
