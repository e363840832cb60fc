/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): the base of Pascal records, which
 * are value types, so arrays of them and assignments take copies.
 */
package org.freepascal.rtl;

public class FpcBaseRecordType implements Cloneable {

    public FpcBaseRecordType() {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
