package ObnoRix.Base;

/**
 * Netscape CA policy URL extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeCAPolicy extends TElNetscapeString
{
}
