package ObnoRix.Base;

/**
 * Netscape renewal URL extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeRenewalURL extends TElNetscapeString
{
}
