// Stand-in for Google Mobile Ads' full-screen ad of the first version's main screen (the Mobile
// Ads SDK is not served on Maven Central): a load counts as loaded at once; loading and showing
// are logged under the tag Ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        // Counts as loaded at once here, while Mobile Ads loads over the network.
        loaded = true;
        Log.i("Ads", "interstitial requested");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("Ads", "interstitial shown");
    }
}
