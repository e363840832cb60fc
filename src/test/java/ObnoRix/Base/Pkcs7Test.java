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
	void attributeWithoutValueSetIsRejected()
	{
		// SET { SEQUENCE { OID 2.5.4.3 } }: the attribute's value set is missing
		TElASN1CustomTag Tag = Parse(HEX.parseHex("310730050603550403"));
		assertEquals(SBPKCS7.SB_PKCS7_ERROR_INVALID_ATTRIBUTES, SBPKCS7.ProcessAttributes(Tag, new TElPKCS7Attributes()));
	}
}
