/*
 * Maps each topic button to a mode, a topic number and a style, written into TalkInPicAddInfo's
 * static fields, then opens the generate dialog with a talk type. The statics are always set
 * before openGenerateDialog is called, so the dialog sees the talk of the button just pressed.
 */
package com.evrivio.talking.photos;

import android.view.View;

/**
 * The topic buttons of the first version's add-info screen: each opens the talk screen with the
 * talk it stands for, as the same buttons of TalkScreenSetDialog do. Manual is talk type -1, Crazy
 * 1 and Babel 2; Custom opens the talk the screen has set.
 */
final class TalkButtonListener implements View.OnClickListener {
	private final TalkInPicAddInfo screen;

	TalkButtonListener(TalkInPicAddInfo screen) {
		this.screen = screen;
	}

	private static void talk(String mode, int talkAbout, String languageStyle) {
		TalkInPicAddInfo.mode = mode;
		TalkInPicAddInfo.talkAbout = talkAbout;
		TalkInPicAddInfo.languageStyle = languageStyle;
	}

	@Override
	public void onClick(View view) {
		// type stays 0 for every button but Manual, Crazy and Babel; an id that no branch matches
		// leaves the statics as they were and still opens type 0.
		int id = view.getId(), type = 0;
		if (id == R.id.btnBPTalkManual) {
			// Manual sets the same talk as Fun and differs only in its type of -1.
			talk("CM", 0, "NO");
			type = -1;
		} else if (id == R.id.btnBPTalkFun) talk("CM", 0, "NO");
		else if (id == R.id.btnBPTalkNaughty) talk("CM", 0, "SN");
		else if (id == R.id.btnBPTalkMorning) talk("WI", 39, "GE");
		else if (id == R.id.btnBPTalkEvening) talk("WI", 37, "GE");
		else if (id == R.id.btnBPTalkLove) talk("CM", 3, "NO");
		else if (id == R.id.btnBPTalkChildren) talk("CM", 4, "NO");
		else if (id == R.id.btnBPTalkParty) talk("CM", 1, "NO");
		else if (id == R.id.btnBPTalkBirthday) talk("CO", 11, "BP");
		else if (id == R.id.btnBPTalkWedding) talk("CM", 2, "NO");
		else if (id == R.id.btnBPTalkNewborn) talk("CO", 15, "FP");
		else if (id == R.id.btnBPTalkCrazy) type = 1;
		else if (id == R.id.btnBPTalkBabel) type = 2;
		screen.openGenerateDialog(type);
	}
}
