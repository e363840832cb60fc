package ObnoRix.SSHCommon;

import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TMessageDigest128;
import ObnoRix.Base.TMessageDigest160;
import ObnoRix.Base.TSBEOLMarker;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBString;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.freepascal.rtl.TObject;

/**
 * An SSH key: RSA (algorithm 0) or DSS (algorithm 1), public or with its private part, optionally
 * taken from an X.509 certificate. It reads and writes the SSH2 public key blob, the OpenSSH
 * public key line and PuTTY's private key file (version 2), gives the blob's MD5 and SHA-1
 * fingerprints, and hands the key to the crypto classes as key material. Loaders and savers return
 * 0 or one of the SB_ERROR_SSH_KEYS_* codes.
 */
public class TElSSHKey extends TObject
{
	public static final int ALGORITHM_RSA = 0;
	public static final int ALGORITHM_DSS = 1;

	public static final int SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY = 3329;
	public static final int SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY = 3330;
	public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM = 3333;
	public static final int SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL = 3335;
	public static final int SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY = 3336;
	public static final int SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE = 3337;
	public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT = 3338;

	static final String PUTTY_MAC_KEY_PREFIX = "putty-private-key-file-mac-key";

	protected int FAlgorithm = ALGORITHM_RSA;
	protected TSBSSHKeyFormat FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
	protected String FComment = "";
	protected boolean FIsPrivate;
	protected byte[] FRSAModulus = new byte[0];
	protected byte[] FRSAPublicExponent = new byte[0];
	protected byte[] FRSAPrivateExponent = new byte[0];
	protected byte[] FRSAPrime1 = new byte[0];
	protected byte[] FRSAPrime2 = new byte[0];
	protected byte[] FDSSP = new byte[0];
	protected byte[] FDSSQ = new byte[0];
	protected byte[] FDSSG = new byte[0];
	protected byte[] FDSSY = new byte[0];
	protected byte[] FDSSX = new byte[0];
	protected TElX509Certificate FCertificate;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	public TElSSHKey()
	{
		super();
	}

	/**
	 * A new, empty key of the same class.
	 */
	public TElSSHKey CreateObjectInstance()
	{
		try
		{
			return getClass().getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new EElSSHError("Cannot create a key of class " + getClass().getName());
		}
	}

	/**
	 * Copies this key into the key held by Dest, creating one when Dest holds none.
	 */
	public void Copy(TSBObject Dest)
	{
		TElSSHKey Target = Dest.Value instanceof TElSSHKey ? (TElSSHKey)Dest.Value : CreateObjectInstance();
		Target.FAlgorithm = FAlgorithm;
		Target.FKeyFormat = FKeyFormat;
		Target.FComment = FComment;
		Target.FIsPrivate = FIsPrivate;
		Target.FRSAModulus = FRSAModulus.clone();
		Target.FRSAPublicExponent = FRSAPublicExponent.clone();
		Target.FRSAPrivateExponent = FRSAPrivateExponent.clone();
		Target.FRSAPrime1 = FRSAPrime1.clone();
		Target.FRSAPrime2 = FRSAPrime2.clone();
		Target.FDSSP = FDSSP.clone();
		Target.FDSSQ = FDSSQ.clone();
		Target.FDSSG = FDSSG.clone();
		Target.FDSSY = FDSSY.clone();
		Target.FDSSX = FDSSX.clone();
		Target.FCertificate = null;
		if (FCertificate != null)
		{
			Target.FCertificate = new TElX509Certificate(null);
			FCertificate.Clone(Target.FCertificate, true);
		}
		if (Target.FCryptoProviderManager == null)
			Target.FCryptoProviderManager = FCryptoProviderManager;
		Dest.Value = Target;
	}

	public TElSSHKey Clone()
	{
		TSBObject Holder = new TSBObject();
		Copy(Holder);
		return (TElSSHKey)Holder.Value;
	}

	/**
	 * Forgets the key, leaving an empty RSA key in OpenSSH format.
	 */
	public void Clear()
	{
		FAlgorithm = ALGORITHM_RSA;
		FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
		FComment = "";
		FIsPrivate = false;
		FRSAModulus = new byte[0];
		FRSAPublicExponent = new byte[0];
		FRSAPrivateExponent = new byte[0];
		FRSAPrime1 = new byte[0];
		FRSAPrime2 = new byte[0];
		FDSSP = new byte[0];
		FDSSQ = new byte[0];
		FDSSG = new byte[0];
		FDSSY = new byte[0];
		FDSSX = new byte[0];
		FCertificate = null;
	}

	/**
	 * Takes the public key of Cert (RSA or DSA) and keeps a copy of the certificate; the key's
	 * format becomes kfX509.
	 */
	public void Import(TElX509Certificate Cert)
	{
		Clear();
		byte[][][] Values = { { new byte[0] }, { new byte[0] }, { new byte[0] }, { new byte[0] } };
		int[][] Sizes = { { 0 }, { 0 }, { 0 }, { 0 } };
		if (!Cert.GetRSAParams(Values[0], Sizes[0], Values[1], Sizes[1]) && Sizes[0][0] > 0)
			Cert.GetRSAParams(Values[0], Sizes[0], Values[1], Sizes[1]);
		if (Sizes[0][0] > 0)
		{
			FAlgorithm = ALGORITHM_RSA;
			FRSAModulus = Arrays.copyOf(Values[0][0], Sizes[0][0]);
			FRSAPublicExponent = Arrays.copyOf(Values[1][0], Sizes[1][0]);
		}
		else
		{
			if (!Cert.GetDSSParams(Values[0], Sizes[0], Values[1], Sizes[1], Values[2], Sizes[2], Values[3], Sizes[3]))
				Cert.GetDSSParams(Values[0], Sizes[0], Values[1], Sizes[1], Values[2], Sizes[2], Values[3], Sizes[3]);
			if (Sizes[0][0] == 0)
				throw new EElSSHError("Unsupported certificate key algorithm");
			FAlgorithm = ALGORITHM_DSS;
			FDSSP = Arrays.copyOf(Values[0][0], Sizes[0][0]);
			FDSSQ = Arrays.copyOf(Values[1][0], Sizes[1][0]);
			FDSSG = Arrays.copyOf(Values[2][0], Sizes[2][0]);
			FDSSY = Arrays.copyOf(Values[3][0], Sizes[3][0]);
		}
		FCertificate = new TElX509Certificate(null);
		Cert.Clone(FCertificate, true);
		FKeyFormat = TSBSSHKeyFormat.kfX509;
	}

	// ---- SSH2 public key blob ----

	String AlgorithmName()
	{
		return FAlgorithm == ALGORITHM_DSS ? "ssh-dss" : "ssh-rsa";
	}

	/**
	 * The SSH2 public key blob: the algorithm name, then e and n (RSA) or p, q, g and y (DSS).
	 */
	byte[] PublicKeyBlob()
	{
		ByteArrayOutputStream Out = new ByteArrayOutputStream();
		Out.writeBytes(SBSSHUtils.WriteString(AlgorithmName().getBytes(StandardCharsets.US_ASCII), false));
		if (FAlgorithm == ALGORITHM_DSS)
		{
			WriteMPInt(Out, FDSSP);
			WriteMPInt(Out, FDSSQ);
			WriteMPInt(Out, FDSSG);
			WriteMPInt(Out, FDSSY);
		}
		else
		{
			WriteMPInt(Out, FRSAPublicExponent);
			WriteMPInt(Out, FRSAModulus);
		}
		return Out.toByteArray();
	}

	static void WriteMPInt(ByteArrayOutputStream Out, byte[] Value)
	{
		Out.writeBytes(SBSSHUtils.WriteSSH2MPInt(Value, Value.length));
	}

	/**
	 * Reads the SSH2 blob at Blob[Offset..Offset + Size) into this key. Alg names the key type
	 * the caller expects; an empty Alg takes whatever the blob holds.
	 */
	public int LoadPublicKeyFromBlob(String Alg, byte[] Blob, int Offset, int Size)
	{
		try
		{
			BlobReader Reader = new BlobReader(Blob, Offset, Offset + Size);
			String Name = new String(Reader.ReadString(), StandardCharsets.US_ASCII);
			TSBSSHKeyFormat Format = FKeyFormat;
			if (Alg != null && Alg.length() > 0 && !Alg.equals(Name))
				return SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
			if (Name.equals("ssh-rsa"))
			{
				byte[] E = Reader.ReadMPInt();
				byte[] N = Reader.ReadMPInt();
				Clear();
				FAlgorithm = ALGORITHM_RSA;
				FRSAPublicExponent = E;
				FRSAModulus = N;
			}
			else if (Name.equals("ssh-dss"))
			{
				byte[] P = Reader.ReadMPInt();
				byte[] Q = Reader.ReadMPInt();
				byte[] G = Reader.ReadMPInt();
				byte[] Y = Reader.ReadMPInt();
				Clear();
				FAlgorithm = ALGORITHM_DSS;
				FDSSP = P;
				FDSSQ = Q;
				FDSSG = G;
				FDSSY = Y;
			}
			else
				return SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
			FKeyFormat = Format;
			return 0;
		}
		catch (EElSSHError e)
		{
			return SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		}
	}

	/**
	 * Writes the SSH2 blob at Blob[Offset..] and its algorithm name into Alg. When Blob has no
	 * room past Offset for BlobSize bytes, BlobSize receives the needed size and the result is
	 * SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL.
	 */
	public int SavePublicKeyToBlob(TSBString Alg, byte[] Blob, int Offset, TSBInteger BlobSize)
	{
		byte[] Data = PublicKeyBlob();
		Alg.Value = AlgorithmName();
		return CopyOut(Data, Blob, Offset, BlobSize);
	}

	static int CopyOut(byte[] Data, byte[] Buffer, int Offset, TSBInteger Size)
	{
		int Room = Buffer == null ? 0 : Math.min(Size.Value, Buffer.length - Offset);
		Size.Value = Data.length;
		if (Room < Data.length)
			return SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL;
		System.arraycopy(Data, 0, Buffer, Offset, Data.length);
		return 0;
	}

	// ---- public key text ----

	/**
	 * Loads a public key: with kfBinary the SSH2 blob, otherwise an OpenSSH line
	 * ("ssh-rsa AAAA... comment").
	 */
	public int LoadPublicKey(byte[] Buffer, int Size)
	{
		if (FKeyFormat == TSBSSHKeyFormat.kfBinary)
			return LoadPublicKeyFromBlob("", Buffer, 0, Size);
		if (FKeyFormat != TSBSSHKeyFormat.kfOpenSSH)
			return SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT;
		String Line = new String(Buffer, 0, Size, StandardCharsets.ISO_8859_1).trim();
		String[] Parts = Line.split("\\s+", 3);
		if (Parts.length < 2)
			return SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		byte[] Blob;
		try
		{
			Blob = Base64.getDecoder().decode(Parts[1]);
		}
		catch (IllegalArgumentException e)
		{
			return SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		}
		int Result = LoadPublicKeyFromBlob(Parts[0], Blob, 0, Blob.length);
		if (Result == 0)
			FComment = Parts.length > 2 ? Parts[2] : "";
		return Result;
	}

	/**
	 * Saves the public key: with kfBinary the SSH2 blob, otherwise an OpenSSH line ended by EOL.
	 * When Buffer has no room for Size bytes, Size receives the needed size and the result is
	 * SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL.
	 */
	public int SavePublicKey(byte[] Buffer, TSBInteger Size, TSBEOLMarker EOL)
	{
		byte[] Data;
		if (FKeyFormat == TSBSSHKeyFormat.kfBinary)
			Data = PublicKeyBlob();
		else if (FKeyFormat == TSBSSHKeyFormat.kfOpenSSH)
		{
			String Line = AlgorithmName() + " " + Base64.getEncoder().encodeToString(PublicKeyBlob());
			if (FComment != null && FComment.length() > 0)
				Line = Line + " " + FComment;
			Data = (Line + EndOfLine(EOL)).getBytes(StandardCharsets.ISO_8859_1);
		}
		else
			return SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT;
		return CopyOut(Data, Buffer, 0, Size);
	}

	static String EndOfLine(TSBEOLMarker EOL)
	{
		if (EOL == TSBEOLMarker.emLF)
			return "\n";
		if (EOL == TSBEOLMarker.emCR)
			return "\r";
		return "\r\n";
	}

	// ---- private key ----

	/**
	 * Loads a private key in the key's format. PuTTY files of version 2 are read, unencrypted or
	 * encrypted with aes256-cbc under Passphrase; the file's MAC is checked.
	 */
	public int LoadPrivateKey(byte[] Buffer, int Size, String Passphrase)
	{
		if (FKeyFormat != TSBSSHKeyFormat.kfPuTTY)
			return SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT;
		try
		{
			return LoadPuTTYPrivateKey(new String(Buffer, 0, Size, StandardCharsets.ISO_8859_1), Passphrase == null ? "" : Passphrase);
		}
		catch (EElSSHError | IllegalArgumentException | IndexOutOfBoundsException e)
		{
			return SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		}
	}

	int LoadPuTTYPrivateKey(String Text, String Passphrase)
	{
		String[] Lines = Text.split("\r\n|\n|\r");
		int Line = 0;
		String[] Header = HeaderLine(Lines[Line++]);
		if (!Header[0].equals("PuTTY-User-Key-File-2"))
			return SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT;
		String Algorithm = Header[1];
		String Encryption = HeaderValue(Lines[Line++], "Encryption");
		String Comment = HeaderValue(Lines[Line++], "Comment");
		int PublicLines = Integer.parseInt(HeaderValue(Lines[Line++], "Public-Lines"));
		byte[] PublicBlob = DecodeLines(Lines, Line, PublicLines);
		Line += PublicLines;
		int PrivateLines = Integer.parseInt(HeaderValue(Lines[Line++], "Private-Lines"));
		byte[] PrivateBlob = DecodeLines(Lines, Line, PrivateLines);
		Line += PrivateLines;
		String ExpectedMAC = HeaderValue(Lines[Line], "Private-MAC");

		byte[] Pass = Passphrase.getBytes(StandardCharsets.UTF_8);
		if (Encryption.equals("aes256-cbc"))
			PrivateBlob = PuTTYDecrypt(PrivateBlob, Pass);
		else if (!Encryption.equals("none"))
			return SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT;
		else
			Pass = new byte[0];

		ByteArrayOutputStream MacData = new ByteArrayOutputStream();
		MacData.writeBytes(SBSSHUtils.WriteString(Algorithm.getBytes(StandardCharsets.US_ASCII), false));
		MacData.writeBytes(SBSSHUtils.WriteString(Encryption.getBytes(StandardCharsets.US_ASCII), false));
		MacData.writeBytes(SBSSHUtils.WriteString(Comment.getBytes(StandardCharsets.UTF_8), false));
		MacData.writeBytes(SBSSHUtils.WriteString(PublicBlob, false));
		MacData.writeBytes(SBSSHUtils.WriteString(PrivateBlob, false));
		byte[] MAC = PuTTYMac(Pass, MacData.toByteArray());
		if (!MessageDigest.isEqual(MAC, HexToBytes(ExpectedMAC)))
			return Encryption.equals("none") ? SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY : SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE;

		TElSSHKey Loaded = CreateObjectInstance();
		int Result = Loaded.LoadPublicKeyFromBlob(Algorithm, PublicBlob, 0, PublicBlob.length);
		if (Result != 0)
			return Result;
		BlobReader Reader = new BlobReader(PrivateBlob, 0, PrivateBlob.length);
		if (Loaded.FAlgorithm == ALGORITHM_RSA)
		{
			Loaded.FRSAPrivateExponent = Reader.ReadMPInt();
			Loaded.FRSAPrime1 = Reader.ReadMPInt();
			Loaded.FRSAPrime2 = Reader.ReadMPInt();
		}
		else
			Loaded.FDSSX = Reader.ReadMPInt();
		Loaded.FIsPrivate = true;
		Loaded.FComment = Comment;
		Loaded.FKeyFormat = FKeyFormat;
		Loaded.FCryptoProviderManager = FCryptoProviderManager;
		TSBObject Holder = TSBObject.assign(this);
		Loaded.Copy(Holder);
		return 0;
	}

	static String[] HeaderLine(String Line)
	{
		int Colon = Line.indexOf(": ");
		if (Colon < 0)
			throw new EElSSHError("Invalid key file line");
		return new String[] { Line.substring(0, Colon), Line.substring(Colon + 2) };
	}

	static String HeaderValue(String Line, String Name)
	{
		String[] Header = HeaderLine(Line);
		if (!Header[0].equals(Name))
			throw new EElSSHError("Expected " + Name);
		return Header[1];
	}

	static byte[] DecodeLines(String[] Lines, int First, int Count)
	{
		StringBuilder Text = new StringBuilder();
		for (int I = First; I < First + Count; I++)
			Text.append(Lines[I].trim());
		return Base64.getDecoder().decode(Text.toString());
	}

	static byte[] HexToBytes(String Hex)
	{
		byte[] Result = new byte[Hex.length() / 2];
		for (int I = 0; I < Result.length; I++)
			Result[I] = (byte)Integer.parseInt(Hex.substring(2 * I, 2 * I + 2), 16);
		return Result;
	}

	/**
	 * HMAC-SHA1 keyed with SHA1("putty-private-key-file-mac-key" + passphrase), the passphrase
	 * being empty for an unencrypted file.
	 */
	static byte[] PuTTYMac(byte[] Passphrase, byte[] Data)
	{
		try
		{
			MessageDigest SHA1 = MessageDigest.getInstance("SHA-1");
			SHA1.update(PUTTY_MAC_KEY_PREFIX.getBytes(StandardCharsets.US_ASCII));
			SHA1.update(Passphrase);
			Mac HMAC = Mac.getInstance("HmacSHA1");
			HMAC.init(new SecretKeySpec(SHA1.digest(), "HmacSHA1"));
			return HMAC.doFinal(Data);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSSHError(e.getMessage());
		}
	}

	/**
	 * AES-256-CBC with a zero IV and the key SHA1(0, passphrase) || SHA1(1, passphrase) cut to
	 * 32 bytes (the counters as 32-bit big-endian numbers).
	 */
	static byte[] PuTTYDecrypt(byte[] Data, byte[] Passphrase)
	{
		try
		{
			byte[] Key = new byte[40];
			for (int Counter = 0; Counter < 2; Counter++)
			{
				MessageDigest SHA1 = MessageDigest.getInstance("SHA-1");
				SHA1.update(SBSSHUtils.WriteUINT32(Counter));
				SHA1.update(Passphrase);
				System.arraycopy(SHA1.digest(), 0, Key, Counter * 20, 20);
			}
			Cipher AES = Cipher.getInstance("AES/CBC/NoPadding");
			AES.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Key, 0, 32, "AES"), new IvParameterSpec(new byte[16]));
			return AES.doFinal(Data);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSSHError(e.getMessage());
		}
	}

	/**
	 * Saves the private key; with kfBinary as DER (PKCS#1 RSAPrivateKey for RSA, the sequence
	 * 0, p, q, g, y, x for DSS), the form key material loads with LoadSecret. When Buffer has no
	 * room for Size bytes, Size receives the needed size and the result is
	 * SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL.
	 */
	public int SavePrivateKey(byte[] Buffer, TSBInteger Size, String Passphrase)
	{
		if (!FIsPrivate)
			return SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY;
		if (FKeyFormat != TSBSSHKeyFormat.kfBinary)
			return SB_ERROR_SSH_KEYS_UNSUPPORTED_FORMAT;
		return CopyOut(PrivateKeyDER(), Buffer, 0, Size);
	}

	byte[] PrivateKeyDER()
	{
		ByteArrayOutputStream Body = new ByteArrayOutputStream();
		DERInteger(Body, BigInteger.ZERO);
		if (FAlgorithm == ALGORITHM_RSA)
		{
			BigInteger N = Positive(FRSAModulus), E = Positive(FRSAPublicExponent), D = Positive(FRSAPrivateExponent);
			BigInteger P = Positive(FRSAPrime1), Q = Positive(FRSAPrime2);
			for (BigInteger Value : new BigInteger[] { N, E, D, P, Q, D.mod(P.subtract(BigInteger.ONE)),
				D.mod(Q.subtract(BigInteger.ONE)), Q.modInverse(P) })
				DERInteger(Body, Value);
		}
		else
			for (byte[] Value : new byte[][] { FDSSP, FDSSQ, FDSSG, FDSSY, FDSSX })
				DERInteger(Body, Positive(Value));
		ByteArrayOutputStream Out = new ByteArrayOutputStream();
		Out.write(0x30);
		DERLength(Out, Body.size());
		Out.writeBytes(Body.toByteArray());
		return Out.toByteArray();
	}

	static BigInteger Positive(byte[] Value)
	{
		return new BigInteger(1, Value);
	}

	static void DERInteger(ByteArrayOutputStream Out, BigInteger Value)
	{
		byte[] Bytes = Value.toByteArray();
		Out.write(0x02);
		DERLength(Out, Bytes.length);
		Out.writeBytes(Bytes);
	}

	static void DERLength(ByteArrayOutputStream Out, int Length)
	{
		if (Length < 0x80)
		{
			Out.write(Length);
			return;
		}
		int Count = (32 - Integer.numberOfLeadingZeros(Length) + 7) / 8;
		Out.write(0x80 | Count);
		for (int I = Count - 1; I >= 0; I--)
			Out.write(Length >>> (8 * I));
	}

	/**
	 * The key as key material of the crypto classes, with the private part when the key has one.
	 */
	public TElPublicKeyMaterial TElSSHKey$KeyMaterial$public$getter$136()
	{
		if (FAlgorithm == ALGORITHM_RSA)
		{
			TElRSAKeyMaterial Result = new TElRSAKeyMaterial(FCryptoProviderManager, null);
			if (FIsPrivate)
			{
				byte[] DER = PrivateKeyDER();
				Result.LoadSecret(DER, 0, DER.length);
			}
			else
				Result.LoadPublic(FRSAModulus, 0, FRSAModulus.length, FRSAPublicExponent, 0, FRSAPublicExponent.length);
			return Result;
		}
		TElDSAKeyMaterial Result = new TElDSAKeyMaterial(FCryptoProviderManager, null);
		Result.SetP(FDSSP);
		Result.SetQ(FDSSQ);
		Result.SetG(FDSSG);
		Result.SetY(FDSSY);
		if (FIsPrivate)
			Result.SetX(FDSSX);
		return Result;
	}

	// ---- fingerprints ----

	public TMessageDigest128 GetFingerprintMD5()
	{
		return TMessageDigest128.FromBytes(Digest("MD5", PublicKeyBlob()), 0);
	}

	public TMessageDigest160 GetFingerprintSHA1()
	{
		return TMessageDigest160.FromBytes(Digest("SHA-1", PublicKeyBlob()), 0);
	}

	static byte[] Digest(String Algorithm, byte[] Data)
	{
		try
		{
			return MessageDigest.getInstance(Algorithm).digest(Data);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSSHError(e.getMessage());
		}
	}

	// ---- properties ----

	public final int TElSSHKey$Algorithm$public$getter$107()
	{
		return FAlgorithm;
	}

	public final void TElSSHKey$Algorithm$public$setter$108(int Value)
	{
		FAlgorithm = Value;
	}

	public final TSBSSHKeyFormat TElSSHKey$KeyFormat$public$getter$117()
	{
		return FKeyFormat;
	}

	public final void TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat Value)
	{
		FKeyFormat = Value;
	}

	public final void SetComment(String Value)
	{
		FComment = Value;
	}

	public final boolean TElSSHKey$IsPrivate$public$getter$125()
	{
		return FIsPrivate;
	}

	public final TElX509Certificate TElSSHKey$Certificate$public$getter$133()
	{
		return FCertificate;
	}

	public final void TElSSHKey$CryptoProviderManager$public$setter$140(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;
	}

	public final byte[] TElSSHKey$RSAPublicModulus$public$getter$75()
	{
		return FRSAModulus;
	}

	public final void TElSSHKey$RSAPublicModulus$public$setter$76(byte[] Value)
	{
		FRSAModulus = Value == null ? new byte[0] : Value;
	}

	public final byte[] TElSSHKey$RSAPublicExponent$public$getter$71()
	{
		return FRSAPublicExponent;
	}

	public final void TElSSHKey$RSAPublicExponent$public$setter$72(byte[] Value)
	{
		FRSAPublicExponent = Value == null ? new byte[0] : Value;
	}

	public final byte[] TElSSHKey$DSSP$public$getter$83()
	{
		return FDSSP;
	}

	public final void TElSSHKey$DSSP$public$setter$84(byte[] Value)
	{
		FDSSP = Value == null ? new byte[0] : Value;
	}

	public final byte[] TElSSHKey$DSSQ$public$getter$87()
	{
		return FDSSQ;
	}

	public final void TElSSHKey$DSSQ$public$setter$88(byte[] Value)
	{
		FDSSQ = Value == null ? new byte[0] : Value;
	}

	public final byte[] TElSSHKey$DSSG$public$getter$91()
	{
		return FDSSG;
	}

	public final void TElSSHKey$DSSG$public$setter$92(byte[] Value)
	{
		FDSSG = Value == null ? new byte[0] : Value;
	}

	public final byte[] TElSSHKey$DSSY$public$getter$95()
	{
		return FDSSY;
	}

	public final void TElSSHKey$DSSY$public$setter$96(byte[] Value)
	{
		FDSSY = Value == null ? new byte[0] : Value;
	}

	/**
	 * Reads the SSH wire types from a part of a buffer, raising EElSSHError past its end.
	 */
	static final class BlobReader
	{
		final byte[] Buffer;
		int Position;
		final int End;

		BlobReader(byte[] Buffer, int Start, int End)
		{
			this.Buffer = Buffer;
			this.Position = Start;
			this.End = End;
		}

		byte[] ReadString()
		{
			byte[] Value = SBSSHUtils.ReadBuffer(Buffer, Position, End);
			Position += 4 + Value.length;
			return Value;
		}

		/**
		 * An mpint's value without leading zero bytes.
		 */
		byte[] ReadMPInt()
		{
			int[] Extra = new int[1];
			byte[] Value = SBSSHUtils.ReadSSH2MPInt(Buffer, Position, End, Extra);
			Position += Extra[0] + Value.length;
			return Value;
		}
	}
}
