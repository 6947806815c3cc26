/*
 * Covers the old settings activity and three help screens. settings opens PreferencesApp with a
 * menu extra that picks the root or one of three sub-screens. indexOf finds a preference's list
 * position so onItemClick can stand in for a tap. assertOpens taps a link button and expects a
 * VIEW intent for that page's URL string. countBanners counts AdView children, to check each help
 * screen adds one banner and removes it on destroy. The Babel test writes the default preferences
 * file directly, before the screen loads it.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The first version's settings and help screens, started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsHelpTest {

    /**
     * Menu 0 gives the root screen; 1 to 3 give the sub-screens checked below.
     */
    private static PreferencesApp settings(int menu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesApp.class)
                .putExtra("com.evrivio.talking.photos.menu", menu);
        return Robolectric.buildActivity(PreferencesApp.class, intent).setup().get();
    }

    /**
     * Expects ACTION_VIEW with the URL string from the page resource as data; the tapped button
     * must start it.
     */
    private static void assertOpens(Activity screen, int button, int page) {
        screen.findViewById(button).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(screen.getString(page)), browser.getData());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void menuExtrasOpenTheSharedSubScreensAndTheRootOpensThemAgain() {
        // The root has the language setting but not the privacy one.
        PreferencesApp root = settings(0);
        assertNotNull(root.findPreference("APP_PREFERENCES_LANGUAGE"));
        assertNull(root.findPreference("APP_PREFERENCE_PRIVACY_SETTINGS"));
        String[] keys = {"APP_PREFERENCES_FONT_SIZE", "APP_PREFERENCES_COLOR_FRAME", "APP_PREFERENCES_BABYLON_TALK_LANGUAGE_EN"};
        // Menu n must show keys[n - 1] and must not show the root's language setting; for example
        // menu 2 shows the frame colour key.
        for (int menu = 1; menu <= 3; menu++) {
            PreferencesApp shown = settings(menu);
            assertNotNull(shown.findPreference(keys[menu - 1]));
            assertNull(shown.findPreference("APP_PREFERENCES_LANGUAGE"));
        }
        PreferenceScreen frame = (PreferenceScreen) root.findPreference("pref_frameformat");
        // Tapping the frame-format entry on the root does not open it in place: it starts
        // PreferencesApp again with menu 2, the frame colour screen.
        root.getPreferenceScreen().onItemClick(null, null, indexOf(root.getPreferenceScreen(), frame), 0);
        Intent again = shadowOf(root).getNextStartedActivity();
        assertEquals(PreferencesApp.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("com.evrivio.talking.photos.menu", 0));
    }

    /**
     * Compares by identity and returns -1 when the preference is not listed.
     */
    private static int indexOf(PreferenceScreen screen, Preference wanted) {
        // The root adapter lists the rows in display order, which is the position onItemClick
        // expects.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == wanted) return i;
        }
        return -1;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void checkAllSetsTheSavedLanguageBoxes() {
        // Writes the app's default preferences file, with German on and the check-all box on,
        // before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evrivio.talking.photos_preferences", 0).edit()
                .putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_DE", true)
                .putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL", true).commit();
        PreferencesApp babel = settings(3);
        CheckBoxPreference all = (CheckBoxPreference) babel.findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL");
        CheckBoxPreference german = (CheckBoxPreference) babel.findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_DE");
        assertTrue(german.isChecked());
        // Tapping the check-all box while it is on unchecks it and also unchecks the saved
        // language boxes.
        babel.getPreferenceScreen().onItemClick(null, null, indexOf(babel.getPreferenceScreen(), all), 0);
        assertFalse(all.isChecked());
        assertFalse(german.isChecked());
    }

    @Test
    public void aboutShowsVersionBannerAndLinks() {
        ActivityController<HelpAbout> controller = Robolectric.buildActivity(HelpAbout.class).setup();
        HelpAbout about = controller.get();
        // The about screen shows the fixed version text "Version 2.0".
        assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.about_version_txt)).getText().toString());
        LinearLayout copyRight = about.findViewById(R.id.llCopyRight);
        assertTrue(copyRight.getChildAt(0) instanceof AdView);
        assertOpens(about, R.id.btnWebPhotoTalks, R.string.url_home_page);
        assertOpens(about, R.id.btnWebExamples, R.string.url_examples);
        assertOpens(about, R.id.btnWebEula, R.string.url_eula);
        assertOpens(about, R.id.btnFacebook, R.string.url_facebook);
        assertOpens(about, R.id.btnTwitter, R.string.url_twitter);
        assertOpens(about, R.id.btnInstagram, R.string.url_instagram);
        // Destroy must take the banner out of the layout again.
        controller.pause().stop().destroy();
        assertEquals(0, countBanners(copyRight));
        // Stop must log a "stop HelpAbout" entry, as the main screen does for itself.
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("stop HelpAbout"));
    }

    @Test
    public void helpOnAddInfoAndOnGenerateTalkShowBannerAndLinks() {
        ActivityController<HelpAddInfo> addInfo = Robolectric.buildActivity(HelpAddInfo.class).setup();
        LinearLayout addInfoLayout = addInfo.get().findViewById(R.id.llHelpOnAdditionalInfo);
        // Exactly one banner while the screen is up.
        assertEquals(1, countBanners(addInfoLayout));
        assertOpens(addInfo.get(), R.id.btnWebContactUs, R.string.url_contact_us);
        assertOpens(addInfo.get(), R.id.btnWebExamples, R.string.url_examples);
        assertOpens(addInfo.get(), R.id.btnFacebook, R.string.url_facebook);
        addInfo.pause().stop().destroy();
        assertEquals(0, countBanners(addInfoLayout));

        ActivityController<HelpGenerateDialog> generate = Robolectric.buildActivity(HelpGenerateDialog.class).setup();
        LinearLayout generateLayout = generate.get().findViewById(R.id.llHelpOnGenerateTalk);
        assertEquals(1, countBanners(generateLayout));
        assertOpens(generate.get(), R.id.btnWebContactUs, R.string.url_contact_us);
        assertOpens(generate.get(), R.id.btnInstagram, R.string.url_instagram);
        generate.pause().stop().destroy();
        assertEquals(0, countBanners(generateLayout));
    }

    /**
     * Counts direct children only; a banner nested deeper would not be counted.
     */
    private static int countBanners(LinearLayout layout) {
        int banners = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) banners++;
        }
        return banners;
    }
}
