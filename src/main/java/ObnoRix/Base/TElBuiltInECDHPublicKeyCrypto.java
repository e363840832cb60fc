/*
 * Works as the ECDH half of the built-in provider, driven through the encrypt and decrypt call
 * sequences. EncryptFinal derives the key's public point from the secret D and the domain's base
 * point alone. DecryptInit clears FSpool, each DecryptUpdate appends the peer's encoded point to
 * it, and DecryptFinal decodes that point on the key's curve before multiplying it by D. Both
 * finals need EC key material holding domain parameters and a non-empty D property.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

/**
 * The built-in ECDH engine over an elliptic curve key: Encrypt gives the key's own public point
 * D * G (uncompressed), Decrypt takes the peer's encoded point P and gives the shared secret, the
 * X coordinate of D * P (SEC 1, 3.3.1).
 */
public class TElBuiltInECDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Holds the peer point bytes gathered across DecryptUpdate calls; both Init methods reset it
	 * to empty.
	 */
	protected byte[] FSpool = new byte[0];

	public TElBuiltInECDHPublicKeyCrypto(byte[] OID)
	{
		super(OID);
	}

	public TElBuiltInECDHPublicKeyCrypto(int Alg)
	{
		super(Alg);
	}

	public TElBuiltInECDHPublicKeyCrypto()
	{
		super();
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDHPublicKeyCrypto> c, int Alg)
	{
		return Alg == 29705;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDHPublicKeyCrypto> c)
	{
		return "ECDH";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDHPublicKeyCrypto> c)
	{
		return "Implements elliptic curve Diffie-Hellman key agreement";
	}

	@Override
	protected boolean GetSupportsEncryption()
	{
		return true;
	}

	@Override
	protected boolean GetSupportsSigning()
	{
		return false;
	}

	@Override
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		// Null is accepted and clears the key; any other type is refused, so the cast in Domain()
		// holds whenever a key is set.
		if ((Material != null) && !(Material instanceof TElBuiltInECCryptoKey))
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FKeyMaterial = Material;
	}

	protected final TElECDomainParameters Domain()
	{
		return ((TElBuiltInECCryptoKey) FKeyMaterial).FDomainParameters;
	}

	protected final BigInteger SecretD()
	{
		byte[] D = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SBUtils.EmptyBuffer());
		// An empty result means the key has no secret part, for example a public-only key, and no
		// product with D can be formed.
		if (D.length == 0)
			throw new EElBuiltInCryptoProviderError("Secret key not found");
		return SBECCommon.ToBig(D);
	}

	@Override
	public void EncryptInit()
	{
		if (FKeyMaterial == null)
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FSpool = new byte[0];
	}

	@Override
	public void EncryptUpdate(byte[] Buffer, int Index, int Size)
	{
		FSpool = SBUtils.CloneBuffer(Buffer, Index, Size);
	}

	@Override
	public void EncryptFinal()
	{
		byte[] Encoded = SBECCommon.BasePoint(Domain()).multiply(SecretD()).normalize().getEncoded(false);
		WriteToOutput(Encoded, 0, Encoded.length);
	}

	@Override
	public void DecryptInit()
	{
		if (FKeyMaterial == null)
			throw new EElBuiltInCryptoProviderError("Bad key material");
		FSpool = new byte[0];
	}

	@Override
	public void DecryptUpdate(byte[] Buffer, int Index, int Size)
	{
		// Appends rather than replaces: a 65-byte uncompressed point fed as 20 and then 45 bytes
		// ends as one 65-byte spool.
		byte[] Spool = new byte[FSpool.length + Size];
		SBUtils.Move(FSpool, 0, Spool, 0, FSpool.length);
		SBUtils.Move(Buffer, Index, Spool, FSpool.length, Size);
		FSpool = Spool;
	}

	@Override
	public void DecryptFinal()
	{
		ECPoint Peer;
		try
		{
			// Malformed encodings make decoding throw; they are reported as the provider's own
			// error instead.
			Peer = SBECCommon.CreateCurve(Domain()).decodePoint(FSpool);
		}
		catch (RuntimeException e)
		{
			throw new EElBuiltInCryptoProviderError("Invalid peer public key");
		}
		ECPoint Shared = Peer.multiply(SecretD()).normalize();
		// The point at infinity has no X coordinate to use as a secret.
		if (Shared.isInfinity())
			throw new EElBuiltInCryptoProviderError("Invalid peer public key");
		// Conversion uses the field length, matching the Len that EstimateOutputSize gives for
		// decryption.
		byte[] Secret = SBECCommon.ToBytes(Shared.getAffineXCoord().toBigInteger(), SBECCommon.FieldLength(Domain()));
		WriteToOutput(Secret, 0, Secret.length);
	}

	/**
	 * An uncompressed point for Encrypt, a field element for Decrypt.
	 */
	@Override
	public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
	{
		int Len = SBECCommon.FieldLength(Domain());
		if (Operation == TSBBuiltInPublicKeyOperation.pkoEncrypt)
			return (Len << 1) + 1;
		if (Operation == TSBBuiltInPublicKeyOperation.pkoDecrypt)
			return Len;
		throw new EElBuiltInCryptoProviderError("Unsupported operation");
	}
}
