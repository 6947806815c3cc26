/*
 * Robolectric tests for `TalkScreenStartGallery`, each launched as the launcher would: the
 * permission prompt and grant flows, thumbnail loading from a media store, the intents it sends to
 * the editor, settings, About, gallery and camera, back-press counting, analytics logs and the ad
 * banner. `@Before` registers `FakeMediaProvider` under the media-store authority, so `addPhoto`
 * inserts JPEG bytes that the screen's loaders later query. `launch` optionally grants the read
 * permission before the activity is set up, because the screen decides between the prompt and the
 * grid as it starts. Thumbnails load on background threads, so tests poll with `waitFor`, which
 * alternates sleeping with draining the main looper.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.talk.PhotoUtils;
import app.talk.ThumbnailHolder;

/** The start screen's jobs, run from the launcher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {
    /**
     * The one permission the screen checks and requests. It must be granted before setup to reach
     * the grid straight away.
     */
    private static final String READ = Manifest.permission.READ_MEDIA_IMAGES;
    // the extras of the system's permission request and of its answer (PackageManager, hidden)
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void mediaStore() throws Exception {
        GenerateTalkTest.freshFileProvider();
        // Every content-resolver call in these tests, insert, openOutputStream and notifyChange,
        // reaches this fake provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Robolectric's native graphics abort the JVM ("JniConstants: Class not found") when their
        // JNI constants are first looked up on a loader thread: one decode here sets them up.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), red());
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(file));
    }

    /**
     * Inserts a row and then writes the bytes through its URI, so the loader finds both the entry
     * and a decodable image; the URI returned is the one the screen later passes on.
     */
    private Uri addPhoto(byte[] jpeg) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(jpeg);
        }
        return uri;
    }

    private byte[] astronaut() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/astronaut.jpg")) {
            return in.readAllBytes();
        }
    }

    /**
     * A flat 64×64 red JPEG; at quality 95 its centre stays strongly red, which the screenshot
     * test relies on.
     */
    private static byte[] red() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private ActivityController<TalkScreenStartGallery> launch(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(READ);
        return Robolectric.buildActivity(TalkScreenStartGallery.class).setup();
    }

    /** Lets the loader threads finish and runs what they post, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 s. The final assert turns a timeout into a test
        // failure instead of a silent pass.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A holder is null until its cell is laid out, and the drawable stays null until the
     * background decode has been posted back, so both must be present for every position.
     */
    private static boolean thumbnailsShown(TalkScreenStartGallery screen, int count) {
        if (screen.adapter.getItemCount() != count) return false;
        for (int i = 0; i < count; i++) {
            ThumbnailHolder holder = (ThumbnailHolder) screen.recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null || holder.imageView.getDrawable() == null) return false;
        }
        return true;
    }

    @Test
    public void withoutPermissionShowsPromptAndAsksAndAGrantMadeOutsideShowsTheGrid() {
        ActivityController<TalkScreenStartGallery> controller = launch(false);
        TalkScreenStartGallery screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoGallery).getVisibility());
        assertFalse(screen.findViewById(R.id.llGallery).isShown());
        // Without the permission the screen shows the prompt and requests READ straight away as it
        // starts.
        assertEquals(READ, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // granted in the system's settings while the screen was left: on return the grid shows
        shadowOf(app).grantPermissions(READ);
        // Pausing and resuming makes the screen check the permission again in onResume, as it does
        // on return from the system's settings.
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.llNoGallery).getVisibility());
        assertTrue(screen.findViewById(R.id.llGallery).isShown());
    }

    @Test
    public void withPermissionShowsGridOfThumbnails() throws Exception {
        addPhoto(astronaut());
        addPhoto(red());
        TalkScreenStartGallery screen = launch(true).get();
        assertEquals(View.GONE, screen.findViewById(R.id.llNoGallery).getVisibility());
        assertTrue(screen.findViewById(R.id.llGallery).isShown());
        // Both photos must be decoded and bound, not just counted.
        waitFor(() -> thumbnailsShown(screen, 2));
    }

    @Test
    public void deniedWithRationaleAsksAgainFromDialog() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        TalkScreenStartGallery screen = launch(false).get();
        // The system hands back the permission request's intent with the denial.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The answer carries -1, PackageManager.PERMISSION_DENIED, in the results extra. Together
        // with the rationale flag this leads to the explanatory dialog rather than silence.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent(ask).putExtra(RESULTS, new int[]{-1}));
        ShadowLooper.idleMainLooper();
        Dialog dialog = PhotoUtils.alertDialog;
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tvDialogTitle);
        assertEquals(screen.getString(R.string.dial_request_read_permission_title), title.getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The latest dialog is still the same one, so the positive button opened no second dialog
        // and instead sent the permission request again.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        Intent again = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ask.getAction(), again.getAction());
        assertArrayEquals(new String[]{READ}, again.getStringArrayExtra(NAMES));
    }

    @Test
    public void permissionGrantedInSettingsShowsGridOnReturn() {
        TalkScreenStartGallery screen = launch(false).get();
        screen.findViewById(R.id.btnSetPermission).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(READ);
        // The settings screen returns RESULT_CANCELED with no data; the screen must still check
        // the permission again and show the grid.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(screen.findViewById(R.id.llGallery).isShown());
    }

    @Test
    public void newPhotoReloadsGrid() throws Exception {
        addPhoto(red());
        TalkScreenStartGallery screen = launch(true).get();
        waitFor(() -> screen.adapter.getItemCount() == 1);
        addPhoto(astronaut());
        // The insert alone does not wake the screen's observer in this setup, so the change is
        // announced explicitly.
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Advances the main looper's clock by 600 ms so that work posted with a delay within that
        // time runs before the test waits for the second item.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> screen.adapter.getItemCount() == 2);
    }

    @Test
    public void columnsFollowWidthAndScrollStateSurvivesRecreation() {
        ActivityController<TalkScreenStartGallery> controller = launch(true);
        // Under the default test configuration the grid has 4 columns; at 900 dp wide it must have
        // 7, so the count is recomputed on a configuration change.
        assertEquals(4, ((GridLayoutManager) controller.get().recyclerView.getLayoutManager()).getSpanCount());
        RuntimeEnvironment.setQualifiers("w900dp");
        controller.configurationChange();
        assertEquals(7, ((GridLayoutManager) controller.get().recyclerView.getLayoutManager()).getSpanCount());
        controller.recreate();
        // After recreation the restored scroll state must be held, so the new instance can reapply
        // it once its grid loads.
        assertNotNull(controller.get().recyclerState);
    }

    @Test
    public void tappingThumbnailOpensEditorWithPhoto() throws Exception {
        Uri photo = addPhoto(astronaut());
        TalkScreenStartGallery screen = launch(true).get();
        waitFor(() -> thumbnailsShown(screen, 1));
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkScreenEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo, edit.getData());
        assertEquals("com.evrivio.talking.photos.TalkScreenStartGallery", edit.getStringExtra("com.evrivio.from"));
        // The first cell's transition name is "photo_0", built from its adapter position; the
        // editor relies on the same name for the shared-element animation.
        assertEquals("photo_0", edit.getStringExtra("com.evrivio.talking.photos.animTransitinName"));
        assertNotNull(edit.getSerializableExtra("com.evrivio.talking.photos.ptdGUIcolor"));
    }

    @Test
    public void galleryButtonOpensPickedPhotoOrTellsOfFailure() throws Exception {
        Uri photo = addPhoto(astronaut());
        TalkScreenStartGallery screen = launch(false).get();
        screen.findViewById(R.id.btnLoadFromGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A result with RESULT_OK but no data URI must give the failure toast and start nothing.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(screen.getString(R.string.msg_gallery_request_not_succesful), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnLoadFromGallery).performClick();
        // The same pick intent is answered again after a second click; now the returned URI is
        // passed on unchanged as the editor's data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void cameraButtonOpensTakenPhoto() throws Exception {
        TalkScreenStartGallery screen = launch(false).get();
        screen.findViewById(R.id.btnTakePictureFromCamera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a URI from the app's own FileProvider, which the test fills as
        // the camera app would.
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        try (OutputStream out = resolver.openOutputStream(output)) {
            out.write(astronaut());
        }
        // The capture result carries no data, so the editor must be opened with the URI the screen
        // chose before the capture.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkScreenEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(output, edit.getData());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        TalkScreenStartGallery screen = launch(false).get();
        Toolbar toolbar = screen.findViewById(R.id.toolbarScreenStart);
        toolbar.getMenu().performIdentifierAction(R.id.tbrSettings, 0);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkPreference.class.getName(), settings.getComponent().getClassName());
        // The settings screen is opened with menu 0, the root screen; -1 as the default proves the
        // extra is actually present.
        assertEquals(0, settings.getIntExtra("com.evrivio.talking.photos.menu", -1));
        toolbar.getMenu().performIdentifierAction(R.id.tbrAbout, 0);
        assertEquals(TalkScreenAbout.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectionsReachAnalytics() {
        TalkScreenStartGallery screen = launch(false).get();
        screen.findViewById(R.id.btnLoadFromGallery).performClick();
        ((Toolbar) screen.findViewById(R.id.toolbarScreenStart)).getMenu().performIdentifierAction(R.id.tbrAbout, 0);
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        // Each selection is logged with the item id made of the screen name and the view's id
        // name.
        assertTrue(log, log.contains("item_id=TalkScreenStartGallery_btnLoadFromGallery"));
        assertTrue(log, log.contains("item_id=TalkScreenStartGallery_tbrAbout"));
    }

    @Test
    public void backCountsExitsAndPromptsFromTheFourth() {
        // A start count of 1 is below the prompt threshold: back finishes at once and stores the
        // count as 2.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("set_app_startednum", 1).commit();
        TalkScreenStartGallery first = launch(false).get();
        first.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(2, app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getInt("set_app_startednum", 0));

        // At 4 the rating dialog appears instead of finishing. "Never rate" then finishes the
        // screen and stores false so the dialog is not offered again.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("set_app_startednum", 4).commit();
        TalkScreenStartGallery screen = launch(false).get();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.raButtonNeverRate).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getBoolean("set_app_showeval", true));
    }

    @Test
    public void consentLetsBannerIntoLayoutAd() throws InterruptedException {
        TalkScreenStartGallery screen = launch(false).get();
        ViewGroup layoutAd = screen.findViewById(R.id.layoutAd);
        // The banner is added only after consent is gathered asynchronously, so the test polls
        // until layoutAd holds exactly one AdView.
        waitFor(() -> layoutAd.getChildCount() == 1 && layoutAd.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, layoutAd.getVisibility());
    }

    @Test
    public void screenshotShowsGridWithThumbnails() throws Exception {
        Uri red = addPhoto(red());
        addPhoto(astronaut());
        TalkScreenStartGallery screen = launch(true).get();
        waitFor(() -> thumbnailsShown(screen, 2));
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int colours = 0;
        for (int i = 0; i < 2; i++) {
            View cell = screen.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            int[] at = new int[2];
            cell.getLocationInWindow(at);
            // Samples the centre of each cell in window coordinates, the same coordinates as the
            // decor-view bitmap.
            int x = at[0] + cell.getWidth() / 2, y = at[1] + cell.getHeight() / 2;
            // Each cell's tag holds its photo URI, which tells the flat red cell from the
            // astronaut cell whatever order the grid uses.
            if (red.equals(cell.getTag())) {
                int pixel = shot.getPixel(x, y);
                assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
            } else {
                Set<Integer> seen = new HashSet<>();
                // Reads one row across the middle two thirds of the astronaut cell; for a 90 px
                // cell, dx runs from -30 to 29, 60 pixels. More than 10 distinct colours shows
                // that a real image was drawn there and not a placeholder fill.
                for (int dx = -cell.getWidth() / 3; dx < cell.getWidth() / 3; dx++) seen.add(shot.getPixel(x + dx, y));
                colours = seen.size();
            }
        }
        assertTrue("astronaut cell shows " + colours + " colours", colours > 10);
    }
}
