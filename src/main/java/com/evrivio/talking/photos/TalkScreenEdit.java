/*
 * Runs the photo editing screen. onCreate reads display and export settings from shared
 * preferences into instance and static fields. It takes the photo URI and talk settings from a
 * shared image or from one of two in-app callers, then builds the tool palette and the back
 * handling. onResume resumes every layer of the PhotoScene and starts a FaceDetectTask; onPause
 * cancels that task and the ApplyEffectTask and releases the layers. regenerateTalk fills the
 * scene's text stickers with phrases from a TalkRequest, the view getters relate view pixels to
 * scene units through zoom and pan, and saveToStorage renders the scene to a JPEG in the shared
 * Pictures folder.
 */
package com.evrivio.talking.photos;

import listeners.ToolbarMenuListener;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.talk.AdActivity;
import app.talk.ApplyEffectTask;
import app.talk.OverlayItem;
import app.talk.CropOverlayView;
import app.talk.EditTouchHandler;
import app.talk.FaceDetectTask;
import app.talk.GuiColorSet;
import app.talk.Layer;
import app.talk.PhotoScene;
import app.talk.PhotoUtils;
import app.talk.TalkRequest;
import app.talk.ProgressState;
import app.talk.Rotation;
import app.talk.SavedBubble;
import app.talk.ShapeHost;
import app.talk.TextSticker;
import app.talk.ToolPalettes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import kotlinx.coroutines.Job;

/**
 * Most state is kept in public fields, and the menu listener, the face detection task, the tool
 * palette and the stickers are each handed this activity.
 */
public class TalkScreenEdit extends AdActivity {

    /**
     * Saved and restored under the key "selector", and set to null when a new photo is picked.
     */
    public EditTouchHandler selector;

    /**
     * regenerateTalk invalidates it and the offset and scale getters divide by its size, so it
     * must be set before those run; its isMenuOpen flag decides what back does first.
     */
    public CropOverlayView canvasView;
    public LinearLayout talkImageHolder;
    public RelativeLayout imageHolder;

    public Toolbar toolbar;

    /**
     * Attached to the toolbar in onCreate as its item click handler.
     */
    public final ToolbarMenuListener menuItemListener = new ToolbarMenuListener(8, this);

    /**
     * Cached in onCreateOptionsMenu so that onPrepareOptionsMenu can show it only for a non-blank
     * scene outside manual mode.
     */
    public MenuItem reTalkItem;

    public ToolPalettes toolPalette;
    public LinearLayout toolPaletteHolder;

    public GuiColorSet guiColor;

    /**
     * Created on the first regenerateTalk call and kept through the saved instance state, so its
     * note, the first phrase of the last talk, survives a configuration change and the repeat
     * check still works.
     */
    public SavedBubble bubbleTextGenerator;

    /**
     * Both launchers are registered during onCreate, because the Activity Result API requires
     * registration before the activity is started.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;
    public ActivityResultLauncher<String> permissionLauncher;

    public ProgressState generatorState;

    public String savedFileName;
    public String subject;
    public String signature;

    /**
     * Zero until a new photo is picked, then the time of that pick in milliseconds.
     */
    public long startTime = 0;
    /**
     * Logged as the screen name by logFinish.
     */
    public final String simpleName = this.getClass().getSimpleName();

    //photo parameters
    public int faceDetectSensitivity;
    /**
     * titleSize is always three times fontSize, and fontSize is one of 0.025, 0.05, 0.08 or 0.12,
     * chosen by the font size preference.
     */
    public float titleSize;
    public float fontSize;
    /**
     * One of 427, 640, 1024, 1280, 1600, 1920 or 2048, chosen by the picture size preference and
     * capped by the device level.
     */
    public int pictureSize;

    /**
     * The cloud and frame style fields marked static are shared by every instance. onCreate
     * overwrites them from preferences, and a stored value that matches no case keeps the value
     * set earlier.
     */
    public static float cloudLineThickness = 0.005f;
    public static int cloudTransparency = 255;
    public int frameColor = Color.WHITE;
    public int lineStyle = 1;
    public static int cloudColor = Color.WHITE;
    public static int cloudTextColor = Color.BLACK;
    public static int cloudTypeface;
    public static float frameThickness = 0.1f;
    public static int frameTransparency = 255;
    public static int bubbleShape = 1;

    /**
     * saveToStorage writes into this subfolder of the public Pictures directory on every Android
     * version; the file name is filePrefix, then the save time in milliseconds, then .jpg.
     */
    public final String folderName = "PhotoTalks";
    public final String filePrefix = "Photo_talks_";
    /**
     * language, mode, talkAbout, languageStyle and talkType describe the talk to generate and are
     * passed into SavedBubble when regenerateTalk first builds it.
     */
    public String language;
    public String mode;
    public int talkAbout;
    public String languageStyle;
    public int talkType;
    /**
     * EXIF rotation and flip for shared and gallery photos, values passed as extras by the
     * settings dialog, and no rotation otherwise.
     */
    public Rotation photoOrientation;
    public Uri photoUri;
    /**
     * True only when an ACTION_SEND image URI was accepted; while it is true, onCreate skips
     * reading the in-app extras.
     */
    public boolean fromShareIntent = false;
    public Uri lastPhotoUri;
    public File outputFile = null;

    // view zoom and pan
    public float zoom = 1.0f;
    /**
     * getViewOffsetX, getViewOffsetY and getViewScale read zoom, panX and panY; pan is in view
     * pixels and is divided by the view-to-scene ratio there.
     */
    public float panX = 0.0f;
    public float panY = 0.0f;

    //startup parameters
    public String transitionName;

    /**
     * Serialized under the key "myScreen". A new instance starts with null bounds and an empty
     * layer list, so the bounds must be set before saveToStorage uses them.
     */
    public PhotoScene screenModel;

    //Computing Facial landmarks
    public FaceDetectTask renderTask;
    /**
     * onPause cancels and clears both tasks, but only renderTask is started in this class, in
     * onResume.
     */
    public ApplyEffectTask secondaryTask;

    /**
     * Passed to the template TextSticker that regenerateTalk creates.
     */
    public final float minScale = 0.01f;

    /**
     * Order matters here: the layout must be set before findViewById, saved state decides whether
     * an empty scene is made, and both result launchers are registered before the activity starts.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stops at once if the base class has already ended the activity.
        if (isFinishing() || isDestroyed()) return;

        // Holds the shared-element enter transition until startPostponedEnterTransition is called.
        postponeEnterTransition();

        PhotoUtils.setContentViewSafe(this, R.layout.screen_edit, R.id.rlScreenEditTopView);
        if (isFinishing()) return;

        // These keys must match the ones written in onSaveInstanceState; photoUri is restored
        // further down because the scene does not carry it.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            screenModel = (PhotoScene) savedInstanceState.getSerializable("myScreen");
            bubbleTextGenerator = (SavedBubble) savedInstanceState.getSerializable("ptdBubbleTextGenerator");
            toolPalette = (ToolPalettes) savedInstanceState.getSerializable("talkToolPalette");
            selector = (EditTouchHandler) savedInstanceState.getSerializable("selector");
        } else {
            // Initialize an empty scene for a new instance
            PhotoScene scene = new PhotoScene();
            scene.bounds = null;
            scene.layers = new ArrayList<>();
            screenModel = scene;
        }

        talkImageHolder = findViewById(R.id.llGenerateTalkImageHolder);

        toolbar = findViewById(R.id.toolbarScreenEdit);
        toolPaletteHolder = findViewById(R.id.toolPaletteSubPlaceholder);
        imageHolder = findViewById(R.id.rlImageHolder);

        ProgressState state = new ProgressState();
        state.done = false;
        generatorState = state;

        getPackageManager().getLaunchIntentForPackage("com.evrivio.cam.talks");

        // Preference values are stored as strings and matched by their exact text.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        language = settings.getString("APP_PREFERENCES_LANGUAGE", "EN");
        subject = settings.getString("APP_PREFERENCES_SUBJECT", getResources().getString(R.string.pref_subject_default_value));
        signature = settings.getString("APP_PREFERENCES_SIGNATURE", getResources().getString(R.string.pref_signature_default_value));
        // Levels 1 to 4 map to 400, 700, 1000 and 1200; any other stored string leaves
        // faceDetectSensitivity at its default of 0.
        String sensibility = settings.getString("APP_PREFERENCES_FACE_DETECTING_SENSIBILITY", "3");
        if (sensibility.equals("1")) faceDetectSensitivity = 400;
        else if (sensibility.equals("2")) faceDetectSensitivity = 700;
        else if (sensibility.equals("3")) faceDetectSensitivity = 1000;
        else if (sensibility.equals("4")) faceDetectSensitivity = 1200;

        // The same local is reused for each preference. Font sizes 1 to 4 give 0.025, 0.05, 0.08
        // and 0.12, so the default "2" gives fontSize 0.05 and titleSize 0.15; an unmatched value
        // leaves both at 0.
        sensibility = settings.getString("APP_PREFERENCES_FONT_SIZE", "2");
        if (sensibility.equals("1")) fontSize = 0.025f;
        else if (sensibility.equals("2")) fontSize = 0.05f;
        else if (sensibility.equals("3")) fontSize = 0.08f;
        else if (sensibility.equals("4")) fontSize = 0.12f;
        titleSize = fontSize * 3;

        sensibility = settings.getString("APP_PREFERENCES_PICTURE_SIZE", "3");
        // The lower the device level, the smaller the largest size allowed. At 24 or below only
        // sizes 1 and 2 pass and any other value becomes 2; up to 32 the cap is 3, up to 48 it is
        // 5, and above 48 the stored value is kept. For example, level 30 with a stored "6" is
        // lowered to "3", which gives 1024.
        if (MyApplication.deviceLevel <= 24) {
            if (!sensibility.equals("1") && !sensibility.equals("2")) sensibility = "2";
        } else if (MyApplication.deviceLevel <= 32) {
            if (!sensibility.equals("1") && !sensibility.equals("2") && !sensibility.equals("3")) sensibility = "3";
        } else if (MyApplication.deviceLevel <= 48) {
            if (!sensibility.equals("1") && !sensibility.equals("2") && !sensibility.equals("3") && !sensibility.equals("4") && !sensibility.equals("5")){ sensibility = "5";}
        }

        // Above level 48, a stored value outside "1" to "7" matches no case, and pictureSize stays
        // 0.
        if (sensibility.equals("1")) pictureSize = 427;
        else if (sensibility.equals("2")) pictureSize = 640;
        else if (sensibility.equals("3")) pictureSize = 1024;
        else if (sensibility.equals("4")) pictureSize = 1280;
        else if (sensibility.equals("5")) pictureSize = 1600;
        else if (sensibility.equals("6")) pictureSize = 1920;
        else if (sensibility.equals("7")) pictureSize = 2048;

        sensibility = settings.getString("APP_PREFERENCES_THICKNESS_CLOUD_LINE", "2");
        // Thickness 0 turns the cloud outline off; the default "2" gives 0.005, the same as the
        // field's initial value.
        if (sensibility.equals("0")) cloudLineThickness = 0.0f;
        else if (sensibility.equals("1")) cloudLineThickness = 0.001f;
        else if (sensibility.equals("2")) cloudLineThickness = 0.005f;
        else if (sensibility.equals("3")) cloudLineThickness = 0.01f;
        else if (sensibility.equals("4")) cloudLineThickness = 0.02f;

        sensibility = settings.getString("APP_PREFERENCES_TRANSPARENCY_CLOUD", "1");
        // Transparency levels are alpha values, from 255 (opaque) down to 80.
        if (sensibility.equals("1")) cloudTransparency = 255;
        else if (sensibility.equals("2")) cloudTransparency = 200;
        else if (sensibility.equals("3")) cloudTransparency = 155;
        else if (sensibility.equals("4")) cloudTransparency = 80;

        // Each combination sets the cloud fill and the text color as a pair; codes 1 to 10 are
        // defined.
        sensibility = settings.getString("APP_PREFERENCES_COLOR_COMBINATION", "1");
        if (sensibility.equals("1")) {
            cloudColor = getColor(R.color.colorc_white);
            cloudTextColor = getColor(R.color.colorc_black);
        } else if (sensibility.equals("2")) {
            cloudColor = getColor(R.color.colorc_black);
            cloudTextColor = getColor(R.color.colorc_white);
        } else if (sensibility.equals("3")) {
            cloudColor = getColor(R.color.colorc_pink);
            cloudTextColor = getColor(R.color.colorc_white);
        } else if (sensibility.equals("4")) {
            cloudColor = getColor(R.color.colorc_blue);
            cloudTextColor = getColor(R.color.colorc_yellow);
        } else if (sensibility.equals("5")) {
            cloudColor = getColor(R.color.colorc_black);
            cloudTextColor = getColor(R.color.colorc_green);
        } else if (sensibility.equals("6")) {
            cloudColor = getColor(R.color.colorc_blue);
            cloudTextColor = getColor(R.color.colorc_cyan);
        } else if (sensibility.equals("7")) {
            cloudColor = getColor(R.color.colorc_red);
            cloudTextColor = getColor(R.color.colorc_yellow);
        } else if (sensibility.equals("8")) {
            cloudColor = getColor(R.color.colorc_green);
            cloudTextColor = getColor(R.color.colorc_blue);
        } else if (sensibility.equals("9")) {
            cloudColor = getColor(R.color.colorc_cyan);
            cloudTextColor = getColor(R.color.colorc_pink);
        } else if (sensibility.equals("10")) {
            cloudColor = getColor(R.color.colorc_yellow);
            cloudTextColor = getColor(R.color.colorc_black);
        }

        // Cloud shape codes run from 1 to 9; an unknown code falls back to 1
        int shapeCode = Integer.parseInt("1");
        bubbleShape = 1;
        for (int shape = 1; shape <= 9; shape++) {
            if (shape == shapeCode) {
                bubbleShape = shape;
                break;
            }
        }

        sensibility = settings.getString("APP_PREFERENCES_CLOUD_TYPEFACE", "0");
        // parseInt throws NumberFormatException if the stored value is not a whole number.
        cloudTypeface = Integer.parseInt(sensibility);

        sensibility = settings.getString("APP_PREFERENCES_THICKNESS_FRAME", "2");
        // Frame thickness codes start at 0, while the transparency and color codes start at 1;
        // code 0 still draws a frame, 0.03 thick.
        if (sensibility.equals("0")) frameThickness = 0.03f;
        else if (sensibility.equals("1")) frameThickness = 0.05f;
        else if (sensibility.equals("2")) frameThickness = 0.1f;
        else if (sensibility.equals("3")) frameThickness = 0.15f;
        else if (sensibility.equals("4")) frameThickness = 0.25f;

        sensibility = settings.getString("APP_PREFERENCES_TRANSPARENCY_FRAME", "1");
        if (sensibility.equals("1")) frameTransparency = 255;
        else if (sensibility.equals("2")) frameTransparency = 200;
        else if (sensibility.equals("3")) frameTransparency = 155;
        else if (sensibility.equals("4")) frameTransparency = 80;

        sensibility = settings.getString("APP_PREFERENCES_COLOR_FRAME", "2");
        // Colors 1, 2 and 9 to 16 come from app resources and 3 to 8 from the platform Color
        // constants; the default "2" is the resource white.
        if (sensibility.equals("1")) frameColor = getColor(R.color.colorc_black);
        else if (sensibility.equals("2")) frameColor = getColor(R.color.colorc_white);
        else if (sensibility.equals("3")) frameColor = Color.YELLOW;
        else if (sensibility.equals("4")) frameColor = Color.RED;
        else if (sensibility.equals("5")) frameColor = Color.MAGENTA;
        else if (sensibility.equals("6")) frameColor = Color.BLUE;
        else if (sensibility.equals("7")) frameColor = Color.CYAN;
        else if (sensibility.equals("8")) frameColor = Color.GREEN;
        else if (sensibility.equals("9")) frameColor = getColor(R.color.colorc_yellow);
        else if (sensibility.equals("10")) frameColor = getColor(R.color.colorc_orange);
        else if (sensibility.equals("11")) frameColor = getColor(R.color.colorc_red);
        else if (sensibility.equals("12")) frameColor = getColor(R.color.colorc_pink);
        else if (sensibility.equals("13")) frameColor = getColor(R.color.colorc_violet);
        else if (sensibility.equals("14")) frameColor = getColor(R.color.colorc_blue);
        else if (sensibility.equals("15")) frameColor = getColor(R.color.colorc_cyan);
        else if (sensibility.equals("16")) frameColor = getColor(R.color.colorc_green);

        lineStyle = Integer.parseInt("1");

        //initializing parameters
        language = "EN";
        mode = "CO";
        talkAbout = 0;
        languageStyle = "NO";
        talkType = -1;
        photoOrientation = new Rotation(0.0, false);

        fromShareIntent = false;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // set when the startup parameters could be read
        boolean passIntent = false;
        // A photo shared from another app arrives as ACTION_SEND with an image MIME type. The URI
        // comes from EXTRA_STREAM, through the type-checked getter from Android 13 on, or from the
        // intent data if the extra is absent.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    photoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                } else {
                    photoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                if (photoUri == null) photoUri = intent.getData();

                if (photoUri != null) {
                    try {
                        ComponentName callingActivity = getCallingActivity();
                        PhotoUtils.logSelectContent("intent_action", "image_capture", "started_from_" + (callingActivity != null ? callingActivity.getPackageName() : ""));
                        passIntent = true;
                    } catch (SecurityException e) {
                        Log.e("MyActivity", "Failed to take persistent URI permission", e);
                    }
                } else {
                    // Without a URI, the failure is logged with the calling package and the
                    // activity finishes; finish does not return, so the rest of onCreate still
                    // runs.
                    ComponentName callingActivity = getCallingActivity();
                    PhotoUtils.logSelectContent("intent_action", "image_capture", "FAILED_from_" + (callingActivity != null ? callingActivity.getPackageName() : ""));
                    finish();
                }

                if (passIntent) {
                    fromShareIntent = true;
                    try {
                        // If the photo's EXIF cannot be read, a toast is shown and the activity
                        // ends.
                        photoOrientation = PhotoUtils.readExifRotation(this, photoUri);
                    } catch (Exception e) {
                        PhotoUtils.showToast(R.string.msg_selected_photo_not_available, this);
                        finish();
                    }
                }
            }
        }

        if (!fromShareIntent) {
            //Read startup parameters from Intent
            Bundle b = intent.getExtras();
            // Two callers are recognized through the com.evrivio.from extra, and both pass the
            // photo URI as the intent data.
            if ((b != null) && (b.containsKey("com.evrivio.from"))) {
                // The settings dialog passes every talk parameter and the orientation it has
                // already worked out, so this path reads no EXIF.
                if (Objects.equals(b.getString("com.evrivio.from"), "com.evrivio.talking.photos.TalkScreenSetDialog")) {
                    //reading parameters
                    language = b.getString("com.evrivio.talking.photos.language");
                    mode = b.getString("com.evrivio.talking.photos.mode");
                    talkAbout = b.getInt("com.evrivio.talking.photos.talkAbout");
                    languageStyle = b.getString("com.evrivio.talking.photos.languageStyle");
                    talkType = b.getInt("com.evrivio.talking.photos.typeTalk");
                    photoOrientation = new Rotation(b.getDouble("com.evrivio.talking.photos.picOrientationRotation"), b.getBoolean("com.evrivio.talking.photos.picOrientationFlip"));
                    guiColor = (GuiColorSet) b.getSerializable("com.evrivio.talking.photos.ptdGUIcolor");

                    // photoUriを途中のアクティビティから持ってくる
                    photoUri = getIntent().getData();

                    passIntent = true;

                } else if (b.getString("com.evrivio.from").equals("com.evrivio.talking.photos.TalkScreenStartGallery")) {
                    //reading parameters
                    guiColor = (GuiColorSet) b.getSerializable("com.evrivio.talking.photos.ptdGUIcolor");
                    // photoUriを途中のアクティビティから持ってくる
                    photoUri = getIntent().getData();

                    // The gallery caller sends no talk settings, so the defaults set above stay,
                    // including manual talkType -1; only the orientation is read here, and the
                    // transition name is taken for the shared-element animation.
                    try {
                        photoOrientation = PhotoUtils.readExifRotation(this, photoUri);
                    } catch (Exception e) {
                        //quit the activity if the selected photo cannot be read
                        PhotoUtils.showToast(R.string.msg_selected_photo_not_available, this);
                        finish();
                    }
                    transitionName = b.getString("com.evrivio.talking.photos.animTransitinName");

                    passIntent = true;
                }
            }
        }

        // Runs when neither a share nor a known caller supplied the photo. Unlike the earlier
        // defaults it sets talkType to 0, which regenerateTalk serves through buildTalkPhrases.
        if (!passIntent) {
            language = "EN";
            mode = "CO";
            talkAbout = 0;
            languageStyle = "NO";
            talkType = 0;
            photoOrientation = new Rotation(0.0, false);
            PhotoUtils.showSnackbar(this, getString(R.string.msg_failed_read_intent), 0);
        }

        // The starting activity must have given its view this same name, or the shared-element
        // transition cannot pair the two views.
        if (transitionName != null && talkImageHolder != null) {
            ViewCompat.setTransitionName(talkImageHolder, transitionName);
        }

        // PickMultipleVisualMedia can return several URIs, but only the first is used, and an
        // empty result changes nothing.
        photoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(),
                photoUris -> {
                    if (photoUris != null && !photoUris.isEmpty()) {
                        photoUri = photoUris.get(0);
                        try {
                            photoOrientation = PhotoUtils.readExifRotation(TalkScreenEdit.this, photoUri);
                            startTime = System.currentTimeMillis();
                            // The scene is built again for the new photo when the editor resumes.
                            screenModel.layers.clear();
                            selector = null;
                        } catch (Exception e) {
                            PhotoUtils.showToast(R.string.msg_selected_photo_not_available, TalkScreenEdit.this);
                            finish();
                        }
                    }
                }
        );
        // Storage permission for saving below API 29; once granted the picture is saved.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> { if (granted) saveToStorage(); });
        // A restored scene gets its photo again: its source URI is not serialized.
        if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");
        // For a new empty scene, getMainLayer can be null, and then no source is set.
        if (screenModel.getMainLayer() != null) screenModel.getMainLayer().sourceUri = photoUri;

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The toolbar starts hidden, and onResume hides it again each time.
        toolbar.setVisibility(View.INVISIBLE);
        toolbar.setOnMenuItemClickListener(menuItemListener);

        // A palette restored from saved state is reused, but its layout is always reset to the
        // main palette.
        if (toolPalette == null) toolPalette = new ToolPalettes();
        toolPalette.currentLayout = R.layout.toolpalette_main;

        {
            ViewGroup paletteHolder = findViewById(R.id.toolPalettePlaceholder);
            // Any open sub-palette is closed and the old views are removed first, so running this
            // after a restore never leaves two palettes in the holder.
            ToolPalettes.closeSubPalette(this);

            paletteHolder.removeAllViews();

            View paletteView = getLayoutInflater().inflate(toolPalette.currentLayout, paletteHolder, false);
            paletteHolder.addView(paletteView);

            // Bind listeners/state
            toolPalette.bindPaletteButtons(this, toolPalette.currentLayout, paletteView);
        }

        PhotoUtils.updateArrowVisibility(this);

        // Back is handled in three steps. An open canvas menu is closed and nothing else happens.
        // A scene with content asks for confirmation before finishing with the exit transition,
        // and an empty scene finishes at once; both of these log through logFinish first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (canvasView != null && canvasView.isMenuOpen) {
                    canvasView.closeMenuView();
                    return;
                }

                if (!PhotoUtils.isBlank(screenModel)) {
                    PhotoUtils.showTwoActionDialog(TalkScreenEdit.this, TalkScreenEdit.this.getString(R.string.dlg_title_quit), TalkScreenEdit.this.getString(R.string.dlg_body_quit), () -> {
                        logFinish();
                        finishAfterTransition();
                    });

                    return;
                }

                logFinish();
                finish();
            }
        });
    }

    /**
     * The parameter picks where the phrases come from, while the generator is built from the field
     * this.talkType; -1 means manual mode. The template sticker and the SavedBubble are made only
     * once and then reused.
     */
    public void regenerateTalk(int talkType) {
        if (talkType == -1) {
            PhotoUtils.showSnackbar(this, getString(R.string.msg_manual_mode_no_regenerate), 0);
        } else {
            if (bubbleTextGenerator == null) {
                // template sticker for the generator, taken out of the photo layer's items again
                TextSticker firstSticker = new TextSticker(
                        screenModel.getPhotoLayer(),
                        this,
                        cloudTypeface,
                        minScale);
                screenModel.getPhotoLayer().items.remove(firstSticker);

                bubbleTextGenerator = new SavedBubble(screenModel.getPhotoLayer(), language, talkAbout, languageStyle, mode, this.talkType, firstSticker);
            }

            SavedBubble savedBubble = bubbleTextGenerator;
            // The generator's parent is the ShapeHost whose items get the phrases; it is sorted by
            // distance first, so phrases are handed out in that sorted order.
            ShapeHost ptdCloud = savedBubble.parent;

            if (talkType != -1) {
                savedBubble.opacity = talkType;

                //update the composition of the scene
                ptdCloud.sortByDistance();

                ArrayList<OverlayItem> ptdCloudItems = ptdCloud.items;

                // Only TextSticker items count; if there are none, the user is told to add clouds
                // and nothing is generated.
                int cloudCount = ptdCloud.countInstances(TextSticker.class);
                if (cloudCount > 0) {

                    TalkRequest phraseFactory = new TalkRequest(this, cloudCount,
                            savedBubble.label, savedBubble.color, savedBubble.fontName, savedBubble.content
                    );

                    ArrayList<String> phrases = null;

                    // Type 0 builds a talk, type 1 random phrases and type 2 uses loadPrefPhrases;
                    // any other value leaves phrases null and ends with the failure snackbar.
                    if (talkType == 0) {
                        phrases = phraseFactory.buildTalkPhrases();

                        if (phrases != null && phrases.size() > 0) {
                            // try up to ten more times to get a talk that differs from the last one
                            int count = 0;
                            // The first new phrase is compared with the one from the last talk,
                            // kept in savedBubble.note. The loop stops as soon as they differ or
                            // count passes 10, so at most 11 extra builds run.
                            while (savedBubble.note.equals(phrases.get(0)) && count <= 10) {
                                phrases = phraseFactory.buildTalkPhrases();
                                count++;
                            }
                            savedBubble.note = phrases.get(0);
                        }

                    } else if (talkType == 1) {
                        phrases = phraseFactory.buildRandomPhrases();

                    } else if (talkType == 2) {
                        phrases = phraseFactory.loadPrefPhrases();
                    }

                    // Drops the factory's reference to the activity once the phrases are built.
                    phraseFactory.context = null;

                    //evaluating the scene and create the talk
                    if (phrases != null && phrases.size() > 0) {
                        // index advances only on TextSticker items, so phrases go to the stickers
                        // in sorted order and other item types are skipped.
                        int index = 0;
                        // 1: normal text, 2: micro talk, 3: micro capital
                        int outLinePaint = 1;

                        for (int i = 0; i < ptdCloudItems.size(); i++) {

                            OverlayItem cloudItem = ptdCloudItems.get(i);

                            if (cloudItem instanceof TextSticker) {

                                String str;
                                try {
                                    // With more stickers than phrases, the lookup throws and each
                                    // extra sticker gets the say-cheese text with an S prefix. For
                                    // example, with three stickers and two phrases, the third
                                    // sticker shows say-cheese in normal style.
                                    str = phrases.get(index);
                                } catch (Exception e) {
                                    str = "S" + this.getResources().getString(R.string.msg_say_cheese);
                                }

                                // the first character codes the text style
                                String styleCode = str.substring(0, 1);
                                String phrase = str.substring(1, str.length());

                                // outLinePaint is declared outside the loop, so a style code other
                                // than S, T or C keeps the previous sticker's style. For example,
                                // "Thi" followed by "Xyo" gives both stickers style 2, with texts
                                // "hi" and "yo".
                                if (styleCode.equals("S"))
                                    outLinePaint = 1;
                                else if (styleCode.equals("T"))
                                    outLinePaint = 2;
                                else if (styleCode.equals("C"))
                                    outLinePaint = 3;

                                ((TextSticker) cloudItem).shapeType = outLinePaint;

                                //creating and assigning a phrase into the instance
                                ((TextSticker) cloudItem).text = phrase;
                                index++;
                                ((TextSticker) cloudItem).dirty = true;
                                cloudItem.clampToBounds(0.04f);
                            }
                        }
                        phrases.clear();
                    } else {
                        PhotoUtils.showSnackbar(this, this.getString(R.string.msg_failed_to_find_dialog), 0);
                    }
                } else {
                    //there are not any bubbles present.
                    PhotoUtils.showSnackbar(this, this.getString(R.string.msg_no_talking_clouds_present_add_some_clouds), 0);
                }
            }
            // Redraws after every non-manual call, including the ones that only showed a message;
            // canvasView must be non-null here.
            canvasView.invalidate();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_edit, menu);
        menu.findItem(R.id.tbrGenerateTalk);
        reTalkItem = menu.findItem(R.id.tbrReTalk);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // A blank scene hides re-talk; otherwise it is shown only outside manual mode. reTalkItem
        // is set in onCreateOptionsMenu, which the framework calls before this method.
        if (PhotoUtils.isBlank(screenModel)) {
            reTalkItem.setVisible(false);
        } else {
            if (talkType != -1) {
                reTalkItem.setVisible(true);
            } else {
                reTalkItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through the back dispatcher, so it gets the same menu-close and
        // quit-confirmation handling as back.
        if (item.getItemId() == android.R.id.home) {
            // 戻るボタンの処理
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The layers are released again, after onPause already did so, and the holder's views are
        // removed so the canvas view is detached before its reference is dropped.
        if (screenModel != null) {
            for (Layer l : screenModel.layers) {
                l.release();
            }
        }

        if (canvasView != null) {
            if (talkImageHolder != null) {
                talkImageHolder.removeAllViews();
            }
        }
        canvasView = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // 1. 非同期タスクの停止 (FaceDetectTask & ApplyEffectTask)
        if (renderTask != null) {
            // The face task is stopped only if its job is not already cancelled. stop is called
            // before and after cancelling the job, and the reference is cleared so onResume builds
            // a new task. A task that was already cancelled keeps its reference, and onResume
            // replaces it unless it still reports running.
            Job job = renderTask.job;
            boolean alreadyCancelled = false;
            if (job != null) {
                // The task is stopped and cleared unless its job was already cancelled; onResume
                // then starts a new one, which rebuilds the scene.
                alreadyCancelled = job.isCancelled();
            }
            if (!alreadyCancelled) {
                renderTask.stop();
                Job runningJob = renderTask.job;
                if (runningJob != null) {
                    runningJob.cancel(null);
                }
                renderTask.stop();
                renderTask = null;
            }
        }

        // The effect task is treated the same way, but nothing in this class restarts it.
        if (secondaryTask != null) {
            Job job = secondaryTask.job;
            boolean alreadyCancelled = false;
            if (job != null) {
                alreadyCancelled = job.isCancelled();
            }
            if (!alreadyCancelled) {
                secondaryTask.stop();
                Job runningJob = secondaryTask.job;
                if (runningJob != null) {
                    runningJob.cancel(null);
                }
                secondaryTask.stop();
                secondaryTask = null;
            }
        }

        // 2. ダイアログのクリーンアップ
        PhotoUtils.dismissDialog();

        // 3. スクリーンモデルのクリーンアップ
        if (screenModel != null) {
            // Releasing each layer here pairs with the resume call in onResume; the scene object
            // itself stays so it can be saved and resumed.
            for (Layer l : screenModel.layers) {
                l.release();
            }
        }

        // Clears any requested orientation lock before the screen pauses.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setVisibility(View.INVISIBLE);

        // Each layer gets this activity back through resume, which undoes the release done in
        // onPause.
        if (screenModel != null) {
            for (Layer l : screenModel.layers) {
                l.resume(this);
            }
        }

        // keep a face detection that is already running
        if (renderTask != null && renderTask.running) return;

        // A new FaceDetectTask starts on every resume unless the previous one is still running.
        renderTask = new FaceDetectTask(this, this);
        renderTask.start();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the user's current state
        if (screenModel != null) outState.putSerializable("myScreen", screenModel);
        if (bubbleTextGenerator != null)
            outState.putSerializable("ptdBubbleTextGenerator", bubbleTextGenerator);

        if (selector != null) outState.putSerializable("selector", selector);
        if (toolPalette != null) outState.putSerializable("talkToolPalette", toolPalette);
        outState.putParcelable("photoUri", photoUri);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs that the user leaves the editor.
     */
    public void logFinish() {
        // Logs "manual" for talkType -1 and "talk" for any other value.
        PhotoUtils.logSelectContent("finish", simpleName, talkType == -1 ? "manual" : "talk");
    }

    /**
     * Adds three parts: the photo layer's centre divided by zoom, minus the pan converted to scene
     * units by dividing by (view width / main layer width × zoom), plus half of the empty width
     * left when the scene is drawn at getViewScale, also in scene units. Example: a view 1080
     * wide, a main layer 1000 wide, zoom 1, panX 216, photo centre 500, with width the limiting
     * side: 500 − 216/1.08 = 300, the empty part is 0, so the result is 300. Any exception, such
     * as a null canvas view, returns the photo layer's centre.
     */
    public float getViewOffsetX() {
        try {
            float x = (
                            screenModel.getPhotoLayer().bounds.getCenterX() / zoom
                                    - panX / (canvasView.getWidth() / screenModel.getMainLayer().bounds.getWidth() * zoom)
                    )
                    + (
                            canvasView.getWidth() - (screenModel.getMainLayer().bounds.getWidth() * getViewScale() / zoom)
                    )
                    / (canvasView.getWidth() / screenModel.getMainLayer().bounds.getWidth() * 2);
            return x;

        } catch (Exception e) {
            return screenModel.getPhotoLayer().bounds.getCenterX();
        }
    }

    /**
     * Works like getViewOffsetX on the vertical axis, but the first term uses half the photo
     * layer's height over zoom, while the fallback uses centerY. When width limits the fit, the
     * last term centres the scene: for a view 1920 high, a main layer 1000 high, ratio 1.92 and
     * scale 1.08, it gives (1920 − 1080) / 3.84 = 218.75 scene units.
     */
    public float getViewOffsetY() {
        try {
            float y = (
                            (screenModel.getPhotoLayer().bounds.getHeight() / 2 / zoom)
                                    - panY / (canvasView.getHeight() / screenModel.getMainLayer().bounds.getHeight() * zoom)
                    )
                    + (
                            canvasView.getHeight() - (screenModel.getMainLayer().bounds.getHeight() * getViewScale() / zoom)
                    )
                    / (canvasView.getHeight() / screenModel.getMainLayer().bounds.getHeight() * 2);
            return y;

        } catch (Exception e) {
            return screenModel.getPhotoLayer().bounds.getCenterY();
        }
    }

    /**
     * Fits the main layer inside the view by taking the smaller of the two axis ratios, each
     * multiplied by zoom. A 1080×1920 view and a 1000×1000 layer at zoom 1 give min(1.08, 1.92) =
     * 1.08. Returns 1 when the view or the scene is missing.
     */
    public float getViewScale() {
        if (canvasView == null || screenModel == null) return 1;
        float rx = canvasView.getWidth() / screenModel.getMainLayer().bounds.getWidth() * zoom;
        float ry = canvasView.getHeight() / screenModel.getMainLayer().bounds.getHeight() * zoom;
        return Math.min(rx, ry);
    }

    /**
     * Renders the whole scene at its own size, so the output's pixel size is the scene bounds
     * truncated to int. screenModel.bounds must be set, and a zero width or height makes
     * createBitmap throw before the try is entered. Runs when called directly, or from the
     * permission launcher once storage access is granted.
     */
    public void saveToStorage() {
        savedFileName = filePrefix + System.currentTimeMillis() + ".jpg";

        // シーンと同じサイズのBitmapを作成
        int sceneWidth = (int) screenModel.bounds.getWidth();
        int sceneHeight = (int) screenModel.bounds.getHeight();

        // Uses the main layer bitmap's config when it has one, else RGB_565, which has no alpha;
        // JPEG stores no alpha either.
        Bitmap.Config config = (screenModel.getMainLayer().bitmap != null && screenModel.getMainLayer().bitmap.getConfig() != null)
                ? screenModel.getMainLayer().bitmap.getConfig()
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(sceneWidth, sceneHeight, config);

        Canvas exportCanvas = new Canvas(bitmap);

        // シーン全体をBitmapに描画
        screenModel.draw(exportCanvas, this);

        // 共通部分の準備
        final String mimeType = "image/jpeg";
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        final int quality = 100;
        ContentResolver resolver = getContentResolver();

        // API 29未満と以上で処理を分岐
        try {
            // Below Android 10 the file is written straight into the public Pictures folder, which
            // needs the storage permission requested through permissionLauncher; from Android 10
            // on, MediaStore places the file by RELATIVE_PATH.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // --- Android 9 (Pie) 以下の処理 ---
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                if (!dir.exists()) {
                    // ディレクトリの作成に失敗した際の例外処理
                    if (!dir.mkdirs()) {
                        throw new IOException("Failed to create directory");
                    }
                }
                File imageFile = new File(dir, savedFileName);

                // FileOutputStream を使って直接ファイルに書き込む
                try (OutputStream fOut = new FileOutputStream(imageFile)) {
                    if (!bitmap.compress(format, quality, fOut)) {
                        throw new IOException("Failed to save bitmap.");
                    }
                }

                // メディアが更新されたことをシステムに通知
                MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, new String[]{mimeType}, null);

            } else {
                // --- Android 10 (Q) 以上で実行される処理 ---
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

                Uri uri = null;
                try {
                    // まずUriを作成
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // A null record and a null stream are turned into IOExceptions, so a single
                    // cleanup path handles every failure.
                    if (uri == null) {
                        throw new IOException("Failed to create new MediaStore record.");
                    }
                    // try-with-resources構文でストリームを扱う
                    try (OutputStream fOut = resolver.openOutputStream(uri)) {
                        if (fOut == null) {
                            throw new IOException("Failed to open output stream.");
                        }
                        if (!bitmap.compress(format, quality, fOut)) {
                            throw new IOException("Failed to save bitmap.");
                        }
                        fOut.flush();
                    }
                } catch (IOException e) {
                    // 途中で失敗した場合、挿入したレコードを削除する
                    if (uri != null) {
                        // Deleting the record keeps a broken, half-written image out of the
                        // gallery, and the rethrow leaves the message to the outer handler.
                        resolver.delete(uri, null, null);
                    }
                    // 上位のcatchで処理する
                    throw e;
                }
            }

            // すべての保存処理が成功した
            PhotoUtils.showSnackbar(this, getResources().getString(R.string.msg_successful_store_to_sd) + savedFileName, 0);

        } catch (IOException e) {
            // ファイル保存中に何らかのIOエラーが発生したすべてのケースをここで捕捉
            e.printStackTrace();
            PhotoUtils.showSnackbar(this, getString(R.string.msg_failed_to_store_to_sd), 0);

        } finally {
            // どんな結果であっても、最後に必ずBitmapのメモリを解放する（メモリリーク防止）
            bitmap.recycle();
        }
    }

    /**
     * Builds a 4:3 size from photoSize and flips it to portrait when the photo is taller than
     * wide. Only the image header is read, because inJustDecodeBounds decodes no pixels. For 1024,
     * a landscape or square photo gives 1024×768 and a portrait one 768×1024. If the photo cannot
     * be opened or read, the landscape size is returned.
     */
    public Point getScaledSize(int photoSize) {
        InputStream inputStream;
        int imageWidth = photoSize;
        // The height is truncated: 427 × 0.75 gives 320.
        int imageHeight_1 = (int) (photoSize * 0.75f);

        try {
            inputStream = getContentResolver().openInputStream(photoUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }

            // portrait photos swap width and height
            if (options.outHeight > options.outWidth) {
                int temp = imageWidth;
                imageWidth = imageHeight_1;
                imageHeight_1 = temp;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Point(imageWidth, imageHeight_1);
    }
}
