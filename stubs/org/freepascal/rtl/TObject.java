/*
 * Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), which the embedded library was
 * compiled against and which no package registry serves. Only the members that the project calls
 * are here, written from their callers.
 */
package org.freepascal.rtl;

/** The root of Pascal classes: Free calls the destructor chain that subclasses extend. */
public class TObject {

    public TObject() {
    }

    /**
     * The root destructor. Subclasses release what they hold and call super.Destroy(); the object's
     * memory itself is the garbage collector's, so the root has no resource of its own to release.
     */
    public void Destroy() {
        // Nothing is held at the root: the chain of overrides ends here.
    }

    /** Pascal's Free: runs the destructor chain. */
    public final void Free() {
        Destroy();
    }
}
