package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.field.PolynomialExtensionField;

import org.freepascal.rtl.TObject;

/**
 * Domain parameters of an elliptic curve: the field (prime P, or for a binary field the degree M
 * and the exponents K1 to K3 of the reduction polynomial, which P then holds as a bit string), the
 * coefficients A and B, the base point (X, Y) of order N with cofactor H, and the seed. Values are
 * big-endian byte arrays.
 *
 * A named curve is set by its OID (the curve tables of the Bouncy Castle library); its number in
 * FCurve is the curve's index in CurveOIDs plus SB_EC_NAMED_CURVE_BASE. FCurve is SB_EC_CUSTOM for
 * parameters given one by one.
 */
public class TElECDomainParameters extends TObject
{
	public static final int SB_EC_FLD_TYPE_UNKNOWN = 24576;
	public static final int SB_EC_FLD_TYPE_FP = 24577;
	public static final int SB_EC_FLD_TYPE_F2MP = 24578;
	public static final int SB_EC_FLD_CUSTOM = 24832;
	public static final int SB_EC_CUSTOM = 25088;
	public static final int SB_EC_NAMED_CURVE_BASE = 25089;

	/**
	 * The named curves that have a curve number: the NIST and SEC prime curves, the binary NIST
	 * curves, the X9.62 prime curves, and the CryptoPro GOST R 34.10-2001 curves.
	 */
	static final String[] CurveOIDs = new String[] {
		"1.2.840.10045.3.1.1", "1.3.132.0.33", "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35",
		"1.3.132.0.10", "1.3.132.0.31", "1.3.132.0.32",
		"1.3.132.0.1", "1.3.132.0.26", "1.3.132.0.27", "1.3.132.0.16", "1.3.132.0.17", "1.3.132.0.36", "1.3.132.0.37", "1.3.132.0.38", "1.3.132.0.39",
		"1.2.840.10045.3.1.2", "1.2.840.10045.3.1.3", "1.2.840.10045.3.1.4", "1.2.840.10045.3.1.5", "1.2.840.10045.3.1.6",
		"1.2.643.2.2.35.0", "1.2.643.2.2.35.1", "1.2.643.2.2.35.2", "1.2.643.2.2.35.3", "1.2.643.2.2.36.0", "1.2.643.2.2.36.1" };

	byte[] FP;
	byte[] FA;
	byte[] FB;
	byte[] FN;
	int FH;
	byte[] FX;
	byte[] FY;
	byte[] FSeed;
	int FM;
	int FK1;
	int FK2;
	int FK3;
	int FCurve;
	byte[] FCurveOID;
	int FField;
	int FFieldType;

	public TElECDomainParameters()
	{
		super();
		Reset();
	}

	public final void Reset()
	{
		FP = new byte[0];
		FA = new byte[0];
		FB = new byte[0];
		FN = new byte[0];
		FH = 1;
		FX = new byte[0];
		FY = new byte[0];
		FSeed = new byte[0];
		FM = 0;
		FK1 = 0;
		FK2 = 0;
		FK3 = 0;
		FCurve = SB_EC_CUSTOM;
		FCurveOID = new byte[0];
		FField = SB_EC_FLD_CUSTOM;
		FFieldType = SB_EC_FLD_TYPE_FP;
	}

	/**
	 * Sets a named curve by its OID (the DER content bytes); an OID of no known curve throws.
	 */
	public final void SetCurveOID(byte[] Value)
	{
		X9ECParameters Params = null;
		ASN1ObjectIdentifier OID = null;
		try
		{
			OID = ASN1ObjectIdentifier.fromContents(Value);
			Params = ECNamedCurveTable.getByOID(OID);
			if (Params == null)
				Params = ECGOST3410NamedCurves.getByOIDX9(OID);
		}
		catch (IllegalArgumentException e)
		{
			Params = null;
		}
		if (Params == null)
			throw new EElBuiltInCryptoProviderError("Unknown elliptic curve");
		Reset();
		LoadCurve(Params);
		FCurveOID = SBUtils.CloneArray(Value);
		FCurve = SB_EC_CUSTOM;
		for (int i = 0; i < CurveOIDs.length; i++)
			if (CurveOIDs[i].equals(OID.getId()))
				FCurve = SB_EC_NAMED_CURVE_BASE + i;
	}

	/**
	 * Sets a named curve by its number, or marks the parameters as custom with SB_EC_CUSTOM.
	 */
	public final void SetCurve(int Value)
	{
		if (Value == SB_EC_CUSTOM)
		{
			FCurve = SB_EC_CUSTOM;
			FCurveOID = new byte[0];
			return;
		}
		int Index = Value - SB_EC_NAMED_CURVE_BASE;
		if ((Index < 0) || (Index >= CurveOIDs.length))
			throw new EElBuiltInCryptoProviderError("Unknown elliptic curve");
		SetCurveOID(Contents(CurveOIDs[Index]));
	}

	/**
	 * The DER content bytes of an OID given in dotted form.
	 */
	static byte[] Contents(String OID)
	{
		try
		{
			byte[] DER = new ASN1ObjectIdentifier(OID).getEncoded();
			return SBUtils.CloneBuffer(DER, 2, DER.length - 2);
		}
		catch (java.io.IOException e)
		{
			throw new EElBuiltInCryptoProviderError("Unknown elliptic curve");
		}
	}

	protected final void LoadCurve(X9ECParameters Params)
	{
		ECCurve Curve = Params.getCurve();
		int Len = (Curve.getFieldSize() + 7) >>> 3;
		if (Curve instanceof ECCurve.F2m)
		{
			FFieldType = SB_EC_FLD_TYPE_F2MP;
			int[] Exponents = ((PolynomialExtensionField) Curve.getField()).getMinimalPolynomial().getExponentsPresent();
			FM = Curve.getFieldSize();
			// exponents of the polynomial: 0, then k1 (and k2, k3), then m
			FK1 = Exponents.length > 2 ? Exponents[1] : 0;
			FK2 = Exponents.length > 3 ? Exponents[2] : 0;
			FK3 = Exponents.length > 4 ? Exponents[3] : 0;
			BigInteger Poly = BigInteger.ZERO;
			for (int E : Exponents)
				Poly = Poly.setBit(E);
			FP = SBECCommon.ToBytes(Poly, (FM >>> 3) + 1);
		}
		else
		{
			FFieldType = SB_EC_FLD_TYPE_FP;
			FP = SBECCommon.ToBytes(Curve.getField().getCharacteristic(), Len);
		}
		FField = SB_EC_FLD_CUSTOM;
		FA = SBECCommon.ToBytes(Curve.getA().toBigInteger(), Len);
		FB = SBECCommon.ToBytes(Curve.getB().toBigInteger(), Len);
		ECPoint G = Params.getG().normalize();
		FX = SBECCommon.ToBytes(G.getAffineXCoord().toBigInteger(), Len);
		FY = SBECCommon.ToBytes(G.getAffineYCoord().toBigInteger(), Len);
		FN = SBECCommon.ToBytes(Params.getN(), (Params.getN().bitLength() + 7) >>> 3);
		FH = (Params.getH() != null) ? Params.getH().intValue() : 1;
		FSeed = (Params.getSeed() != null) ? SBUtils.CloneArray(Params.getSeed()) : new byte[0];
	}

	public final void SetField(int Value)
	{
		FField = Value;
	}

	/**
	 * Sets the prime (or the reduction polynomial of a binary field); the parameters become custom.
	 */
	public final void SetP(byte[] Value)
	{
		FP = SBUtils.CloneArray(Value);
		FField = SB_EC_FLD_CUSTOM;
		FCurve = SB_EC_CUSTOM;
		FCurveOID = new byte[0];
	}

	public final void SetM(int Value)
	{
		FM = Value;
	}

	public final void SetK1(int Value)
	{
		FK1 = Value;
	}

	public final void SetK2(int Value)
	{
		FK2 = Value;
	}

	public final void SetK3(int Value)
	{
		FK3 = Value;
	}

	public final void SetSeed(byte[] Value)
	{
		FSeed = SBUtils.CloneArray(Value);
	}

	/**
	 * Bits of a field element: the size of P for a prime field, M for a binary one.
	 */
	public final int GetFieldBits()
	{
		if (FFieldType == SB_EC_FLD_TYPE_F2MP)
			return (FM != 0) ? FM : Math.max(new BigInteger(1, FP).bitLength() - 1, 0);
		return new BigInteger(1, FP).bitLength();
	}

	/**
	 * Bits of the order N of the base point.
	 */
	public final int GetSubgroupBits()
	{
		return new BigInteger(1, FN).bitLength();
	}

	/**
	 * Whether the parameters describe a curve whose base point lies on it.
	 */
	public final boolean Check()
	{
		if ((FP.length == 0) || (FA.length == 0) || (FB.length == 0) || (FN.length == 0) || (FX.length == 0) || (FY.length == 0))
			return false;
		try
		{
			ECCurve Curve = SBECCommon.CreateCurve(this);
			return Curve.createPoint(new BigInteger(1, FX), new BigInteger(1, FY)).isValid();
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}
}
