/*
 * Holds CRL and CRL entry extension identifiers as content octets only, with no tag or length.
 * Each constant is built once through TBufferTypeConst.assign. GetYear depends only on the JDK
 * calendar and shares no state between calls.
 */
package ObnoRix.Base;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * CRL and CRL entry extension OIDs (DER content bytes), and the year of a date, which decides
 * between UTCTime and GeneralizedTime.
 */
public final class SBCRL
{
    /** 2.5.29.18 */
    public static final TBufferTypeConst SB_OID_EXT_ISSUERALTERNATIVENAME = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x12 });
    /** 2.5.29.20 */
    public static final TBufferTypeConst SB_OID_EXT_CRLNUMBER = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x14 });
    /** 2.5.29.21 */
    public static final TBufferTypeConst SB_OID_EXT_REASONCODE = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x15 });
    /** 2.5.29.23 */
    public static final TBufferTypeConst SB_OID_EXT_HOLDINSTRUCTIONCODE = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x17 });
    /** 2.5.29.24 */
    public static final TBufferTypeConst SB_OID_EXT_INVALIDITYDATE = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x18 });
    /** 2.5.29.27 */
    public static final TBufferTypeConst SB_OID_EXT_DELTACRLINDICATOR = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x1B });
    /** 2.5.29.28 */
    public static final TBufferTypeConst SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x1C });
    /** 2.5.29.29 */
    public static final TBufferTypeConst SB_OID_EXT_CERTIFICATEISSUER = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x1D });
    /** 2.5.29.35 */
    public static final TBufferTypeConst SB_OID_EXT_AUTHORITYKEYIDENTIFIER = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x23 });

    /** The year of D in UTC, as certificate times are written. */
    public static int GetYear(Date D)
    {
        // A new Calendar fixed to UTC is made on each call, so the result does not follow the
        // JVM's default zone. For example, 23:30 UTC on the last day of a year still gives that
        // year where local time has already passed midnight.
        Calendar Cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A null D fails here with a NullPointerException.
        Cal.setTime(D);
        return Cal.get(Calendar.YEAR);
    }
}
