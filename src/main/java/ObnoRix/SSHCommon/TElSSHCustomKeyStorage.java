/*
 * Abstract key container that subclasses fill with SSH keys. It defines indexed access, add,
 * remove and clear, plus loading and saving public keys by file name or stream. It provides the
 * shared read/write resource that subclasses lock around their list and the crypto provider
 * manager handed to keys they create.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

public abstract class TElSSHCustomKeyStorage extends TObject
{
	/**
	 * Read/write lock shared by subclasses; Destroy frees it, so a subclass must finish any locked
	 * work before calling super.Destroy.
	 */
	protected TElSharedResource FSharedResource = new TElSharedResource();
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FDisposed;

	public abstract TElSSHKey GetKeys(int Index);

	public abstract int GetCount();

	public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public abstract void Add(TElSSHKey Key);

	public abstract void Remove(int Index);

	public abstract void Clear();

	public abstract int LoadPublic(String Filename);

	public abstract int LoadPublic(TElStream Stream, int StreamType);

	public abstract int SavePublic(String Filename);

	public abstract int SavePublic(TElStream Stream);

	public abstract int IndexOf(TElSSHKey Key);

	//
	// Stream
	//

	public abstract int LoadPublic(InputStream Stream, int StreamType);

	//
	// Stream
	//

	public abstract int SavePublic(OutputStream Stream) throws IOException;

	public final TElCustomCryptoProviderManager TElSSHCustomKeyStorage$CryptoProviderManager$public$getter$193()
	{
		return FCryptoProviderManager;
	}

	@Override
	public void Destroy()
	{
		// FreeAndNil takes a one-element array so it can both free the resource and clear the
		// reference, which is then read back into the field.
		Object[] oa;
		oa = new Object[1];
		oa[0] = FSharedResource;
		SBUtils.FreeAndNil(oa);
		FSharedResource = (TElSharedResource) oa[0];

		super.Destroy();
	}

	public final TElCustomCryptoProviderManager GetCryptoProviderManager()
	{
		TElCustomCryptoProviderManager result = null;
		result = FCryptoProviderManager;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
