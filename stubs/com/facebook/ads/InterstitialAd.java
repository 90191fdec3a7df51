// Stand-in for the ad network's InterstitialAd (ad services are not rebuilt here): loading does
// nothing and it never reports loaded, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Loads an ad. */
    public void a() {
    }

    /** Whether the ad was invalidated. */
    public boolean b() {
        return false;
    }

    /** Whether an ad is loaded. */
    public boolean c() {
        return false;
    }

    /** Shows the ad. */
    public boolean d() {
        return false;
    }
}
