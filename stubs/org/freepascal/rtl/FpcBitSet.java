/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): a Pascal "set of byte".
 */
package org.freepascal.rtl;

import java.util.BitSet;

public class FpcBitSet extends BitSet {

    public FpcBitSet() {
        super(256);
    }

    public static FpcBitSet of(int... elements) {
        FpcBitSet set = new FpcBitSet();
        for (int e : elements) {
            set.set(e);
        }
        return set;
    }

    /** Set union, in place; returns this set. */
    public FpcBitSet addAll(FpcBitSet other) {
        or(other);
        return this;
    }

    public boolean contains(int element) {
        return element >= 0 && get(element);
    }
}
