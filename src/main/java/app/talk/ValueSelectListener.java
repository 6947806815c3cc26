/*
 * Click handler for a row of text-view options that set an effect parameter on a PhotoEffectLayer.
 * Mode 0 sets the border type and mirrors the index into PhotoUtils.undoStep, and any other mode
 * sets the effect type and mirrors it into PhotoUtils.redoStep. Both modes highlight the tapped
 * option, refresh the options menu and start the shared ApplyEffectTask if none is running.
 */
package app.talk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

public final class ValueSelectListener implements View.OnClickListener {
    public final int mode; public final PhotoEffectLayer style; public final int index; public final LinearLayout container;
    public final TalkScreenEdit editor;
    public ValueSelectListener(LinearLayout l, TalkScreenEdit ed, int index, PhotoEffectLayer style, int i) {
        this.mode = i; this.container = l; this.editor = ed; this.index = index; this.style =style;
    }
    @Override public final void onClick(View anchor) {
        switch (mode) {
            case 0: {
                // Clears every option's highlight first so that only the tapped one stays marked.
                for (int i = 0; i < container.getChildCount(); i++) {
                    ((TextView) container.getChildAt(i)).setTextColor(editor.getColor(R.color.textColorPrimaryLight));
                    container.getChildAt(i).setBackgroundColor(editor.getColor(R.color.colorControlNormal));
                }
                ((TextView) anchor).setTextColor(anchor.getContext().getColor(R.color.textColorPrimaryLight));
                anchor.setBackgroundColor(anchor.getContext().getColor(R.color.colorControlActivated));
                PhotoUtils.undoStep = index;
                // The done flag is reset only when the value really changes, so tapping the
                // current option leaves the flag as it was.
                if (style.borderType != index) { style.borderType = index; style.borderDone = false; }
                editor.invalidateOptionsMenu();
                TalkScreenEdit ed = editor;
                // A task is started only when none exists or the last has stopped, so a running
                // task is left alone rather than joined by a second.
                if (null == ed.secondaryTask || !ed.secondaryTask.running) { ed.secondaryTask = new ApplyEffectTask(ed, ed); ed.secondaryTask.start(); }
                break;
            }
            default: {
                for (int i = 0; i < container.getChildCount(); i++) {
                    ((TextView) container.getChildAt(i)).setTextColor(editor.getColor(R.color.textColorPrimaryLight));
                    container.getChildAt(i).setBackgroundColor(editor.getColor(R.color.colorControlNormal));
                }
                ((TextView) anchor).setTextColor(anchor.getContext().getColor(R.color.textColorPrimaryLight));
                anchor.setBackgroundColor(anchor.getContext().getColor(R.color.colorControlActivated));
                PhotoUtils.redoStep = index;
                if (style.effectType != index) { style.effectType = index; style.effectDone = false; }
                editor.invalidateOptionsMenu();
                // Unlike mode 0, this path also redraws the canvas at once.
                editor.canvasView.invalidate();
                TalkScreenEdit ed = editor;
                if (null == ed.secondaryTask || !ed.secondaryTask.running) { ed.secondaryTask = new ApplyEffectTask(ed, ed); ed.secondaryTask.start(); }
                break;
            }
        }
    }
}
