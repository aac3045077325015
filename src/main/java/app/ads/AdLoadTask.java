/*
 * Defers an ad load so it can run off the caller's thread. The constructor captures a context,
 * config, signal provider and callback. When run is called, it builds a gc0 from the first three
 * and calls its b method with the callback, the same steps AdLoader.loadAd runs inline.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.gc0;

import adrequest.AdConfig;
import adrequest.SignalProvider;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final AdConfig adRequest;
    public final SignalProvider signalProvider;
    public final AdLoadCallback callback;

    public AdLoadTask(Context context, AdConfig adConfig, SignalProvider signalProvider, AdLoadCallback callback) {
        this.context = context;
        this.adRequest = adConfig;
        this.signalProvider = signalProvider;
        this.callback = callback;
    }

    public final void run() {
        // A null signal provider passes null request data instead of throwing.
        new gc0(this.context, this.adRequest, this.signalProvider == null ? null : this.signalProvider.getRequestData()).b(this.callback);
    }
}
