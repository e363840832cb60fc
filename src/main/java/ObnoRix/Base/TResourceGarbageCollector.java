/*
 * Keeps a list of callbacks, each distinct by method code, and one background thread; ThreadProc
 * repeatedly passes the collector to every callback until fTerminated is set. Activate creates or
 * resumes the thread and Dispose stops and frees it. set_TimeOut uses these two to stop the thread
 * at zero or restart it when the timeout shrinks. The callback array is replaced whole on every
 * add or remove, never edited in place.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TResourceGarbageCollector extends TObject
{
    protected volatile TOnResourceGarbageCollector[] fOnResourceGarbageCollectors;
    protected TElThread fGarbageThread;
    protected int fTimeout;
    protected volatile boolean fTerminated;
    /**
     * Each pass reads the array into a local once, so an add or remove that replaces the field
     * mid-pass does not affect that pass. One vEvent is reused and receives a copy of each
     * callback before it is invoked. A throwable from a callback is swallowed and the rest of that
     * pass is skipped, so the loop ends only when fTerminated is true.
     */
    protected final void ThreadProc()
    {
        TOnResourceGarbageCollector vEvent = new TOnResourceGarbageCollector();
        while (!fTerminated)
        {
            try
            {
                TOnResourceGarbageCollector[] vList = fOnResourceGarbageCollectors;
                for (int I = 0, stop = (vList != null ? vList.length : 0); I < stop; I++)
                {
                    vList[I].fpcDeepCopy(vEvent);
                    vEvent.invoke(this);
                    // Checked after each call so that a Dispose during a long pass stops it before
                    // the remaining callbacks run.
                    if (fTerminated)
                    	break;
                }
            }
            catch (Throwable e) {/*no-op*/}
        }
    }

    /**
     * Zero stops and frees a running thread. Otherwise the thread is restarted only when the new
     * value is smaller as unsigned: going from 1020000 to 500000 restarts it, while -1 compares as
     * the largest value and leaves it running. With no thread, only the field changes.
     */
    public final void set_TimeOut(int val)
    {
        int vOLDTimeOut = fTimeout;
        fTimeout = val;
        if (fGarbageThread != null)
        {
            if (fTimeout == 0)
            {
                Dispose();
                return;
            }
            // timeouts compare as unsigned values
            if (Integer.compareUnsigned(fTimeout, vOLDTimeOut) < 0)
            {
                Dispose();
                Activate();
            }
        }
    }

    /**
     * Does nothing when there is no thread. fTerminated is reset afterwards so that a thread
     * started by a later Activate does not exit at once.
     */
    public final void Dispose()
    {
        if (fGarbageThread != null)
        {
            fTerminated = true;
            fGarbageThread.Resume();
            fGarbageThread.WaitFor();
            Object[] threadRef = new Object[1];
            threadRef[0] = fGarbageThread;
            SBUtils.FreeAndNil(threadRef);
            fGarbageThread = (TElThread) threadRef[0];
            fTerminated = false;
        }
    }

    @Override
	public void Destroy() {
    	Dispose();
    	super.Destroy();
    }

    /**
     * A callback whose method code matches one already listed is ignored, so repeated adds
     * register it once. Otherwise an array one slot longer is built and the copy goes into its
     * last slot, index iLen.
     */
    public final void AddOnResourceGarbageCollector(TOnResourceGarbageCollector collector)
    {
        TOnResourceGarbageCollector Val = new TOnResourceGarbageCollector();
        collector.fpcDeepCopy(Val);
        int iLen = fOnResourceGarbageCollectors != null ? fOnResourceGarbageCollectors.length : 0;
        for (int I = 0; I < iLen; I++)
        {
            if (fOnResourceGarbageCollectors[I].method.code == Val.method.code)
            {
                return;
            }
        }
        TOnResourceGarbageCollector[] collectors = new TOnResourceGarbageCollector[iLen + 1];
        system.fpc_initialize_array_procvar(collectors, 0, new TOnResourceGarbageCollector());
        fOnResourceGarbageCollectors = (TOnResourceGarbageCollector[])system.fpc_setlength_dynarr_generic(fOnResourceGarbageCollectors, collectors, false, true);
        Val.fpcDeepCopy(fOnResourceGarbageCollectors[iLen]);
    }

    /**
     * Removes only the first entry with matching method code, and no match leaves the list
     * unchanged. Example: three entries with a match at I = 0 move entries 1 and 2 down to 0 and
     * 1, then the array is cut to two.
     */
    public final void DelOnResourceGarbageCollector(TOnResourceGarbageCollector collector)
    {
        TOnResourceGarbageCollector Val = new TOnResourceGarbageCollector();
        collector.fpcDeepCopy(Val);
        int iLen = fOnResourceGarbageCollectors != null ? fOnResourceGarbageCollectors.length : 0;
        for (int I = 0; I < iLen; I++)
        {
            if (fOnResourceGarbageCollectors[I].method.code == Val.method.code)
            {
                TOnResourceGarbageCollector[] vList = new TOnResourceGarbageCollector[iLen];
                system.fpc_initialize_array_procvar(vList, 0, new TOnResourceGarbageCollector());
                for (int J = 0; J < iLen; J++)
                    fOnResourceGarbageCollectors[J].fpcDeepCopy(vList[J]);
                if (iLen - 1 > I)
                {
                    SBUtils.Move(vList, I + 1, vList, I, iLen - 1 - I);
                }

                TOnResourceGarbageCollector[] collectors = new TOnResourceGarbageCollector[iLen - 1];
                system.fpc_initialize_array_procvar(collectors, 0, new TOnResourceGarbageCollector());
                fOnResourceGarbageCollectors = (TOnResourceGarbageCollector[])system.fpc_setlength_dynarr_generic(vList, collectors, false, true);
                break;
            }
        }
    }

    protected Date fZeroSystemTime;
    /**
     * The thread is not started here; Activate must be called.
     */
    public TResourceGarbageCollector()
    {
        fZeroSystemTime = new Date();
        fTimeout = 1020000;
    }

    public final void Activate()
    {
        if (fTimeout == 0)
        	return;

        if (fGarbageThread != null)
            fGarbageThread.Resume();
        else
        {
            fGarbageThread = new TResGarbColThread(this);
            fGarbageThread.Resume();
        }
    }

    public final int TResourceGarbageCollector$TimeOut$public$getter$459()
    {
        return fTimeout;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // initialization section
    static {
		fpc_init_typed_consts_helper();
	}
}
