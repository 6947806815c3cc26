/*
 * Toggles the color editor between its two targets, using the label's own text as the only state.
 * Each click compares the label to R.string.dial_editcloud_b and swaps it to the other string. It
 * then changes the hint, rebuilds the palette through PhotoUtils.populateColorPalette with the
 * matching true or false flag, and recolors the label from the shared PhotoUtils colors.
 */
package app.talk;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

// Event listener - toggle between text fill/stroke color.
public final class ToggleEditClickListener implements View.OnClickListener {
	public final TextView label;
	public final TalkScreenEdit editor;
	public final TextView hint;
	public final OverlayItem item;
	public final EditText textField;
	public final LinearLayout panel;
	/**
	 * These come from the constructor's marg1 and marg2 and are passed unchanged to
	 * populateColorPalette.
	 */
	public final int colorFirst;
	public final int colorSecond;

	// Event listener - toggle between text fill/stroke color.
	public ToggleEditClickListener(TextView label, TalkScreenEdit editor, TextView hint, OverlayItem item, EditText editText, LinearLayout linearLayout, int marg1, int marg2) {
		this.label = label;
		this.editor = editor;
		this.hint = hint;
		this.item = item;
		this.textField = editText;
		this.panel = linearLayout;
		this.colorFirst = marg1;
		this.colorSecond = marg2;
	}

	@Override
	public final void onClick(View view) {
		if(this.label.getText().toString().equals(this.editor.getResources().getString(R.string.dial_editcloud_b))) {
			this.label.setText(this.editor.getResources().getString(R.string.dial_editcloud_f));
			this.hint.setText(this.editor.getResources().getString(R.string.dial_editcloud_background));
			PhotoUtils.populateColorPalette(this.item, true, this.textField, this.panel, this.label, this.colorFirst, this.colorSecond, this.editor);
			// The label shows the foreground color on the background color, the reverse of the
			// else branch.
			this.label.setTextColor(PhotoUtils.defaultColor);
			this.label.setBackgroundColor(PhotoUtils.emptyColor);
		} else {
			this.label.setText(this.editor.getResources().getString(R.string.dial_editcloud_b));
			this.hint.setText(this.editor.getResources().getString(R.string.dial_editcloud_foreground));
			PhotoUtils.populateColorPalette(this.item, false, this.textField, this.panel, this.label, this.colorFirst, this.colorSecond, this.editor);
			this.label.setTextColor(PhotoUtils.emptyColor);
			this.label.setBackgroundColor(PhotoUtils.defaultColor);
		}

	}
}
