package ObnoRix.Base;

import java.util.Calendar;
import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * Represents a time interval.
 */
public class TimeSpan extends TObject
{
	/**
	 * Ticks are 100 ns units, 10,000,000 per second. For example, 900000000000 ticks (25 h) gives
	 * GetDays 1 and GetHours 1.
	 */
	long FTicks;

    final int GetDays()
    {
        // Long division truncates toward zero, so a negative span gives negative components.
        return (int) (this.FTicks / 864000000000L);
    }

    /**
     * The hours component of the time interval represented by the current
     * TimeSpan structure.
     */
    final int GetHours()
    {
        return (int) (this.FTicks / 36000000000L % 24);
    }

    /**
     * The minutes component of the time interval represented by the current
     * TimeSpan structure.
     */
    final int GetMinutes()
    {
        return (int) (this.FTicks / 600000000L % 60);
    }

    /**
     * The seconds component of the time interval represented by the current
     * TimeSpan structure.
     */
    final int GetSeconds()
    {
        return (int) (this.FTicks / 10000000L % 60);
    }

    /**
     * The milliseconds component of the time interval represented by the
     * current TimeSpan structure.
     */
    final int GetMilliseconds()
    {
        return (int) (this.FTicks / 10000L % 1000);
    }

    /**
     * The value of the current TimeSpan structure expressed in
     * milliseconds, clamped to the range of a long.
     */
    final double GetTotalMilliseconds()
    {
        double temp = this.FTicks / SBConstants.TicksPerMS;
        if (!((double) Long.MAX_VALUE >= temp))
        {
            temp = (double) Long.MAX_VALUE;
        }
        if (!((double) Long.MIN_VALUE <= temp))
        {
            temp = (double) Long.MIN_VALUE;
        }
        return temp;
    }

    public TimeSpan()
    {
        this.FTicks = 0;
    }

    public TimeSpan(long Ticks)
    {
        this.FTicks = Ticks;
    }

    public TimeSpan(int H, int M, int S)
    {
        this.FTicks = (H * SBConstants.TicksPerHour) + (M * SBConstants.TicksPerMinute) + (S * SBConstants.TicksPerSec);
    }

    public TimeSpan(int D, int H, int M, int S)
    {
        this.FTicks = (D * SBConstants.TicksPerDay) + (H * SBConstants.TicksPerHour) + (M * SBConstants.TicksPerMinute) + (S * SBConstants.TicksPerSec);
    }

    public TimeSpan(int D, int H, int M, int S, int MS)
    {
        this.FTicks = (D * SBConstants.TicksPerDay) + (H * SBConstants.TicksPerHour) + (M * SBConstants.TicksPerMinute) + (S * SBConstants.TicksPerSec) + (MS * SBConstants.TicksPerMS);
    }

    /**
     * The class argument is ignored; this always returns a plain TimeSpan of zero ticks.
     */
    public static TimeSpan Zero(Class<? extends TimeSpan> c)
    {
       return new TimeSpan(0L);
    }

    /**
     * Returns a new instance and leaves this one unchanged. Tick overflow wraps silently.
     */
    public final TimeSpan Add(TimeSpan ts)
    {
        return new TimeSpan(this.FTicks + ts.TimeSpan$Ticks$public$getter$637());
    }

    public final TimeSpan Subtract(TimeSpan ts)
    {
        return new TimeSpan(this.FTicks - ts.TimeSpan$Ticks$public$getter$637());
    }

    public final Date AddTo(Date DT)
    {
    	Calendar C = Calendar.getInstance();
    	C.setTime(DT);
    	// The milliseconds are added as a long. A new Date is returned and DT is not modified.
    	C.setTimeInMillis(C.getTimeInMillis() + new Double(GetTotalMilliseconds()).longValue());
    	DT = C.getTime();
        return DT;
    }

    public final Date SubstractFrom(Date DT)
    {
    	Calendar C = Calendar.getInstance();
    	C.setTime(DT);
    	// The milliseconds are subtracted as a long, so this mirrors AddTo.
    	C.setTimeInMillis(C.getTimeInMillis() - new Double(GetTotalMilliseconds()).longValue());
    	DT = C.getTime();
    	return DT;
    }

    /**
     * Returns a new TimeSpan object whose value is the negated value of this
     * instance.
     */
    public final TimeSpan Negate()
    {
        return new TimeSpan(-this.FTicks);
    }

    public final int SBUtils$$622GetDays$public()
    {
        return GetDays();
    }

    public final int SBUtils$$625GetHours$public()
    {
        return GetHours();
    }

    public final int SBUtils$$628GetMinutes$public()
    {
        return GetMinutes();
    }

    public final int SBUtils$$631GetSeconds$public()
    {
        return GetSeconds();
    }

    public final int SBUtils$$634GetMilliseconds$public()
    {
        return GetMilliseconds();
    }

    public final long TimeSpan$Ticks$public$getter$637()
    {
        return this.FTicks;
    }

    public final double SBUtils$$640GetTotalMilliseconds$public()
    {
        return GetTotalMilliseconds();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static {
		fpc_init_typed_consts_helper();
	}
}
