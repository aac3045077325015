/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package q3;

/** The service the consent is asked for: a = ads. */
public enum d_2 {
    a
}
