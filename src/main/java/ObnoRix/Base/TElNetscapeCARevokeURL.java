package ObnoRix.Base;

/**
 * Netscape CA revocation URL extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeCARevokeURL extends TElNetscapeString
{
}
