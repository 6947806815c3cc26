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

import com.google.android.gms.internal.consent_sdk.b3_2;

import compat.ViewCompat;
import compat.ViewStore;

import app.talk.PreferenceClickListener;
import app.talk.ThrowHelper;

import java.util.WeakHashMap;

import prefs.PreferenceFragmentCompat;
import prefs.PreferenceInflater;
import prefs.PreferenceManager;

/**
 * Preference screen inflated from R.xml.preferences. It trims the picture size choices by device
 * level and sets click actions for the current menu and consent state.
 */
public class TalkPreferenceFragment extends PreferenceFragmentCompat {

    public int menuType = 0;

    /** Inflates the preference hierarchy and adapts it to the opened menu */
    @Override
    public final void onCreatePreferences(String rootKey){
        // Requires the manager created in super.onCreate; when it is null, the RuntimeException at
        // the end is thrown.
        final PreferenceManager preferenceManager = this.preferenceManager;
        if (preferenceManager != null) {
            Context context = this.requireContext();

            // Held true while the hierarchy is inflated and attached. The pending editor is then
            // applied once before the flag is cleared.
            preferenceManager.noCommit = true;
            PreferenceInflater preferenceInflater = new PreferenceInflater(context, preferenceManager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.preferences);
            PreferenceGroup preferenceGroup;

            try {
                preferenceGroup = preferenceInflater.inflate(parser);
            } finally {
                // Closed even when inflation throws.
                parser.close();
            }

            PreferenceScreen preferenceScreen = (PreferenceScreen) preferenceGroup;
            preferenceScreen.onAttachedToHierarchy(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.editor;
            if (editor != null) {
                editor.apply();
            }
            preferenceManager.noCommit = false;

            final Preference preference;
            // A non-null root must name a PreferenceScreen, or IllegalArgumentException is thrown.
            // A null root shows the whole inflated tree.
            if (rootKey != null) {
                preference = preferenceScreen.findPreference(rootKey);
                if (!(preference instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            } else {
                preference = preferenceScreen;
            }

            final PreferenceScreen preferenceScreen2 = (PreferenceScreen) preference;
            final PreferenceManager preferenceManager2 = this.preferenceManager;
            final PreferenceGroup preferenceScreen3 = preferenceManager2.preferenceScreen;
            boolean attached = false;
            // Swapped only when the screen differs; the previous screen is detached first.
            if (preferenceScreen2 != preferenceScreen3) {
                if (preferenceScreen3 != null) {
                    preferenceScreen3.onDetached();
                }
                preferenceManager2.preferenceScreen = preferenceScreen2;
                attached = true;
            }

            if (attached) {
                screenChanged = true;
                // Before the view exists only the flag is set. Afterwards at most one message 1 is
                // queued at a time.
                if (viewCreated) {
                    Handler handler = this.handler;
                    final int what = 1;
                    if (!handler.hasMessages(what)) {
                        handler.obtainMessage(what).sendToTarget();
                    }
                }
            }

            Bundle arguments = getArguments();
            if (arguments != null) {
                // Missing arguments or key leave menuType at 0.
                this.menuType = arguments.getInt("com.evrivio.talking.photos.menu", 0);
            }

            // Trim the picture size choices according to the device level
            int deviceLevel = MyApplication.deviceLevel;
            ListPreference photoSizePreference = (ListPreference) findPreference("APP_PREFERENCES_PICTURE_SIZE");
            if (photoSizePreference != null) {
                CharSequence[] photoSizeValues = photoSizePreference.getEntries();
                CharSequence[] photoSizeKeys = photoSizePreference.getEntryValues();

                if (deviceLevel <= 24) {
                    String[] newSizeValues = new String[]{photoSizeValues[0].toString(), photoSizeValues[1].toString()};
                    String[] newSizeKeys = new String[]{photoSizeKeys[0].toString(), photoSizeKeys[1].toString()};

                    photoSizePreference.setEntries(newSizeValues);
                    photoSizePreference.setEntryValues(newSizeKeys);

                    // check for a previous possible illegal operation
                    if(Integer.parseInt(photoSizePreference.getValue()) > 2){
                        photoSizePreference.setDefaultValue("2");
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

            androidx.fragment.app.e0_2 umPConsent = new androidx.fragment.app.e0_2(this.requireActivity());

            Preference btnPrivacySettings = findPreference("APP_PREFERENCE_PRIVACY_SETTINGS");
            PreferenceCategory catSettings = (PreferenceCategory) findPreference("APP_CAT_SETTINGS");

            // The privacy button is shown and given a click action only when the status equals 3.
            // Otherwise the button and the settings category are both hidden.
            if(btnPrivacySettings != null ) {
                int consentStatus = ((b3_2) umPConsent.r).b();
                if (consentStatus == 3) {
                    if (!btnPrivacySettings.isVisible()) {
                        btnPrivacySettings.setVisible(true);
                    }
                    btnPrivacySettings.setOnPreferenceClickListener(new PreferenceClickListener(this, umPConsent));
                }
                else {
                    if (btnPrivacySettings.isVisible()) {
                        btnPrivacySettings.setVisible(false);
                    }
                    if (catSettings != null && catSettings.isVisible()) {
                        catSettings.setVisible(false);
                    }
                }
            }

        } else {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view is null before a view is created; the delegate is set only when it exists.
        if (this.getListView() != null) {
            RecyclerView listView = this.getListView();
            WeakHashMap views = ViewStore.views;
            ViewCompat.setAccessibilityDelegate(
                    listView,
                    new ThrowHelper(1)
            );
        }
    }


}
