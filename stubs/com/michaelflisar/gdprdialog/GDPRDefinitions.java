/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package com.michaelflisar.gdprdialog;

/** The services the consent can be asked for. */
public enum GDPRDefinitions {
    ADMOB
}
