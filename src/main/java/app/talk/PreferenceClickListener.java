/*
 * Handles preference clicks for both the androidx and the framework preference APIs, one overload
 * each. The framework overload serves mode 2 and calls syncLanguageCheckboxes on the activity. The
 * androidx overload serves modes 0 and 1 through the fragment. Each constructor fixes the mode and
 * sets only the fields that mode uses. Both overloads return true, which marks the click as
 * handled.
 */
package app.talk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.evrivio.talking.photos.PreferencesApp;
import com.evrivio.talking.photos.TalkPreferenceFragment;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Mode 0 sets the language checkboxes from the 'Enable All' box; mode 1 runs the consent flow;
 * mode 2 is the 'Enable All' box of the first version's settings screen.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener,
		android.preference.Preference.OnPreferenceClickListener {
    public final TalkPreferenceFragment settingsFragment;
	public final int mode;
	public final PreferencesApp preferencesApp;

	public PreferenceClickListener(TalkPreferenceFragment fragment) {
		this.mode = 0;
		settingsFragment = fragment;
		preferencesApp = null;
	}
	
	/**
	 * consentForm is accepted but not stored; mode 1 reaches the consent form through
	 * UserMessagingPlatform.
	 */
	public PreferenceClickListener(TalkPreferenceFragment fragment, ConsentAndMenuHelper consentForm) {
		this.mode = 1;
        this.settingsFragment = fragment;
		preferencesApp = null;
    }

	public PreferenceClickListener(PreferencesApp activity) {
		this.mode = 2;
		settingsFragment = null;
		preferencesApp = activity;
	}

	@Override
	public final boolean onPreferenceClick(android.preference.Preference preference) {
		// preferencesApp is set only by the mode-2 constructor.
		preferencesApp.syncLanguageCheckboxes();
		return true;
	}

    @Override
	public final boolean onPreferenceClick(Preference preference)
	{
		switch (mode)
		{
			case 0:
				// Handle the click on the 'Enable All' button
				Context context = settingsFragment.requireContext();
				// The package name plus "_preferences" is the file that PreferenceManager uses for
				// default shared preferences, so these are the values behind the fragment's
				// checkboxes.
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

				// Check if the 'Enable All' button is checked or not
				Preference enableAllPref = settingsFragment.findPreference("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL");
				if (enableAllPref instanceof CheckBoxPreference) {
					CheckBoxPreference checkBoxPref = (CheckBoxPreference) enableAllPref;
					boolean isChecked = checkBoxPref.isChecked();

					// Get all preferences in the category
					Map<String, ?> allPreferences = sharedPrefs.getAll();
					// Only keys already stored in the file are visited, so a language checkbox
					// that was never saved is not changed.
					for (String key : allPreferences.keySet()) {
						// The 'Enable All' key is skipped, so its own state is what gets copied to
						// the others.
						if (key.startsWith("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_") && !key.equals("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL")) {
							Preference categoryPreference = settingsFragment.findPreference(key);
							if (categoryPreference != null && categoryPreference instanceof CheckBoxPreference) {
								((CheckBoxPreference) categoryPreference).setChecked(isChecked);
							}
						}
					}
				} else {
					Log.e("MySettingsFragment", "APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL is not a CheckBoxPreference.");
				}
				break;
			case 1:
				FragmentActivity activity = settingsFragment.requireActivity();
				ConsentErrorLogger errorLogger = new ConsentErrorLogger();
				// The error logger is the dismissal listener for the privacy options form.
				UserMessagingPlatform.showPrivacyOptionsForm(activity, errorLogger);
				break;
		}
		// A mode with no case, such as 2, does nothing here and still reports the click as
		// handled.
		return true;
	}
}
