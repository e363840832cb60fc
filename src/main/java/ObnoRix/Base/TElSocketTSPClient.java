/*
 * Requests a timestamp from a TSP server over a TCP socket and parses the answer. Timestamp closes
 * any earlier connection and connects to the configured address and port. It frames the request
 * from CreateRequest with a 4-byte big-endian length and a type byte, and sends it. It then reads
 * a 4-byte length header and the body: type 5 goes to ProcessReply and MatchTSPRequirements, and
 * type 6 is stored as an error text. The socket is created in the constructor, reused by every
 * Timestamp call and freed in Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 *  TElSocketTSPClient implements a client that works with
 *            TSP server over a TCP socket.
 */
public class TElSocketTSPClient extends TElCustomTSPClient 
{

	protected String FAddress;
	protected int FPort;
	/**
	 * Owned by this client: created in the constructor and freed in Destroy; Timestamp reconnects
	 * it on each call.
	 */
	protected TElSocket FSocket;
	/**
	 * Passed to Connect at the start of each Timestamp call.
	 */
	protected int FSocketTimeout;
	/**
	 * Cleared at the start of each Timestamp call and filled only when the server answers with a
	 * type 6 message.
	 */
	protected String FErrorMessage;

	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Any exception from Close is swallowed, so this method never throws, even when the socket was
	 * not connected.
	 */
	protected final void  PrepareSocket() 
	{
		try
		{
			FSocket.Close(true);
		}
		catch (Throwable __ignoredException)
		{
			// do nothing
		}

	}

	public TElSocketTSPClient(TObject Owner) 
	{
		super(Owner);
		FAddress = "";
		FPort = 318;
		FSocket = new TElSocket();
		FSocket.SetSocketType(0);
		FSocketTimeout = 0;
		FErrorMessage = "";
	}

	public TElSocketTSPClient() 
	{
		this(null);
	}
	
	/**
	 * FreeAndNil works on a one-element holder, so the slot is copied back to leave FSocket as the
	 * helper set it.
	 */
	public void  Destroy() 
	{
		Object[] tempVar = new Object[1];
		tempVar[0] = FSocket;
		SBUtils.FreeAndNil(tempVar);
		FSocket = (TElSocket) ((TElSocket)(tempVar[0]));
		super.Destroy();
	}

	
	/**
	 * Returns 0 on success or the first nonzero code from connect, send, receive or reply checks;
	 * later steps run only while the code stays 0.
	 */
	public int Timestamp(byte[] HashedData, TElTSPReply Reply)
	{
		byte[] Request = new byte[0];
		byte[] Buf = new byte[0];
		byte[] RespBuf = new byte[0];
		byte[] TmpBuf = new byte[0];
		int Len = 0;
		int Left = 0;
		int Ptr = 0;
		int E = 0;
		int Done = 0;
		// Reset before any network work, so a failed call leaves the reply zeroed and empty.
		Reply.ServerResult = 0;
		Reply.FailureInfo = 0;
		Reply.ReplyCMS = SBUtils.EmptyArray();
		try
		{
			FErrorMessage = "";
			PrepareSocket();
			FSocket.SetAddress(FAddress);
			FSocket.SetPort(FPort);
			E = FSocket.Connect(FSocketTimeout);
			if (E == 0)
			{
			      byte[][] tempVar = new byte[1][];
			      system.fpc_initialize_array_dynarr(tempVar, 0); // dyn. array init
			      byte[][] tempRef = tempVar;
				tempRef[0] = Request;
			      E = CreateRequest(HashedData, tempRef);
			      Request = tempRef[0];
				if (E == 0)
				{
					// 4-byte big-endian length prefix, then the message type byte and the request
					Len = (Request != null ? Request.length : 0) + 1;
					// Example: a 300-byte request gives Len 301, a 305-byte buffer and header
					// bytes 00 00 01 2D.
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len + 4], false, true);
					Buf[0] = (byte)(Len >>> 24 & 0xFF);
					Buf[1] = (byte)(Len >>> 16 & 0xFF & 0xFF);
					Buf[2] = (byte)(Len >>> 8 & 0xFF & 0xFF);
					Buf[3] = (byte)(Len & 0xFF & 0xFF);
					Buf[4] = 0; // request
					// The request goes after the type byte, so its Len - 1 bytes start at offset
					// 5.
					SBUtils.Move(Request, 0, Buf, 5, Len - 1);
					// Len now counts the header too (305 in the example) and becomes the number of
					// bytes still to send.
					Len += 4;
					Ptr = 0;
					int[] doneRef = new int[1];
					while (Len > 0)
					{
						doneRef[0] = Done;
						// Send may write fewer bytes than asked; Done advances Ptr and shrinks Len
						// until everything is sent.
						E = FSocket.Send(Buf, Ptr, Len, doneRef);
						Done = doneRef[0];
						if (E != 0)
						{
							break;
						}
						Ptr += Done;
						Len -= Done;
					}
					if (E == 0)
					{
						Ptr = 0;
						// The 4 header bytes are received into TmpBuf and copied to the start of
						// Buf, reusing the old request buffer.
						Left = 4;
						while (Left > 0)
						{
							TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[4], false, true);
							byte[][] tmpBufRef = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpBufRef, 0); // dyn. array init
							tmpBufRef[0] = TmpBuf;
							doneRef[0] = Done;
							E = FSocket.Receive(tmpBufRef, Left, doneRef);
							TmpBuf = tmpBufRef[0];
							Done = doneRef[0];
							if (E != 0)
							{
								break;
							}
							SBUtils.Move(TmpBuf, 0, Buf, Ptr, Done);
							Ptr += Done;
							Left -= Done;
						}
						if (E == 0)
						{
							// Rebuilds the big-endian length; header bytes 00 00 01 2D give 301.
							Len = ((Buf[1]&0xFF) << 16 | (Buf[0]&0xFF) << 24 | (Buf[2]&0xFF) << 8 | (Buf[3]&0xFF));
							// Lengths are checked before the body buffer is allocated, so a bad
							// header never causes a huge or empty allocation.
							if (Len > 65535)
								E = 81922; // invalid response length
							else if (Len < 1)
								E = 81921; // invalid response length
							else
							{
								// The body replaces the header in Buf, so byte 0 is now the
								// message type.
								Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
								Ptr = 0;
								Left = Len;
								while (Left > 0)
								{
									TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Len], false, true);
									byte[][] tmpBufRef = new byte[1][];
									system.fpc_initialize_array_dynarr(tmpBufRef, 0); // dyn. array init
									tmpBufRef[0] = TmpBuf;
									doneRef[0] = Done;
									E = FSocket.Receive(tmpBufRef, Left, doneRef);
									TmpBuf = tmpBufRef[0];
									Done = doneRef[0];
									if (E != 0)
									{
										break;
									}
									SBUtils.Move(TmpBuf, 0, Buf, Ptr, Done);
									Ptr += Done;
									Left -= Done;
								}
								if (E == 0)
								{
									// The first body byte selects the message type; the remaining
									// Len - 1 bytes are the payload.
									switch (Buf[0]&0xFF)
									{
										case 5 : // reply
											  int[] tempRef1 = new int[1];
												int[] tempRef2 = new int[1];
												byte[][] tempVar1 = new byte[1][];
												system.fpc_initialize_array_dynarr(tempVar1, 0); // dyn. array init
												byte[][] tempRef3 = tempVar1;
											RespBuf = SBUtils.CloneBuffer(Buf, 1, Len - 1);
											  E = ProcessReply(RespBuf, tempRef1, tempRef2, tempRef3);
												Reply.ServerResult = tempRef1[0];
												Reply.FailureInfo = tempRef2[0];
												Reply.ReplyCMS = tempRef3[0];
											if (E == 0)
											  E = MatchTSPRequirements(HashedData);
											break;
										case 6 : // error message
											RespBuf = SBUtils.CloneBuffer(Buf, 1, Len - 1);
											// The payload is kept as text for GetErrorMessage and
											// the call returns 81924.
											FErrorMessage = SBUtils.StringOfBytes(RespBuf);
											E = 81924; // server returned an error message
											break;
										default : 
											E = 81923; // unknown response type
											break;
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			// Runs whether or not an exception escapes; exceptions still propagate, and E is
			// returned only on normal completion.
			TmpBuf = new byte[0];
			Buf = new byte[0];
			RespBuf = new byte[0];
			Request = new byte[0];
		}
		return E;
	}

	public final TElSocket TElSocketTSPClient$Socket$public$getter$9() 
	{
		{
			TElSocket result = FSocket;
			return result;
		}
	}

	public final String TElSocketTSPClient$ErrorMessage$public$getter$12() 
	{
		{
			String result = "";
			result = FErrorMessage;
			return result;
		}
	}

	public final String TElSocketTSPClient$Address$public$getter$15() 
	{
		{
			String result = "";
			result = FAddress;
			return result;
		}
	}

	
	public final void TElSocketTSPClient$Address$public$setter$16(String newValue) 
	{
		FAddress = newValue;
	}

	public final int TElSocketTSPClient$Port$public$getter$19() 
	{
		{
			int result = FPort;
			return result;
		}
	}

	
	public final void TElSocketTSPClient$Port$public$setter$20(int newValue) 
	{
		FPort = newValue;
	}

	public final int TElSocketTSPClient$SocketTimeout$public$getter$23() 
	{
		{
			int result = FSocketTimeout;
			return result;
		}
	}

	
	public final void TElSocketTSPClient$SocketTimeout$public$setter$24(int newValue) 
	{
		FSocketTimeout = newValue;
	}
	
	
	/**
	 * Returns the socket this client owns; it is freed in Destroy.
	 */
	public final TElSocket GetSocket() 
	{
		return TElSocketTSPClient$Socket$public$getter$9();
	}
	
	
	public final String GetErrorMessage() 
	{
		return TElSocketTSPClient$ErrorMessage$public$getter$12();
	}
	
	
	public final String GetAddress() 
	{
		return TElSocketTSPClient$Address$public$getter$15();
	}
	
	
	public final void SetAddress(String Value) 
	{
		TElSocketTSPClient$Address$public$setter$16(Value);
	}
	
	
	public final int GetPort() 
	{
		return TElSocketTSPClient$Port$public$getter$19();
	}
	
	
	public final void SetPort(int Value) 
	{
		TElSocketTSPClient$Port$public$setter$20(Value);
	}

	
	public final int GetSocketTimeout() 
	{
		return TElSocketTSPClient$SocketTimeout$public$getter$23();
	}
	
	
	public final void SetSocketTimeout(int Value) 
	{
		TElSocketTSPClient$SocketTimeout$public$setter$24(Value);
	}
	
	/**
	 * Ignores the class argument and returns a new client with default settings.
	 */
	public static TElSocketTSPClient Create__fpcvirtualclassmethod__(Class< ? extends TElTSPClass> __fpcvmtparam)
	{
		return new TElSocketTSPClient();
	}
	
	/**
	 * Wraps a method looked up by name so that it can be invoked as a function returning a
	 * TElSocketTSPClient.
	 */
	private static final class CreateProcVarType extends FpcBaseProcVarType
	{
		public CreateProcVarType(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public CreateProcVarType(TMethod meth)
		{
			super(meth);
		}
		public CreateProcVarType()
		{
			super();
		}
		public final TElSocketTSPClient invoke()
		{
			Object[] args = new Object[] {};
			return (TElSocketTSPClient)invokeObjectFunc(args);
		}
	}
	/**
	 * Binds Create__fpcvirtualclassmethod__ by name, deep-copies the binding into a fresh holder
	 * and invokes it, returning a new default client.
	 */
	public static TElSocketTSPClient Create(Class< ? extends TElTSPClass> cls)
	{
		CreateProcVarType create = new CreateProcVarType(cls, "Create__fpcvirtualclassmethod__", new Class[]{Class.class});
		CreateProcVarType result = new CreateProcVarType();
		create.fpcDeepCopy(result);
		return result.invoke();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
