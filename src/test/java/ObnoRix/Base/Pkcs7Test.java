package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * PKCS #7 attributes and PKCS #12 messages, written and read through the library's own ASN.1
 * tags.
 */
class Pkcs7Test
{
	private static final HexFormat HEX = HexFormat.of();

	private static TElASN1CustomTag Parse(byte[] Der)
	{
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		assertTrue(Tag.LoadFromBuffer(Der));
		return Tag.GetField(0);
	}

	@Test
	void attributesSaveIntoTheCallersHolder()
	{
		// contentType (1.2.840.113549.1.9.3) = data (1.2.840.113549.1.7.1)
		TElPKCS7Attributes Attributes = new TElPKCS7Attributes();
		Attributes.SetCount(1);
		Attributes.SetAttribute(0, HEX.parseHex("2a864886f70d010903"));
		Attributes.GetValues(0).Add(HEX.parseHex("06092a864886f70d010701"));
		byte[][] Der = new byte[][] { new byte[0] };
		assertTrue(Attributes.SaveToBuffer(Der));
		assertArrayEquals(HEX.parseHex("311a301806092a864886f70d010903310b06092a864886f70d010701"), Der[0]);
	}

	@Test
	void attributeWithoutValueSetIsRejected()
	{
		// SET { SEQUENCE { OID 2.5.4.3 } }: the attribute's value set is missing
		TElASN1CustomTag Tag = Parse(HEX.parseHex("310730050603550403"));
		assertEquals(SBPKCS7.SB_PKCS7_ERROR_INVALID_ATTRIBUTES, SBPKCS7.ProcessAttributes(Tag, new TElPKCS7Attributes()));
	}

	@Test
	void pkcs12MacUsesTheDefaultIterationCount()
	{
		TElPKCS12Message Message = new TElPKCS12Message();
		Message.SetPassword("secret");
		byte[][] Pfx = new byte[][] { new byte[0] };
		assertEquals(0, Message.SaveToBuffer(Pfx));
		// PFX { version, authSafe, macData { mac, macSalt, iterations } }
		TElASN1ConstrainedTag MacData = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Parse(Pfx[0])).GetField(2);
		assertEquals(2048, SBPKCS12.BufToInt(((TElASN1SimpleTag) MacData.GetField(2)).SBASN1Tree$$101GetContent$public()));
	}
}
