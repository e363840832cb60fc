package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import org.freepascal.rtl.AnsistringClass;

/**
 * Text converted between charsets by TPlConverter and back: UTF-8 through the registry's names,
 * HZ-GB-2312 through its mixed ASCII / GB 2312 charset, and a character the target cannot hold.
 */
class CharsetConversionTest
{
	private static final String TEXT = "Gr\u00fc\u00dfe, \u4e16\u754c \ud83d\ude00";

	@Test
	void utf8RoundTripThroughRegisteredNames()
	{
		AnsistringClass[] Utf8 = new AnsistringClass[1];
		new TPlConverter("unicode", "utf-8").ConvertFromUnicode(TEXT, Utf8, (short) 0);
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), Utf8[0].getBytes());

		String[] Back = new String[1];
		new TPlConverter("UTF8", "utf-16le").ConvertToUnicode(Utf8[0], Back, (short) 0);
		assertEquals(TEXT, Back[0]);
	}

	@Test
	void hzGb2312SwitchesBetweenAsciiAndGb2312()
	{
		String Chinese = "\u4e2d\u6587 a~b";
		AnsistringClass[] Hz = new AnsistringClass[1];
		new TPlConverter(new TPlUTF16(), new TPlHZ_GB_2312()).ConvertFromUnicode(Chinese, Hz, (short) 0);
		// GB 2312 D6D0 and CEC4 written as 7-bit bytes inside ~{ ... ~}; a tilde is doubled
		assertEquals("~{VPND~} a~~b", Hz[0].toString());

		String[] Back = new String[1];
		new TPlConverter(new TPlHZ_GB_2312(), new TPlUTF16()).ConvertToUnicode(Hz[0], Back, (short) 0);
		assertEquals(Chinese, Back[0]);
	}

	@Test
	void characterTheTargetLacksFailsTheStrictConversion()
	{
		AnsistringClass[] Latin1 = new AnsistringClass[1];
		TPlConverter Converter = new TPlConverter("unicode", "iso-8859-1");
		assertFalse(Converter.IsConvertFromUnicode("5 \u20ac", Latin1, (short) 0));
		assertNull(Latin1[0]);
		// without the strict option the default character takes its place
		Converter.ConvertFromUnicode("5 \u20ac", Latin1, (short) 0);
		assertEquals("5 ?", Latin1[0].toString());
	}
}
