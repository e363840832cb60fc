package ObnoRix.Base;



public class TElNetscapeServerName extends TElNetscapeString
{

    // The same members under the names other files call them by.
    public final String getContent()
    {
        return GetContent();
    }
}
