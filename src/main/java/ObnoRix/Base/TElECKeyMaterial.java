/*
 * Wraps an elliptic-curve key held by a crypto provider and exposes its curve domain parameters,
 * public point, private scalar and encoding flags. Almost all state lives in the provider key FKey
 * as byte-buffer properties, so each getter reads one property and each setter writes one. Setters
 * do nothing while FBusy is set. LoadParameters and SaveParameters move curve settings between the
 * key and algorithm identifiers. Two flags for specified or implicit curves are kept on this
 * object rather than in FKey, so Assign must copy them separately after cloning the key.
 */
package ObnoRix.Base;

import static ObnoRix.Base.SBCryptoProv.*;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

public class TElECKeyMaterial extends TElPublicKeyMaterial
{
/**
 * True when the curve is given as explicit domain parameters rather than by OID. It lives only on
 * this object: Assign copies it by hand, and SaveParameters writes it to the identifier.
 */
protected boolean FSpecifiedCurve;

    /**
     * True when the curve is implicit, with no parameters or OID carried. In SaveParameters it
     * takes precedence over FSpecifiedCurve, and LoadParameters never leaves both set.
     */
    protected boolean FImplicitCurve;

    /**
     * Runs the typed-constant helper once when the class loads; the helper shown has an empty
     * body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Generate calls this with 0. The key pair is generated by the provider key FKey on the
     * parameters it already holds, with a fresh progress callback object and no extra parameters.
     */
    protected void InternalGenerate(int Bits)
    {
        FKey.Generate(0, null, new TSBProgressFunc(), null);
    }

    /**
     * Validity comes from the provider key, not from any check done here.
     */
    public boolean GetValid()
    {
        boolean Result = false;
    	Result = FKey.GetIsValid();
    	return Result;
    }

    /**
     * The bit size is reported by the provider key.
     */
    public int GetBits()
    {
        int Result = 0;
    	Result = FKey.GetBits();
    	return Result;
    }

    /**
     * Decodes the stored field-size property as an integer, with 0 passed as the second argument
     * to the decoding helper.
     */
    public final int GetFieldBits()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(
    			FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_FIELD_BITS),  null),
		        0);
    	return result;
    }

    /**
     * The property holds an OID, which is mapped back to an algorithm code here. SetHashAlgorithm
     * does the reverse mapping, so both must use the same OID table.
     */
    public final int GetHashAlgorithm()
    {
        int result = 0;
    	result = SBConstants.GetAlgorithmByOID(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_HASH_ALGORITHM),  null),
		        false
    	);
    	return result;
    }

    /**
     * Picks a digest code from the bit length of N, the curve order. For example, a 256-byte-free
     * order of 256 significant bits fails the tests n < 224 and n < 256, passes n < 384, and
     * returns 28932. A 521-bit order fails every test and gets 28934. SaveParameters uses this
     * result for ECDSA identifiers.
     */
    public final int GetRecommendedHashAlgorithm()
    {
        int result = 0;
    	byte[] nParam = new byte[0];
    	int n = 0;

        // the digest algorithm is chosen by the bit size of the curve order
        nParam = GetN();
        // Without an order there is no bit count to go on, so a fixed code is returned and the
        // size tests are skipped.
        if ((nParam != null?nParam.length:0) <= 0)
          result = 32767;
        else
        {
          // Counts significant bits across the whole buffer, so leading zero bytes in N do not
          // raise the size class.
          n = SBUtils.BufferBitCount(nParam, 0, nParam != null?nParam.length:0);
          if (n < 224)
          {
            result = 28929;
            return result;
          }
          if (n < 256)
          {
            result = 28935;
            return result;
          }
          if (n < 384)
          {
            result = 28932;
            return result;
          }
          if (n < 512)
          {
            result = 28933;
            return result;
          }
          result = 28934;
        }
    	return result;
    }

    /**
     * Stores the OID for the code rather than the code itself, matching what GetHashAlgorithm
     * expects to decode.
     */
    public final void SetHashAlgorithm(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_HASH_ALGORITHM), 
				SBConstants.GetOIDByHashAlgorithm(
				Value));
        }
    }

    /**
     * Like the other byte-array getters, this returns whatever the provider key gives for the
     * property. The new byte[0] first assigned is always replaced.
     */
    public final byte[] GetA()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_A),  null);
        return result;
    }

    /**
     * Like every setter in this class, this is silently ignored while FBusy is true, so a caller
     * gets no error when a write is dropped.
     */
    public final void SetA(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_A), Value);
        }

    }

    public final byte[] GetB()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_B),  null);
        return result;
    }

    public final void SetB(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_B), Value);
        }
    }

    public final byte[] GetP()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_P),  null);
        return result;
    }

    /**
     * Setting P also forces the field type to prime. Calling SetP after SetFieldType(24578)
     * therefore switches the key back to a prime field, so callers must set the field type before
     * or in place of P, not after.
     */
    public final void SetP(byte[]  Value)
    {
        if (!FBusy)
        {
            // field type 24577: prime field, 24578: binary field
          	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_FIELD_TYPE_INT), 
          		SBCryptoProvUtils.GetBufferFromInteger(24577));
            FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_P), Value);
        }
    }

    public final byte[] GetN()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_N),  null);
        return result;
    }

    public final void SetN(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_N), Value);
        }
    }

    /**
     * Integer properties such as H, M and K1 to K3 are stored as encoded buffers and decoded here
     * with 0 as the second helper argument.
     */
    public final int GetH()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_H), null),
		0);
    	return result;
    }

    public final void SetH(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_H), SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    public final byte[] GetX()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_X),  null);
        return result;
    }

    public final void SetX(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_X), Value);
        }
    }

    public final byte[] GetY()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_Y),  null);
        return result;
    }

    public final void SetY(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_Y), Value);
        }
    }

    public final byte[] GetQX()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QX), null);
        return result;
    }

    public final void SetQX(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QX), Value);
        }
    }

    public final byte[] GetQY()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QY), null);
        return result;
    }

    public final void SetQY(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QY), Value);
        }
    }

    /**
     * Q is a separate property from QX and QY. ImportPublicKey and Equals work only with QX and
     * QY, so Q is not kept in step by this class.
     */
    public final byte[] GetQ()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_Q), null);
        return result;
    }

    public final void SetQ(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_Q), Value);
        }
    }

    public final byte[] GetD()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_D),  null);
        return result;
    }

    public final void SetD(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_D), Value);
        }
    }

    public final byte[] GetBase()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_BP), null);
        return result;
    }

    public final void SetBase(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_BP), Value);
        }
    }

    /**
     * The integer curve property is stored apart from the curve OID. LoadParameters,
     * SaveParameters and Equals only use the OID form.
     */
    public final int GetCurve()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_CURVE_INT), null),
        0);
    	return result;
    }

    public final void SetCurve(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_CURVE_INT), 
        		SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    /**
     * An empty OID is what Equals takes as the sign that the curve is described by explicit
     * parameters.
     */
    public final byte[] GetCurveOID()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_CURVE), null);
        return result;
    }

    public final void SetCurveOID(byte[] Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_CURVE), Value);
        }
    }

    public final byte[] GetSeed()
    {
        byte[] result = new byte[0];
    	result = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_SEED),  null);
        return result;
    }

    public final void SetSeed(byte[]  Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_SEED), Value);
        }
    }

    /**
     * LoadParameters, SaveParameters and Equals branch on this value: 24577 for a prime field, and
     * 24578 for a binary field.
     */
    public final int GetFieldType()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_FIELD_TYPE_INT), null),
        0);
    	return result;
    }

    public final void SetFieldType(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_FIELD_TYPE_INT), 
        		SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    /**
     * M and K1 to K3 describe binary-field curves. LoadParameters and SaveParameters copy them
     * only for field type 24578.
     */
    public final int GetM()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_M), null),
        0);
    	return result;
    }

    public final void SetM(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_M), SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    public final int GetK1()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_K1),null),
        0);
    	return result;
    }

    public final void SetK1(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_K1),SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    public final int GetK2()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(
    			FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_K2),  null),
        0);
    	return result;
    }

    public final void SetK2(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_K2), 
       					SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    public final int GetK3()
    {
        int result = 0;
    	result = SBCryptoProvUtils.GetIntegerPropFromBuffer(
    			FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_K3), null),
        0);
    	return result;
    }

    public final void SetK3(int Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_K3), SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }

    /**
     * Boolean properties go through the buffer helpers, with false passed as the second argument
     * when reading.
     */
    public final boolean GetCompressPoints()
    {
        boolean result = false;
    	result = SBCryptoProvUtils.GetBoolFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_COMPRESS_POINTS),
        null),
        	false);
    	return result;
    }

    public final void SetCompressPoints(boolean Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_COMPRESS_POINTS), 
        		SBCryptoProvUtils.GetBufferFromBool(Value));
        }
    }

    public final boolean GetHybridPoints()
    {
        boolean result = false;
    	result = SBCryptoProvUtils.GetBoolFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_HYBRID_POINTS),
        null),
        	false);
    	return result;
    }

    public final void SetHybridPoints(boolean Value)
    {
        if (!FBusy)
        {
        	FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_HYBRID_POINTS),
       				SBCryptoProvUtils.GetBufferFromBool(Value));
        }
    }

    /**
     * The provider key is created right after the base constructor, so FKey exists before any
     * accessor runs. This relies on the base constructor leaving FProvider set.
     */
    public TElECKeyMaterial(TElCustomCryptoProvider Prov)
    { 
    	super(Prov);
    	FKey = FProvider.CreateKey(29701, 0, null);
        FSpecifiedCurve = false;
        FImplicitCurve = false;
    }

    /**
     * Same as the single-provider constructor, with a provider manager passed to the base class.
     */
    public TElECKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
    	super(Manager, Prov);
    	FKey = FProvider.CreateKey(29701, 0, null);
        FSpecifiedCurve = false;
        FImplicitCurve = false;
    }

    /**
     * Passes a null provider to the base class, then calls CreateKey on FProvider as the other
     * constructors do.
     */
    public TElECKeyMaterial()
    {
    	super((TElCustomCryptoProvider) null);
    	FKey = FProvider.CreateKey(29701, 0, null);
        FSpecifiedCurve = false;
        FImplicitCurve = false;
    }

    /**
     * No EC-specific cleanup; teardown is left to the base class.
     */
    public void Destroy()
    {
   		super.Destroy();
    }

    /**
     * Makes this object a copy of another EC key material. Any other type throws before anything
     * is changed.
     */
    public void Assign(TElKeyMaterial Source)
    {
        if (!(Source instanceof TElECKeyMaterial))
          throw new EElPublicKeyCryptoError("Invalid key material type");
        // The current key is released through this object's own provider before being replaced.
        // The one-element array lets ReleaseKey hand back a new reference, which is read back into
        // FKey.
        final TElCustomCryptoKey[] keys = {FKey};
        FProvider.ReleaseKey(keys);
        FKey = keys[0];
        // The source key is cloned by the provider that owns it, which can differ from this
        // object's provider.
        FKey = ((TElECKeyMaterial)(Source)).FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(((TElECKeyMaterial)(Source)).FKey);
        // These flags are not part of FKey, so cloning the key does not carry them.
        FSpecifiedCurve = ((TElECKeyMaterial)Source).GetSpecifiedCurveProp();
        FImplicitCurve = ((TElECKeyMaterial)Source).GetImplicitCurveProp();
        // Provider and manager are taken from the source last, after the old key has been released
        // through the old provider.
        FProvider = ((TElECKeyMaterial)Source).FProvider;
        FProviderManager = ((TElECKeyMaterial)Source).FProviderManager;

    }

    /**
     * While busy, the request is dropped without error.
     */
    public void Generate()
    {
        if (!FBusy)
          InternalGenerate(0);
    }

    /**
     * Copies curve settings from an algorithm identifier into this key. An EC identifier selects
     * one of three modes: implicit, where only the flag is set; named, where the curve OID is
     * stored; or specified, where the explicit domain parameters are stored. Any other identifier
     * must have algorithm 24 and supplies a parameter-set OID.
     */
    public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
    {
      	if (AlgorithmIdentifier instanceof TElECAlgorithmIdentifier)
		{
            	TElECAlgorithmIdentifier AlgID = (TElECAlgorithmIdentifier)AlgorithmIdentifier;
            	// Both flags are cleared first, so at most one ends up true whatever was set
            	// before.
            	SetImplicitCurveProp(false);
            	SetSpecifiedCurveProp(false);
            	// The hash algorithm is copied in all three EC modes, before the mode is chosen.
            	SetHashAlgorithm(AlgID.GetHashAlgorithm());
            	if (!(AlgID.GetImplicitCurve()))
            	{
              	if (!(AlgID.GetSpecifiedCurve()))
                	SetCurveOID(AlgID.GetCurve());
              	else
              	{
                	SetSpecifiedCurveProp(true);
                	SetCompressPoints(AlgID.GetCompressPoints());
                	SetHybridPoints(AlgID.GetHybridPoints());
                	SetFieldType(AlgID.GetFieldType());
                	// The field type is stored before this check. An unknown type still leaves it,
                	// and the point flags, written to the key when the exception is thrown.
                	switch (AlgID.GetFieldType())
                  	{
                  		case 24577 :
                  			SetP(AlgID.GetP());
                  			break;
                  		case 24578 :
                  			{
	                  			SetM(AlgID.GetM());
	                  			SetK1(AlgID.GetK1());
	                  			SetK2(AlgID.GetK2());
	                  			SetK3(AlgID.GetK3());
	                  			break;
                  			}
                  		default:
                  			throw new EElPublicKeyCryptoError("Invalid key parameters");
                  	}
                
                	// These parameters are shared by prime and binary fields, so they are set
                	// after the field-specific branch.
                	SetN(AlgID.GetN());
                	SetH(AlgID.GetH());
                	SetA(AlgID.GetA());
                	SetB(AlgID.GetB());
                	SetBase(AlgID.GetBase());
                	SetSeed(AlgID.GetSeed());
              	}
            	}
            	else
              		SetImplicitCurveProp(true);
      	}
      	else
      	{
      		// besides EC identifiers only algorithm 24 (GOST 34.10 parameter set) is accepted
      		if (AlgorithmIdentifier.GetAlgorithm() != 24)
      			throw new EElPublicKeyCryptoError("Invalid key parameters");
      		// The cast relies on algorithm 24 identifiers being TElGOST3410AlgorithmIdentifier
      		// instances. The parameter set is kept as the curve OID.
      		final byte[] paramSet = ((TElGOST3410AlgorithmIdentifier)(AlgorithmIdentifier)).GetPublicKeyParamSet();
      		SetCurveOID(paramSet);
      	}
    }

    /**
     * Writes this key's curve settings into an identifier. ECDSA identifiers only receive a hash
     * choice. Other EC identifiers receive every stored parameter plus the mode flags. Any other
     * identifier type throws.
     */
    public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
    {
        if (AlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier)
        {
        	int _algorithm = AlgorithmIdentifier.GetAlgorithm();
          	// Only algorithm 16 gets the recommended hash; for other algorithms the ECDSA
          	// identifier is left unchanged.
          	if (_algorithm ==  16)
            	((TElECDSAAlgorithmIdentifier)(AlgorithmIdentifier)).SetHashAlgorithm(GetRecommendedHashAlgorithm());
        }
        else
          if (AlgorithmIdentifier instanceof TElECAlgorithmIdentifier)
          {
          	TElECAlgorithmIdentifier AlgID = (TElECAlgorithmIdentifier)AlgorithmIdentifier;
            AlgID.SetCompressPoints(GetCompressPoints());
            AlgID.SetHybridPoints(GetHybridPoints());
            AlgID.SetFieldType(GetFieldType());
            // The point flags and field type are already written when an unknown field type throws
            // here, so the identifier can be left partly updated.
            switch (GetFieldType())
              {
              case 24577 :
                AlgID.SetP(GetP());
                break;
              case 24578 :
                AlgID.SetM(GetM());
                AlgID.SetK1(GetK1());
                AlgID.SetK2(GetK2());
                AlgID.SetK3(GetK3());
                break;
              default:
                throw new EElPublicKeyCryptoError("Invalid key parameters");
              }
            // Every parameter is copied whatever the curve mode, so the identifier gets the OID
            // and the explicit parameters together. The flags below say which one applies.
            AlgID.SetCurve(GetCurveOID());
            AlgID.SetBase(GetBase());
            AlgID.SetX(GetX());
            AlgID.SetY(GetY());
            AlgID.SetA(GetA());
            AlgID.SetB(GetB());
            AlgID.SetN(GetN());
            AlgID.SetH(GetH());
            AlgID.SetSeed(GetSeed());
            // Implicit wins over specified. For example, if both flags were true, the identifier
            // would get implicit true and specified false.
            if (!(GetImplicitCurveProp()))
            {
              if (!(GetSpecifiedCurveProp()))
              {
                AlgID.SetImplicitCurve(false);
                AlgID.SetSpecifiedCurve(false);
              }
              else
              {
                AlgID.SetSpecifiedCurve(true);
                AlgID.SetImplicitCurve(false);
              }
            }
            else
            {
              AlgID.SetImplicitCurve(true);
              AlgID.SetSpecifiedCurve(false);
            }
            // The hash is written last, after the mode flags.
            AlgID.SetHashAlgorithm(GetHashAlgorithm());
          }
          else
            throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    /**
     * Both loaders pass the buffer range straight to the provider key, which parses it.
     */
    public void LoadSecret(byte[] Buffer , int Index, int Size)
    {
    	FKey.ImportSecret(Buffer, Index, Size, null);
    }

    public void LoadPublic(byte[] Buffer, int Index, int Size)
    {
    	FKey.ImportPublic(Buffer, Index, Size, null);
    }

    /**
     * Copies each coordinate range into its own array of exactly QXSize or QYSize bytes, then
     * stores them as the QX and QY properties. Q, D and the curve are not touched.
     */
    public final void ImportPublicKey(byte[] QX, int QXIndex, int QXSize, byte[] QY, int QYIndex, int QYSize)
    {
        final byte[] [] BufQX = {new byte[0]};
        final byte[] [] BufQY = {new byte[0]};
    	// The new arrays replace the empty placeholders, so the stored buffers hold only the
    	// requested slices and not the caller's whole arrays.
    	BufQX[0] = (byte[])system.fpc_setlength_dynarr_generic(BufQX[0], new byte[QXSize],false,true);
    	BufQY[0] = (byte[])system.fpc_setlength_dynarr_generic(BufQY[0], new byte[QYSize],false,true);

        SBUtils.Move(QX, QXIndex, BufQX[0], 0, QXSize);
        SBUtils.Move(QY, QYIndex, BufQY[0], 0, QYSize);
        FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QX), BufQX[0]);
        FKey.SetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QY), BufQY[0]);
    }
    
    /**
     * Uses a size-query protocol. QXSize[0] and QYSize[0] give the room available on entry and
     * hold the stored lengths on exit. Data is copied only when both coordinates fit; otherwise
     * only the sizes are updated.
     */
    public final void ExportPublicKey(byte[][] QX, int QXIndex, int[] QXSize, byte[][] QY, int QYIndex, int[] QYSize)
    {
        final byte[] [] BufQX = {new byte[0]};
        final byte[] [] BufQY = {new byte[0]};
    	BufQX[0] = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QX), null);
    	BufQY[0] = FKey.GetKeyProp(TBufferTypeConst.assign(SB_KEYPROP_EC_QY), null);

        // Missing coordinates count as length 0. For example, with 32 bytes of room and a 33-byte
        // QX, nothing is copied and QXSize[0] becomes 33, so the caller can retry with a larger
        // buffer.
        if ((BufQX[0] != null?BufQX[0].length:0) <= QXSize[0] && (BufQY[0] != null?BufQY[0].length:0) <= QYSize[0])
        {
          QXSize[0] = BufQX[0] != null?BufQX[0].length:0;
          QYSize[0] = BufQY[0] != null?BufQY[0].length:0;

          SBUtils.Move(BufQX[0], 0, QX[0], QXIndex, QXSize[0]);
          SBUtils.Move(BufQY[0], 0, QY[0], QYIndex, QYSize[0]);
        }
        else
        {
          // Neither coordinate is copied on this path, even if one of them would have fit.
          QXSize[0] = BufQX[0] != null?BufQX[0].length:0;
          QYSize[0] = BufQY[0] != null?BufQY[0].length:0;
        }        
    }    

    /**
     * ExportPublic returns the size through arrays, so Size is wrapped in one and the size the
     * provider reports is written back into Size. SaveSecret follows the same pattern.
     */
    public void SavePublic(byte[] Buffer, int Index, TSBInteger Size)
    {
    	byte[][] buffers = {Buffer};
    	int[] sizes = {Size.Value};
    	FKey.ExportPublic(buffers, Index, sizes, null);
    	Size.Value = sizes[0];
    }

    public void SaveSecret(byte[] Buffer, int Index, TSBInteger Size)
    {
    	byte[][] buffers = {Buffer};
    	int[] sizes = {Size.Value};
    	FKey.ExportSecret(buffers, Index, sizes, null);
    	Size.Value = sizes[0];
    }

    /**
     * The copy starts on this object's provider, but Assign then takes the provider, manager, key
     * and flags from this object.
     */
    public Object clone()
    {
    	Object result = null;
    	TElKeyMaterial  Res = null;

        Res = new TElECKeyMaterial(FProvider);
        Res.Assign(this);
        result = Res;
    	return result ;
    }

    /**
     * Compares two EC key materials. A type mismatch or a difference in whether each holds a
     * public key gives false. If either key lacks a secret, or PublicOnly is set, only the curve
     * and the public point are compared. Otherwise the provider key decides.
     */
    public boolean Equals(TElKeyMaterial Source, boolean PublicOnly)
    {
        byte[] sourceBuf = new byte[0];
        byte[] buf = new byte[0];
    	boolean result = false;

        sourceBuf = new byte[0];
        buf = new byte[0];

        // Reads Source.GetKey() before the type check is known to be false, so Source must not be
        // null.
        if (!(Source instanceof TElECKeyMaterial) || Source.GetKey().GetIsPublic() !=
          			GetKey().GetIsPublic())
          result = false;
        else
        {
          // This branch covers everything except both keys being secret with a full comparison
          // requested.
          if (!(GetKey().GetIsSecret()) || !(Source.GetKey().GetIsSecret()) || PublicOnly)
          {
            byte[] curveOID = GetCurveOID();
            // An empty OID means the curve is compared by its explicit parameters. Each later step
            // keeps result false once any step has failed.
            if ((curveOID != null?curveOID.length:0) <= 0)
            {
              if (((TElECKeyMaterial)(Source)).GetFieldType() != GetFieldType())
                result = false;
              else
                result = true;
              // Every field type other than 24577 takes the binary-field path, comparing M and K1.
              // K2 and K3 are compared only when this key's K2 is above 0.
              switch (GetFieldType())
              {
                default:
                  {
                    if (!result || ((TElECKeyMaterial)(Source)).GetM() != GetM())
                      result = false;
                    else
                      result = true;
                    if (!result || ((TElECKeyMaterial)(Source)).GetK1() != GetK1())
                      result = false;
                    else
                      result = true;
                    if (GetK2() > 0)
                    {
                      if (!result || ((TElECKeyMaterial)(Source)).GetK2() != GetK2())
                        result = false;
                      else
                        result = true;
                      if (!result || ((TElECKeyMaterial)(Source)).GetK3() != GetK3())
                        result = false;
                      else
                        result = true;
                    }
                 }
                  break;
                case 24577:
                    sourceBuf = ((TElECKeyMaterial)(Source)).GetP();
                    buf = GetP();
                    if (result)
                    {
                      // Lengths are compared first, with null treated as length 0, so CompareMem
                      // only runs over buffers of equal length.
                      if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
                      		!(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                        result = false;
                      else
                        result = true;
                    }
                    else
                      result = false;
                  break;
              }
                // A, B, N, X, Y and H are checked in turn with the same length-then-bytes rule for
                // both field kinds.
                sourceBuf = ((TElECKeyMaterial)(Source)).GetA();
                buf = GetA();
                if (result)
                {
                  if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
                  		!(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                    result = false;
                  else
                    result = true;
                }
                else
                  result = false;
                sourceBuf = ((TElECKeyMaterial)(Source)).GetB();
                buf = GetB();
                if (result)
                {
                  if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
                  		!(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                    result = false;
                  else
                    result = true;
                }
                else
                  result = false;
                sourceBuf = ((TElECKeyMaterial)(Source)).GetN();
                buf = GetN();
                if (result)
                {
                  if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
                  	  !(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                    result = false;
                  else
                    result = true;
                }
                else
                  result = false;
                sourceBuf = ((TElECKeyMaterial)(Source)).GetX();
                buf = GetX();
                if (result)
                {
                  if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
                   		 !(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                    result = false;
                  else
                    result = true;
                }
                else
                  result = false;
                sourceBuf = ((TElECKeyMaterial)(Source)).GetY();
                buf = GetY();
                if (result)
                {
                  if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
                  		!(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                    result = false;
                  else
                    result = true;
                }
                else
                  result = false;
                // H is compared as a decoded integer, not as bytes.
                if (!result || ((TElECKeyMaterial)(Source)).GetH() != GetH())
                  result = false;
                else
                  result = true;
            }
            else
              result = SBUtils.CompareContent(GetCurveOID(), ((TElECKeyMaterial)(Source)).GetCurveOID());
            // The public point is compared in both curve modes. With a named curve, it is the only
            // thing checked besides the OID.
            sourceBuf = ((TElECKeyMaterial)(Source)).GetQX();
            buf = GetQX();
            if (result)
            {
              if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) || 
              	   !(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                result = false;
              else
                result = true;
            }
            else
              result = false;
            sourceBuf = ((TElECKeyMaterial)(Source)).GetQY();
            buf = GetQY();
            if (result)
            {
              if ((sourceBuf != null?sourceBuf.length:0) != (buf != null?buf.length:0) ||
            			!(SBUtils.CompareMem(buf, 0, sourceBuf, 0, buf != null?buf.length:0)))
                result = false;
              else
                result = true;
            }
            else
              result = false;
          }
          else
          {
            // Both keys hold a secret and a full comparison is requested, so the provider key
            // decides, secret part included.
            result = GetKey().Equals(Source.GetKey(), false, null);
          }
        }    	
    	return result;
    }

    /**
     * Both clear calls go straight to the provider key, without the FBusy check that the setters
     * use.
     */
    public void ClearSecret()
    {
    	FKey.ClearSecret();
    }

    public void ClearPublic()
    {
    	FKey.ClearPublic();
    }

    /**
     * This accessor pair and GetSpecifiedCurve and SetSpecifiedCurve read and write the same
     * field, so either pair can be used. The same holds for the implicit-curve pairs.
     */
    public final boolean GetSpecifiedCurveProp()
    {
        boolean result = false;
    	result = FSpecifiedCurve;
    	return result;
    }

    public final void SetSpecifiedCurveProp(boolean newValue)
    {    
        FSpecifiedCurve = newValue;
    }

    public final boolean GetImplicitCurveProp()
    {
        boolean result = false;
    	result = FImplicitCurve;
    	return result;
    }

    public final void SetImplicitCurveProp(boolean newValue)
    {
    	FImplicitCurve = newValue;
    }

    public final boolean GetSpecifiedCurve() {
        return FSpecifiedCurve;
    }

    public final void SetSpecifiedCurve(boolean Value) {
        FSpecifiedCurve = Value;
    }

    public final boolean GetImplicitCurve() {
        return FImplicitCurve;
    }

    public final void SetImplicitCurve(boolean Value) {
        FImplicitCurve = Value;
    }

    /**
     * Each of these static methods builds a plain TElECKeyMaterial whatever class cls names. The
     * matching Create reaches it by name.
     */
    public static TElECKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElECKeyMaterial> cls, TElCustomCryptoProvider Prov)
    {
        return new TElECKeyMaterial(Prov);
    }

	/**
	 * Builds a procedure reference from cls, the method name and the parameter type list, and
	 * copies it into proc with fpcDeepCopy. It then invokes proc with Prov and casts the result to
	 * TElECKeyMaterial.
	 */
	public static TElECKeyMaterial Create(Class<? extends TElECKeyMaterial> cls, TElCustomCryptoProvider Prov)
    {
		// dispatches to the Create__fpcvirtualclassmethod__ found on the given class
		ProviderCreateProc proc = new ProviderCreateProc();
		new ProviderCreateProc(cls, "Create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(proc);
		return proc.invoke(Prov);
    }

    public static TElECKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElECKeyMaterial> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
        return new TElECKeyMaterial(Manager, Prov);
    }

	/**
	 * Same dispatch as the provider-only Create, passing both the manager and the provider.
	 */
	public static TElECKeyMaterial Create(Class<? extends TElECKeyMaterial> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
		ManagerCreateProc proc = new ManagerCreateProc();
		new ManagerCreateProc(cls, "Create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(proc);
		return proc.invoke(Manager, Prov);
    }

    public static TElECKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElECKeyMaterial> cls)
    {
        return new TElECKeyMaterial();
    }
	
   	/**
   	 * Same dispatch with no arguments; it reaches the method that calls the default constructor.
   	 */
   	public static TElECKeyMaterial Create(Class<? extends TElECKeyMaterial> cls)
   	{
   		DefaultCreateProc proc = new DefaultCreateProc();
   		new DefaultCreateProc(cls, "Create__fpcvirtualclassmethod__",
   				new Class[] { Class.class }).fpcDeepCopy(proc);
   		return proc.invoke();
   	}

    /**
     * Called from the static initializer; its body is empty.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Each of these three procedure types wraps a named method for one Create overload and adds a
     * typed invoke.
     */
    private static final class ProviderCreateProc extends FpcBaseProcVarType
    {
        public ProviderCreateProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public ProviderCreateProc()
        {
        }

        /**
         * Packs the arguments into an Object array in declaration order and casts the returned
         * object, so the target method must return a TElECKeyMaterial.
         */
        public final TElECKeyMaterial invoke(TElCustomCryptoProvider Prov)
        {
            return (TElECKeyMaterial) invokeObjectFunc(new Object[] { Prov });
        }
    }

    private static final class ManagerCreateProc extends FpcBaseProcVarType
    {
        public ManagerCreateProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public ManagerCreateProc()
        {
        }

        public final TElECKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
        {
            return (TElECKeyMaterial) invokeObjectFunc(new Object[] { Manager, Prov });
        }
    }

    private static final class DefaultCreateProc extends FpcBaseProcVarType
    {
        public DefaultCreateProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public DefaultCreateProc()
        {
        }

        public final TElECKeyMaterial invoke()
        {
            return (TElECKeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }

}
