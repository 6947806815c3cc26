package com.evrivio.talking.photos;

import android.app.Activity;
import android.graphics.Path;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import listeners.DetailButtonListener;

import app.talk.CropOverlayView;
import app.talk.PhotoUtils;

/**
 * About screen showing the version text, a website button and an overlay drawn behind the dialog.
 */
public class TalkScreenAbout extends Activity {

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Setup is skipped when the activity is already finishing or destroyed.
		if (( !isFinishing() ) && ( !isDestroyed() )) {

			PhotoUtils.setContentViewSafe(this, R.layout.screen_about, R.id.rlBackground);

			// Checked again after the content is set, so the remaining lookups are skipped if the
			// activity started finishing in between.
			if (( !isFinishing() )) {

				//Sets Full Screen View
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				TextView  appVersionText = (TextView) findViewById(R.id.about_version_txt);
				
				// The shown version is built as prefix + version + suffix from three string
				// resources.
				appVersionText.setText( this.getResources().getString(R.string.app_version_prefix) + this.getResources().getString(R.string.app_version)+  this.getResources().getString(R.string.app_version_suffix) );
				
				Button btnWebsite = (Button) findViewById(R.id.btnWebEula);
				btnWebsite.setOnClickListener(new DetailButtonListener(3, this));
	        	
				RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.rlBackground);
				LinearLayout tableAbout = (LinearLayout) findViewById(R.id.llAboutDialog);
	
				// The overlay is given an empty path and added last to the background layout.
				CropOverlayView cropOverlayViewtemp = new CropOverlayView(this);
				cropOverlayViewtemp.payload = new Path();
	
				aboutLayout.addView(cropOverlayViewtemp);
				
				// Moves the dialog after the overlay, so the dialog is drawn on top of it.
				tableAbout.bringToFront();
				
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}	


	@Override
	public final void onPause() {
		super.onPause();
	}

	/** Called when you are no longer visible to the user.  You will next
	 *  receive either {@link #onRestart}, {@link #onDestroy}, or nothing,
	 *  depending on later user activity.
	 *
	 *  <p>Note that this method may never be called, in low memory situations
	 *  where the system does not have enough memory to keep your activity's
	 *  process running after its {@link #onPause} method is called.
	 */
	@Override
	public final void onStop() {
		super.onStop();
	}


	/** Called when the activity is finished.*/
	@Override
	public final void onDestroy() {
		super.onDestroy();

	}


	@Override
	public final void onResume() {
		super.onResume();

	}

	@Override
	public final void onStart() {
		super.onStart();
	}

}
