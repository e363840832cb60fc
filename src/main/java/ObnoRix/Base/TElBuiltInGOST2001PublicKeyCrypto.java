/*
 * Signs, verifies and wraps keys with a GOST R 34.10-2001 key held in FKeyMaterial. Signing and
 * verifying pass input to the base class through AddInput and work on InputHash at the end.
 * Wrapping spools the key bytes in FInputSpool; EncryptFinal or DecryptFinal then agree a key
 * encryption key with AgreeKEK and run the CryptoPro wrap with the S-box from EncryptionSBox. UKM,
 * EphemeralKey and CEKMAC are shared state: DecryptFinal needs all three set, and EncryptFinal
 * fills CEKMAC and, when it is empty, UKM.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.ECVKOAgreement;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.engines.CryptoProWrapEngine;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithSBox;
import org.bouncycastle.crypto.params.ParametersWithUKM;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * The built-in GOST R 34.10-2001 engine. It signs and verifies (s followed by r), and wraps
 * content encryption keys as RFC 4357 describes: the key encryption key is agreed (VKO GOST R
 * 34.10-2001) between the key and the peer's public key EphemeralKey (64 bytes, X and Y
 * little-endian) with the UKM, and the CryptoPro key wrap gives the encrypted key and its 4-byte
 * MAC (CEKMAC). Encrypt takes the key to wrap; without a UKM it draws 8 random bytes. Decrypt
 * takes the encrypted key and checks it against CEKMAC.
 */
public class TElBuiltInGOST2001PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Returned by GetInputHashAlgorithm for hashing the input; 28940 is the identifier
	 * TElBuiltInHashFunction maps to GOST3411Digest.
	 */
	protected int FHashAlgorithm = 28940;
	/**
	 * Empty means EncryptFinal picks a random 8-byte UKM and keeps it here for getUKM;
	 * DecryptFinal uses whatever is set.
	 */
	protected byte[] FUKM = new byte[0];
	protected byte[] FEphemeralKey = new byte[0];
	/**
	 * Holds the 4-byte MAC split off by EncryptFinal; DecryptFinal appends it to the spooled
	 * encrypted key, so it must be set before decrypting.
	 */
	protected byte[] FCEKMAC = new byte[0];

	public TElBuiltInGOST2001PublicKeyCrypto(byte[] OID)
	{
		super(OID);
	}

	public TElBuiltInGOST2001PublicKeyCrypto(int Alg)
	{
		super(Alg);
	}

	public TElBuiltInGOST2001PublicKeyCrypto()
	{
		super();
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST2001PublicKeyCrypto> c, int Alg)
	{
		return Alg == 29706;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST2001PublicKeyCrypto> c, byte[] OID)
	{
		return SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_2001));
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST2001PublicKeyCrypto> c)
	{
		return "GOST R 34.10-2001";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInGOST2001PublicKeyCrypto> c)
	{
		return "Implements GOST R 34.10-2001 signing, verification and key wrapping";
	}

	public final int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public final byte[] getUKM()
	{
		return FUKM;
	}

	public final void setUKM(byte[] Value)
	{
		FUKM = SBUtils.CloneArray(Value);
	}

	public final byte[] getEphemeralKey()
	{
		return FEphemeralKey;
	}

	public final void setEphemeralKey(byte[] Value)
	{
		FEphemeralKey = SBUtils.CloneArray(Value);
	}

	public final byte[] getCEKMAC()
	{
		return FCEKMAC;
	}

	public final void setCEKMAC(byte[] Value)
	{
		FCEKMAC = SBUtils.CloneArray(Value);
	}

	@Override
	protected boolean GetSupportsEncryption()
	{
		return true;
	}

	@Override
	protected boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	protected int GetInputHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	@Override
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		// Null clears the key; any other key class is refused because Domain casts FKeyMaterial to
		// the GOST 34.10-2001 key type.
		if ((Material != null) && !(Material instanceof TElBuiltInGOST34102001CryptoKey))
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FKeyMaterial = Material;
	}

	protected final TElECDomainParameters Domain()
	{
		// With no key set this dereferences null and throws NullPointerException.
		return ((TElBuiltInGOST34102001CryptoKey) FKeyMaterial).FDomainParameters;
	}

	@Override
	public void SignInit(boolean Detached)
	{
		StartSigning(Detached);
	}

	@Override
	public void SignUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	@Override
	public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size)
	{
		// FFinished makes a repeated SignFinal copy the stored signature instead of signing again.
		if (!FFinished)
		{
			// Signs the input hash with the private scalar D on the key's curve.
			byte[] Sig = SBGOST341001.Sign(InputHash(), KeyProp(SBCryptoProv.SB_KEYPROP_EC_D), Domain());
			WriteToOutput(Sig, 0, Sig.length);
			FFinished = true;
		}
		CopyOutput(Buffer, StartIndex, Size);
	}

	@Override
	public void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
	{
		StartVerifying(Detached, Signature, Index, SigSize);
	}

	@Override
	public void VerifyUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	@Override
	public int VerifyFinal()
	{
		// 0 reports a valid signature, 1 an invalid one.
		return SBGOST341001.Verify(InputHash(), FDetachedSignature, KeyProp(SBCryptoProv.SB_KEYPROP_EC_QX), KeyProp(SBCryptoProv.SB_KEYPROP_EC_QY), Domain()) ? 0 : 1;
	}

	// ---- key wrapping ----

	@Override
	public void EncryptInit()
	{
		// Both directions need the secret scalar for the agreement, which is why DecryptInit
		// reuses this check; the spool starts empty for the key bytes.
		if ((FKeyMaterial == null) || !FKeyMaterial.SBCryptoProv$$50GetIsSecret$public())
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FInputSpool = new byte[0];
	}

	@Override
	public void EncryptUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	@Override
	public void DecryptInit()
	{
		EncryptInit();
	}

	@Override
	public void DecryptUpdate(byte[] Buffer, int Index, int Size)
	{
		AddInput(Buffer, Index, Size);
	}

	/**
	 * The S-box of the key's GOST 28147-89 encryption parameter set.
	 */
	protected final byte[] EncryptionSBox()
	{
		byte[] ParamSet = KeyProp(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET);
		// Any parameter set other than the four matched here, including an absent one, falls back
		// to the E-A S-box.
		if (SBUtils.CompareContent(ParamSet, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_TEST)))
			return GOST28147Engine.getSBox("E-TEST");
		if (SBUtils.CompareContent(ParamSet, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_B)))
			return GOST28147Engine.getSBox("E-B");
		if (SBUtils.CompareContent(ParamSet, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_C)))
			return GOST28147Engine.getSBox("E-C");
		if (SBUtils.CompareContent(ParamSet, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_D)))
			return GOST28147Engine.getSBox("E-D");
		return GOST28147Engine.getSBox("E-A");
	}

	/**
	 * The key encryption key agreed between the key's secret and EphemeralKey with the UKM.
	 */
	protected final byte[] AgreeKEK()
	{
		if (FEphemeralKey.length != 64)
			throw new EElBuiltInCryptoProviderError("Invalid ephemeral key");
		TElECDomainParameters DP = Domain();
		ECCurve Curve = SBECCommon.CreateCurve(DP);
		// A cofactor of 0 or below is taken as 1.
		ECDomainParameters Params = new ECDomainParameters(Curve, SBECCommon.BasePoint(DP), SBECCommon.ToBig(DP.FN), BigInteger.valueOf(DP.FH > 0 ? DP.FH : 1));
		// Each 32-byte half is reversed before BigInteger reads it as unsigned big-endian.
		ECPoint Peer = Curve.createPoint(new BigInteger(1, SBUtils.ChangeByteOrder(SBUtils.CloneBuffer(FEphemeralKey, 0, 32))), new BigInteger(1, SBUtils.ChangeByteOrder(SBUtils.CloneBuffer(FEphemeralKey, 32, 32))));
		// The shared point is hashed with GOST3411Digest, so the key encryption key is 32 bytes.
		ECVKOAgreement Agreement = new ECVKOAgreement(new GOST3411Digest());
		Agreement.init(new ParametersWithUKM(new ECPrivateKeyParameters(SBECCommon.ToBig(KeyProp(SBCryptoProv.SB_KEYPROP_EC_D)), Params), FUKM));
		return Agreement.calculateAgreement(new ECPublicKeyParameters(Peer, Params));
	}

	@Override
	public void EncryptFinal()
	{
		// The drawn UKM stays in FUKM, and the recipient needs it to unwrap.
		if (FUKM.length == 0)
		{
			FUKM = new byte[8];
			SBECCommon.RANDOM.nextBytes(FUKM);
		}
		CryptoProWrapEngine Wrap = new CryptoProWrapEngine();
		Wrap.init(true, new ParametersWithUKM(new ParametersWithSBox(new KeyParameter(AgreeKEK()), EncryptionSBox()), FUKM));
		byte[] Wrapped = Wrap.wrap(FInputSpool, 0, FInputSpool.length);
		// The wrap output is the encrypted key followed by a 4-byte MAC: a 32-byte key gives 36
		// bytes, of which 32 go to the output and 4 to FCEKMAC.
		FCEKMAC = SBUtils.CloneBuffer(Wrapped, Wrapped.length - 4, 4);
		WriteToOutput(Wrapped, 0, Wrapped.length - 4);
	}

	@Override
	public void DecryptFinal()
	{
		// Rebuilds the wrap engine's input as the encrypted key followed by the MAC, e.g. 32
		// spooled bytes plus 4 gives 36.
		byte[] Wrapped = new byte[FInputSpool.length + FCEKMAC.length];
		SBUtils.Move(FInputSpool, 0, Wrapped, 0, FInputSpool.length);
		SBUtils.Move(FCEKMAC, 0, Wrapped, FInputSpool.length, FCEKMAC.length);
		CryptoProWrapEngine Wrap = new CryptoProWrapEngine();
		Wrap.init(false, new ParametersWithUKM(new ParametersWithSBox(new KeyParameter(AgreeKEK()), EncryptionSBox()), FUKM));
		byte[] Key;
		try
		{
			Key = Wrap.unwrap(Wrapped, 0, Wrapped.length);
		}
		catch (InvalidCipherTextException e)
		{
			// A failed MAC check surfaces as a provider error, without the Bouncy Castle
			// exception.
			throw new EElBuiltInCryptoProviderError("Key unwrapping failed");
		}
		WriteToOutput(Key, 0, Key.length);
	}

	/**
	 * 64 bytes for a signature; the wrapped key is as long as the key.
	 */
	@Override
	public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
	{
		switch (Operation)
		{
			case pkoSignDetached:
			case pkoVerifyDetached:
				// 32 bytes of s and 32 bytes of r.
				return 64;
			case pkoEncrypt:
			case pkoDecrypt:
				// The wrapped key is as long as its input, with a floor of 32; e.g. a 40-byte
				// input estimates 40 and a 16-byte input 32.
				return Math.max(InSize, 32);
			default:
				throw new EElBuiltInCryptoProviderError("Unsupported operation");
		}
	}
}
