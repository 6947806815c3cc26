package y5;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/**
 * App code under a library name (kind 13), posted on the start screen's toolbar on each resume:
 * the toolbar's menu is built again, so it is up to date when the screen comes back.
 */
public final class a_2 implements Runnable {
    public final Activity activity;
    public final int kind;
    public final Toolbar toolbar;

    public a_2(Activity activity, int kind, Toolbar toolbar) {
        this.activity = activity;
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        activity.invalidateOptionsMenu();
    }
}
