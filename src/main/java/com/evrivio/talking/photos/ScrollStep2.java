/*
 * Repeats the centering after ImageWidthRunnable has requested the spacer widths, reaching the
 * shared scroll view and content through parent.parent, then queues ScrollStep3.
 */
package com.evrivio.talking.photos;

class ScrollStep2 implements Runnable {

    ScrollStep2(ImageWidthRunnable parent) {
        this.parent = parent;
    }
    final ImageWidthRunnable parent;

    @Override
    public void run() {
        parent.parent.scrollView.scrollBy(1, 0);
        parent.parent.scrollView.scrollTo(parent.parent.content.getWidth() / 2 - parent.parent.scrollView.getWidth() / 2, 0);
        parent.parent.scrollView.post(new ScrollStep3(this));
    }
}
