/*
 * Applies a seek bar's value to a PhotoEffectLayer only when the finger lifts, then starts an
 * ApplyEffectTask to re-render. The mode picks the property: 0 is border alpha, 1 is scale, and
 * any other value is effect strength. A changed value clears the layer's matching done flag when
 * its border or effect type is active. A new task starts only if the screen has none running, so
 * releases in quick succession do not run renders side by side.
 */
package app.talk;

import android.widget.SeekBar;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final PhotoEffectLayer bubble;
    public final TalkScreenEdit screen;
    public final SeekBar bar;

    public EffectSeekListener(final PhotoEffectLayer photoEffectLayer, final SeekBar seekBar, final TalkScreenEdit talkScreenEdit, final int n) {
        this.mode = n;
        this.bubble = photoEffectLayer;
        this.bar = seekBar;
        this.screen = talkScreenEdit;
    }

    private final void dragChange(final SeekBar seekBar, final int n, final boolean b) {
    }

    private final void dragStart(final SeekBar seekBar, final int n, final boolean b) {
    }

    private final void dragUpdate(final SeekBar seekBar, final int n, final boolean b) {
    }

    private final void releaseFirst(final SeekBar seekBar) {
    }

    private final void releaseSecond(final SeekBar seekBar) {
    }

    private final void releaseThird(final SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        switch (this.mode) {
            default: {}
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
            case 0: {
                // Progress is offset by 80, so bar position 0 stores a border alpha of 80.
                final int n = this.bar.getProgress() + 80;
                if (this.bubble.borderAlpha != n) {
                    this.bubble.borderAlpha = n;
                    // Only border types above 1 track a done flag here. Types 0 and 1 store the
                    // value but never start a re-render from this bar.
                    if (this.bubble.borderType > 1) this.bubble.borderDone = false;
                }
                if (this.bubble.borderType > 1) {
                    final ProgressTask secondaryTask = this.screen.secondaryTask;
                    // A running task is not replaced. Otherwise a fresh task is stored in
                    // secondaryTask and started, and starting it sets its running flag. This
                    // happens whether or not the value changed.
                    if (secondaryTask == null || !secondaryTask.running) {
                        this.screen.secondaryTask = new ApplyEffectTask(this.screen, this.screen);
                        this.screen.secondaryTask.start();
                    }
                }
                return;
            }
            case 1: {
                // Scale is progress in thousandths plus 0.03. Bar 470 gives 0.5 and bar 0 gives
                // 0.03, so the scale never reaches zero.
                final float scale = this.bar.getProgress() / 1000.0f + 0.03f;
                if (this.bubble.scale != scale) {
                    this.bubble.scale = scale;
                    if (this.bubble.borderType > 1) this.bubble.borderDone = false;
                }
                if (this.bubble.borderType > 1) {
                    final ProgressTask secondaryTask = this.screen.secondaryTask;
                    if (secondaryTask == null || !secondaryTask.running) {
                        this.screen.secondaryTask = new ApplyEffectTask(this.screen, this.screen);
                        this.screen.secondaryTask.start();
                    }
                }
                return;
            }
            default: {
                final int progress = this.bar.getProgress();
                if (this.bubble.strength != progress) {
                    this.bubble.strength = progress;
                    // Effect type 0 leaves effectDone untouched and starts no task, but strength
                    // is stored either way.
                    if (this.bubble.effectType > 0) this.bubble.effectDone = false;
                }
                if (this.bubble.effectType > 0) {
                    final ProgressTask secondaryTask = this.screen.secondaryTask;
                    if (secondaryTask == null || !secondaryTask.running) {
                        this.screen.secondaryTask = new ApplyEffectTask(this.screen, this.screen);
                        this.screen.secondaryTask.start();
                    }
                }
                return;
            }
        }
    }
}
