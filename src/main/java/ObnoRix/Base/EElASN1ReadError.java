package ObnoRix.Base;

/**
 * Raised when ASN.1 data is malformed while being read.
 */
public class EElASN1ReadError extends EElASN1Error
{
    public EElASN1ReadError(String Message)
    {
        super(Message);
    }
}
