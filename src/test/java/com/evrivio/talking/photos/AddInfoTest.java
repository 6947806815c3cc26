/*
 * Drives the TalkInPicAddInfo activity through Robolectric. open builds it from a view intent or
 * an ACTION_SEND share, then idles the main looper so the photo and views are ready. The tests
 * check the bitmap shown, that an unreadable photo or a missing photo finishes the screen with a
 * toast, and that turns reach the extras sent on and survive recreation. They also check that the
 * language spinner drives button visibility and the note, and the extras each button puts on the
 * intent it starts. The controller is held per test and closed afterwards.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first version's add-info screen, opened as TalkInPicMain opens it and by a share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddInfoTest {
    /**
     * Set by open and closed in close; a test that builds a second screen closes the first one
     * itself.
     */
    private ActivityController<TalkInPicAddInfo> controller;
    private TalkInPicAddInfo screen;

    @Before
    public void decodeOnce() {
        // Robolectric's native graphics need their first decode on this thread, not on a loader's.
        BitmapFactory.decodeStream(AddInfoTest.class.getResourceAsStream("/astronaut.jpg"));
    }

    @After
    public void close() {
        // Null when a test fails before any screen is built.
        if (controller != null) controller.close();
    }

    private void open(Intent intent) {
        // Setting the class explicitly lets any intent, including a bare share, start this screen.
        intent.setClass(RuntimeEnvironment.getApplication(), TalkInPicAddInfo.class);
        controller = Robolectric.buildActivity(TalkInPicAddInfo.class, intent).setup();
        screen = controller.get();
        // Runs work posted to the main thread, so the decoded picture and the listeners' effects
        // are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        // The cast expects the picture view to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgPicture)).getDrawable()).getBitmap();
    }

    private Intent tapped(int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next intent the screen started, or null if the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void sharedPhotoIsShownAndReachesTheTalkScreenWithTheChosenTalk() throws Exception {
        Uri photo = GenerateTalkTest.photo("astronaut.jpg");
        open(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        // The shown bitmap is scaled so its longer side is at most 400 pixels.
        assertTrue(Math.max(shown().getWidth(), shown().getHeight()) <= 400);
        // The ad container's first child must be an AdView.
        assertTrue(((LinearLayout) screen.findViewById(R.id.llPictureAddInfoAd)).getChildAt(0) instanceof AdView);
        Intent talk = tapped(R.id.btnBPTalkNaughty);
        assertEquals(TalkInPicGenerateDialog.class.getName(), talk.getComponent().getClassName());
        assertEquals(photo, talk.getData());
        // The "from" extra carries the sending screen's class name.
        assertEquals("com.evrivio.talking.photos.TalkInPicAddInfo", talk.getStringExtra("com.evrivio.from"));
        assertEquals("EN", talk.getStringExtra("com.evrivio.talking.photos.language"));
        assertEquals("SN", talk.getStringExtra("com.evrivio.talking.photos.languageStyle"));
        // The default of 9 makes a missing extra fail, as opposed to passing by chance.
        assertEquals(0, talk.getIntExtra("com.evrivio.talking.photos.typeTalk", 9));
    }

    @Test
    public void unreadablePhotoOrAShareWithoutStreamOrNoPhotoClosesTheScreen() {
        // A file Uri for a file that does not exist.
        open(new Intent().setData(Uri.parse("file:///nowhere/photo.jpg")));
        assertEquals(screen.getString(R.string.msg_selected_photo_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Closed here because controller is about to be replaced.
        controller.close();
        // A screen that finishes in onCreate goes on to onDestroy.
        controller = Robolectric.buildActivity(TalkInPicAddInfo.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")).create();
        // A share without EXTRA_STREAM only needs create to finish the screen; destroy then
        // completes its life cycle.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // started with no photo at all
        open(new Intent());
        assertEquals(screen.getString(R.string.msg_selected_photo_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turningTurnsThePictureAndTheOrientationSent() throws Exception {
        open(new Intent().setData(GenerateTalkTest.photo("astronaut.jpg")));
        int width = shown().getWidth(), height = shown().getHeight();
        screen.findViewById(R.id.btnTurnRight).performClick();
        // The turn finishes asynchronously, so this polls up to 400 times, 5 ms apart (about 2 s),
        // idling the looper each time, until the width changes.
        for (int i = 0; i < 400 && shown().getWidth() == width; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(height, shown().getWidth());
        assertEquals(width, shown().getHeight());
        // A right turn sends 90; the default of -1 makes a missing extra fail.
        assertEquals(90f, tapped(R.id.btnBPTalkFun).getFloatExtra("com.evrivio.talking.photos.picOrientation", -1), 0);
        screen.findViewById(R.id.btnTurnLeft).performClick();
        screen.findViewById(R.id.btnTurnLeft).performClick();
        // Two left turns from 90 give -90, which is sent as 270, so the angle stays in the range
        // 0..359.
        assertEquals(270f, tapped(R.id.btnBPTalkFun).getFloatExtra("com.evrivio.talking.photos.picOrientation", -1), 0);
        controller.recreate();
        screen = controller.get();
        // The orientation outlives recreation of the activity.
        assertEquals(270f, tapped(R.id.btnBPTalkFun).getFloatExtra("com.evrivio.talking.photos.picOrientation", -1), 0);
    }

    @Test
    public void savedLanguageIsShownAndAChoiceChangesTheButtonsAndNote() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("APP_PREFERENCES_LANGUAGE", "DE").commit();
        open(new Intent().setData(GenerateTalkTest.photo("astronaut.jpg")));
        Spinner languages = screen.findViewById(R.id.spnLanguage);
        // The saved DE preference selects the spinner's German entry when the screen opens.
        assertEquals("Deutsch", languages.getSelectedItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBPTalkCustom).getVisibility());
        // With German selected, the custom button shows and the fun button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnBPTalkFun).getVisibility());
        for (int i = 0; i < languages.getCount(); i++) {
            // Entries are matched by their display label, not by their position.
            if (languages.getItemAtPosition(i).equals("English")) languages.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBPTalkFun).getVisibility());
        for (int i = 0; i < languages.getCount(); i++) {
            if (languages.getItemAtPosition(i).equals("Français")) languages.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.btnBPTalkCustom).getVisibility());
        // With French selected, the custom button is hidden and the second note shows the
        // talk-mode text.
        assertEquals(screen.getString(R.string.srcaddinfo_talk_mode), ((TextView) screen.findViewById(R.id.textViewNote2)).getText().toString());
        assertEquals("FR", tapped(R.id.btnBPTalkBirthday).getStringExtra("com.evrivio.talking.photos.language"));
        controller.recreate();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, the spinner still shows the last choice, not the language saved before
        // the screen opened.
        assertEquals("Français", ((Spinner) screen.findViewById(R.id.spnLanguage)).getSelectedItem());
    }

    @Test
    public void eachTopicButtonStartsTheTalkScreenWithItsTalk() throws Exception {
        open(new Intent().setData(GenerateTalkTest.photo("astronaut.jpg")));
        // Each row holds the button id, then the mode, topic, style and typeTalk expected on the
        // intent. The Crazy, Babel and Custom buttons are tapped after Newborn and send the same
        // mode, topic and style it did.
        Object[][] talks = {
                {R.id.btnBPTalkManual, "CM", 0, "NO", -1}, {R.id.btnBPTalkFun, "CM", 0, "NO", 0},
                {R.id.btnBPTalkNaughty, "CM", 0, "SN", 0}, {R.id.btnBPTalkMorning, "WI", 39, "GE", 0},
                {R.id.btnBPTalkEvening, "WI", 37, "GE", 0}, {R.id.btnBPTalkLove, "CM", 3, "NO", 0},
                {R.id.btnBPTalkChildren, "CM", 4, "NO", 0}, {R.id.btnBPTalkParty, "CM", 1, "NO", 0},
                {R.id.btnBPTalkBirthday, "CO", 11, "BP", 0}, {R.id.btnBPTalkWedding, "CM", 2, "NO", 0},
                {R.id.btnBPTalkNewborn, "CO", 15, "FP", 0}, {R.id.btnBPTalkCrazy, "CO", 15, "FP", 1},
                {R.id.btnBPTalkBabel, "CO", 15, "FP", 2}, {R.id.btnBPTalkCustom, "CO", 15, "FP", 0}};
        for (Object[] expected : talks) {
            Intent talk = tapped((Integer) expected[0]);
            assertEquals(TalkInPicGenerateDialog.class.getName(), talk.getComponent().getClassName());
            assertEquals(expected[1], talk.getStringExtra("com.evrivio.talking.photos.mode"));
            // The -9 defaults make a missing extra fail rather than pass.
            assertEquals(expected[2], talk.getIntExtra("com.evrivio.talking.photos.talkAbout", -9));
            assertEquals(expected[3], talk.getStringExtra("com.evrivio.talking.photos.languageStyle"));
            assertEquals(expected[4], talk.getIntExtra("com.evrivio.talking.photos.typeTalk", -9));
        }
    }

    @Test
    public void settingsButtonsAndMenuStartTheirScreens() throws Exception {
        open(new Intent().setData(GenerateTalkTest.photo("astronaut.jpg")));
        Intent bubble = tapped(R.id.btnSetBubble);
        assertEquals(PreferencesApp.class.getName(), bubble.getComponent().getClassName());
        // Bubble settings open PreferencesApp with menu 1; frame settings send menu 2.
        assertEquals(1, bubble.getIntExtra("com.evrivio.talking.photos.menu", 0));
        assertEquals(2, tapped(R.id.btnSetFrame).getIntExtra("com.evrivio.talking.photos.menu", 0));
        screen.findViewById(R.id.btnMoreOverflow).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1 of the overflow menu starts HelpAddInfo.
        menu.getListView().performItemClick(null, 1, 0);
        assertEquals(HelpAddInfo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The hardware menu key shows the menu dialog again.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        controller.pause().stop();
        // Pausing and stopping the screen dismisses the open menu.
        assertFalse(menu.isShowing());
    }
}
