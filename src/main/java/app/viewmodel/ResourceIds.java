/*
 * Holds a single view id constant that is assigned in a static initializer.
 */
package app.viewmodel;

public abstract class ResourceIds {
    public static final int viewId;

    static {
        viewId = 2131297318;
    }
}
