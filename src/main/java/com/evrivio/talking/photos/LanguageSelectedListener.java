/*
 * Keeps the language spinner and TalkInPicAddInfo.language in step through two arrays matched by
 * index: listLanguage holds the names and listLanguageValues the codes.
 */
package com.evrivio.talking.photos;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

/**
 * The language spinner of the first version's add-info screen, which lists the languages by
 * name: its first event shows the saved language instead, later ones set the screen's language.
 * Either way the talk buttons follow.
 */
final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
	private final TalkInPicAddInfo screen;

	LanguageSelectedListener(TalkInPicAddInfo screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		List<String> names = Arrays.asList(screen.getResources().getStringArray(R.array.listLanguage));
		List<String> codes = Arrays.asList(screen.getResources().getStringArray(R.array.listLanguageValues));
		if (screen.firstRun) {
			// A saved language that is not listed stays the screen's language.
			screen.firstRun = false;
			int saved = codes.indexOf(TalkInPicAddInfo.language);
			// The saved code's index gives its name, and findItemPosition finds where that name
			// sits in the spinner. If the position changes, the next event takes the other branch
			// and stores the same code again.
			if (saved >= 0) parent.setSelection(screen.findItemPosition((Spinner) parent, names.get(saved)));
		} else {
			// A spinner item that is not among the names leaves the language as it was.
			int chosen = names.indexOf(parent.getItemAtPosition(position).toString());
			if (chosen >= 0) TalkInPicAddInfo.language = codes.get(chosen);
		}
		screen.updateTalkButtons();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
