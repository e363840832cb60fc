/*
 * Drives TElSocket against throwaway loopback servers, each playing one scripted peer in a
 * background thread: a plain server, a SOCKS 5 proxy, an HTTP CONNECT proxy and a TSP server.
 * Serve opens the listener and runs a Session lambda on the first accepted connection. The test
 * thread acts as the client and checks return codes, state and the bytes each side saw. Exchange
 * and ReceiveSome carry the shared script: the peer sends HELLO, and the client sends five bytes
 * and expects them back in upper case. Because the lambdas run on another thread, they hand what
 * the server received back to the test through AtomicReference.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * TElSocket as the SSH connection uses it: a connect to a loopback server and an exchange of data,
 * the same through a SOCKS 5 proxy, and the failure paths of a refused connect and a call in the
 * wrong state.
 */
class SocketTest
{
	/**
	 * Every scripted peer that runs Greet sends this first, and ReceiveSome must gather all 14
	 * bytes however the network splits them.
	 */
	private static final byte[] HELLO = "SSH-2.0-test\r\n".getBytes(StandardCharsets.US_ASCII);

	/** Serves one connection on a loopback port: runs Session on it in a thread. */
	private static ServerSocket Serve(Session S) throws Exception
	{
		// Port 0 lets the system pick a free port, which the tests read with getLocalPort. A
		// backlog of 1 suffices because each server takes one connection.
		ServerSocket Server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread T = new Thread(() -> {
			// There is a single accept, so a second client would never be served. The accepted
			// socket closes when the session returns or throws, and the client then sees end of
			// stream.
			try (Socket C = Server.accept())
			{
				S.run(C.getInputStream(), C.getOutputStream());
			}
			catch (Exception E)
			{
				// the client side's assertions report the failure
			}
		});
		// A daemon thread cannot keep the JVM alive if a session stays blocked after its test
		// ends. Closing the ServerSocket in the test's try block makes a pending accept throw,
		// which ends the thread.
		T.setDaemon(true);
		T.start();
		return Server;
	}

	/**
	 * The peer's side of one connection, given the accepted socket's streams; Serve swallows any
	 * exception it throws.
	 */
	interface Session
	{
		void run(InputStream In, OutputStream Out) throws Exception;
	}

	/** Sends HELLO, then echoes what it gets back in upper case. */
	private static void Greet(InputStream In, OutputStream Out) throws Exception
	{
		Out.write(HELLO);
		Out.flush();
		byte[] Line = new byte[5];
		// readFully blocks until exactly five bytes arrive, so the echo waits for the client's
		// whole word even if it comes in pieces.
		new DataInputStream(In).readFully(Line);
		Out.write(new String(Line, StandardCharsets.US_ASCII).toUpperCase().getBytes(StandardCharsets.US_ASCII));
		Out.flush();
	}

	/**
	 * Collects exactly Count bytes by calling Receive until enough have arrived, since one Receive
	 * may return fewer than asked. Each round waits up to 5000 ms with CanReceive, asks only for
	 * the bytes still missing and appends them. With Count 14 and a first read of 10, the second
	 * call asks for 4.
	 */
	private static byte[] ReceiveSome(TElSocket S, int Count)
	{
		byte[] Result = new byte[0];
		while (Result.length < Count)
		{
			assertTrue(S.CanReceive(5000));
			byte[][] Data = new byte[][] {new byte[Count]};
			int[] Received = new int[1];
			// Receive fills Data[0] from offset 0, reports the count in Received[0] and returns 0
			// on success. The next assertion rejects a zero count, so a closed peer cannot keep
			// the loop going.
			assertEquals(0, S.Receive(Data, Count - Result.length, Received));
			assertTrue(Received[0] > 0);
			byte[] Longer = Arrays.copyOf(Result, Result.length + Received[0]);
			System.arraycopy(Data[0], 0, Longer, Result.length, Received[0]);
			Result = Longer;
		}
		return Result;
	}

	/**
	 * Plays the client half of Greet: it takes the greeting, sends five bytes and expects the same
	 * five back in upper case.
	 */
	private static void Exchange(TElSocket S)
	{
		assertArrayEquals(HELLO, ReceiveSome(S, HELLO.length));
		assertTrue(S.CanSend(5000));
		int[] Sent = new int[1];
		// Send takes the buffer, offset and length and reports in Sent[0] how many bytes went out;
		// all five must go in one call.
		assertEquals(0, S.Send("hello".getBytes(StandardCharsets.US_ASCII), 0, 5, Sent));
		assertEquals(5, Sent[0]);
		assertArrayEquals("HELLO".getBytes(StandardCharsets.US_ASCII), ReceiveSome(S, 5));
	}

	@Test
	void connectsToALoopbackServerAndExchangesData() throws Exception
	{
		try (ServerSocket Server = Serve(SocketTest::Greet))
		{
			TElSocket S = new TElSocket();
			S.SetAddress("127.0.0.1");
			S.SetPort(Server.getLocalPort());
			// Connect returns 0 on success; the test then expects state 4 here and state 0 after
			// Close.
			assertEquals(0, S.Connect(5000));
			assertEquals(4, S.GetState());
			Exchange(S);
			// the target may not change while connected
			EElSocketError Error = assertThrows(EElSocketError.class, () -> S.SetPort(22));
			// The error code must report the wrong state rather than a bad port, since 22 is
			// itself a valid port.
			assertEquals(SBSocket.SB_SOCKET_ERROR_WRONG_SOCKET_STATE, Error.EObnoRixError$ErrorCode$public$getter$110());
			S.Close(true);
			assertEquals(0, S.GetState());
		}
	}

	@Test
	void closedDatagramSocketFreesItsPort() throws Exception
	{
		TElSocket S = new TElSocket();
		// No address is set before binding; Bind(true) must return 0 and leave a port that
		// GetBoundPort reads back.
		S.SetSocketType(1);
		assertEquals(0, S.Bind(true));
		int Port = S.GetBoundPort();
		S.Close(true);
		assertEquals(0, S.GetState());
		// the port is free again once the socket is closed
		new DatagramSocket(Port).close();
	}

	@Test
	void connectsThroughASocks5Proxy() throws Exception
	{
		// The proxy thread fills this with the 3-byte greeting followed by the 10-byte CONNECT
		// request, so the test can check the exact SOCKS bytes after Connect returns.
		AtomicReference<byte[]> Request = new AtomicReference<>();
		try (ServerSocket Proxy = Serve((In, Out) -> {
			DataInputStream Data = new DataInputStream(In);
			byte[] Greeting = new byte[3];
			Data.readFully(Greeting);
			// SOCKS 5 method reply: version 5 and method 0 (no authentication), matching the one
			// method the client offers.
			Out.write(new byte[] {5, 0});
			// Ten bytes fit a CONNECT to an IPv4 address: version, command, reserved, address
			// type, four address bytes and two port bytes.
			byte[] Connect = new byte[10];
			Data.readFully(Connect);
			Request.set(Arrays.copyOf(Greeting, 13));
			System.arraycopy(Connect, 0, Request.get(), 3, 10);
			// A success reply with address type 1 and an all-zero bound address and port. After
			// it, the connection carries the target's data, served here by Greet.
			Out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			Greet(In, Out);
		}))
		{
			TElSocket S = new TElSocket();
			S.SetAddress("10.1.2.3");
			S.SetPort(443);
			S.SetUseSocks(true);
			S.SetSocksServer("127.0.0.1");
			S.SetSocksPort(Proxy.getLocalPort());
			assertEquals(0, S.Connect(5000));
			// greeting: version 5, one method, "none"; request: CONNECT to 10.1.2.3:443
			assertArrayEquals(new byte[] {5, 1, 0, 5, 1, 0, 1, 10, 1, 2, 3, 1, (byte) 187}, Request.get());
			Exchange(S);
			S.Close(true);
		}
	}

	/** Reads an HTTP request up to its blank line. */
	private static String ReadRequest(InputStream In) throws Exception
	{
		StringBuilder Request = new StringBuilder();
		// Reads one byte at a time so that nothing past the blank line is consumed and any tunnel
		// data after it stays in the stream. Returns null if the stream ends first, which ends the
		// refusing proxy's loop.
		while (Request.indexOf("\r\n\r\n") < 0)
		{
			int B = In.read();
			if (B < 0)
				return null;
			Request.append((char) B);
		}
		return Request.toString();
	}

	@Test
	void connectsThroughAWebTunnel() throws Exception
	{
		AtomicReference<String> Request = new AtomicReference<>();
		try (ServerSocket Proxy = Serve((In, Out) -> {
			Request.set(ReadRequest(In));
			// the target's first byte arrives together with the proxy's reply
			Out.write("HTTP/1.1 200 Connection established\r\nProxy-Agent: test\r\n\r\nS".getBytes(StandardCharsets.US_ASCII));
			Out.flush();
			// Reads the client's five bytes and echoes them in upper case, as Greet does after its
			// greeting.
			byte[] Line = new byte[5];
			new DataInputStream(In).readFully(Line);
			Out.write(new String(Line, StandardCharsets.US_ASCII).toUpperCase().getBytes(StandardCharsets.US_ASCII));
			Out.flush();
		}))
		{
			TElSocket S = ThroughWebTunnel(Proxy.getLocalPort());
			// Connect must read the proxy's reply only up to its blank line and keep the trailing
			// S for the first Receive.
			assertEquals(0, S.Connect(0));
			assertTrue(Request.get().startsWith("CONNECT 10.1.2.3:443 HTTP/1.1\r\nHost: 10.1.2.3:443\r\n"));
			// The response headers exclude the status line, so index 0 holds the first header.
			assertEquals("Proxy-Agent: test", S.GetWebTunnelResponseHeaders().GetString(0));
			assertArrayEquals("S".getBytes(StandardCharsets.US_ASCII), ReceiveSome(S, 1));
			int[] Sent = new int[1];
			assertEquals(0, S.Send("hello".getBytes(StandardCharsets.US_ASCII), 0, 5, Sent));
			assertArrayEquals("HELLO".getBytes(StandardCharsets.US_ASCII), ReceiveSome(S, 5));
			S.Close(true);
		}
	}

	private static TElSocket ThroughWebTunnel(int ProxyPort)
	{
		TElSocket S = new TElSocket();
		S.SetAddress("10.1.2.3");
		S.SetPort(443);
		S.SetUseWebTunneling(true);
		S.SetWebTunnelAddress("127.0.0.1");
		S.SetWebTunnelPort(ProxyPort);
		return S;
	}

	@Test
	void refusedWebTunnelReportsFailure() throws Exception
	{
		// the proxy keeps the connection open and refuses every CONNECT
		try (ServerSocket Proxy = Serve((In, Out) -> {
			// Answers every request on the same connection, so a client that sends another CONNECT
			// after a 403 keeps getting refusals.
			while (ReadRequest(In) != null)
			{
				Out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Out.flush();
			}
		}))
		{
			TElSocket S = ThroughWebTunnel(Proxy.getLocalPort());
			// If Connect keeps waiting on the open connection, the preemptive 10-second limit
			// fails the test instead of letting it hang. The 5000 passed to Connect is well inside
			// that limit.
			assertEquals(96269, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> S.Connect(5000)));
			// GetProxyResult exposes the HTTP status from the proxy's reply.
			assertEquals(403, S.GetProxyResult());
		}
	}

	@Test
	void tspReplyArrivingInPiecesIsReadWhole() throws Exception
	{
		// the reply (length 5, type 6 = error message, "busy") comes header and body in pieces
		try (ServerSocket Server = Serve((In, Out) -> {
			// A single read takes the request; its content is not checked.
			In.read(new byte[4096]);
			// The four length bytes give 5, which covers the type byte and the four text bytes.
			byte[] Reply = { 0, 0, 0, 5, 6, 'b', 'u', 's', 'y' };
			// The pieces [0,2), [2,5) and [5,9) split the length field itself, then send the rest
			// of the header with the type, then the text, 200 ms apart. The client must therefore
			// keep reading until each part is complete.
			for (int[] Piece : new int[][] { { 0, 2 }, { 2, 5 }, { 5, 9 } })
			{
				Out.write(Arrays.copyOfRange(Reply, Piece[0], Piece[1]));
				Out.flush();
				Thread.sleep(200);
			}
		}))
		{
			TElSocketTSPClient Client = new TElSocketTSPClient();
			Client.TElSocketTSPClient$Address$public$setter$16("127.0.0.1");
			Client.TElSocketTSPClient$Port$public$setter$20(Server.getLocalPort());
			// Timestamp must return the code expected for an error-message reply and read the text
			// whole into ErrorMessage.
			assertEquals(81924, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Client.Timestamp(new byte[20], new TElTSPReply())));
			assertEquals("busy", Client.TElSocketTSPClient$ErrorMessage$public$getter$12());
		}
	}

	@Test
	void tspStatusTextDoesNotHideTheServerStatus() throws Exception
	{
		// reply: status 3 (waiting) with the optional status text "busy", and no token
		try (ServerSocket Server = Serve((In, Out) -> {
			In.read(new byte[4096]);
			// Length 16 covers the type byte 5 and 15 bytes of DER: a 13-byte SEQUENCE holding an
			// 11-byte status SEQUENCE, which holds INTEGER 3 and a SEQUENCE of one UTF8String,
			// busy.
			Out.write(new byte[] { 0, 0, 0, 16, 5, 0x30, 13, 0x30, 11, 2, 1, 3, 0x30, 6, 0x0C, 4, 'b', 'u', 's', 'y' });
			Out.flush();
		}))
		{
			TElSocketTSPClient Client = new TElSocketTSPClient();
			Client.TElSocketTSPClient$Address$public$setter$16("127.0.0.1");
			Client.TElSocketTSPClient$Port$public$setter$20(Server.getLocalPort());
			TElTSPReply Reply = new TElTSPReply();
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Client.Timestamp(new byte[20], Reply));
			// The status must come from the INTEGER and must not be replaced because text is
			// present; no failure bits are set.
			assertEquals(3, Reply.ServerResult);
			assertEquals(0, Reply.FailureInfo);
		}
	}

	@Test
	void refusedConnectReportsFailure() throws Exception
	{
		int Port;
		// Opening and closing a listener leaves a loopback port with nothing listening on it, so
		// the connect is refused at once.
		try (ServerSocket Closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Port = Closed.getLocalPort();
		}
		TElSocket S = new TElSocket();
		S.SetAddress("127.0.0.1");
		S.SetPort(Port);
		// A refused connect returns -1 rather than throwing, and must not leave the socket in
		// state 4.
		assertEquals(-1, S.Connect(2000));
		assertTrue(S.GetState() != 4);
	}
}
