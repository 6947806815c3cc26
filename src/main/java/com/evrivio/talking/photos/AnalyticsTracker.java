/*
 * Keeps the first version's event calls working by passing category, action and label to
 * PhotoUtils.logSelectContent; value and context are not used.
 */
package com.evrivio.talking.photos;

import android.content.Context;

import app.talk.PhotoUtils;

/** The first version's analytics events, logged as this version logs a selection. */
final class AnalyticsTracker {

	private AnalyticsTracker() {
	}

	static void sendEvent(String category, String action, String label, Long value, Context context) {
		PhotoUtils.logSelectContent(category, action, label);
	}
}
