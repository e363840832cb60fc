package ObnoRix.Base;



public class TElNetscapeServerName extends TElNetscapeString
{
}
