/*
 * Maps a seek bar's position onto a property of an overlay item and redraws the editor canvas on
 * every change. The mode chosen at construction picks the property: sticker opacity, sticker
 * stroke width, or image overlay opacity. Touch start and touch stop do nothing in any mode.
 */
package app.talk;

import android.widget.SeekBar;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final OverlayItem target; public final SeekBar seekBar;
    public final TalkScreenEdit editor;
    public final int mode;
    public ProgressSeekListener(OverlayItem target, SeekBar bar, TalkScreenEdit edit, int i) {
        this.mode = i; this.target = target; this.seekBar = bar; this.editor = edit;
    }
    private void reset(SeekBar seekBar) { }
    private void apply(SeekBar seekBar) { }
    private void commit(SeekBar seekBar) { }
    private void update(SeekBar seekBar) { }
    private void refresh(SeekBar seekBar) { }
    private void release(SeekBar seekBar) { }
    @Override public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        switch (mode) {
            case 0: {
                Sticker shape = (Sticker) target;
                // Offset by 80, so progress 0 gives alpha 80 and progress 100 gives 180.
                shape.alpha = seekBar.getProgress() + 80;
                editor.canvasView.invalidate();
                break;
            }
            case 1: {
                Sticker shape = (Sticker) target;
                // Progress is read in thousandths, so 250 becomes 0.25 before scaleByMinSide turns
                // it into a stroke width for the page bounds.
                float width = (seekBar.getProgress() / 1000f) + 0.0f;
                shape.strokeWidth = PhotoUtils.scaleByMinSide(shape.page.bounds, width);
                editor.canvasView.invalidate();
                break;
            }
            default: {
                ImageOverlayItem overlay = (ImageOverlayItem) target;
                // Same offset as the sticker case, so progress 0 gives alpha 80.
                overlay.alpha = seekBar.getProgress() + 80;
                editor.canvasView.invalidate();
                break;
            }
        }
    }
    @Override public final void onStartTrackingTouch(SeekBar bar) {
        switch (mode) {
            case 0: break;
            case 1: break;
            default: break;
        }
    }
    @Override public final void onStopTrackingTouch(SeekBar bar) {
        switch (mode) {
            case 0: break;
            case 1: break;
            default: break;
        }
    }
}
