package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7Message extends TObject
{
  TElASN1ConstrainedTag FMessage;
  TSBPKCS7ContentType FContentType;
  byte[] FData;
  boolean FUseImplicitContent;
  boolean FUseUndefSize;
  TElPKCS7EnvelopedData FEnvelopedData;
  TElPKCS7CompressedData FCompressedData;
  TElPKCS7SignedData FSignedData;
  TElPKCS7DigestedData FDigestedData;
  TElPKCS7EncryptedData FEncryptedData;
  TElPKCS7SignedAndEnvelopedData FSignedAndEnvelopedData;
  TElPKCS7AuthenticatedData FAuthenticatedData;
  TElPKCS7TimestampedData FTimestampedData;
  boolean FNoOuterContentInfo;
  boolean FAllowUnknownContentTypes;
  byte[] FCustomContentType;

  static
  {
    fpc_init_typed_consts_helper();
  }

  protected final int ProcessMessage()
  {
    byte[] Cnt = new byte[0];
    TElASN1CustomTag ObjTag;
    TElASN1CustomTag InnerTag;
    int result;
    if ( FMessage.SBASN1Tree$$157GetCount$public() < 1 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_NO_DATA;
      return result;
    }
    if ( !FNoOuterContentInfo )
    {
      TElASN1CustomTag Tag = FMessage.GetField(0);
      if ( !Tag.CheckType( (byte) 0x30, true ) )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
        return result;
      }
      if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() < 1 )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
        return result;
      }
      ObjTag = (( TElASN1ConstrainedTag ) Tag).GetField(0);
      if ( ObjTag.SBASN1Tree$$32GetConstrained$public() || ( (ObjTag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 6 ) )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
        return result;
      }
      if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() < 2 )
        InnerTag = null;
      else
      {
        InnerTag = (( TElASN1ConstrainedTag ) Tag).GetField(1);
        if ( !InnerTag.SBASN1Tree$$32GetConstrained$public() )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
          return result;
        }
        if ( (( TElASN1ConstrainedTag ) InnerTag).SBASN1Tree$$157GetCount$public() < 1 )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
          return result;
        }
        InnerTag = (( TElASN1ConstrainedTag ) InnerTag).GetField(0);
      }
    }
    else
    {
      InnerTag = FMessage.GetField(0);
      ObjTag = null;
    }
    if ( ObjTag == null )
      Cnt = new byte[0];
    else
      Cnt = (( TElASN1SimpleTag ) ObjTag).SBASN1Tree$$101GetContent$public();
    // without an outer ContentInfo the preset content type decides how the inner tag is parsed
    if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 0 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctData;
      result = ProcessData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_SIGNED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 1 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctSignedData;
      result = ProcessSignedData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 2 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctEnvelopedData;
      result = ProcessEnvelopedData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 7 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctCompressedData;
      result = ProcessCompressedData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 3 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctSignedAndEnvelopedData;
      result = ProcessSignedEnvelopedData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 4 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctDigestedData;
      result = ProcessDigestData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 5 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctEncryptedData;
      result = ProcessEncryptedData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 6 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctAuthenticatedData;
      result = ProcessAuthenticatedData(InnerTag);
    }
    else if ( ( (ObjTag != null) && SBUtils.CompareContent( Cnt, TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA ) ) ) ||
      ( (ObjTag == null) && ( FContentType.fpcOrdinal() == 8 ) ) )
    {
      FContentType = TSBPKCS7ContentType.ctTimestampedData;
      result = ProcessTimestampedData(InnerTag);
    }
    else if ( !FAllowUnknownContentTypes )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE;
    }
    else
    {
      FContentType = TSBPKCS7ContentType.ctUnknown;
      if ( ObjTag != null )
        FCustomContentType = Cnt;
      result = ProcessUnknownData(InnerTag);
    }
    return result;
  }

  protected int ProcessData(TElASN1CustomTag Tag)
  {
    int result;
    if ( Tag == null )
    {
      FData = new byte[0];
      result = 0;
    }
    else
    {
      if ( (Tag.SBASN1Tree$$35GetTagNum$public() & 0xFF) != 4 )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
        return result;
      }
      if ( !Tag.SBASN1Tree$$32GetConstrained$public() )
        FData = (( TElASN1SimpleTag ) Tag).SBASN1Tree$$101GetContent$public();
      else
      {
        int MsgSize = 0;
        byte[][] DataRef = { FData };
        int[] SizeRef = { MsgSize };
        (( TElASN1ConstrainedTag ) Tag).SaveContentToBuffer( DataRef, SizeRef );
        FData = DataRef[0];
        MsgSize = SizeRef[0];
        FData = (byte[]) system.fpc_setlength_dynarr_generic( FData, new byte[MsgSize], false, true );
        DataRef = new byte[][] { FData };
        SizeRef = new int[] { MsgSize };
        (( TElASN1ConstrainedTag ) Tag).SaveContentToBuffer( DataRef, SizeRef );
        FData = DataRef[0];
        MsgSize = SizeRef[0];
        FData = (byte[]) system.fpc_setlength_dynarr_generic( FData, new byte[MsgSize], false, true );
      }
      result = 0;
    }
    return result;
  }

  protected int ProcessUnknownData(TElASN1CustomTag Tag)
  {
    int result;
    if ( Tag == null )
    {
      FData = new byte[0];
    }
    else
    {
      if ( !Tag.SBASN1Tree$$32GetConstrained$public() )
        FData = (( TElASN1SimpleTag ) Tag).SBASN1Tree$$101GetContent$public();
      else
      {
        int MsgSize = 0;
        byte[][] DataRef = { FData };
        int[] SizeRef = { MsgSize };
        (( TElASN1ConstrainedTag ) Tag).SaveToBuffer( DataRef, SizeRef );
        FData = DataRef[0];
        MsgSize = SizeRef[0];
        FData = (byte[]) system.fpc_setlength_dynarr_generic( FData, new byte[MsgSize], false, true );
        DataRef = new byte[][] { FData };
        SizeRef = new int[] { MsgSize };
        (( TElASN1ConstrainedTag ) Tag).SaveToBuffer( DataRef, SizeRef );
        FData = DataRef[0];
        MsgSize = SizeRef[0];
        FData = (byte[]) system.fpc_setlength_dynarr_generic( FData, new byte[MsgSize], false, true );
      }
    }
    result = 0;
    return result;
  }

  protected int ProcessSignedData(TElASN1CustomTag Tag)
  {
    $SBPKCS7$$_fpc_nestedvars$564 NestedVars = new $SBPKCS7$$_fpc_nestedvars$564();
    byte[] Cnt = new byte[0];
    byte[] TmpS = new byte[0];
    byte[] EnvDataPrefix = new byte[0];
    byte[] EnvDataPostfix = new byte[0];
    int result;
    FSignedData.FEncodedCertificates = SBUtils.EmptyBuffer();
    FSignedData.FEncodedCRLs = SBUtils.EmptyBuffer();
    FSignedData.FCertStorage.Clear();
    FSignedData.FCRLStorage.Clear();
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() || ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x30 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() < 4 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(0).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
          .GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 2 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      return result;
    }
    FUseUndefSize = Tag.TElASN1CustomTag$UndefSize$public$getter$24();
    TElASN1SimpleTag STag = ( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0);
    Cnt = STag.SBASN1Tree$$101GetContent$public();
    if ( !( (Cnt != null ? Cnt.length : 0) >= 1 && (Cnt[(Cnt != null ? Cnt.length : 0) - 1] & 0xFF) >= 1
          && (Cnt[(Cnt != null ? Cnt.length : 0) - 1] & 0xFF) <= 3 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA_VERSION;
      return result;
    }
    FSignedData.FVersion = Cnt[(Cnt != null ? Cnt.length : 0) - 1] & 0xFF;
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(1).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
        .GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      return result;
    }
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(2).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
        .GetField(2).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      return result;
    }
    TElPKCS7Message$SignedData$public$getter$618().ClearContentParts();
    byte[][] TmpSRef = { TmpS };
    boolean ContentInfoProcessed = SBPKCS7.ProcessContentInfo(
        (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(2)),
        TElPKCS7Message$SignedData$public$getter$618(), TmpSRef );
    TmpS = TmpSRef[0];
    if ( !ContentInfoProcessed )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      return result;
    }
    TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$ContentType$public$setter$327(TmpS);
    byte[][] PrefixRef = { EnvDataPrefix };
    byte[][] PostfixRef = { EnvDataPostfix };
    $ProcessSignedData$1353$ExtractEnvelopedDataPrefixAndPostfix( NestedVars,
        (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(2)),
        PrefixRef,
        PostfixRef );
    EnvDataPrefix = PrefixRef[0];
    EnvDataPostfix = PostfixRef[0];
    FSignedData.FEnvelopedContentPrefix = EnvDataPrefix;
    FSignedData.FEnvelopedContentPostfix = EnvDataPostfix;
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(3).SBASN1Tree$$32GetConstrained$public() && ( ((( TElASN1ConstrainedTag ) Tag)
        .GetField(3).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 160 )
        && (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > 4 )
    {
      int Sz;
      try
      {
        ProcessCertificates(
          (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(3)),
          FSignedData.FCertStorage );
        Sz = 0;
        byte[][] EncodedRef = { FSignedData.FEncodedCertificates };
        int[] SzRef = { Sz };
        (( TElASN1ConstrainedTag ) Tag).GetField(3).SaveToBuffer( EncodedRef, SzRef );
        FSignedData.FEncodedCertificates = EncodedRef[0];
        Sz = SzRef[0];
        FSignedData.FEncodedCertificates = (byte[]) system.fpc_setlength_dynarr_generic( FSignedData.FEncodedCertificates,
          new byte[Sz], false, true );
        EncodedRef = new byte[][] { FSignedData.FEncodedCertificates };
        SzRef = new int[] { Sz };
        (( TElASN1ConstrainedTag ) Tag).GetField(3).SaveToBuffer( EncodedRef, SzRef );
        FSignedData.FEncodedCertificates = EncodedRef[0];
        Sz = SzRef[0];
        FSignedData.FEncodedCertificates = (byte[]) system.fpc_setlength_dynarr_generic( FSignedData.FEncodedCertificates,
          new byte[Sz], false, true );
      }
      catch ( Throwable E )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
        return result;
      }
      if ( (( TElASN1ConstrainedTag ) Tag).GetField(4).SBASN1Tree$$32GetConstrained$public() && ( ((( TElASN1ConstrainedTag ) Tag)
          .GetField(4).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 161 )
          && (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > 5 )
      {
        try
        {
          ProcessCRLs(
            (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(4)),
            FSignedData.FCRLStorage );
          Sz = 0;
          byte[][] EncodedRef = { FSignedData.FEncodedCRLs };
          int[] SzRef = { Sz };
          (( TElASN1ConstrainedTag ) Tag).GetField(4).SaveToBuffer( EncodedRef, SzRef );
          FSignedData.FEncodedCRLs = EncodedRef[0];
          Sz = SzRef[0];
          FSignedData.FEncodedCRLs = (byte[]) system.fpc_setlength_dynarr_generic( FSignedData.FEncodedCRLs,
            new byte[Sz], false, true );
          EncodedRef = new byte[][] { FSignedData.FEncodedCRLs };
          SzRef = new int[] { Sz };
          (( TElASN1ConstrainedTag ) Tag).GetField(4).SaveToBuffer( EncodedRef, SzRef );
          FSignedData.FEncodedCRLs = EncodedRef[0];
          Sz = SzRef[0];
          FSignedData.FEncodedCRLs = (byte[]) system.fpc_setlength_dynarr_generic( FSignedData.FEncodedCRLs,
            new byte[Sz], false, true );
        }
        catch ( Throwable E )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
          return result;
        }
        if ( !(( TElASN1ConstrainedTag ) Tag).GetField(5).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
              .GetField(5).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
          return result;
        }
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(5),
          TElPKCS7Message$SignedData$public$getter$618().FSignerList );
      }
      else if ( !(( TElASN1ConstrainedTag ) Tag).GetField(4).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
            .GetField(4).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      }
      else
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(4),
          TElPKCS7Message$SignedData$public$getter$618().FSignerList );
    }
    else if ( (( TElASN1ConstrainedTag ) Tag).GetField(3).SBASN1Tree$$32GetConstrained$public() && ( ((( TElASN1ConstrainedTag ) Tag)
        .GetField(3).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 161 )
        && (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > 4 )
    {
      try
      {
        ProcessCRLs(
          (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(3)),
          FSignedData.FCRLStorage );
        int Sz = 0;
        byte[][] EncodedRef = { FSignedData.FEncodedCRLs };
        int[] SzRef = { Sz };
        (( TElASN1ConstrainedTag ) Tag).GetField(3).SaveToBuffer( EncodedRef, SzRef );
        FSignedData.FEncodedCRLs = EncodedRef[0];
        Sz = SzRef[0];
        FSignedData.FEncodedCRLs = (byte[]) system.fpc_setlength_dynarr_generic( FSignedData.FEncodedCRLs,
          new byte[Sz], false, true );
        EncodedRef = new byte[][] { FSignedData.FEncodedCRLs };
        SzRef = new int[] { Sz };
        (( TElASN1ConstrainedTag ) Tag).GetField(3).SaveToBuffer( EncodedRef, SzRef );
        FSignedData.FEncodedCRLs = EncodedRef[0];
        Sz = SzRef[0];
        FSignedData.FEncodedCRLs = (byte[]) system.fpc_setlength_dynarr_generic( FSignedData.FEncodedCRLs,
          new byte[Sz], false, true );
      }
      catch ( Throwable E )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
        return result;
      }
      if ( !(( TElASN1ConstrainedTag ) Tag).GetField(4).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
            .GetField(4).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
      }
      else
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(4),
          TElPKCS7Message$SignedData$public$getter$618().FSignerList );
    }
    else if ( !(( TElASN1ConstrainedTag ) Tag).GetField(3).SBASN1Tree$$32GetConstrained$public() || ((( TElASN1ConstrainedTag ) Tag)
          .GetField(3).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_DATA;
    }
    else
      result = ProcessSignerInfos(
        (( TElASN1ConstrainedTag ) Tag).GetField(3),
        TElPKCS7Message$SignedData$public$getter$618().FSignerList );
    return result;
  }

  public static final void $ProcessSignedData$1353$ExtractEnvelopedDataPrefixAndPostfix( $SBPKCS7$$_fpc_nestedvars$564 ParentFrame,
      TElASN1ConstrainedTag EnvDataTag, byte[][] Prefix, byte[][] Postfix )
  {
    byte[] Buf = new byte[0];
    Postfix[0] = SBUtils.EmptyBuffer();
    Prefix[0] = SBUtils.EmptyBuffer();
    if ( ( EnvDataTag.SBASN1Tree$$157GetCount$public() < 2 ) ||
      ( !EnvDataTag.GetField(0).CheckType( (byte) 0x06, false ) ) ||
      ( !EnvDataTag.GetField(1).CheckType( (byte) 0xA0, true ) ) ||
      ( (( TElASN1ConstrainedTag ) EnvDataTag.GetField(1)).SBASN1Tree$$157GetCount$public() < 1 ) )
    {
      return;
    }
    if ( !EnvDataTag.TElASN1CustomTag$UndefSize$public$getter$24() )
    {
      Prefix[0] = SBASN1Tree.ASN1WriteTagAndLength(
        EnvDataTag.TElASN1CustomTag$TagId$public$getter$20() & 0xff,
        EnvDataTag.TElASN1CustomTag$TagContentSize$public$getter$47() );
    }
    else
    {
      Prefix[0] = SBUtils.SBConcatBuffers( SBUtils.BufferTypeOfChar(
        (byte) (EnvDataTag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) ),
        SBUtils.BufferTypeOfChar( (byte) 0x80 ) );
      Postfix[0] = SBUtils.BufferTypeOfString( "\0\0" );
    }
    int TagSz = 0;
    byte[][] BufRef = { Buf };
    int[] TagSzRef = { TagSz };
    EnvDataTag.GetField(0).SaveToBuffer( BufRef, TagSzRef );
    Buf = BufRef[0];
    TagSz = TagSzRef[0];
    Buf = (byte[]) system.fpc_setlength_dynarr_generic( Buf, new byte[TagSz], false, true );
    BufRef = new byte[][] { Buf };
    TagSzRef = new int[] { TagSz };
    EnvDataTag.GetField(0).SaveToBuffer( BufRef, TagSzRef );
    Buf = BufRef[0];
    TagSz = TagSzRef[0];
    Buf = (byte[]) system.fpc_setlength_dynarr_generic( Buf, new byte[TagSz], false, true );
    Prefix[0] = SBUtils.SBConcatBuffers( Prefix[0], Buf );
    if ( !EnvDataTag.GetField(1).TElASN1CustomTag$UndefSize$public$getter$24() )
    {
      Prefix[0] = SBUtils.SBConcatBuffers( Prefix[0],
        SBASN1Tree.ASN1WriteTagAndLength( EnvDataTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff,
          EnvDataTag.GetField(1).TElASN1CustomTag$TagContentSize$public$getter$47() ) );
    }
    else
    {
      Prefix[0] = SBUtils.SBConcatBuffers( Prefix[0],
        SBUtils.SBConcatBuffers( SBUtils.BufferTypeOfChar( (byte) (EnvDataTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) ),
          SBUtils.BufferTypeOfChar( (byte) 0x80 ) ) );
      Postfix[0] = SBUtils.SBConcatBuffers( SBUtils.BufferTypeOfString( "\0\0" ), Postfix[0] );
    }
    TElASN1CustomTag InnerTag = EnvDataTag.GetField(1);
    InnerTag = (( TElASN1ConstrainedTag ) InnerTag).GetField(0);
    if ( !InnerTag.TElASN1CustomTag$UndefSize$public$getter$24() )
    {
      if ( !InnerTag.SBASN1Tree$$32GetConstrained$public() )
      {
        Prefix[0] = SBUtils.SBConcatBuffers( Prefix[0],
          SBASN1Tree.ASN1WriteTagAndLength( InnerTag.TElASN1CustomTag$TagId$public$getter$20() & 0xff,
            (( TElASN1SimpleTag ) InnerTag).TElASN1SimpleTag$DataSource$public$getter$105()
              .SBASN1Tree$$79GetSize$public() ) );
      }
      else
      {
        Prefix[0] = SBUtils.SBConcatBuffers( Prefix[0],
          SBASN1Tree.ASN1WriteTagAndLength( InnerTag.TElASN1CustomTag$TagId$public$getter$20() & 0xff,
            InnerTag.TElASN1CustomTag$TagContentSize$public$getter$47() ) );
      }
    }
    else
    {
      Prefix[0] = SBUtils.SBConcatBuffers( Prefix[0],
        SBUtils.SBConcatBuffers( SBUtils.BufferTypeOfChar( (byte) (InnerTag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) ),
          SBUtils.BufferTypeOfChar( (byte) 0x80 ) ) );
      Postfix[0] = SBUtils.SBConcatBuffers( SBUtils.BufferTypeOfString( "\0\0" ), Postfix[0] );
    }
  }

  protected int ProcessEnvelopedData(TElASN1CustomTag Tag)
  {
    int result;
    FEnvelopedData.Clear();
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() || ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() < 3 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
      ( ((( TElASN1ConstrainedTag ) Tag).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 2 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA;
      return result;
    }
    TElASN1SimpleTag STag = ( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0);
    byte[] Version = STag.SBASN1Tree$$101GetContent$public();
    byte[] VersionForLength = STag.SBASN1Tree$$101GetContent$public();
    if ( ( (VersionForLength != null ? VersionForLength.length : 0) < 1 ) ||
      ( ( (Version[(VersionForLength != null ? VersionForLength.length : 0) - 1] & 0xFF) != 0 ) &&
      ( (Version[(VersionForLength != null ? VersionForLength.length : 0) - 1] & 0xFF) != 2 ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_VERSION;
      return result;
    }
    int Idx = 1;
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(Idx).CheckType( (byte) 0xA0, true ) )
    {
      TElASN1ConstrainedTag CTag = (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(Idx));
      for ( int i = 0, last_i = CTag.SBASN1Tree$$157GetCount$public() - 1; i <= last_i; i++ )
      {
        if ( CTag.GetField(i).CheckType( (byte) 0xA0, true ) )
          ProcessCertificates(
            (( TElASN1ConstrainedTag ) CTag.GetField(i)),
            FEnvelopedData.FOriginatorCertificates );
        else
          if ( CTag.GetField(i).CheckType( (byte) 0xA1, true ) )
            ProcessCRLs(
              (( TElASN1ConstrainedTag ) CTag.GetField(i)),
              FEnvelopedData.FOriginatorCRLs );
      }
      Idx += 1;
    }
    result = ProcessRecipientInfos(
      (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(Idx)),
      FEnvelopedData.FRecipientList );
    if ( result != 0 )
      return result;
    Idx += 1;
    if ( ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > Idx ) &&
      (( TElASN1ConstrainedTag ) Tag).GetField(Idx).SBASN1Tree$$32GetConstrained$public() &&
      ( ((( TElASN1ConstrainedTag ) Tag).GetField(Idx).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 48 ) )
    {
      result = ProcessEncryptedContentInfo(
        (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(Idx)),
        FEnvelopedData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169() );
      if ( result != 0 )
        return result;
      Idx += 1;
      if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > Idx )
      {
        if ( (( TElASN1ConstrainedTag ) Tag).GetField(Idx).CheckType( (byte) 0xA1, true ) )
          result = SBPKCS7.ProcessAttributes(
            (( TElASN1ConstrainedTag ) Tag).GetField(Idx),
            FEnvelopedData.FUnprotectedAttributes );
        else
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA;
      }
    }
    else
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA;
    return result;
  }

  protected int ProcessCompressedData(TElASN1CustomTag Tag)
  {
    int result;
    if ( !Tag.CheckType( (byte) 0x30, true ) ||
      ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() != 3 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA;
      return result;
    }
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(0).CheckType( (byte) 0x02, false ) ||
      !SBUtils.CompareContent( (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0))
            .SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfString( "\0" ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA;
      return result;
    }
    FCompressedData.FVersion = 0;
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(1).CheckType( (byte) 0x30, true ) ||
      !(( TElASN1ConstrainedTag ) Tag).GetField(2).CheckType( (byte) 0x30, true ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA;
      return result;
    }
    TElASN1ConstrainedTag SubTag = (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(1));
    if ( ( SubTag.SBASN1Tree$$157GetCount$public() < 1 ) ||
      !SubTag.GetField(0).CheckType( (byte) 0x06, false ) ||
      !SBUtils.CompareContent( (( TElASN1SimpleTag ) SubTag.GetField(0)).SBASN1Tree$$101GetContent$public(),
          TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA;
      return result;
    }
    SubTag = (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(2));
    if ( !( ( SubTag.SBASN1Tree$$157GetCount$public() >= 2 ) &&
      SubTag.GetField(0).CheckType( (byte) 0x06, false ) &&
      SubTag.GetField(1).CheckType( (byte) 0xA0, true ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA;
      return result;
    }
    FCompressedData.TElPKCS7CompressedData$ContentType$public$setter$209( (( TElASN1SimpleTag ) SubTag.GetField(0))
      .SBASN1Tree$$101GetContent$public() );
    FCompressedData.ClearContentParts();
    if ( !SubTag.GetField(1).SBASN1Tree$$32GetConstrained$public() )
    {
      FCompressedData.AddContentPart(
        (( TElASN1SimpleTag ) SubTag.GetField(1))
        .TElASN1SimpleTag$DataSource$public$getter$105());
    }
    else
    {
      for ( int i = 0, last_i = (( TElASN1ConstrainedTag ) SubTag.GetField(1))
        .SBASN1Tree$$157GetCount$public() - 1; i <= last_i; i++ )
      {
        if ( (( TElASN1ConstrainedTag ) SubTag.GetField(1))
          .GetField(i).CheckType( (byte) 0x24, true ) )
        {
          TElASN1ConstrainedTag OctTag = (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) SubTag
            .GetField(1)).GetField(i));
          for ( int j = 0, last_j = OctTag.SBASN1Tree$$157GetCount$public() - 1; j <= last_j; j++ )
          {
            if ( !OctTag.GetField(j).CheckType( (byte) 0x04, false ) )
            {
              result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA_CONTENT;
              return result;
            }
            FCompressedData.AddContentPart(
              (( TElASN1SimpleTag ) OctTag.GetField(j))
              .TElASN1SimpleTag$DataSource$public$getter$105());
          }
        }
        else
        if ( (( TElASN1ConstrainedTag ) SubTag.GetField(1))
          .GetField(i).CheckType( (byte) 0x04, false ) )
        {
          FCompressedData.AddContentPart(
            (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) SubTag.GetField(1))
            .GetField(i)).TElASN1SimpleTag$DataSource$public$getter$105());
        }
        else
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA_CONTENT;
          return result;
        }
      }
    }
    result = 0;
    return result;
  }

  protected int ProcessSignedEnvelopedData(TElASN1CustomTag Tag)
  {
    int result;
    FSignedAndEnvelopedData.FCertStorage.Clear();
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() || ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() < 5 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
          ( ((( TElASN1ConstrainedTag ) Tag).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 2 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
      return result;
    }
    if ( !SBUtils.CompareContent( (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0))
          .SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfString( "\u0001" ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA_VERSION;
      return result;
    }
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(1).SBASN1Tree$$32GetConstrained$public() ||
      ( ((( TElASN1ConstrainedTag ) Tag).GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
      return result;
    }
    result = ProcessRecipientInfos( (( TElASN1ConstrainedTag ) Tag).GetField(1),
      FSignedAndEnvelopedData.FRecipientList );
    if ( result != 0 )
      return result;
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(3).SBASN1Tree$$32GetConstrained$public() )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
      return result;
    }
    result = ProcessEncryptedContentInfo(
      (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(3)),
      FSignedAndEnvelopedData.FEncryptedContent );
    if ( result != 0 )
      return result;
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(4).SBASN1Tree$$32GetConstrained$public() )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
      return result;
    }
    if ( ( ((( TElASN1ConstrainedTag ) Tag).GetField(4).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 160 ) ||
          (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= 5 )
    {
      if ( ( ((( TElASN1ConstrainedTag ) Tag).GetField(4).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 161 ) ||
            (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= 5 )
      {
        if ( ((( TElASN1ConstrainedTag ) Tag).GetField(4).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
          return result;
        }
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(4),
          FSignedAndEnvelopedData.FSignerList );
      }
      else
      {
        if ( !(( TElASN1ConstrainedTag ) Tag).GetField(5).SBASN1Tree$$32GetConstrained$public() ||
              ( ((( TElASN1ConstrainedTag ) Tag).GetField(5).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 ) )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
          return result;
        }
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(5),
          FSignedAndEnvelopedData.FSignerList );
      }
    }
    else
    {
      ProcessCertificates(
        (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(4)),
        FSignedAndEnvelopedData.FCertStorage );
      if ( ( ((( TElASN1ConstrainedTag ) Tag).GetField(5).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 161 ) &&
        ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > 6 ) )
      {
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(6),
          FSignedAndEnvelopedData.FSignerList );
      }
      else
      {
        if ( ((( TElASN1ConstrainedTag ) Tag).GetField(5).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 49 )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA;
          return result;
        }
        result = ProcessSignerInfos(
          (( TElASN1ConstrainedTag ) Tag).GetField(5),
          FSignedAndEnvelopedData.FSignerList );
      }
    }
    return result;
  }

  protected int ProcessDigestData(TElASN1CustomTag Tag)
  {
    byte[] CT = new byte[0];
    byte[] Cont = new byte[0];
    int result;
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() || ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DIGESTED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() != 4 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DIGESTED_DATA;
      return result;
    }
    if ( !( ( ((( TElASN1ConstrainedTag ) Tag).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2 ) &&
          !(( TElASN1ConstrainedTag ) Tag).GetField(0).SBASN1Tree$$32GetConstrained$public() ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DIGESTED_DATA;
      return result;
    }
    if ( !SBUtils.CompareContent( (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0))
          .SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfString( "\0" ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DIGESTED_DATA_VERSION;
      return result;
    }
    byte[][] AlgorithmRef = { FDigestedData.FDigestAlgorithm };
    byte[][] ParamsRef = { FDigestedData.FDigestAlgorithmParams };
    SBPKCS7.ProcessAlgorithmIdentifier( (( TElASN1ConstrainedTag ) Tag).GetField(1), AlgorithmRef, ParamsRef, false );
    FDigestedData.FDigestAlgorithm = AlgorithmRef[0];
    FDigestedData.FDigestAlgorithmParams = ParamsRef[0];
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(2).SBASN1Tree$$32GetConstrained$public() )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DIGESTED_DATA;
      return result;
    }
    int Sz = 0;
    Cont = (byte[]) system.fpc_setlength_dynarr_generic( Cont, new byte[Sz], false, true );
    byte[][] ContRef = { Cont };
    int[] SzRef = { Sz };
    byte[][] CTRef = { CT };
    SBPKCS7.ProcessContentInfo( (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(2)), ContRef, SzRef, CTRef );
    Cont = ContRef[0];
    Sz = SzRef[0];
    CT = CTRef[0];
    Cont = (byte[]) system.fpc_setlength_dynarr_generic( Cont, new byte[Sz], false, true );
    ContRef = new byte[][] { Cont };
    SzRef = new int[] { Sz };
    CTRef = new byte[][] { CT };
    SBPKCS7.ProcessContentInfo( (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(2)), ContRef, SzRef, CTRef );
    Cont = ContRef[0];
    Sz = SzRef[0];
    CT = CTRef[0];
    FDigestedData.FContent = Cont;
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(3).SBASN1Tree$$32GetConstrained$public() &&
      ( ((( TElASN1ConstrainedTag ) Tag).GetField(3).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 4 ) )
    {
      FDigestedData.FDigest = (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(3)).SBASN1Tree$$101GetContent$public();
      result = 0;
    }
    else
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_DIGESTED_DATA;
    return result;
  }

  protected int ProcessEncryptedData(TElASN1CustomTag Tag)
  {
    int result;
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() || ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() != 2 )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
          ( ((( TElASN1ConstrainedTag ) Tag).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 2 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA;
      return result;
    }
    if ( !SBUtils.CompareContent( (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0))
          .SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfString( "\0" ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA_VERSION;
      return result;
    }
    if ( !(( TElASN1ConstrainedTag ) Tag).GetField(1).SBASN1Tree$$32GetConstrained$public() )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA;
      return result;
    }
    result = ProcessEncryptedContentInfo(
      (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(1)),
      FEncryptedData.FEncryptedContent );
    return result;
  }

  protected int ProcessAuthenticatedData(TElASN1CustomTag Tag)
  {
    int result;
    FAuthenticatedData.FAuthenticatedAttributes.SetCount(0);
    FAuthenticatedData.FUnauthenticatedAttributes.SetCount(0);
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() || ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA;
      return result;
    }
    int CurrParamIndex = 0;
    if ( !( ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > CurrParamIndex ) &&
      !(( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).SBASN1Tree$$32GetConstrained$public() &&
      ( ((( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2 ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    if ( !SBUtils.CompareContent( (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex))
          .SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfString( "\0" ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA_VERSION;
      return result;
    }
    CurrParamIndex += 1;
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= CurrParamIndex )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    if ( ((( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 160 )
      CurrParamIndex += 1;
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= CurrParamIndex )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    result = ProcessRecipientInfos( (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex), FAuthenticatedData.FRecipientList );
    if ( result != 0 )
      return result;
    CurrParamIndex += 1;
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= CurrParamIndex )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    byte[][] AlgorithmRef = { FAuthenticatedData.FMacAlgorithm };
    byte[][] ParamsRef = { FAuthenticatedData.FMacAlgorithmParams };
    result = SBPKCS7.ProcessAlgorithmIdentifier(
        (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex),
        AlgorithmRef,
        ParamsRef,
        false );
    FAuthenticatedData.FMacAlgorithm = AlgorithmRef[0];
    FAuthenticatedData.FMacAlgorithmParams = ParamsRef[0];
    if ( result != 0 )
      return result;
    CurrParamIndex += 1;
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= CurrParamIndex )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    if ( ((( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 161 )
    {
      AlgorithmRef = new byte[][] { FAuthenticatedData.FDigestAlgorithm };
      ParamsRef = new byte[][] { FAuthenticatedData.FDigestAlgorithmParams };
      result = SBPKCS7.ProcessAlgorithmIdentifier( (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex),
              AlgorithmRef,
              ParamsRef,
              true );
      FAuthenticatedData.FDigestAlgorithm = AlgorithmRef[0];
      FAuthenticatedData.FDigestAlgorithmParams = ParamsRef[0];
      if ( result != 0 )
        return result;
      CurrParamIndex += 1;
    }
    if ( !( ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > CurrParamIndex ) &&
      (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).SBASN1Tree$$32GetConstrained$public() ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    FAuthenticatedData.ClearContentParts();
    byte[][] ContentTypeRef = { FAuthenticatedData.FContentType };
    boolean ContentInfoProcessed = SBPKCS7.ProcessContentInfo(
          (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex)),
          FAuthenticatedData, ContentTypeRef );
    FAuthenticatedData.FContentType = ContentTypeRef[0];
    if ( !ContentInfoProcessed )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    CurrParamIndex += 1;
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= CurrParamIndex )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    if ( ( ((( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 162 ) &&
          (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).SBASN1Tree$$32GetConstrained$public() )
    {
      result = SBPKCS7.ProcessAttributes( (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex),
              FAuthenticatedData.FAuthenticatedAttributes );
      if ( result != 0 )
        return result;
      CurrParamIndex += 1;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() <= CurrParamIndex )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    if ( !( ( ((( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 4 ) &&
          !(( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).SBASN1Tree$$32GetConstrained$public() ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      return result;
    }
    FAuthenticatedData.FMac = (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex) )
            .SBASN1Tree$$101GetContent$public();
    CurrParamIndex += 1;
    if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() > CurrParamIndex )
    {
      if ( !(( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex).SBASN1Tree$$32GetConstrained$public() ||
          ( ((( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex)
                     .TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 163 ) )
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA;
      else
        result = SBPKCS7.ProcessAttributes( (( TElASN1ConstrainedTag ) Tag).GetField(CurrParamIndex),
                FAuthenticatedData.FUnauthenticatedAttributes );
    }
    return result;
  }

  protected int ProcessTimestampedData(TElASN1CustomTag Tag)
  {
    byte[] Buffer = new byte[0];
    int CurrParamIndex;
    int SubTagIndex;
    TElASN1ConstrainedTag CTag;
    TElASN1ConstrainedTag CSubTag;
    int result;
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() ||
          ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
      return result;
    }
    CurrParamIndex = 0;
    CTag = (( TElASN1ConstrainedTag ) Tag);
    if ( !( ( CTag.SBASN1Tree$$157GetCount$public() > CurrParamIndex ) &&
      !CTag.GetField(CurrParamIndex).SBASN1Tree$$32GetConstrained$public() &&
      ( (CTag.GetField(CurrParamIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2 ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
      return result;
    }
    if ( !SBUtils.CompareContent( (( TElASN1SimpleTag ) CTag.GetField(CurrParamIndex))
          .SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfString( "\u0001" ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_VERSION;
      return result;
    }
    CurrParamIndex += 1;
    if ( ( CTag.SBASN1Tree$$157GetCount$public() > CurrParamIndex ) &&
      CTag.GetField(CurrParamIndex).CheckType( (byte) 0x16, false ) )
    {
      FTimestampedData.setDataURI( (( TElASN1SimpleTag ) CTag.GetField(CurrParamIndex))
          .SBASN1Tree$$101GetContent$public());
      CurrParamIndex += 1;
    }
    else
      FTimestampedData.setDataURI(SBUtils.EmptyBuffer());
    if ( ( ( CTag.SBASN1Tree$$157GetCount$public() - 1 ) > CurrParamIndex ) &&
      CTag.GetField(CurrParamIndex).CheckType( (byte) 0x30, true ) )
    {
      FTimestampedData.setMetaDataAvailable( true );
      CTag = (( TElASN1ConstrainedTag ) CTag.GetField(CurrParamIndex));
      if ( ( CTag.SBASN1Tree$$157GetCount$public() < 1 ) || !CTag.GetField(0).CheckType( (byte) 0x01, false ) )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
        return result;
      }
      FTimestampedData.setHashProtected(
        SBASN1Tree.ASN1ReadBoolean( (( TElASN1SimpleTag ) CTag.GetField(0)) ) );
      SubTagIndex = 1;
      if ( ( CTag.SBASN1Tree$$157GetCount$public() > SubTagIndex ) &&
        CTag.GetField(SubTagIndex).CheckType( (byte) 0x0C, false ) )
      {
        FTimestampedData.setFileName( (( TElASN1SimpleTag ) CTag.GetField(SubTagIndex))
            .SBASN1Tree$$101GetContent$public());
        SubTagIndex += 1;
      }
      else
        FTimestampedData.setFileName( SBUtils.EmptyBuffer());
      if ( ( CTag.SBASN1Tree$$157GetCount$public() > SubTagIndex ) &&
        CTag.GetField(SubTagIndex).CheckType( (byte) 0x16, false ) )
      {
        FTimestampedData.setMediaType( (( TElASN1SimpleTag ) CTag.GetField(SubTagIndex))
            .SBASN1Tree$$101GetContent$public());
        SubTagIndex += 1;
      }
      else
        FTimestampedData.setMediaType( SBUtils.EmptyBuffer());
      if ( ( ( CTag.SBASN1Tree$$157GetCount$public() - 1 ) > SubTagIndex ) &&
        !CTag.GetField(SubTagIndex).CheckType( (byte) 0x31, true ) )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
        return result;
      }
      CTag = (( TElASN1ConstrainedTag ) Tag);
      CurrParamIndex += 1;
    }
    else
      FTimestampedData.setMetaDataAvailable( false );
    FTimestampedData.ClearContentParts();
    if ( ( ( CTag.SBASN1Tree$$157GetCount$public() - 1 ) > CurrParamIndex ) &&
      CTag.GetField(CurrParamIndex).CheckType( (byte) 0x04, false ) )
    {
      FTimestampedData.AddContentPart(
          (( TElASN1SimpleTag ) CTag.GetField(CurrParamIndex)).TElASN1SimpleTag$DataSource$public$getter$105());
      CurrParamIndex += 1;
    }
    if ( !( ( ( CTag.SBASN1Tree$$157GetCount$public() - 1 ) == CurrParamIndex ) &&
      CTag.GetField(CurrParamIndex).CheckType( (byte) 0xA0, true ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
      return result;
    }
    CTag = (( TElASN1ConstrainedTag ) CTag.GetField(CurrParamIndex));
    FTimestampedData.ClearTimestamps();
    int last_SubTagIndex = CTag.SBASN1Tree$$157GetCount$public() - 1;
    for ( SubTagIndex = 0; SubTagIndex <= last_SubTagIndex; SubTagIndex++ )
    {
      if ( !CTag.GetField(SubTagIndex).CheckType( (byte) 0x30, true ) )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
        return result;
      }
      CSubTag = (( TElASN1ConstrainedTag ) CTag.GetField(SubTagIndex));
      if ( ( CSubTag.SBASN1Tree$$157GetCount$public() < 1 ) ||
        !CSubTag.GetField(0).CheckType( (byte) 0x30, true ) )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
        return result;
      }
      int I1 = FTimestampedData.AddTimestamp();
      int Sz = 0;
      byte[][] BufferRef = { Buffer };
      int[] SzRef = { Sz };
      (( TElASN1ConstrainedTag ) CSubTag.GetField(0)).SaveToBuffer( BufferRef, 0, SzRef );
      Buffer = BufferRef[0];
      Sz = SzRef[0];
      Buffer = (byte[]) system.fpc_setlength_dynarr_generic( Buffer, new byte[Sz], false, true );
      BufferRef = new byte[][] { Buffer };
      SzRef = new int[] { Sz };
      (( TElASN1ConstrainedTag ) CSubTag.GetField(0)).SaveToBuffer( BufferRef, 0, SzRef );
      Buffer = BufferRef[0];
      Sz = SzRef[0];
      Buffer = (byte[]) system.fpc_setlength_dynarr_generic( Buffer, new byte[Sz], false, true );
      FTimestampedData.SBPKCS7$$542GetTimestamps$public(I1).FEncodedTimestamp = SBUtils.CloneBuffer(Buffer);
      if ( CSubTag.SBASN1Tree$$157GetCount$public() > 1 )
      {
        if ( ( CSubTag.SBASN1Tree$$157GetCount$public() > 2 ) ||
          !CSubTag.GetField(1).CheckType( (byte) 0x30, true ) )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA;
          return result;
        }
        Sz = 0;
        BufferRef = new byte[][] { Buffer };
        SzRef = new int[] { Sz };
        CSubTag.GetField(1).SaveToBuffer( BufferRef, 0, SzRef );
        Buffer = BufferRef[0];
        Sz = SzRef[0];
        Buffer = (byte[]) system.fpc_setlength_dynarr_generic( Buffer, new byte[Sz], false, true );
        BufferRef = new byte[][] { Buffer };
        SzRef = new int[] { Sz };
        CSubTag.GetField(1).SaveToBuffer( BufferRef, 0, SzRef );
        Buffer = BufferRef[0];
        Sz = SzRef[0];
        FTimestampedData.SBPKCS7$$542GetTimestamps$public(I1).FEncodedCRL = Buffer;
      }
      Sz = 0;
      BufferRef = new byte[][] { Buffer };
      SzRef = new int[] { Sz };
      CSubTag.SaveToBuffer( BufferRef, 0, SzRef );
      Buffer = BufferRef[0];
      Sz = SzRef[0];
      Buffer = (byte[]) system.fpc_setlength_dynarr_generic( Buffer, new byte[Sz], false, true );
      BufferRef = new byte[][] { Buffer };
      SzRef = new int[] { Sz };
      CSubTag.SaveToBuffer( BufferRef, 0, SzRef );
      Buffer = BufferRef[0];
      Sz = SzRef[0];
      FTimestampedData.SBPKCS7$$542GetTimestamps$public(I1).FEncodedValue = Buffer;
    }
    result = 0;
    return result;
  }

  protected final int ProcessRecipientInfos(TElASN1CustomTag Tag, ArrayList RecipientList)
  {
    TElPKCS7Recipient Recipient = null;
    int result;
    if ( Tag.SBASN1Tree$$32GetConstrained$public() &&
          ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 49 ) )
    {
      RecipientList.clear();
      for ( int I = 0, last_I = (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() - 1;
        I <= last_I; I++ )
      {
        Recipient = new TElPKCS7Recipient();
        RecipientList.Add(Recipient);
        result = ProcessRecipientInfo( (( TElASN1ConstrainedTag ) Tag).GetField(I), Recipient );
        if ( result != 0 )
          return result;
      }
    }
    else
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_RECIPIENT_INFOS;
      return result;
    }
    result = 0;
    return result;
  }

  protected int ProcessRecipientInfo(TElASN1CustomTag Tag, TElPKCS7Recipient Recipient)
  {
    int result;
    if ( Tag.SBASN1Tree$$32GetConstrained$public() &&
          ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 48 ) )
    {
      if ( (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() < 4 )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO;
        return result;
      }
    }
    else
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO;
      return result;
    }
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
          ( ((( TElASN1ConstrainedTag ) Tag).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 2 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO;
      return result;
    }
    TElASN1SimpleTag STag = ( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(0);
    byte[] Version = STag.SBASN1Tree$$101GetContent$public();
    byte[] VersionForLength = STag.SBASN1Tree$$101GetContent$public();
    if ( ( (VersionForLength != null ? VersionForLength.length : 0) < 1 ) ||
      ( (Version[(VersionForLength != null ? VersionForLength.length : 0) - 1] & 0xFF) != 0 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_VERSION;
      return result;
    }
    result = SBPKCS7.ProcessIssuerAndSerialNumber(
      (( TElASN1ConstrainedTag ) Tag).GetField(1),
      Recipient.TElPKCS7Recipient$Issuer$public$getter$66() );
    if ( result != 0 )
      return result;
    byte[][] AlgorithmRef = { Recipient.FKeyEncryptionAlgorithm };
    byte[][] ParamsRef = { Recipient.FKeyEncryptionAlgorithmParams };
    result = SBPKCS7.ProcessAlgorithmIdentifier(
      (( TElASN1ConstrainedTag ) Tag).GetField(2),
      AlgorithmRef,
      ParamsRef,
      false);
    Recipient.FKeyEncryptionAlgorithm = AlgorithmRef[0];
    Recipient.FKeyEncryptionAlgorithmParams = ParamsRef[0];
    if ( result != 0 )
      return result;
    Recipient.FKeyEncryptionAlgorithmIdentifier =
      TElAlgorithmIdentifier.CreateFromTag(
        TElAlgorithmIdentifier.class,
        (( TElASN1ConstrainedTag ) (( TElASN1ConstrainedTag ) Tag).GetField(2)));
    if ( (( TElASN1ConstrainedTag ) Tag).GetField(3).SBASN1Tree$$32GetConstrained$public() ||
                  ( ((( TElASN1ConstrainedTag ) Tag).GetField(3).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 4 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_KEY;
      return result;
    }
    Recipient.FEncryptedKey = (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) Tag).GetField(3) ).SBASN1Tree$$101GetContent$public();
    result = 0;
    return result;
  }

  protected final int ProcessEncryptedContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7EncryptedContent EncryptedContent)
  {
    int result;
    if ( Tag.SBASN1Tree$$32GetConstrained$public() &&
          ( (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 48 ) )
    {
      if ( Tag.SBASN1Tree$$157GetCount$public() < 3 )
      {
        result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT;
        return result;
      }
    }
    else
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT;
      return result;
    }
    if ( Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() ||
          ( (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 6 ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT;
      return result;
    }
    TElASN1CustomTag InnerTag = Tag.GetField(0);
    EncryptedContent.FContentType = ( (TElASN1SimpleTag) InnerTag ).SBASN1Tree$$101GetContent$public();
    InnerTag = Tag.GetField(1);
    byte[][] AlgorithmRef = { EncryptedContent.FContentEncryptionAlgorithm };
    byte[][] ParamsRef = { EncryptedContent.FContentEncryptionAlgorithmParams };
    result = SBPKCS7.ProcessAlgorithmIdentifier(
      InnerTag,
      AlgorithmRef,
      ParamsRef,
      false );
    EncryptedContent.FContentEncryptionAlgorithm = AlgorithmRef[0];
    EncryptedContent.FContentEncryptionAlgorithmParams = ParamsRef[0];
    if ( result != 0 )
      return result;
    EncryptedContent.ClearContentParts();
    InnerTag = Tag.GetField(2);
    // content is either explicit [0] constructed or implicit [0] primitive
    if ( !( ( InnerTag.SBASN1Tree$$32GetConstrained$public() &&
          ( (InnerTag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 160 ) ) ||
        ( !InnerTag.SBASN1Tree$$32GetConstrained$public() &&
          ( (InnerTag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 128 ) ) ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT;
      return result;
    }
    if ( !InnerTag.SBASN1Tree$$32GetConstrained$public() )
    {
      EncryptedContent.AddContentPart((( TElASN1SimpleTag ) InnerTag).TElASN1SimpleTag$DataSource$public$getter$105());
    }
    else
    {
      for ( int i = 0, last_i = (( TElASN1ConstrainedTag ) InnerTag).SBASN1Tree$$157GetCount$public() - 1;
        i <= last_i; i++ )
      {
        if ( (( TElASN1ConstrainedTag ) InnerTag).GetField(i).SBASN1Tree$$32GetConstrained$public() ||
          ( ((( TElASN1ConstrainedTag ) InnerTag).GetField(i).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 4 ) )
        {
          result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT;
          return result;
        }
        EncryptedContent.AddContentPart(
          (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) InnerTag).GetField(i))
          .TElASN1SimpleTag$DataSource$public$getter$105());
      }
    }
    result = 0;
    return result;
  }

  protected final void ProcessCertificates(TElASN1ConstrainedTag Tag, TElCustomCertStorage Storage)
  {
    byte[] CertBuf = new byte[0];
    while ( Storage.GetCount() > 0 )
      Storage.Remove(0);
    TElX509Certificate Cert = new TElX509Certificate(null);
    for ( int I = 0, last_I = Tag.SBASN1Tree$$157GetCount$public() - 1; I <= last_I; I++ )
    {
      int Size = 0;
      try
      {
        CertBuf = (byte[]) system.fpc_setlength_dynarr_generic( CertBuf, new byte[Size], false, true );
        byte[][] CertBufRef = { CertBuf };
        int[] SizeRef = { Size };
        Tag.GetField(I).SaveToBuffer( CertBufRef, SizeRef );
        CertBuf = CertBufRef[0];
        Size = SizeRef[0];
        CertBuf = (byte[]) system.fpc_setlength_dynarr_generic( CertBuf, new byte[Size], false, true );
        CertBufRef = new byte[][] { CertBuf };
        SizeRef = new int[] { Size };
        Tag.GetField(I).SaveToBuffer( CertBufRef, SizeRef );
        CertBuf = CertBufRef[0];
        Size = SizeRef[0];
        Cert.LoadFromBuffer(CertBuf);
        Storage.Add(Cert, true);
      }
      catch ( Throwable E )
      {
      }
    }
    Object[] CertRef = { Cert };
    SBUtils.FreeAndNil(CertRef);
    Cert = (TElX509Certificate) CertRef[0];
  }

  protected final void ProcessCRLs(TElASN1ConstrainedTag Tag, TElMemoryCRLStorage Storage)
  {
    byte[] CertBuf = new byte[0];
    Storage.Clear();
    TElCertificateRevocationList Crl = new TElCertificateRevocationList(null);
    try
    {
      for ( int I = 0, last_I = Tag.SBASN1Tree$$157GetCount$public() - 1; I <= last_I; I++ )
      {
        int Size = 0;
        try
        {
          CertBuf = (byte[]) system.fpc_setlength_dynarr_generic( CertBuf, new byte[Size], false, true );
          byte[][] CertBufRef = { CertBuf };
          int[] SizeRef = { Size };
          Tag.GetField(I).SaveToBuffer( CertBufRef, SizeRef );
          CertBuf = CertBufRef[0];
          Size = SizeRef[0];
          CertBuf = (byte[]) system.fpc_setlength_dynarr_generic( CertBuf, new byte[Size], false, true );
          CertBufRef = new byte[][] { CertBuf };
          SizeRef = new int[] { Size };
          Tag.GetField(I).SaveToBuffer( CertBufRef, SizeRef );
          CertBuf = CertBufRef[0];
          Size = SizeRef[0];
          Crl.LoadFromBuffer(CertBuf);
          Storage.Add(Crl);
        }
        catch ( Throwable E )
        {
        }
      }
    }
    finally
    {
      Object[] CrlRef = { Crl };
      SBUtils.FreeAndNil(CrlRef);
      Crl = (TElCertificateRevocationList) CrlRef[0];
    }
  }

  protected final int ProcessSignerInfos(TElASN1CustomTag Tag, ArrayList SignerList)
  {
    TElPKCS7Signer SignerInfo;
    int result;
    if ( !Tag.SBASN1Tree$$32GetConstrained$public() )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_SIGNER_INFOS;
      return result;
    }
    if ( SignerList == null )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INTERNAL_ERROR;
      return result;
    }
    result = 0;
    SignerList.clear();
    for ( int I = 0, last_I = (( TElASN1ConstrainedTag ) Tag).SBASN1Tree$$157GetCount$public() - 1; I <= last_I; I++ )
    {
      SignerInfo = new TElPKCS7Signer();
      SignerList.Add(SignerInfo);
      result = SBPKCS7.ProcessSignerInfo( (( TElASN1ConstrainedTag ) Tag).GetField(I), SignerInfo );
      if ( result != 0 )
        return result;
    }
    return result;
  }

  protected final void Clear()
  {
    FData = new byte[0];
    FCustomContentType = SBUtils.EmptyBuffer();
  }

  protected final void SaveEnvelopedData(TElASN1ConstrainedTag Tag)
  {
    byte[] EntityBuf = new byte[0];
    TElASN1ConstrainedTag CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    TElASN1SimpleTag STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte) (FEnvelopedData.TElPKCS7EnvelopedData$Version$public$getter$159() & 0xff) ) );
    if ( ( FEnvelopedData.FOriginatorCertificates.GetCount() > 0 ) || ( FEnvelopedData.FOriginatorCRLs.GetCount() > 0 ) )
    {
      TElASN1ConstrainedTag InnerSeq = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      InnerSeq.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
      if ( FEnvelopedData.FOriginatorCertificates.GetCount() > 0 )
      {
        TElASN1ConstrainedTag OtherInnerSeq = (( TElASN1ConstrainedTag ) InnerSeq.GetField(InnerSeq.AddField(true)));
        OtherInnerSeq.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
        for ( int I = 0, last_I = FEnvelopedData.FOriginatorCertificates.GetCount() - 1; I <= last_I; I++ )
        {
          int CertSz = 0;
          byte[][] EntityBufRef = { EntityBuf };
          int[] CertSzRef = { CertSz };
          FEnvelopedData.FOriginatorCertificates.GetCertificates(I).SaveToBuffer( EntityBufRef, CertSzRef );
          EntityBuf = EntityBufRef[0];
          CertSz = CertSzRef[0];
          EntityBuf = (byte[]) system.fpc_setlength_dynarr_generic( EntityBuf, new byte[CertSz], false, true );
          EntityBufRef = new byte[][] { EntityBuf };
          CertSzRef = new int[] { CertSz };
          FEnvelopedData.FOriginatorCertificates.GetCertificates(I).SaveToBuffer( EntityBufRef, CertSzRef );
          EntityBuf = EntityBufRef[0];
          CertSz = CertSzRef[0];
          EntityBuf = (byte[]) system.fpc_setlength_dynarr_generic( EntityBuf, new byte[CertSz], false, true );
          STag = (( TElASN1SimpleTag ) OtherInnerSeq.GetField(OtherInnerSeq.AddField(false)));
          STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
          STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(EntityBuf) );
        }
      }
      if ( FEnvelopedData.FOriginatorCRLs.GetCount() > 0 )
      {
        TElASN1ConstrainedTag OtherInnerSeq = (( TElASN1ConstrainedTag ) InnerSeq.GetField(InnerSeq.AddField(true)));
        OtherInnerSeq.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA1 );
        for ( int I = 0, last_I = FEnvelopedData.FOriginatorCRLs.GetCount() - 1; I <= last_I; I++ )
        {
          int CRLSz = 0;
          int[] CRLSzRef = { CRLSz };
          FEnvelopedData.FOriginatorCRLs.GetCRL(I).SaveToBuffer( EntityBuf, CRLSzRef );
          CRLSz = CRLSzRef[0];
          EntityBuf = (byte[]) system.fpc_setlength_dynarr_generic( EntityBuf, new byte[CRLSz], false, true );
          CRLSzRef = new int[] { CRLSz };
          FEnvelopedData.FOriginatorCRLs.GetCRL(I).SaveToBuffer( EntityBuf, CRLSzRef );
          CRLSz = CRLSzRef[0];
          EntityBuf = (byte[]) system.fpc_setlength_dynarr_generic( EntityBuf, new byte[CRLSz], false, true );
          STag = (( TElASN1SimpleTag ) OtherInnerSeq.GetField(OtherInnerSeq.AddField(false)));
          STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
          STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(EntityBuf) );
        }
      }
    }
    SaveRecipientInfos(
      (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true))),
      FEnvelopedData.FRecipientList );
    SaveEncryptedContentInfo(
      (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true))),
      FEnvelopedData.FEncryptedContent );
    if ( FEnvelopedData.FUnprotectedAttributes.GetCount() > 0 )
    {
      TElASN1ConstrainedTag InnerSeq = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      SBPKCS7Utils.SaveAttributes( InnerSeq, FEnvelopedData.FUnprotectedAttributes, (byte) 0x31 );
      InnerSeq.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA1 );
    }
  }

  protected final void SaveCompressedData(TElASN1ConstrainedTag Tag)
  {
    TElASN1ConstrainedTag CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    CTag.AddField(false);
    (( TElASN1SimpleTag ) CTag.GetField(0)).TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    (( TElASN1SimpleTag ) CTag.GetField(0)).SBASN1Tree$$102SetContent$public(
      SBUtils.BytesOfString( AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0 ) ));
    CTag.AddField(true);
    (( TElASN1ConstrainedTag ) CTag.GetField(1)).TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    (( TElASN1ConstrainedTag ) CTag.GetField(1)).AddField(false );
    (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) CTag.GetField(1)).GetField(0))
            .TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    (( TElASN1SimpleTag ) (( TElASN1ConstrainedTag ) CTag.GetField(1)).GetField(0))
            .SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB ) );
    CTag.AddField(true);
    CTag = (( TElASN1ConstrainedTag ) CTag.GetField(2));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    TElASN1SimpleTag STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    byte[] ContentType = FCompressedData.TElPKCS7CompressedData$ContentType$public$getter$208();
    if ( (ContentType != null ? ContentType.length : 0) <= 0 )
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DATA ) );
    else
      STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(FCompressedData.TElPKCS7CompressedData$ContentType$public$getter$208()) );
    CTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
    CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    if ( TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$FragmentSize$public$getter$222() <= 0 )
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
    else
    {
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x24 );
      STag.TElASN1SimpleTag$FragmentSize$public$setter$109( TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$FragmentSize$public$getter$222() );
    }
    if ( TElPKCS7Message$CompressedData$public$getter$615().SBPKCS7$$226GetDataSource$public() != null )
      TElPKCS7Message$CompressedData$public$getter$615().SBPKCS7$$226GetDataSource$public().Clone(STag.TElASN1SimpleTag$DataSource$public$getter$105());
    else
      STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(TElPKCS7Message$CompressedData$public$getter$615().SBPKCS7$$212GetCompressedContent$public()) );
  }

  protected final void SaveTimestampedData(TElASN1ConstrainedTag Tag)
  {
    TElASN1ConstrainedTag CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    TElASN1SimpleTag STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    SBASN1Tree.ASN1WriteInteger( STag, 1 );
    byte[] DataURI = FTimestampedData.getDataURI();
    if ( (DataURI != null ? DataURI.length : 0) > 0 )
    {
      STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x16 );
      STag.SBASN1Tree$$102SetContent$public( FTimestampedData.getDataURI() );
    }
    TElASN1ConstrainedTag CSubTag;
    if ( FTimestampedData.getMetaDataAvailable() )
    {
      CSubTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      CSubTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
      STag = (( TElASN1SimpleTag ) CSubTag.GetField(CSubTag.AddField(false)));
      SBASN1Tree.ASN1WriteBoolean( STag, FTimestampedData.getHashProtected() );
      byte[] FileName = FTimestampedData.getFileName();
      if ( (FileName != null ? FileName.length : 0) > 0 )
      {
        STag = (( TElASN1SimpleTag ) CSubTag.GetField(CSubTag.AddField(false)));
        STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x0C );
        STag.SBASN1Tree$$102SetContent$public( FTimestampedData.getFileName() );
      }
      byte[] MediaType = FTimestampedData.getMediaType();
      if ( (MediaType != null ? MediaType.length : 0) > 0 )
      {
        STag = (( TElASN1SimpleTag ) CSubTag.GetField(CSubTag.AddField(false)));
        STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x16 );
        STag.SBASN1Tree$$102SetContent$public( FTimestampedData.getMediaType() );
      }
    }
    byte[] Content = null;
    if ( TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public() == null )
      Content = TElPKCS7Message$TimestampedData$public$getter$633().GetContentPublic();
    if ( ( TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public() != null ) ||
      ( (Content != null ? Content.length : 0) > 0 ) )
    {
      STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
      if ( TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public() != null )
        TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$558GetDataSource$public().Clone(STag.TElASN1SimpleTag$DataSource$public$getter$105());
      else
        STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(TElPKCS7Message$TimestampedData$public$getter$633().GetContentPublic()) );
    }
    CTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
    for ( int I1 = 0, last_I1 = TElPKCS7Message$TimestampedData$public$getter$633().GetTimestampCountPublic() - 1; I1 <= last_I1; I1++ )
    {
      CSubTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      CSubTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
      STag = (( TElASN1SimpleTag ) CSubTag.GetField(CSubTag.AddField(false)));
      STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
      STag.SBASN1Tree$$102SetContent$public( TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(I1).FEncodedTimestamp );
      byte[] EncodedCRL = TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(I1).FEncodedCRL;
      if ( (EncodedCRL != null ? EncodedCRL.length : 0) > 0 )
      {
        STag = (( TElASN1SimpleTag ) CSubTag.GetField(CSubTag.AddField(false)));
        STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
        STag.SBASN1Tree$$102SetContent$public( TElPKCS7Message$TimestampedData$public$getter$633().SBPKCS7$$542GetTimestamps$public(I1).FEncodedCRL );
      }
    }
  }

  protected final void SaveRecipientInfos(TElASN1ConstrainedTag Tag, ArrayList RecipientList)
  {
    TElASN1ConstrainedTag CTag;
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x31 );
    for ( int I = 0, last_I = RecipientList.GetCount() - 1; I <= last_I; I++ )
    {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SaveRecipientInfo( CTag, (( TElPKCS7Recipient ) RecipientList.GetElementByIndex(I)) );
    }
  }

  protected final void SaveRecipientInfo(TElASN1ConstrainedTag Tag, TElPKCS7Recipient Recipient)
  {
    TElASN1SimpleTag STag;
    TElASN1ConstrainedTag CTag;
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte)0 ) );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SBPKCS7.SaveIssuerAndSerialNumber( CTag, Recipient.FIssuer );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SBPKCS7.SaveAlgorithmIdentifier( CTag, Recipient.FKeyEncryptionAlgorithm, Recipient.FKeyEncryptionAlgorithmParams, (byte) 0x00, true );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(Recipient.FEncryptedKey) );
  }

  protected final void SaveEncryptedContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7EncryptedContent EncryptedContent)
  {
    TElASN1SimpleTag STag;
    TElASN1ConstrainedTag CTag;
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    Tag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(EncryptedContent.FContentType) );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    SBPKCS7.SaveAlgorithmIdentifier(
      CTag,
      EncryptedContent.FContentEncryptionAlgorithm,
      EncryptedContent.FContentEncryptionAlgorithmParams,
      (byte) 0x00,
      true );
    if ( !EncryptedContent.FUseImplicitContentEncoding )
    {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
      CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
      STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
    }
    else
    {
      STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x80 );
    }
    if ( EncryptedContent.SBPKCS7$$139GetDataSource$public() != null )
      EncryptedContent.SBPKCS7$$139GetDataSource$public().Clone(STag.TElASN1SimpleTag$DataSource$public$getter$105());
    else
      STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(EncryptedContent.SBPKCS7$$129GetEncryptedContent$public()) );
  }

  protected final void SaveSignedData(TElASN1ConstrainedTag Tag)
  {
    byte[] TmpBuf = new byte[0];
    TElASN1SimpleTag STag;
    TElASN1ConstrainedTag CTag, CTagSeq;
    ArrayList Lst;
    boolean Found;

    Tag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    Tag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte) (FSignedData.TElPKCS7SignedData$Version$public$getter$306() & 0xff) ) );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x31 );
    // collect distinct digest algorithms of all signers
    Lst = new ArrayList();
    for ( int idx = 0, last_idx = FSignedData.SBPKCS7$$313GetSignerCount$public() - 1; idx <= last_idx; idx++ )
    {
      Found = false;
      for ( int I = 0, last_I = Lst.GetCount() - 1; I <= last_I; I++ )
        if ( SBUtils.CompareMem(
          Lst.GetArrayByIndex(I),
          FSignedData.SBPKCS7$$310GetSigner$public(idx).FDigestAlgorithm) )
        {
          Found = true;
          break;
        }
      if ( !Found )
        Lst.Add(FSignedData.SBPKCS7$$310GetSigner$public(idx).FDigestAlgorithm);
    }
    for ( int idx = 0, last_idx = Lst.GetCount() - 1; idx <= last_idx; idx++ )
    {
      CTagSeq = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      TmpBuf = new byte[0];
      SBPKCS7.SaveAlgorithmIdentifier(
        CTagSeq,
        (( byte[] ) Lst.GetElementByIndex(idx)),
        TmpBuf,
        (byte)0,
        true );
    }
    CTagSeq = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTagSeq.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    STag = (( TElASN1SimpleTag ) CTagSeq.GetField(CTagSeq.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    byte[] ContentType = FSignedData.FContentType;
    if ( (ContentType != null ? ContentType.length : 0) <= 0 )
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DATA ) );
    else
      STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(FSignedData.FContentType) );
    if ( FSignedData.SBPKCS7$$336GetDataSource$public().SBASN1Tree$$79GetSize$public() <= 0L )
    {
      CTagSeq.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    }
    else
    {
      if ( !FUseImplicitContent )
      {
        CTag = (( TElASN1ConstrainedTag ) CTagSeq.GetField(CTagSeq.AddField(true)));
        CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
        CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
        STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
        STag.TElASN1CustomTag$TagId$public$setter$21( (byte)0x04);
        FSignedData.SBPKCS7$$336GetDataSource$public()
                    .Clone(STag.TElASN1SimpleTag$DataSource$public$getter$105());
      } else {
        STag = (( TElASN1SimpleTag ) CTagSeq.GetField(CTagSeq.AddField(false)));
        STag.TElASN1CustomTag$TagId$public$setter$21( (byte)0xA0);
        FSignedData.SBPKCS7$$336GetDataSource$public()
                .Clone(STag.TElASN1SimpleTag$DataSource$public$getter$105());
      }
      CTagSeq.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    }
    if ( FSignedData.FCertStorage.GetCount() > 0 ) {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SaveCertificates(FSignedData.FCertStorage, CTag);
      CTag.TElASN1CustomTag$TagId$public$setter$21((byte)0xA0);
    }
    if ( FSignedData.FCRLStorage.GetCount() > 0 ) {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SaveCRLs(FSignedData.FCRLStorage, CTag);
      CTag.TElASN1CustomTag$TagId$public$setter$21( (byte)0xA1);
    }
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SaveSignerInfos(CTag, FSignedData.FSignerList);
  }

  protected final void SaveCertificates(TElCustomCertStorage Storage, TElASN1ConstrainedTag Tag)
  {
    byte[] TmpS = new byte[0];
    TElASN1SimpleTag STag;
    for ( int I = 0, last_I = Storage.GetCount() - 1; I <= last_I; I++ )
    {
      STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
      STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
      TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS,
                        new byte[Storage.GetCertificates(I)
                      .TElX509Certificate$CertificateSize$public$getter$353()], false, true);
      SBUtils.Move(Storage.GetCertificates(I)
                      .getCertificateBinary(), 0,
                      TmpS, 0, TmpS != null ? TmpS.length : 0);
      STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpS));
    }
  }

  protected final void SaveCRLs(TElCustomCRLStorage Storage, TElASN1ConstrainedTag Tag)
  {
    byte[] CrlBuf = new byte[0];
    TElASN1SimpleTag STag;
    for ( int I = 0, last_I = Storage.GetCount() - 1; I <= last_I; I++ )
    {
      STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
      STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
      int CrlSize = 0;
      int[] CrlSizeRef = { CrlSize };
      Storage.GetCRL(I).SaveToBuffer(CrlBuf, CrlSizeRef);
      CrlSize = CrlSizeRef[0];
      CrlBuf = (byte[]) system.fpc_setlength_dynarr_generic(CrlBuf, new byte[CrlSize], false, true);
      CrlSizeRef = new int[] { CrlSize };
      Storage.GetCRL(I).SaveToBuffer(CrlBuf, CrlSizeRef);
      CrlSize = CrlSizeRef[0];
      CrlBuf = (byte[]) system.fpc_setlength_dynarr_generic(CrlBuf, new byte[CrlSize], false, true);
      STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(CrlBuf));
    }
  }

  protected final void SaveSignerInfos(TElASN1ConstrainedTag Tag, ArrayList SignerList)
  {
    TElASN1ConstrainedTag CTag;
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x31 );
    for ( int I = 0, last_I = SignerList.GetCount() - 1; I <= last_I; I++ )
    {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SBPKCS7.SaveSignerInfo( CTag, (( TElPKCS7Signer ) SignerList.GetElementByIndex(I)) );
    }
  }

  protected final void SaveDigestedData(TElASN1ConstrainedTag Tag)
  {
    TElASN1SimpleTag STag;
    TElASN1ConstrainedTag CTag;
    Tag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    Tag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte) (FDigestedData.FVersion & 0xff) ) );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SBPKCS7.SaveAlgorithmIdentifier( CTag, FDigestedData.FDigestAlgorithm, FDigestedData.FDigestAlgorithmParams, (byte) 0x00, true );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DATA ) );
    CTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
    STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(FDigestedData.FContent) );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.CloneBuffer(FDigestedData.FDigest) );
  }

  protected final void SaveEncryptedData(TElASN1ConstrainedTag Tag)
  {
    TElASN1SimpleTag STag;
    Tag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    Tag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte) (FEncryptedData.FVersion & 0xff) ) );
    SaveEncryptedContentInfo(
      (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true))),
      FEncryptedData.FEncryptedContent );
  }

  protected final void SaveSignedAndEnvelopedData(TElASN1ConstrainedTag Tag)
  {
    Tag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    Tag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    TElASN1SimpleTag STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte) (FSignedAndEnvelopedData.FVersion & 0xff) ) );
    TElASN1ConstrainedTag CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SaveRecipientInfos( CTag, FSignedAndEnvelopedData.FRecipientList );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x31 );
    // collect distinct digest algorithms of all signers
    ArrayList Lst = new ArrayList();
    for ( int idx = 0, last_idx = FSignedAndEnvelopedData.GetSignerCount() - 1; idx <= last_idx; idx++ )
    {
      boolean Found = false;
      for ( int I = 0, last_I = Lst.GetCount() - 1; I <= last_I; I++ ) {
        if ( SBUtils.CompareMem(
          Lst.GetArrayByIndex(I),
          FSignedAndEnvelopedData.GetSigner(idx).FDigestAlgorithm)) {
            Found = true;
            break;
          }
      }
      if ( !Found )
        Lst.Add(FSignedAndEnvelopedData.GetSigner(idx).FDigestAlgorithm);
    }
    for ( int idx = 0, last_idx = Lst.GetCount() - 1; idx <= last_idx; idx++ )
    {
      TElASN1ConstrainedTag CTagSeq = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      SBPKCS7.SaveAlgorithmIdentifier( CTagSeq, (( byte[] ) Lst.GetElementByIndex(idx)), null, (byte) 0x00, true );
    }
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SaveEncryptedContentInfo( CTag, FSignedAndEnvelopedData.FEncryptedContent );
    if ( FSignedAndEnvelopedData.FCertStorage.GetCount() > 0 ) {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0);
      SaveCertificates(FSignedAndEnvelopedData.FCertStorage, CTag);
    }
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SaveSignerInfos( CTag, FSignedAndEnvelopedData.FSignerList );
  }

  protected final void SaveAuthenticatedData(TElASN1ConstrainedTag Tag)
  {
    TElASN1SimpleTag STag;
    TElASN1ConstrainedTag ConstrContentTag;
    Tag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    Tag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    Tag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x02 );
    STag.SBASN1Tree$$102SetContent$public( SBUtils.GetByteArrayFromByte( (byte) (FAuthenticatedData.FVersion & 0xff) ) );
    TElASN1ConstrainedTag CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SaveRecipientInfos( CTag, FAuthenticatedData.FRecipientList );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    SBPKCS7.SaveAlgorithmIdentifier( CTag, FAuthenticatedData.FMacAlgorithm, null, (byte) 0x00, true );
    if ( FAuthenticatedData.FAuthenticatedAttributes.GetCount() > 0 ) {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SBPKCS7.SaveAlgorithmIdentifier( CTag, FAuthenticatedData.FDigestAlgorithm, null, (byte) 0xA1, true );
    }
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    STag.SBASN1Tree$$102SetContent$public( FAuthenticatedData.FContentType );
    CTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
    if ( FAuthenticatedData.SBPKCS7$$484GetContentPartCount$public() > 1 ) {
      ConstrContentTag = (( TElASN1ConstrainedTag ) CTag.GetField(CTag.AddField(true)));
      ConstrContentTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x24 );
      for ( int I = 0, last_I = FAuthenticatedData.SBPKCS7$$484GetContentPartCount$public() - 1; I <= last_I; I++ ) {
        STag = (( TElASN1SimpleTag ) ConstrContentTag.GetField(ConstrContentTag.AddField(false)));
        STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
        FAuthenticatedData.SBPKCS7$$481GetContentPart$public(I)
                .Clone(STag.TElASN1SimpleTag$DataSource$public$getter$105());
      }
    } else {
      STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x04 );
      FAuthenticatedData.SBPKCS7$$487GetDataSource$public()
              .Clone((STag.TElASN1SimpleTag$DataSource$public$getter$105()));
    }

    if ( FAuthenticatedData.FAuthenticatedAttributes.GetCount() > 0 ) {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SBPKCS7Utils.SaveAttributes(CTag, FAuthenticatedData.FAuthenticatedAttributes, (byte) 0x31);
      CTag.TElASN1CustomTag$TagId$public$setter$21( (byte)0xA2);
    }

    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte)0x04);
    STag.SBASN1Tree$$102SetContent$public(FAuthenticatedData.FMac);
    if ( FAuthenticatedData.FUnauthenticatedAttributes.GetCount() > 0 ) {
      CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
      SBPKCS7Utils.SaveAttributes(CTag, FAuthenticatedData.FUnauthenticatedAttributes, (byte) 49);
      CTag.TElASN1CustomTag$TagId$public$setter$21( (byte)0xA3);
    }
  }

  protected final void SaveMessage(TElASN1ConstrainedTag Tag)
  {
    TElASN1SimpleTag STag;
    TElASN1ConstrainedTag CTag;

    STag = (( TElASN1SimpleTag ) Tag.GetField(Tag.AddField(false)));
    STag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x06 );
    CTag = (( TElASN1ConstrainedTag ) Tag.GetField(Tag.AddField(true)));
    CTag.TElASN1CustomTag$TagId$public$setter$21( (byte) 0xA0 );
    CTag.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    if ( FContentType.fpcOrdinal() == 2 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA ) );
      SaveEnvelopedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 1 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_SIGNED_DATA ) );
      SaveSignedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 4 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA ) );
      SaveDigestedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 5 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA ) );
      SaveEncryptedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 3 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA ) );
      SaveSignedAndEnvelopedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 0 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_DATA ) );
      STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte)0x04);
      STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FData));
    }
    else if ( FContentType.fpcOrdinal() == 6 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA ) );
      SaveAuthenticatedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 7 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA ) );
      SaveCompressedData( CTag );
    }
    else if ( FContentType.fpcOrdinal() == 8 )
    {
      STag.SBASN1Tree$$102SetContent$public( TBufferTypeConst.assign( SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA ) );
      SaveTimestampedData( CTag );
    }
    else if ( ( FContentType.fpcOrdinal() == 9 ) && ( (FCustomContentType != null ? FCustomContentType.length : 0) > 0 ) )
    {
      STag.SBASN1Tree$$102SetContent$public( FCustomContentType );
      STag = (( TElASN1SimpleTag ) CTag.GetField(CTag.AddField(false)));
      STag.TElASN1CustomTag$TagId$public$setter$21( (byte)0x04);
      STag.TElASN1CustomTag$WriteHeader$public$setter$29( false );
      STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FData));
    }
  }

  public TElPKCS7Message()
  {
    super();
    FMessage = new TElASN1ConstrainedTag();

    FEnvelopedData = new TElPKCS7EnvelopedData();
    FEnvelopedData.FOwner = this;

    FCompressedData = new TElPKCS7CompressedData();
    FCompressedData.FOwner = this;

    FSignedData = new TElPKCS7SignedData();
    FSignedData.FOwner = this;

    FDigestedData = new TElPKCS7DigestedData();

    FEncryptedData = new TElPKCS7EncryptedData();
    FEncryptedData.FOwner = this;

    FSignedAndEnvelopedData = new TElPKCS7SignedAndEnvelopedData();

    FAuthenticatedData = new TElPKCS7AuthenticatedData();

    FTimestampedData = new TElPKCS7TimestampedData();

    FUseImplicitContent = false;
    FUseUndefSize = true;
    FNoOuterContentInfo = false;
    FAllowUnknownContentTypes = true;
    FCustomContentType = SBUtils.EmptyBuffer();
  }

  @Override
  public void Destroy()
  {
    FMessage.Free();
    FEnvelopedData.Free();
    FCompressedData.Free();
    FSignedData.Free();
    FDigestedData.Free();
    FEncryptedData.Free();
    FSignedAndEnvelopedData.Free();
    FAuthenticatedData.Free();
    FTimestampedData.Free();
    super.Destroy();
  }

  public final void Reset()
  {
    Clear();
    FMessage.Clear();
  }

  public final int LoadFromBuffer(byte[] Buffer)
  {
    int result;
    SBUtils.CheckLicenseKey();
    FMessage.Clear();
    Clear();
    if ( FMessage.LoadFromBufferSingle( Buffer ) != -1 )
      result = ProcessMessage();
    else
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ASN_DATA;
      FMessage.Clear();
    }
    return result;
  }

  public final boolean SaveToBuffer(byte[][] Buffer, int[] Size)
  {
    boolean result;
    FMessage.Clear();
    FMessage.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    FMessage.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    SaveMessage( FMessage );
    result = FMessage.SaveToBuffer(Buffer, Size);
    return result;
  }

  public final boolean SaveToBuffer(byte[] Buffer, TSBInteger Size)
  {
    boolean result;
    int Tmp;

    Tmp = Size.Value;
    byte[][] BufferRef = { Buffer };
    int[] TmpRef = { Tmp };
    result = SaveToBuffer(BufferRef, TmpRef);
    Buffer = BufferRef[0];
    Tmp = TmpRef[0];
    Size.Value = Tmp;
    return result;
  }

  public final int LoadFromStream(TElStream Stream, int Count) throws ClassNotFoundException
  {
    int result;
    SBUtils.CheckLicenseKey();
    FMessage.Clear();
    Clear();
    FMessage.TElASN1ConstrainedTag$MaxSimpleTagLength$public$setter$161( 8192 );
    if ( !FMessage.LoadFromStreamSingle( Stream, Count ) )
    {
      result = SBPKCS7.SB_PKCS7_ERROR_INVALID_ASN_DATA;
      FMessage.Clear();
    }
    else
      result = ProcessMessage();
    return result;
  }

  public final void SaveToStream(TElStream Stream)
  {
    FMessage.Clear();
    FMessage.TElASN1CustomTag$TagId$public$setter$21( (byte) 0x30 );
    FMessage.TElASN1CustomTag$UndefSize$public$setter$25( FUseUndefSize );
    SaveMessage( FMessage );
    FMessage.SaveToStream( Stream );
  }

  public final TSBPKCS7ContentType TElPKCS7Message$ContentType$public$getter$604()
  {TSBPKCS7ContentType result = FContentType;return result;}

  public final void TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType __fpc_newval__)
  {FContentType = __fpc_newval__;}

  public final byte[] TElPKCS7Message$Data$public$getter$608()
  { byte[] result;
    result = new byte[0];
    result = FData;
    return result;}

  public final void TElPKCS7Message$Data$public$setter$609(byte[] __fpc_newval__)
  {FData = __fpc_newval__;}

  public final TElPKCS7EnvelopedData TElPKCS7Message$EnvelopedData$public$getter$612()
  {TElPKCS7EnvelopedData result = FEnvelopedData;return result;}

  public final TElPKCS7CompressedData TElPKCS7Message$CompressedData$public$getter$615()
  {TElPKCS7CompressedData result = FCompressedData;return result;}

  public final TElPKCS7SignedData TElPKCS7Message$SignedData$public$getter$618()
  {TElPKCS7SignedData result = FSignedData;return result;}

  public final TElPKCS7DigestedData TElPKCS7Message$DigestedData$public$getter$621()
  {TElPKCS7DigestedData result = FDigestedData;return result;}

  public final TElPKCS7EncryptedData TElPKCS7Message$EncryptedData$public$getter$624()
  {TElPKCS7EncryptedData result = FEncryptedData;return result;}

  public final TElPKCS7SignedAndEnvelopedData TElPKCS7Message$SignedAndEnvelopedData$public$getter$627()
  {TElPKCS7SignedAndEnvelopedData result = FSignedAndEnvelopedData;return result;}

  public final TElPKCS7AuthenticatedData TElPKCS7Message$AuthenticatedData$public$getter$630()
  {TElPKCS7AuthenticatedData result = FAuthenticatedData;return result;}

  public final TElPKCS7TimestampedData TElPKCS7Message$TimestampedData$public$getter$633()
  {TElPKCS7TimestampedData result = FTimestampedData;return result;}

  public final boolean TElPKCS7Message$UseImplicitContent$public$getter$636()
  {boolean result = FUseImplicitContent;return result;}

  public final void TElPKCS7Message$UseImplicitContent$public$setter$637(boolean __fpc_newval__)
  {FUseImplicitContent = __fpc_newval__;}

  public final boolean TElPKCS7Message$UseUndefSize$public$getter$640()
  {boolean result = FUseUndefSize;return result;}

  public final void TElPKCS7Message$UseUndefSize$public$setter$641(boolean __fpc_newval__)
  {FUseUndefSize = __fpc_newval__;}

  public final boolean TElPKCS7Message$NoOuterContentInfo$public$getter$644()
  {boolean result = FNoOuterContentInfo;return result;}

  public final void TElPKCS7Message$NoOuterContentInfo$public$setter$645(boolean __fpc_newval__)
  {FNoOuterContentInfo = __fpc_newval__;}

  public final boolean TElPKCS7Message$AllowUnknownContentTypes$public$getter$648()
  {boolean result = FAllowUnknownContentTypes;return result;}

  public final void TElPKCS7Message$AllowUnknownContentTypes$public$setter$649(boolean __fpc_newval__)
  {FAllowUnknownContentTypes = __fpc_newval__;}

  public final byte[] TElPKCS7Message$CustomContentType$public$getter$652()
  { byte[] result;
    result = new byte[0];
    result = FCustomContentType;
    return result;}

  public final void TElPKCS7Message$CustomContentType$public$setter$653(byte[] __fpc_newval__)
  {FCustomContentType = __fpc_newval__;}

  public static void fpc_init_typed_consts_helper()
  {
  }

}
