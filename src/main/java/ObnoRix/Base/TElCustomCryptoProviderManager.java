/*
 * Keeps a registry of crypto provider objects and picks which one serves a request for an
 * operation or algorithm. Registering a provider attaches this manager to it, and the first
 * provider registered becomes the default; unregistering clears that back-reference and refuses to
 * remove the default. GetSuitableProvider tries the default first, then scans the list in order
 * for the first enabled provider that reports support, and throws when none does. The yes/no,
 * property and class queries skip the default step and scan only enabled providers. The list and
 * the default are read under the read lock of FLock and changed under its write lock, each
 * released in a finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCryptoProviderManager extends TObject
{
    /**
     * Registered providers in registration order; every scan below walks it from index 0 upward,
     * so an earlier provider wins over a later one that also qualifies.
     */
    protected ArrayList FProviders = new ArrayList();
    /**
     * Reader/writer lock guarding FProviders and FDefaultProvider; each WaitToRead or WaitToWrite
     * is paired with Done in a finally, so an exception in the body does not leave it held.
     */
    protected TElSharedResource FLock = new TElSharedResource();
    /**
     * Provider that GetSuitableProvider tries first; it stays null until the first
     * RegisterCryptoProvider call.
     */
    protected TElCustomCryptoProvider FDefaultProvider = null;

    /**
     * Reads the default under the read lock, so the value is not taken while a writer is changing
     * it.
     */
    protected final TElCustomCryptoProvider GetDefaultCryptoProvider()
    {
        TElCustomCryptoProvider result;
        FLock.WaitToRead();
        try
        {
            result = FDefaultProvider;
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * Index is handed straight to the list; no range check is made here.
     */
    protected final TElCustomCryptoProvider GetCryptoProvider(int Index)
    {
        TElCustomCryptoProvider result;
        FLock.WaitToRead();
        try
        {
            result = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(Index));
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    protected final int GetCount()
    {
        int result;
        FLock.WaitToRead();
        try
        {
            result = FProviders.GetCount();
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * Field initializers run after super() and before Init, so a subclass override of Init already
     * sees FProviders and FLock created.
     */
    public TElCustomCryptoProviderManager()
    {
        super();
        Init();
    }

    /**
     * Deinit runs while the lock and the list still exist, and only then are they freed.
     * FreeAndNil takes a one-element array as a by-reference slot, and each field is reloaded from
     * that slot afterwards.
     */
    @Override
    public void Destroy()
    {
        Deinit();
        Object[]  __x0 = new Object[1];
        __x0[0] = FLock;
        SBUtils.FreeAndNil(__x0);
        FLock = (TElSharedResource)(__x0[0]);
        Object[]  __x1 = new Object[1];
        __x1[0] = FProviders;
        SBUtils.FreeAndNil(__x1);
        FProviders = (ArrayList)(__x1[0]);
        super.Destroy();
    }

    /**
     * Empty hook for subclasses, run at the end of construction.
     */
    public void Init()
    {
        
    }

    /**
     * Empty hook for subclasses, run first in Destroy.
     */
    public void Deinit()
    {
        
    }
    
    /**
     * Returns the index that Add gave the provider. The provider becomes the default only when no
     * default exists yet, so the first provider registered stays the default until it is changed
     * explicitly.
     */
    public final int RegisterCryptoProvider(TElCustomCryptoProvider Prov)
    {
        int result;
        FLock.WaitToWrite();
        try
        {
            Prov.SetCryptoProviderManager(this);
            result = FProviders.Add(Prov);
            if (FDefaultProvider == null)
                FDefaultProvider = Prov;
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * The current default is refused with an EElCryptoProviderManagerError. A provider that is not
     * in the list gives a negative index, and the call then changes nothing. The provider's
     * manager field is cleared before removal, so it no longer points at this manager.
     */
    public final void UnregisterCryptoProvider(TElCustomCryptoProvider Prov)
    {
        FLock.WaitToWrite();
        try
        {
            if (GetDefaultCryptoProvider() == Prov)
                throw rethrow(new EElCryptoProviderManagerError("Cannot unregister the default cryptographic provider"));
            int Index = FProviders.indexOf(Prov);
            if (Index >= 0)
            {
                Prov.FCryptoProviderManager = null;
                FProviders.RemoveAt(Index);
            }
        }
        finally
        {
            FLock.Done();
        }
    }

    /**
     * Works like the object overload, but by position; the index is not checked against the list
     * before GetElementByIndex is called.
     */
    public final void UnregisterCryptoProvider(int Index)
    {
        FLock.WaitToWrite();
        try
        {
            if (FDefaultProvider == FProviders.GetElementByIndex(Index))
                throw rethrow(new EElCryptoProviderManagerError("Cannot unregister the default cryptographic provider"));
            ((TElCustomCryptoProvider)(FProviders.GetElementByIndex(Index))).FCryptoProviderManager = null;
            FProviders.RemoveAt(Index);
        }
        finally
        {
            FLock.Done();
        }
    }
    
    /**
     * An unregistered provider is registered first, which also attaches this manager to it. If the
     * list was empty, registration has already made the provider the default, and the assignment
     * below repeats that.
     */
    public final void SetDefaultCryptoProvider(TElCustomCryptoProvider Prov)
    {
        FLock.WaitToWrite();
        try
        {
            int Index = FProviders.indexOf(Prov);
            if (Index < 0)
                RegisterCryptoProvider(Prov);
            FDefaultProvider = Prov;
        }
        finally
        {
            FLock.Done();
        }
    }

    /**
     * Sets the default to whatever sits at Index, without checking whether that provider is
     * enabled.
     */
    public final void SetDefaultCryptoProvider(int Index)
    {
        FLock.WaitToWrite();
        try
        {
            FDefaultProvider = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(Index));
        }
        finally
        {
            FLock.Done();
        }
    }

    /**
     * Makes a provider of class Value the default. Nothing happens when the current default is
     * already such an instance. isInstance returns false for null, so with no default set the
     * search always runs.
     */
    public final void SetDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> Value)
    {
        if (!Value.isInstance(FDefaultProvider))
        {
            FLock.WaitToWrite();
            try
            {
                boolean Done = false;
                
                int __for_end;
                int i = 0;
                // Index loop: i is set to -1 and pre-incremented. With 3 providers, __for_end is 2
                // and indices 0, 1 and 2 are tested; with none, __for_end is -1 and the body is
                // skipped.
                __for_end = FProviders.GetCount() - 1;
                if (__for_end >= i)
                {
                    --i;
                    do
                    {
                        if (Value.isInstance((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))))
                        {
                            FDefaultProvider = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(i));
                            Done = true;
                            break;
                        }
                    }
                    while (__for_end > i);
                }

                // When no registered provider is an instance of Value, a temporary provider of
                // that class is built only to obtain its default instance. The temporary is freed
                // in the finally even if GetDefaultInstance throws. The instance is then
                // registered and made the default.
                if (!Done)
                {
                    TElCustomCryptoProvider Prov = TElCustomCryptoProvider.Create(Value);
                    TElCustomCryptoProvider Inst;
                    try
                    {
                        Inst = Prov.GetDefaultInstance();
                    }
                    finally
                    {
                        Object[]  __x3 = new Object[1];
                        __x3[0] = Prov;
                        SBUtils.FreeAndNil(__x3);
                        Prov = (TElCustomCryptoProvider)(__x3[0]);
                    }

                    i = RegisterCryptoProvider(Inst);
                    // Reads the stored entry back by the index that registration returned.
                    FDefaultProvider = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(i));
                }
            }
            finally
            {
                FLock.Done();
            }
        }
    }

    /**
     * The default is tested first, without a GetEnabled check. When it declines, the list is
     * scanned in order for an enabled provider that accepts, and that scan may test the default
     * again. FDefaultProvider is dereferenced directly, so a provider must be registered before
     * this is called.
     */
    public final TElCustomCryptoProvider GetSuitableProvider(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        TElCustomCryptoProvider result = null;
        FLock.WaitToRead();
        try
        {
            if (!FDefaultProvider.IsOperationSupported(Operation, Algorithm, Mode, Key, Params))
            {
                
                int __for_end;
                int i = 0;
                __for_end = FProviders.GetCount() - 1;
                if (__for_end >= i)
                {
                    --i;
                    do
                    {
                        if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsOperationSupported(Operation, Algorithm, Mode, Key, Params)))
                        {
                            result = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(i));
                            break;
                        }
                    }
                    while (__for_end > i);
                }
            }
            else
                result = FDefaultProvider;
        }
        finally
        {
            FLock.Done();
        }
        // The lock has already been released here. A null result means no provider accepted, and
        // the message gives the operation, algorithm and mode as numbers.
        if (result != null)
            return result;
        else
            throw rethrow(new EElCryptoProviderManagerError(SBStrUtils.Format("Unsupported cryptographic operation. Operation: %d, Algorithm: %d, Mode: %d.", new Object[] {new Integer(Operation), new Integer(Algorithm), new Integer(Mode)})));
    }

    /**
     * Same selection as the numeric overload, with the algorithm given as OID bytes plus
     * parameters. The error message renders the OID as text and the parameters through
     * BinaryToString.
     */
    public final TElCustomCryptoProvider GetSuitableProvider(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        TElCustomCryptoProvider result = null;
        FLock.WaitToRead();
        try
        {
            if (!FDefaultProvider.IsOperationSupported(Operation, AlgOID, AlgParams, Mode, Key, Params))
            {
                
                int __for_end;
                int i = 0;
                __for_end = FProviders.GetCount() - 1;
                if (__for_end >= i)
                {
                    --i;
                    do
                    {
                        if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsOperationSupported(Operation, AlgOID, AlgParams, Mode, Key, Params)))
                        {
                            result = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(i));
                            break;
                        }
                    }
                    while (__for_end > i);
                }
            }
            else
                result = FDefaultProvider;
        }
        finally
        {
            FLock.Done();
        }
        if (result != null)
            return result;
        else
            throw rethrow(new EElCryptoProviderManagerError(SBStrUtils.Format("Unsupported cryptographic operation. Operation: %d, Algorithm: %s, Params: %s, Mode: %d.", new Object[] {new Integer(Operation), SBStrUtils.OIDToStr(AlgOID), SBUtils.BinaryToString(AlgParams), new Integer(Mode)})));
    }

    /**
     * Algorithm-only lookup through IsAlgorithmSupported. With no operation involved, the error
     * reports operation 0.
     */
    public final TElCustomCryptoProvider GetSuitableProvider(int Algorithm, int Mode)
    {
        TElCustomCryptoProvider result = null;
        FLock.WaitToRead();
        try
        {
            if (!FDefaultProvider.IsAlgorithmSupported(Algorithm, Mode))
            {
                
                int __for_end;
                int i = 0;
                __for_end = FProviders.GetCount() - 1;
                if (__for_end >= i)
                {
                    --i;
                    do
                    {
                        if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(Algorithm, Mode)))
                        {
                            result = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(i));
                            break;
                        }
                    }
                    while (__for_end > i);
                }
            }
            else
                result = FDefaultProvider;
        }
        finally
        {
            FLock.Done();
        }
        if (result != null)
            return result;
        else
            throw rethrow(new EElCryptoProviderManagerError(SBStrUtils.Format("Unsupported cryptographic operation. Operation: %d, Algorithm: %d, Mode: %d.", new Object[] {new Integer(0), new Integer(Algorithm), new Integer(Mode)})));
    }

    /**
     * OID form of the algorithm-only lookup; its error also reports operation 0.
     */
    public final TElCustomCryptoProvider GetSuitableProvider(byte[] AlgOID, byte[] AlgParams, int Mode)
    {
        TElCustomCryptoProvider result = null;
        FLock.WaitToRead();
        try
        {
            if (!FDefaultProvider.IsAlgorithmSupported(AlgOID, AlgParams, Mode))
            {
                
                int __for_end;
                int i = 0;
                __for_end = FProviders.GetCount() - 1;
                if (__for_end >= i)
                {
                    --i;
                    do
                    {
                        if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(AlgOID, AlgParams, Mode)))
                        {
                            result = (TElCustomCryptoProvider)(FProviders.GetElementByIndex(i));
                            break;
                        }
                    }
                    while (__for_end > i);
                }
            }
            else
                result = FDefaultProvider;
        }
        finally
        {
            FLock.Done();
        }
        if (result != null)
            return result;
        else
            throw rethrow(new EElCryptoProviderManagerError(SBStrUtils.Format("Unsupported cryptographic operation. Operation: %d, Algorithm: %s, Params: %s, Mode: %d.", new Object[] {new Integer(0), SBStrUtils.OIDToStr(AlgOID), SBUtils.BinaryToString(AlgParams), new Integer(Mode)})));
    }

    /**
     * True as soon as any enabled provider accepts. Unlike GetSuitableProvider, the default gets
     * no precedence, and disabled providers are never asked. An empty list gives false.
     */
    public final boolean IsOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        boolean result = false;
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsOperationSupported(Operation, Algorithm, Mode, Key, Params)))
                    {
                        result = true;
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * OID form of the check above, with the same scan and the same false result for an empty list.
     */
    public final boolean IsOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        boolean result = false;
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsOperationSupported(Operation, AlgOID, AlgParams, Mode, Key, Params)))
                    {
                        result = true;
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }
    
    /**
     * Algorithm-level check: true at the first enabled provider that supports Algorithm in Mode,
     * false if none does.
     */
    public final boolean IsAlgorithmSupported(int Algorithm, int Mode)
    {
        boolean result = false;
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(Algorithm, Mode)))
                    {
                        result = true;
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * OID form of the algorithm-level check.
     */
    public final boolean IsAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
    {
        boolean result = false;
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(AlgOID, AlgParams, Mode)))
                    {
                        result = true;
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * Overridable hook; this base version accepts every provider.
     */
    public boolean IsProviderAllowed(TElCustomCryptoProvider Prov)
    {
        boolean result = false;
        result = true;
        return result;
    }

    /**
     * Asks the first enabled provider that supports the algorithm and mode for the property. An
     * empty buffer results either when no provider qualifies or when that provider itself returns
     * one.
     */
    public final byte[] GetAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
    {
        byte[] result = new byte[0];
        // The no-match case returns the buffer from SBUtils.EmptyBuffer, not the fresh array
        // created above.
        result = SBUtils.EmptyBuffer();
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(Algorithm, Mode)))
                    {
                        result = ((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).GetAlgorithmProperty(Algorithm,  Mode, PropID);
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * OID form of the property lookup, with the same first-match rule and the same empty-buffer
     * default.
     */
    public final byte[] GetAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
    {
        byte[] result = new byte[0];
        result = SBUtils.EmptyBuffer();
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(AlgOID, AlgParams, Mode)))
                    {
                        result = ((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).GetAlgorithmProperty(AlgOID, AlgParams, Mode, PropID);
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * Finds the first enabled provider that supports Algorithm with mode 0 and asks it for the
     * class; returns 0 when no provider qualifies.
     */
    public final int GetAlgorithmClass(int Algorithm)
    {
        int result = 0;
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(Algorithm, 0)))
                    {
                        result = ((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).GetAlgorithmClass(Algorithm);
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * OID form of the class lookup; the support check also passes mode 0, and the result is 0 when
     * no provider qualifies.
     */
    public final int GetAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
    {
        int result = 0;
        FLock.WaitToRead();
        try
        {
            
            int __for_end;
            int i = 0;
            __for_end = FProviders.GetCount() - 1;
            if (__for_end >= i)
            {
                --i;
                do
                {
                    if (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(++i))).GetEnabled() && (((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).IsAlgorithmSupported(AlgOID, AlgParams, 0)))
                    {
                        result = ((TElCustomCryptoProvider)(FProviders.GetElementByIndex(i))).GetAlgorithmClass(AlgOID, AlgParams);
                        break;
                    }
                }
                while (__for_end > i);
            }
        }
        finally
        {
            FLock.Done();
        }
        return result;
    }

    /**
     * Public wrapper around the protected getter; the read lock is taken inside GetCryptoProvider.
     */
    public final TElCustomCryptoProvider GetCryptoProviderPublic(int Index)
    {
        TElCustomCryptoProvider result = GetCryptoProvider(Index);
        return result;
    }

    /**
     * Public wrapper around the protected count, read under the lock inside GetCount.
     */
    public final int GetCountPublic()
    {
        int result = GetCount();
        return result;
    }

    /**
     * Public wrapper around the protected default getter, with the same locking.
     */
    public final TElCustomCryptoProvider SBCryptoProv$$346GetDefaultCryptoProvider$public()
    {
        TElCustomCryptoProvider result = GetDefaultCryptoProvider();
        return result;
    }

    /**
     * Empty; the static initializer calls it once when the class loads.
     */
    public static void initTypedConsts()
    {
        
    }
    
    static
    {
        initTypedConsts();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so any Throwable passes through. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
