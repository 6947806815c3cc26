/*
 * Builds android.resource Uris for drawables in the app's own package.
 */
package com.evrivio.talking.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/** Helpers of the first version's main screen. */
final class TalkInPicHelper {

	private TalkInPicHelper() {
	}

	/** The Uri of a picture the app ships; resource names are in lower case, as testpic_1. */
	static Uri createAndroidResourceUri(Context context, String name) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/drawable/"
				+ name.toLowerCase(java.util.Locale.ROOT));
	}
}
