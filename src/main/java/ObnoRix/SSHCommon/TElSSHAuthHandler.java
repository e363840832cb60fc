/*
 * Abstract base for SSH signature and key handling. Subclasses supply the algorithm lookup, the
 * key-blob conversions, and signing and verification. The shared helpers reach the connection
 * through the attached container and its control. SetSSHClass keeps the container's handler
 * registration matched to the current attachment, and the helpers require a container to be
 * attached.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TMessageDigest160;

import org.freepascal.rtl.TObject;

public abstract class TElSSHAuthHandler extends TObject
{
	protected IElSSHAuthHandlerContainer FSSHClass;

	public abstract int GetAlgorithmFromClientKexDHReply(byte[] clientReply);

	public abstract boolean ValidateServerSignature(int signAlg, byte[] publicKey, byte[] signature,
																								  TMessageDigest160 exchangeHash, int[] keyVerifyResult,
																								  String[] language);

	public abstract int FindKeyByAlgorithm(TElSSHCustomKeyStorage ks, int SignAlgorithm);

	public abstract byte[] GetKeyBlob(TElSSHKey Key);

	public abstract TElSSHKey KeyBlobToKey(String Algorithm, byte[] KeyBlob);

	public abstract int HashAlgFromKey(TElSSHKey Key);

	public abstract byte[] CalculateServerSignature(TElSSHKey Key, byte[] ExchangeHash);

	public abstract boolean ServerValidateClientSignature(byte[] username, byte[] service, byte[] method,
																											  byte[] blob, boolean[] hasSignature);

	protected final void SetSSHClass(IElSSHAuthHandlerContainer Value)
	{
		// Assigning the same container again does nothing, which keeps the handler from being
		// registered twice; otherwise it leaves the old container before joining the new one, and
		// a null value simply detaches it.
		if (FSSHClass != Value)
		{
			if (FSSHClass != null)
				FSSHClass.RemoveAuthHandler(this);

			FSSHClass = Value;

			if (FSSHClass != null)
				FSSHClass.AddAuthHandler(this);

		}
	}

	/**
	 * Returns a deep copy of the control's SSH2 parameters, so changing the result does not affect
	 * the connection; FSSHClass must be non-null.
	 */
	protected final TSSH2Params GetSSH2Params()
	{
		TSSH2Params result = new TSSH2Params();
		FSSHClass.GetControl().FSSH2Params.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Forwards the validation request to the control; the flag is copied in and out through a
	 * one-element array, so the control's decision ends up in Validate[0].
	 */
	protected final void DoKeyValidate(TElSSHKey Key, boolean[] Validate)
	{
		TElSSHClass tempVar = FSSHClass.GetControl();
		boolean[] tempVar2 = new boolean[1];
		tempVar2[0] = Validate[0];
		tempVar.DoKeyValidate(Key, tempVar2);
		Validate[0] = tempVar2[0];
	}

	public final IElSSHAuthHandlerContainer TElSSHAuthHandler$SSHClass$public$getter$757()
	{
		IElSSHAuthHandlerContainer result = null;
		result = FSSHClass;
		return result;
	}

	public final void SBSSHCommon$$758SetSSHClass$public(IElSSHAuthHandlerContainer newValue)
	{
		SetSSHClass(newValue);
	}

	public final IElSSHAuthHandlerContainer GetSSHClass()
	{
		IElSSHAuthHandlerContainer result = null;
		result = FSSHClass;
		return result;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
