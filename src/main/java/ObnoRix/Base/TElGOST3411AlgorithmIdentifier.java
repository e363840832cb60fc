/*
 * Describes the GOST R 34.11-94 hash as an algorithm identifier. The constructor sets its fixed
 * OID through SetAlgorithmOID, which accepts a value only when CheckAlgorithmOID matches that
 * single OID, and then derives the algorithm code from it. Saving writes ASN.1 NULL parameters,
 * while loading defers to the base class.
 */
package ObnoRix.Base;

public class TElGOST3411AlgorithmIdentifier 
    extends TElAlgorithmIdentifier
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
    void LoadParameters(TElASN1ConstrainedTag Tag){
		super.LoadParameters(Tag);
	}

	@Override
    void SaveParameters(TElASN1ConstrainedTag Tag) {
        // Appends the field after the OID so that GetField(1) exists and can be retagged.
        Tag.AddField(false);
        // ASN.1 NULL parameters
        Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)5);
	}

    @Override
    boolean CheckAlgorithmOID(byte[] OID) {
        boolean result = SBUtils.CompareContent(OID,TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994));
        return result;
    }
	
	@Override
	public  void SetAlgorithmOID(byte[] Value){
        int Alg ;
		// Any other OID is silently ignored, leaving the previous OID and algorithm code
		// unchanged.
		if (CheckAlgorithmOID(Value))
        {
			Alg = (int) SBConstants.GetHashAlgorithmByOID(Value);
			FAlgorithmOID = Value;
			FAlgorithm = Alg;
        }			
	}
	
	@Override
	public boolean GetIsHashAlgorithm() {
		boolean result = true;
        return result;
	}
	
	public TElGOST3411AlgorithmIdentifier(){
      super();
      SetAlgorithmOID(TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994));
    }

    
    @Override
	public void Assign(TElAlgorithmIdentifier Source){
		super.Assign(Source);
		// The base copy runs first, so the check only decides whether to throw afterwards.
		if (!(Source instanceof TElGOST3411AlgorithmIdentifier))
		{
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");			
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
