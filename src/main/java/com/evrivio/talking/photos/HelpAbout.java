package com.evrivio.talking.photos;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;
import listeners.DetailButtonListener;
import com.google.android.gms.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class HelpAbout extends BaseActivity {

	// Members needed for AdMob ad view
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_about);
		TextView appVersionTextView = (TextView) findViewById(R.id.about_version_txt);
		// The three strings are joined directly with no separator, so any spacing has to be inside
		// the prefix and suffix resources.
		appVersionTextView.setText(getResources().getString(R.string.app_version_prefix) +
				getResources().getString(R.string.app_version) +
				getResources().getString(R.string.app_version_suffix));
		adView = AdHelper.createAdView(this,
				(LinearLayout) findViewById(R.id.llCopyRight),
				0);
		((ImageButton) this.findViewById(R.id.btnFacebook)).setOnClickListener(this.facebookListener);
		((ImageButton) this.findViewById(R.id.btnTwitter)).setOnClickListener(this.twitterListener);
		((ImageButton) this.findViewById(R.id.btnInstagram)).setOnClickListener(this.instagramListener);
		Button btnWebPhotoTalks = (Button) this.findViewById(R.id.btnWebPhotoTalks);
		Button btnWebExamples = (Button) this.findViewById(R.id.btnWebExamples);
		Button btnWebEula = (Button) this.findViewById(R.id.btnWebEula);
		// Each of the three web buttons gets its own listener instance, and all are built with the
		// same arguments.
		btnWebPhotoTalks.setOnClickListener(new DetailButtonListener(3, this));
		btnWebExamples.setOnClickListener(new DetailButtonListener(3, this));
		btnWebEula.setOnClickListener(new DetailButtonListener(3, this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The layout is looked up by the same id used in onCreate, so the ad is removed from the
		// container it was added to.
		AdHelper.removeAdView(adView,
				(LinearLayout) findViewById(R.id.llCopyRight));
	}

	@Override
	public void onPause() {
        // Called on adView before super.onPause, while onResume calls adView.resume() only after
        // super.onResume.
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
