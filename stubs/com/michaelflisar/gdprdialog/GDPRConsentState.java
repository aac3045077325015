/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package com.michaelflisar.gdprdialog;

/** The consent state: the answer given. */
public class GDPRConsentState {
    public enum Answer { CONSENT, NO_CONSENT }

    private final Answer answer;

    public GDPRConsentState(Answer answer) {
        this.answer = answer;
    }

    public Answer getConsent() {
        return answer;
    }
}
