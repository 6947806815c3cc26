/*
 * Screen that shows a photo and lets the user pick a talk language and style before starting
 * TalkInPicGenerateDialog. The photo URI comes from a shared image stream or from the intent data.
 * The image is decoded at reduced size, turned by its EXIF angle and then by the saved
 * orientation. The talk settings and rotation live in static fields, shared with the listener
 * classes and across instances. updateTalkButtons resets them per language and shows or hides talk
 * buttons, and openGenerateDialog packs them into the launch bundle. onCreate must look up the
 * buttons before setupLanguageSpinner runs, because that method ends in updateTalkButtons.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;

import app.talk.PhotoUtils;
import app.talk.Rotation;
import app.talk.TalkRequest;

public class TalkInPicAddInfo extends Activity {
	
	/**
	 * Static, so it outlives this instance; openGenerateDialog sends it as the data of the next
	 * screen.
	 */
	static Uri imageUri;
	
	// Members holding the talk settings passed on in bundles
	static String mode = null;

	/**
	 * Initial value only; onCreate overwrites it from resources, preferences or saved state.
	 */
	static String language = "EN";

	static String languageStyle = null;

	/**
	 * Stays at -1 until updateTalkButtons or a restored bundle sets it.
	 */
	static int talkAbout = -1;

	static int talkType = 0;
	
	/**
	 * EXIF angle of the last picture decoded by loadPicture; it is added to pictureOrientation
	 * when the settings are passed on.
	 */
	private static float rotationDegrees = 0.0f;
	
	/**
	 * Extra turn applied on top of the EXIF-corrected bitmap in onCreate. It is saved as
	 * picOrientation2 and reset to 0 at the start of each onCreate, before any restore.
	 */
	static float pictureOrientation = 0.0f;

	ImageView pictureView;
	private AdView adView;
	private Intent intent;
	SharedPreferences preferences;
	
	// Members for BP talk
	private Button manualButton;
	private Button funButton;
	private Button naughtyButton;
	private Button morningButton;
	private Button eveningButton;
	private Button loveButton;
	private Button childrenButton;
	private Button partyButton;
	private Button birthdayButton;
	private Button weddingButton;
	private Button newbornButton;
	private Button crazyButton;
	private Button babelButton;
	private Button customButton;
	private TextView noteView;

	/**
	 * Cancelled and cleared in onPause when set.
	 */
	ImageTask imageTask;

	final String tag = getClass().getSimpleName();

	boolean firstRun = true;
	
	/**
	 * Linear scan using equals. When no item matches it returns 0, so a miss cannot be told apart
	 * from a match at the first position.
	 */
	int findItemPosition(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(item)) {
				return i;
			}
		}
		return 0;
	}

    private void setupLanguageSpinner() {
    Spinner spinner = (Spinner) findViewById(R.id.spnLanguage);
// Get the supported languages list
    TalkRequest langList = new TalkRequest(this, 0, null, 0, null, null);
    List<String> supported_languages = langList.getLanguages();
    // Clears the helper's reference to this activity once the list has been read.
    if (langList != null)
    	langList.context = null;
	// The spinner lists exactly what getLanguages returned, in that order.
	ArrayAdapter<String> adapter = new ArrayAdapter<>(
			this, android.R.layout.simple_spinner_item, supported_languages);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner.setAdapter(adapter);
	spinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
	// Called directly so that button visibility and settings match the current language before the
	// user picks anything.
	updateTalkButtons();
}

    /**
     * Maps the current language code to talk settings and button visibility. EN and SL set mode
     * CM, talkAbout 0 and style NO, and every other listed code sets CO, 11 and BP. talkType is 0
     * in all branches. An unlisted code matches no branch, leaving settings and visibility as they
     * were. The manual, crazy and babel buttons are never changed here. The button fields and
     * noteView must be set first.
     */
    final void updateTalkButtons () {
	    if (language.equals("AR")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.GONE);
			eveningButton.setVisibility(View.GONE);
			loveButton.setVisibility(View.GONE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.GONE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
	    } else if (language.equals("EN")) {
			mode = "CM";
	    	talkAbout = 0;
			languageStyle = "NO";
			talkType = 0;
			funButton.setVisibility(View.VISIBLE);
			naughtyButton.setVisibility(View.VISIBLE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.VISIBLE);
			loveButton.setVisibility(View.VISIBLE);
			childrenButton.setVisibility(View.VISIBLE);
			partyButton.setVisibility(View.VISIBLE);
			weddingButton.setVisibility(View.VISIBLE);
			birthdayButton.setVisibility(View.VISIBLE);
			newbornButton.setVisibility(View.VISIBLE);
			customButton.setVisibility(View.VISIBLE);
	    } else if (language.equals("FR")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.VISIBLE);
			loveButton.setVisibility(View.VISIBLE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.VISIBLE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
	    } else if (language.equals("DE")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.VISIBLE);
			loveButton.setVisibility(View.GONE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.VISIBLE);
			newbornButton.setVisibility(View.VISIBLE);
			customButton.setVisibility(View.VISIBLE);
		} else if (language.equals("HI")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.GONE);
			eveningButton.setVisibility(View.GONE);
			loveButton.setVisibility(View.GONE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.GONE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
		} else if (language.equals("IT")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.GONE);
			eveningButton.setVisibility(View.GONE);
			loveButton.setVisibility(View.VISIBLE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.GONE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
	    } else if (language.equals("MY")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.VISIBLE);
			loveButton.setVisibility(View.GONE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.VISIBLE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
	    } else if (language.equals("PT")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.VISIBLE);
			loveButton.setVisibility(View.VISIBLE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.GONE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
	    } else if (language.equals("SL")) {
			mode = "CM";
			talkAbout = 0;
			languageStyle = "NO";
			talkType = 0;
			funButton.setVisibility(View.VISIBLE);
			naughtyButton.setVisibility(View.VISIBLE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.GONE);
			loveButton.setVisibility(View.VISIBLE);
			childrenButton.setVisibility(View.VISIBLE);
			partyButton.setVisibility(View.VISIBLE);
			weddingButton.setVisibility(View.VISIBLE);
			birthdayButton.setVisibility(View.GONE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.VISIBLE);
	    } else if (language.equals("ES")) {
			mode = "CO";
			talkAbout = 11;
			languageStyle = "BP";
			talkType = 0;
			funButton.setVisibility(View.GONE);
			naughtyButton.setVisibility(View.GONE);
			morningButton.setVisibility(View.VISIBLE);
			eveningButton.setVisibility(View.VISIBLE);
			loveButton.setVisibility(View.VISIBLE);
			childrenButton.setVisibility(View.GONE);
			partyButton.setVisibility(View.GONE);
			weddingButton.setVisibility(View.GONE);
			birthdayButton.setVisibility(View.VISIBLE);
			newbornButton.setVisibility(View.GONE);
			customButton.setVisibility(View.GONE);
	    }
	    // The note follows whatever visibility the custom button has after the branch. For an
	    // unlisted code, that is whatever an earlier call or the layout left.
	    if (customButton.getVisibility() == View.VISIBLE) {
	    	noteView.setText(getResources().getString(R.string.srcaddinfo_talk_mode_custom));
	    } else
	    	noteView.setText(getResources().getString(R.string.srcaddinfo_talk_mode));
    }

	/**
	 * Decodes the image in two passes, each on a freshly opened stream, since a decode consumes
	 * it. The first pass reads only the bounds, swapping width and height for an EXIF angle of 90
	 * or 270. If either side exceeds 400, the second pass subsamples by the ceiling of the larger
	 * side over 400. For example, 3000 by 2000 gives scale 7.5, inSampleSize 8 and a 375 by 250
	 * bitmap. RGB_565 uses two bytes per pixel. The EXIF angle is stored in rotationDegrees, and
	 * the bitmap is rotated when that angle is above 0.
	 */
	public Bitmap loadPicture(Context context, Uri imageURI) throws IOException {
		InputStream is;
		Bitmap bitmap;
		int imgWidth = 0, imgHeight = 0;
		is = context.getContentResolver().openInputStream(imageURI);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, o);
		is.close();
		float rotateAngle = (float) PhotoUtils.readExifRotation(context, imageURI).degrees;
		if ((rotateAngle == 90) || (rotateAngle == 270)) {
			imgWidth = o.outHeight; imgHeight = o.outWidth;
		} else {
			imgWidth = o.outWidth; imgHeight = o.outHeight;
		}
		System.gc();
		is = context.getContentResolver().openInputStream(imageURI);
		if ((imgWidth > 400) || (imgHeight > 400)) {
			/*
			 *  Convert this Uri to image
			 */
			float scale = Math.max((float)imgWidth/400, (float)imgHeight/400);
			if (scale < 1.0f)
				scale = 1.0f;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (int)Math.ceil(scale);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} else {
			BitmapFactory.Options optionsAll = new BitmapFactory.Options();
			optionsAll.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(is, null, optionsAll);
		}
		is.close();
		TalkInPicAddInfo.rotationDegrees = rotateAngle;
		if (rotateAngle > 0)
			bitmap = PhotoUtils.applyExifRotation(bitmap, new Rotation(rotateAngle, false), context);
		return bitmap;
	}
	
	/**
	 * Packs the static talk settings into a bundle and starts the generate screen with the photo
	 * URI as its data. The argument becomes typeTalk and is also logged. The orientation passed on
	 * is the sum of the user turn and the EXIF angle, so 90 plus 90 gives 180.
	 */
	public void openGenerateDialog(final int activity) {
		Intent talkIntent = new Intent(this, TalkInPicGenerateDialog.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.evrivio.from", "com.evrivio.talking.photos.TalkInPicAddInfo");
		bundle.putString("com.evrivio.talking.photos.language", language);
		bundle.putString("com.evrivio.talking.photos.mode", mode);
		bundle.putInt("com.evrivio.talking.photos.talkAbout", talkAbout);
		bundle.putString("com.evrivio.talking.photos.languageStyle", languageStyle);
		bundle.putInt("com.evrivio.talking.photos.typeTalk", activity);
		bundle.putFloat("com.evrivio.talking.photos.picOrientation",
				TalkInPicAddInfo.pictureOrientation + TalkInPicAddInfo.rotationDegrees);
		talkIntent.setData(imageUri);
		talkIntent.putExtras(bundle);
		// With English set by updateTalkButtons, the label reads L:EN M:CM TA:0 LS:NO.
		AnalyticsTracker.sendEvent("generate_dialog",
				"typeTalk:" + activity,
		    	"L:" + language
		    	+ " M:" + mode
		    	+ " TA:" + talkAbout
		    	+ " LS:" + languageStyle,
		    	null, this);
		startActivity(talkIntent);
	}

	/**
	 * Restores only the four talk settings, not the orientation, then opens the generate screen
	 * right away with type 0.
	 */
	public void restoreFromBundle(int newType, Bundle savedInstanceState) {
		mode = savedInstanceState.getString("mode");
		language = savedInstanceState.getString("language");
		talkAbout = savedInstanceState.getInt("talkAbout");
		languageStyle = savedInstanceState.getString("languageStyle");
		openGenerateDialog(0);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_add_info);
		/*
		 * Obtain the saved Preferences or language or restore from
		 * savedInstanceState
		 */
		language = getResources().getString(R.string.default_language);
		// The statics are reset here because they survive from any earlier instance of this
		// screen.
		TalkInPicAddInfo.rotationDegrees = 0.0f;
		TalkInPicAddInfo.pictureOrientation = 0.0f;
		// A fresh start takes the language from the preferences, falling back to the resource
		// default. A restart takes all settings from the saved bundle, using the keys written in
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			language =  preferences.getString(
					"APP_PREFERENCES_LANGUAGE", language);
		} else {
			TalkInPicAddInfo.mode = savedInstanceState.getString("mode");
			TalkInPicAddInfo.language = savedInstanceState.getString("language");
			TalkInPicAddInfo.talkAbout = savedInstanceState.getInt("talkAbout");
			TalkInPicAddInfo.languageStyle = savedInstanceState.getString("languageStyle");
			TalkInPicAddInfo.pictureOrientation = savedInstanceState.getFloat("picOrientation2");
		}
		intent = getIntent();
		final String action = intent.getAction();
		final String type = intent.getType (); 
		// Only a send of an image type reads the URI from EXTRA_STREAM; any other launch reads it
		// from the intent data.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri == null) {
					final ComponentName caller = getCallingActivity();
					AnalyticsTracker.sendEvent("intent_action",
							"image_capture",
							"FAILED_from_" + (caller != null ? caller.getPackageName() : ""),
							null, this);
					finish();
					// Nothing to show: the rest of the screen is not set up.
					return;
				} else {
					final ComponentName caller = getCallingActivity();
					AnalyticsTracker.sendEvent("intent_action",
							"image_capture",
							"started_from_" + (caller != null ? caller.getPackageName() : ""),
							null, this);
				}
			} else {
				// Logs the failure and goes on; imageUri is not assigned on this path.
				final ComponentName caller = getCallingActivity();
				AnalyticsTracker.sendEvent("intent_action",
						"image_capture",
						"FAILED_notimg_from_" + (caller != null ? caller.getPackageName() : ""),
						null, this);
			}

		} else {
			imageUri = intent.getData();			
		}
		try  {
			pictureView = (ImageView) findViewById(R.id.imgPicture);
			// Started with no photo (no data, or a share that is no image): closed as below.
			if (imageUri == null) throw new IOException("no photo");
			// loadPicture already corrects for EXIF. The outer rotation adds pictureOrientation,
			// which is 0 on a fresh start.
			pictureView.setImageBitmap(
					PhotoUtils.applyExifRotation(
					this.loadPicture(this, imageUri),
				new Rotation(pictureOrientation, false), this));
		} catch (IOException e) {
			// The photo is missing or could not be opened, so a message is shown and the screen
			// closes.
			DialogHelper.showToast(this, R.string.msg_selected_photo_not_available, 1);
			// finish() does not end this method, so the buttons, spinner and ad below are still
			// set up.
			finish();
		}
		ImageButton btnTLeft = (ImageButton)findViewById(R.id.btnTurnLeft);
		btnTLeft.setOnClickListener(turnLeftListener);
		ImageButton btnTRight = (ImageButton)findViewById(R.id.btnTurnRight);
		btnTRight.setOnClickListener(turnRightListener);
		ImageButton btnOverflow = (ImageButton)findViewById(R.id.btnMoreOverflow);
		btnOverflow.setOnClickListener(overflowListener);
		Button bubbleButton = (Button)findViewById(R.id.btnSetBubble);
		bubbleButton.setOnClickListener(new BubbleButtonListener(this));
		Button frameButton = (Button)findViewById(R.id.btnSetFrame);
		frameButton.setOnClickListener(new FrameButtonListener(this));
/*
 * BP buttons
 */
		manualButton = (Button)findViewById(R.id.btnBPTalkManual);
		funButton = (Button)findViewById(R.id.btnBPTalkFun);
		naughtyButton = (Button)findViewById(R.id.btnBPTalkNaughty);
		morningButton = (Button)findViewById(R.id.btnBPTalkMorning);
		eveningButton = (Button)findViewById(R.id.btnBPTalkEvening);
		loveButton = (Button)findViewById(R.id.btnBPTalkLove);
		childrenButton = (Button)findViewById(R.id.btnBPTalkChildren);
		partyButton = (Button)findViewById(R.id.btnBPTalkParty);
		birthdayButton = (Button)findViewById(R.id.btnBPTalkBirthday);
		weddingButton = (Button)findViewById(R.id.btnBPTalkWedding);
		newbornButton = (Button)findViewById(R.id.btnBPTalkNewborn);
		crazyButton = (Button)findViewById(R.id.btnBPTalkCrazy);
		babelButton = (Button)findViewById(R.id.btnBPTalkBabel);
		customButton = (Button)findViewById(R.id.btnBPTalkCustom);
		// noteView is needed by updateTalkButtons, which writes the note text.
		noteView = (TextView)findViewById(R.id.textViewNote2);
		manualButton.setOnClickListener(talkButtonListener);
		funButton.setOnClickListener(talkButtonListener);
		naughtyButton.setOnClickListener(talkButtonListener);
		morningButton.setOnClickListener(talkButtonListener);
		eveningButton.setOnClickListener(talkButtonListener);
		loveButton.setOnClickListener(talkButtonListener);
		childrenButton.setOnClickListener(talkButtonListener);
		partyButton.setOnClickListener(talkButtonListener);
		birthdayButton.setOnClickListener(talkButtonListener);
		weddingButton.setOnClickListener(talkButtonListener);
		newbornButton.setOnClickListener(talkButtonListener);
		crazyButton.setOnClickListener(talkButtonListener);
		babelButton.setOnClickListener(talkButtonListener);
		customButton.setOnClickListener(talkButtonListener);
		// Runs after every button lookup because it ends in updateTalkButtons, which uses those
		// fields.
		setupLanguageSpinner();
/*
 *  (Re)start the AdMob ad
 */
        adView = AdHelper.createAdView(this, 
        		(LinearLayout) findViewById(R.id.llPictureAddInfoAd),
        		0);
	}

	// Clean up Ad view
	@Override
	public void onDestroy() {
		// Here the ad is removed before super.onDestroy, with the layout looked up again by its
		// id.
		AdHelper.removeAdView(adView,
				(LinearLayout) findViewById(R.id.llPictureAddInfoAd));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the overflow menu, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			DialogHelper.showOverflowMenu(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		// The pending task is cancelled and the reference dropped before the ad is paused.
		if (imageTask != null) {
			imageTask.cancel();
			imageTask = null;
		}
        adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        adView.resume();
	}
	
	/**
	 * These listener fields are set by field initializers when the object is constructed, before
	 * onCreate runs, so they are ready when onCreate attaches them.
	 */
	private View.OnClickListener turnLeftListener = new TurnLeftListener(this);

	private View.OnClickListener talkButtonListener = new TalkButtonListener(this);

	private View.OnClickListener turnRightListener = new TurnRightListener(this);

	public View.OnClickListener overflowListener = new OverflowListener(this);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		outState.putString("mode", mode);
		outState.putString("language", language);
		outState.putInt("talkAbout", talkAbout);
		outState.putString("languageStyle", languageStyle);
		outState.putFloat("picOrientation2", pictureOrientation);
	}
	
	// Report activity start/stop to analytics
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    // The analytics stop and the closing of dialogs both happen before super.onStop.
	    EasyTracker.getInstance(this).activityStop(this);
	    DialogHelper.closeDialogs();
	    super.onStop();
	}
}
