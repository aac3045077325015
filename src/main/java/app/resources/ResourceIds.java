/*
 * Exposes one int id; because it is set in a static block, it is read at run time rather than
 * inlined.
 */
package app.resources;

public final class ResourceIds {
    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2130968858;
    }
}
