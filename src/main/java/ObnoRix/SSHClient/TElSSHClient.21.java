/*
 * Derives SSH2 session keys from a shared secret and exchange hash, then uses them to protect
 * packets: symmetric ciphers for each direction, packet MACs, DSS signature checks and zlib
 * compression. SSH2GenerateKeys drives the setup. It calls SSH2ProduceKeyData six times and passes
 * the results to SSH2SetEncryptionKeys and SSH2SetDecryptionKeys, which store cipher objects in
 * inherited fields. The packet helpers then read this shared state: encrypt and decrypt do nothing
 * until a cipher exists, and the MAC helpers use the keys in FSSH2Params with the inherited
 * sequence counters. Keys must therefore be generated before any packet is protected.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBDSA;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBZlib;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElHMACKeyMaterial;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TSBZLibOutputFunc;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TElSSHClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Client side of the SSH2 transport, built on the shared state of TElSSHClass: FSSH2Params, the
 * cipher and key-material fields, the sequence numbers and the zlib contexts.
 */
public class TElSSHClient extends TElSSHClass 
{

	/**
	 * Reset to empty at the start of every SSH2DecompressPacket call, before decompression begins.
	 */
	protected byte[] FDecompressionBuffer;

	/**
	 * Builds Needed bytes of key data. The first block is hash(K, the first HSize bytes of H,
	 * Salt, SessionID). Each later block is hash(K, H, everything produced so far), appended until
	 * the length reaches Needed, and the result is then cut to Needed. Example with a 20-byte
	 * digest and Needed 32: the first block gives 20 bytes, one loop pass gives 40, and the cut
	 * leaves 32. With Needed 0 the result is empty.
	 */
	protected final byte[] SSH2ProduceKeyData(byte[] K, 
		byte[] H, int HSize, byte[] Salt, int Needed)
{
	byte[] result = new byte[0];
	byte[] Digest = new byte[0];
	TElHashFunction HashFunc = null;
	byte[] Tmp = new byte[0];
	result = new byte[0];
	// The hash object is freed in finally, so a failing Update does not leak it. A new one is
	// created for each block because Finish ends the digest.
	HashFunc = new TElHashFunction(FSSH2Params.HashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
	try
	{
		HashFunc.Update(K, 0, K != null?K.length:0);
		HashFunc.Update(H, 0, HSize);
		HashFunc.Update(Salt, 0, Salt != null?Salt.length:0);
		HashFunc.Update(FSSH2Params.SessionID, 0, FSSH2Params.SessionID != null?FSSH2Params.SessionID.length:0);
		Digest = HashFunc.Finish();
	}
	finally
	{
		Object[] os = new Object[1];
		os[0] = HashFunc;
		SBUtils.FreeAndNil(os);
		HashFunc = (TElHashFunction) os[0];
	}
	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[
	Digest != null?Digest.length:0], false, true);
	SBUtils.Move(Digest, 0, result, 0, result != null?result.length:0);
	// Each pass hashes the whole accumulated result, not just the last block, so later blocks
	// depend on every earlier byte.
	while ((result != null?result.length:0) < Needed)
	{
		HashFunc = new TElHashFunction(FSSH2Params.HashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
		try
		{
			HashFunc.Update(K, 0, K != null?K.length:0);
			HashFunc.Update(H, 0, HSize);
			HashFunc.Update(result, 0, result != null?result.length:0);
			Digest = HashFunc.Finish();
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = HashFunc;
			SBUtils.FreeAndNil(os);
			HashFunc = (TElHashFunction) os[0];
		}
		Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[
		Digest != null?Digest.length:0], false, true);
		SBUtils.Move(Digest, 0, Tmp, 0, Tmp != null?Tmp.length:0);
		result = SBUtils.SBConcatBuffers(result, Tmp);
	}
	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[
	Needed], false, true);
	return result;
}

/**
 * Derives six values with SSH2ProduceKeyData, each differing only in its one-byte salt. Lengths
 * come from the tables indexed by the negotiated algorithms. The values are then installed: MAC
 * keys into FSSH2Params, and cipher keys and IVs into the output (client to server) and input
 * (server to client) ciphers.
 */
protected final void SSH2GenerateKeys(byte[] K, 
		byte[] H, int HSize)
{
	byte[] IVCS = new byte[0];
	byte[] IVSC = new byte[0];
	byte[] EKCS = new byte[0];
	byte[] EKSC = new byte[0];
	byte[] IKCS = new byte[0];
	byte[] IKSC = new byte[0];
	byte[] LTemp = new byte[0];
	// LTemp is reused for every derivation. This works because SSH2ProduceKeyData hashes the salt
	// before returning, so changing its byte afterwards affects only the next call.
	LTemp = (byte[])system.fpc_setlength_dynarr_generic(LTemp, new byte[1], false, true);
	// IV C -> S
	LTemp[0] = 0x41;
	IVCS = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmCS]);
	// IV S -> C
	LTemp[0] = 0x42;
	IVSC = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmSC]);
	// Encryption Key C -> S
	LTemp[0] = 0x43;
	EKCS = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherKeyLengths[FSSH2Params.EncryptionAlgorithmCS]);
	// Encryption Key S -> C
	LTemp[0] = 0x44;
	EKSC = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2CipherKeyLengths[FSSH2Params.EncryptionAlgorithmSC]);
	// MAC Key C -> S
	LTemp[0] = 0x45;
	IKCS = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2MacKeySizes[FSSH2Params.MacAlgorithmCS]);
	// MAC Key S -> C
	LTemp[0] = 0x46;
	IKSC = SSH2ProduceKeyData(K, H, HSize, LTemp, SBSSHConstants.SSH2MacKeySizes[FSSH2Params.MacAlgorithmSC]);
	FSSH2Params.MacKeyCS = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.MacKeyCS, new byte[
	IKCS != null?IKCS.length:0], false, true);
	SBUtils.Move(IKCS, 0, FSSH2Params.MacKeyCS, 0, IKCS != null?IKCS.length:0);
	FSSH2Params.MacKeySC = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.MacKeySC, new byte[
	IKSC != null?IKSC.length:0], false, true);
	SBUtils.Move(IKSC, 0, FSSH2Params.MacKeySC, 0, IKSC != null?IKSC.length:0);
	SSH2SetEncryptionKeys(EKCS, IVCS);
	SSH2SetDecryptionKeys(EKSC, IVSC);
	// The zlib contexts are set up if either direction negotiated algorithm index 1.
	if (FSSH2Params.CompAlgorithmCS == 1 || FSSH2Params.CompAlgorithmSC == 1)
		InitZlib(true);
	FSSH2Params.EncCSBlockSize = SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmCS];
	FSSH2Params.EncSCBlockSize = SBSSHConstants.SSH2CipherBlockSizes[FSSH2Params.EncryptionAlgorithmSC];
	// Cleared last, after the ciphers, MAC keys and block sizes are all in place.
	FKexActive = false;
}

/**
 * Replaces the outgoing key material and cipher, freeing any previous ones first. If
 * SSH2GetSymmetricCrypto returns null, FOutputCrypto stays null and SSH2EncryptPacket becomes a
 * no-op.
 */
protected final void SSH2SetEncryptionKeys(byte[] Key, byte[] IV)
{
	if (FOutputKeyMaterial != null)
	{
		Object[] os = new Object[1];
		os[0] = FOutputKeyMaterial;
		SBUtils.FreeAndNil(os);
		FOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
	}
	FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	FOutputKeyMaterial.SetKey(Key);
	FOutputKeyMaterial.SetIV(IV);
	if (FOutputCrypto != null)
	{
		Object[] os = new Object[1];
		os[0] = FOutputCrypto;
		SBUtils.FreeAndNil(os);
		FOutputCrypto = (TElSymmetricCrypto) os[0];
	}
	FOutputCrypto = SSH2GetSymmetricCrypto(FSSH2Params.EncryptionAlgorithmCS);
	if (FOutputCrypto != null)
	{
		FOutputCrypto.SetKeyMaterial(FOutputKeyMaterial);
		FOutputCrypto.InitializeEncryption();
	}
}

/**
 * Mirror of SSH2SetEncryptionKeys for incoming data. It uses the server-to-client algorithm and
 * initializes the cipher for decryption.
 */
protected final void SSH2SetDecryptionKeys(byte[] Key, byte[] IV)
{
	if (FInputKeyMaterial != null)
	{
		Object[] os = new Object[1];
		os[0] = FInputKeyMaterial;
		SBUtils.FreeAndNil(os);
		FInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
	}
	FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	FInputKeyMaterial.SetKey(Key);
	FInputKeyMaterial.SetIV(IV);
	if (FInputCrypto != null)
	{
		Object[] os = new Object[1];
		os[0] = FInputCrypto;
		SBUtils.FreeAndNil(os);
		FInputCrypto = (TElSymmetricCrypto) os[0];
	}
	FInputCrypto = SSH2GetSymmetricCrypto(FSSH2Params.EncryptionAlgorithmSC);
	if (FInputCrypto != null)
	{
		FInputCrypto.SetKeyMaterial(FInputKeyMaterial);
		FInputCrypto.InitializeDecryption();
	}
}

/**
 * Always uses the client sequence number and the client-to-server algorithm and key. Size2 is
 * passed as 0, so only the first Size bytes of P are authenticated.
 */
protected final byte[] SSH2ComputeMAC(byte[] P, int Size, boolean IsClient)
{
	byte[] result = new byte[0];
	result = SSH2ComputeMAC(P, Size, P, 0, FSSH2ClientSequenceNumber, FSSH2Params.MacAlgorithmCS,
		FSSH2Params.MacKeyCS);
	return result;
}

/**
 * Returns an empty buffer for MacAlg 4, a negative Size1, or a hash function that fails to
 * construct. Otherwise it returns an HMAC over the sequence data, Chunk1 and, when Size2 is
 * positive, Chunk2.
 */
protected final byte[] SSH2ComputeMAC(byte[] Chunk1, int Size1, byte[] Chunk2, int Size2, int SeqNo, int MacAlg, 
		byte[] MacKey)
{
	byte[] result = new byte[0];
	TElHashFunction HF = null;
	TElHMACKeyMaterial KM = null;
	byte[] SeqStr = new byte[0];
	if (MacAlg == 4 || Size1 < 0)
		result = SBUtils.EmptyBuffer();
	else
	{
		KM = new TElHMACKeyMaterial(null);
		KM.SetKey(MacKey);
		try
		{
			// If construction throws, KM is freed here, because the finally block below only
			// covers code after this point.
			HF = new TElHashFunction(SSH2GetHMACAlgorithmConstant(MacAlg), KM, FCryptoProviderManager, null);
		}
		catch (java.lang.Throwable e)
		{
			result = SBUtils.EmptyBuffer();
			Object[] os = new Object[1];
			os[0] = KM;
			SBUtils.FreeAndNil(os);
			KM = (TElHMACKeyMaterial) os[0];
			return result;
		}
		try
		{
			// handle sequence number: 4 bytes hashed, or for algorithms 10..13 an 8-byte nonce
			if (MacAlg < 10 || MacAlg > 13)
			{
				SeqStr = (byte[])system.fpc_setlength_dynarr_generic(SeqStr, new byte[4], false, true);
				SeqStr[0] = (byte) (SeqNo >>> 24 & 0xff);
				SeqStr[1] = (byte) (SeqNo >>> 16 & 0xff);
				SeqStr[2] = (byte) (SeqNo >>> 8 & 0xff);
				SeqStr[3] = (byte) (SeqNo & 0xff);
				HF.Update(SeqStr, 0, 4);
			}
			else
			{
				// For this range the sequence number is not hashed. It is set on the key material
				// as an 8-byte big-endian nonce.
				long U64 = SeqNo;
				SeqStr = (byte[])system.fpc_setlength_dynarr_generic(SeqStr, new byte[8], false, true);
				SeqStr[0] = (byte) (U64 >>> 56 & 0xffL);
				SeqStr[1] = (byte) (U64 >>> 48 & 0xffL);
				SeqStr[2] = (byte) (U64 >>> 40 & 0xffL);
				SeqStr[3] = (byte) (U64 >>> 32 & 0xffL);
				SeqStr[4] = (byte) (U64 >>> 24 & 0xffL);
				SeqStr[5] = (byte) (U64 >>> 16 & 0xffL);
				SeqStr[6] = (byte) (U64 >>> 8 & 0xffL);
				SeqStr[7] = (byte) (U64 & 0xffL);
				KM.SetNonce(SeqStr);
			}

			HF.Update(Chunk1, 0, Size1);
			if (Size2 > 0)
				HF.Update(Chunk2, 0, Size2);
			// The digest is cloned before the finally block frees HF. It is then resized to the
			// table length for MacAlg, so a shorter MAC variant keeps only the leading bytes.
			result = SBUtils.CloneBuffer(HF.Finish());
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[
			SBSSHConstants.SSH2MacDigestSizes[MacAlg]], false, true);
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = HF;
			SBUtils.FreeAndNil(os);
			HF = (TElHashFunction) os[0];
			Object[] os1 = new Object[1];
			os1[0] = KM;
			SBUtils.FreeAndNil(os1);
			KM = (TElHMACKeyMaterial) os1[0];
		}
	}

	return result;
	
}

/**
 * Checks an incoming MAC using the server sequence number and server-to-client key. Negative sizes
 * always fail, and algorithm 4 always passes without computing anything. The result is the
 * CompareMem comparison of the computed and received digests.
 */
protected final boolean SSH2ValidateMAC(byte[] Chunk1, int Size1, byte[] Chunk2, int Size2, 
		byte[] OrigDigest)
{
	boolean result = false;
	byte[] MAC = new byte[0];
	if (Size1 < 0 || Size2 < 0)
	{
		result = false;
		return result;
	}

	if (FSSH2Params.MacAlgorithmSC == 4)
	{
		result = true;
		return result;
	}

	MAC = SSH2ComputeMAC(Chunk1, Size1, Chunk2, Size2, FSSH2ServerSequenceNumber, FSSH2Params.MacAlgorithmSC,
		FSSH2Params.MacKeySC );
	result = SBUtils.CompareMem(MAC, OrigDigest);
	return result;
}

/**
 * Verifies a DSS signature (R, S) over M against public key P, Q, G, Y. Any exception during
 * encoding, import or verification yields false rather than propagating.
 */
protected final boolean SSH2ValidateDSS(byte[] M, 
		byte[] P, byte[] Q, byte[] G, byte[] Y, byte[] R, byte[] S)
{
	boolean result = false;
	byte[] Blob = new byte[0];
	int BlobSize = 0;
	TElDSAPublicKeyCrypto DSACrypto = null;
	TElDSAKeyMaterial DSAKeyMaterial = null;
	try
	{
		// EncodeSignature runs twice: first with an empty blob to learn the required size, then
		// into a blob resized to exactly that size.
		BlobSize = 0;
		{
			byte[][] blobRef2 = new byte[1][];
			system.fpc_initialize_array_dynarr(blobRef2, 0);
			byte[][] blobRef3 = blobRef2;
			blobRef3[0] = Blob;
			int[] sizeRef1 = new int[1];
			sizeRef1[0] = BlobSize;
			SBDSA.EncodeSignature(R, S, blobRef3, sizeRef1);
			Blob = blobRef3[0];
			BlobSize = sizeRef1[0];
		}
		Blob = (byte[])system.fpc_setlength_dynarr_generic(Blob, new byte[BlobSize], false, true);
		{
			byte[][] blobRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(blobRef1, 0);
			byte[][] blobRef = blobRef1;
			blobRef[0] = Blob;
			int[] sizeRef = new int[1];
			sizeRef[0] = BlobSize;
			SBDSA.EncodeSignature(R, S, blobRef, sizeRef);
			Blob = blobRef[0];
			BlobSize = sizeRef[0];
		}
		DSACrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
		try
		{
			DSAKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, null);
			try
			{
				DSAKeyMaterial.ImportPublicKey(P, 0, P != null?P.length:0, Q, 0, Q != null?Q.length:0, G, 0, G != null?G.length:0, 
  					Y, 0, Y != null?Y.length:0);
				DSACrypto.SetKeyMaterial(DSAKeyMaterial);
				// A VerifyDetached ordinal of 0 counts as a valid signature; any other value is a
				// failure.
				if (DSACrypto.VerifyDetached(M, 0, M != null?M.length:0, Blob, 0, BlobSize).fpcOrdinal() != 0)
					result = false;
				else
					result = true;
			}
			finally
			{
				Object[] os = new Object[1];
				os[0] = DSAKeyMaterial;
				SBUtils.FreeAndNil(os);
				DSAKeyMaterial = (TElDSAKeyMaterial) os[0];
			}
		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = DSACrypto;
			SBUtils.FreeAndNil(os);
			DSACrypto = (TElDSAPublicKeyCrypto) os[0];
		}
	}
	catch (java.lang.Throwable e)
	{
		result = false;
	}

	return result;
}

/**
 * When FEncryptionAlgorithmCS is 14 or no output cipher exists, OutBuffer is left untouched.
 * Otherwise Size bytes are encrypted into a scratch buffer and the produced count is copied to the
 * start of OutBuffer[0], which must already be long enough.
 */
protected final void SSH2EncryptPacket(byte[] InBuffer, byte[][] OutBuffer, int Size)
{
	byte[] TmpBuf = new byte[0];
	int Sz;
	if (FEncryptionAlgorithmCS != 14 && FOutputCrypto != null)
	{
		Sz = Size;
		TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[
		Size], false, true);
		if (FOutputCrypto != null)
		{
			Sz = FOutputCrypto.EncryptUpdate(InBuffer, 0, Size, TmpBuf, 0, Sz);
			SBUtils.Move(TmpBuf, 0, OutBuffer[0], 0, Sz);
		}
	}

}

/**
 * Same pattern as SSH2EncryptPacket for incoming data. The copy reads from the start of InBuffer
 * and writes to the start of OutBuffer[0].
 */
protected final void SSH2DecryptPacket(byte[] InBuffer, int InIndex, byte[][] OutBuffer, int OutIndex, 
		int Size)
{
	byte[] TmpBuf = new byte[0];
	int Sz;
	if (FEncryptionAlgorithmSC != 14 && FInputCrypto != null)
	{
		Sz = Size;
		TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size], false, true);
		Sz = FInputCrypto.DecryptUpdate(InBuffer, 0, Size, TmpBuf, 0, Sz);
		SBUtils.Move(TmpBuf, 0, OutBuffer[0], 0, Sz);
	}

}

/**
 * The scratch buffer is sized at the input length plus 255 to leave room for zlib growth. Compress
 * updates the size to the bytes actually written. OutBuffer[0] is resized to that length, and
 * OutSize reports it. The compression context is a field reused on every call.
 */
protected final void SSH2CompressPacket(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
{
	byte[] Buf = new byte[0];
	int Sz;
	int InSize = InBuffer != null?InBuffer.length:0;
	Sz = InSize + 255;
	Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
	byte[][] bufRef = new byte[1][];
	system.fpc_initialize_array_dynarr(bufRef, 0);
	bufRef[0] = Buf;
	int[] sizeRef = new int[1];
	sizeRef[0] = Sz;
	SBZlib.Compress(FSSH2CompressionCtx, InBuffer, InSize, bufRef, sizeRef);
	Buf = bufRef[0];
	Sz = sizeRef[0];
	OutBuffer[0] = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer[0], new byte[Sz], false, true);
	SBUtils.Move(Buf, 0, OutBuffer[0], 0, Sz);
	OutSize[0] = Sz;
}

/**
 * Output is delivered through a callback bound by reflection to the method named DecomprFunc with
 * parameters (byte[], int, TObject). Class.forName("[B") resolves byte[] and is the source of the
 * declared ClassNotFoundException.
 */
protected final void SSH2DecompressPacket(byte[] InBuffer, int InSize)
	throws ClassNotFoundException
{
	FDecompressionBuffer = new byte[0];
	Class[] paramTypes = new Class[3];
	paramTypes[0] = Class.forName("[B");
	paramTypes[1] = int.class;
	paramTypes[2] = TObject.class;
	SBZlib.DecompressEx(FSSH2DecompressionCtx, InBuffer, InSize, 
		(TSBZLibOutputFunc)new TSBZLibOutputFunc(this, "DecomprFunc", paramTypes), null);
}

};
