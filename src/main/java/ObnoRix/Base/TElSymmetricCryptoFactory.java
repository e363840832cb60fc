/*
 * Builds symmetric cipher objects and answers algorithm queries by picking a crypto provider. Each
 * public query picks that provider in the same order: an explicitly set provider first, otherwise
 * the set provider manager, otherwise the default manager from SBCryptoProvManager. CreateInstance
 * checks that the chosen provider supports the algorithm and mode, then picks the RC4, GOST or
 * generic TElSymmetricCrypto class. The provider and manager fields are the only state, and
 * changing them through the setters affects every later call.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElSymmetricCryptoFactory extends TObject
{
	/**
	 * When non-null, every method below uses this provider directly and never consults the manager
	 * field.
	 */
	TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Consulted only while FCryptoProvider is null; if this is null as well, the default manager
	 * is used instead.
	 */
	TElCustomCryptoProviderManager FCryptoProviderManager;
	
	static
	{
		// The helper's body is empty, so class loading does no further work here.
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
        // Nothing of its own is released; the provider and manager references are left as they
        // are.
        super.Destroy();
	}
	
	/// <summary>
	/// Creates an instance of proper TElSymmetricCrypto descendant by algorithm OID and cipher mode.
	/// </summary>
	/// <param name="OID">Algorithm OID.</param>
	/// <param name="Mode">Cipher mode.</param>
	/// <returns>TElSymmetricCrypto descendant value, if an algorithm was found; otherwise NULL.</returns>
	public final TElSymmetricCrypto CreateInstance(byte[] OID, TSBSymmetricCryptoMode Mode)
	{
		TElCustomCryptoProvider Prov = null;
		// With no explicit provider, the manager is asked for a suitable provider for this OID and
		// the converted mode; that lookup can return null.
		if (FCryptoProvider == null)
		{
			TElCustomCryptoProviderManager Manager = null;
			if (FCryptoProviderManager != null)
			{
				Manager = FCryptoProviderManager;
			}
			else
			{
				Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
			}
			Prov = Manager.GetSuitableProvider(OID, SBUtils.EmptyBuffer(), 
				SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode));
		}
		else
		{
			Prov = FCryptoProvider;
		}
		// Support is checked even for an explicit provider, so a provider lacking the OID and mode
		// pair yields null rather than an object; a null from the manager lookup also ends at the
		// null return.
		if (Prov != null  &&  Prov.IsAlgorithmSupported(OID, SBUtils.EmptyBuffer(), 
			SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode)))
		{
			// OIDs are matched by comparing content, not by array identity.
			if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989)))
			{
				// These constructors receive Prov, the provider chosen and checked above.
				return new TElGOST28147SymmetricCrypto(OID, Mode, Prov);
			}
			else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RC4)))
			{
				return new TElRC4SymmetricCrypto(OID, Mode, Prov);
			}
			else
			{
				return new TElSymmetricCrypto(OID, Mode, Prov);
			}
		}
		else
		{
			return null;
		}
	}

	/// <summary>
	/// Creates an instance of proper <c>TElSymmetricCrypto</c> descendant by algorithm identifier and cipher mode.
	/// </summary>
	/// <param name="Alg">An algorithm identifier.</param>
	/// <param name="Mode">Cipher mode.</param>
	/// <returns>TElSymmetricCrypto descendant value, if an algorithm was found; otherwise NULL.</returns>
	public final TElSymmetricCrypto CreateInstance(int Alg, TSBSymmetricCryptoMode Mode)
	{
		TElCustomCryptoProviderManager Manager = null;
		TElCustomCryptoProvider Prov = null;
		// Manager is assigned only on this branch, so with an explicit provider set, null is what
		// gets passed to the constructors below.
		if (FCryptoProvider == null)
		{
			if (FCryptoProviderManager != null)
			{
				Manager = FCryptoProviderManager;
			}
			else
			{
				Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
			}
			Prov = Manager.GetSuitableProvider(Alg, SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode));
		}
		else
		{
			Prov = FCryptoProvider;
		}
			if (Prov != null  &&  Prov.IsAlgorithmSupported(Alg, SBSymmetricCrypto.ConvertSymmetricCryptoMode(Mode)))
        {
        // Any identifier other than the two listed cases gets the generic class.
        switch (Alg)
        {
			// RC4
			case 28673:
				return new TElRC4SymmetricCrypto(Alg, Mode, Manager, Prov);
			// GOST 28147-89
			case 28707:
				return new TElGOST28147SymmetricCrypto(Alg, Mode, Manager, Prov);
            default:
				return new TElSymmetricCrypto(Alg, Mode, Manager, Prov);
        }
		}
		else
		{
			return null;
		}
	}

	/// <summary>
	/// Returns a value indicating whether the specified encryption algorithm is supported. 
	/// </summary>
	/// <param name="OID">Algorithm OID.</param>
	/// <returns>True if the algorithm is supported.</returns>
	public final boolean IsAlgorithmSupported(byte[] OID)
	{
		// Same selection order as CreateInstance, but the manager answers directly rather than
		// picking a provider first, with 0 passed in the mode position.
		if (FCryptoProvider == null)
		{
			if (FCryptoProviderManager == null)
			{
				return SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(OID, SBUtils.EmptyBuffer(), 0);
			}
			else
			{
				return FCryptoProviderManager.IsAlgorithmSupported(OID, SBUtils.EmptyBuffer(), 0);
			}
		}
		else
		{
			return FCryptoProvider.IsAlgorithmSupported(OID, SBUtils.EmptyBuffer(), 0);
		}
	}

	/// <summary>
	/// Returns a value indicating whether the specified encryption algorithm is supported. 
	/// </summary>
	/// <param name="Alg">An algorithm identifier.</param>
	/// <returns>True if the algorithm is supported.</returns>
	public final boolean IsAlgorithmSupported(int Alg)
	{
		// Integer-identifier counterpart of the OID check above, following the same three-way
		// choice.
		if (FCryptoProvider == null)
		{
			if (FCryptoProviderManager == null)
			{
				return SBCryptoProvManager.DefaultCryptoProviderManager().IsAlgorithmSupported(Alg, 0);
			}
			else
			{
				return FCryptoProviderManager.IsAlgorithmSupported(Alg, 0);
			}
		}
		else
		{
			return FCryptoProvider.IsAlgorithmSupported(Alg, 0);
		}
	}

	/**
	 * Picks the provider in the same order with mode 0, then fills Lens in place from two separate
	 * property lookups: default key size into KeyLen, block size into BlockLen. Returns true once
	 * both are assigned.
	 */
	public final boolean GetDefaultKeyAndBlockLengths(int Alg, TElSymmetricKeyAndBlockLengths Lens)
	{
		TElCustomCryptoProvider Prov = null;
		if (FCryptoProvider == null)
		{
			TElCustomCryptoProviderManager Manager = null;
			if (FCryptoProviderManager == null)
			{
				Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
			}
			else
			{
				Manager = FCryptoProviderManager;
			}
			Prov = Manager.GetSuitableProvider(Alg, 0);
		}
		else
		{
			Prov = FCryptoProvider;
		}
		Lens.KeyLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(Prov.GetAlgorithmProperty(Alg, 0,
            TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(Prov.GetAlgorithmProperty(Alg, 0, 
			TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        return true;
	}

	/**
	 * OID counterpart of the method above, with the same steps and an empty buffer in the second
	 * argument position.
	 */
	public final boolean GetDefaultKeyAndBlockLengths(byte[] OID, TElSymmetricKeyAndBlockLengths Lens)
	{
		TElCustomCryptoProvider Prov = null;
		if (FCryptoProvider == null)
		{
			TElCustomCryptoProviderManager Manager = null;
			if (FCryptoProviderManager == null)
			{
				Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
			}
			else
			{
				Manager = FCryptoProviderManager;
			}
			Prov = Manager.GetSuitableProvider(OID, SBUtils.EmptyBuffer(), 0);
		}
		else
		{
			Prov = FCryptoProvider;
		}
		Lens.KeyLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(Prov.GetAlgorithmProperty(OID, SBUtils.EmptyBuffer(), 0,
            TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.GetIntegerPropFromBuffer(Prov.GetAlgorithmProperty(OID, SBUtils.EmptyBuffer(), 0,
			TBufferTypeConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        return true;
	}

	/**
	 * Reads the same field as GetCryptoProvider.
	 */
	public final TElCustomCryptoProvider TElSymmetricCryptoFactory$CryptoProvider$public$getter$366()
	{
		return FCryptoProvider;
	}
	
	/**
	 * Writes the same field as SetCryptoProvider.
	 */
	public final void TElSymmetricCryptoFactory$CryptoProvider$public$setter$367(TElCustomCryptoProvider newValue)
	{
        FCryptoProvider = newValue;
	}
	

	public final TElCustomCryptoProviderManager TElSymmetricCryptoFactory$CryptoProviderManager$public$getter$370()
	{
		return FCryptoProviderManager;
	}
	
	/**
	 * Writes the same field as SetCryptoProviderManager; it takes effect only while no provider is
	 * set.
	 */
	public final void TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(TElCustomCryptoProviderManager newValue)
	{
		FCryptoProviderManager = newValue;
	}
	
	public final TElCustomCryptoProvider GetCryptoProvider()
	{
		return FCryptoProvider;
	}

	/**
	 * Setting null returns selection to the manager path on the next call.
	 */
	public final void SetCryptoProvider(TElCustomCryptoProvider Value)
	{
		FCryptoProvider = Value;
	}

	public final TElCustomCryptoProviderManager GetCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;	
	}
	
	/**
	 * Empty, so the static block's call has no effect.
	 */
	public static void fpc_init_typed_consts_helper(){}
}
