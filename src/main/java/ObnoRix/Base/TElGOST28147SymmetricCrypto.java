/*
 * Configures a symmetric cipher whose provider context takes three GOST 28147-1989 settings: a
 * parameter-set buffer, an S-box buffer and a key-meshing flag. The setters keep the values in
 * fields and, when a context already exists, push them into it at once. InitializeEncryption and
 * InitializeDecryption hand back any existing context, pack the stored settings into a
 * TElCPParameters list and ask the provider for a fresh context, so key material must be set
 * before either call. The static Create overloads bind a Create__fpcvirtualclassmethod__ by name
 * on a given class and invoke it through small typed proc-var wrappers, and the static query
 * methods forward to TElSymmetricCrypto.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElGOST28147SymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Parameter-set bytes; Init sets them to an empty buffer, and an empty or null value is never
	 * sent to a provider.
	 */
	byte[] FParamSet;

	static
	{
		// Runs the typed-constant helper when the class loads; in this class the helper has an
		// empty body.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Returns the result of SBUtils.CloneBuffer on the stored bytes, not the field itself, so
	 * callers get their own buffer reference.
	 */
	final byte[] GetParamSet()
	{
		byte[] result = new byte[0];
		
		 result = SBUtils.CloneBuffer(FParamSet);
		return result;
	}

	/**
	 * Stores the value and, only if a context exists and the value is non-empty, sets it as the
	 * PARAMSET context property; an empty or null value is stored but the live context is left
	 * untouched.
	 */
	final void SetParamSet(byte[] Value)
	{
		 FParamSet = SBUtils.CloneBuffer(Value);
		if (FContext != null)
		{
			if (((FParamSet != null)?FParamSet.length:0) > 0)
			{
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET),FParamSet);
			}
		}
	}

	/**
	 * S-box bytes, handled like FParamSet but sent under the PARAMETERS property key.
	 */
	byte[] FSBoxes;
	
	/**
	 * Returns the result of SBUtils.CloneBuffer on the stored S-boxes rather than the field.
	 */
	final byte[] GetSBoxes()
	{
		byte[] result = new byte[0];
		
		 result = SBUtils.CloneBuffer(FSBoxes);
		return result;
	}

	/**
	 * Same pattern as SetParamSet: the live context is updated only when it exists and the new
	 * buffer has at least one byte.
	 */
	final void SetSBoxes(byte[] Value)
	{
		 FSBoxes = SBUtils.CloneBuffer(Value);
		if (FContext != null)
		{
			if (((FSBoxes != null)?FSBoxes.length:0) > 0)
			{
				FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS),FSBoxes);
			}
		}
	}

	/**
	 * Key-meshing flag; false after Init.
	 */
	boolean FUseKeyMeshing;
	
	final boolean GetUseKeyMeshing()
	{
		boolean result = false;
		
		result = FUseKeyMeshing;
		return result;
	}

	/**
	 * Unlike the buffer setters, this sends the flag whenever a context exists, so setting false
	 * is passed on too; the boolean is turned into a buffer by GetBufferFromBool.
	 */
	final void SetUseKeyMeshing(boolean Value)
	{
		FUseKeyMeshing = Value;
		if (FContext != null)
			FContext.SetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING),SBCryptoProvUtils.GetBufferFromBool(FUseKeyMeshing));
	}

	/**
	 * Runs the base Init first, then resets all three GOST settings, so a new object adds no param
	 * set or S-boxes to the provider parameters until a setter supplies them.
	 */
	protected void Init()
	{
		super.Init();
		FParamSet = SBUtils.EmptyBuffer();
		FSBoxes = SBUtils.EmptyBuffer();
		FUseKeyMeshing = false;
	}

	/**
	 * Passes the algorithm number, mode and provider to the base constructor unchanged.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		super(AlgID, Mode, CryptoProvider);
	}

	/**
	 * Passes the algorithm OID, mode and provider to the base constructor unchanged.
	 */
	public TElGOST28147SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		super(AlgOID, Mode, CryptoProvider);
	}

	/**
	 * Sets FAlgID to 28707 after the base constructor, so the Initialize methods take the AlgID
	 * branch whenever FAlgOID is empty.
	 */
	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		super(Mode, CryptoProvider);
		FAlgID = 28707;
	}

	/**
	 * Manager-aware variant of the AlgID constructor; everything goes to the base.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super(AlgID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Manager-aware variant of the OID constructor; everything goes to the base.
	 */
	public TElGOST28147SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super(AlgOID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Like the mode-only constructor, fixes FAlgID to 28707 after the base constructor runs.
	 */
	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super(Mode, Manager, CryptoProvider);
		FAlgID = 28707;
	}

	/**
	 * Builds a new encryption context from the key, mode, padding and GOST settings; calling it
	 * again replaces the old context.
	 */
	public void InitializeEncryption() 
	{
		// The old context goes back to the provider that made it; the one-element array lets
		// ReleaseCryptoContext write a replacement reference, which is copied back into FContext.
		if ((FContext != null) && (FContext.GetCryptoProvider() != null))
		{
			TElCustomCryptoProvider Provider = FContext.GetCryptoProvider();
			TElCustomCryptoContext[] Contexts = new TElCustomCryptoContext[] { FContext };
			Provider.ReleaseCryptoContext(Contexts);
			FContext = Contexts[0];
		}

		// This check comes after the release, so with no key the old context has already been
		// handed back before the exception is thrown.
		if (FKeyMaterial == null)
			throw new EElSymmetricCryptoError("Key material is not set");

		// The two buffers are added only when non-empty, while the key-meshing flag is always
		// added, so a provider always sees an explicit meshing choice.
		TElCPParameters Parameters = new TElCPParameters();
		if (((FParamSet != null)?FParamSet.length:0) > 0)
			Parameters.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet, (byte)0);

		if (((FSBoxes != null)?FSBoxes.length:0) > 0)
			Parameters.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes, (byte)0);

		Parameters.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), SBCryptoProvUtils.GetBufferFromBool(FUseKeyMeshing), (byte)0);
		try
		{
			// A non-empty FAlgOID takes priority over FAlgID; the OID call also passes an empty
			// buffer, a new progress function and null as its last argument.
			if (((FAlgOID != null)?FAlgOID.length:0) != 0)
				FContext = GetSuitableCryptoProvider().EncryptInit(FAlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), 
					null);
			else
				FContext = GetSuitableCryptoProvider().EncryptInit(FAlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), 
					null);

			// Padding is applied to the new context inside the try, so it is skipped if
			// EncryptInit throws.
			FContext.SetPadding(SBSymmetricCrypto.ConvertSymmetricCipherPadding(FPadding));
		}
		finally
		{
			// The finally block frees the parameter list whether or not EncryptInit succeeds;
			// FreeAndNil takes an array so it can clear the reference, which is then copied back.
			Object __TempObj0 [] = { Parameters };
			SBUtils.FreeAndNil(__TempObj0);
			Parameters = (TElCPParameters)__TempObj0[0];
		}
	}

	/**
	 * Mirror of InitializeEncryption using DecryptInit; same release, key check and parameter
	 * building.
	 */
	public void InitializeDecryption() 
	{
		if ((FContext != null) && (FContext.GetCryptoProvider() != null))
		{
			TElCustomCryptoProvider Provider = FContext.GetCryptoProvider();
			TElCustomCryptoContext[] Contexts = new TElCustomCryptoContext[] { FContext };
			Provider.ReleaseCryptoContext(Contexts);
			FContext = Contexts[0];
		}

		if (FKeyMaterial == null)
			throw new EElSymmetricCryptoError("Key material is not set");
		
		TElCPParameters Parameters = new TElCPParameters();
		if (((FParamSet != null)?FParamSet.length:0) > 0)
			Parameters.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet, (byte)0);

		if (((FSBoxes != null)?FSBoxes.length:0) > 0)
			Parameters.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes, (byte)0);

		Parameters.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), SBCryptoProvUtils.GetBufferFromBool(FUseKeyMeshing), (byte)0);
		try
		{
			// As in encryption, a non-empty OID selects the OID overload of DecryptInit, otherwise
			// FAlgID is used.
			if (((FAlgOID != null)?FAlgOID.length:0) != 0)
				FContext = GetSuitableCryptoProvider().DecryptInit(FAlgOID, SBUtils.EmptyBuffer(), SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), 
					null);
			else
				FContext = GetSuitableCryptoProvider().DecryptInit(FAlgID, SBSymmetricCrypto.ConvertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), 
					null);

		}
		finally
		{
			// Frees the parameter list on both success and failure of DecryptInit.
			Object __TempObj1 [] = { Parameters };
			SBUtils.FreeAndNil(__TempObj1);
			Parameters = (TElCPParameters)__TempObj1[0];
		}
		// Here padding is set after the finally block, once the parameter list is freed; an
		// exception from DecryptInit still skips it.
		FContext.SetPadding(SBSymmetricCrypto.ConvertSymmetricCipherPadding(FPadding));
	}

	/**
	 * Public entry to GetParamSet with the same CloneBuffer result.
	 */
	final public byte[] GetParamSetPublic()
	{
		byte[] result = new byte[0];
		
		result = GetParamSet();
		return result;
	}

	/**
	 * Public entry to SetParamSet, including its push into a live context.
	 */
	final public void SetParamSetPublic(byte[] Value)
	{
		SetParamSet(Value);
	}

	/**
	 * Public entry to GetSBoxes.
	 */
	final public byte[] GetSBoxesPublic()
	{
		byte[] result = new byte[0];
		
		result = GetSBoxes();
		return result;
	}

	/**
	 * Public entry to SetSBoxes, including its push into a live context.
	 */
	final public void SetSBoxesPublic(byte[] Value)
	{
		SetSBoxes(Value);
	}

	/**
	 * Public entry to GetUseKeyMeshing.
	 */
	final public boolean GetUseKeyMeshingPublic()
	{
		boolean result = false;
		
		result = GetUseKeyMeshing();
		return result;
	}

	/**
	 * Public entry to SetUseKeyMeshing, which updates a live context whatever the flag value.
	 */
	final public void SetUseKeyMeshingPublic(boolean Value)
	{
		SetUseKeyMeshing(Value);
	}

	/**
	 * Class-method form taking the class as its first argument; it adds nothing and returns the
	 * base class answer for the given AlgID.
	 */
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		boolean result = false;
		result = TElSymmetricCrypto.IsAlgorithmSupported__fpcvirtualclassmethod__(__ClassType, AlgID, CryptoProvider);
		return result;
	}

	/**
	 * OID form of the support check, forwarded unchanged to the base class.
	 */
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		boolean result = false;
		result = TElSymmetricCrypto.IsAlgorithmSupported__fpcvirtualclassmethod__(__ClassType, AlgOID, CryptoProvider);
		return result;
	}

	/**
	 * Fills Lens with the base class defaults for the AlgID; this class adds no GOST-specific
	 * lengths.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__ClassType, AlgID, Lens, CryptoProvider);
	}

	/**
	 * OID form of the length lookup, forwarded unchanged to the base class.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__ClassType, OID, Lens, CryptoProvider);
	}

	/**
	 * Manager-aware support check by AlgID, forwarded unchanged.
	 */
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		boolean result = false;
		result = TElSymmetricCrypto.IsAlgorithmSupported__fpcvirtualclassmethod__(__ClassType, AlgID, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Manager-aware support check by OID, forwarded unchanged.
	 */
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		boolean result = false;
		result = TElSymmetricCrypto.IsAlgorithmSupported__fpcvirtualclassmethod__(__ClassType, AlgOID, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Manager-aware length lookup by AlgID, forwarded unchanged.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__ClassType, AlgID, Lens, Manager, CryptoProvider);
	}

	/**
	 * Manager-aware length lookup by OID, forwarded unchanged.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__ClassType, OID, Lens, Manager, CryptoProvider);
	}

	/**
	 * Parameterless constructor; unlike the mode-only constructors it does not assign FAlgID here.
	 */
	public TElGOST28147SymmetricCrypto()
	{
		super();
	}

	/**
	 * Bind target for the AlgID Create; it ignores __ClassType and always builds this class.
	 */
	public static TElGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = null;
		result = new TElGOST28147SymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}

	/**
	 * The dispatch runs through a proc-var, so the object type comes from whichever class's
	 * Create__fpcvirtualclassmethod__ gets bound.
	 */
	public static TElGOST28147SymmetricCrypto Create(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// dispatches to Create__fpcvirtualclassmethod__ of the given class type
		CreateByAlgIDFunc func = new CreateByAlgIDFunc();
		// The class array gives the parameter types of the overload to bind, leading Class
		// included; the bound proc-var is deep-copied into func before invoke.
		new CreateByAlgIDFunc(__ClassType, "Create__fpcvirtualclassmethod__", new java.lang.Class[] { java.lang.Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(func);
		return func.invoke(AlgID, Mode, CryptoProvider);
	}

	/**
	 * Bind target for the OID Create; it always builds this class.
	 */
	public static TElGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = null;
		result = new TElGOST28147SymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}

	/**
	 * Class.forName("[B") names the byte[] class for the type list; that lookup is why this
	 * overload declares ClassNotFoundException.
	 */
	public static TElGOST28147SymmetricCrypto Create(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		CreateByAlgOIDFunc func = new CreateByAlgOIDFunc();
		new CreateByAlgOIDFunc(__ClassType, "Create__fpcvirtualclassmethod__", new java.lang.Class[] { java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(func);
		return func.invoke(AlgOID, Mode, CryptoProvider);
	}

	/**
	 * Bind target for the mode-only Create, which ends in the constructor that fixes FAlgID.
	 */
	public static TElGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = null;
		result = new TElGOST28147SymmetricCrypto(Mode, CryptoProvider);
		return result;
	}

	/**
	 * Mode-only dispatch; the type list omits any algorithm argument.
	 */
	public static TElGOST28147SymmetricCrypto Create(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		CreateByModeFunc func = new CreateByModeFunc();
		new CreateByModeFunc(__ClassType, "Create__fpcvirtualclassmethod__", new java.lang.Class[] { java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(func);
		return func.invoke(Mode, CryptoProvider);
	}

	/**
	 * Bind target for the manager-aware AlgID Create.
	 */
	public static TElGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = null;
		result = new TElGOST28147SymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Manager-aware AlgID dispatch; the manager type sits between mode and provider in the type
	 * list, matching the invoke order.
	 */
	public static TElGOST28147SymmetricCrypto Create(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		CreateByAlgIDManagerFunc func = new CreateByAlgIDManagerFunc();
		new CreateByAlgIDManagerFunc(__ClassType, "Create__fpcvirtualclassmethod__", new java.lang.Class[] { java.lang.Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(func);
		return func.invoke(AlgID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Bind target for the manager-aware OID Create.
	 */
	public static TElGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = null;
		result = new TElGOST28147SymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Manager-aware OID dispatch, again using "[B" for the byte[] parameter type.
	 */
	public static TElGOST28147SymmetricCrypto Create(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		CreateByAlgOIDManagerFunc func = new CreateByAlgOIDManagerFunc();
		new CreateByAlgOIDManagerFunc(__ClassType, "Create__fpcvirtualclassmethod__", new java.lang.Class[] { java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(func);
		return func.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Bind target for the manager-aware mode-only Create.
	 */
	public static TElGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = null;
		result = new TElGOST28147SymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Manager-aware mode-only dispatch.
	 */
	public static TElGOST28147SymmetricCrypto Create(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		CreateByModeManagerFunc func = new CreateByModeManagerFunc();
		new CreateByModeManagerFunc(__ClassType, "Create__fpcvirtualclassmethod__", new java.lang.Class[] { java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(func);
		return func.invoke(Mode, Manager, CryptoProvider);
	}

	/**
	 * Non-virtual form that calls the base class IsAlgorithmSupported with the same arguments.
	 */
	protected static boolean IsAlgorithmSupported(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.IsAlgorithmSupported(__ClassType, AlgID, CryptoProvider);
	}

	/**
	 * OID form forwarded to the base class; it declares ClassNotFoundException like the OID Create
	 * overloads.
	 */
	protected static boolean IsAlgorithmSupported(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.IsAlgorithmSupported(__ClassType, AlgOID, CryptoProvider);
	}

	/**
	 * Non-virtual length lookup forwarded to the base class.
	 */
	protected static void GetDefaultKeyAndBlockLengths(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths(__ClassType, AlgID, Lens, CryptoProvider);
	}

	/**
	 * OID length lookup forwarded to the base class.
	 */
	protected static void GetDefaultKeyAndBlockLengths(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths(__ClassType, OID, Lens, CryptoProvider);
	}

	/**
	 * Manager-aware support check forwarded to the base class.
	 */
	protected static boolean IsAlgorithmSupported(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.IsAlgorithmSupported(__ClassType, AlgID, Manager, CryptoProvider);
	}

	/**
	 * Manager-aware OID support check forwarded to the base class.
	 */
	protected static boolean IsAlgorithmSupported(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.IsAlgorithmSupported(__ClassType, AlgOID, Manager, CryptoProvider);
	}

	/**
	 * Manager-aware length lookup forwarded to the base class.
	 */
	protected static void GetDefaultKeyAndBlockLengths(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths(__ClassType, AlgID, Lens, Manager, CryptoProvider);
	}

	/**
	 * Manager-aware OID length lookup forwarded to the base class.
	 */
	protected static void GetDefaultKeyAndBlockLengths(java.lang.Class<? extends TElSymmetricCrypto> __ClassType, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.GetDefaultKeyAndBlockLengths(__ClassType, OID, Lens, Manager, CryptoProvider);
	}

	/**
	 * Called from the static initializer; the body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed proc-var for creation by AlgID; invoke boxes its arguments into an Object array and
	 * casts the result.
	 */
	private static final class CreateByAlgIDFunc extends FpcBaseProcVarType
	{
		public CreateByAlgIDFunc(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateByAlgIDFunc(TMethod meth)
		{
			super(meth);
		}

		public CreateByAlgIDFunc()
		{
		}

		/**
		 * The cast throws ClassCastException if the bound method returns an object that is not
		 * this class.
		 */
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
		}
	}

	/**
	 * Typed proc-var for creation by OID; the byte array is passed through as one Object element.
	 */
	private static final class CreateByAlgOIDFunc extends FpcBaseProcVarType
	{
		public CreateByAlgOIDFunc(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateByAlgOIDFunc(TMethod meth)
		{
			super(meth);
		}

		public CreateByAlgOIDFunc()
		{
		}

		public final TElGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
		}
	}

	/**
	 * Typed proc-var for creation by mode and provider only.
	 */
	private static final class CreateByModeFunc extends FpcBaseProcVarType
	{
		public CreateByModeFunc(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateByModeFunc(TMethod meth)
		{
			super(meth);
		}

		public CreateByModeFunc()
		{
		}

		public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
		}
	}

	/**
	 * Typed proc-var for creation by AlgID with a provider manager.
	 */
	private static final class CreateByAlgIDManagerFunc extends FpcBaseProcVarType
	{
		public CreateByAlgIDManagerFunc(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateByAlgIDManagerFunc(TMethod meth)
		{
			super(meth);
		}

		public CreateByAlgIDManagerFunc()
		{
		}

		public final TElGOST28147SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
		}
	}

	/**
	 * Typed proc-var for creation by OID with a provider manager.
	 */
	private static final class CreateByAlgOIDManagerFunc extends FpcBaseProcVarType
	{
		public CreateByAlgOIDManagerFunc(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateByAlgOIDManagerFunc(TMethod meth)
		{
			super(meth);
		}

		public CreateByAlgOIDManagerFunc()
		{
		}

		public final TElGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
		}
	}

	/**
	 * Typed proc-var for creation by mode with a provider manager.
	 */
	private static final class CreateByModeManagerFunc extends FpcBaseProcVarType
	{
		public CreateByModeManagerFunc(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateByModeManagerFunc(TMethod meth)
		{
			super(meth);
		}

		public CreateByModeManagerFunc()
		{
		}

		/**
		 * Argument order here must match the order in the type list given when the proc-var is
		 * built.
		 */
		public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
		}
	}
}
