/*
 * Refreshes the palette's scroll arrows once the slide-in animation has finished and the new
 * palette is in place. Of the constructor's arguments, only the editor is kept.
 */
package app.talk;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.evrivio.talking.photos.TalkScreenEdit;

/**
 * Ends the slide-in half of PhotoUtils.slideInLayout: the new palette may be wider than the old
 * one, so the scroll arrows are shown or hidden again.
 */
public final class SlideOutListener implements Animation.AnimationListener {
    public final TalkScreenEdit editor;

    public SlideOutListener(int layoutId, LinearLayout layout, TalkScreenEdit editor) {
        this.editor = editor;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        PhotoUtils.updateArrowVisibility(editor);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
