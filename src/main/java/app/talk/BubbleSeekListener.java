/*
 * Turns seek bar movement into rotation of a BaseOverlayItem on the edit screen. The mode fixed at
 * construction picks the axis: 0 drives rotationY and any other value drives rotationZ. Each
 * progress change writes the angle and invalidates the screen's canvas view so the item is redrawn
 * while dragging. Touch start and stop do nothing.
 */
package app.talk;

import android.widget.SeekBar;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class BubbleSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final BaseOverlayItem bubble;
    public final TalkScreenEdit screen;
    public final SeekBar bar;

    /**
     * mode stays fixed for the listener's lifetime. The held bar is read for progress, and the
     * held screen is used to force redraws.
     */
    public BubbleSeekListener(final BaseOverlayItem baseOverlayItem, final SeekBar seekBar, final TalkScreenEdit talkScreenEdit, final int n) {
        this.mode = n;
        this.bubble = baseOverlayItem;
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
                // Progress is read from the stored bar, not from the callback arguments, and is
                // shifted down by 80. For example, progress 30 gives -50, which setRotationY
                // normalises to 310.
                final int progress = this.bar.getProgress();
                final float cloudLineThickness = TalkScreenEdit.cloudLineThickness;
                this.bubble.setRotationY(progress - 80);
                this.screen.canvasView.invalidate();
                return;
            }
            default: {
                final int progress = this.bar.getProgress();
                final float cloudLineThickness = TalkScreenEdit.cloudLineThickness;
                this.bubble.setRotationZ(progress - 80);
                this.screen.canvasView.invalidate();
                return;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        switch (this.mode) {
            default: {}
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        switch (this.mode) {
            default: {}
        }
    }
}
