/*
 * Keeps SSH keys in an in-memory list guarded by the base class's shared read/write resource:
 * lookups take the read side, while Add, Remove and Clear take the write side. Add stores a fresh
 * copy of each key, and Remove and Clear free the stored instances. LoadPublic parses
 * line-separated public keys from a stream and adds each one that loads, and SavePublic writes
 * every key in OpenSSH format with CRLF line endings. The file and java.io overloads wrap these
 * stream methods, and IndexOf finds a key by its MD5 and SHA-1 fingerprints.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBEOLMarker;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElSSHMemoryKeyStorage extends TElSSHCustomKeyStorage
{
	ArrayList FList = new ArrayList();

	@Override
	public TElSSHKey GetKeys(int Index)
	{
		TElSSHKey result = null;
		FSharedResource.WaitToRead();
		try
		{
			// An index at or past the count yields null instead of failing.
			if (FList.GetCount() <= Index)
				result = null;
			else
				result = (TElSSHKey)FList.GetElementByIndex(Index);
		}
		finally
		{
			FSharedResource.Done();
		}
		return result;
	}

	@Override
	public int GetCount()
	{
		int result = 0;
		FSharedResource.WaitToRead();
		try
		{
			result = FList.GetCount();
		}
		finally
		{
			FSharedResource.Done();
		}
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		Clear();
		Object[] oa;
		oa = new Object[1];
		oa[0] = FList;
		SBUtils.FreeAndNil(oa);
		FList = (ArrayList)oa[0];

		super.Destroy();
	}

	@Override
	public void Add(TElSSHKey Key)
	{
		TSBObject P = new TSBObject();
		SBUtils.CheckLicenseKey();
		if (Key != null)
		{
			TElSSHKey NewKey;
			FSharedResource.WaitToWrite();
			try
			{
				// A new instance of the same key type gets this storage's provider manager, then
				// Key copies itself into it, so the list owns its own object and the caller keeps
				// Key.
				NewKey = Key.CreateObjectInstance();
				NewKey.TElSSHKey$CryptoProviderManager$public$setter$140(FCryptoProviderManager);
				TSBObject.assign((Object)NewKey).fpcDeepCopy(P);
				Key.Copy(P);
				NewKey = (TElSSHKey)P.Value;
				FList.Add(NewKey);
			}
			finally
			{
				FSharedResource.Done();
			}
		}
	}

	@Override
	public void Remove(int Index)
	{
		SBUtils.CheckLicenseKey();
		FSharedResource.WaitToWrite();
		try
		{
			// An index at or past the count is ignored; the key leaves the list before it is
			// freed.
			if (FList.GetCount() > Index)
			{
				TElSSHKey Key = (TElSSHKey)FList.GetElementByIndex(Index);
				FList.RemoveAt(Index);
				if (Key != null)
					Key.Free();
			}
		}
		finally
		{
			FSharedResource.Done();
		}
	}

	@Override
	public void Clear()
	{
		FSharedResource.WaitToWrite();
		try
		{
			// Entries are always taken from index 0 until the list is empty; null entries are
			// dropped without Free.
			while (FList.GetCount() > 0)
			{
				TElSSHKey P = (TElSSHKey)FList.GetElementByIndex(0);
				FList.RemoveAt(0);
				if (P == null)
					continue;
				P.Free();
			}
		}
		finally
		{
			FSharedResource.Done();
		}
	}

	@Override
	public int LoadPublic(TElStream F, int Count)
	{
		int result = 0;
		KeyStorageNestedVars205 nestedVars = new KeyStorageNestedVars205();
		byte[] Buf = new byte[0];
		byte[] Ln = new byte[0];

		int CurrIndex = 0, Processed = 0;
		TElSSHKey Key;
		// A Count of 0 reads from the current position to the end, e.g. length 100 at position 40
		// gives 60 bytes.
		if (Count == 0)
		{
			long _I64_Position = F.GetPosition();
			Count = (int)(F.GetLength() - (_I64_Position));
		}
		Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Count], false, true);
		F.Read(Buf, 0, (Buf != null) ? Buf.length : 0);
		result = 0;
		while (((Buf != null) ? Buf.length : 0) > CurrIndex)
		{
			int[] tmpRef = new int[1];
			tmpRef[0] = Processed;
			// ReadLine returns the next line and, through tmpRef, the bytes it consumed, including
			// skipped leading breaks; CurrIndex advances by that amount.
			Ln = $LoadPublic$611$ReadLine(nestedVars, Buf, CurrIndex, ((Buf != null) ? Buf.length : 0) - CurrIndex, tmpRef);
			Processed = tmpRef[0];
			// Empty lines, such as trailing line breaks, produce no key.
			if (((Ln != null) ? Ln.length : 0) > 0)
			{
				try
				{
					Key = new TElSSHKey();
					try
					{
						Key.TElSSHKey$CryptoProviderManager$public$setter$140(FCryptoProviderManager);
						int R = Key.LoadPublicKey(Ln, (Ln != null) ? Ln.length : 0);
						// A failing line only records its code and loading goes on, so the result
						// reports the last failure; the key is freed either way because Add keeps
						// its own copy.
						if (R != 0)
							result = R;
						else
							Add(Key);
					}
					finally
					{
						Object[] oa;
						oa = new Object[1];
						oa[0] = Key;
						SBUtils.FreeAndNil(oa);
						Key = (TElSSHKey)oa[0];
					}
				}
				catch (java.lang.Throwable E)
				{
				}
			}
			CurrIndex = CurrIndex + Processed;
		}
		return result;
	}

	/**
	 * For "\r\nabc\r\n" at index 0 with size 7, it skips 2 bytes, collects 3, sets Read to 5 and
	 * returns "abc"; the next call skips the last 2 breaks and returns an empty line, which ends
	 * the caller's loop.
	 */
	public static final byte[] $LoadPublic$611$ReadLine(KeyStorageNestedVars205 parentFrame, byte[] Buffer, int StartIndex, int Size, int[] Read)
	{
		byte[] result = new byte[0];
		int Ptr = StartIndex, Len = 0;
		int Start;
		Read[0] = 0;
		// skip leading line breaks
		while (Size > 0)
		{
			int c = (int)(Buffer[Ptr]&0xFF);
			if ((c != 10) && (c != 13))
				break;
			Ptr++;
			Size--;
			Read[0]++;
		}
		Start = Ptr;
		// collect characters up to the next line break
		while (Size > 0)
		{
			int c = (int)(Buffer[Ptr]&0xFF);
			if ((c == 10) || (c == 13))
				break;
			Len++;
			Ptr++;
			Size--;
			Read[0]++;
		}
		result = SBUtils.CloneBuffer(Buffer, Start, Len);
		return result;
	}

	@Override
	public int LoadPublic(String Filename)
	{
		int result = 0;
		TElFileStream F = null;
		try
		{
			F = new TElFileStream(Filename, "r", true);
			try
			{
				result = LoadPublic(F, 0);
			}
			finally
			{
				Object[] oa;
				oa = new Object[1];
				oa[0] = F;
				SBUtils.FreeAndNil(oa);
				F = (TElFileStream)oa[0];
			}
		}
		catch (java.lang.Throwable E)
		{
			// Any exception while opening or reading the file returns the fixed code 3331.
			result = 3331;
		}
		return result;
	}

	@Override
	public int SavePublic(TElStream F)
	{
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TElSSHKey Key;

		int i = 0;
		int result = 0;
		FSharedResource.WaitToRead();
		try
		{
			for (int tmpTo = GetCount() - 1; i <= tmpTo; i++)
			{
				// A clone is saved so that setting the format never changes the stored key.
				Key = GetKeys(i).Clone();
				try
				{
					Key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfOpenSSH);
					// The first call with Size 0 learns the needed length, the buffer is sized to
					// it, and the second call fills it; a key is written only when that call
					// returns 0, and the method result stays 0.
					TSBInteger.assign(0).fpcDeepCopy(Size);
					Key.SavePublicKey(Buf, Size, TSBEOLMarker.emCRLF);
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
					if (Key.SavePublicKey(Buf, Size, TSBEOLMarker.emCRLF) == 0)
						F.Write(Buf, 0, TSBInteger.assign(Size));
				}
				finally
				{
					Object[] oa;
					oa = new Object[1];
					oa[0] = Key;
					SBUtils.FreeAndNil(oa);
					Key = (TElSSHKey)oa[0];
				}
			}
		}
		finally
		{
			FSharedResource.Done();
		}
		return result;
	}

	@Override
	public int SavePublic(String Filename)
	{
		int result = 0;
		TElFileStream F = null;
		try
		{
			F = new TElFileStream(Filename, "rw", false);
			try
			{
				result = SavePublic(F);
			}
			finally
			{
				Object[] oa;
				oa = new Object[1];
				oa[0] = F;
				SBUtils.FreeAndNil(oa);
				F = (TElFileStream)oa[0];
			}
		}
		catch (java.lang.Throwable E)
		{
			result = 3331;
		}
		return result;
	}

	@Override
	public int LoadPublic(InputStream F, int Count)
	{
		int result = 0;
		// The whole InputStream is buffered, and Count is not passed on, so 0 makes the stream
		// overload read all of MS.
		TElMemoryStream MS = new TElMemoryStream(F);
		try
		{
			result = LoadPublic(MS, 0);
		}
		finally
		{
			Object[] oa;
			oa = new Object[1];
			oa[0] = MS;
			SBUtils.FreeAndNil(oa);
			MS = (TElMemoryStream)oa[0];
		}
		return result;
	}

	@Override
	public int SavePublic(OutputStream F) throws IOException
	{
		int result = 0;
		TElMemoryStream MS = new TElMemoryStream();
		try
		{
			result = SavePublic(MS);
			MS.SetPosition(0L);
			// Exactly MS.GetLength() bytes of the buffer are written, starting at its first byte.
			F.write(SBUtils.ByteArrayToJByteArray(MS.GetBuffer()), 0, (int)MS.GetLength());

		}
		finally
		{
			Object[] oa;
			oa = new Object[1];
			oa[0] = MS;
			SBUtils.FreeAndNil(oa);
			MS = (TElMemoryStream)oa[0];
		}
		return result;
	}

	@Override
	public int IndexOf(TElSSHKey Key)
	{
		int result = 0;
		byte[] KeyMD5 = new byte[0];
		byte[] KeySHA1 = new byte[0];
		byte[] CandMD5 = new byte[0];
		byte[] CandSHA1 = new byte[0];
		// Stays -1 when nothing matches; a match needs both fingerprints equal, and the first
		// matching index wins.
		result = -1;
		KeyMD5 = SBUtils.DigestToBinary128(Key.GetFingerprintMD5());
		KeySHA1 = SBUtils.DigestToBinary160(Key.GetFingerprintSHA1());

		int i = 0;
		FSharedResource.WaitToRead();
		try
		{
			for (int tmpTo = GetCount() - 1; i <= tmpTo; i++)
			{
				CandMD5 = SBUtils.DigestToBinary128(GetKeys(i).GetFingerprintMD5());
				CandSHA1 = SBUtils.DigestToBinary160(GetKeys(i).GetFingerprintSHA1());
				if (SBUtils.CompareContent(KeyMD5, CandMD5) && SBUtils.CompareContent(KeySHA1, CandSHA1))
				{
					result = i;
					return result;
				}
			}
		}
		finally
		{
			FSharedResource.Done();
		}
		return result;
	}
}
