/*
 * Holds the port range for a client socket binding. Two pairs of accessors read and write the same
 * two fields, so either pair can be used interchangeably. The range is not validated here: nothing
 * checks that From is no greater than To.
 */
package ObnoRix.Base;

public class TElClientSocketBinding extends TElCustomSocketBinding
{
	protected int FPortRangeFrom;
	protected int FPortRangeTo;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Base settings are always copied. The port range is copied only when Source is also a client
	 * binding; otherwise this object keeps its current range.
	 */
	public void Assign(TElCustomSocketBinding Source)
	{
		super.Assign(Source);
		if (Source instanceof TElClientSocketBinding)
		{
			FPortRangeFrom = ((TElClientSocketBinding)Source).FPortRangeFrom;
			FPortRangeTo = ((TElClientSocketBinding)Source).FPortRangeTo;
		}
	}

	public final int TElClientSocketBinding$PortRangeFrom$public$getter$76()
	{
		int result = FPortRangeFrom;
		return result;
	}

	public final void TElClientSocketBinding$PortRangeFrom$public$setter$77(int __fpc_newval__)
	{
		FPortRangeFrom = __fpc_newval__;
	}

	public final int TElClientSocketBinding$PortRangeTo$public$getter$80()
	{
		int result = FPortRangeTo;
		return result;
	}

	public final void TElClientSocketBinding$PortRangeTo$public$setter$81(int __fpc_newval__)
	{
		FPortRangeTo = __fpc_newval__;
	}

	public final int GetPortRangeFrom()
	{
		int result = FPortRangeFrom;
		return result;
	}

	public final void SetPortRangeFrom(int Value)
	{
		FPortRangeFrom = Value;
	}

	public final int GetPortRangeTo()
	{
		int result = FPortRangeTo;
		return result;
	}

	public final void SetPortRangeTo(int Value)
	{
		FPortRangeTo = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
