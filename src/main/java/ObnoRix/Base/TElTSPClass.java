/*
 * Checks whether an encoded imprint matches a given hash algorithm and hashed data. A match needs
 * a single constructed element. Its first child must be a constructed identifier that starts with
 * an object identifier, and its second child must be an octet string. ValidateImprint loads the
 * buffer into an ASN.1 tree, walks it level by level, records any mismatch in an error flag, and
 * frees the tree before returning. Create builds instances through a procedure-variable wrapper
 * that calls the static Create__fpcvirtualclassmethod__ bound to the class passed in.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElTSPClass extends TObject
{
	/**
	 * Wraps a zero-argument function returning TElTSPClass, so Create can reach a class method
	 * through the runtime's procedure-variable support.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public CreateProcVar()
		{
			super();
		}
		
		public final TElTSPClass invoke()
		{
			Object[] args = new Object[]{};
			TElTSPClass result = (TElTSPClass)invokeObjectFunc(args);
			return result;
		}
		
	}
	
	/**
	 * The Owner argument is not used by this constructor.
	 */
	public TElTSPClass(TObject Owner)
	{
	}
	
	public TElTSPClass()
	{
		this(null);
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	public final boolean ValidateImprint(int Algorithm, byte[] HashedData, byte[] Imprint) 
	{
		boolean result = false;
		byte[] OID = new byte[0];
		TElASN1ConstrainedTag Seq;
		TElASN1SimpleTag Param;
		TElASN1ConstrainedTag Field;
		TElASN1ConstrainedTag ASN = new TElASN1ConstrainedTag();
		// Stays 0 only if every structural and content check passes. The first failing check sets
		// it to 1, and the nested checks after it are skipped.
		int err = 0;
		try
		{
			boolean Loaded;
			// A malformed imprint counts as a mismatch
			try
			{
				Loaded = ASN.LoadFromBuffer(Imprint);
			}
			catch (Throwable e)
			{
				Loaded = false;
			}
			if (!Loaded)
			{
				err = 1;
			}
			else
			{
				// The top level must hold exactly one element, so an empty buffer tree or several
				// top-level elements is rejected.
				if ((int)ASN.SBASN1Tree$$157GetCount$public() == 1)
				{
					Field = (ASN.GetField(0) instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag)ASN.GetField(0) : null;
					if (Field == null || !(Field.SBASN1Tree$$32GetConstrained$public()) || (int)Field.SBASN1Tree$$157GetCount$public() < 2)
					{
						err = 1;
					}
					else
					{
						Seq = (Field.GetField(0) instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag)Field.GetField(0) : null;
						// The identifier may hold one or two children, for example an OID alone or
						// an OID followed by parameters. Only the first child is examined.
						if (Seq == null || !(Seq.SBASN1Tree$$32GetConstrained$public()) || !((int)Seq.SBASN1Tree$$157GetCount$public() == 1 || (int)Seq.SBASN1Tree$$157GetCount$public() == 2))
						{
							err = 1;
						}
						else
						{
							Param = (Seq.GetField(0) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)Seq.GetField(0) : null;
							// 6 is the ASN.1 OBJECT IDENTIFIER tag
							if (Param == null || ((int)Param.TElASN1CustomTag$TagId$public$getter$20() & 255) != 6)
							{
								err = 1;
							}
							else
							{
								// An algorithm with no known OID yields a null or empty array,
								// which is treated as a mismatch.
								OID = SBConstants.GetOIDByHashAlgorithm(Algorithm);
								if (((OID != null) ? OID.length : 0) == 0 || !SBUtils.CompareMem(Param.SBASN1Tree$$101GetContent$public(), OID))
								{
									err = 1;
								}
								else
								{
									Param = (Field.GetField(1) instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag)Field.GetField(1) : null;
									// 4 is the ASN.1 OCTET STRING tag
									if (Param == null || ((int)Param.TElASN1CustomTag$TagId$public$getter$20() & 255) != 4)
									{
										err = 1;
									}
									else
									{
										// Lengths are compared first, so a null HashedData counts
										// as length 0 and matches only empty content. CompareMem
										// then checks the bytes.
										if (((HashedData != null) ? HashedData.length : 0) != ((Param.SBASN1Tree$$101GetContent$public() != null) ? Param.SBASN1Tree$$101GetContent$public().length : 0) || !SBUtils.CompareMem(HashedData, Param.SBASN1Tree$$101GetContent$public()))
										{
											err = 1;
										}
									}
								}
							}
						}
					}
				}
				else
				{
					err = 1;
				}
			}
			if (err == 0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		finally
		{
			// Runs on every path, including when a check throws.
			ASN.Free();
		}
		return result;
	}
	
	/**
	 * The class argument is not consulted here, and a plain TElTSPClass is returned.
	 */
	public static TElTSPClass Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElTSPClass> c)
	{
		TElTSPClass result = new TElTSPClass();
		return result;
	}
	
	// Dispatches to the class's own Create__fpcvirtualclassmethod__ by reflection
	public static TElTSPClass Create(java.lang.Class<? extends TElTSPClass> c)
	{
		CreateProcVar CreateProcVarRef_ = new CreateProcVar();
		((CreateProcVar)new CreateProcVar((Class)c, "Create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(CreateProcVarRef_);
		TElTSPClass result = ((CreateProcVar)CreateProcVarRef_).invoke();
		return result;
	}
	
	static
	{
		// Runs the typed-constant setup once when the class is loaded. The helper's body is empty.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
