/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): a Pascal ShortString, at most
 * 255 single bytes, mutable in place.
 */
package org.freepascal.rtl;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ShortstringClass {
    byte[] data = new byte[0];
    final int maxLength;

    private ShortstringClass(int maxLength) {
        this.maxLength = maxLength;
    }

    /** An empty string; a maximum length of -1 (as a byte, 255) is the full 255. */
    public static ShortstringClass CreateEmpty(byte maxLength) {
        return new ShortstringClass(maxLength & 0xff);
    }

    public static ShortstringClass CreateFromLiteralStringBytes(String literal) {
        ShortstringClass s = new ShortstringClass(255);
        s.set(literal.getBytes(StandardCharsets.ISO_8859_1));
        return s;
    }

    void set(byte[] bytes) {
        data = Arrays.copyOf(bytes, Math.min(bytes.length, maxLength));
    }

    public int length() {
        return data.length;
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
