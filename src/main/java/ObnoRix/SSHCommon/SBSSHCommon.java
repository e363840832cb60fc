package ObnoRix.SSHCommon;

import ObnoRix.Base.TPlConverter;
import java.nio.charset.StandardCharsets;
import org.freepascal.rtl.AnsistringClass;

/**
 * Text conversion between the user's strings and the bytes an SSH peer sends: UTF-8, the remote
 * charset set on the SSH class (through its converter), or one byte per character.
 */
public class SBSSHCommon
{
	public static byte[] SSHEncodeString(String S, boolean UseUTF8, TPlConverter Converter)
	{
		if (S == null)
			return new byte[0];
		if (UseUTF8)
			return S.getBytes(StandardCharsets.UTF_8);
		if (Converter != null)
		{
			AnsistringClass[] Dest = new AnsistringClass[1];
			Converter.ConvertFromUnicode(S, Dest, (short)0);
			return Dest[0] == null ? new byte[0] : Dest[0].getBytes();
		}
		return S.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String SSHDecodeString(byte[] Buffer, boolean UseUTF8, TPlConverter Converter)
	{
		if (Buffer == null)
			return "";
		if (UseUTF8)
			return new String(Buffer, StandardCharsets.UTF_8);
		if (Converter != null)
		{
			String[] Dest = new String[1];
			Converter.ConvertToUnicode(new AnsistringClass(Buffer), Dest, (short)0);
			return Dest[0] == null ? "" : Dest[0];
		}
		return new String(Buffer, StandardCharsets.ISO_8859_1);
	}
}
