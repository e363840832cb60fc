/*
 * Holds an HMAC key value and nonce inside a provider key object, together with the provider it
 * belongs to. Constructors either have a provider create a fresh key or adopt a supplied one,
 * filling in a missing provider from a manager, the default manager, or the key itself. The value
 * and nonce accessors read and write that key object directly. Destroy hands the key back to its
 * provider for release.
 */
package ObnoRix.Base;

public class TElHMACKeyMaterial extends TElKeyMaterial
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	TElCustomCryptoKey FKey;
	TElCustomCryptoProvider FCryptoProvider;
	TElCustomCryptoProviderManager FCryptoProviderManager;

	// the key value; named apart from TElKeyMaterial.GetKey, which returns the provider key
	public final byte[] GetKeyValue()
	{
		byte[] result = new byte[0];
		result = FKey.GetValue();
		return result;
	}

	public final void SetKey(byte[] Value)
	{
		FKey.SetValue(SBUtils.CloneArray(Value));
	}

	public final byte[] GetNonce()
	{
		byte[] result = new byte[0];
		result = FKey.GetIV();
		return result;
	}

	public final void SetNonce(byte[] Value)
	{
		FKey.SetIV(SBUtils.CloneArray(Value));
	}

	public final TElCustomCryptoProvider GetCryptoProvider()
	{
		TElCustomCryptoProvider result = FCryptoProvider;
		return result;
	}

	public TElHMACKeyMaterial(TElCustomCryptoProvider Prov)
	{
		super();
		if (Prov == null)
		{
			// With no provider given, the default manager chooses one that creates the key.
			Prov = SBCryptoProvManager.DefaultCryptoProviderManager().GetSuitableProvider(11, 29448, 0, null, null);
		}
		FKey = Prov.CreateKey(29448, 0, null);
		FCryptoProvider = Prov;
	}

	public TElHMACKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
	{
		super();
		if (Prov == null)
		{
			// An adopted key with no provider passed takes the provider it reports.
			Prov = Key.TElCustomCryptoKey$CryptoProvider$public$getter$80();
		}
		FKey = Key;
		FCryptoProvider = Prov;
	}

	public TElHMACKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super();
		if (Prov == null)
		{
			if (Manager == null)
			{
				Manager = SBCryptoProvManager.DefaultCryptoProviderManager();
			}
			Prov = Manager.GetSuitableProvider(11, 29448, 0, null, null);
		}
		FKey = Prov.CreateKey(29448, 0, null);
		FCryptoProvider = Prov;
		FCryptoProviderManager = Manager;
	}

	public TElHMACKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super();
		if (Prov == null)
		{
			Prov = Key.TElCustomCryptoKey$CryptoProvider$public$getter$80();
		}
		FKey = Key;
		FCryptoProvider = Prov;
		FCryptoProviderManager = Manager;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
		if (FKey != null)
		{
			// Release goes through the key's own provider, which can differ from FCryptoProvider.
			TElCustomCryptoProvider provider = FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80();
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
			keys[0] = FKey;
			// ReleaseKey receives a one-slot array, and FKey takes whatever it leaves there.
			provider.ReleaseKey(keys);
			FKey = keys[0];
		}
	}

	/**
	 * Leaves FKey null, so Destroy skips the release.
	 */
	public TElHMACKeyMaterial()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
