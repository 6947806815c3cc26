/*
 * Resets the activity's requested orientation to unspecified, so the device's own rotation applies
 * again once the picture is shown.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Undoes what a screen holds while it loads: the orientation locked until the picture is shown. */
final class StateHelper {

	private StateHelper() {
	}

	static void resetState(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
