// Stand-in for the ad network's banner AdView (ad services are not rebuilt here): a view that
// shows nothing and loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Requests nothing, unlike the real AdView, which loads a banner.
     */
    public void loadAd() {
    }
}
