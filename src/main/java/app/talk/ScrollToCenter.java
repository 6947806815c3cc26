/*
 * Scrolls a horizontal strip so that the option held in a shared PhotoUtils field, picked by mode,
 * sits near the middle. The target is the option index times factor minus half the view width:
 * brushSize 3, factor 100 and a 400 px view give 200 - 200 = 0.
 */
package app.talk;

import android.widget.HorizontalScrollView;

public final class ScrollToCenter implements Runnable {
    public final int mode;
    public final HorizontalScrollView view;
    public final int factor;
    public ScrollToCenter(HorizontalScrollView view, int factor, int i) {
        this.mode = i; this.view = view; this.factor = factor;
    }
    @Override public final void run() {
        switch (mode) {
            case 0: view.scrollTo(((PhotoUtils.brushSize - 1) * factor) - (view.getWidth() / 2), 0); break;
            case 1: view.scrollTo((PhotoUtils.toolMode * factor) - (view.getWidth() / 2), 0); break;
            case 2: view.scrollTo(((PhotoUtils.brushOpacity - 1) * factor) - (view.getWidth() / 2), 0); break;
            case 3: view.scrollTo((PhotoUtils.undoStep * factor) - (view.getWidth() / 2), 0); break;
            default: view.scrollTo(((PhotoUtils.redoStep + 1) * factor) - (view.getWidth() / 2), 0); break;
        }
    }
}
