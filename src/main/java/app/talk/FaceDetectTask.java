/*
 * Builds the talking-photo scene in stages and shows it in the editor. When the scene has no
 * sticker group yet, onStart looks for faces in a scaled RGB_565 copy of the photo, first with ML
 * Kit and then with the platform FaceDetector if that fails, and adds a frame per face with a
 * speech bubble placed near it. It then creates or reuses the main PhotoEffectLayer, decodes it,
 * fits the scene and sticker group to its bounds, and applies effect and border. It publishes
 * -100, -101 and -102 before each phase and a small result code at the end. onPrepare locks
 * orientation and shows a progress dialog; onComplete builds colors, canvas view and touch
 * handling, then releases the lock.
 */
package app.talk;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.evrivio.talking.photos.MyApplication;
import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public final class FaceDetectTask extends ProgressTask {

    /**
     * Screen whose scene model, layer list and views all three callbacks read and change.
     */
    public final TalkScreenEdit screen;
    /**
     * Final outcome of onStart, also published as its last progress value: 0 on success, -1 when
     * decoding, effect or border fails, -2 when no phrases were produced, -3 when no face frames
     * were found in the group, -4 when a bubble font failed to load.
     */
    public int resultCode;

    /**
     * Both arguments are screens: host goes to ProgressTask, while screen is the one the callbacks
     * work on.
     */
    public FaceDetectTask(TalkScreenEdit screen, TalkScreenEdit host) {
        super(host);
        this.screen = screen;
    }

    /**
     * Runs detection, bubble placement, decoding and effects in that order; each later step reads
     * the layers that earlier steps put into screenModel.layers.
     */
    @Override
    public final void onStart() {
        TalkScreenEdit s = this.screen;
        int faceCount = 0;
        // Detection runs only when there is no sticker group yet and talkType is not -1; otherwise
        // existing bubbles are kept and faceCount stays 0 unless decoding or effects fail.
        if (s.screenModel.getPhotoLayer() == null && s.talkType != -1) {
            int stage = -100;
            publishProgress(stage);
            // Detect face position and mark face area.
            int progressMax = s.faceDetectSensitivity;
            Uri uri = s.photoUri;
            Rotation orientation = s.photoOrientation;
            ShapeHost photoLayer = null;
            try {
                int maxSize = MyApplication.deviceLevel;
                // RGB_565 is the only format android.media.FaceDetector accepts, so the fallback
                // below can use the same decode settings.
                Bitmap.Config config = Bitmap.Config.RGB_565;
                float srcWidth = progressMax;
                float srcHeight = Math.round((float) (srcWidth * 0.75f));
                Bitmap faceBitmap = PhotoUtils.decodeScaledUri(maxSize, uri, s, new FloatRect(srcWidth, srcHeight), config);

                // A null decode counts as failure (-1), which sends control to the fallback
                // detector below.
                if (faceBitmap == null) {
                    faceCount = -1;
                } else {
                    faceBitmap = PhotoUtils.applyExifRotation(faceBitmap, orientation, s);

                    int faceWidth = faceBitmap.getWidth();
                    int faceHeight = faceBitmap.getHeight();

                    // The new sticker group takes the size of the rotated detection bitmap, so
                    // face coordinates found in that bitmap are in the group's own space.
                    photoLayer = new ShapeHost(faceWidth, faceHeight);
                    FaceDetectorOptions build = new FaceDetectorOptions.Builder().build();
                    com.google.mlkit.vision.face.FaceDetector faceDetector = FaceDetection.getClient(build);

                    int rotation = -1;
                    long frameTime = SystemClock.elapsedRealtime();
                    // Rotation 0 is passed to ML Kit, so the bitmap is taken as upright once
                    // applyExifRotation has run.
                    InputImage inputImage = InputImage.fromBitmap(faceBitmap, 0);
                    List faces = null;
                    boolean detected = false;
                    try {
                        // Waits at most five seconds for ML Kit; a timeout falls into the generic
                        // catch and counts as -1.
                        faces = (List) Tasks.await(faceDetector.process(inputImage), 5L, TimeUnit.SECONDS);
                        detected = true;
                    } catch (ExecutionException e) {
                        faceBitmap.recycle();
                        faceCount = -1;
                        Throwable cause = e.getCause();
                        // ML Kit error code 14 gives -2 instead of -1; both are negative, so the
                        // platform detector below runs either way and its result replaces this
                        // code.
                        if (cause instanceof MlKitException && ((MlKitException) cause).getErrorCode() == 14) {
                            faceCount = -2;
                        }
                    } catch (Exception e) {
                        faceBitmap.recycle();
                        faceCount = -1;
                    }
                    // The detector is closed after the await whether it succeeded or threw.
                    faceDetector.close();

                    if (detected) {
                        faceBitmap.recycle();

                        faceCount = faces.size();
                        // At most eight faces are used, the same limit the fallback detector is
                        // given.
                        if (faceCount > 8) {
                            faceCount = 8;
                        }

                        if (faceCount > 0) {
                            for (int j = 0; j < faceCount; j++) {
                                Face face = (Face) faces.get(j);
                                Rect boundingBox = face.getBoundingBox();
                                int centerX = boundingBox.centerX();
                                int centerY = boundingBox.centerY();
                                float widthFactor = 3f;

                                // The frame is a square 1.5 times the bounding-box width,
                                // truncated to an int; a box 100 pixels wide gives 100 / 2 * 3 =
                                // 150.
                                float personLayerW = (int) (boundingBox.width() / 2.0f * widthFactor);

                                FloatRect bounds = new FloatRect(
                                        centerX,
                                        centerY,
                                        personLayerW,
                                        personLayerW,
                                        0
                                );
                                // Each FrameLayer is built against photoLayer; later code counts
                                // FrameLayer items in the group to learn how many faces were
                                // placed.
                                FrameLayer personLayer = new FrameLayer(photoLayer, bounds);
                            }
                        } else {
                            faceCount = 0;
                        }
                    }
                }

            } catch (IOException e1) {
                faceCount = -1;
            }

            // Any negative code, including -2, triggers a second decode and a run of the platform
            // FaceDetector, whose count or -1 replaces the earlier code.
            if (faceCount < 0) {
                // Retry face detection using old-style face detector.
                try {
                    int maxSize2 = MyApplication.deviceLevel;
                    Bitmap.Config config2 = Bitmap.Config.RGB_565;
                    float srcWidth2 = progressMax;
                    float srcHeight2 = Math.round((float) (srcWidth2 * 0.75f));
                    Bitmap faceBitmap2 = PhotoUtils.decodeScaledUri(maxSize2, uri, s, new FloatRect(srcWidth2, srcHeight2), config2);
                    if (faceBitmap2 == null) {
                        faceCount = -1;
                    } else {
                        faceBitmap2 = PhotoUtils.applyExifRotation(faceBitmap2, orientation, s);

                        int faceWidth2 = faceBitmap2.getWidth();
                        int faceHeight2 = faceBitmap2.getHeight();

                        photoLayer = new ShapeHost(faceWidth2, faceHeight2);
                        int maxFaces = 8;
                        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
                        // The platform detector is given the bitmap's exact width and height and
                        // fills at most maxFaces slots of the array.
                        FaceDetector faceDetector2 = new FaceDetector(faceWidth2, faceHeight2, maxFaces);
                        faceCount = faceDetector2.findFaces(faceBitmap2, faces);
                        faceBitmap2.recycle();

                        if (faceCount > 0) {
                            for (int i = 0; i < faceCount; i++) {
                                FaceDetector.Face face = faces[i];
                                PointF faceCenter = new PointF();
                                face.getMidPoint(faceCenter);
                                float faceSpacing = face.eyesDistance();
                                float widthFactor2 = 3f;

                                // Here the frame side is three times the eye distance, truncated
                                // to an int before and after; eyes 40.7 pixels apart give 40 * 3 =
                                // 120.
                                float personLayerW2 = (int) (((int) faceSpacing) * widthFactor2);

                                FloatRect bounds2 = new FloatRect(
                                        ((int) faceCenter.x),
                                        ((int) faceCenter.y),
                                        personLayerW2,
                                        personLayerW2,
                                        0
                                );
                                FrameLayer personLayer2 = new FrameLayer(photoLayer, bounds2);
                            }
                        } else {
                            faceCount = 0;
                        }
                    }
                } catch (IOException e2) {
                    faceCount = -1;
                }
            }

            // With detection done, replace the sticker group and add a bubble for each face.
            if (faceCount > -1) {
                // Only a detection that ended at zero or more faces reaches this branch; its group
                // replaces the first ShapeHost in the layer list, or is appended when there is
                // none.
                ShapeHost newPhotoLayer = photoLayer;

                ArrayList layers = s.screenModel.layers;
                int layers2 = 0;
                while (true) {
                    if (layers2 >= layers.size()) {
                        layers.add(newPhotoLayer);
                        break;
                    }
                    Object floatLayer = layers.get(layers2);
                    if (floatLayer instanceof ShapeHost) {
                        layers.set(layers2, newPhotoLayer);
                        break;
                    }
                    ++layers2;
                }
                ShapeHost photoLayer2 = s.screenModel.getPhotoLayer();
                int typeface = TalkScreenEdit.cloudTypeface;
                float cloudScaleSize = s.minScale;
                // build is a template: its colors, fill mode, effect, alpha and stroke width are
                // copied onto every bubble made below, and its fontId and width are reused.
                TextSticker build = new TextSticker(photoLayer2, s, typeface, cloudScaleSize);

                int cloudBubbleColor = TalkScreenEdit.cloudColor;
                int cloudBubbleLine = cloudBubbleColor;
                int cloudTextColor = TalkScreenEdit.cloudTextColor;
                build.color = cloudTextColor;
                build.fillColor = cloudBubbleColor;
                build.strokeColor = cloudTextColor;

                build.fillMode = TalkScreenEdit.bubbleShape;

                build.effectType = build.fillMode;
                build.effect = 1;

                build.alpha = TalkScreenEdit.cloudTransparency;

                float bloomAmount = TalkScreenEdit.cloudLineThickness;
                build.strokeWidth = PhotoUtils.scaleByMinSide(build.page.bounds, bloomAmount);

                // Generate text group.
                ShapeHost photoLayer3 = s.screenModel.getPhotoLayer();
                // The generator is kept on the screen; its font, content, label and color feed the
                // phrase request, and its opacity field selects the phrase source.
                SavedBubble newTextGenerator = new SavedBubble(photoLayer3, s.language, s.talkAbout, s.languageStyle, s.mode, s.talkType, build);
                s.bubbleTextGenerator = newTextGenerator;
                // Counting FrameLayer items before the removal below gives the number of faces
                // that will get bubbles.
                int faceCount2 = photoLayer3.countInstances(FrameLayer.class);
                ArrayList<OverlayItem> items = photoLayer3.items;
                // Iterating a copy lets TextSticker items be removed from the live list, clearing
                // bubbles left from an earlier run.
                ArrayList<Object> layers3 = new ArrayList<>(items);
                for (Object layer : layers3) {
                    OverlayItem object = (OverlayItem) layer;
                    if (TextSticker.class.isInstance(object)) {
                        items.remove(object);
                    }
                }
                // After sorting, the loop below pairs phrase i with item i for i below faceCount3;
                // an item at such an index that is not a FrameLayer gets no bubble.
                photoLayer3.sortByDistance();
                ArrayList<String> talkPhrases = null;

                int faceCount3 = faceCount2;
                int returnCode;
                if (faceCount3 > 0) {
                    String fontName = newTextGenerator.fontName;
                    String content = newTextGenerator.content;
                    String label = newTextGenerator.label;
                    int cloudTextColor2 = newTextGenerator.color;
                    TalkRequest newPhraseBuilder = new TalkRequest(s, faceCount3, label, cloudTextColor2, fontName, content);
                    // 0 builds talk phrases and keeps the first as the note, 1 builds random
                    // phrases, 2 loads saved ones, and any other value gives no phrases, which
                    // ends as -2.
                    int phraseType = newTextGenerator.opacity;
                    if (phraseType != 0) {
                        if (phraseType != 1) {
                            if (phraseType != 2) {
                                talkPhrases = null;
                            } else {
                                talkPhrases = newPhraseBuilder.loadPrefPhrases();
                            }
                        } else {
                            talkPhrases = newPhraseBuilder.buildRandomPhrases();
                        }
                    } else {
                        talkPhrases = newPhraseBuilder.buildTalkPhrases();
                        newTextGenerator.note = (String) talkPhrases.get(0);
                    }
                    newPhraseBuilder.context = null;
                    if (talkPhrases != null && !talkPhrases.isEmpty()) {
                        returnCode = 0;
                        boolean isImageLayer;
                        int leftRight;
                        String selectedPhrase;
                        String firstChar;
                        String shortPhrase;
                        for (int faceIndex = 0; faceIndex < faceCount3; faceIndex++) {
                            OverlayItem overlayItem = items.get(faceIndex);
                            isImageLayer = overlayItem instanceof FrameLayer;
                            if (isImageLayer) {
                                float faceWidth3 = overlayItem.bounds.getWidth();
                                float faceHeight3 = faceWidth3 / 3.0f;
                                float centerX2 = overlayItem.bounds.getCenterX();
                                float centerY2 = overlayItem.bounds.getCenterY();
                                // The first character selects the bubble kind, the rest is the text.
                                selectedPhrase = (String) talkPhrases.get(faceIndex);
                                firstChar = selectedPhrase.substring(0, 1);
                                shortPhrase = selectedPhrase.substring(1, selectedPhrase.length());
                                // "C" selects kind 3, "T" kind 2 and anything else kind 1; for
                                // "THello" the bubble gets kind 2 and the text "Hello".
                                if (!firstChar.equals("C")) {
                                    if (!firstChar.equals("T")) {
                                        leftRight = 1;
                                    } else {
                                        leftRight = 2;
                                    }
                                } else {
                                    leftRight = 3;
                                }
                                int selectedTypeFace = build.fontId;
                                float width = build.getWidth();
                                ShapeHost phraseGroup = newTextGenerator.parent;
                                // Each bubble takes the template's font id and width, then
                                // receives the rest of the template's style field by field.
                                TextSticker item1 = new TextSticker(phraseGroup, leftRight, shortPhrase, s, selectedTypeFace, width);
                                int googleColor = build.color;
                                int substitutedColor = build.fillColor;
                                item1.color = googleColor;
                                item1.fillColor = substitutedColor;
                                item1.strokeColor = build.strokeColor;
                                item1.effectType = build.effectType;
                                item1.fillMode = build.fillMode;
                                item1.effect = build.effect;
                                item1.alpha = build.alpha;
                                item1.strokeWidth = build.strokeWidth;

                                int selectedFontId = build.fontId;
                                // A font that fails to load sets -4, but the bubble is still
                                // placed; nothing resets returnCode afterwards, so later faces
                                // keep the -4.
                                if (!item1.loadFont(s, selectedFontId)) {
                                    returnCode = -4;
                                }
                                float leftRight3 = 2;
                                // This is half the group's height: a face whose center lies below
                                // it gets its bubble above the face, the others get it below.
                                float parentCenterX = photoLayer3.bounds.getHeight() / leftRight3;
                                if (centerY2 > parentCenterX) {
                                    float leftRight4 = centerX2 - (item1.bounds.getWidth() / leftRight3);
                                    float gapAbove = 1.5f * faceHeight3;
                                    // With a frame 150 wide, faceHeight3 is 50; a face centered at
                                    // y 400 in a 600-high group is past 300, so an 80-high bubble
                                    // goes to y = 400 - 80 - 75 = 245 and its anchor to 400 - 55 =
                                    // 345.
                                    float centerY3 = centerY2 - item1.bounds.getHeight() - gapAbove;
                                    item1.moveTo(leftRight4, centerY3);
                                    item1.anchorX = centerX2;
                                    item1.anchorY = centerY2 - (1.1f * faceHeight3);
                                } else {
                                    float leftRight2 = centerX2 - (item1.bounds.getWidth() / leftRight3);
                                    float gapBelow = 1f * faceHeight3;
                                    // Below the face, moveTo gets the face center plus the bubble
                                    // height plus one faceHeight3, and the anchor sits 1.2
                                    // faceHeight3 under the center.
                                    float bubbleBottomY = gapBelow + (item1.bounds.getHeight() + centerY2);
                                    item1.moveTo(leftRight2, bubbleBottomY);
                                    item1.anchorX = centerX2;
                                    item1.anchorY = centerY2 + (1.2f * faceHeight3);
                                }
                                // The layout is built only after the position and style are final.
                                item1.buildLayout(s);
                            }
                        }
                    } else {
                        returnCode = -2;
                    }
                } else {
                    returnCode = -3;
                }
                faceCount = returnCode;

                if (talkPhrases != null) {
                    talkPhrases.clear();
                }

                ArrayList<OverlayItem> items2 = s.screenModel.getPhotoLayer().items;
                // Thirty fixed passes of separateFrom over every pair with i <= j, an item paired
                // with itself included, push items apart: mode 0 for two non-frames, 1 when only
                // the item at i is a frame, 2 when only the item at j is, and two frames are left
                // alone.
                int age = 30;
                for (int pass = 0; pass < age; pass += 1) {
                    for (int i = 0; i < items2.size(); i += 1) {
                        int j = i;
                        while (j < items2.size()) {
                            OverlayItem overlayItem = items2.get(j);
                            OverlayItem secondItem = items2.get(i);

                            boolean isImageLayer = overlayItem instanceof FrameLayer;
                            if (!isImageLayer && !(secondItem instanceof FrameLayer)) {
                                overlayItem.separateFrom(secondItem, 0);
                            }

                            if (!isImageLayer && secondItem instanceof FrameLayer) {
                                overlayItem.separateFrom(secondItem, 1);
                            }

                            if (isImageLayer && !(secondItem instanceof FrameLayer)) {
                                overlayItem.separateFrom(secondItem, 2);
                            }
                            ++j;
                        }
                    }
                }
            } else {
                // A failure of both detectors ends as 0 here, so the final result code does not
                // report it.
                faceCount = 0;
            }
        }

        // Create the main photo layer if needed, then decode it.
        PhotoEffectLayer photoLayer4 = s.screenModel.getMainLayer();
        // The main layer is created only when absent, at the screen's scaled picture size in
        // ARGB_8888, with alpha 255, strength 50, effect 0, and the frame style, color, thickness
        // and transparency from the screen.
        if (photoLayer4 == null) {

            Point maxScale = s.getScaledSize(s.pictureSize);
            int originalWidth = maxScale.x;
            int originalHeight = maxScale.y;
            Uri uri2 = s.photoUri;
            int maxSample = MyApplication.deviceLevel;
            Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
            FloatRect drawBounds = new FloatRect(originalWidth, originalHeight);
            Rotation photoSettings = s.photoOrientation;
            int frameStyle = s.lineStyle;
            int frameColor = s.frameColor;
            int frameAlpha = TalkScreenEdit.frameTransparency;
            float frameWidth = TalkScreenEdit.frameThickness;
            photoLayer4 = new PhotoEffectLayer(drawBounds);
            photoLayer4.loaded = false;
            photoLayer4.borderDone = false;
            photoLayer4.effectDone = false;
            photoLayer4.sourceUri = uri2;
            photoLayer4.settings = photoSettings;
            photoLayer4.alpha = 255;
            photoLayer4.strength = 50;
            photoLayer4.effectType = 0;
            photoLayer4.borderType = frameStyle;
            photoLayer4.borderColor = frameColor;
            photoLayer4.scale = frameWidth;
            photoLayer4.borderAlpha = frameAlpha;
            photoLayer4.bitmapConfig = bitmapConfig;
            photoLayer4.sampleSize = maxSample;

            ArrayList layers4 = s.screenModel.layers;
            int imageLayer;
            // Replaces the first PhotoEffectLayer in the list, or appends when the loop runs off
            // the end, so at most one slot is used for the main layer.
            for (imageLayer = 0; imageLayer < layers4.size(); ++imageLayer) {
                Object layer = layers4.get(imageLayer);
                if (layer instanceof PhotoEffectLayer) {
                    layers4.set(imageLayer, photoLayer4);
                    break;
                }
            }
            if (imageLayer >= layers4.size()) {
                layers4.add(photoLayer4);
            }
        }
        else {
            photoLayer4 = s.screenModel.getMainLayer();
        }
        try {
            // A decode failure sets -1, but the steps below still run on the layer.
            photoLayer4.decodeBitmap(s);
        }
        catch (Exception e) {
            faceCount = -1;
        }

        // Use the bounds of the photo layer for the scene.
        s.screenModel.bounds = photoLayer4.bounds;

        // Create the sticker group, or fit the existing one to the photo layer.
        ShapeHost myPhotoLayer = s.screenModel.getPhotoLayer();
        // The sticker group is created at the main layer's bounds when missing, in the first
        // ShapeHost slot or appended, or else resized to those bounds.
        PhotoScene screenModel = s.screenModel;
        if (myPhotoLayer == null) {

            FloatRect groupBounds = photoLayer4.bounds;
            ShapeHost photoLayer5 = new ShapeHost(groupBounds);
            photoLayer5.items = new ArrayList<>();

            ArrayList layers4 = screenModel.layers;
            int myPhotoLayerIndex;
            for (myPhotoLayerIndex = 0; myPhotoLayerIndex < layers4.size(); ++myPhotoLayerIndex) {
                Object layer = layers4.get(myPhotoLayerIndex);
                if (layer instanceof ShapeHost) {
                    layers4.set(myPhotoLayerIndex, photoLayer5);
                    break;
                }
            }
            if (myPhotoLayerIndex >= layers4.size()) {
                layers4.add(photoLayer5);
            }
        }
        else {
            screenModel.getPhotoLayer().setBounds(photoLayer4.bounds);
        }

        ArrayList<OverlayItem> items3 = s.screenModel.getPhotoLayer().items;
        // After the resize, every item in the group is clamped to the new bounds with a factor of
        // 0.66.
        float retain = 0.66f;
        for (OverlayItem overlayItem : items3) {
            overlayItem.clampToBounds(retain);
        }

        // Apply the photo effect.
        int stage2 = -101;
        publishProgress(stage2);
        // Effect and border failures each set -1 but do not stop the remaining steps.
        boolean success = photoLayer4.applyEffect(this);
        if (!success) {
            faceCount = -1;
        }

        // Apply the photo border.
        int stage3 = -102;
        publishProgress(stage3);
        boolean success2 = photoLayer4.applyBorder(this);
        if (!success2) {
            faceCount = -1;
        }
        resultCode = faceCount;

        Job job = this.job;
        // A cancelled job returns before the last publishProgress, so the result code is not
        // delivered, although the stage codes already were.
        if (job != null && job.isCancelled()) {
            return;
        }

        // Result codes run from 0 to -4, so they never collide with the stage codes -100 to -102
        // published earlier.
        publishProgress(resultCode);

    }

    /**
     * Turns the finished scene into the visible editor: colors, a new canvas view and touch
     * handling, then the orientation lock is released and running cleared.
     */
    @Override
    public final void onComplete() {
        TalkScreenEdit s = this.screen;

        // For a shared photo, or when the starter passed no colors, they come from the bitmap.
        if (s.fromShareIntent || s.guiColor == null) {
            PhotoEffectLayer photoLayer = s.screenModel.getMainLayer();
            Bitmap bitmap = photoLayer.bitmap;
            // This reads the bitmap of the main layer, which onStart creates whenever it is
            // missing.
            s.guiColor = new GuiColorSet(bitmap, s);
        }
        s.imageHolder.setBackgroundColor(s.guiColor.imageHolderColor);
        int statusBarColor = s.guiColor.statusBarColor;
        PhotoUtils.setStatusBarColor(statusBarColor, s);
        int toolbarColor = s.guiColor.toolbarColor;
        s.toolbar.setBackgroundColor(toolbarColor);
        int visibility = View.VISIBLE;
        s.toolbar.setVisibility(visibility);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The talk image holder is centered in its RelativeLayout parent at wrap_content size.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        s.talkImageHolder.setLayoutParams(layoutParams);

        // A new CropOverlayView is made on each run; onPrepare empties the holder first, so only
        // one canvas view is its child.
        s.canvasView = new CropOverlayView(s, s);
        CropOverlayView canvasView = s.canvasView;
        s.talkImageHolder.addView(canvasView);

        if (s.transitionName != null)
            s.startPostponedEnterTransition();

        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        // A ScreenRefreshRunnable with code 6 runs on the main thread 300 ms later.
        handler.postDelayed(new ScreenRefreshRunnable(6, this), 300L);

        this.stop();

        System.gc();

        // Releases the lock set in onPrepare.
        s.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The touch handler is created only once, with zero offsets and unit zoom, density and
        // pinch scales; later runs reuse it, but editor, baseZoom and the selection are set again
        // each time.
        if (s.selector == null) {
            ShapeHost canvas = s.screenModel.getPhotoLayer();
            ProgressState palette2 = s.generatorState;
            EditTouchHandler touchHandler = new EditTouchHandler();
            touchHandler.editingChild=false;
            touchHandler.resizing=false;
            touchHandler.rotating=false;
            touchHandler.flipPending=false;
            touchHandler.dragging=false;
            touchHandler.offsetX=0;
            touchHandler.offsetY=0;
            touchHandler.itemWidth=0;
            touchHandler.itemHeight=0;
            touchHandler.zoom=1;
            touchHandler.panX=0;
            touchHandler.panY=0;
            touchHandler.density=1;
            touchHandler.translateX=0;
            touchHandler.translateY=0;
            touchHandler.pinchScale=1;
            touchHandler.lastX=0;
            touchHandler.lastY=0;
            touchHandler.pinchCenterX=0;
            touchHandler.pinchCenterY=0;
            touchHandler.pinchStartDist=0;
            touchHandler.lastPinchScale=1;
            touchHandler.activePointerId=0;
            touchHandler.tapCandidate=false;
            touchHandler.canvas=canvas;
            touchHandler.palette=palette2;
            s.selector = touchHandler;
        }
        EditTouchHandler selector = s.selector;
        // getDimension returns the pushfieldsize dimension in pixels, which becomes baseZoom.
        float handleOffsetY = s.getResources().getDimension(R.dimen.pushfieldsize);
        selector.editor = s;
        selector.baseZoom = handleOffsetY;
        selector.selectItem(selector.selected);
        s.invalidateOptionsMenu();
        PopupTouchListener popupTouchListener = new PopupTouchListener(0,this);
        CropOverlayView canvasView2 = s.canvasView;
        canvasView2.setOnTouchListener(popupTouchListener);

        // This pairs with the true value set in onPrepare.
        running = false;
    }

    /**
     * Runs before onStart: locks orientation, marks the task running, empties the image holder and
     * shows a progress dialog.
     */
    @Override
    public final void onPrepare() {
        TalkScreenEdit s = this.screen;

        // Keeps the current orientation until onComplete releases it.
        s.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        running = true;

        // Clear the image holder.
        if (s.talkImageHolder.getChildCount() != 0)
            s.talkImageHolder.removeAllViews();

        // Show the progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(s);
        View progressView = LayoutInflater.from(s).inflate(R.layout.dialog_progress, null);
        builder.setView(progressView);
        // The dialog cannot be dismissed by the user; it is passed to showDialog after being
        // shown.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        showDialog(dialog);

    }
}
