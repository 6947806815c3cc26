/*
 * Sends each talk-screen button click, by view id, to the screen or to DialogHelper, and ignores
 * every click until the screen is enabled.
 */
package com.evrivio.talking.photos;

import android.view.View;

/** The click listener of every button of the first version's talk screen. */
final class ClickHandler implements View.OnClickListener {
	private final TalkInPicGenerateDialog screen;

	ClickHandler(TalkInPicGenerateDialog screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View view) {
		// The buttons wait for the picture.
		if (!screen.enabled) return;
		switch (view.getId()) {
			case R.id.btnAnotherTalk:
				screen.regenerateTalks(screen.typeTalk);
				break;
			case R.id.btnBubbleAdd:
				screen.addTalkCloud(1);
				// The view is invalidated here, so the added cloud is drawn at once.
				screen.talkView.invalidate();
				break;
			case R.id.btnImgBubbleAdd:
				screen.addPictureCloud(1);
				screen.talkView.invalidate();
				break;
			case R.id.btnFrameSet:
				DialogHelper.showFrameDialog(screen);
				break;
			case R.id.btnPicFilter:
				DialogHelper.showFilterDialog(screen);
				break;
			case R.id.btnShare:
				screen.shareTalk();
				break;
			case R.id.btnSave:
				screen.saveTalk();
				break;
			case R.id.btnMoreOverflow:
				DialogHelper.showOverflowMenu(screen);
				break;
		}
	}
}
