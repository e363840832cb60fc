package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A list of strings, each with an optional associated object, kept in insertion order. Lookups
 * ignore case. Items of the form "name=value" can be read as name and value. The OnChange handler
 * runs after each change, or once at the end of a BeginUpdate/EndUpdate block.
 */
public class TElStringList extends TObject
{
    protected java.util.ArrayList<String> FStrings = new java.util.ArrayList<String>();

    protected java.util.ArrayList<Object> FObjects = new java.util.ArrayList<Object>();

    protected int FUpdateCount;

    protected boolean FChangedDuringUpdate;

    protected TJNotifyEvent FOnChange = new TJNotifyEvent();

    public TElStringList()
    {
    }

    protected void Changed()
    {
        if (FUpdateCount > 0)
        {
            FChangedDuringUpdate = true;
        }
        else if (FOnChange.method.code != null)
        {
            FOnChange.invoke(this);
        }
    }

    public final void BeginUpdate()
    {
        FUpdateCount++;
    }

    public final void EndUpdate()
    {
        if (FUpdateCount > 0)
        {
            FUpdateCount--;
            if (FUpdateCount == 0 && FChangedDuringUpdate)
            {
                FChangedDuringUpdate = false;
                Changed();
            }
        }
    }

    public final int GetCount()
    {
        return FStrings.size();
    }

    public final int Add(String S)
    {
        return AddObject(S, null);
    }

    public final int AddObject(String S, Object AObject)
    {
        FStrings.add(S);
        FObjects.add(AObject);
        Changed();
        return FStrings.size() - 1;
    }

    public final String GetString(int Index)
    {
        return FStrings.get(Index);
    }

    public final void SetString(int Index, String S)
    {
        FStrings.set(Index, S);
        Changed();
    }

    public final Object GetObject(int Index)
    {
        return FObjects.get(Index);
    }

    public final void RemoveAt(int Index)
    {
        FStrings.remove(Index);
        FObjects.remove(Index);
        Changed();
    }

    public final void clear()
    {
        if (!FStrings.isEmpty())
        {
            FStrings.clear();
            FObjects.clear();
            Changed();
        }
    }

    public final void Exchange(int Index1, int Index2)
    {
        String s = FStrings.get(Index1);
        FStrings.set(Index1, FStrings.get(Index2));
        FStrings.set(Index2, s);
        Object o = FObjects.get(Index1);
        FObjects.set(Index1, FObjects.get(Index2));
        FObjects.set(Index2, o);
        Changed();
    }

    /** Index of the first item equal to S ignoring case, or -1. */
    public final int IndexOf(String S)
    {
        for (int i = 0; i < FStrings.size(); i++)
        {
            if (FStrings.get(i).equalsIgnoreCase(S))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks S up, ignoring case. Returns true with its index in Index[0]; when absent returns
     * false with Index[0] set to the count, where Add would put it.
     */
    public final boolean Find(String S, int[] Index)
    {
        int i = IndexOf(S);
        Index[0] = i >= 0 ? i : FStrings.size();
        return i >= 0;
    }

    /** Replaces the content (strings and objects) with a copy of Source's. */
    public final void Assign(TElStringList Source)
    {
        BeginUpdate();
        try
        {
            FStrings.clear();
            FObjects.clear();
            FStrings.addAll(Source.FStrings);
            FObjects.addAll(Source.FObjects);
            Changed();
        }
        finally
        {
            EndUpdate();
        }
    }

    /** The part of item Index before its first '=', or "" when the item is not a name=value pair. */
    public final String Name(int Index)
    {
        String s = FStrings.get(Index);
        int p = s.indexOf('=');
        return p >= 0 ? s.substring(0, p) : "";
    }

    /** The part after '=' of the first item whose name equals AName ignoring case, or "". */
    public final String Value(String AName)
    {
        for (int i = 0; i < FStrings.size(); i++)
        {
            String s = FStrings.get(i);
            int p = s.indexOf('=');
            if (p >= 0 && s.substring(0, p).equalsIgnoreCase(AName))
            {
                return s.substring(p + 1);
            }
        }
        return "";
    }

    /** Index of the first name=value item whose name equals AName ignoring case, or -1. */
    public final int IndexOfName(String AName)
    {
        for (int i = 0; i < FStrings.size(); i++)
        {
            String s = FStrings.get(i);
            int p = s.indexOf('=');
            if (p >= 0 && s.substring(0, p).equalsIgnoreCase(AName))
            {
                return i;
            }
        }
        return -1;
    }

    public final void TElStringList$OnChange$public$setter$82(TJNotifyEvent Value)
    {
        Value.fpcDeepCopy(FOnChange);
    }
}
