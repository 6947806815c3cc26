/*
 * Static helpers that create Google Mobile Ads views. A banner is inserted into the layout before
 * its request is sent, so it holds its place while it loads. An interstitial starts loading as
 * soon as it is created, so it can be shown later.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The ads of the first version's screens: a banner put into a layout, loaded, and taken out again,
 * and a full-screen ad.
 */
final class AdHelper {

	private AdHelper() {
	}

	/** Adds a banner at the given index of the layout and loads an ad into it. */
	static AdView createAdView(Activity activity, LinearLayout layout, int index) {
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		// The index is a position among the layout's children and may range from 0 to the child
		// count; -1 appends the banner at the end.
		layout.addView(adView, index);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	static void removeAdView(AdView adView, LinearLayout layout) {
		layout.removeView(adView);
	}

	/** A full-screen ad, loaded now to be shown later. */
	static InterstitialAd createInterstitial(Activity activity) {
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.loadAd(new AdRequest.Builder().build());
		return interstitial;
	}
}
