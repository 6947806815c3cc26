/*
 * Click handler for editor option controls, with behaviour set by mode. Modes 0 and 1 serve a row
 * of text views: they highlight the tapped one, store its position plus one in a shared PhotoUtils
 * field, copy that value onto the bound overlay item and redraw the canvas. The default mode,
 * which the first constructor always uses, applies a colour to a PhotoEffectLayer.
 */
package app.talk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

import java.io.Serializable;

public final class OptionClickListener implements View.OnClickListener {
    public final View view; public final int index, mode; public final Serializable item; public final TalkScreenEdit editor;

    public OptionClickListener(int itemIndex, TextView textView, PhotoEffectLayer style, TalkScreenEdit edit) {
        mode = 2; this.index = itemIndex; this.view = textView; this.item = style; this.editor = edit;
    }
    public OptionClickListener(LinearLayout layout, int itemIndex, OverlayItem overlay, TalkScreenEdit edit, int fillMode) {
        mode = fillMode; this.view = layout; this.index = itemIndex; this.item = overlay; this.editor = edit;
    }

    @Override public final void onClick(View anchor) {
        switch (mode) {
            case 0: {
                LinearLayout l = (LinearLayout) view;
                // Resets every option in the row to the unselected colours before the tapped one
                // is highlighted, so only one option looks selected.
                for (int i = 0; i < l.getChildCount(); i++) {
                    ((TextView) l.getChildAt(i)).setTextColor(anchor.getContext().getColor(R.color.textColorPrimaryLight));
                    l.getChildAt(i).setBackgroundColor(anchor.getContext().getColor(R.color.colorControlNormal));
                }
                TextView tv = (TextView) anchor;
                tv.setTextColor(anchor.getContext().getColor(R.color.textColorPrimaryLight));
                tv.setBackgroundColor(anchor.getContext().getColor(R.color.colorControlActivated));
                // Option positions are zero-based while the stored value is one-based, so the
                // first option gives 1.
                PhotoUtils.brushOpacity = index + 1;
                OverlayItem element = (OverlayItem) item;
                if (element instanceof TextLayer) { ((TextLayer) element).effectType = PhotoUtils.brushOpacity; }
                editor.canvasView.invalidate();
                break;
            }
            case 1: {
                LinearLayout l = (LinearLayout) view;
                for (int i = 0; i < l.getChildCount(); i++) {
                    ((TextView) l.getChildAt(i)).setTextColor(anchor.getContext().getColor(R.color.textColorPrimaryLight));
                    l.getChildAt(i).setBackgroundColor(anchor.getContext().getColor(R.color.colorControlNormal));
                }
                TextView tv = (TextView) anchor;
                tv.setTextColor(anchor.getContext().getColor(R.color.textColorPrimaryLight));
                tv.setBackgroundColor(anchor.getContext().getColor(R.color.colorControlActivated));
                int selected = index + 1;
                PhotoUtils.brushSize = selected;
                OverlayItem item = (OverlayItem) this.item;
                if (item instanceof Sticker) { Sticker element = (Sticker) item; element.fillMode = selected; element.effectType = selected; }
                // A TextSticker's effect takes brushOpacity, the value mode 0 sets, not the size
                // just chosen here.
                if (item instanceof TextSticker) { ((TextSticker) item).effect = PhotoUtils.brushOpacity; }
                editor.canvasView.invalidate();
                break;
            }
            default: {
                // index is used as a colour int here, both as the shared selected colour and as
                // the swatch's background.
                PhotoUtils.selectedColor = index;
                ((TextView) view).setBackgroundColor(index);
                PhotoEffectLayer layer = (PhotoEffectLayer) item;
                // A colour change marks the border as needing a new pass only for border types
                // above 1.
                if (layer.borderColor != PhotoUtils.selectedColor) { layer.borderColor = PhotoUtils.selectedColor; if (layer.borderType > 1) layer.borderDone = false; }
                if (layer.borderType > 1) {
                    TalkScreenEdit ed = editor;
                    // A new task starts only when there is none or the last has stopped running,
                    // so a running task is not joined by a second one from here.
                    if (null == ed.secondaryTask || !ed.secondaryTask.running) { ed.secondaryTask = new ApplyEffectTask(ed, ed); ed.secondaryTask.start(); }
                }
                break;
            }
        }
    }
}
