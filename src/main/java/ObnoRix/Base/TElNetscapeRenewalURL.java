package ObnoRix.Base;



public class TElNetscapeRenewalURL extends TElNetscapeString
{
}
