/*
 * Describes RSA algorithm identifiers and keeps an algorithm code and a hash code consistent.
 * CheckAlgorithmOID decides which OIDs the class accepts. SetAlgorithmOID lets the base class
 * resolve an algorithm code, then derives the hash code held in FHashAlgorithm. SetHashAlgorithm
 * applies the same mapping in reverse, so the two codes stay paired whichever one is set. A new
 * instance starts from the plain RSA encryption OID, and Assign copies the hash code along with
 * the base state.
 */
package ObnoRix.Base;

// RSA algorithm identifier for RSA encryption and RSA signature OIDs.
public class TElRSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
    
    /**
     * Hash code paired with the current algorithm code; 32767 is used for algorithm 0 and for any
     * code without a listed pair.
     */
    int FHashAlgorithm;
    
	@Override
	void LoadParameters(TElASN1ConstrainedTag Tag) {
		// Parameters pass when the tag has one field, or at most two with field 1 being NULL or
		// INTEGER; any other shape raises EElAlgorithmIdentifierError.
		try
        {
            // the optional parameter must be an ASN.1 NULL (5) or INTEGER (2)
            if (!((Tag.SBASN1Tree$$157GetCount$public() == 1) || (Tag.SBASN1Tree$$157GetCount$public() <= 2) && ((Tag.GetField(1).CheckType((byte)5, false)) || (Tag.GetField(1).CheckType((byte)2, false)))))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            
		}
		catch (Throwable e )
        {
            
			// rethrow passes the caught exception on unchanged, without wrapping it.
			throw rethrow(e);
		}
	}
    
	@Override
	boolean CheckAlgorithmOID(byte[]  OID ) {
        boolean result = false;
        
		// The comparison is by content, so any byte array equal to one of the listed constants is
		// accepted, not only the constant instances.
		result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EA_RSA))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSA))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160))
            || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5));
		return result;
	}
    
	@Override
	public void  SetAlgorithmOID(byte[] Value) {
		super.SetAlgorithmOID(Value);
		// The switch reads the code the base class resolved from Value, so super.SetAlgorithmOID
		// must run first. For example, code 3 gives hash 28929, and SetHashAlgorithm(28929) calls
		// SetAlgorithm(3) to map it back.
		switch (TElAlgorithmIdentifier$Algorithm$public$getter$37())
        {
            case 0 : 
                FHashAlgorithm = 32767;
                break;
            case 1 : 
                FHashAlgorithm = 28931;
                break;
            case 2 : 
                FHashAlgorithm = 28930;
                break;
            case 3 : 
                FHashAlgorithm = 28929;
                break;
            case 7 : 
                FHashAlgorithm = 28935;
                break;
            case 8 : 
                FHashAlgorithm = 28932;
                break;
            case 9 : 
                FHashAlgorithm = 28933;
                break;
            case 10 : 
                FHashAlgorithm = 28934;
                break;
            case 13 : 
                FHashAlgorithm = 28937;
                break;
            default:
                FHashAlgorithm = 32767;
        }
	}

    public final int /* HashAlgorithm */ getHashAlgorithmProperty() {
        return FHashAlgorithm;
    }

	/**
	 * Unlisted hash codes reset both values to the defaults: hash 32767 and algorithm 0.
	 */
	public final void SetHashAlgorithm(int /* HashAlgorithm */ Value)
    {
        
		FHashAlgorithm = Value;
		switch (FHashAlgorithm)
        {
            
			case 28929 : 
				SetAlgorithm(3);
				break;
                
			case 28930 : 
				SetAlgorithm(2);
				break;
                
			case 28931 : 
				SetAlgorithm(1);
				break;
                
			case 28932 : 
				SetAlgorithm(8);
				break;
                
			case 28933 : 
				SetAlgorithm(9);
				break;
                
			case 28934 : 
				SetAlgorithm(10);
				break;
                
			case 28935 : 
				SetAlgorithm(7);
				break;
                
			case 28937 : 
				SetAlgorithm(13);
				break;
                
			default:
                FHashAlgorithm = 32767;
                SetAlgorithm(0);
		}
	}
    
	@Override
	public boolean GetIsSignatureAlgorithm() {
        boolean result = false;
        
		result = true;
		return result;
	}
    
	@Override
	public boolean GetIsPublicKeyAlgorithm() {
        // Only algorithm code 0 counts as a public-key algorithm; every other code answers false.
        boolean result = false;
        
		result = (TElAlgorithmIdentifier$Algorithm$public$getter$37()) == 0;
		return result;
	}
    
	@Override
	public boolean GetIsEncryptionAlgorithm() {
        boolean result = false;
        
		result = true;
		return result;
	}
    
	@Override
	public int /* HashAlgorithm */  GetSignatureHashAlgorithm() {
        int /* HashAlgorithm */ result = 0;
        
		result = getHashAlgorithmProperty();
		return result;
	}
    
	/**
	 * Setting the OID through SetAlgorithmOID, rather than through a base field, also initialises
	 * FHashAlgorithm.
	 */
	public TElRSAAlgorithmIdentifier() {
		super();
		SetAlgorithmOID(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
	}
    
	@Override
	public void  Assign(TElAlgorithmIdentifier  Source) {
		try
        {
            
			super.Assign(Source);
			if (!(Source instanceof TElRSAAlgorithmIdentifier))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			FHashAlgorithm = ((TElRSAAlgorithmIdentifier)Source).getHashAlgorithmProperty();
            
		}
		catch (Throwable e )
        {
            
			throw rethrow(e);
		}
	}	public final int /* HashAlgorithm */ GetHashAlgorithm() {
        int /* HashAlgorithm */ result = 0;
        
		result = FHashAlgorithm;
		return result;
	}
	static {
		initTypedConstsHelper();
	}
	public static void initTypedConstsHelper() {
	}


	/**
	 * The cast to T is unchecked and erased at runtime, so the original throwable leaves unchanged
	 * whether it is checked or not. The RuntimeException return type only lets callers write throw
	 * rethrow(e) to end a branch.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
