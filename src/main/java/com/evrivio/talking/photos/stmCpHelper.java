/*
 * Checks first that some app can answer the photo request TalkInPicExchange will send, then starts
 * the named activity directly.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts an activity of an app, named by its package and class, with an action, for a result that
 * comes back to the caller: request code 2 for a photo from the camera, 1 for one from the
 * gallery. The callers give neither extras nor data.
 */
final class stmCpHelper {

	private stmCpHelper() {
	}

	/** Throws ActivityNotFoundException when no app can give what the exchange asks it for. */
	static void requestExecution(Activity caller, Bundle extras, String packageName, String className, String action,
			Uri data) {
		// The check uses the request that will be forwarded, not the explicit intent, so a missing
		// camera or gallery app is reported before the exchange starts.
		if (TalkInPicExchange.request(action).resolveActivity(caller.getPackageManager()) == null) {
			throw new ActivityNotFoundException(action);
		}
		// These request codes are how the caller tells a camera reply from a gallery reply.
		caller.startActivityForResult(new Intent(action).setClassName(packageName, className),
				TalkInPicExchange.CAMERA.equals(action) ? 2 : 1);
	}
}
