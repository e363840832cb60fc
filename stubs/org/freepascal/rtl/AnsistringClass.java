/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): a Pascal AnsiString, a string of
 * single bytes.
 */
package org.freepascal.rtl;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AnsistringClass {
    private final byte[] data;

    public AnsistringClass(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    /** A literal whose characters each stand for one byte (the compiler's literal form). */
    public static AnsistringClass CreateFromLiteralStringBytes(String literal, short codePage) {
        return new AnsistringClass(literal.getBytes(StandardCharsets.ISO_8859_1));
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public int length() {
        return data.length;
    }

    /** The byte at index (0-based) as a character 0..255. */
    public char charAt(int index) {
        return (char) (data[index] & 0xff);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnsistringClass && Arrays.equals(data, ((AnsistringClass) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
