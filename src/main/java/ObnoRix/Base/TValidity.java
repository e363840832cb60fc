/*
 * Holds a certificate's validity window as two dates, both starting at the epoch.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Validity period of a certificate.
 */
public class TValidity extends FpcBaseRecordType
{
    public Date NotBefore = new Date(0L);
    public Date NotAfter = new Date(0L);

    /**
     * Dest receives the same Date objects, not copies.
     */
    public final void fpcDeepCopy(TValidity Dest)
    {
        Dest.NotBefore = NotBefore;
        Dest.NotAfter = NotAfter;
    }
}
