/*
 * Wraps a symmetric cipher behind a pluggable crypto provider: each TElSymmetricCrypto records an
 * algorithm (numeric id or OID), a mode, padding and AEAD settings, and picks a provider from an
 * explicit provider, a provider manager, the key material or the default manager. The cipher does
 * its work through a context that InitializeEncryption or InitializeDecryption obtains from that
 * provider once SetKeyMaterial has run. The Update methods feed data through that context and the
 * Finalize methods flush the tail; while no context exists, the property accessors read and write
 * cached fields instead. The buffer, stream and AEAD entry points all follow the same order of
 * initialize, chunked update and finalize, and report progress through OnProgress, which can
 * cancel by making the call throw. Static Create, IsAlgorithmSupported and
 * GetDefaultKeyAndBlockLengths calls take a class argument and reach a class-specific
 * implementation through small nested callable wrappers.
 */
package ObnoRix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * FContext is the pivot of this class: it is null until an Initialize method runs, and most
 * getters and setters check it to decide between the cached F-fields and the live provider
 * context.
 */
public class TElSymmetricCrypto extends TElCustomCrypto
{
    /**
     * Each nested wrapper class adapts a bound method to a typed call. The constructors hand
     * either an instance or class plus a method name and parameter types, or a TMethod, to
     * FpcBaseProcVarType, and invoke packs the typed arguments for invokeObjectFunc.
     */
    private static final class __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc()
        {
        }
    
        /**
         * invokeObjectFunc takes untyped arguments, so AlgID is boxed into slot 0 and the provider
         * goes into slot 1. The Object result is cast to Boolean and auto-unboxed, so a null
         * result would raise NullPointerException here.
         */
        public final boolean invoke(int AlgID, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[2];
            Object varRVar;
            args[0] = AlgID;
            args[1] = CryptoProvider;
            varRVar = invokeObjectFunc(args);
            return (Boolean)varRVar;
        }    
    }

    /**
     * Same shape as the id-based wrapper, but slot 0 holds an OID byte array so that it matches
     * the byte[] overload of IsAlgorithmSupported__fpcvirtualclassmethod__.
     */
    private static final class __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc()
        {
        }
    
        /**
         * The args order, OID and then provider, follows the target method's parameters after its
         * leading class parameter; swapping the slots would mismatch the Class[] used to bind the
         * wrapper.
         */
        public final boolean invoke(byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[2];
            Object varRVar;
            args[0] = AlgOID;
            args[1] = CryptoProvider;
            varRVar = invokeObjectFunc(args);
            return (Boolean)varRVar;
        }    
    }

    /**
     * Wrapper for the void GetDefaultKeyAndBlockLengths targets: the value returned by
     * invokeObjectFunc is ignored, and results travel back only through the mutable Lens argument.
     */
    private static final class __fpc_virtualclassmethod_DefaultLengthsIdProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_DefaultLengthsIdProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_DefaultLengthsIdProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_DefaultLengthsIdProc()
        {
        }
    
        /**
         * Lens is an object reference, so KeyLen and BlockLen written by the target are visible to
         * the caller after invoke returns.
         */
        public final void invoke(int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            args[0] = AlgID;
            args[1] = Lens;
            args[2] = CryptoProvider;
            invokeObjectFunc(args);
        }    
    }

    /**
     * OID twin of the lengths wrapper; only slot 0 differs in type.
     */
    private static final class __fpc_virtualclassmethod_DefaultLengthsOidProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_DefaultLengthsOidProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_DefaultLengthsOidProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_DefaultLengthsOidProc()
        {
        }
    
        public final void invoke(byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            args[0] = OID;
            args[1] = Lens;
            args[2] = CryptoProvider;
            invokeObjectFunc(args);
        }    
    }

    /**
     * Manager-aware variant of the support check; it carries one more argument slot than the
     * provider-only wrapper, and Manager sits between the algorithm and the provider.
     */
    private static final class __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc()
        {
        }
    
        /**
         * Manager may be null here; the bound target method then falls back to the default
         * provider manager.
         */
        public final boolean invoke(int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            Object varRVar;
            args[0] = AlgID;
            args[1] = Manager;
            args[2] = CryptoProvider;
            varRVar = invokeObjectFunc(args);
            return (Boolean)varRVar;
        }    
    }

    private static final class __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc()
        {
        }
    
        public final boolean invoke(byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            Object varRVar;
            args[0] = AlgOID;
            args[1] = Manager;
            args[2] = CryptoProvider;
            varRVar = invokeObjectFunc(args);
            return (Boolean)varRVar;
        }    
    }

    /**
     * Manager-aware lengths wrapper; four slots in the order algorithm id, Lens, Manager,
     * provider.
     */
    private static final class __fpc_virtualclassmethod_DefaultLengthsIdManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_DefaultLengthsIdManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_DefaultLengthsIdManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_DefaultLengthsIdManagerProc()
        {
        }
    
        public final void invoke(int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[4];
            args[0] = AlgID;
            args[1] = Lens;
            args[2] = Manager;
            args[3] = CryptoProvider;
            invokeObjectFunc(args);
        }    
    }

    /**
     * OID variant of the manager-aware lengths wrapper.
     */
    private static final class __fpc_virtualclassmethod_DefaultLengthsOidManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_DefaultLengthsOidManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_DefaultLengthsOidManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_DefaultLengthsOidManagerProc()
        {
        }
    
        public final void invoke(byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[4];
            args[0] = OID;
            args[1] = Lens;
            args[2] = Manager;
            args[3] = CryptoProvider;
            invokeObjectFunc(args);
        }    
    }

    /**
     * Wrappers for the Create targets cast the returned Object to TElSymmetricCrypto, so a target
     * that returns another type fails with ClassCastException at this cast.
     */
    private static final class __fpc_virtualclassmethod_CreateIdProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_CreateIdProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_CreateIdProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_CreateIdProc()
        {
        }
    
        /**
         * Mode is passed as the enum object itself; conversion to the provider's mode value
         * happens later inside the constructor that the target calls.
         */
        public final TElSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            TElSymmetricCrypto varRVar;
            args[0] = AlgID;
            args[1] = Mode;
            args[2] = CryptoProvider;
            varRVar = (TElSymmetricCrypto)invokeObjectFunc(args);
            return varRVar;
        }    
    }

    private static final class __fpc_virtualclassmethod_CreateOidProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_CreateOidProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_CreateOidProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_CreateOidProc()
        {
        }
    
        public final TElSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            TElSymmetricCrypto varRVar;
            args[0] = AlgOID;
            args[1] = Mode;
            args[2] = CryptoProvider;
            varRVar = (TElSymmetricCrypto)invokeObjectFunc(args);
            return varRVar;
        }    
    }

    /**
     * Mode-only creation wrapper: no algorithm argument, so the created object keeps the 32767 id
     * and an empty OID.
     */
    private static final class __fpc_virtualclassmethod_CreateModeProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_CreateModeProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_CreateModeProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_CreateModeProc()
        {
        }
    
        public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[2];
            TElSymmetricCrypto varRVar;
            args[0] = Mode;
            args[1] = CryptoProvider;
            varRVar = (TElSymmetricCrypto)invokeObjectFunc(args);
            return varRVar;
        }    
    }

    /**
     * Manager-aware creation wrappers add a Manager slot before the provider, matching the four-
     * and five-parameter constructors.
     */
    private static final class __fpc_virtualclassmethod_CreateIdManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_CreateIdManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_CreateIdManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_CreateIdManagerProc()
        {
        }
    
        public final TElSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[4];
            TElSymmetricCrypto varRVar;
            args[0] = AlgID;
            args[1] = Mode;
            args[2] = Manager;
            args[3] = CryptoProvider;
            varRVar = (TElSymmetricCrypto)invokeObjectFunc(args);
            return varRVar;
        }    
    }

    private static final class __fpc_virtualclassmethod_CreateOidManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_CreateOidManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_CreateOidManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_CreateOidManagerProc()
        {
        }
    
        public final TElSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[4];
            TElSymmetricCrypto varRVar;
            args[0] = AlgOID;
            args[1] = Mode;
            args[2] = Manager;
            args[3] = CryptoProvider;
            varRVar = (TElSymmetricCrypto)invokeObjectFunc(args);
            return varRVar;
        }    
    }

    /**
     * Mode-only creation with a manager; three slots, Mode then Manager then provider.
     */
    private static final class __fpc_virtualclassmethod_CreateModeManagerProc extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_CreateModeManagerProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_CreateModeManagerProc(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_CreateModeManagerProc()
        {
        }
    
        public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
        {
            Object args[] = new Object[3];
            TElSymmetricCrypto varRVar;
            args[0] = Mode;
            args[1] = Manager;
            args[2] = CryptoProvider;
            varRVar = (TElSymmetricCrypto)invokeObjectFunc(args);
            return varRVar;
        }    
    }

    /**
     * Reads the mode from the live context and never consults FMode, so FContext must be non-null:
     * call InitializeEncryption or InitializeDecryption first, or this dereferences null.
     */
    public final TSBSymmetricCryptoMode GetMode()
    {
        TSBSymmetricCryptoMode result;
        // The provider reports the mode in its own representation; ConvertSymmetricCryptoMode maps
        // it back to the TSBSymmetricCryptoMode enum.
        result = SBSymmetricCrypto.ConvertSymmetricCryptoMode(FContext.SBCryptoProv$$161GetMode$public());
        return result;
    }

    /**
     * Before a context exists, the block size comes from the provider's algorithm properties for
     * the stored algorithm and mode. Afterwards it comes from the context, which reflects what the
     * provider actually set up.
     */
    public final int GetBlockSize()
    {
        int result;
        byte[] val = new byte[0];
        if( FContext == null )
        {
            // An empty or null FAlgOID means the object was built from a numeric id, so the id
            // lookup is used; any non-empty OID takes precedence over FAlgID.
            if( ((FAlgOID != null) ? FAlgOID.length : 0) <= 0 )
                val = GetSuitableCryptoProvider().GetAlgorithmProperty(FAlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
            else
                val = GetSuitableCryptoProvider().GetAlgorithmProperty(FAlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
            // Decodes the provider's property buffer into an int; val starts empty so that both
            // branches assign it before decoding.
            result = SBCryptoProvUtils.GetIntegerPropFromBuffer(val, 0);
        }
        else
            result = FContext.SBCryptoProv$$153GetBlockSize$public();
        return result;
    }

    /**
     * Same two-path lookup as GetBlockSize but for the default key size property; with a context
     * present, the context's own key size is returned instead.
     */
    public final int GetKeySize()
    {
        int result;
        byte[] val = new byte[0];
        if( FContext == null )
        {
            if( ((FAlgOID != null) ? FAlgOID.length : 0) <= 0 )
                val = GetSuitableCryptoProvider().GetAlgorithmProperty(FAlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
            else
                val = GetSuitableCryptoProvider().GetAlgorithmProperty(FAlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
            result = SBCryptoProvUtils.GetIntegerPropFromBuffer(val, 0);
        }
        else
            result = FContext.SBCryptoProv$$149GetKeySize$public();
        return result;
    }

    /**
     * Without a context, returns the cached FPadding, which Init sets to cpPKCS5; with a context,
     * it converts the provider's padding value back to the enum.
     */
    public final TSBSymmetricCipherPadding GetPadding()
    {
        TSBSymmetricCipherPadding result;
        if( FContext == null )
            result = FPadding;
        else
            result = SBSymmetricCrypto.ConvertSymmetricCipherPadding(FContext.SBCryptoProv$$165GetPadding$public());
        return result;
    }

    /**
     * Writes only one place: the field while no context exists, the live context afterwards.
     * FPadding is what the Initialize methods push into each new context.
     */
    public final void SetPadding(TSBSymmetricCipherPadding Value)
    {
        if( FContext == null )
            FPadding = Value;
        else
            FContext.SBCryptoProv$$166SetPadding$public(SBSymmetricCrypto.ConvertSymmetricCipherPadding(Value));
    }

    /**
     * The CTR byte order flag is cached in FCTRLittleEndian until a context exists; afterwards it
     * is read as a boolean context property, with false as the fallback argument.
     */
    public final boolean GetCTRLittleEndian()
    {
        boolean result;
        if( FContext == null )
            result = FCTRLittleEndian;
        else
            result = SBCryptoProvUtils.GetBoolFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), null), false);
        return result;
    }

    /**
     * As with padding, only one of field and context is written, depending on whether FContext is
     * null at the time of the call.
     */
    public final void SetCTRLittleEndian(boolean Value)
    {
        if( FContext == null )
            FCTRLittleEndian = Value;
        else
            FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.GetBufferFromBool(Value));
    }

    /**
     * Without a context, returns the FNonce array itself rather than a copy, so a caller changing
     * the result changes the cached nonce.
     */
    public final byte[] GetNonce()
    {
        byte[] result;
        result = new byte[0];
        if( FContext == null )
            result = FNonce;
        else
            result = FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), null);
        return result;
    }

    /**
     * The nonce is always cloned into FNonce so that later Initialize calls reuse it. When a
     * context exists, the caller's own array is also pushed to it as the AEAD nonce property.
     */
    public final void SetNonce(byte[] Value)
    {
        FNonce = SBUtils.CloneArray(Value);
        if( FContext != null )
            FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), Value);
    }

    /**
     * Tag size is read from the cache before initialization and from the context's AEAD tag size
     * property afterwards.
     */
    public final int GetTagSize()
    {
        int result;
        if( FContext == null )
            result = FTagSize;
        else
            result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), null), 0);
        return result;
    }

    /**
     * Unlike SetPadding, this always updates FTagSize, so the value survives into the next
     * InitializeEncryption or InitializeDecryption, which passes FTagSize as a parameter.
     */
    public final void SetTagSize(int Value)
    {
        FTagSize = Value;
        if( FContext != null )
            FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.GetBufferFromInteger(Value));
    }

    /**
     * Associated data size is one of the CCM context properties; it is cached here and sent as a
     * parameter by the Initialize methods only in mode ordinal 6.
     */
    public final int GetAssociatedDataSize()
    {
        int result;
        if( FContext == null )
            result = FAssociatedDataSize;
        else
            result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), null), 0);
        return result;
    }

    /**
     * Always updates the cache and, if a context is live, the context too; EncryptAEAD and
     * DecryptAEAD call this before initializing in mode ordinal 6.
     */
    public final void SetAssociatedDataSize(int Value)
    {
        FAssociatedDataSize = Value;
        if( FContext != null )
            FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.GetBufferFromInteger(Value));
    }

    /**
     * Payload size mirrors the associated data size handling, using the CCM payload size property.
     */
    public final int GetPayloadSize()
    {
        int result;
        if( FContext == null )
            result = FPayloadSize;
        else
            result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), null), 0);
        return result;
    }

    /**
     * EncryptAEAD passes the plaintext length and DecryptAEAD passes the input length minus
     * FTagSize, so the value always describes the plaintext.
     */
    public final void SetPayloadSize(int Value)
    {
        FPayloadSize = Value;
        if( FContext != null )
            FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.GetBufferFromInteger(Value));
    }

    /**
     * There is no cached field for this flag: without a context it reports false, and with one it
     * reads the AEAD associated-data property.
     */
    public final boolean GetAssociatedData()
    {
        boolean result;
        if( FContext == null )
            result = false;
        else
            result = SBCryptoProvUtils.GetBoolFromBuffer(FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), null), false);
        return result;
    }

    /**
     * Has no effect until a context exists; the AEAD methods call it with false after feeding
     * associated data, once the context is already live.
     */
    public final void SetAssociatedData(boolean Value)
    {
        if( FContext != null )
            FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), SBCryptoProvUtils.GetBufferFromBool(Value));
    }

    /**
     * Returns true to continue. With no handler attached (method.code is null) it always
     * continues; otherwise the handler's return value is a cancel flag, which is inverted here.
     */
    public final boolean DoProgress(long Total, long Current)
    {
        boolean Cancel = false;
        if( FOnProgress.method.code != null )
            Cancel = FOnProgress.invoke(this, Total, Current);
        return !Cancel;
    }

    /**
     * Stores the reference only; the key itself is read when an Initialize method runs, and
     * FKeyMaterial's provider can also steer GetSuitableCryptoProvider.
     */
    public void SetKeyMaterial(TElSymmetricKeyMaterial Material)
    {
        FKeyMaterial = Material;
    }

    /**
     * True when the provider reports algorithm class 2. Before initialization the class is looked
     * up by id or OID, and afterwards it is taken from the context.
     */
    public boolean GetNetIsStreamCipher()
    {
        boolean result;
        if( FContext == null )
        {
            if( ((FAlgOID != null) ? FAlgOID.length : 0) <= 0 )
                result = GetSuitableCryptoProvider().GetAlgorithmClass(FAlgID) == 2;
            else
                result = GetSuitableCryptoProvider().GetAlgorithmClass(FAlgOID, SBUtils.EmptyBuffer()) == 2;
        }
        else
            result = FContext.SBCryptoProv$$169GetAlgorithmClass$public() == 2;
        return result;
    }

    /**
     * Default support check for the id case. An explicit provider is asked directly; otherwise the
     * default manager is asked. The mode argument 0 is passed in both branches.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElCustomCryptoProvider CryptoProvider)
    {
        boolean result;
        if( CryptoProvider != null )
            result = CryptoProvider.IsAlgorithmSupported(AlgID, 0);
        else
            result = SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(AlgID, 0);
        return result;
    }

    /**
     * OID version of the support check; an empty buffer is passed as the second OID-related
     * argument in both branches.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
    {
        boolean result;
        if( CryptoProvider != null )
            result = CryptoProvider.IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), 0);
        else
            result = SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), 0);
        return result;
    }

    /**
     * Fills Lens from provider properties. When no provider is given, the default manager picks
     * one suitable for AlgID; if that lookup returns null, the property calls dereference null.
     */
    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        if( CryptoProvider == null )
            CryptoProvider = SBCryptoProvManager.DefaultCryptoProviderManager().GetSuitableProvider(AlgID, 0);
        // Both lengths are decoded from property buffers queried with mode 0, so they are the
        // provider's defaults and not values for a particular mode.
        Lens.KeyLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(AlgID, 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(AlgID, 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
    }

    /**
     * OID twin of the id-based length lookup; it falls back to the default manager when
     * CryptoProvider is null.
     */
    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        if( CryptoProvider == null )
            CryptoProvider = SBCryptoProvManager.DefaultCryptoProviderManager().GetSuitableProvider(OID, SBUtils.EmptyBuffer(), 0);
        Lens.KeyLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(
                CryptoProvider.GetAlgorithmProperty(OID, SBUtils.EmptyBuffer(), 0, TBufferTypeConst.assign(
                SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(OID, SBUtils.EmptyBuffer(), 0, TBufferTypeConst.assign(
                SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
    }

    /**
     * Resolution order for support: an explicit provider wins, then the given manager, then the
     * default manager when Manager is null.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        boolean result;
        if( CryptoProvider != null )
            result = CryptoProvider.IsAlgorithmSupported(AlgID, 0);
        else if( Manager == null )
            result = SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(AlgID, 0);
        else
            result = Manager.IsAlgorithmSupported(AlgID, 0);
        return result;
    }

    /**
     * Same three-level resolution as the id overload, keyed by OID with an empty buffer as the
     * extra argument.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        boolean result;
        if( CryptoProvider != null )
            result = CryptoProvider.IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), 0);
        else if( Manager == null )
            result = SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), 0);
        else
            result = Manager.IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), 0);
        return result;
    }

    /**
     * When CryptoProvider is null, Manager (or the default manager if that is null too) chooses a
     * suitable provider. The key and block lengths are then read from that provider with mode 0.
     */
    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        if( CryptoProvider == null )
        {
            if( Manager == null )
                Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
            CryptoProvider = Manager.GetSuitableProvider(AlgID, 0);
        }
        Lens.KeyLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(AlgID, 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(AlgID, 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
    }

    /**
     * OID form of the manager-aware length lookup; the resolution order matches the id form.
     */
    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        if( CryptoProvider == null )
        {
            if( Manager == null )
                Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
            CryptoProvider = Manager.GetSuitableProvider(OID, SBUtils.EmptyBuffer(), 0);
        }
        Lens.KeyLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(OID, SBUtils.EmptyBuffer(), 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(CryptoProvider.GetAlgorithmProperty(OID, SBUtils.EmptyBuffer(), 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
    }

    /**
     * Sizes output for Encrypt and Decrypt. Stream ciphers and mode ordinals 3 and 4 map input
     * size to output size one to one. Otherwise padding ordinal 1 on encryption rounds up to the
     * next whole block, always adding at least one byte. With a block size of 16, input 20 gives
     * 20 + 16 - 4 = 32, and input 32 gives 48.
     */
    protected final int EstimatedOutputSize(int InputSize, boolean Encrypt)
    {
        int result;
        int BlockSize;
        // GetNetIsStreamCipher goes to the provider or the context, so each estimate costs a
        // lookup.
        if( !GetNetIsStreamCipher() )
        {
            if( FMode.fpcOrdinal() == 4 || FMode.fpcOrdinal() == 3 )
                result = InputSize;
            else
            {
                // Without a context, the block size is looked up with mode argument 0; with one,
                // the context's own block size is used.
                if( FContext == null )
                {
                    if( ((FAlgOID != null) ? FAlgOID.length : 0) <= 0 )
                        BlockSize = SBCryptoProvUtils.GetIntegerPropFromBuffer(GetSuitableCryptoProvider().GetAlgorithmProperty(FAlgID, 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
                    else
                        BlockSize = SBCryptoProvUtils.GetIntegerPropFromBuffer(GetSuitableCryptoProvider().GetAlgorithmProperty(FAlgOID, SBUtils.EmptyBuffer(), 0, TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
                }
                else
                    BlockSize = FContext.SBCryptoProv$$153GetBlockSize$public();
                // For decryption, the estimate is the input size for both padding ordinals 0 and
                // 1, since the plaintext is never longer than the ciphertext; any other padding
                // throws.
                if( !Encrypt )
                {
                    if( GetPadding().fpcOrdinal() != 1 )
                    {
                        if( GetPadding().fpcOrdinal() != 0 )
                            throw rethrow(new EElSymmetricCryptoError("Internal exception"));
                        else
                            result = InputSize;
                    }
                    else
                        result = InputSize;
                }
                else
                {
                    // Only padding ordinal 1 grows the output on encryption; ordinal 0 leaves the
                    // size unchanged, and any other ordinal raises an internal error.
                    if( GetPadding().fpcOrdinal() != 1 )
                    {
                        if( GetPadding().fpcOrdinal() != 0 )
                            throw rethrow(new EElSymmetricCryptoError("Internal exception"));
                        else
                            result = InputSize;
                    }
                    else
                        result = InputSize + BlockSize - InputSize % BlockSize;
                }
            }
        }
        else
            result = InputSize;
        return result;
    }

    /**
     * Called at the end of every constructor that takes arguments, to set the default padding and
     * clear the CTR little-endian flag; the no-argument constructor does not call it.
     */
    protected void Init()
    {
        FPadding = TSBSymmetricCipherPadding.cpPKCS5;
        FCTRLittleEndian = false;
    }

    /**
     * Chooses the provider for all instance operations. An explicit FCryptoProvider wins.
     * Otherwise the key material's provider is used when one is set and, if a manager is present,
     * only when that manager allows it. Failing that, the manager's default provider is used, or
     * the default manager's default provider when no manager is set.
     */
    protected TElCustomCryptoProvider GetSuitableCryptoProvider()
    {
        TElCustomCryptoProvider result;
        if( FCryptoProvider == null )
        {
            if( FCryptoProviderManager == null )
            {
                if( FKeyMaterial == null || FKeyMaterial.FProvider == null )
                    result = SBCryptoProvManager.DefaultCryptoProviderManager().SBCryptoProv$$346GetDefaultCryptoProvider$public();
                else
                    result = FKeyMaterial.FProvider;
            }
            else
            {
                if( FKeyMaterial == null || FKeyMaterial.FProvider == null || !FCryptoProviderManager.IsProviderAllowed(FKeyMaterial.FProvider) )
                    result = FCryptoProviderManager.SBCryptoProv$$346GetDefaultCryptoProvider$public();
                else
                    result = FKeyMaterial.FProvider;
            }
        }
        else
            result = FCryptoProvider;
        return result;
    }

    /**
     * Key material supplies the key bytes at initialization and may supply the provider; it is
     * assigned by reference through SetKeyMaterial.
     */
    TElSymmetricKeyMaterial FKeyMaterial;
    /**
     * Progress handler; the getters and setters deep-copy it in and out, so callers never hold
     * this instance.
     */
    TSBProgressEvent FOnProgress = new TSBProgressEvent();
    TElCustomCryptoProvider FCryptoProvider;
    TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * 32767 when the object was built from an OID or from a mode only; those paths rely on FAlgOID
     * instead.
     */
    int FAlgID;
    byte[] FAlgOID;
    TSBSymmetricCryptoMode FMode;
    /**
     * The provider context for the current operation. It is null until an Initialize method runs
     * and is released and replaced on every re-initialization and in Destroy.
     */
    TElCustomCryptoContext FContext;
    TSBSymmetricCipherPadding FPadding;
    boolean FCTRLittleEndian;
    /**
     * Nonce, tag size, associated data size and payload size are cached here and sent to the
     * provider as parameters by the Initialize methods for mode ordinals 5 and 6.
     */
    byte[] FNonce;
    int FTagSize;
    int FAssociatedDataSize;
    int FPayloadSize;
    /**
     * FCryptoProvider must be set before the support check because GetSuitableCryptoProvider reads
     * it; FKeyMaterial is still null at that point, so the key-material branch cannot apply here.
     */
    public TElSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        super();
        FCryptoProvider = CryptoProvider;
        // The mode is converted to the provider's representation so that support is checked for
        // the pair of algorithm and mode, not the algorithm alone.
        if( !GetSuitableCryptoProvider().IsAlgorithmSupported(AlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode)) )
            throw rethrow(new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm %d", new Object[] {AlgID})));
        FContext = null;
        FAlgID = AlgID;
        FMode = Mode;
        FAlgOID = SBUtils.EmptyBuffer();
        FNonce = SBUtils.EmptyArray();
        // Only this constructor sets the AEAD defaults of an empty nonce and tag size 16; the
        // other constructors leave FNonce null and FTagSize 0 unless the setters are used.
        FTagSize = 16;
        FPayloadSize = 0;
        FAssociatedDataSize = 0;
        Init();
    }

    /**
     * OID constructor: it checks support by OID and records the OID, which then takes precedence
     * over FAlgID in every later id-or-OID branch.
     */
    public TElSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        super();
        FCryptoProvider = CryptoProvider;
        if( !GetSuitableCryptoProvider().IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode)) )
            throw rethrow(new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] {SBStrUtils.OIDToStr(AlgOID)})));
        FContext = null;
        FAlgID = 32767;
        FMode = Mode;
        FAlgOID = AlgOID;
        Init();
    }

    /**
     * Mode-only constructor with no algorithm check. A stream cipher forces cmDefault, and for
     * block ciphers a mode of ordinal 0 is replaced with cmCBC.
     */
    public TElSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        super();
        FCryptoProvider = CryptoProvider;
        // This runs before FAlgID and FAlgOID are assigned, so it sees FAlgID at its default of 0
        // and FAlgOID null.
        if( GetNetIsStreamCipher() )
            FMode = TSBSymmetricCryptoMode.cmDefault;
        else
        {
            if( Mode.fpcOrdinal() == 0 )
                Mode = TSBSymmetricCryptoMode.cmCBC;
            FMode = Mode;
        }
        FContext = null;
        FKeyMaterial = null;
        FAlgOID = SBUtils.EmptyBuffer();
        FAlgID = 32767;
        Init();
    }

    /**
     * Like the id constructor but also records a manager, which affects provider choice from the
     * support check onward.
     */
    public TElSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super();
        FCryptoProvider = CryptoProvider;
        FCryptoProviderManager = Manager;
        // Because FCryptoProviderManager is already set, GetSuitableCryptoProvider returns the
        // manager's default provider when no explicit provider was given.
        if( !GetSuitableCryptoProvider().IsAlgorithmSupported(AlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode)) )
            throw rethrow(new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm %d", new Object[] {AlgID})));
        FContext = null;
        FAlgID = AlgID;
        FMode = Mode;
        FAlgOID = SBUtils.EmptyBuffer();
        Init();
    }

    /**
     * OID and manager constructor; the support check and error text match the OID constructor.
     */
    public TElSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super();
        FCryptoProvider = CryptoProvider;
        FCryptoProviderManager = Manager;
        if( !GetSuitableCryptoProvider().IsAlgorithmSupported(AlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode)) )
            throw rethrow(new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] {SBStrUtils.OIDToStr(AlgOID)})));
        FContext = null;
        FAlgID = 32767;
        FMode = Mode;
        FAlgOID = AlgOID;
        Init();
    }

    /**
     * Manager-aware mode-only constructor; same stream-cipher and ordinal-0 defaulting as the
     * provider-only form.
     */
    public TElSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super();
        FCryptoProvider = CryptoProvider;
        FCryptoProviderManager = Manager;
        if( GetNetIsStreamCipher() )
            FMode = TSBSymmetricCryptoMode.cmDefault;
        else
        {
            if( Mode.fpcOrdinal() == 0 )
                Mode = TSBSymmetricCryptoMode.cmCBC;
            FMode = Mode;
        }
        FContext = null;
        FKeyMaterial = null;
        FAlgOID = SBUtils.EmptyBuffer();
        FAlgID = 32767;
        Init();
    }

    /**
     * Returns the context to the provider that created it, then runs the base class teardown. The
     * one-element array lets ReleaseCryptoContext clear or replace the reference, and FContext
     * takes whatever is left in slot 0.
     */
    public void Destroy()
    {
        if( FContext != null && FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146() != null )
        {
            TElCustomCryptoProvider provider = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
            TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
            contexts[0] = FContext;
            provider.ReleaseCryptoContext(contexts);
            FContext = contexts[0];
        }
        super.Destroy();
    }

    /**
     * Sets up a fresh encryption context. Any previous context is released first, so calling this
     * again restarts the cipher state; it then fails if no key material is set, builds the
     * provider parameters and creates the context.
     */
    public void InitializeEncryption()
    {
        if( FContext != null && FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146() != null )
        {
            TElCustomCryptoProvider provider = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
            TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
            contexts[0] = FContext;
            provider.ReleaseCryptoContext(contexts);
            FContext = contexts[0];
        }
        // Checked after the old context is released, so a failure here leaves FContext as the
        // provider left it after release.
        if( FKeyMaterial == null )
            throw rethrow(new EElSymmetricCryptoError("Key material is not set"));
        // Params collects the optional context properties for EncryptInit; it is freed in the
        // finally block even when context creation throws.
        TElCPParameters Params = new TElCPParameters();
        try
        {
            // Mode ordinals 5 and 6 take nonce and tag size at creation time; ordinal 6 also needs
            // the associated data and payload sizes up front, which is why the AEAD methods set
            // them before initializing.
            if( FMode.fpcOrdinal() == 6 || FMode.fpcOrdinal() == 5 )
            {
                Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce, (byte)0);
                Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FTagSize), (byte)0);
                if( FMode.fpcOrdinal() == 6 )
                {
                    Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FAssociatedDataSize), (byte)0);
                    Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FPayloadSize), (byte)0);
                }
            }
            // The RC4 subclass contributes a keystream skip count, but only when it is positive;
            // zero adds no parameter.
            if( this instanceof TElRC4SymmetricCrypto )
            {
                if( ((TElRC4SymmetricCrypto)this).SBSymmetricCrypto$$1004GetSkipKeystreamBytes$public() > 0 )
                    Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.GetBufferFromInteger(((TElRC4SymmetricCrypto)this).SBSymmetricCrypto$$1004GetSkipKeystreamBytes$public()), (byte)0);
            }
            // A non-empty OID selects the OID form of EncryptInit; otherwise the numeric id is
            // used. FKeyMaterial is cast to TElKeyMaterial to reach its FKey bytes.
            if( ((FAlgOID != null) ? FAlgOID.length : 0) != 0 )
                FContext = GetSuitableCryptoProvider().EncryptInit(FAlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
            else
                FContext = GetSuitableCryptoProvider().EncryptInit(FAlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
        }
        finally
        {
            // FreeAndNil works through a one-element array so that it can clear the caller's
            // reference; Params then reads slot 0 back.
            Object[] paramsRef = new Object[] {Params};
            SBUtils.FreeAndNil(paramsRef);
            Params = (TElCPParameters)paramsRef[0];
        }
        // Padding and CTR byte order are pushed after creation from the cached fields, so values
        // set before initialization take effect on the new context.
        FContext.SBCryptoProv$$166SetPadding$public(SBSymmetricCrypto.ConvertSymmetricCipherPadding(FPadding));
        FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.GetBufferFromBool(FCTRLittleEndian));
    }

    /**
     * Decryption twin of InitializeEncryption: the same release, key check and parameter building,
     * with DecryptInit in place of EncryptInit.
     */
    public void InitializeDecryption()
    {
        if( FContext != null && FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146() != null )
        {
            TElCustomCryptoProvider provider = FContext.TElCustomCryptoContext$CryptoProvider$public$getter$146();
            TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
            contexts[0] = FContext;
            provider.ReleaseCryptoContext(contexts);
            FContext = contexts[0];
        }
        if( FKeyMaterial == null )
            throw rethrow(new EElSymmetricCryptoError("Key material is not set"));
        TElCPParameters Params = new TElCPParameters();
        try
        {
            // For AEAD decryption the tag size tells the provider how many trailing input bytes
            // are the tag.
            if( FMode.fpcOrdinal() == 6 || FMode.fpcOrdinal() == 5 )
            {
                Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce, (byte)0);
                Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FTagSize), (byte)0);
                if( FMode.fpcOrdinal() == 6 )
                {
                    Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FAssociatedDataSize), (byte)0);
                    Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.GetBufferFromInteger(FPayloadSize), (byte)0);
                }
            }
            if( this instanceof TElRC4SymmetricCrypto )
            {
                if( ((TElRC4SymmetricCrypto)this).SBSymmetricCrypto$$1004GetSkipKeystreamBytes$public() > 0 )
                    Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.GetBufferFromInteger(((TElRC4SymmetricCrypto)this).SBSymmetricCrypto$$1004GetSkipKeystreamBytes$public()), (byte)0);
            }
            // The OID or id choice mirrors InitializeEncryption so that both directions use the
            // same algorithm identity.
            if( ((FAlgOID != null) ? FAlgOID.length : 0) != 0 )
                FContext = GetSuitableCryptoProvider().DecryptInit(FAlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
            else
                FContext = GetSuitableCryptoProvider().DecryptInit(FAlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] paramsRef = new Object[] {Params};
            SBUtils.FreeAndNil(paramsRef);
            Params = (TElCPParameters)paramsRef[0];
        }
        // Applied after DecryptInit for the same reason as in encryption: the context is only
        // available once created.
        FContext.SBCryptoProv$$166SetPadding$public(SBSymmetricCrypto.ConvertSymmetricCipherPadding(FPadding));
        FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.GetBufferFromBool(FCTRLittleEndian));
    }

    /**
     * Encrypts a Java stream in chunks of up to 16384 bytes until read returns 0 or less.
     * BytesLeft starts at 2147483647, so the total passed to progress is that constant rather than
     * the real stream length.
     */
    public final void Encrypt(InputStream InStream, OutputStream OutStream)
    {
        byte[] Buffer = new byte[0];
        byte[] OutBuffer = new byte[0];
        byte[] Tmp = new byte[0];
        try
        {
            long BytesLeft = 2147483647L;
            long Processed = 0L;
            Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[16384], false, true);
            OutBuffer = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[16384], false, true);
            Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[16384], false, true);
            // Initialization comes after the buffers are sized and before the first progress call,
            // so a cancel at that first check leaves a live context behind.
            InitializeEncryption();
            // BytesLeft + Processed stays equal to the starting BytesLeft, because each chunk
            // subtracts Size from one and adds it to the other.
            if( !DoProgress(BytesLeft + Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            int OutSize;
            while( BytesLeft > 0L )
            {
                // Reads into Tmp and copies into Buffer; the end-of-stream check comes after the
                // copy, so Size can be -1 when JMove runs.
                int Size = InStream.read(Tmp, 0, (int)SBUtils.Min(16384L, BytesLeft));
                SBUtils.JMove(Tmp, 0, Buffer, 0, Size);
                if( Size <= 0 )
                    break;
                BytesLeft -= Size;
                // OutSize is reset to the full buffer capacity before each update because
                // EncryptUpdate uses it as capacity on input and as bytes written on output.
                OutSize = 16384;
                OutSize = EncryptUpdate(Buffer, 0, Size, OutBuffer, 0, OutSize);
                OutStream.write(SBUtils.ByteArrayToJByteArray(OutBuffer), 0, OutSize);
                Processed += Size;
                if( !DoProgress(BytesLeft + Processed, Processed) )
                    throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            }
            // The finalize step may flush buffered data and padding; it is written only when it
            // produced bytes.
            OutSize = 16384;
            OutSize = FinalizeEncryption(OutBuffer, 0, OutSize);
            if( OutSize > 0 )
                OutStream.write(SBUtils.ByteArrayToJByteArray(OutBuffer), 0, OutSize);
            // The last progress call reports the real processed count as both total and current.
            if( !DoProgress(Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
        }
        catch( java.io.IOException e )
        {
            // IOException from the streams is thrown on unchecked through rethrow, so this method
            // needs no throws clause.
            throw rethrow(e);
        }
        finally
        {
            Buffer = new byte[0];
            OutBuffer = new byte[0];
            Tmp = new byte[0];
        }
    }

    /**
     * InCount 0 means read to end of stream; any other value caps the bytes consumed, and reading
     * still stops early at end of stream.
     */
    public final void Decrypt(InputStream InStream, OutputStream OutStream, int InCount)
    {
        byte[] Buffer = new byte[0];
        byte[] OutBuffer = new byte[0];
        byte[] Tmp = new byte[0];
        try
        {
            long BytesLeft;
            if( InCount != 0 )
                BytesLeft = InCount;
            else
                BytesLeft = 2147483647L;
            Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[16384], false, true);
            OutBuffer = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[16384], false, true);
            Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[16384], false, true);
            long Processed = 0L;
            // Decryption setup runs once per call; a context left from an earlier call is released
            // inside InitializeDecryption.
            InitializeDecryption();
            if( !DoProgress(BytesLeft + Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            int OutSize;
            while( BytesLeft > 0L )
            {
                int Size = InStream.read(Tmp, 0, (int)SBUtils.Min(16384L, BytesLeft));
                SBUtils.JMove(Tmp, 0, Buffer, 0, Size);
                if( Size <= 0 )
                    break;
                BytesLeft -= Size;
                OutSize = 16384;
                OutSize = DecryptUpdate(Buffer, 0, Size, OutBuffer, 0, OutSize);
                OutStream.write(SBUtils.ByteArrayToJByteArray(OutBuffer), 0, OutSize);
                Processed += Size;
                if( !DoProgress(BytesLeft + Processed, Processed) )
                    throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            }
            OutSize = 16384;
            // Finalization may emit the last block and, depending on the padding setting, strip
            // padding; any bytes it writes follow the last update output.
            OutSize = FinalizeDecryption(OutBuffer, 0, OutSize);
            if( OutSize > 0 )
                OutStream.write(SBUtils.ByteArrayToJByteArray(OutBuffer), 0, OutSize);
            if( !DoProgress(Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
        }
        catch( java.io.IOException e )
        {
            throw rethrow(e);
        }
        finally
        {
            Buffer = new byte[0];
            OutBuffer = new byte[0];
            Tmp = new byte[0];
        }
    }

    /**
     * TElStream variant: the byte count is known up front as length minus current position, so
     * progress totals are exact and reading stops when that many bytes have been consumed.
     */
    public final void Encrypt(TElStream InStream, TElStream OutStream)
    {
        byte[] Buffer = new byte[0];
        byte[] OutBuffer = new byte[0];
        try
        {
            // Starting from the current position lets a caller encrypt only the remainder of a
            // stream that is partly consumed.
            long BytesLeft = InStream.GetPosition();
            BytesLeft = InStream.GetLength() - BytesLeft;
            long Processed = 0L;
            Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[16384], false, true);
            OutBuffer = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[16384], false, true);
            InitializeEncryption();
            if( !DoProgress(BytesLeft + Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            int OutSize;
            while( BytesLeft > 0L )
            {
                // No separate buffer copy is needed here because TElStream.Read fills Buffer
                // directly.
                int Size = InStream.Read(Buffer, 0, (int)SBUtils.Min(16384L, BytesLeft));
                BytesLeft -= Size;
                OutSize = 16384;
                OutSize = EncryptUpdate(Buffer, 0, Size, OutBuffer, 0, OutSize);
                OutStream.Write(OutBuffer, 0, OutSize);
                Processed += Size;
                if( !DoProgress(BytesLeft + Processed, Processed) )
                    throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            }
            OutSize = 16384;
            OutSize = FinalizeEncryption(OutBuffer, 0, OutSize);
            if( OutSize > 0 )
                OutStream.Write(OutBuffer, 0, OutSize);
            if( !DoProgress(Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
        }
        finally
        {
            Buffer = new byte[0];
            OutBuffer = new byte[0];
        }
    }

    /**
     * With InCount non-zero, reads the smaller of InCount and the bytes remaining after the
     * current position; with InCount 0, reads all remaining bytes.
     */
    public final void Decrypt(TElStream InStream, TElStream OutStream, int InCount)
    {
        byte[] Buffer = new byte[0];
        byte[] OutBuffer = new byte[0];
        try
        {
            long BytesLeft;
            if( InCount != 0 )
            {
                BytesLeft = InStream.GetPosition();
                // Example: position 100, length 1000 and InCount 2000 give min(2000, 900) = 900
                // bytes to decrypt.
                BytesLeft = SBUtils.Min(InCount, InStream.GetLength() - BytesLeft);
            }
            else
            {
                BytesLeft = InStream.GetPosition();
                BytesLeft = InStream.GetLength() - BytesLeft;
            }
            Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[16384], false, true);
            OutBuffer = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[16384], false, true);
            long Processed = 0L;
            InitializeDecryption();
            if( !DoProgress(BytesLeft + Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            int OutSize;
            while( BytesLeft > 0L )
            {
                int Size = InStream.Read(Buffer, 0, (int)SBUtils.Min(16384L, BytesLeft));
                BytesLeft -= Size;
                OutSize = 16384;
                OutSize = DecryptUpdate(Buffer, 0, Size, OutBuffer, 0, OutSize);
                OutStream.Write(OutBuffer, 0, OutSize);
                Processed += Size;
                if( !DoProgress(BytesLeft + Processed, Processed) )
                    throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            }
            OutSize = 16384;
            // The final block is written only when the provider produced output, mirroring the
            // stream encrypt path.
            OutSize = FinalizeDecryption(OutBuffer, 0, OutSize);
            if( OutSize > 0 )
                OutStream.Write(OutBuffer, 0, OutSize);
            if( !DoProgress(Processed, Processed) )
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
        }
        finally
        {
            Buffer = new byte[0];
            OutBuffer = new byte[0];
        }
    }

    /**
     * Static and not final, so the chunk size for buffer encryption is shared by every instance
     * and can be changed for all of them at once.
     */
    static int encryptChunkSize = 65536;
    /**
     * Passing OutSize 0 only returns the estimated output size and starts nothing. Otherwise the
     * estimate must fit, or the method throws; the input is encrypted in chunks of
     * encryptChunkSize with a progress check after each, and the return value is the total number
     * of bytes written.
     */
    public final int Encrypt(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result;
        int EstimatedSize = EstimatedOutputSize(InSize, true);
        if( OutSize != 0 )
        {
            if( EstimatedSize <= OutSize )
            {
                // Each call re-initializes, so every buffer encryption starts from a fresh context
                // built from the current key material.
                InitializeEncryption();
                int PtrIn = InIndex;
                int PtrOut = OutIndex;
                int TotalIn = InSize;
                do
                {
                    // Reached once all input is consumed, or on the first pass when InSize is 0.
                    // Finalize writes at PtrOut into the space left, and the result is PtrOut -
                    // OutIndex, the total produced.
                    if( InSize <= 0 )
                    {
                        OutSize = FinalizeEncryption(OutBuffer, PtrOut, OutSize);
                        PtrOut += OutSize;
                        OutSize = PtrOut - OutIndex;
                        result = OutSize;
                        return result;
                    }
                    // Example with the default 65536: InSize 150000 runs chunks of 65536, 65536
                    // and 18928, then finalizes on the fourth pass.
                    int Count = (int)SBUtils.Min((long)encryptChunkSize, (long)InSize);
                    int OutCount = OutSize;
                    OutCount = EncryptUpdate(InBuffer, PtrIn, Count, OutBuffer, PtrOut, OutCount);
                    PtrIn += Count;
                    PtrOut += OutCount;
                    InSize -= Count;
                    // OutSize shrinks by each update's output so that the next update and the
                    // finalize step only see the room that is still free.
                    OutSize -= OutCount;
                }
                while( DoProgress(TotalIn, TotalIn - InSize) );
                // Reached only when DoProgress returns false, which means the handler cancelled.
                throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
            }
            else
                throw rethrow(new EElSymmetricCryptoError("Output buffer too small"));
        }
        else
            result = EstimatedSize;
        return result;
    }

    /**
     * Thin bridge to the provider's EncryptUpdate on the current FContext. Capacity goes in
     * through a one-element int array and comes back as the number of bytes written, which is
     * returned; the output array is passed the same way.
     */
    public final int EncryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result = OutSize;
        TElCustomCryptoProvider provider = GetSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] outBufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferHolder, 0);
        byte[][] OutBufferRef = outBufferHolder;
        OutBufferRef[0] = OutBuffer;
        int[] outSizeHolder = new int[1];
        outSizeHolder[0] = OutSize;
        int[] OutSizeRef = outSizeHolder;
        // The provider writes at OutIndex in OutBuffer; the trailing arguments pass no extra
        // parameters and an empty progress function, so progress is reported by the callers here,
        // not by the provider.
        provider.EncryptUpdate(context, InBuffer, InIndex, InSize, OutBufferRef, OutIndex, OutSizeRef, null, new TSBProgressFunc(), null);
        OutBuffer = OutBufferRef[0];
        result = OutSizeRef[0];
        return result;
    }

    /**
     * Gets the final output into a temporary array of OutSize bytes starting at index 0, then
     * copies the produced bytes to OutBuffer at OutIndex. The provider therefore never sees
     * OutIndex, and the return value is the number of bytes copied.
     */
    public int FinalizeEncryption(byte[] OutBuffer, int OutIndex, int OutSize)
    {
        byte[] Tmp = new byte[0];
        int result = OutSize;
        // The temporary is sized to the caller's remaining capacity, so the provider is limited to
        // that room; with OutSize 0 it is empty.
        Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[OutSize], false, true);
        TElCustomCryptoProvider provider = GetSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] outBufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferHolder, 0);
        byte[][] OutBufferRef = outBufferHolder;
        OutBufferRef[0] = Tmp;
        int[] outSizeHolder = new int[1];
        outSizeHolder[0] = OutSize;
        int[] OutSizeRef = outSizeHolder;
        provider.EncryptFinal(context, OutBufferRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
        Tmp = OutBufferRef[0];
        result = OutSizeRef[0];
        // Only result bytes are copied, so the rest of OutBuffer beyond the final output stays
        // untouched.
        SBUtils.Move(Tmp, 0, OutBuffer, OutIndex, result);
        return result;
    }

    /**
     * Chunk size for AEAD encryption, shared by every instance and used for both associated data
     * and plaintext.
     */
    static int encryptAEADChunkSize = 65536;
    /**
     * Authenticated encryption for mode ordinals 5 and 6. It feeds associated data first, then the
     * plaintext, then finalizes. OutSize 0 returns the estimate InSize + FTagSize, so 100 bytes
     * with a 16-byte tag need 116.
     */
    public int EncryptAEAD(byte[] AssociatedData, int ADataIndex, int ADataSize, byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result;
        byte[] TmpBuf = new byte[0];
        if( FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 )
            throw rethrow(new EElSymmetricCryptoError("Invalid cipher mode of operation"));
        // The estimate assumes output equals the plaintext plus one tag; FTagSize must already
        // hold the tag size the provider will use.
        int EstimatedSize = InSize + FTagSize;
        if( OutSize != 0 )
        {
            if( EstimatedSize <= OutSize )
            {
                // Mode ordinal 6 needs the sizes before the context exists, so they are set on the
                // cache here and then sent as parameters by InitializeEncryption.
                if( FMode.fpcOrdinal() == 6 )
                {
                    SetAssociatedDataSize(ADataSize);
                    SetPayloadSize(InSize);
                }
                InitializeEncryption();
                // Progress covers associated data and plaintext together, so current advances from
                // 0 to ADataSize + InSize across both loops.
                int TotalIn = ADataSize + InSize;
                if( ADataSize > 0 )
                {
                    // associated data yields no output, a one-byte scratch buffer takes it
                    TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[1], false, true);
                    int PtrIn = ADataIndex;
                    int PtrOut = 0;
                    int OutCount = 1;
                    while( ADataSize > 0 )
                    {
                        int Count = (int)SBUtils.Min((long)encryptAEADChunkSize, (long)ADataSize);
                        // OutCount holds what the previous update reported and is passed back in
                        // as capacity for the scratch buffer; the value returned is not otherwise
                        // used.
                        OutCount = EncryptUpdate(AssociatedData, PtrIn, Count, TmpBuf, PtrOut, OutCount);
                        PtrIn += Count;
                        ADataSize -= Count;
                        if( !DoProgress(TotalIn, TotalIn - ADataSize) )
                            throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
                    }
                }
                // Runs after all associated data has been fed, so that the following updates are
                // treated as plaintext by the context.
                SetAssociatedData(false);
                {
                    int PtrIn = InIndex;
                    int PtrOut = OutIndex;
                    int OutCount = 0;
                    do
                    {
                        if( InSize <= 0 )
                        {
                            // As in Encrypt, finalization writes after the ciphertext into the
                            // remaining room, and the result counts everything written from
                            // OutIndex.
                            OutSize = FinalizeEncryption(OutBuffer, PtrOut, OutSize);
                            PtrOut += OutSize;
                            OutSize = PtrOut - OutIndex;
                            result = OutSize;
                            return result;
                        }
                        int Count = (int)SBUtils.Min((long)encryptAEADChunkSize, (long)InSize);
                        OutCount = OutSize;
                        OutCount = EncryptUpdate(InBuffer, PtrIn, Count, OutBuffer, PtrOut, OutCount);
                        PtrIn += Count;
                        PtrOut += OutCount;
                        InSize -= Count;
                        OutSize -= OutCount;
                    }
                    while( DoProgress(TotalIn, TotalIn - InSize) );
                    // Only reached when progress was cancelled during the plaintext loop.
                    throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
                }
            }
            else
                throw rethrow(new EElSymmetricCryptoError("Output buffer too small"));
        }
        else
            result = EstimatedSize;
        return result;
    }

    /**
     * Chunk size for AEAD decryption, also shared by every instance.
     */
    static int decryptAEADChunkSize = 65536;
    /**
     * Authenticated decryption mirroring EncryptAEAD. InBuffer holds ciphertext followed by the
     * tag, and the estimate is InSize - FTagSize, so 116 input bytes with a 16-byte tag give 100.
     */
    public int DecryptAEAD(byte[] AssociatedData, int ADataIndex, int ADataSize, byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result;
        byte[] TmpBuf = new byte[0];
        if( FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 )
            throw rethrow(new EElSymmetricCryptoError("Invalid cipher mode of operation"));
        // With InSize below FTagSize the estimate is negative, so any non-zero OutSize passes the
        // size check.
        int EstimatedSize = InSize - FTagSize;
        if( OutSize != 0 )
        {
            if( EstimatedSize <= OutSize )
            {
                if( FMode.fpcOrdinal() == 6 )
                {
                    SetAssociatedDataSize(ADataSize);
                    // The payload size for mode ordinal 6 excludes the tag, matching the plaintext
                    // length that EncryptAEAD recorded.
                    SetPayloadSize(InSize - FTagSize);
                }
                InitializeDecryption();
                int TotalIn = ADataSize + InSize;
                if( ADataSize > 0 )
                {
                    // associated data yields no output, a one-byte scratch buffer takes it
                    TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[1], false, true);
                    int PtrIn = ADataIndex;
                    int PtrOut = 0;
                    int OutCount = 1;
                    while( ADataSize > 0 )
                    {
                        int Count = (int)SBUtils.Min((long)decryptAEADChunkSize, (long)ADataSize);
                        // Associated data goes through DecryptUpdate with the same one-byte
                        // scratch target as on the encrypt side.
                        OutCount = DecryptUpdate(AssociatedData, PtrIn, Count, TmpBuf, PtrOut, OutCount);
                        PtrIn += Count;
                        ADataSize -= Count;
                        if( !DoProgress(TotalIn, TotalIn - ADataSize) )
                            throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
                    }
                }
                // Sent once the associated data is done, so the following DecryptUpdate calls
                // carry ciphertext.
                SetAssociatedData(false);
                {
                    int PtrIn = InIndex;
                    int PtrOut = OutIndex;
                    int OutCount = 0;
                    do
                    {
                        if( InSize <= 0 )
                        {
                            // The finalize step writes any remaining plaintext after what the
                            // updates produced; the return value counts everything written from
                            // OutIndex.
                            OutSize = FinalizeDecryption(OutBuffer, PtrOut, OutSize);
                            PtrOut += OutSize;
                            OutSize = PtrOut - OutIndex;
                            result = OutSize;
                            return result;
                        }
                        int Count = (int)SBUtils.Min((long)decryptAEADChunkSize, (long)InSize);
                        OutCount = OutSize;
                        OutCount = DecryptUpdate(InBuffer, PtrIn, Count, OutBuffer, PtrOut, OutCount);
                        PtrIn += Count;
                        PtrOut += OutCount;
                        InSize -= Count;
                        OutSize -= OutCount;
                    }
                    while( DoProgress(TotalIn, TotalIn - InSize) );
                    throw rethrow(new EElSymmetricCryptoError("Interrupted by user"));
                }
            }
            else
                throw rethrow(new EElSymmetricCryptoError("Output buffer too small"));
        }
        else
            result = EstimatedSize;
        return result;
    }

    /**
     * Buffer decryption without chunking or progress: one DecryptUpdate over the whole input, then
     * finalize into the room left. OutSize 0 returns only the estimate, which here equals InSize.
     */
    public final int Decrypt(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result;
        int EstimatedSize = EstimatedOutputSize(InSize, false);
        if( OutSize != 0 )
        {
            if( EstimatedSize <= OutSize )
            {
                InitializeDecryption();
                int Count = DecryptUpdate(InBuffer, InIndex, InSize, OutBuffer, OutIndex, OutSize);
                // Capacity is reduced by what the update wrote, and finalization writes right
                // after it at OutIndex + Count.
                OutSize -= Count;
                OutSize = FinalizeDecryption(OutBuffer, OutIndex + Count, OutSize);
                // Count is added back so the result is the total plaintext length, not just the
                // finalize portion.
                OutSize += Count;
                result = OutSize;
            }
            else
                throw rethrow(new EElSymmetricCryptoError("Output buffer too small"));
        }
        else
            result = EstimatedSize;
        return result;
    }

    /**
     * Decryption counterpart of EncryptUpdate, with the same by-reference passing of output buffer
     * and size to the provider.
     */
    public final int DecryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result = OutSize;
        TElCustomCryptoProvider provider = GetSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] outBufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferHolder, 0);
        byte[][] OutBufferRef = outBufferHolder;
        OutBufferRef[0] = OutBuffer;
        int[] outSizeHolder = new int[1];
        outSizeHolder[0] = OutSize;
        int[] OutSizeRef = outSizeHolder;
        provider.DecryptUpdate(context, InBuffer, InIndex, InSize, OutBufferRef, OutIndex, OutSizeRef, null, new TSBProgressFunc(), null);
        OutBuffer = OutBufferRef[0];
        result = OutSizeRef[0];
        return result;
    }

    /**
     * Decrypts through the Windows CryptDecrypt API using the key handle held in
     * FKeyMaterial.FWin32Handle. On failure it throws with the last Windows error code; on success
     * it copies the reported number of bytes from InBuffer to OutBuffer.
     */
    public final int DecryptUpdateWin32(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
    {
        int result;
        int dwDataLen = InSize;
        JNI.Pointer Pin = JNI.Pointer.getInstance(SBUtils.ByteArrayToJByteArray(InBuffer), InIndex);
        try
        {
            boolean allocated;
            boolean res = false;
            // CryptDecrypt updates the data length in place, so it is passed through a one-element
            // array and read back.
            int[] dataLenRef = new int[] {dwDataLen};
            res = SBWinCrypt.CryptDecrypt(FKeyMaterial.FWin32Handle, 0L, false, 0, Pin, dataLenRef);
            dwDataLen = dataLenRef[0];
            allocated = res;
            if( !allocated )
                throw rethrow(new EElSymmetricCryptoError("Crypto provider error %d", new Object[] {SBWinCrypt.GetLastError()}));
            SBUtils.Move(InBuffer, InIndex, OutBuffer, OutIndex, dwDataLen);
            result = dwDataLen;
        }
        finally
        {
            // The pointer is freed in finally so that it is released on the failure path too.
            Pin.free();
        }
        return result;
    }

    /**
     * Decryption counterpart of FinalizeEncryption: the provider writes into a temporary of
     * OutSize bytes, which is then copied to OutIndex.
     */
    public int FinalizeDecryption(byte[] OutBuffer, int OutIndex, int OutSize)
    {
        byte[] Tmp = new byte[0];
        int result = OutSize;
        Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[OutSize], false, true);
        TElCustomCryptoProvider provider = GetSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] outBufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferHolder, 0);
        byte[][] OutBufferRef = outBufferHolder;
        OutBufferRef[0] = Tmp;
        int[] outSizeHolder = new int[1];
        outSizeHolder[0] = OutSize;
        int[] OutSizeRef = outSizeHolder;
        provider.DecryptFinal(context, OutBufferRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
        Tmp = OutBufferRef[0];
        result = OutSizeRef[0];
        SBUtils.Move(Tmp, 0, OutBuffer, OutIndex, result);
        return result;
    }

    /**
     * Convenience overload for a whole array: a null Buffer becomes a count of 0. cls is not
     * forwarded; the offset overload does the work.
     */
    public static byte[] Encrypt(Class<? extends TElSymmetricCrypto> cls, int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer)
    {
        byte[] result = new byte[0];
        result = Encrypt(TElSymmetricCrypto.class, AlgID, Key, IV, Mode, Buffer, 0, (Buffer != null) ? Buffer.length : 0);
        return result;
    }

    /**
     * Whole-array decrypt with the same null handling as the encrypt convenience overload.
     */
    public static byte[] Decrypt(Class<? extends TElSymmetricCrypto> cls, int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer)
    {
        byte[] result = new byte[0];
        result = Decrypt(TElSymmetricCrypto.class, AlgID, Key, IV, Mode, Buffer, 0, (Buffer != null) ? Buffer.length : 0);
        return result;
    }

    /**
     * One-shot encryption: the factory makes a cipher for AlgID and Mode, and new key material
     * gets Key and IV. Encrypt is called twice, first with size 0 to get the estimate, then into
     * an array of that size, and the result is trimmed to the bytes actually produced.
     */
    public static byte[] Encrypt(Class<? extends TElSymmetricCrypto> cls, int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer, int Offset, int Count)
    {
        byte[] result = new byte[0];
        result = SBUtils.EmptyArray();
        TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
        try
        {
            int Sz;
            TElSymmetricKeyMaterial KM = new TElSymmetricKeyMaterial(null);
            try
            {
                TElSymmetricCrypto Crypto = Factory.CreateInstance(AlgID, Mode);
                try
                {
                    KM.SetKey(Key);
                    KM.SetIV(IV);
                    Crypto.SetKeyMaterial(KM);
                    Sz = 0;
                    // With Sz 0 this call only estimates; for example, 20 bytes with block size 16
                    // and padding ordinal 1 yield 32.
                    Sz = Crypto.Encrypt(Buffer, Offset, Count, result, 0, Sz);
                    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
                    // The second call initializes a fresh context and encrypts for real; its
                    // return value can be below the estimate, hence the second resize.
                    Sz = Crypto.Encrypt(Buffer, Offset, Count, result, 0, Sz);
                    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
                }
                finally
                {
                    // The cipher is freed before the key material and the factory, in reverse
                    // order of creation, each in its own finally so that a failure in one step
                    // still frees the rest.
                    Object[] cryptoRef = new Object[] {Crypto};
                    SBUtils.FreeAndNil(cryptoRef);
                    Crypto = (TElSymmetricCrypto)cryptoRef[0];
                }
            }
            finally
            {
                Object[] keyMaterialRef = new Object[] {KM};
                SBUtils.FreeAndNil(keyMaterialRef);
                KM = (TElSymmetricKeyMaterial)keyMaterialRef[0];
            }
        }
        finally
        {
            Object[] factoryRef = new Object[] {Factory};
            SBUtils.FreeAndNil(factoryRef);
            Factory = (TElSymmetricCryptoFactory)factoryRef[0];
        }
        return result;
    }

    /**
     * One-shot decryption with the same two-pass sizing. For decryption the first pass estimates
     * the input length, and the final resize drops whatever the provider did not produce.
     */
    public static byte[] Decrypt(Class<? extends TElSymmetricCrypto> cls, int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer, int Offset, int Count)
    {
        byte[] result = new byte[0];
        result = SBUtils.EmptyArray();
        TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
        try
        {
            int Sz;
            TElSymmetricKeyMaterial KM = new TElSymmetricKeyMaterial(null);
            try
            {
                TElSymmetricCrypto Crypto = Factory.CreateInstance(AlgID, Mode);
                try
                {
                    KM.SetKey(Key);
                    KM.SetIV(IV);
                    Crypto.SetKeyMaterial(KM);
                    Sz = 0;
                    Sz = Crypto.Decrypt(Buffer, Offset, Count, result, 0, Sz);
                    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
                    // The real pass; it runs DecryptUpdate and FinalizeDecryption on a new
                    // context.
                    Sz = Crypto.Decrypt(Buffer, Offset, Count, result, 0, Sz);
                    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
                }
                finally
                {
                    Object[] cryptoRef = new Object[] {Crypto};
                    SBUtils.FreeAndNil(cryptoRef);
                    Crypto = (TElSymmetricCrypto)cryptoRef[0];
                }
            }
            finally
            {
                Object[] keyMaterialRef = new Object[] {KM};
                SBUtils.FreeAndNil(keyMaterialRef);
                KM = (TElSymmetricKeyMaterial)keyMaterialRef[0];
            }
        }
        finally
        {
            Object[] factoryRef = new Object[] {Factory};
            SBUtils.FreeAndNil(factoryRef);
            Factory = (TElSymmetricCryptoFactory)factoryRef[0];
        }
        return result;
    }

    public final int TElSymmetricCrypto$AlgID$public$getter$181()
    {
        int result = FAlgID;
        return result;
    }

    public final TElSymmetricKeyMaterial TElSymmetricCrypto$KeyMaterial$public$getter$184()
    {
        TElSymmetricKeyMaterial result = FKeyMaterial;
        return result;
    }

    public final TElCustomCryptoProvider TElSymmetricCrypto$CryptoProvider$public$getter$209()
    {
        TElCustomCryptoProvider result = FCryptoProvider;
        return result;
    }

    public final void TElSymmetricCrypto$CryptoProvider$public$setter$210(TElCustomCryptoProvider newValue)
    {
        FCryptoProvider = newValue;
    }

    public final TElCustomCryptoProviderManager TElSymmetricCrypto$CryptoProviderManager$public$getter$213()
    {
        TElCustomCryptoProviderManager result = FCryptoProviderManager;
        return result;
    }

    public final void TElSymmetricCrypto$CryptoProviderManager$public$setter$214(TElCustomCryptoProviderManager newValue)
    {
        FCryptoProviderManager = newValue;
    }

    /**
     * Returns a deep copy, so changing the returned event does not change this object's handler.
     */
    public final TSBProgressEvent TElSymmetricCrypto$OnProgress$public$getter$217()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies the caller's event into FOnProgress instead of keeping the reference.
     */
    public final void TElSymmetricCrypto$OnProgress$public$setter$218(TSBProgressEvent newValue)
    {
        newValue.fpcDeepCopy(FOnProgress);
    }

    public final int GetAlgID()
    {
        int result = FAlgID;
        return result;
    }

    public final TElSymmetricKeyMaterial GetKeyMaterial()
    {
        TElSymmetricKeyMaterial result = FKeyMaterial;
        return result;
    }

    public final TElCustomCryptoProvider GetCryptoProvider()
    {
        TElCustomCryptoProvider result = FCryptoProvider;
        return result;
    }

    public final void SetCryptoProvider(TElCustomCryptoProvider Value)
    {
        FCryptoProvider = Value;
    }

    public final TElCustomCryptoProviderManager GetCryptoProviderManager()
    {
        TElCustomCryptoProviderManager result = FCryptoProviderManager;
        return result;
    }

    public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)
    {
        FCryptoProviderManager = Value;
    }

    public final TSBProgressEvent GetOnProgress()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies through an intermediate event before filling FOnProgress; the caller's event itself
     * is never stored.
     */
    public final void SetOnProgress(TSBProgressEvent event)
    {
        TSBProgressEvent Value = new TSBProgressEvent();
        event.fpcDeepCopy(Value);
        Value.fpcDeepCopy(FOnProgress);
    }

    // the static wrappers below dispatch by reflection to the given class's __fpcvirtualclassmethod__ variant
    protected static boolean IsAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElCustomCryptoProvider CryptoProvider)
    {
        // An empty wrapper is created and then filled by deep copy from a wrapper bound to cls and
        // the named method, with the parameter types listed in the Class[].
        __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc proc = new __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc();
        new __fpc_virtualclassmethod_IsAlgorithmSupportedIdProc(cls, "IsAlgorithmSupported__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgID, CryptoProvider);
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc proc = new __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc();
        // Class.forName("[B") yields the class of byte[], which is why this overload declares
        // ClassNotFoundException.
        new __fpc_virtualclassmethod_IsAlgorithmSupportedOidProc(cls, "IsAlgorithmSupported__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgOID, CryptoProvider);
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_DefaultLengthsIdProc proc = new __fpc_virtualclassmethod_DefaultLengthsIdProc();
        // The Class[] has to list the target's parameters exactly, starting with Class.class, or
        // binding the named method fails.
        new __fpc_virtualclassmethod_DefaultLengthsIdProc(cls, "GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        proc.invoke(AlgID, Lens, CryptoProvider);
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_DefaultLengthsOidProc proc = new __fpc_virtualclassmethod_DefaultLengthsOidProc();
        new __fpc_virtualclassmethod_DefaultLengthsOidProc(cls, "GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        proc.invoke(OID, Lens, CryptoProvider);
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc proc = new __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc();
        // The manager-aware target overload is picked by its four-entry parameter type list.
        new __fpc_virtualclassmethod_IsAlgorithmSupportedIdManagerProc(cls, "IsAlgorithmSupported__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgID, Manager, CryptoProvider);
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc proc = new __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc();
        new __fpc_virtualclassmethod_IsAlgorithmSupportedOidManagerProc(cls, "IsAlgorithmSupported__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgOID, Manager, CryptoProvider);
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_DefaultLengthsIdManagerProc proc = new __fpc_virtualclassmethod_DefaultLengthsIdManagerProc();
        new __fpc_virtualclassmethod_DefaultLengthsIdManagerProc(cls, "GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        proc.invoke(AlgID, Lens, Manager, CryptoProvider);
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_DefaultLengthsOidManagerProc proc = new __fpc_virtualclassmethod_DefaultLengthsOidManagerProc();
        new __fpc_virtualclassmethod_DefaultLengthsOidManagerProc(cls, "GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        proc.invoke(OID, Lens, Manager, CryptoProvider);
    }

    /**
     * No-argument constructor: runs only the base constructor and skips Init, so padding, mode and
     * algorithm fields stay at their Java defaults.
     */
    public TElSymmetricCrypto()
    {
        super();
    }

    /**
     * Base implementation of the id-based Create target; it always builds a TElSymmetricCrypto
     * whatever class is passed in cls.
     */
    public static TElSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        return new TElSymmetricCrypto(AlgID, Mode, CryptoProvider);
    }

    /**
     * Public entry point for id-based creation: it binds cls's Create__fpcvirtualclassmethod__
     * with matching parameter types and returns what that target builds.
     */
    public static TElSymmetricCrypto Create(Class<? extends TElSymmetricCrypto> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_CreateIdProc proc = new __fpc_virtualclassmethod_CreateIdProc();
        new __fpc_virtualclassmethod_CreateIdProc(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgID, Mode, CryptoProvider);
    }

    public static TElSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        return new TElSymmetricCrypto(AlgOID, Mode, CryptoProvider);
    }

    public static TElSymmetricCrypto Create(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_CreateOidProc proc = new __fpc_virtualclassmethod_CreateOidProc();
        new __fpc_virtualclassmethod_CreateOidProc(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgOID, Mode, CryptoProvider);
    }

    /**
     * Base target for mode-only creation; it goes through the constructor that forces cmDefault
     * for stream ciphers and replaces mode ordinal 0 with cmCBC.
     */
    public static TElSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        return new TElSymmetricCrypto(Mode, CryptoProvider);
    }

    public static TElSymmetricCrypto Create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_CreateModeProc proc = new __fpc_virtualclassmethod_CreateModeProc();
        new __fpc_virtualclassmethod_CreateModeProc(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(Mode, CryptoProvider);
    }

    public static TElSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return new TElSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
    }

    public static TElSymmetricCrypto Create(Class<? extends TElSymmetricCrypto> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_CreateIdManagerProc proc = new __fpc_virtualclassmethod_CreateIdManagerProc();
        new __fpc_virtualclassmethod_CreateIdManagerProc(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgID, Mode, Manager, CryptoProvider);
    }

    public static TElSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return new TElSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
    }

    public static TElSymmetricCrypto Create(Class<? extends TElSymmetricCrypto> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_CreateOidManagerProc proc = new __fpc_virtualclassmethod_CreateOidManagerProc();
        new __fpc_virtualclassmethod_CreateOidManagerProc(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(AlgOID, Mode, Manager, CryptoProvider);
    }

    public static TElSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return new TElSymmetricCrypto(Mode, Manager, CryptoProvider);
    }

    /**
     * Manager-aware mode-only creation; the target is resolved on cls with the four-entry
     * parameter type list.
     */
    public static TElSymmetricCrypto Create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        __fpc_virtualclassmethod_CreateModeManagerProc proc = new __fpc_virtualclassmethod_CreateModeManagerProc();
        new __fpc_virtualclassmethod_CreateModeManagerProc(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(Mode, Manager, CryptoProvider);
    }

    /**
     * Called from the static initializer; its body is empty.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Throws any Throwable, checked or not, without a throws clause, because the unchecked cast to
     * T is erased at run time. Callers write "throw rethrow(...)" so the compiler sees the
     * statement ends the path, and the method never actually returns.
     */
    private static <T extends java.lang.Throwable> RuntimeException rethrow(java.lang.Throwable t) throws T
    {
        throw (T)t;
    }
}
