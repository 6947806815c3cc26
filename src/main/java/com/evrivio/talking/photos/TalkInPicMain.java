/*
 * Runs the app's start screen. onCreate reads a back-press counter and a rating flag from the
 * default shared preferences, records the device memory class, restores a saved camera Uri, and
 * wires the buttons and ten sample images to two click listeners. Gallery and camera buttons hand
 * off through stmCpHelper. Results with request codes 1 and 2, and taps on sample images, all end
 * in launchAddInfo, which opens TalkInPicAddInfo on a picture Uri. The static counter and flag are
 * changed by onBackPressed and the rate dialog, and are written back in onDestroy.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TalkInPicMain extends Activity {

	// Member variables
	final String simpleName = getClass().getSimpleName();
	/**
	 * Last Uri returned for request code 2. It is put into the saved-state bundle under
	 * "cameraUri" and read back in onCreate, so it survives the activity being recreated.
	 */
	Uri cameraUri;
	/**
	 * Heap limit in megabytes from ActivityManager.getMemoryClass(). Full-screen ads are only
	 * created or shown when this is above 24.
	 */
	int memoryClass;

	// Rate app
	static int appStartedNum = 1;
	/**
	 * Both this flag and appStartedNum above are static, so they are shared by every instance in
	 * the process. They start as defaults, are overwritten from preferences in onCreate, and are
	 * persisted in onDestroy.
	 */
	static boolean showEvalPrompt = true;
	/**
	 * Static so the static dismissRateDialog can reach it. It is non-null only between
	 * showRateDialog and dismissRateDialog.
	 */
	static Dialog rateDialog;

	// Google ads
	private AdView adView;
	/**
	 * Stays null unless onCreate's memory and counter test passes, which is why onBackPressed
	 * checks it for null before use.
	 */
	private InterstitialAd interstitialAd;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Activity Events
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);

		// Retrieve preference values
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The current static values serve as defaults, so on a first run with no stored keys the
		// counter stays 1 and the flag stays true.
		appStartedNum = prefs.getInt("set_app_startednum", appStartedNum);
		showEvalPrompt = prefs.getBoolean("set_app_showeval", showEvalPrompt);

		// Get the memory class of this device
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		// Read once per creation; both the ad creation test below and onBackPressed compare it
		// against 24.
		memoryClass = am.getMemoryClass();

		// Check any state has been saved
		if (savedInstanceState != null) {
			// Get the Uri
			cameraUri = (Uri) savedInstanceState.getParcelable("cameraUri");
		}

		// Define screen buttons
		Button buttonLoadFromGallery = (Button) findViewById(R.id.btnLoadFromGallery);
		Button buttonTakePictureFromCamera = (Button) findViewById(R.id.btnTakePictureFromCamera);
		Button buttonEvrivioLogo = (Button) findViewById(R.id.btnEvrivioLogo);
		Button buttonApps = (Button) findViewById(R.id.btnApps);
		Button buttonCamTalks = (Button) findViewById(R.id.btnCamTalks);
		ImageButton buttonMoreOverflow = (ImageButton) findViewById(R.id.btnMoreOverflow);

		// Handle buttons clicks
		buttonLoadFromGallery.setOnClickListener(mainClickListener);
		// All six buttons share one listener, which tells them apart by view id.
		buttonTakePictureFromCamera.setOnClickListener(mainClickListener);
		buttonEvrivioLogo.setOnClickListener(mainClickListener);
		buttonApps.setOnClickListener(mainClickListener);
		buttonCamTalks.setOnClickListener(mainClickListener);
		buttonMoreOverflow.setOnClickListener(mainClickListener);

		// Define test photos
		ImageView imgTestPhoto1 = (ImageView) findViewById(R.id.imgTestPhoto1);
		ImageView imgTestPhoto2 = (ImageView) findViewById(R.id.imgTestPhoto2);
		ImageView imgTestPhoto3 = (ImageView) findViewById(R.id.imgTestPhoto3);
		ImageView imgTestPhoto4 = (ImageView) findViewById(R.id.imgTestPhoto4);
		ImageView imgTestPhoto5 = (ImageView) findViewById(R.id.imgTestPhoto5);
		ImageView imgTestPhoto6 = (ImageView) findViewById(R.id.imgTestPhoto6);
		ImageView imgTestPhoto7 = (ImageView) findViewById(R.id.imgTestPhoto7);
		ImageView imgTestPhoto8 = (ImageView) findViewById(R.id.imgTestPhoto8);
		ImageView imgTestPhoto9 = (ImageView) findViewById(R.id.imgTestPhoto9);
		ImageView imgTestPhoto10 = (ImageView) findViewById(R.id.imgTestPhoto10);

		// Handle photo clicking
		imgTestPhoto1.setOnClickListener(photoClickListener);
		// All ten sample images share one listener, which maps each id to a resource name.
		imgTestPhoto2.setOnClickListener(photoClickListener);
		imgTestPhoto3.setOnClickListener(photoClickListener);
		imgTestPhoto4.setOnClickListener(photoClickListener);
		imgTestPhoto5.setOnClickListener(photoClickListener);
		imgTestPhoto6.setOnClickListener(photoClickListener);
		imgTestPhoto7.setOnClickListener(photoClickListener);
		imgTestPhoto8.setOnClickListener(photoClickListener);
		imgTestPhoto9.setOnClickListener(photoClickListener);
		imgTestPhoto10.setOnClickListener(photoClickListener);

		// Create Ad
		adView = AdHelper.createAdView(this,
				(LinearLayout) findViewById(R.id.llMain), 0);

		// Only displays fullscreen ads if phone has enough memory
		if (memoryClass > 24 && (appStartedNum == 1 || appStartedNum == 3)) {
			// Example: with memoryClass 32 and a counter of 3 the ad is created. With a counter of
			// 2, or any device at 24 or below, interstitialAd stays null, so the ad branch in
			// onBackPressed is skipped.
			interstitialAd = AdHelper.createInterstitial(this);
		}

	}// onCreate

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// UI actions from Main screen
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public OnClickListener mainClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Assigned only in the Apps and CamTalks cases; the other cases never touch it.
			Intent intent;

			// Actions for specific buttons
			switch (v.getId()) {

			// 'Load from Gallery' button
			case R.id.btnLoadFromGallery:
				// The exchange target is named by package and class strings plus an action string.
				// If no activity matches, the ActivityNotFoundException is turned into a message
				// dialog instead of crashing.
				try {

					// Request execution in an internal intent so we can have
					// results
					stmCpHelper.requestExecution(TalkInPicMain.this, null,
							"com.evrivio.talking.photos",
							"com.evrivio.talking.photos.TalkInPicExchange",
							"ACTION_SEND_FROM_GALLERY", null);

				} catch (ActivityNotFoundException ex) {
					// Show error message
					DialogHelper.showMessageDialog(TalkInPicMain.this,
							R.string.msg_gallery_app_not_found,
							DialogHelper.DIALOG_CANNOT_OPEN_ID);
				}

				// Finish
				break;

			// 'Take Picture' button
			case R.id.btnTakePictureFromCamera:
				// Same hand-off as the gallery case; only the action string and the error message
				// differ.
				try {

					// Request execution in an internal intent so we can have
					// results
					stmCpHelper.requestExecution(TalkInPicMain.this, null,
							"com.evrivio.talking.photos",
							"com.evrivio.talking.photos.TalkInPicExchange",
							"ACTION_SEND_FROM_CAMERA", null);

				} catch (ActivityNotFoundException ex) {
					// Show error message
					DialogHelper.showMessageDialog(TalkInPicMain.this,
							R.string.msg_camera_app_not_found,
							DialogHelper.DIALOG_CANNOT_OPEN_ID);
				}
				// Finish
				break;

			// 'TalkInPic' logo button
			case R.id.btnEvrivioLogo:

				// Exit
				finish();

				// finish() closes only this screen. It skips onBackPressed, so the counter is not
				// advanced on this path.
				break;

			// 'Apps' button
			case R.id.btnApps:
				try {
					// Open the apps page
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.apps_by_evrivio_url)));
					// startActivity throws ActivityNotFoundException when no installed app can
					// view the URL; the catch below shows a message instead.
					startActivity(intent);

				} catch (ActivityNotFoundException ex) {

					// Show error message
					DialogHelper.showMessageDialog(TalkInPicMain.this,
							R.string.msg_url_open_error,
							DialogHelper.DIALOG_CANNOT_OPEN_ID);
				}
				break;

			// 'Visit CamTalks' button
			case R.id.btnCamTalks:
				try {
					// Open the website
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getString(R.string.camtalks_website_url)));
					// Same handling as the Apps case, with a different URL resource.
					startActivity(intent);

				} catch (ActivityNotFoundException ex) {

					// Show error message
					DialogHelper.showMessageDialog(TalkInPicMain.this,
							R.string.msg_url_open_error,
							DialogHelper.DIALOG_CANNOT_OPEN_ID);
				}
				break;

			// Overflow button
			case R.id.btnMoreOverflow:
				// Open options menu
				DialogHelper.showOverflowMenu(TalkInPicMain.this);
				// The same overflow menu also opens from the hardware menu key in onKeyDown.
				break;
			}

		}// onClick
	};

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Photo click events
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private OnClickListener photoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Holds a resource name, not a file path; createAndroidResourceUri turns it into a
			// Uri.
			String photoPath;

			// Get photo path
			switch (v.getId()) {
			// Each id maps to one name, testPic_1 to testPic_10. The default case falls back to
			// testPic_1, so photoPath is always assigned before use, as Java requires.
			case R.id.imgTestPhoto1:
				photoPath = "testPic_1";
				break;
			case R.id.imgTestPhoto2:
				photoPath = "testPic_2";
				break;
			case R.id.imgTestPhoto3:
				photoPath = "testPic_3";
				;
				break;
			case R.id.imgTestPhoto4:
				photoPath = "testPic_4";
				;
				break;
			case R.id.imgTestPhoto5:
				photoPath = "testPic_5";
				;
				break;
			case R.id.imgTestPhoto6:
				photoPath = "testPic_6";
				;
				break;
			case R.id.imgTestPhoto7:
				photoPath = "testPic_7";
				;
				break;
			case R.id.imgTestPhoto8:
				photoPath = "testPic_8";
				;
				break;
			case R.id.imgTestPhoto9:
				photoPath = "testPic_9";
				;
				break;
			case R.id.imgTestPhoto10:
				photoPath = "testPic_10";
				;
				break;
			default:
				photoPath = "testPic_1";
				;
			}

			// Launch addInfo activity on the test photos
			final Uri picUri = TalkInPicHelper.createAndroidResourceUri(
					TalkInPicMain.this, photoPath);

			// Sample images take the same path as gallery and camera results, so TalkInPicAddInfo
			// only ever receives a Uri.
			launchAddInfo(picUri);

		}// onClick
	};

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	final void launchAddInfo(Uri picUri) {
		// Create intent
		Intent addInfoIntent = new Intent(TalkInPicMain.this,
				TalkInPicAddInfo.class);
		// The picture travels as the intent's data Uri; the receiving activity has no other input
		// from here.
		addInfoIntent.setData(picUri);

		// Start activity
		startActivity(addInfoIntent);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Results from gallery (1) and camera (2) requests
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("File path ", "result");

		// Any result other than RESULT_OK, including a cancelled pick, is ignored without a
		// message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Photo picked from gallery
			case 1:
				// A null Uri skips launching silently. A failure while starting the next activity
				// shows a message dialog with id 0.
				Uri pickedUri = data.getData();
				if (pickedUri != null) {
					try {
						launchAddInfo(pickedUri);
					} catch (Exception ex) {
						// Show error message
						DialogHelper.showMessageDialog(this,
								R.string.msg_gallery_request_not_succesful, 0);
					}
				}
				break;

			// Picture taken with camera
			case 2:
				// The exchange hands back where the camera put the photo.
				this.cameraUri = data.getData();
				// The Uri is kept in the field before launching, so onSaveInstanceState can store
				// it even if the launch fails.
				if (this.cameraUri != null) {
					try {
						launchAddInfo(this.cameraUri);
					} catch (Exception ex) {
						// Show error message
						DialogHelper.showMessageDialog(this,
								R.string.msg_camera_request_not_succesful, 0);
					}
				}
				break;

			// Request codes other than 1 and 2 fall through here and are ignored.
			default:
				break;
			}
		}
	}// onActivityResult

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void dismissRateDialog() {
		// The null check lets onStop call this whether or not the dialog was ever shown. Clearing
		// the static field keeps a dismissed dialog from being held across instances.
		if (rateDialog != null) {
			rateDialog.dismiss();
			rateDialog = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private OnClickListener rateClickListener = new OnClickListener() {
		public void onClick(View v) {

			// Get preferences
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
			Intent intent = null;

			// Identify clicked button
			switch (v.getId()) {
			// Yes clears the flag, persists it, then prepares a market intent. That intent is
			// started only after the dialog is dismissed below.
			case R.id.raButtonYesRate:

				// Remember that the app was rated
				if (editor != null) {
					showEvalPrompt = false;
					editor.putBoolean("set_app_showeval", showEvalPrompt);
					editor.commit();
				}

				// Prepare intent
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.market_app)));
				break;

			// Never persists the cleared flag but opens nothing, so the dialog never appears
			// again.
			case R.id.raButtonNeverRate:

				// Remember user choice in preferences
				showEvalPrompt = false;
				editor.putBoolean("set_app_showeval", false);

				// Save changes
				editor.commit();
				break;

			// No leaves the flag true, so the dialog can return the next time the counter reaches
			// 4 in onBackPressed.
			case R.id.raButtonNoRate:
				// Just dismiss the dialog
				break;
			}

			// Dismiss dialog
			rateDialog.dismiss();

			// Send intent
			if (intent != null) {
				// intent is non-null only after Yes.
				startActivity(intent);
			}
		}
	};

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void showRateDialog() {

		// Load layout
		LayoutInflater inflater = getLayoutInflater();
		View rateDialogLayout = inflater.inflate(R.layout.rate_app, null);
		// Stored in the static field so the click listener and dismissRateDialog can dismiss it
		// later.
		rateDialog = new Dialog(this);
		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateDialog.setContentView(rateDialogLayout);
		// The transparent window background lets the inflated layout supply its own look.
		rateDialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent);

		// Handle click events on dialog buttons
		Button raButtonNoRate = (Button) rateDialogLayout
				.findViewById(R.id.raButtonNoRate);
		Button raButtonNeverRate = (Button) rateDialogLayout
				.findViewById(R.id.raButtonNeverRate);
		Button raButtonYesRate = (Button) rateDialogLayout
				.findViewById(R.id.raButtonYesRate);
		// One listener serves all three buttons and tells them apart by view id.
		raButtonNoRate.setOnClickListener(rateClickListener);
		raButtonNeverRate.setOnClickListener(rateClickListener);
		raButtonYesRate.setOnClickListener(rateClickListener);

		// Show dialog
		rateDialog.show();

		// Set dismiss listener
		rateDialog.setOnDismissListener(new OnDismissListener() {
			// Registered after show(); the empty body means dismissal triggers no extra work.
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Menu key - Show overflow menu
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the menu key stops the system from handling it. Every other key goes
		// to the superclass.
		boolean processed = false;

		// Handle 'menu' button
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			// Show overflow
			DialogHelper.showOverflowMenu(this);
			processed = true;

		} else {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;

	}// onKeyDown

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ADS in activity
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		// The ad view is resumed and paused in step with the activity. It relies on onCreate
		// having created adView.
		super.onResume();

		// Resume ad
		adView.resume();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onPause() {
		// Pause ad
		adView.pause();

		super.onPause();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the camera Uri is kept; every other field is rebuilt in onCreate.
		super.onSaveInstanceState(outState);
		// Camera Uri
		outState.putParcelable("cameraUri", this.cameraUri);

	}// onSaveInstanceState

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onStart() {
		// The analytics start here is paired with the activityStop call in onStop.
		super.onStart();
		// Google analytics
		EasyTracker.getInstance(this).activityStart(this);

	}// onStart

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onStop() {
		// Google Analytics
		EasyTracker.getInstance(this).activityStop(this);

		// Release resources
		DialogHelper.releaseResources();

		// Close dialogs
		DialogHelper.closeDialogs();
		// Dialogs are closed on every stop, so none is left attached while the screen is hidden.
		dismissRateDialog();

		// Super class call
		super.onStop();

	}// onStop

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDestroy() {

		// Save preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = prefs.edit();
		// The only place the counter is persisted. A process killed before onDestroy loses changes
		// made since the last save.
		editor.putInt("set_app_startednum", appStartedNum);
		editor.putBoolean("set_app_showeval", showEvalPrompt);
		editor.commit();

		// Remove ad
		AdHelper.removeAdView(adView,
				(LinearLayout) findViewById(R.id.llMain));
		// Dropping the reference lets the interstitial be released along with the activity.
		interstitialAd = null;

		super.onDestroy();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {

		// Only closes dialog if shown
		if (DialogHelper.overflowDialog != null
				&& DialogHelper.overflowDialog.isShowing()) {
			// Close dialog
			super.onBackPressed();

			// Fullscreen dialog is showing
		} else if (DialogHelper.fullscreenDialog != null
				&& DialogHelper.fullscreenDialog.isShowing()) {
			// Close dialog
			super.onBackPressed();

		} else {

			// Counter trace, when no helper dialog is showing. At 4 or more, the counter resets to
			// 0; if the flag is true, the rate dialog shows and the method returns before the
			// increment, so the counter stays 0 and the screen stays open. If the flag is false,
			// the reset is followed by the increment to 1. From 1 to 3, with a loaded ad and
			// memoryClass above 24, the ad is shown. In each non-returning case the counter is
			// then incremented and the superclass handles the back press.
			if (appStartedNum >= 4) {

				// Do reset
				appStartedNum = 0;

				// Show RateThisApp dialog
				if (showEvalPrompt) {
					showRateDialog();
					return;
				}
			} else if ((appStartedNum == 1 || appStartedNum == 2 || appStartedNum == 3)
					&& memoryClass > 24 && interstitialAd != null
					&& interstitialAd.isLoaded()) {

				// Show fullscreen ad
				interstitialAd.show();
				// Closes the screen behind the interstitial; then control continues to the
				// increment and the superclass call below.
				super.onBackPressed();
			} else {
				super.onBackPressed();
			}

			// Increase counter
			appStartedNum++;

			super.onBackPressed();
		}

	}

}// TalkInPicMain
