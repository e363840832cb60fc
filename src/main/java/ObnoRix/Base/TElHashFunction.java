package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A hash or MAC function. The provider and manager arguments choose where the computation runs;
 * every provider here computes with the built-in functions, so the work is done by a
 * TElBuiltInHashFunction. A MAC takes its key from an HMAC key material.
 */
public class TElHashFunction extends TObject
{
	protected TElBuiltInHashFunction FFunction;
	protected int FAlgorithm;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TElHMACKeyMaterial FKey;

	public TElHashFunction(int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		this(Algorithm, (TElCPParameters) null, (TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElHashFunction(int Algorithm, TElCPParameters Params, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super();
		FAlgorithm = Algorithm;
		FCryptoProvider = CryptoProvider;
		FCryptoProviderManager = Manager;
		FFunction = new TElBuiltInHashFunction(Algorithm, Params, null);
	}

	/** The function of a hash algorithm given by its object identifier. */
	public TElHashFunction(byte[] OID, TElCPParameters Params, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		this(SBConstants.GetAlgorithmByOID(OID, true), Params, Manager, CryptoProvider);
	}

	public TElHashFunction(int Algorithm, TElHMACKeyMaterial Key)
	{
		this(Algorithm, Key, (TElCustomCryptoProviderManager) null, (TElCustomCryptoProvider) null);
	}

	public TElHashFunction(int Algorithm, TElHMACKeyMaterial Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super();
		FAlgorithm = Algorithm;
		FCryptoProvider = CryptoProvider;
		FCryptoProviderManager = Manager;
		FKey = Key;
		FFunction = new TElBuiltInHashFunction(Algorithm, null, (Key != null) ? Key.FKey : null);
	}

	public void Update(byte[] Buffer, int StartIndex, int Count)
	{
		FFunction.Update(Buffer, StartIndex, Count);
	}

	/** Hashes Count bytes read from Stream at its current position. */
	public void UpdateStream(TElStream Stream, long Count)
	{
		byte[] Buffer = new byte[16384];
		while (Count > 0)
		{
			int Read = Stream.Read(Buffer, 0, (int) Math.min(Buffer.length, Count));
			if (Read <= 0)
				break;
			FFunction.Update(Buffer, 0, Read);
			Count -= Read;
		}
	}

	public byte[] Finish()
	{
		return FFunction.Finish();
	}

	public void Reset()
	{
		FFunction.Reset();
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public static boolean IsAlgorithmSupported(Class<? extends TElHashFunction> cls, int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		return TElBuiltInHashFunction.IsAlgorithmSupported(Algorithm);
	}

	public static int GetDigestSizeBits(Class<? extends TElHashFunction> cls, int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		return TElBuiltInHashFunction.GetDigestSizeBits(Algorithm);
	}
}
