package app.talk;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import app.tasks.ViewPoster;

/**
 * Animation listener whose behaviour depends on kind. target must be a LinearLayout for kind 0 and
 * a ViewPoster otherwise, or the cast throws.
 */
public final class AnimationCallback implements Animation.AnimationListener {
    public final int kind;
    public final Object target;

    public AnimationCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 0:
                LinearLayout layout = (LinearLayout) target;
                // Kind 0: when the animation ends, the layout is set GONE and its children are
                // removed.
                layout.setVisibility(View.GONE);
                layout.removeAllViews();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (kind) {
            case 0:
                return;
            // Any other kind makes the animated view VISIBLE (0) as the animation starts.
            default:
                ((View) ((ViewPoster) target).view).setVisibility(View.VISIBLE);
                return;
        }
    }

    private final void onFirstEvent(Animation animation) {
    }

    private final void onSecondEvent(Animation animation) {
    }

    private final void onThirdEvent(Animation animation) {
    }

    private final void onFourthEvent(Animation animation) {
    }
}
