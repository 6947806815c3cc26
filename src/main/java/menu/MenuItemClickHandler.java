/*
 * Casts target to TalkScreenSetDialog, logs the chosen item and, for tbrSettings alone, opens the
 * settings screen.
 */
package menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.talk.PhotoUtils;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkPreference;
import com.evrivio.talking.photos.TalkScreenSetDialog;

/**
 * Toolbar menu handler of TalkScreenSetDialog (type 12, target the screen).
 */
public final class MenuItemClickHandler implements Toolbar.OnMenuItemClickListener {
    public final int type;
    public final Object target;

    public MenuItemClickHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Every selection is logged first; only tbrSettings opens TalkPreference, with menu extra 0.
     * Returning false reports the click as unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // target must be a TalkScreenSetDialog, or the cast throws a ClassCastException.
        TalkScreenSetDialog s = (TalkScreenSetDialog) target;

        PhotoUtils.logMenuSelection(s.simpleName, menuItem, s.getApplication());

        switch (menuItem.getItemId()) {
            case R.id.tbrSettings:
                s.startActivity(
                        new Intent(s, TalkPreference.class).putExtra("com.evrivio.talking.photos.menu", 0)
                );
                break;
        }

        return false;
    }
}
