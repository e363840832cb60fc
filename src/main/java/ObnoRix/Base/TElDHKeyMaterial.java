/*
 * Wraps a DH key object made by a crypto provider and exposes its P, G, X, Y and peer Y values as
 * byte arrays, each read or written as one key property of the shared FKey. Constructors create
 * that key through the provider and call Reset, and generation, parameter and public/secret
 * transfer, XML import/export and comparison all act on the same FKey. Parameters move to and from
 * a TElDHAlgorithmIdentifier, the own public value is written as a single ASN.1 tag, and XML uses
 * a DHKeyValue element with base64 fields. Assign and clone replace FKey with a clone of the
 * source's key, and the static Create methods dispatch to a per-class factory through
 * procedure-variable wrappers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDHKeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * Format reported by both key-format getters; Reset sets it to dhRaw and Assign copies it from
	 * the source, and nothing else in this class changes it.
	 */
	protected TSBDHKeyFormat FKeyFormat;

	/**
	 * Puts the key format and the inherited store format back to raw; each constructor calls it
	 * after creating FKey, and InternalGenerate calls it before generating.
	 */
	protected final void Reset()
	{
		FKeyFormat = TSBDHKeyFormat.dhRaw;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	protected void InternalGenerate(int Bits)
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		// With no working thread, a progress function with no target is passed; otherwise it is
		// bound by name to the thread's ProgressHandler taking two longs and an object, so the
		// generator can report progress to that thread.
		if (FWorkingThread == null)
		{
			ProgressFunc = new TSBProgressFunc();
		}
		else
		{
			ProgressFunc = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "ProgressHandler", new Class[]{long.class, long.class, TObject.class});
		}
		Reset();
		// Only the bit count and progress function are supplied; the other two arguments are
		// passed as null.
		FKey.Generate(Bits, null, ProgressFunc, null);
	}

	public boolean GetValid()
	{
		// Key state is not inspected, so the result is true for any key, including an empty one.
		boolean result = true;
		return result;
	}

	public int GetBits()
	{
		// The bit size comes from the key object itself, not from the length of any stored array.
		int result = FKey.SBCryptoProv$$62GetBits$public();
		return result;
	}

	public final byte[] GetP()
	{
		byte[] result = new byte[0];
		// Each getter reads one property by its constant and returns whatever GetKeyProp gives
		// back; the empty array set first is always overwritten.
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);
		return result;
	}

	public final byte[] GetG()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);
		return result;
	}

	public final byte[] GetX()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), null);
		return result;
	}

	public final byte[] GetY()
	{
		byte[] result = new byte[0];
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
		return result;
	}

	public final byte[] GetPeerY()
	{
		byte[] result = new byte[0];
		// Peer Y is a separate property from Y: Y belongs to this key, while peer Y is the other
		// side's value and is what LoadPublic, LoadPeerY and SetPeerY write.
		result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), null);
		return result;
	}

	public final void SetP(byte[] Value)
	{
		// Each setter writes exactly one property and leaves the others untouched, so P and G can
		// be set separately before generating.
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), Value);
	}

	public final void SetG(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), Value);
	}

	public final void SetX(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), Value);
	}

	public final void SetY(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), Value);
	}

	public final void SetPeerY(byte[] Value)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), Value);
	}

	public TElDHKeyMaterial(TElCustomCryptoProvider Prov)
	{
		super(Prov);
		// The key is created by the provider for the algorithm constant 29703; the same constant
		// is used in all three constructors.
		FKey = FProvider.CreateKey(29703, 0, null);
		Reset();
	}

	public TElDHKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super(Manager, Prov);
		FKey = FProvider.CreateKey(29703, 0, null);
		Reset();
	}

	public TElDHKeyMaterial()
	{
		// A null provider is handed to the superclass and FProvider is read right after, so
		// CreateKey runs on whatever provider the superclass settled on.
		super((TElCustomCryptoProvider) null);
		FKey = FProvider.CreateKey(29703, 0, null);
		Reset();
	}

	public void Destroy()
	{
		super.Destroy();
	}

	public  void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		try
		{
			// Any other identifier type, and null, since instanceof is false for null, raises
			// "Invalid key parameters"; only P and G are then copied into the key.
			if (!((AlgorithmIdentifier instanceof TElDHAlgorithmIdentifier)))
			{
				throw new EElPublicKeyCryptoError("Invalid key parameters");
			}
			SetP(((TElDHAlgorithmIdentifier) AlgorithmIdentifier).GetP());
			SetG(((TElDHAlgorithmIdentifier) AlgorithmIdentifier).GetG());
		}
		catch (Throwable undeclared$)
		{
			// Passes the caught throwable on unchanged, checked or not, without this method having
			// to declare it.
			throw rethrow$(undeclared$);
		}
	}

	public  void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	{
		try
		{
			byte[] Q = new byte[0];
			if (!((AlgorithmIdentifier instanceof TElDHAlgorithmIdentifier)))
			{
				throw new EElPublicKeyCryptoError("Invalid key parameters");
			}

			((TElDHAlgorithmIdentifier) AlgorithmIdentifier).SetP(GetP());
			((TElDHAlgorithmIdentifier) AlgorithmIdentifier).SetG(GetG());
			// Q is sized to one byte and set to 2, so the identifier always receives the one-byte
			// Q {2} whatever the key holds.
			Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[1], false, true);
			Q[0] = 2;
			((TElDHAlgorithmIdentifier) AlgorithmIdentifier).SetQ(Q);
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Y given here is stored as peer Y, not as own Y, so GetY does not return it; each array is
	 * passed as the slice from its start index with its size via CloneBuffer.
	 */
	public final void LoadPublic(byte[] P, int PStartIndex, int PSize, byte[] G, int GStartIndex, int GSize, byte[] Y, int YStartIndex, int YSize)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.CloneBuffer(P, PStartIndex, PSize));
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.CloneBuffer(G, GStartIndex, GSize));
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.CloneBuffer(Y, YStartIndex, YSize));
	}

	public final void LoadPeerY(byte[] Y, int YStartIndex, int YSize)
	{
		FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.CloneBuffer(Y, YStartIndex, YSize));
	}

	/**
	 * Writes own Y as one ASN.1 tag; a caller can pass Size 0 or an empty Buffer to learn the
	 * needed size, then call again with a buffer at least that large.
	 */
	public  void SavePublic(byte[] Buffer, int Index, TSBInteger Size)
	{
		try
		{
			byte[] Y = new byte[0];
			byte[] TmpBuf = new byte[0];
			TElASN1SimpleTag Tag = new TElASN1SimpleTag();
			try
			{
				// The tag gets id 2 and own Y, not peer Y, as its content.
				Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				Y = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
				Tag.SBASN1Tree$$102SetContent$public(Y);
				int RealSize = 0;
				// out-parameters are passed through one-element arrays
				byte[][] bufHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(bufHolder, 0);
				bufHolder[0] = TmpBuf;
				int[] sizeHolder = new int[1];
				sizeHolder[0] = RealSize;
				// This first pass runs with an empty buffer and size 0 and is used only to learn
				// the encoded length in RealSize.
				Tag.SaveToBuffer(bufHolder, sizeHolder);
				TmpBuf = bufHolder[0];
				RealSize = sizeHolder[0];
				// Sizing request: only the required length is written back into Size and Buffer is
				// not touched.
				if (TSBInteger.equal(Size, 0) || ((Buffer != null ? Buffer.length : 0) == 0))
				{
					(TSBInteger.assign(RealSize)).fpcDeepCopy(Size);
				}
				else
				{
					// Example: if the encoding needs 130 bytes and Size is 100, this raises
					// "Output buffer is too small".
					if (!TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
					{
						throw new EElPublicKeyCryptoError("Output buffer is too small");
					}
					if (Index == 0)
					{
						// At index 0 the tag writes straight into Buffer with the caller's Size.
						Tag.SaveToBuffer(Buffer, Size);
					}
					else
					{
						// For a non-zero index the tag is encoded into a temporary buffer of
						// RealSize bytes and then moved; with Index 4 and RealSize 130, bytes 4 to
						// 133 of Buffer receive it and Size becomes 130.
						TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[RealSize], false, true);
						byte[][] bufHolder2 = new byte[1][];
						system.fpc_initialize_array_dynarr(bufHolder2, 0);
						bufHolder2[0] = TmpBuf;
						int[] sizeHolder2 = new int[1];
						sizeHolder2[0] = RealSize;
						Tag.SaveToBuffer(bufHolder2, sizeHolder2);
						TmpBuf = bufHolder2[0];
						RealSize = sizeHolder2[0];
						if (TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
						{
							SBUtils.Move(TmpBuf, 0, Buffer, Index, RealSize);
						}
						(TSBInteger.assign(RealSize)).fpcDeepCopy(Size);
					}
				}
			}
			finally
			{
				// The tag is released through a one-element holder so FreeAndNil can clear the
				// reference even when an exception left the try block early.
				Object[] tagHolder = new Object[1];
				tagHolder[0] = Tag;
				SBUtils.FreeAndNil(tagHolder);
				Tag = (TElASN1SimpleTag) tagHolder[0];
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * The key exports the secret into Buffer at Index; Size.Value goes in through a one-element
	 * holder and the value the key leaves there is copied back to Size.
	 */
	public  void SaveSecret(byte[] Buffer, int Index, TSBInteger Size)
	{
		TElCustomCryptoKey key = FKey;
		byte[][] bufHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufHolder, 0);
		bufHolder[0] = Buffer;
		int[] sizeHolder = new int[1];
		sizeHolder[0] = Size.Value;
		key.ExportSecret(bufHolder, Index, sizeHolder, null);
		Buffer = bufHolder[0];
		Size.Value = sizeHolder[0];
	}

	public  void LoadSecret(byte[] Buffer, int Index, int Size)
	{
		// Hands the slice to the key's ImportSecret with no checks here.
		FKey.ImportSecret(Buffer, Index, Size, null);
	}

	public  void LoadFromXML(String Str)
	{
		try
		{
			byte[][] parsed = new byte[0][];
			system.fpc_initialize_array_dynarr(parsed, 0);
			byte[][] values = parsed;
			// Clear runs before parsing, so a malformed string leaves the material cleared rather
			// than unchanged.
			Clear();
			// The order of names fixes the indexes in values: 0 P, 1 G, 2 Y, 3 X, 4 Generator, 5
			// Public.
			String[] names = new String[6];
			system.fpc_initialize_array_unicodestring(names, 0);
			String[] namesAlias = names;
			namesAlias[0] = "P";
			namesAlias[1] = "G";
			namesAlias[2] = "Y";
			namesAlias[3] = "X";
			namesAlias[4] = "Generator";
			namesAlias[5] = "Public";
			values = SBPublicKeyCrypto.ParseXmlString(Str, "DHKeyValue", names);
			if (((values != null ? values.length : 0) != 6))
			{
				throw new EElPublicKeyCryptoError("Invalid XML string");
			}
			// G falls back to the Generator element and Y to the Public element, so a document
			// with P, Generator and Public loads like one with P, G and Y.
			if (((values[1] != null ? values[1].length : 0) == 0))
			{
				values[1] = values[4];
			}
			if (((values[2] != null ? values[2].length : 0) == 0))
			{
				values[2] = values[5];
			}
			// P, G and Y must all end up non-empty after the fallbacks, else "Invalid XML string".
			if (((values[0] != null ? values[0].length : 0) == 0) || ((values[1] != null ? values[1].length : 0) == 0) || ((values[2] != null ? values[2].length : 0) == 0))
			{
				throw new EElPublicKeyCryptoError("Invalid XML string");
			}
			// Any non-empty X raises "Unsupported operation", so only public data can be imported
			// this way.
			if (((values[3] != null ? values[3].length : 0) > 0))
			{
				throw new EElPublicKeyCryptoError("Unsupported operation");
			}
			// The parsed values go through LoadPublic, so Y becomes the peer Y; an X element is
			// refused above.
			LoadPublic(values[0], 0, (values[0] != null ? values[0].length : 0), values[1], 0, (values[1] != null ? values[1].length : 0), values[2], 0, (values[2] != null ? values[2].length : 0));
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public  String SaveToXML(boolean IncludePrivateKey)
	{
		String result = "";
		result = "";
		// The private form needs both IncludePrivateKey and a secret key; otherwise a public key
		// gives the form without X, and a key with neither flag gives the empty string.
		if (IncludePrivateKey && GetIsSecretKey())
		{
			result = SBStrUtils.Format("<DHKeyValue><P>%s</P><G>%s</G><Y>%s</Y><X>%s</X></DHKeyValue>", new Object[]{SBPublicKeyCrypto.ConvertToBase64String(GetP()), SBPublicKeyCrypto.ConvertToBase64String(GetG()), SBPublicKeyCrypto.ConvertToBase64String(GetY()), SBPublicKeyCrypto.ConvertToBase64String(GetX())});
		}
		else
		{
			if (GetIsPublicKey())
			{
				// Y here is own Y, so loading this output back with LoadFromXML puts the value
				// into peer Y.
				result = SBStrUtils.Format("<DHKeyValue><P>%s</P><G>%s</G><Y>%s</Y></DHKeyValue>", new Object[]{SBPublicKeyCrypto.ConvertToBase64String(GetP()), SBPublicKeyCrypto.ConvertToBase64String(GetG()), SBPublicKeyCrypto.ConvertToBase64String(GetY())});
			}
		}
		return result;
	}

	public  void Assign(TElKeyMaterial Source)
	{
		try
		{
			// A non-DH source, including null, raises "Invalid key material type" before anything
			// is released.
			if (!((Source instanceof TElDHKeyMaterial)))
			{
				throw new EElPublicKeyCryptoError("Invalid key material type");
			}
			TElDHKeyMaterial KM = (TElDHKeyMaterial) Source;
			TElCustomCryptoProvider provider = FProvider;
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
			keys[0] = FKey;
			// The current key is released through the current provider first, which is why
			// FProvider is only replaced afterwards.
			provider.ReleaseKey(keys);
			FKey = keys[0];
			// The clone is made by the provider of the source's key, and this material then adopts
			// the source's provider and manager.
			FKey = KM.FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(KM.FKey);
			FKeyFormat = KM.FKeyFormat;
			FProvider = ((TElDHKeyMaterial) Source).FProvider;
			FProviderManager = ((TElDHKeyMaterial) Source).FProviderManager;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public  Object clone()
	{
		Object result;
		// The new material creates its own key in its constructor, which Assign then releases and
		// replaces with a clone of this key.
		TElKeyMaterial Res = new TElDHKeyMaterial(FProvider);
		Res.Assign(this);
		result = Res;
		return result;
	}

	public  boolean Equals(TElKeyMaterial Source, boolean PublicOnly)
	{
		byte[] B1 = new byte[0];
		byte[] B11 = new byte[0];
		boolean result = false;
		result = false;
		B1 = new byte[0];
		B11 = new byte[0];
		// Returns false when the source is not DH material or exactly one of the two keys reports
		// being public.
		if (!((Source instanceof TElDHKeyMaterial)) || (Source.TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$47GetIsPublic$public() != TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$47GetIsPublic$public()))
		{
			return result;
		}
		// When both keys hold secrets and PublicOnly is false, the key objects decide equality on
		// their own.
		if (TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$50GetIsSecret$public() && Source.TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$50GetIsSecret$public() && !PublicOnly)
		{
			result = TElKeyMaterial$Key$public$getter$26().Equals(Source.TElKeyMaterial$Key$public$getter$26(), false, null);
			return result;
		}

		// Otherwise G, P and Y are compared by length and bytes in that order; once one differs,
		// result stays false and later comparisons are skipped. X and peer Y are not compared
		// here.
		result = true;
		B1 = ((TElDHKeyMaterial) Source).GetG();
		B11 = GetG();
		if (result)
			result = ((B11 != null ? B11.length : 0) == (B1 != null ? B1.length : 0)) && SBUtils.CompareMem(B11, 0, B1, 0, (B11 != null ? B11.length : 0));
		else
			result = false;
		B1 = ((TElDHKeyMaterial) Source).GetP();
		B11 = GetP();
		if (result)
			result = ((B11 != null ? B11.length : 0) == (B1 != null ? B1.length : 0)) && SBUtils.CompareMem(B11, 0, B1, 0, (B11 != null ? B11.length : 0));
		else
			result = false;
		B1 = ((TElDHKeyMaterial) Source).GetY();
		B11 = GetY();
		if (result)
			result = ((B11 != null ? B11.length : 0) == (B1 != null ? B1.length : 0)) && SBUtils.CompareMem(B11, 0, B1, 0, (B11 != null ? B11.length : 0));
		else
			result = false;
		return result;
	}

	public  void ClearSecret()
	{
		FKey.ClearSecret();
	}

	public  void ClearPublic()
	{
		FKey.ClearPublic();
	}

	/**
	 * Both this getter and GetKeyFormat return the same field.
	 */
	public final TSBDHKeyFormat TElDHKeyMaterial$KeyFormat$public$getter$1433()
	{
		TSBDHKeyFormat result = FKeyFormat;
		return result;
	}
	public final TSBDHKeyFormat GetKeyFormat()
	{
		TSBDHKeyFormat result = FKeyFormat;
		return result;
	}

	public static TElDHKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElDHKeyMaterial> c, TElCustomCryptoProvider Prov)
	{
		TElDHKeyMaterial result = new TElDHKeyMaterial(Prov);
		return result;
	}
	/**
	 * Builds a procedure variable naming the factory on class c with its argument types and
	 * invokes it with Prov, so the instance comes from that factory rather than a direct
	 * constructor call.
	 */
	public static TElDHKeyMaterial Create(Class<? extends TElDHKeyMaterial> c, TElCustomCryptoProvider Prov)
	{
		__fpc_virtualclassmethod_pv_t1447 procVar = new __fpc_virtualclassmethod_pv_t1447();
		(new __fpc_virtualclassmethod_pv_t1447(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar);
		TElDHKeyMaterial result = procVar.invoke(Prov);
		return result;
	}
	public static TElDHKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElDHKeyMaterial> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		TElDHKeyMaterial result = new TElDHKeyMaterial(Manager, Prov);
		return result;
	}
	public static TElDHKeyMaterial Create(Class<? extends TElDHKeyMaterial> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		__fpc_virtualclassmethod_pv_t1457 procVar = new __fpc_virtualclassmethod_pv_t1457();
		(new __fpc_virtualclassmethod_pv_t1457(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar);
		TElDHKeyMaterial result = procVar.invoke(Manager, Prov);
		return result;
	}
	public static TElDHKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElDHKeyMaterial> c)
	{
		TElDHKeyMaterial result = new TElDHKeyMaterial();
		return result;
	}
	public static TElDHKeyMaterial Create(Class<? extends TElDHKeyMaterial> c)
	{
		__fpc_virtualclassmethod_pv_t1467 procVar = new __fpc_virtualclassmethod_pv_t1467();
		(new __fpc_virtualclassmethod_pv_t1467(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(procVar);
		TElDHKeyMaterial result = procVar.invoke();
		return result;
	}

	/**
	 * The unchecked cast to T lets any throwable be thrown without a throws clause; the return
	 * type lets callers write throw rethrow$(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Wraps a named method reference; invoke packs its arguments into an Object array, calls
	 * invokeObjectFunc and casts the result to TElDHKeyMaterial.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1447 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1447(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public __fpc_virtualclassmethod_pv_t1447(TMethod meth)
		{
			super(meth);
		}

		/**
		 * Empty wrapper that the Create methods fill through fpcDeepCopy before invoking it.
		 */
		public __fpc_virtualclassmethod_pv_t1447()
		{
		}

		public final TElDHKeyMaterial invoke(TElCustomCryptoProvider Prov)
		{
			TElDHKeyMaterial result = (TElDHKeyMaterial) invokeObjectFunc(new Object[]{Prov});
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t1457 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1457(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public __fpc_virtualclassmethod_pv_t1457(TMethod meth)
		{
			super(meth);
		}

		public __fpc_virtualclassmethod_pv_t1457()
		{
		}

		public final TElDHKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
		{
			TElDHKeyMaterial result = (TElDHKeyMaterial) invokeObjectFunc(new Object[]{Manager, Prov});
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t1467 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1467(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public __fpc_virtualclassmethod_pv_t1467(TMethod meth)
		{
			super(meth);
		}

		public __fpc_virtualclassmethod_pv_t1467()
		{
		}

		public final TElDHKeyMaterial invoke()
		{
			TElDHKeyMaterial result = (TElDHKeyMaterial) invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	/**
	 * The static initializer calls the typed-constant helper, which has no body and so sets
	 * nothing up for this class.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
