package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An encoded OCSP request, as CreateRequest builds it.
 */
public class TElOCSPClientRequest extends TObject
{
    public byte[] Value = new byte[0];
}
