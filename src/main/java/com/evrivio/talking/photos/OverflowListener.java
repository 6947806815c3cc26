/*
 * Lets the menu button of any old screen open DialogHelper.showOverflowMenu, which picks its help
 * entry by the activity's class.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.view.View;

/** Opens a first version's screen's menu. */
final class OverflowListener implements View.OnClickListener {
	private final Activity activity;

	OverflowListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		DialogHelper.showOverflowMenu(activity);
	}
}
