/*
 * Plain holder for two byte arrays, an identifier value and its assigner. Both the property
 * accessors and the Get methods read the same fields directly, with no copying or validation.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPermanentIdentifier extends TObject
{
  /**
   * Both fields start as null, because no constructor or clear step sets them.
   */
  protected byte[] FPermanentIdentifier;
  protected byte[] FAssigner;

  public final byte[] TElPermanentIdentifier$PermanentIdentifier$public$getter$56()
  {
    byte[] result = new byte[0];
        result = FPermanentIdentifier;
    return result;
  }

  public final void TElPermanentIdentifier$PermanentIdentifier$public$setter$57( byte[] __fpc_newval__)
  {
        FPermanentIdentifier = __fpc_newval__;
  }

  public final byte[] TElPermanentIdentifier$Assigner$public$getter$60()
  {
    byte[] result = new byte[0];
        result = FAssigner;
    return result;
  }

  public final void TElPermanentIdentifier$Assigner$public$setter$61( byte[] __fpc_newval__)
  {
        FAssigner = __fpc_newval__;
  }

  /**
   * Gives the same result as the property getter, including null when no value has been set.
   */
  public final byte[] GetPermanentIdentifier()
  {
    byte[] result = new byte[0];
    result = FPermanentIdentifier;
    return result;
  }

  public final byte[] GetAssigner()
  {
    byte[] result = new byte[0];
    result = FAssigner;
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
