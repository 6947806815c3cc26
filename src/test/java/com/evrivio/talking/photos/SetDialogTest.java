/*
 * Tests the talk settings screen, started the way the editor starts it. start copies a test image
 * from the test resources into the cache directory, opens the screen on that file's Uri and idles
 * the looper so the preview is ready. The tests check that the preview turns and keeps its turn
 * when recreated, and that the language spinner limits which topic buttons show. They also check
 * that a topic button or the custom dialog starts TalkScreenEdit with the chosen talk extras, and
 * check the toolbar. turnedDifference compares the turned preview with the upright one, and
 * startedEditor checks the extras every editor start must carry.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The talk settings screen, started as the editor starts it: the photo Uri as the intent's data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetDialogTest {

    private static ActivityController<TalkScreenSetDialog> start(String photo) throws Exception {
        // REPLACE_EXISTING lets several tests copy the same image into the same cache file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), photo);
        try (InputStream in = SetDialogTest.class.getResourceAsStream("/" + photo)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkScreenSetDialog.class).setData(Uri.fromFile(file));
        ActivityController<TalkScreenSetDialog> controller = Robolectric.buildActivity(TalkScreenSetDialog.class, intent).setup();
        // Runs the work the screen posted during setup, so the preview exists before a test reads
        // it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Expects the preview to be a BitmapDrawable; anything else throws ClassCastException.
     */
    private static Bitmap preview(TalkScreenSetDialog screen) {
        return ((BitmapDrawable) screen.pictureImageView.getDrawable()).getBitmap();
    }

    // Mean difference per channel between a and b turned a quarter clockwise (or, with
    // clockwise false, anticlockwise), over a grid of samples.
    private static double turnedDifference(Bitmap a, Bitmap b, boolean clockwise) {
        long sum = 0;
        int n = 0;
        // Samples every 7th pixel, keeping 2 pixels from each edge.
        for (int y = 2; y < a.getHeight() - 2; y += 7) {
            for (int x = 2; x < a.getWidth() - 2; x += 7) {
                int p = a.getPixel(x, y);
                // A clockwise quarter turn moves pixel (x, y) of a, with height H, to (H-1-y, x)
                // in b; anticlockwise, with width W, to (y, W-1-x). With H = 100, pixel (10, 0)
                // maps clockwise to (99, 10).
                int q = clockwise ? b.getPixel(a.getHeight() - 1 - y, x) : b.getPixel(y, a.getWidth() - 1 - x);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
                n += 3;
            }
        }
        // The mean difference per channel on the 0 to 255 scale; the tests accept less than 12.
        return (double) sum / n;
    }

    /**
     * Matches the item's text, idles so the selection listener runs, and throws AssertionError if
     * no item matches.
     */
    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(label + " is not in the spinner");
    }

    private static Intent startedEditor(TalkScreenSetDialog screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkScreenEdit.class.getName(), intent.getComponent().getClassName());
        // The editor must get the same photo Uri as this screen, and the calling class name in
        // "com.evrivio.from".
        assertEquals(screen.getIntent().getData(), intent.getData());
        assertEquals("com.evrivio.talking.photos.TalkScreenSetDialog", intent.getStringExtra("com.evrivio.from"));
        assertTrue(intent.getSerializableExtra("com.evrivio.talking.photos.ptdGUIcolor") instanceof app.talk.GuiColorSet);
        return intent;
    }

    @Test
    public void previewShowsThePhotoTurnedByTheUserAcrossRecreation() throws Exception {
        ActivityController<TalkScreenSetDialog> controller = start("two-faces.jpg");
        TalkScreenSetDialog screen = controller.get();
        Bitmap upright = preview(screen);
        // two-faces is wider than it is tall, so a quarter turn must swap the two.
        assertTrue(upright.getWidth() > upright.getHeight());
        // The preview background takes the holder colour from the screen's GUI colour set.
        assertEquals(screen.ptdGUIcolor.imageHolderColor, ((ColorDrawable) screen.pictureImageView.getBackground()).getColor());

        screen.findViewById(R.id.btnTurnRight).performClick();
        Bitmap right = preview(screen);
        assertEquals(upright.getHeight(), right.getWidth());
        assertTrue(turnedDifference(upright, right, true) < 12);

        // Recreation builds a new activity; the turn must survive it, so the new preview still
        // matches one clockwise turn.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        screen = controller.get();
        assertTrue(turnedDifference(upright, preview(screen), true) < 12);
        // Two left turns after one right leave one net left turn, so the preview must match an
        // anticlockwise turn.
        screen.findViewById(R.id.btnTurnLeft).performClick();
        screen.findViewById(R.id.btnTurnLeft).performClick();
        assertTrue(turnedDifference(upright, preview(screen), false) < 12);
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void languageSpinnerShowsOnlyThatLanguagesTopics() throws Exception {
        // The saved language is set before start so the spinner opens on Italiano.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("APP_PREFERENCES_LANGUAGE", "IT").commit();
        TalkScreenSetDialog screen = start("astronaut.jpg").get();
        Spinner languages = screen.findViewById(R.id.spnLanguage);
        assertEquals("Italiano", languages.getSelectedItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBPTalkLove).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnBPTalkMorning).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnBPTalkCustom).getVisibility());
        assertEquals(screen.getString(R.string.srcaddinfo_talk_mode), ((TextView) screen.findViewById(R.id.textViewNote2)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ivArrow1).getVisibility()); // the topics fit

        select(languages, "Deutsch");
        // Picking a language also sets the static language code the screen keeps.
        assertEquals("DE", TalkScreenSetDialog.language);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBPTalkMorning).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnBPTalkLove).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBPTalkCustom).getVisibility());
        assertEquals(screen.getString(R.string.srcaddinfo_talk_mode_custom), ((TextView) screen.findViewById(R.id.textViewNote2)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivArrow2).getVisibility());
    }

    @Test
    public void topicButtonStartsTheEditorWithItsTalk() throws Exception {
        TalkScreenSetDialog screen = start("astronaut.jpg").get();
        // One right turn must show up as the 90.0 rotation extra.
        screen.findViewById(R.id.btnTurnRight).performClick();
        screen.findViewById(R.id.btnBPTalkMorning).performClick();
        Intent intent = startedEditor(screen);
        assertEquals("EN", intent.getStringExtra("com.evrivio.talking.photos.language"));
        assertEquals("WI", intent.getStringExtra("com.evrivio.talking.photos.mode"));
        // The same values as the custom dialog test below, so the morning button and that dialog
        // choice must produce the same talk.
        assertEquals(39, intent.getIntExtra("com.evrivio.talking.photos.talkAbout", -1));
        assertEquals("GE", intent.getStringExtra("com.evrivio.talking.photos.languageStyle"));
        assertEquals(0, intent.getIntExtra("com.evrivio.talking.photos.typeTalk", -1));
        assertEquals(90.0, intent.getDoubleExtra("com.evrivio.talking.photos.picOrientationRotation", 0), 0.0);
    }

    @Test
    public void customDialogStartsTheEditorWithTheChosenTalk() throws Exception {
        TalkScreenSetDialog screen = start("astronaut.jpg").get();
        screen.findViewById(R.id.btnBPTalkCustom).performClick();
        ShadowLooper.idleMainLooper();
        // The custom button opens the dialog that the screen's pendingTask holds.
        Dialog dialog = screen.pendingTask.addInfoDialog;
        assertTrue(dialog.isShowing());
        select(dialog.findViewById(R.id.spnMode), screen.getString(R.string.list_spn_mode_string_4));
        select(dialog.findViewById(R.id.spnTalkAbout), screen.getString(R.string.talk_about_wish_good_morning));
        select(dialog.findViewById(R.id.spnLanguageStyle), screen.getString(R.string.language_style_ge));
        dialog.findViewById(R.id.btnGenerateTalk).performClick();
        Intent intent = startedEditor(screen);
        assertEquals("WI", intent.getStringExtra("com.evrivio.talking.photos.mode"));
        assertEquals(39, intent.getIntExtra("com.evrivio.talking.photos.talkAbout", -1));
        assertEquals("GE", intent.getStringExtra("com.evrivio.talking.photos.languageStyle"));
        assertEquals(0, intent.getIntExtra("com.evrivio.talking.photos.typeTalk", -1));
    }

    @Test
    public void toolbarOpensSettingsAndUpGoesBack() throws Exception {
        TalkScreenSetDialog screen = start("astronaut.jpg").get();
        Toolbar toolbar = screen.findViewById(R.id.toolbarScreenSetDialog);
        // Fires the settings menu item directly, without the menu being drawn.
        toolbar.getMenu().performIdentifierAction(R.id.tbrSettings, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkPreference.class.getName(), intent.getComponent().getClassName());
        // Menu 0 opens TalkPreference at its root screen.
        assertEquals(0, intent.getIntExtra("com.evrivio.talking.photos.menu", -1));

        // The Up button is an ImageButton child of the toolbar with no id, so every ImageButton
        // child is clicked; Up must finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }
}
