/*
 * Runs a background timer thread with an enabled flag, an interval and a tick step, and passes
 * each tick to a notify event the caller sets. The thread is created lazily on the first enable.
 * If RecreateThreads is true, disabling terminates and drops the thread, so the next enable builds
 * a fresh one. The protected accessors read or change the thread reference only while holding the
 * shared-resource lock FTimerThreadCS: for writing when creating, changing or killing the thread,
 * and for reading when querying it. The public accessors delegate to these protected methods.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElTimer extends TObject 
{
	
	
    /**
     * The OnTimer getter and setter deep-copy into and out of this field, so a caller's event
     * object is never stored here.
     */
    protected TNotifyEvent FOnTimer = new TNotifyEvent();
    
    /**
     * Kept even when no thread exists, so CreateTimerIfNeeded can pass it to a new thread; a value
     * of zero is not forwarded.
     */
    protected int FInterval = 1000;
    
    /**
     * Read only when a thread is created, so a change applies to the next thread, not to a running
     * one.
     */
    protected int FTimerStep = 100;
    
    protected TTimerThread FTimerThread;
    
    /**
     * When true, disabling terminates the thread instead of only pausing it.
     */
    protected boolean FRecreateThreads = true;
    
    protected TElSharedResource FTimerThreadCS;
    
    protected final void SetInterval(int Value)
    {
        // The field is updated even without a thread, so the new value reaches the next thread
        // created.
        if (FInterval != Value)
        {
            FInterval = Value;
            FTimerThreadCS.WaitToWrite();
            try
            {
                if (FTimerThread != null)
                    FTimerThread.SBTimer$$20SetInterval$public(Value);
            }
            finally
            {
                FTimerThreadCS.Done();
            }
        }
    }

    
    protected final boolean GetEnabled()
    {
        boolean result;
        FTimerThreadCS.WaitToRead();
        try
        {
            // With no thread, the timer counts as disabled.
            if (FTimerThread == null)
                result = false;
            else
                result = FTimerThread.SBTimer$$31GetEnabled$public();
        }
        finally
        {
            FTimerThreadCS.Done();
        }
        return result;
    }

    
    protected final void SetEnabled(boolean Value)
    {
        if (!Value)
        {
            FTimerThreadCS.WaitToWrite();
            try
            {
                if (FTimerThread != null)
                {
                    FTimerThread.SBTimer$$32SetEnabled$public(false);
                    // With RecreateThreads false, the thread stays alive but disabled and is
                    // reused on the next enable.
                    if (FRecreateThreads)
                        KillTimer();
                }
            }
            finally
            {
                FTimerThreadCS.Done();
            }
        }
        else
        {
            // CreateTimerIfNeeded takes and releases the write lock itself, so it is called before
            // this branch takes the lock.
            CreateTimerIfNeeded();
            FTimerThreadCS.WaitToWrite();
            try
            {
                FTimerThread.SBTimer$$32SetEnabled$public(true);
            }
            finally
            {
                FTimerThreadCS.Done();
            }
        }
    }

    
    /**
     * Receives each tick from the thread and passes this timer, not the thread's Sender, to the
     * handler; nothing happens when no handler code is set.
     */
    protected final void HandleTimerEvent(TObject Sender)
    {
        if (FOnTimer.method.code != null)
            FOnTimer.invoke(this);
    }

    
    protected final void CreateTimerIfNeeded()
    {
        FTimerThreadCS.WaitToWrite();
        try
        {
            if (FTimerThread == null)
            {
                FTimerThread = new TTimerThread();
                // A new thread starts disabled; SetEnabled turns it on after this method returns.
                FTimerThread.SBTimer$$32SetEnabled$public(false);
                FTimerThread.TTimerThread$TimerStep$public$setter$24(FTimerStep);
                // The thread frees itself once it terminates, which is why KillTimer only signals
                // it and drops the reference.
                FTimerThread.TElThread$FreeOnTerminate$public$setter$36(true);
                // HandleTimerEvent is bound by name
                FTimerThread.TTimerThread$OnTimer$public$setter$12(new TNotifyEvent(this, "HandleTimerEvent", new Class[] { TObject.class }));
                if (FInterval != 0)
                    FTimerThread.SBTimer$$20SetInterval$public(FInterval);

                // Resumed last, after every setting is in place.
                FTimerThread.Resume();
            }
        }
        finally
        {
            FTimerThreadCS.Done();
        }
    }

    
    protected final void KillTimer()
    {
        FTimerThreadCS.WaitToWrite();
        try
        {
            if (FTimerThread != null)
            {
                // Signals termination without waiting; clearing the field lets CreateTimerIfNeeded
                // build a new thread later.
                FTimerThread.TTimerThread$TerminateNow$public$setter$28(true);
                FTimerThread = null;
            }
        }
        finally
        {
            FTimerThreadCS.Done();
        }
    }

    public TElTimer()
    {
        FTimerThread = null;
        FTimerThreadCS = new TElSharedResource();
    }

    @Override
    public void Destroy()
    {
        if (FTimerThread != null)
            KillTimer();
        // FreeAndNil takes its argument by reference through a one-element array
        Object[] csHolder = new Object[1];
        csHolder[0] = FTimerThreadCS;
        SBUtils.FreeAndNil(csHolder);
        // Copies back whatever FreeAndNil left in the holder.
        FTimerThreadCS = (TElSharedResource)csHolder[0];
        super.Destroy();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    public final int TElTimer$Interval$public$getter$57()
    {
        int result = FInterval;
        return result;
    }

    public final void SBTimer$$58SetInterval$public(int Value)
    {
        SetInterval(Value);
    }

    public final int TElTimer$TimerStep$public$getter$61()
    {
        int result = FTimerStep;
        return result;
    }

    public final void TElTimer$TimerStep$public$setter$62(int __fpc_newval__)
    {
        FTimerStep = __fpc_newval__;
    }

    public final boolean SBTimer$$65GetEnabled$public()
    {
        boolean result = GetEnabled();
        return result;
    }

    public final void SBTimer$$66SetEnabled$public(boolean Value)
    {
        SetEnabled(Value);
    }

    public final boolean TElTimer$RecreateThreads$public$getter$69()
    {
        boolean result = FRecreateThreads;
        return result;
    }

    public final void TElTimer$RecreateThreads$public$setter$70(boolean __fpc_newval__)
    {
        FRecreateThreads = __fpc_newval__;
    }

    public final TNotifyEvent TElTimer$OnTimer$public$getter$73()
    {
        // Returns a copy, so changing the result does not alter the stored handler.
        TNotifyEvent result = new TNotifyEvent();
        FOnTimer.fpcDeepCopy(result);
        return result;
    }

    public final void TElTimer$OnTimer$public$setter$74(TNotifyEvent __fpc_newval__)
    {
        // Copies into the existing field rather than keeping the argument.
        __fpc_newval__.fpcDeepCopy(FOnTimer);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
