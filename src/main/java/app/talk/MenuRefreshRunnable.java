/*
 * Asks the framework to rebuild the activity's options menu; after invalidateOptionsMenu,
 * onCreateOptionsMenu runs again the next time the menu is needed.
 */
package app.talk;

import android.app.Activity;

/**
 * Posted on the start screen's toolbar on each resume:
 * the toolbar's menu is built again, so it is up to date when the screen comes back.
 */
public final class MenuRefreshRunnable implements Runnable {
    public final Activity activity;

    public MenuRefreshRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.invalidateOptionsMenu();
    }
}
