/*
 * Holds an elliptic-curve key for the built-in provider: domain parameters in an owned
 * TElECDomainParameters object, the public point as separate X and Y coordinate buffers plus a
 * cached encoded form, and the private scalar bytes. Most state goes in and out through SetKeyProp
 * and GetKeyProp, which map property IDs onto fields; Generate, ImportPublic and ImportSecret
 * first apply any CryptoParams through SetKeyProp and then fill the key. Two flags, FPublicKey and
 * FSecretKey, record which halves are present and decide what GetKeyProp, the exports and the Is*
 * queries report. GenerateEx, PointToBuffer and BufferToPoint are each called twice: first to
 * learn a size, then to fill a buffer of that size. Domain parameters must pass Check before
 * Generate runs, and point decoding reads them, so they have to be set first.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Key state lives in plain fields that Clone and ClonePublic write directly on the new instance,
 * so any field added here must also be copied there.
 */
public class TElBuiltInECCryptoKey extends TElBuiltInCryptoKey
{
    /**
     * Presence flags for the public and private halves; SetKeyProp sets them from whether the
     * matching buffers are non-empty, while Generate and ImportSecret set them directly.
     */
    boolean FPublicKey, FSecretKey;
    /**
     * FQX and FQY are the public point coordinates, FD the private value, and FQ a cached encoded
     * point for the EC_Q property; FQ is emptied whenever a coordinate is set alone or a key is
     * generated, so the next read re-encodes it.
     */
    byte[] FQX, FQY, FQ, FD;
    /**
     * Owned by this key: created in the constructor, reset by Reset and released in Destroy.
     */
    TElECDomainParameters FDomainParameters;
	
	
	
    /**
     * Encoding options passed to PointToBuffer whenever the public or base point is encoded;
     * setting EC_Q also derives them from the format byte of the supplied point.
     */
    boolean FCompressPoints;
    boolean FHybridPoints;
    /**
     * When true, GetIsValid also runs SBECCommon.ValidateKey on the key material after the length
     * checks.
     */
    boolean FStrictKeyValidation;
    /**
     * Kept as an integer identifier; SetKeyProp converts it from an OID and GetKeyProp converts it
     * back.
     */
    int FHashAlgorithm;
	
	/**
	 * GetIsPublic, GetIsSecret and GetIsValid all depend on this check, so a key whose parameters
	 * were reset reports none of those as true, whatever buffers it holds.
	 */
	final boolean  CheckDomainParameters()
	{
		return FDomainParameters.Check();
	}
	
	/**
	 * True only when the public flag is set and the domain parameters pass Check; a key holding
	 * coordinates on cleared parameters reports false.
	 */
	protected boolean  GetIsPublic()
	{
		if (((!FPublicKey) || (!CheckDomainParameters()))) {
			return false;
		}
		return true;
	}
	
	protected boolean  GetIsSecret()
	{
		if (((!FSecretKey) || (!CheckDomainParameters()))) {
			return false;
		}
		return true;
	}
	
	protected boolean  GetIsExportable()
	{
		return true;
	}
	
	protected boolean  GetIsPersistent()
	{
		return false;
	}
	
	/**
	 * Each check runs only while Tmp is still true, so the first failing check decides the result.
	 * With neither flag set and strict validation off, the result is just the domain parameter
	 * check.
	 */
	protected boolean  GetIsValid()
	{
		boolean Tmp = CheckDomainParameters();
		if (Tmp) {



			//do not even check the q.

			if (FPublicKey) {

				if (Tmp) {
					Tmp = (FQX != null ? FQX.length : 0) > 0;
				}

				if (Tmp) {
					Tmp = (FQY != null ? FQY.length : 0) > 0;
				}
			}

			if (FSecretKey) {

				if (Tmp) {
					Tmp = (FD != null ? FD.length : 0) > 0;
				}

			}
			// Strict validation passes D, QX and QY together even when only one half is present,
			// so a public-only key reaches ValidateKey with an empty D buffer.
			if ((Tmp && FStrictKeyValidation)) {
				Tmp = (Tmp) && (SBECCommon.ValidateKey(FDomainParameters, FD, FQX, FQY));



			}
		}
		return Tmp;
	}
	
	/**
	 * Fixed algorithm identifier for every key of this class; Equals compares it first.
	 */
	protected int  GetAlgorithm()
	{
		return 29701;
	}
	
	/**
	 * No key storage is tied to this key type.
	 */
	protected TElCustomCryptoKeyStorage  GetKeyStorage()
	{
		return null;
	}
	
	/**
	 * Key size comes from the curve's subgroup, so it is only meaningful once domain parameters
	 * are set.
	 */
	protected int  GetBits()
	{
		return FDomainParameters.GetSubgroupBits();
	}
	
	/**
	 * The parameter object must exist before Reset, because Reset calls FDomainParameters.Reset();
	 * swapping these two lines would raise a NullPointerException.
	 */
	public TElBuiltInECCryptoKey(TElCustomCryptoProvider  crypto_provider)
	{
		super(crypto_provider);
		FDomainParameters = new TElECDomainParameters();
		Reset();
	}
	
	/**
	 * The one-element holder lets FreeAndNil release the object and write null back, which is then
	 * copied into the field before the base destructor runs.
	 */
	public void Destroy()
	{
		Object[] Holder = new Object[] { FDomainParameters };
		SBUtils.FreeAndNil(Holder);
		FDomainParameters = (TElECDomainParameters)Holder[0];
		super.Destroy();
	}
	
	/**
	 * Clears both flags, all key buffers including the cached FQ, and the domain parameters.
	 * FCompressPoints, FHybridPoints, FStrictKeyValidation and FHashAlgorithm keep their values.
	 */
	public void Reset()
	{
		FPublicKey = false;
		FSecretKey = false;
		FDomainParameters.Reset();
		FD = new byte[0];
		FQX = new byte[0];
		FQY = new byte[0];
		FQ = new byte[0];
	}
	
	/**
	 * The bits, ProgressFunc and ProgressData arguments are not read here; the key size follows
	 * from the curve in FDomainParameters, which CryptoParams may set first.
	 */
	public void Generate(int  bits, TElCPParameters CryptoParams, TSBProgressFunc ProgressFunc, TObject ProgressData)
	{
		try {
			// One-element arrays act as in/out parameters, so GenerateEx can replace the buffers
			// and report their sizes.
			byte[][] VD = new byte[1][];
			byte[][] VQx = new byte[1][];
			byte[][] VQy = new byte[1][];
			int[] VDSize = new int[1];
			int[] VQxSize = new int[1];
			int[] VQySize = new int[1];
			byte[] a, b, n, x, y, p;
			int field;
			int fieldtype;
			boolean Generated;
			if (CryptoParams != null) {


				for (int c = 0; c <= CryptoParams.GetCount() - 1; c++) {


					SetKeyProp(CryptoParams.GetOIDs(c), CryptoParams.GetValues(c));
					//parameters. they can belong to the crypto parameters or they can be set
					//manually.
				}
			}
			// Both flags drop before the parameter check, so a failed generation leaves the key
			// reporting neither half even though the old buffers stay in place.
			FPublicKey = false;
			FSecretKey = false;
			if (!CheckDomainParameters()) {


				throw new EElBuiltInCryptoProviderError("Invalid elliptic curve domain parameters");
			}
			// Zero sizes make the first GenerateEx call a probe that only reports the required
			// lengths.
			VDSize[0] = 0;
			VQxSize[0] = 0;
			VQySize[0] = 0;
			a = FDomainParameters.FA;
			b = FDomainParameters.FB;
			x = FDomainParameters.FX;
			y = FDomainParameters.FY;
			n = FDomainParameters.FN;
			p = FDomainParameters.FP;
			fieldtype = FDomainParameters.FFieldType;
			field = FDomainParameters.FField;
			//first call only reports the required buffer sizes
			VD[0] = FD;
			VQx[0] = FQX;
			VQy[0] = FQY;
			SBECDSA.GenerateEx(a, b, x, y, n, p, fieldtype, field, VD, VDSize, VQx, VQxSize, VQy, VQySize);
			// Fresh buffers of the probed sizes replace the old key material before the second
			// call fills them.
			FD = new byte[VDSize[0]];
			FQX = new byte[VQxSize[0]];
			FQY = new byte[VQySize[0]];
			a = FDomainParameters.FA;
			b = FDomainParameters.FB;
			x = FDomainParameters.FX;
			y = FDomainParameters.FY;
			n = FDomainParameters.FN;
			p = FDomainParameters.FP;
			fieldtype = FDomainParameters.FFieldType;
			field = FDomainParameters.FField;
			VD[0] = FD;
			VQx[0] = FQX;
			VQy[0] = FQY;
			// The second call fills the buffers and updates the sizes to what it wrote; a false
			// return aborts with an exception and the flags stay false.
			Generated = SBECDSA.GenerateEx(a, b, x, y, n, p, fieldtype, field, VD, VDSize, VQx, VQxSize, VQy, VQySize);
			FD = VD[0];
			FQX = VQx[0];
			FQY = VQy[0];
			if (Generated) {


				//truncate keys
				FD = (byte[])system.fpc_setlength_dynarr_generic(FD, new byte[VDSize[0]], false, true);
				FQX = (byte[])system.fpc_setlength_dynarr_generic(FQX, new byte[VQxSize[0]], false, true);
				FQY = (byte[])system.fpc_setlength_dynarr_generic(FQY, new byte[VQySize[0]], false, true);
			} else {


				throw new EElBuiltInCryptoProviderError("Key generation failed");
			}
			// The cached encoding is cleared so the next EC_Q read encodes the new coordinates.
			FQ = new byte[0];
			FPublicKey = true;
			FSecretKey = true;
		} catch (Throwable e) {
			// Checked exceptions from the helpers pass through without being declared.
			throw rethrow(e);
		}
	}
	
	/**
	 * Copies Size bytes from Buffer at StartIndex and decodes them as an encoded point through the
	 * EC_Q property, so the domain parameters must already be set, either beforehand or through
	 * CryptoParams. The private half is left alone. With Size zero, the EC_Q branch ignores the
	 * empty value and the key ends up with no public half.
	 */
	public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters CryptoParams)
	{
		byte[] PubKey = new byte[0];
		try
		{
			if (CryptoParams != null) {


				for (int c = 0; c <= CryptoParams.GetCount() - 1; c++) {


					SetKeyProp(CryptoParams.GetOIDs(c), CryptoParams.GetValues(c));
				}
			}
			// Empties the coordinates and drops the public flag before decoding, so a decode that
			// throws does not leave the previous point marked as present.
			ClearPublic();
			PubKey = new byte[Size];
			SBUtils.Move(Buffer, StartIndex, PubKey, 0, Size);
			SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubKey);
		}
		finally
		{
			PubKey = new byte[0];
		}
	}
	
	/**
	 * Parses a DER ECPrivateKey structure and stores its private value and public point.
	 * CryptoParams are applied first, so they can supply the curve that the point decoding needs.
	 */
	public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters CryptoParams)
	{
		try {
			TElASN1ConstrainedTag cTag;
			TElASN1ConstrainedTag cTag1;
			byte[] SecKey = new byte[0];
			byte[] PubKey = new byte[0];
			int VInt;
			if (CryptoParams != null) {


				for (int c = 0; c <= CryptoParams.GetCount() - 1; c++) {


					SetKeyProp(CryptoParams.GetOIDs(c), CryptoParams.GetValues(c));
				}
			}
			// Only the private half is cleared up front; the public half is replaced later through
			// SetKeyProp.
			ClearSecret();


			//ECPrivateKey structure: version, private key, [1] public key
			cTag = new TElASN1ConstrainedTag();
			try {



				SecKey = new byte[Size];
				SBUtils.Move(Buffer, StartIndex, SecKey, 0, Size);
				// The copied bytes are parsed into an ASN.1 tree; a false return means the bytes
				// are not well-formed ASN.1.
				if ((!cTag.LoadFromBuffer(SecKey))) {


					throw new EElCryptoKeyError("Invalid secret key");
				}
				// Exactly one top-level element is accepted, so trailing data after the structure
				// is rejected.
				if (cTag.SBASN1Tree$$157GetCount$public() != 1) {


					throw new EElCryptoKeyError("Invalid secret key");
				}
				// 48 is 0x30 (SEQUENCE), 2 INTEGER, 4 OCTET STRING, and -95 is the signed byte for
				// 0xA1, the context tag [1] constructed. Index 2 must be the [1] tag, so an
				// encoding that carries an optional [0] parameters field at index 2 is rejected.
				cTag1 = (TElASN1ConstrainedTag)cTag.GetField(0);
				//SEQUENCE { INTEGER, OCTET STRING, [1] constructed }
				if (((!cTag1.CheckType((byte)48, true)) || (cTag1.SBASN1Tree$$157GetCount$public() < 3) || (!cTag1.GetField(0).CheckType((byte)2, false)) || (!cTag1.GetField(1).CheckType((byte)4, false)) || (!cTag1.GetField(2).CheckType((byte)-95, true)))) {



					throw new EElCryptoKeyError("Invalid secret key");
				}
				// Only version 1 is accepted.
				VInt = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)cTag1.GetField(0));
				//version
				if (VInt != 1) {


					throw new EElCryptoKeyError("Invalid secret key");
				}
				//private key
				SecKey = SBUtils.CloneBuffer(((TElASN1SimpleTag)cTag1.GetField(1)).SBASN1Tree$$101GetContent$public());
				cTag1 = (TElASN1ConstrainedTag)cTag1.GetField(2);
				//single BIT STRING expected
				if ((cTag1.SBASN1Tree$$157GetCount$public() != 1) || (!cTag1.GetField(0).CheckType((byte)3, false))) {


					throw new EElCryptoKeyError("Invalid secret key");
				}
				//public key
				PubKey = SBStrUtils.TrimLeadingZeros(((TElASN1SimpleTag)cTag1.GetField(0)).SBASN1Tree$$101GetContent$public());
				// SetKeyProp below recomputes FSecretKey from the length of D and, for a non-empty
				// point, FPublicKey from the decoded coordinates.
				FPublicKey = true;
				FSecretKey = true;
				// D is stored before Q; decoding Q may throw, and the private value is already in
				// place by then.
				SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SecKey);
				SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubKey);
			}
			finally
			{
				// The tree is freed on both success and exception, and the local key copies are
				// dropped.
				Object[] Holder = new Object[] { cTag };
				SBUtils.FreeAndNil(Holder);
				cTag = (TElASN1ConstrainedTag)Holder[0];
				PubKey = new byte[0];
				SecKey = new byte[0];
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Uses a size negotiation: Size[0] holds the caller's capacity on entry. If the encoded point
	 * is longer, Size[0] is set to the needed length and nothing is copied. For example, a 65-byte
	 * point with capacity 0 returns Size 65, and a second call with 65 copies the bytes to
	 * Buffer[0] from StartIndex. Without a public half, Size becomes 0.
	 */
	public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters CryptoParams)
	{
		byte[] PubKey = new byte[0];
		try
		{
			if (!FPublicKey) {


				Size[0] = 0;
				return;
			}
			// The encoding comes from the EC_Q property, so the cached FQ or the current
			// compression options decide its form.
			PubKey = GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
			if ((PubKey != null ? PubKey.length : 0) > Size[0]) {


				//report the required size
				Size[0] = (PubKey != null ? PubKey.length : 0);
				return;
			}
			Size[0] = (PubKey != null ? PubKey.length : 0);
			SBUtils.Move(PubKey, 0, Buffer[0], StartIndex, Size[0]);
		}
		finally
		{
			PubKey = new byte[0];
		}
	}
	
	/**
	 * Writes the ECPrivateKey DER structure that ImportSecret reads. There is no size probe:
	 * Size[0] on entry sizes the scratch buffer that SaveToBuffer writes, and the result is copied
	 * to Buffer[0] at StartIndex only when SaveToBuffer reports success. Without a private half,
	 * Size becomes 0.
	 */
	public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters CryptoParams)
	{
		byte[] SecKey = new byte[0];
		byte[] PubKey = new byte[0];
		byte[] Tmp = new byte[0];
		boolean Tmb = false;
		if (!FSecretKey) {


			Size[0] = 0;
		} else {



			//export as ECPrivateKey structure.
			SecKey = GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			Tmp = GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
			// One extra leading byte holds the BIT STRING unused-bits count, making the content
			// one byte longer than the encoded point.
			PubKey = new byte[(Tmp != null ? Tmp.length : 0) + 1];
			//BIT STRING unused bits count
			PubKey[0] = 0;
			SBUtils.Move(Tmp, 0, PubKey, 1, (Tmp != null ? Tmp.length : 0));
			TElASN1ConstrainedTag cTag = new TElASN1ConstrainedTag();
			try {



				// The outer tag only serves as a container; just its first field is saved.
				cTag.AddField(true);
				TElASN1ConstrainedTag cTag1 = (TElASN1ConstrainedTag)cTag.GetField(0);
				//SEQUENCE
				cTag1.TElASN1CustomTag$TagId$public$setter$21((byte)48);
				//version
				cTag1.AddField(false);
				// Version 1, the only value ImportSecret accepts.
				SBASN1Tree.ASN1WriteInteger((TElASN1SimpleTag)cTag1.GetField(0), 1);
				//private key
				cTag1.AddField(false);
				// 4 is the OCTET STRING tag; it carries a copy of the private value.
				cTag1.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)4);
				((TElASN1SimpleTag)cTag1.GetField(1)).SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(SecKey));
				//public key.
				cTag1.AddField(true);
				// -95 is the signed byte for 0xA1, the context tag [1] constructed, wrapping the
				// public key.
				cTag1.GetField(2).TElASN1CustomTag$TagId$public$setter$21((byte)-95);
				cTag1 = (TElASN1ConstrainedTag)cTag1.GetField(2);
				cTag1.AddField(false);
				// 3 is the BIT STRING tag for the point.
				cTag1.GetField(0).TElASN1CustomTag$TagId$public$setter$21((byte)3);
				((TElASN1SimpleTag)cTag1.GetField(0)).SBASN1Tree$$102SetContent$public(PubKey);
				//and the params are omited
				Tmp = new byte[Size[0]];
				byte[][] TmpBuf = new byte[][] { Tmp };
				// Saving field 0 rather than cTag keeps the container out of the output, so the
				// bytes start with the SEQUENCE.
				Tmb = cTag.GetField(0).SaveToBuffer(TmpBuf, Size);
				Tmp = TmpBuf[0];
				if (Tmb) {


					//OK
					SBUtils.Move(Tmp, 0, Buffer[0], StartIndex, Size[0]);
				}
			}
			finally
			{
				Object[] Holder = new Object[] { cTag };
				SBUtils.FreeAndNil(Holder);
				cTag = (TElASN1ConstrainedTag)Holder[0];
				PubKey = new byte[0];
				SecKey = new byte[0];
			}
		}
	}
	
	/**
	 * Builds a new key on the same provider and copies flags, curve identity, key buffers, the
	 * cached FQ and all options. Explicit curve values are copied only when FCurve equals the
	 * explicit-parameters value and no curve OID is set; otherwise the OID alone is carried over.
	 * CryptoParams is not read.
	 */
	public TElCustomCryptoKey Clone(TElCPParameters CryptoParams)
	{
		TElBuiltInECCryptoKey Res = new TElBuiltInECCryptoKey((TElCustomCryptoProvider)(FCryptoProvider));
		Res.FPublicKey = FPublicKey;
		Res.FSecretKey = FSecretKey;
		if ((FDomainParameters.FCurveOID != null ? FDomainParameters.FCurveOID.length : 0) > 0) {


			// The OID is cloned before it is handed to the new key's parameters, so the two keys
			// do not share the array.
			Res.FDomainParameters.SetCurveOID(SBUtils.CloneBuffer(FDomainParameters.FCurveOID));
		}
		//curve given by explicit parameters
		if (FDomainParameters.FCurve == 25088) {



			if (((FDomainParameters.FCurveOID != null ? FDomainParameters.FCurveOID.length : 0) == 0)) {


				// The field goes through SetField while the field type is assigned directly.
				Res.FDomainParameters.SetField(FDomainParameters.FField);
				Res.FDomainParameters.FFieldType = FDomainParameters.FFieldType;
				//24577 is the prime field type
				if (FDomainParameters.FFieldType != 24577) {



					// For a binary field, the degree M and the K1 to K3 values describe the field
					// instead of a prime.
					Res.FDomainParameters.SetM(FDomainParameters.FM);
					Res.FDomainParameters.SetK1(FDomainParameters.FK1);
					Res.FDomainParameters.SetK2(FDomainParameters.FK2);
					Res.FDomainParameters.SetK3(FDomainParameters.FK3);

				} else {



					Res.FDomainParameters.SetP(SBUtils.CloneArray(FDomainParameters.FP));
				}
				Res.FDomainParameters.FA = SBUtils.CloneArray(FDomainParameters.FA);
				Res.FDomainParameters.FB = SBUtils.CloneArray(FDomainParameters.FB);
				Res.FDomainParameters.FN = SBUtils.CloneArray(FDomainParameters.FN);
				Res.FDomainParameters.FX = SBUtils.CloneArray(FDomainParameters.FX);
				Res.FDomainParameters.FY = SBUtils.CloneArray(FDomainParameters.FY);
				// FH is an integer and copies by value; the other curve values are cloned arrays.
				Res.FDomainParameters.FH = FDomainParameters.FH;
				Res.FDomainParameters.SetSeed(SBUtils.CloneArray(FDomainParameters.FSeed));
			}
		}
		Res.FQX = SBUtils.CloneArray(FQX);
		Res.FQY = SBUtils.CloneArray(FQY);
		Res.FQ = SBUtils.CloneArray(FQ);
		Res.FD = SBUtils.CloneArray(FD);
		Res.FStrictKeyValidation = FStrictKeyValidation;
		Res.FCompressPoints = FCompressPoints;
		Res.FHybridPoints = FHybridPoints;
		Res.FHashAlgorithm = FHashAlgorithm;
		return (TElCustomCryptoKey)(Res);
	}
	
	/**
	 * A full clone with the private half removed afterwards; the public point, cached FQ and curve
	 * stay as copied.
	 */
	public TElCustomCryptoKey ClonePublic(TElCPParameters CryptoParams)
	{
		TElCustomCryptoKey result;
		result = Clone(CryptoParams);
		(((TElBuiltInECCryptoKey)(result))).FSecretKey = false;
		(((TElBuiltInECCryptoKey)(result))).FD = SBUtils.EmptyArray();
		return result;
	}
	
	/**
	 * Clears the coordinates and flag but keeps the cached FQ; EC_Q reads are gated by the flag,
	 * and setting EC_Q again replaces FQ.
	 */
	public void ClearPublic()
	{
		FPublicKey = false;
		FQX = new byte[0];
		FQY = new byte[0];
	}
	
	/**
	 * Only the private value and its flag are cleared; the public half stays.
	 */
	public void ClearSecret()
	{
		FSecretKey = false;
		FD = new byte[0];
	}
	
	/**
	 * The result starts as a copy of Default, or empty when Default is null or empty. Most
	 * branches overwrite it only when the field holds data or the matching flag is set, so Default
	 * comes back for empty P, A, B, N, X, Y, unset coordinates or D, and an unmapped field or
	 * field type. The curve OID, seed and integer properties always overwrite it. Unknown IDs
	 * throw.
	 */
	public byte[] GetKeyProp(byte[] PropID, byte[] Default)
	{
		try {
			byte[] result = new byte[0];
			int[] X = new int[] { 0 };
			byte[][] BP = new byte[1][];
			if ((Default != null ? Default.length : 0) <= 0) {



				result = SBUtils.EmptyBuffer();

			} else {



				result = SBUtils.CloneBuffer(Default);
			}
			// PropID is compared by content against each known ID in turn; the first match wins.
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE))) {




				result = SBUtils.CloneBuffer(FDomainParameters.FCurveOID);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))) {




				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FCurve);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD))) {



				//24832 is the custom field
				if (FDomainParameters.FField == 24832) {



					result = TBufferTypeConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FField);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.GetFieldBits());
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.GetSubgroupBits());
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))) {



				//24577 is the prime field, 24578 the binary one
				if (FDomainParameters.FFieldType == 24577) {



					result = TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
				} else if (FDomainParameters.FFieldType == 24578) {



					result = TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FFieldType);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_H))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FH);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_K1))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FK1);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_K2))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FK2);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_K3))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FK3);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_M))) {



				result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FM);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_P))) {



				if ((FDomainParameters.FP != null ? FDomainParameters.FP.length : 0) > 0) {


					result = SBUtils.CloneBuffer(FDomainParameters.FP);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_A))) {



				if ((FDomainParameters.FA != null ? FDomainParameters.FA.length : 0) > 0) {


					result = SBUtils.CloneBuffer(FDomainParameters.FA);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_B))) {



				if ((FDomainParameters.FB != null ? FDomainParameters.FB.length : 0) > 0) {


					result = SBUtils.CloneBuffer(FDomainParameters.FB);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_N))) {



				if ((FDomainParameters.FN != null ? FDomainParameters.FN.length : 0) > 0) {


					result = SBUtils.CloneBuffer(FDomainParameters.FN);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_X))) {



				if ((FDomainParameters.FX != null ? FDomainParameters.FX.length : 0) > 0) {


					result = SBUtils.CloneBuffer(FDomainParameters.FX);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y))) {



				if ((FDomainParameters.FY != null ? FDomainParameters.FY.length : 0) > 0) {



					result = SBUtils.CloneBuffer(FDomainParameters.FY);
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_SEED))) {



				result = SBUtils.CloneBuffer(FDomainParameters.FSeed);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP))) {



				// The base point is not cached; it is encoded on every call with the current
				// compression and hybrid options.
				if (((FDomainParameters.FX != null ? FDomainParameters.FX.length : 0) > 0) && ((FDomainParameters.FY != null ? FDomainParameters.FY.length : 0) > 0)) {



					//first call only reports the required size
					X[0] = 0;
					BP[0] = result;
					SBECCommon.PointToBuffer(
							FDomainParameters.FX, FDomainParameters.FY, FDomainParameters, BP, X, FCompressPoints, FHybridPoints);
					result = BP[0];
					if (X[0] != 0) {


						BP[0] = new byte[X[0]];
						SBECCommon.PointToBuffer(
								FDomainParameters.FX, FDomainParameters.FY, FDomainParameters, BP, X, FCompressPoints, FHybridPoints);
						// The filled buffer is cut to the size the second call reported.
						result = (byte[])system.fpc_setlength_dynarr_generic(BP[0], new byte[X[0]], false, true);
					}
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX))) {



				if (FPublicKey) {



					if ((FQX != null ? FQX.length : 0) > 0) {


						result = SBUtils.CloneBuffer(FQX);
					}
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY))) {



				if (FPublicKey) {



					if ((FQY != null ? FQY.length : 0) > 0) {


						result = SBUtils.CloneBuffer(FQY);
					}
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q))) {



				if (FPublicKey) {



					if (((FQX != null ? FQX.length : 0) > 0) && ((FQY != null ? FQY.length : 0) > 0)) {



						// With no cached encoding, the point is encoded in two passes like the
						// base point, and the result is saved in FQ.
						if ((FQ != null ? FQ.length : 0) <= 0) {



							//there is no cached. generate it.
							X[0] = 0;
							BP[0] = result;
							SBECCommon.PointToBuffer(FQX, FQY, FDomainParameters, BP, X, FCompressPoints, FHybridPoints);
							result = BP[0];
							if (X[0] != 0) {



								BP[0] = new byte[X[0]];
								SBECCommon.PointToBuffer(FQX, FQY, FDomainParameters, BP, X, FCompressPoints, FHybridPoints);
								result = (byte[])system.fpc_setlength_dynarr_generic(BP[0], new byte[X[0]], false, true);
								// FQ gets its own copy, so a caller changing the returned array
								// does not change the cache.
								FQ = new byte[X[0]];
								SBUtils.Move(result, 0, FQ, 0, X[0]);
							}
						} else {


							// Cached bytes are returned as a fresh copy for the same reason.
							result = new byte[(FQ != null ? FQ.length : 0)];
							SBUtils.Move(FQ, 0, result, 0, (FQ != null ? FQ.length : 0));
						}
					}
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D))) {



				// The private value is returned only when the secret flag is set, so a key cleared
				// with ClearSecret or ClonePublic yields Default.
				if (FSecretKey) {




					if ((FD != null ? FD.length : 0) > 0) {


						result = SBUtils.CloneBuffer(FD);
					}
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))) {



				result = SBCryptoProvUtils.GetBufferFromBool(FCompressPoints);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))) {



				result = SBCryptoProvUtils.GetBufferFromBool(FHybridPoints);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))) {



				// The stored hash identifier is turned back into an OID.
				result = SBConstants.GetOIDByHashAlgorithm(FHashAlgorithm);
			} else {


				throw new EElCryptoProviderError("Invalid key property");
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Applies one property. Buffer values are cloned before storing, so later changes to Value do
	 * not reach the key. Some parameters go through setters on FDomainParameters and others are
	 * assigned to its fields directly. Unknown IDs throw EElCryptoProviderError.
	 */
	public void SetKeyProp(byte[] PropID, byte[] Value)
	{
		try {
			short Bt;
			byte[] X = new byte[0];
			byte[] Y = new byte[0];
			int[] XSize = new int[] { 0 };
			int[] YSize = new int[] { 0 };
			//points
			X = SBUtils.EmptyArray();
			Y = SBUtils.EmptyArray();
			if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE))) {




				FDomainParameters.SetCurveOID(Value);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))) {




				FDomainParameters.SetCurve(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD))) {



				// Only the custom-field OID is accepted; any other OID throws.
				if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_FLD_CUSTOM))) {



					FDomainParameters.SetField(24832);
				} else {



					throw new EElBuiltInCryptoProviderError("Unknown elliptic curve field");
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))) {



				FDomainParameters.SetField(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))) {



				// Only the prime and binary field type OIDs are accepted; anything else throws.
				if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_FP))) {



					FDomainParameters.FFieldType = 24577;
				} else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M))) {



					FDomainParameters.FFieldType = 24578;
				} else {



					throw new EElBuiltInCryptoProviderError("Unknown elliptic curve field");
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))) {



				FDomainParameters.FFieldType = SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_P))) {



				FDomainParameters.SetP(SBUtils.CloneBuffer(Value));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_M))) {



				FDomainParameters.SetM(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_K1))) {



				FDomainParameters.SetK1(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_K2))) {



				FDomainParameters.SetK2(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_K3))) {



				FDomainParameters.SetK3(SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_A))) {



				FDomainParameters.FA = SBUtils.CloneBuffer(Value);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_B))) {



				FDomainParameters.FB = SBUtils.CloneBuffer(Value);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_H))) {



				FDomainParameters.FH = SBCryptoProvUtils.GetIntegerPropFromBuffer(Value, 0);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_N))) {



				FDomainParameters.FN = SBUtils.CloneBuffer(Value);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_X))) {



				FDomainParameters.FX = SBUtils.CloneBuffer(Value);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y))) {



				FDomainParameters.FY = SBUtils.CloneBuffer(Value);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_SEED))) {



				FDomainParameters.SetSeed(SBUtils.CloneBuffer(Value));
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP))) {



				// Decoding runs against the current domain parameters, so the field must already
				// be set; the first call only reports the sizes.
				XSize[0] = 0;
				YSize[0] = 0;
				byte[][] XBuf = new byte[][] { X };
				byte[][] YBuf = new byte[][] { Y };
				//first call only reports the required sizes
				SBECCommon.BufferToPoint(Value, FDomainParameters, XBuf, XSize, YBuf, YSize);
				X = XBuf[0];
				Y = YBuf[0];
				// A zero size from the probe means the value could not be decoded; the exception
				// leaves the stored base point unchanged.
				if ((XSize[0] == 0) || (YSize[0] == 0)) {



					throw new EElBuiltInCryptoProviderError("Unsupported property value (%s)");
				}
				X = new byte[XSize[0]];
				Y = new byte[YSize[0]];
				XBuf[0] = X;
				YBuf[0] = Y;
				SBECCommon.BufferToPoint(Value, FDomainParameters, XBuf, XSize, YBuf, YSize);
				// The filled coordinate buffers are cut to the sizes the second call reported
				// before they replace the base point.
				X = (byte[])system.fpc_setlength_dynarr_generic(XBuf[0], new byte[XSize[0]], false, true);
				Y = (byte[])system.fpc_setlength_dynarr_generic(YBuf[0], new byte[YSize[0]], false, true);
				FDomainParameters.FX = X;
				FDomainParameters.FY = Y;
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX))) {




				// Setting one coordinate drops the cached encoding. The public flag turns true
				// only once both coordinates are non-empty: setting QX then QY leaves it false
				// after the first call, if QY was empty, and true after the second.
				FQX = SBUtils.CloneBuffer(Value);
				FQ = new byte[0];
				if (((FQX != null ? FQX.length : 0) > 0) && ((FQY != null ? FQY.length : 0) > 0)) {


					FPublicKey = true;
				} else {



					FPublicKey = false;
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY))) {



				FQY = SBUtils.CloneBuffer(Value);
				FQ = new byte[0];
				if (((FQX != null ? FQX.length : 0) > 0) && ((FQY != null ? FQY.length : 0) > 0)) {


					FPublicKey = true;
				} else {



					FPublicKey = false;
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q))) {



				XSize[0] = 0;
				YSize[0] = 0;
				// An empty value changes nothing and raises no error.
				if ((Value != null ? Value.length : 0) < 1) {



				} else {



					//first byte holds the point format
					Bt = (short)(Value[0] & 0xff);
					// The probe receives the existing coordinate arrays; only the sizes it reports
					// are used to allocate the next buffers.
					byte[][] QXBuf = new byte[][] { FQX };
					byte[][] QYBuf = new byte[][] { FQY };
					SBECCommon.BufferToPoint(Value, FDomainParameters, QXBuf, XSize, QYBuf, YSize);
					FQX = QXBuf[0];
					FQY = QYBuf[0];
					if ((XSize[0] == 0) || (YSize[0] == 0)) {



						throw new EElBuiltInCryptoProviderError("Unsupported property value (%s)");
					}
					// Fresh arrays of the probed sizes receive the decoded coordinates in the
					// second call.
					FQX = new byte[XSize[0]];
					FQY = new byte[YSize[0]];
					QXBuf[0] = FQX;
					QYBuf[0] = FQY;
					SBECCommon.BufferToPoint(Value, FDomainParameters, QXBuf, XSize, QYBuf, YSize);
					FQX = (byte[])system.fpc_setlength_dynarr_generic(QXBuf[0], new byte[XSize[0]], false, true);
					FQY = (byte[])system.fpc_setlength_dynarr_generic(QYBuf[0], new byte[YSize[0]], false, true);
					if (((FQX != null ? FQX.length : 0) > 0) && ((FQY != null ? FQY.length : 0) > 0)) {


						FPublicKey = true;
					} else {


						FPublicKey = false;
					}
					// The raw input becomes the cached encoding, so EC_Q returns exactly these
					// bytes until a coordinate is set again, even if the compression options
					// change in between.
					FQ = new byte[(Value != null ? Value.length : 0)];
					SBUtils.Move(Value, 0, FQ, 0, (Value != null ? Value.length : 0));
					//2, 3: compressed point; 6, 7: hybrid point
					if ((Bt == 2) || (Bt == 3)) {


						FCompressPoints = true;
					} else if ((Bt == 6) || (Bt == 7)) {



						FCompressPoints = true;
						FHybridPoints = true;
					} else {



						FCompressPoints = false;
						FHybridPoints = false;
					}
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D))) {




				// An empty value clears the private half by turning the secret flag off; a
				// non-empty one turns it on.
				FD = SBUtils.CloneBuffer(Value);
				if ((FD != null ? FD.length : 0) <= 0) {


					FSecretKey = false;

				} else {



					FSecretKey = true;
				}
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))) {



				// An unreadable or empty value falls back to false.
				FCompressPoints = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))) {



				FHybridPoints = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
			} else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))) {



				// The OID is stored as its hash algorithm identifier, and GetKeyProp converts it
				// back.
				FHashAlgorithm = SBConstants.GetHashAlgorithmByOID(Value);
			} else {


				throw new EElCryptoProviderError("Invalid key property");
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Every operation on this key completes within the call, so there is never pending
	 * asynchronous work to report.
	 */
	public boolean  AsyncOperationFinished()
	{
		return false;
	}
	
	/**
	 * Compares the algorithm, curve number, explicit curve values, then D (unless PublicOnly), QX and QY. Each test
	 * ANDs with the previous result, so the first mismatch fixes the answer at false. For D, two
	 * keys without a secret part both yield empty buffers and count as equal.
	 */
	public boolean  Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters CryptoParams)
	{
		byte[] B1;
		boolean result = false;
		B1 = new byte[0];
		try
		{
			// Different algorithm identifiers end the comparison at once.
			if (Source.SBCryptoProv$$65GetAlgorithm$public() != SBCryptoProv$$65GetAlgorithm$public()) {


				result = false;
				return result;
			}
			// Curve identifiers are compared as their encoded integer buffers.
			result = SBUtils.CompareContent(Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null)) ? true : false;
			// With a null default, Source returns an empty buffer for a missing value, and a null
			// or empty local field counts as length 0, so two keys both lacking P compare equal
			// here.
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FDomainParameters.FP != null ? FDomainParameters.FP.length : 0)) && (SBUtils.CompareMem(FDomainParameters.FP, 0, B1, 0, (FDomainParameters.FP != null ? FDomainParameters.FP.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FDomainParameters.FA != null ? FDomainParameters.FA.length : 0)) && (SBUtils.CompareMem(FDomainParameters.FA, 0, B1, 0, (FDomainParameters.FA != null ? FDomainParameters.FA.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FDomainParameters.FB != null ? FDomainParameters.FB.length : 0)) && (SBUtils.CompareMem(FDomainParameters.FB, 0, B1, 0, (FDomainParameters.FB != null ? FDomainParameters.FB.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FDomainParameters.FN != null ? FDomainParameters.FN.length : 0)) && (SBUtils.CompareMem(FDomainParameters.FN, 0, B1, 0, (FDomainParameters.FN != null ? FDomainParameters.FN.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FDomainParameters.FX != null ? FDomainParameters.FX.length : 0)) && (SBUtils.CompareMem(FDomainParameters.FX, 0, B1, 0, (FDomainParameters.FX != null ? FDomainParameters.FX.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FDomainParameters.FY != null ? FDomainParameters.FY.length : 0)) && (SBUtils.CompareMem(FDomainParameters.FY, 0, B1, 0, (FDomainParameters.FY != null ? FDomainParameters.FY.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			// With PublicOnly set, the D comparison is skipped but an earlier mismatch still
			// holds.
			if ((result) && (PublicOnly || (((B1 != null ? B1.length : 0) == (FD != null ? FD.length : 0)) && (SBUtils.CompareMem(FD, 0, B1, 0, (FD != null ? FD.length : 0)))))) {


				result = true;
			} else {


				result = false;
			}
			// Source's coordinates come through GetKeyProp, which returns them only when its
			// public flag is set, while the local FQX is read directly even if this key's flag is
			// off.
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FQX != null ? FQX.length : 0)) && (SBUtils.CompareMem(FQX, 0, B1, 0, (FQX != null ? FQX.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
			B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			if ((result) && (((B1 != null ? B1.length : 0) == (FQY != null ? FQY.length : 0)) && (SBUtils.CompareMem(FQY, 0, B1, 0, (FQY != null ? FQY.length : 0))))) {


				result = true;
			} else {


				result = false;
			}
		}
		finally
		{
			B1 = new byte[0];
		}
		return result;
	}
	
	/**
	 * Leaves FDomainParameters null, so Reset, Destroy, GetBits or any parameter read on such an
	 * instance throws NullPointerException.
	 */
	public TElBuiltInECCryptoKey()
	{
	}
	
	/**
	 * AClass is ignored; this always builds a TElBuiltInECCryptoKey through the provider
	 * constructor.
	 */
	public static TElBuiltInECCryptoKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInECCryptoKey>  AClass,
			TElCustomCryptoProvider crypto_provider)
	{
		TElBuiltInECCryptoKey result = new TElBuiltInECCryptoKey(crypto_provider);
		return result;
	}
	
	/**
	 * Resolves a method named Create__fpcvirtualclassmethod__ taking a Class and a provider on
	 * AClass, copies the wrapper into pv and invokes it with the provider, returning the created
	 * key.
	 */
	public static TElBuiltInECCryptoKey Create(Class<? extends TElBuiltInECCryptoKey>  AClass,
	TElCustomCryptoProvider crypto_provider)
	{
		final VirtualCreatePv pv = new VirtualCreatePv();
		new VirtualCreatePv(AClass, "Create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(pv);
		TElBuiltInECCryptoKey result = pv.invoke(crypto_provider);
		return result;
	}
	
	static {
		// Runs the typed-constant setup when the class loads; the helper is empty.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to T lets checked exceptions leave without a throws clause; the
		// RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
	
	/**
	 * Wraps the reflective method handle so invoke can pass the provider and cast the returned
	 * object to this key type.
	 */
	private static final class VirtualCreatePv extends  FpcBaseProcVarType
	{
		public VirtualCreatePv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
		public VirtualCreatePv(TMethod meth) { super(meth); }
		public VirtualCreatePv() { super(); }
		public final TElBuiltInECCryptoKey invoke(TElCustomCryptoProvider crypto_provider)
		{
			return (TElBuiltInECCryptoKey)(invokeObjectFunc(new Object[] { crypto_provider }));
		}
	}
}
