/*
 * Another re-centering pass, posted by ScrollStep2. It reads the scroll view and content three
 * parents up, at the CenterScrollRunnable, and queues ScrollStep4 for the next pass.
 */
package com.evrivio.talking.photos;

class ScrollStep3 implements Runnable {

    ScrollStep3(ScrollStep2 parent) {
        this.parent = parent;
    }
    final ScrollStep2 parent;

    @Override
    public void run() {
        parent.parent.parent.scrollView.scrollBy(1, 0);
        parent.parent.parent.scrollView.scrollTo(parent.parent.parent.content.getWidth() / 2 - parent.parent.parent.scrollView.getWidth() / 2, 0);
        parent.parent.parent.scrollView.post(new ScrollStep4(this));
    }
}
