package ObnoRix.Base;

/**
 * Common name carried as a certificate extension (TElNetscapeString picks the OID by class).
 */
public class TElCommonName extends TElNetscapeString
{
}
