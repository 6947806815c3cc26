/*
 * Robolectric tests that open the settings activity with each menu extra, drive its preference
 * fragments and check the About screen. The `settings` helper builds a `TalkPreference` whose menu
 * extra selects the screen shown, and `shown` runs pending main-looper work before reading the
 * fragment that sits in the content container. Tests change preferences by clicking or setting
 * values; one then opens `TalkScreenEdit` to check that it reads the stored values. The
 * privacy-options status is static, so it is reset after every test.
 */
package com.evrivio.talking.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.talk.CropOverlayView;

/** The settings and About screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Tests that set the status to REQUIRED would otherwise leave it set for later tests, where
     * the privacy preference would wrongly be visible.
     */
    @After
    public void resetConsent() {
        UserMessagingPlatform.privacyOptionsStatus = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /**
     * setup() runs the activity through create, start and resume, so the fragment transaction is
     * already queued when the activity is returned.
     */
    private static TalkPreference settings(int menu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkPreference.class)
                .putExtra("com.evrivio.talking.photos.menu", menu);
        return Robolectric.buildActivity(TalkPreference.class, intent).setup().get();
    }

    /**
     * The fragment commit and any nested-screen replacement are posted to the main looper, so it
     * is idled before the fragment is looked up; skipping this returns a stale or null fragment.
     */
    private static PreferenceFragmentCompat shown(TalkPreference activity) {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Menu 0 opens the root screen; menus 1 to 3 map to keys[menu - 1], so menu 2 must show the
     * frame-colour preference and must not show the root's language entry.
     */
    @Test
    public void menuExtrasOpenTheirSubScreens() {
        assertNotNull(shown(settings(0)).findPreference("APP_PREFERENCES_LANGUAGE"));
        String[] keys = {"APP_PREFERENCES_FONT_SIZE", "APP_PREFERENCES_COLOR_FRAME", "APP_PREFERENCES_BABYLON_TALK_LANGUAGE_EN"};
        for (int menu = 1; menu <= 3; menu++) {
            PreferenceFragmentCompat fragment = shown(settings(menu));
            assertNotNull(fragment.findPreference(keys[menu - 1]));
            assertNull(fragment.findPreference("APP_PREFERENCES_LANGUAGE"));
        }
    }

    /**
     * Clicking the nested-screen preference replaces the root with a fragment keyed
     * "pref_frameformat" and adds one back-stack entry, and back pops it to the root again.
     */
    @Test
    public void nestedScreenOpensOnBackStack() {
        TalkPreference activity = settings(0);
        shown(activity).findPreference("pref_frameformat").performClick();
        PreferenceFragmentCompat nested = shown(activity);
        assertEquals("pref_frameformat", nested.getPreferenceScreen().getKey());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(shown(activity).findPreference("APP_PREFERENCES_LANGUAGE"));
    }

    @Test
    public void pictureSizesAreTrimmedByDeviceLevel() {
        // The device level is stored before the activity starts, because the picture-size list is
        // built from it when the screen is created.
        MyApplication.deviceLevel = 32;
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evrivio.talking.photos_preferences", 0)
                .edit().putString("APP_PREFERENCES_PICTURE_SIZE", "6").commit();
        // The list is cut to three entries, so the stored value "6" no longer fits and is replaced
        // with "3".
        ListPreference sizes = shown(settings(0)).findPreference("APP_PREFERENCES_PICTURE_SIZE");
        assertEquals(3, sizes.getEntryValues().length);
        assertEquals("3", sizes.getValue());
    }

    @Test
    public void checkAllSetsEveryLanguageBox() {
        PreferenceFragmentCompat fragment = shown(settings(3));
        CheckBoxPreference all = fragment.findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL");
        // One click on this box leaves it unchecked and clears every language box listed below
        // with it.
        all.performClick();
        assertFalse(all.isChecked());
        for (String code : new String[]{"EN", "DE", "SL", "ES", "FR", "IT", "PT", "IN", "MY", "RU", "ZH"}) {
            assertFalse(code, ((CheckBoxPreference) fragment.findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_" + code)).isChecked());
        }
    }

    @Test
    public void privacyOptionsShowOnlyWhenRequiredAndOpenTheForm() {
        // With the default NOT_REQUIRED status the preference is hidden; each check opens a fresh
        // activity because visibility is decided as the screen is built.
        assertFalse(shown(settings(0)).findPreference("APP_PREFERENCE_PRIVACY_SETTINGS").isVisible());
        UserMessagingPlatform.privacyOptionsStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        Preference privacy = shown(settings(0)).findPreference("APP_PREFERENCE_PRIVACY_SETTINGS");
        assertTrue(privacy.isVisible());
        privacy.performClick();
        // The form's display is detected only through its log line under the
        // "UserMessagingPlatform" tag.
        assertTrue(ShadowLog.getLogsForTag("UserMessagingPlatform").toString().contains("privacy options form shown"));
    }

    @Test
    public void valuesSetHereChangeTheEditor() {
        // setValue persists to the default shared preferences, which the editor reads when it is
        // created.
        PreferenceFragmentCompat fragment = shown(settings(0));
        ((ListPreference) fragment.findPreference("APP_PREFERENCES_COLOR_FRAME")).setValue("4");
        ((ListPreference) fragment.findPreference("APP_PREFERENCES_FONT_SIZE")).setValue("4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TalkScreenEdit.class)
                .putExtra("com.evrivio.from", "com.evrivio.talking.photos.TalkScreenStartGallery");
        TalkScreenEdit editor = Robolectric.buildActivity(TalkScreenEdit.class, open).create().get();
        // Only create() is run, so the frame colour and font size come from onCreate alone: the
        // stored "4" becomes Color.RED and 0.12f.
        assertEquals(Color.RED, editor.frameColor);
        assertEquals(0.12f, editor.fontSize, 0f);
    }

    @Test
    public void aboutShowsVersionAndOpensLicencePage() {
        TalkScreenAbout about = Robolectric.buildActivity(TalkScreenAbout.class).setup().get();
        assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.about_version_txt)).getText().toString());
        ViewGroup background = about.findViewById(R.id.rlBackground);
        // The crop overlay is the first child and the dialog layout the last, so the dialog is
        // drawn on top of the overlay.
        assertTrue(background.getChildAt(0) instanceof CropOverlayView);
        assertEquals(R.id.llAboutDialog, background.getChildAt(background.getChildCount() - 1).getId());
        about.findViewById(R.id.btnWebEula).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(about.getString(R.string.url_eula)), page.getData());
    }
}
