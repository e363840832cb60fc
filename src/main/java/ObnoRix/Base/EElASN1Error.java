package ObnoRix.Base;

/**
 * Raised when an ASN.1 structure cannot be read or built.
 */
public class EElASN1Error extends EObnoRixError
{
    public EElASN1Error(String Message)
    {
        super(Message);
    }
}
