/*
 * Guards a shared resource with one ReentrantLock that can be switched off. When Enabled is true,
 * WaitToRead and WaitToWrite both lock it and Done unlocks it; when Enabled is false, all three do
 * nothing. Readers and writers take the same exclusive lock, so two readers also wait for each
 * other.
 */
package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

public class TElSharedResource extends TObject 
{
	ReentrantLock FSynchronizer;
	boolean FEnabled;

	{
		FSynchronizer = new ReentrantLock();
	}

	{
		FEnabled = true;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	
	/**
	 * FreeAndNil takes the lock through a one-element array so it can change the slot, and the
	 * field is then read back from that slot.
	 */
	public void  Destroy() 
	{
		Object[] tempVar = new Object[1];
		tempVar[0] = FSynchronizer;
		SBUtils.FreeAndNil(tempVar);
		FSynchronizer = (ReentrantLock) ((ReentrantLock)(tempVar[0]));
		super.Destroy();
	}

	
	public final void  WaitToRead() 
	{
		if (TElSharedResource$Enabled$public$getter$9())
		{
			FSynchronizer.lock();
		}
	}

	
	public final void  WaitToWrite() 
	{
		if (TElSharedResource$Enabled$public$getter$9())
		{
			FSynchronizer.lock();
		}
	}

	
	/**
	 * Unlocks only when Enabled is true, so Enabled should keep the same value between a wait call
	 * and its Done. ReentrantLock.unlock throws IllegalMonitorStateException when the calling
	 * thread does not hold the lock.
	 */
	public final void  Done() 
	{
		if (TElSharedResource$Enabled$public$getter$9())
		{
			FSynchronizer.unlock();
		}
	}

	
	public final boolean TElSharedResource$Enabled$public$getter$9() 
	{
		{
			boolean result = FEnabled;
			return result;
		}
	}

	
	public final void TElSharedResource$Enabled$public$setter$10(boolean newValue) 
	{
		FEnabled = newValue;
	}

	public final boolean GetEnabled()
	{
		return TElSharedResource$Enabled$public$getter$9();
	}
	
	public final void SetEnabled(boolean Value) 
	{
		TElSharedResource$Enabled$public$setter$10(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
