/*
 * Policy constraints certificate extension. SetValue decodes the DER value, a SEQUENCE holding
 * optional context-tagged [0] requireExplicitPolicy and [1] inhibitPolicyMapping integers, into
 * two int fields. Clear sets both to zero. GetOID always reports the fixed policy-constraints OID,
 * and SetOID ignores its argument. A malformed value is reported through
 * RaiseInvalidExtensionError.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPolicyConstraintsExtension extends TElCustomExtension
{
  protected int FRequireExplicitPolicy;
  protected int FInhibitPolicyMapping;

  @Override
  protected void Clear()
  {
    // Zero is the reset value for both fields.
    FRequireExplicitPolicy = 0;
    FInhibitPolicyMapping = 0;
  }

  @Override
  public byte[] GetOID()
  {
    byte[] result = new byte[0];
    result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS);
    return result;
  }

  /**
   * The OID is fixed by GetOID, so any value passed here is discarded.
   */
  @Override
  public void SetOID( byte[] Value)
  {
  }

  @Override
  public void SetValue( byte[] Value)
  {
    TElASN1ConstrainedTag Tag = null;
    int CurrIndex = 0;
    // The base class receives the raw bytes before parsing begins, so it has them even when
    // parsing then raises an error.
    super.SetValue(Value);
    Tag = new TElASN1ConstrainedTag();
    try {
      if (!Tag.LoadFromBuffer(Value)) {
        RaiseInvalidExtensionError();
      }
      else if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || (!Tag.GetField(0).CheckType((byte) 48, true))) {
        RaiseInvalidExtensionError();
      }
      else {
        TElASN1ConstrainedTag SeqTag = ((TElASN1ConstrainedTag) ((TObject) Tag.GetField(0)));
        CurrIndex = 0;
        // optional [0] requireExplicitPolicy and [1] inhibitPolicyMapping tags
        if ((SeqTag.SBASN1Tree$$157GetCount$public() > CurrIndex) && (SeqTag.GetField(CurrIndex).CheckType((byte) (0x80), false))) {
          FRequireExplicitPolicy = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag) ((TObject) SeqTag.GetField(CurrIndex))));
          CurrIndex++;
        }
        
        if ((SeqTag.SBASN1Tree$$157GetCount$public() > CurrIndex) && (SeqTag.GetField(CurrIndex).CheckType((byte) (0x81), false))) {
          FInhibitPolicyMapping = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag) ((TObject) SeqTag.GetField(CurrIndex))));
        }
      }
    }
    finally {
      // FreeAndNil runs in finally, so the tag is released even when an invalid-value error is
      // raised.
      Object[] tagHolder = new Object[1];
      tagHolder[0] = Tag;
      SBUtils.FreeAndNil(tagHolder);
      Tag = (TElASN1ConstrainedTag) tagHolder[0];
    }
  }

  public final int TElPolicyConstraintsExtension$RequireExplicitPolicy$public$getter$544()
  {
    int result = 0;
        result = FRequireExplicitPolicy;
    return result;
  }

  public final void TElPolicyConstraintsExtension$RequireExplicitPolicy$public$setter$545( int __fpc_newval__)
  {
        FRequireExplicitPolicy = __fpc_newval__;
  }

  public final int TElPolicyConstraintsExtension$InhibitPolicyMapping$public$getter$548()
  {
    int result = 0;
        result = FInhibitPolicyMapping;
    return result;
  }

  public final void TElPolicyConstraintsExtension$InhibitPolicyMapping$public$setter$549( int __fpc_newval__)
  {
        FInhibitPolicyMapping = __fpc_newval__;
  }

  public final int GetRequireExplicitPolicy()
  {
    int result = 0;
    result = FRequireExplicitPolicy;
    return result;
  }

  public final void SetRequireExplicitPolicy( int Value)
  {
    FRequireExplicitPolicy = Value;
  }

  public final int GetInhibitPolicyMapping()
  {
    int result = 0;
    result = FInhibitPolicyMapping;
    return result;
  }

  public final void SetInhibitPolicyMapping( int Value)
  {
    FInhibitPolicyMapping = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
