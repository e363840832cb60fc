/*
 * Policy mappings certificate extension. It keeps a list of TElPolicyMapping objects indexed from
 * 0. SetValue parses the DER value, a SEQUENCE of two-OID SEQUENCEs, and adds one entry per pair
 * by growing the list with SetCount and then filling the new entry through GetPolicies. Clear and
 * Destroy empty the list. GetOID returns the fixed policy-mappings OID.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPolicyMappingsExtension extends TElCustomExtension
{
  /**
   * Each element is a TElPolicyMapping; GetPolicies casts to that type, so nothing else may be
   * added.
   */
  protected ArrayList FList = new ArrayList();

  protected final void ClearList()
  {
    FList.clear();
  }

  @Override
  protected void Clear()
  {
    ClearList();
  }

  public final int GetCount()
  {
    int result = 0;
    result = FList.GetCount();
    return result;
  }

  /**
   * Growing appends new empty mappings one at a time until the size is Value. For example, going
   * from 2 to 5 adds three entries. Shrinking removes entries from index Value onward.
   */
  public final void SetCount( int Value)
  {
    if (FList.GetCount() <= Value) {
      while (FList.GetCount() < Value) {
        FList.Add(new TElPolicyMapping());
      }
    }
    else {
      FList.removeRange(Value, FList.GetCount() - Value);
    }
  }

  @Override
  public byte[] GetOID()
  {
    byte[] result = new byte[0];
    result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS);
    return result;
  }

  @Override
  public void SetOID( byte[] Value)
  {
  }

  /**
   * Mappings are appended after any entries already in the list, and the parsed OIDs are not
   * checked against each other.
   */
  @Override
  public void SetValue( byte[] Value)
  {
    TElASN1ConstrainedTag Tag = null;
    int OldCount = 0;
    super.SetValue(Value);
    Tag = new TElASN1ConstrainedTag();
    try {
      if (!Tag.LoadFromBuffer(Value)) {
        RaiseInvalidExtensionError();
      }
      else if (((Tag.SBASN1Tree$$157GetCount$public() != 1)) || (!Tag.GetField(0).CheckType((byte) 48, true))) {
        RaiseInvalidExtensionError();
      }
      else {
        // The loop bound is the last child index, so an empty outer SEQUENCE adds no mappings.
        int _for_loop = ((TElASN1ConstrainedTag) ((TObject) Tag.GetField(0))).SBASN1Tree$$157GetCount$public()-1;
        for (int I = 0; I <= _for_loop; I++) {
          if (!((TElASN1ConstrainedTag) ((TObject) Tag.GetField(0))).GetField(I).CheckType((byte) 48, true)) {
            RaiseInvalidExtensionError();
          }
          else {
            TElASN1ConstrainedTag SeqTag = ((TElASN1ConstrainedTag) ((TObject) ((TElASN1ConstrainedTag) ((TObject) Tag.GetField(0))).GetField(I)));
            // Each mapping must be a SEQUENCE of exactly two primitive OBJECT IDENTIFIERs (tag 6):
            // issuer first, then subject.
            if (((SeqTag.SBASN1Tree$$157GetCount$public() != 2)) || (!SeqTag.GetField(0).CheckType((byte) 6, false)) || (!SeqTag.GetField(1).CheckType((byte) 6, false))) {
              RaiseInvalidExtensionError();
            }
            else {
              // The new entry's index equals the old count. For example, with 3 entries the
              // mapping goes in slot 3 after the count becomes 4.
              OldCount = GetCount();
              SetCount(OldCount + 1);
              GetPolicies(OldCount).TElPolicyMapping$IssuerDomainPolicy$public$setter$427(((TElASN1SimpleTag) ((TObject) SeqTag.GetField(0))).SBASN1Tree$$101GetContent$public());
              GetPolicies(OldCount).TElPolicyMapping$SubjectDomainPolicy$public$setter$431(((TElASN1SimpleTag) ((TObject) SeqTag.GetField(1))).SBASN1Tree$$101GetContent$public());
            }
          }
        }
      }
    }
    finally {
      // The parsing tag is released in finally even when RaiseInvalidExtensionError leaves the
      // loop early.
      Object[] tagHolder = new Object[1];
      tagHolder[0] = Tag;
      SBUtils.FreeAndNil(tagHolder);
      Tag = (TElASN1ConstrainedTag) tagHolder[0];
    }
  }

  /**
   * Returns the stored object itself, so changes made through it change this extension.
   */
  public final TElPolicyMapping GetPolicies( int Index)
  {
    TElPolicyMapping result = null;
    result = ((TElPolicyMapping) FList.GetElementByIndex(Index));
    return result;
  }

  @Override
  public void Destroy()
  {
    ClearList();
    super.Destroy();
  }

  /**
   * Removes the entry at Index from the list; the entries after it shift down by one.
   */
  public final void Remove( int Index)
  {
    TElPolicyMapping policy = null;
    policy = ((TElPolicyMapping) FList.GetElementByIndex(Index));
    FList.RemoveAt(Index);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
