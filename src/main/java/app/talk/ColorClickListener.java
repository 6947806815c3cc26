/*
 * Handles clicks for the toolbar palette color buttons and the font list entries, with the
 * constructor choosing which through mode. Modes 0 and 1 store the picked color in the shared
 * static PhotoUtils.emptyColor or PhotoUtils.defaultColor, then recolor the text field, the
 * palette label and the current item. Any other mode treats color as a font index: it highlights
 * the clicked entry, stores the index in PhotoUtils.toolMode and reloads the item's font. Every
 * branch ends by invalidating editor.canvasView so the changed item fields are redrawn.
 */
package app.talk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

// Event listener - toolbar palette color buttons and font list.
public final class ColorClickListener implements View.OnClickListener {
	/**
	 * In modes 0 and 1 this is the palette label, cast to TextView; in font mode it is the
	 * LinearLayout that holds the font entries. onClick casts it to match the mode.
	 */
	public final View view;
	public final TalkScreenEdit editor;
	/**
	 * In modes 0 and 1 this is the chosen color; in font mode it is the font index written to
	 * PhotoUtils.toolMode.
	 */
	public final int color;
	/**
	 * 0 sets the background color, 1 sets the foreground color, and any other value selects a
	 * font.
	 */
	public final int mode;
	public final OverlayItem item;
	public final EditText textField;

	// Event listener - font list entries.
	public ColorClickListener(LinearLayout linearLayout, TalkScreenEdit editor, int buttonColor, EditText editText, OverlayItem overlayItem) {
		// Font entries always use mode 2, which onClick handles in its default branch.
		this.mode = 2;
		this.view = linearLayout;
		this.editor = editor;
		this.color = buttonColor;
		this.textField = editText;
		this.item = overlayItem;
	}

	// Event listener - toolbar palette color buttons.
	public ColorClickListener(int buttonColor, EditText editText, TextView buttonView, OverlayItem overlayItem, TalkScreenEdit editor, int mode) {
		this.mode = mode;
		this.color = buttonColor;
		this.textField = editText;
		this.view = buttonView;
		this.item = overlayItem;
		this.editor = editor;
	}

	@Override
	public final void onClick(View clicked) {
		switch (this.mode) {
			// Set color scheme to foreground = default, background = user selected.
			case 0:
				// This writes the shared static, so later reads of PhotoUtils.emptyColor,
				// including the item updates below, see the new background.
				PhotoUtils.emptyColor = this.color;
				this.textField.setBackgroundColor(this.color);
				((TextView)this.view).setTextColor(PhotoUtils.defaultColor);
				((TextView)this.view).setBackgroundColor(PhotoUtils.emptyColor);
				// Each item type takes the pair differently. A Sticker takes the foreground as
				// stroke and the background as fill, a TextSticker takes only the foreground, and
				// a TextLayer takes the foreground as fill and the background as stroke. The
				// checks are separate ifs, so a class matching more than one type gets each
				// assignment.
				if (this.item instanceof Sticker) {
					((Sticker)this.item).strokeColor = PhotoUtils.defaultColor;
					((Sticker)this.item).fillColor = PhotoUtils.emptyColor;
				}
				if (this.item instanceof TextSticker) {
					((TextSticker)this.item).color = PhotoUtils.defaultColor;
				}
				if (this.item instanceof TextLayer) {
					((TextLayer)this.item).fillColor = PhotoUtils.defaultColor;
					((TextLayer)this.item).strokeColor = PhotoUtils.emptyColor;
				}
				this.editor.canvasView.invalidate();
				break;
			// Set color scheme to foreground = user selected, background = default.
			case 1:
				// This mirrors case 0, but the picked color becomes the shared foreground,
				// PhotoUtils.defaultColor. The label is drawn inverted, with the background color
				// as its text and the new color as its fill.
				PhotoUtils.defaultColor = this.color;
				this.textField.setTextColor(this.color);
				((TextView)this.view).setTextColor(PhotoUtils.emptyColor);
				((TextView)this.view).setBackgroundColor(PhotoUtils.defaultColor);
				if (this.item instanceof Sticker) {
					((Sticker)this.item).strokeColor = PhotoUtils.defaultColor;
					((Sticker)this.item).fillColor = PhotoUtils.emptyColor;
				}
				if (this.item instanceof TextSticker) {
					((TextSticker)this.item).color = PhotoUtils.defaultColor;
				}
				if (this.item instanceof TextLayer) {
					((TextLayer)this.item).fillColor = PhotoUtils.defaultColor;
					((TextLayer)this.item).strokeColor = PhotoUtils.emptyColor;
				}
				this.editor.canvasView.invalidate();
				break;
			// Select font.
			default:
				// Every entry is first reset to the normal colors and only then is the clicked one
				// highlighted, so exactly one entry looks selected.
				ViewGroup linearLayout = (LinearLayout)this.view;
				for(int i = 0; i < linearLayout.getChildCount(); i++) {
					((TextView)linearLayout.getChildAt(i)).setTextColor(this.editor.getColor(R.color.textColorPrimaryLight));
					linearLayout.getChildAt(i).setBackgroundColor(this.editor.getColor(R.color.colorControlNormal));
				}
				((TextView)clicked).setTextColor(clicked.getContext().getColor(R.color.textColorPrimaryLight));
				clicked.setBackgroundColor(clicked.getContext().getColor(R.color.colorControlActivated));
				// The font index is stored globally; TextChangeWatcher reads it again on each text
				// edit.
				PhotoUtils.toolMode = this.color;
				// If the font cannot render the current text, a snackbar is shown and loadTypeface
				// is skipped. The item below still gets loadFont or applyFont with the new index.
				boolean support = PhotoUtils.isCharsetSupported(this.color, this.editor, this.textField.getText().toString());
				if (support) {
					PhotoUtils.loadTypeface(this.editor, PhotoUtils.toolMode);
				}
				else{
					Typeface.defaultFromStyle(Typeface.NORMAL);
					PhotoUtils.showSnackbar(editor, editor.getString(R.string.msg_typeface_characters_not_supported), Color.WHITE);
				}
				if (this.item instanceof TextSticker) {
					((TextSticker)this.item).loadFont(this.editor, PhotoUtils.toolMode);
					((TextSticker)this.item).dirty = true;
					// This uses the same 0.66F clamp factor as TextChangeWatcher after a text
					// edit. A TextSticker is marked dirty, while a TextLayer rebuilds its layout
					// after the clamp.
					this.item.clampToBounds(0.66F);
				}
				else if (this.item instanceof TextLayer) {
					((TextLayer)this.item).applyFont(this.editor, PhotoUtils.toolMode);
					this.item.clampToBounds(0.66F);
					((TextLayer)this.item).buildLayout(this.editor);
				}
				this.editor.canvasView.invalidate();
		}

	}
}
