/*
 * Pushes each edit of the text field into the bound item. It reloads the item's font from
 * PhotoUtils.toolMode, sets the text, re-clamps with 0.66F, then marks a TextSticker dirty or
 * rebuilds a TextLayer's layout, and finally redraws editor.canvasView. The before and after
 * callbacks do nothing.
 */
package app.talk;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrivio.talking.photos.TalkScreenEdit;

// Event listener - text entry field changed.
public final class TextChangeWatcher implements TextWatcher {
	public final OverlayItem item;
	public final TalkScreenEdit editor;

	// Event listener - text entry field changed.
	public TextChangeWatcher(OverlayItem item, TalkScreenEdit editor) {
		this.item = item;
		this.editor = editor;
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	// Event listener - text entry field changed.
	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count)
	{
		String newText = text.toString();
		if(newText != null) {
			// This is an exact class match, unlike the instanceof checks in ColorClickListener, so
			// subclasses of either type only trigger the redraw.
			if(this.item.getClass() == TextSticker.class) {
				((TextSticker)this.item).loadFont(this.editor, PhotoUtils.toolMode);
				((TextSticker)this.item).text = newText;
				this.item.clampToBounds(0.66F);
				((TextSticker)this.item).dirty = true;
			} else if(this.item.getClass() == TextLayer.class) {
				((TextLayer)this.item).applyFont(this.editor, PhotoUtils.toolMode);
				((TextLayer)this.item).text = newText;
				this.item.clampToBounds(0.66F);
				((TextLayer)this.item).buildLayout(this.editor);
			}
			this.editor.canvasView.invalidate();
		} else {
			this.editor.canvasView.invalidate();
		}
	}
}
