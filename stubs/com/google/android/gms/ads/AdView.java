// Stand-in for Google Mobile Ads' banner view (the Mobile Ads SDK is not served on Maven Central):
// an empty frame that takes the banner's place. No ad is fetched; each load is logged under the
// tag Ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        // adSize must be set before loadAd, or loadAd throws NullPointerException here.
        setMinimumHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    /**
     * Nothing is fetched and no ad unit id is checked here, unlike Mobile Ads.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner " + adSize.getWidth() + "x" + adSize.getHeight() + " requested");
    }

    public void pause() {
        Log.i("Ads", "banner paused");
    }

    public void resume() {
        Log.i("Ads", "banner resumed");
    }
}
