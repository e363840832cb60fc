/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): a method pointer, the code (a
 * reflected method) with the data (the instance, or the class for a class method) it is bound to.
 */
package org.freepascal.rtl;

import java.lang.reflect.Method;

public class TMethod {
    public Method code;
    public Object data;

    public TMethod() {
    }

    public TMethod(Method code, Object data) {
        this.code = code;
        this.data = data;
    }
}
