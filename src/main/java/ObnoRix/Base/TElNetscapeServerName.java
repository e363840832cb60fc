package ObnoRix.Base;

/**
 * Netscape SSL server name extension (TElNetscapeString picks the OID by class).
 */
public class TElNetscapeServerName extends TElNetscapeString
{
}
