/*
 * Declares the abstract base for a collection of keys. Adding and removing keys, clearing,
 * cloning, locking and named properties are all left to subclasses. Indexed access, count and
 * persistence are protected accessors, reached from outside through public final wrappers, and the
 * provider reference is returned by a getter.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoKeyStorage extends TObject
{
	protected abstract TElCustomCryptoKey GetKey(int Index);
	protected abstract int GetCount();
	protected abstract boolean GetIsPersistent();
	/**
	 * No constructor here assigns this field; whatever a subclass stores here is what the
	 * CryptoProvider getter returns.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;

	public TElCustomCryptoKeyStorage()
	{
	}
	
	public abstract int AddKey(TElCustomCryptoKey Key, TElCPParameters Params);
	
	public abstract void RemoveKey(int Index, TElCPParameters Params);
	
	public abstract void RemoveKey(TElCustomCryptoKey Key, TElCPParameters Params);
	
	public abstract void Clear();
	
	public abstract TElCustomCryptoKeyStorage Clone(TElCPParameters Params);
	
	/**
	 * Lock and Unlock are both abstract, so any pairing or threading rule comes from the subclass.
	 */
	public abstract void Lock();
	
	public abstract void Unlock();
	
	public abstract byte[] GetStorageProp(byte[] Name, byte[] Data);
	
	public abstract void SetStorageProp(byte[] Name, byte[] Data);
	
	public final TElCustomCryptoKey SBCryptoProv$$111GetKey$public(int Index)
	{
		return GetKey(Index);
	}
	
	public final int SBCryptoProv$$114GetCount$public()
	{
		return GetCount();
	}
	
	public final boolean SBCryptoProv$$117GetIsPersistent$public()
	{
		return GetIsPersistent();
	}
	
	public final TElCustomCryptoProvider TElCustomCryptoKeyStorage$CryptoProvider$public$getter$120()
	{
		return FCryptoProvider;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
}
