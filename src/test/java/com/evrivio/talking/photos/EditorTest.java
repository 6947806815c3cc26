/*
 * Drives TalkScreenEdit under Robolectric with native graphics, starting it from the intents each
 * sender builds, then checks the scene model, toolbar actions, touch gestures and life-cycle
 * handling. Every test goes through open, which takes the activity through create, start and
 * resume and then calls await; await idles the main looper until the editor's renderTask job has
 * completed and refreshes ed. The helpers share controller and ed: touch turns scene units into
 * view pixels through the selector's pan, zoom and density, so assertions can use the bounds
 * stored on the items directly. close releases the controller after each test.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import app.talk.CropOverlayView;
import app.talk.EditTouchHandler;
import app.talk.FaceDetectTask;
import app.talk.FrameLayer;
import app.talk.PhotoUtils;
import app.talk.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor as the app opens it: faces and bubbles, its sources, gestures, toolbar and life cycle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private ActivityController<TalkScreenEdit> controller;
    /**
     * Refreshed by await from controller.get(), so after a recreate or resume it points at the
     * current activity instance.
     */
    private TalkScreenEdit ed;

    @After
    public void close() {
        // Null when a test failed before building the activity, so the guard keeps teardown from
        // masking that failure.
        if (controller != null) controller.close();
    }

    /**
     * Copies a classpath resource into the app's cache dir and returns a file URI to it;
     * REPLACE_EXISTING lets later tests write the same name again without an exception.
     */
    private static Uri photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = EditorTest.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(file);
    }

    // The extras TalkScreenSetDialog.startTalkEdit puts.
    private static Intent talk(Uri uri) {
        // Builds no component; open adds the class before starting the activity.
        return new Intent().setData(uri).putExtra("com.evrivio.from", "com.evrivio.talking.photos.TalkScreenSetDialog")
                .putExtra("com.evrivio.talking.photos.language", "EN").putExtra("com.evrivio.talking.photos.mode", "CM")
                .putExtra("com.evrivio.talking.photos.talkAbout", 0).putExtra("com.evrivio.talking.photos.languageStyle", "NO")
                .putExtra("com.evrivio.talking.photos.typeTalk", 0)
                .putExtra("com.evrivio.talking.photos.picOrientationRotation", 0.0)
                .putExtra("com.evrivio.talking.photos.picOrientationFlip", false);
    }

    // The extras TalkScreenStartGallery.openEditScreen puts.
    private static Intent gallery(Uri uri) {
        // Only the sender and orientation extras are set, with no language, mode or talk type,
        // which is what separates this source from talk.
        return new Intent().setData(uri).putExtra("com.evrivio.from", "com.evrivio.talking.photos.TalkScreenStartGallery")
                .putExtra("com.evrivio.talking.photos.picOrientationRotation", 0.0)
                .putExtra("com.evrivio.talking.photos.picOrientationFlip", false);
    }

    /**
     * Intents built by talk and gallery carry no component, so open sets it here; setup() runs
     * create, start, post-create, resume and visible before the task is awaited.
     */
    private void open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), TalkScreenEdit.class);
        controller = Robolectric.buildActivity(TalkScreenEdit.class, intent).setup();
        await();
    }

    // Idles the main looper while the background part of the editor's task runs.
    private void await() throws Exception {
        // Reads the instance again because the controller may now hold a new activity after
        // recreate or resume.
        ed = controller.get();
        FaceDetectTask task = ed.renderTask;
        // At most 3000 rounds of 5 ms, about 15 seconds, before giving up; each round runs what
        // the background part has posted to the main looper.
        for (int i = 0; i < 3000 && !task.job.isCompleted(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // Advances the main clock by one second after the job finishes, so delayed posts made on
        // completion run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(ed.canvasView);
    }

    /**
     * Filters the photo layer's items by class and keeps their layer order, so index 0 is the
     * first item of that kind.
     */
    private <T> List<T> items(Class<T> kind) {
        List<T> list = new ArrayList<>();
        for (Object item : ed.screenModel.getPhotoLayer().items) if (kind.isInstance(item)) list.add(kind.cast(item));
        return list;
    }

    private void click(int id) {
        // Runs the toolbar menu item as if it were chosen; the idle that follows runs what the
        // action posts.
        ed.toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends a touch at points given in scene units, drawing first so the view's pan and scale are known.
    private void touch(int action, float... xy) {
        CropOverlayView view = ed.canvasView;
        // The bitmap is only a render target of the view's own size and is dropped afterwards.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        EditTouchHandler s = ed.selector;
        // Pairs of values give pointers, and an odd trailing value is dropped by the integer
        // division: 5 floats give 2 pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Scene to screen: with x 100, panX 20, density 2 and zoom 1 the pointer lands at (100
            // + 20) * 2 / 1 = 240 px.
            coords[i].x = (xy[2 * i] + s.panX) * s.density / s.zoom;
            coords[i].y = (xy[2 * i + 1] + s.panY) * s.density / s.zoom;
        }
        // Times, meta state, button state, device, edge flags, source and flags are all zero, with
        // precision 1; only the action, pointer count and coordinates differ between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * One MOVE between DOWN and UP, so the whole offset arrives in a single step.
     */
    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void talkPutsOneBubbleWithItsTailOnEachFace() throws Exception {
        open(talk(photo("two-faces.jpg")));
        List<FrameLayer> faces = items(FrameLayer.class);
        List<TextSticker> bubbles = items(TextSticker.class);
        assertEquals(2, faces.size());
        assertEquals(2, bubbles.size());
        // Each face must hold exactly one bubble's anchor, which tells the tail of that bubble
        // points into it.
        for (FrameLayer face : faces) {
            int tails = 0;
            for (TextSticker bubble : bubbles) {
                if (!face.bounds.toRectF().contains(bubble.anchorX, bubble.anchorY)) continue;
                tails++;
                // Both faces are in the upper half of the photo, so their bubbles go below them.
                assertTrue(bubble.bounds.top > face.bounds.getCenterY());
                assertFalse(bubble.text.trim().isEmpty());
            }
            assertEquals(1, tails);
        }
        assertNotNull(ed.screenModel.getMainLayer().bitmap);
    }

    @Test
    public void photoWithoutFacesGetsNoBubbles() throws Exception {
        // A solid 320 x 240 colour written as JPEG, so the file decodes like any photo but gives
        // the detector nothing to find.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.jpg");
        Bitmap plain = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            plain.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        open(talk(Uri.fromFile(file)));
        assertTrue(ed.screenModel.getPhotoLayer().items.isEmpty());
        assertNotNull(ed.screenModel.getMainLayer().bitmap);
    }

    @Test
    public void startScreenShowsThePhotoWithoutBubbles() throws Exception {
        open(gallery(photo("two-faces.jpg")));
        assertTrue(ed.screenModel.getPhotoLayer().items.isEmpty());
        // Checks that the main layer keeps the 2:1 width to height of the two-faces photo, within
        // 0.01.
        assertEquals(2f, ed.screenModel.getMainLayer().bounds.getWidth() / ed.screenModel.getMainLayer().bounds.getHeight(), 0.01f);
    }

    @Test
    public void shareShowsThePhotoWithoutBubbles() throws Exception {
        Uri uri = photo("astronaut.jpg");
        // A share has no data URI and no sender extra; the image comes only through EXTRA_STREAM.
        open(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri));
        assertTrue(ed.fromShareIntent);
        assertTrue(ed.screenModel.getPhotoLayer().items.isEmpty());
        assertNotNull(ed.screenModel.getMainLayer().bitmap);
    }

    @Test
    public void unknownSenderShowsTheReadFailure() throws Exception {
        // An empty intent matches no sender, and the editor reports it in a snackbar rather than a
        // toast.
        open(new Intent());
        TextView message = ed.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(ed.getString(R.string.msg_failed_read_intent), message.getText().toString());
    }

    @Test
    public void tapSelectsDragMovesAndTheTailFollows() throws Exception {
        open(talk(photo("astronaut.jpg")));
        TextSticker bubble = items(TextSticker.class).get(0);
        // Centre X and 5 units above the bottom edge lie inside the bubble and away from its
        // corners, which the next test uses as handles.
        float x = bubble.bounds.getCenterX(), y = bubble.bounds.bottom - 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertSame(bubble, ed.selector.selected);
        // Selecting a bubble also swaps the tool palette to the bubble text layout.
        assertEquals(R.layout.toolpalette_m_bbltext, ed.toolPalette.currentLayout);
        float centerX = bubble.bounds.getCenterX(), centerY = bubble.bounds.getCenterY();
        drag(x, y, 30, 20);
        // The 1.5 unit tolerance takes up the rounding of the scene-to-pixel conversion in touch.
        assertEquals(centerX + 30, bubble.bounds.getCenterX(), 1.5f);
        assertEquals(centerY + 20, bubble.bounds.getCenterY(), 1.5f);
        float anchorX = bubble.anchorX, anchorY = bubble.anchorY;
        // A drag that starts on the anchor moves only the tail; the check on centre X that follows
        // shows the bubble stays where the first drag put it.
        drag(anchorX, anchorY, -25, -15);
        assertEquals(anchorX - 25, bubble.anchorX, 1.5f);
        assertEquals(anchorY - 15, bubble.anchorY, 1.5f);
        assertEquals(centerX + 30, bubble.bounds.getCenterX(), 1.5f);
    }

    @Test
    public void cornerHandlesResizeFlipRotateAndDelete() throws Exception {
        open(talk(photo("astronaut.jpg")));
        TextSticker bubble = items(TextSticker.class).get(0);
        touch(MotionEvent.ACTION_DOWN, bubble.bounds.getCenterX(), bubble.bounds.bottom - 5);
        touch(MotionEvent.ACTION_UP, bubble.bounds.getCenterX(), bubble.bounds.bottom - 5);
        float width = bubble.bounds.getWidth();
        // Dragging the bottom-right corner 20 right and 10 down must widen the bubble.
        drag(bubble.bounds.right, bubble.bounds.bottom, 20, 10);
        assertTrue(bubble.bounds.getWidth() > width);
        // A drag of zero on the top-right corner is a tap on that handle, and the bubble must stay
        // selected afterwards.
        drag(bubble.bounds.right, bubble.bounds.top, 0, 0);
        assertTrue(bubble.selected);
        // Dragging the bottom-left corner 60 down must give a rotation of more than 1 degree.
        drag(bubble.bounds.left, bubble.bounds.bottom, 0, 60);
        assertNotEquals(0f, bubble.rotationX, 1f);
        // After the rotation the top-left handle is no longer at the raw bounds corner, so the
        // point is rotated around the bounds first; tapping it must remove the bubble and clear
        // the selection.
        PointF topLeft = PhotoUtils.rotatePointAround(bubble.bounds.left, bubble.bounds.top, bubble.rotationX, bubble.bounds);
        drag(topLeft.x, topLeft.y, 0, 0);
        assertTrue(items(TextSticker.class).isEmpty());
        assertNull(ed.selector.selected);
    }

    @Test
    public void twoFingersZoomThePictureWhenNothingIsSelected() throws Exception {
        open(gallery(photo("two-faces.jpg")));
        // Pinches around the scene centre on a gallery scene, which has no bubbles and so nothing
        // selected.
        float cx = ed.screenModel.bounds.getCenterX(), cy = ed.screenModel.bounds.getCenterY();
        touch(MotionEvent.ACTION_DOWN, cx - 50, cy);
        // Pointer index 1 is shifted into the action so the second finger is the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
        // The fingers start 100 units apart and move to 200, giving a pinch scale of 200 / 100 =
        // 2.
        assertEquals(2f, ed.selector.pinchScale, 0.01f);
        touch(MotionEvent.ACTION_UP, cx, cy);
        // The scale becomes the editor's zoom only after the fingers lift.
        assertEquals(2f, ed.zoom, 0.01f);
    }

    @Test
    public void generateTalkOpensTheSetDialogWithThePhoto() throws Exception {
        Uri uri = photo("two-faces.jpg");
        open(gallery(uri));
        // The started activity must be the set dialog, carrying the same URI the editor was opened
        // with.
        click(R.id.tbrGenerateTalk);
        Intent next = shadowOf(ed).getNextStartedActivity();
        assertEquals(TalkScreenSetDialog.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
    }

    @Test
    public void reTalkGivesTheBubblesNewPhrases() throws Exception {
        open(talk(photo("two-faces.jpg")));
        List<String> phrases = new ArrayList<>();
        for (TextSticker bubble : items(TextSticker.class)) phrases.add(bubble.text);
        click(R.id.tbrReTalk);
        List<String> after = new ArrayList<>();
        for (TextSticker bubble : items(TextSticker.class)) {
            assertFalse(bubble.text.trim().isEmpty());
            after.add(bubble.text);
        }
        assertEquals(2, after.size());
        // At least one phrase must differ after re-talk, compared in layer order.
        assertFalse(phrases.equals(after));
    }

    @Test
    public void saveWritesAJpegOfTheSceneToMediaStore() throws Exception {
        open(talk(photo("astronaut.jpg")));
        click(R.id.tbrSave);
        TextView message = ed.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar names the file the editor picked, read back through savedFileName.
        assertEquals("The picture is saved as Pictures/PhotoTalks/" + ed.savedFileName, message.getText().toString());
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Finds the saved row in MediaStore by its display name.
        try (Cursor row = ed.getContentResolver().query(images, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {ed.savedFileName}, null)) {
            assertTrue(row.moveToFirst());
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Reads only the header, which is enough for the MIME type and size.
            size.inJustDecodeBounds = true;
            try (InputStream in = ed.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                BitmapFactory.decodeStream(in, null, size);
            }
            assertEquals("image/jpeg", size.outMimeType);
            // The JPEG must be exactly as large as the scene bounds, with the float sizes
            // truncated to int.
            assertEquals((int) ed.screenModel.bounds.getWidth(), size.outWidth);
            assertEquals((int) ed.screenModel.bounds.getHeight(), size.outHeight);
        }
    }

    @Test
    public void saveBelowAndroid10AsksForStorageAndAGrantWritesTheFile() throws Exception {
        open(talk(photo("astronaut.jpg")));
        int sdk = Build.VERSION.SDK_INT;
        // Forces API 28 so the save takes its pre-Android-10 path; the finally block restores the
        // real value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            click(R.id.tbrSave);
            TextView title = PhotoUtils.alertDialog.findViewById(R.id.tvDialogTitle);
            assertEquals(ed.getString(R.string.dial_request_write_permission_title), title.getText().toString());
            // Confirming the dialog must lead to a request for WRITE_EXTERNAL_STORAGE.
            PhotoUtils.alertDialog.findViewById(R.id.btnPositive).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(ed).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            shadowOf(ed.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 0 is PERMISSION_GRANTED; the shadow grant is made first so a permission check inside
            // the callback passes as well.
            ed.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
            // With the permission granted, the file is written under the public Pictures directory
            // in the editor's folder.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ed.folderName);
            assertTrue(new File(folder, ed.savedFileName).isFile());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pickedPhotoReplacesThePhoto() throws Exception {
        open(gallery(photo("two-faces.jpg")));
        Uri picked = photo("astronaut.jpg");
        click(R.id.tbrPickPhoto);
        Intent pick = shadowOf(ed).getNextStartedActivityForResult().intent;
        // The result is delivered between pause and resume, as on a device, and the resume must
        // rebuild the scene from the picked URI.
        controller.pause();
        shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
        await();
        assertEquals(picked, ed.screenModel.getMainLayer().sourceUri);
        // The astronaut photo is square, so equal width and height shows the new photo replaced
        // the 2:1 one.
        assertEquals(ed.screenModel.getMainLayer().bounds.getWidth(), ed.screenModel.getMainLayer().bounds.getHeight(), 0f);
    }

    @Test
    public void backAsksBeforeLeavingAScene() throws Exception {
        open(talk(photo("astronaut.jpg")));
        // A scene with bubbles must not close on back; it first shows the quit dialog, and only
        // its positive button finishes.
        ed.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(ed.isFinishing());
        TextView title = PhotoUtils.alertDialog.findViewById(R.id.tvDialogTitle);
        assertEquals(ed.getString(R.string.dlg_title_quit), title.getText().toString());
        PhotoUtils.alertDialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(ed.isFinishing());
    }

    @Test
    public void upLeavesABlankSceneAtOnce() throws Exception {
        open(gallery(photo("astronaut.jpg")));
        // On a gallery scene without bubbles, Up finishes at once with no dialog.
        shadowOf(ed).clickMenuItem(android.R.id.home);
        assertTrue(ed.isFinishing());
    }

    @Test
    public void pauseCancelsTheTaskAndResumeRebuilds() throws Exception {
        Uri uri = photo("two-faces.jpg");
        // Built without await, so the task is still running when pause arrives.
        controller = Robolectric.buildActivity(TalkScreenEdit.class,
                talk(uri).setClass(RuntimeEnvironment.getApplication(), TalkScreenEdit.class)).setup();
        FaceDetectTask first = controller.get().renderTask;
        controller.pause();
        // Pause must cancel the job and drop the editor's reference to the task.
        assertTrue(first.job.isCancelled());
        assertNull(controller.get().renderTask);
        // The cancelled job is waited out before resuming, so nothing from it is still pending
        // when the new task starts.
        while (!first.job.isCompleted()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        CropOverlayView oldView = controller.get().canvasView;
        controller.resume();
        await();
        // Resume must build a new canvas view and bring both bubbles back.
        assertNotSame(oldView, ed.canvasView);
        assertEquals(2, items(TextSticker.class).size());
        assertNotNull(ed.screenModel.getMainLayer().bitmap);
    }

    @Test
    public void recreateKeepsTheBubblesAndThePhoto() throws Exception {
        open(talk(photo("two-faces.jpg")));
        List<String> texts = new ArrayList<>();
        for (TextSticker bubble : items(TextSticker.class)) texts.add(bubble.text);
        // Recreate must keep the bubble phrases in the same order, not make new ones.
        controller.recreate();
        await();
        List<String> after = new ArrayList<>();
        for (TextSticker bubble : items(TextSticker.class)) after.add(bubble.text);
        assertEquals(texts, after);
        assertNotNull(ed.screenModel.getMainLayer().bitmap);
    }
}
