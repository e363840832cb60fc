/*
 * Every conversion method and the DefCharset setter throw EElUnicodeError with
 * SUnicodeNotInitialized, unless a subclass overrides them. Only the DefCharset getter works; it
 * returns FDefCharset, which is empty unless a subclass sets it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElStringConverter extends TObject  
{

	private static final String SUnicodeNotInitialized = "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call on the very start of your project.";

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected void SetDefCharset(String Value) 
	{
		throw sneakyThrow(new EElUnicodeError(SUnicodeNotInitialized));
	}

	protected String FDefCharset = "";

	public byte [] StrToUtf8(String Source)
	{
		byte [] result = new byte[0];

		throw sneakyThrow(new EElUnicodeError(SUnicodeNotInitialized));
	}
	
	public String Utf8ToStr(byte [] Source)
	{
		String result = "";
		
		throw sneakyThrow(new EElUnicodeError(SUnicodeNotInitialized));
	}
	
	public byte [] StrToWideStr(String Source)
	{
		byte [] result = new byte[0];

		throw sneakyThrow(new EElUnicodeError(SUnicodeNotInitialized));
	}
	
	public String WideStrToStr(byte [] Source)
	{
		String result = "";
		
		throw sneakyThrow(new EElUnicodeError(SUnicodeNotInitialized));
	}

	public final String TElStringConverter$DefCharset$public$getter$11() 
	{
		{
			String result = "";
			result = FDefCharset;
			return result;
		}
	}

	/**
	 * Routes to SetDefCharset, so it throws as well unless that method is overridden.
	 */
	public final void SBStrUtils$$12SetDefCharset$public(String newValue) 
	{
		SetDefCharset(newValue);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable without requiring it to be declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...), because
		// nothing is ever returned.
		throw (T) thrown;
	}

}
