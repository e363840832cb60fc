/*
 * Keeps a Diffie-Hellman key as byte arrays: modulus, generator, private exponent, public value
 * and a peer's public value, plus two flags saying whether public and secret parts are present.
 * Generate fills every array except the peer value from new big integers, while SetKeyProp and
 * ImportSecret load values from outside. SetKeyProp recomputes both flags after every write, and
 * Reset returns everything to empty. GetKeyProp, ExportSecret and Equals read the same arrays
 * back, and the static Create resolves a factory method by reflection on the given subclass.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInDHCryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Byte forms of the big integers written by Generate or SetKeyProp. A key built with the
	 * no-argument constructor leaves them null, so every reader guards lengths with a null check.
	 */
	byte[] FP;
	byte[] FG;
	byte[] FX;
	byte[] FY;
	byte[] FPeerY;
	/**
	 * Generate sets both flags together, SetKeyProp derives them from array lengths, and
	 * GetIsPublic and GetIsSecret return them unchanged.
	 */
	boolean FSecretKey;
	boolean FPublicKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	protected boolean GetIsPublic() {
		boolean Result;
		Result = FPublicKey;
		return Result;
	}
	
	@Override
	protected int GetAlgorithm() {
		int Result;
		// Diffie-Hellman algorithm identifier
		Result = 29703;
		return Result;
	}
	
	public TElBuiltInDHCryptoKey(TElCustomCryptoProvider crypto_provider)
	{
		super(crypto_provider);
		// Reset replaces every array with an empty one and clears both flags, so a new key starts
		// blank rather than null.
		Reset();
	}

	/**
	 * Reset is not called here, so the arrays stay null and the flags false until a value is
	 * assigned.
	 */
	public TElBuiltInDHCryptoKey()
	{
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		try
		{
			TLInt P;
			TLInt G;
			TLInt X;
			TLInt Y;
			// The size limit applies only when a provider is attached and its limit is positive.
			// With a limit of 2048, asking for 4096 bits throws before any state is touched.
			if (FCryptoProvider != null)
			{
				if (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
						.TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0)
				{
					if (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
							.TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < Bits)
					{
						throw new EElBuiltInCryptoProviderError("Public key is too long");
					}
				}
			}
			// Old arrays and flags are cleared first, so if generation fails the flags stay false.
			Reset();
			TLInt[] RefP = new TLInt[1];
			SBMath.LCreate(RefP);
			P = RefP[0];
			TLInt[] RefG = new TLInt[1];
			SBMath.LCreate(RefG);
			G = RefG[0];
			TLInt[] RefX = new TLInt[1];
			SBMath.LCreate(RefX);
			X = RefX[0];
			TLInt[] RefY = new TLInt[1];
			SBMath.LCreate(RefY);
			Y = RefY[0];
			try
			{
				// The prime is sized in 32-bit digits, so Bits = 1024 asks for 32 digits. A Bits
				// value that is not a multiple of 32 is rounded down.
				SBMath.LGenPrime(P, Bits / 32, false, new TSBMathProgressFunc(), null, false);
				RefG[0] = G;
				// The generator is always the constant 2, not a random value.
				SBMath.LInit(RefG, "2");
				G = RefG[0];
				SBRandom.SBRndGenerateLInt(X, Bits / 32);
				// Clears the low 8 bits of the lowest digit of the random exponent.
				X.Digits[0] = X.Digits[0] & (~0xFF);
				RefY[0] = Y;
				// Computes the public value Y = G^X mod P into RefY, then reads it back into Y.
				SBMath.LMModPower(G, X, P, RefY, new TSBMathProgressFunc(), null, false);
				Y = RefY[0];
				// Each buffer gets four bytes per digit as an upper bound. LIntToPointer then
				// reports the byte count it actually wrote through RefSize.
				int GSize = G.Length * 4;
				FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[GSize], false, true);
				int XSize = X.Length * 4;
				FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[XSize], false, true);
				int PSize = P.Length * 4;
				FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[PSize], false, true);
				int YSize = Y.Length * 4;
				FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[YSize], false, true);
				byte[][] RefBuf = new byte[][] { FG };
				int[] RefSize = new int[] { GSize };
				SBUtils.LIntToPointer(G, RefBuf, RefSize);
				FG = RefBuf[0];
				GSize = RefSize[0];
				RefBuf = new byte[][] { FX };
				RefSize = new int[] { XSize };
				SBUtils.LIntToPointer(X, RefBuf, RefSize);
				FX = RefBuf[0];
				XSize = RefSize[0];
				RefBuf = new byte[][] { FP };
				RefSize = new int[] { PSize };
				SBUtils.LIntToPointer(P, RefBuf, RefSize);
				FP = RefBuf[0];
				PSize = RefSize[0];
				RefBuf = new byte[][] { FY };
				RefSize = new int[] { YSize };
				SBUtils.LIntToPointer(Y, RefBuf, RefSize);
				FY = RefBuf[0];
				YSize = RefSize[0];
				// trim the buffers to the sizes actually written
				FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[GSize], false, true);
				FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[XSize], false, true);
				FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[PSize], false, true);
				FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[YSize], false, true);
			}
			finally
			{
				// The four temporaries are destroyed whether or not generation succeeded.
				SBMath.LDestroy(new TLInt[] { P });
				SBMath.LDestroy(new TLInt[] { G });
				SBMath.LDestroy(new TLInt[] { X });
				SBMath.LDestroy(new TLInt[] { Y });
			}
			// Both flags are set only after every array has been written.
			FPublicKey = true;
			FSecretKey = true;
		}
		catch (Throwable e)
		{
			// rethrow$ always throws, so this throw statement only satisfies the compiler's flow
			// checks. The original exception propagates with its own type.
			throw rethrow$(e);
		}
	}
	
	@Override
	public void Reset()
	{
		super.Reset();
		FP = new byte[0];
		FG = new byte[0];
		FY = new byte[0];
		FPeerY = new byte[0];
		FX = new byte[0];
		FPublicKey = false;
		FSecretKey = false;
	}
	
	@Override
	public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		/* do nothing, use SetKeyProp */
	}
	
	@Override
	public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		// Copies Size bytes starting at StartIndex. It marks the key secret without looking at the
		// public flag, unlike SetKeyProp.
		FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[Size], false, true);
		SBUtils.Move(Buffer, StartIndex, FX, 0, FX != null ? FX.length : 0);
		FSecretKey = true;
	}
	
	@Override
	public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		/* do nothing, use GetKeyProp */
	}
	
	@Override
	public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		try
		{
			// A Size of zero is a length query: with a 128-byte exponent, Size becomes 128 and
			// nothing is copied. A nonzero Size of 64 throws instead.
			if (Size[0] != 0)
			{
				if ((FX != null ? FX.length : 0) > Size[0])
				{
					throw new EElBuiltInCryptoProviderError("Buffer too small");
				}
				Size[0] = FX != null ? FX.length : 0;
				SBUtils.Move(FX, 0, Buffer[0], StartIndex, Size[0]);
			}
			else
			{
				Size[0] = FX != null ? FX.length : 0;
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}
	
	@Override
	public TElCustomCryptoKey Clone(TElCPParameters Params)
	{
		TElCustomCryptoKey Result;
		TElBuiltInDHCryptoKey Res;
		// The arrays are shared by reference, not copied, so writing into one key's array bytes is
		// seen by the clone.
		Res = new TElBuiltInDHCryptoKey(FCryptoProvider);
		Res.FP = FP;
		Res.FG = FG;
		Res.FX = FX;
		Res.FY = FY;
		Res.FPeerY = FPeerY;
		Res.FPublicKey = FPublicKey;
		Res.FSecretKey = FSecretKey;
		Result = Res;
		return Result;
	}
	
	@Override
	public TElCustomCryptoKey ClonePublic(TElCPParameters Params)
	{
		TElCustomCryptoKey Result;
		TElBuiltInDHCryptoKey Res;
		Res = (TElBuiltInDHCryptoKey)Clone(Params);
		// Assigning a new empty array to the clone does not affect the source key's exponent.
		Res.FX = SBUtils.EmptyArray();
		Res.FSecretKey = false;
		Result = Res;
		return Result;
	}
	
	@Override
	public void ClearPublic()
	{
		// Reset also clears the exponent and the secret flag, so clearing the public part empties
		// the whole key.
		Reset();
	}
	
	@Override
	public void ClearSecret()
	{
		FX = SBUtils.EmptyArray();
		FSecretKey = false;
	}
	
	@Override
	public byte[] GetKeyProp(byte[] PropID, byte[] Default)
	{
		byte[] Result;
		Result = new byte[0];
		// Returns the stored array itself, not a copy. Any unrecognised PropID yields Default.
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P)))
		{
			Result = FP;
		}
		else
		{
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G)))
			{
				Result = FG;
			}
			else
			{
				if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_X)))
				{
					Result = FX;
				}
				else
				{
					if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y)))
					{
						Result = FY;
					}
					else
					{
						if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y)))
						{
							Result = FPeerY;
						}
						else
						{
							Result = Default;
						}
					}
				}
			}
		}
		return Result;
	}
	
	@Override
	public void SetKeyProp(byte[] PropID, byte[] Value)
	{
		if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P)))
		{
			FP = Value;
		}
		else
		{
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G)))
			{
				FG = Value;
			}
			else
			{
				if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_X)))
				{
					FX = Value;
				}
				else
				{
					if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y)))
					{
						FY = Value;
					}
					else
					{
						if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y)))
						{
							FPeerY = Value;
						}
					}
				}
			}
		}
		// Flags are recomputed even when PropID matched nothing. Example: P and G set, Y empty,
		// PeerY set gives public true, and then secret true even with an empty exponent.
		if (((FP != null ? FP.length : 0) > 0) && ((FG != null ? FG.length : 0) > 0))
		{
			if ((FY != null ? FY.length : 0) > 0)
			{
				FPublicKey = true;
			}
			else
			{
				if ((FPeerY != null ? FPeerY.length : 0) > 0)
				{
					FPublicKey = true;
				}
				else
				{
					FPublicKey = false;
				}
			}
		}
		else
		{
			FPublicKey = false;
		}
		if (FPublicKey)
		{
			if ((FX != null ? FX.length : 0) > 0)
			{
				FSecretKey = true;
			}
			else
			{
				if ((FPeerY != null ? FPeerY.length : 0) > 0)
				{
					FSecretKey = true;
				}
				else
				{
					FSecretKey = false;
				}
			}
		}
		else
		{
			FSecretKey = false;
		}
	}
	
	@Override
	public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		boolean Result;
		byte[] B1;
		B1 = new byte[0];
		try
		{
			// Only algorithm, P, G and Y are compared. The exponent and peer value are never
			// checked, and PublicOnly is not consulted.
			Result = Source.GetAlgorithm() == GetAlgorithm();
			if (Result)
			{
				B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);
				Result = ((B1 != null ? B1.length : 0) == (FP != null ? FP.length : 0))
						&& (SBUtils.CompareMem(FP, 0, B1, 0, FP != null ? FP.length : 0));
			}
			if (Result)
			{
				B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);
				Result = ((B1 != null ? B1.length : 0) == (FG != null ? FG.length : 0))
						&& (SBUtils.CompareMem(FG, 0, B1, 0, FG != null ? FG.length : 0));
			}
			if (Result)
			{
				B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
				Result = ((B1 != null ? B1.length : 0) == (FY != null ? FY.length : 0))
						&& (SBUtils.CompareMem(FY, 0, B1, 0, FY != null ? FY.length : 0));
			}
		}
		finally
		{
			// Drops the reference to the last property read from Source.
			B1 = new byte[0];
		}
		return Result;
	}
	
	@Override
	protected TElCustomCryptoKeyStorage GetKeyStorage()
	{
		TElCustomCryptoKeyStorage Result;
		Result = null;
		return Result;
	}
	
	@Override
	protected boolean GetIsSecret()
	{
		boolean Result;
		Result = FSecretKey;
		return Result;
	}
	
	@Override
	protected boolean GetIsExportable()
	{
		boolean Result;
		Result = true;
		return Result;
	}
	
	@Override
	protected boolean GetIsPersistent()
	{
		boolean Result;
		Result = false;
		return Result;
	}
	
	@Override
	protected boolean GetIsValid()
	{
		boolean Result;
		Result = true;
		return Result;
	}
	
	@Override
	protected int GetBits()
	{
		int Result;
		// Bits are the modulus byte length times eight, so a 128-byte P reports 1024.
		Result = (FP != null ? FP.length : 0) << 3;
		return Result;
	}

	public static TElBuiltInDHCryptoKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHCryptoKey> c,
			TElCustomCryptoProvider CryptoProvider)
	{
		TElBuiltInDHCryptoKey Result;
		Result = new TElBuiltInDHCryptoKey(CryptoProvider);
		return Result;
	}

	// dispatches to the Create__fpcvirtualclassmethod__ of the given class
	public static TElBuiltInDHCryptoKey Create(Class<? extends TElBuiltInDHCryptoKey> c,
			TElCustomCryptoProvider CryptoProvider)
	{
		TElBuiltInDHCryptoKey Result;
		CreateProcVar pv = new CreateProcVar();
		Class[] ArgTypes = new Class[2];
		ArgTypes[0] = Class.class;
		ArgTypes[1] = TElCustomCryptoProvider.class;
		// Builds a proc-var bound to Create__fpcvirtualclassmethod__ on class c, copies it into
		// pv, and invokes it with the provider.
		new CreateProcVar(c, "Create__fpcvirtualclassmethod__", ArgTypes).fpcDeepCopy(pv);
		Result = pv.invoke(CryptoProvider);
		return Result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Casting to the inferred unchecked type lets any Throwable, checked or not, leave methods
	 * that do not declare it.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateProcVar()
		{
		}

		/**
		 * Wraps the single provider argument and casts the reflective result back to this key
		 * type.
		 */
		public final TElBuiltInDHCryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
		{
			Object[] Args = new Object[1];
			Args[0] = CryptoProvider;
			TElBuiltInDHCryptoKey Result;
			Result = (TElBuiltInDHCryptoKey) invokeObjectFunc(Args);
			return Result;
		}
	}

}
