/*
 * Implements the receive side of an SSH client (protocol versions 1 and 2) and tunes its algorithm
 * set to the peer's software. AnalyseBuffer is a state machine over the shared input buffer. While
 * FClientState is at its first state, it waits for a complete server identification line. It then
 * answers with the client's own line and, if FForwardKexinit is set, sends key exchange
 * negotiation at once. After that it alternates between a header stage, which sets how many bytes
 * FInBufferNeeded asks for, and a record stage, which decrypts, checks the MAC and parses one
 * packet. AdjustCiphers narrows the enabled algorithms by matching the server software name.
 * ArrangeSymmetricCiphers rebuilds the cipher preference list from whatever remains enabled.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHConstants;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHClient extends ObnoRix.SSHCommon.TElSSHClass {
    /**
     * Ordinal 0 means the identification line has not been processed yet; AnalyseBuffer handles
     * only that line until it leaves this state.
     */
    protected ObnoRix.SSHClient.TSSHClientState FClientState;
    /**
     * Grows with each chunk DecomprFunc receives, so it holds the concatenation of all chunks in
     * arrival order.
     */
    protected byte[] FDecompressionBuffer;
    /**
     * Rebuilt from empty by ArrangeSymmetricCiphers, holding only enabled encryption algorithm
     * indices.
     */
    protected int[] FPreferredSymCiphers;
    /**
     * Set only after KEXINIT has been generated, negotiated and sent early from the identification
     * branch of AnalyseBuffer.
     */
    protected boolean FKexInitSent;
    /**
     * When true, the client sends its KEXINIT right after its identification string for version 2,
     * without waiting for the server's.
     */
    protected boolean FForwardKexinit;

    /**
     * Substrings searched for in FServerSoftwareName; AdjustCiphers reads indices 0 through 9, so
     * the array needs at least ten entries, or Java throws ArrayIndexOutOfBoundsException.
     */
    static String[] AdjustCiphers$$134$LEGACY_SERVERS;
    static String AdjustCiphers$$134$NOS_SERVER;
    static String AdjustCiphers$$134$TECTIA_LEGACY;
    static String AdjustCiphers$$134$OPENSSH_361P2;
    static String AdjustCiphers$$134$TRU64;
    static String AdjustCiphers$$134$MOD_SFTP_097;

    /**
     * Each call handles one step, depending on FClientState and FReceiveState. It works on the
     * FInBufferIndex bytes collected in FInBuffer, then sets FInBufferNeeded so the caller knows
     * how many bytes to gather before calling again.
     */
    protected final void AnalyseBuffer()
    {
        $SBSSHClient$$_fpc_nestedvars$131 nestedVars = new $SBSSHClient$$_fpc_nestedvars$131();
        byte[] ServerIdLine;
        byte[] LOrigDigest;
        byte[] DecryptedData;
        int Index;
        TElStringList KexLines;
        int SshIdIndex;
        ServerIdLine = new byte[0];
        LOrigDigest = new byte[0];
        DecryptedData = new byte[0];
        // waiting for the server identification line
        if( FClientState.fpcOrdinal() == 0 )
        {
            // The CRLF form is tried first; the line is accepted only if "SSH-" occurs before the
            // reported CRLF position, so banner lines ahead of the identifier are skipped along
            // with it.
            Index = SBSSHClient.LastMemPos(SBUtils.BytesOfString(SBConstants.CRLFByteArray), 2, FInBuffer, FInBufferIndex);
            if( Index > 0 )
            {
                FServerNewLine = SBUtils.BufferTypeOfString(system.fpc_ansistr_to_unicodestr(SBConstants.CRLFByteArray));
                SshIdIndex = SBSSHClient.MemPos(SBSSHConstants.SSH_IDENTIFIER, 4, FInBuffer, FInBufferIndex);
                if( SshIdIndex >= 0 )
                {
                    if( SshIdIndex < Index )
                    {
                        // The extracted line is passed with its own length, so the parser never
                        // sees the terminator.
                        ServerIdLine = $AnalyseBuffer$460$ExtractServerIdLine(nestedVars, FInBuffer, Index);
                        ParseServerIdentificationString(ServerIdLine, ServerIdLine != null ? ServerIdLine.length : 0);
                        if( FLastError == 0 )
                        {
                            // The reply identification goes out only when parsing left FLastError
                            // at 0; bytes after the line are still spooled either way.
                            SendIdentificationString();
                            if( FVersion == 2 )
                            {
                                if( FForwardKexinit )
                                {
                                    KexLines = new TElStringList();
                                    // The finally block frees the list even if generation,
                                    // negotiation or sending throws; FKexInitSent stays false in
                                    // that case.
                                    try
                                    {
                                        GenerateKexInit(KexLines);
                                        SSH2ChooseAlgorithms(KexLines);
                                        SSH2SendKexInit();
                                        FKexInitSent = true;
                                    }
                                    finally
                                    {
                                        // FreeAndNil takes a one-element array to emulate a
                                        // by-reference argument, and the nulled value is copied
                                        // back into KexLines.
                                        Object[] refKexLines = new Object[]{ KexLines };
                                        SBUtils.FreeAndNil(refKexLines);
                                        KexLines = (TElStringList)refKexLines[0];
                                    }
                                }
                            }

                        }

                        // Steps past the two CRLF bytes. Anything the server sent after the line
                        // is copied into FInSpool and replayed below as packet data.
                        Index += 2;
                        if( FInBufferIndex > Index )
                        {
                            FInSpool =(byte[])system.fpc_setlength_dynarr_generic(FInSpool, new byte[FInBufferIndex - Index], false, true);
                            SBUtils.Move(FInBuffer, Index, FInSpool, 0, FInBufferIndex - Index);
                        }

                        // Version 1 first needs the 4-byte length field; version 2 first needs an
                        // 8-byte block to read its header.
                        FInBufferIndex = 0;
                        if( FVersion != 2 )
                            FInBufferNeeded = 4;
                        else
                            FInBufferNeeded = 8;
                        FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordHeaderWanted;
                        // The loop ends only once DataAvailable has drained FInSpool, so packets
                        // that arrived with the identification line are processed before
                        // returning.
                        while( (FInSpool != null ? FInSpool.length : 0) > 0 )
                            DataAvailable();
                        return;
                    }

                }

            }

            // Fallback for servers that end the line with a bare LF. It is also reached when a
            // CRLF was found but no "SSH-" preceded it.
            Index = SBSSHClient.LastMemPos(SBUtils.BytesOfString(SBConstants.LFByteArray), 1, FInBuffer, FInBufferIndex);
            if( Index > 0 )
            {
                if( Index > 0 )
                {
                    FServerNewLine = SBUtils.BytesOfString(SBConstants.LFByteArray);
                    SshIdIndex = SBSSHClient.MemPos(SBSSHConstants.SSH_IDENTIFIER, 4, FInBuffer, FInBufferIndex);
                    if( SshIdIndex >= 0 )
                    {
                        if( SshIdIndex <= Index )
                        {
                            ServerIdLine = $AnalyseBuffer$460$ExtractServerIdLine(nestedVars, FInBuffer, Index);
                            ParseServerIdentificationString(ServerIdLine, ServerIdLine != null ? ServerIdLine.length : 0);
                            if( FLastError == 0 )
                            {
                                SendIdentificationString();
                                if( FVersion == 2 )
                                {
                                    if( FForwardKexinit )
                                    {
                                        KexLines = new TElStringList();
                                        try
                                        {
                                            GenerateKexInit(KexLines);
                                            SSH2ChooseAlgorithms(KexLines);
                                            SSH2SendKexInit();
                                            FKexInitSent = true;
                                        }
                                        finally
                                        {
                                            Object[] refKexLines = new Object[]{ KexLines };
                                            SBUtils.FreeAndNil(refKexLines);
                                            KexLines = (TElStringList)refKexLines[0];
                                        }
                                    }
                                }

                            }

                            // A bare LF is one byte, so only one position is skipped, unlike the
                            // two in the CRLF branch.
                            Index++;
                            if( FInBufferIndex > Index )
                            {
                                FInSpool =(byte[])system.fpc_setlength_dynarr_generic(FInSpool, new byte[FInBufferIndex - Index], false, true);
                                SBUtils.Move(FInBuffer, Index, FInSpool, 0, FInBufferIndex - Index);
                            }

                            FInBufferIndex = 0;
                            if( FVersion != 2 )
                                FInBufferNeeded = 4;
                            else
                                FInBufferNeeded = 8;
                            FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordHeaderWanted;
                            while( (FInSpool != null ? FInSpool.length : 0) > 0 )
                                DataAvailable();
                            return;
                        }

                    }

                }

            }

            // No complete identification line yet: the buffer is left untouched and more bytes are
            // awaited.
            return;
        }

        // Header stage. Moving to the record stage before parsing means the next call with enough
        // bytes will process the body.
        if( FReceiveState.fpcOrdinal() == 0 )
        {
            FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordWanted;
            if( FVersion != 2 )
            {
                // big-endian packet length followed by padding up to a multiple of 8
                FInBufferNeeded = ((FInBuffer[0] & 0xFF) << 24) | ((FInBuffer[1] & 0xFF) << 16) | ((FInBuffer[2] &  0xFF) << 8) | (FInBuffer[3] & 0xFF);
                // Padding is always 1 to 8 bytes, never 0. Length 20 gives padding 4 and 24 needed
                // bytes; length 16 gives padding 8 and also 24.
                FPaddingSize = 8 - FInBufferNeeded % 8;
                FInBufferNeeded = FInBufferNeeded + FPaddingSize;
                // Catches a length with the top bit set, or an addition that overflows. 2147483644
                // has remainder 4, padding 4, and the sum wraps to -2147483648, which is rejected.
                if( FInBufferNeeded >= 263168 || FInBufferNeeded < 0 )
                {
                    DoError(11);
                    CloseByError("Invalid packet size");
                    return;
                }

                // Header bytes are dropped, so the body is collected from offset 0.
                FInBufferIndex = 0;
            }
            else
            {
                // A one-element array lets SSH2ParseTransportLayerHeader replace FInBuffer; its
                // result is copied back into the field.
                byte[][] tmpArrayOfByte = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpArrayOfByte, 0);
                byte[][] refarg_1 = tmpArrayOfByte;
                refarg_1[0] = FInBuffer;
                SSH2ParseTransportLayerHeader(refarg_1, FInBufferIndex);
                FInBuffer = refarg_1[0];
            }

            return;
        }

        // Record stage: FInBufferIndex now holds the full packet body as requested by the header
        // stage.
        if( FReceiveState.fpcOrdinal() == 1 )
        {
            if( FVersion != 2 )
            {
                SSH1ParseOnTransportLayer(FInBuffer, FInBufferIndex);
                // The next version 1 packet again starts with its 4-byte length.
                FInBufferNeeded = 4;
            }
            else
            {
                // Ordinal 1 takes the keyed path. Bytes from FInBufferOffset up to the trailing
                // MAC are decrypted in place. With FInBufferIndex 68, offset 16 and a 20-byte MAC,
                // bytes 16..47 are decrypted and bytes 48..67 are the received MAC.
                if( FSSH2State.fpcOrdinal() == 1 )
                {
                    DecryptedData =(byte[])system.fpc_setlength_dynarr_generic(DecryptedData, new byte[FInBufferIndex - FInBufferOffset - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]], false, true);
                    SBUtils.Move(FInBuffer, FInBufferOffset, DecryptedData, 0, (DecryptedData != null ? DecryptedData.length : 0));
                    byte[][] tmpArrayOfByte1 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpArrayOfByte1, 0);
                    byte[][] refarg_1 = tmpArrayOfByte1;
                    refarg_1[0] = DecryptedData;
                    SSH2DecryptPacket(DecryptedData, 0, refarg_1, 0, (DecryptedData != null ? DecryptedData.length : 0));
                    DecryptedData = refarg_1[0];
                    SBUtils.Move(DecryptedData, 0, FInBuffer, FInBufferOffset, (DecryptedData != null ? DecryptedData.length : 0));
                    // MAC algorithm 4 skips the check entirely; every other value compares the
                    // trailing digest.
                    if( FSSH2Params.MacAlgorithmSC != 4 )
                    {
                        if( (FInBufferIndex - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]) < 0 )
                        {
                            DoError(105);
                            CloseByError("Invalid MAC");
                            return;
                        }

                        LOrigDigest =(byte[])system.fpc_setlength_dynarr_generic(LOrigDigest, new byte[ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]], false, true);
                        SBUtils.Move(FInBuffer, FInBufferIndex - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC], LOrigDigest, 0, ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
                        // The MAC is checked over FInBufferHeader plus the buffer up to the
                        // digest, after decryption, so a mismatch closes the connection before any
                        // parsing.
                        if( !SSH2ValidateMAC(FInBufferHeader, (FInBufferHeader != null ? FInBufferHeader.length : 0), FInBuffer, (FInBufferIndex - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]), LOrigDigest) )
                        {
                            DoError(105);
                            CloseByError("Invalid MAC");
                            return;
                        }

                    }

                    // Parsing excludes both padding and MAC bytes from the payload length.
                    SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize - ObnoRix.SSHCommon.SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
                }
                else
                {
                    SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize);
                }

                // The next header read needs at least one cipher block. A 16-byte block size asks
                // for 16 bytes; a block size of 8 or less asks for 8.
                FInBufferNeeded = SBSSHClient.Max(8, FSSH2Params.EncSCBlockSize);
            }

            // Resets for the next packet, whichever protocol version handled this one.
            FInBufferIndex = 0;
            FReceiveState = ObnoRix.SSHCommon.TSSHReceiveState.rsRecordHeaderWanted;
        }

    }

    /**
     * Returns a copy of the line starting at the first "SSH-" within the first Size bytes. It ends
     * at the first CR or LF after that point, or at Size if none is found there. Callers pass the
     * terminator position as Size, so for "SSH-2.0-X\r\n" with Size 9 the result is all 9 bytes.
     */
    public static final byte[] $AnalyseBuffer$460$ExtractServerIdLine($SBSSHClient$$_fpc_nestedvars$131 parentFrame, byte[] Buffer, int Size)
    {
        byte[] result = new byte[0];
        int IdxId,IdxEOL,Len;
        int I;

        result = SBUtils.EmptyBuffer();
        IdxId = SBSSHClient.MemPos(SBSSHConstants.SSH_IDENTIFIER, 4, Buffer, Size);
        IdxEOL = -1;
        // Scanning starts one past the identifier, so a CR or LF at IdxId itself is never taken as
        // the end.
        I = IdxId + 1;
        while ( Size > I )
        {
            if( (Buffer[I] & 0xFF) == 10 || (Buffer[I] & 0xFF) == 13 )
            {
                IdxEOL = I;
                break;
            }

            I++;
        }

        // IdxEOL stays -1 when no terminator lies inside Size, and the line then runs to Size.
        if( IdxEOL <= 0 )
            Len = Size - IdxId;
        else
            Len = IdxEOL - IdxId;
        result = SBUtils.CloneBuffer(Buffer, IdxId, Len);
        return result;
    }

    /**
     * Callback that appends each decompressed chunk; it always returns true and ignores Param.
     * With 100 bytes stored and Size 50, the buffer grows to 150 and the chunk lands at offsets
     * 100..149.
     */
    protected final boolean DecomprFunc(byte[] Buffer, int Size, TObject Param)
    {
        boolean result = false;
        int OldLen;
        OldLen = (FDecompressionBuffer != null ? FDecompressionBuffer.length : 0);
        FDecompressionBuffer = (byte[])system.fpc_setlength_dynarr_generic(FDecompressionBuffer, new byte[OldLen + Size], false, true);
        SBUtils.Move(Buffer, 0, FDecompressionBuffer, OldLen, Size);
        result = true;
        return result;
    }

    /**
     * Resets FPreferredSymCiphers and refills it in the fixed call order below. Indices that
     * GetEncryptionAlgorithms reports as disabled are skipped, so the list reflects settings made
     * earlier, such as those from AdjustCiphers.
     */
    protected final void ArrangeSymmetricCiphers()
    {
        $SBSSHClient$$_fpc_nestedvars$133 nestedVars = new $SBSSHClient$$_fpc_nestedvars$133();
        nestedVars.$self = this;
        nestedVars.$self.FPreferredSymCiphers =new int[0];
        // enabled ciphers are added in order of preference
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 7);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 6);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 5);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 11);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 13);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 1);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 4);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 3);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 2);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 10);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 9);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 8);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 12);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 0);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 15);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 29);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 30);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 16);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 17);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 18);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 28);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 20);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 21);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 22);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 23);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 24);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 25);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 26);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 27);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 19);
        $ArrangeSymmetricCiphers$467$AddSymmetricCipher(nestedVars, 14);
    }

    /**
     * Appends Alg only when it is enabled, growing the array by exactly one element per accepted
     * call; the shown call order passes each index once.
     */
    public static final void $ArrangeSymmetricCiphers$467$AddSymmetricCipher($SBSSHClient$$_fpc_nestedvars$133 parentFrame, int Alg)
    {
        int OldLen;
        if( parentFrame.$self.GetEncryptionAlgorithms((short)Alg) )
        {
            OldLen = (parentFrame.$self.FPreferredSymCiphers != null ? parentFrame.$self.FPreferredSymCiphers.length : 0);
            parentFrame.$self.FPreferredSymCiphers =(int[])system.fpc_setlength_dynarr_generic(parentFrame.$self.FPreferredSymCiphers, new int[OldLen + 1], false, true);
            parentFrame.$self.FPreferredSymCiphers[OldLen] = Alg;
        }

    }

    /**
     * Applies server-specific restrictions matched by substring on FServerSoftwareName; a
     * non-negative SBPos result counts as a match. The first LEGACY_SERVERS match wins and stops
     * the loop. The extra-cipher checks that follow run regardless and only enable more, adding on
     * top of any restricted set.
     */
    protected final void AdjustCiphers()
    {
        $SBSSHClient$$_fpc_nestedvars$134 nestedVars = new $SBSSHClient$$_fpc_nestedvars$134();
        int I;
        boolean Found;
        nestedVars.$self = this;
        Found = false;
        I = -1;
        do
        {
            I++;
            if( SBStrUtils.SBPos(AdjustCiphers$$134$LEGACY_SERVERS[I], nestedVars.$self.FServerSoftwareName, 0) >= 0 )
            {
                // Everything is disabled before the fixed set is enabled, so only the listed
                // algorithms remain for this peer.
                $AdjustCiphers$469$DisableAll(nestedVars);
                nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)15, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                nestedVars.$self.SetKexAlgorithms((short)2, true);
                nestedVars.$self.SetMACAlgorithms((short)0, true);
                nestedVars.$self.SetMACAlgorithms((short)2, true);
                Found = true;
                break;
            }
        }
        while( I < 9 );
        // These matches only enable algorithms 7 and 5 and never disable any, so they combine with
        // whatever set is already in place.
        if( SBStrUtils.SBPos(AdjustCiphers$$134$TECTIA_LEGACY, nestedVars.$self.FServerSoftwareName, 0) >= 0 || SBStrUtils.SBPos(AdjustCiphers$$134$OPENSSH_361P2, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
        {
            nestedVars.$self.SetEncryptionAlgorithms((short)7, true);
            nestedVars.$self.SetEncryptionAlgorithms((short)5, true);
        }

        if( SBStrUtils.SBPos(AdjustCiphers$$134$MOD_SFTP_097, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
        {
            nestedVars.$self.SetEncryptionAlgorithms((short)7, true);
            nestedVars.$self.SetEncryptionAlgorithms((short)5, true);
            nestedVars.$self.SetKexAlgorithms((short)3, true);
        }

        // Checks below run only when no legacy entry matched. NOS_SERVER and TRU64 are tested
        // independently; if both match, the later DisableAll leaves only the TRU64 set.
        if( !Found )
        {
            if( SBStrUtils.SBPos(AdjustCiphers$$134$NOS_SERVER, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
            {
                $AdjustCiphers$469$DisableAll(nestedVars);
                nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                nestedVars.$self.SetKexAlgorithms((short)2, true);
                nestedVars.$self.SetMACAlgorithms((short)0, true);
                Found = true;
            }

            if( SBStrUtils.SBPos(AdjustCiphers$$134$TRU64, nestedVars.$self.FServerSoftwareName, 0) >= 0 )
            {
                $AdjustCiphers$469$DisableAll(nestedVars);
                nestedVars.$self.SetEncryptionAlgorithms((short)15, true);
                nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                nestedVars.$self.SetKexAlgorithms((short)2, true);
                nestedVars.$self.SetKexAlgorithms((short)1, true);
                nestedVars.$self.SetMACAlgorithms((short)2, true);
                nestedVars.$self.SetMACAlgorithms((short)0, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                Found = true;
            }

            // FIsFreSSH applies only if no name matched above. The FIsMikrotik29 check is
            // separate, so it can still remove MACs 6, 5 and 7 after the FreSSH set is applied.
            if( !Found )
            {
                if( nestedVars.$self.FIsFreSSH )
                {
                    $AdjustCiphers$469$DisableAll(nestedVars);
                    nestedVars.$self.SetPublicKeyAlgorithms((short)1, true);
                    nestedVars.$self.SetPublicKeyAlgorithms((short)0, true);
                    nestedVars.$self.SetEncryptionAlgorithms((short)0, true);
                    nestedVars.$self.SetEncryptionAlgorithms((short)15, true);
                    nestedVars.$self.SetKexAlgorithms((short)2, true);
                    nestedVars.$self.SetKexAlgorithms((short)1, true);
                    nestedVars.$self.SetMACAlgorithms((short)0, true);
                    nestedVars.$self.SetMACAlgorithms((short)2, true);
                    Found = true;
                }

                if( nestedVars.$self.FIsMikrotik29 )
                {
                    nestedVars.$self.SetMACAlgorithms((short)6, false);
                    nestedVars.$self.SetMACAlgorithms((short)5, false);
                    nestedVars.$self.SetMACAlgorithms((short)7, false);
                }

            }

        }

    }

    /**
     * Disables encryption indices 0 through 30 inclusive, 31 calls in all, which covers the
     * highest index used in ArrangeSymmetricCiphers.
     */
    public static final void $AdjustCiphers$469$DisableAllSym($SBSSHClient$$_fpc_nestedvars$134 parentFrame)
    {
        int I;
        I = -1;
        do
        {
            I++;
            parentFrame.$self.SetEncryptionAlgorithms((short)I, false);
        }
        while( I < 30 );
    }

    /**
     * Disables public key indices 0 through 7 inclusive; the do-while runs the body before
     * testing, so index 7 is included.
     */
    public static final void $AdjustCiphers$469$DisableAllPK($SBSSHClient$$_fpc_nestedvars$134 parentFrame)
    {
        int I;
        I = -1;
        do
        {
            I++;
            parentFrame.$self.SetPublicKeyAlgorithms((short)I, false);
        }
        while( I < 7 );
    }

}
