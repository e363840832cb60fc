/*
 * Owns an ordered collection of TElDNSQuestion objects held in FList. Add and Insert create the
 * items, and Delete, Clear and Destroy free them. A question taken out with Remove is detached but
 * not freed. Assign rebuilds the list as item-by-item copies of another list. Destroy empties the
 * list and then releases FList itself.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSQuestionList extends TObject
{
    final public int GetCount()
    {
        int result = 0;
        result = FList.GetCount();
        return result;
    }

    final public TElDNSQuestion GetItem( int Index)
    {
        TElDNSQuestion result = null;
        result = (TElDNSQuestion)FList.GetElementByIndex(Index);
        return result;
    }

    @Override
    public void Destroy()
    {
        // Clear frees every held question first, because releasing FList alone would leave its
        // items unfreed.
        Clear();
        {
                Object[] ref = {FList};
            SBUtils.FreeAndNil(ref);
            FList = (ArrayList) ref[0];
        }

        super.Destroy();
    }

    public final TElDNSQuestion Add()
    {
        TElDNSQuestion result = null;
        result = new TElDNSQuestion();
        // If the list rejects the new item, the item is freed before the exception is rethrown, so
        // no question is left without an owner.
        try {
            FList.Add(result);
        } catch ( Throwable e) {
                Object[] ref = {result};
            SBUtils.FreeAndNil(ref);
            result = (TElDNSQuestion) ref[0];
            throw e;
        }

        return result;
    }

    public void Assign( TElDNSQuestionList Source)
    {
        int I = 0;
        // Existing items are freed before copying, so Assign replaces the contents rather than
        // appending. Each source item gets a fresh item whose own Assign copies its fields. With
        // an empty Source, Count-1 is -1 and the loop does not run.
        Clear();

        {
            I = 0;

            {
                for (int Last = (Source.GetCount() - 1); I <= Last; I++)
                {

                    {
                        Add().Assign(Source.GetItem(I));
                    }
                }

            }
        }

    }

    public final void Clear()
    {
        int I = 0;
        if (FList.GetCount() > 0) {
            {
                // Walks from the last index down to 0, freeing each non-null item and nulling its
                // slot. For example, with 3 items it frees indexes 2, 1 and 0, and then clear()
                // drops the emptied slots.
                I = FList.GetCount() - 1;
                if (I >= 0) {
                    I++;
                    do {
                        I--;
                        if (FList.GetElementByIndex(I) != null) {
                                Object[] ref = {FList.GetElementByIndex(I)};
                            SBUtils.FreeAndNil(ref);
                            FList.SetElementByIndex(I, null);
                        }

                    } while (!(I <= 0));
                }

            }

            FList.clear();
        }

    }

    public final void Delete( int Index)
    {
        TElDNSQuestion Item = null;
        // The item is fetched before RemoveAt so that it can still be freed once it is detached.
        Item = (TElDNSQuestion)FList.GetElementByIndex(Index);
        FList.RemoveAt(Index);
        {
                Object[] ref = {Item};
            SBUtils.FreeAndNil(ref);
            Item = (TElDNSQuestion) ref[0];
        }

    }

    final public int IndexOf( TElDNSQuestion Question)
    {
        int result = 0;
        result = FList.indexOf(Question);
        return result;
    }

    final public TElDNSQuestion Insert( int Index)
    {
        TElDNSQuestion result = null;
        result = new TElDNSQuestion();
        try {
            // Uses the same cleanup as Add: a question the list fails to take is freed, and the
            // exception is passed on.
            FList.Insert(Index, result);
        } catch ( Throwable e) {
                Object[] ref = {result};
            SBUtils.FreeAndNil(ref);
            result = (TElDNSQuestion) ref[0];
            throw e;
        }

        return result;
    }

    final public int Remove( TElDNSQuestion Question)
    {
        int result = 0;
        // Returns the index the question had, and a negative result means nothing was removed.
        // Unlike Delete, the question is not freed, so the caller becomes responsible for it.
        result = FList.indexOf(Question);
        if (result >= 0) {
            FList.RemoveAt(result);
        }

        return result;
    }

    /**
     * Backing storage for the questions this list owns; slots are null only while Clear is
     * running.
     */
    ArrayList FList = new ArrayList();

    public TElDNSQuestionList()
    {
        super();
    }

    public static TElDNSQuestionList Create__fpcvirtualclassmethod__(Class<? extends TElDNSQuestionList> cls){
        TElDNSQuestionList result = null;
        result = new TElDNSQuestionList();
        return result;
    }

    public static TElDNSQuestionList Create(Class<? extends TElDNSQuestionList> cls){
        // Builds a method pointer from cls and the static factory named
        // Create__fpcvirtualclassmethod__, then calls it. The factory shown always returns a plain
        // TElDNSQuestionList, whatever cls is.
        return CreateMethodPointer.Create(cls).invoke();
    }

    private static final class CreateMethodPointer extends FpcBaseProcVarType {
        public CreateMethodPointer(Object inst, String methodName, Class []argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateMethodPointer(TMethod meth) {
            super(meth);
        }

        public CreateMethodPointer() {
            super();
        }

        public static CreateMethodPointer Create(Class<? extends TElDNSQuestionList> cls){
            CreateMethodPointer pv = new CreateMethodPointer();
            // Binds a pointer to the named factory on cls, which takes one Class argument. It then
            // deep-copies that pointer into pv, which is returned.
            new CreateMethodPointer(cls, "Create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(pv);
            return pv;
        }

        public final TElDNSQuestionList invoke(){
            return (TElDNSQuestionList)invokeObjectFunc(new Object[]{});
        }
    }


    /**
     * initializes typed constants (none in this class)
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
