/*
 * One class with two jobs, chosen by constructor. The one-argument form fetches the UMP consent
 * information for the activity. The two-argument form leaves that null and takes a kind, as the
 * start screen's toolbar listener does with kind 12. A menu click logs the item, opens settings or
 * about, and reports false.
 */
package app.talk;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkPreference;
import com.evrivio.talking.photos.TalkScreenAbout;
import com.evrivio.talking.photos.TalkScreenStartGallery;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Made with an activity alone it is the consent manager, holding
 * the UMP consent information. Kind 12 is the start screen's toolbar menu handler: Settings opens
 * TalkPreference (menu extra 0), About opens TalkScreenAbout.
 */
public final class ConsentAndMenuHelper implements Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final Activity activity;
    public final ConsentInformation consentInformation;

    public ConsentAndMenuHelper(Activity activity) {
        this.kind = 0;
        this.activity = activity;
        // Kind is 0 here, and this is the only constructor that fills consentInformation.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public ConsentAndMenuHelper(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
        this.consentInformation = null;
    }

    /** Every selection is logged first; returning false reports the click as unhandled. */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Holds only when activity is the start screen, as it is for the kind 12 listener; any
        // other activity throws ClassCastException.
        TalkScreenStartGallery s = (TalkScreenStartGallery) activity;
        PhotoUtils.logMenuSelection(s.simpleName, menuItem, s.getApplication());
        if (menuItem.getItemId() == R.id.tbrSettings) {
            // Settings passes 0 under the menu extra key. Items other than Settings and About are
            // only logged and open nothing.
            s.startActivity(new Intent(s, TalkPreference.class).putExtra("com.evrivio.talking.photos.menu", 0));
        } else if (menuItem.getItemId() == R.id.tbrAbout) {
            s.startActivity(new Intent(s, TalkScreenAbout.class));
        }
        return false;
    }
}
