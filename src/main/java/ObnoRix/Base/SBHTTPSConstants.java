package ObnoRix.Base;

import java.nio.charset.StandardCharsets;

/**
 * HTTP request method names; a request method number N stands for entry N - 1.
 */
public final class SBHTTPSConstants
{
    public static final byte[][] HTTPCommandStrings = {
        Ascii("GET"), Ascii("POST"), Ascii("HEAD"), Ascii("PUT"), Ascii("DELETE"), Ascii("OPTIONS"), Ascii("TRACE"), Ascii("CONNECT") };

    private static byte[] Ascii(String S)
    {
        return S.getBytes(StandardCharsets.US_ASCII);
    }
}
