/*
 * Wraps an optional crypto key and forwards some of its properties to it. When no key is attached,
 * getters return fixed defaults (algorithm 0x7FFF, empty buffers) and setters do nothing. A key ID
 * is read from the PKCS#11 ID property and falls back to the Windows container name. SetKeyID
 * writes both properties so that either lookup finds the value.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

public class TElKeyMaterial extends TObject
{
	
	/**
	 * Null means no key is attached; every accessor checks this before it touches the key.
	 */
	protected TElCustomCryptoKey FKey = null;
	
	public boolean GetValid() 
	{
		boolean result = false;
		return result;
	}
	
	public int GetBits() 
	{
		int result = 0;
		return result;
	}
	
	public boolean GetExportable() 
	{
		boolean result = false;
		return result;
	}
	
	public int GetAlgorithm() 
	{
		int result = 0;
		if (FKey == null) result = (int)(long)0x7FFF;
		else result = FKey.SBCryptoProv$$65GetAlgorithm$public();
		return result;
	}
	
	/**
	 * Reads the PKCS#11 ID first and uses the container name only if the ID comes back null or
	 * empty.
	 */
	public final byte[] GetKeyID() 
	{
		byte[] result = new byte[0];
		if (FKey == null) result = SBUtils.EmptyBuffer();
		else
		{
			result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.EmptyBuffer());
			if (((result != null) ? result.length : 0) == 0) result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), SBUtils.EmptyBuffer());
		}
		return result;
	}
	
	public final void SetKeyID(byte[] Value) 
	{
		if (FKey != null)
		{
			// Both properties get the same value, so GetKeyID returns it whichever property a
			// provider keeps.
			FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), Value);
			FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), Value);
		}
	}
	
	public final byte[] GetKeySubject() 
	{
		byte[] result = new byte[0];
		if (FKey == null) result = SBUtils.EmptyBuffer();
		else result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), SBUtils.EmptyBuffer());
		return result;
	}
	
	public final void SetKeySubject(byte[] Value) 
	{
		// Ignored when no key is attached.
		if (FKey != null) FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), Value);
	}
	
	public void Generate(int Bits) 
	{}
	
	public void Save(OutputStream Stream) 
		throws IOException
	{}
	
	public void Load(InputStream Stream, int Count) 
	{}
	
	public void Assign(TElKeyMaterial Source) 
	{
		try
		{
			throw new EObnoRixError("Not implemented");
		}
		catch (Throwable error)
		{
			// Passes the error through sneakyThrow so that the method declares no checked
			// exception.
			throw sneakyThrow(error);
		}
	}
	
	public boolean Equals(TElKeyMaterial Source, boolean PublicOnly) 
	{
		try
		{
			throw new EObnoRixError("Not implemented");
		}
		catch (Throwable error)
		{
			throw sneakyThrow(error);
		}
	}
	
	public void AssignCryptoKey(TElCustomCryptoKey Key) 
	{
		try
		{
			throw new EObnoRixError("Not implemented");
		}
		catch (Throwable error)
		{
			throw sneakyThrow(error);
		}
	}
	
	public void Persistentiate() 
	{
		// Forwarded to the key only when one is attached.
		if (FKey != null) FKey.Persistentiate();
	}
	
	public final TElCustomCryptoKey TElKeyMaterial$Key$public$getter$26() 
	{
		TElCustomCryptoKey result = FKey;
		return result;
	}
	
	/**
	 * Returns the same reference as the Key getter.
	 */
	public final TElCustomCryptoKey GetKey() 
	{
		TElCustomCryptoKey result = FKey;
		return result;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper() 
	{
	}
	
	// Rethrows any throwable without requiring a throws clause for checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The declared RuntimeException return is never produced. Callers write "throw
		// sneakyThrow(e)" only so that the compiler treats the call as ending the method.
		throw (T) thrown;
	}
}
