/*
 * Carries outgoing bytes for one client tunnel channel to the parent TElSSHClient. SendData holds
 * the client's shared resource for writing. Under protocol version 2, outside key exchange, it
 * sends only as much as the remote window size allows, queues the rest in the window buffer, and
 * drains that queue first on the next call. During key exchange it queues everything, and other
 * versions send straight through. Each send lowers the window size by the bytes sent.
 * GetHasUnsentData and CanSend report on the same buffer and window, and most remaining members
 * forward to the base class.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSSHCloseType;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElSSHClientTunnelConnection extends TElSSHTunnelConnection
{
    /**
     * Returned unchanged by both extended-data-type getters; this class never assigns it, so it
     * reads 0 unless set elsewhere.
     */
    protected int FExtDataType;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * DoClose through SetMaxPacketSize only forward to the base class and add no checks of their
     * own.
     */
    protected void DoClose(TSSHCloseType CloseType)
    {
        super.DoClose(CloseType);
    }

    protected void DoWindowChanged(int Cols, int Rows, int Width, int Height)
    {
        super.DoWindowChanged(Cols, Rows, Width, Height);
    }

    public TSSHCloseType GetCloseType()
    {
        TSSHCloseType result;
        result = super.GetCloseType();
        return result;
    }

    public boolean GetCloseWhenDataIsSent()
    {
        boolean result;
        result = super.GetCloseWhenDataIsSent();
        return result;
    }

    public boolean GetSendEOFWhenDataIsSent()
    {
        boolean result;
        result = super.GetSendEOFWhenDataIsSent();
        return result;
    }

    public int GetInternalState()
    {
        int result;
        result = super.GetInternalState();
        return result;
    }

    public int GetInternalType()
    {
        int result;
        result = super.GetInternalType();
        return result;
    }

    public int GetLocalChannel()
    {
        int result;
        result = super.GetLocalChannel();
        return result;
    }

    public boolean GetLocalChannelClosed()
    {
        boolean result;
        result = super.GetLocalChannelClosed();
        return result;
    }

    public int GetLocalWindowSize()
    {
        int result;
        result = super.GetLocalWindowSize();
        return result;
    }

    public TElSSHClass GetParent()
    {
        TElSSHClass result;
        result = super.GetParent();
        return result;
    }

    public int GetRemoteChannel()
    {
        int result;
        result = super.GetRemoteChannel();
        return result;
    }

    public boolean GetRemoteChannelClosed()
    {
        boolean result;
        result = super.GetRemoteChannelClosed();
        return result;
    }

    public byte[] GetWindowBuffer()
    {
        // The empty array is replaced by the base result, so a null from the base comes back as
        // null; callers here therefore test for null before taking a length.
        byte[] result = new byte[0];
        result = super.GetWindowBuffer();
        return result;
    }

    public int GetWindowSize()
    {
        int result;
        result = super.GetWindowSize();
        return result;
    }

    public int GetMaxPacketSize()
    {
        int result;
        result = super.GetMaxPacketSize();
        return result;
    }

    public void SetCloseType(TSSHCloseType Value)
    {
        super.SetCloseType(Value);
    }

    public void SetCloseWhenDataIsSent(boolean Value)
    {
        super.SetCloseWhenDataIsSent(Value);
    }

    public void SetSendEOFWhenDataIsSent(boolean Value)
    {
        super.SetSendEOFWhenDataIsSent(Value);
    }

    public void SetExitMessage(String Value)
    {
        super.SetExitMessage(Value);
    }

    public void SetExitSignal(String Value)
    {
        super.SetExitSignal(Value);
    }

    public void SetExitStatus(int Value)
    {
        super.SetExitStatus(Value);
    }

    public void SetInternalState(int Value)
    {
        super.SetInternalState(Value);
    }

    public void SetInternalType(int Value)
    {
        super.SetInternalType(Value);
    }

    public void SetLocalChannel(int Value)
    {
        super.SetLocalChannel(Value);
    }

    public void SetLocalChannelClosed(boolean Value)
    {
        super.SetLocalChannelClosed(Value);
    }

    public void SetLocalWindowSize(int Value)
    {
        super.SetLocalWindowSize(Value);
    }

    public void SetParent(TElSSHClass Value)
    {
        super.SetParent(Value);
    }

    public void SetRemoteChannel(int Value)
    {
        super.SetRemoteChannel(Value);
    }

    public void SetRemoteChannelClosed(boolean Value)
    {
        super.SetRemoteChannelClosed(Value);
    }

    public void SetWindowBuffer(byte[] Value)
    {
        super.SetWindowBuffer(Value);
    }

    /**
     * SendData uses this both to shrink the buffer after a flush and to grow it before appending
     * bytes that did not fit.
     */
    public void SetWindowBufferLength(int NewLength)
    {
        super.SetWindowBufferLength(NewLength);
    }

    public void SetWindowSize(int Value)
    {
        super.SetWindowSize(Value);
    }

    public void SetMaxPacketSize(int Value)
    {
        super.SetMaxPacketSize(Value);
    }

    /**
     * Holds the parent client's shared resource for writing while it reads the buffer, so the
     * answer is never taken in the middle of a SendData update; Done runs in finally even if the
     * read throws.
     */
    public boolean GetHasUnsentData()
    {
        boolean result;
        ((TElSSHClient)GetParent()).GetSharedResource().WaitToWrite();
        try
        {
            byte[] window = GetWindowBuffer();
            // A null window buffer counts as no unsent data.
            result = ((window != null) ?window.length:0) > 0;
        }
        finally
        {
            ((TElSSHClient)GetParent()).GetSharedResource().Done();
        }
        return result;
    }

    protected void DoData(byte[] Buffer)
    {
        super.DoData(Buffer);
    }

    protected void DoExtendedData(byte[] Buffer)
    {
        super.DoExtendedData(Buffer);
    }

    /**
     * A null Buffer becomes a zero-length send. Under version 2 that still flushes queued bytes
     * and may send EOF or close the tunnel.
     */
    public void SendData(byte[] Buffer)
    {
        SendData(Buffer, 0, ((Buffer != null) ?Buffer.length:0));
    }

    /**
     * Queued bytes always go first, and new bytes go out only once the queue is empty, because a
     * queue longer than the window uses the whole window. Example: 10 queued, window 30, Size 50:
     * all 10 queued bytes are sent (window 20), then 20 new bytes (window 0), and the last 30 are
     * queued.
     */
    public void SendData(byte[] Buffer, int Offset, int Size)
    {
        int idx;
        int last;
        int Sz;
        int OldSize;
        // FLockFlag marks a send in progress; if FDirtyFlag is raised meanwhile, the finally block
        // frees the object once the send is over.
        FDirtyFlag=false;
        FLockFlag=true;
        try
        {
            // If either end of the channel is closed or EOF has been sent, the call returns
            // without sending or queuing anything.
            if (!GetLocalChannelClosed() && !GetRemoteChannelClosed() && !TElSSHTunnelConnection$EOFSent$public$getter$365())
            {
                ((TElSSHClient)GetParent()).GetSharedResource().WaitToWrite();
                try
                {
                    // Any version other than 2 sends the whole range at once, with no window
                    // accounting or queuing.
                    if (((TElSSHClient)GetParent()).TElSSHClient$Version$public$getter$375() != 2)
                        ((TElSSHClient)GetParent()).SendTunnelData(GetRemoteChannel(), Buffer, Offset, Size);
                    else
                        if (!((TElSSHClient)GetParent()).GetIsKexActive())
                        {
                            // Flush step: sends the head of the queue, at most the current window
                            // size; with a window of 0 nothing is sent.
                            byte[] window = GetWindowBuffer();
                            if (((window != null) ?window.length:0) > 0)
                            {
                                byte[] window1 = GetWindowBuffer();
                                Sz = SBUtils.Min(((window1 != null) ?window1.length:0), GetWindowSize());
                                if (Sz != 0)
                                {
                                    ((TElSSHClient)GetParent()).SendTunnelData(GetRemoteChannel(), GetWindowBuffer(), 0, Sz);
                                    byte[] window2 = GetWindowBuffer();
                                    // Moves the unsent tail to the front before shrinking the
                                    // buffer, since shrinking first would drop those bytes. With
                                    // 10 queued and Sz 4, bytes 4..9 move to 0..5 and the length
                                    // becomes 6.
                                    for (idx = 0, last = ((((window2 != null) ?window2.length:0) - Sz - 1)); idx <= last; ++idx)
                                        GetWindowBuffer()[idx] = (byte)(GetWindowBuffer()[Sz + idx] & 0xFF);
                                    byte[] window3 = GetWindowBuffer();
                                    SetWindowBufferLength(((window3 != null) ?window3.length:0) - Sz);
                                    SetWindowSize(GetWindowSize() - Sz);
                                }
                            }
                            // New data gets only the window left after the flush. With 10 queued
                            // and a window of 4 this is 0, so all new bytes queue behind the
                            // remaining 6.
                            Sz = SBUtils.Min(Size, GetWindowSize());
                            if (Sz != 0)
                            {
                                ((TElSSHClient)GetParent()).SendTunnelData(GetRemoteChannel(), Buffer, Offset, Sz);
                                SetWindowSize(GetWindowSize() - Sz);
                            }
                            // Appends the Size - Sz bytes that did not fit to the end of the
                            // queue, reading from Buffer[Offset + Sz].
                            if (Size != Sz)
                            {
                                byte[] window1 = GetWindowBuffer();
                                OldSize = ((window1 != null) ?window1.length:0);
                                SetWindowBufferLength(OldSize + Size - Sz);
                                for (idx = 0, last = ((Size - Sz - 1)); idx <= last; ++idx)
                                    GetWindowBuffer()[OldSize + idx] = (byte)(Buffer[Offset + Sz + idx] & 0xFF);
                            }
                            // EOF goes out only once the queue is empty; setting FEOFSent makes
                            // later SendData calls and CanSend refuse more data.
                            if (GetSendEOFWhenDataIsSent())
                            {
                                byte[] window1 = GetWindowBuffer();
                                if (((window1 != null) ?window1.length:0) == 0)
                                {
                                    ((TElSSHClient)GetParent()).SendTunnelEOF(GetRemoteChannel());
                                    FEOFSent=true;
                                }
                            }
                            // Closing also waits for an empty queue; DoClose reports a ctReturn
                            // close before the parent client closes the tunnel.
                            if (GetCloseWhenDataIsSent())
                            {
                                byte[] window1 = GetWindowBuffer();
                                if (((window1 != null) ?window1.length:0) == 0)
                                {
                                    DoClose(TSSHCloseType.ctReturn);
                                    ((TElSSHClient)GetParent()).CloseTunnel(this, false);
                                }
                            }
                        }
                        else
                        {
                            // During key exchange nothing is sent: the whole range is appended to
                            // the queue and goes out in the flush step of a later SendData call.
                            byte[] window = GetWindowBuffer();
                            OldSize = ((window != null) ?window.length:0);
                            SetWindowBufferLength(OldSize + Size);
                            for (idx = 0, last = ((Size - 1)); idx <= last; ++idx)
                                GetWindowBuffer()[OldSize + idx] = (byte)(Buffer[Offset + idx] & 0xFF);
                        }
                }
                finally
                {
                    ((TElSSHClient)GetParent()).GetSharedResource().Done();
                }
            }
        }
        finally
        {
            // Cleared before the dirty check, so the object is no longer marked as mid-send when
            // it is freed.
            FLockFlag=false;
            if (FDirtyFlag)
                Free();
        }
    }

    public void SendExtendedData(byte[] Buffer)
    {
        SendExtendedData(Buffer, 0, ((Buffer != null) ?Buffer.length:0));
    }

    public void SendExtendedData(byte[] Buffer, int Offset, int Size)
    {
    }

    /**
     * True only while both channel ends are open, EOF has not been sent, and the queued byte count
     * is below the window size. Example: 100 queued with a window of 150 gives true; 150 queued
     * gives false.
     */
    public boolean CanSend()
    {
        boolean result;
        int size;
        if (GetLocalChannelClosed() || GetRemoteChannelClosed())
        {
            result = false;
            return result;
        }
        size = GetWindowSize();
        byte[] window = GetWindowBuffer();
        // the window size is an unsigned 32-bit value
        if (Integer.compareUnsigned(((window != null) ?window.length:0), size) < 0 && !TElSSHTunnelConnection$EOFSent$public$getter$365())
            result = true;
        else
            result = false;
        return result;
    }

    /**
     * Returns the same value as GetExtendedDataType.
     */
    public final int TElSSHClientTunnelConnection$ExtendedDataType$public$getter$99()
    {
        int result;
        result = FExtDataType;
        return result;
    }

    public final int GetExtendedDataType()
    {
        int result;
        result = FExtDataType;
        return result;
    }

    /**
     * Always builds a plain TElSSHClientTunnelConnection; the class argument is not consulted.
     */
    public static TElSSHClientTunnelConnection Create__fpcvirtualclassmethod__(final Class c)
    {
        TElSSHClientTunnelConnection result = new TElSSHClientTunnelConnection();
        return result;
    }

    // Calls Create__fpcvirtualclassmethod__ by name through the RTL procedure variable
    private static final class VirtualCreateProc extends FpcBaseProcVarType
    {
        public VirtualCreateProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public final TElSSHClientTunnelConnection invoke()
        {
            TElSSHClientTunnelConnection result = (TElSSHClientTunnelConnection)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    /**
     * Builds a procedure variable over c that names Create__fpcvirtualclassmethod__ with one Class
     * parameter, then calls it and returns its result.
     */
    public static TElSSHClientTunnelConnection Create(final Class c)
    {
        VirtualCreateProc pv;
        pv = new VirtualCreateProc(c, "Create__fpcvirtualclassmethod__", new Class[] {Class.class});
        TElSSHClientTunnelConnection result = ((VirtualCreateProc)pv).invoke();
        return result;
    }

    public TElSSHClientTunnelConnection()
    {
    }

    /**
     * Run from the static initializer and has no body.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
