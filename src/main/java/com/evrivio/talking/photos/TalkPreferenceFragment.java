/*
 * Preference fragment that inflates the app's preference XML from the root key chosen by
 * TalkPreference and adjusts the result before it is shown. It keeps only as many picture size
 * choices as the device level allows and pulls a stored size back into range. It attaches a click
 * listener to the un-check-all action except in menus 1 and 2, and shows the privacy settings
 * entry only when the consent information says privacy options are required. Once the view exists,
 * it sets a window insets listener on the list.
 */
package com.evrivio.talking.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;

import app.talk.ConsentAndMenuHelper;
import app.talk.PreferenceClickListener;
import app.talk.ThrowHelper;

import java.util.WeakHashMap;

public class TalkPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * The menu chosen by the host activity, read from the arguments; it stays 0 when no arguments
     * were passed.
     */
    public int menuType = 0;

    /** Inflates the preference hierarchy and adapts it to the opened menu */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        final PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null) {
            // rootKey comes from the PREFERENCE_ROOT argument and is null for the whole hierarchy;
            // each findPreference below finds only entries under the chosen root.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            Bundle arguments = getArguments();
            if (arguments != null) {
                this.menuType = arguments.getInt("com.evrivio.talking.photos.menu", 0);
            }

            // Trim the picture size choices according to the device level
            int deviceLevel = MyApplication.deviceLevel;
            // This is null when the entry lies outside the inflated root, and then the size list
            // is left as it is.
            ListPreference photoSizePreference = (ListPreference) findPreference("APP_PREFERENCES_PICTURE_SIZE");
            if (photoSizePreference != null) {
                // photoSizeValues holds the displayed labels and photoSizeKeys the stored values;
                // both are cut to the same count, so they stay paired.
                CharSequence[] photoSizeValues = photoSizePreference.getEntries();
                CharSequence[] photoSizeKeys = photoSizePreference.getEntryValues();

                // Level 24 or below keeps the first two choices, up to 32 the first three, up to
                // 48 the first five, and above 48 the full list. The resource must have at least
                // that many entries, or the indexing fails.
                if (deviceLevel <= 24) {
                    String[] newSizeValues = new String[]{photoSizeValues[0].toString(), photoSizeValues[1].toString()};
                    String[] newSizeKeys = new String[]{photoSizeKeys[0].toString(), photoSizeKeys[1].toString()};

                    photoSizePreference.setEntries(newSizeValues);
                    photoSizePreference.setEntryValues(newSizeKeys);

                    // check for a previous possible illegal operation
                    if(Integer.parseInt(photoSizePreference.getValue()) > 2){
                        photoSizePreference.setDefaultValue("2");
                        // setValue also saves the value, so the reset lasts beyond this screen.
                        photoSizePreference.setValue("2");
                    }
                }
                else if (deviceLevel <= 32) {
                    String[] newSizeValues = new String[]{photoSizeValues[0].toString(), photoSizeValues[1].toString(), photoSizeValues[2].toString()};
                    String[] newSizeKeys = new String[]{photoSizeKeys[0].toString(), photoSizeKeys[1].toString(), photoSizeKeys[2].toString()};

                    photoSizePreference.setEntries(newSizeValues);
                    photoSizePreference.setEntryValues(newSizeKeys);

                    // check for a previous possible illegal operation
                    if(Integer.parseInt(photoSizePreference.getValue()) > 3){
                        photoSizePreference.setDefaultValue("3");
                        photoSizePreference.setValue("3");
                    }
                }
                else if (deviceLevel <= 48) {
                    String[] newSizeValues = new String[]{photoSizeValues[0].toString(), photoSizeValues[1].toString(), photoSizeValues[2].toString(), photoSizeValues[3].toString(), photoSizeValues[4].toString()};
                    String[] newSizeKeys = new String[]{photoSizeKeys[0].toString(), photoSizeKeys[1].toString(), photoSizeKeys[2].toString(), photoSizeKeys[3].toString(), photoSizeKeys[4].toString()};

                    photoSizePreference.setEntries(newSizeValues);
                    photoSizePreference.setEntryValues(newSizeKeys);

                    // check for a previous possible illegal operation
                    if(Integer.parseInt(photoSizePreference.getValue()) > 5){
                        photoSizePreference.setDefaultValue("5");
                        photoSizePreference.setValue("5");
                    }
                }

            }


            // The un-check-all action is attached outside the bubble and frame menus
            if (this.menuType != 1 && this.menuType != 2) {
                Preference preferenceCheckbox = findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL");
                if (preferenceCheckbox != null) {
                    preferenceCheckbox.setOnPreferenceClickListener(new PreferenceClickListener(this));
                }
            }

            ConsentAndMenuHelper umPConsent = new ConsentAndMenuHelper(this.requireActivity());

            Preference btnPrivacySettings = findPreference("APP_PREFERENCE_PRIVACY_SETTINGS");
            PreferenceCategory catSettings = (PreferenceCategory) findPreference("APP_CAT_SETTINGS");

            if(btnPrivacySettings != null ) {
                ConsentInformation.PrivacyOptionsRequirementStatus consentStatus = umPConsent.consentInformation.getPrivacyOptionsRequirementStatus();
                // Only REQUIRED makes the button visible and clickable, and only then is the
                // helper passed to its listener.
                if (consentStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    if (!btnPrivacySettings.isVisible()) {
                        btnPrivacySettings.setVisible(true);
                    }
                    btnPrivacySettings.setOnPreferenceClickListener(new PreferenceClickListener(this, umPConsent));
                }
                else {
                    if (btnPrivacySettings.isVisible()) {
                        btnPrivacySettings.setVisible(false);
                    }
                    // The whole settings category is hidden along with the button, together with
                    // any other entries it holds.
                    if (catSettings != null && catSettings.isVisible()) {
                        catSettings.setVisible(false);
                    }
                }
            }

        } else {
            // Without a preference manager nothing can be inflated, so creation fails here.
            throw new RuntimeException("This should be called after super.onCreate.");
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Called first so that the list view already exists when it is read below.
        super.onViewCreated(view, savedInstanceState);
        // The list view is null before a view is created; the listener is set only when it exists.
        if (this.getListView() != null) {
            RecyclerView listView = this.getListView();
            // Replaces the list's default inset handling with this listener.
            ViewCompat.setOnApplyWindowInsetsListener(
                    listView,
                    new ThrowHelper(1)
            );
        }
    }


}
