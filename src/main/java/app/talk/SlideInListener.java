/*
 * Swaps the tool palette while it is off screen. When the slide-out animation ends, onAnimationEnd
 * fills the holder with the palette inflated from layoutId, has the editor's toolPalette bind its
 * buttons, and then starts the slide-in animation it was given. The other two callbacks do
 * nothing.
 */
package app.talk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.evrivio.talking.photos.TalkScreenEdit;

/**
 * Ends the slide-out half of PhotoUtils.slideInLayout: puts the new palette in the holder, binds
 * its buttons and slides it back in.
 */
public final class SlideInListener implements Animation.AnimationListener {
    public final LinearLayout layout;
    public final TalkScreenEdit editor;
    public final int layoutId;
    public final TranslateAnimation in;

    public SlideInListener(LinearLayout layout, TalkScreenEdit editor, int layoutId, TranslateAnimation in) {
        this.layout = layout;
        this.editor = editor;
        this.layoutId = layoutId;
        this.in = in;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        layout.removeAllViews();
        // Inflated against the holder but not attached, so it gets the holder's layout parameters
        // and the next line adds it exactly once.
        View paletteView = editor.getLayoutInflater().inflate(layoutId, layout, false);
        layout.addView(paletteView);
        editor.toolPalette.bindPaletteButtons(editor, layoutId, paletteView);
        // The buttons are bound before the slide-in starts, so the palette works as soon as it
        // appears.
        layout.startAnimation(in);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
