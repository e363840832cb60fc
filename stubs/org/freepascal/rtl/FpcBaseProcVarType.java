/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl): the base of procedure variables
 * (events, method pointers). A procedure variable is bound to a method looked up by name and
 * parameter types on an instance, or on a class for static class methods.
 */
package org.freepascal.rtl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class FpcBaseProcVarType implements Cloneable {
    public TMethod method = new TMethod();

    public FpcBaseProcVarType() {
    }

    public FpcBaseProcVarType(TMethod meth) {
        method = new TMethod(meth.code, meth.data);
    }

    /**
     * Binds to the method named methodName with the given parameter types, searched from the
     * instance's class (or from inst itself where inst is a class) up through its superclasses.
     */
    public FpcBaseProcVarType(Object inst, String methodName, Class[] argTypes) {
        Class<?> start = inst instanceof Class ? (Class<?>) inst : inst.getClass();
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName, argTypes);
                m.setAccessible(true);
                method = new TMethod(m, inst);
                return;
            } catch (NoSuchMethodException e) {
                // not declared here: look in the superclass
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " in " + start.getName());
    }

    /** Copies this procedure variable's binding into dest. */
    public void fpcDeepCopy(FpcBaseProcVarType dest) {
        dest.method = new TMethod(method.code, method.data);
    }

    /**
     * Calls the bound method. A static class method whose first parameter is the class receives
     * the bound class before args. Calling an unassigned procedure variable fails, as in Pascal.
     */
    protected Object invokeObjectFunc(Object[] args) {
        Method m = method.code;
        if (m == null) {
            throw new NullPointerException("Procedure variable is not assigned");
        }
        try {
            if (Modifier.isStatic(m.getModifiers())) {
                if (m.getParameterCount() == args.length + 1) {
                    Object cls = method.data instanceof Class ? method.data : method.data.getClass();
                    Object[] all = new Object[args.length + 1];
                    all[0] = cls;
                    System.arraycopy(args, 0, all, 1, args.length);
                    return m.invoke(null, all);
                }
                return m.invoke(null, args);
            }
            return m.invoke(method.data, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object clone() {
        try {
            FpcBaseProcVarType copy = (FpcBaseProcVarType) super.clone();
            copy.method = new TMethod(method.code, method.data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
