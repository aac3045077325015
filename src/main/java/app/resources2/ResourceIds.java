/*
 * Holds three fixed integer identifiers as public compile-time constants.
 */
package app.resources2;

public final class ResourceIds {
   public static final int firstId = 2131361794;
   public static final int secondId = 2131361824;
   public static final int thirdId = 2131361836;
}
