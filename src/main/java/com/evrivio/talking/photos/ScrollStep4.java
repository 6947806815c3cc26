/*
 * Fourth centering pass. The absolute scrollTo overrides the 1px nudge and recomputes the centered
 * offset from the current widths, so any width changes from layout since the last pass take
 * effect. Then ScrollStep5 is queued.
 */
package com.evrivio.talking.photos;

class ScrollStep4 implements Runnable {

    ScrollStep4(ScrollStep3 parent) {
        this.parent = parent;
    }
    final ScrollStep3 parent;

    @Override
    public void run() {
        parent.parent.parent.parent.scrollView.scrollBy(1, 0);
        parent.parent.parent.parent.scrollView.scrollTo(parent.parent.parent.parent.content.getWidth() / 2 - parent.parent.parent.parent.scrollView.getWidth() / 2, 0);
        parent.parent.parent.parent.scrollView.post(new ScrollStep5(this));
    }
}
