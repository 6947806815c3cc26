/*
 * Drives the old main screen through its buttons, menu and Back key, and checks which activities
 * it starts, which dialogs it shows and what it saves. A gallery pick or camera shot goes through
 * TalkInPicExchange, which asks another app and returns that app's answer to the main screen. The
 * main screen then opens TalkInPicAddInfo with the photo Uri. One test follows that path on to the
 * generator screen. The tests share static fields of TalkInPicMain and DialogHelper, and the
 * default preferences. decodeOnce resets those statics before every test, and close releases
 * whatever screen the test opened.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** The first version's main screen, started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldMainTest {
    /**
     * Same default preferences the screen reads and writes; the Back test checks
     * "set_app_startednum" and "set_app_showeval" through this.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by open and null until then, which is why close checks it.
     */
    private ActivityController<TalkInPicMain> controller;
    private TalkInPicMain screen;

    @Before
    public void decodeOnce() {
        // Robolectric's native graphics need their first decode on this thread, not on a loader's.
        BitmapFactory.decodeStream(OldMainTest.class.getResourceAsStream("/astronaut.jpg"));
        GenerateTalkTest.freshFileProvider();
        // Statics outlive a test in the same JVM, so the start count and prompt flag are reset to
        // known values; the Back test's loop relies on the count starting at 1.
        TalkInPicMain.appStartedNum = 1;
        TalkInPicMain.showEvalPrompt = true;
    }

    @After
    public void close() {
        // Ends the screen in whatever lifecycle state the test left it.
        if (controller != null) controller.close();
    }

    private void open() {
        // setup takes the activity through create, start and resume, so its views and click
        // listeners exist when this returns.
        controller = Robolectric.buildActivity(TalkInPicMain.class).setup();
        screen = controller.get();
    }

    /**
     * Runs the click, drains the main looper so posted work finishes, then takes the next started
     * intent from the queue, or null if nothing was started; each call consumes that intent.
     */
    private Intent tapped(int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Registers a made-up handler app for this exact request, so the screen finds an app to answer
     * it. Without this the camera button shows a not-found alert instead.
     */
    private static void answer(Intent request) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.pictures";
        app.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(request, app);
    }

    // Runs the exchange the main screen started, has the other app answer it, and hands its result back.
    private Intent exchange(Intent started, Intent answer) {
        // Built with the very intent the main screen started, so it sees the same action and
        // extras; setup makes it start the other app for a result.
        ActivityController<TalkInPicExchange> exchange = Robolectric.buildActivity(TalkInPicExchange.class, started).setup();
        // The request the exchange sent to the other app; it is returned so tests can check its
        // action and extras.
        ShadowActivity.IntentForResult request = shadowOf(exchange.get()).getNextStartedActivityForResult();
        // The answer may be null, as in the camera test, where the shot is expected at the output
        // Uri rather than in the result data.
        shadowOf(exchange.get()).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // One answer must be enough for the exchange to finish itself.
        assertTrue(exchange.get().isFinishing());
        ShadowActivity shadow = shadowOf(exchange.get());
        // Passes the exchange's code and data to the main screen as the result of started. This is
        // the hand-off that makes the main screen start the add-info screen.
        shadowOf(screen).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        return request.intent;
    }

    @Test
    public void galleryPhotoReachesTheTalkScreenWithItsClouds() throws Exception {
        // Registered before the tap so the gallery picker intent resolves.
        answer(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        open();
        Intent started = tapped(R.id.btnLoadFromGallery);
        assertEquals(TalkInPicExchange.class.getName(), started.getComponent().getClassName());
        Uri photo = GenerateTalkTest.photo("two-faces.jpg");
        // The exchange must ask for content, while the photo Uri travels back as its result data.
        assertEquals(Intent.ACTION_GET_CONTENT, exchange(started, new Intent().setData(photo)).getAction());
        Intent addInfo = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkInPicAddInfo.class.getName(), addInfo.getComponent().getClassName());
        // The picked Uri reaches add-info unchanged as the intent data.
        assertEquals(photo, addInfo.getData());

        TalkInPicAddInfo info = Robolectric.buildActivity(TalkInPicAddInfo.class, addInfo).setup().get();
        info.findViewById(R.id.btnBPTalkFun).performClick();
        Intent talk = shadowOf(info).getNextStartedActivity();
        TalkInPicGenerateDialog generate = Robolectric.buildActivity(TalkInPicGenerateDialog.class, talk).setup().get();
        // The talk is built off the main thread. This polls up to 3000 times with a 5 ms sleep,
        // about 15 s, until the talk view exists and the progress dialog is gone. Running out of
        // time makes the asserts below fail rather than hang.
        for (int i = 0; i < 3000 && (generate.talkView == null || generate.progressDialog != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The two-faces photo must come out with exactly two clouds, and the first must carry
        // text.
        assertEquals(2, generate.talkScene.getCloudCount());
        assertTrue(generate.talkScene.getCloud(0).text.length() > 0);
    }

    @Test
    public void cameraShotReachesAddInfoAndAMissingCameraIsTold() throws Exception {
        open();
        // No camera app is registered yet, so the tap only shows the not-found alert.
        screen.findViewById(R.id.btnTakePictureFromCamera).performClick();
        assertEquals(screen.getString(R.string.msg_camera_app_not_found),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent started = tapped(R.id.btnTakePictureFromCamera);
        // A null answer, so the screen has to take the shot from the Uri it passed in
        // EXTRA_OUTPUT.
        Intent camera = exchange(started, null);
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri from the app's file provider, not a plain file Uri.
        assertEquals("com.evrivio.talking.photos.fileprovider", shot.getAuthority());
        assertEquals(shot, shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void testPhotoOpensAddInfoWithItsPicture() {
        open();
        // A built-in test photo opens add-info directly, with no exchange.
        Intent addInfo = tapped(R.id.imgTestPhoto3);
        assertEquals(TalkInPicAddInfo.class.getName(), addInfo.getComponent().getClassName());
        TalkInPicAddInfo info = Robolectric.buildActivity(TalkInPicAddInfo.class, addInfo).setup().get();
        assertFalse(info.isFinishing());
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) info.findViewById(R.id.imgPicture)).getDrawable()).getBitmap();
        // Test photo 3 is violet; the screen decodes it in 16-bit colour.
        int pixel = shown.getPixel(2, 2);
        // Each channel may differ by up to 8 to allow for rounding in the reduced colour depth.
        assertEquals(0x6A, android.graphics.Color.red(pixel), 8);
        assertEquals(0x1B, android.graphics.Color.green(pixel), 8);
        assertEquals(0x9A, android.graphics.Color.blue(pixel), 8);
    }

    @Test
    public void linksLogoAndMenu() {
        open();
        // The banner must be inserted as the first child of the main layout.
        assertTrue(((LinearLayout) screen.findViewById(R.id.llMain)).getChildAt(0) instanceof AdView);
        assertEquals(Uri.parse(screen.getString(R.string.apps_by_evrivio_url)), tapped(R.id.btnApps).getData());
        assertEquals(Uri.parse(screen.getString(R.string.camtalks_website_url)), tapped(R.id.btnCamTalks).getData());
        // With this on, starting an activity that has no handler throws, so the Apps button has to
        // catch that and show the error alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btnApps).performClick();
        assertEquals(screen.getString(R.string.msg_url_open_error),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Turned off again so the later starts succeed without registered handlers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        screen.findViewById(R.id.btnMoreOverflow).performClick();
        ((AlertDialog) DialogHelper.overflowDialog).getListView().performItemClick(null, 1, 0);
        assertEquals(HelpAbout.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The hardware Menu key must open the same overflow dialog.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog menu = DialogHelper.overflowDialog;
        assertTrue(menu.isShowing());
        // Back goes to the menu first: it closes, the screen stays.
        menu.onBackPressed();
        assertFalse(menu.isShowing());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btnMoreOverflow).performClick();
        // Stopping the screen must dismiss a showing overflow dialog; the assert accepts a null or
        // a hidden dialog.
        controller.pause().stop();
        assertFalse(DialogHelper.overflowDialog != null && DialogHelper.overflowDialog.isShowing());
        // Stop must log a "stop TalkInPicMain" entry under this tag.
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("stop TalkInPicMain"));
        controller.start().resume();
        // The logo button finishes the main screen.
        screen.findViewById(R.id.btnEvrivioLogo).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backCountsExitsShowsAnAdAndAtFourTheRatePrompt() {
        ActivityManager memory = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Fixes the memory class the ActivityManager reports before any screen opens.
        shadowOf(memory).setMemoryClass(64);
        // Clears the log so the interstitial count below sees only this test's entries.
        ShadowLog.clear();
        // The count starts at 1, and each Back finishes the screen; after destroy the stored count
        // is one higher, so the three exits leave 2, 3 and 4.
        for (int exit = 1; exit <= 3; exit++) {
            open();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            controller.pause().stop().destroy();
            assertEquals(exit + 1, prefs.getInt("set_app_startednum", 0));
        }
        // Interstitials are made at counts 1 and 3 and shown on their Back.
        assertEquals(2, ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.equals("interstitial shown")).count());
        // At a count of 4 Back shows the rate dialog instead of finishing.
        open();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        Dialog rate = TalkInPicMain.rateDialog;
        // Yes turns the prompt off for good and opens the store page.
        rate.findViewById(R.id.raButtonYesRate).performClick();
        assertFalse(prefs.getBoolean("set_app_showeval", true));
        assertEquals(Uri.parse(screen.getString(R.string.url_play_market_phototalks)), shadowOf(screen).getNextStartedActivity().getData());
        controller.pause().stop().destroy();
        // Destroy after a Yes resets the count to 0 and clears the static dialog reference.
        assertEquals(0, prefs.getInt("set_app_startednum", -1));
        assertNull(TalkInPicMain.rateDialog);

        // Later asks again, No thanks never does.
        int[] buttons = {R.id.raButtonNoRate, R.id.raButtonNeverRate};
        // No keeps showeval true and Never makes it false, which the assert below checks as button
        // == raButtonNoRate.
        for (int button : buttons) {
            // Every round writes count 4 and prompt on before open, so Back shows the dialog
            // again; commit writes at once, before the screen reads the values.
            prefs.edit().putInt("set_app_startednum", 4).putBoolean("set_app_showeval", true).commit();
            open();
            screen.onBackPressed();
            TalkInPicMain.rateDialog.findViewById(button).performClick();
            assertEquals(button == R.id.raButtonNoRate, prefs.getBoolean("set_app_showeval", false));
            controller.pause().stop().destroy();
        }
    }
}
