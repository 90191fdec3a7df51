// Stand-in for the ad network's InterstitialAd (ad services are not rebuilt here): loading does
// nothing and it never reports loaded, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * Always false here, unlike the real ad, which reports true once loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
