/*
 * Holds a subject public key's algorithm identifier together with raw key bytes. The algorithm
 * object is owned here: Clear and Destroy both free it and leave the field null. After that,
 * GetPublicKeyAlgorithm reports 32767 and GetPublicKeyAlgorithmIdentifier returns null.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElSubjectPublicKeyInfo extends TObject
{

  static {
    fpc_init_typed_consts_helper();
  }
  

  TElAlgorithmIdentifier FAlgorithm;
  
  byte[] FRawData;
  
  byte[] FFullData;
  
  public TElSubjectPublicKeyInfo()
  {
    FAlgorithm = null;
  }
  
  /**
   * Returns the owned instance, which becomes invalid after Clear or Destroy.
   */
  public final TElAlgorithmIdentifier GetPublicKeyAlgorithmIdentifier()
  {
    TElAlgorithmIdentifier result;
    
    result = FAlgorithm;
    return result;
  }
  
  public final int GetPublicKeyAlgorithm()
  {
    int result;
    
    // With no algorithm set, returns 32767 instead of asking FAlgorithm.
    if (FAlgorithm == null) {
      result = 32767;
    } else {
      result = FAlgorithm.TElAlgorithmIdentifier$Algorithm$public$getter$37();
    }
    return result;
  }
  
  public final byte[] GetRawData()
  {
    byte[] result;
    
    result = new byte[0];
    result = FRawData;
    return result;
  }
  
  @Override
  public void Destroy()
  {
    Object[] box;
    
    if (FAlgorithm != null)
    {
      box = new Object[1];
      box[0] = FAlgorithm;
      ObnoRix.Base.SBUtils.FreeAndNil(box);
      FAlgorithm = (TElAlgorithmIdentifier)box[0];
    }
    super.Destroy();
  }
  
  /**
   * Only the algorithm is released; FRawData and FFullData keep their contents.
   */
  public final void Clear()
  {
    Object[] box;
    
    if (FAlgorithm != null)
    {
      box = new Object[1];
      box[0] = FAlgorithm;
      ObnoRix.Base.SBUtils.FreeAndNil(box);
      FAlgorithm = (TElAlgorithmIdentifier)box[0];
    }
  }
  
  public static void fpc_init_typed_consts_helper() {}
}
