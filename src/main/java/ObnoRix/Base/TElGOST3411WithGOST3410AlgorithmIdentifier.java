/*
 * Describes signatures that pair the GOST R 34.11-94 hash with GOST R 34.10, accepting either the
 * 1994 or the 2001 signature OID. Loading requires the parameters to be absent or NULL, saving
 * writes none, and the signature hash is reported as a fixed code.
 */
package ObnoRix.Base;

public class TElGOST3411WithGOST3410AlgorithmIdentifier 
    extends TElAlgorithmIdentifier
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
    void LoadParameters(TElASN1ConstrainedTag Tag) {
        // parameters must be absent or ASN.1 NULL
        if (!((Tag.SBASN1Tree$$157GetCount$public() == 1) || ((Tag.SBASN1Tree$$157GetCount$public() == 2) && Tag.GetField(1).CheckType((byte)5, false))))
        {
            // A count of 1 means only the OID is present; a count of 2 passes only if the second
            // field has tag 5. Anything else, such as a count of 3, throws.
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
	}
		
	/**
	 * Writes nothing, so the encoded identifier carries the OID with no parameters field.
	 */
	@Override
    void SaveParameters(TElASN1ConstrainedTag Tag){
	}

    @Override
    boolean CheckAlgorithmOID(byte[] OID){
        boolean result;
        if ((SBUtils.CompareContent(OID,TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994))) || ( SBUtils.CompareContent(OID,TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001))))
        {
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

	@Override
	public boolean GetIsSignatureAlgorithm() {
		boolean result = true;
        return result;	
	}

	@Override
	public int GetSignatureHashAlgorithm() {
		// GOST R 34.11-94 hash algorithm
		int result = 28940;
        return result;
	}

	public TElGOST3411WithGOST3410AlgorithmIdentifier() {
		super();
		// The constructor sets both fields directly instead of calling SetAlgorithmOID, so the OID
		// and the algorithm code are not checked against each other here.
		FAlgorithmOID = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994);
        FAlgorithm = 25;
	}
	
	@Override
	public void Assign(TElAlgorithmIdentifier Source){
		// Adds no type check, so any identifier is accepted as the source.
		super.Assign(Source);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
