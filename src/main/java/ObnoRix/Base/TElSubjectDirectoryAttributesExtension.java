/*
 * Holds a certificate extension's payload as a list of attributes, each one an OID with a set of
 * encoded values. SetValue parses the raw bytes into an ASN.1 tree, rebuilds the shared
 * FAttributes collection from it, and then frees the tree. Clear empties the collection and
 * Destroy releases it. Both getters return the same live collection, so callers edit the stored
 * attributes directly, while GetOID returns a fixed constant that SetOID cannot change.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElSubjectDirectoryAttributesExtension extends TElCustomExtension
{

  static {
    fpc_init_typed_consts_helper();
  }
  

  /**
   * Owned by this object: Clear and SetValue reset it to zero entries, and Destroy releases it.
   */
  TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();
  
  @Override
  protected void Clear()
  {
    super.Clear();
    FAttributes.SetCount(0);
  }
  
  @Override
  public byte[] GetOID()
  {
    byte[] result;
    
    result = new byte[0];
    // The OID comes from a shared constant and never from a value passed to SetOID.
    result = TBufferTypeConst.assign(ObnoRix.Base.SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES);
    return result;
  }
  
  /**
   * Ignores Value, so the OID reported by GetOID stays fixed.
   */
  @Override
  public void SetOID(byte[] Value) {}
  
  @Override
  public void SetValue(byte[] Value)
  {
    byte[] buf;
    int i, j, size;
    int lastAttr, lastValue;
    TElASN1ConstrainedTag Tag;
    TElASN1ConstrainedTag CTag;
    TElASN1ConstrainedTag AttrTag;
    TElASN1ConstrainedTag ValTag;
    
    buf = new byte[0];
    // The base class receives the raw bytes first, and the list is then rebuilt from scratch, so
    // no earlier entries survive a new value.
    super.SetValue(Value);
    
    FAttributes.SetCount(0);
    Tag = new TElASN1ConstrainedTag();
    try
    {
      // Parsing requires exactly one top-level constructed SEQUENCE (tag 48). If loading fails or
      // the shape differs, the list stays empty and no error is raised.
      if ((Tag.LoadFromBuffer(Value)) && (Tag.SBASN1Tree$$157GetCount$public() == 1) && (Tag.GetField(0).CheckType((byte)48, true))) {
        CTag = (TElASN1ConstrainedTag)Tag.GetField(0);
        lastAttr = CTag.SBASN1Tree$$157GetCount$public() - 1;
        for (i = 0; i <= lastAttr; i++)
        {
          // Elements that are not constructed SEQUENCEs are skipped without notice.
          if (CTag.GetField(i).CheckType((byte)48, true)) {
            AttrTag = (TElASN1ConstrainedTag)CTag.GetField(i);
            // each attribute is SEQUENCE { OID, SET OF values }
            if ((AttrTag.SBASN1Tree$$157GetCount$public() == 2) && (AttrTag.GetField(0).CheckType((byte)6, false)) && (AttrTag.GetField(1).CheckType((byte)49, true))) {
              // The count is grown before indexing, so the new attribute sits at GetCount()-1,
              // holding the OID's content bytes.
              FAttributes.SetCount(FAttributes.GetCount() + 1);
              FAttributes.SetAttribute(FAttributes.GetCount() - 1, ((TElASN1SimpleTag)AttrTag.GetField(0)).SBASN1Tree$$101GetContent$public());
              ValTag = (TElASN1ConstrainedTag)AttrTag.GetField(1);
              lastValue = ValTag.SBASN1Tree$$157GetCount$public() - 1;
              for (j = 0; j <= lastValue; j++)
              {
                size = 0;
                // first call obtains the required size, second one fills the buffer
                byte[][] box = new byte[1][];
                // The one-element arrays act as by-reference parameters, because SaveToBuffer may
                // replace the buffer and reports the size back through them.
                system.fpc_initialize_array_dynarr(box, 0);
                byte[][] cell = box;
                cell[0] = buf;
                int[] sizeBox = new int[1];
                sizeBox[0] = size;
                ValTag.GetField(j).SaveToBuffer(cell, sizeBox);
                buf = cell[0];
                size = sizeBox[0];
                // Resizes the buffer to the reported size so the second save has room, so a value
                // reported as 5 bytes gets a 5-byte array.
                buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
                byte[][] box2 = new byte[1][];
                system.fpc_initialize_array_dynarr(box2, 0);
                byte[][] cell2 = box2;
                cell2[0] = buf;
                int[] sizeBox2 = new int[1];
                sizeBox2[0] = size;
                ValTag.GetField(j).SaveToBuffer(cell2, sizeBox2);
                buf = cell2[0];
                size = sizeBox2[0];
                buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
                // Values are appended to the attribute just added, in their order within the SET.
                FAttributes.GetValues(FAttributes.GetCount() - 1).Add(buf);
              }
            }
          }
        }
      }
    }
    finally
    {
      // The parse tree is released whether parsing succeeds or throws.
      Object[] box = new Object[1];
      box[0] = Tag;
      ObnoRix.Base.SBUtils.FreeAndNil(box);
      Tag = (TElASN1ConstrainedTag)box[0];
    }
  }
  
  @Override
  public void Destroy()
  {
    // The collection is released before the base class is destroyed.
    Object[] box = new Object[1];
    box[0] = FAttributes;
    ObnoRix.Base.SBUtils.FreeAndNil(box);
    FAttributes = (TElPKCS7Attributes)box[0];
    super.Destroy();
  }
  
  /**
   * Returns the same collection as GetAttributes, and neither getter makes a copy.
   */
  public final TElPKCS7Attributes TElSubjectDirectoryAttributesExtension$Attributes$public$getter$701()
  {
    TElPKCS7Attributes result;
    
    result = FAttributes;
    return result;
  }
  
  public final TElPKCS7Attributes GetAttributes()
  {
    TElPKCS7Attributes result;
    
    result = FAttributes;
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
}
