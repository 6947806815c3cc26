package com.evrivio.talking.photos;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** The banner of the first version's screens: put into a layout, loaded, and taken out again. */
final class AdHelper {

	private AdHelper() {
	}

	/** Adds a banner at the given index of the layout and loads an ad into it. */
	static AdView createAdView(Activity activity, LinearLayout layout, int index) {
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		layout.addView(adView, index);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	static void removeAdView(AdView adView, LinearLayout layout) {
		layout.removeView(adView);
	}
}
