/*
 * Holds the socket layer's constants (states, socket types, proxy and web-tunnel authentication
 * codes, error codes, Winsock error numbers, message texts) and a few static address and DNS
 * helpers. ResolveHostName turns a name into an address, preferring an IPv6 entry on request.
 * CreateResolver copies a settings object into a new resolver and points two key callbacks back at
 * that settings object. CheckLookupResult turns a lookup status into a boolean or a DNSSEC
 * exception. The helpers with try blocks pass every failure through rethrow, so checked exceptions
 * leave unchanged and undeclared.
 */
package ObnoRix.Base;

import java.net.InetAddress;

import org.freepascal.rtl.TObject;

public final class SBSocket {

	public static final int issNotASocket    =  0;
	public static final int issInitializing  =  1;
	public static final int issInitialized   =  2;
	public static final int issBound         =  3;
	public static final int issConnected     =  4;
	public static final int issListening     =  5;
	public static final int issConnecting    =  6;

	public static final int istStream   = 0;
	public static final int istDatagram = 1;

	public static final byte elSocks4 = 0;
	public static final byte elSocks5 = 1;

	public static final byte saNoAuthentication = 0;
	public static final byte saUsercode = 1;

	public static final byte wtaNoAuthentication = 0;
	public static final byte wtaBasic = 1;
	public static final byte wtaDigest = 2;
	public static final byte wtaNTLM = 3;

	public static final byte bpFlexible = 0;
	public static final byte bpStrict = 1;

	public static final int ERROR_FACILITY_SOCKET = 0x17000;
	public static final short ERROR_SOCKET_PROTOCOL_ERROR_FLAG = 0x0800;

	/**
	 * Each code ORs the facility, the protocol-error flag and an index in the low bits, e.g.
	 * 0x17000 | 0x0800 | 0x0001 = 0x17801 for the Winsock init failure, up to 0x1780D for the
	 * web-tunnel failure.
	 */
	public static final int
		SB_SOCKET_ERROR_WINSOCK_INIT_FAILED = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0001,
		SB_SOCKET_ERROR_WRONG_SOCKET_STATE = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0002,
		SB_SOCKET_ERROR_NOT_A_SOCKET = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0003,
		SB_SOCKET_ERROR_INVALID_ADDRESS = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0004,
		SB_SOCKET_ERROR_ACCEPT_FAILED = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0005,
		SB_SOCKET_ERROR_ADDRESS_FAMILY_MISMATCH = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0006,
		SB_SOCKET_ERROR_INVALID_SOCKET_TYPE = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0007,
		SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0008,
		SB_SOCKET_ERROR_SOCKS_AUTH_FAILED = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x0009,
		SB_SOCKET_ERROR_SOCKS_FAILED_TO_RESOLVE_DESTINATION_ADDRESS = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x000A,
		SB_SOCKET_ERROR_DNS_SECURITY_FAILURE = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x000B,
		SB_SOCKET_ERROR_DNS_TIMEOUT = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x000C,
		SB_SOCKET_ERROR_WEBTUNNEL_NEGOTIATION_FAILED = ERROR_FACILITY_SOCKET | ERROR_SOCKET_PROTOCOL_ERROR_FLAG | 0x000D;

	public static final byte SOCKET_ERROR = -1;

	public static Object INVALID_SOCKET;

	public static final short
		WSAETIMEDOUT = 10060,
		WSAEWOULDBLOCK  = 10035,
		WSAECONNRESET = 10054,
		WSAEISCONN = 10056,
		WSAEADDRINUSE = 10048,
		WSAEINPROGRESS = 10036,
		WSAESHUTDOWN = 10058;
	
	/**
	 * These alias the Winsock numbers one to one, so a code compared against an SB name equals the
	 * matching WSA value.
	 */
	public static final short
		SB_SOCKET_ERROR_CODE_TIMEDOUT = WSAETIMEDOUT,
		SB_SOCKET_ERROR_CODE_WOULDBLOCK  = WSAEWOULDBLOCK,
		SB_SOCKET_ERROR_CODE_CONNRESET = WSAECONNRESET,
		SB_SOCKET_ERROR_CODE_ADDRINUSE = WSAEADDRINUSE,
		SB_SOCKET_ERROR_CODE_ISCONN = WSAEISCONN,
		SB_SOCKET_ERROR_CODE_INPROGRESS = WSAEINPROGRESS,
		SB_SOCKET_ERROR_CODE_SHUTDOWN = WSAESHUTDOWN;
	
	static final short DEF_BUFFER_SIZE = 16384;

	static final byte SD_RECEIVE = 0;
	static final byte SD_SEND = 1;
	static final byte SD_BOTH = 2;

	static final byte IP_MULTICAST_IF = 9;
	static final byte IP_MULTICAST_TTL = 10;
	static final byte IP_MULTICAST_LOOP = 11;
	static final byte IP_ADD_MEMBERSHIP = 12;
	static final byte IP_DROP_MEMBERSHIP = 13;

	static final String sDefaultUserAgent = "User-agent: ObnoRix";

	static final String
		sWinsockInitFailed = "Winsock initialization failed",
		sNotASocket = "Not a socket",
		sInvalidAddress = "Invalid address",
		sAcceptFailed = "Accept failed",
		sAddressFamilyMismatch = "Socket handle is IPv6 and could not be used with IPv4 address",
		sSocksNegotiationFailed = "Socks negotiation failed",
		sSocketNotConnected = "Socket not connected",
		sTimeout = "Timeout",
		sOperationFailed = "Operation failed",
		sInternalError = "Internal error";

	/**
	 * Format strings take an int and then a string, in that order.
	 */
	static final String
		sWrongSocketState = "Wrong socket state %d in %s",
		sInvalidSocketType = "Invalid socket type %d in %s";

	/**
	 * Decided only by the length of the raw address: 16 bytes counts as IPv6, while a 4-byte IPv4
	 * address or a null array (length 0) gives false.
	 */
	public static final boolean IsIPv6Address(InetAddress X)
	{
		int Len = 0;
		{
			byte[] Address = X.getAddress();
			Len = (Address != null ? Address.length : 0);
		}
		if (Len != 16)
			return false;
		else
			return true;
	}

	/**
	 * getByName gives one address; if IPv6 is wanted and that one is not, every address for the
	 * name is scanned and the first 16-byte one wins. If none is IPv6, the first result is
	 * returned anyway, so the caller may still get IPv4.
	 */
	static final InetAddress ResolveHostName(String HostName, boolean UseIPv6)
	{
		InetAddress result;

		try
		{
			result = InetAddress.getByName(HostName);
			if (UseIPv6 && !IsIPv6Address(result))
			{
				for (InetAddress A : InetAddress.getAllByName(HostName))
				{
					if (IsIPv6Address(A))
					{
						result = A;
						break;
					}
				}
			}
		}
		catch (Throwable E)
		{
			throw rethrow(E);
		}

		return result;
	}

	static final TElDNSResolver CreateResolver(TElDNSSettings Settings)
	{
		try
		{
			TElDNSResolver result = new TElDNSResolver();
			// Masking with 0xffff and casting keeps the low 16 bits, e.g. 53 stays 53, while 65535
			// is stored as short -1 with the same bits; the two timeouts below are narrowed the
			// same way.
			result.SetPort((short)(Settings.FPort & 0xffff));
			result.GetServers().Assign(Settings.FServers);
			result.SetQueryTimeout((short)(Settings.FQueryTimeout & 0xffff));
			result.SetTotalTimeout((short)(Settings.FTotalTimeout & 0xffff));
			result.SetUseIPv6(Settings.FUseIPv6);
			result.SetUseSecurity(Settings.FUseSecurity);

			// Each event binds a method of Settings by name and parameter types;
			// "[L...TElDNSPublicKeyRecord;" and "[Z" are the JVM names of a TElDNSPublicKeyRecord
			// array and a boolean array. Class.forName can throw, which the catch passes on.
			result.SetOnKeyNeeded((TSBDNSKeyNeededEvent) new TSBDNSKeyNeededEvent(Settings, "HandleKeyNeeded", new Class[] { TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), Class.forName("[Z") }));
			result.SetOnKeyValidate((TSBDNSKeyValidateEvent) new TSBDNSKeyValidateEvent(Settings, "HandleKeyValidate", new Class[] { TObject.class, TElDNSPublicKeyRecord.class, Class.forName("[Z") }));
			return result;
		}
		catch (Throwable E)
		{
			throw rethrow(E);
		}
	}

	static final boolean CheckLookupResult(boolean UseSecurity, byte b, int LookupResult, byte b1)
	{
		try
		{
			// Masking makes both bytes unsigned before the bit test, e.g. (byte)0x80 becomes 128,
			// not -128.
			short AllowedStatuses = (short) (b & 0xff);
			short SecurityStatus = (short) (b1 & 0xff);

			// DNSSEC timeout
			if (LookupResult == 42755)
				throw new EElDNSSECTimeoutError();

			// 42754: the answer carries no DNSSEC data
			if (UseSecurity && (LookupResult != 42754) &&
					((AllowedStatuses & SecurityStatus) == 0))
				throw new EElDNSSECSecurityFailureError((byte) SecurityStatus);

			// Any other nonzero result returns false instead of throwing.
			return LookupResult == 0;
		}
		catch (Throwable E)
		{
			throw rethrow(E);
		}
	}

	/**
	 * A 32-bit value is read from offset 0 of the address bytes, so for a 16-byte IPv6 address
	 * only the first four bytes count.
	 */
	static final int AddressToInt(InetAddress X)
	{
		int result = SBUtils.GetUInt32(SBUtils.JByteArrayToByteArray(X.getAddress()), 0);
		return result;
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the original throwable propagates as is. The
		// RuntimeException return type lets callers write "throw rethrow(E)" so the compiler sees
		// that path end.
		throw (T) thrown;
	}
}
