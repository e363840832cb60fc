package ObnoRix.Base;

import java.util.Arrays;

/**
 * The library's general list: a java.util.ArrayList with the index-based members the code calls.
 * Byte arrays held in it are found by content, other items by identity.
 */
public class ArrayList extends java.util.ArrayList<Object>
{
    public ArrayList()
    {
    }

    /** Appends the item and returns its index. */
    public int Add(Object item)
    {
        add(item);
        return size() - 1;
    }

    public void Insert(int index, Object item)
    {
        add(index, item);
    }

    public int GetCount()
    {
        return size();
    }

    public Object GetElementByIndex(int index)
    {
        return get(index);
    }

    public void SetElementByIndex(int index, Object item)
    {
        set(index, item);
    }

    public byte[] GetArrayByIndex(int index)
    {
        return (byte[]) get(index);
    }

    public void SetArrayByIndex(int index, byte[] item)
    {
        set(index, item);
    }

    public void RemoveAt(int index)
    {
        remove(index);
    }

    /**
     * Removes Count items starting at Index. The library calls it in this (index, count) form,
     * which replaces java.util.ArrayList's (from, to) form, so a sub-list view of this list must
     * not be cleared through subList().clear().
     */
    @Override
    public void removeRange(int Index, int Count)
    {
        super.removeRange(Index, Index + Count);
    }

    /** Sorts the items in the order the comparer gives (a stable sort). */
    public void Sort(java.util.Comparator<Object> Comparer)
    {
        sort(Comparer);
    }

    /** Index of the first item equal to the given one (byte arrays by content), or -1. */
    public int IndexOf(Object item)
    {
        for (int i = 0; i < size(); i++)
        {
            Object current = get(i);
            if (current == item
                    || (current instanceof byte[] && item instanceof byte[] && Arrays.equals((byte[]) current, (byte[]) item)))
            {
                return i;
            }
        }
        return -1;
    }
}
