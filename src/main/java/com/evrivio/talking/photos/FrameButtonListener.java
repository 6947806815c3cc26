/*
 * Does the same launch as BubbleButtonListener, but passes 2 as the page extra.
 */
package com.evrivio.talking.photos;

import android.app.Activity;

/** Opens the first version's settings on the frame's page. */
final class FrameButtonListener extends BubbleButtonListener {

	FrameButtonListener(Activity activity) {
		super(activity, 2);
	}
}
