/*
 * Holds Diffie-Hellman domain parameters P, G and Q as raw byte arrays for an algorithm identifier
 * and moves them to and from an ASN.1 tree. LoadParameters reads a sequence of three integers from
 * the second field of the given tag in the order P, G, Q, and SaveParameters writes them back in
 * that same order. The constructor sets the DH OID and empty parameters, and Assign copies them
 * from another DH identifier.
 */
package ObnoRix.Base;

public class TElDHAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	byte[]  FP;
	byte[]  FQ;
	byte[]  FG;
	
	void LoadParameters(TElASN1ConstrainedTag Tag)
	{
		try
		{
			TElASN1ConstrainedTag CTag;
			
			// The tag must hold exactly two fields, and the parameters are taken only from the
			// second.
			if (Tag.GetCount() != 2)
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			
			if (!Tag.GetField(1).CheckType((byte)(SBASN1Tree.SB_ASN1_SEQUENCE), true))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			
			CTag = (TElASN1ConstrainedTag)Tag.GetField(1);
			
			// At least three fields are needed; any fields after the third are ignored.
			if (CTag.GetCount() < 3)
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			
			if ((!CTag.GetField(0).CheckType((byte)(SBASN1Tree.SB_ASN1_INTEGER), false))
				|| (!CTag.GetField(1).CheckType((byte)(SBASN1Tree.SB_ASN1_INTEGER), false))
				|| (!CTag.GetField(2).CheckType((byte)(SBASN1Tree.SB_ASN1_INTEGER), false)))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			
			FP = SBAlgorithmIdentifier.ReadASN1TagData((TElASN1SimpleTag)CTag.GetField(0));
			// The second integer goes to FG, not FQ. SaveParameters writes in the same P, G, Q
			// order, so a load followed by a save keeps each value in its place.
			FG = SBAlgorithmIdentifier.ReadASN1TagData((TElASN1SimpleTag)CTag.GetField(1));
			FQ = SBAlgorithmIdentifier.ReadASN1TagData((TElASN1SimpleTag)CTag.GetField(2));
		}
		catch (Throwable e)
		{
			// Any failure, including a failed cast, passes through rethrow unchanged, so checked
			// exceptions escape without a throws clause.
			throw rethrow(e);
		}
	}
	
	void SaveParameters(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag CTag;
		
		// GetField(1) picks the newly added field only when Tag held exactly one field before this
		// call.
		Tag.AddField(true);
		CTag = (TElASN1ConstrainedTag)Tag.GetField(1);
		CTag.setTagId((byte)(SBASN1Tree.SB_ASN1_SEQUENCE));
		
		CTag.AddField(false);
		CTag.GetField(0).setTagId((byte)(SBASN1Tree.SB_ASN1_INTEGER));
		CTag.AddField(false);
		CTag.GetField(1).setTagId((byte)(SBASN1Tree.SB_ASN1_INTEGER));
		CTag.AddField(false);
		CTag.GetField(2).setTagId((byte)(SBASN1Tree.SB_ASN1_INTEGER));
		
		SBAlgorithmIdentifier.WriteASN1TagData((TElASN1SimpleTag)CTag.GetField(0), FP);
		SBAlgorithmIdentifier.WriteASN1TagData((TElASN1SimpleTag)CTag.GetField(1), FG);
		SBAlgorithmIdentifier.WriteASN1TagData((TElASN1SimpleTag)CTag.GetField(2), FQ);
	}
	
	/**
	 * True only when OID matches the DH OID byte for byte.
	 */
	boolean CheckAlgorithmOID(byte[] OID)
	{
		boolean Result;
		Result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DH));
		return Result;
	}
	
	public boolean GetIsSignatureAlgorithm()
	{
		boolean Result = false;
		return Result;
	}
	
	public boolean GetIsPublicKeyAlgorithm()
	{
		boolean Result = true;
		return Result;
	}
	
	public boolean GetIsEncryptionAlgorithm()
	{
		boolean Result = true;
		return Result;
	}
	
	public TElDHAlgorithmIdentifier()
	{
		super();
		
		FAlgorithmOID = TBufferTypeConst.assign(SBConstants.SB_OID_DH);
		FAlgorithm = 6;
		FP = new byte[0];
		FQ = new byte[0];
		FG = new byte[0];
	}
	
	
	
	public void Assign(TElAlgorithmIdentifier Source)
	{
		try
		{
			// super.Assign runs before the type check, so base state is already copied when a
			// non-DH source raises the error.
			super.Assign(Source);
			
			if (!(Source instanceof TElDHAlgorithmIdentifier))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			
			FP = SBUtils.CloneArray(((TElDHAlgorithmIdentifier)Source).FP);
			FQ = SBUtils.CloneArray(((TElDHAlgorithmIdentifier)Source).FQ);
			FG = SBUtils.CloneArray(((TElDHAlgorithmIdentifier)Source).FG);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	
	
	
	/**
	 * Getters return the stored array itself and setters store the given reference, so the caller
	 * and this object share one array.
	 */
	public final byte[] getPProperty()
	{
		byte[] result = new byte[0];
		result = FP;
		return result;
	}
	
	public final void setPProperty(byte[] value)
	{
		FP = value;
	}
	
	public final byte[] getQProperty()
	{
		byte[] result = new byte[0];
		result = FQ;
		return result;
	}
	
	public final void setQProperty(byte[] value)
	{
		FQ = value;
	}
	
	public final byte[] getGProperty()
	{
		byte[] result = new byte[0];
		result = FG;
		return result;
	}
	
	public final void setGProperty(byte[] value)
	{
		FG = value;
	}
	
	
	/**
	 * These read and write the same FP, FQ and FG fields as the property accessors above.
	 */
	public final byte[] GetP()
	{
		byte[] result = new byte[0];
		result = FP;
		return result;
	}
	
	public final void SetP(byte[] Value)
	{
		FP = Value;
	}
	
	public final byte[] GetQ()
	{
		byte[] result = new byte[0];
		result = FQ;
		return result;
	}
	
	public final void SetQ(byte[] Value)
	{
		FQ = Value;
	}
	
	public final byte[] GetG()
	{
		byte[] result = new byte[0];
		result = FG;
		return result;
	}
	
	public final void SetG(byte[] Value)
	{
		FG = Value;
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable propagates as is. The
		// RuntimeException return type only lets callers write "throw rethrow(e)".
		throw (T)thrown;
	}
}
