package ObnoRix.Base;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.freepascal.rtl.TObject;

/**
 * Built-in hash and HMAC functions. The JDK computes what it has (MD2, MD5, SHA-1, SHA-2 and
 * their HMACs); Bouncy Castle computes MD4, RIPEMD-160, GOST R 34.11-94 and HMAC-RIPEMD-160.
 */
public class TElBuiltInHashFunction extends TObject implements Cloneable
{
	protected int FAlgorithm;
	protected TElCustomCryptoKey FKeyMaterial;
	protected MessageDigest FDigest;
	protected Mac FMac;
	protected Digest FOtherDigest;
	/** For HMAC-RIPEMD-160, computed on FOtherDigest: the key XOR the outer pad, or null. */
	protected byte[] FOuterPad;
	protected HashMap<String, byte[]> FProps = new HashMap<String, byte[]>();

	/** JDK name of a hash algorithm, or null. */
	private static String DigestName(int Algorithm)
	{
		switch (Algorithm)
		{
			case 28929:
				return "SHA-1";
			case 28930:
				return "MD5";
			case 28931:
				return "MD2";
			case 28932:
				return "SHA-256";
			case 28933:
				return "SHA-384";
			case 28934:
				return "SHA-512";
			case 28935:
				return "SHA-224";
			default:
				return null;
		}
	}

	/** JDK name of an HMAC algorithm, or null. */
	private static String MacName(int Algorithm)
	{
		switch (Algorithm)
		{
			case 29441:
				return "HmacSHA1";
			case 29442:
				return "HmacSHA224";
			case 29443:
				return "HmacSHA256";
			case 29444:
				return "HmacSHA384";
			case 29445:
				return "HmacSHA512";
			case 29446:
				return "HmacMD5";
			default:
				return null;
		}
	}

	/** The Bouncy Castle digest of an algorithm the JDK lacks, or null. */
	private static Digest OtherDigest(int Algorithm)
	{
		switch (Algorithm)
		{
			case 28936:
				return new MD4Digest();
			case 28937:
			case 29447:
				return new RIPEMD160Digest();
			case 28940:
				return new GOST3411Digest();
			default:
				return null;
		}
	}

	private static boolean IsMAC(int Algorithm)
	{
		return MacName(Algorithm) != null || Algorithm == 29447;
	}

	public TElBuiltInHashFunction(int Algorithm, TElCPParameters Params, TElCustomCryptoKey Key)
	{
		super();
		if (!IsAlgorithmSupported(Algorithm))
			throw new EElHashFunctionUnsupportedError(SBStrUtils.Format("Unsupported hash algorithm (%d)", new Object[] { Integer.valueOf(Algorithm) }));
		if (IsMAC(Algorithm) && Key == null)
			throw new EElHashFunctionUnsupportedError("Key material is not set");
		FAlgorithm = Algorithm;
		FKeyMaterial = Key;
		Reset();
	}

	/** The function of a hash or MAC algorithm given by its object identifier. */
	public TElBuiltInHashFunction(byte[] OID, TElCPParameters Params, TElCustomCryptoKey Key)
	{
		this(SBConstants.GetAlgorithmByOID(OID, true), Params, Key);
	}

	/** Starts the computation again, keyed with the current key material for a MAC. */
	public void Reset()
	{
		try
		{
			String Name = DigestName(FAlgorithm);
			if (Name != null)
			{
				FDigest = MessageDigest.getInstance(Name);
				return;
			}
			byte[] Key = null;
			if (IsMAC(FAlgorithm))
			{
				Key = FKeyMaterial.SBCryptoProv$$68GetValue$public();
				// HMAC pads any key with zeros, so an empty key is one zero byte (the JDK refuses empty keys)
				if (Key == null || Key.length == 0)
					Key = new byte[1];
			}
			Name = MacName(FAlgorithm);
			if (Name != null)
			{
				FMac = Mac.getInstance(Name);
				FMac.init(new SecretKeySpec(Key, Name));
				return;
			}
			FOtherDigest = OtherDigest(FAlgorithm);
			if (FAlgorithm == 29447)
			{
				// HMAC (RFC 2104) over the 64-byte blocks of RIPEMD-160
				if (Key.length > 64)
				{
					byte[] Hashed = new byte[20];
					FOtherDigest.update(Key, 0, Key.length);
					FOtherDigest.doFinal(Hashed, 0);
					Key = Hashed;
				}
				byte[] InnerPad = new byte[64];
				FOuterPad = new byte[64];
				for (int i = 0; i < 64; i++)
				{
					byte K = (i < Key.length) ? Key[i] : 0;
					InnerPad[i] = (byte) (K ^ 0x36);
					FOuterPad[i] = (byte) (K ^ 0x5C);
				}
				FOtherDigest.update(InnerPad, 0, 64);
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new EElHashFunctionUnsupportedError(e.getMessage());
		}
	}

	public void Update(byte[] Buffer, int StartIndex, int Count)
	{
		if (FDigest != null)
			FDigest.update(Buffer, StartIndex, Count);
		else if (FMac != null)
			FMac.update(Buffer, StartIndex, Count);
		else
			FOtherDigest.update(Buffer, StartIndex, Count);
	}

	/** The digest or MAC of everything given since the last Reset; the function is then reset. */
	public byte[] Finish()
	{
		byte[] Result;
		if (FDigest != null)
			Result = FDigest.digest();
		else if (FMac != null)
			Result = FMac.doFinal();
		else
		{
			Result = new byte[FOtherDigest.getDigestSize()];
			FOtherDigest.doFinal(Result, 0);
			if (FOuterPad != null)
			{
				FOtherDigest.update(FOuterPad, 0, 64);
				FOtherDigest.update(Result, 0, Result.length);
				FOtherDigest.doFinal(Result, 0);
				Reset();
			}
		}
		return Result;
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public TElCustomCryptoKey getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public byte[] GetHashFunctionProp(byte[] PropID, byte[] Default)
	{
		byte[] Value = FProps.get(SBUtils.StringOfBytes(PropID));
		return (Value != null) ? Value : Default;
	}

	public void SetHashFunctionProp(byte[] PropID, byte[] Value)
	{
		FProps.put(SBUtils.StringOfBytes(PropID), Value);
	}

	/** A copy that goes on from the data already hashed. */
	public Object clone()
	{
		try
		{
			TElBuiltInHashFunction Copy = (TElBuiltInHashFunction) super.clone();
			if (FDigest != null)
				Copy.FDigest = (MessageDigest) FDigest.clone();
			if (FMac != null)
				Copy.FMac = (Mac) FMac.clone();
			if (FOtherDigest != null)
				Copy.FOtherDigest = (Digest) ((org.bouncycastle.util.Memoable) FOtherDigest).copy();
			Copy.FProps = new HashMap<String, byte[]>(FProps);
			return Copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new EElHashFunctionUnsupportedError("Cannot clone a context");
		}
	}

	public static boolean IsAlgorithmSupported(int Algorithm)
	{
		if (DigestName(Algorithm) != null)
		{
			try
			{
				MessageDigest.getInstance(DigestName(Algorithm));
				return true;
			}
			catch (NoSuchAlgorithmException e)
			{
				return false;
			}
		}
		return MacName(Algorithm) != null || OtherDigest(Algorithm) != null;
	}

	/** Size in bits of the digest or MAC of Algorithm, 0 when it is not supported. */
	public static int GetDigestSizeBits(int Algorithm)
	{
		switch (Algorithm)
		{
			case 28930:
			case 28931:
			case 28936:
			case 29446:
				return 128;
			case 28929:
			case 28937:
			case 29441:
			case 29447:
				return 160;
			case 28935:
			case 29442:
				return 224;
			case 28932:
			case 28940:
			case 29443:
				return 256;
			case 28933:
			case 29444:
				return 384;
			case 28934:
			case 29445:
				return 512;
			default:
				return 0;
		}
	}

	public static int GetDigestSizeBits(Class<? extends TElBuiltInHashFunction> cls, int Algorithm)
	{
		return GetDigestSizeBits(Algorithm);
	}
}
