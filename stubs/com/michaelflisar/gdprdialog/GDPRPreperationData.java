/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package com.michaelflisar.gdprdialog;

/** Consent information handed to the activity (this stand-in holds none). */
public class GDPRPreperationData {
}
