package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Abstract base for GOST signers: holds the secret and public keys as TLInt values; subclasses
 * supply signing, verification and key generation.
 */
public abstract class TElGOSTSignerBase extends TObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected TLInt fSecretKey;
	protected TLInt fPublicKey;

	protected final void SetSecretKey(TLInt V)
	{
		// LCopy takes the field through a one-element array so it can replace the TLInt reference;
		// the slot is stored back into the field afterwards.
		TLInt[] tlis = new TLInt[1];
		tlis[0] = fSecretKey;
		SBMath.LCopy(tlis, V);
		fSecretKey = tlis[0];
	}

	protected final void SetPublicKey(TLInt V)
	{
		TLInt[] tlis = new TLInt[1];
		tlis[0] = fPublicKey;
		SBMath.LCopy(tlis, V);
		fPublicKey = tlis[0];
	}

	@Override
	public void Destroy()
	{
		// Both keys are released before the inherited teardown; each field takes whatever LDestroy
		// leaves in the slot.
		TLInt[] tlis = new TLInt[1];
		tlis[0] = fSecretKey;
		SBMath.LDestroy(tlis);
		fSecretKey = tlis[0];
		TLInt[] tlis1 = new TLInt[1];
		tlis1[0] = fPublicKey;
		SBMath.LDestroy(tlis1);
		fPublicKey = tlis1[0];
		super.Destroy();
	}

	/**
	 * Loads secret key from the string containing HEX key representation.
	 *
	 * @param HexStr
	 *            String with hex GOST secret key representation.
	 */
	public final void AssignSecretKey(String HexStr)
	{
		TLInt[] tlis = new TLInt[1];
		tlis[0] = fSecretKey;
		// LInit also works on the array slot, so the field may end up referring to a different
		// TLInt after parsing.
		SBMath.LInit(tlis, HexStr);
		fSecretKey = tlis[0];
	}

	/**
	 * Loads public key from the string containing HEX key representation.
	 *
	 * @param HexStr
	 *            String with hex GOST public key representation.
	 */
	public final void AssignPublicKey(String HexStr)
	{
		TLInt[] tlis = new TLInt[1];
		tlis[0] = fPublicKey;
		SBMath.LInit(tlis, HexStr);
		fPublicKey = tlis[0];
	}

	/**
	 * Signs the specified data.
	 *
	 * @param Data
	 *            Data to be signed.
	 * @return Signature byte representation.
	 */
	public abstract byte[] Sign(byte[] Data);

	/**
	 * Verifies signature for the specified data.
	 *
	 * @param Data
	 *            Specified data.
	 * @param Signature
	 *            Data signature.
	 * @return True if the signature is valid and false otherwise.
	 */
	public abstract boolean Verify(byte[] Data, byte[] Signature);

	/**
	 * Generates keys for the signer.
	 */
	public abstract void Generate_Keys();

	/**
	 * Specifies or retrieves the secret key used.
	 */
	public final TLInt getSecretKey()
	{
		// Returns the stored reference itself, not a copy.
		TLInt result = fSecretKey;
		return result;
	}

	public final void setSecretKey(TLInt V)
	{
		SetSecretKey(V);
	}

	/**
	 * Specifies or retrieves the public key used.
	 */
	public final TLInt getPublicKey()
	{
		TLInt result = fPublicKey;
		return result;
	}

	public final void setPublicKey(TLInt V)
	{
		SetPublicKey(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
