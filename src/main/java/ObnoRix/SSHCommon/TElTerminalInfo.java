/*
 * Holds terminal settings for an SSH session: columns and rows (80 by 24 at creation), width and
 * height, a terminal type kept as bytes, and a table of 159 tty opcode values. Opcodes are
 * addressed by a 1-based byte code mapped onto a 0-based array, and -32768 marks an opcode with no
 * value. The size setters call NotifyChange unless BeginUpdate has set FUpdating.
 * ClearNotifications frees the TSBChangeNotification entries of FChangeNotifications on
 * destruction.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBChangeNotification;
import ObnoRix.Base.TNotifyEvent;

import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElTerminalInfo extends TObject 
{	
	int FCols;
	int FWidth;
	int FRows;
	int FHeight;
	/**
	 * Slot I-1 holds the value for opcode code I, for codes 1 through 159.
	 */
	short[] FOpcodes = new short[159];
	boolean FParentIsClient;
	/**
	 * Set by BeginUpdate and cleared by EndUpdate. While it is set, SetCols, SetWidth, SetRows and
	 * SetHeight skip NotifyChange.
	 */
	boolean FUpdating;
	ArrayList FChangeNotifications;
	byte[] FTerminalType;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	// Notifies that terminal info has changed
	protected final void NotifyChange()
	{
	}

	;
	// Frees all change notifications and clears the list
	protected final void ClearNotifications()
	{
		int I;
		// Each entry is freed before the list is emptied. The list must exist, which the
		// constructor ensures.
		int count = FChangeNotifications.GetCount();
		for (I = 0; I <= count - 1; I++)
			((TSBChangeNotification)FChangeNotifications.GetElementByIndex(I)).Free();
		FChangeNotifications.clear();
	}

	;
	protected final void RaiseInvalidOpcodeException()
	{
		// rethrow never returns, so the throw keyword only tells the compiler this line ends the
		// method.
		throw rethrow(new EElTerminalException("Invalid OPCODE index"));
	}

	;
	public final void SetCols(int Cols)
	{
		FCols = Cols;
		if (!FUpdating) NotifyChange();
	}

	;
	public final void SetWidth(int Width)
	{
		FWidth = Width;
		if (!FUpdating) NotifyChange();
	}

	;
	public final void SetRows(int Rows)
	{
		FRows = Rows;
		if (!FUpdating) NotifyChange();
	}

	;
	public final void SetHeight(int Height)
	{
		FHeight = Height;
		if (!FUpdating) NotifyChange();
	}

	;
	public final short GetOpcodes(byte code)
	{
		short result;
		short Index;
		// The mask reads the byte as 0..255, and the slot is (Index - 1) & 0xff because
		// subtraction binds tighter than &. Code 1 reads slot 0 and code 159 reads slot 158. Code
		// 0 wraps to 255, and any code above 159 falls past the array, raising
		// ArrayIndexOutOfBoundsException.
		Index = (short)(code & 0xff);
		result = FOpcodes[Index - 1 & 0xff];
		return result;
	}

	;
	public final void SetOpcodes(byte code, short Value)
	{
		short Index;
		Index = (short)(code & 0xff);
		// Uses the same mapping as GetOpcodes, so only codes 1..159 are accepted.
		FOpcodes[Index - 1 & 0xff] = Value;
	}

	;
	public final String GetTerminalType()
    { 
		String result = "";
		result = SBUtils.StringOfBytes(FTerminalType); 
		return result; 
	}
	;
	public final void SetTerminalType(String AValue)
	{
		FTerminalType = SBUtils.BytesOfString(AValue);
		// Unlike the size setters, this calls NotifyChange even between BeginUpdate and EndUpdate.
		NotifyChange();
	}

	;
	
	public TElTerminalInfo()
	{
		super();
        FCols = 80;
		FRows = 24;
		FWidth = 0;
		FHeight = 0;
		SetDefaultOpcodes();
		FParentIsClient = false;
		FTerminalType = SBUtils.BytesOfString("vt100");
		FChangeNotifications = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		ClearNotifications();
		super.Destroy();
	}

	// Sets reasonable defaults for tty mode, called internally during the creation
	public final void SetDefaultOpcodes()
	{
		int I;
		// Every slot first gets the -32768 null marker, then the listed slots get fixed values.
		// Slots not listed, such as 18 through 28, stay unset.
		for (I = 1; I <= 159; I++)
			FOpcodes[I - 1] = (short)-32768;
		FOpcodes[0/*1*/] = 3/*0x03*/;
		FOpcodes[1/*2*/] = 28/*0x1C*/;
		FOpcodes[2/*3*/] = 8/*0x08*/;
		FOpcodes[3/*4*/] = 21/*0x15*/;
		FOpcodes[4/*5*/] = 4/*0x04*/;
		FOpcodes[5/*6*/] = 0/*0x00*/;
		FOpcodes[6/*7*/] = 0/*0x00*/;
		FOpcodes[7/*8*/] = 17/*0x11*/;
		FOpcodes[8/*9*/] = 19/*0x13*/;
		FOpcodes[9/*10*/] = 26/*0x1A*/;
		FOpcodes[10/*11*/] = (short)-32768;
		FOpcodes[11/*12*/] = 18/*0x12*/;
		FOpcodes[12/*13*/] = 23/*0x17*/;
		FOpcodes[13/*14*/] = 22/*0x16*/;
		FOpcodes[14/*15*/] = (short)-32768;
		FOpcodes[15/*16*/] = (short)-32768;
		FOpcodes[16/*17*/] = (short)-32768;
		FOpcodes[17/*18*/] = 15/*0x0F*/;
		FOpcodes[29/*30*/] = 0/*0x00*/;
		FOpcodes[30/*31*/] = 0/*0x00*/;
		FOpcodes[31/*32*/] = 0/*0x00*/;
		FOpcodes[32/*33*/] = 0/*0x00*/;
		FOpcodes[33/*34*/] = 0/*0x00*/;
		FOpcodes[34/*35*/] = 0/*0x00*/;
		FOpcodes[35/*36*/] = 1/*0x01*/;
		FOpcodes[36/*37*/] = 0/*0x00*/;
		FOpcodes[37/*38*/] = 1/*0x01*/;
		FOpcodes[38/*39*/] = 0/*0x00*/;
		FOpcodes[39/*40*/] = 0/*0x00*/;
		FOpcodes[40/*41*/] = 0/*0x00*/;
		FOpcodes[49/*50*/] = 1/*0x01*/;
		FOpcodes[50/*51*/] = 1/*0x01*/;
		FOpcodes[51/*52*/] = (short)-32768;
		FOpcodes[52/*53*/] = 1/*0x01*/;
		FOpcodes[53/*54*/] = 0/*0x00*/;
		FOpcodes[54/*55*/] = 0/*0x00*/;
		FOpcodes[55/*56*/] = 0/*0x00*/;
		FOpcodes[56/*57*/] = 0/*0x00*/;
		FOpcodes[57/*58*/] = 0/*0x00*/;
		FOpcodes[58/*59*/] = 1/*0x01*/;
		FOpcodes[59/*60*/] = 0/*0x00*/;
		FOpcodes[60/*61*/] = 0/*0x00*/;
		FOpcodes[61/*62*/] = (short)-32768;
		FOpcodes[69/*70*/] = 1/*0x01*/;
		FOpcodes[70/*71*/] = 0/*0x00*/;
		FOpcodes[71/*72*/] = 1/*0x01*/;
		FOpcodes[72/*73*/] = 0/*0x00*/;
		FOpcodes[73/*74*/] = 0/*0x00*/;
		FOpcodes[74/*75*/] = 0/*0x00*/;
		FOpcodes[89/*90*/] = 1/*0x01*/;
		FOpcodes[90/*91*/] = 1/*0x01*/;
		FOpcodes[91/*92*/] = 0/*0x00*/;
		FOpcodes[92/*93*/] = 0/*0x00*/;
	}

	;
	public final void AddChangeNotification(TNotifyEvent Value)
	{
	}
    


	public final void RemoveChangeNotification(TNotifyEvent event)
	{
        new KeyStorageNestedVars953();  
        TNotifyEvent Value = new TNotifyEvent();
        
        event.fpcDeepCopy(Value);
	}
    
	public static final boolean $RemoveChangeNotification$156$CompareMethods(final KeyStorageNestedVars953 parentFrame, 
	                                                     TMethod M1, TMethod M2)
	{
	    boolean result; 
		// Two method references match only when both their code and data references are the same
		// objects.
		if ((M2.code != M1.code) || (M2.data != M1.data))
			result = false;
		else
			result = true;

		return result;
	}
    	   
	// Suspends change notifications until EndUpdate
	public final void BeginUpdate()
	{
		FUpdating = true;
	}

	;
	
	// Resumes change notifications and notifies about the change
	public final void EndUpdate()
	{
		// The flag is a plain boolean, not a counter, so nested BeginUpdate calls end at the first
		// EndUpdate. NotifyChange runs here even if nothing changed.
		FUpdating = false;
		NotifyChange();
	}

	;
	
	// Sets all opcodes to their null values
	public final void ClearOpcodes()
	{
		int I;
		// Goes through SetOpcodes with codes 1..159, which land on slots 0..158.
		for (I = 1; I <= 159; I++)
			SetOpcodes((byte)(I & 0xFF), (short)-32768);
	}

	public final int TElTerminalInfo$Cols$public$getter$27()
	{
		return FCols;
	}

	public final int TElTerminalInfo$Width$public$getter$30()
	{
		return FWidth;
	}

	public final int TElTerminalInfo$Rows$public$getter$33()
	{
		return FRows;
	}

	public final int TElTerminalInfo$Height$public$getter$36()
	{
		return FHeight;
	}

	public final int GetCols() { return FCols; }
	public final int GetWidth() { return FWidth; }
	public final int GetRows() { return FRows; }
	public final int GetHeight() { return FHeight; }
    
    public static void fpc_init_typed_consts_helper() {}

	// Throws any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to T lets a checked exception escape without a throws clause. The
		// return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
