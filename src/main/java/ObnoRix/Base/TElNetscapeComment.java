package ObnoRix.Base;

/**
 * Netscape comment extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeComment extends TElNetscapeString
{
}
