package ObnoRix.Base;



public class TElNetscapeComment extends TElNetscapeString
{
}
