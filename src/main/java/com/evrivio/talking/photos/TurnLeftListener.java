/*
 * A click adds the step to the shared pictureOrientation and starts an ImageTask that turns the
 * shown bitmap by that step; TurnRightListener uses the same code with 90 degrees.
 */
package com.evrivio.talking.photos;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Turns the picture of the first version's add-info screen a quarter to the left; the turn, kept
 * in whole quarters, goes on to the talk screen.
 */
class TurnLeftListener implements View.OnClickListener {
	private final TalkInPicAddInfo screen;
	private final float degrees;

	TurnLeftListener(TalkInPicAddInfo screen) {
		this(screen, 270);
	}

	TurnLeftListener(TalkInPicAddInfo screen, float degrees) {
		this.screen = screen;
		this.degrees = degrees;
	}

	@Override
	public void onClick(View view) {
		// Kept between 0 and 359: from 0, one left turn gives 270 and a second gives 540 % 360 =
		// 180.
		TalkInPicAddInfo.pictureOrientation = (TalkInPicAddInfo.pictureOrientation + degrees) % 360;
		// A running turn is cancelled first, so only the newest task works on the view.
		if (screen.imageTask != null) screen.imageTask.cancel();
		screen.imageTask = new ImageTask(screen.pictureView, degrees);
		// The view must hold a BitmapDrawable; the task starts from the bitmap shown now.
		screen.imageTask.execute(((BitmapDrawable) screen.pictureView.getDrawable()).getBitmap());
	}
}
