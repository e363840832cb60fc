/*
 * Provides the base for the built-in public key engines: one-shot buffer and stream front ends
 * (Encrypt, Decrypt, Sign, SignDetached, Verify, VerifyDetached) check support and the needed key
 * part, clear output state through PrepareForOperation, then drive Init, Update and Final hooks
 * that subclasses override. In this class every hook, EstimateOutputSize and both GetSupports
 * methods throw "Unsupported operation". Hooks emit through WriteToOutput, either into FOutput,
 * which buffer front ends copy to the caller after checking it against OutSize, or into a stream.
 * Signature engines share helpers that hash or spool input between StartSigning or StartVerifying
 * and InputHash. Class-level queries and Create are reached by method name on a given class object
 * through proc-var wrappers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

//*******************************************************************************************
//Base class for the built-in asymmetric crypto engines
//The crypto algorithm is passed to the constructor as an OID or as an algorithm id
//*******************************************************************************************

public class TElBuiltInPublicKeyCrypto extends TObject
{
    /**
     * Base answer for the integer-id query, reached by name from IsAlgorithmSupported(Object,
     * int), so this class reports every algorithm id as unsupported.
     */
    private static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c, int Alg)
    {
        return false;
    }

    /**
     * OID form of the base query, reached by name from IsAlgorithmSupported(Object, byte[]); it
     * also answers false for any input.
     */
    private static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c, byte[] OID)
    {
        return false;
    }

    /**
     * Reached only through the literal method name in GetName, so renaming this method breaks that
     * lookup.
     */
    private static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return "Empty";
    }

    /**
     * Reached only through the literal method name in GetDescription, so its name and that string
     * must stay in step.
     */
    private static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return "Base class for public key encryption. Do not instantiate.";
    }

    /**
     * Key for every operation, set through SetKeyMaterial; Encrypt and Verify require its public
     * part, while Decrypt and Sign require its secret part.
     */
    protected TElCustomCryptoKey FKeyMaterial;
    /**
     * Output gathered by WriteToOutput while FOutputIsStream is false; PrepareForOperation empties
     * it before each run, and the buffer front ends read it after the Final hook.
     */
    protected byte[] FOutput;
    /**
     * Target of WriteToOutput when FOutputIsStream is true; the stream front ends set it only
     * after PrepareForOperation, which resets it to null.
     */
    protected TElStream FOutputStream;
    protected boolean FOutputIsStream;
    /**
     * Only cleared here, by Reset and PrepareForOperation; no code in this class reads it.
     */
    protected boolean FFinished;
    /**
     * When true, StartInput keeps input bytes as they come instead of hashing them; read and
     * written through the InputIsHash getter and setter.
     */
    protected boolean FInputIsHash;
    protected TElCustomCryptoProvider FCryptoProvider;

    /**
     * Runs the typed-constant helper once at class load; the helper body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The base throws rather than returning false, so every front end that asks fails at its first
     * check with "Unsupported operation"; subclasses override this to answer. The catch hands the
     * same exception on unchanged.
     */
    protected boolean GetSupportsEncryption()
    {
        try
        {
            boolean result = false;
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Asked by Sign, SignDetached, Verify and VerifyDetached in both their buffer and stream
     * forms; the base throws for all of them.
     */
    protected boolean GetSupportsSigning()
    {
        try
        {
            boolean result = false;
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Plain assignment with no check of key type or parts; the front ends check the needed part at
     * each operation.
     */
    protected void SetKeyMaterial(TElCustomCryptoKey Material)
    {
        FKeyMaterial = Material;
    }

    /**
     * Appends Size bytes of Buffer from Index. In buffer mode FOutput grows by Size and the bytes
     * land behind the old end, so 5 bytes plus Size 3 gives 8 bytes, with the new ones at 5..7. In
     * stream mode the bytes go straight to FOutputStream and FOutput stays as it was.
     */
    protected void WriteToOutput(byte[] Buffer, int Index, int Size)
    {
        if (!FOutputIsStream)
        {
            // A null FOutput counts as length zero, so the first write just allocates Size bytes.
            int OldLen = (FOutput != null) ? FOutput.length : 0;
            FOutput = (byte[]) system.fpc_setlength_dynarr_generic(FOutput, new byte[OldLen + Size],false,true);
            SBUtils.Move(Buffer, Index, FOutput, OldLen, Size);
        }
        else
            FOutputStream.Write(Buffer, Index, Size);
    }

    /**
     * Does the same as PrepareForOperation; neither one touches the key material or FInputIsHash.
     */
    protected void Reset()
    {
        FOutput = new byte[0];
        FOutputStream = null;
        FOutputIsStream = false;
        FFinished = false;
    }

    /**
     * Called by the front ends before the estimate, so output left from an earlier run is not
     * added to this one. Because it nulls FOutputStream, the stream front ends must set the stream
     * after calling it.
     */
    protected void PrepareForOperation()
    {
        FOutput = new byte[0];
        FOutputStream = null;
        FOutputIsStream = false;
        FFinished = false;
    }

    /**
     * Body is empty: the OID is not stored by this class.
     */
    public TElBuiltInPublicKeyCrypto(byte[] OID)
    {

    }

    /**
     * Body is empty: the algorithm id is not stored by this class.
     */
    public TElBuiltInPublicKeyCrypto(int Alg)
    {

    }

    public TElBuiltInPublicKeyCrypto()
    {

    }

    /**
     * Front ends call an Init hook once, its Update hook for each chunk, then its Final hook in a
     * finally block, so an override's Final runs even when Update throws. Detached is false from
     * Sign and true from SignDetached.
     */
    public void SignInit(boolean Detached)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Receives each input chunk; the stream front ends pass at most 4096 bytes per call.
     */
    public void SignUpdate(byte[] Buffer, int Index, int Size)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Buffer and Size come as one-element arrays so an override can replace the array and report
     * how many bytes it produced; Sign passes the caller's values, while the stream forms pass an
     * empty buffer with size 0.
     */
    public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Called once per Encrypt run, after PrepareForOperation and, in stream mode, after the stream
     * is set.
     */
    public void EncryptInit()
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    public void EncryptUpdate(byte[] Buffer, int Index, int Size)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Runs in a finally block; if it throws, its exception replaces any thrown by EncryptUpdate.
     */
    public void EncryptFinal()
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Decrypt hooks follow the same Init, Update, Final order as the encrypt ones.
     */
    public void DecryptInit()
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    public void DecryptUpdate(byte[] Buffer, int Index, int Size)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    public void DecryptFinal()
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Detached verification passes the signature bytes Index..Index+SigSize; Verify passes false,
     * null, 0 and 0.
     */
    public void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    public void VerifyUpdate(byte[] Buffer, int Index, int Size)
    {
        try
        {
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Its int result is what Verify and VerifyDetached return to their callers.
     */
    public int VerifyFinal()
    {
        try
        {
            int result = 0;
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Order: support check, public key check, reset, estimate, then run, report size or fail. With
     * Needed 256: OutSize 300 runs and sets OutSize to the real length; OutSize 0 becomes 256 and
     * nothing is encrypted; OutSize 100 throws "Buffer too small". Data goes into OutBuffer[0]
     * from OutIndex.
     */
    public final void Encrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
    {
        try
        {
            if (!SBCryptoProvBuiltInPKI$$355GetSupportsEncryption$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$47GetIsPublic$public()))
                throw new EElBuiltInCryptoProviderError("Public key not found");

            PrepareForOperation();

            // The long estimate is narrowed to int before it is compared with OutSize.
            int Needed = (int) EstimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoEncrypt);
            if (OutSize[0] >= Needed)
            {
                EncryptInit();
                try
                {
                    EncryptUpdate(InBuffer, InIndex, InSize);
                }
                finally
                {
                    // In a finally block, so EncryptFinal runs even when EncryptUpdate throws; the
                    // Update exception then still propagates unless Final throws its own.
                    EncryptFinal();
                }

                // Checked before the copy, so bytes beyond the caller's stated size are never
                // moved into OutBuffer[0].
                if (((FOutput != null) ? FOutput.length : 0) > OutSize[0])
                    throw new EElBuiltInCryptoProviderError("Internal error");

                // OutSize is overwritten with the real length, which can be below Needed; callers
                // must read it back.
                OutSize[0] = (FOutput != null) ? FOutput.length : 0;
                SBUtils.Move(FOutput, 0, OutBuffer[0], OutIndex, OutSize[0]);
            }
            // A zero OutSize only asks for the needed size
            else if (OutSize[0] == 0)
                OutSize[0] = Needed;
            else
                throw new EElBuiltInCryptoProviderError("Buffer too small");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Mirrors the buffer Encrypt, but requires the secret key part and estimates with pkoDecrypt;
     * the zero-size query and the size checks work the same way.
     */
    public final void Decrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
    {
        try
        {
            if (!SBCryptoProvBuiltInPKI$$355GetSupportsEncryption$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");

            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$50GetIsSecret$public()))
                throw new EElBuiltInCryptoProviderError("Secret key not found");

            PrepareForOperation();
            int Needed = (int) EstimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoDecrypt);
            if (OutSize[0] >= Needed)
            {
                DecryptInit();
                try
                {
                    DecryptUpdate(InBuffer, InIndex, InSize);
                }
                finally
                {
                    DecryptFinal();
                }

                if (((FOutput != null) ? FOutput.length : 0) > OutSize[0])
                    throw new EElBuiltInCryptoProviderError("Internal error");

                OutSize[0] = (FOutput != null) ? FOutput.length : 0;
                SBUtils.Move(FOutput, 0, OutBuffer[0], OutIndex, OutSize[0]);
            }
            else if (OutSize[0] == 0)
                OutSize[0] = Needed;
            else
                throw new EElBuiltInCryptoProviderError("Buffer too small");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Unlike Encrypt, the front end copies nothing itself: SignFinal receives the caller's buffer
     * and size and is expected to fill them. SignInit(false) is used, so engines built on
     * StartSigning reject this call with "Only detached signing supported".
     */
    public final void Sign(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
    {
        try
        {
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");

            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$50GetIsSecret$public()))
                throw new EElBuiltInCryptoProviderError("Secret key not found");

            PrepareForOperation();
            int Needed = (int) EstimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoSign);
            if (OutSize[0] >= Needed)
            {
                SignInit(false);
                try
                {
                    SignUpdate(InBuffer, InIndex, InSize);
                }
                finally
                {
                    // The caller's array and size travel through fresh one-element arrays and are
                    // written back, so a replaced array or a new size from SignFinal reaches the
                    // caller even when SignUpdate threw.
                    byte[][] BufferRef = new byte[1][];
                    int[] SizeRef = new int[1];
                    BufferRef[0] = OutBuffer[0];
                    SizeRef[0] = OutSize[0];
                    SignFinal(BufferRef, OutIndex, SizeRef);
                    OutBuffer[0] = BufferRef[0];
                    OutSize[0] = SizeRef[0];
                }

                // Compares the collected output with the size SignFinal reported, not with the
                // caller's original OutSize.
                if (((FOutput != null) ? FOutput.length : 0) > OutSize[0])
                    throw new EElBuiltInCryptoProviderError("Internal error");
            }
            else if (OutSize[0] == 0)
                OutSize[0] = Needed;
            else
                throw new EElBuiltInCryptoProviderError("Buffer too small");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Same flow as the buffer Sign but with SignInit(true) and pkoSignDetached, which is the form
     * StartSigning accepts.
     */
    public final void SignDetached(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
    {
        try
        {
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");

            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$50GetIsSecret$public()))
                throw new EElBuiltInCryptoProviderError("Secret key not found");

            PrepareForOperation();
            int Needed = (int) EstimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoSignDetached);
            if (OutSize[0] >= Needed)
            {
                SignInit(true);
                try
                {
                    SignUpdate(InBuffer, InIndex, InSize);
                }
                finally
                {
                    byte[][] BufferRef = new byte[1][];
                    int[] SizeRef = new int[1];
                    BufferRef[0] = OutBuffer[0];
                    SizeRef[0] = OutSize[0];
                    SignFinal(BufferRef, OutIndex, SizeRef);
                    OutBuffer[0] = BufferRef[0];
                    OutSize[0] = SizeRef[0];
                }

                if (((FOutput != null) ? FOutput.length : 0) > OutSize[0])
                    throw new EElBuiltInCryptoProviderError("Internal error");
            }
            else if (OutSize[0] == 0)
                OutSize[0] = Needed;
            else
                throw new EElBuiltInCryptoProviderError("Buffer too small");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Returns VerifyFinal's value and copies any collected output into OutBuffer[0] as Encrypt
     * does. With OutSize 0 it only reports Needed and returns 3 without verifying; a nonzero
     * OutSize below Needed throws.
     */
    public final int Verify(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
    {
        try
        {
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");

            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$47GetIsPublic$public()))
                throw new EElBuiltInCryptoProviderError("Public key not found");

            PrepareForOperation();
            int result;
            int Needed = (int) EstimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoVerify);
            if (OutSize[0] >= Needed)
            {
                VerifyInit(false, null, 0, 0);
                try
                {
                    VerifyUpdate(InBuffer, InIndex, InSize);
                }
                finally
                {
                    // If VerifyUpdate throws, VerifyFinal still runs, but its value is dropped as
                    // the exception propagates.
                    result = VerifyFinal();
                }

                if (((FOutput != null) ? FOutput.length : 0) > OutSize[0])
                    throw new EElBuiltInCryptoProviderError("Internal error");

                OutSize[0] = (FOutput != null) ? FOutput.length : 0;
                SBUtils.Move(FOutput, 0, OutBuffer[0], OutIndex, OutSize[0]);
            }
            else if (OutSize[0] == 0)
            {
                OutSize[0] = Needed;
                result = 3;
            }
            else
            {
                throw new EElBuiltInCryptoProviderError("Buffer too small");
            }
            return result;
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * The signature is handed to VerifyInit and the data goes through a single VerifyUpdate. There
     * is no PrepareForOperation and no estimate here, so FOutput and the stream settings stay as
     * the previous operation left them.
     */
    public final int VerifyDetached(byte[] InBuffer, int InIndex, int InSize, byte[] SigBuffer, int SigIndex, int SigSize)
    {
        try
        {
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");

            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$47GetIsPublic$public()))
                throw new EElBuiltInCryptoProviderError("Public key not found");

            VerifyInit(true, SigBuffer, SigIndex, SigSize);
            int result;
            try
            {
                VerifyUpdate(InBuffer, InIndex, InSize);
            }
            finally
            {
                result = VerifyFinal();
            }
            return result;
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Streams InStream through EncryptUpdate in chunks of at most 4096 bytes, with output going to
     * OutStream through WriteToOutput. A Count of 10000 reads 4096, 4096, then 1808 bytes. The
     * loop stops early when a read returns zero or less, and EncryptFinal still runs.
     */
    public final void Encrypt(TElStream InStream, TElStream OutStream, int Count)
    {
        try
        {
            int Read;

            byte[] Buf = new byte[0];

            if (!SBCryptoProvBuiltInPKI$$355GetSupportsEncryption$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$47GetIsPublic$public()))
                throw new EElBuiltInCryptoProviderError("Public key not found");

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4096],false,true);

            PrepareForOperation();
            // Count 0 means the rest of InStream: a length of 1000 at position 200 gives 800. An
            // already exhausted stream gives 0, so only Init and Final run.
            if (Count == 0)
                Count = (int)(InStream.GetLength() - InStream.GetPosition());
            // The estimate runs for its checks in the overriding engine; its value is not kept,
            // since output size does not limit a stream.
            EstimateOutputSize(null, (long) 0, Count, TSBBuiltInPublicKeyOperation.pkoEncrypt);

            // Must follow PrepareForOperation, which would otherwise reset both fields to buffer
            // mode.
            FOutputStream = OutStream;
            FOutputIsStream = true;

            EncryptInit();
            try
            {
                while (Count > 0)
                {
                    // Asks for min(4096, remaining), so no byte past Count is taken from InStream.
                    Read = InStream.Read(Buf, 0, (int) SBUtils.Min(((Buf != null) ? Buf.length : 0), Count));
                    if (Read <= 0)
                        break;
                    EncryptUpdate(Buf, 0, Read);
                    Count = Count - Read;
                }
            }
            finally
            {
                EncryptFinal();
            }
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Mirrors the stream Encrypt but requires the secret key part and runs the decrypt hooks.
     */
    public final void Decrypt(TElStream InStream, TElStream OutStream, int Count)
    {
        try
        {
            int Read;

            byte[] Buf = new byte[0];

            if (!SBCryptoProvBuiltInPKI$$355GetSupportsEncryption$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$50GetIsSecret$public()))
                throw new EElBuiltInCryptoProviderError("Secret key not found");

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4096],false,true);

            PrepareForOperation();
            if (Count == 0)
                Count = (int)(InStream.GetLength() - InStream.GetPosition());
            EstimateOutputSize(null, (long) 0, Count, TSBBuiltInPublicKeyOperation.pkoDecrypt);

            FOutputStream = OutStream;
            FOutputIsStream = true;

            DecryptInit();

            try
            {
                while (Count > 0)
                {
                    Read = InStream.Read(Buf, 0, (int) SBUtils.Min(((Buf != null) ? Buf.length : 0), Count));
                    if (Read <= 0)
                        break;
                    DecryptUpdate(Buf, 0, Read);
                    Count = Count - Read;
                }
            }
            finally
            {
                DecryptFinal();
            }
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Streams the data through SignUpdate after SignInit(false); the hooks write the signature to
     * OutStream through WriteToOutput, since stream mode is set before SignInit.
     */
    public final void Sign(TElStream InStream, TElStream OutStream, int Count)
    {
        try
        {
            byte[] Buf = new byte[0];
            byte[] EmptyBuf = new byte[0];
            byte[][] BufferRef;
            int[] SizeRef;
            int Read;
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$50GetIsSecret$public()))
                throw new EElBuiltInCryptoProviderError("Secret key not found");

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4096],false,true);

            PrepareForOperation();
            if (Count == 0)
                Count = (int)(InStream.GetLength() - InStream.GetPosition());
            EstimateOutputSize(null, (long) 0, Count, TSBBuiltInPublicKeyOperation.pkoSign);

            FOutputStream = OutStream;
            FOutputIsStream = true;

            SignInit(false);
            try
            {
                while (Count > 0)
                {
                    Read = InStream.Read(Buf, 0, (int) SBUtils.Min(((Buf != null) ? Buf.length : 0), Count));
                    if (Read <= 0)
                        break;
                    SignUpdate(Buf, 0, Read);
                    Count = Count - Read;
                }
            }
            finally
            {
                // The signature goes to the output stream, so SignFinal gets an empty buffer
                Read = 0;
                EmptyBuf = SBUtils.EmptyBuffer();
                BufferRef = new byte[1][];
                SizeRef = new int[1];
                BufferRef[0] = EmptyBuf;
                SizeRef[0] = Read;
                // In stream mode CopyOutput leaves Buffer and Size alone, so engines that use it
                // hand nothing back here; only what reached WriteToOutput lands in OutStream.
                SignFinal(BufferRef, 0, SizeRef);
                EmptyBuf = BufferRef[0];
                Read = SizeRef[0];
            }
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Same flow as the stream Sign but starts with SignInit(true) and estimates with
     * pkoSignDetached.
     */
    public final void SignDetached(TElStream InStream, TElStream OutStream, int Count)
    {
        try
        {
            byte[] Buf = new byte[0];
            byte[] EmptyBuf = new byte[0];
            byte[][] BufferRef;
            int[] SizeRef;
            int Read;
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$50GetIsSecret$public()))
                throw new EElBuiltInCryptoProviderError("Secret key not found");

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4096],false,true);

            PrepareForOperation();
            if (Count == 0)
                Count = (int)(InStream.GetLength() - InStream.GetPosition());
            EstimateOutputSize(null, (long) 0, Count, TSBBuiltInPublicKeyOperation.pkoSignDetached);

            FOutputStream = OutStream;
            FOutputIsStream = true;

            SignInit(true);
            try
            {
                while (Count > 0)
                {
                    Read = InStream.Read(Buf, 0, (int) SBUtils.Min(((Buf != null) ? Buf.length : 0), Count));
                    if (Read <= 0)
                        break;
                    SignUpdate(Buf, 0, Read);
                    Count = Count - Read;
                }
            }
            finally
            {
                // The same empty-buffer handoff to SignFinal as in the stream Sign.
                Read = 0;
                EmptyBuf = SBUtils.EmptyBuffer();
                BufferRef = new byte[1][];
                SizeRef = new int[1];
                BufferRef[0] = EmptyBuf;
                SizeRef[0] = Read;
                SignFinal(BufferRef, 0, SizeRef);
                EmptyBuf = BufferRef[0];
                Read = SizeRef[0];
            }
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Streams data through VerifyUpdate and returns VerifyFinal's value; unlike the buffer Verify
     * there is no zero-size shortcut, and a Count of 0 means the rest of InStream.
     */
    public final int Verify(TElStream InStream, TElStream OutStream, int Count)
    {
        try
        {
            byte[] Buf = new byte[0];
            int Read;
            int result;
            if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$47GetIsPublic$public()))
                throw new EElBuiltInCryptoProviderError("Public key not found");

            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4096],false,true);

            PrepareForOperation();
            if (Count == 0)
                Count = (int)(InStream.GetLength() - InStream.GetPosition());
            EstimateOutputSize(null, (long) 0, Count, TSBBuiltInPublicKeyOperation.pkoVerify);

            FOutputStream = OutStream;
            FOutputIsStream = true;

            VerifyInit(false, null, 0, 0);
            try
            {
                while (Count > 0)
                {
                    Read = InStream.Read(Buf, 0, (int) SBUtils.Min(((Buf != null) ? Buf.length : 0), Count));
                    if (Read <= 0)
                        break;
                    VerifyUpdate(Buf, 0, Read);
                    Count = Count - Read;
                }
            }
            finally
            {
                result = VerifyFinal();
            }
            return result;
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Both counts default to the rest of their streams when 0. The signature is read whole into
     * SigBuf before VerifyInit, and the data is then streamed in 4096-byte chunks.
     */
    public final int VerifyDetached(TElStream InStream, TElStream SigStream, int InCount, int SigCount)
    {
        try
        {
            byte[] Buf = new byte[0];
            byte[] SigBuf = new byte[0];
            int Read;
            int result;

            try
            {
                if (!SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public())
                    throw new EElBuiltInCryptoProviderError("Unsupported operation");
                if ((FKeyMaterial == null) || (!FKeyMaterial.SBCryptoProv$$47GetIsPublic$public()))
                    throw new EElBuiltInCryptoProviderError("Public key not found");

                Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4096],false,true);

                PrepareForOperation();
                if (InCount == 0)
                    InCount = (int)(InStream.GetLength() - InStream.GetPosition());
                if (SigCount == 0)
                    SigCount = (int)(SigStream.GetLength() - SigStream.GetPosition());
                // The whole signature is held in memory and read in full before VerifyInit,
                // which receives it whole; only the data is streamed.
                SigBuf = (byte[]) system.fpc_setlength_dynarr_generic(SigBuf, new byte[SigCount],false,true);

                int SigRead = 0;
                // Loops because a read may return fewer bytes than asked for. If SigCount is 64
                // and the stream yields 40 then 0, the last 24 bytes of SigBuf stay zero and all
                // 64 still go to VerifyInit.
                while (SigRead < SigCount)
                {
                    Read = SigStream.Read(SigBuf, SigRead, SigCount - SigRead);
                    if (Read <= 0)
                        break;
                    SigRead = SigRead + Read;
                }

                VerifyInit(true, SigBuf, 0, SigCount);
                try
                {
                    while (InCount > 0)
                    {
                        Read = InStream.Read(Buf, 0, (int) SBUtils.Min(((Buf != null) ? Buf.length : 0), InCount));
                        if (Read <= 0)
                            break;
                        VerifyUpdate(Buf, 0, Read);
                        InCount = InCount - Read;
                    }
                }
                finally
                {
                    // VerifyFinal runs even if VerifyUpdate throws; its value is returned only
                    // when no exception is in flight.
                    result = VerifyFinal();
                }
            }
            finally
            {
                // The outer finally replaces SigBuf with an empty array whether verification
                // returned or threw.
                SigBuf = new byte[0];
            }
            return result;
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Throws in the base; engines override it. The buffer front ends narrow its value to int and
     * compare it with OutSize, while the stream front ends call it with a null buffer.
     */
    public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
    {
        try
        {
            long result = 0;
            throw new EElBuiltInCryptoProviderError("Unsupported operation");
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Delegates with an empty buffer at index 0, so an override can only go by InSize and
     * Operation when answering.
     */
    public long EstimateOutputSize(long InSize, TSBBuiltInPublicKeyOperation Operation)
    {
        byte[] TmpBuf = new byte[0];


        TmpBuf = new byte[0];
        long result = EstimateOutputSize(TmpBuf, (long) 0, InSize, Operation);
        return result;
    }

    public final TElCustomCryptoKey getKeyMaterial()
    {
        return FKeyMaterial;
    }

    // ---- shared by the signature engines (DSA, ECDSA, GOST R 34.10): their input is hashed on
    // the way in, or collected as it is when it already is the hash ----

    protected byte[] FInputSpool = new byte[0];
    /**
     * Set by StartInput unless FInputIsHash is true, in which case input is collected in
     * FInputSpool instead; InputHash nulls it after Finish.
     */
    protected TElBuiltInHashFunction FInputHashFunction;
    /**
     * The detached signature that a verification checks.
     */
    protected byte[] FDetachedSignature = new byte[0];

    /**
     * Reads a key property, passing EmptyBuffer as the default; FKeyMaterial must be non-null,
     * since there is no check here.
     */
    protected final byte[] KeyProp(TBufferTypeConst PropID)
    {
        return FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(PropID), SBUtils.EmptyBuffer());
    }

    /**
     * The hash algorithm that the input is hashed with: the key's, unless the engine says
     * otherwise.
     */
    protected int GetInputHashAlgorithm()
    {
        // Maps the key's hash-algorithm OID to an algorithm id; overriding this changes what
        // StartInput hashes with.
        return SBConstants.GetHashAlgorithmByOID(KeyProp(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM));
    }

    /**
     * The choice between hashing and spooling is fixed here, so changing FInputIsHash later has no
     * effect on a run already started.
     */
    protected final void StartInput()
    {
        FInputSpool = new byte[0];
        FInputHashFunction = FInputIsHash ? null : new TElBuiltInHashFunction(GetInputHashAlgorithm(), null, null);
    }

    /**
     * Either hashes the chunk or appends it to the spool. Each append copies the whole spool into
     * a new array, so 3 spooled bytes plus 5 new ones give a fresh 8-byte array.
     */
    protected final void AddInput(byte[] Buffer, int Index, int Size)
    {
        if (FInputHashFunction != null)
            FInputHashFunction.Update(Buffer, Index, Size);
        else
        {
            byte[] Spool = new byte[FInputSpool.length + Size];
            SBUtils.Move(FInputSpool, 0, Spool, 0, FInputSpool.length);
            SBUtils.Move(Buffer, Index, Spool, FInputSpool.length, Size);
            FInputSpool = Spool;
        }
    }

    /**
     * Returns the spool array itself in FInputIsHash mode, otherwise the finished hash. Since the
     * hash function is then nulled, a second call returns FInputSpool, which StartInput left empty
     * on the hashing path.
     */
    protected final byte[] InputHash()
    {
        if (FInputHashFunction == null)
            return FInputSpool;
        byte[] Hash = FInputHashFunction.Finish();
        FInputHashFunction = null;
        return Hash;
    }

    /**
     * SignInit of a signature engine: the key must hold its secret part, and only detached
     * signing is supported.
     */
    protected final void StartSigning(boolean Detached)
    {
        // Both checks run before StartInput, so a rejected call leaves the previous input state in
        // place.
        if ((FKeyMaterial == null) || !FKeyMaterial.SBCryptoProv$$50GetIsSecret$public())
            throw new EElBuiltInCryptoProviderError("Bad key material");
        if (!Detached)
            throw new EElBuiltInCryptoProviderError("Only detached signing supported");
        StartInput();
    }

    /**
     * VerifyInit of a signature engine: the key must hold its public part, and only detached
     * signatures are verified.
     */
    protected final void StartVerifying(boolean Detached, byte[] Signature, int Index, int SigSize)
    {
        if ((FKeyMaterial == null) || !FKeyMaterial.SBCryptoProv$$47GetIsPublic$public())
            throw new EElBuiltInCryptoProviderError("Bad key material");
        if (!Detached)
            throw new EElBuiltInCryptoProviderError("Only detached signing supported");
        // The signature slice is stored in FDetachedSignature only after the key and detached
        // checks pass; input state is reset after it.
        FDetachedSignature = SBUtils.CloneBuffer(Signature, Index, SigSize);
        StartInput();
    }

    /**
     * Hands the output collected in the buffer to SignFinal's caller: copied into Buffer when it
     * is not empty, with its length in Size.
     */
    protected final void CopyOutput(byte[][] Buffer, int StartIndex, int[] Size)
    {
        // In stream mode this does nothing and Size stays as passed. In buffer mode an empty
        // Buffer only gets Size set to the output length, which serves as a size query. With 64
        // bytes of output, a Size of 40 throws and a Size of 64 copies them from StartIndex.
        if (!FOutputIsStream)
        {
            int Len = (FOutput != null) ? FOutput.length : 0;
            if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
            {
                if (Len > Size[0])
                    throw new EElBuiltInCryptoProviderError("Buffer too small");
                SBUtils.Move(FOutput, 0, Buffer[0], StartIndex, Len);
            }
            Size[0] = Len;
        }
    }

    /**
     * Public getter returning the same field as getKeyMaterial.
     */
    public final TElCustomCryptoKey TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351()
    {
        TElCustomCryptoKey result = FKeyMaterial;
        return result;
    }

    /**
     * Public entry to the protected SetKeyMaterial, so overrides of the latter apply here too.
     */
    public final void SBCryptoProvBuiltInPKI$$352SetKeyMaterial$public(TElCustomCryptoKey Material)
    {
        SetKeyMaterial(Material);
    }

    /**
     * The front ends call this public wrapper, which dispatches to the overridable
     * GetSupportsEncryption.
     */
    public final boolean SBCryptoProvBuiltInPKI$$355GetSupportsEncryption$public()
    {
        boolean result = GetSupportsEncryption();
        return result;
    }

    /**
     * Public wrapper over the overridable GetSupportsSigning, used by every signing and verifying
     * front end.
     */
    public final boolean SBCryptoProvBuiltInPKI$$358GetSupportsSigning$public()
    {
        boolean result = GetSupportsSigning();
        return result;
    }

    /**
     * Read side of InputIsHash; its value takes effect at the next StartInput.
     */
    public final boolean TElBuiltInPublicKeyCrypto$InputIsHash$public$getter$361()
    {
        boolean result = FInputIsHash;
        return result;
    }

    public final void TElBuiltInPublicKeyCrypto$InputIsHash$public$setter$362(boolean __fpc_newval__)
    {
        FInputIsHash = __fpc_newval__;
    }

    // Calls IsAlgorithmSupported__fpcvirtualclassmethod__ of the given class by reflection
    protected static boolean IsAlgorithmSupported(Object c, int Alg)
    {
        // Local proc-var type whose invoke packs Alg as the only element of the argument array and
        // casts the result to Boolean.
        class IsAlgorithmSupportedIntProcVar extends FpcBaseProcVarType
        {
            public IsAlgorithmSupportedIntProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public IsAlgorithmSupportedIntProcVar(TMethod meth)
            {
                super(meth);
            }
            public IsAlgorithmSupportedIntProcVar()
            {

            }
            public final boolean invoke(int Alg)
            {
                Object[] args = new Object[1];
                args[0] = Alg;
                boolean result = (Boolean)(invokeObjectFunc(args));
                return result;
            }

        }
        ;
        // argTypes mirrors the private method's parameter list, Class then int, and goes with the
        // literal method name to the proc-var.
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = int.class;
        IsAlgorithmSupportedIntProcVar pv;
        pv = (IsAlgorithmSupportedIntProcVar) new IsAlgorithmSupportedIntProcVar(c, "IsAlgorithmSupported__fpcvirtualclassmethod__", argTypes);
        boolean result = pv.invoke(Alg);
        return result;
    }

    /**
     * OID counterpart of the query above; Class.forName("[B") is the byte[] class and declares a
     * checked exception, hence the try block whose catch passes it on unchanged.
     */
    protected static boolean IsAlgorithmSupported(Object c, byte[] OID)
    {
        class IsAlgorithmSupportedOidProcVar extends FpcBaseProcVarType
        {
            public IsAlgorithmSupportedOidProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public IsAlgorithmSupportedOidProcVar(TMethod meth)
            {
                super(meth);
            }
            public IsAlgorithmSupportedOidProcVar()
            {

            }
            public final boolean invoke(byte[] OID)
            {
                Object[] args = new Object[1];
                args[0] = OID;
                boolean result = (Boolean)(invokeObjectFunc(args));
                return result;
            }

        }
        ;
        Class[] argTypes = new Class[2];
        try
        {
            argTypes[0] = Class.class;
            argTypes[1] = Class.forName("[B");
            IsAlgorithmSupportedOidProcVar pv;
            pv = (IsAlgorithmSupportedOidProcVar) new IsAlgorithmSupportedOidProcVar(c, "IsAlgorithmSupported__fpcvirtualclassmethod__", argTypes);
            boolean result = pv.invoke(OID);
            return result;
        }
        catch(Throwable $e)
        {
            throw rethrow($e);
        }
    }

    /**
     * Dispatches by name to GetName__fpcvirtualclassmethod__ on c with only the Class parameter
     * listed, and casts the result to String.
     */
    protected static String GetName(Object c)
    {
        class GetNameProcVar extends FpcBaseProcVarType
        {
            public GetNameProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public GetNameProcVar(TMethod meth)
            {
                super(meth);
            }
            public GetNameProcVar()
            {

            }
            public final String invoke()
            {
                String result = "";
                Object[] args = new Object[0];
                result = (String)(invokeObjectFunc(args));
                return result;
            }

        }
        ;
        GetNameProcVar pv;

        String result = "";
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        pv = (GetNameProcVar) new GetNameProcVar(c, "GetName__fpcvirtualclassmethod__",argTypes);
        result = pv.invoke();
        return result;
    }

    /**
     * Same dispatch pattern as GetName, aimed at GetDescription__fpcvirtualclassmethod__.
     */
    protected static String GetDescription(Object c)
    {
        class GetDescriptionProcVar extends FpcBaseProcVarType
        {
            public GetDescriptionProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public GetDescriptionProcVar(TMethod meth)
            {
                super(meth);
            }
            public GetDescriptionProcVar()
            {

            }
            public final String invoke()
            {
                String result = "";
                Object[] args = new Object[0];
                result = (String)(invokeObjectFunc(args));
                return result;
            }

        }
        ;
        String result = "";
        GetDescriptionProcVar pv;
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        pv = (GetDescriptionProcVar) new GetDescriptionProcVar(c, "GetDescription__fpcvirtualclassmethod__",argTypes);
        result = pv.invoke();
        return result;
    }

    /**
     * Builds an instance of this class with the OID constructor, whose body is empty, so the OID
     * is not stored.
     */
    private static TElBuiltInPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c,byte[] OID)
    {
        TElBuiltInPublicKeyCrypto result = new TElBuiltInPublicKeyCrypto(OID);
        return result;
    }

    /**
     * Dispatches by name to the OID form of Create__fpcvirtualclassmethod__; unlike
     * IsAlgorithmSupported, the ClassNotFoundException from Class.forName is declared instead of
     * caught.
     */
    public static TElBuiltInPublicKeyCrypto Create(Object c,byte[] OID)
        throws ClassNotFoundException
    {
        class CreateOidProcVar extends FpcBaseProcVarType
        {
            public CreateOidProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public CreateOidProcVar(TMethod meth)
            {
                super(meth);
            }
            public CreateOidProcVar()
            {

            }
            public final TElBuiltInPublicKeyCrypto invoke(byte[] OID)
            {
                Object[] args = new Object[1];
                args[0] = OID;
                TElBuiltInPublicKeyCrypto result = (TElBuiltInPublicKeyCrypto)(invokeObjectFunc(args));
                return result;
            }

        };
        CreateOidProcVar pv;
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = Class.forName("[B");
        pv = (CreateOidProcVar)new CreateOidProcVar(c,"Create__fpcvirtualclassmethod__",argTypes);
        TElBuiltInPublicKeyCrypto result = pv.invoke(OID);
        return result;
    }

    /**
     * Builds an instance of this class with the algorithm-id constructor, which also has an empty
     * body.
     */
    private static TElBuiltInPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c,int Alg)
    {
        TElBuiltInPublicKeyCrypto result = new TElBuiltInPublicKeyCrypto(Alg);
        return result;
    }

    /**
     * Dispatches by name to the int form of Create__fpcvirtualclassmethod__, with argTypes Class
     * then int.
     */
    public static TElBuiltInPublicKeyCrypto Create(Object c,int Alg)
    {
        class CreateAlgProcVar extends FpcBaseProcVarType
        {
            public CreateAlgProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public CreateAlgProcVar(TMethod meth)
            {
                super(meth);
            }
            public CreateAlgProcVar()
            {

            }
            public final TElBuiltInPublicKeyCrypto invoke(int Alg)
            {
                Object[] args = new Object[1];
                args[0] = Alg;
                TElBuiltInPublicKeyCrypto result = (TElBuiltInPublicKeyCrypto)(invokeObjectFunc(args));
                return result;
            }

        }
        ;
        CreateAlgProcVar pv;
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = int.class;
        pv = (CreateAlgProcVar)new CreateAlgProcVar(c,"Create__fpcvirtualclassmethod__",argTypes);
        TElBuiltInPublicKeyCrypto result = pv.invoke(Alg);
        return result;
    }

    private static TElBuiltInPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        TElBuiltInPublicKeyCrypto result = new TElBuiltInPublicKeyCrypto();
        return result;
    }

    /**
     * Dispatches by name to the no-argument form of Create__fpcvirtualclassmethod__, listing only
     * the Class parameter.
     */
    public static TElBuiltInPublicKeyCrypto Create(Object c)
    {
        class CreateProcVar extends FpcBaseProcVarType
        {
            public CreateProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }
            public CreateProcVar(TMethod meth)
            {
                super(meth);
            }
            public CreateProcVar()
            {

            }
            public final TElBuiltInPublicKeyCrypto invoke()
            {
                Object[] args = new Object[0];
                TElBuiltInPublicKeyCrypto result = (TElBuiltInPublicKeyCrypto)(invokeObjectFunc(args));
                return result;
            }

        }
        ;
        CreateProcVar pv;
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        pv = (CreateProcVar)new CreateProcVar(c,"Create__fpcvirtualclassmethod__",argTypes);
        TElBuiltInPublicKeyCrypto result = pv.invoke();
        return result;
    }

    /**
     * Empty; the static initializer calls it at class load.
     */
    public static void fpc_init_typed_consts_helper()
    {

    }

    /**
    * Rethrows any throwable, checked or not, without declaring it.
    */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to the type variable lets a checked exception leave without a throws
        // clause; the same object is thrown, and the RuntimeException return type lets callers
        // write "throw rethrow(e)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
