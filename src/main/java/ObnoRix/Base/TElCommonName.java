package ObnoRix.Base;



public class TElCommonName extends TElNetscapeString
{
}
