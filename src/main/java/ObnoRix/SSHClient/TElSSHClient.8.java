package ObnoRix.SSHClient;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBZlib;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricCryptoFactory;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TSBSymmetricCipherPadding;
import ObnoRix.Base.TSBSymmetricCryptoMode;
import ObnoRix.Base.TSBZLibOutputFunc;
import ObnoRix.Base.TZlibContext;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.TSSH1Params;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass {
    protected TSSH1Params FSSH1Params;
    protected TElSymmetricCrypto FSSH1InputCrypto;
    protected TElSymmetricCrypto FSSH1InputCrypto2;
    protected TElSymmetricCrypto FSSH1InputCrypto3;
    protected TElSymmetricCrypto FSSH1OutputCrypto;
    protected TElSymmetricCrypto FSSH1OutputCrypto2;
    protected TElSymmetricCrypto FSSH1OutputCrypto3;
    protected TElSymmetricKeyMaterial FSSH1InputKey;
    protected TElSymmetricKeyMaterial FSSH1InputKey2;
    protected TElSymmetricKeyMaterial FSSH1InputKey3;
    protected TElSymmetricKeyMaterial FSSH1OutputKey;
    protected TElSymmetricKeyMaterial FSSH1OutputKey2;
    protected TElSymmetricKeyMaterial FSSH1OutputKey3;
    protected TZlibContext FSSH1CompressionCtx;
    protected TZlibContext FSSH1DecompressionCtx;
    protected byte[] FDecompressionBuffer;

// TElSSHClient.SSH1GenerateSessionKey()
// Generates a random session key and sets up the input and output ciphers for the negotiated SSH1 cipher.
protected final void SSH1GenerateSessionKey()
{
    byte[] Key = new byte[0];
    TSBSymmetricCryptoMode Mode;
    int Alg, I, KeySize;
    TElSymmetricCryptoFactory Fac;
    for (I = 0; I <= 31; I++)
    {
        FSSH1Params.SessionKey[I] = (byte)(SBRandom.SBRndGenerate(256) & 0xff);
    }

    Mode = TSBSymmetricCryptoMode.cmDefault;

    switch (FSSH1Params.Cipher)
    {
        case 0:
        {
            FEncryptionAlgorithmCS = 14;
            Alg = 28682;
            KeySize = 0;
            break;
        }
        case 1:
        {
            FEncryptionAlgorithmCS = 12;
            Alg = 28692;
            Mode = TSBSymmetricCryptoMode.cmCFB8;
            KeySize = 16;
            break;
        }
        case 2:
        {
            FEncryptionAlgorithmCS = 15;
            Alg = 28674;
            Mode = TSBSymmetricCryptoMode.cmCBC;
            KeySize = 8;
            break;
        }
        case 3:
        {
            FEncryptionAlgorithmCS = 0;
            Alg = 28675;
            Mode = TSBSymmetricCryptoMode.cmCBC;
            KeySize = 24;
            break;
        }
        case 5:
        {
            FEncryptionAlgorithmCS = 11;
            Alg = 28673;
            Mode = TSBSymmetricCryptoMode.cmDefault;
            KeySize = 16;
            break;
        }
        case 6:
        {
            FEncryptionAlgorithmCS = 1;
            Alg = 28688;
            Mode = TSBSymmetricCryptoMode.cmCBC;
            KeySize = 32;
            break;
        }
        default:
        {
            DoError(7);
            CloseByError("Unsupported cipher");
            return;
        }
    }

    FEncryptionAlgorithmSC = FEncryptionAlgorithmCS;
    FMacAlgorithmCS = 4;
    FMacAlgorithmSC = 4;
    FPublicKeyAlgorithm = 1;
    if (Alg == 28682)
    {
        FSSH1InputCrypto = null;
        FSSH1OutputCrypto = null;
        return;
    }


    Key = (byte[])system.fpc_setlength_dynarr_generic(Key, new byte[KeySize], false, true); // 32 is max
    SBUtils.Move(FSSH1Params.SessionKey, 0, Key, 0, KeySize);
    Fac = new TElSymmetricCryptoFactory();
    try
    {
        Fac.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(FCryptoProviderManager);
        try
        {

            FSSH1InputKey = new TElSymmetricKeyMaterial(null);
            FSSH1OutputKey = new TElSymmetricKeyMaterial(null);

            if (Alg != 28675)
            {
                FSSH1InputCrypto = Fac.CreateInstance(Alg, Mode);
                FSSH1OutputCrypto = Fac.CreateInstance(Alg, Mode);


                FSSH1InputKey.SetKey(Key);
                FSSH1InputKey.SetIV(SBUtils.ZeroArray(FSSH1InputCrypto.GetBlockSize()));
                FSSH1OutputKey.SetKey(Key);
                FSSH1OutputKey.SetIV(SBUtils.ZeroArray(FSSH1OutputCrypto.GetBlockSize()));

            }
            else
            {
                // three separate 8-byte keys, each in its own crypto object
                FSSH1InputKey2 = new TElSymmetricKeyMaterial(null);
                FSSH1InputKey3 = new TElSymmetricKeyMaterial(null);
                FSSH1OutputKey2 = new TElSymmetricKeyMaterial(null);
                FSSH1OutputKey3 = new TElSymmetricKeyMaterial(null);
                FSSH1InputCrypto = Fac.CreateInstance(28674, Mode);
                FSSH1InputCrypto2 = Fac.CreateInstance(28674, Mode);
                FSSH1InputCrypto3 = Fac.CreateInstance(28674, Mode);
                FSSH1OutputCrypto = Fac.CreateInstance(28674, Mode);
                FSSH1OutputCrypto2 = Fac.CreateInstance(28674, Mode);
                FSSH1OutputCrypto3 = Fac.CreateInstance(28674, Mode);


                FSSH1InputKey.SetKey(SBUtils.SubArray(Key, 0, 8));
                FSSH1InputKey2.SetKey(SBUtils.SubArray(Key, 8, 8));
                FSSH1InputKey3.SetKey(SBUtils.SubArray(Key, 16, 8));
                FSSH1InputKey.SetIV(SBUtils.ZeroArray(8));
                FSSH1InputKey2.SetIV(SBUtils.ZeroArray(8));
                FSSH1InputKey3.SetIV(SBUtils.ZeroArray(8));
                FSSH1OutputKey.SetKey(SBUtils.SubArray(Key, 0, 8));
                FSSH1OutputKey2.SetKey(SBUtils.SubArray(Key, 8, 8));
                FSSH1OutputKey3.SetKey(SBUtils.SubArray(Key, 16, 8));
                FSSH1OutputKey.SetIV(SBUtils.ZeroArray(8));
                FSSH1OutputKey2.SetIV(SBUtils.ZeroArray(8));
                FSSH1OutputKey3.SetIV(SBUtils.ZeroArray(8));
            }

        }
        catch (java.lang.Throwable e)
        {
            // a failed creation is reported by the null check below
        }

        if ( (FSSH1InputCrypto == null) || (FSSH1OutputCrypto == null) )
        {
            DoError(7);
            CloseByError("Unsupported cipher");
        }
        else
        {

            FSSH1InputCrypto.SetKeyMaterial(FSSH1InputKey);
            FSSH1OutputCrypto.SetKeyMaterial(FSSH1OutputKey);


            FSSH1InputCrypto.SetPadding(TSBSymmetricCipherPadding.cpNone);
            FSSH1OutputCrypto.SetPadding(TSBSymmetricCipherPadding.cpNone);

            FSSH1InputCrypto.InitializeDecryption();
            FSSH1OutputCrypto.InitializeEncryption();

            if (Alg == 28675)
            {
                FSSH1InputCrypto2.SetKeyMaterial(FSSH1InputKey2);
                FSSH1InputCrypto3.SetKeyMaterial(FSSH1InputKey3);

                FSSH1OutputCrypto2.SetKeyMaterial(FSSH1OutputKey2);
                FSSH1OutputCrypto3.SetKeyMaterial(FSSH1OutputKey3);


                FSSH1InputCrypto2.SetPadding(TSBSymmetricCipherPadding.cpNone);
                FSSH1InputCrypto3.SetPadding(TSBSymmetricCipherPadding.cpNone);
                FSSH1OutputCrypto2.SetPadding(TSBSymmetricCipherPadding.cpNone);
                FSSH1OutputCrypto3.SetPadding(TSBSymmetricCipherPadding.cpNone);

                FSSH1InputCrypto2.InitializeEncryption();
                FSSH1InputCrypto3.InitializeDecryption();

                FSSH1OutputCrypto2.InitializeDecryption();
                FSSH1OutputCrypto3.InitializeEncryption();
            }

        }

    }
    finally
    {
        Object[] os = new Object[1];
        os[0] = Fac;
        SBUtils.FreeAndNil(os);
        Fac = (TElSymmetricCryptoFactory)os[0];
    }

}

// TElSSHClient.SSH1DecryptPacket()
// Decrypts an SSH1 packet with the negotiated cipher.
protected final void SSH1DecryptPacket(byte[] InBuffer, byte[][] OutBuffer, int Size)
{
    byte[] TmpArr = new byte[0];
    byte[] TmpArr2 = new byte[0];
    int OutSize;
    int OutSizeInt;
    OutSize = Size;
    OutSizeInt = Size;
    if (FSSH1Params.Cipher != 0)
    {
        TmpArr = (byte[])system.fpc_setlength_dynarr_generic(TmpArr, new byte[OutSize], false, true);

            if (FSSH1Params.Cipher != 3)
            {
                if (FSSH1Params.Cipher != 6)
                {
                    OutSizeInt = FSSH1InputCrypto.DecryptUpdate(InBuffer, 0, Size, TmpArr, 0, OutSizeInt);
                    SBUtils.Move(TmpArr, 0, OutBuffer[0], 0, OutSizeInt);
                }
                else
                {
                    TmpArr2 = (byte[])system.fpc_setlength_dynarr_generic(TmpArr2, new byte[Size], false, true);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap byte order within each 32-bit word
                    {
                        TmpArr[I] = (byte)(InBuffer[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }

                    OutSizeInt = FSSH1InputCrypto.DecryptUpdate(TmpArr, 0, Size, TmpArr2, 0, OutSizeInt);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap back
                    {
                        OutBuffer[0][I] = (byte)(TmpArr2[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }
                }

            }
            else
            {
                OutSizeInt = FSSH1InputCrypto3.DecryptUpdate(InBuffer, 0, Size, TmpArr, 0, OutSizeInt);
                OutSizeInt = FSSH1InputCrypto2.EncryptUpdate(TmpArr, 0, OutSizeInt, TmpArr, 0, OutSizeInt);
                OutSizeInt = FSSH1InputCrypto.DecryptUpdate(TmpArr, 0, Size, OutBuffer[0], 0, OutSizeInt);
            }

    }
    else
    {
        SBUtils.Move(InBuffer, 0, OutBuffer[0], 0, Size);
    }
}

// TElSSHClient.SSH1EncryptPacket()
// Encrypts an SSH1 packet with the negotiated cipher.
protected final void SSH1EncryptPacket(byte[] InBuffer, byte[][] OutBuffer, int Size)
{
    byte[] TmpArr = new byte[0];
    byte[] TmpArr2 = new byte[0];
    int OutSize;
    int OutSizeInt;
    OutSize = Size;
    OutSizeInt = Size;
    if (FSSH1Params.Cipher != 0)
    {
            if (FSSH1Params.Cipher != 3)
            {
                if (FSSH1Params.Cipher != 6)
                {
                    OutSizeInt = FSSH1OutputCrypto.EncryptUpdate(InBuffer, 0, Size, OutBuffer[0], 0, OutSizeInt);
                }
                else
                {
                    TmpArr = (byte[])system.fpc_setlength_dynarr_generic(TmpArr, new byte[Size], false, true);
                    TmpArr2 = (byte[])system.fpc_setlength_dynarr_generic(TmpArr2, new byte[Size], false, true);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap byte order within each 32-bit word
                    {
                        TmpArr[I] = (byte)(InBuffer[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }

                    OutSizeInt = FSSH1OutputCrypto.EncryptUpdate(TmpArr, 0, Size, TmpArr2, 0, OutSizeInt);

                    for (int I = 0 ; I <= Size - 1; I++)  //swap back
                    {
                        OutBuffer[0][I] = (byte)(TmpArr2[(I & ~3) + (3 - (I & 3))] & 0xff);
                    }
                }
            }
            else
            {
                TmpArr = (byte[])system.fpc_setlength_dynarr_generic(TmpArr, new byte[OutSize], false, true);
                OutSizeInt = FSSH1OutputCrypto.EncryptUpdate(InBuffer, 0, Size, OutBuffer[0], 0, OutSizeInt);
                OutSizeInt = FSSH1OutputCrypto2.DecryptUpdate(OutBuffer[0], 0, OutSizeInt, TmpArr, 0, OutSizeInt);
                OutSizeInt = FSSH1OutputCrypto3.EncryptUpdate(TmpArr, 0, Size, OutBuffer[0], 0, OutSizeInt);

            }

    }
    else
    {
        SBUtils.Move(InBuffer, 0, OutBuffer[0], 0, Size);
    }
}

// TElSSHClient.SSH1CompressPacket()
// Compresses InBuffer into OutBuffer at OutIndex and returns the compressed size in OutSize.
protected final void SSH1CompressPacket(byte[] InBuffer, byte[][] OutBuffer, int OutIndex, int[] OutSize)
{

    byte[] Buf = new byte[0];
    int InSize, Sz;
    InSize = ( (InBuffer != null) ? (InBuffer.length) : (0) );
    Sz = InSize + 255;

    Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);

    byte[][] bs1 = new byte[1][];
    system.fpc_initialize_array_dynarr(bs1, 0);
    bs1[0] = Buf;
    int[] sizes = new int[1];
    sizes[0] = Sz;
    SBZlib.Compress( FSSH1CompressionCtx, InBuffer, InSize, bs1,sizes);
    Buf = bs1[0];
    Sz = sizes[0];

    SBUtils.Move(Buf, 0, OutBuffer[0], OutIndex, Sz);
    OutSize[0] = Sz;
}

// TElSSHClient.SSH1DecompressPacket()
// Decompresses InBuffer; the output is passed to DecomprFunc.
protected final void SSH1DecompressPacket(byte[] InBuffer) throws ClassNotFoundException
{
    FDecompressionBuffer = new byte[0];
    int InSize;
    InSize = ( (InBuffer != null) ? (InBuffer.length) : (0) );
    Class[] ParamTypes = new Class[3];
    ParamTypes[0] = Class.forName("[B");
    ParamTypes[1] = int.class;
    ParamTypes[2] = TObject.class;
    SBZlib.DecompressEx(FSSH1DecompressionCtx, InBuffer, InSize, (TSBZLibOutputFunc)new TSBZLibOutputFunc(this, "DecomprFunc" , ParamTypes), null);
}


// TElSSHClient.SSH1EncodePtyModes()
// encodes pty modes only in SSH1
protected final byte[] SSH1EncodePtyModes( TElTerminalInfo TerminalInfo)
{
    byte[] result = new byte[0];
    int I, J;

    short C;
    if (TerminalInfo != null)
    {
        J = 0;
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[ (160 * 2) + 6 + 1], false, true);

        for (I = 1; I <= 159; I++)
        {

            try
            {
                C = TerminalInfo.GetOpcodes((byte)(I & 0xff));
                if (C != -32768)
                {
                    result[J] = (byte)(I & 0xff);
                    result[J + 1] = (byte)(C & 0xff);
                    J += 2;
                }
            }
            catch (java.lang.Throwable e)
            {
            }
        }

        result[J] = (byte) 0xC0; // input speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 1, 4);
        result[J + 5] = (byte) 0xC1; // output speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 6, 4);
        result[J + 10] = 0;
    }
    else
    {
        J = 0;
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[ (47 * 2) + 11], false, true);

        for (I = 0; I <= 46; I++)
        {
            result[J] = (byte)(SBSSHConstants.PtyCodesFirsts[I] & 0xff);
            result[J + 1] = (byte)(SBSSHConstants.PtyCodesSeconds[I] & 0xff);
            J += 2;
        }

        result[J] = (byte) 0xC0; // input speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 1, 4);
        result[J + 5] = (byte) 0xC1; // output speed
        SBUtils.Move(SBSSHUtils.WriteUINT32(38400), 0, result, J + 6, 4);
        result[J + 10] = 0;
    }

    return result;
}

// TElSSHClient.SSH1ChooseCipher()
// Selects the first cipher, in order of preference, that is supported both by the server and by our end.
protected final int SSH1ChooseCipher( int Ciphers)
{
    int result;
    boolean[] Bits = new boolean[8];
    int I;

    I = -1;
    do {
        I++;
        Bits[I] = ((Ciphers >>> I) & 1) == 1;
    }
    while (!(I >= 7));

    if (Bits[3] && FEncryptionAlgorithms[0])
    {
        result = 3;
    }
    else if (Bits[6] && FEncryptionAlgorithms[1])
    {
        result = 6;
    }
    else if (Bits[2] && FEncryptionAlgorithms[15])
    {
        result = 2;
    }
    else if (Bits[5] && FEncryptionAlgorithms[11])
    {
        result = 5;
    }
    else if (Bits[1] && FEncryptionAlgorithms[12])
    {
        result = 1;
    }
    else if (Bits[0] && FEncryptionAlgorithms[14])
    {
        result = 0;
    }
    else
    {
        result = 0;
        //error - no matching ciphers
        DoError(7);
        CloseByError("Unsupported cipher");
    }

    return result;
}

// TElSSHClient.SSH1ChooseAuth()
// Selects the auth types that are supported both by the server and by our end.
protected final int SSH1ChooseAuth( int Ciphers)
{
    int result;
    boolean[] Bits = new boolean[8];
    int I;

    I = -1;
    do
    {
        I++;
        Bits[I] = ((Ciphers >>> I) & 1) == 1;
    }
    while (!(I >= 7));

    result = 0;

    if ( (Bits[3] && (FAuthenticationTypes & 4) > 0 ) )
    {
        result |= 4;
    }

    if ( (Bits[2] && (FAuthenticationTypes & 2) > 0 ) )
    {
        result |= 2;
    }

    if ( (Bits[4] && (FAuthenticationTypes & 8) > 0 ) )
    {
        result |= 8;
    }

    if ( (Bits[1] && (FAuthenticationTypes & 1) > 0 ) )
    {
        result |= 1;
    }

    if (result == 0)
    {
        DoError(8);
        CloseByError("Unsupported AUTH type");
    }

    return result;
}

// TElSSHClient.SSH1CloseChannel()
// Closes the specified SSH channel and/or tunnel connection.
protected final void SSH1CloseChannel( int Channel, boolean Client)
{
    TElSSHClientTunnelConnection Conn;
    if (!Client)
    {
        Conn = SSH1GetTunnelConnectionByRemoteChannel(Channel);
    }
    else
    {
        Conn = SSH1GetTunnelConnectionByLocalChannel(Channel);
    }

    if (Conn != null)
    {
        if ( (Client && Conn.GetRemoteChannelClosed()) || (!Client && Conn.GetLocalChannelClosed()) )
        {
            FChannels.remove(Conn);
            Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()
                    .TElCustomSSHTunnel$ConnectionsList$public$getter$462().remove(Conn);

            if (Conn.FLockFlag)
            {
                Conn.FDirtyFlag = true;
            }
            else
            {
                Object[] os = new Object[1];
                os[0] = Conn;
                SBUtils.FreeAndNil(os);
                Conn = (TElSSHClientTunnelConnection)os[0];
            }
        }
        else
        {
            if (Client)
            {
                Conn.SetLocalChannelClosed(true);
            }
            else
            {
                Conn.SetRemoteChannelClosed(true);
            }

        }
    }

}


} // class TElSSHClient
