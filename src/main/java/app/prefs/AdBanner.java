/*
 * Wraps one view from the f1 library, built in the constructor with a fixed unit id and size,
 * together with a request object that is also built once there. The pause, resume and destroy
 * methods forward to that view, and loadAd sends it the stored request.
 */
package app.prefs;

import android.content.Context;
import android.view.View;

import f1.c_2;
import f1.f_2;
import f1.g_2;
import f1.i_2;

public class AdBanner {

    i_2 adView;
    f_2 adRequest;

    public AdBanner(Context context) {
        adView = new i_2(context);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(g_2.i);
        adRequest = new f_2.a_2()
                .c();
        adView.setAdListener(new c_2() {
        });
    }

    public void pause() {
        if (adView != null)
            adView.a();
    }

    public View getView(Context context) {
        return adView;
    }

    public void resume() {
        if (adView != null)
            adView.c();
    }

    public void destroy() {
        if (adView != null)
            adView.d();
    }

    public void loadAd() {
        if (adView != null)
            adView.b(adRequest);
    }
}
