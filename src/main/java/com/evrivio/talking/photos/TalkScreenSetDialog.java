/*
 * Shows a chosen photo, turned and possibly mirrored by its EXIF data plus a kept extra rotation,
 * and lets the user pick a language and a talk type before opening TalkScreenEdit. onCreate
 * decodes and transforms the photo, derives a colour set from it, wires the rotate buttons, the
 * talk buttons and a sorted language spinner, then calls updateTalkButtonVisibility, which sets
 * the talk settings and button visibility for the current language. The talk settings and both
 * orientations are static fields, so every instance shares them, and startTalkEdit reads them when
 * it opens the editor. onSaveInstanceState writes the keys that onCreate reads back on recreation.
 */
package com.evrivio.talking.photos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.talk.AdActivity;
import app.talk.ScreenRefreshRunnable;
import app.talk.FloatRect;
import app.talk.DialogSpinnerListener;
import app.talk.PhotoUtils;
import app.talk.TalkRequest;
import app.talk.GuiColorSet;
import app.talk.Rotation;
import app.talk.TalkDialogState;
import app.talk.TalkScreenClickListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import menu.MenuItemClickHandler;

import app.talk.ContentStateListener;

/**
 * The listener fields are built with each instance and handed this activity; the int argument
 * tells the three TalkScreenClickListener instances apart.
 */
public class TalkScreenSetDialog extends AdActivity {
    public Button babelButton;
    public Button birthdayButton;
    public Button childrenButton;
    public Button crazyButton;
    public Button customButton;
    public GuiColorSet ptdGUIcolor;
    public Button eveningButton;
    public Button funButton;
    public Button loveButton;
    public Button manualButton;
    public Button morningButton;
    public Button motivationalButton;
    public Button naughtyButton;
    public Button newbornButton;
    public Button partyButton;
    public Button weddingButton;
    public TextView noteTextView;
    /**
     * Static state outlives a single instance: each onCreate overwrites language and both
     * orientations, but talkMode, talkAbout and languageStyle keep their last values until a
     * bundle restores them or updateTalkButtonVisibility resets them.
     */
    public static Uri photoUri = null;
    public static String talkMode = null;
    public static String language = "EN";
    public static String languageStyle = null;
    /**
     * Stays -1 until restored from a bundle or set by updateTalkButtonVisibility, which only ever
     * assigns 0 or 11.
     */
    public static int talkAbout = -1;
    public static int talkSubtype = 0;
    /**
     * Released and cleared in onPause whenever it is not null.
     */
    public TalkDialogState pendingTask;
    /**
     * photoOrientation holds the rotation and flip read from the photo's EXIF data, while
     * savedPhotoOrientation holds the extra rotation kept across recreation; their degrees are
     * added both for the preview and for the editor.
     */
    public static Rotation photoOrientation;
    public static Rotation savedPhotoOrientation;
    public ImageView pictureImageView;
    public ImageView arrow1ImageView;
    public ImageView arrow2ImageView;
    public boolean enabled = true;
    /**
     * Bound in pixels per side for decoding the preview; onCreate may raise it before the decode.
     */
    public int photoMaxSize = 400;
    public final String simpleName = getClass().getSimpleName();
    public final MenuItemClickHandler menuItemClickListener = new MenuItemClickHandler(12, this);
    public final TalkScreenClickListener turnLeftClickListener = new TalkScreenClickListener(this, 0);
    public final TalkScreenClickListener turnRightClickListener = new TalkScreenClickListener(this, 1);
    public final TalkScreenClickListener talkButtonClickListener = new TalkScreenClickListener(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int adContainerId = com.evrivio.talking.photos.R.id.llPictureAddInfoAd;
        // Setup runs only while the activity is alive, and the second isFinishing check after the
        // content is set stops the rest if the activity has been finished by then.
        if (!isFinishing() && !isDestroyed()) {
            PhotoUtils.setContentViewSafe(this, com.evrivio.talking.photos.R.layout.screen_set_dialog, adContainerId);
            if (!isFinishing()) {
                // The toolbar becomes the action bar with an up arrow and no title, and its menu
                // item clicks go to menuItemClickListener.
                Toolbar screenSetDialogToolbar = (Toolbar) findViewById(com.evrivio.talking.photos.R.id.toolbarScreenSetDialog);
                setSupportActionBar(screenSetDialogToolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                screenSetDialogToolbar.setOnMenuItemClickListener(this.menuItemClickListener);
                Resources res = getResources();
                // Language is chosen by priority: the resource default first, then the stored
                // preference on a fresh start or the bundle value on recreation, so a saved "FR"
                // wins over a stored "EN".
                language = res.getString(com.evrivio.talking.photos.R.string.default_language);
                // Both orientations start at 0 degrees without flip; only the saved one is
                // restored below, while the EXIF one is read again from the photo.
                photoOrientation = new Rotation(0.0d, false);
                savedPhotoOrientation = new Rotation(0.0d, false);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                // Runs before the language key is read, so any change it makes to the settings is
                // seen by that read.
                PhotoUtils.migratePreferences(settings);
                if (savedInstanceState == null) {
                    language = settings.getString("APP_PREFERENCES_LANGUAGE", language);
                } else {
                    // These keys must match the ones written in onSaveInstanceState.
                    talkMode = savedInstanceState.getString("mode");
                    language = savedInstanceState.getString("language");
                    talkAbout = savedInstanceState.getInt("talkAbout");
                    languageStyle = savedInstanceState.getString("languageStyle");
                    savedPhotoOrientation = new Rotation(savedInstanceState.getDouble("picOrientation2rotation"), savedInstanceState.getBoolean("picOrientation2flip"));
                }
                Intent intent = getIntent();
                // The photo URI comes from the launching intent each time, which is why it is not
                // kept in the bundle.
                photoUri = intent.getData();
                // Above device level 24 the decode bound rises from 400 to 750 pixels per side.
                if (MyApplication.deviceLevel > 24) {
                    this.photoMaxSize = 750;
                }
                this.pictureImageView = (ImageView) findViewById(com.evrivio.talking.photos.R.id.imgPicture);
                this.arrow1ImageView = (ImageView) findViewById(com.evrivio.talking.photos.R.id.ivArrow1);
                this.arrow2ImageView = (ImageView) findViewById(com.evrivio.talking.photos.R.id.ivArrow2);
                ImageButton turnLeftButton = (ImageButton) findViewById(com.evrivio.talking.photos.R.id.btnTurnLeft);
                ImageButton turnRightButton = (ImageButton) findViewById(com.evrivio.talking.photos.R.id.btnTurnRight);
                this.manualButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkManual);
                this.funButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkFun);
                this.naughtyButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkNaughty);
                this.morningButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkMorning);
                this.eveningButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkEvening);
                this.loveButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkLove);
                this.childrenButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkChildren);
                this.partyButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkParty);
                this.birthdayButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkBirthday);
                this.weddingButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkWedding);
                this.newbornButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkNewborn);
                this.motivationalButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkMotivational);
                this.crazyButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkCrazy);
                this.babelButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkBabel);
                this.customButton = (Button) findViewById(com.evrivio.talking.photos.R.id.btnBPTalkCustom);
                this.noteTextView = (TextView) findViewById(com.evrivio.talking.photos.R.id.textViewNote2);
                // Stays true only if reading, decoding and colouring the photo all finish without
                // an exception; the buttons and spinner are wired only in that case.
                boolean pictureRetrievalSucceeded = true;
                try {
                    photoOrientation = PhotoUtils.readExifRotation(this, photoUri);
                    // Example: EXIF 90 plus saved 270 gives 360, which the step below maps to 0;
                    // the flip comes from the EXIF orientation alone.
                    double overallRotation = photoOrientation.degrees + savedPhotoOrientation.degrees;
                    boolean overallFlip = photoOrientation.flip;
                    // bring the rotation into the range [0, 360)
                    double normalizedRotation = overallRotation % 360.0d;
                    // Java's % keeps the sign of the dividend, so a negative sum needs 360 added:
                    // -90 % 360 is -90, and adding 360 gives 270.
                    if (!(overallRotation >= 0.0d)) {
                        normalizedRotation += 360.0d;
                    }
                    // Decoded within a photoMaxSize by photoMaxSize bound in RGB_565, a 16-bit
                    // format without alpha that uses half the memory of ARGB_8888.
                    Bitmap bitmap = PhotoUtils.decodeScaledUri(MyApplication.deviceLevel, photoUri, this, new FloatRect((float) this.photoMaxSize, this.photoMaxSize), android.graphics.Bitmap.Config.RGB_565);
                    // A null bitmap skips the transform and is passed as it is to the image view
                    // and to GuiColorSet.
                    if (bitmap != null) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        Matrix m = new Matrix();
                        if (overallFlip) {
                            // rotate, then mirror horizontally and shift back into view
                            m.postRotate((float) normalizedRotation, bitmapWidth / 2, bitmapHeight / 2);
                            // Mirroring about x = 0 moves the image to negative x, and translating
                            // by the width moves it back: a point at x = 10 in a 400-wide image
                            // ends at x = 390.
                            m.postScale(-1.0f, 1.0f);
                            m.postTranslate(bitmapWidth, 0.0f);
                        } else {
                            // setRotate replaces the fresh identity matrix with a pure rotation
                            // about the centre, the same result as postRotate on an identity
                            // matrix.
                            m.setRotate((float) normalizedRotation, bitmapWidth / 2, bitmapHeight / 2);
                        }
                        // The filter flag asks for bilinear filtering while the matrix is applied,
                        // which smooths pixels at angles that are not multiples of 90.
                        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
                        bitmap = PhotoUtils.makeMutableBitmap(this, newBmp);
                    }
                    this.pictureImageView.setImageBitmap(bitmap);
                    // The colour set is built from the shown bitmap; onResume and startTalkEdit
                    // use it, and it stays null when an exception is thrown before this line.
                    this.ptdGUIcolor = new GuiColorSet(bitmap, this);
                    this.pictureImageView.setBackgroundColor(this.ptdGUIcolor.imageHolderColor);
                } catch (Exception e) {
                    pictureRetrievalSucceeded = false;
                    PhotoUtils.showToast(com.evrivio.talking.photos.R.string.msg_selected_photo_not_available, this);
                    finish();
                }
                if (pictureRetrievalSucceeded) {
                    turnLeftButton.setOnClickListener(this.turnLeftClickListener);
                    turnRightButton.setOnClickListener(this.turnRightClickListener);
                    // All fifteen talk buttons share one listener, and null entries are skipped.
                    Button[] talkBtns = {this.manualButton, this.funButton, this.naughtyButton, this.morningButton, this.eveningButton, this.loveButton, this.childrenButton, this.partyButton, this.birthdayButton, this.weddingButton, this.newbornButton, this.motivationalButton, this.crazyButton, this.babelButton, this.customButton};
                    for (Button btn : talkBtns) {
                        if (btn != null) {
                            btn.setOnClickListener(this.talkButtonClickListener);
                        }
                    }
                    ((PTDHorizontalScrollView) findViewById(com.evrivio.talking.photos.R.id.hsvToolpalette)).setContentStateListener(new ContentStateListener(13, this));
                    Spinner languageSpinner = (Spinner) findViewById(com.evrivio.talking.photos.R.id.spnLanguage);
                    TalkRequest tempPb = new TalkRequest(this, 0, null, 0, null, null);
                    List<String> list = Arrays.asList(res.getStringArray(com.evrivio.talking.photos.R.array.listLanguage));
                    // Arrays.asList is backed by the resource array, so the sort reorders it in
                    // place; spinner positions follow alphabetical order, not the order in the
                    // resource.
                    Collections.sort(list);
                    tempPb.context = null;
                    // The first layout argument draws the closed spinner item, while
                    // setDropDownViewResource sets the rows of the open list.
                    ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(this, 17367048, list);
                    spnAdapter.setDropDownViewResource(com.evrivio.talking.photos.R.layout.item_spinner_language);
                    languageSpinner.setAdapter(spnAdapter);

                    // Spinner selections are handed to a DialogSpinnerListener built with this
                    // activity.
                    languageSpinner.setOnItemSelectedListener(new DialogSpinnerListener(0, this));
                    // Applies the talk defaults and button set for the language chosen above, once
                    // the buttons have their listeners.
                    updateTalkButtonVisibility();
                }
                // The no-argument Handler uses the main thread's looper here, so the refresh runs
                // there about 300 ms after creation, whether or not the photo loaded.
                new Handler().postDelayed(new ScreenRefreshRunnable(7, this), 300L);
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated toolbar menu show.
        getMenuInflater().inflate(com.evrivio.talking.photos.R.menu.toolbar_set_dialog, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item goes to the back-press dispatcher, so it acts like the system back action;
            // other items fall through to the superclass.
            case 16908332:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause() {
        // The pending task is released before the superclass pauses, and the field is cleared so a
        // later pause does not release it twice.
        if (this.pendingTask != null) {
            this.pendingTask.release();
            this.pendingTask = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(com.evrivio.talking.photos.R.id.toolbarScreenSetDialog);
        // The status bar and toolbar keep their default colours when no colour set was built, as
        // after a failed photo load.
        if (this.ptdGUIcolor != null) {
            PhotoUtils.setStatusBarColor(this.ptdGUIcolor.statusBarColor, this);
            toolbar.setBackgroundColor(this.ptdGUIcolor.toolbarColor);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // talkSubtype, the EXIF orientation and the photo URI are not written, since onCreate gets
        // the last two again from the photo and the intent.
        outState.putString("mode", talkMode);
        outState.putString("language", language);
        outState.putInt("talkAbout", talkAbout);
        outState.putString("languageStyle", languageStyle);
        outState.putDouble("picOrientation2rotation", savedPhotoOrientation.degrees);
        outState.putBoolean("picOrientation2flip", savedPhotoOrientation.flip);
    }

    /**
     * Opens the editor for the chosen talk type, passing the current settings, the colours and the
     * photo URI. The passed rotation is the EXIF plus user sum, narrowed to float and not
     * normalized, so 270 + 180 arrives as 450.0. The flip passed is the EXIF one, as in the
     * preview.
     */
    public final void startTalkEdit(int typeTalk) {
        // The Intent names TalkScreenEdit directly, so no other activity can receive these extras.
        Intent intent = new Intent(this, (Class<?>) TalkScreenEdit.class);
        Bundle extras = new Bundle();
        extras.putString("com.evrivio.from", "com.evrivio.talking.photos.TalkScreenSetDialog");
        extras.putString("com.evrivio.talking.photos.language", language);
        extras.putString("com.evrivio.talking.photos.mode", talkMode);
        extras.putInt("com.evrivio.talking.photos.talkAbout", talkAbout);
        extras.putString("com.evrivio.talking.photos.languageStyle", languageStyle);
        extras.putInt("com.evrivio.talking.photos.typeTalk", typeTalk);
        extras.putSerializable("com.evrivio.talking.photos.ptdGUIcolor", this.ptdGUIcolor);
        extras.putDouble("com.evrivio.talking.photos.picOrientationRotation", (float) (savedPhotoOrientation.degrees + photoOrientation.degrees));
        extras.putBoolean("com.evrivio.talking.photos.picOrientationFlip", photoOrientation.flip);
        intent.setData(photoUri);
        intent.putExtras(extras);
        // For typeTalk 3, language "EN", mode "CM", talkAbout 0 and style "NO", itemId is "TT:3EN
        // M:CM TA:0 LS:NO"; a null field shows up as the text "null".
        String itemName = "typeTalk:" + typeTalk;
        String itemId = ("TT:" + typeTalk + language + " M:" + talkMode) + " TA:" + talkAbout + " LS:" + languageStyle;
        getApplication();
        PhotoUtils.logSelectContent("generate_dialog", itemName, itemId);
        // Starts the editor without finishing this screen, so returning comes back here with the
        // same static settings.
        startActivity(intent);
    }

    /**
     * Maps the current language to talk defaults and to the set of visible talk buttons. Thirteen
     * codes are matched: EN and SL set mode "CM", talkAbout 0 and style "NO", the others set "CO",
     * 11 and "BP", and every branch sets talkSubtype to 0. A language that matches no branch
     * leaves the static settings and every button as they were. The manual, crazy and babel
     * buttons are never changed here.
     */
    public final void updateTalkButtonVisibility() {
        // AR, like HI, hides all twelve optional buttons.
        if (language.equals("AR")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.GONE);
            this.eveningButton.setVisibility(View.GONE);
            this.loveButton.setVisibility(View.GONE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("EN")) {
            talkMode = "CM";
            talkAbout = 0;
            languageStyle = "NO";
            talkSubtype = 0;
            this.funButton.setVisibility(View.VISIBLE);
            this.naughtyButton.setVisibility(View.VISIBLE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.VISIBLE);
            this.partyButton.setVisibility(View.VISIBLE);
            this.weddingButton.setVisibility(View.VISIBLE);
            this.birthdayButton.setVisibility(View.VISIBLE);
            this.newbornButton.setVisibility(View.VISIBLE);
            this.motivationalButton.setVisibility(View.VISIBLE);
            this.customButton.setVisibility(View.VISIBLE);
        } else if (language.equals("FR")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.VISIBLE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("DE")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.GONE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.VISIBLE);
            this.newbornButton.setVisibility(View.VISIBLE);
            this.motivationalButton.setVisibility(View.VISIBLE);
            this.customButton.setVisibility(View.VISIBLE);
        } else if (language.equals("HI")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.GONE);
            this.eveningButton.setVisibility(View.GONE);
            this.loveButton.setVisibility(View.GONE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("IT")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.GONE);
            this.eveningButton.setVisibility(View.GONE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("IN")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("MY")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.GONE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.VISIBLE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("PT")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("SL")) {
            talkMode = "CM";
            talkAbout = 0;
            languageStyle = "NO";
            talkSubtype = 0;
            this.funButton.setVisibility(View.VISIBLE);
            this.naughtyButton.setVisibility(View.VISIBLE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.GONE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.VISIBLE);
            this.partyButton.setVisibility(View.VISIBLE);
            this.weddingButton.setVisibility(View.VISIBLE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.VISIBLE);
        } else if (language.equals("ES")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.VISIBLE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.GONE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("RU")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.GONE);
            this.eveningButton.setVisibility(View.GONE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.VISIBLE);
            this.customButton.setVisibility(View.GONE);
        } else if (language.equals("ZH")) {
            talkMode = "CO";
            talkAbout = 11;
            languageStyle = "BP";
            talkSubtype = 0;
            this.funButton.setVisibility(View.GONE);
            this.naughtyButton.setVisibility(View.GONE);
            this.morningButton.setVisibility(View.VISIBLE);
            this.eveningButton.setVisibility(View.VISIBLE);
            this.loveButton.setVisibility(View.VISIBLE);
            this.childrenButton.setVisibility(View.GONE);
            this.partyButton.setVisibility(View.GONE);
            this.weddingButton.setVisibility(View.GONE);
            this.birthdayButton.setVisibility(View.GONE);
            this.newbornButton.setVisibility(View.GONE);
            this.motivationalButton.setVisibility(View.VISIBLE);
            this.customButton.setVisibility(View.GONE);
        }
        // The note follows the custom button's state after the branches, so it also holds for an
        // unmatched language; among the matched ones custom is visible only for EN, DE and SL.
        Button btn = this.customButton;
        if (btn.getVisibility() == View.VISIBLE) {
            this.noteTextView.setText(getResources().getString(com.evrivio.talking.photos.R.string.srcaddinfo_talk_mode_custom));
        } else {
            this.noteTextView.setText(getResources().getString(com.evrivio.talking.photos.R.string.srcaddinfo_talk_mode));
        }
    }
}
