// Stand-in for Google Mobile Ads' AdListener: the ad's callbacks that the game overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
