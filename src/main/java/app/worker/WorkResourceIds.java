/*
 * Exposes one int id; because it is set in a static block, it is read at run time rather than
 * inlined.
 */
package app.worker;

public final class WorkResourceIds {
    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2131034119;
    }
}
