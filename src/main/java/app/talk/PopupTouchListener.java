/*
 * Forwards touches to the edit screen's touch handler when kind is 0, taking the screen from a
 * FaceDetectTask target and consuming the event; any other kind leaves the event unhandled.
 */
package app.talk;

import android.view.MotionEvent;
import android.view.View;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class PopupTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PopupTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                TalkScreenEdit ed = ((FaceDetectTask) target).screen;
                ed.selector.onTouch(v, event);
                return true;
        }
        return false;
    }
}
