/*
 * Builds and shows the AlertDialogs of the old screens and keeps each one in a static field, so a
 * later dismiss call or closeDialogs can close it. Each dismiss helper closes a dialog that is
 * still set and nulls its field in the same step, so a second call just finds null. The frame
 * dialog goes through the default SharedPreferences. The cloud dialogs change the cloud, keep it
 * on the picture and redraw.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import app.talk.SvgIcon;

import app.talk.PhotoUtils;

/**
 * The dialogs of the first version's screens: messages, the overflow menu, and the talk screen's
 * cloud, frame and filter dialogs. Each shown dialog is kept until it is dismissed.
 */
final class DialogHelper {
	static final int DIALOG_CANNOT_OPEN_ID = 1;
	static Dialog overflowDialog, fullscreenDialog;
	private static Dialog editDialog, pictureDialog, frameDialog, filterDialog;

	private DialogHelper() {
	}

	static void showToast(Context context, int message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/** A message with an OK button; the id says what it is about. */
	static void showMessageDialog(Activity activity, int message, int id) {
		// Kept in fullscreenDialog, so dismissShareDialog closes it; the OK button has no listener
		// and only dismisses the dialog.
		fullscreenDialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.btn_ok, null).show();
	}

	/** The menu of a screen: the settings, and the help that belongs to the screen. */
	static void showOverflowMenu(final Activity activity) {
		// The help page depends on the screen's class. The generate screen and the add-info screen
		// each have their own; any other activity gets the about page, labelled About instead of
		// Help.
		final Class<?> help = activity instanceof TalkInPicGenerateDialog ? HelpGenerateDialog.class
				: activity instanceof TalkInPicAddInfo ? HelpAddInfo.class : HelpAbout.class;
		String[] entries = {activity.getString(R.string.menu_settings),
				activity.getString(help == HelpAbout.class ? R.string.menu_about : R.string.menu_help)};
		// Item 0 is the settings and item 1 is the help chosen above, matching the order of
		// entries.
		overflowDialog = new AlertDialog.Builder(activity).setItems(entries, (dialog, which) ->
				activity.startActivity(new Intent(activity, which == 0 ? PreferencesApp.class : help))).show();
	}

	/** The text of a cloud: a new cloud's talk, or for an empty text the cloud's own. */
	static void showTextCloudDialog(final TalkCloud cloud, final CloudScene scene, Activity activity,
			final TalkCanvasView view, String text, boolean hasCamTalksApp) {
		final EditText input = new EditText(activity);
		input.setText(text.isEmpty() ? cloud.text : text);
		editDialog = new AlertDialog.Builder(activity).setView(input)
				.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
					// The text is set and the cloud refreshed before updateCloud clamps it, so the
					// clamp works on the refreshed sticker; Cancel leaves the cloud unchanged.
					cloud.setText(input.getText().toString());
					cloud.refresh();
					scene.updateCloud(cloud);
					view.invalidate();
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/** The picture of a cloud, one of the pictures the app ships. */
	static void showPictureCloudDialog(final TalkCloud cloud, final CloudScene scene, Activity activity,
			final TalkCanvasView view, int mode, boolean hasCamTalksApp) {
		GridView grid = new GridView(activity);
		// Four pictures per row; a grid position is an index into PhotoUtils.svgIcons, and
		// setPicture receives it.
		grid.setNumColumns(4);
		grid.setAdapter(new ArrayAdapter<SvgIcon>(activity, 0, PhotoUtils.svgIcons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused and only its drawable changes; adjustViewBounds keeps
				// each preview's aspect ratio.
				ImageView picture = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				picture.setAdjustViewBounds(true);
				picture.setImageResource(getItem(position).iconId);
				return picture;
			}
		});
		grid.setOnItemClickListener((parent, item, position, id) -> {
			cloud.setPicture(position);
			scene.updateCloud(cloud);
			view.invalidate();
			// A pick closes the dialog at once, so the dialog needs no OK button.
			dismissPictureDialog();
		});
		pictureDialog = new AlertDialog.Builder(activity).setView(grid).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/**
	 * The photo frame, chosen from the values the talk screen reads from the preferences: they
	 * are stored there, and the screen reads them again and draws the frame.
	 */
	static void showFrameDialog(final TalkInPicGenerateDialog screen) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		final View choices = screen.getLayoutInflater().inflate(R.layout.dialog_frame, null);
		final String[] thickness = screen.getResources().getStringArray(R.array.pref_line_values);
		final String[] transparency = screen.getResources().getStringArray(R.array.pref_transparency_values);
		final String[] color = screen.getResources().getStringArray(R.array.pref_frame_color_values);
		// Frame types count from 1, in the order of listFrameType.
		final Spinner type = choices.findViewById(R.id.spnFrameType);
		// A stored "1" selects position 0; the OK handler adds 1 back, so the stored number always
		// counts from 1.
		type.setSelection(Integer.parseInt(prefs.getString("APP_PREFERENCES_EFFECT_FRAME", "1")) - 1);
		// select finds the stored value's index in its value array and selects that position, and
		// chosen maps the selected position back, so position i of each spinner stands for
		// values[i]; the defaults apply when nothing is stored.
		select(choices, R.id.spnFrameThickness, thickness, prefs.getString("APP_PREFERENCES_THICKNESS_FRAME", "2"));
		select(choices, R.id.spnFrameTransparency, transparency, prefs.getString("APP_PREFERENCES_TRANSPARENCY_FRAME", "1"));
		select(choices, R.id.spnFrameColor, color, prefs.getString("APP_PREFERENCES_COLOR_FRAME", "2"));
		frameDialog = new AlertDialog.Builder(screen).setView(choices)
				.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
					// apply writes to disk in the background but updates the in-memory preferences
					// at once, so readFrameSettings below already sees the new values.
					prefs.edit().putString("APP_PREFERENCES_EFFECT_FRAME", String.valueOf(type.getSelectedItemPosition() + 1))
							.putString("APP_PREFERENCES_THICKNESS_FRAME", chosen(choices, R.id.spnFrameThickness, thickness))
							.putString("APP_PREFERENCES_TRANSPARENCY_FRAME", chosen(choices, R.id.spnFrameTransparency, transparency))
							.putString("APP_PREFERENCES_COLOR_FRAME", chosen(choices, R.id.spnFrameColor, color)).apply();
					screen.readFrameSettings(prefs);
					// setFrame clears the border's done flag, so after the invalidate the next
					// draw renders the frame again.
					screen.renderer.setFrame(screen.frameEffect, TalkInPicGenerateDialog.frameThickness,
							TalkInPicGenerateDialog.frameTransparency, screen.frameColor);
					screen.talkView.invalidate();
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/**
	 * Matching uses String.equals, so the stored string must equal an array entry exactly.
	 */
	private static void select(View choices, int spinner, String[] values, String value) {
		((Spinner) choices.findViewById(spinner)).setSelection(java.util.Arrays.asList(values).indexOf(value));
	}

	private static String chosen(View choices, int spinner, String[] values) {
		return values[((Spinner) choices.findViewById(spinner)).getSelectedItemPosition()];
	}

	/** One of this version's photo filters, in the order of listFilterType. */
	static void showFilterDialog(final TalkInPicGenerateDialog screen) {
		// The clicked row's index becomes the effect type directly, and an items dialog closes
		// itself after a click.
		filterDialog = new AlertDialog.Builder(screen).setItems(R.array.listFilterType, (dialog, which) -> {
			screen.renderer.setFilter(which);
			screen.talkView.invalidate();
		}).show();
	}

	/**
	 * Returns null so that each caller clears its field in the same statement that closes the
	 * dialog.
	 */
	private static Dialog dismiss(Dialog dialog) {
		if (dialog != null) dialog.dismiss();
		return null;
	}

	static void dismissEditDialog() {
		editDialog = dismiss(editDialog);
	}

	static void dismissPictureDialog() {
		pictureDialog = dismiss(pictureDialog);
	}

	static void dismissFrameDialog() {
		frameDialog = dismiss(frameDialog);
	}

	static void dismissFilterDialog() {
		filterDialog = dismiss(filterDialog);
	}

	static void dismissMenuDialog() {
		overflowDialog = dismiss(overflowDialog);
	}

	/** The talk screen's message, which tells whether a save worked. */
	static void dismissShareDialog() {
		fullscreenDialog = dismiss(fullscreenDialog);
	}

	/** Closes the menu and the message, the dialogs that every screen shows. */
	static void releaseResources() {
		dismissMenuDialog();
		dismissShareDialog();
	}

	/**
	 * Closes every dialog this class keeps, through the same null-checking helpers, so it works
	 * whether or not any dialog is shown.
	 */
	static void closeDialogs() {
		releaseResources();
		dismissEditDialog();
		dismissPictureDialog();
		dismissFrameDialog();
		dismissFilterDialog();
	}
}
