package ObnoRix.Base;



public class TElNetscapeBaseURL extends TElNetscapeString
{
}
