/*
 * Serves as a read-only stream that pulls plaintext from a source stream and returns it encrypted.
 * Each constructor builds and initialises a cipher, then records how many source bytes to consume
 * (FTotalIn) and the expected ciphertext size (FTotalOut). Read encrypts the source in chunks of
 * up to 32768 bytes, finalises the cipher once the source is used up, and keeps any ciphertext
 * that does not fit the caller's buffer in FSpool for the next call. Seek reports only the current
 * position (FWritten) or the total size (FTotalOut), and Write does nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

class TElChunkedEncryptingStream extends TElStream
{
	TElStream FSourceStream;
	TElSymmetricCrypto FCrypto;
	TElSymmetricKeyMaterial FKeyMaterial;
	/**
	 * FRead counts plaintext bytes taken from the source; FWritten counts ciphertext bytes handed
	 * to callers and is what Seek returns as the position.
	 */
	long FRead;
	long FWritten;
	long FTotalIn;
	long FTotalOut;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * FSpool holds ciphertext that was produced but not yet returned; Read drains it before
	 * reading more source data.
	 */
	byte[] FSpool;
	boolean FFinalized;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Copies up to Size bytes from the front of the spool and shifts the rest down; for example, a
	 * 10-byte spool with Size 4 returns 4 and leaves 6 bytes.
	 */
	final int ReadFromSpool(byte[] Buffer, int StartIndex, int Size)
	{
		int result = (int)SBUtils.Min(Size, (long)(FSpool != null ? FSpool.length : 0));
		SBUtils.Move(FSpool, 0, Buffer, StartIndex, result);
		SBUtils.Move(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
		return result;
	}

	/**
	 * Appends to the end of the spool, so the order of the ciphertext is kept across calls.
	 */
	final void WriteToSpool(byte[] Buffer, int StartIndex, int Size)
	{
		int OldLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
		SBUtils.Move(Buffer, StartIndex, FSpool, OldLen, Size);
	}

	public TElChunkedEncryptingStream(TElStream SourceStream, int Algorithm, byte[] Key, byte[] IV, int Count, TElCustomCryptoProviderManager Manager)
	{
		try
		{
			TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
			try
			{
				Factory.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(Manager);
				TSBSymmetricCryptoMode mode;
				// Algorithm 0x7001 is created in the default mode, and every other algorithm in
				// CBC mode.
				if (Algorithm == 0x7001)
					mode = TSBSymmetricCryptoMode.cmDefault;
				else
					mode = TSBSymmetricCryptoMode.cmCBC;
				FCrypto = Factory.CreateInstance(Algorithm, mode);
			}
			finally
			{
				Object[] ref = new Object[1];
				ref[0] = Factory;
				SBUtils.FreeAndNil(ref);
				Factory = (TElSymmetricCryptoFactory)(ref[0]);
			}
			// A null instance from the factory means the algorithm is unsupported, and
			// construction fails.
			if (FCrypto == null)
			{
				Object[] ref = new Object[1];
				ref[0] = new Integer(Algorithm);
				throw new EElMessageError(SBStrUtils.Format("Unsupported algorithm: %d", ref));
			}
			FKeyMaterial = new TElSymmetricKeyMaterial(Manager, null);
			FKeyMaterial.SetKey(Key);
			FKeyMaterial.SetIV(IV);
			FCrypto.SetKeyMaterial(FKeyMaterial);
			FCrypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			FCrypto.InitializeEncryption();
			FSourceStream = SourceStream;
			FRead = 0;
			FWritten = 0;
			FSpool = new byte[0];
			// Count 0 means reading up to the end of the source; otherwise the count is capped by
			// the bytes left, so Count 500 with 300 bytes remaining gives FTotalIn 300.
			if (Count != 0)
			{
				long pos = SourceStream.GetPosition();
				FTotalIn = SBUtils.Min((long)Count, SourceStream.GetLength() - pos);
			}
			else
			{
				long pos = SourceStream.GetPosition();
				FTotalIn = SourceStream.GetLength() - pos;
			}
			// PKCS5 padding always adds at least one byte, so a block cipher's output is rounded
			// up to the next whole block: with 16-byte blocks, 100 bytes give 112 and 32 bytes
			// give 48. Block sizes 0 and 1 keep the input length.
			if ((FCrypto.GetBlockSize() == 1) || (FCrypto.GetBlockSize() == 0))
				FTotalOut = FTotalIn;
			else
				FTotalOut = (FTotalIn / FCrypto.GetBlockSize() + 1) * FCrypto.GetBlockSize();
			FFinalized = false;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Accepts only algorithm 0x7023, which it builds in CFB8 mode with the given parameter set and
	 * key meshing; no padding is set, so FTotalOut equals FTotalIn.
	 */
	public TElChunkedEncryptingStream(TElStream SourceStream, int Algorithm, byte[] Key, byte[] IV, byte[] ParamSet, int Count, TElCustomCryptoProviderManager Manager)
	{
		try
		{
			if (Algorithm == 0x7023)
			{
				FCrypto = new TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode.cmCFB8, null);
				if (FCrypto == null)
				{
					Object[] ref = new Object[1];
					ref[0] = new Integer(Algorithm);
					throw new EElMessageError(SBStrUtils.Format("Unsupported algorithm: %d", ref));
				}
				((TElGOST28147SymmetricCrypto)FCrypto).SetParamSet(ParamSet);
				((TElGOST28147SymmetricCrypto)FCrypto).SetUseKeyMeshing(true);
				FKeyMaterial = new TElSymmetricKeyMaterial(Manager, null);
				FKeyMaterial.SetKey(Key);
				FKeyMaterial.SetIV(IV);
				FCrypto.SetKeyMaterial(FKeyMaterial);
				FCrypto.InitializeEncryption();
				FSourceStream = SourceStream;
				FRead = 0;
				FWritten = 0;
				FSpool = new byte[0];
				if (Count != 0)
				{
					long pos = SourceStream.GetPosition();
					FTotalIn = SBUtils.Min((long)Count, SourceStream.GetLength() - pos);
				}
				else
				{
					long pos = SourceStream.GetPosition();
					FTotalIn = SourceStream.GetLength() - pos;
				}
				FTotalOut = FTotalIn;
				FFinalized = false;
			}
			else
			{
				Object[] ref = new Object[1];
				ref[0] = new Integer(Algorithm);
				throw new EElMessageError(SBStrUtils.Format("Unsupported algorithm: %d", ref));
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Frees the cipher and the key material; the source stream is not freed here.
	 */
	public void Destroy()
	{
		if (FCrypto != null)
		{
			Object[] ref = new Object[1];
			ref[0] = FCrypto;
			SBUtils.FreeAndNil(ref);
			FCrypto = (TElSymmetricCrypto)(ref[0]);
		}
		if (FKeyMaterial != null)
		{
			Object[] ref = new Object[1];
			ref[0] = FKeyMaterial;
			SBUtils.FreeAndNil(ref);
			FKeyMaterial = (TElSymmetricKeyMaterial)(ref[0]);
		}
		super.Destroy();
	}

	public int Read(byte[] Buffer, int Offset, int Count)
	{
		try
		{
			byte[] Buf = new byte[0];
			byte[] OutBuf = new byte[0];
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[32768], false, true);
			int result = 0;
			int DataLeft = Count;
			int Ptr = Offset;
			// Bytes left in the spool from the previous call are returned before any new data is
			// read.
			int Len = ReadFromSpool(Buffer, Ptr, DataLeft);
			Ptr = Ptr + Len;
			DataLeft = DataLeft - Len;
			FWritten = FWritten + Len;
			result = result + Len;
			while (DataLeft > 0)
			{
				// The request shrinks to FTotalIn - FRead, so once the limit is reached zero bytes
				// are requested, and Len <= 0 triggers finalisation below.
				Len = FSourceStream.Read(Buf, 0, (int)SBUtils.Min((long)(Buf != null ? Buf.length : 0), FTotalIn - FRead));
				FRead = FRead + Len;
				boolean Cancel = false;
				// The progress handler runs after every source read, and a true result aborts the
				// read with an error.
				if (((TSBProgressEvent)FOnProgress).method.code != null)
					Cancel = ((TSBProgressEvent)FOnProgress).invoke(this, FTotalIn, FRead);
				if (Cancel)
					throw new EElMessageError("Cancelled by user");
				int OutSize;
				if (Len <= 0)
				{
					// The final padded block is produced only once; later passes produce no
					// output.
					if (FFinalized == false)
					{
						OutSize = FCrypto.GetBlockSize();
						OutBuf = (byte[])system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
						OutSize = FCrypto.FinalizeEncryption(OutBuf, 0, OutSize);
						FFinalized = true;
					}
					else
						OutSize = 0;
				}
				else
				{
					OutSize = 0;
					// The first call, given a zero output size, supplies the size used to allocate
					// OutBuf, falling back to the block size when it returns 0; the second call
					// fills the buffer.
					OutSize = FCrypto.EncryptUpdate(Buf, 0, Len, OutBuf, 0, OutSize);
					if (OutSize == 0)
						OutSize = FCrypto.GetBlockSize();
					OutBuf = (byte[])system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
					OutSize = FCrypto.EncryptUpdate(Buf, 0, Len, OutBuf, 0, OutSize);
				}
				Len = (int)SBUtils.Min((long)OutSize, (long)DataLeft);
				SBUtils.Move(OutBuf, 0, Buffer, Ptr, Len);
				Ptr = Ptr + Len;
				FWritten = FWritten + Len;
				result = result + Len;
				DataLeft = DataLeft - Len;
				// Output beyond the caller's remaining space is kept in the spool for the next
				// Read.
				if (Len < OutSize)
					WriteToSpool(OutBuf, Len, OutSize - Len);
				// Reading stops once the cipher is finalised and nothing is waiting in the spool.
				if (FFinalized && (FSpool != null ? FSpool.length : 0) == 0)
					break;
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public void Write(byte[] Buffer, int Offset, int Count)
	{
	}

	/**
	 * Only reports values: the current position (origin 1, offset 0) or the total ciphertext size
	 * (origin 2, offset 0); every other request returns 0 and moves nothing.
	 */
	public long Seek(long Offset, TSBSeekOrigin Origin)
	{
		long result;
		if (Origin.fpcOrdinal() != 2)
		{
			if (Origin.fpcOrdinal() != 1)
				result = 0;
			else if (Offset == 0)
				result = FWritten;
			else
				result = 0;
		}
		else if (Offset == 0)
			result = FTotalOut;
		else
			result = 0;
		return result;
	}

	public final TSBProgressEvent TElChunkedEncryptingStream$OnProgress$public$getter$655()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public final void TElChunkedEncryptingStream$OnProgress$public$setter$656(TSBProgressEvent __fpc_newval__)
	{
		__fpc_newval__.fpcDeepCopy(FOnProgress);
	}

	public TElChunkedEncryptingStream()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Relies on an unchecked generic cast to rethrow any Throwable, including checked exceptions,
	 * without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
