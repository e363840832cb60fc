/*
 * Holds the Elgamal values as properties of the provider key in FKey and delegates every operation
 * to that key. The values can be loaded one by one through SetKeyProp, or as an encoded blob
 * through the key's import and export. Assign and clone replace FKey with a copy made by the
 * source key's CryptoProvider and take over the source's provider and manager.
 */
package ObnoRix.Base;

/**
 * Elgamal key material backed by the provider key in FKey: the prime P, generator G, secret X
 * and public Y = G^X mod P are properties of that key.
 */
public class TElElGamalKeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * The key is created under 29699, the same algorithm number that TElElGamalPublicKeyCrypto
	 * reports, through FProvider as the base constructor leaves it.
	 */
	public TElElGamalKeyMaterial(TElCustomCryptoProvider Prov)
	{
		super(Prov);
		FKey = FProvider.CreateKey(29699, 0, null);
	}

	public TElElGamalKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super(Manager, Prov);
		FKey = FProvider.CreateKey(29699, 0, null);
	}

	public TElElGamalKeyMaterial()
	{
		// Passes a null provider to the one-argument constructor, so the base class decides which
		// provider FProvider ends up holding.
		this((TElCustomCryptoProvider) null);
	}

	@Override
	protected void InternalGenerate(int Bits)
	{
		// Bits goes straight to the key's Generate, together with a new TSBProgressFunc.
		FKey.Generate(Bits, null, new TSBProgressFunc(), null);
	}

	@Override
	public boolean GetValid()
	{
		return FKey.SBCryptoProv$$59GetIsValid$public();
	}

	@Override
	public int GetBits()
	{
		return FKey.SBCryptoProv$$62GetBits$public();
	}

	/**
	 * Each getter reads one property of FKey at the time of the call, so the result reflects the
	 * key's current state.
	 */
	protected final byte[] GetProp(TBufferTypeConst PropID)
	{
		return FKey.GetKeyProp(TBufferTypeConst.assign(PropID), SBUtils.EmptyBuffer());
	}

	public final byte[] GetP()
	{
		return GetProp(SBCryptoProv.SB_KEYPROP_ELGAMAL_P);
	}

	public final byte[] GetG()
	{
		return GetProp(SBCryptoProv.SB_KEYPROP_ELGAMAL_G);
	}

	public final byte[] GetX()
	{
		return GetProp(SBCryptoProv.SB_KEYPROP_ELGAMAL_X);
	}

	public final byte[] GetY()
	{
		return GetProp(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y);
	}

	/**
	 * Loads a public key from its values; copies are made.
	 */
	public final void LoadPublic(byte[] P, int PStartIndex, int PSize, byte[] G, int GStartIndex, int GSize, byte[] Y, int YStartIndex, int YSize)
	{
		// FKey.Reset runs before the new properties are set. LoadSecret depends on this order and
		// sets X only after this method returns.
		FKey.Reset();
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.CloneBuffer(P, PStartIndex, PSize));
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.CloneBuffer(G, GStartIndex, GSize));
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.CloneBuffer(Y, YStartIndex, YSize));
	}

	/**
	 * Loads a secret key from its values; copies are made.
	 */
	public final void LoadSecret(byte[] P, int PStartIndex, int PSize, byte[] G, int GStartIndex, int GSize, byte[] Y, int YStartIndex, int YSize, byte[] X, int XStartIndex, int XSize)
	{
		LoadPublic(P, PStartIndex, PSize, G, GStartIndex, GSize, Y, YStartIndex, YSize);
		// X must come after LoadPublic, because LoadPublic begins with FKey.Reset.
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.CloneBuffer(X, XStartIndex, XSize));
	}

	@Override
	public void LoadPublic(byte[] Buffer, int Index, int Size)
	{
		FKey.ImportPublic(Buffer, Index, Size, null);
	}

	@Override
	public void LoadSecret(byte[] Buffer, int Index, int Size)
	{
		FKey.ImportSecret(Buffer, Index, Size, null);
	}

	@Override
	public void SavePublic(byte[] Buffer, int Index, TSBInteger Size)
	{
		// Buffer and Size are passed in through one-element arrays, and the size that the export
		// reports is copied back into Size.
		byte[][] Buf = new byte[][] { Buffer };
		int[] Sz = new int[] { Size.Value };
		FKey.ExportPublic(Buf, Index, Sz, null);
		Size.Value = Sz[0];
	}

	@Override
	public void SaveSecret(byte[] Buffer, int Index, TSBInteger Size)
	{
		byte[][] Buf = new byte[][] { Buffer };
		int[] Sz = new int[] { Size.Value };
		FKey.ExportSecret(Buf, Index, Sz, null);
		Size.Value = Sz[0];
	}

	@Override
	public void Assign(TElKeyMaterial Source)
	{
		if (!(Source instanceof TElElGamalKeyMaterial))
			throw new EElPublicKeyCryptoError("Invalid key material type");
		// The current key is released through FProvider before FKey is replaced. The copy comes
		// from the source key's CryptoProvider, and the source's provider and manager are adopted,
		// so FKey and FProvider stay consistent.
		TElCustomCryptoKey[] Keys = new TElCustomCryptoKey[] { FKey };
		FProvider.ReleaseKey(Keys);
		FKey = ((TElElGamalKeyMaterial) Source).FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(((TElElGamalKeyMaterial) Source).FKey);
		FProvider = ((TElElGamalKeyMaterial) Source).FProvider;
		FProviderManager = ((TElElGamalKeyMaterial) Source).FProviderManager;
	}

	@Override
	public Object clone()
	{
		// The new object first creates its own key through the same provider, and Assign then
		// releases that key and replaces it with a clone of this one.
		TElElGamalKeyMaterial Result = new TElElGamalKeyMaterial(FProviderManager, FProvider);
		Result.Assign(this);
		return Result;
	}

	@Override
	public boolean Equals(TElKeyMaterial Source, boolean PublicOnly)
	{
		// Material of any other type, and null, compares unequal. PublicOnly is passed through to
		// the key's comparison.
		return (Source instanceof TElElGamalKeyMaterial) && FKey.Equals(((TElElGamalKeyMaterial) Source).FKey, PublicOnly, null);
	}

	@Override
	public void ClearSecret()
	{
		FKey.ClearSecret();
	}

	@Override
	public void ClearPublic()
	{
		FKey.ClearPublic();
	}
}
