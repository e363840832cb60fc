/*
 * Builds two self-signed RSA certificates once with the JDK's keytool in a shared temp directory.
 * Their DER bytes are loaded into TElX509Certificate and compared with what CertificateFactory
 * reads from the same bytes: names, validity, serial, public key and extensions. Other tests write
 * extension, CRL and key-store encodings directly, parse them back and compare bytes or fields.
 * MakeCertificates fills the static Server and Other arrays before any test runs, so every
 * certificate test reuses them instead of generating keys again.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Certificates made by the JDK's keytool, read back through TElX509Certificate and compared with
 * what the JDK itself reads from the same bytes.
 */
class TElX509CertificateTest
{
    /**
     * Because the field is static, JUnit makes one directory for the whole class, so the PKCS12
     * stores and the JKS store all sit side by side in it.
     */
    @TempDir
    static Path Dir;

    /**
     * DER of the certificate with SAN, basic-constraints and key-usage extensions; it is written
     * once in MakeCertificates and only read after that.
     */
    static byte[] Server;
    /**
     * DER of a second self-signed certificate made without -ext options; it serves as a wrong CA
     * and as a certificate that must not compare equal.
     */
    static byte[] Other;

    /** Runs keytool to make a self-signed RSA certificate and returns its DER encoding. */
    static byte[] MakeCertificate(String Alias, String Name, String... Extensions) throws Exception
    {
        // keytool is taken from the running JDK's java.home, so the certificates and the reference
        // CertificateFactory come from one installation.
        String Keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // Store and export file names are built from the alias, so the two calls in
        // MakeCertificates write separate files.
        Path Store = Dir.resolve(Alias + ".p12");
        Path Out = Dir.resolve(Alias + ".der");
        // The list is copied into an ArrayList because List.of is immutable and the extension
        // options are appended afterwards.
        java.util.List<String> Generate = new java.util.ArrayList<>(java.util.List.of(Keytool, "-genkeypair", "-alias", Alias,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", Name, "-keystore", Store.toString(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-noprompt"));
        // Each extension string becomes its own -ext option pair, so three extensions add six
        // arguments.
        for (String Extension : Extensions)
        {
            Generate.add("-ext");
            Generate.add(Extension);
        }
        // Generation must finish before export, because -exportcert reads the alias from the store
        // that this first run creates.
        Run(Generate);
        Run(java.util.List.of(Keytool, "-exportcert", "-alias", Alias, "-keystore", Store.toString(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-file", Out.toString()));
        // -exportcert without -rfc writes binary DER, which is the form both LoadFromBuffer and
        // CertificateFactory are given.
        return Files.readAllBytes(Out);
    }

    /**
     * Fails the test unless the command exits with 0 within 60 seconds; the merged output becomes
     * the failure message.
     */
    static void Run(java.util.List<String> Command) throws Exception
    {
        // With stderr merged into stdout there is only one pipe to drain, so the child cannot
        // stall on a full error pipe.
        Process P = new ProcessBuilder(Command).redirectErrorStream(true).start();
        // Reading to the end first drains the pipe while the process runs; readAllBytes returns
        // only once the output is closed, so the wait below rarely waits long.
        String Output = new String(P.getInputStream().readAllBytes());
        assertTrue(P.waitFor(60, TimeUnit.SECONDS), "keytool timed out");
        assertEquals(0, P.exitValue(), Output);
    }

    static X509Certificate Jdk(byte[] Der) throws Exception
    {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Der));
    }

    static TElX509Certificate Load(byte[] Der)
    {
        TElX509Certificate Cert = new TElX509Certificate(null);
        Cert.LoadFromBuffer(Der);
        return Cert;
    }

    @BeforeAll
    static void MakeCertificates() throws Exception
    {
        // The DN supplies all six attributes the name test checks; SAN holds one DNS entry and one
        // IP entry in that order, which readsExtensions relies on.
        Server = MakeCertificate("server", "CN=tunnel.example.test, OU=Cloak, O=Example Org, L=Springfield, ST=Oregon, C=US",
                "SAN=dns:tunnel.example.test,ip:10.1.2.3", "BC=ca:true", "KU=digitalSignature,keyCertSign");
        // Without -ext options this certificate has neither SAN nor basic constraints, which the
        // 0x140 mask in readsExtensions checks.
        Other = MakeCertificate("other", "CN=other.example.test, O=Example Org, C=US");
    }

    @Test
    void readsNamesValidityAndSerial() throws Exception
    {
        X509Certificate Expected = Jdk(Server);
        TElX509Certificate Cert = Load(Server);

        // The subject comes back as a parsed name whose fields match the CN, OU, O, L, ST and C
        // attributes given to keytool.
        TName Subject = Cert.TElX509Certificate$SubjectName$public$getter$405();
        assertEquals("tunnel.example.test", Subject.CommonName);
        assertEquals("Cloak", Subject.OrganizationUnit);
        assertEquals("Example Org", Subject.Organization);
        assertEquals("Springfield", Subject.Locality);
        assertEquals("Oregon", Subject.StateOrProvince);
        assertEquals("US", Subject.Country);
        // self-signed: the issuer is the subject
        assertTrue(SBRDN.CompareRDN(Cert.TElX509Certificate$IssuerRDN$public$getter$408(), Cert.TElX509Certificate$SubjectRDN$public$getter$411()));
        assertTrue(Cert.GetCertificateSelfSigned());
        // The expected 3 is the version as named; in the DER the version field of a v3 certificate
        // holds 2.
        assertEquals(3, Cert.GetVersion());

        // Dates are compared as java.util.Date values, so the parsed times must equal the JDK's to
        // the millisecond.
        assertEquals(Expected.getNotBefore(), Cert.GetValidFrom());
        assertEquals(Expected.getNotAfter(), Cert.GetValidTo());
        // The serial comes back as raw big-endian bytes; BigInteger(1, ...) reads them as
        // unsigned, so a serial whose first byte has its top bit set still compares equal to the
        // JDK's positive value.
        assertEquals(Expected.getSerialNumber(), new BigInteger(1, SBX509.GetOriginalSerialNumber(Cert)));
        // The stored binary must be exactly the input bytes, not a re-encoding of the parsed
        // fields.
        assertArrayEquals(Server, Cert.getCertificateBinary());
    }

    @Test
    void readsPublicKey() throws Exception
    {
        RSAPublicKey Expected = (RSAPublicKey) Jdk(Server).getPublicKey();
        TElX509Certificate Cert = Load(Server);

        assertEquals(0, Cert.GetPublicKeyAlgorithm());
        // The size is in bits and matches the -keysize 2048 passed to keytool.
        assertEquals(2048, Cert.GetPublicKeySize());
        // Single-element arrays act as out parameters, so the method can hand back buffers and
        // lengths.
        byte[][] N = new byte[][] { new byte[0] };
        byte[][] E = new byte[][] { new byte[0] };
        int[] NSize = new int[] { 0 };
        int[] ESize = new int[] { 0 };
        // the first call only reports the sizes
        assertFalse(Cert.GetRSAParams(N, NSize, E, ESize));
        // Nothing is reallocated between the two calls, so this call succeeds with whatever
        // buffers and sizes the first call left in the holders.
        assertTrue(Cert.GetRSAParams(N, NSize, E, ESize));
        // Only the first NSize bytes are meaningful, so the buffer is cut before the unsigned
        // comparison.
        assertEquals(Expected.getModulus(), new BigInteger(1, java.util.Arrays.copyOf(N[0], NSize[0])));
        assertEquals(Expected.getPublicExponent(), new BigInteger(1, java.util.Arrays.copyOf(E[0], ESize[0])));
        // A certificate read from DER alone carries no private key.
        assertFalse(Cert.GetPrivateKeyExists());
    }

    @Test
    void readsExtensions()
    {
        TElCertificateExtensions Extensions = Load(Server).TElX509Certificate$Extensions$public$getter$414();
        // 0x100 basic constraints, 0x40 subject alternative name, 4 key usage
        assertEquals(0x144, Extensions.GetIncluded() & 0x144);
        // BC=ca:true sets the CA flag; KU lists digitalSignature and keyCertSign but not
        // keyEncipherment, so that last flag must read false.
        assertTrue(Extensions.GetBasicConstraints().GetCA());
        assertTrue(Extensions.GetKeyUsage().GetKeyCertSign());
        assertFalse(Extensions.GetKeyUsage().GetKeyEncipherment());
        // The names keep keytool's order: the DNS entry first, then the IP entry.
        TElGeneralNames Names = Extensions.GetSubjectAlternativeName().GetContent();
        assertEquals(2, Names.GetCount());
        assertEquals("tunnel.example.test", Names.GetNames(0).GetDNSName());
        assertEquals(TSBGeneralName.gnIPAddress, Names.GetNames(1).GetNameType());

        // The mask covers only basic constraints and SAN, so any extension keytool adds on its own
        // to the plain certificate does not affect the result.
        assertEquals(0, Load(Other).TElX509Certificate$Extensions$public$getter$414().GetIncluded() & 0x140);
    }

    @Test
    void policyWithoutQualifiersIsWrittenAsItsOidAlone()
    {
        TElSinglePolicyInformation Policy = new TElSinglePolicyInformation();
        // The identifier is given as OID body bytes, without tag and length.
        Policy.SetPolicyIdentifier(new byte[] { 0x2A, 3 });
        byte[] Der = new TElExtensionWriter(new TElCertificateExtensions(), true).WritePolicyInformation(Policy);
        // Expected output: SEQUENCE of length 4, OID tag 6, length 2, then the two body bytes,
        // with no qualifier SEQUENCE after them.
        assertArrayEquals(new byte[] { 0x30, 4, 6, 2, 0x2A, 3 }, Der);
    }

    @Test
    void writtenKeyUsageAndCpsOidsReadBack()
    {
        TElCertificateExtensions Extensions = new TElCertificateExtensions();
        // Only server authentication is set, so the written extension holds a single purpose.
        Extensions.GetExtendedKeyUsage().SetServerAuthentication(true);
        TElExtensionWriter Writer = new TElExtensionWriter(Extensions, true);
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        assertTrue(Tag.LoadFromBuffer(Writer.WriteExtensionExtendedKeyUsage()));
        TElExtendedKeyUsageExtension Usage = new TElExtendedKeyUsageExtension();
        // Field 0 is the extension SEQUENCE and its field 1 is the OCTET STRING, so no critical
        // flag sits between OID and value; its content is the value that SetValue parses.
        Usage.SetValue(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.GetField(0)).GetField(1)).getContent());
        assertTrue(Usage.GetServerAuthentication());

        TElSinglePolicyInformation Policy = new TElSinglePolicyInformation();
        Policy.SetPolicyIdentifier(new byte[] { 0x2A, 3 });
        // A CPS URI gives the policy a qualifier, unlike the bare-OID case in the previous test.
        Policy.SetCPSURI("http://example.test/cps");
        TElCertificatePoliciesExtension Policies = new TElCertificatePoliciesExtension();
        // The policies value is a SEQUENCE of policy entries, so the one written entry is wrapped
        // before it is parsed.
        Policies.SetValue(SBASN1.WriteSequence(new byte[][] { Writer.WritePolicyInformation(Policy) }));
        assertEquals("http://example.test/cps", Policies.GetPolicyInformation(0).GetCPSURI());
    }

    @Test
    void nameConstraintsWithPermittedSubtreesOnlyHaveNoExcludedBlock()
    {
        TElCertificateExtensions Extensions = new TElCertificateExtensions();
        // One permitted subtree is set and the excluded list is left empty.
        Extensions.GetNameConstraints().SetPermittedCount(1);
        TElGeneralName Base = Extensions.GetNameConstraints().GetPermittedSubtrees(0).GetBase();
        Base.SetNameType(TSBGeneralName.gnDNSName);
        Base.SetDNSName("example.test");
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        assertTrue(Tag.LoadFromBuffer(new TElExtensionWriter(Extensions, true).WriteExtensionNameConstraints()));
        // extension SEQUENCE { OID, OCTET STRING { SEQUENCE { [0] permitted } } }
        TElASN1ConstrainedTag Value = new TElASN1ConstrainedTag();
        // Unwraps the OCTET STRING content to reach the NameConstraints SEQUENCE.
        assertTrue(Value.LoadFromBuffer(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.GetField(0)).GetField(1)).getContent()));
        // Only the [0] permitted block is present; an excluded [1] block, even an empty one, would
        // raise the count to 2.
        assertEquals(1, ((TElASN1ConstrainedTag) Value.GetField(0)).GetCount());
    }

    @Test
    void crlNumbersWithTheTopBitSetStayPositive()
    {
        // without the leading zero byte, INTEGER C8 would read as -56
        TElCRLNumberCRLExtension Number = new TElCRLNumberCRLExtension();
        // 200 is 0xC8, whose top bit is set, so the INTEGER gets a zero pad: tag 2, length 2, 00
        // C8.
        Number.SetNumber(200);
        assertArrayEquals(new byte[] { 2, 2, 0, (byte) 0xC8 }, Number.GetValue());
        assertEquals(200, Number.GetNumber());
        TElDeltaCRLIndicatorCRLExtension Delta = new TElDeltaCRLIndicatorCRLExtension();
        // 128 is 0x80, the smallest one-byte value with the top bit set, so it needs the pad too.
        Delta.SetNumber(128);
        assertArrayEquals(new byte[] { 2, 2, 0, (byte) 0x80 }, Delta.GetValue());
        assertEquals(128, Delta.GetNumber());
    }

    @Test
    void unknownCrlEntryExtensionKeepsItsOid()
    {
        // SEQUENCE { SEQUENCE { OID 1.2.3, OCTET STRING { NULL } } }
        byte[] Der = { 0x30, 0x0A, 0x30, 0x08, 6, 2, 0x2A, 3, 4, 2, 5, 0 };
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        assertTrue(Tag.LoadFromBuffer(Der));
        TElCRLEntryExtensions Extensions = new TElCRLEntryExtensions();
        // LoadFromTag is given the inner extensions SEQUENCE, field 0 of the outer one, not the
        // outer wrapper.
        Extensions.LoadFromTag((TElASN1ConstrainedTag) Tag.GetField(0));
        // The unrecognised OID goes to the other-extension list with its body bytes 2A 03
        // unchanged.
        assertArrayEquals(new byte[] { 0x2A, 3 }, Extensions.GetOtherExtension(0).GetOID());
    }

    @Test
    void checksSignaturesAndRejectsBadData()
    {
        TElX509Certificate Cert = Load(Server);
        // Validate checks the self-signature against the certificate's own key.
        assertTrue(Cert.Validate());
        // Other's key did not sign Server, so validation against it fails.
        assertFalse(Cert.ValidateWithCA(Load(Other)));
        assertFalse(Cert.Equals(Load(Other)));

        byte[] Broken = Server.clone();
        // A certificate's DER ends with the signature BIT STRING, so a byte five from the end is
        // part of the signature: parsing still succeeds but verification fails.
        Broken[Broken.length - 5] ^= 0x55;
        assertFalse(Load(Broken).Validate());
        // A SEQUENCE holding only INTEGER 0 is well-formed DER but not a certificate, so loading
        // throws instead of returning.
        assertThrows(EElCertificateError.class, () -> Load(new byte[] { 0x30, 3, 2, 1, 0 }));
    }

    @Test
    void pkiPathThatIsNotOneSequenceFailsToLoad()
    {
        TElMemoryCertStorage Storage = new TElMemoryCertStorage();
        // two top-level SEQUENCEs, then a lone OCTET STRING
        assertFalse(Storage.LoadFromBufferPkiPath(new byte[] { 0x30, 0, 0x30, 0 }));
        // A lone OCTET STRING is refused for its tag alone.
        assertFalse(Storage.LoadFromBufferPkiPath(new byte[] { 4, 1, 0 }));
    }

    @Test
    void loadedJksKeyEntrySavesBack() throws Exception
    {
        Path Store = Dir.resolve("key.jks");
        // Run is called directly because MakeCertificate only makes PKCS12 stores; -keypass equal
        // to -storepass lets one password open both the store and the key.
        Run(java.util.List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool", "-genkeypair",
                "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=key.example.test", "-keystore", Store.toString(),
                "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit", "-noprompt"));
        byte[] Data = Files.readAllBytes(Store);
        TElJKS Jks = new TElJKS();
        assertEquals(0, Jks.LoadFromBuffer(Data, Data.length, new int[] { 0 }, "changeit"));
        // Twice the input size is offered as capacity; Pos comes back as the number of bytes
        // written, which limits the stream read below.
        byte[][] Out = { new byte[2 * Data.length] };
        int[] Pos = { 0 };
        assertEquals(0, Jks.SaveToBuffer(Out, Out[0].length, Pos, "changeit"));
        KeyStore Saved = KeyStore.getInstance("JKS");
        // The JDK's JKS loader checks the store's integrity digest with the password, so a wrongly
        // computed digest fails here.
        Saved.load(new ByteArrayInputStream(Out[0], 0, Pos[0]), "changeit".toCharArray());
        KeyStore Original = KeyStore.getInstance("JKS");
        Original.load(new ByteArrayInputStream(Data), "changeit".toCharArray());
        // Comparing the decoded private keys shows that the protected key entry survived the save,
        // not only the store framing.
        assertArrayEquals(Original.getKey("key", "changeit".toCharArray()).getEncoded(), Saved.getKey("key", "changeit".toCharArray()).getEncoded());
    }

    @Test
    void issuingDistributionPointReasonsReadBackAsWritten()
    {
        TElIssuingDistributionPointCRLExtension Point = new TElIssuingDistributionPointCRLExtension();
        Point.SetReasonFlagsIncluded(true);
        // key compromise (2) and a flag that needs the second byte (0x100)
        Point.SetOnlySomeReasons(0x102);
        TElIssuingDistributionPointCRLExtension Read = new TElIssuingDistributionPointCRLExtension();
        // The written value goes into a fresh object, so the reasons must survive both encoding
        // and decoding.
        Read.SetValue(Point.GetValue());
        // 0x102 needs a second byte of bit string, so reading back the same value shows that both
        // bytes round-trip.
        assertEquals(0x102, Read.GetOnlySomeReasons());

        // onlySomeReasons as a CA writes it, with every reason set: 07 7F 80
        Read.SetValue(new byte[] { 0x30, 5, (byte) 0x83, 3, 7, 0x7F, (byte) 0x80 });
        // Masking with 0x7E checks only six flag bits and ignores the rest of the decoded value.
        assertEquals(0x7E, Read.GetOnlySomeReasons() & 0x7E);
    }
}
