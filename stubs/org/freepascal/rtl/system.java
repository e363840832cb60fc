/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): the "system" unit's helpers that
 * compiled Pascal code calls for dynamic arrays, strings, sets and memory. Strings passed by
 * reference arrive as one-element arrays. Positions in strings count from 1, as in Pascal.
 */
package org.freepascal.rtl;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.EnumSet;

public final class system {

    private system() {
    }

    // ---- dynamic arrays ----

    /** SetLength on a dynamic array: dst is the new array, which takes src's leading elements. */
    public static Object fpc_setlength_dynarr_generic(Object src, Object dst, boolean deepCopy, boolean copyOld) {
        if (src != null && copyOld) {
            System.arraycopy(src, 0, dst, 0, Math.min(Array.getLength(src), Array.getLength(dst)));
        }
        return dst;
    }

    /** SetLength on an array of records: dst (already initialized) takes copies of src's records. */
    public static Object fpc_setlength_dynarr_jrecord(Object[] src, Object[] dst, boolean deepCopy) {
        if (src != null) {
            int n = Math.min(src.length, dst.length);
            for (int i = 0; i < n; i++) {
                dst[i] = src[i] == null ? null : ((FpcBaseRecordType) src[i]).clone();
            }
        }
        return dst;
    }

    /** Empties each dynamic-array element from start on: an empty array of the element type. */
    public static void fpc_initialize_array_dynarr(Object[] arr, int start) {
        Class<?> element = arr.getClass().getComponentType().getComponentType();
        for (int i = start; i < arr.length; i++) {
            arr[i] = Array.newInstance(element, 0);
        }
    }

    public static void fpc_initialize_array_unicodestring(String[] arr, int start) {
        Arrays.fill(arr, start, arr.length, "");
    }

    public static void fpc_initialize_array_ansistring(AnsistringClass[] arr, int start) {
        Arrays.fill(arr, start, arr.length, new AnsistringClass(new byte[0]));
    }

    /** Each element from start on becomes a fresh copy of the template record. */
    public static void fpc_initialize_array_record(Object[] arr, int start, FpcBaseRecordType template) {
        for (int i = start; i < arr.length; i++) {
            arr[i] = template.clone();
        }
    }

    /** Each element from start on becomes a fresh, unassigned copy of the template. */
    public static void fpc_initialize_array_procvar(Object[] arr, int start, FpcBaseProcVarType template) {
        for (int i = start; i < arr.length; i++) {
            arr[i] = template.clone();
        }
    }

    /** Copies len elements from start (-1, -1: the whole array) of src into dst. */
    public static void fpc_copy_shallow_array(Object src, Object dst, int start, int len) {
        if (src == null) {
            return;
        }
        int from = start < 0 ? 0 : start;
        int count = len < 0 ? Array.getLength(src) - from : len;
        System.arraycopy(src, from, dst, 0, Math.min(count, Array.getLength(dst)));
    }

    // ---- sets ----

    public static void fpc_bitset_copy(FpcBitSet src, FpcBitSet dst) {
        dst.clear();
        dst.or(src);
    }

    /**
     * A set constant as the compiler writes it: each character holds 16 elements, the highest bit
     * of the first character standing for element 0.
     */
    public static FpcBitSet fpc_bitset_from_string(String bits) {
        FpcBitSet set = new FpcBitSet();
        for (int i = 0; i < bits.length(); i++) {
            char c = bits.charAt(i);
            for (int b = 0; b < 16; b++) {
                if ((c & (0x8000 >>> b)) != 0) {
                    set.set(i * 16 + b);
                }
            }
        }
        return set;
    }

    public static <E extends Enum<E>> void fpc_enumset_copy(EnumSet<E> src, EnumSet<E> dst) {
        dst.clear();
        dst.addAll(src);
    }

    // ---- strings ----

    /** 0 when the two strings are equal (nil and empty are the same), non-zero otherwise. */
    public static int fpc_unicodestr_compare_equal(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b) ? 0 : 1;
    }

    public static void fpc_unicodestr_concat(String[] dest, String a, String b) {
        dest[0] = (a == null ? "" : a) + (b == null ? "" : b);
    }

    public static void fpc_unicodestr_concat_multi(String[] dest, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null) {
                sb.append(p);
            }
        }
        dest[0] = sb.toString();
    }

    /** SetLength on a string: cut, or padded with #0. */
    public static void fpc_unicodestr_setlength(String[] s, int length) {
        String v = s[0] == null ? "" : s[0];
        if (v.length() >= length) {
            s[0] = v.substring(0, length);
        } else {
            char[] pad = new char[length - v.length()];
            s[0] = v + new String(pad);
        }
    }

    public static void fpc_ansistr_setlength(AnsistringClass[] s, int length, short codePage) {
        byte[] v = s[0] == null ? new byte[0] : s[0].getBytes();
        s[0] = new AnsistringClass(Arrays.copyOf(v, length));
    }

    public static String fpc_uchar_to_unicodestr(char c) {
        return String.valueOf(c);
    }

    public static char fpc_char_to_uchar(byte c) {
        return (char) (c & 0xff);
    }

    public static String fpc_ansistr_to_unicodestr(AnsistringClass s) {
        return s == null ? "" : s.toString();
    }

    public static void fpc_unicodestr_to_widechararray(char[] dest, String src) {
        int n = Math.min(dest.length, src.length());
        src.getChars(0, n, dest, 0);
        Arrays.fill(dest, n, dest.length, '\0');
    }

    public static AnsistringClass fpc_shortstr_to_ansistr(ShortstringClass s, short codePage) {
        return new AnsistringClass(s.data.clone());
    }

    public static void fpc_shortstr_concat(ShortstringClass dest, int maxLength, ShortstringClass a, ShortstringClass b) {
        byte[] joined = Arrays.copyOf(a.data, a.data.length + b.data.length);
        System.arraycopy(b.data, 0, joined, a.data.length, b.data.length);
        dest.set(Arrays.copyOf(joined, Math.min(joined.length, maxLength)));
    }

    public static void fpc_char_to_shortstr(ShortstringClass dest, int maxLength, byte c) {
        dest.set(new byte[] {c});
    }

    /** 1-based position of sub in s, 0 when absent. */
    public static int Pos(String sub, String s) {
        if (sub == null || s == null || sub.isEmpty()) {
            return 0;
        }
        return s.indexOf(sub) + 1;
    }

    public static int Pos(char c, String s) {
        return s == null ? 0 : s.indexOf(c) + 1;
    }

    public static int Pos(byte c, String s) {
        return Pos((char) (c & 0xff), s);
    }

    /** Removes count characters from the 1-based index; out-of-range parts are ignored. */
    public static void Delete(String[] s, int index, int count) {
        String v = s[0] == null ? "" : s[0];
        if (index < 1 || index > v.length() || count <= 0) {
            return;
        }
        int end = (int) Math.min((long) index - 1 + count, v.length());
        s[0] = v.substring(0, index - 1) + v.substring(end);
    }

    public static char upCase(char c) {
        return (c >= 'a' && c <= 'z') ? (char) (c - 32) : c;
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    // ---- memory ----

    public static void fillchar(byte[] buffer, int count, byte value) {
        Arrays.fill(buffer, 0, count, value);
    }
}
