// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): no network and nothing drawn. loadAd has
// an ad ready at once and tells the listener; show uses the ready ad up and counts it as shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** How many interstitials were shown. */
    public int shown = 0;

    private boolean loaded = false;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ready at once, inside this call; the real ad loads asynchronously over the network and may
     * fail.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        shown++;
    }
}
