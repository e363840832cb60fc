/*
 * Holds the state and settings shared by SSH endpoints: per-algorithm enable flags and priorities,
 * transfer buffers, cipher and MAC objects, channel and tunnel bookkeeping, authentication
 * handlers and host callbacks. Subclasses drive the protocol through the abstract tunnel methods
 * and reach the host through the Do* methods, which fire a callback only when its method.code is
 * non-null. SortAlgorithmsByPriority turns the enable tables into ordered index arrays, so those
 * arrays reflect the tables only as of its last call. DoCloseConnection and Destroy release
 * channels, ciphers and key material, and Destroy also frees the big integers made by the
 * constructor.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBCryptoProvManager;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElRC4SymmetricCrypto;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricCryptoFactory;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TPlConverter;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBSymmetricCipherPadding;
import ObnoRix.Base.TSBSymmetricCryptoMode;
import ObnoRix.Base.TZlibContext;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElSSHClass extends TObject implements IElSSHAuthHandlerContainer
{
    /**
     * Set true by DoOpenConnection and false by DoCloseConnection; both Active getters read it.
     */
    protected boolean FActive;
    /**
     * Callback that carries outgoing bytes to the host, fired by DoSend. Every event field is
     * created in the constructor and later overwritten in place by deep copies, so it is never
     * null; a handler counts as assigned when its method.code is non-null.
     */
    protected TSSHSendEvent FOnSend;
    /**
     * Callback DoReceive uses only when FInSpool is empty; its return value is the number of bytes
     * it wrote.
     */
    protected TSSHReceiveEvent FOnReceive;
    protected TSSHOpenConnectionEvent FOnOpenConnection;
    protected TSSHCloseConnectionEvent FOnCloseConnection;
    protected TSSHDataEvent FOnDataDebug;
    /**
     * Fired by DoError after FLastError has been updated.
     */
    protected TSSHErrorEvent FOnError;
    /**
     * Consulted by DoKeyValidate when the trusted-key store does not already accept the key; its
     * return value becomes the verdict.
     */
    protected TSSHKeyValidateEvent FOnKeyValidate;
    protected  TNotifyEvent FOnAuthenticationSuccess;
    protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed;
    protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard;
    protected TSSHAuthenticationStartEvent FOnAuthenticationStart;
    protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt;
    protected TSSHBannerEvent FOnBanner;
    protected TNotifyEvent FOnCiphersNegotiated;
    /**
     * Set to a fixed name in the constructor and exposed through both SoftwareName getter and
     * setter pairs.
     */
    protected String FSoftwareName;
    protected String FUserName;
    protected String FClientUserName;
    protected String FClientHostName;
    protected String FPassword;
    /**
     * Backs the ForceCompression property, not FUseCompression.
     */
    protected boolean FRequestCompression;
    protected boolean FUseCompression;
    /**
     * Starts at 6 and is stored as given by both setters.
     */
    protected int FCompressionLevel;
    /**
     * Allocated at 262144 + 1024 = 263168 bytes in the constructor and replaced by an empty array
     * in DoCloseConnection.
     */
    protected byte[] FInBuffer;
    /**
     * Allocated at 131072 + 1000 = 132072 bytes in the constructor.
     */
    protected byte[] FOutBuffer;
    protected int FInBufferIndex;
    protected int FInBufferNeeded;
    protected int FInBufferOffset;
    protected byte[] FInBufferHeader;
    protected int FPaddingSize;
    /**
     * Bytes received but not yet handed out; DoReceive drains it from the front before asking
     * FOnReceive for more.
     */
    protected byte[] FInSpool;

    protected TSSHReceiveState FReceiveState;

    protected byte[] FServerNewLine;

    /**
     * The error code most recently passed to DoError.
     */
    protected int FLastError;

    /**
     * Both cookies are 16-byte arrays allocated in the constructor.
     */
    protected byte[] FClientCookie;
    protected byte[] FServerCookie;

    /**
     * Enable flags indexed by algorithm number: 31 encryption, 3 compression, 16 MAC, 6 key
     * exchange and 8 public key entries. Key exchange entries are reached by 1-based index through
     * GetKexAlgorithms and SetKexAlgorithms, the rest by 0-based index.
     */
    protected boolean[] FEncryptionAlgorithms;
    protected boolean[] FCompressionAlgorithms;
    protected boolean[] FMACAlgorithms;
    protected boolean[] FKexAlgorithms;
    protected boolean[] FPublicKeyAlgorithms;

    /**
     * Priorities parallel to the enable flags, with the same sizes and indexing; the constructor
     * sets every one it touches to 0.
     */
    protected int[] FEncryptionAlgorithmPriorities;
    protected int[] FCompressionAlgorithmPriorities;
    protected int[] FMACAlgorithmPriorities;
    protected int[] FKexAlgorithmPriorities;
    protected int[] FPublicKeyAlgorithmPriorities;

    /**
     * Filled by SortAlgorithmsByPriority with the indexes of enabled entries, in comparer order;
     * encryption, MAC and public key entries must also pass the provider support check. The key
     * exchange array holds 1-based indexes.
     */
    protected int[] FSortedEncryptionAlgorithms;
    protected int[] FSortedCompressionAlgorithms;
    protected int[] FSortedMacAlgorithms;
    protected int[] FSortedKexAlgorithms;
    protected int[] FSortedPublicKeyAlgorithms;

    /**
     * Its P, G, X, E, Q and K big integers are created in the constructor and destroyed in
     * Destroy.
     */
    protected TDHParams FDHParams;

    protected THandshakeParams FHandshakeParams;

    protected short FVersions;
    protected short FVersion;
    /**
     * Negotiated algorithm indexes per direction; the getters map SC to server-to-client and CS to
     * client-to-server.
     */
    protected short FEncryptionAlgorithmSC;
    protected short FEncryptionAlgorithmCS;
    protected short FCompressionAlgorithmSC;
    protected short FCompressionAlgorithmCS;
    protected short FMacAlgorithmSC;
    protected short FMacAlgorithmCS;
    protected short FKexAlgorithm;
    protected short FPublicKeyAlgorithm;

    protected TSSH1State FSSH2State;

    protected TSSH2Params FSSH2Params;

    protected int FSSH2ClientLastMessage;
    protected int FSSH2ServerLastMessage;
    protected int FSSH2ClientSequenceNumber;
    protected int FSSH2ServerSequenceNumber;
    protected int FSSH2LastUserauthMethod;

    /**
     * Cipher objects and key material for each direction; DoCloseConnection and Destroy free each
     * one that is non-null and leave the field null.
     */
    protected TElSymmetricCrypto FInputCrypto;
    protected TElSymmetricKeyMaterial FInputKeyMaterial;
    protected TElSymmetricCrypto FOutputCrypto;
    protected TElSymmetricKeyMaterial FOutputKeyMaterial;

    /**
     * Both zlib contexts are created in the constructor.
     */
    protected TZlibContext FSSH2CompressionCtx;
    protected TZlibContext FSSH2DecompressionCtx;

    protected boolean FSSH2AuthenticationPassed;

    protected int FSSH2LastKeyIndex;

    protected byte[] FSSH2UserauthAlgName;
    protected byte[] FSSH2UserauthKeyBlob;

    protected int FSSH2EnabledAuthTypes;
    protected byte[] FSSH2UserauthServerAlgs;

    /**
     * Starts null; SetTunnelList stores a list and points its FSSHClass back at this object.
     */
    protected TElSSHTunnelList FTunnelList;

    // the last tunnel index being used.
    protected int FLastTunnelIndex;
    protected int FLastKeyIndex;

    // Channels
    protected ArrayList FChannels;
    /**
     * Starts at 0, while FLastTunnelIndex starts at -1.
     */
    protected int FLastChannelIndex;

    protected TElSSHCustomKeyStorage FKeyStorage;

    protected int FAuthenticationTypes;
    protected int FLastAuthMask;
    protected int FCurrentRSAAuth;

    /**
     * Defaults to true in the constructor.
     */
    protected boolean FCloseIfNoActiveTunnels;

    /**
     * Created in the constructor and freed in Destroy.
     */
    protected TElSharedResource FSharedResource;

    /**
     * Passed with the charset converters to SSHEncodeString and SSHDecodeString; false by default.
     */
    protected boolean FUseUTF8;
    /**
     * Optional key store; when set, DoKeyValidate accepts any key found in it without asking
     * FOnKeyValidate.
     */
    protected TElSSHCustomKeyStorage FTrustedKeys;
    /**
     * Created in the constructor, replaced from the key given to DoKeyValidate and freed in
     * Destroy.
     */
    protected TElSSHKey FServerKey;

    /**
     * Handler list that AddAuthHandler keeps free of duplicates.
     */
    protected ArrayList FAuthHandlers;

    /**
     * When null, isAlgorithmSupported falls back to the default manager; SSH2GetSymmetricCrypto
     * passes it as is to the factory and to the RC4 object.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * Running byte counts updated by DoSend and DoReceive; both start at 0.
     */
    protected long FTotalBytesSent;
    protected long FTotalBytesReceived;

    protected boolean FKexActive;

    /**
     * Created and freed as a pair by SetRemoteCharset, one converting from the remote charset to
     * "unicode" and the other back; both are null while no remote charset is set.
     */
    protected TPlConverter FRemoteEncodingToLocal;
    protected TPlConverter FRemoteEncodingFromLocal;
    protected String FRemoteCharset;

    static
    {
        // Runs the empty helper once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    /**
     * Turns text into wire bytes using UTF-8 or the remote-charset converter as configured; the
     * converter is null when no remote charset is set.
     */
    protected final byte[] EncodeString(String S)
    {
        byte[] Result = new byte[0];
        Result = SBSSHCommon.SSHEncodeString(S, FUseUTF8, FRemoteEncodingFromLocal);
        return Result;
    }

    /**
     * The reverse of EncodeString, using the to-local converter and the same UTF-8 flag.
     */
    protected final String DecodeString(byte[] Buf)
    {
        String Result = "";
        Result = SBSSHCommon.SSHDecodeString(Buf, FUseUTF8, FRemoteEncodingToLocal);
        return Result;
    }

    /**
     * Rebuilds all five sorted index arrays. For each table it wraps every enabled entry in an
     * index-and-priority helper, sorts the list with TSSHCipherSortFuncClass, copies the indexes
     * out and frees each helper. For example, if only encryption indexes 0, 16 and 29 are enabled
     * and supported, FSortedEncryptionAlgorithms becomes a three-element array holding those
     * indexes in comparer order. The list is freed in finally even if a step throws.
     */
    protected final void SortAlgorithmsByPriority()
    {
        ArrayList Lst;
        int I;
        Lst = new ArrayList();
        try
        {
            // Starting at -1 lets the increment at the top of the loop visit 0 through 30, the 31
            // encryption entries.
            I = -1;
            do 
            {
                {
                I++;
                // Support is checked with both the cipher and mode conversion tables, since one
                // cipher appears under several indexes with different modes.
                if (GetEncryptionAlgorithms((short)I) && isAlgorithmSupported(SBSSHConstants.SSH2CipherConversionTable[I], SBSSHConstants.SSH2CipherModeConversionTable[I]))
                {
                    Lst.Add(new TElSSHCipherSortHelper(I, FEncryptionAlgorithmPriorities[I]));
                }
                }
            }
            while (!(I == 30));
            Lst.Sort(new TSSHCipherSortFuncClass());
            // Sized to the filtered count, so a table with nothing enabled yields an empty array.
            FSortedEncryptionAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSortedEncryptionAlgorithms, new int[Lst.GetCount()], false, true);
            {
                I = 0;
                {
                    int stop = Lst.GetCount() - 1;
                    if (stop >= I)
                        do 
                        {
                            {
                            // The helper is freed right after its index is copied; the list still
                            // holds the stale reference until the clear that follows.
                            FSortedEncryptionAlgorithms[I] = ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).FIndex;
                            ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).Free();
                            }
                        }
                        while (!(stop == I++));
                }
            }
            // Emptied before reuse so helpers from one table never mix with the next.
            Lst.clear();
            I = -1;
            do 
            {
                {
                I++;
                // MAC entries 0 through 15 are checked for support with mode 0.
                if (GetMACAlgorithms((short)I) && isAlgorithmSupported(SBSSHConstants.SSH2MacConversionTable[I], 0))
                {
                    Lst.Add(new TElSSHCipherSortHelper(I, FMACAlgorithmPriorities[I]));
                }
                }
            }
            while (!(I == 15));
            Lst.Sort(new TSSHCipherSortFuncClass());
            FSortedMacAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSortedMacAlgorithms, new int[Lst.GetCount()], false, true);
            {
                I = 0;
                {
                    int stop = Lst.GetCount() - 1;
                    if (stop >= I)
                        do 
                        {
                            {
                            FSortedMacAlgorithms[I] = ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).FIndex;
                            ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).Free();
                            }
                        }
                        while (!(stop == I++));
                }
            }
            Lst.clear();
            I = -1;
            do 
            {
                {
                I++;
                // Compression entries 0 through 2 get no provider support check.
                if (GetCompressionAlgorithms((short)I))
                {
                    Lst.Add(new TElSSHCipherSortHelper(I, FCompressionAlgorithmPriorities[I]));
                }
                }
            }
            while (!(I == 2));
            Lst.Sort(new TSSHCipherSortFuncClass());
            FSortedCompressionAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSortedCompressionAlgorithms, new int[Lst.GetCount()], false, true);
            {
                I = 0;
                {
                    int stop = Lst.GetCount() - 1;
                    if (stop >= I)
                        do 
                        {
                            {
                            FSortedCompressionAlgorithms[I] = ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).FIndex;
                            ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).Free();
                            }
                        }
                        while (!(stop == I++));
                }
            }
            Lst.clear();
            I = 0;
            do 
            {
                {
                I++;
                if (GetKexAlgorithms((short)I))
                {
                    Lst.Add(new TElSSHCipherSortHelper(I, FKexAlgorithmPriorities[I - 1]));
                }
                }
            }
            while (!(I == 6));
            Lst.Sort(new TSSHCipherSortFuncClass());
            FSortedKexAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSortedKexAlgorithms, new int[Lst.GetCount()], false, true);
            {
                I = 0;
                {
                    int stop = Lst.GetCount() - 1;
                    if (stop >= I)
                        do 
                        {
                            {
                            FSortedKexAlgorithms[I] = ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).FIndex;
                            ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).Free();
                            }
                        }
                        while (!(stop == I++));
                }
            }
            Lst.clear();
            I = -1;
            do 
            {
                {
                I++;
                // Public key entries 0 through 7 are checked for support with mode 0.
                if (GetPublicKeyAlgorithms((short)I) && isAlgorithmSupported(SBSSHConstants.SSH2PublicKeyConversionTable[I], 0))
                {
                    Lst.Add(new TElSSHCipherSortHelper(I, FPublicKeyAlgorithmPriorities[I]));
                }
                }
            }
            while (!(I == 7));
            Lst.Sort(new TSSHCipherSortFuncClass());
            FSortedPublicKeyAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSortedPublicKeyAlgorithms, new int[Lst.GetCount()], false, true);
            {
                I = 0;
                {
                    int stop = Lst.GetCount() - 1;
                    if (stop >= I)
                        do 
                        {
                            {
                            FSortedPublicKeyAlgorithms[I] = ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).FIndex;
                            ((TElSSHCipherSortHelper)Lst.GetElementByIndex(I)).Free();
                            }
                        }
                        while (!(stop == I++));
                }
            }
            Lst.clear();
        }
        finally
        {
            {
            // FreeAndNil takes a one-element holder array so it can free and clear the reference;
            // reading element 0 back stores that result in the variable. The same pattern recurs
            // for every freed field below.
            Object[] tempObj3 = new Object[]{ Lst };
            SBUtils.FreeAndNil(tempObj3);
            Lst = (ArrayList)tempObj3[0];
            }
        }
    }

    /**
     * Asks the configured provider manager whether an algorithm and mode pair is supported, or the
     * process-wide default manager when none is configured.
     */
    private final boolean isAlgorithmSupported(int Alg, int Mode)
    {
        boolean result;
        if (FCryptoProviderManager != null)
            result = FCryptoProviderManager.IsAlgorithmSupported(Alg, Mode);
        else
            result = SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(Alg, Mode);
        return result;
    }

    /**
     * Maps a cipher index to a new symmetric cipher with padding switched off. Several indexes
     * share one algorithm constant and differ only in mode: 0 and 19 both use 28675, the first in
     * CBC and the second in CTR. Index 14, and any index outside 0 to 30, yields null.
     */
    protected final TElSymmetricCrypto SSH2GetSymmetricCrypto(int Algorithm)
    {
        TElSymmetricCryptoFactory Factory;
        TElSymmetricCrypto result;
        Factory = new TElSymmetricCryptoFactory();
        try
        {
            // The factory creates ciphers through the configured provider manager, which may be
            // null.
            Factory.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(FCryptoProviderManager);
            try
            {
                // A range such as 2 to 4 maps three indexes to one constant in the same mode.
                if (Algorithm == 0)
                    result = Factory.CreateInstance(28675, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 1)
                    result = Factory.CreateInstance(28688, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm >= 2 && Algorithm <= 4)
                    result = Factory.CreateInstance(28689, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 5)
                    result = Factory.CreateInstance(28679, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 6)
                    result = Factory.CreateInstance(28678, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 7)
                    result = Factory.CreateInstance(28677, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm >= 8 && Algorithm <= 10)
                    result = Factory.CreateInstance(28693, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 11)
                    result = Factory.CreateInstance(28673, TSBSymmetricCryptoMode.cmDefault);
                else if (Algorithm == 12)
                    result = Factory.CreateInstance(28692, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 13)
                    result = Factory.CreateInstance(28691, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 15)
                    result = Factory.CreateInstance(28674, TSBSymmetricCryptoMode.cmCBC);
                else if (Algorithm == 16)
                    result = Factory.CreateInstance(28677, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm == 17)
                    result = Factory.CreateInstance(28678, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm == 18)
                    result = Factory.CreateInstance(28679, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm == 19)
                    result = Factory.CreateInstance(28675, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm == 20)
                    result = Factory.CreateInstance(28688, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm >= 21 && Algorithm <= 23)
                    result = Factory.CreateInstance(28689, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm >= 24 && Algorithm <= 26)
                    result = Factory.CreateInstance(28693, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm == 27)
                    result = Factory.CreateInstance(28692, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm == 28)
                    result = Factory.CreateInstance(28691, TSBSymmetricCryptoMode.cmCTR);
                else if (Algorithm >= 29 && Algorithm <= 30)
                {
                    // RC4 with the first 1536 keystream bytes discarded
                    result = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
                    ((TElRC4SymmetricCrypto)result).SBSymmetricCrypto$$1005SetSkipKeystreamBytes$public(1536);
                }
                else
                    result = null;

                // Padding is switched off on every cipher created here; a null result stays null.
                if (result != null)
                    (result).SetPadding(TSBSymmetricCipherPadding.cpNone);
            }
            finally
            {
                // The factory is freed whether creation succeeded or threw.
                Object[] tempObj5 = new Object[]{ Factory };
                SBUtils.FreeAndNil(tempObj5);
                Factory = (TElSymmetricCryptoFactory)tempObj5[0];
            }
        }
        catch(Throwable e)
        {
            // Any failure while creating a cipher or freeing the factory reaches the caller as a
            // null result, not an exception, so callers must test for null.
            result = null;
        }
        return result;
    }

    /**
     * Maps a MAC index to an algorithm constant. Several indexes share one, for example 8, 9 and
     * 14 all give 29443. Index 4 has no case and, like any index outside 0 to 15, falls through to
     * the default 0x7FFF (32767).
     */
    protected final int SSH2GetHMACAlgorithmConstant(int Algorithm)
    {
        int result;
        switch (Algorithm)
        {
            case 0 :
            case 1 :
                result = 29441;
                break;
            case 2 :
            case 3 :
                result = 29446;
                break;
            case 5 :
            case 6 :
            case 7 :
                result = 29447;
                break;
            case 8 :
            case 9 :
                result = 29443;
                break;
            case 10 :
                result = 29456;
                break;
            case 11 :
                result = 29457;
                break;
            case 12 :
                result = 29458;
                break;
            case 13 :
                result = 29459;
                break;
            case 14 :
                result = 29443;
                break;
            case 15 :
                result = 29445;
                break;
            default:
                result = 0x7FFF;
                break;
        }

        return result;

    }

    /**
     * Returns this object itself.
     */
    public final TElSSHClass GetControl()
    {
        TElSSHClass result;
        result = this;
        return result;
    }

    /**
     * Registering a handler twice still leaves a single entry.
     */
    public final void AddAuthHandler(TElSSHAuthHandler Handler)
    {
        if (FAuthHandlers.indexOf(Handler) == -1)
            FAuthHandlers.Add(Handler);
    }

    /**
     * Removes the handler's entry; since AddAuthHandler never adds duplicates, one removal is
     * enough.
     */
    public final void RemoveAuthHandler(TElSSHAuthHandler Handler)
    {
        FAuthHandlers.remove(Handler);
    }

    /**
     * Any index at or past the count gives null; with two handlers, index 2 returns null.
     */
    public final TElSSHAuthHandler GetAuthHandler(int index)
    {
        TElSSHAuthHandler result;
        if (FAuthHandlers.GetCount() <= index)
            result = null;
        else
            result = (TElSSHAuthHandler)FAuthHandlers.GetElementByIndex(index);

        return result;
    }

    /**
     * A null or empty name removes both converters and clears FRemoteCharset. Any other name
     * creates the converter pair on first use and points its remote side at the name.
     */
    public final void SetRemoteCharset(String Value)
    {
        int strTop;
        if ((Value)==null)
            strTop=0;
        else
            strTop=Value.length();
        if (strTop != 0)
        {
            // Both converters are created together with "unicode" as the local side, so testing
            // one tells whether both exist.
            if (FRemoteEncodingToLocal == null)
            {
                FRemoteEncodingToLocal = new TPlConverter();
                FRemoteEncodingFromLocal = new TPlConverter();
                FRemoteEncodingToLocal.SBChSConv$$40SetDstName$public("unicode");
                FRemoteEncodingFromLocal.SBChSConv$$47SetSrcName$public("unicode");
            }
            FRemoteCharset = Value;

            // Later names reuse the existing converters: the to-local one reads the remote charset
            // and the from-local one writes it.
            FRemoteEncodingToLocal.SBChSConv$$47SetSrcName$public(Value);
            FRemoteEncodingFromLocal.SBChSConv$$40SetDstName$public(Value);
        }
        else
        {
            // Only FRemoteEncodingToLocal is tested, which relies on the two converters being
            // created and freed together.
            if (FRemoteEncodingToLocal != null)
            {
                Object[] tempObj7 = new Object[]{ FRemoteEncodingToLocal };
                SBUtils.FreeAndNil(tempObj7);
                FRemoteEncodingToLocal = (TPlConverter)tempObj7[0];
                Object[] tempObj8 = new Object[]{ FRemoteEncodingFromLocal };
                SBUtils.FreeAndNil(tempObj8);
                FRemoteEncodingFromLocal = (TPlConverter)tempObj8[0];
            }
            FRemoteCharset = "";
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public TElSSHTunnelList GetTunnelList()
    {
        TElSSHTunnelList result;
        result = FTunnelList;
        return result;
    }

    /**
     * Stores the list and gives it a back-reference to this object; a null value just clears the
     * field.
     */
    public void SetTunnelList(TElSSHTunnelList Value)
    {
        FTunnelList = Value;
        if (FTunnelList != null)
            FTunnelList.FSSHClass = this;

    }

    public final TElSSHCustomKeyStorage GetKeyStorage()
    {
        TElSSHCustomKeyStorage result;
        result = FKeyStorage;
        return result;
    }

    /**
     * Stores the reference as given, replacing any earlier storage.
     */
    public final void SetKeyStorage(TElSSHCustomKeyStorage Storage)
    {
        FKeyStorage = Storage;
    }

    /**
     * Stores the reference only when it differs from the current one.
     */
    public void SetTrustedKeys(TElSSHCustomKeyStorage Value)
    {
        if (FTrustedKeys != Value)
        {
            FTrustedKeys = Value;
        }
    }

    /**
     * Read by isAlgorithmSupported and SSH2GetSymmetricCrypto each time they run, so it affects
     * later support checks and cipher creation.
     */
    public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)
    {
        FCryptoProviderManager = Value;
    }

    /**
     * Valid indexes are 0 through 30; this is the flag SortAlgorithmsByPriority filters on.
     */
    public final boolean GetEncryptionAlgorithms(short Index)
    {
        boolean result;
        result = FEncryptionAlgorithms[Index];
        return result;
    }

    /**
     * Valid indexes are 0 through 2.
     */
    public final boolean GetCompressionAlgorithms(short Index)
    {
        boolean result;
        result = FCompressionAlgorithms[Index];
        return result;
    }

    /**
     * Valid indexes are 0 through 15.
     */
    public final boolean GetMACAlgorithms(short Index)
    {
        boolean result;
        result = FMACAlgorithms[Index];
        return result;
    }

    /**
     * A change is reflected in the sorted arrays only after the next SortAlgorithmsByPriority
     * call.
     */
    public final void SetEncryptionAlgorithms(short Index, boolean Value)
    {
        FEncryptionAlgorithms[Index] = Value;
    }

    public final void SetCompressionAlgorithms(short Index, boolean Value)
    {
        FCompressionAlgorithms[Index] = Value;
    }

    public final void SetMACAlgorithms(short Index, boolean Value)
    {
        FMACAlgorithms[Index] = Value;
    }

    /**
     * The index is 1-based: index 1 reads slot 0 and index 6 reads slot 5.
     */
    public final boolean GetKexAlgorithms(short Index)
    {
        boolean result;
        result = FKexAlgorithms[Index - 1];
        return result;
    }

    /**
     * Same 1-based mapping as GetKexAlgorithms, so index 3 writes slot 2.
     */
    public final void SetKexAlgorithms(short Index, boolean Value)
    {
        FKexAlgorithms[Index - 1] = Value;
    }

    /**
     * Valid indexes are 0 through 7.
     */
    public final boolean GetPublicKeyAlgorithms(short Index)
    {
        boolean result;
        result = FPublicKeyAlgorithms[Index];
        return result;
    }

    public final void SetPublicKeyAlgorithms(short Index, boolean Value)
    {
        FPublicKeyAlgorithms[Index] = Value;
    }

    /**
     * Priorities go into the helpers SortAlgorithmsByPriority sorts; a change takes effect only on
     * the next sort.
     */
    public final int GetEncryptionAlgorithmPriority(short Index)
    {
        int result;
        result = FEncryptionAlgorithmPriorities[Index];
        return result;
    }

    public final int GetCompressionAlgorithmPriority(short Index)
    {
        int result;
        result = FCompressionAlgorithmPriorities[Index];
        return result;
    }

    public final int GetMACAlgorithmPriority(short Index)
    {
        int result;
        result = FMACAlgorithmPriorities[Index];
        return result;
    }

    public final void SetEncryptionAlgorithmPriority(short Index, int Value)
    {
        FEncryptionAlgorithmPriorities[Index] = Value;
    }

    public final void SetCompressionAlgorithmPriority(short Index, int Value)
    {
        FCompressionAlgorithmPriorities[Index] = Value;
    }

    public final void SetMACAlgorithmPriority(short Index, int Value)
    {
        FMACAlgorithmPriorities[Index] = Value;
    }

    /**
     * The index is 1-based, matching the key exchange enable flags: index 2 reads slot 1.
     */
    public final int GetKexAlgorithmPriority(short Index)
    {
        int result;
        result = FKexAlgorithmPriorities[Index - 1];
        return result;
    }

    /**
     * Same 1-based mapping, so index 6 writes slot 5.
     */
    public final void SetKexAlgorithmPriority(short Index, int Value)
    {
        FKexAlgorithmPriorities[Index - 1] = Value;
    }

    public final int GetPublicKeyAlgorithmPriority(short Index)
    {
        int result;
        result = FPublicKeyAlgorithmPriorities[Index];
        return result;
    }

    public final void SetPublicKeyAlgorithmPriority(short Index, int Value)
    {
        FPublicKeyAlgorithmPriorities[Index] = Value;
    }

    /**
     * Does nothing in this class.
     */
    protected void SendTerminalResize(int RemoteChannel, int Cols, int Rows, int Width, int Height)
    {
    }

    /**
     * Frees every unlocked connection in FChannels and detaches it from its tunnel's connection
     * list. A locked connection cannot be freed yet, so it is marked dirty, detached from its
     * tunnel and left in FChannels.
     */
    protected final void ClearChannels()
    {
        int i;
        TElSSHTunnelConnection Conn;

        i = 0;
        // i advances only past kept entries, because RemoveAt shifts the next entry into slot i.
        // With [unlocked, locked, unlocked], the first is removed, the locked one moves to slot 0
        // and i becomes 1, then the last is removed and one entry remains.
        while (FChannels.GetCount() > i)
        {
            Conn = (TElSSHTunnelConnection)FChannels.GetElementByIndex(i);
            if (Conn == null)
                continue;
            if (!(Conn.FLockFlag))
            {
                // Removed from the channel list before being freed, so the list never holds the
                // freed connection.
                FChannels.RemoveAt(i);
                if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() != null)
                    Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().FConnections.remove(Conn);
                Object[] tempObj48 = new Object[]{ Conn };
                SBUtils.FreeAndNil(tempObj48);
                Conn = (TElSSHTunnelConnection)tempObj48[0];
                continue;
            }
            /* postpone destruction until all operations using the object are
              completed and locks are released */
            Conn.FDirtyFlag = true;
            if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() != null)
                Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().FConnections.remove(Conn);
            i++;
        }
    }

    /**
     * Each subclass supplies the tunnel operations declared here.
     */
    protected abstract void CloseTunnel(TElSSHTunnelConnection Connection, boolean Forced);

    protected abstract void ConnectTunnel(TElCustomSSHTunnel tunnel, TObject Connection, TElCustomSSHTunnelParams Params);

    protected abstract void CancelTunnel(TElCustomSSHTunnel tunnel);

    /**
     * Sends DataLength bytes of Data, starting at DataOffset, on the given remote channel.
     */
    protected abstract void SendTunnelData(int RemoteChannel, byte[] Data, int DataOffset, int DataLength);

    protected abstract void SendTunnelSignal(int RemoteChannel, byte[] Signal);

    protected abstract void SendTunnelEOF(int RemoteChannel);

    /**
     * Marks the object inactive, clears channels, releases both directions' ciphers and key
     * material, fires FOnCloseConnection and finally empties FInBuffer.
     */
    protected void DoCloseConnection()
    {
        FActive = false;
        ClearChannels();
        if (FInputCrypto != null)
        {
            Object[] tempObj52 = new Object[]{ FInputCrypto };
            SBUtils.FreeAndNil(tempObj52);
            FInputCrypto = (TElSymmetricCrypto)tempObj52[0];
        }
        if (FOutputCrypto != null)
        {
            Object[] tempObj53 = new Object[]{ FOutputCrypto };
            SBUtils.FreeAndNil(tempObj53);
            FOutputCrypto = (TElSymmetricCrypto)tempObj53[0];
        }
        if (FInputKeyMaterial != null)
        {
            Object[] tempObj54 = new Object[]{ FInputKeyMaterial };
            SBUtils.FreeAndNil(tempObj54);
            FInputKeyMaterial = (TElSymmetricKeyMaterial)tempObj54[0];
        }
        if (FOutputKeyMaterial != null)
        {
            Object[] tempObj55 = new Object[]{ FOutputKeyMaterial };
            SBUtils.FreeAndNil(tempObj55);
            FOutputKeyMaterial = (TElSymmetricKeyMaterial)tempObj55[0];
        }
        // The callback runs after ciphers and key material are released, so it sees those fields
        // as null and FActive as false.
        if (FOnCloseConnection.method.code != null)
            FOnCloseConnection.invoke(this);
        (FInBuffer) = new byte[0];
    }

    /**
     * FActive is set before the callback so the handler already sees the connection as active.
     */
    protected void DoOpenConnection()
    {
        FActive = true;
        if (FOnOpenConnection.method.code != null)
            FOnOpenConnection.invoke(this);
    }

    protected final void DoCiphersNegotiated()
    {
        if (FOnCiphersNegotiated.method.code != null)
            FOnCiphersNegotiated.invoke(this);
    }

    /**
     * Copies the first Size bytes into a new array of exactly that length, so the callback never
     * sees bytes past Size; a 4096-byte buffer with Size 52 reaches it as a 52-byte array.
     */
    protected final void DoSend(byte[] Buffer, int Size)
    {
        byte[] Buf = new byte[0];
        try
        {
            Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
            SBUtils.Move(Buffer, 0, Buf, 0, Size);
            if (FOnSend.method.code != null)
                FOnSend.invoke(this, Buf);
            // Counted whether or not an FOnSend handler is assigned.
            FTotalBytesSent += Size;
        }
        finally
        {
            (Buf) = new byte[0];
        }
    }

    /**
     * Fills Buffer[0] with at most MaxSize bytes and reports the count in Written[0]; both are
     * one-element holder arrays. Spooled bytes are served first and the host callback is asked
     * only when the spool is empty; with no callback and an empty spool Written[0] stays 0.
     */
    protected final void DoReceive(byte[][] Buffer, int MaxSize, int[] Written)
    {
        Written[0] = 0;
        if ((FInSpool != null ? FInSpool.length : 0) <= 0)
        {
            if (FOnReceive.method.code != null)
            {
                Written[0] = FOnReceive.invoke(this, Buffer[0], MaxSize);
                // Only positive counts from the callback are added; bytes served from the spool
                // are not counted here.
                if (Written[0] > 0)
                    FTotalBytesReceived += Written[0];
            }
        }
        else
        {
            // With 10 spooled bytes and MaxSize 4, 4 bytes are copied out, the other 6 move to the
            // front and the spool shrinks to 6.
            Written[0] = (int)SBUtils.Min((long)FInSpool.length, (long)MaxSize);
            SBUtils.Move(FInSpool, 0, Buffer[0], 0, Written[0]);
            // The remainder is moved to the front before the resize, because the resize keeps the
            // leading bytes.
            SBUtils.Move(FInSpool, Written[0], FInSpool, 0, FInSpool.length - Written[0]);
            FInSpool = (byte[])system.fpc_setlength_dynarr_generic(FInSpool, new byte[FInSpool.length - Written[0]], false, true);
        }
    }

    protected final void DoDataDebug(byte[] Buffer)
    {
        if (FOnDataDebug.method.code != null)
            FOnDataDebug.invoke(this, Buffer);
    }

    /**
     * The code is stored before the callback runs, so the handler can already read it as the last
     * error.
     */
    protected final void DoError(int ErrorCode)
    {
        FLastError = ErrorCode;
        if (FOnError.method.code != null)
            FOnError.invoke(this, ErrorCode);
    }

    protected final void DoAuthenticationFailed(int AuthType)
    {
        if (FOnAuthenticationFailed.method.code != null)
            FOnAuthenticationFailed.invoke(this, AuthType);
    }

    protected final void DoAuthenticationStart(int AuthTypes)
    {
        if (FOnAuthenticationStart.method.code != null)
            FOnAuthenticationStart.invoke(this, AuthTypes);
    }

    protected final void DoAuthenticationAttempt(int AuthType, TObject AuthParam)
    {
        if (FOnAuthenticationAttempt.method.code != null)
            FOnAuthenticationAttempt.invoke(this, AuthType, AuthParam);
    }

    /**
     * Records the offered key as FServerKey, then decides Validate[0]. A key found in FTrustedKeys
     * is accepted at once; otherwise an assigned FOnKeyValidate decides. With neither a store nor
     * a handler it throws EElSSHError, and with a store that lacks the key and no handler,
     * Validate[0] stays false.
     */
    protected final void DoKeyValidate(TElSSHKey Key, boolean[] Validate)
    {
        TSBObject P;
        P = new TSBObject();
        // P wraps the current FServerKey so Key.Copy can fill it; FServerKey is then taken back
        // from P.
        TSBObject.assign(FServerKey).fpcDeepCopy(P);

        {
            Key.Copy(P);
            FServerKey = (TElSSHKey)P.Value;
        }
        if ((FTrustedKeys) != null)
        {
            // A miss sets false but does not return, so an assigned handler can still accept the
            // key.
            if (FTrustedKeys.IndexOf(Key) < 0)
                Validate[0] = false;
            else
                Validate[0] = true;
            if (Validate[0]) return;
        }

        if (FOnKeyValidate.method.code != null)
        {
            // The handler's answer overrides the false left by a trusted-key miss.
            Validate[0] = FOnKeyValidate.invoke(this, Key);

            return;
        }

        // Reached only with no handler; when a trusted-key store exists the false verdict stands
        // instead of an exception.
        if (FTrustedKeys == null)
        {
            throw new EElSSHError("Key validation handler is not assigned. Please handle the OnKeyValidate event " +

                "and implement proper key validation code there.");
        }
    }

    protected void DoTunnelOpen(TElSSHTunnelConnection Connection)
    {
    }

    /**
     * Passes the error to the tunnel itself together with the connection it concerns.
     */
    protected void DoTunnelError(TElCustomSSHTunnel Tunnel, int Error, TObject Connection)
    {
        Tunnel.DoError(Error, Connection);
    }

    public final String TElSSHClass$UserName$public$getter$835()
    {
        String result = "";
        result = FUserName;
        return result;
    }

    public final void TElSSHClass$UserName$public$setter$836(String __fpc_newval__)
    {
        FUserName = __fpc_newval__;
    }

    public final String TElSSHClass$Password$public$getter$839()
    {
        String result = "";
        result = FPassword;
        return result;
    }

    public final void TElSSHClass$Password$public$setter$840(String __fpc_newval__)
    {
        FPassword = __fpc_newval__;
    }

    public final TElSSHCustomKeyStorage TElSSHClass$TrustedKeys$public$getter$845()
    {
        TElSSHCustomKeyStorage result;
        result = FTrustedKeys;
        return result;
    }

    public final TElSSHKey TElSSHClass$ServerKey$public$getter$848()
    {
        TElSSHKey result;
        result = FServerKey;
        return result;
    }

    /**
     * Returns a copy, so changes to the returned object leave the stored handler untouched.
     */
    public final TSSHKeyValidateEvent TElSSHClass$OnKeyValidate$public$getter$851()
    {
        TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies into the existing field object, so the field keeps its identity and never becomes
     * null.
     */
    public final void TElSSHClass$OnKeyValidate$public$setter$852(TSSHKeyValidateEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnKeyValidate);
    }

    public final TNotifyEvent TElSSHClass$OnAuthenticationSuccess$public$getter$855()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnAuthenticationSuccess.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnAuthenticationSuccess$public$setter$856(TNotifyEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnAuthenticationSuccess);
    }

    public final TSSHAuthenticationFailedEvent TElSSHClass$OnAuthenticationFailed$public$getter$859()
    {
        TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationFailed.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnAuthenticationFailed$public$setter$860(TSSHAuthenticationFailedEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnAuthenticationFailed);
    }

    public final TSSHAuthenticationKeyboardEvent TElSSHClass$OnAuthenticationKeyboard$public$getter$863()
    {
        TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationKeyboard.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnAuthenticationKeyboard$public$setter$864(TSSHAuthenticationKeyboardEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnAuthenticationKeyboard);
    }

    public final TSSHAuthenticationStartEvent TElSSHClass$OnAuthenticationStart$public$getter$867()
    {
        TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
        FOnAuthenticationStart.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnAuthenticationStart$public$setter$868(TSSHAuthenticationStartEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnAuthenticationStart);
    }

    public final TSSHAuthenticationAttemptEvent TElSSHClass$OnAuthenticationAttempt$public$getter$871()
    {
        TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
        FOnAuthenticationAttempt.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnAuthenticationAttempt$public$setter$872(TSSHAuthenticationAttemptEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnAuthenticationAttempt);
    }

    public final TSSHBannerEvent TElSSHClass$OnBanner$public$getter$875()
    {
        TSSHBannerEvent result = new TSSHBannerEvent();
        FOnBanner.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnBanner$public$setter$876(TSSHBannerEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnBanner);
    }

    /**
     * Returns the same field as the UserName property getter above.
     */
    public String GetUserName()
    {
        String result = "";
        result = FUserName;
        return result;
    }

    public void SetUserName(String Value)
    {
        FUserName = Value;
    }

    public String GetPassword()
    {
        String result = "";
        result = FPassword;
        return result;
    }

    public void SetPassword(String Value)
    {
        FPassword = Value;
    }

    public TElSSHCustomKeyStorage GetTrustedKeys()
    {
        TElSSHCustomKeyStorage result;
        result = FTrustedKeys;
        return result;
    }

    public TElSSHKey GetServerKey()
    {
        TElSSHKey result;
        result = FServerKey;
        return result;
    }

    public TSSHKeyValidateEvent GetOnKeyValidate()
    {
        TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(result);
        return result;
    }

    /**
     * The stored handler is a copy, so later changes to event do not reach it; the temporary Value
     * does not change the outcome.
     */
    public void SetOnKeyValidate(TSSHKeyValidateEvent event)
    {
        TSSHKeyValidateEvent Value = new TSSHKeyValidateEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnKeyValidate);
    }

    public TNotifyEvent GetOnAuthenticationSuccess()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnAuthenticationSuccess.fpcDeepCopy(result);
        return result;
    }

    public void SetOnAuthenticationSuccess(TNotifyEvent event)
    {
        TNotifyEvent Value = new TNotifyEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationSuccess);
    }

    public TSSHAuthenticationFailedEvent GetOnAuthenticationFailed()
    {
        TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationFailed.fpcDeepCopy(result);
        return result;
    }

    public void SetOnAuthenticationFailed(TSSHAuthenticationFailedEvent event)
    {
        TSSHAuthenticationFailedEvent Value = new TSSHAuthenticationFailedEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationFailed);
    }

    public TSSHAuthenticationKeyboardEvent GetOnAuthenticationKeyboard()
    {
        TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationKeyboard.fpcDeepCopy(result);
        return result;
    }

    public void SetOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent event)
    {
        TSSHAuthenticationKeyboardEvent Value = new TSSHAuthenticationKeyboardEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationKeyboard);
    }

    public TSSHAuthenticationStartEvent GetOnAuthenticationStart()
    {
        TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
        FOnAuthenticationStart.fpcDeepCopy(result);
        return result;
    }

    public void SetOnAuthenticationStart(TSSHAuthenticationStartEvent event)
    {
        TSSHAuthenticationStartEvent Value = new TSSHAuthenticationStartEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationStart);
    }

    public TSSHAuthenticationAttemptEvent GetOnAuthenticationAttempt()
    {
        TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
        FOnAuthenticationAttempt.fpcDeepCopy(result);
        return result;
    }

    public void SetOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent event)
    {
        TSSHAuthenticationAttemptEvent Value = new TSSHAuthenticationAttemptEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnAuthenticationAttempt);
    }

    public TSSHBannerEvent GetOnBanner()
    {
        TSSHBannerEvent result = new TSSHBannerEvent();
        FOnBanner.fpcDeepCopy(result);
        return result;
    }

    public void SetOnBanner(TSSHBannerEvent event)
    {
        TSSHBannerEvent Value = new TSSHBannerEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnBanner);
    }

    /**
     * Creates every event holder and parameter object, sizes the buffers and tables, enables all
     * encryption, compression, MAC and public key entries and the first three key exchange entries
     * at priority 0, and sets connection defaults.
     */
    public TElSSHClass()
    {
        super();
        FOnSend = new TSSHSendEvent();
        FOnReceive = new TSSHReceiveEvent();
        FOnOpenConnection = new TSSHOpenConnectionEvent();
        FOnCloseConnection = new TSSHCloseConnectionEvent();
        FOnDataDebug = new TSSHDataEvent();
        FOnError = new TSSHErrorEvent();
        FOnKeyValidate = new TSSHKeyValidateEvent();
        FOnAuthenticationSuccess = new TNotifyEvent();
        FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
        FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
        FOnBanner = new TSSHBannerEvent();
        FOnCiphersNegotiated = new TNotifyEvent();
        // Each cookie is 16 bytes.
        FClientCookie = new byte[16];
        FServerCookie = new byte[16];
        FEncryptionAlgorithms = new boolean[31];
        FCompressionAlgorithms = new boolean[3];
        FMACAlgorithms = new boolean[16];
        FKexAlgorithms = new boolean[6];
        FPublicKeyAlgorithms = new boolean[8];
        FEncryptionAlgorithmPriorities = new int[31];
        FCompressionAlgorithmPriorities = new int[3];
        FMACAlgorithmPriorities = new int[16];
        FKexAlgorithmPriorities = new int[6];
        FPublicKeyAlgorithmPriorities = new int[8];
        FDHParams = new TDHParams();
        FHandshakeParams = new THandshakeParams();
        FSSH2Params = new TSSH2Params();
        FSSH2CompressionCtx = new TZlibContext();
        FSSH2DecompressionCtx = new TZlibContext();
        // Input buffer of 263168 bytes and output buffer of 132072 bytes, each sized by adding a
        // margin to a power of two.
        FInBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInBuffer, new byte[262144 + 1024], false, true);
        FOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[131072 + 1000], false, true);
        FInBufferIndex = 0;
        FSoftwareName = "ObnoRix.9";
        {
        // Each DH value goes through a holder array so LCreate can store the new big integer back
        // into the field.
        TLInt[] tempObj174 = new TLInt[]{ FDHParams.P };
        SBMath.LCreate(tempObj174);
        FDHParams.P = tempObj174[0];
        }
        {
        TLInt[] tempObj175 = new TLInt[]{ FDHParams.G };
        SBMath.LCreate(tempObj175);
        FDHParams.G = tempObj175[0];
        }
        {
        TLInt[] tempObj176 = new TLInt[]{ FDHParams.X };
        SBMath.LCreate(tempObj176);
        FDHParams.X = tempObj176[0];
        }
        {
        TLInt[] tempObj177 = new TLInt[]{ FDHParams.E };
        SBMath.LCreate(tempObj177);
        FDHParams.E = tempObj177[0];
        }
        {
        TLInt[] tempObj178 = new TLInt[]{ FDHParams.Q };
        SBMath.LCreate(tempObj178);
        FDHParams.Q = tempObj178[0];
        }
        {
        TLInt[] tempObj179 = new TLInt[]{ FDHParams.K };
        SBMath.LCreate(tempObj179);
        FDHParams.K = tempObj179[0];
        }
        {
            // Starting at -1 covers indexes 0 through 30, every encryption entry.
            int I1 = -1;
            do 
            {
                I1++;
                FEncryptionAlgorithms[I1] = true;
                FEncryptionAlgorithmPriorities[I1] = 0;
            }
            while (!(I1 == 30));
        }
        {
            int I1 = -1;
            do 
            {
                I1++;
                FCompressionAlgorithms[I1] = true;
                FCompressionAlgorithmPriorities[I1] = 0;
            }
            while (!(I1 == 2));
        }
        {
            int I1 = -1;
            do 
            {
                I1++;
                FMACAlgorithms[I1] = true;
                FMACAlgorithmPriorities[I1] = 0;
            }
            while (!(I1 == 15));
        }
        {
            int I1 = -1;
            do 
            {
                I1++;
                FPublicKeyAlgorithms[I1] = true;
                FPublicKeyAlgorithmPriorities[I1] = 0;
            }
            while (!(I1 == 7));
        }
        {
            // Starts at 0 and stops at 3, enabling slots 0 to 2, which are key exchange indexes 1
            // to 3; slots 3 to 5 keep Java's default false and priority 0.
            int I1 = 0;
            do 
            {
                I1++;
                FKexAlgorithms[I1 - 1] = true;
                FKexAlgorithmPriorities[I1 - 1] = 0;
            }
            while (!(I1 == 3));
        }
        // Compression level 6, compression not in use and no tunnel list until one is set.
        FCompressionLevel = 6;
        FUseCompression = false;
        FTunnelList = null;
        FVersions = 3;

        FChannels = new ArrayList();
        FAuthHandlers = new ArrayList();
        FLastChannelIndex = 0;
        // Starts one below the first index.
        FLastTunnelIndex = -1;
        FCurrentRSAAuth = 0;

        FActive = false;
        FAuthenticationTypes = 4;

        FCloseIfNoActiveTunnels = true;
        FSharedResource = new TElSharedResource();

        FClientHostName = "";
        FClientUserName = "";
        FPassword = "";
        FUserName = "";
        FInputCrypto = null;
        FInputKeyMaterial = null;
        FOutputCrypto = null;
        FOutputKeyMaterial = null;
        FUseUTF8 = false;
        FRemoteCharset = "";
        FRemoteEncodingToLocal = null;
        FRemoteEncodingFromLocal = null;
        // The server key exists from construction, so DoKeyValidate can always wrap it.
        FServerKey = new TElSSHKey();
        FTotalBytesSent = 0;
        FTotalBytesReceived = 0;
        FKexActive = false;
    }

    /**
     * Releases the server key, DH big integers, channels, shared resource, ciphers, key material,
     * converters and the handler list, then the base object.
     */
    @Override
    public void Destroy()
    {
        Object[] tempObj180 = new Object[]{ FServerKey };
        SBUtils.FreeAndNil(tempObj180);
        FServerKey = (TElSSHKey)tempObj180[0];
        {
        TLInt[] tempObj181 = new TLInt[]{ FDHParams.P };
        SBMath.LDestroy(tempObj181);
        FDHParams.P = tempObj181[0];
        }
        {
        TLInt[] tempObj182 = new TLInt[]{ FDHParams.G };
        SBMath.LDestroy(tempObj182);
        FDHParams.G = tempObj182[0];
        }
        {
        TLInt[] tempObj183 = new TLInt[]{ FDHParams.X };
        SBMath.LDestroy(tempObj183);
        FDHParams.X = tempObj183[0];
        }
        {
        TLInt[] tempObj184 = new TLInt[]{ FDHParams.E };
        SBMath.LDestroy(tempObj184);
        FDHParams.E = tempObj184[0];
        }
        {
        TLInt[] tempObj185 = new TLInt[]{ FDHParams.Q };
        SBMath.LDestroy(tempObj185);
        FDHParams.Q = tempObj185[0];
        }
        {
        TLInt[] tempObj186 = new TLInt[]{ FDHParams.K };
        SBMath.LDestroy(tempObj186);
        FDHParams.K = tempObj186[0];
        }
        // ClearChannels runs before FChannels is freed, since it walks that list.
        ClearChannels();
        Object[] tempObj187 = new Object[]{ FChannels };
        SBUtils.FreeAndNil(tempObj187);
        FChannels = (ArrayList)tempObj187[0];
        Object[] tempObj188 = new Object[]{ FSharedResource };
        SBUtils.FreeAndNil(tempObj188);
        FSharedResource = (TElSharedResource)tempObj188[0];
        if (FInputCrypto != null)
        {
            Object[] tempObj189 = new Object[]{ FInputCrypto };
            SBUtils.FreeAndNil(tempObj189);
            FInputCrypto = (TElSymmetricCrypto)tempObj189[0];
        }
        if (FInputKeyMaterial != null)
        {
            Object[] tempObj190 = new Object[]{ FInputKeyMaterial };
            SBUtils.FreeAndNil(tempObj190);
            FInputKeyMaterial = (TElSymmetricKeyMaterial)tempObj190[0];
        }
        if (FOutputCrypto != null)
        {
            Object[] tempObj191 = new Object[]{ FOutputCrypto };
            SBUtils.FreeAndNil(tempObj191);
            FOutputCrypto = (TElSymmetricCrypto)tempObj191[0];
        }
        if (FOutputKeyMaterial != null)
        {
            Object[] tempObj192 = new Object[]{ FOutputKeyMaterial };
            SBUtils.FreeAndNil(tempObj192);
            FOutputKeyMaterial = (TElSymmetricKeyMaterial)tempObj192[0];
        }
        // Only the to-local converter is tested, since the two exist together.
        if (FRemoteEncodingToLocal != null)
        {
            Object[] tempObj193 = new Object[]{ FRemoteEncodingToLocal };
            SBUtils.FreeAndNil(tempObj193);
            FRemoteEncodingToLocal = (TPlConverter)tempObj193[0];
            Object[] tempObj194 = new Object[]{ FRemoteEncodingFromLocal };
            SBUtils.FreeAndNil(tempObj194);
            FRemoteEncodingFromLocal = (TPlConverter)tempObj194[0];
        }
        Object[] tempObj195 = new Object[]{ FAuthHandlers };
        SBUtils.FreeAndNil(tempObj195);
        FAuthHandlers = (ArrayList)tempObj195[0];
        super.Destroy();
    }

    /**
     * Forced and unforced closes take the same path in this class.
     */
    public void Close(boolean Forced)
    {
        DoCloseConnection();
    }

    /**
     * Does nothing in this class.
     */
    public void RenegotiateCiphers()
    {
    }

    public final boolean TElSSHClass$Active$public$getter$903()
    {
        boolean result;
        result = FActive;
        return result;
    }

    /**
     * Reports the encryption index chosen for server-to-client traffic; there is no setter.
     */
    public final short TElSSHClass$EncryptionAlgorithmServerToClient$public$getter$926()
    {
        short result;
        result = FEncryptionAlgorithmSC;
        return result;
    }

    public final short TElSSHClass$EncryptionAlgorithmClientToServer$public$getter$929()
    {
        short result;
        result = FEncryptionAlgorithmCS;
        return result;
    }

    public final short TElSSHClass$CompressionAlgorithmServerToClient$public$getter$932()
    {
        short result;
        result = FCompressionAlgorithmSC;
        return result;
    }

    public final short TElSSHClass$CompressionAlgorithmClientToServer$public$getter$935()
    {
        short result;
        result = FCompressionAlgorithmCS;
        return result;
    }

    public final short TElSSHClass$MacAlgorithmServerToClient$public$getter$938()
    {
        short result;
        result = FMacAlgorithmSC;
        return result;
    }

    public final short TElSSHClass$MacAlgorithmClientToServer$public$getter$941()
    {
        short result;
        result = FMacAlgorithmCS;
        return result;
    }

    public final short TElSSHClass$KexAlgorithm$public$getter$944()
    {
        short result;
        result = FKexAlgorithm;
        return result;
    }

    public final short TElSSHClass$PublicKeyAlgorithm$public$getter$947()
    {
        short result;
        result = FPublicKeyAlgorithm;
        return result;
    }

    /**
     * Includes every byte passed to DoSend.
     */
    public final long TElSSHClass$TotalBytesSent$public$getter$950()
    {
        long result;
        result = FTotalBytesSent;
        return result;
    }

    /**
     * Includes only bytes returned by the FOnReceive callback.
     */
    public final long TElSSHClass$TotalBytesReceived$public$getter$953()
    {
        long result;
        result = FTotalBytesReceived;
        return result;
    }

    public final String TElSSHClass$SoftwareName$public$getter$956()
    {
        String result = "";
        result = FSoftwareName;
        return result;
    }

    public final void TElSSHClass$SoftwareName$public$setter$957(String __fpc_newval__)
    {
        FSoftwareName = __fpc_newval__;
    }

    /**
     * Reads FRequestCompression, not FUseCompression.
     */
    public final boolean TElSSHClass$ForceCompression$public$getter$962()
    {
        boolean result;
        result = FRequestCompression;
        return result;
    }

    public final void TElSSHClass$ForceCompression$public$setter$963(boolean __fpc_newval__)
    {
        FRequestCompression = __fpc_newval__;
    }

    /**
     * Default 6, as set in the constructor.
     */
    public final int TElSSHClass$CompressionLevel$public$getter$966()
    {
        int result;
        result = FCompressionLevel;
        return result;
    }

    public final void TElSSHClass$CompressionLevel$public$setter$967(int __fpc_newval__)
    {
        FCompressionLevel = __fpc_newval__;
    }

    public final int TElSSHClass$AuthenticationTypes$public$getter$970()
    {
        int result;
        result = FAuthenticationTypes;
        return result;
    }

    public final void TElSSHClass$AuthenticationTypes$public$setter$971(int __fpc_newval__)
    {
        FAuthenticationTypes = __fpc_newval__;
    }

    public final boolean TElSSHClass$CloseIfNoActiveTunnels$public$getter$974()
    {
        boolean result;
        result = FCloseIfNoActiveTunnels;
        return result;
    }

    public final void TElSSHClass$CloseIfNoActiveTunnels$public$setter$975(boolean __fpc_newval__)
    {
        FCloseIfNoActiveTunnels = __fpc_newval__;
    }

    public final boolean TElSSHClass$UseUTF8$public$getter$978()
    {
        boolean result;
        result = FUseUTF8;
        return result;
    }

    public final void TElSSHClass$UseUTF8$public$setter$979(boolean __fpc_newval__)
    {
        FUseUTF8 = __fpc_newval__;
    }

    /**
     * Null means support checks use the default provider manager.
     */
    public final TElCustomCryptoProviderManager TElSSHClass$CryptoProviderManager$public$getter$982()
    {
        TElCustomCryptoProviderManager result;
        result = FCryptoProviderManager;
        return result;
    }

    /**
     * Empty whenever no remote charset converters exist.
     */
    public final String TElSSHClass$RemoteCharset$public$getter$985()
    {
        String result = "";
        result = FRemoteCharset;
        return result;
    }

    /**
     * Returns a copy of the handler, like the other event getters.
     */
    public final TSSHSendEvent TElSSHClass$OnSend$public$getter$988()
    {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnSend$public$setter$989(TSSHSendEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnSend);
    }

    public final TSSHReceiveEvent TElSSHClass$OnReceive$public$getter$992()
    {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnReceive$public$setter$993(TSSHReceiveEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnReceive);
    }

    public final TSSHOpenConnectionEvent TElSSHClass$OnOpenConnection$public$getter$996()
    {
        TSSHOpenConnectionEvent result = new TSSHOpenConnectionEvent();
        FOnOpenConnection.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnOpenConnection$public$setter$997(TSSHOpenConnectionEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnOpenConnection);
    }

    public final TSSHCloseConnectionEvent TElSSHClass$OnCloseConnection$public$getter$1000()
    {
        TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnCloseConnection$public$setter$1001(TSSHCloseConnectionEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnCloseConnection);
    }

    /**
     * OnDebugData reads the FOnDataDebug field.
     */
    public final TSSHDataEvent TElSSHClass$OnDebugData$public$getter$1004()
    {
        TSSHDataEvent result = new TSSHDataEvent();
        FOnDataDebug.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnDebugData$public$setter$1005(TSSHDataEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnDataDebug);
    }

    public final TSSHErrorEvent TElSSHClass$OnError$public$getter$1008()
    {
        TSSHErrorEvent result = new TSSHErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnError$public$setter$1009(TSSHErrorEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnError);
    }

    public final TNotifyEvent TElSSHClass$OnCiphersNegotiated$public$getter$1012()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnCiphersNegotiated.fpcDeepCopy(result);
        return result;
    }

    public final void TElSSHClass$OnCiphersNegotiated$public$setter$1013(TNotifyEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnCiphersNegotiated);
    }

    /**
     * Same value as the Active property getter.
     */
    public final boolean GetActive()
    {
        boolean result;
        result = FActive;
        return result;
    }

    public final short GetEncryptionAlgorithmServerToClient()
    {
        short result;
        result = FEncryptionAlgorithmSC;
        return result;
    }

    public final short GetEncryptionAlgorithmClientToServer()
    {
        short result;
        result = FEncryptionAlgorithmCS;
        return result;
    }

    public final short GetCompressionAlgorithmServerToClient()
    {
        short result;
        result = FCompressionAlgorithmSC;
        return result;
    }

    public final short GetCompressionAlgorithmClientToServer()
    {
        short result;
        result = FCompressionAlgorithmCS;
        return result;
    }

    public final short GetMacAlgorithmServerToClient()
    {
        short result;
        result = FMacAlgorithmSC;
        return result;
    }

    public final short GetMacAlgorithmClientToServer()
    {
        short result;
        result = FMacAlgorithmCS;
        return result;
    }

    public final short GetKexAlgorithm()
    {
        short result;
        result = FKexAlgorithm;
        return result;
    }

    public final short GetPublicKeyAlgorithm()
    {
        short result;
        result = FPublicKeyAlgorithm;
        return result;
    }

    /**
     * Same counter as the TotalBytesSent property getter.
     */
    public final long GetTotalBytesSent()
    {
        long result;
        result = FTotalBytesSent;
        return result;
    }

    public final long GetTotalBytesReceived()
    {
        long result;
        result = FTotalBytesReceived;
        return result;
    }

    public final String GetSoftwareName()
    {
        String result = "";
        result = FSoftwareName;
        return result;
    }

    public final void SetSoftwareName(String Value)
    {
        FSoftwareName = Value;
    }

    /**
     * Reads FRequestCompression, like the ForceCompression property getter.
     */
    public final boolean GetForceCompression()
    {
        boolean result;
        result = FRequestCompression;
        return result;
    }

    /**
     * Writes FRequestCompression; FUseCompression is untouched.
     */
    public final void SetForceCompression(boolean Value)
    {
        FRequestCompression = Value;
    }

    public final int GetCompressionLevel()
    {
        int result;
        result = FCompressionLevel;
        return result;
    }

    public final void SetCompressionLevel(int Value)
    {
        FCompressionLevel = Value;
    }

    public final int GetAuthenticationTypes()
    {
        int result;
        result = FAuthenticationTypes;
        return result;
    }

    public final void SetAuthenticationTypes(int Value)
    {
        FAuthenticationTypes = Value;
    }

    public final boolean GetCloseIfNoActiveTunnels()
    {
        boolean result;
        result = FCloseIfNoActiveTunnels;
        return result;
    }

    public final void SetCloseIfNoActiveTunnels(boolean Value)
    {
        FCloseIfNoActiveTunnels = Value;
    }

    public final boolean GetUseUTF8()
    {
        boolean result;
        result = FUseUTF8;
        return result;
    }

    public final void SetUseUTF8(boolean Value)
    {
        FUseUTF8 = Value;
    }

    public final TElCustomCryptoProviderManager GetCryptoProviderManager()
    {
        TElCustomCryptoProviderManager result;
        result = FCryptoProviderManager;
        return result;
    }

    /**
     * Empty whenever SetRemoteCharset was last given a null or empty name.
     */
    public final String GetRemoteCharset()
    {
        String result = "";
        result = FRemoteCharset;
        return result;
    }

    public final TSSHSendEvent GetOnSend()
    {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    /**
     * The stored handler is a copy of event, so later changes to event do not reach it.
     */
    public final void SetOnSend(TSSHSendEvent event)
    {
        TSSHSendEvent Value = new TSSHSendEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnSend);
    }

    public final TSSHReceiveEvent GetOnReceive()
    {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnReceive(TSSHReceiveEvent event)
    {
        TSSHReceiveEvent Value = new TSSHReceiveEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnReceive);
    }

    public final TSSHOpenConnectionEvent GetOnOpenConnection()
    {
        TSSHOpenConnectionEvent result = new TSSHOpenConnectionEvent();
        FOnOpenConnection.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnOpenConnection(TSSHOpenConnectionEvent event)
    {
        TSSHOpenConnectionEvent Value = new TSSHOpenConnectionEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnOpenConnection);
    }

    public final TSSHCloseConnectionEvent GetOnCloseConnection()
    {
        TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnCloseConnection(TSSHCloseConnectionEvent event)
    {
        TSSHCloseConnectionEvent Value = new TSSHCloseConnectionEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnCloseConnection);
    }

    /**
     * Returns a copy of FOnDataDebug.
     */
    public final TSSHDataEvent GetOnDebugData()
    {
        TSSHDataEvent result = new TSSHDataEvent();
        FOnDataDebug.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnDebugData(TSSHDataEvent event)
    {
        TSSHDataEvent Value = new TSSHDataEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnDataDebug);
    }

    public final TSSHErrorEvent GetOnError()
    {
        TSSHErrorEvent result = new TSSHErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnError(TSSHErrorEvent event)
    {
        TSSHErrorEvent Value = new TSSHErrorEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnError);
    }

    public final TNotifyEvent GetOnCiphersNegotiated()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnCiphersNegotiated.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnCiphersNegotiated(TNotifyEvent event)
    {
        TNotifyEvent Value = new TNotifyEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    /**
     * Empty; the static block calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
