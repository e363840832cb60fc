package ObnoRix.Base;



public class TElNetscapeCAPolicy extends TElNetscapeString
{
}
