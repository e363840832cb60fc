/*
 * Client side of the SASL ANONYMOUS mechanism, driven by a step counter. The first
 * ProcessChallenge call returns an empty response and moves to step 1. The second returns the
 * AuthID value encoded as UTF-8 and moves to step 2, after which the exchange reports complete and
 * further calls return empty responses without advancing. AuthID is kept in the base class's value
 * store under the key "AuthID".
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLAnonymousClient extends TElSASLClient
{
	/**
	 * Counts processed challenges: 0 before the first, 1 after it, 2 once the AuthID response has
	 * been built.
	 */
	int FStep;
	final String GetAuthID()
	{
		String result = "";
		result = SBSASL$$68GetValue$public("AuthID");
		return result;
	}
	
	final void SetAuthID(String AValue)
	{
		SBSASL$$69SetValue$public("AuthID", AValue);
	}
	
	/**
	 * Complete only after two challenges have been processed (FStep 2 or more).
	 */
	@Override
	protected boolean GetComplete()
	{
		boolean result;
		if(FStep <= 1)
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	@Override
	protected String GetMechanismName()
	{
		String result = "";
		result = "ANONYMOUS";
		return result;
	}
	
	/**
	 * Response is a one-element out array that is set to an empty array first, so every call
	 * returns a non-null response; an AuthID that encodes to zero bytes leaves the step-1 response
	 * empty.
	 */
	@Override
	public void ProcessChallenge(byte[] Challenge, byte[][] Response)
	{
		byte[] Buffer;
		int Size;
		Response[0] = null;
		Buffer = new byte [0];
		Response[0] = new byte [0];
		if((FStep >= 0))
		{
			switch((FStep))
			{
				case 0:
				{
					FStep++;
					break;
				}
				case 1:
				{
					// respond with the AuthID as UTF-8
					Buffer = SBStrUtils.StrToUTF8(RequestValue("AuthID"));
					Size = (int) (Buffer != null ? Buffer.length : 0);
					if((Size > 0))
					{
						Response[0] = (byte[]) system.fpc_setlength_dynarr_generic(Response[0], new byte[Size], false, true);
						SBUtils.Move(Buffer, 0, Response[0], 0, Size);
					}
					FStep++;
					break;
				}
			}
		}
	}
	
	public TElSASLAnonymousClient()
	{
		super();
		this.FStep = 0;
	}
	
	public final String SBSASL$$186GetAuthID$public()
	{
		String result = "";
		result = this.GetAuthID();
		return result;
	}
	
	public final void SBSASL$$187SetAuthID$public(String AValue)
	{
		this.SetAuthID(AValue);
	}
	
	public static TElSASLAnonymousClient Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> c)
	{
		TElSASLAnonymousClient result = new TElSASLAnonymousClient();
		return result;
	}
	
	/**
	 * Builds a procedure variable bound to class c and the method named
	 * Create__fpcvirtualclassmethod__, invokes it and casts the result; that method does not use c
	 * and returns a new client at step 0.
	 */
	public static TElSASLAnonymousClient Create(Class<? extends TElSASLClient> c)
	{
		TElSASLAnonymousClient result;
		CreateProcVarType fpcVar0 = new CreateProcVarType();
		new CreateProcVarType(c, "Create__fpcvirtualclassmethod__", new Class [] { Class.class }).fpcDeepCopy(fpcVar0);
		result = fpcVar0.invoke();
		return result;
	}
	
	static
	{
		TElSASLAnonymousClient.fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	private static final class CreateProcVarType extends FpcBaseProcVarType
	{
		public CreateProcVarType(Object obj, String methodName, Class[] paramTypes)
		{
			super(obj, methodName, paramTypes);
		}
		
		public CreateProcVarType(TMethod t)
		{
			super(t);
		}
		
		public CreateProcVarType()
		{
			super();
		}
		public final TElSASLAnonymousClient invoke()
		{
			TElSASLAnonymousClient result;
			Object[] args = new Object [] {  };
			result = (TElSASLAnonymousClient)invokeObjectFunc(args);
			return result;
		}
	}
	
}
