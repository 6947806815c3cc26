/*
 * Shows the help page on additional info: it wires the social buttons and two web buttons, then
 * adds an ad view to the help layout. The ad view is kept in a field, paused and resumed with the
 * activity, and removed from the same layout in onDestroy. Analytics hear of each start and stop.
 */
package com.evrivio.talking.photos;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import base.BaseActivity;
import listeners.DetailButtonListener;
import com.google.android.gms.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class HelpAddInfo extends BaseActivity {

	// Members needed for AdMob ad view
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_on_additional_info);
		((ImageButton) this.findViewById(R.id.btnFacebook)).setOnClickListener(this.facebookListener);
		((ImageButton) this.findViewById(R.id.btnTwitter)).setOnClickListener(this.twitterListener);
		((ImageButton) this.findViewById(R.id.btnInstagram)).setOnClickListener(this.instagramListener);
		// This layout is the ad container, and onDestroy finds it again by the same id to remove
		// the ad.
		LinearLayout helpLayout = (LinearLayout) this.findViewById(R.id.llHelpOnAdditionalInfo);
		Button btnWebContactUs = (Button) this.findViewById(R.id.btnWebContactUs);
		Button btnWebExamples = (Button) this.findViewById(R.id.btnWebExamples);
		btnWebContactUs.setOnClickListener(new DetailButtonListener(3, this));
		btnWebExamples.setOnClickListener(new DetailButtonListener(3, this));
		// onPause and onResume use adView directly, so it has to be assigned here before either of
		// them runs.
		adView = AdHelper.createAdView(this, helpLayout,
				0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdHelper.removeAdView(adView,
				(LinearLayout) findViewById(R.id.llHelpOnAdditionalInfo));
	}

	@Override
	public void onPause() {
        // Runs before super.onPause, and onResume calls adView.resume() after super.onResume.
        adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        adView.resume();
	}
	
	// Report activity start/stop to analytics
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop, so analytics see the span in which this screen is
	    // started.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
