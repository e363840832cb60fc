/*
 * Runs public-key work (prime, RSA, DSA and Elgamal key generation, Elgamal encryption and
 * signing, DSA signing) on computation tokens and finishes it on the caller's thread. Each Begin
 * method builds a TElPublicKeyComputationToken tagged with its operation and with this calculator,
 * runs the token's matching setup, resumes it and returns the token at once. The matching End
 * method checks the token's type ordinal and polls every 50 ms until the token's FThread is null.
 * It then rejects tokens whose FThreadFinished is false, and copies or combines the token's values
 * into the caller's arguments. A critical section guards the shared FThreads list, which Release
 * trims one token at a time and KillThreads and Destroy empty.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyAsyncCalculator extends TObject  {
	/**
	* <summary>
	* This component allows to perform computations related to public-key cryptography in
	* separate threads that helps when creating multithreaded applications.
	* </summary>
	*/
	ArrayList FThreads = new ArrayList();
	/**
	 * Lock for FThreads; Destroy frees it only after KillThreads has used it for the last time.
	 */
	TElCriticalSection FCS = new TElCriticalSection();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Frees every listed token and empties the list while holding the lock, so no add or remove
	 * can interleave with the loop; unlike Release, nothing here polls a token's FThread.
	 */
	final void KillThreads()
	{
		FCS.Acquire();
		try
		{
			// the upper bound is taken once, before the tokens are freed
			for (int I = 0, LastIndex = FThreads.GetCount() - 1; I <= LastIndex; I++)
			{
				TElPublicKeyComputationToken tmpToken = (TElPublicKeyComputationToken)(FThreads.GetElementByIndex(I));
				tmpToken.Free();
			}
			FThreads.clear();
		}
		finally
		{
			FCS.Release();
		}
	}
	
	final void AddTokenToList(TElPublicKeyComputationToken Token)
	{
		FCS.Acquire();
		try
		{
			FThreads.Add(Token);
		}
		finally
		{
			FCS.Release();
		}
	}
	
	final void RemoveTokenFromList(TElPublicKeyComputationToken Token)
	{
		FCS.Acquire();
		try
		{
			FThreads.remove(Token);
		}
		finally
		{
			FCS.Release();
		}
	}
	
	/**
	 * Stops a token that is still running and drops it from the list without freeing it. Terminate
	 * only asks the thread to stop; the loop then waits in 50 ms steps until FThread is null, so
	 * the call blocks as long as that takes. A finished token skips the wait and is only removed.
	 */
	final void Release(TElPublicKeyComputationToken Token)
	{
		try
		{
			if (!Token.SBPKIAsync$$39GetFinished$public())
			{
				Token.FThread.Terminate();
				while (Token.FThread != null)
				{
					SBThreading.Sleep(50);
				}
			}
			RemoveTokenFromList(Token);
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	int FPriority;
	
	
	@Override
	public void Destroy()
	{
		// KillThreads needs both FThreads and FCS, so it must run before either is freed.
		KillThreads();
		
		{
			// FreeAndNil gets the field in a one-element array so it can hand back a new
			// reference, which is then stored in the field.
			Object[] copyOfFThreads = new Object[]{FThreads};
			SBUtils.FreeAndNil(copyOfFThreads);
			FThreads = (ArrayList)(copyOfFThreads[0]);
		}
		{
			Object[] copyOfFCS = new Object[]{FCS};
			SBUtils.FreeAndNil(copyOfFCS);
			FCS = (TElCriticalSection)(copyOfFCS[0]);
		}
		super.Destroy();
	}
	
	public TElPublicKeyAsyncCalculator()
	{
		super();
		// Threads start at priority 5 unless the setter changes it.
		FPriority = 5;
	}
	
	/**
	 * Setup with P, G and Y runs before Resume, and the resumed token is returned at once; pass it
	 * to EndElgamalEncryption for the result.
	 */
	public final TElPublicKeyComputationToken BeginElgamalEncryption(TLInt P, TLInt G, TLInt Y)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalEncrypt, this);
		result.BeginElgamalEncryption(P, G, Y);
		result.Resume();
		return result;
	}
	
	/**
	 * Waits for the token, then sets A from FElgA and B to (FElgT1·Src) mod FElgP. Example: FElgT1
	 * = 3, Src = 5, FElgP = 7 gives Tmp = 15 and B = 1.
	 */
	public final void EndElgamalEncryption(TElPublicKeyComputationToken Token, TLInt Src, TLInt A, TLInt B)
	{
		try
		{
			TLInt Tmp;
			Tmp = null;
			
			
			// Only ordinal 0 is accepted here; any other token fails before any waiting.
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 0)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal encryption token");
			}
			// Polls without the lock; the loop ends only once FThread is set to null, so until
			// then this call keeps waiting.
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			// A null FThread alone does not mean the work completed; FThreadFinished decides
			// whether a result exists.
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				// The one-element array lets LCopy hand back a reference, which is written back to
				// the local A.
				TLInt[] copyOfA = new TLInt[]{A};
				SBMath.LCopy(copyOfA, Token.FElgA);
				A = copyOfA[0];
			}
			{
				// Tmp is created only after the checks, so a rejected token allocates nothing; the
				// finally below destroys it however the arithmetic ends.
				TLInt[] copyOfTmp = new TLInt[]{Tmp};
				SBMath.LCreate(copyOfTmp);
				Tmp = copyOfTmp[0];
			}
			try
			{
				{
					TLInt[] copyOfTmp = new TLInt[]{Tmp};
					SBMath.LMult(Token.FElgT1, Src, copyOfTmp);
					Tmp = copyOfTmp[0];
				}
				{
					TLInt[] copyOfB = new TLInt[]{B};
					SBMath.LModEx(Tmp, Token.FElgP, copyOfB);
					B = copyOfB[0];
				}
			}
			finally
			{
				{
					TLInt[] copyOfTmp = new TLInt[]{Tmp};
					SBMath.LDestroy(copyOfTmp);
					Tmp = copyOfTmp[0];
				}
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	public final TElPublicKeyComputationToken BeginElgamalSigning(TLInt P, TLInt G)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalSign, this);
		result.BeginElgamalSigning(P, G);
		result.Resume();
		return result;
	}
	
	/**
	 * Finishes a signature from the token's FElgA, FElgKInv and modulus FElgT2. It sets T3 =
	 * (FElgA·X) mod FElgT2, A = FElgA and B = ((Src − T3, raised by FElgT2 when needed)·FElgKInv)
	 * mod FElgT2. Example: FElgT2 = 10, FElgA = 4, X = 3 gives T3 = 2; Src = 1 ≤ 2 so Tmp = 11 and
	 * B = 9; FElgKInv = 3 gives 27 mod 10 = 7.
	 */
	public final void EndElgamalSigning(TElPublicKeyComputationToken Token, TLInt X, TLInt Src, TLInt A, TLInt B)
	{
		try
		{
			TLInt Tmp;
			Tmp = null;
			
			
			// Only ordinal 1 is accepted for signing.
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 1)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal signing token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				TLInt[] copyOfTmp = new TLInt[]{Tmp};
				SBMath.LCreate(copyOfTmp);
				Tmp = copyOfTmp[0];
			}
			try
			{
				{
					TLInt[] copyOfTmp = new TLInt[]{Tmp};
					SBMath.LMult(Token.FElgA, X, copyOfTmp);
					Tmp = copyOfTmp[0];
				}
				{
					// The token's own FElgT3 is overwritten, so after this call it holds the
					// latest (FElgA·X) mod FElgT2.
					TLInt[] copyOfFElgT3 = new TLInt[]{Token.FElgT3};
					SBMath.LModEx(Tmp, Token.FElgT2, copyOfFElgT3);
					Token.FElgT3 = copyOfFElgT3[0];
				}
				{
					TLInt[] copyOfA = new TLInt[]{A};
					SBMath.LCopy(copyOfA, Token.FElgA);
					A = copyOfA[0];
				}
				// When Src ≤ T3, FElgT2 is added first so the subtraction below cannot go negative
				// for a non-negative Src, since T3 is already reduced below FElgT2.
				if (!SBMath.LGreater(Src, Token.FElgT3))
				{
					{
						TLInt[] copyOfTmp = new TLInt[]{Tmp};
						SBMath.LAdd(Src, Token.FElgT2, copyOfTmp);
						Tmp = copyOfTmp[0];
					}
				}
				else
				{
					{
						TLInt[] copyOfTmp = new TLInt[]{Tmp};
						SBMath.LCopy(copyOfTmp, Src);
						Tmp = copyOfTmp[0];
					}
				}
				{
					// B holds the plain difference only until it is scaled and reduced below.
					TLInt[] copyOfB = new TLInt[]{B};
					SBMath.LSub(Tmp, Token.FElgT3, copyOfB);
					B = copyOfB[0];
				}
				{
					TLInt[] copyOfTmp = new TLInt[]{Tmp};
					SBMath.LMult(B, Token.FElgKInv, copyOfTmp);
					Tmp = copyOfTmp[0];
				}
				{
					TLInt[] copyOfB = new TLInt[]{B};
					SBMath.LModEx(Tmp, Token.FElgT2, copyOfB);
					B = copyOfB[0];
				}
			}
			finally
			{
				{
					TLInt[] copyOfTmp = new TLInt[]{Tmp};
					SBMath.LDestroy(copyOfTmp);
					Tmp = copyOfTmp[0];
				}
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * The End call for this token checks for ordinal 3.
	 */
	public final TElPublicKeyComputationToken BeginPrimeGeneration(int Bits)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttPrimeGeneration, this);
		result.BeginPrimeGeneration(Bits);
		result.Resume();
		return result;
	}
	
	/**
	 * Waits for a prime-generation token and copies its FPrime into Prime.
	 */
	public final void EndPrimeGeneration(TElPublicKeyComputationToken Token, TLInt Prime)
	{
		try
		{
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 3)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not a prime generation token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				TLInt[] copyOfPrime = new TLInt[]{Prime};
				SBMath.LCopy(copyOfPrime, Token.FPrime);
				Prime = copyOfPrime[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * The token gets P, Q and G before it is resumed; EndDSASigning later adds the key X and the
	 * hash.
	 */
	public final TElPublicKeyComputationToken BeginDSASigning(TLInt P, TLInt Q, TLInt G)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSASign, this);
		result.BeginDSASigning(P, Q, G);
		result.Resume();
		return result;
	}
	
	/**
	 * Combines the token's FDSAR, FDSAK and FDSAQ with key X and the hash bytes Hash[StartIndex,
	 * StartIndex+Size). R is a copy of FDSAR and S = (ASign·(X·R + H)) mod Q, where H is the hash
	 * as an integer and ASign is what LGCD leaves after working on K and Q. Example: X = 2, R = 3,
	 * H = 4 gives 10; if ASign is 5 and Q is 7, S = 50 mod 7 = 1.
	 */
	public final void EndDSASigning(TElPublicKeyComputationToken Token, TLInt X, byte[] Hash, int StartIndex, int Size, TLInt R, TLInt S)
	{
		try
		{
			TLInt ASign;
			TLInt EncSign;
			ASign = null;
			EncSign = null;
			
			
			// Only ordinal 2 is accepted for DSA signing.
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 2)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not a DSA signing token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				TLInt[] copyOfASign = new TLInt[]{ASign};
				SBMath.LCreate(copyOfASign);
				ASign = copyOfASign[0];
			}
			{
				TLInt[] copyOfEncSign = new TLInt[]{EncSign};
				SBMath.LCreate(copyOfEncSign);
				EncSign = copyOfEncSign[0];
			}
			try
			{
				{
					// FDSAT1 is scratch on the token: first X·R here, then an LGCD output, then
					// the product reduced into S.
					TLInt[] copyOfFDSAT1 = new TLInt[]{Token.FDSAT1};
					SBMath.LMult(X, Token.FDSAR, copyOfFDSAT1);
					Token.FDSAT1 = copyOfFDSAT1[0];
				}
				{
					TLInt[] copyOfASign = new TLInt[]{ASign};
					SBUtils.PointerToLInt(copyOfASign, Hash, StartIndex, Size);
					ASign = copyOfASign[0];
				}
				{
					TLInt[] copyOfEncSign = new TLInt[]{EncSign};
					// EncSign must be formed before LGCD runs, because LGCD overwrites both FDSAT1
					// and ASign.
					SBMath.LAdd(Token.FDSAT1, ASign, copyOfEncSign);
					EncSign = copyOfEncSign[0];
				}
				{
					TLInt[] copyOfFDSAT1 = new TLInt[]{Token.FDSAT1};
					TLInt[] copyOfASign = new TLInt[]{ASign};
					SBMath.LGCD(Token.FDSAK, Token.FDSAQ, copyOfFDSAT1, copyOfASign);
					Token.FDSAT1 = copyOfFDSAT1[0];
					ASign = copyOfASign[0];
				}
				{
					TLInt[] copyOfFDSAT1 = new TLInt[]{Token.FDSAT1};
					SBMath.LMult(ASign, EncSign, copyOfFDSAT1);
					Token.FDSAT1 = copyOfFDSAT1[0];
				}
				{
					TLInt[] copyOfS = new TLInt[]{S};
					SBMath.LModEx(Token.FDSAT1, Token.FDSAQ, copyOfS);
					S = copyOfS[0];
				}
				{
					TLInt[] copyOfR = new TLInt[]{R};
					SBMath.LCopy(copyOfR, Token.FDSAR);
					R = copyOfR[0];
				}
			}
			finally
			{
				{
					// Only the two temporaries are destroyed; the token keeps its last FDSAT1.
					TLInt[] copyOfASign = new TLInt[]{ASign};
					SBMath.LDestroy(copyOfASign);
					ASign = copyOfASign[0];
				}
				{
					TLInt[] copyOfEncSign = new TLInt[]{EncSign};
					SBMath.LDestroy(copyOfEncSign);
					EncSign = copyOfEncSign[0];
				}
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * The End calls for this token check for ordinal 5; results come back either as eight numbers
	 * or as one blob.
	 */
	public final TElPublicKeyComputationToken BeginRSAGeneration(int Bits)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttRSAGeneration, this);
		result.BeginRSAGeneration(Bits);
		result.Resume();
		return result;
	}
	
	/**
	 * Waits for an RSA-generation token and copies all eight key parts, from modulus to
	 * coefficient, into the arguments.
	 */
	public final void EndRSAGeneration(TElPublicKeyComputationToken Token, TLInt M, TLInt PrivE, TLInt PubE, TLInt Prime1, TLInt Prime2, TLInt Exp1, TLInt Exp2, TLInt Coeff)
	{
		try
		{
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 5)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				TLInt[] copyOfM = new TLInt[]{M};
				SBMath.LCopy(copyOfM, Token.FRSAM);
				M = copyOfM[0];
			}
			{
				TLInt[] copyOfPrivE = new TLInt[]{PrivE};
				SBMath.LCopy(copyOfPrivE, Token.FRSAPrivExp);
				PrivE = copyOfPrivE[0];
			}
			{
				TLInt[] copyOfPubE = new TLInt[]{PubE};
				SBMath.LCopy(copyOfPubE, Token.FRSAPubExp);
				PubE = copyOfPubE[0];
			}
			{
				TLInt[] copyOfPrime1 = new TLInt[]{Prime1};
				SBMath.LCopy(copyOfPrime1, Token.FRSAPrime1);
				Prime1 = copyOfPrime1[0];
			}
			{
				TLInt[] copyOfPrime2 = new TLInt[]{Prime2};
				SBMath.LCopy(copyOfPrime2, Token.FRSAPrime2);
				Prime2 = copyOfPrime2[0];
			}
			{
				TLInt[] copyOfExp1 = new TLInt[]{Exp1};
				SBMath.LCopy(copyOfExp1, Token.FRSAExp1);
				Exp1 = copyOfExp1[0];
			}
			{
				TLInt[] copyOfExp2 = new TLInt[]{Exp2};
				SBMath.LCopy(copyOfExp2, Token.FRSAExp2);
				Exp2 = copyOfExp2[0];
			}
			{
				TLInt[] copyOfCoeff = new TLInt[]{Coeff};
				SBMath.LCopy(copyOfCoeff, Token.FRSACoeff);
				Coeff = copyOfCoeff[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * Returns the generated key as bytes through a caller buffer. If the blob fits in BlobSize[0],
	 * it is copied to Blob at StartIndex, BlobSize[0] becomes its length, and the call returns
	 * true. Otherwise nothing is copied, BlobSize[0] becomes the needed length, and the call
	 * returns false. Example: a 300-byte blob with BlobSize 256 returns false and 300; calling
	 * again with 300 returns true.
	 */
	public final boolean EndRSAGeneration(TElPublicKeyComputationToken Token, byte[] Blob, int StartIndex, /* var */ int[] BlobSize)
	{
		try
		{
			boolean result;
			
			
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 5)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			// A null blob counts as length 0, so with any non-negative BlobSize it takes the copy
			// branch and reports size 0.
			if ((Token.FKeyBlob != null ? Token.FKeyBlob.length : 0) <= BlobSize[0])
			{
				result = true;
				BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
				SBUtils.Move(Token.FKeyBlob, 0, Blob, StartIndex, BlobSize[0]);
			}
			else
			{
				result = false;
				BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * The End calls for this token check for ordinal 4.
	 */
	public final TElPublicKeyComputationToken BeginDSAGeneration(int Bits)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSAGeneration, this);
		result.BeginDSAGeneration(Bits);
		result.Resume();
		return result;
	}
	
	/**
	 * Waits for a DSA-generation token and copies P, Q, G, Y and X from the token's DSA fields.
	 */
	public final void EndDSAGeneration(TElPublicKeyComputationToken Token, TLInt P, TLInt Q, TLInt G, TLInt X, TLInt Y)
	{
		try
		{
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 4)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				TLInt[] copyOfP = new TLInt[]{P};
				SBMath.LCopy(copyOfP, Token.FDSAP);
				P = copyOfP[0];
			}
			{
				TLInt[] copyOfQ = new TLInt[]{Q};
				SBMath.LCopy(copyOfQ, Token.FDSAQ);
				Q = copyOfQ[0];
			}
			{
				TLInt[] copyOfG = new TLInt[]{G};
				SBMath.LCopy(copyOfG, Token.FDSAG);
				G = copyOfG[0];
			}
			{
				TLInt[] copyOfY = new TLInt[]{Y};
				SBMath.LCopy(copyOfY, Token.FDSAY);
				Y = copyOfY[0];
			}
			{
				TLInt[] copyOfX = new TLInt[]{X};
				SBMath.LCopy(copyOfX, Token.FDSAX);
				X = copyOfX[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * Same buffer contract as the RSA blob variant, for ordinal 4 tokens.
	 */
	public final boolean EndDSAGeneration(TElPublicKeyComputationToken Token, byte[] Blob, int StartIndex, /* var */ int[] BlobSize)
	{
		try
		{
			boolean result;
			
			
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 4)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			if ((Token.FKeyBlob != null ? Token.FKeyBlob.length : 0) <= BlobSize[0])
			{
				result = true;
				BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
				SBUtils.Move(Token.FKeyBlob, 0, Blob, StartIndex, BlobSize[0]);
			}
			else
			{
				result = false;
				BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * The End call for this token checks for ordinal 6.
	 */
	public final TElPublicKeyComputationToken BeginElgamalGeneration(int Bits)
	{
		TElPublicKeyComputationToken result;
		
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalGeneration, this);
		result.BeginElgamalGeneration(Bits);
		result.Resume();
		return result;
	}
	
	/**
	 * The FElgT fields mean different things per operation: after generation FElgT1, FElgT2 and
	 * FElgT3 hold G, X and Y, while signing reads FElgT2 as its modulus.
	 */
	public final void EndElgamalGeneration(TElPublicKeyComputationToken Token, TLInt P, TLInt G, TLInt X, TLInt Y)
	{
		try
		{
			if (Token.TElPublicKeyComputationToken$TokenType$public$getter$36().fpcOrdinal() != 6)
			{
				throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal generation token");
			}
			while (Token.FThread != null)
			{
				SBThreading.Sleep(50);
			}
			if (!Token.FThreadFinished)
			{
				throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
			}
			{
				TLInt[] copyOfP = new TLInt[]{P};
				SBMath.LCopy(copyOfP, Token.FElgP);
				P = copyOfP[0];
			}
			{
				TLInt[] copyOfG = new TLInt[]{G};
				SBMath.LCopy(copyOfG, Token.FElgT1);
				G = copyOfG[0];
			}
			{
				TLInt[] copyOfX = new TLInt[]{X};
				SBMath.LCopy(copyOfX, Token.FElgT2);
				X = copyOfX[0];
			}
			{
				TLInt[] copyOfY = new TLInt[]{Y};
				SBMath.LCopy(copyOfY, Token.FElgT3);
				Y = copyOfY[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	public final int TElPublicKeyAsyncCalculator$Priority$public$getter$71()
	{
		int result;
		
		result = FPriority;
		return result;
	}
	
	/**
	 * No range check is made; any int is stored as the priority.
	 */
	public final void TElPublicKeyAsyncCalculator$Priority$public$setter$72(int newValue)
	{
		
		FPriority = newValue;
	}
	
/**
 * Has no body; the static block above calls it once when the class loads.
 */
public static void fpc_init_typed_consts_helper()
{
}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// At call sites T is inferred as RuntimeException and the erased cast never fails, so the
		// original throwable propagates unchanged and the throw before each call only satisfies
		// the compiler.
		throw (T) thrown;
	}
}

/*

Property	Summary
int 	Priority	
The execution priority for the separate threads.

*/
