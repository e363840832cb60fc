/*
 * Runs a Bouncy Castle BlockCipher as the block function of TElBuiltInSymmetricCrypto.
 * SetKeyMaterial checks the IV and key lengths, and an ExpandKey method builds an engine keyed for
 * one direction. EncryptBlock or DecryptBlock then hand each 16-byte block to that engine. FEngine
 * is assigned only during key expansion, so expansion must happen before any block call.
 */
package ObnoRix.Base;

import java.util.function.Supplier;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Base of the built-in 16-byte block ciphers whose block function is a Bouncy Castle engine; the
 * modes of operation run in TElBuiltInSymmetricCrypto. A subclass names its engine, its default
 * key length and the key lengths it accepts.
 */
public abstract class TElBuiltInEngineSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Null until a key expansion; each expansion replaces it.
	 */
	protected BlockCipher FEngine;
	private final Supplier<BlockCipher> FEngineFactory;
	private final int[] FKeyLengths;

	protected TElBuiltInEngineSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode, Supplier<BlockCipher> EngineFactory, int DefaultKeySize, int[] KeyLengths)
	{
		super(Mode);
		FEngineFactory = EngineFactory;
		FKeyLengths = KeyLengths;
		FBlockSize = 16;
		FKeySize = DefaultKeySize;
	}

	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		byte[] IV = Material.SBCryptoProv$$72GetIV$public();
		int Len = (IV != null) ? IV.length : 0;
		// An absent or empty IV passes; any other IV must be exactly one 16-byte block.
		if (Len != 0 && Len != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		byte[] Value = Material.SBCryptoProv$$68GetValue$public();
		Len = (Value != null) ? Value.length : 0;
		boolean Allowed = false;
		// Len must equal one entry of FKeyLengths; a null value counts as 0 and is checked like
		// any other length.
		for (int KeyLength : FKeyLengths)
			Allowed |= Len == KeyLength;
		if (!Allowed)
			throw new EElSymmetricCryptoError("Invalid key material");
		super.SetKeyMaterial(Material);
	}

	private void InitEngine(boolean Encryption)
	{
		// A fresh engine each time, so an engine keyed for one direction is never reused for the
		// other.
		FEngine = FEngineFactory.get();
		FEngine.init(Encryption, new KeyParameter(FKeyMaterial.SBCryptoProv$$68GetValue$public()));
	}

	protected void ExpandKeyForEncryption()
	{
		InitEngine(true);
	}

	protected void ExpandKeyForDecryption()
	{
		InitEngine(false);
	}

	protected void EncryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		FEngine.processBlock(Buffer, Index, OutBuffer, OutIndex);
	}

	protected void DecryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		FEngine.processBlock(Buffer, Index, OutBuffer, OutIndex);
	}
}
