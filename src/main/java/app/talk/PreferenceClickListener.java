package app.talk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.evrivio.talking.photos.TalkPreferenceFragment;
import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.gms.internal.consent_sdk.e2_2;
import com.google.android.gms.internal.consent_sdk.j7_2;
import com.google.android.gms.internal.consent_sdk.m7_2;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Mode 0 sets the language checkboxes from the 'Enable All' box; mode 1 runs the consent flow.
 */
public final class PreferenceClickListener implements y0.k_2 {
    public final TalkPreferenceFragment settingsFragment;
	public final int mode;

	public PreferenceClickListener(TalkPreferenceFragment fragment) {
		this.mode = 0;
		settingsFragment = fragment;
	}
	
	public PreferenceClickListener(TalkPreferenceFragment fragment, androidx.fragment.app.e0_2 consentForm) {
		this.mode = 1;
        this.settingsFragment = fragment;
    }

    @Override
	public final void b(Preference preference)
	{
		switch (mode)
		{
			case 0:
				// Handle the click on the 'Enable All' button
				Context context = settingsFragment.F();
				// This is the file name androidx preference uses for its default preferences.
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

				// Check if the 'Enable All' button is checked or not
				Preference enableAllPref = settingsFragment.K("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL");
				if (enableAllPref instanceof CheckBoxPreference) {
					CheckBoxPreference checkBoxPref = (CheckBoxPreference) enableAllPref;
					boolean isChecked = checkBoxPref.c0;

					// Get all preferences in the category
					Map<String, ?> allPreferences = sharedPrefs.getAll();
					// Only keys already saved are visited, so a checkbox that was never stored
					// keeps its state; the master key is skipped so it is not overwritten.
					for (String key : allPreferences.keySet()) {
						if (key.startsWith("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_") && !key.equals("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL")) {
							Preference categoryPreference = settingsFragment.K(key);
							if (categoryPreference != null && categoryPreference instanceof CheckBoxPreference) {
								((CheckBoxPreference) categoryPreference).w(isChecked);
							}
						}
					}
				} else {
					Log.e("MySettingsFragment", "APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL is not a CheckBoxPreference.");
				}
				break;
			case 1:
				g.k_2 activity = settingsFragment.E();
				ConsentErrorLogger errorLogger = new ConsentErrorLogger();

				com.google.android.gms.internal.consent_sdk.q_2 form = (com.google.android.gms.internal.consent_sdk.q_2) ((com.google.android.gms.internal.consent_sdk.j7_2) com.google.android.gms.internal.consent_sdk.d_2.r(activity).e_2).zzb();

				com.google.android.gms.internal.consent_sdk.h0_2.a();

				com.google.android.gms.internal.consent_sdk.b3_2 infoService = (com.google.android.gms.internal.consent_sdk.b3_2) ((com.google.android.gms.internal.consent_sdk.j7_2) com.google.android.gms.internal.consent_sdk.d_2.r(activity).h).zzb();

				// Each failure branch posts a distinct code, 0 to 3, to errorLogger through
				// h0_2.a.
				if (infoService == null) {
					com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(errorLogger, 0));
				} else if (infoService.c.c.get() == null && infoService.b() != 2) {
					com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(errorLogger, 1));
					if (infoService.d()) {
						boolean retryInProgress;
						// Read under the infoService.e lock; if a retry is already running, none
						// is started here.
						synchronized (infoService.e) {
							retryInProgress = infoService.h;
						}
						if (!retryInProgress) {
							infoService.c(true);
							com.google.android.gms.internal.consent_sdk.d_2 loader = infoService.b;
							m7_2 retryTask = new m7_2(loader, activity, infoService.i, new e2_2(infoService), new e2_2(infoService), 0);
							((Executor) loader.c).execute(retryTask);
							// Returning here skips the warning below, which is logged only when no
							// retry was started.
							return;
						}
					}
					Log.w("UserMessagingPlatform", "Retry request is not executed. consentInfoUpdateHasBeenCalled=" +
							infoService.d() + ", retryRequestIsInProgress=" + infoService.e());

				} else if (infoService.b() == 2) {
					com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(errorLogger, 2));

				} else {
					com.google.android.gms.internal.consent_sdk.m_2 f = (com.google.android.gms.internal.consent_sdk.m_2) form.d.get();
					if (f == null) {
						com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(errorLogger, 3));
					} else {
						// Runs only when a form is present; otherwise code 3 goes to errorLogger.
						f.a(activity, errorLogger);

						form.b.execute(new com.google.android.gms.internal.consent_sdk.j_2(1, form));
					}

				}

				break;
		}
	}
}
