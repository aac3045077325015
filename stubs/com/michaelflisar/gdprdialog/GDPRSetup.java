/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package com.michaelflisar.gdprdialog;

import q3.i_2;

/** How the consent question is shown. */
public class GDPRSetup {
    public int theme;

    /** network: the service the consent is asked for. */
    public GDPRSetup(GDPRDefinitions network) {
    }

    // G, M, K, H, L, N and I set options of the published dialog that this stand-in does not offer.
    public GDPRSetup G(boolean on) { return this; }
    public GDPRSetup M(boolean on) { return this; }
    public GDPRSetup K(boolean on) { return this; }
    public GDPRSetup H(boolean on) { return this; }
    public GDPRSetup L(boolean on) { return this; }
    public GDPRSetup N(boolean on) { return this; }
    public GDPRSetup I(i_2 option) { return this; }

    /** The theme the dialog is shown in. */
    public GDPRSetup J(int theme) {
        this.theme = theme;
        return this;
    }
}
