package app.talk;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evrivio.talking.photos.TalkScreenEdit;

import ui.PopupResizeTask;
import ui.SpinnerPopupHolder;

public final class PopupTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PopupTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Kind 0 forwards the touch to the editor's selector and consumes it. Other kinds never
        // consume the touch.
        switch (kind) {
            case 0:
                TalkScreenEdit ed = ((FaceDetectTask) target).screen;
                ed.selector.onTouch(v, event);
                return true;
            default:
                SpinnerPopupHolder held = (SpinnerPopupHolder) target;
                PopupResizeTask resizerTask = held.resizeTask;
                Handler handler = held.handler;
                PopupWindow dropDown = held.popup;
                int action = event.getAction();
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                // A press inside the showing popup schedules the resize after 250 ms, and a
                // release cancels it if it has not yet run, so only a longer hold triggers it.
                // Coordinates are relative to v.
                if (action == MotionEvent.ACTION_DOWN && dropDown != null && dropDown.isShowing() && touchX >= 0 && touchX < dropDown.getWidth() && touchY >= 0 && touchY < dropDown.getHeight()) {
                    handler.postDelayed(resizerTask, 250L);
                } else if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(resizerTask);
                }
                break;
        }
        // Returning false lets the view handle the touch normally.
        return false;
    }
}
