/*
 * Applies seek bar changes to a TextLayer while dragging, then invalidates the screen's canvas
 * view to redraw. Mode 0 sets alpha and any other mode sets the stroke factor. Touch start and
 * stop do nothing.
 */
package app.talk;

import android.widget.SeekBar;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class TextBubbleSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final TextLayer bubble;
    public final TalkScreenEdit screen;
    public final SeekBar bar;

    public TextBubbleSeekListener(final TextLayer textLayer, final SeekBar seekBar, final TalkScreenEdit talkScreenEdit, final int n) {
        this.mode = n;
        this.bubble = textLayer;
        this.bar = seekBar;
        this.screen = talkScreenEdit;
    }

    private final void checkBar(final SeekBar seekBar) {
    }

    private final void finishBar(final SeekBar seekBar) {
    }

    private final void resetBar(final SeekBar seekBar) {
    }

    private final void updateBar(final SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        switch (this.mode) {
            case 0: {
                // Alpha is progress plus 80. With the bar maximum of 175 set by the toolbar, the
                // range is 80 to 255.
                this.bubble.alpha = 80 + this.bar.getProgress();
                this.screen.canvasView.invalidate();
                return;
            }
            default: {
                // The stroke factor is progress in thousandths: bar 250 gives 0.25, and the
                // maximum of 500 gives 0.5.
                this.bubble.strokeFactor = this.bar.getProgress() / 1000.0f;
                this.screen.canvasView.invalidate();
                return;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        switch (this.mode) {
            default: {}
            case 0: {}
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        switch (this.mode) {
            default: {}
            case 0: {}
        }
    }
}
