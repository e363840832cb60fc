package ObnoRix.Base;



public class TElNetscapeRevokeURL extends TElNetscapeString
{
}
