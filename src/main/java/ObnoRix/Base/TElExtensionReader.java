package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElExtensionReader extends TObject
{
    TElCertificateExtensions FCertificateExtensions;
    boolean FStrictMode;

    static
    {
        fpc_init_typed_consts_helper();
    }
  
    public TElExtensionReader(TElCertificateExtensions Exts, boolean StrictMode) 
    {
      FCertificateExtensions = Exts;
      FStrictMode = StrictMode;
    }
  
    public final void ParseExtension(byte[] OID, boolean Critical, byte[] Content)
    {
      try
      {
        TElCustomExtension Exten;
        
        if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS)) ||
           SBUtils.CompareContent(OID, SBUtils.BufferTypeOfString("U\u001d\n")))
        { //SB_CERT_OID_BASIC_CONSTRAINTS
            Exten = FCertificateExtensions.TElCertificateExtensions$BasicConstraints$public$getter$745();
            FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x100);
        }
        else 
          if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER)) ||
             SBUtils.CompareContent(OID, SBUtils.BufferTypeOfString("U\u001d\u0001")) )
          { //SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER + AltName
              Exten = FCertificateExtensions.TElCertificateExtensions$AuthorityKeyIdentifier$public$getter$716();
              FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 1);
              if(FStrictMode && Critical)
                throw new EElCertificateError("Non-critical extension is marked as critical");
          }
          else 
            if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER)) )
            { //SB_CERT_OID_SUBJECT_KEY_IDENTIFIER
              Exten = FCertificateExtensions.TElCertificateExtensions$SubjectKeyIdentifier$public$getter$719();
              FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 2);
              if(FStrictMode && Critical)
                throw new EElCertificateError("Non-critical extension is marked as critical");
            }
            else 
              if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_KEY_USAGE)) )
              { //SB_CERT_OID_KEY_USAGE
                  Exten = FCertificateExtensions.TElCertificateExtensions$KeyUsage$public$getter$722();
                  FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 4);
              }
              else 
                if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD)) )
                { //SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD
                    Exten = FCertificateExtensions.TElCertificateExtensions$PrivateKeyUsagePeriod$public$getter$726();
                    FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 8);
                }
                else 
                  if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES)) )
                  { //SB_CERT_OID_CERTIFICATE_POLICIES
                      Exten = FCertificateExtensions.TElCertificateExtensions$CertificatePolicies$public$getter$730();
                      FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x10);
                  }
                  else 
                    if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS)) )
                    { //SB_CERT_OID_POLICY_MAPPINGS
                      Exten = FCertificateExtensions.TElCertificateExtensions$PolicyMappings$public$getter$733();
                      FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x20);
                      if(FStrictMode && Critical)
                        throw new EElCertificateError("Non-critical extension is marked as critical");
                    }
                    else 
                      if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS)) )
                      { //SB_CERT_OID_POLICY_CONSTRAINTS
                        Exten = FCertificateExtensions.TElCertificateExtensions$PolicyConstraints$public$getter$752();
                        FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x400);
                      }
                      else 
                        if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE)) )
                        { //SB_CERT_OID_EXTENDED_KEY_USAGE
                          Exten = FCertificateExtensions.TElCertificateExtensions$ExtendedKeyUsage$public$getter$756();
                          FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x800);
                        }
                        else 
                          if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS)) )
                          { //SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS
                              Exten = FCertificateExtensions.TElCertificateExtensions$AuthorityInformationAccess$public$getter$762();
                              FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x2000);
                              if(FStrictMode && Critical)
                                throw new EElCertificateError("Non-critical extension is marked as critical");
                          }
                          else 
                            if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS)) )
                            { //SB_CERT_OID_NAME_CONSTRAINTS
                              Exten = FCertificateExtensions.TElCertificateExtensions$NameConstraints$public$getter$749();
                              FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x200);
                            }
                            else 
                              if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS)) )
                              { //SB_CERT_OID_CRL_DISTRIBUTION_POINTS
                                  Exten = FCertificateExtensions.TElCertificateExtensions$CRLDistributionPoints$public$getter$759();
                                  FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x1000);
                              }
                              else 
                                if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME)) )
                                { //SB_CERT_OID_ISSUER_ALTERNATIVE_NAME
                                    Exten = FCertificateExtensions.TElCertificateExtensions$IssuerAlternativeName$public$getter$741();
                                    FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x80);
                                }
                                else 
                                  if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME)) )
                                  { //SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME
                                      Exten = FCertificateExtensions.TElCertificateExtensions$SubjectAlternativeName$public$getter$737();
                                      FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x40);
                                  }
                                  else 
                                    if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE)) )
                                    { //SB_CERT_OID_NETSCAPE_CERT_TYPE
                                        Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeCertType$public$getter$765();
                                        FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x4000);
                                    }
                                    else 
                                      if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL)) )
                                      { //SB_CERT_OID_NETSCAPE_BASE_URL
                                          Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeBaseURL$public$getter$773();
                                          FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x8000);
                                      }
                                      else 
                                        if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL)) )
                                        { //SB_CERT_OID_NETSCAPE_REVOKE_URL
                                            Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeRevokeURL$public$getter$777();
                                            FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x10000);
                                        }
                                        else 
                                          if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL)) )
                                          { //SB_CERT_OID_NETSCAPE_CA_REVOKE_URL
                                              Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeCARevokeURL$public$getter$781();
                                              FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x20000);
                                          }
                                          else 
                                            if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL)) )
                                            { //SB_CERT_OID_NETSCAPE_RENEWAL_URL
                                                Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeRenewalURL$public$getter$785();
                                                FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x40000);
                                            }
                                            else 
                                              if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY)) )
                                              { //SB_CERT_OID_NETSCAPE_CA_POLICY
                                                  Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeCAPolicy$public$getter$789();
                                                  FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x80000);
                                              }
                                              else 
                                                if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME)) )
                                                { //SB_CERT_OID_NETSCAPE_SERVER_NAME
                                                    Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeServerName$public$getter$793();
                                                    FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x100000);
                                                }
                                                else 
                                                  if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT)) )
                                                  { //SB_CERT_OID_NETSCAPE_COMMENT
                                                    Exten = FCertificateExtensions.TElCertificateExtensions$NetscapeComment$public$getter$769();
                                                    FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x200000);
                                                  }
                                                  else 
                                                    if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME)) )
                                                    { //SB_CERT_OID_COMMONNAME
                                                      Exten = FCertificateExtensions.TElCertificateExtensions$CommonName$public$getter$797();
                                                      FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x400000);
                                                    }
                                                    else 
                                                      if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES)) )
                                                      { //SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES
                                                        Exten = FCertificateExtensions.TElCertificateExtensions$SubjectDirectoryAttributes$public$getter$801();
                                                        FCertificateExtensions.TElCertificateExtensions$Included$public$setter$809(FCertificateExtensions.TElCertificateExtensions$Included$public$getter$808() | 0x800000);
                                                      }
                                                      else
                                                      { //нет такого
                                                        Exten = new TElCustomExtension();
                                                        FCertificateExtensions.FOtherList.Add(Exten);
                                                      }
      
        if(Exten != null)
        {
          Exten.SetCritical(Critical);
          try
          {
            Exten.SetValue(Content);
          }
          catch (Throwable e)
          {
            if (Critical && FStrictMode)
              throw e;
          }
          Exten.SetOID(OID);
        }
      }
      catch (Throwable e)
      {
        throw sneakyRethrow(e);
      }
    }
  
    public final TElCertificateExtensions TElExtensionReader$Extensions$public$getter$896()
    {
        return FCertificateExtensions;
    }
    
    public final TElCertificateExtensions GetExtensions()
    { 
        return FCertificateExtensions;
    }

    public TElExtensionReader()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
