/*
 * Shows a consent dialog from the GDPR dialog library when the activity is created, using a setup
 * built for the ADMOB definitions, and receives the results through the library's callback
 * interface. When a consent update reports a new NO_CONSENT state, the activity opens a link held
 * in a string resource in a viewer; after any consent update it finishes.
 */
package name.markus.droesser.tapeatalk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRPreperationData;
import com.michaelflisar.gdprdialog.GDPRSetup;

import q3.i_2;

public class ThirdPartySettings extends AppCompatActivity implements GDPR.IGDPRCallback {
    GDPRSetup gdprSetup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library is initialised with the application context before the setup and dialog use
        // it.
        GDPR.getInstance().init(getApplicationContext());
        this.gdprSetup = new GDPRSetup(GDPRDefinitions.ADMOB)
                .G(false)
                .M(false)
                .K(true)
                .H(false)
                .L(false)
                .N(true)
                .J(R.style.bluegray_light_dialog)
                .I(i_2.j);
        // Passing this as callback routes the user's answer back to onConsentInfoUpdate.
        GDPR.getInstance().showDialog(this, this.gdprSetup, GDPRLocation.IN_EAA_OR_UNKNOWN);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        // no-op
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
        // Only a newly changed state can open the link; a repeated state just finishes.
        if (isNewState) {
            switch (consentState.getConsent()) {
                case NO_CONSENT:
                    // The resource text is HTML-decoded before being parsed into a URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Html.fromHtml(getString(R.string.tapeatalkprolink)).toString()));
                    // The viewer is cleared from this task when the task is reset.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
        finish();
    }
}
