/*
 * Holds the defaults and message texts for symmetric ciphers. It converts cipher modes and
 * paddings between their enum values and integer codes in both directions. Each enum-to-int
 * converter switches on the enum's ordinal and each int-to-enum converter switches on the code, so
 * the two directions must be kept in step whenever a member or code is added.
 */
package ObnoRix.Base;

public final class SBSymmetricCrypto
{
	static final short SYMMETRIC_BLOCK_SIZE = 16384;
	static final TSBSymmetricCryptoMode SYMMETRIC_DEFAULT_MODE = TSBSymmetricCryptoMode.cmCBC;
	// *
	// * Resources
	// *
	static final String SOutputBufferTooSmall = "Output buffer too small";
	/**
	 * Both unsupported-algorithm messages take a %d argument for the algorithm number.
	 */
	static final String SUnsupportedAlgorithmInt = "Unsupported algorithm %d";
	static final String SUnsupportedAlgorithm = "Unsupported algorithm %d";
	static final String SCryptoProviderError = "Crypto provider error %d";
	static final String SUseAnotherConstructor = "This constructor is pure virtual, please use another one";
	static final String SCryptoAlreadyInitialized = "Symmetric crypto is already initialized";
	static final String SInternalException = "Internal exception";
	static final String SInvalidKeyFormat = "Invalid key format";
	static final String SKeyMaterialIsNotSet = "Key material is not set";

	// *
	// * Converting algorithm and mode
	// *
	static final int ConvertSymmetricCryptoMode(TSBSymmetricCryptoMode Value)
	{
		// Ordinals 0 to 2 keep their number, 3 and 4 swap to codes 4 and 3, and 5 and 6 become 7
		// and 6. Any other ordinal yields 0, and code 5 is never produced.
		int Result = 0;
		// mapped by the ordinal of the mode
		switch (Value.fpcOrdinal())
        {
	        case 0:
	            Result = 0;
	            break;
	        case 1:
	            Result = 1;
	            break;
	        case 2:
	            Result = 2;
	            break;
	        case 3:
	            Result = 4;
	            break;
	        case 4:
	            Result = 3;
	            break;
	        case 5:
	            Result = 7;
	            break;
	        case 6:
	            Result = 6;
	            break;
        }
		return Result;
	}

	static final TSBSymmetricCryptoMode ConvertSymmetricCryptoMode(int Value)
	{
		// Reverses the mode mapping, so code 4 gives cmCTR and code 7 gives cmGCM. Code 5 and any
		// unlisted code give cmDefault, the same as 0.
		TSBSymmetricCryptoMode Result = TSBSymmetricCryptoMode.cmDefault;
		switch (Value)
        {
	        case 0:
	            Result = TSBSymmetricCryptoMode.cmDefault;
	            break;
	        case 1:
	            Result = TSBSymmetricCryptoMode.cmECB;
	            break;
	        case 2:
	            Result = TSBSymmetricCryptoMode.cmCBC;
	            break;
	        case 3:
	            Result = TSBSymmetricCryptoMode.cmCFB8;
	            break;
	        case 4:
	            Result = TSBSymmetricCryptoMode.cmCTR;
	            break;
	        case 6:
	            Result = TSBSymmetricCryptoMode.cmCCM;
	            break;
	        case 7:
	            Result = TSBSymmetricCryptoMode.cmGCM;
	            break;
	    }
		return Result;
	}

	static final int ConvertSymmetricCipherPadding(TSBSymmetricCipherPadding Padding)
	{
		// Only ordinals 0 and 1 map to their own number; any other padding becomes 0.
		int Result = 0;
		// mapped by the ordinal of the padding
		switch (Padding.fpcOrdinal())
        {
	        case 0:
	            Result = 0;
	            break;
	        case 1:
	            Result = 1;
	            break;
	    }

		return Result;
	}

	static final TSBSymmetricCipherPadding ConvertSymmetricCipherPadding(int Padding)
	{
		// Every code other than 1 gives cpNone, so an unknown code reads as no padding.
		TSBSymmetricCipherPadding Result = TSBSymmetricCipherPadding.cpNone;
		switch (Padding)
        {
	        case 0:
	            Result = TSBSymmetricCipherPadding.cpNone;
	            break;
	        case 1:
	            Result = TSBSymmetricCipherPadding.cpPKCS5;
	            break;
	    }
		return Result;
	}

}
