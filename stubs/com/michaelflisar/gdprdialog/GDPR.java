/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/** Asks for consent in a dialog, keeps the answer in the settings and reports it to the activity. */
public class GDPR {
    /** The activity the answer goes back to. */
    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        /** isNewState: the answer differs from the one kept before. */
        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    private static final GDPR INSTANCE = new GDPR();
    private SharedPreferences settings;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    /** Opens the settings the answer is kept in. */
    public void init(Context context) {
        settings = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /** Shows the consent question; the answer is kept and handed to the activity. */
    public <T extends AppCompatActivity & IGDPRCallback> void showDialog(final T activity, GDPRSetup setup, GDPRLocation location) {
        new AlertDialog.Builder(activity, setup.theme)
                .setTitle("Consent")
                .setMessage("May third-party services use your data to show ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, GDPRConsentState.Answer.CONSENT))
                .setNegativeButton("No consent", (dialog, which) -> answer(activity, GDPRConsentState.Answer.NO_CONSENT))
                .show();
    }

    private void answer(IGDPRCallback activity, GDPRConsentState.Answer answer) {
        String kept = settings.getString("consent", null);
        settings.edit().putString("consent", answer.name()).apply();
        activity.onConsentInfoUpdate(new GDPRConsentState(answer), !answer.name().equals(kept));
    }
}
