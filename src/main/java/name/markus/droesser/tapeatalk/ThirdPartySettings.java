package name.markus.droesser.tapeatalk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPRSetup;

import q3.h_2;
import q3.i_2;

/**
 * Opens the consent dialog when the activity starts and closes the activity once a consent result
 * arrives.
 */
public class ThirdPartySettings extends AppCompatActivity implements q3.a_2.c_2 {
    GDPRSetup gdprSetup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        q3.a_2.e().g(getApplicationContext());
        // The setup is built before the dialog is requested on the next line, which uses it.
        this.gdprSetup = new GDPRSetup(q3.d_2.a)
                .G(false)
                .M(false)
                .K(true)
                .H(false)
                .L(false)
                .N(true)
                .J(R.style.bluegray_light_dialog)
                .I(i_2.j);
        q3.a_2.e().i(this, this.gdprSetup, h_2.IN_EAA_OR_UNKNOWN);
    }

    @Override
    public void e(r3.a_2 consentInfo) {
        // no-op
    }

    @Override
    public void m(q3.c_2 consentStatus, boolean changed) {
        // Only a changed NO_CONSENT answer opens the link from the tapeatalkprolink resource. Any
        // other outcome just closes the activity.
        if (changed) {
            switch (consentStatus.a()) {
                case NO_CONSENT:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Html.fromHtml(getString(R.string.tapeatalkprolink)).toString()));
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
