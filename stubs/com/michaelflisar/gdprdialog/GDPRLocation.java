/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package com.michaelflisar.gdprdialog;

/** Where the user is, as the caller knows it. */
public enum GDPRLocation {
    IN_EAA_OR_UNKNOWN
}
