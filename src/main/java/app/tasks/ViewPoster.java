/*
 * Slides a palette holder up from below into its place.
 */
package app.tasks;

import android.view.View;
import android.view.animation.TranslateAnimation;

import app.talk.AnimationCallback;

/**
 * Posted by PhotoUtils.postDeferredUpdate once a sub-palette has been filled in: the palette
 * holder, hidden while it filled, then slides up into view. Its height is known by then.
 */
public final class ViewPoster implements Runnable {
    public final Object view;

    public ViewPoster(int kind, View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        View palette = (View) view;
        // Starts one full height below its final place and ends there, so the slide is as long as
        // the palette is high; a height of 0 would show no motion.
        TranslateAnimation bottomUp = new TranslateAnimation(0, 0, palette.getHeight(), 0);
        bottomUp.setDuration(300);
        // The callback makes the holder visible as the slide starts.
        bottomUp.setAnimationListener(new AnimationCallback(1, this));
        palette.startAnimation(bottomUp);
    }
}
