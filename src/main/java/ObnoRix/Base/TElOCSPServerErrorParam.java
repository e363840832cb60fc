package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The response status an OCSP responder sent back (0 is successful).
 */
public class TElOCSPServerErrorParam extends TObject
{
    public short Value;
}
