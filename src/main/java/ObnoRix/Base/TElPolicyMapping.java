/*
 * Pairs two policy identifiers, an issuer domain policy and a subject domain policy, stored as
 * byte arrays. TElPolicyMappingsExtension fills one instance per parsed mapping with the content
 * bytes of two OBJECT IDENTIFIER tags. The property accessors and the Get/Set methods read and
 * write the same two fields by reference.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPolicyMapping extends TObject
{
  /**
   * Both fields hold OID content bytes only, without tag or length, and are null until set.
   */
  protected byte[] FIssuerDomainPolicy;
  protected byte[] FSubjectDomainPolicy;

  public final byte[] TElPolicyMapping$IssuerDomainPolicy$public$getter$426()
  {
    byte[] result = new byte[0];
        result = FIssuerDomainPolicy;
    return result;
  }

  public final void TElPolicyMapping$IssuerDomainPolicy$public$setter$427( byte[] __fpc_newval__)
  {
        FIssuerDomainPolicy = __fpc_newval__;
  }

  public final byte[] TElPolicyMapping$SubjectDomainPolicy$public$getter$430()
  {
    byte[] result = new byte[0];
        result = FSubjectDomainPolicy;
    return result;
  }

  public final void TElPolicyMapping$SubjectDomainPolicy$public$setter$431( byte[] __fpc_newval__)
  {
        FSubjectDomainPolicy = __fpc_newval__;
  }

  /**
   * Same result as the property getter; the stored array is returned, not a copy.
   */
  public final byte[] GetIssuerDomainPolicy()
  {
    byte[] result = new byte[0];
    result = FIssuerDomainPolicy;
    return result;
  }

  public final void SetIssuerDomainPolicy( byte[] Value)
  {
    FIssuerDomainPolicy = Value;
  }

  public final byte[] GetSubjectDomainPolicy()
  {
    byte[] result = new byte[0];
    result = FSubjectDomainPolicy;
    return result;
  }

  /**
   * Stores the caller's array; later changes to it show through GetSubjectDomainPolicy.
   */
  public final void SetSubjectDomainPolicy( byte[] Value)
  {
    FSubjectDomainPolicy = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
