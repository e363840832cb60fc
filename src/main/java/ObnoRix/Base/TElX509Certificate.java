/*
 * Parses one DER-encoded X.509 certificate into objects it owns and gives access to them.
 * LoadFromBuffer checks the outer three-part structure, then ParseTBS fills the TBS record, the
 * names, the validity, the unique IDs and the extensions, and ParseSubjectPublicKeyInfo builds the
 * key material. The crypto provider and manager set before a load are the ones that key material
 * receives. A private key can only be loaded afterwards, into that same key material. Getters that
 * hand out bytes follow CopyOut's two-call size protocol, and Destroy frees the owned parts.
 */
package ObnoRix.Base;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * An X.509 certificate read from DER (or PEM/Base64) data. The fields are parsed with the ASN.1
 * tag classes into a TElTBSCertificate, the issuer and subject names, the extensions and a key
 * material built from the subject public key; signature checks are handed on to the JDK.
 */
public class TElX509Certificate extends TObject
{
    /**
     * The certificate's DER exactly as loaded, trimmed to the outer tag's length; equality, both
     * hashes, saving, cloning and JDK validation all work on these bytes.
     */
    byte[] FCertificateBinary = new byte[0];
    /**
     * The TBS record, the two names and the extensions are created once and owned here:
     * ClearFields empties them on each load, and Destroy frees them.
     */
    TElTBSCertificate FTBSCertificate = new TElTBSCertificate();
    TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
    TElRelativeDistinguishedName FSubjectRDN = new TElRelativeDistinguishedName();
    TElCertificateExtensions FCertificateExtensions = new TElCertificateExtensions();
    /**
     * Null until a certificate is loaded; GetSignatureAlgorithm returns 32767 while it is null.
     */
    TElAlgorithmIdentifier FSignatureAlgorithm;
    /**
     * The BIT STRING content without its unused-bits byte.
     */
    byte[] FSignatureValue = new byte[0];
    /**
     * Set when the first byte of the encoded serial has its top bit set; the stored serial then
     * has a 0x00 in front.
     */
    boolean FNegativeSerial;
    /**
     * Built from the subject public key on each load and owned here; null before a load, and after
     * a load that failed before the key was read.
     */
    TElPublicKeyMaterial FKeyMaterial;
    TElX509CertificateChain FChain;
    TElCustomCertStorage FCertStorage;
    /**
     * The provider and the manager are handed to the key material when it is created, so they must
     * be set before LoadFromBuffer to take effect.
     */
    TElCustomCryptoProvider FCryptoProvider;
    TElCustomCryptoProviderManager FCryptoProviderManager;
    String FStorageName = "";
    int FBelongsTo;
    /**
     * System certificate context, which SBX509$$377SetCertHandle also forwards to the key
     * material.
     */
    JNI.Pointer FCertHandle;

    /** Owner is not used; certificates are freed by whoever holds them. */
    public TElX509Certificate(TObject Owner)
    {
    }

    @Override
    public void Destroy()
    {
        // Frees the owned parse results; the key material may be absent if no certificate was ever
        // loaded.
        FTBSCertificate.Free();
        FIssuerRDN.Free();
        FSubjectRDN.Free();
        FCertificateExtensions.Free();
        if (FKeyMaterial != null)
        {
            FKeyMaterial.Free();
        }
        super.Destroy();
    }

    public final void LoadFromBuffer(byte[] Buffer)
    {
        LoadFromBuffer(Buffer, 0, Buffer == null ? 0 : Buffer.length);
    }

    /**
     * Reads one DER certificate. Raises EElCertificateError when the data is not a certificate.
     */
    public final void LoadFromBuffer(byte[] Buffer, int StartIndex, int Count)
    {
        byte[] Data = SBUtils.CloneBuffer(Buffer, StartIndex, Count);
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try
        {
            // Len is the byte length of the first top-level tag, or -1 when it cannot be read;
            // bytes after that tag are not kept.
            int Len = Tag.LoadFromBufferSingle(Data);
            // The buffer must hold exactly one constructed SEQUENCE (0x30).
            if (Len == -1 || Tag.SBASN1Tree$$157GetCount$public() != 1 || !Tag.GetField(0).CheckType((byte) 0x30, true))
            {
                throw new EElCertificateError(SBX509.SInvalidCertificate);
            }
            TElASN1ConstrainedTag Cert = (TElASN1ConstrainedTag) Tag.GetField(0);
            // Certificate ::= SEQUENCE { tbsCertificate SEQUENCE, signatureAlgorithm SEQUENCE,
            // signature BIT STRING (tag 3, primitive) }; anything else is rejected.
            if (Cert.SBASN1Tree$$157GetCount$public() != 3 || !Cert.GetField(0).CheckType((byte) 0x30, true)
                    || !Cert.GetField(1).CheckType((byte) 0x30, true) || !Cert.GetField(2).CheckType((byte) 3, false))
            {
                throw new EElCertificateError(SBX509.SInvalidCertificate);
            }
            // The checks above throw before anything is cleared, so a buffer that fails them
            // leaves the certificate loaded before as it was; errors from ParseTBS onward come
            // after clearing.
            ClearFields();
            FCertificateBinary = SBUtils.CloneBuffer(Data, 0, Len);
            // ParseTBS also builds the key material, using whatever provider and manager are set
            // at this moment.
            ParseTBS((TElASN1ConstrainedTag) Cert.GetField(0));
            FSignatureAlgorithm = TElAlgorithmIdentifier.CreateFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Cert.GetField(1));
            byte[] Sig = ((TElASN1SimpleTag) Cert.GetField(2)).SBASN1Tree$$101GetContent$public();
            // the first content byte of a BIT STRING counts its unused bits
            FSignatureValue = SBUtils.CloneBuffer(Sig, 1, Sig.length - 1);
        }
        finally
        {
            // The parse tree is freed on success and on every exception.
            Tag.Free();
        }
    }

    private void ClearFields()
    {
        FTBSCertificate.Clear();
        FIssuerRDN.Clear();
        FSubjectRDN.Clear();
        FCertificateExtensions.ClearExtensions();
        if (FKeyMaterial != null)
        {
            // The key material, together with any private key it held, is freed and set to null,
            // so LoadKeyFromBuffer fails until a new load builds it.
            FKeyMaterial.Free();
            FKeyMaterial = null;
        }
    }

    /** TBSCertificate: [0] version, serial, signature, issuer, validity, subject, key info, [1] [2] unique IDs, [3] extensions. */
    private void ParseTBS(TElASN1ConstrainedTag Tbs)
    {
        // Index counts the optional leading version field, so the six fixed fields sit at Index to
        // Index + 5.
        int Index = 0;
        int Version = 0;
        // 0xA0 is the context-specific constructed tag [0] that wraps the version INTEGER.
        if (Tbs.GetField(0).CheckType((byte) 0xA0, true))
        {
            TElASN1ConstrainedTag VersionTag = (TElASN1ConstrainedTag) Tbs.GetField(0);
            Version = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag) VersionTag.GetField(0));
            Index++;
        }
        // The stored version is the encoded number plus one: an absent version reads as 0 and is
        // stored as 1, and an encoded 2 is stored as 3.
        FTBSCertificate.SetVersion((byte) (Version + 1));
        // Six fields must follow the version (serial, signature, issuer, validity, subject, key
        // info), and the first of them must be an INTEGER (tag 2).
        if (Tbs.SBASN1Tree$$157GetCount$public() < Index + 6 || !Tbs.GetField(Index).CheckType((byte) 2, false))
        {
            throw new EElCertificateError(SBX509.SInvalidtbsCert);
        }
        byte[] Serial = ((TElASN1SimpleTag) Tbs.GetField(Index)).SBASN1Tree$$101GetContent$public();
        // a negative serial is kept with a 0x00 in front, see SBX509.SerialNumberCorresponds
        FNegativeSerial = Serial.length > 0 && (Serial[0] & 0x80) != 0;
        // For example, content 80 01 is stored as 00 80 01 with FNegativeSerial true, while
        // content 01 00 is stored as it is.
        FTBSCertificate.SetSerialNumber(FNegativeSerial ? SBUtils.SBConcatBuffers(new byte[] { 0 }, Serial) : Serial);
        FTBSCertificate.SetSignatureIdentifier(TElAlgorithmIdentifier.CreateFromTag(TElAlgorithmIdentifier.class,
                (TElASN1ConstrainedTag) Tbs.GetField(Index + 1)));
        // An issuer name that LoadFromTag rejects makes the whole TBS invalid; the same holds for
        // the subject below.
        if (!FIssuerRDN.LoadFromTag((TElASN1ConstrainedTag) Tbs.GetField(Index + 2), false))
        {
            throw new EElCertificateError(SBX509.SInvalidtbsCert);
        }
        TElASN1ConstrainedTag ValidityTag = (TElASN1ConstrainedTag) Tbs.GetField(Index + 3);
        TValidity Validity = new TValidity();
        // Validity is SEQUENCE { notBefore, notAfter }, read in that order.
        Validity.NotBefore = ReadTime((TElASN1SimpleTag) ValidityTag.GetField(0));
        Validity.NotAfter = ReadTime((TElASN1SimpleTag) ValidityTag.GetField(1));
        FTBSCertificate.SetValidity(Validity);
        if (!FSubjectRDN.LoadFromTag((TElASN1ConstrainedTag) Tbs.GetField(Index + 4), false))
        {
            throw new EElCertificateError(SBX509.SInvalidtbsCert);
        }
        // The key info is parsed before the optional fields, so the key material already exists if
        // a later extension throws.
        ParseSubjectPublicKeyInfo((TElASN1ConstrainedTag) Tbs.GetField(Index + 5));
        // Fields after the key info are optional and are matched by tag; any tag other than the
        // three below is skipped.
        for (int i = Index + 6; i < Tbs.SBASN1Tree$$157GetCount$public(); i++)
        {
            TElASN1CustomTag Field = Tbs.GetField(i);
            // 0x81 and 0x82 are the primitive [1] issuer and [2] subject unique IDs, and 0xA3 is
            // the constructed [3] wrapper of the extensions.
            int Id = Field.TElASN1CustomTag$TagId$public$getter$20() & 0xff;
            if (Id == 0x81 || Id == 0x82)
            {
                byte[] UniqueID = ((TElASN1SimpleTag) Field).SBASN1Tree$$101GetContent$public();
                // The unique IDs are BIT STRINGs, so the leading unused-bits byte is dropped.
                UniqueID = SBUtils.CloneBuffer(UniqueID, 1, UniqueID.length - 1);
                if (Id == 0x81)
                {
                    FTBSCertificate.SetIssuerUniqueID(UniqueID);
                }
                else
                {
                    FTBSCertificate.SetSubjectUniqueID(UniqueID);
                }
            }
            else if (Id == 0xA3)
            {
                // The first field of the [3] wrapper is the Extensions SEQUENCE itself.
                ParseExtensions((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Field).GetField(0));
            }
        }
    }

    private static Date ReadTime(TElASN1SimpleTag Tag)
    {
        String Text = SBUtils.StringOfBytes(Tag.SBASN1Tree$$101GetContent$public());
        // Tag 23 is UTCTime; a time with any other tag is read as GeneralizedTime.
        if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 23)
        {
            return SBUtils.UTCTimeToDateTime(Text, false);
        }
        return SBUtils.GeneralizedTimeToDateTime(Text);
    }

    private void ParseSubjectPublicKeyInfo(TElASN1ConstrainedTag Spki)
    {
        // Fills the key info object that the TBS record already holds, rather than a new one.
        TElSubjectPublicKeyInfo Info = FTBSCertificate.GetSubjectPublicKeyInfo();
        Info.FAlgorithm = TElAlgorithmIdentifier.CreateFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Spki.GetField(0));
        byte[] Bits = ((TElASN1SimpleTag) Spki.GetField(1)).SBASN1Tree$$101GetContent$public();
        // Drops the BIT STRING's unused-bits byte, which leaves the encoded public key.
        Info.FRawData = SBUtils.CloneBuffer(Bits, 1, Bits.length - 1);
        // FFullData keeps the whole SubjectPublicKeyInfo, encoded again as DER.
        Info.FFullData = Encode(Spki);
        // Runs last, because it needs the algorithm and the raw key set just above.
        FKeyMaterial = CreateKeyMaterial(Info.FAlgorithm, Info.FRawData);
    }

    /** Builds the key material that fits the algorithm and loads the public key into it. */
    private TElPublicKeyMaterial CreateKeyMaterial(TElAlgorithmIdentifier Algorithm, byte[] Key)
    {
        TElPublicKeyMaterial Result;
        // RSA, RSA-PSS and RSA-OAEP identifiers all get RSA key material, whose public key is
        // decoded here rather than passed to LoadPublic as raw bytes.
        if (Algorithm instanceof TElRSAAlgorithmIdentifier || Algorithm instanceof TElRSAPSSAlgorithmIdentifier
                || Algorithm instanceof TElRSAOAEPAlgorithmIdentifier)
        {
            TElRSAKeyMaterial RSA = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
            // RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
            TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
            try
            {
                // The raw key must be exactly one SEQUENCE; its first two fields are taken as
                // modulus and exponent, and their INTEGER contents are passed on as they are.
                if (!Tag.LoadFromBuffer(Key) || Tag.SBASN1Tree$$157GetCount$public() != 1 || !Tag.GetField(0).CheckType((byte) 0x30, true))
                {
                    throw new EElCertificateError(SBX509.SInvalidPublicKey);
                }
                TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag.GetField(0);
                byte[] N = ((TElASN1SimpleTag) Seq.GetField(0)).SBASN1Tree$$101GetContent$public();
                byte[] E = ((TElASN1SimpleTag) Seq.GetField(1)).SBASN1Tree$$101GetContent$public();
                RSA.LoadPublic(N, 0, N.length, E, 0, E.length);
            }
            finally
            {
                Tag.Free();
            }
            // Only the PSS and OAEP identifiers carry parameters to load, and these are loaded
            // after the key.
            if (!(Algorithm instanceof TElRSAAlgorithmIdentifier))
            {
                RSA.LoadParameters(Algorithm);
            }
            return RSA;
        }
        if (Algorithm instanceof TElDSAAlgorithmIdentifier)
        {
            Result = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
        }
        else if (Algorithm instanceof TElDHAlgorithmIdentifier)
        {
            Result = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
        }
        else if (Algorithm instanceof TElECAlgorithmIdentifier)
        {
            Result = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
        }
        else if (Algorithm instanceof TElGOST3410AlgorithmIdentifier
                && SBUtils.CompareContent(Algorithm.GetAlgorithmOID(), TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994)))
        {
            // The GOST 1994 OID is tested first; any other GOST 34.10 identifier gets the 2001 key
            // material.
            Result = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
        }
        else if (Algorithm instanceof TElGOST3410AlgorithmIdentifier)
        {
            Result = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
        }
        else
        {
            // Any other key algorithm fails the load, and FKeyMaterial stays null.
            throw new EElCertificateError(SBX509.SInvalidPublicKeyAlgorithm);
        }
        // For these types the parameters from the identifier are loaded before the public key.
        Result.LoadParameters(Algorithm);
        Result.LoadPublic(Key, 0, Key.length);
        return Result;
    }

    /** Extensions ::= SEQUENCE OF SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING } */
    private void ParseExtensions(TElASN1ConstrainedTag Seq)
    {
        // Parsed extensions go into FCertificateExtensions, which ClearFields emptied at the start
        // of the load.
        TElExtensionReader Reader = new TElExtensionReader(FCertificateExtensions, false);
        try
        {
            for (int i = 0; i < Seq.SBASN1Tree$$157GetCount$public(); i++)
            {
                TElASN1ConstrainedTag Ext = (TElASN1ConstrainedTag) Seq.GetField(i);
                int Count = Ext.SBASN1Tree$$157GetCount$public();
                // Each extension needs at least two fields: an OID (tag 6) first and an OCTET
                // STRING (tag 4) last.
                if (Count < 2 || !Ext.GetField(0).CheckType((byte) 6, false) || !Ext.GetField(Count - 1).CheckType((byte) 4, false))
                {
                    throw new EElCertificateError(SBX509.SInvalidtbsCert);
                }
                // The critical flag is read only when there are exactly three fields: { OID, OCTET
                // STRING } gives false, and { OID, BOOLEAN, OCTET STRING } gives the BOOLEAN's
                // value.
                boolean Critical = Count == 3 && SBASN1Tree.ASN1ReadBoolean((TElASN1SimpleTag) Ext.GetField(1));
                // The OID and the value are passed on as raw content bytes.
                Reader.ParseExtension(((TElASN1SimpleTag) Ext.GetField(0)).SBASN1Tree$$101GetContent$public(), Critical,
                        ((TElASN1SimpleTag) Ext.GetField(Count - 1)).SBASN1Tree$$101GetContent$public());
            }
        }
        finally
        {
            // The reader is freed on success and when an extension is rejected.
            Reader.Free();
        }
    }

    /** DER of a tag, through the two-call SaveToBuffer (the first call reports the size). */
    static byte[] Encode(TElASN1CustomTag Tag)
    {
        // Starting from an empty buffer and a size of 0, the first call only reports the size it
        // needs. For a 300-byte encoding, Size[0] becomes 300, a 300-byte array is allocated, and
        // the second call writes into it.
        byte[][] Buf = new byte[][] { new byte[0] };
        int[] Size = new int[] { 0 };
        Tag.SaveToBuffer(Buf, Size);
        Buf[0] = new byte[Size[0]];
        Tag.SaveToBuffer(Buf, Size);
        // Trimmed to the size that the second call reports.
        return SBUtils.CloneBuffer(Buf[0], 0, Size[0]);
    }

    /** Copies Value out the two-call way: false with Size[0] set when Size[0] is too small. */
    static boolean CopyOut(byte[] Value, byte[][] Buffer, int[] Size)
    {
        // A null Value counts as zero bytes, so for any Size[0] of 0 or more it succeeds and sets
        // Size[0] to 0.
        int Len = Value == null ? 0 : Value.length;
        // For example, a 20-byte value with Size[0] = 0 returns false and sets Size[0] to 20;
        // called again with 20, it copies the bytes and returns true.
        if (Size[0] < Len)
        {
            Size[0] = Len;
            return false;
        }
        // A caller buffer that is null or too short is replaced by a new array of exactly Len
        // bytes; a longer one is written in place and keeps its bytes beyond Len.
        if (Buffer[0] == null || Buffer[0].length < Len)
        {
            Buffer[0] = new byte[Len];
        }
        SBUtils.Move(Value, 0, Buffer[0], 0, Len);
        Size[0] = Len;
        return true;
    }

    public final boolean SaveToBuffer(byte[][] Buffer, int[] Size)
    {
        return CopyOut(FCertificateBinary, Buffer, Size);
    }

    public final boolean SaveToBuffer(byte[][] Buffer)
    {
        // Integer.MAX_VALUE passes any size check, and Buffer[0] starts empty, so this form never
        // needs a second call and returns a buffer of exactly the certificate's length.
        int[] Size = new int[] { Integer.MAX_VALUE };
        Buffer[0] = new byte[0];
        return SaveToBuffer(Buffer, Size);
    }

    /** Loads a private key (raw, PEM or PKCS#8, as the key material reads it) for this certificate's public key. */
    public final void LoadKeyFromBuffer(byte[] Buffer)
    {
        // Needs a loaded certificate, since the private key goes into the key material that was
        // built from its public key.
        if (FKeyMaterial == null)
        {
            throw new EElCertificateError(SBX509.SInvalidPublicKey);
        }
        FKeyMaterial.LoadSecret(Buffer, 0, Buffer == null ? 0 : Buffer.length);
    }

    public final boolean SaveKeyToBuffer(byte[][] Buffer, int[] Size)
    {
        if (!GetPrivateKeyExists())
        {
            // With no private key, the result is false with a size of 0, unlike the too-small
            // case, where Size[0] is set to the length needed.
            Size[0] = 0;
            return false;
        }
        // SaveSecret is also two-call: given the empty array, it reports the size in KeySize; the
        // array of that size is then filled and trimmed to what was written.
        TSBInteger KeySize = TSBInteger.assign(0);
        FKeyMaterial.SaveSecret(new byte[0], 0, KeySize);
        byte[] Key = new byte[KeySize.Value];
        FKeyMaterial.SaveSecret(Key, 0, KeySize);
        return CopyOut(SBUtils.CloneBuffer(Key, 0, KeySize.Value), Buffer, Size);
    }

    public final boolean SaveKeyToBuffer(byte[][] Buffer)
    {
        // Same single-call form as SaveToBuffer(Buffer).
        int[] Size = new int[] { Integer.MAX_VALUE };
        Buffer[0] = new byte[0];
        return SaveKeyToBuffer(Buffer, Size);
    }

    public final void Clone(TElX509Certificate Dest, boolean CopyPrivateKey)
    {
        // The provider and manager are copied first, so the key material that Dest builds in
        // LoadFromBuffer uses them.
        Dest.FCryptoProvider = FCryptoProvider;
        Dest.FCryptoProviderManager = FCryptoProviderManager;
        Dest.LoadFromBuffer(FCertificateBinary);
        if (CopyPrivateKey && GetPrivateKeyExists())
        {
            // The private key is copied into the key material that Dest has just built from the
            // same public key.
            Dest.FKeyMaterial.Assign(FKeyMaterial);
        }
    }

    public final boolean Equals(TElX509Certificate Other)
    {
        // Equality is byte equality of the DER encodings.
        return Other != null && SBUtils.CompareContent(FCertificateBinary, Other.FCertificateBinary);
    }

    /** Checks the signature with this certificate's own key. */
    public final boolean Validate()
    {
        // Passing this makes the check pass only for a certificate signed by its own key.
        return ValidateWithCA(this);
    }

    /** Checks the signature with CACertificate's public key (through the JDK). */
    public final boolean ValidateWithCA(TElX509Certificate CACertificate)
    {
        try
        {
            // The JDK parses both DER encodings again; verify checks only the signature, not the
            // dates or the names.
            CertificateFactory Factory = CertificateFactory.getInstance("X.509");
            X509Certificate Own = (X509Certificate) Factory.generateCertificate(new ByteArrayInputStream(FCertificateBinary));
            X509Certificate CA = (X509Certificate) Factory.generateCertificate(new ByteArrayInputStream(CACertificate.FCertificateBinary));
            Own.verify(CA.getPublicKey());
            return true;
        }
        catch (GeneralSecurityException e)
        {
            // Failures in parsing, algorithm lookup, key or signature all arrive as
            // GeneralSecurityException subclasses and give false; other exceptions propagate.
            return false;
        }
    }

    public final boolean GetCertificateSelfSigned()
    {
        // Compares the issuer and subject names only; no signature is checked.
        return SBRDN.CompareRDN(FIssuerRDN, FSubjectRDN);
    }

    public final TMessageDigest128 GetHashMD5()
    {
        // Both hashes cover the whole certificate DER.
        return SBMD.HashMD5(FCertificateBinary, FCertificateBinary.length);
    }

    public final TMessageDigest160 GetHashSHA1()
    {
        return SBSHA.HashSHA1(FCertificateBinary, FCertificateBinary.length);
    }

    public final byte GetVersion()
    {
        return FTBSCertificate.GetVersion();
    }

    public final byte[] GetSerialNumber()
    {
        // Returns the stored form, which carries the extra leading 0x00 for a negative serial.
        return FTBSCertificate.GetSerialNumber();
    }

    public final boolean hasNegativeSerial()
    {
        return FNegativeSerial;
    }

    /** The serial number as a DER INTEGER. */
    public final byte[] WriteSerialNumber()
    {
        // Tag byte 2 makes the result a DER INTEGER.
        return SBASN1.WriteInteger(SBX509.GetOriginalSerialNumber(this), (byte) 2);
    }

    public final Date GetValidFrom()
    {
        return FTBSCertificate.GetValidity().NotBefore;
    }

    public final Date GetValidTo()
    {
        return FTBSCertificate.GetValidity().NotAfter;
    }

    public final int GetSignatureAlgorithm()
    {
        return FSignatureAlgorithm == null ? 32767 : FSignatureAlgorithm.GetAlgorithm();
    }

    public final int GetPublicKeyAlgorithm()
    {
        return FTBSCertificate.GetSubjectPublicKeyInfo().GetPublicKeyAlgorithm();
    }

    public final TElAlgorithmIdentifier GetPublicKeyAlgorithmIdentifier()
    {
        return FTBSCertificate.GetSubjectPublicKeyInfo().GetPublicKeyAlgorithmIdentifier();
    }

    /** The subject public key (the BIT STRING content of the key info). */
    public final boolean GetPublicKeyBlob(byte[][] Buffer, int[] Size)
    {
        // The key bytes are handed out without the BIT STRING's unused-bits byte, under CopyOut's
        // two-call rule.
        return CopyOut(FTBSCertificate.GetSubjectPublicKeyInfo().GetRawData(), Buffer, Size);
    }

    public final int GetPublicKeySize()
    {
        // 0 until a certificate whose key could be read has been loaded.
        return FKeyMaterial == null ? 0 : FKeyMaterial.GetBits();
    }

    /** Only RSA keys (not RSA-PSS) serve for key transport. */
    public final boolean GetCanEncrypt()
    {
        // RSA-PSS keys also hold TElRSAKeyMaterial, so the identifier check is what excludes them;
        // RSA-OAEP keys pass.
        return FKeyMaterial instanceof TElRSAKeyMaterial && !(GetPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier);
    }

    public final boolean GetPrivateKeyExists()
    {
        return FKeyMaterial != null && FKeyMaterial.GetIsSecretKey();
    }

    public final boolean GetPrivateKeyExtractable()
    {
        return GetPrivateKeyExists() && FKeyMaterial.GetExportable();
    }

    public final boolean GetRSAParams(byte[][] Modulus, int[] ModulusSize, byte[][] PublicExponent, int[] PublicExponentSize)
    {
        if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
        {
            ModulusSize[0] = 0;
            PublicExponentSize[0] = 0;
            return false;
        }
        TElRSAKeyMaterial RSA = (TElRSAKeyMaterial) FKeyMaterial;
        // Both copies run even when the first lacks space, because CopyOut is called before the &&
        // test, so a single call reports both needed sizes.
        boolean Result = CopyOut(RSA.GetPublicModulus(), Modulus, ModulusSize);
        return CopyOut(RSA.GetPublicExponent(), PublicExponent, PublicExponentSize) && Result;
    }

    public final boolean GetDSSParams(byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize)
    {
        if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
        {
            PSize[0] = 0;
            QSize[0] = 0;
            GSize[0] = 0;
            YSize[0] = 0;
            return false;
        }
        TElDSAKeyMaterial DSA = (TElDSAKeyMaterial) FKeyMaterial;
        // Each CopyOut comes before its && test, so all four run and all four sizes are set in one
        // call.
        boolean Result = CopyOut(DSA.GetP(), P, PSize);
        Result = CopyOut(DSA.GetQ(), Q, QSize) && Result;
        Result = CopyOut(DSA.GetG(), G, GSize) && Result;
        return CopyOut(DSA.GetY(), Y, YSize) && Result;
    }

    /** The common name parts of the subject. */
    public final TName TElX509Certificate$SubjectName$public$getter$405()
    {
        TName Result = new TName();
        Result.Country = NamePart(SBConstants.SB_CERT_OID_COUNTRY);
        Result.StateOrProvince = NamePart(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE);
        Result.Locality = NamePart(SBConstants.SB_CERT_OID_LOCALITY);
        Result.Organization = NamePart(SBConstants.SB_CERT_OID_ORGANIZATION);
        Result.OrganizationUnit = NamePart(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT);
        Result.CommonName = NamePart(SBConstants.SB_CERT_OID_COMMON_NAME);
        return Result;
    }

    private String NamePart(TBufferTypeConst OID)
    {
        int Index = FSubjectRDN.IndexOf(TBufferTypeConst.assign(OID));
        // Takes the first subject entry with this OID, or an empty string when the subject has
        // none.
        return Index < 0 ? "" : SBRDN.GetRDNStringValue(FSubjectRDN, Index);
    }

    public final int TElX509Certificate$CertificateSize$public$getter$353()
    {
        return FCertificateBinary.length;
    }

    public final TElRelativeDistinguishedName TElX509Certificate$IssuerRDN$public$getter$408()
    {
        // This getter and the next three return the owned objects themselves, which the next load
        // clears or replaces and Destroy frees.
        return FIssuerRDN;
    }

    public final TElRelativeDistinguishedName TElX509Certificate$SubjectRDN$public$getter$411()
    {
        return FSubjectRDN;
    }

    public final TElCertificateExtensions TElX509Certificate$Extensions$public$getter$414()
    {
        return FCertificateExtensions;
    }

    public final TElPublicKeyMaterial TElX509Certificate$KeyMaterial$public$getter$440()
    {
        return FKeyMaterial;
    }

    public final TElX509CertificateChain TElX509Certificate$Chain$public$getter$437()
    {
        return FChain;
    }

    public final void TElX509Certificate$CertStorage$public$setter$418(TElCustomCertStorage Value)
    {
        FCertStorage = Value;
    }

    public final void TElX509Certificate$StorageName$public$setter$422(String Value)
    {
        FStorageName = Value;
    }

    public final void TElX509Certificate$BelongsTo$public$setter$373(int Value)
    {
        FBelongsTo = Value;
    }

    public final void TElX509Certificate$CryptoProvider$public$setter$451(TElCustomCryptoProvider Value)
    {
        // The provider, like the manager below, takes effect at the next LoadFromBuffer, when key
        // material is built; existing key material is not changed here.
        FCryptoProvider = Value;
    }

    public final void TElX509Certificate$CryptoProviderManager$public$setter$455(TElCustomCryptoProviderManager Value)
    {
        FCryptoProviderManager = Value;
    }

    /** The system certificate context this certificate came from (Windows stores). */
    public final void SBX509$$377SetCertHandle$public(JNI.Pointer Value)
    {
        // The handle is stored and passed only to the key material that exists at the time of the
        // call.
        FCertHandle = Value;
        if (FKeyMaterial != null)
        {
            FKeyMaterial.SetCertHandle(Value);
        }
    }

    public final byte[] getCertificateBinary()
    {
        // Returns the internal array itself, so writing into it changes the bytes that Equals, the
        // hashes and SaveToBuffer use.
        return FCertificateBinary;
    }
}
