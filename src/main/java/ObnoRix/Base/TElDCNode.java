/*
 * Holds a tree of named nodes, each with a string value, a list of "name=value" parameters and
 * ordered children, used as the in-memory form that an encoding object writes to or reads from a
 * stream. Writers call the AddNode overloads, which turn integers, booleans, string lists and
 * relative distinguished names into child nodes. Readers call the Read methods, which search
 * direct children by name and use the first match. LoadFromStream and SaveToStream hand the whole
 * tree to a TElDCEncoding, falling back to the default encoding when none is given.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDCNode extends TObject
{
  /**
   * Direct children in insertion order; the index AddNode returns is a position in this list, as
   * GetNode and RemoveNode expect.
   */
  protected ArrayList FNodes;
  protected String FName = SBStrUtils.EmptyString;
  protected String FValue;
  /**
   * Per-node attributes kept as "name=value" strings; ReadRDN parses the "oid" and "tag" entries
   * back out.
   */
  protected TElStringList FParams;

  public final TElDCNode GetNode(int Index)
  {
    TElDCNode result;
    result = (TElDCNode)(FNodes.GetElementByIndex(Index));
    return result;
  }

  public final int GetNodeCount()
  {
    int result;
    result = FNodes.GetCount();
    return result;
  }

  public final TElDCEncoding GetDefaultEncoding()
  {
    TElDCEncoding result;
    result = SBDCEnc.GetDefaultDCEncoding();
    return result;
  }

  public TElDCNode()
  {
    FNodes = new ArrayList();
    FParams = new TElStringList();
    FValue = SBStrUtils.EmptyString;
    
  }

  public void Destroy()
  {
    // Children are cleared before the list is released; the one-element array lets
    // SBUtils.FreeAndNil replace the reference, which is then written back into the field.
    Clear();
    {
      Object[] iO = new Object[1];
      iO[0] = FNodes;
      SBUtils.FreeAndNil(iO);
      FNodes = (ArrayList)(iO[0]);
    }

    {
      Object[] iO = new Object[1];
      iO[0] = FParams;
      SBUtils.FreeAndNil(iO);
      FParams = (TElStringList)(iO[0]);
    }

    super.Destroy();
  }

  /**
   * Appends a child with empty name and value and no params, and returns its index, which the
   * overloads below use to fill it in.
   */
  public final int AddNode()
  {
    int result;
    result = FNodes.Add(new TElDCNode());
    return result;
  }

  public final int AddNode(String Name, String Value)
  {
    int result;
    result = AddNode();
    GetNode(result).TElDCNode$Name$public$setter$30(Name);
    GetNode(result).TElDCNode$Value$public$setter$34(Value);
    return result;
  }

  public final int AddNode(String Name, int Value)
  {
    int result;
    result = AddNode();
    GetNode(result).TElDCNode$Name$public$setter$30(Name);
    // The integer is stored as decimal text, so ReadInteger with the same name parses it back with
    // StrToInt.
    GetNode(result).TElDCNode$Value$public$setter$34(SBStrUtils.IntToStr(Value));
    return result;
  }

  public final int AddNode(String Name, boolean Value)
  {
    int result;
    result = AddNode();
    GetNode(result).TElDCNode$Name$public$setter$30(Name);
    // BooleanToStr here pairs with SBDCEnc.StrToBoolean in ReadBoolean, so the text form
    // round-trips.
    GetNode(result).TElDCNode$Value$public$setter$34(SBDCEnc.BooleanToStr(Value));
    return result;
  }

  /**
   * Writes one child named Name, under which each RDN entry becomes a grandchild named ElemName,
   * with the OID in an "oid" parameter and the value as the node value. Both pass through
   * BinaryToString, which ReadRDN reverses with Base16DecodeString; an empty RDN yields a child
   * with no grandchildren.
   */
  public final int AddNode(String Name, TElRelativeDistinguishedName Value, String ElemName)
  {
    int result;
    int I;
    int J;
    TElDCNode SubNode;

    result = AddNode();
    GetNode(result).TElDCNode$Name$public$setter$30(Name);

    I = 0;
    for (int stop = Value.GetCount() - 1; I <= stop; I++)
    {
      J = GetNode(result).AddNode();
      SubNode = GetNode(result).GetNode(J);

      SubNode.TElDCNode$Name$public$setter$30(ElemName);
      SubNode.TElDCNode$Params$public$getter$37().Add("oid=" + SBUtils.BinaryToString(Value.GetOIDs(I)));
      // Masking keeps only the low eight bits, so the tag text is in 0..255 and ReadRDN can cast
      // it back to a byte.
      SubNode.TElDCNode$Params$public$getter$37().Add("tag=" + SBStrUtils.IntToStr(Value.GetTags(I) & 0xFF));
      SubNode.TElDCNode$Value$public$setter$34(SBUtils.BinaryToString(Value.GetValues(I)));
    }
    return result;
  }

  /**
   * Each string in Value becomes one grandchild named ElemName holding that string, in list order.
   */
  public final int AddNode(String Name, TElStringList Value, String ElemName)
  {
    int result;
    int I;
    int J;
    TElDCNode SubNode;

    result = AddNode();
    GetNode(result).TElDCNode$Name$public$setter$30(Name);

    I = 0;
    for (int stop = Value.GetCount() - 1; I <= stop; I++)
    {
      J = GetNode(result).AddNode();
      SubNode = GetNode(result).GetNode(J);

      SubNode.TElDCNode$Name$public$setter$30(ElemName);
      SubNode.TElDCNode$Value$public$setter$34(Value.GetString(I));
    }
    return result;
  }

  public final void RemoveNode(int Index)
  {
    FNodes.RemoveAt(Index);
  }

  public final void Clear()
  {
    // Only empties the child list; this node's own name, value and params stay.
    FNodes.clear();
  }

  /**
   * Scans direct children in order and returns the value of the first whose name equals Name, so
   * later children with a duplicate name are never read. With no match, including a node with no
   * children, it returns Default, or throws EElDCEncodingError when RaiseExceptionIfNotFound is
   * set.
   */
  public final String ReadString(String Name, String Default, boolean RaiseExceptionIfNotFound)
  {
    try
    {
      String result;
      boolean Found;
      int I;

      Found = false;

      result = SBStrUtils.EmptyString;
      I = 0;
      for (int stop = GetNodeCount() - 1; I <= stop; I++)
      if ( system.fpc_unicodestr_compare_equal(GetNode(I).TElDCNode$Name$public$getter$29(), Name) == 0)
      {
        result = GetNode(I).TElDCNode$Value$public$getter$33();
        Found = true;
        break;
      }
      if (!Found)
      {
        if (RaiseExceptionIfNotFound)
          throw new EElDCEncodingError("Required node not found");
        else
          result = Default;
      }
      return result;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public final int ReadInteger(String Name, int Default, boolean RaiseExceptionIfNotFound)
  {
    int result;
    String S;

    S = SBStrUtils.EmptyString;
    // The default goes through its decimal text so the found and missing cases share one StrToInt
    // call: for Default 7 and no match, S is "7" and the result is 7.
    S = ReadString(Name, SBStrUtils.IntToStr(Default), RaiseExceptionIfNotFound);

    result = SBStrUtils.StrToInt(S);
    return result;
  }

  public final boolean ReadBoolean(String Name, boolean Default, boolean RaiseExceptionIfNotFound)
  {
    boolean result;
    String S;

    S = SBStrUtils.EmptyString;
    S = ReadString(Name, SBDCEnc.BooleanToStr(Default), RaiseExceptionIfNotFound);

    result = SBDCEnc.StrToBoolean(S);
    return result;
  }

  /**
   * Uses only the first child named Name; each of its children appends one entry to RDN, and
   * entries already in RDN are kept.
   */
  public final void ReadRDN(String Name, TElRelativeDistinguishedName RDN, boolean RaiseExceptionIfNotFound)
  {
    try
    {
      byte[] OIDStr;
      byte[] ValStr;
      String TagStr;
      int I;
      int J;
      int K;
      TElDCNode SubNode;
      String ParName;
      String ParValue;
      boolean Found;

      Found = false;
      OIDStr = SBUtils.EmptyBuffer();
      ValStr = SBUtils.EmptyBuffer();

      TagStr = SBStrUtils.EmptyString;
      ParName = SBStrUtils.EmptyString;
      ParValue = SBStrUtils.EmptyString;
      I = 0;
      for (int stop = GetNodeCount() - 1; I <= stop; I++)
      if ( system.fpc_unicodestr_compare_equal(GetNode(I).TElDCNode$Name$public$getter$29(), Name) == 0)
      {
        J = 0;
        for (int stop1 = GetNode(I).GetNodeCount() - 1; J <= stop1; J++)
        {
          // Reset for each grandchild so one lacking an "oid" or "tag" parameter gets an empty OID
          // and tag 0, not the previous entry's.
          OIDStr = SBUtils.EmptyBuffer();
          TagStr = SBStrUtils.EmptyString;

          SubNode = GetNode(I).GetNode(J);
          K = 0;
          for (int stop2 = SubNode.TElDCNode$Params$public$getter$37().GetCount() - 1; K <= stop2; K++)
          {
            // each parameter is stored as "name=value"
            int tmp1, tmp2;
            tmp1 = system.Pos((byte)('='), SubNode.TElDCNode$Params$public$getter$37().GetString(K));
            // Pos is 1-based: for "tag=12" it gives 4, so ParName is Copy(s, 1, 3) = "tag" and
            // ParValue starts at position 5, giving "12"; passing the full length as the count
            // just takes the rest.
            ParName = SBStrUtils.Copy(SubNode.TElDCNode$Params$public$getter$37().GetString(K), 1, tmp1 - 1);
            tmp2 = tmp1 + 1;
            {
              int value;
              if (SubNode.TElDCNode$Params$public$getter$37().GetString(K) == null)
                value = 0;
              else
                value = SubNode.TElDCNode$Params$public$getter$37().GetString(K).length();
              ParValue = SBStrUtils.Copy(SubNode.TElDCNode$Params$public$getter$37().GetString(K), tmp2, value);
            };

            // Parameters other than "oid" and "tag" are ignored; if one appears twice, the later
            // one wins.
            if (system.fpc_unicodestr_compare_equal(ParName, "oid") != 0)
            {
              if (system.fpc_unicodestr_compare_equal(ParName, "tag") == 0)
                TagStr = ParValue;
            }
            else
              OIDStr = SBEncoding.Base16DecodeString(ParValue);
          }
          ValStr = SBEncoding.Base16DecodeString(SubNode.TElDCNode$Value$public$getter$33());
          // StrToIntDef turns a missing or non-numeric tag into 0.
          RDN.Add(OIDStr, ValStr, (byte)(SBStrUtils.StrToIntDef(TagStr, 0) & 0xFF));
        };
        Found = true;
        break;
      }
      if (!Found && RaiseExceptionIfNotFound)
        throw new EElDCEncodingError("Required node not found");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Appends the values of the first matching child's children to Lst without clearing it, so
   * earlier contents of Lst stay in front.
   */
  public final void ReadStringList(String Name, TElStringList Lst, boolean RaiseExceptionIfNotFound)
  {
    try
    {
      boolean Found;
      int I;
      int J;

      Found = false;

      I = 0;
      for (int stop1 = GetNodeCount() - 1; I <= stop1; I++)
      if ( system.fpc_unicodestr_compare_equal(GetNode(I).TElDCNode$Name$public$getter$29(), Name) == 0)
      {
        J = 0;
        for (int stop = GetNode(I).GetNodeCount() - 1; J <= stop; J++)
          Lst.Add(GetNode(I).GetNode(J).TElDCNode$Value$public$getter$33());

        Found = true;
        break;
      }
      if (!Found && RaiseExceptionIfNotFound)
        throw new EElDCEncodingError("Required node not found");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * A null Encoding falls back to the default, and only when that is also null does it throw;
   * Count is passed on to Decode, which fills this node from Stream.
   */
  public final void LoadFromStream(TElStream Stream, int Count, TElDCEncoding Encoding)
  {
    try
    {
      if (Encoding == null)
        Encoding = GetDefaultEncoding();

      if (Encoding != null)
        Encoding.Decode(this, Stream, Count);
      else
        throw new EElDCEncodingError("Encoding object not found");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public final void SaveToStream(TElStream Stream, TElDCEncoding Encoding)
  {
    try
    {
      if (Encoding == null)
        Encoding = GetDefaultEncoding();

      if (Encoding != null)
        Encoding.Encode(this, Stream);
      else
        throw new EElDCEncodingError("Encoding object not found");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public final String TElDCNode$Name$public$getter$29()
  {
    String result;
    result = FName;
    return result;
  }

  public final void TElDCNode$Name$public$setter$30(String newValue)
  {
    FName = newValue;
  }

  public final String TElDCNode$Value$public$getter$33()
  {
    String result;
    result = FValue;
    return result;
  }

  public final void TElDCNode$Value$public$setter$34(String newValue)
  {
    FValue = newValue;
  }

  /**
   * Returns the field itself, so Add calls on the result change this node's params, as AddNode
   * does for RDN entries.
   */
  public final TElStringList TElDCNode$Params$public$getter$37()
  {
    TElStringList result;
    result = FParams;
    return result;
  }

  public final String GetName()
  {
    String result;
    result = FName;
    return result;
  }

  public final void SetName(String Value)
  {
    FName = Value;
  }

  public final String GetValue()
  {
    String result;
    result = FValue;
    return result;
  }

  public final void SetValue(String Value)
  {
    FValue = Value;
  }

  public final TElStringList GetParams()
  {
    TElStringList result;
    result = FParams;
    return result;
  }


  static public void fpc_init_typed_consts_helper()
  {
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }


  static 
  {
    fpc_init_typed_consts_helper();
  }
}
