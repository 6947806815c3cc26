/*
 * On API 30 and above, and only while the activity is neither finishing nor destroyed, stops the
 * window decor from fitting system windows. It then installs a ThrowHelper built with 0 as the
 * insets listener of the view with viewId. If that view is not found, no listener is set.
 */
package app.talk;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

// Sets up the window and attaches an insets listener to a view (API 30 and above).
public final class WindowInsetsRunnable implements Runnable {
	public final Activity activity;
	public final int viewId;

	public WindowInsetsRunnable(int viewId, Activity activity) {
		this.activity = activity;
		this.viewId = viewId;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing() && !activity.isDestroyed() && Build.VERSION.SDK_INT >= 30) {
			WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
			View rootView = activity.findViewById(this.viewId);
			if (rootView != null) {
				ThrowHelper listener = new ThrowHelper(0);
				ViewCompat.setOnApplyWindowInsetsListener(rootView, listener);
			}
		}
	}
}
