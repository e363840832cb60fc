package ObnoRix.Base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;

import org.freepascal.rtl.TObject;

/**
 * A Java key store (JKS) held as a list of entries: trusted certificates, and private keys
 * (PKCS#8) with their certificate chains. Reading and writing the file format, with its key
 * protection and integrity check, is handed on to the JDK's "JKS" key store. Load and save return
 * 0 on success, 1 for data that is no key store or a wrong store password, 2 for too little room.
 */
public class TElJKS extends TObject
{
    static final class Entry
    {
        String Alias = "";
        boolean IsPrivateKey;
        byte[] Key = new byte[0];
        String KeyPassword = "";
        ArrayList Chain = new ArrayList();
        KeyStore Store;
    }

    ArrayList FEntries = new ArrayList();

    private Entry Get(int Index)
    {
        return (Entry) FEntries.GetElementByIndex(Index);
    }

    public final int getEntriesCount()
    {
        return FEntries.GetCount();
    }

    public final boolean GetIsPrivateKey(int Index)
    {
        return Get(Index).IsPrivateKey;
    }

    public final String GetAlias(int Index)
    {
        return Get(Index).Alias;
    }

    public final void SetAlias(int Index, String Alias)
    {
        Get(Index).Alias = Alias;
    }

    public final int GetChainCount(int Index)
    {
        return Get(Index).Chain.GetCount();
    }

    public final TElX509Certificate GetKeyCertificate(int Index, int ChainIndex)
    {
        return (TElX509Certificate) Get(Index).Chain.GetElementByIndex(ChainIndex);
    }

    public final TElX509Certificate GetTrustedCertificate(int Index)
    {
        return GetKeyCertificate(Index, 0);
    }

    /** The PKCS#8 encoding of the entry's key, opened with Password; false when it does not open. */
    public final boolean GetPrivateKey(int Index, String Password, byte[][] Key)
    {
        Entry E = Get(Index);
        if (E.Store == null)
        {
            if (!E.KeyPassword.equals(Password == null ? "" : Password))
            {
                return false;
            }
            Key[0] = E.Key;
            return true;
        }
        try
        {
            Key K = E.Store.getKey(E.Alias, (Password == null ? "" : Password).toCharArray());
            if (K == null)
            {
                return false;
            }
            Key[0] = K.getEncoded();
            E.Key = Key[0];
            E.KeyPassword = Password == null ? "" : Password;
            return true;
        }
        catch (GeneralSecurityException e)
        {
            return false;
        }
    }

    /** Adds a trusted certificate entry; returns the new entry count. */
    public final int AddTrustedCertificate(TElX509Certificate Certificate)
    {
        Entry E = new Entry();
        E.Chain.Add(Certificate);
        return FEntries.Add(E) + 1;
    }

    /** Adds a private key entry (its certificates follow through AddKeyCertificate); returns the new entry count. */
    public final int AddPrivateKey(String Password, byte[] Key)
    {
        Entry E = new Entry();
        E.IsPrivateKey = true;
        E.Key = Key;
        E.KeyPassword = Password == null ? "" : Password;
        return FEntries.Add(E) + 1;
    }

    public final void AddKeyCertificate(int Index, TElX509Certificate Certificate)
    {
        Get(Index).Chain.Add(Certificate);
    }

    /** Reads a key store from Buffer[Pos[0]..Size); Pos[0] comes back at the end of the data read. */
    public final int LoadFromBuffer(byte[] Buffer, int Size, int[] Pos, String Password)
    {
        try
        {
            KeyStore Store = KeyStore.getInstance("JKS");
            Store.load(new ByteArrayInputStream(Buffer, Pos[0], Size - Pos[0]), (Password == null ? "" : Password).toCharArray());
            for (String Alias : Collections.list(Store.aliases()))
            {
                Entry E = new Entry();
                E.Alias = Alias;
                E.Store = Store;
                E.IsPrivateKey = Store.isKeyEntry(Alias);
                Certificate[] Chain = E.IsPrivateKey ? Store.getCertificateChain(Alias) : new Certificate[] { Store.getCertificate(Alias) };
                for (Certificate C : Chain == null ? new Certificate[0] : Chain)
                {
                    TElX509Certificate Cert = new TElX509Certificate(null);
                    Cert.LoadFromBuffer(C.getEncoded());
                    E.Chain.Add(Cert);
                }
                // A key that opens with the store password keeps its PKCS#8 encoding here, so a save
                // writes it back; one with its own password keeps it once GetPrivateKey opens it.
                int Index = FEntries.Add(E);
                if (E.IsPrivateKey)
                {
                    GetPrivateKey(Index, Password, new byte[1][]);
                }
            }
            Pos[0] = Size;
            return 0;
        }
        catch (java.io.IOException | GeneralSecurityException e)
        {
            return 1;
        }
    }

    private byte[] Save(String Password) throws java.io.IOException, GeneralSecurityException
    {
        KeyStore Store = KeyStore.getInstance("JKS");
        Store.load(null, null);
        CertificateFactory Factory = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < FEntries.GetCount(); i++)
        {
            Entry E = Get(i);
            Certificate[] Chain = new Certificate[E.Chain.GetCount()];
            for (int j = 0; j < Chain.length; j++)
            {
                byte[] Der = ((TElX509Certificate) E.Chain.GetElementByIndex(j)).getCertificateBinary();
                Chain[j] = Factory.generateCertificate(new ByteArrayInputStream(Der));
            }
            if (E.IsPrivateKey)
            {
                PrivateKey Key = KeyFactory.getInstance(Chain[0].getPublicKey().getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(E.Key));
                Store.setKeyEntry(E.Alias, Key, E.KeyPassword.toCharArray(), Chain);
            }
            else
            {
                Store.setCertificateEntry(E.Alias, Chain[0]);
            }
        }
        ByteArrayOutputStream Out = new ByteArrayOutputStream();
        Store.store(Out, (Password == null ? "" : Password).toCharArray());
        return Out.toByteArray();
    }

    /** The size SaveToBuffer will write with an empty store password (the size does not depend on it). */
    public final int GetSaveBufferSize()
    {
        try
        {
            return Save("").length;
        }
        catch (java.io.IOException | GeneralSecurityException e)
        {
            throw new EElCertStorageError(e.getMessage());
        }
    }

    /** Writes the key store at Buffer[0][Pos[0]]; Size is the room there. */
    public final int SaveToBuffer(byte[][] Buffer, int Size, int[] Pos, String Password)
    {
        byte[] Data;
        try
        {
            Data = Save(Password);
        }
        catch (java.io.IOException | GeneralSecurityException e)
        {
            return 1;
        }
        if (Size - Pos[0] < Data.length)
        {
            return 2;
        }
        System.arraycopy(Data, 0, Buffer[0], Pos[0], Data.length);
        Pos[0] += Data.length;
        return 0;
    }
}
