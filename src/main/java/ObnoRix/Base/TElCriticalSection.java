package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

/**
 * A re-entrant lock: the thread holding it may acquire it again, and must release it as often.
 */
public class TElCriticalSection extends TObject
{
    protected final ReentrantLock FLock = new ReentrantLock();

    public TElCriticalSection()
    {
    }

    public final void Acquire()
    {
        FLock.lock();
    }

    public final void Release()
    {
        FLock.unlock();
    }
}
