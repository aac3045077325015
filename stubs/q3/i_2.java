/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package q3;

/** A dialog option of the published library (not offered here). */
public enum i_2 {
    j
}
