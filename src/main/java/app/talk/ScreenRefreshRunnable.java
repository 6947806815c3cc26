/*
 * Dispatches on kind to one of three screen updates. target must have the type its kind expects: a
 * FaceDetectTask, an Activity or the start screen; otherwise the cast throws ClassCastException.
 */
package app.talk;

import android.app.Activity;

import com.evrivio.talking.photos.TalkScreenStartGallery;

/**
 * Runnables picked by kind. Kind 6 (posted by FaceDetectTask) and
 * kind 7 (posted by TalkScreenSetDialog) show or hide the scroll arrows of their screen once it is
 * laid out; any other kind is the start screen's pending reload of the photo grid.
 */
public final class ScreenRefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ScreenRefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                // Kind 6 acts on the task's screen, not on the task itself.
                PhotoUtils.updateArrowVisibility(((FaceDetectTask) target).screen);
                break;
            case 7:
                PhotoUtils.updateArrowVisibility((Activity) target);
                break;
            // Kind 0, as PhotoStoreObserver creates it, ends up here and reloads the grid.
            default:
                ((TalkScreenStartGallery) target).loadPhotos();
                break;
        }
    }
}
