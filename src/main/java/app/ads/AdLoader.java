/*
 * Starts an ad load either on the caller's thread or, when two flags are both true, by handing an
 * AdLoadTask to the yh0.b executor. Both paths end in the same gc0 construction and b call.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.gc0;
import com.google.android.gms.internal.ads.ly;
import com.google.android.gms.internal.ads.vw;
import com.google.android.gms.internal.ads.yh0;

import adrequest.AdConfig;
import adrequest.SignalProvider;

import adclient.AdsClient;
import adclient.SignalGenerator;

public class AdLoader {
    private final SignalGenerator signalSource;

    public AdLoader(SignalGenerator signalSource) {
        this.signalSource = signalSource;
    }

    public static void loadAd(Context context, AdConfig adConfig, SignalProvider signalProvider, AdLoadCallback callback) {
        vw.c(context);
        // && skips the AdsClient lookup when the first flag is false, and a null Boolean here
        // would throw on unboxing.
        if ((Boolean) ly.h.e() && (Boolean) AdsClient.getInstance().getValue(vw.v8)) {
            yh0.b.execute(new AdLoadTask(context, adConfig, signalProvider, callback));
            return;
        }
        new gc0(context, adConfig, signalProvider == null ? null : signalProvider.getRequestData()).b(callback);
    }

    /**
     * Delegates to the injected generator and does not use any state that the static loadAd
     * touches.
     */
    public String getSignal() {
        return this.signalSource.getSignal();
    }
}
