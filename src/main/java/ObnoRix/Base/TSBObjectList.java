package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A list of objects. Removing an item only drops it from the list; its owner frees it.
 */
public class TSBObjectList extends ArrayList
{
    public TSBObjectList()
    {
    }

    /** Removes the item from the list without freeing it and returns it (null when absent). */
    public TObject Extract(TObject item)
    {
        int index = IndexOf(item);
        if (index < 0)
        {
            return null;
        }
        remove(index);
        return item;
    }
}
