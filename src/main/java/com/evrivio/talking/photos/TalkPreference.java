/*
 * Activity that hosts the app's preference screens in its content area. On first creation it turns
 * the menu extra of its Intent into a preference root key and opens TalkPreferenceFragment with
 * both values. Later, when a preference asks for a fragment, openPreferenceFragment replaces the
 * content with that fragment, rooted at the preference's key, and pushes the step onto the back
 * stack.
 */
package com.evrivio.talking.photos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import base.BaseActivity;

public class TalkPreference extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment that was already committed, so
        // adding it again here would put a second copy on screen.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final int menuType = intent.getIntExtra("com.evrivio.talking.photos.menu", 0);

            final String preferencePage;

            // Menu 1 maps to the bubble format screen, 2 to frame format and 3 to babylon; any
            // other value, including the default 0, leaves the root null so the whole hierarchy is
            // shown.
            if (menuType == 1) {
                preferencePage = "pref_bubbleformat";
            } else if (menuType == 2) {
                preferencePage = "pref_frameformat";
            } else if (menuType == 3) {
                preferencePage = "pref_babylon";
            } else {
                preferencePage = null;
            }

            final Fragment f = new TalkPreferenceFragment();
            final Bundle args = new Bundle();
            args.putInt("com.evrivio.talking.photos.menu", menuType);
            // PreferenceFragmentCompat reads this argument and passes it to onCreatePreferences as
            // rootKey.
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferencePage);
            f.setArguments(args);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // Not added to the back stack, so Back from this first screen leaves the activity.
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, f, null)
                    .commit();
        }
    }

    /** A nested preference screen that names a fragment opens through openPreferenceFragment. */
    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        return openPreferenceFragment(pref);
    }

    /**
     * Returns false and changes nothing when the preference names no fragment; otherwise it
     * returns true once the transaction is committed.
     */
    public final boolean openPreferenceFragment(Preference pref) {
        final String fragmentName = pref.getFragment();
        final String key = pref.getKey();

        if (TextUtils.isEmpty(fragmentName)) {
            FirebaseAnalytics firebaseAnalytics = MyApplication.analytics;
            Log.w("PhotoTalks2", "Attempted to open a fragment for a preference without a " +
                    "'android:fragment' attribute: " + key);
            return false;
        }

        Bundle args = pref.getExtras();
        if (args == null) {
            args = new Bundle();
        }

        // Makes the opened fragment start at the nested screen whose key is the preference's own
        // key.
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", key);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();
        ClassLoader classLoader = getClassLoader();
        // Builds the fragment from its class name through the manager's factory, which throws if
        // that class cannot be instantiated.
        Fragment f = fragmentFactory.instantiate(classLoader, fragmentName);
        f.setArguments(args);

        FragmentManager fragmentManager2 = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager2.beginTransaction()
                .replace(android.R.id.content, f, null);

        if (!transaction.isAddToBackStackAllowed()) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        } else {
            // Back then pops this screen and returns to the one that opened it.
            transaction.addToBackStack(null);

            transaction.commit();
            return true;
        }
    }
}
