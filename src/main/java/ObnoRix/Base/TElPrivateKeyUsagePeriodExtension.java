/*
 * Private key usage period certificate extension. SetValue decodes the DER value, a SEQUENCE
 * holding optional [0] notBefore and [1] notAfter GeneralizedTime values, into two Date fields.
 * Clear sets both to the Java epoch. GetOID always reports the fixed private-key-usage-period OID,
 * and SetOID ignores its argument. A malformed value is reported through
 * RaiseInvalidExtensionError.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElPrivateKeyUsagePeriodExtension extends TElCustomExtension
{
  protected Date FNotBefore;
  protected Date FNotAfter;

  @Override
  protected void Clear()
  {
    // new Date(0) is the Java epoch instant, which serves as the "unset" value for both bounds.
    FNotBefore = new Date(0);
    FNotAfter = new Date(0);
  }

  @Override
  public byte[] GetOID()
  {
    byte[] result = new byte[0];
    result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD);
    return result;
  }

  @Override
  public void SetOID( byte[] Value)
  {
  }

  @Override
  public void SetValue( byte[] Value)
  {
    TElASN1ConstrainedTag Tag = null;
    int CurrIndex = 0;
    // The base class gets the raw bytes before parsing, so it keeps them even if parsing raises an
    // error.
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
        // optional tags
        if ((SeqTag.SBASN1Tree$$157GetCount$public() > CurrIndex) && (SeqTag.GetField(CurrIndex).CheckType((byte) (0x80), false))) {
          // The tag content is turned into a string and parsed as GeneralizedTime, then converted
          // to a Date.
          FNotBefore = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag) ((TObject) SeqTag.GetField(CurrIndex))).SBASN1Tree$$101GetContent$public()));
          CurrIndex++;
        }
        
        if ((SeqTag.SBASN1Tree$$157GetCount$public() > CurrIndex) && (SeqTag.GetField(CurrIndex).CheckType((byte) (0x81), false))) {
          FNotAfter = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag) ((TObject) SeqTag.GetField(CurrIndex))).SBASN1Tree$$101GetContent$public()));
        }
      }
    }
    finally {
      // The parsing tag is freed in finally, so it is released even when an invalid-extension
      // error is raised.
      Object[] tagHolder = new Object[1];
      tagHolder[0] = Tag;
      SBUtils.FreeAndNil(tagHolder);
      Tag = (TElASN1ConstrainedTag) tagHolder[0];
    }
  }

  /**
   * Returns the stored Date instance, so changes made by the caller reach this object.
   */
  public final Date TElPrivateKeyUsagePeriodExtension$NotBefore$public$getter$288()
  {
    Date result = null;
        result = FNotBefore;
    return result;
  }

  public final void TElPrivateKeyUsagePeriodExtension$NotBefore$public$setter$289( Date __fpc_newval__)
  {
        FNotBefore = __fpc_newval__;
  }

  public final Date TElPrivateKeyUsagePeriodExtension$NotAfter$public$getter$292()
  {
    Date result = null;
        result = FNotAfter;
    return result;
  }

  public final void TElPrivateKeyUsagePeriodExtension$NotAfter$public$setter$293( Date __fpc_newval__)
  {
        FNotAfter = __fpc_newval__;
  }

  public final Date GetNotBefore()
  {
    Date result = null;
    result = FNotBefore;
    return result;
  }

  public final void SetNotBefore( Date Value)
  {
    FNotBefore = Value;
  }

  public final Date GetNotAfter()
  {
    Date result = null;
    result = FNotAfter;
    return result;
  }

  public final void SetNotAfter( Date Value)
  {
    FNotAfter = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
