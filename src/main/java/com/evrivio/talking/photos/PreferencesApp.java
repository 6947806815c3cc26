/*
 * Preference screen built from the shared preferences XML, with its settings category removed. An
 * int extra picks the view: 1, 2 and 3 jump straight to a nested screen, and any other value keeps
 * the full tree. On devices with a small memory class, the picture size list is cut to its first
 * two choices. syncLanguageCheckboxes copies the state of the un-check-all box onto every stored
 * language checkbox.
 */
package com.evrivio.talking.photos;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Set;

import app.talk.PreferenceClickListener;

public class PreferencesApp extends PreferenceActivity {

	private int menuType = 0;
	
	/**
	 * Only keys already present in the default shared preferences are visited, so a language box
	 * with no stored value is left untouched. findPreference must return a CheckBoxPreference for
	 * each such key. The control key itself is skipped, so it keeps the state being copied.
	 */
	public final void syncLanguageCheckboxes() {
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(this);
			Boolean unCheckAll = true;
			Boolean selectAll;
			// When the control is checked, every language box gets checked; when it is unchecked,
			// every one gets cleared.
			if (((CheckBoxPreference) findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL")).isChecked())
				selectAll = true;
			else
				selectAll = false;			
		Set<String> set = prefs.getAll().keySet();
		for (String key : set) {
			if (key.startsWith("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_")) {
				if (!key.equals("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL")) {
					((CheckBoxPreference) findPreference(key)).setChecked(selectAll);
				}
			}
		}
	}
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		menuType = intent.getIntExtra("com.evrivio.talking.photos.menu", 0);
		addPreferencesFromResource(R.xml.preferences);
		// The shared file's privacy entry belongs to the consent step, which this screen has not.
		getPreferenceScreen().removePreference(findPreference("APP_CAT_SETTINGS"));
		// Example: a memory class of 16 keeps only entries and values 0 and 1, while 24 or more
		// keeps the full list.
		if (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() < 24) {
			ListPreference listPreference = (ListPreference) findPreference("APP_PREFERENCES_PICTURE_SIZE");
			CharSequence[] entries = listPreference.getEntries();
			CharSequence[] entryValues = listPreference.getEntryValues();
			listPreference.setEntries(new String[] {entries[0].toString(), entries[1].toString()});
			listPreference.setEntryValues(new String[] {entryValues[0].toString(), entryValues[1].toString()});
		}
		if (menuType == 1)
			// jump directly to the right preferences screen
		    setPreferenceScreen((PreferenceScreen) findPreference("pref_bubbleformat"));
		else if (menuType == 2)
			// jump directly to the right preferences screen
		    setPreferenceScreen((PreferenceScreen) findPreference("pref_frameformat"));
		else if (menuType == 3)
			// jump directly to the right preferences screen
		    setPreferenceScreen((PreferenceScreen) findPreference("pref_babylon"));
		// Runs after the screen switch, so the lookup uses whichever screen is now set. The
		// listener is attached for the language screen (3) and for the full tree (0 or any other
		// value).
		if ((menuType != 1) && (menuType != 2))
			findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL").
			setOnPreferenceClickListener(new PreferenceClickListener(this));
	}

	// Report activity start/stop to analytics
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
