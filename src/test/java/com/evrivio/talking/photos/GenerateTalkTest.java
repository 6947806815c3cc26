/*
 * Drives TalkInPicGenerateDialog under Robolectric with native graphics on a 360 x 640 dp xhdpi
 * screen, starting it from the intents its senders build and checking clouds, touch, menus,
 * dialogs, save, share and the life cycle. Before each test, one image is decoded on the test
 * thread, FileProvider's cache is emptied and the MyApplication statics holding a saved scene are
 * cleared, so no test starts from another's state. open builds the intent and await waits until
 * the view exists and the progress dialog has gone. picture renders the photo and clouds as save
 * and share do, and count measures light or dark pixels inside a cloud's bounds to tell whether a
 * cloud or its text is drawn. latest, choose, input and find reach the AlertDialogs the screen
 * shows.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import app.talk.ImageSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;

/** The first version's talk screen, opened as TalkInPicAddInfo opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GenerateTalkTest {
    /**
     * Set by open or by a test building the screen itself; closed after each test.
     */
    private ActivityController<TalkInPicGenerateDialog> controller;
    /**
     * Replaced whenever a test builds a new activity, so helpers always act on the current screen.
     */
    private TalkInPicGenerateDialog screen;

    @Before
    public void decodeOnce() throws Exception {
        // Robolectric's native graphics need their first decode on this thread, not on a loader's.
        BitmapFactory.decodeStream(GenerateTalkTest.class.getResourceAsStream("/astronaut.jpg"));
        // Must run before the activity asks FileProvider for a URI, or a previous test's folders
        // would be reused.
        freshFileProvider();
        // Pause stores the scene in these statics and a new activity picks it up, so they are
        // cleared to keep one test's scene out of the next.
        MyApplication.savedTalkScene = null;
        MyApplication.savedRenderer = null;
        MyApplication.savedSceneState = null;
    }

    // FileProvider keeps the folders of the first test that used it; each test has its own.
    static void freshFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void close() {
        // Null when the test failed before building the activity.
        if (controller != null) controller.close();
    }

    /**
     * Copies a classpath resource into the cache dir and returns a file URI; package-private so
     * other tests can reuse it.
     */
    static Uri photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = GenerateTalkTest.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(file);
    }

    // The extras TalkInPicAddInfo.openGenerateDialog puts.
    private void open(String name, int typeTalk) throws Exception {
        // The picture orientation is passed as a float of 0, with no flip extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkInPicGenerateDialog.class)
                .setData(photo(name)).putExtra("com.evrivio.from", "com.evrivio.talking.photos.TalkInPicAddInfo")
                .putExtra("com.evrivio.talking.photos.language", "EN").putExtra("com.evrivio.talking.photos.mode", "CM")
                .putExtra("com.evrivio.talking.photos.talkAbout", 0).putExtra("com.evrivio.talking.photos.languageStyle", "NO")
                .putExtra("com.evrivio.talking.photos.typeTalk", typeTalk)
                .putExtra("com.evrivio.talking.photos.picOrientation", 0f);
        // setup() runs create through resume; the load task then goes on in the background until
        // await sees it finish.
        controller = Robolectric.buildActivity(TalkInPicGenerateDialog.class, intent).setup();
        screen = controller.get();
        await();
    }

    // Idles the main looper while the load task runs in the background.
    private void await() throws Exception {
        // Both conditions are needed: the view appears before the progress dialog is dismissed. At
        // most 3000 rounds of 5 ms, about 15 seconds.
        for (int i = 0; i < 3000 && (screen.talkView == null || screen.progressDialog != null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.talkView);
    }

    private Bitmap shown() {
        // xhdpi has density 2, so 720 px is the full 360 dp width; the layout gives the view the
        // size of the bitmap it draws into.
        screen.talkView.layout(0, 0, 720, 1000);
        Bitmap bitmap = Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888);
        screen.talkView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends a touch at a point of the picture.
    private void touch(int action, float x, float y) {
        // Draws first so sceneState holds the current left, top and scale before the point is
        // converted.
        shown();
        CloudSceneState state = screen.sceneState;
        // Picture to view: with left 10, top 40, scale 0.5 and point (100, 60) the event lands at
        // (60, 70).
        MotionEvent event = MotionEvent.obtain(0, 0, action, state.left + x * state.scale, state.top + y * state.scale, 0);
        screen.talkView.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int pixel(Bitmap bitmap, TalkCloud cloud) {
        // Samples the single pixel at the rounded centre of the cloud's sticker bounds.
        return bitmap.getPixel(Math.round(cloud.sticker.bounds.getCenterX()), Math.round(cloud.sticker.bounds.getCenterY()));
    }

    // The picture with its clouds, as save and share draw it.
    private Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(screen.talkScene.getWidth(), screen.talkScene.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The photo is drawn before the clouds, so the clouds end up on top.
        screen.renderer.draw(canvas);
        screen.talkScene.draw(canvas, screen);
        return bitmap;
    }

    private AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so a dialog shown by a posted call is already registered as the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog menu, int item) {
        // A null view and id 0 are enough to run the list's item listener for that position.
        menu.getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parents before children, returning the first match or null when the tree
        // holds none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText input(AlertDialog dialog) {
        // Searches the whole decor view because the dialog's own layout holds the text field.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    // The light (cloud) or dark (text) pixels inside a cloud's bounds.
    private static int count(Bitmap bitmap, TalkCloud cloud, boolean light) {
        int found = 0;
        // Bounds are clamped to the bitmap, so a cloud partly off the picture counts only its
        // visible pixels.
        for (int x = (int) Math.max(cloud.sticker.bounds.left, 0); x < Math.min(cloud.sticker.bounds.right, bitmap.getWidth()); x++) {
            for (int y = (int) Math.max(cloud.sticker.bounds.top, 0); y < Math.min(cloud.sticker.bounds.bottom, bitmap.getHeight()); y++) {
                int pixel = bitmap.getPixel(x, y);
                int min = Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel)));
                int max = Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel)));
                // Light means all three channels above 200, such as (230, 240, 250); dark means
                // all below 60. Mid-tone pixels count as neither.
                if (light ? min > 200 : max < 60) found++;
            }
        }
        return found;
    }

    /**
     * Sends DOWN at the point before the long press, so the screen knows where the press is; the
     * menu then depends on what lies there.
     */
    private List<String> menuAfterLongPress(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        screen.talkView.performLongClick();
        AlertDialog menu = latest();
        List<String> items = new ArrayList<>();
        // Collects each list entry's text in order, for comparison with the string resources.
        for (int i = 0; i < menu.getListView().getCount(); i++) items.add(menu.getListView().getItemAtPosition(i).toString());
        return items;
    }

    @Test
    public void facesGetTalkingCloudsWithTheirMouthsOnTheFaces() throws Exception {
        open("two-faces.jpg", 0);
        assertEquals(2, screen.talkScene.getCloudCount());
        Bitmap plain = Bitmap.createBitmap(screen.talkScene.getWidth(), screen.talkScene.getHeight(), Bitmap.Config.ARGB_8888);
        // The photo alone, drawn into a bitmap of the same size, to compare against the version
        // with clouds.
        screen.renderer.draw(new Canvas(plain));
        Bitmap talk = picture();
        for (int i = 0; i < 2; i++) {
            TalkCloud cloud = screen.talkScene.getCloud(i);
            assertTrue(cloud.text.length() > 0);
            // The faces sit in the upper half: each cloud is below its face, its mouth above it.
            assertTrue(cloud.sticker.anchorY < cloud.sticker.bounds.top);
            // A drawn cloud must more than double the light pixels in its bounds compared with the
            // bare photo there.
            assertTrue(count(talk, cloud, true) > 2 * count(plain, cloud, true));
        }
        // The two faces lie side by side, so the first cloud's mouth must be more than 100 units
        // left of the second's.
        assertTrue(screen.talkScene.getCloud(0).sticker.anchorX < screen.talkScene.getCloud(1).sticker.anchorX - 100);
    }

    @Test
    public void camTalksCloudIsPlacedOnThePicture() throws Exception {
        // The camera app's extras describe a cloud on its own screen, with a type, colours, text,
        // typeface, version and positions given in that screen's pixels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkInPicGenerateDialog.class)
                .putExtra("com.evrivio.from", "com.evrivio.cam.talks.MainActivity")
                .putExtra("com.evrivio.cam.talks.uri", photo("astronaut.jpg").toString())
                .putExtra("com.evrivio.cam.talks.properRotation", 0).putExtra("com.evrivio.cam.talks.cloudType", 1)
                .putExtra("com.evrivio.cam.talks.screenRatio", 0.5f).putExtra("com.evrivio.cam.talks.imgFontSize", 15f)
                .putExtra("com.evrivio.cam.talks.cloudThicknessLine", 4f).putExtra("com.evrivio.cam.talks.cloudTransparency", 255)
                .putExtra("com.evrivio.cam.talks.cloudBackColor", Color.YELLOW).putExtra("com.evrivio.cam.talks.cloudForeColor", Color.BLACK)
                .putExtra("com.evrivio.cam.talks.cloudEffect", 1).putExtra("com.evrivio.cam.talks.cloudText", "Hi from space")
                .putExtra("com.evrivio.cam.talks.cloudTypeface", 0).putExtra("com.evrivio.cam.talks.version", 8)
                .putExtra("com.evrivio.cam.talks.cloudPosX", 100).putExtra("com.evrivio.cam.talks.cloudPosY", 80)
                .putExtra("com.evrivio.cam.talks.mouthPosX", 150).putExtra("com.evrivio.cam.talks.mouthPosY", 150)
                .putExtra("com.evrivio.cam.talks.screenWidth", 320).putExtra("com.evrivio.cam.talks.screenHeight", 480);
        controller = Robolectric.buildActivity(TalkInPicGenerateDialog.class, intent).setup();
        screen = controller.get();
        await();
        assertEquals(1, screen.talkScene.getCloudCount());
        TalkCloud cloud = screen.talkScene.getCloud(0);
        assertEquals("Hi from space", cloud.text);
        // The sender's 320 px wide screen became the picture's width.
        float ratio = screen.talkScene.getWidth() / 320f;
        assertEquals(100 * ratio, cloud.sticker.bounds.getCenterX(), 1);
        assertEquals(150 * ratio, cloud.sticker.anchorX, 1);
        // A cloud with a yellow back colour must show yellow at its centre in the rendered
        // picture.
        assertEquals(Color.YELLOW, pixel(picture(), cloud));
    }

    @Test
    public void unknownSenderIsTold() {
        // No intent extras at all; the screen must say so in a toast.
        controller = Robolectric.buildActivity(TalkInPicGenerateDialog.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_failed_read_intent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseKeepsTheTalkAndBackTwiceLeaves() throws Exception {
        open("two-faces.jpg", 0);
        CloudScene scene = screen.talkScene;
        String text = scene.getCloud(0).text;
        controller.pause();
        // Pause hands the same scene object to MyApplication, and resume must take that very
        // object back.
        assertSame(scene, MyApplication.savedTalkScene);
        controller.resume();
        await();
        assertSame(scene, screen.talkScene);
        // Destroying and building a new activity from the same intent must still restore the first
        // cloud's text.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(TalkInPicGenerateDialog.class, screen.getIntent()).setup();
        screen = controller.get();
        await();
        assertEquals(text, screen.talkScene.getCloud(0).text);
        assertNotNull(picture());
        // The first back press only warns in a toast; the second finishes and clears the saved
        // scene.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.msg_press_back_again_to_exit_all_changes_lost), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(MyApplication.savedTalkScene);
    }

    @Test
    public void anotherTalkGivesTheCloudsNewTalks() throws Exception {
        open("two-faces.jpg", 0);
        // Emptied texts show that another talk writes new ones.
        for (int i = 0; i < 2; i++) screen.talkScene.getCloud(i).setText("");
        tap(R.id.btnAnotherTalk);
        for (int i = 0; i < 2; i++) assertTrue(screen.talkScene.getCloud(i).text.length() > 0);
        while (screen.talkScene.getCloudCount() > 0) screen.talkScene.removeCloud(screen.talkScene.getCloud(0));
        // With every cloud removed, another talk only reports that there are no clouds.
        tap(R.id.btnAnotherTalk);
        assertEquals(screen.getString(R.string.msg_no_talking_clouds_present_add_some_clouds), ShadowToast.getTextOfLatestToast());
        // A typeTalk of -1 is the manual mode, where another talk is refused with its own message.
        screen.typeTalk = -1;
        tap(R.id.btnAnotherTalk);
        assertEquals(screen.getString(R.string.msg_manual_mode_no_regenerate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchSelectsAndMovesCloudsAndTheMenuAddsEditsAndDeletesThem() throws Exception {
        open("two-faces.jpg", 0);
        TalkCloud cloud = screen.talkScene.getCloud(0);
        float x = cloud.sticker.bounds.getCenterX(), y = cloud.sticker.bounds.getCenterY();
        // A touch on the centre followed by a move must select the cloud and move it by 30 in x.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(MotionEvent.ACTION_UP, x + 30, y + 20);
        assertSame(cloud, screen.selectedCloud);
        assertEquals(x + 30, cloud.sticker.bounds.getCenterX(), 1);
        float mouthX = cloud.sticker.anchorX, mouthY = cloud.sticker.anchorY;
        // Starting on the mouth moves only the mouth, leaving the cloud centre where the first
        // drag put it.
        touch(MotionEvent.ACTION_DOWN, mouthX, mouthY);
        touch(MotionEvent.ACTION_MOVE, mouthX - 40, mouthY + 10);
        touch(MotionEvent.ACTION_UP, mouthX - 40, mouthY + 10);
        assertEquals(mouthX - 40, cloud.sticker.anchorX, 1);
        assertEquals(x + 30, cloud.sticker.bounds.getCenterX(), 1);

        // A long press on a cloud gives edit and delete, in that order.
        assertEquals(Arrays.asList(screen.getString(R.string.ctxtmenu_edit), screen.getString(R.string.ctxtmenu_delete)),
                menuAfterLongPress(x + 30, y + 20));
        String text = cloud.text;
        // Edit clears the selection and opens a dialog filled in with the cloud's current text.
        choose(latest(), 0);
        assertNull(screen.selectedCloud);
        AlertDialog edit = latest();
        assertEquals(text, input(edit).getText().toString());
        input(edit).setText("Edited");
        // The positive button writes the field back into the cloud.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edited", cloud.text);

        menuAfterLongPress(x + 30, y + 20);
        // Delete is the second item and removes that cloud, leaving one of the two.
        choose(latest(), 1);
        assertEquals(1, screen.talkScene.getCloudCount());

        assertEquals(Arrays.asList(screen.getString(R.string.ctxtmenu_add_txtcloud), screen.getString(R.string.ctxtmenu_add_piccloud)),
                menuAfterLongPress(1, 1));
        choose(latest(), 1);
        assertEquals(2, screen.talkScene.getCloudCount());
        // Item 1 adds a picture cloud, whose type is 200 or more.
        assertTrue(screen.talkScene.getCloud(1).getType() >= 200);
    }

    @Test
    public void addedTextCloudShowsTheTypedText() throws Exception {
        // Opened in manual mode, so the screen adds no talk clouds of its own.
        open("astronaut.jpg", -1);
        tap(R.id.btnBubbleAdd);
        TalkCloud cloud = screen.talkScene.getCloud(screen.talkScene.getCloudCount() - 1);
        AlertDialog dialog = latest();
        Bitmap before = picture();
        input(dialog).setText("WWWWWWWW");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WWWWWWWW", cloud.text);
        Bitmap after = picture();
        // Typing wide characters must change the number of dark text pixels inside the cloud.
        assertNotEquals(count(before, cloud, false), count(after, cloud, false));
    }

    @Test
    public void chosenPictureChangesThePictureCloud() throws Exception {
        open("astronaut.jpg", -1);
        tap(R.id.btnImgBubbleAdd);
        TalkCloud cloud = screen.talkScene.getCloud(screen.talkScene.getCloudCount() - 1);
        Bitmap before = picture();
        // Picking grid position 3 must set the picture cloud's frame index to 3 and change the
        // rendered picture.
        find(latest().getWindow().getDecorView(), GridView.class).performItemClick(null, 3, 0);
        assertEquals(3, ((ImageSticker) cloud.sticker).frameIndex);
        assertFalse(picture().sameAs(before));
    }

    @Test
    public void frameAndFilterChangeThePhoto() throws Exception {
        open("astronaut.jpg", -1);
        Bitmap before = picture();
        tap(R.id.btnFrameSet);
        AlertDialog frame = latest();
        ((Spinner) frame.findViewById(R.id.spnFrameType)).setSelection(7);
        ((Spinner) frame.findViewById(R.id.spnFrameColor)).setSelection(3);
        frame.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", PreferenceManager.getDefaultSharedPreferences(screen).getString("APP_PREFERENCES_EFFECT_FRAME", null));
        Bitmap framed = picture();
        // The framed picture is red at the middle of its left edge, where the unframed one was
        // not.
        assertEquals(Color.RED, framed.getPixel(1, framed.getHeight() / 2));
        assertNotEquals(Color.RED, before.getPixel(1, before.getHeight() / 2));
        tap(R.id.btnPicFilter);
        // Filter item 6 must leave the centre grey, with equal red, green and blue, while the
        // frame stays red.
        choose(latest(), 6);
        Bitmap grey = picture();
        int middle = grey.getPixel(grey.getWidth() / 2, grey.getHeight() / 2);
        assertEquals(Color.red(middle), Color.green(middle));
        assertEquals(Color.green(middle), Color.blue(middle));
        assertEquals(Color.RED, grey.getPixel(1, grey.getHeight() / 2));
    }

    // A stand-in for the media provider that notes which files the media scanner is asked to take.
    public static final class ScannedFiles extends ContentProvider {
        /**
         * Static, so it outlives the provider instance and any test; cleared before each use.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The media scan request arrives as a call whose argument is the file path.
            paths.add(arg);
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void shareAndSaveWriteThePictureWithItsClouds() throws Exception {
        open("two-faces.jpg", 0);
        TalkCloud cloud = screen.talkScene.getCloud(0);
        tap(R.id.btnShare);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is served through the app's FileProvider, and the image behind the URI
        // must show the cloud.
        assertEquals("com.evrivio.talking.photos.fileprovider", shared.getAuthority());
        Bitmap sent = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(shared));
        // In the cloud's bounds, light pixels must be more than twice the dark text pixels.
        assertTrue(count(sent, cloud, true) > count(sent, cloud, false) * 2);

        ScannedFiles.paths.clear();
        // Registered under the "media" authority so the scan request after the save reaches call
        // above.
        Robolectric.setupContentProvider(ScannedFiles.class, "media");
        tap(R.id.btnSave);
        File saved = screen.savedFile;
        // Saved under "Photo talks" in external storage, named with the Photo_talks_ prefix and a
        // .jpg extension.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo talks"), saved.getParentFile());
        assertTrue(saved.getName().startsWith("Photo_talks_") && saved.getName().endsWith(".jpg"));
        Bitmap stored = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(screen.talkScene.getWidth(), stored.getWidth());
        assertTrue(count(stored, cloud, true) > count(stored, cloud, false) * 2);
        // The scan request may arrive after the tap returns, so this waits up to about a second,
        // 200 rounds of 5 ms.
        for (int i = 0; i < 200 && ScannedFiles.paths.isEmpty(); i++) Thread.sleep(5);
        assertEquals(Arrays.asList(saved.getAbsolutePath()), ScannedFiles.paths);
        // After the save a dialog shows the saved message.
        assertEquals(screen.getString(R.string.msg_talk_saved),
                shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void menuOpensSettingsAndHelpAndPauseClosesTheDialogs() throws Exception {
        open("astronaut.jpg", -1);
        tap(R.id.btnMoreOverflow);
        // The overflow button's list opens settings as its first item.
        choose(latest(), 0);
        assertEquals(PreferencesApp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The menu key brings up a list whose second item starts the help screen.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        choose(latest(), 1);
        assertEquals(HelpGenerateDialog.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.btnPicFilter);
        AlertDialog filter = latest();
        // Pausing must dismiss a dialog that is still showing.
        controller.pause();
        assertFalse(filter.isShowing());
    }
}
