package ObnoRix.Base;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The public-key crypto unit: the RSA scheme names passed to a provider context, and the Base64
 * helpers of the XML key formats.
 */
public final class SBPublicKeyCrypto
{
	public static final TBufferTypeConst SB_ALGSCHEME_PKCS1 = TBufferTypeConst.assign("pkcs#1".getBytes(StandardCharsets.US_ASCII));
	public static final TBufferTypeConst SB_ALGSCHEME_OAEP = TBufferTypeConst.assign("oaep".getBytes(StandardCharsets.US_ASCII));
	public static final TBufferTypeConst SB_ALGSCHEME_PSS = TBufferTypeConst.assign("pss".getBytes(StandardCharsets.US_ASCII));

	public static String ConvertToBase64String(byte[] Buffer)
	{
		return Base64.getEncoder().encodeToString(Buffer != null ? Buffer : new byte[0]);
	}

	/**
	 * Reads the elements named in Names from the XML element Tag in Str and returns their
	 * Base64-decoded contents in the order of Names; an element that is missing gives an empty
	 * array. A string without the Tag element gives an empty result.
	 */
	public static byte[][] ParseXmlString(String Str, String Tag, String[] Names)
	{
		int Start = Str.indexOf("<" + Tag);
		int End = Str.indexOf("</" + Tag + ">");
		if ((Start < 0) || (End < Start))
			return new byte[0][];
		String Body = Str.substring(Start, End);
		byte[][] Result = new byte[Names.length][];
		for (int i = 0; i < Names.length; i++)
		{
			Result[i] = new byte[0];
			int ValueStart = Body.indexOf("<" + Names[i] + ">");
			if (ValueStart < 0)
				continue;
			ValueStart += Names[i].length() + 2;
			int ValueEnd = Body.indexOf("</" + Names[i] + ">", ValueStart);
			if (ValueEnd < 0)
				continue;
			Result[i] = Base64.getMimeDecoder().decode(Body.substring(ValueStart, ValueEnd).trim());
		}
		return Result;
	}
}
