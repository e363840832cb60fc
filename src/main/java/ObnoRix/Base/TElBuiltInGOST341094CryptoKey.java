/*
 * Holds a built-in key made of three domain arrays (FP, FQ, FA), a public value FY and a secret
 * value FX. The domain arrays are loaded from one of several built-in parameter sets chosen by
 * OID. The constructor calls Reset, which clears everything and loads the CryptoPro A set through
 * LoadParamset, so a new key already has domain values but neither flag set. Values come in
 * through Generate, ImportPublic/ImportSecret or SetKeyProp, each of which sets FPublicKey and
 * FSecretKey either directly or through readjustKeyFlags. They go out through
 * ExportPublic/ExportSecret, GetKeyProp and Clone, and Equals reads the other key only through its
 * GetKeyProp.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Key state lives in plain array fields that the methods below read and replace; GetKeyStorage
 * returns null and GetIsPersistent returns false, so the key is held only in this object.
 */
public class TElBuiltInGOST341094CryptoKey extends TElBuiltInCryptoKey
{
	
	/**
	 * Filled from the chosen parameter set's P string by LoadParamset; GetBits reports its byte
	 * length times 8, and Generate throws while it is empty.
	 */
	byte[] FP;
	/**
	 * LoadParamset always gives this 32 bytes, unlike FP and FA, whose size comes from the
	 * parameter set's bit count.
	 */
	byte[] FQ;
	/**
	 * Filled from the parameter set's A string, with the same allocated length as FP.
	 */
	byte[] FA;
	/**
	 * Written by Generate or ImportPublic; together with non-empty FP, FQ and FA it makes
	 * readjustKeyFlags set FPublicKey.
	 */
	byte[] FY;
	/**
	 * Written by Generate or ImportSecret and replaced by an empty array in ClearSecret; with
	 * non-empty FP, FQ and FA it makes readjustKeyFlags set FSecretKey.
	 */
	byte[] FX;
	/**
	 * Only stored and returned through the property methods; no computation here reads FC or FD,
	 * and Clone does not carry them over.
	 */
	byte[] FC;
	byte[] FD;
	/**
	 * Kept as an int; SetKeyProp reads it from a buffer at offset 0 and GetKeyProp converts it
	 * back into a buffer.
	 */
	int Fx0;
	/**
	 * OID of the built-in parameter set; setting it through SetKeyProp reloads FP, FQ and FA.
	 */
	byte[] FParamSet;
	/**
	 * This and the encryption OID below are only stored, returned and compared by Equals; nothing
	 * here derives values from them.
	 */
	byte[] FDigestParamSet;
	byte[] FEncryptionParamSet;
	/**
	 * Set by Generate, the import methods and readjustKeyFlags, and read by GetIsPublic and
	 * GetIsSecret.
	 */
	boolean FPublicKey;
	boolean FSecretKey;
	
	/**
	 * Passes each array to TrimParam, including FX only when a secret value is present; Generate
	 * calls it after setting both flags, so the new FX is included.
	 */
	final void TrimParams()
	{
		try
		{
			SBCryptoProvBuiltInPKI.TrimParam(FP);
			SBCryptoProvBuiltInPKI.TrimParam(FQ);
			SBCryptoProvBuiltInPKI.TrimParam(FA);
			SBCryptoProvBuiltInPKI.TrimParam(FY);
			if (FSecretKey)
				SBCryptoProvBuiltInPKI.TrimParam(FX);

		}
		finally
		{
		}
	}

	
	protected boolean GetIsPublic()
	{
		return FPublicKey;
	}

	
	protected boolean GetIsSecret()
	{
		return FSecretKey;
	}

	
	protected boolean GetIsExportable()
	{
		return true;
	}

	
	protected boolean GetIsPersistent()
	{
		return false;
	}

	
	protected boolean GetIsValid()
	{
		return true;
	}

	
	protected int GetBits()
	{
		// Example: a 128-byte FP gives 128 << 3 = 1024; a null or empty FP gives 0.
		return (((FP != null ? FP.length : 0)) << 3);
	}

	
	protected int GetAlgorithm()
	{
		// Equals compares this number with the other key's, so a key of a class reporting another
		// number never compares equal.
		return 29700;
	}

	
	protected TElCustomCryptoKeyStorage GetKeyStorage()
	{
		return null;
	}

	
	/**
	 * Chooses one of eight built-in sets by comparing Paramset with the known OIDs and fills FP,
	 * FA and FQ from that set's strings; any other OID throws EElCryptoKeyError. Every branch
	 * repeats the same steps and differs only in the constants it reads.
	 */
	protected final void LoadParamset(byte[] Paramset)
	{
		try
		{
			int len = 0;
			if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_TEST)))
			{
				// The set's bit count is shifted right by 3 to get bytes: for example 1024 >>> 3 =
				// 128, so FP and FA get 128 bytes each while FQ is fixed at 32.
				len = SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_P;
					byte[] pBuf = FP;
					// len goes in as the buffer capacity through a one-element array and is read
					// back after the call, so whatever StringToBinary writes back becomes the
					// capacity passed for A next.
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					// len is set back to 32 because the A call may have changed it, and FQ was
					// allocated with exactly 32 bytes.
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_B)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_C)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_D)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHA)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHB)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else if (SBUtils.CompareContent(Paramset, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHC)))
			{
				len = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_T >>> 3;
				FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len], false, true);
				FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
				FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len], false, true);
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_P;
					byte[] pBuf = FP;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_A;
					byte[] pBuf = FA;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
				{
					len = 32;
					String pString = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_Q;
					byte[] pBuf = FQ;
					int[] pLenRef = new int[1]; pLenRef[0] = len;
					SBUtils.StringToBinary(pString, pBuf, pLenRef);
					len = pLenRef[0];
				}
			}
			else
			{
				// Reached for any OID not matched above; FP, FQ and FA keep their previous
				// contents.
				throw new EElCryptoKeyError("Invalid property value");
			}
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions from the calls above leave this method unchanged, without being
			// declared.
			throw rethrowUnchecked(undeclared);
		}
	}

	
	public TElBuiltInGOST341094CryptoKey(TElCustomCryptoProvider CryptoProvider)
	{
		super(CryptoProvider);
		Reset();
	}

	
	public void Destroy()
	{
		super.Destroy();
	}

	
	/**
	 * Applies any Params through SetKeyProp, turns FP, FQ and FA into big integers, and has
	 * TElGOSTSigner.Generate_Keys produce the X and Y pair, which is stored back as byte arrays
	 * with both flags set. Bits is only checked against the provider's size limit; the size of the
	 * result follows from the loaded domain values.
	 */
	public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc func, 
		TObject ProgressData)
	{
		try
		{
			TLInt LP = null;
			TLInt LQ = null;
			TLInt LA = null;
			TLInt LX = null;
			TLInt LY = null;
			TSBProgressFunc ProgressFunc = new TSBProgressFunc();
			func.fpcDeepCopy(ProgressFunc);
			// A limit of 0 or less means no limit; with a limit of 1024, Bits = 2048 throws while
			// Bits = 1024 passes.
			if ((FCryptoProvider != null) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < Bits))
				throw new EElBuiltInCryptoProviderError("Public key is too long");

			if (Params != null)
			{
				// Applied before the domain arrays are read, so a paramset entry in Params reloads
				// FP, FQ and FA for this generation.
				for (int i = 0, stop = (Params.GetCount() - 1); i <= stop; i++)
					SetKeyProp(Params.GetOIDs(i), Params.GetValues(i));
			}
			// LCreate hands back each big integer through a one-element array; all five are
			// released in the finally block whether generation succeeds or throws.
			TLInt[] tlis = new TLInt[1];
			SBMath.LCreate(tlis);
			LP = tlis[0];
			TLInt[] tlis1 = new TLInt[1];
			SBMath.LCreate(tlis1);
			LQ = tlis1[0];
			TLInt[] tlis2 = new TLInt[1];
			SBMath.LCreate(tlis2);
			LA = tlis2[0];
			TLInt[] tlis3 = new TLInt[1];
			SBMath.LCreate(tlis3);
			LY = tlis3[0];
			TLInt[] tlis4 = new TLInt[1];
			SBMath.LCreate(tlis4);
			LX = tlis4[0];
			try
			{
				// Reset alone never leaves these empty, but SetKeyProp can store empty or null
				// values, so this check runs before any conversion.
				if (((((FP != null ? FP.length : 0)) == 0) || (((FQ != null ? FQ.length : 0)) == 0)) || (((FA != null ? FA.length : 0)) == 0))
					throw new EElBuiltInCryptoProviderError("Key generation failed");

				// Each array is converted using its own full length, with the result returned
				// through a one-element array.
				TLInt[] pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LP;
				SBUtils.PointerToLInt(pTmpLInt, FP, ((FP != null ? FP.length : 0)));
				LP = pTmpLInt[0];
				pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LQ;
				SBUtils.PointerToLInt(pTmpLInt, FQ, ((FQ != null ? FQ.length : 0)));
				LQ = pTmpLInt[0];
				pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LA;
				SBUtils.PointerToLInt(pTmpLInt, FA, ((FA != null ? FA.length : 0)));
				LA = pTmpLInt[0];
				TLInt[] pXRef = new TLInt[1];
				pXRef[0] = LX;
				TLInt[] pYRef = new TLInt[1];
				pYRef[0] = LY;
				TElGOSTSigner.Generate_Keys(TElGOSTSigner.class, LP, LQ, LA, pXRef, pYRef);
				LX = pXRef[0];
				LY = pYRef[0];
				byte[][] fxRef = new byte[1][];
				fxRef[0] = FX;
				SBCryptoProvBuiltInPKI.LIntToByteArray(LX, fxRef);
				FX = fxRef[0];
				byte[][] fyRef = new byte[1][];
				fyRef[0] = FY;
				SBCryptoProvBuiltInPKI.LIntToByteArray(LY, fyRef);
				FY = fyRef[0];
				// Both flags are set before TrimParams runs, so TrimParams also trims the new FX.
				FSecretKey = true;
				FPublicKey = true;
				TrimParams();
			}
			finally
			{
				// Each LDestroy result is written back into its local, mirroring the by-reference
				// style used for LCreate.
				TLInt[] pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LP;
				SBMath.LDestroy(pTmpLInt);
				LP = pTmpLInt[0];
				pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LQ;
				SBMath.LDestroy(pTmpLInt);
				LQ = pTmpLInt[0];
				pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LA;
				SBMath.LDestroy(pTmpLInt);
				LA = pTmpLInt[0];
				pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LY;
				SBMath.LDestroy(pTmpLInt);
				LY = pTmpLInt[0];
				pTmpLInt = new TLInt[1];
				pTmpLInt[0] = LX;
				SBMath.LDestroy(pTmpLInt);
				LX = pTmpLInt[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	
	/**
	 * Restores the state of a fresh key: empty key values, an Fx0 of 0, the CryptoPro A set loaded
	 * into FP, FQ and FA, and the default digest and encryption OIDs. Both flags end false even
	 * though domain values are present.
	 */
	public void Reset()
	{
		super.Reset();
		FP = new byte[0];
		FQ = new byte[0];
		FA = new byte[0];
		FY = new byte[0];
		FX = new byte[0];
		FC = new byte[0];
		FD = new byte[0];
		Fx0 = 0;
		FParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
		// LoadParamset reads its argument; this OID matches one of its branches, so it does not
		// throw here.
		LoadParamset(FParamSet);
		FDigestParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
		FEncryptionParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
		FPublicKey = false;
		FSecretKey = false;
	}

	
	/**
	 * Copies Size bytes starting at StartIndex into a new FY and passes them through
	 * ChangeByteOrder; ExportPublic applies the same call on output. With Size 0, FY becomes empty
	 * and FPublicKey keeps its previous value. Params is not read.
	 */
	public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		FY = (byte[])system.fpc_setlength_dynarr_generic(FY, new byte[Size], false, true);
		if (Size > 0)
		{
			SBUtils.Move(Buffer, StartIndex, FY, 0, Size);
			FY = SBUtils.ChangeByteOrder(FY);
			FPublicKey = true;
		}
	}

	
	/**
	 * Same steps as ImportPublic, applied to FX and FSecretKey; the domain arrays are left
	 * untouched.
	 */
	public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		FX = (byte[])system.fpc_setlength_dynarr_generic(FX, new byte[Size], false, true);
		if (Size > 0)
		{
			SBUtils.Move(Buffer, StartIndex, FX, 0, Size);
			FX = SBUtils.ChangeByteOrder(FX);
			FSecretKey = true;
		}
	}

	
	/**
	 * Size is in-out: on entry, the space available in Buffer[0] from StartIndex; on return, the
	 * length of FY. Example: with a 128-byte FY and Size[0] = 64, Size[0] becomes 128 and nothing
	 * is written; calling again with 128 copies all 128 bytes.
	 */
	public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		byte[] TmpY = new byte[0];
		try
		{
			TmpY = new byte[0];
			if (((FY != null ? FY.length : 0)) > (Size[0]))
			{
				// Buffer too small: only report the required size
				Size[0] = (FY != null ? FY.length : 0);
				return;
			}
			Size[0] = (FY != null ? FY.length : 0);
			TmpY = SBUtils.ChangeByteOrder(FY);
			// An empty FY sets Size to 0 and writes nothing.
			if (((FY != null ? FY.length : 0)) > (0))
				SBUtils.Move(TmpY, 0, Buffer[0], StartIndex, Size[0]);

		}
		finally
		{
			TmpY = new byte[0];
		}
	}

	
	/**
	 * Same size protocol as ExportPublic, applied to FX; it does not check FSecretKey, so a key
	 * without a secret value reports size 0.
	 */
	public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		byte[] TmpX = new byte[0];
		try
		{
			TmpX = new byte[0];
			if (((FX != null ? FX.length : 0)) > (Size[0]))
			{
				// Buffer too small: only report the required size
				Size[0] = (FX != null ? FX.length : 0);
				return;
			}
			Size[0] = (FX != null ? FX.length : 0);
			TmpX = SBUtils.ChangeByteOrder(FX);
			if (((FX != null ? FX.length : 0)) > (0))
				SBUtils.Move(TmpX, 0, Buffer[0], StartIndex, Size[0]);

		}
		finally
		{
			TmpX = new byte[0];
		}
	}

	
	/**
	 * The new key's constructor runs Reset first; the key and domain array references are then
	 * assigned directly, so the clone shares those arrays with this key, while the three OIDs go
	 * through CloneBuffer. FC, FD and Fx0 are not copied and keep Reset's empty and zero values.
	 */
	public TElCustomCryptoKey Clone(TElCPParameters Params)
	{
		TElBuiltInGOST341094CryptoKey Res;
		Res = new TElBuiltInGOST341094CryptoKey(FCryptoProvider);
		Res.FP = FP;
		Res.FQ = FQ;
		Res.FA = FA;
		Res.FY = FY;
		Res.FX = FX;
		Res.FSecretKey = FSecretKey;
		Res.FPublicKey = FPublicKey;
		Res.FParamSet = SBUtils.CloneBuffer(FParamSet);
		Res.FDigestParamSet = SBUtils.CloneBuffer(FDigestParamSet);
		Res.FEncryptionParamSet = SBUtils.CloneBuffer(FEncryptionParamSet);
		return Res;
	}

	
	public TElCustomCryptoKey ClonePublic(TElCPParameters Params)
	{
		TElCustomCryptoKey result;
		TElBuiltInGOST341094CryptoKey Res;
		// ClearSecret on the clone replaces its FX reference with an empty array rather than
		// altering the shared array, so this key's FX stays intact.
		result = Clone(Params);
		Res = (TElBuiltInGOST341094CryptoKey)result;
		Res.ClearSecret();
		return result;
	}

	
	/**
	 * Delegates to Reset, so the secret value, both flags and any custom domain values are cleared
	 * too, and FP, FQ and FA return to the default set.
	 */
	public void ClearPublic()
	{
		Reset();
	}

	
	/**
	 * FY and FPublicKey are left as they are.
	 */
	public void ClearSecret()
	{
		FX = SBUtils.EmptyArray();
		FSecretKey = false;
	}

	
	/**
	 * Returns the field itself for P, Q, A, X, Y, C and D, so a caller holds this key's array; the
	 * OIDs go through CloneBuffer and x0 is converted from the int. An unknown PropID returns
	 * Default, which Equals passes as null.
	 */
	public byte[] GetKeyProp(byte[] PropID, byte[] Default)
	{
		byte[] result = new byte[0];
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P)))
			result = FP;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q)))
			result = FQ;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A)))
			result = FA;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X)))
			result = FX;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y)))
			result = FY;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C)))
			result = FC;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D)))
			result = FD;
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0)))
			result = SBCryptoProvUtils.GetBufferFromInteger(Fx0);
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET)))
			result = SBUtils.CloneBuffer(FParamSet);
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET)))
			result = SBUtils.CloneBuffer(FDigestParamSet);
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET)))
			result = SBUtils.CloneBuffer(FEncryptionParamSet);
		else
			result = Default;
		return result;
	}

	/**
	 * Carries the key to readjustKeyFlags, which is static and reaches the fields only through
	 * self.
	 */
	public static final class SetKeyPropNestedVars {
		public TElBuiltInGOST341094CryptoKey self;
	}

	/**
	 * Recomputes both flags from the current arrays: the public flag needs FP, FQ, FA and FY all
	 * non-empty, and the secret flag needs FP, FQ, FA and FX. Example: after Generate, setting P
	 * to an empty array clears both flags, and setting it back restores them.
	 */
	public static final void readjustKeyFlags(SetKeyPropNestedVars _fp_) {
		TElBuiltInGOST341094CryptoKey key = _fp_.self;
		if ((((_fp_.self.FP != null ? _fp_.self.FP.length : 0)) > 0) && 
			(((_fp_.self.FQ != null ? _fp_.self.FQ.length : 0)) > 0) && 
			(((_fp_.self.FA != null ? _fp_.self.FA.length : 0)) > 0) && 
			(((_fp_.self.FY != null ? _fp_.self.FY.length : 0)) > 0))
			key.FPublicKey = true;
		else
			key.FPublicKey = false;

		key = _fp_.self;
		if ((((_fp_.self.FP != null ? _fp_.self.FP.length : 0)) > 0) && 
			(((_fp_.self.FQ != null ? _fp_.self.FQ.length : 0)) > 0) && 
			(((_fp_.self.FA != null ? _fp_.self.FA.length : 0)) > 0) && 
			(((_fp_.self.FX != null ? _fp_.self.FX.length : 0)) > 0))
			key.FSecretKey = true;
		else
			key.FSecretKey = false;

	}

	
	/**
	 * Matches PropID against the known property IDs and ignores an ID that matches none. Key and
	 * domain values are stored as given and followed by readjustKeyFlags; the digest and
	 * encryption OIDs are stored through CloneBuffer without touching the flags.
	 */
	public void SetKeyProp(byte[] PropID, byte[] Value)
	{
		SetKeyPropNestedVars _fp_ = new SetKeyPropNestedVars();
		_fp_.self = this;
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P)))
		{
			// Setting FP alone can make the key public or secret when the other arrays it needs
			// are already non-empty.
			_fp_.self.FP = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q)))
		{
			_fp_.self.FQ = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A)))
		{
			_fp_.self.FA = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X)))
		{
			_fp_.self.FX = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y)))
		{
			_fp_.self.FY = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C)))
		{
			_fp_.self.FC = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D)))
		{
			_fp_.self.FD = Value;
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0)))
		{
			// Reads an integer from Value starting at offset 0.
			_fp_.self.Fx0 = SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0);
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET)))
		{
			// FParamSet is updated before LoadParamset runs, so for an unknown OID the exception
			// leaves the new OID stored while FP, FQ and FA keep their old contents.
			_fp_.self.FParamSet = SBUtils.CloneBuffer(Value);
			// Overwrites any P, Q or A stored earlier, so the order of entries in the Params
			// passed to Generate decides which values win.
			_fp_.self.LoadParamset(Value);
			readjustKeyFlags(_fp_);
		}
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET)))
			_fp_.self.FDigestParamSet = SBUtils.CloneBuffer(Value);
		else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET)))
			_fp_.self.FEncryptionParamSet = SBUtils.CloneBuffer(Value);
	}

	
	/**
	 * A different algorithm gives false at once. Otherwise P, Q, A and Y, and X unless PublicOnly
	 * is set, must match in length and bytes, and then the three paramset OIDs must match. After the first mismatch the
	 * remaining byte comparisons are skipped. A null from Source counts as length 0 in the length
	 * checks.
	 */
	public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		boolean result = false;
		boolean Random = false;
		byte[] other = new byte[0];
		try
		{
			result = false;
			// Both sides go through the virtual algorithm getter, so a Source of a class with a
			// different number returns false before any property is read.
			if ((Source.SBCryptoProv$$65GetAlgorithm$public() != SBCryptoProv$$65GetAlgorithm$public()))
				return result;

			// result starts true, and each check below can only turn it false.
			result = true;
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), null);
			if (result)
			{
				if (((FP != null ? FP.length : 0)) == ((other != null ? other.length : 0)))
				{
					// The byte count passed is the shared length, so both arrays hold that many
					// bytes.
					Random = SBUtils.CompareMem(FP, 0, other, 0, (FP != null ? FP.length : 0));
					result = (Random);
				}
				else
					result = false;
			}
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), null);
			if (result)
			{
				if (((FQ != null ? FQ.length : 0)) == ((other != null ? other.length : 0)))
				{
					Random = SBUtils.CompareMem(FQ, 0, other, 0, (FQ != null ? FQ.length : 0));
					result = (Random);
				}
				else
					result = false;
			}
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), null);
			if (result)
			{
				if (((FA != null ? FA.length : 0)) == ((other != null ? other.length : 0)))
				{
					Random = SBUtils.CompareMem(FA, 0, other, 0, (FA != null ? FA.length : 0));
					result = (Random);
				}
				else
					result = false;
			}
			// X is fetched even when PublicOnly is set; only its comparison is skipped.
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), null);
			if (result && !PublicOnly)
			{
				if (((FX != null ? FX.length : 0)) == ((other != null ? other.length : 0)))
				{
					Random = SBUtils.CompareMem(FX, 0, other, 0, (FX != null ? FX.length : 0));
					result = (Random);
				}
				else
					result = false;
			}
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), null);
			if (result)
			{
				if (((FY != null ? FY.length : 0)) == ((other != null ? other.length : 0)))
				{
					Random = SBUtils.CompareMem(FY, 0, other, 0, (FY != null ? FY.length : 0));
					result = (Random);
				}
				else
					result = false;
			}
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
			// The OIDs are compared with CompareContent only after every array check, and a null
			// from Source is passed to it unchanged.
			result = (result && SBUtils.CompareContent(other, FParamSet));
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
			result = (result && SBUtils.CompareContent(other, FDigestParamSet));
			other = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
			result = (result && SBUtils.CompareContent(other, FEncryptionParamSet));
		}
		finally
		{
			other = new byte[0];
		}
		return result;
	}

	// Empty constructor for initialization internal instances
	public TElBuiltInGOST341094CryptoKey()
	{
		// Reset is not called, so the array fields stay null until assigned; the length checks
		// elsewhere count a null array as length 0.
		super();
	}
	
	/**
	 * Target of the by-name lookup in Create; it builds the key through the regular constructor,
	 * so the result has been Reset.
	 */
	public static TElBuiltInGOST341094CryptoKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST341094CryptoKey> cls, TElCustomCryptoProvider CryptoProvider)
	{
		TElBuiltInGOST341094CryptoKey result = new TElBuiltInGOST341094CryptoKey(CryptoProvider);
		
		return result;
	}
	
	/**
	 * Looks up Create__fpcvirtualclassmethod__ on cls by name, with parameter types Class and
	 * TElCustomCryptoProvider, copies the resulting method reference into procVar and invokes it
	 * with CryptoProvider.
	 */
	public static TElBuiltInGOST341094CryptoKey Create(Class<? extends TElBuiltInGOST341094CryptoKey> cls, TElCustomCryptoProvider CryptoProvider)
	{
		VirtualClassMethodPv procVar = new VirtualClassMethodPv();
		{
			Class[] argTypes = new Class[2];
			{
				argTypes[0] = Class.class;
				argTypes[1] = TElCustomCryptoProvider.class;
			}
			// Resolved by name so that descendants' overrides are called
			((VirtualClassMethodPv)new VirtualClassMethodPv(cls, "Create__fpcvirtualclassmethod__", argTypes)).fpcDeepCopy(procVar);
		}
		// invoke passes only the provider in its argument array.
		TElBuiltInGOST341094CryptoKey result = procVar.invoke(CryptoProvider);
		return result;
	}
	
	/**
	 * The cast to T is unchecked and erased at run time, so the same Throwable, checked or not, is
	 * thrown without being declared; the RuntimeException return type only lets callers write
	 * throw in front of the call, which never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/**
	 * Wraps a method reference built by FpcBaseProcVarType and adds a typed invoke for the
	 * one-provider factory signature.
	 */
	private static final class VirtualClassMethodPv extends FpcBaseProcVarType
	{
		public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public VirtualClassMethodPv(TMethod meth)
		{
			super(meth);
		}
		public VirtualClassMethodPv()
		{
			super();
		}
		
		/**
		 * Packs the provider into a one-element argument array and casts the returned object to
		 * this key class.
		 */
		public final TElBuiltInGOST341094CryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
		{
			TElBuiltInGOST341094CryptoKey result;
			Object[] args = new Object[1];
			args[0] = CryptoProvider;
			result = (TElBuiltInGOST341094CryptoKey)invokeObjectFunc(args);
			return result;
		}
	}
	
	
	/**
	 * Runs the helper once when the class loads; its body is empty, so loading has no further
	 * effect.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
}
