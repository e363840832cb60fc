/*
 * Converts a private key, held as three byte arrays (algorithm OID, algorithm parameters, key
 * material), to and from PKCS#8 bytes. LoadFromBuffer first tries the buffer as a plain
 * PrivateKeyInfo. If that fails, it tries it as an EncryptedPrivateKeyInfo, decrypts that with the
 * passphrase and parses the result as a PrivateKeyInfo. SaveToBuffer rebuilds a PrivateKeyInfo
 * from the three arrays and, when asked, wraps it in an encrypted structure. The symmetric
 * algorithm and UseNewFeatures setters affect only an encrypting save.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A PKCS#8 private key, plain (PrivateKeyInfo) or password-encrypted (EncryptedPrivateKeyInfo
 * under a PKCS#5 scheme). LoadFromBuffer returns 0 on success, 8964 when the password does not
 * open the key, or the code of the PrivateKeyInfo reader.
 */
public class TElPKCS8PrivateKey extends TObject
{
    /**
     * Returned in two cases: when Decrypt throws, and when the decrypted bytes do not parse.
     */
    static final int SB_PKCS8_ERROR_INVALID_PASSWORD = 8964;

    byte[] FKeyAlgorithm = new byte[0];
    byte[] FKeyAlgorithmParams = new byte[0];
    byte[] FKeyMaterial = new byte[0];
    /**
     * Used only when SaveToBuffer encrypts; loading takes its scheme from the encrypted structure
     * itself.
     */
    int FSymmetricAlgorithm = SBConstants.SB_ALGORITHM_CNT_3DES;
    boolean FUseNewFeatures;

    /**
     * The three key fields are assigned only at the very end, so every failing return leaves the
     * previously loaded key untouched.
     */
    public final int LoadFromBuffer(byte[] Buffer, int StartIndex, int Count, String Passphrase)
    {
        TElPKCS8PrivateKeyInfo Info = new TElPKCS8PrivateKeyInfo();
        try
        {
            // Result is kept so that input which is neither form returns the plain reader's code,
            // not the encrypted reader's.
            int Result = Info.LoadFromBuffer(Buffer, StartIndex, Count);
            if (Result != 0)
            {
                TElPKCS8EncryptedPrivateKeyInfo Encrypted = new TElPKCS8EncryptedPrivateKeyInfo();
                try
                {
                    if (Encrypted.LoadFromBuffer(Buffer, StartIndex, Count) != 0)
                    {
                        return Result;
                    }
                    byte[] Data = Encrypted.TElPKCS8EncryptedPrivateKeyInfo$EncryptedData$public$getter$40();
                    TElPKCS5PBE PBE = new TElPKCS5PBE(Encrypted.TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithm$public$getter$32(),
                            Encrypted.TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithmParams$public$getter$36());
                    // The output buffer is sized to the ciphertext, and PlainSize carries back how
                    // many bytes Decrypt actually wrote, which then bounds the parse below.
                    byte[] Plain = new byte[Data.length];
                    int[] PlainSize = new int[] { Plain.length };
                    try
                    {
                        PBE.Decrypt(Data, 0, Data.length, Plain, 0, PlainSize, Passphrase);
                    }
                    catch (RuntimeException e)
                    {
                        // Any RuntimeException from Decrypt is reported as a wrong password rather
                        // than as a format error.
                        return SB_PKCS8_ERROR_INVALID_PASSWORD;
                    }
                    finally
                    {
                        PBE.Free();
                    }
                    // a wrong password decrypts to bytes that are no PrivateKeyInfo
                    if (Info.LoadFromBuffer(Plain, 0, PlainSize[0]) != 0)
                    {
                        return SB_PKCS8_ERROR_INVALID_PASSWORD;
                    }
                }
                finally
                {
                    Encrypted.Free();
                }
            }
            // Info holds the key here on both paths: parsed directly, or reloaded from the
            // decrypted bytes.
            FKeyAlgorithm = Info.TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithm$public$getter$12();
            FKeyAlgorithmParams = Info.TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithmParams$public$getter$16();
            FKeyMaterial = Info.TElPKCS8PrivateKeyInfo$PrivateKey$public$getter$20();
            return 0;
        }
        finally
        {
            Info.Free();
        }
    }

    /**
     * Writes the key at Buffer[StartIndex]; Size[0] is the room there and comes back as the size
     * written or needed (false when there was too little room). With Encrypt the key is protected
     * under Passphrase with the symmetric algorithm (PBES2 when UseNewFeatures, else PBES1).
     */
    public final boolean SaveToBuffer(byte[] Buffer, int StartIndex, int[] Size, String Passphrase, boolean Encrypt)
    {
        TElPKCS8PrivateKeyInfo Info = new TElPKCS8PrivateKeyInfo();
        try
        {
            Info.TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithm$public$setter$13(FKeyAlgorithm);
            Info.TElPKCS8PrivateKeyInfo$PrivateKeyAlgorithmParams$public$setter$17(FKeyAlgorithmParams);
            Info.TElPKCS8PrivateKeyInfo$PrivateKey$public$setter$21(FKeyMaterial);
            if (!Encrypt)
            {
                return Info.SaveToBuffer(Buffer, StartIndex, Size);
            }
            int[] PlainSize = new int[] { 0 };
            // Size query: with an empty buffer the call only sets PlainSize to the bytes needed,
            // and the next call fills a buffer of exactly that size.
            Info.SaveToBuffer(new byte[0], 0, PlainSize);
            byte[] Plain = new byte[PlainSize[0]];
            Info.SaveToBuffer(Plain, 0, PlainSize);
            TElPKCS5PBE PBE = new TElPKCS5PBE(FSymmetricAlgorithm, SBConstants.SB_ALGORITHM_DGST_SHA1, FUseNewFeatures);
            TElPKCS8EncryptedPrivateKeyInfo Encrypted = new TElPKCS8EncryptedPrivateKeyInfo();
            try
            {
                int[] CipherSize = new int[] { 0 };
                // A null output buffer makes this first call report only the ciphertext size in
                // CipherSize.
                PBE.Encrypt(Plain, 0, PlainSize[0], null, 0, CipherSize, Passphrase);
                byte[] Cipher = new byte[CipherSize[0]];
                PBE.Encrypt(Plain, 0, PlainSize[0], Cipher, 0, CipherSize, Passphrase);
                // The OID and parameters are read from the same PBE object that encrypted, so the
                // saved structure describes the scheme actually used.
                Encrypted.TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithm$public$setter$33(PBE.TElPKCS5PBE$EncryptionAlgorithmOID$public$getter$53());
                Encrypted.TElPKCS8EncryptedPrivateKeyInfo$EncryptionAlgorithmParams$public$setter$37(PBE.TElPKCS5PBE$EncryptionAlgorithmParams$public$getter$56());
                // Cloning to CipherSize[0] keeps only the bytes the second Encrypt reports as
                // written.
                Encrypted.TElPKCS8EncryptedPrivateKeyInfo$EncryptedData$public$setter$41(SBUtils.CloneBuffer(Cipher, 0, CipherSize[0]));
                return Encrypted.SaveToBuffer(Buffer, StartIndex, Size);
            }
            finally
            {
                Encrypted.Free();
                PBE.Free();
            }
        }
        finally
        {
            Info.Free();
        }
    }

    public final byte[] GetKeyAlgorithm()
    {
        return FKeyAlgorithm;
    }

    /**
     * Stores the array reference as given, not a copy, and the same holds for the other setters
     * and getters.
     */
    public final void SetKeyAlgorithm(byte[] Value)
    {
        FKeyAlgorithm = Value;
    }

    public final byte[] GetKeyAlgorithmParams()
    {
        return FKeyAlgorithmParams;
    }

    public final void SetKeyAlgorithmParams(byte[] Value)
    {
        FKeyAlgorithmParams = Value;
    }

    public final byte[] GetKeyMaterial()
    {
        return FKeyMaterial;
    }

    public final void SetKeyMaterial(byte[] Value)
    {
        FKeyMaterial = Value;
    }

    public final void SetSymmetricAlgorithm(int Value)
    {
        FSymmetricAlgorithm = Value;
    }

    public final void SetUseNewFeatures(boolean Value)
    {
        FUseNewFeatures = Value;
    }
}
