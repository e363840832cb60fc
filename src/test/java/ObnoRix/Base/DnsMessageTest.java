/*
 * Round-trips TElDNSMessage objects through a memory stream and parses hand-built wire bytes that
 * use name compression. Also checks NSEC and NSEC3 type bitmaps, SRV and WKS records, and the
 * header-size error. One test runs TElDNSClient over loopback UDP against a thread that sends
 * decoy replies before the real one.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A DNS message built, written and parsed back; a server's answer whose names are compressed; and
 * the size check on a short message.
 */
class DnsMessageTest
{
	private static byte[] Write(TElDNSMessage Message)
	{
		// Writing leaves the position at the end, so it is reset to 0 before the bytes are read
		// back.
		TElMemoryStream Stream = new TElMemoryStream();
		Message.Write(Stream);
		byte[] Bytes = new byte[(int) Stream.GetLength()];
		Stream.SetPosition(0);
		Stream.Read(Bytes, 0, Bytes.length);
		return Bytes;
	}

	@Test
	void messageIsBuiltAndParsedBack()
	{
		TElDNSMessage Query = new TElDNSMessage();
		// 0xBEEF goes out big-endian, so wire byte 0 is 0xBE.
		Query.TElDNSMessage$ID$public$setter$159((short) 0xBEEF);
		Query.SetMessageType(TSBDNSMessageType.dnsResponse);
		Query.TElDNSMessage$RecursionDesired$public$setter$180(true);
		TElDNSQuestion Question = Query.TElDNSMessage$Questions$public$getter$194().Add();
		Question.SetName("www.example.com");
		Question.SetResourceType(TSBDNSResourceType.dnsIPv4Address);
		TElDNSIPv4AddressRecord Answer = (TElDNSIPv4AddressRecord) Query.TElDNSMessage$Answers$public$getter$197().Add(TSBDNSResourceType.dnsIPv4Address);
		Answer.SetName("www.example.com");
		Answer.SetResourceClass((short) 1);
		Answer.SetAddress("192.0.2.17");
		// Prepare gives the record its name and the TTL of 3600 that is checked after parsing.
		Answer.Prepare("www.example.com", 3600);

		byte[] Wire = Write(Query);
		// ID, then QR and RD set, one question and one answer
		assertEquals(0xBE, Wire[0] & 0xff);
		// Flags byte 0x81 is the response bit 0x80 plus recursion desired 0x01. Bytes 5 and 7 are
		// the low bytes of the question and answer counts.
		assertEquals(0x81, Wire[2] & 0xff);
		assertEquals(1, Wire[5]);
		assertEquals(1, Wire[7]);

		TElDNSMessage Parsed = new TElDNSMessage();
		Parsed.Read(Wire);
		assertEquals((short) 0xBEEF, Parsed.TElDNSMessage$ID$public$getter$158());
		assertEquals(TSBDNSMessageType.dnsResponse, Parsed.TElDNSMessage$MessageType$public$getter$162());
		assertEquals(TSBDNSResponseCode.dnsNoError, Parsed.TElDNSMessage$ResponseCode$public$getter$183());
		assertTrue(Parsed.TElDNSMessage$RecursionDesired$public$getter$179());
		TElDNSQuestion ParsedQuestion = Parsed.TElDNSMessage$Questions$public$getter$194().GetItem(0);
		assertEquals("www.example.com", ParsedQuestion.GetName());
		assertEquals(TSBDNSResourceType.dnsIPv4Address, ParsedQuestion.GetResourceType());
		TElDNSResourceRecordSet Answers = Parsed.TElDNSMessage$Answers$public$getter$197();
		assertEquals(1, Answers.GetCount());
		TElDNSIPv4AddressRecord ParsedAnswer = (TElDNSIPv4AddressRecord) Answers.GetItem(0);
		assertEquals("www.example.com", ParsedAnswer.GetName());
		assertEquals(3600, ParsedAnswer.GetTimeToLive());
		assertEquals("192.0.2.17", ParsedAnswer.GetAddress());
	}

	@Test
	void compressedNamesOfAServerAnswerAreFollowed()
	{
		// a response as a server sends it: the answer's owner and the CNAME target point back
		// into the question name (offset 12) with 0xC0 pointers
		byte[] Wire = {
			0x12, 0x34, (byte) 0x81, (byte) 0x80, 0, 1, 0, 2, 0, 0, 0, 0,
			3, 'w', 'w', 'w', 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0, 0, 5, 0, 1,
			(byte) 0xC0, 12, 0, 5, 0, 1, 0, 0, 0, 60, 0, 6, 3, 'w', 'e', 'b', (byte) 0xC0, 16,
			(byte) 0xC0, 45, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 0, 0, 1
		};
		// The question name runs from offset 12 to 28 and the first answer starts at 33. Its owner
		// is C0 0C, offset 12, and its CNAME data starts at 45 with the label web, followed by C0
		// 10, offset 16, the example label. The second answer's owner is C0 2D, offset 45, which
		// resolves to web.example.com.
		TElDNSMessage Parsed = new TElDNSMessage();
		Parsed.Read(Wire);
		TElDNSResourceRecordSet Answers = Parsed.TElDNSMessage$Answers$public$getter$197();
		assertEquals(2, Answers.GetCount());
		TElDNSCanonicalNameRecord Alias = (TElDNSCanonicalNameRecord) Answers.GetItem(0);
		assertEquals("www.example.com", Alias.GetName());
		assertEquals("web.example.com", Alias.GetDomain());
		TElDNSIPv4AddressRecord Address = (TElDNSIPv4AddressRecord) Answers.GetItem(1);
		assertEquals("web.example.com", Address.GetName());
		assertEquals("10.0.0.1", Address.GetAddress());
	}

	@Test
	void nextSecureBitmapsAreWrittenAndReadBack()
	{
		// types 1 and 46 leave zero bytes between them; type 70 lies in the second group of eight
		// bytes, and 14 bytes is not a multiple of eight
		TElDNSMessage Message = new TElDNSMessage();
		Message.SetMessageType(TSBDNSMessageType.dnsResponse);
		TElDNSNextSecureRecord NSec = (TElDNSNextSecureRecord) Message.TElDNSMessage$Authorities$public$getter$200().Add(TSBDNSResourceType.dnsNextSecure);
		NSec.SetName("a.example.com");
		NSec.SetResourceClass((short) 1);
		NSec.SetNextDomainName("c.example.com");
		TElDNSNextSecure3Record NSec3 = (TElDNSNextSecure3Record) Message.TElDNSMessage$Authorities$public$getter$200().Add(TSBDNSResourceType.dnsNextSecure3);
		NSec3.SetName("b.example.com");
		NSec3.SetResourceClass((short) 1);
		// The same three type codes are set on both records so both bitmap encoders are checked.
		for (short Code : new short[] { 1, 46, 70 })
		{
			NSec.SetResourceByCode(Code, true);
			NSec3.SetResourceByCode(Code, true);
		}
		NSec.Prepare("a.example.com", 3600);
		NSec3.Prepare("b.example.com", 3600);

		TElDNSMessage Parsed = new TElDNSMessage();
		Parsed.Read(Write(Message));
		TElDNSNextSecureRecord ParsedNSec = (TElDNSNextSecureRecord) Parsed.TElDNSMessage$Authorities$public$getter$200().GetItem(0);
		TElDNSNextSecure3Record ParsedNSec3 = (TElDNSNextSecure3Record) Parsed.TElDNSMessage$Authorities$public$getter$200().GetItem(1);
		assertEquals("c.example.com", ParsedNSec.GetNextDomainName());
		// Checking every code from 0 to 79 also proves that no unset type reads back as set.
		for (short Code = 0; Code < 80; Code++)
		{
			boolean Set = Code == 1 || Code == 46 || Code == 70;
			assertEquals(Set, ParsedNSec.GetResourceByCode(Code), "NSEC type " + Code);
			assertEquals(Set, ParsedNSec3.GetResourceByCode(Code), "NSEC3 type " + Code);
		}
	}

	@Test
	void serviceLocationRecordMadeAloneIsWrittenAsSrv()
	{
		TElDNSMessage Message = new TElDNSMessage();
		Message.SetMessageType(TSBDNSMessageType.dnsResponse);
		// Built with its own constructor rather than through Add with a type. After parsing it is
		// still expected to carry the SRV type code 33.
		TElDNSServiceLocationRecord Srv = new TElDNSServiceLocationRecord();
		Srv.SetName("_sip._tcp.example.com");
		Srv.SetResourceClass((short) 1);
		Srv.SetPort((short) 5060);
		Srv.SetTarget("sip.example.com");
		Srv.Prepare("_sip._tcp.example.com", 3600);
		Message.TElDNSMessage$Answers$public$getter$197().Add(Srv);

		TElDNSMessage Parsed = new TElDNSMessage();
		Parsed.Read(Write(Message));
		TElDNSResourceRecord Answer = Parsed.TElDNSMessage$Answers$public$getter$197().GetItem(0);
		assertEquals(33, Answer.GetResourceCode());
		assertEquals("sip.example.com", ((TElDNSServiceLocationRecord) Answer).GetTarget());
	}

	@Test
	void wellKnownServiceRecordCopyKeepsItsProtocol()
	{
		TElDNSWellKnownServiceRecord Wks = new TElDNSWellKnownServiceRecord();
		Wks.SetAddress("192.0.2.1");
		Wks.SetProtocol((byte) 6);
		Wks.SetBit(25, true);
		TElDNSResourceRecordSet Copies = new TElDNSResourceRecordSet();
		// The copy must keep the address, the protocol and the service bits.
		Copies.AddCopy(Wks);
		TElDNSWellKnownServiceRecord Copy = (TElDNSWellKnownServiceRecord) Copies.GetItem(0);
		assertEquals("192.0.2.1", Copy.GetAddress());
		assertEquals(6, Copy.GetProtocol());
		assertTrue(Copy.GetBit(25));
	}

	// the query turned into an answer with the given ID and one A record for the question name
	private static DatagramPacket Answer(DatagramPacket Query, int ID, int LastByte)
	{
		// Appends a 16-byte A record whose owner points at the question name (offset 12), with TTL
		// 60 and address 10.0.0.x. It then sets the ID, the response bit and an answer count of 1.
		byte[] Wire = Arrays.copyOf(Query.getData(), Query.getLength() + 16);
		byte[] Record = { (byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 0, 0, (byte) LastByte };
		System.arraycopy(Record, 0, Wire, Query.getLength(), 16);
		Wire[0] = (byte) (ID >> 8);
		Wire[1] = (byte) ID;
		Wire[2] |= (byte) 0x80;
		Wire[7] = 1;
		return new DatagramPacket(Wire, Wire.length, Query.getSocketAddress());
	}

	@Test
	void clientTakesTheAnswerOnlyFromItsServerWithItsID() throws Exception
	{
		try (DatagramSocket Server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			DatagramSocket Other = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			// Keeps the replier from blocking forever if no query arrives.
			Server.setSoTimeout(5000);
			Thread Replier = new Thread(() -> {
				try
				{
					DatagramPacket Query = new DatagramPacket(new byte[512], 512);
					Server.receive(Query);
					int ID = ((Query.getData()[0] & 0xff) << 8) | (Query.getData()[1] & 0xff);
					Other.send(Answer(Query, ID, 6));
					Server.send(Answer(Query, ID + 1, 7));
					Server.send(Answer(Query, ID, 1));
				}
				catch (java.io.IOException e)
				{
					throw new RuntimeException(e);
				}
			});
			Replier.start();
			TElDNSClient Client = new TElDNSClient();
			Client.SBDNSSEC$$297SetAddress$public("127.0.0.1");
			Client.SBDNSSEC$$305SetPort$public((short) Server.getLocalPort());
			TElDNSMessage[] Response = new TElDNSMessage[1];
			Client.Lookup("www.example.com", TSBDNSResourceType.dnsIPv4Address, Response);
			// Joined so the replier has finished before its result is checked.
			Replier.join();
			TElDNSIPv4AddressRecord Address = (TElDNSIPv4AddressRecord) Response[0].TElDNSMessage$Answers$public$getter$197().GetItem(0);
			assertEquals("10.0.0.1", Address.GetAddress());
		}
	}

	@Test
	void shortMessageIsRejectedWithItsCode()
	{
		// 11 bytes is one short of the 12-byte header, and the error is expected to carry code
		// 42801.
		EElDNSSECError Error = assertThrows(EElDNSSECError.class, () -> new TElDNSMessage().Read(new byte[11]));
		assertEquals(42801, Error.EObnoRixError$ErrorCode$public$getter$110());
	}
}
