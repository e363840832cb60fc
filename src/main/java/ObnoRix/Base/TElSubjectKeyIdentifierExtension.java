/*
 * Holds the subject key identifier extension. SetValue hands the raw bytes to the base class and
 * then extracts the key identifier, which must be a single DER OCTET STRING (tag 4). Any other
 * shape raises through RaiseInvalidExtensionError, leaving the previous identifier in place.
 */
package ObnoRix.Base;

public class TElSubjectKeyIdentifierExtension extends TElCustomExtension
{

  static {
    fpc_init_typed_consts_helper();
  }
  

  protected byte[] FKeyIdentifier;
  
  @Override
  protected void Clear()
  {
    // Resets to an empty array without calling the base Clear.
    FKeyIdentifier = new byte[0];
  }
  
  @Override
  public byte[] GetOID()
  {
    byte[] result;
    
    result = new byte[0];
    result = TBufferTypeConst.assign(ObnoRix.Base.SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER);
    return result;
  }
  
  /**
   * Ignores the value; the OID is always the fixed subject key identifier one.
   */
  @Override
  public void SetOID(byte[] Value) {}
  
  @Override
  public void SetValue(byte[] Value)
  {
    TElASN1ConstrainedTag Tag;
    
    super.SetValue(Value);
    Tag = new TElASN1ConstrainedTag();
    try
    {
      // A load failure and a wrong shape both raise the same error; the parse tree is released in
      // finally either way.
      if (!Tag.LoadFromBuffer(Value)) {
        RaiseInvalidExtensionError();
      } else if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || (!Tag.GetField(0).CheckType((byte)4, false))) {
        RaiseInvalidExtensionError();
      } else {
        FKeyIdentifier = ((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public();
      }
    }
    finally {
      Object[] box = new Object[1];
      box[0] = Tag;
      ObnoRix.Base.SBUtils.FreeAndNil(box);
      Tag = (TElASN1ConstrainedTag)box[0];
    }
  }
  
  public final byte[] TElSubjectKeyIdentifierExtension$KeyIdentifier$public$getter$213()
  {
    byte[] result;
    
    result = new byte[0];
    result = FKeyIdentifier;
    return result;
  }
  
  /**
   * Assigns the array directly, with none of the DER checks SetValue applies.
   */
  public final void TElSubjectKeyIdentifierExtension$KeyIdentifier$public$setter$214(byte[] newValue)
  {
    FKeyIdentifier = newValue;
  }
  
  public final byte[] GetKeyIdentifier()
  {
    byte[] result;
    
    result = new byte[0];
    result = FKeyIdentifier;
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
}
