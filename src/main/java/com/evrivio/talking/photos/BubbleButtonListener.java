/*
 * Starts PreferencesApp with an extra that names the page to open: 1 by default, or whatever
 * number a subclass passes.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Opens the first version's settings on the speech bubbles' page (FrameButtonListener: the frame's). */
class BubbleButtonListener implements View.OnClickListener {
	private final Activity activity;
	private final int menu;

	BubbleButtonListener(Activity activity) {
		this(activity, 1);
	}

	BubbleButtonListener(Activity activity, int menu) {
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		// The page number travels under this fixed extra key, so the screen that reads it must use
		// the same key.
		activity.startActivity(new Intent(activity, PreferencesApp.class).putExtra("com.evrivio.talking.photos.menu", menu));
	}
}
