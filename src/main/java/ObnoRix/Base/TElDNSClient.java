package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * This class implements a DNS client
 */
public class TElDNSClient extends TObject
{
	protected TElSocket FSocket;
	protected TSBDNSClientSendingEvent FOnSending;
	protected TSBDNSClientTimeoutEvent FOnTimeout;
	/**
	 * Current query ID
	 */
	protected short FIDCounter;
	/**
	 * Current timeout setting
	 */
	protected short FTimeout;
	/**
	 * Recursion setting
	 */
	protected boolean FUseRecursion;
	protected boolean FUseSecurity;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Invokes the Sending event
	 * @param Request Query request
	 */
	protected void DoSending(TElDNSMessage Request)
	{
		if (FOnSending.method.code != null)
			FOnSending.invoke(this, Request);
	}

	/**
	 * Invokes the Timeout event
	 * @return True if may perform additional timeout
	 */
	protected boolean DoTimeout()
	{
		boolean result;
		result = false;
		if (FOnTimeout.method.code != null)
		{
			boolean[] resultRef = new boolean[1];
			resultRef[0] = result;
			FOnTimeout.invoke(this, resultRef);
			result = resultRef[0];
		}
		return result;
	}

	protected final boolean GetActive()
	{
		boolean result;
		result = (FSocket != null) && ((FSocket.TElSocket$State$public$getter$239() == 2) || (FSocket.TElSocket$State$public$getter$239() == 3));
		return result;
	}

	protected final String GetAddress()
	{
		String result = "";
		result = FSocket.GetAddress();
		return result;
	}

	protected final TElClientSocketBinding GetBinding()
	{
		TElClientSocketBinding result;
		result = FSocket.TElSocket$OutgoingLocalBinding$public$getter$276();
		return result;
	}

	protected final String GetBoundAddress()
	{
		String result = "";
		result = FSocket.TElSocket$BoundAddress$public$getter$248();
		return result;
	}

	protected final short GetBoundPort()
	{
		short result = 0;
		result = (short)(FSocket.TElSocket$BoundPort$public$getter$245() & 0xffff);
		return result;
	}

	protected final short GetPort()
	{
		short result = 0;
		result = (short)(FSocket.TElSocket$Port$public$getter$262() & 0xffff);
		return result;
	}

	protected final void SetAddress(String Value)
	{
		FSocket.SetAddress(Value);
	}

	protected final void SetBinding(TElClientSocketBinding Value)
	{
		FSocket.TElSocket$OutgoingLocalBinding$public$getter$276().Assign(Value);
	}

	protected final void SetPort(short Value)
	{
		FSocket.SetPort((int)(Value & 0xffff));
	}

	protected final boolean GetUseIPv6()
	{
		boolean result;
		result = FSocket.TElSocket$UseIPv6$public$getter$322();
		return result;
	}

	protected final boolean GetUsingIPv6()
	{
		boolean result;
		result = FSocket.TElSocket$UsingIPv6$public$getter$242();
		return result;
	}

	protected final void SetUseIPv6(boolean Value)
	{
		FSocket.TElSocket$UseIPv6$public$setter$323(Value);
	}

	public TElDNSClient()
	{
		super();
		FOnSending = new TSBDNSClientSendingEvent();
		FOnTimeout = new TSBDNSClientTimeoutEvent();
		FIDCounter = 0;
		FTimeout = 5000;
		FUseRecursion = true;
		FUseSecurity = false;
		FSocket = new TElSocket();
		FSocket.SetPort(53);
		FSocket.SetSocketType(1);
	}

	public void Destroy()
	{
		{
			Object[] socketRef = new Object[1];
			socketRef[0] = FSocket;
			SBUtils.FreeAndNil(socketRef);
			FSocket = (TElSocket)socketRef[0];
		}
		super.Destroy();
	}

	/**
	 * Activates the client socket
	 * @category Methods
	 */
	public final void Activate()
	{
		if (!SBDNSSEC$$284GetActive$public())
			FSocket.Bind(true, false);
	}

	/**
	 * Deactivates the client socket
	 * @category Methods
	 */
	public final void Deactivate()
	{
		if (SBDNSSEC$$284GetActive$public())
			FSocket.Close(true);
	}

	/**
	 * Initiates a lookup query to the DNS server
	 * @param Name The query name
	 * @param ResourceType The query resource type
	 * @param Response Query response message
	 * @category Methods
	 */
	public final void Lookup(String Name, TSBDNSResourceType ResourceType, TElDNSMessage[] Response)
	{
		Lookup(Name, (byte)(SBDNSSECUtils.ResourceTypeToCode(ResourceType) & 0xff), Response);
	}

	/**
	 * Initiates a lookup query to the DNS server
	 * @param Name The query name
	 * @param _ResourceCode The query resource type
	 * @param Response Query response message
	 * @category Methods
	 */
	public final void Lookup(String Name, byte _ResourceCode, TElDNSMessage[] Response)
	{
		try
		{
			short ResourceCode;
			ResourceCode = (short)(_ResourceCode & 0xff);
			byte[] Buffer = new byte[0];
			int Processed;
			int Res;
			String RAddr;
			int RPort;
			Processed = 0;
			Res = 0;
			RAddr = "";
			RPort = 0;
			if (Response[0] != null)
				Response[0].Clear();
			boolean WasActive;
			WasActive = SBDNSSEC$$284GetActive$public();
			if (!SBDNSSEC$$284GetActive$public())
				Activate();
			TElDNSMessage Request;
			try 
			{
				Request = new TElDNSMessage();
				try 
				{
					Request.TElDNSMessage$MessageType$public$setter$163(TSBDNSMessageType.dnsQuery);
					Request.SetOperation(TSBDNSOperationCode.dnsStandardQuery);
					Request.TElDNSMessage$RecursionDesired$public$setter$180(FUseRecursion);
					int id = FIDCounter & 0xffff;
					if (id == ((id >>> 8) & 0xff))
						FIDCounter = 0;
					FIDCounter = (short)(((FIDCounter & 0xffff) + 1) & 0xffff);
					Request.TElDNSMessage$ID$public$setter$159((short)(FIDCounter & 0xffff));
					TElDNSQuestion Question;
					Question = Request.TElDNSMessage$Questions$public$getter$194().Add();
					Question.TElDNSQuestion$Name$public$setter$14(Name);
					Question.SetResourceCode(ResourceCode);
					if (FUseSecurity)
					{
						Request.TElDNSMessage$Extensions$public$getter$155().TElDNSMessageExtensions$Enabled$public$setter$80(true);
						Request.TElDNSMessage$Extensions$public$getter$155().TElDNSMessageExtensions$PayloadSize$public$setter$90((short)4096);
						Request.TElDNSMessage$Extensions$public$getter$155().SetDNSSECOK(true);
					}
					DoSending(Request);
					TElMemoryStream Temp;
					Temp = new TElMemoryStream();
					try 
					{
						Request.Write(Temp);
						Processed = 0;
						Buffer = Temp.GetBuffer();
						int[] processedRef = new int[1];
						processedRef[0] = Processed;
						Res = FSocket.SendTo(Buffer, 0, (Buffer != null) ? Buffer.length : 0, processedRef, FSocket.GetAddress(), (short)(FSocket.TElSocket$Port$public$getter$262() & 0xffff));
						Processed = processedRef[0];
						Buffer = new byte[0];
						if (Processed != Temp.GetLength())
							throw new EElSocketError("Socket error", Res);
					}
					finally
					{
						{
							Object[] streamRef = new Object[1];
							streamRef[0] = Temp;
							SBUtils.FreeAndNil(streamRef);
							Temp = (TElMemoryStream)streamRef[0];
						}
					}
					// a datagram from another address or port, or with another ID, is not the answer:
					// it is dropped and the wait goes on
					do
					{
						while (!FSocket.CanReceive(FTimeout & 0xffff))
						{
							if (!DoTimeout())
								throw new EElSocketError("Socket timed out", 10060);
						}
						Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[16384], false, true);
						byte[][] bufferRef = new byte[1][];
						bufferRef[0] = Buffer;
						int[] receivedRef = new int[1];
						receivedRef[0] = Processed;
						String[] addressRef = new String[1];
						addressRef[0] = RAddr;
						short[] portRef = new short[1];
						portRef[0] = (short)RPort;
						Res = FSocket.ReceiveFrom(bufferRef, 16384, receivedRef, addressRef, portRef);
						Buffer = bufferRef[0];
						Processed = receivedRef[0];
						RAddr = addressRef[0];
						RPort = portRef[0] & 0xffff;
						if (Processed == 0)
							throw new EElSocketError("Socket error", Res);
					}
					while ((RPort != (FSocket.TElSocket$Port$public$getter$262() & 0xffff)) || !SBSocket.ResolveHostName(RAddr, false).equals(SBSocket.ResolveHostName(FSocket.GetAddress(), GetUsingIPv6()))
						|| (Processed < 2) || ((SBUtils.SwapUInt16(Buffer, 0) & 0xffff) != (Request.TElDNSMessage$ID$public$getter$158() & 0xffff)));
					Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[Processed], false, true);
					boolean FreeOnError;
					FreeOnError = false;
					if (Response[0] == null)
					{
						Response[0] = new TElDNSMessage();
						FreeOnError = true;
					}
					try 
					{
						Response[0].Read(Buffer);
					}
					catch(java.lang.Throwable _e)
					{
						if (FreeOnError)
						{
							{
								Object[] responseRef = new Object[1];
								responseRef[0] = Response[0];
								SBUtils.FreeAndNil(responseRef);
								Response[0] = (TElDNSMessage)responseRef[0];
							}
						}
						throw _e;
					}
					Buffer = new byte[0];
				}
				finally
				{
					{
						Object[] requestRef = new Object[1];
						requestRef[0] = Request;
						SBUtils.FreeAndNil(requestRef);
						Request = (TElDNSMessage)requestRef[0];
					}
				}
			}
			finally
			{
				if (!WasActive)
					Deactivate();
				Buffer = new byte[0];
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Indicates whether the client socket is active
	 */
	public final boolean SBDNSSEC$$284GetActive$public()
	{
		boolean result = false;
		result = GetActive();
		return result;
	}

	/**
	 * Returns the local address the socket is bound to
	 */
	public final String SBDNSSEC$$287GetBoundAddress$public()
	{
		String result = "";
		result = GetBoundAddress();
		return result;
	}

	/**
	 * Returns the local port the socket is bound to
	 */
	public final short SBDNSSEC$$290GetBoundPort$public()
	{
		short result = 0;
		result = (short)(GetBoundPort() & 0xffff);
		return result;
	}

	/**
	 * Indicates whether the socket uses IPv6
	 */
	public final boolean SBDNSSEC$$293GetUsingIPv6$public()
	{
		boolean result = false;
		result = GetUsingIPv6();
		return result;
	}

	/**
	 * Defines a DNS server address
	 */
	public final String SBDNSSEC$$296GetAddress$public()
	{
		String result = "";
		result = GetAddress();
		return result;
	}

	/**
	 * Defines a DNS server address
	 */
	public final void SBDNSSEC$$297SetAddress$public(String Value)
	{
		SetAddress(Value);
	}

	/**
	 * Defines the outgoing local binding
	 */
	public final TElClientSocketBinding SBDNSSEC$$300GetBinding$public()
	{
		TElClientSocketBinding result;
		result = GetBinding();
		return result;
	}

	/**
	 * Defines the outgoing local binding
	 */
	public final void SBDNSSEC$$301SetBinding$public(TElClientSocketBinding Value)
	{
		SetBinding(Value);
	}

	/**
	 * Defines a DNS server port
	 */
	public final short SBDNSSEC$$304GetPort$public()
	{
		short result = 0;
		result = (short)(GetPort() & 0xffff);
		return result;
	}

	/**
	 * Defines a DNS server port
	 */
	public final void SBDNSSEC$$305SetPort$public(short Value)
	{
		SetPort(Value);
	}

	/**
	 * Defines the timeout for waiting for a response
	 */
	public final short TElDNSClient$Timeout$public$getter$308()
	{
		short result = 0;
		result = (short)(FTimeout & 0xffff);
		return result;
	}

	/**
	 * Defines the timeout for waiting for a response
	 */
	public final void TElDNSClient$Timeout$public$setter$309(short value)
	{
		FTimeout = (short)(value & 0xffff);
	}

	/**
	 * Enables or disables IPv6 for the socket
	 */
	public final boolean SBDNSSEC$$312GetUseIPv6$public()
	{
		boolean result = false;
		result = GetUseIPv6();
		return result;
	}

	/**
	 * Enables or disables IPv6 for the socket
	 */
	public final void SBDNSSEC$$313SetUseIPv6$public(boolean Value)
	{
		SetUseIPv6(Value);
	}

	/**
	 * Enables or disables support for a recursion queries
	 */
	public final boolean TElDNSClient$UseRecursion$public$getter$316()
	{
		boolean result = false;
		result = FUseRecursion;
		return result;
	}

	/**
	 * Enables or disables support for a recursion queries
	 */
	public final void TElDNSClient$UseRecursion$public$setter$317(boolean value)
	{
		FUseRecursion = value;
	}

	/**
	 * Enables or disables support for DNSSEC
	 */
	public final boolean TElDNSClient$UseSecurity$public$getter$320()
	{
		boolean result = false;
		result = FUseSecurity;
		return result;
	}

	/**
	 * Enables or disables support for DNSSEC
	 */
	public final void TElDNSClient$UseSecurity$public$setter$321(boolean value)
	{
		FUseSecurity = value;
	}

	/**
	 * Fires before a query is sent
	 */
	public final TSBDNSClientSendingEvent TElDNSClient$OnSending$public$getter$324()
	{
		TSBDNSClientSendingEvent result = new TSBDNSClientSendingEvent();
		FOnSending.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires before a query is sent
	 */
	public final void TElDNSClient$OnSending$public$setter$325(TSBDNSClientSendingEvent value)
	{
		value.fpcDeepCopy(FOnSending);
	}

	/**
	 * Fires when the socket is about to timeout
	 */
	public final TSBDNSClientTimeoutEvent TElDNSClient$OnTimeout$public$getter$328()
	{
		TSBDNSClientTimeoutEvent result = new TSBDNSClientTimeoutEvent();
		FOnTimeout.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when the socket is about to timeout
	 */
	public final void TElDNSClient$OnTimeout$public$setter$329(TSBDNSClientTimeoutEvent value)
	{
		value.fpcDeepCopy(FOnTimeout);
	}

	public static TElDNSClient Create(Class<? extends TElDNSClient> _ClassType)
	{
		CreateProcVar procVar = new CreateProcVar();
		Class[] argTypes = new Class[1];
		argTypes[0] = Class.class;
		new CreateProcVar(_ClassType, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElDNSClient Create__fpcvirtualclassmethod__(Class<? extends TElDNSClient> _ClassType)
	{
		TElDNSClient result;
		result = new TElDNSClient();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Rethrows any exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Dispatches the virtual class constructor of the given class
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateProcVar()
		{
		}

		public final TElDNSClient invoke()
		{
			Object[] args = new Object[0];
			return (TElDNSClient) invokeObjectFunc(args);
		}
	}
}
