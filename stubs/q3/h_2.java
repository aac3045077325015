/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package q3;

/** Where the user is, as the caller knows it. */
public enum h_2 {
    IN_EAA_OR_UNKNOWN
}
