package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An entry of a change-notification list; the list's owner frees each entry when it is cleared.
 */
public class TSBChangeNotification extends TObject
{
    public TSBChangeNotification()
    {
    }
}
