package ObnoRix.Base;

/**
 * Netscape revocation URL extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeRevokeURL extends TElNetscapeString
{
}
