/*
 * Handles the client side of the SSH2 RSA key exchange and the server messages that follow it, on
 * top of the shared state in TElSSHClass. SSH2ParseKexRSAPubKey checks the server host key and
 * generates and encrypts a random secret under the server's transient RSA key. It also computes
 * the exchange hash and stores it with the secret in FKexHash and FKexKey. SSH2ParseKexRSADone
 * then checks the server's signature over that hash before sending new keys, and
 * SSH2ParseServerNewkeys either starts user authentication or installs re-negotiated keys. The
 * remaining handlers deal with disconnect, debug, service-accept and authentication-success
 * messages, and any parse failure closes the connection with "Invalid packet".
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TSSH1State;
import ObnoRix.SSHCommon.TSSHCloseType;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass 
{

	/**
	 * Description text from the last disconnect message, decoded by SSH2ParseServerDisconnect.
	 */
	protected String FServerCloseReason;

	/**
	 * Exchange hash set by SSH2ParseKexRSAPubKey and signed by the server. SSH2ParseKexRSADone
	 * verifies the signature and uses the hash as the session ID, and the re-key branch of
	 * SSH2ParseServerNewkeys empties it once the keys are generated.
	 */
	protected byte[] FKexHash;
	
	/**
	 * Encoded shared secret produced with FKexHash and passed to SSH2GenerateKeys, so both must
	 * come from the same exchange.
	 */
	protected byte[] FKexKey;
	
	/**
	 * Read by SSH2ParseServerNewkeys to decide whether zlib is reinitialized after a
	 * state-ordinal-1 exchange.
	 */
	protected boolean FSSH2ZlibInitialized;
	
	/**
	 * Cleared once authentication succeeds.
	 */
	protected boolean FKexInitSent;

	protected final void SSH2ParseKexRSAPubKey(byte[] Buffer, int Size)
	{
	
		byte[] PubHostKey = new byte[0];
		byte[] TransientPubKey = new byte[0];
		byte[] K = new byte[0];
		byte[] EncK = new byte[0];
		byte[] Tmp = new byte[0];
		byte[] Hash = new byte[0];
		int Index;
		int KLen;
		int EncKLen;
		TElPublicKeyMaterial PubKeyMaterial;
		TElPublicKeyMaterial TransientKeyMaterial = null;
		TElRSAPublicKeyCrypto Crypto;
		TElHashFunction HashFunc;
		int HashAlg;
		int MinKeyLen;
		int HashLen;
	
		try 
		{
			// The host key blob starts at offset 1, just after the message type byte. It is stored
			// again with its 4-byte length prefix so it can later be hashed as K_S without adding
			// one.
			PubHostKey = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
			FHandshakeParams.PubHostKey = SBSSHUtils.WriteUINT32(PubHostKey!= null ? PubHostKey.length : 0);
			int LTSize = FHandshakeParams.PubHostKey!= null ? FHandshakeParams.PubHostKey.length : 0;
			FHandshakeParams.PubHostKey = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.PubHostKey, new byte[LTSize + (PubHostKey!= null ? PubHostKey.length : 0)], false, true);
			SBUtils.Move(PubHostKey, 0, FHandshakeParams.PubHostKey, LTSize, PubHostKey!= null ? PubHostKey.length : 0);
			// The transient key follows the type byte, the 4-byte length and the host key blob.
			// For a 100-byte host key its length field sits at offset 105.
			Index = (PubHostKey!= null ? PubHostKey.length : 0) + 5;
			TransientPubKey = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
		}		
		catch ( Throwable e )
		{
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
	
		boolean[] hostKeyOk = new boolean[] { true };
		// The host key is converted only to validate it, and the material is freed at once. Either
		// a null result or a false hostKeyOk aborts the exchange.
		PubKeyMaterial = PublicKeyToKeyMaterial(PubHostKey, FSSH2Params.ServerHostKeyAlgorithm, true, hostKeyOk);
		if (PubKeyMaterial == null)
		{
			hostKeyOk[0] = false;
		}
		else
		{
			SBUtils.FreeAndNil(new Object[] { PubKeyMaterial });
		}
		if (!hostKeyOk[0])
		{
			DoError(109);
			CloseByError("Host key not verifiable");
			return;
		}
		// Algorithm code 5 requires at least a 1024-bit transient key and a 160-bit hash, and code
		// 6 requires 2048 bits and a 256-bit hash. Any other code is rejected.
		if (FSSH2Params.KexAlgorithm == 5)
		{
			MinKeyLen = 1024;
			HashAlg = 28929;
			HashLen = 160;
		}
		else
		{
			if (FSSH2Params.KexAlgorithm == 6)
			{
				MinKeyLen = 2048;
				HashAlg = 28932;
				HashLen = 256;
			}
			else
			{
				DoError(6);
				CloseByError("Invalid packet");
				return;
			}
		}
		TransientKeyMaterial = PublicKeyToKeyMaterial(TransientPubKey, 1, false, hostKeyOk);
		try  
		{
			// A transient key that is not RSA or is shorter than the minimum ends the exchange.
			// The finally block still frees its material.
			if ((!(TransientKeyMaterial instanceof TElRSAKeyMaterial)) || (TransientKeyMaterial.GetBits() < MinKeyLen))
			{
				DoError(6);
				CloseByError("Invalid packet");
				return;
			}
			// The secret length leaves room for OAEP padding built from the chosen hash. For 1024
			// bits and a 160-bit hash: 1024 - 320 - 49 = 655, 655 >>> 3 = 81, minus 1 gives 80
			// bytes. For 2048 bits and a 256-bit hash it gives 184 bytes.
			KLen = TransientKeyMaterial.GetBits() - (HashLen << 1) - 49;
			KLen = (KLen >>> 3) - 1;
			K = (byte[])system.fpc_setlength_dynarr_generic(K, new byte[KLen], false, true);
			SBRandom.SBRndGenerate(K, 0, KLen);
			K = SBSSHUtils.WriteSSH2MPInt(K, KLen);
			FKexKey = K;
			// failures while encrypting the secret or hashing end the key exchange
			try
			{
				Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
				try
				{
					Crypto.SetKeyMaterial( TransientKeyMaterial );
					Crypto.SetCryptoType( TSBRSAPublicKeyCryptoType.rsapktOAEP);
					Crypto.SetHashAlgorithm( HashAlg );
		
					EncKLen = 0;
					EncKLen = Crypto.Encrypt(K, 0, K != null ? K.length : 0, EncK, 0, EncKLen);
					EncK = (byte[])system.fpc_setlength_dynarr_generic(EncK, new byte[EncKLen], false, true);
					EncKLen = Crypto.Encrypt(K, 0, K != null ? K.length : 0, EncK, 0, EncKLen);
					EncK = (byte[])system.fpc_setlength_dynarr_generic(EncK, new byte[EncKLen], false, true);
		
					HashFunc = new TElHashFunction(HashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					try
					{
						// V_C
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientVersionString!= null ? FHandshakeParams.ClientVersionString.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ClientVersionString, 0, FHandshakeParams.ClientVersionString!= null ? FHandshakeParams.ClientVersionString.length : 0);
						// V_S
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerVersionString!= null ? FHandshakeParams.ServerVersionString.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ServerVersionString, 0, FHandshakeParams.ServerVersionString!= null ? FHandshakeParams.ServerVersionString.length : 0);
						// I_C
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ClientKexInit!= null ? FHandshakeParams.ClientKexInit.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ClientKexInit, 0, FHandshakeParams.ClientKexInit!= null ? FHandshakeParams.ClientKexInit.length : 0);
						// I_S
						Tmp = SBSSHUtils.WriteUINT32(FHandshakeParams.ServerKexInit!= null ? FHandshakeParams.ServerKexInit.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(FHandshakeParams.ServerKexInit, 0, FHandshakeParams.ServerKexInit!= null ? FHandshakeParams.ServerKexInit.length : 0);
						// K_S
						HashFunc.Update(FHandshakeParams.PubHostKey, 0, FHandshakeParams.PubHostKey!= null ? FHandshakeParams.PubHostKey.length : 0);
						// transient key
						Tmp = SBSSHUtils.WriteUINT32(TransientPubKey!= null ? TransientPubKey.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(TransientPubKey, 0, TransientPubKey!= null ? TransientPubKey.length : 0);
						// encrypted secret
						Tmp = SBSSHUtils.WriteUINT32(EncK!= null ? EncK.length : 0);
						HashFunc.Update(Tmp, 0, 4);
						HashFunc.Update(EncK, 0, EncK!= null ? EncK.length : 0);
						// K
						HashFunc.Update(K, 0, K!= null ? K.length : 0);
			
						Hash = HashFunc.Finish();
						FKexHash = Hash;
						// The encrypted secret is sent only after FKexHash is set, so
						// SSH2ParseKexRSADone always has a hash to verify.
						SSH2SendKexRSASecret(EncK, 0, EncK!= null ? EncK.length : 0);
					} 
					finally 
					{
						SBUtils.FreeAndNil(new Object[] { HashFunc });
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { Crypto });
				}
			}
			catch ( Throwable e )
			{
				DoError(103);
				CloseByError("Key exchange failed");
				return;
			}
	
		} finally {
			{
				SBUtils.FreeAndNil(new Object[] { TransientKeyMaterial });
			}
		}
	}

	protected final void SSH2ParseKexRSADone(byte[] Buffer, int Size)
	{
		byte[] Signature = new byte[0];
		byte[] KeyBuf = new byte[0];
		byte[] AlgID = new byte[0];
		byte[] SigData = new byte[0];
		byte[] R = new byte[0];
		byte[] S = new byte[0];
		TElPublicKeyMaterial KeyMaterial = null;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean Result = false;
		TElDSAPublicKeyCrypto DSACrypto = null;
		int SigSize = 0;
	
		try 
		{
			Signature = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
			try {
	
				// The signature is parsed as an algorithm name followed by a blob. If that parse
				// throws, the whole signature field is treated as raw signature data.
				AlgID = SBSSHUtils.ReadBuffer(Signature, 0, Signature!= null ? Signature.length : 0);
				SigData = SBSSHUtils.ReadBuffer(Signature, 4 + (AlgID != null? AlgID.length : 0), Signature!= null ? Signature.length : 0);
			}
			catch ( Throwable e1 ) 
			{ 
				SigData = Signature;
			}
			// PubHostKey holds a length-prefixed copy, so reading at offset 0 gives back the bare
			// key blob.
			KeyBuf = SBSSHUtils.ReadBuffer(FHandshakeParams.PubHostKey, 0, FHandshakeParams.PubHostKey!= null ? FHandshakeParams.PubHostKey.length : 0);
			KeyMaterial = PublicKeyToKeyMaterial(KeyBuf, FSSH2Params.ServerHostKeyAlgorithm, false, new boolean[] { Result });
			if (KeyMaterial instanceof TElRSAKeyMaterial)
			{
				RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
				try  
				{
					RSACrypto.SetKeyMaterial(KeyMaterial);
					RSACrypto.SetInputIsHash(false);
					// With InputIsHash false the verifier hashes FKexHash itself. A result ordinal
					// of 0 counts as a valid signature.
					if (RSACrypto.VerifyDetached(FKexHash, 0, FKexHash!= null ? FKexHash.length : 0, SigData, 0, SigData!= null ? SigData.length : 0).fpcOrdinal() == 0)
					{
						Result = true;
					}
					else
					{
						Result = false;
					}
				} 
				finally 
				{
					SBUtils.FreeAndNil(new Object[] { RSACrypto });
				}
			}
			else
			{
				if (KeyMaterial instanceof TElDSAKeyMaterial)
				{
					// The DSA signature blob is split into two 20-byte halves, R and S, which are
					// then re-encoded into the form the verifier expects.
					R = SBUtils.CloneBuffer(SigData, 0, 20);
					S = SBUtils.CloneBuffer(SigData, 20, 20);
					DSACrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
					try {
						byte[][] SigDataRef = new byte[][] { SigData };
						int[] SigSizeRef = new int[] { SigSize };
    					// As with RSA encryption, the first call reports the encoded size, the
    					// buffer is resized, and the second call fills it.
    					DSACrypto.EncodeSignature(R, 0, R!= null ? R.length : 0, S, 0, S!= null ? S.length : 0, SigDataRef, 0, SigSizeRef);
						SigData = SigDataRef[0];
						SigSize = SigSizeRef[0];
    					SigData = (byte[])system.fpc_setlength_dynarr_generic(SigData, new byte[SigSize], false, true);
						SigDataRef = new byte[][] { SigData };
						SigSizeRef = new int[] { SigSize };
    					DSACrypto.EncodeSignature(R, 0, R!= null ? R.length : 0, S, 0, S!= null ? S.length : 0, SigDataRef, 0, SigSizeRef);
						SigData = SigDataRef[0];
						SigSize = SigSizeRef[0];
    					SigData = (byte[])system.fpc_setlength_dynarr_generic(SigData, new byte[SigSize], false, true);
    					DSACrypto.SetKeyMaterial(KeyMaterial);
    					DSACrypto.SetInputIsHash(false);
    					if (DSACrypto.VerifyDetached(FKexHash, 0, FKexHash!= null ? FKexHash.length : 0, SigData, 0, SigData!= null ? SigData.length : 0).fpcOrdinal() == 0)
    					{
    						Result = true;
    					}
    					else
    					{
    						Result = false;
    					}
					} finally {
				        SBUtils.FreeAndNil(new Object[] { DSACrypto });
					}
				}
				else
				{
					// Any other key type throws, and the outer catch reports "Invalid packet".
					throw new EObnoRixError("");
				}
			}
			if (!Result)
			{
				DoError(103);
				CloseByError("Key exchange failed");
			}
			else
			{
			
				FSSH2Params.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSH2Params.SessionID, new byte[FKexHash!= null ? FKexHash.length : 0], false, true);
				// Only when the state ordinal is not 1 is the exchange hash copied into the
				// session ID and keys generated before NEWKEYS. In the ordinal-1 branch keys are
				// generated later, when the server's NEWKEYS arrives.
				if (FSSH2State.fpcOrdinal() != 1)
				{
					SBUtils.Move(FKexHash, 0, FSSH2Params.SessionID, 0, FSSH2Params.SessionID!= null ? FSSH2Params.SessionID.length : 0);
					SSH2GenerateKeys(FKexKey, FKexHash, FKexHash!= null ? FKexHash.length : 0);
					SSH2SendNewKeys();
				}
				else
				{
					SSH2SendNewKeys();
				}
			}
			if (KeyMaterial != null)
			{
				SBUtils.FreeAndNil(new Object[] { KeyMaterial });
			}
	
		} 
		catch ( Throwable e )
		{
			DoError(6);
			CloseByError("Invalid packet");
		}
	}

	protected final void SSH2ParseServerNewkeys(byte[] Buffer, int Size)
	{
		if (FSSH2State.fpcOrdinal() != 1)
		{
			// After the first exchange the state becomes encrypted and the user-auth service is
			// requested. The else branch instead installs new keys and erases the exchange hash
			// and secret.
			FSSH2State = TSSH1State.stEncrypted;
			SSH2SendServiceRequest(SBUtils.BytesOfString("ssh-userauth"));
		}
		else
		{
			SSH2GenerateKeys(FKexKey, FKexHash, FKexHash!= null ? FKexHash.length : 0);
			FKexHash = SBUtils.EmptyArray();
			FKexKey = SBUtils.EmptyBuffer();
			DoCiphersNegotiated();
		}
		if (FSSH2Params.CompAlgorithmSC == 2)
		{
			// Zlib is reinitialized only in the ordinal-1 case and only if it was already set up.
			if (FSSH2State.fpcOrdinal() == 1 && FSSH2ZlibInitialized)
			{
				InitZlib (true);
			}
		}
		if (FSSH2State.fpcOrdinal() == 1)
		{
			SSH2FlushConnections();
		}
	}

	protected final void SSH2ParseServerDisconnect(byte[] Buffer, int Size)
	{
		byte[] LangTag;
		byte[] Desc;
		int ReasonCode;
	
		LangTag = new byte[0];
		Desc = new byte[0];
		try 
		{
			// Layout: a reason code at offset 1, the description at offset 5, then the language
			// tag after the description's 4-byte length field.
			ReasonCode = SBSSHUtils.ReadLength(Buffer, 1, Size);
			Desc = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
			LangTag = SBSSHUtils.ReadBuffer(Buffer, 9 + (Desc != null? Desc.length : 0), Size);
		}
		catch ( Throwable e1 )
		{
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		FServerCloseReason = DecodeString(Desc);
		int i = 0;
		// Every open channel is closed with ctError before the error is reported. When there are
		// no channels, stop is -1 and the loop is skipped.
		int stop = FChannels.GetCount() - 1; 
		if (stop >= i)
		{
			i--;
			do
			{
				i++;
				((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i)).DoClose(TSSHCloseType.ctError);
			}
			while (!(stop == i));
		}
		DoError(ReasonCode);
		DoCloseConnection();
	}

	protected final void SSH2ParseServerDebug(byte[] Buffer, int Size)
	{
		int Len;
		byte[] tmpBuf = new byte[0];
	
		try
		{
			Len = SBSSHUtils.ReadLength(Buffer, 2, Size);
		}
		catch ( Throwable e1 )
		{
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		// The payload is accepted only when Len + 4 fits within Size. Its bytes are copied from
		// offset 6 and handed to DoDataDebug.
		if ((Len + 4) <= Size)
		{
			tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte[Len], false, true);
			SBUtils.Move(Buffer, 6, tmpBuf, 0, Len);
			DoDataDebug(tmpBuf);
		}
		else
		{
			DoError(6);
			CloseByError("Invalid packet");
		}
	}

	protected final void SSH2ParseServerServiceAccept(byte[] Buffer, int Size)
	{
		byte[] Svc = new byte[0];
	
		try 
		{
			// If the service name cannot be read, Svc falls back to "ssh-userauth", so the check
			// below depends only on the last message sent.
			Svc = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
		} catch ( Throwable e1 ) { Svc = SBUtils.BytesOfString("ssh-userauth"); }
	
		// 5 = SSH_MSG_SERVICE_REQUEST
		if (SBUtils.CompareContent(Svc, "ssh-userauth") && FSSH2ClientLastMessage == 5)
		{
			SSH2StartClientAuthentication();
		}
	}

	protected final void SSH2ParseServerUserauthSuccess(byte[] Buffer, int Size)
	{
		FSSH2AuthenticationPassed = true;
		// Compression is started only after authentication, when either direction's algorithm code
		// is 2.
		if (FSSH2Params.CompAlgorithmCS == 2 || FSSH2Params.CompAlgorithmSC == 2)
		{
			InitZlib(true);
		}
		// The handler runs only when one has been assigned.
		if (((TNotifyEvent)FOnAuthenticationSuccess).method.code != null)
		{
			((TNotifyEvent)FOnAuthenticationSuccess).invoke(this);
		}
		DoOpenConnection();
		// Clearing this flag before opening sessions lets a later key exchange send its own
		// KEXINIT.
		FKexInitSent = false;
		SSH2EstablishInteractiveSessions();
    }
}
