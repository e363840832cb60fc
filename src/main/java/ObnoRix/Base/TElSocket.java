/*
 * Wraps a Java stream socket, datagram socket and server socket behind one object whose integer
 * FState gates each operation: Init sets 2, Bind 3, a connect or accept 4, Listen 5, Close 0.
 * Connect runs a direct AsyncConnect, an HTTP CONNECT tunnel or a SOCKS 4/5 client handshake. Both
 * proxy paths swap the proxy's address into FRemoteAddress and FRemotePort around AsyncConnect,
 * talk through SocksSendReceive, and push bytes read past the reply into FBuffer. Receive drains
 * FBuffer before reading the channel, and Send and Receive can cap bytes per one-second window.
 * SocksAccept serves the SOCKS handshake from the other side.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Set;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSocket extends TObject {
  /**
   * The stream socket used for connects, accepted connections, Send and Receive. Init gives it a
   * plain new Socket, but AsyncConnect, StartAsyncConnect and Accept replace it with one opened
   * through SocketChannel, which the selector-based methods need because they call getChannel on
   * it.
   */
  protected Socket FSocket;
  /**
   * Datagram socket for SendTo and ReceiveFrom when not connected; Bind replaces it with a
   * DatagramChannel socket when FSktType is 1.
   */
  protected DatagramSocket FDgrSocket;
  /**
   * Server socket that Bind binds when FSktType is 0; Accept and CanAccept select on its channel.
   */
  protected ServerSocket FServerSocket;
  protected int FLastAsyncError;
  /**
   * FUseIPv6 is the requested address family; FUsingIPv6 is the family Init or a datagram send
   * settled on, and Close clears it.
   */
  protected boolean FUseIPv6;
  protected boolean FUsingIPv6;
  protected boolean FUseNagle;
  /**
   * 0 selects the stream and server sockets, 1 the datagram socket, in Bind, CanReceive and
   * CanSend; SetSocketType may change it only in state 0.
   */
  protected int FSktType;
  protected boolean FDisposed;
  /**
   * Lifecycle value checked by nearly every public method: 0 after construction or Close, 1 while
   * Init or StartAsyncConnect is working, 2 after Init, 3 after Bind, 4 after a connect or Accept,
   * 5 after Listen.
   */
  protected int FState;
  protected TElDNSSettings FDNS;
  protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded;
  protected TSBDNSKeyValidateEvent FOnDNSKeyValidate;
  protected TSBDNSResolveEvent FOnDNSResolve;
  /**
   * Target host and port. SetAddress stores the host in ASCII form through SBPunycode, and
   * HTTPConnect and SocksConnect overwrite both with the proxy's for the length of their
   * AsyncConnect call.
   */
  protected String FRemoteAddress;
  protected int FRemotePort;
  protected String FBoundAddress;
  protected int FBoundPort;
  protected int FIncomingSpeedLimit;
  protected int FOutgoingSpeedLimit;
  protected int FBandwidthPolicy;
  /**
   * Throttling windows: tick count when the current outgoing and incoming windows began and bytes
   * counted in each; DoAfterConnect resets all four.
   */
  protected int FblLastSentTime;
  protected int FblLastRecvTime;
  protected int FblLastSentSize;
  protected int FblLastRecvSize;
  protected TElClientSocketBinding FLocalBinding;
  protected TElClientSocketBinding FListenBinding;
  /**
   * Holds bytes already read but not yet handed out; the unread part runs from FBufStart up to
   * FBufLen. Every path that empties it sets both indexes to 0, which Receive relies on when it
   * refills from index 0.
   */
  protected byte[] FBuffer;
  protected int FBufStart;
  protected int FBufLen;
  /**
   * Set only when Close finds no socket open while the state is 1.
   */
  protected boolean CloseRequest;
  protected int FSocksAuthentication;
  protected String FSocksPassword;
  protected int FSocksPort;
  protected boolean FSocksResolveAddress;
  protected String FSocksServer;
  protected String FSocksUserCode;
  /**
   * 1 selects the SOCKS 5 handshake in SocksConnect; any other value selects SOCKS 4/4a. The
   * constructor sets 1.
   */
  protected int FSocksVersion;
  /**
   * FUseSocks and FUseWebTunneling are kept mutually exclusive by their setters, and Connect
   * checks FUseSocks first.
   */
  protected boolean FUseSocks;
  protected boolean FSocksUseIPv6;
  protected boolean FUseWebTunneling;
  protected String FWebTunnelAddress;
  /**
   * 0 sends no authorization, 1 Basic, 2 a header built with SBHTTPAuth.cDigest and 3 one built
   * with SBHTTPAuth.cNTLM. Any value other than 0 and 1 starts an auth sequence in HTTPConnect.
   */
  protected int FWebTunnelAuthentication;
  protected String FWebTunnelPassword;
  protected int FWebTunnelPort;
  protected String FWebTunnelUserId;
  protected TElStringList FWebTunnelRequestHeaders;
  protected TElStringList FWebTunnelResponseHeaders;
  protected String FWebTunnelResponseBody;
  /**
   * First nonzero HTTP status code seen by HTTPConnect; Connect and AsyncConnect reset it to 0.
   */
  protected int FProxyResult;
  /**
   * Makes ShutdownSocket act only once; Close resets it after its own shutdown so a later
   * connection can be shut down again.
   */
  protected boolean FShuttingDown;
  /**
   * Header name that ExtractAuthData searches for in the proxy's reply.
   */
  static String proxyAuthTag = "Proxy-Authenticate:";

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Joins every request header with CRLF after each entry, so ["A: 1", "B: 2"] gives "A: 1\r\nB:
   * 2\r\n" and an empty list gives "". HTTPConnect inserts the result right after the Host line of
   * each CONNECT request.
   */
  protected final String GetRequestHeaders() {
    String result = "";
    for (int i = 0; i <= FWebTunnelRequestHeaders.GetCount() - 1; i++)
      result = result + FWebTunnelRequestHeaders.GetString(i) + "\r\n";
    return result;
  }

  /**
   * Used by StartAsyncConnect after a successful connect: moves to state 4, clears LastNetError,
   * reads the local address and port the system chose, then restarts the throttling windows.
   */
  protected final void FinishAsyncConnect() {
    FState = 4; LastNetError = 0;
    FBoundAddress =FSocket.getLocalAddress().getHostAddress();
    FBoundPort = FSocket.getLocalPort();
    DoAfterConnect();
  }

  /**
   * Starts fresh send and receive windows at the current tick with nothing counted, so the first
   * Send or Receive after connecting gets the full per-window quota. Neither Accept method calls
   * it.
   */
  protected void DoAfterConnect() {
    FblLastSentTime = (int)SBUtils.GetTickCount();
    FblLastRecvTime = FblLastSentTime;
    FblLastSentSize = 0;
    FblLastRecvSize = 0;
  }

  /**
   * Opens a TCP connection to the web tunnel proxy and asks it, with CONNECT, for a tunnel to
   * FRemoteAddress:FRemotePort. Each pass of the loop builds a request, exchanges it through
   * SocksSendReceive, parses the status line and reads any challenge; it repeats only while an
   * auth scheme keeps More set and no 2xx has arrived. Returns 0 on success, AsyncConnect's -1
   * when the proxy cannot be reached, or 96269. NextHeader carries a digest header out so that
   * Connect's second call can start with it.
   */
  protected final int HTTPConnect(int Timeout, String[] NextHeader) {
    try {
      final $SBSocket$$_fpc_nestedvars$160 frame = new $SBSocket$$_fpc_nestedvars$160();
      AUTH_SEQ aSeq = new AUTH_SEQ();
      byte[] buf = new byte[0];
      String rAddr = "";
      String BasicCredentials = "";
      byte[] BasicCredentialsEnc = new byte[0];
      byte[] HttpRequest = new byte[0];
      String HttpRequestStr = "";
      byte[] HTTPResponse = new byte[0];
      String Header = "";
      String AuthData = "";
      int Port;
      int len;
      int result;
      boolean More = false;
      frame.$self = this;
      // Results of an earlier negotiation are discarded so the response headers and body describe
      // only this one.
      frame.$self.FWebTunnelResponseHeaders.clear();
      frame.$self.FWebTunnelResponseBody = "";
      // The target is saved and the proxy's address and port put in its place for AsyncConnect;
      // the finally block below puts the target back even when AsyncConnect throws.
      rAddr = frame.$self.FRemoteAddress;
      // Masking keeps the low 16 bits, so 66979 (65536 + 1443) becomes 1443.
      Port = frame.$self.FRemotePort & 65535;
      frame.$self.FRemoteAddress = frame.$self.FWebTunnelAddress;
      frame.$self.FRemotePort = frame.$self.FWebTunnelPort;
      // Every mode except 0 and 1 starts an auth sequence and sets More. The loop then keeps sending
      // CONNECT until a 2xx reply arrives or the auth code clears More.
      if (frame.$self.FWebTunnelAuthentication != 0 && frame.$self.FWebTunnelAuthentication != 1) {
        SBHTTPAuth.AuthInit(aSeq);
        aSeq.RequestURI = SBStrUtils.Format("%s:%d", new Object[] {rAddr, new Integer(Port)});
        aSeq.RequestMethod = 8;
        AuthData = "";
        More = true;
      }
      len = 2048;
      try {
        result = frame.$self.AsyncConnect(Timeout);
      }
      finally {
        frame.$self.FRemoteAddress = rAddr;
        frame.$self.FRemotePort = Port;
      }
      // One 2048-byte array holds both each request and each reply; the same 2048 is the read
      // limit given to SocksSendReceive.
      buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[len],  false,  true );
      try {
        // The request loop runs only if the connection to the proxy reached state 4; otherwise
        // result still holds AsyncConnect's failure.
        if (frame.$self.FState == 4) {
          do {
            // An authorization header is sent only when a mode is set and both the user id and the
            // password are non-empty; otherwise a bare CONNECT goes out.
            if (frame.$self.FWebTunnelAuthentication != 0 && (frame.$self.FWebTunnelUserId == null ? 0 : frame.$self.FWebTunnelUserId.length()) != 0 && (frame.$self.FWebTunnelPassword == null ? 0 : frame.$self.FWebTunnelPassword.length()) != 0) {
              if (frame.$self.FWebTunnelAuthentication == 1) {
                BasicCredentials = SBStrUtils.Format("%s:%s", new Object[] {frame.$self.FWebTunnelUserId, frame.$self.FWebTunnelPassword});
                // the first call only reports the required output length
                len = 0;
                byte[][] EncRef = new byte[][] {BasicCredentialsEnc};
                int[] LenRef = new int[] {len};
                SBEncoding.Base64Encode(SBUtils.GetBytesStr(BasicCredentials), EncRef, LenRef, false);
                BasicCredentialsEnc = EncRef[0];
                len = LenRef[0];
                // The second Base64Encode call fills an array of the length the first one
                // reported, and the array is resized again to the length actually written; a zero
                // length skips the second call.
                BasicCredentialsEnc = (byte[])system.fpc_setlength_dynarr_generic(BasicCredentialsEnc, new byte[len],  false,  true );
                if (len > 0) {
                  EncRef[0] = BasicCredentialsEnc;
                  LenRef[0] = len;
                  SBEncoding.Base64Encode(SBUtils.GetBytesStr(BasicCredentials), EncRef, LenRef, false);
                  BasicCredentialsEnc = EncRef[0];
                  len = LenRef[0];
                  BasicCredentialsEnc = (byte[])system.fpc_setlength_dynarr_generic(BasicCredentialsEnc, new byte[len],  false,  true );
                }
                // A literal IPv6 target goes in brackets in both the request line and the Host
                // header, e.g. "CONNECT [::1]:443"; if the lookup fails the target is treated as
                // not IPv6.
                boolean AddrIPv6 = false;
                try {
                  if (SBSocket.IsIPv6Address(InetAddress.getByName(rAddr)))
                    AddrIPv6 = true;
                }
                catch (Throwable e) {
                }
                // Basic mode never sets More, so the loop makes exactly one exchange with these
                // credentials.
                if (!AddrIPv6) {
                  HttpRequestStr = SBStrUtils.Format("CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n" +  frame.$self.GetRequestHeaders() +  "Proxy-Authorization: Basic %s\r\n\r\n", new Object[] {rAddr, new Integer(Port).toString(), rAddr, new Integer(Port).toString(), SBUtils.GetStringASCII(BasicCredentialsEnc, 0, BasicCredentialsEnc != null ? BasicCredentialsEnc.length : 0)} );
                } else {
                  HttpRequestStr = SBStrUtils.Format("CONNECT [%s]:%s HTTP/1.1\r\nHost: [%s]:%s\r\n" +  frame.$self.GetRequestHeaders() +  "Proxy-Authorization: Basic %s\r\n\r\n", new Object[] {rAddr, new Integer(Port).toString(), rAddr, new Integer(Port).toString(), SBUtils.GetStringASCII(BasicCredentialsEnc, 0, BasicCredentialsEnc != null ? BasicCredentialsEnc.length : 0)} );
                }
              } else {
                if (frame.$self.FWebTunnelAuthentication == 2) {
                  // Digest mode builds a header only after the proxy has sent challenge data. On
                  // the first pass AuthData is empty and the header from NextHeader is used, which
                  // is "" on Connect's first call; a built header is also written to NextHeader so
                  // a repeated HTTPConnect can send it at once.
                  if ((AuthData == null ? 0 : AuthData.length()) > 0) {
                    String[] HeaderRef = new String[] {Header};
                    boolean[] MoreRef = new boolean[] {More};
                    SBHTTPAuth.AddAuthorizationHeader(HeaderRef, SBHTTPAuth.cDigest, AuthData, frame.$self.FWebTunnelUserId, frame.$self.FWebTunnelPassword, MoreRef, true, aSeq);
                    Header = HeaderRef[0];
                    More = MoreRef[0];
                    NextHeader[0] = Header;
                  } else
                    Header = NextHeader[0];
                } else if (frame.$self.FWebTunnelAuthentication == 3) {
                  String[] HeaderRef = new String[] {Header};
                  boolean[] MoreRef = new boolean[] {More};
                  SBHTTPAuth.AddAuthorizationHeader(HeaderRef, SBHTTPAuth.cNTLM, AuthData, frame.$self.FWebTunnelUserId, frame.$self.FWebTunnelPassword, MoreRef, true, aSeq);
                  Header = HeaderRef[0];
                  More = MoreRef[0];
                }
                // This lookup has no catch of its own, so a name that cannot be resolved leaves
                // HTTPConnect as an exception once the finally block has run.
                if (!SBSocket.IsIPv6Address(InetAddress.getByName(rAddr))) {
                  // Keep-alive asks the proxy to hold the connection open, since every further
                  // auth round goes over this same connection; Header forms its own line before
                  // the blank line that ends the request.
                  HttpRequestStr = SBStrUtils.Format("CONNECT %s:%d HTTP/1.1\r\nHost: %s:%d\r\nProxy-Connection: keep-alive\r\n" +  frame.$self.GetRequestHeaders() +  "%s\r\n\r\n", new Object[] {rAddr, new Integer(Port), rAddr, new Integer(Port), Header} );
                } else {
                  HttpRequestStr = SBStrUtils.Format("CONNECT [%s]:%d HTTP/1.1\r\nHost: [%s]:%d\r\nProxy-Connection: keep-alive\r\n" +  frame.$self.GetRequestHeaders() +  "%s\r\n\r\n", new Object[] {rAddr, new Integer(Port), rAddr, new Integer(Port), Header} );
                }
              }
            } else {
              boolean AddrIPv6 = false;
              try {
                if (SBSocket.IsIPv6Address(InetAddress.getByName(rAddr)))
                  AddrIPv6 = true;
              }
              catch (Throwable e) {
              }
              if (!AddrIPv6) {
                HttpRequestStr = SBStrUtils.Format("CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n" +  frame.$self.GetRequestHeaders() +  "\r\n", new Object[] {rAddr, new Integer(Port).toString(), rAddr, new Integer(Port).toString()} );
              } else {
                HttpRequestStr = SBStrUtils.Format("CONNECT [%s]:%s HTTP/1.1\r\nHost: [%s]:%s\r\n" +  frame.$self.GetRequestHeaders() +  "\r\n", new Object[] {rAddr, new Integer(Port).toString(), rAddr, new Integer(Port).toString()} );
              }
            }
            // The request bytes are copied to the start of buf, and psize tells SocksSendReceive
            // how many of them to send.
            HttpRequest = SBUtils.GetBytesStr(HttpRequestStr);
            int psize = HttpRequest == null ? 0 : HttpRequest.length;
            SBUtils.Move(HttpRequest, 0, buf, 0, psize);
            int cnt = 0;
            int rcvcnt = 0;
            byte[][] SendRef = new byte[][] {buf};
            int[] SentRef = new int[1];
            byte[][] RecvRef = new byte[][] {buf};
            int[] RecvCntRef = new int[1];
            // With NeedDoubleCRLF true the call reads until the collected bytes contain a blank
            // line (CRLFCRLF or LFLF), at most 2048 bytes, and the reply overwrites buf from index
            // 0.
            boolean sent = frame.$self.SocksSendReceive(Timeout, SendRef, psize, SentRef, RecvRef, 2048, RecvCntRef,  true );
            buf = SendRef[0];
            cnt = SentRef[0];
            buf = RecvRef[0];
            rcvcnt = RecvCntRef[0];
            // A failed exchange stores 96269 and ends the loop at once.
            if (!sent)
              result = 96269;
            if (cnt < 12)
              result = 96269;
            if (result == 96269)
              break;
            int maj = 0;
            int min = 0;
            int code = 0;
            // Status line read at fixed offsets: for "HTTP/1.1 407 ..." index 5 gives major 1,
            // index 7 minor 1, and 9-11 the code 407. A parse failure leaves that value 0; a bad
            // major number then fails the version check and a bad code counts as non-2xx.
            try {
              maj = Integer.parseInt(SBUtils.GetStringASCII(buf, 5, 1));
              min = Integer.parseInt(SBUtils.GetStringASCII(buf, 7, 1));
              code = Integer.parseInt(SBUtils.GetStringASCII(buf, 9, 3));
            }
            catch (Throwable e0) {
            }
            AuthData = $HTTPConnect$559$ExtractAuthData(frame, buf);
            // Only HTTP/1.0 and HTTP/1.1 replies pass; result is set afresh on each pass.
            if (maj == 1 && (min == 0 || min == 1))
              result = 0;
             else
              result = 96269;
            // A 2xx reply ends the loop even if the auth scheme still wanted another round.
            if (code / 100 == 2)
              More = false;
            // Only the first status code is kept, together with the headers and body of that
            // reply; later rounds leave them as they are.
            if (frame.$self.FProxyResult == 0 && code > 0) {
              frame.$self.FProxyResult = code;
              $HTTPConnect$559$ExtractResponseHeadersAndBody(frame, buf, rcvcnt);
            }
            // A non-2xx reply with no further auth round fails the connect and drops anything
            // buffered. A non-2xx such as 407 while More is set keeps result 0, and the loop sends
            // the next round.
            if (code / 100 != 2 && !More) {
              result = 96269;
              frame.$self.FBufLen = 0;
              frame.$self.FBufStart = 0;
            }
            // On a passing reply the bytes are copied to HTTPResponse to find where the header
            // block ends.
            if (result == 0) {
              AuthData = $HTTPConnect$559$ExtractAuthData(frame, buf);
              HTTPResponse = (byte[])system.fpc_setlength_dynarr_generic(HTTPResponse, new byte[rcvcnt],  false,  true );
              SBUtils.Move(buf, 0, HTTPResponse, 0, rcvcnt);
              cnt = SBStrUtils.SBPos(SBConstants.CRLFCRLFByteArray, HTTPResponse);
              // Bytes after the blank line are tunneled data that arrived with the reply. They go
              // back into FBuffer so the next Receive returns them first. This happens whenever
              // at least one byte follows: a terminator at 100 with rcvcnt 106 returns bytes
              // 104-105.
              if (cnt >= 0 && rcvcnt - 4 > cnt)
                frame.$self.ReturnData(buf, cnt + 4, rcvcnt - (cnt + 4));
               else {
                // Fallback for replies whose lines end in a bare LF: the terminator is 2 bytes, so
                // with "\n\n" at 50 and rcvcnt 55, bytes 52-54 are returned.
                cnt = SBStrUtils.SBPos(SBConstants.LFLFByteArray, HTTPResponse);
                if (cnt >= 0 && rcvcnt - 2 > cnt)
                  frame.$self.ReturnData(buf, cnt + 2, rcvcnt - (cnt + 2));
              }
            }
          }
          while (More);
        }
      }
      finally {
        // Once the exchange stage is reached the auth sequence is ended, and a failed tunnel
        // force-closes the proxy connection so no half-negotiated socket stays in state 4.
        SBHTTPAuth.AuthTerm(aSeq);
        if (frame.$self.FState == 4 && result != 0)
          frame.$self.Close(true);
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Returns the challenge text from the first Proxy-Authenticate header without its scheme word,
   * or "" when the header is missing. Pos and Delete count from 1: deleting P plus the tag length
   * removes everything through the tag and the one character after it, then everything through the
   * next space goes, and the rest is kept up to CR. For "Proxy-Authenticate: Digest realm="x"\r\n"
   * the result is realm="x".
   */
  final public static String $HTTPConnect$559$ExtractAuthData($SBSocket$$_fpc_nestedvars$160 frame, byte[] Buf) {
    String result;
    String Input = "";
    result = "";
    Input = SBUtils.StringOfBytes(Buf);
    int P = system.Pos(TElSocket.proxyAuthTag, Input);
    if (P < 1)
      return result;
    String[] InputRef = new String[] {Input};
    system.Delete(InputRef, 1, P + (TElSocket.proxyAuthTag == null ? 0 : TElSocket.proxyAuthTag.length()));
    Input = InputRef[0];
    P = system.Pos((byte)32, Input);
    InputRef[0] = Input;
    system.Delete(InputRef, 1, P);
    Input = InputRef[0];
    final int last = Input == null ? 0 : Input.length();
    for (int i = 1; i <= last; i++) {
      if (Input.charAt((i - 1)) == 13)
        break;
       else
        result =  result + system.fpc_uchar_to_unicodestr(Input.charAt((i - 1)));
    }
    return result;
  }

  /**
   * Fills FWebTunnelResponseBody with the bytes after the first CRLFCRLF and adds each header line
   * after the status line to FWebTunnelResponseHeaders; SBPos here counts from 0 and gives -1 when
   * nothing is found. For "HTTP/1.1 200 OK\r\nA: 1\r\nB: 2\r\n\r\nxyz" the blank line starts at 27
   * and the body is "xyz"; the loop adds "A: 1" (17-20) and then, finding no further CRLF, "B: 2"
   * (23-26).
   */
  final public static void $HTTPConnect$559$ExtractResponseHeadersAndBody($SBSocket$$_fpc_nestedvars$160 frame, byte[] Buf, int Size) {
    byte[] ABuf = new byte[0];
    String TmpS = "";
    ABuf = (byte[])system.fpc_setlength_dynarr_generic(ABuf, new byte[Size],  false,  true );
    SBUtils.Move(Buf, 0, ABuf, 0, Size);
    final int Len = SBStrUtils.SBPos(system.fpc_ansistr_to_unicodestr(SBConstants.CRLFCRLFByteArray), ABuf, 0);
    final int SepLen = SBConstants.CRLFCRLFByteArray == null ? 0 : SBConstants.CRLFCRLFByteArray.length();
    frame.$self.FWebTunnelResponseBody = SBUtils.StringOfBytes(SBStrUtils.SBCopy(ABuf, Len + SepLen, (ABuf == null ? 0 : ABuf.length) - (Len + SepLen)));
    // Cutting ABuf to Len bytes drops the blank line, so the last header line runs to the buffer's
    // end and is taken by the branch that finds no CRLF.
    ABuf = (byte[])system.fpc_setlength_dynarr_generic(ABuf, new byte[Len],  false,  true );
    final int DLen = (SBConstants.CRLFByteArray == null ? 0 : SBConstants.CRLFByteArray.length());
    // Starting just past the first CRLF skips the status line.
    int Index = SBStrUtils.SBPos(system.fpc_ansistr_to_unicodestr(SBConstants.CRLFByteArray), ABuf, 0) + DLen;
    int StartIndex;
    do {
      StartIndex = Index;
      Index = SBStrUtils.SBPos(system.fpc_ansistr_to_unicodestr(SBConstants.CRLFByteArray), ABuf, Index);
      if (Index != -1) {
        TmpS = SBUtils.StringOfBytes(SBStrUtils.SBCopy(ABuf, StartIndex, Index - StartIndex));
        Index += DLen;
      } else {
        TmpS = SBUtils.StringOfBytes(SBStrUtils.SBCopy(ABuf, StartIndex, Len - StartIndex));
      }
      frame.$self.FWebTunnelResponseHeaders.Add(TmpS);
    }
    while (Index != -1);
  }

  /**
   * TCP_NODELAY is the opposite of Nagle, so Value true calls setTcpNoDelay(false). Below state 2
   * nothing is applied; Init calls this again once it has reached state 2.
   */
  protected final void DoSetUseNagle(boolean Value) {
    try {
      if (FState >= 2)
        FSocket.setTcpNoDelay(!Value);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Puts Data[Start..Start+DataLen) in front of the unread bytes so the next Receive returns it
   * first. The buffer is resized to DataLen plus the unread count, the unread part moved up by
   * DataLen and the new bytes written at 0: 3 unread and 5 returned give an 8-byte buffer. Because
   * FBuffer ends up exactly as long as what it holds, a later Receive may find it shorter than its
   * read size and read straight into the caller's array.
   */
  protected final void ReturnData(byte[] Data, int Start, int DataLen) {
    int Remaining = FBufLen - FBufStart;
    FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[DataLen + Remaining],  false,  true );
    SBUtils.Move(FBuffer, FBufStart, FBuffer, DataLen, Remaining);
    SBUtils.Move(Data, Start, FBuffer, 0, DataLen);
    FBufStart = 0;
    FBufLen = FBuffer == null ? 0 : FBuffer.length;
  }

  /**
   * Like ReturnData but places Data after the unread bytes: the unread part moves to index 0 and
   * the new bytes follow, so 3 unread plus 5 new give an 8-byte buffer with the new bytes at 3-7.
   */
  protected final void AppendData(byte[] Data, int Start, int DataLen) {
    int Remaining = FBufLen - FBufStart;
    FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[DataLen + Remaining],  false,  true );
    SBUtils.Move(FBuffer, FBufStart, FBuffer, 0, Remaining);
    SBUtils.Move(Data, Start, FBuffer, Remaining, DataLen);
    FBufStart = 0;
    FBufLen = FBuffer == null ? 0 : FBuffer.length;
  }

  /**
   * Connects to FSocksServer:FSocksPort through AsyncConnect, with the target swapped out and
   * restored around the call, then runs the SOCKS handshake FSocksVersion selects over that
   * connection. Returns AsyncConnect's result when the proxy is unreachable, 0 on success, 96264
   * when a step breaks out of the negotiation block, or for SOCKS 5 the server's nonzero reply
   * code. A failure after the proxy connection is made closes it without forcing.
   */
  protected final int SocksConnect(int Timeout) {
    int result;
    byte[] rAddr = new byte[0];
    int Port;
    byte[] buf = new byte[0];
    byte[] TmpBuf = new byte[0];
    InetAddress rIP = null;
    int Ptr;
    int cnt = 0;
    try {
      // The target host kept as bytes also serves as the name that the SOCKS 4a and SOCKS 5 name
      // forms send.
      rAddr = SBUtils.GetBytesStr(FRemoteAddress);
      Port = FRemotePort & 65535;
      FRemoteAddress = FSocksServer;
      FRemotePort = FSocksPort;
      try {
        result = AsyncConnect(Timeout);
      }
      finally {
        FRemoteAddress = SBUtils.StringOfBytes(rAddr);
        FRemotePort = Port;
      }
      if (TElSocket$State$public$getter$239() == 4) {
        // result starts as 96264 so that every break out of the labeled block, and every reply
        // that is not accepted, reports failure.
        result = 96264;
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[1024],  false,  true );
        try {
          // Each break negotiation skips the remaining steps and falls through to the finally,
          // which closes the proxy connection because result is still nonzero.
          negotiation: {
            if (FSocksVersion != 1) {
              // SOCKS 4 / 4a
              buf[0] = 4;
              buf[1] = 1;
              // Request layout: port high byte at 2 and low byte at 3, IPv4 address at 4-7, user
              // id from 8 and a terminating zero; port 443 puts 1 and 187 at bytes 2-3. Ptr is the
              // request length, so user id "bob" puts the zero at 11 and gives Ptr 12.
              buf[2] = (byte)(Port >>> 8 & 255);
              buf[3] = (byte)(Port & 255);
              cnt = (FSocksUserCode == null ? 0 : FSocksUserCode.length());
              if (cnt > 0)
                SBUtils.Move(SBUtils.GetBytesStr(FSocksUserCode), 0, buf, 8, cnt);
              Ptr = cnt + 8 + 1;
              buf[Ptr - 1] = 0;
              try {
                // InetAddress.getByName accepts a literal address or a name the system can
                // resolve; only when it fails does the code turn to FDNS or, with
                // FSocksResolveAddress set, send the name for the proxy to resolve.
                rIP = InetAddress.getByName(SBUtils.StringOfBytes(rAddr));
              }
              catch (Throwable e5) {
                rIP = null;
              }
              if (rIP != null) {
                byte[][] bufRef = new byte[][] {buf};
                SBUtils.PlaceIntToByteArray(bufRef, 4, SBSocket.AddressToInt(rIP));
                buf = bufRef[0];
              } else if (!FSocksResolveAddress) {
                // The host is resolved through FDNS with the IPv6 flag off; a failed lookup
                // abandons the handshake.
                rIP = FDNS.ResolveHostName(SBUtils.StringOfBytes(rAddr), false);
                if (rIP == null)
                  break negotiation;
                byte[][] bufRef = new byte[][] {buf};
                SBUtils.PlaceIntToByteArray(bufRef, 4, SBSocket.AddressToInt(rIP));
                buf = bufRef[0];
              } else {
                // Name form: the address field gets the fixed value below and the host name
                // follows the user id's zero with its own zero, so "host.example" (12 bytes) after
                // Ptr 12 fills 12-23, puts the zero at 24 and gives Ptr 25.
                cnt = rAddr == null ? 0 : rAddr.length;
                byte[][] bufRef = new byte[][] {buf};
                SBUtils.PlaceIntToByteArray(bufRef, 4, -16777216);
                buf = bufRef[0];
                SBUtils.Move(rAddr, 0, buf, Ptr, cnt);
                Ptr = Ptr + cnt + 1;
                buf[Ptr - 1] = 0;
              }
              byte[][] sendRef = new byte[][] {buf};
              int[] sentRef = new int[1];
              byte[][] readRef = new byte[][] {buf};
              int[] readCntRef = new int[1];
              // NeedDoubleCRLF false makes SocksSendReceive return after the first read that
              // succeeds, with readCntRef holding the bytes received.
              boolean bool = SocksSendReceive(Timeout, sendRef, Ptr, sentRef, readRef, 1024, readCntRef,  false );
              buf = sendRef[0];
              cnt = sentRef[0];
              buf = readRef[0];
              cnt = readCntRef[0];
              // Only a reply whose byte 1 is 90 is accepted; with 12 bytes read, bytes 8-11 go
              // back into FBuffer.
              if (bool && ((buf[1] & 255)) == 90) {
                result = 0;
                if (result == 0 && cnt > 8)
                  ReturnData(buf, 8, cnt - 8);
              }
            } else {
              // SOCKS 5
              Ptr = 4;
              // Greeting: mode 0 sends the first 3 bytes of the value placed at offset 0, mode 1
              // the first 4 bytes of its value.
              switch (FSocksAuthentication) {
                case 0:
                  {
                    byte[][] bufRef = new byte[][] {buf};
                    SBUtils.PlaceIntToByteArray(bufRef, 0, 261);
                    buf = bufRef[0];
                  }
                  Ptr = 3;
                  break;
                case 1:
                  {
                    byte[][] bufRef = new byte[][] {buf};
                    SBUtils.PlaceIntToByteArray(bufRef, 0, 33554949);
                    buf = bufRef[0];
                  }
                  break;
                default:
              }
              byte[][] sendRef = new byte[][] {buf};
              int[] sentRef = new int[1];
              byte[][] readRef = new byte[][] {buf};
              int[] readCntRef = new int[1];
              boolean bool1 = SocksSendReceive(Timeout, sendRef, Ptr, sentRef, readRef, 1024, readCntRef,  false );
              buf = sendRef[0];
              cnt = sentRef[0];
              buf = readRef[0];
              cnt = readCntRef[0];
              // The handshake is abandoned when the exchange fails or the server answers 5, 255.
              if (!bool1 || (((buf[0] & 255)) == 5 && ((buf[1] & 255)) == 255))
                break negotiation;
              // When the server picks method 2, a username/password sub-negotiation follows: 1,
              // user length, user, password length, password. User "bob" and password "pw" give
              // 1,3,b,o,b,2,p,w and Ptr 8. A reply whose byte 1 is not 0 abandons the handshake.
              if (((buf[0] & 255)) == 5 && ((buf[1] & 255)) == 2) {
                cnt = (FSocksUserCode == null ? 0 : FSocksUserCode.length());
                buf[0] = 1;
                buf[1] = (byte)(cnt & 255);
                if (cnt > 0)
                  SBUtils.Move(SBUtils.GetBytesStr(FSocksUserCode), 0, buf, 2, cnt);
                Ptr = (FSocksPassword == null ? 0 : FSocksPassword.length());
                buf[2 + cnt] = (byte)(Ptr & 255);
                if (Ptr > 0)
                  SBUtils.Move(SBUtils.GetBytesStr(FSocksPassword), 0, buf, 3 + cnt, Ptr);
                Ptr = Ptr + cnt + 3;
                sendRef[0] = buf;
                readRef[0] = buf;
                boolean bool2 = SocksSendReceive(Timeout, sendRef, Ptr, sentRef, readRef, 1024, readCntRef,  false );
                buf = sendRef[0];
                cnt = sentRef[0];
                buf = readRef[0];
                cnt = readCntRef[0];
                if (!bool2 || ((buf[1] & 255)) != 0)
                  break negotiation;
              }
              // Connect request: 5, 1, 0, address type, address from 4, then the port. Ptr starts
              // at 8, the end of a 4-byte address, and grows by 12 for a 16-byte one; the type
              // byte is 1 for 4 bytes and 4 for 16.
              Ptr = 8;
              try {
                rIP = InetAddress.getByName(SBUtils.StringOfBytes(rAddr));
              }
              catch (Throwable e2) {
                rIP = null;
              }
              if (rIP != null) {
                TmpBuf = SBUtils.JByteArrayToByteArray(rIP.getAddress());
                SBUtils.Move(TmpBuf, 0, buf, 4, TmpBuf == null ? 0 : TmpBuf.length);
                if (SBSocket.IsIPv6Address(rIP))
                  Ptr += 12;
                buf[2] = 0;
                if (!SBSocket.IsIPv6Address(rIP))
                  buf[3] = 1;
                 else
                  buf[3] = 4;
              } else if (!FSocksResolveAddress) {
                // FDNS is asked with FSocksUseIPv6 as the family preference; a null result throws
                // at getAddress and lands in the same catch as a failed lookup.
                try {
                  rIP = FDNS.ResolveHostName(SBUtils.StringOfBytes(rAddr), FSocksUseIPv6);
                  TmpBuf = SBUtils.JByteArrayToByteArray(rIP.getAddress());
                  SBUtils.Move(TmpBuf, 0, buf, 4, TmpBuf == null ? 0 : TmpBuf.length);
                  if (SBSocket.IsIPv6Address(rIP))
                    Ptr += 12;
                }
                catch (Throwable e3) {
                  break negotiation;
                }
                buf[2] = 0;
                if (!SBSocket.IsIPv6Address(rIP))
                  buf[3] = 1;
                 else
                  buf[3] = 4;
              } else {
                // Name form: type 3, length byte at 4 and the name from 5, so "host.example" (12
                // bytes) ends at 16, Ptr becomes 17 and the port fills 17-18.
                Ptr = rAddr == null ? 0 : rAddr.length;
                SBUtils.Move(rAddr, 0, buf, 5, Ptr);
                buf[4] = (byte)(Ptr & 255);
                buf[2] = 0;
                buf[3] = 3;
                Ptr += 5;
              }
              buf[0] = 5;
              buf[1] = 1;
              // The port goes big-endian right after the address, and Ptr then covers the whole
              // request: 10 bytes for IPv4, 22 for IPv6.
              buf[Ptr] = (byte)(Port >>> 8 & 255);
              buf[Ptr + 1] = (byte)(Port & 255);
              Ptr += 2;
              sendRef[0] = buf;
              readRef[0] = buf;
              boolean bool3 = SocksSendReceive(Timeout, sendRef, Ptr, sentRef, readRef, 1024, readCntRef,  false );
              buf = sendRef[0];
              cnt = sentRef[0];
              buf = readRef[0];
              cnt = readCntRef[0];
              if (bool3) {
                int SelectRes = 0;
                // Reply byte 1 becomes the result, so 0 means success and any other code is what
                // SocksConnect returns.
                result = buf[1] & 255;
                if (SelectRes != 0) {
                  result = SelectRes;
                } else if (result != -1) {
                  int realDataLen;
                  // The reply's length follows its address type: 10 bytes for type 1, 4 + 1 + name
                  // length + 2 for type 3, 22 for type 4. Bytes read past that length go back to
                  // FBuffer, e.g. 15 bytes with type 1 return 5; an unknown type returns nothing.
                  switch (buf[3] & 255) {
                    case 1:
                      realDataLen = 10;
                      break;
                    case 3:
                      realDataLen = (buf[4] & 255) + 1 + 4 + 2;
                      break;
                    case 4:
                      realDataLen = 22;
                      break;
                    default:
                      realDataLen = -1;
                  }
                  if (realDataLen != -1 && cnt > realDataLen)
                    ReturnData(buf, realDataLen, cnt - realDataLen);
                }
              }
            }
          }
        }
        finally {
          // A failed handshake closes the proxy connection gracefully, which can wait up to
          // Close's default drain time.
          if (result != 0 && TElSocket$State$public$getter$239() == 4)
            Close(false);
        }
      }
    }
    finally {
      buf = new byte[0];
      TmpBuf = new byte[0];
    }
    return result;
  }

  /**
   * Brings the object from state 0 to 2 by creating whichever of the three sockets is still
   * missing; in state 2 it only resets the buffer indexes. Returns 0, or -1 with state 0 if
   * creating a socket throws. Any other state raises 96258.
   */
  protected final int Init(boolean UseIPv6) {
    try {
      int result;
      if (FState != 0 && FState != 2)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Init"} ),  96258);
      // Buffered bytes are dropped on every permitted call, including a repeat call in state 2.
      FBufStart = 0;
      FBufLen = 0;
      if (FState != 0) {
        result = 0;
      } else {
        FState = 1;
        result = 0;
        try {
          if (FSocket == null) {
            FSocket = new Socket();
          }
          if (FDgrSocket == null) {
            FDgrSocket = new DatagramSocket();
          }
          if (FServerSocket == null) {
            FServerSocket = new ServerSocket();
          }
          // true sets FUsingIPv6; false leaves it as it was until Close clears it.
          if (UseIPv6)
            FUsingIPv6 = true;
        }
        catch (Throwable e0) {
          result = -1;
          FState = 0;
        }
      }
      if (result == 0)
        FState = 2;
      // The socket Init holds follows FUseNagle.
      DoSetUseNagle(FUseNagle);
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Sends one block and collects the reply: waits until the stream socket is writable, calls Send
   * once, then repeatedly waits for readability and appends each Receive result to readBuf[0] at a
   * running offset. Returns true after the first read when NeedDoubleCRLF is false, or once the
   * data holds CRLFCRLF or LFLF; false on timeout, on a selector error or when Send or Receive
   * fails. Timeout 0 means no limit, and wasSent reports the bytes written.
   */
  protected final boolean SocksSendReceive(int Timeout, byte[][] sendBuf, int sendBufSize, int[] wasSent, byte[][] readBuf, int readBufSize, int[] wasRead, boolean NeedDoubleCRLF) {
    int TimeoutV;
    Selector Sel;
    SelectableChannel SC;
    boolean Blocking;
    SelectionKey SelKey;
    int SelectRes;
    int StartTime;
    int Elapsed;
    byte[] buf = new byte[0];
    byte[] CRLFCRLF = new byte[0];
    byte[] LFLF = new byte[0];
    int wasReadPart = 0;
    CRLFCRLF = (byte[])system.fpc_setlength_dynarr_generic(CRLFCRLF, new byte[4],  false,  true );
    CRLFCRLF[0] = 13;
    CRLFCRLF[1] = 10;
    CRLFCRLF[2] = 13;
    CRLFCRLF[3] = 10;
    LFLF = (byte[])system.fpc_setlength_dynarr_generic(LFLF, new byte[2],  false,  true );
    LFLF[0] = 10;
    LFLF[1] = 10;
    wasSent[0] = 0;
    StartTime = (int)SBUtils.GetTickCount();
    do {
      // Elapsed is measured from one StartTime across both phases, so the write wait and the read
      // loop share a single Timeout budget.
      Elapsed = SBUtils.TickDiff(StartTime, (int)SBUtils.GetTickCount());
      // The mask reads Elapsed as unsigned, so a negative difference counts as a very large one
      // and ends the wait.
      if (Timeout > 0 && (Elapsed & 0xFFFFFFFFL) >= Timeout)
        return false;
      if (Timeout != 0)
        TimeoutV = Timeout - Elapsed;
       else
        TimeoutV = 0;
      SelectRes = -1;
      try {
        // Each wait opens a temporary Selector and switches the channel to non-blocking, which
        // registration requires; the finally restores the old blocking mode before Send or Receive
        // use the channel again, and closes the Selector.
        Sel = Selector.open();
        SC = FSocket.getChannel();
        Blocking = SC.isBlocking();
        SC.configureBlocking( false );
        SelKey = SC.register(Sel, SelectionKey.OP_WRITE);
        try {
          // Selector.select(0) waits with no limit, which Timeout 0 asks for; under a real timeout
          // a zero remaining time is raised to 1 ms to keep the wait bounded.
          if (TimeoutV == 0 && Timeout != 0)
            TimeoutV = 1;
          if (Sel.select(TimeoutV) <= 0)
            SelectRes = 0;
           else
            SelectRes = 1;
        }
        finally {
          SelKey.cancel();
          SC.configureBlocking(Blocking);
          Sel.close();
        }
      }
      catch (Throwable e1) {
        SelectRes = -1;
      }
      // A select timeout loops back to the top until Timeout runs out, a selector error leaves the
      // loop with false, and only a writable socket gets here.
      if (SelectRes != 0 && SelectRes != -1) {
        int[] SentRef = new int[] {wasSent[0]};
        // Only one Send is made; wasSent receives how many bytes it wrote.
        int sendRes = Send(sendBuf[0], 0, sendBufSize, SentRef);
        wasSent[0] = SentRef[0];
        if (sendRes == -1)
          return false;
        int Ptr0 = 0;
        // readBuf is zeroed only after the send, which matters because both callers pass the same
        // array as sendBuf and readBuf.
        system.fillchar(readBuf[0], readBufSize,  (byte)0 );
        wasRead[0] = 0;
        while (true) {
          Elapsed = (int)SBUtils.GetTickCount() - StartTime;
          if (Timeout > 0 && (Elapsed & 0xFFFFFFFFL) >= Timeout)
            return false;
          if (Timeout != 0)
            TimeoutV = (int)(Timeout - (Elapsed & 0xFFFFFFFFL));
           else
            TimeoutV = 0;
          SelectRes = -1;
          try {
            Sel = Selector.open();
            SC = FSocket.getChannel();
            Blocking = SC.isBlocking();
            SC.configureBlocking( false );
            SelKey = SC.register(Sel, SelectionKey.OP_READ);
            try {
              if (TimeoutV == 0 && Timeout != 0)
                TimeoutV = 1;
              if (Sel.select(TimeoutV) <= 0)
                SelectRes = 0;
               else
                SelectRes = 1;
            }
            finally {
              SelKey.cancel();
              SC.configureBlocking(Blocking);
              Sel.close();
            }
          }
          catch (Throwable e2) {
            SelectRes = -1;
          }
          // A read-wait timeout just repeats the wait and the Timeout check at the top of the loop
          // ends it; a selector error returns false.
          if (SelectRes == 0 || SelectRes == -1) {
            if (SelectRes == -1)
              return false;
            continue;
          }
          // Each read asks for at most the space still left in readBuf, because readBufSize
          // shrinks by every read: with 2048 and a first read of 1500, the second asks for at most
          // 548.
          buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[readBufSize],  false,  true );
          byte[][] bBuf = new byte[][] {buf};
          int[] wasReadPartRef = new int[] {wasReadPart};
          int recvRes = Receive(bBuf, readBufSize, wasReadPartRef);
          buf = bBuf[0];
          wasReadPart = wasReadPartRef[0];
          if (recvRes == -1)
            return false;
          SBUtils.Move(buf, 0, readBuf[0], Ptr0, wasReadPart);
          Ptr0 += wasReadPart;
          wasRead[0] += wasReadPart;
          readBufSize -= wasReadPart;
          if (!NeedDoubleCRLF)
            return true;
          // The whole collected data is scanned each time, so a terminator split across two reads
          // is still found; with 10 bytes collected, offsets 0-6 are tested for CRLFCRLF and 0-8
          // for LFLF.
          for (int I1 = 0; I1 <= wasRead[0] - 4; I1++) {
            if (SBUtils.CompareMem(readBuf[0], I1, CRLFCRLF, 0, CRLFCRLF == null ? 0 : CRLFCRLF.length))
              return true;
          }
          for (int I1 = 0; I1 <= wasRead[0] - 2; I1++) {
            if (SBUtils.CompareMem(readBuf[0], I1, LFLF, 0, LFLF == null ? 0 : LFLF.length))
              return true;
          }
        }
      }
    }
    while (SelectRes != -1);
    return false;
  }

  /**
   * Resolves FRemoteAddress through FDNS, prepares the socket, binds the outgoing local address if
   * one is set, then connects to the resolved address and FRemotePort with a blocking connect that
   * has no timeout. Returns 0 after FinishAsyncConnect, or -1 with state 2. Throws 96258 for a
   * wrong state, 96260 for an unresolvable address, 96262 for an IPv4 address on an IPv6 socket
   * and 96259 when Init fails.
   */
  protected final int StartAsyncConnect() {
    try {
      int result;
      boolean UseIPv6;
      InetAddress RemoteIP;
      String s = "";
      if (TElSocket$State$public$getter$239() != 0 && TElSocket$State$public$getter$239() != 2 && TElSocket$State$public$getter$239() != 3)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "StartAsyncConnect"} ),  96258);
      // Before any stream socket exists the requested family steers the lookup; once one exists,
      // the family it already uses does.
      if (FSocket == null)
        UseIPv6 = FUseIPv6;
       else
        UseIPv6 = FUsingIPv6;
      RemoteIP = FDNS.ResolveHostName(FRemoteAddress, UseIPv6);
      if (RemoteIP == null)
        throw new EElSocketError("Invalid address",  96260);
      // An IPv4 result is refused on a socket already in IPv6 mode and otherwise turns UseIPv6
      // off; an IPv6 result keeps the choice made above.
      if (!SBSocket.IsIPv6Address(RemoteIP)) {
        if (FUsingIPv6)
          throw new EElSocketError("Socket handle is IPv6 and could not be used with IPv4 address",  96262);
         else
          UseIPv6 = false;
      }
      if (FSocket == null) {
        SetSocketType(0);
        if (Init(UseIPv6) != 0)
          throw new EElSocketError("Not a socket",  96259);
      }
      result = 0;
      // The local binding is applied only when an interface address is set and the socket is not
      // yet bound (state 3); Bind moves it to 3 on success.
      s = FLocalBinding.TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
      if ((s == null ? 0 : s.length()) != 0 && FState != 3)
        result = Bind(true,  false);
      if (result == 0) {
        if (TElSocket$State$public$getter$239() != 2 && TElSocket$State$public$getter$239() != 3)
          throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "StartAsyncConnect"} ),  96258);
        LastNetError = 0;
        try {
          FState = 1;
          result = 0;
          // The connect uses a fresh socket opened through SocketChannel in place of the one Init
          // made, so FSocket.getChannel works for the selector-based methods.
          FSocket = SocketChannel.open().socket();
          FSocket.connect(new  InetSocketAddress(RemoteIP, TElSocket$Port$public$getter$262()) );
        }
        catch (Throwable e0) {
          result = -1;
          FState = 2;
        }
        if (result == 0)
          FState = 4;
         else
          FState = 2;
        if (FState == 4) {
          FinishAsyncConnect();
        } else if (FState != 6)
          result = -1;
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Reads and discards incoming data after output has been shut, until the peer ends the stream
   * (read returns -1), a wait or read yields nothing, or Timeout ms have elapsed; Timeout 0 means
   * no limit. With no stream socket res stays -1 and the loop ends at once.
   */
  protected final void PollRemainingDataForShutdown(int Timeout) throws IOException {
    Date StartTime;
    int Elapsed;
    ByteBuffer Buf;
    int res = -1;
    // One 64 KiB buffer serves the whole drain.
    int ToRecv = 65536;
    Buf = ByteBuffer.allocate(ToRecv);
    Elapsed = 0;
    while (Timeout > Elapsed || Timeout == 0) {
      StartTime = SBUtils.Now();
      if (FSocket != null) {
        SocketChannel SC = FSocket.getChannel();
        boolean Blocking = SC.isBlocking();
        Selector Sel = Selector.open();
        try {
          SC.configureBlocking( false );
          SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_READ);
          try {
            // Timeout 0 waits with no limit; otherwise only for the remaining time.
            if (Sel.select(Timeout == 0 ? 0 : Timeout - Elapsed) > 0)
              res = SC.read(Buf);
             else
              res = 0;
          }
          finally {
            SelKey.cancel();
            SC.configureBlocking(Blocking);
          }
        }
        finally {
          Sel.close();
        }
      }
      if (res == -1 || res == 0)
        break;
      // Each round adds its duration rounded up: getTime gives whole ms and 0.5 is added before
      // rounding, so a 20 ms round counts 21 and a 0 ms round still counts 1.
      Elapsed += Math.round(SBUtils.Now().getTime() - StartTime.getTime() + 0.5F);
    }
  }

  /**
   * Registered on FDNS by the constructor. Forwards a key request to FOnDNSKeyNeeded when a
   * handler is assigned, passing Key and ReleaseKey through one-element arrays and writing the
   * handler's values back; with no handler both stay as the DNS layer gave them.
   */
  protected final void HandleDNSKeyNeeded(TObject Sender, String Owner, short keyTag, byte algorithmRaw, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey) {
    int KeyTag = keyTag & 0xffff;
    short Algorithm = (short) (algorithmRaw & 0xff);
    if (((TSBDNSKeyNeededEvent) FOnDNSKeyNeeded).method.code != null) {
      TElDNSPublicKeyRecord[] Key1 = new TElDNSPublicKeyRecord[1];
      Key1[0] = Key[0];
      boolean[] ReleaseKey1 = new boolean[1];
      ReleaseKey1[0] = ReleaseKey[0];
      ((TSBDNSKeyNeededEvent) FOnDNSKeyNeeded).invoke(this, Owner, (short) KeyTag, (byte)Algorithm, Key1, ReleaseKey1);
      Key[0] = Key1[0];
      ReleaseKey[0] = ReleaseKey1[0];
    }
  }

  /**
   * Forwards a key validation to FOnDNSKeyValidate and writes the handler's verdict back into
   * Valid. Unlike the other two handlers, a missing handler raises EElSocketError 42832 instead of
   * leaving the result alone.
   */
  protected final void HandleDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid) {
    try {
      if (((TSBDNSKeyValidateEvent) FOnDNSKeyValidate).method.code != null) {
        boolean[] Valid1 = new boolean[1];
        Valid1[0] = Valid[0];
        ((TSBDNSKeyValidateEvent) FOnDNSKeyValidate).invoke(this, Key, Valid1);
        Valid[0] = Valid1[0];
      } else
        throw new EElSocketError("DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.",  42832);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Passes a finished lookup on to FOnDNSResolve when one is assigned; without one the event is
   * dropped.
   */
  protected final void HandleDNSResolve(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte securityRaw) {
    short SecurityStatus = (short) (securityRaw & 0xff);
    if (((TSBDNSResolveEvent) FOnDNSResolve).method.code != null)
      ((TSBDNSResolveEvent) FOnDNSResolve).invoke(this, HostName, Response, ResolveResult, (byte)SecurityStatus);
  }

  /**
   * The given settings are passed to Assign on the binding object this socket owns; FLocalBinding
   * keeps pointing at that owned object, which Destroy frees.
   */
  public final void SetLocalBinding(TElClientSocketBinding value) {
    FLocalBinding.Assign(value);
  }

  /**
   * Same as SetLocalBinding for the binding Bind uses when listening.
   */
  public final void SetListenBinding(TElClientSocketBinding value) {
    FListenBinding.Assign(value);
  }

  /**
   * Only a bound (3) or connected (4) socket has a local address to name; any other state gives
   * "". getHostName may perform a reverse lookup of the bound address.
   */
  public final String GetLocalHostName() throws UnknownHostException {
    String result;
    InetAddress Addr;
    result = "";
    if (TElSocket$State$public$getter$239() == 3 || TElSocket$State$public$getter$239() == 4) {
      Addr = InetAddress.getByName(TElSocket$BoundAddress$public$getter$248());
      result = Addr.getHostName();
    }
    return result;
  }

  /**
   * Stores the choice and applies it at once when the state is 2 or above; otherwise Init applies
   * it later.
   */
  public final void SetUseNagle(boolean Value) {
    FUseNagle = Value;
    DoSetUseNagle(Value);
  }

  /**
   * The address may change only in states 0, 2 and 3. It is stored in ASCII form through
   * SBPunycode.ToASCII, and GetAddress converts it back with ToUnicode.
   */
  public final void SetAddress(String Value) {
    try {
      if (FState != 0 && FState != 2 && FState != 3)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "SetAddress"} ),  96258);
      FRemoteAddress = SBPunycode.ToASCII(Value);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public final String GetAddress() {
    String result;
    result = "";
    result = SBPunycode.ToUnicode(FRemoteAddress);
    return result;
  }

  public final void SetWebTunnelRequestHeaders(TElStringList Value) {
    FWebTunnelRequestHeaders.Assign(Value);
  }

  /**
   * Stored in ASCII form like SetAddress, and GetWebTunnelAddress converts it back; HTTPConnect
   * dials this address.
   */
  public final void SetWebTunnelAddress(String Value) {
    FWebTunnelAddress = SBPunycode.ToASCII(Value);
  }

  public final String GetWebTunnelAddress() {
    String result;
    result = "";
    result = SBPunycode.ToUnicode(FWebTunnelAddress);
    return result;
  }

  /**
   * Same state rule as SetAddress; the value is stored as given.
   */
  public final void SetPort(int Value) {
    try {
      if (FState != 0 && FState != 2 && FState != 3)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "SetPort"} ),  96258);
      FRemotePort = Value;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Enabling SOCKS turns web tunneling off and the other way round; each passes false to the other
   * setter, so the mutual calls stop after one step.
   */
  public final void SetUseSocks(boolean Value) {
    FUseSocks = Value;
    if (Value)
      SetUseWebTunneling(false);
  }

  public final void SetUseWebTunneling(boolean Value) {
    FUseWebTunneling = Value;
    if (Value)
      SetUseSocks(false);
  }

  /**
   * Setting the current value again is allowed in any state; only an actual change needs state 0.
   */
  public final void SetSocketType(int Value) {
    try {
      if (FSktType != Value) {
        if (FState != 0)
          throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "SetSocketType"} ),  96258);
        FSktType = Value;
      }
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public final int GetListenPort() {
    int result;
    result = 0;
    result = FListenBinding.TElCustomSocketBinding$Port$public$getter$63();
    return result;
  }

  public final void SetListenPort(int Value) {
    FListenBinding.TElCustomSocketBinding$Port$public$setter$64(Value);
  }

  public final int GetListenPortRangeFrom() {
    int result;
    result = 0;
    result = FListenBinding.TElClientSocketBinding$PortRangeFrom$public$getter$76();
    return result;
  }

  /**
   * When Port is 0 and either range end is nonzero, Bind uses PortRangeFrom raised to at least 1;
   * PortRangeTo only decides whether a range is set.
   */
  public final void SetListenPortRangeFrom(int Value) {
    FListenBinding.TElClientSocketBinding$PortRangeFrom$public$setter$77(Value);
  }

  public final int GetListenPortRangeTo() {
    int result;
    result = 0;
    result = FListenBinding.TElClientSocketBinding$PortRangeTo$public$getter$80();
    return result;
  }

  public final void SetListenPortRangeTo(int Value) {
    FListenBinding.TElClientSocketBinding$PortRangeTo$public$setter$81(Value);
  }

  public final String GetListenAddress() {
    String result;
    result = "";
    result = FListenBinding.TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
    return result;
  }

  public final void SetListenAddress(String Value) {
    FListenBinding.TElCustomSocketBinding$LocalIntfAddress$public$setter$60(Value);
  }

  /**
   * Reads the peer of the live stream socket rather than FRemoteAddress, so after a tunnel or
   * SOCKS connect it gives the proxy's address.
   */
  public final String GetRemoteAddress() {
    String result;
    result = "";
    result = FSocket.getInetAddress().getHostAddress();
    return result;
  }

  /**
   * The owned FDNS object receives the settings through Assign and stays the instance Destroy
   * frees.
   */
  public final void SetDNS(TElDNSSettings ASettings) {
    FDNS.Assign(ASettings);
  }

  /**
   * Sets up an idle socket in state 0 with no native sockets yet, a 16384-byte FBuffer, SOCKS
   * version 1, bandwidth policy 1, two bindings, DNS settings and one request header carrying a
   * User-agent line. It also hooks this object's three Handle methods into FDNS's events so DNS
   * callbacks reach the socket's own handlers.
   */
  public TElSocket() {
    try {
      FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
      FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
      FOnDNSResolve = new TSBDNSResolveEvent();
      FSocket = null;
      FDgrSocket = null;
      FServerSocket = null;
      FUseIPv6 = false;
      FUsingIPv6 = false;
      FSktType = 0;
      FState = 0;
      FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[16384],  false,  true );
      FSocksVersion = 1;
      FProxyResult = 0;
      FShuttingDown = false;
      FLocalBinding = new TElClientSocketBinding();
      FListenBinding = new TElClientSocketBinding();
      LastNetError = 0;
      FDNS = new TElDNSSettings();
      // Each event object names a Handle method and lists its parameter types in order, then is
      // passed to fpcDeepCopy with FDNS's matching event as target; the type list must stay in
      // step with that method's signature.
      new TSBDNSKeyNeededEvent(this,  "HandleDNSKeyNeeded",  new Class[] {TObject.class, String.class, Short.TYPE, Byte.TYPE, TElDNSPublicKeyRecord[].class, boolean[].class} ).fpcDeepCopy(FDNS.FOnKeyNeeded);
      new  TSBDNSKeyValidateEvent(this,  "HandleDNSKeyValidate",  new Class[] {TObject.class, TElDNSPublicKeyRecord.class, boolean[].class} ).fpcDeepCopy(FDNS.FOnKeyValidate);
      new  TSBDNSResolveEvent(this,  "HandleDNSResolve",  new Class[] {TObject.class, String.class, TElDNSResourceRecordSet.class, Integer.TYPE, Byte.TYPE} ).fpcDeepCopy(FDNS.FOnResolve);
      // Policy 1 is the only value that Send, Receive, CanSend and CanReceive treat as throttling;
      // with any other value a speed limit has no effect.
      FBandwidthPolicy = 1;
      FWebTunnelRequestHeaders = new TElStringList();
      // Every CONNECT request carries this line through GetRequestHeaders unless the list is
      // replaced or cleared.
      FWebTunnelRequestHeaders.Add("User-agent: ObnoRix");
      FWebTunnelResponseHeaders = new TElStringList();
      FWebTunnelResponseBody = "";
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Closes without forcing, which may wait up to 60000 ms draining input, then frees the bindings,
   * DNS settings and header lists before the base class.
   */
  @Override
  public void Destroy() {
    Object[] objs;
    Close(false);
    objs = new Object[1];
    objs[0] = FLocalBinding;
    SBUtils.FreeAndNil(objs);
    FLocalBinding = (TElClientSocketBinding) objs[0];
    objs = new Object[1];
    objs[0] = FListenBinding;
    SBUtils.FreeAndNil(objs);
    FListenBinding = (TElClientSocketBinding) objs[0];
    objs = new Object[1];
    objs[0] = FDNS;
    SBUtils.FreeAndNil(objs);
    FDNS = (TElDNSSettings) objs[0];
    objs = new Object[1];
    objs[0] = FWebTunnelRequestHeaders;
    SBUtils.FreeAndNil(objs);
    FWebTunnelRequestHeaders = (TElStringList) objs[0];
    objs = new Object[1];
    objs[0] = FWebTunnelResponseHeaders;
    SBUtils.FreeAndNil(objs);
    FWebTunnelResponseHeaders = (TElStringList) objs[0];
    super.Destroy();
  }

  public final void ShutdownSocket() {
    ShutdownSocket(TElShutdownDirection.sdSendAndReceive);
  }

  /**
   * Acts only once until Close resets FShuttingDown, and does nothing without a stream socket.
   * Ordinal 0 shuts input, 1 output and 2 both; errors from either call are ignored.
   */
  public final void ShutdownSocket(TElShutdownDirection Direction) {
    if (!FShuttingDown) {
      if (FSocket != null) {
        FShuttingDown = true;
        try {
          if (Direction.fpcOrdinal() == 0 || Direction.fpcOrdinal() == 2)
            FSocket.shutdownInput();
          if (Direction.fpcOrdinal() == 1 || Direction.fpcOrdinal() == 2) {
            FSocket.shutdownOutput();
          }
        }
        catch (Throwable e) {
        }
      }
    }
  }

  /**
   * Uses a drain time of 60000 ms for a non-forced close.
   */
  public final void Close(boolean Forced) {
    Close(Forced, 60000);
  }

  /**
   * Closes the stream socket together with the datagram and server sockets Init made beside it;
   * without a stream socket, the datagram socket, or else the server socket. A non-forced close
   * of a stream socket first half-closes output and drains input for up to Timeout ms. With none
   * open and state 1, it only records CloseRequest and returns to state 0.
   */
  public final void Close(boolean Forced, int Timeout) {
    try {
      if (FSocket == null) {
        if (FDgrSocket == null) {
          if (FServerSocket == null) {
            if (FState == 1) {
              CloseRequest = true;
              FState = 0;
            }
          } else {
            FBufStart = 0;
            FBufLen = 0;
            // ShutdownSocket returns at once here because FSocket is null, so for these sockets a
            // non-forced close only resets FShuttingDown.
            if (!Forced) {
              ShutdownSocket(TElShutdownDirection.sdSendAndReceive);
              FShuttingDown = false;
            }
            FServerSocket.close();
            FServerSocket = null;
            FUsingIPv6 = false;
            FState = 0;
          }
        } else {
          FBufStart = 0;
          FBufLen = 0;
          if (!Forced) {
            ShutdownSocket(TElShutdownDirection.sdSendAndReceive);
            FShuttingDown = false;
          }
          FDgrSocket.close();
          FDgrSocket = null;
          FUsingIPv6 = false;
          FState = 0;
        }
      } else {
        FBufStart = 0;
        FBufLen = 0;
        if (!Forced) {
          // Output is shut first so the peer sees the end of the stream while remaining input is
          // still drained; failures while draining are ignored.
          ShutdownSocket(TElShutdownDirection.sdSend);
          try {
            PollRemainingDataForShutdown(Timeout);
          }
          catch (Throwable e) {
          }
          // Clearing the flag lets ShutdownSocket act again on the next connection.
          FShuttingDown = false;
        }
        try {
          FSocket.close();
        }
        catch (IOException e) {
        }
        FSocket = null;
        if (FDgrSocket != null) {
          FDgrSocket.close();
          FDgrSocket = null;
        }
        if (FServerSocket != null) {
          FServerSocket.close();
          FServerSocket = null;
        }
        FUsingIPv6 = false;
        FState = 0;
      }
      // LastNetError is cleared on every path that does not throw, including a close with nothing
      // open.
      LastNetError = 0;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Connects the stream socket directly to FRemoteAddress:FRemotePort, waiting at most Timeout ms
   * (0 waits without limit, as Socket.connect defines), and returns 0 or -1. The host name goes to
   * InetSocketAddress, so the system resolver is used rather than FDNS. HTTPConnect and
   * SocksConnect call it with the proxy's address swapped in. On success the state is 4, the local
   * endpoint is recorded and the throttling windows restart; a failure leaves the state where Init
   * put it.
   */
  public final int AsyncConnect(int Timeout) {
    try {
      int result;
      // Cleared here as well as in Connect, so a direct connect does not report an earlier proxy's
      // status.
      FProxyResult = 0;
      if (FState != 0 && FState != 2 && FState != 3)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "AsyncConnect"} ),  96258);
      if (FSocket == null) {
        SetSocketType(0);
        if (Init(TElSocket$UseIPv6$public$getter$322()) != 0)
          throw new EElSocketError("Not a socket",  96259);
      }
      try {
        // A new socket opened through SocketChannel replaces the one Init created, for the same
        // reason as in StartAsyncConnect.
        FSocket = SocketChannel.open().socket();
        FSocket.connect(new  InetSocketAddress(FRemoteAddress, FRemotePort), Timeout);
        FBoundAddress = FSocket.getLocalAddress().getHostAddress();
        FBoundPort = FSocket.getLocalPort();
        result = 0;
      }
      catch (Throwable e0) {
        result = -1;
      }
      if (result == 0)
        FState = 4;
      if (FState == 4) {
        DoAfterConnect();
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static void FinalizeWinSock(Class<? extends TElSocket> cls) {
  }

  public static void InitializeWinSock(Class<? extends TElSocket> cls) {
  }

  /**
   * Resolves Host with InetAddress.getByName and returns its textual address; UseIPv6 does not
   * affect the lookup, and a failure is rethrown unchanged.
   */
  public final String IPFromHost(String Host, boolean UseIPv6) {
    try {
      String result;
      InetAddress Addr;
      result = "";
      Addr = InetAddress.getByName(Host);
      result = Addr.getHostAddress();
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Returns up to DataLen bytes in Data[0] with the count in Received[0] and result 0 or -1. Bytes
   * held in FBuffer are served first without touching the network. Otherwise the allowed read size
   * comes from the incoming limit, and the channel is read either into FBuffer, after which a
   * recursive call serves from it, or straight into Data[0] when FBuffer is too short. Throws
   * 96258 outside state 4.
   */
  public final int Receive(byte[][] Data, int DataLen, int[] Received) {
    try {
      int result;
      int ToRecv;
      int ANow;
      if (TElSocket$State$public$getter$239() != 4)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Receive"} ),  96258);
      if (FBufStart >= FBufLen) {
        if (FIncomingSpeedLimit <= 0)
          ToRecv = DataLen;
         else if (FBandwidthPolicy == 1) {
          ToRecv = 0;
          ANow = (int)SBUtils.GetTickCount();
          // Quota loop: a new window starts once at least 1000 ticks have passed since
          // FblLastRecvTime and allows up to the full limit; inside a window only its unused quota
          // is allowed, and when none is left the thread sleeps 100 ms and tries again. XOR with
          // the sign bit makes the test an unsigned comparison, since -2147482648 is 1000 with its
          // sign bit flipped. With limit 1000 and 800 bytes already read in the window, a request
          // for 500 gets 200.
          while (true) {
            // at least a second has passed since the current quota started
            if ((SBUtils.TickDiff(FblLastRecvTime, ANow) ^ 0x80000000) >= -2147482648) {
              FblLastRecvSize = 0;
              ToRecv = (int)SBUtils.Min((long) DataLen, (long) FIncomingSpeedLimit);
              FblLastRecvTime = ANow;
              break;
            }
            ToRecv = (int)SBUtils.Min((long) DataLen, (long) (FIncomingSpeedLimit - FblLastRecvSize));
            if (ToRecv > 0)
              break;
            java.lang.Thread.sleep(100L);
            ANow = (int)SBUtils.GetTickCount();
          }
        } else
          ToRecv = DataLen;
        try {
          ByteBuffer Buf;
          // Reading into FBuffer needs it to hold at least ToRecv bytes; with no limit the read
          // asks for the whole buffer, 16384 bytes as the constructor sizes it, so a small request
          // still pulls in a larger block.
          if ((FBuffer == null ? 0 : FBuffer.length) >= ToRecv) {
            if (FIncomingSpeedLimit == 0)
              ToRecv = FBuffer == null ? 0 : FBuffer.length;
            Buf = ByteBuffer.allocate(ToRecv);
            result = FSocket.getChannel().read(Buf);
            SBUtils.Move(SBUtils.JByteArrayToByteArray(Buf.array()), 0, FBuffer, 0, result);
            FblLastRecvSize += result;
            // The data now sits at 0..FBufLen; FBufStart is already 0 because every path that
            // empties the buffer resets it.
            FBufLen = result;
            // A read of nothing reports 0 bytes with result 0; otherwise the recursive call hands
            // out the first DataLen bytes and keeps the rest buffered.
            if (FBufLen <= 0)
              Received[0] = 0;
             else {
              byte[][] DataRef = new byte[][] {Data[0]};
              int[] ReceivedRef = new int[] {Received[0]};
              Receive(DataRef, DataLen, ReceivedRef);
              Data[0] = DataRef[0];
              Received[0] = ReceivedRef[0];
            }
            result = 0;
            return result;
          }
          // FBuffer is shorter than the read, as after ReturnData sized it to its contents, so the
          // channel is read straight into the caller's array.
          Buf = ByteBuffer.allocate(ToRecv);
          result = FSocket.getChannel().read(Buf);
          SBUtils.Move(SBUtils.JByteArrayToByteArray(Buf.array()), 0, Data[0], 0, result);
          FblLastRecvSize += result;
        }
        catch (Throwable e1) {
          result = -1;
        }
        if (result != -1) {
          Received[0] = result;
          result = 0;
        } else {
          Received[0] = 0;
          result = -1;
        }
      }
       else {
        // Serving from FBuffer: with 10 bytes held and DataLen 4, Received is 4 and FBufStart
        // moves on by 4; the call that takes the last bytes resets both indexes to 0.
        result = 0;
        if (FBufLen - FBufStart <= DataLen)
          Received[0] = FBufLen - FBufStart;
         else
          Received[0] = DataLen;
        SBUtils.Move(FBuffer, FBufStart, Data[0], 0, Received[0]);
        if (FBufLen - FBufStart <= Received[0]) {
          FBufStart = 0;
          FBufLen = 0;
        } else
          FBufStart += Received[0];
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Writes one chunk of Data from Start with a single channel write and reports the written count
   * in Sent[0]; under the outgoing quota the count can be smaller than Len, so callers that need
   * everything sent must loop as SendNBytesToSocket does. Returns 0 or -1; throws 96258 outside
   * state 4.
   */
  public final int Send(byte[] Data, int Start, int Len, int[] Sent) {
    try {
      int result;
      int ToSend;
      int ANow;
      if (TElSocket$State$public$getter$239() != 4)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Send"} ),  96258);
      int DataLen = Len;
      // The outgoing quota works like Receive's: a new window after at least 1000 ticks, otherwise
      // the window's unused quota, and 100 ms sleeps while it is used up.
      if (FOutgoingSpeedLimit <= 0)
        ToSend = DataLen;
       else if (FBandwidthPolicy == 1) {
        ToSend = 0;
        ANow = (int)SBUtils.GetTickCount();
        while (true) {
          // at least a second has passed since the current quota started
          if ((SBUtils.TickDiff(FblLastSentTime, ANow) ^ 0x80000000) >= -2147482648) {
            FblLastSentSize = 0;
            ToSend = (int)SBUtils.Min((long) DataLen, (long) FOutgoingSpeedLimit);
            FblLastSentTime = ANow;
            break;
          }
          ToSend = (int)SBUtils.Min((long) DataLen, (long) (FOutgoingSpeedLimit - FblLastSentSize));
          if (ToSend > 0)
            break;
          java.lang.Thread.sleep(100L);
          ANow = (int)SBUtils.GetTickCount();
        }
      } else
        ToSend = DataLen;
      try {
        ByteBuffer Buf = ByteBuffer.allocate(ToSend);
        Buf.put(SBUtils.ByteArrayToJByteArray(Data, Start, ToSend));
        // put leaves the position at the end of the data, so it is set back to 0 for write to send
        // from the first byte; at the end position there would be nothing left to write.
        Buf.position(0);
        result = FSocket.getChannel().write(Buf);
      }
      catch (Throwable e0) {
        result = -1;
      }
      if (result != -1) {
        Sent[0] = result;
        FblLastSentSize += Sent[0];
        result = 0;
      } else {
        Sent[0] = 0;
        result = -1;
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * When connected it behaves like Receive and reports FRemoteAddress and FRemotePort as the
   * source. When bound (state 3) it waits in a blocking receive for one datagram of at most
   * DataLen bytes and reports its sender; any other state raises 96258. Receive errors are
   * rethrown after Received is set to 0.
   */
  public final int ReceiveFrom(byte[][] Data, int DataLen, int[] Received, String[] RemoteAddress, short[] RemotePort) {
    try {
      int result;
      DatagramPacket Packet;
      byte[] Tmp = new byte[0];
      if (TElSocket$State$public$getter$239() == 4) {
        byte[][] bData = new byte[][] {Data[0]};
        int[] wasRecv = new int[] {Received[0]};
        result = Receive(bData, DataLen, wasRecv);
        Data[0] = bData[0];
        Received[0] = wasRecv[0];
        RemoteAddress[0] = FRemoteAddress;
        RemotePort[0] = (short) (FRemotePort & 0xffff);
        return result;
      } else if (TElSocket$State$public$getter$239() != 3)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "ReceiveFrom"} ),  96258);
      try {
        Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[DataLen],  false,  true );
        // DatagramPacket keeps at most DataLen bytes of a longer datagram, and Received gives the
        // length actually stored.
        Packet = new DatagramPacket(Tmp, DataLen);
        FDgrSocket.receive(Packet);
        Received[0] = Packet.getLength();
        RemotePort[0] = (short) (Packet.getPort() & 0xffff);
        if (Packet.getAddress() != null)
          RemoteAddress[0] = Packet.getAddress().getHostAddress();
        SBUtils.JMove(Tmp, 0, Data[0], 0, Received[0]);
        result = 0;
      }
      catch (Throwable e1) {
        Received[0] = 0;
        result = -1;
        throw e1;
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * In state 4 it is a plain Send and RemoteAddress is ignored. Otherwise it may bind the outgoing
   * local address, resolves RemoteAddress, prepares the socket if none exists, and sends
   * Data[Start..Start+Len) as one datagram, returning 0 or -1. Failures to resolve or to create a
   * socket, and a family mismatch, are raised as EElSocketError.
   */
  public final int SendTo(byte[] Data, int Start, int Len, int[] Sent, String RemoteAddress, short port) {
    try {
      int result;
      // The port arrives as a signed short; masking restores it, so short -15536 becomes port
      // 50000.
      int RemotePort = port & 0xffff;
      String TempAddress = "";
      InetAddress IPAddr;
      DatagramPacket Packet;
      if (TElSocket$State$public$getter$239() == 4) {
        int[] wasSent = new int[] {Sent[0]};
        result = Send(Data, Start, Len, wasSent);
        Sent[0] = wasSent[0];
        return result;
      }
      String s1 = FLocalBinding.TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
      if ((s1 == null ? 0 : s1.length()) != 0) {
        TempAddress = FRemoteAddress;
        try {
          // A failed bind returns LastNetError rather than -1, with nothing sent; FRemoteAddress
          // is restored after Bind in every case.
          result = Bind(true,  false);
          if (result != 0) {
            Sent[0] = 0;
            result = LastNetError;
            return result;
          }
        }
        finally {
          FRemoteAddress = TempAddress;
        }
      }
      // Once initialized, the socket's current family is kept and an address of the other family
      // is refused with 96262; from state 0 the address found decides the family passed to Init.
      if (TElSocket$State$public$getter$239() != 0) {
        IPAddr = SBSocket.ResolveHostName(RemoteAddress, FUsingIPv6);
        if (IPAddr == null)
          throw new EElSocketError("Invalid address",  96260);
        if (!FUsingIPv6 && SBSocket.IsIPv6Address(IPAddr) || FUsingIPv6 && !SBSocket.IsIPv6Address(IPAddr))
          throw new EElSocketError("Socket handle is IPv6 and could not be used with IPv4 address",  96262);
      } else {
        IPAddr = FDNS.ResolveHostName(RemoteAddress, FUseIPv6);
        if (IPAddr == null)
          throw new EElSocketError("Invalid address",  96260);
        if (!SBSocket.IsIPv6Address(IPAddr)) {
          if (Init(false) != 0)
            throw new EElSocketError("Not a socket",  96259);
        } else if (Init(FUseIPv6) != 0)
          throw new EElSocketError("Not a socket",  96259);
      }
      Packet = new DatagramPacket(SBUtils.ByteArrayToJByteArray(Data), Start, Len, IPAddr, RemotePort);
      try {
        FDgrSocket.send(Packet);
        Sent[0] = Packet.getLength();
        // In state 2 the socket was not bound explicitly, so the send is what gives it a local
        // port; that port and address are recorded, and an IPv6 local address sets FUsingIPv6.
        if (FState == 2) {
          FBoundPort = FDgrSocket.getLocalPort();
          FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
          if (SBSocket.IsIPv6Address(FDgrSocket.getLocalAddress()))
            FUsingIPv6 = true;
        }
        result = 0;
      }
      catch (Throwable e0) {
        result = -1;
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Holder-object form of Receive; the count goes to Received.Value.
   */
  public final int Receive(byte[] Data, int DataLen, TSBInteger Received) {
    int result;
    int wasRecv = 0;
    byte[][] bData0 = new byte[][] {Data};
    int[] wasRecv0 = new int[] {wasRecv};
    result = Receive(bData0, DataLen, wasRecv0);
    wasRecv = wasRecv0[0];
    Received.Value = wasRecv;
    return result;
  }

  public final int Send(byte[] Data, int Start, int Len, TSBInteger Sent) {
    int result;
    int wasSent = 0;
    int[] wasSent0 = new int[] {wasSent};
    result = Send(Data, Start, Len, wasSent0);
    wasSent = wasSent0[0];
    Sent.Value = wasSent;
    return result;
  }

  /**
   * Holder form of ReceiveFrom; the port comes back as a short and is masked, so -15536 becomes
   * 50000 in RemotePort.Value.
   */
  public final int ReceiveFrom(byte[] Data, int DataLen, TSBInteger Received, TSBString RemoteAddress, TSBInteger RemotePort) {
    int result;
    String ra = "";
    int r = 0;
    int rp = 0;
    byte[][] bData0 = new byte[][] {Data};
    int[] wasRecv0 = new int[] {r};
    String[] raddr0 = new String[] {ra};
    short[] RPort0 = new short[] {(short) rp};
    result = ReceiveFrom(bData0, DataLen, wasRecv0, raddr0, RPort0);
    r = wasRecv0[0];
    ra = raddr0[0];
    rp = RPort0[0] & 0xffff;
    Received.Value = r;
    RemoteAddress.Value = ra;
    RemotePort.Value = rp;
    return result;
  }

  /**
   * Holder form of SendTo; masking and casting back to short keep the same 16 bits, so the inner
   * call sees the port unchanged.
   */
  public final int SendTo(byte[] Data, int Start, int Len, TSBInteger Sent, String RemoteAddress, short port) {
    int result;
    int RemotePort = port & 0xffff;
    int t = 0;
    int[] wasSent = new int[] {t};
    result = SendTo(Data, Start, Len, wasSent, RemoteAddress, (short)RemotePort);
    t = wasSent[0];
    Sent.Value = t;
    return result;
  }

  /**
   * Chooses the connect path: SOCKS when FUseSocks, else an HTTP tunnel when FUseWebTunneling,
   * else a direct AsyncConnect. A tunnel attempt that fails after leaving a digest header in
   * NextHeader is tried once more, and that second attempt sends the header on its first pass.
   */
  public final int Connect(int Timeout) {
    int result;
    String[] NextHeader = new String[] {""};
    FProxyResult = 0;
    if (!FUseSocks) {
      if (!FUseWebTunneling)
        result = AsyncConnect(Timeout);
       else {
        NextHeader[0] = "";
        result = HTTPConnect(Timeout, NextHeader);
        if (result != 0 && (NextHeader[0] == null ? 0 : NextHeader[0].length()) > 0)
          result = HTTPConnect(Timeout, NextHeader);
      }
    } else
      result = SocksConnect(Timeout);
    return result;
  }

  /**
   * Reports whether Receive can return data within WaitTime ms. Bytes in FBuffer give true at once
   * in any state; otherwise a stream socket must be in state 4. WaitTime 0 is raised to 1 because
   * Selector.select(0) would wait without limit. Any exception while selecting gives false.
   */
  public final boolean CanReceive(int WaitTime) {
    try {
      boolean result;
      Selector Sel;
      SelectableChannel SC;
      boolean Blocking;
      SelectionKey SelKey;
      if (FBufStart < FBufLen)
        result = true;
       else {
        if (TElSocket$State$public$getter$239() != 4 && FSktType == 0)
          throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "CanReceive"} ),  96258);
        // With the current window's quota used up and no wait allowed, false is returned without
        // touching the selector.
        if (FIncomingSpeedLimit > 0) {
          long ANow = SBUtils.GetTickCount();
          // the quota for the current second is already used up
          if (FBandwidthPolicy == 1 && WaitTime == 0 && (SBUtils.TickDiff(FblLastRecvTime, (int) ANow) ^ 0x80000000) < -2147482648 && FIncomingSpeedLimit <= FblLastRecvSize) {
            result = false;
            return result;
          }
        }
        try {
          Sel = Selector.open();
          // FSktType 0 watches the stream socket, 1 the datagram socket.
          switch (FSktType) {
            case 0:
              SC =FSocket.getChannel();
              break;
            case 1:
              SC =FDgrSocket.getChannel();
              break;
            default:
              SC = null;
          }
          Blocking = SC.isBlocking();
          SC.configureBlocking( false );
          SelKey = SC.register(Sel, SelectionKey.OP_READ);
          try {
            if (WaitTime == 0)
              WaitTime = 1;
            if (Sel.select(WaitTime) <= 0 || !SelKey.isReadable())
              result = false;
             else
              result = true;
          }
          finally {
            SelKey.cancel();
            SC.configureBlocking(Blocking);
            Sel.close();
          }
        }
        catch (Throwable e) {
          result = false;
        }
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Same checks as CanReceive, for writability and without the FBuffer shortcut. Unlike
   * CanReceive, an exception while selecting yields true.
   */
  public final boolean CanSend(int WaitTime) {
    try {
      boolean result;
      int ANow;
      Selector Sel;
      SelectableChannel SC;
      boolean Blocking;
      SelectionKey SelKey;
      if (TElSocket$State$public$getter$239() != 4 && FSktType == 0)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "CanSend"} ),  96258);
      if (FOutgoingSpeedLimit > 0) {
        ANow = (int)SBUtils.GetTickCount();
        // the quota for the current second is already used up
        if (FBandwidthPolicy == 1 && WaitTime == 0 && (SBUtils.TickDiff(FblLastSentTime, ANow) ^ 0x80000000) < -2147482648 && FOutgoingSpeedLimit <= FblLastSentSize) {
          result = false;
          return result;
        }
      }
      try {
        Sel = Selector.open();
        switch (FSktType) {
          case 0:
            SC =FSocket.getChannel();
            break;
          case 1:
            SC =FDgrSocket.getChannel();
            break;
          default:
            SC = null;
        }
        Blocking = SC.isBlocking();
        SC.configureBlocking( false );
        SelKey = SC.register(Sel, SelectionKey.OP_WRITE);
        try {
          if (WaitTime == 0)
            WaitTime = 1;
          if (Sel.select(WaitTime) <= 0 || !SelKey.isWritable())
            result = false;
           else
            result = true;
        }
        finally {
          SelKey.cancel();
          SC.configureBlocking(Blocking);
          Sel.close();
        }
      }
      catch (Throwable e) {
        result = true;
      }
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Without a server socket there is nothing to accept; otherwise it waits up to WaitTime ms, 0
   * raised to 1, for a pending connection and leaves it unaccepted.
   */
  public final boolean CanAccept(int WaitTime) {
    boolean result;
    Selector Sel;
    ServerSocketChannel SC;
    boolean Blocking;
    SelectionKey SelKey;
    if (FServerSocket == null)
      result = false;
     else {
      try {
        Sel = Selector.open();
        SC =FServerSocket.getChannel();
        Blocking = SC.isBlocking();
        SC.configureBlocking( false );
        SelKey = SC.register(Sel, SelectionKey.OP_ACCEPT);
        try {
          if (WaitTime == 0)
            WaitTime = 1;
          if (Sel.select(WaitTime) <= 0 || !SelKey.isAcceptable())
            result = false;
           else
            result = true;
        }
        finally {
          SelKey.cancel();
          SC.configureBlocking(Blocking);
          Sel.close();
        }
      }
      catch (Throwable e) {
        result = false;
      }
    }
    return result;
  }

  /**
   * Binds for listening without address reuse.
   */
  public final int Bind() {
    int result;
    result = Bind(false);
    return result;
  }

  public final int Bind(boolean Outgoing) {
    int result;
    result = Bind(Outgoing,  false);
    return result;
  }

  /**
   * Binds the server socket (FSktType 0) or a new datagram socket (1) to the chosen binding's
   * address and port, moving to state 3 and recording the bound endpoint. Allowed in states 0 and
   * 2; from 0 it first runs Init. Returns 0, or -1 with the state unchanged when binding fails; an
   * unparseable address raises 96260.
   */
  public final int Bind(boolean Outgoing, boolean ReuseAddress) {
    try {
      int result;
      String AddrToBind = "";
      boolean UseIPv6;
      int PortToBind;
      InetAddress RemoteIP;
      InetAddress TempIP;
      if (FState != 0 && FState != 2)
        throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Bind"} ),  96258);
      if (!Outgoing)
        AddrToBind = FListenBinding.TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
       else
        AddrToBind = FLocalBinding.TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
      if ((AddrToBind == null ? 0 : AddrToBind.length()) != 0) {
        try {
          RemoteIP = InetAddress.getByName(AddrToBind);
        }
        catch (Throwable e0) {
          throw new EElSocketError("Invalid address",  96260);
        }
        UseIPv6 = SBSocket.IsIPv6Address(RemoteIP);
      } else {
        UseIPv6 = FUseIPv6;
        RemoteIP = InetAddress.getByName("0.0.0.0");
      }
      if (FState == 0) {
        // An outgoing IPv6 bind from state 0 first looks the target up through FDNS; if it turns
        // out IPv4 and no interface address was given, the wildcard stays IPv4 and Init gets
        // false.
        if (Outgoing && UseIPv6) {
          TempIP = FDNS.ResolveHostName(FRemoteAddress, true);
          if (TempIP == null)
            throw new EElSocketError("Invalid address",  96260);
          UseIPv6 = SBSocket.IsIPv6Address(TempIP);
          if (!UseIPv6 && (AddrToBind == null ? 0 : AddrToBind.length()) == 0)
            RemoteIP = InetAddress.getByName("0.0.0.0");
        }
        if (Init(UseIPv6) != 0)
          throw new EElSocketError("Not a socket",  96259);
      }
      try {
        if (!Outgoing) {
          // Port choice: the binding's Port, or when that is 0 and a range is set, PortRangeFrom
          // raised to at least 1. Port 0 with range 5000-5010 gives 5000; with range 0-5010 it
          // gives 1. Port 0 with no range lets the system choose.
          if (FListenBinding.TElCustomSocketBinding$Port$public$getter$63() == 0 && (FListenBinding.TElClientSocketBinding$PortRangeFrom$public$getter$76() != 0 || FListenBinding.TElClientSocketBinding$PortRangeTo$public$getter$80() != 0))
            PortToBind = (int)SBUtils.Max(FListenBinding.TElClientSocketBinding$PortRangeFrom$public$getter$76(),  1L);
           else
            PortToBind = FListenBinding.TElCustomSocketBinding$Port$public$getter$63();
        } else if (FLocalBinding.TElCustomSocketBinding$Port$public$getter$63() == 0 && (FLocalBinding.TElClientSocketBinding$PortRangeFrom$public$getter$76() != 0 || FLocalBinding.TElClientSocketBinding$PortRangeTo$public$getter$80() != 0))
          PortToBind = (int)SBUtils.Max(FLocalBinding.TElClientSocketBinding$PortRangeFrom$public$getter$76(),  1L);
         else
          PortToBind = FLocalBinding.TElCustomSocketBinding$Port$public$getter$63();
        result = 0;
        switch (FSktType) {
          case 0:
            FServerSocket = ServerSocketChannel.open().socket();
            if (ReuseAddress)
              FServerSocket.setReuseAddress(true);
            // Binding a ServerSocket also starts listening, with a requested backlog of 1; Listen
            // only changes the state afterwards.
            FServerSocket.bind(new  InetSocketAddress(RemoteIP, PortToBind), 1);
            break;
          case 1:
            if (FDgrSocket != null)
              FDgrSocket.close();
            // Any datagram socket Init made is closed and replaced with one opened through
            // DatagramChannel, so CanReceive and CanSend can select on it.
            FDgrSocket =DatagramChannel.open().socket();
            if (ReuseAddress)
              FDgrSocket.setReuseAddress(true);
            FDgrSocket.bind(new  InetSocketAddress(RemoteIP, PortToBind));
            break;
        }
        switch (FSktType) {
          case 0:
            // For a wildcard bind the recorded address is the wildcard itself, and the port is the
            // one the system assigned when 0 was requested.
            FBoundAddress = FServerSocket.getInetAddress().getHostAddress();
            FBoundPort = FServerSocket.getLocalPort();
            break;
          case 1:
            FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
            FBoundPort = FDgrSocket.getLocalPort();
            break;
        }
        result = 0;
      }
      catch (Throwable e) {
        result = -1;
      }
      if (result == 0)
        FState = 3;
      return result;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Only a bound socket (state 3) can listen; since the server socket already listens after Bind,
   * this just records state 5.
   */
  public final int Listen() {
    try {
      int result;
      if (TElSocket$State$public$getter$239() == 3) {
        FState = 5;
        result = 0;
        return result;
      }
      throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Listen"} ),  96258);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Waits up to Timeout ms, 0 raised to 1, for one pending connection and makes it this object's
   * stream socket, closing any earlier one; the server socket stays open. Returns 0 with state 4,
   * or -1 with state 5 kept on timeout or error. Throws 96258 outside state 5.
   */
  public final int Accept(int Timeout) {
    try {
      int result;
      Socket iSocket;
      Selector Sel;
      ServerSocketChannel SC;
      boolean Blocking;
      SelectionKey SelKey;
      if (TElSocket$State$public$getter$239() == 5) {
        try {
          result = -1;
          Sel = Selector.open();
          SC =FServerSocket.getChannel();
          Blocking = SC.isBlocking();
          SC.configureBlocking( false );
          SelKey = SC.register(Sel, SelectionKey.OP_ACCEPT);
          try {
            if (Timeout == 0)
              Timeout = 1;
            if (Sel.select(Timeout) <= 0 || ! SelKey.isAcceptable() )
              return result;
            iSocket = SC.accept().socket();
            if (iSocket == null)
              throw new Throwable("");
            if (FSocket != null)
              FSocket.close();
            FSocket = iSocket;
            FBoundAddress = FSocket.getLocalAddress().getHostAddress();
            FBoundPort = FSocket.getLocalPort();
            FRemoteAddress = FSocket.getInetAddress().getHostAddress();
            FRemotePort = FSocket.getPort();
          }
          finally {
            SelKey.cancel();
            SC.configureBlocking(Blocking);
            Sel.close();
          }
          result = 0;
        }
        catch (Throwable e0) {
          result = -1;
        }
        if (result == 0)
          FState = 4;
        return result;
      }
      throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Accept"} ),  96258);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Like Accept(int) but wraps the connection in a new TElSocket in state 4 with the endpoints and
   * IPv6 flags taken over, so this object keeps listening in state 5. Res.Value is null when
   * nothing arrived in time.
   */
  public final void Accept(int Timeout, TSBObject Res) {
    try {
      TElSocket acceptedSocket = null;
      Socket iSocket;
      Selector Sel;
      ServerSocketChannel SC;
      boolean Blocking;
      SelectionKey SelKey;
      Res.Value = null;
      try {
        if (TElSocket$State$public$getter$239() != 5)
          throw new EElSocketError(SBStrUtils.Format("Wrong socket state %d in %s",  new Object[] {new Integer(TElSocket$State$public$getter$239()), "Accept"} ),  96258);
        Sel = Selector.open();
        SC =FServerSocket.getChannel();
        Blocking = SC.isBlocking();
        SC.configureBlocking( false );
        SelKey = SC.register(Sel, SelectionKey.OP_ACCEPT);
        try {
          if (Timeout == 0)
            Timeout = 1;
          if (Sel.select(Timeout) > 0 && SelKey.isAcceptable()) {
            iSocket = SC.accept().socket();
            if (iSocket == null)
              throw new Throwable("");
            acceptedSocket = new TElSocket();
            acceptedSocket.FState = 4;
            acceptedSocket.FSocket = iSocket;
            acceptedSocket.FUseIPv6 = FUseIPv6;
            acceptedSocket.FUsingIPv6 = FUsingIPv6;
            acceptedSocket.FBoundAddress = iSocket.getLocalAddress().getHostAddress();
            acceptedSocket.FBoundPort = iSocket.getLocalPort();
            acceptedSocket.FRemoteAddress = iSocket.getInetAddress().getHostAddress();
            acceptedSocket.FRemotePort = iSocket.getPort();
          }
        }
        finally {
          SelKey.cancel();
          SC.configureBlocking(Blocking);
          Sel.close();
        }
      }
      finally {
        // Assigned in finally so Res.Value is set even when an exception leaves the method; it
        // holds null unless the new socket was fully set up.
        Res.Value = acceptedSocket;
      }
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Binds the outgoing local address when one is set and not yet bound, starts the connect with
   * StartAsyncConnect, then loops while the state is 6 and Timeout is not exceeded. Each round
   * waits on one Selector for the main socket to become writable and for the secondary activity
   * chosen by SecSend and SecRecv; secondary activity raises secondaryEvent, whose Cancel ends the
   * attempt. Returns 0 in state 4, 10060 with state 2 when the loop ends otherwise, -1 on cancel,
   * LastNetError on a selector error, or Bind's failure.
   */
  public final int AsyncConnectEx(int Timeout, TElSocket SecondarySocket, boolean SecSend, boolean SecRecv, TElSocketSecondaryEvent secondaryEvent) throws IOException {
    int result;
    $SBSocket$$_fpc_nestedvars$225 frame = new $SBSocket$$_fpc_nestedvars$225();
    // The caller's event is passed to fpcDeepCopy with a local holder as target, and only that
    // holder is invoked below.
    TElSocketSecondaryEvent SecEvent = new TElSocketSecondaryEvent();
    secondaryEvent.fpcDeepCopy(SecEvent);
    int Elapsed;
    String s = "";
    s = FLocalBinding.TElCustomSocketBinding$LocalIntfAddress$public$getter$59();
    if ((s == null ? 0 : s.length()) == 0 || FState == 3)
      result = 0;
     else
      result = Bind(true,  false);
    if (result == 0) {
      StartAsyncConnect();
      Elapsed = 0;
      while (true) {
        // The loop ends once the state leaves 6 or a nonzero Timeout has been reached; any state
        // other than 4 is then reported as 10060 with state 2.
        if (TElSocket$State$public$getter$239() != 6 || Timeout <= Elapsed && Timeout != 0) {
          if (TElSocket$State$public$getter$239() == 4)
            result = 0;
           else {
            FState = 2;
            LastNetError = 10060;
            result = 10060;
          }
          if (FState == 4)
            DoAfterConnect();
          return result;
        }
        Selector Sel = Selector.open();
        Date StartTime;
        // 0: keep waiting, 2: stop, 4: the main socket is ready
        int outcome;
        try {
          SocketChannel SC = FSocket.getChannel();
          boolean Blocking = SC.isBlocking();
          SC.configureBlocking( false );
          SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_WRITE);
          SocketChannel SC0 = SecondarySocket.FSocket.getChannel();
          boolean Blocking0 = SC0.isBlocking();
          // Both sockets are registered on the same Selector, so one select covers the main
          // connect and the secondary traffic.
          int WriteFds = 0;
          if (SecSend)
            WriteFds |= SelectionKey.OP_WRITE;
          if (SecRecv)
            WriteFds |= SelectionKey.OP_READ;
          SC0.configureBlocking( false );
          SelectionKey SelKey0 = SC0.register(Sel, WriteFds);
          int TimeoutV;
          if (Timeout == 0)
            TimeoutV = -1;
           else
            TimeoutV = (Timeout - Elapsed) * 1000;
          StartTime = SBUtils.UTCNow();
          try {
            int SelectRes = -1;
            try {
              if (TimeoutV == 0)
                TimeoutV = 1;
              Sel.select(TimeoutV);
              SelectRes = Sel.selectedKeys().size();
            }
            catch (Throwable e) {
              SelectRes = -1;
            }
            if (SelectRes <= 0) {
              if (SelectRes != -1)
                outcome = 0;
               else {
                FState = 2;
                result = LastNetError;
                outcome = 2;
              }
            } else {
              boolean Cancel = false;
              if ($AsyncConnectEx$783$FD_ISSET(frame, SecondarySocket.FSocket,  Sel.selectedKeys())) {
                // Dir reports the secondary socket's readiness as bits: 1 readable, 4 writable, 5
                // both.
                int Dir = 0;
                if (SelKey0.isReadable())
                  Dir |= 1;
                if (SelKey0.isWritable())
                  Dir |= 4;
                Cancel = false;
                if (SecEvent.method.code != null) {
                  boolean[] Cancel0 = new boolean[] {Cancel};
                  SecEvent.invoke(this, SecondarySocket, Dir, Cancel0);
                  Cancel = Cancel0[0];
                }
              }
              // Main socket readiness wins over a Cancel from the event in the same round; only
              // without it does Cancel force-close and fail the attempt.
              if ($AsyncConnectEx$783$FD_ISSET(frame, FSocket,  Sel.selectedKeys())) {
                outcome = 4;
              } else if (!Cancel) {
                outcome = 0;
              } else {
                FState = 2;
                Close(true);
                result = -1;
                outcome = 2;
              }
            }
          }
          finally {
            SelKey.cancel();
            if (SelKey0 != null)
              SelKey0.cancel();
            SC.configureBlocking(Blocking);
            SC0.configureBlocking(Blocking0);
            Sel.close();
          }
        }
        finally {
          Sel.close();
        }
        if (outcome == 2)
          return result;
        // Time is added only for rounds that keep waiting, rounded up in whole ms as in
        // PollRemainingDataForShutdown.
        if (outcome == 0)
          Elapsed += Math.round(SBUtils.UTCNow().getTime() - StartTime.getTime() + 0.5F);
      }
    }
    return result;
  }

  /**
   * Reports whether ASocket is an element of ASet; the set passed in is the Selector's
   * selected-key set.
   */
  public static final boolean $AsyncConnectEx$783$FD_ISSET($SBSocket$$_fpc_nestedvars$225 frame, Socket ASocket, Set ASet) {
    boolean result;
    result = ASet.contains(ASocket);
    return result;
  }

  /**
   * Runs the server side of a SOCKS handshake on the connected stream socket: reads the client's
   * request, lets the caller's events choose an auth method, check credentials and allow the
   * target, and sends the matching replies. The first byte selects SOCKS 4/4a or SOCKS 5; anything
   * else fails with 96264. Every failure raises EElSocketError through ReportError, after a forced
   * close when CloseConnectionOnError is set. Timeout bounds each single wait for data or send
   * space, 0 meaning Integer.MAX_VALUE ms.
   */
  public final void SocksAccept(int Timeout, TSBSocksAuthMethodChooseEvent authMethodChooseEvent, TSBSocksAuthPasswordEvent authPasswordEvent, TSBSocksConnectEvent connectEvent, boolean CloseConnectionOnError, boolean ResolveAddress) {
    TSBInteger Ref = new TSBInteger();
    $SBSocket$$_fpc_nestedvars$226 frame = new $SBSocket$$_fpc_nestedvars$226();
    TSBSocksAuthMethodChooseEvent OnAuthMethodChoose = new TSBSocksAuthMethodChooseEvent();
    authMethodChooseEvent.fpcDeepCopy(OnAuthMethodChoose);
    TSBSocksAuthPasswordEvent OnAuthPassword = new TSBSocksAuthPasswordEvent();
    authPasswordEvent.fpcDeepCopy(OnAuthPassword);
    TSBSocksConnectEvent OnConnect = new TSBSocksConnectEvent();
    connectEvent.fpcDeepCopy(OnConnect);
    byte[] Buf = new byte[0];
    int Port;
    byte[] Addr = new byte[0];
    byte[] UserCode = new byte[0];
    byte[] Pass = new byte[0];
    byte[] DN = new byte[0];
    boolean Allow;
    boolean Cancel;
    boolean AuthSucceeded;
    int AddrLen;
    int AuthMethod;
    String AddrStr = "";
    int[] errCode = new int[1];
    frame.$hiddenAuthMethods = new int[0];
    frame.$self = this;
    frame.Timeout = Timeout;
    try {
      try {
        AddrStr = "";
        // AuthMethod defaults to 1, so without a choose handler SOCKS 4 checks the user id through
        // the password event and SOCKS 5 answers with method 2.
        AuthMethod = 1;
        UserCode = new byte[0];
        Pass = new byte[0];
        DN = new byte[0];
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[2],  false,  true );
        errCode[0] = frame.Err;
        // The first two bytes are the version and, for SOCKS 4, a byte that must be 1, or for
        // SOCKS 5 the count of method bytes that follow.
        Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, 2, errCode,  true,  96264);
        frame.Err = errCode[0];
        if ((Buf[0] & 255) == 4) {
          // SOCKS 4 / 4a request
          if ((Buf[1] & 255) != 1)
            $SocksAccept$790$ReportError(frame, 96264);
          errCode[0] = frame.Err;
          // Six more bytes: port big-endian at 0-1 and IPv4 address at 2-5; port bytes 1, 187 give
          // 443.
          Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, 6, errCode,  true,  96264);
          frame.Err = errCode[0];
          Port = (((Buf[0] & 255)) << 8) | ((Buf[1] & 255));
          Addr = (byte[])system.fpc_setlength_dynarr_generic(Addr, new byte[4],  false,  true );
          SBUtils.Move(Buf, 2, Addr, 0, 4);
          errCode[0] = frame.Err;
          UserCode = $SocksAccept$790$ReadUntilNullFromSocket(frame, errCode,  true,  96264);
          frame.Err = errCode[0];
          // An address whose first three bytes are zero marks the 4a form, where a host name
          // follows the user id; any other address is used as dotted text such as 10.0.0.5.
          if (((Addr[0] & 255)) != 0 || ((Addr[1] & 255)) != 0 || ((Addr[2] & 255)) != 0)
            AddrStr = SBStrUtils.IntToStr(Addr[0] & 255) +  "." +  SBStrUtils.IntToStr(Addr[1] & 255) +  "." +  SBStrUtils.IntToStr(Addr[2] & 255) +  "." +  SBStrUtils.IntToStr(Addr[3] & 255) ;
           else {
            try {
              errCode[0] = frame.Err;
              DN = $SocksAccept$790$ReadUntilNullFromSocket(frame, errCode,  true,  96264);
              frame.Err = errCode[0];
              // The name is either passed on as text or, with ResolveAddress, looked up through
              // IPFromHost; a failed or empty lookup raises 96266, and any failure in this block
              // first sends the SOCKS 4 refusal.
              if (!ResolveAddress)
                AddrStr = SBStrUtils.UTF8ToStr(DN);
               else {
                try {
                  AddrStr = frame.$self.IPFromHost(SBStrUtils.UTF8ToStr(DN), false);
                  InetAddress IPAddr = InetAddress.getByName(AddrStr);
                  Addr = SBUtils.JByteArrayToByteArray(IPAddr.getAddress());
                  if ((AddrStr == null ? 0 : AddrStr.length()) == 0)
                    throw new EElSocketError("");
                }
                catch (Throwable e3) {
                  $SocksAccept$790$ReportError(frame, 96266);
                }
              }
            }
            catch (Throwable e2) {
              $SocksAccept$790$SendV4Status(frame, false);
              throw e2;
            }
          }
          Cancel = false;
          if (((TSBSocksAuthMethodChooseEvent) OnAuthMethodChoose).method.code != null) {
            // SOCKS 4 offers the choose handler AuthMethods 0 and 1, replacing any earlier list.
            frame.AuthMethods = (int[])system.fpc_setlength_dynarr_generic(frame.AuthMethods, new int[2],  false,  true );
            frame.AuthMethods[0] = 0;
            frame.AuthMethods[1] = 1;
            Cancel = ((TSBSocksAuthMethodChooseEvent) OnAuthMethodChoose).invoke(frame.$self, frame.AuthMethods, Ref);
            AuthMethod = Ref.Value;
          }
          AuthSucceeded = false;
          // Method 1 checks the user id with an empty password through the password event, and a
          // missing handler counts as failure; any other chosen method passes without a check, and
          // Cancel fails authentication.
          if (!Cancel && AuthMethod == 1) {
            if (((TSBSocksAuthPasswordEvent) OnAuthPassword).method.code != null)
              AuthSucceeded = ((TSBSocksAuthPasswordEvent) OnAuthPassword).invoke(frame.$self, SBStrUtils.UTF8ToStr(UserCode), "");
          } else if (!Cancel)
            AuthSucceeded = true;
          if (!AuthSucceeded) {
            $SocksAccept$790$SendV4Status(frame, false);
            $SocksAccept$790$ReportError(frame, 96265);
          }
          Allow = true;
          if (((TSBSocksConnectEvent) OnConnect).method.code != null)
            Allow = ((TSBSocksConnectEvent) OnConnect).invoke(frame.$self, AddrStr, Port);
          // The status reply is sent before a refusal is raised, so the client learns the outcome
          // either way.
          $SocksAccept$790$SendV4Status(frame, Allow);
          if (!Allow)
            $SocksAccept$790$ReportError(frame, 96264);
        } else if ((Buf[0] & 255) == 5) {
          // SOCKS 5 method negotiation
          errCode[0] = frame.Err;
          // Reads the offered method bytes; 0 is recorded as AuthMethod 0 and 2 as AuthMethod 1,
          // others are skipped, so a client offering 0, 2 yields [0, 1].
          Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, Buf[1] & 255,  errCode,  true,  96264);
          frame.Err = errCode[0];
          for (int I1 = 0, stop2 = (Buf == null ? 0 : Buf.length) - 1; I1 <= stop2; I1++) {
            if ((Buf[I1] & 255) == 0) {
              $SocksAccept$790$AddAuthMethod(frame, 0);
            } else if ((Buf[I1] & 255) == 2) {
              $SocksAccept$790$AddAuthMethod(frame, 1);
            }
          }
          Cancel = false;
          if (((TSBSocksAuthMethodChooseEvent) OnAuthMethodChoose).method.code != null) {
            Cancel = ((TSBSocksAuthMethodChooseEvent) OnAuthMethodChoose).invoke(frame.$self, frame.AuthMethods, Ref);
            AuthMethod = Ref.Value;
          }
          // 255 is sent when the handler cancels or picks a method other than 0 or 1; the
          // handshake then fails with 96265 after that reply.
          int ChosenAuth = 255;
          if (!Cancel) {
            if (AuthMethod == 0)
              ChosenAuth = 0;
             else if (AuthMethod == 1)
              ChosenAuth = 2;
          }
          Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[2],  false,  true );
          Buf[0] = 5;
          Buf[1] = (byte)(ChosenAuth & 255);
          frame.Err = $SocksAccept$790$SendNBytesToSocket(frame, Buf, 2,  true,  96264);
          if (ChosenAuth == 2) {
            errCode[0] = frame.Err;
            // The sub-negotiation header is read without automatic reporting so that any failure,
            // or a first byte other than 1, is raised as 96265.
            Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, 2,  errCode,  false,  0);
            frame.Err = errCode[0];
            if (frame.Err != 0 || ((Buf[0] & 255)) != 1)
              $SocksAccept$790$ReportError(frame, 96265);
            errCode[0] = frame.Err;
            // Reads the user name and the byte after it in one go: with user length 3 it reads 4
            // bytes, the first 3 being the name and the last the password length used for the next
            // read.
            Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, ((Buf[1] & 255)) + 1,  errCode,  true,  96265);
            frame.Err = errCode[0];
            UserCode = (byte[])system.fpc_setlength_dynarr_generic(UserCode, new byte[(Buf == null ? 0 : Buf.length) - 1],  false,  true );
            SBUtils.Move(Buf, 0, UserCode, 0, UserCode == null ? 0 : UserCode.length);
            errCode[0] = frame.Err;
            Pass = $SocksAccept$790$ReadNBytesFromSocket(frame, Buf[(Buf == null ? 0 : Buf.length) - 1] & 255,  errCode,  true,  96265);
            frame.Err = errCode[0];
            AuthSucceeded = false;
            if (((TSBSocksAuthPasswordEvent) OnAuthPassword).method.code != null)
              AuthSucceeded = ((TSBSocksAuthPasswordEvent) OnAuthPassword).invoke(frame.$self, SBStrUtils.UTF8ToStr(UserCode), SBStrUtils.UTF8ToStr(Pass));
            // The status reply, 1, 0 on success and 1, 1 on failure, is sent before a failure is
            // raised.
            Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[2],  false,  true );
            Buf[0] = 1;
            if (!AuthSucceeded)
              Buf[1] = 1;
             else
              Buf[1] = 0;
            frame.Err = $SocksAccept$790$SendNBytesToSocket(frame, Buf, 2,  true,  96265);
            if (!AuthSucceeded)
              $SocksAccept$790$ReportError(frame, 96265);
          } else if (ChosenAuth != 0)
            $SocksAccept$790$ReportError(frame, 96265);
          errCode[0] = frame.Err;
          Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, 4,  errCode,  true,  96264);
          frame.Err = errCode[0];
          // The request header must be 5, 1, 0; byte 3 is the address type.
          if ((Buf[0] & 255) != 5 || (Buf[1] & 255) != 1 || (Buf[2] & 255) != 0)
            $SocksAccept$790$ReportError(frame, 96264);
          AddrLen = 0;
          switch (Buf[3] & 255) {
            case 1:
              errCode[0] = frame.Err;
              Addr = $SocksAccept$790$ReadNBytesFromSocket(frame, 4,  errCode,  true,  96264);
              frame.Err = errCode[0];
              AddrStr = SBStrUtils.IntToStr(Addr[0] & 255) +  "." +  SBStrUtils.IntToStr(Addr[1] & 255) +  "." +  SBStrUtils.IntToStr(Addr[2] & 255) +  "." +  SBStrUtils.IntToStr(Addr[3] & 255) ;
              AddrLen = 4;
              break;
            case 3:
              errCode[0] = frame.Err;
              Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, 1,  errCode,  true,  96264);
              frame.Err = errCode[0];
              errCode[0] = frame.Err;
              DN = $SocksAccept$790$ReadNBytesFromSocket(frame,  Buf[0] & 255,  errCode,  true,  96264);
              frame.Err = errCode[0];
              // Without ResolveAddress the name is passed on as text; with it, a failed or empty
              // lookup first sends the reply built by SendV5Error and then raises 96266.
              if (!ResolveAddress) {
                AddrStr = SBStrUtils.UTF8ToStr(DN);
                AddrLen = 4;
              } else {
                try {
                  AddrStr = frame.$self.IPFromHost(SBStrUtils.UTF8ToStr(DN), frame.$self.FUseIPv6);
                  if ((AddrStr == null ? 0 : AddrStr.length()) == 0)
                    throw new EElSocketError("");
                }
                catch (Throwable e0) {
                  $SocksAccept$790$SendV5Error(frame, (byte) 4);
                  $SocksAccept$790$ReportError(frame, 96266);
                }
                AddrLen = 4;
              }
              break;
            case 4:
              errCode[0] = frame.Err;
              Addr = $SocksAccept$790$ReadNBytesFromSocket(frame, 16,  errCode,  true,  96264);
              frame.Err = errCode[0];
              AddrStr = "";
              // Each pair of bytes becomes one hex group followed by a colon, and the last colon
              // is cut off; bytes 0x20, 0x01 give the first group 2001.
              for (int I1 = 0; I1 <= 7; I1++) {
                AddrStr =  AddrStr +  SBUtils.IntToHex(Addr[I1 * 2] & 255, 2) +  SBUtils.IntToHex(Addr[I1 * 2 + 1] & 255, 2) +  ":";
              }
              AddrStr = AddrStr.substring(0, AddrStr.length() - 1);
              AddrLen = 16;
              break;
            default:
              $SocksAccept$790$ReportError(frame, 96264);
          }
          errCode[0] = frame.Err;
          Buf = $SocksAccept$790$ReadNBytesFromSocket(frame, 2,  errCode,  true,  96264);
          frame.Err = errCode[0];
          // The port is big-endian; bytes 0x1F, 0x90 give 8080.
          Port = (((Buf[0] & 255)) << 8) | ((Buf[1] & 255));
          Allow = true;
          if (((TSBSocksConnectEvent) OnConnect).method.code != null)
            Allow = ((TSBSocksConnectEvent) OnConnect).invoke(frame.$self, AddrStr, Port);
          // The reply is AddrLen + 6 bytes, zero apart from version, status and address type, so
          // the address and port it reports are zero; AddrLen 4 gives 10 bytes, 16 gives 22.
          Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[AddrLen + 6],  false,  true );
          SBUtils.FillChar(Buf, Buf == null ? 0 : Buf.length,  (byte)0, 0);
          Buf[0] = 5;
          if (!Allow)
            Buf[1] = 2;
          if (AddrLen != 4)
            Buf[3] = 4;
           else
            Buf[3] = 1;
          $SocksAccept$790$SendNBytesToSocket(frame, Buf, Buf == null ? 0 : Buf.length,  true,  96264);
          if (!Allow)
            $SocksAccept$790$ReportError(frame, 96264);
        } else
          $SocksAccept$790$ReportError(frame, 96264);
      }
      catch (Throwable e) {
        // Closing is best effort; the original exception is rethrown either way.
        if (CloseConnectionOnError) {
          try {
            frame.$self.Close(true);
          }
          catch (Throwable e1) {
          }
        }
        throw e;
      }
    }
    finally {
      Buf = new byte[0];
      Addr = new byte[0];
      UserCode = new byte[0];
      Pass = new byte[0];
      DN = new byte[0];
      frame.AuthMethods = new int[0];
    }
  }

  /**
   * Always throws, so code after a ReportError call runs only in the caller's finally or catch
   * blocks.
   */
  public static final void $SocksAccept$790$ReportError($SBSocket$$_fpc_nestedvars$226 frame, int Code) {
    try {
      throw new EElSocketError("Socks negotiation failed",  Code);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Reads exactly Count bytes unless something fails, waiting up to frame.Timeout ms before each
   * Receive (Integer.MAX_VALUE when it is 0). A failed wait sets 10060, a Receive error keeps its
   * code and a read of zero bytes sets 10054. On failure it either returns the partly filled array
   * of length Count or, with ReportErrorOnFailure, raises ReportErrorCode, or the error code
   * itself when ReportErrorCode is 0.
   */
  public static final byte[] $SocksAccept$790$ReadNBytesFromSocket($SBSocket$$_fpc_nestedvars$226 frame, int Count, int[] ErrCode, boolean ReportErrorOnFailure, int ReportErrorCode) {
    byte[] result = new byte[0];
    int Tm;
    int Read = 0;
    int Ptr;
    byte[] TmpBuf = new byte[0];
    try {
      ErrCode[0] = 0;
      if (frame.Timeout != 0)
        Tm = frame.Timeout;
       else
        Tm = Integer.MAX_VALUE;
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Count],  false,  true );
      Ptr = 0;
      while (Count > 0) {
        if (!frame.$self.CanReceive(Tm))
          ErrCode[0] = 10060;
         else {
          TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Count],  false,  true );
          byte[][] bBuf = new byte[][] {TmpBuf};
          int[] bRead = new int[] {Read};
          ErrCode[0] = frame.$self.Receive(bBuf, Count, bRead);
          TmpBuf = bBuf[0];
          Read = bRead[0];
          if (ErrCode[0] == 0)
            SBUtils.Move(TmpBuf, 0, result, Ptr, Read);
        }
        if (ErrCode[0] != 0)
          break;
        if (Read == 0) {
          ErrCode[0] = 10054;
          break;
        }
        // Partial reads accumulate: Count 6 read as 4 then 2 fills 0-3 and then 4-5.
        Ptr += Read;
        Count -= Read;
      }
      if (ErrCode[0] == 0 || !ReportErrorOnFailure)
        return result;
      if (ReportErrorCode == 0)
        ReportErrorCode = ErrCode[0];
      $SocksAccept$790$ReportError(frame, ReportErrorCode);
    }
    finally {
      TmpBuf = new byte[0];
    }
    return result;
  }

  /**
   * Reads one byte at a time until a zero byte, which is not kept, so "bob" followed by 0 gives 3
   * bytes. At most 256 bytes are taken: the 256th sets frame.Err to -1 and stops, and the 256
   * bytes read are returned. Errors follow ReadNBytesFromSocket's rules.
   */
  public static final byte[] $SocksAccept$790$ReadUntilNullFromSocket($SBSocket$$_fpc_nestedvars$226 frame, int[] ErrCode, boolean ReportErrorOnFailure, int ReportErrorCode) {
    byte[] result = new byte[0];
    int Idx;
    byte[] TmpBuf = new byte[0];
    TmpBuf = new byte[0];
    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[256],  false,  true );
    Idx = 0;
    while (true) {
      int[] bErrCode = new int[] {ErrCode[0]};
      TmpBuf = $SocksAccept$790$ReadNBytesFromSocket(frame, 1,  bErrCode,  false,  0);
      ErrCode[0] = bErrCode[0];
      if (ErrCode[0] != 0 || (TmpBuf[0] & 255) == 0) {
        break;
      }
      result[Idx] = (byte)( TmpBuf[0] & 255);
      Idx++;
      if (Idx >= 256) {
        frame.Err = -1;
        break;
      }
    }
    if (ErrCode[0] == 0)
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Idx],  false,  true );
     else if (ReportErrorOnFailure) {
      if (ReportErrorCode == 0)
        ReportErrorCode = ErrCode[0];
      $SocksAccept$790$ReportError(frame, ReportErrorCode);
    }
    TmpBuf = new byte[0];
    return result;
  }

  /**
   * Sends all Count bytes from Buffer, looping over partial Sends and waiting up to frame.Timeout
   * ms for send space before each; a failed wait gives 10060 and a Send error keeps its code.
   * Returns 0 or the error, raising ReportErrorCode when asked.
   */
  public static final int $SocksAccept$790$SendNBytesToSocket($SBSocket$$_fpc_nestedvars$226 frame, byte[] Buffer, int Count, boolean ReportErrorOnFailure, int ReportErrorCode) {
    int result;
    int Ptr;
    int Tm;
    int Sent;
    Sent = 0;
    result = 0;
    if (frame.Timeout != 0)
      Tm = frame.Timeout;
     else
      Tm = Integer.MAX_VALUE;
    Ptr = 0;
    while (Count > 0) {
      if (!frame.$self.CanSend(Tm))
        result = 10060;
       else {
        int[] wasSent = new int[] {Sent};
        result = frame.$self.Send(Buffer, Ptr, Count, wasSent);
        Sent = wasSent[0];
      }
      if (result != 0)
        break;
      Ptr += Sent;
      Count -= Sent;
    }
    if (result != 0 && ReportErrorOnFailure) {
      if (ReportErrorCode == 0)
        ReportErrorCode = result;
      $SocksAccept$790$ReportError(frame, ReportErrorCode);
    }
    return result;
  }

  /**
   * Builds the 8-byte SOCKS 4 reply whose byte 1 is 90 for success and 91 otherwise; a send
   * failure raises 96264.
   */
  public static final void $SocksAccept$790$SendV4Status($SBSocket$$_fpc_nestedvars$226 frame, boolean Success) {
    byte[] Msg = new byte[0];
    Msg = (byte[])system.fpc_setlength_dynarr_generic(Msg, new byte[8],  false,  true );
    SBUtils.FillChar(Msg, 0,  (byte)( (Msg == null ? 0 : Msg.length) & 255), 0);
    if (!Success)
      Msg[1] = 91;
     else
      Msg[1] = 90;
    $SocksAccept$790$SendNBytesToSocket(frame, Msg, Msg == null ? 0 : Msg.length,  true,  96264);
    Msg = new byte[0];
  }

  /**
   * Builds a 10-byte SOCKS 5 reply with the code in byte 1 and address type 1 in byte 3; a send
   * failure raises 96264.
   */
  public static final void $SocksAccept$790$SendV5Error($SBSocket$$_fpc_nestedvars$226 frame, byte b) {
    short Code = (short) (b & 0xff);
    byte[] Msg = new byte[0];
    Msg = (byte[])system.fpc_setlength_dynarr_generic(Msg, new byte[10],  false,  true );
    SBUtils.FillChar(Msg, 0,  (byte)( (Msg == null ? 0 : Msg.length) & 255), 0);
    Msg[0] = 5;
    Msg[1] = (byte)(Code);
    Msg[3] = 1;
    $SocksAccept$790$SendNBytesToSocket(frame, Msg, Msg == null ? 0 : Msg.length,  true,  96264);
    Msg = new byte[0];
  }

  /**
   * Appends V, growing the array by one each call; duplicates are kept, so a client offering 0
   * twice yields [0, 0].
   */
  public static final void $SocksAccept$790$AddAuthMethod($SBSocket$$_fpc_nestedvars$226 frame, int V) {
    int Len = frame.AuthMethods == null ? 0 : frame.AuthMethods.length;
    frame.AuthMethods = (int[])system.fpc_setlength_dynarr_generic(frame.AuthMethods, new int[Len + 1],  false,  true );
    frame.AuthMethods[Len] = V;
  }

  /**
   * Same value as GetProxyResult: 0 until HTTPConnect records the first status code.
   */
  public final int TElSocket$ProxyResult$public$getter$233() {
    int result;
    result = FProxyResult;
    return result;
  }

  public final int TElSocket$SocketType$public$getter$236() {
    int result;
    result = FSktType;
    return result;
  }

  /**
   * The state checks in this class read FState through this getter, so it always matches GetState.
   */
  public final int TElSocket$State$public$getter$239() {
    int result;
    result = FState;
    return result;
  }

  public final boolean TElSocket$UsingIPv6$public$getter$242() {
    boolean result;
    result = FUsingIPv6;
    return result;
  }

  public final int TElSocket$BoundPort$public$getter$245() {
    int result;
    result = FBoundPort;
    return result;
  }

  public final String TElSocket$BoundAddress$public$getter$248() {
    String result;
    result = "";
    result = FBoundAddress;
    return result;
  }

  /**
   * Returns the field's current object; connects and Accept replace it, so a reference taken
   * earlier can point at a socket no longer in use.
   */
  public final Socket TElSocket$NativeSocket$public$getter$251() {
    Socket result;
    result = FSocket;
    return result;
  }

  public final DatagramSocket TElSocket$NativeDatagramSocket$public$getter$254() {
    DatagramSocket result;
    result = FDgrSocket;
    return result;
  }

  public final ServerSocket TElSocket$NativeServerSocket$public$getter$257() {
    ServerSocket result;
    result = FServerSocket;
    return result;
  }

  public final int TElSocket$Port$public$getter$262() {
    int result;
    result = FRemotePort;
    return result;
  }

  public final TElClientSocketBinding TElSocket$ListenBinding$public$getter$273() {
    TElClientSocketBinding result;
    result = FListenBinding;
    return result;
  }

  public final TElClientSocketBinding TElSocket$OutgoingLocalBinding$public$getter$276() {
    TElClientSocketBinding result;
    result = FLocalBinding;
    return result;
  }

  public final int TElSocket$IncomingSpeedLimit$public$getter$279() {
    int result;
    result = FIncomingSpeedLimit;
    return result;
  }

  /**
   * Bytes per window of at least 1000 ticks; 0 or less turns incoming throttling off, and the next
   * Receive uses the new value.
   */
  public final void TElSocket$IncomingSpeedLimit$public$setter$280(int value) {
    FIncomingSpeedLimit = value;
  }

  public final int TElSocket$OutgoingSpeedLimit$public$getter$283() {
    int result;
    result = FOutgoingSpeedLimit;
    return result;
  }

  public final void TElSocket$OutgoingSpeedLimit$public$setter$284(int value) {
    FOutgoingSpeedLimit = value;
  }

  public final int TElSocket$SocksAuthentication$public$getter$287() {
    int result;
    result = FSocksAuthentication;
    return result;
  }

  public final void TElSocket$SocksAuthentication$public$setter$288(int value) {
    FSocksAuthentication = value;
  }

  public final String TElSocket$SocksPassword$public$getter$291() {
    String result;
    result = "";
    result = FSocksPassword;
    return result;
  }

  public final void TElSocket$SocksPassword$public$setter$292(String value) {
    FSocksPassword = value;
  }

  public final int TElSocket$SocksPort$public$getter$295() {
    int result;
    result = FSocksPort;
    return result;
  }

  public final void TElSocket$SocksPort$public$setter$296(int value) {
    FSocksPort = value;
  }

  public final boolean TElSocket$SocksResolveAddress$public$getter$299() {
    boolean result;
    result = FSocksResolveAddress;
    return result;
  }

  public final void TElSocket$SocksResolveAddress$public$setter$300(boolean value) {
    FSocksResolveAddress = value;
  }

  public final String TElSocket$SocksServer$public$getter$303() {
    String result;
    result = "";
    result = FSocksServer;
    return result;
  }

  public final void TElSocket$SocksServer$public$setter$304(String value) {
    FSocksServer = value;
  }

  public final boolean TElSocket$SocksUseIPv6$public$getter$307() {
    boolean result;
    result = FSocksUseIPv6;
    return result;
  }

  public final void TElSocket$SocksUseIPv6$public$setter$308(boolean value) {
    FSocksUseIPv6 = value;
  }

  public final String TElSocket$SocksUserCode$public$getter$311() {
    String result;
    result = "";
    result = FSocksUserCode;
    return result;
  }

  public final void TElSocket$SocksUserCode$public$setter$312(String value) {
    FSocksUserCode = value;
  }

  public final int TElSocket$SocksVersion$public$getter$315() {
    int result;
    result = FSocksVersion;
    return result;
  }

  /**
   * 1 selects SOCKS 5 in SocksConnect, any other value SOCKS 4/4a.
   */
  public final void TElSocket$SocksVersion$public$setter$316(int value) {
    FSocksVersion = value;
  }

  public final boolean TElSocket$UseSocks$public$getter$319() {
    boolean result;
    result = FUseSocks;
    return result;
  }

  public final boolean TElSocket$UseIPv6$public$getter$322() {
    boolean result;
    result = FUseIPv6;
    return result;
  }

  public final void TElSocket$UseIPv6$public$setter$323(boolean value) {
    FUseIPv6 = value;
  }

  public final boolean TElSocket$UseNagle$public$getter$326() {
    boolean result;
    result = FUseNagle;
    return result;
  }

  /**
   * Unlike SetUseNagle, only stores the flag; it reaches the socket when Init next calls
   * DoSetUseNagle.
   */
  public final void TElSocket$UseNagle$public$setter$327(boolean value) {
    FUseNagle = value;
  }

  public final boolean TElSocket$UseWebTunneling$public$getter$330() {
    boolean result;
    result = FUseWebTunneling;
    return result;
  }

  public final int TElSocket$WebTunnelAuthentication$public$getter$335() {
    int result;
    result = FWebTunnelAuthentication;
    return result;
  }

  /**
   * 0 none, 1 Basic, 2 the cDigest scheme, 3 the cNTLM scheme, as HTTPConnect reads them.
   */
  public final void TElSocket$WebTunnelAuthentication$public$setter$336(int value) {
    FWebTunnelAuthentication = value;
  }

  public final String TElSocket$WebTunnelPassword$public$getter$339() {
    String result;
    result = "";
    result = FWebTunnelPassword;
    return result;
  }

  public final void TElSocket$WebTunnelPassword$public$setter$340(String value) {
    FWebTunnelPassword = value;
  }

  public final int TElSocket$WebTunnelPort$public$getter$343() {
    int result;
    result = FWebTunnelPort;
    return result;
  }

  public final void TElSocket$WebTunnelPort$public$setter$344(int value) {
    FWebTunnelPort = value;
  }

  public final String TElSocket$WebTunnelUserId$public$getter$347() {
    String result;
    result = "";
    result = FWebTunnelUserId;
    return result;
  }

  public final void TElSocket$WebTunnelUserId$public$setter$348(String value) {
    FWebTunnelUserId = value;
  }

  public final TElStringList TElSocket$WebTunnelRequestHeaders$public$getter$351() {
    TElStringList result;
    result = FWebTunnelRequestHeaders;
    return result;
  }

  public final TElStringList TElSocket$WebTunnelResponseHeaders$public$getter$354() {
    TElStringList result;
    result = FWebTunnelResponseHeaders;
    return result;
  }

  public final String TElSocket$WebTunnelResponseBody$public$getter$357() {
    String result;
    result = "";
    result = FWebTunnelResponseBody;
    return result;
  }

  public final TElDNSSettings TElSocket$DNS$public$getter$360() {
    TElDNSSettings result;
    result = FDNS;
    return result;
  }

  /**
   * Returns a new holder given as target to fpcDeepCopy from the stored one; the setter below
   * fills the stored holder the same way, and that stored holder is the one HandleDNSKeyNeeded
   * invokes.
   */
  public final TSBDNSKeyNeededEvent TElSocket$OnDNSKeyNeeded$public$getter$363() {
    TSBDNSKeyNeededEvent result;
    result = new TSBDNSKeyNeededEvent();
    FOnDNSKeyNeeded.fpcDeepCopy(result);
    return result;
  }

  public final void TElSocket$OnDNSKeyNeeded$public$setter$364(TSBDNSKeyNeededEvent value) {
    value.fpcDeepCopy(FOnDNSKeyNeeded);
  }

  public final TSBDNSKeyValidateEvent TElSocket$OnDNSKeyValidate$public$getter$367() {
    TSBDNSKeyValidateEvent result;
    result = new TSBDNSKeyValidateEvent();
    FOnDNSKeyValidate.fpcDeepCopy(result);
    return result;
  }

  public final void TElSocket$OnDNSKeyValidate$public$setter$368(TSBDNSKeyValidateEvent value) {
    value.fpcDeepCopy(FOnDNSKeyValidate);
  }

  public final TSBDNSResolveEvent TElSocket$OnDNSResolve$public$getter$371() {
    TSBDNSResolveEvent result;
    result = new TSBDNSResolveEvent();
    FOnDNSResolve.fpcDeepCopy(result);
    return result;
  }

  public final void TElSocket$OnDNSResolve$public$setter$372(TSBDNSResolveEvent value) {
    value.fpcDeepCopy(FOnDNSResolve);
  }

  public final int GetProxyResult() {
    int result;
    result = FProxyResult;
    return result;
  }

  public final int GetSocketType() {
    int result;
    result = FSktType;
    return result;
  }

  public final int GetState() {
    int result;
    result = FState;
    return result;
  }

  public final boolean GetUsingIPv6() {
    boolean result;
    result = FUsingIPv6;
    return result;
  }

  public final int GetBoundPort() {
    int result;
    result = FBoundPort;
    return result;
  }

  public final String GetBoundAddress() {
    String result;
    result = "";
    result = FBoundAddress;
    return result;
  }

  public final Socket GetNativeSocket() {
    Socket result;
    result = FSocket;
    return result;
  }

  public final DatagramSocket GetNativeDatagramSocket() {
    DatagramSocket result;
    result = FDgrSocket;
    return result;
  }

  public final ServerSocket GetNativeServerSocket() {
    ServerSocket result;
    result = FServerSocket;
    return result;
  }

  public final int GetPort() {
    int result;
    result = FRemotePort;
    return result;
  }

  public final TElClientSocketBinding GetOutgoingLocalBinding() {
    TElClientSocketBinding result;
    result = FLocalBinding;
    return result;
  }

  public final TElClientSocketBinding GetListenBinding() {
    TElClientSocketBinding result;
    result = FListenBinding;
    return result;
  }

  public final int GetIncomingSpeedLimit() {
    int result;
    result = FIncomingSpeedLimit;
    return result;
  }

  public final void SetIncomingSpeedLimit(int Value) {
    FIncomingSpeedLimit = Value;
  }

  public final int GetOutgoingSpeedLimit() {
    int result;
    result = FOutgoingSpeedLimit;
    return result;
  }

  public final void SetOutgoingSpeedLimit(int Value) {
    FOutgoingSpeedLimit = Value;
  }

  public final int GetSocksAuthentication() {
    int result;
    result = FSocksAuthentication;
    return result;
  }

  public final void SetSocksAuthentication(int Value) {
    FSocksAuthentication = Value;
  }

  public final String GetSocksPassword() {
    String result;
    result = "";
    result = FSocksPassword;
    return result;
  }

  public final void SetSocksPassword(String Value) {
    FSocksPassword = Value;
  }

  public final int GetSocksPort() {
    int result;
    result = FSocksPort;
    return result;
  }

  public final void SetSocksPort(int Value) {
    FSocksPort = Value;
  }

  public final boolean GetSocksResolveAddress() {
    boolean result;
    result = FSocksResolveAddress;
    return result;
  }

  public final void SetSocksResolveAddress(boolean Value) {
    FSocksResolveAddress = Value;
  }

  public final String GetSocksServer() {
    String result;
    result = "";
    result = FSocksServer;
    return result;
  }

  public final void SetSocksServer(String Value) {
    FSocksServer = Value;
  }

  public final boolean GetSocksUseIPv6() {
    boolean result;
    result = FSocksUseIPv6;
    return result;
  }

  public final void SetSocksUseIPv6(boolean Value) {
    FSocksUseIPv6 = Value;
  }

  public final boolean GetUseIPv6() {
    boolean result;
    result = FUseIPv6;
    return result;
  }

  /**
   * Requested family for Init when AsyncConnect, StartAsyncConnect, Bind with no interface address
   * or SendTo from state 0 creates the sockets; FUsingIPv6 is not changed here.
   */
  public final void SetUseIPv6(boolean Value) {
    FUseIPv6 = Value;
  }

  public final boolean GetUseNagle() {
    boolean result;
    result = FUseNagle;
    return result;
  }

  public final String GetSocksUserCode() {
    String result;
    result = "";
    result = FSocksUserCode;
    return result;
  }

  public final void SetSocksUserCode(String Value) {
    FSocksUserCode = Value;
  }

  public final int GetSocksVersion() {
    int result;
    result = FSocksVersion;
    return result;
  }

  public final void SetSocksVersion(int Value) {
    FSocksVersion = Value;
  }

  public final boolean GetUseSocks() {
    boolean result;
    result = FUseSocks;
    return result;
  }

  public final boolean GetUseWebTunneling() {
    boolean result;
    result = FUseWebTunneling;
    return result;
  }

  public final int GetWebTunnelAuthentication() {
    int result;
    result = FWebTunnelAuthentication;
    return result;
  }

  public final void SetWebTunnelAuthentication(int Value) {
    FWebTunnelAuthentication = Value;
  }

  public final String GetWebTunnelPassword() {
    String result;
    result = "";
    result = FWebTunnelPassword;
    return result;
  }

  public final void SetWebTunnelPassword(String Value) {
    FWebTunnelPassword = Value;
  }

  public final int GetWebTunnelPort() {
    int result;
    result = FWebTunnelPort;
    return result;
  }

  public final void SetWebTunnelPort(int Value) {
    FWebTunnelPort = Value;
  }

  public final String GetWebTunnelUserId() {
    String result;
    result = "";
    result = FWebTunnelUserId;
    return result;
  }

  public final void SetWebTunnelUserId(String Value) {
    FWebTunnelUserId = Value;
  }

  public final TElStringList GetWebTunnelRequestHeaders() {
    TElStringList result;
    result = FWebTunnelRequestHeaders;
    return result;
  }

  public final TElStringList GetWebTunnelResponseHeaders() {
    TElStringList result;
    result = FWebTunnelResponseHeaders;
    return result;
  }

  public final String GetWebTunnelResponseBody() {
    String result;
    result = "";
    result = FWebTunnelResponseBody;
    return result;
  }

  public final TElDNSSettings GetDNS() {
    TElDNSSettings result;
    result = FDNS;
    return result;
  }

  public final TSBDNSKeyNeededEvent GetOnDNSKeyNeeded() {
    TSBDNSKeyNeededEvent result;
    result = new TSBDNSKeyNeededEvent();
    FOnDNSKeyNeeded.fpcDeepCopy(result);
    return result;
  }

  public final void SetOnDNSKeyNeeded(TSBDNSKeyNeededEvent Value) {
    Value.fpcDeepCopy(FOnDNSKeyNeeded);
  }

  public final TSBDNSKeyValidateEvent GetOnDNSKeyValidate() {
    TSBDNSKeyValidateEvent result;
    result = new TSBDNSKeyValidateEvent();
    FOnDNSKeyValidate.fpcDeepCopy(result);
    return result;
  }

  public final void SetOnDNSKeyValidate(TSBDNSKeyValidateEvent Value) {
    Value.fpcDeepCopy(FOnDNSKeyValidate);
  }

  public final TSBDNSResolveEvent GetOnDNSResolve() {
    TSBDNSResolveEvent result;
    result = new TSBDNSResolveEvent();
    FOnDNSResolve.fpcDeepCopy(result);
    return result;
  }

  public final void SetOnDNSResolve(TSBDNSResolveEvent Value) {
    Value.fpcDeepCopy(FOnDNSResolve);
  }

  /**
   * Public error slot: cleared by Close, the constructor, StartAsyncConnect and
   * FinishAsyncConnect, set to 10060 by AsyncConnectEx when its wait ends without a connection,
   * and returned by SendTo when its Bind fails.
   */
  public int LastNetError;

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Throws any Throwable without wrapping it: the unchecked cast to T is erased at run time, so
   * checked exceptions pass through methods that do not declare them. The RuntimeException return
   * type lets callers write throw rethrow(e) where a statement must end in a throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
