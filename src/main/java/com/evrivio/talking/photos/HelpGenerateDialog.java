/*
 * Shows the help page for generating a talk: it adds an ad view to its help layout and wires the
 * social buttons and two web buttons. In this class only onCreate and onDestroy touch the ad view.
 * The ad is added to the layout found by id and removed from that same layout after
 * super.onDestroy. Analytics are told of each start and stop.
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

public class HelpGenerateDialog extends BaseActivity {

	// Members needed for AdMob ad view
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_on_generate_talk);
		// The returned ad view is kept so that onDestroy can hand it back to AdHelper for removal.
		adView = AdHelper.createAdView(this,
				(LinearLayout) findViewById(R.id.llHelpOnGenerateTalk),
				0);
		((ImageButton) this.findViewById(R.id.btnFacebook)).setOnClickListener(this.facebookListener);
		((ImageButton) this.findViewById(R.id.btnTwitter)).setOnClickListener(this.twitterListener);
		((ImageButton) this.findViewById(R.id.btnInstagram)).setOnClickListener(this.instagramListener);
		Button btnWebContactUs = (Button) this.findViewById(R.id.btnWebContactUs);
		Button btnWebExamples = (Button) this.findViewById(R.id.btnWebExamples);
		// Both web buttons get separate listener instances built with the same arguments.
		btnWebContactUs.setOnClickListener(new DetailButtonListener(3, this));
		btnWebExamples.setOnClickListener(new DetailButtonListener(3, this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdHelper.removeAdView(adView,
				(LinearLayout) findViewById(R.id.llHelpOnGenerateTalk));
	}

	// Report activity start/stop to analytics
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
