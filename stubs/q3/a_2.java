/* Stand-in for the consent dialog library (com.michaelflisar.gdprdialog), which is not served:
 * written from the calls in ThirdPartySettings, with only the members it uses. */
package q3;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPRSetup;

/** Asks for consent in a dialog, keeps the answer in the settings and reports it to the activity. */
public class a_2 {
    /** The activity the answer goes back to. */
    public interface c_2 {
        void e(r3.a_2 consentInfo);

        /** changed: the answer differs from the one kept before. */
        void m(q3.c_2 consentStatus, boolean changed);
    }

    private static final a_2 INSTANCE = new a_2();
    private SharedPreferences settings;

    public static a_2 e() {
        return INSTANCE;
    }

    /** Opens the settings the answer is kept in. */
    public void g(Context context) {
        settings = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /** Shows the consent question; the answer is kept and handed to the activity. */
    public <T extends AppCompatActivity & c_2> void i(final T activity, GDPRSetup setup, h_2 location) {
        new AlertDialog.Builder(activity, setup.theme)
                .setTitle("Consent")
                .setMessage("May third-party services use your data to show ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, q3.c_2.Answer.CONSENT))
                .setNegativeButton("No consent", (dialog, which) -> answer(activity, q3.c_2.Answer.NO_CONSENT))
                .show();
    }

    private void answer(c_2 activity, q3.c_2.Answer answer) {
        String kept = settings.getString("consent", null);
        settings.edit().putString("consent", answer.name()).apply();
        activity.m(new q3.c_2(answer), !answer.name().equals(kept));
    }
}
