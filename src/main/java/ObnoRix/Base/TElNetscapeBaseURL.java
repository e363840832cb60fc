package ObnoRix.Base;

/**
 * Netscape base URL extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeBaseURL extends TElNetscapeString
{
}
