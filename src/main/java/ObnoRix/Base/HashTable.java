package ObnoRix.Base;

/**
 * A synchronised key-to-value table (java.util.Hashtable), as used for shared lookup tables.
 */
public class HashTable extends java.util.Hashtable<Object, Object>
{
    public HashTable()
    {
    }
}
